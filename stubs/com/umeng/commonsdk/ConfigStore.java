/*
 * Reads the app key and channel from manifest meta-data, giving null when either is absent, and
 * stores the app key, channel and last app key in one private preferences file; only the last app
 * key is read back.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the vendor analytics configuration helpers: the app key and channel from the
 * manifest's meta-data, and their kept values in preferences.
 */
public class ConfigStore {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("analytics_config", Context.MODE_PRIVATE);
    }

    private static String metaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getManifestAppKey(Context context) {
        return metaData(context, "ANALYTICS_APPKEY");
    }

    public static String getManifestChannel(Context context) {
        return metaData(context, "ANALYTICS_CHANNEL");
    }

    public static void saveChannel(Context context, String channel) {
        preferences(context).edit().putString("channel", channel).apply();
    }

    public static void saveAppKey(Context context, String appKey) {
        preferences(context).edit().putString("appkey", appKey).apply();
    }

    /** The app key kept by saveLastAppKey. */
    public static String getLastAppKey(Context context) {
        return preferences(context).getString("last_appkey", null);
    }

    public static void saveLastAppKey(Context context, String appKey) {
        preferences(context).edit().putString("last_appkey", appKey).apply();
    }

    /** The package name and version name. */
    public static String getAppInfo(Context context) {
        try {
            return context.getPackageName() + " " + context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return context.getPackageName();
        }
    }
}
