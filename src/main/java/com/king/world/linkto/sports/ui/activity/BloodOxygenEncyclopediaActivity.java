/*
 * Static screen whose title comes from the blood_oxygen string resource and whose body is a fixed
 * SpO2 reference giving the normal and low bands.
 */
package com.king.world.linkto.sports.ui.activity;

import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.TitleBarActivity;

/**
 * Short reference text on blood oxygen values, opened from the blood-oxygen record list.
 */
public class BloodOxygenEncyclopediaActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        // The layout is shared with the blood-pressure reference screen; both fill its tv_content
        // view.
        return R.layout.activity_encyclopedia;
    }

    @Override
    protected CharSequence getTitleText() {
        return getText(R.string.blood_oxygen);
    }

    @Override
    protected void initEventAndData() {
        ((TextView) findViewById(R.id.tv_content)).setText(
                "Blood oxygen saturation (SpO2) is the share of haemoglobin that carries oxygen.\n\n"
                        + "Normal: 95% to 100%.\n"
                        + "Low: below 95%.");
    }
}
