package com.tormerio.appframework;

public final class R {

    public static final class attr {
        public static final int round_radius = 2130903732;
        public static final int shape_mode = 2130903754;
        public static final int sl_cornerRadius = 2130903766;
        public static final int sl_dx = 2130903767;
        public static final int sl_dy = 2130903768;
        public static final int sl_shadowColor = 2130903769;
        public static final int sl_shadowRadius = 2130903770;

        private attr() {
        }
    }

    public static final class drawable {
        public static final int gdpr_agree_button_normal = 2131165399;
        public static final int gdpr_agree_button_pressed = 2131165400;
        public static final int gdpr_agree_button_selector = 2131165401;

        private drawable() {
        }
    }

    public static final class id {
        public static final int button_continue = 2131230904;
        public static final int button_no = 2131230908;
        public static final int circle = 2131230945;
        public static final int round_rect = 2131231516;
        public static final int tv_message = 2131231904;
        public static final int webView = 2131231964;

        private id() {
        }
    }

    public static final class layout {
        public static final int gdpr_consent_alert = 2131427440;
        public static final int gdpr_consent_read_activity = 2131427441;

        private layout() {
        }
    }

    public static final class raw {
        public static final int acb_dincond_medium = 2131623936;

        private raw() {
        }
    }

    public static final class string {
        public static final int gdpr_alert_button_agree = 2131689609;
        public static final int gdpr_alert_button_continue = 2131689610;
        public static final int gdpr_alert_button_no = 2131689611;
        public static final int gdpr_alert_button_read = 2131689612;
        public static final int gdpr_alert_content_agree = 2131689613;
        public static final int gdpr_alert_content_continue = 2131689614;
        public static final int gdpr_alert_title = 2131689615;

        private string() {
        }
    }

    public static final class xml {
        public static final int framework_provider_paths = 2131886084;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int AcbAppAdsShapedImageView_round_radius = 0;
        public static final int AcbAppAdsShapedImageView_shape_mode = 1;
        public static final int[] AcbAppAdsShapedImageView = {
                R.attr.round_radius,
                R.attr.shape_mode
        };

        public static final int ShadowLayout_sl_cornerRadius = 0;
        public static final int ShadowLayout_sl_dx = 1;
        public static final int ShadowLayout_sl_dy = 2;
        public static final int ShadowLayout_sl_shadowColor = 3;
        public static final int ShadowLayout_sl_shadowRadius = 4;
        public static final int[] ShadowLayout = {
                R.attr.sl_cornerRadius,
                R.attr.sl_dx,
                R.attr.sl_dy,
                R.attr.sl_shadowColor,
                R.attr.sl_shadowRadius
        };

        private styleable() {
        }
    }
}
