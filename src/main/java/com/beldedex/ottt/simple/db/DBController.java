/*
 * Stores one row per download in its own download_info.db through a single shared instance,
 * turning SQLite errors into checked java.sql.SQLException. Saving an id that is already stored
 * replaces that row, and listing returns the rows by descending rowid.
 */
package com.beldedex.ottt.simple.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldedex.ottt.simple.domain.MyBusinessInfLocal;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The downloads the app has started, kept in SQLite so that the download manager can list them.
 */
public class DBController {

    private static final String TABLE = "my_download_info";
    private static DBController instance;
    private final SQLiteOpenHelper helper;

    private DBController(Context context) {
        helper = new SQLiteOpenHelper(context, "download_info.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table " + TABLE + "(id integer unique, name text, icon text, url text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Synchronized so that two threads cannot each create an instance; it keeps the application
     * context, so the singleton does not hold an activity.
     */
    public static synchronized DBController getInstance(Context context) throws SQLException {
        if (instance == null) {
            instance = new DBController(context.getApplicationContext());
        }
        return instance;
    }

    public void createOrUpdateMyDownloadInfo(MyBusinessInfLocal info) throws SQLException {
        ContentValues values = new ContentValues();
        values.put("id", info.getId());
        values.put("name", info.getName());
        values.put("icon", info.getIcon());
        values.put("url", info.getUrl());
        try {
            // Because id is unique, CONFLICT_REPLACE deletes the old row with that id and inserts
            // a new one, which gets a new rowid and so lists first again.
            helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    public void deleteMyDownloadInfo(int id) throws SQLException {
        try {
            // Deleting an id that is not stored removes nothing and raises no error.
            helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
    }

    /** Every recorded download, the newest first. */
    public List<MyBusinessInfLocal> findAllMyDownloadInfo() throws SQLException {
        List<MyBusinessInfLocal> infos = new ArrayList<>();
        // With a null column list the columns come back in their declared order, so indexes 0 to 3
        // are id, name, icon and url; try-with-resources closes the cursor even on error.
        try (Cursor cursor = helper.getReadableDatabase().query(TABLE, null, null, null, null, null, "rowid desc")) {
            while (cursor.moveToNext()) {
                infos.add(new MyBusinessInfLocal(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        } catch (android.database.SQLException e) {
            throw new SQLException(e);
        }
        // An empty table gives an empty list, not null.
        return infos;
    }
}
