/*
 * Stores the current user's alarm clocks in the SQLite table clock and reads them back, scoping
 * every query and write to the user id from SharedPreferencesUtils. Each method is synchronized on
 * the DAO, so calls through one instance run one at a time, and most open a database handle from
 * the shared DBHpler and close it in finally. getWatchClock turns each row into a Clock and
 * expands its week value into an eight-slot boolean array, and isOpenClock scans that list.
 * Failures are logged and come back as 0, null or false rather than being thrown.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.Clock;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;
import com.king.world.linkto.sports.utils.DateTool;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WatchClockDao {
	/**
	 * One helper per DAO, created in the constructor and used to open a database handle on each
	 * call.
	 */
	private DBHpler dbHpler = null;

	public WatchClockDao(Context context) {
		dbHpler = new DBHpler(context);
	}

	/**
	 * Inserts a row for the current user with createtime and updatetime both set to now; returns
	 * the id from insert, -1 if SQLite rejects the row, or 0 if an exception was logged.
	 */
	public synchronized long addWatchClock(Clock clock) {
		long l = 0l;
		SQLiteDatabase database = null;
		try {
			database = dbHpler.getWritableDatabase();

			ContentValues values = new ContentValues();
			values.put("userId", SharedPreferencesUtils.getUserId());
			// turnOn is stored as 1 or 0, and getWatchClock reads only 1 as on.
			values.put("turnOn", clock.isTurnOn() ? 1 : 0);
			values.put("circulation", clock.getCirculation());
			values.put("hour", clock.getHour());
			values.put("minute", clock.getMinute());
			values.put("week", clock.getWeek());
			values.put("createtime", System.currentTimeMillis());
			values.put("updatetime", System.currentTimeMillis());
			l = database.insert("clock", null, values);
			LogUtil.i("wl", "-----addWatchClock---" + l);
		} catch (Exception e) {
			LogUtil.e("wl", "-----addWatchClock---" + e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}

		return l;
	}

	/**
	 * Returns null, not an empty list, when the user has no rows or the query throws, so callers
	 * must check for null as isOpenClock does.
	 */
	public synchronized List<Clock> getWatchClock() {

		List<Clock> clock = null;
		SQLiteDatabase database = null;
		Cursor cursor = null;
		try {
			database = dbHpler.getReadableDatabase();
			cursor = database.rawQuery("SELECT * FROM clock WHERE userId = ?",
					new String[] { SharedPreferencesUtils.getUserId() });
			if (cursor != null && cursor.getCount() > 0) {
				clock = new ArrayList<Clock>();
				while (cursor.moveToNext()) {
					Clock clock2 = new Clock();
					clock2.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					clock2.setCirculation(cursor.getInt(cursor
							.getColumnIndex("circulation")));
					clock2.setTurnOn(cursor.getInt(cursor
							.getColumnIndex("turnOn")) == 1 ? true : false);
					clock2.setHour(cursor.getInt(cursor.getColumnIndex("hour")));
					clock2.setMinute(cursor.getInt(cursor
							.getColumnIndex("minute")));
					clock2.setWeek((byte) cursor.getInt(cursor
							.getColumnIndex("week")));
					clock2.setUpdateTimes(cursor.getLong(cursor
							.getColumnIndex("updatetime")));

					// Index 0 mirrors turnOn; the day slots are all off when week is 0, otherwise all on
					if (clock2.getCirculation() == 1) {
						// With circulation 1 the week value is not decoded bit by bit; only zero
						// versus non-zero matters.
						if (clock2.getWeek() == 0) {
							boolean[] week_data = new boolean[8];
							if (clock2.isTurnOn()) {
								week_data[0] = true;
							} else {
								week_data[0] = false;
							}
							week_data[1] = false;
							week_data[2] = false;
							week_data[3] = false;
							week_data[4] = false;
							week_data[5] = false;
							week_data[6] = false;
							week_data[7] = false;
							clock2.setBoolean_data(week_data);
						} else {
							boolean[] week_data = new boolean[8];
							if (clock2.isTurnOn()) {
								week_data[0] = true;
							} else {
								week_data[0] = false;
							}
							week_data[1] = true;
							week_data[2] = true;
							week_data[3] = true;
							week_data[4] = true;
							week_data[5] = true;
							week_data[6] = true;
							week_data[7] = true;
							clock2.setBoolean_data(week_data);
						}
					} else {
						// Pad the week mask to 8 binary digits and map its bits onto the day slots
						String b_data = Integer.toBinaryString(clock2.getWeek());
						boolean[] week_data = new boolean[8];
						if (b_data.length() != 8) {
							StringBuffer bf = new StringBuffer();
							// Left-pads with zeros to eight digits, e.g. week 5 gives "101", which
							// becomes "00000101".
							for (int i = 0; i < 8 - b_data.length(); i++) {
								bf.append(0);
							}
							b_data = bf.append(b_data).toString();
						}
						char[] chars = b_data.toCharArray();
						// A binary string longer than eight digits skips the padding, fails this
						// check and leaves every slot false.
						if (chars.length == 8) {
							// chars[0], the highest bit, is never read and slot 0 stays false in
							// this branch whatever turnOn is; chars[1] goes to slot 7 and chars[2]
							// to chars[7] go to slots 1 to 6, so "00000101" sets slots 4 and 6.
							if ((int) chars[1] - 48 == 1) {
								week_data[7] = true;
							}
							if ((int) chars[2] - 48 == 1) {
								week_data[1] = true;
							}
							if ((int) chars[3] - 48 == 1) {
								week_data[2] = true;
							}
							if ((int) chars[4] - 48 == 1) {
								week_data[3] = true;
							}
							if ((int) chars[5] - 48 == 1) {
								week_data[4] = true;
							}
							if ((int) chars[6] - 48 == 1) {
								week_data[5] = true;
							}
							if ((int) chars[7] - 48 == 1) {
								week_data[6] = true;
							}
						}
						clock2.setBoolean_data(week_data);
					}
					clock.add(clock2);
				}
				LogUtil.i("wl", "---getWatchClock------" + clock.toString());
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----getWatchClock---" + e.toString());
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
	 * True as soon as any stored clock of the current user is on; holding the lock while calling
	 * the synchronized getWatchClock works because Java monitors are reentrant.
	 */
	public boolean isOpenClock() {
		synchronized (this) {
			List<Clock> clockList = getWatchClock();
			if (clockList != null && clockList.size() > 0) {
				for (Clock clock : clockList) {
					if (clock.isTurnOn()) {
						return true;
					}
				}
			}
			return false;
		}
	}


	/**
	 * Deletes only when the row also belongs to the current user; the count of removed rows is
	 * logged, not returned, and errors are swallowed.
	 */
	public synchronized void deleteWatchClockById(int id) {
		SQLiteDatabase database = null;
		try {
			database = dbHpler.getReadableDatabase();
			int rows = database
					.delete("clock", "_id = ? AND userId = ?",
							new String[] { String.valueOf(id),
									SharedPreferencesUtils.getUserId() });
			LogUtil.i("wl", "---deleteWatchClockById------" + rows);
		} catch (Exception e) {
			LogUtil.d("wl", "-----deleteWatchClockById---" + e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Rewrites every editable column of the row matching clock.getId() and the current user,
	 * refreshing updatetime but leaving createtime; returns the number of rows changed, 0 when
	 * none matched or an exception was logged.
	 */
	public synchronized long updateWatchClockById(Clock clock) {
		long li = 0;
		SQLiteDatabase database = null;
		try {
			database = dbHpler.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("turnOn", clock.isTurnOn() ? 1 : 0);
			values.put("circulation", clock.getCirculation());
			values.put("hour", clock.getHour());
			values.put("minute", clock.getMinute());
			values.put("week", clock.getWeek());
			values.put("updatetime", System.currentTimeMillis());

			li = database.update("clock", values, "_id = ? AND userId = ?",
					new String[] { String.valueOf(clock.getId()),
							SharedPreferencesUtils.getUserId() });
			LogUtil.i("wl", "---updateWatchClockById---" + li);
		} catch (Exception e) {
			LogUtil.e("wl", "---updateWatchClockById---" + e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return li;
	}

	/**
	 * Turns clocks off by time rather than by id: every clock of the current user whose hour and
	 * minute equal the "HH" and "mm" forms of the given milliseconds, with circulation 1 and week
	 * 0. For example, a time formatted as 07:05 parses to hour 7 and minute 5. Returns the number
	 * of rows switched off.
	 */
	public synchronized long closeWatchClockById(long date) {
		long li = 0;
		SQLiteDatabase database = null;
		try {
			Date d = new Date(date);
			int hour = Integer.parseInt(DateTool.DateToStr(d, "HH"));
			int minute = Integer.parseInt(DateTool.DateToStr(d, "mm"));

			database = dbHpler.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("turnOn", 0);
			li = database.update(
					"clock",
					values,
					"hour = ? AND minute = ? AND circulation = ? AND week = ? AND userId = ?",
					new String[] { String.valueOf(hour), String.valueOf(minute),
							String.valueOf("1"), String.valueOf("0"),
							SharedPreferencesUtils.getUserId() });

			LogUtil.i("wl", "---closeWatchClockById---" + li);
		} catch (Exception e) {
			LogUtil.e("wl", "---closeWatchClockById---" + e.toString());
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return li;
	}

	/**
	 * Counts rows with this id for the current user; count stays 0 if the query throws, so an
	 * error reads as not existing.
	 */
	public synchronized boolean isExist(int id) {
		int count = 0;
		boolean b = false;
		Cursor cursor = null;
		try {
			SQLiteDatabase database = dbHpler.getWritableDatabase();
			cursor = database.rawQuery(
					"SELECT COUNT(*) FROM clock WHERE userId=? AND _id = ?",
					new String[] { SharedPreferencesUtils.getUserId(),
							String.valueOf(id) });
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			LogUtil.d("wl", "-----闹钟----isExist---" + e.toString());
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
