package app.report.channel;

import android.content.Context;

/**
 * The report channel's state for one application context.
 */
public class ChannelRegistry {
    public final Context context;

    public ChannelRegistry(Context context) {
        this.context = context;
    }
}
