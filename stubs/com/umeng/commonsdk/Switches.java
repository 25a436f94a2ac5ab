package com.umeng.commonsdk;

/**
 * Stand-in for the vendor analytics switches; an "e" in flags turns its exception catching off.
 */
public class Switches {
    public static String flags = "";
}
