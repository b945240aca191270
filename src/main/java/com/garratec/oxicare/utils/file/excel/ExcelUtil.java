/*
 * Writes one user's measurement series to a new .xls file with the jxl library and returns its
 * path, or null when an argument is null or writing fails. The user's name, looked up by uuid,
 * names a per-user folder under FileUtil.EXCEL_FILE_PATH and also starts the file name, which then
 * gets a timestamp. The sheet holds a header row, then one row for each entry of spo2Array
 * together with the prArray, piArray and timeArray entries at the same index.
 */
package com.garratec.oxicare.utils.file.excel;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garratec.oxicare.db.bean.UserInfo;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.utils.date_utils.DateUtil;
import com.garratec.oxicare.utils.file.FileUtil;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** excel */
public class ExcelUtil {

    /** 构建excel */
    public static String excel(Activity activity, JSONObject dataJson, String userUuid) {

        if (dataJson == null || activity == null) {
            return null;
        }

        UserInfo liveUser = new PublicImpl(activity).findUserByUuid(userUuid);
        // Used when the uuid matches no user or the user's name is empty; the name becomes both a
        // folder name and part of the file name below.
        String userName = "Test";
        //用户名
        if (liveUser != null && !TextUtils.isEmpty(liveUser.get_UserName())) {
            userName = liveUser.get_UserName();
        }

        File excelFileUser = new File(FileUtil.EXCEL_FILE_PATH + File.separator + userName);
        if (!excelFileUser.exists()) {
            // The result of mkdirs is not checked; if the folder is missing, createWorkbook throws
            // and the method returns null.
            excelFileUser.mkdirs();
        }

        String excelFilePath = excelFileUser.getPath() + File.separator + userName + "_" + FileUtil.timeStamp() + ".xls";

        try {
            File file = new File(excelFilePath);
            WritableWorkbook writableWorkbook = Workbook.createWorkbook(file);
            //创建sheet对象
            WritableSheet sheet = writableWorkbook.createSheet("excel", 0);

            sheet.addCell(new Label(0, 0, "sn"));
            sheet.addCell(new Label(1, 0, "name"));
            sheet.addCell(new Label(2, 0, "spo2"));
            sheet.addCell(new Label(3, 0, "pr"));
            sheet.addCell(new Label(4, 0, "pi"));
            sheet.addCell(new Label(5, 0, "time"));

            JSONArray spo2Array = dataJson.getJSONArray("spo2Array");   //血氧
            JSONArray prArray = dataJson.getJSONArray("prArray");       //心率
            JSONArray piArray = dataJson.getJSONArray("piArray");       //灌注指数
            JSONArray timeArray = dataJson.getJSONArray("timeArray");   //时间戳

            // spo2Array sets the row count, so the other three arrays need at least as many
            // entries: with 5 spo2 values and 4 pr values, prArray.getIntValue(4) throws and null
            // is returned. A missing spo2Array makes size() throw and also gives null.
            for (int i = 0; i < spo2Array.size(); i++) {
                // Rows start at i + 1 because row 0 holds the header, and the sn column counts
                // from 1.
                sheet.addCell(new Label(0, i + 1, (i + 1) + ""));
                sheet.addCell(new Label(1, i + 1, userName));
                sheet.addCell(new Label(2, i + 1, spo2Array.getIntValue(i) + ""));
                sheet.addCell(new Label(3, i + 1, prArray.getIntValue(i) + ""));
                sheet.addCell(new Label(4, i + 1, piArray.getIntValue(i) + ""));
                sheet.addCell(new Label(5, i + 1, DateUtil.YEAR_MONTH_DAY_HOUR_MINUTE_SECOND(timeArray.getLongValue(i))));
            }

            //写入数据并关闭文件
            writableWorkbook.write();
            // Cells stay in memory until write(); close() then finishes the file on disk.
            writableWorkbook.close();
            return excelFilePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

}
