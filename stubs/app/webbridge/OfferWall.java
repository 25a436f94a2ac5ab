package app.webbridge;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad offer wall (an ad service, not rebuilt): logs that it was opened.
 */
public class OfferWall {
    public static final OfferWall INSTANCE = new OfferWall();

    public void open(Activity activity) {
        Log.i("OfferWall", "offer wall opened from " + activity.getClass().getSimpleName());
    }
}
