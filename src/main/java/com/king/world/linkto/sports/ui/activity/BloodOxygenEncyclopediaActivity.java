package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;

/**
 * Short reference text on blood oxygen values, opened from the blood-oxygen record list.
 */
public class BloodOxygenEncyclopediaActivity extends BaseActivity {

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
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.blood_oxygen);
    }

    @Override
    protected void initEventAndData() {
        ((TextView) findViewById(R.id.tv_content)).setText(
                "Blood oxygen saturation (SpO2) is the share of haemoglobin that carries oxygen.\n\n"
                        + "Normal: 95% to 100%.\n"
                        + "Low: below 95%.");
    }
}
