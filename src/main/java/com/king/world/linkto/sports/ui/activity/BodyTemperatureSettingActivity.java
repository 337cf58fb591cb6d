/*
 * Settings screen for the temperature alarm. The switch writes the alarm on/off state to
 * SharedPreferencesUtils on every toggle, and the alarm row opens a ChooseProfilePopupWindow and
 * shows the text it returns with a ℃ suffix. The stored threshold is an index that is displayed as
 * index × 0.2 + 37.3. The save icon closes the screen just like back.
 */
package com.king.world.linkto.sports.ui.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.MyBigDecimal;
import com.king.world.linkto.sports.view.ChooseProfilePopupWindow;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class BodyTemperatureSettingActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private ImageView iv_save;
	private Switch monitoring_switch;
	private TextView tv_high_temperature;
	private RelativeLayout rlyt_temperature_alarm;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_body_temperature_setting;
	}

	@Override
	protected void initToolbar() {
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.body_temperature_setting));
		// The toolbar's share icon is reused as the save button, which is why its click is handled
		// under R.id.iv_share.
		iv_save = (ImageView) findViewById(R.id.iv_share);
		iv_save.setImageResource(R.mipmap.top_btn_save);
		monitoring_switch = (Switch) findViewById(R.id.monitoring_switch);
		tv_high_temperature = (TextView) findViewById(R.id.tv_high_temperature);
		rlyt_temperature_alarm = (RelativeLayout) findViewById(R.id.rlyt_temperature_alarm);

		iv_back.setVisibility(View.VISIBLE);
		iv_save.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		rlyt_temperature_alarm.setOnClickListener(this);
		
		// The stored state is applied before the listener is attached, so this initial setChecked
		// does not write the preference back.
		monitoring_switch.setChecked(SharedPreferencesUtils.getTemperatureAlarm());
		monitoring_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferencesUtils.setTemperatureAlarm(isChecked);
			}
		});
	}

	@Override
	protected void initEventAndData() {
		DecimalFormat df=new DecimalFormat("0.0");
		df.setRoundingMode(RoundingMode.HALF_UP);
		// For example, an index of 2 gives 0.4 + 37.3 = 37.7, shown as "37.7℃"; the formatter
		// rounds to one decimal with HALF_UP.
		String highTemperature=MyBigDecimal.mul(SharedPreferencesUtils.getTemperatureAlarmIndex(), 0.2)+37.3+"";
		tv_high_temperature.setText(df.format(Double.valueOf(highTemperature))+"℃");
	}
	private ChooseProfilePopupWindow popupWindow;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
		// Falls through, so save and back both just finish the activity.
		case R.id.iv_share:
			finish();
			break;
		case R.id.rlyt_temperature_alarm:
			// Only the label is updated with the text the popup returns; this activity does not
			// write the threshold itself.
			popupWindow = new ChooseProfilePopupWindow(this, 4, "", new ChooseProfilePopupWindow.onSaveClickListener() {
				
				@Override
				public void onSave(String data) {
					tv_high_temperature.setText(data+"℃");
					popupWindow.dismiss();
				}
			});
			popupWindow.showAtLocation((View) findViewById(R.id.llyt_content), Gravity.LEFT | Gravity.TOP, 0, 0);

			break;
		}
	}
}
