package com.garratec.oxicare.utils.fp;

import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.garratec.oxicare.application.MyApplication;

import java.io.File;

/** FP */
public class FileProviderUtil {

    /**
     * FP PATH
     *
     * Android 7.0+ 通过 FileProvider 获取文件路径，之前的版本直接使用 file uri
     * authority 为 包名 + ".fileProvider"
     *
     * */
    public static String fpPath(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile() && file.length() > 0L) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri uri = FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getPackageName() + ".fileProvider", file);
                if (uri != null) {
                    return uri.getPath();
                }
            } else {
                Uri uri = Uri.fromFile(file);
                if (uri != null) {
                    return uri.getPath();
                }
            }
        }
        return null;
    }

    /**
     * FP URI
     *
     * */
    public static Uri fpUri(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile() && file.length() > 0L) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getPackageName() + ".fileProvider", file);
            } else {
                return Uri.fromFile(file);
            }
        }
        return null;
    }

}
