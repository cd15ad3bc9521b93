/*
 * Passes each broadcast it receives to a new Localytics ReferralReceiver and then to a new
 * Tapstream ReferrerReceiver, so one registered receiver feeds both libraries.
 */
package ly.appt.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.localytics.android.ReferralReceiver;
import com.tapstream.sdk.ReferrerReceiver;

public class MyReferralReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new ReferralReceiver().onReceive(context, intent);
        new ReferrerReceiver().onReceive(context, intent);
    }
}
