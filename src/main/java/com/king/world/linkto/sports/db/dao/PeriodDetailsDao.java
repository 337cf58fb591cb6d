/*
 * Keeps pain, flow and mood notes for each user and period start time in t_period_details.
 * addPeriodDetails asks isExist on its own open database and then inserts or updates, so saving
 * the same start time again changes the existing row instead of adding another. getPeriodDetails
 * reads the notes back, and deletePeriodDetails removes all of the user's rows. Each public method
 * opens and closes its own database, except isExist, which uses the caller's handle and leaves it
 * open.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.PeriodDetails;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

/**
 * 经期详情  t_period_details表增删改查
 */
public class PeriodDetailsDao {

	private DBHpler dbHpler = null;

	public PeriodDetailsDao(Context aContext) {
		dbHpler = new DBHpler(aContext);
	}

	/**
	 * 添加或更新某个起始时间的经期详情
	 */
	public synchronized long addPeriodDetails(PeriodDetails details,long startTime) {
		SQLiteDatabase mSQLiteDatabase = null;
		ContentValues mContentValues = null;
		long bSuccess = 0;
		try {
			mSQLiteDatabase = dbHpler.getWritableDatabase();
			mContentValues = new ContentValues();
			mContentValues.put("user_id", SharedPreferencesUtils.getUserId());
			// Only values above zero are put. On an update, a zero field leaves the stored column
			// as it was, so a caller can change one of the three values alone.
			if(details.getPain()>0){
				mContentValues.put("pain",details.getPain());
			}
			if(details.getFlow()>0){
				mContentValues.put("flow",details.getFlow());
			}
			if(details.getMood()>0){
				mContentValues.put("mood",details.getMood());
			}
			mContentValues.put("start_time",startTime);
			if(!isExist(mSQLiteDatabase,startTime)) {
				bSuccess = mSQLiteDatabase.insert("t_period_details", null, mContentValues);
				LogUtil.i("wl", "-----addPeriodDetails---" + bSuccess);
			}else{
				bSuccess = mSQLiteDatabase.update("t_period_details", mContentValues,"user_id = ? AND start_time =?",
						new String[]{SharedPreferencesUtils.getUserId(),String.valueOf(startTime)});
				LogUtil.i("wl", "-----updatePeriodDetails---" + bSuccess);
			}

		} catch (Exception e) {
			LogUtil.e("wl", "-----addPeriodDetails---"+e.toString());
		}finally{
			if(mSQLiteDatabase!=null)
				mSQLiteDatabase.close();
		}
		return bSuccess;
	}



	/**
	 * 获取备注里面的数据，疼痛感、流量、心情
	 */
	public synchronized PeriodDetails getPeriodDetails(long startTime) {
		SQLiteDatabase mSQLiteDatabase = null;
		Cursor mCursor = null;
		PeriodDetails details = null;
		try {
			// details is created before the query, so a missing row or an exception returns an
			// empty PeriodDetails, never null.
			details = new PeriodDetails();
			mSQLiteDatabase = dbHpler.getReadableDatabase();

			mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM t_period_details WHERE user_id = ? AND start_time =?",
					new String[]{SharedPreferencesUtils.getUserId(),String.valueOf(startTime)});

			if(mCursor!=null && mCursor.getCount()>0){

				// If several rows match, the values of the last row are the ones kept.
				while(mCursor.moveToNext()){
					details.setPain(mCursor.getInt(mCursor.getColumnIndex("pain")));
					details.setFlow(mCursor.getInt(mCursor.getColumnIndex("flow")));
					details.setMood(mCursor.getInt(mCursor.getColumnIndex("mood")));

				}
				LogUtil.i("wl", "---getPeriodDetails------"+details.toString());
			}

		} catch (Exception e) {
			LogUtil.d("wl", "-----getPeriodDetails---"+e.toString());
		}finally{
			if(mCursor!=null)
				mCursor.close();
			if(mSQLiteDatabase!=null)
				mSQLiteDatabase.close();
		}
		return details;
	}

	/**
	 * Counts this user's rows for startTime on the caller's open database and does not close it.
	 * If the query throws, count stays 0 and the result is false.
	 */
	public synchronized boolean isExist(SQLiteDatabase db,long startTime) {
		Cursor cursor = null;
		int count = 0;
		try {

			cursor = db.rawQuery("SELECT COUNT(*) FROM t_period_details WHERE user_id=? AND start_time = ?",
					new String[]{SharedPreferencesUtils.getUserId(),String.valueOf(startTime)});
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtil.d("wl","-----PeriodDetails----isExist---"+e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count > 0 ? true : false;
	}

	public synchronized long deletePeriodDetails() {
		SQLiteDatabase mSQLiteDatabase = null;
		long bSuccess = 0;
		try {

			mSQLiteDatabase = dbHpler.getWritableDatabase();
			// Deletes every period-detail row of the current user and returns how many rows were
			// removed.
			bSuccess = mSQLiteDatabase.delete("t_period_details","user_id = ?",new
					String[]{SharedPreferencesUtils.getUserId()});

			LogUtil.i("wl", "---PeriodDetails--deletePeriodDetails---"+bSuccess);
		} catch (Exception e) {
			LogUtil.e("wl", "---PeriodDetails--deletePeriodDetails---"+e.toString());
		}finally{
			if(mSQLiteDatabase!=null)
				mSQLiteDatabase.close();
		}

		return bSuccess;
	}


}
