package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's native video play settings (see KsAdSDK): keeps whether
 * sound is on and whether video starts on mobile data.
 */
public class KsAdVideoPlayConfig {
    final boolean soundEnabled;
    final boolean dataFlowAutoStart;

    KsAdVideoPlayConfig(boolean soundEnabled, boolean dataFlowAutoStart) {
        this.soundEnabled = soundEnabled;
        this.dataFlowAutoStart = dataFlowAutoStart;
    }

    public static class Builder {
        private boolean soundEnabled;
        private boolean dataFlowAutoStart;

        public Builder videoSoundEnable(boolean enabled) {
            soundEnabled = enabled;
            return this;
        }

        public Builder dataFlowAutoStart(boolean autoStart) {
            dataFlowAutoStart = autoStart;
            return this;
        }

        public KsAdVideoPlayConfig build() {
            return new KsAdVideoPlayConfig(soundEnabled, dataFlowAutoStart);
        }
    }
}
