/*
 * Checks three ways the SDK requests a route on its own: routeVol2 after a host route, the manual
 * reroute menu under two service types, and FMInterface's Onemap request. Each test builds a fresh
 * host on a dropped position store and waits with waitFor, which both runs the main looper and
 * sleeps, so work done on route-fetch threads can land. Routes are detected through
 * NativeNavi.nativeIsRoute, the host's isRouteRequesting and the route context in the
 * application's rgData. tearDown clears the static listener, handler, context and API fields that
 * the tests or the SDK set, so no later test sees this test's host.
 */
package biz.garvoza.fminterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import biz.garvoza.R;
import biz.garvoza.examples.sdk.SdkHostActivity;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.list.lastRouteDataItem;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.stubs.server.LocalServers;

/** Routes the engine requests itself: routeVol2, the manual reroute and the Onemap request. */
@RunWith(RobolectricTestRunner.class)
public class SdkRouteRequestTest {
    /**
     * The goal, given as longitude X and latitude Y in degrees, as routeTo and PathPointInfo
     * expect.
     */
    private static final double GOAL_X = 126.99100, GOAL_Y = 37.57940;

    private ActivityController<SdkHostActivity> controller;
    private SdkHostActivity host;
    private ANaviApplication app;

    @BeforeClass
    public static void servers() {
        LocalServers.start();
    }

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The position store is a singleton that keeps the context, and with it the saved
        // position, of the test that made it: dropped, the SDK makes it anew and the car starts
        // where a new process puts it, not at the goal of an earlier drive.
        AMapPositionManager.RemoveInstance();
        controller = Robolectric.buildActivity(SdkHostActivity.class).setup();
        host = controller.get();
        app = (ANaviApplication) host.getApplication();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // These statics outlive the activity; without clearing them a later test could call into
        // this destroyed host.
        FMBaseActivity.onFatosMapListener = null;
        FMInterface.GetInstance().resultHandler2 = null;
        FMInterface.appContext = null;
        FMInterface.naviApp = null;
        FMInterface.routeApi = null;
    }

    @Test
    public void routeVol2GuidesToTheGoal() throws Exception {
        // The host guides to Seoul Station; routeVol2 then draws its own goal on the host's map.
        ANaviApplication.m_bSelectStartRG = false;
        host.routeTo("Seoul Station", 126.97068, 37.55465);
        waitFor(() -> ANaviApplication.m_bSelectStartRG);
        // The listener must be set before routeVol2, because routeVol2 makes map calls on the
        // host's map.
        host.setOnFatosMapListener(new MapListener());
        lastRouteDataItem goal = new lastRouteDataItem();
        goal.setGoalPosName("Changdeokgung");
        goal.setCoordX(Double.toString(GOAL_X));
        goal.setCoordY(Double.toString(GOAL_Y));
        goal.setFrontCoordX(Double.toString(GOAL_X));
        goal.setFrontCoordY(Double.toString(GOAL_Y));
        host.routeVol2(goal);
        // Both conditions are needed: an older route may still be in the engine while the new
        // request is running.
        waitFor(() -> NativeNavi.nativeIsRoute() && !((FMBaseActivity) host).isRouteRequesting());
        RouteData route = app.rgData().m_pContext[0];
        // The last service link ends at the goal, to within 1e-4 degrees.
        assertEquals(GOAL_X, route.pServiceLink[route.nServiceLinkCount - 1].wpGP.x, 1e-4);
        assertEquals(GOAL_Y, route.pServiceLink[route.nServiceLinkCount - 1].wpGP.y, 1e-4);

        // A GPS fix where the car stands: the guidance shows the whole route ahead.
        NaviInterface.InputLocation("gps", true, false, true, System.currentTimeMillis() / 1000,
                AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(), 0, 10, 0, 5, 8);
        // One second of main-looper time lets the guidance handle the fix and update its views.
        idle(Duration.ofSeconds(1));
        View guidance = host.getSupportFragmentManager().findFragmentByTag(SdkHostActivity.GUIDANCE_TAG).getView();
        // The remaining distance is the route length in km with one decimal, for example nLength
        // 2460 gives "2.5 km".
        assertEquals(String.format("%.1f km", route.nLength / 1000f),
                ((TextView) guidance.findViewById(R.id.txt_driveinfo_remaindist)).getText().toString());
    }

    @Test
    public void manualRerouteRoutesAgainFromTheCar() throws Exception {
        host.routeTo("Changdeokgung", GOAL_X, GOAL_Y);
        waitFor(NativeNavi::nativeIsRoute);
        // Kept by reference, so that a new route can be told apart by its context object.
        RouteData first = app.rgData().m_pContext[0];

        // The manual reroute waits 3 s after the start of the activity's clock.
        idle(Duration.ofSeconds(3));
        host.manualReRouteMenu();
        // Identity comparison: the reroute has finished once the engine holds a different context
        // object and no request is running.
        waitFor(() -> app.rgData().m_pContext[0] != first && !((FMBaseActivity) host).isRouteRequesting());
        // The manual reroute marks its request in the shared path info with reqType 2.
        assertEquals(2, ANaviApplication.getRoutePathInfo().reqType);
        assertTrue(NativeNavi.nativeIsRoute());

        // Service type 8 requests a fresh route to the goal instead (requestRoute).
        RouteData second = app.rgData().m_pContext[0];
        // Both statics are process-wide and changed below, so they are saved here and restored in
        // the finally block even when an assertion fails.
        int serviceType = PathPointInfo.m_nServiceType;
        // The position store moves its Korean default point for this service type.
        LatLng koreaDefault = AMapPositionManager.DEFAULT_GP_KOREA;
        PathPointInfo.m_nServiceType = 8;
        try {
            idle(Duration.ofSeconds(3));
            host.manualReRouteMenu();
            waitFor(() -> app.rgData().m_pContext[0] != second && !((FMBaseActivity) host).isRouteRequesting());
            // A fresh request carries the goal itself as its end point, so its endX equals GOAL_X.
            assertEquals(GOAL_X, ANaviApplication.getRoutePathInfo().endX, 1e-9);
            assertTrue(NativeNavi.nativeIsRoute());
        } finally {
            PathPointInfo.m_nServiceType = serviceType;
            AMapPositionManager.DEFAULT_GP_KOREA = koreaDefault;
        }
    }

    @Test
    public void onemapRequestThroughTheInterfaceStartsGuidanceAndTellsTheHost() throws Exception {
        // CreateInstance must come first; GetInstance below returns the instance it made on this
        // host.
        FMInterface.CreateInstance(host);
        String[] result = new String[1];
        // Bound to the main looper, so waitFor's looper runs deliver the result message.
        FMInterface.GetInstance().resultHandler2 = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                result[0] = msg.getData().getString("result");
            }
        };
        // The app's shared path info; the fields set below are the start at the car and the goal.
        PathPointInfo path = ANaviApplication.getRoutePathInfo();
        path.reqType = 0;
        path.startX = AMapPositionManager.getCurrentLonX();
        path.startY = AMapPositionManager.getCurrentLatY();
        path.endX = GOAL_X;
        path.endY = GOAL_Y;
        path.endName = "Changdeokgung";
        // The request hands the engine the app's positions, as a host's earlier route left them.
        for (double[] p : new double[][] {{path.startX, path.startY}, {GOAL_X, GOAL_Y}}) {
            RoutePosition pos = new RoutePosition();
            pos.x = p[0];
            pos.y = p[1];
            app.getM_PosList().add(pos);
        }
        FMInterface.GetInstance().FM_RequestRouteOnemap("YOUR_ONEMAP_KEY", path);
        waitFor(() -> result[0] != null);

        assertEquals("FME_SUCCESS_ROUTE", result[0]);
        assertTrue(NativeNavi.nativeIsRoute());
        // A single route context is expected after the Onemap request.
        assertEquals(1, app.rgData().m_nContextCount);
    }

    /** The host's map: it takes the SDK's map calls and draws nothing. */
    private static class MapListener implements FMBaseActivity.OnFatosMapListener {
        public void onMapAnimation(MapAnimation mapAnimation) { }
        public void moveMapCurrentPos() { }
        public void mapMoveDirectCurPos() { }
        public void mapMoveAniReset() { }
        public void onSetMapStatus(int mode) { }
        public void onCustomZoomInOut() { }
        public void onCustomZoomInOutEnd(boolean b) { }
        public void onMapLevelInOut(float scaleLevel, float naviScaleLevel) { }
        public void onMapLevelInOut(float scaleLevel) { }
        public void setMapMode() { }
        public void mapCenterUpdate() { }
        public void onMapDrawPinImg(double latitude, double longitude, int pinIndex) { }
    }

    /**
     * Up to 100 rounds, each running 100 ms of main-looper time and sleeping 50 ms for background
     * threads, about 5 s of real time; the final assertion fails the test if the condition never
     * holds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            idle(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void idle(Duration d) {
        // Advances the main looper's clock by d and runs every task that falls due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }
}
