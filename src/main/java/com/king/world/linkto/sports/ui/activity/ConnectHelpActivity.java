/*
 * Shows a two-page connection help pager and closes when the cancel image is tapped.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.widget.ImageView;

import com.garsavan.library.system.widget.PageFrameLayout;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;

public class ConnectHelpActivity extends BaseActivity {

    private ImageView iv_cancel;
    private PageFrameLayout contentFrameLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_connect_help;
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_cancel = findViewById(R.id.iv_cancel);
        contentFrameLayout = findViewById(R.id.contentFrameLayout);
        // The page layouts are given in display order, followed by the two roll images, dark
        // before light, that PageFrameLayout receives with them.
        contentFrameLayout.setUpViews(this,new int[]{R.layout.page_connect_help_tab1,R.layout.page_connect_help_tab2},R.mipmap.login_roll_dark,R.mipmap.login_roll_light);
        // Cancel only finishes this screen; nothing is stored.
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected void initToolbar() {

    }
}
