/*
 * Exercises the EV charger search screen against the local servers: searching around a GPS fix,
 * the distance and connector filters and how they are stored, the favourites and recents tabs, the
 * landscape map, and the EV route summary a result leads to. open() makes the route object, sets a
 * fix through the position singleton, builds the screen and idles so its start-up work runs;
 * search() taps search and waits for the progress dialog to close. The app's requests run on
 * worker threads, so waitFor alternates looper idling with real sleeps until a condition holds or
 * ten seconds pass. EvPickerTest uses the same waitFor, started, idle and text helpers. Every
 * controller built goes into opened, which tearDown closes in reverse order before it resets the
 * application's static state.
 */
package biz.garvoza.newanavi.evsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.nativeMap.FatosLandEVMapMoveFragment;
import biz.garvoza.nativeMap.FatosMapMoveView;
import biz.garvoza.nativeMap.FatosSubMapView;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.drive.AMapEvViewFragment;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.RouteData;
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
import org.robolectric.annotation.Config;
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
    private ActivityController<AMapEVSearchActivity> screenController;
    private AMapEVSearchActivity screen;
    /** The screens the test opened, which end with it. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Starts the local servers once for the class; every search and route request in these tests
     * goes to them.
     */
    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @After
    public void tearDown() {
        // The screens' maps draw on their own threads until the screens end.
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        // These fields are static on the application and outlive the test, so each test sets them
        // back to their idle values.
        ANaviApplication.m_nSelectTab = -1;
        ANaviApplication.m_bIsEVSimulMode = false;
        ANaviApplication.m_bNewRouteSummary = false;
        ANaviApplication.m_bSelectStartRG = false;
        ANaviApplication.m_TripHandle = -1;
        // Undoes the valid-fix flag that the back test sets before it opens the summary.
        AMapPositionManager.setValidGPS(0);
    }

    /** Idles the main looper until done, while the app's worker threads run. */
    static void waitFor(BooleanSupplier done) {
        // The deadline is wall-clock time, because the worker threads run in real time while the
        // looper's clock only moves when idled.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round advances the looper by 50 ms of its own clock and then sleeps 10 ms of
            // real time, so the workers can finish and post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start one of the class, skipping other starts. */
    static Intent started(Activity from, Class<?> screenClass) {
        // The lambda cannot assign a local variable, so the match is passed out through a
        // one-element array.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains the queue of started intents, so starts of other classes are consumed and
            // lost; once a match is found, later starts stay queued. Intents with no component are
            // skipped.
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
        // Advances the main looper's clock and runs the tasks that fall due; the worker threads
        // are not waited for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens the screen around a position, as its manifest entry is started. */
    private void open(double lon, double lat) {
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // What the main screen has made before anything opens this one.
        app.createRoute();
        // The fix is set before the screen is built, so the screen takes it as the search centre.
        fix(lon, lat);
        screenController = Robolectric.buildActivity(AMapEVSearchActivity.class).setup();
        opened.add(screenController);
        screen = screenController.get();
        // Binds the app's toast to this screen; toastText reads that toast's own view.
        FatosToast.CreateInstance(app, screen);
        // A second of looper time lets the screen's start-up work run.
        idle(1000);
    }

    /** A GPS fix at the position. */
    private void fix(double lon, double lat) {
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // The position store is made before the fix is set into it.
        AMapPositionManager.CreateInstance(app);
        Location fix = new Location("gps");
        fix.setLongitude(lon);
        fix.setLatitude(lat);
        AMapPositionManager.setLocationWps(fix);
    }

    private static void assertMapAt(FatosMapMoveView map, double lon, double lat) throws InterruptedException {
        // The map animates over its frames.
        for (int i = 0; i < 20; i++) {
            // Twenty frames 50 ms apart give the map's move animation about a second of real time
            // to finish before its position is read.
            map.onDrawFrame(null);
            Thread.sleep(50);
        }
        double[] x = new double[1];
        double[] y = new double[1];
        NativeNavi.nativeMapGetPosWGS84(ANaviApplication.m_MapMoveHandle, x, y);
        // A tolerance of 1e-4 degrees allows for the rounding of the world-to-WGS84 conversion.
        assertEquals(lon, x[0], 1e-4);
        assertEquals(lat, y[0], 1e-4);
    }

    /** A tap on the first result: the route is asked for and the summary started. */
    private ShadowActivity.IntentForResult routeToFirstResult() {
        ((ListView) screen.findViewById(R.id.list_poi_search_result)).performItemClick(null, 0, 0);
        // peek leaves the start in the queue while waiting, and get then takes it.
        waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** The EV route summary as it opens, its map ready. */
    private ActivityController<AMapRouteSummaryforEVActivity> summary(Intent intent) {
        ActivityController<AMapRouteSummaryforEVActivity> c = Robolectric.buildActivity(AMapRouteSummaryforEVActivity.class, intent).setup();
        opened.add(c);
        // As the summary map's renderer does after its first frames.
        c.get().onMapReady();
        idle(1000);
        return c;
    }

    private void tap(int id) {
        // Ten milliseconds of looper time let the click's posted work run.
        screen.findViewById(id).performClick();
        idle(10);
    }

    /** Taps search and waits for the reply and the switch to the result tab. */
    private List<String> search() {
        tap(R.id.ev_search_btn);
        // Lets the screen show its searching dialog, which is then taken as the latest dialog.
        idle(150);
        Dialog searching = ShadowDialog.getLatestDialog();
        waitFor(() -> !searching.isShowing());
        // Half a second lets the screen fill the result list and switch to its tab.
        idle(500);
        return shownStations();
    }

    private List<String> shownStations() {
        ListView results = screen.findViewById(R.id.list_poi_search_result);
        // The result list only counts when its tab is the one showing.
        assertTrue(results.isShown());
        return ids(results);
    }

    private String text(int id) {
        return text(screen, id);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String storedOption() {
        int svc = PathPointInfo.m_nServiceType;
        // Both the preferences file and the key end in the service type, so the options are stored
        // per service.
        return app.getSharedPreferences(ANaviApplication.EV_SEARH_OPTION_KEY + svc, Context.MODE_PRIVATE)
                .getString(ANaviApplication.EV_SEARH_OPTION_DATA + svc, null);
    }

    @Test
    public void searchListsTheAvailableStationsWithinTheChosenDistance() {
        open(LON, LAT);
        // The default search distance is 5 km.
        assertEquals("5km", text(R.id.ev_set_dist_btn));

        // With the default charge-status filter only one station, E016, is listed at 5 km.
        assertEquals(List.of("E016"), search());
        assertEquals("(Total 1)", text(R.id.txt_search_cnt));

        // One tap moves the distance to 10 km and stores its index, 1, in the saved options.
        tap(R.id.ev_set_dist_btn);
        assertEquals("10km", text(R.id.ev_set_dist_btn));
        assertEquals(1, new Gson().fromJson(storedOption(), saveEVSearchOptionList.class).m_nSearchDistIdx);
        assertEquals(List.of("E016", "E015", "E010"), search());
    }

    @Test
    public void aSearchNameFromTheSuggestionsSearchesAroundThePosition() {
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // A name saved before the screen opens shows up first in its suggestion list.
        app.addRecentSearchName(app, "송파 구청");
        open(LON, LAT);
        ListView suggestions = screen.findViewById(R.id.list_poi_name_suggest);
        assertEquals("송파 구청", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(null, 0, 0);
        // The tap starts a search; the app's EV data fill once the reply has arrived.
        waitFor(() -> !app.getEVWareSearchData().isEmpty());
        idle(500);
        assertEquals(List.of("E016"), shownStations());
    }

    @Test
    public void filtersDropStations() {
        open(LON, LAT);
        // One tap sets the charge status to all, and the search then lists three stations at 5 km.
        tap(R.id.ev_charge_status);
        assertEquals(screen.getString(R.string.string_evable_all), text(R.id.ev_charge_status));
        assertEquals(List.of("E018", "E022", "E016"), search());

        // E022 and E016 have only combo connectors.
        tap(R.id.ev_dc_combo_btn);
        saveEVSearchOptionList stored = new Gson().fromJson(storedOption(), saveEVSearchOptionList.class);
        // The combo-connector filter and the charge status are both stored at once, as the options
        // object the screen saves.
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

        // The results tab with nothing found shows a toast instead of a list.
        tap(R.id.btn_searchres);
        assertEquals(screen.getString(R.string.string_noresult_found), toastText());
    }

    @Test
    public void favouritesAndRecentsTabsListTheStationsKept() {
        open(LON, LAT);
        search();
        tap(R.id.btn_favorite);
        // With no favourite kept, the favourites tab shows a toast.
        assertEquals(screen.getString(R.string.string_nosave_myplace), toastText());

        // A result row's favourite button keeps the station.
        ListView results = screen.findViewById(R.id.list_poi_search_result);
        // The favourite button only shows once the row is opened.
        expandRow(results, 0).findViewById(R.id.btn_favorite_add).performClick();
        assertEquals(screen.getString(R.string.string_registered), toastText());
        tap(R.id.btn_favorite);
        idle(300);
        ListView favourites = screen.findViewById(R.id.list_favorite_result);
        assertTrue(favourites.isShown());
        assertEquals(List.of("E016"), ids(favourites));

        // Routed from the favourites, it becomes a recent: the screen lists it when it opens next.
        favourites.performItemClick(null, 0, 0);
        // Waits for the summary to start; routing a favourite records it as a recent.
        started(screen, AMapRouteSummaryforEVActivity.class);
        // A second screen is built over the first one, and its recents tab is read from the stored
        // recents.
        open(LON, LAT);
        tap(R.id.btn_recent);
        idle(300);
        ListView recents = screen.findViewById(R.id.list_recent_result);
        assertTrue(recents.isShown());
        assertEquals(List.of("E016"), ids(recents));

        // A recent row's delete button drops it.
        expandRow(recents, 0).findViewById(R.id.btn_recent_delete).performClick();
        idle(200);
        assertEquals(List.of(), ids(recents));
        assertEquals(0, app.getEVSearchRecents(app).size());
    }

    /** A tap on the row's map icon opens the row. */
    private static View expandRow(ListView list, int position) {
        // getChildAt counts the visible children, so the index matches the position only while the
        // list is scrolled to its top.
        list.getChildAt(position).findViewById(R.id.img_poi_detail).performClick();
        idle(500);
        // The row is looked up again after opening, since the list may have rebuilt it.
        return list.getChildAt(position);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the station id from each adapter item, in list order, including rows not on
            // screen.
            ids.add(((evSearchDataItemDetailList) list.getAdapter().getItem(i)).getID());
        }
        return ids;
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void landscapeMapFollowsTheSelectedStation() throws Exception {
        open(LON, LAT);
        FatosMapMoveView map = ((FatosLandEVMapMoveFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.evsearch_map_fragment)).getMapView();
        // The surface is set up by hand, as in EvPickerTest, so the map can draw its frames.
        map.onSurfaceCreated(null, null);
        map.onSurfaceChanged(null, 400, 480);
        tap(R.id.ev_charge_status);
        // The map moves to the first result, then to the row tapped.
        assertEquals(List.of("E018", "E022", "E016"), search());
        // The expected position is the same as LON and LAT, the fix the screen opened at.
        assertMapAt(map, 127.1059, 37.5145);
        ListView results = screen.findViewById(R.id.list_poi_search_result);
        // Row 1 is E022, and a tap on its detail area moves the map to it.
        results.getChildAt(1).findViewById(R.id.layout_poi_detail).performClick();
        idle(300);
        assertMapAt(map, 127.1238, 37.5301);

        // The result panel's buttons act on the selected station.
        tap(R.id.land_result_favoriteadd_btn);
        assertEquals("E022", app.getEvSearchFavorite(app).get(0).getID());
        tap(R.id.land_result_route_btn);
        started(screen, AMapRouteSummaryforEVActivity.class);
        assertEquals("강동구청(서울특별시)", AMapPositionManager.getGoalName());
    }

    @Test
    @Config(qualifiers = "w1024dp-h768dp-land")
    public void aCanceledZoomPressStopsZooming() {
        open(LON, LAT);
        View zoomIn = screen.findViewById(R.id.btn_zoomin);
        // A press on zoom-in at time 0.
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        idle(30);
        // The edge swipe takes the gesture over: the button gets a cancel, not an up.
        zoomIn.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        // The level is read after the cancel; it must not change over the next half second.
        float level = app.getViewLevel(ANaviApplication.m_MapMoveHandle);
        idle(500);
        assertEquals(level, app.getViewLevel(ANaviApplication.m_MapMoveHandle), 0f);
    }

    @Test
    public void routeToAStationOpensTheEvRouteSummary() {
        open(LON, LAT);
        search();
        ShadowActivity.IntentForResult summary = routeToFirstResult();
        assertEquals(AMapRouteSummaryforEVActivity.class.getName(), summary.intent.getComponent().getClassName());
        // The summary is started for a result with request code 5.
        assertEquals(5, summary.requestCode);
        // The route is asked for before the summary starts, so route data exist by now.
        assertTrue(app.getRouteData().size() > 0);
        assertEquals("코엑스 주차장(한국전력)", AMapPositionManager.getGoalName());
        // A station routed from the results becomes a recent.
        assertEquals("E016", app.getEVSearchRecents(app).get(0).getID());

        AMapRouteSummaryforEVActivity shown = summary(summary.intent).get();
        RouteData route = app.rgData().m_pContext[0];
        // The route length is in metres, shown in km to one decimal, e.g. 4146 as "4.1".
        assertTrue(route.nLength > 4146);
        assertEquals(String.format("%.1f", route.nLength / 1000f), text(shown, R.id.txt_total_dist));
        assertEquals("코엑스 주차장(한국전력)", text(shown, R.id.poiname_edit_text));
        ListView turns = shown.findViewById(R.id.routesummary_list);
        // The summary's list has one row for each service link of the route.
        assertEquals(route.nServiceLinkCount, turns.getAdapter().getCount());

        // Start: the journey begins and the search closes when it shows again.
        shown.findViewById(R.id.btn_routestart).performClick();
        assertTrue(shown.isFinishing());
        assertTrue(ANaviApplication.m_bSelectStartRG);
        assertNotEquals(-1L, ANaviApplication.m_TripHandle);
        idle(10);
        // Pausing and resuming the search screen makes it see the started journey and finish.
        screenController.pause().resume();
        idle(200);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void evRouteSummaryCancelsOrGoesBackToTheSearch() {
        open(LON, LAT);
        search();

        // Cancel: the route is dropped and the search closes when it shows again.
        ActivityController<AMapRouteSummaryforEVActivity> cancelled = summary(routeToFirstResult().intent);
        AMapRouteSummaryforEVActivity shown = cancelled.get();
        // The engine holds a route while the summary shows.
        assertTrue(NativeNavi.nativeIsRoute());
        shown.findViewById(R.id.setting_search_btn_cancel).performClick();
        assertTrue(shown.isFinishing());
        // Cancel drops the engine's route before the summary closes.
        assertFalse(NativeNavi.nativeIsRoute());
        cancelled.pause().stop().destroy();
        idle(10);
        screenController.pause().resume();
        idle(200);
        assertTrue(screen.isFinishing());

        // Back, with a GPS fix, while the journey counts down to its start.
        open(LON, LAT);
        search();
        // A valid fix lets the summary count down to the start of the journey.
        AMapPositionManager.setValidGPS(1);
        ActivityController<AMapRouteSummaryforEVActivity> summary = summary(routeToFirstResult().intent);
        summary.get().onBackPressed();
        summary.pause().stop().destroy();
        // Going back from the summary starts the search screen again.
        started(summary.get(), AMapEVSearchActivity.class);
        assertFalse(NativeNavi.nativeIsRoute());
        // Ten seconds of looper time cover the countdown; the journey must not start because the
        // summary has gone.
        idle(10000);
        assertFalse("the journey started after the summary closed", ANaviApplication.m_bSelectStartRG);
    }

    @Test
    public void aRouteTheServerCannotGiveClosesTheRoutingDialog() {
        open(LON, LAT);
        search();
        // Route requests now go to a closed port, so the request for the tapped result fails.
        unreachableRouteServer(app);
        try {
            ((ListView) screen.findViewById(R.id.list_poi_search_result)).performItemClick(null, 0, 0);
            Dialog routing = ShadowDialog.getLatestDialog();
            assertTrue(routing.isShowing());
            waitFor(() -> !routing.isShowing());
            assertEquals(screen.getString(R.string.string_getdirectionsfailed), toastText());
            // On failure no summary is started, and the screen stays on its results.
            assertNull(shadowOf(screen).getNextStartedActivity());
        } finally {
            // Rebuilds the route client from the restored property, so later tests reach the local
            // server.
            app.getRouteApiInstance().initRoute();
        }
    }

    /** Points the route requests at a closed port; initRoute() points them back. */
    static void unreachableRouteServer(ANaviApplication app) {
        // The property is only changed while initRoute runs; the client keeps the closed address
        // until it is built again.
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
        opened.add(main);
        open(LON, LAT);
        search();

        // The row's map: a tap on its icon opens it with the station's details.
        View row = expandRow(screen.findViewById(R.id.list_poi_search_result), 0);
        // The opened row holds its own small map with the station's details below it.
        assertTrue(row.findViewById(R.id.view_extend_map_layout).isShown());
        assertTrue(((ViewGroup) row.findViewById(R.id.view_expandable_contentLayout)).getChildAt(0) instanceof FatosSubMapView);
        // The first detail line ends with the DC combo connector label.
        assertTrue(((TextView) row.findViewById(R.id.evinfo1)).getText().toString().endsWith(screen.getString(R.string.string_ev_dccombo)));

        // Its extend button shows the station on the main map.
        row.findViewById(R.id.imgbtn_extend_map).performClick();
        idle(200);
        assertTrue(screen.isFinishing());
        // After the search screen closes, resuming the main screen shows the station in its EV
        // view fragment.
        main.pause().resume();
        idle(200);
        Fragment view = main.get().getSupportFragmentManager().findFragmentByTag(AMapEvViewFragment.FRAGMENT_TAG);
        assertTrue(view.isVisible());
        assertEquals("코엑스 주차장(한국전력)", ((TextView) view.getView().findViewById(R.id.poi_search_text_view)).getText().toString());
        assertTrue(view.getView().findViewById(R.id.evview_result_button_layout).isShown());

        view.getView().findViewById(R.id.setting_search_back_btn).performClick();
        started(main.get(), AMapEVSearchActivity.class);
        // The back button starts the search screen again and clears the flag that shows the
        // position.
        assertFalse(app.m_bViewPoiPosition);

        // Shown again, its route button opens the EV route summary.
        app.m_bViewPoiPosition = true;
        main.pause().resume();
        idle(200);
        view = main.get().getSupportFragmentManager().findFragmentByTag(AMapEvViewFragment.FRAGMENT_TAG);
        view.getView().findViewById(R.id.evview_result_route_btn).performClick();
        Intent summaryIntent = started(main.get(), AMapRouteSummaryforEVActivity.class);
        assertEquals("코엑스 주차장(한국전력)", AMapPositionManager.getGoalName());
        // The route button removes the fragment as it starts the summary.
        assertFalse(view.isAdded());

        // The summary's simulation runs on the main map.
        AMapRouteSummaryforEVActivity summary = summary(summaryIntent).get();
        summary.findViewById(R.id.btn_routesimul).performClick();
        idle(10);
        assertTrue(summary.isFinishing());
        assertTrue(ANaviApplication.m_bIsEVSimulMode);
        assertTrue(app.IsSimulateMode());
        main.pause().stop().destroy();
        // Simulation mode is switched off here, since this class's tearDown does not reset it.
        app.setSimulateMode(false);
    }

    static String toastText() {
        View v = ShadowToast.getLatestToast().getView();
        // Reads the text from the custom view of the latest toast, where the app's toast writes
        // its message.
        return ((TextView) v.findViewById(R.id.text_fatos_yellow)).getText().toString();
    }
}
