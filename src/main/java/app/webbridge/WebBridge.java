/*
 * Connects the game WebView to native code. One shared WebBridge holds the container, WebView and
 * context, and its inner JsBridge exposes the methods that page JavaScript calls. Those methods
 * either answer directly (user data, pid, device hash) or pass work on through
 * controller.postMessage using codes 102, 110, 200 and 400, which GameMessageHandler handles.
 * Analytics calls go straight to the activity's logging helpers. UntilYouMainActivity.instance,
 * and for clipboard copying the context field, must be set before the page calls in.
 */
package app.webbridge;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvolin.untilyou.UntilYouMainActivity;

import app.support.text.builder.StringBuilders;
import app.web.bridge.game.runtime.IdGenerator;
import app.webupdate.state.MainState;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WebBridge {

    public boolean ready = false;
    /**
     * Eagerly created shared bridge; GameMessageHandler reads its webView field to run JavaScript.
     */
    public static final WebBridge INSTANCE = new WebBridge();
    public RelativeLayout container;
    /**
     * These are assigned outside this class. GameMessageHandler checks webView for null and for a
     * parent before evaluating script.
     */
    public WebView webView;
    public Context context;

    public WebBridge() {
        new BridgeHandler(this);
        ready = false;
    }

    /**
     * Asks the package manager for the package's info. A NameNotFoundException leaves packageInfo
     * null and gives false. Because the method is static and synchronized, concurrent checks queue
     * on the WebBridge class.
     */
    public static synchronized boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }

    }

    public class JsBridge {

        /**
         * In the two-argument form, "register" and "play" are logged as "sign_up" and
         * "ecommerce_purchase", each with a matching appEventsLogger event. Any other event name
         * is logged unchanged with no logger event.
         */
        @JavascriptInterface
        public void onEvent_andironsBranch(String event,String InventoryId) {
            if(event.equals("register")){
                UntilYouMainActivity.instance.logItemEvent(InventoryId,"sign_up");
                UntilYouMainActivity.instance.appEventsLogger.logEvent("fb_mobile_complete_registration", null);
            }
            else if(event.equals("play")){
                UntilYouMainActivity.instance.logItemEvent(InventoryId,"ecommerce_purchase");
                UntilYouMainActivity.instance.appEventsLogger.logEvent("fb_mobile_purchase", null);
            }
            else{
                UntilYouMainActivity.instance.logItemEvent(InventoryId,event);
            }
        }

        /**
         * The three-argument form adds paysum as the logged value for "play" and "enterPlay". Only
         * "register", "play" and "enterPlay" are handled; any other event is dropped.
         */
        @JavascriptInterface
        public void onEvent_andironsBranch(String event,String InventoryId,double paysum) {
                   if(event.equals("register")){
                       UntilYouMainActivity.instance.logItemEvent(InventoryId,"sign_up");
                    UntilYouMainActivity.instance.appEventsLogger.logEvent("fb_mobile_complete_registration", null);
           }
            else if(event.equals("play")){
                       UntilYouMainActivity.instance.logValueEvent(InventoryId,"ecommerce_purchase",paysum);
                    UntilYouMainActivity.instance.appEventsLogger.logEvent("fb_mobile_purchase", null);
           }
                else if(event.equals("enterPlay")){
                    UntilYouMainActivity.instance.logValueEvent(InventoryId,"add_payment_info",paysum);
                    UntilYouMainActivity.instance.appEventsLogger.logEvent("fb_mobile_add_payment_info", null);
                }


        }

        @JavascriptInterface
        public String getUD(){
            // Both values come from the session singleton, which loads them from preferences on
            // first use.
            String userid = UserSession.getInstance().userId;
            String userkey = UserSession.getInstance().signToken;

            // Fields are joined with "#" and the third is left empty: user "42" with token "abc"
            // gives "42#abc##0".
            String url = userid + "#" + userkey + "#" + "#" + "0";
            UntilYouMainActivity.traceLog("请求了结果:" + userid);

            return url;
        }


        @JavascriptInterface
        public void go2Url(String url,int type) {

            // Types 1 and 2 each need a specific messaging app's package; if it is missing, a
            // toast is shown and nothing opens. Other types skip both checks.
            if (type == 1 && !isPackageInstalled(UntilYouMainActivity.instance, "com.whatsapp")) {
                Toast.makeText(UntilYouMainActivity.instance, "Please install Whatsapp", Toast.LENGTH_SHORT).show();
                return;
            }
            if (type == 2 && !isPackageInstalled(UntilYouMainActivity.instance, "com.facebook.orca")) {
                Toast.makeText(UntilYouMainActivity.instance, "Please install Messenger", Toast.LENGTH_SHORT).show();
                return;
            }
            // Message 200 opens the URL on the controller's handler rather than on this bridge
            // thread.
            UntilYouMainActivity.instance.controller.postMessage(200, url);
        }

        @JavascriptInterface
        public void showCPAd() {
        }

        @JavascriptInterface
        public void showLog(String log) {
            UntilYouMainActivity.traceLog(log);
        }

        @JavascriptInterface
        public void uploadEvent(String evtContent) {
            UntilYouMainActivity.traceLog("上传事件：" + evtContent);
            // The raw event text is traced and then forwarded as message 400.
            UntilYouMainActivity.instance.controller.postMessage(400, evtContent);
        }

        // MD5 of SDK level, android id and build properties; a random id if none are available
        @JavascriptInterface
        public String getEIEM() {
            Context ctx = UntilYouMainActivity.instance;
            String result = "";
            StringBuilder builder = new StringBuilder();
            String androidId;
            try {
                androidId = Settings.Secure.getString(ctx.getContentResolver(), "android_id");
            } catch (Exception e) {
                e.printStackTrace();
                androidId = "";
            }
            String serial;
            try {
                serial = Build.SERIAL;
            } catch (Exception e) {
                e.printStackTrace();
                serial = "";
            }
            String buildInfo;
            try {
                buildInfo = Build.BOARD + "#" + Build.BRAND + "#" + Build.CPU_ABI + "#" + Build.HARDWARE + "#" + Build.ID + "#"
                        + Build.MODEL + "#" + Build.DISPLAY + "#" + Build.SERIAL;
            } catch (Exception e) {
                e.printStackTrace();
                buildInfo = "";
            }
            // The hash source is the SDK level followed by the android id, the serial and the
            // '#'-joined build fields. Each field is skipped when empty, and a lookup that throws
            // counts as empty.
            builder.append(Build.VERSION.SDK_INT);
            if (androidId != null && androidId.length() > 0) {
                builder.append(androidId);
            }
            if (serial != null && serial.length() > 0) {
                builder.append(serial);
            }
            if (buildInfo != null && buildInfo.length() > 0) {
                builder.append(buildInfo);
            }
            if (builder.length() > 0) {
                String source = builder.toString();
                if (!source.equals("")) {
                    try {
                        byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes());
                        StringBuilder hex = new StringBuilder();
                        for (int i = 0; i < digest.length; i++) {
                            // Masking with 0xff stops sign extension, and single digits are
                            // zero-padded, so each byte becomes two lowercase hex characters. For
                            // example, -1 becomes "ff" and 10 becomes "0a", for a 32-character
                            // result.
                            String part = Integer.toHexString(digest[i] & 0xff);
                            if (part.length() == 1) {
                                part = "0" + part;
                            }
                            hex.append(part);
                        }
                        result = hex.toString();
                    } catch (NoSuchAlgorithmException e) {
                        // Without an MD5 provider the result stays the empty string.
                        e.printStackTrace();
                    }
                }
            } else {
                StringBuilder prefixed = StringBuilders.newBuilder("RUe");
                char[] chars = new char[17];
                int maxIndex = IdGenerator.alphabet.length - 1;
                for (int i = 0; i < 17; i++) {
                    chars[i] = IdGenerator.alphabet[IdGenerator.random.nextInt(maxIndex + 1)];
                }
                result = prefixed.append(new String(chars)).toString();
            }
            return result;
        }

        @JavascriptInterface
        public void copyToClipboard(String str) {
            // Relies on WebBridge.context being set beforehand. The clip has no label, and the
            // confirmation toast appears only for a non-empty string.
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, str);
            clipboard.setPrimaryClip(clip);
            if(!TextUtils.isEmpty(str))
                Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void reLogin(String uName,String pass) {
            // Only traces the user name; no login is started here.
            UntilYouMainActivity.traceLog("请求重新登陆 用户名:" + uName);
        }

        @JavascriptInterface
        public void bangD(String uName,String pass) {
            UntilYouMainActivity.traceLog("请求绑定 用户:" + uName);
        }


        @JavascriptInterface
        public void onShowBaseUi() {
            UntilYouMainActivity.traceLog("页面已经初始化完成 显示Web");
            // Sets MainState.loadState to 2, then posts 102 so the handler's thread hides the
            // loading box.
            MainState.loadState = 2;
            UntilYouMainActivity.instance.controller.postMessage(102, null);
        }

        @JavascriptInterface
        public String getPid() {
            return UserSession.pid;
        }

        @JavascriptInterface
        public void loadAdVideo(int id,int type) {
            UntilYouMainActivity.traceLog("请求视频广告 奖品ID:" + id  + ",type=" + type);
            // Hand-built JSON such as {"id":5,"type":1}. Both values are ints, so no escaping is
            // needed, and message 110 parses it back.
            String content = "{" + "\"id\":"+ id + "," + "\"type\":"+ type + "}";
            UntilYouMainActivity.instance.controller.postMessage(110, content);
        }

        @JavascriptInterface
        public void goJFQ(int type) {
            // Only type 1 opens OfferWall; any other type does nothing.
            if(type == 1) {
                OfferWall.INSTANCE.open(UntilYouMainActivity.instance);
            }
        }

    }

    public static class BridgeHandler extends Handler {

        public BridgeHandler(WebBridge bridge) {
            super();
            new WeakReference<>(bridge);
        }
    }
}
