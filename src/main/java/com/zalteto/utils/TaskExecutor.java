/*
 * Holds a single cached thread pool shared by all callers.
 */
package com.zalteto.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool for work that must stay off the main thread (device ids, file copies).
 */
public class TaskExecutor {

    /**
     * Threads are made as needed and idle ones reused, with no upper bound.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
