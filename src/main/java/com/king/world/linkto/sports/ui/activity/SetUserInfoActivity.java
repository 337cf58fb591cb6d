/*
 * Collects a nickname and a gender on one screen, saves them through UserController and then moves
 * on via ActivityManager.startUseAndJump, passing along the isBind value read from the launching
 * Intent. Text typed into the nickname field passes through an input filter that drops inserted
 * text containing certain symbol ranges. A text watcher then drives the Use button through the
 * shared delayRun task posted on myHandler. Gender is kept as the string "0" for the male control
 * and "1" for the female one, and setGender repaints both controls from it. Skip, and the confirm
 * button of the dialog opened by the back key, go on without saving.
 */
package com.king.world.linkto.sports.ui.activity;

import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsavan.library.system.widget.MaterialDialog;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.ActivityManager;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SetUserInfoActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_male;
    private ImageView iv_female;
    private ImageView iv_del_nickname;
    private EditText ed_nickname;
    private TextView tv_male;
    private TextView tv_female;
    private Button btn_use;
    private Button btn_skip;
    private View v_line1;
    private MaterialDialog mMaterialDialog;
    /**
     * Sent to the server and stored locally as it stands: "0" when the male icon was last tapped,
     * "1" for female; initEventAndData sets it to "0".
     */
    private String gender;
    /**
     * Copied from the field on every edit, before the debounce fires, so startUsing sends the
     * latest text rather than what delayRun last checked.
     */
    private String nickname;
    /**
     * Read from the launching Intent, 0 when the extra is missing, and passed unchanged to every
     * startUseAndJump call in this class.
     */
    private int isBind;
    /**
     * Created with the activity so delayRun can be posted and removed on it from the first
     * keystroke.
     */
    private MyHandler myHandler=new MyHandler(SetUserInfoActivity.this);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_set_userinfo;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        btn_skip=findViewById(R.id.btn_skip);
        btn_use=findViewById(R.id.btn_use);
        iv_male=findViewById(R.id.iv_male);
        iv_female=findViewById(R.id.iv_female);
        iv_del_nickname=findViewById(R.id.iv_del_nickname);
        tv_male=findViewById(R.id.tv_male);
        tv_female=findViewById(R.id.tv_female);
        ed_nickname=findViewById(R.id.ed_nickname);
        v_line1=findViewById(R.id.v_line1);
        // The Use button starts disabled; in this class only delayRun enables it, and only when it
        // sees a non-empty nickname.
        btn_use.setBackgroundResource(R.mipmap.login_btn_login_disable);
        btn_use.setEnabled(false);

        btn_skip.setOnClickListener(this);
        btn_use.setOnClickListener(this);
        iv_male.setOnClickListener(this);
        iv_female.setOnClickListener(this);
        iv_del_nickname.setOnClickListener(this);
    }

    /**
     * Needs ed_nickname already bound by onViewCreated, because it installs the filter and the
     * watcher on it; it also writes the first-run preference as false each time it runs.
     */
    @Override
    protected void initEventAndData() {
        isBind = this.getIntent().getIntExtra("isBind", 0);
        SharedPreferencesUtils.setIsFirst(false);
        gender="0";
        InputFilter[] filters = {new InputFilter() {

            // Matches characters in the two listed surrogate-pair ranges and in the U+2600 to
            // U+27FF block.
            Pattern emoji = Pattern.compile(
                    "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27ff]",
                    Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {

                // The whole source is scanned, not only start..end, and a single match rejects the
                // entire inserted chunk: returning "" inserts nothing, so a pasted name containing
                // one matching symbol is dropped completely, while returning null keeps the input
                // unchanged.
                Matcher emojiMatcher = emoji.matcher(source);
                if (emojiMatcher.find()) {

                    return "";
                }
                return null;
            }
        }};

        ed_nickname.setFilters(filters);
        ed_nickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(delayRun != null){
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    myHandler.removeCallbacks(delayRun);
                }
                nickname = s.toString();
                if (TextUtils.isEmpty(nickname)) {
                    delayRun.run();
                }
                // Debounce: the Use button's state updates 1200 ms after the last edit, except
                // that an empty nickname disables it at once.
                // Nickname itself is updated at once, so the button can lag the text by up to 1.2
                // s.
                myHandler.postDelayed(delayRun, 1200);
            }
        });
    }
    /**
     * Shared debounce task that sets the underline colour and the Use button's look and enabled
     * state from the nickname field. It reads the field when it runs, so a late run reflects the
     * latest text: typing "ab" and then deleting to "a" within 1.2 s leaves one pending run, which
     * enables the button for "a".
     */
    private Runnable delayRun=new Runnable() {
        @Override
        public void run() {
            if (TextUtils.isEmpty(nickname)){
                v_line1.setBackgroundColor(getResources().getColor(R.color.line_gray));
                btn_use.setBackgroundResource(R.mipmap.login_btn_login_disable);
                btn_use.setEnabled(false);
            }else {
                v_line1.setBackgroundColor(getResources().getColor(R.color.black));
                btn_use.setBackgroundResource(R.mipmap.login_btn_login_able);
                btn_use.setEnabled(true);
            }
        }
    };



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_skip:
                ActivityManager.getInstance().startUseAndJump(this,isBind);
                break;
            case R.id.btn_use:
                startUsing();
                break;
            case R.id.iv_female:
                gender="1";
                setGender();
                break;
            case R.id.iv_male:
                gender="0";
                setGender();
                break;
            case R.id.iv_del_nickname:
                // Clearing the text fires afterTextChanged with an empty string, which disables
                // the Use button at once through the watcher.
                ed_nickname.setText("");
                break;
            default:
                break;
        }
    }
    /**点击应用，保存用户信息后进入主页*/
    private void startUsing() {
        // Only nickname and gender carry values; the other five data arguments of changeUserInfo
        // are passed as null.
        new UserController().changeUserInfo(null, nickname, null,
                null, null,  gender,
                null, new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object obj) {
                // Preferences are written only after the server accepts the change; on failure
                // onFail shows the error message in a toast, the preferences stay as they were and
                // the user stays on this screen.
                SharedPreferencesUtils.setNickname(nickname);
                SharedPreferencesUtils.setGender(gender);
                Toast.makeText(getApplicationContext(),getString(R.string.save_successfully), Toast.LENGTH_SHORT).show();
                ActivityManager.getInstance().startUseAndJump(SetUserInfoActivity.this,isBind);
            }

            @Override
            public void onFail(String errmsg) {
                Toast.makeText(SetUserInfoActivity.this, errmsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Treats "0" as male and any other value as female, switching the icons and label colours of
     * both controls together so that exactly one of them looks selected.
     */
    private void setGender() {
        if (gender.equals("0")) {
            iv_male.setImageResource(R.mipmap.login_btn_male_selected);
            iv_female.setImageResource(R.mipmap.login_btn_female_normal);
            tv_male.setTextColor(getResources().getColor(R.color.text_blue_new));
            tv_female.setTextColor(getResources().getColor(R.color.text_tip_gray));
        } else {
            iv_male.setImageResource(R.mipmap.login_btn_male_normal);
            iv_female.setImageResource(R.mipmap.login_btn_female_selected);
            tv_male.setTextColor(getResources().getColor(R.color.text_tip_gray));
            tv_female.setTextColor(getResources().getColor(R.color.text_pink));
        }
    }
    /**
     * The positive button continues exactly as Skip does, without saving, and the negative one
     * only dismisses. The dialog is kept in mMaterialDialog because the cancel listener reads that
     * field when tapped, which is after the assignment.
     */
    private void showDialog(){
        mMaterialDialog=new MaterialDialog(this)
                .setTitle(getString(R.string.quit))
                .setMessage(getString(R.string.quit_tip))
                .setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityManager.getInstance().startUseAndJump(SetUserInfoActivity.this,isBind);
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
    /**
     * Does not call the superclass, so the back key only opens the quit dialog instead of
     * finishing this screen.
     */
    @Override
    public void onBackPressedSupport() {
        showDialog();
    }
    /**
     * Serves as the queue for delayRun's delayed posts. handleMessage returns early when ref.get()
     * yields null or the activity is finishing, and it defines no message codes of its own.
     */
    private static class MyHandler extends BaseUIHandler<SetUserInfoActivity> {
        public MyHandler(SetUserInfoActivity ref) {
            super(ref);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SetUserInfoActivity activity = ref.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }
                switch (msg.what){
                    default:
                        break;
                }
            }
        }
    }


}
