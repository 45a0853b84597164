package net.vallara.ads.adadapter.ToutiaomdAdapter;

public final class R {

    public static final class color {
        public static final int tt_mediation_transparent=0x7f050120;
        private color() {}
    }

    public static final class drawable {
        public static final int tt_choice_ic=0x7f070244;
        private drawable() {}
    }

    public static final class id {
        public static final int iv_listitem_express= 0x7f080197;
        public static final int tt_admob_developer_view_root_tag_key=0x7f0803c7;
        public static final int tt_admob_developer_view_tag_key=0x7f0803c8;
        public static final int tt_gdt_developer_view_logo_tag_key=0x7f08040b;
        public static final int tt_gdt_developer_view_root_tag_key=0x7f08040c;
        public static final int tt_gdt_developer_view_tag_key=0x7f08040d;
        public static final int tt_mtg_ad_choice=0x7f08041f;
        private id() {}

    }

    public static final class layout {
        public static final int listitem_ad_native_express=0x7f0b00bd;
        private layout() {}

    }

    public static final class string {
        public static final int app_name=0x7f0f0020;
        public static final int format_adapter_name=0x7f0f0082;
        public static final int format_error_msg=0x7f0f0083;
        public static final int format_no_ad_error_msg=0x7f0f0084;
        public static final int format_setting_error_msg=0x7f0f0085;
        public static final int format_show_success_msg=0x7f0f0086;
        public static final int format_success_msg=0x7f0f0087;
        public static final int tt_label_cancel=0x7f0f018a;
        public static final int tt_label_ok=0x7f0f018b;
        public static final int tt_permission_denied=0x7f0f0193;
        public static final int tt_request_permission_descript_external_storage=0x7f0f0195;
        public static final int tt_request_permission_descript_location=0x7f0f0196;
        public static final int tt_request_permission_descript_read_phone_state=0x7f0f0197;
        private string() {}

    }

    public static final class xml {
        public static final int toutiao_adapter_file_paths=0x7f12000e;

        private xml() {}
    }
}
