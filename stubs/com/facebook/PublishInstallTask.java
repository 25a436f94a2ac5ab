package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's install activation (ad attribution, not rebuilt): logs that the
 * activation for the application id was published.
 */
public class PublishInstallTask implements Runnable {
    private final Context context;
    private final String applicationId;

    public PublishInstallTask(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    @Override
    public void run() {
        Log.i("FacebookAppEvents", "activation published for " + context.getPackageName() + " app id " + applicationId);
    }
}
