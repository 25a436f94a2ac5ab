package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app events logger (ad attribution, not rebuilt): logs each event
 * with its parameters under the tag "FacebookAppEvents".
 */
public class AppEventsLogger {

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle params) {
        Log.i("FacebookAppEvents", eventName + (params == null ? "" : " " + params));
    }
}
