/*
 * Drives UntilYouMainActivity end to end under Robolectric, with a MockWebServer acting as the
 * version server. setUp resets the app's static state and starts a fresh server. Each test
 * enqueues answers, launches the activity and waits on the main looper for the controller state,
 * dialogs, WebView loads or log lines the app produces. The tests cover launch setup, up-to-date
 * and outdated answers, retries on bad or refused answers, the slow-load retry and the JavaScript
 * bridge named "luck_m". They also cover permission chaining, analytics and Facebook events read
 * back from logs, and session start and end times kept in preferences.
 */
package com.melvolin.untilyou;

import static com.melvolin.untilyou.AppTestSupport.UP_TO_DATE;
import static com.melvolin.untilyou.AppTestSupport.json;
import static com.melvolin.untilyou.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import app.analytics.common.config.SdkConfig;
import app.common.util.SdkUtils;
import app.webbridge.WebBridge;
import app.webupdate.state.MainState;
import app.webupdate.state.UpdateCheckState;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UntilYouMainActivityTest {
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // Must come before any launch, since the app's singletons would otherwise carry state from
        // the previous test.
        AppTestSupport.reset();
        server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        AppTestSupport.useServer(server);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private UntilYouMainActivity start() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so it
        // is fully shown when returned.
        return Robolectric.buildActivity(UntilYouMainActivity.class).setup().get();
    }

    private UntilYouMainActivity startInMainState() throws Exception {
        // Queues exactly one up-to-date answer; waitFor fails the test if the main state is not
        // reached within ten seconds.
        server.enqueue(json(UP_TO_DATE));
        UntilYouMainActivity activity = start();
        waitFor(() -> activity.controller.currentState == MainState.instance);
        return activity;
    }

    private WebView webView() {
        return WebBridge.INSTANCE.webView;
    }

    @Test
    public void launchShowsLoadingAndEntersUpdateCheck() throws Exception {
        // Holding the headers back three seconds keeps the app in the update check while the
        // launch state is asserted.
        server.enqueue(json(UP_TO_DATE).setHeadersDelay(3, java.util.concurrent.TimeUnit.SECONDS));
        ActivityController<UntilYouMainActivity> launch = Robolectric.buildActivity(UntilYouMainActivity.class).setup();
        UntilYouMainActivity activity = launch.get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingBox).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertSame(UpdateCheckState.instance, activity.controller.currentState);
        // The launch sets pid to "1001", where reset left "0".
        assertEquals("1001", app.webbridge.UserSession.pid);
        // takeRequest blocks until the app's request arrives; the path must carry the
        // apkVer_UntilYou.php query with ver and appv.
        assertTrue(server.takeRequest().getPath().startsWith("/download/apkVer_UntilYou.php?ver=2019122301&appv=1.0"));
        // A later lastTickMillis shows the controller's periodic tick is running.
        long firstTick = activity.controller.lastTickMillis;
        waitFor(() -> activity.controller.lastTickMillis > firstTick);
        waitFor(() -> activity.controller.currentState == MainState.instance);

        // Destroying the activity stops the heartbeat.
        launch.pause().stop().destroy();
        // The sleeps around the idle let already-posted messages come due and run; afterwards
        // message 101, which this file also posts to trigger the slow-load check, must no longer
        // be queued.
        Thread.sleep(50);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(100);
        assertFalse(activity.controller.hasMessages(101));
    }

    @Test
    public void upToDateAnswerLoadsTheGameWithTheBridge() throws Exception {
        UntilYouMainActivity activity = startInMainState();

        assertEquals("http://game.test/index.html?a=1&cs=ibuy", shadowOf(webView()).getLastLoadedUrl());
        // The bridge is registered under the JavaScript name "luck_m", and later tests fetch it
        // the same way to call its methods directly.
        assertTrue(shadowOf(webView()).getJavascriptInterface("luck_m") instanceof WebBridge.JsBridge);
        // loadState goes from 0 after reset to 1 once the game URL is loaded, and to 2 only after
        // the page calls onShowBaseUi, as the slow-load test shows.
        assertEquals(1, MainState.loadState);
        assertEquals("http://dl.test/app.apk", app.webbridge.UserSession.downloadUrl);
        // The up-to-date path stores "1" under fb_activity in the preferences file
        // "luck_Iudf78e3".
        assertEquals("1", activity.getSharedPreferences("luck_Iudf78e3", 0).getString("fb_activity", null));
    }

    @Test
    public void outdatedAnswerOffersTheDownload() throws Exception {
        // Same answer with isUp "1", its only difference from UP_TO_DATE.
        server.enqueue(json(UP_TO_DATE.replace("\"isUp\":\"0\"", "\"isUp\":\"1\"")));
        UntilYouMainActivity activity = start();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("The current version is outdated"));
        // The positive button is expected to start a VIEW intent for the download URL while the
        // controller stays in the update check.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://dl.test/app.apk", intent.getDataString());
        assertSame(UpdateCheckState.instance, activity.controller.currentState);
    }

    @Test
    public void badAnswersAreRetriedThreeTimesInAll() throws Exception {
        // Four bad answers are queued but only three requests are expected, so the unused fourth
        // shows the app stops after its third try.
        for (int i = 0; i < 4; i++) {
            server.enqueue(json("not json"));
        }
        start();
        waitFor(() -> UpdateCheckState.instance.retryCount == 3);
        // Waiting and idling once the count reaches three gives any further retry a chance to show
        // up in the request count.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void refusedConnectionsAreRetriedThreeTimesInAll() throws Exception {
        // With the server shut down, each connection to its old port fails.
        server.shutdown();
        start();
        waitFor(() -> UpdateCheckState.instance.retryCount == 3);
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, UpdateCheckState.instance.retryCount);
        // Each attempt is expected to log a line under "running code trace" naming
        // apkVer_UntilYou.php, so there are at least three.
        assertTrue(ShadowLog.getLogsForTag("running code trace").stream()
                .filter(l -> l.msg.contains("apkVer_UntilYou.php")).count() >= 3);
    }

    @Test
    public void slowLoadOffersRetryAndShowBaseUiHidesLoading() throws Exception {
        UntilYouMainActivity activity = startInMainState();
        // Makes the last tick look 20001 ms old, then posts message 101 so the slow-load check
        // treats the load as stalled and shows the dialog.
        activity.controller.lastTickMillis = System.currentTimeMillis() - 20001;
        activity.controller.postMessage(101, null);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Current network instability", shadowOf(dialog).getMessage().toString());
        // Loading about:blank first means the later URL check only passes if the retry button
        // loads the game URL again.
        webView().loadUrl("about:blank");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, MainState.loadState);
        assertEquals("http://game.test/index.html?a=1&cs=ibuy", shadowOf(webView()).getLastLoadedUrl());

        WebBridge.JsBridge js = (WebBridge.JsBridge) shadowOf(webView()).getJavascriptInterface("luck_m");
        // Called as the page would call it: this hides the loading box through the main looper and
        // moves loadState to 2.
        js.onShowBaseUi();
        waitFor(() -> activity.findViewById(R.id.loadingBox).getVisibility() == View.GONE);
        assertEquals(2, MainState.loadState);
    }

    @Test
    public void backKeyAndLoginResetCallTheGame() throws Exception {
        UntilYouMainActivity activity = startInMainState();
        // The back key press is expected to reach the page as the script javascript:onBack().
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(() -> "javascript:onBack()".equals(shadowOf(webView()).getLastEvaluatedJavascript()));
        // Message 145 with argument 3 becomes javascript:onloginRest(3), so the argument is passed
        // into the call as is.
        activity.controller.postMessage(145, 3);
        waitFor(() -> "javascript:onloginRest(3)".equals(shadowOf(webView()).getLastEvaluatedJavascript()));
    }

    @Test
    public void egretlibUrlsAreAnsweredFromAssets() throws Exception {
        startInMainState();
        // A new ResourceInterceptClient on the same bridge handles the egretlib request; a null
        // response would let the WebView fetch it over the network, so non-null plus a body with
        // "pid" shows the asset was served locally.
        android.webkit.WebResourceResponse response = new app.webbridge.ResourceInterceptClient(WebBridge.INSTANCE)
                .shouldInterceptRequest(webView(), "http://game.test//egretlib/idcfg.json");
        assertNotNull(response);
        assertTrue(new String(response.getData().readAllBytes()).contains("\"pid\""));
    }

    @Test
    public void permissionsAreAskedOneAfterAnother() throws Exception {
        server.enqueue(json(UP_TO_DATE));
        UntilYouMainActivity activity = start();
        // The first permission asked at launch is READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Granting it and reporting the result under code 101 is expected to trigger the next
        // request, WRITE_EXTERNAL_STORAGE under code 102.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        activity.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{0});
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);

        // An interrupted request arrives with empty arrays and is taken as cancelled.
        activity.onRequestPermissionsResult(102, new String[0], new int[0]);
        // No new request follows, so the last request is still the one with code 102.
        assertEquals(102, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void referrerReceiverIsRegisteredForInstallReferrer() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
        intent.setPackage("com.melvolin.untilyou");
        // Robolectric resolves receivers from the manifest; get(0) expects
        // UntilYouReferrerReceiver to be the first match for this action in the package.
        assertEquals(UntilYouReferrerReceiver.class.getName(), org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name);
    }

    @Test
    public void jsBridgeCallsReachTheApp() throws Exception {
        UntilYouMainActivity activity = startInMainState();
        WebBridge.JsBridge js = (WebBridge.JsBridge) shadowOf(webView()).getJavascriptInterface("luck_m");
        assertEquals("1001", js.getPid());
        // getUD is expected to start with "##", and getEIEM to be 32 lowercase hex digits.
        assertEquals("##", js.getUD().substring(0, 2));
        assertTrue(js.getEIEM().matches("[0-9a-f]{32}"));

        // A wa.me link with flag 1 shows a toast asking to install Whatsapp, since the test
        // environment has no such app; flag 0 opens the URL in a started activity.
        js.go2Url("https://wa.me/1", 1);
        assertEquals("Please install Whatsapp", ShadowToast.getTextOfLatestToast());
        js.go2Url("http://help.test/", 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("http://help.test/", shadowOf(activity).getNextStartedActivity().getDataString());

        // The copied text must come back as the first item of the primary clip.
        js.copyToClipboard("code-7");
        android.content.ClipboardManager clipboard = activity.getSystemService(android.content.ClipboardManager.class);
        assertEquals("code-7", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // goJFQ(1) is expected to open the offer wall exactly once, seen as one log line under
        // "OfferWall".
        js.goJFQ(1);
        assertEquals(1, ShadowLog.getLogsForTag("OfferWall").size());
    }

    @Test
    public void gameEventsReachFirebaseAndFacebook() throws Exception {
        startInMainState();
        WebBridge.JsBridge js = (WebBridge.JsBridge) shadowOf(webView()).getJavascriptInterface("luck_m");
        // The three-argument "play" call is expected to log ecommerce_purchase with item_id, value
        // 9.5 and currency USD first; the two-argument "register" call logs sign_up second.
        js.onEvent_andironsBranch("play", "item-42", 9.5);
        js.onEvent_andironsBranch("register", "item-7");

        String purchase = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(purchase.startsWith("ecommerce_purchase"));
        assertTrue(purchase.contains("item_id=item-42") && purchase.contains("value=9.5") && purchase.contains("currency=USD"));
        String signUp = ShadowLog.getLogsForTag("FirebaseAnalytics").get(1).msg;
        assertTrue(signUp.startsWith("sign_up") && signUp.contains("item_id=item-7"));
        // facebookEvents() yields only event names, so these check that both events were logged
        // without looking at their parameters.
        assertTrue(facebookEvents().contains("fb_mobile_purchase"));
        assertTrue(facebookEvents().contains("fb_mobile_complete_registration"));
    }

    @Test
    public void activationIsSentOnceAcrossLaunches() throws Exception {
        UntilYouMainActivity first = startInMainState();
        // The launch is expected to configure the analytics SDK with this key, the channel "ibuy"
        // and the main-process flag set.
        assertEquals("YOUR_UMENG_APP_KEY", SdkConfig.Holder.INSTANCE.appKey);
        assertEquals("ibuy", SdkConfig.Holder.INSTANCE.channel);
        assertTrue(SdkConfig.Holder.INSTANCE.mainProcess);
        // The activation is sent once here; the second launch must not send it again, so exactly
        // one fb_mobile_activate_app line is expected.
        first.activateApp();

        // reset clears only static fields; preferences and logs stay within the test, which lets
        // the second launch see the first activation.
        AppTestSupport.reset();
        AppTestSupport.useServer(server);
        startInMainState();
        assertEquals(1, facebookEvents().stream().filter("fb_mobile_activate_app"::equals).count());
    }

    @Test
    public void resumeAndPauseStartAndEndASession() throws Exception {
        server.enqueue(json(UP_TO_DATE));
        ActivityController<UntilYouMainActivity> controller = Robolectric.buildActivity(UntilYouMainActivity.class).setup();
        // Session data is written on the report worker thread, so its looper is run before the
        // preferences are read.
        AppTestSupport.idleWorker();
        SharedPreferences preferences = SdkUtils.getPreferences(controller.get());
        assertNotNull(preferences.getString("session_id", null));
        assertTrue(preferences.getLong("a_start_time", 0) > 0);
        // The read defaults to -1, so 0 shows the end time was written as 0 at session start
        // rather than being absent.
        assertEquals(0, preferences.getLong("a_end_time", -1));

        // Pausing ends the session, which must record an end time no earlier than the start time.
        controller.pause();
        AppTestSupport.idleWorker();
        assertTrue(preferences.getLong("a_end_time", 0) >= preferences.getLong("a_start_time", 0));
    }

    private java.util.List<String> facebookEvents() {
        // Log lines under "FacebookAppEvents" start with the event name followed by a space, so
        // the first word is the name.
        return ShadowLog.getLogsForTag("FacebookAppEvents").stream().map(l -> l.msg.split(" ")[0])
                .collect(java.util.stream.Collectors.toList());
    }
}
