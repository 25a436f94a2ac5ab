/*
 * Asks a version server whether this build may run, then switches to the main web state or shows
 * an update prompt. checkVersion builds the query from a fixed build code and the installed
 * version name and enqueues it. VersionCheckCallback parses the JSON reply on the main thread.
 * Parse errors here and network failures in RequestFailureTask share retryCount, and each reruns
 * checkVersion while the count is below three.
 */
package app.webupdate.state;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.webbridge.GameMessageHandler;
import app.webbridge.UserSession;
import app.webupdate.net.HttpCallbackAdapter;
import app.webupdate.net.HttpRequest;
import app.webupdate.net.ResponseCallback;
import app.main.webbridge.webupdate.service.WebState;

import com.melvolin.untilyou.R;
import com.melvolin.untilyou.UntilYouMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCheckState implements WebState
{
    public static final UpdateCheckState instance = new UpdateCheckState();

    /**
     * Incremented on every parse or network failure and not reset by this class, so three failures
     * of either kind end retries for this instance.
     */
    public int retryCount = 0;

    public void start()
    {
        checkVersion();
    }
    
    public final void checkVersion()
    {
        // The server's base address is a setting, so runs and tests can point it at this machine.
        String checkVerUrl = System.getProperty("untilyou.versionServer", "https://downloads.example")
                + "/download/apkVer_UntilYou.php?ver=";
        checkVerUrl += "2019122301";
        checkVerUrl += "&appv=";

        String packname = UntilYouMainActivity.instance.getPackageName();
        PackageManager pm = UntilYouMainActivity.instance.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packname, 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            // the version falls back to "0.0"
        }
        // A missing package leaves packageInfo null, so 'appv=0.0' is sent. Otherwise, for
        // example, versionName '1.2' yields '...ver=2019122301&appv=1.2'.
        checkVerUrl += packageInfo == null ? "0.0" : packageInfo.versionName;
        UntilYouMainActivity.traceLog("请求检查版本:" + checkVerUrl);
        VersionCheckCallback checkVerCallback = new VersionCheckCallback(checkVerUrl);
        HttpRequest httpRequest = new HttpRequest("GET", checkVerUrl, null, null, checkVerCallback);

        // enqueue the request asynchronously on the client's dispatcher
        httpRequest.client.newCall(httpRequest.request).enqueue(new HttpCallbackAdapter(httpRequest));
    }

    public class VersionCheckCallback extends ResponseCallback.StringResponseCallback
    {
        private final String url;

        VersionCheckCallback(String url)
        {
            this.url = url;
        }

        public String getUrl()
        {
            return url;
        }

        public UpdateCheckState getCheckState()
        {
            // Lets RequestFailureTask reach this outer state, so network failures update the same
            // retryCount.
            return UpdateCheckState.this;
        }

        @Override
        public void handleResponse(String body) throws JSONException
        {
            try
            {
                
                String verResult = body;
                UntilYouMainActivity.traceLog("checkVerUrl:" + verResult);

                JSONObject jsonObject = new JSONObject(verResult);
				
                // res, apkver, isUp and apkh5CS must all be present, or getString throws and the
                // catch below counts a retry; apkver's value is not kept.
                String res = jsonObject.getString("res");
                jsonObject.getString("apkver");
                String isUp = jsonObject.getString("isUp");
                // The channel is stored before the decision, so it is set even when the update
                // prompt follows.
                UserSession.getInstance().channel = jsonObject.getString("apkh5CS");
				

                // The app proceeds only when res is "0" and isUp is anything but "1". For example,
                // res "0" with isUp "1", or res "1", both lead to the update prompt.
                if (res.equals("0") && !isUp.equals("1"))
                {
                    UserSession.downloadUrl = jsonObject.getString("apkdownurl");

                    UserSession.getInstance().gameUrl = jsonObject.getString("apkh5");

                    if (jsonObject.has("fb_appid"))
                    {
                        UserSession.facebookAppId = jsonObject.getString("fb_appid");
                    }
					
                    UntilYouMainActivity.instance.activateApp();
                    // switch to the main state unless it is already active
                    GameMessageHandler controller = UntilYouMainActivity.instance.controller;
                    MainState mainState = MainState.instance;
                    WebState current = controller.currentState;
                    // The identity check stops an already active main state from being rebuilt.
                    // Any other current state has its view torn down before the controller
                    // switches.
                    if (current != mainState)
                    {
                        if (current != null)
                        {
                            current.destroyWebView();
                        }
                        mainState.enterMainState();
                        controller.currentState = mainState;
                    }
                }
                else
                {
                    // The download URL is saved for UpdateRetryListener, which posts it when the
                    // prompt's button is pressed.
                    UserSession.downloadUrl = jsonObject.getString("apkdownurl");

                    new AlertDialog.Builder(UntilYouMainActivity.instance)
                            .setMessage("The current version is outdated, please download and reinstall the updated version")
                            .setPositiveButton("sure", new UpdateRetryListener(UpdateCheckState.this)).create().show();
                    UntilYouMainActivity.instance.setContentView(R.layout.activity_web);
                }
                
            } catch (Throwable e)
            {
                UntilYouMainActivity.traceLog(e.getMessage());
                retryCount++;
                if(retryCount < 3)
                {
                    checkVersion();
                }
            }

        }
    }

    @Override
    public void onTick(int elapsedMillis)
    {

    }

    @Override
    public void destroyWebView()
    {

    }
}
