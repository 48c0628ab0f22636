// Stand-in for AdMob (an ad service that can't be had here): an empty banner whose loads always fail.
package com.google.android.gms.ads;

import android.content.Context;

public class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
