/*
 * Sets the status bar colour and icon contrast for an activity's window, or makes the bar
 * transparent with the content laid out beneath it. Both methods first clear translucent status
 * and turn on system bar background drawing, because setStatusBarColor only takes effect when the
 * window draws the bar background and translucent status is off.
 */
package com.king.world.linkto.sports.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar.
 */
public class StatusBarCompat {
    /**
     * An ARGB colour: black at alpha 0x20 out of 0xFF, about 12.5% opaque.
     */
    public static final int COLOR_DEFAULT = Color.parseColor("#20000000");

    /**
     * Sets the status bar to color. lightStatusBar asks for dark icons (Android 6 and later), for
     * light colours.
     */
    public static void compat(Activity activity, int color, boolean lightStatusBar) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older versions skip the icon
        // contrast step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            // Reads the current flags so that other system UI flags on the decor view survive;
            // only the light-status-bar bit is set or cleared.
            int flags = decor.getSystemUiVisibility();
            if (lightStatusBar) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Lets the content (a full-screen image) run under a transparent status bar.
     */
    public static void compatImage(Activity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content start at the top of the screen, under the bar;
        // LAYOUT_STABLE keeps the insets steady when bars show or hide. Both are ORed onto the
        // existing flags.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
