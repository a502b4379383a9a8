/*
 * Reports whether any of a set of runtime permissions is currently denied for the app.
 */
package com.lorvatix.beidou.exsun.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionsCheckerUtils {

    private final Context mContext;


    public PermissionsCheckerUtils(Context context) {
        // Keeps the application context, so the checker holds no reference to a short-lived
        // Activity.
        mContext = context.getApplicationContext();
    }

    // 判断权限集合是否缺失权限
    public boolean lacksPermissions(String... permissions) {
        // Stops at the first denied permission; an empty argument list returns false.
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean lacksPermission(String permission) {
        return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
    }
}
