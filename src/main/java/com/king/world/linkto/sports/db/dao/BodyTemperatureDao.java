/*
 * Stores and reads body temperature readings in the SQLite table t_body_temperature2. Every query
 * and write is scoped to the current user id, device MAC and watch type, which are looked up on
 * each call. Each method except isExist opens its own database handle from DBHpler and closes it
 * before returning. Upload sync is a two-step pair: getDataByNotUploaded records the highest row
 * _id it returned in a static field, and updataIsUploaded then marks rows up to that _id, so the
 * two must be called in that order. Errors are logged and swallowed, and the methods then return
 * null, 0 or false.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.BodyTemperature;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 体温
 */
public class BodyTemperatureDao {

    /**
     * Only a factory for handles; every method fetches a fresh SQLiteDatabase from it and closes
     * that handle in its finally block.
     */
    private DBHpler dbHpler=null;
    private Context mContext;
    // Highest body temperature row id returned by the last getDataByNotUploaded call, shared by all
    // instances.
    private static volatile long lastFetchedBodyTemperatureId = -1;
    /**
     * The context is kept so that WatchType.getWatchType can be resolved on every query.
     */
    public BodyTemperatureDao(Context context){
        dbHpler=new DBHpler(context);
        mContext = context;
    }

    /**
     * 插入体温数据
     * @return
     */
    public synchronized long addBodyTemperatures(List<BodyTemperature> bodyTemperatures, int isUpload){
        // Holds the row id of the last successful insert only. It stays 0 if the list is empty or
        // every reading already exists, and it is -1 if the last db.insert failed.
        long result=0;
        SQLiteDatabase db=null;
        try {
            db=dbHpler.getWritableDatabase();
            // All rows commit together. If an exception is thrown midway, setTransactionSuccessful
            // is never reached, so nothing from this batch is kept.
            db.beginTransaction();
            for (BodyTemperature bt : bodyTemperatures) {
                ContentValues values=new ContentValues();
                // The user, MAC and watch type are read at insert time, so rows are tagged with
                // whichever account and device are current now.
                values.put("user_id", SharedPreferencesUtils.getUserId());
                values.put("bodyTemperatureValue", bt.getValue());
                // 表面温度
                values.put("surfaceTemperature", bt.getSurfaceTemperature());
                // 环境温度
                values.put("ambientTemperatureValue", bt.getAmbientTemperature());
                values.put("mode", bt.getMode());
                // The caller decides the flag; rows stored with 0 are the ones
                // getDataByNotUploaded picks up later.
                values.put("isUpload", isUpload);
                values.put("start_time", bt.getStartTime());
                values.put("watch_mac", SharedPreferencesUtils.getDeviceMacAddress());
                values.put("watch_type", WatchType.getWatchType(mContext));

                // isExist runs on this same handle inside the open transaction, so it also sees
                // rows inserted earlier in this loop. For example, two readings with start_time
                // 1000 in one list store only the first.
                if (!isExist(bt, db)) { // 表中不存在才写入
                    result = db.insert("t_body_temperature2", null, values);
                }

            }
            db.setTransactionSuccessful();
            // This commits the batch. On the exception path the finally block finds the
            // transaction still open and ends it without success, which rolls the batch back.
            db.endTransaction();
            LogUtil.i("wl", "-----addBodyTemperatures---:" + result);
        } catch (Exception e) {
            LogUtil.e("wl", "-----addBodyTemperatures---" + e.toString());
        } finally{
            if (db!=null) {
                if (db.inTransaction()) db.endTransaction();
                db.close();
            }
        }
        return result;
    }

    /**
     * 获取指定日期体温数据
     * @param time
     * @param type 排序 默认升序 排序类型 1:降序，DESC，0:升序，ASC；
     * @return
     */
    public synchronized List<BodyTemperature> getBodyTemperaturesByDay(long time, int type){
        // Stays null, not an empty list, when nothing matches or the query fails, so callers must
        // null-check.
        List<BodyTemperature> bodyTemperatures = null;
        Cursor cursor=null;
        SQLiteDatabase db=null;
        try {
            db=dbHpler.getReadableDatabase();

            // Starts at 0, so the first row is kept unless its start_time lies within 1000 ms of
            // zero.
            long lastTime = 0;
            if (type == 1) {
                // The window is [time, time + 86,400,000) in milliseconds, so time is expected to
                // be the start of the day in ms. The product 24*3600*1000 fits in an int.
                cursor=db.rawQuery("SELECT * FROM t_body_temperature2 WHERE start_time >= ? AND start_time < ? "
                    + "AND watch_type=? AND watch_mac=? AND user_id = ? ORDER BY start_time DESC ",
                        new String[]{String.valueOf(time),String.valueOf(time + 24*3600*1000),
                                WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            } else {
                cursor=db.rawQuery("SELECT * FROM t_body_temperature2 WHERE start_time >= ? AND start_time < ? "
                        + "AND watch_type=? AND watch_mac=? AND user_id = ? ORDER BY start_time ASC ",
                    new String[]{String.valueOf(time),String.valueOf(time + 24*3600*1000),
                        WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            }

            if (cursor!=null&&cursor.getCount()>0) {
                bodyTemperatures = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BodyTemperature bodyTemperature = new BodyTemperature();
                    long nowTime = cursor.getLong(cursor.getColumnIndex("start_time"));

                    // 判断数据时间差是否小于1s
                    if (Math.abs(nowTime - lastTime) < 1000) {
                        continue;
                    }

                    bodyTemperature.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
                    bodyTemperature.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
                    bodyTemperature.setStartTime(nowTime);
                    bodyTemperature.setValue(cursor.getDouble(cursor.getColumnIndex("bodyTemperatureValue")));
                    // 表面温度
                    bodyTemperature.setSurfaceTemperature(cursor.getDouble(cursor.getColumnIndex("surfaceTemperature")));
                    // 环境温度
                    bodyTemperature.setAmbientTemperature(cursor.getDouble(cursor.getColumnIndex("ambientTemperatureValue")));
                    bodyTemperature.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                    bodyTemperatures.add(bodyTemperature);
                    lastTime = nowTime;
                }
                LogUtil.i("wl", "-----getBodyTemperaturesByDay---" + bodyTemperatures.toString());
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getBodyTemperaturesByDay---" + e.toString());
        } finally{
            if (cursor!=null) {
                cursor.close();
            }
            if (db!=null) {
                db.close();
            }
        }
        return bodyTemperatures;
    }

    /**
     * 最后一条数据
     * @Return: BodyTemperature对象
     */
    public synchronized BodyTemperature getLastBodyTemperature(){
        // Despite its name, this holds the whole latest reading; it stays null when the user has
        // no rows or the query fails.
        BodyTemperature time = null;
        Cursor cursor=null;
        SQLiteDatabase db = null;
        try {
            db=dbHpler.getReadableDatabase();
            // Rows are ordered by start_time, so the last row of this cursor is the one with the
            // latest start_time.
            cursor = db.rawQuery("SELECT * FROM t_body_temperature2 WHERE watch_type=? AND watch_mac=? AND user_id=? ORDER BY start_time ASC",
                    new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});

            if (cursor!=null&&cursor.getCount()>0) {
                // The cursor holds every matching row, and only the last one is read.
                cursor.moveToLast();
                time = new BodyTemperature();
                time.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
                time.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
                time.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                time.setValue(cursor.getDouble(cursor.getColumnIndex("bodyTemperatureValue")));
                // 表面温度
                time.setSurfaceTemperature(cursor.getDouble(cursor.getColumnIndex("surfaceTemperature")));
                // 环境温度
                time.setAmbientTemperature(cursor.getDouble(cursor.getColumnIndex("ambientTemperatureValue")));
                time.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getLastBodyTemperature---" + e.toString());
        } finally{
            if (cursor!=null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return time;
    }

    /**
     * 获取指定日期最大体温值
     * @param date
     * @return
     */
    public synchronized double getMaxBodyTemperatureByDay(String date) {
        double value = 0;
        // string转long
        long datetime = DateTool.StrToDate(date, "yyyy-MM-dd").getTime();
        Cursor cursor=null;
        SQLiteDatabase db=null;
        try {
            db=dbHpler.getReadableDatabase();
            // MAX always yields one row, so getCount is 1 even when no reading falls in the day.
            // The value read is then SQL NULL, and how it converts depends on the cursor
            // implementation.
            cursor=db.rawQuery("SELECT MAX(cast(bodyTemperatureValue as double)) FROM t_body_temperature2 " +
                        "WHERE watch_type=? AND watch_mac=? AND user_id=? AND start_time >= ? AND start_time < ?" ,
                    new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(),
                            SharedPreferencesUtils.getUserId(), String.valueOf(datetime), String.valueOf(datetime + 24*60*60*1000)});
            if (cursor!=null&&cursor.getCount()>0) {
                cursor.moveToNext();
                value = cursor.getDouble(0);
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getMaxBodyTemperatureByDay---" + e.toString());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
            if (db!=null) {
                db.close();
            }
        }
        return value;
    }

    /**
     * 获取未上传数据
     * @return
     */
    public synchronized List<BodyTemperature> getDataByNotUploaded() {
        List<BodyTemperature> bts=null;
        Cursor cursor=null;
        SQLiteDatabase db=null;
        // Stays -1 when no pending rows exist or the query fails.
        long maxId=-1;
        try {
            db=dbHpler.getReadableDatabase();
            cursor=db.rawQuery("SELECT * FROM t_body_temperature2 WHERE isUpload = 0 AND watch_type=? AND watch_mac=? AND user_id = ?",
                    new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (cursor!=null && cursor.getCount()>0) {
                bts=new ArrayList<BodyTemperature>();
                while (cursor.moveToNext()) {
                    BodyTemperature bt=new BodyTemperature();
                    bt.setWatchMac(cursor.getString(cursor.getColumnIndex("watch_mac")));
                    bt.setWatchType(cursor.getInt(cursor.getColumnIndex("watch_type")));
                    // Start time is converted to seconds here, unlike the other readers, which
                    // return milliseconds. For example, 1,699,000,000,500 ms becomes
                    // 1,699,000,000.
                    bt.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")) / 1000);//开始时间，单位：秒，长整型
                    bt.setValue(cursor.getDouble(cursor.getColumnIndex("bodyTemperatureValue")));
                    // 表面温度
                    bt.setSurfaceTemperature(cursor.getDouble(cursor.getColumnIndex("surfaceTemperature")));
                    // 环境温度
                    bt.setAmbientTemperature(cursor.getDouble(cursor.getColumnIndex("ambientTemperatureValue")));
                    bt.setMode(cursor.getInt(cursor.getColumnIndex("mode")));
                    // updataIsUploaded only marks rows whose _id is at most this maximum, so
                    // pending rows with a larger _id stay at isUpload 0.
                    maxId=Math.max(maxId, cursor.getLong(cursor.getColumnIndex("_id")));
                    bts.add(bt);
                }
               LogUtil.i("wl", "-----getDataByNotUploaded---" + bts.toString());
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getDataByNotUploaded---" + e.toString());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }
            if (db!=null) {
                db.close();
            }
        }
        // Written after the finally block on every path, including errors and empty results. Each
        // call therefore overwrites the value for all instances, because the field is static.
        lastFetchedBodyTemperatureId=maxId;
        return bts;
    }

    /**
     * 更新上传状态为1(已上传)
     * @return
     */
    public synchronized long updataIsUploaded() {
        // Becomes the number of rows the update touched, or stays 0 if it throws.
        long numbers=0;
        SQLiteDatabase db=null;
        try {
            db=dbHpler.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put("isUpload", 1);
            // Marks this user and watch's rows up to the last id that getDataByNotUploaded returned
            // as uploaded; the count includes rows that were already marked 1.
            numbers = db.update("t_body_temperature2", values, "watch_type=? AND watch_mac=? AND user_id = ? AND _id <= ?",
                    new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId(), String.valueOf(lastFetchedBodyTemperatureId)});
           LogUtil.i("wl", "-----updataIsUploaded---" + numbers);
        } catch (Exception e) {
            LogUtil.e("wl", "-----updataIsUploaded---" + e.toString());
        } finally{
            if (db!=null) {
                db.close();
            }
        }
        return numbers;
    }

    /**
     * Uses the caller's open handle and never closes it, so it is only meant to run while that
     * handle is live, as addBodyTemperatures does. A match needs the same user, watch type, MAC
     * and exact start_time.
     */
    public synchronized boolean isExist(BodyTemperature bt, SQLiteDatabase db) {
        Cursor cursor = null;
        int conut = 0;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM t_body_temperature2 WHERE user_id=? AND watch_type=? AND watch_mac=? AND start_time = ?",
                    new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext),
                            SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(bt.getStartTime())});
            // COUNT(*) always returns one row, so this loop reads it once.
            while (cursor.moveToNext()) {
                conut = cursor.getInt(0);
            }

            if (conut <= 0) {
                return false;
            } else {
                return true;
            }

        } catch (Exception e) {
            LogUtil.d("wl", "----体温----isExist---" + e.toString());
        } finally {
            if (cursor!=null) {
                cursor.close();
            }

        }
        // Reached only after an exception. conut is normally still 0, so a failed check reports
        // false and the insert goes ahead.
        return conut > 0;
    }

    /**
     * 删除所有
     * @Inputs: @param: 无
     * @Return: 删除的条目数
     */
    public synchronized long deleteBodyTemperatures(){
        // Becomes the number of deleted rows, or stays 0 on error.
        long number = 0;
        SQLiteDatabase db=null;
        try {
            db=dbHpler.getWritableDatabase();
            // Removes only the current user, watch type and MAC's rows; other accounts' and
            // devices' readings stay in the table.
            number = db.delete("t_body_temperature2", "user_id = ? AND watch_type = ? AND watch_mac = ?",
                    new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext),
                            SharedPreferencesUtils.getDeviceMacAddress()});
            LogUtil.i("wl", "---体温--deleteBodyTemperatures---" + number);
        } catch (Exception e) {
            LogUtil.e("wl", "---体温--deleteBodyTemperatures---" + e.toString());
        } finally{
            if (db!=null) {
                db.close();
            }
        }
        return number;
    }

}
