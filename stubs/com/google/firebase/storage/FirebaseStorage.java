// Stand-in for Firebase Storage (no storage server here): an in-process byte store keyed by path.
package com.google.firebase.storage;

import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {
    /** Download URLs are this store's own: the prefix, then the encoded path. */
    private static final String DOWNLOAD_PREFIX = "localstore:";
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

    /** Accepts the download URLs this store hands out. */
    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null) throw new NullPointerException("location must not be null");
        if (!fullUrl.startsWith(DOWNLOAD_PREFIX)) {
            throw new IllegalArgumentException("Not a URL of this store: " + fullUrl);
        }
        return new StorageReference(this, Uri.decode(fullUrl.substring(DOWNLOAD_PREFIX.length()))).child("");
    }

    String downloadUrl(String path) {
        return DOWNLOAD_PREFIX + Uri.encode(path);
    }
}
