/*
 * Lets the user enter a new password twice, either to finish registration (type 0) or to reset a
 * password using the email and code passed in the intent extras. onViewCreated reads those extras
 * and wires the clicks, then initEventAndData attaches debounced text watchers that check each
 * field 800 ms after typing stops. Next is enabled only when both flags pwdIsOk and pwd2IsOk are
 * true. On Next, onClick checks the input again and calls UserController behind a progress dialog.
 * The back icon and the back key both open a quit confirmation that reuses the mMaterialDialog
 * field.
 */
package com.king.world.linkto.sports.ui.activity;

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

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_pwd_tip;
    private Button btn_next;
    private ImageView iv_back;
    private View v_line;
    private View v_line2;
    private EditText ed_pwd;
    private EditText ed_pwd2;

    private ImageView iv_show_password;
    private ImageView iv_show_password2;
    private ImageView iv_del;
    private ImageView iv_del2;
    /**
     * Tracks whether ed_pwd is shown in plain text; each tap on iv_show_password flips it and
     * swaps the icon and input type to match.
     */
    private boolean showPassword = false;
    private boolean showPassword2 = false;
    private MaterialDialog mMaterialDialog;
    /**
     * Set only by delayRun and read by both runnables, so Next is enabled only after both fields
     * have passed the live check at least once since their last edit.
     */
    private boolean pwdIsOk;
    private boolean pwd2IsOk;

    /**
     * Chooses the flow: 0 means registration, any other value means password reset. It stays 0
     * when the intent has no extras.
     */
    int type;
    String email;
    /**
     * Only used on the reset path, where it is sent to resetPassword together with email and the
     * new password.
     */
    String code;
    /**
     * Holds the password that passed validation so the nested register and login callbacks send
     * the same value that was checked.
     */
    String pwssword;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_password;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        tv_title = findViewById(R.id.tv_title);
        tv_title.setVisibility(View.VISIBLE);
        tv_pwd_tip = findViewById(R.id.tv_pwd_tip);
        btn_next = findViewById(R.id.btn_next);
        // Next starts disabled and greyed; only delayRun or delayRun2 can enable it, once both
        // fields hold a valid password.
        btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
        btn_next.setEnabled(false);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);

        btn_next.setVisibility(View.VISIBLE);

        v_line = findViewById(R.id.v_line);
        v_line2 = findViewById(R.id.v_line2);

        ed_pwd = findViewById(R.id.ed_pwd);
        ed_pwd.setTypeface(Typeface.SANS_SERIF);
        ed_pwd2 = findViewById(R.id.ed_pwd2);
        ed_pwd2.setTypeface(Typeface.SANS_SERIF);

        iv_show_password = findViewById(R.id.iv_show_password);
        iv_show_password2 = findViewById(R.id.iv_show_password2);
        iv_del = findViewById(R.id.iv_del);
        iv_del2 = findViewById(R.id.iv_del2);
        // With no extras, email stays null, so every Next click stops at the email_not_null toast.
        if (getIntent().getExtras()!=null){
            type = getIntent().getExtras().getInt("type");
            email = getIntent().getExtras().getString("email");
            code = getIntent().getExtras().getString("code");
            if (type == 0){
                tv_pwd_tip.setText(getString(R.string.set_password));
                tv_title.setText(getString(R.string.register));
            }else {
                tv_pwd_tip.setText(getString(R.string.reset_pwd));
                tv_title.setText(getString(R.string.retrieve_password));
            }

        }

        iv_back.setOnClickListener(this);
        btn_next.setOnClickListener(this);
        iv_show_password.setOnClickListener(this);
        iv_show_password2.setOnClickListener(this);
        iv_del.setOnClickListener(this);
        iv_del2.setOnClickListener(this);
        btn_next.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {
        init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_next:
                // Input is trimmed here, while the live check in the runnables uses the raw text,
                // so surrounding spaces can pass here yet fail the live check.
                String pwd = ed_pwd.getText().toString().trim();
                String pwd2 = ed_pwd2.getText().toString().trim();
                // Accepts 6 to 16 ASCII letters or digits that are not all digits and not all
                // letters. For example, "abc123" matches, while "123456", "abcdef", "abc12" and
                // "abc_12" do not.
                Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");

                Matcher checkM = pattern.matcher(pwd);
                // Checks run in a fixed order and only the first failure is shown: email, empty
                // password, format, length, then whether the second entry equals the first.
                if (TextUtils.isEmpty(email)){
                    Toast.makeText(this, getString(R.string.email_not_null), Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(pwd)){
                    Toast.makeText(this, getString(R.string.pwd_not_null), Toast.LENGTH_SHORT).show();
                }else if(!checkM.matches()){
                    Toast.makeText(this, getString(R.string.pwd_format_error), Toast.LENGTH_SHORT).show();
                }else  if (pwd.length()<6){//正则表达式可以少判断一次
                    Toast.makeText(this, getString(R.string.pwd_length_error), Toast.LENGTH_SHORT).show();
                }else if (TextUtils.isEmpty(pwd2) || !pwd2.equals(pwd)){
                    Toast.makeText(this, getString(R.string.two_pwd_not_match), Toast.LENGTH_SHORT).show();
                }else {
                    pwssword = pwd;
                    // Both branches show a progress dialog that an outside touch cannot dismiss,
                    // and each callback closes it before showing a toast.
                    if (type == 0){
                        UserController controller = new UserController();
                        mMaterialDialog = new MaterialDialog(this);
                        View inflate = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
                        mMaterialDialog.setCanceledOnTouchOutside(false);
                        mMaterialDialog.setView(inflate).show();
                        // Registration and login each get the device UUID string from
                        // DeviceUuidFactory. Login runs only inside the register success callback,
                        // so a failed registration never attempts a login.
                        controller.register(email, pwssword, new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString(),
                                new UserController.UserCallbackListener() {
                            @Override
                            public void onSuccess(Object o) {
                                controller.login(email, pwssword, new DeviceUuidFactory(getApplicationContext()).getDeviceUuid().toString(), new UserController.UserCallbackListener() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        if (mMaterialDialog !=null){
                                            mMaterialDialog.dismiss();
                                        }
                                        // The login result is cast to Integer before it is handed
                                        // on, so a non-Integer success value would throw
                                        // ClassCastException here.
                                        ActivityManager.getInstance().loginAndJump(SetPasswordActivity.this, (Integer) o);
                                        Toast.makeText(SetPasswordActivity.this,getString(R.string.register_success),Toast.LENGTH_SHORT).show();

                                    }

                                    @Override
                                    public void onFail(String message) {
                                        if (mMaterialDialog !=null){
                                            mMaterialDialog.dismiss();
                                        }
                                        Toast.makeText(SetPasswordActivity.this,message,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onFail(String message) {
                                if (mMaterialDialog !=null){
                                    mMaterialDialog.dismiss();
                                }
                                    // The toast shows the server's failure message as it is, while
                                    // the reset path's failure callback ignores the message and
                                    // shows the fixed reset_fail string.
                                    Toast.makeText(SetPasswordActivity.this,message,Toast.LENGTH_SHORT).show();

                            }
                        });
                    }else {
                        UserController controller = new UserController();
                        mMaterialDialog = new MaterialDialog(this);
                        View inflate = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
                        mMaterialDialog.setCanceledOnTouchOutside(false);
                        mMaterialDialog.setView(inflate).show();
                        // Sends the code from the extras so the reset can be matched to the
                        // earlier verification step.
                        controller.resetPassword(email, pwssword,code, new UserController.UserCallbackListener() {
                            @Override
                            public void onSuccess(Object o) {
                                if (mMaterialDialog !=null){
                                    mMaterialDialog.dismiss();
                                }
                                ActivityManager.getInstance().resetPassword();
                                Toast.makeText(SetPasswordActivity.this,getString(R.string.reset_success),Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onFail(String message) {
                                if (mMaterialDialog !=null){
                                    mMaterialDialog.dismiss();
                                }
                                Toast.makeText(SetPasswordActivity.this,getString(R.string.reset_fail),Toast.LENGTH_SHORT).show();
                            }
                        });
                    }


                }

                break;
            case R.id.iv_back:
                // Does not leave directly; the user has to confirm in showDialog.
                showDialog();
                break;
            case R.id.iv_show_password:
                if (showPassword) {
                    iv_show_password.setImageDrawable(getResources().getDrawable(R.mipmap.app_btn_look));
                    // Switching back to the masked password type hides the text again.
                    // setSelection then moves the cursor to the end, because changing the input
                    // type can move it.
                    ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ed_pwd.setSelection(ed_pwd.getText().toString().length());
                    showPassword = !showPassword;
                } else {
                    iv_show_password.setImageDrawable(getResources().getDrawable(R.mipmap.app_btn_no_look));
                    ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ed_pwd.setSelection(ed_pwd.getText().toString().length());
                    showPassword = !showPassword;
                }
                break;

            case R.id.iv_show_password2:
                if (showPassword2) {
                    iv_show_password2.setImageDrawable(getResources().getDrawable(R.mipmap.app_btn_look));
                    ed_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    ed_pwd2.setSelection(ed_pwd2.getText().toString().length());
                    showPassword2 = !showPassword2;
                } else {
                    iv_show_password2.setImageDrawable(getResources().getDrawable(R.mipmap.app_btn_no_look));
                    ed_pwd2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    ed_pwd2.setSelection(ed_pwd2.getText().toString().length());
                    showPassword2 = !showPassword2;
                }
                break;

            case R.id.iv_del:
                // Clearing the text fires the TextWatcher, so after 800 ms delayRun hides the
                // icons, clears pwdIsOk and disables Next.
                ed_pwd.setText("");
                break;

            case R.id.iv_del2:
                ed_pwd2.setText("");
                break;

            default:
                break;

        }
    }

    public void init() {
        //监听编辑框的输入变化
        ed_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun != null) {
                    //每次editText有变化的时候,则移除上次发出的延迟线程
                    myHandler.removeCallbacks(delayRun);
                }
                //延迟800ms，如果不再输入字符，则执行该线程的run方法

                myHandler.postDelayed(delayRun, 800);

            }
        });

        // Same debounce for the second field, using its own runnable so that edits in one field
        // never cancel the pending check of the other.
        ed_pwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun2 != null) {
                    //每次editText有变化的时候,则移除上次发出的延迟线程
                    myHandler.removeCallbacks(delayRun2);
                }
                //延迟800ms，如果不再输入字符，则执行该线程的run方法
                myHandler.postDelayed(delayRun2, 800);

            }
        });
    }

    /**
     * Runs on myHandler after typing pauses. It shows the clear and show-password icons only while
     * the field has text, then sets pwdIsOk and colours the underline.
     */
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            String pwd = ed_pwd.getText().toString();
            Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
            Matcher checkm = pattern.matcher(pwd);
            if (!TextUtils.isEmpty(pwd)) {
                iv_del.setVisibility(View.VISIBLE);
                iv_show_password.setVisibility(View.VISIBLE);
            }else {
                iv_del.setVisibility(View.INVISIBLE);
                iv_show_password.setVisibility(View.INVISIBLE);
            }
            // Any failure clears pwdIsOk and disables Next at once, even if the other field is
            // valid, so the button never stays enabled over a bad entry.
            if (TextUtils.isEmpty(pwd)) {
                pwdIsOk = false;
                btn_next.setEnabled(false);
                btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
            } else if(!checkm.matches()){
                pwdIsOk = false;
                btn_next.setEnabled(false);
                btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
            }else if (pwd.length()<6){//正则表达式可以少判断一次
                pwdIsOk = false;
                btn_next.setEnabled(false);
                btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
            } else {
                pwdIsOk = true;
                v_line.setBackgroundColor(getResources().getColor(R.color.black));
                // Only enables Next; it does not compare the two entries. For example, "abc123"
                // and "abc124" both pass here and enable Next, and the mismatch is reported only
                // when Next is pressed.
                if (pwdIsOk && pwd2IsOk) {
                    btn_next.setEnabled(true);
                    btn_next.setBackgroundResource(R.mipmap.login_btn_login_able);
                }
            }
        }
    };

    /**
     * Mirror of delayRun for ed_pwd2. It sets pwd2IsOk and v_line2, and applies the same rule that
     * Next is enabled only when both flags are true.
     */
    private Runnable delayRun2 = new Runnable() {
        @Override
        public void run() {
            String pwd2 = ed_pwd2.getText().toString();
            Pattern pattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,16}$");
            Matcher checkm = pattern.matcher(pwd2);
            if (!TextUtils.isEmpty(pwd2)) {
                iv_del2.setVisibility(View.VISIBLE);
                iv_show_password2.setVisibility(View.VISIBLE);
            }else {
                iv_del2.setVisibility(View.INVISIBLE);
                iv_show_password2.setVisibility(View.INVISIBLE);
            }
            if (TextUtils.isEmpty(pwd2)) {
                pwd2IsOk = false;
                btn_next.setEnabled(false);
                btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                v_line2.setBackgroundColor(getResources().getColor(R.color.line_gray));
            } else if(!checkm.matches()){
                pwd2IsOk = false;
                btn_next.setEnabled(false);
                btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                v_line2.setBackgroundColor(getResources().getColor(R.color.line_gray));
            }else if (pwd2.length()<6){//正则表达式可以少判断一次
                pwd2IsOk = false;
                btn_next.setEnabled(false);
                btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                v_line2.setBackgroundColor(getResources().getColor(R.color.line_gray));
            } else {
                pwd2IsOk = true;
                v_line2.setBackgroundColor(getResources().getColor(R.color.black));
                if (pwdIsOk && pwd2IsOk) {
                    btn_next.setEnabled(true);
                    btn_next.setBackgroundResource(R.mipmap.login_btn_login_able);
                }
            }
        }
    };

    @Override
    public void onBackPressedSupport() {
        showDialog();
    }

    private void showDialog(){
        // Replaces whatever mMaterialDialog held, including a progress dialog, so later dismiss
        // calls act on this quit dialog.
        mMaterialDialog = new MaterialDialog(this)
                .setTitle(getString(R.string.quit))
                .setMessage(getString(R.string.reset_pwd_quit_tip))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming quit is handed to ActivityManager.resetPassword, the same
                        // call the reset success path makes.
                        ActivityManager.getInstance().resetPassword();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog and leaves both fields and their
                        // validation state unchanged.
                        mMaterialDialog.dismiss();
                    }
                });
        mMaterialDialog.show();
    }


    /**
     * Runs the debounced validation runnables on the UI thread. It is created with the activity,
     * so it exists before init attaches the watchers.
     */
    private MyHandler myHandler = new MyHandler(this);

    private static class MyHandler extends BaseUIHandler<SetPasswordActivity> {

        public MyHandler(SetPasswordActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The reference can return null once the activity is gone, and a finishing activity is
            // skipped too, so messages never touch views after the screen closes.
            SetPasswordActivity activity = ref.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                switch (msg.what) {

                }
            }
        }
    }

}
