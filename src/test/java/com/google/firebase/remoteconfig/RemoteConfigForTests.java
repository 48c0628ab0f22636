package com.google.firebase.remoteconfig;

/** Test-only access to the remote config stand-in: a value as a fetch from the server would bring it. */
public final class RemoteConfigForTests {

    public static void put(String key, String value) {
        FirebaseRemoteConfig.getInstance().values.put(key, value);
    }
}
