// Stand-in for Fabric's Kit (crash reporting, a service that can't be had here): a part Fabric
// starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
