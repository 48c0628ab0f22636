/*
 * Both public builders go through base. base makes sure the channel exists on Android O and later,
 * then sets the icons, title, text, priority and auto-cancel, and wraps any given intent in an
 * activity PendingIntent. The first overload fixes default priority and the general channel and
 * adds a sub text. The second takes priority and channel from the caller and adds a big-text
 * style. Callers get the builder back and post it themselves.
 */
package app.core.common.base.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Notification builders of the app. The channel is created on Android O and later; a content
 * intent, when given, opens on tap and the notification cancels itself.
 */
public class NotificationBuilder {

    /**
     * Channel id used by the sub-text overload; base also uses it as the channel's visible name.
     */
    private static final String DEFAULT_CHANNEL = "general";

    /**
     * A default-priority notification on the general channel, with a sub text.
     */
    public static NotificationCompat.Builder build(Context context, Intent contentIntent, int smallIcon, int largeIcon,
                                                   String title, String text, String subText) {
        NotificationCompat.Builder builder = base(context, contentIntent, smallIcon, largeIcon,
                NotificationCompat.PRIORITY_DEFAULT, DEFAULT_CHANNEL, title, text);
        builder.setSubText(subText);
        return builder;
    }

    /**
     * A notification of the given priority (-2 minimum to 2 maximum) on the given channel, with an
     * expandable big text when one is given.
     */
    public static NotificationCompat.Builder build(Context context, Intent contentIntent, int smallIcon, int largeIcon,
                                                   int priority, String channelId, String title, String text,
                                                   String bigText) {
        NotificationCompat.Builder builder = base(context, contentIntent, smallIcon, largeIcon, priority, channelId,
                title, text);
        // A null big text leaves the standard collapsed text style.
        if (bigText != null)
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        return builder;
    }

    private static NotificationCompat.Builder base(Context context, Intent contentIntent, int smallIcon, int largeIcon,
                                                   int priority, String channelId, String title, String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The code never updates a channel once it exists, so the priority passed by the first
            // caller for a channel id fixes that channel's importance.
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                // Priority maps to importance as follows: -2 (MIN) or lower gives IMPORTANCE_MIN,
                // -1 (LOW) gives IMPORTANCE_LOW, and 0 or above gives IMPORTANCE_DEFAULT, so HIGH
                // and MAX (1 and 2) also get default importance.
                int importance = priority <= NotificationCompat.PRIORITY_MIN ? NotificationManager.IMPORTANCE_MIN
                        : priority < NotificationCompat.PRIORITY_DEFAULT ? NotificationManager.IMPORTANCE_LOW
                        : NotificationManager.IMPORTANCE_DEFAULT;
                // The channel id also serves as the channel's user-visible name.
                manager.createNotificationChannel(new NotificationChannel(channelId, channelId, importance));
            }
        }
        // On versions before O the channel id is not used, and setPriority alone ranks the
        // notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(priority)
                .setAutoCancel(true);
        if (contentIntent != null) {
            // Intents that differ only in their extras map to the same PendingIntent under request
            // code 0, and FLAG_UPDATE_CURRENT replaces its extras with the newest ones.
            // FLAG_IMMUTABLE stops the sender from filling in the intent.
            builder.setContentIntent(PendingIntent.getActivity(context, 0, contentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        return builder;
    }
}
