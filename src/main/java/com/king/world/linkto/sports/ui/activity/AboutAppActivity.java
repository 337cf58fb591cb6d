/*
 * Screen that reads the installed version name from the package manager and shows it after a "V",
 * under a fixed "About" title.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.pm.PackageManager;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.TitleBarActivity;

/**
 * Shows the app's name and installed version.
 */
public class AboutAppActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_about_app;
    }

    @Override
    protected CharSequence getTitleText() {
        return "About";
    }

    @Override
    protected void initEventAndData() {
        // Starts empty so that a failed package lookup still shows just "V" instead of ending the
        // screen with an exception.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText("V" + version);
    }
}
