/*
 * Stores GPS fixes in the gps_location table and reads them back by time range. Each row is tagged
 * with the user id and device MAC from SharedPreferencesUtils and the watch type from WatchType.
 * The range query and the duplicate check filter on those same values, so a fix is found only
 * while that user, device and watch type are current. addGpsLocation writes a whole batch in one
 * transaction and calls isExist on that same open database for each fix.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.GpsLocation;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description:位置管理 </p>
 *
 */
public class GpsLocationDao {

    private DBHpler dbHpler = null;
    private Context mContext;
    /**
     * mContext is kept only for WatchType.getWatchType, which every write and query calls.
     */
    public GpsLocationDao(Context context) {
        dbHpler = new DBHpler(context);
        mContext = context;
    }

    /**
     * 添加位置信息，数据批量存储
     * @param list
     * @return
     */
    public synchronized long addGpsLocation(List<GpsLocation> list){
        // Holds the row id of the latest insert, so the result is not a count; it stays 0 when
        // every fix in the list is already stored.
        long id = 0;
        SQLiteDatabase db = null;
        try {
            db = dbHpler.getWritableDatabase();
            // isExist runs on this same connection, so it also sees rows inserted earlier in this
            // loop; two fixes in one list with equal createtime end up as one row.
            db.beginTransaction();  //开始事务
            for (GpsLocation model: list){
                ContentValues cValue = new ContentValues();
                cValue.put("lng", model.getLng());
                cValue.put("userId", SharedPreferencesUtils.getUserId());
                cValue.put("lat", model.getLat());
                cValue.put("alt", model.getAlt());
                cValue.put("createtime", model.getCreateTime());
                cValue.put("watch_type", WatchType.getWatchType(mContext));
                cValue.put("watch_mac", SharedPreferencesUtils.getDeviceMacAddress());
                // A duplicate has the same user, watch type, MAC and createtime; lat, lng and alt
                // are not compared.
                if (!isExist(model,db)){
                    id = db.insert("gps_location", null, cValue);
                }
            }
            db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
            db.endTransaction();            //处理完成
            LogUtil.i("wl", "-----addGpsLocation---:"+id);
        } catch (Exception e) {
            LogUtil.e("wl", "-----addGpsLocation---"+e.toString());
        } finally {
            if(null != db){
                db.close();
            }
        }
        return id;
    }


    /**
     * 获取一段时间的位置信息
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @return
     */
    public synchronized List<GpsLocation> getGpsLocationsByTimes(long startTime,long endTime){

        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<GpsLocation> list = null;
        try {
            db = dbHpler.getReadableDatabase();
            // Both bounds are inclusive: startTime 1000 and endTime 2000 also return fixes stamped
            // exactly 1000 or 2000.
            cursor = db.rawQuery("SELECT * FROM gps_location WHERE watch_type=?" +
                            " AND watch_mac=?" +
                            " AND createtime >= ?"+
                            " AND createtime <= ?" +
                            " AND userId = ?", new String[]{
                    WatchType.getWatchType(mContext),
                    SharedPreferencesUtils.getDeviceMacAddress(),
                    String.valueOf(startTime),
                    String.valueOf(endTime),
                    SharedPreferencesUtils.getUserId()});
            // list stays null, not empty, when nothing matches or the query throws, so callers
            // must check for null.
            if(cursor != null && cursor.getCount() > 0){
                list = new ArrayList<>();
                while(cursor.moveToNext()){
                    GpsLocation model = new GpsLocation();
                    model.setAlt(cursor.getInt(cursor.getColumnIndex("alt")));
                    model.setLat(cursor.getDouble(cursor.getColumnIndex("lat")));
                    model.setLng(cursor.getDouble(cursor.getColumnIndex("lng")));
                    model.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    list.add(model);
                }
                LogUtil.i("wl", "-----getGpsLocationsByTimes---"+list.toString());
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getGpsLocationsByTimes---"+e.toString());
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
     * 校验数据是否已存在
     * @param model
     * @return
     */
    public synchronized boolean isExist(GpsLocation model,SQLiteDatabase db){
        // Stays 0 if the query throws, so a failed check reports the fix as new and it gets
        // inserted.
        int count = 0;
        Cursor cursor =  null;
        try {
            // Uses the caller's database and leaves it open, since addGpsLocation still needs it
            // inside its transaction.
            cursor =  db.rawQuery("SELECT COUNT(*) FROM gps_location WHERE userId=?" +
                    " AND watch_type=?" +
                    " AND watch_mac=?" +
                    " AND createtime = ?", new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(model.getCreateTime())});
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        }catch (Exception e){
            LogUtil.d("wl", "------isExist---"+e.toString());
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
