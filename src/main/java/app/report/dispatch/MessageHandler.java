/*
 * Processes three message kinds on the looper it is given. It sends a payload to the callback
 * registered for a channel, collects analytics data and passes the built envelope back to that
 * callback, and stops the shared worker thread. It reads callbacks and the context from
 * CallbackRegistry, and it clears the static fields in WorkerState.
 */
package app.report.dispatch;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import app.analytics.common.dispatch.ReportCallback;
import app.common.util.SdkUtils;
import app.report.channel.crash.CrashReporter;

import org.json.JSONObject;

public final class MessageHandler extends Handler {
    public static final int MSG_SEND = 768;
    public static final int MSG_AUTO_PROCESS = 770;
    public static final int MSG_STOP = 784;

    public MessageHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case MSG_SEND:
                // arg1 holds the channel number, which CallbackRegistry maps to a name and then to
                // a callback; a channel with no callback drops the message.
                int channel = message.arg1;
                Object payload = message.obj;
                String name = CallbackRegistry.nameOf(channel);
                ReportCallback handler = CallbackRegistry.get(name);
                if (handler != null) {
                    handler.handleEvent(payload, channel);
                }
                break;
            case MSG_AUTO_PROCESS:
                SdkUtils.verbose("MobclickRT", "--->>> delayProcess Enter...");
                Context ctx = CallbackRegistry.context;
                if (ctx == null || !DispatchUtils.isEnabled(ctx)) {
                    break;
                }
                long elapsed = SdkUtils.getElapsed(ctx);
                ReportCallback cb = CallbackRegistry.get("analytics");
                try {
                    JSONObject data = null;
                    // With no analytics callback, data stays null and the next check ends the
                    // case; a null result returns early, which has the same effect because nothing
                    // follows the switch.
                    if (cb != null) {
                        data = cb.collectData(elapsed);
                        if (data == null) {
                            SdkUtils.verbose("MobclickRT", "--->>> analyticsCB.collectData() return null");
                            return;
                        }
                    }
                    if (data == null || data.length() <= 0) {
                        break;
                    }
                    // A present value that is not a JSONObject throws ClassCastException, and the
                    // outer catch reports it.
                    JSONObject header = (JSONObject) data.opt("header");
                    JSONObject content = (JSONObject) data.opt("content");
                    if (header == null || content == null) {
                        break;
                    }
                    JSONObject envelope = SdkUtils.buildEnvelope(ctx, header, content);
                    if (envelope == null) {
                        break;
                    }
                    // An exception key is only logged, and the envelope still reaches onData; a
                    // failure reading that key is swallowed.
                    try {
                        if (envelope.has("exception")) {
                            SdkUtils.verbose("MobclickRT", "--->>> autoProcess: Build envelope error code: " + envelope.getInt("exception"));
                        }
                    } catch (Throwable ignored) {
                    }
                    SdkUtils.verbose("MobclickRT", "--->>> autoProcess: removeCacheData ... ");
                    cb.onData(envelope);
                    break;
                } catch (Throwable t) {
                    CrashReporter.report(ctx, t);
                    break;
                }
            case MSG_STOP:
                // Stopping needs both a sender and a worker thread; if either is missing, no
                // WorkerState field changes.
                if (WorkerState.sender == null) {
                    break;
                }
                HandlerThread workerThread = WorkerState.workerThread;
                if (workerThread == null) {
                    break;
                }
                // After the looper quits, the thread, handler and sender fields are cleared, so
                // later readers find no worker.
                workerThread.quit();
                if (WorkerState.workerThread != null) {
                    WorkerState.workerThread = null;
                }
                if (WorkerState.workerHandler != null) {
                    WorkerState.workerHandler = null;
                }
                if (WorkerState.sender != null) {
                    WorkerState.sender = null;
                }
                break;
            default:
                break;
        }
    }
}
