/*
 * Hooks into XXPermissions request results. Grants and denials go straight to the caller's
 * callback, and a permanent denial also opens the system settings page for the requested
 * permissions.
 */
package com.garratec.oxicare.utils.per;

import android.app.Activity;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/** Permission Interceptor */
public class PermissionInterceptor implements IPermissionInterceptor {

    @Override
    public void grantedPermissions(Activity activity, List<String> allPermissions, List<String> grantedPermissions, boolean all, OnPermissionCallback callback) {
        if (callback != null) {
            // Passes the granted list and the all flag through unchanged; a null callback is
            // skipped.
            callback.onGranted(grantedPermissions, all);
        }
    }

    /**
     * 当申请的权限被拒绝时会触发该方法
     *
     * @param allPermissions        所有的权限
     * @param deniedPermissions     被拒绝的权限
     * @param doNotAskAgain         是否被永久拒绝
     * @param callback              权限申请回调
     */
    @Override
    public void deniedPermissions(Activity activity, List<String> allPermissions, List<String> deniedPermissions, boolean doNotAskAgain, OnPermissionCallback callback) {
        if (callback != null) {
            callback.onDenied(deniedPermissions, doNotAskAgain);
        }
        //永久拒绝
        if (doNotAskAgain) {
            // Runs after the callback, so the caller gets onDenied before the settings page opens;
            // a plain denial skips it because the permission can still be asked for again.
            showPermissionDialog(activity, allPermissions, deniedPermissions, callback);
        }
    }

    /**
     * 通过开启 Activity 的方式，跳转到权限设置页面。
     *
     * @param activity              activity
     * @param allPermissions        所有的权限
     * @param deniedPermissions     被拒绝的权限
     * @param callback              权限申请回调
     */
    protected void showPermissionDialog(Activity activity, List<String> allPermissions, List<String> deniedPermissions, OnPermissionCallback callback) {
        // Passes allPermissions, not only the denied ones; deniedPermissions and callback go
        // unused here but reach subclasses that override this protected method.
        XXPermissions.startPermissionActivity(activity, allPermissions);
    }
}
