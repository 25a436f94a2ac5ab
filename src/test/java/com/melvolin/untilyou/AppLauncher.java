/*
 * Starts a local HTTP server that answers with the chosen JSON file and points the app's version
 * check at it through a system property. It then launches the main activity and waits until the
 * app reaches its main state, shows a dialog, or has retried the check three times. After one more
 * pass of the main looper it prints the resulting state, whether the loading box is visible, the
 * loaded WebView URL, any dialog text and the server's request counter. The server is stopped in
 * the finally block whatever the outcome.
 */
package com.melvolin.untilyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import app.webbridge.WebBridge;
import app.webupdate.state.MainState;
import app.webupdate.state.UpdateCheckState;

import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import versionserver.VersionServer;

/**
 * Opens the app under Robolectric the way a user does, against the version-server stand-in on
 * 127.0.0.1 answering with -DversionJson (default stubs/version.json), and prints what it did.
 * Not part of the test run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void run() throws Exception {
        // Sends Android log output to standard output, so the app's own logging appears next to
        // the printed summary.
        ShadowLog.stream = System.out;
        File answer = new File(System.getProperty("versionJson", "stubs/version.json"));
        // Port 0 lets the system pick a free port; the actual port is read back on the next line.
        HttpServer server = VersionServer.start(0, answer);
        // Set before the activity is built, so the version check made during launch goes to this
        // server.
        System.setProperty("untilyou.versionServer", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            UntilYouMainActivity activity = Robolectric.buildActivity(UntilYouMainActivity.class).setup().get();
            // Three outcomes end the wait; waitFor fails the run after ten seconds if none of them
            // happens.
            AppTestSupport.waitFor(() -> activity.controller.currentState == MainState.instance
                    || ShadowAlertDialog.getLatestAlertDialog() != null
                    || UpdateCheckState.instance.retryCount >= 3);
            // A short pause and one more main-looper pass let callbacks posted just after the
            // condition held run before the summary is printed.
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();

            System.out.println("==== version server answer: " + answer.getPath());
            System.out.println("==== state: " + activity.controller.currentState.getClass().getSimpleName());
            System.out.println("==== loading box visible: " + (activity.findViewById(R.id.loadingBox).getVisibility() == View.VISIBLE));
            if (WebBridge.INSTANCE.webView != null) {
                System.out.println("==== WebView loaded: " + shadowOf(WebBridge.INSTANCE.webView).getLastLoadedUrl());
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null) {
                System.out.println("==== dialog: " + shadowOf(dialog).getMessage());
            }
            System.out.println("==== version check tries: " + VersionServer.requests.get());
        } finally {
            // A stop delay of 0 closes the server at once, even when the launch or a print threw.
            server.stop(0);
        }
    }
}
