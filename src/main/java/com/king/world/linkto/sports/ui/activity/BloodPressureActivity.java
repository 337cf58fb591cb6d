/*
 * Thin host screen: it supplies the shared fragment layout and the title, and puts one
 * BloodPressureFragment into content_frame, which does the actual work.
 */
package com.king.world.linkto.sports.ui.activity;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.TitleBarActivity;
import com.king.world.linkto.sports.ui.fragment.BloodPressureFragment;

/**
 * Hosts BloodPressureFragment inside the shared fragment layout, which also holds the title bar.
 */
public class BloodPressureActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_content;
    }

    @Override
    protected CharSequence getTitleText() {
        return "Blood pressure";
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Adds the fragment only when no BloodPressureFragment is found yet, so a repeated call
        // does not stack a second copy.
        if (findFragment(BloodPressureFragment.class) == null) {
            loadRootFragment(R.id.content_frame, BloodPressureFragment.newInstance());
        }
    }

    @Override
    protected void initEventAndData() {
    }
}
