/*
 * Keeps the app's user profile, goals, device state, reminder settings and server endpoint paths
 * in one private SharedPreferences file named by SP. Static setter and getter pairs do the work:
 * each setter opens a fresh editor and commits at once, and each getter falls back to a hard-coded
 * default when the key was never written. A few methods do more than store a value. setUserInfo
 * turns a birthday in seconds into the "index,month,day" age string, setWatchType translates its
 * code before passing it to WatchType, getGender maps a stored flag to a string resource, and
 * getServiceUrlConfig rebuilds a ServiceUrlConfig by prefixing stored paths with the stored host
 * name. getSedentaryReminderTimes picks its default from the raw code last stored by setWatchType.
 */
package com.king.world.linkto.sports.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.garsavan.library.interfaces.Constant;
import com.garsavan.library.interfaces.bean.WatchType;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.ServiceUrlConfig;
import com.king.world.linkto.sports.bean.UserInfo;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.Calendar;
import java.util.Date;

public class SharedPreferencesUtils {

    /**
     * Name of the preferences file behind every read and write in this class. It is public, static
     * and not final, so reassigning it points every later call at a different file, and values
     * written under the old name stay there.
     */
    public static String SP = "king_world";

    /**
     * Builds a new Editor on each call, so the puts in one setter never share a batch with another
     * setter's puts. Every writer chains the put straight into commit() on this editor.
     */
    private static SharedPreferences.Editor getEdit() {
        SharedPreferences.Editor editor = MyApplication.getContext()
                .getSharedPreferences(SP, Context.MODE_PRIVATE).edit();
        return editor;
    }

    /**
     * Android hands back the same cached SharedPreferences object for the same name within a
     * process, so calling this once per read costs a lookup rather than a file load.
     */
    private static SharedPreferences getSharedPreferences() {
        return MyApplication.getContext()
                .getSharedPreferences(SP, Context.MODE_PRIVATE);
    }

    /**
     * 步数目标
     *
     * @param step
     */
    public static void setStepGoal(String step) {
        // commit() writes synchronously and its boolean result is dropped here, as it is in every
        // setter. A failed write goes unreported, and the getter then returns the old value or the
        // default.
        getEdit().putString("step", step).commit();
    }

    public static String getStepGoal() {
        // The goal is kept as a string and the default is "8000", so callers that need a number
        // must parse it and must cope with whatever text was stored.
        return getSharedPreferences().getString("step", "8000");
    }

    public static void setUserId(String id) {
        getEdit().putString("userId", id).commit();
    }

    public static String getUserId() {
        // With no stored id this returns "10000" rather than an empty or null value, so callers
        // cannot tell an unset id from a stored one by checking for emptiness.
        return getSharedPreferences().getString("userId", "10000");
    }

    public static void setNickname(String name) {
        getEdit().putString("nickname", name).commit();
    }

    public static String getNickname() {
        // The fallback nickname is a fixed non-ASCII literal, used until setNickname writes a
        // value.
        return getSharedPreferences().getString("nickname", "\u6e38\u5ba2");
    }

    public static void setHeight(String h) {
        getEdit().putString("height", h).commit();
    }

    public static String getHeight() {
        // Height and weight are strings with defaults "170" and "60". The separate heightIndex and
        // weightIndex ints live under other keys, and nothing in this class keeps the two forms in
        // step.
        return getSharedPreferences().getString("height", "170");
    }

    public static void setWeight(String w) {
        getEdit().putString("weight", w).commit();
    }

    public static void setAgeIndex(String a) {
        getEdit().putString("ageIndex", a).commit();
    }

    public static String getAgeIndex() {
        // The value has the form "index,month,day" that setUserInfo writes. The default "42,0,0"
        // is the string setUserInfo would build for a birth year 18 years before the current one
        // (60 - 18 = 42), a month index of 0 and a day index of 0.
        return getSharedPreferences().getString("ageIndex", "42,0,0");
    }

    public static void setWeightIndex(int w) {
        getEdit().putInt("weightIndex", w).commit();
    }

    public static int getWeightIndex() {
        // The default index is 20 when setWeightIndex was never called. It is unrelated to the
        // "60" default that getWeight returns.
        return getSharedPreferences().getInt("weightIndex", 20);
    }

    public static void setHeightIndex(int h) {
        getEdit().putInt("heightIndex", h).commit();
    }

    public static int getHeightIndex() {
        // The default index is 30 when setHeightIndex was never called. It is stored independently
        // of the height string.
        return getSharedPreferences().getInt("heightIndex", 30);
    }

    public static String getWeight() {
        return getSharedPreferences().getString("weight", "60");
    }

    /**
     * Derives the age index string from the user's birthday and stores it through setAgeIndex. It
     * writes no other field of UserInfo, so name, gender and the rest have to be saved by their
     * own setters.
     */
    public static void setUserInfo(UserInfo userInfo) {
        // The birthday is seconds since the epoch, so it is multiplied by 1000 to get the
        // milliseconds Date expects. A null or non-numeric birthday makes Long.parseLong throw,
        // and nothing is stored. The same string is parsed three times, once per calendar field.
        int b_year = Integer.parseInt(DateTool.DateToStr(new Date(Long.parseLong(userInfo.getBirthday()) * 1000), "yyyy"));
        // The "M" and "d" patterns give the month and day without leading zeros, for example "3"
        // and "15", and Integer.parseInt reads them directly.
        int b_month = Integer.parseInt((DateTool.DateToStr(new Date(Long.parseLong(userInfo.getBirthday()) * 1000), "M")));
        int b_day = Integer.parseInt((DateTool.DateToStr(new Date(Long.parseLong(userInfo.getBirthday()) * 1000), "d")));
        // The year comparison uses the device's current calendar year, while the birthday fields
        // come from DateTool's formatting.
        int y = Calendar.getInstance().get(Calendar.YEAR);
        // A birth year later than the current year stores nothing, so the previous ageIndex, or
        // the "42,0,0" default, stays in place.
        if (y >= b_year) {
            //index,month,day
            setAgeIndex((60 - (y - b_year)) + "," + (b_month - 1) + "," + (b_day - 1));
        }
    }

    public static void setGender(String sex) {
        getEdit().putString("gender", sex).commit();
    }

    public static String getGender() {
        // Any stored value other than "0", including "1" or an empty string, yields the female
        // string resource. When no gender was ever stored, the "0" default yields the male
        // resource. The result is display text, not the stored code.
        return getSharedPreferences().getString("gender", "0").equals("0") ? MyApplication.getContext().getString(R.string.male) : MyApplication.getContext().getString(R.string.female);
    }

    public static void setAge(long birthday) {
        // Converts a birthday in seconds to milliseconds before storing it, so a birthday of
        // 1000000000 s is kept as 1000000000000. The key is "age", but the value is a timestamp,
        // not a count of years.
        getEdit().putLong("age", birthday * 1000).commit();
    }

    public static long getAge() {
        // Returns the stored millisecond timestamp, or 0 (the epoch) when setAge was never called.
        return getSharedPreferences().getLong("age", 0);
    }

    public static String getAvatar() {
        // An empty string means no avatar URL has been stored.
        return getSharedPreferences().getString("avatar", "");
    }

    public static void setAvatar(String avatarUrl) {
        getEdit().putString("avatar", avatarUrl).commit();
    }

    public static String getWatchType() {
        return getSharedPreferences().getString("watch", "");
    }

    /**
     * Translates the incoming watch code into the code handed to WatchType.setWatchType, then
     * stores the incoming code unchanged under "watch". getWatchType therefore returns the
     * untranslated code. For example, "1" passes "2" to WatchType but getWatchType later returns
     * "1".
     */
    public static void setWatchType(String watch) {
        // watch must not be null, because calling equals on it throws a NullPointerException
        // before anything is written.
        if (watch.equals("1")) {
            WatchType.setWatchType("2", MyApplication.getContext());
        } else if (watch.equals("7")) {
            WatchType.setWatchType("7", MyApplication.getContext());
        } else if (watch.equals("2")) {
            WatchType.setWatchType("10", MyApplication.getContext());
        } else if (watch.equals("6")) {
            WatchType.setWatchType("12", MyApplication.getContext());
        } else if (watch.equals("3")) {
            WatchType.setWatchType("19", MyApplication.getContext());
        } else if (watch.equals("11")) {
            WatchType.setWatchType("17", MyApplication.getContext());
        } else if (watch.equals("17")) {
            WatchType.setWatchType("20", MyApplication.getContext());
        } else if (watch.equals("14")) {
            WatchType.setWatchType("8", MyApplication.getContext());
        } else if (watch.equals("13")) {
            WatchType.setWatchType("22", MyApplication.getContext());
        } else if (watch.equals("19")) {
            WatchType.setWatchType("23", MyApplication.getContext());
        } else if (watch.equals("15")) {
            WatchType.setWatchType("24", MyApplication.getContext());
        } else if (watch.equals("16")) {
            WatchType.setWatchType("25", MyApplication.getContext());
        } else if (watch.equals("18")) {
            WatchType.setWatchType("21", MyApplication.getContext());
        } else if (watch.equals("20")) {
            WatchType.setWatchType("28", MyApplication.getContext());
        } else if (watch.equals("21")) {
            WatchType.setWatchType("30", MyApplication.getContext());
        } else if (watch.equals("22")) {
            WatchType.setWatchType("31", MyApplication.getContext());
        } else if (watch.equals("23")) {
            WatchType.setWatchType("32", MyApplication.getContext());
        } else {
            // Any code not matched above, including an empty string, passes "0" to WatchType, yet
            // the raw code is still saved on the next line.
            WatchType.setWatchType("0", MyApplication.getContext());
        }
        // The translated code lives only inside WatchType. This class keeps the original, and
        // getSedentaryReminderTimes compares against that original value.
        getEdit().putString("watch", watch).commit();
    }

    public static void setIsLogin(boolean isLogin) {
        getEdit().putBoolean("isLogin", isLogin).commit();
    }

    public static boolean isLogin() {
        // The default is false, so a fresh install reads as logged out until setIsLogin(true) is
        // committed.
        return getSharedPreferences().getBoolean("isLogin", false);
    }

    public static void setIsFirst(boolean isFirst) {
        getEdit().putBoolean("isFirst", isFirst).commit();
    }

    public static boolean isFirst() {
        // The default is true, so this reports a first run until a caller commits false.
        return getSharedPreferences().getBoolean("isFirst", true);
    }

    public static void setComeTime(long comeTimes) {
        getEdit().putLong("comeTimes", comeTimes).commit();
    }

    public static long getComeTime() {
        // When the key is missing, the default is the current time, evaluated on each call. Two
        // reads before any write can therefore return different values.
        return getSharedPreferences().getLong("comeTimes", System.currentTimeMillis());
    }

    public static void setBtProtocolType(String type) {
        getEdit().putString("btp_type", type).commit();
    }

    public static String getBtProtocolType() {
        // The protocol type is a string code whose default is "0".
        return getSharedPreferences().getString("btp_type", "0");
    }

    public static void setDeviceName(String name) {
        getEdit().putString("devicename", name).commit();
    }

    public static String getDeviceName() {
        // An empty string means no device name is stored.
        return getSharedPreferences().getString("devicename", "");
    }

    public static void setMask1Status(boolean state) {
        getEdit().putBoolean("mask1", state).commit();
    }

    public static boolean getMask1Status() {
        // mask1 through mask5 and mask7 through mask10 default to true. Only mask6 defaults to
        // false.
        return getSharedPreferences().getBoolean("mask1", true);
    }

    public static void setMask2Status(boolean state) {
        getEdit().putBoolean("mask2", state).commit();
    }

    public static boolean getMask2Status() {
        return getSharedPreferences().getBoolean("mask2", true);
    }

    public static void setMask3Status(boolean state) {
        getEdit().putBoolean("mask3", state).commit();
    }

    public static boolean getMask3Status() {
        return getSharedPreferences().getBoolean("mask3", true);
    }

    public static void setMask4Status(boolean state) {
        getEdit().putBoolean("mask4", state).commit();
    }

    public static boolean getMask4Status() {
        return getSharedPreferences().getBoolean("mask4", true);
    }

    public static void setMask5Status(boolean state) {
        getEdit().putBoolean("mask5", state).commit();
    }

    public static boolean getMask5Status() {
        return getSharedPreferences().getBoolean("mask5", true);
    }

    public static void setMask6Status(boolean state) {
        getEdit().putBoolean("mask6", state).commit();
    }

    public static boolean getMask6Status() {
        // This is the one mask flag whose default is false, so it reads as off until set.
        return getSharedPreferences().getBoolean("mask6", false);
    }

    public static void setMask7Status(boolean state) {
        getEdit().putBoolean("mask7", state).commit();
    }

    public static boolean getMask7Status() {
        return getSharedPreferences().getBoolean("mask7", true);
    }

    public static void setMask8Status(boolean state) {
        getEdit().putBoolean("mask8", state).commit();
    }

    public static boolean getMask8Status() {
        return getSharedPreferences().getBoolean("mask8", true);
    }

    public static void setMask9Status(boolean state) {
        getEdit().putBoolean("mask9", state).commit();
    }

    public static boolean getMask9Status() {
        return getSharedPreferences().getBoolean("mask9", true);
    }

    public static void setMask10Status(boolean state) {
        getEdit().putBoolean("mask10", state).commit();
    }

    public static boolean getMask10Status() {
        return getSharedPreferences().getBoolean("mask10", true);
    }

    public static void setArea(String a) {
        getEdit().putString("area", a).commit();
    }

    public static String getArea() {
        // The default area comes from the library's Constant class, not from a literal in this
        // file.
        return getSharedPreferences().getString("area", Constant.AREA_FRANKFURT);
    }


    /**
     * 距离目标
     *
     * @param distance_goal
     */
    public static void setDistanceGoal(String distance_goal) {
        getEdit().putString("distance_goal", distance_goal).commit();
    }

    public static String getDistanceGoal() {
        // Like the other goals, this is stored as a string. The default is "2000".
        return getSharedPreferences().getString("distance_goal", "2000");
    }

    /**
     * 卡路里目标
     *
     * @param calorie_goal
     */
    public static void setCalorieGoal(String calorie_goal) {
        getEdit().putString("calorie_goal", calorie_goal).commit();
    }

    public static String getCalorieGoal() {
        // The default calorie goal string is "100".
        return getSharedPreferences().getString("calorie_goal", "100");
    }

    /**
     * 时间目标
     *
     * @param timeGoal
     */
    public static void setTimeGoal(String timeGoal) {
        getEdit().putString("time_goal", timeGoal).commit();
    }

    public static String getTimeGoal() {
        // The default time goal string is "3600".
        return getSharedPreferences().getString("time_goal", "3600");
    }


    /**
     * 蓝牙地址
     */
    public static void setDeviceMacAddress(String macAddress) {
        getEdit().putString("bt_address", macAddress).commit();
    }

    public static String getDeviceMacAddress() {
        // An empty string means no Bluetooth address is stored, which callers can test before
        // trying to connect.
        return getSharedPreferences().getString("bt_address", "");
    }

    /**
     * 来电提醒
     */
    public static void setCallReminder(boolean isCallReminder) {
        getEdit().putBoolean("call_reminder", isCallReminder).commit();
    }

    public static boolean getCallReminder() {
        // The reminder flags here and below default to false until explicitly enabled.
        return getSharedPreferences().getBoolean("call_reminder", false);
    }

    /**
     * 助理提醒
     */
    public static void setAssistReminder(boolean isAssistReminder) {
        getEdit().putBoolean("assist_reminder", isAssistReminder).commit();
    }

    public static boolean getAssistReminder() {
        return getSharedPreferences().getBoolean("assist_reminder", false);
    }

    /**
     * 闹钟提醒
     */
    public static void setClockReminder(boolean isClockReminder) {
        getEdit().putBoolean("clock_reminder", isClockReminder).commit();
    }

    public static boolean getClockReminder() {
        return getSharedPreferences().getBoolean("clock_reminder", false);
    }

    /**
     * Save Configuration
     *
     * @param serviceUrlConfig
     */
    public static void setServiceUrlConfig(ServiceUrlConfig serviceUrlConfig) {

        // Each put uses its own editor and its own commit, so this method performs one synchronous
        // write per key. If a later line throws, for example because getConfigMap() returns null,
        // the host name and any keys before it are already saved.
        getEdit().putString("hostName", serviceUrlConfig.getHostName()).commit();

        // Whatever string the config holds is stored as is, with no check or trimming.
        // getServiceUrlConfig later puts the stored host name in front of each of these values.
        getEdit().putString("checkEmailRegister", serviceUrlConfig.getConfigMap().checkEmailRegister).commit();
        getEdit().putString("checkEmailCaptcha", serviceUrlConfig.getConfigMap().checkEmailCaptcha).commit();
        getEdit().putString("thirdLoginValid", serviceUrlConfig.getConfigMap().thirdLoginValid).commit();
        getEdit().putString("regCaptcha", serviceUrlConfig.getConfigMap().regCaptcha).commit();
        getEdit().putString("resetCaptcha", serviceUrlConfig.getConfigMap().resetCaptcha).commit();
        getEdit().putString("localRegister", serviceUrlConfig.getConfigMap().localRegister).commit();
        getEdit().putString("encryptLocalRegister", serviceUrlConfig.getConfigMap().encryptLocalRegister).commit();
        getEdit().putString("localLogin", serviceUrlConfig.getConfigMap().localLogin).commit();
        getEdit().putString("encryptLocalLogin", serviceUrlConfig.getConfigMap().encryptLocalLogin).commit();
        getEdit().putString("thirdLogin", serviceUrlConfig.getConfigMap().thirdLogin).commit();
        getEdit().putString("forceLogin", serviceUrlConfig.getConfigMap().forceLogin).commit();
        getEdit().putString("modifyUserInfo", serviceUrlConfig.getConfigMap().modifyUserInfo).commit();
        getEdit().putString("bindWatch", serviceUrlConfig.getConfigMap().bindWatch).commit();
        getEdit().putString("isBindWatch", serviceUrlConfig.getConfigMap().isBindWatch).commit();
        getEdit().putString("avatarUploadToken", serviceUrlConfig.getConfigMap().avatarUploadToken).commit();
        getEdit().putString("resetPassword", serviceUrlConfig.getConfigMap().resetPassword).commit();
        getEdit().putString("encryptResetPwd", serviceUrlConfig.getConfigMap().encryptResetPwd).commit();
        getEdit().putString("pedomrInfoByDay", serviceUrlConfig.getConfigMap().pedomrInfoByDay).commit();
        getEdit().putString("pedomrInfoByWeek", serviceUrlConfig.getConfigMap().pedomrInfoByWeek).commit();
        getEdit().putString("pedomrInfoByMonth", serviceUrlConfig.getConfigMap().pedomrInfoByMonth).commit();
        getEdit().putString("queryHeatRate", serviceUrlConfig.getConfigMap().queryHeatRate).commit();
        getEdit().putString("sleepInfoByDay", serviceUrlConfig.getConfigMap().sleepInfoByDay).commit();
        getEdit().putString("sleepInfoByWeek", serviceUrlConfig.getConfigMap().sleepInfoByWeek).commit();
        getEdit().putString("sleepInfoByMonth", serviceUrlConfig.getConfigMap().sleepInfoByMonth).commit();
        getEdit().putString("runTrackTotal", serviceUrlConfig.getConfigMap().runTrackTotal).commit();
        getEdit().putString("runTrackDetail", serviceUrlConfig.getConfigMap().runTrackDetail).commit();
        getEdit().putString("cycleTrackTotal", serviceUrlConfig.getConfigMap().cycleTrackTotal).commit();
        getEdit().putString("cycleTrackDetail", serviceUrlConfig.getConfigMap().cycleTrackDetail).commit();
        getEdit().putString("mounTrackTotal", serviceUrlConfig.getConfigMap().mounTrackTotal).commit();
        getEdit().putString("mounTrackDetail", serviceUrlConfig.getConfigMap().mounTrackDetail).commit();
        getEdit().putString("walkTrackTotal", serviceUrlConfig.getConfigMap().walkTrackTotal).commit();
        getEdit().putString("walkTrackDetail", serviceUrlConfig.getConfigMap().walkTrackDetail).commit();
        getEdit().putString("unionTrackByDay", serviceUrlConfig.getConfigMap().unionTrackByDay).commit();
        getEdit().putString("healthInfo", serviceUrlConfig.getConfigMap().healthInfo).commit();
        getEdit().putString("pedomrInfo", serviceUrlConfig.getConfigMap().pedomrInfo).commit();
        getEdit().putString("pedomrInfoBatch", serviceUrlConfig.getConfigMap().pedomrInfoBatch).commit();
        getEdit().putString("targetRate", serviceUrlConfig.getConfigMap().targetRate).commit();
        getEdit().putString("singHeatRate", serviceUrlConfig.getConfigMap().singHeatRate).commit();
        getEdit().putString("contHeatRate", serviceUrlConfig.getConfigMap().contHeatRate).commit();
        getEdit().putString("singHeatRateBatch", serviceUrlConfig.getConfigMap().singHeatRateBatch).commit();
        getEdit().putString("contHeatRateBatch", serviceUrlConfig.getConfigMap().contHeatRateBatch).commit();
        getEdit().putString("gpsInfo", serviceUrlConfig.getConfigMap().gpsInfo).commit();
        getEdit().putString("gpsInfoBatch", serviceUrlConfig.getConfigMap().gpsInfoBatch).commit();
        getEdit().putString("sleepInfo", serviceUrlConfig.getConfigMap().sleepInfo).commit();
        getEdit().putString("sleepInfoBatch", serviceUrlConfig.getConfigMap().sleepInfoBatch).commit();
        getEdit().putString("sleepStatusBatch", serviceUrlConfig.getConfigMap().sleepStatusBatch).commit();
        getEdit().putString("watchTrack", serviceUrlConfig.getConfigMap().watchTrack).commit();
        getEdit().putString("secretProtocol", serviceUrlConfig.getConfigMap().secretProtocol).commit();
        getEdit().putString("registerProtocol", serviceUrlConfig.getConfigMap().registerProtocol).commit();
        getEdit().putString("userHelpIndex", serviceUrlConfig.getConfigMap().userHelpIndex).commit();
        getEdit().putString("feedback", serviceUrlConfig.getConfigMap().feedback).commit();
        getEdit().putString("checkApkUpdate", serviceUrlConfig.getConfigMap().checkApkUpdate).commit();
        getEdit().putString("phoneTrackTotalByDay", serviceUrlConfig.getConfigMap().phoneTrackTotalByDay).commit();
        getEdit().putString("watchTrackByDay", serviceUrlConfig.getConfigMap().watchTrackByDay).commit();
        getEdit().putString("r08WatchTrack", serviceUrlConfig.getConfigMap().r08WatchTrack).commit();
        getEdit().putString("r08RunTrackTotal", serviceUrlConfig.getConfigMap().r08RunTrackTotal).commit();
        getEdit().putString("r08RunTrackDetail", serviceUrlConfig.getConfigMap().r08RunTrackDetail).commit();
        getEdit().putString("incGpsInfo", serviceUrlConfig.getConfigMap().incGpsInfo).commit();
        getEdit().putString("sleepInfoByDayExt", serviceUrlConfig.getConfigMap().sleepInfoByDayExt).commit();
        getEdit().putString("huaweiPush", serviceUrlConfig.getConfigMap().huaweiPush).commit();
        getEdit().putString("kr02UploadTrack", serviceUrlConfig.getConfigMap().kr02UploadTrack).commit();
        getEdit().putString("kr02TrackTotal", serviceUrlConfig.getConfigMap().kr02TrackTotal).commit();
        getEdit().putString("kr02TrackDetail", serviceUrlConfig.getConfigMap().kr02TrackDetail).commit();
        getEdit().putString("kr02TrackByDay", serviceUrlConfig.getConfigMap().kr02TrackByDay).commit();
        getEdit().putString("dialPlate", serviceUrlConfig.getConfigMap().dialPlate).commit();
        getEdit().putString("heatRateLast", serviceUrlConfig.getConfigMap().heatRateLast).commit();
        getEdit().putString("weatherInfoByDay", serviceUrlConfig.getConfigMap().weatherInfoByDay).commit();
        getEdit().putString("localPedomrBatch", serviceUrlConfig.getConfigMap().localPedomrBatch).commit();
        getEdit().putString("localPedomrQuery", serviceUrlConfig.getConfigMap().localPedomrQuery).commit();
        getEdit().putString("localTargetRateBatch", serviceUrlConfig.getConfigMap().localTargetRateBatch).commit();
        getEdit().putString("localTargetRateQuery", serviceUrlConfig.getConfigMap().localTargetRateQuery).commit();
        getEdit().putString("localHeartRateBatch", serviceUrlConfig.getConfigMap().localHeartRateBatch).commit();
        getEdit().putString("localRegisterExt", serviceUrlConfig.getConfigMap().localRegisterExt).commit();
        getEdit().putString("localSleepInfoBatch", serviceUrlConfig.getConfigMap().localSleepInfoBatch).commit();
        getEdit().putString("localSleepStatusBatch", serviceUrlConfig.getConfigMap().localSleepStatusBatch).commit();
        getEdit().putString("healthInfoMac", serviceUrlConfig.getConfigMap().healthInfoMac).commit();
        getEdit().putString("watchTrackByDayMac", serviceUrlConfig.getConfigMap().watchTrackByDayMac).commit();
        getEdit().putString("numOfExerciseDay", serviceUrlConfig.getConfigMap().numOfExerciseDay).commit();
        getEdit().putString("commonTrackTotal", serviceUrlConfig.getConfigMap().commonTrackTotal).commit();
        getEdit().putString("commonTrackDetail", serviceUrlConfig.getConfigMap().commonTrackDetail).commit();
        getEdit().putString("watchTrackMac", serviceUrlConfig.getConfigMap().watchTrackMac).commit();
        getEdit().putString("otaUpdate", serviceUrlConfig.getConfigMap().otaUpdate).commit();
        getEdit().putString("localBloodPressureBatch", serviceUrlConfig.getConfigMap().localBloodPressureBatch).commit();
        getEdit().putString("localBloodPressureQuery", serviceUrlConfig.getConfigMap().localBloodPressureQuery).commit();
        getEdit().putString("localBloodOxygenBatch", serviceUrlConfig.getConfigMap().localBloodOxygenBatch).commit();
        getEdit().putString("localBloodOxygenQuery", serviceUrlConfig.getConfigMap().localBloodOxygenQuery).commit();
        getEdit().putString("productDial", serviceUrlConfig.getConfigMap().productDial).commit();

        // appQrCode comes from getConfigStatic(), not getConfigMap(), and is read back without a
        // host-name prefix.
        getEdit().putString("appQrCode", serviceUrlConfig.getConfigStatic().appQrCode).commit();
    }

    /**
     * get Configuration
     */
    public static ServiceUrlConfig getServiceUrlConfig() {

        // Rebuilds a ServiceUrlConfig entirely from preferences. Each endpoint field is the stored
        // host name followed by the stored value, or by a built-in path starting with "/" when
        // that key was never saved. The object is built fresh on every call, so changes made to
        // one returned instance do not reach the preferences or later calls.
        ServiceUrlConfig serviceUrlConfig = new ServiceUrlConfig();

        // The host name set on the object and the one used as the prefix below are read from the
        // same key with the same default, so they match unless a write lands between the two
        // reads.
        serviceUrlConfig.setHostName(getSharedPreferences().getString("hostName", "https://api.wearable-service.example"));

        // ConfigStatic and ConfigMap are inner classes, so they are created through the outer
        // instance with the serviceUrlConfig.new syntax.
        ServiceUrlConfig.ConfigStatic configStatic = serviceUrlConfig.new ConfigStatic();
        // Only this URL is taken whole from preferences and not joined to the host name.
        configStatic.appQrCode = getSharedPreferences().getString("appQrCode", "http://img.wearable-service.example/start_app_official.png");

        // Every endpoint in the map is prefixed with this one value. Changing the stored host name
        // redirects all of them at once, as long as their stored values are paths.
        String hostName = getSharedPreferences().getString("hostName", "https://api.wearable-service.example");
        ServiceUrlConfig.ConfigMap configMap = serviceUrlConfig.new ConfigMap();
        // For a key that was never saved, the field becomes the host name plus the default path
        // shown. For a saved key, it becomes the host name plus the saved string, so a saved value
        // is expected to be a path starting with "/".
        configMap.checkEmailRegister = hostName + getSharedPreferences().getString("checkEmailRegister", "/v2/user/check-email-register");
        configMap.checkEmailCaptcha = hostName + getSharedPreferences().getString("checkEmailCaptcha", "/v2/user/check-email-captcha");
        configMap.thirdLoginValid = hostName + getSharedPreferences().getString("thirdLoginValid", "/v2/user/third-login-valid");
        configMap.regCaptcha = hostName + getSharedPreferences().getString("regCaptcha", "/v2/user/reg-email-captcha");
        configMap.resetCaptcha = hostName + getSharedPreferences().getString("resetCaptcha", "/v2/user/reset-email-captcha");
        configMap.localRegister = hostName + getSharedPreferences().getString("localRegister", "/v2/user/local-register");
        configMap.encryptLocalRegister = hostName + getSharedPreferences().getString("encryptLocalRegister", "/v2/user/encrypt-local-register");
        configMap.localLogin = hostName + getSharedPreferences().getString("localLogin", "/v2/user/local-login");
        configMap.encryptLocalLogin = hostName + getSharedPreferences().getString("encryptLocalLogin", "/v2/user/encrypt-local-login");

        configMap.thirdLogin = hostName + getSharedPreferences().getString("thirdLogin", "/v2/user/third-login");
        configMap.forceLogin = hostName + getSharedPreferences().getString("forceLogin", "/v2/user/force-login");
        configMap.modifyUserInfo = hostName + getSharedPreferences().getString("modifyUserInfo", "/v2/user/modify-user-info");
        configMap.bindWatch = hostName + getSharedPreferences().getString("bindWatch", "/v2/user/bind-watch");
        configMap.isBindWatch = hostName + getSharedPreferences().getString("isBindWatch", "/v2/user/is-bind-watch");
        configMap.avatarUploadToken = hostName + getSharedPreferences().getString("avatarUploadToken", "/v2/user/avatar-upload-token");
        configMap.resetPassword = hostName + getSharedPreferences().getString("resetPassword", "/v2/user/reset-pwd");
        configMap.encryptResetPwd = hostName + getSharedPreferences().getString("encryptResetPwd", "/v2/user/encrypt-reset-pwd");
        configMap.pedomrInfoByDay = hostName + getSharedPreferences().getString("pedomrInfoByDay", "/v2/data/pedomr-info-by-day");
        configMap.pedomrInfoByWeek = hostName + getSharedPreferences().getString("pedomrInfoByWeek", "/v2/data/pedomr-info-by-week");
        configMap.pedomrInfoByMonth = hostName + getSharedPreferences().getString("pedomrInfoByMonth", "/v2/data/pedomr-info-by-month");
        configMap.queryHeatRate = hostName + getSharedPreferences().getString("queryHeatRate", "/v2/data/query-heat-rate");
        configMap.sleepInfoByDay = hostName + getSharedPreferences().getString("sleepInfoByDay", "/v2/data/sleep-info-by-day");
        configMap.sleepInfoByWeek = hostName + getSharedPreferences().getString("sleepInfoByWeek", "/v2/data/sleep-info-by-week");
        configMap.sleepInfoByMonth = hostName + getSharedPreferences().getString("sleepInfoByMonth", "/v2/data/sleep-info-by-month");
        configMap.runTrackTotal = hostName + getSharedPreferences().getString("runTrackTotal", "/v2/data/run-track-total");
        configMap.runTrackDetail = hostName + getSharedPreferences().getString("runTrackDetail", "/v2/data/run-track-detail");
        configMap.cycleTrackTotal = hostName + getSharedPreferences().getString("cycleTrackTotal", "/v2/data/cycle-track-total");
        configMap.cycleTrackDetail = hostName + getSharedPreferences().getString("cycleTrackDetail", "/v2/data/cycle-track-detail");
        configMap.mounTrackTotal = hostName + getSharedPreferences().getString("mounTrackTotal", "/v2/data/moun-track-total");
        configMap.mounTrackDetail = hostName + getSharedPreferences().getString("mounTrackDetail", "/v2/data/moun-track-detail");
        configMap.walkTrackTotal = hostName + getSharedPreferences().getString("walkTrackTotal", "/v2/data/walk-track-total");
        configMap.walkTrackDetail = hostName + getSharedPreferences().getString("walkTrackDetail", "/v2/data/walk-track-detail");
        configMap.unionTrackByDay = hostName + getSharedPreferences().getString("unionTrackByDay", "/v2/data/union-track-by-day");
        configMap.healthInfo = hostName + getSharedPreferences().getString("healthInfo", "/v2/data/health-info");
        configMap.pedomrInfo = hostName + getSharedPreferences().getString("pedomrInfo", "/v2/upload-data/pedomr-info");
        configMap.pedomrInfoBatch = hostName + getSharedPreferences().getString("pedomrInfoBatch", "/v2/upload-data/pedomr-info-batch");
        configMap.targetRate = hostName + getSharedPreferences().getString("targetRate", "/v2/upload-data/target-rate");
        configMap.singHeatRate = hostName + getSharedPreferences().getString("singHeatRate", "/v2/upload-data/sing-heat-rate");
        configMap.contHeatRate = hostName + getSharedPreferences().getString("contHeatRate", "/v2/upload-data/cont-heat-rate");
        configMap.singHeatRateBatch = hostName + getSharedPreferences().getString("singHeatRateBatch", "/v2/upload-data/sing-heat-rate-batch");
        configMap.contHeatRateBatch = hostName + getSharedPreferences().getString("contHeatRateBatch", "/v2/upload-data/cont-heat-rate-batch");
        configMap.gpsInfo = hostName + getSharedPreferences().getString("gpsInfo", "/v2/upload-data/gps-info");
        configMap.gpsInfoBatch = hostName + getSharedPreferences().getString("gpsInfoBatch", "/v2/upload-data/gps-info-batch");
        configMap.sleepInfo = hostName + getSharedPreferences().getString("sleepInfo", "/v2/upload-data/sleep-info");
        configMap.sleepInfoBatch = hostName + getSharedPreferences().getString("sleepInfoBatch", "/v2/upload-data/sleep-info-batch");
        configMap.sleepStatusBatch = hostName + getSharedPreferences().getString("sleepStatusBatch", "/v2/upload-data/sleep-status-batch");
        configMap.watchTrack = hostName + getSharedPreferences().getString("watchTrack", "/v2/upload-data/watch-track");
        // The protocol and help pages use "/site" and "/manual" prefixes instead of the "/v2" API
        // prefix, but they are joined to the same host name.
        configMap.secretProtocol = hostName + getSharedPreferences().getString("secretProtocol", "/site/i18n-secret-protocol-v2");
        configMap.registerProtocol = hostName + getSharedPreferences().getString("registerProtocol", "/site/i18n-register-protocol-v2");
        configMap.userHelpIndex = hostName + getSharedPreferences().getString("userHelpIndex", "/manual/i18n-user-help-index-v2");
        configMap.feedback = hostName + getSharedPreferences().getString("feedback", "/v2/setting/feedback");
        configMap.checkApkUpdate = hostName + getSharedPreferences().getString("checkApkUpdate", "/v2/setting/check-apk-update");
        configMap.phoneTrackTotalByDay = hostName + getSharedPreferences().getString("phoneTrackTotalByDay", "/v2/data/phone-track-total-by-day");
        configMap.watchTrackByDay = hostName + getSharedPreferences().getString("watchTrackByDay", "/v2/data/watch-track-by-day");

        configMap.r08WatchTrack = hostName + getSharedPreferences().getString("r08WatchTrack", "/v2/upload-data/r08-watch-track");
        configMap.r08RunTrackTotal = hostName + getSharedPreferences().getString("r08RunTrackTotal", "/v2/data/r08-run-track-total");
        configMap.r08RunTrackDetail = hostName + getSharedPreferences().getString("r08RunTrackDetail", "/v2/data/r08-run-track-detail");
        // The default path here differs from gpsInfo's default, so the two fields point at
        // different endpoints even though their names are close.
        configMap.incGpsInfo = hostName + getSharedPreferences().getString("incGpsInfo", "/v2/data/gps-info");
        configMap.sleepInfoByDayExt = hostName + getSharedPreferences().getString("sleepInfoByDayExt", "/v2/data/sleep-info-by-day-ext");
        configMap.huaweiPush = hostName + getSharedPreferences().getString("huaweiPush", "/v2/android-push/upload-huawei-token");
        configMap.kr02UploadTrack = hostName + getSharedPreferences().getString("kr02UploadTrack", "/v2/kr02/upload-watch-track");
        configMap.kr02TrackTotal = hostName + getSharedPreferences().getString("kr02TrackTotal", "/v2/kr02/track-total");
        configMap.kr02TrackDetail = hostName + getSharedPreferences().getString("kr02TrackDetail", "/v2/kr02/track-detail");
        configMap.kr02TrackByDay = hostName + getSharedPreferences().getString("kr02TrackByDay", "/v2/kr02/watch-track-by-day");
        //拼接表盘路径
        configMap.dialPlate = hostName + getSharedPreferences().getString("dialPlate", "/dial-plate/dial-list");
        configMap.heatRateLast = hostName + getSharedPreferences().getString("heatRateLast", "/v2/data/query-heat-rate-last");
        configMap.weatherInfoByDay = hostName + getSharedPreferences().getString("weatherInfoByDay", "/v2/weather/info-by-day");
        configMap.localPedomrBatch = hostName + getSharedPreferences().getString("localPedomrBatch", "/v2/upload/batch-peodmr-local");
        configMap.localPedomrQuery = hostName + getSharedPreferences().getString("localPedomrQuery", "/v2/query/batch-pedomr-local");
        configMap.localTargetRateBatch = hostName + getSharedPreferences().getString("localTargetRateBatch", "/v2/upload/batch-target-rate-local");
        configMap.localTargetRateQuery = hostName + getSharedPreferences().getString("localTargetRateQuery", "/v2/query/batch-target-rate-local");
        configMap.localHeartRateBatch = hostName + getSharedPreferences().getString("localHeartRateBatch", "/v2/upload/batch-heart-rate-local");
        configMap.localRegisterExt = hostName + getSharedPreferences().getString("localRegisterExt", "/v2/user/local-register-ext");
        configMap.localSleepInfoBatch = hostName + getSharedPreferences().getString("localSleepInfoBatch", "/v2/upload/batch-sleep-info-local");
        configMap.localSleepStatusBatch = hostName + getSharedPreferences().getString("localSleepStatusBatch", "/v2/upload/batch-sleep-status-local");
        configMap.watchTrackMac = hostName + getSharedPreferences().getString("watchTrackMac", "/v2/upload-data/watch-track-mac");
        configMap.healthInfoMac = hostName + getSharedPreferences().getString("healthInfoMac", "/v2/data/health-info-mac");
        configMap.watchTrackByDayMac = hostName + getSharedPreferences().getString("watchTrackByDayMac", "/v2/data/watch-track-by-day-mac");
        configMap.numOfExerciseDay = hostName + getSharedPreferences().getString("numOfExerciseDay", "/v2/data/number-of-exercise-day");
        configMap.commonTrackTotal = hostName + getSharedPreferences().getString("commonTrackTotal", "/v2/data/common-track-total");
        configMap.commonTrackDetail = hostName + getSharedPreferences().getString("commonTrackDetail", "/v2/data/common-track-detail");

        // The OTA check uses a path outside "/v2", joined to the same host name as the API
        // endpoints.
        configMap.otaUpdate = hostName + getSharedPreferences().getString("otaUpdate", "/ota/check-ota-update");
        configMap.localBloodPressureBatch = hostName + getSharedPreferences().getString("localBloodPressureBatch", "/v2/upload/batch-blood-pressure-local");
        configMap.localBloodPressureQuery = hostName + getSharedPreferences().getString("localBloodPressureQuery", "/v2/query/batch-blood-pressure-local");
        configMap.localBloodOxygenBatch = hostName + getSharedPreferences().getString("localBloodOxygenBatch", "/v2/upload/batch-blood-oxygen-local");
        configMap.localBloodOxygenQuery = hostName + getSharedPreferences().getString("localBloodOxygenQuery", "/v2/query/batch-blood-oxygen-local");

        configMap.productDial = hostName + getSharedPreferences().getString("productDial", "/v2/product/dial-list");

        // Both parts must be attached before returning, because callers get the endpoints only
        // through these setters on the returned object.
        serviceUrlConfig.setConfigMap(configMap);
        serviceUrlConfig.setConfigStatic(configStatic);

        return serviceUrlConfig;
    }

    public static void setIsOTA(boolean is) {
        getEdit().putBoolean("isOTA", is).commit();
    }

    public static boolean isOTA() {
        // The default is false, so no OTA update is treated as pending until setIsOTA(true) is
        // stored.
        return getSharedPreferences().getBoolean("isOTA", false);
    }

    public static void setOTAFilePath(String filePath) {
        getEdit().putString("ota_filePath", filePath).commit();
    }

    public static String getOTAFilePath() {
        // An empty string means no OTA file path is stored.
        return getSharedPreferences().getString("ota_filePath", "");
    }

    public static void setScreenSettings(boolean isOFF) {
        getEdit().putBoolean("isOFF", isOFF).commit();
    }

    public static boolean getScreenSettings() {
        // The value stored under "isOFF" defaults to false.
        return getSharedPreferences().getBoolean("isOFF", false);
    }


    public static void setScreenSettingsBy6580(boolean isOFF_6580) {
        getEdit().putBoolean("isOFF_6580", isOFF_6580).commit();
    }

    public static boolean getScreenSettingsBy6580() {
        // This flag sits under its own key, "isOFF_6580", separate from the one read by
        // getScreenSettings, so the two screen settings change independently.
        return getSharedPreferences().getBoolean("isOFF_6580", false);
    }


    public static void setNotDisturb(boolean isNotDisturb) {
        getEdit().putBoolean("isNotDisturb", isNotDisturb).commit();
    }

    public static boolean getNotDisturb() {
        return getSharedPreferences().getBoolean("isNotDisturb", false);
    }

    public static void setCallNotifySettings(boolean isCallNotify) {
        getEdit().putBoolean("isCallNotify", isCallNotify).commit();
    }

    public static boolean getCallNotifySettings() {
        return getSharedPreferences().getBoolean("isCallNotify", false);
    }

    public static void setSedentaryReminder(boolean isSedentaryReminder) {
        getEdit().putBoolean("isSedentaryReminder", isSedentaryReminder).commit();
    }

    public static boolean getSedentaryReminder() {
        return getSharedPreferences().getBoolean("isSedentaryReminder", false);
    }

    public static void setMedicationReminder(boolean isMedicationReminder) {
        getEdit().putBoolean("isMedicationReminder", isMedicationReminder).commit();
    }

    public static boolean getMedicationReminder() {
        return getSharedPreferences().getBoolean("isMedicationReminder", false);
    }

    public static void setDrinkingReminder(boolean isDrinkingReminder) {
        getEdit().putBoolean("isDrinkingReminder", isDrinkingReminder).commit();
    }

    public static boolean getDrinkingReminder() {
        return getSharedPreferences().getBoolean("isDrinkingReminder", false);
    }

    public static void setSedentaryReminder2(boolean isSedentaryReminder2) {
        // Sits under its own key, separate from isSedentaryReminder, so the two sedentary reminder
        // switches are stored and read independently.
        getEdit().putBoolean("isSedentaryReminder2", isSedentaryReminder2).commit();

    }

    public static boolean getSedentaryReminder2() {
        return getSharedPreferences().getBoolean("isSedentaryReminder2", false);
    }

    public static void setHeartRateMonitoring(boolean isHeartRateMonitoring) {
        getEdit().putBoolean("heartRateMonitoring", isHeartRateMonitoring).commit();
    }

    public static boolean getHeartRateMonitoring() {
        // Unlike most reminder and monitoring flags here, heart-rate monitoring defaults to true.
        return getSharedPreferences().getBoolean("heartRateMonitoring", true);
    }

    public static void setHeartRateMonitoringAlarm(boolean isHeartRateMonitoringAlarm) {
        getEdit().putBoolean("heartRateMonitoringAlarm", isHeartRateMonitoringAlarm).commit();
    }

    public static boolean getHeartRateMonitoringAlarm() {
        return getSharedPreferences().getBoolean("heartRateMonitoringAlarm", false);
    }

    public static void setSedentaryReminderTimes(int sedentaryReminderTimes) {
        getEdit().putInt("sedentaryReminderTimes", sedentaryReminderTimes).commit();
    }

    /**
     * The default is 10 when setHeartRateMonitoringTimes was never called.
     */
    public static int getHeartRateMonitoringTimes() {
        return getSharedPreferences().getInt("heartRateMonitoringTimes", 10);
    }

    public static void setHeartRateMonitoringTimes(int heartRateMonitoringTimes) {
        getEdit().putInt("heartRateMonitoringTimes", heartRateMonitoringTimes).commit();
    }

    public static int getSedentaryReminderTimes() {
        // The default depends on the raw code stored by setWatchType, before translation: "11"
        // gives 0, and any other value, including the empty default, gives 30. A value stored with
        // setSedentaryReminderTimes wins in both cases.
        if (getWatchType().equals("11")) {
            return getSharedPreferences().getInt("sedentaryReminderTimes", 0);
        } else {
            return getSharedPreferences().getInt("sedentaryReminderTimes", 30);
        }
    }

    public static void setMedicationReminderTimes(int medicationReminderTimes) {
        getEdit().putInt("medicationReminderTimes", medicationReminderTimes).commit();
    }

    public static int getMedicationReminderTimes() {
        // The default medication count is 4.
        return getSharedPreferences().getInt("medicationReminderTimes", 4);
    }

    public static void setDrinkingReminderTimes(int drinkingReminderTimes) {
        getEdit().putInt("drinkingReminderTimes", drinkingReminderTimes).commit();
    }

    public static int getDrinkingReminderTimes() {
        // The default drinking-reminder value is 30.
        return getSharedPreferences().getInt("drinkingReminderTimes", 30);
    }

    public static void setMaxBpm(int maxBpm) {
        getEdit().putInt("maxBpm", maxBpm).commit();
    }

    public static int getMaxBpm() {
        // When unset, the heart-rate bounds default to 30 for the minimum and 220 for the maximum.
        return getSharedPreferences().getInt("maxBpm", 220);
    }

    public static void setMinBpm(int minBpm) {
        getEdit().putInt("minBpm", minBpm).commit();
    }

    public static int getMinBpm() {
        return getSharedPreferences().getInt("minBpm", 30);
    }

    public static void setMeetingTime(long meetingTime) {
        getEdit().putLong("meetingTime", meetingTime).commit();
    }

    public static long getMeetingTime() {
        // Returns 0 when no meeting time has been stored.
        return getSharedPreferences().getLong("meetingTime", 0);
    }

    public static void setUnit(boolean unit) {
        getEdit().putBoolean("unit", unit).commit();
    }

    public static boolean getUnit() {
        // The unit flag defaults to true.
        return getSharedPreferences().getBoolean("unit", true);
    }

    public static void setLastMenstruation(String lastMenstruation) {
        getEdit().putString("lastMenstruation", lastMenstruation).commit();
    }

    public static String getLastMenstruation() {
        // The default is today's date formatted as yyyy-MM-dd and computed on each call, so an
        // unset value moves forward day by day.
        return getSharedPreferences().getString("lastMenstruation", DateTool.DateToStr(new Date(), "yyyy-MM-dd"));
    }

    public static void setPhysiologicalCycle(String physiologicalCycle) {
        getEdit().putString("physiologicalCycle", physiologicalCycle).commit();
    }

    public static String getPhysiologicalCycle() {
        // Cycle length, period days and menarche age are strings with defaults "28", "6" and "14".
        // Callers must parse them.
        return getSharedPreferences().getString("physiologicalCycle", "28");
    }

    public static void setPhysiologicalCycleDyas(String physiologicalCycleDays) {
        getEdit().putString("physiologicalCycleDays", physiologicalCycleDays).commit();
    }

    public static String getPhysiologicalCycleDays() {
        return getSharedPreferences().getString("physiologicalCycleDays", "6");
    }

    public static void setMenarcheAge(String menarcheAge) {
        getEdit().putString("menarcheAge", menarcheAge).commit();
    }

    public static String getMenarcheAge() {
        return getSharedPreferences().getString("menarcheAge", "14");
    }

    public static void setPhysiologicalReminder(boolean physiological_reminder) {
        getEdit().putBoolean("physiological_reminder", physiological_reminder).commit();
    }

    public static boolean getPhysiologicalReminder() {
        // The physiological reminder defaults to off.
        return getSharedPreferences().getBoolean("physiological_reminder", false);
    }

    public static void setPain(int pain) {
        getEdit().putInt("pain", pain).commit();
    }

    public static int getPain() {
        // Pain, flow and mood are ints that default to 0 until set.
        return getSharedPreferences().getInt("pain", 0);
    }

    public static void setFlow(int flow) {
        getEdit().putInt("flow", flow).commit();
    }

    public static int getFlow() {
        return getSharedPreferences().getInt("flow", 0);
    }

    public static void setMood(int mood) {
        getEdit().putInt("mood", mood).commit();
    }

    public static int getMood() {
        return getSharedPreferences().getInt("mood", 0);
    }

    /**
     * Computes whole years between birthTime and now in the device's default time zone. A null
     * date returns 0. The result drops by one when this year's birthday is still ahead, judged
     * first by month and then by day of month.
     */
    public static int getAgeFromBirthTime(Date birthTime) {
        if (birthTime != null) {
            // 取出当前和出生的年、月、日
            Calendar cal = Calendar.getInstance();

            int yearNow = cal.get(Calendar.YEAR);
            // Calendar months are zero-based, so both months get +1. Only their difference is used
            // below, so the shift does not change the result.
            int monthNow = cal.get(Calendar.MONTH) + 1;
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);

            // The same Calendar is reused for the birth date, which is safe because all
            // current-date fields were copied out on the lines above.
            cal.setTime(birthTime);
            int yearBirth = cal.get(Calendar.YEAR);
            int monthBirth = cal.get(Calendar.MONTH) + 1;
            int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
            // Example: the year difference is 30, the current month equals the birth month, and
            // today is the 10th while the birthday is the 12th. monthNow1 is 0 and dayOfMonthNow1
            // is -2, so the age becomes 29.
            int age = yearNow - yearBirth;
            int monthNow1 = monthNow - monthBirth;
            int dayOfMonthNow1 = dayOfMonthNow - dayOfMonthBirth;
            // A birth year equal to or later than the current year sets age to 0 before the month
            // and day adjustment runs.
            if (age <= 0) {
                age = 0;
            }
            // A negative month difference means the birthday falls later in the year, so one year
            // is taken off. In the same month, the day difference decides.
            if (monthNow1 < 0) {
                age = age - 1;
            } else if (monthNow1 == 0) {
                if (dayOfMonthNow1 < 0) {
                    age = age - 1;
                }
            }
            return age;
        }
        // A null birthTime gives 0 without reading the calendar.
        return 0;
    }

    public static void setAlertMode(int mode) {
        getEdit().putInt("alertmode", mode).commit();
    }

    public static int getAlertMode() {
        // The alert mode int defaults to 1.
        return getSharedPreferences().getInt("alertmode", 1);
    }

    public static void setHeartRateMonitoringTimeStr(String str) {
        getEdit().putString("heartRateMonitoringTimeStr", str).commit();
    }

    public static String getHeartRateMonitoringTimeStr() {
        // Time windows are stored as "start,end" strings in HH:mm form. The heart-rate window
        // defaults to "00:00,23:30".
        return getSharedPreferences().getString("heartRateMonitoringTimeStr", "00:00,23:30");
    }

    public static void setSedentaryReminderTimeStr(String str) {
        getEdit().putString("sedentaryReminderTimeStr", str).commit();
    }

    public static String getSedentaryReminderTimeStr() {
        return getSharedPreferences().getString("sedentaryReminderTimeStr", "09:00,21:00");
    }

    public static void setSedentaryReminderSteps(int steps) {
        getEdit().putInt("sedentaryReminderSteps", steps).commit();
    }

    public static int getSedentaryReminderSteps() {
        // The sedentary step threshold defaults to 100.
        return getSharedPreferences().getInt("sedentaryReminderSteps", 100);
    }

    public static void setSedentaryReminderRepeatPeriod(String str) {
        getEdit().putString("sedentaryReminderRepeatPeriod", str).commit();
    }

    public static String getSedentaryReminderRepeatPeriod() {
        // The repeat period is a seven-character string that defaults to all "1", and callers read
        // it character by character. The drinking reminder uses the same default.
        return getSharedPreferences().getString("sedentaryReminderRepeatPeriod", "1111111");
    }

    public static void setDrinkingReminderTimeStr(String str) {
        getEdit().putString("drinkingReminderTimeStr", str).commit();
    }

    public static String getDrinkingReminderTimeStr() {
        return getSharedPreferences().getString("drinkingReminderTimeStr", "09:00,21:00");
    }

    public static void setDrinkingReminderRepeatPeriod(String str) {
        getEdit().putString("drinkingReminderRepeatPeriod", str).commit();
    }

    public static String getDrinkingReminderRepeatPeriod() {
        return getSharedPreferences().getString("drinkingReminderRepeatPeriod", "1111111");
    }

    public static void setNotDisturbTimeStr(String str) {
        getEdit().putString("notDisturbTimeStr", str).commit();
    }

    public static String getNotDisturbTimeStr() {
        // The default window puts the later time first, "21:00" before "09:00", unlike the
        // sedentary and drinking defaults, so readers must not assume that start comes before end.
        return getSharedPreferences().getString("notDisturbTimeStr", "21:00,09:00");
    }


    public static void setTemperatureAlarmIndex(int index) {
        getEdit().putInt("temperatureAlarmIndex", index).commit();
    }

    public static int getTemperatureAlarmIndex() {
        // The temperature alarm index defaults to 0.
        return getSharedPreferences().getInt("temperatureAlarmIndex", 0);
    }


    public static void setTemperatureMonitoring(boolean monitoring) {
        getEdit().putBoolean("temperatureMonitoring", monitoring).commit();
    }

    public static boolean getTemperatureMonitoring() {
        // The temperature monitoring, alarm and tip flags all default to true.
        return getSharedPreferences().getBoolean("temperatureMonitoring", true);
    }


    public static void setGpsStartTime(long startTime) {
        getEdit().putLong("gpsStartTime", startTime).commit();
    }

    public static long getGpsStartTime() {
        // As with getComeTime, a missing key returns the current time, taken fresh on each call,
        // rather than a fixed value.
        return getSharedPreferences().getLong("gpsStartTime", System.currentTimeMillis());
    }

    public static int getTemMonitoringTimes() {
        // The default is 10 when setTemMonitoringTimes was never called, the same as the
        // heart-rate monitoring default.
        return getSharedPreferences().getInt("temMonitoringTimes", 10);
    }

    public static void setTemMonitoringTimes(int TemMonitoringTimes) {
        getEdit().putInt("temMonitoringTimes", TemMonitoringTimes).commit();
    }


    public static void setTemperatureAlarm(boolean isAlarm) {
        getEdit().putBoolean("temperatureAlarm", isAlarm).commit();
    }

    public static boolean getTemperatureAlarm() {
        return getSharedPreferences().getBoolean("temperatureAlarm", true);
    }


    public static void setTemperatureIsTip(boolean isTip) {
        getEdit().putBoolean("temperatureIsTip", isTip).commit();
    }

    public static boolean getTemperatureIsTip() {
        return getSharedPreferences().getBoolean("temperatureIsTip", true);
    }

}
