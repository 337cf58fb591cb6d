package com.king.world.linkto.sports.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * The step-goal ring of the data tab. It is the library's ColorArcProgressBar (270 degree track,
 * arc filled by current / max, value in the middle), drawn in the step green.
 */
public class ColorArcProgressBar extends com.garsavan.library.system.widget.ColorArcProgressBar {

    public ColorArcProgressBar(Context context) {
        this(context, null);
    }

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getArcColor() {
        return Color.parseColor("#59D0A2");
    }
}
