package com.jalvania.halwhatsapp;

public final class R {
    private R() {}

    public static final class color {
        public static int launcher_background = 0x7f04000f;
        public static int notification_accent = 0x7f040010;
        public static int splash_background = 0x7f040013;
        private color() {}
    }

    public static final class drawable {
        public static int halwhatsapp_icon = 0x7f060018;
        public static int halwhatsapp_logo = 0x7f060019;
        public static int halwhatsapp_logo_horizontal = 0x7f06001a;
        public static int ic_launcher_foreground = 0x7f060021;
        public static int ic_notification = 0x7f060022;
        private drawable() {}
    }

    public static final class font {
        public static int ping_ar_lt_bold = 0x7f070000;
        public static int ping_ar_lt_light = 0x7f070001;
        public static int ping_ar_lt_medium = 0x7f070002;
        public static int ping_ar_lt_regular = 0x7f070003;
        private font() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0b0000;
        public static int ic_launcher_round = 0x7f0b0001;
        private mipmap() {}
    }

    public static final class string {
        public static int app_name = 0x7f0d0003;
        public static int gcm_defaultSenderId = 0x7f0d0023;
        public static int google_api_key = 0x7f0d0024;
        public static int google_app_id = 0x7f0d0025;
        public static int google_crash_reporting_api_key = 0x7f0d0026;
        public static int google_storage_bucket = 0x7f0d0027;
        public static int project_id = 0x7f0d006e;
        private string() {}
    }

    public static final class style {
        public static int Theme_HalWhatsApp = 0x7f0e0010;
        public static int Theme_HalWhatsApp_Starting = 0x7f0e0011;
        private style() {}
    }

    public static final class xml {
        public static int data_extraction_rules = 0x7f100000;
        public static int file_paths = 0x7f100001;
        private xml() {}
    }
}
