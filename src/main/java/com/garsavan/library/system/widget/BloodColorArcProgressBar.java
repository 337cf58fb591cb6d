package com.garsavan.library.system.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The diastolic blood-pressure dial: a {@link ColorArcProgressBar} scaled to 120 with a blue arc.
 */
public class BloodColorArcProgressBar extends ColorArcProgressBar {

    public BloodColorArcProgressBar(Context context) {
        this(context, null);
    }

    public BloodColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxValues = 120f;
    }

    @Override
    protected int getArcColor() {
        return 0xFF1E88E5;
    }
}
