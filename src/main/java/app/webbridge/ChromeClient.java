/*
 * Chrome client for the game WebView that does nothing when the page title changes and otherwise
 * keeps the default WebChromeClient behaviour.
 */
package app.webbridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ChromeClient extends WebChromeClient {

    public ChromeClient(WebBridge bridge) {
        super();
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        // Title changes are ignored.
    }
}
