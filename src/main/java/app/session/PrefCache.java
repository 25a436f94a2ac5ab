package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.analytics.session.core.ContextHolder;
import app.common.util.SdkUtils;

/**
 * Static cache of two preferences, shared by the whole process.
 */
public class PrefCache {

    public static String cachedState;
    public static int cachedVersionCode;

    public static boolean loaded = false, pending = false;

    /**
     * Returns the cached "st" preference, reading it again while the cache is empty.
     */
    public static String loadState(Context context) {
        // An empty stored string counts as not cached, so it is read again on every call.
        if (TextUtils.isEmpty(cachedState)) {
            ContextHolder.init(context);
            SharedPreferences prefs = SdkUtils.getPreferences(ContextHolder.context);
            cachedState = prefs != null ? prefs.getString("st", null) : null;
        }
        return cachedState;
    }


    /**
     * Returns the cached "vt" preference, reading it again while the cache is 0.
     */
    public static int loadVersionCode(Context context) {
        // A stored 0 cannot be told apart from no cached value. Missing preferences also give 0,
        // so such values are reread on every call.
        if (cachedVersionCode == 0) {
            ContextHolder.init(context);
            SharedPreferences prefs = SdkUtils.getPreferences(ContextHolder.context);
            cachedVersionCode = prefs != null ? prefs.getInt("vt", 0) : 0;
        }
        return cachedVersionCode;
    }
}
