/*
 * Shows a settings screen whose rows open the about page, the privacy policy or user agreement in
 * WebViewActivity, or a sign-out confirmation. onViewCreated binds the rows and routes every tap
 * to onClick, which dispatches on the view id. Sign-out goes through showDialog and reaches
 * ActivityManager.logout only after the user confirms.
 */
package com.king.world.linkto.sports.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsavan.library.system.widget.MaterialDialog;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.base.activity.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private MaterialDialog mMaterialDialog;
    private ProgressDialog pBar;
    private RelativeLayout rlyt_about;
    private RelativeLayout rlyt_check;
    private RelativeLayout rlyt_logout;
    private RelativeLayout rlyt_user_agreement;
    private RelativeLayout rlyt_private_policy;
    private ImageView iv_back;

    private TextView tv_title;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back=findViewById(R.id.iv_back);
        tv_title=findViewById(R.id.tv_title);
        rlyt_user_agreement=findViewById(R.id.rlyt_user_agreement);
        rlyt_private_policy=findViewById(R.id.rlyt_private_policy);
        rlyt_logout=findViewById(R.id.rlyt_logout);
        rlyt_about=findViewById(R.id.rlyt_about);
        rlyt_check=findViewById(R.id.rlyt_check);
        // Sets the shared title bar text and shows its back arrow, which onClick turns into
        // finish().
        tv_title.setText(getString(R.string.setting));

        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);
        rlyt_user_agreement.setOnClickListener(this);
        rlyt_about.setOnClickListener(this);
        rlyt_private_policy.setOnClickListener(this);
        rlyt_logout.setOnClickListener(this);
        rlyt_check.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One Intent variable serves both web-page cases; each case builds a fresh Intent.
        Intent intent;
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.rlyt_about:
                startActivity(new Intent(this, AboutAppActivity.class));
                break;
            case R.id.rlyt_logout:
                showDialog();
                break;
            case R.id.rlyt_private_policy:
                // WebViewActivity picks its page from the int "type" extra: this row sends 1, the
                // user agreement row sends 3.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.rlyt_user_agreement:
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("type", 3);
                startActivity(intent);
                break;
            case R.id.rlyt_check:
                break;
        }
    }
    /**
     * Sign-out needs confirmation: the positive button calls ActivityManager.logout and the
     * negative one only dismisses. mMaterialDialog is assigned before show(), so the cancel
     * listener can reach the dialog when tapped.
     */
    private void showDialog() {


        mMaterialDialog = new MaterialDialog(this)
                .setTitle(getString(R.string.sign_out))
                .setMessage(getString(R.string.sign_out_tip))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityManager.getInstance().logout();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }

}
