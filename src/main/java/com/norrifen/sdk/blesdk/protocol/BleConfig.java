/*
 * Holds the string keys, integer codes and 128-bit UUID strings for a BLE device protocol, all as
 * static members. A caller names a characteristic with one of the lowercase string keys, and
 * getUuid turns it into a UUID string, choosing between two layouts with the private useNewUuids
 * flag. The int codes, all distinct and between 0x0f and 0x7f, sit beside small option values that
 * start at 0 or 1. The flag is the only non-final field, and every getUuid call reads it.
 */
package com.norrifen.sdk.blesdk.protocol;

public class BleConfig {
    /**
     * Each key ending in _r has a _w partner, and getUuid maps every such pair to two consecutive
     * UUIDs, with the _r key on the lower one: time_r gives UUID_CB11 and time_w gives UUID_CB12.
     */
    public static final String TIME_R = "time_r";
    public static final String TIME_W = "time_w";
    public static final String USER_INFO_R = "user_info_r";
    public static final String USER_INFO_W = "user_info_w";
    /**
     * STEP_NOTIFY, HEART_NOTIFY, TAKE_PHOTO_NOTIFY, SETTINGS_NOTIFY and FIND_PHONE_NOTIFY all
     * resolve to UUID_CB01. A UUID alone therefore cannot tell which of these keys was meant.
     */
    public static final String STEP_NOTIFY = "step_notify";
    public static final String TEST_R = "test_heart_r";
    public static final String TEST_W = "test_heart_w";
    public static final String HEART_NOTIFY = "heart_notify";
    public static final String SPORT_AIM_R = "sport_aim_r";
    public static final String SPORT_AIM_W = "sport_aim_w";
    public static final String LANGUAGE_R = "language_r";
    public static final String LANGUAGE_W = "language_w";
    /**
     * MSG and WARN have no _r/_w partner; they resolve to UUID_CB14 and UUID_CB13, the same UUIDs
     * the clock, medicine, long-rest and find-device pairs use.
     */
    public static final String MSG = "msg";
    public static final String WARN = "warn";
    public static final String DFU_R = "dfu_r";
    public static final String DFU_W = "dfu_w";
    /**
     * MODEL and FIRMWARE_REVISION resolve to Bluetooth SIG base-UUID strings (0x2A24 Model Number
     * String, 0x2A26 Firmware Revision String) written in uppercase, not to the 0a10cb family.
     */
    public static final String MODEL = "model";
    public static final String FIRMWARE_REVISION = "firmware_revision";
    public static final String SET_TIME_MODE_R = "set_time_mode_r";
    public static final String SET_TIME_MODE_W = "set_time_mode_w";
    public static final String SET_SCREEN_MODE_R = "set_screen_mode_r";
    public static final String SET_SCREEN_MODE_W = "set_screen_mode_w";
    /**
     * FIND_PHONE resolves to UUID_CB12, like the _w keys, while FIND_PHONE_NOTIFY resolves to
     * UUID_CB01.
     */
    public static final String FIND_PHONE = "find_phone";
    /**
     * Resolves to the SIG Battery Level UUID 0x2A19, written in lowercase, so its string differs
     * in case from MODEL's even though UUID hex compares case-insensitively once parsed.
     */
    public static final String BATTERY_NOTITY = "battery_notity";
    public static final String SHUTDOWN_R = "shutdown_r";
    public static final String SHUTDOWN_W = "shutdown_w";
    public static final String TAKE_PHOTO_NOTIFY = "take_photo_notify";
    public static final String SET_HEART_R = "set_heart_r";
    public static final String SET_HEART_W = "set_heart_w";
    /**
     * One of the four sync pairs whose UUID depends on useNewUuids; see getUuid.
     */
    public static final String SYNC_SLEEP_R = "sync_sleep_r";
    public static final String SYNC_SLEEP_W = "sync_sleep_w";

    public static final String CLOCK_R = "clock_r";
    public static final String CLOCK_W = "clock_w";
    /**
     * Under the new layout, sport, heart, step, GPS and sleep sync all share UUID_CB21/UUID_CB22.
     */
    public static final String SYNC_SPORT_R = "sync_sport_r";
    public static final String SYNC_SPORT_W = "sync_sport_w";
    public static final  String SYNC_HEART_R = "sync_heart_r";
    public static final  String SYNC_HEART_W = "sync_heart_w";
    public static final String RESET_R = "reset_r";
    public static final String RESET_W = "reset_w";
    public static final String SYNC_STEP_R = "sync_step_r";
    public static final String SYNC_STEP_W = "sync_step_w";
    public static final String SYNC_GPS_R = "sync_gps_r";
    public static final String SYNC_GPS_W = "sync_gps_w";
    public static final String WEATHER = "weather";
    public static final String UP_WRIST_R = "up_wrist_r";
    public static final String UP_WRIST_W = "up_wrist_w";
    public static final String MEDICINE_R = "medicine_r";
    public static final String MEDICINE_W = "medicine_w";
    public static final String LONG_REST_R = "long_rest_r";
    public static final String LONG_REST_W = "long_rest_w";
    public static final String FIND_DEVICE_R = "find_device_r";
    public static final String FIND_DEVICE_W = "find_device_w";
    public static final String LAST_CHARGE_R = "last_charge_r";
    public static final String LAST_CHARGE_W = "last_charge_w";
    public static final String CAMERA_MODE = "camera_mode";
    /**
     * Resolves to the same UUIDs as SYNC_HEART in both layouts, so UUID alone never separates
     * heart sync from sport-heart sync.
     */
    public static final String SYNC_SPORT_HEART_R = "sync_sport_heart_r";
    public static final String SYNC_SPORT_HEART_W = "sync_sport_heart_w";

    /**
     * AGPS_R/AGPS_W resolve to UUID_CB21/UUID_CB22 whatever the flag.
     */
    public static final String AGPS_R = "agps_r";
    public static final String AGPS_W = "agps_w";
    public static final String GET_SETTINGS_R = "get_settings_r";
    public static final String GET_SETTINGS_W = "get_settings_w";
    public static final String SETTINGS_NOTIFY = "settings_notify";
    public static final String VIBRATION_R = "vibration_r";
    public static final String VIBRATION_W = "vibration_w";
    /**
     * Pass this constant, not a literal written from its name: its value ends in notity, and
     * getUuid matches keys by exact, case-sensitive string equality.
     */
    public static final String FIND_PHONE_NOTIFY = "find_phone_notity";

    /**
     * Starts as true, which makes every conditional in getUuid take its first operand.
     */
    private static boolean useNewUuids = true;

    // Maps a characteristic key to its UUID; only the sync keys differ between the old and new layout.
    public static String getUuid(String key) {
        // A String switch calls key.hashCode(), so a null key throws NullPointerException rather
        // than reaching default.
        switch (key) {
            // For most keys both operands are the same constant, so the flag changes nothing; only
            // the eight sleep, GPS, heart and sport-heart sync keys differ between layouts.
            case TIME_R:                   return useNewUuids ? UUID_CB11 : UUID_CB11;
            case TIME_W:                   return useNewUuids ? UUID_CB12 : UUID_CB12;
            case USER_INFO_R:              return useNewUuids ? UUID_CB11 : UUID_CB11;
            case USER_INFO_W:              return useNewUuids ? UUID_CB12 : UUID_CB12;
            case STEP_NOTIFY:              return useNewUuids ? UUID_CB01 : UUID_CB01;
            case TEST_R:                   return useNewUuids ? UUID_CB31 : UUID_CB31;
            case TEST_W:                   return useNewUuids ? UUID_CB32 : UUID_CB32;
            case HEART_NOTIFY:             return useNewUuids ? UUID_CB01 : UUID_CB01;
            case SPORT_AIM_R:              return useNewUuids ? UUID_CB11 : UUID_CB11;
            case SPORT_AIM_W:              return useNewUuids ? UUID_CB12 : UUID_CB12;
            case LANGUAGE_R:               return useNewUuids ? UUID_CB11 : UUID_CB11;
            case LANGUAGE_W:               return useNewUuids ? UUID_CB12 : UUID_CB12;
            case MSG:                      return useNewUuids ? UUID_CB14 : UUID_CB14;
            case WARN:                     return useNewUuids ? UUID_CB13 : UUID_CB13;
            case DFU_R:                    return useNewUuids ? UUID_CB11 : UUID_CB11;
            case DFU_W:                    return useNewUuids ? UUID_CB12 : UUID_CB12;
            // These two return literals, not UUID_CB constants; the strings are already full
            // 128-bit UUIDs on the SIG base.
            case MODEL:                    return useNewUuids ? "00002A24-0000-1000-8000-00805F9B34FB" : "00002A24-0000-1000-8000-00805F9B34FB";
            case FIRMWARE_REVISION:        return useNewUuids ? "00002A26-0000-1000-8000-00805F9B34FB" : "00002A26-0000-1000-8000-00805F9B34FB";
            case SET_TIME_MODE_R:          return useNewUuids ? UUID_CB11 : UUID_CB11;
            case SET_TIME_MODE_W:          return useNewUuids ? UUID_CB12 : UUID_CB12;
            case SET_SCREEN_MODE_R:        return useNewUuids ? UUID_CB11 : UUID_CB11;
            case SET_SCREEN_MODE_W:        return useNewUuids ? UUID_CB12 : UUID_CB12;
            case FIND_PHONE:               return useNewUuids ? UUID_CB12 : UUID_CB12;
            case BATTERY_NOTITY:           return useNewUuids ? "00002a19-0000-1000-8000-00805f9b34fb" : "00002a19-0000-1000-8000-00805f9b34fb";
            case SHUTDOWN_R:               return useNewUuids ? UUID_CB11 : UUID_CB11;
            case SHUTDOWN_W:               return useNewUuids ? UUID_CB12 : UUID_CB12;
            case TAKE_PHOTO_NOTIFY:        return useNewUuids ? UUID_CB01 : UUID_CB01;
            case SET_HEART_R:              return useNewUuids ? UUID_CB31 : UUID_CB31;
            case SET_HEART_W:              return useNewUuids ? UUID_CB32 : UUID_CB32;
            // Trace: with useNewUuids true, sync_sleep_r gives UUID_CB21 and sync_sleep_w gives
            // UUID_CB22; with it false they give UUID_CB23 and UUID_CB24.
            case SYNC_SLEEP_R:             return useNewUuids ? UUID_CB21 : UUID_CB23;
            case SYNC_SLEEP_W:             return useNewUuids ? UUID_CB22 : UUID_CB24;
            case CLOCK_R:                  return useNewUuids ? UUID_CB13 : UUID_CB13;
            case CLOCK_W:                  return useNewUuids ? UUID_CB14 : UUID_CB14;
            // Sport sync keeps UUID_CB21/UUID_CB22 in both layouts; step sync and AGPS do too.
            case SYNC_SPORT_R:             return useNewUuids ? UUID_CB21 : UUID_CB21;
            case SYNC_SPORT_W:             return useNewUuids ? UUID_CB22 : UUID_CB22;
            case RESET_R:                  return useNewUuids ? UUID_CB11 : UUID_CB11;
            case RESET_W:                  return useNewUuids ? UUID_CB12 : UUID_CB12;
            case SYNC_STEP_R:              return useNewUuids ? UUID_CB21 : UUID_CB21;
            case SYNC_STEP_W:              return useNewUuids ? UUID_CB22 : UUID_CB22;
            // In the false layout GPS sync moves to UUID_CB25/UUID_CB26, one pair above the sleep
            // pair UUID_CB23/UUID_CB24.
            case SYNC_GPS_R:               return useNewUuids ? UUID_CB21 : UUID_CB25;
            case SYNC_GPS_W:               return useNewUuids ? UUID_CB22 : UUID_CB26;
            case WEATHER:                  return useNewUuids ? UUID_CB12 : UUID_CB12;
            case UP_WRIST_R:               return useNewUuids ? UUID_CB11 : UUID_CB11;
            case UP_WRIST_W:               return useNewUuids ? UUID_CB12 : UUID_CB12;
            case MEDICINE_R:               return useNewUuids ? UUID_CB13 : UUID_CB13;
            case MEDICINE_W:               return useNewUuids ? UUID_CB14 : UUID_CB14;
            case LONG_REST_R:              return useNewUuids ? UUID_CB13 : UUID_CB13;
            case LONG_REST_W:              return useNewUuids ? UUID_CB14 : UUID_CB14;
            case FIND_DEVICE_R:            return useNewUuids ? UUID_CB13 : UUID_CB13;
            case FIND_DEVICE_W:            return useNewUuids ? UUID_CB14 : UUID_CB14;
            case LAST_CHARGE_R:            return useNewUuids ? UUID_CB11 : UUID_CB11;
            case LAST_CHARGE_W:            return useNewUuids ? UUID_CB12 : UUID_CB12;
            case CAMERA_MODE:              return useNewUuids ? UUID_CB12 : UUID_CB12;
            // In the false layout heart and sport-heart both move to UUID_CB33/UUID_CB34, just
            // above the heart-test pair UUID_CB31/UUID_CB32.
            case SYNC_HEART_R:             return useNewUuids ? UUID_CB21 : UUID_CB33;
            case SYNC_HEART_W:             return useNewUuids ? UUID_CB22 : UUID_CB34;
            case SYNC_SPORT_HEART_R:       return useNewUuids ? UUID_CB21 : UUID_CB33;
            case SYNC_SPORT_HEART_W:       return useNewUuids ? UUID_CB22 : UUID_CB34;
            case AGPS_R:                   return useNewUuids ? UUID_CB21 : UUID_CB21;
            case AGPS_W:                   return useNewUuids ? UUID_CB22 : UUID_CB22;
            case GET_SETTINGS_R:           return useNewUuids ? UUID_CB11 : UUID_CB11;
            case GET_SETTINGS_W:           return useNewUuids ? UUID_CB12 : UUID_CB12;
            case SETTINGS_NOTIFY:          return useNewUuids ? UUID_CB01 : UUID_CB01;
            case VIBRATION_R:              return useNewUuids ? UUID_CB11 : UUID_CB11;
            case VIBRATION_W:              return useNewUuids ? UUID_CB12 : UUID_CB12;
            case FIND_PHONE_NOTIFY:        return useNewUuids ? UUID_CB01 : UUID_CB01;
            // Any key not listed, including an empty string or a different letter case, returns
            // null, so callers must check the result before using it as a UUID.
            default:                       return null;
        }
    }

    /**
     * Bind through weather take the consecutive codes 0x23..0x2f, one code each.
     */
    public static final int BT_BIND               = 0x23;
    public static final int BT_SPORT_AIM          = 0x24;
    public static final int BT_VIBRATE            = 0x25;
    public static final int BT_SHUTDOWN           = 0x26;
    public static final int BT_MAC                = 0x27;
    /**
     * The ack code is the request code plus one, here 0x27 to 0x28, the same as BT_LAST_CHARGE
     * 0x64 to BT_LAST_CHARGE_ACK 0x65.
     */
    public static final int BT_MAC_ACK            = 0x28;
    public static final int BT_UP_WRIST           = 0x29;
    public static final int BT_LANGUAGE           = 0x2a;
    public static final int BT_RESET              = 0x2b;
    public static final int BT_SET_TIME           = 0x2c;
    public static final int BT_SET_SCREEN         = 0x2d;
    public static final int BT_CAMERA_MODE        = 0x2e;
    public static final int BT_WEATHER            = 0x2f;

    /**
     * Medicine and long-rest each use three consecutive codes: set, warn, then stop-warn
     * (0x33..0x35 and 0x36..0x38).
     */
    public static final int BT_SET_MEDICINE       = 0x33;
    public static final int BT_MEDICINE_WARN      = 0x34;
    public static final int BT_STOP_MEDICINE_WARN = 0x35;
    public static final int BT_SET_LONG_REST      = 0x36;
    public static final int BT_LONG_REST_WARN     = 0x37;
    public static final int BT_STOP_LONG_REST_WARN= 0x38;
    public static final int BT_MSG                = 0x39;
    public static final int BT_LAST_CHARGE        = 0x64;
    public static final int BT_LAST_CHARGE_ACK    = 0x65;

    /**
     * BT_DFU 0x0f is the lowest code in the class and BT_STEP 0x10 follows it.
     */
    public static final int BT_TIME       = 0x20;
    public static final int BT_DFU        =0x0f;
    public static final int BT_STEP       =0x10;
    /**
     * Sleep states run 0..3 and, unlike the option values below, start at zero.
     */
    public static final int SLEEP_STATE_SOBER = 0;
    public static final int SLEEP_STATE_LIGHT_SLEEP = 1;
    public static final int SLEEP_STATE_DEEP_SLEEP = 2;
    public static final int SLEEP_STATE_DEVICE_PLACED = 3;
    /**
     * Time mode, setting type, language and screen mode are plain ints starting at 1, so they
     * overlap: TIME_MODE_24, SETTING_TYPE_ANCS, LANGUAGE_EN and SCREEN_MODE_PORTRAIT are all 2,
     * and the compiler will not stop one domain's value being passed where another is expected.
     */
    public static final int TIME_MODE_12 = 1;
    public static final int TIME_MODE_24 = 2;
    public static final int SETTING_TYPE_PARAMS = 1;
    public static final int SETTING_TYPE_ANCS = 2;
    public static final int SETTING_TYPE_ALARM_CLOCK = 3;
    public static final int LANGUAGE_ZH = 1;
    public static final int LANGUAGE_EN = 2;
    public static final int SCREEN_MODE_LANDSCAPE = 1;
    public static final int SCREEN_MODE_PORTRAIT = 2;


    /**
     * BT_TAKE_PHOTO, BT_FIND_PHONE and BT_NOTIFI_HEART take 0x13..0x15, below the 0x20 time code.
     */
    public static final int     BT_FIND_PHONE = 0x14;
    public static final int     BT_NOTIFI_HEART  = 0x15;
    public static final int     BT_TAKE_PHOTO = 0x13;
    public static final int     BT_TEST_HEART_DATA = 0x43;
    public static final int     BT_START_TEST_BREATHE = 0x44;
    public static final int     BT_END_TEST_BREATHE = 0x45;
    /**
     * In the PPG-ECG group the data code 0x48 sits below start 0x49 and end 0x4a, while for PPG
     * the data code 0x4e sits above start 0x4c and end 0x4d, so a data code cannot be derived from
     * its start code by arithmetic.
     */
    public static final int     BT_TEST_PPGECG_DATA = 0x48;
    public static final int     BT_START_TEST_PPGECG = 0x49;
    public static final int BT_END_TEST_PPGECG = 0x4a;
    /**
     * Each sync family takes four consecutive codes: base, TOTAL = base+1, ITEM = base+2, FINISH =
     * base+3; sleep runs 0x54..0x57.
     */
    public static final int     BT_SYNC_SLEEP   =0x54;
    public static final int     BT_SYNC_SLEEP_TOTAL =0x55;
    public static final int     BT_SYNC_SLEEP_ITEM = 0x56;
    public static final int     BT_SYNC_SLEEP_FINISH = 0x57 ;

    /**
     * Sport (0x5c..0x5f) comes after heart (0x58..0x5b) in numeric order even though heart is
     * declared second.
     */
    public static final int     BT_SYNC_SPORT   =0x5c;
    public static final int     BT_SYNC_SPORT_TOTAL = 0x5d;
    public static final int     BT_SYNC_SPORT_ITEM =0x5e;
    public static final int     BT_SYNC_SPORT_FINISH = 0x5f;
    public static final int     BT_SYNC_HEART   =0x58;
    public static final int     BT_SYNC_HEART_TOTAL = 0x59;
    public static final int     BT_SYNC_HEART_ITEM = 0x5a;
    public static final int     BT_SYNC_HEART_FINISH = 0x5b;
    /**
     * Sport-heart continues at 0x66..0x69, straight after BT_LAST_CHARGE_ACK 0x65.
     */
    public static final int     BT_SYNC_SPORT_HEART = 0x66;
    public static final int     BT_SYNC_SPORT_HEART_TOTAL = 0x67;
    public static final int     BT_SYNC_SPORT_HEART_ITEM = 0x68;
    public static final int     BT_SYNC_SPORT_HEART_FINISH = 0x69;

    /**
     * Step sync 0x50..0x53 is the lowest sync family, directly below sleep at 0x54.
     */
    public static final int     BT_SYNC_STEP     =0x50;
    public static final int     BT_SYNC_STEP_TOTAL = 0x51;
    public static final int     BT_SYNC_STEP_ITEM = 0x52;
    public static final int     BT_SYNC_STEP_FINISH = 0x53;

    /**
     * Heart test takes 0x40..0x43: start 0x40, end 0x41, state 0x42, data 0x43; the breathe start
     * and end codes follow at 0x44/0x45.
     */
    public static final int     BT_END_TEST_HEART =0x41;
    public static final int     BT_TEST_STATE     =   0x42;
    public static final int     BT_START_TEST_HEART =   0x40;
    /**
     * Clock codes 0x30..0x32 follow the same set, warn, stop-warn order as medicine and long-rest,
     * just below them.
     */
    public static final int     BT_CLOCK_WARN   = 0x31;
    public static final int     BT_STOP_CLOCK_WARN = 0x32;
    public static final int     BT_SET_CLOCK    = 0x30;
    /**
     * Find-device 0x3d and its stop notice 0x3e are consecutive.
     */
    public static final int     BT_FIND_DEVICE  = 0x3d;
    public static final int     BT_NOTIFI_STOP_FIND_DEVICE = 0x3e;
    public static final int     BT_SET_HEART = 0x4b;
    public static final int     BT_START_TEST_PPG = 0x4c;
    public static final int     BT_TEST_PPG_DATA = 0x4e;
    public static final int     BT_END_TEST_PPG = 0x4d;
    /**
     * BT_ACK, 0x7f, is the largest code here, so every code fits in a signed byte without turning
     * negative.
     */
    public static final int BT_ACK                = 0x7f;

    // GPS
    public static final int     BT_SYNC_GPS       = 0x70;
    /**
     * GPS sync follows the four-code pattern at 0x70..0x73, and the AGPS codes continue at
     * 0x74..0x78.
     */
    public static final int     BT_SYNC_GPS_TOTAL = 0x71;
    public static final int     BT_SYNC_GPS_ITEM  = 0x72;
    public static final int     BT_SYNC_GPS_FINISH= 0x73;
    public static final int BT_AGPS_START         = 0x74;
    public static final int BT_AGPS_DATA_REQUEST  = 0x75;
    public static final int BT_AGPS_DATA_SEND     = 0x76;
    public static final int BT_AGPS_DATA_FINISH   = 0x77;
    public static final int BT_AGPS_DEVICE_ASK_FOR   = 0x78;
    /**
     * BT_GET_SETTINGS 0x62 and BT_SETTINGS_CHANGE 0x63 are consecutive, just below BT_LAST_CHARGE
     * 0x64.
     */
    public static final int     BT_GET_SETTINGS          = 0x62;
    public static final int     BT_SETTINGS_CHANGE       = 0x63;

    /**
     * All UUID_CB strings are lowercase and identical except for the two hex digits after cb in
     * the first group, which match the constant's suffix.
     */
    public static final String UUID_CB00 = "0a10cb00-0000-0000-00cb-075582842602";
    public static final String UUID_CB01 = "0a10cb01-0000-0000-00cb-075582842602";
    public static final String UUID_CB02 = "0a10cb02-0000-0000-00cb-075582842602";
    public static final String UUID_CB10 = "0a10cb10-0000-0000-00cb-075582842602";
    public static final String UUID_CB11 = "0a10cb11-0000-0000-00cb-075582842602";
    public static final String UUID_CB12 = "0a10cb12-0000-0000-00cb-075582842602";
    public static final String UUID_CB13 = "0a10cb13-0000-0000-00cb-075582842602";
    public static final String UUID_CB14 = "0a10cb14-0000-0000-00cb-075582842602";
    public static final String UUID_CB20 = "0a10cb20-0000-0000-00cb-075582842602";
    /**
     * UUID_CB21 and UUID_CB22 are the pair every sync key resolves to under the new layout.
     */
    public static final String UUID_CB21 = "0a10cb21-0000-0000-00cb-075582842602";
    public static final String UUID_CB22 = "0a10cb22-0000-0000-00cb-075582842602";
    public static final String UUID_CB23 = "0a10cb23-0000-0000-00cb-075582842602";
    public static final String UUID_CB24 = "0a10cb24-0000-0000-00cb-075582842602";
    public static final String UUID_CB25 = "0a10cb25-0000-0000-00cb-075582842602";
    public static final String UUID_CB26 = "0a10cb26-0000-0000-00cb-075582842602";
    public static final String UUID_CB30 = "0a10cb30-0000-0000-00cb-075582842602";
    public static final String UUID_CB31 = "0a10cb31-0000-0000-00cb-075582842602";
    public static final String UUID_CB32 = "0a10cb32-0000-0000-00cb-075582842602";
    /**
     * UUID_CB33 and UUID_CB34 are reached only when useNewUuids is false, for heart and
     * sport-heart sync.
     */
    public static final String UUID_CB33 = "0a10cb33-0000-0000-00cb-075582842602";
    public static final String UUID_CB34 = "0a10cb34-0000-0000-00cb-075582842602";

}
