package b.d.b.d;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the vendor analytics device description: manufacturer, model and Android version.
 */
public class a_2 {

    public static String d(Context context) {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }
}
