/*
 * Stores and queries records of downloaded watch dials in the SQLite table t_dial_downloaded.
 * Every query and write is limited to the current user id, watch type and device MAC, which are
 * read from SharedPreferencesUtils and WatchType each time a method is called. Each method opens a
 * database from DBHpler and closes it in a finally block, except isExist with a database argument,
 * which borrows the caller's open connection so addProductDial can check for a duplicate before
 * inserting. The methods are synchronized on the instance, and failures are logged and turned into
 * default results (0, false or null) rather than thrown.
 */
package com.king.world.linkto.sports.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garsavan.library.interfaces.bean.WatchType;
import com.garsavan.library.utils.LogUtil;
import com.king.world.linkto.sports.bean.ProductDial;
import com.king.world.linkto.sports.db.DBHpler;
import com.king.world.linkto.sports.prefs.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class ProductDialDao {
    /**
     * Each method gets a fresh connection from this helper and closes it before returning.
     */
    private DBHpler dbHpler = null;
    /**
     * Needed because WatchType.getWatchType takes a Context when building the row scope.
     */
    private Context mContext;

    public ProductDialDao(Context context) {
        this.dbHpler = new DBHpler(context);
        this.mContext = context;
    }

    /**
     * 添加已下载表盘数据
     */
    public synchronized long addProductDial(ProductDial productDial) {
        SQLiteDatabase sqLiteDatabase = null;
        // Stays 0 when the dial already exists or an exception is thrown, so the return value
        // cannot tell these two cases apart; a failed SQLite insert itself yields -1.
        long id = 0;
        try {
            sqLiteDatabase = dbHpler.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("_id", productDial.getId());
            cv.put("name", productDial.getName());
            cv.put("img", productDial.getImg());
            cv.put("file", productDial.getFile());
            cv.put("file_name", productDial.getFileName());
            cv.put("user_id", SharedPreferencesUtils.getUserId());
            // New rows start as not uploaded, so getDataByNotUploaded counts them until
            // updataIsUploaded sets the flag to 1.
            cv.put("isUpload", 0);
            cv.put("start_time", System.currentTimeMillis());
            cv.put("watch_mac", SharedPreferencesUtils.getDeviceMacAddress());
            cv.put("watch_type", WatchType.getWatchType(mContext));
            // The duplicate check runs on this same open connection before the insert. A row
            // counts as a duplicate only when user, watch type, MAC and file all match, so the
            // same file on another watch gets its own row.
            if (!isExist(productDial, sqLiteDatabase)) {
                id = sqLiteDatabase.insert("t_dial_downloaded", null, cv);
            }
            LogUtil.i("wl", "-----addProductDial---" + id);
        } catch (Exception e) {
            LogUtil.e("wl", "-----addProductDial---" + e.toString());
        } finally {
            // Closing here also releases the connection that isExist borrowed.
            if (null != sqLiteDatabase)
                sqLiteDatabase.close();
        }
        return id;
    }

    public synchronized List<ProductDial> getProductDials() {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        // Stays null when no rows match or the query fails, so callers get null and never an empty
        // list.
        List<ProductDial> list = null;
        try {
            sqLiteDatabase = dbHpler.getReadableDatabase();
            //获取所有表盘
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM t_dial_downloaded WHERE watch_type=? AND watch_mac=? AND user_id = ?", new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (null != cursor && cursor.getCount() > 0) {
                list = new ArrayList<ProductDial>();
                while (cursor.moveToNext()) {
                    ProductDial productDial = new ProductDial();
                    // Every row here comes from the downloaded table, so each result is flagged as
                    // downloaded.
                    productDial.setDownloaded(true);
                    productDial.setFile(cursor.getString(cursor.getColumnIndex("file")));
                    productDial.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
                    productDial.setImg(cursor.getString(cursor.getColumnIndex("img")));
                    productDial.setName(cursor.getString(cursor.getColumnIndex("name")));
                    productDial.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    list.add(productDial);
                }
            }
            LogUtil.i("wl", "-----getProductDials---" + list);
        } catch (Exception e) {
            LogUtil.e("wl", "-----getProductDials---" + e.toString());
        } finally {
            if (null != cursor)
                cursor.close();
            if (null != sqLiteDatabase)
                sqLiteDatabase.close();
        }
        return list;
    }

    /**
     * 获取未上传数据
     */
    public synchronized List<ProductDial> getDataByNotUploaded() {
        SQLiteDatabase sqLiteDatabase = null;
        Cursor cursor = null;
        List<ProductDial> list = null;
        try {
            sqLiteDatabase = dbHpler.getReadableDatabase();
            // Same scope as getProductDials plus isUpload = 0; for example, a dial added after the
            // last updataIsUploaded call is counted here.
            cursor = sqLiteDatabase.rawQuery("SELECT * FROM t_dial_downloaded WHERE isUpload = 0 AND watch_type=? AND watch_mac=? AND user_id = ?", new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            if (null != cursor && cursor.getCount() > 0) {
                list = new ArrayList<ProductDial>();
                // One ProductDial is appended per matching row, so the list size equals the number
                // of not-uploaded rows; the objects are created with the default constructor only.
                while (cursor.moveToNext()) {
                    ProductDial productDial = new ProductDial();
                    list.add(productDial);
                }
                LogUtil.i("wl", "-----getDataByNotUploaded---" + list.toString());
            }
        } catch (Exception e) {
            LogUtil.e("wl", "-----getDataByNotUploaded---" + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (null != sqLiteDatabase) {
                sqLiteDatabase.close();
            }
        }
        return list;
    }

    /**
     * 变更为上传成功
     */
    public synchronized long updataIsUploaded() {
        long id = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHpler.getWritableDatabase();
            ContentValues cv = new ContentValues();
            //变更为true
            cv.put("isUpload", 1);
            // Marks every row for the current user, watch type and MAC as uploaded, not just those
            // returned earlier by getDataByNotUploaded. update returns the number of affected
            // rows, widened here to long.
            id = sqLiteDatabase.update("t_dial_downloaded", cv, "watch_type=? AND watch_mac=? AND user_id = ?", new String[]{WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), SharedPreferencesUtils.getUserId()});
            LogUtil.i("wl", "-----updataIsUploaded---" + id);
        } catch (Exception e) {
            LogUtil.e("wl", "-----updataIsUploaded---" + e.toString());
        } finally {
            if (null != sqLiteDatabase)
                sqLiteDatabase.close();
        }
        return id;
    }

    /**
     * 判断当前用户、手表下是否已有该表盘文件的记录
     */
    public synchronized boolean isExist(ProductDial productDial, SQLiteDatabase sqLiteDatabase) {
        boolean isExist = false;
        Cursor cursor = null;
        int count = 0;
        try {
            // Neither opens nor closes the database, because the caller owns the connection.
            // String.valueOf turns a null file into the text "null", which matches only rows
            // storing that text.
            cursor = sqLiteDatabase.rawQuery("SELECT COUNT(*) FROM t_dial_downloaded WHERE user_id=? AND watch_type=? AND watch_mac=? AND file = ?", new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(productDial.getFile())});
            // COUNT(*) yields exactly one row, so the loop reads the count once. If the query
            // throws, count stays 0 and the result is false.
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.d("wl", "----表盘----isExist---" + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (count > 0) {
                isExist = true;
            }
        }
        return isExist;
    }

    /**
     * Standalone variant that opens its own connection and compares the given value against the
     * file column, the same column addProductDial fills from getFile().
     */
    public synchronized boolean isExist(String downloadUrl) {
        boolean isExist = false;
        Cursor cursor = null;
        SQLiteDatabase sqLiteDatabase = null;
        int count = 0;
        try {
            sqLiteDatabase = dbHpler.getWritableDatabase();
            cursor = sqLiteDatabase.rawQuery("SELECT COUNT(*) FROM t_dial_downloaded WHERE user_id=? AND watch_type=? AND watch_mac=? AND file = ?", new String[]{SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), String.valueOf(downloadUrl)});
            while (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtil.d("wl", "----表盘----isExist---" + e.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
            if (count > 0) {
                isExist = true;
            }
            // Closed only after the count has been turned into the result, since this method owns
            // the connection.
            if (null != sqLiteDatabase) {
                sqLiteDatabase.close();
            }
        }
        return isExist;
    }

    /**
     * 删除已下载信息
     */
    public synchronized long deleteProductDial(String fileName) {
        long id = 0;
        SQLiteDatabase sqLiteDatabase = null;
        try {
            sqLiteDatabase = dbHpler.getWritableDatabase();
            // The argument is compared against the file column, not file_name, within the current
            // user, watch type and MAC. The method returns the number of deleted rows, which is 0
            // when nothing matches or the delete fails.
            id = sqLiteDatabase.delete("t_dial_downloaded", "user_id = ? AND watch_type = ? AND watch_mac = ? AND file = ?", new String[]{
                    SharedPreferencesUtils.getUserId(), WatchType.getWatchType(mContext), SharedPreferencesUtils.getDeviceMacAddress(), fileName
            });
            LogUtil.i("wl", "---已下载表盘--deleteProductDial---" + id);
        } catch (Exception e) {
            LogUtil.e("wl", "---已下载表盘--deleteProductDial---" + e.toString());
        } finally {
            if (null != sqLiteDatabase) {
                sqLiteDatabase.close();
            }
        }
        return id;
    }


}
