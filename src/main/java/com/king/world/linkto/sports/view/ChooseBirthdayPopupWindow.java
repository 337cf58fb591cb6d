/*
 * Shows a full-screen popup with year, month and day wheels for picking a birth date, and hands
 * the chosen day to an OnSaveClickListener as a Date. The constructor inflates the layout and
 * wires the cancel, save and outside-touch handlers. It then calls initWheel, which restores the
 * three wheel positions from a comma-separated index string read through SharedPreferencesUtils
 * and sizes the day list to the stored month and year. The year and month listeners share
 * isLeapYear and rebuild the day list as the selection changes. Save writes the current indices
 * back to the same preference and parses a yyyy-MM-dd string built from the selected items.
 */
package com.king.world.linkto.sports.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * PopupWindow For Choose Birthday Date
 */
public class ChooseBirthdayPopupWindow extends PopupWindow {

    /**
     * MenuView
     */
    private View mMenuView;

    /**
     * The left Button
     */
    private Button btn_cancel;
    /**
     * The Right Button
     */
    private Button btn_save;
    /**
     * Title TextView
     */
    private TextView tv_title;
    /**
     * Year Wheel View
     */
    private WheelView yearWheelView;
    /**
     * Month Wheel View
     */
    private WheelView monthWheelView;
    /**
     * Day Wheel View
     */
    private WheelView dayWheelView;
    /**
     * The Index Of Year Wheel
     */
    private int yearIndex;
    /**
     * The Index Of Month Wheel
     */
    private int monthIndex;
    /**
     * The Index Of Day Wheel
     */
    private int dayIndex;
    /**
     * Is Leap Year
     */
    private boolean isLeapYear = false;
    /**
     * Is Init Date
     */
    private boolean isInitDate = false;
    /**
     * Handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 101 is posted once, at the end of initWheel, and clears isInitDate a second
            // later; that ends the setup window in which the month listener ignores selections.
            if (msg.what == 101) {
                isInitDate = false;
            }
        }
    };

    /**
     * Construct
     *
     * @param activity          Activity
     * @param onSaveClickListener OnSaveClickListener
     */
    public ChooseBirthdayPopupWindow(Activity activity, final OnSaveClickListener onSaveClickListener) {
        super(activity);
        //Get LayoutInflater
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Inflate Layout
        mMenuView = inflater.inflate(R.layout.popup_profile_birthday, null);
        //Find Button and Title
        this.btn_cancel = (Button) mMenuView.findViewById(R.id.btn_left);
        this.btn_save = (Button) mMenuView.findViewById(R.id.btn_right);
        this.tv_title = (TextView) mMenuView.findViewById(R.id.tv_title);
        this.tv_title.setText(activity.getString(R.string.birthday));
        this.btn_save.setText(activity.getString(R.string.ok));
        //Cancel OnClickListener
        this.btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ChooseBirthdayPopupWindow.this.dismiss();
            }
        });
        //Save OnClickListener
        btn_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Nothing is stored or parsed when no listener was given, and this handler never
                // calls dismiss, so the popup stays open after a save.
                if (onSaveClickListener != null) {
                    //Save Index To SharedPreferences
                    SharedPreferencesUtils.setAgeIndex(yearIndex + "," + monthIndex + "," + dayIndex);
                    // The selected items are plain integer strings, as built by createYear,
                    // createMonth and the getDays methods, so parseInt below succeeds on them.
                    String year = yearWheelView.getSelectionItem().toString();
                    String month = monthWheelView.getSelectionItem().toString();
                    String day = dayWheelView.getSelectionItem().toString();
                    // Pads one-digit values so the string fits yyyy-MM-dd: year 1990, month 3 and
                    // day 7 give 1990-03-07, while month 11 stays 11.
                    month = Integer.parseInt(month) < 10 ? "0" + month : month;
                    day = Integer.parseInt(day) < 10 ? "0" + day : day;
                    String dateStr = new StringBuffer().append(year).append("-").append(month).append("-").append(day).toString();
                    Date date = DateTool.StrToDate(dateStr, "yyyy-MM-dd");
                    onSaveClickListener.onSave(date);
                }
            }
        });
        //Initialize Wheels
        initWheel(mMenuView, activity);
        //Set Content View
        this.setContentView(mMenuView);
        //Set Width
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //Set Height
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //Set Focusable
        this.setFocusable(true);
        //Set Back Ground
        this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        //Dismiss when touching above the popup layout
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // Every touch on the full-screen root view reaches this listener; a release above the
            // top edge of pop_layout, for example at y 200 when the panel starts at y 900,
            // dismisses the popup.
            public boolean onTouch(View v, MotionEvent event) {
                View pop_layout = mMenuView.findViewById(R.id.pop_layout);
                int height = pop_layout.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including those that do
                // not dismiss.
                return true;
            }
        });
    }

    /**
     * Initialize Wheels
     *
     * @param view    View
     * @param context Context
     */
    private void initWheel(View view, final Context context) {
        // Set before any wheel is filled, so the month listener skips its day-list rebuild while
        // the stored selections are applied.
        isInitDate = true;
        //Get Age Index String From SharedPreferences
        String ageIndex = SharedPreferencesUtils.getAgeIndex();
        // The stored string must hold at least three comma-separated integers, the year, month and
        // day positions; otherwise parseInt or the array access throws.
        String[] ageIndexArr = ageIndex.split(",");
        //Get Date Index
        yearIndex = Integer.parseInt(ageIndexArr[0]);
        monthIndex = Integer.parseInt(ageIndexArr[1]);
        dayIndex = Integer.parseInt(ageIndexArr[2]);
        //Initialize Year Wheel
        yearWheelView = (WheelView) view.findViewById(R.id.year_wheelview);
        yearWheelView.setWheelAdapter(new ArrayWheelAdapter(context));
        yearWheelView.setSkin(WheelView.Skin.Holo);
        // With current year Y, positions 0 to 59 hold years Y - 60 to Y - 1, so the stored
        // yearIndex is a position in this list and not a year.
        yearWheelView.setWheelData(createYear());
        yearWheelView.setWheelSize(5);
        // One style object is built here and shared by all three wheels.
        WheelView.WheelViewStyle wheelViewStyle = new WheelView.WheelViewStyle();
        wheelViewStyle.backgroundColor = Color.parseColor("#00D8D8D8");
        wheelViewStyle.selectedTextColor = 0xFF1B1B1B;
        wheelViewStyle.textColor = Color.parseColor("#999999");
        wheelViewStyle.textSize = 14;
        wheelViewStyle.selectedTextZoom = 1.2f;
        wheelViewStyle.holoBorderColor = 0xFFF2F2F2;
        yearWheelView.setStyle(wheelViewStyle);
        yearWheelView.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        yearWheelView.setSelection(yearIndex);
        yearWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Runs on each year change: it records the position, recomputes isLeapYear and,
                // only when February is selected, swaps the day list between 28 and 29 entries;
                // other months keep their list.
                yearIndex = position;
                int year = Integer.parseInt(createYear().get(position));
                // Reads monthWheelView, which initWheel assigns after this listener is registered,
                // so the callback must not run before that assignment.
                int month = Integer.parseInt(monthWheelView.getSelectionItem().toString());
                // Leap rule, with && binding before ||: 1900 is divisible by 100 and so not leap,
                // while 2000 is divisible by 400 and so is leap.
                if (((year % 4) == 0) && ((year % 100) != 0) || (year % 400) == 0) {
                    isLeapYear = true;
                    if (month == 2) {
                        dayWheelView.setWheelData(getDays29());
                    }
                } else {
                    isLeapYear = false;
                    if (month == 2) {
                        dayWheelView.setWheelData(getDays28());
                    }
                }
            }
        });
        //Initialize Month Wheel
        Calendar calendar = Calendar.getInstance();
        monthWheelView = (WheelView) view.findViewById(R.id.month_wheelview);
        monthWheelView.setWheelAdapter(new ArrayWheelAdapter(context));
        monthWheelView.setSkin(WheelView.Skin.Holo);
        monthWheelView.setWheelData(createMonth());
        monthWheelView.setWheelSize(5);
        monthWheelView.setStyle(wheelViewStyle);
        monthWheelView.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        // monthIndex is a zero-based position, so index 1 selects the item 2, February.
        monthWheelView.setSelection(monthIndex);
        monthWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                monthIndex = position;
                // The position is recorded even during setup; only the day-list rebuild is skipped
                // while isInitDate is true.
                if (isInitDate) return;
                // Turns the position into the month number, 1 to 12, and picks its day count; each
                // branch installs a fresh adapter before setting the new list.
                int month = Integer.parseInt(createMonth().get(position));
                switch (month) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                    case 12:
                        dayWheelView.setWheelAdapter(new ArrayWheelAdapter(context));
                        dayWheelView.setWheelData(getDays31());
                        break;
                    case 2:
                        // isLeapYear holds the leap state of the stored year, then of the last year
                        // change handled by the year listener.
                        if (isLeapYear) {
                            dayWheelView.setWheelAdapter(new ArrayWheelAdapter(context));
                            dayWheelView.setWheelData(getDays29());
                        } else {
                            dayWheelView.setWheelAdapter(new ArrayWheelAdapter(context));
                            dayWheelView.setWheelData(getDays28());
                        }
                        break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        dayWheelView.setWheelAdapter(new ArrayWheelAdapter(context));
                        dayWheelView.setWheelData(getDays30());
                        break;
                }
            }
        });
        //Initialize Day Wheel
        dayWheelView = (WheelView) view.findViewById(R.id.day_wheelview);
        dayWheelView.setWheelAdapter(new ArrayWheelAdapter(context));
        dayWheelView.setSkin(WheelView.Skin.Holo);
        // The initial day count follows the stored month index and year.
        int birthYear = calendar.get(Calendar.YEAR) - 60 + yearIndex;
        isLeapYear = ((birthYear % 4) == 0) && ((birthYear % 100) != 0) || (birthYear % 400) == 0;
        // monthIndex is zero-based, so monthIndex + 1 is the month number that the cases match.
        switch (monthIndex + 1) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayWheelView.setWheelData(getDays31());
                break;
            case 2:
                if (isLeapYear) {
                    dayWheelView.setWheelData(getDays29());
                } else {
                    dayWheelView.setWheelData(getDays28());
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayWheelView.setWheelData(getDays30());
                break;
        }
        dayWheelView.setWheelSize(5);
        dayWheelView.setStyle(wheelViewStyle);
        dayWheelView.setExtraText("", Color.parseColor("#ffffff"), 40, 70);
        // Applied after the day list is set, so the stored dayIndex is resolved against the day
        // count chosen above, for example at most 27 for a 28-day February.
        dayWheelView.setSelection(dayIndex);
        dayWheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {
                // Only the position is kept; the day value itself is read from the wheel when
                // saving.
                dayIndex = position;
            }
        });
        // Starts the one-second setup window that the handler ends by clearing isInitDate.
        handler.sendEmptyMessageDelayed(101, 1000);
    }

    /**
     * Create Year List From 60 Years Ago To Last Year
     *
     * @return Years List
     */
    private ArrayList<String> createYear() {
        ArrayList<String> yearList = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Sixty entries, oldest first, ending one year before the current year; the current year
        // itself is not included.
        for (int i = 0; i < 60; i++) {
            yearList.add(String.valueOf(currentYear - 60 + i));
        }
        return yearList;
    }

    /**
     * Create Months List From January To December
     *
     * @return Months List
     */
    private ArrayList<String> createMonth() {
        ArrayList<String> monthList = new ArrayList<>();
        // The counter is incremented before each add, so the list runs from 1 to 12 and position p
        // holds month p + 1.
        for (int i = 0; i < 12; ) {
            i++;
            monthList.add(String.valueOf(i));
        }
        return monthList;
    }

    /**
     * Create Days List With 28 From 1st To 28th
     *
     * @return Days List
     */
    private ArrayList<String> getDays28() {
        // Each getDays method builds a new list on every call, from 1 up to its day count, which
        // the listeners pass straight to setWheelData.
        ArrayList<String> days = new ArrayList<>();
        for (int i = 1; i <= 28; i++) {
            days.add(String.valueOf(i));
        }
        return days;
    }

    /**
     * Create Days List With 29th From 1st To 29th
     *
     * @return Days List
     */
    private ArrayList<String> getDays29() {
        ArrayList<String> days = new ArrayList<>();
        // Used for February when isLeapYear is true.
        for (int i = 1; i <= 29; i++) {
            days.add(String.valueOf(i));
        }
        return days;
    }

    /**
     * Create Days List With 30th From 1st To 30th
     *
     * @return Days List
     */
    private ArrayList<String> getDays30() {
        ArrayList<String> days = new ArrayList<>();
        // Used for months 4, 6, 9 and 11.
        for (int i = 1; i <= 30; i++) {
            days.add(String.valueOf(i));
        }
        return days;
    }

    /**
     * Create Days List With 31st From 1st To 31st
     *
     * @return Days List
     */
    private ArrayList<String> getDays31() {
        ArrayList<String> days = new ArrayList<>();
        // Used for months 1, 3, 5, 7, 8, 10 and 12.
        for (int i = 1; i <= 31; i++) {
            days.add(String.valueOf(i));
        }
        return days;
    }

    /**
     * OnSaveClickListener
     */
    public interface OnSaveClickListener {
        /**
         * Save Button Click
         *
         * @param date The Date u Choose
         */
        public void onSave(Date date);
    }
}
