package app.main.webbridge.webupdate.service;

/**
 * A screen state of the game controller: receives the heartbeat's elapsed milliseconds and tears
 * down its WebView when another state replaces it.
 */
public interface WebState {

    void onTick(int elapsedMillis);

    void destroyWebView();
}
