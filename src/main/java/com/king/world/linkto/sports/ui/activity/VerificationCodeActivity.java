/*
 * Collects a four-digit email verification code, either for registration (type 0) or for a
 * password reset (any other type), and forwards it to SetPasswordActivity once the server accepts
 * it. initEventAndData reads type and email from the intent, requests a code right away and starts
 * watching the input field. Every edit posts delayRun, which spreads the digits over four boxes
 * and enables the verify button only at exactly four characters. A 60-second resend cooldown is
 * measured from the static MyApplication.codeLastTime. MyHandler drives the once-a-second
 * countdown (message 101) and the delayed keyboard (message 102).
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.controller.UserController;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationCodeActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_account;
    private TextView tv_num1;
    private TextView tv_num2;
    private TextView tv_num3;
    private TextView tv_num4;
    private TextView tv_times;
    private EditText ed_code;
    /**
     * Built as a field initializer, so it exists before any method here posts to it. See MyHandler
     * for how it ignores a finishing activity.
     */
    private MyHandler myHandler = new MyHandler(this);
    private Button btn_verification;
    private LinearLayout llyt_resent;
    private TextView tv_resent;
    private TextView tv_error_tip;

    /**
     * Any value other than 0 is handled as a reset. The value stays 0 when the intent carries no
     * extras.
     */
    private int type;//0 为注册  1为找回密码
    private String email;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_verification_code;
    }

    @Override
    protected void initToolbar() {
    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        tv_account = findViewById(R.id.tv_account);
        tv_num1 = findViewById(R.id.tv_num1);
        tv_num2 = findViewById(R.id.tv_num2);
        tv_num3 = findViewById(R.id.tv_num3);
        tv_num4 = findViewById(R.id.tv_num4);
        tv_times = findViewById(R.id.tv_times);
        ed_code = findViewById(R.id.ed_code);
        btn_verification = findViewById(R.id.btn_verification);
        llyt_resent = findViewById(R.id.llyt_resent);
        tv_resent = findViewById(R.id.tv_resent);
        tv_error_tip= findViewById(R.id.tv_error_tip);
        tv_title.setText(getString(R.string.retrieve_password));
        tv_title.setVisibility(View.VISIBLE);
        iv_back.setVisibility(View.VISIBLE);
        ed_code.setFocusable(true);
        ed_code.setFocusableInTouchMode(true);
        ed_code.requestFocus();
        // The verify button starts disabled with the disabled background, and only delayRun turns
        // it on.
        btn_verification.setBackgroundResource(R.mipmap.login_btn_login_disable);
        btn_verification.setEnabled(false);
        iv_back.setOnClickListener(this);
        btn_verification.setOnClickListener(this);
        llyt_resent.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData() {
        // Without extras, type stays 0, email stays null and no code is requested, but init still
        // sets up the input watcher.
        if(getIntent().getExtras() != null){
            type = getIntent().getExtras().getInt("type");
            email = getIntent().getExtras().getString("email");
            tv_account.setText(email);
            if(type == 0){
                sendEmailCode();
            }else {
                sendResetEmailCode();
            }
        }
        init();
    }

    private void checkVerificationCode(){
        final String code = ed_code.getText().toString();
        // The callback treats the reply string "0" as accepted. Any other reply, or a failure,
        // shows the error tip, which delayRun hides again on the next edit.
        new UserController().checkCode(email, code, type, new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object data) {
                String json = (String) data;
                if("0".equals(json)){
                    Intent intent = new Intent(VerificationCodeActivity.this, SetPasswordActivity.class);
                    // The code that was sent for checking is forwarded, so an edit made after
                    // tapping is not what gets forwarded.
                    intent.putExtra("code", code);
                    intent.putExtra("email", email);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }else {
                    tv_error_tip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFail(String msg) {
                tv_error_tip.setVisibility(View.VISIBLE);
            }
        });
    }

    private boolean checkSendTime(){
        long nowTimes = System.currentTimeMillis();
        // True only when more than 60 000 ms have passed since the last successful send. For
        // example, a last send at 10 000 with now at 70 000 gives exactly 60 000, which is not
        // enough. Because codeLastTime is static, the cooldown is shared by registration and reset
        // requests and across screens.
        return (nowTimes - MyApplication.codeLastTime) > (60 * 1000);
    }

    private void sendEmailCode(){
        //邮箱验证
        if(!checkSendTime()){
            // Inside the cooldown no request is made. The toast shows the remaining whole seconds:
            // a last send at 0 with now at 45 500 gives (60 000 − 45 500) / 1000 = 14. Message 101
            // then starts the countdown display.
            Toast.makeText(this,(((MyApplication.codeLastTime + (60 * 1000)) - System.currentTimeMillis()) / 1000) + getString(R.string.not_repeat_code), Toast.LENGTH_SHORT).show();
            myHandler.sendEmptyMessageDelayed(101, 1000);
            return;
        }
        new UserController().getEmailCode(email, new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object data) {
                // The cooldown clock starts only on a successful send, so a failed send keeps the
                // earlier time and allows an immediate retry.
                MyApplication.codeLastTime = System.currentTimeMillis();
                myHandler.sendEmptyMessageDelayed(101, 1000);
                Toast.makeText(VerificationCodeActivity.this, getString(R.string.code_send_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String msg) {
                try {
                    // The failure message is parsed as JSON. If it is not JSON, the catch swallows
                    // the error, and neither the toast nor the resend-link reset happens.
                    JSONObject jsonObj = new JSONObject(msg);
                    Toast.makeText(VerificationCodeActivity.this, getString(R.string.code_send_fail), Toast.LENGTH_SHORT).show();
                    showResent();
                    // A status of 21003 closes the screen after the toast instead of waiting for a
                    // code.
                    if(jsonObj.getString("status").equals("21003")){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void sendResetEmailCode(){
        //邮箱验证
        if(!checkSendTime()){
            Toast.makeText(this,(((MyApplication.codeLastTime + (60 * 1000)) - System.currentTimeMillis()) / 1000) + getString(R.string.not_repeat_code), Toast.LENGTH_SHORT).show();
            myHandler.sendEmptyMessageDelayed(101, 1000);
            return;
        }
        // Same flow as sendEmailCode but through getResetEmailCode. Here the screen closes on
        // status 21004 instead.
        new UserController().getResetEmailCode(email, new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object data) {
                MyApplication.codeLastTime = System.currentTimeMillis();
                myHandler.sendEmptyMessageDelayed(101, 1000);
                Toast.makeText(VerificationCodeActivity.this, getString(R.string.code_send_success), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFail(String msg) {
                try {
                    JSONObject jsonObj = new JSONObject(msg);
                    Toast.makeText(VerificationCodeActivity.this, getString(R.string.code_send_fail), Toast.LENGTH_SHORT).show();
                    showResent();
                    if(jsonObj.getString("status").equals("21004")){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void init(){
        // The keyboard is not opened here directly; message 102 asks for it 200 ms later.
        myHandler.sendEmptyMessageDelayed(102, 200);
        ed_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // delayRun is set when the activity is constructed. Removing a pending copy before
                // posting means edits in quick succession leave at most one refresh queued.
                if (delayRun != null) {
                    //每次editText有变化的时候，则移除上次发出的线程
                    myHandler.removeCallbacks(delayRun);
                }
                //刷新验证码显示
                myHandler.post(delayRun);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_verification:
                checkVerificationCode();
                break;
            case R.id.llyt_resent:
                // Resend repeats the request that matches this screen's type, including its
                // cooldown check.
                if(type == 0){
                    sendEmailCode();
                }else {
                    sendResetEmailCode();
                }
                break;
        }
    }

    public void showResentTimes() {
        // Remaining whole seconds of the cooldown. While the value is positive, message 101 is
        // posted again a second later, so the countdown repeats itself. Once the value reaches 0
        // or less, the loop stops and the resend link is enabled again in green.
        long times = ((MyApplication.codeLastTime + (60 * 1000)) - System.currentTimeMillis()) / 1000;
        if (times > 0) {
            tv_times.setText(times + "s");
            myHandler.sendEmptyMessageDelayed(101, 1000);
            tv_resent.setTextColor(getResources().getColor(R.color.text_light_black));
            llyt_resent.setEnabled(false);
        } else {
            tv_times.setText("");
            tv_resent.setTextColor(getResources().getColor(R.color.text_green));
            llyt_resent.setEnabled(true);
        }
    }

    /**
     * Called after a failed send to enable resending at once and clear any countdown text.
     */
    private void showResent() {
        tv_times.setText("");
        tv_resent.setTextColor(getResources().getColor(R.color.text_green));
        llyt_resent.setEnabled(true);
    }

    public void showSoftInput() {
        /*调用系统输入法*/
        InputMethodManager inputManager = (InputMethodManager) ed_code.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 requests the keyboard with no extra options. ed_code was given focus in
        // onViewCreated, so the keyboard targets it.
        inputManager.showSoftInput(ed_code, 0);
    }

    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            // Any edit hides the error tip left by a failed check.
            tv_error_tip.setVisibility(View.INVISIBLE);
            String test = ed_code.getText().toString();
            if(!TextUtils.isEmpty(test)){
                // Box i shows character i of the text; for example, "73" fills the first two boxes
                // and blanks the last two. Lengths above four match no case and leave the boxes as
                // they were.
                switch (test.length()){
                    case 1:
                        String s1_1 = test.substring(0, 1);
                        tv_num1.setText(s1_1);
                        tv_num2.setText("");
                        tv_num3.setText("");
                        tv_num4.setText("");
                        break;
                    case 2:
                        String s1_2 = test.substring(0, 1);
                        String s2_2 = test.substring(1, 2);
                        tv_num1.setText(s1_2);
                        tv_num2.setText(s2_2);
                        tv_num3.setText("");
                        tv_num4.setText("");
                        break;
                    case 3:
                        String s1_3 = test.substring(0, 1);
                        String s2_3 = test.substring(1, 2);
                        String s3_3 = test.substring(2, 3);
                        tv_num1.setText(s1_3);
                        tv_num2.setText(s2_3);
                        tv_num3.setText(s3_3);
                        tv_num4.setText("");
                        break;
                    case 4:
                        String s1_4 = test.substring(0, 1);
                        String s2_4 = test.substring(1, 2);
                        String s3_4 = test.substring(2, 3);
                        String s4_4 = test.substring(3, 4);
                        tv_num1.setText(s1_4);
                        tv_num2.setText(s2_4);
                        tv_num3.setText(s3_4);
                        tv_num4.setText(s4_4);
                        break;
                }
            }else {
                tv_num1.setText("");
                tv_num2.setText("");
                tv_num3.setText("");
                tv_num4.setText("");
            }
            // Only exactly four characters enable verification. The isEmpty test is already
            // covered by the length check.
            if(TextUtils.isEmpty(ed_code.getText().toString()) || ed_code.getText().toString().length() != 4){
                btn_verification.setEnabled(false);
                btn_verification.setBackgroundResource(R.mipmap.login_btn_login_disable);
            }else {
                btn_verification.setEnabled(true);
                btn_verification.setBackgroundResource(R.mipmap.login_btn_login_able);
            }
        }
    };

    private static class MyHandler extends BaseUIHandler<VerificationCodeActivity> {
        public MyHandler(VerificationCodeActivity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Returns early when the activity is gone or finishing, so delayed countdown or
            // keyboard messages do not touch a screen that is closing.
            VerificationCodeActivity activity = ref.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // 101 redraws the countdown, which may post the next 101, and 102 opens the
                // keyboard. Other codes are ignored.
                case 101:
                    activity.showResentTimes();
                    break;
                case 102:
                    activity.showSoftInput();
                    break;
            }
        }
    }
}
