package app.analytics.session.cache;

import android.content.Context;

/**
 * Per-process holder used where the event store is not written by this process.
 */
public class EventCache {
    private static EventCache instance;

    public final Context context;

    private EventCache(Context context) {
        this.context = context;
    }

    public static synchronized EventCache getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new EventCache(context.getApplicationContext());
        }
        return instance;
    }
}
