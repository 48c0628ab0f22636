package com.app.common.lib.share.text;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands a text to the apps that can share it.
 */
public final class ShareHelper {

    private ShareHelper() {
    }

    public static void shareText(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
