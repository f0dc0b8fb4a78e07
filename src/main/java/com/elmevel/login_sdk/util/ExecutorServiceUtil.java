package com.elmevel.login_sdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for the app's storage and network work, run in order. */
public final class ExecutorServiceUtil {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }
}
