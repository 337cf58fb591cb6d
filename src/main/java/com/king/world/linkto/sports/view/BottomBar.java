/*
 * Keeps its tabs in a list indexed by the order they were added. Each tab's click handler captures
 * its index and calls select, the only method that changes mCurrentPosition. Because
 * mCurrentPosition starts at 0, the first tab added is shown selected and every later one
 * unselected. The listener is called only after the tabs' selected states have been updated.
 */
package com.king.world.linkto.sports.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of equal-width tabs. The first tab added starts selected; a tap on another tab selects it
 * and reports the change, a tap on the selected tab reports a reselection.
 */
public class BottomBar extends LinearLayout {
    private final List<BottomBarTab> mTabs = new ArrayList<>();
    private OnTabSelectedListener mListener;
    /**
     * Index into mTabs of the selected tab; select reads mTabs.get(pre), so it must always point
     * at an existing tab.
     */
    private int mCurrentPosition = 0;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public BottomBar addItem(final BottomBarTab tab) {
        // The position is fixed when the tab is added, so tabs get 0, 1, 2 in order, and the click
        // handler uses this captured value.
        final int position = mTabs.size();
        mTabs.add(tab);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(position);
            }
        });
        tab.setSelected(position == mCurrentPosition);
        // A width of 0 with weight 1 splits the bar's width equally: with four tabs, each gets a
        // quarter.
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return this;
    }

    public BottomBarTab getItem(int index) {
        // An index out of range returns null instead of throwing.
        return index >= 0 && index < mTabs.size() ? mTabs.get(index) : null;
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    private void select(int position) {
        if (position == mCurrentPosition) {
            if (mListener != null) {
                mListener.onTabReselected(position);
            }
            return;
        }
        int pre = mCurrentPosition;
        mCurrentPosition = position;
        mTabs.get(pre).setSelected(false);
        mTabs.get(position).setSelected(true);
        if (mListener != null) {
            // onTabSelected fires before onTabUnselected: switching from tab 0 to tab 2 calls
            // onTabSelected(2, 0), then onTabUnselected(0).
            mListener.onTabSelected(position, pre);
            mListener.onTabUnselected(pre);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position, int prePosition);

        void onTabUnselected(int position);

        void onTabReselected(int position);
    }
}
