// Stand-in for Firebase Remote Config (a server that can't be had here): serves the defaults from
// the app's xml resource; fetch and activate complete with nothing new.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    final Map<String, String> values = new HashMap<>();

    /**
     * Needs no FirebaseApp to be set up first, unlike Remote Config's getInstance, which fails
     * when no default app exists.
     */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /** The stand-in reads the defaults through the running application's resources. */
    public void setDefaults(int xmlResId) {
        try {
            XmlResourceParser parser = app().getResources().getXml(xmlResId);
            try {
                String key = null, tag = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                    } else if (event == XmlPullParser.TEXT) {
                        if ("key".equals(tag)) key = parser.getText().trim();
                        else if ("value".equals(tag) && key != null) values.put(key, parser.getText().trim());
                    } else if (event == XmlPullParser.END_TAG) {
                        tag = null;
                    }
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read remote config defaults", e);
        }
    }

    private static android.content.Context app() throws Exception {
        return (android.content.Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }

    /**
     * Only "true", in any case, reads as true here through Boolean.parseBoolean, while Remote
     * Config also takes values such as "1", "yes" or "on".
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(values.get(key));
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(values.get(key));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public Task<Void> fetch() {
        return Tasks.forResult(null);
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forResult(null);
    }

    public Task<Boolean> activate() {
        return Tasks.forResult(false);
    }
}
