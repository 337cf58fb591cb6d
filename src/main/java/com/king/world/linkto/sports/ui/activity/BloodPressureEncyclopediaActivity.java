package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;

/**
 * Short reference text on blood pressure values, opened from the blood-pressure record list.
 */
public class BloodPressureEncyclopediaActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_encyclopedia;
    }

    @Override
    protected void initToolbar() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("Blood pressure");
    }

    @Override
    protected void initEventAndData() {
        ((TextView) findViewById(R.id.tv_content)).setText(
                "Blood pressure is given as systolic / diastolic in mmHg.\n\n"
                        + "Normal: below 140 / 90 and above 90 / 60.\n"
                        + "High: 140 / 90 or more.\n"
                        + "Low: below 90 / 60.");
    }
}
