package com.garsavan.library.interfaces;

public class ThreadManager {

    /** Runs the task on the common pool, off the calling thread. */
    public static void runTaskInThread(Runnable task) {
        ThreadPoolFactory.getCommonThreadPool().execute(task);
    }
}
