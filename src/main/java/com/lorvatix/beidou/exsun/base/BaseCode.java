/*
 * Permission helpers for an Activity. One asks the system, in a single request, for those of the
 * app's three dangerous permissions not yet granted. The other opens the app's own system settings
 * page so the user can grant them by hand.
 */
package com.lorvatix.beidou.exsun.base;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.lorvatix.beidou.exsun.utils.PermissionsCheckerUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseCode {
    /** The dangerous permissions the app needs: storage, camera, location. */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION};

    /*申请缺少的权限*/
    public static void showPermissions(Activity activity) {
        PermissionsCheckerUtils checker = new PermissionsCheckerUtils(activity);
        List<String> lacking = new ArrayList<String>();
        for (String permission : PERMISSIONS) {
            // Each permission is checked on its own, so the request lists only the missing ones,
            // in PERMISSIONS order.
            if (checker.lacksPermissions(permission)) {
                lacking.add(permission);
            }
        }
        // When everything is granted, no request is made and so no dialog appears.
        if (!lacking.isEmpty()) {
            ActivityCompat.requestPermissions(activity, lacking.toArray(new String[0]), 0);
        }
    }

    /*打开本应用的系统设置页*/
    public static void settingPermissions(Activity activity) {
        // The package URI sends the details screen to this app, for example
        // package:com.lorvatix.beidou.exsun.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
