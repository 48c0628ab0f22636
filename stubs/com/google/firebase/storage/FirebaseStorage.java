// Stand-in for Firebase Storage (no storage server here): an in-process byte store keyed by path.
package com.google.firebase.storage;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    static final String BUCKET = "stand-in.appspot.com";
    private static final String DOWNLOAD_PREFIX = "https://firebasestorage.googleapis.com/v0/b/";
    private static FirebaseStorage instance;

    /** Stored objects by path ("users/uid/profile/x.jpg"). */
    final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) instance = new FirebaseStorage();
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** Accepts "gs://bucket/path" and the https download URLs this store hands out. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null) throw new NullPointerException("location must not be null");
        String bucket;
        String path;
        if (fullUrl.startsWith("gs://")) {
            String rest = fullUrl.substring(5);
            int slash = rest.indexOf('/');
            bucket = slash < 0 ? rest : rest.substring(0, slash);
            path = slash < 0 ? "" : rest.substring(slash + 1);
        } else if (fullUrl.startsWith(DOWNLOAD_PREFIX)) {
            String rest = fullUrl.substring(DOWNLOAD_PREFIX.length());
            int query = rest.indexOf('?');
            if (query >= 0) rest = rest.substring(0, query);
            int marker = rest.indexOf("/o/");
            bucket = marker < 0 ? rest.replaceAll("/.*", "") : rest.substring(0, marker);
            path = marker < 0 ? "" : Uri.decode(rest.substring(marker + 3));
        } else {
            throw new IllegalArgumentException("Not a URL of this store: " + fullUrl);
        }
        if (!BUCKET.equals(bucket)) {
            throw new IllegalArgumentException("Not this store's bucket: " + bucket);
        }
        return new StorageReference(this, path).child("");
    }

    String downloadUrl(String path) {
        return DOWNLOAD_PREFIX + BUCKET + "/o/" + Uri.encode(path) + "?alt=media";
    }
}
