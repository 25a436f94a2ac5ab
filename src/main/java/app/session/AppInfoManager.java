package app.session;

import android.content.Context;

import app.common.util.SdkUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app info that codes 8195-8201 keep in, remove from and reload from sp_uapp, and update.
 */
public class AppInfoManager {
    public static boolean initialized = false;

    public Context context;
    public JSONObject appInfo = new JSONObject();

    private AppInfoManager() {
        context = SessionHandler.appContext;
        initialized = true;
    }

    /** Reads the kept app info back from sp_uapp. */
    public synchronized void reload() {
        try {
            appInfo = new JSONObject(SdkUtils.getPreferences(context).getString("sp_uapp", "{}"));
        } catch (JSONException e) {
            appInfo = new JSONObject();
        }
    }

    /** Puts the given JSONObject's fields into the app info; null clears it. */
    public synchronized void handle(Object data) {
        if (data == null) {
            appInfo = new JSONObject();
            return;
        }
        JSONObject update = (JSONObject) data;
        try {
            for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                String key = keys.next();
                appInfo.put(key, update.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static class Holder {

        public static final AppInfoManager INSTANCE = new AppInfoManager();
    }
}
