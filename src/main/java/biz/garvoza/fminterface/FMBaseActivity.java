package biz.garvoza.fminterface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.config.FatosEnvironment;
import biz.garvoza.config.FatosSiteManager;
import biz.garvoza.exlib.CustomProgressDialog;
import biz.garvoza.exlib.SweetAlert.SweetNoAniAlertDialog;
import biz.garvoza.keyboard.fatosInputMethod;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.FatosMapUtil;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeInterface;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviAudioHelper;
import biz.garvoza.navi.NaviCallback;
import biz.garvoza.navi.NaviDto.DtoGetVersionRes;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteCenter;
import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.rgdata.DIRECTION_SIGN_INFO;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.rgdata.SDI_SERVICE;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.SERVICE_LINK_INFO;
import biz.garvoza.navi.rgdata.SUB_DIRECTION_SIGN_INFO;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.navi.rgdata.VOICE_NODE_INFO;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.base.ActivityHelper;
import biz.garvoza.newanavi.list.lastRouteDataItem;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapFatosSearchUtil;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.struct.PoiPositionInfo;
import biz.garvoza.newanavi.tripreport.AMapTripInfoActivity;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.service.GPSService;
import biz.garvoza.tts.TTSEngine;
import biz.garvoza.tts.TTSNaviCallBack;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

/**
 * Base activity for the navigation screen. initFatosNaviEngine brings up position, settings,
 * locale, the native engine, audio, TTS and the GPS service, in that order.
 *
 * Activity base that turns SDI (speed camera and road hazard) updates into on-screen data and a
 * spoken sentence, and receives address messages through a handler that does not keep the activity
 * alive.
 */
public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener {
	/**
	 * Message codes handled by routeFailHandler. requestRoute's error callback maps route error 1
	 * to code 2 through postMessageAsync, so both codes end up showing a toast, clearing routing
	 * and stamping m_uTickReRoute_ThreeSec on the main thread.
	 */
	public static final int MESSAGE_ROUTE_FAILED = 1;
	public static final int MESSAGE_GOOGLE_ROUTE_INKOREA = 2;

	public static final String TAG = "AMAP::" + FMBaseActivity.class.getSimpleName();

	/**
	 * These listeners are static, so the last activity or fragment that registered one wins for
	 * every instance. drawGoalFlag, drawStartFlag, movePoiPos and updateContinueRouteData call
	 * onFatosMapListener without a null check, so it has to be registered before any of those run.
	 */
	public static OnFatosMapListener 				onFatosMapListener = null;
	public static OnTNaviListener 					onTNaviListener = null;
	public static OnMainActivityListener			onMainActivityListener;

	/**
	 * Static, so it is shared by every instance of this activity. That is why it is null-checked
	 * before each use.
	 * Static and possibly null. Every use checks it, and most also check isVisible.
	 */
	private static AMapRGFragment					rgFragment = null;

	/**
	 * Static copy of lastGuidanceTime, refreshed on every guidance update that gets past the
	 * routing check.
	 */
	private static long lastUpdateTime = 0;

	/**
	 * Starts at 15 s, which is the delay of the first reRouteTick after onCreate. After each
	 * address request, updateRouteGuidance lowers it to 1000 ms inside the Korea area and 3000 ms
	 * elsewhere. reRouteTick reads it only when it reschedules itself, so a change takes effect
	 * from the following tick, not the pending one.
	 */
	private static long addrSearchIntervalMs = 15 * 1000;//주기(ms) : 15초
	/**
	 * Period of guidanceTick, which re-arms hybridStatusPending. It is static and is not
	 * reassigned in this class, so updateHybridStatus is pushed at most once per 15 s.
	 */
	private static long reRouteInterval = 15 * 1000;//주기(ms) : 15초
	protected static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";
	protected static final String KEY_LOCATION = "location";
	protected static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
	//FATOS CONTEXT
	public static final String FATOS_PACKAGENAME = "biz.fatos.anavi";
	public static final String FATOS_CLASSNAME = "biz.fatos.newanavi.splash.FatosSplashActivity";
	//현재 시간
	public static long m_uTickReRoute = 0;
	/**
	 * Set by onAutoScaleDelay. updateMapAnimation skips dynamic zoom for 7000 ms after this stamp
	 * while autoScaleLocked is true.
	 */
	public static long m_uTickAutoScale = 0;
	/**
	 * Stamped whenever a route request ends, on success or failure: in routeFailHandler, in the
	 * routeVia, routeVol2 and requestReRoute callbacks, and in applyRouteResult.
	 */
	public static long m_uTickReRoute_ThreeSec = 0;

	/**
	 * Last night flag sent to rgFragment. updateRouteGuidance calls updateNightMode only when the
	 * engine's bIsNight differs from this value, so the theme switches once per change instead of
	 * on every tick.
	 */
	public static boolean m_bNightMode = false;
	//500m 재탐색 플래그
	public static boolean m_b500mReroute = false;
	//재탐색 횟수 카운트
	public static int m_nReRouteCount = 0;
	//재탐색 리셋 횟수 카운트
	public static int m_nReRouteCycleCount = 0;

	/**
	 * Locale codes accepted by the app.
	 * m_nDefaultLanguage is used as an index into this array, so the order of the entries fixes
	 * which language each setting value means; a value outside 0..9 throws
	 * ArrayIndexOutOfBoundsException in updateLocale.
	 */
	public static final String[] LOCALE_NAME_LIST = { "ko", "en", "de", "fr", "nl","zh","ja","vi","th","in"};

	/**
	 * Shared buffer that MessageHandler2 fills through nativeGetRouteGuidanceEx and then passes to
	 * updateRouteGuidance. onCreate gives it a non-null wpVia, because updateRouteGuidance reads
	 * wpVia.x and wpVia.y on every real-mode update.
	 */
	public static RouteGuidanceInfo m_rgInfo = new RouteGuidanceInfo();

	/**
	 * initFatosNaviEngine sets this to the same object as routePathInfo, so requestReRoute writes
	 * through this name into the request record the other route methods use.
	 */
	private static PathPointInfo pathPointInfo;

	//changeMapAerialMode 모드
	public static final int MAPMODE_AIR_ON_BUILDING_ON = 0;
	public static final int MAPMODE_AIR_ON_BUILDING_OFF = 1;
	public static final int MAPMODE_AIR_OFF_BUILDING_ON = 2;
	public static final int MAPMODE_AIR_ROAD_ON_BUILDING_OFF = 3;

	/**
	 * Same value initFatosNaviEngine assigns to m_dDpi for one device model whose computed
	 * diagonal is above 6.5.
	 */
	public static final double MAP_DEFAULT_DPI = 237.36688901361114;
	//경로 탐색 객체
	private static Route route = null; // 路由类

	/**
	 * Static, so only the first activity instance registers autoReceiver. onCreate sets it to true
	 * even if registerReceiver threw, and releaseFatosAuto unregisters the receiver and clears the
	 * flag again.
	 */
	private static boolean autoReceiverRegistered = false;
	/**
	 * True from onAutoScaleDelay(true) until updateMapAnimation finds that 7000 ms have passed
	 * since m_uTickAutoScale.
	 */
	private static boolean autoScaleLocked = false;
	//MapMoveMode
	private static boolean mapMoveMode = false;

	/**
	 * Replaced in every onCreate. For service type 20, updateRouteGuidance writes the current
	 * position and the KS link id of the current service link into it.
	 */
	public static FMKSLinkData fmksLinkData;

	// progress dialog
	private CustomProgressDialog progressDialog;
	/**
	 * Created lazily and reused, so repeated route errors on a W3W site update one dialog, and the
	 * isShowing check keeps it from being shown twice.
	 */
	SweetNoAniAlertDialog alertDialog;

	private AMapFatosSearchUtil fatosSearchUtil;
	private AMapGoogleSearchUtil googleSearchUtil;

	private Locale locale;
    /**
     * Bytes of the last route result. Route callbacks store it before calling startGuidance,
     * updateContinueRouteData or applyRouteResult, which read it. setRouteFromStream passes these
     * bytes to nativeSetRoute.
     */
    private ByteArrayOutputStream routeStream; // 字节数组输出流
	boolean statusFlag;
	/**
	 * Set by the MAIN_MENU_RESULT_SIMUL_START broadcast, whether the simulation toggle then starts
	 * or stops.
	 */
	private boolean simulStarted;

	public OnRecentNFavoriteListener onRecentNFavoriteListener = null;
    /**
     * Assigned in onCreate from getApplicationContext(). The broadcast receiver, the route
     * callbacks and initFatosNaviEngine all dereference it, so none of them may run before
     * onCreate.
     */
    private ANaviApplication naviApp; // 应用程序类实例
	/**
	 * Set to this activity in onCreate. routeFailHandler, the receiver and the route threads use
	 * it for resources, dialogs and runOnUiThread, and the route threads cast it to Activity.
	 */
	private Context context;
    /**
     * Single animation object that movePoiPos and updateMapAnimation Reset and refill before each
     * use, then hand to onFatosMapListener.
     */
    private MapAnimation mapAnimation = new MapAnimation(); // 地图动画
	/**
	 * World coordinates saved by onUpdateFirstMapTouch and onUpdateTwoTouchCenter and reused by
	 * onUpdateTwoTouchUp, so a two-finger gesture stays pinned to the point it started on.
	 */
	private int[] coordBuffer = new int[2];
	/**
	 * Scratch buffers for the map-center address search: endCoords gets the world point under the
	 * screen center, and angleBuffer gets its WGS84 conversion with longitude at [0] and latitude
	 * at [1].
	 */
	private int[] endCoords = new int[2];
	private double[] angleBuffer = new double[2];

	/**
	 * Guards lastGuidanceTime writes in updateRouteGuidance.
	 */
	private Object lock = new Object();

	private long lastGuidanceTime = 0;
	/**
	 * Created with the no-argument constructor during field initialization, so it posts to the
	 * looper of the thread that constructs the activity. It drives reRouteTick, which only re-arms
	 * needAddrSearch.
	 */
	private final Handler reRouteHandler = new Handler();
	/**
	 * Volatile because reRouteTick sets it on the handler thread and updateRouteGuidance clears it
	 * after starting an address request. At most one request is made per tick period.
	 */
	private volatile boolean needAddrSearch = true;
	/**
	 * Last address received in handleAddrMessage. updateRouteGuidance shows it again between
	 * searches, together with the road name.
	 */
	private String curAddress = "";
	private final Handler guidanceHandler = new Handler();
	/**
	 * Set by guidanceTick and cleared after updateRouteGuidance calls
	 * rgFragment.updateHybridStatus, which limits that call to once per reRouteInterval.
	 */
	private volatile boolean hybridStatusPending = true;
	/**
	 * Serializes the manual reroute debounce in manualReRouteMenu and the m_uTickReRoute stamp in
	 * updateRouteGuidance.
	 */
	private Object lock2 = new Object();
	/**
	 * Warning and exit sound players loaded in onCreate and stopped and released in
	 * releaseFatosAuto.
	 */
	private MediaPlayer alertPlayer = null;
	private MediaPlayer alertPlayer2 = null;
	private MediaPlayer alertPlayer3 = null;
	/**
	 * Map position of the last SDI handled by playSDIService. When a new camera's x and y both
	 * differ from these, its per-node voice flags and lastVoiceType are reset.
	 */
	private int lastServiceX = 0;
	private int lastServiceY = 0;

	// SDI 안내 상태 (1 이면 SDI 종료 시 5 로 되돌린다)
	private int sdiState = 5;
	private int[] sdiValues = new int[8];
	private int sdiType = 0;
	private int sdiDist = 0;
	private int sdiSpeed = 0;
	private int sdiRemainDist = 0;
	private int sdiAvgSpeed = 0;
	private int sdiTime = 0;
	private int[] sdiValuesVol2 = new int[8];
	private int sdiTypeVol2 = 0;
	private int sdiDistVol2 = 0;
	private int sdiSpeedVol2 = 0;
	private int sdiRemainDistVol2 = 0;
	private boolean progressShowing = false;
	private String lastText = "";
	int lastDirectionSignId = -1;
	/**
	 * Created in initFatosNaviEngine around callbackHandler and registered with
	 * NativeInterface.SetCallback, so engine callbacks arrive as messages on that handler's
	 * looper.
	 */
	private NaviCallback naviCallback = null;
    /**
     * Non-null while this activity has GPSService started. RESTART_GPSSERVICE acts only when it is
     * set, and onDestroy or releaseFatosAuto stop the service through it and null it.
     */
    private Intent serviceIntent = null;
	/**
	 * Receives mapReady through onMapReady; set by setOnFatosMapBaseActivityListener.
	 */
	private OnFatosMapBaseActivityListener mapBaseListener = null;
	/**
	 * Starts true and is only ever set to false here: when the display is wider than tall outside
	 * auto builds, and unconditionally in auto builds.
	 */
	private boolean isPortrait = true;
	private long lastEventTime = 0;

    /**
     * Written on the calling thread and cleared from route callbacks, so it is volatile to make
     * the change visible across threads.
     * Set by the caller of routeVol2 and cleared inside the route callbacks, so it is written from
     * more than one place and is volatile.
     * Volatile because it is set and cleared from the request path, route callbacks and the
     * address handler.
     */
    private volatile boolean routing = false;
	private int mapStatus = -1;
	private Object sensorLock = new Object();
	private float[] sensorValues = new float[1];
	private float[] prevSensorValues = new float[1];

	int prevGuideState = -2;
	int guideCount = 0;
    // IDs of the tunnel links currently being passed
    ArrayList<Long> tickList = new ArrayList<>();
	// 직전에 처리한 SDI 개수
	int sdiCount;
	/**
	 * Main-looper handler that the route error callbacks use to post toasts, so the toast runs on
	 * the UI thread whichever thread delivers the callback.
	 */
	private Handler uiHandler;
	/**
	 * Both fields refer to the same main-looper handler. messageHandler is the name
	 * postMessageAsync uses to send to it.
	 */
	final Handler routeFailHandler;
	/**
	 * Route context most recently returned by loadRouteData.
	 */
	private RgDataContext rgDataContext;
	private long lastRgTime;
	/**
	 * Handles the five app-internal actions that onCreate adds to its IntentFilter. autoReceiver
	 * refers to the same object and is the reference registered and unregistered.
	 */
	BroadcastReceiver naviEventReceiver;

	/**
	 * Layer ids passed as-is to nativeMapSetVisibleBaseLayer. changeMapAerialMode addresses
	 * layerVisibility by position, so both arrays must keep the same length and order.
	 */
	int[] layerIds;
	boolean[] layerVisibility;
    /**
     * Request record shared by all route methods, taken from ANaviApplication.getRoutePathInfo()
     * in initFatosNaviEngine. It is static, so concurrent requests would overwrite each other's
     * start and end; the routing flag is what keeps the guarded ones apart.
     */
    private static PathPointInfo routePathInfo; // 路由路径信息
    /**
     * Voice config type of the last SDI voice node matched. It is reset to 5 when a new camera
     * position is seen.
     */
    private int lastVoiceType = 5;
    /**
     * Playing state reported by the audio callback. updateSoundStatus is forwarded to rgFragment
     * only while this is 0.
     */
    int audioStatus = -1;
    /**
     * Created inside initFatosNaviEngine with Handler's no-argument constructor, so guidance
     * messages are handled on the looper of whichever thread ran initialization.
     */
    private MessageHandler2 callbackHandler = null;
    /**
     * Time of the first back press. onBackPressed exits only if a second press comes within 2000
     * ms of it.
     */
    private long timeO;
    /**
     * elapsedRealtime of the last manual reroute. Because the clock is monotonic,
     * manualReRouteMenu's 3 s debounce is unaffected by wall-clock changes.
     */
    private long timeZ = 0;


    /**
     * Last mode reported by onUpdateMapMode or onUpdateMapScaleInfo; -1 until one arrives. Dynamic
     * zoom in updateRouteGuidance is skipped while it is 5 or 0.
     */
    private int lastZoomMode = -1;

    /**
     * Each run marks that an address search is due and re-posts itself. removeCallbacks first
     * keeps a single pending copy, so ticks cannot pile up even if one is posted elsewhere.
     */
    private final Runnable reRouteTick = new Runnable() {

        @Override
        public void run() {
            needAddrSearch = true;

            reRouteHandler.removeCallbacks(reRouteTick);
            reRouteHandler.postDelayed(reRouteTick, addrSearchIntervalMs);
        }
    };

    /**
     * Self-rescheduling tick that re-arms hybridStatusPending every reRouteInterval, with the same
     * remove-then-post pattern as reRouteTick.
     */
    private final Runnable guidanceTick = new Runnable() {

        @Override
        public void run()
        {
            hybridStatusPending = true;
            guidanceHandler.removeCallbacks(guidanceTick);
            guidanceHandler.postDelayed(guidanceTick, reRouteInterval);
        }
    };
    /**
     * Reference to naviEventReceiver used for registration. releaseFatosAuto sets it to null after
     * unregistering, so a second release skips the unregister step.
     */
    BroadcastReceiver autoReceiver;

    /**
     * One flag per voice node of the primary SDI: 1 once that node's sentence was handled. It is
     * indexed by voice node index, so a node list longer than 8 would overrun it.
     */
    private int[] coordBuffer2 = new int[8]; //各語音節點是否已播報
    boolean flagY;
    /**
     * Running sum of the speeds passed to playSDIService during a type 5 section; avgSpeed is this
     * sum divided by counterC.
     */
    private int counterA = 0;
    /**
     * Integer average over the section, for example speeds 90 and 110 give 200 / 2 = 100.
     */
    private int avgSpeed = 0; //平均速度
    private int counterC = 0; //平均速度的次數
    private int counterD = 0; //剩餘時間

    /**
     * Same fragment as rgFragment; updateRGFragment sets both together. playSDIServiceVol2 reads
     * this name.
     */
    private static AMapRGFragment m_rgFrag = null;
    private int[] screenPoint = new int[2];

    private int playCount = 0;
    private int maxPlayCount = 5;
    private int[] playFlags = new int[8];

    // SDI Service
    private int lastSdiX = 0;
    /**
     * Position of the last secondary SDI, used like lastServiceX and lastServiceY to reset
     * triggered when both coordinates change.
     */
    private int lastSdiY = 0;
    /**
     * Once-per-node flags for the secondary SDI, cleared for each new camera position.
     */
    private int[] triggered = new int[8];
    /**
     * Secondary-SDI copies of the section average speed and countdown kept by playSDIService, so
     * the two slots do not disturb each other.
     */
    private int speedSum = 0, speedCount = 0, avgSpeed2 = 0, sectionTimeLeft = 0;

    private int count = 0;
    private int countLimit = 5;
    /**
     * Road name of the latest guidance update. It is shown next to the address and cleared after
     * handleAddrMessage has displayed a result.
     */
    private String pendingDongName = "";
    /**
     * Reused every update. When the engine reports direction signs, its entries are replaced;
     * otherwise the last sign stays, except that nDist becomes -1 while there is no route.
     */
    DIRECTION_SIGN_INFO directionSign = new DIRECTION_SIGN_INFO();
    private volatile boolean zoomSuppressed = false;
    /**
     * -2 means no reading yet and -1 means no protection area. The other values are the engine's
     * codes, passed to the fragment as they are.
     */
    int protectionAreaCode = -2;
    /**
     * Updates seen since the last protection-area event was shown; drives the repeat in
     * updateRouteGuidance.
     */
    int protectionAreaEventCount = 0;
    /**
     * Held by MessageHandler2 around real-mode guidance updates only.
     */
    private Object lock3 = new Object();
    /**
     * Latch that stops updateServiceLinkState from removing a second via point before the route
     * has moved past the via link.
     */
    private boolean flagM = false;
    /**
     * Out-parameters of nativeGetRouteGuidanceEx. floatBuffer1[0] reaches updateMapAnimation as
     * the tilt and floatBuffer2[0] as the level.
     */
    private float[] floatBuffer2 = new float[1];
    final Handler messageHandler;
    private float[] floatBuffer1 = new float[1];

	/**
	 * Callbacks for a host of this activity; only mapReady is called from this class, through
	 * onMapReady.
	 */
	public interface OnFatosMapBaseActivityListener {
		public void mapReady();
		public void updatePickerInfo(String oilName,int MaxOil, int MinOil);
		public void updateMapTouch(float x, float y);
	}

	/**
	 * Host screen callbacks. updateRouteGuidance calls enableTBT on onMainActivityListener without
	 * a null check, so a listener must be registered before guidance runs with a visible
	 * rgFragment.
	 */
	public interface OnMainActivityListener {
		public void updateMapUpdateStatus(boolean isStart);
		public void updatePickerInfo(String oilName,int MaxOil, int MinOil);
		public void updateMapTouch(float x, float y);
		public void enableMapMoveMode(boolean enable,int type);
		public void doBack();
		public void closeEvPopup();
		public void enableTBT(boolean enable,boolean speak);
		public void onUpdateMapScaleInfo(int type);
		public void inSafeGuard();

	}
	/**
	 * Map view callbacks that this activity forwards map gestures, animations and pins to. Pin
	 * index 5 is used for the start flag, 6 for the goal and 7 for a POI.
	 */
	public interface OnFatosMapListener {
		public void onMapAnimation(MapAnimation mapAnimation);
		public void moveMapCurrentPos();
		public void mapMoveDirectCurPos();
		public void mapMoveAniReset();
		public void onSetMapStatus(final int mode);
		public void onCustomZoomInOut();
		public void onCustomZoomInOutEnd(boolean b);

		public void onMapLevelInOut(float scaleLevel, float naviScaleLevel);
		public void onMapLevelInOut(float scaleLevel);

		public void setMapMode();

        public void mapCenterUpdate();

		public void onMapDrawPinImg(final double latitude, final double longitude, int pinIndex);
	}
	/**
	 * Called by routeVol2 when its route request fails, before the error toast.
	 */
	public interface OnTNaviListener {
		public void routeResult();
	}
	/**
	 * Stored by setOnRecentNFavoriteListener; not invoked in this class.
	 */
	public interface OnRecentNFavoriteListener {
		public void doBackkey();
	}

	/**
	 * Runs before onCreate, so context and naviApp are still null here. The handlers and receivers
	 * built here only read those fields later, when their messages or broadcasts arrive.
	 */
	public FMBaseActivity() {
		new ArrayList<>();
		String fatosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos";
		new String();
		new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
		new SimpleDateFormat("hh:mm", new Locale("en", "us"));
		// No SDI has been processed yet, so the first positive count always counts as a change in
		// SDIService.
		sdiCount = 0;
		// Bound to the main looper explicitly, unlike reRouteHandler and guidanceHandler, which
		// take the constructing thread's looper.
		uiHandler = new Handler(Looper.getMainLooper());
		// Runs on the main looper so the toast can be shown. Both failure codes clear
		// routing and stamp m_uTickReRoute_ThreeSec; any other what is ignored. The
		// context field must be set before such a message arrives.
		routeFailHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				// Code 2 (Google-route-in-Korea) and code 1 (general failure) both release the
				// routing flag, so a new request can start after the toast; any other code leaves
				// routing as it is.
				int what = message.what;
				if (what != MESSAGE_ROUTE_FAILED) {
					if (what == MESSAGE_GOOGLE_ROUTE_INKOREA) {
						FatosToast.ShowFatosYellow(context.getResources()
								.getString(R.string.string_googleroutefail_inkorea_server_fatos));
						routing = false;
						m_uTickReRoute_ThreeSec = System.currentTimeMillis();
					}
				} else {
					FatosToast.ShowFatosYellow(context.getResources()
							.getString(R.string.string_getdirectionsfailed_server));
					routing = false;
					m_uTickReRoute_ThreeSec = System.currentTimeMillis();
				}
			}
		};
		// postMessageAsync sends through this alias, so its messages are handled by the
		// main-looper routeFailHandler above.
		messageHandler = routeFailHandler;
		new tripUserData();
		rgDataContext = null;
		lastRgTime = 0;
		// 모의주행 시작/종료, 화면 복귀, GPS 서비스 재시작 등의 이벤트 처리
		naviEventReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				String action = intent.getAction();
				if (action.equals("MAIN_MENU_RESULT_SIMUL_START")) {
					simulStarted = true;
					if (NativeNavi.nativeIsRoute()) {
						if (naviApp.IsSimulateMode()) {
							naviApp.setSimulateMode(false);
							NativeNavi.nativeStopSimulation();
							naviApp.startAutoRouteGudiance();
							NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);
							if (mapMoveMode) {
								mapMoveCurrnetPostion();
							}
						} else {
							naviApp.setSimulateMode(true);
							NativeNavi.nativeSetSimulationSpeed(120);
							if (FatosBuildConfig.buildFATOSauto) {
								NativeNavi.nativeStartSimulationIndex(naviApp.getM_nSelRouteIdx());
							} else {
								NativeNavi.nativeStartSimulation();
							}
							if (mapMoveMode) {
								mapMoveCurrnetPostion();
							}
						}
					}
				} else if (action.equals("RESULT_FINISH")) {
					// getSystemService("window") is the same key as Context.WINDOW_SERVICE. The
					// horizontal anchor becomes 0.5 in portrait, 0.725 in landscape while a route
					// exists, and 0.5 in landscape without one; auto builds only force landscape.
					Display defaultDisplay = ((WindowManager) FMBaseActivity.this.getSystemService("window"))
							.getDefaultDisplay();
					if (!FatosBuildConfig.buildFATOSauto) {
						if (defaultDisplay.getWidth() > defaultDisplay.getHeight()) {
							isPortrait = false;
						}
						if (isPortrait) {
							ANaviApplication.m_fScreenX = 0.5F;
						} else if (NativeNavi.nativeIsRoute()) {
							ANaviApplication.m_fScreenX = 0.725F;
						} else {
							ANaviApplication.m_fScreenX = 0.5F;
						}
					} else {
						isPortrait = false;
					}
					if (mapMoveMode) {
						mapMoveCurrnetPostion();
					}
					naviApp.startAutoRouteGudiance();
					NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);
				} else if (action.equals("EVPOPUP_FINISH")) {
					if (onMainActivityListener != null) {
						onMainActivityListener.closeEvPopup();
					}
				} else if (action.equals("TRIPINFO_FINISH")) {
					naviApp.ArriveGoal(context);
					ANaviApplication.m_fScreenX = 0.5F;
					mapMoveCurrnetPostion();
				} else if (action.equals("RESTART_GPSSERVICE") && serviceIntent != null) {
					FMBaseActivity.this.stopService(serviceIntent);
					serviceIntent = new Intent(context, GPSService.class);
					FMBaseActivity.this.startService(serviceIntent);
				}
			}
		};
		autoReceiver = naviEventReceiver;
		// Paired index by index with layerVisibility. Everything starts visible until
		// changeMapAerialMode picks a mode.
		layerIds = new int[]{5, 1, 8, 9, 6, 4};
		layerVisibility = new boolean[]{true, true, true, true, true, true};
	}

	/**
	 * Formats a byte count with 1024-based units. Zero and negative sizes return "0" with no unit.
	 */
	public static String getFileSize(long fileS) {

		if (fileS <= 0) {
			return "0";
		}

		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// digitGroups is floor(log1024(fileS)). For 1536: log10 1536 / log10 1024 ≈ 1.058, which
		// gives 1, and 1536 / 1024 = 1.5, so the result is "1.5 KB". Sizes of 1024^5 or more would
		// index past "TB".
		int digitGroups = (int) (Math.log10(fileS) / Math.log10(1024));
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
		return decimalFormat.format(fileS / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	/**
	 * Static, so it acts on whichever fragment was last passed to updateRGFragment, and only while
	 * that fragment is visible.
	 */
	public static void setCopyrightLocation(int bottomPadding) {
		if (rgFragment!=null){
			if (rgFragment.isVisible()) {
				rgFragment.setCopyrightLocation(bottomPadding);
			}
		}
	}

	public static void setMapMoveMode(boolean mode) {
		mapMoveMode = mode;
	}

	public int getMapStatus() {
		return mapStatus;
	}

	/**
	 * Speaks the node's text only if a TTS instance exists and is silent. The return value tells
	 * updateRouteGuidance whether speech started; it reports nVoiceID back on true and nVoiceID -
	 * 1 on false. TTS_CATEGORY is not consulted.
	 */
	public boolean PlayVoice(VOICE_NODE voiceNode, int TTS_CATEGORY) {

		if (TTSEngine.getInstance() != null && TTSEngine.getInstance().isSpeaking() == false) {
			// HTML tags are removed first; if nothing is left the node counts as not spoken.
			String ttsString = naviApp.RemoveHTMLTag(voiceNode.getVoiceText());

			if (ttsString.isEmpty())
				return false;
			TTSEngine.getInstance().speak(ttsString);

			return true;
		}

		return false;
	}

	/**
	 * Reads a text file line by line and keeps only lines containing "byte", joined with newlines.
	 * It logs the total of the byte counts found on those lines and returns "" on any IOException.
	 */
	public String ReadTextFile(final String filePath) {

		BufferedReader buffReader = null;
		InputStream inputStream = null;
		StringBuffer stringBuffer = new StringBuffer();
		long tSize = 0;
		try {
			inputStream = new FileInputStream(filePath);
			buffReader = new BufferedReader(new InputStreamReader(inputStream));

			while (true) {
				String s = buffReader.readLine();
				if (s == null) {
					Log.e(TAG, "total Size : " + FMBaseActivity.getFileSize(tSize));

					buffReader.close();
					inputStream.close();
					break;
				}

				// "byte" 가 들어간 줄만 크기를 합산하고 저장한다
				if (s.indexOf("byte") < 0) {
					continue;
				}

				try {
					// The digit run may be empty. For "size 2048 byte" the match is "2048 byte",
					// which adds 2048. For "x byte" the match is " byte", which leaves "", so
					// parseLong throws and is caught; the line is still kept.
					Matcher m = Pattern.compile("[0-9]{0,100} \\bbyte\\b").matcher(s);

					if (m.find()) {

						String bytesize = m.group(0).replace(" byte", "");

						try {
							// Only positive counts are added, so a "0 byte" line adds nothing.
							if (Long.parseLong(bytesize) > 0)
								tSize += Long.parseLong(bytesize);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Reached for every line containing "byte", including those whose number could not
				// be parsed.
				stringBuffer.append(s + "\n");

			}

		} catch (IOException e) {
			// Any read failure discards what was collected so far.
			e.printStackTrace();
			return "";
		}

		return stringBuffer.toString();
	}

	/**
	 * Dispatches the engine's SDI list: entry 0 goes to playSDIService and entry 1 to
	 * playSDIServiceVol2, and entries from index 2 on are ignored. An entry with type 0 or
	 * distance 0 blanks its display slot instead of being played.
	 */
	public void SDIService(int count, SDI_SERVICE[] services, int speed) {
		// Visibility is sampled once, and each fragment call re-checks it because the fragment
		// field is static and may change.
		boolean rgVisible = rgFragment != null && rgFragment.isVisible();

		// sdiCount only follows positive counts. For example 3 → 0 → 1: at 0 it stays 3, so on 1
		// the second slot is still blanked, as for a direct 3 → 1.
		if (count > 0 && count != sdiCount) {
			// SDI 가 여러 개에서 하나로 줄면 두번째 안내를 지운다
			if (sdiCount > 1 && count == 1 && rgVisible) {
				if (rgFragment != null && rgFragment.isVisible()) {
					rgFragment.updateSDIServiceVol2(false, 0, 0, 0, 0, 0, 0, "", "");
				}
			}
			sdiCount = count;
		}

		// With no SDI both display slots are cleared, and a sdiState of 1 returns to 5.
		if (count == 0) {
			if (rgVisible) {
				if (rgFragment != null && rgFragment.isVisible()) {
					rgFragment.updateSDIService(false, 0, 0, 0, 0, 0, 0, "", "");
					rgFragment.updateSDIServiceVol2(false, 0, 0, 0, 0, 0, 0, "", "");
				}
			}
			if (sdiState == 1) {
				sdiState = 5;
			}
			return;
		}

		// Type 0 clears the slot and resets sdiState like an empty list; distance 0 only clears
		// the slot.
		for (int index = 0; index < count; index++) {
			if (services[index].nType == 0) {
				if (rgVisible) {
					if (rgFragment != null && rgFragment.isVisible()) {
						if (index == 0) {
							rgFragment.updateSDIService(false, 0, 0, 0, 0, 0, 0, "", "");
						} else if (index == 1) {
							rgFragment.updateSDIServiceVol2(false, 0, 0, 0, 0, 0, 0, "", "");
						}
					}
				}
				if (sdiState == 1) {
					sdiState = 5;
				}
			} else if (services[index].nDist == 0) {
				if (rgVisible) {
					if (rgFragment != null && rgFragment.isVisible()) {
						if (index == 0) {
							rgFragment.updateSDIService(false, 0, 0, 0, 0, 0, 0, "", "");
						} else if (index == 1) {
							rgFragment.updateSDIServiceVol2(false, 0, 0, 0, 0, 0, 0, "", "");
						}
					}
				}
			} else if (index == 0) {
				playSDIService(count, services[index], speed);
			} else if (index == 1) {
				playSDIServiceVol2(services[index], speed);
			}
		}
	}

	/**
	 * Saves the current destination as the last route. The item's coordinates and front
	 * coordinates are both the destination position, and the route and fee options come from the
	 * selected route index.
	 */
	public void SaveLastRouteData() {
		lastRouteDataItem item = new lastRouteDataItem();
		double destLatY = AMapPositionManager.getDestLatY();
		String coordX = "" + AMapPositionManager.getDestLongX();
		String coordY = "" + destLatY;
		item.setSearchOption(naviApp.m_arSelectRouteOption[naviApp.getM_nSelRouteIdx()]);
		item.setFeeOption(naviApp.m_arSelectRouteFeeOption[naviApp.getM_nSelRouteIdx()]);
		item.setPlusCount();
		item.setCoordX(coordX);
		item.setCoordY(coordY);
		item.setFrontCoordX(coordX);
		item.setFrontCoordY(coordY);
		item.setGoalPosName(AMapPositionManager.getGoalName());
		item.setAddrName(AMapPositionManager.getGoalAddrName());
		item.setLowerBizName(AMapPositionManager.getLowerBizName());
		item.setUpperBizName(AMapPositionManager.getUpperBizName());
		item.setTelNo(AMapPositionManager.getTelNo());
		naviApp.saveLastRouteInfoforAuto(this, item);
	}

	/**
	 * Chooses visibility per base layer for the requested aerial and building mode, then pushes it
	 * to the engine. Slot 1 always follows the DEM setting and slot 3 is off in Vietnam builds. An
	 * unknown kind keeps the previous array but still re-applies it and refreshes the map.
	 */
	public void changeMapAerialMode(int kind) {
		switch (kind) {
			case MAPMODE_AIR_ON_BUILDING_ON: {
				// Slots 5 and 0 are on in every mode except MAPMODE_AIR_OFF_BUILDING_ON; slots 2
				// and 4 differ between the modes as listed.
				layerVisibility[5] = true;
				layerVisibility[0] = true;
				layerVisibility[1] = ANaviApplication.getAppSettingInfo().m_bDEMMode;
				layerVisibility[2] = true;
				if(FatosBuildConfig.buildVietnam){
					layerVisibility[3] = false;
				}else {
					layerVisibility[3] = true;
				}
				layerVisibility[4] = true;
			}
			break;
			case MAPMODE_AIR_ON_BUILDING_OFF: {
				layerVisibility[5] = true;
				layerVisibility[0] = true;
				layerVisibility[1] = ANaviApplication.getAppSettingInfo().m_bDEMMode;
				layerVisibility[2] = false;
				if(FatosBuildConfig.buildVietnam){
					layerVisibility[3] = false;
				}else {
					layerVisibility[3] = true;
				}
				layerVisibility[4] = false;

			}
			break;
			case MAPMODE_AIR_OFF_BUILDING_ON: {

				layerVisibility[5] = false;
				layerVisibility[0] = false;
				layerVisibility[1] = ANaviApplication.getAppSettingInfo().m_bDEMMode;
				layerVisibility[2] = true;
				if(FatosBuildConfig.buildVietnam){
					layerVisibility[3] = false;
				}else {
					layerVisibility[3] = true;
				}
				layerVisibility[4] = true;
			}

				break;
			case MAPMODE_AIR_ROAD_ON_BUILDING_OFF: {

				layerVisibility[5] = true;
				layerVisibility[0] = true;
				layerVisibility[1] = ANaviApplication.getAppSettingInfo().m_bDEMMode;
				layerVisibility[2] = false;
				if(FatosBuildConfig.buildVietnam){
					layerVisibility[3] = false;
				}else {
					layerVisibility[3] = true;
				}
				layerVisibility[4] = true;
			}

				break;
			default:
				break;
		}

		// Applies the whole array in one native call, then nativeMapRefresh redraws so the change
		// shows immediately.
		NativeNavi.nativeMapSetVisibleBaseLayer(ANaviApplication.m_MapHandle, layerIds, layerVisibility);
		NativeNavi.nativeMapRefresh();
	}

	/**
	 * Only asks the VM to run finalizers and collect; the runtime decides whether and when
	 * anything is freed.
	 */
	public void freeMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}



	/**
	 * Drops the goal pin (index 6) at the given WGS84 point and switches the main map options to
	 * route display.
	 */
	public void drawGoalFlag(final double mapCenterX, final double mapCenterY) {
		onFatosMapListener.onMapDrawPinImg(mapCenterX, mapCenterY, 6);
		naviApp.setMainMapOption(true, true, true, false);
	}

	/**
	 * Same as drawGoalFlag with the start pin (index 5).
	 */
	public void drawStartFlag(final double mapCenterX, final double mapCenterY) {
		onFatosMapListener.onMapDrawPinImg(mapCenterX, mapCenterY, 5);
		naviApp.setMainMapOption(true, true, true, false);
	}

    /**
     * Returns 1 when initialization completes. It returns 60 when an auto build's engine demands
     * an update, 20 after the expiry dialog, and -1 after the fatal dialogs; codes 70 and 80
     * continue normally when the app was launched externally. The result stays 0 unless
     * NaviInterface.Initialize runs, which happens only when b_isMustUpdateApk is set, and 0
     * counts as success.
     */
    protected int initFatosNaviEngine() throws IOException {
        int result = 0;

        //앱 버전정보 세팅
        String fatosAppVersion = "";
        PackageInfo packageInfo = null;
        try {
            // NameNotFoundException is swallowed, so the next line relies on the package of this
            // app always being found.
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }

        // versionName is later compared with the saved m_strAppVersion to decide whether settings
        // are reset to defaults.
        fatosAppVersion = packageInfo.versionName + "#" + packageInfo.versionCode;
        FatosBuildConfig.FatosAppVersion = packageInfo.versionName;
        FatosBuildConfig.FatosAppBuildNo = packageInfo.versionCode;

        //Current position
        AMapPositionManager.CreateInstance(context);
        // Loads the stored last position, which later supplies m_nWSaveLonX and m_nWSaveLatY to
        // NaviInterface.Initialize.
        AMapPositionManager.loadCurrentLocation();

        //Setting default language
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 20 || ANaviApplication.getRoutePathInfo().m_nServiceType == 51 || ANaviApplication.getRoutePathInfo().m_nServiceType == 33) {
            // Service types 20, 51 and 33 force Korean here, while the curLocale fallback further
            // down forces it only for 20 and 51.
            locale = Locale.KOREA;
        } else {
            locale = getResources().getConfiguration().locale;
        }
        this.naviApp.setLocale(locale);

        // The no-argument Handler constructor binds this handler to the looper of the thread
        // running initFatosNaviEngine, which is where guidance updates will execute.
        callbackHandler = new MessageHandler2();
        naviCallback = new NaviCallback(callbackHandler);
        naviCallback.setOnRouteListener(new NaviCallback.OnRouteListener() {
            @Override
            public void OnRouteStart(int nScreenId, int nMenuId, String sRouteServer, boolean bReRoute) {
                // Cleared for the whole route computation and set again at the end of
                // OnRouteResult, success or error.
                naviApp.m_bNaviCallbackFlag = false;
                if (naviApp.getRouteListenerCallback() != null)
                    naviApp.getRouteListenerCallback().onRouteStart();
            }

            @Override
            public void OnRouteResult(int nRouteType, int nRouteErrType, RgDataContext dtoData, boolean bReRoute) {
                // On success: type 0 only forwards to the pending listener, type 1 loads the route
                // and forwards with isLocal false, and type 2 only loads it. The listener is then
                // dropped, so each RouteListenerCallback serves a single request.
                if (nRouteErrType == 0) {
                    switch (nRouteType) {
                        case 0:
                            if (naviApp.getRouteListenerCallback() != null)
                                naviApp.getRouteListenerCallback().onRouteData(null, bReRoute);
                            break;
                        case 1:
                            applyRouteResult(bReRoute);
                            if (naviApp.getRouteListenerCallback() != null)
                                naviApp.getRouteListenerCallback().onRouteData(null, false);
                            break;
                        case 2:
                            applyRouteResult(bReRoute);
                            break;
                        default:
                            break;
                    }
                    naviApp.setRouteListenerCallback(null);
                } else {
                    // Errors reach the pending listener only for type 0 results; types 1 and 2
                    // fail without telling the caller.
                    if (nRouteType == 0) {
                        if (naviApp.getRouteListenerCallback() != null)
                            naviApp.getRouteListenerCallback().onErrorCode(nRouteErrType);
                    }
                    naviApp.setRouteListenerCallback(null);
                    // On W3W sites, error code 1 for any type other than 2 shows a dialog posted
                    // to the main looper, because this callback may arrive on another thread.
                    if (ANaviApplication.m_bIsW3wUseSite) {
                        if (nRouteErrType == 1 && nRouteType != 2) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (alertDialog == null) {
                                        alertDialog = new SweetNoAniAlertDialog(context, 3);
                                    }
                                    alertDialog.setTitleText(context.getResources().getString(R.string.route_error_message_title));
                                    alertDialog.setContentText(context.getResources().getString(R.string.route_error_message_content));
                                    alertDialog.setConfirmText(getResources().getString(R.string.string_comfirm));
                                    alertDialog.showCancelButton(false);
                                    alertDialog.setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetNoAniAlertDialog sDialog) {
                                            sDialog.dismiss();
                                        }
                                    });

                                    if (!alertDialog.isShowing()) {
                                        alertDialog.show();
                                    }
                                }
                            });
                        }
                    }
                }
                naviApp.m_bNaviCallbackFlag = true;
            }

            @Override
            public void OnRouteViaComplete(String s) {

            }

            @Override
            public void OnRouteComplete() {
                // The engine reports arrival here, and handleArrival runs the arrival steps for
                // the current service type.
                handleArrival();
            }

            @Override
            public void OnInitializeStatus(int i, String s) {

            }

            @Override
            public void OnRouteCancel() {

            }
        });
        // Loads stored settings before the first-launch defaults below overwrite parts of them.
        naviApp.updateSettingInfo();

        // On first launch the language follows the device locale: 0 for Korean and 1 for anything
        // else. The choice is saved at the end of this block.
        if (AMapUtil.isFirstLaunch(this.context) == true) {
            //초회 앱 구동이므로 언어 설정을 전달 한다.
            if (naviApp.getLocale().getLanguage().equals("ko")) {
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;

            } else {
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;

                if (naviApp.getLocale().getCountry().equals("US")) {
                }
            }


            // For these two build kinds the on-screen keyboard's automata type is saved as 1 and
            // the composer is left in Korean mode.
            if (FatosBuildConfig.m_strBuildKind.equals("TruckScania") || FatosBuildConfig.m_strBuildKind.equals("auto_navicall")) {
                fatosInputMethod.saveHangulAutomataType(context, 1);
                NaviInterface.FinishAutomataWithoutInput();

                // Toggles only when not already in Korean mode, so the end state is Korean either
                // way.
                if (!NaviInterface.IsAutomataKoreanMode()) {
                    NaviInterface.ToggleAutomataMode();
                }
            }
            naviApp.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
        }

        FatosSiteManager siteManager;
        siteManager = new FatosSiteManager(naviApp, context);

        // Custom builds keep the service type they already have; every build still applies the
        // site settings on the next line.
        if (FatosBuildConfig.build_custom) {
        } else {
            siteManager.setM_nServiceType();
        }
        siteManager.setFATOS_site();

        // Storage and internal-memory data paths, used both by MapResourceCopy and by
        // NaviInterface.Initialize.
        String sStroageDBPath = naviApp.getFatosAutoStroagePath();
        String sNANDDBPath = naviApp.getFatosAutoNandPath();

        // Route option 1 is switched off on every start, whatever the saved settings say.
        ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[1] = false;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        //화면 해상도 설정
        int nWidth;
        int nHeight;
        // Raw display size, used further down to decide landscape versus portrait.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        nWidth = display.getWidth();
        nHeight = display.getHeight();
        if (isPortrait) {
            naviApp.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
            naviApp.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        } else {
            naviApp.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
            naviApp.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
        }
        naviApp.m_dDpi = context.getResources().getDisplayMetrics().density * 160.0f;

        int m_nRealWidth;
        int m_nRealHeight;
        int density = context.getResources().getDisplayMetrics().densityDpi;
        final Display dis = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dspMetrics = new DisplayMetrics();
        dis.getRealMetrics(dspMetrics);
        m_nRealWidth = dspMetrics.widthPixels;
        m_nRealHeight = dspMetrics.heightPixels;
        // m_dDpi becomes the mean of the physical x and y dpi of the full display; getRealMetrics
        // includes system bars.
        naviApp.m_dDpi = (dspMetrics.xdpi + dspMetrics.ydpi) / 2.0;
        // Diagonal in pixels divided by dpi gives inches. A 1080×1920 screen at 400 dpi is 2203
        // px, about 5.5 in, and is left alone. A 1600×2560 screen at 300 dpi is 3019 px, about
        // 10.06 in, so dpi is scaled by 10.06 / 5 ≈ 2.01, to about 604.
        double diagonal = Math.sqrt(Math.pow(m_nRealHeight, 2) + Math.pow(m_nRealWidth, 2));
        double secDpi = diagonal / naviApp.m_dDpi;
        if (secDpi > 6.5) {
            // One device model with a large diagonal gets the fixed MAP_DEFAULT_DPI instead of the
            // scaled value.
            if (Build.MODEL.equals("DP400")) {
                naviApp.m_dDpi = 237.36688901361114;
            } else {
                double dpiTemp = (secDpi / 5);
                naviApp.m_dDpi = naviApp.m_dDpi * dpiTemp;
            }
        } else if (Build.MODEL.equals("N-5000")) {
            double dpiTemp = (secDpi / 4);
            naviApp.m_dDpi = naviApp.m_dDpi * dpiTemp;
        }

        //가로 모드와 세로 모드를 결정한다.
        if (!FatosBuildConfig.buildFATOSauto) {
            // Outside auto builds, landscape is chosen when the display is wider than tall; auto
            // builds are always landscape.
            if (nWidth > nHeight) {
                isPortrait = false;
            }
        } else {
            isPortrait = false;
        }

        if (FatosBuildConfig.buildFATOSauto == false) {
            // Lab test setting 2 selects search result mode 1; settings 0, 1 and 3 select mode 0,
            // and any other value leaves the mode unchanged.
            switch (ANaviApplication.getAppSettingInfo().m_nLabTest) {
                case 0:
                    FatosBuildConfig.setBuildSearchResultMode(0);
                    break;
                case 1:
                    FatosBuildConfig.setBuildSearchResultMode(0);
                    break;
                case 2:
                    FatosBuildConfig.setBuildSearchResultMode(1);
                    break;
                case 3:
                    FatosBuildConfig.setBuildSearchResultMode(0);
                    break;
            }
        }

        //엔진 초기화
        NativeInterface.CreateInstance(this);

        boolean bExtDB;
        // External database use is on when any of these build flags is set.
        if (FatosBuildConfig.buildEX == true || FatosBuildConfig.buildLOHIM == true || FatosBuildConfig.build_exstorage_version == true || FatosBuildConfig.m_bOnlyLocal == true) {
            bExtDB = true;
        } else {
            bExtDB = false;
        }

        // Combines version name and build number, for example versionName "a.b" with code 7 gives
        // "a.b_7", and passes it to Initialize.
        String appVersion = String.format("%s_%d",
                FatosBuildConfig.FatosAppVersion,
                FatosBuildConfig.FatosAppBuildNo);

        // Server selection depends on the service type and on whether this is a development build,
        // and is set before Initialize.
        FMInterface.FM_SetServerInfo(ANaviApplication.getRoutePathInfo().m_nServiceType, FatosBuildConfig.isDevBuild());

        //이전 버젼정보가 다르면 설정값 default로 셋팅
        if (ANaviApplication.getAppSettingInfo().m_strAppVersion.equals(FatosBuildConfig.FatosAppVersion) == false && ANaviApplication.getRoutePathInfo().m_nServiceType != 34) {
            // Settings are reset to defaults when the stored app version differs from the running
            // one, except for service type 34. Storing the new version right away makes this
            // happen once per version.
            ANaviApplication.getAppSettingInfo().initSettingInfo();
            naviApp.settingInfoDefault();
            ANaviApplication.getAppSettingInfo().m_strAppVersion = FatosBuildConfig.FatosAppVersion;
            naviApp.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
        }

        // Forced to 2 on every start.
        ANaviApplication.getAppSettingInfo().m_nAutoLabRouteSummaryOption = 2;

        //MAC 주소를 읽지 못하면 Wi-Fi를 잠시 켜서 다시 읽는다.
        String m_strMACAddress = AMapUtil.getMacAddr();
        // Read here but not passed on below.
        String sAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // If no MAC address could be read, Wi-Fi is switched on briefly to obtain one.
        if (m_strMACAddress.isEmpty() == true) {

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // With Wi-Fi off, it is turned on and the address is polled up to three times with 2 s
            // sleeps, blocking the calling thread for up to about 6 s, and Wi-Fi is turned off
            // again afterwards.
            if (wifiManager.isWifiEnabled() == false) {
                wifiManager.setWifiEnabled(true);
                wifiManager.getConnectionInfo();
                m_strMACAddress = AMapUtil.getMacAddr();
                for (int nPeriodCnt = 0; nPeriodCnt < 3; nPeriodCnt++)
                {
                    // Stops polling as soon as the value is non-empty and differs from the fixed
                    // value compared here.
                    if (m_strMACAddress.equals("02:00:00:00:00:00") == false && m_strMACAddress.isEmpty() == false) {
                        wifiManager.setWifiEnabled(false);
                        break;
                    }
                    try
                    {
                        Thread.sleep(2000);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    m_strMACAddress = AMapUtil.getMacAddr();
                }

                // Reached whether or not polling found an address, so Wi-Fi is always left off on
                // this path.
                wifiManager.setWifiEnabled(false);

            } else {
                wifiManager.getConnectionInfo();
                m_strMACAddress = AMapUtil.getMacAddr();
            }
        }

        m_strMACAddress = m_strMACAddress.toUpperCase();
        // The encoded key derived from the device id is both given to PreSetting and passed to
        // Initialize.
        String strEncodingSDKKey = NativeNavi.nativeSdkKey2Encode(AMapUtil.getwidevineID(context));
        NaviInterface.PreSetting(-1, strEncodingSDKKey);
        StringBuffer sbTemp = new StringBuffer(strEncodingSDKKey);

        //암호화된 DRM 문자열을 Devicekey로 사용
        if (strEncodingSDKKey.length() > 16) {
            // Keys longer than 16 characters get hyphens after the first 8 and before the last 8,
            // so a 20-character key becomes 8-4-8. Keys of 9 to 16 characters get one hyphen after
            // 8, and shorter keys stay as they are.
            sbTemp.insert(8, "-");
            sbTemp.insert(sbTemp.length() - 8, "-");
        } else if (strEncodingSDKKey.length() > 8) {
            sbTemp.insert(8, "-");
        }
        String devicekey = sbTemp.toString();

        // The hyphenated form is stored as the app's serial key.
        naviApp.setM_strSerialKey(devicekey);

        FatosEnvironment.sharedObject().initWithEnvironment(context);
        FatosEnvironment.sharedObject().setCarType(ANaviApplication.getAppSettingInfo().m_nCarInfo);

        // Must follow naviCallback's creation; from here on engine events are delivered into
        // callbackHandler.
        NativeInterface.SetCallback(naviCallback);

        // The server is used only when the m_nServer setting is 0, and service type 38 never uses
        // it.
        boolean bUseServer = true;
        if (ANaviApplication.getAppSettingInfo().m_nServer == 0)
            bUseServer = true;
        else
            bUseServer = false;

        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 38) {
            bUseServer = false;
        }

        // Map resources are copied to the data paths before the screen info and Initialize calls
        // that read them.
        FatosMapUtil.MapResourceCopy(this, sStroageDBPath, sNANDDBPath);
        NativeNavi.nativeSetScreenInfo(naviApp.m_nScreenWidth, naviApp.m_nScreenHeight, naviApp.m_dDpi);

        if (FatosBuildConfig.b_isMustUpdateApk == true) {
            // The only assignment of a real engine result before the switch below; without
            // b_isMustUpdateApk, result stays 0 and the error switch passes.
            result = NaviInterface.Initialize(naviApp.m_nScreenWidth, naviApp.m_nScreenHeight, AMapPositionManager.m_nWSaveLonX,
                    AMapPositionManager.m_nWSaveLatY,
                    0, sStroageDBPath,
                    sNANDDBPath, appVersion, bExtDB,
                    bUseServer, ANaviApplication.getRoutePathInfo().m_nServiceType,
                    Build.MODEL, strEncodingSDKKey, AMapUtil.getDevicePhoneNumber(context));

        }

        // createRoute must precede getRouteApiInstance; route, routePathInfo and pathPointInfo are
        // all assigned here and used by every route method afterwards.
        naviApp.createRoute();

        route = naviApp.getRouteApiInstance();
        routePathInfo = ANaviApplication.getRoutePathInfo();
        pathPointInfo = routePathInfo;
        if (FatosBuildConfig.buildFATOSauto) {
            DtoGetVersionRes engineVersion = NaviInterface.GetVersion();
            if (engineVersion != null) {
                // An auto build whose engine reports a required update returns 60 at once, before
                // TTS, locale and the GPS service are set up.
                if (engineVersion.appVersion.bUpdate && FatosBuildConfig.b_isMustUpdateApk == true) {
                    result = 60;
                    return result;
                }
                // Runs only when the engine returned version info and no mandatory update stopped
                // initialization.
                FatosMapUtil.removeDataUpdateDir(null);
            }
        }

        // Version checking runs asynchronously for service type 1 only.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 1) {
            new VersionCheckTask().execute(context);
        }

        //엔진 초기화 실패 처리
        switch (result) {
            case 0:
                break;

            //Engine expire
            case 20:
                // The commercial build replaces the expiry text. After confirm, the task moves to
                // the back and the activity finishes 300 ms later; unlike the other errors, the
                // process is not killed and 20 is returned.
                String msg2 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_expiration_inside), result);
                if (FatosBuildConfig.CommercialBuild == FatosBuildConfig.eCommercialMode.Commercial)
                    msg2 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_expiration_commercial), result);

                new SweetNoAniAlertDialog(context, 3).setTitleText(context.getResources().getString(R.string.engine_init_failed_title)).setContentText(msg2).setConfirmText(getResources().getString(R.string.string_comfirm)).showCancelButton(false).setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetNoAniAlertDialog sweetNoAniAlertDialog) {
                        moveTaskToBack(true);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 300);
                    }
                }).show();
                return result;

            //local db가 없는 경우
            case 70:
                // A missing local database is fatal only when the app was not launched from an
                // external call; otherwise the break continues initialization and 1 is returned.
                if (this.naviApp.isM_bExternalCallFatos() == false) {
                    String msg3 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_localdb), result);
                    new SweetNoAniAlertDialog(context, 3).setTitleText(context.getResources().getString(R.string.engine_init_failed_title)).setContentText(msg3).setConfirmText(getResources().getString(R.string.string_comfirm)).showCancelButton(false).setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetNoAniAlertDialog sweetNoAniAlertDialog) {
                            moveTaskToBack(true);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    // The process is killed right after finish, so nothing after
                                    // the dialog runs for this instance.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }, 300);
                        }
                    }).show();
                    return -1;
                }
                break;
            case 80:
                if (this.naviApp.isM_bExternalCallFatos() == false) {
                    String msg3 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_localdb), result);
                    new SweetNoAniAlertDialog(context, 3).setTitleText(context.getResources().getString(R.string.engine_init_failed_title)).setContentText(msg3).setConfirmText(getResources().getString(R.string.string_comfirm)).showCancelButton(false).setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetNoAniAlertDialog sweetNoAniAlertDialog) {
                            moveTaskToBack(true);

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }, 300);
                        }
                    }).show();
                    return -1;
                }
                break;

            //Other error
            default:
                // Every other non-zero engine code shows the generic message with the code and
                // ends the process like the database case.
                String msg1 = String.format("%s(%d)", context.getResources().getString(R.string.engine_init_failed_etc), result);
                new SweetNoAniAlertDialog(context, 3).setTitleText(context.getResources().getString(R.string.engine_init_failed_title)).setContentText(msg1).setConfirmText(getResources().getString(R.string.string_comfirm)).showCancelButton(false).setConfirmClickListener(new SweetNoAniAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetNoAniAlertDialog sweetNoAniAlertDialog) {
                        moveTaskToBack(true);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        }, 300);
                    }
                }).show();
                return -1;
        }


        //Map resource init
        FatosMapUtil.MapResourceInit();

        //Audio
        NaviAudioHelper audioHelper = NaviAudioHelper.CreateInstance(getApplicationContext());
        // Both audio singletons use the application context, so they are not tied to this
        // activity's lifetime.
        TTSNaviCallBack.CreateInstance(getApplicationContext());
        audioHelper.setAudioPlayCallback(new NaviAudioHelper.AudioPlayCallback() {
            @Override
            public void onAudioPlaying(int nIsPlaying, int nMediaType, int nSpeechMode, int nLen, byte[] data) {
                // Records the last playing state; updateSoundStatus below only forwards while this
                // is 0.
                audioStatus = nIsPlaying;
            }

            @Override
            public void updateSoundStatus(int nSoundStatus) {
                if(null != rgFragment)
                    if (audioStatus == 0) {
                        rgFragment.updateSoundStatus(nSoundStatus);
                    }
            }
        });

        // Falls back to Korean for service types 20 and 51, else to the device locale, when the
        // app has no stored locale yet.
        Locale curLocale = naviApp.getFatosLocale();
        if (curLocale == null) {
            if (ANaviApplication.getRoutePathInfo().m_nServiceType == 20 || ANaviApplication.getRoutePathInfo().m_nServiceType == 51) {
                curLocale = Locale.KOREA;
            } else {
                curLocale = getResources().getConfiguration().locale;
            }
        }

        // For these service types, one build kind picks language 0 or 1 from the earlier-derived
        // locale and pushes it to the engine and resources; every other build on these types
        // forces language 0.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 23 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 20 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 47 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 29 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 50) {
            if (FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
                if (locale.getLanguage().equals("ko")) {
                    ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;
                    naviApp.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
                    ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
                    NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage, curLocale.getLanguage(), ANaviApplication.getRoutePathInfo().m_nServiceType);
                    Configuration config = new Configuration();
                    config.locale = curLocale;
                    context.getApplicationContext().getResources().updateConfiguration(config, null);
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                } else {
                    ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
                    naviApp.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
                    ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
                    NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage, curLocale.getLanguage(), ANaviApplication.getRoutePathInfo().m_nServiceType);
                    Configuration config = new Configuration();
                    config.locale = curLocale;
                    context.getApplicationContext().getResources().updateConfiguration(config, null);
                    getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
                }
            } else {
                ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;
                naviApp.saveSettingInfoForAuto(this, ANaviApplication.getAppSettingInfo());
            }
        }

        // The stored language index selects the locale code, for example 1 → Locale("en"). This
        // locale drives TTS, resources and the engine from here on.
        Locale appLocale = new Locale(LOCALE_NAME_LIST[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage]);
        naviApp.setFatosLocale(appLocale);

        //Start auto route guidance
        naviApp.startAutoRouteGudiance();

        //Init tts engine
        TTSEngine.CreateInstance(context, appLocale);

        //Map initialize
        if (ANaviApplication.getRoutePathInfo().m_nServiceType != 8)
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);
        // EV search options are refreshed after auto guidance has started.
        naviApp.updateEVSearchOptionInfo();



        // Copies the language into the path info and hands it, with the locale code and service
        // type, to the engine.
        ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
        NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage, appLocale.getLanguage(), ANaviApplication.getRoutePathInfo().m_nServiceType);

        // 거리/속도 단위를 설정한다.
        ANaviApplication.getAppSettingInfo().m_nSpeedUnit = 0;
        // Both units are reset to 0 on every start and then passed to the engine, so the mile and
        // feet branches of the SDI code apply only after the setting is changed later.
        ANaviApplication.getAppSettingInfo().m_nDistUnit = 0;
        NaviInterface.SetDistanceUnit(ANaviApplication.getAppSettingInfo().m_nDistUnit);
        NaviInterface.SetSpeedUnit(ANaviApplication.getAppSettingInfo().m_nSpeedUnit);

        // These builds change the language index after the engine language was already set above;
        // updateLocale applies the new value the next time onResume runs.
        if (FatosBuildConfig.buildChina)    // 중국어
        {
            ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 5;
        } else if (FatosBuildConfig.buildVietnam)   // 베트남어
        {
            ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 7;
        }

        // The global online/offline mode follows the local-route setting.
        if (ANaviApplication.getAppSettingInfo().m_bLocalRouteMode) {
            FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE;
        } else {
            FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE;
        }

        if (ANaviApplication.getAppSettingInfo().m_bDevServerMode) {
            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Develop;
        } else {
            FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Commercial;
        }

        // initRoute runs after the online mode and server type are set.
        route.initRoute();

        //Change locale
        Locale.setDefault(appLocale);
        // Both the application and base resources are updated, so strings read through either
        // context use appLocale.
        Configuration config = new Configuration();
        config.locale = appLocale;
        context.getApplicationContext().getResources().updateConfiguration(config, null);
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // TTS was created with appLocale above; setting it again keeps it in step with the
        // resources.
        TTSEngine.getInstance().setLocale(appLocale);

        if (ANaviApplication.getAppSettingInfo().m_bFatosGuide) {
            NaviInterface.UseGuideDB(true);
        }

        // Simulated GPS switches the location mode to 1; otherwise mode 0 is used, and service
        // type 29 passes false for the first engine flag where other types pass true.
        if (ANaviApplication.getAppSettingInfo().m_bSimulGps) {
            naviApp.setLocationMode(1);
            NativeNavi.nativeSetLocationSimulGpsNSaveLog(false, true);
        } else {
            naviApp.setLocationMode(0);
            if (ANaviApplication.getRoutePathInfo().m_nServiceType == 29)
                NativeNavi.nativeSetLocationSimulGpsNSaveLog(false, false);
            else
                NativeNavi.nativeSetLocationSimulGpsNSaveLog(true, false);
            naviApp.setEnableSaveGPSLog(FatosBuildConfig.getSaveGPSLog());
        }

        //Run gps service
        serviceIntent = new Intent(this, GPSService.class);
        // serviceIntent is kept so RESTART_GPSSERVICE, onDestroy and releaseFatosAuto can stop
        // this service.
        startService(serviceIntent);
        // setMainMapMode also updates the compass from the current view angle.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType != 8) {
            setMainMapMode();
        }

        //Map draw gps enable
        NativeNavi.nativeMapSetNightMode(ANaviApplication.getAppSettingInfo().m_nDayNightMode);
        // GPS log drawing follows the setting; the pass-route line setting is applied right after.
        if (ANaviApplication.getAppSettingInfo().m_bDrawGps) {
            NativeNavi.nativeNaviStartDrawGpsLog(true, true);
        } else {
            NativeNavi.nativeNaviStopDrawGpsLog();
        }
        NativeNavi.nativeMapSetDrawPassRouteLine(ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine);

        // Success value, distinct from the 0 that the error switch treats as success.
        return 1;
    }
    /**
     * Map mode 2 means following the vehicle; any other mode counts as the user moving the map.
     * Both the map status listener and the main listener are told, and the mode is kept in
     * lastZoomMode for dynamic zoom.
     */
    public void onUpdateMapMode(int mode)
    {
        mapMoveMode = false;
        lastZoomMode = mode;

        if(mode != 2)
        {
            mapMoveMode = true;
        }

        if(naviApp.getM_MapStatusListener() != null)
        {
            naviApp.getM_MapStatusListener().onMapMove(mapMoveMode);
        }

        if (onMainActivityListener != null)
        {
            onMainActivityListener.enableMapMoveMode(mapMoveMode, lastZoomMode);
        }
    }



	/**
	 * 액티비티를 WeakReference로 참조하는 핸들러
	 * The no-argument Handler constructor binds to the Looper of the constructing thread.
	 */
	static class MessageHandler extends Handler {
		/**
		 * A weak reference lets address results arriving after the activity is gone be dropped
		 * instead of keeping the activity in memory.
		 */
		private final WeakReference<FMBaseActivity> activityRef;

		MessageHandler(FMBaseActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		/**
		 * Does nothing once the activity has been collected.
		 */
		public void handleMessage(Message msg) {
			FMBaseActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleAddrMessage(msg); // 呼叫外部類別的方法
			}
		}
	}

    /**
     * Forwards picker text and values to the host screen, if one is registered.
     */
    public void onUpdatePickerInfo(String strText, int nValue , int nType)
    {
        if (onMainActivityListener != null) {
            onMainActivityListener.updatePickerInfo(strText, nValue, nType);
        }
    }

    /**
     * Reads the world point under the screen center, moves the map center to 0.5, 0.5 and re-pins
     * that same point, so the view does not shift when two-finger mode starts. The point stays in
     * coordBuffer for onUpdateTwoTouchUp.
     */
    public void onUpdateFirstMapTouch() {

        naviApp.m_bTwoTouchMode = true;
        NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle,0.5f,0.5f,coordBuffer);
        NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, 0.5f, 0.5f);
        NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, coordBuffer[0], coordBuffer[1]);

    }

    /**
     * Converts the stored pixel center into screen fractions, for example 540 / 1080 = 0.5. It
     * shifts the center 0.025 down for the top case and 0.025 up otherwise, then re-anchors the
     * map.
     */
    public void onUpdateTwoTouchUp(boolean top)
    {
        if(top)
        {
            float fCenterX = naviApp.m_fCenterX;
            float fCenterY = naviApp.m_fCenterY;

            float fValueX = fCenterX / naviApp.m_nScreenWidth;
            float fValueY = fCenterY / naviApp.m_nScreenHeight;
            NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle,fValueX ,fValueY+0.025f);

            // The top case re-pins the world point saved by the earlier touch handler.
            NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, coordBuffer[0], coordBuffer[1]);
        }
        else
        {
            float fCenterX = naviApp.m_fCenterX;
            float fCenterY = naviApp.m_fCenterY;

            float fValueX = fCenterX / naviApp.m_nScreenWidth;
            float fValueY = fCenterY / naviApp.m_nScreenHeight;
            NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle,fValueX ,fValueY-0.025f);

            // The other case anchors by screen pixel with Y flipped from the bottom. With height
            // 1920 and center 960 this is 960 - 0.025, truncated to 959.
            NativeNavi.nativeMapSetPosScreen(ANaviApplication.m_MapHandle,(int)fCenterX,(int)Math.abs(naviApp.m_nScreenHeight-fCenterY-0.025f));
        }


    }

    /**
     * Stores the map view size and the world point under the touch for the gesture.
     */
    public void onUpdateTwoTouchCenter(float x, float y)
    {
        naviApp.m_bTwoTouchMode = true;

        // Fragments 0, 1 and 6 use the full width; others use half, for example 2000 px becomes
        // 1000.
        if(ANaviApplication.getCurrent_fragment() == 0
                || ANaviApplication.getCurrent_fragment() == 1
                || ANaviApplication.getCurrent_fragment() == 6
        ) {
            naviApp.m_nScreenWidth = getResources().getDisplayMetrics().widthPixels;
        }
        else {
            naviApp.m_nScreenWidth = getResources().getDisplayMetrics().widthPixels / 2;
        }

        // Service type 33 uses a fixed height of 424 px.
        if(PathPointInfo.m_nServiceType == 33)
        {
            naviApp.m_nScreenHeight = 424;
        }
        else
        {
            naviApp.m_nScreenHeight = getResources().getDisplayMetrics().heightPixels;
        }

        naviApp.m_fCenterX = naviApp.m_nScreenWidth / 2;
        naviApp.m_fCenterY = naviApp.m_nScreenHeight / 2;

        // The touch position becomes the map center as fractions, with 0.025 taken from y; a touch
        // at 500, 480 on a 1000×1920 view gives 0.5, 0.225.
        NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle,x / naviApp.m_nScreenWidth,y / naviApp.m_nScreenHeight-0.025f);

        NativeNavi.nativeMapSetPosScreen(ANaviApplication.m_MapHandle,(int)x,(int)Math.abs(naviApp.m_nScreenHeight-y));
        // The resulting world position is saved for onUpdateTwoTouchUp.
        NativeNavi.nativeMapGetPosWorld(ANaviApplication.m_MapHandle, coordBuffer);

    }

    /**
     * Passing true holds dynamic zoom for 7000 ms from now; passing false releases it at once.
     */
    public void onAutoScaleDelay(boolean bAutoScale)
    {
        autoScaleLocked = bAutoScale;
        m_uTickAutoScale = System.currentTimeMillis();
    }

    /**
     * Same move-mode rule as onUpdateMapMode, but the host is told through onUpdateMapScaleInfo
     * instead of enableMapMoveMode.
     */
    public void onUpdateMapScaleInfo(int nMapScale)
    {
        mapMoveMode = false;
        lastZoomMode = nMapScale;

        if(nMapScale != 2)
        {
            mapMoveMode = true;
        }

        if(naviApp.getM_MapStatusListener() != null)
        {
            naviApp.getM_MapStatusListener().onMapMove(mapMoveMode);
        }

        if (onMainActivityListener != null) {
            onMainActivityListener.onUpdateMapScaleInfo(lastZoomMode);
        }
    }

    public void onMapLevelInOut(float level)
    {
        if (onFatosMapListener != null) {
            onFatosMapListener.onMapLevelInOut(level);
        }
    }

    /**
     * Animates the map to the stored POI, drops pin 7 on it and switches to the POI map options.
     * Zoom index 2 is used when bZoomUse is true and 3 otherwise.
     */
    public void movePoiPos(boolean bZoomUse)
    {
        PoiPositionInfo info = naviApp.getPoiPositionInfo();

        int nZoom = 3;
        if (bZoomUse)
            nZoom = 2;

        // Reset clears the previous animation, which is reused across calls.
        mapAnimation.Reset();
        ANaviApplication.m_fScreenX = 0.5f;
        mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, nZoom);
        mapAnimation.setLevel(1.28f, 0.28f, nZoom);
        // Coordinates are stored as strings, so a non-numeric value throws NumberFormatException
        // here.
        mapAnimation.setMapWGS84(Double.valueOf(info.getCoordX()), Double.valueOf(info.getCoordY()), nZoom);

        onFatosMapListener.onMapDrawPinImg(Double.valueOf(info.getCoordX()), Double.valueOf(info.getCoordY()), 7);

        onFatosMapListener.onMapAnimation(mapAnimation);

        naviApp.setMainMapOption(false,false,true,false);
    }

    public void onMapReady()
    {
        if (mapBaseListener != null) {
            mapBaseListener.mapReady();
        }
    }

    /**
     * Converts the map view angle into a compass value in 1..364, and only while the fragment is
     * visible.
     */
    public void onUpdateMapAngle(float angle)
    {
        if(rgFragment != null && rgFragment.isVisible())
        {
            // 0 and 360 are nudged to 1 and 359. The value is then folded into -365..365, lifted
            // to positive and mirrored as 365 - angle: 90 gives 275, -30 becomes 335 and gives 30,
            // and 0 gives 364.
            if(angle == 0) angle = 1;
            if (angle == 360) angle = 359;

            if (angle > 365 || angle < -365)
            {
                angle = angle % 365;
            }

            if (angle < 0)
            {
                angle += 365;
            }

            angle = 365 - (int)Math.abs(angle);

            // Below zoom-in level 4 the compass is pinned at 1.
            if(naviApp.getZoomInLevel(naviApp.getViewLevel(ANaviApplication.m_MapHandle)) < 4)
                angle = 1;

            rgFragment.updateCompass((int)angle);

        }

    }
    public void onCustomZoomInOutEnd(boolean ancPos) {
        if (onFatosMapListener != null)
            onFatosMapListener.onCustomZoomInOutEnd(ancPos);
    }

    public void onCustomZoomInOut() {
        if (onFatosMapListener != null)
            onFatosMapListener.onCustomZoomInOut();
    }

    /**
     * Service types 8, 9 and 12 and the external SDK build use the default back behaviour.
     */
    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        long intervalTime = time - timeO;

        if(ANaviApplication.getRoutePathInfo().m_nServiceType == 8 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 9 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 12 ||
                FatosBuildConfig.buildExternalSDKVersion)
        {
            super.onBackPressed();
            return;
        }

        // During a route the press goes to the host's doBack when the guidance fragment is visible
        // and is consumed in every case, so back never exits while routing.
        if(NativeNavi.nativeIsRoute())
        {
            if (rgFragment != null && rgFragment.isVisible()) {

                if (onMainActivityListener != null)  {
                    onMainActivityListener.doBack();
                }
                return;
            }
            else if (rgFragment != null && rgFragment.isVisible()) {
                if (onMainActivityListener != null)  {
                    onMainActivityListener.doBack();
                }
                return;
            }
            return;
        }
        else
        {
            // Exits only for a second press within 0..2000 ms of the first. A negative interval
            // after a clock change counts as a first press. For example presses at t and t + 1500
            // exit, while t + 2500 shows the toast again.
            if (0 <= intervalTime && 2000 >= intervalTime)  {

                if (Build.VERSION.SDK_INT >= 21) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                // exit all activities and end the process
                android.os.Process.killProcess(android.os.Process.myPid());
                // killProcess ends the process, so System.exit is reached only if the kill did not
                // take effect.
                System.exit(0);
            }
            else  {
                timeO = time;
                FatosToast.ShowFatosYellowShort(getResources().getString(R.string.string_backbtnexit));
            }

            // Runs on the first press only, since the exit branch ends the process before this
            // line.
            naviApp.startAutoRouteGudiance();
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);
        }
    }

    /**
     * Forwards an animation to the map view if a listener is set.
     */
    public void movePostion(MapAnimation mapAnimation)
    {
        if (onFatosMapListener != null) {
            onFatosMapListener.onMapAnimation(mapAnimation);
        }
    }

    /**
     * Sets up shared state in the order the rest of the class relies on: naviApp, m_rgInfo.wpVia
     * and context before any handler, receiver or route method can use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Static and replaced per creation, so the last created activity's object is the one
        // updated.
        fmksLinkData = new FMKSLinkData();

        restoreState(savedInstanceState);

        this.naviApp = (ANaviApplication) this.getApplicationContext();

        // updateRouteGuidance reads wpVia from the shared guidance buffer, so it must be non-null
        // before the first update.
        m_rgInfo.wpVia = new VERTEX32();

        // Toasts are bound to this activity and the application context from here on.
        FatosToast.CreateInstance(getApplicationContext(), FMBaseActivity.this);

        // One build kind routes volume keys, and below the alert players, to the ring stream;
        // others use the music stream.
        if(FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
            setVolumeControlStream(AudioManager.STREAM_RING);
        }else {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        new FatosMapAnimation(ANaviApplication.m_MapHandle, naviApp);

        // From here on the handlers and route threads can use context.
        this.context = this;

        // Allows the screen to show over the keyguard.
        ActivityHelper.setDismissKeyguard(this);
        // The address search needs the application (its locale) and the app's API key.
        AMapFatosSearchUtil.CreateInstance(this, ANaviApplication.mApiKey);
        // The instance search util is created after its shared instance; the other search util
        // needs no arguments.
        fatosSearchUtil = new AMapFatosSearchUtil(this);
        googleSearchUtil = new AMapGoogleSearchUtil();

        String ACTION = "";
        // The five actions naviEventReceiver handles.
        IntentFilter filter = new IntentFilter();

        ACTION = "MAIN_MENU_RESULT_SIMUL_START";
        filter.addAction(ACTION);
        ACTION = "RESULT_FINISH";
        filter.addAction(ACTION);
        ACTION = "EVPOPUP_FINISH";
        filter.addAction(ACTION);
        ACTION = "TRIPINFO_FINISH";
        filter.addAction(ACTION);
        ACTION = "RESTART_GPSSERVICE";
        filter.addAction(ACTION);
        // Registered by the first instance only. The flag is set even if registration threw, so
        // later instances do not retry.
        if(!autoReceiverRegistered) {
            try {
                registerReceiver(autoReceiver, filter);
            }catch (Exception e) {}
        }
        autoReceiverRegistered = true;


        // Loaded once per activity; releaseFatosAuto stops and releases the players.
        alertPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.sdi_warning);
        if(FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
            alertPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        }
        alertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {

            }
        });

        // Exit sound player, set up the same way as alertPlayer.
        alertPlayer3 = MediaPlayer.create(this.getBaseContext(), R.raw.sdi_out);
        if(FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
            alertPlayer3.setAudioStreamType(AudioManager.STREAM_RING);
        }
        alertPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {

            }
        });

        new RouteCenter(FMBaseActivity.this);

        // Service type 8 adds KEEP_SCREEN_ON to the existing window flags and sets the brightness
        // to its lowest value. Other types only add the flag.
        if(ANaviApplication.getRoutePathInfo().m_nServiceType != 8)
        {
            // Other service types just keep the screen on.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            // Service type 8 also sets the brightness field to 0 in the same attribute update.
            WindowManager.LayoutParams lp = getWindow().getAttributes();

            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lp.screenBrightness = 0;

            getWindow().setAttributes(lp);
        }

        // The first address-search tick fires after addrSearchIntervalMs (15 s at start) and the
        // first hybrid refresh after reRouteInterval. Until then the flags keep their initial true
        // values, so the first guidance update does both.
        reRouteHandler.removeCallbacks(reRouteTick);
        reRouteHandler.postDelayed(reRouteTick, addrSearchIntervalMs);

        guidanceHandler.removeCallbacks(guidanceTick);
        guidanceHandler.postDelayed(guidanceTick, reRouteInterval);

        // The intro sound is stopped once the navigation screen exists.
        naviApp.stopIntroSnd();
        // The drive fragments show the current road in the app's notification.
        naviApp.createFatosNoti();

        // Cached globally from a resource integer for layout decisions elsewhere.
        ANaviApplication.m_nDimenValue = context.getResources().getInteger(R.integer.check_resolution);
    }

    public void mapMoveAniReset() {
        if (onFatosMapListener != null)
            onFatosMapListener.mapMoveAniReset();
    }

    /**
     * Manual reroute: it only acts while a route exists, at most once per 3 s, and never while
     * another guarded request is running. Service type 8 requests a fresh route; other types
     * request a reroute, both with request type 2.
     */
    public void manualReRouteMenu() // 재탐색
    {
        if(NativeNavi.nativeIsRoute())
        {
            synchronized (lock2) {
                // Uses the same lock as the periodic reroute stamp, so a manual and an automatic
                // reroute cannot pass their checks together.
                if(SystemClock.elapsedRealtime() - timeZ < 3000) {
                    return;
                }
                if(isRouteRequesting())
                {
                    return;
                }
                // Stamped before the request, so the 3 s window starts even if the request then
                // returns early or fails.
                timeZ= SystemClock.elapsedRealtime();

                if(ANaviApplication.getRoutePathInfo().m_nServiceType == 8)
                {
                    requestRoute(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(),
                            AMapPositionManager.getCurAngle(), AMapPositionManager.getDestLatY(), AMapPositionManager.getDestLongX(),
                            2);
                }
                else
                {
                    requestReRoute(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(),
                            AMapPositionManager.getCurAngle(), AMapPositionManager.getDestLatY(), AMapPositionManager.getDestLongX(),
                            2);
                }
            }
        }
    }

    /**
     * The next three methods forward map requests to the map view listener when one is set.
     */
    public void mapCenterUpdate()
    {
        if(onFatosMapListener != null)
            onFatosMapListener.mapCenterUpdate();
    }

    public void mapMoveDirectCurPos()
    {
        if(onFatosMapListener != null)
            onFatosMapListener.mapMoveDirectCurPos();
    }

    public void mapMoveCurrnetPostion()
    {
        if(onFatosMapListener != null)
        onFatosMapListener.moveMapCurrentPos();
    }


    /**
     * Each new intent asks for the address of the current position; the answer reaches
     * handleAddrMessage through a weak handler.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {

        super.onNewIntent(intent);

        googleSearchUtil.requestAddrSearch(new MessageHandler(FMBaseActivity.this), AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(), true);

    }

    @Override
    protected void onPause()
    {
        Log.e(TAG, "onPause");
        super.onPause();
    }

    /**
     * updateLocale returns at once until the native engine is initialized, so an early resume is
     * harmless.
     */
    @Override
    protected void onResume() {
        super.onResume();

        updateLocale();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    /**
     * Only the listed service types stop GPSService and remove the position manager here; the rest
     * keep them until releaseFatosAuto. The native interface instance is destroyed for every type,
     * before super.onDestroy.
     */
    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestory");

        // Both branches null serviceIntent, so a later release does not stop the service twice.
        if(ANaviApplication.getRoutePathInfo().m_nServiceType == 8)
        {
            if (serviceIntent != null) {
                stopService(serviceIntent);
                serviceIntent = null;
                AMapPositionManager.RemoveInstance();
            }
        }
        else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 22
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 34
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 26
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 48
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 1)
        {
            if (serviceIntent != null) {
                stopService(serviceIntent);
                serviceIntent = null;
                AMapPositionManager.RemoveInstance();
            }
        }

        NativeInterface.DestroyInstance();

        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }
    /**
     * 一图通继续路由
     */
    public void oneMapContinueRoute(String oneMapKey, lastRouteDataItem lastRouteDataItem) {
        // Marks a request in flight without checking isRouteRequesting; both callbacks below clear
        // it.
        routing = true;

        // The request takes route and fee options from the saved item and uses request type 0 (new
        // route).
        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        naviApp.setM_nSelRouteOption(lastRouteDataItem.getSearchOption());
        naviApp.setM_nSelRouteFeeOption(lastRouteDataItem.getFeeOption());
        routePathInfo.reqType = 0;
        // A chosen start POI replaces the current GPS position as the start.
        if (naviApp.m_bStartPoiPosition) {

            routePathInfo.startX = naviApp.getPoiStartPos().getDoubleCoordX();
            routePathInfo.startY = naviApp.getPoiStartPos().getDoubleCoordY();
            routePathInfo.startName = naviApp.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(routePathInfo.startName);
        } else {
            routePathInfo.startX = AMapPositionManager.getCurrentLonX();
            routePathInfo.startY = AMapPositionManager.getCurrentLatY();
        }

        routePathInfo.id = lastRouteDataItem.getPoiID();
        routePathInfo.rpFlag = lastRouteDataItem.getRpFlag();
        // The route ends at the item's front coordinates, while setRoutePosition below gets the
        // item's own coordinates as the final pair.
        routePathInfo.endX = Double.valueOf(lastRouteDataItem.getFrontCoordX());
        routePathInfo.endY = Double.valueOf(lastRouteDataItem.getFrontCoordY());
        routePathInfo.angle = AMapPositionManager.getCurAngle();

        AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));

        AMapPositionManager.setGoalYX(lastRouteDataItem.getFrontCoordX(), lastRouteDataItem.getFrontCoordY());

        routePathInfo.endName = lastRouteDataItem.getGoalPosName();
        AMapPositionManager.setGoalName(routePathInfo.endName);
        AMapPositionManager.setGoalAddrName(lastRouteDataItem.getAddrName());

        routePathInfo.searchOption = lastRouteDataItem.getSearchOption();

        routePathInfo.directionOption = 1;

        // Any via point kept from a previous reroute is carried into this request.
        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
        // Pairs are given latitude first: start, route end, then goal.
        AMapPositionManager.setRoutePosition(
                routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX,
                Double.valueOf(lastRouteDataItem.getCoordY()), Double.valueOf(lastRouteDataItem.getCoordX()));
        // 请求在界面线程上发起
        new Thread() {
            // The worker thread only posts to the UI thread, so the route call itself runs there.
            // Exceptions thrown later inside the posted Runnable are not caught by this try.
            public void run() {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            route.findPathDataVol2reContinueRouteforOnemap(oneMapKey, routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                @Override
                                public void onRouteStart() {
                                }

                                @Override
                                public void onErrorCode(int nCode) {
                                    // The message is built here and the toast is posted to the
                                    // main looper with no delay.
                                    String errorHint = formatRouteError(nCode);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FatosToast.ShowFatosYellow(errorHint);
                                        }
                                    }, 0);
                                    routing = false;
                                }

                                @Override
                                public void onRouteData(ByteArrayOutputStream baos, boolean isLocal) {
                                    // routeStream must be set before updateContinueRouteData,
                                    // which loads from it.
                                    routeStream = baos;
                                    naviApp.setRouteData(baos, isLocal);
                                    updateContinueRouteData(naviApp.getRouteDataIsLocal());
                                    routing = false;
                                }
                            });
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();

    }
/**
     * 一图通路由重置
     */
    public void oneMapReRoute(String oneMapKey) {
        // Reroute from the current position to the stored destination with request type 2.
        // handleAddrMessage clears routing before calling this, because a set flag makes it return
        // at once.
        if (isRouteRequesting()) {
            return;
        }
        // Holds dynamic zoom for 7 s while the new route arrives.
        onAutoScaleDelay(true);
        routing = true;
        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        routePathInfo.reqType = 2;
        routePathInfo.startX = AMapPositionManager.getCurrentLonX();
        routePathInfo.startY = AMapPositionManager.getCurrentLatY();

        routePathInfo.endX = AMapPositionManager.getDestLongX();
        routePathInfo.endY = AMapPositionManager.getDestLatY();

        routePathInfo.angle = AMapPositionManager.getCurAngle();

        routePathInfo.directionOption = 1;
        // Keeps the user's selected search option rather than resetting it to 0.
        routePathInfo.searchOption = naviApp.getM_nSelRouteOption();
        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
        // The destination fills both the end pair and the goal pair.
        AMapPositionManager.setRoutePosition(
                routePathInfo.startY, routePathInfo.startX,
                routePathInfo.endY, routePathInfo.endX,
                routePathInfo.endY, routePathInfo.endX);

        // 请求在界面线程上发起
        new Thread() {
            public void run() {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            route.findPathDataVol2reRouteforOnemap(oneMapKey, routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                @Override
                                public void onRouteStart() {
                                }

                                @Override
                                public void onErrorCode(int nCode) {
                                    String errorHint = formatRouteError(nCode);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FatosToast.ShowFatosYellow(errorHint);
                                        }
                                    }, 0);
                                    routing = false;
                                }

                                @Override
                                public void onRouteData(ByteArrayOutputStream baos, boolean isLocal) {
                                    naviApp.setRouteData(baos, isLocal);
                                    // The result is recorded, then applyRouteResult loads it and
                                    // also clears routing and stamps the tick; the assignment
                                    // below repeats the clear.
                                    naviApp.setM_nLastRpResult(-1, isLocal);
                                    applyRouteResult(isLocal);

                                    routing = false;

                                    // flagY is cleared after each successful oneMap reroute.
                                    flagY = false;

                                }
                            });
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();


    }
    /**
     * Handles the primary SDI. It keeps section-speed statistics for type 5, updates the first
     * display slot on every call and speaks one localized sentence the first time the distance
     * enters each voice node's range. time is not read here.
     */
    public void playSDIService(int time, SDI_SERVICE sdiService, int speed)
    {
        boolean rgFragmentIsVisible = false;
        // 检查 rgFragment 是否为 null
        if (rgFragment != null && rgFragment.isVisible()) {
            rgFragmentIsVisible = true;
        }

        // The per-node flags and lastVoiceType are reset only when x and y both differ from the
        // last camera seen.
        if (this.lastServiceX != sdiService.x && this.lastServiceY != sdiService.y)
        {
            for (int index = 0; index < 8; index++)
            {
                this.coordBuffer2[index] = 0;
            }

            this.lastServiceX = sdiService.x;
            this.lastServiceY = sdiService.y;
            this.lastVoiceType = 5;

            Log.i(TAG, "SDI ( INIT......INIT )");
        }

        // In a type 5 section the average is computed over the speeds of successive calls, and
        // counterD counts down from the section's expected duration.
        if (sdiService.nType == 5)
        {
            this.counterA += speed;

            this.counterC++;

            this.avgSpeed = this.counterA / this.counterC;

            if (this.counterC == 1)
            {
                // Speed limit in m/s and duration in seconds, plus 1. With limit 100 and section
                // 2000 m: 100000 / 3600 = 27.78, and 2000 / 27.78 = 72, plus 1 gives 73. The
                // decrement below gives 72 on the first call and one less on each call after.
                float alpha = sdiService.nMaxSpeed * 1000;

                alpha /= 3600;

                this.counterD = (int) ((float) sdiService.nSectionDist / alpha) + 1;
            }

            this.counterD--;

            if (this.counterD < 0)
            {
                this.counterD = 0;
            }

            Log.i(TAG, "SDI ( Time = , " + this.counterD + " AvgSpeed = " + avgSpeed + " )");
        }
        else
        {
            // Leaving a section clears the statistics, so the next section starts fresh.
            this.counterA = 0;
            this.counterC = 0;
            this.counterD = 0;
        }

        String speedsb = "";

        // Height and weight come in tenths: 35 becomes "3.5" and 40 becomes "4", because "##.#"
        // drops a zero fraction. A value of 0 leaves the text empty.
        if (sdiService.nHeight != 0)
        {
            speedsb = new DecimalFormat( "##.#" ).format((float) sdiService.nHeight / 10);
        }

        String distsb = "";

        if (sdiService.nWeight != 0)
        {
            distsb = new DecimalFormat( "##.#" ).format((float) sdiService.nWeight / 10);
        }

        VOICE_NODE_INFO voiceNodeInfo = sdiService.voiceNodeInfo;

        VOICE_NODE voiceNode = null;

        // rgFragmentIsVisible
        if (rgFragmentIsVisible)
        {
            // 首先確保 rgFragment 不為 null 再調用它的方法
            if (rgFragment != null && rgFragment.isVisible())
            {
                // The display refreshes on every call, before the voice check, so distances update
                // even when nothing is spoken.
                rgFragment.updateSDIService(true, sdiService.nType, sdiService.nMaxSpeed,
                        sdiService.nDist, sdiService.nSectionDist, this.avgSpeed, counterD, speedsb, distsb);
            }
        }

        boolean voiceAdd = false;
        // Finds the first voice node whose [min, max] range contains the distance. If that node
        // was already handled the method returns without speaking; otherwise it is flagged. For
        // example nodes [800, 1000] and [200, 400]: at 900 node 0 is flagged, at 850 the call
        // returns, at 300 node 1 is flagged.
        for (int index = 0; index < voiceNodeInfo.nCount; index++)
        {
            voiceNode = voiceNodeInfo.getVoiceNode(index);

            if (voiceNode == null)
            {
                continue;
            }
            if (sdiService.nDist <= voiceNode.getMaxDist() && sdiService.nDist >= voiceNode.getMinDist())
            {
                if (this.coordBuffer2[index] > 0)
                {
                    return;
                }

                this.coordBuffer2[index] = 1;
                voiceAdd = true;
                break;
            }
        }

        // No node matched the distance, so nothing is spoken.
        if(!voiceAdd)
        {
            return;
        }

        // These defaults hold for the Korean and the fallback branches; the zh, ja and vi branches
        // replace the distance words and the English branch only replaces the "ahead" word.
        String s_ahead = this.getResources().getString(R.string.ahead);

        String s_dis_km = this.getString(R.string.dist_voice_km);
        String s_dis_m = this.getString(R.string.dist_voice_m);

        String s_dis_mile = this.getString(R.string.dist_voice_mile);
        String s_dis_feet = this.getString(R.string.dist_voice_feet);

        ANaviApplication.getRoutePathInfo();

        // The language is refreshed before strings are read, except for service type 12.
        if (PathPointInfo.m_nServiceType != 12) {
            this.naviApp.updateLanguage();
        }

        String s_sdi_km = this.getResources().getString(R.string.sdi_km);
        String s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour);

        // With mph selected the limit in the caller's SDI object is overwritten, for example 100
        // becomes 62. This happens after the display update, so the screen got the km/h value.
        if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
        {
            sdiService.nMaxSpeed = (int) (sdiService.nMaxSpeed * 0.6214f);

            s_sdi_km = this.getResources().getString(R.string.sdi_mi);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour);
        }

        String text = "";
        // A node is flagged before the text is built, so an SDI type with no case here still uses
        // up that node and returns silently.
        if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0)
        {
            s_sdi_km = this.getResources().getString(R.string.sdi_km);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour);
            }
            // Only this Korean branch handles types 16 to 19 and 30 to 36; the other language
            // branches return for any type above 15.
            switch (sdiService.nType)
            {
                case 1:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + " " + s_sdi_km + this.getResources().getString(R.string.sdi_type1);
                    break;
                case 2:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + " " + s_sdi_km + this.getResources().getString(R.string.sdi_type2);
                    break;
                case 3:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + " " + s_sdi_km + this.getResources().getString(R.string.sdi_type3);
                    break;
                case 4:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + " " + s_sdi_km + this.getResources().getString(R.string.sdi_type4);
                    break;
                case 5:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + s_sdi_km + " " + this.getResources().getString(R.string.sdi_type5);
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6);
                    break;
                case 7:
                    text = "" + this.getResources().getString(R.string.sdi_type7);
                    break;
                case 8:
                    text = "" + this.getResources().getString(R.string.sdi_type8);
                    break;
                case 9:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + s_sdi_km + " " + this.getResources().getString(R.string.sdi_type9);
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13);
                    break;
                case 14:
                    text = this.getResources().getString(R.string.sdi_speed) + " " + sdiService.nMaxSpeed + s_sdi_km + " " + this.getResources().getString(R.string.sdi_type14);
                    break;
                case 15:
                    text = "" + this.getResources().getString(R.string.sdi_type15);
                    break;
                case 16:
                    text = "" + this.getResources().getString(R.string.sdi_type16);
                    break;
                case 17:
                    text = "" + this.getResources().getString(R.string.sdi_type17);
                    break;
                case 18:
                    text = "" + this.getResources().getString(R.string.sdi_type18);
                    break;
                case 19:
                    text = "" + this.getResources().getString(R.string.sdi_type19);
                    break;
                case 30:
                    text = "" + this.getResources().getString(R.string.sdi_type30);
                    break;
                case 31:
                    text = "" + this.getResources().getString(R.string.sdi_type31);
                    break;
                case 32:
                    text = "" + this.getResources().getString(R.string.sdi_type32);
                    break;
                case 33:
                    text = "" + this.getResources().getString(R.string.sdi_type33);
                    break;
                case 34:
                    text = "" + this.getResources().getString(R.string.sdi_type34);
                    break;
                case 35:
                    text = "" + this.getResources().getString(R.string.sdi_type35);
                    break;
                case 36:
                    text = "" + this.getResources().getString(R.string.sdi_type36);
                    break;
                default:
                    return;
            }
        }
        else if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 5) // 中文
        {
            // Chinese replaces the ahead and distance words with _zh resources and puts the unit
            // before the type name.
            s_ahead = this.getString(R.string.ahead_zh);
            s_dis_km = this.getString(R.string.dist_voice_km_zh);
            s_dis_m = this.getString(R.string.dist_voice_m_zh);
            s_dis_mile = this.getString(R.string.dist_voice_mile_zh);
            s_dis_feet = this.getString(R.string.dist_voice_feet_zh);

            s_sdi_km = this.getResources().getString(R.string.sdi_km_zh);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour_zh);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi_zh);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour_zh);
            }
            switch (sdiService.nType)
            {
                case 1:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type1_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 2:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type2_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 3:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type3_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 4:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type4_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 5:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type5_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6_zh);
                    break;
                case 7:
                    text = "" + this.getResources().getString(R.string.sdi_type7_zh);
                    break;
                case 8:
                    text = "" +  this.getResources().getString(R.string.sdi_type8_zh);
                    break;
                case 9:
                    text = s_sdi_km + this.getResources().getString(R.string.sdi_type9_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10_zh);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11_zh);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12_zh);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13_zh);
                    break;
                case 14:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type14_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 15:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type15_zh) + getResources().getString(R.string.sdi_speedis_zh) +  " " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                default:
                    return;
            }

        } else if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 6) // 日本
        {
            // Japanese uses the _ja distance words and _jp SDI strings.
            s_ahead = "" + this.getString(R.string.ahead_ja);
            s_dis_km = this.getString(R.string.dist_voice_km_ja);
            s_dis_m = this.getString(R.string.dist_voice_m_ja);
            s_dis_mile = this.getString(R.string.dist_voice_mile_ja);
            s_dis_feet = this.getString(R.string.dist_voice_feet_ja);

            s_sdi_km = this.getResources().getString(R.string.sdi_km_jp);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour_jp);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi_jp);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour_jp);
            }
            switch (sdiService.nType)
            {
                case 1:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km  + this.getResources().getString(R.string.sdi_type1_jp);
                    break;
                case 2:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type2_jp);
                    break;
                case 3:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type3_jp);
                    break;
                case 4:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type4_jp);
                    break;
                case 5:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type5_jp);
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6_jp);
                    break;
                case 7:
                    text = "" +this.getResources().getString(R.string.sdi_type7_jp);
                    break;
                case 8:
                    text = "" + this.getResources().getString(R.string.sdi_type8_jp);
                    break;
                case 9:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type9_jp);
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10_jp);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11_jp);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12_jp);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13_jp);
                    break;
                case 14:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type14_jp);
                    break;
                case 15:
                    text = this.getResources().getString(R.string.sdi_speed_jp) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type15_jp);
                    break;
                default:
                    return;
            }

        }
        else if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 1)
        {
            // English keeps the default distance words and only switches the "ahead" word.
            s_ahead = this.getResources().getString(R.string.ahead_en);

            s_sdi_km = this.getResources().getString(R.string.sdi_km);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour);
            }
            switch (sdiService.nType)
            {
                case 1:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type1) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 2:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type2) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 3:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type3) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 4:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type4) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 5:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type5) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6);
                    break;
                case 7:
                    text = "" + this.getResources().getString(R.string.sdi_type7);
                    break;
                case 8:
                    text = "" +  this.getResources().getString(R.string.sdi_type8);
                    break;
                case 9:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type9) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13);
                    break;
                case 14:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type14) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 15:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type15) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                default:
                    return;
            }
        }
        else if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 7) // 越南語
        {
            // Vietnamese uses the _ve resources throughout.
            s_ahead = "" + this.getString(R.string.ahead_ve);
            s_dis_km = this.getString(R.string.dist_voice_km_ve);
            s_dis_m = this.getString(R.string.dist_voice_m_ve);
            s_dis_mile = this.getString(R.string.dist_voice_mile_ve);
            s_dis_feet = this.getString(R.string.dist_voice_feet_ve);

            s_sdi_km = this.getResources().getString(R.string.sdi_km_ve);
            s_sdi_km_h = this.getResources().getString(R.string.sdi_kmperhour_ve);

            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1)
            {
                s_sdi_km = this.getResources().getString(R.string.sdi_mi_ve);
                s_sdi_km_h = this.getResources().getString(R.string.sdi_mileperhour_ve);
            }
            switch (sdiService.nType)
            {
                case 1:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km  + this.getResources().getString(R.string.sdi_type1_ve);
                    break;
                case 2:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type2_ve);
                    break;
                case 3:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type3_ve);
                    break;
                case 4:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type4_ve);
                    break;
                case 5:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type5_ve);
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6_ve);
                    break;
                case 7:
                    text = "" +this.getResources().getString(R.string.sdi_type7_ve);
                    break;
                case 8:
                    text = "" + this.getResources().getString(R.string.sdi_type8_ve);
                    break;
                case 9:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type9_ve);
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10_ve);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11_ve);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12_ve);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13_ve);
                    break;
                case 14:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type14_ve);
                    break;
                case 15:
                    text = this.getResources().getString(R.string.sdi_speed_ve) + sdiService.nMaxSpeed + s_sdi_km + this.getResources().getString(R.string.sdi_type15_ve);
                    break;
                default:
                    return;
            }
        }
        else // 其他
        {
            // Any other language index falls back to the English sentences, with unit names chosen
            // by the unit setting before the branches.
            s_ahead = this.getResources().getString(R.string.ahead_en);

            switch (sdiService.nType)
            {
                case 1:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type1) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 2:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type2) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 3:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type3) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 4:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type4) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 5:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type5) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 6:
                    text = "" + this.getResources().getString(R.string.sdi_type6);
                    break;
                case 7:
                    text = "" + this.getResources().getString(R.string.sdi_type7);
                    break;
                case 8:
                    text = "" +  this.getResources().getString(R.string.sdi_type8);
                    break;
                case 9:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type9) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 10:
                    text = "" + this.getResources().getString(R.string.sdi_type10);
                    break;
                case 11:
                    text = "" + this.getResources().getString(R.string.sdi_type11);
                    break;
                case 12:
                    text = "" + this.getResources().getString(R.string.sdi_type12);
                    break;
                case 13:
                    text = "" + this.getResources().getString(R.string.sdi_type13);
                    break;
                case 14:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type14) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                case 15:
                    text = s_sdi_km + " " + this.getResources().getString(R.string.sdi_type15) + " The speed limit is " + sdiService.nMaxSpeed + s_sdi_km_h;
                    break;
                default:
                    return;
            }
        }

        if (voiceNode != null)
        {
            // Only a node whose cfg type is 2 is spoken, with a distance phrase in front of the
            // text. lastVoiceType is still updated for any matched node.
            if (voiceNode.cfg.nType == 2)
            {
                // Metric distance phrase. From 1000 m it is truncated to one decimal: 1250 gives
                // 1.2 km and 2000 gives "2" km, because a zero decimal is printed as an integer.
                if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
                {
                    if (sdiService.nDist >= 1000)
                    {
                        float dist = (int) ((float) sdiService.nDist / (float) 1000 * 10) / (float) 10;
                        if((int) (dist * 10) % 10 == 0){
                            s_ahead = (int) (dist) + " " + s_dis_km + " " + s_ahead + " " + text;
                        }
                        else{
                            s_ahead = dist + " " + s_dis_km + " " + s_ahead + " " + text;
                        }


                    }
                    else if (sdiService.nDist >= 100)
                    {
                        // 100 to 999 m is floored to hundreds: 450 becomes 400.
                        int dist = sdiService.nDist / 100 * 100;

                        s_ahead = dist + " " + s_dis_m + " " + s_ahead + " " + text;
                    }
                    else
                    {
                        // Below 100 m it is floored to tens. Under 70 only the short "ahead2"
                        // phrase is used: 65 becomes 60 and uses it, 85 becomes 80 m.
                        int dist = sdiService.nDist / 10 * 10;
                        if (dist < 70)
                        {
                            s_ahead = this.getString(R.string.ahead2) + " " + text;
                        }
                        else
                        {
                            s_ahead = dist + " " + s_dis_m + " " + s_ahead + " " + text;
                        }
                    }

                    // Types below 30 (0x1E) get the extra SDI prefix; types 30 to 36 are spoken
                    // without it.
                    if (sdiService.nType < 0x1E)
                    {
                        s_ahead = this.getString(R.string.sdi_ahead) + " " + s_ahead;
                    }
                }
                else
                {
                    // From 350 m the phrase is in miles: 200 km becomes 124 whole miles, 20 km
                    // gives "12.4" and 5 km gives "3.11".
                    if (sdiService.nDist >= 350)
                    {
                        float dist = sdiService.nDist / (float) 1000;

                        {
                            if (dist >= 100)
                            {
                                dist = (int) (dist * 0.6214f);

                                s_ahead = String.format("%d ", (int) (dist)) + " " + s_dis_mile + " " + s_ahead + " " + text;
                            }
                            else if (dist >= 10)
                            {
                                s_ahead = String.format("%.1f ", dist * 0.6214f) + " " + s_dis_mile + " " + s_ahead + " " + text;
                            }
                            else
                            {
                                s_ahead = String.format("%.2f ", dist * 0.6214f) + " " + s_dis_mile + " " + s_ahead + " " + text;
                            }
                        }

                    }
                    else
                    {
                        // Below 350 m the phrase is in feet. Under 10 m the value is converted
                        // directly; otherwise it is floored to tens first, for example 125 m
                        // becomes 120 m, then 393 ft. nDist in the caller's object is changed by
                        // both steps.
                        if (sdiService.nDist <= 0)
                        {
                            sdiService.nDist = 0;
                        }

                        if (sdiService.nDist < 10)
                        {
                            int nFeets = (int) (sdiService.nDist * 3.28084f);

                            s_ahead = String.format("%d ", nFeets) + " " + s_dis_feet + " " + s_ahead + " " + text;
                        }
                        else
                        {
                            sdiService.nDist = sdiService.nDist - (sdiService.nDist % 10);

                            int nFeets = (int) (sdiService.nDist * 3.28084f);

                            s_ahead = String.format("%d ", nFeets) + " " + s_dis_feet + " " + s_ahead + " " + text;
                        }
                    }

                    if (sdiService.nType < 0x1E)
                    {
                        s_ahead = this.getString(R.string.sdi_ahead) + " " + s_ahead;
                    }
                }

                // Speaks even if TTS is busy, unlike PlayVoice, which waits for silence.
                if (TTSEngine.getInstance() != null) {
                    TTSEngine.getInstance().speak(s_ahead);
                }
            }
            // Recorded for any matched node, spoken or not.
            this.lastVoiceType = voiceNode.cfg.nType;
        }
    }

    /**
     * Handles the secondary SDI. It keeps its own reset state, section average and countdown,
     * updates the second display slot through m_rgFrag and marks the voice node whose range holds
     * the distance in triggered. i is the current speed.
     */
    public void playSDIServiceVol2(SDI_SERVICE sdiService, int i) {

        int m_nWeight, m_nHeight, m_nMinDist, n1, index;
        float m_nTempDist;
        DecimalFormat format;
        VOICE_NODE voiceNode;
        String m_strHeight, m_strWeight;

        boolean isRgFblStatusVisible = (m_rgFrag != null) && (m_rgFrag.isVisible());
        // Same both-coordinates reset rule as playSDIService, on this slot's own fields.
        if ((lastSdiX != sdiService.x) && (lastSdiY != sdiService.y)) {
            for (n1 = 0; n1 < 8; n1++) {
                triggered[n1] = 0;
            }

            lastSdiX = sdiService.x;
            lastSdiY = sdiService.y;

            Log.i(TAG, "SDI ( INIT......INIT )");
        }

        if (sdiService.nType == 5) {
            speedSum += i;
            speedCount++;

            avgSpeed2 = speedSum / speedCount;

            if (speedCount == 1) {
                m_nTempDist = sdiService.nMaxSpeed;
                // Same countdown as the primary slot: limit 80 over 1000 m gives 22.22 m/s, 45 s,
                // plus 1 is 46, and 45 after the first decrement.
                m_nTempDist = (m_nTempDist * 1000 / (60 * 60));

                sectionTimeLeft = (int) (sdiService.nSectionDist / m_nTempDist);
                sectionTimeLeft += 1;
            }

            sectionTimeLeft -= 1;

            if (sectionTimeLeft < 0) {
                sectionTimeLeft = 0;
            }

            Log.i(TAG, "SDI ( Time = , " + sectionTimeLeft + " AvgSpeed = " + avgSpeed2 + " )");
        } else {
            speedSum = 0;
            speedCount = 0;
            sectionTimeLeft = 0;
        }

        // Height
        if (sdiService.nHeight != 0) {
            // Height and weight in tenths, formatted as in playSDIService.
            format = new DecimalFormat("##.#");
            m_nMinDist = sdiService.nHeight;
            m_nTempDist = m_nMinDist / (float) 10.0;
            m_strHeight = format.format(m_nTempDist);
        } else {
            m_strHeight = "";
        }

        // Weight
        if (sdiService.nWeight != 0) {
            format = new DecimalFormat("##.#");
            m_nWeight = sdiService.nWeight;
            m_nTempDist = m_nWeight / (float) 10.0;
            m_strWeight = format.format(m_nTempDist);
        } else {
            m_strWeight = "";
        }

        if (isRgFblStatusVisible && (m_rgFrag != null) && (m_rgFrag.isVisible())) {
            m_rgFrag.updateSDIServiceVol2(true, sdiService.nType, sdiService.nMaxSpeed, sdiService.nDist, sdiService.nSectionDist, avgSpeed2, sectionTimeLeft, m_strHeight, m_strWeight);
        }

        // The loop stops on the first node containing the distance, so index is left at that node,
        // or equals nCount when none matches.
        for (index = 0; index < sdiService.voiceNodeInfo.nCount; index++) {
            voiceNode = sdiService.voiceNodeInfo.getVoiceNode(index);

            if ((voiceNode != null) && (sdiService.nDist <= voiceNode.getMaxDist()) && (sdiService.nDist >= voiceNode.getMinDist())) {
                break;
            }
        }

        // No voice node matches the current distance
        if (index >= sdiService.voiceNodeInfo.nCount)
            return;

        // Each node is marked only once per camera position.
        if (triggered[index] > 0)
            return;

        triggered[index] = 1;
    }

    /**
     * Tears down what this activity set up: the receiver, the open trip session with its summary,
     * every native map handle, TTS, the alert players, the timers, the static main listener and
     * GPSService.
     */
    protected void releaseFatosAuto() {
        if (autoReceiver != null && autoReceiverRegistered) {
            try {
                unregisterReceiver(autoReceiver);
            } catch (Exception e) {
            }
            autoReceiver = null;
            autoReceiverRegistered = false;
        }

        if (NativeNavi.isLoaded()) {
            // A trip summary is written only while a route exists and trip saving is in progress,
            // for non-auto builds with an open trip handle.
            if (NativeNavi.nativeIsRoute() && ANaviApplication.m_bSaveTripInfoProgress) {
                if ((ANaviApplication.m_TripHandle != -1) && (!FatosBuildConfig.buildFATOSauto)) {
                    NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
                    NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);

                    // The handle is cleared right after closing, so handleArrival or showTripInfo
                    // will not close it again.
                    ANaviApplication.m_TripHandle = -1;
                    naviApp.saveTrip();

                    // The user data saved in the trip file is read back as JSON, completed with
                    // totals and the goal, and written into a freshly opened session on the same
                    // file.
                    tripUserData tripRecord = new tripUserData();
                    StringBuffer tripBuffer = new StringBuffer("");
                    int[] dstDist = new int[1];
                    NativeNavi.nativeGetTripUserData(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName(), tripBuffer, dstDist);

                    Gson objGson = new Gson();
                    String dstJsonData = tripBuffer.toString().trim();

                    JsonReader jsonReader = null;
                    jsonReader = new JsonReader(new StringReader(dstJsonData));
                    // Lenient parsing accepts the trimmed text even if it is not strict JSON.
                    jsonReader.setLenient(true);

                    tripRecord = objGson.fromJson(jsonReader, tripUserData.class);

                    if (tripRecord != null) {
                        // Elapsed seconds since the recorded start, for example a start 10 minutes
                        // earlier gives 600.
                        int m_nRealTotalTime = (int) TimeUnit.MILLISECONDS.toSeconds((System.currentTimeMillis() - tripRecord.getM_lStartTime()));

                        tripRecord.setM_nRealTotalDist(dstDist[0]);
                        tripRecord.setM_nRealTotalTime(m_nRealTotalTime);

                        tripRecord.setM_lGoalTime(System.currentTimeMillis());
                        tripRecord.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
                        tripRecord.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
                        tripRecord.setM_fDestLonX(AMapPositionManager.getDestLongX());
                        tripRecord.setM_fDestLatY(AMapPositionManager.getDestLatY());

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String m_strCurDate = sdf.format(new Date());
                        tripRecord.setM_strDate(m_strCurDate);

                        Calendar cal = Calendar.getInstance();
                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
                        String m_strGoalTime = sdf2.format(cal.getTime());
                        // Goal time in 12-hour form with lowercase suffix, for example 2:05 PM
                        // becomes "02:05 pm".
                        m_strGoalTime = m_strGoalTime.replace("AM", "am");
                        m_strGoalTime = m_strGoalTime.replace("PM", "pm");
                        tripRecord.setM_strGoalTime(m_strGoalTime);

                        String strJsonHistoryData = objGson.toJson(tripRecord);

                        long nTripHandle = NativeNavi.nativeOpenTripSession(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName());
                        NativeNavi.nativeSaveTripSessionUserData(nTripHandle, strJsonHistoryData);
                        NativeNavi.nativeCloseTripSession(nTripHandle);
                    }

                    int[] roadcolor = new int[2];
                    int[] tripColor = new int[2];
                    roadcolor[0] = Color.argb(255, 186, 240, 0);
                    roadcolor[1] = Color.argb(255, 0, 0, 0);
                    tripColor[0] = Color.argb(255, 186, 240, 0);
                    tripColor[1] = Color.argb(255, 0, 0, 0);
                    // Road and trip line colors are set on the engine after the summary is saved.
                    NativeNavi.nativeMapSetTriplineColor(roadcolor, tripColor);
                }
            }
        }

        // Each map handle is destroyed only if set and the engine is initialized, then zeroed, so
        // a repeated release skips it.
        if ((ANaviApplication.m_MapHandle != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapHandle);
            ANaviApplication.m_MapHandle = 0;
        }

        if ((ANaviApplication.m_MapMoveHandle != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapMoveHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapMoveHandle);
            ANaviApplication.m_MapMoveHandle = 0;
        }

        if ((ANaviApplication.m_MapRouteSummaryHandle != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapRouteSummaryHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapRouteSummaryHandle);
            ANaviApplication.m_MapRouteSummaryHandle = 0;
        }

        if ((ANaviApplication.m_MapResearchHandle != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapResearchHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapResearchHandle);
            ANaviApplication.m_MapResearchHandle = 0;
        }

        if ((ANaviApplication.m_MapautoSubMap != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapautoSubMap);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapautoSubMap);
            ANaviApplication.m_MapautoSubMap = 0;
        }

        // TTS is removed before the players are released.
        TTSEngine.RemoveInstance();

        if (alertPlayer != null) {
            try {
                alertPlayer.stop();
                alertPlayer.release();
            } catch (IllegalStateException e) {
            }
            // Nulled even if stop or release threw.
            alertPlayer = null;
        }
        if (alertPlayer2 != null) {
            try {
                alertPlayer2.stop();
                alertPlayer2.release();
            } catch (IllegalStateException e) {
            }
            alertPlayer2 = null;
        }

        if (alertPlayer3 != null) {
            try {
                alertPlayer3.stop();
                alertPlayer3.release();
            } catch (IllegalStateException e) {
            }
            alertPlayer3 = null;
        }

        // Stops both ticks so they no longer touch this activity's fields.
        reRouteHandler.removeCallbacks(reRouteTick);
        guidanceHandler.removeCallbacks(guidanceTick);

        // Static, so clearing it also removes the listener for any other instance.
        onMainActivityListener = null;
        // GPSService is stopped here for the service types that onDestroy leaves running.
        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
        }
    }

    /**
     * Starts a route to a POI. Callbacks clear routing and, on data, startGuidance loads the
     * stream directly instead of going through updateContinueRouteData.
     */
    protected void route(poiDataItemDetailList destPos) {
        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        // Request type 0 with search option 0 for every call.
        routePathInfo.reqType = 0;

        POIItem poiItem = new POIItem();
        poiItem.noorLat = "37.497310";
        poiItem.noorLon = "127.043202";
        poiItem.name = "";

        if (naviApp.m_bStartPoiPosition == true) {
            routePathInfo.startX = naviApp.getPoiStartPos().getDoubleCoordX();
            routePathInfo.startY = naviApp.getPoiStartPos().getDoubleCoordY();
            routePathInfo.startName = naviApp.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(routePathInfo.startName);
        } else {
            routePathInfo.startX = AMapPositionManager.getCurrentLonX();
            routePathInfo.startY = AMapPositionManager.getCurrentLatY();
        }

        routePathInfo.id = destPos.getPoiID();
        routePathInfo.rpFlag = destPos.getRpFlag();
        // The route ends at the POI's front coordinates, while the goal shown comes from its own
        // coordinates.
        routePathInfo.endX = Double.valueOf(destPos.getFrontCoordX());
        routePathInfo.endY = Double.valueOf(destPos.getFrontCoordY());
        routePathInfo.angle = AMapPositionManager.getCurAngle();

        AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));
        AMapPositionManager.setGoalYX(destPos.getCoordX(), destPos.getCoordY());
        routePathInfo.endName = destPos.getGoalPosName();
        AMapPositionManager.setGoalName(routePathInfo.endName);
        AMapPositionManager.setGoalAddrName(destPos.getAddrName());

        routePathInfo.searchOption = 0;
        routePathInfo.directionOption = 1;

        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

        AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX, Double.valueOf(destPos.getCoordY()), Double.valueOf(destPos.getCoordX()));

        // Resets the position list to start and goal before the request, so via flags are dropped
        // for this route.
        keepRoutePositions();

        new Thread() {
            @Override
            public void run() {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            route.findPathData(routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                public void onRouteStart() {
                                }

                                // routeStream must be set before startGuidance reads it.
                                public void onRouteData(ByteArrayOutputStream stream, boolean isLocal) {
                                    routeStream = stream;
                                    startGuidance();
                                    routing = false;
                                }

                                public void onErrorCode(int errorCode) {
                                    final String msg = FMBaseActivity.this.formatRouteError(errorCode);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FatosToast.ShowFatosYellow(msg);
                                        }
                                    }, 0);
                                    routing = false;
                                }
                            });
                        }
                    });
                } catch (Exception localException_1) {
                    /* ignore */
                }
            }
        }.start();
    }

    /**
     * The route's start and goal in the app's position list, from which routeVol2's request and a
     * reroute (requestReRoute) route.
     */
    private void keepRoutePositions() {
        // Builds the two-entry list that routing logic elsewhere reads. A list of exactly two
        // makes updateContinueRouteData clear via flags and updateServiceLinkState skip via
        // removal; only the goal entry gets nPosKind 1.
        RoutePosition startPos = new RoutePosition();
        startPos.x = routePathInfo.startX;
        startPos.y = routePathInfo.startY;
        startPos.name = routePathInfo.startName;
        RoutePosition goalPos = new RoutePosition();
        goalPos.x = routePathInfo.endX;
        goalPos.y = routePathInfo.endY;
        goalPos.name = routePathInfo.endName;
        goalPos.nPosKind = 1;
        naviApp.getM_PosList().clear();
        naviApp.getM_PosList().add(startPos);
        naviApp.getM_PosList().add(goalPos);
    }

    /**
     * Routes through a list of positions. Only the first entry (start) and the last (goal, with
     * its POI id and name) are copied into the request here, so the list must not be empty.
     * Intermediate entries are not read by this method.
     */
    protected void routeVia(List<RoutePosition> routeList) {
        if (isRouteRequesting()) {
            return;
        }
        routing = true;

        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        routePathInfo.reqType = 0;

        routePathInfo.startX = routeList.get(0).x;
        routePathInfo.startY = routeList.get(0).y;
        routePathInfo.id = Integer.toString(routeList.get(routeList.size() - 1).nPoiID);
        routePathInfo.endX = routeList.get(routeList.size() - 1).x;
        routePathInfo.endY = routeList.get(routeList.size() - 1).y;
        routePathInfo.angle = AMapPositionManager.getCurAngle();
        // Current speed is added to this request, which the other route methods do not send.
        routePathInfo.speed = AMapPositionManager.getCurSpeed();

        // rpFlag is not taken from the list, so the value left by the previous request is what
        // gets stored.
        AMapPositionManager.setRpFlag(routePathInfo.rpFlag);
        AMapPositionManager.setPoiID(routePathInfo.id);
        AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));
        AMapPositionManager.setGoalYX(Double.toString(routePathInfo.endX), Double.toString(routePathInfo.endY));
        routePathInfo.endName = routeList.get(routeList.size() - 1).name;
        AMapPositionManager.setGoalName(routePathInfo.endName);
        AMapPositionManager.setGoalAddrName(routeList.get(routeList.size() - 1).name);

        routePathInfo.searchOption = 0;
        routePathInfo.directionOption = 1;

        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

        AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX, routePathInfo.endY, routePathInfo.endX);

        new Thread() {
            @Override
            public void run() {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // Set ProgressDialog
                            progressDialog = new CustomProgressDialog(context,
                                    R.style.Theme_TransparentBackground,
                                    context.getResources().getString(R.string.app_name),
                                    routePathInfo.endName + FMBaseActivity.this.getResources().getString(R.string.fmp_txt_route_msg), false);
                            // The progress dialog is dismissed by updateContinueRouteData on
                            // success or by the error callback.
                            progressDialog.show();

                            boolean isFATOSauto = FatosBuildConfig.buildFATOSauto;
                            route.findPathDataVol2forVia(routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                public void onRouteStart() {
                                }

                                // The stream is stored and saved in the app, then loaded from
                                // routeStream by updateContinueRouteData.
                                public void onRouteData(ByteArrayOutputStream stream, boolean isLocal) {
                                    routeStream = stream;
                                    naviApp.setRouteData(stream, isLocal);
                                    updateContinueRouteData(naviApp.getRouteDataIsLocal());
                                    routing = false;
                                }

                                public void onErrorCode(int errorCode) {
                                    final String msg = FMBaseActivity.this.formatRouteError(errorCode);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FatosToast.ShowFatosYellow(msg);
                                        }
                                    }, 0);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // On failure the tick is stamped and routing cleared; on
                                    // success updateContinueRouteData runs before routing is
                                    // cleared.
                                    m_uTickReRoute_ThreeSec = System.currentTimeMillis();
                                    routing = false;
                                }
                            });
                        }
                    });
                } catch (Exception localException) {
                    /* ignore */
                }
            }
        }.start();

    }
	/**
	 * After the view picks its mode, the compass is refreshed from the engine's current view
	 * angle.
	 */
	public void setMainMapMode() {
		if(onFatosMapListener != null)
			onFatosMapListener.setMapMode();
		double viewAngle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle);	// viewAngle(degree)
		onUpdateMapAngle((float) viewAngle);

	}

	/**
	 * Forwards a map status to the map view.
	 */
	public void setMapStatus(int status){
		if (onFatosMapListener != null){
			onFatosMapListener.onSetMapStatus(status);
		}
	}

	protected void setOnFatosMapBaseActivityListener(OnFatosMapBaseActivityListener _listener) {
		mapBaseListener = _listener;
	}

	public void setOnFatosMapListener(OnFatosMapListener listener) {
		onFatosMapListener = listener;
	}

	public void setOnMainActivityListener(OnMainActivityListener _listener) {
		onMainActivityListener = _listener;
	}

	public void setOnRecentNFavoriteListener(OnRecentNFavoriteListener _listener) {
		onRecentNFavoriteListener = _listener;
	}

	public void setOnTNaviListener(OnTNaviListener _listener) {
		onTNaviListener = _listener;
	}

	/**
	 * The mode is stored in the app only when the fragment is visible to apply it.
	 */
	public void setUIMode(int nMode) {
		if (rgFragment != null && rgFragment.isVisible()) {
			rgFragment.setUIMode(nMode);
			naviApp.setnUIMode(nMode);
		}
	}


	public void showTbtLayout(boolean value) {
		if(rgFragment != null && rgFragment.isVisible()) {
			rgFragment.showTbtLayout(value);
		}
	}


	/**
	 * Ends and closes the trip session, clears its handle and saves the trip, then opens the trip
	 * report with request code 2.
	 */
	public void showTripInfo() {
		Intent intent = null;
		NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
		NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
		ANaviApplication.m_TripHandle = -1L;

		naviApp.saveTrip();

		intent = new Intent(this.context, AMapTripInfoActivity.class);
		startActivityForResult(intent, 2);
	}


	public void updateCancelRouteLayout() {
		if(rgFragment != null && rgFragment.isVisible()) {
			rgFragment.updateRouteCancel(true);
		}
	}



	/**
	 * Loads the new route (context for service type 8, route data otherwise), dismisses the
	 * progress dialog and, on success, restarts real guidance, marks the goal and refreshes the
	 * guidance UI. Via flags are redrawn from the position list.
	 */
	protected void updateContinueRouteData(boolean bLocal) {
		PathPointInfo pathPointInfo = ANaviApplication.getRoutePathInfo();
		boolean bResult = true;
		if (pathPointInfo.m_nServiceType == 8) {
			bResult = loadRouteContext(routeStream);
		} else {
			bResult = loadRouteData(routeStream, bLocal);
		}

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		if (bResult) {
			NativeNavi.nativeStopSimulation();
			naviApp.setSimulateMode(false);
			// Simulation is stopped before guidance starts, so a new route never continues in
			// simulation.
			NativeNavi.nativeStartRouteGuidance();

			// 경로 보기 완료
			onFatosMapListener.onMapDrawPinImg(routePathInfo.endX, routePathInfo.endY, 6);	// 6 : 도착지
			naviApp.setMainMapOption(true, true, true, false);

			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if(rgFragment != null && rgFragment.isVisible()) {


						rgFragment.updateServiceLinkIdx(0, true);    // 현재 안내 인덱스를 초기화 해야 한다.
						rgFragment.updateUIStatus();
						rgFragment.updateFixMapCenter();
						FMInterface.GetInstance().FM_StartRGService(onFatosMapListener);
						showTbtLayout(true);
					}
				}
			});
			// Non-auto builds open a new trip session for every loaded route.
			if (!FatosBuildConfig.buildFATOSauto) {
				startTripSession();
			}


			naviApp.m_bSelectStartRG = true;
			int i = 0;


			// With vias, every intermediate entry that is not a passing point gets flag 8 at its
			// list index on both maps. For example [start, A (passing), B, goal] flags only index
			// 2. Without vias, slots 2 to 29 are cleared on both maps.
			if (naviApp.getM_PosList().size() > 2) {
				int[] dxy = new int[2];
				for (i = 1; i < naviApp.getM_PosList().size() - 1; i++) {
					if (naviApp.getM_PosList().get(i).bPassingPoint == false) {    // 통과지각 아닌 경유지
						NativeNavi.nativeConvWGS84toWorld(naviApp.getM_PosList().get(i).x, naviApp.getM_PosList().get(i).y, dxy);
						NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapautoSubMap, 8, dxy[0], dxy[1], i);
						NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapHandle, 8, dxy[0], dxy[1], i);
					}
				}
			} else {
				for (i = 2; i < 30; i++) {
					NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapautoSubMap, 8, 0, 0, i);        // 삭제
					NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapHandle, 8, 0, 0, i);        // 삭제
				}
			}

		}
	}

	/**
	 * Same as updateContinueRouteData, but reads the temporary position list and does not start
	 * the RG service or show the turn-by-turn layout.
	 */
	protected void updateContinueRouteDataTMSDG(boolean bLocal) {
		PathPointInfo pathPointInfo = ANaviApplication.getRoutePathInfo();
		boolean bResult = true;
		if (pathPointInfo.m_nServiceType == 8) {
			bResult = loadRouteContext(routeStream);
		} else {
			bResult = loadRouteData(routeStream, bLocal);
		}

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		if (bResult) {
			NativeNavi.nativeStopSimulation();
			naviApp.setSimulateMode(false);
			NativeNavi.nativeStartRouteGuidance();

			// 경로 보기 완료
			onFatosMapListener.onMapDrawPinImg(routePathInfo.endX, routePathInfo.endY, 6);    // 6 : 도착지
			naviApp.setMainMapOption(true, true, true, false);

			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (rgFragment != null && rgFragment.isVisible()) {


						rgFragment.updateServiceLinkIdx(0, true);    // 현재 안내 인덱스를 초기화 해야 한다.
						rgFragment.updateUIStatus();
						rgFragment.updateFixMapCenter();
					}
				}
			});
			if (!FatosBuildConfig.buildFATOSauto) {
				startTripSession();
			}


			naviApp.m_bSelectStartRG = true;
			int i = 0;


			if (naviApp.getM_PosListTemp().size() > 2) {
				int[] dxy = new int[2];
				for (i = 1; i < naviApp.getM_PosListTemp().size() - 1; i++) {
					if (naviApp.getM_PosListTemp().get(i).bPassingPoint == false) {    // 통과지각 아닌 경유지
						NativeNavi.nativeConvWGS84toWorld(naviApp.getM_PosListTemp().get(i).x, naviApp.getM_PosListTemp().get(i).y, dxy);
						NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapautoSubMap, 8, dxy[0], dxy[1], i);
						NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapHandle, 8, dxy[0], dxy[1], i);
					}
				}
			} else {
				for (i = 2; i < 30; i++) {
					NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapautoSubMap, 8, 0, 0, i);        // 삭제
					NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapHandle, 8, 0, 0, i);        // 삭제
				}
			}

		}
	}

	/**
	 * Applies the stored language to the engine, resources and TTS. It does nothing until the
	 * native interface exists and the engine is initialized.
	 */
	public void updateLocale() {
		if (!NativeInterface.IsInstance()) {
			return;
		}

		if (!NaviInterface.IsInitialize()) {
			return;
		}

		PathPointInfo pathPointInfo = ANaviApplication.getRoutePathInfo();
		pathPointInfo.m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;        // 설정정보의 다국어 설정값 변경시 변경된 설정값 반영

		Locale newLocale1 = naviApp.getFatosLocale();
		// The stored index selects the locale code, so it must lie in 0..9.
		Locale newLocale = new Locale(LOCALE_NAME_LIST[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage]);
		int language1 = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
		String defaultLanguage = newLocale.getLanguage();
		int serviceType = ANaviApplication.getRoutePathInfo().m_nServiceType;

		NaviInterface.SetLanguage(language1, defaultLanguage, serviceType);
		naviApp.setFatosLocale(newLocale);
		Configuration config = new Configuration();
		config.locale = newLocale;

		// Both the application and base resources switch, so the next string lookups use the new
		// language.
		context.getApplicationContext().getResources().updateConfiguration(config, null);
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


		TTSEngine.getInstance().setLocale(newLocale);
	}


	/**
	 * Sets both static fragment references together. Passing null makes every fragment update in
	 * this class be skipped.
	 */
	public void updateRGFragment(AMapRGFragment _rgFragment) {
		this.rgFragment = _rgFragment;
		m_rgFrag = _rgFragment;

	}


	/**
	 * Formats remaining seconds as hours and minutes followed by a fixed suffix. Anything under a
	 * minute counts as one minute and leftover seconds are dropped: 45 gives "00:01", 119 gives
	 * "00:01", 3725 gives "01:02" and 7200 gives "02:00".
	 */
	public String updateTotalRemainTime(int nTime) {
		Calendar calendar = Calendar.getInstance();

		String szRet = "00:00";

		if (nTime < 60) {
			nTime = 60;
		}

		int nTotalTime = nTime / 60;
		int nHour, nMin;
		if (60 > nTotalTime) {    // 1시간 미만
			nMin = nTotalTime;
			szRet = String.format("00:%02d", nMin);

		} else {    //1시간 이상
			nHour = nTotalTime / 60;
			nMin = nTotalTime % 60;

			if (nMin == 0) {
				szRet = String.format("%02d:00", nHour);
			} else {
				szRet = String.format("%02d:%02d", nHour, nMin);
			}
		}

		return szRet + " 소요";
	}



	/**
	 * Loads the route for route() (context for service type 8, raw stream otherwise) and, on
	 * success, restarts real guidance and resets the fragment's link index. Unlike
	 * updateContinueRouteData it only checks the fragment for null, not for visibility.
	 */
	private void startGuidance() {

		PathPointInfo pathPointInfo = ANaviApplication.getRoutePathInfo();
		boolean bResult = true;

		if (pathPointInfo.m_nServiceType == 8) {
			bResult = loadRouteContext(routeStream);
		} else {
			bResult = setRouteFromStream(routeStream);
		}

		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}

		if (bResult) {
			NativeNavi.nativeStopSimulation();
			naviApp.setSimulateMode(false);
			NativeNavi.nativeStartRouteGuidance();

			if(rgFragment != null) {
				rgFragment.updateServiceLinkIdx(0, true);    // 현재 안내 인덱스를 초기화 해야 한다.
				rgFragment.updateUIStatus();
				rgFragment.updateFixMapCenter();
			}

			if (!FatosBuildConfig.buildFATOSauto) {
				startTripSession();
			}
			naviApp.m_bSelectStartRG = true;
		}
	}

	/**
	 * Creates the trip file first, then opens and starts a native session on the temporary path;
	 * the handle is global so arrival or release can close it.
	 */
	private void startTripSession() {

		naviApp.createTrip(true);

		final String sz = naviApp.getTripTempFilePath()
				+ naviApp.getTripTempFileName();
		ANaviApplication.m_TripHandle = NativeNavi.nativeOpenTripSession(sz);
		NativeNavi.nativeTripSessionStart(ANaviApplication.m_TripHandle);
	}

	/**
	 * Used by requestRoute: if the route context loads, the main map shows the route; otherwise
	 * route display is switched off. Service type 8 then also starts guidance.
	 */
	private void applyRouteMapOption() {

		// 경로 정보가 로드된 되지 않았거나 로드 오류
		if (!loadRouteContext(naviApp.getRouteData())) {
			naviApp.setMainMapOption(false, false, false, false);
		} else {
			naviApp.setMainMapOption(true, true, false, false);
		}

		PathPointInfo pathPointInfo = ANaviApplication.getRoutePathInfo();

		if (pathPointInfo.m_nServiceType == 8) {    // transport service 확인하다.
			NativeNavi.nativeStartRouteGuidance();
		}
	}

	/**
	 * Routes to a saved last-route item. On data it loads the route through
	 * updateContinueRouteData and saves it as the new last route; on error it notifies
	 * onTNaviListener, shows the message and stamps the tick.
	 */
	protected void routeVol2(lastRouteDataItem lastRouteitem) {
		if (isRouteRequesting()) {
			return;
		}
		routing = true;

		routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());        // 추천 타입 설정
		naviApp.setM_nSelRouteOption(lastRouteitem.getSearchOption());
		naviApp.setM_nSelRouteFeeOption(lastRouteitem.getFeeOption());

		routePathInfo.reqType = 0;
		POIItem tempStartPoiItem = new POIItem();
		tempStartPoiItem.noorLat = "37.497310";
		tempStartPoiItem.noorLon = "127.043202";
		tempStartPoiItem.name = "";

		// A chosen start POI replaces the current position as the start.
		if (naviApp.m_bStartPoiPosition) {
			routePathInfo.startX = naviApp.getPoiStartPos().getDoubleCoordX();    // longitude 값
			routePathInfo.startY = naviApp.getPoiStartPos().getDoubleCoordY();    // latitude 값
			routePathInfo.startName = naviApp.getPoiStartPos().getStartPosName();
			AMapPositionManager.setStartName(routePathInfo.startName);
		} else {
			routePathInfo.startX = AMapPositionManager.getCurrentLonX();    // longitude 값
			routePathInfo.startY = AMapPositionManager.getCurrentLatY();    // latitude 값
		}

		routePathInfo.id = lastRouteitem.getPoiID();
		routePathInfo.rpFlag = lastRouteitem.getRpFlag();
		routePathInfo.endX = Double.valueOf(lastRouteitem.getFrontCoordX());    // longitude 값 실제 내비연결점 위치
		routePathInfo.endY = Double.valueOf(lastRouteitem.getFrontCoordY());    // latitude 값

		routePathInfo.angle = AMapPositionManager.getCurAngle();    // 현재 방향각
		AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));

		// The goal marker uses the item's own coordinates, while the route ends at its front
		// coordinates.
		AMapPositionManager.setGoalYX(lastRouteitem.getCoordX(), lastRouteitem.getCoordY());

		// An empty goal name falls back to a "/// " prefixed W3W text when both the site and the
		// setting allow it, else to the address of the end point looked up through FMInterface.
		if (!TextUtils.isEmpty(lastRouteitem.getGoalPosName())) {
			routePathInfo.endName = lastRouteitem.getGoalPosName();
		} else {
			if (ANaviApplication.m_bIsW3wUseSite && ANaviApplication.getAppSettingInfo().m_bIsW3wUse) {    // w3w 사용
				routePathInfo.endName = "/// " + ANaviApplication.m_strW3wText;
			} else {
				routePathInfo.endName = FMInterface.GetInstance().FM_GetAddressVol2(routePathInfo.endX, routePathInfo.endY);
			}
		}

		AMapPositionManager.setGoalName(routePathInfo.endName);
		AMapPositionManager.setGoalAddrName(lastRouteitem.getAddrName());
		routePathInfo.searchOption = lastRouteitem.getSearchOption();

		routePathInfo.directionOption = 1;
		routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
		AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX, Double.valueOf(lastRouteitem.getCoordY()), Double.valueOf(lastRouteitem.getCoordX()));
		// The position list becomes just start and goal, so via flags are cleared when the route
		// loads.
		keepRoutePositions();

		new Thread() {
			public void run() {
				try {
					((Activity) context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog = new CustomProgressDialog(context, R.style.Theme_TransparentBackground, context.getResources().getString(R.string.app_name),
									routePathInfo.endName + getResources().getString(R.string.fmp_txt_route_msg), false);
							progressDialog.show();

							route.findPathDataVol2forVia(routePathInfo, new ANaviApplication.RouteListenerCallback() {
								@Override
								public void onRouteStart() {
								}

								@Override
								public void onErrorCode(int errorCode) {

									if (onTNaviListener != null) {
										onTNaviListener.routeResult();
									}

									final String sMessage = formatRouteError(errorCode);
									uiHandler.postDelayed(new Runnable() {
										@Override
										public void run() {
											FatosToast.ShowFatosYellow(sMessage);
										}
									}, 0);
									if (progressDialog != null) {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
									}

									m_uTickReRoute_ThreeSec = System.currentTimeMillis();    // 경로 탐색 종료 후 시간 세팅
									routing = false;
								}

								@Override
								public void onRouteData(ByteArrayOutputStream osRouteData, boolean isSaveLocal) {
									routeStream = osRouteData;    //byte 단위
									naviApp.setRouteData(osRouteData, isSaveLocal);
									updateContinueRouteData(naviApp.getRouteDataIsLocal());
									// Saved only after the route loaded, so the last-route record
									// reflects a route that was actually used.
									SaveLastRouteData();
									routing = false;
								}
							});
						}
					});
				} catch (Exception e) {
				}
			}
		}.start();
	}


	/**
	 * Passes the GPS mode to the fragment while it is visible.
	 */
	public void setGpsAppMode(int gpsAppMode){
		if(rgFragment != null && rgFragment.isVisible()) {
			rgFragment.setGpsAppMode(gpsAppMode);
		}
	}

	/**
	 * Arrival: hides the cancel control, says the arrival sentence if TTS is silent and, depending
	 * on the service type, shows the trip report or closes the trip session; both paths end by
	 * sending GPS info with true.
	 */
	private void handleArrival()
	{
		if (rgFragment != null && rgFragment.isVisible())
			rgFragment.updateRouteCancel(false);

		if (!TTSEngine.getInstance().isSpeaking())
			TTSEngine.getInstance().speak(getResources().getString(R.string.string_arrived_destination));

		// For service types outside this list the trip report opens unless this is an auto or
		// external SDK build or the report is already visible.
		if (ANaviApplication.getRoutePathInfo().m_nServiceType != 8
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 1
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 2
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 20
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 12
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 9
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 22
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 34
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 30
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 48
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 49
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 26
				&& ANaviApplication.getRoutePathInfo().m_nServiceType != 31)
		{
			if (FatosBuildConfig.buildFATOSauto
					|| ANaviApplication.getRoutePathInfo().m_nServiceType == 8
					|| ANaviApplication.getRoutePathInfo().m_nServiceType == 12
					|| ANaviApplication.getRoutePathInfo().m_nServiceType == 20
					|| ANaviApplication.getRoutePathInfo().m_nServiceType == 9
					|| FatosBuildConfig.buildExternalSDKVersion || naviApp.isTripReportActivityVisible())
			{
			}
			else
			{
				showTripInfo();
			}

			FMInterface.FM_SendGPSInfo(true);
		}
		else
		{
			// For the listed service types the map status listener is told the route finished and
			// an open trip session is closed without the report.
			if (naviApp.getM_MapStatusListener() != null)
				naviApp.getM_MapStatusListener().onRouteFinish();

			if (ANaviApplication.m_TripHandle != -1)
			{
				NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
				NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
				ANaviApplication.m_TripHandle = -1;
			}
			FMInterface.FM_SendGPSInfo(true);
		}
	}

	/**
	 * Reads the volatile flag that every guarded route method and updateRouteGuidance check.
	 */
	boolean isRouteRequesting()
	{
		return routing;
	}

	/**
	 * Synchronized together with the routing check, so two threads cannot both pass the guard.
	 */
	private synchronized void requestRoute(double sy, double sx, int pAngle, double ey, double ex, int regType)
	{
		if (isRouteRequesting())
			return;
		// Holds dynamic zoom for 7 s while the route is computed.
		onAutoScaleDelay(true);
		routing = true;

		routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
		routePathInfo.reqType = regType;
		routePathInfo.startX = sx;
		routePathInfo.startY = sy;
		routePathInfo.endX = ex;
		routePathInfo.endY = ey;
		routePathInfo.angle = pAngle;

		// With lab test 1, a start or end inside the Korea area and the isM_bSettingGoogleAPI
		// setting on, the user is warned and that setting is turned off before the request.
		if (ANaviApplication.getAppSettingInfo().m_nLabTest == 1 && (AMapPositionManager.isKoreaArea(sy, sx) || AMapPositionManager.isKoreaArea(ey, ex)) && naviApp.isM_bSettingGoogleAPI())
		{
			FatosToast.ShowFatosYellow(context.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));
			naviApp.setM_bSettingGoogleAPI(false);
		}

		routePathInfo.directionOption = 1;
		// Search option 0 here, unlike requestReRoute, which keeps the selected option.
		routePathInfo.searchOption = 0;

		AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));
		AMapPositionManager.setGoalYX(Double.toString(routePathInfo.endX), Double.toString(routePathInfo.endY));
		routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
		AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX, routePathInfo.endY, routePathInfo.endX);

		// Floor and car type are sent only with this request.
		routePathInfo.sfloor = AMapPositionManager.getM_nFloor();
		routePathInfo.gfloor = AMapPositionManager.getGfloor();
		routePathInfo.carType = AMapPositionManager.getM_gCarType();

		new Thread()
		{
			public void run()
			{
				try
				{
					((Activity) context).runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{

							route.findPathDataVol3_LGD(routePathInfo, new ANaviApplication.RouteListenerCallback()
							{
								@Override
								public void onRouteData(ByteArrayOutputStream result, boolean isReroute)
								{
									routeStream = result;
									naviApp.setM_nLastRpResult(-1, isReroute);
									naviApp.setRouteData(result, false);
									// applyRouteMapOption loads the context and shows it, but does
									// not start guidance except for service type 8.
									applyRouteMapOption();
									routing = false;
								}

								@Override
								public void onRouteStart()
								{
								}

								@Override
								public void onErrorCode(int errorCode)
								{
									// Routing is cleared before the error is handled; error 1
									// additionally shows the in-Korea message through
									// postMessageAsync(2).
									routing = false;
									switch (errorCode)
									{
									case 1:
										postMessageAsync(2);
										break;
									}
								}
							}

							);
						}
					});
				}
				catch (Exception e)
				{
				}
			}
		}.start();

	}

	// 운행중인가 시뮬레이션 중인가
	private boolean isDrivenOrSimulation()
	{
		// True while the engine is in driving or simulation mode; time, distance, link index,
		// voice and toll updates depend on it.
		return (NativeNavi.nativeIsDrivenMode() || NativeNavi.nativeIsSimulationMode());
	}



    /**
     * Handles one guidance snapshot. It returns at once while a route request is running, then
     * updates the UI, the position manager, the address search and the SDI handling. With a route
     * it also updates turn-by-turn, voice, tolls and lanes, and may start a periodic traffic
     * reroute. x and y become the tilt and level for dynamic zoom.
     */
    private synchronized void updateRouteGuidance(boolean simulation, RouteGuidanceInfo resultInfo, float x, float y) throws InterruptedException {

        if (isRouteRequesting()) return;

        SERVICE_LINK curServiceLink = null;
        SERVICE_LINK nextServiceLink = null;

        int curSpeed = 0;

        RouteData curRoute = null;






        int nSearchRoute = 0;

        // Up to four sign texts are copied; when the engine reports no signs the previous ones are
        // kept.
        if (resultInfo.nDirectionSignCount > 0) {
            directionSign.nCount = resultInfo.nDirectionSignCount;
            directionSign.nDist = resultInfo.nDirectionSignDist;
            for (int i = 0; i < resultInfo.nDirectionSignCount; i++) {
                directionSign.arrDirectionSign[i] = new SUB_DIRECTION_SIGN_INFO();

                directionSign.arrDirectionSign[i].nType = resultInfo.arDirectionSignimageCode[i];
                switch (i) {
                    case 0:
                        directionSign.arrDirectionSign[i].szName = resultInfo.strDirectionSignText1;
                        break;
                    case 1:
                        directionSign.arrDirectionSign[i].szName = resultInfo.strDirectionSignText2;
                        break;
                    case 2:
                        directionSign.arrDirectionSign[i].szName = resultInfo.strDirectionSignText3;
                        break;
                    case 3:
                        directionSign.arrDirectionSign[i].szName = resultInfo.strDirectionSignText4;
                        break;
                }
            }
        }



        // Without a route the sign distance is forced to -1.
        if(!NativeNavi.nativeIsRoute()){
            directionSign.nDist = -1;
        }

        if (directionSign != null && rgFragment != null && rgFragment.isVisible())
            rgFragment.updateDirectionSign(directionSign);


        // The junction image shows only while the remaining link distance is within its show
        // distance and above 0. Day/night mode 0 always asks for the day image.
        if (resultInfo.nServiceLinkRemainderDist <= resultInfo.nComplexShowDist && resultInfo.nServiceLinkRemainderDist > 0) {
            boolean bIsNight = false;
            if (ANaviApplication.getAppSettingInfo().m_nDayNightMode == 0) {
                bIsNight = false;
            } else {
                bIsNight = resultInfo.bIsNight;
            }

            byte[] data = NaviInterface.GetComplexImage(resultInfo.nComplexImageID, bIsNight);

            if (data != null) {
                if (rgFragment != null && rgFragment.isVisible())
                    rgFragment.updateComplexImgData(data);
            }
        } else {
            if (rgFragment != null && rgFragment.isVisible())
                rgFragment.updateComplexImgData(null);
        }

        curSpeed = resultInfo.nCarSpeed;

        // In real mode a negative speed or GPS status 0 is shown as speed 0.
        if (!simulation && (resultInfo.nCarSpeed < 0 ||
                resultInfo.eGpsStatus == 0)) {
            curSpeed = 0;
        }

        int servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;

        // For these service types a webview gets the position through JavaScript. Locale.US keeps
        // a dot as the decimal separator whatever the device locale.
        if ((servicetype == 22 || servicetype == 48 || servicetype == 26 || servicetype == 49) && ANaviApplication.getWebView() != null) {
            String javaScript = String.format(Locale.US, "javascript:setClientLocation('%f','%f','ok')", AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX());
            ANaviApplication.getWebView().loadUrl(javaScript);
        }



        if (rgFragment != null && rgFragment.isVisible()) {
            rgFragment.updateActivityListener();

            // With the driving-events setting on, up to seven event labels are collected in a
            // fixed order. Slots after the last event stay null, and the fragment is updated only
            // when at least one event fired.
            if (ANaviApplication.getAppSettingInfo().m_bMobilizer) {
                String[] strMobilizer = new String[7];
                int nIdx = 0;
                boolean bMobil = false;
                if (NativeNavi.nativeIsOverSpeed() == true) {
                    strMobilizer[nIdx++] = "\uacfc\uc18d";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsRapidAcceleration() == true) {
                    strMobilizer[nIdx++] = "\uae09\uac00\uc18d";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsQuickStart() == true) {
                    strMobilizer[nIdx++] = "\uae09\ucd9c\ubc1c";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsDeceleration() == true) {
                    strMobilizer[nIdx++] = "\uae09\uac10\uc18d";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsEmergencyStop() == true) {
                    strMobilizer[nIdx++] = "\uae09\uc815\uc9c0";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsDoubling() == true) {
                    strMobilizer[nIdx++] = "\uae09\ud68c\uc804";
                    bMobil = true;
                }
                if (NativeNavi.nativeIsRapidUturn() == true) {
                    strMobilizer[nIdx++] = "\uae09\uc720\ud134";
                    bMobil = true;
                }
                if (bMobil == true)
                    rgFragment.updateMobilizerInfo(strMobilizer);
            }

        }



        if (rgFragment != null && rgFragment.isVisible()) {
            // GPS is shown as good for any status other than 2.
            rgFragment.updateGpsStatus(resultInfo.eGpsStatus != 2);

            String cursp = Integer.toString(curSpeed);
            naviApp.m_nCurrentSpeed = curSpeed;
            if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 0) {
                rgFragment.updateCurSpeed(Integer.toString(curSpeed));
            } else {
                // mph display: 100 km/h shows as 62.
                int milespeed = (int) (curSpeed * 0.6214f);
                rgFragment.updateCurSpeed(Integer.toString(milespeed));
            }


            // The compass is refreshed on each update from the engine's view angle.
            float fAngle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle);





            onUpdateMapAngle(fAngle);

            int serviceType = ANaviApplication.getRoutePathInfo().m_nServiceType;
            if (!(serviceType == 8 || serviceType == 12 || serviceType == 9)) {

                // Hybrid status is pushed at most once per guidanceTick period, except for service
                // types 8, 12 and 9.
                if (hybridStatusPending) {
                    rgFragment.updateHybridStatus();
                    hybridStatusPending = false;
                }

            }


        }

        int nServicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
        // For service types 20 and 29 a protection-area event is shown on the first reading and on
        // each change to a code other than -1.
        if ((nServicetype == 20 || nServicetype == 29)) {
            if (protectionAreaCode == -2) {
                protectionAreaCode = resultInfo.eProtectionAreaCode;
                if (protectionAreaCode != -1) {
                    if (rgFragment != null && rgFragment.isVisible()) {
                        rgFragment.updateTMSDGProtectionAreaEvent(protectionAreaCode, true);
                        protectionAreaEventCount = 0;
                    }
                }
                if (protectionAreaCode == 0) {
                    protectionAreaCode = 0;
                }
            } else {
                // A new code replaces the stored one even when it is -1, so leaving an area allows
                // the next entry to show again.
                int resultProtectionAreaCode = resultInfo.eProtectionAreaCode;
                if (resultProtectionAreaCode != protectionAreaCode) {
                    protectionAreaCode = resultProtectionAreaCode;
                    if (protectionAreaCode != -1) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            rgFragment.updateTMSDGProtectionAreaEvent(resultProtectionAreaCode, true);
                            protectionAreaEventCount = 0;
                        }
                    }
                } else {
                    if (protectionAreaCode != -1) {
                        // repeat the event after more than 40 updates in the same area
                        if (protectionAreaEventCount > 40) {
                            if (rgFragment != null && rgFragment.isVisible()) {
                                rgFragment.updateTMSDGProtectionAreaEvent(resultProtectionAreaCode, true);
                                protectionAreaEventCount = 0;
                            }
                        }
                        // The counter restarts at 0 only when the event was shown, so in the same
                        // area the event repeats on the 42nd update after the last one.
                        protectionAreaEventCount++;
                    }
                }
            }
        }

        servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;

        // For service type 20 in real mode, tunnel entry and exit are reported by KS link id.
        if (servicetype == 20 && resultInfo.szksLinkIDTunnel != null && !simulation) {
            String curTunnelID = resultInfo.szksLinkIDTunnel;
            if (tickList != null && tickList.contains(Long.parseLong(curTunnelID))) {
                // Inside the known tunnel, a distance of -1 reports the exit at the current
                // position and forgets the id.
                if (resultInfo.distTunnel == -1) {
                    if (rgFragment != null && rgFragment.isVisible()) {
                        rgFragment.updateTunnelKSLinkID(tickList.get(0), resultInfo.fLonX, resultInfo.fLatY, false);
                        tickList.clear();
                    }
                }
            } else {

                // A different tunnel id with a non-zero distance reports the exit of the
                // remembered tunnel first.
                if (tickList.size() > 0 && resultInfo.distTunnel != 0) {
                    if (!tickList.get(0).equals(Long.parseLong(resultInfo.szksLinkIDTunnel))) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            rgFragment.updateTunnelKSLinkID(tickList.get(0), resultInfo.fLonX, resultInfo.fLatY, false);
                            tickList.clear();
                        }
                    }
                } else if (!resultInfo.szksLinkIDTunnel.equals("0")) {
                       // A new tunnel within 5000 m is remembered and reported as entered; the id
                       // string must be numeric for parseLong.
                       if (resultInfo.distTunnel >= 0 && resultInfo.distTunnel < 5000) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            tickList.add(Long.parseLong(resultInfo.szksLinkIDTunnel));
                            rgFragment.updateTunnelKSLinkID(Long.parseLong(resultInfo.szksLinkIDTunnel), resultInfo.fLonX, resultInfo.fLatY, true);
                        }
                    }
                }
            }
        }

        RgDataContext rgData = naviApp.rgData();

        synchronized (lock) {
            lastGuidanceTime = System.currentTimeMillis();
        }

        // Assumes a route first; the next check drops back to free-drive handling when there is no
        // route or no route context.
        nSearchRoute = 1;

        if (!NativeNavi.nativeIsRoute() || rgData.m_nContextCount <= 0) {
            nSearchRoute = 0;
            // With no GPS fix, angle -1 tells the position manager there is no heading.
            if (resultInfo.eGpsStatus == 0)
                resultInfo.nAngle = -1;
        }
        if (lastUpdateTime == 0)
            lastUpdateTime = lastGuidanceTime;
        else
            lastUpdateTime = lastGuidanceTime;

        AMapPositionManager.setValidGPS(resultInfo.eGpsStatus);
        AMapPositionManager.setMMStatus(resultInfo.nStatus);

        if (!simulation) {
            // -180 marks an invalid position; such fixes do not overwrite the stored position,
            // via, speed, floor or no-entry state.
            if (resultInfo.fLonX != -180 && resultInfo.fLatY != -180) {
                AMapPositionManager.setCurrentLocation(resultInfo.fLonX, resultInfo.fLatY, resultInfo.nAngle);
                VERTEX32 temp = resultInfo.wpVia;
                AMapPositionManager.setViaLocation(temp.x, temp.y);
                AMapPositionManager.setCurSpeed(resultInfo.nCarSpeed);
                AMapPositionManager.setM_nFloor(resultInfo.nFloor);
                AMapPositionManager.setM_bCannotEnterRoad(resultInfo.binNoEntry);
                AMapPositionManager.setM_nCannotEnterRoadCode(resultInfo.binNoEntryCode);



            }
        } else {
            // Simulation positions are stored apart from the real position.
            AMapPositionManager.setSimulLocation(resultInfo.fLonX, resultInfo.fLatY, resultInfo.nAngle);
        }



        servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;


        if (servicetype == 23 || servicetype == 47 || servicetype == 29 || servicetype == 20) {
            if (rgFragment != null && rgFragment.isVisible()) {
                // The truck warning shows on road category 0 at 80 or more with a total weight
                // setting of 2.5 or more, for these service types.
                if (resultInfo.nRoadCate == 0 && resultInfo.nCarSpeed >= 80 && ANaviApplication.getAppSettingInfo().m_nTruck_Weight_total >= 2.5) {
                    rgFragment.updateTruckWarnning(true);
                } else
                    rgFragment.updateTruckWarnning(false);
            }
        }

        if (rgFragment != null && rgFragment.isVisible()) {
            if (m_bNightMode != resultInfo.bIsNight) {
                rgFragment.updateNightMode(resultInfo.bIsNight);
                m_bNightMode = resultInfo.bIsNight;
            }
        }

        // Stored before the address step so the name shown with the address is from this update.
        pendingDongName = resultInfo.szRoadName;

        servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;

        // While following the vehicle in real mode, outside service types 21, 27 and 28, one
        // address search runs per reRouteTick. Between searches the last address is redisplayed.
        if ((!mapMoveMode && !simulation && servicetype != 21 && servicetype != 28 && servicetype != 27)) {
            if (resultInfo.fLatY != -180) {
                // Uses the engine position when valid, otherwise the position manager's position
                // through googleSearchUtil. Afterwards the next tick comes 1 s later inside the
                // Korea area and 3 s later elsewhere.
                if (needAddrSearch) {
                    fatosSearchUtil.requestAddrSearch(new MessageHandler(this), resultInfo.fLatY, resultInfo.fLonX, true);
                    needAddrSearch = false;
                    if (AMapPositionManager.isKoreaArea(resultInfo.fLatY, resultInfo.fLonX)) {
                        addrSearchIntervalMs = 1000;
                    } else {
                        addrSearchIntervalMs = 3000;
                    }
                } else {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurDongName(curAddress, pendingDongName);
                }
            } else {
                if (needAddrSearch) {
                    googleSearchUtil.requestAddrSearch(new MessageHandler(this), AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(), true);
                    needAddrSearch = false;
                    if (AMapPositionManager.isKoreaArea(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX())) {
                        addrSearchIntervalMs = 1000;
                    } else {
                        addrSearchIntervalMs = 3000;
                    }
                } else {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurDongName(curAddress, pendingDongName);
                }
            }
        } else if (servicetype == 21 || servicetype == 27 || servicetype == 28) {
            // These service types never search and only redisplay the last address.
            if (rgFragment != null && rgFragment.isVisible())
                rgFragment.updateCurDongName(curAddress, pendingDongName);
        } else {
            // In move mode or simulation the address of the map center is searched, but only while
            // the fragment is visible; the due flag is cleared either way.
            if (needAddrSearch) {
                needAddrSearch = false;

                if (rgFragment != null && rgFragment.isVisible()) {
                    // search the address of the map center
                    NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle, 0.5f, 0.5f, endCoords);
                    // angleBuffer holds longitude at [0] and latitude at [1], so the search gets
                    // them in latitude, longitude order.
                    NativeNavi.nativeConvWorldtoWGS84(endCoords[0], endCoords[1], angleBuffer);
                    fatosSearchUtil.requestAddrSearch(new MessageHandler(this), angleBuffer[1], angleBuffer[0], true);
                    if (AMapPositionManager.isKoreaArea(resultInfo.fLatY, resultInfo.fLonX)) {
                        addrSearchIntervalMs = 1000;
                    } else {
                        addrSearchIntervalMs = 3000;
                    }
                }
            }
        }

        // Via information is shown only in real mode with a route that has more than start and
        // goal.
        if (!simulation && NativeNavi.nativeIsRoute() && naviApp.getM_PosList().size() > 2) {
            if (rgFragment != null && rgFragment.isVisible())
                rgFragment.updateAroundVia(true);
        } else {
            if (rgFragment != null && rgFragment.isVisible())
                rgFragment.updateAroundVia(false);
        }


        // SDI handling runs on every update, with or without a route.
        SDIService(resultInfo.nSDIService, resultInfo.listSDIService, resultInfo.nCarSpeed);

        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 20) {
            fmksLinkData.fLonX = resultInfo.fLonX;
            fmksLinkData.fLatY = resultInfo.fLatY;
        }


        // Free-drive branch: dynamic zoom when following, voice, and speed color against the road
        // limit.
        if (nSearchRoute == 0) {
            if (rgFragment != null && rgFragment.isVisible()) {
                naviApp.getZoomInLevel(naviApp.getViewLevel(ANaviApplication.m_MapHandle));

                if (!mapMoveMode) {
                    // Dynamic zoom needs the map not moved, zoom mode other than 5 and 0, both the
                    // dynamic zoom and smart drive settings, and no suppression.
                    if (lastZoomMode != 5 && lastZoomMode != 0 && ANaviApplication.getAppSettingInfo().m_bDynamicZoom) {
                        if (!zoomSuppressed && ANaviApplication.getAppSettingInfo().m_bSmartDriveMode) {
                            updateMapAnimation(x, y);
                        }
                    }
                }
            }

            FMInterface.FM_SendGPSInfo(false);

            // Free-drive voice nodes use the same report-back rule as PlayVoice describes.
            int nVoiceID = resultInfo.nVoiceID;
            if (PlayVoice(resultInfo.stVoiceNode, resultInfo.nServiceLinkRemainderDist)) {
                NativeNavi.nativeSetVoiceID(nVoiceID);
            } else {
                NativeNavi.nativeSetVoiceID(nVoiceID - 1);
            }


            // Over the limit gives color 0 and within it gives 1; without a known limit the color
            // is left unchanged.
            if (resultInfo.nMaxSpeed > 0) {
                if (resultInfo.nCarSpeed > resultInfo.nMaxSpeed) {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurSpeedColor(0);
                } else {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurSpeedColor(1);
                }
            }

        } else {
            // Route branch: real mode compares with the route's limit; simulation always shows
            // color 1.
            if (!simulation) {
                if (resultInfo.nCarSpeed > resultInfo.nRouteMaxSpeed) {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurSpeedColor(0);
                } else {
                    if (rgFragment != null && rgFragment.isVisible())
                        rgFragment.updateCurSpeedColor(1);
                }
            } else {
                if (rgFragment != null && rgFragment.isVisible())
                    rgFragment.updateCurSpeedColor(1);
            }

            // Simulation follows the selected route; real guidance follows route 0.
            if (simulation)
                curRoute = rgData.getAt(naviApp.getM_nSelRouteIdx());
            else
                curRoute = rgData.getAt(0);

            if (curRoute != null) {
                // Out-of-range link indexes skip all turn-by-turn work for this update.
                if (resultInfo.nServiceLinkIndex < curRoute.nServiceLinkCount && resultInfo.nServiceLinkIndex >= 0) {
                    curServiceLink = curRoute.pServiceLink[resultInfo.nServiceLinkIndex];

                    servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                    // For service type 20 the KS link at the same index as the service link is
                    // reported.
                    if (servicetype == 20 && resultInfo.nServiceLinkIndex < curRoute.nKSLinkCount) {
                        fmksLinkData.id = curRoute.pKSLink[resultInfo.nServiceLinkIndex].id;
                        fmksLinkData.fLonX = resultInfo.fLonX;
                        fmksLinkData.fLatY = resultInfo.fLatY;

                        if (rgFragment != null && rgFragment.isVisible())
                            rgFragment.updateKSLinkID(curRoute.pKSLink[resultInfo.nServiceLinkIndex].id, resultInfo.fLonX, resultInfo.fLatY);
                    }

                    servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                    // Remaining distance and time are stored and shown only while driving or
                    // simulating, and not for service type 8.
                    if (servicetype != 8) {

                        if (rgFragment != null && rgFragment.isVisible()) {
                            if (isDrivenOrSimulation()) {
                                AMapPositionManager.setM_nTotalRemainderDist(resultInfo.nTotalRemainderDist);
                                AMapPositionManager.setM_nServiceLinkRemainderTime(resultInfo.nTotalRemainderTime);

                                rgFragment.updateTimeNDist(resultInfo.nTotalRemainderDist, resultInfo.nTotalRemainderTime);
                                rgFragment.updateDistProgress(resultInfo.nTotalRemainderDist, curRoute.nLength);
                            }

                        }
                    }
                    // The last link has no next link, so nextServiceLink stays null there.
                    if (resultInfo.nServiceLinkIndex < (curRoute.nServiceLinkCount - 1)) {
                        nextServiceLink = curRoute.pServiceLink[resultInfo.nServiceLinkIndex + 1];
                    }

                    if (rgFragment != null && rgFragment.isVisible()) {
                        AMapPositionManager.setnViaTotalCount(resultInfo.nViaTotalCount);
                        AMapPositionManager.setListViaRemainderDist(resultInfo.listViaRemainderDist);
                        AMapPositionManager.setListViaRemainderTime(resultInfo.listViaRemainderTime);
                    }

                    //  update UI
                    if (resultInfo.nServiceLinkIndex == (curRoute.nServiceLinkCount - 1)) {
                        // On the last link the fragment gets the current index; elsewhere index +
                        // 1 with the next turn, for example index 3 of 10 gives 4.
                        if (rgFragment != null && rgFragment.isVisible()) {
                            if (isDrivenOrSimulation())
                                rgFragment.updateServiceLinkIdx(resultInfo.nServiceLinkIndex, false);
                        }

                    } else if (resultInfo.nServiceLinkIndex < (curRoute.nServiceLinkCount - 1) && resultInfo.nServiceLinkIndex >= 0) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            if (isDrivenOrSimulation()) {
                                rgFragment.updateServiceLinkIdx(resultInfo.nServiceLinkIndex + 1, false);
                                if (nextServiceLink != null)
                                    rgFragment.updateNextTbt(nextServiceLink.slinkInfo.nType, nextServiceLink.slinkInfo.nLength, resultInfo.nServiceLinkRemainderDist, nextServiceLink.slinkInfo.nAngleIndex);

                            }
                        }

                    } else {
                        Assert.assertTrue(true);
                    }

                    if (resultInfo.nServiceLinkIndex <= (curRoute.nServiceLinkCount - 1)) {
                        if (rgFragment != null && rgFragment.isVisible()) {

                            // Link type 50 is paired below with the goal name, and its distance
                            // includes the remaining goal link length.
                            if (curServiceLink.slinkInfo.nType == 50) {

                                rgFragment.updateCurTbt(curServiceLink.slinkInfo.nType, (resultInfo.nServiceLinkRemainderDist + naviApp.m_nGoalRemainLinkLength), curServiceLink.slinkInfo.nAngleIndex);
                            } else {

                                rgFragment.updateCurTbt(curServiceLink.slinkInfo.nType, resultInfo.nServiceLinkRemainderDist, curServiceLink.slinkInfo.nAngleIndex);
                            }

                            rgFragment.updateRouteInfoTxt();
                            if (curServiceLink.slinkInfo.nType == 50) {
                                servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                                // For these service types the goal or turn text goes through
                                // updateRoadTurnString; the others use updateStringLink.
                                if (servicetype == 34 || servicetype == 48 || servicetype == 26 || servicetype == 49 || servicetype == 1) {

                                    rgFragment.updateRoadTurnString("", AMapPositionManager.getGoalName(), resultInfo.nServiceLinkRemainderDist);
                                } else {
                                    rgFragment.updateCurTbtCrossName("", AMapPositionManager.getGoalName());
                                }
                            } else {
                                servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                                if (!(servicetype == 34 || servicetype == 48 || servicetype == 26 || servicetype == 49 || servicetype == 1)) {
                                    rgFragment.updateStringLink(curServiceLink, resultInfo.nServiceLinkRemainderDist, resultInfo.szDirText, resultInfo.szTurnText);
                                } else {
                                    // The next link's road name decides the text: a named road
                                    // shows the direction and turn texts, otherwise the current
                                    // link's string text. With no next link the goal name is
                                    // shown.
                                    if (!ANaviApplication.m_bIsW3wUseSite) {

                                        if (nextServiceLink != null) {
                                            if (nextServiceLink.slinkInfo.sLinkIndex < curRoute.nLinkCount) {

                                                if (curRoute.pLink[nextServiceLink.slinkInfo.sLinkIndex].szRoadName != null && !curRoute.pLink[nextServiceLink.slinkInfo.sLinkIndex].szRoadName.isEmpty()) {
                                                    rgFragment.updateRoadTurnString(resultInfo.szDirText, resultInfo.szTurnText, resultInfo.nServiceLinkRemainderDist);
                                                } else if (!TextUtils.isEmpty(curServiceLink.slinkInfo.szStringText)) {
                                                    rgFragment.updateRoadTurnString(resultInfo.szDirText, curServiceLink.slinkInfo.szStringText, resultInfo.nServiceLinkRemainderDist);
                                                }
                                            }

                                        } else {
                                            rgFragment.updateRoadTurnString("", AMapPositionManager.getGoalName(), resultInfo.nServiceLinkRemainderDist);
                                        }

                                    } else {
                                        rgFragment.updateStringLink(curServiceLink, resultInfo.nServiceLinkRemainderDist, resultInfo.szDirText, resultInfo.szTurnText);
                                    }
                                }
                            }

                            // Turn-by-turn is enabled every update, with the speak flag set under
                            // 2100 m. onMainActivityListener must be registered by now.
                            if (resultInfo.nServiceLinkRemainderDist < 2100) {
                                onMainActivityListener.enableTBT(true, true);
                            } else {
                                onMainActivityListener.enableTBT(true, false);
                            }


                            naviApp.getZoomInLevel(naviApp.getViewLevel(ANaviApplication.m_MapHandle));

                            if (!mapMoveMode) {
                                if (lastZoomMode != 5 && lastZoomMode != 0 && ANaviApplication.getAppSettingInfo().m_bDynamicZoom) {

                                    if (!zoomSuppressed && ANaviApplication.getAppSettingInfo().m_bSmartDriveMode) {

                                        updateMapAnimation(x, y);
                                    }
                                }
                            }

                            // Via points are checked only in real mode with a non-zero remaining
                            // distance.
                            if (!simulation) {
                                if (resultInfo.nServiceLinkRemainderDist != 0) {
                                    updateServiceLinkState(curServiceLink, nextServiceLink, resultInfo.nServiceLinkRemainderDist);
                                } else {
                                    FMInterface.FM_SendGPSInfo(false);
                                }
                            } else {
                                FMInterface.FM_SendGPSInfo(false);
                            }
                        }
                    }

                    if (rgFragment != null && rgFragment.isVisible()) {

                        // Route voice nodes are only played while driving or simulating with a
                        // route.
                        if (isDrivenOrSimulation() && NativeNavi.nativeIsRoute()) {
                            int nVoiceID = resultInfo.nVoiceID;
                            if (PlayVoice(resultInfo.stVoiceNode, resultInfo.nServiceLinkRemainderDist)) {
                                NativeNavi.nativeSetVoiceID(nVoiceID);
                            } else {
                                NativeNavi.nativeSetVoiceID(nVoiceID - 1);
                            }
                        }

                        // Tolls and hi-pass data show only on link type 43 and clear otherwise;
                        // tolls additionally require driving or simulation.
                        if (resultInfo.tgInfo != null) {
                            if (isDrivenOrSimulation()) {
                                if (curServiceLink.slinkInfo.nType == 43)
                                    rgFragment.updateTollFee(resultInfo.tgInfo.nTollate, resultInfo.tgInfo.nRemainDist);
                                else
                                    rgFragment.updateTollFee(0, 0);
                            } else {
                                rgFragment.updateTollFee(0, 0);
                            }
                        } else {
                            rgFragment.updateTollFee(0, 0);
                        }

                        if (resultInfo.hipassInfo != null) {
                            if (curServiceLink.slinkInfo.nType == 43)
                                rgFragment.updateHipassUI(resultInfo.hipassInfo);
                            else
                                rgFragment.updateHipassUI(null);
                        } else {
                            rgFragment.updateHipassUI(null);
                        }

                        // Road category and lane data are shown while driving or simulating, lanes
                        // only in builds with lane view.
                        if (isDrivenOrSimulation()) {
                            rgFragment.updateRoadCate(resultInfo.nRoadCate);
                            if (FatosBuildConfig.buildLaneView) {
                                if (NativeNavi.nativeIsRoute() && resultInfo != null) {
                                    rgFragment.updateLaneUI(resultInfo.laneInfo);
                                }
                            }
                        }
                    }


                    // periodic traffic reroute while driving a matched route
                    if (resultInfo.nStatus == 4 && NativeNavi.nativeIsRoute() && NativeNavi.nativeIsDrivenMode()) {
                        // A traffic reroute is considered only when moving above 5 in real mode
                        // with a GPS fix, no SDI, a link category other than 5, and at least 300 m
                        // left on the link.
                        if (curSpeed > 5 && !simulation && resultInfo.eGpsStatus != 0 && resultInfo.nSDIService <= 0 && resultInfo.nLinkCate != 5) {
                            if (resultInfo.nServiceLinkRemainderDist >= 300) {
                                if (resultInfo.nServiceLinkIndex < curRoute.pServiceLink.length) {

                                    // At least 300 m of the current link must also be behind, for
                                    // example length 1200 with 800 left gives 400.
                                    if ((curRoute.pServiceLink[resultInfo.nServiceLinkIndex].slinkInfo.nLength - resultInfo.nServiceLinkRemainderDist) >= 300) {
                                        // Service type 20 waits 15 minutes; 21, 27 and 28 wait 15
                                        // minutes with the cycle option set and 10 without; other
                                        // types wait 10 minutes with option 1 and 5 otherwise.
                                        int IntervalMs = 1000 * 60 * 5; // 5 minutes
                                        servicetype = ANaviApplication.getRoutePathInfo().m_nServiceType;
                                        if (servicetype == 20 || servicetype == 21 || servicetype == 28 || servicetype == 27) {
                                            if (servicetype == 21 || servicetype == 28 || servicetype == 27){
                                                if (ANaviApplication.getAppSettingInfo().m_nCycleReRouteOption != 0) {
                                                    IntervalMs = 1000 * 60 * 15; // 15 minutes
                                                } else {
                                                    IntervalMs = 1000 * 60 * 10; // 10 minutes
                                                }
                                            }else {
                                                IntervalMs = 1000 * 60 * 15; // 15 minutes
                                            }
                                        } else {
                                            if (ANaviApplication.getAppSettingInfo().m_nCycleReRouteOption == 1) {
                                                IntervalMs = 1000 * 60 * 10; // 10 minutes
                                            }
                                        }


                                        if (System.currentTimeMillis() - m_uTickReRoute > IntervalMs) {
                                            // Requires a valid destination; the reroute sentence
                                            // is spoken only if TTS is silent and the string is
                                            // not empty.
                                            if (AMapPositionManager.isVaildPoint(AMapPositionManager.getDestLatY(), AMapPositionManager.getDestLongX())) {

                                                if (TTSEngine.getInstance() != null && TTSEngine.getInstance().isSpeaking() == false && !getString(R.string.TrafficReroute).equals("")) {
                                                    String strTrafficReroutingText = getString(R.string.TrafficReroute);
                                                    TTSEngine.getInstance().speak(strTrafficReroutingText);
                                                }

                                                // The stamp is set before the request, so a failed
                                                // request still waits a full interval before the
                                                // next attempt.
                                                synchronized (lock2) {
                                                    if (m_uTickReRoute == 0) {
                                                        m_uTickReRoute = System.currentTimeMillis();
                                                    } else {
                                                        m_uTickReRoute = System.currentTimeMillis();
                                                    }
                                                }

                                                // Request type 3 distinguishes this periodic reroute
                                                // from the manual type 2.
                                                requestReRoute(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(),
                                                        AMapPositionManager.getCurAngle(), AMapPositionManager.getDestLatY(), AMapPositionManager.getDestLongX(),
                                                        3);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends from a short-lived thread; the handler delivers the message on the main looper.
     */
    private void postMessageAsync(int what) {
        (new Thread() {
            public void run() {
                Message message = FMBaseActivity.this.messageHandler.obtainMessage(what);
                FMBaseActivity.this.messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Pulls the current route context from the engine and stores it in the app; returns false when
     * it is null or the call throws.
     */
    private boolean loadRouteContext(ByteArrayOutputStream res) {
        AMapPositionManager.getRpSource();

        try {
            RgDataContext ctx = NativeNavi.nativeReqeustRouteContext();
            if (ctx != null) {
                naviApp.setRgData(ctx);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }


    /**
     * Removes a reached via point from the position list when the route has vias, and saves the
     * list.
     */
    private void updateServiceLinkState(SERVICE_LINK curLink, SERVICE_LINK nextLink, int distToNext) {
        if (curLink != null) {
            if (nextLink != null) {
                if (this.naviApp.getM_PosList() != null && this.naviApp.getM_PosList().size() > 2) {
                    int linkType = curLink.slinkInfo.nType;
                    // The current link is a via link (type 101 to 200) reached within 75 m.
                    // Service type 20 first marks the waypoint on the fragment.
                    if (linkType >= 101 && linkType <= 200) {
                        if (distToNext <= 75 && !this.flagM) {
                            ANaviApplication.getRoutePathInfo();
                            if (PathPointInfo.m_nServiceType == 20) {
                                rgFragment.updateTMSDGWayPointState();
                            }
                            // Index 1 is always the next via, for example [start, v1, v2, goal]
                            // becomes [start, v2, goal]; the latch stops v2 from going on the next
                            // update.
                            this.naviApp.getM_PosList().remove(1);
                            this.flagM = true;
                            this.naviApp.saveRoutePositionList(this.context);
                            ANaviApplication.getRoutePathInfo();
                            if (PathPointInfo.m_nServiceType != 8) {
                                ANaviApplication.getRoutePathInfo();
                                if (PathPointInfo.m_nServiceType != 2) {
                                    ANaviApplication.getRoutePathInfo();
                                    if (PathPointInfo.m_nServiceType != 1) {
                                        ANaviApplication.getRoutePathInfo();
                                        if (PathPointInfo.m_nServiceType != 20) {
                                            ANaviApplication.getRoutePathInfo();
                                            if (PathPointInfo.m_nServiceType != 12) {
                                                ANaviApplication.getRoutePathInfo();
                                                if (PathPointInfo.m_nServiceType != 30) {
                                                    ANaviApplication.getRoutePathInfo();
                                                    if (PathPointInfo.m_nServiceType != 9) {
                                                        ANaviApplication.getRoutePathInfo();
                                                        int serviceType = PathPointInfo.m_nServiceType;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            // The fragment re-reads route parameters after the via list changed.
                            if (rgFragment != null && rgFragment.isVisible()) {
                                rgFragment.updateRouteParam();
                            }
                        }
                    } else {
                        SERVICE_LINK_INFO nextInfo = nextLink.slinkInfo;
                        int nextType = nextInfo.nType;
                        // Also removes the via when the next link is a via link of 20 m or less
                        // and it is within 30 m.
                        if (nextType >= 101 && nextType <= 200 && nextInfo.nLength <= 20) {
                            if (distToNext <= 30 && !this.flagM) {
                                this.naviApp.getM_PosList().remove(1);
                                this.flagM = true;
                                this.naviApp.saveRoutePositionList(this.context);
                            }
                        } else {
                            // The latch is released only here, once neither the current nor a
                            // short next link is a via link.
                            this.flagM = false;
                        }
                    }

                }
            }
        }
    }

    /**
     * Synchronized and guarded by isRouteRequesting so that only one reroute is started at a time.
     * routing stays true until one of the route callbacks below clears it.
     */
    private synchronized void requestReRoute(double startY, double startX, int angle, double endY, double endX, int reqType) {
        if (this.isRouteRequesting())
            return;

        // Holds dynamic zoom for 7 s while the reroute runs.
        onAutoScaleDelay(true);
        this.routing = true;
        // Writes through pathPointInfo, the same object as routePathInfo, so the other route
        // methods see these values.
        pathPointInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        pathPointInfo.reqType = reqType;
        pathPointInfo.startX = startX;
        pathPointInfo.startY = startY;
        pathPointInfo.endX = endX;
        pathPointInfo.endY = endY;
        pathPointInfo.angle = angle;

        if (ANaviApplication.getAppSettingInfo().m_nLabTest == 1 && (AMapPositionManager.isKoreaArea(startY, startX) || AMapPositionManager.isKoreaArea(endY, endX)) && this.naviApp.isM_bSettingGoogleAPI()) {
            FatosToast.ShowFatosYellow(this.context.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));
            this.naviApp.setM_bSettingGoogleAPI(false);
        }

        pathPointInfo.directionOption = 1;
        // Keeps the selected search option, unlike requestRoute, which uses 0.
        pathPointInfo.searchOption = this.naviApp.getM_nSelRouteOption();
        pathPointInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
        AMapPositionManager.setRoutePosition(pathPointInfo.startY, pathPointInfo.startX, pathPointInfo.endY, pathPointInfo.endX, pathPointInfo.endY, pathPointInfo.endX);

        (new Thread() {
            public void run() {
                try {
                    ((Activity) FMBaseActivity.this.context).runOnUiThread(new Runnable() {
                        public void run() {
                            ANaviApplication application = FMBaseActivity.this.naviApp;
                            ANaviApplication.getRoutePathInfo();
                            int serviceType = PathPointInfo.m_nServiceType;
                            boolean buildFATOSauto = FatosBuildConfig.buildFATOSauto;

                            FMBaseActivity.route.findPathDataReRouteVol2(FMBaseActivity.pathPointInfo, new ANaviApplication.RouteListenerCallback() {
                                public void onErrorCode(int errorCode) {
                                    String errorMessage = FMBaseActivity.this.formatRouteError(errorCode);
                                    FMBaseActivity.this.uiHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            FatosToast.ShowFatosYellow(errorMessage);
                                        }
                                    }, 0);

                                    // On error the tick is stamped, the dialog dismissed and
                                    // routing cleared last.
                                    FMBaseActivity.m_uTickReRoute_ThreeSec = System.currentTimeMillis();
                                    if (FMBaseActivity.this.progressDialog != null && FMBaseActivity.this.progressDialog.isShowing()) {
                                        FMBaseActivity.this.progressDialog.dismiss();
                                    }

                                    FMBaseActivity.this.routing = false;
                                }

                                @Override
                                public void onRouteStart() {

                                }

                                public void onRouteData(ByteArrayOutputStream res, boolean useGeo) {
                                    FMBaseActivity.this.routeStream = res;
                                    FMBaseActivity.this.naviApp.setM_nLastRpResult(-1, useGeo);
                                    // applyRouteResult loads the stream and also clears routing;
                                    // the lines after it repeat that.
                                    FMBaseActivity.this.applyRouteResult(useGeo);
                                    FMBaseActivity.this.routing = false;
                                    FMBaseActivity.m_uTickReRoute_ThreeSec = System.currentTimeMillis();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                }

            }
        }).start();
    }

    /**
     * Formats an engine error as "[code] message", with the message in the configured language.
     */
    private String formatRouteError(int errorCode) {
        return String.format("[%d] %s", errorCode, NativeNavi.nativeRouteErrorCodeString(errorCode, ANaviApplication.getAppSettingInfo().m_nDefaultLanguage));
    }

    private void applyRouteResult(boolean useGeo) {
        boolean loaded;

        ANaviApplication.getRoutePathInfo();

        if (PathPointInfo.m_nServiceType == 8) {
            loaded = this.loadRouteContext(this.routeStream);
        } else {
            loaded = this.loadRouteData(this.routeStream, useGeo);
        }

        if (loaded) {
            NativeNavi.nativeStopSimulation();
            this.naviApp.setSimulateMode(false);
            NativeNavi.nativeStartRouteGuidance();
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);
            if (rgFragment != null) {
                if (rgFragment.isVisible()) {
                    rgFragment.updateServiceLinkIdx(0, true);
                }
            }
            ANaviApplication.m_bSelectStartRG = true;
        }

        this.routing = false;
        m_uTickReRoute_ThreeSec = System.currentTimeMillis();
    }

    /**
     * Like loadRouteContext, but also keeps the context in rgDataContext.
     */
    private boolean loadRouteData(ByteArrayOutputStream res, boolean bUseGeo) {
        AMapPositionManager.getRpSource();

        try {
            Log.d("cLog", "java : NativeNavi.nativeSetGRoute #1");
            RgDataContext ctx = NativeNavi.nativeReqeustRouteContext();
            this.rgDataContext = ctx;
            if (ctx != null) {
                naviApp.setRgData(ctx);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Maps the position manager's route source to the engine's type: 0 → 0, 2 → 2, 3 → 3, 4 → 6,
     * anything else → 1. The stream bytes go to nativeSetRoute with a fresh context, and a null
     * stream throws inside the try and yields false.
     */
    private boolean setRouteFromStream(ByteArrayOutputStream res) {
        int rpType = AMapPositionManager.getRpSource();
        // maps the position manager's route source to the native route type
        int libRpType;
        if (rpType != 0) {
            if (rpType != 2) {
                if (rpType != 3) {
                    if (rpType != 4) {
                        libRpType = 1;
                    } else {
                        libRpType = 6;
                    }
                } else {
                    libRpType = 3;
                }
            } else {
                libRpType = 2;
            }
        } else {
            libRpType = 0;
        }

        try {
            RgDataContext ctx = new RgDataContext();
            // The context is stored only when the engine accepted the route.
            boolean set = NativeNavi.nativeSetRoute(libRpType, true, res.toByteArray(), res.size(), ctx);
            if (set) {
                naviApp.setRgData(ctx);
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /**
     * Animates to the tilt and level from the guidance update. It is skipped for 7000 ms after
     * onAutoScaleDelay(true), for example a call 5000 ms later returns while one 7500 ms later
     * unlocks.
     */
    private void updateMapAnimation(float tilt, float level) {
        if (autoScaleLocked) {
            if (System.currentTimeMillis() - m_uTickAutoScale < 7000)
                return;
            autoScaleLocked = false;
        }
        mapAnimation.Reset();
        // Tilt is applied only in map mode 0 and outside service type 9; otherwise it is flattened
        // to 0, and the level is applied either way.
        if (this.naviApp.m_nCurMapMode == 0) {
            ANaviApplication.getRoutePathInfo();
            if (PathPointInfo.m_nServiceType != 9) {
                this.mapAnimation.setTilt(tilt);
                this.mapAnimation.setLevel(level, level);
            } else {
                this.mapAnimation.setTilt(0.0F);
                this.mapAnimation.setLevel(level, level);
            }
        } else {
            this.mapAnimation.setTilt(0.0F);
            this.mapAnimation.setLevel(level, level);
        }

        if (onFatosMapListener != null) {
            onFatosMapListener.onMapAnimation(this.mapAnimation);
        }
    }

    /**
     * Handles address and oneMap replies. A success flag of 1 or the fatos geocoding key shows the
     * address; the oneMap key starts a reroute; anything else blanks the address.
     */
    private void handleAddrMessage(Message msg) {
        int isSuccess = msg.getData().getInt("addr_search_success");
        String mkey = msg.getData().getString("result");
        if (isSuccess == 1) {
            String addr = msg.getData().getString("addr_search_success_result");
            this.curAddress = addr;
            ANaviApplication.getRoutePathInfo();
            // Service types 21, 28 and 27 never display the address. External SDK builds also
            // store it as the position name even if the fragment is hidden.
            if (PathPointInfo.m_nServiceType != 21) {
                ANaviApplication.getRoutePathInfo();
                if (PathPointInfo.m_nServiceType != 28) {
                    ANaviApplication.getRoutePathInfo();
                    if (PathPointInfo.m_nServiceType != 27) {
                        if (FatosBuildConfig.buildExternalSDKVersion) {
                            if (rgFragment != null && rgFragment.isVisible()) {
                                rgFragment.updateCurDongName(this.curAddress, pendingDongName);
                            }
                            AMapPositionManager.setCurPosName(this.curAddress);
                        } else if (rgFragment != null && rgFragment.isVisible()) {
                            rgFragment.updateCurDongName(this.curAddress, pendingDongName);
                        }
                        // The road name is consumed after display, so an older name is not shown
                        // with a later address.
                        pendingDongName = "";
                    }
                }
            }
        } else if (mkey.equals("success_fatosgeocording_result")) {
            String addr = msg.getData().getString("Addr");
            this.curAddress = addr;
            ANaviApplication.getRoutePathInfo();
            if (PathPointInfo.m_nServiceType != 21) {
                ANaviApplication.getRoutePathInfo();
                if (PathPointInfo.m_nServiceType != 28) {
                    ANaviApplication.getRoutePathInfo();
                    if (PathPointInfo.m_nServiceType != 27) {
                        if (FatosBuildConfig.buildExternalSDKVersion) {
                            if (rgFragment != null && rgFragment.isVisible()) {
                                rgFragment.updateCurDongName(this.curAddress, pendingDongName);
                            }
                            AMapPositionManager.setCurPosName(this.curAddress);
                        } else if (rgFragment != null && rgFragment.isVisible()) {
                            rgFragment.updateCurDongName(this.curAddress, pendingDongName);
                        }
                        pendingDongName = "";
                    }
                }
            }
        } else if (mkey.equals("success_google_result")) {
            String res = msg.getData().getString("onemapData");
            // Cleared first because oneMapReRoute returns immediately while routing is set.
            this.routing = false;
            this.oneMapReRoute(res);
        } else {
            ANaviApplication.getRoutePathInfo();
            if (PathPointInfo.m_nServiceType != 21) {
                ANaviApplication.getRoutePathInfo();
                if (PathPointInfo.m_nServiceType != 28) {
                    ANaviApplication.getRoutePathInfo();
                    if (PathPointInfo.m_nServiceType != 27) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            // Failed lookups blank the address but keep the current road name.
                            rgFragment.updateCurDongName("", pendingDongName);
                        }
                    }
                }
            }
        }
    }

    private void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    public void ManualAddrUpdate() {


    }

    /**
     * Handler for engine callbacks: what 0 is a real-mode update and 1 a simulation update. Both
     * refill m_rgInfo and the float buffers and call updateRouteGuidance only when the engine
     * returned data, and any other what is ignored.
     */
    class MessageHandler2 extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if(NativeNavi.nativeGetRouteGuidanceEx(m_rgInfo, false, floatBuffer1, floatBuffer2)) {
                        // Only real-mode updates take lock3; simulation updates rely on
                        // updateRouteGuidance being synchronized.
                        synchronized (lock3) {
                            try {
                                updateRouteGuidance(false, m_rgInfo, floatBuffer1[0], floatBuffer2[0]);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }
                    }
                    break;
                case 1:
                    // Simulation updates pass true, which stores positions as simulated and skips
                    // the real-mode-only steps.
                    if(NativeNavi.nativeGetRouteGuidanceEx(m_rgInfo, true, floatBuffer1, floatBuffer2)) {
                        try {
                            updateRouteGuidance(true, m_rgInfo, floatBuffer1[0], floatBuffer2[0]);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        int complexShowDist = m_rgInfo.nComplexShowDist;
                    }
                    break;
            }
        }
    }
}
