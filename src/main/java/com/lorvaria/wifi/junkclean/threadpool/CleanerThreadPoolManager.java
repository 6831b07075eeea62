/*
 * Runs submitted Runnables on a shared pool of 10 scheduled threads and keeps each task's Future,
 * keyed by its Runnable, so that stopTask can cancel it later. getInstance creates the shared
 * manager lazily. destory shuts the pool down and clears that manager, so the next getInstance
 * call builds a new manager with a fresh pool.
 */
package com.lorvaria.wifi.junkclean.threadpool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class CleanerThreadPoolManager {


    private ScheduledExecutorService mThreadPool;

    private Map<Runnable, Future> mCurrentFuture;

    private static CleanerThreadPoolManager mInstance;

    public CleanerThreadPoolManager(){
        mThreadPool = Executors.newScheduledThreadPool(10);
        mCurrentFuture = new HashMap<>();
    }

    public static CleanerThreadPoolManager getInstance(){
        if(mInstance == null){
            mInstance = new CleanerThreadPoolManager();
        }
        return mInstance;
    }

    public void addTask(Runnable runnable){
        Future future = mThreadPool.submit(runnable);
        // Submitting the same Runnable again replaces its earlier Future, so stopTask only reaches
        // the latest submission.
        mCurrentFuture.put(runnable,future);
    }

    public void stopTask(Runnable runnable){
        Future future = mCurrentFuture.get(runnable);
        if(future.isCancelled() || future.isDone()){
            return;
        }
        // Passing true interrupts the worker thread if the task is already running, not only a
        // task that is still queued.
        future.cancel(true);
    }

    public void destory(){
        mCurrentFuture.clear();
        mThreadPool.shutdownNow();
        mThreadPool = null;
        mInstance = null;
    }

}
