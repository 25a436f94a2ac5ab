package app.report.dispatch;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Owner of the report worker: a HandlerThread whose looper runs a MessageHandler.
 */
public class ThreadRegistry {
    /** Starts the worker on first use, and again after MSG_STOP; returns its handler. */
    public static Handler start() {
        synchronized (WorkerState.lock) {
            if (WorkerState.sender == null || WorkerState.workerHandler == null) {
                HandlerThread handlerThread = new HandlerThread("report-worker");
                handlerThread.start();
                WorkerState.workerThread = handlerThread;
                WorkerState.workerHandler = new MessageHandler(handlerThread.getLooper());
                WorkerState.sender = new ThreadRegistry();
            }
            return WorkerState.workerHandler;
        }
    }
}
