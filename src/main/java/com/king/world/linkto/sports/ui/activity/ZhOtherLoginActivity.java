/*
 * Offers sign-in through QQ, WeChat and Weibo, plus a button that opens the account login screen.
 * initEventAndData sets up the three SDK clients, and a click on a provider row starts that
 * provider's authorization. QQ and Weibo results come back through onActivityResult, which shows a
 * loading dialog and forwards the data to each SDK handler. The QQ and Weibo listeners pass the
 * provider's user id to UserController.otherLogin, whose success value goes to
 * startActivityByType. Every failure or cancel path dismisses the shared dialog and shows a toast;
 * WeChat only sends its request from this class.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.DeviceUuidFactory;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.Constant;
import com.king.world.linkto.sports.contract.ZhOtherLoginContract;
import com.king.world.linkto.sports.controller.UserController;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhOtherLoginActivity extends BaseActivity implements View.OnClickListener, ZhOtherLoginContract {


    private TextView tv_title;
    private ImageView iv_back;
    private Button btn_right;
    private LinearLayout llyt_qq;
    private LinearLayout llyt_wx;
    private LinearLayout llyt_wb;
    /**
     * Weibo SSO handler built in initEventAndData and used by both loginByWeibo and
     * onActivityResult, so it must exist before either runs.
     */
    private SsoHandler mSsoHandler;
    /**
     * QQ listener replaced on every loginByQQ call; onActivityResult hands the current one to
     * Tencent, so it is null if no QQ login was started.
     */
    private BaseUiListener mIUiListener;
    /**
     * Loading dialog, created anew in onActivityResult; every dismissal is null-checked because
     * the field is only set once an activity result has arrived.
     */
    private MaterialDialog mMaterialDialog;

    private static final String APP_ID = "YOUR_QQ_APP_ID";//QQ互联appid
    private Tencent mTencent;
    private UserInfo mUserInfo;
    /**
     * Holds the most recent Weibo token, assigned on the UI thread in
     * SelfWbAuthListener.onSuccess.
     */
    private Oauth2AccessToken mAccessToken;


    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        tv_title = findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        btn_right = (Button)findViewById(R.id.btn_right);
        btn_right.setText(getString(R.string.account_login));
        btn_right.setVisibility(View.VISIBLE);
        llyt_qq = findViewById(R.id.llyt_qq);
        llyt_wx = findViewById(R.id.llyt_wx);
        llyt_wb = findViewById(R.id.llyt_wb);
        // One listener serves all five views; onClick tells them apart by view id.
        iv_back.setOnClickListener(this);
        llyt_qq.setOnClickListener(this);
        llyt_wx.setOnClickListener(this);
        llyt_wb.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {

        // loginByQQ calls login on this instance, so initEventAndData must run before the QQ row
        // can be clicked.
        mTencent = Tencent.createInstance(APP_ID,getApplicationContext());


        // The Weibo SDK is installed with app key, redirect URL and requested scope list before
        // the SsoHandler below is constructed.
        WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        mSsoHandler = new SsoHandler(this);


        // Kept in the static Constant.wx_api field; loginByWeChat dereferences it, so it must be
        // created and registered before a WeChat click.
        Constant.wx_api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID",true);
        Constant.wx_api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_login_zh;
    }

    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.llyt_qq:
                    loginByQQ();
                    break;
                case R.id.llyt_wx:
                    loginByWeChat();
                    break;
                case R.id.llyt_wb:
                    loginByWeibo();
                    break;
                case R.id.btn_right:
                    // Opens LoginActivity without finishing this screen, so back returns here.
                    Intent mIntent = new Intent(ZhOtherLoginActivity.this,LoginActivity.class);
                    startActivity(mIntent);
                    break;
            }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A fresh dialog is built on every activity result, replacing the reference to any earlier
        // one.
        mMaterialDialog = new MaterialDialog(this);

        View viewLoading = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
        // Outside touches cannot close it, so it stays up until a listener path dismisses it.
        mMaterialDialog.setCanceledOnTouchOutside(false);
        mMaterialDialog.setView(viewLoading).show();


        // QQ login request code
        if (requestCode == 11101) {
            // Tencent parses the returned data and calls back onComplete, onError or onCancel on
            // mIUiListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, mIUiListener);
        }

        if (mSsoHandler != null) {
            // The Weibo handler receives every result, whatever the request code, after the QQ
            // check.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
    @Override
    public void loginByWeChat() {
        // Without the WeChat app installed the method shows a toast and returns without sending
        // any request.
        if (!Constant.wx_api.isWXAppInstalled()) {
            Toast.makeText(getApplicationContext(), getString(R.string.no_weixin), Toast.LENGTH_SHORT).show();
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; the state string is sent with the request and returned by
        // WeChat with the response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_kw";
        Constant.wx_api.sendReq(req);
    }

    @Override
    public void loginByQQ() {
        mIUiListener = new BaseUiListener();
        mTencent.login(this, "all", mIUiListener);
    }

    @Override
    public void loginByWeibo() {
        mSsoHandler.authorize(new SelfWbAuthListener());
    }

    /**
     * Last step of a successful QQ or Weibo login: dismisses the dialog, lets ActivityManager jump
     * according to the server's login type, toasts, then finishes so back does not return here.
     */
    private void startActivityByType(int loginType){
        if (mMaterialDialog != null){
            mMaterialDialog.dismiss();
        }
        ActivityManager.getInstance().loginAndJump(this,loginType);
        Toast.makeText(this,getString(R.string.login_success),Toast.LENGTH_SHORT).show();
        finish();
    }

    private class SelfWbAuthListener implements WbAuthListener {
        @Override
        public void onSuccess(final Oauth2AccessToken token) {
            // The rest runs on the UI thread because it touches the dialog, toasts and activity
            // navigation.
            ZhOtherLoginActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mAccessToken = token;
                    // An invalid session is treated like a failed login: dialog dismissed, failure
                    // toast, no server call.
                    if (mAccessToken.isSessionValid()) {
                        // The token is saved before the server login, so it stays stored even if
                        // otherLogin fails.
                        AccessTokenKeeper.writeAccessToken(ZhOtherLoginActivity.this, mAccessToken);
                        UserController userController = new UserController();
                        // Server login with the Weibo uid, the type code "6" and this device's
                        // UUID string.
                        userController.otherLogin(mAccessToken.getUid(),"6",new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString(), new UserController.UserCallbackListener() {
                            @Override
                            public void onSuccess(Object object) {
                                // The cast requires otherLogin to deliver an Integer; any other
                                // type throws ClassCastException here.
                                int loginType = (int) object;
                                startActivityByType(loginType);
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                if (mMaterialDialog != null){
                                    mMaterialDialog.dismiss();
                                }
                                Toast.makeText(ZhOtherLoginActivity.this,getString(R.string.log_fail),Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        if (mMaterialDialog != null){
                            mMaterialDialog.dismiss();
                        }
                        Toast.makeText(ZhOtherLoginActivity.this,getString(R.string.log_fail),Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public void cancel() {
            if (mMaterialDialog != null){
                mMaterialDialog.dismiss();
            }
            Toast.makeText(ZhOtherLoginActivity.this, getString(R.string.cancel),
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onFailure(WbConnectErrorMessage errorMessage) {
            if (mMaterialDialog != null){
                mMaterialDialog.dismiss();
            }
            // Shows the SDK's own error text, for longer than the other toasts.
            Toast.makeText(ZhOtherLoginActivity.this, errorMessage.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            Log.i("wl", "response received");
            // Assumes the QQ response is a JSONObject; the cast throws otherwise.
            JSONObject object = (JSONObject) o;
            try {
                // Each getString throws JSONException when its key is missing, which ends in the
                // catch below.
                final String openID = object.getString("openid");
                String accessToken = object.getString("access_token");
                String expires = object.getString("expires_in");
                mTencent.setOpenId(openID);
                // Setting open id and token first makes getQQToken return the authorized token
                // that UserInfo needs.
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                // Only once user info loads is the server login started; the info itself is just
                // logged.
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object o) {
                        Log.i("wl", "登录成功" + o.toString());
                        //成功后得到用户信息,在这里可以进行其他操作
                        UserController userController = new UserController();
                        // Same server login as Weibo, but with the QQ open id and type code "4".
                        userController.otherLogin(openID,"4",new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString(), new UserController.UserCallbackListener() {
                            @Override
                            public void onSuccess(Object object) {
                                int loginType = (int) object;
                                startActivityByType(loginType);
                            }

                            @Override
                            public void onFail(String errorMsg) {
                                if (mMaterialDialog != null){
                                    mMaterialDialog.dismiss();
                                }
                                Toast.makeText(ZhOtherLoginActivity.this,getString(R.string.log_fail),Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void onError(UiError uiError) {
                        Log.e("wl", "登录失败" + uiError.toString());
                        if (mMaterialDialog != null){
                            mMaterialDialog.dismiss();
                        }
                        Toast.makeText(ZhOtherLoginActivity.this,getString(R.string.log_fail),Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {
                        Log.i("wl", "登录取消");
                        if (mMaterialDialog != null){
                            mMaterialDialog.dismiss();
                        }
                        Toast.makeText(ZhOtherLoginActivity.this, getString(R.string.cancel),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (JSONException e) {
                // A response missing openid, access_token or expires_in ends the login with the
                // failure toast.
                e.printStackTrace();
                if (mMaterialDialog != null){
                    mMaterialDialog.dismiss();
                }
                Toast.makeText(ZhOtherLoginActivity.this,getString(R.string.log_fail),Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (mMaterialDialog != null){
                mMaterialDialog.dismiss();
            }
            Toast.makeText(ZhOtherLoginActivity.this,getString(R.string.log_fail),Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            if (mMaterialDialog != null){
                mMaterialDialog.dismiss();
            }
            Toast.makeText(ZhOtherLoginActivity.this,getString(R.string.cancel),Toast.LENGTH_SHORT).show();
        }
    }
}
