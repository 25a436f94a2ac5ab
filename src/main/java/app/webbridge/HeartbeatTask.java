/*
 * Timer task that posts tick message 101 to its GameMessageHandler on each run, advancing the
 * current WebState.
 */
package app.webbridge;

import java.util.TimerTask;

public class HeartbeatTask extends TimerTask {

    public final GameMessageHandler owner;

    public HeartbeatTask(GameMessageHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.postMessage(101, null);
    }
}
