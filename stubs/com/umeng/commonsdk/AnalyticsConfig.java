package com.umeng.commonsdk;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Stand-in for the vendor analytics configuration: its lock, class lookup and static-field
 * setter for optional components.
 */
public class AnalyticsConfig {
    public static final Object lock = new Object();

    /** Marks the main-process configuration as done. */
    public static void onMainProcessConfigured() {
        Log.i("AnalyticsConfig", "main process configured");
    }

    /** The class of that name, or null when it is absent. */
    public static Class findClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Sets a static String field of the class, when both exist. */
    public static void setStaticField(Class type, String field, String value) {
        if (type == null) {
            return;
        }
        try {
            Field target = type.getDeclaredField(field);
            target.setAccessible(true);
            target.set(null, value);
        } catch (Exception ignored) {
        }
    }
}
