package app.analytics.common.dispatch;

import org.json.JSONObject;

/**
 * What the report worker calls on a registered handler: an event code with its data, the data of
 * the next report, and the envelope built from it once it is stored.
 */
public interface ReportCallback {

    void handleEvent(Object data, int event);

    JSONObject collectData(long elapsed);

    void onData(Object data);
}
