/*
 * Stand-in for the ad listener of the Google Mobile Ads SDK (see AdView): only the failure
 * callback that the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }
}
