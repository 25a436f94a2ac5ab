package com.umeng.commonsdk;

/**
 * Stand-in for the vendor analytics log settings: the log level.
 */
public class LogSettings {
    public static int level;

    public static void setLevel(int level) {
        LogSettings.level = level;
    }
}
