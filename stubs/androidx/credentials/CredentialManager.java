// Stand-in for AndroidX Credential Manager (androidx.credentials): signs in with the device's
// Google account and hands back an unsigned ID token; no account, no credential. An account that
// signed in once is remembered in this app's preferences as authorized.
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executor;

public final class CredentialManager {

    private static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final String TYPE_NO_CREDENTIAL = "androidx.credentials.TYPE_NO_CREDENTIAL";

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /**
     * On the executor: turns the first matching Google account on the device into a
     * {@link GoogleIdTokenCredential} for the request's {@link GetGoogleIdOption}. Fails when the
     * request has no such option or there is no Google account (no authorized one when the option
     * filters by authorized accounts), and with a
     * {@link GetCredentialCancellationException} when the signal is already cancelled.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request,
            CancellationSignal cancellationSignal, Executor executor,
            CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) {
                callback.onError(new GetCredentialCancellationException("The request was cancelled"));
                return;
            }
            GetGoogleIdOption option = null;
            for (CredentialOption o : request.getCredentialOptions()) {
                if (o instanceof GetGoogleIdOption) {
                    option = (GetGoogleIdOption) o;
                    break;
                }
            }
            if (option == null) {
                callback.onError(new GetCredentialException(TYPE_NO_CREDENTIAL,
                        "The request has no supported credential option"));
                return;
            }
            SharedPreferences authorized = context.getSharedPreferences("credential_stand_in", Context.MODE_PRIVATE);
            String name = null;
            for (Account account : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
                if (!option.getFilterByAuthorizedAccounts() || authorized.getBoolean(account.name, false)) {
                    name = account.name;
                    break;
                }
            }
            if (name == null) {
                callback.onError(new GetCredentialException(TYPE_NO_CREDENTIAL,
                        "No matching Google account on this device"));
                return;
            }
            authorized.edit().putBoolean(name, true).apply();
            int at = name.indexOf('@');
            String displayName = at >= 0 ? name.substring(0, at) : name;
            String idToken;
            try {
                idToken = unsignedIdToken(name, option);
            } catch (JSONException e) {
                callback.onError(new GetCredentialException(TYPE_NO_CREDENTIAL, e.getMessage()));
                return;
            }
            callback.onResult(new GetCredentialResponse(
                    new GoogleIdTokenCredential(name, idToken, displayName)));
        });
    }

    /** An unsigned JWT: header {"alg":"none"}, the claims, and an empty signature. */
    private static String unsignedIdToken(String accountName, GetGoogleIdOption option) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("iss", "https://accounts.google.com");
        payload.put("aud", option.getServerClientId());
        payload.put("sub", accountName);
        payload.put("nonce", option.getNonce());
        payload.put("iat", System.currentTimeMillis() / 1000);
        return base64Url("{\"alg\":\"none\"}") + "." + base64Url(payload.toString()) + ".";
    }

    private static String base64Url(String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }
}
