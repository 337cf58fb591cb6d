/*
 * Hosts the day, week and month sleep screens behind a three-tab bottom bar, with a header holding
 * a back button and a date picker. When the view is created, it registers on the default EventBus,
 * loads locally stored monthly sleep data for the previous, current and next calendar month into
 * the public map and list, builds the tabs, and then wires the header clicks. Once the activity
 * exists, the child screens are either created or recovered from the fragment manager. Tab changes
 * and picked dates go out as EventBus events, so the children can react without holding references
 * to this fragment.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.MonthSleepData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.event.SleepsEvent;
import com.king.world.linkto.sports.ui.event.TabSelectedEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.view.BottomBar;
import com.king.world.linkto.sports.view.BottomBarTab;
import com.king.world.linkto.sports.view.ChooseDatePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 睡眠日周月
 */
public class SleepsFragment extends BaseFragment implements View.OnClickListener {


    /**
     * Tab positions, also used as indexes into mFragments; they must match the order in which
     * initView adds the tabs, because the bar reports positions in that order.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    private BottomBar mBottomBar;
    private RelativeLayout rlyt_content;
    private TextView tv_date;
    private ImageView iv_back;
    private ImageView iv_right_date;
    private ChooseDatePopupWindow mDatePopupWindow;
    /**
     * Recomputed on each date-header click: true only while the day tab is showing, then passed to
     * the date popup.
     */
    private boolean hasDay;
    /**
     * Filled only by initData, which appends entries for the previous, current and next month in
     * that order; a month with no local data adds nothing.
     */
    public List<MonthSleepData.SleepQuality> mSleepQualities = new ArrayList<>();   //月睡眠质量的列表
    /**
     * Keys are the year, a hyphen and a two-digit month, so month 3 of year Y is stored under
     * "Y-03".
     */
    public Map<String, MonthSleepData> monthSleepDataHashMap = new HashMap<>();   //月睡眠的数据集合
    private SupportFragment[] mFragments = new SupportFragment[3];

    /**
     * Index of the visible tab, updated by the tab listener and read by onClick. It starts at 0 to
     * match the FIRST index passed to loadMultipleRootFragment.
     */
    private int showIndex = 0;

    public static SleepsFragment newInstance() {
        Bundle args = new Bundle();
        SleepsFragment fragment = new SleepsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_day_week_month;
    }

    @Override
    protected void initEventAndData() {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The check avoids a second registration when the view is rebuilt while the fragment is
        // still registered; it is unregistered only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        // initData runs before the header views are bound and reads storage synchronously on the
        // calling thread.
        initData();
        initView(view);

        rlyt_content = (RelativeLayout) view.findViewById(R.id.rlyt_content);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_date.setOnClickListener(this);
        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_right_date = (ImageView) view.findViewById(R.id.iv_right_date);
        iv_right_date.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the fragment manager restores state, the child fragments already exist. If the day
        // fragment is found, all three are looked up rather than recreated, so no duplicates are
        // added to fl_tab_container.
        SupportFragment firstFragment = findChildFragment(DailySleepFragment.class);
        if (firstFragment == null) {
            mFragments[FIRST] = DailySleepFragment.newInstance();
            mFragments[SECOND] = WeekSleepFragment.newInstance();
            mFragments[THIRD] = MonthSleepFragment.newInstance();
            // Adds all three children at once and shows only the one at FIRST, so later tab
            // switches only need to show or hide them.
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    new ISupportFragment[]{mFragments[FIRST], mFragments[SECOND], mFragments[THIRD]});
        } else {
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = findChildFragment(WeekSleepFragment.class);
            mFragments[THIRD] = findChildFragment(MonthSleepFragment.class);
        }

    }

    private void initView(View view) {
        mBottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
        mBottomBar
                .addItem(new BottomBarTab(_mActivity, 0, 0, getString(R.string.day)))
                .addItem(new BottomBarTab(_mActivity, 0, 0, getString(R.string.week)))
                .addItem(new BottomBarTab(_mActivity, 0, 0, getString(R.string.month)));

        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                showIndex = position;
                // Shows the newly selected child and hides the previous one. The TabSelectedEvent
                // then tells listeners which position is now active.
                showHideFragment(mFragments[position], mFragments[prePosition]);
                EventBus.getDefault().post(new TabSelectedEvent(position));
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Finishes the whole host activity rather than popping this fragment.
                getActivity().finish();
                break;
            case R.id.iv_right_date:
            case R.id.tv_date:
                if (showIndex == FIRST) {
                    hasDay = true;
                } else {
                    hasDay = false;
                }
                // A new popup is built on each click. Its save callback formats the header and
                // posts the SleepsEvent that matches the visible tab: THIRD gives year text with
                // MONTH_REFRESH, SECOND gives year/month with WEEK_REFRESH, and any other tab
                // gives year/month with DAY_REFRESH.
                mDatePopupWindow = new ChooseDatePopupWindow(getActivity(), hasDay, new ChooseDatePopupWindow.OnSaveClickListener() {
                    @Override
                    public void onSave(Date date) {

                        LogUtil.i("wl", "切换日期" + date.toString());
                        if (showIndex == THIRD) {  //表示是年
                            tv_date.setText(DateTool.DateToStr(date, "yyyy"));
                            EventBus.getDefault().post(new SleepsEvent(SleepsEvent.MONTH_REFRESH, date));

                        } else if (showIndex == SECOND) { //表示是月
                            tv_date.setText(DateTool.DateToStr(date, "yyyy/MM"));
                            EventBus.getDefault().post(new SleepsEvent(SleepsEvent.WEEK_REFRESH, date));

                        } else {  //表示是天
                            tv_date.setText(DateTool.DateToStr(date, "yyyy/MM"));
                            EventBus.getDefault().post(new SleepsEvent(SleepsEvent.DAY_REFRESH, date));

                        }
                        // Dismisses through the field, which at this point refers to the popup
                        // that was just saved.
                        mDatePopupWindow.dismiss();
                    }
                });


                // Anchored to the top-left of the content layout with zero offsets.
                mDatePopupWindow.showAtLocation(rlyt_content, Gravity.LEFT | Gravity.TOP, 0, 0);
                break;
        }
    }

    private void initData() {
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. This value drives both the
        // month wrap checks and the zero-padding below.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int year = Calendar.getInstance().get(Calendar.YEAR);

        DeviceDataController deviceDataController = new DeviceDataController();
        //获取上个月的睡眠数据
        if (month == 1) {
            MonthSleepData monthSleepData = deviceDataController.getMonthSleepsDataByLocal(
                    year - 1 + "" + "-12", getActivity());
            if (monthSleepData != null) {
                monthSleepDataHashMap.put((year - 1 + "") + "-12", monthSleepData);
                List<MonthSleepData.SleepQuality> sleepQuality = monthSleepData.getQualityArr();
                mSleepQualities.addAll(sleepQuality);
            }
        } else {
            // The padding expression is repeated for the map key so the stored key matches the one
            // that was queried. For example, month 5 gives the previous month "04", and month 11
            // gives "10".
            MonthSleepData monthSleepData = deviceDataController.getMonthSleepsDataByLocal(
                    (year + "") + "-" + ((month - 1) < 10 ? ("0" + (month - 1)) : (month - 1)), getActivity());
            if (monthSleepData != null) {
                monthSleepDataHashMap.put((year + "") + "-" + ((month - 1) < 10 ? ("0" + (month - 1)) : (month - 1)), monthSleepData);
                List<MonthSleepData.SleepQuality> sleepQuality = monthSleepData.getQualityArr();
                mSleepQualities.addAll(sleepQuality);
            }
        }


        //当前月
        MonthSleepData monthSleepData = deviceDataController.getMonthSleepsDataByLocal(
                (year + "") + "-" + (month < 10 ? ("0" + month) : month), getActivity());
        // A null result means no local data for the current month; the map and the list are then
        // left untouched for it.
        if (monthSleepData != null) {
            monthSleepDataHashMap.put((year + "") + "-" + (month < 10 ? ("0" + month) : month), monthSleepData);
            List<MonthSleepData.SleepQuality> sleepQuality = monthSleepData.getQualityArr();
            mSleepQualities.addAll(sleepQuality);
        }


        //获取下个月的睡眠数据
        if (month == 12) {
            MonthSleepData monthSleepData2 = deviceDataController.getMonthSleepsDataByLocal(
                    year + 1 + "" + "-01", getActivity());
            if (monthSleepData2 != null) {
                monthSleepDataHashMap.put((year + 1 + "") + "-01", monthSleepData2);
                List<MonthSleepData.SleepQuality> sleepQuality2 = monthSleepData2.getQualityArr();
                mSleepQualities.addAll(sleepQuality2);
            }
        } else {
            // Month 8 yields "-09", month 9 yields "-10"; padding applies only when the next month
            // is below 10.
            MonthSleepData monthSleepData2 = deviceDataController.getMonthSleepsDataByLocal(
                    (year + "") + "-" + ((month + 1) < 10 ? ("0" + (month + 1)) : (month + 1)), getActivity());
            if (monthSleepData2 != null) {
                monthSleepDataHashMap.put((year + "") + "-" + ((month + 1) < 10 ? ("0" + (month + 1)) : (month + 1)), monthSleepData2);
                List<MonthSleepData.SleepQuality> sleepQuality2 = monthSleepData2.getQualityArr();
                mSleepQualities.addAll(sleepQuality2);
            }
        }

    }

    /**
     * Delivered on the main thread; it only logs the event key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent event) {
        LogUtil.i("wl", "-------onMainEvent--SleepsFragment---" + event.key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the guarded registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

}
