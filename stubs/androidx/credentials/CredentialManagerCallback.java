// Stand-in for AndroidX Credential Manager (androidx.credentials): the outcome of an async call.
package androidx.credentials;

public interface CredentialManagerCallback<R, E> {

    void onResult(R result);

    void onError(E e);
}
