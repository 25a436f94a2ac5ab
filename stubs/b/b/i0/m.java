package b.b.i0;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for the Facebook SDK's app events logger (ad attribution, not rebuilt): logs each event
 * with its parameters under the tag "FacebookAppEvents".
 */
public class m {
    public final Logger a = new Logger();

    public static m b(Context context) {
        return new m();
    }

    public static class Logger {

        public void d(String eventName, Bundle params) {
            Log.i("FacebookAppEvents", eventName + (params == null ? "" : " " + params));
        }
    }
}
