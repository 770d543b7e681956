package ru.valnolin.messenger;

/** Предоставляет ссылки на все ресурсы приложения. */
public final class R {
    private R() {}

    public static final class color {
        public static int background = 0x7f05001d;
        public static int background_dark = 0x7f05001e;
        public static int brand_accent = 0x7f050023;
        public static int brand_primary = 0x7f050024;
        public static int brand_primary_dark = 0x7f050025;
        public static int brand_secondary = 0x7f050026;
        public static int brand_secondary_dark = 0x7f050027;
        public static int bubble_own = 0x7f05002e;
        public static int bubble_own_dark = 0x7f05002f;
        public static int bubble_own_text = 0x7f050030;
        public static int bubble_own_text_dark = 0x7f050031;
        public static int bubble_peer = 0x7f050032;
        public static int bubble_peer_dark = 0x7f050033;
        public static int bubble_peer_text = 0x7f050034;
        public static int bubble_peer_text_dark = 0x7f050035;
        public static int colorSplashScreenBackground = 0x7f05003e;
        public static int launcherBackground = 0x7f05007a;
        public static int on_surface = 0x7f05030b;
        public static int on_surface_dark = 0x7f05030c;
        public static int on_surface_variant = 0x7f05030d;
        public static int on_surface_variant_dark = 0x7f05030e;
        public static int online = 0x7f05030f;
        public static int outline = 0x7f050310;
        public static int outline_dark = 0x7f050311;
        public static int read_receipt = 0x7f05031a;
        public static int selection_overlay = 0x7f050321;
        public static int sent_receipt = 0x7f050322;
        public static int surface = 0x7f050323;
        public static int surface_dark = 0x7f050324;
        public static int surface_variant = 0x7f050325;
        public static int surface_variant_dark = 0x7f050326;

        private color() {}
    }

    public static final class drawable {
        public static int chat_pattern = 0x7f070081;
        public static int logo_splash = 0x7f0700b2;
        public static int logo_src = 0x7f0700b3;
        public static int splash_screen = 0x7f0700fc;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0d0000;
        public static int ic_launcher_foreground = 0x7f0d0001;
        public static int ic_launcher_foreground_padded = 0x7f0d0002;
        public static int ic_launcher_play_store = 0x7f0d0003;
        public static int ic_launcher_round = 0x7f0d0004;

        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f10001c;
        public static int app_name_full = 0x7f10001d;
        public static int chat_copy = 0x7f10002f;
        public static int chat_delete = 0x7f100030;
        public static int chat_edit = 0x7f100031;
        public static int chat_edited = 0x7f100032;
        public static int chat_forward = 0x7f100033;
        public static int chat_last_seen = 0x7f100034;
        public static int chat_message_hint = 0x7f100035;
        public static int chat_new = 0x7f100036;
        public static int chat_offline = 0x7f100037;
        public static int chat_online = 0x7f100038;
        public static int chat_reply = 0x7f100039;
        public static int chat_send = 0x7f10003a;
        public static int chat_typing = 0x7f10003b;
        public static int chats_empty = 0x7f10003c;
        public static int chats_empty_hint = 0x7f10003d;
        public static int chats_title = 0x7f10003e;
        public static int default_api_key = 0x7f100054;
        public static int default_host_name = 0x7f100056;
        public static int error_network = 0x7f10005b;
        public static int error_server = 0x7f10005c;
        public static int error_unknown = 0x7f10005d;
        public static int just_now = 0x7f100067;
        public static int login_button = 0x7f100068;
        public static int login_error = 0x7f100069;
        public static int login_host = 0x7f10006a;
        public static int login_no_account = 0x7f10006b;
        public static int login_password = 0x7f10006c;
        public static int login_title = 0x7f10006d;
        public static int login_username = 0x7f10006e;
        public static int muted = 0x7f10010b;
        public static int nav_chats = 0x7f100145;
        public static int nav_contacts = 0x7f100146;
        public static int nav_profile = 0x7f100148;
        public static int nav_search = 0x7f100147;
        public static int nav_settings = 0x7f100149;
        public static int pinned = 0x7f100113;
        public static int profile_logout = 0x7f100114;
        public static int profile_name = 0x7f100115;
        public static int profile_title = 0x7f100116;
        public static int profile_username = 0x7f100117;
        public static int register_button = 0x7f10011a;
        public static int register_email = 0x7f10011b;
        public static int register_email_available = 0x7f10011c;
        public static int register_email_invalid = 0x7f10011d;
        public static int register_email_taken = 0x7f10011e;
        public static int register_error = 0x7f10011f;
        public static int register_have_account = 0x7f100120;
        public static int register_name = 0x7f100121;
        public static int register_name_optional = 0x7f100122;
        public static int register_password = 0x7f100123;
        public static int register_password_confirm = 0x7f100124;
        public static int register_password_mismatch = 0x7f100125;
        public static int register_password_short = 0x7f100126;
        public static int register_phone = 0x7f100127;
        public static int register_phone_available = 0x7f100128;
        public static int register_phone_invalid = 0x7f100129;
        public static int register_phone_taken = 0x7f10012a;
        public static int register_terms = 0x7f10012b;
        public static int register_title = 0x7f10012c;
        public static int register_username = 0x7f10012d;
        public static int register_username_available = 0x7f10012e;
        public static int register_username_invalid = 0x7f10012f;
        public static int register_username_short = 0x7f100130;
        public static int register_username_taken = 0x7f100131;
        public static int today = 0x7f100140;
        public static int yesterday = 0x7f100143;
        public static int you = 0x7f100144;

        private string() {}
    }

    public static final class style {
        public static int Theme_App_Starting = 0x7f110215;
        public static int Theme_Lаstochka = 0x7f110232;

        private style() {}
    }

    public static final class xml {
        public static int file_paths = 0x7f130000;

        private xml() {}
    }
}
