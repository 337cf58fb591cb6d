/*
 * Shows a finished workout's statistics and route so they can be shared as one image. onCreate
 * reads the sport code, map mode and SportsDetailsData from the Intent, fills the text views and
 * sets up the AMap view. Each onResume calls refreshUI, then loadMap, then addPolylinesWithColors,
 * which draws the track and its start and end markers on AMap (type 1) or on the Google map (type
 * 0) and switches which map view is visible. The share button takes an AMap screenshot.
 * doShareWork then stacks it above the statistics panel, saves the result with a blurred
 * background and opens ShareChannelActivity. MyHandler runs the delayed work, and onDestroy
 * cancels anything still queued.
 */
package com.king.world.linkto.sports.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.trace.TraceLocation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.PolylineOptions;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.SportsDetailsData;
import com.king.world.linkto.sports.bean.SportsPoint;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.FastBlurUtility;
import com.king.world.linkto.sports.utils.ScreenUtil;
import com.king.world.linkto.sports.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as its own Google map-ready callback, Google my-location listener and click listener for
 * the back and share views.
 */
public class Share4Activity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener, View.OnClickListener {

    private ImageView iv_back;
    private TextView line;
    private TextView tv_title;
    private MapView mGoogleMapView;
    /**
     * Stays null until onMapReady delivers the Google map, so Google-side drawing must check it
     * first.
     */
    private GoogleMap googlemap;
    /**
     * Assigned once by init from the AMap view; onCreate and the AMap drawing branch dereference
     * it without a null check.
     */
    private AMap aMap;
    /**
     * Selects the map: 0 takes the Google branches in loadMap, addPolylinesWithColors and
     * addMarkersToMap, and any other value takes the AMap branches.
     */
    private int type = -1;
    private MaterialDialog mMaterialDialog;
    private ImageView iv_sports_type;
    private TextView tv_sports_type;
    private TextView tv_distance;
    private TextView tv_datetime;
    private TextView tv_speed;
    private TextView tv_calorie;
    private ImageView iv_head;
    private RelativeLayout rlyt_content;
    private TextView tv_user_name;
    private TextView tv_times;
    private Button btn_share;
    private TextView tv_unit;
    private TextView tv_speed_title;
    /**
     * Numeric sport code from the Intent. It picks the label and icon in onCreate and the track
     * colour and start marker in addPolylinesWithColors.
     */
    private int sportsType = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share4;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // The Intent must carry "data", because mSportsDetailsData is dereferenced below without a
        // null check.
        sportsType = getIntent().getIntExtra("sportsType", 0);
        type = getIntent().getIntExtra("type", 0);
        mSportsDetailsData = (SportsDetailsData) getIntent().getSerializableExtra("data");

        // Both map views must receive onCreate with the saved state before the other lifecycle
        // calls are forwarded to them.
        mapView = (com.amap.api.maps.MapView) findViewById(R.id.map);
        mapView.onCreate(bundle);

        mGoogleMapView = (MapView) findViewById(R.id.map2);
        mGoogleMapView.onCreate(bundle);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.share));
        iv_back.setVisibility(View.VISIBLE);
        line = (TextView) findViewById(R.id.line);
        line.setVisibility(View.GONE);
        iv_sports_type = (ImageView) findViewById(R.id.iv_sports_type);
        tv_sports_type = (TextView) findViewById(R.id.tv_sports_type);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_datetime = (TextView) findViewById(R.id.tv_datetime);
        tv_speed = (TextView) findViewById(R.id.tv_speed);
        tv_calorie = (TextView) findViewById(R.id.tv_calorie);
        tv_times = (TextView) findViewById(R.id.tv_times);
        tv_speed_title = (TextView) findViewById(R.id.tv_speed_title);
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        btn_share = (Button) findViewById(R.id.btn_share);
        rlyt_content = (RelativeLayout) findViewById(R.id.rlyt_content);
        tv_unit = (TextView) findViewById(R.id.tv_unit);
        // Overwrites the "type" extra read above, so after onCreate the AMap branches are the ones
        // loadMap takes.
        type = 1;

        // Must run before the camera and location setup at the end of onCreate, which uses aMap.
        init();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.profile_user) // resource or drawable
                .showImageForEmptyUri(R.mipmap.profile_user) // resource or drawable
                .showImageOnFail(R.mipmap.profile_user) // resource or drawable
                .cacheInMemory(true)// 加载图片时会在内存中加载缓存
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .displayer(new FadeInBitmapDisplayer(100)) // 设置显示风格这里是渐现的显示
                .build();
        // The avatar is requested only when one is stored. Otherwise the placeholder set in
        // options stays in place, and logged-out users get it directly.
        if (SharedPreferencesUtils.isLogin()) {
            tv_user_name.setText(SharedPreferencesUtils.getNickname());
            if (!TextUtils.isEmpty(SharedPreferencesUtils.getAvatar())) {
                ImageLoader.getInstance().displayImage(SharedPreferencesUtils.getAvatar(), iv_head, options);
            }
        } else {
            tv_user_name.setText(getString(R.string.not_login));
            iv_head.setImageResource(R.mipmap.profile_user);
        }

        // getrTime is in seconds, so it is multiplied by 1000 to get the milliseconds Date
        // expects.
        tv_datetime.setText(DateTool.DateToStr(new Date(mSportsDetailsData.getrTime() * 1000L), "yyyy/MM/dd HH:mm"));

        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        DecimalFormat decimalFormat_speed = new DecimalFormat("0.00");
        // Rounding down means a figure is never shown larger than recorded: 5.239 becomes "5.23",
        // not "5.24". The same formatter is reused for speed.
        decimalFormat_speed.setRoundingMode(RoundingMode.DOWN);
        if (SharedPreferencesUtils.getUnit()) {
            tv_unit.setText("km");
            // Dividing by DISTANCE_UNIT gives the km figure, for example 523456 / 100000 = 5.23456
            // shown as "5.23". The float goes through String.valueOf and BigDecimal so that a
            // value like 5.23 is rounded down from its decimal text, not from a binary
            // approximation just below it.
            tv_distance.setText(decimalFormat_speed.format(new BigDecimal(String.valueOf(mSportsDetailsData.getDistance() / (float) DISTANCE_UNIT))));
        } else {
            tv_unit.setText("mi");
            // Imperial branch: the same km value is converted to miles by Utils.kmToMi and rounded
            // down to two decimals.
            tv_distance.setText(decimalFormat_speed.format(Utils.kmToMi(mSportsDetailsData.getDistance() / (float) DISTANCE_UNIT)));
        }

        tv_times.setText(DateTool.secondTimeFormat(mSportsDetailsData.getDuration()));
        // The calorie value is divided by 1000 and shown with one decimal, for example 12360 gives
        // "12.4".
        tv_calorie.setText(decimalFormat.format(mSportsDetailsData.getCal() / 1000.f));

        // A positive average pace is shown as minutes and seconds per km. Otherwise the average
        // speed is shown in km/h.
        if (mSportsDetailsData.getAvgPace() > 0) {
            tv_speed_title.setText(getString(R.string.p_speed) + "(s/km)");
            Calendar calendar = java.util.Calendar.getInstance();
            // 配速是时长而非时刻，按 UTC 取分秒以免受时区偏移影响
            calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Pace seconds become a Date offset, and the UTC minute and second fields are read
            // back. For example, 345 gives "5'45''". Seconds are not zero-padded, so 305 gives
            // "5'5''".
            calendar.setTime(new Date(mSportsDetailsData.getAvgPace() * 1000));
            tv_speed.setText(calendar.get(Calendar.MINUTE) + "'" + calendar.get(Calendar.SECOND) + "''");
            // From 3600 seconds on, the minute field would wrap past the hour (3725 would read
            // "2'5''"), so the text is capped at "59'59''".
            if (mSportsDetailsData.getAvgPace() >= 60 * 60) {
                tv_speed.setText("59'59''");
            }
        } else {
            tv_speed_title.setText(getString(R.string.s_speed) + "(km/h)");
            // Multiplies by 3.6, the metres-per-second to km/h factor; for example 2.5 gives
            // "9.00".
            tv_speed.setText(decimalFormat_speed.format(mSportsDetailsData.getAvgSpeed() * 3.6));
        }

        // Codes not listed here leave the label and icon as the layout defines them. Codes 14, 12
        // and 17 also replace the distance and speed text with "- -".
        switch (sportsType) {
            case 9:
            case 16:
                tv_sports_type.setText(getString(R.string.run));
                iv_sports_type.setImageResource(R.mipmap.date_icon_list_run);
                break;
            case 8:
            case 15:
                tv_sports_type.setText(getString(R.string.walk));
                iv_sports_type.setImageResource(R.mipmap.date_icon_list_walk);
                break;
            case 20:
                tv_sports_type.setText(getString(R.string.yoga));
                iv_sports_type.setImageResource(R.mipmap.date_icon_listyoga);
                break;
            case 21:
                tv_sports_type.setText(getString(R.string.free_training));
                iv_sports_type.setImageResource(R.mipmap.date_icon_listfree);
                break;
            case 14:
                tv_sports_type.setText(getString(R.string.swim));
                iv_sports_type.setImageResource(R.mipmap.date_icon_listswim);
                tv_distance.setText("- -");
                tv_speed.setText("- -");
                break;

            case 12:
                tv_sports_type.setText(getString(R.string.cycling));
                iv_sports_type.setImageResource(R.mipmap.date_icon_list_cycle);
                tv_distance.setText("- -");
                tv_speed.setText("- -");
                break;

            case 17:
                tv_sports_type.setText(getString(R.string.indoor_riding));
                iv_sports_type.setImageResource(R.mipmap.date_icon_listroomriding);
                tv_distance.setText("- -");
                tv_speed.setText("- -");
                break;
            case 22:
                tv_sports_type.setText(getString(R.string.indoor_walk));
                iv_sports_type.setImageResource(R.mipmap.date_icon_list_walk);
                break;
            case 13:
                tv_sports_type.setText(getString(R.string.climb));
                iv_sports_type.setImageResource(R.mipmap.date_icon_list_dengshan);
                break;
            case 18:
                tv_sports_type.setText(getString(R.string.indoor_running));
                iv_sports_type.setImageResource(R.mipmap.date_icon_listroomrun);
                break;
        }
        iv_back.setOnClickListener(this);
        btn_share.setOnClickListener(this);

        // Runs after setUpMap has turned the location layer off. It sets the zoom and the
        // show-once style again and then turns the location layer on.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);//只定位一次
        aMap.setMyLocationStyle(locationStyle);
        aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false隐藏定位蓝点并不进行定位，默认是false
    }

    /**
     * The null check makes the AMap setup run only once per activity instance.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * Hides the AMap location and zoom buttons and applies the custom location dot before onCreate
     * turns location display on.
     */
    private void setUpMap() {
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        aMap.setMyLocationEnabled(false);// 设置为true表示启动显示定位蓝点，false隐藏定位蓝点并不进行定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        // 自定义系统定位小蓝点
        setupLocationStyle();
    }

    /**
     * Accuracy circle colours: the border alpha is 180 of 255, and the fill alpha is only 10 of
     * 255, so it is almost transparent.
     */
    private static final int STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int FILL_COLOR = Color.argb(10, 0, 0, 180);

    /**
     * 自定义系统定位样式
     */
    private void setupLocationStyle() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // The style replaces the default location dot with the gps_point icon and sets a 5-pixel
        // border and a near-transparent fill for the accuracy circle.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW);//只定位一次
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));// 设置小蓝点的图标
        myLocationStyle.strokeColor(STROKE_COLOR);// 设置圆形的边框颜色

        myLocationStyle.strokeWidth(5.0f);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(FILL_COLOR);// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
    }

    /**
     * Forwards resume to both map views, then redraws the route. The track is therefore cleared
     * and drawn again each time the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (null != mapView) {
            mapView.onResume();
        }
        if (null != mGoogleMapView) {
            // Any exception from the Google view is caught here so it cannot escape the activity's
            // onResume.
            try {
                mGoogleMapView.onResume();
            } catch (Exception e) {
            }
        }
        refreshUI();
    }

    /**
     * Forwards pause to both map views in the same order as onResume. Google-view exceptions are
     * caught.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (null != mapView) {
            mapView.onPause();
        }

        if (null != mGoogleMapView) {
            try {
                mGoogleMapView.onPause();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Saves both map views' state into the same Bundle that onCreate later hands back to their
     * onCreate calls.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != mapView) {
            mapView.onSaveInstanceState(outState);
        }
        if (null != mGoogleMapView) {
            try {
                mGoogleMapView.onSaveInstanceState(outState);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Lifecycle teardown for both maps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("wl", "------onDestroy--map---");
        // Drops every queued message and Runnable, so neither a pending ChangeMap nor the delayed
        // share task runs after destruction.
        myHandler.removeCallbacksAndMessages(null);

        if (null != mapView) {
            mapView.onDestroy();
        }
        if (null != mGoogleMapView) {
            try {
                mGoogleMapView.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Public entry point for redrawing; it only delegates to loadMap.
     */
    public void refreshUI() {
        loadMap();
    }

    /**
     * Clears whichever map matches type before redrawing, so repeated resumes do not stack
     * duplicate polylines or markers. Both branches call the same drawing method, which dispatches
     * on type again.
     */
    private void loadMap() {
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
     * The most recent AMap polyline settings, rebuilt on each AMap redraw.
     */
    com.amap.api.maps.model.PolylineOptions options = null;
    private MarkerOptions markerOption;
    /**
     * The track from the latest redraw, as returned by getTrackArray.
     */
    private List<SportsPoint> sportPoints;

    /**
     * The most recent Google polyline settings, rebuilt on each Google redraw.
     */
    PolylineOptions googleOptions;

    /**
     * Turns the track points into TraceLocation objects, then draws them on the map chosen by
     * type. The polyline comes first, then the start and end markers, then the camera move. The
     * end point is stored in latitude and longitude. A null or empty track draws nothing, adds no
     * markers and leaves the camera and the visible map unchanged.
     */
    private void addPolylinesWithColors(SportsDetailsData data) {
        List<TraceLocation> locations = new ArrayList<>();
        sportPoints = data.getTrackArray();
        if (sportPoints != null && sportPoints.size() > 0) {
            for (int i = 0; i < sportPoints.size(); i++) {
                SportsPoint point = sportPoints.get(i);
                LatLng sourceLatLng = new LatLng(point.getLat(), point.getLng());
                // A new converter is built for each point. Each raw GPS position is converted into
                // AMap's coordinate system.
                CoordinateConverter converter = new CoordinateConverter(this);
                // CoordType.GPS 待转换坐标类型
                converter.from(CoordinateConverter.CoordType.GPS);
                // sourceLatLng待转换坐标点 LatLng类型
                converter.coord(sourceLatLng);
                // 执行转换操作
                LatLng desLatLng = converter.convert();
                // The Google map receives the raw coordinates, while AMap receives the converted
                // ones.
                if (type == 0) {
                    TraceLocation location = new TraceLocation();
                    location.setLatitude(sourceLatLng.latitude);
                    location.setLongitude(sourceLatLng.longitude);
                    locations.add(location);
                } else {
                    TraceLocation location = new TraceLocation();
                    location.setLatitude(desLatLng.latitude);
                    location.setLongitude(desLatLng.longitude);
                    locations.add(location);
                }

            }
            if (type == 0) {
                googleOptions = new PolylineOptions().geodesic(true);
                googleOptions.width(48);
                googleOptions.color(0xff4CA0FF);
                com.google.android.gms.maps.model.LatLng start = null;
                for (int i = 0; i < locations.size(); i++) {
                    googleOptions.add(new com.google.android.gms.maps.model.LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude()));
                }
                // If the Google map is not ready yet, ChangeMap is posted for 500 ms later. Its
                // handler shows the Google view, requests the map and calls loadMap again, which
                // posts again until onMapReady has stored the map.
                if (googlemap == null) {
                    myHandler.sendEmptyMessageDelayed(ChangeMap, 500);
                } else {
                    googlemap.addPolyline(googleOptions);
                    // The start and end are built both as Google LatLng and as AMap LatLng.
                    // addMarkersToMap takes the AMap type and converts back for Google.
                    start = new com.google.android.gms.maps.model.LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
                    com.google.android.gms.maps.model.LatLng end = new com.google.android.gms.maps.model.LatLng(locations.get(locations.size() - 1).getLatitude(), locations.get(locations.size() - 1).getLongitude());
                    LatLng gpsStart = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
                    LatLng gpsEnd = new LatLng(locations.get(locations.size() - 1).getLatitude(), locations.get(locations.size() - 1).getLongitude());
                    addMarkersToMap(gpsEnd, R.mipmap.date_icon_end_dot, getString(R.string.title_end_address));

                    addMarkersToMap(gpsStart, R.mipmap.date_icon_run_dot, getString(R.string.title_start_address));
                    // The Google camera centres on the last track point at the shared zoom level,
                    // not on bounds covering the whole route.
                    googlemap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(end, zoom));

                    latitude = end.latitude;
                    longitude = end.longitude;
                }
            } else {
                // The AMap route is 18 pixels wide.
                options = new com.amap.api.maps.model.PolylineOptions();
                options.width(18);
                LatLng start = null;
                for (int i = 0; i < locations.size(); i++) {
                    LatLng point = new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude());
                    options.add(point);
                    // Only the first point sets the colour and the start marker. Codes 12, 9, 8
                    // and 13 get their own colour and start icon. Other codes get no explicit
                    // colour and no start marker, although the end marker below is still added.
                    if (i == 0) switch (sportsType) {
                        case 12:
                            options.color(0xffFFA959);
                            start = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
                            addMarkersToMap(start, R.mipmap.date_icon_cycle_dot, getString(R.string.title_start_address));
                            break;

                        case 9:
                            options.color(0xff61EB9E);
                            start = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
                            addMarkersToMap(start, R.mipmap.date_icon_run_dot, getString(R.string.title_start_address));

                            break;

                        case 8:
                            options.color(0xff67E4F7);
                            start = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
                            addMarkersToMap(start, R.mipmap.date_icon_walk_dot, getString(R.string.title_start_address));
                            break;

                        case 13:
                            options.color(0xffE6B3A0);
                            start = new LatLng(locations.get(0).getLatitude(), locations.get(0).getLongitude());
                            addMarkersToMap(start, R.mipmap.date_icon_moutain_dot, getString(R.string.title_start_address));

                            break;
                    }
                }
                // Added once all points are in options, so the whole track becomes a single
                // polyline.
                aMap.addPolyline(options);

                LatLng end = new LatLng(locations.get(locations.size() - 1).getLatitude(), locations.get(locations.size() - 1).getLongitude());
                addMarkersToMap(end, R.mipmap.date_icon_end_dot, getString(R.string.title_end_address));

                //在地图上根据所绘点数设置中心和比例
                LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
                // Every point goes into the bounds, so the animated camera fits the whole route
                // with 50 pixels of padding, for example a route going north to south is framed
                // top to bottom.
                for (int i = 0; i < locations.size(); i++) {
                    builder1.include(new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude()));
                }

                aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder1.build(), 50));
                latitude = end.latitude;
                longitude = end.longitude;

                // Shows the AMap view only after its route is drawn, and fades the Google view
                // out.
                changeToAmapView();
            }
        }
    }

    /**
     * The marker goes to the Google map when type is 0 and to AMap otherwise. The Google branch
     * needs googlemap to be non-null, which its only caller checks. Anchor 0.5, 0.5 centres the
     * icon on the point.
     */
    private void addMarkersToMap(LatLng start, int res, String title) {
        if (type == 0) {
            googlemap.addMarker(new com.google.android.gms.maps.model.MarkerOptions()
                    .icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(res))
                    .anchor(0.5f, 0.5f)
                    .title(title)
                    .position(new com.google.android.gms.maps.model.LatLng(start.latitude, start.longitude)));
        } else {
            // The AMap marker options are kept in markerOption and are draggable, unlike the
            // Google ones.
            markerOption = new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromResource(res))
                    .title(title)
                    .anchor(0.5f, 0.5f)
                    .position(start).draggable(true);
            aMap.addMarker(markerOption);
        }
    }

    /**
     * Makes the AMap view visible at once and fades the Google view out over 500 ms before it is
     * hidden and destroyed.
     */
    private void changeToAmapView() {
        try {
            mapView.setVisibility(View.VISIBLE);
            // The listener runs when the fade ends. Any exception from view setup is caught in
            // this method, and any exception during teardown is caught inside the listener.
            mGoogleMapView.animate().alpha(0).setDuration(500).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        // Once destroyed here, the Google view still gets later lifecycle
                        // forwards, which are each wrapped in try blocks.
                        mGoogleMapView.setVisibility(View.GONE);
                        if (null != mGoogleMapView) {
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

    /**
     * Shows the Google view and requests its map asynchronously. onMapReady will later set
     * googlemap.
     */
    private void changeToGoogleMapView() {
        try {
            mGoogleMapView.setVisibility(View.VISIBLE);
            mGoogleMapView.getMapAsync(this);
            // Centres on the stored latitude and longitude. Until a track or location fix sets
            // them, those are the field defaults. If googlemap is still null, the exception is
            // caught below.
            googlemap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), zoom));
            // Message code 0 matches no case in MyHandler and falls to its default branch.
            myHandler.sendEmptyMessageDelayed(0, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The AMap view. It is created in onCreate and gets the same lifecycle forwarding as the
     * Google view.
     */
    private com.amap.api.maps.MapView mapView;
    /**
     * Shared zoom for the initial AMap camera and the Google camera moves. onMyLocationChange uses
     * a fixed 16 instead.
     */
    private float zoom = 17f;


    /**
     * Stores the Google map so the next loadMap can draw on it. The location listener and the
     * blue-dot layer are enabled only when fine location permission is already granted, so without
     * it the map is drawn with no location tracking.
     */
    @Override
    public void onMapReady(GoogleMap googlemap) {
        this.googlemap = googlemap;
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                this.googlemap.setOnMyLocationChangeListener(this);
                //隐藏位置按钮
                this.googlemap.getUiSettings().setMyLocationButtonEnabled(false);
                this.googlemap.setMyLocationEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back finishes the activity. Share shows a progress dialog and requests an AMap screenshot,
     * which feeds doShareWork.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_share:
                // A new dialog is created on each tap and stored so the screenshot callback and
                // doShareWork can dismiss it.
                mMaterialDialog = new MaterialDialog(this);
                View view = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
                // The progress dialog stays open until doShareWork's delayed task or a missing
                // screenshot dismisses it.
                mMaterialDialog.setCanceledOnTouchOutside(false);
                mMaterialDialog.setView(view)
                        .show();

                try {
                    // The two-argument callback is the one used, because it also reports the
                    // render status. The one-argument variant is left empty.
                    aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
                        @Override
                        public void onMapScreenShot(Bitmap bitmap) {

                        }

                        @Override
                        public void onMapScreenShot(final Bitmap mapBitmap, final int status) {
                            // With no screenshot bitmap the dialog is dismissed and sharing stops,
                            // so the spinner does not stay open.
                            if (null == mapBitmap) {
                                if (mMaterialDialog != null) {
                                    mMaterialDialog.dismiss();
                                }
                                return;
                            }
                            doShareWork(mapBitmap, status);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Created with the activity and shared by the ChangeMap retry loop and the delayed share task;
     * onDestroy clears both.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Message code handled by MyHandler to switch to the Google map and redraw.
     */
    private static final int ChangeMap = 101;
    /**
     * Divisor that turns the stored distance into the km figure shown, for example 150000 gives
     * 1.5.
     */
    private final int DISTANCE_UNIT = 100000;
    /**
     * Read from the "data" Intent extra in onCreate; loadMap redraws from it on each resume.
     */
    private SportsDetailsData mSportsDetailsData;

    /**
     * Snapshots the statistics panel, waits one second, stacks the map screenshot above it and
     * saves the result. It then also saves a blurred background and passes both file paths to
     * ShareChannelActivity. status comes from AMap and only changes the log text.
     */
    public void doShareWork(final Bitmap mapBitmap, final int status) {
        try {

            // The drawing cache is built now but read after the delay, when the panel has had time
            // to render.
            rlyt_content.setDrawingCacheEnabled(true);
            rlyt_content.buildDrawingCache();
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap newBitmap = rlyt_content.getDrawingCache();
                    // The map screenshot goes on top and the panel below it; the combined bitmap
                    // is written to storage and its path is kept for the Intent.
                    shareImagePath = FastBlurUtility.saveShareBitmap(Share4Activity.this, newBitmap(mapBitmap, newBitmap));

                    StringBuffer sb = new StringBuffer();
                    // The log records that status 0 means the map had not finished rendering and
                    // the screenshot shows a grid.
                    if (status == 0) {
                        sb.append("地图未渲染完成，截屏有网格");
                    } else {
                        sb.append("地图渲染完成，截屏无网格");
                    }

                    LogUtil.i("wl", "-----高德地图截屏-----" + sb);
                    // The dialog is dismissed before the next screen opens, whatever the status.
                    if (mMaterialDialog != null) {
                        mMaterialDialog.dismiss();
                    }

                    // The blurred background comes from FastBlurUtility and is saved separately;
                    // its path travels next to shareImagePath.
                    String bgPath = FastBlurUtility.saveBitmap(Share4Activity.this, FastBlurUtility.getBlurBackgroundDrawer(Share4Activity.this));
                    Intent intent = new Intent(Share4Activity.this, ShareChannelActivity.class);
                    intent.putExtra("bgPath", bgPath);
                    intent.putExtra("shareImagePath", shareImagePath);
                    startActivity(intent);
                }
            }, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 把两个位图上下拼接为一个位图，并在左上角绘制图标
     */
    private Bitmap newBitmap(Bitmap firstBitmap, Bitmap secondBitmap) {
        // The result takes the first bitmap's width and both heights added, for example 1080x900
        // and 1080x600 give 1080x1500. Any part of a wider second bitmap is cut off at that width.
        Bitmap newBitmap = Bitmap.createBitmap(firstBitmap.getWidth(), firstBitmap.getHeight() + secondBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(firstBitmap, 0, 0, null);
        // The second bitmap starts right below the first one, at y equal to the first bitmap's
        // height.
        canvas.drawBitmap(secondBitmap, 0, firstBitmap.getHeight(), null);
        Bitmap icon_linkto = BitmapFactory.decodeResource(getResources(), R.mipmap.share_icon_linkto002);
        // The icon goes 18 dp from the left and 30 pixels from the top, over the map part.
        canvas.drawBitmap(icon_linkto, ScreenUtil.dip2px(this, 18), 30, null);

        return newBitmap;
    }

    /**
     * Set by doShareWork's delayed task and passed to ShareChannelActivity.
     */
    private String shareImagePath;

    /**
     * Static handler that reaches the activity only through its BaseUIHandler reference. This lets
     * delayed messages be delivered without the handler holding the activity directly.
     */
    private static class MyHandler extends BaseUIHandler<Share4Activity> {
        public MyHandler(Share4Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already be gone or finishing when a delayed message arrives, and in
            // either case the message is ignored.
            Share4Activity activity = this.ref.get();
            if (null != activity) {
                if (activity.isFinishing()) {
                    return;
                }

                switch (msg.what) {
                    // Shows the Google view and requests its map, then redraws. If the map is
                    // still null, this posts ChangeMap again.
                    case ChangeMap:
                        activity.changeToGoogleMapView();
                        activity.loadMap();
                        break;
                    default:
                }
            }
        }
    }

    /**
     * Registered only in onMapReady, so googlemap is set by the time this runs. Each fix replaces
     * the stored position and recentres the Google map at zoom 16.
     */
    @Override
    public void onMyLocationChange(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        googlemap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(latitude, longitude), 16));
    }

    /**
     * Starting coordinates, used by changeToGoogleMapView until a drawn track end or a location
     * fix overwrites them.
     */
    private double latitude = 22.676212;
    private double longitude = 114.066817;
}
