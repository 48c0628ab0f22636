/*
 * Builds an ACTION_SENDTO intent with a bare mailto: URI so that mail apps take it, and passes the
 * recipients, subject and body as extras.
 */
package common.android.library.app.intents.email;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the user's mail app with a message ready to send.
 */
public final class EmailUtils {

    private EmailUtils() {
    }

    public static void sendEmail(Activity activity, String[] to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // If no app handles the intent, startActivity throws ActivityNotFoundException, and it is
        // not caught here.
        activity.startActivity(intent);
    }
}
