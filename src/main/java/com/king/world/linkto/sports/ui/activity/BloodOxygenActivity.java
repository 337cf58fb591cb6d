/*
 * Hosts BloodOxygenFragment in the content frame under a title bar that shows the blood oxygen
 * title and a back arrow, which closes the screen.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.ui.fragment.BloodOxygenFragment;

public class BloodOxygenActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_fragment_content;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        BloodOxygenFragment fragment = findFragment(BloodOxygenFragment.class);
        // Loads the fragment only when none of that class is attached yet, so a recreated activity
        // does not stack a second copy.
        if (fragment == null) {
            loadRootFragment(R.id.content_frame, BloodOxygenFragment.newInstance());
        }
    }

    @Override
    protected void initEventAndData() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);

        tv_title.setText(R.string.blood_oxygen);
        iv_back.setVisibility(View.VISIBLE);

        // The back arrow closes only this activity, and the hosted fragment goes with it.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
}
