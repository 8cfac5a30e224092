package com.zalnelia.sdk.ads.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * This Util is created to check if the permissions of the app are enabled.
 */
public class ZalneliaPermissionUtil {

    private Context context;


    /**
     * ZalneliaPermissionUtil constructor.
     *
     * @param context A Context from where you can execute this method.
     */
    public ZalneliaPermissionUtil(Context context) {
        this.context = context;
    }

    /**
     * This method checks if a permission is enabled.
     *
     * @param permission        The permission as a String (tipically defined in the Manifest as: Manifest.permission.YOUR_PERMISSION)
     * @return True if the app has permission, false if it does not have permission
     */
    public boolean hasPermission(String permission) {
        // Checks the current process's pid and uid, so the result applies to this app only. Any
        // status other than PERMISSION_GRANTED, including an unknown permission string, gives
        // false.
        if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }
}
