/*
 * Defines the schema of the local SQLite database king_world.db through Android's
 * SQLiteOpenHelper. The helper calls onCreate once, when the file does not exist yet, and onCreate
 * builds 25 tables. It calls onUpgrade when the stored version is below DB_VERSION. The upgrade
 * path empties location and then issues CREATE TABLE IF NOT EXISTS for 20 of those tables, so it
 * only adds tables that are missing and never changes an existing table's columns. Tables are
 * reached through the SQLiteDatabase returned by the inherited getWritableDatabase or
 * getReadableDatabase.
 */
package com.king.world.linkto.sports.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A schema change has to be made in both onCreate and onUpgrade. Fresh installs only ever run
 * onCreate, and upgraded installs only ever run onUpgrade.
 */
public class DBHpler extends SQLiteOpenHelper {

    /**
     * The helper stores this version in the database file. Raising it makes the next open of an
     * older file call onUpgrade; for example, a file at 9 gets onUpgrade(db, 9, 10). Lowering it
     * leads to the inherited onDowngrade, which is not overridden here and by default throws.
     */
    private static final int DB_VERSION = 10;

    /**
     * Only records the file name, the version and a null cursor factory, which means the default
     * cursor is used. The file is not opened or created until getWritableDatabase or
     * getReadableDatabase is first called, and that is when onCreate or onUpgrade runs.
     */
    public DBHpler(Context context) {
        super(context, "king_world.db", null, DB_VERSION);
    }

    /**
     * Runs only for a new file, inside the transaction SQLiteOpenHelper opens around it. If any
     * execSQL throws, the whole creation rolls back and is attempted again on the next open.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Declared types follow SQLite affinity rules. NVARCHAR(n) gets TEXT affinity and n is not
        // enforced, so createtime and updatetime hold text while step, distance and the other
        // INTEGER columns hold numbers. AUTOINCREMENT keeps _id values from being reused after
        // deletes, at the cost of a row in sqlite_sequence.
        String sql = "CREATE TABLE IF NOT EXISTS pedometer(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "step INTEGER," +
                "distance INTEGER," +
                "calories INTEGER," +
                "time_cost INTEGER," +
                "isUpload INTEGER," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        // execSQL runs one statement per call, which is why each table has its own string and its
        // own call instead of a single batched script.
        db.execSQL(sql);

        // Uses dist, cal and an INTEGER startTime, unlike pedometer's distance, calories and text
        // createtime, so queries cannot share column names between the two tables.
        sql = "CREATE TABLE IF NOT EXISTS pedometer_statistics(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "startTime INTEGER," +
                "step INTEGER," +
                "dist INTEGER," +
                "userId NVARCHAR(50)," +
                "cal INTEGER" +
                ")";
        db.execSQL(sql);

        // The reading is stored in dpm. The later t_heart_rate table calls its reading column bpm,
        // so queries on the two tables need different names.
        sql = "CREATE TABLE IF NOT EXISTS heart_rate(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "dpm INTEGER," +
                "isUpload INTEGER," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        // updatetime is UNIQUE, the only constraint beyond a primary key in the older tables. A
        // second row with the same updatetime text makes a plain insert fail with a constraint
        // error. Rows whose updatetime is NULL never conflict, because SQLite treats NULLs as
        // distinct.
        sql = "CREATE TABLE IF NOT EXISTS sleep(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "quality INTEGER," +
                "step INTEGER," +
                "isUpload INTEGER," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100) UNIQUE" +
                ")";
        db.execSQL(sql);

        // lat, lng, alt and speed are REAL, so coordinates keep fractional degrees. The same
        // definition appears again in onUpgrade and has to stay in step with this one.
        sql = "CREATE TABLE IF NOT EXISTS location(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "isUpload INTEGER," +
                "isMove INTEGER," +
                "isScreenOn INTEGER," +
                "lat REAL," +
                "lng REAL," +
                "alt REAL," +
                "speed REAL," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        // content is declared NVARCHAR(5000), but SQLite does not truncate longer strings.
        // track_index, pageNum and pageIndex carry no uniqueness, so duplicate combinations are
        // accepted.
        sql = "CREATE TABLE IF NOT EXISTS watch_track(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "track_index INTEGER," +
                "pageNum INTEGER," +
                "pageIndex INTEGER," +
                "userId NVARCHAR(50)," +
                "content NVARCHAR(5000)" +
                ")";
        db.execSQL(sql);

        // The same column list is repeated in onUpgrade, so a device that gains this table during
        // an upgrade ends up with identical columns.
        sql = "CREATE TABLE IF NOT EXISTS switch_track(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "status INTEGER," +
                "lat REAL," +
                "lng REAL," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        // createtime is NVARCHAR(100) here but INTEGER in the onUpgrade copy, so the declared type
        // on a device depends on which method created the table. With TEXT affinity, a number
        // inserted here is stored as text, which changes how comparisons and ORDER BY on
        // createtime behave.
        sql = "CREATE TABLE IF NOT EXISTS sports_heart_rate(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "dpm INTEGER," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        // Has the same createtime difference as sports_heart_rate: text affinity here, INTEGER in
        // onUpgrade.
        sql = "CREATE TABLE IF NOT EXISTS watch_location(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lat REAL," +
                "lng REAL," +
                "alt REAL," +
                "speed REAL," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        // turnOn, circulation, hour, minute and week are bare integers. No CHECK constraint limits
        // their ranges, so an hour of 25 is stored as given and any validation must happen before
        // the insert.
        sql = "CREATE TABLE IF NOT EXISTS clock(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "turnOn INTEGER," +
                "circulation INTEGER," +
                "hour INTEGER," +
                "minute INTEGER," +
                "week INTEGER," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        // As elsewhere, the 500 length on thumb and file is only a declaration. isNew is an
        // ordinary integer column, since SQLite has no boolean type.
        sql = "CREATE TABLE IF NOT EXISTS dial(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "thumb NVARCHAR(500)," +
                "file NVARCHAR(500)," +
                "isNew INTEGER," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        // The t_ tables use snake_case user_id, watch_mac and start_time, and INTEGER timestamps,
        // instead of userId and text createtime. user_id is declared NVARCHAR(10), but SQLite
        // stores longer values unchanged.
        sql = "CREATE TABLE IF NOT EXISTS t_pedometer_total(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "step INTEGER," +
                "dist INTEGER," +
                "cal INTEGER," +
                "start_time INTEGER," +
                "watch_type INTEGER," +
                "app_type INTEGER," +
                "isUpload INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "created_at INTEGER," +
                "updated_at INTEGER" +
                ")";
        db.execSQL(sql);

        // Has exactly the same columns as t_pedometer_total and differs only in table name.
        // Keeping the two identical means editing four statements, two here and two in onUpgrade.
        sql = "CREATE TABLE IF NOT EXISTS t_pedometer_increment(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "step INTEGER," +
                "dist INTEGER," +
                "cal INTEGER," +
                "start_time INTEGER," +
                "watch_type INTEGER," +
                "app_type INTEGER," +
                "isUpload INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "created_at INTEGER," +
                "updated_at INTEGER" +
                ")";
        db.execSQL(sql);

        // Has no measurement column. Each row carries only isUpload, watch_type, user_id,
        // watch_mac and start_time.
        sql = "CREATE TABLE IF NOT EXISTS t_step_rate(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_heart_rate(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bpm INTEGER," +
                "type INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_sleep_info(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "quality INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        // Stores three durations with one start_time per row. No foreign key links a row to
        // t_sleep_info, so the schema does not keep the two tables consistent.
        sql = "CREATE TABLE IF NOT EXISTS t_sleep_status(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "deep_duration INTEGER," +
                "light_duration INTEGER," +
                "wake_duration INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        // Unlike most t_ tables, it has no isUpload, watch_type or watch_mac column. Rows are
        // described only by user_id and start_time, and neither column is unique.
        sql = "CREATE TABLE IF NOT EXISTS t_period_details(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pain INTEGER," +
                "flow INTEGER," +
                "mood INTEGER," +
                "user_id NVARCHAR(10)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        // data is TEXT with no declared length. url carries no UNIQUE constraint, so inserting the
        // same url twice leaves two rows unless the caller deletes or updates first.
        sql = "CREATE TABLE IF NOT EXISTS t_sports_cache(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url NVARCHAR(500)," +
                "data TEXT," +
                "user_id NVARCHAR(10)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        // heart_rate, sbp and dbp sit in the same row, so one insert stores all three values under
        // a single start_time.
        sql = "CREATE TABLE IF NOT EXISTS t_blood_pressure(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "heart_rate INTEGER," +
                "sbp INTEGER," +
                "dbp INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_blood_oxygen(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bloodOxygenValue INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        // bodyTemperatureValue is REAL, so a reading such as 36.6 keeps its fractional part. The
        // value columns of the neighbouring blood tables are INTEGER.
        sql = "CREATE TABLE IF NOT EXISTS t_body_temperature(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bodyTemperatureValue REAL," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        // Mixes both naming styles. userId and createtime come from the older tables, and
        // watch_type and watch_mac from the t_ tables; createtime is declared INTEGER here.
        sql = "CREATE TABLE IF NOT EXISTS gps_location(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lat REAL," +
                "lng REAL," +
                "alt REAL," +
                "userId NVARCHAR(50)," +
                "watch_type INTEGER," +
                "watch_mac NVARCHAR(20)," +
                "createtime INTEGER" +
                ")";
        db.execSQL(sql);

        // Repeats t_body_temperature's columns and adds surfaceTemperature,
        // ambientTemperatureValue and mode. Both tables exist side by side with no link between
        // them.
        sql = "CREATE TABLE IF NOT EXISTS t_body_temperature2(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bodyTemperatureValue REAL," +
                "surfaceTemperature REAL," +
                "ambientTemperatureValue REAL," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "mode INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        // _id is a plain INTEGER here, not INTEGER PRIMARY KEY, so it is not an alias for rowid.
        // SQLite assigns nothing to it: an insert without _id leaves it NULL, and the same _id may
        // appear in several rows.
        sql = "CREATE TABLE IF NOT EXISTS t_dial_downloaded(" +
                "_id INTEGER," +
                "name NVARCHAR(100)," +
                "img NVARCHAR(500)," +
                "file NVARCHAR(500)," +
                "file_name NVARCHAR(100)," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);
    }

    /**
     * Runs the same steps for any older version, because oldVersion and newVersion are never read.
     * Like onCreate, it runs inside the helper's transaction, so a thrown exception rolls
     * everything back and leaves the stored version unchanged. pedometer, pedometer_statistics,
     * heart_rate, sleep and watch_track get no statement here.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Removes every row of location but keeps the table and its columns. The statement needs
        // the table to exist: on a file without it, execSQL throws SQLiteException and the upgrade
        // aborts.
        String sql = "DELETE FROM location";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS location(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "isUpload INTEGER," +
                "isMove INTEGER," +
                "isScreenOn INTEGER," +
                "lat REAL," +
                "lng REAL," +
                "alt REAL," +
                "speed REAL," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS switch_track(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "status INTEGER," +
                "lat REAL," +
                "lng REAL," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        // Declares createtime INTEGER. This takes effect only on a device where sports_heart_rate
        // did not exist yet, since IF NOT EXISTS leaves an existing table's declaration as it was.
        sql = "CREATE TABLE IF NOT EXISTS sports_heart_rate(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "dpm INTEGER," +
                "userId NVARCHAR(50)," +
                "createtime INTEGER" +
                ")";
        db.execSQL(sql);

        // Like sports_heart_rate, the INTEGER createtime here applies only when watch_location is
        // created during the upgrade.
        sql = "CREATE TABLE IF NOT EXISTS watch_location(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lat REAL," +
                "lng REAL," +
                "alt REAL," +
                "speed REAL," +
                "userId NVARCHAR(50)," +
                "createtime INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS clock(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "turnOn INTEGER," +
                "circulation INTEGER," +
                "hour INTEGER," +
                "minute INTEGER," +
                "week INTEGER," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS dial(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "thumb NVARCHAR(500)," +
                "file NVARCHAR(500)," +
                "isNew INTEGER," +
                "userId NVARCHAR(50)," +
                "createtime NVARCHAR(100)," +
                "updatetime NVARCHAR(100)" +
                ")";
        db.execSQL(sql);

        // From here to the end, each definition matches its onCreate counterpart. An upgraded
        // device that lacked any of these tables therefore ends with the same columns as a fresh
        // install.
        sql = "CREATE TABLE IF NOT EXISTS t_pedometer_increment(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "step INTEGER," +
                "dist INTEGER," +
                "cal INTEGER," +
                "start_time INTEGER," +
                "watch_type INTEGER," +
                "app_type INTEGER," +
                "isUpload INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "created_at INTEGER," +
                "updated_at INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_pedometer_total(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "step INTEGER," +
                "dist INTEGER," +
                "cal INTEGER," +
                "start_time INTEGER," +
                "watch_type INTEGER," +
                "app_type INTEGER," +
                "isUpload INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "created_at INTEGER," +
                "updated_at INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_step_rate(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_heart_rate(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bpm INTEGER," +
                "type INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_sleep_info(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "quality INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_sleep_status(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "deep_duration INTEGER," +
                "light_duration INTEGER," +
                "wake_duration INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_period_details(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "pain INTEGER," +
                "flow INTEGER," +
                "mood INTEGER," +
                "user_id NVARCHAR(10)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_sports_cache(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "url NVARCHAR(500)," +
                "data TEXT," +
                "user_id NVARCHAR(10)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_blood_pressure(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "heart_rate INTEGER," +
                "sbp INTEGER," +
                "dbp INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_blood_oxygen(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bloodOxygenValue INTEGER," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_body_temperature(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bodyTemperatureValue REAL," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS gps_location(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "lat REAL," +
                "lng REAL," +
                "alt REAL," +
                "userId NVARCHAR(50)," +
                "watch_type INTEGER," +
                "watch_mac NVARCHAR(20)," +
                "createtime INTEGER" +
                ")";
        db.execSQL(sql);

        sql = "CREATE TABLE IF NOT EXISTS t_body_temperature2(" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "bodyTemperatureValue REAL," +
                "surfaceTemperature REAL," +
                "ambientTemperatureValue REAL," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "mode INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);

        // To add a table, append its CREATE both here and in onCreate and raise DB_VERSION, so
        // that existing installs run this method and gain the table.
        sql = "CREATE TABLE IF NOT EXISTS t_dial_downloaded(" +
                "_id INTEGER," +
                "name NVARCHAR(100)," +
                "img NVARCHAR(500)," +
                "file NVARCHAR(500)," +
                "file_name NVARCHAR(100)," +
                "isUpload INTEGER," +
                "watch_type INTEGER," +
                "user_id NVARCHAR(10)," +
                "watch_mac NVARCHAR(20)," +
                "start_time INTEGER" +
                ")";
        db.execSQL(sql);
    }
}
