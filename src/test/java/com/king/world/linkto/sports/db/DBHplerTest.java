package com.king.world.linkto.sports.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** F01: the app's SQLite helper creates its tables, and rows stored through it read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DBHplerTest {

    @Test
    public void createsTablesAndStoresRows() {
        DBHpler helper = new DBHpler(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(DBData.VERSION, db.getVersion());
        for (String table : new String[]{DBData.PEDOMETER_TABLENAME, DBData.HEART_RATE_TABLENAME,
                DBData.LOCATION_TABLENAME, DBData.GPS_LOCATION_TABLENAME, "clock"}) {
            Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            assertTrue(table, c.moveToFirst());
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put(DBData.PEDOMETER_STEP, 4321);
        values.put(DBData.PEDOMETER_USERID, "u1");
        assertTrue(db.insert(DBData.PEDOMETER_TABLENAME, null, values) > 0);
        Cursor c = db.rawQuery("SELECT step FROM pedometer WHERE userId = ?", new String[]{"u1"});
        assertTrue(c.moveToFirst());
        assertEquals(4321, c.getInt(0));
        c.close();
        helper.close();
    }
}
