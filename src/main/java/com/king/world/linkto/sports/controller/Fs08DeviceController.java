/*
 * Talks to a paired wearable by sending text commands and turning its replies into stored,
 * uploaded and displayed data. Each command is the string "KCT_PEDOMETER kct_pedometer 0 0
 * <payload length> <payload>", sent as a broadcast whose extra holds the string's bytes. The
 * analysis methods take reply text that splits on commas into records and on "|" into fields. They
 * save the results through the DAOs, push them to the server through DeviceDataController when a
 * user is logged in, and post MainEvent refreshes. Because the enum has a single INSTANCE, its
 * fields are shared by every caller: the joined step pages, the context kept for callbacks, and
 * the player and vibrator behind the find-phone alert.
 */
package com.king.world.linkto.sports.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.system.widget.camera.CameraActivity;
import com.garsavan.library.utils.LLog;
import com.garsavan.library.utils.LogUtil;
import com.garsavan.library.utils.TimeZoneUtils;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.HeartRateLocal;
import com.king.world.linkto.sports.bean.PedometerLocal;
import com.king.world.linkto.sports.bean.SleepInfoLocal;
import com.king.world.linkto.sports.bean.SleepStatus;
import com.king.world.linkto.sports.bean.WatchSportData;
import com.king.world.linkto.sports.bean.WatchTrack;
import com.king.world.linkto.sports.contract.BaseCommandContract;
import com.king.world.linkto.sports.contract.BaseDeviceDataAnalysis;
import com.king.world.linkto.sports.db.dao.HeartRateDao;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.db.dao.SleepStatusLocalDao;
import com.king.world.linkto.sports.db.dao.WatchTrackDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.mediatek.leprofiles.PxpFmStatusRegister;
import com.mediatek.wearable.WearableManager;
import com.jalrarel.bluetoothle.AlertSettingReadWriter;
import com.jalrarel.bluetoothle.LocalPxpFmpController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The single INSTANCE holds all mutable state below, so interleaved calls from different callers
 * read and overwrite the same buffer, context and alert objects.
 */
public enum Fs08DeviceController implements BaseCommandContract, BaseDeviceDataAnalysis {
    INSTANCE;
    // The history-step pages received so far, joined until the last one arrives.
    private StringBuffer newContent = new StringBuffer();
    // command
    @Override
    public void getDeviceInfoCmd(Context context) {
        // The format "HH:mm" gives the local clock time, so the request is skipped only during the
        // minute 00:00 and sent at any other time.
        if(DateTool.DateToStr(new Date(),"HH:mm").equals("00:00")){
            return;
        }
        // The length field counts payload characters: "GET,0" has 5. Every command below follows
        // this prefix, length, space, payload layout.
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 5 + " " + "GET," + 0;
        LogUtil.i("wl", "getInitInfo："+ retval);
        LLog.i("wl", "getInitInfo："+ retval);
        // The command is delivered only through this broadcast, carrying retval.getBytes() under
        // "EXTRA_DATA"; the same three steps end every command method here.
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void synTimeCmd(Context context) {
        // The device gets 1 when the phone shows 24-hour time and 0 when it shows 12-hour time.
        boolean b = DateFormat.is24HourFormat(context);
        int whatTimeType = 0;
        if(b){
            whatTimeType = 1;
        }
        // The payload is "SET,24,<time>|<1 for 24-hour, 0 for 12-hour>|<zone>". Time fields are
        // not zero-padded, so nine o'clock is sent as 9. The zone is the whole hours cut from index
        // 3 up to the first ":", without "+" or leading zeros: "GMT+08:00" gives "8", "GMT+10:00"
        // "10", "GMT-05:00" "-5" and "GMT+00:00" "0".
        String payload = "SET,24,"+DateTool.DateToStr(new Date(),"yyyy-M-d H:m:s")+"|"+whatTimeType+"|"+Integer.parseInt(TimeZoneUtils.getCurrentTimeZone().substring(3,TimeZoneUtils.getCurrentTimeZone().indexOf(":")).replace("+",""));
        // The length is computed because the payload varies. For example, "SET,24,2024-3-5
        // 9:7:6|1|8" has 25 characters, so the string reads "... 0 0 25 SET,24,...".
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + payload.length() + " " + payload;
        LogUtil.i("wl", "synFS08Time："+ retval);
        LLog.i("wl", "synFS08Time："+ retval);

        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void synUserInfoCmd() {

    }

    @Override
    public void synLanguageCmd() {

    }

    @Override
    public void startFindDeviceCmd(Context context) {
        // 开启找设备指令
        if (null == WearableManager.getInstance().getRemoteDevice() || !WearableManager.getInstance().isAvailable()) {
            Toast.makeText(context,context.getString(R.string.no_connect),Toast.LENGTH_SHORT).show();
        } else {
            // 判断当前是否在闹钟
            int alertLevel = PxpFmStatusRegister.getInstance().getFindMeStatus();
            // A find-me status of 2 leads to findTargetDevice(0), and any other status leads to
            // findTargetDevice(2).
            if(alertLevel == 2){
                LocalPxpFmpController.findTargetDevice(0);
            }else {
                LocalPxpFmpController.findTargetDevice(2);
            }
        }
    }

    @Override
    public void stopFindDeviceCmd() {
        // Passes the current remote device straight through; no connection check is made here,
        // unlike the start path.
        LocalPxpFmpController.stopRemotePxpAlert(WearableManager.getInstance().getRemoteDevice());
    }

    @Override
    public void getHistoryStepsCmd(Context context) {
        // "GET,11" is 6 characters, which is why the literal 6 is the length here; the GET,10,
        // GET,14, GET,13 and GET,12 requests below are also 6 long.
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 6 + " " + "GET," + 11;
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
        LLog.i("wl", "synDataVersion1_1：" + retval);
    }

    @Override
    public void getCurrentStepsCmd(Context context) {
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 6 + " " + "GET," + 10;
        LogUtil.i("wl", "synDataVersion1_1：" + retval);
        LLog.i("wl", "synDataVersion1_1：" + retval);
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void getHistoryHeartRateCmd(Context context) {
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 6 + " " + "GET," + 14;
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
        LLog.i("wl", "synDataVersion1_1：" + retval);
    }

    @Override
    public void getHistorySleepCmd(Context context) {
        // Two requests go out back to back, GET,13 first and then GET,12, each as its own
        // broadcast.
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 6 + " " + "GET," + 13;
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
        LLog.i("wl", "synDataVersion1_1：" + retval);

        String retval2 = "KCT_PEDOMETER kct_pedometer 0 0 " + 6 + " " + "GET," + 12;
        Intent mSendHighIntent2 = new Intent();
        mSendHighIntent2.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent2.putExtra("EXTRA_DATA", retval2.getBytes());
        context.sendBroadcast(mSendHighIntent2);
        LLog.i("wl", "synDataVersion1_1：" + retval2);
    }

    @Override
    public void getHistorySleepCallBackCmd(Context context, String number, String packet) {
        // The reply echoes the packet numbers, so its length is computed: number "3" and packet
        // "1" give "RET,GET,13,3,1", 14 characters.
        String data = "RET,GET,13,"+number+","+packet;
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + data.length() + " " + data;
        LogUtil.i("wl", "synSleepCallBackVer1_1：" + retval);
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void getHistoryStepsCallBackCmd(Context context, String number, String packet) {
        // Built like the GET,13 acknowledgement: number "2" and packet "5" give "RET,GET,11,2,5",
        // 14 characters.
        String data = "RET,GET,11,"+number+","+packet;
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + data.length() + " " + data;
        LogUtil.i("wl", "synStep2CallBackVer1_1：" + retval);
        LLog.d("wl", "synStep2CallBackVer1_1：" + retval);
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void getCurrentStepsCallBackCmd(Context context) {
        // The fixed 10 equals the length of "RET,GET,10"; the GET,14 acknowledgement below is also
        // 10 long.
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 10 + " " + "RET,GET," + "10";
        LogUtil.i("wl", "synStepCallBackVer1_1：" + retval);
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void getHistoryHeartRateCallBackCmd(Context context) {
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 10 + " " + "RET,GET," + "14";
        LogUtil.i("wl", "synCallBackVer1_1：" + retval);
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void synUserInfoCallBackCmd(Context context) {
        // The fixed 12 equals the length of "RET,SET,10,1"; the three SET acknowledgements that
        // follow are also 12 characters.
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 12 + " " + "RET,SET," + "10,1";
        LogUtil.i("wl", "synUserCallBackVer1_1：" + retval);
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void startFindPhoneCallBackCmd(Context context) {
        // The start and stop acknowledgements for 40 differ only in the last digit, 1 here and 0
        // in the stop method.
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 12 + " " + "RET,SET," + "40,1";
        LogUtil.i("wl", "openFindPhoneCallBack："+ retval);
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void stopFindPhoneCallBackCmd(Context context) {
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 12 + " " + "RET,SET," + "40,0";
        LogUtil.i("wl", "closeFindPhoneCallBack："+ retval);
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    @Override
    public void cameraUsedCallBackCmd(Context context) {
        // Acknowledges a 14 SET with value 1, using the same 12-character layout.
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 12 + " " + "RET,SET," + "14,1";
        LogUtil.i("wl", "cameraUsedCallBack："+ retval);
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    // analysis

    @Override
    public void onRealTimeStepsAnalysis() {
    }

    @Override
    public void onDeviceInfoAnalysis() {
        // The reply content is not read; views that listen for REFRESH__DEVICE reload whatever
        // they need.
        EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH__DEVICE));
    }

    @Override
    public void onHistoryStepsAnalysis(Context context, String content, String[] strings, String newcontent) {
        LogUtil.i("wl","-----CMD_GET_STEP2_DATA_1_2_0------"+content);
        LLog.d("wl","-----CMD_GET_STEP2_DATA_1_2_0------"+content);
        // When history steps come in several packets, strings[2] is read as the packet count and
        // strings[3] as this packet's number. The first packet starts the joined text; each later
        // one adds the text from its fourth comma on, and the packet whose number equals the
        // count is parsed with all before it. A single packet is parsed from newcontent as
        // passed in.
        if(Integer.parseInt(strings[2])>1){
            if(!strings[2].equals(strings[3])){
                if("1".equals(strings[3])){
                    // Receiving packet 1 replaces the buffer, so leftovers from an earlier run
                    // that never reached its last packet are dropped here.
                    newContent = new StringBuffer(content);
                }else{
                    // Each appended piece starts at the fourth comma and keeps that comma, so the
                    // joined text stays one comma-separated list.
                    newContent.append(content.substring(getIndex(content,",").get(3),content.length()));
                }
            }else{
                // getIndex(...).get(3) is the position of the fourth comma. For "a,b,c,d,rest"
                // that is 7, so the substring is ",rest". Content with fewer than four commas
                // throws IndexOutOfBoundsException.
                newContent.append(content.substring(getIndex(content,",").get(3),content.length()));
                // The buffer is not cleared after parsing; it is replaced only when the next
                // packet 1 arrives.
                stepDataAnalysisVerLocal(context, newContent.toString());
                LogUtil.i("wl","-----CMD_GET_STEP2_DATA_1_2_0---组包---"+newContent.toString());
            }
        }else {
            // The single-packet path parses the newcontent argument, not content.
            stepDataAnalysisVerLocal(context, newcontent);
        }
    }

    @Override
    public void onCurrentStepsAnalysis(Context context, String content) {
        LogUtil.i("wl","--onCurrentStepsAnalysis----"+content);
        List<PedometerLocal> pedometerLocalList = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            String[] daySteps = content.split(",");
            if (daySteps != null && daySteps.length > 0) {
                PedometerLocalDao pedometerLocalDao = new PedometerLocalDao(context);
                PedometerLocal pedometerLocaltemp = null;
                // Records start at index 2 because the first two comma fields are the reply
                // header.
                for (int i = 2; i < daySteps.length; i++) {
                    String itemString = daySteps[i];
                    if (!TextUtils.isEmpty(itemString)) {
                        String[] item = itemString.split("\\|");
                        // Only records with exactly five "|" fields are used: date, steps,
                        // distance, calories and one more field that is not read.
                        if (item != null && item.length == 5) {
                            PedometerLocal pedometerLocal = new PedometerLocal();
                            pedometerLocal.setDist(Integer.parseInt(item[2]));
                            pedometerLocal.setCal(Integer.parseInt(item[3]));
                            pedometerLocal.setStep(Integer.parseInt(item[1]));
                            pedometerLocal.setStartTime(DateTool.StrToDate(item[0], "yyyy-MM-dd").getTime() / 1000);
                            PedometerLocal pedometerLocalnow = pedometerLocalDao.getPedometersByDay(DateTool.StrToDate(item[0], "yyyy-MM-dd"));
                            // A record is skipped when the stored row for that day has the same
                            // step count, or when the last kept record has the same count. For
                            // example, repeated "…|4200|…" records for an unchanged day add
                            // nothing.
                            if (!(pedometerLocalnow != null && pedometerLocalnow.getStep() == pedometerLocal.getStep()) && !(pedometerLocaltemp != null && pedometerLocaltemp.getStep() == pedometerLocal.getStep())) {
                                pedometerLocalList.add(pedometerLocal);
                                pedometerLocaltemp = pedometerLocal;
                            }
                        }
                    }
                }
                // The list is saved even when empty, and REFRESH_STEP is posted either way.
                pedometerLocalDao.addPedometerLocal(pedometerLocalList, 0);
                EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
                // The goal check uses only the last kept record. With 8000 steps and a stored goal
                // of "6000" it passes; a goal that is not a number makes Integer.parseInt throw.
                if (pedometerLocalList.size() > 0 && pedometerLocalList.get(pedometerLocalList.size() - 1).getStep() >=
                        Integer.parseInt(SharedPreferencesUtils.getStepGoal())){
                    // Formatting the start time to "yyyy-MM-dd" and parsing it back moves it to
                    // local midnight of that day, in seconds, so every record of one day yields
                    // the same key.
                    long time = DateTool.StrToDate(DateTool.DateToStr(new Date(pedometerLocalList.get(pedometerLocalList.size() - 1).getStartTime() * 1000),
                            "yyyy-MM-dd"),"yyyy-MM-dd").getTime()/1000;
                    // The goal is recorded once per day; a later reading that also meets the goal
                    // finds isGoalAchieved true and adds nothing.
                    if (!pedometerLocalDao.isGoalAchieved(time)) {
                        pedometerLocalDao.addStepRate(time,0);
                    }
                    // The totals are uploaded with flag "0"; step increments use "1" in
                    // stepDataAnalysisVerLocal.
                    if (pedometerLocalDao.getPedometersTotal() != null && pedometerLocalDao.getPedometersTotal().size() > 0) {
                        DeviceDataController deviceDataController = new DeviceDataController();
                        JsonArray jsonArray = JsonUtil.toJsonArray(pedometerLocalDao.getPedometersTotal());
                        deviceDataController.batchUploadPedomrByLocal(jsonArray.toString(),"0", new DeviceDataController.DeviceDataCallbackListener() {
                            @Override
                            public void onSuccess(Object data) {
                                // Rows are marked as uploaded only on success; on failure they
                                // stay pending for the next upload.
                                pedometerLocalDao.updataIsUploadedByTotal();
                            }

                            @Override
                            public void onFail(String msg) {
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onHistoryHeartRateAnalysis(Context context, String content) {
        List<HeartRateLocal> heartRateLocalList = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            String[] daySteps = content.split(",");
            if (daySteps != null && daySteps.length > 0) {
                HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(context);
                // Each record after the two header fields is "yyyy-MM-dd HH:mm:ss|bpm", converted
                // to epoch seconds and a beats-per-minute integer.
                for (int i = 2; i < daySteps.length; i++) {
                    String itemString = daySteps[i];
                    if (!TextUtils.isEmpty(itemString)) {
                        String[] item = itemString.split("\\|");
                        if (item != null && item.length > 0) {
                            HeartRateLocal heartRateLocal = new HeartRateLocal();
                            heartRateLocal.setStartTime(DateTool.StrToDate(item[0], "yyyy-MM-dd HH:mm:ss").getTime() / 1000);
                            heartRateLocal.setBpm(Integer.parseInt(item[1]));
                            heartRateLocalList.add(heartRateLocal);
                        }
                    }
                }
                // Rows are saved only when at least one record parsed, but the upload of pending
                // rows runs regardless.
                if (heartRateLocalList.size() > 0) {
                    heartRateLocalDao.addHeartRateLocal(heartRateLocalList, 0, 0);
                }
                // The upload reads not-yet-uploaded rows from the DAO, so rows left pending by an
                // earlier failed upload go out too.
                uploadHeatRateLocal(context);
            }
        }
    }


    @Override
    public void onRealTimeHeartRateAnalysis(Context context, String content) {
        List<HeartRateLocal> heartRateLocalList = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            if (!TextUtils.isEmpty(content)) {
                // "x|72" uses 72; text without "|" such as "72" is parsed whole. Any other field
                // count falls back to the whole text, which Integer.parseInt rejects.
                String[] item = content.split("\\|");
                String heartrates = content;
                if (item != null && item.length == 2) {
                    heartrates = item[1];
                }
                HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(context);
                HeartRateLocal heartRateLocal = new HeartRateLocal();
                // The device sends no time for a live reading, so the phone's current time in
                // seconds is stored.
                heartRateLocal.setStartTime((new Date()).getTime() / 1000);
                heartRateLocal.setBpm(Integer.parseInt(heartrates));
                heartRateLocalList.add(heartRateLocal);
                if (heartRateLocalList.size() > 0) {
                    // The last argument, 1, is what separates this call from the history path,
                    // which passes 0.
                    heartRateLocalDao.addHeartRateLocal(heartRateLocalList, 0, 1);
                }
                uploadHeatRateLocal(context);
            }
        }
    }

    @Override
    public void onHistorySleepAnalysis(Context context, String content) {
        List<SleepInfoLocal> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            String[] daySteps = content.split(",");
            if (daySteps != null && daySteps.length > 0) {
                SleepInfoLocalDao sleepInfoLocalDao = new SleepInfoLocalDao(context);
                for (int i = 2; i < daySteps.length; i++) {
                    String itemString = daySteps[i];
                    if (!TextUtils.isEmpty(itemString)) {
                        String[] item = itemString.split("\\|");
                        // A sleep record is "yyyy-MM-dd|HH:mm|quality"; records with any other
                        // number of fields are skipped.
                        if (item != null && item.length == 3) {
                            SleepInfoLocal sleepInfoLocal = new SleepInfoLocal();
                            sleepInfoLocal.setStartTime(DateTool.StrToDate(item[0] + " " + item[1], "yyyy-MM-dd HH:mm").getTime() / 1000);
                            sleepInfoLocal.setQuality(Integer.parseInt(item[2]));
                            list.add(sleepInfoLocal);
                        }
                    }
                }
                // The parsed list is saved, and the same in-memory list, not the database, is what
                // gets uploaded below.
                sleepInfoLocalDao.addSleepInfoLocal(list, 0);

            }
            // The upload path posts REFRESH_SLEEP in every case, so the screen refreshes even when
            // nothing was parsed.
            uploadSleepLocal(context,list);
        }
    }

    @Override
    public void onSleepStatusAnalysis(Context context, String content) {
        List<SleepStatus> list = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {
            String[] daySteps = content.split(",");
            if (daySteps != null && daySteps.length > 0) {
                for (int i = 2; i < daySteps.length; i++) {
                    String itemString = daySteps[i];
                    if (!TextUtils.isEmpty(itemString)) {
                        String[] item = itemString.split("\\|");
                        // A record is "date|deep|light", where both durations are "H:M" strings.
                        if (item != null && item.length == 3) {
                            String date =item[0];
                            String[] deepDu = item[1].split(":");
                            String[] simpleDu = item[2].split(":");
                            SleepStatus sleepStatus = new SleepStatus();
                            sleepStatus.setStartTime(DateTool.StrToDate(date, "yyyy-MM-dd").getTime() / 1000);
                            // Durations become minutes: "2:30" gives 2*60+30 = 150. A part without
                            // ":" makes deepDu[1] or simpleDu[1] throw.
                            sleepStatus.setDeepDur(Integer.parseInt(deepDu[0])*60+Integer.parseInt(deepDu[1]));
                            sleepStatus.setLightDur(Integer.parseInt(simpleDu[0])*60+Integer.parseInt(simpleDu[1]));
                            list.add(sleepStatus);
                        }
                    }
                }
                SleepStatusLocalDao sleepStatusLocalDao = new SleepStatusLocalDao(context);
                sleepStatusLocalDao.addSleepStatusLocal(list,0);
            }
            uploadSleepStatusLocal(context,list);
        }
    }

    @Override
    public void onStartFindPhoneAnalysis(Context context, String content) {
        // The reply content is passed as the "who" argument; when it is null the method stops any
        // alert and starts none.
        applyRingAndVib(context,content);
    }

    @Override
    public void onStopFindPhoneAnalysis(Context context) {
        // Stops the sound and vibration and gives up audio focus if the player exists.
        stopRingAndVib(context);
    }

    @Override
    public void onOpenRemoteCameraAnalysis(Activity activity) {
        Intent intent = new Intent(activity, CameraActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 2001 must match the finishActivity call in onCloseRemoteCameraAnalysis,
        // which closes the activity started here.
        activity.startActivityForResult(intent,2001);
    }

    @Override
    public void onCloseRemoteCameraAnalysis(Activity activity) {
        // Closes only an activity this activity started with request code 2001.
        activity.finishActivity(2001);
    }

    @Override
    public void onPhotographAnalysis(Context context) {
        // The camera screen is expected to listen for this broadcast action; nothing else is sent.
        context.sendBroadcast(new Intent("com.garsavan.camera.take_picture"));
    }


    @Override
    public void onUserInfoAnalysis(String content) {
        if (!TextUtils.isEmpty(content)) {
            String[] personalInfo = content.split(",");
            if (personalInfo != null && personalInfo.length > 0) {
                String itemString;
                String item[];
                String targetStep = null;
                String gender = null;
                String height = null;
                String weight = null;
                // Each record after the header must have exactly eight "|" fields; only the first
                // four are read, and a later matching record overwrites an earlier one.
                for (int i = 2; i < personalInfo.length; i++){
                    itemString = personalInfo[i];
                    if(!TextUtils.isEmpty(itemString)){
                        item = itemString.split("\\|");
                        if (item != null && item.length == 8) {
                            String genderType = null;
                            targetStep = item[0];
                            genderType = item[1];
                            height = item[2];
                            weight = item[3];
                            // The device's gender code is inverted for storage: "0" is saved as
                            // "1", and any other value is saved as "0".
                            if ("0".equals(genderType)){
                                gender = "1";
                            }else {
                                gender = "0";
                            }
                            SharedPreferencesUtils.setGender(gender);
                            SharedPreferencesUtils.setStepGoal(targetStep);
                            SharedPreferencesUtils.setWeight(weight);
                            SharedPreferencesUtils.setHeight(height);
                            // Distance, calorie and time goals are cleared to null whenever a
                            // record is applied.
                            SharedPreferencesUtils.setDistanceGoal(null);
                            SharedPreferencesUtils.setCalorieGoal(null);
                            SharedPreferencesUtils.setTimeGoal(null);
                            SharedPreferencesUtils.setAge(DateTool.StrToDate(null, "yyyy-MM-dd").getTime()/1000);
                        }
                    }
                }
                // The values from the last matching record are uploaded; if no record had eight
                // fields, all three are still null here.
                uploadUserInfo(height, weight,gender);
            }
        }
    }

    /**
     * Requests GET,17; uploadWatchSportData calls it again after each successful upload.
     */
    public void getSportsIndex(Context context) {
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + 6 + " " + "GET," + 17;
        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
        LLog.i("wl", "synDataVersion1_1：" + retval);
    }

    public void synSportData(Context context, String type) {
        // The length follows the type: type "1" gives "GET,18,1", 8 characters.
        String payload = "GET,18,"+type;
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + payload.length() + " " +payload;
        LogUtil.i("wl", "synSportData："+ retval);

        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }

    public void synSportDataCallBack(Context context, String scenceMode, String totalPacketNumber, String packetNumber) {
        // Acknowledges one sports page by echoing the index, the page count and the page number
        // that onSportsDataAnalysis received.
        String payload = "RET,GET,18,"+scenceMode+","+totalPacketNumber+","+packetNumber;
        String retval = "KCT_PEDOMETER kct_pedometer 0 0 " + payload.length() + " " +payload;
        LogUtil.i("wl", "synSportDataCallBack："+ retval);

        Intent mSendHighIntent = new Intent();
        mSendHighIntent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        mSendHighIntent.putExtra("EXTRA_DATA", retval.getBytes());
        context.sendBroadcast(mSendHighIntent);
    }


    /**
     * Parses the joined history-step text from onHistoryStepsAnalysis, saves it, refreshes the
     * step view, then uploads pending increments.
     */
    private void stepDataAnalysisVerLocal(Context context, String content) {
        List<PedometerLocal> pedometerLocalData = new ArrayList<>();
        if (!TextUtils.isEmpty(content)) {

            PedometerLocalDao pedometerLocalDao = new PedometerLocalDao(context);

            String[] daySteps = content.split(",");
            if (daySteps != null && daySteps.length > 0) {
                String[] item = null;
                for (int i = 2; i < daySteps.length; i++) {
                    String itemString = daySteps[i];
                    if (!TextUtils.isEmpty(itemString)) {
                        item = itemString.split("\\|");
                        // Records need at least six "|" fields: date, time, a field that is not
                        // read, steps, calories and distance. For example
                        // "2024-03-05|09:00|x|350|12|260" gives 350 steps, 12 calories and
                        // distance 260.
                        if (item != null && item.length >= 6) {
                            PedometerLocal pedometerLocal = new PedometerLocal();
                            pedometerLocal.setDist(Integer.parseInt(item[5]));
                            pedometerLocal.setCal(Integer.parseInt(item[4]));
                            pedometerLocal.setStep(Integer.parseInt(item[3]));
                            // Date and time are joined and parsed as "yyyy-MM-dd HH:mm", so each
                            // record is stamped to the minute in epoch seconds.
                            pedometerLocal.setStartTime(DateTool.StrToDate(item[0] + " " + item[1], "yyyy-MM-dd HH:mm").getTime() / 1000);
                            pedometerLocalData.add(pedometerLocal);
                        }
                    }
                }
                LogUtil.i("wl","----gv68/kw01热度数据添加数据库----"+pedometerLocalData.toString());
                // The rows go through addPedometerLocalHot, not the addPedometerLocal used for
                // current-day totals.
                pedometerLocalDao.addPedometerLocalHot(pedometerLocalData, 0);
                refreshStep();
                // The upload sends what the DAO reports as increments, with flag "1", not the list
                // parsed above.
                if (pedometerLocalDao.getPedometersIncrement() != null && pedometerLocalDao.getPedometersIncrement().size() > 0) {
                    DeviceDataController deviceDataController = new DeviceDataController();
                    JsonArray jsonArray = JsonUtil.toJsonArray(pedometerLocalDao.getPedometersIncrement());
                    deviceDataController.batchUploadPedomrByLocal(jsonArray.toString(),"1", new DeviceDataController.DeviceDataCallbackListener() {
                        @Override
                        public void onSuccess(Object data) {
                            // On success the same marking method as the totals path is called.
                            pedometerLocalDao.updataIsUploadedByTotal();
                        }

                        @Override
                        public void onFail(String msg) {
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts the same REFRESH_STEP event that onCurrentStepsAnalysis posts directly.
     */
    private void refreshStep() {
        EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_STEP));
    }

    /**
     * Sports data arrives in pages. Each page is saved as a WatchTrack; pages before the one
     * flagged "end" are acknowledged, and the "end" page triggers joining, parsing and upload.
     */
    public void onSportsDataAnalysis(Context context,String operator, String[] strings, String content) {
        // The context is kept because uploadWatchSportData's callback runs later and needs it to
        // acknowledge, clear pages and send the next request.
        this.mContext = context;
        WatchTrackDao watchTrackDao = new WatchTrackDao(context);
        // strings[2], strings[3] and strings[4] are the sport index, the page count and the page
        // number; all three must be integers or parseInt throws.
        watchTrackDao.addWatchTrack(new WatchTrack(Integer.parseInt(strings[2]),Integer.parseInt(strings[3]),Integer.parseInt(strings[4]),content));
        // Any operator text containing "end" counts as the last page.
        if(operator.contains("end")){
            List<WatchTrack> watchTracks = watchTrackDao.getWatchTrackByIndex(strings[2]);
            StringBuffer stringBuffer = new StringBuffer();
            for(int i = 0;i<watchTracks.size();i++){
                // Page 1 keeps its header, and the header fields are the ones sportDataAnalysis
                // reads by index.
                if(watchTracks.get(i).getPageIndex()==1){
                    stringBuffer.append(watchTracks.get(i).getContent());
                }else{
                    int indexOf1 = watchTracks.get(i).getContent().indexOf(',');
                    int indexOf2 = watchTracks.get(i).getContent().indexOf(',',indexOf1+1);
                    int indexOf3 = watchTracks.get(i).getContent().indexOf(',',indexOf2+1);
                    int indexOf4 = watchTracks.get(i).getContent().indexOf(',',indexOf3+1);
                    int indexOf5 = watchTracks.get(i).getContent().indexOf(',',indexOf4+1);
                    // Later pages drop everything up to and including the fifth comma.
                    // "a,b,c,d,e,rest" gives "rest", joined with no separator onto the text before
                    // it.
                    String substring = watchTracks.get(i).getContent().substring(indexOf5+1);
                    LogUtil.i("wl","---CMD_GET_SPORT_DATA_2_0_1-"+substring);
                    stringBuffer.append(substring);
                }
            }
            // The split reply is passed along so the final acknowledgement can reuse its index and
            // page numbers once the upload succeeds.
            sportDataAnalysis(stringBuffer.toString(),strings);
        }else{
            // The ack echoes this page's numbers so the device can send the next page.
            synSportDataCallBack(context, strings[2], strings[3], strings[4]);
        }
    }


    private void sportDataAnalysis(String content, String[] strings) {
        LogUtil.i("wl","--------sportDataAnalysis--------"+content);
        if (!TextUtils.isEmpty(content)) {
            String[] daySteps = content.split(",");
            if (daySteps != null && daySteps.length > 0) {
                // 运动方式
                int sportsModel= Integer.parseInt(daySteps[5]);
                // 进入时间
                String[] split = daySteps[6].split("\\|");
                StringBuffer stringBuffer = new StringBuffer();
                // The start time comes as six "|" parts that are joined into "y-M-d H:m:s". With
                // any other count the builder stays empty and that empty text is parsed.
                if (split != null && split.length == 6) {
                    stringBuffer.append(split[0]);
                    stringBuffer.append("-");
                    stringBuffer.append(split[1]);
                    stringBuffer.append("-");
                    stringBuffer.append(split[2]);
                    stringBuffer.append(" ");
                    stringBuffer.append(split[3]);
                    stringBuffer.append(":");
                    stringBuffer.append(split[4]);
                    stringBuffer.append(":");
                    stringBuffer.append(split[5]);
                }
                // Here "2024|3|5|9|7|6" becomes "2024-3-5 9:7:6", parsed as yyyy-MM-dd HH:mm:ss
                // and kept in epoch seconds.
                long startTime = DateTool.StrToDate(stringBuffer.toString(), "yyyy-MM-dd HH:mm:ss").getTime() / 1000;
                // 持续时间
                int duration = Integer.parseInt(daySteps[7]);
                // 距离
                int distance = Integer.parseInt(daySteps[8])*100;
                // 卡路里
                int calorie = Integer.parseInt(daySteps[9])*1000;

                // 平均配速
                int avgPace = Integer.parseInt(daySteps[10]);
                // 平均速度
                float avgSpeed = Float.parseFloat(daySteps[11])*1000/3600;
                // 运动方式转换为上传用的编号
                switch (sportsModel) {
                    // Only device modes 1, 2, 4 and 11 are renumbered, to 8, 9, 13 and 12; any
                    // other mode is uploaded as received.
                    case 1:
                        sportsModel = 8;
                        break;
                    case 2:
                        sportsModel = 9;
                        break;
                    case 4:
                        sportsModel = 13;
                        break;
                    case 11:
                        sportsModel = 12;
                        break;
                    default:
                        break;
                }
                // 平均步幅
                String avgSpan = daySteps[12];
                // 平均步频
                String avgFrequency = daySteps[13];
                // 平均爬升
                String avgClimb = daySteps[14];
                // 平均心率
                String avgHr = daySteps[15];
                // 最长静止时长
                String maxStaticDuration = daySteps[16];
                // 静止次数
                String staticCount = daySteps[17];
                // 最大步幅
                String maxStep = daySteps[18];
                // 最小步幅
                String minStep = daySteps[19];
                // 最大心率
                String maxHr = daySteps[21];
                // 最小心率
                String minHr = daySteps[22];
                String maxMET = daySteps[23];
                // 海拔
                String[] altitude = daySteps[24].split(":");
                String[] route = daySteps[25].split(":");
                WatchSportData watchSportData = new WatchSportData();
                List<WatchSportData.Track> trackList = new ArrayList<>();
                List<WatchSportData.Heart> heartList = new ArrayList<>();
                ArrayList<WatchSportData.Stride> strideList = new ArrayList<>();
                ArrayList<WatchSportData.Speed> speedList = new ArrayList<>();
                ArrayList<WatchSportData.Pace> paceList = new ArrayList<>();
                List<WatchSportData.Alt> altList = new ArrayList<>();

                // Heart readings are the ":"-separated values of field 20, each stored as its own
                // Heart entry in order.
                String[]  heartArr= daySteps[20].split(":");
                WatchSportData.Heart heart = null;
                new HeartRateDao(mContext);
                for(int i = 0;i<heartArr.length;i++){
                    heart = watchSportData.new Heart();
                    heart.heart = heartArr[i];
                    heartList.add(heart);
                }
                for(int i = 0;i<altitude.length;i++){
                    WatchSportData.Alt alt = watchSportData.new Alt();
                    alt.alt = altitude[i];
                    altList.add(alt);
                }
                for (int i = 0;i<route.length;i++){
                    // Route points are ":"-separated "lat|lng" pairs, and entries without exactly
                    // two parts are skipped.
                    String[] loginLat = route[i].split("\\|");
                    if (loginLat != null && loginLat.length == 2) {
                        // A point is dropped when its longitude is beyond ±180 or exactly 0, or
                        // its latitude beyond ±90 or exactly 0. "22.5|113.9" is kept and "0|0" is
                        // dropped.
                        if(Double.parseDouble(loginLat[1])>180||Double.parseDouble(loginLat[1])<-180||Double.parseDouble(loginLat[1])==0){
                            continue;
                        }
                        if(Double.parseDouble(loginLat[0])>90||Double.parseDouble(loginLat[0])<-90||Double.parseDouble(loginLat[0])==0){
                            continue;
                        }
                        WatchSportData.Track track = watchSportData.new Track();
                        track.lng = loginLat[1];
                        track.lat = loginLat[0];
                        trackList.add(track);
                    }
                }
                // All numbers are uploaded as strings; avgFrequency is already a string, so
                // String.valueOf leaves it as it is.
                watchSportData.setModel(String.valueOf(sportsModel));
                watchSportData.setStartTime(String.valueOf(startTime));
                watchSportData.setDuration(String.valueOf(duration));
                watchSportData.setDistance(String.valueOf(distance));
                watchSportData.setCal(String.valueOf(calorie));
                watchSportData.setAvgPace(String.valueOf(avgPace));
                watchSportData.setAvgSpeed(String.valueOf(avgSpeed));
                watchSportData.setAvgStride(avgSpan);
                watchSportData.setAvgStep(String.valueOf(avgFrequency));
                watchSportData.setAvgAlt(avgClimb);
                watchSportData.setHeatRate(avgHr);
                watchSportData.setStaticDuration(maxStaticDuration);
                watchSportData.setStaticCount(staticCount);
                watchSportData.setStrideMax(maxStep);
                watchSportData.setStrideMin(minStep);
                watchSportData.setTrackArray(trackList);
                watchSportData.setHeartArray(heartList);
                watchSportData.setStrideArray(strideList);
                watchSportData.setSpeedArray(speedList);
                watchSportData.setPaceArray(paceList);
                watchSportData.setAltArray(altList);
                uploadWatchSportData(watchSportData,strings);
            }
        }
    }

    private void uploadWatchSportData(WatchSportData watchSportData,String[] dataStrs) {
        // Without a login nothing is sent, the device gets no final acknowledgement, and the
        // stored pages stay in WatchTrackDao.
        if (!SharedPreferencesUtils.isLogin()) {
            return;
        }
        JsonObject jsonObject = JsonUtil.toJsonObject(watchSportData);
        DeviceDataController deviceDataController = new DeviceDataController();
        if (watchSportData != null) {
            deviceDataController.batchUploadSportData(jsonObject.toString(), new DeviceDataController.DeviceDataCallbackListener() {
                @Override
                public void onSuccess(Object data) {
                    // The final page is acknowledged only after the server accepts the data, using
                    // the index and page numbers of the "end" reply.
                    synSportDataCallBack(mContext, dataStrs[2], dataStrs[3],dataStrs[4]);
                    // All stored pages are deleted, not just those of this index.
                    new WatchTrackDao(mContext).deleteWatchTrack();
                    // Asks for the sports index again; a new index reply can start the next page
                    // sequence.
                    getSportsIndex(mContext);
                    EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SPORTS));
                }

                @Override
                public void onFail(String msg) {
                    LogUtil.i("wl","------同步手表运动数据失败-----"+msg);
                }
            });
        }
    }

    /**
     * The sleep upload path posts REFRESH_SLEEP on every outcome: not logged in, success, failure
     * and a null array.
     */
    private void uploadSleepLocal(Context context, List<SleepInfoLocal> sleepInfosList) {
        if (!SharedPreferencesUtils.isLogin()) {
            refreshSleep();
            return;
        }
        JsonArray jsonArray = JsonUtil.toJsonArray(sleepInfosList);
        // Only a null array skips the request; an empty list is still sent.
        if (jsonArray != null) {
            new DeviceDataController().batchUploadSleepByLocal(jsonArray.toString(), new DeviceDataController.DeviceDataCallbackListener() {
                @Override
                public void onSuccess(Object data) {
                    refreshSleep();
                }

                @Override
                public void onFail(String msg) {
                    LogUtil.i("wl", msg);
                    refreshSleep();
                }
            });
        } else {
            refreshSleep();
        }
    }
    /**
     * Mirrors uploadSleepLocal for the per-day sleep durations and also refreshes the sleep view
     * on every outcome.
     */
    private void uploadSleepStatusLocal(Context context, List<SleepStatus> sleepStatuslist) {
        if (!SharedPreferencesUtils.isLogin()) {
            refreshSleep();
            return;
        }
        JsonArray jsonArray = JsonUtil.toJsonArray(sleepStatuslist);
        if (jsonArray != null) {
            new DeviceDataController().batchUploadSleepStatusByLocal(jsonArray.toString(), new DeviceDataController.DeviceDataCallbackListener() {
                @Override
                public void onSuccess(Object data) {
                    refreshSleep();
                }

                @Override
                public void onFail(String msg) {
                    LogUtil.i("wl", msg);
                    refreshSleep();
                }
            });
        } else {
            refreshSleep();
        }
    }


    /**
     * Public so other code can flush pending heart rates; REFRESH_HEART_RATE is posted on every
     * path.
     */
    public void uploadHeatRateLocal(Context context) {
        if (!SharedPreferencesUtils.isLogin()) {
            refreshHeart();
            return;
        }
        HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(context);
        // Sends every row the DAO reports as not uploaded, not only the rows just parsed.
        JsonArray jsonArray = JsonUtil.toJsonArray(heartRateLocalDao.getDataByNotUploaded());
        if (jsonArray != null) {
            new DeviceDataController().batchUploadHeartRateByLocal(jsonArray.toString(), new DeviceDataController.DeviceDataCallbackListener() {
                @Override
                public void onSuccess(Object data) {
                    // Rows are marked uploaded only on success, so failed rows are tried again on
                    // the next call.
                    heartRateLocalDao.updataIsUploaded();
                    refreshHeart();
                }

                @Override
                public void onFail(String msg) {
                    LogUtil.i("wl", msg);
                    refreshHeart();
                }
            });
        } else {
            refreshHeart();
        }
    }

    /**
     * Posts the event the heart-rate views listen for.
     */
    private void refreshHeart() {
        EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_HEART_RATE));
    }
    /**
     * Posts the event the sleep views listen for.
     */
    private void refreshSleep() {
        EventBus.getDefault().post(new MainEvent(MainEvent.REFRESH_SLEEP));
    }

    /**
     * Sends height, weight and gender as three separate requests, each with every other field
     * null; results are ignored and the three do not depend on each other.
     */
    private void uploadUserInfo(String height, String weight,String gender) {
        if (!SharedPreferencesUtils.isLogin()) {
            return;
        }
        UserController userController = new UserController();
        //上传身高
        userController.changeUserInfo(null, null, height, null, null, null, null, new UserController.UserCallbackListener() {

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(String msg) {

            }
        });
        // This request carries only the weight.
        userController.changeUserInfo(null, null, null, weight, null, null, null, new UserController.UserCallbackListener() {

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(String msg) {

            }
        });
        // 上传性别
        userController.changeUserInfo(null, null, null, null, null, gender, null, new UserController.UserCallbackListener() {

            @Override
            public void onSuccess(Object data) {
            }

            @Override
            public void onFail(String msg) {

            }
        });
    }


    /**
     * With repeat index 0 the pattern loops: wait 500 ms, vibrate 500 ms, again until cancel() is
     * called.
     */
    private static final long[] VIBRATE_PATTERN = {500, 500};
    /**
     * Non-null only between applyRingAndVib and stopRingAndVib; other methods test it for null
     * before use.
     */
    private MediaPlayer mMediaPlayer = null;
    private Vibrator mVibrator = null;
    /**
     * Set by applyRingAndVib and onSportsDataAnalysis; the audio-focus listener and the sports
     * upload callback read it, so one of those must run first.
     */
    private Context mContext;



    /**
     * Overwritten with the ring stream volume on each alert.
     */
    private static int RING_TONE_VOLUMN = 10;
    private static final String RINGTONE_NAME = "music/Alarm_Beep_03.ogg";

    /**
     * Holds the asset opened for the alarm sound; it is reassigned on each alert that plays sound.
     */
    private AssetFileDescriptor mRingtoneDescriptor = null;
    /**
     * Reacts to audio focus changes while the alert plays: a loss pauses, 0 or a transient gain
     * stops, and a full gain resumes.
     */
    AudioManager.OnAudioFocusChangeListener mAudioListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            LogUtil.i("wl", "onAudioFocusChange:" + focusChange);
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    pauseRingAndVib();
                    break;
                // Code 0 is treated like AUDIOFOCUS_GAIN_TRANSIENT and stops the alert.
                case 0:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    stopRingAndVib(mContext);
                    break;
                // Resuming restarts the player if present and starts vibration again.
                case AudioManager.AUDIOFOCUS_GAIN:
                    replayRingAndVib(mContext);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Does nothing when neither a player nor a vibrator exists, so it can run before every new
     * alert.
     */
    private void stopRingAndVib(Context context) {
        LogUtil.i("wl", "stopRingAndVib");

        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Focus is abandoned only when a player existed, because focus is requested only on
            // the sound path.
            am.abandonAudioFocus(mAudioListener);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    /**
     * The player is kept so replayRingAndVib can resume it, while the vibrator is dropped and
     * fetched again on replay.
     */
    private void pauseRingAndVib() {
        LogUtil.i("wl", "pauseRingAndVib");
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    private void replayRingAndVib(Context context) {
        LogUtil.i("wl", "replayRingAndVib");
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
        // A new Vibrator is fetched each time because pauseRingAndVib set the field to null.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mVibrator.vibrate(VIBRATE_PATTERN, 0);
    }

    /**
     * The context is stored first so the focus listener and error listener can use it later.
     */
    private void applyRingAndVib(Context context, String who) {
        mContext = context;
        LogUtil.i("wl","applyRingAndVib: " + who);
        // Any earlier alert is stopped first, so repeated calls never leave two players running.
        stopRingAndVib(context);

        if (who == null) {  /** if received data from are null */
            return;
        }

        /** when notify with identify device that is enabled while find phone called:
         1. making some beep on phone for warning user
         2. shake */
        boolean ringToneEnabler =
                AlertSettingReadWriter.getSwtichPreferenceEnabled(context,
                        "ringtone_preference", true);
        boolean vibEnabler =
                AlertSettingReadWriter.getSwtichPreferenceEnabled(context,
                        "vibration_preference", true);
        LogUtil.i("wl", "applyRingAndVib: ringToneEnabler:" + ringToneEnabler + ", vibEnabler:" + vibEnabler);

        // Both preference switches default to true when unset.
        if (ringToneEnabler) {
            AssetManager am = mContext.getAssets();
            try {
                // If the asset cannot be opened, the error is only printed and the descriptor
                // keeps its previous value.
                mRingtoneDescriptor = am.openFd(RINGTONE_NAME);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mMediaPlayer = new MediaPlayer();
            try {
                mMediaPlayer.setDataSource(mRingtoneDescriptor.getFileDescriptor(), mRingtoneDescriptor.getStartOffset(),
                        mRingtoneDescriptor.getLength());

                // Looping keeps the beep going until stopRingAndVib runs.
                mMediaPlayer.setLooping(true);

                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The alarm stream is set to the phone's ring volume, so the alert is as loud as
                // an incoming call.
                RING_TONE_VOLUMN = audioManager.getStreamVolume(AudioManager.STREAM_RING);
                audioManager.setStreamVolume(AudioManager.STREAM_ALARM, RING_TONE_VOLUMN, 0);

                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);

                // On a playback error the whole alert is torn down; returning false lets
                // MediaPlayer also treat the error as not handled.
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        LogUtil.e("wl", "Media Player onError:" + what);
                        stopRingAndVib(mContext);
                        return false;
                    }
                });

                mMediaPlayer.prepare();
                // Focus is requested as a transient gain right before start, so the listener gets
                // the later loss and gain events.
                audioManager.requestAudioFocus(mAudioListener, AudioManager.STREAM_ALARM, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                mMediaPlayer.start();
            } catch (IllegalStateException e) {
                LogUtil.e("wl", "Media Player IllegalStateException");
                e.printStackTrace();
            } catch (IOException e) {
                LogUtil.e("wl", "Media Player IOException");
                e.printStackTrace();
            }
        }

        // Vibration runs independently of the sound and repeats until cancelled.
        if (vibEnabler) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            mVibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }


    /**
     * Returns the start index of each occurrence of s in str, in order, by cutting str after each
     * match and keeping a running offset; an empty result means no match.
     */
    private List<Integer> getIndex(String str,String s){
        List<Integer> integerList = new ArrayList<>();
        int value = 0;
        while (true){
            if(str.indexOf(s)==-1){
                break;
            }
            // The running total adds the length up to and including the match, and subtracting
            // s.length() gives that match's absolute index. For "a,b" with ",", value becomes 2
            // and index 1 is added.
            value += str.substring(0,str.indexOf(s)+s.length()).length();
            integerList.add(value-s.length());
            // The rest after the match is searched next, so matches never overlap.
            str = str.substring(str.indexOf(s)+s.length());
        }
        return integerList;
    }
}
