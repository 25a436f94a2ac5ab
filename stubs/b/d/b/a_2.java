package b.d.b;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Stand-in for the vendor analytics configuration: its lock, class lookup and static-field
 * setter for optional components.
 */
public class a_2 {
    public static final Object a = new Object();

    /** Marks the main-process configuration as done. */
    public static void b() {
        Log.i("AnalyticsConfig", "main process configured");
    }

    /** The class of that name, or null when it is absent. */
    public static Class a(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Sets a static String field of the class, when both exist. */
    public static void c(Class type, String field, String value) {
        if (type == null) {
            return;
        }
        try {
            Field target = type.getDeclaredField(field);
            target.setAccessible(true);
            target.set(null, value);
        } catch (Exception ignored) {
        }
    }
}
