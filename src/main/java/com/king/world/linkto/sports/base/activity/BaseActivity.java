/*
 * Abstract activity base that keeps an external watch link told whether the app is in the
 * foreground and reacts to a login-elsewhere broadcast. onResume broadcasts the "app on" command
 * and registers the login receiver, while onPause broadcasts "app off" and unregisters it, so the
 * two callbacks must stay paired. When the login broadcast arrives, its LoginInfo is stored and a
 * dialog is shown. Confirming calls UserController.mandatoryLogin, and cancelling clears the saved
 * login and logs out through ActivityManager. onCreate also runs LanguageUtil's language check,
 * passing SplashActivity.
 */
package com.king.world.linkto.sports.base.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.garsavan.library.interfaces.bean.LoginInfo;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.DeviceUuidFactory;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.bean.Constant;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.SplashActivity;
import com.king.world.linkto.sports.utils.LanguageUtil;
import com.king.world.linkto.sports.utils.StatusBarCompat;

/**
 * Base activity.
 */
public abstract class BaseActivity extends AbstractSimpleActivity {

    public boolean isDisplay = false;
    private MaterialDialog mMaterialDialog;
    /**
     * Set by the receiver from the latest broadcast and read later by the dialog's confirm button,
     * so it always reflects the most recent broadcast.
     */
    private LoginInfo mLoginInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, before any subclass code that follows its own super
        // call.
        LanguageUtil.isLanguageChanged(this, SplashActivity.class);
    }

    @Override
    protected void onViewCreated() {
        StatusBarCompat.compat(this, getResources().getColor(R.color.bg_white), true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendAppON();
        // Registered on every resume and matched by unregisterReceiver in onPause; Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered, so the
        // pairing must be kept.
        IntentFilter filter = new IntentFilter("com.king.world.MULTIPLAYER_LOGIN_ACTION");
        // API 33 added the export flag to runtime registration; RECEIVER_NOT_EXPORTED lets only
        // broadcasts from this app reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(myBroadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcastReceiver, filter);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        sendAppOFF();
        if (myBroadcastReceiver != null)
            unregisterReceiver(myBroadcastReceiver);
    }

    /**
     * Only the login action is handled; any other action that reaches it is ignored.
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.king.world.MULTIPLAYER_LOGIN_ACTION".equals(intent.getAction())) {
                // The "data" extra must be present, because the confirm button later calls
                // getLoginDevId on this object.
                mLoginInfo = (LoginInfo) intent.getSerializableExtra("data");
                showDialog();
            }
        }
    };

    /**
     * Joins the header words with single spaces, giving "KCT_PEDOMETER kct_pedometer 0 0 8
     * SET,15,1", and broadcasts its default-charset bytes under EXTRA_DATA for the bluetooth
     * sender to pick up.
     */
    private void sendAppON() {
        String cmd = "KCT_PEDOMETER"
                + " " + Constant.EXCDCONTROLLER_ACTION
                + " 0"
                + " " + "0"
                + " " + 8
                + " " + Constant.CMD_SET_APP_STATUS_ON;
        Intent intent = new Intent();
        intent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        intent.putExtra("EXTRA_DATA", cmd.getBytes());
        sendBroadcast(intent);
        LogUtil.i("wl", "APP前台运行指令");
    }

    /**
     * Same layout as sendAppON but ends in SET,15,0, giving "KCT_PEDOMETER kct_pedometer 0 0 8
     * SET,15,0"; it is sent from onPause.
     */
    private void sendAppOFF() {
        String cmd = "KCT_PEDOMETER"
                + " " + Constant.EXCDCONTROLLER_ACTION
                + " 0"
                + " " + "0"
                + " " + 8
                + " " + Constant.CMD_SET_APP_STATUS_OFF;
        Intent intent = new Intent();
        intent.setAction("com.jalrarel.ACTION_BLUETOOTH_SEND_EXCD_CMD");
        intent.putExtra("EXTRA_DATA", cmd.getBytes());
        sendBroadcast(intent);
    }

    private void showDialog() {
        // Dismissing the earlier dialog first means repeated broadcasts leave only one dialog on
        // screen.
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }
        mMaterialDialog = new MaterialDialog(BaseActivity.this)
                .setTitle(getString(R.string.multiplayer_login_tip))
                .setMessage(getString(R.string.multiplayer_login_tip_content))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Forces login with the saved user id, this device's UUID and the other
                        // device's id from the broadcast; on failure the dialog stays open, so the
                        // user can retry or cancel.
                        new UserController().mandatoryLogin(SharedPreferencesUtils.getUserId(),
                                new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString(),
                                mLoginInfo.getLoginDevId(),
                                new UserController.UserCallbackListener() {
                                    @Override
                                    public void onSuccess(Object data) {
                                        mMaterialDialog.dismiss();
                                        Toast.makeText(getApplicationContext(), getString(R.string.re_login_success), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onFail(String error) {
                                        Toast.makeText(getApplicationContext(), getString(R.string.re_login_fail), Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the login flag and user id before ActivityManager.logout.
                        mMaterialDialog.dismiss();
                        SharedPreferencesUtils.setIsLogin(false);
                        SharedPreferencesUtils.setUserId(null);
                        ActivityManager.getInstance().logout();
                    }
                });
        mMaterialDialog.show();
    }

}
