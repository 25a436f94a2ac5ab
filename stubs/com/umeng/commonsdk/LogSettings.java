package com.umeng.commonsdk;

/**
 * Stand-in for the vendor analytics log settings: the log level and its messages.
 */
public class LogSettings {
    public static String[] messages = new String[0];
    public static int level;

    public static void setLevel(int level) {
        LogSettings.level = level;
    }
}
