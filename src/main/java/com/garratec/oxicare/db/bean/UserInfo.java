/*
 * Plain holder for one user_info row: the autoincrement _id, the user_uuid and the user_name. The
 * table declares user_name as varchar(32), a length SQLite does not enforce, so longer names are
 * stored whole.
 */
package com.garratec.oxicare.db.bean;

public class UserInfo {
    private int _Id;
    private String _UserUuid;
    private String _UserName;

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

    public String get_UserName() {
        return _UserName;
    }

    public void set_UserName(String _UserName) {
        this._UserName = _UserName;
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "_Id=" + _Id +
                ", _UserUuid='" + _UserUuid + '\'' +
                ", _UserName='" + _UserName + '\'' +
                '}';
    }
}
