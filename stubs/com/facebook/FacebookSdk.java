package com.facebook;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Facebook SDK's settings (ad attribution, not rebuilt): its background executor
 * and the application id.
 */
public class FacebookSdk {
    private static volatile String applicationId;

    private static final Executor executor = Executors.newSingleThreadExecutor();

    public static Executor getExecutor() {
        return executor;
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }
}
