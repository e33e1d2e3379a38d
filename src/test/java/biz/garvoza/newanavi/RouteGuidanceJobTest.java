package biz.garvoza.newanavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.DrivingHabit;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;
import biz.garvoza.newanavi.tripreport.AMapTripInfoActivity;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.stubs.server.LocalServers;
import biz.garvoza.tts.TTSEngine;

/**
 * Routes and guidance: a route between two places is fetched from the route server (or made by
 * the engine off line), summarised, driven in simulation and guided along with GPS.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteGuidanceJobTest {
    /** Seoul Station and Changdeokgung, 3.3 km apart. */
    private static final double START_X = 126.97068, START_Y = 37.55465;
    private static final double GOAL_X = 126.99100, GOAL_Y = 37.57940;
    private static final String DRIVE_TAG = "biz.fatos.AMapRouteDriveInfoFragment";

    private ANaviApplication app;
    private ActivityController<AMapMainActivity> main;

    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @Before
    public void setUp() {
        // The host has no media decoder; the main screen's warning sounds only need to open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        app = (ANaviApplication) RuntimeEnvironment.getApplication();
        main = Robolectric.buildActivity(AMapMainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // The main screen's threads end with it.
        main.pause().stop().destroy();
        FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE;
        ANaviApplication.m_bNewRouteSummary = false;
        ANaviApplication.m_bSelectStartRG = false;
        ANaviApplication.m_bSaveTripInfoProgress = false;
        ANaviApplication.m_TripHandle = ANaviApplication.INIT_TRIP_HANDLE;
        ANaviApplication.m_fScreenX = 0.5f;
        AMapPositionManager.setValidGPS(0);
        TTSEngine.RemoveInstance();
    }

    @Test
    public void summaryShowsTheLengthAndTimeOfTheRouteBetweenThePlaces() throws Exception {
        RouteData route = openSummaryOfRoute();

        double straight = metres(START_X, START_Y, GOAL_X, GOAL_Y);
        assertTrue(route.nLength > straight && route.nLength < 1.25 * straight);
        // By car at 40 km/h.
        assertEquals(route.nLength / (40 / 3.6), route.nTime, 2);
        AMapRouteSummaryActivity summary = summary();
        assertEquals(String.format("%.1f", route.nLength / 1000f), text(summary, R.id.txt_total_dist));
        assertEquals("km", text(summary, R.id.txt_total_distkm));
        assertEquals(route.nTime / 60 + summary.getString(R.string.string_min), text(summary, R.id.txt_total_time));
        ListView turns = summary.findViewById(R.id.routesummary_list);
        assertEquals(route.nServiceLinkCount, turns.getAdapter().getCount());
        assertEquals(50, route.pServiceLink[route.nServiceLinkCount - 1].slinkInfo.nType);
    }

    @Test
    public void simulationDrivesToTheGoalChangingTheGuidanceTextsAndSpeakingTheTurns() throws Exception {
        // The host's TextToSpeech has no engine service, so its language is unknown; on this
        // in-car model the app skips that check and hands each text on by broadcast as well.
        ShadowBuild.setModel("M2C-7100");
        // With a GPS fix the summary counts down to start the journey by itself; choosing the
        // simulation must end that countdown.
        fix(START_X, START_Y);
        idle(Duration.ofSeconds(1));
        RouteData route = openSummaryOfRoute();

        summary().findViewById(R.id.btn_routesimul).performClick();
        backToMain();
        View drive = main.get().getSupportFragmentManager().findFragmentByTag(DRIVE_TAG).getView();
        List<String> remaining = new ArrayList<>();
        List<String> turns = new ArrayList<>();
        for (int s = 0; s < 130; s += 10) {
            idle(Duration.ofSeconds(10));
            remaining.add(text(drive, R.id.txt_driveinfo_remaindist));
            String turn = text(drive, R.id.txt_dirinfo);
            if (turns.isEmpty() || !turns.get(turns.size() - 1).equals(turn)) {
                turns.add(turn);
            }
        }

        assertEquals(GOAL_X, AMapPositionManager.getSimulLonX(), 1e-6);
        assertEquals(GOAL_Y, AMapPositionManager.getSimulLatY(), 1e-6);
        assertEquals("0 m", remaining.get(remaining.size() - 1));
        assertNotEquals(remaining.get(0), remaining.get(1));
        assertEquals(route.pServiceLink[0].slinkInfo.szStringText, turns.get(0));
        assertEquals(route.pServiceLink[1].slinkInfo.szStringText, turns.get(1));
        List<String> spoken = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("tts.fatos.intent.action.REQUEST_TTS".equals(i.getAction())) {
                spoken.add(i.getStringExtra("data"));
            }
        }
        for (int i = 0; i < route.nServiceLinkCount; i++) {
            assertTrue(spoken.contains(route.pServiceLink[i].slinkInfo.szStringText.toUpperCase()));
        }
    }

    @Test
    public void offlineRouteIsMadeByTheEngineAndSummarised() throws Exception {
        FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE;
        RouteData route = openSummaryOfRoute();

        assertTrue(routeIsLocal);
        assertEquals(50, route.pServiceLink[route.nServiceLinkCount - 1].slinkInfo.nType);
        double straight = metres(START_X, START_Y, GOAL_X, GOAL_Y);
        assertTrue(route.nLength > straight && route.nLength < 1.25 * straight);
        assertEquals(String.format("%.1f", route.nLength / 1000f), text(summary(), R.id.txt_total_dist));
    }

    @Test
    public void positionOffTheRouteMakesTheAppRouteAgainFromThere() throws Exception {
        RouteData first = openSummaryOfRoute();
        summary().findViewById(R.id.btn_routestart).performClick();
        backToMain();
        View drive = main.get().getSupportFragmentManager().findFragmentByTag(DRIVE_TAG).getView();

        fix(START_X, START_Y);
        idle(Duration.ofSeconds(1));
        assertEquals(String.format("%.1f km", first.nLength / 1000f), text(drive, R.id.txt_driveinfo_remaindist));
        // 500 m east of the start, where the route heads north.
        double offX = START_X + 0.0057;
        fix(offX, START_Y);
        for (int i = 0; i < 100 && app.rgData().m_pContext[0] == first; i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        PathPointInfo request = ANaviApplication.getRoutePathInfo();
        assertEquals(1, request.reqType);
        assertEquals(offX, request.startX, 1e-5);
        RouteData second = app.rgData().m_pContext[0];
        double straight = metres(offX, START_Y, GOAL_X, GOAL_Y);
        assertTrue(second.nLength > straight && second.nLength < 1.25 * straight);
        fix(offX, START_Y);
        idle(Duration.ofSeconds(1));
        assertEquals(String.format("%.1f km", second.nLength / 1000f), text(drive, R.id.txt_driveinfo_remaindist));
    }

    @Test
    public void drivingToTheGoalWithGpsOpensTheTripReportWithTheDistanceDriven() throws Exception {
        RouteData route = openSummaryOfRoute();
        summary().findViewById(R.id.btn_routestart).performClick();
        backToMain();

        // Along the route's guidance points, a fix every 100 m or so, a second apart.
        double x = START_X;
        double y = START_Y;
        for (int i = 0; i < route.nServiceLinkCount; i++) {
            double nx = route.pServiceLink[i].wpGP.x;
            double ny = route.pServiceLink[i].wpGP.y;
            int steps = (int) Math.ceil(metres(x, y, nx, ny) / 100);
            for (int k = 1; k <= steps; k++) {
                fix(x + (nx - x) * k / steps, y + (ny - y) * k / steps);
                idle(Duration.ofSeconds(1));
            }
            x = nx;
            y = ny;
        }

        // Arriving, the main screen ends the trip and opens its report.
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AMapTripInfoActivity.class.getName(), next.getComponent().getClassName());
        AMapTripInfoActivity report = Robolectric.buildActivity(AMapTripInfoActivity.class, next).setup().get();
        report.onMapReady();
        idle(Duration.ofSeconds(1));
        String planned = String.format("%.1f km", route.nLength / 1000f);
        assertEquals(planned, text(report, R.id.txt_first_route_totaldist));
        // The route was driven as planned.
        assertEquals(planned, text(report, R.id.txt_real_route_totaldist));
        Calendar now = Calendar.getInstance();
        assertEquals(Collections.singletonList(now.get(Calendar.YEAR) + "년" + (now.get(Calendar.MONTH) + 1) + "월"),
                DrivingHabit.getDriveHabitMonthList());
    }

    /** A GPS fix, handed to the engine as GPSService does (the host has no GPS status APIs). */
    private static void fix(double lon, double lat) {
        NaviInterface.InputLocation("gps", true, false, true, System.currentTimeMillis() / 1000, lat, lon, 0, 10, 0, 5, 8);
    }

    /** The summary closes and the main screen comes back. */
    private void backToMain() {
        idle(Duration.ZERO);
        summaryController.pause().stop().destroy();
        main.restart().start().resume();
        idle(Duration.ZERO);
    }

    private ActivityController<AMapRouteSummaryActivity> summaryController;
    private boolean routeIsLocal;

    private AMapRouteSummaryActivity summary() {
        return summaryController.get();
    }

    /** Requests the route as the POI screens do and opens its summary, whose map is then ready. */
    private RouteData openSummaryOfRoute() throws Exception {
        PathPointInfo path = ANaviApplication.getRoutePathInfo();
        path.setRpType(AMapPositionManager.GetInstance().getRpType());
        path.reqType = 0;
        path.startX = START_X;
        path.startY = START_Y;
        path.startName = "Seoul Station";
        path.endX = GOAL_X;
        path.endY = GOAL_Y;
        path.endName = "Changdeokgung";
        AMapPositionManager.setRoutePosition(START_Y, START_X, GOAL_Y, GOAL_X, GOAL_Y, GOAL_X);
        AMapPositionManager.setGoalName(path.endName);
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ByteArrayOutputStream> body = new AtomicReference<>();
        app.getRouteApiInstance().findPathData(path, new ANaviApplication.RouteListenerCallback() {
            @Override
            public void onRouteStart() {
            }

            @Override
            public void onErrorCode(int code) {
            }

            @Override
            public void onRouteData(ByteArrayOutputStream data, boolean isLocal) {
                app.setRouteData(data, isLocal);
                routeIsLocal = isLocal;
                body.set(data);
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(body.get());

        ANaviApplication.m_bNewRouteSummary = true;
        main.pause().stop();
        summaryController = Robolectric.buildActivity(AMapRouteSummaryActivity.class).setup();
        // As the summary map's renderer does after its first frames.
        summary().onMapReady();
        idle(Duration.ofSeconds(1));
        return app.rgData().m_pContext[0];
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
