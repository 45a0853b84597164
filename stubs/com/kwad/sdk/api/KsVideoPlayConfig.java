package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's video play settings (see KsAdSDK): keeps whether sound is on.
 */
public class KsVideoPlayConfig {
    final boolean soundEnabled;

    KsVideoPlayConfig(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public static class Builder {
        private boolean soundEnabled;

        public Builder videoSoundEnable(boolean enabled) {
            soundEnabled = enabled;
            return this;
        }

        public KsVideoPlayConfig build() {
            return new KsVideoPlayConfig(soundEnabled);
        }
    }
}
