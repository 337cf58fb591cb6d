/*
 * Shows a full-width popup built from the popup_choose_photo layout with two option rows and a
 * cancel row. Both option rows report clicks to the caller's listener, and the popup does not
 * handle those choices itself. The cancel row closes the popup, and so does a tap released above
 * the content block.
 */
package com.king.world.linkto.sports.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.king.world.linkto.sports.R;

public class ChoosePhotoPopupWindow extends PopupWindow {
    private View mMenuView;
    private LinearLayout llyt_cancel, llyt_photograph, llyt_choose;

    public ChoosePhotoPopupWindow(Activity mContext, OnClickListener itemsOnClick) {
        super(mContext);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_choose_photo, null);

        llyt_photograph = (LinearLayout) mMenuView.findViewById(R.id.llyt_photograph);
        llyt_choose = (LinearLayout) mMenuView.findViewById(R.id.llyt_choose);
        llyt_cancel = (LinearLayout) mMenuView.findViewById(R.id.llyt_cancel);
        // 设置按钮监听
        llyt_photograph.setOnClickListener(itemsOnClick);
        // Both option rows share one listener, so the caller gets the clicked row's view and must
        // tell the two apart from it.
        llyt_choose.setOnClickListener(itemsOnClick);


        // Cancel only closes the popup, and the caller's listener is not told about it.
        llyt_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });


        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);


        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // The release point's y is measured in the root view's coordinates and compared
                // with the content block's top edge. For example, with a top of 300 a release at
                // y=100 closes the popup and a release at y=400 keeps it open.
                int height = mMenuView.findViewById(R.id.llyt_content).getTop();
                int y = (int) event.getY();
                // Only the release counts, so pressing above the content and sliding down into it
                // does not close the popup.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true claims the gesture from its down event, which is needed for the
                // later ACTION_UP of that gesture to reach this listener at all.
                return true;
            }
        });


    }

}
