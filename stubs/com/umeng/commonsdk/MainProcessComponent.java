package com.umeng.commonsdk;

import android.content.Context;

/**
 * Stand-in for the vendor analytics component started in the main process: keeps its context.
 */
public class MainProcessComponent {
    private static final MainProcessComponent instance = new MainProcessComponent();

    public Context context;

    public static MainProcessComponent getInstance() {
        return instance;
    }

    public void start(Context context) {
        this.context = context;
    }
}
