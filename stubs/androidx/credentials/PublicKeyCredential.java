// Stand-in for AndroidX Credential Manager (androidx.credentials): a passkey sign-in response.
package androidx.credentials;

import android.os.Bundle;

public class PublicKeyCredential extends Credential {

    public static final String TYPE_PUBLIC_KEY_CREDENTIAL = "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL";

    /**
     * Unlike AndroidX, which rejects an empty response JSON, this stub accepts any string.
     */
    public PublicKeyCredential(String authenticationResponseJson) {
        super(TYPE_PUBLIC_KEY_CREDENTIAL, toBundle(authenticationResponseJson));
    }

    private static Bundle toBundle(String authenticationResponseJson) {
        Bundle data = new Bundle();
        data.putString("authenticationResponseJson", authenticationResponseJson);
        return data;
    }
}
