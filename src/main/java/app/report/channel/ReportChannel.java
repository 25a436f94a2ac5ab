/*
 * Lazily creates one process-wide ReportChannel from the application context; its constructor
 * builds the ChannelRegistry from that context.
 */
package app.report.channel;

import android.content.Context;

public class ReportChannel {
    public ChannelRegistry registry = null;

    public static ReportChannel instance = null;

    public static synchronized ReportChannel getInstance(Context context) {
        if(instance == null) {
            instance = new ReportChannel(context.getApplicationContext());
        }
        return instance;
    }

    public ReportChannel(Context context) {
        registry = new ChannelRegistry(context);
    }
}
