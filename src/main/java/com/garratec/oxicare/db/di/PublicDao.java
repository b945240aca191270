/*
 * Declares the storage operations for users and their report-history records: add, update, delete
 * and look up by numeric id, uuid, name or data path, plus whole-table clears. Write methods
 * return true on success; single lookups return one object, list lookups a list.
 */
package com.garratec.oxicare.db.di;

import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.bean.UserInfo;

import java.util.List;

public interface PublicDao {

    boolean addUser(UserInfo userInfo);

    boolean updateUserById(UserInfo userInfo);

    boolean updateUserByUuid(UserInfo userInfo);

    boolean deleteUserById(int userId);

    boolean deleteUserByUuid(String userUuid);

    List<UserInfo> findAllUsers();

    UserInfo findUserById(int userId);

    UserInfo findUserByUuid(String userUuid);

    UserInfo findUserByName(String userName);

    void truncateUserInfo();


    boolean addReportHistory(ReportHistory reportHistory);

    boolean updateReportHistoryByUuid(ReportHistory reportHistory);

    boolean deleteReportHistoryByHistoryUuid(String historyUuid);

    boolean deleteReportHistoryByUuid(String userUuid);

    boolean deleteReportHistoryByPath(String reportPath);

    List<ReportHistory> findAllReportHistory();

    List<ReportHistory> findAllReportHistoryByUuid(String userUuid);

    ReportHistory findReportHistoryById(int reportId);

    /**
     * Takes a user uuid; PublicImpl returns that user's report with the highest _id.
     */
    ReportHistory findReportHistoryByMaxId(String userUuid);

    ReportHistory findReportHistoryByHistoryUuid(String historyUuid);

    void truncateReportHistory();

    void truncateTempDB();


}
