/*
 * Sets up the app's main screen and the background systems it depends on. onCreate runs a one-time
 * block, guarded per activity object by initialized, that does several things in order. It
 * publishes the activity as the static instance, starts a GameMessageHandler ticked by a 15 ms
 * Timer and moves it into UpdateCheckState. It then requests permissions, configures the Umeng
 * analytics, push and share modules mostly through reflection, and reads a product id into
 * UserSession.pid. onPause and onResume report page and session timing to AnalyticsAgent using the
 * SdkConfig filled in onCreate. The back key and permission results are routed to the controller
 * and PermissionRequester.
 */
package com.melvolin.untilyou;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import app.webbridge.GameMessageHandler;
import app.webbridge.HeartbeatTask;
import app.webbridge.PermissionRequester;
import app.webbridge.UserSession;
import app.main.webbridge.webupdate.service.WebState;
import app.webupdate.state.UpdateCheckState;

import app.analytics.common.config.SdkConfig;
import app.analytics.common.device.DeviceConfig;

import com.facebook.FacebookSdk;
import com.facebook.PublishInstallTask;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.umeng.analytics.AnalyticsAgent;
import com.umeng.analytics.PageTracker;
import com.umeng.commonsdk.AnalyticsConfig;
import com.umeng.commonsdk.ConfigStore;
import com.umeng.commonsdk.DeviceInfo;
import com.umeng.commonsdk.LogSettings;
import com.umeng.commonsdk.MainProcessComponent;
import com.umeng.commonsdk.Switches;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Objects;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class UntilYouMainActivity extends Activity {
    /**
     * Stays null until activateApp runs, and that null check is what makes activateApp act only
     * once per activity object.
     */
    public AppEventsLogger appEventsLogger;
    public FirebaseAnalytics firebaseAnalytics;
    /**
     * This is an instance field, so each new activity object starts with it false, runs the setup
     * block again, and replaces the static instance, the controller and the timer.
     */
    public boolean initialized = false;

    /**
     * Set in onCreate. activateApp and onRequestPermissionsResult reach the activity through it,
     * so both need onCreate to have run first.
     */
    public static UntilYouMainActivity instance = null;

    /**
     * Logs at error level under a fixed tag with dashes around the text, so traceLog("boot")
     * prints "----------boot----------". requireNonNull throws only if UserSession.getInstance()
     * returns null.
     */
    public static void traceLog(String s) {
        Objects.requireNonNull(UserSession.getInstance());
        Log.e("running code trace", "----------" + s + "----------");
    }

    /**
     * Only forwards to super; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs only while appEventsLogger is null, so the activation events go out at most once per
     * activity object. The logger is created on both branches.
     */
    public void activateApp()
    {
        if (this.appEventsLogger == null)
        {
            // With no Facebook app id, a logger is still created but no install is published, no
            // events are logged and the preference is not written.
            if (UserSession.facebookAppId != null)
            {
                // fbActivity must not be null or equals throws. The value "1" skips both the
                // install publish and the activation events below.
                if (!UserSession.getInstance().fbActivity.equals("1"))
                {
                    FacebookSdk.getExecutor().execute(new PublishInstallTask(getApplicationContext(), UserSession.facebookAppId));
                }
                FacebookSdk.setApplicationId(UserSession.facebookAppId);
                this.appEventsLogger = AppEventsLogger.newLogger(this);

                if (!UserSession.getInstance().fbActivity.equals("1"))
                {
                    this.appEventsLogger.logEvent("fb_mobile_activate_app", null);
                    // Log achievement event.
                    Bundle params = new Bundle();
                    params.putString("fb_description", "OpenApplication");
                    this.appEventsLogger.logEvent("fb_mobile_achievement_unlocked", params);
                    Objects.requireNonNull(UserSession.getInstance());
                    // Goes through the static instance rather than this, so instance must already
                    // be set. The "1" stored under fb_activity persists the fact that activation
                    // was logged.
                    UntilYouMainActivity.instance.getSharedPreferences("luck_Iudf78e3", MODE_PRIVATE).edit()
                            .putString("fb_activity", "1").apply();
                }
            }
            else
            {
                this.appEventsLogger = AppEventsLogger.newLogger(this);
            }
        }
    }

    /**
     * The event name doubles as CONTENT_TYPE and ITEM_NAME is fixed. For example,
     * logItemEvent("7", "spin") logs event "spin" with item_id "7", item_name "spinpro" and
     * content_type "spin". firebaseAnalytics must have been set by onCreate or this throws
     * NullPointerException.
     */
    public void logItemEvent(String id, String name){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "spinpro");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, name);
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * Builds the same bundle as logItemEvent and adds VALUE and a fixed currency, so a value of
     * 0.99 is reported as 0.99 USD.
     */
    public void logValueEvent(String id, String name, double value){
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "spinpro");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, name);
        params.putDouble(FirebaseAnalytics.Param.VALUE, value);
        params.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        firebaseAnalytics.logEvent(name, params);
    }

    /**
     * Created in onCreate. HeartbeatTask shares it, and onKeyDown and onRequestPermissionsResult
     * dereference it without a null check.
     */
    public GameMessageHandler controller;
    /**
     * Non-null only after onCreate's setup block has run; onDestroy cancels it.
     */
    public Timer heartbeatTimer;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web);

        // Keeps the screen awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // This sits outside the initialized guard, so every onCreate refreshes the Firebase
        // instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        if (!initialized) {
            initialized = true;
            instance = this;
            controller = new GameMessageHandler();
            // The controller and its tick time are ready before the timer is scheduled, because
            // the first heartbeat runs with no delay.
            controller.lastTickMillis = System.currentTimeMillis();
            // The heartbeat fires immediately, then every 15 ms, on the Timer's own thread, until
            // onDestroy cancels it.
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new HeartbeatTask(controller), 0L, 15L);

            // Switch the controller to the update check state.
            UpdateCheckState updateCheckState = UpdateCheckState.instance;
            WebState currentState = controller.currentState;
            // Skipped when the update-check state is already current, so start() is not repeated.
            // Otherwise the old state exits before the new one enters.
            if (currentState != updateCheckState) {
                if (currentState != null) {
                    currentState.destroyWebView();
                }
                updateCheckState.start();
                controller.currentState = updateCheckState;
            }
            // Runs after the state switch. The user's answers come back through
            // onRequestPermissionsResult.
            PermissionRequester.instance.requestPermissions(this);

            // Umeng SDK initialization.
            String appKey = "YOUR_UMENG_APP_KEY";
            String channel = "ibuy";
            try {
                Context applicationContext = getApplicationContext();
                // Whether this is the main process is asked here and again before AnalyticsConfig,
                // the b.d.b.b init and the SdkConfig flag.
                if (DeviceConfig.isMainProcess(applicationContext)) {
                    MainProcessComponent.getInstance().start(applicationContext);
                }
                // These checks test the literals themselves. The manifest values are read only if
                // those literals are empty.
                if (TextUtils.isEmpty("YOUR_UMENG_APP_KEY")) {
                    appKey = ConfigStore.getManifestAppKey(applicationContext);
                }
                if (TextUtils.isEmpty("ibuy")) {
                    channel = ConfigStore.getManifestChannel(applicationContext);
                }
                // Any empty channel becomes "Unknown", so saveChannel is not given an empty
                // string.
                if (TextUtils.isEmpty(channel)) {
                    channel = "Unknown";
                }
                ConfigStore.saveChannel(applicationContext, channel);
                if (DeviceConfig.isMainProcess(applicationContext)) {
                    AnalyticsConfig.onMainProcessConfigured();
                }
                try {
                    // Each reflective group has its own catch, so a missing class or method skips
                    // only that group. The Class object is passed as receiver, which invoke
                    // ignores for static methods.
                    Class agentClass = Class.forName("b.d.a.c");
                    Method initMethod = agentClass.getDeclaredMethod("init", Context.class);
                    if (initMethod != null) {
                        initMethod.setAccessible(true);
                        initMethod.invoke(agentClass, applicationContext);
                    }
                    // This only checks that UMGameAgent is present. If it is absent, the exception
                    // skips setGameScenarioType and the flag check below.
                    Class.forName("com.umeng.analytics.game.UMGameAgent");
                    Method scenarioMethod = agentClass.getDeclaredMethod("setGameScenarioType", Context.class);
                    if (scenarioMethod != null) {
                        scenarioMethod.setAccessible(true);
                        scenarioMethod.invoke(agentClass, applicationContext);
                    }
                    // disableExceptionCatch runs only when Switches.flags contains "e".
                    if (Switches.flags.indexOf("e") >= 0) {
                        Class agentClassAgain = Class.forName("b.d.a.c");
                        Method disableMethod = agentClassAgain.getDeclaredMethod("disableExceptionCatch");
                        if (disableMethod != null) {
                            disableMethod.setAccessible(true);
                            disableMethod.invoke(agentClassAgain);
                        }
                    }
                } catch (Throwable ignored) {}
                try {
                    // Copies the final appKey and channel into the push module's
                    // MessageSharedPrefs instance. Unlike the surrounding blocks, only Exception
                    // is caught here.
                    Class prefsClass = Class.forName("com.umeng.message.MessageSharedPrefs");
                    Method getInstanceMethod = prefsClass.getDeclaredMethod("getInstance", Context.class);
                    if (getInstanceMethod != null) {
                        Object prefs = getInstanceMethod.invoke(prefsClass, applicationContext);
                        if (prefs != null) {
                            Method setAppKeyMethod = prefsClass.getDeclaredMethod("setMessageAppKey", String.class);
                            if (setAppKeyMethod != null) {
                                setAppKeyMethod.setAccessible(true);
                                setAppKeyMethod.invoke(prefs, appKey);
                            }
                            Method setChannelMethod = prefsClass.getDeclaredMethod("setMessageChannel", String.class);
                            if (setChannelMethod != null) {
                                setChannelMethod.setAccessible(true);
                                setChannelMethod.invoke(prefs, channel);
                            }
                            if (!TextUtils.isEmpty("")) {
                                Method setSecretMethod = prefsClass.getDeclaredMethod("setMessageAppSecret", String.class);
                                if (setSecretMethod != null) {
                                    setSecretMethod.setAccessible(true);
                                    setSecretMethod.invoke(prefs, "");
                                }
                            }
                        }
                    }
                } catch (Exception ignored) {}
                try {
                    // Stores appKey in the share API's static APPKEY field, then calls its init
                    // with the same key. init is skipped when findClass returns null.
                    Class shareClass = AnalyticsConfig.findClass("com.umeng.socialize.UMShareAPI");
                    AnalyticsConfig.setStaticField(shareClass, "APPKEY", appKey);
                    if (shareClass != null) {
                        Method initMethod = shareClass.getDeclaredMethod("init", Context.class, String.class);
                        if (initMethod != null) {
                            initMethod.setAccessible(true);
                            initMethod.invoke(shareClass, applicationContext, appKey);
                        }
                    }
                } catch (Throwable ignored) {}
                // Everything in this block, including SdkConfig setup, is skipped when appKey is
                // empty.
                if (!TextUtils.isEmpty(appKey)) {
                    ConfigStore.saveAppKey(applicationContext, appKey);
                    String storedKey = ConfigStore.getLastAppKey(applicationContext);
                    // The last key is rewritten only when it changes. A stored "A" with appKey "B"
                    // saves "B"; a stored "B" causes no write.
                    if (!TextUtils.isEmpty(appKey) && !appKey.equals(storedKey)) {
                        ConfigStore.saveLastAppKey(applicationContext, appKey);
                    }
                    LogSettings.setLevel(1);
                    try {
                        Class errorClass = Class.forName("com.umeng.error.UMError");
                        Method initMethod = errorClass.getDeclaredMethod("init", Context.class);
                        if (initMethod != null) {
                            initMethod.setAccessible(true);
                            initMethod.invoke(errorClass, applicationContext);
                        }
                    } catch (Throwable ignored) {}
                    if (DeviceConfig.isMainProcess(applicationContext)) {
                        try {
                            // Unlike the other reflective inits, b.d.b.b is initialized only in
                            // the main process.
                            Class commonClass = Class.forName("b.d.b.b");
                            Method initMethod = commonClass.getDeclaredMethod("init", Context.class);
                            if (initMethod != null) {
                                initMethod.setAccessible(true);
                                initMethod.invoke(commonClass, applicationContext);
                            }
                        } catch (Throwable ignored) {}
                    }
                    try {
                        // getMethod finds only public methods, and a null receiver suits the
                        // static init. This passes the activity itself rather than the application
                        // context.
                        Method method = Class.forName("com.umeng.visual.UMVisualAgent")
                                .getMethod("init", Context.class, String.class);
                        if (!TextUtils.isEmpty(appKey)) {
                            method.invoke(null, this, appKey);
                        }
                    } catch (ClassNotFoundException notFound) {
                        // VisualHelper is tried only when UMVisualAgent is absent; any other
                        // failure of the first attempt is swallowed without a fallback.
                        try {
                            Class.forName("com.umeng.analytics.vismode.event.VisualHelper")
                                    .getMethod("init", Context.class).invoke(null, this);
                        } catch (Exception ignored) {}
                    } catch (Throwable ignored) {}
                    String deviceInfo = DeviceInfo.describe(applicationContext);
                    String appInfo = ConfigStore.getAppInfo(applicationContext);
                    boolean enabled = DeviceConfig.isMainProcess(applicationContext);
                    // Setting config.context switches onPause and onResume to read the cached
                    // config.mainProcess instead of calling DeviceConfig.isMainProcess each time.
                    SdkConfig config = SdkConfig.Holder.INSTANCE;
                    config.initMode = 1;
                    config.appKey = appKey;
                    config.channel = channel;
                    config.deviceInfo = deviceInfo;
                    config.appInfo = appInfo;
                    config.mainProcess = enabled;
                    if (applicationContext != null) {
                        config.context = applicationContext.getApplicationContext();
                    }
                    synchronized (AnalyticsConfig.lock) {}
                }
            } catch (Throwable ignored) {}
            UserSession.getInstance();

            // Read the product id from assets/idcfg.json.
            Context baseContext = getBaseContext();
            // Lines are joined without separators, which JSON parsing does not need. A missing
            // file is logged and leaves the text empty. The reader is closed on both paths.
            StringBuilder builder = new StringBuilder();
            AssetManager assets = baseContext.getAssets();
            // try-with-resources closes the reader even when readLine throws.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open("idcfg.json")))) {
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    builder.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            String configText = builder.toString();
            if (configText != null && configText != "") {
                try {
                    // UserSession.pid keeps its previous value when the text is not valid JSON or
                    // has no "pid" key. For example, {"pid":"42"} sets it to "42".
                    UserSession.pid = new JSONObject(configText).getString("pid");
                } catch (JSONException ignored) {}
            }
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stops the heartbeat thread; without this, HeartbeatTask would keep running against the
        // controller after the activity is gone. heartbeatTimer is non-null because each activity
        // object runs the setup block.
        heartbeatTimer.cancel();
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent instead of the one that first
        // launched the activity.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // For the back key super is not called, so the default back handling does not run and
        // the controller receives message 105 instead. controller must have been created in
        // onCreate.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            controller.postMessage(105, 0);
            return false;
        }
        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onPause()
    {
        super.onPause();
        AnalyticsAgent agent = AnalyticsAgent.Holder.INSTANCE;
        Objects.requireNonNull(agent);
        // The agent's context is filled lazily from the application context on the first pause or
        // resume.
        if (agent.context == null) {
            agent.context = getApplicationContext();
        }
        Context agentContext = agent.context;
        boolean enabled;
        if (agentContext != null) {
            SdkConfig config = SdkConfig.Holder.INSTANCE;
            // Until onCreate's init has stored config.context, DeviceConfig.isMainProcess is asked
            // directly.
            enabled = config.context != null ? config.mainProcess : DeviceConfig.isMainProcess(agentContext.getApplicationContext());
        } else {
            // This branch is reached only if getApplicationContext returned null; it falls back to
            // the cached flag.
            enabled = SdkConfig.Holder.INSTANCE.mainProcess;
        }
        if (enabled) {
            try {
                // agent.init(this) runs unless both initialized and configured are true.
                if (!agent.initialized || !agent.configured) {
                    // Initializing here lets onPause work even if onResume has not set up the
                    // agent.
                    agent.init(this);
                }
                // Ends page timing under the class name that onResume used as the key in
                // resumeTimes, then ends the session.
                agent.pageTracker.onPageEnd(getClass().getName());
                agent.onSessionEnd();
            } catch (Throwable ignored) {}
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionRequester permissionRequester = PermissionRequester.instance;
        Objects.requireNonNull(permissionRequester);
        // Only request codes 101 and 102 are handled. An interrupted request arrives with empty
        // arrays and counts as cancelled.
        if ((requestCode != 101 && requestCode != 102) || grantResults.length == 0) {
            return;
        }
        boolean granted;
        // Only the first result is checked directly. If it is granted, every entry in
        // permissionRequester.permissions is checked again with checkSelfPermission.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            PermissionRequester.PermissionEntry[] entries = permissionRequester.permissions;
            int count = entries.length;
            int j = 0;
            for (;;)
            {
                if (j >= count) {
                    granted = true;
                    break;
                }

                // Every listed entry must also be granted. The first entry that is not ends the
                // scan.
                if (checkSelfPermission(entries[j].permission) != PackageManager.PERMISSION_GRANTED)
                {
                    granted = false;
                    break;
                }
                j += 1;
            }

            // With three entries and the second one denied, the loop stops at j = 1 with granted
            // false and the whole list is requested again.
            if (granted) {
                if (instance.controller.getCurrentState() != null) {
                    instance.controller.getCurrentState();
                }
                return;
            }
            // A partial grant requests the full list again, not just the missing permissions.
            permissionRequester.requestPermissions(this);
            return;
        }

        // When the first result is denied, nothing is requested again.
        final String permission = permissions[0];
        // The rationale query exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            shouldShowRequestPermissionRationale(permission);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Mirrors onPause: the same lazy context, the same main-process test and the same agent
        // init before starting the session.
        AnalyticsAgent agent = AnalyticsAgent.Holder.INSTANCE;
        Objects.requireNonNull(agent);
        if (agent.context == null) {
            agent.context = getApplicationContext();
        }
        Context agentContext = agent.context;
        boolean enabled;
        if (agentContext != null) {
            SdkConfig config = SdkConfig.Holder.INSTANCE;
            enabled = config.context != null ? config.mainProcess : DeviceConfig.isMainProcess(agentContext.getApplicationContext());
        } else {
            enabled = SdkConfig.Holder.INSTANCE.mainProcess;
        }
        if (enabled) {
            try {
                if (!agent.initialized || !agent.configured) {
                    agent.init(this);
                }
                PageTracker pageTracker = agent.pageTracker;
                String className = getClass().getName();
                Objects.requireNonNull(pageTracker);
                // A blank class name records no resume time. Otherwise the time is stored under
                // the same key that onPause passes to onPageEnd.
                if (!TextUtils.isEmpty(className)) {
                    synchronized (pageTracker.resumeTimes) {
                        pageTracker.resumeTimes.put(className, System.currentTimeMillis());
                    }
                }
                agent.onSessionStart();
            } catch (Throwable ignored) {}
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
