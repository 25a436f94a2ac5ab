/*
 * Runs integer-coded messages on the thread of this handler's looper, not on the thread that
 * posted them. HeartbeatTask posts 101 to advance the current WebState by the elapsed
 * milliseconds. The JavaScript bridge posts 102 to hide the loading box, 200 to open a URL, and
 * 110 or 400 with string payloads. Codes 145 and 105 call into page JavaScript, but only while the
 * shared bridge's WebView exists and is attached to a parent.
 */
package app.webbridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.melvolin.untilyou.R;
import com.melvolin.untilyou.UntilYouMainActivity;

import app.main.webbridge.webupdate.service.WebState;

import org.json.JSONObject;

public class GameMessageHandler extends Handler {

	public long lastTickMillis = 0L;

	// region Bridge handling

	public WebState currentState = null;


	public WebState getCurrentState() {
		if (currentState != null) {
			return currentState;
		} else {
			return null;
		}
	}

	// endregion

	public void postMessage(int id, Object obj) {
		Message msg = new Message();
		msg.what = id;
		msg.obj = obj;
		this.sendMessage(msg);
	}

	@Override
    public void handleMessage(Message msg) {
		WebState state;
        if (msg.what == 101) {
            // tick
			long now = System.currentTimeMillis();
			// Time since the previous tick: ticks at 1000 and 1016 ms give a delta of 16. The
			// stamp is stored before the state runs.
			int delta = (int)(now - lastTickMillis);
			lastTickMillis = now;
            state = getCurrentState();
            if (state != null) {
                state.onTick(delta);
            }
        } else if (msg.what == 102) {
			RelativeLayout loadingBox = UntilYouMainActivity.instance.findViewById(R.id.loadingBox);
			loadingBox.setVisibility(View.GONE);
		} else if (msg.what == 145) {

			// A 145 message must carry an Integer, or this cast throws.
			int status = (Integer)msg.obj;

			WebBridge webBridge = WebBridge.INSTANCE;
			String temp = "javascript:onloginRest(" + status + ")";
			WebView webView = webBridge.webView;
			if (webView != null && webView.getParent() != null) {
				webBridge.webView.evaluateJavascript(temp, null);
			}

		}
		else if(msg.what == 400)
		{
			final String postObj = (String)msg.obj;
		}
        else if (msg.what == 105) {
			WebBridge webBridge = WebBridge.INSTANCE;
			WebView webView = webBridge.webView;
			if (webView != null && webView.getParent() != null) {
				webBridge.webView.evaluateJavascript("javascript:onBack()", null);
			}
			Log.e("Testback","点击了返回");
		}
		else if (msg.what == 110) {
			try {
				String content = (String)msg.obj;
				// The payload comes from loadAdVideo; malformed JSON or a missing key is caught
				// and traced.
				JSONObject jo = new JSONObject(content);
				// 获得奖励的ID
				int id = jo.getInt("id");
				int type = jo.getInt("type");


			}catch (Throwable ttt) {
				UntilYouMainActivity.traceLog(ttt.getMessage());
			}
		}
		else if (msg.what == 200) {
			String url = (String) msg.obj;
			// This is an implicit browsable VIEW intent with its component and selector cleared,
			// so the system picks whichever app handles the URI.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			intent.setSelector(null);
			UntilYouMainActivity.instance.startActivity(intent);
		}

    }

}
