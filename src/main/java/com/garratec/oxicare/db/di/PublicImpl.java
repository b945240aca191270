/*
 * Stores and reads users and report-history records in a local SQLite database through Android's
 * SQLite API, implementing PublicDao. Every method follows the same sequence: take a database
 * handle from the helper field, run one insert, update, delete or query, copy any cursor rows into
 * UserInfo or ReportHistory objects, then close the cursor and the handle before returning. No
 * state is kept between calls except the helper, so methods may be called in any order. Write
 * methods report success as a boolean derived from the row id or affected-row count.
 */
package com.garratec.oxicare.db.di;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garratec.oxicare.db.DbOpenHelper;
import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class PublicImpl implements PublicDao {

    /**
     * Created once in the constructor and reused by every method; it is the only state this class
     * keeps.
     */
    private final DbOpenHelper dbOpenHelper;

    /**
     * The context is only handed to the helper; it is not stored here.
     */
    public PublicImpl(Context context) {
        dbOpenHelper = new DbOpenHelper(context);
    }


    @Override
    public boolean addUser(UserInfo userInfo) {
        // Only user_uuid and user_name are written; _id is not put into the values, so get_Id() on
        // the argument is ignored here.
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_uuid", userInfo.get_UserUuid());
        values.put("user_name", userInfo.get_UserName());
        // insert returns the new row id, or -1 when the insert fails (for example on a constraint
        // violation), so -1 is the only value mapped to false.
        long flag = sqliteDB.insert("user_info", null, values);
        // The handle is closed right after the write, so the next method call fetches it from the
        // helper again.
        sqliteDB.close();
        return flag != -1;
    }

    @Override
    public boolean updateUserById(UserInfo userInfo) {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_uuid", userInfo.get_UserUuid());
        values.put("user_name", userInfo.get_UserName());
        // Matches on the object's _id and overwrites both uuid and name, so this is the method to
        // use when the uuid itself must change. update returns the affected-row count: 0 when no
        // row has that id, giving false.
        long flag = sqliteDB.update("user_info", values, "_id=?",
                new String[]{String.valueOf(userInfo.get_Id())});
        sqliteDB.close();
        return flag > 0;
    }

    @Override
    public boolean updateUserByUuid(UserInfo userInfo) {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_uuid", userInfo.get_UserUuid());
        values.put("user_name", userInfo.get_UserName());
        // The uuid is both written and used as the match key, so this call can change only
        // user_name; an object whose uuid matches no row returns false and inserts nothing.
        long flag = sqliteDB.update("user_info", values, "user_uuid=?",
                new String[]{userInfo.get_UserUuid()});
        sqliteDB.close();
        return flag > 0;
    }

    @Override
    public boolean deleteUserById(int userId) {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        // Returns true when at least one row had that _id.
        long flag = sqliteDB.delete("user_info", "_id=?",
                new String[]{String.valueOf(userId)});
        sqliteDB.close();
        return flag > 0;
    }

    @Override
    public boolean deleteUserByUuid(String userUuid) {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        // Deletes user_info rows only; it issues no delete on report_history, so that user's
        // reports stay until deleteReportHistoryByUuid is called.
        long flag = sqliteDB.delete("user_info", "user_uuid=?",
                new String[]{userUuid});
        sqliteDB.close();
        return flag > 0;
    }

    @Override
    public List<UserInfo> findAllUsers() {
        List<UserInfo> listOfUsers = new ArrayList<>();
        SQLiteDatabase sqliteDB = dbOpenHelper.getReadableDatabase();
        // Sorted by _id descending, so the highest id comes first; for example ids 1, 2, 5 come
        // back as 5, 2, 1. An empty table yields an empty list, not null.
        Cursor cursor = sqliteDB.rawQuery("select * from user_info order by _id desc", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                UserInfo userInfo = new UserInfo();
                // Columns are looked up by name on every row, so the mapping does not depend on
                // the column order of select *.
                userInfo.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
                userInfo.set_UserUuid(cursor.getString(cursor.getColumnIndex("user_uuid")));
                userInfo.set_UserName(cursor.getString(cursor.getColumnIndex("user_name")));
                listOfUsers.add(userInfo);
            }
            cursor.close();
        }
        sqliteDB.close();
        return listOfUsers;
    }

    @Override
    public UserInfo findUserById(int userId) {
        // Stays null when no row matches, which is how callers detect a missing user.
        UserInfo userInfo = null;
        SQLiteDatabase sqliteDB = dbOpenHelper.getReadableDatabase();
        Cursor cursor = sqliteDB.rawQuery("select * from user_info where _id=?",
                new String[]{String.valueOf(userId)});
        if (cursor != null) {
            // Each matching row replaces the previous object, so if several rows matched, the last
            // one read is returned.
            while (cursor.moveToNext()) {
                userInfo = new UserInfo();
                userInfo.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
                userInfo.set_UserUuid(cursor.getString(cursor.getColumnIndex("user_uuid")));
                userInfo.set_UserName(cursor.getString(cursor.getColumnIndex("user_name")));
            }
            cursor.close();
        }
        sqliteDB.close();
        return userInfo;
    }

    @Override
    public UserInfo findUserByUuid(String userUuid) {
        UserInfo userInfo = null;
        SQLiteDatabase sqliteDB = dbOpenHelper.getReadableDatabase();
        // The uuid is bound as a query argument rather than concatenated, so quotes in it do not
        // break the SQL; a null uuid in the argument array makes Android's binder throw instead of
        // matching nothing.
        Cursor cursor = sqliteDB.rawQuery("select * from user_info where user_uuid=?",
                new String[]{userUuid});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userInfo = new UserInfo();
                userInfo.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
                userInfo.set_UserUuid(cursor.getString(cursor.getColumnIndex("user_uuid")));
                userInfo.set_UserName(cursor.getString(cursor.getColumnIndex("user_name")));
            }
            cursor.close();
        }
        sqliteDB.close();
        return userInfo;
    }

    @Override
    public UserInfo findUserByName(String userName) {
        UserInfo userInfo = null;
        SQLiteDatabase sqliteDB = dbOpenHelper.getReadableDatabase();
        // No code here keeps user_name unique; when two users share a name, the loop keeps the
        // last row the cursor returns, and with no ORDER BY that choice is not fixed.
        Cursor cursor = sqliteDB.rawQuery("select * from user_info where user_name=?",
                new String[]{userName});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                userInfo = new UserInfo();
                userInfo.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
                userInfo.set_UserUuid(cursor.getString(cursor.getColumnIndex("user_uuid")));
                userInfo.set_UserName(cursor.getString(cursor.getColumnIndex("user_name")));
            }
            cursor.close();
        }
        sqliteDB.close();
        return userInfo;
    }

    @Override
    public void truncateUserInfo() {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        // Removes every row of user_info in one statement and gives no count back; report_history
        // rows are left as they are.
        sqliteDB.execSQL("delete from user_info");
        sqliteDB.close();
    }


    @Override
    public boolean addReportHistory(ReportHistory reportHistory) {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Every column except _id is written, including history_uuid, which the update and
        // single-record lookups below use as their key.
        values.put("user_uuid", reportHistory.get_UserUuid());
        values.put("history_uuid", reportHistory.get_HistoryUuid());
        values.put("start_time", reportHistory.get_StartTime());
        values.put("end_time", reportHistory.get_EndTime());
        values.put("data_path", reportHistory.get_DataPath());
        values.put("data_size", reportHistory.get_DataSize());
        // As in addUser, -1 from insert is the only failure signal.
        long flag = sqliteDB.insert("report_history", null, values);
        sqliteDB.close();
        return flag != -1;
    }

    @Override
    public boolean updateReportHistoryByUuid(ReportHistory reportHistory) {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("user_uuid", reportHistory.get_UserUuid());
        // history_uuid is written back with the same value it is matched on, so it cannot be
        // changed through this method; all other fields, user_uuid included, are overwritten.
        values.put("history_uuid", reportHistory.get_HistoryUuid());
        values.put("start_time", reportHistory.get_StartTime());
        values.put("end_time", reportHistory.get_EndTime());
        values.put("data_path", reportHistory.get_DataPath());
        values.put("data_size", reportHistory.get_DataSize());
        // Only the report with this history_uuid is changed.
        long flag = sqliteDB.update("report_history", values, "history_uuid=?",
                new String[]{reportHistory.get_HistoryUuid()});
        sqliteDB.close();
        return flag > 0;
    }

    @Override
    public boolean deleteReportHistoryByHistoryUuid(String historyUuid) {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        // Returns false when no row carries that history_uuid.
        long flag = sqliteDB.delete("report_history", "history_uuid=?",
                new String[]{historyUuid});
        sqliteDB.close();
        return flag > 0;
    }

    @Override
    public boolean deleteReportHistoryByUuid(String userUuid) {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        // Removes every report belonging to that user.
        long flag = sqliteDB.delete("report_history", "user_uuid=?",
                new String[]{userUuid});
        sqliteDB.close();
        // True when the user had at least one report; a user with none gives false even though
        // nothing went wrong.
        return flag > 0;
    }

    @Override
    public boolean deleteReportHistoryByPath(String reportPath) {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        // Deletes every row pointing at this data_path; only the database rows go, not any file at
        // that path.
        long flag = sqliteDB.delete("report_history", "data_path=?",
                new String[]{reportPath});
        sqliteDB.close();
        return flag > 0;
    }

    @Override
    public List<ReportHistory> findAllReportHistory() {
        List<ReportHistory> listOfReport = new ArrayList<>();
        SQLiteDatabase sqliteDB = dbOpenHelper.getReadableDatabase();
        // Newest first by _id, as in findAllUsers.
        Cursor cursor = sqliteDB.rawQuery("select * from report_history order by _id desc", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A fresh object per row, so each list entry is independent of the others.
                ReportHistory reportInfo = new ReportHistory();
                reportInfo.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
                reportInfo.set_UserUuid(cursor.getString(cursor.getColumnIndex("user_uuid")));
                reportInfo.set_HistoryUuid(cursor.getString(cursor.getColumnIndex("history_uuid")));
                reportInfo.set_StartTime(cursor.getInt(cursor.getColumnIndex("start_time")));
                reportInfo.set_EndTime(cursor.getInt(cursor.getColumnIndex("end_time")));
                reportInfo.set_DataPath(cursor.getString(cursor.getColumnIndex("data_path")));
                reportInfo.set_DataSize(cursor.getInt(cursor.getColumnIndex("data_size")));
                listOfReport.add(reportInfo);
            }
            cursor.close();
        }
        sqliteDB.close();
        return listOfReport;
    }

    @Override
    public List<ReportHistory> findAllReportHistoryByUuid(String userUuid) {
        // An unknown user gives an empty list rather than null.
        List<ReportHistory> listOfReport = new ArrayList<>();
        SQLiteDatabase sqliteDB = dbOpenHelper.getReadableDatabase();
        // There is no ORDER BY, so row order is whatever SQLite returns.
        Cursor cursor = sqliteDB.rawQuery("select * from report_history where user_uuid=?",
                new String[]{userUuid});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ReportHistory reportInfo = new ReportHistory();
                reportInfo.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
                reportInfo.set_UserUuid(cursor.getString(cursor.getColumnIndex("user_uuid")));
                reportInfo.set_HistoryUuid(cursor.getString(cursor.getColumnIndex("history_uuid")));
                reportInfo.set_StartTime(cursor.getInt(cursor.getColumnIndex("start_time")));
                reportInfo.set_EndTime(cursor.getInt(cursor.getColumnIndex("end_time")));
                reportInfo.set_DataPath(cursor.getString(cursor.getColumnIndex("data_path")));
                reportInfo.set_DataSize(cursor.getInt(cursor.getColumnIndex("data_size")));
                listOfReport.add(reportInfo);
            }
            cursor.close();
        }
        sqliteDB.close();
        return listOfReport;
    }

    @Override
    public ReportHistory findReportHistoryById(int reportId) {
        // Null when no report has this _id.
        ReportHistory reportInfo = null;
        SQLiteDatabase sqliteDB = dbOpenHelper.getReadableDatabase();
        Cursor cursor = sqliteDB.rawQuery("select * from report_history where _id=?",
                new String[]{String.valueOf(reportId)});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                reportInfo = new ReportHistory();
                reportInfo.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
                reportInfo.set_UserUuid(cursor.getString(cursor.getColumnIndex("user_uuid")));
                reportInfo.set_HistoryUuid(cursor.getString(cursor.getColumnIndex("history_uuid")));
                reportInfo.set_StartTime(cursor.getInt(cursor.getColumnIndex("start_time")));
                reportInfo.set_EndTime(cursor.getInt(cursor.getColumnIndex("end_time")));
                reportInfo.set_DataPath(cursor.getString(cursor.getColumnIndex("data_path")));
                reportInfo.set_DataSize(cursor.getInt(cursor.getColumnIndex("data_size")));
            }
            cursor.close();
        }
        sqliteDB.close();
        return reportInfo;
    }

    @Override
    public ReportHistory findReportHistoryByMaxId(String userUuid) {
        ReportHistory reportInfo = null;
        SQLiteDatabase sqliteDB = dbOpenHelper.getReadableDatabase();
        // Rows come in ascending id order, so the last one read has the highest id.
        Cursor cursor = sqliteDB.rawQuery("select * from report_history where user_uuid=? order by _id asc", new String[]{userUuid});
        if (cursor != null) {
            // Every row is read just to keep the last; for a user with ids 3, 7 and 12 the loop
            // builds three objects and returns the one for 12. A user with no reports gives null.
            while (cursor.moveToNext()) {
                reportInfo = new ReportHistory();
                reportInfo.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
                reportInfo.set_UserUuid(cursor.getString(cursor.getColumnIndex("user_uuid")));
                reportInfo.set_HistoryUuid(cursor.getString(cursor.getColumnIndex("history_uuid")));
                reportInfo.set_StartTime(cursor.getInt(cursor.getColumnIndex("start_time")));
                reportInfo.set_EndTime(cursor.getInt(cursor.getColumnIndex("end_time")));
                reportInfo.set_DataPath(cursor.getString(cursor.getColumnIndex("data_path")));
                reportInfo.set_DataSize(cursor.getInt(cursor.getColumnIndex("data_size")));
            }
            cursor.close();
        }
        sqliteDB.close();
        return reportInfo;
    }

    @Override
    public ReportHistory findReportHistoryByHistoryUuid(String historyUuid) {
        ReportHistory reportInfo = null;
        SQLiteDatabase sqliteDB = dbOpenHelper.getReadableDatabase();
        // history_uuid is the same key that updateReportHistoryByUuid and
        // deleteReportHistoryByHistoryUuid use, so a record found here can be changed or removed
        // by the same value.
        Cursor cursor = sqliteDB.rawQuery("select * from report_history where history_uuid=?",
                new String[]{historyUuid});
        if (cursor != null) {
            while (cursor.moveToNext()) {
                reportInfo = new ReportHistory();
                reportInfo.set_Id(cursor.getInt(cursor.getColumnIndex("_id")));
                reportInfo.set_UserUuid(cursor.getString(cursor.getColumnIndex("user_uuid")));

                reportInfo.set_HistoryUuid(cursor.getString(cursor.getColumnIndex("history_uuid")));
                reportInfo.set_StartTime(cursor.getInt(cursor.getColumnIndex("start_time")));
                reportInfo.set_EndTime(cursor.getInt(cursor.getColumnIndex("end_time")));
                reportInfo.set_DataPath(cursor.getString(cursor.getColumnIndex("data_path")));
                reportInfo.set_DataSize(cursor.getInt(cursor.getColumnIndex("data_size")));
            }
            cursor.close();
        }
        sqliteDB.close();
        return reportInfo;
    }

    @Override
    public void truncateReportHistory() {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        // Clears all report rows for all users; user_info is untouched, so users remain with no
        // history.
        sqliteDB.execSQL("delete from report_history");
        sqliteDB.close();
    }

    @Override
    public void truncateTempDB() {
        SQLiteDatabase sqliteDB = dbOpenHelper.getWritableDatabase();
        // temporary_file is touched by no other method in this class; this only empties it and
        // returns nothing.
        sqliteDB.execSQL("delete from temporary_file");
        sqliteDB.close();
    }
}
