package com.branoro.wm.franchisee;

public final class R {

    public static final class layout {
        public static final int activity_capture = 2130968576;
    }

    public static final class id {
        public static final int about_version_code = 2131230720;
        public static final int auto_focus = 2131230721;
        public static final int decode = 2131230722;
        public static final int decode_failed = 2131230723;
        public static final int decode_succeeded = 2131230724;
        public static final int encode_failed = 2131230725;
        public static final int encode_succeeded = 2131230726;
        public static final int gridview = 2131230727;
        public static final int img_close = 2131230739;
        public static final int img_light = 2131230738;
        public static final int launch_product_query = 2131230728;
        public static final int preview_view = 2131230736;
        public static final int quit = 2131230729;
        public static final int restart_preview = 2131230730;
        public static final int return_scan_result = 2131230731;
        public static final int search_book_contents_failed = 2131230732;
        public static final int search_book_contents_succeeded = 2131230733;
        public static final int split = 2131230734;
        public static final int viewfinder_view = 2131230737;
        public static final int webview = 2131230735;
    }

    public static final class drawable {
        public static final int ic_action_next_item = 2130837504;
        public static final int ic_action_notify_cancel = 2130837505;
        public static final int ic_action_previous_item = 2130837506;
        public static final int ic_action_remove = 2130837507;
        public static final int ic_stat_notify_dfu = 2130837508;
        public static final int icon_close = 2130837509;
        public static final int icon_light_off = 2130837510;
        public static final int icon_light_on = 2130837511;
        public static final int icon_photo_normal = 2130837512;
        public static final int icon_photo_press = 2130837513;
        public static final int mm_photo_btn = 2130837514;
        public static final int mm_title_back_btn = 2130837515;
        public static final int mm_title_back_focused = 2130837516;
        public static final int mm_title_back_normal = 2130837517;
        public static final int mm_title_back_pressed = 2130837518;
        public static final int mmtitle_bg_alpha = 2130837519;
        public static final int screen = 2130837520;
        public static final int titlebar_bg_shape_gradient = 2130837521;
    }

    public static final class color {
        public static final int possible_result_points = 2131165184;
        public static final int result_view = 2131165185;
        public static final int viewfinder_mask = 2131165186;
    }

    public static final class string {
        public static final int activity_name = 2131296256;
        public static final int app_name = 2131296257;
        public static final int dfu_action_abort = 2131296258;
        public static final int dfu_channel_description = 2131296259;
        public static final int dfu_channel_name = 2131296260;
        public static final int dfu_status_aborted = 2131296261;
        public static final int dfu_status_aborted_msg = 2131296262;
        public static final int dfu_status_aborting = 2131296263;
        public static final int dfu_status_completed = 2131296264;
        public static final int dfu_status_completed_msg = 2131296265;
        public static final int dfu_status_connecting = 2131296266;
        public static final int dfu_status_connecting_msg = 2131296267;
        public static final int dfu_status_disconnecting = 2131296268;
        public static final int dfu_status_disconnecting_msg = 2131296269;
        public static final int dfu_status_error = 2131296270;
        public static final int dfu_status_error_msg = 2131296271;
        public static final int dfu_status_foreground_content = 2131296272;
        public static final int dfu_status_foreground_title = 2131296273;
        public static final int dfu_status_initializing = 2131296274;
        public static final int dfu_status_starting = 2131296275;
        public static final int dfu_status_starting_msg = 2131296276;
        public static final int dfu_status_switching_to_dfu = 2131296277;
        public static final int dfu_status_switching_to_dfu_msg = 2131296278;
        public static final int dfu_status_uploading = 2131296279;
        public static final int dfu_status_uploading_msg = 2131296280;
        public static final int dfu_status_uploading_part = 2131296281;
        public static final int dfu_status_validating = 2131296282;
        public static final int dfu_status_validating_msg = 2131296283;
        public static final int dfu_unknown_name = 2131296284;
        public static final int launcher_name = 2131296285;
        public static final int mi_app_id = 2131296286;
        public static final int mi_app_key = 2131296287;
        public static final int scan_connectwifi_text = 2131296288;
        public static final int scan_text = 2131296289;
        public static final int soft_update_cancel = 2131296290;
        public static final int soft_update_info = 2131296291;
        public static final int soft_update_later = 2131296292;
        public static final int soft_update_no = 2131296293;
        public static final int soft_update_title = 2131296294;
        public static final int soft_update_updatebtn = 2131296295;
        public static final int soft_updating = 2131296296;
        public static final int umeng_android_id = 2131296297;
    }

    public static final class xml {
        public static final int camera_provider_paths = 2131034112;
        public static final int config = 2131034113;
        public static final int opener_paths = 2131034114;
    }

    public static final class raw {
        public static final int beep = 2131099648;
        public static final int realm_properties = 2131099649;
    }

    public static final class mipmap {
        public static final int icon = 2130903040;
    }

    public static final class attr {
    }
}
