package com.umeng.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics agent's page tracker: the resume time of each page by class name;
 * onPageEnd(name) ends that page's timing and logs how long it was shown.
 */
public class PageTracker {
    public final Map<String, Long> resumeTimes = new HashMap<>();

    public void onPageEnd(String name) {
        Long start;
        synchronized (resumeTimes) {
            start = resumeTimes.remove(name);
        }
        if (start != null) {
            Log.i("PageTracker", name + " shown for " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
