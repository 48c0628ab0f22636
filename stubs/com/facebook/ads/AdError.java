// Stand-in for Facebook Audience Network (an ad service that can't be had here): ads never load.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
