package biz.garvoza.examples.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import biz.garvoza.R;
import biz.garvoza.fatosmaphi.FMPLaneView;
import biz.garvoza.fminterface.drivefragment.AMapSDKCommonRGInfoFragment;
import biz.garvoza.fminterface.drivefragment.AMapSDKCommonRGInfoLandFragment;
import biz.garvoza.fminterface.drivefragment.AMapSDKRGInfoForLGDFragment;
import biz.garvoza.fminterface.drivefragment.AMapSDKRouteDriveInfoFragment;
import biz.garvoza.navi.DrivingHabit;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviDto.DtoDrivingHabitInfo;
import biz.garvoza.navi.NaviDto.DtoDrivingHabitTotalInfo;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.rgdata.LANEINFO;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.rgdata.SDI_SERVICE;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.navi.rgdata.VOICE_NODE_DIST_CONFIG;
import biz.garvoza.navi.rgdata.VOICE_NODE_INFO;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.stubs.server.LocalServers;

/** The example SDK host: engine, route to a goal and the SDK's guidance in a simulation. */
@RunWith(RobolectricTestRunner.class)
public class SdkHostActivityTest {
    /** Changdeokgung, about 2 km from the SDK's default position in Seoul. */
    private static final double GOAL_X = 126.99100, GOAL_Y = 37.57940;

    private ActivityController<SdkHostActivity> controller;
    private SdkHostActivity host;

    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @Before
    public void setUp() {
        // The host has no media decoder; the SDK's warning sounds only need to open.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        controller = Robolectric.buildActivity(SdkHostActivity.class).setup();
        host = controller.get();
        // The car stands in central Seoul, where the SDK starts without a fix (a static position
        // that earlier tests move).
        Location car = new Location(LocationManager.GPS_PROVIDER);
        car.setLongitude(126.9850103);
        car.setLatitude(37.5650745);
        AMapPositionManager.setLocationWps(car);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void hostRoutesToTheGoalAndTheGuidanceFragmentShowsTheSimulatedDrive() throws Exception {
        assertEquals(1, host.engineResult);
        assertTrue(NaviInterface.IsInitialize());
        View guidance = host.getSupportFragmentManager().findFragmentByTag(SdkHostActivity.GUIDANCE_TAG).getView();

        RouteData route = routeAndSimulate();
        List<String> remaining = new ArrayList<>();
        List<String> turns = new ArrayList<>();
        while (NativeNavi.nativeIsRoute() && remaining.size() < 20) {
            idle(Duration.ofSeconds(5));
            remaining.add(text(guidance, R.id.txt_driveinfo_remaindist));
            String turn = text(guidance, R.id.textView_Location);
            if (turns.isEmpty() || !turns.get(turns.size() - 1).equals(turn)) {
                turns.add(turn);
            }
        }

        // The remaining distance counts down, the turns follow the route and the drive ends at
        // the goal, which the engine counts in its driving habits.
        assertNotEquals(remaining.get(0), remaining.get(1));
        assertEquals(route.pServiceLink[0].slinkInfo.szStringText, turns.get(0));
        assertEquals("Changdeokgung", turns.get(turns.size() - 2));
        assertEquals("", turns.get(turns.size() - 1));
        assertFalse(NativeNavi.nativeIsRoute());
        Calendar now = Calendar.getInstance();
        assertEquals(Collections.singletonList(now.get(Calendar.YEAR) + "년" + (now.get(Calendar.MONTH) + 1) + "월"),
                host.drivingHabitMonths());

        // A second drive is a trip of its own in the month's driving figures, which sum the two.
        routeAndSimulate();
        for (int i = 0; i < 20 && NativeNavi.nativeIsRoute(); i++) {
            idle(Duration.ofSeconds(10));
        }
        String month = host.drivingHabitMonths().get(0);
        DtoDrivingHabitTotalInfo total = DrivingHabit.getDriveHabitMonthInfo(month);
        List<DtoDrivingHabitInfo> trips = DrivingHabit.getDriveHabitMonthInfoList(month);
        assertEquals(2, total.nTripCount);
        assertEquals(trips.get(0).nDist + trips.get(1).nDist, total.nDist);
        assertEquals(trips.get(0).nTime + trips.get(1).nTime, total.nTime);
        DtoDrivingHabitInfo t = trips.get(0);
        assertEquals(t.nDist, DrivingHabit.getDriveHabitDetailInfo(
                t.nYear + ":" + t.nMonth + ":" + t.nDay + ":" + t.nHour + ":" + t.nMinute + ":" + t.nSecond).nDist);
    }

    @Test
    public void theOtherSdkDriveFragmentsShowTheSimulatedDriveToo() throws Exception {
        AMapRGFragment[] fragments = {new AMapSDKCommonRGInfoLandFragment(), new AMapSDKRouteDriveInfoFragment(),
                new AMapSDKRGInfoForLGDFragment()};
        for (AMapRGFragment fragment : fragments) {
            host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
            host.updateRGFragment(fragment);
            routeAndSimulate();
            List<String> remaining = new ArrayList<>();
            while (NativeNavi.nativeIsRoute() && remaining.size() < 20) {
                idle(Duration.ofSeconds(10));
                remaining.add(text(fragment.getView(), R.id.txt_driveinfo_remaindist));
            }
            String name = fragment.getClass().getSimpleName();
            assertNotEquals(name, remaining.get(0), remaining.get(1));
            assertEquals(name, "20 m", remaining.get(remaining.size() - 1));
            assertFalse(name, NativeNavi.nativeIsRoute());
        }
    }

    @Test
    public void speedCameraAheadIsAnnounced() throws Exception {
        ShadowTextToSpeech voice = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        voice.getOnInitListener().onInit(TextToSpeech.SUCCESS);

        // A fixed camera (type 1) with a 60 km/h limit 600 m ahead, inside its 500-1000 m voice
        // band, as a guidance tick reports it.
        SDI_SERVICE camera = new SDI_SERVICE();
        camera.nType = 1;
        camera.nMaxSpeed = 60;
        camera.nDist = 600;
        camera.x = 1;
        camera.y = 1;
        VOICE_NODE node = new VOICE_NODE();
        node.bUse = true;
        node.cfg = new VOICE_NODE_DIST_CONFIG();
        node.cfg.nType = 2;
        node.cfg.nDist = new int[] {1000, 500};
        camera.voiceNodeInfo = new VOICE_NODE_INFO();
        camera.voiceNodeInfo.nCount = 1;
        camera.voiceNodeInfo.pVoiceNode = new VOICE_NODE[] {node};
        host.SDIService(1, new SDI_SERVICE[] {camera}, 36);

        for (int i = 0; i < 500 && voice.getSpokenTextList().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, voice.getSpokenTextList().size());
        String spoken = voice.getSpokenTextList().get(0);
        assertTrue(spoken, spoken.contains("600") && spoken.contains("60"));
    }

    @Test
    public void laneGuideShowsEveryLaneOfTheJunction() {
        AMapSDKCommonRGInfoFragment guidance = (AMapSDKCommonRGInfoFragment)
                host.getSupportFragmentManager().findFragmentByTag(SdkHostActivity.GUIDANCE_TAG);
        // Three lanes 300 m ahead: turn 1 only; turns 1 and 3 with 3 to take; turns 1, 2, 4 and 6.
        LANEINFO lanes = new LANEINFO();
        lanes.nLane = 3;
        lanes.nDist = 300;
        lanes.bitVallane[0] = lanes.bitInVallane[0] = 0x10;
        lanes.bitVallane[1] = 0x80;
        lanes.bitInVallane[1] = 0x10 | 0x80;
        lanes.bitVallane[2] = lanes.bitInVallane[2] = 0x10 | 0x40 | 0x01 | 0x04;
        guidance.updateLaneUI(lanes);

        ViewGroup strip = guidance.getView().findViewById(R.id.laneImgArea);
        assertEquals(3, strip.getChildCount());
    }

    @Test
    public void laneGuideFromRoadAndArrowCodesShowsEachLane() {
        FMPLaneView laneView = host.findViewById(R.id.laneView);
        // Two lanes by direction digits: turn 5 to take; turns 1 and 5 with none to take.
        laneView.setLane(2, 0, new int[] {5, 15}, new int[] {5, 0}, new int[] {0, 0});

        ViewGroup strip = laneView.findViewById(R.id.laneImgArea);
        assertEquals(2, strip.getChildCount());
    }

    /** The host routes to the goal, then the simulation starts as the route summary starts it. */
    private RouteData routeAndSimulate() throws InterruptedException {
        // The host starts guidance on the route fetch's thread after the route is in the engine,
        // last setting this flag; a simulation started before that would be stopped by it.
        ANaviApplication.m_bSelectStartRG = false;
        host.routeTo("Changdeokgung", GOAL_X, GOAL_Y);
        for (int i = 0; i < 100 && !ANaviApplication.m_bSelectStartRG; i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(NativeNavi.nativeIsRoute());
        host.sendBroadcast(new Intent("MAIN_MENU_RESULT_SIMUL_START"));
        return ((ANaviApplication) host.getApplication()).rgData().m_pContext[0];
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
