/*
 * Receives numbered events and callbacks from the dispatch layer and turns each into work on the
 * session, event-store and app-info singletons. getInstance records an application context once
 * and returns the one shared handler, whose handleEvent picks the work through switches nested by
 * code; codes it does not list are ignored. Session state is shared through SessionTracker statics
 * such as sessionId and sessionChanged, and through two flags on SessionManager guarded by its
 * lock. Event 4352 sets or clears sessionChanged, which 4103 later reads and clears, and the flags
 * those two events set decide which rebuild events onNetworkAvailable sends. Most branches swallow
 * every Throwable, so a failure leaves state as far as it got.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.analytics.common.config.SdkConfig;
import app.analytics.common.device.DeviceConfig;
import app.analytics.common.dispatch.DispatchManager;
import app.analytics.common.dispatch.EventHandler;
import app.analytics.common.dispatch.ReportCallback;
import app.analytics.session.cache.EventCache;
import app.analytics.session.core.DataStore;
import app.analytics.session.core.EventFlusher;
import app.analytics.session.core.EventSaver;
import app.analytics.session.core.SessionIdManager;
import app.analytics.session.core.SessionManager;
import app.analytics.session.core.SessionTracker;
import app.common.util.SdkUtils;

import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SessionHandler implements ReportCallback, EventHandler {

    /**
     * Set only by getInstance, from the first non-null context it sees; later contexts are
     * ignored. The callbacks use it to look up SessionManager, while the event cases use
     * SessionManager.appContext instead.
     */
    public static Context appContext;

    /**
     * Private, so the only instance is the one held by Holder.
     */
    private SessionHandler() {
    }

    /**
     * Stores the application context of the first non-null argument rather than the argument
     * itself; a null argument is allowed and still returns the shared instance.
     */
    public static SessionHandler getInstance(Context context) {
        if (SessionHandler.appContext == null && context != null) {
            SessionHandler.appContext = context.getApplicationContext();
        }

        return SessionHandler.Holder.INSTANCE;
    }

    @Override
    public JSONObject collectData(long v) {
        // Delegates to SessionManager with the value unchanged; if getInstance has never seen a
        // context, a null context is passed on.
        return SessionManager.getInstance(SessionHandler.appContext).collect(v);
    }

    @Override
    public void onPrepare() {
        // Only creates or fetches the SessionManager; requireNonNull throws NullPointerException
        // if none is returned.
        Objects.requireNonNull(SessionManager.getInstance(SessionHandler.appContext));
    }

    @Override
    public void onNetworkAvailable() {
        SessionManager manager = SessionManager.getInstance(SessionHandler.appContext);
        Objects.requireNonNull(manager);
        // Nothing is rebuilt until SessionManager holds a context. The two checks are independent,
        // so both events are sent when both kinds of session have started.
        if(SessionManager.appContext != null) {
            // Reads the flag that event 4352 sets under the same lock, and the event is sent while
            // the lock is still held.
            synchronized(manager.lock) {
                if(manager.instantSessionStarted) {
                    SdkUtils.log("MobclickRT", "--->>> network is now available, rebuild instant session data packet.");
                    Context context = SessionManager.appContext;
                    // Called for its side effect of recording the context before the event is sent
                    // with the shared handler as target.
                    getInstance(context);
                    SdkUtils.sendEvent(context, 4353, SessionHandler.Holder.INSTANCE, null);
                }
            }

            // This flag is set by event 4103; the event sent here, 4354, prepares, refreshes and
            // sends data again.
            synchronized(manager.lock) {
                if(manager.sessionStarted) {
                    Context context = SessionManager.appContext;
                    getInstance(context);
                    SdkUtils.sendEvent(context, 4354, SessionHandler.Holder.INSTANCE, null);
                }
            }
        }
    }

    @Override
    public void onData(Object data) {
        // Passes data to SessionManager.process without inspecting it.
        SessionManager.getInstance(SessionHandler.appContext).process(data);
    }

    @Override
    public void handleEvent(Object data, int event) {
        SessionManager manager = SessionManager.getInstance(SessionHandler.appContext);
        Objects.requireNonNull(manager);
        // Codes fall into groups 4097 to 4106, 4352 to 4354, 8195 to 8197 and 8199 to 8201; each
        // nested default moves on to the next group, and any other code returns without effect.
        switch(event) {
            // In the main process the event is stored, and an upload is requested unless __i is
            // "-1". Another process only stores it, for the main process to report.
            case 4097: {
                try {
                    Context context = SessionManager.appContext;
                    boolean mainProcess;
                    // When SdkConfig already holds a context its cached main-process flag is used;
                    // otherwise the process is checked through DeviceConfig, and with no context
                    // at all the cached flag is used as is.
                    if(context != null) {
                        SdkConfig config = SdkConfig.Holder.INSTANCE;
                        mainProcess = config.context != null ? config.mainProcess : DeviceConfig.isMainProcess(context.getApplicationContext());
                    }
                    else {
                        mainProcess = SdkConfig.Holder.INSTANCE.mainProcess;
                    }

                    if(mainProcess) {
                        if(data != null) {
                            manager.storeEvent(data);
                        }

                        // optString turns a missing __i into an empty string, so only an explicit
                        // "-1" skips the sendData(false) call.
                        if(!"-1".equals(((JSONObject)data).optString("__i"))) {
                            manager.sendData(false);
                        }

                        break;
                    }

                    // The event is wrapped in a one-element array before saving, and
                    // DispatchManager is initialised with the same context first.
                    EventCache cache = EventCache.getInstance(SessionManager.appContext);
                    DispatchManager.init(SessionManager.appContext);
                    JSONArray events = new JSONArray();
                    events.put(data);
                    Objects.requireNonNull(cache);
                    cache.save(events);
                }
                catch(Throwable ignored) {
                }

                break;
            }
            // Same steps as the main-process branch of 4097, with no process check.
            case 4098: {
                try {
                    if(data != null) {
                        manager.storeEvent(data);
                    }

                    if(!"-1".equals(((JSONObject)data).optString("__i"))) {
                        manager.sendData(false);
                    }
                }
                catch(Throwable ignored) {
                }

                break;
            }
            // 4099 and 4100 only hand SessionManager's context to EventSaver.save and
            // EventFlusher.flush respectively.
            case 4099: {
                EventSaver.save(SessionManager.appContext);
                break;
            }
            case 4100: {
                EventFlusher.flush(SessionManager.appContext);
                break;
            }
            case 4101: {
                SdkUtils.log("MobclickRT", "--->>> PROFILE_SIGNIN");
                // The reset, prepare and refresh run before the profile is read, so they happen
                // even when data is null, empty or names the same account.
                manager.resetSession(true);
                try {
                    manager.prepare(SessionManager.appContext);
                    manager.refresh();
                    JSONObject profile = (JSONObject)data;
                    if(profile == null) {
                        break;
                    }

                    if(profile.length() <= 0) {
                        break;
                    }

                    // provider, uid and ts are required; getString and getLong throw on a missing
                    // key, the catch swallows it and no new session is made.
                    String provider = profile.getString("provider");
                    String uid = profile.getString("uid");
                    long timestamp = profile.getLong("ts");
                    // The stored profile is compared by provider and uid: stored {p, u1} against
                    // incoming {p, u2, ts 5000} differs in uid, so the session is closed and
                    // reopened at 5000.
                    String[] savedProfile = ProfileStore.getProfile(SessionManager.appContext);
                    // Signing in again with the same account keeps the current session.
                    if(savedProfile != null && provider.equals(savedProfile[0]) && uid.equals(savedProfile[1])) {
                        break;
                    }

                    // The end time is set to ts and the current id read before closing, so the log
                    // shows the id in effect before the switch; the new profile is saved after the
                    // close and before the new session opens at the same ts.
                    SessionTracker tracker = SessionTracker.Holder.INSTANCE;
                    tracker.updateEndTime(timestamp);
                    String sessionId = SessionIdManager.getInstance().getSessionId(SessionManager.appContext);
                    boolean closed = tracker.closeSession(SessionManager.appContext, timestamp);
                    ProfileStore.saveProfile(SessionManager.appContext, provider, uid);
                    SdkUtils.log("MobclickRT", "--->>> onProfileSignIn: force generate new session: session id = " + sessionId);
                    tracker.openSession(SessionManager.appContext, timestamp, true);
                    // closeSession's result decides whether the closed session is sent, and it is
                    // sent only after the new session has been opened.
                    if(closed) {
                        tracker.sendSession(SessionManager.appContext);
                    }
                }
                catch(Throwable ignored) {
                }

                break;
            }
            // Unlike sign-in, prepare and refresh run only once a non-empty profile with a ts has
            // arrived, while the reset always runs.
            case 4102: {
                SdkUtils.log("MobclickRT", "--->>> PROFILE_SIGNOFF");
                manager.resetSession(true);
                try {
                    JSONObject profile = (JSONObject)data;
                    if(profile == null) {
                        break;
                    }

                    if(profile.length() <= 0) {
                        break;
                    }

                    long timestamp = profile.getLong("ts");
                    manager.prepare(SessionManager.appContext);
                    manager.refresh();
                    String[] savedProfile = ProfileStore.getProfile(SessionManager.appContext);
                    // With no stored account, or one lacking provider or uid, there is nothing to
                    // sign off and the current session continues.
                    if(savedProfile == null || TextUtils.isEmpty(savedProfile[0]) || TextUtils.isEmpty(savedProfile[1])) {
                        break;
                    }

                    SessionTracker tracker = SessionTracker.Holder.INSTANCE;
                    // Same close, open and send sequence as sign-in, except the stored profile is
                    // cleared instead of replaced.
                    tracker.updateEndTime(timestamp);
                    SdkUtils.log("MobclickRT", "--->>> onProfileSignIn: force generate new session: session id = " + SessionIdManager.getInstance().getSessionId(SessionManager.appContext));
                    boolean closed = tracker.closeSession(SessionManager.appContext, timestamp);
                    ProfileStore.clearProfile(SessionManager.appContext);
                    tracker.openSession(SessionManager.appContext, timestamp, true);
                    if(closed) {
                        tracker.sendSession(SessionManager.appContext);
                    }
                }
                catch(Throwable ignored) {
                }

                break;
            }
            case 4103: {
                SdkUtils.log("MobclickRT", "--->>> START_SESSION");
                SessionTracker tracker = SessionTracker.Holder.INSTANCE;
                Context context = SessionManager.appContext;
                Objects.requireNonNull(tracker);
                // The labelled block lets each early exit skip the rest of the try while still
                // reaching the sessionStarted update below.
                startSession:
                try {
                    // SessionTracker.context is filled from SessionManager's context only while it
                    // is still unset.
                    if(SessionTracker.context == null && context != null) {
                        SessionTracker.context = context.getApplicationContext();
                    }

                    // data must be a Long timestamp; null or any other type throws inside the try
                    // and goes straight to setting the flag.
                    long now = (Long)data;
                    SharedPreferences preferences = SdkUtils.getPreferences(SessionTracker.context);
                    if(preferences == null) {
                        break startSession;
                    }

                    SharedPreferences.Editor editor = preferences.edit();
                    if(editor == null) {
                        break startSession;
                    }

                    // An empty saved name means no version was recorded yet: the current code and
                    // name are stored and the session logic below continues.
                    String savedVersionName = preferences.getString("versionname", "");
                    String versionName = DeviceConfig.getAppVersionName(SessionTracker.context);
                    if(TextUtils.isEmpty(savedVersionName)) {
                        // Integer.parseInt throws on a non-numeric version code, which ends this
                        // event before any session work but after nothing is committed.
                        editor.putInt("versioncode", Integer.parseInt(DeviceConfig.getAppVersionCode(context)));
                        editor.putString("versionname", versionName);
                        editor.commit();
                    }
                    else if(!savedVersionName.equals(versionName)) {
                        SdkUtils.log("MobclickRT", "--->>> onStartSessionInternal: upgrade version: " + savedVersionName + "-> " + versionName);
                        // On a version change the old code and name, plus the earlier pre_date and
                        // pre_version, are copied into the vers_* keys; cur_version also receives
                        // the old name, since it is read before versionname is overwritten.
                        int versionCode = preferences.getInt("versioncode", 0);
                        String preDate = preferences.getString("pre_date", "");
                        String preVersion = preferences.getString("pre_version", "");
                        String currentVersion = preferences.getString("versionname", "");
                        editor.putInt("versioncode", Integer.parseInt(DeviceConfig.getAppVersionCode(context)));
                        editor.putString("versionname", versionName);
                        editor.putString("vers_date", preDate);
                        editor.putString("vers_pre_version", preVersion);
                        editor.putString("cur_version", currentVersion);
                        editor.putInt("vers_code", versionCode);
                        editor.putString("vers_name", savedVersionName);
                        // a_end_time defaults to 0, so with no recorded end sinceEnd equals now
                        // itself. Example: end 100000 and now 120000 give 20000, below 30000.
                        long sinceEnd = now - preferences.getLong("a_end_time", 0L);
                        Objects.requireNonNull(SessionIdManager.getInstance().config);
                        // Less than 30 seconds after the last end: no session is started or extended here.
                        if(sinceEnd < 30000L) {
                            // The end time is cleared, so a later start sees no recorded end; if
                            // sessionChanged was set, the tracker's session is closed at now and
                            // sent, and the flag is cleared.
                            editor.putLong("a_end_time", 0L);
                            editor.commit();
                            if(SessionTracker.sessionChanged) {
                                SessionTracker.sessionChanged = false;
                                tracker.closeSession(SessionTracker.context, now);
                                tracker.sendSession(SessionTracker.context);
                            }
                            break startSession;
                        }

                        // A gap of at least 30000 ms only commits the version keys and falls
                        // through to the normal start below.
                        editor.commit();
                    }

                    // When 4352 set sessionChanged it also opened a session, so here a new id is
                    // generated and the flag cleared.
                    if(SessionTracker.sessionChanged) {
                        SessionTracker.sessionChanged = false;
                        SessionTracker.sessionId = tracker.newSessionId(context);
                        SdkUtils.log("MobclickRT", "mSessionChanged flag has been set, Start new session: " + SessionTracker.sessionId);
                    }
                    else {
                        // Otherwise the stored session_id is reused, its start moved to now and
                        // its end cleared, then SessionManager prepares and refreshes before
                        // sendData(false), the same order 4354 uses.
                        SessionTracker.sessionId = preferences.getString("session_id", null);
                        editor.putLong("a_start_time", now);
                        editor.putLong("a_end_time", 0L);
                        editor.commit();
                        SdkUtils.log("MobclickRT", "Extend current session: " + SessionTracker.sessionId);
                        SessionManager.getInstance(context).prepare(context);
                        SessionManager.getInstance(context).refresh();
                        SessionManager.getInstance(SessionTracker.context).sendData(false);
                    }
                }
                catch(Throwable ignored) {
                }

                // Set even when the try exited early or threw, so from now on onNetworkAvailable
                // sends 4354.
                synchronized(manager.lock) {
                    manager.sessionStarted = true;
                }

                break;
            }
            case 4104: {
                SessionTracker tracker = SessionTracker.Holder.INSTANCE;
                // Hands data unchanged to SessionTracker.onSessionEnd.
                tracker.onSessionEnd(SessionManager.appContext, data);
                break;
            }
            case 4105: {
                manager.refresh();
                break;
            }
            case 4106: {
                try {
                    JSONObject payload = (JSONObject)data;
                    // Only a non-empty object with a non-empty __ii is stored, and the key is
                    // removed first, so {"__ii":"a1","k":1} is inserted as {"k":1} under id "a1"
                    // with the third argument 2.
                    if(payload != null && payload.length() > 0 && payload.has("__ii")) {
                        String id = payload.optString("__ii");
                        payload.remove("__ii");
                        if(!TextUtils.isEmpty(id)) {
                            DataStore.getInstance(SessionManager.appContext).insert(id, data.toString(), 2);
                            // An empty __ii still loses the key but nothing is stored; return has
                            // the same effect as break since nothing follows the switch.
                            return;
                        }
                    }
                }
                catch(Throwable ignored) {
                }

                return;
            }
            default: {
                switch(event) {
                    case 4352: {
                        SdkUtils.log("MobclickRT", "--->>> INSTANT_SESSION_START");
                        SessionTracker tracker = SessionTracker.Holder.INSTANCE;
                        Context context = SessionManager.appContext;
                        Objects.requireNonNull(tracker);
                        try {
                            if(SessionTracker.context == null) {
                                SessionTracker.context = SdkConfig.getAppContext(context);
                            }

                            // A null data uses the current time; non-Long data throws and skips to
                            // setting the flag.
                            long v = data == null ? System.currentTimeMillis() : (Long)data;
                            SharedPreferences preferences = SdkUtils.getPreferences(SessionTracker.context);
                            if(preferences != null) {
                                String savedVersionName = preferences.getString("versionname", "");
                                String versionName = DeviceConfig.getAppVersionName(SessionTracker.context);
                                SharedPreferences.Editor editor = preferences.edit();
                                if(editor != null) {
                                    // Within this handler only 4103 writes versionname, so a
                                    // change shows here only while 4103 has not yet stored the new
                                    // version.
                                    if(!TextUtils.isEmpty(savedVersionName) && !savedVersionName.equals(versionName)) {
                                        // On a version change the session is reset and a new one
                                        // opened with true, and sessionChanged tells the following
                                        // 4103 to assign a new id.
                                        SdkUtils.log("MobclickRT", "--->>> requestNewInstantSessionIf: version upgrade");
                                        editor.putLong("session_start_time", v);
                                        editor.commit();
                                        SessionManager.getInstance(SessionTracker.context).resetSession(true);
                                        SdkUtils.log("MobclickRT", "--->>> force generate new session: session id = " + SessionIdManager.getInstance().getSessionId(SessionTracker.context));
                                        SessionTracker.sessionChanged = true;
                                        tracker.openSession(SessionTracker.context, v, true);
                                    }
                                    else if(SessionIdManager.getInstance().isSessionExpired(SessionTracker.context)) {
                                        SdkUtils.log("MobclickRT", "--->>> More then 30 sec from last session.");
                                        SessionTracker.sessionChanged = true;
                                        editor.putLong("session_start_time", v);
                                        editor.commit();
                                        tracker.openSession(SessionTracker.context, v, false);
                                    }
                                    else {
                                        SdkUtils.log("MobclickRT", "--->>> less then 30 sec from last session, do nothing.");
                                        SessionTracker.sessionChanged = false;
                                    }
                                }
                            }
                        }
                        catch(Throwable ignored) {
                        }

                        // Set whatever happened above; onNetworkAvailable uses it to send 4353.
                        synchronized(manager.lock) {
                            manager.instantSessionStarted = true;
                        }

                        return;
                    }
                    // 4353 only resets the session; 4354 prepares and refreshes, then calls
                    // sendData with true where the other paths pass false.
                    case 4353: {
                        manager.resetSession(true);
                        return;
                    }
                    case 4354: {
                        manager.prepare(SessionManager.appContext);
                        manager.refresh();
                        manager.sendData(true);
                        return;
                    }
                    default: {
                        switch(event) {
                            // Runs under the AppInfoManager monitor. data must be a non-empty
                            // String but only gates the write: the value saved under sp_uapp is
                            // appInfo's text, and only in the main process with a manager context.
                            case 8195: {
                                boolean initialized = AppInfoManager.initialized;
                                AppInfoManager appInfoManager = AppInfoManager.Holder.INSTANCE;
                                synchronized(appInfoManager) {
                                    try {
                                        Context context = appInfoManager.context;
                                        boolean mainProcess;
                                        if(context != null) {
                                            SdkConfig config = SdkConfig.Holder.INSTANCE;
                                            mainProcess = config.context != null ? config.mainProcess : DeviceConfig.isMainProcess(context.getApplicationContext());
                                        }
                                        else {
                                            mainProcess = SdkConfig.Holder.INSTANCE.mainProcess;
                                        }

                                        if(mainProcess && data != null) {
                                            Context storeContext = appInfoManager.context;
                                            if(storeContext != null) {
                                                String value = (String)data;
                                                SharedPreferences.Editor editor = SdkUtils.getPreferences(storeContext).edit();
                                                if(editor != null && !TextUtils.isEmpty(value)) {
                                                    editor.putString("sp_uapp", appInfoManager.appInfo.toString()).commit();
                                                }
                                            }
                                        }
                                    }
                                    catch(Throwable ignored) {
                                    }
                                }

                                return;
                            }
                            // Removes sp_uapp only when the manager has a context and runs in the
                            // main process; failures are printed rather than ignored.
                            case 8196: {
                                boolean initialized = AppInfoManager.initialized;
                                AppInfoManager appInfoManager = AppInfoManager.Holder.INSTANCE;
                                synchronized(appInfoManager) {
                                    try {
                                        Context context = appInfoManager.context;
                                        if(context != null) {
                                            SdkConfig config = SdkConfig.Holder.INSTANCE;
                                            if(config.context != null ? config.mainProcess : DeviceConfig.isMainProcess(context.getApplicationContext())) {
                                                SharedPreferences.Editor editor = SdkUtils.getPreferences(appInfoManager.context).edit();
                                                editor.remove("sp_uapp");
                                                editor.commit();
                                            }
                                        }
                                    }
                                    catch(Throwable throwable) {
                                        throwable.printStackTrace();
                                    }
                                }

                                return;
                            }
                            case 8197: {
                                boolean initialized = AppInfoManager.initialized;
                                // Reloads AppInfoManager state under its own rules.
                                AppInfoManager.Holder.INSTANCE.reload();
                                return;
                            }
                            default: {
                                switch(event) {
                                    // 8199 and 8200 behave identically, passing data to
                                    // AppInfoManager.handle, while 8201 calls it with null.
                                    case 8199: {
                                        boolean initialized = AppInfoManager.initialized;
                                        AppInfoManager.Holder.INSTANCE.handle(data);
                                        return;
                                    }
                                    case 8200: {
                                        boolean initialized = AppInfoManager.initialized;
                                        AppInfoManager.Holder.INSTANCE.handle(data);
                                        return;
                                    }
                                    case 8201: {
                                        boolean initialized = AppInfoManager.initialized;
                                        AppInfoManager.Holder.INSTANCE.handle(null);
                                        return;
                                    }
                                    default: {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The JVM initialises Holder once, on first access to INSTANCE, so the handler is created
     * lazily and exactly once even across threads.
     */
    public static class Holder {

        public static final SessionHandler INSTANCE = new SessionHandler();
    }

}
