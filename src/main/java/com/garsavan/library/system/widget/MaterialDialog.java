/*
 * Builds a dialog in code: a white card with rounded corners holding, top to bottom, a title, a
 * message, a frame for a custom view and a button bar, all hidden until set. Each setter fills a
 * part, shows it and returns the dialog for chaining. A button's click runs only the caller's
 * listener, so the caller must close the dialog through dismiss.
 */
package com.garsavan.library.system.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A simple card dialog: title, message or a custom view, and up to two buttons. The setters
 * return this so they chain; they work before and after show(). A button's listener is called
 * on its click; the dialog stays open until the caller dismisses it.
 */
public class MaterialDialog {

    private final Dialog mDialog;
    private final TextView mTitleView;
    private final TextView mMessageView;
    private final FrameLayout mContentFrame;
    private final LinearLayout mButtonBar;
    private final Button mPositiveButton;
    private final Button mNegativeButton;

    public MaterialDialog(Context context) {
        mDialog = new Dialog(context);
        // Must come before setContentView below, because a window feature cannot be requested once
        // content is set.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = dp(context, 24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(context, 8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 4));
        root.setBackground(bg);
        root.setMinimumWidth(dp(context, 280));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mTitleView.setTextColor(0xDE000000);
        mTitleView.setPadding(0, 0, 0, dp(context, 16));
        mTitleView.setVisibility(View.GONE);
        root.addView(mTitleView);

        mMessageView = new TextView(context);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setTextColor(0x8A000000);
        mMessageView.setVisibility(View.GONE);
        root.addView(mMessageView);

        mContentFrame = new FrameLayout(context);
        mContentFrame.setVisibility(View.GONE);
        root.addView(mContentFrame, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mButtonBar = new LinearLayout(context);
        mButtonBar.setGravity(Gravity.END);
        mButtonBar.setPadding(0, dp(context, 16), 0, 0);
        mButtonBar.setVisibility(View.GONE);
        mNegativeButton = makeButton(context);
        mPositiveButton = makeButton(context);
        // The negative button is added first, so with the bar aligned to the end it sits to the
        // left of the positive one.
        mButtonBar.addView(mNegativeButton);
        mButtonBar.addView(mPositiveButton);
        root.addView(mButtonBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        // A GradientDrawable with no colour draws nothing, so the default window background does
        // not show around the rounded card.
        if (window != null) window.setBackgroundDrawable(new GradientDrawable());
    }

    public MaterialDialog setTitle(String title) {
        mTitleView.setText(title);
        // Only null hides the title; an empty string leaves an empty line that is still visible.
        mTitleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(message == null ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Shows view in the dialog's body, below title and message, in place of any earlier one. */
    public MaterialDialog setView(View view) {
        mContentFrame.removeAllViews();
        if (view != null) {
            // A view that still has a parent would make addView throw, so it is detached from that
            // parent first.
            if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
            mContentFrame.addView(view);
        }
        // A null view clears the body and hides the frame.
        mContentFrame.setVisibility(view == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public MaterialDialog setContentView(View view) {
        // Alias of setView, with the same rules for replacing and for null.
        return setView(view);
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(mPositiveButton, text, listener);
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(mNegativeButton, text, listener);
        return this;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        // Checks isShowing first, so calling dismiss before show, or twice, does nothing.
        if (mDialog.isShowing()) mDialog.dismiss();
    }

    /**
     * Once any button is set the bar stays visible, and a button cannot be hidden again. The new
     * listener replaces any earlier one and does not close the dialog.
     */
    private void setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        mButtonBar.setVisibility(View.VISIBLE);
    }

    private static Button makeButton(Context context) {
        Button button = new Button(context);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(0xFF009688);
        button.setAllCaps(true);
        button.setVisibility(View.GONE);
        return button;
    }

    /**
     * Truncates to whole pixels: 24 dp at density 1.5 gives 36, and 4 dp at 1.75 gives 7.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
