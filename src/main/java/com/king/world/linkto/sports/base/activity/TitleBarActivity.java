package com.king.world.linkto.sports.base.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.world.linkto.sports.R;

/**
 * An activity whose title bar (iv_back, tv_title) shows a back arrow that closes it and its title.
 */
public abstract class TitleBarActivity extends BaseActivity {

    protected abstract CharSequence getTitleText();

    @Override
    protected void initToolbar() {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleText());
    }
}
