/*
 * Shows the details of one recorded workout: onViewCreated reads a SportsDetailsData record and a
 * sportsType code from the host activity's intent, binds the views, and sets up an AMap view, a
 * Google MapView and a sliding ScrollLayout panel. initEventAndData fills the summary texts, works
 * out heart-rate statistics and builds two hellocharts line charts, one for heart rate and one for
 * altitude. Both charts pass their values through the shared randomNumbersTab and numberOfPoints
 * fields, so each generateValues step must come just before its matching generateData step. On
 * each resume, loadMap redraws the track through addPolylinesWithColors on the provider picked by
 * type; MyHandler retries the Google path when that map is not ready yet. The share button opens a
 * popup whose choices start share activities, take a camera photo, or join a map screenshot with
 * the panel content into one image.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.system.widget.uploadPic.CommonUtils;
import com.garsavan.library.system.widget.uploadPic.FileUtil;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.HeartRateSortComparator;
import com.king.world.linkto.sports.bean.R08SHeartInfo;
import com.king.world.linkto.sports.bean.SportsAlt;
import com.king.world.linkto.sports.bean.SportsDetailsData;
import com.king.world.linkto.sports.bean.SportsHeartRate;
import com.king.world.linkto.sports.bean.SportsPoint;
import com.king.world.linkto.sports.bean.TrackJsonData;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.Share2Activity;
import com.king.world.linkto.sports.ui.activity.Share3Activity;
import com.king.world.linkto.sports.ui.activity.Share4Activity;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.FastBlurUtility;
import com.king.world.linkto.sports.utils.ScreenUtil;
import com.king.world.linkto.sports.utils.Utils;
import com.king.world.linkto.sports.view.SharePopupWindow;
import com.yinglan.scrolllayout.ScrollLayout;
import com.yinglan.scrolllayout.content.ContentScrollView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/** 运动详情
 */
public class TrackDetailsFragment extends BaseFragment implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, View.OnClickListener {

    /**
     * Google map view, used when type is 0. changeToAmapView fades it out and then destroys it
     * once the AMap track is drawn.
     */
    private MapView mGoogleMapView;
    private MaterialDialog mMaterialDialog;

    private ImageView iv_sport_type, iv_back, iv_back2, iv_arrow, iv_share, iv_share2, iv_mask_share;
    private TextView tv_sports_type, tv_distance, tv_datetime, tv_times, tv_speed, tv_calorie, tv_title, tv_average,
    tv_low, tv_high, tv_start_time, tv_end_time, tv_alt, tv_average_speed, tv_step_frequency,tv_steps, tv_speed_title,
    tv_speed1, tv_speed2, tv_end_distance, tv_unit;
    private LineChartView chart, chart_alt;
    private RelativeLayout rlyt_title, rlyt_title2;
    private ScrollLayout mScrollLayout;
    private LinearLayout llyt_alt_content;
    private ContentScrollView scrollView;
    private View view;
    private boolean isGetting = false;
    /**
     * Zoom level for the first AMap camera move and for the Google camera moves in
     * addPolylinesWithColors and changeToGoogleMapView.
     */
    private float zoom = 17;
    /**
     * Last coordinates used to center the Google map in changeToGoogleMapView. These start values
     * stay until addPolylinesWithColors stores the final track point or onMyLocationChange stores
     * a fix.
     */
    private double latitude = 22.676212, longitude = 114.066817;
    /**
     * Selects the map path in loadMap, addPolylinesWithColors and addMarkersToMap: 0 draws raw GPS
     * points on the Google map, 1 draws converted points on AMap. onViewCreated sets it to 1
     * before the first onResume, and it is passed on to Share4Activity.
     */
    private int type = -1;
    private com.amap.api.maps.MapView mapView;
    // 定义AMap对象
    private AMap aMap;
    private LBSTraceClient mLBSTraceClient;
    /**
     * Workout record read from the intent extra "data". Almost every method dereferences it
     * without a null check, so the extra must be present.
     */
    private SportsDetailsData mSportsDetailsData;
    private Date date;
    /**
     * Activity code from the intent. It picks the title and icon, whether distance, pace and steps
     * show "- -" (codes 12, 14 and 17), and the AMap track color and start icon.
     */
    private int sportsType = 0;

    /**
     * Track points taken from the record on the latest addPolylinesWithColors call.
     */
    private List<SportsPoint> sportPoints;
    private MarkerOptions markerOption;
    private String addressStart, addressEnd;
    /**
     * Altitude samples from the record. An empty or null list hides the altitude section and skips
     * the altitude chart.
     */
    List<SportsAlt> alts;// 海拔数据
    /**
     * Heart readings from the record. formatHeartData removes zero readings from this list in
     * place before any statistic or chart uses it.
     */
    List<SportsHeartRate> heartRates; // 心率数据

    /**
     * Stroke and fill colors for the accuracy circle in setupLocationStyle. The alpha of 180 keeps
     * the stroke mostly opaque, and the alpha of 10 leaves the fill almost transparent.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);
    /**
     * Divisor that turns the stored distance into the kilometre figure shown. For example, 523456
     * / 100000 = 5.23456, which is displayed as 5.23.
     */
    private final int DISTANCE_UNIT = 100 * 1000;
    /**
     * AMap track options, rebuilt on each AMap draw in addPolylinesWithColors.
     */
    com.amap.api.maps.model.PolylineOptions options; // 高德地图轨迹
    /**
     * Google track options, rebuilt on each Google draw before the null-map check, so the handler
     * retry builds them again.
     */
    PolylineOptions googleOptions;
    /**
     * Set only in onMapReady. It stays null until getMapAsync delivers the map, which is why
     * addPolylinesWithColors posts a delayed retry when it is still null.
     */
    private GoogleMap googlemap;


    /** 分享图片保存路径 */
    private String shareImagePath;
    /**
     * A new popup is created on each share click. photograph and the screenshot choice dismiss it
     * themselves.
     */
    private SharePopupWindow sharePopupWindow;
    private LineChartData data;

    /**
     * One line per chart. numberOfPoints is overwritten by generateValues and then by
     * generateValuesAlt, so each chart's data step must run straight after its own values step.
     */
    private int numberOfLines = 1;
    private int maxNumberOfLines = 1;
    private int numberOfPoints = 7;

    /**
     * Chart buffer with one row per line and one column per point. Each generateValues call
     * allocates it again, so it holds only the values of the latest call.
     */
    float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

    /**
     * Style flags applied the same way to both charts' lines in generateData and generateDataAlt.
     * Because hasAxesNames is false, the axis names are never set.
     */
    private boolean hasAxes = true;
    private boolean hasAxesNames = false;
    private boolean hasLines = true;
    private boolean hasPoints = true;
    private ValueShape shape = ValueShape.CIRCLE;
    private boolean isFilled = true;
    private boolean hasLabels = true;
    private boolean isCubic = false;
    private boolean hasLabelForSelected = false;
    private boolean hasGradientToTransparent = true;
    private LineChartData data_alt;

    /**
     * Lowest and highest altitude, set by generateDataAlt from the sorted samples.
     * resetViewportAlt uses them as the altitude viewport bottom and top, and both pick the
     * labelled points. With only one sample they keep their 0 start values.
     */
    private int lowAlt = 0, hightAlt = 0;
    /**
     * Each flag marks that the first point equal to the max or min has been labelled. None of them
     * is ever reset to false, so only the first match over the fragment's lifetime gets a label.
     */
    private boolean isMaxAlt = false, isMinAlt = false, isMaxHeart = false, isMinHeart = false;

    /**
     * Handler that takes the delayed LOAD_POLL_LINES retry posted when the Google map is not
     * ready.
     */
    private MyHandler myHandler = new MyHandler(this);

    private boolean pointsHaveDifferentColor = false;

    private TrackJsonData trackJsonData;

    /**
     * Creates the fragment with an empty argument bundle. The workout data comes from the host
     * activity's intent, not from these arguments.
     */
    public static TrackDetailsFragment newInstance() {
        Bundle args = new Bundle();
        TrackDetailsFragment fragment = new TrackDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_track_details;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        googlemap = googleMap;

        try {
            if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googlemap.setOnMyLocationChangeListener(this);
                googlemap.getUiSettings().setMyLocationButtonEnabled(false); // 我的位置按钮
                googlemap.setMyLocationEnabled(true);   // 我的位置图层
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both extras come from the host activity's intent. The log call runs toString on the
        // record, so a missing "data" extra throws here.
        sportsType = getActivity().getIntent().getIntExtra("sportsType", 0);
        mSportsDetailsData = (SportsDetailsData) getActivity().getIntent().getSerializableExtra("data");
        LogUtil.i("wl", "------initEventAndData------" + mSportsDetailsData.toString());

        // Both map views need onCreate with the saved state before use. Later lifecycle calls are
        // forwarded in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView = (com.amap.api.maps.MapView) view.findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);

        mGoogleMapView = (com.google.android.gms.maps.MapView) view.findViewById(R.id.map2);
        mGoogleMapView.onCreate(savedInstanceState);

        iv_sport_type = view.findViewById(R.id.iv_sport_type);
        tv_sports_type = view.findViewById(R.id.tv_sports_type);
        tv_distance = view.findViewById(R.id.tv_distance);
        tv_datetime = view.findViewById(R.id.tv_datetime);
        tv_speed1 = view.findViewById(R.id.tv_speed1);
        tv_speed2 = view.findViewById(R.id.tv_speed2);
        tv_speed = view.findViewById(R.id.tv_speed);
        tv_calorie = view.findViewById(R.id.tv_calorie);
        tv_times = view.findViewById(R.id.tv_times);
        iv_back = view.findViewById(R.id.iv_back);
        iv_back2 = view.findViewById(R.id.iv_back2);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.sports_details));
        tv_start_time = view.findViewById(R.id.tv_start_time);
        tv_end_time = view.findViewById(R.id.tv_end_time);
        tv_end_distance = view.findViewById(R.id.tv_end_distance);
        tv_unit = view.findViewById(R.id.tv_unit);
        rlyt_title = view.findViewById(R.id.rlyt_title);
        rlyt_title2 = view.findViewById(R.id.rlyt_title2);
        iv_arrow = view.findViewById(R.id.iv_arrow);
        llyt_alt_content = view.findViewById(R.id.llyt_alt_content);
        tv_step_frequency = view.findViewById(R.id.tv_step_frequency);
        tv_steps = view.findViewById(R.id.tv_steps);
        tv_average_speed = view.findViewById(R.id.tv_average_speed);
        iv_share = view.findViewById(R.id.iv_share);
        iv_share2 = view.findViewById(R.id.iv_share2);
        iv_mask_share = view.findViewById(R.id.iv_mask_share);

        // One-time guide overlay. Tapping it hides the overlay and clears the preference, so it
        // does not show again.
        if(SharedPreferencesUtils.getMask6Status()) {
            iv_mask_share.setVisibility(View.VISIBLE);
            iv_mask_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    iv_mask_share.setVisibility(View.GONE);
                    SharedPreferencesUtils.setMask6Status(false);
                }
            });
        }

        // Picks the AMap path before onResume calls loadMap.
        type = 1;

        init();

        scrollView = view.findViewById(R.id.scrollView);

        mScrollLayout = view.findViewById(R.id.scroll_down_layout);
        // Panel offsets: the maximum is 70% of the screen height (1344 px on a 1920 px screen) and
        // the exit offset is 220 dp. setToExit starts the panel in its exit state.
        mScrollLayout.setMinOffset(0);
        mScrollLayout.setMaxOffset((int) (ScreenUtil.getScreenHeight(getActivity()) * 0.7));
        mScrollLayout.setExitOffset(ScreenUtil.dip2px(getActivity(), 220));
        mScrollLayout.setIsSupportExit(true);
        mScrollLayout.setAllowHorizontalScroll(true);
        mScrollLayout.setOnScrollChangedListener(mOnScrollChangedListener);
        mScrollLayout.setToExit();

        // The background starts fully transparent. mOnScrollChangedListener raises its alpha as
        // the panel opens. mutate() keeps the alpha to this panel, not every @color/bg_white view.
        mScrollLayout.getBackground().mutate().setAlpha(0);

        tv_high = view.findViewById(R.id.tv_high);
        tv_low = view.findViewById(R.id.tv_low);
        tv_average = view.findViewById(R.id.tv_average);
        tv_alt = view.findViewById(R.id.tv_alt);
        tv_end_distance = view.findViewById(R.id.tv_end_distance);
        tv_speed_title = view.findViewById(R.id.tv_speed_title);
        chart = view.findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        // Automatic viewport calculation is off, so the viewports set by hand in resetViewport and
        // resetViewportAlt stay in place. Zoom is off, so the full range always stays visible.
        chart.setViewportCalculationEnabled(false);
        chart.setZoomEnabled(false);

        chart_alt = view.findViewById(R.id.chart_alt);
        chart_alt.setOnValueTouchListener(new ValueTouchListener());
        chart_alt.setViewportCalculationEnabled(false);
        chart_alt.setZoomEnabled(false);

        // All four buttons go to onClick. Both back buttons finish the activity, and both share
        // buttons open the share popup.
        iv_back.setOnClickListener(this);
        iv_back2.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        iv_share2.setOnClickListener(this);

        // This style is set after setupLocationStyle, so the SHOW style defined here is the one
        // left in effect rather than the custom icon style.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);// 可触发定位并显示当前位置
    }

    @Override
    protected void initEventAndData() {
        // rTime holds seconds, and multiplying by 1000L gives epoch milliseconds for Date, using
        // long arithmetic.
        tv_datetime.setText(DateTool.DateToStr(new Date(mSportsDetailsData.getrTime() * 1000L), "yyyy/MM/dd HH:mm"));

        // df gives one decimal for calories. df2 gives two decimals and truncates because of
        // RoundingMode.DOWN, so 5.239 km shows as 5.23 and is never rounded up.
        DecimalFormat df = new DecimalFormat("0.0");
        DecimalFormat df2 = new DecimalFormat("0.00");
        df2.setRoundingMode(RoundingMode.DOWN);

        // A true unit preference shows kilometres. Building the BigDecimal from String.valueOf
        // keeps the float's short decimal form: 0.29f becomes "0.29" and truncates to 0.29, while
        // its exact binary value (0.28999…) would truncate to 0.28.
        if(SharedPreferencesUtils.getUnit()) {
            tv_unit.setText("km");
            tv_distance.setText(df2.format(new BigDecimal(String.valueOf(mSportsDetailsData.getDistance() / (float) DISTANCE_UNIT))));
        } else {
            tv_unit.setText("mi");
            tv_distance.setText(df2.format(Utils.kmToMi(mSportsDetailsData.getDistance() / (float) DISTANCE_UNIT)));
        }

        if(SharedPreferencesUtils.getUnit()) {
            // Pace is in whole seconds; it must be integral, since it is multiplied into a Date
            // millisecond value. Paces of 3600 or more are capped at the text 59'59''. Below that,
            // a UTC Calendar splits the value into minutes and seconds without any time-zone
            // offset.
            if(mSportsDetailsData.getAvgPace() > 0) {
                if(mSportsDetailsData.getAvgPace() >= 3600) {
                    tv_speed.setText("59'59'' /km");
                    tv_speed1.setText("59'59''");
                    tv_speed2.setText("59'59''");
                } else {
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    c.setTime(new Date(mSportsDetailsData.getAvgPace() * 1000));
                    if(mSportsDetailsData.getAvgPace() % 3600 == 0) {
                        tv_speed.setText((mSportsDetailsData.getAvgPace() / 3600 * 60)+"'0'' /km");
                    } else {
                        // For paces under 3600, avgPace / 3600 * 60 is 0 by integer division, so
                        // the minutes come only from the Calendar. Example: a pace of 330 gives
                        // "5'30'' /km".
                        tv_speed.setText(c.get(Calendar.MINUTE) + (mSportsDetailsData.getAvgPace() / 3600 * 60) + "'" + c.get(Calendar.SECOND) + "'' /km");
                    }
                    // The two side labels show the pace minus 20 s and plus 50 s. With a pace of
                    // 330 they read 310 → "5'10''" and 380 → "6'20''".
                    c.setTime(new Date(mSportsDetailsData.getAvgPace() * 1000 - 20000));
                    if((mSportsDetailsData.getAvgPace() - 20) % 3600 == 0) {
                        tv_speed1.setText((((mSportsDetailsData.getAvgPace() - 20) / 3600) * 60)+"'0''");
                    } else {
                        tv_speed1.setText(c.get(Calendar.MINUTE) + (((mSportsDetailsData.getAvgPace() - 20) / 3600) * 60) + "'" + c.get(Calendar.SECOND) + "''");

                    }
                    c.setTime(new Date(mSportsDetailsData.getAvgPace() * 1000 + 50000));
                    if((mSportsDetailsData.getAvgPace() + 50) % 3600 == 0) {
                        tv_speed2.setText((((mSportsDetailsData.getAvgPace() + 50) / 3600) * 60)+"'0''");
                    } else {
                        tv_speed2.setText(c.get(Calendar.MINUTE) + (((mSportsDetailsData.getAvgPace() + 50) / 3600) * 60) + "'" + c.get(Calendar.SECOND) + "''");
                    }
                }
            }

            if(sportsType == 14 || sportsType == 12 || sportsType == 17) {
                tv_average_speed.setText("- - km/h");
                tv_speed.setText("- - /km");
                tv_speed1.setText("- -");
                tv_speed2.setText("- -");
                tv_distance.setText("- -");
            } else {
                // avgSpeed × 3.6 converts metres per second to km/h; for example, 2.5 gives "9.00
                // km/h".
                tv_average_speed.setText(df2.format(mSportsDetailsData.getAvgSpeed() * 3.6) + " km/h");
            }
        } else {
            if(mSportsDetailsData.getAvgPace() > 0) {
                // In miles mode, the cap test and the Calendar minutes and seconds use the pace
                // after Utils.miToKm. The added hour term and the modulo checks use the raw pace.
                if(Utils.miToKm(mSportsDetailsData.getAvgPace()) >= 3600) {
                    tv_speed.setText("59'59'' /mi");
                    tv_speed1.setText("59'59''");
                    tv_speed2.setText("59'59''");
                } else {
                    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    c.setTime(new Date(Utils.miToKm(mSportsDetailsData.getAvgPace()) * 1000));

                    if(Utils.miToKm(mSportsDetailsData.getAvgPace()) % 3600 == 0) {
                        tv_speed.setText((mSportsDetailsData.getAvgPace() / 3600 * 60)+"'0'' /mi");
                    } else {
                        tv_speed.setText(c.get(Calendar.MINUTE) + (mSportsDetailsData.getAvgPace() / 3600 * 60) + "'" + c.get(Calendar.SECOND) + "'' /mi");
                    }

                    c.setTime(new Date(Utils.miToKm(mSportsDetailsData.getAvgPace()) * 1000 - 20000));
                    if((mSportsDetailsData.getAvgPace() - 20) % 3600 == 0) {
                        tv_speed1.setText((((mSportsDetailsData.getAvgPace() - 20) / 3600) * 60)+"'0''");
                    } else {
                        tv_speed1.setText(c.get(Calendar.MINUTE) + (((mSportsDetailsData.getAvgPace() - 20) / 3600) * 60) + "'" + c.get(Calendar.SECOND) + "''");
                    }

                    c.setTime(new Date(Utils.miToKm(mSportsDetailsData.getAvgPace()) * 1000 + 50000));
                    if((mSportsDetailsData.getAvgPace() + 50) % 3600 == 0) {
                        tv_speed2.setText((((mSportsDetailsData.getAvgPace() + 50) / 3600) * 60)+"'0''");
                    } else {
                        tv_speed2.setText(c.get(Calendar.MINUTE) + (((mSportsDetailsData.getAvgPace() + 50) / 3600) * 60) + "'" + c.get(Calendar.SECOND) + "''");
                    }
                }
            }

            if(sportsType == 14 || sportsType == 12 || sportsType == 17) {
                tv_average_speed.setText("- - mi/h");
                tv_speed.setText("- - /mi");
                tv_speed1.setText("- -");
                tv_speed2.setText("- -");
                tv_distance.setText("- -");
            } else {
                // The speed goes through Utils.kmToMi before the same ×3.6 factor, and is shown
                // with two truncated decimals.
                tv_average_speed.setText(df2.format(Utils.kmToMi((float) mSportsDetailsData.getAvgSpeed()) * 3.6) + " mi/h");
            }
        }

        // Codes 12, 14 and 17 also hide step cadence and the step count.
        if(sportsType == 14 || sportsType == 12 || sportsType == 17) {
            tv_step_frequency.setText("- - /min");
            tv_steps.setText("- -");
        } else {
            tv_step_frequency.setText(mSportsDetailsData.getAvgStep() + " /min");
            tv_steps.setText(mSportsDetailsData.getStep() + "");
        }
        // Duration is in seconds and DateTool.secondTimeFormat formats it. Calories are divided by
        // 1000, so 245600 shows as "245.6 kcal".
        tv_times.setText(DateTool.secondTimeFormat(mSportsDetailsData.getDuration()));
        tv_calorie.setText(df.format(mSportsDetailsData.getCal() / 1000f) + " kcal");
        // Each call shrinks the text from its last space to the end, for example " kcal" in "245.6
        // kcal". Every text set above has a space for the span to start at.
        showFormatData(tv_speed);
        showFormatData(tv_calorie);
        showFormatData(tv_average_speed);
        showFormatData(tv_step_frequency);

        // Codes not listed here leave the layout's default title and icon.
        switch (sportsType) {
            case 8:
            case 15:
                tv_sports_type.setText(getString(R.string.walk));
                iv_sport_type.setImageResource(R.mipmap.date_icon_list_walk);
                break;
            case 9:
            case 16:
                tv_sports_type.setText(getString(R.string.run));
                iv_sport_type.setImageResource(R.mipmap.date_icon_list_run);
                break;
            case 22:
                tv_sports_type.setText(getString(R.string.indoor_walk));
                iv_sport_type.setImageResource(R.mipmap.date_icon_list_walk);
                break;
            case 18:
                tv_sports_type.setText(getString(R.string.indoor_running));
                iv_sport_type.setImageResource(R.mipmap.date_icon_listroomrun);
                break;
            case 13:
                tv_sports_type.setText(getString(R.string.climb));
                iv_sport_type.setImageResource(R.mipmap.date_icon_list_dengshan);
                break;
            case 12:
                tv_sports_type.setText(getString(R.string.cycling));
                iv_sport_type.setImageResource(R.mipmap.date_icon_list_cycle);
                break;
            case 17:
                tv_sports_type.setText(getString(R.string.indoor_riding));
                iv_sport_type.setImageResource(R.mipmap.date_icon_listroomriding);
                break;
            case 21:
                tv_sports_type.setText(getString(R.string.free_training));
                iv_sport_type.setImageResource(R.mipmap.date_icon_listfree);
                break;
            case 20:
                tv_sports_type.setText(getString(R.string.yoga));
                iv_sport_type.setImageResource(R.mipmap.date_icon_listyoga);
                break;
            case 14:
                tv_sports_type.setText(getString(R.string.swim));
                iv_sport_type.setImageResource(R.mipmap.date_icon_listswim);
                break;
        }

        heartRates = mSportsDetailsData.getHeartArray();
        alts = mSportsDetailsData.getAltArray();

        // The max, min and average are worked out on a sorted copy so that heartRates keeps its
        // recorded order for the chart. This runs after formatHeartData, so readings of 0 do not
        // count toward the sum, the divisor or the minimum; swapping the two steps changes all
        // three values.
        formatHeartData();
        // avgHeart is sum / count with integer division. For readings of 100, 101 and 103, that
        // gives 304 / 3 = 101. The max and min come from the two ends of the sorted copy.
        if (heartRates != null && heartRates.size() > 0) {
            List<SportsHeartRate> sortedHeartRates = new ArrayList<>();
            sortedHeartRates.addAll(heartRates);
            Collections.sort(sortedHeartRates, new HeartRateSortComparator());

            int sum = 0;
            for (SportsHeartRate rate : heartRates) {
                sum += rate.getHeart();
            }

            int avgHeart = sum / heartRates.size();
            R08SHeartInfo heartInfo = new R08SHeartInfo();
            heartInfo.setAvgHeart(avgHeart);
            heartInfo.setMaxHeart(sortedHeartRates.get(sortedHeartRates.size() - 1).getHeart());
            heartInfo.setMinHeart(sortedHeartRates.get(0).getHeart());
            mSportsDetailsData.setHeartInfo(heartInfo);
        }

        // The whole altitude block appears only when at least one sample exists.
        if (alts != null && alts.size() > 0) {
            llyt_alt_content.setVisibility(View.VISIBLE);
        } else {
            llyt_alt_content.setVisibility(View.GONE);
        }

        // Heart values are copied and charted first, then the altitude values overwrite the shared
        // buffer and point count for the altitude chart. Running the two groups out of this order
        // would plot one series on the other chart.
        generateValues();
        generateData();
        resetViewport();
        generateValuesAlt();
        generateDataAlt();
        resetViewportAlt();

        // With no track points, the panel is scrolled to y 0, which replaces the exit position set
        // in onViewCreated.
        if(mSportsDetailsData.getTrackArray() == null || mSportsDetailsData.getTrackArray().size() <= 0) {
            mScrollLayout.scrollTo(0, 0);
        }
    }


    /**
     * This removes zero readings in place from the list heartRates refers to, so the chart never
     * drops to 0. It must run before the min, max and average are computed and before
     * generateValues.
     */
    private void formatHeartData() {
        if (heartRates != null && heartRates.size() > 0) {
            // Readings are removed through the iterator, because removing from the list during a
            // for-each loop would throw ConcurrentModificationException.
            Iterator<SportsHeartRate> iterator = heartRates.iterator();
            while (iterator.hasNext()) {
                SportsHeartRate data = iterator.next();// 心率
                if (data.getHeart() == 0) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // The null check makes repeated calls reuse the existing map instead of setting it up
        // again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The location layer starts off here. onViewCreated turns it on again after replacing the
        // style.
        aMap.setMyLocationEnabled(false);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        setupLocationStyle();
        mLBSTraceClient = new LBSTraceClient(getActivity());
    }

    /**
     * 设置自定义定位蓝点
     */
    private void setupLocationStyle() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
        myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色
        myLocationStyle.strokeWidth(5F);
        myLocationStyle.radiusFillColor(FILL_COLOR);
        // 将自定义的 myLocationStyle 对象添加到地图上
        aMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lifecycle calls are forwarded to both map views. The Google view is destroyed once
        // changeToAmapView's fade ends but still gets these calls, so they are wrapped and any
        // exception is dropped.
        if(mapView != null) {
            mapView.onResume();
        }

        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onResume();
            } catch (Exception e) {
            }
        }

        // Each resume redraws the track. loadMap clears the map first, so earlier polylines and
        // markers are not duplicated.
        refreshUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }

        if(mGoogleMapView != null) {
            try {
                mGoogleMapView.onPause();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }

        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onSaveInstanceState(outState);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("wl", "------onDestroy--map---");
        if (mapView != null) {
            mapView.onDestroy();
        }

        if (mGoogleMapView != null) {
            try {
                mGoogleMapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshUI() {
        loadMap();
    }

    private void resetViewport() {
        // The heart viewport is fixed at 40–200 bpm and spans at least 20 points: 12 readings give
        // a right edge of 20, and 35 readings give 35.
        if(heartRates == null || heartRates.size() <= 0)return;

        // Reset viewport height range to (40,200)
        final Viewport v = new Viewport(chart.getMaximumViewport());
        v.bottom = 40;
        v.top = 200;
        v.left = 0;
        v.right = this.heartRates.size() < 20 ? 20 : this.heartRates.size();
        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);

        // The start and end clock times appear only with two or more readings. The end time is
        // rTime + duration; for example, a start of 07:30 and 2700 s gives 08:15.
        if (heartRates != null && heartRates.size() >= 2) {
            tv_start_time.setText(DateTool.DateToStr(new Date(mSportsDetailsData.getrTime() * 1000L), "HH:mm"));
            tv_end_time.setText(DateTool.DateToStr(new Date(mSportsDetailsData.getrTime() * 1000L + (mSportsDetailsData.getDuration() * 1000)), "HH:mm"));
            tv_start_time.setVisibility(View.VISIBLE);
            tv_end_time.setVisibility(View.VISIBLE);
        } else {
            tv_start_time.setVisibility(View.GONE);
            tv_end_time.setVisibility(View.GONE);
        }

        // High and low come from the computed heart info. The average shown is the record's own
        // getHeart value, not avgHeart.
        if (mSportsDetailsData.getHeartInfo() != null) {
            tv_high.setText(mSportsDetailsData.getHeartInfo().getMaxHeart() + "bpm");
            tv_low.setText(mSportsDetailsData.getHeartInfo().getMinHeart() + "bpm");
            tv_average.setText(mSportsDetailsData.getHeart() + "bpm");

            showFormatHeartRate(tv_high);
            showFormatHeartRate(tv_low);
            showFormatHeartRate(tv_average);
        }else {
            showFormatHeartRate(tv_high);
            showFormatHeartRate(tv_low);
            showFormatHeartRate(tv_average);
        }
    }

    /**
     * Formatting the heart rate display
     * @param tv
     */
    private void showFormatHeartRate(TextView tv) {
        // The span runs from the last 'b' to the first 'b' + 3, which covers "bpm" when the text
        // has one 'b'. For "152bpm" that is indexes 3 to 6. Text without a 'b' gives index -1 and
        // setSpan throws.
        String str = tv.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), str.lastIndexOf("b"), str.indexOf("b") + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    /**
     * Formatting the height display
     * @param tv
     */
    private void showFormatAlt(TextView tv) {
        // Shrinks from the last 'm' to the first 'm' + 1. For "36 m" that is index 3 to 4, so the
        // text must contain an 'm'.
        String str = tv.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), str.lastIndexOf("m"), str.indexOf("m") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }

    /** 格式化数据显示
     * @param tv
     */
    private void showFormatData(TextView tv) {
        // Shrinks the unit after the last space. Text without a space gives index -1 and setSpan
        // throws.
        String str = tv.getText().toString();
        SpannableString spannableString = new SpannableString(str);
        spannableString.setSpan(new RelativeSizeSpan(0.7f), str.lastIndexOf(" "), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
    }


    private void resetViewportAlt() {

        // Needs at least two samples, the same condition that sets lowAlt and hightAlt in
        // generateDataAlt, which must run first. Samples from 12 to 48 m over 30 points give a
        // viewport from (0, 12) to (30, 48).
        if(alts == null || alts.size() <= 1) return;
        // The end label under the altitude chart repeats the distance text already shown.
        tv_end_distance.setText(tv_distance.getText().toString());
        showFormatAlt(tv_alt);
        final Viewport v = new Viewport(chart_alt.getMaximumViewport());
        v.bottom = lowAlt;
        v.top = hightAlt;
        v.left = 0;
        v.right = this.alts.size();
        chart_alt.setMaximumViewport(v);
        chart_alt.setCurrentViewport(v);
    }

    private void generateValues() {

        if(heartRates == null || heartRates.size() <= 0) return;

        // numberOfPoints is set to the list size, so every column gets a reading and row 0 holds
        // the heart values in recorded order.
        numberOfPoints = heartRates.size();
        randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                if(j < this.heartRates.size()) {
                    randomNumbersTab[i][j] = this.heartRates.get(j).getHeart();
                } else {
                    randomNumbersTab[i][j] = 0;
                }
            }
        }
    }

    private void generateValuesAlt() {

        if(alts == null || alts.size() <= 0) return;

        // Same as generateValues but for altitude. It overwrites the shared point count and buffer
        // that the heart chart used.
        numberOfPoints = alts.size();
        randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                if(j < this.alts.size()) {
                    randomNumbersTab[i][j] = this.alts.get(j).getAlt();
                } else {
                    randomNumbersTab[i][j] = 0;
                }
            }
        }
    }

    /**
     * 生成心率数据
     */
    private void generateData() {

        // Point x is the reading index. Only the first point equal to the max and the first equal
        // to the min get a label and marker; all other points are drawn without a point mark.
        if(heartRates == null || heartRates.size() <= 0) return;

        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                PointValue value = new PointValue(j, randomNumbersTab[i][j]);
                if (mSportsDetailsData.getHeartInfo() != null) {
                    if (randomNumbersTab[i][j] == mSportsDetailsData.getHeartInfo().getMaxHeart() && isMaxHeart == false) {
                        value.setHasLabel(true);
                        // 标注点
                        value.setHasPoint(true);
                        isMaxHeart = true;
                    } else if (randomNumbersTab[i][j] == mSportsDetailsData.getHeartInfo().getMinHeart() && isMinHeart == false) {
                        value.setHasLabel(true);
                        // 标注点
                        value.setHasPoint(true);
                        isMinHeart = true;
                    } else {
                        value.setHasLabel(false);
                        // 标注点
                        value.setHasPoint(false);
                    }
                } else {
                    value.setHasLabel(false);
                    // 标注点
                    value.setHasPoint(false);
                }

                values.add(value);
            }

            Line line = new Line(values);
            // Colors and style come from the shared flags. Stroke width is 1, and the fill fades
            // to transparent toward the base.
            line.setColor(ChartUtils.COLORS[4]);
            line.setStrokeWidth(1);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setHasGradientToTransparent(hasGradientToTransparent);

            if (pointsHaveDifferentColor){
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }

            lines.add(line);
        }

        data = new LineChartData(lines);

        // The Y axis keeps grid lines in light grey, and the X axis is removed.
        if (hasAxes) {
            ArrayList<AxisValue> values = new ArrayList<>();
            List<AxisValue> axisYValues = new ArrayList<AxisValue>();

            for(int i = 0; i < 5; i++) {
                AxisValue axisValue = new AxisValue(i);
                axisYValues.add(axisValue.setLabel((40 * (i + 1)) + ""));
            }

            Axis axisX = new Axis(values);
            Axis axisY = new Axis().setHasLines(true);
            axisY.setTextColor(Color.parseColor("#BDBDBD"));
            axisY.setLineColor(Color.parseColor("#EBEBEB"));

            axisX.setMaxLabelChars(5);
            axisY.setMaxLabelChars(3);
            if (hasAxesNames) {
                axisX.setName("Axis X");
                axisY.setName("Axis Y");
            }
            data.setAxisXBottom(null);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        // A base value of negative infinity makes the filled area reach the bottom edge of the
        // viewport, not y 0.
        data.setBaseValue(Float.NEGATIVE_INFINITY);
        chart.setLineChartData(data);
    }

    private void generateDataAlt() {

        if(alts == null || alts.size() <= 0) return;

        // The list is sorted in place, so lowAlt is its first element and hightAlt its last. The
        // chart values were copied by generateValuesAlt before this sort, so the line still
        // follows the recorded order.
        List<SportsAlt> axisValuesAlt = mSportsDetailsData.getAltArray();
        if(axisValuesAlt != null && axisValuesAlt.size() > 0) {
            Collections.sort(axisValuesAlt);
            int altDiffer = 0;
            if (axisValuesAlt != null && axisValuesAlt.size() > 0) {
                // The shown value is the range, for example 48 − 12 = "36 m". A single sample
                // shows its own altitude, and lowAlt and hightAlt stay unchanged.
                if (axisValuesAlt.size() > 1) {
                    lowAlt = axisValuesAlt.get(0).getAlt();
                    hightAlt = axisValuesAlt.get(axisValuesAlt.size() - 1).getAlt();
                    altDiffer = axisValuesAlt.get(axisValuesAlt.size() - 1).getAlt() - axisValuesAlt.get(0).getAlt();
                } else {
                    altDiffer = axisValuesAlt.get(0).getAlt();
                }
            }

            tv_alt.setText(altDiffer + " m");
        }

        LogUtil.i("wl", "----generateDataAlt-----" + hightAlt + ":" + lowAlt);
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                PointValue value = new PointValue(j, randomNumbersTab[i][j]);
                // Labels are placed only when there are two or more samples. The first point equal
                // to hightAlt and the first equal to lowAlt get a label and marker.
                if (mSportsDetailsData.getAltArray() != null && mSportsDetailsData.getAltArray().size() > 1) {
                    if (randomNumbersTab[i][j] == hightAlt && isMaxAlt == false) {
                        value.setHasLabel(true);
                        // 标注点
                        value.setHasPoint(true);
                        isMaxAlt = true;
                    } else if (randomNumbersTab[i][j] == lowAlt && isMinAlt == false) {
                        value.setHasLabel(true);
                        // 标注点
                        value.setHasPoint(true);
                        isMinAlt = true;
                    } else {
                        value.setHasLabel(false);
                        // 标注点
                        value.setHasPoint(false);
                    }
                } else {
                    value.setHasLabel(false);
                    // 标注点
                    value.setHasPoint(false);
                }
                values.add(value);
            }

            Line line = new Line(values);
            line.setColor(ChartUtils.COLORS[0]);
            line.setStrokeWidth(1);
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            line.setHasGradientToTransparent(hasGradientToTransparent);
            if (pointsHaveDifferentColor){
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }

            lines.add(line);
        }

        // Axis setup mirrors the heart chart: a grey Y axis with grid lines and no X axis.
        data_alt = new LineChartData(lines);

        if (hasAxes) {
            ArrayList<AxisValue> values = new ArrayList<>();
            List<AxisValue> axisXValues = new ArrayList<AxisValue>();

            for(int i = 0; i < axisValuesAlt.size(); i++) {
                AxisValue axisValue = new AxisValue(i);
                axisXValues.add(axisValue.setLabel(String.valueOf(axisValuesAlt.get(i).getAlt())));
            }

            Axis axisX = new Axis(values);
            Axis axisY = new Axis().setHasLines(true);
            axisY.setTextColor(Color.parseColor("#BDBDBD"));
            axisY.setLineColor(Color.parseColor("#EBEBEB"));

            axisX.setMaxLabelChars(5);
            axisY.setMaxLabelChars(3);
            if (hasAxesNames) {
                axisX.setName("Axis X");
                axisY.setName("Axis Y");
            }
            data_alt.setAxisXBottom(null);
            data_alt.setAxisYLeft(axisY);
        } else {
            data_alt.setAxisXBottom(null);
            data_alt.setAxisYLeft(null);
        }

        data_alt.setBaseValue(Float.NEGATIVE_INFINITY);
        chart_alt.setLineChartData(data_alt);
    }


    /** Loading a map
     */
    private void loadMap() {

        // Type 1 clears AMap and any other value clears the Google map. Either way, the track is
        // then drawn again from the record.
        if (type == 1) {
            if (aMap != null) {
                aMap.clear();
            }

            addPolylinesWithColors(mSportsDetailsData);
        } else {
            if (googlemap != null) {
                googlemap.clear();
            }

            addPolylinesWithColors(mSportsDetailsData);
        }
    }

    /**
     * 画轨迹
     * addPolylinesWithColors for each position list
     */
    private void addPolylinesWithColors(final SportsDetailsData data) {
        // Every point is converted from GPS to AMap coordinates. The Google path (type 0) keeps
        // the raw GPS values, and the AMap path uses the converted ones. An empty or null track
        // draws nothing.
        sportPoints = data.getTrackArray();
        LatLng latlngSource;
        List<TraceLocation> originList = new ArrayList<>();
        if (sportPoints != null && sportPoints.size() > 0) {

            for (int j = 0; j < sportPoints.size(); j++) {
                SportsPoint point = sportPoints.get(j);
                latlngSource = new LatLng(point.getLat(), point.getLng());
                CoordinateConverter converter = new CoordinateConverter(getActivity());
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(latlngSource);
                LatLng desLatLng = converter.convert();
                if (type == 0) {
                    TraceLocation location_ = new TraceLocation();
                    location_.setLatitude(latlngSource.latitude);
                    location_.setLongitude(latlngSource.longitude);
                    originList.add(location_);
                } else {
                    TraceLocation location_ = new TraceLocation();
                    location_.setLatitude(desLatLng.latitude);
                    location_.setLongitude(desLatLng.longitude);
                    originList.add(location_);
                }
            }

            // Google path: a 48 px geodesic line. When the map is not ready, a retry is posted
            // after 500 ms; the handler then requests the map and calls loadMap again, repeating
            // until onMapReady stores it.
            if(type == 0) {
                googleOptions = new PolylineOptions();
                googleOptions.geodesic(true);
                googleOptions.width(48);
                googleOptions.color(0xFF4CA0FF);
                for(int i = 0; i < originList.size(); i++) {
                    googleOptions.add(new com.google.android.gms.maps.model.LatLng(originList.get(i).getLatitude(), originList.get(i).getLongitude()));
                }

                if(googlemap == null) {
                    myHandler.sendEmptyMessageDelayed(MyHandler.LOAD_POLL_LINES, 500);
                    return;
                }

                googlemap.addPolyline(googleOptions);

                com.google.android.gms.maps.model.LatLng googleLatLng1 =
                        new com.google.android.gms.maps.model.LatLng(originList.get(0).getLatitude(), originList.get(0).getLongitude());

                com.google.android.gms.maps.model.LatLng googleLatLng2 =
                        new com.google.android.gms.maps.model.LatLng(originList.get(originList.size()-1).getLatitude(), originList.get(originList.size()-1).getLongitude());

                // The first track point gets the start icon and the last point gets the end icon.
                // The camera then centers on the last point, which is also stored for later Google
                // moves.
                LatLng latlngEnd = new LatLng(originList.get(0).getLatitude(), originList.get(0).getLongitude());
                LatLng latlngStart = new LatLng(originList.get(originList.size()-1).getLatitude(), originList.get(originList.size()-1).getLongitude());

                addMarkersToMap(latlngStart, R.mipmap.date_icon_end_dot, getString(R.string.title_end_address));
                addMarkersToMap(latlngEnd, R.mipmap.date_icon_run_dot, getString(R.string.title_start_address));

                googlemap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(googleLatLng2, zoom));
                latitude = googleLatLng2.latitude;
                longitude = googleLatLng2.longitude;
            } else {
                // AMap path: an 18 px line. Only codes 8, 9, 12 and 13 set a color and a start
                // marker, on the first pass. Other codes draw the line with no start marker.
                options = new com.amap.api.maps.model.PolylineOptions();
                options.width(18);

                LatLng latlngEnd = new LatLng(originList.get(0).getLatitude(), originList.get(0).getLongitude());
                for(int j = 0; j < originList.size(); j ++) {
                    LatLng latlng =  new LatLng(originList.get(j).getLatitude(), originList.get(j).getLongitude());
                    options.add(latlng);

                    if (j == 0) switch (sportsType) {
                        case 8:
                            options.color(0xFF67E4F7);
                            addMarkersToMap(latlngEnd, R.mipmap.date_icon_walk_dot, getString(R.string.title_start_address));
                            break;
                        case 9:
                            options.color(0xFF61EB9E);
                            addMarkersToMap(latlngEnd, R.mipmap.date_icon_run_dot, getString(R.string.title_start_address));
                            break;
                        case 12:
                            options.color(0xFFFFA959);
                            addMarkersToMap(latlngEnd, R.mipmap.date_icon_cycle_dot, getString(R.string.title_start_address));
                            break;
                        case 13:
                            options.color(0xFFE6B3A0);
                            addMarkersToMap(latlngEnd, R.mipmap.date_icon_moutain_dot, getString(R.string.title_start_address));
                            break;
                    }
                }

                //设置轨迹绘制为渐变色
                options.useGradient(true);
                aMap.addPolyline(options);

                LatLng latlngStart = new LatLng(originList.get(originList.size()-1).getLatitude(), originList.get(originList.size()-1).getLongitude());

                addMarkersToMap(latlngStart, R.mipmap.date_icon_end_dot, getString(R.string.title_end_address));

                // The bounds include every point, so the camera animates to show the whole track
                // with 200 px of padding.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (int i = 0; i < originList.size(); i++) {
                    builder.include(new LatLng(originList.get(i).getLatitude(), originList.get(i).getLongitude()));
                }

                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 200));
                latitude = latlngStart.latitude;
                longitude = latlngStart.longitude;

                // Hides the Google view once the AMap track is on screen.
                changeToAmapView();
            }
        }
    }

    private void addMarkersToMap(LatLng latlng, int icon, String text) {
        // The Google branch assumes googlemap is set. It is reached only after
        // addPolylinesWithColors has checked that the map is not null.
        if(type == 0) {
            googlemap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(icon))
                    .anchor(0.5f,0.5f)
                    .title(text)
                    .position(new com.google.android.gms.maps.model.LatLng(latlng.latitude, latlng.longitude)));
        } else {
            markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(icon))
                    .title(text)
                    .anchor(0.5f,0.5f)
                    .position(latlng)
                    .draggable(true);
            aMap.addMarker(markerOption);
        }
    }

    private void changeToAmapView() {
        // Shows AMap, fades the Google view to alpha 0 over 500 ms, and then hides and destroys it
        // when the fade ends.
        try {
            mapView.setVisibility(View.VISIBLE);

            mGoogleMapView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        mGoogleMapView.setVisibility(View.GONE);
                        if (mGoogleMapView != null) {
                            mGoogleMapView.onDestroy();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void changeToGoogleMapView() {
        // getMapAsync delivers the map later through onMapReady. The camera move uses the current
        // googlemap and latitude/longitude, and any exception is printed.
        try {
            mGoogleMapView.setVisibility(View.VISIBLE);

            mGoogleMapView.getMapAsync(this);
            googlemap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), zoom));
            myHandler.sendEmptyMessageDelayed(MyHandler.CHANGE_TO_GOOGLE, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back2:
                getActivity().finish();
                break;
            case R.id.iv_share:
            case R.id.iv_share2:
                // The popup is shown at the top-left of rlyt_content. Its own buttons are handled
                // in the listener below.
                sharePopupWindow = new SharePopupWindow(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.iv_share1:
                                TrackDetailsFragment.this.photograph();
                                break;
                            case R.id.iv_share2:
                                /**share2*/
                                Intent intent3 = new Intent(getActivity(), Share2Activity.class);
                                intent3.putExtra("data", mSportsDetailsData);
                                intent3.putExtra("sportsType", sportsType);
                                startActivity(intent3);

                                break;
                            case R.id.iv_share3:

                                // The progress dialog cannot be closed by tapping outside. It is
                                // dismissed when the screenshot arrives or when no bitmap comes
                                // back.
                                mMaterialDialog = new MaterialDialog(getActivity());
                                View loadData = LayoutInflater.from(getActivity()).inflate(R.layout.progressbar_item, null);
                                mMaterialDialog.setCanceledOnTouchOutside(false);
                                mMaterialDialog.setView(loadData).show();
                                try {
                                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                                        @Override
                                        public void onMapScreenShot(Bitmap bitmap) {

                                        }

                                        @Override
                                        public void onMapScreenShot(Bitmap bitmap, int status) {
                                            // A null screenshot ends the flow with only the dialog
                                            // dismissed.
                                            if (null == bitmap) {
                                                if (mMaterialDialog != null) {
                                                    mMaterialDialog.dismiss();
                                                }
                                                return;
                                            }

                                            // The map image is joined with the full panel content
                                            // into one bitmap. It is saved, and its path is passed
                                            // on to Share3Activity.
                                            Bitmap scrollViewBitmap = getScrollViewBitmap(
                                                    scrollView);

                                            Bitmap bitmap1 = newBitmap(bitmap, scrollViewBitmap);

                                            shareImagePath = FastBlurUtility.saveShareBitmap(getActivity(), bitmap1);

                                            StringBuffer buffer = new StringBuffer();
                                            if (status != 0){
                                                buffer.append("地图渲染完成，截屏无网格");
                                            } else {
                                                buffer.append("地图未渲染完成，截屏有网格");
                                            }

                                            LogUtil.i("wl", "-----高德地图截屏-----" + buffer);

                                            if (mMaterialDialog != null) {
                                                mMaterialDialog.dismiss();
                                            }

                                            Intent intent = new Intent(getActivity(), Share3Activity.class);
                                            intent.putExtra("image", shareImagePath);
                                            startActivity(intent);
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The popup closes right away, while the screenshot arrives later
                                // through the callback.
                                sharePopupWindow.dismiss();
                                break;
                            case R.id.iv_share4:
                                Intent intent4 = new Intent(getActivity(), Share4Activity.class);
                                intent4.putExtra("data", mSportsDetailsData);
                                intent4.putExtra("sportsType", sportsType);
                                // Share4 also receives type, so it knows which map provider drew
                                // the track.
                                intent4.putExtra("type", type);
                                startActivity(intent4);
                                break;
                        }
                    }
                });
                sharePopupWindow.showAtLocation((View) getActivity().findViewById(R.id.rlyt_content),
                        Gravity.TOP | Gravity.LEFT, 0, 0);

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2001 comes from photograph. inSampleSize 2 halves each dimension, leaving a
        // quarter of the pixels. The picture is rotated by its recorded orientation and cached.
        // Share2Activity starts even if decoding returned null.
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 2;

                    int degree = FileUtil.readPictureDegree(FileUtil.getHeadPhotoDir() + "user_photo_raw.jpg");
                    Bitmap cameraBitmap = BitmapFactory.decodeFile(FileUtil.getHeadPhotoDir() + "user_photo_raw.jpg", options);

                    if (cameraBitmap != null) {
                        Bitmap fixBitmap = FileUtil.rotaingImageView(degree, cameraBitmap);//旋转照片
                        FileUtil.saveCutBitmapForCache(getActivity(), fixBitmap);
                    }

                    /**share2*/
                    Intent intent2 = new Intent(getActivity(), Share2Activity.class);
                    intent2.putExtra("data", mSportsDetailsData);
                    intent2.putExtra("sportsType", sportsType);
                    intent2.putExtra("cameraPath", FileUtil.getHeadPhotoDir() + "user_photo_raw.jpg");
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 照相
     */
    public void photograph() {
        if (CommonUtils.isExistCamera(getActivity())) {

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri imageUri;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.fromFile(FileUtil.getHeadPhotoFileRaw());
            } else {
                imageUri = FileProvider.getUriForFile(getActivity(), "com.king.world.linkto.sports.fileprovider", FileUtil.getHeadPhotoFileRaw());
            }
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cameraIntent.putExtra("orientation", 0);
            // The result comes back in onActivityResult under request code 2001.
            startActivityForResult(cameraIntent, 2001);
            sharePopupWindow.dismiss();
        } else {
            Toast.makeText(getActivity(), "no camera", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The height is the sum of all children's heights, so the whole scrolled content is captured,
     * not just the visible part. ARGB_8888 uses 4 bytes per pixel, so 1080×3000 takes about 13 MB.
     */
    public static Bitmap getScrollViewBitmap(ContentScrollView scrollView) {
        int h = 0;
        Bitmap bitmap;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            h += scrollView.getChildAt(i).getHeight();
        }
        bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        scrollView.draw(canvas);
        return bitmap;
    }

    /**
     * The canvas height is map + panel − 60 + 90 dp, and the panel is drawn 60 px up, overlapping
     * the map's bottom. With a map 800 px high, a panel 1500 px high and 90 dp = 270 px, the
     * height is 2510 and the panel starts at y 740.
     */
    private Bitmap newBitmap(Bitmap bitmapMap, Bitmap scorllBitmap) {

        Bitmap bitmap = Bitmap.createBitmap(bitmapMap.getWidth(),
                bitmapMap.getHeight() + scorllBitmap.getHeight() - 60 + ScreenUtil.dip2px(getActivity(), 90), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawBitmap(bitmapMap, 0, 0, null);
        canvas.drawBitmap(scorllBitmap, 0, bitmapMap.getHeight() - 60, null);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        Drawable drawable = getResources().getDrawable(R.mipmap.share_gra_dibubeijing);
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap original = bd.getBitmap();
        // The footer image is scaled to the full screen size and drawn under the panel, at y 2240
        // in the example above. Only the bottom 90 dp band of the canvas shows it, and the rest is
        // clipped.
        Bitmap zoomedBitmap = Bitmap.createScaledBitmap(original, width, height, true);

        canvas.drawBitmap(zoomedBitmap, 0, bitmapMap.getHeight() - 60 + scorllBitmap.getHeight(), null);

        return bitmap;
    }


    /**
     * scrollView 滑动状态监听
     */
    private ScrollLayout.OnScrollChangedListener mOnScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onScrollProgressChanged(float currentProgress) {
            LogUtil.i("wl", "-----onScrollProgressChanged------" + currentProgress);
            // The background alpha falls as progress rises: a progress of 0.4 gives 102, so the
            // alpha is 153. Values are clamped to 0–255. The second title bar shows only at
            // progress exactly 0, and the arrow icon changes with it.
            if (currentProgress >= 0) {
                float precent = 255 * currentProgress;
                if (precent > 255) {
                    Log.i("wl", "11111111111");
                    precent = 255;
                } else if (precent < 0) {
                    Log.i("wl", "22222222222");
                    precent = 0;
                }

                mScrollLayout.getBackground().setAlpha(255 - (int) precent);
                rlyt_title.setVisibility(View.GONE);
                if (precent == 0) {
                    rlyt_title2.setVisibility(View.VISIBLE);
                    iv_arrow.setImageResource(R.mipmap.date_icon_xiangxiahua);
                } else {
                    rlyt_title2.setVisibility(View.GONE);
                    iv_arrow.setImageResource(R.mipmap.date_icon_xiangshanghua);
                }
            }
        }

        @Override
        public void onChildScroll(int top) {
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // When the panel settles in the exit state, the first title bar shows again.
            if (currentStatus.equals(ScrollLayout.Status.EXIT)) {
                rlyt_title.setVisibility(View.VISIBLE);
                rlyt_title2.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Both callbacks are empty, so selecting a chart point has no effect here.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
        }

        @Override
        public void onValueDeselected() {

        }

    }

    @Override
    public void onMyLocationChange(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        googlemap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), 16.0f));
    }

    /**
     * Handler that holds the fragment through ref. It does nothing once ref returns null.
     */
    private static class MyHandler extends BaseUIHandler<TrackDetailsFragment> {
        private static final int LOAD_POLL_LINES = 101;
        private static final int CHANGE_TO_GOOGLE = 0;

        public MyHandler(TrackDetailsFragment fragment) {
            super(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final TrackDetailsFragment fragment = ref.get();

            if(fragment == null) return;
            switch (msg.what) {
                // The Google map is requested first, and then the track draw is tried again. If
                // the map is still null, addPolylinesWithColors posts this message again.
                case LOAD_POLL_LINES:
                    fragment.changeToGoogleMapView();
                    fragment.loadMap();
                    break;
            }
        }
    }
}
