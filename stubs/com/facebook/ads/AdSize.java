// Stand-in for Facebook Audience Network (an ad service that can't be had here): ads never load.
package com.facebook.ads;

public class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
