/*
 * Holds one process-wide callback slot for each of three events: selecting or deleting a user,
 * adding a user, and wiping data. Each setter stores its listener in a public static field and
 * replaces any earlier one.
 */
package com.garratec.oxicare.pop.listener;

public class PublicListener {

    public interface _SelectUserListener {
        void isSelect(boolean isSelect);

        void isDelete(boolean isDelete);
    }

    public interface _AddUserListener {
        void isAdd(boolean isAdd);
    }

    public interface _WipeDataListener {
        void isWipe(boolean isWipe);
    }

    /**
     * This stays null until its setter runs, so a reader must check it before calling.
     */
    public static _SelectUserListener _selectUserListener;

    public static void _setSelectUserListener(_SelectUserListener onCallBackListener) {
        _selectUserListener = onCallBackListener;
    }

    public static _AddUserListener _addUserListener;

    public static void _setAddUserListener(_AddUserListener onCallBackListener) {
        _addUserListener = onCallBackListener;
    }

    public static _WipeDataListener _wipeDataListener;

    public static void _setWipeDataListener(_WipeDataListener onCallBackListener) {
        _wipeDataListener = onCallBackListener;
    }
}
