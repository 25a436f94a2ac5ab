package app.analytics.session.core;

import android.content.Context;

public class EventSaver {

    /** Records now as the current session's end, so a process that goes away leaves it ended. */
    public static void save(Context context) {
        SessionManager.getInstance(context);
        SessionTracker.Holder.INSTANCE.updateEndTime(System.currentTimeMillis());
    }
}
