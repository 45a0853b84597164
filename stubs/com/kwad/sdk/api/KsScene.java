package com.kwad.sdk.api;

/**
 * Stand-in for the Kuaishou ad SDK's request (see KsAdSDK): the ad position asked for.
 */
public class KsScene {
    final long posId;

    KsScene(long posId) {
        this.posId = posId;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
