// Stand-in for Facebook Audience Network (an ad service that can't be had here): ads never load.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);
}
