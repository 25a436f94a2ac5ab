package b.b;

import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Facebook SDK's settings (ad attribution, not rebuilt): the logging behaviours,
 * its background executor and the application id.
 */
public class n {
    public static final HashSet<y> a_4 = new HashSet<>();
    public static volatile String c;

    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static Executor b() {
        return executor;
    }
}
