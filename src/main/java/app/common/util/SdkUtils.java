package app.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import app.analytics.common.dispatch.DispatchManager;
import app.analytics.common.dispatch.ReportCallback;
import app.analytics.session.core.DataStore;
import app.report.dispatch.CallbackRegistry;
import app.report.dispatch.MessageHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUtils {
    public static final String PREFERENCES_NAME = "analytics_session";

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
    }

    /** The analytics preferences, or null without a context. */
    public static SharedPreferences getPreferences(Context context) {
        return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Registers the handler for the code, starts the report worker if it is not running and has
     * it call handler.handleEvent(data, code).
     */
    public static void sendEvent(Context context, int code, ReportCallback handler, Object data) {
        if (context == null || handler == null) {
            return;
        }
        Handler worker = DispatchManager.init(context);
        CallbackRegistry.register(CallbackRegistry.nameOf(code), handler);
        worker.sendMessage(worker.obtainMessage(MessageHandler.MSG_SEND, code, 0, data));
    }

    /** Milliseconds since the current session started. */
    public static long getElapsed(Context context) {
        long now = System.currentTimeMillis();
        return now - getPreferences(context).getLong("a_start_time", now);
    }

    /**
     * Wraps the report in an envelope and stores it with the reports; an envelope that could not
     * be stored carries "exception".
     */
    public static JSONObject buildEnvelope(Context context, JSONObject header, JSONObject content) throws JSONException {
        JSONObject envelope = new JSONObject().put("header", header).put("content", content)
                .put("ts", System.currentTimeMillis());
        long row = DataStore.getInstance(context).insert(header.optString("session_id"), envelope.toString(), DataStore.TYPE_REPORT);
        if (row < 0) {
            envelope.put("exception", row);
        }
        return envelope;
    }
}
