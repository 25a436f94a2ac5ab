/*
 * Holds shared helpers for the Robolectric tests. reset() nulls or zeroes static fields of the
 * app's session, update-state, analytics and report-worker singletons, so each test launches as if
 * fresh. useServer() and json() wire a MockWebServer in as the version server. waitFor() and
 * idleWorker() drive the main looper and the report worker's looper so results of background work
 * become visible. Tests call reset() before starting an activity, because those static fields
 * otherwise keep values from earlier tests.
 */
package com.melvolin.untilyou;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.analytics.common.config.SdkConfig;
import app.analytics.session.core.ContextHolder;
import app.analytics.session.core.DataStore;
import app.analytics.session.core.SessionManager;
import app.analytics.session.core.SessionTracker;
import app.report.dispatch.CallbackRegistry;
import app.report.dispatch.WorkerState;
import app.session.AppInfoManager;
import app.session.SessionHandler;
import app.webbridge.UserSession;
import app.webbridge.WebBridge;
import app.webupdate.state.MainState;
import app.webupdate.state.UpdateCheckState;

import com.umeng.analytics.AnalyticsAgent;

import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Clears the app's static state between Robolectric tests, and waits for background work. */
public final class AppTestSupport {

    /**
     * Answer the tests use for an up-to-date app: isUp "0" leads to the main state, apkh5 followed
     * by apkh5CS is expected as the loaded game URL, and apkdownurl as the stored download URL;
     * tests flip isUp to "1" for the outdated path.
     */
    public static final String UP_TO_DATE = "{\"res\":\"0\",\"apkver\":\"2\",\"isUp\":\"0\","
            + "\"apkh5\":\"http://game.test/index.html?a=1\",\"apkh5CS\":\"&cs=ibuy\","
            + "\"apkdownurl\":\"http://dl.test/app.apk\",\"fb_appid\":\"1234\"}";

    public static void reset() {
        UserSession.instance = null;
        // pid goes back to "0" and downloadUrl to an empty string rather than null; a launch is
        // expected to set pid to "1001".
        UserSession.pid = "0";
        UserSession.facebookAppId = null;
        UserSession.downloadUrl = "";
        MainState.loadState = 0;
        // The MainState and UpdateCheckState singletons themselves are kept and only their
        // counters cleared, so the tests can compare against the same instances.
        MainState.instance.loadingMillis = 0;
        UpdateCheckState.instance.retryCount = 0;
        WebBridge.INSTANCE.webView = null;
        SessionHandler.appContext = null;
        SessionManager.appContext = null;
        SessionTracker.context = null;
        SessionTracker.sessionChanged = false;
        ContextHolder.context = null;
        CallbackRegistry.context = null;
        DataStore.instance = null;
        SdkConfig.Holder.INSTANCE.context = null;
        AppInfoManager.Holder.INSTANCE.context = null;
        AnalyticsAgent.Holder.INSTANCE.context = null;
        WorkerState.sender = null;
        WorkerState.workerThread = null;
        WorkerState.workerHandler = null;
    }

    /** Points the version check at the server. */
    public static void useServer(MockWebServer server) {
        System.setProperty("untilyou.versionServer", "http://127.0.0.1:" + server.getPort());
    }

    public static MockResponse json(String body) {
        // A MockResponse has status 200 unless set otherwise, so every body, even one that is not
        // JSON, arrives as a successful answer.
        return new MockResponse().setBody(body);
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline: a condition never met fails the test after about ten seconds
        // instead of hanging it.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Idling before each check runs main-thread work that background threads posted, so
            // their results are applied before the condition is tested.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The 20 ms sleep gives network and worker threads time to progress between passes.
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Runs the report worker until its queue is empty. */
    public static void idleWorker() {
        // Nothing runs when the worker thread was never started or has been cleared by reset().
        if (WorkerState.workerThread != null) {
            shadowOf(WorkerState.workerThread.getLooper()).idle();
        }
    }
}
