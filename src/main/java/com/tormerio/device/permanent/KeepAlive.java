package com.tormerio.device.permanent;

/**
 * Keeps the app alive: init(config, listener) sets it up, start() starts {@link PermanentService}.
 */
public class KeepAlive {

    private static a_3 config;
    private static PermanentService.a_2 listener;

    public static void init(a_3 config, PermanentService.a_2 listener) {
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

    static a_3 getConfig() {
        return config;
    }

    static PermanentService.a_2 getListener() {
        return listener;
    }

    /**
     * The keep-alive options.
     */
    public static class a_3 {
        private final boolean foreground;
        private final boolean restartAfterO;
        private final boolean syncAccount;
        private final boolean sticky;
        private final boolean onePixelActivity;

        private a_3(a_4 builder) {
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

        public static class a_4 {
            private boolean foreground;
            private boolean restartAfterO;
            private boolean syncAccount;
            private boolean sticky;
            private boolean onePixelActivity;

            /**
             * Run in the foreground with the listener's notification.
             */
            public a_4 a(boolean foreground) {
                this.foreground = foreground;
                return this;
            }

            public a_4 b(boolean restartAfterO) {
                this.restartAfterO = restartAfterO;
                return this;
            }

            public a_4 c(boolean syncAccount) {
                this.syncAccount = syncAccount;
                return this;
            }

            /**
             * Let the system restart the service.
             */
            public a_4 d(boolean sticky) {
                this.sticky = sticky;
                return this;
            }

            public a_4 e(boolean onePixelActivity) {
                this.onePixelActivity = onePixelActivity;
                return this;
            }

            public a_3 a() {
                return new a_3(this);
            }
        }
    }
}
