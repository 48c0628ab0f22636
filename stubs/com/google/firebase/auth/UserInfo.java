// Stand-in for Firebase Auth's UserInfo (no Firebase backend here): profile data of a signed-in account.
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}
