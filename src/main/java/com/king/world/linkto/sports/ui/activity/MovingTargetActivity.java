/*
 * Lets the user pick a daily step goal on a wheel and saves it. The wheel's entries depend on the
 * stored protocol type, and the entry equal to the saved goal is preselected. On save, the chosen
 * goal is sent to the device in a way chosen by the stored watch type. It is then written through
 * SharedPreferencesUtils and the screen closes.
 */
package com.king.world.linkto.sports.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.sdk.blesdk.external.callback.SportAimSetCallback;
import com.garmetor.wristband2.WristbandApplication;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.MyBigDecimal;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;

//运动目标
@SuppressLint("CheckResult")
public class MovingTargetActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private WheelView profile_WheelView;
    /**
     * Wheel position of the goal: set while building the list, then read back from the wheel on
     * save.
     */
    private int index;  //集合索引
    private TextView tv_title;
    private Button btn_save;
    private ArrayList<String> list;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_sports_target;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.sport_target));
        btn_save = findViewById(R.id.btn_right);
        btn_save.setVisibility(View.VISIBLE);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        btn_save.setOnClickListener(this);

    }
    @Override
    protected void initEventAndData() {
        init();
    }
    private void init() {
        initWheel();
    }

    private void initWheel() {
        profile_WheelView = (WheelView) findViewById(R.id.profile_wheelview);
        profile_WheelView.setWheelAdapter(new ArrayWheelAdapter(this));
        profile_WheelView.setSkin(WheelView.Skin.Holo);
        // createProfile sets index as a side effect, so it must run before setSelection below. If
        // the saved goal is not in the list, index stays 0 and the first entry is selected.
        profile_WheelView.setWheelData(createProfile());

        profile_WheelView.setWheelSize(5);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.parseColor("#00D8D8D8");
        style.selectedTextColor = 0xff333333;
        style.textColor = Color.parseColor("#999999");
        style.textSize = 20;
        style.selectedTextZoom = 1.2f;
        style.holoBorderColor = Color.parseColor("#00D8D8D8");
        profile_WheelView.setStyle(style);
        profile_WheelView.setSelection(index);
    }
    //加数据
    private ArrayList<String> createProfile() {
        list = new ArrayList<>();
        // Types 0 and 1 give 33 entries from 4000 to 20000 in steps of 500 (i = 32 gives
        // 32*500+4000). Type 2 gives 96 entries from 4000 to 99000 in steps of 1000. Any other
        // type leaves the list empty, and a non-numeric stored type makes parseInt throw.
        switch (Integer.parseInt(SharedPreferencesUtils.getBtProtocolType())){
            case 0:
                for(int i=0;i<=32;i++){
                    int labelStep=i*500+4000;
                    // The saved goal is compared as text. "8000" selects i = 8 here (8*500+4000)
                    // and i = 4 for type 2.
                    if(SharedPreferencesUtils.getStepGoal().equals(String.valueOf(labelStep))){
                        index=i;
                    }
                    list.add(String.valueOf(labelStep));
                }
                break;
            case 1:
                for(int i=0;i<=32;i++){
                    int labelStep=i*500+4000;
                    if(SharedPreferencesUtils.getStepGoal().equals(String.valueOf(labelStep))){
                        index=i;
                    }
                    list.add(String.valueOf(labelStep));
                }
                break;
            case 2:
                for(int i=0;i<=95;i++){
                    int labelStep=i*1000+4000;
                    if(SharedPreferencesUtils.getStepGoal().equals(String.valueOf(labelStep))){
                        index=i;
                    }
                    list.add(String.valueOf(labelStep));
                }
                break;
            default:
                break;

        }

        return list;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_right:
                // An empty list leaves nothing to save, so the click does nothing.
                if(list.isEmpty()){
                    break;
                }
                index=profile_WheelView.getCurrentPosition();
                // Watch type "8": the goal is stored and the screen closed only after the device
                // confirms. Either failure callback just shows a toast and leaves the screen open.
                if(SharedPreferencesUtils.getWatchType().equals("8")){
                    MyApplication.instance.mBlePresenter.setSportAim(Integer.parseInt(list.get(index)), new SportAimSetCallback() {
                        @Override
                        public void onSetSportAimSuccess() {
                            SharedPreferencesUtils.setStepGoal(list.get(index));
                            finish();
                        }

                        @Override
                        public void onSetSportAimFailed() {
                            Toast.makeText(getApplicationContext(), getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
                        }
                        @Override
                        public void onOperationFailed(int i) {
                            LogUtil.i("wl","-----运动目标设置失败----"+i);
                            Toast.makeText(getApplicationContext(), getString(R.string.set_fail), Toast.LENGTH_SHORT).show();
                        }
                    });

                }else if(SharedPreferencesUtils.getWatchType().equals("23")){
                    if(WristbandApplication.getWristbandManager().isConnected()){
                        int goalStep=Integer.parseInt(list.get(index));
                        // Time is steps times 60, and calories are weight times time times 0.8214,
                        // truncated to int. For 8000 steps and a stored weight of "60", time is
                        // 480000 and calories 23656320.
                        int goalTime=goalStep*60;
                        int goalCalorie=(int)MyBigDecimal.mul(MyBigDecimal.mul(Double.parseDouble(SharedPreferencesUtils.getWeight()),goalTime),0.8214);
                        LogUtil.i("wl","kw50设置运动目标："+goalStep+","+goalTime+","+goalCalorie);
                        WristbandApplication.getWristbandManager().setExerciseTarget(goalStep,goalTime, goalCalorie)
                                .observeOn(AndroidSchedulers.mainThread())  // switch to UI thread
                                .subscribe(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        LogUtil.e("wl","kw50设置运动目标"+throwable);
                                    }
                                });
                    }
                    // The goal is stored and the screen closed right away, whether or not the
                    // wristband was connected and without waiting for its result; a device error
                    // is only logged.
                    SharedPreferencesUtils.setStepGoal(list.get(index));
                    finish();
                }else{
                    // Other watch types store the goal locally without contacting any device.
                    SharedPreferencesUtils.setStepGoal(list.get(index));
                    finish();
                }
                break;
        }
    }
}
