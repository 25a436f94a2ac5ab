package app.analytics.common.dispatch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;

import app.report.dispatch.CallbackRegistry;
import app.report.dispatch.ThreadRegistry;

public class DispatchManager {

    /**
     * Keeps the application context for the worker and starts the worker; returns its handler.
     * With the first context, the "analytics" handler is told each time a network becomes available.
     */
    public static Handler init(Context context) {
        if (CallbackRegistry.context == null && context != null) {
            CallbackRegistry.context = context.getApplicationContext();
            ConnectivityManager manager = (ConnectivityManager) CallbackRegistry.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.registerNetworkCallback(new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                    new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            ReportCallback handler = CallbackRegistry.get("analytics");
                            if (handler instanceof EventHandler) {
                                ((EventHandler) handler).onNetworkAvailable();
                            }
                        }
                    });
        }
        return ThreadRegistry.start();
    }
}
