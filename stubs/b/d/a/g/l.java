package b.d.a.g;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics agent's page tracker: the resume time of each page by class name;
 * d(name) ends that page's timing and logs how long it was shown.
 */
public class l {
    public final Map<String, Long> a = new HashMap<>();

    public void d(String name) {
        Long start;
        synchronized (a) {
            start = a.remove(name);
        }
        if (start != null) {
            Log.i("PageTracker", name + " shown for " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
