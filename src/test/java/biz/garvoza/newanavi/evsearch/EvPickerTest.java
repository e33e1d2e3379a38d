package biz.garvoza.newanavi.evsearch;

import static biz.garvoza.newanavi.evsearch.EvSearchScreenTest.idle;
import static biz.garvoza.newanavi.evsearch.EvSearchScreenTest.started;
import static biz.garvoza.newanavi.evsearch.EvSearchScreenTest.text;
import static biz.garvoza.newanavi.evsearch.EvSearchScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import biz.garvoza.R;
import biz.garvoza.nativeMap.FatosMainMapFragment;
import biz.garvoza.nativeMap.FatosMainMapView;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVPopupActivity;
import biz.garvoza.stubs.engine.EngineData;
import biz.garvoza.stubs.server.LocalServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A charger picked on the main map with the fuel setting on EV. */
@RunWith(RobolectricTestRunner.class)
public class EvPickerTest {
    private ANaviApplication app;
    private ActivityController<AMapMainActivity> main;
    private FatosMainMapView map;
    /** The screens the main screen started, which end with the test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Starts the local servers once for the class; the station lookup and the route request that
     * the screens make go to them.
     */
    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @Before
    public void setUp() {
        // Robolectric's media player only plays a source whose media info is registered, so any
        // sound the screens play at start succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // The position store is a process-wide singleton that keeps the context, and with it the
        // saved position, of the test that made it: dropped, the main screen makes it anew.
        AMapPositionManager.RemoveInstance();
        main = Robolectric.buildActivity(AMapMainActivity.class).setup();
        // Half a second of looper time lets the main screen's posted start-up work run before the
        // setting changes.
        idle(500);
        // The fuel setting on EV, as its settings page stores it; the map then shows the chargers.
        ANaviApplication.getAppSettingInfo().m_nOilInfo = 4;
        // Persists the changed setting object, so whatever reads the stored settings sees EV as
        // well as the static copy.
        app.saveSettingInfo(app, ANaviApplication.getAppSettingInfo());
        app.setMainMapOption(true, true, true, false);
        map = ((FatosMainMapFragment) main.get().getSupportFragmentManager().findFragmentById(R.id.main_map_fragment)).getMapView();
        // The renderer callbacks are called by hand with no GL objects; the 1080 by 1920 size
        // matches the divisors that showStation and bringUnder use to turn pixels into screen
        // fractions.
        map.onSurfaceCreated(null, null);
        map.onSurfaceChanged(null, 1080, 1920);
        map.onDrawFrame(null);
    }

    @After
    public void tearDown() {
        // The screens' threads end with them.
        for (ActivityController<?> screen : opened) {
            // Closing runs each opened screen through the rest of its lifecycle, so its threads
            // stop before the main screen goes.
            screen.close();
        }
        main.pause().stop().destroy();
        // These flags are static on the application and outlive the test; the route test leaves
        // simulation on, so each is reset here.
        app.setSimulateMode(false);
        ANaviApplication.m_bIsEVSimulMode = false;
        ANaviApplication.m_bIsEVPopupSimulMode = false;
        ANaviApplication.m_bNewRouteSummary = false;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume; the controller is kept so tearDown can close the
        // screen.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** Shows the station on the stand-in map at the pixel, as the engine draws the chargers. */
    private void showStation(String id, float x, float y) {
        int[] world = new int[2];
        // The pixel becomes a screen fraction, e.g. 600,900 gives 0.5556,0.46875, which the engine
        // turns into a world point and then into WGS84, where the station is registered.
        NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle, x / 1080, y / 1920, world);
        double[] wgs = new double[2];
        NativeNavi.nativeConvWorldtoWGS84(world[0], world[1], wgs);
        EngineData.show(EngineData.EV_STATION, wgs[0], wgs[1], id);
    }

    /** Drags the map so that the charger the stand-in's data shows at the point lies under the pixel. */
    private void bringUnder(double lon, double lat, float x, float y) {
        long h = ANaviApplication.m_MapHandle;
        int[] at = new int[2];
        NativeNavi.nativeMapGetPosWorldFromScreen(h, x / 1080, y / 1920, at);
        int[] station = new int[2];
        NativeNavi.nativeConvWGS84toWorld(lon, lat, station);
        int[] pos = new int[2];
        NativeNavi.nativeMapGetPosWorld(h, pos);
        // Shifts the map centre by the gap between the station and the point now under the pixel,
        // e.g. centre 1000,2000, pixel point 1040,2010 and station 1100,2000 give a new centre of
        // 1060,1990, so the station moves under the pixel.
        NativeNavi.nativeMapSetPosWorld(h, pos[0] + station[0] - at[0], pos[1] + station[1] - at[1]);
    }

    private void tapMap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The up event goes straight to onSingleTapUp, with no gesture detection; down time and
        // event time are both now.
        map.onSingleTapUp(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Lets the tap's posted handling run, including the station lookup that starts the picker.
        idle(200);
    }

    @Test
    public void tappingAChargerShowsItsDetails() {
        bringUnder(127.0095, 37.567, 600, 900);
        tapMap(600, 900);
        // Waits until the main screen starts the picker, skipping and consuming any other starts.
        Intent next = started(main.get(), AMapEVPickerInfoActivity.class);

        AMapEVPickerInfoActivity picker = open(AMapEVPickerInfoActivity.class, next);
        assertEquals("동대문디자인플라자 주차장", text(picker, R.id.poi_search_text_view));
        assertEquals(picker.getString(R.string.string_ev_acdc), text(picker, R.id.txt_vehicletype));
        assertEquals("10:00~22:00", text(picker, R.id.txt_vehicletype2));
        assertEquals(picker.getString(R.string.string_ev_wait), text(picker, R.id.txt_vehicletype3));
        assertEquals(picker.getString(R.string.string_ev_both), text(picker, R.id.txt_vehicletype4));

        picker.findViewById(R.id.btn_favorite_add).performClick();
        // The favourite button stores the station, and it is the first entry in the stored
        // favourites.
        assertEquals("E005", app.getEvSearchFavorite(app).get(0).getID());

        // The route button sets the goal, records the station as a recent and starts the summary,
        // and the picker finishes.
        picker.findViewById(R.id.btn_route_btn).performClick();
        Intent summaryIntent = started(picker, AMapRouteSummaryforEVPopupActivity.class);
        assertTrue(picker.isFinishing());
        assertEquals("동대문디자인플라자 주차장(환경부)", AMapPositionManager.getGoalName());
        assertEquals("E005", app.getEVSearchRecents(app).get(0).getID());

        // The summary shows the route; its simulation runs on the main map.
        AMapRouteSummaryforEVPopupActivity summary = open(AMapRouteSummaryforEVPopupActivity.class, summaryIntent);
        // As the summary map's renderer does after its first frames.
        summary.onMapReady();
        idle(1000);
        RouteData route = app.rgData().m_pContext[0];
        // The summary shows the route length in km to one decimal, e.g. 4146 m as "4.1", formatted
        // the same way with the default locale.
        assertEquals(String.format("%.1f", route.nLength / 1000f), text(summary, R.id.txt_total_dist));
        assertEquals("동대문디자인플라자 주차장(환경부)", text(summary, R.id.poiname_edit_text));
        summary.findViewById(R.id.btn_routesimul).performClick();
        // Ten milliseconds of looper time let the posted start of the simulation run.
        idle(10);
        assertTrue(summary.isFinishing());
        assertTrue(ANaviApplication.m_bIsEVPopupSimulMode);
        assertTrue(app.IsSimulateMode());
    }

    @Test
    public void aChargerTheServerDoesNotKnowOpensNoPopup() {
        // E999 is drawn on the map, but the local server has no such station, so the lookup fails.
        showStation("E999", 600, 900);
        tapMap(600, 900);
        // Idles until the lookup's progress dialog has closed, while the request runs on its
        // worker.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        idle(100);
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertEquals(main.get().getString(R.string.string_evsearch_failed_server), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRouteTheServerCannotGiveKeepsThePopup() {
        bringUnder(127.0095, 37.567, 600, 900);
        tapMap(600, 900);
        AMapEVPickerInfoActivity picker = open(AMapEVPickerInfoActivity.class,
                started(main.get(), AMapEVPickerInfoActivity.class));
        // Route requests now go to a closed port, so the route button's request fails.
        EvSearchScreenTest.unreachableRouteServer(app);
        try {
            picker.findViewById(R.id.btn_route_btn).performClick();
            Dialog routing = ShadowDialog.getLatestDialog();
            assertTrue(routing.isShowing());
            // The routing dialog closes once the failed request returns.
            waitFor(() -> !routing.isShowing());
            assertEquals(picker.getString(R.string.string_getdirectionsfailed), EvSearchScreenTest.toastText());
            // On failure the popup stays open, so another route can be tried.
            assertFalse(picker.isFinishing());
        } finally {
            // Rebuilds the route client from the restored server property, so later tests reach
            // the local server again.
            app.getRouteApiInstance().initRoute();
        }
    }
}
