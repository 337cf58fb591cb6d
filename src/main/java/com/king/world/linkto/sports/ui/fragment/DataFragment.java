/*
 * Shows today's step count against the stored goal, with a column chart of today's step records.
 * It also shows a list of sports rows, ordered by a stored comma-separated code list, and the
 * latest blood pressure, blood oxygen and body temperature readings. When the view is created the
 * fragment registers on EventBus, wires the click and pull-to-refresh listeners, then runs
 * initData for the steps and initSportsData for the sports rows. initSportsData rebuilds the rows
 * and, for a logged-in user, asks the server for each type's latest session, caches the reply and
 * passes it to showData, which fills only rows that exist. EventBus events and the sort screen's
 * result rerun these same methods, and all of them read the row and reading fields shared across
 * the class.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.BloodOxygen;
import com.king.world.linkto.sports.bean.BloodPressure;
import com.king.world.linkto.sports.bean.BodyTemperature;
import com.king.world.linkto.sports.bean.DailyStepsData;
import com.king.world.linkto.sports.bean.HealthyData;
import com.king.world.linkto.sports.bean.SportsCache;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.controller.SportsCacheController;
import com.king.world.linkto.sports.prefs.SharedPreferencesSportsDataSort;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.BloodOxygenActivity;
import com.king.world.linkto.sports.ui.activity.BloodPressureActivity;
import com.king.world.linkto.sports.ui.activity.BodyTemperatureActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.SportsListActivity;
import com.king.world.linkto.sports.ui.activity.SportsTypeSortActivity;
import com.king.world.linkto.sports.ui.activity.StepsActivity;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.Utils;
import com.king.world.linkto.sports.view.ColorArcProgressBar;
import com.mediatek.wearable.WearableManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener itself, so the steps block, the chart, the sort button and the three
 * health blocks share one handler that switches on the view id. The sports rows get their own
 * anonymous listeners, built when each row is inflated.
 */
public class DataFragment extends BaseFragment implements OnClickListener {

    /**
     * Column chart of today's step records. Each initData call replaces its data through
     * generateDefaultData or generateLocalData.
     */
    private ColumnChartView chart;
    private ColumnChartData data;
    private final int DISTANCE_UNIT = 100000;
    /**
     * Label flags copied onto every column built by either generator. Both are false, so no column
     * shows a value label, not even when it is selected.
     */
    private boolean hasLabels = false;
    private boolean hasLabelForSelected = false;
    private int dataType = DEFAULT_DATA;
    private static final int DEFAULT_DATA = 0;

    /**
     * Today's step summary, read from local storage by initData. It is null when nothing is stored
     * for today, and then the step text shows 0 and the empty-state placeholder replaces the
     * chart.
     */
    private DailyStepsData dailyStepsData;
    /**
     * Per-record step values of today's summary, one chart column each. A null list makes initData
     * build the hidden placeholder chart instead.
     */
    private List<DailyStepsData.StepData> stepDatas;

    /**
     * Arc progress for today's steps: initData sets its maximum from the stored step goal and its
     * current value from the day's total.
     */
    private ColorArcProgressBar bar1;
    private TextView tv_steps, tv_title, tv_no_data;
    private TextView tv_run_date, tv_run_distance;
    private TextView tv_cycling_date, tv_cycling_distance;
    private TextView tv_walk_date, tv_walk_distance;
    private TextView tv_climb_date, tv_climb_distance;
    private TextView tv_run_in_date, tv_run_in_distance;
    private TextView tv_cycling_in_date, tv_cycling_in_distance;
    private TextView tv_walk_in_date, tv_walk_in_distance;
    private TextView tv_swim_date, tv_swim_distance;
    private TextView tv_yoga_date, tv_yoga_distance;
    private TextView tv_freetrain_date, tv_freetrain_distance;
    private TextView tv_elliptical_trainer_date, tv_elliptical_trainer_distance;
    private TextView tv_sports_run, tv_sports_cycling, tv_sports_climb, tv_sports_walk;
    private ImageView iv_sports_run, iv_sports_cycling, iv_sports_climb, iv_sports_walk;
    private TextView tv_sports_run_in, tv_sports_cycling_in, tv_sports_walk_in;
    private ImageView iv_sports_run_in, iv_sports_cycling_in, iv_sports_walk_in;
    private TextView tv_sports_swim, tv_sports_yoga, tv_sports_freetrain, tv_sports_elliptical_trainer;
    private ImageView iv_sports_swim, iv_sports_yoga, iv_sports_freetrain, iv_sports_elliptical_trainer;
    /**
     * Sports row containers. Each stays null until initSportsData inflates it for a code in the
     * sort list, and showData fills a row only when its field is non-null, so rows absent from the
     * list never receive data.
     */
    private RelativeLayout rlyt_run;
    private RelativeLayout rlyt_cycling;
    private RelativeLayout rlyt_walk;
    private RelativeLayout rlyt_climb;
    private RelativeLayout rlyt_cycling_in;
    private RelativeLayout rlyt_walk_in;
    private RelativeLayout rlyt_run_in;
    private RelativeLayout rlyt_swim;
    private RelativeLayout rlyt_yoga;
    private RelativeLayout rlyt_freetrain;
    private RelativeLayout rlyt_elliptical_trainer;
    private LinearLayout llyt_sports_content;
    /**
     * Unit label of the row most recently inflated. It is reassigned for every row, so it only
     * refers to a given row while initSportsData is setting that row up.
     */
    private TextView tv_sports_unit;
    private ImageView iv_no_hot_data;
    private ImageView iv_change_list;
    private LinearLayout llyt_steps;
    private LinearLayout llyt_health;
    private LinearLayout llyt_blood_pressure;
    private LinearLayout llyt_blood_oxygen;
    private LinearLayout llyt_body_temperature;
    private TextView tv_blood_pressure;
    private TextView tv_blood_pressure_date;
    private TextView tv_blood_oxygen;
    private TextView tv_tv_blood_oxygen_date;
    private TextView tv_body_temperature;
    private TextView tv_body_temperature_date;

    /**
     * Sport codes in display order, parsed from the stored sort string or copied from the sort
     * screen's result. Several codes can lead to the same row, and only the first of them builds
     * it.
     */
    private int[] sportsIndexs;
    /**
     * Scratch value inside initSportsData: it first holds the code read from the sort list, then
     * is overwritten with the type tag the row hands to the sports list screen.
     */
    private int sportsType;
    private RefreshLayout mRefreshLayout;
    private MaterialDialog mMaterialDialog;
    private DeviceDataController mDeviceDataController;
    /**
     * Latest readings loaded by the three reFresh methods. onClick opens a detail screen only when
     * the matching reading is non-null; otherwise it shows a no-data toast.
     */
    private BloodPressure bloodPressure;
    private BloodOxygen bloodOxygen;
    private BodyTemperature bodyTemperature;
    /**
     * Shown and hidden together with the chart, so it is visible only when today has a non-null
     * step record list.
     */
    private RelativeLayout rlyt_times;

    /**
     * 跑步
     */
    public static final int RUN = 0;
    /**
     * 单车
     */
    public static final int CYCLING = 1;
    /**
     * 徒步
     */
    public static final int WALK = 2;
    /**
     * 登山
     */
    public static final int CLIMB = 3;

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads the
     * arguments back.
     */
    public static DataFragment newInstance() {
        Bundle bts = new Bundle();
        DataFragment dataFragment = new DataFragment();
        dataFragment.setArguments(bts);
        return dataFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated can run again for the same fragment instance when its view is rebuilt.
        // EventBus throws if a subscriber that is already registered registers again, so the check
        // keeps a second view creation from failing. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        rlyt_times = (RelativeLayout) view.findViewById(R.id.rlyt_times);
        llyt_sports_content = (LinearLayout) view.findViewById(R.id.llyt_sports_content);
        llyt_steps = (LinearLayout) view.findViewById(R.id.llyt_steps);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.data));
        tv_steps = (TextView) view.findViewById(R.id.tv_steps);
        bar1 = (ColorArcProgressBar) view.findViewById(R.id.bar1);

        tv_no_data = (TextView) view.findViewById(R.id.tv_no_data);
        iv_no_hot_data = (ImageView) view.findViewById(R.id.iv_no_hot_data);
        iv_change_list = (ImageView) view.findViewById(R.id.iv_change_list);

        llyt_health = (LinearLayout) view.findViewById(R.id.llyt_health);
        llyt_blood_pressure = (LinearLayout) view.findViewById(R.id.llyt_blood_pressure);
        llyt_blood_oxygen = (LinearLayout) view.findViewById(R.id.llyt_blood_oxygen);

        tv_blood_pressure = (TextView) view.findViewById(R.id.tv_blood_pressure);
        tv_blood_pressure_date = (TextView) view.findViewById(R.id.tv_blood_pressure_date);
        tv_blood_oxygen = (TextView) view.findViewById(R.id.tv_blood_oxygen);
        tv_tv_blood_oxygen_date = (TextView) view.findViewById(R.id.tv_tv_blood_oxygen_date);

        llyt_body_temperature = (LinearLayout) view.findViewById(R.id.llyt_body_temperature);
        tv_body_temperature = (TextView) view.findViewById(R.id.tv_body_temperature);
        tv_body_temperature_date = (TextView) view.findViewById(R.id.tv_body_temperature_date);

        chart = (ColumnChartView) view.findViewById(R.id.chart);
        // With zoom off, the viewport that initData sets stays fixed, and the user cannot change
        // the visible range.
        chart.setZoomEnabled(false);

        mRefreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        // Load-more is switched off, so the empty load-more listener below is never triggered by
        // the user.
        mRefreshLayout.setEnableLoadmore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                DataFragment.this.reFreshData();
                // The 10000 ms delay ends the spinner after ten seconds even when reFreshData only
                // asked the watch to sync and nothing was reloaded. On the local path initData
                // ends it at once through finishRefresh().
                mRefreshLayout.finishRefresh(10000);
            }
        });
        mRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
            }
        });

        // The steps block and the chart both open the steps screen. Each health block opens its
        // detail screen only when a reading exists; see onClick.
        llyt_steps.setOnClickListener(this);
        chart.setOnClickListener(this);
        iv_change_list.setOnClickListener(this);

        llyt_blood_pressure.setOnClickListener(this);
        llyt_blood_oxygen.setOnClickListener(this);
        llyt_body_temperature.setOnClickListener(this);
        // Shared by the three reFresh methods for the health readings. initSportsData creates its
        // own controller for the server request instead.
        mDeviceDataController = new DeviceDataController();
        // initData fills the steps part from local storage first. initSportsData then builds the
        // rows and, when the user is logged in, starts the server request.
        initData();
        initSportsData();
    }

    @Override
    protected void initEventAndData() {
        // The health section is visible only for watch types 20, 21, 22 and 23. Inside it, the
        // body temperature block is visible only when the stored device name contains one of two
        // fixed substrings. Any other watch type hides both.
        if (SharedPreferencesUtils.getWatchType().equals("20")
                || SharedPreferencesUtils.getWatchType().equals("21")
                || SharedPreferencesUtils.getWatchType().equals("22")
                || SharedPreferencesUtils.getWatchType().equals("23")) {
            llyt_health.setVisibility(View.VISIBLE);
            if (SharedPreferencesUtils.getDeviceName().contains("KW37Pro")
                    || SharedPreferencesUtils.getDeviceName().contains("TICWRIS GTS")) {
                llyt_body_temperature.setVisibility(View.VISIBLE);
            } else {
                llyt_body_temperature.setVisibility(View.GONE);
            }
        } else {
            llyt_health.setVisibility(View.GONE);
            llyt_body_temperature.setVisibility(View.GONE);
        }
        // All three readings are reloaded whatever the visibility, so the fields that onClick
        // checks are current even for blocks that are hidden.
        reFreshBloodPressure();
        reFreshBloodOxygen();
        reFreshBodyTemperatures();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, this reruns the visibility checks of
        // initEventAndData against the stored watch type and device name read at that moment. The
        // readings themselves are not reloaded here.
        if (!hidden) {
            if (SharedPreferencesUtils.getWatchType().equals("20")
                    || SharedPreferencesUtils.getWatchType().equals("21")
                    || SharedPreferencesUtils.getWatchType().equals("22")
                    || SharedPreferencesUtils.getWatchType().equals("23")) {
                llyt_health.setVisibility(View.VISIBLE);
                if (SharedPreferencesUtils.getDeviceName().contains("KW37Pro")
                        || SharedPreferencesUtils.getDeviceName().contains("TICWRIS GTS")) {
                    llyt_body_temperature.setVisibility(View.VISIBLE);
                } else {
                    llyt_body_temperature.setVisibility(View.GONE);
                }
            } else {
                llyt_health.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 移除所有项
     */
    private void removeAllSportsDataView() {
        // Clearing the container and nulling every row field lets initSportsData inflate each row
        // anew. Without the nulls, its null checks would skip every row, and showData would write
        // into views that are no longer on screen.
        llyt_sports_content.removeAllViews();
        rlyt_run = null;
        rlyt_cycling = null;
        rlyt_walk = null;
        rlyt_climb = null;
        rlyt_cycling_in = null;
        rlyt_walk_in = null;
        rlyt_run_in = null;
        rlyt_swim = null;
        rlyt_yoga = null;
        rlyt_freetrain = null;
        rlyt_elliptical_trainer = null;
    }

    /**
     * True while a server request started by initSportsData is pending. A further call still
     * rebuilds the rows but sends no second request, and both callbacks set the flag back to
     * false.
     */
    private boolean isRefreshing = false;
    /**
     * Request address, rebuilt before each request is sent and stored with the cached reply in
     * onSuccess.
     */
    private String url = "";

    /**
     * 初始化运动数据
     */
    private void initSportsData() {
        removeAllSportsDataView();
        // The stored sort string is a comma-separated list of sport codes, in the format
        // onActivityResult writes. Each entry must parse as an int: Integer.parseInt throws
        // NumberFormatException otherwise, and nothing here catches it.
        String sportsSort = SharedPreferencesSportsDataSort.getSportsSort();
        String[] split = sportsSort.split(",");
        // split never returns null, but it can return an empty array: for the string "," the
        // trailing empty parts are dropped. In that case sportsIndexs keeps the value it already
        // had.
        if (split != null && split.length > 0) {
            sportsIndexs = new int[split.length];
            for (int i = 0; i < split.length; i++) {
                sportsIndexs[i] = Integer.parseInt(split[i]);
                LogUtil.i("wl", "--initSportsData--:" + sportsIndexs[i]);
            }
        }

        // Rows are inflated with a null parent, so the item layout's root layout_ attributes are
        // ignored and the container's default layout params apply when addView attaches each row.
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        // Rows are added in list order, so the container shows them in the stored order. A code
        // whose row already exists, or that no case handles, adds nothing. For example, the list
        // 6,17 builds the run row for 6 with tag 9, and 17 then finds rlyt_run set and is skipped.
        for (int i = 0; i < sportsIndexs.length; i++) {
            this.sportsType = sportsIndexs[i];
            switch (this.sportsType) {
                // Codes 6 and 17 both lead to the run row, which shows distance. Code 6 tags the
                // row with 9 and code 17 with 16; the tag is the type the sports list screen
                // receives.
                case 6:
                case 17:
                    if (rlyt_run == null) {
                        rlyt_run = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_run = (ImageView) rlyt_run.findViewById(R.id.iv_sports_type);
                        tv_sports_run = (TextView) rlyt_run.findViewById(R.id.tv_sports_type);
                        tv_run_date = (TextView) rlyt_run.findViewById(R.id.tv_sports_date);
                        tv_run_distance = (TextView) rlyt_run.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_run.findViewById(R.id.tv_sports_unit);
                        // getUnit true selects the km label and false the mile label. showData
                        // checks the same flag to choose between the plain value and Utils.kmToMi,
                        // so the label and the number follow one setting.
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_sports_unit.setText("km");
                        } else {
                            tv_sports_unit.setText("mile");
                        }
                        llyt_sports_content.addView(rlyt_run);
                        iv_sports_run.setImageResource(R.mipmap.date_icon_list_run);
                        tv_sports_run.setText(getString(R.string.run));
                        // this.sportsType still holds the list code at this point, because the tag
                        // value is assigned only after this test.
                        if (this.sportsType == 6) {
                            this.sportsType = 9;
                        } else {
                            this.sportsType = 16;
                        }
                        rlyt_run.setTag(this.sportsType);
                        rlyt_run.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The sports list opens at the current date when the row shows the
                                // no-data text or contains the today label. Otherwise it parses
                                // the row text with yyyy-MM-dd HH:mm:ss, the exact pattern
                                // showData writes for sessions from an earlier day.
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_run.getTag()).intValue());
                                if (tv_run_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_run_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_run_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }

                        });
                    }
                    break;
                // Code 7 builds the cycling row with tag 12. Its unit label is kcal whatever the
                // unit setting, and showData fills it from the calorie value instead of the
                // distance.
                case 7:
                    if (rlyt_cycling == null) {
                        rlyt_cycling = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_cycling = (ImageView) rlyt_cycling.findViewById(R.id.iv_sports_type);
                        tv_sports_cycling = (TextView) rlyt_cycling.findViewById(R.id.tv_sports_type);
                        tv_cycling_date = (TextView) rlyt_cycling.findViewById(R.id.tv_sports_date);
                        tv_cycling_distance = (TextView) rlyt_cycling.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_cycling.findViewById(R.id.tv_sports_unit);
                        tv_sports_unit.setText("kcal");
                        llyt_sports_content.addView(rlyt_cycling);
                        iv_sports_cycling.setImageResource(R.mipmap.date_icon_list_cycle);
                        tv_sports_cycling.setText(getString(R.string.cycling));
                        sportsType = 12;
                        rlyt_cycling.setTag(sportsType);
                        rlyt_cycling.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_cycling.getTag()).intValue());
                                if (tv_cycling_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_cycling_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_cycling_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Code 8 builds the climbing row with tag 13. It shows distance in km or mile
                // according to the stored unit setting.
                case 8:
                    if (rlyt_climb == null) {
                        rlyt_climb = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_climb = (ImageView) rlyt_climb.findViewById(R.id.iv_sports_type);
                        tv_sports_climb = (TextView) rlyt_climb.findViewById(R.id.tv_sports_type);
                        tv_climb_date = (TextView) rlyt_climb.findViewById(R.id.tv_sports_date);
                        tv_climb_distance = (TextView) rlyt_climb.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_climb.findViewById(R.id.tv_sports_unit);
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_sports_unit.setText("km");
                        } else {
                            tv_sports_unit.setText("mile");
                        }
                        llyt_sports_content.addView(rlyt_climb);
                        iv_sports_climb.setImageResource(R.mipmap.date_icon_list_dengshan);
                        tv_sports_climb.setText(getString(R.string.climb));
                        sportsType = 13;
                        rlyt_climb.setTag(sportsType);
                        rlyt_climb.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_climb.getTag()).intValue());
                                if (tv_climb_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_climb_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_climb_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Codes 9 and 16 both lead to the walking row. Code 9 tags it with 8 and code 16
                // with 15, and a second code arriving after the row exists is skipped.
                case 9:
                case 16:
                    if (rlyt_walk == null) {
                        rlyt_walk = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_walk = (ImageView) rlyt_walk.findViewById(R.id.iv_sports_type);
                        tv_sports_walk = (TextView) rlyt_walk.findViewById(R.id.tv_sports_type);
                        tv_walk_date = (TextView) rlyt_walk.findViewById(R.id.tv_sports_date);
                        tv_walk_distance = (TextView) rlyt_walk.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_walk.findViewById(R.id.tv_sports_unit);
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_sports_unit.setText("km");
                        } else {
                            tv_sports_unit.setText("mile");
                        }
                        llyt_sports_content.addView(rlyt_walk);
                        iv_sports_walk.setImageResource(R.mipmap.date_icon_list_walk);
                        tv_sports_walk.setText(getString(R.string.walk));
                        if (this.sportsType == 9) {
                            this.sportsType = 8;
                        } else {
                            this.sportsType = 15;
                        }
                        rlyt_walk.setTag(this.sportsType);
                        rlyt_walk.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_walk.getTag()).intValue());
                                if (tv_walk_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_walk_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_walk_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Code 19 builds the indoor running row with tag 18. It shows distance in km or
                // mile.
                case 19:
                    if (rlyt_run_in == null) {
                        rlyt_run_in = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_run_in = (ImageView) rlyt_run_in.findViewById(R.id.iv_sports_type);
                        tv_sports_run_in = (TextView) rlyt_run_in.findViewById(R.id.tv_sports_type);
                        tv_run_in_date = (TextView) rlyt_run_in.findViewById(R.id.tv_sports_date);
                        tv_run_in_distance = (TextView) rlyt_run_in.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_run_in.findViewById(R.id.tv_sports_unit);
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_sports_unit.setText("km");
                        } else {
                            tv_sports_unit.setText("mile");
                        }
                        llyt_sports_content.addView(rlyt_run_in);
                        iv_sports_run_in.setImageResource(R.mipmap.date_icon_listroomrun);
                        tv_sports_run_in.setText(getString(R.string.indoor_running));
                        sportsType = 18;
                        rlyt_run_in.setTag(sportsType);
                        rlyt_run_in.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_run_in.getTag()).intValue());
                                if (tv_run_in_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_run_in_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_run_in_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Code 18 builds the indoor riding row with tag 17. Like the cycling row, it
                // carries a fixed kcal label and showData fills it from calories.
                case 18:
                    if (rlyt_cycling_in == null) {
                        rlyt_cycling_in = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_cycling_in = (ImageView) rlyt_cycling_in.findViewById(R.id.iv_sports_type);
                        tv_sports_cycling_in = (TextView) rlyt_cycling_in.findViewById(R.id.tv_sports_type);
                        tv_cycling_in_date = (TextView) rlyt_cycling_in.findViewById(R.id.tv_sports_date);
                        tv_cycling_in_distance = (TextView) rlyt_cycling_in.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_cycling_in.findViewById(R.id.tv_sports_unit);
                        tv_sports_unit.setText("kcal");
                        llyt_sports_content.addView(rlyt_cycling_in);
                        iv_sports_cycling_in.setImageResource(R.mipmap.date_icon_listroomriding);
                        tv_sports_cycling_in.setText(getString(R.string.indoor_riding));
                        sportsType = 17;
                        rlyt_cycling_in.setTag(sportsType);
                        rlyt_cycling_in.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_cycling_in.getTag()).intValue());
                                if (tv_cycling_in_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_cycling_in_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_cycling_in_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Code 24 builds the indoor walking row with tag 22. It uses the same icon as the
                // walking row and a km or mile label.
                case 24:
                    if (rlyt_walk_in == null) {
                        rlyt_walk_in = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_walk_in = (ImageView) rlyt_walk_in.findViewById(R.id.iv_sports_type);
                        tv_sports_walk_in = (TextView) rlyt_walk_in.findViewById(R.id.tv_sports_type);
                        tv_walk_in_date = (TextView) rlyt_walk_in.findViewById(R.id.tv_sports_date);
                        tv_walk_in_distance = (TextView) rlyt_walk_in.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_walk_in.findViewById(R.id.tv_sports_unit);
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_sports_unit.setText("km");
                        } else {
                            tv_sports_unit.setText("mile");
                        }
                        llyt_sports_content.addView(rlyt_walk_in);
                        iv_sports_walk_in.setImageResource(R.mipmap.date_icon_list_walk);
                        tv_sports_walk_in.setText(getString(R.string.indoor_walk));
                        sportsType = 22;
                        rlyt_walk_in.setTag(sportsType);
                        rlyt_walk_in.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_walk_in.getTag()).intValue());
                                if (tv_walk_in_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_walk_in_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_walk_in_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Code 21 builds the swimming row with tag 14. It carries a fixed kcal label, and
                // showData fills it from calories.
                case 21:
                    if (rlyt_swim == null) {
                        rlyt_swim = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_swim = (ImageView) rlyt_swim.findViewById(R.id.iv_sports_type);
                        tv_sports_swim = (TextView) rlyt_swim.findViewById(R.id.tv_sports_type);
                        tv_swim_date = (TextView) rlyt_swim.findViewById(R.id.tv_sports_date);
                        tv_swim_distance = (TextView) rlyt_swim.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_swim.findViewById(R.id.tv_sports_unit);
                        tv_sports_unit.setText("kcal");
                        llyt_sports_content.addView(rlyt_swim);
                        iv_sports_swim.setImageResource(R.mipmap.date_icon_listswim);
                        tv_sports_swim.setText(getString(R.string.swim));
                        sportsType = 14;
                        rlyt_swim.setTag(sportsType);
                        rlyt_swim.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_swim.getTag()).intValue());
                                if (tv_swim_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_swim_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_swim_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Code 22 builds the yoga row with tag 20. It gets a km or mile label, and
                // showData fills it from the distance value.
                case 22:
                    if (rlyt_yoga == null) {
                        rlyt_yoga = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_yoga = (ImageView) rlyt_yoga.findViewById(R.id.iv_sports_type);
                        tv_sports_yoga = (TextView) rlyt_yoga.findViewById(R.id.tv_sports_type);
                        tv_yoga_date = (TextView) rlyt_yoga.findViewById(R.id.tv_sports_date);
                        tv_yoga_distance = (TextView) rlyt_yoga.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_yoga.findViewById(R.id.tv_sports_unit);
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_sports_unit.setText("km");
                        } else {
                            tv_sports_unit.setText("mile");
                        }
                        llyt_sports_content.addView(rlyt_yoga);
                        iv_sports_yoga.setImageResource(R.mipmap.date_icon_listyoga);
                        tv_sports_yoga.setText(getString(R.string.yoga));
                        sportsType = 20;
                        rlyt_yoga.setTag(sportsType);
                        rlyt_yoga.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_yoga.getTag()).intValue());
                                if (tv_yoga_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_yoga_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_yoga_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Code 23 builds the free training row with tag 21. It gets a km or mile label and
                // is filled from distance.
                case 23:
                    if (rlyt_freetrain == null) {
                        rlyt_freetrain = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_freetrain = (ImageView) rlyt_freetrain.findViewById(R.id.iv_sports_type);
                        tv_sports_freetrain = (TextView) rlyt_freetrain.findViewById(R.id.tv_sports_type);
                        tv_freetrain_date = (TextView) rlyt_freetrain.findViewById(R.id.tv_sports_date);
                        tv_freetrain_distance = (TextView) rlyt_freetrain.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_freetrain.findViewById(R.id.tv_sports_unit);
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_sports_unit.setText("km");
                        } else {
                            tv_sports_unit.setText("mile");
                        }
                        llyt_sports_content.addView(rlyt_freetrain);
                        iv_sports_freetrain.setImageResource(R.mipmap.date_icon_listfree);
                        tv_sports_freetrain.setText(getString(R.string.free_training));
                        sportsType = 21;
                        rlyt_freetrain.setTag(sportsType);
                        rlyt_freetrain.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_freetrain.getTag()).intValue());
                                if (tv_freetrain_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_freetrain_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_freetrain_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
                // Code 30 builds the elliptical trainer row, which alone keeps its list code, 30,
                // as its tag. It is filled from distance.
                case 30:
                    if (rlyt_elliptical_trainer == null) {
                        rlyt_elliptical_trainer = (RelativeLayout) layoutInflater.inflate(R.layout.list_data_sports_item, null);
                        iv_sports_elliptical_trainer = (ImageView) rlyt_elliptical_trainer.findViewById(R.id.iv_sports_type);
                        tv_sports_elliptical_trainer = (TextView) rlyt_elliptical_trainer.findViewById(R.id.tv_sports_type);
                        tv_elliptical_trainer_date = (TextView) rlyt_elliptical_trainer.findViewById(R.id.tv_sports_date);
                        tv_elliptical_trainer_distance = (TextView) rlyt_elliptical_trainer.findViewById(R.id.tv_sports_distance);
                        tv_sports_unit = (TextView) rlyt_elliptical_trainer.findViewById(R.id.tv_sports_unit);
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_sports_unit.setText("km");
                        } else {
                            tv_sports_unit.setText("mile");
                        }
                        llyt_sports_content.addView(rlyt_elliptical_trainer);
                        iv_sports_elliptical_trainer.setImageResource(R.mipmap.data_icon_list_machine);
                        tv_sports_elliptical_trainer.setText(getString(R.string.elliptical_trainer));
                        sportsType = 30;
                        rlyt_elliptical_trainer.setTag(sportsType);
                        rlyt_elliptical_trainer.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), SportsListActivity.class);
                                intent.putExtra("type", ((Integer) rlyt_elliptical_trainer.getTag()).intValue());
                                if (tv_elliptical_trainer_date.getText().toString().equals(getString(R.string.no_data))) {
                                    intent.putExtra("date", new Date());
                                } else if (tv_elliptical_trainer_date.getText().toString().contains(getString(R.string.today))) {
                                    intent.putExtra("date", new Date());
                                } else {
                                    Date date = DateTool.StrToDate(tv_elliptical_trainer_date.getText().toString(), "yyyy-MM-dd HH:mm:ss");
                                    intent.putExtra("date", date);
                                }
                                startActivity(intent);
                            }
                        });
                    }
                    break;
            }
        }

        // The server is asked for data only for a logged-in user. Otherwise the rows just rebuilt
        // are left unfilled by this method.
        if (SharedPreferencesUtils.isLogin()) {
            if (!isRefreshing) {
                StringBuffer sb = new StringBuffer();
                // The type parameter lists the codes to ask the server for. It is chosen by watch
                // type alone, not by which rows the sort list holds. Types 14 and 21 and type 20
                // ask for the same eight codes, and any watch type not matched below asks for
                // 6,7,8,9.
                if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("21")) {
                    sb.append(9);
                    sb.append(",");
                    sb.append(24);
                    sb.append(",");
                    sb.append(6);
                    sb.append(",");
                    sb.append(17);
                    sb.append(",");
                    sb.append(19);
                    sb.append(",");
                    sb.append(7);
                    sb.append(",");
                    sb.append(8);
                    sb.append(",");
                    sb.append(21);
                } else if (SharedPreferencesUtils.getWatchType().equals("20")) {
                    sb.append(9);
                    sb.append(",");
                    sb.append(24);
                    sb.append(",");
                    sb.append(6);
                    sb.append(",");
                    sb.append(17);
                    sb.append(",");
                    sb.append(19);
                    sb.append(",");
                    sb.append(7);
                    sb.append(",");
                    sb.append(8);
                    sb.append(",");
                    sb.append(21);
                } else if (SharedPreferencesUtils.getWatchType().equals("15")
                        || SharedPreferencesUtils.getWatchType().equals("16")
                        || SharedPreferencesUtils.getWatchType().equals("13")) {
                    sb.append(9);
                    sb.append(",");
                    sb.append(24);
                    sb.append(",");
                    sb.append(6);
                    sb.append(",");
                    sb.append(18);
                    sb.append(",");
                    sb.append(19);
                    sb.append(",");
                    sb.append(7);
                    sb.append(",");
                    sb.append(8);
                    sb.append(",");
                    sb.append(21);
                    sb.append(",");
                    sb.append(22);
                    sb.append(",");
                    sb.append(23);
                } else if (SharedPreferencesUtils.getWatchType().equals("17")) {
                    sb.append(9);
                    sb.append(",");
                    sb.append(6);
                    sb.append(",");
                    sb.append(19);
                    sb.append(",");
                    sb.append(7);
                    sb.append(",");
                    sb.append(8);
                    sb.append(",");
                    sb.append(21);
                } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                    sb.append(9);
                    sb.append(",");
                    sb.append(6);
                    sb.append(",");
                    sb.append(8);
                    sb.append(",");
                    sb.append(7);//骑行,游泳，瑜伽，椭圆机
                    sb.append(",");
                    sb.append(21);
                    sb.append(",");
                    sb.append(22);
                    sb.append(",");
                    sb.append(30);
                } else {
                    sb.append(6);
                    sb.append(",");
                    sb.append(7);
                    sb.append(",");
                    sb.append(8);
                    sb.append(",");
                    sb.append(9);
                }

                // The url is built from the configured health-info address with the same type
                // list, MAC address and watch type passed to getHealthyDataMac below. It therefore
                // records the exact request whose reply gets cached.
                url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().healthInfoMac + "?type="
                        + sb.toString() + "&watchMac=" + SharedPreferencesUtils.getDeviceMacAddress() + "&watchType=" + WatchType.getWatchType(getActivity());
                // The flag is set before the request starts and cleared in whichever callback
                // runs.
                isRefreshing = true;
                DeviceDataController deviceDataController = new DeviceDataController();
                deviceDataController.getHealthyDataMac(sb.toString(), SharedPreferencesUtils.getDeviceMacAddress(), WatchType.getWatchType(getActivity()), new DeviceDataController.DeviceDataCallbackListener() {
                    @Override
                    public void onSuccess(Object object) {
                        // The reply is cast without a check, so the listener must deliver a
                        // HealthyData or null.
                        HealthyData healthyData = (HealthyData) object;
                        isRefreshing = false;
                        // A null reply clears the flag but caches and shows nothing, so the rows
                        // stay unfilled.
                        if (null != healthyData) {
                            SportsCacheController sportsCacheController = new SportsCacheController();
                            SportsCache sportsCache = new SportsCache();
                            sportsCache.setUrl(url);
                            // The reply is stored as JSON text, together with the request url and
                            // the time it arrived, through SportsCacheController.
                            sportsCache.setData(JsonUtil.toJsonObject(healthyData).toString());
                            sportsCache.setStartTime(new Date());
                            sportsCacheController.addSportsCache(getActivity(), sportsCache);
                            // showData reads the row fields when this runs. If initSportsData ran
                            // again while the request was pending, the rows from that later
                            // rebuild are the ones filled.
                            showData(healthyData);
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        // A failed request only clears the flag. No message is shown, and the rows
                        // stay unfilled until a later request succeeds.
                        isRefreshing = false;
                    }
                });
            }
        }
    }

    /**
     * 展示运动数据
     *
     * @param healthyData
     */
    private void showData(HealthyData healthyData) {
        // Each block below runs only for a row that exists. An exception anywhere is caught at the
        // end and printed, which leaves every block after the failing one unfilled.
        try {
            if (null != rlyt_run) {
                // The run row prefers getNewRuns and falls back to getNewOutRun. It shows the
                // no-data text with 0 only when both are null.
                if (null != healthyData.getNewRuns()) {
                    // rTime times 1000L turns seconds into the milliseconds Date expects; the long
                    // literal makes the product a long, so an int rTime cannot overflow. A session
                    // counts as today when now and the session format to the same yyyy-MM-dd
                    // string.
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewRuns().rTime * 1000L), "yyyy-MM-dd"))) {
                        // Today's sessions show the today label plus HH:mm. The row's click
                        // handler detects that label and opens the list at the current date.
                        tv_run_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewRuns().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_run_date.setText(DateTool.DateToStr(new Date(healthyData.getNewRuns().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    // Pattern 0.00 with RoundingMode.DOWN truncates instead of rounding. Example:
                    // dist 523456 / 100000F = 5.23456, shown as 5.23; dist 529999 gives 5.29999
                    // and still shows 5.29.
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    if (SharedPreferencesUtils.getUnit()) {
                        // The float goes through String.valueOf before BigDecimal so truncation
                        // works on its short decimal text, not on the binary value. The float 5.2F
                        // lies just below 5.2, so formatting it directly would show 5.19; the
                        // string route shows 5.20.
                        tv_run_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewRuns().dist / 100000F))));
                    } else {
                        // For the mile setting, Utils.kmToMi receives the same dist / 100000F
                        // value, and its result goes straight to the formatter without the
                        // BigDecimal step.
                        tv_run_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewRuns().dist / 100000F)));
                    }
                } else {
                    if (null != healthyData.getNewOutRun()) {
                        if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewOutRun().rTime * 1000L), "yyyy-MM-dd"))) {
                            tv_run_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewOutRun().rTime * 1000L), "HH:mm"));
                        } else {
                            tv_run_date.setText(DateTool.DateToStr(new Date(healthyData.getNewOutRun().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        decimalFormat.setRoundingMode(RoundingMode.DOWN);
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_run_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewOutRun().dist / 100000F))));
                        } else {
                            tv_run_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewOutRun().dist / 100000F)));
                        }
                    } else {
                        tv_run_date.setText(getString(R.string.no_data));
                        tv_run_distance.setText("0");
                    }
                }
            }
            // The cycling row prefers getNewBicycle, then getNewOutBicycle. It shows cal / 1000F
            // with one decimal, truncated: cal 245678 gives 245.678 and shows 245.6.
            if (null != rlyt_cycling) {
                if (null != healthyData.getNewBicycle()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewBicycle().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_cycling_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewBicycle().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_cycling_date.setText(DateTool.DateToStr(new Date(healthyData.getNewBicycle().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    tv_cycling_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewBicycle().cal / 1000F))));
                } else {
                    if (null != healthyData.getNewOutBicycle()) {
                        if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewOutBicycle().rTime * 1000L), "yyyy-MM-dd"))) {
                            tv_cycling_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewOutBicycle().rTime * 1000L), "HH:mm"));
                        } else {
                            tv_cycling_date.setText(DateTool.DateToStr(new Date(healthyData.getNewOutBicycle().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("0.0");
                        decimalFormat.setRoundingMode(RoundingMode.DOWN);
                        tv_cycling_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewOutBicycle().cal / 1000F))));
                    } else {
                        tv_cycling_date.setText(getString(R.string.no_data));
                        tv_cycling_distance.setText("0");
                    }
                }
            }
            // The climbing row has no fallback source: without getNewMountain it shows the no-data
            // text and 0.
            if (null != rlyt_climb) {
                if (null != healthyData.getNewMountain()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewMountain().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_climb_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewMountain().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_climb_date.setText(DateTool.DateToStr(new Date(healthyData.getNewMountain().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    if (SharedPreferencesUtils.getUnit()) {
                        tv_climb_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewMountain().dist / 100000F))));
                    } else {
                        tv_climb_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewMountain().dist / 100000F)));
                    }
                } else {
                    tv_climb_date.setText(getString(R.string.no_data));
                    tv_climb_distance.setText("0");
                }
            }
            // The walking row prefers getNewWalk and falls back to getNewOutWalk. Its distance is
            // formatted exactly as the run row's is.
            if (null != rlyt_walk) {
                if (null != healthyData.getNewWalk()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewWalk().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_walk_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewWalk().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_walk_date.setText(DateTool.DateToStr(new Date(healthyData.getNewWalk().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    if (SharedPreferencesUtils.getUnit()) {
                        tv_walk_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewWalk().dist / 100000F))));
                    } else {
                        tv_walk_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewWalk().dist / 100000F)));
                    }
                } else {
                    if (null != healthyData.getNewOutWalk()) {
                        if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewOutWalk().rTime * 1000L), "yyyy-MM-dd"))) {
                            tv_walk_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewOutWalk().rTime * 1000L), "HH:mm"));
                        } else {
                            tv_walk_date.setText(DateTool.DateToStr(new Date(healthyData.getNewOutWalk().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                        }
                        DecimalFormat decimalFormat = new DecimalFormat("0.00");
                        decimalFormat.setRoundingMode(RoundingMode.DOWN);
                        if (SharedPreferencesUtils.getUnit()) {
                            tv_walk_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewOutWalk().dist / 100000F))));
                        } else {
                            tv_walk_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewOutWalk().dist / 100000F)));
                        }
                    } else {
                        tv_walk_date.setText(getString(R.string.no_data));
                        tv_walk_distance.setText("0");
                    }
                }
            }
            // The indoor running row reads only getNewInRun and formats its dist like the run row.
            if (null != rlyt_run_in) {
                if (null != healthyData.getNewInRun()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewInRun().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_run_in_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewInRun().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_run_in_date.setText(DateTool.DateToStr(new Date(healthyData.getNewInRun().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    if (SharedPreferencesUtils.getUnit()) {
                        tv_run_in_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewInRun().dist / 100000F))));
                    } else {
                        tv_run_in_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewInRun().dist / 100000F)));
                    }
                } else {
                    tv_run_in_date.setText(getString(R.string.no_data));
                    tv_run_in_distance.setText("0");
                }
            }
            // The indoor riding row reads only getNewInBicycle and shows cal / 1000F, truncated to
            // one decimal, like the cycling row.
            if (null != rlyt_cycling_in) {
                if (null != healthyData.getNewInBicycle()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewInBicycle().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_cycling_in_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewInBicycle().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_cycling_in_date.setText(DateTool.DateToStr(new Date(healthyData.getNewInBicycle().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    tv_cycling_in_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewInBicycle().cal / 1000F))));
                } else {
                    tv_cycling_in_date.setText(getString(R.string.no_data));
                    tv_cycling_in_distance.setText("0");
                }
            }
            // The indoor walking row reads only getNewInWalk and shows distance with two decimals,
            // truncated.
            if (null != rlyt_walk_in) {
                if (null != healthyData.getNewInWalk()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewInWalk().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_walk_in_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewInWalk().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_walk_in_date.setText(DateTool.DateToStr(new Date(healthyData.getNewInWalk().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    if (SharedPreferencesUtils.getUnit()) {
                        tv_walk_in_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewInWalk().dist / 100000F))));
                    } else {
                        tv_walk_in_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewInWalk().dist / 100000F)));
                    }
                } else {
                    tv_walk_in_date.setText(getString(R.string.no_data));
                    tv_walk_in_distance.setText("0");
                }
            }
            // The swimming row reads getNewComSwim and shows its cal / 1000F with one decimal,
            // truncated.
            if (null != rlyt_swim) {
                if (null != healthyData.getNewComSwim()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewComSwim().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_swim_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewComSwim().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_swim_date.setText(DateTool.DateToStr(new Date(healthyData.getNewComSwim().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.0");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    tv_swim_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewComSwim().cal / 1000F))));
                } else {
                    tv_swim_date.setText(getString(R.string.no_data));
                    tv_swim_distance.setText("0");
                }
            }
            // The yoga row reads getNewYoga and shows its dist / 100000F, converted with kmToMi
            // when the unit setting is off.
            if (null != rlyt_yoga) {
                if (null != healthyData.getNewYoga()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewYoga().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_yoga_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewYoga().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_yoga_date.setText(DateTool.DateToStr(new Date(healthyData.getNewYoga().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    if (SharedPreferencesUtils.getUnit()) {
                        tv_yoga_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewYoga().dist / 100000F))));
                    } else {
                        tv_yoga_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewYoga().dist / 100000F)));
                    }
                } else {
                    tv_yoga_date.setText(getString(R.string.no_data));
                    tv_yoga_distance.setText("0");
                }
            }
            // The free training row reads getNewFreeTrain and formats its dist like the other
            // distance rows.
            if (null != rlyt_freetrain) {
                if (null != healthyData.getNewFreeTrain()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewFreeTrain().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_freetrain_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewFreeTrain().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_freetrain_date.setText(DateTool.DateToStr(new Date(healthyData.getNewFreeTrain().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    if (SharedPreferencesUtils.getUnit()) {
                        tv_freetrain_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewFreeTrain().dist / 100000F))));
                    } else {
                        tv_freetrain_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewFreeTrain().dist / 100000F)));
                    }
                } else {
                    tv_freetrain_date.setText(getString(R.string.no_data));
                    tv_freetrain_distance.setText("0");
                }
            }
            // The elliptical trainer row reads getNewEllipticalTrainer and formats its dist like
            // the other distance rows.
            if (null != rlyt_elliptical_trainer) {
                if (null != healthyData.getNewEllipticalTrainer()) {
                    if (DateTool.DateToStr(new Date(), "yyyy-MM-dd").equals(DateTool.DateToStr(new Date(healthyData.getNewEllipticalTrainer().rTime * 1000L), "yyyy-MM-dd"))) {
                        tv_elliptical_trainer_date.setText(getString(R.string.today) + "," + DateTool.DateToStr(new Date(healthyData.getNewEllipticalTrainer().rTime * 1000L), "HH:mm"));
                    } else {
                        tv_elliptical_trainer_date.setText(DateTool.DateToStr(new Date(healthyData.getNewEllipticalTrainer().rTime * 1000L), "yyyy-MM-dd HH:mm:ss"));
                    }
                    DecimalFormat decimalFormat = new DecimalFormat("0.00");
                    decimalFormat.setRoundingMode(RoundingMode.DOWN);
                    if (SharedPreferencesUtils.getUnit()) {
                        tv_elliptical_trainer_distance.setText(decimalFormat.format(new BigDecimal(String.valueOf(healthyData.getNewEllipticalTrainer().dist / 100000F))));
                    } else {
                        tv_elliptical_trainer_distance.setText(decimalFormat.format(Utils.kmToMi(healthyData.getNewEllipticalTrainer().dist / 100000F)));
                    }
                } else {
                    tv_elliptical_trainer_date.setText(getString(R.string.no_data));
                    tv_elliptical_trainer_distance.setText("0");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化图表
     */
    private void initData() {
        // The stored step goal string sets the arc's maximum. Float.parseFloat throws
        // NumberFormatException for text that is not a number.
        bar1.setMaxValues(Float.parseFloat(SharedPreferencesUtils.getStepGoal()));

        // Formatting now as yyyy-MM-dd and parsing it back drops the time of day, so the lookup
        // receives today's date without the current time.
        String dateStr = DateTool.DateToStr(new Date(), "yyyy-MM-dd");
        LogUtil.i("wl", "--选择日期---" + dateStr);
        dailyStepsData = new DeviceDataController().getDailyStepsDataByLocal(DateTool.StrToDate(dateStr, "yyyy-MM-dd"), getActivity());
        // Any stored dialog is closed before the new values are shown.
        if (null != mMaterialDialog) {
            mMaterialDialog.dismiss();
        }
        if (null != dailyStepsData) {
            // getcStep is the day's total, shown on both the arc and the text. The chart is built
            // from the record list whenever that list is non-null, even if it is empty, which
            // yields a visible chart with no columns.
            bar1.setCurrentValues(dailyStepsData.getcStep());
            tv_steps.setText(dailyStepsData.getcStep() + "");

            stepDatas = dailyStepsData.getStepData();
            if (stepDatas != null) {
                generateDefaultData();
            } else {
                generateLocalData();
            }
        } else {
            // With no summary for today the count shows 0, and the placeholder views replace the
            // chart.
            tv_steps.setText("0");
            generateLocalData();
        }

        // The viewport is copied from the chart's maximum, then its x range is set to -0.5 through
        // 49, which holds the 49 placeholder columns centred on 0 to 48 with half a column of
        // margin on the left. It is set after the data, so it overrides the range the chart
        // computed from that data.
        Viewport v = new Viewport(chart.getMaximumViewport());
        v.left = -0.5F;
        v.right = 49F;
        chart.setCurrentViewport(v);

        // Ends a pull-to-refresh spinner immediately, so the local reload path needs no ten-second
        // wait.
        mRefreshLayout.finishRefresh();
    }

    private void reFreshData() {
        // Chooses, by stored watch type, between asking a connected watch for new data and
        // reloading what is stored locally. When a sync is started, nothing is reloaded here; a
        // later REFRESH_STEP or REFRESH_SPORTS event in onMainEvent, or the delayed finishRefresh,
        // ends the wait.
        if (SharedPreferencesUtils.getWatchType().equals("4")) {
            // Type 4 requests history steps and then current steps, but only when the wearable
            // manager reports both a remote device and availability.
            if (WearableManager.getInstance().getRemoteDevice() != null && WearableManager.getInstance().isAvailable()) {
                Fs08DeviceController.INSTANCE.getHistoryStepsCmd(getActivity());
                Fs08DeviceController.INSTANCE.getCurrentStepsCmd(getActivity());
            } else {
                reFresh();
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("8")) {
            // Type 8 syncs only when the connection state reads 2; any other state reloads local
            // data.
            if (MyApplication.instance.mBlePresenter.getConnectState() == 2) {
                ((MainActivity) getActivity()).synKR02Data();
            } else {
                reFresh();
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15")
                || SharedPreferencesUtils.getWatchType().equals("13") || SharedPreferencesUtils.getWatchType().equals("16")
                || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18")
                || SharedPreferencesUtils.getWatchType().equals("19") || SharedPreferencesUtils.getWatchType().equals("20")
                || SharedPreferencesUtils.getWatchType().equals("21")) {

            // Types 13 through 21 all sync through MainActivity when the Bluetooth manager reports
            // STATE_CONNECTED, and reload locally otherwise.
            if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
                ((MainActivity) getActivity()).synKW03Data();
            } else {
                reFresh();
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
            // For type 22, a connected flag combined with a null getBandUtil starts neither a sync
            // nor a local reload, so only the delayed finishRefresh ends the spinner.
            if (MainActivity.kw39IsConnected) {
                if (MyApplication.instance.getBandUtil() != null) {
                    ((MainActivity) getActivity()).synKw39Data();
                }
            } else {
                reFresh();
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
            // Type 23 follows the same pattern with its own connected flag and sync call. A null
            // getBandUtil again leaves only the delayed finish.
            if (MainActivity.kw50IsConnected) {
                if (MyApplication.instance.getBandUtil() != null) {
                    ((MainActivity) getActivity()).syncDataByKW50();
                }
            } else {
                reFresh();
            }
        } else {
            // Watch types not listed above always take the local reload path.
            reFresh();
        }
    }

    /**
     * Local reload path: reads today's steps from storage, ending any refresh spinner, then
     * rebuilds the sports rows and, when logged in, sends a new server request.
     */
    private void reFresh() {
        initData();
        initSportsData();
    }

    private void generateDefaultData() {
        // Hides the empty-state views and shows the chart together with rlyt_times, the reverse of
        // what generateLocalData does.
        iv_no_hot_data.setVisibility(View.GONE);
        tv_no_data.setVisibility(View.GONE);
        chart.setVisibility(View.VISIBLE);
        rlyt_times.setVisibility(View.VISIBLE);
        int numSubcolumns = 0;
        int i = 0;
        // numSubcolumns stays 0 for an empty list, which gives a visible chart with no columns.
        if (stepDatas != null && stepDatas.size() > 0) {
            numSubcolumns = stepDatas.size();
        }
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values;
        for (i = 0; i < numSubcolumns; ++i) {
            values = new ArrayList<SubcolumnValue>();
            // The inner loop runs once, so each column holds one green subcolumn whose height is
            // that record's pNum.
            for (int j = 0; j < 1; ++j) {
                values.add(new SubcolumnValue(stepDatas.get(i).pNum, ChartUtils.COLOR_GREEN).setHasGradientToTransparent(false));
            }

            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        data = new ColumnChartData(columns);
        // A fill ratio of 0.6 makes each column take 60 percent of its slot width.
        data.setFillRatio(0.6f);

        chart.setColumnChartData(data);

    }

    /**
     * 设置本地列表数据，设置初始值，时间值为0
     */
    private void generateLocalData() {

        // Shows the no-data views and hides the chart, so the zero columns built below are
        // placeholders that never appear until a later call shows the chart.
        iv_no_hot_data.setVisibility(View.VISIBLE);
        tv_no_data.setVisibility(View.VISIBLE);
        chart.setVisibility(View.GONE);
        rlyt_times.setVisibility(View.GONE);

        // Builds 49 zero-height columns, the count the viewport range in initData is sized for.
        int numValues = 49;
        List<Column> columns = new ArrayList<Column>();
        List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
        for (int i = 0; i < numValues; ++i) {
            values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < 1; ++j) {
                values.add(new SubcolumnValue(0, ChartUtils.COLOR_GREEN).setHasGradientToTransparent(false));

            }
            Column column = new Column(values);
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        data = new ColumnChartData(columns);
        // The narrower fill ratio of 0.2 applies only to these placeholder columns.
        data.setFillRatio(0.2f);

        chart.setColumnChartData(data);
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so the view updates these handlers make
     * are allowed whichever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent mainEvent) {
        LogUtil.i("wl", "-------onMainEvent--DataFragment---" + mainEvent.key);
        // The blood pressure, blood oxygen and body temperature keys each reload one health
        // reading. REFRESH_STEP reloads steps and sports, REFRESH_SPORTS rebuilds only the sports
        // rows, and CONNECTED is received and ignored. Any other key does nothing.
        switch (mainEvent.key) {
            case MainEvent.REFRESH_BLOOD_PRESSURE:
                reFreshBloodPressure();
                break;
            case MainEvent.REFRESH_BLOOD_OXYGEN:
                reFreshBloodOxygen();
                break;
            case MainEvent.CONNECTED:
                break;
            case MainEvent.REFRESH_STEP:
                reFresh();
                break;
            case MainEvent.REFRESH_SPORTS:
                initSportsData();
                break;
            case MainEvent.REFRESH_BODY_TEMPERATURE:
                reFreshBodyTemperatures();
                break;
        }
    }

    /**
     * 刷新血氧数据
     */
    private void reFreshBloodOxygen() {
        // Reads the last stored reading. The field also decides in onClick whether the detail
        // screen opens. getStartTime goes to Date as milliseconds and is shown as yyyy/MM/dd
        // HH:mm.
        bloodOxygen = mDeviceDataController.getLastBloodOxygen(getActivity());
        if (null != bloodOxygen) {
            tv_blood_oxygen.setText(bloodOxygen.getValue() + "%");
            tv_tv_blood_oxygen_date.setText(DateTool.DateToStr(new Date(bloodOxygen.getStartTime()), "yyyy/MM/dd HH:mm"));
        } else {
            // With no stored reading, a placeholder value and the no-data text replace any earlier
            // one, and onClick will show a toast.
            tv_blood_oxygen.setText("--%");
            tv_tv_blood_oxygen_date.setText(getString(R.string.no_data));
        }
    }

    /**
     * 刷新血压数据
     */
    private void reFreshBloodPressure() {
        // Same pattern for blood pressure: getSbp and getDbp are joined with a slash, so values
        // 120 and 80 show as 120/80 mmHg.
        bloodPressure = mDeviceDataController.getLastBloodPressure(getActivity());
        if (null != bloodPressure) {
            tv_blood_pressure.setText(bloodPressure.getSbp() + "/" + bloodPressure.getDbp() + " mmHg");
            tv_blood_pressure_date.setText(DateTool.DateToStr(new Date(bloodPressure.getStartTime()), "yyyy/MM/dd HH:mm"));
        } else {
            tv_blood_pressure.setText("-/- mmHg");
            tv_blood_pressure_date.setText(getString(R.string.no_data));
        }
    }

    /**
     * 刷新体温数据
     */
    private void reFreshBodyTemperatures() {
        // Same pattern for body temperature, shown with a ℃ suffix, or a placeholder when nothing
        // is stored.
        bodyTemperature = mDeviceDataController.getLastBodyTemperature(getActivity());
        if (null != bodyTemperature) {
            tv_body_temperature.setText(bodyTemperature.getValue() + "℃");
            tv_body_temperature_date.setText(DateTool.DateToStr(new Date(bodyTemperature.getStartTime()), "yyyy/MM/dd HH:mm"));
        } else {
            tv_body_temperature.setText("--℃");
            tv_body_temperature_date.setText(getString(R.string.no_data));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onViewCreated. The fragment stays subscribed for its
        // whole lifetime, across any view rebuilds.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llyt_steps:
                startActivity(new Intent(getActivity(), StepsActivity.class));
                break;
            case R.id.chart:
                startActivity(new Intent(getActivity(), StepsActivity.class));
                break;
            case R.id.iv_change_list:
                Intent intent = new Intent(getActivity(), SportsTypeSortActivity.class);
                // Request code 101 is the one onActivityResult checks before it takes the new sort
                // order.
                startActivityForResult(intent, 101);
                break;
            case R.id.llyt_blood_pressure:
                // Uses the reading loaded by the last reFresh call rather than a fresh lookup, so
                // a reading stored since then is only seen after a REFRESH event.
                if (null != bloodPressure) {
                    startActivity(new Intent(getActivity(), BloodPressureActivity.class));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llyt_blood_oxygen:
                if (null != bloodOxygen) {
                    startActivity(new Intent(getActivity(), BloodOxygenActivity.class));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.llyt_body_temperature:
                if (null != bodyTemperature) {
                    startActivity(new Intent(getActivity(), BodyTemperatureActivity.class));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 is handled, and the result code is not checked, so any returned
        // intent with a non-empty result list applies. A null or empty list leaves the current
        // order.
        if (requestCode == 101 && data != null) {
            List<Integer> result = data.getIntegerArrayListExtra("result");
            if (result != null && result.size() > 0) {
                sportsIndexs = new int[result.size()];
                StringBuffer sb = new StringBuffer();
                // Copies the codes into sportsIndexs and joins them with commas, with no trailing
                // comma: [9, 6, 21] becomes 9,6,21, the format initSportsData splits.
                for (int i = 0; i < result.size(); i++) {
                    sportsIndexs[i] = result.get(i);
                    if (i != 0) {
                        sb.append(",");
                        sb.append(result.get(i) + "");
                    } else {
                        sb.append(result.get(i) + "");
                    }
                }
                // The string is saved before the rebuild because initSportsData reparses the
                // stored string and overwrites sportsIndexs with it.
                SharedPreferencesSportsDataSort.setSportsSort(sb.toString());
                initSportsData();
            }
        }
    }

}
