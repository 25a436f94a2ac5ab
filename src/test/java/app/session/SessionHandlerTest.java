/*
 * Robolectric tests that drive the session handler through SdkUtils.sendEvent and the report
 * worker, then check the analytics preferences and DataStore rows it leaves behind. send posts one
 * event code and then idles the worker, so the assertions after it see the effects of every
 * message posted so far. The tests cover event storage and reports, sign-in and sign-out sessions,
 * version changes, instant starts, the network coming back, payloads, app info, stopping the
 * worker, the preference cache and the report channel.
 */
package app.session;

import static com.melvolin.untilyou.AppTestSupport.idleWorker;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.analytics.common.config.SdkConfig;
import app.analytics.session.core.DataStore;
import app.analytics.session.core.SessionTracker;
import app.common.util.SdkUtils;
import app.report.channel.ReportChannel;
import app.report.dispatch.MessageHandler;
import app.report.dispatch.WorkerState;

import com.melvolin.untilyou.AppTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionHandlerTest {
    private Context context;
    private SharedPreferences preferences;

    @Before
    public void setUp() {
        AppTestSupport.reset();
        context = RuntimeEnvironment.getApplication();
        preferences = SdkUtils.getPreferences(context);
    }

    /**
     * The same handler is passed on every call. CallbackRegistry.register prepares it only when it
     * is new under its name. 4097 is 0x1001, 8195 is 0x2003 and 4352 is 0x1100, so nameOf maps all
     * of them to "analytics".
     */
    private void send(int code, Object data) {
        SdkUtils.sendEvent(context, code, SessionHandler.getInstance(context), data);
        idleWorker();
    }

    private JSONArray stored(int type) throws Exception {
        return DataStore.getInstance(context).read(type);
    }

    @Test
    public void eventsAreStoredThenReportedUnlessMarkedToWait() throws Exception {
        // An event whose "__i" is "-1" is only stored: one event row remains and no envelope is
        // built.
        send(4098, new JSONObject().put("name", "waits").put("__i", "-1"));
        assertEquals(1, stored(DataStore.TYPE_EVENT).length());
        assertEquals(0, stored(DataStore.TYPE_REPORT).length());

        // A plain event triggers a report that takes both stored events and removes their rows. It
        // leaves one envelope whose header carries elapsed.
        send(4097, new JSONObject().put("name", "level_up"));
        assertEquals(0, stored(DataStore.TYPE_EVENT).length());
        JSONArray reports = stored(DataStore.TYPE_REPORT);
        assertEquals(1, reports.length());
        JSONObject envelope = new JSONObject(reports.getJSONObject(0).getString("body"));
        assertEquals(2, envelope.getJSONObject("content").getJSONArray("events").length());
        assertTrue(envelope.getJSONObject("header").has("elapsed"));

        // Another process keeps the event in the shared store without reporting it.
        SdkConfig.Holder.INSTANCE.context = context;
        // With mainProcess false, the event stays in the shared store as an event row and the
        // report count stays at one.
        SdkConfig.Holder.INSTANCE.mainProcess = false;
        send(4097, new JSONObject().put("name", "from_service"));
        SdkConfig.Holder.INSTANCE.mainProcess = true;
        assertEquals("from_service", new JSONObject(stored(DataStore.TYPE_EVENT).getJSONObject(0).getString("body")).getString("name"));
        assertEquals(1, stored(DataStore.TYPE_REPORT).length());
    }

    @Test
    public void signInOpensANewSessionOnlyForANewAccount() throws Exception {
        // Seeds an open session s0, so the test can check that sign-in closes it and that s0
        // reaches a report.
        preferences.edit().putString("session_id", "s0").putLong("a_start_time", 1000L).commit();
        long ts = System.currentTimeMillis();
        send(4101, new JSONObject().put("provider", "fb").put("uid", "u1").put("ts", ts));
        String afterSignIn = preferences.getString("session_id", null);
        assertNotNull(afterSignIn);
        assertNotEquals("s0", afterSignIn);
        assertEquals(ts, preferences.getLong("a_start_time", 0));
        assertEquals("u1", ProfileStore.getProfile(context)[1]);
        // Checked by substring on the report row's JSON text.
        assertTrue(stored(DataStore.TYPE_REPORT).getString(0).contains("s0"));

        // Signing in again with the same provider and uid keeps the session id.
        send(4101, new JSONObject().put("provider", "fb").put("uid", "u1").put("ts", ts + 5));
        assertEquals(afterSignIn, preferences.getString("session_id", null));

        // 4102 signs out: the uid is cleared and yet another session id is in place.
        send(4102, new JSONObject().put("ts", ts + 10));
        assertNull(ProfileStore.getProfile(context)[1]);
        assertNotEquals(afterSignIn, preferences.getString("session_id", null));
    }

    @Test
    public void startRecordsAVersionChange() throws Exception {
        long now = System.currentTimeMillis();
        // Seeds version 0.9 with code 0 and a session that ended 60000 ms ago. The app under test
        // has version name 1.0 and code 1, so 4103 moves 0.9 into vers_name.
        preferences.edit().putString("versionname", "0.9").putInt("versioncode", 0)
                .putString("session_id", "s0").putLong("a_end_time", now - 60000).commit();
        send(4103, now);
        assertEquals("0.9", preferences.getString("vers_name", null));
        assertEquals("1.0", preferences.getString("versionname", null));
        assertEquals(1, preferences.getInt("versioncode", 0));
        // Although 60000 ms is beyond the 30000 ms interval, 4103 keeps s0 here and only sets
        // a_start_time to now.
        assertEquals("s0", preferences.getString("session_id", null));
        assertEquals(now, preferences.getLong("a_start_time", 0));
    }

    @Test
    public void instantStartOpensASessionOnlyAfterThirtySeconds() throws Exception {
        long now = System.currentTimeMillis();
        // The session ended 10000 ms ago, within the 30000 ms sessionInterval, so 4352 leaves
        // session_start_time unset.
        preferences.edit().putString("session_id", "s0").putLong("a_end_time", now - 10000).commit();
        send(4352, now);
        assertFalse(preferences.contains("session_start_time"));

        // 40000 ms exceeds 30000, so 4352 records session_start_time, and the following 4103 opens
        // a session with a new id.
        preferences.edit().putLong("a_end_time", now - 40000).commit();
        send(4352, now);
        assertEquals(now, preferences.getLong("session_start_time", 0));
        send(4103, now);
        assertNotEquals("s0", preferences.getString("session_id", null));
        assertEquals(now, preferences.getLong("a_start_time", 0));

        // 4104 stores the given time as the session end.
        send(4104, now + 500);
        assertEquals(now + 500, preferences.getLong("a_end_time", 0));
    }

    @Test
    public void networkReturningReportsStoredEventsOfAStartedSession() throws Exception {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // With the network disconnected, the event stays stored and no report is built.
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        send(4103, System.currentTimeMillis());
        send(4098, new JSONObject().put("name", "offline"));
        assertEquals(1, stored(DataStore.TYPE_EVENT).length());
        assertEquals(0, stored(DataStore.TYPE_REPORT).length());

        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.CONNECTED);
        // Calls the network callbacks that DispatchManager registered, as the system would. The
        // "analytics" handler gets onNetworkAvailable and reports the stored event.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        idleWorker();
        assertEquals(0, stored(DataStore.TYPE_EVENT).length());
        assertEquals(1, stored(DataStore.TYPE_REPORT).length());
    }

    @Test
    public void payloadsAreStoredOnlyWithAnId() throws Exception {
        // Only the payload with "__ii" is stored. Its id becomes the row's ident and is left out
        // of the body, which keeps just score.
        send(4106, new JSONObject().put("__ii", "p1").put("score", 3));
        send(4106, new JSONObject().put("score", 4));
        JSONArray payloads = stored(DataStore.TYPE_PAYLOAD);
        assertEquals(1, payloads.length());
        assertEquals("p1", payloads.getJSONObject(0).getString("ident"));
        assertEquals("{\"score\":3}", payloads.getJSONObject(0).getString("body"));
    }

    @Test
    public void appInfoIsKeptReloadedAndRemoved() throws Exception {
        SessionHandler.getInstance(context);
        // Points the shared AppInfoManager at this context, since its constructor took
        // SessionHandler.appContext only once.
        AppInfoManager.Holder.INSTANCE.context = context;
        // 8199 puts the field into the app info, and 8195 then writes it to sp_uapp.
        send(8199, new JSONObject().put("store", "play"));
        send(8195, "keep");
        assertTrue(preferences.getString("sp_uapp", "").contains("play"));

        // After 8201 and 8197, the in-memory app info again holds "play", the value kept in
        // sp_uapp.
        send(8201, null);
        send(8197, null);
        assertEquals("play", AppInfoManager.Holder.INSTANCE.appInfo.getString("store"));

        // 8196 removes the sp_uapp key entirely.
        send(8196, null);
        assertFalse(preferences.contains("sp_uapp"));
    }

    @Test
    public void stopEndsTheWorker() throws Exception {
        send(4105, null);
        Thread worker = WorkerState.workerThread;
        // MSG_STOP ends the thread and clears workerHandler and sender, so the next
        // ThreadRegistry.start builds a new worker.
        WorkerState.workerHandler.sendEmptyMessage(MessageHandler.MSG_STOP);
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertNull(WorkerState.workerHandler);
        assertNull(WorkerState.sender);
    }

    @Test
    public void prefCacheRereadsOnlyAnEmptyCache() {
        // loadState reads "st" only while cachedState is null. The second read still returns
        // "active" though the preferences now say "other". The cache is cleared again at the end
        // so that later tests start empty.
        PrefCache.cachedState = null;
        preferences.edit().putString("st", "active").commit();
        assertEquals("active", PrefCache.loadState(context));
        preferences.edit().putString("st", "other").commit();
        assertEquals("active", PrefCache.loadState(context));
        PrefCache.cachedState = null;
    }

    @Test
    public void reportChannelKeepsOneRegistry() {
        // Two getInstance calls with the same context must give the same registry.
        assertSame(ReportChannel.getInstance(context).registry, ReportChannel.getInstance(context).registry);
    }
}
