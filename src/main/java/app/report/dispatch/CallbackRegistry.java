package app.report.dispatch;

import android.content.Context;

import app.analytics.common.dispatch.EventHandler;
import app.analytics.common.dispatch.ReportCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The report worker's handlers by name, and the application context it works with.
 */
public class CallbackRegistry {
    public static Context context;

    private static final Map<String, ReportCallback> callbacks = new HashMap<>();

    /** Codes 0x1000-0x2FFF (sessions, events, profile, app info) belong to "analytics"; others to none. */
    public static String nameOf(int code) {
        int block = code >> 12;
        return block == 1 || block == 2 ? "analytics" : null;
    }

    /** A handler new under its name is prepared here, before its first event is posted. */
    public static synchronized void register(String name, ReportCallback callback) {
        if (name != null && callbacks.put(name, callback) != callback && callback instanceof EventHandler) {
            ((EventHandler) callback).onPrepare();
        }
    }

    public static synchronized ReportCallback get(String name) {
        return callbacks.get(name);
    }
}
