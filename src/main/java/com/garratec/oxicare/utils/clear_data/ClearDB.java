/*
 * Deletes every report history record of one user together with the files at each record's data
 * path. A null activity or user uuid does nothing, and any exception is printed and stops the
 * loop, so later records stay.
 */
package com.garratec.oxicare.utils.clear_data;

import android.app.Activity;

import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.di.PublicDao;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.utils.file.FileUtil;

import java.util.List;

public class ClearDB {
    public static void delete(Activity activity, String userUuid) {
        if (activity == null || userUuid == null) {
            return;
        }
        try {
            PublicDao baseDao = new PublicImpl(activity);
            List<ReportHistory> list = baseDao.findAllReportHistoryByUuid(userUuid);
            if (list != null && list.size() > 0) {
                for (ReportHistory item : list) {
                    // Files go before the database row, so a failed row delete leaves a record
                    // whose files are already gone.
                    FileUtil.deleteAllFiles(item.get_DataPath());
                    baseDao.deleteReportHistoryByHistoryUuid(item.get_HistoryUuid());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
