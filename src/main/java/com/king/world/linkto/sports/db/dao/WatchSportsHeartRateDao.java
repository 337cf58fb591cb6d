/*
 * Stores heart-rate readings taken during a workout in the sports_heart_rate table and reads them
 * back by time window, always scoped to the user id from SharedPreferencesUtils.
 * addWatchSportsHeartRate calls isExist on its own open database inside one transaction, so a
 * reading whose userId and createtime are already stored is skipped. Each public method opens a
 * database from the DBHpler made in the constructor and closes it before returning, and all are
 * synchronized on the instance.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.WatchSportsHeartRate;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手表心率持久化
 */
public class WatchSportsHeartRateDao {
    private DBHpler dbHpler = null;

    /**
     * 构造函数
     * 
     * @param context
     */
    public WatchSportsHeartRateDao(Context context) {
        dbHpler = new DBHpler(context);
    }

    /**
     * 存储运动过程中心率测量
     * 
     * @param list
     * @return 最后一次插入的行号
     */
    public synchronized long addWatchSportsHeartRate(List<WatchSportsHeartRate> list) {

        // Stays 0 when nothing is inserted; otherwise holds the row id of the last insert that
        // ran, e.g. readings at 100, 200 and 300 with 300 already stored end with the id of the
        // 200 row.
        long insertId = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getWritableDatabase();
            // One transaction covers the batch: if an exception breaks the loop, it is ended in
            // the finally block without being marked successful, so none of the batch is
            // committed.
            db.beginTransaction();
            for (WatchSportsHeartRate watchSportsHeartRate : list) {
                ContentValues cv = new ContentValues();
                cv.put("dpm", watchSportsHeartRate.getHeart());
                // The owner is whichever user is current in preferences at write time, not a field
                // of the reading.
                cv.put("userId", SharedPreferencesUtils.getUserId());
                cv.put("createtime", watchSportsHeartRate.getCreateTime());
                // Checking on the same db lets the lookup see rows inserted earlier in this
                // transaction, so two readings in one list with the same createtime store only the
                // first.
                if (!isExist(watchSportsHeartRate, db)) {
                    insertId = db.insert("sports_heart_rate", null, cv);
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            LogUtil.i("wl", "-----addWatchSportsHeartRate---" + insertId);
        } catch (Exception e) {
            LogUtil.e("wl", "-----addWatchSportsHeartRate---" + e.toString());
        } finally {
            // Only true when something threw before the endTransaction above; ending here rolls
            // the batch back.
            if (db != null && db.inTransaction()) db.endTransaction();
            if (db != null)
                db.close();
        }

        return insertId;
    }

    /**
     * 根据时间范围获取心率数据
     * 
     * @param startTimeLong
     * @param endTimeLong
     * @return
     */
    public synchronized List<WatchSportsHeartRate> getWatchSportsHeartRateByTimes(long startTimeLong, long endTimeLong) {
        // Left null when no row matches or the query fails, so callers get null, not an empty
        // list.
        List<WatchSportsHeartRate> list = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHpler.getReadableDatabase();
            // Both bounds are inclusive: a window from 1000 to 2000 returns readings stamped
            // exactly 1000 and 2000.
            String sql = "SELECT * FROM sports_heart_rate WHERE createtime >= ? AND createtime <= ? AND userId = ?";
            String start = String.valueOf(startTimeLong);
            String end = String.valueOf(endTimeLong);

            String userId = SharedPreferencesUtils.getUserId();
            String selectionArgs[] = { start, end, userId };
            cursor = db.rawQuery(sql, selectionArgs);
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<WatchSportsHeartRate>();
                while (cursor.moveToNext()) {
                    WatchSportsHeartRate watchSportsHeartRate = new WatchSportsHeartRate();
                    watchSportsHeartRate.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    watchSportsHeartRate.setHeart(cursor.getInt(cursor.getColumnIndex("dpm")));
                    list.add(watchSportsHeartRate);
                }
                LogUtil.i("wl", "-----getWatchSportsHeartRateByTimes---" + list.toString());
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getWatchSportsHeartRateByTimes---" + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();

        }

        return list;
    }

    /**
     * Counts rows for the current user with the reading's createtime, and any count above zero
     * means stored. If the query throws, mCount stays 0 and the result is false, so the caller
     * goes on to insert. The caller owns db and closes it.
     */
    public synchronized boolean isExist(WatchSportsHeartRate watchSportsHeartRate, SQLiteDatabase db) {
        boolean isExist = true;
        Cursor cursor = null;
        int mCount = 0;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sports_heart_rate WHERE userId=? AND createtime = ?", new String[] { SharedPreferencesUtils.getUserId(), String.valueOf(watchSportsHeartRate.getCreateTime()) });
            while (cursor.moveToNext()) {
                mCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.d("wl", "-----心率----isExist---" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (mCount > 0) {
            isExist = true;
        } else {
            isExist = false;
        }
        return isExist;
    }

}
