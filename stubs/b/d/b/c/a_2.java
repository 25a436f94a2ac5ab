package b.d.b.c;

import android.content.Context;

/**
 * Stand-in for the vendor analytics component started in the main process: keeps its context.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public Context context;

    public static a_2 a() {
        return instance;
    }

    public void b(Context context) {
        this.context = context;
    }
}
