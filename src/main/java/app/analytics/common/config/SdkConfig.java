package app.analytics.common.config;

import android.content.Context;

/**
 * What the activity's onCreate stores for the analytics core: its application context, the app
 * key, channel, device and app descriptions, and whether this is the app's main process.
 */
public class SdkConfig {
    public Context context;
    public boolean mainProcess;
    public int initMode;
    public String appKey;
    public String channel;
    public String deviceInfo;
    public String appInfo;

    /** A session that ended less than this many milliseconds ago is continued, not replaced. */
    public long sessionInterval = 30000L;

    /** The application context of the given one, or the stored one when it is null. */
    public static Context getAppContext(Context context) {
        return context != null ? context.getApplicationContext() : Holder.INSTANCE.context;
    }

    public static class Holder {

        public static final SdkConfig INSTANCE = new SdkConfig();
    }
}
