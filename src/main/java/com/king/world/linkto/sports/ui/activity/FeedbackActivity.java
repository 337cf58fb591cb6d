/*
 * Collects feedback text and an optional email, checks them locally and sends them with
 * UserController.feedback. onClick routes the send button to submitFeedbackToServer, which stops
 * with a toast at the first failed check; the screen closes only after the controller reports
 * success.
 */
package com.king.world.linkto.sports.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.contract.FeedbackContract;
import com.king.world.linkto.sports.controller.UserController;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description： 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, FeedbackContract {
    private ImageView iv_back;
    private TextView tv_title;
    private EditText ed_content;
    private EditText ed_email;
    private Button btn_send;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initToolbar() {

    }

    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.feedback));
        iv_back.setImageResource(R.mipmap.all_back);
        iv_back.setVisibility(View.VISIBLE);
        ed_content = (EditText) findViewById(R.id.ed_content);
        ed_email = (EditText) findViewById(R.id.ed_email);
        btn_send = (Button) findViewById(R.id.btn_send);

        iv_back.setOnClickListener(this);
        btn_send.setOnClickListener(this);

    }

    @Override
    protected void initEventAndData() {

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_send:
                submitFeedbackToServer();
                break;
            default:
                break;
        }

    }

    //reg email
    private boolean emailFormat(String email) {
        boolean tag = true;
        final String pattern1 = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        final Pattern pattern = Pattern.compile(pattern1);
        final Matcher mat = pattern.matcher(email);
        if (!mat.matches()) {
            tag = false;
        }
        return tag;
    }

    @Override
    public void submitFeedbackToServer() {
        // Both fields are trimmed, so content made only of spaces counts as empty and is rejected.
        String content = ed_content.getText().toString().trim();
        String email = ed_email.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this,getString(R.string.content_not_null), Toast.LENGTH_SHORT).show();
            return;
        }
        // The email is optional: an empty field skips the format check and is sent as an empty
        // string.
        if(!TextUtils.isEmpty(email)){
            if(!emailFormat(email)){
                Toast.makeText(this, getString(R.string.email_error2), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        UserController controller = new UserController();
        // The first argument is fixed at 1. On failure the controller's message is shown and the
        // screen stays open with the text kept, so the user can try again.
        controller.feedback(1, content, email, new UserController.UserCallbackListener() {
            @Override
            public void onSuccess(Object obj) {
                Toast.makeText(FeedbackActivity.this,getString(R.string.feedback_success), Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onFail(String msg) {
                Toast.makeText(FeedbackActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
