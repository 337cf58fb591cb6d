package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.ui.fragment.BloodPressureFragment;

/**
 * Hosts BloodPressureFragment inside the shared fragment layout, which also holds the title bar.
 */
public class BloodPressureActivity extends BaseActivity {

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
        if (findFragment(BloodPressureFragment.class) == null) {
            loadRootFragment(R.id.content_frame, BloodPressureFragment.newInstance());
        }
    }

    @Override
    protected void initEventAndData() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("Blood pressure");
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
