/*
 * Checks the app's SQLite helper in two ways: a fresh open must report the current schema version
 * and hold each expected table, and a database left one version behind must gain the
 * step-increment table when the helper opens it. The first test also drives a clock DAO through
 * the helper, with rows tied to the user id kept in shared preferences, so a row saved under one
 * id is not returned under another.
 */
package com.king.world.linkto.sports.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.king.world.linkto.sports.app.MyApplication;
import com.king.world.linkto.sports.bean.Clock;
import com.king.world.linkto.sports.db.dao.WatchClockDao;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** F01: the app's SQLite helper creates its tables, and a DAO stores rows and reads them back through it. */
@RunWith(RobolectricTestRunner.class)
public class DBHplerTest {

    @Test
    public void createsTablesAndDaoStoresRowsPerUser() {
        SQLiteDatabase db = new DBHpler(MyApplication.getContext()).getReadableDatabase();
        assertEquals(DBData.VERSION, db.getVersion());
        for (String table : new String[]{DBData.PEDOMETER_TABLENAME, DBData.HEART_RATE_TABLENAME,
                DBData.LOCATION_TABLENAME, DBData.GPS_LOCATION_TABLENAME, "clock", "t_sports_cache"}) {
            // sqlite_master has one row per schema object, found here by type and name, so
            // moveToFirst is false only when the table is missing.
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            assertTrue(table, c.moveToFirst());
            c.close();
        }
        db.close();

        // Rows follow the user id in preferences, so it is set before the add; switching it to 43
        // at the end hides the row saved under 42.
        SharedPreferencesUtils.setUserId("42");
        WatchClockDao dao = new WatchClockDao(MyApplication.getContext());
        Clock clock = new Clock();
        clock.setTurnOn(true);
        clock.setHour(7);
        clock.setMinute(30);
        clock.setWeek(0x1f);
        assertTrue(dao.addWatchClock(clock) > 0);

        List<Clock> clocks = dao.getWatchClock();
        assertEquals(1, clocks.size());
        assertEquals(7, clocks.get(0).getHour());
        assertEquals(30, clocks.get(0).getMinute());
        assertEquals(0x1f, clocks.get(0).getWeek());
        assertTrue(clocks.get(0).isTurnOn());

        SharedPreferencesUtils.setUserId("43");
        // Under a user with no rows the DAO returns null, not an empty list.
        assertNull(dao.getWatchClock());
    }

    @Test
    public void anUpgradeAddsTheStepIncrementTable() {
        // Builds a stale database by hand at VERSION - 1; the test relies on the helper opening
        // this same file name, so the open below takes the upgrade path instead of creating the
        // schema.
        SQLiteDatabase old = MyApplication.getContext().openOrCreateDatabase("king_world.db", 0, null);
        old.execSQL("CREATE TABLE location(_id INTEGER)");
        old.setVersion(DBData.VERSION - 1);
        old.close();
        SQLiteDatabase db = new DBHpler(MyApplication.getContext()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{DBData.PEDOMETER_INCREMENT_TABLENAME});
        assertTrue(c.moveToFirst());
        c.close();
        db.close();
    }
}
