/*
 * Asks in one batch for storage, location and Bluetooth permissions, and checks whether the GPS
 * provider is enabled, prompting with a WDialog when it is not.
 */
package com.garratec.oxicare.utils.per;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.garratec.oxicare.pop.dialog.WDialog;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.util.List;

/** 权限 */
public class Permissions {

    /** all */
    public static void all(Activity activity) {
        // The callback is empty, so the caller of all() gets no word of the result and the request
        // only triggers the system prompts.
        XXPermissions.with(activity)
                //存储读写
                .permission(Permission.READ_EXTERNAL_STORAGE)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                //申请GPS权限
                .permission(Permission.ACCESS_FINE_LOCATION)
                .permission(Permission.ACCESS_COARSE_LOCATION)
                //申请多个权限 蓝牙
                .permission(Permission.Group.BLUETOOTH)
                .request(new OnPermissionCallback() {
                                  @Override
                                  public void onGranted(List<String> permissions, boolean allGranted) { }
                                  @Override
                                  public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                                      // PermissionInterceptor opens the app's settings page when permanently denied.
                                  }
                              }
                );
    }

    /**
     * 判断GPS是否开启
     *
     * @return true 表示开启
     */
    public static boolean checkGPSIsOpen(Activity activity, WDialog wDialog) {
        //获取locationManager
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        //判断gps是否开启
        if (locationManager != null) {
            // Only the GPS provider is checked, so location from the network provider alone still
            // counts as closed.
            boolean isGPSOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!isGPSOpen) {
                // With a null wDialog, false is still returned but no prompt is shown.
                if (wDialog != null) {
                    wDialog.show("gps");
                }
                return false;
            }
        }
        // Also reached when no LocationManager is available, so the check then passes without a
        // dialog.
        return true;
    }

}
