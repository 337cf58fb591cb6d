/*
 * Logs a user in with an email address or a mobile number plus a password. Typing in the account
 * field is debounced through a Handler and checked against an email pattern and a phone pattern,
 * while the password watcher updates its state on every keystroke. The flags emailIsOk and pwdIsOk
 * together decide whether the login button is enabled and drawn with its active image. Pressing
 * the button re-checks both inputs, shows a blocking progress dialog and passes account, password
 * and a device UUID to UserController. Its callback either hands the user id to ActivityManager or
 * shows the returned message.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.system.widget.MaterialDialog;
import com.garsavan.library.utils.DeviceUuidFactory;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.controller.UserController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title, tv_forget,tv_input_account_tip;
    private Button btn_login;
    private EditText ed_email, ed_pwd;
    /**
     * Each check enables the login button only if the other flag is already true, so the button
     * turns on in whichever check passes second.
     */
    private boolean emailIsOk, pwdIsOk;
    /**
     * Latest field texts, captured by the watchers so the delayed checks read the current value.
     */
    private String email, password;
    private MyHandler myHandler = new MyHandler(this);
    private ImageView iv_back;
    private View v_line1, v_line2;
    private ImageView iv_del_account;
    private ImageView iv_del_password;
    private ImageView iv_show_hide;
    /**
     * Kept in a field so both login callbacks can dismiss the dialog opened for the request.
     */
    private MaterialDialog mMaterialDialog;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.login));
        tv_title.setVisibility(View.GONE);

        tv_forget = findViewById(R.id.tv_forget);
        tv_input_account_tip = findViewById(R.id.tv_input_account_tip);
        btn_login = findViewById(R.id.btn_login);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        btn_login.setOnClickListener(this);
        // Starts disabled because both flags start false, and only the watchers can enable it.
        btn_login.setBackgroundResource(R.mipmap.login_btn_login_disable);
        btn_login.setEnabled(false);
        v_line1 = findViewById(R.id.v_line1);
        v_line2 = findViewById(R.id.v_line2);
        ed_email = findViewById(R.id.ed_email);
        ed_pwd = findViewById(R.id.ed_pwd);
        iv_del_account = findViewById(R.id.iv_del_account);
        iv_del_password = findViewById(R.id.iv_del_password);
        iv_show_hide = findViewById(R.id.iv_show_hide);
        // The tag records whether the password is currently visible; false matches the masked
        // input type set next.
        iv_show_hide.setTag(false);
        ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Password input types otherwise switch to a monospace font, so the default face is
        // restored to match the account field.
        ed_pwd.setTypeface(Typeface.DEFAULT);
        ed_email.setHint(getString(R.string.account_input_hint));
        iv_back.setOnClickListener(this);
        tv_forget.setOnClickListener(this);

        iv_del_account.setOnClickListener(this);
        iv_del_password.setOnClickListener(this);
        iv_show_hide.setOnClickListener(this);

    }
    @Override
    protected void initEventAndData() {
        // init attaches listeners to the views found in onViewCreated, so those fields must
        // already be assigned.
        init();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_forget:
                Intent intent = new Intent(this, ForgetPasswordActivity.class);
                intent.putExtra("type",0);
                startActivity(intent);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_login:
                // The inputs are checked again, after trimming, in this order: empty account,
                // empty password, account neither email nor phone, password shorter than six
                // characters. The first failure shows its toast and nothing is sent.
                String account = ed_email.getText().toString().trim();
                String pwd = ed_pwd.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(this, getString(R.string.email_not_null), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, getString(R.string.pwd_not_null), Toast.LENGTH_SHORT).show();
                } else if (!emailFormat(account)&&!checkPhoneNum(account)) {
                    Toast.makeText(this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                } else if (pwd.length()<6) {
                    Toast.makeText(this, getString(R.string.pwd_length_error), Toast.LENGTH_SHORT).show();
                } else {
                    mMaterialDialog = new MaterialDialog(this);
                    View    progressView= LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
                    // Tapping outside cannot close the dialog, so the screen stays blocked until
                    // one of the callbacks dismisses it.
                    mMaterialDialog.setCanceledOnTouchOutside(false);
                    mMaterialDialog.setView(progressView)
                            .show();
                    // Identifies this device to the login call alongside the credentials.
                    String uuId = new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString();
                    new UserController().login(account, pwd, uuId, new UserController.UserCallbackListener() {
                        @Override
                        public void onSuccess(Object obj) {
                            if(mMaterialDialog!=null){
                                mMaterialDialog.dismiss();
                            }
                            // The cast needs the success object to be an Integer user id.
                            int userId = (int) obj;
                            ActivityManager.getInstance().loginAndJump(LoginActivity.this, userId);
                            Toast.makeText(LoginActivity.this, getString(R.string.login_success), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFail(String msg) {
                            if(mMaterialDialog!=null){
                                mMaterialDialog.dismiss();
                            }
                            Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                break;
            case R.id.iv_del_account:
                ed_email.setText("");
                break;
            case R.id.iv_del_password:
                ed_pwd.setText("");
                break;
            case R.id.iv_show_hide:
                // Tag true means the password is shown, so this branch masks it again and swaps
                // the icon; the else branch does the reverse.
                if ((boolean)iv_show_hide.getTag() == true) {
                    iv_show_hide.setImageResource(R.mipmap.app_btn_look);
                    ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    // Puts the cursor back at the end of the text after the input type changes.
                    ed_pwd.setSelection(ed_pwd.getText().toString().length());
                    iv_show_hide.setTag(false);
                } else {
                    iv_show_hide.setImageResource(R.mipmap.app_btn_no_look);
                    ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ed_pwd.setSelection(ed_pwd.getText().toString().length());//将光标移至文字末尾
                    iv_show_hide.setTag(true);
                }
                break;
        }
    }

    /**
     * It ignores messages once the activity is gone or finishing, and no message code is acted on.
     * Here it serves to run the account check that the watcher posts.
     */
    private static class MyHandler extends BaseUIHandler<LoginActivity> {

        public MyHandler(LoginActivity t) {
            super(t);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoginActivity activity = ref.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                int what = msg.what;
                switch (what) {
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The account watcher only schedules a delayed check, while the password watcher applies its
     * result at once.
     */
    public void init() {
        tv_forget.setOnClickListener(this);
        ed_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delayRun != null) {
                    myHandler.removeCallbacks(delayRun);
                }
                email = editable.toString();
                myHandler.postDelayed(delayRun, 1200);
            }
        });
        ed_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (delayRun2 != null) {
                    myHandler.removeCallbacks(delayRun2);
                }
                password = editable.toString();
                // Empty text clears pwdIsOk, greys the underline, disables the button and hides
                // the clear and show buttons. Any other text sets pwdIsOk and enables the button
                // only if the account check has already passed.
                if (TextUtils.isEmpty(password)) {
                    pwdIsOk = false;
                    v_line2.setBackgroundColor(getResources().getColor(R.color.line_gray));
                    btn_login.setBackgroundResource(R.mipmap.login_btn_login_disable);
                    btn_login.setEnabled(false);
                    iv_del_password.setVisibility(View.GONE);
                    iv_show_hide.setVisibility(View.GONE);
                } else {
                    pwdIsOk = true;
                    v_line2.setBackgroundColor(getResources().getColor(R.color.black));
                    iv_del_password.setVisibility(View.VISIBLE);
                    iv_show_hide.setVisibility(View.VISIBLE);
                    if (emailIsOk) {
                        btn_login.setBackgroundResource(R.mipmap.login_btn_login_able);
                        btn_login.setEnabled(true);
                    } else {
                        btn_login.setBackgroundResource(R.mipmap.login_btn_login_disable);
                        btn_login.setEnabled(false);
                    }
                }
            }
        });
    }

    // Validates the account text a short while after the user stops typing
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Either format counts as a valid account. It darkens the underline, hides the hint
            // and shows the clear button.
            if (emailFormat(email)||checkPhoneNum(email)) {
                emailIsOk = true;
                v_line1.setBackgroundColor(getResources().getColor(R.color.black));
                tv_input_account_tip.setVisibility(View.GONE);
                iv_del_account.setVisibility(View.VISIBLE);
                if (pwdIsOk) {
                    btn_login.setBackgroundResource(R.mipmap.login_btn_login_able);
                    btn_login.setEnabled(true);
                } else {
                    btn_login.setBackgroundResource(R.mipmap.login_btn_login_disable);
                    btn_login.setEnabled(false);
                }
            } else {
                // On failure the button is always disabled. An empty field goes back to the
                // neutral look, while non-empty invalid text gets the yellow underline and the
                // hint.
                emailIsOk = false;
                if (TextUtils.isEmpty(email)) {
                    v_line1.setBackgroundColor(getResources().getColor(R.color.line_gray));
                    tv_input_account_tip.setVisibility(View.GONE);
                    iv_del_account.setVisibility(View.GONE);
                } else {
                    v_line1.setBackgroundColor(getResources().getColor(R.color.progress_bg_yellow));
                    tv_input_account_tip.setVisibility(View.VISIBLE);
                    iv_del_account.setVisibility(View.VISIBLE);
                }
                btn_login.setBackgroundResource(R.mipmap.login_btn_login_disable);
                btn_login.setEnabled(false);
            }
        }
    };
    private Runnable delayRun2 = new Runnable() {
        @Override
        public void run() {
            Pattern p = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
            Matcher m = p.matcher(password);
            if (TextUtils.isEmpty(password)) {
                v_line2.setBackgroundColor(getResources().getColor(R.color.line_gray));
                btn_login.setBackgroundResource(R.mipmap.login_btn_login_disable);
                btn_login.setEnabled(false);
            } else {
                pwdIsOk = true;
                v_line2.setBackgroundColor(getResources().getColor(R.color.black));
                if (emailIsOk) {
                    btn_login.setBackgroundResource(R.mipmap.login_btn_login_able);
                    btn_login.setEnabled(true);
                } else {
                    btn_login.setBackgroundResource(R.mipmap.login_btn_login_disable);
                    btn_login.setEnabled(false);
                }
            }
        }
    };

    /**
     * 邮箱格式
     */
    private boolean emailFormat(String email) {
        // Quick checks run before the regex: an empty value, no '@', more than 50 characters, a
        // trailing dot or a double dot each return false at once.
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        if (!email.contains("@")) {
            return false;
        }

        if (email.length() > 50) {
            return false;
        }
        if (email.endsWith(".")) {
            return false;
        }
        if (email.contains("..")) {
            return false;
        }

        Pattern pattern = Pattern.compile("^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);
        if (matcher.matches()) {
            return true;
        }
        return false;
    }

    /**
     * 验证手机号码
     */
    private boolean checkPhoneNum(String phone) {
        // Matches an 11-digit number made of one of the listed 3-digit prefixes and eight more
        // digits. "13812345678" passes on "138"; "16012345678" fails because no 16x prefix is
        // listed.
        String PHONE = "^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(17[0135678])|(18[0135-9])|(19[89]))\\d{8}$";
        Pattern p = Pattern.compile(PHONE);
        Matcher m = p.matcher(phone);
        return m.matches();
    }
    /**
     * Shows the empty-field message for a blank account, otherwise the email-format error, without
     * checking the text itself.
     */
    public void checkEmailShowTip() {
        String account = ed_email.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, this.getString(R.string.email_not_null), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, this.getString(R.string.email_error), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same rule as above, with the phone messages.
     */
    public void checkPhoneNumShowTip() {
        String account = ed_email.getText().toString();
        if (TextUtils.isEmpty(account)) {
            Toast.makeText(this, this.getString(R.string.phone_not_null), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, this.getString(R.string.phone_error), Toast.LENGTH_SHORT).show();
        }
    }

}
