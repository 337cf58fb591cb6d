/*
 * Hosts TrackDetailsFragment in content_frame; SportsListActivity opens it with "data" and
 * "sportsType" extras, which this class itself does not read.
 */
package com.king.world.linkto.sports.ui.activity;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.ui.fragment.TrackDetailsFragment;

/**
 * @describe 运动轨迹详情
 */
public class TrackDetailsActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_track_details;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // 首次 加载 根 Fragment
        if (findFragment(TrackDetailsFragment.class) == null) {
            loadRootFragment(R.id.content_frame, TrackDetailsFragment.newInstance());
        }
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {

    }
}
