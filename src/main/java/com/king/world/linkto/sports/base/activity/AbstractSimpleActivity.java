package com.king.world.linkto.sports.base.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.king.world.linkto.sports.app.ActivityManager;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Sets the content view from {@link #getLayoutId()}, then calls {@link #onViewCreated()},
 * {@link #initToolbar()} and {@link #initEventAndData()}. Every live screen is kept in ActivityManager.
 */
public abstract class AbstractSimpleActivity extends SupportActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityManager.getInstance().addActivity(this);
        onViewCreated();
        initToolbar();
        initEventAndData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.getInstance().removeActivity(this);
    }

    protected void onViewCreated() {

    }

    protected abstract int getLayoutId();

    protected abstract void initToolbar();

    protected abstract void initEventAndData();

}
