/*
 * Holds one application context for the session core, set by the first non-null context passed to
 * init.
 */
package app.analytics.session.core;

import android.content.Context;

public class ContextHolder {
    public static Context context;

    /** Keeps the first non-null context's application context. */
    public static void init(Context context) {
        if (ContextHolder.context == null && context != null) {
            ContextHolder.context = context.getApplicationContext();
        }
    }
}
