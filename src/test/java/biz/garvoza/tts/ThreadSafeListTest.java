/*
 * Plain JUnit tests, with no Android runtime, of ThreadSafeList's order, timeout, close and
 * capacity rules. The first test pushes two items with no limit action, pops them in order, and
 * checks that an empty pop returns null after its timeout. It then checks that after close, isExit
 * is true and a pop returns null even though an item was pushed before closing. The second test
 * fills a list of capacity 2 and pushes a third item with the remove-front rule, so the oldest
 * item is dropped.
 */
package biz.garvoza.tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The queue behind the drive screens' address look-ups (AMapAndoFragment, AMapPoiViewFragment). */
public class ThreadSafeListTest {

    @Test
    public void popsInPushOrderAndCloseEndsTheWorker() throws InterruptedException {
        ThreadSafeList<String> queue = new ThreadSafeList<String>(-1);
        queue.push_back("first", ThreadSafeList.PushType.PUSH_AFTER_NONE);
        queue.push_back("second", ThreadSafeList.PushType.PUSH_AFTER_NONE);

        assertEquals("first", queue.pop_front_timeout(10, TimeUnit.MILLISECONDS));
        assertEquals("second", queue.pop_front_timeout(10, TimeUnit.MILLISECONDS));
        // An empty queue waits out the 10 ms and returns null rather than blocking.
        assertNull(queue.pop_front_timeout(10, TimeUnit.MILLISECONDS));

        queue.push_back("late", ThreadSafeList.PushType.PUSH_AFTER_NONE);
        // "late" is queued before close, yet the pop that follows still returns null.
        queue.close();
        assertTrue(queue.isExit());
        assertNull(queue.pop_front_timeout(10, TimeUnit.MILLISECONDS));
    }

    @Test
    public void aFullListDropsTheOldestWhenAskedTo() throws InterruptedException {
        ThreadSafeList<String> queue = new ThreadSafeList<String>(2);
        queue.push_back("a", ThreadSafeList.PushType.PUSH_AFTER_REMOVE_FRONT);
        queue.push_back("b", ThreadSafeList.PushType.PUSH_AFTER_REMOVE_FRONT);
        // Trace: "a" gives [a], "b" gives [a, b], and "c" finds the list full, so "a" is removed
        // first, leaving [b, c].
        queue.push_back("c", ThreadSafeList.PushType.PUSH_AFTER_REMOVE_FRONT);

        assertEquals("b", queue.pop_front_timeout(10, TimeUnit.MILLISECONDS));
        assertEquals("c", queue.pop_front_timeout(10, TimeUnit.MILLISECONDS));
    }
}
