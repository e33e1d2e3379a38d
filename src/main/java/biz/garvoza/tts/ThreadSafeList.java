/*
 * Keeps a linked list of items behind one lock and uses a semaphore so consumers can wait for
 * pushes. Each push adds one permit and each pop first takes one, blocking or up to a timeout,
 * then removes from the chosen end under the lock; because the semaphore starts with one permit, a
 * pop can get a permit without an item and return null. A positive capacity together with a
 * PushType decides what is dropped when a push finds the list full. close clears the list and
 * marks it exited, after which pops return null and pass their permit on so other waiting threads
 * also return.
 */
package biz.garvoza.tts;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ThreadSafeList<T> {
    private LinkedList<T> items = null;
    private Semaphore semaphore = null;
    /**
     * Zero or negative means no limit, since the push methods check it only when it is positive.
     */
    private int capacity = 0;
    private boolean exited = false;
    /**
     * Mirrors items.size() and is kept in step by every method that changes the list.
     */
    private int size = 0;

    private Object lock = new Object();

    public enum PushType {
        PUSH_AFTER_NONE(0),
        PUSH_AFTER_REMOVE_FRONT(1),
        PUSH_AFTER_REMOVE_BACK(2),
        PUSH_AFTER_REMOVE_ALL(3);

        private final int value;

        private PushType(int v){
            this.value = v;
        }

        public int value(){
            return value;
        }

        public static PushType getType(int v){
            // Any value other than 0 to 3 maps to PUSH_AFTER_NONE.
            PushType result = PUSH_AFTER_NONE;
            switch(v){

                case 0:
                    result = PUSH_AFTER_NONE;
                    break;
                case 1:
                    result = PUSH_AFTER_REMOVE_FRONT;
                    break;
                case 2:
                    result = PUSH_AFTER_REMOVE_BACK;
                    break;
                case 3:
                    result = PUSH_AFTER_REMOVE_ALL;
                    break;
            }

            return result;
        }
    };

    public ThreadSafeList(int _capacity) {
        this.semaphore = new Semaphore(1);
        this.exited = false;
        this.capacity = _capacity;
        this.size = 0;
        this.items = new LinkedList<T>();
    }

    public void close() {
        synchronized (lock) {
            this.items.clear();
            this.size = 0;
            this.exited = true;
            // Frees one waiting popper, which then sees exited, passes the permit on and returns null.
            this.semaphore.release();
        }
    }

    public boolean isExit() {
        synchronized (lock) {
            return this.exited;
        }
    }

    public T pop_back() throws InterruptedException {
        this.semaphore.acquire();
        synchronized (lock) {
            if (this.exited) {
                this.semaphore.release();
                return null;
            } else {
                if (this.size > 0) {
                    this.size--;
                    return this.items.pollLast();
                }
            }
        }

        return null;
    }

    public T pop_back_timeout(long time, TimeUnit unit) throws InterruptedException {
        // The result of tryAcquire is not checked: after a permit arrives or the time runs out,
        // the list is read anyway, so an empty list yields null after at most the timeout.
        this.semaphore.tryAcquire(time, unit);
        synchronized (lock) {
            if (this.exited) {
                this.semaphore.release();
                return null;
            } else {
                if (this.size > 0) {
                    this.size--;
                    return this.items.pollLast();
                }
            }
        }

        return null;
    }

    public T pop_front() throws InterruptedException {
        this.semaphore.acquire();
        synchronized (lock) {
            if (this.exited) {
                this.semaphore.release();
                return null;
            } else {
                if (this.size > 0) {
                    this.size--;
                    return this.items.pollFirst();
                }
            }
        }
        return null;
    }

    public T pop_front_timeout(long time, TimeUnit unit) throws InterruptedException {
        this.semaphore.tryAcquire(time, unit);
        synchronized (lock) {
            if (this.exited) {
                this.semaphore.release();
                return null;
            } else {
                if (this.size > 0) {
                    this.size--;
                    return this.items.pollFirst();
                }
            }
        }
        return null;
    }

    public boolean push_back(T item, PushType type) {

        synchronized (lock) {
            // Example with capacity 3 and size 3: REMOVE_FRONT drops the oldest item and the size
            // is back to 3 after the add, while PUSH_AFTER_NONE drops nothing and the size becomes
            // 4.
            if (this.capacity > 0 && this.capacity <= this.size) {
                if (type != PushType.PUSH_AFTER_NONE) {
                    if (type == PushType.PUSH_AFTER_REMOVE_FRONT) {
                        this.size--;
                        this.items.pollFirst();
                    } else if (type == PushType.PUSH_AFTER_REMOVE_BACK) {
                        this.size--;
                        this.items.pollLast();
                    } else if (type == PushType.PUSH_AFTER_REMOVE_ALL) {
                        this.size = 0;
                        this.items.clear();
                    }
                }
            }
            this.size++;
            this.items.addLast(item);
            // One permit per added item wakes one waiting popper.
            this.semaphore.release();
        }

        return true;
    }

    public boolean push_front(T item, PushType type) {
        synchronized (lock) {
            if (this.capacity > 0 && this.capacity <= this.size) {
                if (type != PushType.PUSH_AFTER_NONE) {
                    if (type == PushType.PUSH_AFTER_REMOVE_FRONT) {
                        this.size--;
                        this.items.pollFirst();
                    } else if (type == PushType.PUSH_AFTER_REMOVE_BACK) {
                        this.size--;
                        this.items.pollLast();
                    } else if (type == PushType.PUSH_AFTER_REMOVE_ALL) {
                        this.size = 0;
                        this.items.clear();
                    }
                }

            }
            this.size++;
            this.items.addFirst(item);
            this.semaphore.release();
        }
        return true;
    }

    public void remove(T item) {
        synchronized (lock) {
            if (this.size > 0) {
                if (this.items.remove(item)) {
                    this.size--;
                }
            }
            // A permit is released even when nothing was removed, so a later pop can pass the
            // semaphore without a matching push.
            this.semaphore.release();
        }
    }

    /**
     * Leaves the semaphore's permits in place, so later pops can pass it and return null on the
     * now empty list.
     */
    public void removeAll() {
        synchronized (lock) {
            if (this.size > 0) {
                this.items.clear();
                this.size = 0;
            }

        }
    }
}
