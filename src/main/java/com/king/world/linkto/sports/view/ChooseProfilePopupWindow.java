/*
 * Shows a one-column wheel picker for age, weight, height, gender or a high-temperature alarm,
 * chosen by the type constant. The constructor sets the title, then initWheel fills the wheel
 * through createProfile and positions it from the incoming value or a saved index. A selection
 * listener tracks the wheel position in index. Save passes the selected text to the caller and,
 * for weight, height and alarm, stores that index in SharedPreferencesUtils.
 */
package com.king.world.linkto.sports.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.MyBigDecimal;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ChooseProfilePopupWindow extends PopupWindow {
    /**
     * Any type other than these five shows the gender title, and createProfile returns an empty
     * list for it.
     */
    public final static int AGE = 0, WEIGHT = 1, HEIGHT = 2, GENDER = 3, HIGH_TEMPERATURE_ALARM = 4;
    private View mMenuView;
    private TextView tv_title;
    private Button btn_cancel, btn_save;
    private WheelView profile_WheelView;
    private Context mContext;
    /**
     * Wheel position last selected. initWheel seeds it from preferences for weight, height and
     * alarm, and it stays 0 for age and gender until the user scrolls.
     */
    private int index = 0;
    private boolean isLeapYear = false, isInitDate = false;

    public ChooseProfilePopupWindow(Activity mContext, int type, String value,
                                    onSaveClickListener listener) {
        super(mContext);
        this.mContext = mContext;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_profile, null);

        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_left);
        btn_save = (Button) mMenuView.findViewById(R.id.btn_right);
        tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
        // The title is picked by type, and any value not matched here falls through to the gender
        // title.
        if (type == AGE)
            tv_title.setText(mContext.getString(R.string.age));
        else if (WEIGHT == type)
            tv_title.setText(mContext.getString(R.string.weight));
        else if (HEIGHT == type)
            tv_title.setText(mContext.getString(R.string.height));
        else if (HIGH_TEMPERATURE_ALARM == type)
            tv_title.setText(mContext.getString(R.string.high_temperature_alarm));
        else
            tv_title.setText(mContext.getString(R.string.gender));
        btn_save.setText(mContext.getString(R.string.ok));

        btn_cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Must run before the selection listener is attached, because initWheel is what assigns
        // profile_WheelView.
        initWheel(mMenuView, type, value, mContext);

        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);

        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        // 设置SelectPicPopupWindow弹出窗体可点击
        this.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                // Same rule as the other popups: a release above the top edge of pop_layout closes
                // the popup.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        profile_WheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Only positions reported after the listener is attached update index. Until then
                // it keeps the value seeded in initWheel.
                index = position;

            }
        });

        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, nothing is reported and no index is persisted.
                if (listener != null) {
                    // The caller receives the item text, such as "70" or "37.9", and not the
                    // position. The position is stored separately for weight, height and alarm,
                    // and next time initWheel reads it back into index.
                    listener.onSave(profile_WheelView.getSelectionItem().toString());
                    if (WEIGHT == type) {
                        SharedPreferencesUtils.setWeightIndex(index);
                    } else if (HEIGHT == type) {
                        SharedPreferencesUtils.setHeightIndex(index);
                    } else if (HIGH_TEMPERATURE_ALARM == type) {
                        SharedPreferencesUtils.setTemperatureAlarmIndex(index);
                    }
                }

            }
        });

    }

    /**
     * Configures the wheel's adapter, data, look and first selection. Weight and height derive the
     * position from value minus the list's first entry, alarm uses the saved index, and gender
     * compares text.
     */
    private void initWheel(View contentView, int type, String value, Context context) {
        isInitDate = true;
        profile_WheelView = (WheelView) contentView.findViewById(R.id.profile_wheelview);
        profile_WheelView.setWheelAdapter(new ArrayWheelAdapter(context)); // 文本数据源
        profile_WheelView.setSkin(WheelView.Skin.Holo); // Holo皮肤
        profile_WheelView.setWheelData(createProfile(type, context)); // 数据集合
        // Five rows are visible at once, with the selected one in the middle.
        profile_WheelView.setWheelSize(5);
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.backgroundColor = Color.parseColor("#00D8D8D8");
        style.selectedTextColor = 0xff1B1B1B;
        style.textColor = Color.parseColor("#999999");
        style.selectedTextZoom = 1.2f;
        style.holoBorderColor = 0xfff2f2f2;
        profile_WheelView.setStyle(style);
        if (type == AGE) {
            // Age ignores value and always starts at position 9, which is "25" in the 16..60 list.
            profile_WheelView.setSelection(9);
        } else if (WEIGHT == type) {
            index = SharedPreferencesUtils.getWeightIndex();
            if (SharedPreferencesUtils.getUnit()) {
                profile_WheelView.setExtraText("kg", Color.parseColor("#1B1B1B"), 40, 100);
            } else {
                profile_WheelView.setExtraText("lb", Color.parseColor("#1B1B1B"), 40, 100);
            }
            // The weight list starts at 30 in metric and 60 in imperial, so value "70" in metric
            // selects 70-30=40. A value that is not an integer throws NumberFormatException.
            profile_WheelView.setSelection(Integer.parseInt(value) - (SharedPreferencesUtils.getUnit() ? 30 : 60));
        } else if (HEIGHT == type) {
            index = SharedPreferencesUtils.getHeightIndex();
            profile_WheelView.setExtraText("cm", Color.parseColor("#1B1B1B"), 40, 100);
            // The height list starts at 120, so "170" selects position 50.
            profile_WheelView.setSelection(Integer.parseInt(value) - 120);
        } else if (HIGH_TEMPERATURE_ALARM == type) {
            index = SharedPreferencesUtils.getTemperatureAlarmIndex();
            profile_WheelView.setExtraText("℃", Color.parseColor("#1B1B1B"), 40, 100);
            // The alarm position comes from the saved index, and value is ignored.
            profile_WheelView.setSelection(index);
        } else {
            int i = 0;
            // Anything other than the exact male string selects female at position 1. A null value
            // throws here.
            if (!value.equals(mContext.getString(R.string.male))) {
                i = 1;
            }
            profile_WheelView.setSelection(i);
        }
    }

    /**
     * Builds the wheel labels for a type, and each label's list position is what index and the
     * saved preferences refer to.
     */
    private ArrayList<String> createProfile(int type, Context context) {
        ArrayList<String> list = new ArrayList<>();
        if (type == AGE) {// 年龄
            // This gives 45 entries, "16" to "60".
            for (int age = 16; age <= 60; age++) {
                list.add(String.valueOf(age));
            }
        } else if (WEIGHT == type) {// 体重
            if (SharedPreferencesUtils.getUnit()) {
                // This gives 151 metric entries, "30" to "180".
                for (int weight = 30; weight <= 180; weight++) {
                    list.add(String.valueOf(weight));
                }
            } else {
                // This gives 441 imperial entries, "60" to "500".
                for (int weight = 60; weight <= 500; weight++) {
                    list.add(String.valueOf(weight));
                }
            }
        } else if (HEIGHT == type) {// 身高
            // This gives 131 entries, "120" to "250" cm.
            for (int height = 120; height <= 250; height++) {
                list.add(String.valueOf(height));
            }
        } else if (GENDER == type) {// 性别
            list.add(context.getString(R.string.male));
            list.add(context.getString(R.string.female));
        } else if (HIGH_TEMPERATURE_ALARM == type) {
            DecimalFormat df = new DecimalFormat("0.0");
            df.setRoundingMode(RoundingMode.HALF_UP);
            // This gives 21 entries from 37.3 to 41.3 in steps of 0.2. The float 37.3 is slightly
            // below 37.3, so i=3 sums to about 37.8999992, which the one-decimal HALF_UP format
            // prints as "37.9".
            for (int i = 0; i <= 20; i++) {
                list.add(df.format( MyBigDecimal.mul(i , 0.2) + (float) 37.3));
            }
        }
        return list;
    }

    /**
     * Callback for the save button. It receives the wheel's selected text.
     */
    public interface onSaveClickListener {
        void onSave(String text);
    }
}
