/*
 * Records trips by opening native trip sessions and feeding synthetic GPS fixes, then checks the
 * trip report and history screens. These cover the displayed totals, data written back into files,
 * swipe delete, the row map opening and closing, map gestures and the landscape side panel. setUp
 * creates the position manager and starts guidance so InputLocation fixes reach the engine;
 * tearDown removes the position manager. Maps render on their own threads, so settle alternates
 * real sleeps with main-looper advances until a condition holds. recordTrip writes the temp trip
 * file, which app.saveTrip files for the report, or which the landscape test copies under fixed
 * names.
 */
package biz.garvoza.newanavi.tripreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.Touches;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuListView;
import biz.garvoza.nativeMap.FatosTripHistoryMapView;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The trip report after a drive and the trip history. Trips are recorded through the calls the
 * route summary and the drive's end make (the engine stand-in writes the .tri files).
 */
@RunWith(RobolectricTestRunner.class)
public class TripReportTest {
    /**
     * Degrees of latitude per km at 111.195 km a degree; 13.5 km gives about 0.1214 degrees north.
     */
    private static final double KM_IN_DEGREES = 1 / 111.195;
    /**
     * Pointer-down and pointer-up for the second finger: the pointer index 1 is shifted into the
     * action's index bits and ORed with the masked action.
     */
    private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /**
     * Set in setUp; its trip paths and file names locate the temp and history trip files.
     */
    private ANaviApplication app;

    @Before
    public void setUp() {
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        // The main map screen makes the position store and has the engine follow the GPS fixes.
        AMapPositionManager.CreateInstance(app);
        NativeNavi.nativeStartAndoGuidance();
    }

    @After
    public void tearDown() {
        // Removes the position manager singleton that setUp created, so the next test creates its
        // own.
        AMapPositionManager.RemoveInstance();
    }

    @Test
    public void reportAfterDriveShowsPlannedAndDrivenDistanceAndTime() throws Exception {
        // Planned 12300 m and 25 min; started 1230 s ago; driven 13.5 km. The report shows 12 km
        // and 25min planned, 13 km and 20min driven, 13.5 minus 12.3 = 1.2 km more, and 25 minus
        // 20.5 = 4 min less.
        recordTrip("Home", "Office", "08:00 am", 12300, 25 * 60, 1230, 127.0, 13.5);
        // Files the temp trip under the current trip name, which readTrip reads below.
        app.saveTrip();

        ActivityController<AMapTripInfoActivity> report = openReport();
        AMapTripInfoActivity screen = report.get();

        assertEquals("12 km", text(screen, R.id.txt_first_route_totaldist));
        assertEquals("25min", text(screen, R.id.txt_first_route_totaltime));
        assertEquals("13 km", text(screen, R.id.txt_real_route_totaldist));
        assertEquals("20min", text(screen, R.id.txt_real_route_totaltime));
        assertEquals("1.2 km more than planned", text(screen, R.id.txt_trip_distinfo));
        assertEquals("4min less than planned", text(screen, R.id.txt_trip_timeinfo));

        // The report writes the driven totals and the date back into the trip.
        tripUserData saved = readTrip(app.getCurTripFileName());
        // The driven distance is stored in metres; divided by 1000 it must be within 0.05 of 13.5
        // km.
        assertEquals(13.5, saved.getM_nRealTotalDist() / 1000.0, 0.05);
        assertEquals(today(), saved.getM_strDate());
        report.pause().stop().destroy();
    }

    @Test
    public void historyListsTripsNewestFirstDeletesBySwipeAndOpensARowMap() throws Exception {
        recordTrip("Home", "Office", "08:00 am", 12300, 25 * 60, 1230, 127.0, 13.5);
        app.saveTrip();
        // Each report is opened and closed so it writes the driven totals and date into its trip
        // before the history loads.
        openReport().pause().stop().destroy();
        recordTrip("Office", "Gym", "05:30 pm", 4400, 11 * 60, 600, 127.1, 4.4);
        app.saveTrip();
        openReport().pause().stop().destroy();
        String newest = app.getCurTripFileName();
        // A trip file the engine wrote no user data into is left out.
        app.createTrip(false);
        app.saveTrip();

        ActivityController<AMapTripHistoryActivity> history =
                Robolectric.buildActivity(AMapTripHistoryActivity.class).setup();
        AMapTripHistoryActivity screen = history.get();
        SwipeMenuListView list = screen.findViewById(R.id.list_history_result);
        // The history loads its rows asynchronously, so the test waits for two children.
        settle(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, screen.findViewById(R.id.triphistory_empty_layout).getVisibility());

        View gym = list.getChildAt(0);
        assertEquals(today(), text(gym, R.id.txt_tripdate));
        // The end time is the clock at recording, so only its format is matched.
        assertTrue(text(gym, R.id.txt_triptime).matches("05:30 pm ~ \\d\\d:\\d\\d [ap]m"));
        assertEquals("Office", text(gym, R.id.txt_startpos));
        assertEquals("Gym", text(gym, R.id.txt_goalpos));
        // 4400 m gives "4.4 km", 660 s gives "11min", and the 600 s since the start gives "10min".
        assertEquals("4.4 km", text(gym, R.id.txt_first_route_totaldist));
        assertEquals("11min", text(gym, R.id.txt_first_route_totaltime));
        assertEquals("4.4 km", text(gym, R.id.txt_real_route_totaldist));
        assertEquals("10min", text(gym, R.id.txt_real_route_totaltime));
        View home = list.getChildAt(1);
        assertEquals("Home", text(home, R.id.txt_startpos));
        assertEquals("Office", text(home, R.id.txt_goalpos));
        assertEquals("13 km", text(home, R.id.txt_real_route_totaldist));

        // Swiping the newest row left opens its menu; its button deletes the trip.
        swipeLeft(list, gym);
        // Child 1 of the row is its swipe menu; a negative translation means it has slid in from
        // the right.
        ViewGroup menu = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        assertTrue(menu.getTranslationX() < 0);
        menu.getChildAt(0).performClick();
        settle(() -> list.getChildCount() == 1);
        assertEquals("Home", text(list.getChildAt(0), R.id.txt_startpos));
        // Deleting also removes the newest trip's file from the history folder.
        assertFalse(new File(app.getCurTripFilePath() + newest).exists());

        // The map button opens the row's own map, and closes it again.
        ShadowDialog.reset();
        list.getChildAt(0).findViewById(R.id.img_poi_detail).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        ViewGroup rowMap = list.getChildAt(0).findViewById(R.id.view_expandable_contentLayout);
        assertEquals(View.VISIBLE, rowMap.getVisibility());
        assertTrue(rowMap.getChildAt(0) instanceof FatosTripHistoryMapView);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.layout_tripinfo).getVisibility());
        list.getChildAt(0).findViewById(R.id.img_poi_detail).performClick();
        // A second click on the same button closes the row's map and hides its trip info.
        settle(() -> list.getChildAt(0).findViewById(R.id.layout_tripinfo).getVisibility() == View.GONE);
        history.pause().stop().destroy();
    }

    @Test
    public void theRowMapMovesWithAFlingAfterAPinch() throws Exception {
        recordTrip("Home", "Office", "08:00 am", 12300, 25 * 60, 1230, 127.0, 13.5);
        app.saveTrip();
        openReport().pause().stop().destroy();
        ActivityController<AMapTripHistoryActivity> history =
                Robolectric.buildActivity(AMapTripHistoryActivity.class).setup();
        SwipeMenuListView list = history.get().findViewById(R.id.list_history_result);
        settle(() -> list.getChildCount() == 1);
        ShadowDialog.reset();
        list.getChildAt(0).findViewById(R.id.img_poi_detail).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The map zooms to the trip in 2 s, and ends at its fit level.
        float[] fit = new float[1];
        // Asks the engine for the fit level of the move map's trip, then waits until the view
        // level reaches it, so the zoom animation has ended before any gesture.
        NativeNavi.nativeMapTripFitLevelPos(ANaviApplication.m_MapMoveHandle, fit, new double[2]);
        settle(() -> app.getViewLevel(ANaviApplication.m_MapMoveHandle) == fit[0]);
        int[] before = new int[2];
        NativeNavi.nativeMapGetPosWorld(ANaviApplication.m_MapMoveHandle, before);

        View map = ((ViewGroup) list.getChildAt(0).findViewById(R.id.view_expandable_contentLayout)).getChildAt(0);
        // Two fingers spread, then one drags fast to the right: the fling carries the map west.
        long t = SystemClock.uptimeMillis();
        // The pinch: the fingers start at 160 and 240 and move apart 4 px per step for 10 steps,
        // ending at 120 and 280. One finger then drags from x 40 to 220 in 30 ms, fast enough to
        // fling.
        touch(map, t, MotionEvent.ACTION_DOWN, 160, 160);
        touch(map, t + 20, POINTER_2_DOWN, 160, 160, 240, 240);
        for (int i = 1; i <= 10; i++) {
            touch(map, t + 20 + 20 * i, MotionEvent.ACTION_MOVE, 160 - 4 * i, 160 - 4 * i, 240 + 4 * i, 240 + 4 * i);
        }
        touch(map, t + 240, POINTER_2_UP, 120, 120, 280, 280);
        touch(map, t + 260, MotionEvent.ACTION_UP, 120, 120);
        touch(map, t + 400, MotionEvent.ACTION_DOWN, 40, 200);
        touch(map, t + 410, MotionEvent.ACTION_MOVE, 100, 200);
        touch(map, t + 420, MotionEvent.ACTION_MOVE, 160, 200);
        touch(map, t + 430, MotionEvent.ACTION_UP, 220, 200);
        int[] pos = new int[2];
        // A drag to the right moves the view west, so the world x must fall below its value before
        // the gestures.
        settle(() -> {
            NativeNavi.nativeMapGetPosWorld(ANaviApplication.m_MapMoveHandle, pos);
            return pos[0] < before[0];
        });
        // The row's map closes again (the adapter keeps its selected row across screens).
        list.getChildAt(0).findViewById(R.id.img_poi_detail).performClick();
        settle(() -> list.getChildAt(0).findViewById(R.id.layout_tripinfo).getVisibility() == View.GONE);
        history.pause().stop().destroy();
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeMapShowsTheFirstTripThenTheTappedOne() throws Exception {
        // Files an earlier run saved: this run has saved no trip of its own.
        recordTrip("Home", "Office", "08:00 am", 12300, 25 * 60, 1230, 127.0, 13.5);
        // Copied straight into the history folder under fixed names, with no saveTrip, so the list
        // holds only these two files.
        AMapUtil.copyTripFile(app.getTripTempFilePath(), app.getCurTripFilePath(), app.getTripTempFileName(), "20260301080000_1.tri");
        recordTrip("Office", "Gym", "05:30 pm", 4400, 11 * 60, 600, 128.0, 4.4);
        AMapUtil.copyTripFile(app.getTripTempFilePath(), app.getCurTripFilePath(), app.getTripTempFileName(), "20260302173000_2.tri");

        ActivityController<AMapTripHistoryActivity> history =
                Robolectric.buildActivity(AMapTripHistoryActivity.class).setup();
        AMapTripHistoryActivity screen = history.get();
        settle(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // The map zooms to the newest trip in 2 s, on its render thread.
        double[] lon = new double[1];
        double[] lat = new double[1];
        // Polls up to 500 times at 10 ms without idling the looper, since the route summary map
        // moves on its render thread.
        for (int i = 0; i < 500 && Math.abs(lon[0] - 128.0) > 0.001; i++) {
            Thread.sleep(10);
            NativeNavi.nativeMapGetPosWGS84(ANaviApplication.m_MapRouteSummaryHandle, lon, lat);
        }
        assertEquals(128.0, lon[0], 0.001);
        // The second trip runs from 37.5 to 4.4 km north, and the map centre lands halfway, 2.2 km
        // north: about 37.5198.
        assertEquals(37.5 + 2.2 * KM_IN_DEGREES, lat[0], 0.001);

        // A tapped row's trip goes to the side panel (the rows hold views of the same ids).
        SwipeMenuListView list = screen.findViewById(R.id.list_history_result);
        // Newest first, so child 1 is the Home to Office trip, and its 12 km and 25min appear in
        // the side panel.
        list.getChildAt(1).findViewById(R.id.img_poi_detail).performClick();
        // The panel is searched from the map fragment's parent, because the rows hold views with
        // the same ids.
        View panel = (View) screen.findViewById(R.id.triphistory_map_fragment).getParent();
        assertEquals("12 km", text(panel, R.id.txt_first_route_totaldist));
        assertEquals("25min", text(panel, R.id.txt_first_route_totaltime));
        history.pause().stop().destroy();
    }

    @Test
    public void historyWithoutTripsShowsItsEmptyView() {
        AMapTripHistoryActivity screen = Robolectric.buildActivity(AMapTripHistoryActivity.class).setup().get();
        // With no trip files, the empty view shows and the list is hidden.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.triphistory_empty_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_history_result).getVisibility());
    }

    /**
     * Records a trip into the temp trip file as the route summary starts one (the plan, started
     * the given seconds ago) and the drive ends it, with GPS fixes (as GPSService feeds them)
     * driving north from 37.5°.
     */
    private void recordTrip(String start, String goal, String startTime, int plannedMetres, int plannedSeconds,
                            int secondsAgo, double lon, double drivenKm) {
        // The plan as the route summary stores it; setM_lStartTime puts the start secondsAgo
        // seconds back, which sets the driven time.
        tripUserData plan = new tripUserData();
        plan.setM_nTotalDist(plannedMetres);
        plan.setM_nTotalTime(plannedSeconds);
        plan.setM_strStartPosName(start);
        plan.setM_strGoalPosName(goal);
        plan.setM_strStartTime(startTime);
        plan.setM_lStartTime(System.currentTimeMillis() - secondsAgo * 1000L);

        app.createTrip(false);
        // The session writes the temp trip file. assumeTrue skips the test when the engine returns
        // no handle above 0.
        long trip = NativeNavi.nativeCreateTripSession(0, app.getTripTempFilePath() + app.getTripTempFileName());
        assumeTrue("needs the engine stand-in's trip sessions (its part 2)", trip > 0);
        NativeNavi.nativeSaveTripSessionUserData(trip, new Gson().toJson(plan));
        NativeNavi.nativeTripSessionStart(trip);
        // Eleven fixes, i from 0 to 10, each a tenth of drivenKm further north; for 13.5 km each
        // step is about 0.01214 degrees. The looper is idled after each so the fix is handed on.
        for (int i = 0; i <= 10; i++) {
            NaviInterface.InputLocation("gps", true, true, true, System.currentTimeMillis(),
                    37.5 + drivenKm * KM_IN_DEGREES * i / 10, lon, 0, 15f, 0f, 5f, 8);
            ShadowLooper.idleMainLooper();
        }
        // End before close, so the session finishes the trip before its handle is released.
        NativeNavi.nativeTripSessionEnd(trip);
        NativeNavi.nativeCloseTripSession(trip);
    }

    /** Opens the report as the main screen does on arrival and waits until its map shows the trip. */
    private ActivityController<AMapTripInfoActivity> openReport() {
        // Clearing first lets the wait see the report's own dialog shown and then dismissed.
        ShadowDialog.reset();
        ActivityController<AMapTripInfoActivity> report = Robolectric.buildActivity(AMapTripInfoActivity.class).setup();
        settle(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        return report;
    }

    private tripUserData readTrip(String fileName) {
        // The native call fills the JSON buffer and the driven array; if the file cannot be read,
        // the assertion fails.
        StringBuffer json = new StringBuffer();
        int[] driven = new int[1];
        assertTrue(NativeNavi.nativeGetTripUserData(app.getCurTripFilePath() + fileName, json, driven));
        return new Gson().fromJson(json.toString(), tripUserData.class);
    }

    private static void swipeLeft(View list, View row) {
        long down = SystemClock.uptimeMillis();
        // Starts 10 px inside the list's right edge at the row's middle, moves 25 px left ten
        // times, then lifts 250 px left at 120 ms. The 300 ms that follow let the menu animation
        // finish.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** A touch of the given fingers' (x, y) at time t, straight to the view. */
    private static void touch(View view, long t, int action, float... xy) {
        // The event is recycled after dispatch, since the view does not keep it.
        MotionEvent e = Touches.event(t, action, xy);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Runs the main looper in step with real time, which the maps' render threads run on, until done. */
    private static void settle(BooleanSupplier done) {
        // Up to 500 rounds of 10 ms real sleep and 10 ms of looper time, about 5 s; if the
        // condition still fails, the final assert fails the test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String today() {
        // The yyyy-MM-dd form in which the report stores the date and the history shows it.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }
}
