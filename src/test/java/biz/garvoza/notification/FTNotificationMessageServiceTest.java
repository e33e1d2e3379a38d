/*
 * Feeds two posted notifications straight to FTNotificationMessageService and checks the "Msg"
 * intents that come back through LocalBroadcastManager. A receiver registered before the posts
 * collects each relayed intent in arrival order. The looper is idled before any assertion, because
 * the receiver runs only when main-looper work is processed. One plain notification checks the id,
 * package, ticker, title and text extras; one inbox-style notification checks how its lines are
 * joined.
 */
package biz.garvoza.notification;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The listener service as the system runs it: each posted notification comes back as a local "Msg". */
@RunWith(RobolectricTestRunner.class)
public class FTNotificationMessageServiceTest {

    @Test
    public void postedNotificationsAreRelayedAsLocalBroadcasts() {
        Context app = RuntimeEnvironment.getApplication();
        // The list is final so the anonymous receiver can add to it; its order is the order the
        // broadcasts were delivered.
        final List<Intent> relayed = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed.add(intent);
            }
        }, new IntentFilter("Msg"));
        // create() runs the service's onCreate, as the system would before any notification is
        // posted to it.
        FTNotificationMessageService service = Robolectric.buildService(FTNotificationMessageService.class).create().get();

        Notification plain = new Notification.Builder(app, "AMAP")
                .setContentTitle("FATOS Map").setContentText("Yeoksam").setTicker("tick").build();
        // The empty middle line is there so the relayed text can show it was dropped.
        Notification inbox = new Notification.Builder(app, "AMAP").setContentTitle("Mail")
                .setStyle(new Notification.InboxStyle().addLine("first").addLine("").addLine("second")).build();
        service.onNotificationPosted(posted(10, plain));
        service.onNotificationPosted(posted(11, inbox));
        // Until the main looper runs, the list stays empty and both size and extras would be
        // wrong.
        ShadowLooper.idleMainLooper();

        // Exactly two means one relayed intent per post, none lost or doubled.
        assertEquals(2, relayed.size());
        Intent first = relayed.get(0);
        assertEquals(10, first.getIntExtra("id", 0));
        assertEquals(app.getPackageName(), first.getStringExtra("package"));
        assertEquals("tick", first.getStringExtra("ticker"));
        assertEquals("FATOS Map", first.getStringExtra("title"));
        assertEquals("Yeoksam", first.getStringExtra("text"));
        // Text lines win over the plain text, empty lines left out.
        assertEquals("first\nsecond", relayed.get(1).getStringExtra("text"));
    }

    /**
     * Builds a StatusBarNotification as the system would hand it over: this app's package as both
     * package and op package, no tag or override group key, the current process's uid, pid and
     * user, and the current time.
     */
    private static StatusBarNotification posted(int id, Notification n) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), Process.myPid(), n,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
