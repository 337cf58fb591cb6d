/*
 * Reuses the photo-share popup layout as a metric/imperial unit picker by relabelling its title
 * and first two text rows. The metric and imperial rows pass clicks to the caller's listener,
 * which has to tell them apart by the clicked view. The cancel row closes the popup, and so does a
 * tap released above the content block.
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
import android.widget.TextView;

import com.king.world.linkto.sports.R;

public class ChooseUnitPopupWindow extends PopupWindow {
    private View mMenuView;
    private LinearLayout llyt_cancel, llyt_photograph, llyt_choose, llyt_screenshot;
    private TextView tv_first, tv_second, tv_title;

    public ChooseUnitPopupWindow(Activity mContext, OnClickListener itemsOnClick) {
        super(mContext);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_choose_photo_share, null);

        llyt_photograph = (LinearLayout) mMenuView.findViewById(R.id.llyt_photograph);
        llyt_choose = (LinearLayout) mMenuView.findViewById(R.id.llyt_choose);
        llyt_cancel = (LinearLayout) mMenuView.findViewById(R.id.llyt_cancel);
        llyt_screenshot = (LinearLayout) mMenuView.findViewById(R.id.llyt_screenshot);

        tv_first = (TextView) mMenuView.findViewById(R.id.tv_first);
        tv_second = (TextView) mMenuView.findViewById(R.id.tv_second);
        tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);

        // The layout's default texts are replaced here, so the shared layout needs no
        // unit-specific copy.
        tv_title.setText(mContext.getString(R.string.unit_setting));
        tv_title.setTextColor(mContext.getResources().getColor(R.color.text_light_black));
        tv_first.setText(mContext.getString(R.string.metric));
        tv_second.setText(mContext.getString(R.string.imperial));
        // 设置按钮监听

        //公制
        llyt_choose.setOnClickListener(itemsOnClick);
        //英制
        llyt_screenshot.setOnClickListener(itemsOnClick);


        // Cancel closes the popup without telling the caller.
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

                // A release above the content's top edge closes the popup. For example, with a top
                // of 250 a release at y=40 closes it.
                int height = mMenuView.findViewById(R.id.llyt_content).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Consuming the down event keeps the gesture with this view, so its ACTION_UP
                // arrives here.
                return true;
            }
        });


    }

}
