/*
 * Stores location fixes for the current user in the SQLite "location" table and reads back the
 * ones still waiting to be uploaded. Every method opens a database from the DBHpler, does its
 * insert, query or update, and closes it in finally; all methods are synchronized, so calls
 * through one dao instance never overlap. Rows carry the user id from SharedPreferencesUtils and
 * an isUpload flag: getLocations returns pending rows, and updataIsUploaded or updateLocations
 * then mark them as uploaded. Exceptions are logged and swallowed, so callers get 0 or null
 * instead of an error.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.utils.LLog;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.Location;
import com.king.world.linkto.sports.bean.LocationJsonData;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationDao {

	/**
	 * Helper that supplies the database; each method gets a fresh handle from it and closes that
	 * handle before returning.
	 */
	private DBHpler dbHpler = null;

	public LocationDao(Context aContext) {
		dbHpler = new DBHpler(aContext);
	}

	/**添加 多条位置信息
	 */
	public synchronized long addLocations(List<Location> locationList,int isUploaded) {
		// All inserts share one transaction, so the batch is kept whole or not at all. The result
		// is only the row id of the last insert: -1 if that insert failed, and 0 for an empty list
		// or an exception. Unlike addLocation, this writes no alt, speed, isMove or isScreenOn
		// values.
		SQLiteDatabase mSQLiteDatabase = null;
		ContentValues mContentValues = null;
		long bSuccess = 0;
		try {
			mSQLiteDatabase = dbHpler.getWritableDatabase();
			// 开启事务
			mSQLiteDatabase.beginTransaction();
			for (Location location : locationList) {
				mContentValues = new ContentValues();
				mContentValues.put("lng", location.getLng());
				mContentValues.put("userId", SharedPreferencesUtils.getUserId());
				mContentValues.put("lat", location.getLat());
				mContentValues.put("isUpload", isUploaded);
				// createtime keeps only the day, for example a fix at 14:05:30 stores "yyyy-MM-dd"
				// here and the full time in updatetime; getLocationsByDate matches this day string
				// exactly.
				mContentValues.put("createtime", DateTool.DateToStr(location.getCreateTime(),"yyyy-MM-dd"));
				mContentValues.put("updatetime", DateTool.DateToStr(location.getUpdateTime(),"yyyy-MM-dd HH:mm:ss"));
				// insert returns the new row id or -1, and each loop pass overwrites the previous
				// value.
				bSuccess = mSQLiteDatabase.insert("location", null, mContentValues);
			}
			//提交事务
			mSQLiteDatabase.setTransactionSuccessful();
			//结束事务
			mSQLiteDatabase.endTransaction();
		} catch (Exception e) {
			LogUtil.e("wl", "-----addLocations---"+e.toString());
		}finally{
			if(mSQLiteDatabase!=null){
				// If an exception skipped the explicit endTransaction, the transaction is still
				// open here. Ending it without setTransactionSuccessful rolls back every row of
				// the batch. On the normal path it was already ended, so this is skipped.
				if(mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
				mSQLiteDatabase.close();
			}
			
		}
		return bSuccess;
	}

	/*添加 一条位置信息
	 */
	public synchronized long addLocation(Location location, int isUploaded) {
		// Single insert with no transaction. It adds alt and speed but leaves isMove and
		// isScreenOn unset. Returns the row id, -1 when insert fails, or 0 on an exception.
		SQLiteDatabase mSQLiteDatabase = null;
		ContentValues mContentValues = null;
		long bSuccess = 0;
		try {
			mSQLiteDatabase = dbHpler.getWritableDatabase();

				mContentValues = new ContentValues();
				mContentValues.put("lng", location.getLng());
				mContentValues.put("userId", SharedPreferencesUtils.getUserId());
				mContentValues.put("lat", location.getLat());
				mContentValues.put("alt", location.getAlt());
				mContentValues.put("speed", location.getSpeed());
				mContentValues.put("isUpload", isUploaded);
				mContentValues.put("createtime", DateTool.DateToStr(location.getCreateTime(),"yyyy-MM-dd"));
				mContentValues.put("updatetime", DateTool.DateToStr(location.getUpdateTime(),"yyyy-MM-dd HH:mm:ss"));
				bSuccess = mSQLiteDatabase.insert("location", null, mContentValues);
		
		} catch (Exception e) {
			LogUtil.e("wl", "-----addLocation---"+e.toString());
		}finally{
			if(mSQLiteDatabase!=null)
				mSQLiteDatabase.close();
		}
		return bSuccess;
	}
	
	/*添加 一条位置信息
	 * @param isUploaded  0 未上传 ，1 已上传
	 * @param isMove    0 未运动 ，1 运动中
	 * @param isScreenOn 0 屏幕灭屏  1 屏幕亮屏
	 */
	public synchronized long addLocation(Location location, int isUploaded,int isMove,int isScreenOn) {
		// Same insert as the two-argument overload, plus isMove and isScreenOn. getLocations reads
		// those two back as GStatus and sStatus.
		SQLiteDatabase mSQLiteDatabase = null;
		ContentValues mContentValues = null;
		long bSuccess = 0;
		try {
			mSQLiteDatabase = dbHpler.getWritableDatabase();

			mContentValues = new ContentValues();
			mContentValues.put("lng", location.getLng());
			mContentValues.put("userId", SharedPreferencesUtils.getUserId());
			mContentValues.put("lat", location.getLat());
			mContentValues.put("alt", location.getAlt());
			mContentValues.put("speed", location.getSpeed());
			mContentValues.put("isUpload", isUploaded);
			mContentValues.put("isMove", isMove);
			mContentValues.put("isScreenOn", isScreenOn);
			mContentValues.put("createtime", DateTool.DateToStr(location.getCreateTime(),"yyyy-MM-dd"));
			mContentValues.put("updatetime", DateTool.DateToStr(location.getUpdateTime(),"yyyy-MM-dd HH:mm:ss"));
			bSuccess = mSQLiteDatabase.insert("location", null, mContentValues);
			LogUtil.i("wl", "-----addLocation---"+bSuccess);
			LLog.i("wl", "-----addLocation---"+bSuccess);
		} catch (Exception e) {
			LogUtil.e("wl", "-----addLocation---"+e.toString());
			LLog.e("wl", "-----addLocation---"+e.toString());
		}finally{
			if(mSQLiteDatabase!=null)
				mSQLiteDatabase.close();
		}
		return bSuccess;
	}

	/**获取里面的坐标点*/
	public synchronized List<LocationJsonData> getLocations() {
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		LocationJsonData locationJson = null;
		List<LocationJsonData> locationList = null;
		try {
			mSQLiteDatabase = dbHpler.getReadableDatabase();

			// Selects only this user's rows still flagged isUpload 0, oldest first by _id. The
			// 1000-row cap bounds how many points one call can return.
			mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM location WHERE isUpload = "
					+ 0 + " AND userId = ? ORDER BY _id ASC LIMIT 1000", new String[]{SharedPreferencesUtils.getUserId()});
			
			   // The list stays null when nothing matches or the query throws, so callers must
			   // check for null, not just for an empty list.
			   if(mCursor!=null && mCursor.getCount()>0){
			    	
			     locationList = new ArrayList<LocationJsonData>();
			    	
			     // An exception inside the loop jumps to the catch, and the rows already added are
			     // still returned.
			     while(mCursor.moveToNext()){
			    	 locationJson = new LocationJsonData();
			    	 
		    		 locationJson.setLat(mCursor.getDouble(mCursor.getColumnIndex("lat")));
		    		 locationJson.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
		    		 locationJson.setAlt(mCursor.getDouble(mCursor.getColumnIndex("alt")));
		    		 locationJson.setSpeed(mCursor.getFloat(mCursor.getColumnIndex("speed")));
		    		 // Parses updatetime back to a Date and turns milliseconds into seconds, for
		    		 // example 1600000000000 ms becomes 1600000000.
		    		 locationJson.setStartTime(DateTool.StrToDate(mCursor.getString(mCursor.getColumnIndex("updatetime")), "yyyy-MM-dd HH:mm:ss").getTime() / 1000);
		    		 locationJson.setLng(mCursor.getDouble(mCursor.getColumnIndex("lng")));
					 locationJson.setGStatus(mCursor.getInt(mCursor.getColumnIndex("isMove")));
					 locationJson.setsStatus(mCursor.getInt(mCursor.getColumnIndex("isScreenOn")));
		    		 locationList.add(locationJson);
			     }
			   }
			  
		} catch (Exception e) {
			LogUtil.d("wl", "-----getLocations---"+e.toString());
		}finally{
			if(mCursor!=null)
				mCursor.close();
			if(mSQLiteDatabase!=null)
				mSQLiteDatabase.close();
		}
		 return locationList;
	}

	/**
	 * 获取保留里面的坐标点
	 */
	public synchronized List<LocationJsonData> getLocationsByDate(String startDay) {
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		LocationJsonData locationJson = null;
		List<LocationJsonData> locationList = null;
		try {
			mSQLiteDatabase = dbHpler.getReadableDatabase();

			// startDay must be in "yyyy-MM-dd" form to equal createtime. Unlike getLocations, this
			// ignores isUpload and has no order or limit.
			mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM location WHERE userId = ? AND createtime = ?",
					new String[]{SharedPreferencesUtils.getUserId(),startDay});

			if(mCursor!=null && mCursor.getCount()>0){

				locationList = new ArrayList<LocationJsonData>();

				while(mCursor.moveToNext()){
					locationJson = new LocationJsonData();

					locationJson.setLat(mCursor.getDouble(mCursor.getColumnIndex("lat")));
					locationJson.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
					locationJson.setAlt(mCursor.getDouble(mCursor.getColumnIndex("alt")));
					locationJson.setSpeed(mCursor.getFloat(mCursor.getColumnIndex("speed")));
					locationJson.setStartTime(DateTool.StrToDate(mCursor.getString(mCursor.getColumnIndex("updatetime")), "yyyy-MM-dd HH:mm:ss").getTime() / 1000);
					locationJson.setLng(mCursor.getDouble(mCursor.getColumnIndex("lng")));
					// sStatus is not filled here, so isScreenOn is not returned by this query.
					locationJson.setGStatus(mCursor.getInt(mCursor.getColumnIndex("isMove")));
					locationList.add(locationJson);
				}
			}

		} catch (Exception e) {
			LogUtil.e("wl", "-----getLocations---"+e.toString());
		}finally{
			if(mCursor!=null)
				mCursor.close();
			if(mSQLiteDatabase!=null)
				mSQLiteDatabase.close();
		}
		return locationList;
	}

	/**
	 * 将所有未上传的位置信息全部改成已上传
	 */
	public synchronized long updataIsUploaded() {
		SQLiteDatabase mSQLiteDatabase = null;
		ContentValues mContentValues = null;
		long bSuccess = 0;
		try {

			mSQLiteDatabase = dbHpler.getWritableDatabase();
			mContentValues = new ContentValues();
			mContentValues.put("isUpload", 1);
			// The only condition is userId, so every row of this user is flagged 1, including rows
			// inserted after the last getLocations call. The result is the number of rows changed.
			bSuccess = mSQLiteDatabase.update("location", mContentValues, "userId = ?", new String[]{SharedPreferencesUtils.getUserId()});
		
			LogUtil.i("wl", "---LocationDao--updataIsUploaded---"+bSuccess);
		} catch (Exception e) {
			LogUtil.e("wl", "---LocationDao--updataIsUploaded---"+e.toString());
		}finally{
			if(mSQLiteDatabase!=null)
				mSQLiteDatabase.close();
		}

		return bSuccess;
	}

	/**更新 多条位置信息
	 */
	public synchronized long updateLocations(List<LocationJsonData> locationList,int isUploaded) {
		// Rewrites isUpload and both time columns of each row matched by _id, all in one
		// transaction. lat and lng are left untouched. The result is the affected-row count of the
		// last update only.
		SQLiteDatabase mSQLiteDatabase = null;
		ContentValues mContentValues = null;
		long bSuccess = 0;
		try {
			mSQLiteDatabase = dbHpler.getWritableDatabase();
			// 开启事务
			mSQLiteDatabase.beginTransaction();
			for (LocationJsonData location : locationList) {
				mContentValues = new ContentValues();
				
				mContentValues.put("userId", SharedPreferencesUtils.getUserId());
				mContentValues.put("isUpload", isUploaded);
				// startTime is in seconds. The 1000L keeps the multiplication in long: 1600000000
				// × 1000 is 1600000000000, which is past the int range.
				mContentValues.put("createtime", DateTool.DateToStr(new Date(location.getStartTime()*1000L),"yyyy-MM-dd"));
				mContentValues.put("updatetime", DateTool.DateToStr(new Date(location.getStartTime()*1000L),"yyyy-MM-dd HH:mm:ss"));
				bSuccess = mSQLiteDatabase.update("location", mContentValues, "_id = ?", new String[]{String.valueOf(location.getId())});
			}
			//提交事务
			mSQLiteDatabase.setTransactionSuccessful();
			//结束事务
			mSQLiteDatabase.endTransaction();
		} catch (Exception e) {
			LogUtil.e("wl", "-----updateLocations---"+e.toString());
		}finally{
			if(mSQLiteDatabase!=null){
				// Rolls back every update of the batch if an exception left the transaction open.
				if(mSQLiteDatabase.inTransaction()) mSQLiteDatabase.endTransaction();
				mSQLiteDatabase.close();
			}
			
		}
		return bSuccess;
	}
}
