// Stand-in for Google ID sign-in (com.google.android.libraries.identity.googleid): asks a
// credential request for a Google ID token.
package com.google.android.libraries.identity.googleid;

import androidx.credentials.CredentialOption;

public final class GetGoogleIdOption extends CredentialOption {

    private final String serverClientId;
    private final String nonce;
    private final boolean filterByAuthorizedAccounts;

    private GetGoogleIdOption(Builder builder) {
        this.serverClientId = builder.serverClientId;
        this.nonce = builder.nonce;
        this.filterByAuthorizedAccounts = builder.filterByAuthorizedAccounts;
    }

    /** The token's audience. */
    public String getServerClientId() {
        return serverClientId;
    }

    /** Copied into the token; may be null. */
    public String getNonce() {
        return nonce;
    }

    /** Whether only accounts that signed in to this app before are offered. */
    public boolean getFilterByAuthorizedAccounts() {
        return filterByAuthorizedAccounts;
    }

    public static final class Builder {

        private String serverClientId;
        private String nonce;
        private boolean filterByAuthorizedAccounts = true;

        public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts;
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        /** Accepted; no effect here (there is no account picker). */
        public Builder setAutoSelectEnabled(boolean autoSelectEnabled) {
            return this;
        }

        public Builder setNonce(String nonce) {
            this.nonce = nonce;
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(this);
        }
    }
}
