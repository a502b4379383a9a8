/*
 * Keeps the application context in a static field for code that has no Context, then starts
 * utilcode and the Bugly client when the app launches.
 */
package com.lorvatix.beidou.exsun.base;

import android.app.Application;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.lorvatix.beidou.exsun.R;
import com.tencent.bugly.Bugly;

public class BaseApplication extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getAppContext returns null only before onCreate has run.
        appContext = getApplicationContext();
        Utils.init(this);
        // The app id is a setting the deployer fills in (strings.xml).
        Bugly.init(this, getString(R.string.bugly_app_id), false);
    }
}
