/*
 * Opens the app's SQLite file and, on first creation only, builds three tables in one pass:
 * user_info, report_history and temporary_file. Rows across tables relate only through the
 * user_uuid and history_uuid text columns; no foreign keys or indexes are declared.
 */
package com.garratec.oxicare.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "OXiCare.db";
    /**
     * Raising this runs onUpgrade on existing installs instead of onCreate.
     */
    private static final int DB_VERSION = 1;

    public DbOpenHelper(Context context) {
        super(context, DB_NAME,null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table user_info(" +
                "_id integer primary key autoincrement," +
                "user_uuid text," +
                "user_name varchar(32))";
        db.execSQL(sql);

        sql= "create table report_history(" +
                "_id integer primary key autoincrement," +
                "user_uuid varchar(64)," +
                "history_uuid varchar(64)," +
                "start_time integer," +
                "end_time integer," +
                "data_size integer," +
                "data_path text)";
        db.execSQL(sql);

        // Same columns as report_history minus end_time and data_size.
        sql= "create table temporary_file(" +
                "_id integer primary key autoincrement," +
                "user_uuid text," +
                "start_time integer," +
                "history_uuid varchar(64)," +
                "data_path text)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
