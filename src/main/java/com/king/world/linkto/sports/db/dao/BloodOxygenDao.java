/*
 * Stores and reads blood oxygen readings in the SQLite table t_blood_oxygen. Every query and write
 * is limited to the current user id and device MAC from SharedPreferencesUtils and the watch type
 * from WatchType. Each public method opens its own database from the helper and closes it before
 * returning, and is synchronized on the instance. Uploading takes two calls: getDataByNotUploaded
 * reads rows with isUpload 0 and records their highest _id in a static field, then
 * updataIsUploaded marks rows up to that id, so rows whose _id is above it stay pending. isExist
 * runs on the caller's open database and is used by addBloodOxygens to skip readings whose start
 * time is already stored.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.BloodOxygen;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**  
 * @title BloodOxygenDao.java
 * @description 血氧数据库操作
 */
public class BloodOxygenDao {

    /**
     * Supplies a database handle for each call; every method closes the handle it got before
     * returning.
     */
    private DBHpler dbHpler = null;
    private Context mContext;
    // Highest blood oxygen row id returned by the last getDataByNotUploaded call, shared by all
    // instances.
    private static volatile long lastFetchedBloodOxygenId = -1;

    /**
     * The context is kept because every query reads the watch type from it again, rather than
     * caching it here.
     */
    public BloodOxygenDao(Context context) {
        dbHpler = new DBHpler(context);
        mContext = context;
    }

    /**
     * @Desc 保存血氧数据
     */
    public synchronized long addBloodOxygens(List<BloodOxygen> bloodOxygens, int isUpload) {
        // Ends as the row id from the last insert, stays 0 when the list is empty or every reading
        // already existed, and becomes -1 on an exception.
        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getWritableDatabase();
            // All inserts share one transaction, so they commit together; if anything throws
            // before setTransactionSuccessful, the endTransaction in finally rolls the whole batch
            // back.
            db.beginTransaction();
            for (BloodOxygen bloodOxygen : bloodOxygens) {
                ContentValues values = new ContentValues();
                // User id and MAC are read from preferences again for each reading, so all rows in
                // a batch get whatever values are current at that moment.
                values.put("user_id", SharedPreferencesUtils.getUserId());
                values.put("bloodOxygenValue", bloodOxygen.getValue());
                values.put("isUpload", isUpload);
                values.put("start_time", bloodOxygen.getStartTime());
                values.put("watch_mac", SharedPreferencesUtils.getDeviceMacAddress());
                values.put("watch_type", WatchType.getWatchType(mContext));
                // The duplicate check runs on the same connection inside the open transaction, so
                // it also sees rows inserted earlier in this loop; two readings with the same
                // start time in one list produce one row.
                if (!isExist(bloodOxygen, db)) {
                    result = db.insert("t_blood_oxygen", null, values);
                }
            }
            db.setTransactionSuccessful();
            // Ending the transaction here leaves inTransaction false on success, so the check in
            // finally only ends it on the exception path.
            db.endTransaction();
            LogUtil.i("wl", "-----addBloodOxygens---" + result);
        } catch (Exception e) {
            result = -1;
            LogUtil.e("wl", "-----addBloodOxygens---" + e.toString());
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
        return result;
    }

    /**
     * @Desc 获取指定日期的所有血氧数据
     */
    public synchronized List<BloodOxygen> getBloodBloodOxygensByDay(long dayStart, int order) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Stays null when no row matches or the query fails, so callers get null rather than an
        // empty list.
        List<BloodOxygen> mBloodOxygens = null;

        try {
            db = dbHpler.getReadableDatabase();
            // order 1: newest first, otherwise oldest first
            if (order == 1) {
                // The lower bound is inclusive and the upper bound exclusive. With dayStart 1,000,000
                // the window is 1,000,000 up to but not including 87,400,000 ms, so a row at exactly
                // the next midnight matches only the next day's query.
                cursor = db.rawQuery("SELECT * FROM t_blood_oxygen WHERE start_time >= ? AND start_time < ? AND watch_type=? AND watch_mac=? AND user_id = ? ORDER BY start_time DESC ",
                        new String[]{String.valueOf(dayStart), String.valueOf(dayStart + 86400000L), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            } else {
                cursor = db.rawQuery("SELECT * FROM t_blood_oxygen WHERE start_time >= ? AND start_time < ? AND watch_type=? AND watch_mac=? AND user_id = ? ORDER BY start_time ASC ",
                        new String[]{String.valueOf(dayStart), String.valueOf(dayStart + 86400000L), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            }
            if (cursor != null && cursor.getCount() > 0) {
                mBloodOxygens = new ArrayList<BloodOxygen>();
                while (cursor.moveToNext()) {
                    BloodOxygen bloodOxygen = new BloodOxygen();
                    bloodOxygen.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
                    bloodOxygen.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
                    // start_time is returned in the stored milliseconds here, unlike
                    // getDataByNotUploaded, which converts it to seconds.
                    bloodOxygen.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    bloodOxygen.setValue(cursor.getInt(cursor.getColumnIndex("bloodOxygenValue")));
                    mBloodOxygens.add(bloodOxygen);
                }
            }
            LogUtil.i("wl", "-----getBloodBloodOxygensByDay---" + mBloodOxygens);
        } catch (Exception e) {
            LogUtil.e("wl", "-----getBloodBloodOxygensByDay---" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return mBloodOxygens;
    }

    /**
     * @Desc 获取最后一条血氧数据
     */
    public synchronized BloodOxygen getLastBloodOxygen() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        BloodOxygen bloodPressure = null;
        try {
            db = dbHpler.getReadableDatabase();
            // Ordered by start_time, so the last row is the most recent reading.
            cursor = db.rawQuery("SELECT * FROM t_blood_oxygen WHERE watch_type=? AND watch_mac=? AND user_id=? ORDER BY start_time ASC",
                    new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            // With no matching rows the method returns null; otherwise moveToLast selects the row
            // with the greatest start_time.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToLast();
                bloodPressure = new BloodOxygen();
                bloodPressure.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
                bloodPressure.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
                bloodPressure.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                bloodPressure.setValue(cursor.getInt(cursor
                        .getColumnIndex("bloodOxygenValue")));
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getLastBloodOxygen---" + e.toString());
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
     * @Desc 获取所有未上传血氧数据
     */
    public synchronized List<BloodOxygen> getDataByNotUploaded() {
        List<BloodOxygen> mBloodOxygens = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Starts at -1 and stays there when no row is pending or the query throws.
        long maxId = -1;
        try {
            db = dbHpler.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM t_blood_oxygen WHERE isUpload = 0 AND watch_type=? AND watch_mac=? AND user_id = ?",
                    new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (cursor != null && cursor.getCount() > 0) {
                mBloodOxygens = new ArrayList<BloodOxygen>();
                while (cursor.moveToNext()) {
                    BloodOxygen bloodOxygen = new BloodOxygen();
                    bloodOxygen.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
                    bloodOxygen.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
                    // Converts milliseconds to seconds by integer division, so 90,500 ms becomes
                    // 90 and the fraction is dropped.
                    bloodOxygen.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")) / 1000);
                    bloodOxygen.setValue(cursor.getInt(cursor.getColumnIndex("bloodOxygenValue")));
                    // The largest _id is tracked row by row because the query has no ORDER BY, so
                    // the last row read need not have the highest id.
                    maxId = Math.max(maxId, cursor.getLong(cursor.getColumnIndex("_id")));
                    mBloodOxygens.add(bloodOxygen);
                }
                LogUtil.i("wl", "-----getDataByNotUploaded---" + mBloodOxygens.toString());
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
        // Assigned after finally, so an empty or failed read also resets the bound to -1. A
        // following updataIsUploaded then updates only rows with _id at or below -1.
        lastFetchedBloodOxygenId = maxId;
        return mBloodOxygens;
    }

    /**
     * @Desc 更新未上传的血氧数据为已上传
     */
    public synchronized long updataIsUploaded() {
        SQLiteDatabase db = null;
        // Holds the count of updated rows, which stays 0 if the update throws.
        long result = 0;
        try {
            db = dbHpler.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("isUpload", 1);
            // Marks this user, watch type and MAC's rows up to the last id that
            // getDataByNotUploaded returned as uploaded. The result is the number of rows changed.
            result = db.update("t_blood_oxygen", cv, "watch_type=? AND watch_mac=? AND user_id = ? AND _id <= ?",
                    new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId(), String.valueOf(lastFetchedBloodOxygenId)});
            LogUtil.i("wl", "-----updataIsUploaded---" + result);
        } catch (Exception e) {
            LogUtil.e("wl", "-----updataIsUploaded---" + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * @Desc 判断数据是否已经存在
     */
    public synchronized boolean isExist(BloodOxygen bloodOxygen, SQLiteDatabase db) {
        // Uses the caller's database and leaves it open, closing only its own cursor. When called
        // from addBloodOxygens it already holds this instance's lock, which Java's reentrant
        // monitors allow.
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM t_blood_oxygen WHERE user_id=? AND watch_type=? AND watch_mac=? AND start_time = ?",
                    new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(bloodOxygen.getStartTime())});
            // COUNT(*) yields a single row. If the query throws, count stays 0, so the reading is
            // treated as new and addBloodOxygens inserts it.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.d("wl", "----血氧----isExist---" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count > 0;
    }

    /**
     * @Desc 删除血氧数据
     */
    public synchronized long deleteBloodOxygens() {
        SQLiteDatabase db = null;
        long result = 0;
        try {
            db = dbHpler.getWritableDatabase();
            // Removes every row for the current user, watch type and MAC, uploaded or not, and
            // returns how many were deleted, or 0 on an exception.
            result = db.delete(
                    "t_blood_oxygen",
                    "user_id = ? AND watch_type = ? AND watch_mac = ?",
                    new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress()});
            LogUtil.i("wl", "---血压--deleteBloodOxygens---" + result);
        } catch (Exception e) {
            LogUtil.e("wl", "---血压--deleteBloodOxygens---" + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
}
