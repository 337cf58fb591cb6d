/*
 * Creates, on first request, one fixed-size pool of daemon threads that the whole process shares.
 */
package com.garsavan.library.interfaces;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Shared thread pools of the library. */
public class ThreadPoolFactory {

    private static ExecutorService commonThreadPool;

    /** One process-wide pool of daemon threads (CPU count + 1) for short background jobs. */
    public static synchronized ExecutorService getCommonThreadPool() {
        // Creation is synchronized and lazy, so later and concurrent callers all get the same
        // pool. With 4 processors the pool has 5 threads, named common-pool-1 upward.
        if (commonThreadPool == null) {
            final AtomicInteger n = new AtomicInteger();
            commonThreadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() + 1,
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread t = new Thread(r, "common-pool-" + n.incrementAndGet());
                            // Daemon threads do not keep the JVM from exiting.
                            t.setDaemon(true);
                            return t;
                        }
                    });
        }
        return commonThreadPool;
    }
}
