package b.d.a;

import android.content.Context;

import app.common.util.SdkUtils;
import app.session.SessionHandler;

import b.d.a.g.l;

/**
 * Stand-in for the vendor analytics agent: a(Context) initialises it, d() starts the session on
 * resume (4352, then 4103) and e() ends it on pause (4104), each with the current time, by
 * handing on to the app's SessionHandler.
 */
public class d_2 {
    public static boolean n = false;

    public Context a;
    public boolean g_2;
    public boolean k_2;
    public final l d = new l();

    public synchronized void a(Context context) {
        if (context != null) {
            a = context.getApplicationContext();
        }
        g_2 = a != null;
        k_2 = g_2;
    }

    public void d() {
        long now = System.currentTimeMillis();
        SdkUtils.sendEvent(a, 4352, SessionHandler.getInstance(a), now);
        SdkUtils.sendEvent(a, 4103, SessionHandler.getInstance(a), now);
    }

    public void e() {
        SdkUtils.sendEvent(a, 4104, SessionHandler.getInstance(a), System.currentTimeMillis());
    }

    public static class b_2 {
        public static final d_2 a = new d_2();
    }
}
