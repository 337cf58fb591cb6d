/*
 * Lists the blood pressure readings that getBloodPressuresByDay returns for the timestamp in the
 * "times" extra, and its legend row links to BloodPressureEncyclopediaActivity. initEventAndData
 * binds the views and listeners, then calls initData to load the readings and set
 * BloodPressureListAdapter on the list.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.BloodPressure;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.ui.adapter.BloodPressureListAdapter;

import java.util.List;

public class BloodPressureRecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private ListView listView;
    private RelativeLayout rlyt_tip;

    private DeviceDataController mDeviceDataController;
    private List<BloodPressure> bloodPressures;
    private BloodPressureListAdapter adapter;
    private long dateTimes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_pressure_record;
    }

    @Override
    protected void initToolbar() {

    }

    /**
     * Depends on listView already being bound, which is why it runs at the end of
     * initEventAndData.
     */
    private void initData() {
        // Falls back to the current time when the caller sets no "times" extra.
        dateTimes = getIntent().getLongExtra("times", System.currentTimeMillis());
        mDeviceDataController = new DeviceDataController();
        bloodPressures = mDeviceDataController.getBloodPressuresByDay(this, dateTimes, 1);
        adapter = new BloodPressureListAdapter(bloodPressures, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlyt_tip:
                startActivity(new Intent(this, BloodPressureEncyclopediaActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void initEventAndData() {

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listView);
        // Unlike the oxygen screen, the legend views keep the icons and text the layout gives
        // them.
        rlyt_tip = (RelativeLayout) findViewById(R.id.rlyt_tip);

        tv_title.setText(getString(R.string.blood_pressure_record));
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        rlyt_tip.setOnClickListener(this);

        initData();
    }

}
