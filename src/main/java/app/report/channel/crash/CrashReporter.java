package app.report.channel.crash;

import android.content.Context;
import android.util.Log;

public class CrashReporter {

    /** Logs a failure of the report worker with its stack trace. */
    public static void report(Context context, Throwable error) {
        Log.e("CrashReporter", "report failed in " + context.getPackageName(), error);
    }
}
