/*
 * Manages the app's OxiCare folder under the external files directory. It writes readings to CSV
 * and TXT exports, opens a raw temp file for recording, and turns that temp file into a compressed
 * history entry. createDataFiles must run first: it stores the temp file path in the shared static
 * tempPath. compress then reads that file, packs it into a GZIP file under data/ZD, records it as
 * a ReportHistory row and clears tempPath. unCompress reads those files back, and the delete and
 * clean methods remove single files or whole folders.
 */
package com.garratec.oxicare.utils.file;

import android.app.Activity;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.garratec.oxicare.application.MyApplication;
import com.garratec.oxicare.db.bean.ReportHistory;
import com.garratec.oxicare.db.bean.UserInfo;
import com.garratec.oxicare.db.di.PublicDao;
import com.garratec.oxicare.db.di.PublicImpl;
import com.garratec.oxicare.utils.consts.ConstUtil;
import com.garratec.oxicare.utils.file.encrypt.EncryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class FileUtil {
    /**
     * Evaluated once when the class is loaded, so the application context must already be set by
     * then; every other path below is built from it.
     */
    private final static String FILE_PATH = getInnerSDCardPath() + File.separator + "OxiCare";
    private final static String DATA_FILE_PATH = FILE_PATH + File.separator + "data";
    private final static String CSV_FILE_PATH = FILE_PATH + File.separator + "csv";
    private final static String TXT_FILE_PATH = FILE_PATH + File.separator + "txt";
    public final static String EXCEL_FILE_PATH = FILE_PATH + File.separator + "excel";

    /**
     * PARENT_FILE_PATH and DATA_FILE are public copies for other classes; reassigning them does
     * not affect the private constants the methods here use.
     */
    public static String PARENT_FILE_PATH = FILE_PATH;
    public static String DATA_FILE = DATA_FILE_PATH;
    /**
     * Same folder that getTxtDataPath writes into; compress and cleanTempFile delete this whole
     * folder through this field.
     */
    public static String DATA_TF_FILE = DATA_FILE_PATH + File.separator + "TF";
    /**
     * Shared state: the path of the temp file opened by createDataFiles, which compress reads and
     * then resets to empty; empty means no recording is pending.
     */
    public static String tempPath = "";

    /**
     * Get directory
     *
     * @return
     */
    private static String getInnerSDCardPath() {
        return MyApplication.getContext().getExternalFilesDir(null).getPath();
    }

    /**
     * Get file path
     *
     * @param userName
     * @param userUuid
     * @return
     */
    private static String getZipFilePath(String userName, String userUuid) {
        // Files are grouped per user under data/ZD, and mkdirs creates any missing parents; the
        // file that compress writes at this path holds a GZIP stream.
        File file = new File(DATA_FILE_PATH + File.separator + "ZD" + File.separator + userName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath() + File.separator + fileName(userName, userUuid) + ".zip";
    }

    /**
     * Get txt path
     *
     * @param userName
     * @param userUuid
     * @return
     */
    private static String getTxtDataPath(String userName, String userUuid) {
        File file = new File(DATA_FILE_PATH + File.separator + "TF" + File.separator + userName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getPath() + File.separator + fileName(userName, userUuid) + ".txt";
    }

    /**
     * Current time formatted as yyyyMMddHHmmss
     *
     * @return
     */
    public static String timeStamp() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return format.format(new Date(time));
    }

    /**
     * File name without extension: name_uuid_yyyyMMddHHmmss
     *
     * @param userName
     * @param userUuid
     * @return
     */
    private static String fileName(String userName, String userUuid) {
        // The timestamp has one-second resolution, so two calls for the same user within one
        // second give the same name, and the later write replaces the earlier file.
        return userName + "_" + userUuid + "_" + timeStamp();
    }

    /**
     * Write CSV
     *
     * @param userName
     * @param userUuid
     * @param jsonArray
     * @return
     */
    public static String writeCSV(String userName, String userUuid, JSONArray jsonArray) {
        File file = new File(CSV_FILE_PATH + File.separator + userName);
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = file.getPath() + File.separator + fileName(userName, userUuid) + ".csv";
        try {
            FileOutputStream outputStream = new FileOutputStream(path, false);
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, StandardCharsets.UTF_8);
            StringBuilder builder = new StringBuilder();
            // Layout is a name line, a blank line, a SPO2,PR,PI header, then one row per
            // spo2, pr, pi triple of the flat array.
            builder.append("NAME:,").append(userName).append("\n\n");
            builder.append("SPO2,").append("PR,").append("PI").append("\n");
            // Only complete triples are written: with 7 elements the rows cover indices 0–2 and
            // 3–5, and element 6 is dropped.
            for (int i = 0; i + 2 < jsonArray.size(); i += 3) {
                builder.append(jsonArray.getInteger(i)).append(",")
                        .append(jsonArray.getInteger(i + 1)).append(",")
                        .append(jsonArray.getInteger(i + 2)).append("\n");
            }
            outputStreamWriter.append(builder.toString());
            outputStreamWriter.flush();
            outputStreamWriter.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null array, returns null instead of a path, even though the
            // file may already have been created.
            return null;
        }
        return path;
    }

    /**
     * Write TXT
     *
     * @param userName
     * @param userUuid
     * @param jsonArray
     * @return
     */
    public static String writeTxt(String userName, String userUuid, JSONArray jsonArray) {
        File file = new File(TXT_FILE_PATH + File.separator + userName);
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = file.getPath() + File.separator + fileName(userName, userUuid) + ".txt";
        try {
            FileWriter writer = new FileWriter(path);
            final String string = "Name: " + userName + "\r\n\r\n";
            writer.write(string);
            // The header has no line break after it; each row starts with CRLF instead, so the
            // file does not end in a newline.
            writer.write("  SPO2  PR   PI ");
            for (int i = 0; i + 2 < jsonArray.size(); i += 3) {
                // One line per spo2, pr, pi triple. %4d right-aligns each value to four characters
                // under the header, so 98 becomes "  98"; wider values are not cut.
                writer.write("\r\n" + String.format("%4d", jsonArray.getInteger(i)) + " "
                        + String.format("%4d", jsonArray.getInteger(i + 1)) + " "
                        + String.format("%4d", jsonArray.getInteger(i + 2)));
            }
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return path;
    }

    /**
     * Create files
     *
     * @param activity
     * @param userUuid
     * @param userName
     */
    public static FileOutputStream createDataFiles(Activity activity, String userUuid, String userName) {
        try {
            // A missing name or uuid falls back to fixed sample values, so the path can still be
            // built.
            if (userUuid == null || userName == null) {
                userUuid = "SAMPLE-DEVICE-MAKER";
                userName = "Maker";
            }
            // Without an activity, null is returned and tempPath keeps its previous value.
            if (activity != null) {
                tempPath = getTxtDataPath(userName, userUuid);
                // The caller owns this stream and must close it; compress later reads the same
                // file through tempPath.
                return new FileOutputStream(tempPath, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Compress data
     *
     * @param activity
     */
    public static void compress(Activity activity) {
        try {
            // Does nothing unless createDataFiles has set tempPath since the last successful
            // compress.
            if (!TextUtils.isEmpty(tempPath)) {
                FileInputStream inputStream = new FileInputStream(tempPath);
                int num;
                StringBuilder builder = new StringBuilder();
                // Each byte becomes its decimal value followed by a comma, so bytes 49 and 45 turn
                // into "49,45,"; read returns 0 to 255, never a negative value.
                while ((num = inputStream.read()) != -1) {
                    builder.append(num).append(",");
                }
                inputStream.close();
                final PublicDao publicDao = new PublicImpl(activity);
                // The archive is named after the currently selected user, not the name given to
                // createDataFiles; if no user is found, the exception is caught and no history row
                // is added.
                UserInfo userInfo = publicDao.findUserByUuid(ConstUtil.SELECT_USER_UUID);
                String zipFilePath = getZipFilePath(userInfo.get_UserName(), userInfo.get_UserUuid());
                FileOutputStream fos = new FileOutputStream(zipFilePath);
                GZIPOutputStream gzip = new GZIPOutputStream(fos);
                String s = EncryptUtil.encryptPassword(builder.toString());
                byte[] bs = s.getBytes(StandardCharsets.UTF_8);
                gzip.write(bs);
                gzip.flush();
                fos.flush();
                // gzip is closed before fos because closing it writes the GZIP trailer, which
                // flush alone does not write; it also closes fos.
                gzip.close();
                fos.close();
                // Deletes the whole TF folder for every user, and only after the archive is
                // closed; clearing tempPath turns a repeated call into a no-op.
                deleteAllFiles(DATA_TF_FILE);
                tempPath = "";
                ReportHistory history = new ReportHistory();
                history.set_UserUuid(ConstUtil.SELECT_USER_UUID);
                history.set_HistoryUuid(UUID.randomUUID().toString());
                // The start time is stored as whole seconds since the epoch cast to int; the end
                // time and data size stay zero.
                long currentTime = System.currentTimeMillis() / 1000;
                history.set_StartTime((int) currentTime);
                history.set_EndTime(0);
                history.set_DataPath(zipFilePath);
                history.set_DataSize(0);
                publicDao.addReportHistory(history);
                // Set only when every step above has succeeded.
                ConstUtil.isLoading = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * UnCompress
     *
     * @param path
     */
    public static String unCompress(String path) {
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(path);
            GZIPInputStream gzip = new GZIPInputStream(fis);
            byte[] bs = new byte[1024];
            int len;
            // Reads in 1024-byte chunks until the stream reports its end with -1.
            while ((len = gzip.read(bs)) >= 0) {
                os.write(bs, 0, len);
            }
            os.flush();
            gzip.close();
            fis.close();
            os.close();
            // Returns the UTF-8 text after EncryptUtil.decryptPassword; any I/O, GZIP or
            // decryption failure yields null.
            return EncryptUtil.decryptPassword(os.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Delete file
     *
     * @param path
     */
    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            // Directories and missing paths are left alone.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete the empty files
     *
     * @param path
     */

    public static void DeleteZeroFile(String path) {

        try {

            File file = new File(path);

            if (file.exists() && file.isFile()) {

                long fileSize = file.length();

                // Only zero-length regular files are removed.
                if (fileSize == 0) {

                    file.delete();

                }

            }

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Recursively delete all files and directories under a path
     *
     * @param path
     */
    public static void deleteAllFiles(String path) {
        if (path == null) return;
        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    // listFiles returns null when the directory can't be read, and that case falls
                    // back to a direct delete.
                    File[] files = file.listFiles();
                    if (files == null || files.length == 0) {
                        file.delete();
                        return;
                    }
                    for (File innerFile : files) {
                        deleteAllFiles(innerFile.getPath());
                    }
                    // Children are removed first because File.delete fails on a non-empty
                    // directory.
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clean all files
     */
    public static void cleanAllFile() {
        try {
            deleteAllFiles(DATA_TF_FILE);
            deleteAllFiles(EXCEL_FILE_PATH);
            deleteAllFiles(TXT_FILE_PATH);
            deleteAllFiles(CSV_FILE_PATH);
            deleteAllFiles(DATA_FILE_PATH);
            // Removing the root last also clears anything the earlier calls missed, including the
            // data/ZD archives.
            deleteAllFiles(FILE_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clean temporary file
     */
    public static void cleanTempFile() {
        try {
            // Unlike cleanAllFile, this keeps data/ZD, so the archives referenced by ReportHistory
            // data paths remain.
            deleteAllFiles(EXCEL_FILE_PATH);
            deleteAllFiles(TXT_FILE_PATH);
            deleteAllFiles(CSV_FILE_PATH);
            deleteAllFiles(DATA_TF_FILE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
