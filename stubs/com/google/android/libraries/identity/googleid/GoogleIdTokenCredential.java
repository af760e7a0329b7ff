// Stand-in for Google ID sign-in (com.google.android.libraries.identity.googleid): a Google
// account's ID token, carried as a CustomCredential.
package com.google.android.libraries.identity.googleid;

import android.net.Uri;
import android.os.Bundle;

import androidx.credentials.CustomCredential;

public final class GoogleIdTokenCredential extends CustomCredential {

    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";

    private static final String KEY_ID = "id";
    private static final String KEY_ID_TOKEN = "idToken";
    private static final String KEY_DISPLAY_NAME = "displayName";

    private final String id;
    private final String idToken;
    private final String displayName;

    public GoogleIdTokenCredential(String id, String idToken, String displayName) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, toBundle(id, idToken, displayName));
        this.id = id;
        this.idToken = idToken;
        this.displayName = displayName;
    }

    /**
     * Reads a credential back from the data of a credential of this type.
     *
     * @throws IllegalArgumentException if the data has no id or ID token
     */
    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String id = data.getString(KEY_ID);
        String idToken = data.getString(KEY_ID_TOKEN);
        if (id == null || idToken == null) {
            throw new IllegalArgumentException("Not a Google ID token credential");
        }
        return new GoogleIdTokenCredential(id, idToken, data.getString(KEY_DISPLAY_NAME));
    }

    private static Bundle toBundle(String id, String idToken, String displayName) {
        Bundle data = new Bundle();
        data.putString(KEY_ID, id);
        data.putString(KEY_ID_TOKEN, idToken);
        data.putString(KEY_DISPLAY_NAME, displayName);
        return data;
    }

    public String getIdToken() {
        return idToken;
    }

    /** The account name. */
    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Always null: the stand-in has no profile pictures. */
    public Uri getProfilePictureUri() {
        return null;
    }
}
