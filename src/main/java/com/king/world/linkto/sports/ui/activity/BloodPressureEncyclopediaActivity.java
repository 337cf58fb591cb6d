/*
 * Static reference screen with fixed text on systolic / diastolic thresholds, sharing its layout
 * with the blood-oxygen reference screen.
 */
package com.king.world.linkto.sports.ui.activity;

import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.TitleBarActivity;

/**
 * Short reference text on blood pressure values, opened from the blood-pressure record list.
 */
public class BloodPressureEncyclopediaActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_encyclopedia;
    }

    @Override
    protected CharSequence getTitleText() {
        return "Blood pressure";
    }

    /**
     * Bands as written: 120 / 80 falls under normal, 145 / 92 under high, 85 / 55 under low; only
     * text is set, and no reading is compared against them here.
     */
    @Override
    protected void initEventAndData() {
        ((TextView) findViewById(R.id.tv_content)).setText(
                "Blood pressure is given as systolic / diastolic in mmHg.\n\n"
                        + "Normal: below 140 / 90 and above 90 / 60.\n"
                        + "High: 140 / 90 or more.\n"
                        + "Low: below 90 / 60.");
    }
}
