package com.garratec.oxicare.application;

import android.app.Application;
import android.content.Context;

import com.garratec.oxicare.utils.per.PermissionInterceptor;
import com.hjq.permissions.XXPermissions;

/**
 * The Application named in the manifest. It keeps the application context for the helpers that
 * have none of their own (FileUtil computes its folders from it when it loads) and routes every
 * permission answer through PermissionInterceptor.
 */
public class MyApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        XXPermissions.setInterceptor(new PermissionInterceptor());
    }

    public static Context getContext() {
        return context;
    }
}
