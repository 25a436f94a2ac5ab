package app.analytics.session.core;

import android.content.Context;

public class EventFlusher {

    /** Reports the stored data now. */
    public static void flush(Context context) {
        SessionManager.getInstance(context).sendData(true);
    }
}
