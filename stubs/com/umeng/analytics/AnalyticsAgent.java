package com.umeng.analytics;

import android.content.Context;

import app.common.util.SdkUtils;
import app.session.SessionHandler;

/**
 * Stand-in for the vendor analytics agent: init(Context) initialises it, onSessionStart() starts
 * the session on resume (4352, then 4103) and onSessionEnd() ends it on pause (4104), each with the
 * current time, by handing on to the app's SessionHandler.
 */
public class AnalyticsAgent {
    public Context context;
    public boolean initialized;
    public boolean configured;
    public final PageTracker pageTracker = new PageTracker();

    public synchronized void init(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        initialized = this.context != null;
        configured = initialized;
    }

    public void onSessionStart() {
        long now = System.currentTimeMillis();
        SdkUtils.sendEvent(context, 4352, SessionHandler.getInstance(context), now);
        SdkUtils.sendEvent(context, 4103, SessionHandler.getInstance(context), now);
    }

    public void onSessionEnd() {
        SdkUtils.sendEvent(context, 4104, SessionHandler.getInstance(context), System.currentTimeMillis());
    }

    public static class Holder {
        public static final AnalyticsAgent INSTANCE = new AnalyticsAgent();
    }
}
