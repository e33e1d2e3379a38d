/*
 * Acts as the Android Application object, holding navigation state and storage helpers that
 * activities share for the life of the process. onCreate sets up the native navigation layer: it
 * resolves the service type and API key, then registers activity-lifecycle and crash callbacks and
 * prepares layout configuration, the update manager and trip paths. Most saved data goes through
 * SharedPreferences as Gson JSON, in files and entries suffixed with the static service type on
 * PathPointInfo, so reads and writes depend on onCreate having set that type. Map visibility is
 * kept as parallel arrays of object types and flags, which setters edit and then push to a native
 * map handle. Zoom levels are clamped and stepped here too. Settings are loaded into a static
 * field by updateSettingInfo, which getRouteDataIsLocal, updateLanguage and the map option setters
 * then read.
 */
package biz.garvoza.newanavi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.multidex.MultiDex;

import biz.garvoza.R;
import biz.garvoza.auth.FatosCertificationDateInfo;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.config.FatosSiteManager;
import biz.garvoza.exlib.fatoslayout.config.AMapSCConfig;
import biz.garvoza.fminterface.FMInterface;
import biz.garvoza.nativeMap.FatosMapEGLConfig;
import biz.garvoza.navi.NativeInterface;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviDto.DtoCateInfo;
import biz.garvoza.navi.NaviDto.DtoPoiDistInfo;
import biz.garvoza.navi.NaviDto.DtoPoiInfo;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.RoutePositionData;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.update.UpdateManager;
import biz.garvoza.newanavi.base.ActivityHelper;
import biz.garvoza.newanavi.evsearch.saveEVSearchOptionList;
import biz.garvoza.newanavi.list.autoCertification;
import biz.garvoza.newanavi.list.evSearchDataItemDetailList;
import biz.garvoza.newanavi.list.lastRouteDataItem;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.quicksearch_new.AMapPoiStartPosition;
import biz.garvoza.newanavi.setting.saveSettingInfoList;
import biz.garvoza.newanavi.struct.PoiPositionInfo;
import biz.garvoza.newanavi.tripreport.AMapTripInfoActivity;
import biz.garvoza.notification.FTNotiHandler;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.service.GPSService;
import biz.garvoza.tts.TTSEngine;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ANaviApplication extends Application implements
        Application.ActivityLifecycleCallbacks {
    /**
     * Level the right-hand map is moving toward. setMinMaxZoomLevel seeds it from rightMapLevel,
     * and setRightMapZoomIn and setRightMapZoomOut move it one level at a time within the narrowed
     * min and max.
     */
    private float rightTargetLevel;
    /**
     * Map object types for the main map, paired index by index with mainMapObjVisible, whose flag
     * at index i decides type i. Both arrays must keep 18 entries in the same order. Setters
     * change flags by index, for example slot 12 is type 20 and slot 8 is type 0, then pass both
     * arrays to nativeMapSetVisible with m_MapHandle.
     */
    public int[] m_MainMapObjType = new int[]{3, 5, 6, 7, 10, 4, 12, 13, 0, 15, 8, 17, 20, 16, 9, 14, 25, 26};

    private boolean[] mainMapObjVisible = new boolean[]{
            false, true, true, true, false, true, false, true, true,
            false, false, false, false, true, true, false, false, false
    };


    /**
     * Object types for the route-summary map, paired with summaryMapVisible, 12 entries each.
     * setMapSummaryOption(boolean) edits slot 0 (type 7), setMapTripOption edits slot 8 (type 11),
     * and setMapSummaryOptionForMainMap edits slots 1 and 6.
     */
    private int[] summaryMapObjType = new int[]{7, 0, 1, 5, 6, 3, 2, 4, 11, 12, 8, 16};

    private boolean[] summaryMapVisible = new boolean[]{false,
            false,
            true,
            true,
            true,
            false,
            true,
            false,
            false,
            false,
            true,
            true};

    /**
     * Object types for the sub map, paired with subMapVisible, 12 entries each. The sub-map
     * setters switch slot 0 (type 7) and slot 11 (type 9) against each other.
     */
    private int[] subMapObjType = new int[]{7, 0, 1, 5, 6, 3, 4, 11, 12, 8, 16, 9};

    private boolean[] subMapVisible = new boolean[]{false,
            false,
            true,
            true,
            true,
            false,
            false,
            false,
            false,
            true,
            true,
            false};

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// Route APi 관련 선언
    //////////////////////////////////////////////////////////////////////
    public static final String mApiKey = "YOUR_API_KEY";

    /**
     * Created lazily by createRoute and reused after that. It stays null until createRoute has
     * run, so callers of getRouteApiInstance must make sure createRoute ran first.
     */
    private Route routeApiInstance = null;


    /**
     * Builds the route client once, with the API key and the application context. Later calls keep
     * the existing instance rather than building another.
     */
    public void createRoute() {
        if (routeApiInstance == null) {
            routeApiInstance = new Route(mApiKey, getApplicationContext());
        }
    }

    public Route getRouteApiInstance() {
        return routeApiInstance;
    }
    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// end -> Route APi 관련 선언
    //////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// Search APi 관련 선언
    //////////////////////////////////////////////////////////////////////
    private ArrayList<POIItem> poiSearchDataGoogle = new ArrayList<>();
    /**
     * Result lists are created once and handed out by reference. Callers fill or clear them in
     * place, and every other reader sees the same list object.
     */
    private ArrayList<POIItem> poiSearchDataNaver = new ArrayList<>();
    private ArrayList<POIItem> poiSearchDataInfoseed = new ArrayList<>();
    private ArrayList<POIItem> poiSearchDataTmap = new ArrayList<>();
    private ArrayList<POIItem> poiSearchResultData = new ArrayList<>();
    private ArrayList<POIItem> poiSearchResultAllView = new ArrayList<>();
    private ArrayList<POIItem> poiSearchDataNostra = new ArrayList<>();
    private ArrayList<POIItem> poiSearchDataCileBus = new ArrayList<>();
    private ArrayList<DtoCateInfo> nostraCategoryItem = new ArrayList<>();

    private ArrayList<evSearchDataItemDetailList> evWareSearchData = new ArrayList<>();   //전비앱


    private AMapPoiStartPosition poiStartPos = new AMapPoiStartPosition();

    public AMapPoiStartPosition getPoiStartPos() {
        return poiStartPos;
    }

    public ArrayList<POIItem> getPoiSearchDataGoogle() {
        return poiSearchDataGoogle;
    }

    public ArrayList<POIItem> getPoiSearchDataNaver() {
        return poiSearchDataNaver;
    }

    public ArrayList<POIItem> getPoiSearchDataInfoseed() {
        return poiSearchDataInfoseed;
    }

    public ArrayList<POIItem> getPoiSearchDataTmap() {
        return poiSearchDataTmap;
    }

    public ArrayList<POIItem> getPoiSearchDataNostra() {
        return poiSearchDataNostra;
    }

    public ArrayList<POIItem> getPoiSearchDataCileBus() {
        return poiSearchDataCileBus;
    }

    /**
     * Besides returning the list, this getter clears showResultAllView and
     * getPoiSearchResultAllView sets it. IsShowResultAllView therefore reports which of the two
     * result lists was fetched last, so fetching a list only to inspect it also changes that
     * answer.
     */
    public ArrayList<POIItem> getPoiSearchResultData() {
        showResultAllView = false;
        return poiSearchResultData;
    }

    public ArrayList<POIItem> getPoiSearchResultAllView() {
        showResultAllView = true;
        return poiSearchResultAllView;
    }

    public ArrayList<DtoCateInfo> getNostraCategoryItem() {
        return nostraCategoryItem;
    }

    public ArrayList<evSearchDataItemDetailList> getEVWareSearchData() {
        return evWareSearchData;
    }

    ArrayList<String> recommendWordData = new ArrayList<>();

    public ArrayList<String> getRecommentWordData() {
        return recommendWordData;
    }

    //검색 관련
    public static int[] SETTING_AUTO_NAVI_MENU_NAME_ROUTECOLOR = new int[]{
            Color.argb(255, 215, 43, 49),
            Color.argb(255, 51, 123, 181),
            Color.argb(255, 27, 158, 20),
            Color.argb(255, 174, 0, 254)
    };


    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// MapStatusListener 선언 관련
    //////////////////////////////////////////////////////////////////////
    public interface MapStatusListener {

        void onReRouting();                                         // 경로 계산

        void onCycleReRouting();                                    // 사이클 경로 계산

        void onRouteFinish();

        void mapReady();

        void onMapMove(boolean moving);

        void updateMapTouch(float screenX, float screenY);

        void updateMapLongTouch(float screenX, float screenY);

        void onInControlLineArea();

        void updateMapAngle(float degree);

        void updateObjPickerInfo(int nPoiType, String sName, String sAddress, double dGuideX, double dGuideY);

    }

    /**
     * Single slot for the main map's listener. Setting a new one replaces the old,
     * getM_MapStatusListener returns null until setRouteDriveListener has been called, and passing
     * null leaves events without a receiver.
     */
    private MapStatusListener mapStatusListener = null;

    public void setRouteDriveListener(MapStatusListener mapStatusListener) {
        this.mapStatusListener = mapStatusListener;
    }

    public MapStatusListener getM_MapStatusListener() {
        return mapStatusListener;
    }

    /**
     * Kept apart from mapStatusListener, so a sub map can take the same events without displacing
     * the main map's listener.
     */
    private MapStatusListener subMapStatusListener = null;

    public void setSubRouteDriveListener(MapStatusListener subMapStatusListener) {
        this.subMapStatusListener = subMapStatusListener;
    }

    public MapStatusListener getM_SubMapStatusListener() {
        return subMapStatusListener;
    }
    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// end -> MapStatusListener 선언 관련
    //////////////////////////////////////////////////////////////////////

    /**
     * 언어 설정
     */
    private Locale fatosLocale = null;

    public void setFatosLocale(Locale fatosLocale) {
        this.fatosLocale = fatosLocale;
    }

    public Locale getFatosLocale() {
        return this.fatosLocale;
    }

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// Activity 정보
    //////////////////////////////////////////////////////////////////////

    //메인 액티비티 레이어 상태값을 관리한다.
    public static int current_fragment;

    /**
     * current_fragment is static, so one value is shared by all code in the process rather than
     * belonging to any activity instance.
     */
    public static int getCurrent_fragment() {
        return current_fragment;
    }

    public static void setCurrent_fragment(int current_fragment) {
        ANaviApplication.current_fragment = current_fragment;
    }
    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// end -> Activity 정보
    //////////////////////////////////////////////////////////////////////

    private String fatosAutoStroagePath;

    public String getFatosAutoStroagePath() {
        return fatosAutoStroagePath;
    }

    public void setFatosAutoStroagePath(String fatosAutoStroagePath) {
        this.fatosAutoStroagePath = fatosAutoStroagePath;
    }

    private String fatosAutoNandPath;

    public String getFatosAutoNandPath() {
        return fatosAutoNandPath;
    }

    public void setFatosAutoNandPath(String fatosAutoNandPath) {
        this.fatosAutoNandPath = fatosAutoNandPath;
    }

    /**
     * Starts as an empty string rather than null, so getFlavor returns null only if setFlavor was
     * given null.
     */
    public String m_Flavor = "";

    public String getFlavor() {
        return m_Flavor;
    }

    public void setFlavor(String m_Flavor) {
        this.m_Flavor = m_Flavor;
    }


    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// 쉐어드 관련 작업들!!!
    //////////////////////////////////////////////////////////////////////
    public static final String LAST_ROUTE_KEY = "lastroute_key";
    /**
     * Each *_KEY constant names a SharedPreferences file and its matching *_DATA constant names
     * the entry inside it. Both get the current service type appended, so with service type 7 the
     * route recents live in file recent_route_key7 under entry recent_route_data7.
     */
    public static final String LAST_ROUTE_AUTO_KEY = "lastroute_auto_key";
    public static final String LAST_ROUTE_DATA = "lastroute_data";
    public static final String LAST_ROUTE_AUTO_DATA = "lastroute_auto_data";
    public static final String SETTING_KEY = "setting_key";
    public static final String SETTING_AUTO_KEY = "setting_auto_key";
    public static final String SETTING_KFIRE_KEY = "setting_kkffire_key";
    public static final String SETTING_HYNIX_KEY = "setting_hynix_key";
    public static final String SETTING_DATA = "setting_data";
    public static final String SETTING_AUTO_DATA = "setting_auto_data";
    public static final String SETTING_KFIRE_DATA = "setting_kkffire_data";
    public static final String SETTING_HYNIX_DATA = "setting_hynix_data";
    public static final String FAVORITE_ROUTE_KEY = "favorite_route_key";
    public static final String FAVORITE_ROUTE_KEY_FOR_AUTO = "favorite_route_for_auto_key";
    public static final String FAVORITE_ROUTE_DATA = "favorite_route_data";
    public static final String FAVORITE_ROUTE_DATA_FOR_AUTO = "favorite_route_for_auto_data";
    public static final String RECENT_ROUTE_KEY = "recent_route_key";
    public static final String RECENT_ROUTE_KEY_FOR_MAPIT = "recent_route_for_mapit_key";
    public static final String RECENT_ROUTE_KEY_FOR_AUTO = "recent_route_for_auto_key";
    public static final String RECENT_ROUTE_DATA = "recent_route_data";
    public static final String RECENT_ROUTE_DATA_FOR_MAPIT = "recent_route_for_mapit_data";
    public static final String RECENT_ROUTE_DATA_FOR_AUTO = "recent_route_for_auto_data";
    public static final String RECENT_SEARCHNAME_KEY = "recent_searchname_key";
    public static final String RECENT_SEARCHNAME_DATA = "recent_searchname_data";
    public static final String AGREE_POS_KEY = "agreepos_key";
    public static final String AGREE_POS_DATA = "agreepos_data";


    public static final String TRIP_ID_KEY = "trip_id_key";
    public static final String TRIP_ID_DATA = "trip_id_data";

    /**
     * Unlike the other entry names, this one is used by loadRoutePositionListVol2 and
     * saveRoutePositionListVol2 without a service-type suffix. Only the file name, LAST_ROUTE_KEY2
     * plus the type, carries the suffix.
     */
    public static final String LAST_ROUTE_POSITION_LIST2 = "lastroute_positionlist2";

    public static final String RECENT_EVSEARCH_KEY = "recent_evsearch_key";
    public static final String RECENT_EVSEARCH_DATA = "recent_evsearch_data";

    public static final String FAVORITE_EVSEARCH_KEY = "favorite_evsearch_key";
    public static final String FAVORITE_EVSEARCH_DATA = "favorite_evsearch_data";

    public static final String LAST_TMSDG_KEY = "last_tmsdg_key";
    public static final String LAST_TMSDG_DATA = "last_tmsdg_data";

    public static final String LAST_TMSDGMTTR_KEY = "last_tmsdgMttr_key";
    public static final String LAST_TMSDGMTTR_DATA = "last_tmsdgMttr_data";

    public static final String LAST_ROUTE_TMSDG_KEY = "lastroute_tmsdg_key";
    public static final String LAST_ROUTE_TMSDG_DATA = "lastroute_tmsdg_data";

    public static final String EV_SEARH_OPTION_KEY = "evsearchoption_key";
    public static final String EV_SEARH_OPTION_DATA = "evsearchoption_data";

    public static final String AUTH_FATOSauto_DATE_KEY = "authfatosauto_date_key";
    public static final String AUTH_FATOSauto_DATE_DATA = "authfatosauto_date_data";

    public static final String LAST_FATOSAUTO_CERTIFICATION_KEY = "certification_auto_key";
    public static final String LAST_FATOSAUTO_CERTIFICATION_DATA = "certification_auto_data";

    public static final String LAST_ROUTE_DATA2 = "lastroute_data2";
    public static final String LAST_ROUTE_KEY2 = "lastroute_key2";

    /**
     * Entry inside the LAST_ROUTE_AUTO_KEY file, suffixed with the service type, that holds the
     * route positions written by saveRoutePositionList.
     */
    public static final String LAST_ROUTE_AUTO_LIST = "lastroute_auto_list";

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// end ->쉐어드 관련 작업들!!!
    //////////////////////////////////////////////////////////////////////

    public static final String GETCURPOSNAME_EXTRA = "GETCURPOSNAME_EXTRA";
    public static final String GOCURPOS_EXTRA = "GOCURPOS_EXTRA";
    public static final String INFOSEED_PACKAGENAME = "com.geohash";
    public static final String TAG = "AMAP";

    public static final int ERROR_PART_RP = 0;
    public static final int ERROR_PART_SEARCH = 1;
    public static final int ERROR_PART_ADDRESS = 2;
    public static final int ERROR_PART_MAPCONFIG = 3;

    public static final int FATOS_SERVICE_TYPE = 1;
    public static final int NAVER_SERVICE_TYPE = 5;
    public static final int GOOGLE_SERVICE_TYPE = 7;
    public static final int TMAP_SERVICE_TYPE = 11;

    public static final int GOTO_LAST_POS = 4;

    public static final int GPS_APP_MODE_DEFAULT = 0;
    public static final int GPS_APP_MODE_SHOW_MAP = 1;
    public static final int GPS_APP_MODE_LONG_TOUCH = 2;

    public static final int REROUTE_LEAVE = 1;
    public static final int REROUTE_MANUAL = 2;
    public static final int REROUTE_CYCLE = 3;

    public static final int MAX_ROUTE_OPTION = 4;

    public static final int UI_DRIVE_MODE = 0;
    public static final int UI_SUMMARY_MODE = 1;
    public static final int UI_SIMUL_MODE = 2;


    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// 시뮬레이션 예측
    //////////////////////////////////////////////////////////////////////

    private boolean simulateMode = false;
    private boolean manualReroute = false;
    private Location location;
    private float minZoomLevel;
    private float maxZoomLevel;

    /**
     * Stores the range narrowed by 2 on each side, so (0, 20) becomes min 2 and max 18. The right
     * map level uses the raw maxZoomLevel parameter rather than the narrowed field, because inside
     * this method the parameter shadows the field. With (0, 20), rightMapLevel becomes 20 - 15 =
     * 5, and rightTargetLevel starts at that same 5.
     */
    public void setMinMaxZoomLevel(float minZoomLevel, float maxZoomLevel) {
        this.minZoomLevel = minZoomLevel;
        this.maxZoomLevel = maxZoomLevel;

        // The narrowing is applied after storing, so setLeftTargetLevel and the zoom setters clamp
        // against the narrowed bounds and not the raw ones.
        this.minZoomLevel += 2.0f;
        this.maxZoomLevel -= 2.0f;

        // 메인맵의 기설정 레벨은 17.5 이므로 우측 가장 1단계 높은 레벨을 뺀 값
        rightMapLevel = maxZoomLevel - 15;
        rightTargetLevel = rightMapLevel;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    /**
     * Strips tags whose names are letters only, with optional attributes, and decodes only &amp;.
     * Example: "<b>A &amp; B</b>" gives "A & B". Tags with digits in the name, such as <h1>, are
     * left in place. Null or "" gives "".
     */
    public String RemoveHTMLTag(String src) {

        if (src == null || src.equals("")) return "";

        // The attribute group's [^>]* runs to the closing bracket, so several attributes are
        // removed with their tag. A trailing slash is also matched, so <br/> goes. A space right
        // after the opening bracket keeps the tag.
        String removedTag = src.replaceAll("<(/)?([a-zA-Z]*)(\\s[a-zA-Z]*=[^>]*)?(\\s)*(/)?>", "");

        String removedLine = removedTag.replace("&amp;", "&");

        return removedLine;
    }

    public void playIntroSnd() {
    }

    public void stopIntroSnd() {
    }

    /**
     * When isWorkingMode is false, view types 0, 1 and 2 become the current map mode and any other
     * value leaves it unchanged. When isWorkingMode is true, the mode returns to m_nBeforeMapMode,
     * which getSettingInfo keeps equal to the stored view mode.
     */
    public void ChangeMapViewMode(int viewType, boolean isWorkingMode) {

        if (!isWorkingMode) {
            if (viewType == 0) {
                m_nCurMapMode = 0;
            } else if (viewType == 1) {
                m_nCurMapMode = 1;
            } else if (viewType == 2) {
                m_nCurMapMode = 2;
            }
        } else {
            m_nCurMapMode = m_nBeforeMapMode;
        }

    }

    public void setLocationMode(int locationMode) {
        this.locationMode = locationMode;
    }

    public int getLocationMode() {
        return locationMode;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public ByteArrayOutputStream getRouteData() {
        return routeData;
    }

    /**
     * Recomputes and stores routeDataIsLocal on every call, overriding what setRouteData stored.
     * Hybrid builds always report local. Otherwise m_nRouteComm decides: 0 follows the network
     * check, 1 is always remote, 2 is always local, and any other value keeps the previous flag.
     * This reads getAppSettingInfo, so updateSettingInfo must have loaded settings first.
     */
    public boolean getRouteDataIsLocal() {

        if (FatosBuildConfig.buildLohimHybridMode) {
            routeDataIsLocal = true;
        } else {
            int nCommingType = getAppSettingInfo().m_nRouteComm;

            switch (nCommingType) {
                case 0: {
                    // In case 0, a return of 0 from AMapUtil.checkNetworkStatus selects local
                    // routing, and any other return selects remote routing.
                    if (AMapUtil.checkNetworkStatus(context, false) == 0) { // 로컬
                        routeDataIsLocal = true;
                    } else {
                        routeDataIsLocal = false;
                    }
                    break;
                }
                case 1: {
                    routeDataIsLocal = false;
                    break;
                }
                case 2: {
                    routeDataIsLocal = true;
                    break;
                }
            }
        }


        return routeDataIsLocal;
    }

    /**
     * With a route present, this hands the selected route index from getM_nSelRouteIdx both to
     * native guidance and to rgData, in an order that depends on build and service type. The auto
     * build and the default branch start native guidance by index first and then apply the route
     * to rgData. Without a route, control goes to nativeStartAndoGuidance instead.
     */
    public void startAutoRouteGudiance() {

        if (NativeNavi.nativeIsRoute()) {


            if (FatosBuildConfig.buildFATOSauto) {

                NativeNavi.nativeStartRouteGuidanceIndex(this.getM_nSelRouteIdx());

                rgData().applySelectRoute(this.getM_nSelRouteIdx());

            } else if (getRoutePathInfo().m_nServiceType == 31) {


                // 선택된 경로를 시스템에 설정후, 시뮬레이션이 아니면 길안내를 시작한다.
                rgData().applySelectRoute(this.getM_nSelRouteIdx());

                // Service type 31 applies the route to rgData first. Guidance then starts only
                // outside simulation mode, and in that case it also calls nativeStartRouteGuidance
                // after setting the index, which the other branches do not.
                if (!NativeNavi.nativeIsSimulationMode()) {
                    NativeNavi.nativeStartRouteGuidanceIndex(this.getM_nSelRouteIdx());
                    NativeNavi.nativeStartRouteGuidance();
                }

            } else {
                NativeNavi.nativeStartRouteGuidanceIndex(this.getM_nSelRouteIdx());
                rgData().applySelectRoute(this.getM_nSelRouteIdx());
            }

        } else {
            // 길안내(안드로이드 오토)
            NativeNavi.nativeStartAndoGuidance();
        }

    }

    private boolean showResultAllView = false;

    public boolean IsShowResultAllView() {
        return showResultAllView;
    }

    /**
     * Writes a freshly initialized settings object to the store that matches the build: the auto
     * store for auto builds, the regular one otherwise. It does not touch appSettingInfo itself;
     * updateSettingInfo reloads from storage right after calling it.
     */
    public void settingInfoDefault() {

        if (FatosBuildConfig.buildFATOSauto) {
            saveSettingInfoList settingInfo = new saveSettingInfoList();
            settingInfo.initSettingInfo();
            saveSettingInfoForAuto(this.context, settingInfo);

        } else {

            saveSettingInfoList settingInfo = new saveSettingInfoList();
            settingInfo.initSettingInfo();
            saveSettingInfo(this.context, settingInfo);
        }

    }

    /**
     * Clears every entry in the recent-search file of the current service type, not only the list
     * entry. Files of other service types are left alone.
     */
    public void DelteAllRecentSearchName(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_SEARCHNAME_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear().apply();
        editor.commit();
    }

    /**
     * Empties the auto favorites file of the current service type. The next addFavoriteForAuto
     * then finds no data and creates the two fixed slots again.
     */
    public void DeleteFavoriteForAuto(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(FAVORITE_ROUTE_KEY_FOR_AUTO + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear().apply();
        editor.commit();
    }

    /**
     * Empties the auto recents file, so getRecentsforAuto returns null until addRecentsforAuto
     * writes again.
     */
    public void DeleteRecentsforAuto(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_ROUTE_KEY_FOR_AUTO + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear().apply();
        editor.commit();
    }

    /**
     * An existing entry matches only on exact double equality of both dGuideX and dGuideY. On a
     * match, the stored entry's save time is refreshed and the list is saved without adding
     * anything. Otherwise the new POI goes at the end, so entries stay ordered by when each place
     * was first added.
     */
    public void addRecentsforMapIt(Context context, DtoPoiInfo poi) {

        ArrayList<DtoPoiInfo> poidata = getRecentsforMapIt(context);
        if (poidata == null) {
            poidata = new ArrayList<>();
        } else {
            for (int i = 0; i < poidata.size(); i++) {
                DtoPoiInfo recentPoi = poidata.get(i);

                if (recentPoi.dGuideX == poi.dGuideX && recentPoi.dGuideY == poi.dGuideY) {
                    recentPoi.setUpdateSaveTime();
                    saveRecentsforMapIt(context, poidata);
                    return;
                }
            }
        }
        poidata.add(poi);
        saveRecentsforMapIt(context, poidata);

    }

    /**
     * Same rule as addRecentsforMapIt, applied to the auto recents file. The list read here
     * already has entries with neither name nor address dropped by getRecentsforAuto, so saving it
     * also removes those entries from storage.
     */
    public void addRecentsforAuto(Context context, DtoPoiInfo poi) {

        ArrayList<DtoPoiInfo> poidata = getRecentsforAuto(context);
        if (poidata == null) {
            poidata = new ArrayList<>();
        } else {
            for (int i = 0; i < poidata.size(); i++) {
                DtoPoiInfo recentPoi = poidata.get(i);

                if (recentPoi.dGuideX == poi.dGuideX && recentPoi.dGuideY == poi.dGuideY) {
                    recentPoi.setUpdateSaveTime();
                    saveRecentsforAuto(context, poidata);
                    return;
                }
            }
        }
        poidata.add(poi);
        saveRecentsforAuto(context, poidata);

    }

    /**
     * Works as a toggle: it returns 1 when it removed a matching POI and 0 when it added one.
     * Indices 0 and 1 are fixed slots, which is why the duplicate scan starts at 2. With [home,
     * company, A] stored, passing A again removes it and returns 1, while a new B is appended to
     * give [home, company, A, B].
     */
    public int addFavoriteForAuto(Context context, DtoPoiInfo poi) {
        ArrayList<DtoPoiInfo> poidata = getFavoriteForAuto(context);
        if (poidata == null) {
            // With nothing stored, two placeholder entries with zero coordinates are created at
            // index 0 and 1 and saved before the new POI is appended. Their names are the Korean
            // words for home and company, and a list created here always begins with them.
            poidata = new ArrayList<>();
            DtoPoiInfo homePoi = new DtoPoiInfo();
            homePoi.strName = "집";
            homePoi.dCenterX = 0;
            homePoi.dCenterY = 0;
            homePoi.dGuideX = 0;
            homePoi.dGuideY = 0;
            poidata.add(0, homePoi);
            DtoPoiInfo companyPoi = new DtoPoiInfo();
            companyPoi.strName = "회사";
            companyPoi.dCenterX = 0;
            companyPoi.dCenterY = 0;
            companyPoi.dGuideX = 0;
            companyPoi.dGuideY = 0;
            poidata.add(1, companyPoi);
            saveFavoriteForAuto(this.context, poidata);

        } else {

            for (int i = 2; i < poidata.size(); i++) {
                DtoPoiInfo favoritePoi = poidata.get(i);

                if (favoritePoi.dGuideX == poi.dGuideX && favoritePoi.dGuideY == poi.dGuideY) {

                    poidata.remove(i);
                    saveFavoriteForAuto(context, poidata);
                    return 1;
                }
            }
        }

        // A POI with a null or empty name takes its address as its name, so the stored entry is
        // nameless only when the address is empty too.
        if (poi.strName == null || poi.strName.isEmpty()) {
            poi.strName = poi.strAddress;
        }

        poidata.add(poi);
        saveFavoriteForAuto(context, poidata);

        return 0;
    }

    /**
     * Scans from index 2, so the two fixed slots never count as favorites even when their
     * coordinates match. A list of size 1 or 2 therefore returns false. Coordinates are compared
     * with exact double equality, so a POI whose guide point differs in the last digit is not
     * found.
     */
    public boolean isAddedFavorite(Context context, DtoPoiDistInfo poi) {

        ArrayList<DtoPoiInfo> poidata = getFavoriteForAuto(context);


        if (poidata == null || poidata.size() < 1) return false;

        boolean isFavorite = false;


        for (int i = 2; i < poidata.size(); i++) {
            DtoPoiInfo favoritePoi = poidata.get(i);

            if (favoritePoi.dGuideX == poi.dGuideX && favoritePoi.dGuideY == poi.dGuideY) {
                isFavorite = true;
                break;
            }
        }
        return isFavorite;
    }

    /**
     * A name already stored, compared with case-sensitive equals, is ignored and not moved. New
     * names go to the end, so the list keeps the order in which names were first searched.
     */
    public void addRecentSearchName(Context context, String isearchname) {
        ArrayList<String> isearchnamedata = getRecentSearchName(context);


        if (isearchnamedata == null) {
            isearchnamedata = new ArrayList<String>();
        } else {
            for (int i = 0; i < isearchnamedata.size(); i++) {

                String name = isearchnamedata.get(i);
                if (name.equals(isearchname)) {
                    return;
                }
            }
        }

        isearchnamedata.add(isearchname);
        saveRecentSearchName(context, isearchnamedata);
    }

    /**
     * Unlike addFavoriteForAuto, this does not toggle. A POI whose coordinates equal an existing
     * entry's through equals returns 1 and nothing is saved; otherwise it is appended, saved, and
     * 0 is returned. There are no fixed slots here, so the scan starts at index 0.
     */
    public int addFavorite(Context context, poiDataItemDetailList poi) {
        ArrayList<poiDataItemDetailList> poidata = getFavorite(context);

        if (poidata == null) {
            poidata = new ArrayList<poiDataItemDetailList>();
        } else {
            for (int i = 0; i < poidata.size(); i++) {
                poiDataItemDetailList favoritePoi = poidata.get(i);
                if (favoritePoi.getCoordX().equals(poi.getCoordX()) && favoritePoi.getCoordY().equals(poi.getCoordY())) {
                    return 1;
                }
            }
        }

        poidata.add(poi);
        saveFavorite(context, poidata);
        return 0;
    }

    /**
     * Same contract as addFavorite, for EV search entries: 1 for a coordinate pair that is already
     * stored, 0 after appending and saving.
     */
    public int addEVFavorite(Context context, evSearchDataItemDetailList poi) {
        ArrayList<evSearchDataItemDetailList> poidata = getEvSearchFavorite(context);

        if (poidata == null) {
            poidata = new ArrayList<evSearchDataItemDetailList>();
        } else {
            for (int i = 0; i < poidata.size(); i++) {
                evSearchDataItemDetailList favoritePoi = poidata.get(i);
                if (favoritePoi.getCoordX().equals(poi.getCoordX()) && favoritePoi.getCoordY().equals(poi.getCoordY())) {
                    return 1;
                }
            }
        }

        poidata.add(poi);
        saveEvSearchFavorite(context, poidata);
        return 0;
    }

    /**
     * Duplicates by coordinate are dropped silently, with no refresh or reordering, so the first
     * stored copy keeps its place.
     */
    public void addRecents(Context context, poiDataItemDetailList poi) {
        ArrayList<poiDataItemDetailList> poidata = getRecents(context);

        if (poidata == null) {
            poidata = new ArrayList<poiDataItemDetailList>();
        } else {
            for (int i = 0; i < poidata.size(); i++) {
                poiDataItemDetailList recentPoi = poidata.get(i);

                if (recentPoi.getCoordX().equals(poi.getCoordX()) && recentPoi.getCoordY().equals(poi.getCoordY())) {
                    return;
                }
            }
        }

        poidata.add(poi);
        saveRecents(context, poidata);

    }

    /**
     * Same rule as addRecents, kept in the EV recents file of the current service type.
     */
    public void addEVSearchRecents(Context context, evSearchDataItemDetailList poi) {
        ArrayList<evSearchDataItemDetailList> poidata = getEVSearchRecents(context);

        if (poidata == null) {
            poidata = new ArrayList<evSearchDataItemDetailList>();
        } else {
            for (int i = 0; i < poidata.size(); i++) {
                evSearchDataItemDetailList recentPoi = poidata.get(i);

                if (recentPoi.getCoordX().equals(poi.getCoordX()) && recentPoi.getCoordY().equals(poi.getCoordY())) {
                    return;
                }
            }
        }

        poidata.add(poi);
        saveEVSearchRecents(context, poidata);

    }


    /**
     * Returns null when nothing has been stored, and the add methods treat that as an empty list.
     * Otherwise the JSON array is parsed and copied into a new ArrayList, so callers may add and
     * remove entries before saving back; the fixed-size Arrays.asList view would reject that.
     */
    public ArrayList<evSearchDataItemDetailList> getEvSearchFavorite(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(FAVORITE_EVSEARCH_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

        ArrayList<evSearchDataItemDetailList> favoritedata = null;

        if (sharedPref.contains(FAVORITE_EVSEARCH_DATA + routePathInfo.m_nServiceType)) {

            String result = sharedPref.getString(FAVORITE_EVSEARCH_DATA + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();

            evSearchDataItemDetailList[] list = gson.fromJson(result, evSearchDataItemDetailList[].class);
            favoritedata = new ArrayList<evSearchDataItemDetailList>(Arrays.asList(list));

        }
        return favoritedata;
    }

    /**
     * Same read pattern as getEvSearchFavorite, over the EV recents file: null when the entry is
     * absent, otherwise a mutable list.
     */
    public ArrayList<evSearchDataItemDetailList> getEVSearchRecents(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_EVSEARCH_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

        ArrayList<evSearchDataItemDetailList> recentsdatas = null;

        if (sharedPref.contains(RECENT_EVSEARCH_DATA + routePathInfo.m_nServiceType)) {

            String result = sharedPref.getString(RECENT_EVSEARCH_DATA + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();

            evSearchDataItemDetailList[] list = gson.fromJson(result, evSearchDataItemDetailList[].class);
            recentsdatas = new ArrayList<evSearchDataItemDetailList>(Arrays.asList(list));

        }

        return recentsdatas;
    }


    /**
     * Reads the non-auto favorites of the current service type: null when the entry is absent,
     * otherwise a mutable list in stored order.
     */
    public ArrayList<poiDataItemDetailList> getFavorite(Context context) {

        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(FAVORITE_ROUTE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        ArrayList<poiDataItemDetailList> favoritedata = null;

        if (sharedPref.contains(FAVORITE_ROUTE_DATA + routePathInfo.m_nServiceType)) {

            String result = sharedPref.getString(FAVORITE_ROUTE_DATA + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();

            poiDataItemDetailList[] list = gson.fromJson(result, poiDataItemDetailList[].class);
            favoritedata = new ArrayList<poiDataItemDetailList>(Arrays.asList(list));
        }
        return favoritedata;
    }

    /**
     * Returns the auto favorites, including the two fixed slots at the front when
     * addFavoriteForAuto created the list. Code looking for real favorites starts at index 2.
     */
    public ArrayList<DtoPoiInfo> getFavoriteForAuto(Context context) {

        getRoutePathInfo();

        SharedPreferences sharedPref = context.getSharedPreferences(FAVORITE_ROUTE_KEY_FOR_AUTO + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        if (sharedPref.contains(FAVORITE_ROUTE_DATA_FOR_AUTO + routePathInfo.m_nServiceType)) {


            String result = sharedPref.getString(FAVORITE_ROUTE_DATA_FOR_AUTO + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();

            DtoPoiInfo[] list = gson.fromJson(result, DtoPoiInfo[].class);
            ArrayList<DtoPoiInfo> favoritedata = new ArrayList<DtoPoiInfo>(Arrays.asList(list));


            return favoritedata;


        }
        return null;
    }

    public ArrayList<poiDataItemDetailList> getRecents(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_ROUTE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

        ArrayList<poiDataItemDetailList> recentsdatas = null;

        if (sharedPref.contains(RECENT_ROUTE_DATA + routePathInfo.m_nServiceType)) {

            String result = sharedPref.getString(RECENT_ROUTE_DATA + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();

            poiDataItemDetailList[] list = gson.fromJson(result, poiDataItemDetailList[].class);
            recentsdatas = new ArrayList<poiDataItemDetailList>(Arrays.asList(list));

        }

        return recentsdatas;
    }

    /**
     * Unlike the other readers, this drops entries whose name and address are both empty before
     * returning; TextUtils.isEmpty treats null and "" alike. An entry with either field set is
     * kept. Removing through the Iterator is what allows deleting during the loop without a
     * ConcurrentModificationException.
     */
    public ArrayList<DtoPoiInfo> getRecentsforAuto(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_ROUTE_KEY_FOR_AUTO + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);


        if (sharedPref.contains(RECENT_ROUTE_DATA_FOR_AUTO + routePathInfo.m_nServiceType)) {


            String result = sharedPref.getString(RECENT_ROUTE_DATA_FOR_AUTO + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();

            DtoPoiInfo[] list = gson.fromJson(result, DtoPoiInfo[].class);
            ArrayList<DtoPoiInfo> recentsdatas = new ArrayList<DtoPoiInfo>(Arrays.asList(list));
            for (Iterator iterator = recentsdatas.iterator(); iterator.hasNext(); ) {
                DtoPoiInfo poiinfo = (DtoPoiInfo) iterator.next();
                if (TextUtils.isEmpty(poiinfo.strName) && TextUtils.isEmpty(poiinfo.strAddress)) {
                    iterator.remove();
                }
            }
            return recentsdatas;

        }

        return null;
    }

    /**
     * No filtering here, so every stored entry comes back, empty names included.
     */
    public ArrayList<DtoPoiInfo> getRecentsforMapIt(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_ROUTE_KEY_FOR_MAPIT + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);


        if (sharedPref.contains(RECENT_ROUTE_DATA_FOR_MAPIT + routePathInfo.m_nServiceType)) {


            String result = sharedPref.getString(RECENT_ROUTE_DATA_FOR_MAPIT + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();

            DtoPoiInfo[] list = gson.fromJson(result, DtoPoiInfo[].class);
            ArrayList<DtoPoiInfo> recentsdatas = new ArrayList<DtoPoiInfo>(Arrays.asList(list));

            return recentsdatas;

        }

        return null;
    }


    /**
     * Returns stored search names in the order they were added, or null when none have been saved
     * for the current service type.
     */
    public ArrayList<String> getRecentSearchName(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_SEARCHNAME_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

        ArrayList<String> searchrecentsname = null;

        if (sharedPref.contains(RECENT_SEARCHNAME_DATA + routePathInfo.m_nServiceType)) {

            String result = sharedPref.getString(RECENT_SEARCHNAME_DATA + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();

            String[] list = gson.fromJson(result, String[].class);
            searchrecentsname = new ArrayList<String>(Arrays.asList(list));

        }

        return searchrecentsname;
    }


    /**
     * Each save method serializes the whole list with Gson and replaces the stored entry. commit
     * writes to disk before returning, so the data is on disk once the call ends.
     */
    public void saveRecentsforMapIt(Context context, ArrayList<DtoPoiInfo> poidata) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_ROUTE_KEY_FOR_MAPIT + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poidata);

        editor.putString(RECENT_ROUTE_DATA_FOR_MAPIT + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    public void saveRecentsforAuto(Context context, ArrayList<DtoPoiInfo> poidata) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_ROUTE_KEY_FOR_AUTO + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poidata);

        editor.putString(RECENT_ROUTE_DATA_FOR_AUTO + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    /**
     * Stores the list exactly as given, fixed slots included. addFavoriteForAuto and the index-2
     * scans rely on the caller keeping those two entries at the front.
     */
    public void saveFavoriteForAuto(Context context, ArrayList<DtoPoiInfo> poidata) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(FAVORITE_ROUTE_KEY_FOR_AUTO + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poidata);

        editor.putString(FAVORITE_ROUTE_DATA_FOR_AUTO + routePathInfo.m_nServiceType, result);
        editor.commit();
    }


    public void saveFavorite(Context context, ArrayList<poiDataItemDetailList> poidata) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(FAVORITE_ROUTE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poidata);

        editor.putString(FAVORITE_ROUTE_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }


    public void saveRecents(Context context, ArrayList<poiDataItemDetailList> poidata) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_ROUTE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poidata);

        editor.putString(RECENT_ROUTE_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    public void saveEVSearchRecents(Context context, ArrayList<evSearchDataItemDetailList> poidata) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_EVSEARCH_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poidata);

        editor.putString(RECENT_EVSEARCH_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    public void saveEvSearchFavorite(Context context, ArrayList<evSearchDataItemDetailList> poidata) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(FAVORITE_EVSEARCH_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poidata);

        editor.putString(FAVORITE_EVSEARCH_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    public void saveRecentSearchName(Context context, ArrayList<String> searchname) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(RECENT_SEARCHNAME_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(searchname);

        editor.putString(RECENT_SEARCHNAME_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }
    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// end -> 쉐어드 관련 작업들!!!
    //////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// 마지막 길 안내 정보 쉐어드 관련 작업들!!!
    //////////////////////////////////////////////////////////////////////

    public poiDataItemDetailList getLastRouteInfo(Context context) {
        // Returns the last destination saved by either saveLastRouteInfo overload, parsed as
        // poiDataItemDetailList, or null when none was saved for the current service type.
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        if (sharedPref.contains(LAST_ROUTE_DATA + routePathInfo.m_nServiceType)) {
            String result = sharedPref.getString(LAST_ROUTE_DATA + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();
            poiDataItemDetailList poi = gson.fromJson(result, poiDataItemDetailList.class);

            return poi;
        } else {
            return null;
        }

    }

    /**
     * Reads the version-2 record from its own file, LAST_ROUTE_KEY2 plus the type, so it is
     * independent of the record getLastRouteInfo reads.
     */
    public lastRouteDataItem getLastRouteInfoVol2(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_KEY2 + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        if (sharedPref.contains(LAST_ROUTE_DATA2 + routePathInfo.m_nServiceType)) {
            String result = sharedPref.getString(LAST_ROUTE_DATA2 + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();
            lastRouteDataItem poi = gson.fromJson(result, lastRouteDataItem.class);

            return poi;
        } else {
            return null;
        }

    }

    /**
     * Reads the auto last-route record, stored in the same file that also holds the position list
     * written by saveRoutePositionList, under a different entry.
     */
    public lastRouteDataItem getLastRouteInfoforAuto(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_AUTO_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        if (sharedPref.contains(LAST_ROUTE_AUTO_DATA + routePathInfo.m_nServiceType)) {
            String result = sharedPref.getString(LAST_ROUTE_AUTO_DATA + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();
            lastRouteDataItem poi = gson.fromJson(result, lastRouteDataItem.class);

            return poi;
        } else {
            return null;
        }

    }

    public void saveLastRouteInfo(Context context, poiDataItemDetailList poi) {

        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poi);

        editor.putString(LAST_ROUTE_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    /**
     * Writes an EV search item into the same file and entry as the other overload.
     * getLastRouteInfo later parses it as poiDataItemDetailList, so only fields whose JSON names
     * match carry over and the rest are ignored by Gson.
     */
    public void saveLastRouteInfo(Context context, evSearchDataItemDetailList poi) {

        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poi);

        editor.putString(LAST_ROUTE_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    public void saveLastRouteInfoVol2(Context context, lastRouteDataItem poi) {

        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_KEY2 + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putString(LAST_ROUTE_DATA2 + routePathInfo.m_nServiceType, new Gson().toJson(poi));
        editor.commit();
    }

    public void saveLastRouteInfoforAuto(Context context, lastRouteDataItem poi) {

        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_AUTO_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(poi);

        editor.putString(LAST_ROUTE_AUTO_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    /**
     * Marks the stored last route as arrived by reading it, setting the flag and writing it back.
     * With nothing stored, it does nothing.
     */
    public void ArriveGoal(Context context) {
        poiDataItemDetailList poi = getLastRouteInfo(context);
        if (poi != null) {
            poi.setArriveGoal(true);
            saveLastRouteInfo(context, poi);
        }
    }

    /**
     * Marks all three last-route records as arrived: version 2, the original record and the auto
     * record. The order does not matter, because each read-modify-write touches its own entry.
     */
    public void ArriveGoalVol2(Context context) {
        lastRouteDataItem poi = getLastRouteInfoVol2(context);
        if (poi != null) {
            poi.setArriveGoal(true);
            saveLastRouteInfoVol2(context, poi);
        }

        ArriveGoal(context);
        ArriveGoalforAuto(context);
    }

    public void ArriveGoalforAuto(Context context) {
        lastRouteDataItem poi = getLastRouteInfoforAuto(context);
        if (poi != null) {
            poi.setArriveGoal(true);
            saveLastRouteInfoforAuto(context, poi);
        }
    }

    /**
     * Replaces the contents of posList in place with positions read from the auto last-route file.
     * When the entry is absent, posList keeps what it had. Clearing in place, instead of assigning
     * a new list, keeps lists returned earlier by getM_PosList in step with the loaded data.
     */
    public void loadRoutePositionList(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_AUTO_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        getRoutePathInfo();
        if (sharedPref.contains(LAST_ROUTE_AUTO_LIST + routePathInfo.m_nServiceType)) {
            getRoutePathInfo();
            String result = sharedPref.getString(LAST_ROUTE_AUTO_LIST + routePathInfo.m_nServiceType, null);
            // TypeToken carries the generic List<RoutePositionData> type to Gson, which a plain
            // class literal cannot express. Each element is then unwrapped with getRoutePosition.
            List<RoutePositionData> list = new Gson().fromJson(result, new TypeToken<List<RoutePositionData>>() {
            }.getType());
            posList.clear();
            for (int i = 0; i < list.size(); i++) {
                posList.add(list.get(i).getRoutePosition());
            }
        }
    }

    /**
     * Same as loadRoutePositionList, but it reads from the version-2 file, and its entry name has
     * no service-type suffix.
     */
    public void loadRoutePositionListVol2(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_KEY2 + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        if (sharedPref.contains(LAST_ROUTE_POSITION_LIST2)) {
            String result = sharedPref.getString(LAST_ROUTE_POSITION_LIST2, null);
            List<RoutePositionData> list = new Gson().fromJson(result, new TypeToken<List<RoutePositionData>>() {
            }.getType());
            posList.clear();
            for (int i = 0; i < list.size(); i++) {
                posList.add(list.get(i).getRoutePosition());
            }
        }
    }

    /**
     * Wraps each RoutePosition in RoutePositionData before serializing, the form the load methods
     * expect back. An empty posList stores an empty JSON array; it does not remove the entry.
     */
    public void saveRoutePositionList(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_AUTO_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        List<RoutePositionData> list = new LinkedList<>();
        for (int i = 0; i < posList.size(); i++) {
            list.add(new RoutePositionData(posList.get(i)));
        }
        String result = new Gson().toJson(list);

        getRoutePathInfo();
        editor.putString(LAST_ROUTE_AUTO_LIST + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    /**
     * Version-2 counterpart of saveRoutePositionList, writing to the LAST_ROUTE_KEY2 file under
     * the unsuffixed entry name.
     */
    public void saveRoutePositionListVol2(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_ROUTE_KEY2 + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        List<RoutePositionData> list = new LinkedList<>();
        for (int i = 0; i < posList.size(); i++) {
            list.add(new RoutePositionData(posList.get(i)));
        }
        editor.putString(LAST_ROUTE_POSITION_LIST2, new Gson().toJson(list));
        editor.commit();
    }


    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// end -> 마지막 길 안내 정보 쉐어드 관련 작업들!!!
    //////////////////////////////////////////////////////////////////////

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// 생명 주기 코드들 !!!
    //////////////////////////////////////////////////////////////////////

    private Context context;

    /**
     * The cast holds only because the manifest registers this class as the application, which
     * makes getApplicationContext return it. Any Context from this app can be passed.
     */
    public static ANaviApplication getANaviApplication(Context context) {
        return (ANaviApplication) context.getApplicationContext();
    }

    public static boolean IsRoute() {
        return NativeNavi.nativeIsRoute();
    }

    public ANaviApplication() {
        new ArrayList<>();
        new FatosCertificationDateInfo();
    }

    /**
     * MultiDex.install has to run here, before onCreate, so classes in secondary dex files can be
     * loaded by anything that runs later.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Static and null until updateSettingInfo runs. getRouteDataIsLocal, getServerText, setRPType,
     * updateLanguage and several map option setters dereference it, so they depend on that load.
     */
    private static saveSettingInfoList appSettingInfo;

    public static saveSettingInfoList getAppSettingInfo() {

        return appSettingInfo;
    }


    private boolean settingGoogleApi = false;

    public boolean isM_bSettingGoogleAPI() {
        return settingGoogleApi;
    }

    public void setM_bSettingGoogleAPI(boolean settingGoogleApi) {
        this.settingGoogleApi = settingGoogleApi;
    }


    /**
     * 모바일에서 사용하는 Application feature 및 데이터 복사
     */
    @Override
    public void onCreate() {
        // Stays empty unless the native site lookup below returns an api_referer. It is then
        // passed to nativeSetApiReferer.
        String apiRefererKey = "";
        // Stored so that methods called without a Context argument, such as settingInfoDefault,
        // updateSettingInfo and getTripID, can reach SharedPreferences.
        this.context = this;

        super.onCreate();
        // Created before the site manager and before any NativeNavi call made in this method.
        NativeInterface.CreateInstance(this);

        FatosSiteManager siteManager = new FatosSiteManager((ANaviApplication) getApplicationContext(), this);

        // Custom builds skip this step, so the service type keeps whatever value PathPointInfo
        // already holds.
        if (!FatosBuildConfig.build_custom) {

            siteManager.setM_nServiceType();
        }

        // Two build kinds set the key, referer and user agent straight away, without resolving the
        // service type from the site tables.
        if (FatosBuildConfig.m_strBuildKind.equals("TruckScania") || FatosBuildConfig.m_strBuildKind.equals("TataDaewoo")) {

            getRoutePathInfo();

            NativeNavi.nativeSetKeyString(getRoutePathInfo().m_strAPIKEY);

            NativeNavi.nativeSetApiReferer("http://mobile.navi.example");

            //wget 호출시 user agent 사전 설정.
            NativeNavi.nativeSetWgetSystemVersion(System.getProperty("http.agent"));

        } else {
            // The two resource arrays are parallel: the API key's position in info_site picks the
            // info_number entry at the same index, which is then parsed as the service type.
            String[] siteArrayString = this.context.getResources().getStringArray(R.array.info_site);
            String[] sitenumberArrayString = this.context.getResources().getStringArray(R.array.info_number);

            List<String> list = Arrays.asList(siteArrayString);
            getRoutePathInfo();
            // Example: if the key is the third entry of info_site, index 2 is used and
            // info_number[2] becomes PathPointInfo.m_nServiceType. A non-numeric entry there would
            // make Integer.parseInt throw during startup.
            if (list.contains(getRoutePathInfo().m_strAPIKEY)) {

                List<String> list_info = Arrays.asList(siteArrayString);
                getRoutePathInfo();
                int index = list_info.indexOf(getRoutePathInfo().m_strAPIKEY);

                // API 키에 해당하는 인덱스의 사이트 번호를 서비스 타입으로 사용한다.
                PathPointInfo.m_nServiceType = Integer.parseInt(sitenumberArrayString[index]);
                getRoutePathInfo();
                NativeNavi.nativeSetKeyString(getRoutePathInfo().m_strAPIKEY);

                NativeNavi.nativeSetApiReferer("http://mobile.navi.example");

                //wget 호출시 user agent 사전 설정.
                NativeNavi.nativeSetWgetSystemVersion(System.getProperty("http.agent"));

            } else {
                getRoutePathInfo();
                // For a key that is not in the table, the native layer returns a JSON description.
                // When it comes back empty, nothing in the branch below runs: no key, referer or
                // user agent is set, and the service type stays as it was.
                String apiKeyNew = NativeNavi.nativeGetSiteTypeKey(getRoutePathInfo().m_strAPIKEY);


                if (!TextUtils.isEmpty(apiKeyNew)) {
                    JSONObject siteTypeNew;
                    try {
                        siteTypeNew = new JSONObject(apiKeyNew);

                        siteTypeNew.optString("date", "");

                        getRoutePathInfo();
                        // A missing site_id yields -1, which matches none of the service-type
                        // cases in this class, so every later check on the type takes its default
                        // path.
                        PathPointInfo.m_nServiceType = siteTypeNew.optInt("site_id", -1);
                        apiRefererKey = siteTypeNew.optString("api_referer", "");

                    } catch (JSONException e) {
                        // A malformed string is only logged. The key and referer are still set
                        // below, with apiRefererKey possibly still empty and the service type
                        // unchanged.
                        e.printStackTrace();
                    }

                    getRoutePathInfo();
                    NativeNavi.nativeSetKeyString(getRoutePathInfo().m_strAPIKEY);
                    NativeNavi.nativeSetApiReferer(apiRefererKey);

                    //wget 호출시 user agent 사전 설정.
                    NativeNavi.nativeSetWgetSystemVersion(System.getProperty("http.agent"));
                }

            }
        }

        // The package name is passed as the app ID on every path, including when the key lookup
        // found nothing.
        NativeNavi.nativeSetAppID(getPackageName());


        siteManager.CheckExternalSDKVersion();

        if (posList != null)
            posList.clear();

        // Registers this object for activity callbacks. Only onActivityResumed and
        // onActivityStopped act on them, to track whether the trip report screen is showing.
        registerActivityLifecycleCallbacks(this);


        // 크래시 핸들러 등록
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler chains rather than replaces: the previous handler is captured first and
        // called after the flag is written, so the platform's normal crash handling still runs.
        // commit is used because the process may end right after the write.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // 크래시 발생 시, 플래그 저장
                getSharedPreferences("MyApp", MODE_PRIVATE)
                        .edit()
                        .putBoolean("KEY_APP_CRASHED", true)
                        .commit();

                // 기본 예외 처리기 호출
                if (defaultHandler != null) {
                    defaultHandler.uncaughtException(t, e);
                }

            }
        });



        ActivityHelper.setDismissKeyguard(context);

        // The two build flavors pass different screen size and scale arguments to AMapSCConfig.
        // Debug output is turned off in both cases.
        if (FatosBuildConfig.buildExternalSDKVersion) {
            AMapSCConfig.create(this, 720, 1280, 2.0, 0);
            AMapSCConfig.getInstance().setDebug(false);
        } else {
            AMapSCConfig.create(this, 800, 1280, 1.0, 0);
            AMapSCConfig.getInstance().setDebug(false);
        }


        updateManager = new UpdateManager(context);

        //여행일지 경로 설정.
        tripTempFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/Trip/Temp/";
        // The temp folder is a subfolder of the trip folder. saveTrip copies the temp file from
        // there into the trip folder under a timestamped name.
        curTripFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos/Trip/";

    }


    @Override
    public void onTerminate() {
        //대부분 종료되는 case에서는 호출 되지 않는다.
        NaviInterface.Release();
        super.onTerminate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// end -> 생명 주기 코드들 !!!
    //////////////////////////////////////////////////////////////////////


    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// 언어 관련 처리들
    //////////////////////////////////////////////////////////////////////
    public static final String[] LOCALE_NAME_LIST = new String[]{"ko", "en", "de", "fr", "nl", "zh", "ja", "vi", "th", "in"};


    /**
     * Independent of fatosLocale. updateLanguage sets fatosLocale and the process default locale,
     * but not this field.
     */
    private Locale locale;

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return this.locale;
    }
    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// end -> 언어 관련 처리들
    //////////////////////////////////////////////////////////////////////


    public static boolean m_bNaviCallbackFlag = false;
    public static Object m_Sync = new Object();


    /**
     * The one shared PathPointInfo. Its m_nServiceType is static on PathPointInfo and is read
     * through this instance to suffix storage files and entries, so changing the type makes data
     * saved under the old type invisible.
     */
    private static PathPointInfo routePathInfo = new PathPointInfo();


    public static PathPointInfo getRoutePathInfo() {
        return routePathInfo;
    }

    /**
     * Returns a label for the routing source in use, or "" before the native library is loaded.
     * For service type 34, m_nRPType 1 and 2 return their own labels, 0 falls through to the
     * default label, and other values give "". Types 26 and 48 map 0 to the default label and 1 to
     * their own. Type 2 always has its own label, and all other types give "".
     */
    public static String getServerText() {
        if (NativeNavi.isLoaded()) {
            getRoutePathInfo();
            if (34 == PathPointInfo.m_nServiceType) {
                if (getAppSettingInfo().m_nRPType != 0) {
                    if (getAppSettingInfo().m_nRPType == 1) {
                        return "ONEMAP";
                    }
                    if (getAppSettingInfo().m_nRPType == 2) {
                        return "ONEMAP+FATOS";
                    }
                    return "";
                }
            } else {
                getRoutePathInfo();
                // Nested checks: types 26 and 48 skip to the m_nRPType test below, type 2 returns
                // its label, and any other type returns "". For type 26 with m_nRPType 0, that
                // test is false, so control reaches the final default return.
                if (26 != PathPointInfo.m_nServiceType) {
                    getRoutePathInfo();
                    if (48 != PathPointInfo.m_nServiceType) {
                        getRoutePathInfo();
                        if (2 == PathPointInfo.m_nServiceType) {
                            return "TOP";
                        }
                        return "";
                    }
                }
                if (getAppSettingInfo().m_nRPType != 0) {
                    if (getAppSettingInfo().m_nRPType == 1) {
                        return "NOSTRA";
                    }
                    return "";
                }
            }
            return "FATOS";
        }
        return "";
    }

    /**
     * Cycles the stored m_nRPType and passes the matching auto-reroute value to FMInterface. Type
     * 34 steps 0 to 1 to 2 and back to 0, passing 26, 2 and 2. Types 26 and 48 step 0 to 1 and
     * back, passing 25 and 2. Other types, values outside these cycles and an unloaded native
     * library change nothing. The new value lives only in appSettingInfo until a save method
     * writes it.
     */
    public static void setRPType() {
        if (NativeNavi.isLoaded()) {
            getRoutePathInfo();
            if (34 == PathPointInfo.m_nServiceType) {
                switch (getAppSettingInfo().m_nRPType) {
                    case 0:
                        getAppSettingInfo().m_nRPType = 1;
                        FMInterface.setAutoReRouteforOnemap(26);
                        break;
                    case 1:
                        getAppSettingInfo().m_nRPType = 2;
                        FMInterface.setAutoReRouteforOnemap(2);
                        break;
                    case 2:
                        getAppSettingInfo().m_nRPType = 0;
                        FMInterface.setAutoReRouteforOnemap(2);
                        break;
                    default:
                        break;
                }
            } else {
                getRoutePathInfo();
                if (26 != PathPointInfo.m_nServiceType) {
                    getRoutePathInfo();
                    if (48 != PathPointInfo.m_nServiceType) {
                        return;
                    }
                }
                switch (getAppSettingInfo().m_nRPType) {
                    case 0:
                        getAppSettingInfo().m_nRPType = 1;
                        FMInterface.setAutoReRouteforOnemap(25);
                        break;
                    case 1:
                        getAppSettingInfo().m_nRPType = 0;
                        FMInterface.setAutoReRouteforOnemap(2);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Takes the FTNotiHandler singleton and builds the notification with an Intent aimed at
     * AMapMainActivity. getNotiHandler returns null until this has run.
     */
    public void createFatosNoti() {
        notiHandler = FTNotiHandler.getInstance(this);
        notiHandler.createFatosNotification(this, new android.content.Intent(this, AMapMainActivity.class));
    }

    private FTNotiHandler notiHandler = null;

    public FTNotiHandler getNotiHandler() {

        return this.notiHandler;
    }

    /**
     * Compares each running process name with packageName for exact equality. On recent Android
     * versions getRunningAppProcesses lists only the caller's own processes, so checking another
     * app's package usually gives false.
     */
    public static boolean isRunningProcess(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (final ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
            if (processInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses getPackageInfo only as an existence check; NameNotFoundException means the package is
     * not found. On Android 11 and later, package visibility rules can also hide an installed
     * package unless the manifest declares it.
     */
    public boolean isAppInstalled(String packageName) {
        PackageManager packageManager = getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    /**
     * Set on resume and cleared on stop, so the flag stays true while the trip report is paused
     * but still partly visible.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof AMapTripInfoActivity) {

            tripReportActivityVisible = true;

        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity instanceof AMapTripInfoActivity) {

            tripReportActivityVisible = false;

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Static and not tied to one activity instance, so it reflects the latest resume or stop of
     * any AMapTripInfoActivity.
     */
    private static boolean tripReportActivityVisible = false;

    public boolean isTripReportActivityVisible() {
        return tripReportActivityVisible;
    }

    /**
     * Same scan as the DtoPoiDistInfo overload: the fixed slots at 0 and 1 are skipped, and a
     * match needs exact equality of both dGuideX and dGuideY.
     */
    public boolean isAddedFavorite(Context context, DtoPoiInfo poi) {

        ArrayList<DtoPoiInfo> poidata = getFavoriteForAuto(context);

        boolean isFavorite = false;

        if (poidata == null || poidata.size() < 1) return false;

        for (int i = 2; i < poidata.size(); i++) {
            DtoPoiInfo favoritePoi = poidata.get(i);

            if (favoritePoi.dGuideX == poi.dGuideX && favoritePoi.dGuideY == poi.dGuideY) {
                isFavorite = true;
                break;
            }
        }
        return isFavorite;
    }


    private boolean zooming = false;

    public boolean isZooming() {
        return zooming;
    }

    public void setZooming(boolean zooming) {
        this.zooming = zooming;
    }

    /**
     * Returns nothing. It sets the static m_bIsHybridMode to true for service types 23, 27, 47,
     * 48, 49, 50 and 52, and to false for every other type.
     */
    public static void isHybridMode(int serviceType) {
        switch (serviceType) {

            case 23:
            case 27:
            case 52:
            case 47:
            case 48:
            case 49:
            case 50:

                m_bIsHybridMode = true;
                break;
            default:

                m_bIsHybridMode = false;
                break;
        }

    }

    /**
     * Sets m_bIsW3wUseSite to true only for service types 1 and 37. loadSettingInfoForAuto reads
     * this flag, so this must run before updateSettingInfo for those route-option overrides to
     * apply.
     */
    public void getW3WUseSite() {
        int serviceType = PathPointInfo.m_nServiceType;
        if (serviceType != 1 && serviceType != 37) {
            m_bIsW3wUseSite = false;
        } else {
            m_bIsW3wUseSite = true;
        }
    }

    /**
     * Target 0 edits slot 12 of the main arrays (type 20) and pushes them to m_MapHandle. Any
     * other target edits slot 12 of the move-map arrays (type 18) and pushes them to
     * m_MapMoveHandle. All other flags are sent as they currently stand.
     */
    public void updateDrawPoiObj(int _nTargetIdx, boolean _bFlag) {
        switch (_nTargetIdx) {

            case 0:
                this.mainMapObjVisible[12] = _bFlag;
                NativeNavi.nativeMapSetVisible(m_MapHandle, this.m_MainMapObjType, mainMapObjVisible);

                break;
            default:
                this.moveMapVisible[12] = _bFlag;
                NativeNavi.nativeMapSetVisible(m_MapMoveHandle, this.moveMapObjType, moveMapVisible);

                break;
        }
    }

    /**
     * Clamps the level to 0.75..18.5, so 20 becomes 18.5 and 0.5 becomes 0.75. It stores the
     * result as the main level for the main and research handles, or as the move level for the
     * move and auto-sub handles. Handles are compared in that order, so while several are still 0,
     * a 0 handle updates the main level. An unmatched handle is ignored.
     */
    public void setViewLevel(long handle, float level) {

        if (handle == ANaviApplication.m_MapHandle || handle == ANaviApplication.m_MapResearchHandle) {
            if (level > 18.5)
                level = (float) 18.5;

            if (level < 0.75)
                level = (float) 0.75;
            m_nCurMapLevel = level;
        } else if (handle == ANaviApplication.m_MapMoveHandle || handle == ANaviApplication.m_MapautoSubMap) {
            if (level > 18.5)
                level = (float) 18.5;

            if (level < 0.75)
                level = (float) 0.75;
            m_nCurMapMoveLevel = level;
        }
    }

    /**
     * Returns 0 for a handle that matches none of the four. setViewLevel never stores a level
     * below 0.75, so a 0 result marks that case.
     */
    public float getViewLevel(long handle) {
        if (handle == ANaviApplication.m_MapHandle || handle == ANaviApplication.m_MapResearchHandle) {
            return m_nCurMapLevel;
        } else if (handle == ANaviApplication.m_MapMoveHandle || handle == ANaviApplication.m_MapautoSubMap) {
            return m_nCurMapMoveLevel;
        } else
            return 0f;
    }

    public float getCurMapLevel() {
        return m_nCurMapLevel;
    }


    /**
     * Rounds the level to tenths, drops the tenths, then adds one and 0.5. For 3.2 that is 32
     * tenths, whole level 3, result 4.5; 16.9 gives 17.5. Anything that would go past 17.5 returns
     * 18.5, so 17.0 goes straight to 18.5. Levels below about 0.05 return 0.5, and Math.abs makes
     * a negative level behave like its magnitude.
     */
    public float getZoomInLevel(float level) {
        float resultLevel = 0.5f;

        int nLevel = (int) Math.abs(level * 10 + 0.5f);

        if (nLevel != 0) {
            resultLevel = 0.5f + (float) (nLevel / 10 + 1);
        } else {
            resultLevel = 0.5f;
        }

        if (resultLevel > 17.5f) {
            resultLevel = 18.5f;
        }


        return resultLevel;
    }

    /**
     * Truncates to tenths without rounding, drops the tenths, subtracts one and adds 0.5. So 17.5
     * gives 16.5, and 2.99 gives 1.5, while getZoomInLevel rounds 2.99 up to 4.5. A level from 1.0
     * to 1.99 gives 0.5, and results below 0, such as -0.5 computed for 0.75, become 0.75.
     */
    public float getZoomOutLevel(float level) {
        float resultLevel = 0.5f;
        int nLevel = (int) Math.abs(level * 10);


        resultLevel = 0.5f + ((nLevel / 10) - 1);

        if (resultLevel < 0.0f) {
            resultLevel = 0.75f;
        }

        return resultLevel;
    }

    public static WebView getWebView() {
        return webView;
    }

    public static void setWebView(WebView _webView) {
        webView = _webView;
    }


    /**
     * Builds two-color arrays for the route line, each with the chosen color followed by opaque
     * black. The alternative array repeats the chosen color, except for service types 34, 26 and
     * 48, which take a fixed resource color instead. Both arrays go to the main map only.
     */
    public void setMapRouteLineColor(int routeId, int routeColorInfo) {

        int main_route_color[] = new int[2];
        int main_route_color_alt[] = new int[2];

        main_route_color[0] = routeColorInfo;
        main_route_color[1] = Color.argb(255, 0, 0, 0);

        getRoutePathInfo();
        if (getRoutePathInfo().m_nServiceType != 34 && getRoutePathInfo().m_nServiceType != 26 && getRoutePathInfo().m_nServiceType != 48) {
            main_route_color_alt[0] = routeColorInfo;
        } else {
            main_route_color_alt[0] = getResources().getColor(R.color.onemap_non_sel_route);
        }
        main_route_color_alt[1] = Color.argb(255, 0, 0, 0);

        NativeNavi.nativeMapSetRoutelineColor(m_MapHandle, routeId, main_route_color, main_route_color_alt);

    }

    /**
     * Fills one-element arrays through the native call and formats y before x, with six decimals
     * and Locale.US so the decimal separator is always a dot. With no main map handle the arrays
     * stay 0 and the result is "0.000000,0.000000".
     */
    public String getMapLocation() {

        double[] x = new double[1];
        double[] y = new double[1];

        if (m_MapHandle != 0) {
            NativeNavi.nativeMapGetPosWGS84(m_MapHandle, x, y);
        }

        String mapPos = String.format(Locale.US, "%f,%f", y[0], x[0]);

        return mapPos;
    }
    public static final int LOCATION_GPS = 0;
    public static final int LOCATION_MOCK = 1;
    public static final long INIT_TRIP_HANDLE = -1L;
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAIL = -1;
    public static final int INIT_ERROR_BADPOS = 10;
    public static final int INIT_ERROR_EXPIRATION = 20;
    public static final int INIT_ERROR_SDLInit_Fail = 30;
    public static final int INIT_ERROR_SDLNetInit_Fail = 40;
    public static final int INIT_ERROR_Get_MapConfig_Fail = 50;
    public static final int INIT_ERROR_NEEDAPKUPDATE = 60;
    public static final int INIT_ERROR_LocalMode_Search_Fail = 70;
    public static final int INIT_ERROR_LocalMode_Rp_Fail = 80;
    public static final int INIT_ERROR_TileManager_Init_Fail = 90;
    public static final int INIT_ERROR_RouteModule_Init_Fail = 100;
    public static final int INIT_ERROR_Get_MapStyle_Fail = 110;
    public static final int INIT_ERROR_FONT_Move_Fail = 120;
    public static final int INIT_ERROR_FONT_Move_Fail2 = 130;
    public static final int INIT_ERROR_Get_DBVersion_Fail = 140;
    public static final int INIT_ERROR_Tmsdg_Protectarea_Fail = 150;
    public static final int INIT_ERROR_Get_Addrlite_Fail = 160;
    public static final int INIT_ERROR_Get_RgScript_Init_Fail = 170;
    public static final int INIT_ERROR_SDK_AUTH_FAILED = -12;
    public static final int INIT_ERROR_eDalError_Unknown = 1000;
    public static final int INIT_ERROR_eDalError_UserID = 1010;
    public static final int INIT_ERROR_eDalError_VersionInfo = 1020;
    public static final int INIT_ERROR_eDalError_VersionMashInfo = 1030;
    public static final int INIT_ERROR_eDalError_StyleInfo = 1040;
    public static final int INIT_ERROR_eDalError_StyleMashInfo = 1050;
    public static final int INIT_ERROR_eDalError_MapCfg = 1060;
    public static final int INIT_ERROR_eDalError_MapRes = 1070;
    public static final int INIT_ERROR_eDalError_AuthKey = 1080;
    public static final int INIT_ERROR_eDalError_SDI = 1090;
    public static final int INIT_ERROR_eDalError_RouteCfg = 1100;
    public static final int INIT_ERROR_eDalError_I18n = 1110;
    public static final int INIT_ERROR_eDalError_Voice = 1120;
    public static final int INIT_ERROR_eDalError_SearchEv = 1130;
    public static final int INIT_ERROR_eDalError_AddrLite = 1140;
    public static final int INIT_ERROR_eDalError_ProtectionArea = 1150;
    public static final int INIT_ERROR_eDalError_SearchFk = 1160;
    public static final int INIT_ERROR_eDalError_PipeLine = 1170;
    public static final int INIT_ERROR_eDalError_POIOe = 1180;
    public static final int INIT_ERROR_eDalError_SearchLa = 1190;
    public static final int INIT_ERROR_eDalError_LocalMap = 1200;
    public static final int INIT_ERROR_eDalError_LocalSearch = 1210;
    public static final int INIT_ERROR_eDalError_LocalRP = 1220;
    public static final int INIT_ERROR_eDalError_TileManager = 1230;
    public static final int INIT_ERROR_eDalError_Route = 1240;
    public static final int INIT_ERROR_eDalError_Search = 1250;

    /**
     * Written by setRouteData, then overwritten on each getRouteDataIsLocal call.
     */
    private boolean routeDataIsLocal;
    private String lastRpResult;
    /**
     * The left map moves from leftMapLevel toward leftTargetLevel by leftLevelStep on each
     * smoothAdjustLeftLevel call. A step of 0 means no stepping is in progress.
     */
    private float leftMapLevel = 17.0f;
    private float leftTargetLevel = 17.0f;
    private float leftLevelStep = 0.0f;
    private float rightLevelStep = 0.0f;

    public static String m_strModel = "";
    public static String m_strVin = "";
    public static String m_strOpratCd = "";
    public static String m_strBizRegNo = "";
    public static String m_strCenterNo = "";
    public static String m_strIMEI = "";
    public static String m_strCarRegNo = "";
    public static String m_strTelNo = "";
    public static String m_strKSLinkID = "";

    public static String m_strTrnspID = "";
    public static int m_nTrnspStartKind = -1;
    public static int m_nTrnspFinishKind = -1;
    public static int m_nTrnspCancelKind = -1;

    public static int m_nFatosAutoApp_Interface = -1;

    public static int m_CarUTurn;
    public static double m_CarLength;
    public static double m_CarHeight;
    public static double m_CarWeight;

    public static GPSService.GPSServiceListener m_GPSServiceListener;

    private PoiPositionInfo poiPositionInfo = new PoiPositionInfo();
    public static volatile float m_fScreenX = (float) 0.5;
    public static volatile float m_fScreenY = (float) 0.7;

    /**
     * volatile makes a write from one thread visible to reads on another without a lock.
     * setViewLevel writes these values only within 0.75..18.5.
     */
    public volatile float m_nCurMapLevel = 17.5f; // 지도 레벨
    public volatile float m_nCurMapMoveLevel = 17.5f; // 지도 레벨
    public volatile int m_nCurMapMode = 0;
    public volatile int m_nBeforeMapMode = 0;

    public volatile boolean m_bFastZoomInOut = false;
    public volatile int m_nCurrentSpeed = 0;

    public int getM_nCurrentSpeed() {
        return m_nCurrentSpeed;
    }

    /**
     * Native map handles, all starting at 0. The code here passes them to NativeNavi as they are,
     * and getMapLocation skips its native call while the main handle is still 0.
     */
    public static long m_MapHandle = 0;
    public static long m_MapMoveHandle = 0;
    public static long m_SubMapHandle = 0;
    public static long m_MapRouteSummaryHandle = 0;
    public static long m_MapResearchHandle = 0;
    public static long m_MapautoSubMap = 0;

    public static long m_TripHandle = ANaviApplication.INIT_TRIP_HANDLE;

    public static int m_nTotalRouteDist = 0;

    private poiDataItemDetailList externalRouteData = new poiDataItemDetailList();
    private DtoPoiInfo externalFATOSautoRouteData = new DtoPoiInfo();
    private saveEVSearchOptionList appEvSearchOption = new saveEVSearchOptionList();
    private String externalRouteDatas;
    public boolean m_bViewPoiPosition = false;
    public boolean m_bStartPoiPosition = false;
    public boolean m_bStartSetMode = false;
    private int externalCallMode = -1;


    private boolean externalCallFatos = false;
    private int selRouteOption;

    private int selRouteFeeOption;

    /**
     * Default label until setM_nSelRouteOption is first called; from then on it is rebuilt from
     * string resources each time.
     */
    private String selRouteInfoName = "추천1";
    private int selRouteColorInfo = R.color.fmp_route_option_1;

    public static final int MAX_VIA_COUNT = 30;
    public static boolean m_bSaveTripInfoProgress = false;

    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// 맵 팝업 선조치 요소
    //////////////////////////////////////////////////////////////////////
    public static int m_nSelectTab = -1; //선택 탭 구분

    public static boolean m_bNewRouteSummary = false;
    public static boolean m_bSelectStartRG = false;

    public static final int SHOW_UI_CARVATA = 0;
    public static final int HIDE_UI_CARVATA = 1;
    public static final int SHOW_UI_CENTER_CARVATA = 2;
    public static final int HIDE_UI_CENTER_CARVATA = 3;
    
	public static final int FATOS_MODE = 0;
	public static final int GOOGLE_MODE = 1;
	public static final int TMAP_MODE = 2;
	public static final int NAVER_MODE = 3;
	
	public static final int TMAP_SEARCH_MODE = 1;
	public static final int ALL_SEARCH_MODE = 2;
	public static final int FATOS_SEARCH_MODE = 0;
	
	public static final int DEV_MODE = 4; //개발자 전용 모드.
	public static final int FAAI_MAP_MODE_MOVE = 0;

    public static boolean m_bIsEVSimulMode = false;
    public static boolean m_bIsEVPopupSimulMode = false;
    public static int m_nMuteVolume = 0;
    //////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////// 맵 팝업 선조치 요소
    //////////////////////////////////////////////////////////////////////


    public static boolean m_bIsHybridMode; //하이브리드 사용 사이트 일때만 true 처리.

    public final static int LOCAL_ROUTE_MODE = 5; //하이브리드 용 로컬 루트 계산 모드 확장.
    private int locationMode = LOCATION_GPS;
    private ByteArrayOutputStream routeData;

    private boolean saveGpsLogEnabled = false;

    public boolean getEnableSaveGPSLog() {
        return saveGpsLogEnabled;
    }

    public void setEnableSaveGPSLog(boolean saveGpsLogEnabled) {
        this.saveGpsLogEnabled = saveGpsLogEnabled;
    }

    /**
     * setRgData replaces the object, so references obtained from rgData() before that call keep
     * pointing at the old one.
     */
    private RgDataContext rgDataContext = new RgDataContext();

    public boolean IsSimulateMode() {
        return simulateMode;
    }

    public RgDataContext rgData() {
        return rgDataContext;
    }

    public void setRgData(RgDataContext rgData) {
        this.rgDataContext = rgData;
    }

    public static boolean m_bIsW3wUseSite = false;
    public static String m_strW3wText = "";  //검색시 w3w 검색으로 들어왔으면 default로 해당 text 넣어주기

    public static final int SDI_TYPE_1 = 1;    //과속미포함
    public static final int SDI_TYPE_2 = 2;    //과속포함
    public static final int SDI_TYPE_3 = 3;    //과속기능
    public static final int SDI_TYPE_4 = 4;    //단속과속
    public static final int SDI_TYPE_5 = 5;    //구간단속

    /**
     * Indexed by the same code as SDI_ATTR_LIST. Both hold 36 entries, so an index that is valid
     * in one is valid in the other.
     */
    public static int[] SDI_IMG_LIST = new int[]{
            R.drawable.c_0, R.drawable.c_0, R.drawable.c_0, R.drawable.c_11, R.drawable.c_4, R.drawable.c_2,
            R.drawable.c_8, R.drawable.c_0, R.drawable.c_7, R.drawable.c_m_0, R.drawable.c_9, R.drawable.c_9,
            R.drawable.c_12, R.drawable.c_3, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1,
            R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1,
            R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1,
            R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1, R.drawable.c_1
    };

    /**
     * Image table for auto builds, parallel to SDI_ATTR_LIST_FOR_AUTO. Both hold 69 entries, 42 in
     * the first rows and 27 traffic signs after them, and SDI_IMG_LIST_FOR_AUTO_ENG must keep that
     * same length.
     */
    public static int[] SDI_IMG_LIST_FOR_AUTO = new int[]{

            R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_2_pnd, R.drawable.c_3_pnd, R.drawable.c_4_pnd, R.drawable.c_5_pnd,
            R.drawable.c_6_pnd, R.drawable.c_7_pnd, R.drawable.c_8_pnd, R.drawable.c_m_0, R.drawable.c_10_pnd, R.drawable.c_11_pnd,
            R.drawable.c_12_pnd, R.drawable.c_13_pnd, R.drawable.c_14_pnd, R.drawable.c_15_pnd, R.drawable.c_16_pnd, R.drawable.c_17_pnd,
            R.drawable.c_18_pnd, R.drawable.c_19_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd,
            R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd,
            R.drawable.c_30_pnd, R.drawable.c_31_pnd, R.drawable.c_32_pnd, R.drawable.c_33_pnd, R.drawable.c_34_pnd, R.drawable.c_35_pnd,
            R.drawable.c_36_pnd, R.drawable.c_37_pnd, R.drawable.c_38_pnd, R.drawable.c_39_pnd, R.drawable.c_40_pnd, R.drawable.c_40_pnd,
            R.drawable.traffic_signs01, R.drawable.traffic_signs02, R.drawable.traffic_signs03,
            R.drawable.traffic_signs04, R.drawable.traffic_signs05, R.drawable.traffic_signs06,
            R.drawable.traffic_signs07, R.drawable.traffic_signs08, R.drawable.traffic_signs09,
            R.drawable.traffic_signs10, R.drawable.traffic_signs11, R.drawable.traffic_signs12,
            R.drawable.traffic_signs13, R.drawable.traffic_signs14, R.drawable.traffic_signs15,
            R.drawable.traffic_signs16, R.drawable.traffic_signs17, R.drawable.traffic_signs18,
            R.drawable.traffic_signs19, R.drawable.traffic_signs20, R.drawable.traffic_signs21,
            R.drawable.traffic_signs22, R.drawable.traffic_signs23, R.drawable.traffic_signs24,
            R.drawable.traffic_signs25, R.drawable.traffic_signs26, R.drawable.traffic_signs27

    };

    /**
     * Same 69 positions as SDI_IMG_LIST_FOR_AUTO, with _eng images swapped in at a few of them, so
     * the same index selects the matching picture in either table.
     */
    public static int[] SDI_IMG_LIST_FOR_AUTO_ENG = new int[]{

            R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_2_pnd, R.drawable.c_3_pnd, R.drawable.c_4_pnd, R.drawable.c_5_pnd,
            R.drawable.c_6_pnd, R.drawable.c_7_pnd_eng, R.drawable.c_8_pnd, R.drawable.c_m_0, R.drawable.c_10_pnd, R.drawable.c_11_pnd,
            R.drawable.c_12_pnd, R.drawable.c_13_pnd_eng, R.drawable.c_14_pnd, R.drawable.c_15_pnd, R.drawable.c_16_pnd_eng, R.drawable.c_17_pnd_eng,
            R.drawable.c_18_pnd_eng, R.drawable.c_19_pnd_eng, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd,
            R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd, R.drawable.c_1_pnd,
            R.drawable.c_30_pnd, R.drawable.c_31_pnd, R.drawable.c_32_pnd_eng, R.drawable.c_33_pnd, R.drawable.c_34_pnd_eng, R.drawable.c_35_pnd,
            R.drawable.c_36_pnd, R.drawable.c_37_pnd, R.drawable.c_38_pnd, R.drawable.c_39_pnd, R.drawable.c_40_pnd, R.drawable.c_40_pnd,
            R.drawable.traffic_signs01, R.drawable.traffic_signs02, R.drawable.traffic_signs03,
            R.drawable.traffic_signs04, R.drawable.traffic_signs05, R.drawable.traffic_signs06,
            R.drawable.traffic_signs07, R.drawable.traffic_signs08, R.drawable.traffic_signs09,
            R.drawable.traffic_signs10, R.drawable.traffic_signs11, R.drawable.traffic_signs12,
            R.drawable.traffic_signs13, R.drawable.traffic_signs14, R.drawable.traffic_signs15,
            R.drawable.traffic_signs16, R.drawable.traffic_signs17, R.drawable.traffic_signs18,
            R.drawable.traffic_signs19, R.drawable.traffic_signs20, R.drawable.traffic_signs21,
            R.drawable.traffic_signs22, R.drawable.traffic_signs23, R.drawable.traffic_signs24,
            R.drawable.traffic_signs25, R.drawable.traffic_signs26, R.drawable.traffic_signs27

    };

    /**
     * Each index gives the SDI_TYPE_* class for the image at the same index of SDI_IMG_LIST.
     */
    public static int[] SDI_ATTR_LIST = new int[]{
            SDI_TYPE_1, SDI_TYPE_1, SDI_TYPE_1, SDI_TYPE_2, SDI_TYPE_2, SDI_TYPE_3,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_1, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_2, SDI_TYPE_4, SDI_TYPE_5, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4
    };


    /**
     * Attribute table for the two auto image lists, with 69 entries to match them.
     */
    public static int[] SDI_ATTR_LIST_FOR_AUTO = new int[]{
            SDI_TYPE_1, SDI_TYPE_1, SDI_TYPE_4, SDI_TYPE_2, SDI_TYPE_2, SDI_TYPE_3,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_1, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_2, SDI_TYPE_4, SDI_TYPE_5, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_5, SDI_TYPE_5, SDI_TYPE_5, SDI_TYPE_5, SDI_TYPE_5, SDI_TYPE_5,
            SDI_TYPE_5, SDI_TYPE_5, SDI_TYPE_1, SDI_TYPE_1, SDI_TYPE_1, SDI_TYPE_1,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4,
            SDI_TYPE_4, SDI_TYPE_4, SDI_TYPE_4
    };

    public static int m_nDimenValue = 0;


    public static final float FATOS_SUBMAP_SCALE = 0.57f;

    /**
     * 0.000621371 is miles per meter, 0.6214 is miles per kilometer, and 3.28084 is feet per
     * meter.
     */
    public static final float MITOMETER = (float) 0.000621371;
    public static final float MITOKILOMETER = (float) 0.6214;
    public static final float MITOFIT = (float) 3.28084;

    public int m_nScreenWidth = 0;
    public int m_nScreenHeight = 0;
    public double m_dDpi = 0;


    public static float[] m_arrMapLevelTable = new float[15];
    public static final String DATABASE_NAME = "fatosmap.sqlite";

    public static final int UI_NORMAL_DRIVE_MODE = 3;
    public static final int UI_SHOW_MAP_MODE = 4;

    //순서 지켜주세요!!! 팝업 안 보입니다
    private boolean[] moveMapVisible = new boolean[]{false, false, false, false, false,
            false, false, false, false, false,
            false, false, true, false, false
    };

    public float m_fCenterX = 0.0f;
    public float m_fCenterY = 0.0f;

    /**
     * Paired index by index with moveMapVisible, 15 entries each. Slot 12 is type 18, the only
     * slot visible by default and the one updateDrawPoiObj toggles.
     */
    private int[] moveMapObjType = new int[]{3, 5, 6, 7, 10, 4, 12, 13, 0, 15, 8, 17, 18, 14, 19};

    public boolean m_bTwoTouchMode = false;//2touch event. (한개손가락 터치와 두개손가락터치 구분)
    public int m_nMapWidth = 0;
    public int m_nMapHeight = 0;
    public static long m_uTickUserActionListView = 0;

    public void setRightMapLevel(float level) {
        rightMapLevel = level;
    }

    private float rightMapLevel;

    public float getRightMapLevel() {
        return rightMapLevel;
    }

    public void setRightTargetLevel(float level) {
        this.rightTargetLevel = level;
    }

    public float getRightTargetLevel() {
        return rightTargetLevel;
    }

    public float getLeftLevelStep() {
        return leftLevelStep;
    }

    public float getRightLevelStep() {
        return rightLevelStep;
    }

    /**
     * Jumps immediately: the level, the target and the step all change together, which cancels any
     * stepping in progress.
     */
    public void setLeftMapLevel(float level) {
        this.leftMapLevel = level;
        this.leftTargetLevel = level;
        leftLevelStep = 0;
    }

    public float getLeftMapLevel() {
        return leftMapLevel;
    }

    /**
     * Chooses the direction by comparing the new level with the previous target, not with the
     * current map level. Raising clamps to maxZoomLevel and sets a positive step; lowering clamps
     * to minZoomLevel and sets a negative step. Each step is one thirtieth of the distance still
     * to go.
     */
    public void setLeftTargetLevel(float level) {
        float t = level;

        if (leftTargetLevel < t) {
            this.leftTargetLevel = level;
            float fmax = this.maxZoomLevel;

            if (fmax <= level) {
                leftTargetLevel = fmax;
            }

            // Example: map 17, old target 17, new level 18 with max 18 gives a step of 1/30, about
            // 0.0333. If the map is already at 18, the step is 0.
            float step = leftTargetLevel - leftMapLevel;
            if (step > 0)
                leftLevelStep = step / 30.0f;
            else
                leftLevelStep = 0;
        } else {
            this.leftTargetLevel = level;
            float fmin = this.minZoomLevel;

            if (fmin >= level) {
                leftTargetLevel = fmin;
            }

            // The step set here is negative. step > 0 only checks that the current level is above
            // the new target; otherwise the step becomes 0.
            float step = leftMapLevel - leftTargetLevel;
            if (step > 0)
                leftLevelStep = (leftTargetLevel - leftMapLevel) / 30.0f;
            else
                leftLevelStep = 0;
        }

    }

    public float getLeftTargetLevel() {
        return leftTargetLevel;
    }

    /**
     * Called once per frame. The end check comes before the add, so one call can leave the level
     * past the target by less than one step, and the next call snaps it exactly. Starting from 17,
     * thirty steps of about 0.0333 may leave the level a hair off 18 until that snap. With a step
     * of 0, the level snaps up to the target when at or below it, and otherwise stays put.
     */
    public float smoothAdjustLeftLevel() {
        if (leftLevelStep > 0) {
            if (this.leftMapLevel >= leftTargetLevel) {
                this.leftMapLevel = leftTargetLevel;
            } else {
                this.leftMapLevel += leftLevelStep;
            }
        } else {
            if (this.leftMapLevel <= leftTargetLevel) {
                this.leftMapLevel = leftTargetLevel;
            } else {
                this.leftMapLevel += leftLevelStep;
            }
        }

        return this.leftMapLevel;
    }

    /**
     * Same stepping rule as smoothAdjustLeftLevel, applied to rightMapLevel, rightTargetLevel and
     * rightLevelStep.
     */
    public float smoothAdjustRightLevel() {
        if (rightLevelStep > 0) {
            if (this.rightMapLevel >= rightTargetLevel) {
                this.rightMapLevel = rightTargetLevel;
            } else {
                this.rightMapLevel += rightLevelStep;
            }
        } else {
            if (this.rightMapLevel <= rightTargetLevel) {
                this.rightMapLevel = rightTargetLevel;
            } else {
                this.rightMapLevel += rightLevelStep;
            }
        }

        return this.rightMapLevel;
    }

    /**
     * Lowers the target by one level, clamped to minZoomLevel, and sets a negative step so the map
     * reaches it in 30 calls. Example: level and target 17 with min 2 gives target 16 and a step
     * of about -0.0333.
     */
    public void setLeftMapZoomIn() {
        this.leftTargetLevel--;
        float fmin = this.minZoomLevel;

        if (fmin >= leftTargetLevel) {
            leftTargetLevel = fmin;
        }

        float step = leftMapLevel - leftTargetLevel;
        if (step > 0)
            leftLevelStep = (leftTargetLevel - leftMapLevel) / 30.0f;
        else
            leftLevelStep = 0;
    }

    /**
     * Mirror of setLeftMapZoomIn: raises the target by one level, clamped to maxZoomLevel, with a
     * positive step. When the map already sits at the maximum, the step becomes 0.
     */
    public void setLeftMapZoomOut() {
        this.leftTargetLevel++;
        float fmax = this.maxZoomLevel;

        if (fmax <= leftTargetLevel) {
            leftTargetLevel = fmax;
        }


        float step = leftTargetLevel - leftMapLevel;
        if (step > 0)
            leftLevelStep = step / 30.0f;
        else
            leftLevelStep = 0;
    }

    /**
     * Moves only the right target, clamped to minZoomLevel. Unlike the left-hand version, it
     * leaves rightLevelStep as it is.
     */
    public void setRightMapZoomIn() {
        this.rightTargetLevel--;
        float fmin = this.minZoomLevel;

        if (fmin >= rightTargetLevel) {
            rightTargetLevel = fmin;
        }
    }

    /**
     * Raises the right target by one level, clamped to maxZoomLevel, and does not change
     * rightLevelStep.
     */
    public void setRightMapZoomOut() {
        this.rightTargetLevel++;
        float fmax = this.maxZoomLevel;

        if (fmax <= rightTargetLevel) {
            rightTargetLevel = fmax;
        }
    }

    /**
     * Stores the route stream and the local flag together. A later getRouteDataIsLocal call
     * recomputes the flag from settings and overwrites it.
     */
    public void setRouteData(ByteArrayOutputStream route, boolean isLocalRoute) {
        this.routeData = route;
        routeDataIsLocal = isLocalRoute;
    }

    private UpdateManager updateManager;

    public UpdateManager getM_UpdateManager() {
        return updateManager;
    }

    private static WebView webView = null;

    public RouteListenerCallback getRouteListenerCallback() {
        return routeListenerCallback;
    }

    public void setRouteListenerCallback(RouteListenerCallback routeListenerCallback) {
        this.routeListenerCallback = routeListenerCallback;
    }

    private RouteListenerCallback routeListenerCallback = null;

    ///////////////////////////////////////
    ///////////////////////////////////////
    //////////여행일지 세팅 관련 설정 ////////
    ///////////////////////////////////////
    private String curTripFileName;
    private String tripTempFilePath;
    private String curTripFilePath;
    private String tripTempFileName = "tripdrive.tri";

    public String getCurTripFilePath() {
        return curTripFilePath;
    }

    public String getCurTripFileName() {
        return this.curTripFileName;
    }

    public String getTripTempFilePath() {
        return tripTempFilePath;
    }

    public String getTripTempFileName() {

        return tripTempFileName;
    }

    /**
     * Creates the temp trip file only for non-local routes; with isLocal true, nothing is created.
     */
    public void createTrip(boolean isLocal) {
        if (!isLocal) {
            AMapUtil.createTripInfoFile(getTripTempFilePath(), getTripTempFileName());
        }
    }

    /**
     * Names the saved copy from the current time in yyyyMMddHHmmss form, then an underscore, the
     * next trip ID and .tri, and copies the temp file under that name. getTripID advances the
     * stored counter, so each save uses up an ID. The progress flag is cleared after the copy call
     * returns.
     */
    public void saveTrip() {

        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        curTripFileName = sdfNow.format(date) + "_" + getTripID(context) + ".tri";
        AMapUtil.copyTripFile(tripTempFilePath, curTripFilePath, tripTempFileName, curTripFileName);

        m_bSaveTripInfoProgress = false;

    }

    public void saveTripID(Context context, int tripID) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(TRIP_ID_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        getRoutePathInfo();
        editor.putInt(TRIP_ID_DATA + routePathInfo.m_nServiceType, tripID);
        editor.commit();
    }

    /**
     * When a counter is stored, this returns the stored value plus one and saves that new value.
     * On the first call for a service type, it stores 1 and returns 0.
     */
    public int getTripID(Context context) {
        int whichTripID = 0;

        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(TRIP_ID_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

        if (sharedPref.contains(TRIP_ID_DATA + routePathInfo.m_nServiceType)) {
            getRoutePathInfo();
            whichTripID = sharedPref.getInt(TRIP_ID_DATA + routePathInfo.m_nServiceType, 0) + 1;
            saveTripID(context, whichTripID);
        } else {
            saveTripID(this.context, 1);
        }

        return whichTripID;
    }

    /**
     * Loads settings into the static appSettingInfo from the auto store or the regular store,
     * depending on the build. When nothing is stored, it writes defaults through
     * settingInfoDefault and loads again.
     */
    public void updateSettingInfo() {
        if (FatosBuildConfig.buildFATOSauto) {
            ANaviApplication.appSettingInfo = loadSettingInfoForAuto(context);
            if (ANaviApplication.appSettingInfo == null) {
                settingInfoDefault();
                ANaviApplication.appSettingInfo = loadSettingInfoForAuto(context);
            } else {
                saveSettingInfoList nSettingListPresent = new saveSettingInfoList();
                saveSettingInfoList nSettingListDefault = ANaviApplication.appSettingInfo;

                // A stored object whose SDI flag array length differs from a fresh default is
                // passed to changeSettingInfo on a new default instance; when the lengths are
                // equal, that step is skipped.
                if (nSettingListDefault.m_arSDIEnable.length != nSettingListPresent.m_arSDIEnable.length) {
                    nSettingListPresent.changeSettingInfo(nSettingListDefault);
                }
            }

        } else {

            ANaviApplication.appSettingInfo = getSettingInfo(context);
            if (ANaviApplication.appSettingInfo == null) {
                settingInfoDefault();
                ANaviApplication.appSettingInfo = getSettingInfo(context);
            } else {
                saveSettingInfoList nSettingListPresent = new saveSettingInfoList();
                saveSettingInfoList nSettingListDefault = ANaviApplication.appSettingInfo;

                if (nSettingListDefault.m_arSDIEnable.length != nSettingListPresent.m_arSDIEnable.length) {
                    nSettingListPresent.changeSettingInfo(nSettingListDefault);
                }
            }
        }

    }

    // 저장된 설정값 읽어오기
    public saveSettingInfoList getSettingInfo(Context context) {
        // Returns null when nothing is stored. A loaded object gets in-memory adjustments that are
        // not written back until it is saved.
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(SETTING_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        saveSettingInfoList settinginfo = null;

        if (sharedPref.contains(SETTING_DATA + routePathInfo.m_nServiceType)) {
            getRoutePathInfo();
            String result = sharedPref.getString(SETTING_DATA + routePathInfo.m_nServiceType, null);
            Gson gson = new Gson();
            settinginfo = gson.fromJson(result, saveSettingInfoList.class);

            getRoutePathInfo();
            // Type 41 always gets route option 1, whatever was stored.
            if (routePathInfo.m_nServiceType == 41) {
                settinginfo.m_nAutoLabRouteOption = 1;
            }


            settinginfo.m_bDrawPassRouteLine = false;
            // Loading settings also sets the current map mode and makes m_nBeforeMapMode equal to
            // it, which ChangeMapViewMode restores in working mode.
            m_nCurMapMode = settinginfo.m_nMapViewMode;
            if (m_nCurMapMode != m_nBeforeMapMode)
                m_nBeforeMapMode = m_nCurMapMode;
        }

        return settinginfo;
    }

    // 저장된 오토 설정값 읽어오기
    private saveSettingInfoList loadSettingInfoForAuto(Context context) {

        // Picks the store by service type: types 12 and 9 have their own files, and every other
        // type uses the shared auto file. saveSettingInfoForAuto picks the same way, and the two
        // must stay in step or saved settings are not found. Returns null when the chosen entry is
        // missing, before any override runs.
        saveSettingInfoList settinginfo = null;
        switch (getRoutePathInfo().m_nServiceType) {

            case 12: {
                getRoutePathInfo();
                SharedPreferences sharedPref = context.getSharedPreferences(SETTING_HYNIX_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

                if (sharedPref.contains(SETTING_HYNIX_DATA + routePathInfo.m_nServiceType)) {
                    getRoutePathInfo();
                    String result = sharedPref.getString(SETTING_HYNIX_DATA + routePathInfo.m_nServiceType, null);
                    Gson gson = new Gson();
                    settinginfo = gson.fromJson(result, saveSettingInfoList.class);


                } else {
                    return null;
                }

                break;
            }

            case 9: {
                getRoutePathInfo();
                SharedPreferences sharedPref = context.getSharedPreferences(SETTING_KFIRE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

                if (sharedPref.contains(SETTING_KFIRE_DATA + routePathInfo.m_nServiceType)) {
                    getRoutePathInfo();
                    String result = sharedPref.getString(SETTING_KFIRE_DATA + routePathInfo.m_nServiceType, null);
                    Gson gson = new Gson();
                    settinginfo = gson.fromJson(result, saveSettingInfoList.class);


                } else {
                    return null;
                }

                break;
            }


            default: {
                getRoutePathInfo();
                SharedPreferences sharedPref = context.getSharedPreferences(SETTING_AUTO_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

                if (sharedPref.contains(SETTING_AUTO_DATA + routePathInfo.m_nServiceType)) {
                    getRoutePathInfo();
                    String result = sharedPref.getString(SETTING_AUTO_DATA + routePathInfo.m_nServiceType, null);
                    Gson gson = new Gson();
                    settinginfo = gson.fromJson(result, saveSettingInfoList.class);

                } else {
                    return null;
                }

                break;
            }
        }


        // The overrides below are applied after every successful load and are not written back:
        // route option 1 for type 41, no pass-route line, route options for W3W sites and type 20,
        // local-only routing, and the guide flag for one build kind.
        getRoutePathInfo();
        if (getRoutePathInfo().m_nServiceType == 41) {
            settinginfo.m_nAutoLabRouteOption = 1;
        }


        settinginfo.m_bDrawPassRouteLine = false;
        // m_bIsW3wUseSite comes from getW3WUseSite. Both this branch and the type-20 branch enable
        // route options 0 and 5 out of seven.
        if (m_bIsW3wUseSite) {
            settinginfo.m_nCycleReRouteOption = 1;
            settinginfo.m_bFatosGuide = false;
            settinginfo.m_arRouteOptionEnable = new boolean[]{true, false, false, false, false, true, false};
        } else if (getRoutePathInfo().m_nServiceType == 20) {
            settinginfo.m_nCurSelectRouteOption = 2;
            settinginfo.m_arRouteOptionEnable = new boolean[]{true, false, false, false, false, true, false};
        }

        // With m_nRouteComm set to 2, getRouteDataIsLocal always reports local routing.
        if (FatosBuildConfig.m_bOnlyLocal) {
            settinginfo.m_nRouteComm = 2;
        }

        if (FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
            settinginfo.m_bFatosGuide = true;
        }

        // 서비스 타입별 차량 정보 기본값 보정
        getRoutePathInfo();
        // Stored m_nCarInfo values of 100 or more are kept, and lower ones are replaced by the
        // type's default. Example: type 33 with stored car info 5 ends with 101, m_nTruckCarType 1
        // and m_nOilInfo 2. Types 1 and 33 set the truck type even when the car info is kept, and
        // an oil info of 2 keeps setMainMapOption from showing the EV layer.
        int serviceType = getRoutePathInfo().m_nServiceType;
        if (serviceType == 49) {
            if (settinginfo.m_nCarInfo < 100) {
                settinginfo.m_nCarInfo = 112;
            }
        } else if (serviceType == 48 || serviceType == 53 || serviceType == 52
                || serviceType == 27 || serviceType == 51) {
            if (settinginfo.m_nCarInfo < 100) {
                settinginfo.m_nCarInfo = 101;
            }
        } else if (serviceType == 20) {
            if (settinginfo.m_nCarInfo < 100) {
                settinginfo.m_nCarInfo = 111;
            }
        } else if (serviceType == 47 || serviceType == 50) {
            if (settinginfo.m_nCarInfo < 100) {
                settinginfo.m_nCarInfo = 112;
            }
        } else if (serviceType == 1) {
            if (settinginfo.m_nCarInfo < 100) {
                settinginfo.m_nCarInfo = 101;
            }
            settinginfo.m_nTruckCarType = 1;
        } else if (serviceType == 33) {
            if (settinginfo.m_nCarInfo < 100) {
                settinginfo.m_nCarInfo = 101;
            }
            settinginfo.m_nTruckCarType = 1;
            settinginfo.m_nOilInfo = 2;
        }


        return settinginfo;
    }

    /**
     * Applies the stored language everywhere a locale matters here: the fatosLocale field, the
     * native layer, both resource objects, the TTS engine when one exists, and the JVM default
     * locale. It requires settings to be loaded first.
     */
    public void updateLanguage() {
        getFatosLocale();
        // m_nDefaultLanguage must lie in 0..9, the indexes of LOCALE_NAME_LIST, or the lookup
        // throws. Example: 1 gives "en".
        String strLang = LOCALE_NAME_LIST[getAppSettingInfo().m_nDefaultLanguage];
        Locale LocaleBuf = new Locale(strLang);

        setFatosLocale(LocaleBuf);

        Configuration config = new Configuration();
        config.locale = LocaleBuf;

        int returndata = getAppSettingInfo().m_nDefaultLanguage;//국가별 언어코드.

        String strLanguage = LocaleBuf.getLanguage();

        getRoutePathInfo();
        // The native layer receives the numeric index, the language code and the current service
        // type.
        NaviInterface.SetLanguage(returndata, strLanguage, getRoutePathInfo().m_nServiceType);

        // Both the application resources and the base-context resources are updated, so strings
        // loaded through either context follow the new locale.
        getApplicationContext().getResources().updateConfiguration(config, null);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        if (TTSEngine.getInstance() != null) {
            TTSEngine.getInstance().setLocale(LocaleBuf);
        }

        // Changing the default locale also affects any later formatting that relies on the
        // default, such as the date format in saveTrip.
        Locale.setDefault(LocaleBuf);
    }

    //전비앱 설정값 설정
    public void updateEVSearchOptionInfo() {
        // Loads the EV search options. When none are stored, it writes an empty default first and
        // then loads that, so appEvSearchOption ends non-null unless the reload fails too.
        this.appEvSearchOption = loadEVSearchOption(context);
        if (this.appEvSearchOption == null) {
            saveEmptyEVSearchOption();
            this.appEvSearchOption = loadEVSearchOption(context);
        }
    }

    public saveEVSearchOptionList getAppEvSearchOption() {
        return appEvSearchOption;
    }

    private saveEVSearchOptionList loadEVSearchOption(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(EV_SEARH_OPTION_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

        getRoutePathInfo();
        if (sharedPref.contains(EV_SEARH_OPTION_DATA + routePathInfo.m_nServiceType)) {
            getRoutePathInfo();
            String result = sharedPref.getString(EV_SEARH_OPTION_DATA + routePathInfo.m_nServiceType, null);
            return new Gson().fromJson(result, saveEVSearchOptionList.class);
        }
        return null;
    }

    private void saveEmptyEVSearchOption() {
        saveEVSearchOptionList option = new saveEVSearchOptionList();
        savePreferEVSearchOptionInfo(context, option);
    }

    /**
     * Reports false both when the user declined and when nothing has been saved yet.
     */
    public boolean getAgreePosInfo(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(AGREE_POS_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);

        boolean agreeBool = false;


        if (sharedPref.contains(AGREE_POS_DATA + routePathInfo.m_nServiceType)) {
            getRoutePathInfo();
            agreeBool = sharedPref.getBoolean(AGREE_POS_DATA + routePathInfo.m_nServiceType, false);
        }

        return agreeBool;
    }


    public void saveAgreePosInfo(Context context, boolean agree) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(AGREE_POS_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        getRoutePathInfo();
        editor.putBoolean(AGREE_POS_DATA + routePathInfo.m_nServiceType, agree);
        editor.commit();

    }

    public autoCertification getCertificationInfoforAuto(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_FATOSAUTO_CERTIFICATION_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        getRoutePathInfo();
        if (sharedPref.contains(LAST_FATOSAUTO_CERTIFICATION_DATA + routePathInfo.m_nServiceType)) {
            getRoutePathInfo();
            String result = sharedPref.getString(LAST_FATOSAUTO_CERTIFICATION_DATA + routePathInfo.m_nServiceType, null);
            return new Gson().fromJson(result, autoCertification.class);
        }
        return null;
    }

    public void saveCertificationInfoforAuto(Context context, autoCertification certification) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(LAST_FATOSAUTO_CERTIFICATION_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(certification);

        getRoutePathInfo();
        editor.putString(LAST_FATOSAUTO_CERTIFICATION_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    /**
     * Returns null when no record is stored for the current service type; otherwise it returns the
     * record parsed by Gson.
     */
    public FatosCertificationDateInfo getPreferAuthFatosautoInfo(Context context) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(AUTH_FATOSauto_DATE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        getRoutePathInfo();
        if (sharedPref.contains(AUTH_FATOSauto_DATE_DATA + routePathInfo.m_nServiceType)) {
            getRoutePathInfo();
            String result = sharedPref.getString(AUTH_FATOSauto_DATE_DATA + routePathInfo.m_nServiceType, null);
            return new Gson().fromJson(result, FatosCertificationDateInfo.class);
        }
        return null;
    }

    public void savePreferAuthFatosautoInfo(Context context, FatosCertificationDateInfo info) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(AUTH_FATOSauto_DATE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(info);

        getRoutePathInfo();
        editor.putString(AUTH_FATOSauto_DATE_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    /**
     * Seeds a default FatosCertificationDateInfo only when none is stored, so an existing record
     * is never overwritten here.
     */
    public void updateAuthFatosautoInfo() {
        if (getPreferAuthFatosautoInfo(context) == null) {
            FatosCertificationDateInfo info = new FatosCertificationDateInfo();
            savePreferAuthFatosautoInfo(context, info);
            getPreferAuthFatosautoInfo(context);
        }
    }


    /**
     * The file choice must match loadSettingInfoForAuto: type 12, type 9, or the shared auto store
     * for every other type.
     */
    public void saveSettingInfoForAuto(Context context, saveSettingInfoList settinginfo) {

        getRoutePathInfo();
        switch (getRoutePathInfo().m_nServiceType) {

            case 12: {
                getRoutePathInfo();
                SharedPreferences sharedPref = context.getSharedPreferences(SETTING_HYNIX_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                String result = new Gson().toJson(settinginfo);

                getRoutePathInfo();
                editor.putString(SETTING_HYNIX_DATA + routePathInfo.m_nServiceType, result);
                editor.commit();
                break;
            }
            case 9: {
                getRoutePathInfo();
                SharedPreferences sharedPref = context.getSharedPreferences(SETTING_KFIRE_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                String result = new Gson().toJson(settinginfo);

                getRoutePathInfo();
                editor.putString(SETTING_KFIRE_DATA + routePathInfo.m_nServiceType, result);
                editor.commit();
                break;
            }

            default: {
                getRoutePathInfo();
                SharedPreferences sharedPref = context.getSharedPreferences(SETTING_AUTO_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPref.edit();

                String result = new Gson().toJson(settinginfo);

                getRoutePathInfo();
                editor.putString(SETTING_AUTO_DATA + routePathInfo.m_nServiceType, result);
                editor.commit();
                break;
            }
        }

    }

    public void saveSettingInfo(Context context, saveSettingInfoList settinginfo) {

        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(SETTING_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(settinginfo);

        getRoutePathInfo();
        editor.putString(SETTING_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();


    }

    public void savePreferEVSearchOptionInfo(Context context, saveEVSearchOptionList option) {
        getRoutePathInfo();
        SharedPreferences sharedPref = context.getSharedPreferences(EV_SEARH_OPTION_KEY + routePathInfo.m_nServiceType, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String result = new Gson().toJson(option);

        getRoutePathInfo();
        editor.putString(EV_SEARH_OPTION_DATA + routePathInfo.m_nServiceType, result);
        editor.commit();
    }

    /**
     * nUIMode is static, so these instance accessors read and write one value shared across the
     * whole process.
     */
    public int getnUIMode() {
        return nUIMode;
    }

    public void setnUIMode(int nUIMode) {
        ANaviApplication.nUIMode = nUIMode;
    }

    public static int nUIMode;
    /**
     * Both arrays are sized by MAX_ROUTE_OPTION, four slots each.
     */
    public int[] m_arSelectRouteOption = new int[MAX_ROUTE_OPTION];
    public int[] m_arSelectRouteFeeOption = new int[MAX_ROUTE_OPTION];

    private String serialKey = "YOUR_SERIAL_KEY";

    public String getM_strSerialKey() {
        return serialKey;
    }

    public void setM_strSerialKey(String serialKey) {
        this.serialKey = serialKey;
    }

    /**
     * getM_PosList returns this very list, so callers edit it in place. setM_PosList swaps the
     * reference, leaving lists handed out earlier unaffected by later loads.
     */
    private List<RoutePosition> posList = new LinkedList<RoutePosition>();
    private List<RoutePosition> posListTemp = new LinkedList<RoutePosition>();

    public List<RoutePosition> getM_PosList() {
        return posList;
    }

    public void setM_PosList(List<RoutePosition> posList) {
        this.posList = posList;
    }

    public List<RoutePosition> getM_PosListTemp() {
        return posListTemp;
    }

    private Location lastLocationEvent = null;

    public void setLastLocationEvent(Location lastLocationEvent) {
        this.lastLocationEvent = lastLocationEvent;
    }

    public Location getLastLocationEvent() {
        return this.lastLocationEvent;
    }

    public boolean m_bUserActionListView = false;


    public boolean m_bAutoExtendList = false;  //경로 목록 중 첫번째 객체가 확장 상태인지 확인하는 용도

    public int m_nGoalRemainLinkLength = 0;

    private boolean showEvPopup = false;

    public void showEvPopup(boolean z) {
        this.showEvPopup = z;
    }

    public boolean isShowEvPopup() {
        return showEvPopup;
    }

    /**
     * Hides both slot 0 (type 7) and slot 11 (type 9) on the auto sub map, whereas setSubMapOption
     * always shows exactly one of them.
     */
    public void setSubMapDeletePin() {
        this.subMapVisible[0] = false;
        this.subMapVisible[11] = false;

        NativeNavi.nativeMapSetVisible(m_MapautoSubMap, this.subMapObjType, subMapVisible);
    }

    /**
     * arrow_visible true shows type 7 and hides type 9; false does the reverse. The change is
     * pushed to m_MapautoSubMap.
     */
    public void setSubMapOption(boolean arrow_visible) {
        this.subMapVisible[0] = arrow_visible;
        this.subMapVisible[11] = !arrow_visible;

        NativeNavi.nativeMapSetVisible(m_MapautoSubMap, this.subMapObjType, subMapVisible);
    }

    /**
     * Pushes the sub-map arrays to the main map handle, so those 12 main-map types take the
     * sub-map flags until the main arrays are pushed again.
     */
    public void setSubMapOptionForMain(boolean arrow_visible) {
        this.subMapVisible[0] = arrow_visible;
        this.subMapVisible[11] = !arrow_visible;

        NativeNavi.nativeMapSetVisible(m_MapHandle, this.subMapObjType, subMapVisible);


    }

    /**
     * Sets summary slots 1 and 6 (types 0 and 2) together and applies the summary arrays to the
     * main map, not the summary map. The edit stays in summaryMapVisible, so a later
     * setMapSummaryOption call carries it to the summary map as well.
     */
    public void setMapSummaryOptionForMainMap(boolean arrow_visible) {
        this.summaryMapVisible[6] = arrow_visible;
        this.summaryMapVisible[1] = arrow_visible;
        NativeNavi.nativeMapSetVisible(m_MapHandle, this.summaryMapObjType, summaryMapVisible);
    }

    private FatosMapEGLConfig mapEglConfig = new FatosMapEGLConfig();

    /**
     * Returns the one shared config object. For service types 7, 10, 13, 14, 15 and 17, it sets
     * multisample and alpha to 0 on that object. Other types get it unchanged, so once zeroed,
     * those values stay zeroed for the life of the process even if the type changes.
     */
    public FatosMapEGLConfig GetEGLConfig() {

        getRoutePathInfo();
        switch (PathPointInfo.m_nServiceType) {
            case 7:
            case 10:
            case 17:
            case 13:
            case 14:
            case 15: {
                mapEglConfig.multisample = 0;
                mapEglConfig.alpha = 0;
                break;
            }
            default:
                break;
        }
        return mapEglConfig;
    }

    private int selRouteIdx = 0;

    public int getM_nSelRouteIdx() {
        return selRouteIdx;
    }

    public void setM_nSelRouteIdx(int selRouteIdx) {
        this.selRouteIdx = selRouteIdx;
    }

    public int getM_nSelRouteOption() {
        return selRouteOption;
    }

    public void setM_nSelRouteInfoName(String selRouteInfoName) {
        this.selRouteInfoName = selRouteInfoName;
    }

    public int getM_nSelRouteColorInfo() {
        return selRouteColorInfo;
    }
    public String getM_nSelRouteInfoName() {
        return selRouteInfoName;
    }

    public void setM_nSelRouteColorInfo(int selRouteColorInfo) {
        this.selRouteColorInfo = selRouteColorInfo;
    }

    public int getM_nSelRouteFeeOption() {
        return selRouteFeeOption;
    }

    public void setM_nSelRouteFeeOption(int routeFeeOption) {
        this.selRouteFeeOption = routeFeeOption;
    }

    /**
     * 경로옵션별 로직처리를 위해  text명을 선언해주는 부분.
     *
     * @param selRouteOption 경로 옵션
     */
    public void setM_nSelRouteOption(int selRouteOption) {
        this.selRouteOption = selRouteOption;

        // Option values are the single bits 1, 2, 4, 8, 16, 32 and 256, mapped to summary texts 1
        // to 7; 256 reuses color 4. Any other value, including 0 or combined bits, falls back to
        // text and color 1. Non-commercial builds append the last route result, so option 2 after
        // a T result reads as summary 2 followed by (T), and before any result string
        // concatenation shows (null).
        switch (selRouteOption) {

            case 1: {

                if (FatosBuildConfig.isCommercialBuild())
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_1));
                else
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_1) + "(" + getM_strLastRpResult() + ")");

                this.setM_nSelRouteColorInfo(R.color.fmp_route_option_1);
                break;
            }
            case 2: {
                if (FatosBuildConfig.isCommercialBuild())
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_2));
                else
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_2) + "(" + getM_strLastRpResult() + ")");

                this.setM_nSelRouteColorInfo(R.color.fmp_route_option_2);
                break;
            }
            case 4: {
                if (FatosBuildConfig.isCommercialBuild())
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_3));
                else
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_3) + "(" + getM_strLastRpResult() + ")");

                this.setM_nSelRouteColorInfo(R.color.fmp_route_option_3);
                break;
            }
            case 8: {
                if (FatosBuildConfig.isCommercialBuild())
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_4));
                else
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_4) + "(" + getM_strLastRpResult() + ")");

                this.setM_nSelRouteColorInfo(R.color.fmp_route_option_4);
                break;
            }
            case 16: {
                if (FatosBuildConfig.isCommercialBuild())
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_5));
                else
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_5) + "(" + getM_strLastRpResult() + ")");

                this.setM_nSelRouteColorInfo(R.color.fmp_route_option_5);
                break;
            }
            case 32: {
                if (FatosBuildConfig.isCommercialBuild())
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_6));
                else
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_6) + "(" + getM_strLastRpResult() + ")");

                this.setM_nSelRouteColorInfo(R.color.fmp_route_option_6);
                break;
            }
            case 256: {
                if (FatosBuildConfig.isCommercialBuild())
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_7));
                else
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_7) + "(" + getM_strLastRpResult() + ")");

                this.setM_nSelRouteColorInfo(R.color.fmp_route_option_4);
                break;
            }

            default:
                if (FatosBuildConfig.isCommercialBuild())
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_1));
                else
                    this.setM_nSelRouteInfoName(getResources().getString(R.string.fmp_txt_setting_route_option_summary_1) + "(" + getM_strLastRpResult() + ")");

                this.setM_nSelRouteColorInfo(R.color.fmp_route_option_1);
                break;
        }
    }


    public String getM_strLastRpResult() {
        return lastRpResult;
    }

    /**
     * Maps the route result type to a one-letter code and rebuilds the route name, so
     * non-commercial builds show it: 1 gives L, 2 F, 11 D, 12 T, 14 K, 25 R, and anything else N.
     * -1 is special: with a completed route it records L and refreshes, and otherwise it returns
     * with the previous code and name unchanged.
     */
    public void setM_nLastRpResult(int serviceType, boolean isRouteComplete) {
        if (serviceType == -1) {
            if (isRouteComplete) {
                this.lastRpResult = "L";
                setM_nSelRouteOption(getM_nSelRouteOption());
            }
            return;
        }

        switch (serviceType) {
            case 1:
                this.lastRpResult = "L";
                break;
            case 2:
                this.lastRpResult = "F";
                break;
            case 11:
                this.lastRpResult = "D";
                break;
            case 12:
                this.lastRpResult = "T";
                break;
            case 14:
                this.lastRpResult = "K";
                break;
            case 25:
                this.lastRpResult = "R";
                break;
            default:

                this.lastRpResult = "N";
                break;
        }
        setM_nSelRouteOption(getM_nSelRouteOption());
    }

    public String getM_strExternalRouteDatas() {
        return externalRouteDatas;
    }

    public void setM_strExternalRouteDatas(String routeDatas) {
        this.externalRouteDatas = routeDatas;
    }

    public int getM_nExternalCallMode() {
        return externalCallMode;
    }


    public void setM_nExternalCallMode(int externalCallMode) {
        this.externalCallMode = externalCallMode;
    }

    //외부 API 연계를 위해서 호출된 경우 UI 처리 다르게 됨.
    public boolean isM_bExternalCallFatos() {
        return externalCallFatos;
    }


    public void setM_bExternalCallFatos(boolean externalCallFatos) {
        this.externalCallFatos = externalCallFatos;
    }

    public poiDataItemDetailList getM_ExternalRouteData() {
        return externalRouteData;
    }

    public void setM_ExternalRouteData(poiDataItemDetailList externalRouteData) {
        this.externalRouteData = externalRouteData;
    }

    public DtoPoiInfo getM_ExternalFATOSautoRouteData() {
        return externalFATOSautoRouteData;
    }

    public void setM_ExternalFATOSautoRouteData(DtoPoiInfo externalFATOSautoRouteData) {
        this.externalFATOSautoRouteData = externalFATOSautoRouteData;
    }

    /**
     * Only stored here. startAutoRouteGudiance asks NativeNavi.nativeIsSimulationMode instead of
     * reading this flag.
     */
    public void setSimulateMode(boolean simulateMode) {
        this.simulateMode = simulateMode;
    }

    public void setManualReroute(boolean manualReroute) {

        this.manualReroute = manualReroute;

    }

    public boolean IsManualReroute() {
        return manualReroute;
    }

    public PoiPositionInfo getPoiPositionInfo() {
        return poiPositionInfo;
    }

    /**
     * Sets the main map flags for one service type and pushes them. Slots 5, 11, 12, 16 and 17 are
     * written only in their own branch, so for other types they keep earlier values, and the EV
     * layer in slot 4 shows only for types outside these lists with m_nOilInfo 4.
     */
    public void setMainMapOption(boolean safety_visible, boolean roadview_visible, boolean regulation_visible, boolean poi_visiblie) {

        this.mainMapObjVisible[0] = false;
        this.mainMapObjVisible[1] = safety_visible;
        this.mainMapObjVisible[2] = roadview_visible;
        this.mainMapObjVisible[3] = regulation_visible;

        this.mainMapObjVisible[4] = false;

        getRoutePathInfo();
        if (getRoutePathInfo().m_nServiceType == 8) {
            this.mainMapObjVisible[5] = false;
        } else if (getRoutePathInfo().m_nServiceType == 18) {
            this.mainMapObjVisible[11] = true;
        } else if (getRoutePathInfo().m_nServiceType == 20
                || getRoutePathInfo().m_nServiceType == 23
                || getRoutePathInfo().m_nServiceType == 47
                || getRoutePathInfo().m_nServiceType == 29
        ) {
            this.mainMapObjVisible[12] = true;
        } else if (getRoutePathInfo().m_nServiceType == 48
                || getRoutePathInfo().m_nServiceType == 49) {
            this.mainMapObjVisible[16] = true;
            this.mainMapObjVisible[17] = true;
        } else {
            //전기차 설정일 때
            if (getAppSettingInfo().m_nOilInfo == 4) {
                this.mainMapObjVisible[4] = true;
            }

        }

        // Slots 7 and 10 (types 13 and 8) follow slot 2, so they switch on and off with
        // roadview_visible.
        this.mainMapObjVisible[7] = this.mainMapObjVisible[2];
        this.mainMapObjVisible[10] = this.mainMapObjVisible[2];

        this.mainMapObjVisible[13] = true;
        this.mainMapObjVisible[14] = false;

        NativeNavi.nativeMapSetVisible(m_MapHandle, this.m_MainMapObjType, mainMapObjVisible);
    }

    /**
     * Differs from the five-flag setMainMapOption only in slot 14 (type 9), which here is visible
     * exactly when trafficInfoOption is false.
     */
    public void setMainMapOptionW3W(boolean arrowOption, boolean drivesafetyOption, boolean trafficInfoOption, boolean trafficFlowOption, boolean trafficiIncidentOption) {

        this.mainMapObjVisible[0] = false;
        this.mainMapObjVisible[1] = arrowOption;
        this.mainMapObjVisible[2] = drivesafetyOption;
        this.mainMapObjVisible[3] = trafficInfoOption;
        this.mainMapObjVisible[4] = false;

        getRoutePathInfo();
        if (getRoutePathInfo().m_nServiceType == 8) {
            this.mainMapObjVisible[5] = false;
        } else if (getRoutePathInfo().m_nServiceType == 20
                || getRoutePathInfo().m_nServiceType == 23
                || getRoutePathInfo().m_nServiceType == 47
                || getRoutePathInfo().m_nServiceType == 29
        ) {
            this.mainMapObjVisible[12] = true;
        } else {
            //전기차 설정일 때
            if (getAppSettingInfo().m_nOilInfo == 4) {
                this.mainMapObjVisible[4] = true;
            }

        }


        this.mainMapObjVisible[7] = this.mainMapObjVisible[2];
        this.mainMapObjVisible[8] = trafficiIncidentOption;
        this.mainMapObjVisible[10] = this.mainMapObjVisible[2];

        this.mainMapObjVisible[13] = true;
        this.mainMapObjVisible[14] = !trafficInfoOption;

        NativeNavi.nativeMapSetVisible(m_MapHandle, this.m_MainMapObjType, mainMapObjVisible);
    }

    /**
     * Slot 8 (type 0) follows the incident flag. It is the same slot setMainMapDrawCarvatar
     * writes, so whichever call runs last decides that type.
     */
    public void setMainMapOption(boolean arrowOption, boolean drivesafetyOption, boolean trafficInfoOption, boolean trafficFlowOption, boolean trafficiIncidentOption) {

        this.mainMapObjVisible[0] = false;
        this.mainMapObjVisible[1] = arrowOption;
        this.mainMapObjVisible[2] = drivesafetyOption;
        this.mainMapObjVisible[3] = trafficInfoOption;
        this.mainMapObjVisible[4] = false;

        getRoutePathInfo();
        if (getRoutePathInfo().m_nServiceType == 8) {
            this.mainMapObjVisible[5] = false;
        } else if (getRoutePathInfo().m_nServiceType == 20
                || getRoutePathInfo().m_nServiceType == 23
                || getRoutePathInfo().m_nServiceType == 47
                || getRoutePathInfo().m_nServiceType == 29
        ) {
            this.mainMapObjVisible[12] = true;
        } else {
            //전기차 설정일 때
            if (getAppSettingInfo().m_nOilInfo == 4) {
                this.mainMapObjVisible[4] = true;
            }

        }

        this.mainMapObjVisible[7] = this.mainMapObjVisible[2];
        this.mainMapObjVisible[8] = trafficiIncidentOption;
        this.mainMapObjVisible[10] = this.mainMapObjVisible[2];

        this.mainMapObjVisible[13] = true;
        this.mainMapObjVisible[14] = false;

        NativeNavi.nativeMapSetVisible(m_MapHandle, this.m_MainMapObjType, mainMapObjVisible);
    }

    /**
     * Six-flag form: slot 13 (type 16) comes from the caller, and the slot-12 service list also
     * includes 49 and 50.
     */
    public void setMainMapOption(boolean arrowOption, boolean drivesafetyOption, boolean trafficInfoOption, boolean trafficFlowOption, boolean trafficiIncidentOption, boolean _bSpeedCameraOption) {

        this.mainMapObjVisible[0] = false;
        this.mainMapObjVisible[1] = arrowOption;
        this.mainMapObjVisible[2] = drivesafetyOption;
        this.mainMapObjVisible[3] = trafficInfoOption;
        this.mainMapObjVisible[4] = false;

        getRoutePathInfo();
        if (getRoutePathInfo().m_nServiceType == 8) {
            this.mainMapObjVisible[5] = false;
        } else if (getRoutePathInfo().m_nServiceType == 20
                || getRoutePathInfo().m_nServiceType == 23
                || getRoutePathInfo().m_nServiceType == 47
                || getRoutePathInfo().m_nServiceType == 50
                || getRoutePathInfo().m_nServiceType == 49
                || getRoutePathInfo().m_nServiceType == 29) {
            this.mainMapObjVisible[12] = true;
        } else {
            //전기차 설정일 때
            if (getAppSettingInfo().m_nOilInfo == 4) {
                this.mainMapObjVisible[4] = true;
            }

        }


        this.mainMapObjVisible[7] = this.mainMapObjVisible[2];
        this.mainMapObjVisible[8] = trafficiIncidentOption;
        this.mainMapObjVisible[10] = this.mainMapObjVisible[2];

        this.mainMapObjVisible[13] = _bSpeedCameraOption;
        this.mainMapObjVisible[14] = false;

        NativeNavi.nativeMapSetVisible(m_MapHandle, this.m_MainMapObjType, mainMapObjVisible);
    }

    /**
     * Applies the current summary flags unchanged, including any that
     * setMapSummaryOptionForMainMap edited earlier.
     */
    public void setMapSummaryOption() {
        NativeNavi.nativeMapSetVisible(m_MapRouteSummaryHandle, this.summaryMapObjType, summaryMapVisible);
    }


    public void setMapSummaryOption(boolean b) {
        this.summaryMapVisible[0] = b;
        NativeNavi.nativeMapSetVisible(m_MapRouteSummaryHandle, this.summaryMapObjType, summaryMapVisible);
    }

    public void setMapTripOption(boolean b) {
        this.summaryMapVisible[8] = b;
        NativeNavi.nativeMapSetVisible(m_MapRouteSummaryHandle, this.summaryMapObjType, summaryMapVisible);
    }

    /**
     * Sends its own three-entry arrays for types 1, 3 and 4 and does not record them in
     * mainMapObjVisible. The next call that pushes the full main arrays resets types 3 and 4 to
     * the values in slots 0 and 5.
     */
    public void setMainMapDrawLine(boolean _bDraw) {
        boolean drawLine = _bDraw;
        int route_id[] = new int[3];

        route_id[0] = 1;
        route_id[1] = 3;
        route_id[2] = 4;

        boolean route_visible[] = new boolean[3];
        route_visible[0] = drawLine;
        route_visible[1] = drawLine;
        route_visible[2] = drawLine;

        NativeNavi.nativeMapSetVisible(m_MapHandle, route_id, route_visible);
    }

    /**
     * Same direct approach, for types 4 and 3 only. These flags are likewise replaced when the
     * full main arrays are pushed again.
     */
    public void setTbtShowAndHide(boolean drawIcon) {
        boolean _drawIcon = drawIcon;
        int route_id[] = new int[2];

        route_id[0] = 4;
        route_id[1] = 3;

        boolean route_visible[] = new boolean[2];
        route_visible[0] = _drawIcon;
        route_visible[1] = _drawIcon;


        NativeNavi.nativeMapSetVisible(m_MapHandle, route_id, route_visible);
    }

    public void setMainMapDrawCarvatar(boolean _bDraw) {
        this.mainMapObjVisible[8] = _bDraw;
        NativeNavi.nativeMapSetVisible(m_MapHandle, this.m_MainMapObjType, mainMapObjVisible);
    }


    /**
     * Every setMainMapOption form also rewrites slot 7 from slot 2, so such a call undoes this one
     * for type 13. Slot 15 (type 14) is written only here.
     */
    public void setMainMapDrawGoalLineNDist(boolean _bDraw) {
        this.mainMapObjVisible[7] = _bDraw;
        this.mainMapObjVisible[15] = _bDraw;

        NativeNavi.nativeMapSetVisible(m_MapHandle, this.m_MainMapObjType, mainMapObjVisible);
    }


    public void setMoveMapOption() {
        NativeNavi.nativeMapSetVisible(m_MapMoveHandle, this.moveMapObjType, moveMapVisible);

    }

    /**
     * Applies the EV layer (slot 4, type 10) from m_nOilInfo for every service type, whereas
     * setMainMapOption sets it only for types outside its special lists.
     */
    public void updateMainMapEvOption() {

        //전기차 설정일 때
        if (getAppSettingInfo().m_nOilInfo == 4)
        {
            this.mainMapObjVisible[4] = true;

        } else {
            this.mainMapObjVisible[4] = false;

        }

        NativeNavi.nativeMapSetVisible(m_MapHandle, this.m_MainMapObjType, mainMapObjVisible);
    }

    public static class MultiClickPreventer {
        // 클릭 후 500ms 동안 다시 클릭되지 않도록 막는다.
        public static void preventMultiClick(final View view) {
            // A view that is already not clickable is left alone, so a second tap within the 500
            // ms does not queue another re-enable.
            if (!view.isClickable()) {
                return;
            }
            view.setClickable(false);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.setClickable(true);
                }
            }, 500L);
        }
    }

    /**
     * Receiver for route requests: route bytes with a local flag, an error code, or the start
     * signal. It is held in a single field through setRouteListenerCallback, so there is one
     * receiver at a time.
     */
    public interface RouteListenerCallback {
        void onRouteData(ByteArrayOutputStream result, boolean isLocalData);

        void onErrorCode(int errorCode);

        void onRouteStart();
    }


}
