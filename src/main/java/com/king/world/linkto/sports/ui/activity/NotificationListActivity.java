/*
 * Shows one switch per notification source and keeps each switch tied to a flag held in
 * MyApplication. onViewCreated finds the switches and sets each from its stored flag.
 * initEventAndData then attaches the listeners, so that initial state fires none of them. Each
 * listener writes its flag back at once, and the call and SMS switches also start or stop the
 * matching MainService listener. Leaving the screen saves nothing extra, because every change has
 * already been written.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.jalrarel.main.MainService;

/**
 * Keeps only view references; all notification state lives in MyApplication's static flags.
 */
public class NotificationListActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    private TextView tv_title;
    /**
     * These four field lines declare seventeen switches. Each one pairs with one MyApplication
     * getter in onViewCreated and one setter in initEventAndData, so adding a source means
     * touching the fields, both methods and the layout.
     */
    private Switch  switch_call,switch_sms,switch_wechat,switch_qq,switch_facebook;
    private Switch  switch_twitter,switch_linkedin,switch_whatsApp,switch_line,switch_instagram;
    private Switch  switch_snapchat,switch_skype,switch_gmail,switch_other_app,switch_outlook;
    private Switch  switch_messenger,switch_viber;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_notify_list;
    }

    @Override
    protected void initToolbar() {

    }
    @Override
    protected void onViewCreated() {
        super.onViewCreated();
        // The back button is the only toolbar control used here. It is made visible and routed to
        // onClick.
        iv_back = (ImageView)findViewById(R.id.iv_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText(getString(R.string.notify_app));
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(this);

        // All lookups must finish before the setChecked calls below. Each id must exist in
        // activity_notify_list, or the later setChecked call on that field fails.
        switch_call = (Switch)findViewById(R.id.switch_call);
        switch_sms = (Switch)findViewById(R.id.switch_sms);
        switch_wechat = (Switch)findViewById(R.id.switch_wechat);
        switch_qq = (Switch)findViewById(R.id.switch_qq);
        switch_facebook = (Switch)findViewById(R.id.switch_facebook);
        switch_twitter = (Switch)findViewById(R.id.switch_twitter);
        switch_linkedin = (Switch)findViewById(R.id.switch_linkedin);

        switch_whatsApp = (Switch)findViewById(R.id.switch_whatsApp);
        switch_line = (Switch)findViewById(R.id.switch_line);
        switch_instagram = (Switch)findViewById(R.id.switch_instagram);
        switch_snapchat = (Switch)findViewById(R.id.switch_snapchat);
        switch_skype = (Switch)findViewById(R.id.switch_skype);
        switch_gmail = (Switch)findViewById(R.id.switch_gmail);
        switch_other_app = (Switch)findViewById(R.id.switch_other_app);

        switch_outlook = (Switch)findViewById(R.id.switch_outlook);
        switch_messenger = (Switch)findViewById(R.id.switch_messenger);
        switch_viber = (Switch)findViewById(R.id.switch_viber);

        // Initial states are applied before any listener exists, so opening the screen never
        // starts or stops a service.
        switch_call.setChecked(MyApplication.isNotifyCall());
        switch_sms.setChecked(MyApplication.isNotifySMS());
        switch_wechat.setChecked(MyApplication.isNotifyWechat());
        switch_qq.setChecked(MyApplication.isNotifyQQ());
        switch_facebook.setChecked(MyApplication.isNotifyFacebook());
        switch_twitter.setChecked(MyApplication.isNotifyTwitter());
        switch_linkedin.setChecked(MyApplication.isNotifyLinkedin());

        switch_whatsApp.setChecked(MyApplication.isNotifyWhatsApp());
        switch_line.setChecked(MyApplication.isNotifyLine());
        switch_instagram.setChecked(MyApplication.isNotifyInstagram());
        switch_snapchat.setChecked(MyApplication.isNotifySnapchat());
        switch_skype.setChecked(MyApplication.isNotifySkype());
        switch_gmail.setChecked(MyApplication.isNotifyGmail());
        switch_other_app.setChecked(MyApplication.isNotifyOther());

        switch_outlook.setChecked(MyApplication.isNotifyOutlook());
        switch_messenger.setChecked(MyApplication.isNotifyMessenge());
        switch_viber.setChecked(MyApplication.isNotifyViber());
    }

    @Override
    protected void initEventAndData() {
        // The flag is written first, then the call service is started or stopped to match. Call
        // and SMS are the only switches that drive a service.
        switch_call.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyCall(b);
                if (b) {
                    MainService.getInstance().startCallService();
                } else {
                    MainService.getInstance().stopCallService();
                }
            }
        });
        // Mirrors the call switch: it stores the SMS flag, then starts or stops the SMS service.
        switch_sms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifySMS(b);
                if (b) {
                    MainService.getInstance().startSmsService();
                } else {
                    MainService.getInstance().stopSmsService();
                }
            }
        });

        // From here on, each listener only stores its own flag and makes no service call.
        switch_wechat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyWechat(b);
            }
        });
        switch_qq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyQQ(b);
            }
        });
        switch_facebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyFacebook(b);
            }
        });
        switch_twitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyTwitter(b);
            }
        });
        switch_linkedin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyLinkedin(b);
            }
        });
        switch_whatsApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyWhatsApp(b);
            }
        });
        switch_line.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyLine(b);
            }
        });
        switch_instagram.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyInstagram(b);
            }
        });
        switch_snapchat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifySnapchat(b);
            }
        });
        switch_skype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifySkype(b);
            }
        });
        switch_gmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyGmail(b);
            }
        });
        // The catch-all switch maps to the isNotifyOther and setIsNotifyOther pair.
        switch_other_app.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyOther(b);
            }
        });
        // Listeners are independent because each touches only its own flag, so their registration
        // order does not matter.
        switch_messenger.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyMessenge(b);
            }
        });
        switch_outlook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyOutlook(b);
            }
        });
        switch_viber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MyApplication.setIsNotifyViber(b);
            }
        });
    }

    /**
     * Only the back button is registered with this listener. Finishing needs no save step, since
     * every toggle was written as it happened.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
