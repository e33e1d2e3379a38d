/*
 * Builds a FatosMainMapView on the test application and calls its renderer callbacks by hand on a
 * 1080 by 1920 surface. Touches go straight to onTouchEvent or onSingleTapUp, and a frame is drawn
 * before each check. Results are read through NativeNavi with the map handle kept in h.
 */
package biz.garvoza.nativeMap;

import static biz.garvoza.Touches.event;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.stubs.engine.EngineData;

/** The main map view against the engine stand-in: where it shows, and what touches do to it. */
@RunWith(RobolectricTestRunner.class)
public class FatosMainMapViewTest {
    private ANaviApplication app;
    private FatosMainMapView view;
    private long h;

    @Before
    public void setUp() {
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // The position manager is created before the view, and h is read only once the view
        // exists.
        AMapPositionManager.CreateInstance(app);
        view = new FatosMainMapView(app);
        h = ANaviApplication.m_MapHandle;
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, 1080, 1920);
        view.onDrawFrame(null);
    }

    @Test
    public void theMapOpensOnTheSavedPosition() {
        int[] pos = new int[2];
        NativeNavi.nativeMapGetPosWorld(h, pos);
        assertArrayEquals(new int[]{AMapPositionManager.m_nWSaveLonX, AMapPositionManager.m_nWSaveLatY}, pos);
    }

    @Test
    public void spreadingTwoFingersZoomsIn() {
        float before = app.getViewLevel(h);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 500, 900));
        // The second finger goes down as pointer index 1. On each of five moves, each finger moves
        // 40 px outward in x and 50 px in y. The gap grows from 80 by 100 px to 480 by 600, six
        // times the start, and a lower level afterwards means closer.
        view.onTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 500, 900, 580, 1000));
        for (int i = 1; i <= 5; i++) {
            view.onTouchEvent(event(t + 20 * i, MotionEvent.ACTION_MOVE, 500 - 40 * i, 900 - 50 * i, 580 + 40 * i, 1000 + 50 * i));
        }
        view.onDrawFrame(null);

        assertTrue(app.getViewLevel(h) < before);
        // The application's cached level must equal the engine's exactly, with delta 0.
        assertEquals(NativeNavi.nativeMapGetViewLevel(h), app.getViewLevel(h), 0f);
    }

    @Test
    public void draggingRightMovesTheMapWest() {
        int[] before = new int[2];
        NativeNavi.nativeMapGetPosWorld(h, before);
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(event(t, MotionEvent.ACTION_DOWN, 300, 900));
        // A 200 px drag to the right must lower world x and leave y unchanged.
        view.onTouchEvent(event(t + 20, MotionEvent.ACTION_MOVE, 500, 900));
        view.onDrawFrame(null);

        int[] after = new int[2];
        NativeNavi.nativeMapGetPosWorld(h, after);
        assertTrue(after[0] < before[0]);
        assertEquals(before[1], after[1]);
    }

    @Test
    public void tappingAShownChargerCentresTheMapOnIt() {
        ANaviApplication.getAppSettingInfo().m_nOilInfo = 4;
        app.setMainMapOption(true, true, true, false);
        int[] station = new int[2];
        // Screen positions go in as fractions of the surface: 600/1080 and 900/1920 name the same
        // pixel the tap hits later.
        NativeNavi.nativeMapGetPosWorldFromScreen(h, 600f / 1080, 900f / 1920, station);
        double[] wgs = new double[2];
        NativeNavi.nativeConvWorldtoWGS84(station[0], station[1], wgs);
        // The charger is placed at that pixel's WGS84 position. m_nOilInfo and the map options are
        // set first, because the test needs the charger to be shown.
        EngineData.show(EngineData.EV_STATION, wgs[0], wgs[1], "ev-1");

        view.onSingleTapUp(event(SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 600, 900));

        int[] pos = new int[2];
        NativeNavi.nativeMapGetPosWorld(h, pos);
        assertArrayEquals(station, pos);
    }
}
