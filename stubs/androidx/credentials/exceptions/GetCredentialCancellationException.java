// Stand-in for AndroidX Credential Manager (androidx.credentials.exceptions): the request was
// cancelled.
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {

    public static final String TYPE_GET_CREDENTIAL_CANCELLATION_EXCEPTION =
            "androidx.credentials.TYPE_GET_CREDENTIAL_CANCELLATION_EXCEPTION";

    public GetCredentialCancellationException(String message) {
        super(TYPE_GET_CREDENTIAL_CANCELLATION_EXCEPTION, message);
    }
}
