package com.game.platform9626;

public final class R {

    private R() {
    }

    public static final class string {
        public static int uni_sdk_title = 2131559537;
        public static int merchantid = 2131558867;
        public static int one_appkey = 2131558868;
        public static int appid = 2131558457;
        public static int serverid = 2131558876;
        public static int servername = 2131558877;
        /** The license verification public key */
        public static int gs_licences_public_key = 2131559161;

        public static int adjust_secret_id = 2131558908;
        public static int adjust_app_token = 2131558906;
        public static int adjust_secret_info1 = 2131558909;
        public static int adjust_secret_info2 = 2131558910;
        public static int adjust_secret_info3 = 2131558911;
        public static int adjust_secret_info4 = 2131558912;
        public static int adjust_revenue_token = 2131558907;

        public static int facebook_app_id = 2131559138;
        public static int facebook_client_token = 2131559140;
        public static int facebook_app_authorities = 2131559137;
        public static int facebook_app_scheme = 2131559139;

        public static int consumer_key = 2131559083;
        public static int consumer_secret = 2131559084;

        public static int aihelp_app_id = 2131558919;
        public static int aihelp_app_key = 2131558920;
        public static int aihelp_domain = 2131558930;

        public static int cp_service_area = 2131559087;

        public static int appsflyer_dev_key = 2131559050;

        public static int google_app_id = 2131559152;
        public static int google_api_key = 2131559151;
        public static int firebase_database_url = 2131559145;
        public static int google_storage_bucket = 2131559154;
        public static int google_crash_reporting_api_key = 2131559153;
        public static int com_crashlytics_android_build_id = 2131559059;
        public static int gcm_defaultSenderId = 2131559150;
        public static int default_web_client_id = 2131559131;

        public static int project_id = 2131559522;
        public static int server_client_id = 2131559527;
        public static int apple_login_client_id = 2131559048;
        public static int apple_login_redirect_url = 2131559049;

        private string() {
        }
    }
}
