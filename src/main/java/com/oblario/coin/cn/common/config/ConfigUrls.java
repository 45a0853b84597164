package com.oblario.coin.cn.common.config;

import com.tormerio.commons.config.AppConfig;

/**
 * Ids of the app's remote configuration, read from the app config (by its hidden path).
 */
public final class ConfigUrls {
    private ConfigUrls() {
    }

    public static final class ConfigIds {
        private ConfigIds() {
        }

        public static String getConfigId() {
            return AppConfig.getString("", new String[0]);
        }

        /**
         * The agreement pages ship with the app (assets/agreement).
         */
        public static String getUserAgreementUrl() {
            return "file:///android_asset/agreement/user_agreement.html";
        }

        public static String getPrivacyPolicyUrl() {
            return "file:///android_asset/agreement/privacy_policy.html";
        }

        public static String getUnregisterAgreementUrl() {
            return "file:///android_asset/agreement/unregister_agreement.html";
        }
    }
}
