/*
 * Drives the quick search flow from the main screen under Robolectric, which records started
 * activities but does not launch them. Each test reaches the search screen by tapping the main
 * screen's button; the recorded intent is then used to build the screen. Searches and routes
 * answer from background threads, so waitFor alternates idling the main looper with short sleeps.
 * Every controller opened is kept in a field so that tearDown can end it. tearDown then resets the
 * static state that outlives activities, so the next test starts as on a fresh launch.
 */
package biz.garvoza.newanavi.quicksearch_new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.drive.AMapAndoFragment;
import biz.garvoza.newanavi.drive.AMapPoiViewFragment;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.stubs.server.LocalServers;
import biz.garvoza.tts.TTSEngine;

/**
 * Finding a place from the main screen's search button: keyword, results, favourites, start
 * point, the place on the main map and routing to the route summary, against the local servers.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSearchJobTest {
    /**
     * The tests assert on this application's stores after each UI action: favourites, recent
     * search names and route data.
     */
    private ANaviApplication app;
    private ActivityController<AMapMainActivity> mainController;
    private AMapMainActivity main;
    /**
     * At most one summary is live at a time. The two-routes test destroys it and sets this to
     * null, so tearDown does not destroy it again.
     */
    private ActivityController<AMapRouteSummaryActivity> summaryController;
    /**
     * Holds every search screen built by searchStartedBy, including those reopened by the
     * summary's Back, so that tearDown can close them and the Back test can check them all.
     */
    private final List<ActivityController<AMapNewQuickSearchActivity>> searches = new ArrayList<>();

    @BeforeClass
    public static void servers() {
        // Started once for the whole class; the search and route requests of every test reach
        // these servers.
        LocalServers.start();
    }

    @Before
    public void setUp() {
        // The host has no media decoder; the main screen's warning sounds only need to open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The main screen's fragment is a process-wide singleton; each test is a new process.
        ReflectionHelpers.setStaticField(AMapAndoFragment.class, "instance", null);
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        mainController = Robolectric.buildActivity(AMapMainActivity.class).setup();
        main = mainController.get();
        // Lets the work posted during the main screen's creation run before any test taps its
        // buttons.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        // The screens' threads end with them.
        if (summaryController != null) {
            // Screens are ended newest first: the summary, then the searches, then the main
            // screen.
            summaryController.pause().stop().destroy();
        }
        // close() drives each search screen through the rest of its lifecycle, whatever state it
        // had reached.
        for (ActivityController<AMapNewQuickSearchActivity> search : searches) {
            search.close();
        }
        mainController.pause().stop().destroy();
        // The TTS instance, the fragment singleton, the selected tab and the position store are
        // statics, so they are cleared here to keep state from carrying into the next test.
        TTSEngine.RemoveInstance();
        ReflectionHelpers.setStaticField(AMapAndoFragment.class, "instance", null);
        ANaviApplication.m_nSelectTab = -1;
        AMapPositionManager.emptyPos();
    }

    @Test
    public void typedKeywordGivesMatchingPlacesAndIsKeptAsARecentName() throws Exception {
        AMapNewQuickSearchActivity search = openSearch();
        EditText box = search.findViewById(R.id.poiname_edit_text);
        box.requestFocus();
        // Typing into the focused box requests keyword suggestions on a background thread, so the
        // test waits until the suggestion adapter is non-empty.
        box.setText("궁");
        ListView keywords = search.findViewById(R.id.list_poi_search_res);
        waitFor(() -> keywords.getAdapter().getCount() > 0);
        assertTrue(keywords.isShown());
        // An id of 0 makes texts read each suggestion row as a TextView itself.
        assertEquals(List.of("경복궁", "덕수궁", "창덕궁", "시청앞 덕수궁 정류장"), texts(keywords, 0));

        // Search fills the result list with rows of several kinds. Only rows whose m_nSectionGubun
        // is 0 are collected, and these are compared with the four names.
        search.findViewById(R.id.btn_poinamesearch).performClick();
        ListView results = search.findViewById(R.id.list_poi_search_result);
        waitFor(() -> results.getAdapter().getCount() > 0);
        assertTrue(results.isShown());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (item(results, i).m_nSectionGubun == 0) {
                names.add(item(results, i).getPOIName());
            }
        }
        assertEquals(List.of("경복궁", "덕수궁", "창덕궁", "시청앞 덕수궁 정류장"), names);
        // The label joins the count string resource with the number of place rows, here 4, inside
        // parentheses.
        assertEquals("(" + app.getString(R.string.string_allcount) + " 4)",
                ((TextView) search.findViewById(R.id.txt_search_cnt)).getText().toString());

        // The next search screen offers the name again.
        search.finish();
        AMapNewQuickSearchActivity next = openSearch();
        ((EditText) next.findViewById(R.id.poiname_edit_text)).requestFocus();
        ListView suggestions = next.findViewById(R.id.list_poi_name_suggest);
        assertTrue(suggestions.isShown());
        assertEquals(List.of("궁"), texts(suggestions, 0));
    }

    @Test
    public void emptyKeywordOnlyAsksForOne() throws Exception {
        AMapNewQuickSearchActivity search = openSearch();
        // With nothing typed, the tap should produce only a toast.
        search.findViewById(R.id.btn_poinamesearch).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(app.getString(R.string.string_entersearchname), toastText());
        // The dialog is a private field read by reflection. It must not be showing, no recent name
        // may be stored (null, not an empty list) and no result rows may appear.
        assertFalse(((SpotsDialog) ReflectionHelpers.getField(search, "searchingDialog")).isShowing());
        assertNull(app.getRecentSearchName(app));
        assertEquals(0, ((ListView) search.findViewById(R.id.list_poi_search_result)).getAdapter().getCount());
    }

    @Test
    public void resultAddedToFavouritesIsShownInThatTab() throws Exception {
        AMapNewQuickSearchActivity search = openSearch();
        ListView results = search(search, "덕수궁");
        // openRow expands the first place row to reveal its buttons. The favourite then stores the
        // result's coordinates as the strings 126.9751 and 37.5658.
        openRow(results, firstPlace(results)).findViewById(R.id.btn_favorite_add).performClick();
        assertEquals(app.getString(R.string.string_registered), toastText());

        // Switching to the favourites tab shows the place just added.
        search.findViewById(R.id.btn_favorite).performClick();
        ShadowLooper.idleMainLooper();
        ListView favourites = search.findViewById(R.id.list_favorite_result);
        assertTrue(favourites.isShown());
        assertEquals(List.of("덕수궁"), texts(favourites, R.id.poiname));
        poiDataItemDetailList stored = app.getFavorite(app).get(0);
        assertEquals("126.9751", stored.getCoordX());
        assertEquals("37.5658", stored.getCoordY());
    }

    @Test
    public void resultSetAsStartBeginsTheRouteThatTheSummaryShows() throws Exception {
        AMapNewQuickSearchActivity search = openSearch();
        ListView results = search(search, "덕수궁");
        // Setting the first search's place as the start means the second search's route button
        // routes from it to the new place.
        openRow(results, firstPlace(results)).findViewById(R.id.btn_set_startpos_btn).performClick();
        assertEquals(app.getString(R.string.string_set_origin), toastText());

        results = search(search, "서울역");
        openRow(results, firstPlace(results)).findViewById(R.id.btn_route_btn).performClick();
        // Once the summary start is recorded, the app holds route data naming the start and goal
        // with the coordinates checked below.
        ShadowActivity.IntentForResult summary = waitForStart(search);

        JsonObject route = routeData();
        assertEquals("덕수궁", route.getAsJsonObject("start").get("name").getAsString());
        assertEquals(126.9751, route.getAsJsonObject("start").get("x").getAsDouble(), 1e-9);
        assertEquals("서울역", route.getAsJsonObject("goal").get("name").getAsString());
        assertEquals(126.97068, route.getAsJsonObject("goal").get("x").getAsDouble(), 1e-9);
        AMapRouteSummaryActivity shown = showSummary(summary);
        assertEquals("덕수궁", ((EditText) shown.findViewById(R.id.poiname_start_edit_text)).getText().toString());
        assertEquals("서울역", ((EditText) shown.findViewById(R.id.poiname_edit_text)).getText().toString());
        List<String> steps = texts(shown.findViewById(R.id.routesummary_list), R.id.txt_routesummary_name);
        // The last step row must begin with the goal's name; on failure the message lists every
        // step.
        assertTrue(steps.toString(), steps.get(steps.size() - 1).startsWith("서울역"));

        // The routed place opens the next search screen's recents tab.
        search.finish();
        ListView recents = openSearch().findViewById(R.id.list_recent_result);
        assertTrue(recents.isShown());
        assertEquals(List.of("서울역"), texts(recents, R.id.poiname));
    }

    @Test
    public void afterTwoRoutesBackFromTheSummaryAndTheSearchLeavesTheMainMap() throws Exception {
        AMapNewQuickSearchActivity search = openSearch();
        // A new search screen shows the last search's rows until its own answer comes.
        for (String place : List.of("덕수궁", "서울역")) {
            // Each round searches on the current screen, routes, shows the summary and presses
            // Back. The screen that Back opens is the one searched in the next round.
            ListView results = search(search, place);
            openRow(results, firstPlace(results)).findViewById(R.id.btn_route_btn).performClick();
            AMapRouteSummaryActivity summary = showSummary(waitForStart(search));
            // The summary's Back closes it and opens a new search screen.
            summary.onBackPressed();
            assertTrue(summary.isFinishing());
            // Destroyed here and set to null, so the next showSummary or tearDown does not touch
            // this summary again.
            summaryController.pause().stop().destroy();
            summaryController = null;
            search = searchStartedBy(summary);
        }
        // Three search screens are in searches by now: one from the main screen and one from each
        // summary's Back. All of them must be finishing.
        search.onBackPressed();
        // No screen opened over the main map is left.
        for (ActivityController<AMapNewQuickSearchActivity> opened : searches) {
            assertTrue(opened.get().isFinishing());
        }
    }

    @Test
    public void placeOpensOnTheMainMapWhereItIsKeptAndRoutedTo() throws Exception {
        // Returns the place-view fragment that the main screen shows once the search has finished
        // with RESULT_OK.
        AMapPoiViewFragment place = openPlaceView("덕수궁");
        View view = place.getView();
        assertEquals("덕수궁", ((TextView) view.findViewById(R.id.poi_search_text_view)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.poiview_result_button_layout).getVisibility());

        view.findViewById(R.id.poiview_result_favoriteadd_btn).performClick();
        assertEquals("덕수궁", app.getFavorite(app).get(0).getGoalPosName());

        view.findViewById(R.id.poiview_result_route_btn).performClick();
        // The route start is recorded on the main screen, because the search screen has already
        // finished.
        ShadowActivity.IntentForResult summary = waitForStart(main);
        assertEquals(AMapRouteSummaryActivity.class.getName(), summary.intent.getComponent().getClassName());
        // The place view routes to the map's centre, where it put the place.
        double[] lon = new double[1];
        double[] lat = new double[1];
        // The native call fills the one-element arrays as out parameters with the map's current
        // position.
        NativeNavi.nativeMapGetPosWGS84(ANaviApplication.m_MapHandle, lon, lat);
        JsonObject goal = routeData().getAsJsonObject("goal");
        assertEquals(lon[0], goal.get("x").getAsDouble(), 1e-9);
        assertEquals(lat[0], goal.get("y").getAsDouble(), 1e-9);
    }

    @Test
    public void failedRouteFetchFromThePlaceStillHandsOverToTheSummary() throws Exception {
        AMapPoiViewFragment place = openPlaceView("덕수궁");
        // Saved so that the finally block can put the static URL back as it was.
        String url = ReflectionHelpers.getStaticField(Route.class, "tmapCarPath1Url");
        // Nothing listens on port 1.
        ReflectionHelpers.setStaticField(Route.class, "tmapCarPath1Url", "http://127.0.0.1:1/fatosRpT.php?");
        try {
            place.getView().findViewById(R.id.poiview_result_route_btn).performClick();
            ShadowActivity.IntentForResult summary = waitForStart(main);
            // Even when the fetch fails, the loading dialog is dismissed and the summary is still
            // started, with no route data stored.
            assertFalse(((SpotsDialog) ReflectionHelpers.getField(place, "loadingDialog")).isShowing());
            assertNull(app.getRouteData());
            // The summary reports that there is no route and closes.
            AMapRouteSummaryActivity shown = showSummary(summary);
            assertEquals(app.getString(R.string.string_getdirectionsfailed), toastText());
            assertTrue(shown.isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(Route.class, "tmapCarPath1Url", url);
        }
    }

    /** Taps the main screen's search button and starts the screen it asks for. */
    private AMapNewQuickSearchActivity openSearch() {
        // The button starts the search for a result; searchStartedBy then picks up the recorded
        // intent.
        main.findViewById(R.id.btn_allsearch).performClick();
        return searchStartedBy(main);
    }

    /** Starts the search screen that the given screen asked for. */
    private AMapNewQuickSearchActivity searchStartedBy(Activity from) {
        // Each call consumes one recorded start. Checking its class catches a tap that started
        // some other screen.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(AMapNewQuickSearchActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<AMapNewQuickSearchActivity> controller =
                Robolectric.buildActivity(AMapNewQuickSearchActivity.class, started.intent).setup();
        searches.add(controller);
        AMapNewQuickSearchActivity search = controller.get();
        // Lets the new screen's posted start-up work run before the test reads its views.
        ShadowLooper.idleMainLooper();
        return search;
    }

    /** Searches the keyword and opens the first place's row on the main map's place view. */
    private AMapPoiViewFragment openPlaceView(String keyword) throws Exception {
        AMapNewQuickSearchActivity search = openSearch();
        ListView results = search(search, keyword);
        // The expand-map icon finishes the search with RESULT_OK. The main screen is paused,
        // resumed and idled so that the place view is showing before the fragment is looked up by
        // its tag.
        openRow(results, firstPlace(results)).findViewById(R.id.imgbtn_extend_map).performClick();
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        mainController.pause().resume();
        ShadowLooper.idleMainLooper();
        return (AMapPoiViewFragment) main.getSupportFragmentManager().findFragmentByTag(AMapPoiViewFragment.FRAGMENT_TAG);
    }

    /**
     * Starts the route summary; its map reports ready from a GL surface, which the host has not.
     * The test ends it, with its map, as the user leaves it.
     */
    private AMapRouteSummaryActivity showSummary(ShadowActivity.IntentForResult started) {
        assertEquals(AMapRouteSummaryActivity.class.getName(), started.intent.getComponent().getClassName());
        summaryController = Robolectric.buildActivity(AMapRouteSummaryActivity.class, started.intent).setup();
        AMapRouteSummaryActivity summary = summaryController.get();
        // Idling for one second runs the work the summary posts with delays up to that length.
        summary.onMapReady();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return summary;
    }

    /** Types the keyword, taps search and waits for a result row that holds it. */
    private static ListView search(AMapNewQuickSearchActivity search, String keyword) throws Exception {
        ((EditText) search.findViewById(R.id.poiname_edit_text)).setText(keyword);
        search.findViewById(R.id.btn_poinamesearch).performClick();
        ListView results = search.findViewById(R.id.list_poi_search_result);
        waitFor(() -> {
            for (int i = 0; i < results.getAdapter().getCount(); i++) {
                // The wait requires a place row containing the keyword, not just any row, so rows
                // left from an earlier search cannot end it early.
                if (item(results, i).m_nSectionGubun == 0 && item(results, i).getPOIName().contains(keyword)) {
                    return true;
                }
            }
            return false;
        });
        return results;
    }

    private static POIItem item(ListView results, int position) {
        return (POIItem) results.getAdapter().getItem(position);
    }

    private static int firstPlace(ListView results) {
        int i = 0;
        // Callers pass only lists that search has waited on, and those hold at least one place
        // row.
        while (item(results, i).m_nSectionGubun != 0) {
            i++;
        }
        return i;
    }

    /** Taps the row's map icon, which opens its small map and its buttons. */
    private static View openRow(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        // ListView children are only the rows on screen, so the child index is the position minus
        // the first visible position. After the tap and a 300 ms idle, the row is fetched again
        // because the list may have rebuilt its children.
        list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.img_poi_detail).performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertEquals(View.VISIBLE, row.findViewById(R.id.viewmap_button_layout).getVisibility());
        return row;
    }

    /** The rows' texts: the row itself (id 0) or its view with the id. */
    private static List<String> texts(ListView list, int id) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView builds a fresh row for every position, so rows off screen
            // are read as well.
            View row = list.getAdapter().getView(i, null, list);
            t.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
        }
        return t;
    }

    private static String toastText() {
        // The toast's view is a ViewGroup whose first child holds the text.
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    private JsonObject routeData() {
        assertNotNull(app.getRouteData());
        // The route data's bytes are decoded as UTF-8 and parsed as a JSON object.
        return JsonParser.parseString(new String(app.getRouteData().toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static ShadowActivity.IntentForResult waitForStart(Activity from) throws Exception {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // The one-element array lets the lambda keep the start it consumed, since a lambda cannot
        // assign a local variable.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds; the searches answer on their own threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds with a 50 ms sleep give about ten seconds before failing. The looper is idled
        // before each check so that posted answers are delivered first.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }
}
