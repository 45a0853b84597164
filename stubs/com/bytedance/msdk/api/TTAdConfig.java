package com.bytedance.msdk.api;

/**
 * Stand-in for the Toutiao mediation SDK's settings (see TTAdsSdk): keeps the app id and name;
 * the other switches are taken and kept as given.
 */
public class TTAdConfig {
    final String appId;
    final String appName;

    TTAdConfig(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public static class Builder {
        private String appId;
        private String appName;
        private boolean adnTest;
        private boolean panglePaid;
        private boolean debugLog;
        private boolean pangleTextureView;
        private int pangleTitleBarTheme;
        private boolean pangleShowNotify;
        private boolean pangleShowPageWhenScreenLock;
        private int[] pangleDirectDownloadNetworkTypes;
        private boolean pangleClearTaskReset;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder openAdnTest(boolean open) {
            adnTest = open;
            return this;
        }

        public Builder isPanglePaid(boolean paid) {
            panglePaid = paid;
            return this;
        }

        public Builder openDebugLog(boolean open) {
            debugLog = open;
            return this;
        }

        public Builder usePangleTextureView(boolean use) {
            pangleTextureView = use;
            return this;
        }

        public Builder setPangleTitleBarTheme(int theme) {
            pangleTitleBarTheme = theme;
            return this;
        }

        public Builder allowPangleShowNotify(boolean allow) {
            pangleShowNotify = allow;
            return this;
        }

        public Builder allowPangleShowPageWhenScreenLock(boolean allow) {
            pangleShowPageWhenScreenLock = allow;
            return this;
        }

        public Builder setPangleDirectDownloadNetworkType(int... types) {
            pangleDirectDownloadNetworkTypes = types;
            return this;
        }

        public Builder needPangleClearTaskReset(String... names) {
            pangleClearTaskReset = true;
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig(appId, appName);
        }
    }
}
