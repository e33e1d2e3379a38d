/*
 * Checks the notification posted under id 10: the application's createFatosNoti followed by a text
 * update, the icon when the service type is 20, and the tap intent of a notification made directly
 * through FTNotiHandler. Every test reads what was posted through Robolectric's shadow of the one
 * NotificationManager the fields share. cancel runs before and after each test, so no posted
 * notification or handler state carries from one test into the next.
 */
package biz.garvoza.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.PathPointInfo;

/** The status-bar notification as the main screen makes it and the drive screens update and cancel it. */
@RunWith(RobolectricTestRunner.class)
public class FTNotiHandlerTest {

    /**
     * The cast needs the test application to be an ANaviApplication; with any other class the test
     * class fails to construct.
     */
    private final ANaviApplication app = (ANaviApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow records what was posted, so tests can look a notification up by id and count what
     * is still showing.
     */
    private final ShadowNotificationManager shadowManager = shadowOf(manager);

    /** The handler keeps its manager in static fields until it is cancelled (a started main screen leaves one). */
    @Before
    @After
    public void cancel() {
        FTNotiHandler.getInstance(app).FatosNotiCancel();
    }

    @Test
    public void driveScreensUpdateAndCancelTheNotificationInItsChannel() {
        app.createFatosNoti();
        app.getNotiHandler().FatosNotiTextUpdate("Yeoksam 주행 중");

        // getNotification gives null for an id that was never posted, so the next assertion also
        // proves the post used id 10.
        Notification shown = shadowManager.getNotification(10);
        assertNotNull(shown);
        assertEquals("Yeoksam 주행 중", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getNotificationChannel gives null for a channel that was never created, so this proves
        // the channel was registered along with the post.
        assertNotNull(manager.getNotificationChannel(shown.getChannelId()));

        app.getNotiHandler().FatosNotiCancel();
        // A count of zero shows that cancelling removed the notification, not just changed its
        // text.
        assertEquals(0, shadowManager.size());
    }

    @Test
    public void siteTwentyPostsItsNotificationWithAnIcon() {
        // m_nServiceType is static and shared by every test in the run, so its old value is saved
        // here and put back in the finally block even when an assertion fails.
        int serviceType = PathPointInfo.m_nServiceType;
        PathPointInfo.m_nServiceType = 20;
        try {
            app.createFatosNoti();
            app.getNotiHandler().FatosNotiTextUpdate("Yeoksam 주행 중");

            // The platform refuses a notification without a small icon: notify throws.
            assertNotNull(shadowManager.getNotification(10).getSmallIcon());
        } finally {
            PathPointInfo.m_nServiceType = serviceType;
        }
    }

    @Test
    public void tappingTheNotificationOpensTheGivenScreen() {
        FTNotiHandler handler = FTNotiHandler.getInstance(app);
        // This test skips createFatosNoti and gives the handler its target screen explicitly.
        handler.createFatosNotification(app, new Intent(app, AMapMainActivity.class));

        Notification shown = shadowManager.getNotification(10);
        // From API 31 a PendingIntent without a mutability flag is refused.
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        // getSavedIntents returns the intents the PendingIntent was built from; the first is the
        // one a tap starts.
        Intent opened = shadowOf(shown.contentIntent).getSavedIntents()[0];
        assertEquals(AMapMainActivity.class.getName(), opened.getComponent().getClassName());
    }
}
