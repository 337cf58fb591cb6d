/*
 * Offers sign-in through Facebook, Twitter, Google, LINE and LinkedIn and, on success, hands the
 * returned type to ActivityManager.loginAndJump and closes. Facebook and Twitter go through
 * helpers built in setup(), which initEventAndData must run before any click or activity result,
 * because both are used without null checks. LINE returns through onActivityResult under
 * REQUEST_CODE, and LinkedIn yields a token that UserController turns into an id before login. The
 * mMaterialDialog field is the one progress dialog shared by the LINE and LinkedIn paths and
 * dismissed by their outcomes.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.DeviceUuidFactory;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.utils.FbConnectHelper;
import com.king.world.linkto.sports.utils.GooglePlusSignInHelper;
import com.king.world.linkto.sports.utils.TwitterConnectHelper;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class EnOtherLoginActivity extends BaseActivity implements View.OnClickListener, TwitterConnectHelper.OnTwitterSignInListener,
        FbConnectHelper.OnFbSignInListener, GooglePlusSignInHelper.OnGoogleSignInListener {
    private FbConnectHelper fbConnectHelper;
    /**
     * Request code for the LINE login screen; onActivityResult compares against it to pick out the
     * LINE result before also forwarding every result to the other helpers.
     */
    private static final int REQUEST_CODE = 1;
    private ImageView iv_back;
    private TextView tv_title;
    private LinearLayout llyt_facebook;
    private LinearLayout llyt_twitter;
    private LinearLayout llyt_google;
    private LinearLayout llyt_line;
    private LinearLayout llyt_linked_in;
    private Button btn_right;
    private MaterialDialog mMaterialDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_other_login_en;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();

        // The title is hidden and the right button becomes the account-login link that opens
        // LoginActivity.
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setVisibility(View.GONE);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setText(getString(R.string.account_login));
        btn_right.setVisibility(View.VISIBLE);

        llyt_facebook = (LinearLayout) findViewById(R.id.llyt_facebook);
        llyt_twitter = (LinearLayout) findViewById(R.id.llyt_twitter);
        llyt_google = (LinearLayout) findViewById(R.id.llyt_google);
        llyt_line = (LinearLayout) findViewById(R.id.llyt_line);
        llyt_linked_in = (LinearLayout) findViewById(R.id.llyt_linked_in);
        iv_back.setOnClickListener(this);
        llyt_facebook.setOnClickListener(this);
        llyt_twitter.setOnClickListener(this);
        llyt_google.setOnClickListener(this);
        llyt_line.setOnClickListener(this);
        llyt_linked_in.setOnClickListener(this);
        btn_right.setOnClickListener(this);
    }

    private TwitterConnectHelper twitterConnectHelper;

    @Override
    protected void initEventAndData() {
        setup();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.llyt_facebook:
                loginwithFacebook();
                break;
            case R.id.llyt_twitter:
                loginwithTwitter();
                break;
            case R.id.llyt_google:
                loginwithGoogle();
                break;
            case R.id.llyt_line:
                // Any failure while building or starting the LINE intent is only logged, so the
                // tap then does nothing visible.
                try {
                    Context context = view.getContext();
                    String lineChannelId = "YOUR_LINE_CHANNEL_ID"; // LINE channel ID
                    Intent loginIntent = LineLoginApi.getLoginIntent(context, lineChannelId);
                    startActivityForResult(loginIntent, REQUEST_CODE);
                } catch (Exception e) {
                    Log.e("ERROR", e.toString());
                }
                break;
            case R.id.llyt_linked_in:
                // LinkedinActivity is constructed with this activity and a callback, and then
                // showLinkedin is called; on success the token goes to the two-argument
                // loginLinkedIn along with the profile endpoint.
                new LinkedinActivity(this, new LinkedinActivity.LinkedinData() {
                    @Override
                    public void LinkedinSuccess(String token) {
                        loginLinkedIn("https://api.linkedin.com/v1/people/~?format=json", token);
                    }

                    @Override
                    public void linkedCancel() {
                        Toast.makeText(getApplicationContext(), "login fail", Toast.LENGTH_LONG).show();
                    }
                }).showLinkedin();
                break;
            case R.id.btn_right:
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }


    /**
     * Both helpers receive this activity as their listener, so their results arrive in
     * OnFbSuccess/OnFbError and onTwitterSuccess/onTwitterError.
     */
    private void setup() {
        fbConnectHelper = new FbConnectHelper(this, this);
        twitterConnectHelper = new TwitterConnectHelper(this, this);
    }

    public void loginwithFacebook() {
        fbConnectHelper.connect();
    }

    public void loginwithTwitter() {
        twitterConnectHelper.connect();
    }

    public void loginwithGoogle() {
        // The Google helper is a shared instance, so it is initialized with this activity on every
        // tap before signIn, making this activity its listener.
        GooglePlusSignInHelper.getInstance().initialize(this, this);
        GooglePlusSignInHelper.getInstance().signIn(this);
    }

    /**
     * Common error path for the Facebook, Twitter and Google helpers: it dismisses any progress
     * dialog, then shows the error text.
     */
    private void resetToDefaultView(String error) {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
    }

    /**
     * First step of LinkedIn login. It shows a progress dialog unless one already exists, asks
     * UserController to resolve the token into an id at the given profile URL, and passes the
     * result as text to the one-argument overload. On failure the dialog is dismissed and cleared,
     * so the next attempt builds a new one.
     */
    private void loginLinkedIn(String content, String token) {
        if (mMaterialDialog == null) {
            mMaterialDialog = new MaterialDialog(this);
            View progress = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
            mMaterialDialog.setCanceledOnTouchOutside(false);
            mMaterialDialog.setView(progress).show();
        }
        UserController userController = new UserController();
        userController.getLinkedInId(content, token, new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object obj) {
                loginLinkedIn(String.valueOf(obj));
            }

            @Override
            public void onFail(String msg) {
                if (mMaterialDialog != null) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }
                Toast.makeText(getApplicationContext(), "login fail", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Each LINE result puts a new progress dialog in the field; it is dismissed on cancel or
        // error here, or by the login callbacks after success.
        if (REQUEST_CODE == requestCode) {
            mMaterialDialog = new MaterialDialog(this);
            View progress = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
            mMaterialDialog.setCanceledOnTouchOutside(false);
            mMaterialDialog.setView(progress).show();
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    loginLine(result);
                    LogUtil.i("wl", "line_profile:" + result.getLineProfile().toString());
                    break;
                case CANCEL:
                    if (mMaterialDialog != null) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                    Toast.makeText(this, "LINE Login Canceled by user!!", Toast.LENGTH_SHORT).show();
                    Log.e("ERROR", "LINE Login Canceled by user!!");
                    break;

                default:
                    // Any response other than SUCCESS or CANCEL lands here, and its error data is
                    // logged.
                    if (mMaterialDialog != null) {
                        mMaterialDialog.dismiss();
                        mMaterialDialog = null;
                    }
                    Toast.makeText(this, "Login FAILED!", Toast.LENGTH_SHORT).show();
                    Log.e("ERROR", "Login FAILED!");
                    Log.e("ERROR", result.getErrorData().toString());
            }
        }


        // Every result, including LINE's, is forwarded to all three helpers whatever its request
        // code, so fbConnectHelper and twitterConnectHelper must already exist from setup().
        fbConnectHelper.onActivityResult(requestCode, responseCode, data);
        twitterConnectHelper.onActivityResult(requestCode, responseCode, data);
        GooglePlusSignInHelper.getInstance().onActivityResult(requestCode, responseCode, data);
    }

    /**
     * Logs in with the LINE user id, the fixed code "7" and this device's UUID; the success object
     * is cast to Integer, so the controller must return one.
     */
    private void loginLine(LineLoginResult result) {
        UserController controller = new UserController();
        controller.otherLogin(result.getLineProfile().getUserId(), "7", new DeviceUuidFactory(this).getDeviceUuid().toString(), new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object obj) {
                if (mMaterialDialog != null) {
                    mMaterialDialog.dismiss();
                }
                startActivityByType(((Integer) obj));
            }

            @Override
            public void onFail(String msg) {
                if (mMaterialDialog != null) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }
                Toast.makeText(EnOtherLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second step of LinkedIn login: takes the value resolved by getLinkedInId and otherwise works
     * like loginLine, with the fixed code "8".
     */
    private void loginLinkedIn(String accessToken) {
        UserController controller = new UserController();
        controller.otherLogin(accessToken, "8", new DeviceUuidFactory(this).getDeviceUuid().toString(), new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object obj) {
                if (mMaterialDialog != null) {
                    mMaterialDialog.dismiss();
                }
                startActivityByType(((Integer) obj));
            }

            @Override
            public void onFail(String msg) {
                if (mMaterialDialog != null) {
                    mMaterialDialog.dismiss();
                    mMaterialDialog = null;
                }
                Toast.makeText(EnOtherLoginActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    @Override
    public void OnFbSuccess(int type) {
        startActivityByType(type);
    }

    @Override
    public void OnFbError(String error) {
        resetToDefaultView(error);
    }

    /**
     * Shared end of every successful login: it dismisses the progress dialog if present, lets
     * ActivityManager route to the screen for this type, and finishes so that going back does not
     * return here.
     */
    private void startActivityByType(int type) {
        if (mMaterialDialog != null) {
            mMaterialDialog.dismiss();
        }
        ActivityManager.getInstance().loginAndJump(this, type);
        Toast.makeText(this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onTwitterSuccess(int type) {
        startActivityByType(type);
    }

    @Override
    public void onTwitterError(String error) {
        resetToDefaultView(error);

    }

    @Override
    public void OnGSignSuccess(int type) {
        startActivityByType(type);
    }

    @Override
    public void OnGSignError(GoogleSignInResult error) {
        // The GoogleSignInResult details are dropped, so the user always sees the same fixed
        // message.
        resetToDefaultView("Google Sign in error@");

    }
}
