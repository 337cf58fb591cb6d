/*
 * Saves batches of watch location points (longitude, latitude, altitude, speed and createtime)
 * into the watch_location table and reads them back by time range, scoped to the user id from
 * SharedPreferencesUtils. addWatchLocation writes a whole batch in one transaction. For each point
 * it asks isExist, on the same open database, whether a point with that createtime is already
 * stored, so repeats are dropped both against earlier saves and within the batch. Errors are
 * logged and come back as 0 or null.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.WatchLocation;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class WatchLocationDao {

	private DBHpler dbHpler = null;

	public WatchLocationDao(Context context) {
		dbHpler = new DBHpler(context);

	}

	/**
	 * Returns the row id of the last point actually inserted, so a batch in which every point
	 * already exists returns 0; an empty list commits an empty transaction.
	 */
	public synchronized long addWatchLocation(List<WatchLocation> coords) {
		long l = 0;
		SQLiteDatabase database = null;
		try {
			database = dbHpler.getWritableDatabase();
			database.beginTransaction();
			for (WatchLocation watchLocation : coords) {
				ContentValues values = new ContentValues();
				values.put("lng", watchLocation.getLng());
				values.put("userId", SharedPreferencesUtils.getUserId());
				values.put("lat", watchLocation.getLat());
				values.put("alt", watchLocation.getAlt());
				values.put("speed", watchLocation.getSpeed());
				values.put("createtime", watchLocation.getCreateTime());
				// Skip points already stored for this user at the same time
				if (!isExist(watchLocation, database)) {
					l = database.insert("watch_location", null, values);
				}
			}

			// endTransaction after setTransactionSuccessful commits; if an exception skips these
			// lines, the finally block ends the still-open transaction unmarked, which rolls back
			// the whole batch.
			database.setTransactionSuccessful();
			database.endTransaction();
			LogUtil.i("wl", "-----addLocations---" + l);
		} catch (Exception e) {
			LogUtil.e("wl", "-----addLocations---" + e.toString());
		} finally {
			if (database != null) {
				if (database.inTransaction()) database.endTransaction();
				database.close();
			}
		}
		return l;
	}

	/**
	 * Both bounds are inclusive and in the same units as createtime; returns null when nothing
	 * falls in the range or the query fails.
	 */
	public synchronized List<WatchLocation> getWatchLocationByTimes(
			long startTime, long endTime) {
		List<WatchLocation> clock = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHpler.getReadableDatabase();
			cursor = database
					.rawQuery(
							"SELECT * FROM watch_location WHERE createtime >= ? AND createtime <= ? AND userId = ?",
							new String[] { String.valueOf(startTime),
									String.valueOf(endTime),
									SharedPreferencesUtils.getUserId() });

			if (cursor != null && cursor.getCount() > 0) {
				clock = new ArrayList<WatchLocation>();
				while (cursor.moveToNext()) {
					WatchLocation location = new WatchLocation();
					location.setAlt(cursor.getInt(cursor.getColumnIndex("alt")));
					location.setLat(cursor.getDouble(cursor
							.getColumnIndex("lat")));
					location.setLng(cursor.getDouble(cursor
							.getColumnIndex("lng")));
					location.setSpeed(cursor.getFloat(cursor
							.getColumnIndex("speed")));
					location.setCreateTime(cursor.getLong(cursor
							.getColumnIndex("createtime")));
					clock.add(location);
				}
				LogUtil.i("wl", "-----getWatchLocationByTimes---"
						+ clock.toString());
			}
		} catch (Exception e) {
			LogUtil.e("wl", "-----getWatchLocationByTimes---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
		return clock;
	}

	/**
	 * Takes the caller's open database instead of opening one, so it can run inside
	 * addWatchLocation's transaction and see rows inserted earlier in it; a failed query leaves
	 * count 0 and reports the point as new.
	 */
	public synchronized boolean isExist(WatchLocation location,
			SQLiteDatabase database) {
		int count = 0;
		boolean b = false;
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(
					"SELECT COUNT(*) FROM watch_location WHERE userId=? AND createtime = ?",
					new String[] { SharedPreferencesUtils.getUserId(),
							String.valueOf(location.getCreateTime()) });
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtil.d("wl", "------isExist---" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (count > 0) {
			b = true;
		} else {
			b = false;
		}
		return b;
	}
}
