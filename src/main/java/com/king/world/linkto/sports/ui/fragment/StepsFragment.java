/*
 * Hosts three child step-chart fragments for day, week and month behind a bottom tab bar, with a
 * header that opens a date picker. On view creation it registers with EventBus and fills
 * monthStepsDataMap and dateList for the months before, of and after the current month, using
 * DeviceDataController. It then wires the tabs and the header clicks. A tab change records
 * showIndex, swaps the visible child and posts a TabSelectedEvent. A saved date updates the header
 * and posts a StepsEvent refresh for the active tab; on the month tab it first reloads the three
 * months around the chosen date.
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
import com.king.world.linkto.sports.bean.MonthStepsData;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.ui.event.StepsEvent;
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

public class StepsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Indices into mFragments. They must match the order the tabs are added in initView, because
     * onTabSelected indexes mFragments directly by tab position.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;
    private BottomBar mBottomBar;
    /**
     * Holds the children in tab order. onActivityCreated fills it, either with new instances or by
     * looking them up after a restore.
     */
    private SupportFragment[] mFragments = new SupportFragment[3];
    private ChooseDatePopupWindow mDatePopupWindow;
    private RelativeLayout rlyt_content;

    /**
     * The date of each StepDay found in up to three months, appended in the order previous,
     * current, next month. Each initData call clears it first.
     */
    public List<Date> dateList = new ArrayList<>();
    /**
     * Keyed by year, a dash and a two-digit month: month 3 gives the year followed by "-03".
     * Entries are only added or overwritten, never removed, so keys from earlier date picks stay
     * in the map.
     */
    public Map<String, MonthStepsData> monthStepsDataMap = new HashMap<>();
    private ImageView iv_back;
    private TextView tv_date;
    private ImageView iv_right_date;
    /**
     * Mirrors the selected tab: 0 day, 1 week, 2 month. It starts at 0 to match FIRST, the child
     * shown by loadMultipleRootFragment.
     */
    private int showIndex=0;
    /**
     * Passed to ChooseDatePopupWindow; onClick sets it to true only when the day tab is active.
     */
    private boolean hasDay;

    /**
     * Attaches an empty argument Bundle; no arguments are read in this class.
     */
    public static StepsFragment newInstance() {
        Bundle args = new Bundle();

        StepsFragment fragment = new StepsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onDestroy unregisters, but onDestroyView does not. A view recreated on the same instance
        // would reach this line already registered, and EventBus throws if a subscriber is
        // registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initData touches no views, so it can run before the view lookups below.
        initData();
        initView(view);
        rlyt_content = (RelativeLayout)view.findViewById(R.id.rlyt_content);
        tv_date =(TextView)view.findViewById(R.id.tv_date);
        tv_date.setOnClickListener(this);
        iv_back = (ImageView)view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        iv_right_date = (ImageView)view.findViewById(R.id.iv_right_date);
        iv_right_date.setOnClickListener(this);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A DailyStepFragment child already being present means the children were restored by the
        // fragment manager. Loading them again would add duplicate children to the container.
        SupportFragment firstFragment = findChildFragment(DailyStepFragment.class);
        if (firstFragment == null) {
            mFragments[FIRST] = DailyStepFragment.newInstance();
            mFragments[SECOND] = WeeklyStepsFragment.newInstance();
            mFragments[THIRD] = MonthStepsFragment.newInstance();
            // Adds all three children to fl_tab_container, shows the one at index FIRST and keeps
            // the other two hidden until a tab selects them.
            loadMultipleRootFragment(R.id.fl_tab_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD]);
        } else {
            // 这里我们需要拿到mFragments的引用
            mFragments[FIRST] = firstFragment;
            // After a restore only the references are collected again, so tab switching can
            // address the restored instances.
            mFragments[SECOND] = findChildFragment(WeeklyStepsFragment.class);
            mFragments[THIRD] = findChildFragment(MonthStepsFragment.class);
        }
    }

    private void initView(View view) {
        mBottomBar = (BottomBar) view.findViewById(R.id.bottomBar);
        // Tab positions follow this add order: day 0, week 1, month 2.
        mBottomBar.addItem(new BottomBarTab(_mActivity, 0, 0,getString(R.string.day)))
                .addItem(new BottomBarTab(_mActivity, 0, 0, getString(R.string.week)))
                .addItem(new BottomBarTab(_mActivity, 0, 0,getString( R.string.month)));
        mBottomBar.setOnTabSelectedListener(new BottomBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position, int prePosition) {
                showIndex=position;
                // Shows the newly chosen child and hides the one at prePosition; the children are
                // not replaced.
                showHideFragment(mFragments[position], mFragments[prePosition]);
                // Tells other EventBus subscribers which tab position is now active.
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
    protected int getLayoutId() {
        return R.layout.activity_day_week_month;
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Closes the whole hosting activity rather than popping this fragment.
                getActivity().finish();
                break;
            case R.id.tv_date:
            case R.id.iv_right_date:
                // The picker gets hasDay true only on the day tab; week and month get false.
                if(showIndex==0){
                    hasDay=true;

                }else{
                    hasDay=false;
                }
                // A new popup is built on each click. The listener reads showIndex when Save is
                // pressed, not when the popup opens.
                mDatePopupWindow = new ChooseDatePopupWindow(getActivity(), hasDay, new ChooseDatePopupWindow.OnSaveClickListener() {
                    @Override
                    public void onSave(Date date) {
                        LogUtil.i("wl","切换日期"+date.toString());
                       // On the month tab the header shows only the year. The three-month data is
                       // reloaded around the picked date before MONTH_REFRESH is posted, so the
                       // reload finishes before the post.
                       if(showIndex==2){
                           tv_date.setText(DateTool.DateToStr(date,"yyyy"));
                           initData(date);
                           EventBus.getDefault().post(new StepsEvent(StepsEvent.MONTH_REFRESH,date));
                       }else if(showIndex==1){
                           // On the week tab only the header text changes and the event is posted;
                           // dateList and monthStepsDataMap are not reloaded.
                           tv_date.setText(DateTool.DateToStr(date,"yyyy/MM"));
                           EventBus.getDefault().post(new StepsEvent(StepsEvent.WEEK_REFRESH,date));
                       }else{
                           tv_date.setText(DateTool.DateToStr(date,"yyyy/MM"));
                           EventBus.getDefault().post(new StepsEvent(StepsEvent.DAY_REFRESH,date));
                       }
                        // Dismissed only after the header update and the event post.
                        mDatePopupWindow.dismiss();
                    }
                });
                // Anchored at the top-left of the content layout with no offset.
                mDatePopupWindow.showAtLocation(rlyt_content, Gravity.LEFT| Gravity.TOP, 0, 0);

                break;
        }
    }

    /**
     * Loads three months around the system's current month. Calendar.MONTH is zero-based, so
     * adding 1 gives 1 to 12.
     */
    private void initData() {
        dateList.clear();
        //获取当前日期
        int monthInt = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int yearInt = Calendar.getInstance().get(Calendar.YEAR);

        DeviceDataController deviceDataController = new DeviceDataController();

        //上一个月
        if (monthInt == 1){
            // January's previous month is December of the year before: month 1 of year Y reads key
            // (Y-1)-12.
            MonthStepsData monthStepsData = deviceDataController.getMonthStepsDataByLocal((yearInt-1)+"-"+"12",getActivity());
            // A null result skips that month entirely: it gets no map entry and adds no dates.
            if (monthStepsData != null){
                monthStepsDataMap.put((yearInt-1)+"-"+"12",monthStepsData);
                List<MonthStepsData.StepDay> stepDayList = monthStepsData.gettDayArr();
                if (stepDayList != null && stepDayList.size()>0){
                    for (int i = 0; i< stepDayList.size(); i++){
                        // stepDay holds seconds. Multiplying by 1000L makes the product long, so
                        // large second counts do not overflow int; a stepDay of 86400 becomes
                        // 86400000 ms, one day after the epoch.
                        Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                        dateList.add(date);
                    }
                }
            }
        }else {
            //当前月的上一个月
            int premonth = monthInt-1;
            // Pads single digits: current month 3 gives premonth 2 and the key year-"02"; month 11
            // gives 10, which is left unpadded.
            MonthStepsData monthStepsData = deviceDataController.getMonthStepsDataByLocal(yearInt+"-"+(premonth<10?"0"+premonth:premonth),getActivity());
            if (monthStepsData != null){
                monthStepsDataMap.put(yearInt+"-"+(premonth<10?"0"+premonth:premonth),monthStepsData);
                List<MonthStepsData.StepDay> stepDayList = monthStepsData.gettDayArr();
                if (stepDayList != null && stepDayList.size()>0){
                    for (int i = 0; i< stepDayList.size(); i++){
                        Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                        dateList.add(date);
                    }
                }
            }
        }

        //当前月
        MonthStepsData monthStepsData = deviceDataController.getMonthStepsDataByLocal(yearInt+"-"+(monthInt<10?"0"+monthInt:monthInt),getActivity());
        // The current month is always read; its dates land between the previous and next month's
        // dates.
        if (monthStepsData != null){
            monthStepsDataMap.put(yearInt+"-"+(monthInt<10?"0"+monthInt:monthInt),monthStepsData);
            List<MonthStepsData.StepDay> stepDayList = monthStepsData.gettDayArr();
            if (stepDayList != null && stepDayList.size()>0){
                for (int i = 0; i< stepDayList.size(); i++){
                    Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                    dateList.add(date);
                }
            }
        }

        //当前月的下一个月
        if (monthInt == 12){
            // December's next month is January of the following year: month 12 of year Y reads key
            // (Y+1)-01.
            MonthStepsData monthStepsData1 = deviceDataController.getMonthStepsDataByLocal((yearInt+1)+"-"+"01",getActivity());
            if (monthStepsData1 != null){
                monthStepsDataMap.put((yearInt+1)+"-"+"01",monthStepsData1);
                List<MonthStepsData.StepDay> stepDayList = monthStepsData1.gettDayArr();
                if (stepDayList != null && stepDayList.size()>0){
                    for (int i = 0; i< stepDayList.size(); i++){
                        Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                        dateList.add(date);
                    }
                }
            }
        }else {
            // monthInt is below 12 here, so nextMonth stays between 2 and 12.
            int nextMonth = monthInt+1;
            MonthStepsData monthStepsData1 = deviceDataController.getMonthStepsDataByLocal(yearInt+"-"+(nextMonth<10?"0"+nextMonth:nextMonth),getActivity());
            if (monthStepsData1 != null){
                monthStepsDataMap.put(yearInt+"-"+(nextMonth<10?"0"+nextMonth:nextMonth),monthStepsData1);
                List<MonthStepsData.StepDay> stepDayList = monthStepsData1.gettDayArr();
                if (stepDayList != null && stepDayList.size()>0){
                    for (int i = 0; i< stepDayList.size(); i++){
                        Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                        dateList.add(date);
                    }
                }
            }
        }
    }
    /**
     * Same three-month load, but centred on the picked date. The month is parsed from its "MM"
     * text, so "07" gives 7, already in the range 1 to 12.
     */
    private void initData(Date dateTime) {
        dateList.clear();
        //获取所选日期的年月
        int monthInt = Integer.parseInt(DateTool.DateToStr(dateTime,"MM"));
        int yearInt = Integer.parseInt(DateTool.DateToStr(dateTime,"yyyy"));

        DeviceDataController deviceDataController = new DeviceDataController();

        //上一个月
        if (monthInt == 1){
            // The year-rollover rule is the same as for the current date: picking a January reads
            // the previous year's December.
            MonthStepsData monthStepsData = deviceDataController.getMonthStepsDataByLocal((yearInt-1)+"-"+"12",getActivity());
            if (monthStepsData != null){
                monthStepsDataMap.put((yearInt-1)+"-"+"12",monthStepsData);
                List<MonthStepsData.StepDay> stepDayList = monthStepsData.gettDayArr();
                if (stepDayList != null && stepDayList.size()>0){
                    for (int i = 0; i< stepDayList.size(); i++){
                        Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                        dateList.add(date);
                    }
                }
            }
        }else {
            //当前月的上一个月
            int premonth = monthInt-1;
            MonthStepsData monthStepsData = deviceDataController.getMonthStepsDataByLocal(yearInt+"-"+(premonth<10?"0"+premonth:premonth),getActivity());
            if (monthStepsData != null){
                monthStepsDataMap.put(yearInt+"-"+(premonth<10?"0"+premonth:premonth),monthStepsData);
                List<MonthStepsData.StepDay> stepDayList = monthStepsData.gettDayArr();
                if (stepDayList != null && stepDayList.size()>0){
                    for (int i = 0; i< stepDayList.size(); i++){
                        Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                        dateList.add(date);
                    }
                }
            }
        }

        //当前月
        MonthStepsData monthStepsData = deviceDataController.getMonthStepsDataByLocal(yearInt+"-"+(monthInt<10?"0"+monthInt:monthInt),getActivity());
        // The picked date's own month; its key is overwritten if it was already loaded earlier.
        if (monthStepsData != null){
            monthStepsDataMap.put(yearInt+"-"+(monthInt<10?"0"+monthInt:monthInt),monthStepsData);
            List<MonthStepsData.StepDay> stepDayList = monthStepsData.gettDayArr();
            if (stepDayList != null && stepDayList.size()>0){
                for (int i = 0; i< stepDayList.size(); i++){
                    Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                    dateList.add(date);
                }
            }
        }

        //当前月的下一个月
        if (monthInt == 12){
            // Picking a December reads January of the next year.
            MonthStepsData monthStepsData1 = deviceDataController.getMonthStepsDataByLocal((yearInt+1)+"-"+"01",getActivity());
            if (monthStepsData1 != null){
                monthStepsDataMap.put((yearInt+1)+"-"+"01",monthStepsData1);
                List<MonthStepsData.StepDay> stepDayList = monthStepsData1.gettDayArr();
                if (stepDayList != null && stepDayList.size()>0){
                    for (int i = 0; i< stepDayList.size(); i++){
                        Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                        dateList.add(date);
                    }
                }
            }
        }else {
            int nextMonth = monthInt+1;
            MonthStepsData monthStepsData1 = deviceDataController.getMonthStepsDataByLocal(yearInt+"-"+(nextMonth<10?"0"+nextMonth:nextMonth),getActivity());
            if (monthStepsData1 != null){
                monthStepsDataMap.put(yearInt+"-"+(nextMonth<10?"0"+nextMonth:nextMonth),monthStepsData1);
                List<MonthStepsData.StepDay> stepDayList = monthStepsData1.gettDayArr();
                if (stepDayList != null && stepDayList.size()>0){
                    for (int i = 0; i< stepDayList.size(); i++){
                        Date date = new Date(stepDayList.get(i).stepDay * 1000L);
                        dateList.add(date);
                    }
                }
            }
        }
    }

    /**
     * Main-thread subscriber that only logs the event key; it does not change any state here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent mainEvent) {
        LogUtil.i("wl", "-------onMainEvent--StepsFragment---" + mainEvent.key);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy lets the subscription outlive view recreation, which is why
        // onViewCreated checks isRegistered before registering.
        EventBus.getDefault().unregister(this);
    }
}
