/*
 * Shows a seven-row weekday list with 0/1 flags, Monday first, and lets taps toggle each day. The
 * first constructor decodes a Clock's week bitmask into the flags and encodes them back to an int
 * on save. The second constructor takes a flag list directly and saves a seven-character string
 * instead. The two encodings order days differently: in the int Sunday is the highest of seven
 * bits, while in the string Sunday is the last character.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.bean.Clock;
import com.king.world.linkto.sports.ui.adapter.WeekListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChooseWeekPopupWindow extends PopupWindow {
    private View mMenuView;
    private TextView tv_title ;
    private ListView listView;
    private WeekListAdapter mWeekListAdapter;
    private Button btn_cancel, btn_save;
    /**
     * Flags at index 0 (Monday) to 6 (Sunday). The adapter is handed this same list, so toggling
     * it changes what the rows show.
     */
    private List<Integer> list = new ArrayList<>();
    
    public ChooseWeekPopupWindow(final Activity mContext, Clock clock, final onSaveClickListener saveListener) {
        super(mContext);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_week, null);

        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_left);
        btn_save = (Button) mMenuView.findViewById(R.id.btn_right);
        tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
        tv_title.setText(mContext.getString(R.string.repeat_period));
        listView = (ListView) mMenuView.findViewById(R.id.listView);

        btn_save.setText(mContext.getString(R.string.ok));

        // When circulation is 1, all seven days are set alike: all 0 if week is 0, otherwise all
        // 1, whatever the bit pattern.
        if (clock.getCirculation() == 1) {
            if (clock.getWeek() == 0) {
                list.add(0);
                list.add(0);
                list.add(0);
                list.add(0);
                list.add(0);
                list.add(0);
                list.add(0);
            } else {
                list.add(1);
                list.add(1);
                list.add(1);
                list.add(1);
                list.add(1);
                list.add(1);
                list.add(1);
            }

        } else {
            // toBinaryString drops leading zeros, so the string is padded to eight characters. For
            // example, 66 gives "1000010", which becomes "01000010".
            String toBinary_week = Integer.toBinaryString(clock.getWeek());
            if (toBinary_week.length() != 8) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < (8 - toBinary_week.length()); i++) {
                    buffer.append(0);
                }
                toBinary_week = buffer.append(toBinary_week).toString();
            }
            char[] binaryArray = toBinary_week.toCharArray();
            // A week above 255, or a negative one, yields more than eight characters, so no flags
            // are added and the list shows no rows. Otherwise character 1 is Sunday and characters
            // 2..7 are Monday..Saturday, so 66 decodes to Sunday and Friday.
            if (binaryArray.length == 8) {
                list.add(binaryArray[2] - '0');// 周一
                list.add(binaryArray[3] - '0');
                list.add(binaryArray[4] - '0');
                list.add(binaryArray[5] - '0');
                list.add(binaryArray[6] - '0');
                list.add(binaryArray[7] - '0');// 周六
                list.add(binaryArray[1] - '0'); // 周日
            }

        }
        mWeekListAdapter = new WeekListAdapter(list, mContext);
        listView.setAdapter(mWeekListAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Removing and reinserting at the same position swaps the flag in place while
                // keeping the list at seven entries.
                if (list.get(position) == 1) {
                    list.remove(position);
                    list.add(position, 0);
                } else {
                    list.remove(position);
                    list.add(position, 1);
                }

                // The list was changed directly, so the adapter must be told to redraw the rows.
                mWeekListAdapter.notifyDataSetChanged();
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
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

                int height = mMenuView.findViewById(R.id.llyt_content).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(saveListener!=null){
                    // The sum is the count of selected days. When it is 0, week stays 0.
                    int noRepeatValue = 0;
                    int week = 0;
                    StringBuffer binaryWeek = new StringBuffer();
                    // The leading 0 fills the top of eight bits, so the string mirrors the layout
                    // the constructor decodes. Sunday and Friday give "01000010", which is 66.
                    binaryWeek.append(0);
                    for (int i = 0; i < list.size(); i++) {
                        noRepeatValue += list.get(i);
                    }
                    if (noRepeatValue != 0) {
                        binaryWeek.append(list.get(6));//日
                        binaryWeek.append(list.get(0));// 周一
                        binaryWeek.append(list.get(1));
                        binaryWeek.append(list.get(2));
                        binaryWeek.append(list.get(3));
                        binaryWeek.append(list.get(4));
                        binaryWeek.append(list.get(5));// 周六
                        // Parsed in base 2, so the result ranges from 0 to 127.
                        week = Integer.parseInt(binaryWeek.toString(), 2);
                    }

                    // This is called even when no day is selected, with 0. The popup stays open,
                    // and the caller must dismiss it.
                    saveListener.onSave(week);
                }
               
            }
        });

    }

    /**
     * The field is set to the caller's own list object, so every tap changes that list directly,
     * even if the popup is cancelled.
     */
    public ChooseWeekPopupWindow(final Activity mContext, List<Integer> list, final onSaveStrsClickListener saveStrsListener) {
        super(mContext);
        this.list = list;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.popup_week, null);

        btn_cancel = (Button) mMenuView.findViewById(R.id.btn_left);
        btn_save = (Button) mMenuView.findViewById(R.id.btn_right);
        tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
        tv_title.setText(mContext.getString(R.string.repeat_period));
        listView = (ListView) mMenuView.findViewById(R.id.listView);

        btn_save.setText(mContext.getString(R.string.ok));


        // The adapter gets the same list object that the taps edit.
        mWeekListAdapter = new WeekListAdapter(this.list, mContext);
        listView.setAdapter(mWeekListAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The explicit outer reference reads the field rather than the constructor
                // parameter of the same name. Here both point to one list.
                if (ChooseWeekPopupWindow.this.list.get(position) == 1) {
                    ChooseWeekPopupWindow.this.list.remove(position);
                    ChooseWeekPopupWindow.this.list.add(position, 0);
                } else {
                    ChooseWeekPopupWindow.this.list.remove(position);
                    ChooseWeekPopupWindow.this.list.add(position, 1);
                }

                mWeekListAdapter.notifyDataSetChanged();
            }
        });

        btn_cancel.setOnClickListener(new OnClickListener() {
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

                int height = mMenuView.findViewById(R.id.llyt_content).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(saveStrsListener!=null){
                    int noRepeatValue = 0;
                    StringBuffer binaryWeek = new StringBuffer();
                    for (int i = 0; i < ChooseWeekPopupWindow.this.list.size(); i++) {
                        noRepeatValue += ChooseWeekPopupWindow.this.list.get(i);
                    }
                    // The string defaults to seven zeros when no day is selected. Otherwise it is
                    // Monday first and Sunday last, so Monday and Sunday give "1000001".
                    String week = "0000000";
                    if (noRepeatValue != 0) {
                        binaryWeek.append(ChooseWeekPopupWindow.this.list.get(0));// 周一
                        binaryWeek.append(ChooseWeekPopupWindow.this.list.get(1));
                        binaryWeek.append(ChooseWeekPopupWindow.this.list.get(2));
                        binaryWeek.append(ChooseWeekPopupWindow.this.list.get(3));
                        binaryWeek.append(ChooseWeekPopupWindow.this.list.get(4));
                        binaryWeek.append(ChooseWeekPopupWindow.this.list.get(5));// 周六
                        binaryWeek.append(ChooseWeekPopupWindow.this.list.get(6));//日
                        week = binaryWeek.toString();
                    }

                    // This is called on every save tap, even with no day selected, and it leaves
                    // the popup open.
                    saveStrsListener.onSaveStrs(week);
                }
               
            }
        });

    }
    /**
     * Receives the int bitmask built by the first constructor, with Sunday as the 64 bit and
     * Saturday as the 1 bit.
     */
    public interface onSaveClickListener{
        void onSave(int week);
  
    }
    /**
     * Receives the seven-character Monday-to-Sunday flag string built by the second constructor.
     */
    public interface onSaveStrsClickListener{
        void onSaveStrs(String week);
    }
}
