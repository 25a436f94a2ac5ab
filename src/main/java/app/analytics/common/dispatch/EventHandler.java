package app.analytics.common.dispatch;

/**
 * Lifecycle calls of an analytics handler: before its first event, and when the network returns.
 */
public interface EventHandler {

    void onPrepare();

    void onNetworkAvailable();
}
