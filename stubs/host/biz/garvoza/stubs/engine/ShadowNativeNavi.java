// Stand-in for the native engine libnavi.so behind biz.garvoza.navi.NativeNavi (a renderer and
// navigation engine, not rebuilt): a Robolectric shadow answering its natives so the app's code
// runs. It draws nothing; natives not listed here keep Robolectric's default (no-op, 0, false,
// null).
package biz.garvoza.stubs.engine;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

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

    @Implementation
    protected static String nativeGetFatosSearchUri() {
        return Engine.serverBase();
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
}
