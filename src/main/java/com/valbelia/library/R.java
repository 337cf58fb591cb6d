package com.valbelia.library;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int wearable_config = 2132017158;

        private xml() {
        }
    }

    public static final class style {
        public static final int AppTheme = 2131886088;
        public static final int Firmware_upgrade = 2131886259;
        public static final int ProgressBar_Mini = 2131886289;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820615;
        public static final int ble_not_supported = 2131820628;
        public static final int connect_fail = 2131820796;
        public static final int connect_none = 2131820798;
        public static final int connected = 2131820801;
        public static final int connecting = 2131820803;
        public static final int data_empty = 2131820821;
        public static final int device_not_connect = 2131820844;
        public static final int device_not_support = 2131820845;
        public static final int disconnect = 2131820860;
        public static final int error_bluetooth_not_supported = 2131820894;
        public static final int find_device = 2131820913;
        public static final int no_know_device = 2131821121;
        public static final int please_disconnect = 2131821194;
        public static final int pls_switch_bt_on = 2131821196;
        public static final int scan = 2131821279;
        public static final int syn_brace = 2131821401;
        public static final int syn_call = 2131821402;
        public static final int syn_camera = 2131821403;
        public static final int syn_clock = 2131821404;
        public static final int syn_firmware = 2131821405;
        public static final int syn_history_blood = 2131821406;
        public static final int syn_history_heart = 2131821407;
        public static final int syn_history_oxygen = 2131821408;
        public static final int syn_history_run = 2131821409;
        public static final int syn_history_sleep = 2131821410;
        public static final int syn_history_sport = 2131821411;
        public static final int syn_longSit = 2131821412;
        public static final int syn_noDir = 2131821413;
        public static final int syn_notification = 2131821414;
        public static final int syn_qixiang = 2131821415;
        public static final int syn_real_heart = 2131821416;
        public static final int syn_real_run = 2131821417;
        public static final int syn_sms = 2131821418;
        public static final int syn_time = 2131821419;
        public static final int syn_unit = 2131821420;
        public static final int syn_userInfo = 2131821421;
        public static final int syn_water = 2131821422;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_main = 2131492922;

        private layout() {
        }
    }

    public static final class drawable {
        public static final int progress_bar_ct = 2131231185;
        public static final int progressbar = 2131231199;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165263;
        public static final int activity_vertical_margin = 2131165264;

        private dimen() {
        }
    }

    public static final class color {
        public static final int colorAccent = 2131099721;
        public static final int colorPrimary = 2131099722;
        public static final int colorPrimaryDark = 2131099723;

        private color() {
        }
    }
}
