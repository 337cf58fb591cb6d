/*
 * Stores and reads pedometer readings in a local SQLite database, keyed by the current user id,
 * watch type and watch MAC, which are read from shared preferences on every call. Readings go into
 * a total table or an increment table, each written in one transaction that inserts or updates a
 * row per start time. Goal records go into a step-rate table. Upload takes two steps in order:
 * getPedometersTotal or getPedometersIncrement returns the rows not yet uploaded and records the
 * highest row id in a static field, and the matching updataIsUploaded method then flags rows up to
 * that id. Each method except the two existence checks opens its own database handle and closes it
 * before returning; all of them log and swallow exceptions, returning the default result unless a
 * step had already set one.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.PedometerLocal;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All methods are synchronized on the instance, so calls through one DAO run one at a time; the
 * upload-marker fields below are static and shared by every instance.
 */
public class PedometerLocalDao {
	private DBHpler dbHpler = null;
	/**
	 * Used to look up the watch type that every query and write filters or keys on.
	 */
	private Context mContext;
	// Highest row ids returned by the last getPedometersTotal and getPedometersIncrement calls,
	// shared by all instances.
	private static volatile long lastFetchedTotalId = -1;
	/**
	 * Set to -1 when a fetch finds no unuploaded rows, so the following mark-as-uploaded call
	 * matches no row, since SQLite row ids are positive.
	 */
	private static volatile long lastFetchedIncrementId = -1;

	public PedometerLocalDao(Context context) {
		dbHpler = new DBHpler(context);
		mContext = context;
	}

	/**
	 * @see 保存总的步数信息
	 */
	public synchronized long addPedometerLocal(List<PedometerLocal> litePals,
			final int type) {
		// Holds the result of the last statement run: a row id from insert (-1 if SQLite rejected
		// it) or a row count from update; it stays 0 for an empty list.
		long res = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHpler.getWritableDatabase();
			// All rows are written in one transaction; if any step throws,
			// setTransactionSuccessful is skipped and endTransaction in the finally block rolls
			// every row back, though res may already hold a value from an earlier row.
			db.beginTransaction();
			for (PedometerLocal litePal : litePals) {
				ContentValues cv_kpi = new ContentValues();
				cv_kpi.put("step", litePal.getStep());
				
				// The type argument doubles as the isUpload flag, except for types 2 and 3, which
				// override it to 0 below so those rows are returned by getPedometersTotal.
				cv_kpi.put("isUpload", type);
				
				// Type picks the scaling of cal and dist: type 0 multiplies cal by 100 and dist by
				// 10 (cal 5 and dist 3 become 500 and 30), type 2 multiplies them by 1000 and 100,
				// and type 3 and any other type store them unchanged.
				if (type == 0) {
					cv_kpi.put("cal", litePal.getCal() * 100);
					cv_kpi.put("dist", litePal.getDist() * 10);
				}else if (type==2) {
					cv_kpi.put("isUpload", 0);
					cv_kpi.put("cal", litePal.getCal() * 1000);
					cv_kpi.put("dist", litePal.getDist() * 100);
				}else if (type == 3) {
					cv_kpi.put("isUpload", 0);
					cv_kpi.put("cal", litePal.getCal());
					cv_kpi.put("dist", litePal.getDist());
				}else {
					cv_kpi.put("cal", litePal.getCal());
					cv_kpi.put("dist", litePal.getDist());
				}
				
				// The user id, watch type and MAC stored here are the same keys every query in
				// this class filters on.
				cv_kpi.put("user_id", SharedPreferencesUtils.getUserId());
				cv_kpi.put("start_time", litePal.getStartTime());
				cv_kpi.put("watch_type", WatchType.getWatchType(mContext));
				cv_kpi.put("watch_mac",
						SharedPreferencesUtils.getDeviceMacAddress());
				// isExist matches on user id and start time only, while the update below also
				// filters on watch type and MAC; a row at the same time from another watch makes
				// isExist true, the update then changes 0 rows, and the fallback insert adds the
				// row.
				if (!isExist(litePal, db)) {
					res = db.insert("t_pedometer_total", null,
							cv_kpi);
				} else {
					
					// An existing row is never overwritten with a zero step count, so a later
					// empty reading for the same start time keeps the stored values.
					if (litePal.getStep() == 0) {
						continue;
					}
					
					res = db.update(
							"t_pedometer_total", cv_kpi,
							"start_time = ? AND user_id = ? AND watch_type = ? AND watch_mac = ?",
							new String[] { String.valueOf(litePal
									.getStartTime()), SharedPreferencesUtils.getUserId(),
									WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress() });
					if (res == 0) {
						res = db.insert("t_pedometer_total", null,
								cv_kpi);
					}

				}

			}
			// Reached only when every row in the list was written without an exception.
			db.setTransactionSuccessful();
			LogUtil.i("wl", "-----addPedometers---" + res);
		} catch (Exception e) {
			LogUtil.e("wl", "-----addPedometers---" + e.toString());
		} finally {
			// endTransaction is guarded by inTransaction because db is already non-null if
			// beginTransaction itself threw.
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
		// Returns only the last row's result, not a total, so callers cannot tell from it how many
		// rows were written.
		return res;
	}
	
	/**
	 * @see 保存热启动的所有信息
	 */
	public synchronized long addPedometerLocalHot(List<PedometerLocal> litePals,
			final int type) {
		// Same field mapping and type scaling as addPedometerLocal, but rows go to the increment
		// table, and an existing row is updated even when its step count is 0.
		long res = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHpler.getWritableDatabase();
			db.beginTransaction();
			for (PedometerLocal litePal : litePals) {
				ContentValues cv_kpi = new ContentValues();
				cv_kpi.put("step", litePal.getStep());
				
				cv_kpi.put("isUpload", type);
				
				if (type == 0) {
					cv_kpi.put("cal", litePal.getCal() * 100);
					cv_kpi.put("dist", litePal.getDist() * 10);
				}else if (type==2) {
					cv_kpi.put("isUpload", 0);
					cv_kpi.put("cal", litePal.getCal() * 1000);
					cv_kpi.put("dist", litePal.getDist() * 100);
				}else if (type == 3) {
					cv_kpi.put("isUpload", 0);
					cv_kpi.put("cal", litePal.getCal());
					cv_kpi.put("dist", litePal.getDist());
				}else {
					cv_kpi.put("cal", litePal.getCal());
					cv_kpi.put("dist", litePal.getDist());
				}
				
				cv_kpi.put("user_id", SharedPreferencesUtils.getUserId());
				cv_kpi.put("start_time", litePal.getStartTime());
				cv_kpi.put("watch_type", WatchType.getWatchType(mContext));
				cv_kpi.put("watch_mac",
						SharedPreferencesUtils.getDeviceMacAddress());
				
				LogUtil.i("wl","----addPedometerLocalHot---times---"+litePal.getStartTime());
				// isIncrementExist, like isExist, ignores watch type and MAC, so the fallback
				// insert after an update of 0 rows covers a row from another watch at the same
				// start time.
				if (!isIncrementExist(litePal, db)) {
					res = db.insert("t_pedometer_increment", null,
							cv_kpi);
				} else {
					res = db.update(
							"t_pedometer_increment", cv_kpi,
							"start_time = ? AND user_id = ? AND watch_type = ? AND watch_mac = ?",
							new String[] { String.valueOf(litePal
									.getStartTime()), SharedPreferencesUtils.getUserId(),
									WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress() });
					if (res == 0) {
						res = db.insert("t_pedometer_increment", null,
								cv_kpi);
					}

				}

			}
			db.setTransactionSuccessful();
			LogUtil.i("wl", "-----addPedometerLocalHot---" + res);
		} catch (Exception e) {
			LogUtil.e("wl", "-----addPedometerLocalHot---" + e.toString());
		} finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				db.close();
			}
		}
		return res;
	}
	
	/**
	 * @see 达到预定目标，设置记录
	 */
	public synchronized long addStepRate(long times, int type) {
		// Inserts one goal record per call without checking for an existing one; isGoalAchieved
		// only tests for at least one match, so duplicates do not change its answer.
		long res = 0;
		SQLiteDatabase db = null;
		try {
			db = dbHpler.getWritableDatabase();
			ContentValues cv_kpi = new ContentValues();
			// The time is stored as passed, with no division by 1000, so callers must pass the
			// same unit to isGoalAchieved.
			cv_kpi.put("start_time", times);

			// Unlike the pedometer writes, type goes into isUpload with no remapping.
			cv_kpi.put("isUpload", type);

			cv_kpi.put("user_id", SharedPreferencesUtils.getUserId());

			cv_kpi.put("watch_type", WatchType.getWatchType(mContext));
			cv_kpi.put("watch_mac", SharedPreferencesUtils.getDeviceMacAddress());
			res = db.insert("t_step_rate", null, cv_kpi);
			LogUtil.i("wl", "-----addStepRate---" + res);
		} catch (Exception e) {
			LogUtil.e("wl", "-----addStepRate---" + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return res;
	}
	
	/**
	 * @see 查询是否达到目标
	 */
	public synchronized boolean isGoalAchieved(long times) {
		Cursor cursor = null;
		SQLiteDatabase db = null;
		boolean flag = false;
		try {
			// The time is matched exactly, so it must equal the value given to addStepRate.
			String timeStr = String.valueOf(times);
			db = dbHpler.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM t_step_rate WHERE start_time = ? AND user_id = ? AND watch_type = ? AND watch_mac = ?",
					new String[] { timeStr, SharedPreferencesUtils.getUserId(),
							WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress() });
			// Any matching row counts as the goal reached, whatever its isUpload value.
			if (null != cursor && cursor.getCount() > 0) {
				flag = true;
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----getPedometersByToday---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return flag;
	}

	/**
	 * @see 查询总的步数数据
	 */
	public synchronized PedometerLocal getPedometersByDay(Date todaydate) {
		PedometerLocal data = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			// The start is the date's epoch milliseconds divided by 1000, and the window runs to
			// 86399 seconds later inclusive, a full 86400-second day: a date at 172800000 ms gives
			// the range 172800 to 259199.
			db = dbHpler.getReadableDatabase();
			// 代表开始的时间戳
			long start_time = todaydate.getTime()/1000;
            // 代表结束的时间戳
            long end_time = start_time+86399;
            
            LogUtil.i("wl", "-----getPedometersByDay------结束时间："+String.valueOf(end_time)+"----开始时间:"+String.valueOf(start_time));
            
			// Among rows in the window for this user and watch, ORDER BY _id DESC LIMIT 1 picks
			// the row with the highest _id, not the one with the latest start time; null is
			// returned when none match.
			cursor = db.rawQuery("SELECT * FROM t_pedometer_total WHERE start_time <= ? AND start_time >= ? AND user_id = ? AND watch_type = ? AND watch_mac = ? ORDER BY _id DESC LIMIT 1", new String[] {
					String.valueOf(end_time),String.valueOf(start_time), SharedPreferencesUtils.getUserId(),
					WatchType.getWatchType(mContext) , SharedPreferencesUtils.getDeviceMacAddress()});
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				data = new PedometerLocal();

				data.setCal(cursor.getInt(cursor
						.getColumnIndex("cal")));
				data.setWatchMac(cursor.getString(cursor
						.getColumnIndex("watch_mac")));
				data.setWatchType(cursor.getInt(cursor
						.getColumnIndex("watch_type")));
				data.setDist(cursor.getInt(cursor
						.getColumnIndex("dist")));
				data.setStartTime(cursor.getLong(cursor
						.getColumnIndex("start_time")));
				data.setStep(cursor.getInt(cursor
						.getColumnIndex("step")));
				LogUtil.i("wl", "---getPedometersByDay------" + data.toString());
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----getPedometersByDay---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return data;
	}
	
	/**
	 * @see 查询开始与截止时间之间的数据
	 */
	public synchronized List<PedometerLocal> getPedometersByDay(long startTime,long endTime) {
		List<PedometerLocal> list = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHpler.getReadableDatabase();
			// Both bounds are milliseconds cut to seconds by integer division, and the range is
			// half-open: startTime 86400000 and endTime 172800000 select start times 86400 through
			// 172799.
			cursor = db.rawQuery("SELECT * FROM t_pedometer_total WHERE start_time >= ? AND start_time < ? AND user_id = ? AND watch_type = ? AND watch_mac = ?", new String[] {
					String.valueOf(startTime/1000),String.valueOf(endTime/1000), SharedPreferencesUtils.getUserId(),
					WatchType.getWatchType(mContext) , SharedPreferencesUtils.getDeviceMacAddress()});
			// No matching rows leaves list null rather than empty, so callers must check for null.
			if (null != cursor && cursor.getCount() > 0) {
				list = new ArrayList<PedometerLocal>();
				while (cursor.moveToNext()) {
					PedometerLocal data = new PedometerLocal();
					data.setCal(cursor.getInt(cursor
							.getColumnIndex("cal")));
					data.setWatchMac(cursor.getString(cursor
							.getColumnIndex("watch_mac")));
					data.setWatchType(cursor.getInt(cursor
							.getColumnIndex("watch_type")));
					data.setDist(cursor.getInt(cursor
							.getColumnIndex("dist")));
					data.setStartTime(cursor.getLong(cursor
							.getColumnIndex("start_time")));
					data.setStep(cursor.getInt(cursor
							.getColumnIndex("step")));
					
					list.add(data);
					LogUtil.i("wl", "---getPedometersByToday------" + data.toString());
				}
				
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----getPedometersByToday---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * @see 查询开始与截止时间之间的数据--增量表格
	 */
	public synchronized List<PedometerLocal> getPedometersIncrementByDay(long startTime,long endTime) {
		List<PedometerLocal> list = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHpler.getReadableDatabase();
			// Unlike the total query, both ends are inclusive, and GROUP BY start_time yields one
			// row per start time in ascending order; the cal, dist and step read below come from
			// one row of each group chosen by SQLite, and the count column is not read.
			cursor = db.rawQuery("SELECT *, count(distinct start_time) FROM t_pedometer_increment WHERE start_time >= ? AND start_time <= ? AND user_id = ? AND watch_type = ? AND watch_mac = ?  group by start_time order by start_time asc", new String[] {
					String.valueOf(startTime/1000),String.valueOf(endTime/1000), SharedPreferencesUtils.getUserId(),
					WatchType.getWatchType(mContext) , SharedPreferencesUtils.getDeviceMacAddress()});
			if (null != cursor && cursor.getCount() > 0) {
				list = new ArrayList<PedometerLocal>();
				while (cursor.moveToNext()) {
					PedometerLocal data = new PedometerLocal();
					data.setCal(cursor.getInt(cursor
							.getColumnIndex("cal")));
					data.setWatchMac(cursor.getString(cursor
							.getColumnIndex("watch_mac")));
					data.setWatchType(cursor.getInt(cursor
							.getColumnIndex("watch_type")));
					data.setDist(cursor.getInt(cursor
							.getColumnIndex("dist")));
					data.setStartTime(cursor.getLong(cursor
							.getColumnIndex("start_time")));
					data.setStep(cursor.getInt(cursor
							.getColumnIndex("step")));
					list.add(data);
					LogUtil.i("wl", "---getPedometersByToday------" + data.toString());
				}
				
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----getPedometersByToday---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return list;
	}
	
	/**
	 * @see 没有上传成功的数据
	 */
	public synchronized List<PedometerLocal> getPedometersTotal() {
		List<PedometerLocal> data = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		long maxId = -1;
		try {
			db = dbHpler.getReadableDatabase();
			// Only rows with isUpload 0 for the current user and watch are returned, in no
			// specified order.
			cursor = db.rawQuery("SELECT * FROM t_pedometer_total WHERE isUpload = 0 AND user_id = ? AND watch_type = ? AND watch_mac = ?",
					new String[] { SharedPreferencesUtils.getUserId(),
							WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress() });
			if (null != cursor && cursor.getCount() > 0) {
				data = new ArrayList<PedometerLocal>();
				while (cursor.moveToNext()) {
					PedometerLocal pedometer = new PedometerLocal();
					pedometer.setCal(cursor.getInt(cursor
							.getColumnIndex("cal")));
					pedometer.setWatchMac(cursor.getString(cursor
							.getColumnIndex("watch_mac")));
					pedometer.setWatchType(cursor.getInt(cursor
							.getColumnIndex("watch_type")));
					pedometer.setDist(cursor.getInt(cursor
							.getColumnIndex("dist")));
					pedometer.setStartTime(cursor.getLong(cursor
							.getColumnIndex("start_time")));
					pedometer.setStep(cursor.getInt(cursor
							.getColumnIndex("step")));
					// Tracks the largest _id seen so updataIsUploadedByTotal can flag exactly the
					// rows up to it: rows with ids 3, 7 and 5 set the marker to 7.
					maxId = Math.max(maxId, cursor.getLong(cursor.getColumnIndex("_id")));
					data.add(pedometer);
				}
				LogUtil.i("wl", "---getPedometersTotal------" + data.toString());
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----getPedometersTotal---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Set after the finally block, so no matching rows, or an exception before any row was
		// read, resets the marker to -1; the next fetch replaces it, so the mark-as-uploaded call
		// must follow the fetch it belongs to.
		lastFetchedTotalId = maxId;
		return data;
	}

	/**
	 * @see 将总表中是否上传置为1，已经上传
	 */
	public synchronized long updataIsUploadedByTotal() {
		// Marks the current user and watch's rows up to the last id that getPedometersTotal
		// returned as uploaded. Returns the affected row count, or 0 after a logged exception.
		SQLiteDatabase db = null;
		long len = 0;
		try {
			db = dbHpler.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isUpload", 1);
			// The _id bound keeps rows inserted after the fetch from being flagged before they are
			// sent; rows up to the bound that are already 1 are simply set to 1 again.
			len = db.update("t_pedometer_total", values,
					"user_id = ? AND watch_type = ? AND watch_mac = ? AND _id <= ?",
					new String[] { SharedPreferencesUtils.getUserId(),WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(lastFetchedTotalId)});
			LogUtil.i("wl", "---PedometerDao--updataIsUploadedByTotal---" + len);
		} catch (Exception e) {
			LogUtil.e("wl", "---PedometerDao--updataIsUploadedByTotal---" + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return len;
	}
	
	/**
	 * @see 没有上传成功的数据
	 */
	public synchronized List<PedometerLocal> getPedometersIncrement() {
		List<PedometerLocal> data = null;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		long maxId = -1;
		try {
			db = dbHpler.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM t_pedometer_increment WHERE isUpload = 0 AND user_id = ? AND watch_type = ? AND watch_mac = ?",
					new String[] { SharedPreferencesUtils.getUserId(),
							WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress() });
			if (null != cursor && cursor.getCount() > 0) {
				data = new ArrayList<PedometerLocal>();
				while (cursor.moveToNext()) {
					PedometerLocal pedometer = new PedometerLocal();
					pedometer.setCal(cursor.getInt(cursor
							.getColumnIndex("cal")));
					pedometer.setWatchMac(cursor.getString(cursor
							.getColumnIndex("watch_mac")));
					pedometer.setWatchType(cursor.getInt(cursor
							.getColumnIndex("watch_type")));
					pedometer.setDist(cursor.getInt(cursor
							.getColumnIndex("dist")));
					pedometer.setStartTime(cursor.getLong(cursor
							.getColumnIndex("start_time")));
					pedometer.setStep(cursor.getInt(cursor
							.getColumnIndex("step")));
					// Same marker logic as getPedometersTotal, kept in a separate static field so
					// uploads of the two tables do not affect each other's bound.
					maxId = Math.max(maxId, cursor.getLong(cursor.getColumnIndex("_id")));
					data.add(pedometer);
				}
				LogUtil.i("wl", "---getPedometersIncrement------" + data.toString());
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----getPedometersIncrement---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Reset to -1 when nothing unuploaded was found, so a following
		// updataIsUploadedByIncrement flags no row.
		lastFetchedIncrementId = maxId;
		return data;
	}

	/**
	 * @see 将增量表中是否上传置为1，已经上传
	 */
	public synchronized long updataIsUploadedByIncrement() {
		// Increment-table counterpart of updataIsUploadedByTotal, up to the last id that
		// getPedometersIncrement returned.
		SQLiteDatabase db = null;
		long len = 0;
		try {
			db = dbHpler.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isUpload", 1);
			// Matches rows of the current user and watch whose _id is not above
			// lastFetchedIncrementId, whether or not they were in the fetched list.
			len = db.update("t_pedometer_increment", values,
					"user_id = ? AND watch_type = ? AND watch_mac = ? AND _id <= ?",
					new String[] { SharedPreferencesUtils.getUserId(),WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(lastFetchedIncrementId)});
			LogUtil.i("wl", "---PedometerDao--updataIsUploadedByIncrement---" + len);
		} catch (Exception e) {
			LogUtil.e("wl", "---PedometerDao--updataIsUploadedByIncrement---" + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return len;
	}

	/**
	 * Queries a table named pedometer by a userId column, with no watch type or MAC filter, and
	 * returns true when the user id has any row there.
	 */
	public synchronized boolean hasPedometers() {
		boolean result = false;
		Cursor cursor = null;
		SQLiteDatabase db = null;
		try {
			db = dbHpler.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM pedometer WHERE userId = ?",
					new String[] { SharedPreferencesUtils.getUserId() });
			if (null != cursor && cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
			LogUtil.e("wl", "-----hasPedometers---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return result;

	}

	/**
	 * Runs on the caller's open database and does not close it, so it works inside the transaction
	 * of addPedometerLocal; it returns false if the query throws, which makes the caller insert.
	 */
	public synchronized boolean isExist(PedometerLocal data,
			SQLiteDatabase db) {
		int count = 0;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT COUNT(*) FROM t_pedometer_total WHERE user_id=? AND start_time = ?", new String[] {
					SharedPreferencesUtils.getUserId(),
					String.valueOf(data.getStartTime()) });
			// COUNT(*) always yields exactly one row, so the loop body runs once.
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----记步----isExist---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count > 0;

	}
	
	/**
	 * Increment-table version of isExist, with the same caller-owned handle and the same false
	 * result on error.
	 */
	public synchronized boolean isIncrementExist(PedometerLocal data,
			SQLiteDatabase db) {
		int count = 0;
		Cursor cursor = null;
		try {
			LogUtil.i("wl","----isIncrementExist------"+data.getStartTime());
			cursor = db.rawQuery("SELECT COUNT(*) FROM t_pedometer_increment WHERE user_id=? AND start_time = ?", new String[] {
					SharedPreferencesUtils.getUserId(),
					String.valueOf(data.getStartTime()) });
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----记步----isExist---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count > 0;

	}

	/**
	 * @see 删除当前用户和手表的全部总表数据
	 */
	public synchronized long deleteTotal() {
		// Deletes every row of the current user, watch type and MAC, uploaded or not, and returns
		// the number removed; the static upload marker is left unchanged.
		SQLiteDatabase db = null;
		long len = 0;
		try {
			db = dbHpler.getWritableDatabase();
			len = db.delete("t_pedometer_total",
					"user_id = ? AND watch_type = ? AND watch_mac = ?",
					new String[] {SharedPreferencesUtils.getUserId(),WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress() });
			LogUtil.i("wl", "---PedometerDao--deleteTotalByMac---" + len);
		} catch (Exception e) {
			LogUtil.e("wl", "---PedometerDao--deleteTotalByMac---" + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return len;
	}
	
	/**
	 * @see 删除当前用户和手表的全部增量表数据
	 */
	public synchronized long deleteIncrement() {
		// Same scope and return value as deleteTotal, applied to the increment table.
		SQLiteDatabase db = null;
		long len = 0;
		try {
			db = dbHpler.getWritableDatabase();
			len = db.delete("t_pedometer_increment",
					"user_id = ? AND watch_type = ? AND watch_mac = ?",
					new String[] {SharedPreferencesUtils.getUserId(),WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress() });
			LogUtil.i("wl", "---PedometerDao--deleteTotalByMac---" + len);
		} catch (Exception e) {
			LogUtil.e("wl", "---PedometerDao--deleteTotalByMac---" + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return len;
	}

}
