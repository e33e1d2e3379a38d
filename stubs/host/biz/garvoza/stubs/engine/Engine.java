// Stand-in for libnavi.so: the engine-wide state behind the shadows (instance, settings, the car
// position fed by GPS, the last route request and the route it made, the keypad automata, map
// handles) and the reset that clears it, with the route, guidance and trip sessions, between
// tests.
package biz.garvoza.stubs.engine;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.util.ReflectionHelpers;

import biz.garvoza.navi.rgdata.RgDataContext;

final class Engine {
    static final String NATIVE_NAVI = "biz.garvoza.navi.NativeNavi";
    /**
     * The one setting that points the engine's server addresses at this machine, for example
     * http://127.0.0.1:8089 where the local replacement servers listen.
     */
    static final String SERVER_PROPERTY = "navi.server.url";
    /** The same servers over HTTPS, for the callers that need TLS. */
    static final String HTTPS_PROPERTY = "navi.server.https.url";

    static boolean instance;
    static boolean initialized;
    static int screenWidth;
    static int screenHeight;
    static double screenDpi;

    static int distUnit;
    static int speedUnit;
    static int langType;
    static int volume;

    /** The car: the last position GPS fed in, in world units. */
    static boolean carKnown;
    static int carX;
    static int carY;
    static float carAngle;
    static float carSpeed;

    /** The last route request (nativeSetRouteParam): points, names and language. */
    static double[] requestX;
    static double[] requestY;
    static String[] requestNames;
    static int requestLanguage;
    /** The context of the last route the engine requested itself (nativeRequestRoute). */
    static RgDataContext requestContext;

    static boolean automataKorean;
    static int automataType;

    static long nextMapHandle = 1;
    static final Map<Long, MapState> maps = new HashMap<>();

    private Engine() {
    }

    /** Base address of the local replacement servers, or null when the setting is missing. */
    static String serverBase() {
        return serverBase(SERVER_PROPERTY);
    }

    static String serverBase(String property) {
        String base = System.getProperty(property);
        if (base == null || base.isEmpty()) {
            return null;
        }
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    static long createMap() {
        long handle = nextMapHandle++;
        maps.put(handle, new MapState());
        return handle;
    }

    /** The state of a handle; an unknown handle reads a fresh default and keeps nothing. */
    static MapState map(long handle) {
        MapState m = maps.get(handle);
        return m != null ? m : new MapState();
    }

    static void reset() {
        instance = false;
        initialized = false;
        screenWidth = 0;
        screenHeight = 0;
        screenDpi = 0;
        distUnit = 0;
        speedUnit = 0;
        langType = 0;
        volume = 0;
        carKnown = false;
        carX = 0;
        carY = 0;
        carAngle = 0;
        carSpeed = 0;
        requestX = null;
        requestY = null;
        requestNames = null;
        requestLanguage = 0;
        requestContext = null;
        automataKorean = false;
        automataType = 0;
        Automata.reset();
        nextMapHandle = 1;
        maps.clear();
        EngineData.reset();
        Guidance.reset();
        Trips.reset();
    }

    /** Unloads the "library": NativeNavi's load flag and context go back to their start values. */
    static void resetNativeNavi(ClassLoader loader) {
        try {
            Class<?> nativeNavi = Class.forName(NATIVE_NAVI, false, loader);
            ReflectionHelpers.setStaticField(nativeNavi, "mLoadLibraries", false);
            ReflectionHelpers.setStaticField(nativeNavi, "mAppContext", null);
        } catch (ClassNotFoundException e) {
            // Not in this build: nothing to unload.
        }
    }
}
