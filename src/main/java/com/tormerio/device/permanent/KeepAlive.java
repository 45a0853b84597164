package com.tormerio.device.permanent;

/**
 * Keeps the app alive: init(config, listener) sets it up, start() starts {@link PermanentService}.
 */
public class KeepAlive {

    private static Config config;
    private static PermanentService.Listener listener;

    public static void init(Config config, PermanentService.Listener listener) {
        KeepAlive.config = config;
        KeepAlive.listener = listener;
    }

    /**
     * Starts the service once set up.
     */
    public static void start() {
        if (config == null) {
            return;
        }
        com.tormerio.device.permanent.a.ServiceStarter.start(PermanentService.class, "", false);
    }

    public static boolean isSyncAccountEnabled() {
        return config != null && config.isSyncAccount();
    }

    static Config getConfig() {
        return config;
    }

    static PermanentService.Listener getListener() {
        return listener;
    }

    /**
     * The keep-alive options.
     */
    public static class Config {
        private final boolean foreground;
        private final boolean restartAfterO;
        private final boolean syncAccount;
        private final boolean sticky;
        private final boolean onePixelActivity;

        private Config(Builder builder) {
            foreground = builder.foreground;
            restartAfterO = builder.restartAfterO;
            syncAccount = builder.syncAccount;
            sticky = builder.sticky;
            onePixelActivity = builder.onePixelActivity;
        }

        public boolean isForeground() {
            return foreground;
        }

        public boolean isSyncAccount() {
            return syncAccount;
        }

        public boolean isSticky() {
            return sticky;
        }

        public static class Builder {
            private boolean foreground;
            private boolean restartAfterO;
            private boolean syncAccount;
            private boolean sticky;
            private boolean onePixelActivity;

            /**
             * Run in the foreground with the listener's notification.
             */
            public Builder setForeground(boolean foreground) {
                this.foreground = foreground;
                return this;
            }

            public Builder setRestartAfterO(boolean restartAfterO) {
                this.restartAfterO = restartAfterO;
                return this;
            }

            public Builder setSyncAccount(boolean syncAccount) {
                this.syncAccount = syncAccount;
                return this;
            }

            /**
             * Let the system restart the service.
             */
            public Builder setSticky(boolean sticky) {
                this.sticky = sticky;
                return this;
            }

            public Builder setOnePixelActivity(boolean onePixelActivity) {
                this.onePixelActivity = onePixelActivity;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
