/*
 * Shows a temperature alarm that the back key cannot close. The message is formatted from the
 * "temperature" extra, and the OK button posts MainEvent.BODY_TEMPERATURE_ALARM_OK, sets RESULT_OK
 * and finishes.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.ui.event.MainEvent;

import org.greenrobot.eventbus.EventBus;

public class TemperatureAlarmActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_alarm_tip;
    private Button btn_ok;
    private double temperature;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_temperature_alarm;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        btn_ok = (Button) findViewById(R.id.btn_ok);
        tv_alarm_tip = (TextView) findViewById(R.id.tv_alarm_tip);
        btn_ok.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {
        // Extras must be present, or getExtras() returns null here. The value is appended with ℃
        // before formatting, so 37.5 fills the placeholder as "37.5℃".
        temperature = getIntent().getExtras().getDouble("temperature");
        String tip = getResources().getString(R.string.temperature_alarm_tip);
        tv_alarm_tip.setText(String.format(tip, temperature + "℃"));
    }

    @Override
    public void onBackPressedSupport() {
        //禁止返回
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Posted before finishing so listeners learn the alarm was acknowledged.
            EventBus.getDefault().post(new MainEvent(MainEvent.BODY_TEMPERATURE_ALARM_OK));
            setResult(RESULT_OK, null);
            finish();
        }
    }
}
