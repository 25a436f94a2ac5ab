/*
 * Holds the shared static worker thread, its handler, a sender and a lock object.
 */
package app.report.dispatch;

import android.os.Handler;
import android.os.HandlerThread;

public class WorkerState {
    public static HandlerThread workerThread = null;
    public static Handler workerHandler = null;
    public static ThreadRegistry sender = null;
    public static Object lock = new Object();
}
