/*
 * Landing screen for users who are not signed in, offering registration, a normal login screen, or
 * an underlined skip link. The skip link calls loginLocal with a UUID for this device. That method
 * shows a modal progress dialog, asks UserController to log in with the UUID and hands the
 * returned value to ActivityManager to move on. Register and login only start their activities and
 * leave this one underneath.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.DeviceUuidFactory;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.contract.UserGuideContract;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.utils.StatusBarCompat;

public class UserGuideActivity extends BaseActivity implements UserGuideContract{
    private MaterialDialog mMaterialDialog;
    private Button btn_register;
    private Button btn_login;
    private TextView tv_no_register;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_guide_sports;
    }

    @Override
    protected void initToolbar() {
//        设置状态栏颜色
        StatusBarCompat.compatImage(this);
    }
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        btn_register = findViewById(R.id.btn_register);
        btn_login = findViewById(R.id.btn_login);
        tv_no_register = findViewById(R.id.tv_no_register);
        tv_no_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        btn_register.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(UserGuideActivity.this, RegisterActivity.class);
                startActivity(intent);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                Intent intent = new Intent(UserGuideActivity.this, ZhOtherLoginActivity.class);
                startActivity(intent);
            }
        });


        //直接跳过登陆
        tv_no_register.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The device UUID, as a string, becomes the id that loginLocal sends to the
                // server.
                loginLocal(new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString());
            }
        });
    }

    @Override
    protected void initEventAndData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void loginLocal(String mUserId){
        // A fresh dialog is created on each call and kept in the field so both callbacks can
        // dismiss it. Touches outside it are ignored, so the user waits for the result.
        mMaterialDialog = new MaterialDialog(this);
        final View contentView = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog.setView(contentView).show();
        UserController controller = new UserController();
        // The same id is passed as both the first and third argument, with the fixed type string
        // "9".
        controller.otherLogin(mUserId, "9", mUserId, new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object data){
                if(mMaterialDialog != null){
                    mMaterialDialog.dismiss();
                }
                Toast.makeText(UserGuideActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                // The success payload is cast to int, so the controller must deliver an Integer
                // here or the cast throws. The value is handed to loginAndJump, which leaves this
                // screen.
                ActivityManager.getInstance().loginAndJump(UserGuideActivity.this, (int) data);
            }

            @Override
            public void onFail(String msg){
                if(mMaterialDialog != null){
                    mMaterialDialog.dismiss();
                }
                // On failure the server's message is shown as given and the user stays here to
                // pick another option.
                Toast.makeText(UserGuideActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
