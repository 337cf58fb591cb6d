/*
 * Stores pages of watch track data in the watch_track table, returns the pages of one track in
 * page order, and can clear the table. addWatchTrack skips a page whose content string is already
 * stored for the current user, checked by isExist on the same open database. Each public method
 * opens a database from the DBHpler made in the constructor and closes it itself, and all are
 * synchronized on the instance.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.WatchTrack;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 手表轨迹持久化
 */
public class WatchTrackDao {
    private DBHpler dbHpler = null;

    /**
     * 构造函数
     * 
     * @param context
     */
    public WatchTrackDao(Context context) {
        dbHpler = new DBHpler(context);
    }

    /**
     * 手表轨迹
     * 
     * @param watchTrack
     * @return 插入的行号
     */
    public synchronized long addWatchTrack(WatchTrack watchTrack) {

        // Returned as 0 when the page is a duplicate or an exception happens before the insert.
        long insertId = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getWritableDatabase();
            ContentValues cv = new ContentValues();
            // The owner is the user current in preferences at write time, not a field of the page.
            cv.put("userId", SharedPreferencesUtils.getUserId());
            cv.put("track_index", watchTrack.getIndex());
            cv.put("pageNum", watchTrack.getPageNum());
            cv.put("pageIndex", watchTrack.getPageIndex());
            cv.put("content", watchTrack.getContent());
            // Duplicates are judged by content alone, so an identical content string under another
            // track_index or pageIndex is not stored again.
            if (!isExist(watchTrack.getContent(), db)) {
                insertId = db.insert("watch_track", null, cv);
            }
            LogUtil.i("wl", "-----addWatchTrack---" + insertId);
        } catch (Exception e) {
            LogUtil.e("wl", "-----addWatchTrack---" + e.toString());
        } finally {
            if (db != null)
                db.close();
        }

        return insertId;
    }

    /**
     * 根据文件索引获取轨迹数据
     * 
     * @param index
     * @return
     */
    public synchronized List<WatchTrack> getWatchTrackByIndex(String index) {
        // Left null when no page matches or the query fails, rather than an empty list.
        List<WatchTrack> list = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHpler.getReadableDatabase();
            // Sorting by pageIndex puts the pages back in order, e.g. pages stored as 2, 0, 1 come
            // back 0, 1, 2.
            String sql = "SELECT * FROM watch_track WHERE track_index = ? AND userId = ? ORDER BY pageIndex ASC";
            String userId = SharedPreferencesUtils.getUserId();
            cursor = db.rawQuery(sql, new String[] { index, userId });
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<WatchTrack>();
                while (cursor.moveToNext()) {
                    WatchTrack watchTrack = new WatchTrack();
                    watchTrack.setIndex(cursor.getInt(cursor.getColumnIndex("track_index")));
                    watchTrack.setPageIndex(cursor.getInt(cursor.getColumnIndex("pageIndex")));
                    watchTrack.setPageNum(cursor.getInt(cursor.getColumnIndex("pageNum")));
                    watchTrack.setContent(cursor.getString(cursor.getColumnIndex("content")));
                    list.add(watchTrack);
                }
                LogUtil.i("wl", "---getWatchTrackByIndex------" + list.toString());
            }
        } catch (Exception e) {
            LogUtil.d("wl", "-----getWatchTrackByIndex---" + e.toString());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();

        }
        return list;
    }

    /**
     * 删除全部轨迹数据
     */
    public synchronized void deleteWatchTrack() {
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getReadableDatabase();
            // A null where clause removes every row, for all users; res is the number removed.
            int res = db.delete("watch_track", null, null);
            LogUtil.i("wl", "---deleteWatchTrack------" + res);
        } catch (Exception e) {
            LogUtil.d("wl", "-----deleteWatchTrack---" + e.toString());
        } finally {
            if (db != null)
                db.close();

        }
    }

    /**
     * Counts the current user's rows with exactly this content, and a count above zero means
     * stored. If the query throws, mCount stays 0 and the page is reported absent, so the caller
     * inserts it. The caller owns db and closes it.
     */
    public synchronized boolean isExist(String content, SQLiteDatabase db) {
        boolean isExist = true;
        Cursor cursor = null;
        int mCount = 0;

        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM watch_track WHERE userId=? AND content = ?", new String[] { SharedPreferencesUtils.getUserId(), content });
            while (cursor.moveToNext()) {
                mCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.d("wl", "-----手表轨迹----isExist---" + e.toString());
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
