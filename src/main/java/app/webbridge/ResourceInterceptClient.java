/*
 * WebView client that serves library scripts from the APK's assets instead of the network. A
 * request URL containing the marker "//egretlib/" is answered with the asset named by the text
 * after that marker. Any other request, or one whose asset cannot be opened, falls through to
 * default loading.
 */
package app.webbridge;

import android.content.res.AssetManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvolin.untilyou.UntilYouMainActivity;

import java.io.InputStream;

public class ResourceInterceptClient extends WebViewClient {
    public ResourceInterceptClient(WebBridge bridge) {
        super();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        try {
            int index = url.indexOf("//egretlib/");
            if (index != -1) {
                String[] spfile = url.split("//egretlib/");
                if (spfile.length >= 2) {
                    UntilYouMainActivity.traceLog(spfile[1] + "基础JS使用本地资源");
                    InputStream inputStream = null;
                    AssetManager am = UntilYouMainActivity.instance.getAssets();
                    inputStream = am.open(spfile[1]);
                    // Every intercepted file is labelled as UTF-8 JavaScript, whatever its
                    // extension.
                    return new WebResourceResponse("application/javascript", "UTF-8", inputStream);
                }
            }
        } catch (Throwable throwable) {
            UntilYouMainActivity.traceLog(throwable.getMessage());
        }
        return super.shouldInterceptRequest(view, url);
    }
}
