// Stand-in for AndroidX Credential Manager (androidx.credentials): a user id with a password.
package androidx.credentials;

import android.os.Bundle;

public class PasswordCredential extends Credential {

    public static final String TYPE_PASSWORD_CREDENTIAL = "androidx.credentials.TYPE_PASSWORD_CREDENTIAL";

    public PasswordCredential(String id, String password) {
        super(TYPE_PASSWORD_CREDENTIAL, toBundle(id, password));
    }

    private static Bundle toBundle(String id, String password) {
        Bundle data = new Bundle();
        data.putString("id", id);
        data.putString("password", password);
        return data;
    }
}
