/*
 * Stores heart-rate readings in the heart_rate table and tracks which ones still need uploading.
 * addHeartRate inserts a batch in one transaction, keeping the day as yyyy-MM-dd in createtime and
 * the full timestamp in updatetime. It skips a reading whose updatetime the current user already
 * has. The two day queries build chart data, one limited to the newest 20 rows of the day.
 * getDataByNotUploaded records the highest row id it read in a static field and updataIsUploaded
 * marks rows up to that id, so they must be called in that order.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.HeartRate;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 心率
 */
public class HeartRateDao {

    private DBHpler dbHpler = null;
    // Highest heart_rate row id read by the last getDataByNotUploaded call, shared by all
    // instances.
    private static volatile long lastFetchedHeartRateId = -1;
    public HeartRateDao(Context context) {
        dbHpler = new DBHpler(context);
    }

    /**
     * 添加心率，批量添加
     * @param list
     * @return
     */
    public synchronized long addHeartRate(List<HeartRate> list,int isUpload){
        // Row id of the latest insert, or 0 when nothing was inserted or any step threw; a skipped
        // duplicate keeps the previous id.
        long id = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getWritableDatabase();
            // isExist runs on this same connection, so readings inserted earlier in the batch are
            // seen and repeats within one list are skipped too.
            db.beginTransaction();  //开始事务
            for (HeartRate model: list){
                ContentValues cValue = new ContentValues();
                cValue.put("dpm", model.getDpm());
                // Every reading in the batch gets the same flag; only rows stored with 0 are
                // returned by getDataByNotUploaded.
                cValue.put("isUpload", isUpload);
                cValue.put("userId", model.getUserId());
                // createtime holds only the date, so the day queries match all readings of a day
                // by string equality.
                cValue.put("createtime", DateTool.DateToStr(model.getCreateTime(),"yyyy-MM-dd"));
                cValue.put("updatetime", DateTool.DateToStr(model.getUpdateTime(),"yyyy-MM-dd HH:mm:ss"));
                if (!isExist(model,db)){
                    id = db.insert("heart_rate", null, cValue);
                }
            }
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
            LogUtil.i("wl", "-----addHeartRate---"+id);
        } catch (Exception e) {
            id = 0;
            LogUtil.e("wl", "-----addHeartRate---"+e.toString());
        } finally {
            if(null != db){
                // Ending the transaction here also covers the failure path: if
                // setTransactionSuccessful did not run, endTransaction rolls back the whole batch.
                if (db.inTransaction()) {
                    db.endTransaction();            //处理完成
                }
                db.close();
            }
        }
        return id;
    }

    /**
     * 按天查询心率，曲线图
     * @param day
     * @return
     */
    public synchronized List<HeartRate> getHeartRateByDay(Date day){

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<HeartRate> list = null;
        HeartRate heartRate = null;
        try {
            db = dbHpler.getReadableDatabase();
            // The inner query takes the 20 highest _id rows of the day and the outer one puts them
            // back in ascending order; with ids 1 to 30 on one day, rows 11 to 30 come back oldest
            // first.
            cursor = db.rawQuery("SELECT * FROM ( "+
                    "SELECT * FROM heart_rate WHERE createtime = ? AND userId = ? " +
                    " order by _id DESC limit 20) order by _id ASC"
                    , new String[]{DateTool.DateToStr(day,"yyyy-MM-dd"), SharedPreferencesUtils.getUserId()});
            if(cursor != null && cursor.getCount() > 0){
               list = new ArrayList<>();
                while(cursor.moveToNext()){
                    heartRate = new HeartRate();
                    heartRate.setCreateTime(day);
                    heartRate.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    heartRate.setUpdateTime(DateTool.StrToDate(cursor.getString(cursor.getColumnIndex("updatetime")),"yyyy-MM-dd HH:mm:ss"));
                    heartRate.setDpm(cursor.getInt(cursor.getColumnIndex("dpm")));
                    // Zero readings are dropped after the limit, so the result can hold fewer than
                    // 20 entries or be empty; it is null when the day has no rows.
                    if (heartRate.getDpm() != 0){
                        list.add(heartRate);
                    }
                }
            }
            LogUtil.i("wl","-----getHeartRateByDay---"+list);
        } catch (Exception e) {
            LogUtil.e("wl", "-----getHeartRateByDay---"+e.toString());
        } finally {
            if(null != cursor){
                cursor.close();
            }
            if(null != db){
                db.close();
            }
        }
        return list;
    }

    /**
     * 按天查询心率，曲线图
     * @param day
     * @return
     */
    public synchronized List<HeartRate> getAllHeartRateByDay(Date day){

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<HeartRate> list = null;
        HeartRate heartRate = null;
        try {
            db = dbHpler.getReadableDatabase();
            // Same mapping as getHeartRateByDay but over every row of the day, in ascending _id
            // order.
            cursor = db.rawQuery("SELECT * FROM heart_rate WHERE createtime = ? AND userId = ? " +
                     " order by _id ASC"
                    , new String[]{DateTool.DateToStr(day,"yyyy-MM-dd"), SharedPreferencesUtils.getUserId()});
            if(cursor != null && cursor.getCount() > 0){
               list = new ArrayList<>();
                while(cursor.moveToNext()){
                    heartRate = new HeartRate();
                    heartRate.setCreateTime(day);
                    heartRate.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    heartRate.setUpdateTime(DateTool.StrToDate(cursor.getString(cursor.getColumnIndex("updatetime")),"yyyy-MM-dd HH:mm:ss"));
                    heartRate.setDpm(cursor.getInt(cursor.getColumnIndex("dpm")));
                    if (heartRate.getDpm() != 0){
                        list.add(heartRate);
                    }
                }
            }
            LogUtil.i("wl","-----getHeartRateByDay---"+list);
        } catch (Exception e) {
            LogUtil.e("wl", "-----getHeartRateByDay---"+e.toString());
        } finally {
            if(null != cursor){
                cursor.close();
            }
            if(null != db){
                db.close();
            }
        }
        return list;
    }

    /**
     * 获取心率未上传的数据
     * @return
     */
    public synchronized List<Map<String,Object>> getDataByNotUploaded(){

       SQLiteDatabase db = null;
       Cursor cursor = null;

       List<Map<String,Object>> list = null;
       // Highest _id of every row read, zero readings included; stays -1 when nothing is read or
       // the query throws.
       long maxId = -1;

       try {
           db = dbHpler.getReadableDatabase();
           cursor = db.rawQuery("SELECT * FROM heart_rate WHERE isUpload = 0" +
                   " AND userId = ?"
                   , new String[]{SharedPreferencesUtils.getUserId()});
           if(cursor != null && cursor.getCount() > 0){
               list = new ArrayList<>();
               while(cursor.moveToNext()){
                   int dpm = cursor.getInt(cursor.getColumnIndex("dpm"));
                   // Taken before the dpm check so zero readings are marked too. Example:
                   // unuploaded ids 5, 6 and 7 with id 6 at dpm 0 give two maps and maxId 7.
                   maxId = Math.max(maxId, cursor.getLong(cursor.getColumnIndex("_id")));
                   if (dpm != 0){
                       Map<String,Object> map = new HashMap<>();
                       // updatetime is parsed back to a Date and turned from milliseconds into
                       // whole seconds.
                       map.put("startTime",DateTool.StrToDate(cursor.getString(cursor.getColumnIndex("updatetime")),"yyyy-MM-dd HH:mm:ss").getTime()/1000);
                       map.put("bpm",cursor.getInt(cursor.getColumnIndex("dpm")));
                       list.add(map);
                   }
               }
               LogUtil.i("wl","-----getDataByNotUploaded---"+list.toString());
           }
       } catch (Exception e) {
           LogUtil.e("wl", "-----getDataByNotUploaded---"+e.toString());
       } finally {
           if(null != cursor){
               cursor.close();
           }
           if(null != db){
               db.close();
           }
       }
       // Set after finally, so a failed or empty read also overwrites the bound with -1; being
       // static, it is shared by every instance.
       lastFetchedHeartRateId = maxId;
       return list;
   }

    /**
     * Marks the current user's rows up to the last id that getDataByNotUploaded read as uploaded,
     * including zero readings that it leaves out. Returns the number of rows changed, or 0 if the
     * update fails.
     */
    public synchronized long updataIsUploaded(){
        long i = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getWritableDatabase();
            ContentValues cValue = new ContentValues();
            cValue.put("isUpload", 1);
            // isUpload is not part of the filter, so rows already at 1 up to the bound are
            // rewritten and counted as well; rows above the bound stay at 0.
            i = db.update("heart_rate", cValue, "userId = ? AND _id <= ?", new String[]{SharedPreferencesUtils.getUserId(), String.valueOf(lastFetchedHeartRateId)});
            LogUtil.i("wl","-----updataIsUploaded---"+i);
        } catch (Exception e) {
            LogUtil.e("wl", "-----updataIsUploaded---"+e.toString());
        } finally {
            if(null != db){
                db.close();
            }
        }
        return i;
    }

    /**
     * True when the current user has any heart_rate row, uploaded or not and zero readings
     * included; false when the query fails.
     */
    public synchronized boolean hasHeartRates(){
        boolean flag = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbHpler.getReadableDatabase();
            cursor = db.rawQuery("SELECT * FROM heart_rate WHERE userId = ?" , new String[]{SharedPreferencesUtils.getUserId()});
            if (null != cursor && cursor.getCount()>0){
                flag = true;
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getDataByNotUploaded---"+e.toString());
        } finally {
            if(null != cursor){
                cursor.close();
            }
            if(null != db){
                db.close();
            }
        }
        return flag;
    }

    /**
     * A duplicate is a row of the current user with the same updatetime to the second; dpm is not
     * compared. The caller's database stays open, and a failed query leaves count 0, so the
     * reading counts as new.
     */
    public synchronized boolean isExist(HeartRate model,SQLiteDatabase db){
        int count = 0;
        Cursor cursor =  null;
        try {
            cursor =  db.rawQuery("SELECT COUNT(*) FROM heart_rate WHERE userId=? AND updatetime = ?", new String[]{SharedPreferencesUtils.getUserId(), DateTool.DateToStr(model.getUpdateTime(),"yyyy-MM-dd HH:mm:ss")});
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        }catch (Exception e){
            LogUtil.d("wl", "-----心率----isExist---"+e.toString());
        }finally {
            if(null != cursor){
                cursor.close();
            }
        }
        if (count <= 0){
            return false;
        }
        return true;
    }
}
