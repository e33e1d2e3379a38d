package biz.garvoza.newanavi.evsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.nativeMap.FatosSubMapView;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.drive.AMapEvViewFragment;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.list.evSearchDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVActivity;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.stubs.server.LocalServers;

import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import androidx.fragment.app.Fragment;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The EV charger search screen against the local EV server. */
@RunWith(RobolectricTestRunner.class)
public class EvSearchScreenTest {
    // Songpa-gu office: 3 stations lie within 5 km, 6 within 10 km.
    static final double LON = 127.1059;
    static final double LAT = 37.5145;

    private ANaviApplication app;
    private AMapEVSearchActivity screen;

    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @After
    public void tearDown() {
        ANaviApplication.m_nSelectTab = -1;
        ANaviApplication.m_bIsEVSimulMode = false;
    }

    /** Idles the main looper until done, while the app's worker threads run. */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start one of the class, skipping other starts. */
    static Intent started(Activity from, Class<?> screenClass) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screenClass.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the screen around a position, as its manifest entry is started. */
    private void open(double lon, double lat) {
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // What the main screen has made before anything opens this one.
        app.createRoute();
        fix(lon, lat);
        screen = Robolectric.buildActivity(AMapEVSearchActivity.class).setup().get();
        FatosToast.CreateInstance(app, screen);
        idle(1000);
    }

    /** A GPS fix at the position. */
    private void fix(double lon, double lat) {
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        AMapPositionManager.CreateInstance(app);
        Location fix = new Location("gps");
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        AMapPositionManager.setLocationWps(fix);
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        idle(10);
    }

    /** Taps search and waits for the reply and the switch to the result tab. */
    private List<String> search() {
        tap(R.id.ev_search_btn);
        idle(150);
        Dialog searching = ShadowDialog.getLatestDialog();
        waitFor(() -> !searching.isShowing());
        idle(500);
        return shownStations();
    }

    private List<String> shownStations() {
        ListView results = screen.findViewById(R.id.list_poi_search_result);
        assertTrue(results.isShown());
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            ids.add(((evSearchDataItemDetailList) results.getAdapter().getItem(i)).getID());
        }
        return ids;
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private String storedOption() {
        int svc = PathPointInfo.m_nServiceType;
        return app.getSharedPreferences(ANaviApplication.EV_SEARH_OPTION_KEY + svc, Context.MODE_PRIVATE)
                .getString(ANaviApplication.EV_SEARH_OPTION_DATA + svc, null);
    }

    @Test
    public void searchListsTheAvailableStationsWithinTheChosenDistance() {
        open(LON, LAT);
        assertEquals("5km", text(R.id.ev_set_dist_btn));

        assertEquals(List.of("E016"), search());
        assertEquals("(Total 1)", text(R.id.txt_search_cnt));

        tap(R.id.ev_set_dist_btn);
        assertEquals("10km", text(R.id.ev_set_dist_btn));
        assertEquals(1, new Gson().fromJson(storedOption(), saveEVSearchOptionList.class).m_nSearchDistIdx);
        assertEquals(List.of("E016", "E015", "E010"), search());
    }

    @Test
    public void filtersDropStations() {
        open(LON, LAT);
        tap(R.id.ev_charge_status);
        assertEquals(screen.getString(R.string.string_evable_all), text(R.id.ev_charge_status));
        assertEquals(List.of("E018", "E022", "E016"), search());

        // E022 and E016 have only combo connectors.
        tap(R.id.ev_dc_combo_btn);
        saveEVSearchOptionList stored = new Gson().fromJson(storedOption(), saveEVSearchOptionList.class);
        assertFalse(stored.m_bEnableDCCombo);
        assertEquals(1, stored.m_nChargeStatus);
        assertEquals(List.of("E018"), search());
    }

    @Test
    public void noStationInRangeLeavesTheResultsEmpty() {
        // Jeju: no station within 5 km.
        open(126.5312, 33.4996);
        assertEquals(List.of(), search());
        assertEquals("(Total 0)", text(R.id.txt_search_cnt));

        tap(R.id.btn_searchres);
        assertEquals(screen.getString(R.string.string_noresult_found), toastText());
    }

    @Test
    public void routeToAStationOpensTheEvRouteSummary() {
        open(LON, LAT);
        search();
        ListView results = screen.findViewById(R.id.list_poi_search_result);
        results.performItemClick(null, 0, 0);

        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult summary = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(AMapRouteSummaryforEVActivity.class.getName(), summary.intent.getComponent().getClassName());
        assertEquals(5, summary.requestCode);
        assertTrue(app.getRouteData().size() > 0);
        assertEquals("코엑스 주차장(한국전력)", AMapPositionManager.getGoalName());
        // A station routed from the results becomes a recent.
        assertEquals("E016", app.getEVSearchRecents(app).get(0).getID());
    }

    @Test
    public void aRouteTheServerCannotGiveClosesTheRoutingDialog() {
        open(LON, LAT);
        search();
        unreachableRouteServer(app);
        try {
            ((ListView) screen.findViewById(R.id.list_poi_search_result)).performItemClick(null, 0, 0);
            Dialog routing = ShadowDialog.getLatestDialog();
            assertTrue(routing.isShowing());
            waitFor(() -> !routing.isShowing());
            assertEquals(screen.getString(R.string.string_getdirectionsfailed), toastText());
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            app.getRouteApiInstance().initRoute();
        }
    }

    /** Points the route requests at a closed port; initRoute() points them back. */
    static void unreachableRouteServer(ANaviApplication app) {
        String server = System.getProperty(LocalServers.SERVER_PROPERTY);
        System.setProperty(LocalServers.SERVER_PROPERTY, "http://127.0.0.1:1");
        try {
            app.getRouteApiInstance().initRoute();
        } finally {
            System.setProperty(LocalServers.SERVER_PROPERTY, server);
        }
    }

    @Test
    public void aStationShownOnTheMainMapRoutesOrGoesBackToTheSearch() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The main screen's position updates save the current position: it is set first.
        fix(LON, LAT);
        ActivityController<AMapMainActivity> main = Robolectric.buildActivity(AMapMainActivity.class).setup();
        open(LON, LAT);
        search();

        // The row's map: a tap on its icon opens it with the station's details.
        ListView results = screen.findViewById(R.id.list_poi_search_result);
        View row = results.getChildAt(0);
        row.findViewById(R.id.img_poi_detail).performClick();
        idle(500);
        row = results.getChildAt(0);
        assertTrue(row.findViewById(R.id.view_extend_map_layout).isShown());
        assertTrue(((ViewGroup) row.findViewById(R.id.view_expandable_contentLayout)).getChildAt(0) instanceof FatosSubMapView);
        assertTrue(((TextView) row.findViewById(R.id.evinfo1)).getText().toString().endsWith(screen.getString(R.string.string_ev_dccombo)));

        // Its extend button shows the station on the main map.
        row.findViewById(R.id.imgbtn_extend_map).performClick();
        idle(200);
        assertTrue(screen.isFinishing());
        main.pause().resume();
        idle(200);
        Fragment view = main.get().getSupportFragmentManager().findFragmentByTag(AMapEvViewFragment.FRAGMENT_TAG);
        assertTrue(view.isVisible());
        assertEquals("코엑스 주차장(한국전력)", ((TextView) view.getView().findViewById(R.id.poi_search_text_view)).getText().toString());
        assertTrue(view.getView().findViewById(R.id.evview_result_button_layout).isShown());

        view.getView().findViewById(R.id.setting_search_back_btn).performClick();
        started(main.get(), AMapEVSearchActivity.class);
        assertFalse(app.m_bViewPoiPosition);

        // Shown again, its route button opens the EV route summary.
        app.m_bViewPoiPosition = true;
        main.pause().resume();
        idle(200);
        view = main.get().getSupportFragmentManager().findFragmentByTag(AMapEvViewFragment.FRAGMENT_TAG);
        view.getView().findViewById(R.id.evview_result_route_btn).performClick();
        started(main.get(), AMapRouteSummaryforEVActivity.class);
        assertEquals("코엑스 주차장(한국전력)", AMapPositionManager.getGoalName());
        assertFalse(view.isAdded());
    }

    static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        return ((TextView) v.findViewById(R.id.text_fatos_yellow)).getText().toString();
    }
}
