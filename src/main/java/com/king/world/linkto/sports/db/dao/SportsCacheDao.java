/*
 * Caches response data per user and URL in the t_sports_cache table. addSportsCache checks with
 * isExist on its open handle and then either inserts a new row or overwrites the existing one for
 * that user and URL. getSportsCache reads the entry back for the current user. Each public call
 * opens and closes its own database handle, and exceptions are logged rather than thrown.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.SportsCache;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.Date;

/**
 * 运动缓存数据库操作类
 */
public class SportsCacheDao {


    private DBHpler dbHpler = null;

    public SportsCacheDao(Context context) {
        dbHpler = new DBHpler(context);
    }

    /**
     * 添加运动缓存
     */
    public synchronized long addSportsCache(SportsCache data) {
        SQLiteDatabase db = null;
        // Holds the new row id after an insert but the number of updated rows after an update, and
        // 0 if an exception occurs first.
        long result = 0;
        try {
            db = dbHpler.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("url", data.getUrl());
            values.put("data", data.getData());
            values.put(
                    "user_id",
                    SharedPreferencesUtils.getUserId());
            // Stored as epoch milliseconds, the value from which getSportsCache rebuilds the Date.
            values.put("start_time",
                    data.getStartTime().getTime());

            // For an existing user and URL, the update rewrites all four columns, refreshing data
            // and start_time.
            if (!isExist(data, db)) {
                result = db.insert("t_sports_cache", null, values);
                LogUtil.i("wl", "-----addSportsCache---:" + result);

            } else {
                result = db.update(
                        "t_sports_cache",
                        values,
                        "user_id = ? AND url = ?",
                        new String[]{SharedPreferencesUtils.getUserId(), data.getUrl()});
                LogUtil.i("wl", "-----updateSportsCache---:" + result);
            }

        } catch (Exception ex) {
            LogUtil.e("wl", "-----addSportsCache---" + ex.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * 获取运动缓存
     */
    public synchronized SportsCache getSportsCache(final String url) {
        SQLiteDatabase db = null;
        // Returns null when no row matches or the query fails.
        SportsCache data = null;
        Cursor cursor = null;
        try {
            db = dbHpler.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM t_sports_cache WHERE url"
                    + " = ? AND user_id = ?", new String[]{url, SharedPreferencesUtils.getUserId()});
            if (cursor != null && cursor.getCount() > 0) {
                // With several matching rows each pass replaces data, so the last row read is
                // returned.
                while (cursor.moveToNext()) {
                    data = new SportsCache();
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    // The url comes from the argument rather than the column; the two are equal
                    // because the query matched on it.
                    data.setUrl(url);
                    data.setStartTime(new Date(cursor.getLong(cursor.getColumnIndex("start_time"))));
                }
                LogUtil.i("wl", "-----getSportsCache---" + data.toString());
            }

        } catch (Exception ex) {
            LogUtil.e("wl", "-----getSportsCache---" + ex.toString());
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
     * Counts rows for the current user with data's URL on the caller's handle and closes only its
     * cursor. A query error leaves the count at 0 and yields false, which sends addSportsCache
     * down the insert branch.
     */
    public synchronized boolean isExist(SportsCache data, SQLiteDatabase db) {
        boolean isExist;
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM "
                            + "t_sports_cache"
                            + " WHERE "
                            + "user_id"
                            + "=? AND url"
                            + " = ?",
                    new String[]{SharedPreferencesUtils.getUserId(),
                            data.getUrl()});

            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }

        } catch (Exception ex) {
            LogUtil.d("wl", "-----运动缓存数据----isExist---" + ex.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (count <= 0) {
            isExist = false;
        } else {
            isExist = true;
        }
        return isExist;
    }

}
