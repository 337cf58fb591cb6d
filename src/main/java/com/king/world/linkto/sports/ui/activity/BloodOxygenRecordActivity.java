/*
 * Lists the blood oxygen readings that getBloodOxygensByDay returns for the timestamp in the
 * "times" extra, and its legend row links to an explanatory page. It reuses the blood pressure
 * record layout and rewrites the two legend icons and labels for oxygen. initEventAndData binds
 * the views, then calls initData, which loads the readings through DeviceDataController and hands
 * them to BloodOxygenListAdapter.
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
import com.king.world.linkto.sports.bean.BloodOxygen;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.ui.adapter.BloodOxygenListAdapter;

import java.util.List;

public class BloodOxygenRecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private ListView listView;
    private RelativeLayout rlyt_tip;
    private ImageView iv_tip1, iv_tip2;
    private TextView tv_tip1, tv_tip2;

    private DeviceDataController mDeviceDataController;
    private List<BloodOxygen> bloodOxygens;
    private BloodOxygenListAdapter adapter;
    /**
     * Millisecond timestamp from the "times" extra, passed on to getBloodOxygensByDay.
     */
    private long dateTimes;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_pressure_record;
    }

    @Override
    protected void initToolbar() {

    }

    /**
     * Must run after listView is bound, since it sets the adapter on it; initEventAndData calls it
     * last for that reason.
     */
    private void initData() {
        // Without the extra, the current time is used.
        dateTimes = getIntent().getLongExtra("times", System.currentTimeMillis());
        mDeviceDataController = new DeviceDataController();
        bloodOxygens = mDeviceDataController.getBloodOxygensByDay(this, dateTimes, 1);
        adapter = new BloodOxygenListAdapter(bloodOxygens, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // The legend row opens the blood oxygen encyclopedia page.
            case R.id.rlyt_tip:
                startActivity(new Intent(this, BloodOxygenEncyclopediaActivity.class));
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
        rlyt_tip = (RelativeLayout) findViewById(R.id.rlyt_tip);
        // These use the layout's generic ids; here they become the normal and hypoxia legend
        // entries.
        iv_tip1 = (ImageView) findViewById(R.id.imageView79);
        iv_tip2 = (ImageView) findViewById(R.id.imageView80);
        tv_tip1 = (TextView) findViewById(R.id.textView100);
        tv_tip2 = (TextView) findViewById(R.id.textView101);

        iv_tip1.setImageResource(R.mipmap.data_icon_xyzhengchang);
        iv_tip2.setImageResource(R.mipmap.data_icon_gongyangbuzu);
        tv_tip1.setText(getString(R.string.normal2));
        tv_tip2.setText(getString(R.string.hypoxia));

        tv_title.setText(getString(R.string.blood_oxygen_record));
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        rlyt_tip.setOnClickListener(this);

        initData();
    }
}
