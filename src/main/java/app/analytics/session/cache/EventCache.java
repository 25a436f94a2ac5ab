package app.analytics.session.cache;

import android.content.Context;

import app.analytics.session.core.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Per-process holder through which a process other than the main one keeps its events in the
 * shared store.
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

    /** Stores each event in the shared store, where the main process's next report takes it. */
    public void save(JSONArray events) throws JSONException {
        for (int i = 0; i < events.length(); i++) {
            SessionManager.getInstance(context).storeEvent(events.get(i));
        }
    }
}
