// Stand-in for the Tapstream SDK's word-of-mouth Offer (a referral service that can't be had
// here); the stand-in never holds one.
package com.tapstream.sdk.wordofmouth;

public class Offer {
}
