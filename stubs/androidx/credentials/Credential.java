// Stand-in for AndroidX Credential Manager (androidx.credentials): base of all credentials.
package androidx.credentials;

import android.os.Bundle;

/** A credential: a type string plus its data. */
public abstract class Credential {

    private final String type;
    private final Bundle data;

    protected Credential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public Bundle getData() {
        return data;
    }
}
