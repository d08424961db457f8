// Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: no settings matter here.
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    private FirebaseRemoteConfigSettings() {
    }

    /**
     * Unlike the SDK's builder, this one has no setters, so every settings object is empty.
     */
    public static final class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
