/*
 * Serializes Runnables onto one Looper thread and lets callers pause them: while locked, incoming
 * tasks are held in deferredQueue instead of being posted. Every public method except lockAndClear
 * only sends a Message, so state changes happen in handleMessage on the handler's thread, in
 * message order. unlock drops held tasks, unlockAndPost replays them, and putOnce locks around a
 * single task. putIdentified tags a task with an id so clearIdentified can withdraw it whether it
 * is still a message, a posted callback or a deferred entry.
 */
package biz.garvoza.navi.common;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class LockableHandler extends Handler {
    private boolean locked = false;
    /**
     * Bounded when built with a capacity, unbounded otherwise; put() waits for space if a bounded
     * queue is full.
     */
    private BlockingQueue<Runnable> deferredQueue;
    /**
     * Holds every task from putIdentified until it runs or is cleared; each wrapper removes its
     * own entry when it starts.
     */
    private volatile BlockingQueue<IdentifiedTask> identifiedQueue = new LinkedBlockingQueue<>();

    public LockableHandler(int capacity) {
        super();
        deferredQueue = new ArrayBlockingQueue<Runnable>(capacity);
    }

    public void clearIdentified(int id) {
        // Drops the task if its message is still queued. The loop below handles tasks already
        // posted or deferred. Removing while iterating a LinkedBlockingQueue does not throw.
        this.removeMessages(id + 7);

        if (identifiedQueue != null) {
            for (IdentifiedTask t : identifiedQueue) {
                // Several tasks may share an id; the loop removes every one of them.
                if (t.id == id) {
                    this.removeCallbacks(t.task);
                    deferredQueue.remove(t.task);
                    identifiedQueue.remove(t);
                }
            }
        }
    }

    @Override
    public void handleMessage(Message m) {
        // Message codes: 1 lock, 2 unlock and drop deferred tasks, 3 unlock and replay them, 4
        // plain task, 5 once task, 6 delayed task with its delay in arg1.
        switch (m.what) {
            case 1:
                locked = true;
                break;
            case 2:
                locked = false;
                deferredQueue.clear();
                break;
            case 3:
                locked = false;
                // Locked is already false, so the replayed tasks are posted in FIFO order behind
                // anything already queued.
                while (deferredQueue.size() > 0) {
                    post(deferredQueue.poll());
                }
                break;
            case 4:
                final Runnable task = (Runnable) m.obj;
                if (task != null) {
                    if (locked == false) {
                        post(task);
                    } else {
                        try {
                            deferredQueue.put(task);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            // Example: putOnce(A) then put(B) queue [5, 4B]. Handling 5 posts A and the unlock
            // runnable U, giving [4B, A, U]. 4B is deferred because locked is true, then A runs,
            // and U unlocks and clears the deferred queue, so B is dropped.
            case 5:
                final Runnable onceTask = (Runnable) m.obj;
                if (onceTask != null) {
                    if (locked == false) {
                        locked = true;
                        post(onceTask);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                locked = false;
                                deferredQueue.clear();
                            }
                        });
                    } else {
                        try {
                            deferredQueue.put(onceTask);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 6:
                final Runnable delayedTask = (Runnable) m.obj;
                if (delayedTask != null) {
                    if (locked == false) {
                        postDelayed(delayedTask, m.arg1);
                    } else {
                        // When locked, a wrapper is deferred, so the delay counts from the replay
                        // by unlockAndPost rather than from the original call.
                        final int delay = m.arg1;
                        try {
                            deferredQueue.put(new Runnable() {
                                @Override
                                public void run() {
                                    postDelayed(delayedTask, delay);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Identified messages carry what = id + 7 and arg1 = id, so this test picks them out after
        // the switch has ignored them.
        if (m.what == m.arg1 + 7) {
            IdentifiedTask identifiedTask = (IdentifiedTask) m.obj;
            if ((identifiedTask != null) && (identifiedTask.task != null)) {
                if (locked == false) {
                    post(identifiedTask.task);
                } else {
                    try {
                        deferredQueue.put(identifiedTask.task);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Goes through the queue, so messages already queued are handled with the old state first.
     */
    public void lock() {
        Message.obtain(this, 1).sendToTarget();
    }

    /**
     * Acts at once on the calling thread and removes every pending message and callback for this
     * handler, including identified ones.
     */
    public void lockAndClear() {
        locked = true;
        deferredQueue.clear();
        removeCallbacksAndMessages(null);
    }

    public void put(Runnable r) {
        Message.obtain(this, 4, r).sendToTarget();
    }

    public void putDelayed(Runnable r, int delay) {
        Message.obtain(this, 6, delay, 0, r).sendToTarget();
    }

    /**
     * Only the dispatch message jumps the queue; the task itself is then posted at the end like
     * any other.
     */
    public void putFront(Runnable r) {
        sendMessageAtFrontOfQueue(Message.obtain(this, 4, r));
    }

    public void putIdentified(Runnable r, int id) {
        if (identifiedQueue == null) {
            identifiedQueue = new LinkedBlockingQueue<>();
        }

        final IdentifiedTask task = new IdentifiedTask();
        final Runnable body = r;
        task.id = id;
        // The wrapper removes its own entry first, so clearIdentified never finds a task that has
        // already started; a null r still runs as a no-op.
        task.task = new Runnable() {
            @Override
            public void run() {
                identifiedQueue.remove(task);
                if (body != null) {
                    body.run();
                }
            }
        };

        identifiedQueue.offer(task);

        // The id goes into both what and arg1; clearIdentified relies on what being id + 7 to call
        // removeMessages.
        Message.obtain(this, id + 7, id, 0, task).sendToTarget();
    }

    public void putOnce(Runnable r) {
        Message.obtain(this, 5, r).sendToTarget();
    }

    /**
     * Deferred tasks are discarded; unlockAndPost is the variant that runs them.
     */
    public void unlock() {
        Message.obtain(this, 2).sendToTarget();
    }

    public void unlockAndPost() {
        Message.obtain(this, 3).sendToTarget();
    }

    /**
     * Unbounded queue, so deferring never waits for space.
     */
    public LockableHandler() {
        deferredQueue = new LinkedBlockingQueue<Runnable>();
    }

    private static class IdentifiedTask {
        int id;
        Runnable task;
    }
}
