/*
 * Stand-in for XXPermissions' IPermissionInterceptor (com.hjq.permissions), which no reachable
 * registry serves: when registered, it receives each answer and passes it on to the callback.
 */
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface IPermissionInterceptor {
    void grantedPermissions(Activity activity, List<String> allPermissions,
                            List<String> grantedPermissions, boolean all,
                            OnPermissionCallback callback);

    void deniedPermissions(Activity activity, List<String> allPermissions,
                           List<String> deniedPermissions, boolean doNotAskAgain,
                           OnPermissionCallback callback);
}
