package biz.garvoza.newanavi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.DrivingHabit;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.rgdata.SDI_SERVICE;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.navi.rgdata.VOICE_NODE_DIST_CONFIG;
import biz.garvoza.navi.rgdata.VOICE_NODE_INFO;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;
import biz.garvoza.newanavi.tripreport.AMapTripInfoActivity;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.service.GPSService;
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
    private static final String LAND_DRIVE_TAG = "biz.fatos.AMapLandRouteDriveInfoFragment";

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
        // The periodic traffic reroute was just checked, and no reroute ended lately (statics
        // that outlive a test).
        AMapMainActivity.m_uTickReRoute = System.currentTimeMillis();
        AMapMainActivity.m_uTickReRoute_ThreeSec = 0;
        main = Robolectric.buildActivity(AMapMainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // An open report counts as shown (a static of the application) and would keep the next
        // arrival from opening one.
        if (reportController != null) {
            reportController.pause().stop().destroy();
        }
        if (gps != null) {
            gps.destroy();
        }
        // A summary left open keeps drawing its map on its thread.
        if (summaryController != null) {
            summaryController.close();
        }
        // The main screen's threads end with it.
        main.pause().stop().destroy();
        FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE;
        ANaviApplication.m_bNewRouteSummary = false;
        ANaviApplication.m_bSelectStartRG = false;
        ANaviApplication.m_bSaveTripInfoProgress = false;
        ANaviApplication.m_TripHandle = ANaviApplication.INIT_TRIP_HANDLE;
        ANaviApplication.m_fScreenX = 0.5f;
        AMapPositionManager.setValidGPS(0);
        AMapMainActivity.m_uTickReRoute = 0;
        AMapMainActivity.m_uTickReRoute_ThreeSec = 0;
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
    public void englishSummaryShowsAGoalNameThatHoldsTheLettersOfOntoWhole() throws Exception {
        // The engine makes the route off line, in the language of the request.
        FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE;
        int language = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
        // English, as the language page stores it.
        ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
        ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = 1;
        app.updateLanguage();
        try {
            RouteData route = openSummaryOfRoute("Hotel Toronto");
            ListView turns = summary().findViewById(R.id.routesummary_list);
            View goal = turns.getAdapter().getView(route.nServiceLinkCount - 1, null, turns);
            assertEquals("Arrive at Hotel Toronto", text(goal, R.id.txt_routesummary_name));
        } finally {
            ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = language;
            ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = language;
            app.updateLanguage();
        }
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

        // At the goal the route ends; a simulation alone records no trip, so no report opens.
        assertFalse(NativeNavi.nativeIsRoute());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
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
    public void simulatedDriveOfAStartedTripEndsInItsReport() throws Exception {
        RouteData route = openSummaryOfRoute();
        summary().findViewById(R.id.btn_routestart).performClick();
        backToMain();
        // On the way the route is summarised again and simulated from there.
        openSummaryOfRoute();
        summary().findViewById(R.id.btn_routesimul).performClick();
        backToMain();
        for (int s = 0; s < 300 && shadowOf(main.get()).peekNextStartedActivity() == null; s += 10) {
            idle(Duration.ofSeconds(10));
        }

        // At the goal the route ends and the trip's report opens: planned and driven as simulated.
        assertFalse(NativeNavi.nativeIsRoute());
        AMapTripInfoActivity report = reportDrivenAsPlanned(route);
        assertEquals(route.nTime / 60 + report.getString(R.string.string_min), text(report, R.id.txt_first_route_totaltime));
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
        long before = AMapMainActivity.m_uTickReRoute_ThreeSec;
        fix(offX, START_Y);
        idle(Duration.ofSeconds(1));
        awaitReroute(before);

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

        // From the start along the route's guidance points, a fix every 100 m or so, a second apart.
        fix(START_X, START_Y);
        idle(Duration.ofSeconds(1));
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
        reportDrivenAsPlanned(route);
        Calendar now = Calendar.getInstance();
        assertEquals(Collections.singletonList(now.get(Calendar.YEAR) + "년" + (now.get(Calendar.MONTH) + 1) + "월"),
                DrivingHabit.getDriveHabitMonthList());
    }

    @Test
    public void summaryShowsTheArrivalDateAndTurnsAndCancelDropsTheRoute() throws Exception {
        RouteData route = openSummaryOfRoute();
        AMapRouteSummaryActivity summary = summary();

        Calendar arrival = Calendar.getInstance();
        arrival.add(Calendar.SECOND, route.nTime);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy").format(arrival.getTime()), text(summary, R.id.txt_total_date));
        ListView turns = summary.findViewById(R.id.routesummary_list);
        View row = turns.getAdapter().getView(0, null, turns);
        assertTrue(route.pServiceLink[0].slinkInfo.szStringText.startsWith(text(row, R.id.txt_routesummary_name).trim()));

        summary.findViewById(R.id.setting_search_btn_cancel).performClick();
        backToMain();

        assertTrue(summary.isFinishing());
        assertFalse(NativeNavi.nativeIsRoute());
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag(DRIVE_TAG));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeDriveScreenFollowsEachTickOfTheSimulation() throws Exception {
        RouteData route = openSummaryOfRoute();
        summary().findViewById(R.id.btn_routesimul).performClick();
        backToMain();
        View drive = main.get().getSupportFragmentManager().findFragmentByTag(LAND_DRIVE_TAG).getView();
        ListView ahead = drive.findViewById(R.id.routesummary_list);
        Set<String> remaining = new LinkedHashSet<>();
        Set<String> turns = new LinkedHashSet<>();
        Set<Integer> turnsAhead = new LinkedHashSet<>();
        RouteGuidanceInfo tick;
        do {
            long before = System.currentTimeMillis();
            idle(Duration.ofSeconds(7));
            tick = tick();
            if (!NativeNavi.nativeIsRoute()) {
                // Arrived: the route has ended.
                break;
            }
            assertEquals(km(tick.nTotalRemainderDist), text(drive, R.id.txt_driveinfo_remaindist));
            assertEquals(km(tick.nServiceLinkRemainderDist), text(drive, R.id.txt_turn_dist));
            // The arrival time (the default), by the clock at the tick.
            long left = Math.max(60, tick.nTotalRemainderTime) * 1000L;
            assertTrue(Arrays.asList(clock(before + left), clock(System.currentTimeMillis() + left))
                    .contains(text(drive, R.id.txt_driveinfo_remaintime)));
            if (tick.nTotalRemainderDist > 0) {
                assertEquals(100 - tick.nTotalRemainderDist * 100 / route.nLength,
                        ((NumberProgressBar) drive.findViewById(R.id.number_progress_bar)).getProgress());
            }
            // The simulation runs at the speed the app sets (120 km/h).
            assertEquals("120", text(drive, R.id.txt_speed));
            remaining.add(text(drive, R.id.txt_driveinfo_remaindist));
            // The turn's text, shown within 5 s (the banner's turn).
            turns.add(text(drive, R.id.txt_dirinfo));
            turnsAhead.add(ahead.getAdapter().getCount());
        } while (tick.nTotalRemainderDist > 0);

        assertTrue(remaining.size() > 10);
        assertEquals(Arrays.asList(route.pServiceLink[0].slinkInfo.szStringText, route.pServiceLink[1].slinkInfo.szStringText,
                "Changdeokgung"), new ArrayList<>(turns));
        // The list holds the turns after the next one (the goal stays on the last leg).
        assertEquals(Arrays.asList(route.nServiceLinkCount - 1, 1), new ArrayList<>(turnsAhead));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeInfoPanelTappedAtTheStartOfGuidanceSwitchesTheTimeShown() throws Exception {
        RouteData route = openSummaryOfRoute();
        summary().findViewById(R.id.btn_routestart).performClick();
        backToMain();
        View drive = main.get().getSupportFragmentManager().findFragmentByTag(LAND_DRIVE_TAG).getView();
        boolean arrival = ANaviApplication.getAppSettingInfo().m_bArriveTime;

        // A tap before the first fix of the drive switches between arrival and remaining time,
        // and the list still holds the turns of the route.
        drive.findViewById(R.id.drive_andoinfo_layout).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(!arrival, ANaviApplication.getAppSettingInfo().m_bArriveTime);
        assertEquals(route.nServiceLinkCount, ((ListView) drive.findViewById(R.id.routesummary_list)).getAdapter().getCount());
        drive.findViewById(R.id.drive_andoinfo_layout).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(arrival, ANaviApplication.getAppSettingInfo().m_bArriveTime);
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeNextTurnPanelFollowsEachGpsFixWithTheSecondTurn() throws Exception {
        // The next turn's distance counts the way to the current turn as well (a setting).
        ANaviApplication.getAppSettingInfo().m_bFixRemainDist = false;
        RouteData route = openSummaryOfRoute();
        summary().findViewById(R.id.btn_routestart).performClick();
        backToMain();
        View drive = main.get().getSupportFragmentManager().findFragmentByTag(LAND_DRIVE_TAG).getView();
        ImageView icon = drive.findViewById(R.id.img_tbt_andonext);
        SERVICE_LINK first = route.pServiceLink[0], second = route.pServiceLink[1];
        Set<String> shown = new LinkedHashSet<>();

        // Up the first leg, a fix every 100 m or so, a second apart.
        int steps = (int) Math.ceil(first.slinkInfo.nLength / 100.0);
        for (int k = 1; k < steps; k++) {
            fix(START_X + (first.wpGP.x - START_X) * k / steps, START_Y + (first.wpGP.y - START_Y) * k / steps);
            idle(Duration.ofSeconds(1));
            String dist = km(second.slinkInfo.nLength + tick().nServiceLinkRemainderDist);
            assertEquals(dist, text(drive, R.id.txt_turn_distnext));
            assertEquals(AMapResouceManager.getNextTbtImageRes(second.slinkInfo.nType, second.slinkInfo.nAngleIndex),
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
            shown.add(dist);
        }

        assertEquals(steps - 1, shown.size());
    }

    @Test
    @Config(shadows = AMapMainActivityMapTest.ShadowStreetGeocoder.class)
    public void driveFedByTheLocationServiceReroutesAndArrivesWithVoicePrompts() throws Exception {
        startGpsService();
        ShadowTextToSpeech voice = startVoice();
        RouteData first = openSummaryOfRoute();
        summary().findViewById(R.id.btn_routestart).performClick();
        backToMain();
        View drive = main.get().getSupportFragmentManager().findFragmentByTag(DRIVE_TAG).getView();
        double[] driven = new double[1];
        double[] at = {START_X, START_Y};

        // 200 m up the first leg at 72 km/h.
        SERVICE_LINK turn = first.pServiceLink[0];
        double f = 200.0 / turn.slinkInfo.nLength;
        gpsDrive(at, START_X + (turn.wpGP.x - START_X) * f, START_Y + (turn.wpGP.y - START_Y) * f, driven);
        RouteGuidanceInfo tick = tick();
        assertEquals(first.nLength - 200, tick.nTotalRemainderDist, 5);
        assertEquals(km(tick.nTotalRemainderDist), text(drive, R.id.txt_driveinfo_remaindist));
        assertEquals(100 - tick.nTotalRemainderDist * 100 / first.nLength,
                ((NumberProgressBar) drive.findViewById(R.id.number_progress_bar)).getProgress());
        assertEquals(km(tick.nServiceLinkRemainderDist), text(drive, R.id.txt_turn_dist));
        // The turn after: the length of its leg (the remaining distance is fixed by default).
        assertEquals(km(first.pServiceLink[1].slinkInfo.nLength) + " ", text(drive, R.id.txt_turn_distnext));
        assertEquals("72", text(drive, R.id.txt_speed));
        assertEquals("Seoul Jung-gu Sejong-daero", text(drive, R.id.txt_address));
        // 100 m east, off the route: the app says so and routes again from there.
        long before = AMapMainActivity.m_uTickReRoute_ThreeSec;
        gpsDrive(at, at[0] + 0.00113, at[1], driven);
        awaitReroute(before);
        RouteData second = app.rgData().m_pContext[0];
        assertNotSame(first, second);
        assertEquals(1, ANaviApplication.getRoutePathInfo().reqType);
        assertEquals(at[0], ANaviApplication.getRoutePathInfo().startX, 1e-5);
        assertTrue(awaitSpoken(voice, main.get().getString(R.string.reRoute)));
        // Along the new route to the goal.
        for (int i = 0; i < second.nServiceLinkCount; i++) {
            gpsDrive(at, second.pServiceLink[i].wpGP.x, second.pServiceLink[i].wpGP.y, driven);
            assertSame(second, app.rgData().m_pContext[0]);
        }

        assertTrue(awaitSpoken(voice, main.get().getString(R.string.string_arrived_destination)));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AMapTripInfoActivity.class.getName(), next.getComponent().getClassName());
        AMapTripInfoActivity report = openReport(next);
        report.onMapReady();
        idle(Duration.ofSeconds(1));
        // The report shows what the trip file holds: the metres driven and the time taken.
        StringBuffer json = new StringBuffer();
        NativeNavi.nativeGetTripUserData(app.getCurTripFilePath() + app.getCurTripFileName(), json, new int[1]);
        tripUserData trip = new Gson().fromJson(json.toString(), tripUserData.class);
        assertEquals(driven[0], trip.getM_nRealTotalDist(), 0.05 * driven[0]);
        assertEquals(km(trip.getM_nRealTotalDist()), text(report, R.id.txt_real_route_totaldist));
        assertEquals(trip.getM_nRealTotalTime() + report.getString(R.string.string_sec), text(report, R.id.txt_real_route_totaltime));
    }

    @Test
    public void rerouteWhoseFetchFailsIsAskedForAgain() throws Exception {
        openSummaryOfRoute();
        summary().findViewById(R.id.btn_routestart).performClick();
        backToMain();
        fix(START_X, START_Y);
        idle(Duration.ofSeconds(1));
        PathPointInfo request = ANaviApplication.getRoutePathInfo();
        long before = AMapMainActivity.m_uTickReRoute_ThreeSec;
        String server = System.getProperty(LocalServers.SERVER_PROPERTY);
        try {
            // The route server answers 404.
            System.setProperty(LocalServers.SERVER_PROPERTY, server + "/gone");
            app.getRouteApiInstance().initRoute();
            fix(START_X + 0.0057, START_Y);
            idle(Duration.ofSeconds(1));
            assertEquals(START_X + 0.0057, request.startX, 1e-5);

            // The failed fetch ends the reroute; 3 s later a car still off the route asks again.
            awaitReroute(before);
            long failed = AMapMainActivity.m_uTickReRoute_ThreeSec;
            Thread.sleep(Math.max(0, failed + 3100 - System.currentTimeMillis()));
            fix(START_X + 0.0060, START_Y);
            idle(Duration.ofSeconds(1));
            assertEquals(START_X + 0.0060, request.startX, 1e-5);
            // That fetch fails as well, and ends within the test.
            awaitReroute(failed);
        } finally {
            System.setProperty(LocalServers.SERVER_PROPERTY, server);
            app.getRouteApiInstance().initRoute();
        }
    }

    @Test
    public void speedCameraAheadShowsOnTheDriveScreenAndIsAnnounced() throws Exception {
        ShadowTextToSpeech voice = startVoice();
        openSummaryOfRoute();
        summary().findViewById(R.id.btn_routestart).performClick();
        backToMain();
        fix(START_X, START_Y);
        idle(Duration.ofSeconds(1));
        View drive = main.get().getSupportFragmentManager().findFragmentByTag(DRIVE_TAG).getView();

        // A fixed camera (type 1) with a 60 km/h limit 600 m ahead, as a guidance tick reports it.
        SDI_SERVICE camera = new SDI_SERVICE();
        camera.nType = 1;
        camera.nMaxSpeed = 60;
        camera.nDist = 600;
        camera.x = 1;
        camera.y = 1;
        camera.voiceNodeInfo = new VOICE_NODE_INFO();
        camera.voiceNodeInfo.nCount = 4;
        camera.voiceNodeInfo.pVoiceNode = new VOICE_NODE[4];
        for (int i = 0; i < 4; i++) {
            VOICE_NODE node = new VOICE_NODE();
            node.bUse = true;
            node.cfg = new VOICE_NODE_DIST_CONFIG();
            node.cfg.nType = 2;
            camera.voiceNodeInfo.pVoiceNode[i] = node;
        }
        View limit = drive.findViewById(R.id.linLayout_camera_speed1);
        assertEquals(View.INVISIBLE, limit.getVisibility());
        main.get().SDIService(1, new SDI_SERVICE[] {camera}, 36);

        assertEquals(View.VISIBLE, drive.findViewById(R.id.linLayout_andoimg).getVisibility());
        assertEquals(View.VISIBLE, limit.getVisibility());
        assertEquals("60", text(drive, R.id.txt_camera_speed1));
        assertEquals("600m", text(drive, R.id.txt_camera_dist));
        String expected = main.get().getString(R.string.sdi_ahead) + " 600 " + main.get().getString(R.string.dist_voice_m);
        for (int i = 0; i < 500 && voice.getSpokenTextList().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, voice.getSpokenTextList().size());
        String spoken = voice.getSpokenTextList().get(0);
        assertTrue(spoken, spoken.startsWith(expected) && spoken.contains(main.get().getString(R.string.sdi_type1))
                && spoken.contains("60"));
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
    private ActivityController<AMapTripInfoActivity> reportController;

    private AMapTripInfoActivity openReport(Intent intent) {
        reportController = Robolectric.buildActivity(AMapTripInfoActivity.class, intent).setup();
        return reportController.get();
    }

    /** The trip report the main screen opened: planned and driven distance both the route's. */
    private AMapTripInfoActivity reportDrivenAsPlanned(RouteData route) {
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(AMapTripInfoActivity.class.getName(), next.getComponent().getClassName());
        AMapTripInfoActivity report = openReport(next);
        report.onMapReady();
        idle(Duration.ofSeconds(1));
        String planned = String.format("%.1f km", route.nLength / 1000f);
        assertEquals(planned, text(report, R.id.txt_first_route_totaldist));
        assertEquals(planned, text(report, R.id.txt_real_route_totaldist));
        return report;
    }
    private boolean routeIsLocal;

    private AMapRouteSummaryActivity summary() {
        return summaryController.get();
    }

    private RouteData openSummaryOfRoute() throws Exception {
        return openSummaryOfRoute("Changdeokgung");
    }

    /** Requests the route as the POI screens do and opens its summary, whose map is then ready. */
    private RouteData openSummaryOfRoute(String goalName) throws Exception {
        PathPointInfo path = ANaviApplication.getRoutePathInfo();
        path.setRpType(AMapPositionManager.GetInstance().getRpType());
        path.reqType = 0;
        path.startX = START_X;
        path.startY = START_Y;
        path.startName = "Seoul Station";
        path.endX = GOAL_X;
        path.endY = GOAL_Y;
        path.endName = goalName;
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

    private ServiceController<GPSService> gps;

    /** Starts the location service the main screen asked for, as the system does. */
    private void startGpsService() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!GPSService.class.getName().equals(intent.getComponent().getClassName()));
        gps = Robolectric.buildService(GPSService.class, intent).create().startCommand(0, 1);
    }

    /** The speech service comes up for the main screen's voice engine. */
    private static ShadowTextToSpeech startVoice() {
        ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return voice;
    }

    /** Whether the voice engine's queue thread hands the text to the speech service. */
    private static boolean awaitSpoken(ShadowTextToSpeech voice, String text) throws InterruptedException {
        for (int i = 0; i < 500 && !voice.getSpokenTextList().contains(text); i++) {
            Thread.sleep(20);
        }
        return voice.getSpokenTextList().contains(text);
    }

    /** A fix from the GPS provider at 20 m/s, 5 s after the last. */
    private void location(double lon, double lat) {
        idle(Duration.ofSeconds(5));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(lon);
        l.setLatitude(lat);
        l.setAccuracy(5);
        l.setSpeed(20);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
        idle(Duration.ZERO);
    }

    /** Drives from at to (lon, lat) with a fix every 100 m or less, adding the metres to driven. */
    private void gpsDrive(double[] at, double lon, double lat, double[] driven) {
        int steps = (int) Math.ceil(metres(at[0], at[1], lon, lat) / 100);
        for (int k = 1; k <= steps; k++) {
            location(at[0] + (lon - at[0]) * k / steps, at[1] + (lat - at[1]) * k / steps);
        }
        driven[0] += metres(at[0], at[1], lon, lat);
        at[0] = lon;
        at[1] = lat;
    }

    /**
     * Waits until the main screen's reroute has ended: its fetch, which the app posts back to the
     * main looper from a thread, runs on the route server's thread, whose last step stamps the
     * reroute clock. Ended here, none lands in the next test.
     */
    private static void awaitReroute(long stamp) throws InterruptedException {
        for (int i = 0; i < 1000 && AMapMainActivity.m_uTickReRoute_ThreeSec == stamp; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotEquals(stamp, AMapMainActivity.m_uTickReRoute_ThreeSec);
    }

    /** The engine's last guidance tick. */
    private static RouteGuidanceInfo tick() {
        RouteGuidanceInfo tick = new RouteGuidanceInfo();
        assertTrue(NativeNavi.nativeGetRouteGuidanceEx(tick, true, new float[1], new float[1]));
        return tick;
    }

    private static String clock(long millis) {
        return new SimpleDateFormat("hh:mm a", Locale.US).format(millis).toLowerCase();
    }

    /** A distance as the drive screens show it. */
    private static String km(int m) {
        return m >= 1000 ? String.format("%.1f km", m / 1000f) : (m - m % 10) + " m";
    }

    private static double metres(double lon1, double lat1, double lon2, double lat2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
