package app.analytics.session.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.common.util.SdkUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens, ends and closes sessions in the analytics preferences: session_id, a_start_time and
 * a_end_time. A closed session is stored for the next report by sendSession.
 */
public class SessionTracker {
    public static Context context;
    public static boolean sessionChanged = false;
    public static String sessionId;

    /** The session that closeSession ended, until sendSession stores it. */
    private JSONObject closedSession;

    /** Stores and returns a new session id. */
    public String newSessionId(Context context) {
        String id = UUID.randomUUID().toString();
        SdkUtils.getPreferences(context).edit().putString("session_id", id).commit();
        return id;
    }

    /** Starts a session at ts; with newId it also gets a new id now, else the next 4103 gives it one. */
    public void openSession(Context context, long ts, boolean newId) {
        SdkUtils.getPreferences(context).edit().putLong("a_start_time", ts).putLong("a_end_time", 0L).commit();
        if (newId) {
            sessionId = newSessionId(context);
        }
        SessionManager.getInstance(context).resetSession(false);
    }

    public void updateEndTime(long ts) {
        SdkUtils.getPreferences(SessionManager.appContext).edit().putLong("a_end_time", ts).commit();
    }

    /** Ends the open session at ts and keeps it for sendSession; false when none is open. */
    public boolean closeSession(Context context, long ts) throws JSONException {
        SharedPreferences preferences = SdkUtils.getPreferences(context);
        String id = preferences.getString("session_id", null);
        if (TextUtils.isEmpty(id)) {
            return false;
        }
        closedSession = new JSONObject().put("session_id", id)
                .put("start", preferences.getLong("a_start_time", 0L)).put("end", ts);
        preferences.edit().remove("session_id").commit();
        return true;
    }

    /** Stores the closed session for the next report and asks for one. */
    public void sendSession(Context context) {
        if (closedSession == null) {
            return;
        }
        DataStore.getInstance(context).insert(closedSession.optString("session_id"), closedSession.toString(), DataStore.TYPE_EVENT);
        closedSession = null;
        SessionManager.getInstance(context).sendData(false);
    }

    /** Records the end of the session at data, a Long time, or now when it is null. */
    public void onSessionEnd(Context context, Object data) {
        if (SessionTracker.context == null && context != null) {
            SessionTracker.context = context.getApplicationContext();
        }
        updateEndTime(data == null ? System.currentTimeMillis() : (Long) data);
    }

    public static class Holder {

        public static final SessionTracker INSTANCE = new SessionTracker();
    }
}
