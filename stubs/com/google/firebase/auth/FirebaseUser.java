// Stand-in for Firebase Auth's FirebaseUser (no Firebase backend here): the account signed in through the in-process FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String photoUrl;
    private final List<UserInfo> providerData;

    FirebaseUser(String uid, String displayName, String email, String photoUrl) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.photoUrl = photoUrl;
        FirebaseUser self = this;
        // One entry for the identity provider the user signed in with; it shares the profile fields.
        this.providerData = Collections.singletonList(new UserInfo() {
            public String getDisplayName() { return self.getDisplayName(); }
            public String getEmail() { return self.getEmail(); }
            public Uri getPhotoUrl() { return self.getPhotoUrl(); }
        });
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }
}
