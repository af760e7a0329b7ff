// Stand-in for AndroidX Credential Manager (androidx.credentials): base of the options a request
// asks for.
package androidx.credentials;

public abstract class CredentialOption {
}
