/*
 * Stores heart rate samples in the SQLite table t_heart_rate and reads them back. Every method
 * except hasHeartRates scopes its rows to the current user id and watch MAC address from shared
 * preferences and to the watch type from WatchType. Inserts run in a transaction that skips
 * samples already stored for the same user, watch, type and start time, using isExist on the same
 * open connection. Readers return a day or range list, the latest sample, or the samples not yet
 * uploaded. That last reader records the highest row id it read in a static field, which
 * updataIsUploaded then uses as its upper bound, so the two must be called in that order. Each
 * public method logs and swallows exceptions, and each method except isExist opens and closes its
 * own database handle.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.HeartRateLocal;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class HeartRateLocalDao {

    /**
     * Source of the database connections; every method that obtains a handle from it closes that
     * handle before returning.
     */
    private DBHpler dbHpler = null;
    /**
     * Passed to WatchType.getWatchType on every query so rows are scoped to the connected watch
     * type.
     */
    private Context mContext;
    // Highest t_heart_rate row id read by the last getDataByNotUploaded call, shared by all
    // instances.
    private static volatile long lastFetchedHeartRateId = -1;

    public HeartRateLocalDao(Context context) {
        dbHpler = new DBHpler(context);
        mContext = context;
    }

    /**
     * 插入数据
     *
     * @param list
     * @param isUpload 是否上传服务器 1：是，0：不是
     *
     * @return the Long
     * */
    public synchronized long addHeartRateLocal(List < HeartRateLocal > list, int isUpload, int type) {
        // Ends as the row id returned by the last insert actually performed. It is 0 if the list
        // was empty or every sample was a duplicate, and -1 if that last insert failed, so it is
        // not a count of inserted rows.
        long result = 0;
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = dbHpler.getWritableDatabase();
            writableDatabase.beginTransaction();
            // isExist runs on this same connection inside the open transaction, so it also sees
            // rows inserted earlier in this loop; two samples in one list with the same start time
            // produce only one row.
            for (HeartRateLocal heartRateLocal : list) {
                ContentValues values = new ContentValues();
                values.put("bpm", heartRateLocal.getBpm());
                values.put("isUpload", isUpload);
                // User id, MAC and watch type come from the current preferences, not from the
                // sample, so samples are stored under whichever user and watch are active at call
                // time.
                values.put("user_id", SharedPreferencesUtils.getUserId());
                values.put("type", type);
                values.put("start_time", heartRateLocal.getStartTime());
                values.put("watch_mac", SharedPreferencesUtils.getDeviceMacAddress());
                values.put("watch_type", WatchType.getWatchType(mContext));
                if (!isExist(heartRateLocal, type, writableDatabase)) {
                    result = writableDatabase.insert("t_heart_rate", null, values);
                }
            }
            // Reached only if no insert threw. On an exception the finally block ends the
            // transaction without this flag, which rolls back all inserts of this call.
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
            LogUtil.i("wl", "-----addHeartRateLocal---" + result);
        } catch (Exception e) {
            LogUtil.e("wl", "-----addHeartRateLocal---" + e.toString());
        } finally {
            if (writableDatabase != null) {
                // inTransaction is still true only when the try block threw before its own
                // endTransaction, so the transaction is never ended twice.
                if (writableDatabase.inTransaction()) writableDatabase.endTransaction();
                writableDatabase.close();
            }
        }
        return result;
    }

    /**
     * 添加当天所有心率数据到集合
     *
     * @param todayStartTime 当天开始时间戳
     *
     * @return the list
     * */
    public synchronized List < HeartRateLocal > getHeartRateLocalByDay(long todayStartTime, String type) {
        // Stays null when no row matches, so callers must handle null as well as an empty list,
        // which they get when every matched row has bpm 0.
        List < HeartRateLocal > heartRateLocals = null;
        SQLiteDatabase readableDatabase = null;
        Cursor query = null;
        try {
            readableDatabase = dbHpler.getReadableDatabase();
            // The window is one day of seconds from the given start, half open: for todayStartTime
            // 1000 it covers start_time 1000 through 87399. Results are newest first and also
            // filtered on the sample type passed as a string.
            query = readableDatabase.rawQuery("SELECT * FROM t_heart_rate WHERE type = ? AND start_time >= ? AND start_time < ? AND watch_type=? AND watch_mac=? AND user_id = ? ORDER BY start_time DESC ", new String[]{type, String.valueOf(todayStartTime), String.valueOf(todayStartTime + 86400), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (null != query && query.getCount() > 0) {
                heartRateLocals = new ArrayList < HeartRateLocal >();
                while (query.moveToNext()) {
                    HeartRateLocal heartRateLocal = new HeartRateLocal();
                    String device_mac = query.getString(query.getColumnIndex("watch_mac"));
                    heartRateLocal.setWatchMac(device_mac);
                    heartRateLocal.setWatchType(query.getInt(query.getColumnIndex("watch_type")));
                    heartRateLocal.setStartTime(query.getLong(query.getColumnIndex("start_time")));
                    heartRateLocal.setBpm(query.getInt(query.getColumnIndex("bpm")));
                    // Rows with bpm 0 are read but left out of the result.
                    if (heartRateLocal.getBpm() != 0) {
                        heartRateLocals.add(heartRateLocal);
                    }
                }
            }
            LogUtil.i("wl", "-----getHeartRateByDay---" + heartRateLocals);
        } catch (Exception e) {
            LogUtil.e("wl", "-----getHeartRateByDay---" + e.toString());
        } finally {
            if (query != null) {
                query.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }
        return heartRateLocals;
    }

    /**
     * 添加当天所有心率数据到集合
     *
     * @param todayStartTime 当天开始时间戳
     *
     * @return the list
     * */
    public synchronized List < HeartRateLocal > getHeartRateLocalByDay(long todayStartTime) {
        List < HeartRateLocal > heartRateLocals = null;
        SQLiteDatabase readableDatabase = null;
        Cursor query = null;
        try {
            readableDatabase = dbHpler.getReadableDatabase();
            // Same day window, newest first ordering and null-on-empty result as the overload
            // above, but across all sample types.
            query = readableDatabase.rawQuery("SELECT * FROM t_heart_rate WHERE start_time >= ? AND start_time < ? AND watch_type=? AND watch_mac=? AND user_id = ? ORDER BY start_time DESC ", new String[]{String.valueOf(todayStartTime), String.valueOf(todayStartTime + 86400), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (null != query && query.getCount() > 0) {
                heartRateLocals = new ArrayList < HeartRateLocal >();
                while (query.moveToNext()) {
                    HeartRateLocal heartRateLocal = new HeartRateLocal();
                    heartRateLocal.setWatchMac(query.getString(query.getColumnIndex("watch_mac")));
                    heartRateLocal.setWatchType(query.getInt(query.getColumnIndex("watch_type")));
                    heartRateLocal.setStartTime(query.getLong(query.getColumnIndex("start_time")));
                    heartRateLocal.setBpm(query.getInt(query.getColumnIndex("bpm")));
                    if (heartRateLocal.getBpm() != 0) {
                        heartRateLocals.add(heartRateLocal);
                    }
                }
            }
            LogUtil.i("wl", "-----getHeartRateByDay---" + heartRateLocals);
        } catch (Exception e) {
            LogUtil.e("wl", "-----getHeartRateByDay---" + e.toString());
        } finally {
            if (query != null) {
                query.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }
        return heartRateLocals;
    }

    /**
     * 添加当前时间段所有心率数据到集合
     *
     * @param startTime 开始时间戳
     * @param endTime   结束时间戳
     *
     * @return the list
     * */
    public synchronized List < HeartRateLocal > getHeartRateLocalByDay(long startTime, long endTime) {
        List < HeartRateLocal > heartRateLocals = null;
        SQLiteDatabase readableDatabase = null;
        Cursor query = null;
        try {
            readableDatabase = dbHpler.getReadableDatabase();
            // Both bounds are inclusive here, unlike the day overloads, so startTime 1000 and
            // endTime 2000 include a sample at 2000. No ORDER BY is given, so rows come back in
            // whatever order SQLite returns them.
            query = readableDatabase.rawQuery("SELECT * FROM t_heart_rate WHERE start_time >= ? AND start_time <= ? AND watch_type=? AND watch_mac=? AND user_id = ? ", new String[]{String.valueOf(startTime), String.valueOf(endTime), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (null != query && query.getCount() > 0) {
                heartRateLocals = new ArrayList < HeartRateLocal >();
                while (query.moveToNext()) {
                    HeartRateLocal heartRateLocal = new HeartRateLocal();
                    heartRateLocal.setWatchMac(query.getString(query.getColumnIndex("watch_mac")));
                    heartRateLocal.setWatchType(query.getInt(query.getColumnIndex("watch_type")));
                    heartRateLocal.setStartTime(query.getLong(query.getColumnIndex("start_time")));
                    heartRateLocal.setBpm(query.getInt(query.getColumnIndex("bpm")));
                    if (heartRateLocal.getBpm() != 0) {
                        heartRateLocals.add(heartRateLocal);
                    }
                }
            }
            LogUtil.i("wl", "-----getHeartRateByDay2---" + heartRateLocals);
        } catch (Exception e) {
            LogUtil.e("wl", "-----getHeartRateByDay2---" + e.toString());
        } finally {
            if (query != null) {
                query.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }
        return heartRateLocals;
    }

    /**
     * 获取最后一条心率数据
     *
     * @return the HeartRateLocal
     * */
    public synchronized HeartRateLocal getLastHeartRateLocal() {
        // Null when the current user and watch have no rows or the query throws.
        HeartRateLocal heartRateLocal = null;
        SQLiteDatabase readableDatabase = null;
        Cursor query = null;
        try {
            readableDatabase = dbHpler.getReadableDatabase();
            query = readableDatabase.rawQuery("SELECT * FROM t_heart_rate WHERE watch_type=? AND watch_mac=? AND user_id = ? ORDER BY start_time ASC ", new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (query != null && query.getCount() > 0) {
                // Sorting ascending and moving to the last row yields the sample with the greatest
                // start_time; unlike the list readers, a sample with bpm 0 is returned as is.
                query.moveToLast();
                heartRateLocal = new HeartRateLocal();
                heartRateLocal.setWatchMac(query.getString(query.getColumnIndex("watch_mac")));
                heartRateLocal.setWatchType(query.getInt(query.getColumnIndex("watch_type")));
                heartRateLocal.setStartTime(query.getLong(query.getColumnIndex("start_time")));
                heartRateLocal.setBpm(query.getInt(query.getColumnIndex("bpm")));
                LogUtil.i("wl", "-----getLastHeartRateLocal---" + heartRateLocal.toString());
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getLastHeartRateLocal---" + e.toString());
        } finally {
            if (query != null) {
                query.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }
        return heartRateLocal;
    }

    /**
     * 获取未上传服务器数据
     *
     * @return
     */
    public synchronized List < HeartRateLocal > getDataByNotUploaded() {
        List < HeartRateLocal > heartRateLocals = null;
        SQLiteDatabase readableDatabase = null;
        Cursor query = null;
        // Starts at -1, so when nothing is read the stored bound only matches rows whose _id is at
        // most -1.
        long maxId = -1;
        try {
            readableDatabase = dbHpler.getReadableDatabase();
            query = readableDatabase.rawQuery("SELECT * FROM t_heart_rate WHERE isUpload = 0 AND watch_type=? AND watch_mac=? AND user_id = ?", new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (null != query && query.getCount() > 0) {
                heartRateLocals = new ArrayList < HeartRateLocal >();
                while (query.moveToNext()) {
                    HeartRateLocal heartRateLocal = new HeartRateLocal();
                    heartRateLocal.setWatchMac(query.getString(query.getColumnIndex("watch_mac")));
                    heartRateLocal.setWatchType(query.getInt(query.getColumnIndex("watch_type")));
                    heartRateLocal.setStartTime(query.getLong(query.getColumnIndex("start_time")));
                    // Only this reader copies the type column, so samples handed on for upload
                    // keep their type.
                    heartRateLocal.setType(query.getInt(query.getColumnIndex("type")));
                    heartRateLocal.setBpm(query.getInt(query.getColumnIndex("bpm")));
                    // The maximum is taken before the bpm filter, so rows with bpm 0 that are not
                    // returned still fall under the bound and are marked uploaded by the next
                    // updataIsUploaded.
                    maxId = Math.max(maxId, query.getLong(query.getColumnIndex("_id")));
                    if (heartRateLocal.getBpm() != 0) {
                        heartRateLocals.add(heartRateLocal);
                    }
                }
                LogUtil.i("wl", "-----getDataByNotUploaded---" + heartRateLocals.toString());
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getDataByNotUploaded---" + e.toString());
        } finally {
            if (query != null) {
                query.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }
        // Written after the finally block on every path. After an exception it holds -1 or the
        // highest id read before the failure. Rows inserted after this call normally get higher
        // _id values and so stay unmarked until the next read.
        lastFetchedHeartRateId = maxId;
        return heartRateLocals;
    }

    /***
     * 更新数据是否上传服务器字段
     *
     * @return the Long
     *
     */
    public synchronized long updataIsUploaded() {
        // The number of rows updated, or 0 if the update threw.
        long result = 0;
        SQLiteDatabase writableDatabase = null;
        try {
            writableDatabase = dbHpler.getWritableDatabase();
            ContentValues values = new ContentValues();
            // The filter does not test isUpload, so rows already uploaded at or below the bound
            // are set to 1 again and counted in the result.
            values.put("isUpload", 1);
            // Marks this user and watch's rows up to the last id that getDataByNotUploaded read as
            // uploaded.
            result = writableDatabase.update("t_heart_rate", values, "watch_type=? AND watch_mac=? AND user_id = ? AND _id <= ?", new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId(), String.valueOf(lastFetchedHeartRateId)});
            LogUtil.i("wl", "-----updataIsUploaded---" + result);
        } catch (Exception e) {
            LogUtil.e("wl", "-----updataIsUploaded---" + e.toString());
        } finally {
            if (writableDatabase != null) {
                writableDatabase.close();
            }
        }
        return result;
    }

    /**
     * 判断是否存在当前心率数据
     *
     * @param heartRateLocal
     * @param type
     *
     * @return true:存在，false:不存在
     * */
    public synchronized boolean isExist(HeartRateLocal heartRateLocal, int type, SQLiteDatabase readableDatabase) {
        // Defaults to true, but it becomes false whenever count stays at 0. That includes a query
        // that throws, so a failed check lets the caller insert.
        boolean result = true;
        Cursor query = null;
        int count = 0;
        try {
            // Uses the caller's connection and leaves it open; only the cursor is closed here.
            // Duplicates are keyed by user, watch, sample type and start time, not by bpm.
            // COUNT(*) yields exactly one row, so the loop reads it once.
            query = readableDatabase.rawQuery("SELECT COUNT(*) FROM t_heart_rate WHERE user_id=? AND watch_type=? AND watch_mac=? AND type=? AND start_time = ?", new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(type), String.valueOf(heartRateLocal.getStartTime())});
            while (query.moveToNext()) {
                count = query.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.d("wl", "-----心率----isExist---" + e.toString());
        } finally {
            if (query != null) {
                query.close();
            }
        }
        if (count <= 0) {
            result = false;
        }
        return result;
    }

    /**
     * 删除
     *
     * @return the Long
     * */
    public synchronized long deleteHeartRateLocal() {
        long result = 0;
        SQLiteDatabase database = null;
        try {
            database = dbHpler.getWritableDatabase();
            // Removes every row for the current user and watch, uploaded or not; result is the
            // number of rows deleted, or 0 if the delete threw.
            result = database.delete("t_heart_rate", "user_id = ? AND watch_type = ? AND watch_mac = ?", new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress()});
            LogUtil.i("wl", "---心率--deleteHeartRateLocal---" + result);
        } catch (Exception e) {
            LogUtil.e("wl", "---心率--deleteHeartRateLocal---" + e.toString());
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return result;
    }

    /**
     * 判断
     *
     * @return true有数据
     * */
    public synchronized boolean hasHeartRates() {
        boolean result = false;
        SQLiteDatabase readableDatabase = null;
        Cursor query = null;
        try {
            readableDatabase = dbHpler.getReadableDatabase();
            // Checks presence by user id alone, with no watch filter; the result is true when at
            // least one row matches and false when none do or the query throws.
            query = readableDatabase.rawQuery("SELECT * FROM heart_rate WHERE userId = ?", new String[]{SharedPreferencesUtils.getUserId()});
            if (null != query && query.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getDataByNotUploaded---" + e.toString());
        } finally {
            if (query != null) {
                query.close();
            }
            if (readableDatabase != null) {
                readableDatabase.close();
            }
        }
        return result;
    }
}
