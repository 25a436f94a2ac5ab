package app.analytics.session.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.analytics.common.config.SdkConfig;
import app.common.util.SdkUtils;

public class SessionIdManager {
    private static final SessionIdManager instance = new SessionIdManager();

    public final SdkConfig config = SdkConfig.Holder.INSTANCE;

    public static SessionIdManager getInstance() {
        return instance;
    }

    /** The stored session id, or null when no session is open. */
    public String getSessionId(Context context) {
        return SdkUtils.getPreferences(context).getString("session_id", null);
    }

    /** True when no session is open, or the last one ended more than the session interval ago. */
    public boolean isSessionExpired(Context context) {
        SharedPreferences preferences = SdkUtils.getPreferences(context);
        if (TextUtils.isEmpty(preferences.getString("session_id", null))) {
            return true;
        }
        long endTime = preferences.getLong("a_end_time", 0L);
        return endTime > 0 && System.currentTimeMillis() - endTime > config.sessionInterval;
    }
}
