/*
 * Shows the home screen: a header with the located city, today's weather and a sports-days count,
 * above three switchable child pages. Location comes from the platform's most accurate cached fix
 * when there is one; otherwise an AMap client is started, and its listener feeds the same
 * getWeather path. getWeather geocodes on a worker thread, requests today's forecast and reports
 * the outcome as WeatherEvent posts, which onWeatherEvent applies to the views on the main thread.
 * The fields weathers, city and unitType are shared by that worker path, the event handler, the
 * temperature-tap toggle and the wristband sync.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.garmetor.wristband2.WristbandApplication;
import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.Weather;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.controller.LocationController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.event.WeatherEvent;
import com.king.world.linkto.sports.utils.DateTool;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description:首页
 */
@SuppressLint("CheckResult")
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Indexes into mFragments and values of tabIndex; they must match the order the children are
     * passed to loadMultipleRootFragment.
     */
    public static final int FIRST = 0;
    public static final int SECOND = 1;
    public static final int THIRD = 2;

    /**
     * Filled in onActivityCreated, either with new children or with restored ones; showTab reads
     * it through tabIndex and preTabIndex.
     */
    private SupportFragment[] mFragments = new SupportFragment[3];
    private RelativeLayout rlyt_sports;
    private RelativeLayout rlyt_heart_rate;
    private RelativeLayout rlyt_sleep;
    private TextView tv_sports;
    private TextView tv_heart_rate;
    private TextView tv_sleep;
    private TextView tv_city;
    private TextView tv_temperature;
    private TextView tv_weather;
    private TextView tv_title;
    private TextView tv_days_num;
    private ImageView iv_location;
    /**
     * Starts at 0, matching the FIRST page that loadMultipleRootFragment shows, so the first
     * showTab hides the right page.
     */
    private int preTabIndex;//主页上次显示的tab下标
    private int tabIndex;//主页当前要显示的tab下标
    private View v_line1;
    private View v_line2;
    private View v_line3;
    /**
     * Flipped by tapping the temperature and read again by the SUCCESS handler, so a later refresh
     * keeps the chosen unit.
     */
    private int unitType = 0;//0 摄氏度；1 华氏度
    /**
     * Set by the forecast callback on the worker path and only element 0 is read. A non-empty list
     * enables the unit toggle and makes the AMap listener skip further fixes.
     */
    private List<Weather> weathers;

    /**
     * Written on the worker thread from the geocoded "city/country code" pair, then read on the
     * main thread by the event handlers and the wristband sync.
     */
    private String city;

    /**
     * Country-code half of the geocoded pair; it is only passed to the forecast request.
     */
    private String code;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();

        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home2;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_city = view.findViewById(R.id.tv_city);
        tv_temperature = view.findViewById(R.id.tv_temperature);
        tv_weather = view.findViewById(R.id.tv_weather);

        iv_location = view.findViewById(R.id.iv_location);
        tv_sports = view.findViewById(R.id.tv_sports);
        tv_heart_rate = view.findViewById(R.id.tv_heart_rate);
        tv_sleep = view.findViewById(R.id.tv_sleep);

        v_line1 = view.findViewById(R.id.v_line1);
        v_line2 = view.findViewById(R.id.v_line2);
        v_line3 = view.findViewById(R.id.v_line3);

        rlyt_sports = view.findViewById(R.id.rlyt_sports);
        rlyt_heart_rate = view.findViewById(R.id.rlyt_heart_rate);
        rlyt_sleep = view.findViewById(R.id.rlyt_sleep);
        tv_title = view.findViewById(R.id.tv_title);
        tv_days_num = view.findViewById(R.id.tv_days_num);
        tv_title.setText(getString(R.string.home));
        rlyt_sports.setOnClickListener(this);
        rlyt_heart_rate.setOnClickListener(this);
        rlyt_sleep.setOnClickListener(this);
        tv_temperature.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {
        EventBus.getDefault().register(this);
        getLocation();
        getSportsDays();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 这里我们需要拿到mFragments的引用
        SupportFragment firstFragment = findChildFragment(SportsFragment.class);
        if (firstFragment == null) {
            mFragments[FIRST] = SportsFragment.newInstance();
            mFragments[SECOND] = HeartRateFragment.newInstance();
            mFragments[THIRD] = TodaySleepFragment.newInstance();

            loadMultipleRootFragment(R.id.fl_container, FIRST,
                    mFragments[FIRST],
                    mFragments[SECOND],
                    mFragments[THIRD]);
        } else {
            // 恢复后的子Fragment直接取回引用
            mFragments[FIRST] = firstFragment;
            mFragments[SECOND] = findChildFragment(HeartRateFragment.class);
            mFragments[THIRD] = findChildFragment(TodaySleepFragment.class);
        }
    }

    /**
     * 获取运动天数
     */
    private void getSportsDays() {
        // The result is shown through String.valueOf, so any result type renders; onFail does
        // nothing, so a failed request leaves the previous count on screen.
        new DeviceDataController().getSportsDays(SharedPreferencesUtils.getDeviceMacAddress(), WatchType.getWatchType(getActivity()), new DeviceDataController.DeviceDataCallbackListener() {

            @Override
            public void onSuccess(Object result) {
                tv_days_num.setText(String.valueOf(result));
            }

            @Override
            public void onFail(String errorString) {

            }
        });
    }

    /**
     * A cached fix goes straight to getWeather. Only when there is none, including right after a
     * permission request, is an AMap client started. Any earlier client is destroyed first, so
     * repeated REFRESH events do not leave several clients running.
     */
    private void getLocation() {
        Location location = getLastKnownLocation();
        if (location == null) {
            // 初始化定位
            if (mLocationClient != null) {
                mLocationClient.onDestroy();
            }
            mLocationClient = new AMapLocationClient(MyApplication.getContext());

            // 设置定位回调监听
            mLocationClient.setLocationListener(mAMapLocationListener);

            AMapLocationClientOption option = new AMapLocationClientOption();
            // Requests one recent fix instead of continuous updates.
            option.setOnceLocationLatest(true);

            //定位间隔1秒
            option.setInterval(1000);

            //定位结果包含地址信息
            option.setNeedAddress(true);

            //定位失败时可返回之前的定位结果缓存
            option.setLocationCacheEnable(true);

            // 给定位客户端设置定位参数
            mLocationClient.setLocationOption(option);
            // 启动定位
            mLocationClient.startLocation();
        } else {
            getWeather(location.getLatitude(), location.getLongitude());
        }
    }

    /**
     * Restores the located-city look (visible icon and green city text) after a forecast failure,
     * using the city left by the worker thread.
     */
    private void showLocation() {
        iv_location.setVisibility(View.VISIBLE);
        tv_city.setVisibility(View.VISIBLE);
        tv_city.setText(city);
        tv_city.setTextColor(getResources().getColor(R.color.text_green));
        iv_location.setImageResource(R.mipmap.home_icon_address);
    }

    /**
     * Runs on a new thread because Geocoder.getFromLocation blocks on I/O. For example, "Paris/FR"
     * splits into city "Paris" and code "FR" and starts a forecast request for today's date as
     * yyyy-MM-dd. The fallback text from getAddress has no slash, so it splits into one element
     * and FAILURE is posted instead.
     */
    private void getWeather(double lat, double lng) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                String sss = getAddress(lat, lng);//获取位置，格式为 城市/国家代码
                String[] s = sss.split("/");
                // A locality that itself contains '/' splits into more than two parts and also
                // ends in FAILURE.
                if (s != null && s.length == 2) {
                    city = s[0];
                    code = s[1];
                    //获取天气信息
                    new LocationController().getWeatherByDay(DateTool.DateToStr(new Date(), "yyyy-MM-dd"), city, code, new LocationController.LocationCallbackListener() {
                        @Override
                        public void onSuccess(Object result) {
                            weathers = (List<Weather>) result;
                            // A null or empty list posts nothing, so the header keeps whatever it
                            // last showed.
                            if (weathers != null && weathers.size() > 0) {
                                EventBus.getDefault().post(new WeatherEvent(WeatherEvent.SUCCESS));//获取成功
                            }
                        }

                        @Override
                        public void onFail(String errorString) {
                            // Order matters. FAILURE clears temperature and weather, then LOCATION
                            // puts the located city back in green.
                            EventBus.getDefault().post(new WeatherEvent(WeatherEvent.FAILURE));//获取失败
                            EventBus.getDefault().post(new WeatherEvent(WeatherEvent.LOCATION));//显示定位城市
                        }
                    });
                } else {
                    EventBus.getDefault().post(new WeatherEvent(WeatherEvent.FAILURE));//获取失败
                }
                LogUtil.i("wl", "当前位置：" + city);
            }

        };
        thread.start();
    }

    /**
     * Without coarse-location permission it requests that permission with code 200 and returns
     * null; getLocation then starts AMap, and onRequestPermissionsResult retries once the
     * permission is granted. With permission it keeps the fix that has the smallest accuracy
     * radius among the enabled providers, so a 20 m fix beats a 500 m one.
     */
    private Location getLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        @SuppressLint("MissingPermission")
        List<String> providers = locationManager.getProviders(true);
        Location bestLocation = null;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 200);
        } else {
            for (String provider : providers) {
                @SuppressLint("MissingPermission")
                Location l = locationManager.getLastKnownLocation(provider);
                if (l == null) {
                    continue;
                }
                if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                    bestLocation = l;
                }
            }
        }
        return bestLocation;
    }

    /**
     * 根据经纬度获取地址，返回 城市/国家代码，失败时返回"获取失败"
     */
    public String getAddress(double lat, double lng) {
        String add = "";
        try {
            Geocoder geoCoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = geoCoder.getFromLocation(lat, lng, 1);
            LogUtil.i("wl", "------getAddress------" + addresses.toString());
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                if (!TextUtils.isEmpty(address.getLocality())) {
                    add = address.getLocality() + "/" + address.getCountryCode();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(add)) {
            add = "获取失败";
        }
        return add;
    }

    //声明AMapLocationClient类对象
    public AMapLocationClient mLocationClient = null;
    //声明定位回调监听器
    AMapLocationListener mAMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Null results and non-zero error codes are ignored. Once a forecast is held, later
            // fixes from the client are dropped instead of starting another lookup.
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    if (weathers != null && weathers.size() > 0) {
                        return;
                    }
                    LogUtil.i("wl", "amap 定位结果:" + amapLocation.toString());
                    getWeather(amapLocation.getLatitude(), amapLocation.getLongitude());
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 200 matches the request in getLastKnownLocation. On denial nothing is retried, and
        // the AMap attempt already started remains the only location source.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeatherEvent(WeatherEvent event) {
        LogUtil.i("wl", "-------onWeatherEvent-----" + event.result);
        switch (event.result) {
            case WeatherEvent.SUCCESS:
                if (isAdded()) {
                    tv_city.setText(city);
                    tv_city.setTextColor(getResources().getColor(R.color.text_green));
                    iv_location.setImageResource(R.mipmap.home_icon_address);
                    // Shows the high and low in the unit the user last chose, for example "30℃ /
                    // 22℃".
                    if (unitType == 1) {
                        tv_temperature.setText(weathers.get(0).getfHigh() + "℉" + " / " + weathers.get(0).getfLow() + "℉");
                    } else {
                        tv_temperature.setText(weathers.get(0).getcHigh() + "℃" + " / " + weathers.get(0).getcLow() + "℃");
                    }
                    tv_weather.setText(weathers.get(0).getWeather(getActivity()));
                    // The forecast is pushed to the wristband only after the views have been
                    // updated.
                    setWeatherByKW50();
                }

                break;
            case WeatherEvent.FAILURE:
                if (isAdded()) {
                    iv_location.setImageResource(R.mipmap.home_icon_no_address);
                    tv_city.setText(getString(R.string.unknown_location));
                    tv_city.setTextColor(getResources().getColor(R.color.text_tip_gray));
                    tv_temperature.setText("");
                    tv_weather.setText("");
                }
                break;
            case WeatherEvent.REFRESH:
                getLocation();
                getSportsDays();
                break;
            case WeatherEvent.LOCATION:
                showLocation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyt_sports:
                tabIndex = FIRST;
                break;
            case R.id.rlyt_heart_rate:
                tabIndex = SECOND;
                break;
            case R.id.rlyt_sleep:
                tabIndex = THIRD;
                break;
            case R.id.tv_temperature:
                if (weathers != null && weathers.size() > 0) {
                    if (unitType == 0) {
                        unitType = 1;
                        tv_temperature.setText(weathers.get(0).getfHigh() + "℉" + " / " + weathers.get(0).getfLow() + "℉");
                    } else {
                        unitType = 0;
                        tv_temperature.setText(weathers.get(0).getcHigh() + "℃" + " / " + weathers.get(0).getcLow() + "℃");
                    }
                }
                break;
            default:
                break;
        }
        showTab();
    }

    /**
     * 切换tab及下环线
     */
    private void showTab() {
        switch (tabIndex) {
            case FIRST:
                tv_sports.setTextColor(getResources().getColor(R.color.text_black));
                tv_heart_rate.setTextColor(getResources().getColor(R.color.text_light_black));
                tv_sleep.setTextColor(getResources().getColor(R.color.text_light_black));
                v_line1.setVisibility(View.VISIBLE);
                v_line2.setVisibility(View.GONE);
                v_line3.setVisibility(View.GONE);
                break;
            case SECOND:
                tv_sports.setTextColor(getResources().getColor(R.color.text_light_black));
                tv_heart_rate.setTextColor(getResources().getColor(R.color.text_black));
                tv_sleep.setTextColor(getResources().getColor(R.color.text_light_black));
                v_line1.setVisibility(View.GONE);
                v_line2.setVisibility(View.VISIBLE);
                v_line3.setVisibility(View.GONE);
                // The one-time heart-rate guide mask lives in the parent fragment's view; tapping
                // it hides the mask and clears the preference, so it is not shown again.
                if (SharedPreferencesUtils.getMask2Status()) {
                    getParentFragment().getView().findViewById(R.id.iv_mask_heart_rate).setVisibility(View.VISIBLE);
                    getParentFragment().getView().findViewById(R.id.iv_mask_heart_rate).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            getParentFragment().getView().findViewById(R.id.iv_mask_heart_rate).setVisibility(View.GONE);
                            SharedPreferencesUtils.setMask2Status(false);
                        }
                    });
                }
                break;
            case THIRD:
                tv_sports.setTextColor(getResources().getColor(R.color.text_light_black));
                tv_heart_rate.setTextColor(getResources().getColor(R.color.text_light_black));
                tv_sleep.setTextColor(getResources().getColor(R.color.text_black));
                v_line1.setVisibility(View.GONE);
                v_line2.setVisibility(View.GONE);
                v_line3.setVisibility(View.VISIBLE);
                break;
        }
        showHideFragment(mFragments[tabIndex], mFragments[preTabIndex]);
        preTabIndex = tabIndex;
    }

    /**
     * 同步天气到KW50手环
     */
    private void setWeatherByKW50() {
        // Sends only when a wristband is connected and its version reports weather support. The
        // Celsius high is passed both as the first and as the third argument. Integer.parseInt
        // runs before the returned stream exists, so a non-numeric value throws here and does not
        // reach the error consumer.
        if (WristbandApplication.getWristbandManager().isConnected() && WristbandApplication.getWristbandManager().getWristbandConfig().getWristbandVersion().isWeatherEnabled()) {
            WristbandApplication.getWristbandManager().setWeather(Integer.parseInt(weathers.get(0).getcHigh()), Integer.parseInt(weathers.get(0).getcLow()), Integer.parseInt(weathers.get(0).getcHigh()), weathers.get(0).getWeatherCodeKW50(), city)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action() {
                        @Override
                        public void run() throws Exception {
                            LogUtil.e("wl", "kw50 天气数据同步设置成功");
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) throws Exception {
                            LogUtil.e("wl", "kw50 天气数据同步设置" + e);
                        }
                    });
        }
    }
}
