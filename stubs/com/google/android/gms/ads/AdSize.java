// Stand-in for AdMob (an ad service that can't be had here): ads never load.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
