/*
 * Stores and reads per-user sleep records in a local SQLite database opened through DBHpler,
 * across two tables: t_sleep_status, deduplicated on user id, watch type, watch MAC and start
 * time, and sleep, whose rows carry an isUpload flag. Every public method except isExist opens its
 * own database handle and closes it before returning, and exceptions are logged and turned into a
 * default return value instead of being thrown. getSleeps and updataIsUploaded form an upload
 * cycle. The first collects the current user's pending rows and records the highest id read in a
 * static field. The second marks rows up to that id as uploaded, so they must be called in that
 * order.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.SleepJsonData;
import com.king.world.linkto.sports.bean.SleepStatus;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 要保存的睡眠质量表的数据access对象
 */
public class SleepStatusLocalDao {

    private DBHpler dbHpler = null;
    private Context mContext;
    // Highest sleep row id returned by the last getSleeps call, shared by all instances.
    private static volatile long lastFetchedSleepId = -1;

    /**
     * Keeps the context because WatchType.getWatchType needs it for every insert, query and delete
     * on t_sleep_status.
     */
    public SleepStatusLocalDao(Context context) {
        dbHpler = new DBHpler(context);
        mContext = context;
    }

    /**
     * 新增睡眠质量数据
     */
    public synchronized long addSleepStatusLocal(List<SleepStatus> localDatas , int isUpload) {
        // Holds the row id from the last insert. It stays 0 when the list is empty or every entry
        // already exists, and is -1 if SQLiteDatabase.insert fails.
        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getWritableDatabase();
            // All inserts run in one transaction, so a failure part-way through discards the whole
            // batch via the endTransaction in the finally block.
            db.beginTransaction();
            for (SleepStatus data : localDatas) {

                ContentValues values = new ContentValues();
                values.put("deep_duration", data.getDeepDur());
                values.put("light_duration", data.getLightDur());
                values.put("wake_duration", data.getWakeDur());
                // Owner columns come from the current preferences, not from the SleepStatus
                // object, so each row is filed under whichever user and watch are active at call
                // time.
                values.put("user_id", SharedPreferencesUtils.getUserId());
                values.put("watch_mac", SharedPreferencesUtils.getDeviceMacAddress());
                values.put("watch_type", WatchType.getWatchType(mContext));
				values.put("isUpload", isUpload);
                values.put("start_time", data.getStartTime());
                // isExist runs on the same handle inside the open transaction, so it sees rows
                // inserted earlier in this loop, and a start time repeated within localDatas is
                // stored once.
                if (!isExist(data, db)) {
                    result = db.insert("t_sleep_status", null, values);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            LogUtil.i("wl", "-----addSleepStatusLocal---" + result);
        } catch (Exception ex) {
            LogUtil.e("wl", "-----addSleepStatusLocal---" + ex.toString());
        } finally {
            if (db != null) {
                // A transaction is still open here only when an exception skipped
                // setTransactionSuccessful, and ending it then discards the batch.
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * 获取从dayStartTime起一天内的最后一条睡眠状态
     */
    public synchronized SleepStatus getSleepStatusLocalByDay(long dayStartTime) {
        Cursor cursor = null;
        SQLiteDatabase db = null;
        SleepStatus data = null;
        try {
            db = dbHpler.getReadableDatabase();
            // start_time is compared in seconds: the window runs from dayStartTime to dayStartTime
            // + 86399, so 1000 gives 1000 through 87399.
            cursor = db.rawQuery("SELECT * FROM t_sleep_status WHERE "
                    + "start_time >= ? AND "
                    + "start_time <= ? AND "
                    + "watch_type=? AND "
                    + "watch_mac=? AND user_id = ?",
                    new String[]{String.valueOf(dayStartTime),
                            String.valueOf(dayStartTime + 24 * 60 * 60 - 1),
                            WatchType.getWatchType(mContext),
							SharedPreferencesUtils.getDeviceMacAddress(),
                            SharedPreferencesUtils.getUserId()});
            if (cursor != null && cursor.getCount() > 0) {
                // The query has no ORDER BY, so the row taken is the last one in the order SQLite
                // returns.
                cursor.moveToLast();
					data = new SleepStatus();
					data.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
	                data.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
					data.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
					// wake_duration is not read back; the returned object has only these five
					// fields set.
					data.setDeepDur(cursor.getInt(cursor.getColumnIndex("deep_duration")));
					data.setLightDur(cursor.getInt(cursor.getColumnIndex("light_duration")));
            }
            LogUtil.i("wl", "-----getSleepStatusLocalByDay---" + data);

        } catch (Exception ex) {
            LogUtil.e("wl", "-----getSleepStatusLocalByDay---" + ex.toString());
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
     * 获取当前用户未上传的睡眠数据
     */
    public synchronized List<SleepJsonData> getSleeps() {
        // Stays null when there are no pending rows or the query fails. An exception mid-loop
        // returns the rows gathered so far.
        List<SleepJsonData> messages = null;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Starts at -1, so when no row is read lastFetchedSleepId becomes -1 and updataIsUploaded
        // matches only rows whose _id is -1 or less.
        long maxId = -1;
        try {
            db = dbHpler.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM sleep WHERE isUpload = 0 AND userId = ?", new String[]{SharedPreferencesUtils.getUserId()});
            if (cursor != null && cursor.getCount() > 0) {
                messages = new ArrayList<SleepJsonData>();
                while (cursor.moveToNext()) {
                    SleepJsonData message = new SleepJsonData();
                    message.setQuality(cursor.getInt(cursor
                            .getColumnIndex("quality")));
                    String updatetime = cursor.getString(cursor
                            .getColumnIndex("updatetime"));
                    Date date = DateTool.StrToDate(updatetime, "yyyy-MM-dd HH:mm:ss");
                    long utcTime = date.getTime();
                    // Converts the parsed time from milliseconds to seconds, so 1500000 ms becomes
                    // 1500.
                    message.setStartTime(utcTime/ 1000);
                    message.setStep(cursor.getInt(cursor
                            .getColumnIndex("step")));
                    // Tracks the highest _id seen rather than the last one read, because the query
                    // imposes no order.
                    maxId = Math.max(maxId, cursor.getLong(cursor.getColumnIndex("_id")));
                    messages.add(message);
                }
                LogUtil.i("wl", "---getSleeps------" + messages.toString());
            }
        } catch (Exception ex) {
            LogUtil.d("wl", "-----getSleeps---" + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Assigned after the finally block, so it is overwritten even when the read failed.
        lastFetchedSleepId = maxId;
        return messages;
    }

    /**
     * 将当前用户的睡眠数据标记为已上传
     */
    public synchronized long updataIsUploaded() {
        ContentValues values;
        SQLiteDatabase db = null;
        long result = 0;
        try {
            db = dbHpler.getWritableDatabase();
            values = new ContentValues();
            values.put("isUpload", 1);
            // Sets isUpload = 1 on the current user's "sleep" rows up to the last id that getSleeps
            // returned, whatever their current value. Returns the number of rows changed.
            result = db.update("sleep", values, "userId = ? AND _id <= ?", new String[]{SharedPreferencesUtils.getUserId(), String.valueOf(lastFetchedSleepId)});
            LogUtil.i("wl", "---SleepDao--updataIsUploaded---" + result);
        } catch (Exception ex) {
            LogUtil.e("wl", "---SleepDao--updataIsUploaded---" + ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * Reports whether the current user has any row in the sleep table, uploaded or not. A failed
     * query yields false.
     */
    public synchronized boolean hasSleeps() {
        boolean hasSleeps = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHpler.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM sleep WHERE userId = ?", new String[]{SharedPreferencesUtils.getUserId()});
            if (cursor != null && cursor.getCount() > 0) {
                hasSleeps = true;
            }
        } catch (Exception ex) {
            LogUtil.e("wl", "-----hasSleeps---" + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return hasSleeps;
    }

    /**
     * Counts t_sleep_status rows for the current user and watch that have data's start time, and
     * returns true if there is at least one. It uses the caller's handle and closes only its
     * cursor, leaving the database and any transaction open for the caller. Because it is
     * synchronized, calling it from addSleepStatusLocal re-enters the lock already held.
     */
    public synchronized boolean isExist(SleepStatus data, SQLiteDatabase db) {
        boolean isExist = false;
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM "
                            + "t_sleep_status"
                            + " WHERE "
                            + "user_id"
                            + "=? AND "
                            + "watch_type"
                            + "=? AND "
                            + "watch_mac"
                            + "=? AND "
                            + "start_time = ?",
                    new String[]{SharedPreferencesUtils.getUserId(),
                            WatchType.getWatchType(mContext),
                            SharedPreferencesUtils.getDeviceMacAddress(),
                            String.valueOf(data.getStartTime())});
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception ex) {
            LogUtil.d("wl", "-----睡眠状态----isExist---" + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // A failed query leaves count at 0, so the record is treated as absent and the caller
        // inserts it.
        if (count <= 0) {
            isExist = false;
        } else {
            isExist = true;
        }
        return isExist;
    }

    /**
     * 删除当前用户当前手表的所有睡眠状态
     */
    public synchronized long deleteSleepStatus() {
        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getWritableDatabase();
            // Returns the number of rows removed; rows belonging to other users or other watches
            // are kept.
            result = db.delete(
                    "t_sleep_status",
                    "user_id = ?"
                            + " AND "
                            + "watch_type"
                            + " = ?"
                            + " AND "
                            + "watch_mac = ?",
                    new String[]{SharedPreferencesUtils.getUserId(),
                            WatchType.getWatchType(mContext),
                            SharedPreferencesUtils.getDeviceMacAddress()});
            LogUtil.i("wl", "---睡眠状态--deleteSleepStatus---" + result);

        } catch (Exception ex) {
            LogUtil.e("wl", "---睡眠状态--deleteSleepStatus---" + ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
}
