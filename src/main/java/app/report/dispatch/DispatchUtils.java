/*
 * Tells whether the device's active network is connected. A missing ConnectivityManager and no
 * active network both count as not connected.
 */
package app.report.dispatch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DispatchUtils {

    /** Reports are built only while a network is connected. */
    public static boolean isEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
