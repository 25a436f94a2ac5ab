package b.d.b.i;

/**
 * Stand-in for the vendor analytics log settings: the log level and its messages.
 */
public class a_2 {
    public static String[] a = new String[0];
    public static int level;

    public static void a(int level) {
        a_2.level = level;
    }
}
