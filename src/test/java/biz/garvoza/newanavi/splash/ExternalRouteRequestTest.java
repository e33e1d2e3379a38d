package biz.garvoza.newanavi.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.stubs.server.LocalServers;

/**
 * A route request from another app: a SEND intent to the splash with the goal and the app id the
 * code accepts. The user consented to location use earlier, as the consent screen stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalRouteRequestTest {

    private final ANaviApplication app = (ANaviApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        LocalServers.start();
        // The host has no media decoder; the sounds only need to open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        app.saveAgreePosInfo(app, true);
        // No trip is recorded yet, as at a start (the handle is a static of the application).
        ANaviApplication.m_TripHandle = ANaviApplication.INIT_TRIP_HANDLE;
    }

    @After
    public void tearDown() {
        ANaviApplication.m_TripHandle = ANaviApplication.INIT_TRIP_HANDLE;
    }

    private static Intent request(String aid) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "FatosMap_Route").putExtra("AID", aid)
                .putExtra("GOAL_LON", 127.0276).putExtra("GOAL_LAT", 37.4979).putExtra("GOAL_NAME", "Gangnam Station");
    }

    /** Runs the splash to its end (its logo shows for a second) and returns what it started. */
    private Intent splash(FatosSplashActivity splash) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void requestEndsInARouteRequestToTheGoalOnTheMainScreen() throws InterruptedException {
        FatosSplashActivity splash = Robolectric.buildActivity(FatosSplashActivity.class, request("YOUR_EXTERNAL_APP_AID")).setup().get();
        Intent next = splash(splash);
        assertEquals(AMapMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        ActivityController<AMapMainActivity> main = Robolectric.buildActivity(AMapMainActivity.class, next).setup();
        PathPointInfo route = ANaviApplication.getRoutePathInfo();
        assertEquals(127.0276, route.endX, 1e-9);
        assertEquals(37.4979, route.endY, 1e-9);
        assertEquals("Gangnam Station", route.endName);
        assertFalse(app.isM_bExternalCallFatos());

        // The route progress shows until the route server's reply has been handed to the engine;
        // then, still on the fetch's thread, guidance starts and the trip is recorded.
        Dialog progress = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 200 && (progress.isShowing() || ANaviApplication.m_TripHandle == ANaviApplication.INIT_TRIP_HANDLE); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(progress.isShowing());
        assertTrue(NativeNavi.nativeIsRoute());
        assertNotEquals(ANaviApplication.INIT_TRIP_HANDLE, ANaviApplication.m_TripHandle);
        // Leaving the main screen releases what it holds for the process (voice, notification).
        main.pause().stop().destroy();
    }

    @Test
    public void requestFromAChosenStartPointKeepsItsName() throws InterruptedException {
        // The start point the user set on a place's screen.
        app.getPoiStartPos().setCoordX("126.97068");
        app.getPoiStartPos().setCoordY("37.55465");
        app.getPoiStartPos().setStartPosName("Seoul Station");
        app.m_bStartPoiPosition = true;
        try {
            FatosSplashActivity splash = Robolectric.buildActivity(FatosSplashActivity.class, request("YOUR_EXTERNAL_APP_AID")).setup().get();
            ActivityController<AMapMainActivity> main = Robolectric.buildActivity(AMapMainActivity.class, splash(splash)).setup();
            PathPointInfo route = ANaviApplication.getRoutePathInfo();
            assertEquals(126.97068, route.startX, 1e-9);
            assertEquals("Seoul Station", route.startName);

            Dialog progress = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 200 && progress.isShowing(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            main.pause().stop().destroy();
        } finally {
            app.m_bStartPoiPosition = false;
        }
    }

    @Test
    public void wrongAppIdShowsTheErrorAndGoesNoFurther() {
        FatosSplashActivity refused = Robolectric.buildActivity(FatosSplashActivity.class, request("SOME_OTHER_APP")).setup().get();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error : Invalid AID..", shadowOf(error).getMessage().toString());
        assertFalse(app.isM_bExternalCallFatos());
        assertNull(splash(refused));
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(refused.isFinishing());

        // A later launch in the same process is judged on its own request.
        FatosSplashActivity later = Robolectric.buildActivity(FatosSplashActivity.class, request("YOUR_EXTERNAL_APP_AID")).setup().get();
        assertEquals(AMapMainActivity.class.getName(), splash(later).getComponent().getClassName());
    }
}
