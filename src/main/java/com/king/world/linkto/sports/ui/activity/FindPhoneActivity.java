/*
 * Full-screen prompt shown while the phone is being located. It labels the signal source with the
 * stored device name, and its stop button is the way out: the button announces the stop over
 * EventBus and then closes the screen with RESULT_OK.
 */
package com.king.world.linkto.sports.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.event.MainEvent;

import org.greenrobot.eventbus.EventBus;

public class FindPhoneActivity extends BaseActivity implements View.OnClickListener {


    private Button btn_stop;
    private TextView tv_signal_source;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_find_phone;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        tv_signal_source = (TextView) findViewById(R.id.tv_signal_source);
        btn_stop = (Button) findViewById(R.id.btn_stop);
        tv_signal_source.setText(getString(R.string.signal_source) + SharedPreferencesUtils.getDeviceName());
        btn_stop.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected void initToolbar() {

    }

    /**
     * Left empty so the base back handling does not run here, which leaves the stop button as the
     * way to close the screen.
     */
    @Override
    public void onBackPressedSupport() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_stop:
                // Posted before finish so that subscribers on the default bus learn of the stop as
                // this screen closes; the caller also receives RESULT_OK with no data.
                EventBus.getDefault().post(new MainEvent(MainEvent.STOP_FIND_PHONE));
                setResult(Activity.RESULT_OK, null);
                finish();
                break;
        }
    }
}
