/*
 * Plain holder for one row of report_history, with one getter and setter per column plus a
 * toString that prints every field; it does no validation.
 */
package com.garratec.oxicare.db.bean;

public class ReportHistory {
    private int _Id;
    private String _UserUuid;
    private String _HistoryUuid;
    /**
     * Kept as int although the column is an SQLite integer, which can hold 64-bit values. Values
     * must stay within 2,147,483,647, so a count of seconds since 1970 fits, but a millisecond
     * count such as 1,700,000,000,000 does not.
     */
    private int _StartTime;
    private int _EndTime;
    private String _DataPath;
    private int _DataSize;

    public int get_Id() {
        return _Id;
    }

    public void set_Id(int _Id) {
        this._Id = _Id;
    }

    public String get_UserUuid() {
        return _UserUuid;
    }

    public void set_UserUuid(String _UserUuid) {
        this._UserUuid = _UserUuid;
    }

    public String get_HistoryUuid() {
        return _HistoryUuid;
    }

    public void set_HistoryUuid(String _HistoryUuid) {
        this._HistoryUuid = _HistoryUuid;
    }

    public int get_StartTime() {
        return _StartTime;
    }

    public void set_StartTime(int _StartTime) {
        this._StartTime = _StartTime;
    }

    public int get_EndTime() {
        return _EndTime;
    }

    public void set_EndTime(int _EndTime) {
        this._EndTime = _EndTime;
    }

    public String get_DataPath() {
        return _DataPath;
    }

    public void set_DataPath(String _DataPath) {
        this._DataPath = _DataPath;
    }

    public int get_DataSize() {
        return _DataSize;
    }

    public void set_DataSize(int _DataSize) {
        this._DataSize = _DataSize;
    }

    /**
     * Strings are wrapped in single quotes and ints are not; a null string prints as 'null' inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "ReportHistory{" +
                "_Id=" + _Id +
                ", _UserUuid='" + _UserUuid + '\'' +
                ", _HistoryUuid='" + _HistoryUuid + '\'' +
                ", _StartTime=" + _StartTime +
                ", _EndTime=" + _EndTime +
                ", _DataPath='" + _DataPath + '\'' +
                ", _DataSize=" + _DataSize +
                '}';
    }
}
