/*
 * Runs a Looper on its own thread with a LockableHandler and forwards the scheduling calls to that
 * handler. The handler exists only after run() has started, so calls made before then are silently
 * dropped. After exitLoop, every forwarding method returns without acting.
 */
package biz.garvoza.navi.common;

import android.os.Looper;

/**
 * A thread with message queue and message handler.
 *
 */
public class LooperThread extends Thread {
    protected Looper mLooper = null;
    protected LockableHandler mHandler = null;
    /**
     * Set only by exitLoop and never reset, so a stopped thread cannot be reused.
     */
    private boolean stopped = false;

    public void clearIdentified(int id) {
        if (stopped) {
            return;
        }
        if (mHandler != null) {
            mHandler.clearIdentified(id);
        }
    }

    /**
     * Requires run() to have created mHandler. lockAndClear empties pending work before quit, so
     * nothing left in the queue runs.
     */
    public void exitLoop() {
        stopped = true;
        mHandler.lockAndClear();
        if (mLooper != null) {
            mLooper.quit();
        }
    }

    /**
     * Returns null until run() has created the handler.
     */
    public LockableHandler getHandler() {
        return mHandler;
    }

    public void lock() {
        if (stopped) {
            return;
        }
        if (mHandler != null) {
            mHandler.lock();
        }
    }

    public void lockAndClear() {
        if (stopped) {
            return;
        }
        if (mHandler != null) {
            mHandler.lockAndClear();
        }
    }

    public void put(Runnable r) {
        if (stopped) {
            return;
        }
        if (mHandler != null) {
            mHandler.put(r);
        }
    }

    public void putDelayed(Runnable r, int delay) {
        if (stopped) {
            return;
        }
        if (mHandler != null) {
            mHandler.putDelayed(r, delay);
        }
    }

    public void putFront(Runnable r) {
        if (stopped) {
            return;
        }
        if (mHandler != null) {
            mHandler.putFront(r);
        }
    }

    /**
     * Returns true only when the task actually reached the handler, letting callers tell whether a
     * later clearIdentified has anything to cancel.
     */
    public boolean putIdentified(Runnable r, int id) {
        if (stopped) {
            return false;
        }
        if (mHandler != null) {
            mHandler.putIdentified(r, id);
            return true;
        }
        return false;
    }

    public void putOnce(Runnable r) {
        if (stopped) {
            return;
        }
        if (mHandler != null) {
            mHandler.putOnce(r);
        }
    }

    @Override
    public void run() {
        Looper.prepare();
        // The handler is built after Looper.prepare() on this thread, so it binds to this thread's
        // Looper and every task runs here.
        mHandler = new LockableHandler();
        mLooper = Looper.myLooper();
        Looper.loop();
    }

    /**
     * Delegates to unlock, which discards deferred tasks instead of running them.
     */
    public void unlockAndClear() {
        if (stopped) {
            return;
        }
        if (mHandler != null) {
            mHandler.unlock();
        }
    }

    public void unlockAndPost() {
        if (stopped) {
            return;
        }
        if (mHandler != null) {
            mHandler.unlockAndPost();
        }
    }
}
