/*
 * Lets the user pick which watch model to pair. onViewCreated binds the views and shows one of six
 * model groups, chosen by the "series" intent extra. It shows the skip button only when the "type"
 * extra is 1. It also marks the model chosen last time by reading the stored watch type, plus the
 * device name when the type is "20". Tapping a model row may call switchMode on the
 * WearableManager singleton, saves a watch-type code to shared preferences, usually calls the
 * application's initKCT, and opens the capture or scan screen. onResume sends the user to a
 * permission screen while the camera permission is missing, and onActivityResult closes this
 * screen when that screen returns result 1.
 */
package com.king.world.linkto.sports.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.PermissionsChecker;
import com.mediatek.wearable.WearableManager;

/**
 * The activity is its own click listener. onClick dispatches on the view id, so every row or
 * button registered in onViewCreated needs a matching case there, or its taps do nothing.
 */
public class AddDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back;
    private Button btn_right, btn_cancel;
    /**
     * Tappable rows for the first eight models; rows 9 to 12 and 17 are declared further down. In
     * onClick each row number maps to a stored watch-type code, for example row 1 stores "15" and
     * row 2 stores "13".
     */
    private RelativeLayout rlyt_watch1, rlyt_watch2, rlyt_watch3, rlyt_watch4, rlyt_watch5, rlyt_watch6, rlyt_watch7, rlyt_watch8;
    /**
     * Indicators that mark the last chosen model; showLastConnectDevice keeps at most one of the
     * thirteen indicators visible at a time.
     */
    private ImageView iv_status1, iv_status2, iv_status3, iv_status4, iv_status5, iv_status6, iv_status7, iv_status8;

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // Every lookup assumes that the layout from getLayoutId is already in place. An id that is
        // missing from it leaves the field null, and the later setVisibility or setOnClickListener
        // call on that field then throws.
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back =(ImageView)findViewById(R.id.iv_back);
        // The back arrow is hidden but still gets a click listener below. The hardware back key
        // goes through onBackPressedSupport instead.
        iv_back.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.add_device));

        // Skip button; whether it shows is decided from the "type" extra further down.
        btn_right =(Button)findViewById(R.id.btn_right);
        btn_right.setText(getString(R.string.skip));

        btn_cancel =(Button)findViewById(R.id.btn_cancel);

        rlyt_watch1 =(RelativeLayout)findViewById(R.id.rlyt_watch1);
        rlyt_watch2 =(RelativeLayout)findViewById(R.id.rlyt_watch2);
        rlyt_watch3 =(RelativeLayout)findViewById(R.id.rlyt_watch3);
        rlyt_watch4 =(RelativeLayout)findViewById(R.id.rlyt_watch4);
        rlyt_watch5 =(RelativeLayout)findViewById(R.id.rlyt_watch5);
        rlyt_watch6 =(RelativeLayout)findViewById(R.id.rlyt_watch6);
        rlyt_watch7 =(RelativeLayout)findViewById(R.id.rlyt_watch7);
        rlyt_watch8 =(RelativeLayout)findViewById(R.id.rlyt_watch8);
        rlyt_watch9 =(RelativeLayout)findViewById(R.id.rlyt_watch9);
        rlyt_watch10 =(RelativeLayout)findViewById(R.id.rlyt_watch10);
        rlyt_watch11 =(RelativeLayout)findViewById(R.id.rlyt_watch11);
        rlyt_watch12 =(RelativeLayout)findViewById(R.id.rlyt_watch12);
        // Row 17 has no indicator with a matching number. It stores watch type "23", which
        // showLastConnectDevice(13) maps to iv_status_kw50.
        rlyt_watch17 =(RelativeLayout)findViewById(R.id.rlyt_watch17);

        iv_status1 =(ImageView)findViewById(R.id.iv_status1);
        iv_status2 =(ImageView)findViewById(R.id.iv_status2);
        iv_status3 =(ImageView)findViewById(R.id.iv_status3);
        iv_status4 =(ImageView)findViewById(R.id.iv_status4);
        iv_status5 =(ImageView)findViewById(R.id.iv_status5);
        iv_status6 =(ImageView)findViewById(R.id.iv_status6);
        iv_status7 =(ImageView)findViewById(R.id.iv_status7);
        iv_status8 =(ImageView)findViewById(R.id.iv_status8);
        iv_status9 =(ImageView)findViewById(R.id.iv_status9);
        iv_status10 =(ImageView)findViewById(R.id.iv_status10);
        iv_status11 =(ImageView)findViewById(R.id.iv_status11);
        iv_status12 =(ImageView)findViewById(R.id.iv_status12);
        iv_status12 =(ImageView)findViewById(R.id.iv_status12);
        // Indicator for status 13, the one shown after row 17 was chosen.
        iv_status_kw50 =(ImageView)findViewById(R.id.iv_status_kw50);

        // Six model groups; at most one is made visible by the series switch below.
        llyt_series5 =(LinearLayout)findViewById(R.id.llyt_series5);
        llyt_series4 =(LinearLayout)findViewById(R.id.llyt_series4);
        llyt_series3 =(LinearLayout)findViewById(R.id.llyt_series3);
        llyt_series2 =(LinearLayout)findViewById(R.id.llyt_series2);
        llyt_series1 =(LinearLayout)findViewById(R.id.llyt_series1);
        llyt_series6 =(LinearLayout)findViewById(R.id.llyt_series6);


        // A missing extra defaults to 0, which shows group 1. A value outside 0 to 5 matches no
        // case, so every group keeps the visibility the layout gives it. For example, series 7
        // changes nothing and series 3 shows only llyt_series4.
        int series=getIntent().getIntExtra("series",0);
        switch (series){
            case 0:
                llyt_series1.setVisibility(View.VISIBLE);
                llyt_series2.setVisibility(View.GONE);
                llyt_series3.setVisibility(View.GONE);
                llyt_series4.setVisibility(View.GONE);
                llyt_series5.setVisibility(View.GONE);
                llyt_series6.setVisibility(View.GONE);
                break;
            case 1:
                llyt_series1.setVisibility(View.GONE);
                llyt_series2.setVisibility(View.VISIBLE);
                llyt_series3.setVisibility(View.GONE);
                llyt_series4.setVisibility(View.GONE);
                llyt_series5.setVisibility(View.GONE);
                llyt_series6.setVisibility(View.GONE);
                break;
            case 2:
                llyt_series1.setVisibility(View.GONE);
                llyt_series2.setVisibility(View.GONE);
                llyt_series3.setVisibility(View.VISIBLE);
                llyt_series4.setVisibility(View.GONE);
                llyt_series5.setVisibility(View.GONE);
                llyt_series6.setVisibility(View.GONE);
                break;
            case 3:
                llyt_series1.setVisibility(View.GONE);
                llyt_series2.setVisibility(View.GONE);
                llyt_series3.setVisibility(View.GONE);
                llyt_series4.setVisibility(View.VISIBLE);
                llyt_series5.setVisibility(View.GONE);
                llyt_series6.setVisibility(View.GONE);
                break;
            case 4:
                llyt_series1.setVisibility(View.GONE);
                llyt_series2.setVisibility(View.GONE);
                llyt_series3.setVisibility(View.GONE);
                llyt_series4.setVisibility(View.GONE);
                llyt_series5.setVisibility(View.VISIBLE);
                llyt_series6.setVisibility(View.GONE);
                break;
            case 5:
                llyt_series1.setVisibility(View.GONE);
                llyt_series2.setVisibility(View.GONE);
                llyt_series3.setVisibility(View.GONE);
                llyt_series4.setVisibility(View.GONE);
                llyt_series5.setVisibility(View.GONE);
                llyt_series6.setVisibility(View.VISIBLE);
                break;
        }
        // Type 1 shows the skip button, and a missing extra defaults to 0, which hides it. The
        // cancel and back handlers read the same extra again and open MainActivity before
        // finishing when it is 1.
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            btn_right.setVisibility(View.VISIBLE);
        } else {
            btn_right.setVisibility(View.GONE);
        }

        // Maps the stored watch-type code back to the indicator of the row that saved it, the
        // reverse of the codes written in onClick: "15" gives 1, "13" gives 2, "16" gives 3, "14"
        // gives 4, "17" gives 5, "18" gives 6, "19" gives 7, "21" gives 9, "22" gives 10 and "23"
        // gives 13. Any other code falls to status 0, which hides all indicators.
        if (SharedPreferencesUtils.getWatchType().equals("15")) {
            showLastConnectDevice(1);
        } else if (SharedPreferencesUtils.getWatchType().equals("13")) {
            showLastConnectDevice(2);
        } else if (SharedPreferencesUtils.getWatchType().equals("16")) {
            showLastConnectDevice(3);
        } else if (SharedPreferencesUtils.getWatchType().equals("14")) {
            showLastConnectDevice(4);
        } else if (SharedPreferencesUtils.getWatchType().equals("17")) {
            showLastConnectDevice(5);
        } else if (SharedPreferencesUtils.getWatchType().equals("18")) {
            showLastConnectDevice(6);
        } else if (SharedPreferencesUtils.getWatchType().equals("19")) {
            showLastConnectDevice(7);
        } else if (SharedPreferencesUtils.getWatchType().equals("20")) {
            if (SharedPreferencesUtils.getDeviceName().equals("K20")){
                showLastConnectDevice(11);
            }else if (SharedPreferencesUtils.getDeviceName().equals("KW35")){
                showLastConnectDevice(12);
            } else{
                showLastConnectDevice(8);
            }
        } else if (SharedPreferencesUtils.getWatchType().equals("21")) {
            showLastConnectDevice(9);
        } else if (SharedPreferencesUtils.getWatchType().equals("22")) {
            showLastConnectDevice(10);
        }else if (SharedPreferencesUtils.getWatchType().equals("23")) {
            showLastConnectDevice(13);
        }else {
            showLastConnectDevice(0);
        }

        // Listeners are attached even to rows inside hidden series groups. A view marked GONE
        // receives no taps, so only the rows of the visible group respond.
        iv_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        rlyt_watch1.setOnClickListener(this);
        rlyt_watch2.setOnClickListener(this);
        rlyt_watch3.setOnClickListener(this);
        rlyt_watch4.setOnClickListener(this);
        rlyt_watch5.setOnClickListener(this);
        rlyt_watch6.setOnClickListener(this);
        rlyt_watch7.setOnClickListener(this);
        rlyt_watch8.setOnClickListener(this);
        rlyt_watch9.setOnClickListener(this);
        rlyt_watch10.setOnClickListener(this);
        rlyt_watch11.setOnClickListener(this);
        rlyt_watch12.setOnClickListener(this);
        rlyt_watch17.setOnClickListener(this);
    }

    @Override
    protected void initToolbar() {

    }


    @Override
    protected void initEventAndData() {
        // The checker is created here rather than in onViewCreated. onResume dereferences it, so
        // this method must have run before the first onResume.
        mPermissionsChecker = new PermissionsChecker(this);
    }

    private PermissionsChecker mPermissionsChecker; // 权限检测器

    /**
     * Only the camera permission is listed. Adding an entry makes onResume require that permission
     * too before the user can stay on this screen.
     */
    static final String[] PERMISSIONS = new String[]{//把需要用到的权限都写在这里。
            Manifest.permission.CAMERA
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, including after returning from the permission screen. The user
        // is sent back there for as long as any listed permission is still missing.
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }
    private void startPermissionsActivity() {
        // The request code 0 passed here is the value onActivityResult compares against
        // REQUEST_CODE, so the two must stay equal.
        PermissionsActivity.startActivityForResult(this, 0, PERMISSIONS);
    }

    /**
     * If this value differs from the literal used in startPermissionsActivity, onActivityResult
     * ignores the permission screen's result and this screen never closes on result 1.
     */
    private static final int REQUEST_CODE = 0; // 请求码

    /**
     * Sets all thirteen indicators so that only the one for status is visible. Statuses 1 to 12
     * pick iv_status1 to iv_status12, 13 picks iv_status_kw50, and 0 hides them all. Any other
     * value matches no case and leaves every indicator as it was. Example: stored type "18" gives
     * status 6, so only iv_status6 is shown.
     */
    private void showLastConnectDevice(int status) {
        switch (status) {
            case 0:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 1:
                iv_status1.setVisibility(View.VISIBLE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 2:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.VISIBLE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 3:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.VISIBLE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 4:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.VISIBLE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 5:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.VISIBLE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 6:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.VISIBLE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 7:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.VISIBLE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 8:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.VISIBLE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 9:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.VISIBLE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 10:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.VISIBLE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 11:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.VISIBLE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 12:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.VISIBLE);
                iv_status_kw50.setVisibility(View.GONE);
                break;
            case 13:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                iv_status7.setVisibility(View.GONE);
                iv_status8.setVisibility(View.GONE);
                iv_status9.setVisibility(View.GONE);
                iv_status10.setVisibility(View.GONE);
                iv_status11.setVisibility(View.GONE);
                iv_status12.setVisibility(View.GONE);
                iv_status_kw50.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Containers for the six model groups, chosen by the series extra in onViewCreated.
     */
    private LinearLayout llyt_series1, llyt_series2, llyt_series3, llyt_series4, llyt_series5, llyt_series6;
    /**
     * Rows 9 to 12 and 17. Rows 10 and 17 differ from the rest in onClick: they skip initKCT, and
     * row 17 opens a scan screen.
     */
    private RelativeLayout rlyt_watch9, rlyt_watch10, rlyt_watch11, rlyt_watch12, rlyt_watch17;
    /**
     * Indicators for statuses 9 to 13; iv_status_kw50 is the one for status 13, that is, watch
     * type "23".
     */
    private ImageView iv_status9, iv_status10, iv_status11, iv_status12, iv_status_kw50;

    @Override
    public void onClick(View v) {
        // Each model row saves its watch-type code before starting the next screen, so the value
        // is already stored when that screen starts. This screen stays open underneath, and a
        // later onViewCreated maps the same code back to an indicator.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rlyt_watch1:
                // switchMode is called only when the wearable manager reports working mode 0; any
                // other mode is left as it is. Every model case opens with this same check.
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                // Code "15" is the one onViewCreated maps back to indicator 1.
                SharedPreferencesUtils.setWatchType("15");
                // Called after setWatchType, so anything initKCT reads from the preferences
                // already holds the new code.
                MyApplication.instance.initKCT();
                // Opens the capture screen on top of this one. This screen is not finished, so
                // going back from the capture screen returns here.
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            case R.id.rlyt_watch2:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("13");
                MyApplication.instance.initKCT();
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            case R.id.rlyt_watch3:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("16");
                MyApplication.instance.initKCT();
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            case R.id.rlyt_watch4:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("14");
                MyApplication.instance.initKCT();
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            case R.id.rlyt_watch5:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("17");
                MyApplication.instance.initKCT();
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            case R.id.rlyt_watch6:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("18");
                MyApplication.instance.initKCT();
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            case R.id.rlyt_watch7:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("19");
                MyApplication.instance.initKCT();
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            case R.id.rlyt_watch8:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("20");
                MyApplication.instance.initKCT();
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            case R.id.rlyt_watch9:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("21");
                MyApplication.instance.initKCT();
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            // Row 10 saves "22" and opens the capture screen without calling initKCT, unlike rows
            // 1 to 9, 11 and 12.
            case R.id.rlyt_watch10:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("22");
                startActivity(new Intent(this, MyCaptrueActivity.class));
                break;
            // Row 17 saves "23", again without initKCT, and goes to DeviceScanActivity rather than
            // the capture screen.
            case R.id.rlyt_watch17:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("23");
                startActivity(new Intent(this, DeviceScanActivity.class));
                break;
            // Rows 11 and 12 share one branch and store "20", the same code as row 8. Only the
            // saved device name later decides which of indicators 8, 11 and 12 onViewCreated
            // shows.
            case R.id.rlyt_watch11:
            case R.id.rlyt_watch12:
                if (WearableManager.getInstance().getWorkingMode() == 0) {
                    WearableManager.getInstance().switchMode();
                }
                SharedPreferencesUtils.setWatchType("20");
                MyApplication.instance.initKCT();
                startActivity(new Intent(this, MyCaptrueActivity.class));
            break;
            // Skip opens MainActivity without finishing this screen, unlike cancel and back: it stays
            // under a new MainActivity, or closes when the open one (single task) is brought back.
            case R.id.btn_right:
                startActivity(new Intent(this, MainActivity.class));
                break;
            case R.id.btn_cancel:
                // Cancel works like onBackPressedSupport: with type 1, MainActivity is started
                // before this screen finishes; with any other type it only finishes. For example,
                // opening with type 0 and pressing cancel just returns to whatever screen lies
                // below.
                int type = getIntent().getIntExtra("type", 0);
                if (type == 1) {
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        int type = getIntent().getIntExtra("type", 0);
        if (type == 1) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the permission screen's result is handled, and a result code of 1 closes this
        // screen. Any other code leaves it open, and the onResume that follows checks the
        // permission again and relaunches that screen if it is still missing.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == 1) {
                finish();
            }
        }
    }

    /**
     * Layout that must hold every view id looked up in onViewCreated, including all six series
     * groups, the thirteen rows and the thirteen indicators.
     */
    protected int getLayoutId() {
        return R.layout.activity_add_device_new;
    }
}
