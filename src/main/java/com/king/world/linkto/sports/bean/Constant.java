/*
 * Shared static constants: codes for the data-upload channel, the WeChat API handle and app
 * credentials, the action word used in watch command headers, numeric watch-type codes, watch
 * model names, command strings exchanged with the watch, and Weibo authorization settings.
 * Commands are comma-separated words that start with GET, SET, SEND or PS, and reply strings put
 * RET in front of a request, as RET,SET,14,1 does for SET,14,1. Constants that end with a comma
 * are prefixes that the caller completes with arguments. BaseActivity uses EXCDCONTROLLER_ACTION
 * together with SET,15,1 and SET,15,0.
 */
package com.king.world.linkto.sports.bean;

import com.tencent.mm.opensdk.openapi.IWXAPI;

public class Constant {

    //数据上传服务器数据渠道
    public static final String CHANNEL_FACEBOOK = "1";
    /**
     * Channel codes are numeric strings from "1" to "9", one per entry, so compare them with
     * equals rather than ==.
     */
    public static final String CHANNEL_TWITTER = "2";
    public static final String CHANNEL_WECHAT = "3";
    public static final String CHANNEL_QQ = "4";
    public static final String CHANNEL_GOOGLE = "5";
    public static final String CHANNEL_WEIBO = "6";
    public static final String CHANNEL_LINE = "7";
    public static final String CHANNEL_LINKED_IN ="8";
    public static final String CHANNEL_LOCAL = "9";

    /**
     * Mutable and not final: it stays null until some code assigns it, and every reader shares
     * that one instance.
     */
    public static IWXAPI wx_api;
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WX_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    //手环ble广播action
    public static final String EXCDCONTROLLER_ACTION = "kct_pedometer";
    /**
     * Action strings, separate from the EXCDCONTROLLER_ACTION header word above.
     */
    public static final String NOTIFICATION_ACTION = "notification_action";
    public static final String NOTIFICATION_ACTION_SMS = "notification_action_sms";

    //第三方设备类型
    public static final String WATCH_GV68 = "1";
    /**
     * Type codes run as strings from "1" to "23" in the order listed, and each one pairs with the
     * WATCH_NAME_ constant that has the same suffix.
     */
    public static final String WATCH_KW18 = "2";
    public static final String WATCH_GT88 = "3";
    public static final String WATCH_FS08 = "4";
    public static final String WATCH_R08 = "5";
    public static final String WATCH_KW28 = "6";
    public static final String WATCH_KW01 = "7";
    public static final String WATCH_KR02 = "8";
    public static final String WATCH_ANDROID_7 = "9";
    public static final String WATCH_KR03 = "10";
    public static final String WATCH_KW10 = "11";
    public static final String WATCH_KW05 = "12";
    public static final String WATCH_KW11 = "13";
    public static final String WATCH_KW03 = "14";
    public static final String WATCH_KW13 = "15";
    public static final String WATCH_KW15 = "16";
    public static final String WATCH_KW02 = "17";
    public static final String WATCH_KW09 = "18";
    public static final String WATCH_KW12 = "19";
    public static final String WATCH_KW33 = "20";
    public static final String WATCH_KW37 = "21";
    public static final String WATCH_KW39 = "22";
    public static final String WATCH_KW50 = "23";
    //手环设备类型字段
    public static final String WATCH_NAME_GV68 = "GV68";
    /**
     * Model names are matched as plain strings; some, such as K20, QSW-12, KW35 and SW019, have no
     * type code above.
     */
    public static final String WATCH_NAME_KW18 = "KW18";
    public static final String WATCH_NAME_GT88 = "GT88";
    public static final String WATCH_NAME_FS08 = "FS08";
    /**
     * The name is KR01, although the constant's suffix is R08.
     */
    public static final String WATCH_NAME_R08 = "KR01";
    public static final String WATCH_NAME_KW28 = "KW28";
    public static final String WATCH_NAME_KW01 = "KW01";
    public static final String WATCH_NAME_KR02 = "KR02";
    public static final String WATCH_NAME_ANDROID_7 = "Android 7.0";
    public static final String WATCH_NAME_KR03 = "KR03";
    public static final String WATCH_NAME_KW10 = "KW10";
    public static final String WATCH_NAME_KW05 = "KW05";
    public static final String WATCH_NAME_KW11 = "KW11";
    public static final String WATCH_NAME_KW03 = "KW03";
    public static final String WATCH_NAME_KW13 = "KW13";
    public static final String WATCH_NAME_KW15 = "KW15";
    public static final String WATCH_NAME_K20 = "K20";
    public static final String WATCH_NAME_KW02 = "KW02";
    public static final String WATCH_NAME_QSW12 = "QSW-12";
    public static final String WATCH_NAME_QSW13 = "QSW-13";
    public static final String WATCH_NAME_KW09 = "KW09";
    public static final String WATCH_NAME_KW12 = "KW12";
    public static final String WATCH_NAME_KW33 = "KW33";
    public static final String WATCH_NAME_KW35 = "KW35";
    public static final String WATCH_NAME_KW37 = "KW37";
    public static final String WATCH_NAME_KW39 = "KW39";
    public static final String WATCH_NAME_KW50 = "KW50";
    public static final String WATCH_NAME_SW018 = "SW018";
    public static final String WATCH_NAME_SW019 = "SW019";
    /**
     * A prefix; the caller appends the two times, in the form that CMD_SET_SCREEN shows filled in
     * as 22:00,9:00.
     */
    public static final String CMD_SET_SCREEN_TIMES = "SET,21,";
    public static final String CMD_SET_SCREEN = "SET,21,22:00,9:00";
    ///设置成就指令
    public static final String CMD_SET_GOAL = "PS,RET";

    /**
     * Reply strings that are also compared as text, so RET,1 and RET,3 must be matched exactly and
     * not as prefixes of one another.
     */
    public static final String CMD_GET_SLEEP_CALLBACK = "RET,3";
    public static final String CMD_GET_CALLBACK = "RET,1";
    public static final String CMD_GET_INIT_INFO = "GET,0";
    //打开支持拍照功能
    public static final String CMD_OPEN_CAMERA = "SET,14,1";
    //关闭支持拍照功能
    public static final String CMD_CLOSE_CAMERA = "SET,14,0";
    //打开支持拍照功能回调
    public static final String CMD_CAMERA_CALLBACK = "RET,SET,14,1";
    //拍照指令
    public static final String CMD_PHOTOGRAPH_CAMERA = "SET,14,2";
    //获取历史数据
    public static final String CMD_GET_DATA = "GET,1";
    /**
     * Forms a pair with CMD_SET_GOAL, which is PS,RET.
     */
    public static final String CMD_GET_USER_DATA = "PS,GET";
    //获取运动数据
    public static final String CMD_GET_STEP_DATA = "GET,2";
    //获取运动数据回调
    public static final String CMD_GET_STEP_CALLBACK = "RET,2";
    //获取睡眠数据
    public static final String CMD_GET_SLEEP_DATA = "GET,3";
    //获取睡眠数据回调
    public static final String CMD_GET_SLEEP_CALLBACK_1_2_0 = "RET,GET,13";
    //获取运动数据回调
    public static final String CMD_GET_STEP_CALLBACK_1_2_0 = "RET,GET,10";
    //获取运动数据
    public static final String CMD_GET_STEP_DATA_1_2_0 = "GET,10";
    //同步新版睡眠数据
    public static final String CMD_GET_SLEEP_DATA_1_2_0 = "GET,13";
    //主动发送运动数据
    public static final String CMD_GET_SEND_STEP_DATA_1_2_0 = "SEND,10";
    //1.2.0手环发送过来的心率数据
    public static final String CMD_GET_HEART_CALLBACK_1_2_0 = "RET,GET,14";
    //1.2.0手环获取心率数据
    public static final String CMD_GET_HEART_DATA_1_2_0 = "GET,14";
    //同步2.0的sleep2（GT88，FS08）
    public static final String CMD_GET_SLEEP2_DATA_1_2_0 = "GET,12";
    //同步2.0的sleep2（GT88，FS08）
    public static final String CMD_GET_SLEEP2_CALLBACK_1_2_0 = "RET,GET,12";
    //同步2.0的step2
    public static final String CMD_GET_STEP2_DATA_1_2_0 = "GET,11";
    //同步2.0的step2
    public static final String CMD_GET_STEP2_CALLBACK_1_2_0 = "RET,GET,11";
    //同步用户数据
    public static final String CMD_SET_USER_DATA_1_2_0 = "SET,10,";
    //设置用户数据回调
    public static final String CMD_SET_USER_DATA_CALLBACK_1_2_0 = "RET,SET,10,1";
    //开关查找手机功能
    public static final String CMD_FIND_PHONE_OPEN = "SET,40,1";
    /**
     * Each open or close command has a reply that repeats it after RET, so the reply shows which
     * state the watch accepted.
     */
    public static final String CMD_FIND_PHONE_CLOSE = "SET,40,0";
    public static final String CMD_FIND_PHONE_OPEN_CALLBACK = "RET,SET,40,1";
    public static final String CMD_FIND_PHONE_CLOSE_CALLBACK = "RET,SET,40,0";
    /**
     * GV68 time sync is a prefix to be completed, while KW01 time sync below is already a complete
     * command.
     */
    public static final String CMD_GV68_SYN_TIMES = "SET,45,";
    public static final String CMD_KW01_SYN_TIMES = "SET,46,1";
    //KW01同步语言
    public static final String CMD_KW01_SYN_LANGUAGE = "SET,44,";
    //设置目标值
    public static final String CMD_SET_FS08_TARGET = "SET,23,";
    //设置目标值回调
    public static final String CMD_SET_FS08_TARGET_CALLBACK = "RET,SET,23,ok";
    //主动同步手环时间触发回调方法
    public static final String CMD_FS08_SYN_TIMES = "SET,24,";
    //获取运动数据
    public static final String CMD_GET_SPORT_DATA_2_0_1 = "GET,18";
    //获取运动数据回调
    public static final String CMD_GET_SPORT_DATA_CALLBACK_2_0_1 = "RET,GET,18";
    // APP前台运行指令
    public static final String CMD_SET_APP_STATUS_ON = "SET,15,1";
    // APP退到后台指令
    public static final String CMD_SET_APP_STATUS_OFF = "SET,15,0";

    // 当前主动发送心率和血氧值
    public static final String CMD_GET_SEND_BPM_DATA_2_0_1 = "SEND,12";

    // 获取运动索引
    public static final String CMD_GET_SPORT_INDEX_DATA_2_0_1 = "GET,17";

    // 设置海拔
    public static final String CMD_SET_ALT = "SET,22,";

    /********************************************************************************************/
    //-------------新浪微博相关：

    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Must match the redirect address registered for APP_KEY, or Weibo's authorization will reject
     * the request.
     */
    public static final String REDIRECT_URL = "http://www.sina.com";
    /**
     * One comma-separated permission list, joined at compile time with no spaces between the
     * entries.
     */
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
}
