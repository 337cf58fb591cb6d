/*
 * Edits one alarm clock, saves or deletes it through WatchClockDao, then sends the whole stored
 * list to the connected watch. onViewCreated wires the buttons, builds the hour and minute wheels,
 * and then loads the clock from the "data" extra or creates one for the current time. The wheels
 * and the week popup write straight into the shared mClock. showRepeatStatus turns the week value
 * into the eight-slot boolean_data array and the repeat label. setClock rereads the database after
 * a save or delete and picks a send path by the stored watch type.
 */
package com.king.world.linkto.sports.ui.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.bean.WristbandAlarm;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.Clock;
import com.king.world.linkto.sports.db.dao.WatchClockDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.view.ChooseWeekPopupWindow;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ClockSettingActivity extends BaseActivity implements View.OnClickListener{

    private Button btn_cancel;
    private Button btn_save;
    private Button btn_delete;
    private int index=0;
    private TextView tv_title;
    private TextView tv_repeat_status;
    /**
     * The clock being edited, which every handler writes into. It only reaches the database when
     * Save is pressed, so Cancel drops all changes.
     */
    private Clock mClock;
    private WheelView hour_wheelview;
    private WheelView min_wheelview;
    private ChooseWeekPopupWindow chooseWeekPopupWindow;
    private RelativeLayout rlyt_repeat;
    private WatchClockDao mWatchClockDao;
    /**
     * Rebuilt from the stored list on each setClocksByKW50 call.
     */
    private ArrayList<WristbandAlarm> mAlarmList;
    private Disposable mDisposable;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clock_setting;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_save = (Button) findViewById(R.id.btn_save);
        tv_title=findViewById(R.id.tv_title);
        tv_repeat_status=findViewById(R.id.tv_repeat_status);
        tv_title.setText(getString(R.string.alarm_setting));
        rlyt_repeat=findViewById(R.id.rlyt_repeat);
        btn_delete=findViewById(R.id.btn_delete);
        btn_save.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        rlyt_repeat.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
        // initView must run before initData, because initData selects positions on the wheels that
        // initView creates and fills.
        initView();
        initData();
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rlyt_repeat:
                // The popup reports a week value: 0 means one-time (circulation 1), and any other
                // value is treated as a weekday pattern (circulation 7). showRepeatStatus then
                // recomputes boolean_data and the label from it.
                chooseWeekPopupWindow = new ChooseWeekPopupWindow(this, mClock,new ChooseWeekPopupWindow.onSaveClickListener() {
                    @Override
                    public void onSave(int week) {
                        LogUtil.i("wl","----onSave------"+week);
                        chooseWeekPopupWindow.dismiss();
                        if (week==0){
                            mClock.setCirculation(1);
                        }else{
                            mClock.setCirculation(7);
                        }
                        mClock.setWeek(week);
                        showRepeatStatus();
                    }
                });
                chooseWeekPopupWindow.showAtLocation((View) findViewById(R.id.llyt_content), Gravity.LEFT|Gravity.TOP,0,0);

                break;
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_save:
                mWatchClockDao = new WatchClockDao(this);
                // A saved clock is always switched on. An existing id updates its row; otherwise
                // the insert's row id, cast to int, becomes the clock's id so the copy held here
                // matches the database.
                mClock.setTurnOn(true);
                if (mWatchClockDao.isExist(mClock.getId())){
                    mWatchClockDao.updateWatchClockById(mClock);
                }else{
                    int rowID = (int) mWatchClockDao.addWatchClock(mClock);
                    mClock.setId(rowID);
                }
                // setClock rereads the table, so it must follow the database write above, and it
                // relies on mWatchClockDao having just been set.
                setClock();
                finish();
                break;
            case R.id.btn_delete:
                mWatchClockDao = new WatchClockDao(this);
                mWatchClockDao.deleteWatchClockById(mClock.getId());
                // If the last clock was deleted, the list is empty. Every path then sends the
                // empty list, and the KW39 and KW11 paths also show delete_alarm_tip.
                setClock();
                finish();
                break;
        }
    }

    private void initView() {
        hour_wheelview = (WheelView) findViewById(R.id.hour_wheelview);
        min_wheelview = (WheelView) findViewById(R.id.min_wheelview);
        // The hour labels "0" to "23" and minute labels "0" to "59" sit at the position equal to
        // their value. So setSelection(value) selects the matching label, and the listeners can
        // parse the label back into the number.
        hour_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        hour_wheelview.setSkin(WheelView.Skin.Holo);
        hour_wheelview.setWheelData(createHour());
        hour_wheelview.setWheelSize(5);

        min_wheelview.setWheelAdapter(new ArrayWheelAdapter(this));
        min_wheelview.setSkin(WheelView.Skin.Holo);
        min_wheelview.setWheelData(createMin());
        min_wheelview.setWheelSize(5);

        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.parseColor("#ffffff");
        style.selectedTextColor = 0xff1b1b1b;
        style.textColor = Color.parseColor("#999999");
        style.selectedTextZoom = 1.2f;
        style.holoBorderColor = 0xfff2f2f2;

        hour_wheelview.setStyle(style);
        min_wheelview.setStyle(style);

        index=getIntent().getIntExtra("index",0);
        hour_wheelview.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Parses the selected label rather than using the position. With createHour's
                // labels both give the same number, e.g. label "7" at position 7.
                mClock.setHour(Integer.parseInt(hour_wheelview.getSelectionItem().toString()));
            }
        });

        min_wheelview.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                mClock.setMinute(Integer.parseInt(min_wheelview.getSelectionItem().toString()));
            }
        });

    }

    private void initData(){
        // The list screen passes the tapped Clock, while the add button passes none. In that case
        // a clock is built from the current hour and minute and today's date with a 1-based month,
        // with week 0 and circulation 1, switched off.
        mClock = (Clock) getIntent().getSerializableExtra("data");
        if (mClock==null){
            mClock = new Clock();
            Calendar ca = Calendar.getInstance();
            //小时（24小时制）
            int mHour = ca.get(Calendar.HOUR_OF_DAY);
            //分钟
            int mMinute	= ca.get(Calendar.MINUTE);
            int mYear = ca.get(Calendar.YEAR);
            int mMonth = ca.get(Calendar.MONTH)+1;
            int mDay = ca.get(Calendar.DAY_OF_MONTH);
            mClock.setHour(mHour);
            mClock.setMinute(mMinute);
            mClock.setWeek(0);
            mClock.setCirculation(1);
            mClock.setTurnOn(false);
            mClock.setYear(mYear);
            mClock.setMonth(mMonth);
            mClock.setDay(mDay);
            hour_wheelview.setSelection(mHour);
            min_wheelview.setSelection(mMinute);
        }
        // Runs in both cases, so an existing clock's stored hour and minute end up selected on the
        // wheels.
        hour_wheelview.setSelection(mClock.getHour());
        min_wheelview.setSelection(mClock.getMinute());
        showRepeatStatus();
    }

    /**
     * Fills boolean_data, where slots 1 to 7 stand for Monday to Sunday and slot 0 copies the on
     * state in the one-time branches, and sets the repeat label. The KW50 and KW11 senders read
     * only slots 1 to 7.
     */
    private void showRepeatStatus(){
        StringBuffer buffer=new StringBuffer();
        // With circulation 1 and week 0, no day is flagged and the label reads not_repeating. With
        // circulation 1 and a nonzero week, all seven days are flagged.
        if (mClock.getCirculation()==1){//代表未设置情况 一次性
            if (mClock.getWeek()==0){
                tv_repeat_status.setText(getString(R.string.not_repeating));
                boolean[] bArrayData = new boolean[8];
                if (mClock.isTurnOn()){
                    bArrayData[0]=true;
                }else{
                    bArrayData[0]=false;
                }
                bArrayData[1]=false;
                bArrayData[2]=false;
                bArrayData[3]=false;
                bArrayData[4]=false;
                bArrayData[5]=false;
                bArrayData[6]=false;
                bArrayData[7]=false;
                mClock.setBoolean_data(bArrayData);
            }else{
                buffer.append(getString(R.string.every_day));
                boolean[] bArrayData = new boolean[8];
                if (mClock.isTurnOn()){
                    bArrayData[0]=true;
                }else{
                    bArrayData[0]=false;
                }
                bArrayData[1]=true;
                bArrayData[2]=true;
                bArrayData[3]=true;
                bArrayData[4]=true;
                bArrayData[5]=true;
                bArrayData[6]=true;
                bArrayData[7]=true;
                mClock.setBoolean_data(bArrayData);
            }
        }else{
            //获取星期的二进制（补足8位）
            String binaryString = Integer.toBinaryString(mClock.getWeek());
            // Every slot starts false, and slot 0 is not set in this branch.
            boolean[] bArrayData = new boolean[8];
            // Left-pads with '0' to eight chars: week 65 gives "1000001", which becomes
            // "01000001". A week above 255 gives more than eight digits, skips the padding and
            // fails the length check below, so no day is flagged and the label is empty.
            if (binaryString.length()!=8){
                StringBuffer buffer1=new StringBuffer();
                for (int i=0;i<8-binaryString.length();i++){
                    buffer1.append(0);
                }
                binaryString=buffer1.append(binaryString).toString();
            }
            //高位(7位) 低位(0位)
            char[] chars = binaryString.toCharArray();

            // chars[1] to chars[7] hold bits 6 down to 0. Bit 6 is Sunday (slot 7), and bits 5 to
            // 0 are Monday to Saturday (slots 1 to 6); bit 7 at chars[0] is never read.
            // chars[i]-48 turns the digit into 0 or 1. For "01000001", slots 7 and 6 are set and
            // the label lists Sunday, then Saturday.
            if (chars.length==8){
                if (chars[1]-48==1){
                    buffer.append(getString(R.string.sun));
                    bArrayData[7]=true;
                }
                if (chars[2]-48==1){
                    // A comma is added only once the label already holds a day.
                    if (!TextUtils.isEmpty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getString(R.string.mon));
                    bArrayData[1]=true;
                }
                if (chars[3]-48==1){
                    if (!TextUtils.isEmpty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getString(R.string.tues));
                    bArrayData[2]=true;
                }
                if (chars[4]-48==1){
                    if (!TextUtils.isEmpty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getString(R.string.wed));
                    bArrayData[3]=true;
                }
                if (chars[5]-48==1){
                    if (!TextUtils.isEmpty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getString(R.string.thur));
                    bArrayData[4]=true;
                }
                if (chars[6]-48==1){
                    if (!TextUtils.isEmpty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getString(R.string.fri));
                    bArrayData[5]=true;
                }
                if (chars[7]-48==1){
                    if (!TextUtils.isEmpty(buffer.toString())){
                        buffer.append(",");
                    }
                    buffer.append(getString(R.string.sat));
                    bArrayData[6]=true;
                }
            }
            mClock.setBoolean_data(bArrayData);
            tv_repeat_status.setText(buffer.toString());
        }
    }

    /**
     * Sends every stored clock, not only the edited one, so the watch's list follows the database.
     * Watch type "22" sends through the band utility only when it exists and kw39IsConnected is
     * set; otherwise nothing is sent and no message shows. Type "23" goes to setClocksByKW50, and
     * any other type goes to setClockByKW11.
     */
    private void setClock(){
        List<Clock> watchClock = mWatchClockDao.getWatchClock();
        // The dao gives null when no clock is left; the watch is then sent the empty list.
        if (watchClock==null){
            watchClock=new ArrayList<>();
        }
        if (SharedPreferencesUtils.getWatchType().equals("22")){
            if (MyApplication.instance.getBandUtil() != null && MainActivity.kw39IsConnected){
                MyApplication.instance.getBandUtil().setClocks(watchClock);
                if (watchClock.size()==0){
                    Toast.makeText(getApplicationContext(), getString(R.string.delete_alarm_tip), Toast.LENGTH_SHORT).show();
                }
            }
        }else if (SharedPreferencesUtils.getWatchType().equals("23")){
            setClocksByKW50(watchClock);
        }else{
            setClockByKW11(watchClock);
        }
    }

    private ArrayList<String> createHour(){
        ArrayList<String> list = new ArrayList<String>();
        int index=0;
        while (index<24){
            list.add(String.valueOf(index));
            index++;
        }
        return list;
    }

    private ArrayList<String> createMin(){
        ArrayList<String> list = new ArrayList<String>();
        int index=0;
        while (index<60){
            list.add(String.valueOf(index));
            index++;
        }
        return list;
    }

    /**
     * Alarm ids are list positions, 0 to n-1 in database order. Repeat day j (Monday 1 to Sunday
     * 7) is passed as flag 1 << (j-1), e.g. Monday 1 and Sunday 64. An empty list is sent as is.
     */
    private void setClocksByKW50(List<Clock> list){
        //设置KW50的闹钟
        mAlarmList=new ArrayList<>();
        // setClock never passes null, so for its calls the empty list still reaches setAlarmList.
        if (list!=null){
            for (int i=0;i<list.size();i++){
                Clock mClock = list.get(i);
                WristbandAlarm mWristbandAlarm=new WristbandAlarm();
                mWristbandAlarm.setAlarmId(i);
                mWristbandAlarm.setHour(mClock.getHour());
                mWristbandAlarm.setMinute(mClock.getMinute());
                // Slot 0 is skipped here; the alarm's enable flag comes from isTurnOn instead.
                boolean[] boolean_data = mClock.getBoolean_data();
                int mask=0;
                for (int j=1;j<boolean_data.length;j++){
                    if (boolean_data[j]){
                        switch (j){
                            case 1:
                                mask = WristbandAlarm.setRepeatEnable(mask,1,true);
                                break;
                            case 2:
                                mask = WristbandAlarm.setRepeatEnable(mask,2,true);
                                break;
                            case 3:
                                mask = WristbandAlarm.setRepeatEnable(mask,4,true);
                                break;
                            case 4:
                                mask = WristbandAlarm.setRepeatEnable(mask,8,true);
                                break;
                            case 5:
                                mask = WristbandAlarm.setRepeatEnable(mask,16,true);
                                break;
                            case 6:
                                mask = WristbandAlarm.setRepeatEnable(mask,32,true);
                                break;
                            case 7:
                                mask = WristbandAlarm.setRepeatEnable(mask,64,true);
                                break;
                        }
                    }
                }
                mWristbandAlarm.setRepeat(mask);
                mWristbandAlarm.setEnable(mClock.isTurnOn());
                mAlarmList.add(mWristbandAlarm);
            }
            // The result is observed on the main thread and only logged, so a failure does not
            // reach the user and the database keeps the saved change.
            mDisposable = WristbandApplication.getWristbandManager().setAlarmList(mAlarmList)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            LogUtil.i("wl","kw50"+"闹钟设置成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            LogUtil.i("wl","kw50"+"闹钟设置失败："+throwable);
                        }
                    });
        }
    }

    /**
     * Acts only while KCTBluetoothManager reports STATE_CONNECTED; otherwise the no_connect toast
     * shows and the database change stays unsent. Each clock becomes a map of enable, hour,
     * minute, type 1 and a repeat string of seven '0'/'1' chars for slots 1 to 7, Monday first.
     * For example, Monday and Sunday give "1000001".
     */
    private void setClockByKW11(List<Clock> list){
        if (KCTBluetoothManager.getInstance().getConnectState()==KCTBluetoothManager.STATE_CONNECTED){
            if (list!=null&&list.size()>0){
                ArrayList<HashMap<String, Object>> mParams=new ArrayList<>();
                for (Clock mClock:list){
                    StringBuffer buffer=new StringBuffer();
                    boolean[] boolean_data = mClock.getBoolean_data();
                    for (int i=1;i<boolean_data.length;i++){
                        if (boolean_data[i]){
                            buffer.append(1);
                        }else{
                            buffer.append(0);
                        }
                    }
                    LogUtil.i("wl","---setClockByKW11-----"+buffer.toString());
                    HashMap<String, Object> map=new HashMap<String ,Object>();
                    map.put("enable",mClock.isTurnOn());
                    map.put("hour",mClock.getHour());
                    map.put("minute",mClock.getMinute());
                    map.put("repeat",buffer.toString());
                    map.put("type",1);
                    mParams.add(map);
                }

                // The packed command is sent only when packing returned bytes.
                byte[] result = BLEBluetoothManager.BLE_COMMAND_a2d_setAlarmClock_pack(mParams);
                if (result!=null){
                    KCTBluetoothManager.getInstance().sendCommand_a2d(result);
                }
            }else{
                // With no clocks stored, an empty parameter list is still packed and sent to the
                // watch.
                KCTBluetoothManager.getInstance().sendCommand_a2d(BLEBluetoothManager.BLE_COMMAND_a2d_setAlarmClock_pack(new ArrayList<HashMap<String, Object>>()));
                Toast.makeText(getApplicationContext(), getString(R.string.delete_alarm_tip), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getApplicationContext(), getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
        }
    }

}
