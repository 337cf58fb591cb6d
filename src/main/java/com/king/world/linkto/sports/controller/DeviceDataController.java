/*
 * Turns locally stored wearable readings into daily, weekly and monthly summary beans and
 * exchanges health data with a remote service. Network methods read an endpoint from
 * SharedPreferencesUtils.getServiceUrlConfig().getConfigMap() and call
 * HttpRequestManager.asynRequest: type 1 with a parameter map for uploads, type 0 with
 * query-string values and no map for reads. They report back through DeviceDataCallbackListener
 * and treat a reply "status" of "200" as success. Local methods create DAOs on the caller's
 * Context; the week and month ones build day-start milliseconds with getWeekTimes or getMonthTimes
 * and call the daily builders once per day, converting to the seconds that pedometer, heart-rate
 * and sleep rows use. The class holds only constants, so calls need no particular order.
 */
package com.king.world.linkto.sports.controller;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsavan.library.interfaces.HttpRequestManager;
import com.garsavan.library.interfaces.JsonUtil;
import com.garsavan.library.utils.LLog;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.BloodOxygen;
import com.king.world.linkto.sports.bean.BloodPressure;
import com.king.world.linkto.sports.bean.BodyTemperature;
import com.king.world.linkto.sports.bean.DailySleeepData;
import com.king.world.linkto.sports.bean.DailyStepsData;
import com.king.world.linkto.sports.bean.HealthyData;
import com.king.world.linkto.sports.bean.HeartRateData;
import com.king.world.linkto.sports.bean.HeartRateLocal;
import com.king.world.linkto.sports.bean.MonthSleepData;
import com.king.world.linkto.sports.bean.MonthStepsData;
import com.king.world.linkto.sports.bean.OtaInfo;
import com.king.world.linkto.sports.bean.PedometerLocal;
import com.king.world.linkto.sports.bean.ProductDial;
import com.king.world.linkto.sports.bean.SleepInfoLocal;
import com.king.world.linkto.sports.bean.SleepStatus;
import com.king.world.linkto.sports.bean.WeekSleepData;
import com.king.world.linkto.sports.bean.WeekStepsData;
import com.king.world.linkto.sports.db.dao.BloodOxygenDao;
import com.king.world.linkto.sports.db.dao.BloodPressureDao;
import com.king.world.linkto.sports.db.dao.BodyTemperatureDao;
import com.king.world.linkto.sports.db.dao.HeartRateLocalDao;
import com.king.world.linkto.sports.db.dao.PedometerLocalDao;
import com.king.world.linkto.sports.db.dao.PeriodDetailsDao;
import com.king.world.linkto.sports.db.dao.SleepInfoLocalDao;
import com.king.world.linkto.sports.db.dao.SleepStatusLocalDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;
import com.king.world.linkto.sports.utils.MyBigDecimal;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 设备数据,运动,睡眠,步数,运动轨迹等数据采集及处理类
 * 
 */
public class DeviceDataController {

	/**
	 * Record type codes. Values are distinct within this group (1 to 24 except 15, plus 30), but
	 * many reappear among the MODEL_ codes with another meaning, for example 9 is NEWWALK here and
	 * MODEL_RUN below, so a code is only meaningful together with the group it was taken from.
	 */
	public static final int NEWRUNS = 6;// 新户外跑步
	public static final int NEWHR = 4;// 新心率
	public static final int NEWSLEEPI = 5;// 新睡眠
	public static final int STEPHEATMAPC = 3;// 新版运动热度图C型
	public static final int STEPHEATMAPS = 2;// 新版运动热度图S型

	public static final int NEWBICYCLE = 7;// 新骑行
	public static final int NEWMOUNTAIN = 8;// 新登山
	public static final int NEWWALK = 9;// 新健走
	public static final int R08NEWWALK = 10;// r08新健走
	public static final int NEWRUNS_KR02 = 11;// KR02新户外跑步

	public static final int NEWOUTRUN = 17;// 新室外跑步
	public static final int NEWINRUN = 19;// 新室内跑步
	public static final int NEWINBICYCLE = 18;// 新室内骑行
	public static final int NEWOUTBICYCLE = 20;// 新户外骑行
	public static final int NEWYOGA = 22;// 新瑜伽
	public static final int NEWFREETRAIN = 23;// 新自由训练

	public static final int NEWOUTWALK = 16;// 新室外健走
	public static final int NEWINWALK = 24;// 新室内健走

	public static final int NEWBICYCLE_KR02 = 12;// KR02新骑行
	public static final int NEWMOUNTAIN_KR02 = 13;// KR02新登山
	public static final int NEWWALK_KR02 = 14;// KR02新健走

	public static final int NEWCOMSWIM = 21;// 全项泳
	public static final int NEWELLIPTICALTRAINER = 30;// 椭圆机

	public static final int DAYSTEP = 1;// 天步数

	/**
	 * Sport mode codes, distinct among themselves; 16 is shared with NEWOUTWALK for a different
	 * sport, while 30 names the elliptical trainer in both groups.
	 */
	public static final int MODEL_RUN = 9;// 跑步
	public static final int MODEL_WALK = 8;// 健走
	public static final int MODEL_BICYCLE = 12;// 单车
	public static final int MODEL_MOUNTAIN = 13;// 登山
	public static final int MODEL_SWIM = 14;// 游泳

	/**
	 * The outdoor and indoor mode codes fill 15 to 22, with the elliptical trainer apart at 30.
	 */
	public static final int MODEL_RUN_OUT = 16;// 户外跑步
	public static final int MODEL_WALK_OUT = 15;// 室外健走
	public static final int MODEL_BICYCLE_OUT = 19;// 户外单车
	public static final int MODEL_BICYCLE_IN = 17;// 室内单车
	public static final int MODEL_YOGA = 20;// 瑜伽
	public static final int MODEL_RUN_IN = 18;// 室内跑步
	public static final int MODEL_WALK_IN = 22;// 室内健走
	public static final int MODEL_FREETRAIN = 21;// 自由训练
	public static final int MODEL_ELLIPTICAL_TRAINER = 30;// 椭圆机

	/**
	 * 批量上传心率数据
	 * 
	 * @param data
	 * @param interval
	 * @param listener
	 */
	public void batchUploadHeatRate(String data, int interval, final DeviceDataCallbackListener listener) {
		// An interval of exactly 1 picks the singHeatRateBatch endpoint; every other value,
		// including 0 and negatives, picks contHeatRateBatch.
		String url = "";
		if (interval == 1) {
			url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().singHeatRateBatch;
		} else {
			url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().contHeatRateBatch;
		}
		LogUtil.i("wl", "------batchUploadHeatRate----" + url);
		// The caller's already serialized payload travels as one string under the key "data";
		// nothing here checks or reshapes it.
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		// Request type 1 with a parameter map is the upload form used by every batch method in
		// this class; the call returns at once and the outcome arrives later through the anonymous
		// callback.
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					// The reply counts as success only when its "status" reads "200"; org.json's
					// getString turns a numeric 200 into that text too. Success hands null to the
					// listener, and any other status forwards the server's "message" to onFail.
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadHeatRate-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							// If "status" or "message" is missing, getString throws and the
							// exception is only logged here, so the listener receives neither
							// onSuccess nor onFail for that reply.
							LogUtil.e("wl", "------batchUploadHeatRate-------" + e.toString());
						}
					}

					// Transport-level failures reported by HttpRequestManager reach the listener
					// with the same text that is logged.
					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadHeatRate---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 批量上传计步
	 * 
	 * @param data
	 * @param listener
	 */
	public void batchUploadPedomr(String data, final DeviceDataCallbackListener listener) {
		// Same request and reply handling as batchUploadHeatRate, aimed at the pedomrInfoBatch
		// endpoint with only the "data" field.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().pedomrInfoBatch;
		LogUtil.i("wl", "------batchUploadPedomr----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadPedomr-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadPedomr-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadPedomr---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 批量上传计步
	 * 
	 * @param data
	 * @param type
	 * @param listener
	 */
	public void batchUploadPedomr(String data, String type, final DeviceDataCallbackListener listener) {
		// Overload that adds a "type" field beside "data" on the same pedomrInfoBatch endpoint;
		// each request, reply and error is logged through both LogUtil and LLog.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().pedomrInfoBatch;
		LogUtil.i("wl", "------batchUploadPedomr----" + url + "----data----" + data + "---type--" + type);
		LLog.i("wl", "------batchUploadPedomr----" + url + "----data----" + data + "---type--" + type);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		paramsMap.put("type", type);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadPedomr-------" + result.toString());
						LLog.i("wl", "------batchUploadPedomr-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadPedomr-------" + e.toString());
							LLog.e("wl", "------batchUploadPedomr-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadPedomr---onFail----" + message);
						LLog.e("wl", "------batchUploadPedomr---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 批量上传睡眠
	 * 
	 * @param data
	 * @param listener
	 */
	public void batchUploadSleep(String data, final DeviceDataCallbackListener listener) {
		// Detail sleep records go to sleepInfoBatch; a reply without "status" or "message" is only
		// logged, as in batchUploadHeatRate.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().sleepInfoBatch;
		LogUtil.i("wl", "------batchUploadSleep----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadSleep-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadSleep-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadSleep---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 批量上传运动数据
	 * 
	 * @param data
	 * @param listener
	 */
	public void batchUploadSportData(String data, final DeviceDataCallbackListener listener) {
		// Sport tracks go to watchTrack; batchUploadSportDataByKR02, batchUploadR08SportData and
		// batchUploadSportDataMac differ from this method only in the configured endpoint key.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().watchTrack;
		LogUtil.i("wl", "------batchUploadSportData----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadSportData-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadSportData-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadSportData---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * KR02批量上传运动数据
	 * 
	 * @param data
	 * @param listener
	 */
	public void batchUploadSportDataByKR02(String data, final DeviceDataCallbackListener listener) {
		// Only the endpoint key kr02UploadTrack separates this upload from batchUploadSportData.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().kr02UploadTrack;
		LogUtil.i("wl", "------batchUploadSportDataByKR02----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadSportDataByKR02-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadSportDataByKR02-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadSportDataByKR02---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 批量上传睡眠状态
	 * 
	 * @param data
	 * @param listener
	 */
	public void batchUploadSleepTimes(String data, final DeviceDataCallbackListener listener) {
		// Sleep state records go to sleepStatusBatch with the same single "data" field.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().sleepStatusBatch;
		LogUtil.i("wl", "------batchUploadSleepTimes----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadSleepTimes-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadSleepTimes-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadSleepTimes---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 获取某一类型的健康数据
	 * @param type
	 * @param listener
	 */
	public void getHealthyData(String type, final DeviceDataCallbackListener listener) {
		// The type value is appended to the query string exactly as given, without URL encoding,
		// and the type 0 request carries no parameter map.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().healthInfo
				+ "?type=" + type;
		LogUtil.i("wl", "------getHealthyData----" + url);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				0, null,
				new HttpRequestManager.HttpRequestCallbackListener() {
					// On a non-200 status the whole reply text goes to onFail, not only its
					// "message" as in the upload methods. On 200 the reply is parsed again with
					// Gson and its "data" object mapped onto HealthyData.
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------getHealthyData----" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.toString());
							} else {
								JsonObject jsonObject = JsonUtil.toJsonObject(result.toString())
										.getAsJsonObject("data");
								HealthyData healthyData = JsonUtil.toModel(jsonObject,
										HealthyData.class);
								listener.onSuccess(healthyData);
								LogUtil.i("wl", "------getHealthyData----" + healthyData.toString());
							}
						} catch (Exception e) {
							// Parse and mapping errors reach onFail with the exception text. An
							// exception thrown inside the listener's own onSuccess, or by the log
							// line after it, also lands here, so onFail can follow onSuccess for
							// one reply.
							listener.onFail(e.toString());
							LogUtil.e("wl", "------getHealthyData-------" + e.toString());
						}
					}

					// Transport failures are forwarded without logging.
					@Override
					public void onFail(String message) {
						listener.onFail(message);
					}
				});
	}

	/**
	 * R08批量上传运动数据
	 * 
	 * @param data
	 * @param listener
	 */
	public void batchUploadR08SportData(String data, final DeviceDataCallbackListener listener) {
		// R08 sport uploads use the r08WatchTrack endpoint and otherwise behave like
		// batchUploadSportData.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().r08WatchTrack;
		LogUtil.i("wl", "------batchUploadR08SportData----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadR08SportData-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadR08SportData-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadR08SportData---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 通过数据库获取当天计步明细数据
	 * 
	 * @param date
	 */
	public DailyStepsData getDailyStepsDataByLocal(Date date, Context context) {
		// Reads the day's total row; date is expected at local midnight because the increment
		// window and half-hour slots below are measured from it. Returns null when there is no
		// total row, even if increment rows exist for that day.
		PedometerLocalDao pedometerLocalDao = new PedometerLocalDao(context);
		PedometerLocal pedometerLocal = pedometerLocalDao.getPedometersByDay(date);
		DailyStepsData dailyStepsData = null;
		if (pedometerLocal != null) {
			dailyStepsData = new DailyStepsData();
			// Stored distance is divided by 100 in integer arithmetic, so a raw 1234 becomes 12;
			// calories and steps are copied unscaled.
			dailyStepsData.setDist(pedometerLocal.getDist() / 100);
			dailyStepsData.setCal(pedometerLocal.getCal());
			dailyStepsData.setcStep(pedometerLocal.getStep());

			// Increment rows are fetched over the window from date to date plus 24 hours minus 1
			// ms, both ends in milliseconds.
			List<PedometerLocal> pedometerLocalList = pedometerLocalDao.getPedometersIncrementByDay(
					date.getTime(), date.getTime() + 1000 * 60 * 60 * 24 - 1);
			if (pedometerLocalList != null && pedometerLocalList.size() > 0) {
				// Time is set only when increments exist: the step total is halved in integer
				// division and then divided by 60 with zero decimals, so 7200 steps give 3600 and
				// then 60.
				dailyStepsData.setTime((int) (MyBigDecimal.div(dailyStepsData.getcStep() / 2, 60d,
						0)));
				// stepDataList receives all 49 half-hour slots from 0:00 through 24:00, while
				// stepDataList1 keeps only the slots whose sum is positive.
				List<DailyStepsData.StepData> stepDataList = new ArrayList<DailyStepsData.StepData>();
				List<DailyStepsData.StepData> stepDataList1 = new ArrayList<DailyStepsData.StepData>();
				// 按半小时统计步数
				for (int i = 0; i < 49; i++) {
					DailyStepsData.StepData stepData = dailyStepsData.new StepData();
					// Each slot label is built from its minute offset, i times 30.
					stepData.iTime = DateTool.minTimeFormat(i * 30, ":");
					int stepNum = 0;
					for (int j = 0; j < pedometerLocalList.size(); j++) {
						// Slot i collects increments whose start, in seconds, lies in the 30
						// minutes up to and including the slot's own boundary. A row at 00:10
						// gives 1800 − 600 = 1200 and lands in slot 1; a row at 23:50 lands in
						// slot 48, which is why 49 slots are needed to cover the day.
						if ((date.getTime() / 1000 + i * 60 * 30)
								- pedometerLocalList.get(j).getStartTime() >= 0
								&& (date.getTime() / 1000 + i * 60 * 30)
										- pedometerLocalList.get(j).getStartTime() < 60 * 30) {

							// Increment rows are summed as they are, whereas the range overload
							// below works on total rows and takes differences between them.
							stepNum = stepNum + pedometerLocalList.get(j).getStep();
						}

					}
					stepData.pNum = stepNum;
					stepDataList.add(stepData);
					if (stepNum > 0) {
						stepDataList1.add(stepData);
					}
				}
				dailyStepsData.setStepData(stepDataList);
				dailyStepsData.setStepDataList(stepDataList1);
				LogUtil.i("wl", "-----计步热度数据1------" + stepDataList);
			}
		}
		return dailyStepsData;
	}

	/**
	 * 通过数据库获取某时间段计步明细数据
	 * 
	 * @param startTime
	 * @param endTime
	 */
	public DailyStepsData getDailyStepsDataByLocal(long startTime, long endTime, Context context) {
		PedometerLocalDao pedometerLocalDao = new PedometerLocalDao(context);
		// Loads total rows, not increment rows, for the range; the method returns null when there
		// are none.
		List<PedometerLocal> pedometerLocalList = pedometerLocalDao.getPedometersByDay(startTime, endTime);
		DailyStepsData dailyStepsData = null;
		if (pedometerLocalList != null && pedometerLocalList.size() > 0) {
			dailyStepsData = new DailyStepsData();

			// The last row supplies distance, calories and steps and the first-to-last gap
			// supplies time in minutes, so rows are expected in ascending start order with running
			// totals; rows at 08:00 and 09:30 give 90 minutes.
			int time = (int) (pedometerLocalList.get(pedometerLocalList.size() - 1).getStartTime() - pedometerLocalList
					.get(0).getStartTime()) / 60;
			dailyStepsData.setDist(pedometerLocalList.get(pedometerLocalList.size() - 1).getDist() / 100);
			dailyStepsData.setCal(pedometerLocalList.get(pedometerLocalList.size() - 1).getCal());
			dailyStepsData.setcStep(pedometerLocalList.get(pedometerLocalList.size() - 1).getStep());
			dailyStepsData.setTime(time);

			List<DailyStepsData.StepData> stepDataList = new ArrayList<DailyStepsData.StepData>();
			List<DailyStepsData.StepData> stepDataList1 = new ArrayList<DailyStepsData.StepData>();
			// stepNum carries the last running total seen across all slots, so each later row adds
			// only its growth since the previous matching row.
			int stepNum = 0;
			for (int i = 0; i < 49; i++) {
				DailyStepsData.StepData stepData = dailyStepsData.new StepData();
				stepData.iTime = DateTool.minTimeFormat(i * 30, ":");
				int stepNumi = 0;
				for (int j = 0; j < pedometerLocalList.size(); j++) {
					// Slots follow the same boundary rule as the single-day overload, measured
					// from startTime converted to seconds, and there are 49 of them however long
					// the range is.
					if ((startTime / 1000 + i * 60 * 30) - pedometerLocalList.get(j).getStartTime() >= 0
							&& (startTime / 1000 + i * 60 * 30)
									- pedometerLocalList.get(j).getStartTime() < 60 * 30) {
						// The first matching row counts its whole running total and later rows add
						// the difference from the previous one. Rows of 100 and 250 in slot 0 and
						// 400 in slot 1 give slot 0 the value 250 and slot 1 the value 150.
						if (stepNum == 0) {
							stepNumi = pedometerLocalList.get(j).getStep();
						} else {
							stepNumi = pedometerLocalList.get(j).getStep() - stepNum + stepNumi;
						}
						stepNum = pedometerLocalList.get(j).getStep();
					}

				}
				stepData.pNum = stepNumi;
				stepDataList.add(stepData);

				// Logs the list built so far once per slot.
				LogUtil.i("wl", "-----计步热度数据2------" + stepDataList);
			}
			dailyStepsData.setStepData(stepDataList);

			// stepDataList1 lists every row with its HH:mm start and its running total, rather
			// than per-slot sums.
			for (int j = 0; j < pedometerLocalList.size(); j++) {
				DailyStepsData.StepData stepData = dailyStepsData.new StepData();
				stepData.iTime = DateTool.DateToStr(new Date(pedometerLocalList.get(j).getStartTime() * 1000L),"HH:mm");
				stepData.pNum = pedometerLocalList.get(j).getStep();
				stepDataList1.add(stepData);
			}

			dailyStepsData.setStepDataList(stepDataList1);
		}
		return dailyStepsData;
	}

	/**
	 * 通过数据库获取某周计步数据
	 * 
	 * @param startTime
	 * @param endTime
	 */
	public WeekStepsData getWeekStepsDataByLocal(long startTime, long endTime, Context context) {
		// For each day of the range, adds the day's last total row to the sums, appends a per-day
		// step entry and counts goal days; the averages are then taken over countStartedDays.
		WeekStepsData weekStepsData = null;
		boolean isPhone = false;
		// Protocol type "1" or "2" selects the branch that adds a day's time only when it has
		// increment rows.
		if (SharedPreferencesUtils.getBtProtocolType().equals("1")
				|| SharedPreferencesUtils.getBtProtocolType().equals("2")) {
			isPhone = true;
		}
		PedometerLocalDao pedometerLocalDao = new PedometerLocalDao(context);
		// Day starts in milliseconds; a range shorter than a day still yields its start day.
		List<Long> wTimes = getWeekTimes(startTime, endTime);
		if (wTimes.size() > 0) {
			weekStepsData = new WeekStepsData();
			int duration = 0;
			List<WeekStepsData.StepData> stepDayList = new ArrayList<WeekStepsData.StepData>();
			int avgStep = 0;
			int avgDist = 0;
			int avgCal = 0;
			int sumStep = 0;
			int tDayNum = 0;
			for (int j = 0; j < wTimes.size(); j++) {
				WeekStepsData.StepData stepData = weekStepsData.new StepData();
				long startTimej;
				// Each day window ends one second before the next day start; the last day ends 86
				// 399 000 ms after its own start.
				if (j == wTimes.size() - 1) {
					startTimej = wTimes.get(j) + 1000 * 60 * 60 * 24 - 1000;
				} else {
					startTimej = wTimes.get(j + 1) - 1000;
				}

				// isGoalAchieved takes the day start in seconds; every day that meets it raises
				// tDayNum, whether or not a total row exists for it.
				if (pedometerLocalDao.isGoalAchieved(wTimes.get(j) / 1000)) {
					tDayNum++;
				}

				// In this branch, duration gets the estimate based on steps only when increment
				// records exist for the day.
				if (isPhone) {
					List<PedometerLocal> pedometerLocalList = pedometerLocalDao
							.getPedometersByDay(wTimes.get(j), startTimej);
					// The daily builder is called for every day, and only its time value is read
					// from it.
					DailyStepsData stepsData = getDailyStepsDataByLocal(new Date(wTimes.get(j)),
							context);
					// The day's last total row holds its totals; an empty day gets a zero entry
					// instead, so stepDayList has one entry per day in the range.
					if (pedometerLocalList != null && pedometerLocalList.size() > 0) {
						stepData.stepDay = DateTool
								.DateToStr(new Date(wTimes.get(j)), "yyyy-MM-dd");
						stepData.stepNum = pedometerLocalList.get(pedometerLocalList.size() - 1)
								.getStep();
						stepDayList.add(stepData);

						// Raw distance is summed here and scaled by 100 only when the average is
						// set.
						avgDist = avgDist
								+ pedometerLocalList.get(pedometerLocalList.size() - 1).getDist();
						int step1 = pedometerLocalList.get(pedometerLocalList.size() - 1).getStep();
						avgStep = avgStep + step1;
						sumStep = sumStep + step1;
						avgCal = avgCal
								+ pedometerLocalList.get(pedometerLocalList.size() - 1).getCal();

					} else {
						stepData.stepDay = DateTool
								.DateToStr(new Date(wTimes.get(j)), "yyyy-MM-dd");
						stepData.stepNum = 0;
						stepDayList.add(stepData);
					}
					List<PedometerLocal> pedometerLocalList1 = pedometerLocalDao
							.getPedometersIncrementByDay(wTimes.get(j), startTimej);

					// Time is added only for days with increment rows, the same condition under
					// which getDailyStepsDataByLocal sets it.
					if (pedometerLocalList1 != null && pedometerLocalList1.size() > 0) {
						duration = duration + stepsData.getTime();
					}

				} else {

					// Other protocol types add a day's time whenever it has a total row.
					List<PedometerLocal> pedometerLocalList = pedometerLocalDao
							.getPedometersByDay(wTimes.get(j), startTimej);
					DailyStepsData stepsData = getDailyStepsDataByLocal(new Date(wTimes.get(j)),
							context);
					if (pedometerLocalList != null && pedometerLocalList.size() > 0) {
						stepData.stepDay = DateTool
								.DateToStr(new Date(wTimes.get(j)), "yyyy-MM-dd");
						stepData.stepNum = pedometerLocalList.get(pedometerLocalList.size() - 1)
								.getStep();
						stepDayList.add(stepData);

						avgDist = avgDist
								+ pedometerLocalList.get(pedometerLocalList.size() - 1).getDist();
						int step1 = pedometerLocalList.get(pedometerLocalList.size() - 1).getStep();
						avgStep = avgStep + step1;
						sumStep = sumStep + step1;
						avgCal = avgCal
								+ pedometerLocalList.get(pedometerLocalList.size() - 1).getCal();

						int time = stepsData.getTime();
						duration = duration + time;
					} else {
						stepData.stepDay = DateTool
								.DateToStr(new Date(wTimes.get(j)), "yyyy-MM-dd");
						stepData.stepNum = 0;
						stepDayList.add(stepData);
					}
				}

			}

			Calendar calendar = Calendar.getInstance();
			// The averages divide by the number of days in the range that have already started by
			// the system clock, so a past week uses all of its days. They do not divide by the
			// number of days with data. The divisor is never zero. Example: a step total of 20000
			// over 4 started days gives an average of 5000.
			int startedDays = countStartedDays(wTimes, calendar.getTimeInMillis());
			// Each step entry keeps the day as "yyyy-MM-dd" text and its step count, in range
			// order.
			weekStepsData.setStepData(stepDayList);
			weekStepsData.setAvgCal(avgCal / startedDays);
			// Distance is summed raw, divided by 100 and then by those days, all in integer
			// division.
			weekStepsData.setAvgDist(avgDist / 100 / startedDays);
			weekStepsData.setAvgStep(avgStep / startedDays);
			// Time uses the same divisor, so 180 minutes across 3 started days gives an average of
			// 60.
			weekStepsData.setAvgTime(duration / startedDays);
			// sumStep is the undivided step total, the same figure avgStep held before its
			// division.
			weekStepsData.setSumStep(sumStep);
			// tDayNum counts goal days across the whole range, including days not yet started.
			weekStepsData.settDayNum(tDayNum);
		}

		return weekStepsData;
	}

	/**
	 * Returns day starts from startTime in fixed steps of 86 400 000 ms while they stay at or
	 * before endTime, so 00:00 Monday to 00:00 Sunday gives seven entries and an endTime before
	 * startTime still gives the single startTime. Steps are exact 24 hours, not calendar days.
	 */
	private List<Long> getWeekTimes(long startTime, long endTime) {
		List<Long> wTimes = new ArrayList<Long>();
		wTimes.add(startTime);
		long nTime = startTime + 1000 * 60 * 60 * 24;
		while (nTime <= endTime) {
			wTimes.add(nTime);
			nTime = nTime + 1000 * 60 * 60 * 24;
		}
		return wTimes;
	}

	/**
	 * Counts the day starts in wTimes that are at or before now, with a minimum of 1.
	 */
	private int countStartedDays(List<Long> wTimes, long now) {
		// With a week whose first three day starts are at or before now, the result is 3; a range
		// entirely in the future returns 1, so averages then equal the totals.
		int days = 0;
		for (Long wTime : wTimes) {
			if (wTime <= now) {
				days++;
			}
		}
		return days > 0 ? days : 1;
	}

	/**
	 * 通过数据库获取某月计步数据
	 * 
	 * @param month
	 *            yyyy-MM
	 */
	public MonthStepsData getMonthStepsDataByLocal(String month, Context context) {
		// Month form of the week aggregation: sums each day's last total row, records goal days as
		// second timestamps and averages over the days of the month already started.
		MonthStepsData monthStepsData = null;
		boolean isPhone = false;
		if (SharedPreferencesUtils.getBtProtocolType().equals("1")
				|| SharedPreferencesUtils.getBtProtocolType().equals("2")) {
			isPhone = true;
		}
		PedometerLocalDao pedometerLocalDao = new PedometerLocalDao(context);
		// month must be "yyyy-MM"; getMonthTimes parses it and throws on other shapes.
		List<Long> wTimes = getMonthTimes(month);
		if (wTimes.size() > 0) {
			monthStepsData = new MonthStepsData();
			int avgStep = 0;
			int avgDist = 0;
			int avgCal = 0;
			int sumStep = 0;
			int duration = 0;
			List<MonthStepsData.StepDay> stepDayList1 = new ArrayList<MonthStepsData.StepDay>();
			for (int j = 0; j < wTimes.size(); j++) {

				long startTimej;
				if (j == wTimes.size() - 1) {
					startTimej = wTimes.get(j) + 1000 * 60 * 60 * 24 - 1000;
				} else {
					startTimej = wTimes.get(j + 1) - 1000;
				}
				// Goal days are listed by day start in seconds, and tDayNum is later set from this
				// list's size.
				if (pedometerLocalDao.isGoalAchieved(wTimes.get(j) / 1000)) {
					MonthStepsData.StepDay stepDay = monthStepsData.new StepDay();
					stepDay.stepDay = wTimes.get(j) / 1000;
					stepDayList1.add(stepDay);
				}

				// Same protocol split as the week method: types "1" and "2" add time only for days
				// with increment rows, others add it for days with a total row. No per-day step
				// entries are built for the month.
				if (isPhone) {
					List<PedometerLocal> pedometerLocalList = pedometerLocalDao
							.getPedometersByDay(wTimes.get(j), startTimej);

					Date date = new Date(wTimes.get(j));
					DailyStepsData stepsData = getDailyStepsDataByLocal(date, context);
					if (pedometerLocalList != null && pedometerLocalList.size() > 0) {
						avgDist = avgDist
								+ pedometerLocalList.get(pedometerLocalList.size() - 1).getDist();
						int step1 = pedometerLocalList.get(pedometerLocalList.size() - 1).getStep();
						avgStep = avgStep + step1;
						sumStep = sumStep + step1;
						avgCal = avgCal
								+ pedometerLocalList.get(pedometerLocalList.size() - 1).getCal();

					}
					List<PedometerLocal> pedometerLocalList1 = pedometerLocalDao
							.getPedometersIncrementByDay(wTimes.get(j), startTimej);

					if (pedometerLocalList1 != null && pedometerLocalList1.size() > 0) {

						duration = duration + stepsData.getTime();
					}

				} else {

					List<PedometerLocal> pedometerLocalList = pedometerLocalDao
							.getPedometersByDay(wTimes.get(j), startTimej);

					Date date = new Date(wTimes.get(j));
					DailyStepsData stepsData = getDailyStepsDataByLocal(date, context);
					if (pedometerLocalList != null && pedometerLocalList.size() > 0) {
						avgDist = avgDist
								+ pedometerLocalList.get(pedometerLocalList.size() - 1).getDist();
						int step1 = pedometerLocalList.get(pedometerLocalList.size() - 1).getStep();
						avgStep = avgStep + step1;
						sumStep = sumStep + step1;
						avgCal = avgCal
								+ pedometerLocalList.get(pedometerLocalList.size() - 1).getCal();

						duration = duration + stepsData.getTime();
					}
				}

			}
			Calendar calendar = Calendar.getInstance();
			// Month averages divide by the number of days of the requested month that have already
			// started by the system clock, so a past month uses all of its days. The divisor is
			// never zero.
			int startedDays = countStartedDays(wTimes, calendar.getTimeInMillis());

			monthStepsData.setAvgCal(avgCal / startedDays);
			// Distance is summed raw and then divided by 100 and by those days, in
			// integer division.
			monthStepsData.setAvgDist(avgDist / 100 / startedDays);
			monthStepsData.setAvgStep(avgStep / startedDays);
			monthStepsData.setAvgTime(duration / startedDays);
			monthStepsData.setSumStep(sumStep);
			// tDayNum and tDayArr always agree, because both come from stepDayList1.
			monthStepsData.settDayNum(stepDayList1.size());
			monthStepsData.settDayArr(stepDayList1);
		}
		return monthStepsData;
	}

	private List<Long> getMonthTimes(String month) {
		// The text is split at '-': input without a '-' makes strs[1] throw
		// ArrayIndexOutOfBoundsException, and non-numeric parts make parseInt throw
		// NumberFormatException.
		String[] strs = month.split("-");
		int days = 0;
		int year = Integer.parseInt(strs[0]);
		int mon = Integer.parseInt(strs[1]);
		// Years divisible by 4 are leap unless divisible by 100, and century years are leap only
		// when divisible by 400.
		boolean isLeapYear = (year % 4 == 0 && year % 100 != 0) || (year % 400 == 0);
		// A month outside 1 to 12 leaves days at 0.
		switch (mon) {
		case 1:
		case 3:
		case 5:
		case 7:
		case 8:
		case 10:
		case 12:
			days = 31;
			break;
		case 2:
			days = isLeapYear ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			days = 30;
			break;
		default:
			break;
		}

		// Start is midnight of day 1 and end is midnight of the last day, both through
		// DateTool.StrToDate, so the loop below produces one start per day, such as 30 for April.
		long startTime = DateTool.StrToDate((year + "-" + mon + "-01"), "yyyy-MM-dd").getTime();
		long endTime = DateTool.StrToDate((year + "-" + mon + "-" + days), "yyyy-MM-dd").getTime();

		List<Long> wTimes = new ArrayList<Long>();
		// The same fixed 24-hour stepping as getWeekTimes.
		wTimes.add(startTime);
		long nTime = startTime + 1000 * 60 * 60 * 24;
		while (nTime <= endTime) {
			wTimes.add(nTime);
			nTime = nTime + 1000 * 60 * 60 * 24;
		}
		return wTimes;
	}

	/**
	 * 批量上传本地计步数据
	 * 
	 * @param date
	 * @param step
	 * @param listener
	 */
	public void batchUploadPedomrByLocal(String date, String step, final DeviceDataCallbackListener listener) {
		// The date argument is posted under "data" and step under "type" to localPedomrBatch;
		// reply handling matches the other uploads.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().localPedomrBatch;
		LogUtil.i("wl", "------batchUploadPedomrByLocal----" + url + "----data----" + date + "---type--"
				+ step);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", date);
		paramsMap.put("type", step);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadPedomrByLocal-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadPedomrByLocal-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadPedomrByLocal---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 获得本地上传最后一天的心率数据
	 * 
	 * @param context
	 */
	public HeartRateData getHeartRateLocalByLastDate(Context context, String iSource) {
		// Takes the row from getLastHeartRateLocal, turns its second timestamp into that day's
		// local midnight by formatting and parsing "yyyy-MM-dd", and loads that day's rows for
		// iSource; a reading at 14:30 yields the rows from 00:00 of the same day.
		HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(context);
		HeartRateLocal heartRateLocal = heartRateLocalDao.getLastHeartRateLocal();
		HeartRateData heartRateData = null;
		if (heartRateLocal != null) {
			List<HeartRateLocal> heartRateLocalList = heartRateLocalDao.getHeartRateLocalByDay(DateTool
					.StrToDate(
							DateTool.DateToStr(new Date(heartRateLocal.getStartTime() * 1000L), "yyyy-MM-dd"),
							"yyyy-MM-dd").getTime() / 1000, iSource);
			// Returns null when the DAO has no last row or when that day has no rows for iSource.
			if (heartRateLocalList != null && heartRateLocalList.size() > 0) {
				heartRateData = new HeartRateData();
				List<HeartRateData.BpmData> bpmDataList = new ArrayList<HeartRateData.BpmData>();
				// Each BpmData copies the bpm and the start time in seconds, in the order the DAO
				// returns.
				for (HeartRateLocal hr : heartRateLocalList) {
					HeartRateData.BpmData pmData = heartRateData.new BpmData();
					pmData.bpm = hr.getBpm();
					pmData.rTime = hr.getStartTime();
					bpmDataList.add(pmData);
				}
				heartRateData.setBpmData(bpmDataList);
			}

		}
		return heartRateData;
	}

	/**
	 * 获取某天的心率数据
	 * @param context
	 * @param date
	 * @return
	 */
	public HeartRateData getHeartRateLocalByDate(Context context, long date, String iSource) {
		// date goes straight to the DAO; getHeartRateLocalByLastDate passes a day start in seconds
		// to the same call, so that unit is expected here too.
		HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(context);
		HeartRateData heartRateData = null;
		List<HeartRateLocal> heartRateLocalList = heartRateLocalDao.getHeartRateLocalByDay(date,
				iSource);
		if (heartRateLocalList != null && heartRateLocalList.size() > 0) {
			heartRateData = new HeartRateData();
			List<HeartRateData.BpmData> bpmDataList = new ArrayList<HeartRateData.BpmData>();
			for (HeartRateLocal hr : heartRateLocalList) {
				HeartRateData.BpmData pmData = heartRateData.new BpmData();
				pmData.bpm = hr.getBpm();
				pmData.rTime = hr.getStartTime();
				bpmDataList.add(pmData);

			}
			heartRateData.setBpmData(bpmDataList);
		}
		return heartRateData;
	}

	/**
	 * 批量上传本地心率数据
	 * 
	 * @param date
	 * @param listener
	 */
	public void batchUploadHeartRateByLocal(String date, final DeviceDataCallbackListener listener) {
		// Heart-rate rows go to localHeartRateBatch under "data"; reply handling matches the other
		// uploads.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().localHeartRateBatch;
		LogUtil.i("wl", "------batchUploadHeartRateByLocal----" + url + "----data----" + date);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", date);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadHeartRateByLocal-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadHeartRateByLocal-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadHeartRateByLocal---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 根据本地睡眠详情获取一天睡眠数据
	 * @param context
	 * @param date
	 * @param sleepType
	 *            0.普通固件 1.线上版模式 2.线下版模式
	 * @return
	 */
	public DailySleeepData getDailySleepsDataByLocal(String date, int sleepType, Context context) {
		// sleepType 0 and 1 take the same path; only 2 applies the sleep-status override at the
		// end. Returns null when the day has no detail rows.
		SleepInfoLocalDao sleepInfoLocalDao = new SleepInfoLocalDao(context);
		// Day start in seconds, the unit of the rows' start times.
		long daytime = DateTool.StrToDate(date, "yyyy-MM-dd").getTime() / 1000;
		List<SleepInfoLocal> sleepInfoLocalList = sleepInfoLocalDao
				.getSleepInfoLocalByDay(daytime);
		DailySleeepData dailySleeepData = null;
		if (sleepInfoLocalList != null && sleepInfoLocalList.size() > 0) {
			dailySleeepData = new DailySleeepData();
			List<DailySleeepData.SleepQuality> sleepQualityList = new ArrayList<DailySleeepData.SleepQuality>();
			int awakeSleep = 0;
			int deepSleep = 0;
			int lightSleep = 0;
			int sDuration = 0;
			int sQuality = 0;
			int tQuality = 0;
			// Rows mark state changes: each state lasts until the next row starts, so the first
			// row's start is the sleep start and the last row's start is the sleep end.
			long startSleep = sleepInfoLocalList.get(0).getStartTime();
			long endSleep = sleepInfoLocalList.get(sleepInfoLocalList.size() - 1).getStartTime();
			for (int k = 0; k < sleepInfoLocalList.size(); k++) {
				// The last row opens no segment, so a day with a single row gives an empty quality
				// list and zero duration.
				if (k < sleepInfoLocalList.size() - 1) {
					DailySleeepData.SleepQuality sleepQuality = dailySleeepData.new SleepQuality();
					// Segment length in whole minutes, truncated, so 89 seconds count as 1.
					sleepQuality.duration = (int) (sleepInfoLocalList.get(k + 1).getStartTime() - sleepInfoLocalList
							.get(k).getStartTime()) / 60;
					// Each segment's rTime is the start in seconds of the row that opens it.
					sleepQuality.rTime = sleepInfoLocalList.get(k).getStartTime();
					sDuration = sDuration
							+ (int) (sleepInfoLocalList.get(k + 1).getStartTime() - sleepInfoLocalList
									.get(k).getStartTime()) / 60;
					// Quality 0 counts as awake and 1 as light; 2 and every other code count as
					// deep. Rows at 22:00 light, 23:30 deep and 06:00 awake give 90 light, 390
					// deep and 480 minutes in all.
					switch (sleepInfoLocalList.get(k).getQuality()) {
					case 0:
						sleepQuality.type = 0;
						awakeSleep = awakeSleep
								+ (int) (sleepInfoLocalList.get(k + 1).getStartTime() - sleepInfoLocalList
										.get(k).getStartTime()) / 60;
						break;
					case 1:
						sleepQuality.type = 1;
						lightSleep = lightSleep
								+ (int) (sleepInfoLocalList.get(k + 1).getStartTime() - sleepInfoLocalList
										.get(k).getStartTime()) / 60;
						break;
					case 2:
						sleepQuality.type = 2;
						deepSleep = deepSleep
								+ (int) (sleepInfoLocalList.get(k + 1).getStartTime() - sleepInfoLocalList
										.get(k).getStartTime()) / 60;
						break;
					default:
						sleepQuality.type = 2;
						deepSleep = deepSleep
								+ (int) (sleepInfoLocalList.get(k + 1).getStartTime() - sleepInfoLocalList
										.get(k).getStartTime()) / 60;
						break;
					}
					sleepQualityList.add(sleepQuality);
				}
			}

			// Under 360 minutes, or awake strictly largest, scores 0; otherwise deep strictly
			// largest scores 2 and light strictly largest 1, and any tie at the top falls to 0.
			// The 480-minute night above scores 2.
			if (sDuration < 360 || (awakeSleep > deepSleep && awakeSleep > lightSleep)) {
				sQuality = 0;
			} else {
				if (deepSleep > awakeSleep && deepSleep > lightSleep) {// 多深睡
					sQuality = 2;
				} else if (lightSleep > deepSleep && lightSleep > awakeSleep) {// 多浅睡
					sQuality = 1;
				} else {
					sQuality = 0;
				}
			}
			// Sleep start is compared with the day's own 21:00 and 23:00, so a start after
			// midnight on the same date falls below 21:00 and scores 2.
			long rTime = daytime;
			// 入睡时间: 晚于23点为0, 21点至23点为1, 其余为2
			if (startSleep > rTime + 60 * 60 * 23) {
				tQuality = 0;
			} else if (startSleep > rTime + 60 * 60 * 21 && startSleep <= rTime + 60 * 60 * 23) {
				tQuality = 1;
			} else {
				tQuality = 2;
			}
			dailySleeepData.setAwakeSleep(awakeSleep);
			dailySleeepData.setDeepSleep(deepSleep);
			dailySleeepData.setLightSleep(lightSleep);
			dailySleeepData.setsDuration(sDuration);
			dailySleeepData.setStartSleep(startSleep);
			dailySleeepData.setEndSleep(endSleep);
			dailySleeepData.setsQuality(sQuality);
			dailySleeepData.settQuality(tQuality);
			dailySleeepData.setQualityArr(sleepQualityList);

			SleepStatusLocalDao sleepStatusLocalDao = new SleepStatusLocalDao(context);
			// The status row replaces awake, deep, light and total minutes and moves the end to
			// start plus that total: 120 deep and 300 light give 420 minutes and an end 25 200 s
			// after the start. sQuality, tQuality and the quality list still come from the detail
			// rows.
			if (sleepType == 2) {// 如果是离线版睡眠
				SleepStatus sleepStatus = sleepStatusLocalDao.getSleepStatusLocalByDay(daytime);
				if (sleepStatus != null) {
					dailySleeepData.setAwakeSleep(0);
					dailySleeepData.setDeepSleep(sleepStatus.getDeepDur());
					dailySleeepData.setLightSleep(sleepStatus.getLightDur());
					dailySleeepData.setsDuration(sleepStatus.getDeepDur() + sleepStatus.getLightDur());
					dailySleeepData.setEndSleep(startSleep + dailySleeepData.getsDuration() * 60);
				}
			}
		}
		return dailySleeepData;
	}

	/**
	 * 根据本地睡眠详情获取一周睡眠数据
	 * @param startTime
	 * @param endTime
	 * @param context
	 * @return
	 */
	public WeekSleepData getWeekSleepsDataByLocal(long startTime, long endTime, Context context) {
		// Protocol types "1" and "2" read each day with sleepType 2, so the week view applies the
		// sleep-status override.
		WeekSleepData weekSleepsData = null;
		int sleepType = 0;
		if (SharedPreferencesUtils.getBtProtocolType().equals("1")
				|| SharedPreferencesUtils.getBtProtocolType().equals("2")) {
			sleepType = 2;
		}

		List<Long> wTimes = getWeekTimes(startTime, endTime);
		if (wTimes != null && wTimes.size() > 0) {
			weekSleepsData = new WeekSleepData();
			List<WeekSleepData.SleepInfo> sleepInfos = new ArrayList<WeekSleepData.SleepInfo>();
			int lnum = 0;
			int startTime1 = 0;
			int avgStart = 0;
			int endTime1 = 0;
			int avgEnd = 0;
			int sDuration1 = 0;

			// Every day gets a SleepInfo entry, zeros when there is no data, while the averages
			// divide only by the days with data counted in lnum.
			for (int j = 0; j < wTimes.size(); j++) {
				DailySleeepData dailySleeepData = getDailySleepsDataByLocal(
						DateTool.DateToStr(new Date(wTimes.get(j)), "yyyy-MM-dd"), sleepType,
						context);
				if (dailySleeepData != null) {
					lnum = lnum + 1;
					// 凌晨6点前的时间计入前一天
					long time1 = dailySleeepData.getStartSleep() % (60 * 60 * 24);
					// Start times are reduced modulo 86 400 s, and a value above 0 but under 6
					// hours is pushed past 24 hours, so averaging 23:00 (82 800) with 01:00 (90
					// 000) gives 86 400, midnight, instead of the midday that raw values average
					// to.
					startTime1 = time1 > 0 && time1 < 60 * 60 * 6 ? (int) (time1 + 60 * 60 * 24)
							: (int) time1;
					avgStart = avgStart + startTime1;
					long time = dailySleeepData.getEndSleep() % (60 * 60 * 24);
					// End times get the same shift, so wake-ups after midnight average with late
					// ones.
					endTime1 = time > 0 && time < 60 * 60 * 6 ? (int) (time + 60 * 60 * 24)
							: (int) time;
					avgEnd = avgEnd + endTime1;
					sDuration1 = sDuration1 + dailySleeepData.getsDuration();
					WeekSleepData.SleepInfo sleepInfo = weekSleepsData.new SleepInfo();
					sleepInfo.deepSleep = dailySleeepData.getDeepSleep();
					sleepInfo.lightSleep = dailySleeepData.getLightSleep();
					sleepInfo.awakeSleep = dailySleeepData.getAwakeSleep();
					sleepInfo.rTime = wTimes.get(j) / 1000;
					sleepInfos.add(sleepInfo);
				} else {
					WeekSleepData.SleepInfo sleepInfo = weekSleepsData.new SleepInfo();
					sleepInfo.deepSleep = 0;
					sleepInfo.lightSleep = 0;
					sleepInfo.awakeSleep = 0;
					sleepInfo.rTime = wTimes.get(j) / 1000;
					sleepInfos.add(sleepInfo);
				}
			}
			// The average start is shown as HH:mm of a Date that many seconds after the epoch;
			// with no days or a zero sum the text is "-".
			if (avgStart > 0 && lnum != 0) {
				// Integer division happens before multiplying by 1000, so only fractions of a
				// second are lost.
				long startTime2 = (long) (avgStart / lnum * 1000);
				weekSleepsData.setAvgStart(DateTool.DateToStr(new Date(startTime2), "HH:mm"));
			} else {
				weekSleepsData.setAvgStart("-");
			}
			if (avgEnd > 0 && lnum != 0) {
				long endTime2 = (long) (avgEnd / lnum * 1000);
				weekSleepsData.setAvgEnd(DateTool.DateToStr(new Date(endTime2), "HH:mm"));
			} else {
				weekSleepsData.setAvgEnd("-");
			}
			// With no data days avgDuration keeps the bean's default.
			if (lnum != 0) {
				weekSleepsData.setAvgDuration(sDuration1 / lnum);
			}
			weekSleepsData.setSleepArr(sleepInfos);
		}
		return weekSleepsData;
	}

	/**
	 * 根据本地睡眠详情获取一月睡眠数据
	 * @param month
	 * @param context
	 * @return
	 */
	public MonthSleepData getMonthSleepsDataByLocal(String month, Context context) {
		// Protocol types "1" and "2" pass sleepType 1, which getDailySleepsDataByLocal handles
		// like 0; sQuality is computed before the sleepType 2 override anyway, so the counts do
		// not depend on this choice.
		MonthSleepData monthSleepData = null;
		int sleepType = 0;
		if (SharedPreferencesUtils.getBtProtocolType().equals("1")
				|| SharedPreferencesUtils.getBtProtocolType().equals("2")) {
			sleepType = 1;
		}

		List<Long> wTimes = getMonthTimes(month);
		if (wTimes != null && wTimes.size() > 0) {
			monthSleepData = new MonthSleepData();
			List<MonthSleepData.SleepQuality> sleepQualities = new ArrayList<MonthSleepData.SleepQuality>();
			int excelNum = 0;
			int fineNum = 0;
			int normalNum = 0;

			// Unlike the week view, days without data get no entry in the quality list.
			for (int j = 0; j < wTimes.size(); j++) {
				DailySleeepData dailySleeepData = getDailySleepsDataByLocal(
						DateTool.DateToStr(new Date(wTimes.get(j)), "yyyy-MM-dd"), sleepType,
						context);
				if (dailySleeepData != null) {
					// The daily method only ever sets sQuality to 0, 1 or 2, so the default branch
					// is not reached.
					switch (dailySleeepData.getsQuality()) {
					case 0:
						normalNum = normalNum + 1;
						break;
					case 1:
						fineNum = fineNum + 1;
						break;
					case 2:
						excelNum = excelNum + 1;
						break;
					default:
						break;
					}

					MonthSleepData.SleepQuality sleepQuality = monthSleepData.new SleepQuality();
					// rTime is the day start in seconds.
					sleepQuality.rTime = wTimes.get(j) / 1000;
					sleepQuality.sQuality = dailySleeepData.getsQuality();
					sleepQualities.add(sleepQuality);
				}
			}
			monthSleepData.setExcelNum(excelNum);
			monthSleepData.setFineNum(fineNum);
			monthSleepData.setNormalNum(normalNum);
			monthSleepData.setQualityArr(sleepQualities);
		}
		return monthSleepData;
	}

	/**
	 * 删除本地数据库数据信息
	 * @param context
	 */
	public void clearLocalData(Context context) {
		// Removes pedometer totals and increments, heart rate, sleep details, sleep status, period
		// details, blood oxygen and blood pressure rows, each through a new DAO on the given
		// Context.
		PedometerLocalDao pedometerLocalDao = new PedometerLocalDao(context);
		pedometerLocalDao.deleteTotal();
		pedometerLocalDao.deleteIncrement();

		HeartRateLocalDao heartRateLocalDao = new HeartRateLocalDao(context);
		heartRateLocalDao.deleteHeartRateLocal();

		SleepInfoLocalDao sleepInfoLocalDao = new SleepInfoLocalDao(context);
		sleepInfoLocalDao.deleteSleepInfoLocal();

		SleepStatusLocalDao sleepStatusLocalDao = new SleepStatusLocalDao(context);
		sleepStatusLocalDao.deleteSleepStatus();

		PeriodDetailsDao periodDetailsDao = new PeriodDetailsDao(context);
		periodDetailsDao.deletePeriodDetails();

		BloodOxygenDao bloodOxygenDao = new BloodOxygenDao(context);
		bloodOxygenDao.deleteBloodOxygens();

		BloodPressureDao bloodPressureDao = new BloodPressureDao(context);
		bloodPressureDao.deleteBloodPressures();

	}

	/**
	 * 批量上传睡眠详情本地数据
	 * 
	 * @param datas
	 */
	public void batchUploadSleepByLocal(String datas, final DeviceDataCallbackListener listener) {
		// Sleep detail rows go to localSleepInfoBatch under "data".
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().localSleepInfoBatch;
		LogUtil.i("wl", "------batchUploadSleepByLocal----" + url + "----data----" + datas);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", datas);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadSleepByLocal-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadSleepByLocal-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadSleepByLocal---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 批量上传离线睡眠状态本地数据
	 * 
	 * @param data
	 */
	public void batchUploadSleepStatusByLocal(String data,
			final DeviceDataCallbackListener listener) {
		// Sleep status rows go to localSleepStatusBatch under "data".
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().localSleepStatusBatch;
		LogUtil.i("wl", "------batchUploadSleepStatusByLocal----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadSleepStatusByLocal-------"
								+ result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadSleepStatusByLocal-------"
									+ e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadSleepStatusByLocal---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**************** 根据设备的mac值进行部分数据的上传 start ****************/
	/**
	 * 批量上传运动数据
	 * 
	 * @param data
	 * @param listener
	 */
	public void batchUploadSportDataMac(String data, final DeviceDataCallbackListener listener) {
		// Sport tracks tied to a device go to watchTrackMac; otherwise identical to
		// batchUploadSportData.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().watchTrackMac;
		LogUtil.i("wl", "------batchUploadSportDataMac----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadSportDataMac-------" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadSportDataMac-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadSportDataMac---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 获取某一类型的健康数据
	 * 
	 * @param type
	 * @param watchMac
	 * @param watchType
	 * @param listener
	 */
	public void getHealthyDataMac(String type, String watchMac, String watchType,
			final DeviceDataCallbackListener listener) {
		// The query carries type, watchMac and watchType, each appended unencoded; reply handling
		// matches getHealthyData.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().healthInfoMac
				+ "?type=" + type + "&watchMac=" + watchMac + "&watchType=" + watchType;
		LogUtil.i("wl", "------getHealthyDataMac----" + url);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				0, null,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------getHealthyDataMac----" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.toString());
							} else {
								JsonObject jsonObject = JsonUtil.toJsonObject(result.toString())
										.getAsJsonObject("data");
								HealthyData healthyData = JsonUtil.toModel(jsonObject,
										HealthyData.class);
								listener.onSuccess(healthyData);
								LogUtil.i("wl", "------getHealthyDataMac----" + healthyData.toString());
							}
						} catch (Exception e) {
							listener.onFail(e.toString());
							LogUtil.e("wl", "------getHealthyDataMac-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						listener.onFail(message);
					}
				});
	}

	/**
	 * 获取运动日数量
	 * 
	 * @param listener
	 */
	public void getSportsDays(String watchMac, String watchType, final DeviceDataCallbackListener listener) {
		// Reads numOfExerciseDay for the given device; on success the listener receives
		// data.eTotalDays boxed as an Integer.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().numOfExerciseDay
				+ "?watchMac=" + watchMac + "&watchType=" + watchType;
		LogUtil.i("wl", "------getSportsDays----" + url);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				0, null,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------getSportsDays----" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.toString());
							} else {
								// A missing "data" or "eTotalDays" throws JSONException, which
								// reaches onFail with its text.
								int num = result.getJSONObject("data").getInt("eTotalDays");
								listener.onSuccess(num);
								LogUtil.i("wl", "------getSportsDays----" + num);
							}
						} catch (Exception e) {
							listener.onFail(e.toString());
							LogUtil.e("wl", "------getSportsDays-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						listener.onFail(message);
					}
				});
	}
	
	/**
	 * ota升级
	 * 
	 * @param custom_id
	 * @param product_id
	 * @param platform_id
	 * @param version
	 * @param listener
	 */
	public void getOTA(String custom_id, String product_id, String platform_id, String version,
			final DeviceDataCallbackListener listener) {
		// All four query values are appended as given, without encoding.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().otaUpdate
				+ "?custom_id=" + custom_id + "&product_id=" + product_id + "&platform_id="
				+ platform_id + "&version=" + version;
		LogUtil.i("wl", "------getOTA----" + url);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				0, null,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------getOTA----" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.toString());
							} else {
								JsonObject jsonObject = JsonUtil.toJsonObject(result.toString())
										.getAsJsonObject("data");
								// A reply without "data" succeeds with null; a "data" that is JSON
								// null or not an object makes Gson's cast throw, which goes to
								// onFail.
								if (jsonObject != null) {
									OtaInfo otaInfo = JsonUtil.toModel(jsonObject, OtaInfo.class);
									listener.onSuccess(otaInfo);
								} else {
									listener.onSuccess(null);
								}
							}
						} catch (Exception e) {
							listener.onFail(e.toString());
							LogUtil.e("wl", "------getOTA-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						listener.onFail(message);
					}
				});
	}

	/**************** 根据设备的mac值进行部分数据的上传 end ****************/

	/**
	 * 查询血压最后一条数据
	 * @param context
	 * @return
	 */
	public BloodPressure getLastBloodPressure(Context context) {
		// Direct pass-through to the DAO; a null result is returned as is.
		BloodPressureDao bloodPressureDao = new BloodPressureDao(context);
		return bloodPressureDao.getLastBloodPressure();
	}

	/**
	 * 获取某一天的血压数据
	 * @param context
	 * @param dayStart
	 * @param bvSource
	 * @return
	 */
	public List<BloodPressure> getBloodPressuresByDay(Context context, long dayStart, int bvSource) {
		// dayStart and bvSource go unchanged to the DAO, which decides the unit of dayStart.
		BloodPressureDao bloodPressureDao = new BloodPressureDao(context);
		return bloodPressureDao.getBloodPressuresByDay(dayStart, bvSource);
	}
	/**
	 * 批量上传血压本地数据
	 * 
	 * @param data
	 */
	public void batchUploadBloodPressureByLocal(String data,
			final DeviceDataCallbackListener listener) {
		// Blood pressure rows go to localBloodPressureBatch under "data".
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().localBloodPressureBatch;
		LogUtil.i("wl", "------batchUploadBloodPressureByLocal----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadBloodPressureByLocal-------"
								+ result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadBloodPressureByLocal-------"
									+ e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadBloodPressureByLocal---onFail----"
								+ message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 获得某一天的血氧数据
	 * @param context
	 * @param dayStart
	 * @param bvSource
	 * @return
	 */
	public List<BloodOxygen> getBloodOxygensByDay(Context context, long dayStart, int bvSource) {
		// Pass-through to BloodOxygenDao.getBloodBloodOxygensByDay with unchanged arguments.
		BloodOxygenDao bloodOxygenDao = new BloodOxygenDao(context);
		return bloodOxygenDao.getBloodBloodOxygensByDay(dayStart, bvSource);
	}

	/**
	 * 查询血氧最后一条数据
	 * @param context
	 * @return
	 */
	public BloodOxygen getLastBloodOxygen(Context context) {
		BloodOxygenDao bloodOxygenDao = new BloodOxygenDao(context);
		return bloodOxygenDao.getLastBloodOxygen();
	}

	/**
	 * 查询体温最后一条数据
	 * @param context
	 * @return
	 */
	public BodyTemperature getLastBodyTemperature(Context context) {
		BodyTemperatureDao bodyTemperatureDao = new BodyTemperatureDao(context);
		return bodyTemperatureDao.getLastBodyTemperature();
	}

	/**
	 * 获取某一天的体温
	 * @param context
	 * @param dayStart
	 * @param bvSource
	 * @return
	 */
	public List<BodyTemperature> getBodyTemperatureByDay(Context context, long dayStart,
			int bvSource) {
		BodyTemperatureDao bodyTemperatureDao = new BodyTemperatureDao(context);
		return bodyTemperatureDao.getBodyTemperaturesByDay(dayStart, bvSource);
	}

	/**
	 * 获取某一周的体温
	 * @param context
	 * @param startTime
	 * @param endTime
	 * @return
	 */
	public List<BodyTemperature> getBodyTemperatureByWeek(Context context, long startTime,
			long endTime) {
		// Returns one entry per day whose maximum temperature is above 0, with startTime in
		// milliseconds unlike the second timestamps used for other readings; days at 0 or below
		// are left out, so the list can be shorter than the range.
		BodyTemperatureDao bodyTemperatureDao = new BodyTemperatureDao(context);
		List<BodyTemperature> bodyTemperatures = null;
		List<Long> wTimes = getWeekTimes(startTime, endTime);
		if (wTimes != null && wTimes.size() > 0) {
			bodyTemperatures = new ArrayList<BodyTemperature>();
			for (int j = 0; j < wTimes.size(); j++) {
				// The DAO is queried by "yyyy-MM-dd" text rather than by a timestamp.
				double value = bodyTemperatureDao.getMaxBodyTemperatureByDay(DateTool.DateToStr(
						new Date(wTimes.get(j)), "yyyy-MM-dd"));
				if (value > 0) {
					BodyTemperature bodyTemperature = new BodyTemperature();
					bodyTemperature.setStartTime(wTimes.get(j));
					bodyTemperature.setValue(value);
					bodyTemperatures.add(bodyTemperature);
				}
				// Logs the partial list once per day.
				LogUtil.i("wl", "---getBodyTemperatureByWeek---" + bodyTemperatures);
			}
		}
		return bodyTemperatures;
	}

	/**
	 * 根据月份获取体温
	 * @param context
	 * @param month
	 * @return
	 */
	public List<BodyTemperature> getBodyTemperatureByMonth(Context context, String month) {
		// Same per-day maximum as the week method, over the days from getMonthTimes.
		BodyTemperatureDao bodyTemperatureDao = new BodyTemperatureDao(context);
		List<BodyTemperature> bodyTemperatures = null;
		List<Long> wTimes = getMonthTimes(month);
		if (wTimes != null && wTimes.size() > 0) {
			bodyTemperatures = new ArrayList<BodyTemperature>();
			for (int j = 0; j < wTimes.size(); j++) {
				double value = bodyTemperatureDao.getMaxBodyTemperatureByDay(DateTool.DateToStr(
						new Date(wTimes.get(j)), "yyyy-MM-dd"));
				if (value > 0) {
					BodyTemperature bodyTemperature = new BodyTemperature();
					bodyTemperature.setStartTime(wTimes.get(j));
					bodyTemperature.setValue(value);
					bodyTemperatures.add(bodyTemperature);
				}
			}
			LogUtil.i("wl", "---getBodyTemperatureByMonth---" + bodyTemperatures);
		}
		return bodyTemperatures;
	}

	/**
	 * 批量上传血氧本地数据
	 * 
	 * @param data
	 */
	public void batchUploadBloodOxygenByLocal(String data, final DeviceDataCallbackListener listener) {
		// Blood oxygen rows go to localBloodOxygenBatch under "data".
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().localBloodOxygenBatch;
		LogUtil.i("wl", "------batchUploadBloodOxygenByLocal----" + url + "----data----" + data);
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("data", data);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				1, paramsMap,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------batchUploadBloodOxygenByLocal-------"
								+ result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.getString("message"));
							} else {
								listener.onSuccess(null);
							}
						} catch (Exception e) {
							LogUtil.e("wl", "------batchUploadBloodOxygenByLocal-------"
									+ e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						LogUtil.e("wl", "------batchUploadBloodOxygenByLocal---onFail----" + message);
						listener.onFail(message);
					}
				});
	}

	/**
	 * 获取表盘
	 * 
	 * @param watchType
	 *            设备型号
	 * @param listener
	 */
	public void getDialListByWatchType(String watchType, final DeviceDataCallbackListener listener) {
		// Reads productDial for a model; the "data" array becomes a List of ProductDial, a missing
		// array succeeds with null, and a non-array "data" throws into onFail.
		String url = SharedPreferencesUtils.getServiceUrlConfig().getConfigMap().productDial
				+ "?watchType=" + watchType;
		LogUtil.i("wl", "------getDialListByWatchType----" + url);
		HttpRequestManager.getInstance(MyApplication.getContext()).asynRequest(url,
				0, null,
				new HttpRequestManager.HttpRequestCallbackListener() {
					@Override
					public void onSuccessJSONObject(JSONObject result) {
						LogUtil.i("wl", "------getDialListByWatchType----" + result.toString());
						try {
							if (!"200".equals(result.getString("status"))) {
								listener.onFail(result.toString());
							} else {
								JsonArray jsonArray = JsonUtil.toJsonObject(result.toString())
										.getAsJsonArray("data");
								if (jsonArray != null) {
									List<ProductDial> dialList = JsonUtil.toList(jsonArray,
											ProductDial.class);
									listener.onSuccess(dialList);
								} else {
									listener.onSuccess(null);
								}
							}
						} catch (Exception e) {
							listener.onFail(e.toString());
							LogUtil.e("wl", "------getDialListByWatchType-------" + e.toString());
						}
					}

					@Override
					public void onFail(String message) {
						listener.onFail(message);
					}
				});
	}

	/**
	 * 跟踪运动路径
	 * 
	 * @param orderId
	 * @param listener
	 */
	public void getTrackPath(String orderId, DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取心率数据
	 * 
	 * @param listener
	 */
	public void getHeatRates(String date, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取某一天的心率
	 * 
	 * @param date
	 *            yyyy-MM-dd
	 * @param listener
	 */
	public void getHeatRatesByDay(String date, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取所有心率数据
	 * 
	 * @param listener
	 */
	public void getAllHeatRates(final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取计步数据
	 * 
	 * @param listener
	 */
	public void getPedometers(String date, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取某一天的计步数据
	 * 
	 * @param date
	 *            yyyy-MM-dd
	 * @param listener
	 */
	public void getPedometersByDate(String date, int type, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取所有计步数据
	 * 
	 * @param listener
	 */
	public void getAllPedometers(final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取睡眠数据
	 * 
	 * @param listener
	 */
	public void getSleeps(String date, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取某一天的睡眠数据
	 * 
	 * @param date
	 *            yyyy-MM-dd
	 * @param type
	 * @param listener
	 */
	public void getSleepsByDate(String date, int type, final DeviceDataCallbackListener listener) {
	}

	/**
	 * 获取所有睡眠数据
	 * 
	 * @param listener
	 */
	public void getAllSleeps(final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取长连接健步数据
	 * 
	 * @param listener
	 */
	public void getStepsByDay(String date, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取某一周的健步数据
	 * 
	 * @param startTime
	 *            yyyy-MM-dd
	 * @param endTime
	 *            yyyy-MM-dd
	 * @param listener
	 */
	public void getStepsByWeek(String startTime, String endTime, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取某一月的健步数据
	 * 
	 * @param yearMonth
	 *            yyyy-MM
	 * @param listener
	 */
	public void getStepsByMonth(String yearMonth, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取某一天的睡眠数据
	 * 
	 * @param date
	 *            yyyy-MM-dd
	 * @param listener
	 */
	public void getSleepByDay(String date, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取某一天的睡眠数据
	 * 
	 * @param date
	 *            yyyy-MM-dd
	 * @param listener
	 */
	public void getSleepsByDay(String date, final DeviceDataCallbackListener listener) {

	}

	/**
	 * 获取某一天的健步数据
	 * 
	 * @param date
	 *            yyyy-MM-dd
	 * @param type
	 * @param listener
	 */
	public void getStepsByDay(String date, int type, final DeviceDataCallbackListener listener) {

	}

	/**
	 * onSuccess receives null for uploads, HealthyData, an Integer, an OtaInfo or null, or a List
	 * of ProductDial or null, depending on the method; onFail receives the server message, the
	 * whole reply text, an exception text or the transport message.
	 */
	public interface DeviceDataCallbackListener {
		public void onSuccess(Object object);

		public void onFail(String message);

	}
}
