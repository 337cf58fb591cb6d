/*
 * Shows the paired watch on the device tab and sends each settings row to the matching command or
 * screen, choosing behaviour from the stored watch type string. refreshDeviceLayout runs on resume
 * and when the fragment is shown, and onMainEvent runs for bus events; both pick a per-type
 * section. initDeviceByFs08 handles type "4" and initDeviceByKW03 handles types "13" to "23"; each
 * inflates its layout into llyt_content, removes the other layout, binds rows to onClick and then
 * calls showConnected or showConnectLost. For the second group, checkOta asks DeviceDataController
 * for newer firmware, and a tap on the update row goes through showUpdateDialog and downFile to
 * update(), which opens BleDfuActivity with the saved file. llyt_device_content, mMaterialDialog,
 * otaInfo, isUpdate and otaPath are shared state across these paths, and the bus registration in
 * onViewCreated is paired with the unregister in onDestroy.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.sdk.blesdk.external.callback.FindDeviceCallback;
import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.bean.config.TurnWristLightingConfig;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.system.widget.camera.CameraActivity;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.bean.OtaInfo;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.controller.Fs08DeviceController;
import com.king.world.linkto.sports.db.dao.WatchClockDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.AddDeviceSeriesActivity;
import com.king.world.linkto.sports.ui.activity.BleDfuActivity;
import com.king.world.linkto.sports.ui.activity.BodyTemperatureMonitoringActivity;
import com.king.world.linkto.sports.ui.activity.ClockActivity;
import com.king.world.linkto.sports.ui.activity.DeviceSwitchActivity;
import com.king.world.linkto.sports.ui.activity.DialCenterActivity;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.ui.activity.NewDrinkingReminderActivity;
import com.king.world.linkto.sports.ui.activity.NewHeartRateMonitoringActivity;
import com.king.world.linkto.sports.ui.activity.NewSedentaryReminderActivity;
import com.king.world.linkto.sports.ui.activity.NotDisturbSettingActivity;
import com.king.world.linkto.sports.ui.activity.NotificationListActivity;
import com.king.world.linkto.sports.ui.activity.ReminderSettingsActivity;
import com.king.world.linkto.sports.ui.event.MainEvent;
import com.mediatek.wearable.WearableManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each handler re-reads SharedPreferencesUtils.getWatchType() when it runs instead of caching it,
 * so a tap sees the type stored at that moment. The lint suppression covers the Rx subscribe calls
 * whose returned Disposable is not kept.
 */
@SuppressLint("CheckResult")
public class DeviceFragment extends BaseFragment implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_status;
    private ImageView iv_status;
    private ImageView iv_device;
    private TextView tv_device_name;
    private TextView tv_device_version;
    private TextView tv_firmware_tip_kr02;

    /**
     * One slot shared by the find-device, reset and firmware-prompt dialogs. The find paths for
     * types "13" to "23" and showDeviceOTA build a new dialog only while this slot is null, and
     * their buttons set it back to null, so repeated taps do not stack copies of the same dialog.
     */
    private MaterialDialog mMaterialDialog;

    private RelativeLayout rlyt_bind_new_device;
    /**
     * Root of the inflated per-type section. It stays null until initDeviceByFs08 or
     * initDeviceByKW03 first runs, is then reused while the same layout fits, and is replaced when
     * the other layout is needed. showConnected and showConnectLost null-check it for that reason.
     */
    private LinearLayout llyt_device_content;

    private RelativeLayout rlyt_camera_kr02;
    private RelativeLayout rlyt_dial_center;

    private LinearLayout llyt_drinking;
    private LinearLayout llyt_reminder_settings;

    private LinearLayout llyt_firmware_bg_kr02;
    private RelativeLayout rlyt_alarm_clock_kr02;
    private RelativeLayout rlyt_sedentary_kr02;
    private RelativeLayout rlyt_heart_rate_kr02;
    private RelativeLayout rlyt_reset_device_kr02;
    private RelativeLayout rlyt_firmware_update_kr02;
    private TextView tv_clock_status;
    private TextView tv_sedentary_status;
    private TextView tv_heart_rate_status;
    private TextView tv_drinking_status;

    /**
     * Bound only by initDeviceByKW03, together with the other kr02 rows; the fs08 section binds
     * just the notify, find and unbound rows.
     */
    private Switch screen_switch_kr02;
    private Switch not_disturb_switch_kr02;

    private RelativeLayout rlyt_find_device;
    private RelativeLayout rlyt_unbound;
    private RelativeLayout rlyt_notify;
    private TextView tv_not_disturb_status;
    private RelativeLayout rlyt_not_disturb_kr02;
    private RelativeLayout rlyt_screen_kr02;

    private View line_screen;

    private RelativeLayout rlyt_watch_tilte;

    private RelativeLayout rlyt_temperature;
    private View v_line_tem;
    private TextView tv_tem_status;

    private LinearLayout llyt_content;
    private RelativeLayout include_title_bar;

    private View v_line_heart;
    private LinearLayout llyt_dial_center;

    /**
     * Progress dialog for the firmware download. downFile creates it, the download thread advances
     * it, and down or downFailed cancels it.
     */
    private ProgressDialog pBar;
    /**
     * down() and downFailed() post their work through this handler so that it leaves the download
     * thread. Its handleMessage also reruns checkOta for message 1.
     */
    private MyHandler myHandler = new MyHandler(this);
    /**
     * Whether a newer firmware was reported. It starts as true and checkOta then sets it from the
     * server answer. otaInfo stays null until a successful answer, so the update row still does
     * nothing before the first result.
     */
    private boolean isUpdate = true;
    /**
     * Default download target for types other than "22" and "23". It must match the ota.zip name
     * that downFile writes, and update() overwrites it for those two types.
     */
    private String otaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ota.zip";
    /**
     * Last firmware answer from checkOta. It supplies the download URL, and otaVersion holds its
     * version string, which update() passes to BleDfuActivity.
     */
    private OtaInfo otaInfo;
    private String otaVersion = "";
    /**
     * Static, so every instance of this fragment shares it. It is set after the camera command is
     * sent, so further taps skip the command while it stays true.
     */
    public static boolean isOpenCamera;

    /**
     * Attaches an empty argument Bundle; the code here reads no arguments from it.
     */
    public static DeviceFragment newInstance() {
        Bundle args = new Bundle();
        DeviceFragment fragment = new DeviceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated runs again whenever the view is recreated while the same fragment instance
        // lives on, and EventBus rejects a second registration of the same subscriber, so the
        // isRegistered check is needed. The matching unregister is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        rlyt_watch_tilte = view.findViewById(R.id.rlyt_watch_tilte);
        include_title_bar = view.findViewById(R.id.include_title_bar);
        include_title_bar.setBackgroundColor(getResources().getColor(R.color.bg_white2));
        llyt_content = view.findViewById(R.id.llyt_content);
        rlyt_bind_new_device = view.findViewById(R.id.rlyt_bind_new_device);
        tv_device_name = view.findViewById(R.id.tv_device_name);
        tv_status = view.findViewById(R.id.tv_status);
        iv_device = view.findViewById(R.id.iv_device);
        iv_status = view.findViewById(R.id.iv_status);
        tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.kw_device));

        // Only these two rows are bound here. Rows inside the per-type section get their listeners
        // each time that section is built.
        rlyt_bind_new_device.setOnClickListener(this);
        rlyt_watch_tilte.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stored settings are re-read on every return, so changes made in the screens opened from
        // onClick show up without any extra message.
        refreshDeviceLayout();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragments that are shown and hidden with transactions do not get onResume, so the
        // refresh is repeated when the fragment becomes visible again.
        if (!hidden) {
            refreshDeviceLayout();
        }
    }

    private void refreshDeviceLayout() {
        // Type "4" maps to the fs08 section and the list "13" to "23" maps to the kw52832 section.
        // Any other type falls to the last branch, which only updates the name and the connection
        // status.
        if (SharedPreferencesUtils.getWatchType().equals("4")) {
            initDeviceByFs08();
        } else if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13") || SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18") || SharedPreferencesUtils.getWatchType().equals("19") || SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21") || SharedPreferencesUtils.getWatchType().equals("22") || SharedPreferencesUtils.getWatchType().equals("23")) {
            // initDeviceByKW03 must run before the status texts below because it binds
            // tv_sedentary_status and the other status fields; on a first pass those fields are
            // still null.
            initDeviceByKW03();
            //刷新数据
            if (SharedPreferencesUtils.getSedentaryReminder()) {
                tv_sedentary_status.setText(getString(R.string.open));
            } else {
                tv_sedentary_status.setText(getString(R.string.close));
            }
            // The alarm state comes from the local clock table rather than from preferences: it
            // shows open when WatchClockDao.isOpenClock returns true.
            WatchClockDao watchClockDao = new WatchClockDao(getActivity());
            if (watchClockDao.isOpenClock()) {
                tv_clock_status.setText(getString(R.string.open));
            } else {
                tv_clock_status.setText(getString(R.string.close));
            }

            if (SharedPreferencesUtils.getHeartRateMonitoring()) {
                tv_heart_rate_status.setText(getString(R.string.open));
            } else {
                tv_heart_rate_status.setText(getString(R.string.close));
            }

            if (SharedPreferencesUtils.getDrinkingReminder()) {
                tv_drinking_status.setText(getString(R.string.open));
            } else {
                tv_drinking_status.setText(getString(R.string.close));
            }

            // The do-not-disturb text reads getNotDisturb, the same value the switch shows.
            // setNotDisturb writes that value only after sending the command.
            if (SharedPreferencesUtils.getNotDisturb()) {
                tv_not_disturb_status.setText(getString(R.string.open));
            } else {
                tv_not_disturb_status.setText(getString(R.string.close));
            }

            if (SharedPreferencesUtils.getTemperatureMonitoring()) {
                tv_tem_status.setText(getString(R.string.open));
            } else {
                tv_tem_status.setText(getString(R.string.close));
            }

        } else {
            // Here WearableManager alone decides the connection state. The status shows connected
            // only when a remote device is known and the manager reports itself available. The
            // name changes only when the device has a non-empty name; otherwise the previous text
            // stays.
            BluetoothDevice device = WearableManager.getInstance().getRemoteDevice();
            if (device != null && !TextUtils.isEmpty(device.getName())) {
                tv_device_name.setText(WearableManager.getInstance().getRemoteDevice().getName());
            }
            if (device == null) {
                showConnectLost();
            } else {
                if (!WearableManager.getInstance().isAvailable()) {
                    showConnectLost();
                } else if (WearableManager.getInstance().isAvailable()) {
                    showConnected();
                }
            }
        }
    }


    /**
     * Builds or reuses the kw52832 section for types "13" to "23", rebinds every row, applies
     * per-type visibility and image, starts the firmware check and wires the listeners. Every
     * refresh calls it, so each step must tolerate being repeated.
     */
    private void initDeviceByKW03() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // An existing section without rlyt_notify_kr02 is the fs08 layout. It is removed from
        // llyt_content so the two sections never sit side by side.
        if (llyt_device_content != null && llyt_device_content.findViewById(R.id.rlyt_notify_kr02) == null) {
            llyt_content.removeView(llyt_device_content);
            llyt_device_content = null;
        }
        if (llyt_device_content == null) {
            // The layout is inflated without a parent and then added, so it becomes the last child
            // of llyt_content.
            llyt_device_content = (LinearLayout) inflater.inflate(R.layout.fragment_device_kw52832, null);
            llyt_content.addView(llyt_device_content);
        }
        rlyt_notify = llyt_device_content.findViewById(R.id.rlyt_notify_kr02);
        rlyt_find_device = llyt_device_content.findViewById(R.id.rlyt_find_device_kr02);
        rlyt_unbound = llyt_device_content.findViewById(R.id.rlyt_unbound_kr02);
        screen_switch_kr02 = llyt_device_content.findViewById(R.id.screen_switch_kr02);
        rlyt_camera_kr02 = llyt_device_content.findViewById(R.id.rlyt_camera_kr02);
        rlyt_alarm_clock_kr02 = llyt_device_content.findViewById(R.id.rlyt_alarm_clock_kr02);
        rlyt_sedentary_kr02 = llyt_device_content.findViewById(R.id.rlyt_sedentary_kr02);
        rlyt_heart_rate_kr02 = llyt_device_content.findViewById(R.id.rlyt_heart_rate_kr02);
        rlyt_reset_device_kr02 = llyt_device_content.findViewById(R.id.rlyt_reset_device_kr02);
        llyt_drinking = llyt_device_content.findViewById(R.id.llyt_drinking);
        not_disturb_switch_kr02 = llyt_device_content.findViewById(R.id.not_disturb_switch_kr02);
        tv_clock_status = llyt_device_content.findViewById(R.id.tv_clock_status);
        tv_sedentary_status = llyt_device_content.findViewById(R.id.tv_sedentary_status);
        tv_heart_rate_status = llyt_device_content.findViewById(R.id.tv_heart_rate_status);
        tv_drinking_status = llyt_device_content.findViewById(R.id.tv_drinking_status);
        llyt_reminder_settings = llyt_device_content.findViewById(R.id.llyt_reminder_settings);
        tv_device_version = llyt_device_content.findViewById(R.id.tv_device_version);
        tv_not_disturb_status = llyt_device_content.findViewById(R.id.tv_not_disturb_status);
        rlyt_not_disturb_kr02 = llyt_device_content.findViewById(R.id.rlyt_not_disturb_kr02);
        rlyt_screen_kr02 = llyt_device_content.findViewById(R.id.rlyt_screen_kr02);
        line_screen = llyt_device_content.findViewById(R.id.line_screen);
        v_line_heart = llyt_device_content.findViewById(R.id.v_line_heart);

        // The firmware tip, its background and the update row are bound here so that checkOta,
        // called later in this method, can write to them.
        llyt_firmware_bg_kr02 = llyt_device_content.findViewById(R.id.llyt_firmware_bg_kr02);
        tv_firmware_tip_kr02 = llyt_device_content.findViewById(R.id.tv_firmware_tip_kr02);
        rlyt_firmware_update_kr02 = llyt_device_content.findViewById(R.id.rlyt_firmware_update_kr02);

        rlyt_temperature = llyt_device_content.findViewById(R.id.rlyt_temperature);
        v_line_tem = llyt_device_content.findViewById(R.id.v_line_tem);
        tv_tem_status = llyt_device_content.findViewById(R.id.tv_tem_status);
        llyt_dial_center = llyt_device_content.findViewById(R.id.llyt_dial_center);
        rlyt_dial_center = llyt_device_content.findViewById(R.id.rlyt_dial_center);

        // The stored device name is written first. The per-type blocks below put a fixed model
        // label in its place only when that name is empty.
        tv_device_name.setText(SharedPreferencesUtils.getDeviceName());
        // Defaults are restored on every call because the same section is reused across types.
        // Without this, the rows hidden for type "22" would stay hidden after switching to another
        // type, and the temperature and dial rows shown for "21" and "23" would stay visible.
        rlyt_not_disturb_kr02.setVisibility(View.VISIBLE);
        rlyt_heart_rate_kr02.setVisibility(View.VISIBLE);
        rlyt_camera_kr02.setVisibility(View.VISIBLE);
        rlyt_reset_device_kr02.setVisibility(View.VISIBLE);
        rlyt_temperature.setVisibility(View.GONE);
        v_line_tem.setVisibility(View.GONE);
        line_screen.setVisibility(View.VISIBLE);
        rlyt_screen_kr02.setVisibility(View.VISIBLE);
        llyt_dial_center.setVisibility(View.GONE);
        if (SharedPreferencesUtils.getWatchType().equals("14")) {
            iv_device.setImageResource(R.mipmap.kw03);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW03");
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("15")) {
            iv_device.setImageResource(R.mipmap.kw13);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW13");
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("13")) {
            iv_device.setImageResource(R.mipmap.kw11);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW11");
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("16")) {
            iv_device.setImageResource(R.mipmap.kw15);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW15");
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("17")) {
            iv_device.setImageResource(R.mipmap.kw02);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW02");
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("18")) {
            iv_device.setImageResource(R.mipmap.kw09);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW09");
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("19")) {
            iv_device.setImageResource(R.mipmap.kw12);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW12");
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("20")) {
            // Type "20" picks the image by exact stored name. "K20" gets the k20 image and keeps
            // its name; any other name gets kw33 and, if the name is empty, the KW33 label.
            if (SharedPreferencesUtils.getDeviceName().equals("K20")) {
                iv_device.setImageResource(R.mipmap.k20);
            } else {
                iv_device.setImageResource(R.mipmap.kw33);
                if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                    tv_device_name.setText("KW33");
                }
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("21")) {
            iv_device.setImageResource(R.mipmap.kw37);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW37");
            }

            // The temperature row appears for type "21" only when the platform code is one of
            // these four values. checkOta maps the same four codes to "45", "59", "56" and "60".
            if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1130 || MyApplication.DEVICE_OTA_PLATFORMCODE == 1184 || MyApplication.DEVICE_OTA_PLATFORMCODE == 1157 || MyApplication.DEVICE_OTA_PLATFORMCODE == 1186) {
                rlyt_temperature.setVisibility(View.VISIBLE);
                v_line_tem.setVisibility(View.VISIBLE);
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
            iv_device.setImageResource(R.mipmap.kw39);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW39");
            }
            // Type "22" hides the screen, do-not-disturb, heart rate and reset rows along with
            // their dividers. That is why resetDevice has no branch for this type.
            v_line_heart.setVisibility(View.GONE);
            line_screen.setVisibility(View.GONE);
            rlyt_screen_kr02.setVisibility(View.GONE);
            rlyt_not_disturb_kr02.setVisibility(View.GONE);
            rlyt_heart_rate_kr02.setVisibility(View.GONE);
            rlyt_reset_device_kr02.setVisibility(View.GONE);
        } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
            iv_device.setImageResource(R.mipmap.kw50);
            if (TextUtils.isEmpty(SharedPreferencesUtils.getDeviceName())) {
                tv_device_name.setText("KW50");
            }
            // Only type "23" shows the dial-center row.
            llyt_dial_center.setVisibility(View.VISIBLE);
        }
        // The firmware check runs on every refresh and returns early while no firmware version is
        // stored.
        checkOta();

        // For this group the connection state comes from three static flags on MainActivity. Any
        // one of them being true counts as connected, whichever watch type is stored.
        if (MainActivity.kw11IsConnected || MainActivity.kw39IsConnected || MainActivity.kw50IsConnected) {
            showConnected();
        } else {
            showConnectLost();
        }

        // On a freshly inflated section the switches are set before their listeners exist, so
        // restoring the stored state sends no command to the watch.
        screen_switch_kr02.setChecked(SharedPreferencesUtils.getScreenSettings());

        not_disturb_switch_kr02.setChecked(SharedPreferencesUtils.getNotDisturb());
        screen_switch_kr02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // In the "22" and "23" branches the stored value is written before the device
                // call. setTurnWristLightingConfig reads that value back from preferences, so
                // swapping the order would send the old state.
                if (SharedPreferencesUtils.getWatchType().equals("22")) {
                    SharedPreferencesUtils.setScreenSettings(b);
                    MyApplication.instance.getBandUtil().setMotion();
                } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                    SharedPreferencesUtils.setScreenSettings(b);
                    setTurnWristLightingConfig();
                } else {
                    // Other types go through setScreenSettings, which acts only for types "13" to
                    // "21" and saves the value only after the command has been sent.
                    setScreenSettings(b);
                }
            }
        });

        not_disturb_switch_kr02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setNotDisturb(b);
            }
        });

        // Listeners are assigned again on each call; setting the same listener again just replaces
        // the previous one.
        rlyt_find_device.setOnClickListener(this);
        rlyt_unbound.setOnClickListener(this);
        rlyt_notify.setOnClickListener(this);
        rlyt_camera_kr02.setOnClickListener(this);
        rlyt_alarm_clock_kr02.setOnClickListener(this);
        rlyt_sedentary_kr02.setOnClickListener(this);
        rlyt_heart_rate_kr02.setOnClickListener(this);
        rlyt_reset_device_kr02.setOnClickListener(this);
        llyt_drinking.setOnClickListener(this);
        llyt_reminder_settings.setOnClickListener(this);
        rlyt_firmware_update_kr02.setOnClickListener(this);
        rlyt_not_disturb_kr02.setOnClickListener(this);
        rlyt_temperature.setOnClickListener(this);
        rlyt_dial_center.setOnClickListener(this);
    }

    /**
     * Same swap-or-reuse pattern as initDeviceByKW03, but for type "4": a section without
     * rlyt_notify is the kw52832 layout and gets replaced by fs08. This section has only three
     * rows, and the connection state is read from WearableManager as in the last branch of
     * refreshDeviceLayout.
     */
    private void initDeviceByFs08() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        if (llyt_device_content != null && llyt_device_content.findViewById(R.id.rlyt_notify) == null) {
            llyt_content.removeView(llyt_device_content);
            llyt_device_content = null;
        }
        if (llyt_device_content == null) {
            llyt_device_content = (LinearLayout) inflater.inflate(R.layout.fragment_device_fs08, null);
            llyt_content.addView(llyt_device_content);
        }
        rlyt_notify = llyt_device_content.findViewById(R.id.rlyt_notify);
        rlyt_find_device = llyt_device_content.findViewById(R.id.rlyt_find_device);
        rlyt_unbound = llyt_device_content.findViewById(R.id.rlyt_unbound);

        iv_device.setImageResource(R.mipmap.fs08);
        BluetoothDevice device = WearableManager.getInstance().getRemoteDevice();
        if (device != null && !TextUtils.isEmpty(device.getName())) {
            tv_device_name.setText(WearableManager.getInstance().getRemoteDevice().getName());
        }
        if (device == null) {
            showConnectLost();
        } else {
            if (!WearableManager.getInstance().isAvailable()) {
                showConnectLost();
            } else if (WearableManager.getInstance().isAvailable()) {
                showConnected();
            }
        }
        rlyt_find_device.setOnClickListener(this);
        rlyt_unbound.setOnClickListener(this);
        rlyt_notify.setOnClickListener(this);
    }

    /**
     * Asks the server for newer firmware that matches the platform code and the current version,
     * then sets isUpdate and otaInfo and updates the tip row. It needs a non-empty
     * DEVICE_OTA_VERSION; otherwise it sends no request, and the tip and version texts keep what
     * they already showed.
     */
    private void checkOta() {
        if (TextUtils.isEmpty(MyApplication.DEVICE_OTA_VERSION)) {
            return;
        }
        // The version label is refreshed before the request, so it shows even when the request
        // fails.
        tv_device_version.setText(MyApplication.DEVICE_OTA_VERSION);
        DeviceDataController deviceDataController = new DeviceDataController();
        String platform = "";
        // Translates the platform code stored in MyApplication into the platform id sent to the
        // server. For example, code 773 gives "9" and code 1124 gives "61". A code missing from
        // this list leaves platform empty.
        if (MyApplication.DEVICE_OTA_PLATFORMCODE == 773) {
            platform = "9";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 828) {
            platform = "10";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 766) {
            platform = "11";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 858) {
            platform = "12";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 730) {
            platform = "16";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 895) {
            platform = "17";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 827) {
            platform = "15";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 802) {
            platform = "14";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 774) {
            platform = "18";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 984) {
            platform = "27";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 988) {
            platform = "26";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 990) {
            platform = "32";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1029) {
            platform = "33";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1053) {
            platform = "34";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1057) {
            platform = "36";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1056) {
            platform = "35";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 977) {
            platform = "41";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1081) {
            platform = "38";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1063) {
            platform = "39";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1094) {
            platform = "40";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 974) {
            platform = "42";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 996) {
            platform = "43";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1039) {
            platform = "44";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1130) {
            platform = "45";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1123) {
            platform = "47";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1040) {
            platform = "53";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1117) {
            platform = "52";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1013) {
            platform = "55";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1157) {
            platform = "56";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1184) {
            platform = "59";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1186) {
            platform = "60";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1141) {
            platform = "51";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1147) {
            platform = "50";
        } else if (MyApplication.DEVICE_OTA_PLATFORMCODE == 1124) {
            platform = "61";
        }

        // Types "22" and "23" ignore the mapped value and always send "54" and "58"; for example,
        // type "23" with code 773 still sends "58". The other arguments are fixed strings plus the
        // current version.
        deviceDataController.getOTA("1", SharedPreferencesUtils.getWatchType().equals("22") ? "54" : SharedPreferencesUtils.getWatchType().equals("23") ? "58" : platform, "0", MyApplication.DEVICE_OTA_VERSION, new DeviceDataController.DeviceDataCallbackListener() {
            @Override
            public void onSuccess(Object result) {
                // A null result counts as no newer firmware. A non-null result is cast to OtaInfo,
                // and its version is kept for update().
                if (result != null) {
                    otaInfo = (OtaInfo) result;
                    otaVersion = otaInfo.getVersion();
                    isUpdate = true;
                } else {
                    isUpdate = false;
                }
                // The fields are updated before the isAdded check so a later tap sees the result.
                // Views are touched only while the fragment is attached, because the answer can
                // arrive after the fragment was removed.
                if (!isAdded()) {
                    return;
                }
                if (isUpdate) {
                    // A found update turns the tip into a highlighted notice. Otherwise the tip
                    // goes back to the plain no-update look, so a later negative answer undoes an
                    // earlier positive one.
                    llyt_firmware_bg_kr02.setBackgroundResource(R.drawable.firmware_tip_bg);
                    tv_firmware_tip_kr02.setText(getString(R.string.find_new_firmware));
                    tv_firmware_tip_kr02.setTextColor(getResources().getColor(R.color.text_white));
                } else {
                    llyt_firmware_bg_kr02.setBackgroundResource(R.color.transparent);
                    tv_firmware_tip_kr02.setText(getString(R.string.no_firmware_update));
                    tv_firmware_tip_kr02.setTextColor(getResources().getColor(R.color.text_light_black));
                }
            }

            @Override
            public void onFail(String error) {
                // A failed request is treated the same as no update: isUpdate becomes false and
                // the plain tip is shown.
                isUpdate = false;
                if (!isAdded()) {
                    return;
                }
                llyt_firmware_bg_kr02.setBackgroundResource(R.color.transparent);
                tv_firmware_tip_kr02.setText(getString(R.string.no_firmware_update));
                tv_firmware_tip_kr02.setTextColor(getResources().getColor(R.color.text_light_black));
            }
        });
    }

    /**
     * One handler serves every row of both sections. The fs08 id and the kr02 id for the same
     * action share a case.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rlyt_watch_tilte:
                // Tapping the title retries the connection through MainActivity using the saved
                // MAC address. The cast requires this fragment to be hosted by MainActivity, and
                // nothing happens when no address is saved.
                if (!TextUtils.isEmpty(SharedPreferencesUtils.getDeviceMacAddress())) {
                    ((MainActivity) getActivity()).autoConnectDevice(SharedPreferencesUtils.getDeviceMacAddress());
                }
                break;
            case R.id.rlyt_unbound:
            case R.id.rlyt_unbound_kr02:
                intent = new Intent(getActivity(), DeviceSwitchActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_find_device:
            case R.id.rlyt_find_device_kr02:
                // Finding the device is refused while MainActivity reports a data sync in
                // progress; a busy toast is shown instead.
                if (!MainActivity.isDataSyning) {
                    showFindDialog();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.device_busy), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rlyt_bind_new_device:
                intent = new Intent(getActivity(), AddDeviceSeriesActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_notify:
            case R.id.rlyt_notify_kr02:
                // Notification forwarding needs this app to be an enabled notification listener.
                // Without that, the user is sent to the system listener settings instead of the
                // list.
                if (isNotificationEnabled(getActivity())) {
                    intent = new Intent(getActivity(), NotificationListActivity.class);
                    startActivity(intent);
                } else {
                    goNotificationSetting();
                }
                break;
            case R.id.rlyt_sedentary_kr02:
                intent = new Intent(getActivity(), NewSedentaryReminderActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_heart_rate_kr02:
                intent = new Intent(getActivity(), NewHeartRateMonitoringActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_not_disturb_kr02:
                intent = new Intent(getActivity(), NotDisturbSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_alarm_clock_kr02:
                intent = new Intent(getActivity(), ClockActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_reset_device_kr02:
                resetDevice();
                break;
            case R.id.rlyt_camera_kr02:
                // Type "23" opens CameraActivity through the host activity with request code 2001,
                // so the host activity receives the result. It also tells the wristband that the
                // camera is on, and it skips the sync and isOpenCamera checks that the other types
                // use.
                if (SharedPreferencesUtils.getWatchType().equals("23")) {
                    Intent intentCamera = new Intent(getActivity(), CameraActivity.class);
                    intentCamera.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().startActivityForResult(intentCamera, 2001);
                    WristbandApplication.getWristbandManager().setCameraStatus(true).subscribe();
                } else if (!MainActivity.isDataSyning) {
                    if (!isOpenCamera) {
                        openCamereByKW11();
                        isOpenCamera = true;
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.device_busy), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rlyt_firmware_update_kr02:
                // All three checks must pass: an update was reported, the battery value is above
                // 20 (exactly 20 is refused, 21 passes), and a successful check has filled
                // otaInfo.
                if (isUpdate) {
                    if (MyApplication.CURRENT_BATTERY > 20) {
                        if (otaInfo != null) {
                            showUpdateDialog(otaInfo);
                        }
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.ota_power_prompt), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.llyt_drinking:
                intent = new Intent(getActivity(), NewDrinkingReminderActivity.class);
                startActivity(intent);
                break;
            case R.id.llyt_reminder_settings:
                intent = new Intent(getActivity(), ReminderSettingsActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_temperature:
                intent = new Intent(getActivity(), BodyTemperatureMonitoringActivity.class);
                startActivity(intent);
                break;
            case R.id.rlyt_dial_center:
                intent = new Intent(getActivity(), DialCenterActivity.class);
                startActivity(intent);
                break;

        }
    }

    /**
     * Confirmation before downloading. The positive button starts downFile only when external
     * storage is mounted and otherwise shows a toast; cancel just closes the dialog.
     */
    private void showUpdateDialog(final OtaInfo otaInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setTitle(getString(R.string.firmware_update));
        builder.setMessage(getString(R.string.firmware_update_tip));
        builder.setCancelable(true);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String status = Environment.getExternalStorageState();
                        if (status.equals(Environment.MEDIA_MOUNTED)) {
                            downFile(otaInfo.getDownload_url());
                        } else {
                            Toast.makeText(getActivity(),
                                    "Lack of storage space", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        builder.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
        // The buttons are looked up after show() because AlertDialog creates them only once it is
        // shown; before that, getButton returns null.
        Button positiveButton = alert
                .getButton(AlertDialog.BUTTON_POSITIVE);
        Button negativeButton = alert
                .getButton(AlertDialog.BUTTON_NEGATIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.bg_black_new));
        negativeButton.setTextColor(getResources().getColor(R.color.bg_black_new));
    }

    /**
     * Downloads the firmware on a new thread into external storage while a progress dialog that
     * cannot be cancelled counts the bytes. It then hands the result to down() or downFailed(),
     * which post back through myHandler.
     */
    void downFile(final String url) {
        pBar = new ProgressDialog(getActivity());
        pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pBar.setTitle(getString(R.string.downloading));
        pBar.setMessage(getString(R.string.plz_wait));
        pBar.setProgress(0);
        pBar.setCancelable(false);

        pBar.show();

        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;
                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The content length becomes the progress maximum, so setProgress can be fed
                    // raw byte counts.
                    int length = (int) entity.getContentLength();
                    pBar.setMax(length);
                    is = entity.getContent();
                    if (is != null) {
                        File file;
                        // The file name depends on the watch type and must match the path that
                        // update() gives BleDfuActivity: kw39_ota.hex for "22", kw50_ota.bin for
                        // "23" and ota.zip otherwise.
                        if (SharedPreferencesUtils.getWatchType().equals("22")) {
                            file = new File(
                                    Environment.getExternalStorageDirectory(), "kw39_ota.hex");
                        } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
                            file = new File(
                                    Environment.getExternalStorageDirectory(), "kw50_ota.bin");
                        } else {
                            file = new File(
                                    Environment.getExternalStorageDirectory(), "ota.zip");
                        }
                        fileOutputStream = new FileOutputStream(file);

                        byte[] buf = new byte[1024];
                        int ch = -1;
                        int count = 0;
                        // Copies in chunks of 1024 bytes and reports the running total. For
                        // example, three full reads followed by a 200-byte read leave the progress
                        // at 3272.
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            count += ch;
                            pBar.setProgress(count);
                        }

                    }
                    if (fileOutputStream != null) {
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    }
                    // Reached only when no exception was thrown, so update() runs only after the
                    // file has been flushed and closed.
                    down();
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    downFailed();
                } catch (IOException e) {
                    e.printStackTrace();
                    downFailed();
                } finally {
                    // Cleanup runs on every path. closeQuietly ignores null, and shutting down the
                    // connection manager releases the client's connections.
                    closeQuietly(fileOutputStream);
                    closeQuietly(is);
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * Closes a stream that may be null and prints an IOException instead of throwing it, so
     * cleanup in a finally block cannot replace the earlier outcome.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted through myHandler because the caller is the download thread. The toast is skipped
     * when the fragment is no longer attached.
     */
    private void downFailed() {
        myHandler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.ota_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Also posted through myHandler: the progress dialog is cancelled and BleDfuActivity is
     * started from the handler's thread instead of the download thread.
     */
    void down() {
        myHandler.post(new Runnable() {
            public void run() {
                pBar.cancel();
                update();
            }
        });

    }

    /**
     * Opens BleDfuActivity with the downloaded file path and the version from the last successful
     * check. The path is rebuilt here for types "22" and "23" and stays at the ota.zip default for
     * other types.
     */
    public void update() {
        Intent intent = new Intent(getActivity(), BleDfuActivity.class);
        if (SharedPreferencesUtils.getWatchType().equals("22")) {
            otaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kw39_ota.hex";
        } else if (SharedPreferencesUtils.getWatchType().equals("23")) {
            otaPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/kw50_ota.bin";
        }
        intent.putExtra("filePath", otaPath);
        intent.putExtra("version", otaVersion);
        startActivity(intent);
    }

    // 去系统消息栏简介
    protected void goNotificationSetting() {
        // Opens the system notification-listener settings using the action string.
        Intent intent = new Intent(
                "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        startActivity(intent);
    }

    // 判断用户是否授权
    public static boolean isNotificationEnabled(Context context) {
        // The secure setting lists enabled listeners as flattened component names separated by
        // colons. The method returns true as soon as one entry's package equals this app's
        // package; for example, "com.a/.S:com.b/.T" yields two names that are checked in turn.
        // Entries that do not parse are skipped, and an empty setting gives false.
        String pkgName = context.getPackageName();
        String flat = Settings.Secure.getString(context.getContentResolver(),
                "enabled_notification_listeners");
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (String name : names) {
                final ComponentName cn = ComponentName
                        .unflattenFromString(name);
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Events arrive on the main thread, so view work is allowed here. CONNECTED and
     * REFRESH__DEVICE rebuild the section only for types "4" and "13" to "23". Unlike
     * refreshDeviceLayout, they do not refresh the kr02 status texts, and other types ignore these
     * events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(MainEvent mainEvent) {
        LogUtil.i("wl", "-------onMainEvent22-----" + mainEvent.key);
        switch (mainEvent.key) {
            case MainEvent.CONNECTED:
            case MainEvent.REFRESH__DEVICE:
                if (SharedPreferencesUtils.getWatchType().equals("4")) {
                    initDeviceByFs08();
                } else if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13") || SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18") || SharedPreferencesUtils.getWatchType().equals("19") || SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21") || SharedPreferencesUtils.getWatchType().equals("22") || SharedPreferencesUtils.getWatchType().equals("23")) {
                    initDeviceByKW03();
                }
                break;
            // A lost connection only changes the status row and hides the section; the section's
            // views stay bound.
            case MainEvent.CONNECT_LOST:
                showConnectLost();
                break;
            // Lets other code rerun the firmware lookup without rebuilding the section.
            case MainEvent.CHECK_OTA:
                checkOta();
                break;
        }
    }

    /**
     * showConnected and showConnectLost are exact opposites. Connected hides the bind row and
     * shows the device section, lost does the reverse, so only one of the two is visible once a
     * section exists.
     */
    private void showConnected() {
        tv_status.setText(getString(R.string.bt_connected));
        iv_status.setImageResource(R.mipmap.equ_icon_green);
        rlyt_bind_new_device.setVisibility(View.GONE);
        if (llyt_device_content != null) {
            llyt_device_content.setVisibility(View.VISIBLE);
        }
    }

    private void showConnectLost() {
        tv_status.setText(getString(R.string.bt_not_connect));
        iv_status.setImageResource(R.mipmap.equ_icon_red);
        rlyt_bind_new_device.setVisibility(View.VISIBLE);
        if (llyt_device_content != null) {
            llyt_device_content.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the find-device alert on the watch and shows a dialog. Each branch handles one group
     * of watch types and uses that group's command channel; types not listed do nothing.
     */
    private void showFindDialog() {
        // Type "4" sends the start command before the dialog appears. Yes sends the stop command
        // and no only closes the dialog. This branch replaces mMaterialDialog without a null check
        // and does not clear it afterwards.
        if (SharedPreferencesUtils.getWatchType().equals("4")) {
            Fs08DeviceController.INSTANCE.startFindDeviceCmd(getActivity());
            mMaterialDialog = new MaterialDialog(getActivity())
                    .setTitle(getString(R.string.find_device))
                    .setMessage(getString(R.string.find_device_tip))
                    .setPositiveButton(getString(R.string.yes),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Fs08DeviceController.INSTANCE.stopFindDeviceCmd();
                                    mMaterialDialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
            mMaterialDialog.show();
        } else if (SharedPreferencesUtils.getWatchType().equals("8")) {
            // Type "8" calls findDevice with 1 to start, and yes calls it with 0. Failures are
            // only logged.
            MyApplication.instance.mBlePresenter.findDevice(1, new FindDeviceCallback() {
                @Override
                public void onSendSuccess() {
                }

                @Override
                public void onOperationFailed(int code) {
                    LogUtil.i("wl", "---查找设备失败------" + code);
                }
            });
            mMaterialDialog = new MaterialDialog(getActivity())
                    .setTitle(getString(R.string.find_device))
                    .setMessage(getString(R.string.find_device_tip))
                    .setPositiveButton(getString(R.string.yes),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MyApplication.instance.mBlePresenter.findDevice(0, new FindDeviceCallback() {
                                        @Override
                                        public void onSendSuccess() {
                                        }

                                        @Override
                                        public void onOperationFailed(int code) {
                                            LogUtil.i("wl", "---查找设备失败------" + code);
                                        }
                                    });
                                    mMaterialDialog.dismiss();
                                }
                            })
                    .setNegativeButton(getString(R.string.no),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                }
                            });
            mMaterialDialog.show();
        } else if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13") || SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18") || SharedPreferencesUtils.getWatchType().equals("19") || SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21")) {
            // Types "13" to "21" need both the KCTBluetoothManager connected state and
            // MainActivity.kw11IsConnected; otherwise only a not-connected toast appears. The
            // command is sent even when a dialog is already open, but a new dialog is built only
            // while the slot is empty. Both buttons clear the slot so the next tap can show the
            // dialog again.
            if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED && MainActivity.kw11IsConnected) {
                // 开始发命令
                findDeviceByKW03();
                if (mMaterialDialog == null) {
                    mMaterialDialog = new MaterialDialog(getActivity())
                            .setTitle(getString(R.string.find_device))
                            .setMessage(getString(R.string.find_device_tip))
                            .setPositiveButton(getString(R.string.yes),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog.dismiss();
                                            mMaterialDialog = null;
                                        }
                                    })
                            .setNegativeButton(getString(R.string.no),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mMaterialDialog.dismiss();
                                            mMaterialDialog = null;
                                        }
                                    });
                    mMaterialDialog.show();
                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connect),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
            // Type "22" sends 1 to start without a connection check here, since findDeviceByKW39
            // only checks that the band helper exists. Yes sends 0.
            findDeviceByKW39(1);
            if (mMaterialDialog == null) {
                mMaterialDialog = new MaterialDialog(getActivity())
                        .setTitle(getString(R.string.find_device))
                        .setMessage(getString(R.string.find_device_tip))
                        .setPositiveButton(getString(R.string.yes),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        findDeviceByKW39(0);
                                        mMaterialDialog.dismiss();
                                        mMaterialDialog = null;
                                    }
                                })
                        .setNegativeButton(getString(R.string.no),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                        mMaterialDialog = null;
                                    }
                                });
                mMaterialDialog.show();
            }

        } else if (SharedPreferencesUtils.getWatchType().equals("23")) {//KW50
            // Type "23" does its own connection check and shows its own dialog inside
            // findDeviceByKW50.
            findDeviceByKW50();

        }

    }

    /**
     * Builds the find packet and sends it through KCTBluetoothManager; the caller has already
     * checked the connection.
     */
    private void findDeviceByKW03() {
        byte[] data = BLEBluetoothManager.BLE_COMMAND_a2d_findDevice_pack();
        KCTBluetoothManager.getInstance().sendCommand_a2d(data);

    }

    /**
     * index goes straight to the band helper: showFindDialog passes 1 to start and 0 from the yes
     * button. The call is skipped when the helper is null.
     */
    private void findDeviceByKW39(int index) {
        if (MyApplication.instance.getBandUtil() != null) {
            MyApplication.instance.getBandUtil().findDevice(index);
        }
    }

    /**
     * Sends the find request only while the wristband manager is connected. The result is observed
     * on the main thread; success does nothing and errors are only logged. The dialog follows the
     * same empty-slot rule as the other find paths.
     */
    private void findDeviceByKW50() {
        if (WristbandApplication.getWristbandManager().isConnected()) {
            WristbandApplication.getWristbandManager().findWristband().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtil.e("wl", "kw50查找手表" + throwable);
                }
            });

            if (mMaterialDialog == null) {
                mMaterialDialog = new MaterialDialog(getActivity())
                        .setTitle(getString(R.string.find_device))
                        .setMessage(getString(R.string.find_device_tip))
                        .setPositiveButton(getString(R.string.yes),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                        mMaterialDialog = null;
                                    }
                                })
                        .setNegativeButton(getString(R.string.no),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mMaterialDialog.dismiss();
                                        mMaterialDialog = null;
                                    }
                                });
                mMaterialDialog.show();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_connect),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * 翻转设置亮屏
     */
    private void setScreenSettings(boolean enable) {
        // Acts only for types "13" to "21"; any other type returns without saving. The setting is
        // saved only after the gesture packet has been sent, so a tap while disconnected keeps the
        // stored value and only shows a toast.
        if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("13") || SharedPreferencesUtils.getWatchType().equals("16") || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18") || SharedPreferencesUtils.getWatchType().equals("19") || SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21")) {
            if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED && MainActivity.kw11IsConnected) {
                // 开始发命令
                byte[] data = BLEBluetoothManager.BLE_COMMAND_a2d_setGesture_pack(0, enable, enable);
                KCTBluetoothManager.getInstance().sendCommand_a2d(data);
                SharedPreferencesUtils.setScreenSettings(enable);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_connect),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the take-photo packet built with argument 1; if the packet is null, nothing is sent.
     */
    private void openCamereByKW11() {
        LogUtil.i("wl", "-------openCamereByKW11-----");
        byte[] data = BLEBluetoothManager.BLE_COMMAND_a2d_setTakePhoto_pack(1);
        if (data != null) {
            KCTBluetoothManager.getInstance().sendCommand_a2d(data);
        }
    }

    /**
     * 恢复出厂设置
     */
    private void resetDevice() {
        // Asks for confirmation before a reset. The yes handler picks the command by watch type,
        // then closes the dialog and clears the slot whether or not anything was sent.
        mMaterialDialog = new MaterialDialog(getActivity())
                .setTitle(getString(R.string.reset_device))
                .setMessage(getString(R.string.reset_device_tip))
                .setPositiveButton(getString(R.string.yes),
                        new View.OnClickListener() {
                            @SuppressLint("CheckResult")
                            @Override
                            public void onClick(View v) {
                                // Types "14" and "17" to "21" send the reset packet and then clear
                                // local data through DeviceDataController. Local data is cleared
                                // only when the packet went out while connected.
                                if (SharedPreferencesUtils.getWatchType().equals("14") || SharedPreferencesUtils.getWatchType().equals("17") || SharedPreferencesUtils.getWatchType().equals("18") || SharedPreferencesUtils.getWatchType().equals("19") || SharedPreferencesUtils.getWatchType().equals("20") || SharedPreferencesUtils.getWatchType().equals("21")) {
                                    // 开始发命令
                                    if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
                                        byte[] data = BLEBluetoothManager.BLE_COMMAND_a2d_sendReset_pack();
                                        KCTBluetoothManager.getInstance().sendCommand_a2d(data);
                                        DeviceDataController controller = new DeviceDataController();
                                        controller.clearLocalData(getActivity());
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.no_connect),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else if (SharedPreferencesUtils.getWatchType().equals("13") || SharedPreferencesUtils.getWatchType().equals("15") || SharedPreferencesUtils.getWatchType().equals("16")) {
                                    // 开始发命令
                                    if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
                                        // Types "13", "15" and "16" use the factory-reset packet
                                        // instead, with the same connection check and the same
                                        // local clear.
                                        byte[] data = BLEBluetoothManager.BLE_COMMAND_a2d_sendFactoryReset_pack();
                                        KCTBluetoothManager.getInstance().sendCommand_a2d(data);
                                        DeviceDataController controller = new DeviceDataController();
                                        controller.clearLocalData(getActivity());
                                    } else {
                                        Toast.makeText(getActivity(), getString(R.string.no_connect),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else if (SharedPreferencesUtils.getWatchType().equals("23")) {//KW50
                                    // Type "23" resets through the wristband manager when
                                    // connected. No local data is cleared, and no toast is shown
                                    // when it is disconnected.
                                    if (WristbandApplication.getWristbandManager().isConnected()) {
                                        WristbandApplication.getWristbandManager().resetWristband().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                                            @Override
                                            public void run() throws Exception {

                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                LogUtil.e("wl", "kw50恢复出厂设置" + throwable);
                                            }
                                        });
                                    }
                                }
                                // Runs after every branch, including the disconnected ones, so the
                                // dialog never stays open after yes.
                                mMaterialDialog.dismiss();
                                mMaterialDialog = null;
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mMaterialDialog.dismiss();
                                mMaterialDialog = null;
                            }
                        });
        mMaterialDialog.show();
    }

    // 请求勿扰设置
    private void setNotDisturb(boolean b) {
        // When connected, sends the do-not-disturb command and saves the flag. When disconnected
        // and the request differs from the stored value, the switch is flipped back. That flip
        // calls this method again with the stored value, which matches, so the second call neither
        // shows a toast nor flips the switch again.
        if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED) {
            // 开始发命令
            HashMap<String, Object> hashMap = new HashMap<String, Object>();
            // The window runs from 0:00 to 23:59, so the enable flag alone decides whether
            // do-not-disturb is on.
            hashMap.put("enable", b);
            hashMap.put("startHour", 0);
            hashMap.put("startMin", 0);
            hashMap.put("endHour", 23);
            hashMap.put("endMin", 59);
            byte[] data = BLEBluetoothManager.BLE_COMMAND_a2d_setDisturb_pack(hashMap);
            if (data != null) {
                KCTBluetoothManager.getInstance().sendCommand_a2d(data);
            }
            SharedPreferencesUtils.setNotDisturb(b);
        } else if (b != SharedPreferencesUtils.getNotDisturb()) {
            Toast.makeText(getActivity(), getString(R.string.no_connect),
                    Toast.LENGTH_SHORT).show();
            not_disturb_switch_kr02.setChecked(!b);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks whether to update and then applies the same checks as the firmware row: an update was
     * reported, the battery is above 20, and otaInfo is present. It shows only while no other
     * dialog holds the slot, and yes clears the slot before opening showUpdateDialog.
     */
    private void showDeviceOTA() {
        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(getActivity())
                    .setTitle(getString(R.string.firmware_update))
                    .setMessage(getString(R.string.new_firmware))
                    .setPositiveButton(getString(R.string.yes),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    mMaterialDialog = null;
                                    if (isUpdate) {
                                        if (MyApplication.CURRENT_BATTERY > 20) {
                                            if (otaInfo != null) {
                                                showUpdateDialog(otaInfo);
                                            }
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.ota_power_prompt), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }).setNegativeButton(getString(R.string.no),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mMaterialDialog.dismiss();
                                    mMaterialDialog = null;
                                }
                            });
            mMaterialDialog.show();
        }
    }

    /**
     * Reads the wristband's current turn-wrist lighting config, writes fixed start and end values
     * and the enable flag from preferences, and sends the config back. It does nothing while
     * disconnected; the result is observed on the main thread and only logged.
     */
    private void setTurnWristLightingConfig() {
        if (WristbandApplication.getWristbandManager().isConnected()) {
            TurnWristLightingConfig config = WristbandApplication.getWristbandManager().getWristbandConfig().getTurnWristLightingConfig();
            config.setStart(540);
            config.setEnd(1260);
            // The enable flag comes from preferences rather than a parameter, so callers must save
            // the switch state before calling.
            config.setEnable(SharedPreferencesUtils.getScreenSettings());
            WristbandApplication.getWristbandManager().setTurnWristLightingConfig(config).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                @Override
                public void run() throws Exception {
                    LogUtil.i("wl", "kw50 翻腕亮屏设置成功" + SharedPreferencesUtils.getScreenSettings());
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    LogUtil.e("wl", "kw50 翻腕亮屏设置" + throwable);
                }
            });
        }
    }

    /**
     * A static nested handler, so it holds no implicit reference to the fragment. It fetches the
     * fragment from ref on each message and drops the message when the fragment is gone. Message 1
     * reruns checkOta; other codes get only the base handling.
     */
    private static class MyHandler extends BaseUIHandler<DeviceFragment> {

        public MyHandler(DeviceFragment obj) {
            super(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DeviceFragment context = ref.get();
            if (context != null) {
                switch (msg.what) {
                    case 1:
                        context.checkOta();
                        break;
                }
            }
        }
    }
}
