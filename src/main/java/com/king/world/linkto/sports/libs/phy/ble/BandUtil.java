/*
 * Turns app-level band actions into commands for a BLE band and hands them to a BleCore. Binary
 * actions such as time sync, sensor start and stop and LED setting go out at once as an opcode
 * byte plus payload through sendCommand. Most settings and queries are built as text lines that
 * start with CMD_HEAD and go through sendCmd. The text senders share one pending list,
 * MyApplication.instance.mLinkedList: if it is null or empty the line is sent at once, otherwise
 * it is appended to the tail to wait behind earlier lines. Many senders have a ...Cmd twin that
 * builds the same line and only returns it, leaving the caller to send or queue it.
 */
package com.king.world.linkto.sports.libs.phy.ble;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.garsavan.library.utils.LogUtil;
import com.garsavan.library.utils.TimeZoneUtils;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.Clock;
import com.king.world.linkto.sports.db.dao.WatchClockDao;
import com.king.world.linkto.sports.libs.phy.ble.bean.LightColor;
import com.king.world.linkto.sports.libs.phy.ble.bean.MessageType;
import com.king.world.linkto.sports.libs.phy.ble.core.BleCore;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lazily created singleton that owns one scanner and one core; every instance method forwards to
 * them or to the shared pending list.
 */
public class BandUtil {

    /**
     * The single instance, set once by getBandUtil and never cleared here.
     */
    private static BandUtil bandUtil;
    private BleScanner mBleScanner;
    /**
     * Static rather than per-instance, so a core installed through setmBleCore is the one every
     * later instance method sends through.
     */
    private static BleCore mBleCore;
    /**
     * Static callback slots, shared by every caller; setBandBleCallBack writes the second one even
     * though it is an instance method.
     */
    public static OTACallBack callBack;
    public static BandBleCallBack bandBleCallBack;
    /**
     * The Context from the first getBandUtil call; it is read for the 24-hour setting, the
     * localized male label and the clock database.
     */
    private Context mContext;

    public boolean isGetDeviceState = false;

    public static BleCore getmBleCore() {
        return mBleCore;
    }

    /**
     * Replaces the shared core for all callers, including the instance built by the constructor.
     */
    public static void setmBleCore(BleCore mBleCore) {
        BandUtil.mBleCore = mBleCore;
    }

    /**
     * Private so that instances come only from getBandUtil; it also overwrites the static core
     * with a fresh BleCore.
     */
    private BandUtil(Context context) {
        mBleScanner = new BleScanner(context);
        mBleCore = new BleCore(context);
        mContext = context;
    }

    /**
     * Double-checked creation: only the first call builds the instance, and the Context passed on
     * any later call is ignored.
     */
    public static BandUtil getBandUtil(Context context) {

        if (bandUtil == null) {
            synchronized (BandUtil.class) {
                if (bandUtil == null) {
                    bandUtil = new BandUtil(context);
                }
            }
        }

        return bandUtil;

    }


    public void scanDevice() {
        mBleScanner.scanDevice();
    }

    public void stopScanDevice() {
        mBleScanner.stopScanDevice();
    }

    public void connectDevice(String address) {
        mBleCore.connect(address);

    }

    /**
     * Packs the given Date, read in the device's default time zone and calendar, into six bytes
     * (year, month, day, hour, minute, second) sent under opcode 0x02.
     */
    public void syncTime(Date date) {


        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        byte[] time = new byte[6];
        // Keeps only the last two digits of the year so the value fits in one byte below 100.
        time[0] = (byte) (calendar.get(Calendar.YEAR) % 100);
        // Calendar months run from 0, so adding 1 gives the 1 to 12 range, e.g. January becomes 1.
        time[1] = (byte) (calendar.get(Calendar.MONTH) + 1);
        time[2] = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        time[3] = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        time[4] = (byte) calendar.get(Calendar.MINUTE);
        time[5] = (byte) calendar.get(Calendar.SECOND);
        mBleCore.sendCommand((byte) 0x02, time);


    }

    public void disConnectDevice() {
        mBleCore.disConnect();
    }


    public void getBattery() {
        mBleCore.getBattery();
    }


    /**
     * Sends opcode 0x23 with no payload; stopGsensor sends the paired opcode 0x24 the same way.
     */
    public void startGsensor() {
        mBleCore.sendCommand((byte) 0x23, null);

    }


    public void stopGsensor() {
        mBleCore.sendCommand((byte) 0x24, null);
    }

    /**
     * Two-byte payload under opcode 0x30: the state value followed by the color byte from
     * LightColor.
     */
    public void ledSetting(int state, LightColor color) {
        byte[] data = new byte[2];

        // The cast keeps only the low 8 bits, so a state of 256 would be sent as 0.
        data[0] = (byte) state;
        data[1] = color.getColor();

        mBleCore.sendCommand((byte) 0x30, data);

    }


    /**
     * Sends opcode 0x21 with no payload; stopHeartRate sends 0x22 the same way.
     */
    public void startHeartRate() {
        mBleCore.sendCommand((byte) 0x21, null);

    }

    public void stopHeartRate() {

        mBleCore.sendCommand((byte) 0x22, null);
    }


    public void sendMsg(String title, String content, MessageType type) {
        mBleCore.sendMsg(title, content, type);

    }

    /**
     * Null or empty strings are dropped here, so an empty line returned by setClocksCmd never
     * reaches the core.
     */
    public void sendCmd(String cmd) {
        if (!TextUtils.isEmpty(cmd)) {
            mBleCore.sendCmd(cmd);
        }
    }


    public void getBootLoadVersion() {
        mBleCore.getBootLoadVersion();
    }


    public boolean isOTA() {
        return mBleCore.isOTA();
    }

    public void startReBoot() {
        mBleCore.startReBoot();
    }

    public void setBandBleCallBack(BandBleCallBack bandBleCallback) {
        BandUtil.bandBleCallBack = bandBleCallback;
    }


    /**
     * Every text command starts with this prefix; constants below that end in a comma expect a
     * parameter appended after them, and the others are sent as they are.
     */
    public static final String CMD_HEAD = "ICA ";

    //开始查找手表
    public static final String CMD_FIND_WATCH = "SET,20,";

    //打开摄像头
    public static final String CMD_OPEN_CAMERA = "SET,14,1";

    //拍照
    public static final String CMD_TAKE_A_PICTURE = "SET,14,2";

    //关闭摄像头
    public static final String CMD_CLOSE_CAMERA = "SET,14,0";

    //开始查找( APP 提醒手机)
    public static final String CMD_FIND_PHONE_START = "SEND,13,1";

    //停止查找( APP 提醒手机)
    public static final String CMD_FIND_PHONE_STOP = "SEND,13,0";

    //获取手表信息
    public static final String CMD_GET_INIT_INFO = "GET,0";

    //获取步数（BLE）
    public static final String CMD_GET_STEPS = "GET,10";

    //获取步数历史（BLE）
    public static final String CMD_GET_HISTORY_STEPS = "GET,11,";

    //获取睡眠状态历史（BLE）
    public static final String CMD_GET_HISTORY_SLEEP_STATE = "GET,12,";

    //获取睡眠历史（BLE）
    public static final String CMD_GET_HISTORY_SLEEP = "GET,13,";

    //获取心率（BLE）
    public static final String CMD_GET_SINGLE_HEART_RATE = "GET,14";

    //获取运动历史Keys（BLE）
    public static final String CMD_GET_HISTORY_SPORTS_KEYS = "GET,65,";

    //获取运动历史Values（BLE）
    public static final String CMD_GET_HISTORY_SPORTS_VALUES = "GET,64,";

    //设置语言
    public static final String CMD_SET_LANGUAGE = "SET,44,";

    //设置用户信息
    public static final String CMD_SET_USER_INFO = "SET,10,";

    //设置时间
    public static final String CMD_SET_DATETIME = "SET,45,";

    //APP 状态在线
    public static final String CMD_SET_APP_STATUS_ON = "SET,15,1";

    //APP 状态退出
    public static final String CMD_SET_APP_STATUS_OFF = "SET,15,0";

    //设置手表同步运动数据时间间隔
    public static final String CMD_SET_MOTION = "SET,21,";

    //设置久坐提醒
    public static final String CMD_SET_SEDENTARY_REMINDER_OPEN = "SET,12,30";
    /**
     * Paired with CMD_SET_SEDENTARY_REMINDER_OPEN; setSedentaryReminder picks one of the two from
     * a stored flag.
     */
    public static final String CMD_SET_SEDENTARY_REMINDER_CLOSE = "SET,12,0";

    //设置喝水提醒
    public static final String CMD_SET_DRINK_REMINDER = "SET,19,";

    //设置闹钟
    public static final String CMD_SET_CLOCK = "SET,13,";

    //设置公制/英制
    public static final String CMD_SET_METRIC_UNIT = "SET,46,0";
    /**
     * setUnits sends this line for any state other than METRIC.
     */
    public static final String CMD_SET_IMPERIAL_UNIT = "SET,46,1";

    //发送拒接
    public static final String CMD_SEND_REFUSE = "SEND,62,0";

    //发送接听
    public static final String CMD_SEND_ANSWER = "SEND,62,1";

    //发送步数（BLE)
    public static final String CMD_SEND_STEPS = "SEND,10";

    //发送心率（BLE）
    public static final String CMD_SEND_HEART_RATE = "SEND,12";

    //发送血压
    public static final String CMD_SEND_BLOOD_PRESSURE = "SEND,22";

    //发送血氧
    public static final String CMD_SEND_BLOOD_OXYGEN = "SEND,23";

    //获取设备状态
    public static final String CMD_GET_DEVICE_STATE = "GET,66,";

    //获取设备状态返回通知
    public static final String CMD_GET_DEVICE_STATE_RET = "RET,GET,66";

    /**
     * setUnits compares its argument with this value; every other int, not only IMPERIAL, selects
     * the imperial line.
     */
    public static final int METRIC = 0;//公制

    public static final int IMPERIAL = 1;//英制


    /*****************
     * 查找手表
     *************/
    public void findDevice(int state) {//查找手表
        // The state is appended as decimal text, e.g. state 1 gives "ICA SET,20,1".
        String findDevice = CMD_HEAD + CMD_FIND_WATCH + state;
        // A non-empty list means earlier lines are still waiting, so sending now would jump ahead
        // of them; a null list is treated the same as empty and is never appended to.
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            // The line goes through the application's BandUtil rather than this instance, which is
            // the same object when both come from getBandUtil.
            MyApplication.instance.getBandUtil().sendCmd(findDevice);
        } else {
            MyApplication.instance.mLinkedList.addLast(findDevice);
        }
    }


    /*****************
     * 获取手表信息
     *************/
    public void getDeviceInfo() {
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(CMD_HEAD + CMD_GET_INIT_INFO);
        } else {
            MyApplication.instance.mLinkedList.addLast(CMD_HEAD + CMD_GET_INIT_INFO);
        }
    }


    /*****************
     * 设置语言
     *************/
    public void setLanguage() {
        // Locale.toString gives forms such as "fr_CA"; the checks run top to bottom and the first
        // match wins, so "fr_CA" maps to "fr_FR", "pt_BR" maps to "pt_PT", and anything that
        // matches no check keeps "en_US".
        String language = Locale.getDefault().toString();
        String lan = "en_US";

        // The Chinese checks come first and need both the language and the region, so other
        // Chinese regions fall through to the later checks.
        if (language.contains("zh") && language.contains("CN")) {//简体中文
            lan = "zh_CN";
        } else if (language.contains("zh") && language.contains("TW")) {//繁体中文
            lan = "zh_TW";
        } else if (language.contains("en")) {//英文
            lan = "en_US";
        } else if (language.contains("es")) {//西班牙
            lan = "es_SA";
        } else if (language.contains("de")) {//德语
            lan = "de_DE";
        } else if (language.contains("fr")) {//法语
            lan = "fr_FR";
        } else if (language.contains("pt")) {//葡萄牙
            lan = "pt_PT";
        } else if (language.contains("ko")) {//韩语
            lan = "ko";
        } else if (language.contains("ja")) {//日语
            lan = "ja_JP";
        } else if (language.contains("ru")) {//俄语
            lan = "ru_RU";
        } else if (language.contains("ro")) {//罗马尼亚语
            lan = "ro_RO";
        } else if (language.contains("it")) {//意大利语
            lan = "it_IT";
        } else if (language.contains("el")) {//希腊语
            lan = "el_GR";
        } else if (language.contains("he")) {//希伯来语
            lan = "he_HE";
        } else if (language.contains("pl")) {//波兰语
            lan = "pl_PL";
        } else if (language.contains("tr")) {//土耳其语
            lan = "tr_TR";
        }

        // Result has the form "ICA SET,44," followed by the chosen code, e.g. "ICA SET,44,de_DE".
        StringBuffer buffer = new StringBuffer();
        buffer.append(CMD_HEAD)
                .append(CMD_SET_LANGUAGE)
                .append(lan);
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(buffer.toString());
        } else {
            MyApplication.instance.mLinkedList.addLast(buffer.toString());
        }
    }

    /*****************
     * 设置时间制
     *************/
    public void setDatetime() {
        StringBuffer buffer = new StringBuffer();

        // Reads the phone's 12/24-hour setting from the stored Context; 1 means 24-hour and 0
        // means 12-hour.
        boolean is24H = DateFormat.is24HourFormat(mContext);
        int time = is24H ? 1 : 0;//手机系统是否是24小时制


        String strTz = TimeZoneUtils.getCurrentTimeZone();
        //去掉“+”号和小时的前导零
        String tz = strTz.substring(3, strTz.indexOf(":")).replace("+", "").replaceFirst("^(-?)0", "$1");


        // Resulting line looks like "ICA SET,45,1|8|" followed by the current Unix time in whole
        // seconds.
        buffer.append(CMD_HEAD)
                .append(CMD_SET_DATETIME)
                .append(time)
                .append("|")
                .append(tz)//时区
                .append("|")
                .append(System.currentTimeMillis() / 1000);
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(buffer.toString());
        } else {
            MyApplication.instance.mLinkedList.addLast(buffer.toString());
        }
    }

    /**
     * Same locale mapping as setLanguage, but the line is only returned, not sent or queued.
     */
    public String setLanguageCmd() {
        String language = Locale.getDefault().toString();
        String lan = "en_US";

        if (language.contains("zh") && language.contains("CN")) {//简体中文
            lan = "zh_CN";
        } else if (language.contains("zh") && language.contains("TW")) {//繁体中文
            lan = "zh_TW";
        } else if (language.contains("en")) {//英文
            lan = "en_US";
        } else if (language.contains("es")) {//西班牙
            lan = "es_SA";
        } else if (language.contains("de")) {//德语
            lan = "de_DE";
        } else if (language.contains("fr")) {//法语
            lan = "fr_FR";
        } else if (language.contains("pt")) {//葡萄牙
            lan = "pt_PT";
        } else if (language.contains("ko")) {//韩语
            lan = "ko";
        } else if (language.contains("ja")) {//日语
            lan = "ja_JP";
        } else if (language.contains("ru")) {//俄语
            lan = "ru_RU";
        } else if (language.contains("ro")) {//罗马尼亚语
            lan = "ro_RO";
        } else if (language.contains("it")) {//意大利语
            lan = "it_IT";
        } else if (language.contains("el")) {//希腊语
            lan = "el_GR";
        } else if (language.contains("he")) {//希伯来语
            lan = "he_HE";
        } else if (language.contains("pl")) {//波兰语
            lan = "pl_PL";
        } else if (language.contains("tr")) {//土耳其语
            lan = "tr_TR";
        }

        StringBuffer buffer = new StringBuffer();
        buffer.append(CMD_HEAD)
                .append(CMD_SET_LANGUAGE)
                .append(lan);

        return buffer.toString();
    }

    /**
     * Same line as setDatetime; the seconds value is fixed when this runs, so a string kept and
     * sent later carries the earlier time.
     */
    public String setDatetimeCmd() {
        StringBuffer buffer = new StringBuffer();

        boolean is24H = DateFormat.is24HourFormat(mContext);
        int time = is24H ? 1 : 0;//手机系统是否是24小时制


        String strTz = TimeZoneUtils.getCurrentTimeZone();
        //去掉“+”号和小时的前导零
        String tz = strTz.substring(3, strTz.indexOf(":")).replace("+", "").replaceFirst("^(-?)0", "$1");


        buffer.append(CMD_HEAD)
                .append(CMD_SET_DATETIME)
                .append(time)
                .append("|")
                .append(tz)//时区
                .append("|")
                .append(System.currentTimeMillis() / 1000);
        return buffer.toString();
    }


    /*****************
     * APP 状态设置上线
     *************/
    public void sendAppON() {
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(CMD_HEAD + CMD_SET_APP_STATUS_ON);
        } else {
            MyApplication.instance.mLinkedList.addLast(CMD_HEAD + CMD_SET_APP_STATUS_ON);
        }
    }

    /**
     * Returns the line that sendAppON sends or queues.
     */
    public String sendAppONCmd() {
        return CMD_HEAD + CMD_SET_APP_STATUS_ON;
    }

    /*****************
     * APP 状态退出
     *************/
    public void sendAppOFF() {
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(CMD_HEAD + CMD_SET_APP_STATUS_OFF);
        } else {
            MyApplication.instance.mLinkedList.addLast(CMD_HEAD + CMD_SET_APP_STATUS_OFF);
        }
    }


    /*****************
     * 设置用户信息
     *************/
    public void setUserInfo() {
        // Line form is step goal, sex, height and weight separated by "|", e.g. "ICA
        // SET,10,8000|1|175|70".
        StringBuffer buffer = new StringBuffer();
        String sex = "0";
        // Sex is "1" only when the stored gender equals the localized male label from resources;
        // any other value, including another language's label, gives "0".
        if (SharedPreferencesUtils.getGender().equals(mContext.getString(R.string.male))) {
            sex = "1";
        }
        //目标步数、性别(0女、1男)、身高、体重
        buffer.append(CMD_HEAD)
                .append(CMD_SET_USER_INFO)
                .append(SharedPreferencesUtils.getStepGoal())
                .append("|")
                .append(sex)
                .append("|")
                .append(SharedPreferencesUtils.getHeight())
                .append("|")
                .append(SharedPreferencesUtils.getWeight());

        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(buffer.toString());
        } else {
            MyApplication.instance.mLinkedList.addLast(buffer.toString());
        }
    }

    /**
     * Builds the same user-info line as setUserInfo from the current stored values and returns it
     * without sending.
     */
    public String setUserInfoCmd() {
        StringBuffer buffer = new StringBuffer();
        String sex = "0";
        if (SharedPreferencesUtils.getGender().equals(mContext.getString(R.string.male))) {
            sex = "1";
        }
        //目标步数、性别(0女、1男)、身高、体重
        buffer.append(CMD_HEAD)
                .append(CMD_SET_USER_INFO)
                .append(SharedPreferencesUtils.getStepGoal())
                .append("|")
                .append(sex)
                .append("|")
                .append(SharedPreferencesUtils.getHeight())
                .append("|")
                .append(SharedPreferencesUtils.getWeight());

        return buffer.toString();
    }

    /*****************
     * 设置手表同步运动数据时间间隔
     *************/
    public void setMotion(){
        StringBuffer buffer = new StringBuffer();
        // Stored screen setting mapped to 1 when true and 0 when false.
        int switchs = SharedPreferencesUtils.getScreenSettings() ? 1 : 0;
        // Unlike the other setters this one separates values with commas, giving "ICA
        // SET,21,1,1,1" or "ICA SET,21,1,0,1"; the first and last values are fixed at 1.
        buffer.append(CMD_HEAD)
                .append(CMD_SET_MOTION)
                .append(1)
                .append(",")
                .append(switchs)//亮屏1打开/0关闭
                .append(",")
                .append(1);

        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(buffer.toString());
        } else {
            MyApplication.instance.mLinkedList.addLast(buffer.toString());
        }
    }

    /**
     * Returns the same line setMotion would send, built from the screen setting at call time.
     */
    public String setMotionCmd(){
        StringBuffer buffer = new StringBuffer();
        int switchs = SharedPreferencesUtils.getScreenSettings() ? 1 : 0;
        buffer.append(CMD_HEAD)
                .append(CMD_SET_MOTION)
                .append(1)
                .append(",")
                .append(switchs)//亮屏1打开/0关闭
                .append(",")
                .append(1);

        return buffer.toString();
    }


    /*****************
     * 设置闹钟
     *************/
    public void setClocks(List<Clock> clocks) {
        // Builds one line for all clocks: the count, a comma, then each clock's fields, with
        // commas only between clocks.
        StringBuffer buffer = new StringBuffer();
        // For an empty list this yields "ICA SET,13,0," and it is still sent or queued, unlike
        // setClocksCmd, which returns "" for an empty list.
        buffer.append(CMD_HEAD).append(CMD_SET_CLOCK).append(clocks.size()).append(",");
        int i = 0;
        for (Clock mClock : clocks) {

            // One-based position of the current clock, compared with the list size to leave out
            // the comma after the last clock.
            int j = i + 1;

            StringBuffer week_sb = new StringBuffer();

            // The week string has length minus one characters, e.g. for an 8-element array it
            // reads indexes 7,1,2,3,4,5,6 in that order; index 0 is never read, and an array of
            // zero or one element gives an empty string.
            boolean[] week = mClock.getBoolean_data();

            //首位取数组最后一项，其余依次取下标 1 至 length-2
            for (int j1 = 0; j1 < week.length - 1; j1++) {
                // The first output character comes from the array's last element rather than index
                // 0.
                if (j1 == 0) {
                    if (week[week.length - 1]) {
                        week_sb.append(1);
                    } else {
                        week_sb.append(0);
                    }
                } else {
                    if (week[j1]) {
                        week_sb.append(1);
                    } else {
                        week_sb.append(0);
                    }
                }

            }
            LogUtil.i("wl", "---setClockByKW39-----" + week_sb.toString());
            String hour = "";
            String minute = "";
            String open = "";
            // Pads single-digit hours and minutes to two digits, so 7 becomes "07" and 12 stays
            // "12".
            if (mClock.getHour() < 10) {
                hour = "0" + mClock.getHour();
            } else {
                hour += mClock.getHour();
            }

            if (mClock.getMinute() < 10) {
                minute = "0" + mClock.getMinute();
            } else {
                minute += mClock.getMinute();
            }

            // Each clock's enabled flag becomes the last field, "1" or "0".
            if (mClock.isTurnOn()) {
                open = 1 + "";
            } else {
                open = 0 + "";
            }
            //时间|星期开关|1|2|1/0开启/关闭
            buffer.append(hour + ":" + minute + "|" + week_sb.toString() + "|" + 1 + "|" + 2 + "|" + open);

            // With two clocks the line looks like "ICA
            // SET,13,2,07:30|0111110|1|2|1,22:05|1000001|1|2|0".
            if (j != clocks.size()) {
                buffer.append(",");
            }
            i++;

        }
        // The whole line is sent or queued as one entry, however many clocks it holds.
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(buffer.toString());
        } else {
            MyApplication.instance.mLinkedList.addLast(buffer.toString());
        }
    }

    /**
     * Same line as setClocks, but the clocks are loaded from the database through the stored
     * Context instead of passed in.
     */
    public String setClocksCmd() {
        List<Clock> clocks = new WatchClockDao(mContext).getWatchClock();
        // A null or empty clock list returns "", which sendCmd ignores if the caller passes it on.
        if (clocks==null||clocks.size()==0){
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append(CMD_HEAD).append(CMD_SET_CLOCK).append(clocks.size()).append(",");
        int i = 0;
        for (Clock mClock : clocks) {

            int j = i + 1;

            StringBuffer week_sb = new StringBuffer();

            boolean[] week = mClock.getBoolean_data();

            //首位取数组最后一项，其余依次取下标 1 至 length-2
            for (int j1 = 0; j1 < week.length - 1; j1++) {
                if (j1 == 0) {
                    if (week[week.length - 1]) {
                        week_sb.append(1);
                    } else {
                        week_sb.append(0);
                    }
                } else {
                    if (week[j1]) {
                        week_sb.append(1);
                    } else {
                        week_sb.append(0);
                    }
                }

            }
            LogUtil.i("wl", "---setClockByKW39-----" + week_sb.toString());
            String hour = "";
            String minute = "";
            String open = "";
            if (mClock.getHour() < 10) {
                hour = "0" + mClock.getHour();
            } else {
                hour += mClock.getHour();
            }

            if (mClock.getMinute() < 10) {
                minute = "0" + mClock.getMinute();
            } else {
                minute += mClock.getMinute();
            }

            if (mClock.isTurnOn()) {
                open = 1 + "";
            } else {
                open = 0 + "";
            }
            //时间|星期开关|1|2|1/0开启/关闭
            buffer.append(hour + ":" + minute + "|" + week_sb.toString() + "|" + 1 + "|" + 2 + "|" + open);

            if (j != clocks.size()) {
                buffer.append(",");
            }
            i++;

        }
        return buffer.toString();
    }


    /*****************
     * 设置久坐提醒
     *************/
    public void setSedentaryReminder() {

        String reminder = "";
        // The on or off choice is the sedentary flag (it read the raise-to-wake flag). On always sends
        // the fixed value 30.
        if (SharedPreferencesUtils.getSedentaryReminder()) {
            reminder = CMD_HEAD + CMD_SET_SEDENTARY_REMINDER_OPEN;
        } else {
            reminder = CMD_HEAD + CMD_SET_SEDENTARY_REMINDER_CLOSE;
        }
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(reminder);
        } else {
            MyApplication.instance.mLinkedList.addLast(reminder);
        }
    }
    /**
     * Same choice as setSedentaryReminder from the same stored flag, returned instead of sent.
     */
    public String setSedentaryReminderCmd() {

        String reminder = "";
        if (SharedPreferencesUtils.getSedentaryReminder()) {
            reminder = CMD_HEAD + CMD_SET_SEDENTARY_REMINDER_OPEN;
        } else {
            reminder = CMD_HEAD + CMD_SET_SEDENTARY_REMINDER_CLOSE;
        }
        return reminder;
    }


    /*****************
     * 获取步数（BLE）
     *************/
    public void getSteps() {
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(CMD_HEAD + CMD_GET_STEPS);
        } else {
            MyApplication.instance.mLinkedList.addLast(CMD_HEAD + CMD_GET_STEPS);
        }
    }

    /**
     * Returns the line getSteps sends or queues.
     */
    public String getStepsCmd() {
        return CMD_HEAD + CMD_GET_STEPS;
    }


    /*****************
     * 获取心率(单次测量）（BLE）
     *************/
    public void getSingleHeartRate() {
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(CMD_HEAD + CMD_GET_SINGLE_HEART_RATE);
        } else {
            MyApplication.instance.mLinkedList.addLast(CMD_HEAD + CMD_GET_SINGLE_HEART_RATE);
        }
    }

    /**
     * Returns the line getSingleHeartRate sends or queues.
     */
    public String getSingleHeartRateCmd() {
        return CMD_HEAD + CMD_GET_SINGLE_HEART_RATE;
    }

    /*****************
     * 获取步数历史（BLE）
     *************/
    public String getHistoryStepsCmd() {
        // Appends today's date in yyyy-MM-dd form, taken at call time.
        return CMD_HEAD + CMD_GET_HISTORY_STEPS + DateTool.DateToStr(new Date(), "yyyy-MM-dd");
    }

    public void getHistorySteps() {
        // The date is fixed when the line is built, so a queued line keeps that day even if it is
        // sent after midnight.
        String cmd = CMD_HEAD + CMD_GET_HISTORY_STEPS + DateTool.DateToStr(new Date(), "yyyy-MM-dd");
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(cmd);
        } else {
            MyApplication.instance.mLinkedList.addLast(cmd);
        }
    }

    /*****************
     * 获取睡眠历史（BLE）
     *************/
    public String getHistorySleepCmd() {
        return CMD_HEAD + CMD_GET_HISTORY_SLEEP + DateTool.DateToStr(new Date(), "yyyy-MM-dd");
    }

    public void getHistorySleep() {
        // Builds the sleep-history line with today's date, then sends or queues it like the other
        // senders.
        String cmd = CMD_HEAD + CMD_GET_HISTORY_SLEEP + DateTool.DateToStr(new Date(), "yyyy-MM-dd");
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(cmd);
        } else {
            MyApplication.instance.mLinkedList.addLast(cmd);
        }
    }

    /*****************
     * 获取睡眠状态历史（BLE）
     *************/
    public String getHistorySleepStateCmd() {
        return CMD_HEAD + CMD_GET_HISTORY_SLEEP_STATE + DateTool.DateToStr(new Date(), "yyyy-MM-dd");
    }

    public void getHistorySleepState() {
        // Builds the sleep-state-history line with today's date, then sends or queues it like the
        // other senders.
        String cmd = CMD_HEAD + CMD_GET_HISTORY_SLEEP_STATE + DateTool.DateToStr(new Date(), "yyyy-MM-dd");
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(cmd);
        } else {
            MyApplication.instance.mLinkedList.addLast(cmd);
        }
    }


    /*****************
     * 设置喝水提醒
     *************/
    public void setDrinkReminder() {

        String reminder = "";
        // The stored drinking flag picks the trailing digit, giving "ICA SET,19,1" when on and
        // "ICA SET,19,0" when off.
        if (SharedPreferencesUtils.getDrinkingReminder()) {
            reminder = CMD_HEAD + CMD_SET_DRINK_REMINDER + 1;
        } else {
            reminder = CMD_HEAD + CMD_SET_DRINK_REMINDER + 0;
        }
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(reminder);
        } else {
            MyApplication.instance.mLinkedList.addLast(reminder);
        }
    }
    /**
     * Same drink-reminder line as setDrinkReminder, returned instead of sent.
     */
    public String setDrinkReminderCmd() {

        String reminder = "";
        if (SharedPreferencesUtils.getDrinkingReminder()) {
            reminder = CMD_HEAD + CMD_SET_DRINK_REMINDER + 1;
        } else {
            reminder = CMD_HEAD + CMD_SET_DRINK_REMINDER + 0;
        }
        return reminder;
    }


    /*****************
     * 获取运动历史Keys（BLE）
     *************/
    public String getHistorySportsKeysCmd() {
        // Sent with nothing after the trailing comma.
        return CMD_HEAD + CMD_GET_HISTORY_SPORTS_KEYS;
    }


    /*****************
     * 获取运动历史Values（BLE）
     *************/
    public String getHistorySportsValuesCmd(String key) {
        // The key is appended as given, e.g. key "k1" gives "ICA GET,64,k1".
        return CMD_HEAD + CMD_GET_HISTORY_SPORTS_VALUES + key;
    }
    /**
     * Runs on a new background thread so the two-second wait does not block the caller; nothing
     * happens for a null or empty key list.
     */
    public void getHistorySportsValues(final List<String> keys) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                try {
                    // Waits two seconds before touching the pending list.
                    sleep(2000);
                    if (keys!=null && keys.size()>0){
                        // The list is used without a null check here, so a null list throws inside
                        // the try and is only printed.
                        if (MyApplication.instance.mLinkedList.size()==0){
                            // On an empty list every key's line is queued, then the first one is
                            // taken off and sent; keys a, b and c send a at once and leave b and c
                            // waiting.
                            for (int i = 0; i < keys.size(); i++) {
                                MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().getHistorySportsValuesCmd(keys.get(i)));
                            }
                            MyApplication.instance.getBandUtil().sendCmd(MyApplication.instance.mLinkedList.removeFirst());

                        }else {
                            // When lines are already waiting, all key lines are only appended
                            // behind them and nothing is sent from here.
                            for (int i = 0; i < keys.size(); i++) {
                                MyApplication.instance.mLinkedList.addLast(MyApplication.instance.getBandUtil().getHistorySportsValuesCmd(keys.get(i)));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including an interrupted sleep, is printed and the thread ends
                    // with the remaining keys not queued.
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /*****************
     * 设置单位
     *************/
    public void setUnits(int state) {
        // METRIC selects the metric line; every other value selects the imperial one.
        String cmd = "";
        if (state == METRIC) {
            cmd = CMD_HEAD + CMD_SET_METRIC_UNIT;
        }else {
            cmd = CMD_HEAD + CMD_SET_IMPERIAL_UNIT;
        }
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(cmd);
        } else {
            MyApplication.instance.mLinkedList.addLast(cmd);
        }
    }


    /*****************
     * 获取设备状态
     *************/
    public void getDeviceState() {
        // Sent with nothing after the trailing comma of CMD_GET_DEVICE_STATE, through the same
        // send-or-queue rule as the other senders.
        if (MyApplication.instance.mLinkedList == null || MyApplication.instance.mLinkedList.isEmpty()) {
            MyApplication.instance.getBandUtil().sendCmd(CMD_HEAD + CMD_GET_DEVICE_STATE);
        } else {
            MyApplication.instance.mLinkedList.addLast(CMD_HEAD + CMD_GET_DEVICE_STATE);
        }
    }


}
