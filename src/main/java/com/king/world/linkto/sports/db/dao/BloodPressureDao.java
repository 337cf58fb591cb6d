/*
 * Stores, reads, flags and deletes blood pressure readings in the t_blood_pressure table, always
 * scoped to the current user id, device MAC and watch type, which are read afresh from
 * SharedPreferencesUtils and WatchType on every call. Each method opens its own database through
 * DBHpler and closes it before returning, and logs and swallows any exception, so callers see
 * null, 0 or false on failure. Uploading is a two-step exchange: getDataByNotUploaded records the
 * highest _id it returned in a static field, and updataIsUploaded flags rows up to that id.
 * Calling updataIsUploaded before any fetch, or after an empty one, uses -1 and changes nothing.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.BloodPressure;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class BloodPressureDao {

	private DBHpler dbHpler = null;
	private Context mContext;
	// Highest blood pressure row id returned by the last getDataByNotUploaded call, shared by all
	// instances.
	private static volatile long lastFetchedBloodPressureId = -1;

	public BloodPressureDao(Context context) {
		dbHpler = new DBHpler(context);
		mContext = context;
	}

	/**
	 * 添加血压数据(已存在的记录跳过)
	 * 
	 * @param bloodPressures
	 * @param isUpdata
	 * @return
	 */
	public	long addBloodPressures(List<BloodPressure> bloodPressures, int isUpdata) {
		// Locks the same instance monitor as the synchronized methods, so an add never overlaps a
		// read, update or delete on this object; the nested isExist call re-enters the lock.
		synchronized (BloodPressureDao.this){
			SQLiteDatabase db= null;
			// Ends as the row id of the last inserted reading; stays 0 when every reading was
			// skipped as a duplicate, and is -1 if the last insert failed.
			long id = 0;
			try {
				db = dbHpler.getWritableDatabase();
				// All inserts share one transaction: an exception partway leaves it unmarked, and
				// the finally block then rolls back every insert from this call.
				db.beginTransaction();
				for(BloodPressure bloodPressure : bloodPressures){		
					final ContentValues values = new ContentValues();
					values.put("heart_rate",bloodPressure.getHr());
					values.put("dbp",bloodPressure.getDbp());
					values.put("user_id", SharedPreferencesUtils.getUserId());
					values.put("sbp",bloodPressure.getSbp());
					values.put("isUpload", isUpdata);
					values.put("start_time", bloodPressure.getStartTime());
					values.put("watch_mac",SharedPreferencesUtils.getDeviceMacAddress());
					values.put("watch_type", WatchType.getWatchType(mContext));
					// isExist runs on the same open database inside the transaction, so readings
					// inserted earlier in this loop are visible to it; a list holding two readings
					// with the same start_time inserts only the first.
					if(!isExist(bloodPressure, db)) {
						id = db.insert("t_blood_pressure", null, values);
					}
				}
				db.setTransactionSuccessful();
				// The transaction is ended here on success; the finally block checks inTransaction
				// so it is never ended twice.
				db.endTransaction();
				LogUtil.i("wl", "-----addBloodPressures---" + id);
			} catch (Exception e) {
				LogUtil.e("wl", "-----addBloodPressures---" + e.toString());
			}finally{
				if (db != null) {
					if (db.inTransaction()) db.endTransaction();
					db.close();
				}
			}
			return id;
		}
	}

	/**
	 * 根据输入日期(指定零点相加)查询血压数据
	 * @param time
	 * @param is_ascending
	 * @return
	 */
	public synchronized List<BloodPressure> getBloodPressuresByDay(long time , int is_ascending) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<BloodPressure>  list =null;
		try {
			db = dbHpler.getReadableDatabase();
			// A value of 1 returns the newest reading first; any other value returns the oldest
			// first.
			if (is_ascending == 1) {
				// The window is one day in milliseconds, half-open: for time = 1,000 it covers
				// start_time from 1,000 up to, but not including, 86,401,000.
				cursor = db.rawQuery("SELECT * FROM t_blood_pressure WHERE start_time >= ? AND start_time < ? AND watch_type=? AND watch_mac=? AND user_id = ? ORDER BY start_time DESC ",
						new String[] {String.valueOf(time), String.valueOf(time + 24 * 60 * 60 * 1000) ,WatchType.getWatchType(mContext),SharedPreferencesUtils.getDeviceMacAddress(),SharedPreferencesUtils.getUserId()});
			}else {
				cursor = db.rawQuery("SELECT * FROM t_blood_pressure WHERE start_time >= ? AND start_time < ? AND watch_type=? AND watch_mac=? AND user_id = ? ORDER BY start_time ASC ",
						new String[] {String.valueOf(time), String.valueOf(time + 24 * 60 * 60 * 1000) ,WatchType.getWatchType(mContext),SharedPreferencesUtils.getDeviceMacAddress(),SharedPreferencesUtils.getUserId()});
			}
			// With no matching rows the list stays null rather than empty, so callers must
			// null-check.
			if (cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<BloodPressure>();
				while (cursor.moveToNext()) {
					BloodPressure bloodPressure = new BloodPressure();
					bloodPressure.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
					bloodPressure.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
					bloodPressure.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
					bloodPressure.setHr(cursor.getInt(cursor.getColumnIndex("heart_rate")));
					bloodPressure.setDbp(cursor.getInt(cursor.getColumnIndex("dbp")));
					bloodPressure.setSbp(cursor.getInt(cursor.getColumnIndex("sbp")));
					list.add(bloodPressure);
				}
			}
			LogUtil.i("wl", "-----getBloodPressuresByDay---" + list);
		} catch (Exception e) {
			LogUtil.e("wl", "-----getBloodPressuresByDay---" + e.toString());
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
	 * 获取最近的一条血压数据
	 * @return
	 */
	public synchronized BloodPressure getLastBloodPressure() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		BloodPressure bloodPressure = null;
		try {
			db = dbHpler.getReadableDatabase();
			// Rows are sorted by start_time, so the last row picked below is the most recent.
			cursor = db.rawQuery("SELECT * FROM t_blood_pressure WHERE watch_type=? AND watch_mac=? AND user_id=? ORDER BY start_time ASC", 
					new String[] {WatchType.getWatchType(mContext) ,SharedPreferencesUtils.getDeviceMacAddress(),SharedPreferencesUtils.getUserId()});
			// Returns null when this user and watch have no readings.
			if (cursor != null && cursor.getCount() > 0) {
				//跳到最后一条开始读
				cursor.moveToLast();
				bloodPressure = new BloodPressure();
				bloodPressure.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
				bloodPressure.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
				bloodPressure.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
				bloodPressure.setHr(cursor.getInt(cursor.getColumnIndex("heart_rate")));
				bloodPressure.setDbp(cursor.getInt(cursor.getColumnIndex("dbp")));
				bloodPressure.setSbp(cursor.getInt(cursor.getColumnIndex("sbp")));
			}
		} catch (Exception e) {
			LogUtil.e("wl", "-----getLastBloodPressure---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return bloodPressure;
	}

	/**
	 * 查询未上传到服务器的全部血压(开始时间以秒为单位)
	 * @return
	 */
	public synchronized List<BloodPressure> getDataByNotUploaded() {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<BloodPressure> list = null;
		// Starts at -1 so an empty result, or a failed query, leaves no id to mark.
		long maxId = -1;
		try {
			db = dbHpler.getReadableDatabase();
			cursor = db.rawQuery("SELECT * FROM t_blood_pressure WHERE isUpload = 0 AND watch_type=? AND watch_mac=? AND user_id = ?",
					new String[] {WatchType.getWatchType(mContext),SharedPreferencesUtils.getDeviceMacAddress(),SharedPreferencesUtils.getUserId()});
			if (cursor != null && cursor.getCount() > 0) {
				list = new ArrayList<BloodPressure>();
				while (cursor.moveToNext()) {
					BloodPressure bloodPressure = new BloodPressure();
					bloodPressure.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
					bloodPressure.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
					// Stored times are milliseconds; the upload copy is cut to seconds, e.g.
					// 1,500,999 becomes 1,500.
					bloodPressure.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")) / 1000);
					bloodPressure.setHr(cursor.getInt(cursor.getColumnIndex("heart_rate")));
					bloodPressure.setDbp(cursor.getInt(cursor.getColumnIndex("dbp")));
					bloodPressure.setSbp(cursor.getInt(cursor.getColumnIndex("sbp")));
					// Tracks the largest _id seen so the later update covers exactly the rows up
					// to the highest one handed out here.
					maxId = Math.max(maxId, cursor.getLong(cursor.getColumnIndex("_id")));
					list.add(bloodPressure);
				}
				LogUtil.i("wl", "-----getDataByNotUploaded---" + list.toString());
			}
		} catch (Exception e) {
			LogUtil.e("wl", "-----getDataByNotUploaded---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		// Set after the finally block, so every call, even a failed or empty one, overwrites the
		// id left by the previous fetch.
		lastFetchedBloodPressureId = maxId;
		return list;
	}

	/**
	 * 更新数据的上传状态
	 * @return
	 */
	public synchronized long updataIsUploaded() {
		SQLiteDatabase db = null;
		// Holds the number of rows changed by the update, not a row id.
		long id = 0;
		try {
			db = dbHpler.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("isUpload", 1);
			// Marks this user and watch's rows up to the last id that getDataByNotUploaded returned
			// as uploaded; returns the number of rows changed.
			id = db.update("t_blood_pressure", values, "watch_type=? AND watch_mac=? AND user_id = ? AND _id <= ?",
					new String[] {WatchType.getWatchType(mContext),SharedPreferencesUtils.getDeviceMacAddress(),SharedPreferencesUtils.getUserId(),String.valueOf(lastFetchedBloodPressureId)});
			LogUtil.i("wl", "-----updataIsUploaded---" + id);
		} catch (Exception e) {
			LogUtil.e("wl", "-----updataIsUploaded---" + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return id;
	}

	/**
	 * 判断血压数据是否存在
	 * @param job
	 * @param db
	 * @return
	 */
	public synchronized boolean isExist(BloodPressure job, SQLiteDatabase db) {
		Cursor cursor = null;
		boolean flag = false;
		int count = 0;
		try {
			// Uses the caller's open database and does not close it, so it works inside
			// addBloodPressures' transaction.
			cursor = db.rawQuery(
					"SELECT COUNT(*) FROM t_blood_pressure WHERE user_id=? AND watch_type=? AND watch_mac=? AND start_time = ?",
							new String[]{SharedPreferencesUtils.getUserId(),WatchType.getWatchType(mContext),SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(job.getStartTime())});
			// COUNT(*) yields exactly one row, so the loop reads a single value.
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			// On a query failure count stays 0 and the reading is treated as new, so the caller
			// inserts it.
			LogUtil.d("wl", "-----血压----isExist---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Any matching row counts as a duplicate; readings are matched on start_time alone, not on
		// their values.
		if (count > 0) {
			flag = true;
		}
		return flag;
	}

	/**
	 * 删除当前用户和手表的全部本地血压数据
	 * @return
	 */
	public synchronized long deleteBloodPressures() {
		SQLiteDatabase db = null;
		long id = 0;
		try {
			db = dbHpler.getWritableDatabase();
			// Removes rows whether uploaded or not, and returns how many were deleted.
			id = db.delete("t_blood_pressure", "user_id = ? AND watch_type = ? AND watch_mac = ?",
					new String[] {SharedPreferencesUtils.getUserId(),WatchType.getWatchType(mContext),SharedPreferencesUtils.getDeviceMacAddress()});
			LogUtil.i("wl", "---血压--deleteBloodPressures---" + id);
		} catch (Exception e) {
			LogUtil.e("wl", "---血压--deleteBloodPressures---" + e.toString());
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return id;
	}
}
