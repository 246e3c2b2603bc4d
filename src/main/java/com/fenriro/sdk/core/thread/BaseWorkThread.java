package com.fenriro.sdk.core.thread;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Prepares Looper on new thread and allows you to synchronously get Handler created on this thread
 *
 * @param <H> type of thread Handler
 */
public abstract class BaseWorkThread<H extends Handler> extends Thread {
    /**
     * Object to lock on during thread start
     */
    private final Object lock = new Object();
    protected H handler;
    /**
     * Flag used to wait for thread to start
     */
    protected volatile boolean ready = false;

    public BaseWorkThread(String threadName) {
        super(threadName);
    }

    /**
     * Override to create correct handler on thread start
     *
     * @return handler associated with this thread's looper
     */
    protected abstract H createHandler();

    /**
     * Hook for subclasses, just before exiting thread's run()
     */
    protected void onExit() {
    }

    /**
     * Hook for subclasses, right after Looper prepared
     */
    protected void onPrepared() {
    }

    protected void releaseHandler() {
        handler = null;
    }

    /**
     * Quits the looper of the calling thread, if it has one.
     */
    public void quitLooper() {
        // Run this on this thread, for example through its handler, to end this thread's loop.
        Looper looper = Looper.myLooper();
        if (null != looper) {
            looper.quit();
        }
    }

    public H getHandler() {
        return handler;
    }

    /**
     * Starts execution of the thread and waits until it is ready to receive messages.
     *
     * @return this thread's handler
     */
    public H startAndWait() {
        // ready is true only while the loop runs, so repeated calls return the existing handler
        // without starting again.
        if (!ready) {
            super.start();
            waitUntilReady();
        }
        return handler;
    }

    /**
     * Waits until the thread is ready to receive messages.
     */
    protected void waitUntilReady() {
        synchronized (lock) {
            // The loop guards against spurious wakeups; interrupts are only logged, so this
            // returns only once ready.
            while (!ready) {
                try {
                    lock.wait();
                } catch (InterruptedException ie) {
                    /* not expected */
                    Log.w(BaseWorkThread.class.getSimpleName(), "waitUntilReady", ie);
                }
            }
        }
    }

    @Override
    public void run() {
        // Must come before createHandler so a Handler made here binds to this thread's looper.
        Looper.prepare();
        handler = createHandler();
        onPrepared();
        // ready is set only after the handler is assigned, so waiters never get a null handler.
        synchronized (lock) {
            ready = true;
            lock.notify();
        }
        Looper.loop();
        onExit();
        synchronized (lock) {
            ready = false;
        }
    }

}
