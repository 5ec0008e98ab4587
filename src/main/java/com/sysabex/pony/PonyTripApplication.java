/*
 * Keeps process-wide handles for the rest of the app: onCreate stores the application object and
 * its context in static fields and initialises xUtils, which the adapters' x.image() loading
 * needs. Screens record themselves through setCurrentActivity, and getVersionCode reads through
 * the stored instance, so it needs onCreate to have run.
 */
package com.sysabex.pony;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import org.xutils.x;

import java.lang.ref.WeakReference;

/**
 * 应用入口：保存全局 Context、当前界面，并初始化 xUtils。
 */
public class PonyTripApplication extends Application {

    public static Context applicationContext;
    private static PonyTripApplication instance;
    /**
     * Held weakly so a remembered screen can still be garbage-collected, in which case
     * getCurrentActivity returns null.
     */
    private static WeakReference<Activity> currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        applicationContext = getApplicationContext();
        x.Ext.init(this);
    }

    public static PonyTripApplication getInstance() {
        return instance;
    }

    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<Activity>(activity);
    }

    public static int getVersionCode() {
        try {
            // Asks the package manager about this app's own package; instance is null before
            // onCreate, so this would throw a NullPointerException.
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // 0 means the lookup failed.
            return 0;
        }
    }
}
