// Stand-in for AdMob (an ad service that can't be had here): interstitials never load.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    /** Loads as a banner does: never. */
    private final BaseAdView ad;

    public InterstitialAd(Context context) {
        ad = new BaseAdView(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        ad.setAdListener(listener);
    }

    public void loadAd(AdRequest request) {
        ad.loadAd(request);
    }

    public void show() {
    }
}
