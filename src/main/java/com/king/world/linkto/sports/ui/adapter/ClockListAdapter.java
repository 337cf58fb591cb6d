/*
 * Shows the locally stored alarm clocks as rows with the time, a repeat label and an on/off
 * switch. Flipping a switch saves that clock through WatchClockDao, then setClock reloads every
 * stored clock and sends the whole list to the watch. The transport for that send is picked from
 * the saved watch type: the band utility, the wristband manager, or a packed Bluetooth command.
 * While binding a row, getView also switches off a non-repeating alarm whose ring time has already
 * passed and saves that change.
 */
package com.king.world.linkto.sports.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.garmetor.wristband2.WristbandApplication;
import com.garmetor.wristband2.bean.WristbandAlarm;
import com.garsavan.library.utils.LogUtil;
import com.valbelia.bluetooth.KCTBluetoothManager;
import com.valbelia.command.BLEBluetoothManager;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.Clock;
import com.king.world.linkto.sports.db.dao.WatchClockDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.ui.activity.MainActivity;
import com.king.world.linkto.sports.utils.DateTool;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ClockListAdapter extends BaseAdapter {

	/**
	 * Rebuilt from scratch on each setClocksByKW50 call; each entry's alarm id is its index in the
	 * stored list.
	 */
	private ArrayList<WristbandAlarm> mAlarmList;
	private Context mContext;
	/**
	 * The caller's list is held without copying, and getView changes its Clock entries in place
	 * (filled-in dates, turnOn).
	 */
	private List<com.king.world.linkto.sports.bean.Clock> data;
	/**
	 * Holds only the latest wristband subscription; it is overwritten on the next send.
	 */
	private Disposable mDisposable;

	public ClockListAdapter(List<com.king.world.linkto.sports.bean.Clock> data, Context context) {
		this.data = data;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a position past the end instead of throwing, and getItemId just echoes
		// the position.
		return null != data && data.size() > position ? data.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final  int position, View convertView, ViewGroup parent) {

		if (null == convertView){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_clock, null);
			ViewHolder holder = new ViewHolder();
			holder.tv_repeat = (TextView) convertView.findViewById(R.id.tv_repeat);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.switch1 = (Switch) convertView.findViewById(R.id.switch1);
			convertView.setFocusable(false);
			convertView.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.tv_repeat.setText(getRepeatStr(data.get(position)));

		holder.tv_time.setText(getTimeStr(data.get(position).getHour(),data.get(position).getMinute()));

		// Detached before setChecked so that setting the state from the model does not fire a
		// recycled row's listener, which would write to the database and push the alarms to the
		// watch again.
		holder.switch1.setOnCheckedChangeListener(null);

		if (data.get(position).isTurnOn()) {
			// A zero year, month or day means no date is stored, so today's date is filled in,
			// with Calendar's zero-based month shifted by one. These values are only saved if the
			// auto-off branch below runs.
			if (data.get(position).getYear() == 0){
				data.get(position).setYear(Calendar.getInstance().get(Calendar.YEAR));
			}
			if (data.get(position).getMonth() == 0){
				data.get(position).setMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
			}
			if (data.get(position).getDay() == 0){
				data.get(position).setDay(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
			}
			String dataStr = data.get(position).getYear() + "-" + data.get(position).getMonth() + "-"
					+ data.get(position).getDay() + " " + data.get(position).getHour() + ":" + data.get(position).getMinute();
			long ringtime = DateTool.StrToDate(dataStr, "yyyy-MM-dd HH:mm").getTime();
			// A one-time alarm is switched off only if it is labelled not repeating, its ring time
			// is already past, and that ring time is later than its last update. Example: updated
			// at 07:00 and set for 08:00 today, it turns off once the list is drawn after 08:00.
			if (holder.tv_repeat.getText().toString().equals(mContext.getString(R.string.not_repeating)) && System.currentTimeMillis() > ringtime
					&& ringtime > data.get(position).getUpdateTimes()) {
				holder.switch1.setChecked(false);
				data.get(position).setTurnOn(false);
				new WatchClockDao(mContext).updateWatchClockById(data.get(position));
			} else {
				holder.switch1.setChecked(true);
			}
		} else {
			holder.switch1.setChecked(false);
		}

		holder.switch1.setTag(position);

		holder.switch1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag value is read but not used; the clock is looked up by the captured
				// position.
				int p = (Integer) buttonView.getTag();
				WatchClockDao dao = new WatchClockDao(mContext);
				com.king.world.linkto.sports.bean.Clock clock = data.get(position);
				clock.setTurnOn(isChecked);
				dao.updateWatchClockById(clock);
				// Sends every stored clock, not just the one toggled, so the device gets the full
				// current list.
				setClock();
			}
		});

		return convertView;
	}

	class ViewHolder {
		public TextView tv_repeat;
		public TextView tv_time;
		public Switch switch1;
	}
	/**
	 * Zero-pads both fields to two digits, so hour 7 and minute 5 give "07:05"; values of 10 and
	 * above are appended as they are.
	 */
	private String getTimeStr(int hour, int minute) {
		StringBuffer sb = new StringBuffer();
		if (hour < 10) {
			sb.append("0");
			sb.append(hour);
		} else {
			sb.append(hour);
		}
		sb.append(":");
		if (minute < 10) {
			sb.append("0");
			sb.append(minute);
		} else {
			sb.append(minute);
		}
		return sb.toString();
	}

	private void setClocksByKW50(List<com.king.world.linkto.sports.bean.Clock> list) {
		mAlarmList = new ArrayList<WristbandAlarm>();
		// A null or empty list sends nothing and leaves mAlarmList empty.
		if(list != null && list.size() > 0) {
			for (int i = 0; i < list.size() ; i++) {
				com.king.world.linkto.sports.bean.Clock dbClock = list.get(i);
				WristbandAlarm alarm = new WristbandAlarm();
				alarm.setAlarmId(i);
				alarm.setHour(dbClock.getHour());
				alarm.setMinute(dbClock.getMinute());
				boolean[] flag = dbClock.getBoolean_data();
				int days = 0;
				// Flag index 0 is skipped; days 1 through 7 pass the bit values 1, 2, 4 … 64 (that
				// is, 1 << (day - 1)) to setRepeatEnable, which builds up the repeat mask.
				for (int day  = 1; day < flag.length ; day++) {
					if (flag[day])
						switch (day) {
							case 1:
								days = WristbandAlarm.setRepeatEnable(days, 1, true);
								break;
							case 2:
								days = WristbandAlarm.setRepeatEnable(days, 2, true);
								break;
							case 3:
								days = WristbandAlarm.setRepeatEnable(days, 4, true);
								break;
							case 4:
								days = WristbandAlarm.setRepeatEnable(days, 8, true);
								break;
							case 5:
								days = WristbandAlarm.setRepeatEnable(days, 16, true);
								break;
							case 6:
								days = WristbandAlarm.setRepeatEnable(days, 32, true);
								break;
							case 7:
								days = WristbandAlarm.setRepeatEnable(days, 64, true);
								break;
						}
				}
				alarm.setRepeat(days);
				alarm.setEnable(dbClock.isTurnOn());
				mAlarmList.add(alarm);
			}
			// The result is handled on the main thread, and success or failure is only written to
			// the log.
			mDisposable = WristbandApplication.getWristbandManager().setAlarmList(mAlarmList).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action(){

				@Override
				public void run() throws Exception {
					LogUtil.i("wl","kw50闹钟设置成功");
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					LogUtil.i("wl","kw50闹钟设置失败："+ throwable);
				}
			});
		}
	}

	private void setClockByKW11(List<com.king.world.linkto.sports.bean.Clock> dbClockList) {

		// Sends only while the Bluetooth manager reports a connection and there is at least one
		// clock; otherwise, including when the list is empty, a "not connected" toast is shown.
		if (KCTBluetoothManager.getInstance().getConnectState() == KCTBluetoothManager.STATE_CONNECTED
				&& null != dbClockList && dbClockList.size() > 0) {
			ArrayList<HashMap<String, Object>> clockList = new ArrayList<>();
			for (com.king.world.linkto.sports.bean.Clock dbClock : dbClockList) {

				StringBuffer weeks = new StringBuffer();
				boolean[] flag = dbClock.getBoolean_data();
				// Builds one '1' or '0' character per day from flag index 1 onward. Example: an
				// 8-entry flag array with only indexes 1 and 7 set gives "1000001".
				for (int i = 1; i < flag.length; i++) {
					if (flag[i]) {
						weeks.append(1);
					} else {
						weeks.append(0);
					}
				}
				LogUtil.i("wl", "---setClockByKW11-----" + weeks.toString());

				HashMap<String, Object> map = new HashMap<>();
				map.put("enable", dbClock.isTurnOn());
				map.put("hour", dbClock.getHour());
				map.put("minute", dbClock.getMinute());
				map.put("repeat", weeks.toString());
				map.put("type", 1);
				clockList.add(map);
			}
			// If packing returns null, no command is sent and nothing is reported.
			byte[] data = BLEBluetoothManager.BLE_COMMAND_a2d_setAlarmClock_pack(clockList);
			if (data != null) {
				KCTBluetoothManager.getInstance().sendCommand_a2d(data);
			}
		} else {
			Toast.makeText(mContext, mContext.getString(R.string.no_connect), Toast.LENGTH_SHORT).show();
		}
	}

	private void setClock() {
		List<com.king.world.linkto.sports.bean.Clock> dbClockList = new WatchClockDao(mContext).getWatchClock();
		// For type "22", nothing is sent while the band utility is missing or MainActivity reports
		// the watch as disconnected. Type "23" takes the wristband path, and every other type,
		// including an unset one, takes the Bluetooth command path.
		if (SharedPreferencesUtils.getWatchType().equals("22")){
			if (MyApplication.instance.getBandUtil() != null && MainActivity.kw39IsConnected){
				MyApplication.instance.getBandUtil().setClocks(dbClockList);
			}
		}else if (SharedPreferencesUtils.getWatchType().equals("23")){
			setClocksByKW50(dbClockList);
		}else{
			setClockByKW11(dbClockList);
		}
	}

	private String getRepeatStr(com.king.world.linkto.sports.bean.Clock dbClock) {
		StringBuffer repeatStr = new StringBuffer();
		// Circulation 1 marks a single-rule alarm, where the week value only chooses between once
		// and every day. Any other circulation reads week as a day bitmask.
		if (dbClock.getCirculation() == 1){
			if (dbClock.getWeek() == 0){//只提醒一次
				return mContext.getString(R.string.not_repeating);
			}else{//每天提醒
				return mContext.getString(R.string.every_day);
			}
		}else{
			String binaryStr = Integer.toBinaryString(dbClock.getWeek());
			// Left-pads the binary string to 8 digits. A week above 255 gives more than 8 digits,
			// which skips the day checks and returns an empty label.
			if (binaryStr.length() != 8){
				StringBuffer repeat = new StringBuffer();
				for (int i = 0; i < 8 - binaryStr.length(); i++) {
					repeat.append(0);
				}
				binaryStr = repeat.append(binaryStr).toString();
			}
			char[] w = binaryStr.toCharArray();
			if (w.length == 8){
				// Character 1 is bit 64 (Sunday) and character 7 is bit 1 (Saturday); character 0
				// is ignored. Subtracting 48 turns the digit character into 0 or 1. Example: week
				// 65 gives "01000001", which becomes the Sunday and Saturday names joined by a
				// comma.
				if (w[1] - 48 == 1){
					repeatStr.append(mContext.getString(R.string.sun));
				}
				if (w[2] - 48 == 1){
					if (!TextUtils.isEmpty(repeatStr.toString())){
						repeatStr.append(",");
					}
					repeatStr.append(mContext.getString(R.string.mon));
				}
				if (w[3] - 48 == 1){
					if (!TextUtils.isEmpty(repeatStr.toString())){
						repeatStr.append(",");
					}
					repeatStr.append(mContext.getString(R.string.tues));
				}
				if (w[4] - 48 == 1){
					if (!TextUtils.isEmpty(repeatStr.toString())){
						repeatStr.append(",");
					}
					repeatStr.append(mContext.getString(R.string.wed));
				}
				if (w[5] - 48 == 1){
					if (!TextUtils.isEmpty(repeatStr.toString())){
						repeatStr.append(",");
					}
					repeatStr.append(mContext.getString(R.string.thur));
				}
				if (w[6] - 48 == 1){
					if (!TextUtils.isEmpty(repeatStr.toString())){
						repeatStr.append(",");
					}
					repeatStr.append(mContext.getString(R.string.fri));
				}
				if (w[7] - 48 == 1){
					if (!TextUtils.isEmpty(repeatStr.toString())){
						repeatStr.append(",");
					}
					repeatStr.append(mContext.getString(R.string.sat));
				}
			}
			return repeatStr.toString();
		}
	}


}
