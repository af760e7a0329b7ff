// Stand-in for AndroidX Credential Manager (androidx.credentials): a credential of any other type.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {

    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}
