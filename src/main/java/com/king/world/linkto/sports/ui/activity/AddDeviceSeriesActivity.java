/*
 * Shows six watch-series rows, marks the row of the last connected watch type with a status icon,
 * and opens AddDeviceActivity for the series the user taps. The launching intent's "type" extra
 * drives the flow, and it reads as 0 when absent: with 1 the skip button shows, and cancel or back
 * press open MainActivity before closing. onViewCreated binds the views and listeners.
 * initEventAndData creates the permission checker, which onResume then uses to send the user to
 * PermissionsActivity while the camera permission is missing. A result code of 1 from that page
 * closes this screen.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.PermissionsChecker;

public class AddDeviceSeriesActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private ImageView iv_back;
    private Button btn_right;
    private Button btn_cancel;
    /**
     * Rows in screen order; tapping row N opens AddDeviceActivity with series N-1.
     */
    private RelativeLayout rlyt_watch1, rlyt_watch2, rlyt_watch3, rlyt_watch4, rlyt_watch5, rlyt_watch6;
    /**
     * Status icons matching the rows; showLastConnectDevice keeps at most one of them visible.
     */
    private ImageView iv_status1, iv_status2, iv_status3, iv_status4, iv_status5, iv_status6;

    /**
     * Created in initEventAndData and read in onResume, so it must exist before the first onResume
     * runs.
     */
    private PermissionsChecker mPermissionsChecker;
    /**
     * 检测权限
     */
    static final String[] PERMISSIONS = new String[]{"android.permission.CAMERA"};
    /**
     * Links the PermissionsActivity launch to the check in onActivityResult; both must use this
     * same value.
     */
    private static final int REQUEST_CODE = 0; // 请求码


    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_device_series;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The back arrow is hidden, so the user leaves this screen through cancel, skip or the
        // back key.
        iv_back.setVisibility(View.GONE);
        tv_title.setText(getString(R.string.add_device));
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText(getString(R.string.skip));
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        rlyt_watch1 = (RelativeLayout) findViewById(R.id.rlyt_watch1);
        rlyt_watch2 = (RelativeLayout) findViewById(R.id.rlyt_watch2);
        rlyt_watch3 = (RelativeLayout) findViewById(R.id.rlyt_watch3);
        rlyt_watch4 = (RelativeLayout) findViewById(R.id.rlyt_watch4);
        rlyt_watch5 = (RelativeLayout) findViewById(R.id.rlyt_watch5);
        rlyt_watch6 = (RelativeLayout) findViewById(R.id.rlyt_watch6);

        iv_status1 = (ImageView) findViewById(R.id.iv_status1);
        iv_status2 = (ImageView) findViewById(R.id.iv_status2);
        iv_status3 = (ImageView) findViewById(R.id.iv_status3);
        iv_status4 = (ImageView) findViewById(R.id.iv_status4);
        iv_status5 = (ImageView) findViewById(R.id.iv_status5);
        iv_status6 = (ImageView) findViewById(R.id.iv_status6);

        // Only type 1 shows skip; an intent without the extra reads as 0 and hides it.
        if ( 1 == getIntent().getIntExtra("type", 0)){
            btn_right.setVisibility(View.VISIBLE);
        }else {
            btn_right.setVisibility(View.GONE);
        }

        // Maps the stored watch type string to a 1-based row: 13, 15 and 16 mark row 3; 14 and 21
        // row 1; 17, 18 and 19 row 4; 20 row 2; 22 row 5; 23 row 6. Any other value passes 0,
        // which hides every icon. For example, type "20" calls showLastConnectDevice(2), which
        // leaves only iv_status2 visible.
        if (SharedPreferencesUtils.getWatchType().equals("15")){
            showLastConnectDevice(3);
        }else if (SharedPreferencesUtils.getWatchType().equals("13")){
            showLastConnectDevice(3);
        }else if (SharedPreferencesUtils.getWatchType().equals("16")){
            showLastConnectDevice(3);
        }else if (SharedPreferencesUtils.getWatchType().equals("14")){
            showLastConnectDevice(1);
        }else if (SharedPreferencesUtils.getWatchType().equals("17")){
            showLastConnectDevice(4);
        }else if (SharedPreferencesUtils.getWatchType().equals("18")){
            showLastConnectDevice(4);
        }else if(SharedPreferencesUtils.getWatchType().equals("19")){
            showLastConnectDevice(4);
        }else if (SharedPreferencesUtils.getWatchType().equals("20")){
            showLastConnectDevice(2);
        }else if (SharedPreferencesUtils.getWatchType().equals("21")){
            showLastConnectDevice(1);
        }else if (SharedPreferencesUtils.getWatchType().equals("22")){
            showLastConnectDevice(5);
        }else if (SharedPreferencesUtils.getWatchType().equals("23")){
            showLastConnectDevice(6);
        }else {
            showLastConnectDevice(0);
        }

        // All clicks land in onClick, which tells the views apart by id, so these must be set
        // after the views are bound above.
        iv_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        rlyt_watch1.setOnClickListener(this);
        rlyt_watch2.setOnClickListener(this);
        rlyt_watch3.setOnClickListener(this);
        rlyt_watch4.setOnClickListener(this);
        rlyt_watch5.setOnClickListener(this);
        rlyt_watch6.setOnClickListener(this);

    }

    @Override
    protected void initEventAndData() {

        mPermissionsChecker = new PermissionsChecker(this);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // 缺少权限时, 进入权限配置页面
        if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
            startPermissionsActivity();
        }
    }

    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    /**
     * Takes a 1-based row number, shows only that row's status icon and hides the other five; 0
     * hides all six. Any value outside 0 to 6 falls to default and leaves the icons as they were.
     */
    private void showLastConnectDevice(int integer) {
        switch (integer) {
            case 0:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                break;
            case 1:
                iv_status1.setVisibility(View.VISIBLE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                break;
            case 2:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.VISIBLE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                break;
            case 3:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.VISIBLE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                break;
            case 4:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.VISIBLE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.GONE);
                break;
            case 5:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.VISIBLE);
                iv_status6.setVisibility(View.GONE);
                break;
            case 6:
                iv_status1.setVisibility(View.GONE);
                iv_status2.setVisibility(View.GONE);
                iv_status3.setVisibility(View.GONE);
                iv_status4.setVisibility(View.GONE);
                iv_status5.setVisibility(View.GONE);
                iv_status6.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_cancel:
                // With type 1 the user is sent on to MainActivity before this screen closes;
                // otherwise it only closes.
                if (1 == getIntent().getIntExtra("type", 0)){
                    startActivity(new Intent(this, MainActivity.class));
                }
                finish();
                break;
            // Skip does not finish this screen: it stays under a new MainActivity, or closes when the
            // open one (single task) is brought back.
            case R.id.btn_right:
                startActivity(new Intent(this, MainActivity.class));
                break;
            // Each row passes the caller's type through unchanged and adds a 0-based series. Row 1
            // sends 0, so row 3, whose icon showLastConnectDevice(3) marks, sends series 2.
            case R.id.rlyt_watch1:
                Intent intent = new Intent(this, AddDeviceActivity.class);
                intent.putExtra("type", getIntent().getIntExtra("type", 0));
                intent.putExtra("series", 0);
                // This screen is not finished here, so it stays on the back stack under
                // AddDeviceActivity.
                startActivity(intent);
                break;
            case R.id.rlyt_watch2:
                Intent intent1 = new Intent(this, AddDeviceActivity.class);
                intent1.putExtra("type", getIntent().getIntExtra("type", 0));
                intent1.putExtra("series", 1);
                startActivity(intent1);
                break;
            case R.id.rlyt_watch3:
                Intent intent2 = new Intent(this, AddDeviceActivity.class);
                intent2.putExtra("type", getIntent().getIntExtra("type", 0));
                intent2.putExtra("series", 2);
                startActivity(intent2);
                break;
            case R.id.rlyt_watch4:
                Intent intent3 = new Intent(this, AddDeviceActivity.class);
                intent3.putExtra("type", getIntent().getIntExtra("type", 0));
                intent3.putExtra("series", 3);
                startActivity(intent3);
                break;
            case R.id.rlyt_watch5:
                Intent intent4 = new Intent(this, AddDeviceActivity.class);
                intent4.putExtra("type", getIntent().getIntExtra("type", 0));
                intent4.putExtra("series", 4);
                startActivity(intent4);
                break;
            case R.id.rlyt_watch6:
                Intent intent5 = new Intent(this, AddDeviceActivity.class);
                intent5.putExtra("type", getIntent().getIntExtra("type", 0));
                intent5.putExtra("series", 5);
                startActivity(intent5);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressedSupport() {
        // Same rule as cancel: type 1 opens MainActivity first, and the screen closes in either
        // case.
        if (1 == getIntent().getIntExtra("type", 0)){
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // result code 1: permissions were denied
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }
    }

}
