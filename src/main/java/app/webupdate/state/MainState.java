/*
 * Drives the main web page. enterMainState sets the layout, configures the WebView with its
 * clients and JavaScript bridge, loads the game URL and sets loadState to 1. While loadState stays
 * 1, onTick counts time; past 20 seconds it resets the flag and shows a retry dialog whose
 * listener reloads through loadMainUrl. destroyWebView tears down the view held by the shared
 * bridge.
 */
package app.webupdate.state;

import android.app.AlertDialog;
import android.webkit.WebView;

import app.webbridge.ChromeClient;
import app.webbridge.ResourceInterceptClient;
import app.webbridge.UserSession;
import app.webbridge.WebBridge;
import app.main.webbridge.webupdate.service.WebState;

import com.melvolin.untilyou.R;
import com.melvolin.untilyou.UntilYouMainActivity;

public class MainState implements WebState
{
    public static final MainState instance = new MainState();

    /**
     * Static flag shared with RetryClickListener: 1 while a page load is being timed, 0 after a
     * timeout.
     */
    public static int loadState;

    public int loadingMillis = 0, totalMillis = 0;

    @Override
    public void onTick(int elapsedMillis)
    {
        totalMillis += elapsedMillis;
        if(loadState != 1)
            return;
        loadingMillis += elapsedMillis;
        // Only time spent with loadState 1 counts. With 16 ms ticks, 1250 ticks reach exactly
        // 20000, which is not over the limit, so the dialog appears on tick 1251 (20016 ms).
        if(loadingMillis > 20000)
        {
            loadingMillis = 0;
            UntilYouMainActivity.traceLog("网络不好？");
            // Setting 0 stops the counting, so the dialog shows once per timeout until a retry
            // sets 1 again.
            loadState = 0;
            new AlertDialog.Builder(UntilYouMainActivity.instance)
                    .setMessage("Current network instability")
                    .setPositiveButton("Retry", new RetryClickListener(MainState.this)).create().show();
        }
    }

    @Override
    public void destroyWebView() {
        WebBridge bridge = WebBridge.INSTANCE;
        // The view is detached and then destroyed, and the field is nulled, so enterMainState must
        // run again before loadMainUrl can be used.
        bridge.container.removeAllViews();
        bridge.webView.clearHistory();
        bridge.webView.loadUrl("about:blank");
        bridge.webView.destroy();
        bridge.webView = null;
    }

    
    /**
     * 进入主页，包括webview的初始化
     */
    public void enterMainState()
    {
        UntilYouMainActivity.traceLog("进入MainState状态!!!");
        
        //设置界面然后创建一个WebView
        WebBridge bridge = WebBridge.INSTANCE;
        UntilYouMainActivity.instance.setContentView(R.layout.activity_web);
        bridge.container = UntilYouMainActivity.instance.findViewById(R.id.WebViewBox);
        bridge.webView = UntilYouMainActivity.instance.findViewById(R.id.MainWebView);
        // The context comes from the inflated WebView, so it can only be taken after findViewById.
        bridge.context = bridge.webView.getContext();
        WebView webView = bridge.webView;
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus();
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new ChromeClient(bridge));
        webView.setWebViewClient(new ResourceInterceptClient(bridge));
        // Page scripts reach the bridge's JsBridge object under the name 'luck_m'.
        bridge.webView.addJavascriptInterface(bridge.new JsBridge(), "luck_m");
        loadMainUrl();

        // Set after loading starts, so onTick's 20-second timer counts from here.
        loadState = 1;
    }



    /**
     * 加载主页地址
     */
    public void loadMainUrl()
    {
        String tag;
        String url;
        String gameUrl = UserSession.getInstance().gameUrl;

        if("" != "")
        {
            tag = "&pid=";
            url = gameUrl + tag;
        }
        else
        {
			tag = UserSession.getInstance().channel;
            url = gameUrl + tag;
        }

        WebBridge bridge = WebBridge.INSTANCE;
        UntilYouMainActivity.traceLog("进入主WEBVIEW");
        UntilYouMainActivity.traceLog("弹出地址====" + url);
        bridge.webView.loadUrl(url);
        // The view is added only when it has no parent, so repeated reloads do not add it to the
        // container twice.
        if(bridge.webView.getParent() == null)
        {
            bridge.container.addView(bridge.webView);
        }
        bridge.webView.onResume();
    }

    
}
