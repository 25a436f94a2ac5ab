package app.analytics.session.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import app.analytics.common.config.SdkConfig;
import app.analytics.common.device.DeviceConfig;
import app.analytics.common.dispatch.DispatchManager;
import app.common.util.SdkUtils;
import app.report.dispatch.MessageHandler;
import app.session.ProfileStore;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the analytics events in the DataStore and builds the report data from them: a header
 * describing the app, session and profile, and the stored records as content.
 */
public class SessionManager {
    public static Context appContext;
    private static SessionManager instance;

    public final Object lock = new Object();
    public boolean instantSessionStarted = false;
    public boolean sessionStarted = false;

    /** Header of the next report; null until refresh builds it. */
    private JSONObject header;

    public static synchronized SessionManager getInstance(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
        }
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    /** Takes the context if none is kept yet and opens the store. */
    public void prepare(Context context) {
        getInstance(context);
        DataStore.getInstance(appContext).getWritableDatabase();
    }

    /** Builds the report header again from the configuration, session and profile. */
    public void refresh() {
        SdkConfig config = SdkConfig.Holder.INSTANCE;
        SharedPreferences preferences = SdkUtils.getPreferences(appContext);
        String[] profile = ProfileStore.getProfile(appContext);
        try {
            JSONObject built = new JSONObject()
                    .put("appkey", config.appKey)
                    .put("channel", config.channel)
                    .put("version_name", DeviceConfig.getAppVersionName(appContext))
                    .put("session_id", preferences.getString("session_id", null))
                    .put("provider", profile[0])
                    .put("uid", profile[1]);
            synchronized (lock) {
                header = built;
            }
        } catch (JSONException e) {
            SdkUtils.log("MobclickRT", "--->>> refresh header failed: " + e.getMessage());
        }
    }

    /** Drops the report header, so the next report describes the current session; rebuild makes it now. */
    public void resetSession(boolean rebuild) {
        synchronized (lock) {
            header = null;
        }
        if (rebuild) {
            refresh();
        }
    }

    public void storeEvent(Object data) {
        DataStore.getInstance(appContext).insert(UUID.randomUUID().toString(), data.toString(), DataStore.TYPE_EVENT);
    }

    /**
     * Asks the worker to build a report. Without force a report already waiting is enough; with
     * force the waiting one is replaced by one built now.
     */
    public void sendData(boolean force) {
        Handler worker = DispatchManager.init(appContext);
        if (force) {
            worker.removeMessages(MessageHandler.MSG_AUTO_PROCESS);
        } else if (worker.hasMessages(MessageHandler.MSG_AUTO_PROCESS)) {
            return;
        }
        worker.sendEmptyMessage(MessageHandler.MSG_AUTO_PROCESS);
    }

    /** Report data for the stored events and payloads, or an empty object when there are none. */
    public JSONObject collect(long elapsed) {
        JSONObject report = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            JSONArray events = new JSONArray();
            DataStore store = DataStore.getInstance(appContext);
            for (int type : new int[]{DataStore.TYPE_EVENT, DataStore.TYPE_PAYLOAD}) {
                JSONArray rows = store.read(type);
                for (int i = 0; i < rows.length(); i++) {
                    ids.put(rows.getJSONObject(i).getLong("id"));
                    events.put(new JSONObject(rows.getJSONObject(i).getString("body")));
                }
            }
            if (events.length() == 0) {
                return report;
            }
            if (header == null) {
                refresh();
            }
            JSONObject reportHeader = new JSONObject(header.toString()).put("elapsed", elapsed);
            report.put("header", reportHeader).put("content", new JSONObject().put("events", events).put("ids", ids));
        } catch (JSONException e) {
            SdkUtils.log("MobclickRT", "--->>> collect failed: " + e.getMessage());
        }
        return report;
    }

    /** Removes from the store the records that the stored envelope carries. */
    public void process(Object data) {
        JSONObject content = ((JSONObject) data).optJSONObject("content");
        if (content != null && content.has("ids")) {
            DataStore.getInstance(appContext).remove(content.optJSONArray("ids"));
        }
    }
}
