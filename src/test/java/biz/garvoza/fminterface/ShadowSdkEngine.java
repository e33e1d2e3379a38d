package biz.garvoza.fminterface;

import java.lang.reflect.Method;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviCallback;
import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.navi.rgdata.VOICE_NODE_DIST_CONFIG;
import biz.garvoza.stubs.engine.ShadowNativeNavi;

/**
 * Test-only additions to the engine stand-in for the SDK's paths, until the stand-in has them:
 * the route requests the engine makes itself (nativeRequestRoute, nativeRequestRouteOnemap,
 * nativeRequestReRoute) through its off-line router between the points of the last
 * nativeSetRouteParam, answered on another thread through NaviCallback's onRouteStart and
 * onRouteResult (type 0 for a request, 1 for a reroute); nativeReqeustRouteContext;
 * nativeIsDrivenMode (route guidance on GPS, from its start to a cancel or a simulation); and a
 * voice node in each guidance tick (an empty one: the stand-in speaks its texts itself).
 */
@Implements(NativeNavi.class)
public class ShadowSdkEngine extends ShadowNativeNavi {
    private static NaviCallback callback;
    private static double[] requestX;
    private static double[] requestY;
    private static String[] requestNames;
    private static int requestLanguage;
    private static RgDataContext route;
    private static boolean driven;

    @Implementation
    protected static boolean nativeSetCallback(NaviCallback c) {
        callback = c;
        return ShadowNativeNavi.nativeSetCallback(c);
    }

    @Implementation
    protected static void nativeSetRouteParam(int type, double[] x, double[] y, String[] names, int wPos, int divisionCnt,
                                              int routeCnt, int pathOption, int startTime, int endTime, RouteResult rs) {
        requestX = x.clone();
        requestY = y.clone();
        requestNames = names.clone();
        requestLanguage = pathOption;
        ShadowNativeNavi.nativeSetRouteParam(type, x, y, names, wPos, divisionCnt, routeCnt, pathOption, startTime, endTime, rs);
    }

    @Implementation
    protected static int nativeRequestRoute(boolean useLocalDb, RouteParam rp) {
        return request(0) ? 1 : -1;
    }

    @Implementation
    protected static int nativeRequestRouteOnemap(String uri, RouteParam rp) {
        return request(0) ? 1 : -1;
    }

    @Implementation
    protected static boolean nativeRequestReRoute() {
        return request(1);
    }

    @Implementation
    protected static RgDataContext nativeReqeustRouteContext() {
        return route;
    }

    @Implementation
    protected static void nativeStartRouteGuidanceIndex(int index) {
        driven = true;
        ShadowNativeNavi.nativeStartRouteGuidanceIndex(index);
    }

    @Implementation
    protected static void nativeStartSimulationIndex(int index) {
        driven = false;
        ShadowNativeNavi.nativeStartSimulationIndex(index);
    }

    @Implementation
    protected static void nativeCancelRoute() {
        driven = false;
        ShadowNativeNavi.nativeCancelRoute();
    }

    @Implementation
    protected static boolean nativeIsDrivenMode() {
        return driven && ShadowNativeNavi.nativeIsRoute();
    }

    @Implementation
    protected static boolean nativeGetRouteGuidanceEx(RouteGuidanceInfo rgInfo, boolean detail, float[] tilt, float[] level) {
        boolean filled = ShadowNativeNavi.nativeGetRouteGuidanceEx(rgInfo, detail, tilt, level);
        rgInfo.stVoiceNode = new VOICE_NODE();
        rgInfo.stVoiceNode.cfg = new VOICE_NODE_DIST_CONFIG();
        rgInfo.stVoiceNode.cfg.szVoiceText = "";
        return filled;
    }

    /** Routes between the requested points and reports the result of the given type. */
    private static boolean request(int type) {
        RouteResult result = new RouteResult();
        if (!ShadowNativeNavi.nativeRoute(0, requestX, requestY, requestNames, 0, 0, 0, requestLanguage, 0, 0, result)) {
            return false;
        }
        RgDataContext ctx = new RgDataContext();
        ShadowNativeNavi.nativeSetRoute(3, true, result.buffer, result.buffer.length, ctx);
        route = ctx;
        new Thread(() -> {
            call("onRouteStart", new Class<?>[] {int.class, int.class, String.class, boolean.class}, 0, type, "", type == 1);
            call("onRouteResult", new Class<?>[] {int.class, int.class, RgDataContext.class, boolean.class}, type, 0, ctx, type == 1);
        }).start();
        return true;
    }

    private static void call(String name, Class<?>[] types, Object... args) {
        try {
            Method m = NaviCallback.class.getDeclaredMethod(name, types);
            m.setAccessible(true);
            m.invoke(callback, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
