/*
 * Shows body-temperature records for a chosen day, week or month: a three-way tab picks the
 * period, the arrows and a date popup move it, and each change reloads records from
 * DeviceDataController and redraws a two-line chart. The period lives in mType plus mDate (day),
 * weekDate with startTime/endTime (week) or chooseYear/chooseMonth (month). showDate writes that
 * period into tv_date, and showData parses tv_date back to build its query, so showDate must run
 * before showData. showData then fills the time and high/low labels and calls generateValues,
 * generateData and resetViewport, in that order, because generateData reads the array that
 * generateValues fills.
 */
package com.king.world.linkto.sports.ui.activity;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.R;
import com.king.world.linkto.sports.base.activity.BaseActivity;
import com.king.world.linkto.sports.bean.BodyTemperature;
import com.king.world.linkto.sports.bean.BodyTemperatureSortComparator;
import com.king.world.linkto.sports.controller.DeviceDataController;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.MyBigDecimal;
import com.king.world.linkto.sports.view.ChooseDatePopupWindow;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

public class BodyTemperatureRecordActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView tv_title;
	private TextView line;
	private Button btn_day;
	private Button btn_week;
	private Button btn_month;
	private LinearLayout llyt_tab;
	private TextView tv_date;
	private ImageView iv_left;
	private ImageView iv_right;
	private TextView tv_test_time1;
	private TextView tv_test_time2;
	private TextView tv_high_temperature;
	private TextView tv_low_temperature;
	private LinearLayout llyt_no_tem;
	private LinearLayout llyt_chart;
	private LineChartView chart;
	private LineChartData data;
	/**
	 * generateData draws this many lines: index 0 is the measured value and index 1 is the surface
	 * temperature. numberOfPoints is replaced by the record count on every redraw.
	 */
	private int numberOfLines = 2;
	private int maxNumberOfLines = 2;
	private int numberOfPoints = 7;
	// 0-day,1-week,2-month
	private int mType;
	/**
	 * Bounds of the displayed week, set by showDate in week mode; doLeft and doRight step from
	 * them, so they must come from an earlier showDate.
	 */
	private Date endTime;
	private Date startTime;
	/**
	 * Any day inside the week to show; showDate derives startTime and endTime from it.
	 */
	private Date weekDate;
	private Date mDate;
	/**
	 * chooseMonth is 1-based (Calendar.MONTH + 1), and the month arrows wrap it between 1 and 12.
	 */
	private int chooseYear;
	private int chooseMonth;
	// 测量数据
	private List<BodyTemperature> bodyTemperatures;
	private BodyTemperature bodyTemperature;
	private DeviceDataController mDeviceDataController;
	private ChooseDatePopupWindow mDatePopupWindow;
	/**
	 * Row 0 holds each record's value and row 1 its surface temperature, one column per record;
	 * generateValues reallocates it to the current record count.
	 */
	float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

	private boolean hasAxes = true;
	private boolean hasAxesNames = false;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = true;
	private boolean hasLabels = true;
	private boolean isCubic = false;
	private boolean hasLabelForSelected = false;
	private boolean pointsHaveDifferentColor;
	private boolean hasGradientToTransparent = true;
	private double temperature;
	@Override
	protected int getLayoutId() {
		return R.layout.activity_body_temperature_record;
	}

	@Override
	protected void initToolbar() {
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getString(R.string.body_temperature_record));
		line = (TextView) findViewById(R.id.line);
		btn_day = (Button) findViewById(R.id.btn_day);
		btn_week = (Button) findViewById(R.id.btn_week);
		btn_month = (Button) findViewById(R.id.btn_month);
		llyt_tab = (LinearLayout) findViewById(R.id.llyt_tab);
		tv_date = (TextView) findViewById(R.id.tv_date);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_test_time1 = (TextView) findViewById(R.id.tv_test_time1);
		tv_test_time2 = (TextView) findViewById(R.id.tv_test_time2);
		tv_high_temperature = (TextView) findViewById(R.id.tv_high_temperature);
		tv_low_temperature = (TextView) findViewById(R.id.tv_low_temperature);
		chart = (LineChartView) findViewById(R.id.chart);
		llyt_no_tem=(LinearLayout) findViewById(R.id.llyt_no_tem);
		llyt_chart=(LinearLayout) findViewById(R.id.llyt_chart);
		
		chart.setOnValueTouchListener(new ValueTouchListener());
		// With automatic viewport calculation off, the chart keeps the fixed range set in
		// resetViewport instead of fitting itself to the data.
		chart.setViewportCalculationEnabled(false);
		chart.setZoomEnabled(true);
		chart.setZoomType(ZoomType.HORIZONTAL);
		chart.setMaxZoom(3f);//最大放大比例
		chart.setValueSelectionEnabled(true);
		chart.setScrollEnabled(true);
		chart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
		
		// Calendar.MONTH is zero-based, so 1 is added to keep the month in the 1-12 range that
		// showDate prints and showData queries.
		chooseMonth=Calendar.getInstance().get(Calendar.MONTH)+1;
		chooseYear=Calendar.getInstance().get(Calendar.YEAR);
		mDate=new Date();
		weekDate=new Date();
		
		// mType is still 0 here, so this highlights the day tab and fills tv_date through
		// showDate.
		showButtom(0);
		
		line.setVisibility(View.GONE);
		iv_back.setVisibility(View.VISIBLE);
		iv_back.setOnClickListener(this);
		btn_day.setOnClickListener(this);
		btn_week.setOnClickListener(this);
		btn_month.setOnClickListener(this);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		tv_date.setOnClickListener(this);
	}

	@Override
	protected void initEventAndData() {
		// showDate fills tv_date first because showData reads its query range back out of that
		// text.
		showDate();
		showData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.btn_day:
			mType=0;
			showButtom(mType);
			showData();
			break;
		case R.id.btn_week:
			mType=1;
			showButtom(mType);
			showData();
			break;
		case R.id.btn_month:
			mType=2;
			showButtom(mType);
			showData();
			break;
		// doLeft and doRight already call showDate, so tv_date is current when showData parses it.
		case R.id.iv_left:
			doLeft();
			showData();
			break;
		case R.id.iv_right:
			doRight();
			showData();
			break;
		case R.id.tv_date:
			mDatePopupWindow=new ChooseDatePopupWindow(this, true, new ChooseDatePopupWindow.OnSaveClickListener() {
				
				@Override
				public void onSave(Date date) {
					LogUtil.i("wl", "切换日期"+date.toString());
					Calendar c=Calendar.getInstance();
					c.setTime(date);
					chooseMonth=c.get(Calendar.MONTH)+1;
					chooseYear=c.get(Calendar.YEAR);
					mDate=date;
					weekDate=date;
					showDate();
					showData();
					mDatePopupWindow.dismiss();
				}
			});
			mDatePopupWindow.showAtLocation((View) findViewById(R.id.llyt_content), Gravity.LEFT|Gravity.TOP, 0, 0);
			break;
		}
	}

	/**
	 * Highlights the chosen tab and refreshes tv_date for the new mode. Values other than 0-2
	 * leave the colors unchanged but still call showDate.
	 */
	private void showButtom(int mType) {
		switch (mType) {
		case 0:
			btn_day.setTextColor(getResources().getColor(R.color.text_white));
			btn_week.setTextColor(getResources().getColor(R.color.text_black));
			btn_month.setTextColor(getResources().getColor(R.color.text_black));
			llyt_tab.setBackgroundResource(R.mipmap.home_step_date_tab_day);
			break;
		case 1:
			btn_day.setTextColor(getResources().getColor(R.color.text_black));
			btn_week.setTextColor(getResources().getColor(R.color.text_white));
			btn_month.setTextColor(getResources().getColor(R.color.text_black));
			llyt_tab.setBackgroundResource(R.mipmap.home_step_date_tab_week);
			break;
		case 2:
			btn_day.setTextColor(getResources().getColor(R.color.text_black));
			btn_week.setTextColor(getResources().getColor(R.color.text_black));
			btn_month.setTextColor(getResources().getColor(R.color.text_white));
			llyt_tab.setBackgroundResource(R.mipmap.home_step_date_tab_month);
			break;
		}
		showDate();
	}

	private void showDate() {
		switch (mType) {
		case 0:
			String date=DateTool.DateToStr(mDate, "yyyy/MM/dd");
			tv_date.setText(date);
			break;
		case 1:
			final int weekStart = 0;
			// Element 1 of the week info is read as a map holding the week's startTime and
			// endTime; getWeekInfo is called once for each key.
			startTime = (Date) ((Map) DateTool.getWeekInfo(weekDate, weekStart).get(1)).get("startTime");
			endTime = (Date) ((Map) DateTool.getWeekInfo(weekDate, weekStart).get(1)).get("endTime");
			tv_date.setText(DateTool.DateToStr(startTime, "yyyy/MM/dd") + "-" + DateTool.DateToStr(endTime, "yyyy/MM/dd"));
			break;
		case 2:
			// The month is not zero-padded, so March prints as year/3; showData turns this into
			// year-3 for its query.
			String date1=chooseYear+"/"+chooseMonth;
			tv_date.setText(date1);
			break;

		default:
			break;
		}
	}
	private void doLeft() {
		switch (mType) {
		case 0:
			mDate=new Date(mDate.getTime()-24*3600*1000);
			break;
		case 1:
			// Moving weekDate one day before the current week's start makes the next showDate
			// select the previous week. doRight likewise steps one day past endTime.
			weekDate=new Date(startTime.getTime()-24*3600*1000);
			break;
		case 2:
			// January steps back to December of the previous year; every other month just
			// decrements.
			if (chooseMonth==1) {
				chooseMonth=12;
				chooseYear-=1;
			}else{
				chooseMonth-=1;
			}
			break;
		}
		showDate();
	}
	
	private void doRight() {
		switch (mType) {
		case 0:
			mDate=new Date(mDate.getTime()+24*3600*1000);
			break;
		case 1:
			weekDate=new Date(endTime.getTime()+24*3600*1000);
			break;
		case 2:
			// December steps forward to January of the next year.
			if (chooseMonth==12) {
				chooseMonth=1;
				chooseYear+=1;
			}else{
				chooseMonth+=1;
			}
			break;
		}
		showDate();
	}

	private void showData() {
		mDeviceDataController=new DeviceDataController();
		switch (mType) {
		case 0:
			// The text must match the "yyyy/MM/dd" pattern that showDate wrote for day mode.
			long timeMillis=DateTool.StrToDate(tv_date.getText().toString(), "yyyy/MM/dd").getTime();
			bodyTemperatures=mDeviceDataController.getBodyTemperatureByDay(this, timeMillis, 0);
			tv_test_time1.setVisibility(View.VISIBLE);
			tv_test_time2.setVisibility(View.VISIBLE);
			break;
		case 1:
			// The two dates are written as yyyy/MM/dd with no hyphens, so splitting on "-" yields
			// exactly the week's start and end.
			String[] dateStartAndEnd = tv_date.getText().toString().split("-");
			long start=DateTool.StrToDate(dateStartAndEnd[0], "yyyy/MM/dd").getTime();
			long end=DateTool.StrToDate(dateStartAndEnd[1], "yyyy/MM/dd").getTime();
			bodyTemperatures=mDeviceDataController.getBodyTemperatureByWeek(this,start,end);
			tv_test_time1.setVisibility(View.GONE);
			tv_test_time2.setVisibility(View.GONE);
			break;
		case 2:
			// For example, year/3 becomes year-3, the month key passed to
			// getBodyTemperatureByMonth.
			String string=tv_date.getText().toString().replace("/", "-");
			bodyTemperatures=mDeviceDataController.getBodyTemperatureByMonth(this,string);
			tv_test_time1.setVisibility(View.GONE);
			tv_test_time2.setVisibility(View.GONE);
			break;
		}
		// With exactly one record, both time labels show that record's time. Otherwise the time
		// labels use the list's first and last entries in the order the
		// controller returned them.
		if (null!=bodyTemperatures&&bodyTemperatures.size()>0) {
			if (null!=bodyTemperatures&&bodyTemperatures.size()>=2) {
				tv_test_time1.setText(DateTool.DateToStr(new Date(bodyTemperatures.get(0).getStartTime()), "HH:mm:ss"));
				tv_test_time2.setText(DateTool.DateToStr(new Date(bodyTemperatures.get(bodyTemperatures.size()-1).getStartTime()), "HH:mm:ss"));
			}else if (null!=bodyTemperatures&&bodyTemperatures.size()>=1) {
				tv_test_time1.setText(DateTool.DateToStr(new Date(bodyTemperatures.get(0).getStartTime()), "HH:mm:ss"));
				tv_test_time2.setText(DateTool.DateToStr(new Date(bodyTemperatures.get(0).getStartTime()), "HH:mm:ss"));
			}
			// Sorting a copy leaves the controller's order for the chart and time labels. The last
			// element of the copy is shown as the high and the first as the low.
			List<BodyTemperature> mBodyTemperatures=new ArrayList<BodyTemperature>();
			mBodyTemperatures.addAll(bodyTemperatures);
			Collections.sort(mBodyTemperatures, new BodyTemperatureSortComparator());
			tv_high_temperature.setText(String.valueOf(mBodyTemperatures.get(mBodyTemperatures.size()-1).getValue())+"℃");
			tv_low_temperature.setText(String.valueOf(mBodyTemperatures.get(0).getValue())+"℃");
			generateValues();
			generateData();
			resetViewport();
			llyt_no_tem.setVisibility(View.GONE);
			llyt_chart.setVisibility(View.VISIBLE);
		}else{
			// With no records, placeholder labels are shown and the chart is hidden; the chart's
			// previous data is not replaced.
			tv_test_time1.setText("00:00");
			tv_test_time2.setText("24:00");
			tv_high_temperature.setText("--");
			tv_low_temperature.setText("--");
			llyt_no_tem.setVisibility(View.VISIBLE);
			llyt_chart.setVisibility(View.GONE);
		}
	}

	/**
	 * Pins the visible range to 30-42 on the y axis and to 0 through the record count on the x
	 * axis, with at least 10 units.
	 */
	private void resetViewport() {
		if (null==bodyTemperatures||bodyTemperatures.size()<=0) {
			return;
		}
		List<BodyTemperature> mBodyTemperatures=new ArrayList<BodyTemperature>();
		mBodyTemperatures.addAll(bodyTemperatures);
		Collections.sort(mBodyTemperatures, new BodyTemperatureSortComparator());
		// Temperature range 30-42, at least 10 points wide
		final Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = 30;
		v.top = 42;
		v.left = 0;
		// Points sit at x = 0..n-1, so a short series is not stretched across the width. For
		// example, 4 records give 0-10 and 25 records give 0-25.
		v.right = (bodyTemperatures.size() < 10 ? 10 : bodyTemperatures.size());
		chart.setMaximumViewport(v);
		chart.setCurrentViewport(v);

	}

	/**
	 * 生成图表数值
	 */
	private void generateValues() {
		if (null!=bodyTemperatures&&bodyTemperatures.size()>0) {
			// Because numberOfPoints equals the list size here, every column is filled from a
			// record.
			numberOfPoints=bodyTemperatures.size();
			randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];
			for (int i = 0; i < maxNumberOfLines; ++i) {
				for (int j = 0; j < numberOfPoints; ++j) {
					if (i==0) {
						if (j<bodyTemperatures.size()) {
							randomNumbersTab[i][j] = (float) bodyTemperatures.get(j).getValue();
						}else{
							randomNumbersTab[i][j] = (float) 0;
						}
					}else if (i==1) {
						if (j<bodyTemperatures.size()) {
							randomNumbersTab[i][j] = (float) bodyTemperatures.get(j).getSurfaceTemperature();
						}else{
							randomNumbersTab[i][j] = (float) 0;
						}
					}
				}
			}
		}
	}

	/**
	 * 生成数据
	 */
	private void generateData() {
		if (null!=bodyTemperatures&&bodyTemperatures.size()>0) {
			List<Line> lines = new ArrayList<Line>();
			for (int i = 0; i < numberOfLines; ++i) {
	
				List<PointValue> values = new ArrayList<PointValue>();
				Line line = new Line(values);
				if (i==0) {
					// Each record's list index is its x position. The alarm threshold is the
					// stored index × 0.2 + 37.3, so an index of 3 gives 37.9: a value of 37.9 gets
					// a label and a point, but 37.8 does not.
					for (int j = 0; j < numberOfPoints; ++j) {
						PointValue v=new PointValue(j, randomNumbersTab[i][j]);
						// Only values at or above the alarm threshold get a label and point
						if (randomNumbersTab[i][j]>=MyBigDecimal.mul(SharedPreferencesUtils.getTemperatureAlarmIndex(), 0.2)+37.3) {
							v.setHasLabel(true);
							v.setHasPoint(true);
						}else{
							v.setHasLabel(false);
							v.setHasPoint(false);
						}
						values.add(v);
					}
					line.setColor(Color.parseColor("#59D0A2"));
				}else if (i==1) {
					// The surface-temperature line never shows points or labels; it only draws its
					// line and fill.
					for (int j = 0; j < numberOfPoints; ++j) {
						PointValue v=new PointValue(j, randomNumbersTab[i][j]);
						v.setHasLabel(false);
						v.setHasPoint(false);
						values.add(v);
					}
					line.setColor(Color.parseColor("#42E3EC"));
				}
				// Labels are formatted with one decimal digit.
				line.setFormatter(new SimpleLineChartValueFormatter(1));
				line.setStrokeWidth(1);
				line.setShape(shape);
				line.setCubic(isCubic);
				line.setFilled(isFilled);
				line.setHasLabels(hasLabels);
				line.setHasLabelsOnlyForSelected(hasLabelForSelected);
				line.setHasLines(hasLines);
				line.setHasPoints(hasPoints);
				line.setPointRadius(4);
				line.setHasGradientToTransparent(hasGradientToTransparent);
				// Marked points are drawn red unless pointsHaveDifferentColor selects a color from
				// the ChartUtils palette.
				line.setPointColor(Color.parseColor("#FF5B5B"));
				if (pointsHaveDifferentColor) {
					line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
				}
				lines.add(line);
			}
	
			data = new LineChartData(lines);
	
			if (hasAxes) {
				List<AxisValue> defaultAxisValues = new ArrayList<AxisValue>();
				List<AxisValue> axisValuesNeatly = new ArrayList<AxisValue>();
				for (int i = 0; i < numberOfPoints; ++i) {
					axisValuesNeatly.add(new AxisValue(i).setLabel(String.valueOf(randomNumbersTab[0][i])));
				}
	
				Axis axisX = new Axis(defaultAxisValues);

				Axis axisY = new Axis().setHasLines(true);
				axisY.setTextColor(Color.parseColor("#BDBDBD"));
				axisY.setLineColor(Color.parseColor("#EBEBEB"));
				
				/** 值越小点越密*/
				axisX.setMaxLabelChars(5);
				axisY.setMaxLabelChars(3);
	
				if (hasAxesNames) {
					axisX.setName("Axis X");
					axisY.setName("Axis Y");
				}

				// In week and month mode, each record gets an x-axis label of its day of month;
				// for example, a record on the 5th shows "05". Day mode draws no x axis.
				if (mType!=0&&null!=bodyTemperatures&&bodyTemperatures.size()>0) {
					for (int i = 0; i < bodyTemperatures.size(); i++) {
						defaultAxisValues.add(new AxisValue(i).setLabel(DateTool.DateToStr(new Date(bodyTemperatures.get(i).getStartTime()), "dd")));
					}
					data.setAxisXBottom(new Axis(defaultAxisValues));
				}else{
					data.setAxisXBottom(null);
				}
				data.setAxisYLeft(axisY);
			} else {
				data.setAxisXBottom(null);
				data.setAxisYLeft(null);
			}
	
			data.setBaseValue(Float.NEGATIVE_INFINITY);
			chart.setLineChartData(data);
		}else{
			chart.setLineChartData(null);
		}
	}
	/**
	 * Receives point selection events from the chart; both callbacks are empty, so a touch changes
	 * nothing beyond the chart's own selection display.
	 */
	private class ValueTouchListener implements LineChartOnValueSelectListener {

		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
		}

		@Override
		public void onValueDeselected() {

		}

	}

}
