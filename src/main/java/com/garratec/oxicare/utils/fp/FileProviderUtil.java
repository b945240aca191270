/*
 * Turns a local file path into a Uri that can be handed to other apps: a FileProvider content Uri
 * on Android 7.0 and later, a plain file Uri before that. Both methods return null unless the path
 * names an existing, non-empty regular file.
 */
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
     * Android 7.0+ 返回 FileProvider 的 content uri 字符串（Uri.parse 可用），之前的版本返回 file uri 的路径
     * authority 为 包名 + ".fileProvider"
     *
     * */
    public static String fpPath(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile() && file.length() > 0L) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority must match the provider the app declares; getUriForFile throws
                // IllegalArgumentException for a file outside that provider's configured paths.
                Uri uri = FileProvider.getUriForFile(MyApplication.getContext(), MyApplication.getContext().getPackageName() + ".fileProvider", file);
                if (uri != null) {
                    return uri.toString();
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
