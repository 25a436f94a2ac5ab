package app.analytics.common.dispatch;

import android.content.Context;
import android.os.Handler;

import app.report.dispatch.CallbackRegistry;
import app.report.dispatch.ThreadRegistry;

public class DispatchManager {

    /** Keeps the application context for the worker and starts the worker; returns its handler. */
    public static Handler init(Context context) {
        if (CallbackRegistry.context == null && context != null) {
            CallbackRegistry.context = context.getApplicationContext();
        }
        return ThreadRegistry.start();
    }
}
