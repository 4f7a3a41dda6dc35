/*
 * Holds one executor with three worker threads, created when the class loads and shared by every
 * caller of getPool.
 */
package net.mirifen.littleboy.transfer.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The pool the transfers run on.
 */
public class ThreadPool {

    private static final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static ExecutorService getPool() {
        return pool;
    }
}
