/*
 * Builds its view tree in code. A vertical, centred column holding the optional icon and title
 * fills the frame. An 8 dp red oval dot is layered on top near the top centre and stays hidden
 * until setUnreadCount gets a positive count. setSelected runs once at the end of the constructor
 * and again whenever the owning BottomBar changes selection. It swaps the icon art and switches
 * the title between the text_green and text_light_black2 colours.
 */
package com.king.world.linkto.sports.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.world.linkto.sports.R;

/**
 * One tab of a BottomBar: an icon (normal / selected art, 0 for none) over a title (empty for
 * none), and a red dot while the unread count is above 0.
 */
public class BottomBarTab extends FrameLayout {
    private final int mIcon;
    private final int mSelectedIcon;
    /**
     * Null when the tab has no icon or no title; setSelected checks for null before using them.
     */
    private ImageView mIconView;
    private TextView mTitleView;
    private final View mDot;

    public BottomBarTab(Context context, int icon, int selectedIcon, String title) {
        super(context);
        mIcon = icon;
        mSelectedIcon = selectedIcon;
        // The density turns the dp sizes below into pixels: at density 2 the dot is 16 px across.
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        if (icon != 0) {
            mIconView = new ImageView(context);
            mIconView.setImageResource(icon);
            content.addView(mIconView);
        }
        if (!TextUtils.isEmpty(title)) {
            mTitleView = new TextView(context);
            mTitleView.setText(title);
            mTitleView.setGravity(Gravity.CENTER);
            content.addView(mTitleView);
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The int cast truncates, so 8 dp at density 1.5 gives 12 px.
        int size = (int) (8 * density);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mDot = new View(context);
        mDot.setBackground(dot);
        mDot.setVisibility(GONE);
        LayoutParams dotParams = new LayoutParams(size, size, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        dotParams.topMargin = (int) (6 * density);
        // With CENTER_HORIZONTAL gravity, the left margin shifts the dot 14 dp right of the tab's
        // centre.
        dotParams.leftMargin = (int) (14 * density);
        addView(mDot, dotParams);
        // Applies the unselected look at build time; BottomBar.addItem then sets the real state.
        setSelected(false);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super keeps the View's own selected state, so drawable state lists still follow
        // it.
        super.setSelected(selected);
        if (mIconView != null) {
            // When no selected art was given (0), the normal icon is kept even while selected.
            mIconView.setImageResource(selected && mSelectedIcon != 0 ? mSelectedIcon : mIcon);
        }
        if (mTitleView != null) {
            mTitleView.setTextColor(getResources().getColor(selected ? R.color.text_green : R.color.text_light_black2));
        }
    }

    public void setUnreadCount(int count) {
        // Only the sign of the count matters, and the number itself is never shown: 0 or a
        // negative count hides the dot.
        mDot.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
