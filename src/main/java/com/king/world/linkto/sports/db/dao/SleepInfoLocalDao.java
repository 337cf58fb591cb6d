/*
 * Stores and reads sleep records in two SQLite tables, all scoped to the user id kept in shared
 * preferences. The table t_sleep_info holds per-watch sleep segments and is filtered by user,
 * watch type and watch MAC; the table sleep holds timestamped quality samples that are turned into
 * a nightly SleepInfo summary or into upload batches. Every public method takes this instance's
 * lock, opens a database from DBHpler and closes it in a finally block, and logs and swallows
 * failures instead of throwing. Uploading is a two-step sequence: getSleeps records the highest
 * row id it read, and updataIsUploaded later marks rows up to that id.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.Sleep;
import com.king.world.linkto.sports.bean.SleepInfo;
import com.king.world.linkto.sports.bean.SleepInfoLocal;
import com.king.world.linkto.sports.bean.SleepJsonData;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SleepInfoLocalDao {

    /**
     * Source of database handles; each method opens its own and closes it before returning.
     */
    private DBHpler dbHpler = null;
    /**
     * Kept only to resolve the current watch type, which is part of the key for every t_sleep_info
     * query.
     */
    private Context mContext;
    // Highest sleep row id returned by the last getSleeps call, shared by all instances.
    private static volatile long lastFetchedSleepId = -1;

    public SleepInfoLocalDao(Context context) {
        dbHpler = new DBHpler(context);
        this.mContext = context;
    }

    /**
     * Inserts each segment not already stored, stamping it with the user id, device MAC and watch
     * type read at call time. The returned value is the row id of the last insert made, or 0 if
     * every segment already existed or the call failed.
     */
    public long addSleepInfoLocal(List<SleepInfoLocal> list, int isUpload) {
        synchronized (this) {
            long result = 0;
            SQLiteDatabase db = null;
            try {
                db = dbHpler.getWritableDatabase();
                // All inserts share one transaction. If anything throws before
                // setTransactionSuccessful, the finally block ends the transaction unmarked and
                // SQLite rolls back every insert from this call.
                db.beginTransaction();
                for (SleepInfoLocal data : list) {
                    ContentValues values = new ContentValues();
                    values.put("quality", data.getQuality());
                    values.put("user_id", SharedPreferencesUtils.getUserId());
                    values.put("watch_mac", SharedPreferencesUtils.getDeviceMacAddress());
                    values.put("watch_type", WatchType.getWatchType(mContext));
                    values.put("isUpload", isUpload);
                    values.put("start_time", data.getStartTime());
                    // isExist runs on this same open database and inside the transaction, so it
                    // also sees rows inserted earlier in this loop. Two entries in the list with
                    // the same start time therefore produce only one row.
                    boolean exist = isExist(data, db);
                    if (!exist) {
                        // insert returns the new row id, or -1 on error, and result is overwritten
                        // on each pass.
                        result = db.insert("t_sleep_info", null,
                                values);
                    }
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                LogUtil.i("wl", "-----addSleepInfoLocal---" + result);
            } catch (Exception e) {
                LogUtil.e("wl", "-----addSleepInfoLocal---" + e.toString());
            } finally {
                if (db != null) {
                    // Reached when an exception skipped the normal endTransaction; ending the
                    // transaction here, before close, completes the rollback.
                    if (db.inTransaction()) db.endTransaction();
                    db.close();
                }
            }
            return result;
        }
    }

    /**
     * Returns null, not an empty list, when no segment falls in the window or the query fails.
     * startTime is offset in seconds: for startTime = 1000 the bounds are 1000 + 64800 = 65800 and
     * 1000 + 129600 = 130600, both inclusive.
     */
    public synchronized List<SleepInfoLocal> getSleepInfoLocalByDay(long startTime) {
        List<SleepInfoLocal> list = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHpler.getReadableDatabase();
            // window from 18:00 of the given day to 12:00 of the next day
            cursor = db.rawQuery("SELECT * FROM t_sleep_info WHERE start_time >= ? AND start_time <= ? AND watch_type=? AND watch_mac=? AND user_id = ?", new String[]{String.valueOf(startTime + 18 * 3600), String.valueOf(startTime + 36 * 3600), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SleepInfoLocal sleepInfo = new SleepInfoLocal();
                    sleepInfo.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
                    sleepInfo.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
                    sleepInfo.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    sleepInfo.setQuality(cursor.getInt(cursor.getColumnIndex("quality")));
                    list.add(sleepInfo);
                }
            }
            LogUtil.i("wl", "-----SleepInfoLocal---" + list);
        } catch (Exception e) {
            LogUtil.e("wl", "-----SleepInfoLocal---" + e.toString());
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
     * Summarises the night that ends on the given day, reading the day before and the day itself
     * as yyyy-MM-dd strings. Rows are kept only when they fall from 21:00 of the previous day
     * through 12:59 of the given day. Returns null if no light or deep sample survives.
     */
    public SleepInfo getSleepInfoByDay2(Date day) {
        synchronized (this) {
            // The previous day is found by subtracting 86,400,000 ms.
            String yesterday = DateTool.DateToStr(new Date(day.getTime() - 1000 * 60 * 60 * 24), "yyyy-MM-dd");
            SQLiteDatabase db = null;
            Cursor cursor = null;
            SleepInfo sleepInfo = null;
            try {
                db = dbHpler.getReadableDatabase();
                // The createtime bounds are compared as text, which orders correctly because
                // yyyy-MM-dd is zero-padded. The query has no ORDER BY, so the ten-minute gap
                // check and the start and end times follow the cursor's row order.
                cursor = db.rawQuery("SELECT * FROM sleep WHERE createtime <= ? AND createtime >= ? AND userId = ?", new String[]{DateTool.DateToStr(day, "yyyy-MM-dd"), yesterday, SharedPreferencesUtils.getUserId()});
                if (cursor != null && cursor.getCount() > 0) {
                    List<Sleep> list = new ArrayList<>();
                    List<Sleep> deepList = new ArrayList<>();
                    List<Sleep> lightList = new ArrayList<>();
                    int sleepCount = 1;
                    int lastQuality = 0;
                    long updateTimeMills = 0;
                    while (cursor.moveToNext()) {
                        String createTime = cursor.getString(cursor.getColumnIndex("createtime"));
                        String updateTime = cursor.getString(cursor.getColumnIndex("updatetime"));
                        // Characters 11 and 12 of a yyyy-MM-dd HH:mm:ss string are the hour.
                        int hour = Integer.parseInt(updateTime.substring(11, 13));
                        LogUtil.i("wl", "---hour--" + hour);
                        if ((yesterday.equals(createTime) && hour < 21) || (DateTool.DateToStr(day, "yyyy-MM-dd").equals(createTime) && hour > 12)) {
                            continue;
                        }

                        // Drops a sample less than ten minutes (600,000 ms) after the last
                        // accepted one. updateTimeMills starts at 0, so the first row always
                        // passes, and it only advances for rows that are kept.
                        if (DateTool.StrToDate(updateTime, "yyyy-MM-dd HH:mm:ss").getTime() - updateTimeMills < 1000 * 60 * 10) {
                            continue;
                        }
                        Sleep sleep = new Sleep();
                        sleep.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        sleep.setQuality(cursor.getInt(cursor.getColumnIndex("quality")));
                        sleep.setCreateTime(DateTool.StrToDate(createTime, "yyyy-MM-dd"));
                        sleep.setUpdateTime(DateTool.StrToDate(updateTime, "yyyy-MM-dd HH:mm:ss"));
                        // Quality 2 counts as deep sleep and 1 as light sleep. Any other value
                        // counts as awake and starts a new sleep count only after a non-awake
                        // sample. For example, qualities 1,2,0,1,0 give a count of 3, and a
                        // leading 0 adds nothing because lastQuality starts at 0.
                        if (sleep.getQuality() == 2) {
                            list.add(sleep);
                            deepList.add(sleep);

                        } else if (sleep.getQuality() == 1) {
                            list.add(sleep);
                            lightList.add(sleep);
                        } else {
                            if (lastQuality != 0) {
                                sleepCount++;

                            }
                        }
                        lastQuality = sleep.getQuality();

                        updateTimeMills = DateTool.StrToDate(updateTime, "yyyy-MM-dd HH:mm:ss").getTime();

                    }
                    if (list.size() > 0) {
                        sleepInfo = new SleepInfo();
                        sleepInfo.setCount(sleepCount);
                        int totalTime = 0;
                        // Each accepted sample stands for 30 minutes, so the loop ends with
                        // totalTime = list.size() * 30. For 5 samples that is 150 minutes,
                        // formatted as "2h30m".
                        for (int i = 0; i < list.size(); i++) {
                            if (i == 0) {
                                sleepInfo.setSleepStartTime(list.get(i).getUpdateTime());
                            }
                            totalTime = i * 30 + 30;
                        }
                        sleepInfo.setMinute(totalTime);
                        sleepInfo.setSleepEndTime(list.get(list.size() - 1).getUpdateTime());
                        sleepInfo.setSleepTime(String.valueOf(totalTime / 60 + "h" + totalTime % 60 + "m"));

                        int deepTotalTime = 0;
                        // Same 30-minute rule for the deep samples only: 3 deep samples give 90
                        // minutes, shown as "1h30m".
                        for (int i = 0; i < deepList.size(); i++) {
                            deepTotalTime = i * 30 + 30;
                        }
                        sleepInfo.setDeepSleepTime(String.valueOf(deepTotalTime / 60 + "h" + deepTotalTime % 60 + "m"));


                        int lightTotalTime = 0;
                        // Same rule for the light samples. Deep and light minutes add up to the
                        // total, because only quality 1 and 2 samples enter the list.
                        for (int i = 0; i < lightList.size(); i++) {
                            lightTotalTime = i * 30 + 30;
                        }
                        sleepInfo.setShallowSleepTime(String.valueOf(lightTotalTime / 60 + "h" + lightTotalTime % 60 + "m"));

                        LogUtil.i("wl", "--------getSleepInfoByDay-------" + sleepInfo.toString());
                    }
                }
            } catch (Exception e) {
                LogUtil.d("wl", "-----getSleepInfoByDay---" + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return sleepInfo;
        }
    }

    /**
     * Summarises the night that starts on the given day, reading the given day and the next one.
     * Rows are kept only when they fall from 21:00 of the given day through 09:59 of the next day.
     * The rest of the computation matches getSleepInfoByDay2.
     */
    public SleepInfo getSleepInfoByDay(Date day) {
        synchronized (this) {

            // The next day is found by adding 86,400,000 ms, and the result is formatted as
            // yyyy-MM-dd so it can be compared as text with createtime.
            String tomorrow = DateTool.DateToStr(new Date(day.getTime() + 1000 * 60 * 60 * 24), "yyyy-MM-dd");

            SQLiteDatabase db = null;
            Cursor cursor = null;
            SleepInfo sleepInfo = null;
            try {
                db = dbHpler.getReadableDatabase();
                // The ORDER BY sorts only by the date string. Rows sharing a createtime keep
                // whatever order SQLite returns, and the gap check and the start and end times
                // depend on that order.
                cursor = db.rawQuery("SELECT * FROM sleep WHERE createtime <= ? AND createtime >= ? AND userId = ? ORDER BY createtime ASC", new String[]{tomorrow, DateTool.DateToStr(day, "yyyy-MM-dd"), SharedPreferencesUtils.getUserId()});

                if (cursor != null && cursor.getCount() > 0) {
                    List<Sleep> list = new ArrayList<>();
                    List<Sleep> deepList = new ArrayList<>();
                    List<Sleep> lightList = new ArrayList<>();
                    int sleepCount = 1;
                    int lastQuality = 0;
                    long updateTimeMills = 0;
                    while (cursor.moveToNext()) {
                        String createTime = cursor.getString(cursor.getColumnIndex("createtime"));
                        String updateTime = cursor.getString(cursor.getColumnIndex("updatetime"));
                        int hour = Integer.parseInt(updateTime.substring(11, 13));
                        LogUtil.i("wl", "---hour--" + hour);
                        // Because && binds tighter than ||, this reads as (next day after 09:xx)
                        // or (given day before 21:00), and either case is skipped.
                        if ((tomorrow.equals(createTime) && hour > 9) || DateTool.DateToStr(day, "yyyy-MM-dd").equals(createTime) && hour < 21) {
                            continue;
                        }
                        // Removes samples closer than ten minutes to the previously accepted one,
                        // as in the earlier method.
                        if (DateTool.StrToDate(updateTime, "yyyy-MM-dd HH:mm:ss").getTime() - updateTimeMills < 1000 * 60 * 10) {
                            continue;
                        }
                        Sleep sleep = new Sleep();
                        sleep.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        sleep.setQuality(cursor.getInt(cursor.getColumnIndex("quality")));
                        sleep.setCreateTime(DateTool.StrToDate(createTime, "yyyy-MM-dd"));
                        sleep.setUpdateTime(DateTool.StrToDate(updateTime, "yyyy-MM-dd HH:mm:ss"));
                        if (sleep.getQuality() == 2) {
                            list.add(sleep);
                            deepList.add(sleep);

                        } else if (sleep.getQuality() == 1) {
                            list.add(sleep);
                            lightList.add(sleep);
                        } else {
                            // An awake sample that follows light or deep sleep marks the end of
                            // one sleep period, so sleepCount counts the periods. It starts at 1
                            // for the first period.
                            if (lastQuality != 0) {
                                sleepCount++;

                            }
                        }
                        lastQuality = sleep.getQuality();

                        updateTimeMills = DateTool.StrToDate(updateTime, "yyyy-MM-dd HH:mm:ss").getTime();

                    }
                    if (list.size() > 0) {
                        sleepInfo = new SleepInfo();
                        sleepInfo.setCount(sleepCount);
                        int totalTime = 0;
                        // Stops at list.size() * 30 minutes. The first kept sample gives the start
                        // time and the last one gives the end time.
                        for (int i = 0; i < list.size(); i++) {
                            if (i == 0) {
                                sleepInfo.setSleepStartTime(list.get(i).getUpdateTime());
                            }
                            totalTime = i * 30 + 30;
                        }
                        sleepInfo.setMinute(totalTime);
                        sleepInfo.setSleepEndTime(list.get(list.size() - 1).getUpdateTime());
                        sleepInfo.setSleepTime(String.valueOf(totalTime / 60 + "h" + totalTime % 60 + "m"));

                        int deepTotalTime = 0;
                        for (int i = 0; i < deepList.size(); i++) {
                            deepTotalTime = i * 30 + 30;
                        }
                        sleepInfo.setDeepSleepTime(String.valueOf(deepTotalTime / 60 + "h" + deepTotalTime % 60 + "m"));

                        int lightTotalTime = 0;
                        for (int i = 0; i < lightList.size(); i++) {
                            lightTotalTime = i * 30 + 30;
                        }
                        sleepInfo.setShallowSleepTime(String.valueOf(lightTotalTime / 60 + "h" + lightTotalTime % 60 + "m"));
                        LogUtil.i("wl", "--------getSleepInfoByDay-------" + sleepInfo.toString());
                    }
                }
            } catch (Exception e) {
                LogUtil.d("wl", "-----getSleepInfoByDay---" + e.toString());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.close();
                }
            }
            return sleepInfo;
        }
    }

    /**
     * Collects every sleep row of the current user that is not yet uploaded and converts
     * updatetime to epoch seconds. Returns null when there is none. It also records the largest
     * _id read, for updataIsUploaded.
     */
    public synchronized List<SleepJsonData> getSleeps() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<SleepJsonData> list = null;
        long maxId = -1;
        try {
            db = dbHpler.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM sleep WHERE isUpload = 0 AND userId = ?", new String[]{SharedPreferencesUtils.getUserId()});
            if (cursor != null && cursor.getCount() > 0) {
                list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SleepJsonData data = new SleepJsonData();
                    data.setQuality(cursor.getInt(cursor.getColumnIndex("quality")));
                    // Dividing by 1000 turns milliseconds into seconds. A time of 90,000 ms
                    // becomes 90.
                    data.setStartTime(DateTool.StrToDate(cursor.getString(cursor.getColumnIndex("updatetime")), "yyyy-MM-dd HH:mm:ss").getTime() / 1000);
                    data.setStep(cursor.getInt(cursor.getColumnIndex("step")));
                    maxId = Math.max(maxId, cursor.getLong(cursor.getColumnIndex("_id")));
                    list.add(data);
                }
                LogUtil.i("wl", "---getSleeps------" + list.toString());
            }
        } catch (Exception e) {
            LogUtil.d("wl", "-----getSleeps---" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        // Runs after the finally block whatever the outcome. If no row was found, the stored id
        // drops back to -1. After an exception midway, it holds the largest id read before the
        // failure.
        lastFetchedSleepId = maxId;
        return list;
    }

    /**
     * Meant to follow a successful upload of what getSleeps returned. It returns the number of
     * rows changed, or 0 on failure.
     */
    public synchronized long updataIsUploaded() {
        long result = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("isUpload", 1);
            // Marks the current user's sleep rows up to the last id that getSleeps returned as
            // uploaded.
            result = db.update("sleep", values, "userId = ? AND _id <= ?", new String[]{SharedPreferencesUtils.getUserId(), String.valueOf(lastFetchedSleepId)});
            LogUtil.i("wl", "---SleepDao--updataIsUploaded---" + result);
        } catch (Exception e) {
            LogUtil.e("wl", "---SleepDao--updataIsUploaded---" + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    /**
     * True if the current user has any sleep row at all, whether or not it has been uploaded.
     */
    public synchronized boolean hasSleeps() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        boolean result = false;
        try {
            db = dbHpler.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM sleep WHERE userId = ?", new String[]{SharedPreferencesUtils.getUserId()});
            if (cursor != null && cursor.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----hasSleeps---" + e.toString());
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
     * Works on the caller's open database and does not close it, because addSleepInfoLocal keeps
     * using that database in its transaction. The lock is this instance's monitor, which the
     * caller already holds, so re-entry does not block.
     */
    public synchronized boolean isExist(SleepInfoLocal sleepInfo, SQLiteDatabase db) {
        Cursor cursor = null;
        int count = 0;
        try {
            // A segment counts as a duplicate when user, watch type, MAC and start_time all match.
            // COUNT(*) returns one row, so the loop reads that single value.
            cursor = db.rawQuery("SELECT COUNT(*) FROM t_sleep_info WHERE user_id=? AND watch_type=? AND watch_mac=? AND start_time = ?", new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(sleepInfo.getStartTime())});
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.d("wl", "-----睡眠----isExist---" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // If the query failed, count stays 0 and the segment is treated as new.
        if (count > 0) {
            return true;
        }
        return false;
    }


    /**
     * Removes every t_sleep_info row of the current user, watch type and MAC. Other users and
     * other watches are left alone. It returns the number of rows deleted, or 0 on failure.
     */
    public synchronized long deleteSleepInfoLocal() {
        long result = 0;
        SQLiteDatabase db = null;

        try {
            db = dbHpler.getWritableDatabase();
            result = db.delete("t_sleep_info", "user_id = ? AND watch_type = ? AND watch_mac = ?", new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress()});
            LogUtil.i("wl", "---睡眠--deleteSleepInfoLocal---" + result);
        } catch (Exception e) {


            LogUtil.e("wl", "---睡眠--deleteSleepInfoLocal---" + e.toString());
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }



}
