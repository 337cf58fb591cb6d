/*
 * Lets the user enter either an email address or a mobile number to register. As the text changes,
 * it checks the format locally to enable the Next button. On Next it asks
 * UserController.checkEmail whether that value is already registered. A result of "0" shows a
 * toast; any other result opens SetPasswordActivity with the entry. Two tab buttons switch the
 * single input field between email mode and phone mode, changing its hint, keyboard and length
 * limit. Each tab tap also resets MyApplication.codeLastTime.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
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
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.controller.UserController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_title;
    private Button btn_next;
    private Button btn_right;
    private Button btn_email;
    private Button btn_phone;
    private EditText ed_email;
    private ImageView iv_del_email;
    private View v_line;

    /**
     * Holds the current field text. afterTextChanged writes it untrimmed and the Next handler
     * writes it trimmed. The success callback reads it to pass to SetPasswordActivity, so it must
     * not change between the tap and the reply.
     */
    private String email;
    /**
     * Only decides whether a tab tap is a real mode change that clears and re-limits the field.
     * Next accepts either format whatever this value is.
     */
    private int type = 0;   //登陆方式：0->使用邮箱注册，1->使用手机号注册

    private MyHandler myHandler = new MyHandler(this);
    private MaterialDialog mMaterialDialog;

    private static class MyHandler extends BaseUIHandler<RegisterActivity> {
        public MyHandler(RegisterActivity mActivity) {
            super(mActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early when the activity is gone or finishing, so any handling added after
            // these checks never touches a dead screen.
            RegisterActivity mActivity = ref.get();
            if (mActivity == null) {
                return;
            }
            if (mActivity.isFinishing()) {
                return;
            }
        }

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.register));
        tv_title.setVisibility(View.VISIBLE);
        btn_next = (Button) findViewById(R.id.btn_next);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        btn_next.setOnClickListener(this);
        // Next starts disabled with the disabled background. Only the text watcher turns it on,
        // once the text passes emailFormat or checkPhoneNum.
        btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
        btn_next.setEnabled(false);
        btn_right = (Button) findViewById(R.id.btn_right);
        btn_right.setVisibility(View.VISIBLE);
        btn_right.setText(getString(R.string.private_policy));
        iv_del_email = (ImageView) findViewById(R.id.iv_del_email);
        btn_email = (Button) findViewById(R.id.btn_email);
        btn_phone = (Button) findViewById(R.id.btn_phone);
        v_line = findViewById(R.id.v_line);
        ed_email = (EditText) findViewById(R.id.ed_email);
        iv_back.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        btn_email.setOnClickListener(this);
        btn_phone.setOnClickListener(this);
        iv_del_email.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initEventAndData() {
        // init dereferences ed_email, so it relies on onViewCreated having already looked the
        // field up.
        init();
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_right:
                Intent intent = new Intent(RegisterActivity.this, WebViewActivity.class);
                // The right-hand button is labelled with the private_policy string and opens
                // WebViewActivity with the int extra "type" set to 1.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;

            case R.id.btn_email:
                // Clearing and re-filtering happen only when the mode actually changes, so tapping
                // the active tab keeps the typed text. The setText("") fires afterTextChanged,
                // which disables Next and hides the delete icon.
                if (type == 1) {
                    type = 0;
                    ed_email.setText("");
                    // 50 matches the length cap in emailFormat, so the field cannot hold an
                    // address that emailFormat would reject for length alone.
                    ed_email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
                }
                ed_email.setHint(R.string.plz_input_email);
                ed_email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                btn_email.setTextColor(getResources().getColor(R.color.text_black));
                btn_phone.setTextColor(getResources().getColor(R.color.text_light_black));
                // Reset on every tap of either tab, including the tab already selected.
                MyApplication.codeLastTime = 0;
                break;

            case R.id.btn_phone:
                if (type == 0) {
                    type = 1;
                    ed_email.setText("");
                    // 11 is exactly the length checkPhoneNum accepts: a 3-digit prefix plus 8
                    // digits.
                    ed_email.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                }
                ed_email.setHint(R.string.enter_phone_num);
                ed_email.setInputType(InputType.TYPE_CLASS_PHONE);
                btn_email.setTextColor(getResources().getColor(R.color.text_light_black));
                btn_phone.setTextColor(getResources().getColor(R.color.text_black));
                MyApplication.codeLastTime = 0;
                break;

            case R.id.btn_next:
                email = ed_email.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.email_not_null), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rejected only when the text is neither a valid email nor a valid phone number,
                // whichever tab is selected.
                if (!emailFormat(email) && !checkPhoneNum(email)) {
                    Toast.makeText(RegisterActivity.this, getString(R.string.email_error), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new progress dialog is built on each tap. It cannot be dismissed by touching
                // outside it, so it closes only in onSuccess or onFail.
                mMaterialDialog = new MaterialDialog(this);
                View view = LayoutInflater.from(this).inflate(R.layout.progressbar_item, null);
                mMaterialDialog.setCanceledOnTouchOutside(false);
                mMaterialDialog.setView(view).show();
                new UserController().checkEmail(email, new UserController.UserCallbackListener() {
                    @Override
                    public void onSuccess(Object data) {
                        if (mMaterialDialog != null) {
                            mMaterialDialog.dismiss();
                        }
                        // The string "0" from checkEmail means the value is already registered.
                        // Any other string counts as free and moves on to setting a password.
                        if ("0".equals((String) data)) {
                            Toast.makeText(getApplicationContext(), getString(R.string.email_registered), Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(RegisterActivity.this, SetPasswordActivity.class);
                            intent.putExtra("email", email);
                            // The "type" extra is always 0 here, even when the entry is a phone
                            // number and the field type is 1.
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onFail(String failString) {
                        // Failure only closes the dialog; the user gets no message and stays on
                        // this screen.
                        if (mMaterialDialog != null) {
                            mMaterialDialog.dismiss();
                        }
                    }
                });
                break;

            case R.id.iv_del_email:
                // Clearing the text fires the watcher, which hides this icon again and disables
                // Next.
                ed_email.setText("");
                break;
        }
    }

    public void init() {

        /**
         * 输入框监听事件
         */
        ed_email.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cancels any delayRun still pending on myHandler before the new text is
                // evaluated.
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    myHandler.removeCallbacks(delayRun);
                }

                // The email check runs first and the phone check second. Either match enables Next
                // and blackens the underline. The delete icon shows whenever the text is
                // non-empty, valid or not.
                email = s.toString();
                if (emailFormat(email)) {
                    btn_next.setEnabled(true);
                    btn_next.setBackgroundResource(R.mipmap.login_btn_login_able);
                    v_line.setBackgroundColor(getResources().getColor(R.color.black));
                    iv_del_email.setVisibility(View.VISIBLE);
                } else if (checkPhoneNum(email)) {
                    btn_next.setEnabled(true);
                    btn_next.setBackgroundResource(R.mipmap.login_btn_login_able);
                    v_line.setBackgroundColor(getResources().getColor(R.color.black));
                    iv_del_email.setVisibility(View.VISIBLE);
                } else {
                    btn_next.setEnabled(false);
                    btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                    v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
                    if (TextUtils.isEmpty(email)) {
                        iv_del_email.setVisibility(View.GONE);
                    } else {
                        iv_del_email.setVisibility(View.VISIBLE);

                    }
                }
            }
        });
    }

    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {  //在这里调用服务器的接口，获取数据
            if (emailFormat(email)) {    //邮箱格式正确
                new UserController().checkEmail(email, new UserController.UserCallbackListener() {
                    @Override
                    public void onSuccess(Object data) {
                        if ("0".equals((String) data)) {
                            btn_next.setEnabled(false);
                            btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                            v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
                            Toast.makeText(getApplicationContext(), getString(R.string.email_registered), Toast.LENGTH_SHORT).show();
                        } else {
                            btn_next.setEnabled(true);
                            btn_next.setBackgroundResource(R.mipmap.login_btn_login_able);
                            v_line.setBackgroundColor(getResources().getColor(R.color.black));
                        }
                    }

                    @Override
                    public void onFail(String failString) {

                    }
                });
            } else if (checkPhoneNum(email)) { //号码格式正确
                new UserController().checkEmail(email, new UserController.UserCallbackListener() {
                    @Override
                    public void onSuccess(Object data) {
                        if ("0".equals((String) data)) {
                            btn_next.setEnabled(false);
                            btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                            v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
                            Toast.makeText(getApplicationContext(), getString(R.string.phone_registered), Toast.LENGTH_SHORT).show();
                        } else {
                            btn_next.setEnabled(true);
                            btn_next.setBackgroundResource(R.mipmap.login_btn_login_able);
                            v_line.setBackgroundColor(getResources().getColor(R.color.black));
                        }
                    }

                    @Override
                    public void onFail(String failString) {

                    }
                });
            } else {   //即不是邮箱格式也不是手机号码格式
                btn_next.setEnabled(false);
                btn_next.setBackgroundResource(R.mipmap.login_btn_login_disable);
                v_line.setBackgroundColor(getResources().getColor(R.color.line_gray));
            }
        }
    };

    /**
     * 验证输入的邮箱格式是否符合
     *
     * @return 是否合法
     */
    private boolean emailFormat(String emailStr) {
        boolean tag = true;
        // Cheap rejections run before the regex: empty or null, no '@', or more than 50
        // characters.
        if (TextUtils.isEmpty(emailStr)) {
            return false;
        }
        if (emailStr.indexOf('@') == -1) {
            return false;
        }
        if (emailStr.length() > 50) {
            return false;
        }
        if (emailStr.endsWith(".")) {
            return false;
        }
        // "a@b..com" would otherwise match, with "b." as the domain and "com" as the suffix, so
        // doubled dots are refused here.
        if (emailStr.contains("..")) {
            return false;
        }
        final String pattern1 = "^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$";
        final Pattern pattern = Pattern.compile(pattern1, Pattern.CASE_INSENSITIVE);
        final Matcher mat = pattern.matcher(emailStr);
        if (!mat.matches()) {
            tag = false;
        }
        return tag;
    }

    /**
     * 验证手机号码是否正确
     *
     * @param phoneNum 手机号码
     * @return 是否合法
     */
    private boolean checkPhoneNum(String phoneNum) {

        // Accepts exactly 11 digits: one of the listed 3-digit prefixes beginning with 1, then 8
        // more digits. "13812345678" passes ("138" + 8 digits); "12012345678" fails. Spaces, '+'
        // and separators are not allowed.
        final String pattern = "^((13[0-9])|(14[579])|(15([0-3]|[5-9]))|(16[6])|(17[0135678])|(18[0135-9])|(19[89]))\\d{8}$";
        final Pattern p = Pattern.compile(pattern);
        final Matcher m = p.matcher(phoneNum);
        return m.matches();
    }

}
