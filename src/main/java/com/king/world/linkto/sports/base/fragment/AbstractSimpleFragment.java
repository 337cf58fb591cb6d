/*
 * Fragment base on the Fragmentation library's SupportFragment: onCreateView inflates
 * getLayoutId() without attaching and calls the initView hook, and onLazyInitView later calls
 * initEventAndData once the library decides the fragment should load its data.
 */
package com.king.world.linkto.sports.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * Calls {@link #initEventAndData()} when the Fragment's view is lazily initialized
 */
public abstract class AbstractSimpleFragment extends SupportFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        // Runs before the view is returned, so getView() is still null here; a subclass that needs
        // the inflated views must obtain them another way.
        initView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);
        initEventAndData();
    }

    protected void initView() {

    }

    protected abstract int getLayoutId();

    protected abstract void initEventAndData();

}
