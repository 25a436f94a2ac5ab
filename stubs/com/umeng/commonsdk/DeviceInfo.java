package com.umeng.commonsdk;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the vendor analytics device description: manufacturer, model and Android version.
 */
public class DeviceInfo {

    public static String describe(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
