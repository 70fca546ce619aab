// Stand-in for Firebase Remote Config: settings holding the developer-mode flag.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    private final boolean developerMode;

    FirebaseRemoteConfigSettings(boolean developerMode) { this.developerMode = developerMode; }

    public boolean isDeveloperModeEnabled() { return developerMode; }

    public static class Builder {
        private boolean developerMode;

        public Builder setDeveloperModeEnabled(boolean on) { developerMode = on; return this; }

        public FirebaseRemoteConfigSettings build() { return new FirebaseRemoteConfigSettings(developerMode); }
    }
}
