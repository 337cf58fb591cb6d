/*
 * Shows the user's profile summary, with name, avatar, step goal, join date and gender icon, and
 * opens other screens from its rows. showDefaultData reads every value from SharedPreferencesUtils
 * and runs whenever the fragment comes to the front, through onResume or onHiddenChanged. The six
 * rows share one click handler that starts an activity chosen by view id.
 */
package com.king.world.linkto.sports.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.fragment.BaseFragment;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.FeedbackActivity;
import com.king.world.linkto.sports.ui.activity.MovingTargetActivity;
import com.king.world.linkto.sports.ui.activity.PersonalInformationActivity;
import com.king.world.linkto.sports.ui.activity.SettingActivity;
import com.king.world.linkto.sports.ui.activity.UnitSettingActivity;
import com.king.world.linkto.sports.ui.activity.WebViewActivity;
import com.king.world.linkto.sports.utils.DateTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Date;

/**
 * Acts as the click listener for all six rows, so one switch in onClick tells them apart.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener{


    private ImageView iv_head;
    private TextView tv_user_name;
    private TextView tv_target_steps;
    private TextView tv_join_time;
    private TextView tv_title;
    private ImageView iv_gender;
    private RelativeLayout rlyt_setting,rlyt_feedback,rlyt_common_problem,rlyt_unit,rlyt_sport_target,rlyt_user;
    private RelativeLayout include_title_bar;

    public static PersonalFragment newInstance() {
        Bundle args = new Bundle();
        PersonalFragment fragment = new PersonalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_personal;
    }

    @Override
    protected void initEventAndData() {

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        include_title_bar = (RelativeLayout) view.findViewById(R.id.include_title_bar);
        include_title_bar.setBackgroundColor(getResources().getColor(R.color.bg_white2));
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_user_name = (TextView) view.findViewById(R.id.tv_user_name);

        tv_target_steps = (TextView) view.findViewById(R.id.tv_target_steps);
        tv_join_time = (TextView) view.findViewById(R.id.tv_join_time);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        iv_gender = (ImageView) view.findViewById(R.id.iv_gender);

        rlyt_setting = (RelativeLayout) view.findViewById(R.id.rlyt_setting);
        rlyt_feedback = (RelativeLayout) view.findViewById(R.id.rlyt_feedback);
        rlyt_common_problem = (RelativeLayout) view.findViewById(R.id.rlyt_common_problem);
        rlyt_unit = (RelativeLayout) view.findViewById(R.id.rlyt_unit);
        rlyt_sport_target = (RelativeLayout) view.findViewById(R.id.rlyt_sport_target);

        //资料栏
        rlyt_user = (RelativeLayout) view.findViewById(R.id.rlyt_user);

        rlyt_setting.setOnClickListener(this);
        rlyt_feedback.setOnClickListener(this);
        rlyt_common_problem.setOnClickListener(this);
        rlyt_unit.setOnClickListener(this);
        rlyt_sport_target.setOnClickListener(this);
        rlyt_user.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Values are reread on every resume, so changes saved while another screen was in front
        // appear on return.
        showDefaultData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Show and hide switches skip onResume, so the same refresh runs here.
        if(!hidden){
            showDefaultData();
        }
    }

    //展示默认数据
    private void showDefaultData(){

        // Every state uses the profile_user placeholder: loading, empty URI and failure; images
        // are cached in memory, EXIF orientation is applied and they fade in over 100 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.profile_user) //加载中显示图片
                .showImageForEmptyUri(R.mipmap.profile_user)
                .showImageOnFail(R.mipmap.profile_user)
                .cacheInMemory(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(100))//淡入
                .build();



        // getComeTime() is used as epoch milliseconds and shown as "yyyy.MM.dd".
        tv_join_time.setText(DateTool.DateToStr(new Date(SharedPreferencesUtils.getComeTime()),"yyyy.MM.dd"));

        if(SharedPreferencesUtils.isLogin()){
            tv_user_name.setText(SharedPreferencesUtils.getNickname());
            // An empty avatar skips loading, so when logged in iv_head keeps whatever image it
            // already had; only the logged-out branch resets it to the placeholder.
            if(!TextUtils.isEmpty(SharedPreferencesUtils.getAvatar())){
                ImageLoader.getInstance().displayImage(SharedPreferencesUtils.getAvatar(), iv_head,options);
            }

        }else {
            tv_user_name.setText(getString(R.string.not_login));
            iv_head.setImageResource(R.mipmap.profile_user);
        }

        // The goal number is joined to the localized step word with no space.
        tv_target_steps.setText(SharedPreferencesUtils.getStepGoal()+getString(R.string.step));
        // Gender is stored as the localized male string; any other value shows the women icon.
        if(SharedPreferencesUtils.getGender().equals(getString(R.string.male))){
            iv_gender.setImageResource(R.mipmap.me_icon_man);
        }else {
            iv_gender.setImageResource(R.mipmap.me_icon_women);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rlyt_common_problem:
                // Only the common problem row passes an extra, type 2, to WebViewActivity; clicks
                // on views outside these cases do nothing.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
                break;

            case R.id.rlyt_feedback:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;

            case R.id.rlyt_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;

            case R.id.rlyt_sport_target:
                startActivity(new Intent(getActivity(), MovingTargetActivity.class));
                break;

            case R.id.rlyt_unit:
                startActivity(new Intent(getActivity(), UnitSettingActivity.class));
                break;

            case R.id.rlyt_user:
                startActivity(new Intent(getActivity(), PersonalInformationActivity.class));
                break;
        }
    }
}
