/*
 * Declares the Java side of a native navigation and map engine: integer code tables for map
 * layers, map objects, view modes, vehicles and road-safety alerts, plus static native methods
 * that take those codes. Two small int-backed enums, RequestReturnCode and RequestUpdateSection,
 * turn engine status and update-section numbers into Java values. Before any native method can
 * run, loadLibraries must load the shared libraries listed in mModuleName. nativeMapInitialize
 * turns display metrics into a DPI for nativeMapInit, and a lazily created singleton is guarded by
 * the class lock. Every static synchronized native method uses that same lock.
 */
package biz.garvoza.navi;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.update.UpdateManager;
import biz.garvoza.openapi.Route;
import biz.garvoza.tts.TTSNaviCallBack;

import java.io.File;
import java.io.FileDescriptor;

public final class NativeNavi {
    /**
     * BASEMAP_LAYER_* holds ten ids, 0 to 9, so BASEMAP_LAYERCOUNT equals the number of ids and is
     * one more than the highest id, BASEMAP_LAYER_POI.
     */
    public static final int BASEMAP_LAYERCOUNT = 10;
    public static final int BASEMAP_LAYER_AEROPHOTO = 5;
    public static final int BASEMAP_LAYER_BASE = 3;
    public static final int BASEMAP_LAYER_BUILDING = 8;
    public static final int BASEMAP_LAYER_DEM = 1;
    public static final int BASEMAP_LAYER_HILLSHADE = 2;
    public static final int BASEMAP_LAYER_NONE = 0;
    public static final int BASEMAP_LAYER_POI = 9;
    public static final int BASEMAP_LAYER_ROAD = 6;
    public static final int BASEMAP_LAYER_ROADANOTATION = 7;
    public static final int BASEMAP_LAYER_SATELLITE = 4;
    /**
     * Touch-state codes run from 0 to 6 with no gaps. ETOUCH_STATE_NONE is 0, so a zero-filled int
     * reads as "no touch".
     */
    public static final int ETOUCH_STATE_AUTO = 2;
    public static final int ETOUCH_STATE_FLING = 1;
    public static final int ETOUCH_STATE_MAPCUPPOS_ANI = 5;
    public static final int ETOUCH_STATE_MAPTOUCH = 3;
    public static final int ETOUCH_STATE_NONE = 0;
    public static final int ETOUCH_STATE_TWOTOUCH_MAPSCALE = 4;
    public static final int ETOUCH_STATE_ZOOMINOUT_ANI = 6;
    /**
     * Fire-agency POI type codes start at 1, so 0 is not a valid type in this set.
     */
    public static final int FIREAGENCY_POI_DANGER = 3;
    public static final int FIREAGENCY_POI_TARGET = 2;
    public static final int FIREAGENCY_POI_TELEPOLE = 4;
    public static final int FIREAGENCY_POI_WATER = 1;
    /**
     * Forest layer ids run from 0 (FOREST_LAYER_BASEMAP) to 8 (FOREST_LAYER_LONLAT). They are
     * separate from the BASEMAP_LAYER_* numbering even where the values overlap.
     */
    public static final int FOREST_LAYER_ADDRESS = 2;
    public static final int FOREST_LAYER_ADMIN = 1;
    public static final int FOREST_LAYER_AEROPHOTO_NEW = 6;
    public static final int FOREST_LAYER_AEROPHOTO_OLD = 7;
    public static final int FOREST_LAYER_BASEMAP = 0;
    /**
     * One more than the highest forest layer id (8), so it can size an array indexed by layer id.
     */
    public static final int FOREST_LAYER_COUNT = 9;
    public static final int FOREST_LAYER_LONLAT = 8;
    public static final int FOREST_LAYER_NATIONAL = 5;
    public static final int FOREST_LAYER_REVIEW = 3;
    public static final int FOREST_LAYER_REVIEW_POI = 4;
    /**
     * nativeMapInitialize assigns the same literal value as this constant when it overrides the
     * measured DPI for one device model.
     */
    public static final double MAP_DEFAULT_DPI = 237.36688901361114d;
    /**
     * The numbering does not follow name order: LINE is 0, POLYGON is 1 and LINES is 2.
     */
    public static final int MAP_GEOM_TYPE_LINE = 0;
    public static final int MAP_GEOM_TYPE_LINES = 2;
    public static final int MAP_GEOM_TYPE_POLYGON = 1;
    /**
     * Lower end of the zoom-level range. nativeMapLevelInterval subtracts it from
     * nativeMapLevelMax() before dividing the span into 50 steps.
     */
    public static final float MAP_LEVEL_MIN = 0.05f;
    /**
     * Map object ids fill 0 to 26 with no gaps. MAP_OBJ_VISIBLE_COUNT (27) is therefore one past
     * the last id and can size a visibility array indexed by object id.
     */
    public static final int MAP_OBJ_ADVENCED_TBT = 4;
    public static final int MAP_OBJ_CARVATAR = 0;
    public static final int MAP_OBJ_EVWHERE = 10;
    public static final int MAP_OBJ_FIREAGENCY = 18;
    public static final int MAP_OBJ_FIREAGENCYGRID = 19;
    public static final int MAP_OBJ_FLAG_GOAL = 6;
    public static final int MAP_OBJ_FLAG_PIN = 7;
    public static final int MAP_OBJ_FLAG_START = 5;
    public static final int MAP_OBJ_FLAG_VIA = 8;
    public static final int MAP_OBJ_FLAG_W3W = 9;
    public static final int MAP_OBJ_FONTTBT = 3;
    public static final int MAP_OBJ_KFIRE = 15;
    public static final int MAP_OBJ_LOGISALL = 17;
    public static final int MAP_OBJ_MAJOR_ROADNAME = 16;
    public static final int MAP_OBJ_MAP_CENTER = 22;
    public static final int MAP_OBJ_NEAR_TRAFFICINFO = 26;
    public static final int MAP_OBJ_OCEANENERGY_PIPE = 23;
    public static final int MAP_OBJ_OCEANENERGY_POIE = 24;
    public static final int MAP_OBJ_ROUTELINE = 1;
    public static final int MAP_OBJ_ROUTELINE_SELECTED = 2;
    public static final int MAP_OBJ_ROUTELINE_TRAFFICINFO = 25;
    public static final int MAP_OBJ_SCALEBAR = 12;
    public static final int MAP_OBJ_TARGETLINE = 13;
    public static final int MAP_OBJ_TARGETLINE_DIST = 14;
    public static final int MAP_OBJ_TMSDG_ProtectionArea = 20;
    public static final int MAP_OBJ_TMSDG_ProtectionTime = 21;
    public static final int MAP_OBJ_TRIPREPORT = 11;
    /**
     * Equals the number of MAP_OBJ_* ids (0 to 26), not an object id itself.
     */
    public static final int MAP_OBJ_VISIBLE_COUNT = 27;
    /**
     * View-mode codes 0 to 2 are not in name order: BIRD is 0, NORTHUP is 1 and HEADING is 2.
     */
    public static final int MAP_VIEW_MODE_BIRD = 0;
    public static final int MAP_VIEW_MODE_HEADING = 2;
    public static final int MAP_VIEW_MODE_NORTHUP = 1;
    public static final int MGL_VIEW_TYPE_MAP = 0;
    public static final int MGL_VIEW_TYPE_TBT = 1;
    /**
     * Charging adapter ids run from 0 to 4, and NAVI_CAR_ADAPTER_COUNT (5) matches that count, for
     * example as the length of a boolean-per-adapter array.
     */
    public static final int NAVI_CAR_ADAPTER_AC3 = 3;
    public static final int NAVI_CAR_ADAPTER_COUNT = 5;
    public static final int NAVI_CAR_ADAPTER_DC_CARDEMO = 2;
    public static final int NAVI_CAR_ADAPTER_DC_COMBO = 1;
    public static final int NAVI_CAR_ADAPTER_SLOW = 0;
    public static final int NAVI_CAR_ADAPTER_SUPERCHARGER = 4;
    /**
     * Fuel codes 0 to 3. GASOLIN is 0, so a default int means gasoline, not "unset".
     */
    public static final int NAVI_CAR_FUEL_DISEL = 1;
    public static final int NAVI_CAR_FUEL_ELECTRONIC = 3;
    public static final int NAVI_CAR_FUEL_GASOLIN = 0;
    public static final int NAVI_CAR_FUEL_LPG = 2;
    /**
     * Vehicle type codes run from 0 to 5. SMALL, not NOMAL, is 0.
     */
    public static final int NAVI_CAR_TYPE_BUS = 3;
    public static final int NAVI_CAR_TYPE_NOMAL = 1;
    public static final int NAVI_CAR_TYPE_SMALL = 0;
    public static final int NAVI_CAR_TYPE_TRUCK = 4;
    public static final int NAVI_CAR_TYPE_TRUCK_SPECIAL = 5;
    public static final int NAVI_CAR_TYPE_VAN = 2;
    /**
     * All SDI_* alert codes share one numbering space so no two overlap: cameras use 0 to 10 and
     * 14 to 19, devices 11 to 13, points 30 to 36, truck limits 39 to 41 and caution signs 42 to
     * 68. The values 20 to 29, 37 and 38 are unused.
     */
    public static final int SDI_CAM_CUT_IN = 18;
    public static final int SDI_CAM_FIXED_360 = 3;
    public static final int SDI_CAM_FIXED_BUSSPEED = 2;
    public static final int SDI_CAM_FIXED_BUS_LANE = 8;
    public static final int SDI_CAM_FIXED_DUMMY = 0;
    public static final int SDI_CAM_FIXED_LOAD_BAD = 6;
    public static final int SDI_CAM_FIXED_SECTION = 4;
    public static final int SDI_CAM_FIXED_SECTION_OR_LANE = 5;
    public static final int SDI_CAM_FIXED_SIGN_UNATTACHED = 7;
    public static final int SDI_CAM_FIXED_SPEED = 1;
    public static final int SDI_CAM_LOAD_OVER = 10;
    public static final int SDI_CAM_MOVE_ABLE = 9;
    public static final int SDI_CAM_PARKING_STOP = 16;
    public static final int SDI_CAM_SIDE_OF_ROAD = 17;
    public static final int SDI_CAM_VARIABLE_LANE = 19;
    public static final int SDI_CAM_VIOLATION_SIGNAL = 14;
    public static final int SDI_CAM_VIOLATION_SIGNAL_MOCKUP = 15;
    /**
     * The SDI_CDG_* caution-sign codes fill 42 to 68 completely, directly after the truck-limit
     * codes.
     */
    public static final int SDI_CDG_ACCIDENT = 68;
    public static final int SDI_CDG_ANIMAL_CROSSING = 64;
    public static final int SDI_CDG_CROSS_RAILWAY = 52;
    public static final int SDI_CDG_CROSS_RAILWAY_BARRIERS = 53;
    public static final int SDI_CDG_CROSS_RAILWAY_JUNCTION = 54;
    public static final int SDI_CDG_END_RESTRICTION = 66;
    public static final int SDI_CDG_FALLING_ROCKS = 61;
    public static final int SDI_CDG_HEIGHT_LIMIT = 56;
    public static final int SDI_CDG_LOOSE_SURFACE = 60;
    public static final int SDI_CDG_NARROWS = 48;
    public static final int SDI_CDG_NARROWS_BRIDGE = 51;
    public static final int SDI_CDG_NARROWS_LEFT = 49;
    public static final int SDI_CDG_NARROWS_RIGHT = 50;
    public static final int SDI_CDG_NO_OVERTAKING = 65;
    public static final int SDI_CDG_PROTECTED_CHILD = 63;
    public static final int SDI_CDG_SHARP_CURVE_LEFT = 42;
    public static final int SDI_CDG_SHARP_CURVE_RIGHT = 43;
    public static final int SDI_CDG_SLIPPERY_ROAD = 59;
    public static final int SDI_CDG_SPEED_HUMP = 67;
    public static final int SDI_CDG_STEEP_DOWNWARDS = 58;
    public static final int SDI_CDG_STEEP_UPWARDS = 57;
    public static final int SDI_CDG_WARNING_SIGN = 62;
    public static final int SDI_CDG_WIDTH_LIMIT = 55;
    public static final int SDI_CDG_WINDING_LEFT = 44;
    public static final int SDI_CDG_WINDING_RIGHT = 45;
    public static final int SDI_CDG_ZIGZAG_LEFT = 46;
    public static final int SDI_CDG_ZIGZAG_RIGHT = 47;
    /**
     * The three device codes fill the 11 to 13 gap between camera codes 10 and 14.
     */
    public static final int SDI_DVC_COLLECT_TRAFFIC = 13;
    public static final int SDI_DVC_LOAD_OVER_SCALE = 11;
    public static final int SDI_DVC_RECOGNITION_CAR_NUMBER = 12;
    /**
     * Point alert codes occupy 30 to 36.
     */
    public static final int SDI_POINT_ACCIDENT = 30;
    public static final int SDI_POINT_CROSS_RAILROAD = 35;
    public static final int SDI_POINT_END_PROTECTED_CHILD = 34;
    public static final int SDI_POINT_FOG_AREA = 32;
    public static final int SDI_POINT_SHARP_CURVE = 31;
    public static final int SDI_POINT_SPEED_BUNP = 36;
    public static final int SDI_POINT_START_PROTECTED_CHILD = 33;
    /**
     * Truck limit codes are 39 (height) and 40 (weight), and 41 for both limits at once.
     */
    public static final int SDI_TRUCK_BOTH_LIMIT = 41;
    public static final int SDI_TRUCK_HEIGHT_LIMIT = 39;
    public static final int SDI_TRUCK_WEIGHT_LIMIT = 40;
    /**
     * Set by loadLibraries before the load is tried, so it stays set even when loading fails. It
     * is null until the first call.
     */
    protected static Context mAppContext = null;
    /**
     * Becomes true only after every module in mModuleName has loaded. Nothing in this class sets
     * it back to false.
     */
    protected static boolean mLoadLibraries = false;
    /**
     * Each name becomes "lib" + name + ".so" under the app's native library directory. Modules
     * load in array order.
     */
    protected static String[] mModuleName = {"navi"};
    /**
     * The one shared instance. It is written by the constructor, CreateInstance and
     * RemoveInstance.
     */
    protected static NativeNavi mSingleton;

    /**
     * Map-bound methods take a long handle, the same type that nativeCreateMapHandle returns and
     * nativeDestroyMapHandle takes.
     */
    public static native void ForestSetVisibleLayer(long mapHandle, int[] layers, boolean[] visibles);

    public static native float ForestShrinkMBR(long mapHandle, double[] posX, double[] posY);

    /**
     * These EV charging queries return their results as Strings. nativeEvSearchCharge takes a
     * position, a radius and a query text.
     */
    public static native String nativeEvGetChargeInfo(int index);

    public static native String nativeEvGetChargerTypes();

    public static native String nativeEvGetProviderTypes();

    public static native String nativeEvGetStatusTypes();

    public static native String nativeEvSearchCharge(double lon, double lat, int radius, String query);

    /**
     * The fire-agency calls exchange String parameters. The Set variants report only a boolean
     * result.
     */
    public static native String nativeFireAgencyAddrSearch(String param);

    public static native String nativeFireAgencyGridGet(String param);

    public static native boolean nativeFireAgencyGridSet(String param);

    public static native boolean nativeFireAgencyGridSetColor(String param);

    public static native String nativeFireAgencySearch(String param);

    /**
     * These URI getters take no map handle, and some take an int site code.
     */
    public static native String nativeGetFatosAuthUri(int site);

    public static native String nativeGetFatosNostraCateUri();

    public static native String nativeGetFatosNostraUri();

    public static native String nativeGetFatosSearchUri();

    public static native String nativeGetFatosUri(int site);

    /**
     * Protected, so code outside this class and package goes through nativeMapInitialize, which
     * works out the dpi and density from the Display first.
     */
    protected static native boolean nativeMapInit(long mapHandle, double dpi, float density, String resPath);

    public static native boolean nativeIsEqalMapCenter(long mapHandle, float x, float y);

    public static native boolean nativeLineFitLevelPos(long mapHandle, int lineIndex, float[] level, double[] pos);

    public static native void nativeMapApplySelectRouteLine(long mapHandle, int routeIndex);

    /**
     * The GL create and destroy calls are paired per map handle. nativeMapCreateGL reports success
     * as a boolean.
     */
    public static native boolean nativeMapCreateGL(long mapHandle);

    public static native void nativeMapDestroyGL(long mapHandle);

    public static native void nativeMapFireAgencySetVisible(long mapHandle, int[] types, boolean[] visibles);

    public static native boolean nativeMapFitLevelPosArray(long mapHandle, float[] level, float[] margin, double[] posX, double[] posY);

    public static native boolean nativeMapGeomAddPoint(long mapHandle, double[] point);

    public static native void nativeMapGeomClear(long mapHandle);

    public static native void nativeMapGeomColor(long mapHandle, int[] color);

    public static native void nativeMapGeomLinesFatos(long mapHandle, boolean enable);

    public static native boolean nativeMapGeomPopPoint(long mapHandle);

    public static native boolean nativeMapGeomSetLines(long mapHandle, double[] points);

    public static native void nativeMapGeomType(long mapHandle, int type);

    public static native void nativeMapGeomVisibleLevel(long mapHandle, int minLevel, int maxLevel);

    /**
     * These area and distance helpers take no map handle and work only on the coordinate arrays
     * passed in.
     */
    public static native double nativeMapGetArea(double[] posX, double[] posY);

    public static native int nativeMapGetDist(double[] posX, double[] posY);

    public static native boolean nativeMapGetDrawPassRouteLine();

    public static native int nativeMapGetPathProgress(long mapHandle, int routeIndex);

    /**
     * This method returns void, so the position can only come back through the lon and lat arrays.
     */
    public static native void nativeMapGetPosWGS84(long mapHandle, double[] lon, double[] lat);

    public static native void nativeMapGetPosWorld(long mapHandle, int[] pos);

    /**
     * The screen point (x, y) goes in, and the world position can come back only through pos,
     * because the return type is void.
     */
    public static native void nativeMapGetPosWorldFromScreen(long mapHandle, float x, float y, int[] pos);

    /**
     * Read counterpart of nativeMapSetStatus. Its array order is float then int, while the setter
     * takes boolean, float, an apply flag, then int.
     */
    public static native void nativeMapGetStatus(long mapHandle, float[] floatStatus, int[] intStatus);

    public static native int nativeMapGetTripInfoSize(long mapHandle, int type);

    public static native void nativeMapGetTripPassInfo(long mapHandle, int index, boolean[] passInfo);

    public static native float nativeMapGetViewAngle(long mapHandle);

    public static native float nativeMapGetViewLevel(long mapHandle);

    public static native int nativeMapGetViewMode(long mapHandle);

    public static native float nativeMapGetViewRealAngle(long mapHandle);

    public static native float nativeMapGetViewTilt(long mapHandle);

    public static native boolean nativeMapGetVisible(long mapHandle, int[] objects, boolean[] visibles);

    public static native boolean nativeMapGetVisibleBaseLayer(long mapHandle, int[] layers, boolean[] visibles);

    public static native boolean nativeMapInitResource(String resourcePath, String dataPath, String cachePath);

    public static native float nativeMapLevelMax();

    public static native void nativeMapMemoryWarning(long mapHandle);

    /**
     * The pick methods return a boolean. StringBuffer and int[] are their only mutable parameters,
     * so pick details can only come back through pickInfo and pickType.
     */
    public static native boolean nativeMapObjPicking(long mapHandle, float x, float y, StringBuffer pickInfo, int[] pickType);

    public static native boolean nativeMapObjPickingFireAgency(long mapHandle, float x, float y, StringBuffer pickInfo, int[] pickType);

    public static native boolean nativeMapObjPickingFireGrid(long mapHandle, float x, float y, StringBuffer pickInfo, int[] pickType);

    /**
     * Unlike the other pick methods, forest picking returns its info as a String directly. Only
     * the type comes back through pickType.
     */
    public static native String nativeMapObjPickingForest(long mapHandle, float x, float y, int[] pickType);

    public static native boolean nativeMapObjPickingKFire(long mapHandle, float x, float y, StringBuffer pickInfo, int[] pickType);

    public static native boolean nativeMapObjPickingLogisall(long mapHandle, float x, float y, StringBuffer pickInfo, int[] pickType);

    public static native int nativeMapObjPickingUserLine(long mapHandle, float x, float y);

    public static native boolean nativeMapObjPickingUserMarker(long mapHandle, float x, float y, StringBuffer pickInfo, int[] pickType);

    public static native boolean nativeMapReLoadFireAgency(long mapHandle);

    public static native boolean nativeMapReLoadFireAgencyGrid(long mapHandle);

    public static native void nativeMapReLoadForestLayer(long mapHandle, int[] layers);

    public static native boolean nativeMapReLoadOceanEnergyPOI(long mapHandle, int[] types);

    public static native void nativeMapReLoadRouteLine(long mapHandle);

    /**
     * Takes no map handle, unlike nativeMapReLoadRouteLine and the other per-map calls around it.
     */
    public static native void nativeMapRefresh();

    public static native void nativeMapRefreshServiceRouteLine(long mapHandle);

    public static native boolean nativeMapRouteLineFitLevelPos(long mapHandle, float[] level, double[] pos);

    public static native boolean nativeMapRouteLineFitLevelPosEx(long mapHandle, float[] level, float[] margin, double[] pos, boolean all);

    public static native boolean nativeMapRouteLineFitLevelPosOld(long mapHandle, float[] level, double[] pos);

    public static native boolean nativeMapRouteLineFitLevelPosParmScale(long mapHandle, float[] level, double[] pos, float[] scale);

    public static native void nativeMapSelectRouteLine(long mapHandle, int routeIndex);

    public static native void nativeMapSetCarvata(long mapHandle, int carvataType);

    public static native void nativeMapSetCarvataCircle(long mapHandle, boolean show, int radius, int color, String text);

    public static native void nativeMapSetDrawPassRouteLine(boolean draw);

    public static native void nativeMapSetFlagName(long mapHandle, int flagType, String name, int index);

    public static native void nativeMapSetFlagPosWorld(long mapHandle, int flagType, int x, int y, int index);

    public static native void nativeMapSetNightMode(int mode);

    public static native void nativeMapSetPathPointInfo(long mapHandle, int index, boolean[] pointInfo);

    public static native void nativeMapSetPinPos(long mapHandle, int[] types, double[] lon, double[] lat);

    public static native void nativeMapSetPosScreen(long mapHandle, int x, int y);

    public static native void nativeMapSetPosWGS84(long mapHandle, double lon, double lat);

    public static native void nativeMapSetPosWorld(long mapHandle, int x, int y);

    public static native boolean nativeMapSetRoutelineColor(long mapHandle, int routeIndex, int[] lineColor, int[] outlineColor);

    /**
     * The apply flag sits between the float and int arrays. Keep argument order exactly as
     * declared, because the native signature is matched by position and type.
     */
    public static native void nativeMapSetStatus(long mapHandle, boolean[] boolStatus, float[] floatStatus, boolean apply, int[] intStatus);

    public static native void nativeMapSetTripSession(long mapHandle, String session);

    public static native boolean nativeMapSetTriplineColor(int[] lineColor, int[] outlineColor);

    public static native boolean nativeMapSetUseGpsLogDraw(long mapHandle, boolean use, boolean draw);

    public static native void nativeMapSetViewAngle(long mapHandle, float angle);

    public static native void nativeMapSetViewLevel(long mapHandle, float level);

    public static native void nativeMapSetViewMode(long mapHandle, int mode);

    public static native void nativeMapSetViewTilt(long mapHandle, float tilt);

    public static native void nativeMapSetVisible(long mapHandle, int[] objects, boolean[] visibles);

    public static native boolean nativeMapSetVisibleBaseLayer(long mapHandle, int[] layers, boolean[] visibles);

    public static native int nativeMapSetupRadius(long mapHandle, int radius);

    public static native boolean nativeMapTripFitLevelPos(long mapHandle, float[] level, double[] pos);

    /**
     * The touch state and one or two screen points go in together, which leaves room for
     * two-finger gestures (x2, y2).
     */
    public static native void nativeMapUpdateRender(long mapHandle, int touchState, float x, float y, float x2, float y2);

    public static native void nativeMapViewSize(long mapHandle, int width, int height);

    public static native float nativeMapYCenterScale(long mapHandle);

    public static native void nativeMemoryTest();

    public static native String nativeMglFunction(String param);

    public static native byte[] nativeMglFunctionByteArray(String param);

    public static native String nativeNaviGetGpsLog();

    public static native void nativeNaviStartDrawGpsLog(boolean draw, boolean save);

    public static native void nativeNaviStopDrawGpsLog();

    public static native void nativePauseRouteGuidance();

    public static native String nativeRouteErrorCodeString(int errorCode, int subCode);

    public static native void nativeSetApiReferer(String referer);

    public static native void nativeSetAppID(String appId);

    /**
     * Registers a Java callback object with the native layer. The boolean reports whether
     * registration succeeded.
     */
    public static native boolean nativeSetCallback(NaviCallback callback);

    public static native void nativeSetKeyString(String key);

    public static native boolean nativeSetLine(long mapHandle, String line);

    public static native void nativeSetMapCenter(long mapHandle, float x, float y);

    public static native void nativeSetMapComPassPosition(long mapHandle, float x, float y, float width, float height);

    public static native void nativeSetMapScalePosition(long mapHandle, float x, float y);

    /**
     * Screen size and DPI are set globally here, with no map handle.
     */
    public static native boolean nativeSetScreenInfo(int width, int height, double dpi);

    public static native boolean nativeSetTTSCallback(TTSNaviCallBack callback);

    public static native void nativeSetTruckCarInfo(double height, double weight, double length, int cargoType, int option);

    public static native void nativeSetTwoTouchMapCenter(long mapHandle, float x, float y);

    public static native void nativeSetVisibleMarkerGroup(long mapHandle, String group);

    public static native boolean nativeSetVisiblePolygon(long mapHandle, String polygon);

    public static native void nativeSetVoiceID(int voiceId);

    public static native void nativeSetWgetSystemVersion(String version);

    public static native void nativeSetZooming(long mapHandle, boolean zooming);

    public static native boolean nativeStartWalkMode();

    public static native boolean nativeStopWalkMode();

    /**
     * Maps engine status integers to named values. Codes 0 to 3 map one to one.
     */
    public enum RequestReturnCode {
        RET_OK(0),
        RET_ALREADY(1),
        RET_INAALID_PARAM(2),
        RET_UNDEFINE(3);
        
        /**
         * Fixed at construction. Code() exposes it, and fromCode matches against it.
         */
        private int code;

        RequestReturnCode(int value) {
            this.code = value;
        }

        /**
         * Does a linear scan over values(). For example, fromCode(2) returns RET_INAALID_PARAM.
         * Any code without a match, such as 7 or -1, falls through to RET_UNDEFINE.
         */
        public static RequestReturnCode fromCode(int code) {
            for (RequestReturnCode type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            // RET_UNDEFINE is both a real member with code 3 and the fallback, so fromCode(3) and
            // fromCode(99) return the same value.
            return RET_UNDEFINE;
        }

        /**
         * Returns the numeric code to hand back to native calls, which take ints rather than this
         * enum.
         */
        public int Code() {
            return this.code;
        }
    }

    /**
     * Numbers the sections an update request can target. REQ_ALL is 0, and REQ_UNDEFINE (5) marks
     * an unknown section.
     */
    public enum RequestUpdateSection {
        REQ_ALL(0),
        REQ_MAP(1),
        REQ_SEARCH(2),
        REQ_RP(3),
        REQ_SDI(4),
        REQ_UNDEFINE(5);
        
        private int code;

        RequestUpdateSection(int value) {
            this.code = value;
        }

        /**
         * Uses the same linear lookup as RequestReturnCode. fromCode(3) gives REQ_RP, and an
         * unknown value such as 8 gives REQ_UNDEFINE.
         */
        public static RequestUpdateSection fromCode(int code) {
            for (RequestUpdateSection type : values()) {
                if (type.code == code) {
                    return type;
                }
            }
            return REQ_UNDEFINE;
        }

        public int Code() {
            return this.code;
        }
    }

    /**
     * Has no explicit codes, so each value's ordinal() gives 0 to 4 in declaration order.
     * Reordering the values would change those numbers.
     */
    public enum eCarvataType {
        Car_TriRed,
        Car_TriBlue,
        Car_ModelYellow,
        Car_ModelRed,
        NowPosition
    }

    /**
     * Every construction, including one outside CreateInstance, replaces mSingleton without taking
     * the class lock.
     */
    public NativeNavi() {
        mSingleton = this;
    }

    /**
     * Checks and creates under the class monitor, so concurrent first calls build only one
     * instance. A later call is a no-op while mSingleton is set.
     */
    public static void CreateInstance() {
        synchronized (NativeNavi.class) {
            if (mSingleton == null) {
                NativeNavi nativeNavi = new NativeNavi();
                mSingleton = nativeNavi;
                Log.d("MGL", "nativeMgl : CreateInstance ******************************");
            }
        }
    }

    /**
     * Clears only the Java reference. Native engine state is left as it is; nativeDestroyInstance
     * is the separate native teardown.
     */
    public static void RemoveInstance() {
        synchronized (NativeNavi.class) {
            if (mSingleton != null) {
                mSingleton = null;
                Log.d("MGL", "nativeMgl : RemoveInstance ******************************");
            }
        }
    }

    /**
     * Always goes through CreateInstance, so a call after RemoveInstance builds a fresh instance
     * instead of returning null.
     */
    public static NativeNavi getInstance() {
        CreateInstance();
        return mSingleton;
    }

    public static Context getContext() {
        return mAppContext;
    }

    /**
     * Reports whether loadLibraries has finished successfully. A failed load leaves this false, so
     * a caller can try again.
     */
    public static boolean isLoaded() {
        return mLoadLibraries;
    }

    // Loads each native module from the app's native library directory once.
    public static boolean loadLibraries(Context context) {
        // A second call returns at once without reloading or replacing the stored context.
        if (mLoadLibraries) {
            return true;
        }
        mAppContext = context;
        // System.load needs an absolute path, so the directory is normalised through
        // File.getAbsolutePath().
        String libraryDir = new File(context.getApplicationInfo().nativeLibraryDir).getAbsolutePath();
        FatosBuildConfig.m_strBuildKind.equals("TruckScania");
        try {
            // With mModuleName as {"navi"}, this loads libraryDir + "/libnavi.so". If one module
            // fails, any later ones are not tried.
            for (String moduleName : mModuleName) {
                System.load(libraryDir + "/lib" + moduleName + ".so");
            }
        } catch (UnsatisfiedLinkError | Exception e) {
            return false;
        }
        // Set only after the loop finishes, so isLoaded never reports true for a partial load.
        mLoadLibraries = true;
        return true;
    }

    // Scales the reported DPI for large screens and for specific device models.
    public static boolean nativeMapInitialize(long mapHandle, Display display, String skinDir) {
        // getRealMetrics includes system decoration areas, so the pixel sizes are for the full
        // physical screen.
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        // Averages the horizontal and vertical DPI, for example (320 + 320) / 2 = 320.
        double dpi = (metrics.xdpi + metrics.ydpi) / 2.0d;
        double tabletSize = Math.sqrt(Math.pow(metrics.heightPixels, 2.0d) + Math.pow(metrics.widthPixels, 2.0d));
        // Physical diagonal in inches. For 1600x2560 pixels at 320 DPI, sqrt(2560² + 1600²) ≈
        // 3018.9 pixels, and 3018.9 / 320 ≈ 9.43 inches.
        double diagonal_inches_new = tabletSize / dpi;
        float scale6 = metrics.density;
        // Screens over 6.5 inches get a larger DPI, so the engine draws map content bigger. One
        // model gets a fixed value instead.
        if (diagonal_inches_new > 6.5d) {
            String model = Build.MODEL;
            if (model.equals("DP400")) {
                dpi = 237.36688901361114d;
            } else {
                // Scales by diagonal/5. In the 9.43-inch example, 320 × 9.43 / 5 ≈ 603.8.
                dpi *= diagonal_inches_new / 5.0d;
            }
        } else if (Build.MODEL.equals("N-5000")) {
            // Applies only to one named model at 6.5 inches or less, and scales by diagonal/4
            // instead of diagonal/5.
            dpi *= diagonal_inches_new / 4.0d;
        }
        // The density passed here is the unscaled metrics.density, so only the DPI carries the
        // size adjustment.
        return nativeMapInit(mapHandle, dpi, scale6, skinDir);
    }

    /**
     * Splits the zoom range into 50 equal steps. If nativeMapLevelMax() returned 20, the step
     * would be (20 - 0.05) / 50 = 0.399.
     */
    public static float nativeMapLevelInterval() {
        return (nativeMapLevelMax() - MAP_LEVEL_MIN) / 50.0f;
    }

    /**
     * Starts guidance on route index 0. Use nativeStartRouteGuidanceIndex directly for another
     * route.
     */
    public static void nativeStartRouteGuidance() {
        nativeStartRouteGuidanceIndex(0);
    }

    /**
     * Starts simulation on route index 0, the same way nativeStartRouteGuidance does for guidance.
     */
    public static void nativeStartSimulation() {
        nativeStartSimulationIndex(0);
    }

    /**
     * Markers and polygons are passed as Strings per map handle. The add and delete calls report
     * success as a boolean.
     */
    public static native boolean nativeAddMarker(long mapHandle, String marker);

    public static native boolean nativeAddPolygon(long mapHandle, String polygon);

    public static native void nativeAvailableNetwork(boolean available);

    public static native void nativeCancelRoute();

    public static native int nativeCheckRoadType(double lon, double lat, double[] result);

    public static native int nativeCheckSdkKey(String key);

    public static native void nativeClearMarker(long mapHandle);

    public static native int nativeClientSiteToServer(int site, boolean option);

    /**
     * Trip sessions are identified by the long that nativeCreateTripSession and
     * nativeOpenTripSession return. The close, start, end, save and read calls take that value.
     */
    public static native void nativeCloseTripSession(long session);

    /**
     * These coordinate conversions return void, so the converted values can only come back through
     * the world and wgs84 arrays.
     */
    public static native void nativeConvWGS84toWorld(double lon, double lat, int[] world);

    public static native void nativeConvWorldtoWGS84(int x, int y, double[] wgs84);

    public static native int nativeConvertClientSite(int site);

    /**
     * Creates a map handle for an int view type. The other map-bound methods take the returned
     * long, and nativeDestroyMapHandle releases it.
     */
    public static native long nativeCreateMapHandle(int viewType);

    public static native long nativeCreateTripSession(int type, String name);

    public static native boolean nativeDelMarker(long mapHandle, String marker);

    public static native boolean nativeDelMarkerGroup(long mapHandle, String group);

    public static native boolean nativeDelPolygon(long mapHandle, String polygon);

    public static native void nativeDestroyAudio();

    public static native void nativeDestroyMapHandle(long mapHandle);

    /**
     * Returns a boolean. The car position and heading can come back through pos and angle.
     */
    public static native boolean nativeGetCarPos(long mapHandle, int[] pos, float[] angle);

    public static native String nativeGetGeoCodeString(double lon, double lat);

    public static native String nativeGetLogisallPOIInfo(int siteType, int index);

    public static native void nativeGetMapCenter(long mapHandle, float[] x, float[] y);

    public static native String nativeGetSiteTypeKey(String siteType);

    /**
     * Reads user data from a trip file path into the StringBuffer, with size as the other mutable
     * parameter.
     */
    public static native boolean nativeGetTripUserData(String path, StringBuffer userData, int[] size);

    public static native boolean nativeInitAudio(NaviAudioHelper audioHelper);

    /**
     * Registers a marker image from a FileDescriptor region given by offset and length, and
     * returns an int result.
     */
    public static native int nativeInitMarkerImage(String name, FileDescriptor fd, int offset, int length);

    /**
     * These driving-state queries take no arguments and each report one boolean flag from the
     * engine.
     */
    public static native boolean nativeIsDeceleration();

    public static native boolean nativeIsDoubling();

    public static native boolean nativeIsDrivenMode();

    public static native boolean nativeIsEmergencyStop();

    public static native boolean nativeIsOverSpeed();

    public static native boolean nativeIsPause();

    public static native boolean nativeIsQuickStart();

    public static native boolean nativeIsRapidAcceleration();

    public static native boolean nativeIsRapidUturn();

    public static native boolean nativeIsRepeat();

    public static native boolean nativeIsRoute();

    public static native boolean nativeIsSimulationMode();

    public static native boolean nativeNaviPauseLearningPath();

    public static native boolean nativeNaviReStartLearningPath();

    public static native long nativeOpenTripSession(String path);

    public static native void nativePauseSimulation();

    public static native String nativeRPLastErrorMsg();

    public static native boolean nativeReadTripSessionUserData(long session, StringBuffer userData);

    public static native void nativeRepeatSimulation(boolean repeat);

    public static native void nativeResumeimulation();

    public static native boolean nativeSaveTripSessionUserData(long session, String userData);

    public static native String nativeSdkKey2Encode(String key);

    /**
     * A static synchronized method locks NativeNavi.class, the same monitor CreateInstance and
     * RemoveInstance use. These calls therefore never overlap with each other or with singleton
     * changes.
     */
    public static synchronized native void nativeSelectedSanReview(int index);

    public static synchronized native void nativeSendTrackerData(boolean send);

    public static native boolean nativeSetCarInfo(int carType, int fuelType, boolean[] adapters, boolean flag);

    public static synchronized native boolean nativeSetDrawSDILine(long mapHandle, boolean draw);

    public static synchronized native void nativeSetLocationSimulGpsNSaveLog(boolean use, boolean bFirst);

    public static synchronized native void nativeSetMapMode(boolean bNight);

    public static native boolean nativeSetMarker(long mapHandle, String marker);

    public static native void nativeSetRouteAutoTime(int time);

    public static native void nativeSetRoutePath(int index);

    /**
     * Hands raw route bytes to the engine and returns an RgDataContext built from them.
     */
    public static synchronized native RgDataContext nativeSetRouteResult(int eUserTransportType, boolean bForDisplay, boolean bPlayRoute, byte[] result);

    public static native void nativeSetSDIFilter(int[] types, boolean[] enables);

    public static native void nativeSetSimulIndex(int index);

    public static native void nativeSetSimulationSpeed(int speed);

    public static native void nativeStartAndoGuidance();

    public static native boolean nativeStartOneRouteTracker();

    /**
     * Guidance and simulation calls that take an index select the route. The no-argument wrappers
     * above pass 0.
     */
    public static native void nativeStartRouteGuidanceIndex(int index);

    public static native void nativeStartSimulationIndex(int index);

    public static native boolean nativeStopOneRouteTracker();

    public static native void nativeStopSimulation();

    public static native void nativeTripSessionEnd(long session);

    public static native void nativeTripSessionStart(long session);

    public static synchronized native void SetEnvironment(String env);

    /**
     * Native engine teardown. It does not clear mSingleton; RemoveInstance does that separately.
     */
    public static synchronized native void nativeDestroyInstance();

    /**
     * Fills the caller's RouteGuidanceInfo object. bDetail is the only other input, and the
     * boolean reports the outcome.
     */
    public static synchronized native boolean nativeGetRouteGuidance(RouteGuidanceInfo rgInfo, boolean bDetail);

    public static synchronized native String GetRouteGuidanceJson(boolean bDetail);

    /**
     * The String form of route loading. nativeSetRoute below takes a byte buffer plus an explicit
     * length instead, and both fill rgDataCtx.
     */
    public static synchronized native boolean nativeSetGRoute(int eUserTransportType, boolean bForDisplay, String pszInfo, RgDataContext rgDataCtx);

    public static synchronized native boolean nativeSetRoute(int eUserTransportType, boolean bForDisplay, byte[] pData, int nDataLen, RgDataContext rgDataCtx);

    /**
     * Has the same parameter list as nativeRoute but is not synchronized, so it does not take the
     * class lock.
     */
    public static native void nativeSetRouteParam(int eUserTransportType, double[] arrPosX, double[] arrPosY, String[] arrNames, int wPos, int divisionCnt, int routeCnt, int pathOption, int startTime, int endTime, RouteResult rs);

    public static synchronized native void SetEnvRouteLineColor(long hMglMap, int nRouteIndex);

    public static synchronized native String GetRouteSummaryJson();

    /**
     * Native counterpart of CreateInstance. It reports success as a boolean, and nativeIsInstance
     * queries it.
     */
    public static synchronized native boolean nativeCreateInstance();

    public static synchronized native boolean nativeGetRouteGuidanceEx(RouteGuidanceInfo rgInfo, boolean bDetail, float[] fPosX, float[] fPosY);

    public static synchronized native RouteParam nativeGetRouteParam();

    public static synchronized native RouteParam nativeGetRouteParamFirst();

    public static synchronized native SanReview[] nativeGetSanReviewList(String pszSearchText);

    public static synchronized native GpsInfo[] nativeGetGpsInfoList();

    public static native int nativeGetSimulSpeed();

    public static synchronized native boolean nativeIsInstance();

    /**
     * Takes a route callback as well as the RouteParam. nativeRequestRoute below takes the same
     * route inputs with no callback and returns an int.
     */
    public static synchronized native int nativeRouteRequest(Route.RouteCallback callback, boolean reroute, RouteParam rp);

    public static synchronized native RgDataContext nativeReqeustRouteContext();

    /**
     * The update requests take an UpdateManager.UpdateCallback and a resource path. They differ in
     * how the target is given: a URI string here, an int section code (see
     * RequestUpdateSection.Code()) in nativeRequestUpdate.
     */
    public static native int nativeRequestPartialUpdate(String szAllUri, long p, UpdateManager.UpdateCallback ucb, String szResourcePath);

    public static native int nativeRequestUpdate(int updateSection, long C, UpdateManager.UpdateCallback ucb, String szResourcePath);

    public static synchronized native boolean nativeRequestReRoute();

    public static synchronized native int nativeRequestRoute(boolean reroute, RouteParam rp);

    public static synchronized native int nativeRequestRouteOnemap(String targetUri, RouteParam rp);

    /**
     * Returns an RgDataContext and can only report a status code through the retCode array.
     */
    public static synchronized native RgDataContext nativeRouteRequestLGD(RouteParam rp, String pszHost, int[] retCode);

    public static synchronized native boolean nativeRouteRequestLGDisplay(double fromLon, double fromLat, double toLon, double toLat, String routePath, int pos);

    public static synchronized native String RequestTmapSearchService(String url, String content);

    public static synchronized native boolean nativeUpdateSanReview(SanReview lpReview);

    public static synchronized native int nativeUpdateRouteParam(RouteParam lpRP);

    /**
     * Takes a raw route buffer with no transport type or display flags, unlike
     * nativeSetRouteResult.
     */
    public static synchronized native boolean SetRouteResult(byte[] buffer);

    /**
     * Synchronized form of nativeSetRouteParam's parameter list. It returns a boolean and uses rs
     * as the other result holder.
     */
    public static synchronized native boolean nativeRoute(int eUserTransportType, double[] arrPosX, double[] arrPosY, String[] arrNames, int wPos, int divisionCnt, int routeCnt, int pathOption, int startTime, int endTime, RouteResult rs);
}
