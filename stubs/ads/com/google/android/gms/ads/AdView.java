/*
 * Stand-in for the banner view of the Google Mobile Ads SDK, which no registry here serves and
 * which needs an ad service. It holds the banner's place in a layout; loadAd finds no ad and tells
 * the listener through onAdFailedToLoad on the main thread, as a banner without fill would.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdListener mAdListener;

    /**
     * Unlike the SDK's AdView, this ignores the adSize and adUnitId layout attributes and sizes as
     * a plain View.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        mAdListener = null;
    }
}
