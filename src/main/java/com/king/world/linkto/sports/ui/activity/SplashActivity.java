/*
 * Shows a full-screen splash, records the first-launch time, and after a 2-second delay picks the
 * next screen. That is the user guide when not logged in, or MainActivity after asking
 * UserController whether a watch is bound. The delay runs through MyHandler, which drops the jump
 * if the activity is gone or finishing, and a redundant launch into an existing task is closed in
 * initToolbar.
 */
package com.king.world.linkto.sports.ui.activity;

import android.content.Intent;
import android.os.Message;
import android.view.WindowManager;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.BaseUIHandler;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.contract.SplashContract;
import com.king.world.linkto.sports.controller.UserController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

public class SplashActivity extends BaseActivity implements SplashContract {
    private MyHandler myHandler = new MyHandler(this);

    @Override
    protected void initToolbar() {
        // If the task is only being brought to the front, or a launcher ACTION_MAIN start lands in
        // a task this activity does not root, the splash finishes at once so the running task
        // resumes instead of starting over.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                finish();
                return;
            }
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initEventAndData() {
        try {
            // The first-start time is stored only when isFirst reports a first launch; any
            // preference error is printed, and the delayed jump is still scheduled.
            if (SharedPreferencesUtils.isFirst()) {
                //如果是第一次启动 设置进入时间
                SharedPreferencesUtils.setComeTime(System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Message 1, delivered after 2000 ms, makes MyHandler call jumpToActivity.
        myHandler.sendEmptyMessageDelayed(1, 2 * 1000);
    }

    @Override
    public void jumpToActivity() {
        if (SharedPreferencesUtils.isLogin()) {
            // A status of 1 opens MainActivity plainly; any other status, or a failed request,
            // opens it with the "type" extra set to 1. The splash finishes in every branch.
            new UserController().isBindWatch(new UserController.UserCallbackListener() {
                @Override
                public void onSuccess(Object object) {
                    int status = (int)object;
                    if (status == 1) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.putExtra("type", 1);
                        startActivity(intent);
                    }
                    finish();
                }

                @Override
                public void onFail(String error) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                }
            });
        } else {
            startActivity(new Intent(this, UserGuideActivity.class));
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    private static class MyHandler extends BaseUIHandler<SplashActivity> {
        public MyHandler(SplashActivity object) {
            super(object);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null ref or a finishing activity drops the message so no screen is launched from a
            // closed splash; only message 1 is acted on.
            SplashActivity ref = this.ref.get();
            if (ref != null) {
                if (ref.isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 1:
                        ref.jumpToActivity();
                        break;
                }
            }
        }
    }
}
