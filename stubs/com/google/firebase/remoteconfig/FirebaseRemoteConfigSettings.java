// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig): fetch settings, accepted
// but not acted on (the stand-in does not throttle fetches).
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static final class Builder {

        /** Accepted; no effect here. */
        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
