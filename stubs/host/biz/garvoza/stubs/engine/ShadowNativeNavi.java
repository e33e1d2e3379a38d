// Stand-in for the native engine libnavi.so behind biz.garvoza.navi.NativeNavi (a renderer and
// navigation engine, not rebuilt): a Robolectric shadow answering its natives so the app's code
// runs. It draws nothing; natives not listed here keep Robolectric's default (no-op, 0, false,
// null).
package biz.garvoza.stubs.engine;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import biz.garvoza.navi.NaviCallback;
import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.update.UpdateManager;
import biz.garvoza.stubs.route.RouteGeometry;
import biz.garvoza.tts.TTSNaviCallBack;

@Implements(className = Engine.NATIVE_NAVI, isInAndroidSdk = false)
public class ShadowNativeNavi {

    // ---- loading and instance

    /**
     * The real method System.load()s lib<name>.so from nativeLibraryDir, which is null under
     * Robolectric; the stand-in is always there, so loading succeeds as it would on a device.
     */
    @Implementation
    protected static boolean loadLibraries(Context context) {
        try {
            Class<?> nativeNavi = Class.forName(Engine.NATIVE_NAVI, false, ShadowNativeNavi.class.getClassLoader());
            if (!(Boolean) ReflectionHelpers.getStaticField(nativeNavi, "mLoadLibraries")) {
                ReflectionHelpers.setStaticField(nativeNavi, "mAppContext", context);
                ReflectionHelpers.setStaticField(nativeNavi, "mLoadLibraries", true);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    @Implementation
    protected static boolean nativeCreateInstance() {
        Engine.instance = true;
        return true;
    }

    @Implementation
    protected static boolean nativeIsInstance() {
        return Engine.instance;
    }

    @Implementation
    protected static void nativeDestroyInstance() {
        Engine.instance = false;
        Engine.initialized = false;
    }

    @Implementation
    protected static String nativeMglFunction(String param) {
        return MglFunctions.call(param);
    }

    // ---- server addresses: all from the one setting that points at this machine

    @Implementation
    protected static String nativeGetFatosUri(int site) {
        return Engine.serverBase();
    }

    @Implementation
    protected static String nativeGetFatosAuthUri(int site) {
        return Engine.serverBase();
    }

    /** The search callers open an HttpsURLConnection: the servers' HTTPS address. */
    @Implementation
    protected static String nativeGetFatosSearchUri() {
        return Engine.serverBase(Engine.HTTPS_PROPERTY);
    }

    /** The caller appends the query string directly. */
    @Implementation
    protected static String nativeGetFatosNostraUri() {
        String base = Engine.serverBase();
        return base == null ? null : base + "/nostra/search?";
    }

    @Implementation
    protected static String nativeGetFatosNostraCateUri() {
        String base = Engine.serverBase();
        return base == null ? null : base + "/nostra/category";
    }

    // ---- licence and site keys: refused, no key is made

    @Implementation
    protected static int nativeCheckSdkKey(String key) {
        return 0;
    }

    @Implementation
    protected static String nativeGetSiteTypeKey(String key) {
        return "";
    }

    /** Encodes the device id as hex; this is no licence key. */
    @Implementation
    protected static String nativeSdkKey2Encode(String key) {
        StringBuilder sb = new StringBuilder();
        if (key != null) {
            for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
                sb.append(String.format("%02x", b));
            }
        }
        return sb.toString();
    }

    // ---- map handles

    @Implementation
    protected static long nativeCreateMapHandle(int viewType) {
        return Engine.createMap();
    }

    @Implementation
    protected static void nativeDestroyMapHandle(long mapHandle) {
        Engine.maps.remove(mapHandle);
    }

    @Implementation
    protected static boolean nativeMapInit(long mapHandle, double dpi, float density, String resPath) {
        Engine.map(mapHandle).dpi = dpi;
        return true;
    }

    @Implementation
    protected static boolean nativeMapInitResource(String resourcePath, String dataPath, String cachePath) {
        return true;
    }

    @Implementation
    protected static boolean nativeMapCreateGL(long mapHandle) {
        return true;
    }

    @Implementation
    protected static boolean nativeSetScreenInfo(int width, int height, double dpi) {
        Engine.screenWidth = width;
        Engine.screenHeight = height;
        Engine.screenDpi = dpi;
        return true;
    }

    @Implementation
    protected static void nativeMapViewSize(long mapHandle, int width, int height) {
        MapState m = Engine.map(mapHandle);
        m.width = width;
        m.height = height;
    }

    @Implementation
    protected static float nativeMapLevelMax() {
        return MapState.LEVEL_MAX;
    }

    // ---- view state: every getter returns what its setter stored

    @Implementation
    protected static void nativeMapSetViewLevel(long mapHandle, float level) {
        Engine.map(mapHandle).level = level;
    }

    @Implementation
    protected static float nativeMapGetViewLevel(long mapHandle) {
        return Engine.map(mapHandle).level;
    }

    @Implementation
    protected static void nativeMapSetViewAngle(long mapHandle, float angle) {
        Engine.map(mapHandle).angle = angle;
    }

    @Implementation
    protected static float nativeMapGetViewAngle(long mapHandle) {
        return Engine.map(mapHandle).angle;
    }

    @Implementation
    protected static float nativeMapGetViewRealAngle(long mapHandle) {
        return Engine.map(mapHandle).angle;
    }

    @Implementation
    protected static void nativeMapSetViewTilt(long mapHandle, float tilt) {
        Engine.map(mapHandle).tilt = tilt;
    }

    @Implementation
    protected static float nativeMapGetViewTilt(long mapHandle) {
        return Engine.map(mapHandle).tilt;
    }

    @Implementation
    protected static void nativeMapSetViewMode(long mapHandle, int mode) {
        Engine.map(mapHandle).viewMode = mode;
    }

    @Implementation
    protected static int nativeMapGetViewMode(long mapHandle) {
        return Engine.map(mapHandle).viewMode;
    }

    @Implementation
    protected static void nativeSetZooming(long mapHandle, boolean zooming) {
        Engine.map(mapHandle).zooming = zooming;
    }

    /** The centre is the screen anchor (fractions from the top left) where the position shows. */
    @Implementation
    protected static void nativeSetMapCenter(long mapHandle, float x, float y) {
        MapState m = Engine.map(mapHandle);
        m.centerX = x;
        m.centerY = y;
    }

    @Implementation
    protected static void nativeGetMapCenter(long mapHandle, float[] x, float[] y) {
        MapState m = Engine.map(mapHandle);
        x[0] = m.centerX;
        y[0] = m.centerY;
    }

    @Implementation
    protected static boolean nativeIsEqalMapCenter(long mapHandle, float x, float y) {
        MapState m = Engine.map(mapHandle);
        return m.centerX == x && m.centerY == y;
    }

    @Implementation
    protected static void nativeMapSetPosWGS84(long mapHandle, double lon, double lat) {
        MapState m = Engine.map(mapHandle);
        m.posX = MapState.toWorld(lon);
        m.posY = MapState.toWorld(lat);
    }

    @Implementation
    protected static void nativeMapGetPosWGS84(long mapHandle, double[] lon, double[] lat) {
        MapState m = Engine.map(mapHandle);
        lon[0] = MapState.toDegree(m.posX);
        lat[0] = MapState.toDegree(m.posY);
    }

    @Implementation
    protected static void nativeMapSetPosWorld(long mapHandle, int x, int y) {
        MapState m = Engine.map(mapHandle);
        m.posX = x;
        m.posY = y;
    }

    @Implementation
    protected static void nativeMapGetPosWorld(long mapHandle, int[] pos) {
        MapState m = Engine.map(mapHandle);
        pos[0] = m.posX;
        pos[1] = m.posY;
    }

    /** Screen pixel with its origin at the bottom left, as the callers flip y. */
    @Implementation
    protected static void nativeMapSetPosScreen(long mapHandle, int x, int y) {
        MapState m = Engine.map(mapHandle);
        int[] w = m.screenToWorld(x, m.viewHeight() - y);
        m.posX = w[0];
        m.posY = w[1];
    }

    /** x and y are fractions of the view. */
    @Implementation
    protected static void nativeMapGetPosWorldFromScreen(long mapHandle, float x, float y, int[] pos) {
        MapState m = Engine.map(mapHandle);
        int[] w = m.screenToWorld(x * m.viewWidth(), y * m.viewHeight());
        pos[0] = w[0];
        pos[1] = w[1];
    }

    @Implementation
    protected static void nativeConvWGS84toWorld(double lon, double lat, int[] world) {
        world[0] = MapState.toWorld(lon);
        world[1] = MapState.toWorld(lat);
    }

    @Implementation
    protected static void nativeConvWorldtoWGS84(int x, int y, double[] wgs84) {
        wgs84[0] = MapState.toDegree(x);
        wgs84[1] = MapState.toDegree(y);
    }

    /** [level, angle, tilt, centre x, centre y] and the world position. */
    @Implementation
    protected static void nativeMapGetStatus(long mapHandle, float[] floatStatus, int[] intStatus) {
        MapState m = Engine.map(mapHandle);
        floatStatus[0] = m.level;
        floatStatus[1] = m.angle;
        floatStatus[2] = m.tilt;
        floatStatus[3] = m.centerX;
        floatStatus[4] = m.centerY;
        intStatus[0] = m.posX;
        intStatus[1] = m.posY;
    }

    /** Sets each status value whose flag is raised, and the position when apply is true. */
    @Implementation
    protected static void nativeMapSetStatus(long mapHandle, boolean[] boolStatus, float[] floatStatus, boolean apply, int[] intStatus) {
        MapState m = Engine.map(mapHandle);
        if (boolStatus[0]) m.level = floatStatus[0];
        if (boolStatus[1]) m.angle = floatStatus[1];
        if (boolStatus[2]) m.tilt = floatStatus[2];
        if (boolStatus[3]) m.centerX = floatStatus[3];
        if (boolStatus[4]) m.centerY = floatStatus[4];
        if (apply) {
            m.posX = intStatus[0];
            m.posY = intStatus[1];
        }
    }

    @Implementation
    protected static void nativeMapSetVisible(long mapHandle, int[] objects, boolean[] visibles) {
        MapState m = Engine.map(mapHandle);
        for (int i = 0; i < objects.length && i < visibles.length; i++) {
            m.visible.put(objects[i], visibles[i]);
        }
    }

    @Implementation
    protected static boolean nativeMapGetVisible(long mapHandle, int[] objects, boolean[] visibles) {
        MapState m = Engine.map(mapHandle);
        for (int i = 0; i < objects.length && i < visibles.length; i++) {
            visibles[i] = m.isVisible(objects[i]);
        }
        return true;
    }

    @Implementation
    protected static boolean nativeMapSetVisibleBaseLayer(long mapHandle, int[] layers, boolean[] visibles) {
        MapState m = Engine.map(mapHandle);
        for (int i = 0; i < layers.length && i < visibles.length; i++) {
            m.baseLayers.put(layers[i], visibles[i]);
        }
        return true;
    }

    @Implementation
    protected static boolean nativeMapGetVisibleBaseLayer(long mapHandle, int[] layers, boolean[] visibles) {
        MapState m = Engine.map(mapHandle);
        for (int i = 0; i < layers.length && i < visibles.length; i++) {
            Boolean v = m.baseLayers.get(layers[i]);
            visibles[i] = v == null || v;
        }
        return true;
    }

    // ---- one frame: touch state 1 fling, 2 following the car, 3 touch, 4 two fingers

    @Implementation
    protected static void nativeMapUpdateRender(long mapHandle, int touchState, float x, float y, float rotate, float scale) {
        MapState m = Engine.map(mapHandle);
        if ((touchState == 1 || touchState == 3 || touchState == 4) && (x != 0 || y != 0)) {
            m.pan(x, y);
        }
        if (touchState == 4 && rotate != 0) {
            m.rotate(rotate);
        }
        if (scale != 0) {
            m.scale(scale);
        }
        if (touchState == 2 && Engine.carKnown) {
            m.posX = Engine.carX;
            m.posY = Engine.carY;
        }
    }

    /** The car's world position and heading; before any GPS fix, the map's own position. */
    @Implementation
    protected static boolean nativeGetCarPos(long mapHandle, int[] pos, float[] angle) {
        if (Engine.carKnown) {
            pos[0] = Engine.carX;
            pos[1] = Engine.carY;
            angle[0] = Engine.carAngle;
            return true;
        }
        MapState m = Engine.map(mapHandle);
        pos[0] = m.posX;
        pos[1] = m.posY;
        angle[0] = -m.angle;
        return false;
    }

    // ---- picking what the stand-in shows; int[2] receives the picked world point

    @Implementation
    protected static boolean nativeMapObjPicking(long mapHandle, float x, float y, StringBuffer pickInfo, int[] pickType) {
        return pick(mapHandle, EngineData.EV_STATION, x, y, pickInfo, pickType);
    }

    @Implementation
    protected static boolean nativeMapObjPickingUserMarker(long mapHandle, float x, float y, StringBuffer pickInfo, int[] pickType) {
        return pick(mapHandle, EngineData.USER_MARKER, x, y, pickInfo, pickType);
    }

    @Implementation
    protected static boolean nativeMapObjPickingLogisall(long mapHandle, float x, float y, StringBuffer pickInfo, int[] pickType) {
        return pick(mapHandle, EngineData.LOGISALL, x, y, pickInfo, pickType);
    }

    private static boolean pick(long mapHandle, int type, float x, float y, StringBuffer pickInfo, int[] pos) {
        EngineData.Item item = EngineData.pick(Engine.map(mapHandle), type, x, y);
        if (item == null) {
            return false;
        }
        pickInfo.append(item.info);
        pos[0] = item.x;
        pos[1] = item.y;
        return true;
    }

    @Implementation
    protected static String nativeGetGeoCodeString(double lon, double lat) {
        return EngineData.geoCode(lon, lat);
    }

    // ---- callbacks into the app

    @Implementation
    protected static boolean nativeSetCallback(NaviCallback callback) {
        Guidance.naviCallback = callback;
        return true;
    }

    @Implementation
    protected static boolean nativeSetTTSCallback(TTSNaviCallBack callback) {
        Guidance.ttsCallback = callback;
        return true;
    }

    // ---- routes: see RouteModel and RouteGeometry for the route body

    /**
     * Keeps the request (findPathData sets it before fetching the route). The parameter names are
     * the engine's; findPathData hands in reqType, directionOption, angle, language, service type
     * and search option in their places.
     */
    @Implementation
    protected static void nativeSetRouteParam(int type, double[] x, double[] y, String[] names, int wPos, int divisionCnt,
                                              int routeCnt, int pathOption, int startTime, int endTime, RouteResult rs) {
        Engine.requestX = x == null ? null : x.clone();
        Engine.requestY = y == null ? null : y.clone();
        Engine.requestNames = names == null ? null : names.clone();
        Engine.requestLanguage = pathOption;
    }

    /**
     * Reads a route body (any route server type) into the engine's route and context slot 0;
     * false, with the context untouched, for anything that isn't a route. Each call reads anew,
     * so the same body may be set twice.
     */
    @Implementation
    protected static boolean nativeSetRoute(int type, boolean forDisplay, byte[] data, int len, RgDataContext ctx) {
        RouteModel route;
        try {
            route = new RouteModel(data, len);
        } catch (RuntimeException e) {
            return false;
        }
        Guidance.setRoute(route);
        ctx.m_pContext = new RouteData[] {route.toRouteData()};
        ctx.m_nContextCount = 1;
        return true;
    }

    /**
     * The off-line router: the route through the given points (start, via points, goal) in the
     * route body format, at 40 km/h, in Korean for language 0 (findPathData hands the language in
     * pathOption's place). The body goes to rs.buffer, for nativeSetRoute.
     */
    @Implementation
    protected static boolean nativeRoute(int type, double[] x, double[] y, String[] names, int wPos, int divisionCnt,
                                         int routeCnt, int pathOption, int startTime, int endTime, RouteResult rs) {
        if (x == null || y == null || x.length < 2 || y.length < x.length) {
            rs.errorCode = -1;
            return false;
        }
        String[] n = new String[x.length];
        for (int i = 0; i < n.length; i++) {
            n[i] = names != null && i < names.length && names[i] != null ? names[i] : "";
        }
        boolean korean = pathOption == 0;
        String body = RouteGeometry.build(x, y, n, 40 / 3.6, korean,
                (lon, lat) -> EngineData.geoCode(lon, lat) + (korean ? " 앞길" : " Road")).toString();
        rs.buffer = body.getBytes(StandardCharsets.UTF_8);
        rs.bisLocalRp = true;
        rs.errorCode = 0;
        return true;
    }

    /**
     * The route requests the engine makes itself (the SDK's): the off-line router's route through
     * the request's positions (posList), or without them the points of the last
     * nativeSetRouteParam, becomes the engine's route; 1, or -1 without one.
     */
    @Implementation
    protected static int nativeRequestRoute(boolean reroute, RouteParam rp) {
        return request(0, rp) ? 1 : -1;
    }

    @Implementation
    protected static int nativeRequestRouteOnemap(String targetUri, RouteParam rp) {
        return request(0, rp) ? 1 : -1;
    }

    /** Routes again through the points of the last nativeSetRouteParam. */
    @Implementation
    protected static boolean nativeRequestReRoute() {
        return request(1, null);
    }

    @Implementation
    protected static RgDataContext nativeReqeustRouteContext() {
        return Engine.requestContext;
    }

    /**
     * Routes and reports the route, of type 0 (request) or 1 (reroute), on another thread through
     * NaviCallback's onRouteStart and onRouteResult.
     */
    private static boolean request(int type, RouteParam rp) {
        double[] x = Engine.requestX;
        double[] y = Engine.requestY;
        String[] names = Engine.requestNames;
        int language = Engine.requestLanguage;
        if (rp != null && rp.posList.size() >= 2) {
            int n = rp.posList.size();
            x = new double[n];
            y = new double[n];
            names = new String[n];
            for (int i = 0; i < n; i++) {
                RoutePosition p = rp.posList.get(i);
                x[i] = p.x;
                y[i] = p.y;
                names[i] = p.name;
            }
            language = rp.DefaultLanguage;
        }
        RouteResult result = new RouteResult();
        if (!nativeRoute(0, x, y, names, 0, 0, 0, language, 0, 0, result)) {
            return false;
        }
        RgDataContext ctx = new RgDataContext();
        nativeSetRoute(3, true, result.buffer, result.buffer.length, ctx);
        Engine.requestContext = ctx;
        new Thread(() -> {
            Guidance.call(Guidance.naviCallback, "onRouteStart",
                    new Class<?>[] {int.class, int.class, String.class, boolean.class}, 0, type, "", type == 1);
            Guidance.call(Guidance.naviCallback, "onRouteResult",
                    new Class<?>[] {int.class, int.class, RgDataContext.class, boolean.class}, type, 0, ctx, type == 1);
        }).start();
        return true;
    }

    @Implementation
    protected static boolean nativeIsRoute() {
        return Guidance.route != null;
    }

    @Implementation
    protected static void nativeCancelRoute() {
        Guidance.cancelRoute();
    }

    /** Metres between two points given as {lon, lat}. */
    @Implementation
    protected static int nativeMapGetDist(double[] from, double[] to) {
        return (int) Math.round(RouteGeometry.distance(from[0], from[1], to[0], to[1]));
    }

    /** Level and centre (lon, lat) that show the whole route line in the map. */
    @Implementation
    protected static boolean nativeMapRouteLineFitLevelPos(long mapHandle, float[] level, double[] pos) {
        RouteModel route = Guidance.route;
        return route != null && Engine.map(mapHandle).fit(route.points(), level, pos);
    }

    @Implementation
    protected static boolean nativeMapRouteLineFitLevelPosOld(long mapHandle, float[] level, double[] pos) {
        return nativeMapRouteLineFitLevelPos(mapHandle, level, pos);
    }

    // ---- guidance: see Guidance

    @Implementation
    protected static void nativeStartAndoGuidance() {
        Guidance.startAndo();
    }

    @Implementation
    protected static void nativeStartRouteGuidanceIndex(int index) {
        Guidance.startGuidance();
    }

    @Implementation
    protected static void nativeStartSimulationIndex(int index) {
        Guidance.startSimulation();
    }

    @Implementation
    protected static void nativeStopSimulation() {
        Guidance.stopSimulation();
    }

    @Implementation
    protected static boolean nativeIsSimulationMode() {
        return Guidance.simulating;
    }

    @Implementation
    protected static boolean nativeIsDrivenMode() {
        return Guidance.driven && Guidance.route != null;
    }

    /** km/h. */
    @Implementation
    protected static void nativeSetSimulationSpeed(int speed) {
        Guidance.simSpeed = speed;
    }

    @Implementation
    protected static int nativeGetSimulSpeed() {
        return Guidance.simSpeed;
    }

    /** tilt and level receive the dynamic zoom's view for the tick. */
    @Implementation
    protected static boolean nativeGetRouteGuidanceEx(RouteGuidanceInfo rgInfo, boolean detail, float[] tilt, float[] level) {
        return Guidance.fill(rgInfo, tilt, level);
    }

    // ---- trips: see Trips

    @Implementation
    protected static long nativeCreateTripSession(int type, String path) {
        return Trips.create(path);
    }

    @Implementation
    protected static long nativeOpenTripSession(String path) {
        return Trips.open(path);
    }

    @Implementation
    protected static boolean nativeSaveTripSessionUserData(long session, String userData) {
        return Trips.saveUserData(session, userData);
    }

    @Implementation
    protected static void nativeTripSessionStart(long session) {
        Trips.start(session);
    }

    @Implementation
    protected static void nativeTripSessionEnd(long session) {
        Trips.end(session);
    }

    @Implementation
    protected static void nativeCloseTripSession(long session) {
        Trips.close(session);
    }

    /** Appends the trip's user data and sets size[0] to the metres driven; false without a trip. */
    @Implementation
    protected static boolean nativeGetTripUserData(String path, StringBuffer userData, int[] size) {
        Trips.Trip trip = Trips.read(new File(path));
        if (trip == null) {
            return false;
        }
        userData.append(trip.userData);
        size[0] = trip.metres;
        return true;
    }

    @Implementation
    protected static void nativeMapSetTripSession(long mapHandle, String path) {
        Engine.map(mapHandle).tripPath = path;
    }

    /** Level and centre (lon, lat) that show the trip set on the map. */
    @Implementation
    protected static boolean nativeMapTripFitLevelPos(long mapHandle, float[] level, double[] pos) {
        MapState m = Engine.map(mapHandle);
        return m.fit(Trips.line(m.tripPath), level, pos);
    }

    // ---- map update

    /**
     * Downloads a section (0-7, UpdateManager.MAP_DOWNLOAD_*) from the update server, the local
     * replacement servers' /mapUpdate at navi.server.url, on a thread of its own as the engine
     * does, reporting through the callback method named each packet received (index 0, the saved
     * size, the packet size and the section's total as the server states it), then the end (index
     * 1), errorCode 0, or -1 when the fetch fails; returns 0. An unknown section returns -1 and
     * reports nothing.
     */
    @Implementation
    protected static int nativeRequestUpdate(int section, long online, UpdateManager.UpdateCallback callback, String method) {
        if (section < UpdateManager.MAP_DOWNLOAD_ALL || section > UpdateManager.MAP_DOWNLOAD_COMPLEX) {
            return -1;
        }
        Class<?>[] types = {int.class, int.class, long.class, long.class, long.class, int.class};
        String url = Engine.serverBase() + "/mapUpdate?section=" + section;
        new Thread(() -> {
            long saved = 0;
            long total = 0;
            int error = 0;
            try {
                URLConnection c = new URL(url).openConnection();
                total = c.getContentLengthLong();
                try (InputStream in = c.getInputStream()) {
                    byte[] packet = new byte[8192];
                    for (int n; (n = in.read(packet)) > 0; ) {
                        saved += n;
                        Guidance.call(callback, method, types, section, 0, saved, (long) n, total, 0);
                    }
                }
            } catch (IOException e) {
                error = -1;
            }
            Guidance.call(callback, method, types, section, 1, saved, 0L, total, error);
        }, "map-update").start();
        return 0;
    }
}
