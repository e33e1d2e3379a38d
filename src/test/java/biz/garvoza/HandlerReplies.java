package biz.garvoza;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A Handler on its own thread that keeps the Bundles the app's search utilities post to it. */
public class HandlerReplies {
    private final BlockingQueue<Bundle> bundles = new LinkedBlockingQueue<>();
    public final Handler handler;

    public HandlerReplies() {
        HandlerThread thread = new HandlerThread("replies");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                bundles.add(msg.getData());
            }
        };
    }

    /** The next Bundle posted, waiting up to ten seconds. */
    public Bundle next() throws InterruptedException {
        Bundle b = bundles.poll(10, TimeUnit.SECONDS);
        if (b == null) {
            throw new AssertionError("no reply posted");
        }
        return b;
    }
}
