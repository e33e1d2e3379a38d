/*
 * Opens the real AMapMainActivity with Robolectric and exercises its map. The tests cover GPS
 * following, drags, flings, pinches, two-finger turn and tilt, the zoom and map-mode buttons, the
 * address line, back-to-exit and the drive notification. start takes drawing over from the render
 * thread. After that, every touch, fix or click is followed by frames drawn on the test thread,
 * and until keeps drawing frames while the engine's wall-clock animations run. Map state is read
 * from NativeNavi through h and from ANaviApplication fields. end tears the screen down and resets
 * the statics a test changed.
 */
package biz.garvoza.newanavi;

import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import biz.garvoza.R;
import biz.garvoza.Touches;
import biz.garvoza.nativeMap.FatosMainMapFragment;
import biz.garvoza.nativeMap.FatosMainMapView;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.notification.FTNotiHandler;
import biz.garvoza.service.GPSService;

/**
 * The main screen's own map jobs as AMapMainActivity joins them, against the engine stand-in.
 * Once the map's render thread has made the surface, the test pauses it and draws each frame
 * itself, one after every event, so the frames keep to the events' order.
 */
@RunWith(RobolectricTestRunner.class)
public class AMapMainActivityMapTest {
    /**
     * Action code for the second pointer, index 1, going down: ACTION_POINTER_DOWN with the index
     * in the index bits, 5 | 1 << 8 = 261. POINTER_2_UP is built the same way for the up.
     */
    private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private ActivityController<AMapMainActivity> controller;
    private AMapMainActivity activity;
    private ANaviApplication app;
    private FatosMainMapView view;
    private long h;
    private ServiceController<GPSService> gps;
    /**
     * Event times only grow, because touch adds its dt, so a gesture's events are spaced exactly
     * as written.
     */
    private long eventTime = SystemClock.uptimeMillis();

    /** The platform's geocoding service, which the host lacks, knows one street. */
    @Implements(Geocoder.class)
    public static class ShadowStreetGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.KOREA);
            address.setAdminArea("Seoul");
            address.setLocality("Jung-gu");
            address.setThoroughfare("Sejong-daero");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void start() {
        // The host has no media decoder; the warning sounds only need to open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // Location permission is granted before the screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A handler an earlier test left would post to that test's notification manager.
        FTNotiHandler.getInstance(app).FatosNotiCancel();

        // Render threads of screens that other tests left open are not this screen's.
        Set<Thread> others = Thread.getAllStackTraces().keySet();
        // setup runs create, start and resume and makes the screen visible. The main-map
        // fragment's view is looked up afterwards; view stays null if there is no such fragment.
        controller = Robolectric.buildActivity(AMapMainActivity.class).setup();
        activity = controller.get();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof FatosMainMapFragment) {
                view = ((FatosMainMapFragment) f).getMapView();
            }
        }
        h = ANaviApplication.m_MapHandle;
        // Waits up to 5 s of wall-clock time for the render thread to set m_nMapWidth, that is,
        // for the surface to be sized. Past the limit it carries on anyway.
        long end = System.currentTimeMillis() + 5000;
        while (app.m_nMapWidth == 0 && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        // onPause stops the render thread from drawing. Each FatosGLThread new to this screen is
        // then waited for until it is parked in WAITING or has ended, so none of its frames
        // interleave with the test's. Threads from earlier screens, held in others, are skipped.
        view.onPause();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            while (!others.contains(t) && t.getName().equals("FatosGLThread") && t.isAlive()
                    && t.getState() != Thread.State.WAITING) {
                Thread.yield();
            }
        }
        frame();
    }

    @After
    public void end() {
        // The screen comes down through pause, stop and destroy before the service is destroyed.
        controller.pause().stop().destroy();
        // The screen stopped the service; the system ends it.
        if (gps != null) {
            gps.destroy();
        }
        // These statics outlive the screen, and the map-mode test moves m_fScreenY to 0.75 and
        // then 0.5, so both are reset for the next test.
        ANaviApplication.m_fScreenX = 0.5f;
        ANaviApplication.m_fScreenY = 0.7f;
    }

    @Test
    public void theMapFollowsTheCarUntilDraggedAndTheCurrentPositionButtonBringsItBack() {
        // After one fix and a frame, the current latitude is the fix's and the map centre sits
        // exactly on its world coordinates.
        startGps();
        drive(37.5665, 126.978);
        frame();
        assertEquals(37.5665, AMapPositionManager.getCurrentLatY(), 0);
        int[] car = world(37.5665, 126.978);
        assertArrayEquals(car, mapPos());

        // A 100 px drag to the right, in two moves, ends following. In map-move mode the
        // current-position button and centre mark show, status is 0, the address line is blank and
        // the map has moved west.
        touch(0, MotionEvent.ACTION_DOWN, 100, 200);
        touch(100, MotionEvent.ACTION_MOVE, 150, 200);
        touch(100, MotionEvent.ACTION_MOVE, 200, 200);
        touch(100, MotionEvent.ACTION_UP, 200, 200);
        until("map-move mode", () -> visibility(R.id.btn_curpos) == View.VISIBLE
                && visibility(R.id.img_map_center) == View.VISIBLE);
        assertEquals(0, activity.getMapStatus());
        assertEquals("", addressText());
        assertTrue(mapPos()[0] < car[0]);

        // The car drives on while the map stays where it was dragged to.
        drive(37.5670, 126.979);
        frame();
        assertTrue(mapPos()[0] < car[0]);

        // The click hides the centre mark at once. The return to the car is animated, so frames
        // run until status is 2 and the button is hidden. The map then sits on the newest fix and
        // follows the next one.
        activity.findViewById(R.id.btn_curpos).performClick();
        assertEquals(View.INVISIBLE, visibility(R.id.img_map_center));
        until("back on the car", () -> activity.getMapStatus() == 2
                && visibility(R.id.btn_curpos) == View.INVISIBLE);
        assertArrayEquals(world(37.5670, 126.979), mapPos());
        drive(37.5675, 126.980);
        frame();
        assertArrayEquals(world(37.5675, 126.980), mapPos());
    }

    @Test
    public void theMainScreenNamesThePlaceOfTheGpsFix() {
        startGps();
        drive(37.4980, 127.0277);
        // until keeps drawing frames, for up to 6 s, until the address line shows that name for
        // the fix.
        until("the fix's address", () -> addressText().equals("Seoul Gangnam-gu Yeoksam-dong"));
    }

    @Test
    public void aFlingKeepsTheMapMovingAfterTheFingerLifts() {
        // Moves of 60 px every 10 ms make a fast release, so the map keeps going after the up.
        // Status is 1 right after the up, and the next frame moves the map further west. Once
        // status drops to 0, a frame no longer moves it.
        touch(0, MotionEvent.ACTION_DOWN, 40, 200);
        touch(10, MotionEvent.ACTION_MOVE, 100, 200);
        touch(10, MotionEvent.ACTION_MOVE, 160, 200);
        touch(10, MotionEvent.ACTION_UP, 220, 200);
        assertEquals(1, activity.getMapStatus());
        int x = mapPos()[0];
        frame();
        assertTrue(mapPos()[0] < x);
        until("the fling's end", () -> activity.getMapStatus() == 0);
        x = mapPos()[0];
        frame();
        assertEquals(x, mapPos()[0]);
    }

    @Test
    public void twoFingersTurningTurnTheMapAndTheCompass() {
        // The compass turns at level 9 and below.
        pinchInTo(9);
        // The fingers start 100 px apart on a horizontal line through the middle of the map.
        float cx = app.m_nMapWidth / 2f;
        float cy = app.m_nMapHeight / 2f;
        float dx = 50;
        float dy = 0;
        touch(100, MotionEvent.ACTION_DOWN, cx - dx, cy - dy);
        touch(20, POINTER_2_DOWN, cx - dx, cy - dy, cx + dx, cy + dy);
        turnSixStepsOfFiveDegreesAndLift(cx, cy);

        // Five 5-degree steps after the first move, each turned 2.5 times over.
        assertEquals(-62.5f, NativeNavi.nativeMapGetViewAngle(h), 0.01f);
        // The compass counts on a 365 scale: -62.5 shows as 63.
        assertEquals(AMapResouceManager.getBirdViewCompassImageRes(63),
                shadowOf(activity.findViewById(R.id.btn_mapmode).getBackground()).getCreatedFromResId());
    }

    @Test
    public void twoFingersTurnTheMapAfterTheFirstFingerLiftsAndComesBack() {
        pinchInTo(9);
        float cx = app.m_nMapWidth / 2f;
        float cy = app.m_nMapHeight / 2f;
        float dx = 50;
        float dy = 0;
        touch(100, MotionEvent.ACTION_DOWN, cx - dx, cy - dy);
        touch(20, POINTER_2_DOWN, cx - dx, cy - dy, cx + dx, cy + dy);
        // The first finger lifts and comes down again; the platform gives it the free id 0.
        touch(20, MotionEvent.ACTION_POINTER_UP, cx - dx, cy - dy, cx + dx, cy + dy);
        // Without index bits, ACTION_POINTER_UP and ACTION_POINTER_DOWN refer to pointer index 0,
        // the first finger. The turn that follows must still come to the same -62.5 degrees as
        // with no lift.
        touch(100, MotionEvent.ACTION_POINTER_DOWN, cx - dx, cy - dy, cx + dx, cy + dy);
        turnSixStepsOfFiveDegreesAndLift(cx, cy);

        assertEquals(-62.5f, NativeNavi.nativeMapGetViewAngle(h), 0.01f);
    }

    @Test
    public void twoFingersMovedDownTogetherLowerTheTilt() {
        // Starts from the bird view's 60 degree tilt; five later moves at 4 degrees each end at 60
        // - 20 = 40.
        until("the bird view's tilt", () -> NativeNavi.nativeMapGetViewTilt(h) == 60);
        float cx = app.m_nMapWidth / 2f;
        float cy = app.m_nMapHeight / 2f;
        touch(100, MotionEvent.ACTION_DOWN, cx - 40, cy);
        touch(20, POINTER_2_DOWN, cx - 40, cy, cx + 40, cy);
        // The first move is seen as a swipe down; each later one takes 4 degrees off.
        for (int i = 0; i <= 5; i++) {
            // Both fingers move down together: first to 30 px below the start, then 10 px more on
            // each move, reaching 80 px, where they lift.
            touch(20, MotionEvent.ACTION_MOVE, cx - 40, cy + 30 + 10 * i, cx + 40, cy + 30 + 10 * i);
        }
        touch(20, POINTER_2_UP, cx - 40, cy + 80, cx + 40, cy + 80);
        touch(20, MotionEvent.ACTION_UP, cx - 40, cy + 80);
        assertEquals(40, NativeNavi.nativeMapGetViewTilt(h), 0);
    }

    @Test
    public void zoomButtonsStepTheLevelOnTapAndHold() {
        // A lower level is closer.
        float level = app.getViewLevel(h);
        activity.findViewById(R.id.btn_zoomin).performClick();
        // One tap moves a whole level. The change is animated, so frames run until the level lands
        // within 0.01.
        until("a level closer", () -> Math.abs(app.getViewLevel(h) - (level - 1)) < 0.01f);
        activity.findViewById(R.id.btn_zoomout).performClick();
        until("a level out again", () -> Math.abs(app.getViewLevel(h) - level) < 0.01f);
        assertEquals(app.getViewLevel(h), NativeNavi.nativeMapGetViewLevel(h), 0);

        // Held, it steps by the engine's interval every 10 ms from 300 ms on: 10 steps by 395 ms.
        float held = app.getViewLevel(h);
        View zoomIn = activity.findViewById(R.id.btn_zoomin);
        // The press goes straight to the button, not through the window, and eventTime is not
        // advanced. Idling the main looper for 395 ms runs the repeat steps at 300, 310 and so on
        // up to 390 ms.
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(395));
        assertTrue(app.isZooming());
        assertEquals(held - 10 * NativeNavi.nativeMapLevelInterval(), app.getViewLevel(h), 0.0001f);
        assertEquals(app.getViewLevel(h), NativeNavi.nativeMapGetViewLevel(h), 0);
        // The up, 400 ms after the down, stops the repeat, and zooming is off at once.
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(eventTime, eventTime + 400, MotionEvent.ACTION_UP, 5, 5, 0));
        assertFalse(app.isZooming());
    }

    @Test
    public void theMapModeButtonCyclesBirdViewHeadingUpAndNorthUp() {
        View mode = activity.findViewById(R.id.btn_mapmode);
        // Above level 11 the button does nothing.
        mode.performClick();
        assertEquals(0, app.m_nCurMapMode);
        // Level 10 is close enough for the button to act.
        pinchInTo(10);

        // Each click moves to the next mode, 0 then 2 then 1 then 0 again, and announces it in a
        // toast. Heading-up puts the view point at 0.75 of the height and flattens the tilt;
        // north-up puts it at 0.5 and shows the north compass.
        mode.performClick();
        assertEquals("Heading Up Mode", toast(R.id.text_fatos_trans));
        assertEquals(2, app.m_nCurMapMode);
        assertEquals(0.75f, ANaviApplication.m_fScreenY, 0);
        until("flat", () -> NativeNavi.nativeMapGetViewTilt(h) == 0);

        mode.performClick();
        assertEquals("North Up Mode", toast(R.id.text_fatos_trans));
        assertEquals(1, app.m_nCurMapMode);
        assertEquals(0.5f, ANaviApplication.m_fScreenY, 0);
        assertEquals(R.drawable.compass_north, shadowOf(mode.getBackground()).getCreatedFromResId());

        mode.performClick();
        assertEquals("BirdView Mode", toast(R.id.text_fatos_trans));
        assertEquals(0, app.m_nCurMapMode);
        until("tilted", () -> NativeNavi.nativeMapGetViewTilt(h) == 60);
    }

    @Test
    @Config(shadows = ShadowStreetGeocoder.class)
    public void backTwiceWithinTwoSecondsLeavesAndTakesTheDriveNotificationAway() throws InterruptedException {
        // The drive notification, id 10, carries the address line's text followed by ' 주행 중'.
        until("the address", () -> addressText().equals("Seoul Jung-gu Sejong-daero"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Seoul Jung-gu Sejong-daero 주행 중",
                shadowOf(nm).getNotification(10).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The first press only shows the exit warning toast.
        back();
        assertEquals(app.getString(R.string.string_backbtnexit), toast(R.id.text_fatos_yellow));
        assertFalse(activity.isFinishing());
        // A second press more than 2 s later only warns again.
        Thread.sleep(2100);
        back();
        assertFalse(activity.isFinishing());
        // Thread.sleep passed real time, so the press before this counted as a first press again.
        // This press, right after it, leaves: the screen finishes, the process is killed and
        // notification 10 is removed.
        back();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(nm).getNotification(10));
    }

    @Test
    @Config(shadows = ShadowStreetGeocoder.class)
    public void tappingTheDriveNotificationOpensTheMainScreen() {
        startGps();
        drive(37.5665, 126.978);
        until("the address", () -> addressText().equals("Seoul Jung-gu Sejong-daero"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification's content intent is read as the intents it would start. The last of
        // them ends on top and must name AMapMainActivity.
        Intent[] stack = shadowOf(shadowOf(nm).getNotification(10).contentIntent).getSavedIntents();
        assertEquals(AMapMainActivity.class.getName(), stack[stack.length - 1].getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowStreetGeocoder.class)
    public void aNewMainScreenDoesNotTakeOverTheLastOnesMapMoveMode() {
        touch(0, MotionEvent.ACTION_DOWN, 100, 200);
        touch(100, MotionEvent.ACTION_MOVE, 200, 200);
        touch(100, MotionEvent.ACTION_UP, 200, 200);
        until("map-move mode", () -> visibility(R.id.btn_curpos) == View.VISIBLE);
        // The first screen is torn down while in map-move mode, and start builds a second one. Its
        // address line fills in, which the first test shows does not happen in map-move mode.
        controller.pause().stop().destroy();

        start();
        until("the address", () -> addressText().equals("Seoul Jung-gu Sejong-daero"));
    }

    // ---- helpers

    /** One frame as the render thread draws it, then what the app's threads posted. */
    private void frame() {
        // The frame is drawn and then swapped, in the render thread's order. Only after that does
        // the main looper run what the frame posted.
        view.onDrawFrame(null);
        view.onSwapEnd(0);
        ShadowLooper.idleMainLooper();
    }

    /** Frames until done; map animations take 2 s of wall-clock time. */
    private void until(String what, BooleanSupplier done) {
        // A 6 s wall-clock limit covers the 2 s animations. A condition that is never met fails
        // with its description.
        long end = System.currentTimeMillis() + 6000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail(what);
            }
            frame();
        }
    }

    private String toast(int textId) {
        // The toast uses a custom view, so the text is read from the given TextView in the latest
        // toast shown.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(textId)).getText().toString();
    }

    private String addressText() {
        return ((TextView) activity.findViewById(R.id.txt_address)).getText().toString();
    }

    private void back() {
        // A full press, down then up, with posted work run before returning.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int[] mapPos() {
        int[] pos = new int[2];
        NativeNavi.nativeMapGetPosWorld(h, pos);
        return pos;
    }

    private static int[] world(double lat, double lon) {
        int[] w = new int[2];
        // The engine takes longitude first, while world keeps lat, lon order for its callers.
        NativeNavi.nativeConvWGS84toWorld(lon, lat, w);
        return w;
    }

    /** A touch event through the window, dt ms after the last one, then a frame. */
    private void touch(long dt, int action, float... xy) {
        // eventTime advances first, so the event lands dt ms after the previous one. The event is
        // recycled after dispatch, and a frame follows, so the map sees each touch before the
        // next.
        eventTime += dt;
        MotionEvent e = Touches.event(eventTime, action, xy);
        activity.dispatchTouchEvent(e);
        e.recycle();
        frame();
    }

    /** Two fingers 100 px apart about (cx, cy) turn 5 degrees a move, six times, then lift. */
    private void turnSixStepsOfFiveDegreesAndLift(float cx, float cy) {
        // These are kept outside the loop so the lift uses the last move's positions, at 30
        // degrees: dx = 43.3, dy = 25.
        float dx = 0;
        float dy = 0;
        for (int i = 1; i <= 6; i++) {
            // Step i puts the fingers 50 px out on each side of the centre, at 5i degrees.
            dx = (float) (50 * Math.cos(Math.toRadians(5 * i)));
            dy = (float) (50 * Math.sin(Math.toRadians(5 * i)));
            touch(20, MotionEvent.ACTION_MOVE, cx - dx, cy - dy, cx + dx, cy + dy);
        }
        touch(20, POINTER_2_UP, cx - dx, cy - dy, cx + dx, cy + dy);
        touch(20, MotionEvent.ACTION_UP, cx - dx, cy - dy);
    }

    /** Two fingers spread from the middle of the map, as often as it takes to reach the level. */
    private void pinchInTo(float level) {
        float cx = app.m_nMapWidth / 2f;
        float cy = app.m_nMapHeight / 2f;
        // Each round starts the fingers 40 px out diagonally and spreads them 10% per move,
        // reaching 40 × 1.1^10 ≈ 103.7 after ten moves. Rounds repeat while the level is above the
        // target, so the level can end below it.
        while (app.getViewLevel(h) > level) {
            touch(100, MotionEvent.ACTION_DOWN, cx - 40, cy - 40);
            touch(20, POINTER_2_DOWN, cx - 40, cy - 40, cx + 40, cy + 40);
            float d = 40;
            for (int i = 1; i <= 10; i++) {
                d *= 1.1f;
                touch(20, MotionEvent.ACTION_MOVE, cx - d, cy - d, cx + d, cy + d);
            }
            touch(20, POINTER_2_UP, cx - d, cy - d, cx + d, cy + d);
            touch(20, MotionEvent.ACTION_UP, cx - d, cy - d);
        }
    }

    /** Starts the location service the screen asked for, as the system would. */
    private void startGps() {
        // Takes the next service the application asked to start, which must be GPSService. That
        // service is then created and sent a start command with flags 0 and start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GPSService.class.getName(), intent.getComponent().getClassName());
        gps = Robolectric.buildService(GPSService.class, intent).create().startCommand(0, 1);
    }

    /** A fix from the GPS provider, a second after the last (the service asks for one a second). */
    private void drive(double lat, double lon) {
        // Advancing the main looper by one second first keeps the fixes one second apart on the
        // looper clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A fix with 5 m accuracy, stamped with the current wall and elapsed-realtime clocks, goes
        // in through the location manager, and posted work runs before returning.
        shadowOf(lm).simulateLocation(l);
        ShadowLooper.idleMainLooper();
    }
}
