/*
 * Runs the main navigation screen. onCreate starts the native map and guidance engine.
 * UpdateAMapFragment, checkConfiguration and related methods then swap between the idle (ando),
 * drive, POI and EV fragments as the route and the screen orientation change. Guidance ticks reach
 * updateGuidance through GuidanceHandler, and updateGuidance pushes speed, address, turn-by-turn
 * and SDI alerts to whichever fragment rgFragment holds. It also starts reroutes and detects
 * arrival. Route requests go out through routeApi.findPathData, and the returned byte stream
 * passes through setRouteData into the engine before guidance restarts. The shared fields
 * routePathInfo, routeStream, reRouteInProgress and the reroute time stamps tie these paths
 * together. Fused location from Google Play services supplies a position while the engine reports
 * no valid GPS, and a broadcast receiver handles simulation, popup and trip-report commands.
 */
package biz.garvoza.newanavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.config.FatosSiteManager;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.fminterface.FMInterface;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.FatosMapUtil;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.GpslogInfo;
import biz.garvoza.navi.NativeInterface;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviAudioHelper;
import biz.garvoza.navi.NaviCallback;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteCenter;
import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.rgdata.SDI_SERVICE;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.base.ActivityHelper;
import biz.garvoza.newanavi.drive.AMapAndoFragment;
import biz.garvoza.newanavi.drive.AMapEvViewFragment;
import biz.garvoza.newanavi.drive.AMapFirstTouchFragment;
import biz.garvoza.newanavi.drive.AMapLandNoListRouteDriveInfoFragment;
import biz.garvoza.newanavi.drive.AMapLandRouteDriveInfoFragment;
import biz.garvoza.newanavi.drive.AMapPoiViewFragment;
import biz.garvoza.newanavi.drive.AMapRouteDriveInfoFragment;
import biz.garvoza.newanavi.evsearch.AMapEVPickerInfoActivity;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.mainmenu.AMapQuickRecentNFavoriteFragment;
import biz.garvoza.newanavi.manager.AMapEVPickerSearchUtil;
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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * The activity receives its own Play services connection callbacks and fused location fixes, and
 * it also listens for accelerometer and magnetic sensor events to keep a smoothed compass heading.
 */
public class AMapMainActivity extends AMapBaseActivity implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
		com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener, LocationListener, SensorEventListener {
	public static final String TAG = "AMAP";
	/**
	 * Fused location is requested every 10 000 ms and accepted no faster than every 5 000 ms,
	 * which is half the normal interval.
	 */
	public static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
	public static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
	/**
	 * Package id placed in both store links of the forced-update dialog that onCreate shows when
	 * engine initialisation returns -2.
	 */
	public static final String FATOS_PACKAGENAME = "biz.fatos.anavi";
	public static final String FATOS_CLASSNAME = "biz.fatos.newanavi.splash.FatosSplashActivity";

	/**
	 * Bundle keys written by onSaveInstanceState and read back by restoreSavedState. A key missing
	 * from the bundle leaves the default that onCreate set just before the restore.
	 */
	protected static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
	protected static final String KEY_LOCATION = "location";
	protected static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";
	protected GoogleApiClient mGoogleApiClient;
	protected LocationRequest mLocationRequest;
	protected LocationSettingsRequest mLocationSettingsRequest;
	/**
	 * Last location from the fused provider. onLocationChanged passes it on to AMapPositionManager
	 * only while the engine reports no valid GPS.
	 */
	protected Location m_WPSLocation;
	protected String mLastUpdateTime;
	/**
	 * Boxed Boolean set to false at the start of onCreate, before any read. It is cleared again
	 * when the engine reports a GPS status other than 0, when the settings check cannot be
	 * resolved, or when stopLocationUpdates completes.
	 */
	protected Boolean mRequestingLocationUpdates;
	/**
	 * Request code for the location-settings resolution. onActivityResult also tests code 1,
	 * together with result 403, as one of its simulation-toggle requests.
	 */
	protected static final int REQUEST_CHECK_SETTINGS = 1;

	public SensorManager sensorManager;
	public Sensor gsensor;
	public Sensor msensor;
	public SensorEventListener sensorEventListener;

	ANaviApplication app;

	public OnFatosMapListener onFatosMapListener = null;
	public OnMainActivityListener onMainActivityListener;
	public OnRecentNFavoriteListener onRecentNFavoriteListener = null;

	private Context context;

	/**
	 * The fragment that updateGuidance, SDIService and the address code write to. Each method that
	 * shows a fragment for guidance reassigns this field and calls updateActivityListener on the
	 * new target.
	 */
	private AMapRGFragment rgFragment = new AMapRGFragment();
	/**
	 * The ando fragment comes from a shared getInstance(), while the drive fragments are plain
	 * instances. UpdateAMapFragment and exitPoiMapMoveMode replace a drive fragment with a new
	 * object whenever it is not currently added.
	 */
	private AMapAndoFragment andoFragment = AMapAndoFragment.getInstance();
	private AMapRouteDriveInfoFragment routeDriveFragment = new AMapRouteDriveInfoFragment();
	private AMapLandRouteDriveInfoFragment landRouteDriveFragment = new AMapLandRouteDriveInfoFragment();
	private AMapLandNoListRouteDriveInfoFragment landNoListRouteDriveFragment = new AMapLandNoListRouteDriveInfoFragment();
	private AMapPoiViewFragment poiViewFragment = new AMapPoiViewFragment();
	private AMapEvViewFragment evViewFragment = new AMapEvViewFragment();
	private SpotsDialog routeProgressDialog;

	/**
	 * Re-entry guard for removeRecentNFavorite. It is set on entry and cleared at the end, so a
	 * nested call made while the fragment swap runs returns at once.
	 */
	private boolean recentNFavoriteRemoving = false;

	/**
	 * Created in onCreate and passed to NaviCallback. Its message codes 0 and 1 carry real and
	 * simulated guidance ticks into updateGuidance.
	 */
	private GuidanceHandler guidanceHandler = null;
	private NaviCallback naviCallback = null;
	/**
	 * Lock held around the real-GPS call to updateGuidance. updateGuidance is itself synchronized
	 * on the activity, so this is a second lock on that path.
	 */
	private Object guidanceLock = new Object();
	/**
	 * Kept so that onDestroy can stop the same GPSService that onCreate started. It stays null
	 * when engine initialisation fails.
	 */
	private Intent gpsServiceIntent = null;

	private Object timeLock = new Object();
	/**
	 * Wall-clock time of the latest guidance tick, written under timeLock and copied into
	 * lastGuidanceTime.
	 */
	private long lastGpsTime = 0;
	private static long lastGuidanceTime;
	/**
	 * Holds at most one sample. updateGuidance clears the queue before each offer, so only the
	 * newest real-GPS position stays in it.
	 */
	private Queue<GpslogInfo> gpsLogQueue = new LinkedList<GpslogInfo>();
	/**
	 * Serialises the three callers of requestReRoute: the manual request, the off-route path and
	 * the traffic-reroute path.
	 */
	private Object reRouteLock = new Object();
	private boolean windowFocused = false;
	private final Handler delayHandler = new Handler();

	/**
	 * Volatile because addressRefresher and ManualAddrUpdate set it while updateGuidance clears
	 * it. Each arming allows exactly one geocode lookup.
	 */
	private volatile boolean needAddressUpdate = true;
	/**
	 * Cached result of the last geocode. Every tick shows it again with the current road name, so
	 * lookups happen only when needAddressUpdate is set.
	 */
	private String currentAddress = "";
	private Route routeApi = null;
	/**
	 * Running low-pass state for the accelerometer and the magnetometer. Both start at zero, so
	 * the first readings rise toward the real values over many events.
	 */
	private float[] accelValues = new float[3];
	private float[] magneticValues = new float[3];
	private float compassAngle = 0;

	private PathPointInfo routePathInfo;
	private SpotsDialog searchDialog;
	private AMapEVPickerSearchUtil evPickerSearchUtil;
	ImageView mapCenterView;
	/**
	 * Reused by movePoiPos and setMapTiltLevel. Each of them calls Reset before filling it, so
	 * settings left over from one animation do not leak into the next.
	 */
	private MapAnimation m_MapAnimation = new MapAnimation();
	GpslogInfo gpsLogInfo = new GpslogInfo();
	/**
	 * The last byte stream returned by findPathData, set in its callback and read once by
	 * applyRouteData or applyGRouteData. It is null when the fetch failed.
	 */
	private ByteArrayOutputStream routeStream;
	/**
	 * Time of the last traffic reroute (type 3). updateGuidance waits five minutes after it before
	 * another one.
	 */
	public static long m_uTickReRoute = 0;
	/**
	 * Time at which the last reroute finished or failed. Off-route rerouting is held back until
	 * more than 3000 ms have passed since this stamp.
	 */
	public static long m_uTickReRoute_ThreeSec = 0;
	RouteGuidanceInfo routeGuidanceInfo = new RouteGuidanceInfo();

	// SDI alert sound players
	private MediaPlayer sdiWarningPlayer = null;
	private MediaPlayer spareMediaPlayer = null;
	private MediaPlayer sdiOutPlayer = null;
	/**
	 * Coordinates of the SDI point last handled. When the next point has different coordinates,
	 * the per-band voice flags are cleared.
	 */
	private int sdiLastX = 0;
	private int sdiLastY = 0;
	/**
	 * The voice-node config type of the last announcement. 5 is the reset value, and SDIService
	 * turns a 1 back into 5 when no SDI remains.
	 */
	private int sdiVoiceType = 5;
	/**
	 * One flag per distance band. playSDIService uses slots 0 to 3 and sets a slot to 1 once that
	 * band has been announced for the current point.
	 */
	private int[] sdiVoicePlayed = new int[8];
	/**
	 * Sum of nCarSpeed values over consecutive type 5 ticks. Divided by sdiSampleCount, it gives
	 * sdiAvgSpeed. Any non-type-5 tick resets it, together with the count and the remaining
	 * seconds.
	 */
	private int sdiTimeSum = 0;
	private int sdiAvgSpeed = 0;
	private int sdiSampleCount = 0;
	/**
	 * Estimated seconds left in a type 5 section. It is set from the section length and the limit
	 * on the first sample, then lowered by one on each later type 5 call, with 0 as the floor.
	 */
	private int sdiRemainSeconds = 0;

	/**
	 * World coordinates from or for the native map. The touch handlers store a position here and
	 * later restore the map to it.
	 */
	private int[] mapPosWorld = new int[2];
	private Locale locale;
	/**
	 * Starts true. checkConfiguration and onCreate clear it when the display is wider than it is
	 * tall, and onConfigurationChanged sets it for both orientations.
	 */
	private boolean portrait = true;

	/**
	 * Time of the last onAutoScaleDelay call. requestReRoute stamps it as a reroute starts.
	 */
	public static long m_uTickAutoScale = 0;

	/**
	 * Set by onUpdateMapMode to true for every map mode except 2. While it is false,
	 * checkConfiguration re-centres the map and dynamic zoom may run.
	 */
	boolean mapFollowing = false;
	/**
	 * Last mode passed to onUpdateMapMode, and -1 before the first call. Mode 5 blocks dynamic
	 * zoom in updateGuidance.
	 */
	private int mapStatus = -1;
	/**
	 * Time of the last back press that only showed the exit toast. A second press within 2000 ms
	 * of it, with no route active, closes the app.
	 */
	private long lastBackPressTime = 0;
	/**
	 * Set once an external route request has run. After that, the back key ends the process at
	 * once.
	 */
	private boolean externalRouteCalled = false;
	private boolean simulStartRequested;

	// re-arms the current address lookup every 15 seconds
	private final Runnable addressRefresher = new Runnable() {
		@Override
		public void run() {
			needAddressUpdate = true;
			// Removing the callback before posting keeps a single pending copy, even when the
			// refresher is scheduled again early. onCreate does the same, and onDestroy removes
			// it.
			delayHandler.removeCallbacks(addressRefresher);
			delayHandler.postDelayed(addressRefresher, 15000);
		}
	};

	public AMapMainActivity() {
		AMapFirstTouchFragment firsttouchFragment = new AMapFirstTouchFragment();
		new MapAnimation();
		new tripUserData();
	}

	/**
	 * Fills routePathInfo for a fresh route (reqType 0) and asks routeApi for the path. The start
	 * is the chosen start POI when app.m_bStartPoiPosition is set, otherwise the current position.
	 * The end is the item's front coordinate when both front values exist, otherwise its main
	 * coordinate. Success flows through onRouteData into applyRouteData, which starts guidance and
	 * a trip session.
	 */
	private void route(poiDataItemDetailList item)
	{
		// set route type information by user options
		routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());

		routePathInfo.reqType = 0;

		POIItem enddata = new POIItem();
		enddata.noorLat = "37.497310";
		enddata.noorLon = "127.043202";
		enddata.name = "";

		// set start X, Y point
		if(app.m_bStartPoiPosition)
		{
			routePathInfo.startX = app.getPoiStartPos().getDoubleCoordX();
			routePathInfo.startY = app.getPoiStartPos().getDoubleCoordY();
			routePathInfo.startName = app.getPoiStartPos().getStartPosName();
			AMapPositionManager.setStartName(routePathInfo.startName);
		}
		else
		{
			routePathInfo.startX = AMapPositionManager.getCurrentLonX();
			routePathInfo.startY = AMapPositionManager.getCurrentLatY();
		}

		// set start name
		if (!app.m_bStartPoiPosition) {
			routePathInfo.startName = enddata.getPOIName();
			AMapPositionManager.setStartName(routePathInfo.startName);
		}
		routePathInfo.id = item.getPoiID();
		routePathInfo.rpFlag = item.getRpFlag();

		// The front coordinate is used only when both of its strings are non-null. Double.valueOf
		// throws NumberFormatException on a non-numeric string, and nothing in this method catches
		// it.
		if (item.getFrontCoordX() != null && item.getFrontCoordY() != null) {
			routePathInfo.endX = Double.valueOf(item.getFrontCoordX());
			routePathInfo.endY = Double.valueOf(item.getFrontCoordY());

		} else {
			routePathInfo.endX = Double.valueOf(item.getCoordX());
			routePathInfo.endY = Double.valueOf(item.getCoordY());
		}
		routePathInfo.angle = AMapPositionManager.getCurAngle();
		AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));
		// The goal stored in AMapPositionManager is the item's own coordinate, even when the route
		// end above was taken from the front coordinate.
		AMapPositionManager.setGoalYX(item.getCoordX(), item.getCoordY());

		// set destination name
		routePathInfo.endName = item.getGoalPosName();
		AMapPositionManager.setGoalName(routePathInfo.endName);
		AMapPositionManager.setGoalAddrName(item.getAddrName());
		// set default searching option
		routePathInfo.searchOption = 0;
		// set default direction option
		routePathInfo.directionOption = 1;

		// set via route option
		routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

		// The arguments are the start, the route end (possibly the front point) and then the
		// item's own coordinate. requestReRoute passes its end point for both of the last two
		// pairs.
		AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY,
				routePathInfo.endX, Double.valueOf(item.getCoordY()), Double.valueOf(item.getCoordX()));

		// The worker thread only posts a runnable to the UI thread, so findPathData is called from
		// the main thread. An exception thrown while posting is swallowed.
		new Thread() {
			@Override
			public void run() {
			try {
				((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
						// find route data
						routeApi.findPathData(routePathInfo, new ANaviApplication.RouteListenerCallback() {
							@Override
							public void onRouteStart() {
								// route searching start
							}

							@Override
							public void onErrorCode(int nErrCode) {
								// Only error code 1 gets a message here, and it closes the
								// progress dialog. Other codes leave the dialog to the onRouteData
								// path.
								if (nErrCode == 1) {
									FatosToast.ShowFatosYellow(context.getResources()
											.getString(R.string.string_googleroutefail_inkorea_server_fatos));
									if (routeProgressDialog != null && routeProgressDialog.isShowing()) {
										routeProgressDialog.dismiss();
									}
								}
							}

							@Override
							public void onRouteData(ByteArrayOutputStream bs, boolean bCanceled) {
								// bs is null when the fetch failed; applyRouteData then only closes the dialog.
								Log.d("params", String.valueOf(bs));
								routeStream = bs;

								applyRouteData();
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
	 * Map callbacks registered through setOnFatosMapListener. Most forwarding methods check for
	 * null first, but drawGoalFlag, drawStartFlag and movePoiPos call it directly, so a listener
	 * must be set before they run.
	 */
	public interface OnFatosMapListener {
		void setMapMode();

		void onMapLevelInOut(float level);

		void onCustomZoomInOutEnd(boolean isZoomInOut);

		void onCustomZoomInOut();

		void moveMapCurrentPos();

		void onMapAnimation(MapAnimation m_MapAnimation);

		/**
		 * Pin types used in this class are 5 for the start flag, 6 for the goal flag and 7 for a
		 * viewed POI.
		 */
		void onMapDrawPinImg(double fLonX, double fLatY, int nPinType);

		void mapCenterUpdate();
	}

	/**
	 * Registered by the recent/favourite panel. onBackPressed forwards the back key to it, and
	 * removeRecentNFavorite drops it when the panel is removed.
	 */
	public interface OnRecentNFavoriteListener {
		void doBackkey();
	}

	/**
	 * Registered through setOnMainActivityListener and set to null in onDestroy. updateGuidance
	 * calls enableTBT without a null check, so a listener must be present while a drive fragment
	 * shows guidance.
	 */
	public interface OnMainActivityListener {
		void doBack();

		void enableMapMoveMode(boolean enable);

		void enableTBT(boolean enabletbt, boolean isTTS);

		void closeEvPopup();
	}

	/**
	 * Draws the start pin (type 5) at the selected start and the goal pin (type 6) at the
	 * destination. It does nothing without a map listener or an active route.
	 */
	public void DrawStartNGoalFlag() {
		if (onFatosMapListener != null) {
			if (NativeNavi.nativeIsRoute()) {
				onFatosMapListener.onMapDrawPinImg(AMapPositionManager.getSelectStartFlagLonX(),
						AMapPositionManager.getSelectStartFlagLatY(), 5);
				onFatosMapListener.onMapDrawPinImg(AMapPositionManager.getDestLongX(), AMapPositionManager.getDestLatY(), 6);
				app.setMainMapOption(true, true, false, false);
			}
		}
	}

	/**
	 * Runs only while a drive or ando fragment is visible. It re-arms the flag and also geocodes
	 * at once, so the address updates without waiting for the next tick.
	 */
	public void ManualAddrUpdate() {
		if (routeDriveFragment.isVisible() || landRouteDriveFragment.isVisible() || andoFragment.isVisible()
				|| landNoListRouteDriveFragment.isVisible()) {
			needAddressUpdate = true;
			String address = AMapGoogleSearchUtil.getAddress(AMapPositionManager.getCurrentLatY(),
					AMapPositionManager.getCurrentLonX());
			rgFragment.updateCurDongName(address, "");
		}
	}

	/**
	 * Bound to the main looper, so sendRouteMessage can post from any thread and the toast, dialog
	 * and reroute state are handled on the UI thread.
	 */
	final Handler messageHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// route failed
			case MESSAGE_ROUTE_FAILED:
				FatosToast.ShowFatosYellow(context.getResources().getString(R.string.string_getdirectionsfailed_server));

				if (routeProgressDialog != null) {
					if (routeProgressDialog.isShowing()) {
						routeProgressDialog.dismiss();
					}
				}
				// Clearing the flag lets the next off-route tick reroute again, and the time stamp
				// restarts the 3000 ms spacing that updateGuidance checks.
				reRouteInProgress = false;
				m_uTickReRoute_ThreeSec = System.currentTimeMillis();

				break;
			// google server error in korea
			case MESSAGE_GOOGLE_ROUTE_INKOREA:
				FatosToast.ShowFatosYellow(
						context.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));

				if (routeProgressDialog != null) {
					if (routeProgressDialog.isShowing()) {
						routeProgressDialog.dismiss();
					}
				}
				reRouteInProgress = false;
				m_uTickReRoute_ThreeSec = System.currentTimeMillis();

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message codes for messageHandler. Code 2 is sent by requestReRoute when findPathData reports
	 * error code 1.
	 */
	public static final int MESSAGE_ROUTE_FAILED = 1;
	public static final int MESSAGE_GOOGLE_ROUTE_INKOREA = 2;

	/**
	 * Manual reroute from the current position and heading to the stored destination, with request
	 * type 2. The other callers use 1 for off-route and 3 for traffic.
	 */
	public void ManualReRoute() {
		synchronized (reRouteLock) {
			requestReRoute(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(),
					AMapPositionManager.getCurAngle(), AMapPositionManager.getDestLatY(),
					AMapPositionManager.getDestLongX(), 2);
		}
	}

	/**
	 * Dispatches the SDI list of one guidance tick. An empty list hides the panel. Each entry of
	 * type 0 also hides it, and every other entry goes to playSDIService along with the car speed.
	 */
	public void SDIService(int nService, SDI_SERVICE[] pService, int nCarSpeed) {
		// Uses the non-short-circuit |, so all three isVisible calls run. The ando fragment is
		// left out, so the SDI panel is updated only on the drive screens.
		boolean bShow = routeDriveFragment.isVisible() | landRouteDriveFragment.isVisible()
				| landNoListRouteDriveFragment.isVisible();

		// With no SDI, the panel is hidden and a voice type of 1 returns to the reset value 5.
		if (nService == 0) {
			if (bShow == true)
				rgFragment.updateSDIService(false, 0, 0, 0, 0, 0, 0, "", "");

			// voice type init
			if (sdiVoiceType == 1)
				sdiVoiceType = 5;

		} else {
			// Several entries can be played in one tick. They share the sdiLast* and
			// sdiVoicePlayed state, so entries at different coordinates reset each other's band
			// flags.
			for (int i = 0; i < nService; i++) {
				if (pService[i].nType == 0) {
					if (bShow == true)
						rgFragment.updateSDIService(false, 0, 0, 0, 0, 0, 0, "", "");

					// voice type init
					if (sdiVoiceType == 1)
						sdiVoiceType = 5;
				} else
					playSDIService(nService, pService[i], nCarSpeed);
			}
		}
	}

	/**
	 * Chooses the overlay fragments for the current state: the POI or EV view while a POI position
	 * is shown, the drive fragments while a route exists, and the ando fragment otherwise. After
	 * that, it runs any pending external route request once.
	 */
	public void UpdateAMapFragment() {
		// In POI view mode, EV simulation mode picks the EV fragment and other modes pick the POI
		// fragment. Each is added only when neither visible nor added, and every drive and ando
		// fragment still visible is removed.
		if (app.m_bViewPoiPosition) {
			if (ANaviApplication.m_bIsEVSimulMode) {
				if (!(evViewFragment.isVisible()) && !(evViewFragment.isAdded())) {
					addAllowingStateLossFragment(android.R.id.content, evViewFragment,
							"biz.fatos.AMapEvViewFragment");
					rgFragment = evViewFragment;
					rgFragment.updateActivityListener();
				}
			} else {
				if (!(poiViewFragment.isVisible()) && !(poiViewFragment.isAdded())) {
					addAllowingStateLossFragment(android.R.id.content, poiViewFragment,
							"biz.fatos.AMapPoiViewFragment");
					rgFragment = poiViewFragment;
					rgFragment.updateActivityListener();
				}
			}

			if ((andoFragment.isVisible())) {
				removeAllowingStateLossFragment(andoFragment);
			}
			if ((routeDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(routeDriveFragment);
			}

			if ((landRouteDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(landRouteDriveFragment);
			}

			if ((landNoListRouteDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(landNoListRouteDriveFragment);
			}

			mapFollowing = true;
		} else {
			// With a route, one drive fragment is removed only while ando is still added, and only
			// the first match of the chain. Missing drive fragments are then added as new
			// instances, and ando is removed. checkConfiguration afterwards shows the fragment for
			// the current orientation.
			if (NativeNavi.nativeIsRoute()) {
				if ((andoFragment.isAdded()) && (routeDriveFragment.isVisible())) {
					removeAllowingStateLossFragment(routeDriveFragment);
				} else if ((andoFragment.isAdded()) && (landRouteDriveFragment.isVisible())) {
					removeAllowingStateLossFragment(landRouteDriveFragment);
				} else if ((andoFragment.isAdded()) && (landNoListRouteDriveFragment.isVisible())) {
					removeAllowingStateLossFragment(landNoListRouteDriveFragment);
				}

				if (!(routeDriveFragment.isAdded())) {
					routeDriveFragment = new AMapRouteDriveInfoFragment();
					addAllowingStateLossFragment(android.R.id.content, routeDriveFragment,
							"biz.fatos.AMapRouteDriveInfoFragment");
				}

				if (!(landRouteDriveFragment.isAdded())) {
					landRouteDriveFragment = new AMapLandRouteDriveInfoFragment();
					addAllowingStateLossFragment(android.R.id.content, landRouteDriveFragment,
							"biz.fatos.AMapLandRouteDriveInfoFragment");
				}

				if ((andoFragment.isAdded()) || (andoFragment.isVisible())) {
					removeAllowingStateLossFragment(andoFragment);
				}
			} else {
				// Without a route, the ando fragment becomes the guidance target and all visible
				// drive fragments are removed.
				if (!(andoFragment.isVisible()) && !(andoFragment.isAdded())) {
					addAllowingStateLossFragment(android.R.id.content, andoFragment,
							"biz.fatos.AMapAndoFragment");
					rgFragment = andoFragment;
					rgFragment.updateActivityListener();
				}

				if ((routeDriveFragment.isVisible())) {
					removeAllowingStateLossFragment(routeDriveFragment);
				}

				if ((landRouteDriveFragment.isVisible())) {
					removeAllowingStateLossFragment(landRouteDriveFragment);
				}
				if ((landNoListRouteDriveFragment.isVisible())) {
					removeAllowingStateLossFragment(landNoListRouteDriveFragment);
				}
			}
			// Only the non-POI branches re-run checkConfiguration. In POI view the map centre set
			// by movePoiPos is left alone.
			checkConfiguration();
		}

		// An external route request is honoured once. The flag is cleared after route() is
		// started, and externalRouteCalled then makes the back key end the app.
		if(app.isM_bExternalCallFatos())
		{
			if (routeProgressDialog != null && routeProgressDialog.isShowing()) {
				return;
			}
			// The progress dialog is shown before route() and is dismissed by applyRouteData or by
			// the error-code callback.
			routeProgressDialog.show();

			// route
			route(app.getM_ExternalRouteData());

			app.setM_bExternalCallFatos(false);
			externalRouteCalled = true;
		}
	}

	/**
	 * With a route in simulation mode this only logs. With a route outside simulation it stops any
	 * simulation and restarts real route guidance. Without a route it does nothing.
	 */
	public void UpdateRGService() {
		if (NativeNavi.nativeIsRoute()) {
			if (app.IsSimulateMode()) {
				Log.i(AMapMainActivity.TAG, "#### updateIsRouteUIUpdate - nativeStartSimulation");
			} else {
				Log.i(AMapMainActivity.TAG, "#### onResume - nativeStartRouteGuidance");
				NativeNavi.nativeStopSimulation();
				NativeNavi.nativeStartRouteGuidance();
			}
		}
	}

	/**
	 * Registers this activity for connection callbacks and adds the location API. onStart connects
	 * the client and onStop disconnects it.
	 */
	protected synchronized void buildGoogleApiClient() {
		Log.i(TAG, "Building GoogleApiClient");
		mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
	}

	/**
	 * Wraps mLocationRequest, so createLocationRequest must run first. onCreate calls them in that
	 * order.
	 */
	protected void buildLocationSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(mLocationRequest);
		mLocationSettingsRequest = builder.build();
	}

	/**
	 * Shows the portrait or landscape drive fragment to match the display and re-centres the map
	 * when it is not following.
	 */
	public void checkConfiguration() {
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		display.getRotation();

		// Landscape is detected when the width exceeds the height, for example 2400x1080. This
		// method only clears portrait and never sets it back.
		if (display.getWidth() > display.getHeight()) {
			portrait = false;
		}

		// Portrait with a route fixes the horizontal centre at 0.5. Landscape keeps the current
		// m_fScreenX, which the RESULT_FINISH command sets to 0.725 while a route exists.
		if (portrait) {
			if (NativeNavi.nativeIsRoute()) {
				ANaviApplication.m_fScreenX = 0.5f;
				hideAllowingStateLossFragment(landRouteDriveFragment);
				showAllowingStateLossFragment(routeDriveFragment);
				rgFragment = routeDriveFragment;
				rgFragment.updateActivityListener();
			}
		} else {
			if (NativeNavi.nativeIsRoute()) {
				hideAllowingStateLossFragment(routeDriveFragment);
				showAllowingStateLossFragment(landRouteDriveFragment);
				rgFragment = landRouteDriveFragment;
				rgFragment.updateActivityListener();
			}
		}

		// The vertical map centre is 0.5 in map mode 1 and 0.7 in every other mode. Both use the
		// horizontal centre chosen above.
		if (!mapFollowing) {
			if (app.m_nCurMapMode == 1) {
				NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, ANaviApplication.m_fScreenX, 0.5f);
			} else {
				NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, ANaviApplication.m_fScreenX, 0.7f);
			}
		}
	}

	/**
	 * High-accuracy fused requests at the intervals defined by the class constants.
	 */
	protected void createLocationRequest() {
		mLocationRequest = new LocationRequest();
		mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
		mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
	}

	/**
	 * Draws a goal pin (type 6) and then updates the map options. onFatosMapListener must already
	 * be set.
	 */
	public void drawGoalFlag(double strGoalX, double strGoalY) {
		onFatosMapListener.onMapDrawPinImg(strGoalX, strGoalY, 6);
		app.setMainMapOption(true, true, true, false);
	}

	/**
	 * Draws a start pin (type 5) and sets the same map options as drawGoalFlag. onFatosMapListener
	 * must already be set.
	 */
	public void drawStartFlag(double strStartX, double strStartY) {
		onFatosMapListener.onMapDrawPinImg(strStartX, strStartY, 5);
		app.setMainMapOption(true, true, true, false);
	}

	/**
	 * Leaves the POI or EV view and goes back to driving or idle fragments. The caller passes the
	 * orientation instead of this method reading it, so only the drive fragment for that
	 * orientation is added. checkConfiguration then corrects the visibility.
	 */
	public void exitPoiMapMoveMode(boolean isPortrait) {
		if ((poiViewFragment.isAdded()) && (poiViewFragment.isVisible())) {
			removeAllowingStateLossFragment(poiViewFragment);
		}
		if ((evViewFragment.isAdded()) && (evViewFragment.isVisible())) {
			removeAllowingStateLossFragment(evViewFragment);
		}

		if (NativeNavi.nativeIsRoute()) {
			if ((andoFragment.isAdded()) && (routeDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(routeDriveFragment);
			} else if ((andoFragment.isAdded()) && (landRouteDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(landRouteDriveFragment);
			} else if ((andoFragment.isAdded()) && (landNoListRouteDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(landNoListRouteDriveFragment);
			}

			if (isPortrait) {
				if (!(routeDriveFragment.isAdded())) {
					routeDriveFragment = new AMapRouteDriveInfoFragment();
					addAllowingStateLossFragment(android.R.id.content, routeDriveFragment,
							"biz.fatos.AMapRouteDriveInfoFragment");
				}
				if ((landRouteDriveFragment.isVisible())) {
					removeAllowingStateLossFragment(landRouteDriveFragment);
				}
				if ((landNoListRouteDriveFragment.isVisible())) {
					removeAllowingStateLossFragment(landNoListRouteDriveFragment);
				}
			} else {
				if (!(landRouteDriveFragment.isAdded())) {
					landRouteDriveFragment = new AMapLandRouteDriveInfoFragment();
					addAllowingStateLossFragment(android.R.id.content, landRouteDriveFragment,
							"biz.fatos.AMapLandRouteDriveInfoFragment");
				}
				if ((routeDriveFragment.isVisible())) {
					removeAllowingStateLossFragment(routeDriveFragment);
				}
			}

			if ((andoFragment.isAdded()) || (andoFragment.isVisible())) {
				removeAllowingStateLossFragment(andoFragment);
			}
		} else {
			if (!(andoFragment.isVisible()) && !(andoFragment.isAdded())) {
				addAllowingStateLossFragment(android.R.id.content, andoFragment,
						"biz.fatos.AMapAndoFragment");
				rgFragment = andoFragment;
				rgFragment.updateActivityListener();
			}
			if ((routeDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(routeDriveFragment);
			}
			if ((landRouteDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(landRouteDriveFragment);
			}
			if ((landNoListRouteDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(landNoListRouteDriveFragment);
			}
		}
		checkConfiguration();
	}

	/**
	 * Runs pending finalizers and asks for garbage collection twice. All three calls are requests
	 * that the runtime may defer.
	 */
	public void freeMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}

	/**
	 * Returns the last map mode seen by onUpdateMapMode, or -1 before the first call.
	 */
	public int getMapStatus() {
		return mapStatus;
	}

	@Override
	public void initializeBase() {
		super.initializeBase();
	}

	public void mapCenterUpdate() {
		if (onFatosMapListener != null) {
			onFatosMapListener.mapCenterUpdate();
		}
	}

	/**
	 * Hides the centre crosshair before asking the map listener to jump back to the current
	 * position.
	 */
	public void mapMoveCurrnetPostion() {
		if (mapCenterView != null) {
			if (mapCenterView.getVisibility() == View.VISIBLE)
				mapCenterView.setVisibility(View.INVISIBLE);
		}

		if (onFatosMapListener != null) {
			onFatosMapListener.moveMapCurrentPos();
		}
	}

	/**
	 * Animates the map to the stored POI position and drops a type 7 pin there. The animation tick
	 * count is 2 when animated and 3 otherwise.
	 */
	public void movePoiPos(boolean bAnimational) {
		PoiPositionInfo poiPosInfo = app.getPoiPositionInfo();

		int nAnimTickCount;
		if (bAnimational) {
			nAnimTickCount = 2;
		} else {
			nAnimTickCount = 3;
		}
		m_MapAnimation.Reset();

		/** MAP Center is 50% 50% */
		ANaviApplication.m_fScreenX = 0.5f;
		// The centre is forced to the middle of the screen in both axes, and the shared m_fScreenX
		// is updated so later re-centring uses 0.5.
		m_MapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, nAnimTickCount);
		m_MapAnimation.setLevel(1.28f, 0.28f, nAnimTickCount);
		m_MapAnimation.setMapWGS84(Double.valueOf(poiPosInfo.getCoordX()).doubleValue(), Double.valueOf(poiPosInfo.getCoordY()).doubleValue(),
				nAnimTickCount);
		onFatosMapListener.onMapDrawPinImg(Double.valueOf(poiPosInfo.getCoordX()).doubleValue(), Double.valueOf(poiPosInfo.getCoordY()).doubleValue(), 7);
		onFatosMapListener.onMapAnimation(m_MapAnimation);

		app.setMainMapOption(false, false, true, false);
	}

	public void movePostion(MapAnimation ma) {
		if (onFatosMapListener != null) {
			onFatosMapListener.onMapAnimation(ma);
		}
	}

	/**
	 * Request codes 4 or 1 returning result code 403 toggle between simulation and real guidance,
	 * but only while a route exists. The same toggle appears in the MAIN_MENU_RESULT_SIMUL_START
	 * broadcast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == 4 || requestCode == 1) && resultCode == 403 && NativeNavi.nativeIsRoute()) {
			if (app.IsSimulateMode()) {
				app.setSimulateMode(false);
				NativeNavi.nativeStopSimulation();
				NativeNavi.nativeStartRouteGuidance();
				if (mapFollowing) {
					mapMoveCurrnetPostion();
				}
			} else {
				app.setSimulateMode(true);
				// Simulation restarts at speed 120 each time it is switched on.
				NativeNavi.nativeSetSimulationSpeed(120);
				NativeNavi.nativeStartSimulation();
				if (mapFollowing) {
					mapMoveCurrnetPostion();
				}
			}
		}
	}

	/**
	 * Only records the time in m_uTickAutoScale. The argument is not read.
	 */
	public void onAutoScaleDelay(boolean bTouch) {
		m_uTickAutoScale = System.currentTimeMillis();
	}

	/**
	 * The back key never exits while a route is active. There it only closes menus, panels and
	 * popups. Without a route, a second press within 2000 ms exits.
	 */
	@Override
	public void onBackPressed() {
		// After an external route call, back ends the process right away.
		if(externalRouteCalled)
		{
			app.getNotiHandler().FatosNotiCancel();
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

		long currentTimeMillis = System.currentTimeMillis();
		long gapTime = currentTimeMillis - lastBackPressTime;
		// With a route, an open boom menu or a visible POI or EV view sends back to both
		// listeners. A plain drive screen sends it only to the main listener.
		if (NativeNavi.nativeIsRoute()) {
			if ((routeDriveFragment.isVisible() && (routeDriveFragment.isShowBoomMenu()))
					|| (landRouteDriveFragment.isVisible() && (andoFragment.isShowBoomMenu()))
					|| (andoFragment.isVisible() && (andoFragment.isShowBoomMenu()))
					|| (landNoListRouteDriveFragment.isVisible() && (landNoListRouteDriveFragment.isShowBoomMenu()))
					|| poiViewFragment.isVisible() || evViewFragment.isVisible()) {
				if (onMainActivityListener != null) {
					onMainActivityListener.doBack();
				}

				if (onRecentNFavoriteListener != null) {
					onRecentNFavoriteListener.doBackkey();
				}
			} else if ((routeDriveFragment.isVisible()) || (landRouteDriveFragment.isVisible())) {
				if (onMainActivityListener != null) {
					onMainActivityListener.doBack();
				}
			}

		} else {
			// For example, a 1500 ms gap exits, while a 2500 ms gap falls through to the checks
			// below and finally to the toast. The lower bound of 0 excludes a clock that moved
			// backwards.
			if (0 <= gapTime && 2000 >= gapTime) {
				app.getNotiHandler().FatosNotiCancel();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if ((routeDriveFragment.isVisible() && (routeDriveFragment.isShowBoomMenu()))
					|| (landRouteDriveFragment.isVisible() && (andoFragment.isShowBoomMenu()))
					|| (andoFragment.isVisible() && (andoFragment.isShowBoomMenu()))
					|| (landNoListRouteDriveFragment.isVisible() && (landNoListRouteDriveFragment.isShowBoomMenu()))
					|| poiViewFragment.isVisible() || evViewFragment.isVisible()) {
				if (onMainActivityListener != null) {
					onMainActivityListener.doBack();
				}

				if (onRecentNFavoriteListener != null) {
					onRecentNFavoriteListener.doBackkey();
				}
			} else if ((routeDriveFragment.isVisible() || landRouteDriveFragment.isVisible())
					&& app.IsSimulateMode()) {
				if (onMainActivityListener != null) {
					onMainActivityListener.doBack();
				}
			} else {
				// Only the toast branch records the time, so the exit window opens from a press
				// that did nothing else.
				lastBackPressTime = currentTimeMillis;
				FatosToast.ShowFatosYellow(this.getResources().getString(R.string.string_backbtnexit));
			}
			// Each back press without a route restarts ando guidance afterwards.
			NativeNavi.nativeStartAndoGuidance();
		}
	}

	/**
	 * The manifest presumably keeps the activity alive across rotation, so the fragments are
	 * swapped here. In POI view nothing changes.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (app.m_bViewPoiPosition)
			return;

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;
			if (NativeNavi.nativeIsRoute()) {
				hideAllowingStateLossFragment(landRouteDriveFragment);
				showAllowingStateLossFragment(routeDriveFragment);
				rgFragment = routeDriveFragment;
				rgFragment.updateActivityListener();
			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			portrait = false;
			if (NativeNavi.nativeIsRoute()) {
				hideAllowingStateLossFragment(routeDriveFragment);
				showAllowingStateLossFragment(landRouteDriveFragment);
				rgFragment = landRouteDriveFragment;
				rgFragment.updateActivityListener();
			}
		}
	}

	/**
	 * The last known fused location fills m_WPSLocation only when none was restored from the
	 * bundle. Updates start only when the flag is set, and onCreate sets it.
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		if (m_WPSLocation == null) {
			m_WPSLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
		}

		if (mRequestingLocationUpdates) {
			Log.i(TAG, "in onConnected(), starting location updates");
			startLocationUpdates();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.i(TAG, "Connection suspended");
	}

	/**
	 * Startup order matters: location objects first, then the application and native engine setup,
	 * and NaviInterface.Initialize last. setContentView, the GPS service and the map setup run
	 * only when initialisation returns 0 or more. On failure a dialog ends the process.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRequestingLocationUpdates = false;
		mLastUpdateTime = "";

		// The restore runs before the client is built, so a saved flag decides whether location
		// updates start below.
		restoreSavedState(savedInstanceState);

		buildGoogleApiClient();
		createLocationRequest();
		buildLocationSettingsRequest();

		// Turning the flag on here means onConnected also calls startLocationUpdates once the
		// client connects.
		if (!mRequestingLocationUpdates) {
			mRequestingLocationUpdates = true;
			startLocationUpdates();
		}

		// updateGuidance reads rgi.wpVia.x on every real tick, so the via vertex is allocated up
		// front.
		routeGuidanceInfo.wpVia = new VERTEX32();
		FatosToast.CreateInstance(getApplicationContext(), this);

		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e1) {
		}
		String ver = "";

		ver = pi.versionName + "#" + pi.versionCode;

		FatosBuildConfig.FatosAppVersion = pi.versionName;
		FatosBuildConfig.FatosAppBuildNo = pi.versionCode;

		pi.versionName = "1.1.4";
		FatosBuildConfig.FatosAppVersion = pi.versionName;

		pi.versionCode = 266;
		FatosBuildConfig.FatosAppBuildNo = pi.versionCode;

		// The title is removed before setContentView, which runs later in the success branch.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// One build kind routes volume keys and both SDI sounds to the ring stream. All other
		// build kinds use the music stream.
		if (FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
			this.setVolumeControlStream(AudioManager.STREAM_RING);
		} else {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		}

		app = (ANaviApplication) getApplicationContext();

		new FatosMapAnimation(ANaviApplication.m_MapHandle, app);

		context = this;
		ActivityHelper.setDismissKeyguard(context);

		evPickerSearchUtil = new AMapEVPickerSearchUtil(context);
		searchDialog = new SpotsDialog(context, R.style.FatosSearching);

		// The receiver handles simulation start, route-finish, EV popup, trip-report and
		// GPS-service commands. On API 33 and above it is registered as not exported, so only
		// broadcasts sent within this app reach it.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("MAIN_MENU_RESULT_SIMUL_START");
		intentFilter.addAction("RESULT_FINISH");
		intentFilter.addAction("EVPOPUP_FINISH");
		intentFilter.addAction("TRIPINFO_FINISH");
		intentFilter.addAction("RESTART_GPSSERVICE");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(commandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(commandReceiver, intentFilter);
		}

		// Two SDI alert players are prepared once and released in onDestroy. Their completion
		// listeners do nothing.
		sdiWarningPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.sdi_warning);
		if (FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
			sdiWarningPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		}
		sdiWarningPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});

		sdiOutPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.sdi_out);
		if (FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
			sdiOutPlayer.setAudioStreamType(AudioManager.STREAM_RING);
		}
		sdiOutPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
			}
		});

		// The position manager is created and given the saved location before its static getters
		// are used by Initialize and the route code.
		AMapPositionManager.CreateInstance(this);
		AMapPositionManager.loadCurrentLocation();

		routeApi = app.getRouteApiInstance();

		routePathInfo = ANaviApplication.getRoutePathInfo();
		this.locale = getResources().getConfiguration().locale;
		app.setLocale(locale);

		TTSEngine.CreateInstance(context, locale);

		// The handler is built first, because NaviCallback keeps it and later receives the engine
		// callbacks. routeListener supplies the route-complete handling.
		guidanceHandler = new GuidanceHandler();
		naviCallback = new NaviCallback(guidanceHandler);
		naviCallback.setOnRouteListener(routeListener);

		routeProgressDialog = new SpotsDialog(context, R.style.FatosRouttingProgress);

		String szDataPath = app.getFatosAutoStroagePath();
		String szDataUserPath = app.getFatosAutoNandPath();

		// An empty or missing user data path falls back to a folder under external storage, and
		// the fallback is saved back into the application.
		if (szDataUserPath == null || szDataUserPath.isEmpty()) {
			szDataUserPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos";
			app.setFatosAutoNandPath(szDataUserPath);
		}

		// The site manager may change the storage path, so szDataPath is read again after it runs.
		app.updateSettingInfo();
		FatosSiteManager siteMgr = new FatosSiteManager(app, context);
		siteMgr.setFATOS_site();
		szDataPath = app.getFatosAutoStroagePath();

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
				displayMetrics);

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// The screen size in pixels from display metrics goes into app and is passed to Initialize
		// as the engine's view size.
		if (display.getWidth() > display.getHeight()) {
			portrait = false;
		}

		if (portrait) {
			app.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
			app.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
		} else {
			app.m_nScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
			app.m_nScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
		}

		app.updateSettingInfo();
		app.updateEVSearchOptionInfo();

		ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
		NaviInterface.SetDistanceUnit(ANaviApplication.getAppSettingInfo().m_nDistUnit);
		NaviInterface.SetSpeedUnit(ANaviApplication.getAppSettingInfo().m_nSpeedUnit);

		// On first launch the default language becomes 0 for a Korean locale and 1 for any other.
		// The setting is saved with the auto or normal saver, depending on the build.
		if (AMapUtil.isFirstLaunch(context)) {
			if (app.getLocale().getLanguage().equals("ko")) {
				ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 0;
			} else {
				ANaviApplication.getAppSettingInfo().m_nDefaultLanguage = 1;
				app.getLocale().getCountry().equals("US");
			}

			if (FatosBuildConfig.buildFATOSauto) {
				app.saveSettingInfoForAuto(context, ANaviApplication.getAppSettingInfo());
			} else {
				app.saveSettingInfo(context, ANaviApplication.getAppSettingInfo());
			}
		}

		app.getFatosLocale();
		// m_nDefaultLanguage indexes this array, so it must be between 0 and 9. Any other value
		// throws ArrayIndexOutOfBoundsException. The same indices select the branches of
		// playSDIService, where 5 is zh, 6 is ja and 7 is vi.
		final String languageCodes[] = { "ko", "en", "de", "fr", "nl", "zh", "ja", "vi", "th", "in" };

		Locale SelectedLocal = new Locale(languageCodes[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage]);

		NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage, SelectedLocal.getLanguage(),
				ANaviApplication.getRoutePathInfo().m_nServiceType);

		app.setFatosLocale(SelectedLocal);

		// m_nLabTest 2 selects search result mode 1, as the lab test screen sets it, while 0, 1 and 3
		// select 0. Other values leave the mode unchanged.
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

		// The local-route setting switches the build to offline mode, and every other state uses
		// online mode.
		if (ANaviApplication.getAppSettingInfo().m_bLocalRouteMode)
			FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE;
		else
			FatosBuildConfig.OnOffLineMode = FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE;

		String szWidevine = AMapUtil.getwidevineID(this);
		String szEncodeSdk = NativeNavi.nativeSdkKey2Encode(szWidevine);

		// The native interface and its callback are set before Initialize, so the engine already
		// has naviCallback when initialisation begins.
		NativeInterface.CreateInstance(this);
		FMInterface.FM_SetServerInfo(ANaviApplication.getRoutePathInfo().m_nServiceType, FatosBuildConfig.isDevBuild());
		NativeInterface.SetCallback(naviCallback);

		// Initialize takes the screen size, the saved position, both data paths, the app version,
		// the service type and device identifiers. A negative result ends startup with one of the
		// dialogs below.
		int result = NaviInterface.Initialize(app.m_nScreenWidth, app.m_nScreenHeight, AMapPositionManager.m_nWSaveLonX,
				AMapPositionManager.m_nWSaveLatY, 0, szDataPath, szDataUserPath, pi.versionName, false, false,
				ANaviApplication.getRoutePathInfo().m_nServiceType, Build.MODEL, szEncodeSdk,
				AMapUtil.getDevicePhoneNumber(this));

		// The route API is fetched again after createRoute, so routeApi refers to whatever
		// instance createRoute leaves in the application.
		app.createRoute();
		routeApi = app.getRouteApiInstance();

		if (result < 0) {
			// -2 asks for a forced update. Yes opens the store app, or the web store page when no
			// store app handles the market link, and then ends the process. No simply ends it.
			if (result == -2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						context.getResources().getString(R.string.force_update)
				).setCancelable(
						false
				).setPositiveButton(
						android.R.string.yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int id) {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + FATOS_PACKAGENAME)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + FATOS_PACKAGENAME)));
								}
								finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
				).setNegativeButton(
						android.R.string.no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						}
				);

				AlertDialog alert = builder.create();

				alert.show();
			} else {
				// Any other negative result shows a one-button error dialog that ends the process.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Error : Map Engine Init failed..").setCancelable(false)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
								android.os.Process.killProcess(android.os.Process.myPid());
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
		} else {
			NaviAudioHelper.CreateInstance(getApplicationContext());
			TTSNaviCallBack.CreateInstance(getApplicationContext());

			FatosMapUtil.MapResourceCopy(AMapMainActivity.this, szDataPath, szDataUserPath);

			// Ando guidance starts right after initialisation, so the idle screen gets position
			// updates before any route exists.
			NativeNavi.nativeStartAndoGuidance();
			NativeNavi.nativeSetRoutePath(ANaviApplication.getRoutePathInfo().m_nServiceType);

			// The server mode is chosen before initRoute, so the route API starts with the
			// development or commercial setting.
			if (ANaviApplication.getAppSettingInfo().m_bDevServerMode) {
				FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Develop;
			} else {
				FatosBuildConfig.buildRouteServerType = FatosBuildConfig.eCommercialMode.Commercial;
			}

			routeApi.initRoute();

			// The selected language is applied to the default locale, the application resources,
			// the base resources and TTS, all before setContentView, so the layout inflates in
			// that language. String.format in playSDIService also uses this default.
			Locale.setDefault(SelectedLocal);
			Configuration config = new Configuration();
			config.locale = SelectedLocal;
			context.getApplicationContext().getResources()
					.updateConfiguration(config, null);
			getBaseContext().getResources().updateConfiguration(
					config,
					getBaseContext().getResources()
							.getDisplayMetrics());

			TTSEngine.getInstance().setLocale(SelectedLocal);
			setContentView(R.layout.activity_amap_main);

			// Simulated GPS uses location mode 1. Real GPS uses mode 0, and GPS logging follows
			// the build flag.
			if (ANaviApplication.getAppSettingInfo().m_bSimulGps) {
				app.setLocationMode(1);
			} else {
				app.setLocationMode(0);

				if (FatosBuildConfig.getSaveGPSLog()) {
					app.setEnableSaveGPSLog(true);
				} else {
					app.setEnableSaveGPSLog(false);
				}
			}

			// The GPS service starts only on successful initialisation. onDestroy stops it through
			// the stored intent.
			gpsServiceIntent = new Intent(this, GPSService.class);
			startService(gpsServiceIntent);

			if (ANaviApplication.getAppSettingInfo().m_bDrawGps) {
				NativeNavi.nativeNaviStartDrawGpsLog(true, true);
			} else {
				NativeNavi.nativeNaviStopDrawGpsLog();
			}

			NativeNavi.nativeSetDrawSDILine(ANaviApplication.m_MapHandle,
					ANaviApplication.getAppSettingInfo().m_bSdiLine);

			NativeNavi.nativeMapSetUseGpsLogDraw(ANaviApplication.m_MapHandle,
					ANaviApplication.getAppSettingInfo().m_bDrawGps, ANaviApplication.getAppSettingInfo().m_bDrawGps);
			NativeNavi.nativeMapSetDrawPassRouteLine(ANaviApplication.getAppSettingInfo().m_bDrawPassRouteLine);

			new RouteCenter(this);

			// The first address refresh is 15 s away, and until then the initial true value of
			// needAddressUpdate allows one lookup.
			delayHandler.removeCallbacks(addressRefresher);
			delayHandler.postDelayed(addressRefresher, 15000);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			ANaviApplication.m_nDimenValue = context.getResources().getInteger(R.integer.check_resolution);

			// The centre crosshair starts hidden, and the touch handlers hide it again.
			mapCenterView = (ImageView) findViewById(R.id.img_map_center);
			mapCenterView.setVisibility(View.INVISIBLE);

			app.stopIntroSnd();
			app.createFatosNoti();

			// Applies the map mode through the listener when one is registered, then refreshes the
			// compass from the current view angle.
			setMainMapMode();
		}
	}

	public void onCustomZoomInOut() {
		if (onFatosMapListener != null) {
			onFatosMapListener.onCustomZoomInOut();
		}
	}

	public void onCustomZoomInOutEnd(boolean isZoomInOut) {
		if (onFatosMapListener != null) {
			onFatosMapListener.onCustomZoomInOutEnd(isZoomInOut);
		}
	}

	/**
	 * With an active route and trip recording on, the trip session is ended and saved, and the
	 * user data stored with the trip is rewritten with final totals. After that, players, the
	 * receiver, the notification, the refresher and the GPS service are released, and
	 * NaviInterface.Release runs last.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// save trip data while a route is active
		if (NativeNavi.nativeIsRoute() && ANaviApplication.m_bSaveTripInfoProgress) {
			if (ANaviApplication.m_TripHandle != -1) {
				long lTripHandleEnd = 0;

				// The session is ended and closed and the handle reset before saveTrip, and the
				// saved trip file is then read back by path.
				NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
				NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
				ANaviApplication.m_TripHandle = -1;
				app.saveTrip();

				tripUserData userData = new tripUserData();
				StringBuffer strUserData = new StringBuffer("");
				int nGetRealTotalDist[] = new int[1];

				NativeNavi.nativeGetTripUserData(app.getCurTripFilePath() + app.getCurTripFileName(), strUserData, nGetRealTotalDist);
				String outputJson = "";
				Gson gson = new Gson();

				outputJson = strUserData.toString();
				outputJson = outputJson.trim();

				// Lenient parsing, after trimming, accepts user data that is not strict JSON.
				JsonReader reader = new JsonReader(new StringReader(outputJson));
				reader.setLenient(true);
				userData = gson.fromJson(reader, tripUserData.class);

				// The real time is measured from the stored start time to now. For example, 5 400
				// 000 ms becomes 5400 s.
				long nDiffTime = System.currentTimeMillis() - userData.getM_lStartTime();
				int nRealTotalTime = (int) TimeUnit.MILLISECONDS.toSeconds(nDiffTime);

				userData.setM_nRealTotalDist(nGetRealTotalDist[0]);
				userData.setM_nRealTotalTime(nRealTotalTime);
				userData.setM_lGoalTime(System.currentTimeMillis());
				userData.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
				userData.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
				userData.setM_fDestLonX(AMapPositionManager.getDestLongX());
				userData.setM_fDestLatY(AMapPositionManager.getDestLatY());

				String strDate = "";
				SimpleDateFormat today = new SimpleDateFormat("yyyy-MM-dd");
				strDate = today.format(new Date());
				userData.setM_strDate(strDate);

				String strArrivalTime = "";
				Calendar time = Calendar.getInstance();
				// The time is formatted as "hh:mm a" in English and the marker is lowercased, so
				// 19:05 gives "07:05 pm".
				strArrivalTime = new SimpleDateFormat("hh:mm a", new Locale("en", "us")).format(time.getTime()).replace("AM", "am");
				strArrivalTime = strArrivalTime.replace("PM", "pm");
				userData.setM_strGoalTime(strArrivalTime);

				int[] borderColor = new int[2];
				int[] triplineColor = new int[2];

				// Both the trip line and its border use the same pair: the colour (186, 240, 0) at
				// full alpha, followed by black.
				triplineColor[0] = Color.argb(255, 186, 240, 0);
				triplineColor[1] = Color.argb(255, 0, 0, 0);

				borderColor[0] = Color.argb(255, 186, 240, 0);
				borderColor[1] = Color.argb(255, 0, 0, 0);

				NativeNavi.nativeMapSetTriplineColor(triplineColor, borderColor);

				String strUserData_save = gson.toJson(userData);
				// A separate handle reopens the saved file only to write the updated user data,
				// and it is closed straight away.
				lTripHandleEnd = NativeNavi.nativeOpenTripSession(app.getCurTripFilePath() + app.getCurTripFileName());
				NativeNavi.nativeSaveTripSessionUserData(lTripHandleEnd, strUserData_save);
				NativeNavi.nativeCloseTripSession(lTripHandleEnd);

			}
		}

		TTSEngine.RemoveInstance();

		if (sdiWarningPlayer != null) {
			sdiWarningPlayer.stop();
			sdiWarningPlayer.release();
		}
		if (spareMediaPlayer != null) {
			spareMediaPlayer.stop();
			spareMediaPlayer.release();
		}
		if (sdiOutPlayer != null) {
			sdiOutPlayer.stop();
			sdiOutPlayer.release();
		}

		// The receiver was registered in onCreate before the engine check, so it is unregistered
		// on both the success and the failure path.
		unregisterReceiver(commandReceiver);
		app.getNotiHandler().FatosNotiCancel();
		delayHandler.removeCallbacks(addressRefresher);

		onMainActivityListener = null;

		if (gpsServiceIntent != null)
			stopService(gpsServiceIntent);

		NaviInterface.Release();
	}

	/**
	 * Each fused fix is kept, but it moves the shared position only while AMapPositionManager
	 * reports no valid GPS and the accuracy is under 2000 m. A fix with 2500 m accuracy is stored
	 * and otherwise ignored.
	 */
	@Override
	public void onLocationChanged(Location location) {
		m_WPSLocation = location;
		mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());

		if (AMapPositionManager.isVaildGPS() == false && m_WPSLocation.getAccuracy() < 2000) {
			AMapPositionManager.setLocationWps(location);
			Log.i(TAG, "onLocationChanged: " + m_WPSLocation.getAccuracy());
		}
	}

	public void onMapLevelInOut(float level) {
		if (onFatosMapListener != null) {
			onFatosMapListener.onMapLevelInOut(level);
		}
	}

	/**
	 * A new intent refreshes the address at once while a drive or ando fragment is visible.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ((routeDriveFragment.isVisible()) || (landRouteDriveFragment.isVisible()) || (andoFragment.isVisible())
				|| (landNoListRouteDriveFragment.isVisible())) {
			String address = AMapGoogleSearchUtil.getAddress(AMapPositionManager.getCurrentLatY(),
					AMapPositionManager.getCurrentLonX());
			rgFragment.updateCurDongName(address, "");
		}
	}

	/**
	 * Fused updates stop while paused. onResume restarts them when the client is still connected
	 * and the flag is set.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mGoogleApiClient.isConnected()) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
		}
	}

	/**
	 * Guidance is restarted before the fragments are rebuilt, so UpdateAMapFragment sees the
	 * current route state. Location updates come last.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		UpdateRGService();
		UpdateAMapFragment();

		if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
			startLocationUpdates();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean(KEY_REQUESTING_LOCATION_UPDATES, mRequestingLocationUpdates);
		savedInstanceState.putParcelable(KEY_LOCATION, m_WPSLocation);
		savedInstanceState.putString(KEY_LAST_UPDATED_TIME_STRING, mLastUpdateTime);

		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Each axis is smoothed as new = 0.97 * old + 0.03 * sample. For example, an old value of 0
	 * and a sample of 9.8 give 0.294. Both sensor types pass through the same block.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		synchronized (this) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				accelValues[0] = accelValues[0] * 0.970f + event.values[0] * (1 - 0.970f);
				accelValues[1] = accelValues[1] * 0.970f + event.values[1] * (1 - 0.970f);
				accelValues[2] = accelValues[2] * 0.970f + event.values[2] * (1 - 0.970f);
			}

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				magneticValues[0] = magneticValues[0] * 0.970f + event.values[0] * (1 - 0.970f);
				magneticValues[1] = magneticValues[1] * 0.970f + event.values[1] * (1 - 0.970f);
				magneticValues[2] = magneticValues[2] * 0.970f + event.values[2] * (1 - 0.970f);
			}

			float[] R = new float[9];
			float[] I = new float[9];
			boolean success = SensorManager.getRotationMatrix(R, I, accelValues, magneticValues);
			// The heading changes only when a rotation matrix can be built from the current
			// filtered values.
			if (success) {
				float[] orientation = new float[3];
				SensorManager.getOrientation(R, orientation);
				compassAngle = (float) Math.toDegrees(orientation[0]); // orientation
				// Azimuth in degrees lies between -180 and 180 and is shifted into 0 to 360. For
				// example, -90 becomes 270 and 45 stays 45.
				compassAngle = (compassAngle + 360) % 360;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting here leads to onConnected, which reads the last location and may start
		// updates.
		mGoogleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();
		mGoogleApiClient.disconnect();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * The world point under the screen centre is read before the centre moves, then written back
	 * afterwards, so the map keeps showing the same spot.
	 */
	public void onUpdateFirstMapTouch() {
		mapCenterView.setVisibility(View.INVISIBLE);

		app.m_bTwoTouchMode = true;
		NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle, 0.5f, 0.5f, mapPosWorld);
		NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, 0.5f, 0.5f);

		NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, mapPosWorld[0], mapPosWorld[1]);
	}

	/**
	 * Updates the compass only while a guidance-capable fragment is visible.
	 */
	public void onUpdateMapAngle(float fDegree) {
		if (routeDriveFragment.isVisible() || landRouteDriveFragment.isVisible() || andoFragment.isVisible()
				|| landNoListRouteDriveFragment.isVisible() || poiViewFragment.isVisible()
				|| evViewFragment.isVisible()) {

			if (fDegree == 0)
				fDegree = 1;

			if (fDegree == 360)
				fDegree = 359;

			if ((fDegree > 365) || (fDegree < -365)) {
				fDegree = fDegree % 365;
			}

			int mAngle = 365 - (int) Math.abs((fDegree < 0) ? (fDegree + 365.0f) : fDegree);

			// Above view level 9 the compass is sent the fixed value 1 instead of the computed
			// angle.
			if (app.getViewLevel(ANaviApplication.m_MapHandle) > 9.0f) {
				mAngle = 1;
			}

			rgFragment.updateCompass(mAngle);
		}
	}

	public void onUpdateMapLongTouch(float x, float y) {
	}

	/**
	 * Mode 2 clears mapFollowing, and every other mode sets it. The map-move listener gets the new
	 * value, and a separate thread runs VisibilityRunnable for the mode.
	 */
	public void onUpdateMapMode(int nMapMode) {
		mapFollowing = false;
		mapStatus = nMapMode;

		if (nMapMode == 2)
			mapFollowing = false;
		else
			mapFollowing = true;

		if (onMainActivityListener != null) {
			onMainActivityListener.enableMapMoveMode(mapFollowing);
		}

		Thread visibilityThread = new Thread(new VisibilityRunnable(this, nMapMode));
		visibilityThread.start();
	}

	public void onUpdateMapScaleInfo(int nLevel) {
	}

	/**
	 * Starts an EV picker search 100 ms later, unless a search dialog is already showing. The
	 * result returns through ActivityMessageHandler to handleEvResult.
	 */
	public void onUpdatePickerInfo(final String strPickerId, final int movingDir, final int nPageIndex) {
		if (routeDriveFragment.isVisible() || landRouteDriveFragment.isVisible() || andoFragment.isVisible()
				|| landNoListRouteDriveFragment.isVisible() || poiViewFragment.isVisible()
				|| evViewFragment.isVisible()) {

			// new Handler() binds to the looper of the calling thread, so this must be called from
			// a thread that has one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (searchDialog != null && searchDialog.isShowing()) {
					} else {
						searchDialog.show();
						evPickerSearchUtil.requestMapSearch(new ActivityMessageHandler(AMapMainActivity.this),
								strPickerId, movingDir, nPageIndex);
					}
				}
			}, 100);

		}
	}

	/**
	 * Centres the map on a two-finger point and stores the world position there. For example, on a
	 * 1080x1920 screen a touch at (540, 960) gives the centre (0.5, 0.475) and the screen position
	 * (540, 960), because y is measured from the bottom.
	 */
	public void onUpdateTwoTouchCenter(float x, float y) {
		mapCenterView.setVisibility(View.INVISIBLE);
		app.m_bTwoTouchMode = true;

		app.m_nScreenWidth = getResources().getDisplayMetrics().widthPixels;
		app.m_nScreenHeight = getResources().getDisplayMetrics().heightPixels;

		// Integer halves of the screen size, which onUpdateTwoTouchUp uses to go back to the
		// middle.
		app.m_fCenterX = app.m_nScreenWidth / 2;
		app.m_fCenterY = app.m_nScreenHeight / 2;

		NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, x / app.m_nScreenWidth,
				y / app.m_nScreenHeight - 0.025f);

		NativeNavi.nativeMapSetPosScreen(ANaviApplication.m_MapHandle, (int) x, (int) Math.abs(app.m_nScreenHeight - y));

		NativeNavi.nativeMapGetPosWorld(ANaviApplication.m_MapHandle, mapPosWorld);
	}

	/**
	 * With bResetScreen, the centre returns to the screen middle plus the 0.025 that
	 * onUpdateTwoTouchCenter took off, and the stored world position is restored. Otherwise only
	 * the screen anchor moves back to the middle.
	 */
	public void onUpdateTwoTouchUp(boolean bResetScreen) {
		if (bResetScreen) {
			float x = app.m_fCenterX;
			float y = app.m_fCenterY;

			float pt_x1 = x / app.m_nScreenWidth;
			float pt_y1 = y / app.m_nScreenHeight;
			NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, pt_x1, pt_y1 + 0.025f);

			NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, mapPosWorld[0],
					mapPosWorld[1]);
		} else {
			float x = app.m_fCenterX;
			float y = app.m_fCenterY;

			float pt_x1 = x / app.m_nScreenWidth;
			float pt_y1 = y / app.m_nScreenHeight;

			NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, pt_x1, pt_y1);

			NativeNavi.nativeMapSetPosScreen(ANaviApplication.m_MapHandle, (int) x,
					(int) Math.abs(app.m_nScreenHeight - y));
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Records that the window has gained focus once. Later focus changes leave it true.
		if (windowFocused == false) {
			windowFocused = true;
		}
	}

	public void setDebugFps(String szMessage) {

	}

	/**
	 * Shows one SDI entry on the drive panel and speaks it at most once per distance band. The
	 * bands are 950 to 1050 m, 550 to 650 m, 250 to 350 m and under 30 m, and a distance outside
	 * all of them returns after the panel update. The text is built per language from resources,
	 * and it is spoken only when the band's voice node has config type 2.
	 */
	public void playSDIService(int nService, SDI_SERVICE pService, int nCarSpeed) {
		boolean isVisible = false;
		isVisible = routeDriveFragment.isVisible() | landRouteDriveFragment.isVisible()
				| landNoListRouteDriveFragment.isVisible();

		// A new SDI position clears all band flags and resets the voice type, so each new point is
		// announced again.
		if (sdiLastX != pService.x || sdiLastY != pService.y) {
			for (int i = 0; i < 8; i++)
				sdiVoicePlayed[i] = 0;
			sdiLastX = pService.x;
			sdiLastY = pService.y;
			sdiVoiceType = 5;

			Log.i(AMapMainActivity.TAG, "SDI ( INIT......INIT )");
		}

		// On the first type 5 sample, the remaining time is the section length divided by the
		// limit in m/s, plus one. For example, 100 km/h is 27.78 m/s, and 2000 m gives 72 + 1 =
		// 73, which the first decrement turns into 72.
		if (pService.nType == 5) {
			sdiTimeSum += nCarSpeed;
			sdiSampleCount++;
			if (sdiSampleCount == 1) {
				float fMaxSpeed = pService.nMaxSpeed * 1000 / 3600.0f; // m/s
				float fRemainSec = pService.nSectionDist / fMaxSpeed;
				sdiRemainSeconds = (int) fRemainSec + 1;
			}
			sdiAvgSpeed = sdiTimeSum / sdiSampleCount;
			sdiRemainSeconds--;
			if (sdiRemainSeconds < 0)
				sdiRemainSeconds = 0;
			Log.i(AMapMainActivity.TAG, "SDI ( Time = , " + sdiRemainSeconds + " AvgSpeed = "
					+ sdiAvgSpeed + " )");

		} else {
			sdiTimeSum = 0;
			sdiSampleCount = 0;
			sdiRemainSeconds = 0;
		}

		String strHeight = "";
		String strWeight = "";

		// Height and weight arrive in tenths. For example, 45 is shown as "4.5" and 40 as "4", and
		// the decimal mark follows the default locale.
		if (pService.nHeight != 0) {
			DecimalFormat df = new DecimalFormat("##.#");
			strHeight = df.format(pService.nHeight / 10.0f);
		}

		if (pService.nWeight != 0) {
			DecimalFormat df = new DecimalFormat("##.#");
			strWeight = df.format(pService.nWeight / 10.0f);
		}

		if (isVisible == true)
			rgFragment.updateSDIService(true, pService.nType, pService.nMaxSpeed, pService.nDist,
					pService.nSectionDist, sdiAvgSpeed, sdiRemainSeconds, strHeight, strWeight);

		// each distance band is announced only once per SDI point
		VOICE_NODE vn;
		// The band flag is set before the voice node is taken, so a second call at the same point
		// inside the same band returns here.
		if (pService.nDist < 1050 && pService.nDist > 950) {
			if (sdiVoicePlayed[3] > 0)
				return;
			sdiVoicePlayed[3] = 1;
			vn = pService.voiceNodeInfo.getVoiceNode(3);
		} else if (pService.nDist < 650 && pService.nDist > 550) {
			if (sdiVoicePlayed[2] > 0)
				return;
			sdiVoicePlayed[2] = 1;
			vn = pService.voiceNodeInfo.getVoiceNode(2);
		} else if (pService.nDist < 350 && pService.nDist > 250) {
			// In the 250 to 350 m band, the flag is set before the type and speed checks. Types 6
			// to 13, or a car below the limit, use up the band silently.
			if (sdiVoicePlayed[1] > 0)
				return;
			sdiVoicePlayed[1] = 1;

			if (pService.nType >= 6 && pService.nType <= 13)
				return;
			if (nCarSpeed < pService.nMaxSpeed)
				return;
			vn = pService.voiceNodeInfo.getVoiceNode(1);
		} else {
			// Outside the three upper bands, only a distance under 30 m is announced. For example,
			// 700 m or 120 m returns without speaking.
			if (pService.nDist >= 30)
				return;
			if (sdiVoicePlayed[0] > 0)
				return;
			sdiVoicePlayed[0] = 1;
			vn = pService.voiceNodeInfo.getVoiceNode(0);
		}

		String prefix = getResources().getString(R.string.ahead);
		String AUnits = this.getString(R.string.dist_voice_km);
		String BUnits = this.getString(R.string.dist_voice_m);
		String AUnits_MILE = this.getString(R.string.dist_voice_mile);
		String BUnits_FEET = this.getString(R.string.dist_voice_feet);

		app.updateLanguage();

		String prefix_end = getResources().getString(R.string.sdi_km);
		String prefix_end_perhour = getResources().getString(R.string.sdi_kmperhour);

		// In speed unit 1 the limit is converted to mph in place on pService. For example, 100
		// becomes 62, which the text and the closing log both show.
		if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1) {
			pService.nMaxSpeed = (int) (pService.nMaxSpeed * 0.6214f);
			prefix_end = getResources().getString(R.string.sdi_mi);
			prefix_end_perhour = getResources().getString(R.string.sdi_mileperhour);
		}

		String path;
		// The language index chooses the sentence order and resource set. Every inner switch
		// returns for a type outside 1 to 15, so only those types reach the voice code below.
		switch (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage) {
		// Korean order: the speed word and the limit first, then the type name. Types 6, 7, 8 and
		// 10 to 13 have a name only.
		case 0:
			prefix_end = getResources().getString(R.string.sdi_km);
			prefix_end_perhour = getResources().getString(R.string.sdi_kmperhour);
			if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1) {
				prefix_end = getResources().getString(R.string.sdi_mi);
				prefix_end_perhour = getResources().getString(R.string.sdi_mileperhour);
			}

			switch (pService.nType) {
			case 1:
				path = getResources().getString(R.string.sdi_speed) + " " + pService.nMaxSpeed + " " + prefix_end
						+ getResources().getString(R.string.sdi_type1);
				break;
			case 2:
				path = getResources().getString(R.string.sdi_speed) + " " + pService.nMaxSpeed + " " + prefix_end
						+ getResources().getString(R.string.sdi_type2);
				break;
			case 3:
				path = getResources().getString(R.string.sdi_speed) + " " + pService.nMaxSpeed + " " + prefix_end
						+ getResources().getString(R.string.sdi_type3);
				break;
			case 4:
				path = getResources().getString(R.string.sdi_speed) + " " + pService.nMaxSpeed + " " + prefix_end
						+ getResources().getString(R.string.sdi_type4);
				break;
			case 5:
				path = getResources().getString(R.string.sdi_speed) + " " + pService.nMaxSpeed + prefix_end + " "
						+ getResources().getString(R.string.sdi_type5);
				break;
			case 6:
				path = "" + getResources().getString(R.string.sdi_type6);
				break;
			case 7:
				path = "" + getResources().getString(R.string.sdi_type7);
				break;
			case 8:
				path = "" + getResources().getString(R.string.sdi_type8);
				break;
			case 9:
				path = getResources().getString(R.string.sdi_speed) + " " + pService.nMaxSpeed + prefix_end + " "
						+ getResources().getString(R.string.sdi_type9);
				break;
			case 10:
				path = "" + getResources().getString(R.string.sdi_type10);
				break;
			case 11:
				path = "" + getResources().getString(R.string.sdi_type11);
				break;
			case 12:
				path = "" + getResources().getString(R.string.sdi_type12);
				break;
			case 13:
				path = "" + getResources().getString(R.string.sdi_type13);
				break;
			case 14:
				path = getResources().getString(R.string.sdi_speed) + " " + pService.nMaxSpeed + prefix_end + " "
						+ getResources().getString(R.string.sdi_type14);
				break;
			case 15:
				path = getResources().getString(R.string.sdi_speed) + " " + pService.nMaxSpeed + prefix_end + " "
						+ getResources().getString(R.string.sdi_type15);
				break;
			default:
				return;
			}
			break;

		// English order: the unit, the type name, then "The speed limit is" followed by the limit
		// and the per-hour unit.
		case 1:
			prefix = getResources().getString(R.string.ahead_en);
			prefix_end = getResources().getString(R.string.sdi_km);
			prefix_end_perhour = getResources().getString(R.string.sdi_kmperhour);
			if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1) {
				prefix_end = getResources().getString(R.string.sdi_mi);
				prefix_end_perhour = getResources().getString(R.string.sdi_mileperhour);
			}

			switch (pService.nType) {
			case 1:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type1)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 2:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type2)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 3:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type3)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 4:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type4)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 5:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type5)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 6:
				path = "" + getResources().getString(R.string.sdi_type6);
				break;
			case 7:
				path = "" + getResources().getString(R.string.sdi_type7);
				break;
			case 8:
				path = "" + getResources().getString(R.string.sdi_type8);
				break;
			case 9:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type9)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 10:
				path = "" + getResources().getString(R.string.sdi_type10);
				break;
			case 11:
				path = "" + getResources().getString(R.string.sdi_type11);
				break;
			case 12:
				path = "" + getResources().getString(R.string.sdi_type12);
				break;
			case 13:
				path = "" + getResources().getString(R.string.sdi_type13);
				break;
			case 14:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type14)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 15:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type15)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			default:
				return;
			}
			break;

		// Chinese resources replace the prefix and the distance units as well as the unit words.
		case 5:
			prefix = this.getString(R.string.ahead_zh);

			AUnits = this.getString(R.string.dist_voice_km_zh);
			BUnits = this.getString(R.string.dist_voice_m_zh);
			AUnits_MILE = this.getString(R.string.dist_voice_mile_zh);
			BUnits_FEET = this.getString(R.string.dist_voice_feet_zh);

			prefix_end = getResources().getString(R.string.sdi_km_zh);
			prefix_end_perhour = getResources().getString(R.string.sdi_kmperhour_zh);

			if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1) {
				prefix_end = getResources().getString(R.string.sdi_mi_zh);
				prefix_end_perhour = getResources().getString(R.string.sdi_mileperhour_zh);
			}

			switch (pService.nType) {
			case 1:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type1_zh)
						+ getResources().getString(R.string.sdi_speedis_zh) + " " + pService.nMaxSpeed
						+ prefix_end_perhour;
				break;
			case 2:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type2_zh)
						+ getResources().getString(R.string.sdi_speedis_zh) + " " + pService.nMaxSpeed
						+ prefix_end_perhour;
				break;
			case 3:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type3_zh)
						+ getResources().getString(R.string.sdi_speedis_zh) + " " + pService.nMaxSpeed
						+ prefix_end_perhour;
				break;
			case 4:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type4_zh)
						+ getResources().getString(R.string.sdi_speedis_zh) + " " + pService.nMaxSpeed
						+ prefix_end_perhour;
				break;
			case 5:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type5_zh)
						+ getResources().getString(R.string.sdi_speedis_zh) + " " + pService.nMaxSpeed
						+ prefix_end_perhour;
				break;
			case 6:
				path = "" + getResources().getString(R.string.sdi_type6_zh);
				break;
			case 7:
				path = "" + getResources().getString(R.string.sdi_type7_zh);
				break;
			case 8:
				path = "" + getResources().getString(R.string.sdi_type8_zh);
				break;
			case 9:
				path = prefix_end + getResources().getString(R.string.sdi_type9_zh)
						+ getResources().getString(R.string.sdi_speedis_zh) + " " + pService.nMaxSpeed
						+ prefix_end_perhour;
				break;
			case 10:
				path = "" + getResources().getString(R.string.sdi_type10_zh);
				break;
			case 11:
				path = "" + getResources().getString(R.string.sdi_type11_zh);
				break;
			case 12:
				path = "" + getResources().getString(R.string.sdi_type12_zh);
				break;
			case 13:
				path = "" + getResources().getString(R.string.sdi_type13_zh);
				break;
			case 14:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type14_zh)
						+ getResources().getString(R.string.sdi_speedis_zh) + " " + pService.nMaxSpeed
						+ prefix_end_perhour;
				break;
			case 15:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type15_zh)
						+ getResources().getString(R.string.sdi_speedis_zh) + " " + pService.nMaxSpeed
						+ prefix_end_perhour;
				break;
			default:
				return;
			}
			break;

		// Japanese resources replace the prefix and units. The limit follows the speed word
		// without a space.
		case 6:
			prefix = getString(R.string.ahead_ja);
			AUnits = this.getString(R.string.dist_voice_km_ja);
			BUnits = this.getString(R.string.dist_voice_m_ja);
			AUnits_MILE = this.getString(R.string.dist_voice_mile_ja);
			BUnits_FEET = this.getString(R.string.dist_voice_feet_ja);

			prefix_end = getResources().getString(R.string.sdi_km_jp);
			prefix_end_perhour = getResources().getString(R.string.sdi_kmperhour_jp);

			if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1) {
				prefix_end = getResources().getString(R.string.sdi_mi_jp);
				prefix_end_perhour = getResources().getString(R.string.sdi_mileperhour_jp);
			}

			switch (pService.nType) {
			case 1:
				path = getResources().getString(R.string.sdi_speed_jp) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type1_jp);
				break;
			case 2:
				path = getResources().getString(R.string.sdi_speed_jp) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type2_jp);
				break;
			case 3:
				path = getResources().getString(R.string.sdi_speed_jp) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type3_jp);
				break;
			case 4:
				path = getResources().getString(R.string.sdi_speed_jp) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type4_jp);
				break;
			case 5:
				path = getResources().getString(R.string.sdi_speed_jp) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type5_jp);
				break;
			case 6:
				path = "" + getResources().getString(R.string.sdi_type6_jp);
				break;
			case 7:
				path = "" + getResources().getString(R.string.sdi_type7_jp);
				break;
			case 8:
				path = "" + getResources().getString(R.string.sdi_type8_jp);
				break;
			case 9:
				path = getResources().getString(R.string.sdi_speed_jp) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type9_jp);
				break;
			case 10:
				path = "" + getResources().getString(R.string.sdi_type10_jp);
				break;
			case 11:
				path = "" + getResources().getString(R.string.sdi_type11_jp);
				break;
			case 12:
				path = "" + getResources().getString(R.string.sdi_type12_jp);
				break;
			case 13:
				path = "" + getResources().getString(R.string.sdi_type13_jp);
				break;
			case 14:
				path = getResources().getString(R.string.sdi_speed_jp) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type14_jp);
				break;
			case 15:
				path = getResources().getString(R.string.sdi_speed_jp) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type15_jp);
				break;
			default:
				return;
			}
			break;

		// Vietnamese resources replace the prefix and units. The layout is the same as the
		// Japanese branch.
		case 7:
			prefix = getString(R.string.ahead_ve);
			AUnits = this.getString(R.string.dist_voice_km_ve);
			BUnits = this.getString(R.string.dist_voice_m_ve);
			AUnits_MILE = this.getString(R.string.dist_voice_mile_ve);
			BUnits_FEET = this.getString(R.string.dist_voice_feet_ve);

			prefix_end = getResources().getString(R.string.sdi_km_ve);
			prefix_end_perhour = getResources().getString(R.string.sdi_kmperhour_ve);

			if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1) {
				prefix_end = getResources().getString(R.string.sdi_mi_ve);
				prefix_end_perhour = getResources().getString(R.string.sdi_mileperhour_ve);
			}

			switch (pService.nType) {
			case 1:
				path = getResources().getString(R.string.sdi_speed_ve) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type1_ve);
				break;
			case 2:
				path = getResources().getString(R.string.sdi_speed_ve) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type2_ve);
				break;
			case 3:
				path = getResources().getString(R.string.sdi_speed_ve) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type3_ve);
				break;
			case 4:
				path = getResources().getString(R.string.sdi_speed_ve) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type4_ve);
				break;
			case 5:
				path = getResources().getString(R.string.sdi_speed_ve) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type5_ve);
				break;
			case 6:
				path = "" + getResources().getString(R.string.sdi_type6_ve);
				break;
			case 7:
				path = "" + getResources().getString(R.string.sdi_type7_ve);
				break;
			case 8:
				path = "" + getResources().getString(R.string.sdi_type8_ve);
				break;
			case 9:
				path = getResources().getString(R.string.sdi_speed_ve) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type9_ve);
				break;
			case 10:
				path = "" + getResources().getString(R.string.sdi_type10_ve);
				break;
			case 11:
				path = "" + getResources().getString(R.string.sdi_type11_ve);
				break;
			case 12:
				path = "" + getResources().getString(R.string.sdi_type12_ve);
				break;
			case 13:
				path = "" + getResources().getString(R.string.sdi_type13_ve);
				break;
			case 14:
				path = getResources().getString(R.string.sdi_speed_ve) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type14_ve);
				break;
			case 15:
				path = getResources().getString(R.string.sdi_speed_ve) + pService.nMaxSpeed + prefix_end
						+ getResources().getString(R.string.sdi_type15_ve);
				break;
			default:
				return;
			}
			break;

		// Other languages use the English layout and keep the unit words chosen before the switch
		// from the speed setting.
		default:
			prefix = getResources().getString(R.string.ahead_en);

			switch (pService.nType) {
			case 1:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type1)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 2:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type2)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 3:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type3)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 4:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type4)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 5:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type5)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 6:
				path = "" + getResources().getString(R.string.sdi_type6);
				break;
			case 7:
				path = "" + getResources().getString(R.string.sdi_type7);
				break;
			case 8:
				path = "" + getResources().getString(R.string.sdi_type8);
				break;
			case 9:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type9)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 10:
				path = "" + getResources().getString(R.string.sdi_type10);
				break;
			case 11:
				path = "" + getResources().getString(R.string.sdi_type11);
				break;
			case 12:
				path = "" + getResources().getString(R.string.sdi_type12);
				break;
			case 13:
				path = "" + getResources().getString(R.string.sdi_type13);
				break;
			case 14:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type14)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			case 15:
				path = prefix_end + " " + getResources().getString(R.string.sdi_type15)
						+ " The speed limit is " + pService.nMaxSpeed + prefix_end_perhour;
				break;
			default:
				return;
			}
			break;
		}

		// Speech happens only for voice config type 2. The type is still stored below, so
		// SDIService can reset a 1 to 5 later.
		if (vn.cfg.nType == 2) {
			String dis_name = "";
			if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {

				if (pService.nDist >= 1000) {

					// The distance is truncated to one decimal in km. For example, 1020 m gives
					// 1.0, so nDistM is 10 and the text is "1" km, while 1250 m gives 1.2 and
					// "1.2".
					float fDistM = (int) (pService.nDist / 1000.0f * 10.0f) / 10.0f;
					int nDistM = (int) (fDistM * 10);
					if (nDistM % 10 != 0) {
						dis_name = fDistM + " " + AUnits + " " + prefix + " " + path;
					} else {
						dis_name = nDistM / 10 + " " + AUnits + " " + prefix + " " + path;
					}

				} else if (pService.nDist >= 100) { // 100m ~.
					// Hundreds are rounded down. For example, 580 m is spoken as 500.
					int nearDist = pService.nDist / 100;
					dis_name = (nearDist * 100) + " " + BUnits + " " + prefix + " " + path;
				} else { // 100m 이하.

					int nearDist = pService.nDist / 10;

					int blockDist = nearDist * 10;

					// Below 100 m the distance is rounded down to tens, and anything under 70 uses
					// the ahead2 phrase with no number. For example, 25 m gives 20, so it uses the
					// phrase.
					if (blockDist < 70) {
						dis_name = getString(R.string.ahead2) + " " + path;
					} else {
						dis_name = blockDist + " " + BUnits + " " + prefix + " " + path;
					}
				}

				// Every type that reaches this point is between 1 and 15, so the sdi_ahead prefix
				// is always added.
				if (pService.nType < 30) {
					dis_name = getString(R.string.sdi_ahead) + " " + dis_name;
				}

			} else {
				// Imperial units: 350 m and above is spoken in miles with precision by size. For
				// example, 1020 m gives 1.02 km times 0.6214, which is 0.63 miles with "%.2f".
				if (pService.nDist >= 350) {

					float fDist = pService.nDist / 1000.0f;

					if (fDist >= 100) {
						int nDist = (int) (fDist * 0.6214f);
						dis_name = String.format("%d ", nDist) + " " + AUnits_MILE;

					} else if (fDist >= 10) {
						float fDistM = fDist * 0.6214f;

						dis_name = String.format("%.1f ", fDistM) + " " + AUnits_MILE;

					} else {
						float fDistM = fDist * 0.6214f;

						dis_name = String.format("%.2f ", fDistM) + " " + AUnits_MILE;

					}
					dis_name = dis_name + " " + prefix + " " + path;

				} else {
					// Below 350 m the distance is rounded down to tens in place on pService, then
					// converted to feet. For example, 280 m gives 918 ft and 25 m becomes 20 m,
					// which is 65 ft.
					if (pService.nDist <= 0)
						pService.nDist = 0;

					if (pService.nDist >= 10) {
						int nearDist = pService.nDist / 10;
						int blockDist = nearDist * 10;
						pService.nDist = blockDist;

						int nDis = (int) (pService.nDist * 3.28084f);

						dis_name = String.format("%d ", nDis) + " " + BUnits_FEET;
						dis_name = dis_name + " " + prefix + " " + path;

					} else {
						int nDis = (int) (pService.nDist * 3.28084f);

						dis_name = String.format("%d ", nDis) + " " + BUnits_FEET;
						dis_name = dis_name + " " + prefix + " " + path;
					}
				}
				if (pService.nType < 30) {
					dis_name = getString(R.string.sdi_ahead) + " " + dis_name;
				}
			}

			// Speaks immediately, without checking whether TTS is already talking, unlike the
			// reroute and arrival messages.
			TTSEngine.getInstance().speak(dis_name);
		}

		sdiVoiceType = vn.cfg.nType;

		Log.i(AMapMainActivity.TAG, "SDI (" + nService + ") type = " + pService.nType + " :: "
				+ pService.nMaxSpeed + ", " + pService.nDist + " vnode :" + vn.bUse + ", type = " + vn.cfg.nType
				+ " [" + vn.cfg.nDist[0] + ", " + vn.cfg.nDist[1] + "]");
	}

	/**
	 * Takes the recent/favourite panel off the screen (it no longer gets the back key), then
	 * switches to the drive fragments while a route exists. The flag keeps out a call made while
	 * one runs.
	 */
	public void removeRecentNFavorite() {
		if (recentNFavoriteRemoving)
			return;

		recentNFavoriteRemoving = true;

		Fragment panel = getSupportFragmentManager().findFragmentByTag(AMapQuickRecentNFavoriteFragment.FRAGMENT_TAG);
		if (panel != null) {
			removeAllowingStateLossFragment(panel);
			onRecentNFavoriteListener = null;
		}

		// With a route, the fragment swap matches UpdateAMapFragment, except that the existing
		// drive fragment objects are added back instead of new ones.
		if (NativeNavi.nativeIsRoute()) {
			if ((andoFragment.isAdded()) && (routeDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(routeDriveFragment);
			} else if ((andoFragment.isAdded()) && (landRouteDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(landRouteDriveFragment);
			} else if ((andoFragment.isAdded()) && (landNoListRouteDriveFragment.isVisible())) {
				removeAllowingStateLossFragment(landNoListRouteDriveFragment);
			}

			if (!(routeDriveFragment.isAdded())) {
				addAllowingStateLossFragment(android.R.id.content, routeDriveFragment,
						"biz.fatos.AMapRouteDriveInfoFragment");
			}

			if (!(landRouteDriveFragment.isAdded())) {
				addAllowingStateLossFragment(android.R.id.content, landRouteDriveFragment,
						"biz.fatos.AMapLandRouteDriveInfoFragment");
			}

			if ((andoFragment.isAdded()) || (andoFragment.isVisible())) {
				removeAllowingStateLossFragment(andoFragment);
			}

			checkConfiguration();
		}

		// Guidance restarts, unless simulating, after the panel closes, and the current guidance
		// fragment is bound again before the guard is released.
		UpdateRGService();
		rgFragment.updateActivityListener();
		recentNFavoriteRemoving = false;
	}

	/**
	 * The map listener may still be null during onCreate. The compass refresh runs either way.
	 */
	public void setMainMapMode() {
		if (onFatosMapListener != null) {
			onFatosMapListener.setMapMode();
		}

		float viewAngle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle);
		onUpdateMapAngle(viewAngle);

	}

	public void setOnFatosMapListener(OnFatosMapListener mapListener) {
		this.onFatosMapListener = mapListener;
	}

	public void setOnMainActivityListener(OnMainActivityListener mainListener) {
		this.onMainActivityListener = mainListener;
	}

	public void setOnRecentNFavoriteListener(OnRecentNFavoriteListener recentFavListener) {
		this.onRecentNFavoriteListener = recentFavListener;
	}

	/**
	 * Ends and saves the current trip session, then opens the trip report with request code 2. The
	 * trip handle is -1 afterwards.
	 */
	public void showTripInfo() {
		NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
		NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
		ANaviApplication.m_TripHandle = -1;
		app.saveTrip();

		Intent tripInfo = new Intent(context, AMapTripInfoActivity.class);
		startActivityForResult(tripInfo, 2);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
	}

	/**
	 * Checks the location settings first. Updates are requested only when they pass. A resolvable
	 * problem opens the system dialog with REQUEST_CHECK_SETTINGS, and an unfixable one shows a
	 * toast and clears the flag.
	 */
	protected void startLocationUpdates() {
		LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, mLocationSettingsRequest)
				.setResultCallback(new ResultCallback<LocationSettingsResult>() {
					@Override
					public void onResult(LocationSettingsResult locationSettingsResult) {
						Status status = locationSettingsResult.getStatus();
						switch (status.getStatusCode()) {
						case LocationSettingsStatusCodes.SUCCESS:
							Log.i(TAG, "All location settings are satisfied.");
							LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest,
									AMapMainActivity.this);
							break;
						case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
							Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade "
									+ "location settings ");
							try {
								status.startResolutionForResult(AMapMainActivity.this, REQUEST_CHECK_SETTINGS);
							} catch (IntentSender.SendIntentException e) {
								Log.i(TAG, "PendingIntent unable to execute request.");
							}
							break;
						case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
							Toast.makeText(AMapMainActivity.this, "Location settings are inadequate, and cannot be "
									+ "fixed here. Fix in Settings.", Toast.LENGTH_LONG).show();
							mRequestingLocationUpdates = false;
						}
					}
				});
	}

	/**
	 * The flag is cleared only when the removal result arrives, not when the request is made.
	 */
	protected void stopLocationUpdates() {
		LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
				.setResultCallback(new ResultCallback<Status>() {
					@Override
					public void onResult(Status status) {
						mRequestingLocationUpdates = false;
					}
				});
	}

	/**
	 * Switches the engine back to ando guidance after arrival, despite what the log text says.
	 */
	private void resumeAndoGuidance() {
		Log.i(AMapMainActivity.TAG, "updateIsRouteUIUpdate nativeStartRouteGuidance :: ");
		NativeNavi.nativeStartAndoGuidance();
	}

	/**
	 * Creates the trip record, opens a session on the temporary trip file and starts it. The
	 * handle is kept in the application for showTripInfo and onDestroy.
	 */
	private void startTripSession() {
		app.createTrip(true);
		ANaviApplication.m_TripHandle = NativeNavi.nativeOpenTripSession(app.getTripTempFilePath()
				+ app.getTripTempFileName());
		NativeNavi.nativeTripSessionStart(ANaviApplication.m_TripHandle);

	}

	public void onMapReady() {
		int[] routeColor = new int[2];
		int[] borderColor = new int[2];

		routeColor[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
		routeColor[1] = Color.argb(255, 0, 0, 0);

		borderColor[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
		borderColor[1] = Color.argb(255, 0, 0, 0);

		NativeNavi.nativeMapSetRoutelineColor(ANaviApplication.m_MapHandle, 0, routeColor, borderColor);
		NativeNavi.nativeSetDrawSDILine(ANaviApplication.m_MapHandle, ANaviApplication.getAppSettingInfo().m_bSdiLine);
		FMInterface.GetInstance().FM_AutoSetMapCenter(true);
	}

	/**
	 * Runs on the main thread. Actions not listed here, such as RESTART_GPSSERVICE, fall through
	 * every branch and do nothing.
	 */
	BroadcastReceiver commandReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			final String action = intent.getAction();

			// Toggles simulation at speed 120, only while a route exists, and records that the
			// request came in.
			if (action.equals("MAIN_MENU_RESULT_SIMUL_START")) {
				simulStartRequested = true;
				if (NativeNavi.nativeIsRoute()) {
					if (app.IsSimulateMode()) {
						app.setSimulateMode(false);
						NativeNavi.nativeStopSimulation();
						NativeNavi.nativeStartRouteGuidance();
						if (mapFollowing) {
							mapMoveCurrnetPostion();
						}
					} else {
						app.setSimulateMode(true);
						NativeNavi.nativeSetSimulationSpeed(120);
						NativeNavi.nativeStartSimulation();
						if (mapFollowing) {
							mapMoveCurrnetPostion();
						}
					}
				}
			} else if (action.equals("RESULT_FINISH")) {
				Display display = ((WindowManager) AMapMainActivity.this.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();

				// Portrait gives a horizontal centre of 0.5. Landscape gives 0.725 with a route
				// and 0.5 without one. For example, 2400x1080 with a route uses 0.725.
				if (display.getWidth() <= display.getHeight()) {
					ANaviApplication.m_fScreenX = 0.5f;
				} else {
					if (NativeNavi.nativeIsRoute())
						ANaviApplication.m_fScreenX = 0.725f;
					else
						ANaviApplication.m_fScreenX = 0.5f;
				}

				if (mapFollowing) {
					mapMoveCurrnetPostion();
				}
				NativeNavi.nativeStartRouteGuidance();
			} else if (action.equals("EVPOPUP_FINISH")) {
				if (onMainActivityListener != null)
					onMainActivityListener.closeEvPopup();
			} else if (action.equals("TRIPINFO_FINISH")) {

				// Runs the application's arrival handling and then recentres the map on the
				// current position at the horizontal middle.
				app.ArriveGoal(AMapMainActivity.this.context);

				ANaviApplication.m_fScreenX = 0.5f;
				mapMoveCurrnetPostion();
			}
		}
	};

	/**
	 * Single-element arrays that receive the tilt and zoom level from nativeGetRouteGuidanceEx.
	 * They are shared by both message codes and then passed to updateGuidance as its angle and
	 * level.
	 */
	private float[] guidanceTilt = new float[1];
	private float[] guidanceLevel = new float[1];

	/**
	 * Receives guidance ticks. Code 0 is a real-GPS tick handled under guidanceLock, and code 1 is
	 * a simulated tick. Both fill the shared routeGuidanceInfo and do nothing when the engine
	 * returns false.
	 */
	class GuidanceHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				if (NativeNavi.nativeGetRouteGuidanceEx(routeGuidanceInfo, true, guidanceTilt, guidanceLevel)) {
					synchronized (guidanceLock) {
						updateGuidance(false, routeGuidanceInfo, guidanceTilt[0], guidanceLevel[0]);
					}
				}
				break;
			case 1:
				if (NativeNavi.nativeGetRouteGuidanceEx(routeGuidanceInfo, true, guidanceTilt, guidanceLevel)) {
					updateGuidance(true, routeGuidanceInfo, guidanceTilt[0], guidanceLevel[0]);
				}
				break;
			}
		}
	};

	/**
	 * Processes one guidance tick. It updates speed and compass, stores the position (real or
	 * simulated), refreshes the address and then chooses one of two paths. An off-route tick may
	 * start a reroute. Otherwise SDI alerts, a possible traffic reroute, turn-by-turn, dynamic
	 * zoom and arrival are handled.
	 */
	private synchronized void updateGuidance(boolean bSimulation, RouteGuidanceInfo rgi, float fMapAngle, float fMapLevel) {

		rgFragment.updateActivityListener();

		for (int i = 0; i < rgi.nSDIService; i++) {
			Log.i(AMapMainActivity.TAG, "SDI[" + i + "] TYPE=" + rgi.listSDIService[i].nType + ", MAX="
					+ rgi.listSDIService[i].nMaxSpeed + ", DIST=" + rgi.listSDIService[i].nDist + " m");
		}

		// A negative speed is shown as 0. The raw value still goes into the GPS log and to
		// SDIService.
		int nCarSpeed = rgi.nCarSpeed;
		if (nCarSpeed < 0)
			nCarSpeed = 0;

		if (routeDriveFragment.isVisible() || landRouteDriveFragment.isVisible() || andoFragment.isVisible()
				|| landNoListRouteDriveFragment.isVisible() || poiViewFragment.isVisible()
				|| evViewFragment.isVisible()) {
			String strCarSpeed = Integer.toString(nCarSpeed);
			app.m_nCurrentSpeed = nCarSpeed;

			// Speed unit 0 shows the speed as reported. Unit 1 converts it, for example 100
			// becomes 62.
			if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 0) {
				rgFragment.updateCurSpeed(Integer.toString(nCarSpeed));
			} else {
				int nSpeed = (int) (nCarSpeed * 0.6214f);

				rgFragment.updateCurSpeed(Integer.toString(nSpeed));
			}

			float fMapViewAngle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle);
			onUpdateMapAngle(fMapViewAngle);
		}
		boolean bIsRoute;

		RgDataContext rgd = app.rgData();
		synchronized (timeLock) {
			lastGpsTime = System.currentTimeMillis();
		}

		// Counts as a route only when the engine has one and the route data holds at least one
		// context. Without one, a GPS status of 0 sets the angle to -1.
		bIsRoute = (NativeNavi.nativeIsRoute() && (rgd.m_nContextCount > 0));
		if (!bIsRoute) {
			if (rgi.eGpsStatus == 0) {
				rgi.nAngle = -1;
			}
		}

		if (lastGuidanceTime == 0) {
			lastGuidanceTime = lastGpsTime;
		} else {
			lastGuidanceTime = lastGpsTime;
		}

		AMapPositionManager.setValidGPS(rgi.eGpsStatus);

		if (!bSimulation) {
			// -180 in either coordinate marks a tick without a position, and real ticks stop here
			// before anything is stored or rerouted.
			if (rgi.fLonX == -180.0)
				return;

			if (rgi.fLatY == -180.0)
				return;

			AMapPositionManager.setCurrentLocation(rgi.fLonX, rgi.fLatY, rgi.nAngle);

			AMapPositionManager.setViaLocation(rgi.wpVia.x, rgi.wpVia.y);

			// Once the engine reports any GPS status other than 0, fused location updates stop,
			// and nothing here starts them again while the activity runs.
			if (0 != rgi.eGpsStatus) {
				if (mRequestingLocationUpdates) {
					mRequestingLocationUpdates = false;
					if (mGoogleApiClient.isConnected()) {
						stopLocationUpdates();
					}
				}
			}

			synchronized (gpsLogQueue) {
				if (gpsLogQueue != null) {
					gpsLogInfo = new GpslogInfo();
					gpsLogInfo.dLon = rgi.fLonX;
					gpsLogInfo.dLat = rgi.fLatY;
					gpsLogInfo.nAngle = rgi.nAngle;
					gpsLogInfo.nSpeed = rgi.nCarSpeed;
					gpsLogInfo.nMapmatchingCode = 1;
					gpsLogInfo.nMeasurement = 3;
					gpsLogQueue.clear();
					gpsLogQueue.offer(gpsLogInfo);
				}
			}
		} else {
			// Simulated positions are kept apart from the real one and are not logged to the
			// queue.
			AMapPositionManager.setSimulLocation(rgi.fLonX, rgi.fLatY, rgi.nAngle);
		}

		if (rgi.fLatY != -180.0) {
			// The geocode runs once per arming of needAddressUpdate and only while a drive or ando
			// fragment is visible. The cached address is then shown again on every tick with the
			// latest road name.
			if (((needAddressUpdate) && (routeDriveFragment.isVisible()))
					| ((needAddressUpdate) && (landRouteDriveFragment.isVisible()))
					| ((needAddressUpdate) && (andoFragment.isVisible()))
					| ((needAddressUpdate) && (landNoListRouteDriveFragment.isVisible()))) {
				currentAddress = AMapGoogleSearchUtil.getAddress(rgi.fLatY, rgi.fLonX);
				rgFragment.updateCurDongName(currentAddress, rgi.szRoadName);
				needAddressUpdate = false;
			}
			if ((routeDriveFragment.isVisible()) || (landRouteDriveFragment.isVisible())
					|| (andoFragment.isVisible()) || (landNoListRouteDriveFragment.isVisible())) {
				rgFragment.updateCurDongName(currentAddress, rgi.szRoadName);
			}
		}

		// 경로이탈
		if (!bSimulation && rgi.nStatus == 2 && NativeNavi.nativeIsRoute() && reRouteInProgress == false) {
			// Off-route (status 2) on a real route with no reroute running: the reroute phrase is
			// spoken if TTS is idle and the string is not empty. The request waits until more than
			// 3000 ms have passed since the last one finished, and until no new route summary is
			// pending.
			if (TTSEngine.getInstance() != null && !TTSEngine.getInstance().isSpeaking()
					&& !getString(R.string.reRoute).equals("")) {
				String szRerouteVoice = getString(R.string.reRoute);
				TTSEngine.getInstance().speak(szRerouteVoice);
			}

			if ((System.currentTimeMillis() - m_uTickReRoute_ThreeSec) > 3000) {
				if (ANaviApplication.m_bNewRouteSummary == false) {
					synchronized (reRouteLock) {
						requestReRoute(rgi.fLatY, rgi.fLonX, rgi.nAngle, AMapPositionManager.getDestLatY(),
								AMapPositionManager.getDestLongX(), 1);
					}
				}
			}
		} else {
			// On ticks that are not off-route, the SDI list is handled first, even when no route
			// exists.
			SDIService(rgi.nSDIService, rgi.listSDIService, rgi.nCarSpeed);

			if (bIsRoute) {
				// Only the first route context is used for link data.
				RouteData rd = rgd.getAt(0);

				if (rd != null) {
					// A traffic reroute needs status 4, real GPS with a fix, no SDI ahead, a link
					// category other than 5, at least 300 m left and at least 300 m already driven
					// on the current link. It also needs five minutes since the last traffic
					// reroute and a valid destination.
					if (rgi.nStatus == 4) {
						if ((!bSimulation) && rgi.eGpsStatus != 0) {
							if (rgi.nSDIService <= 0) {
								if (rgi.nLinkCate != 5) {
									if (rgi.nServiceLinkRemainderDist >= 300 && rgi.nServiceLinkIndex >= 0
											&& rgi.nServiceLinkIndex < rd.nServiceLinkCount) {
										// The distance driven into the link is its length minus
										// the remainder. For example, length 1000 m and remainder
										// 600 m give 400 m, which qualifies.
										int nDiffDist = rd.pServiceLink[rgi.nServiceLinkIndex].slinkInfo.nLength
												- rgi.nServiceLinkRemainderDist;
										if (nDiffDist >= 300)
										{
											if ((System.currentTimeMillis() - m_uTickReRoute) > (5 * 60 * 1000)) // 5분
											{
												if (reRouteInProgress == false) {
													double dEndLatY = AMapPositionManager.getDestLatY();
													double dEndLonX = AMapPositionManager.getDestLongX();

													if (AMapPositionManager.isVaildPoint(dEndLatY, dEndLonX) == true) {

														if (TTSEngine.getInstance() != null
																&& !TTSEngine.getInstance().isSpeaking()
																&& !getString(R.string.TrafficReroute).equals("")) {
															String szRerouteVoice = getString(R.string.TrafficReroute);
															TTSEngine.getInstance().speak(szRerouteVoice);
														}

														synchronized (reRouteLock) {
															m_uTickReRoute = System.currentTimeMillis();
															requestReRoute(rgi.fLatY, rgi.fLonX, rgi.nAngle, dEndLatY,
																	dEndLonX, 3);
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

					Log.i(AMapMainActivity.TAG, " routeData :: " + rd);
					// Turn-by-turn runs only for a link index inside the route, so both sl and,
					// before the last link, nsl are valid.
					if ((rgi.nServiceLinkIndex < rd.nServiceLinkCount) && rgi.nServiceLinkIndex >= 0) {

						if (((routeDriveFragment.isVisible()) || (landRouteDriveFragment.isVisible())
								|| (landNoListRouteDriveFragment.isVisible()))) {
							// The total remaining distance and time, and the progress against the
							// route length, appear only on the drive fragments.
							rgFragment.updateTimeNDist(rgi.nTotalRemainderDist, rgi.nTotalRemainderTime);
							rgFragment.updateDistProgress(rgi.nTotalRemainderDist, rd.nLength);
						}

						SERVICE_LINK sl = rd.pServiceLink[rgi.nServiceLinkIndex];
						SERVICE_LINK nsl = null;

						if (rgi.nServiceLinkIndex < rd.nServiceLinkCount - 1) {
							nsl = rd.pServiceLink[rgi.nServiceLinkIndex + 1];
						}

						// On the last link the list stays on that index. Otherwise it moves to the
						// next index, and the next-turn panel shows that link's type, length and
						// angle.
						if (rgi.nServiceLinkIndex == rd.nServiceLinkCount - 1) {
							// last_idx
							rgFragment.updateServiceLinkIdx(rgi.nServiceLinkIndex, false);
						} else if (rgi.nServiceLinkIndex < rd.nServiceLinkCount - 1
								&& rgi.nServiceLinkIndex >= 0) {
							rgFragment.updateServiceLinkIdx(rgi.nServiceLinkIndex + 1, false);

							if ((routeDriveFragment.isVisible() || landRouteDriveFragment.isVisible())
									|| (landNoListRouteDriveFragment.isVisible())) {
								rgFragment.updateNextTbt(nsl.slinkInfo.nType, nsl.slinkInfo.nLength,
										rgi.nServiceLinkRemainderDist, nsl.slinkInfo.nAngleIndex);
							}
							// next_idx
						} else {
							Assert.assertTrue(true);
						}

						if ((routeDriveFragment.isVisible()) || (landRouteDriveFragment.isVisible())
								|| (landNoListRouteDriveFragment.isVisible())) {

							// The current turn uses this link's type and the distance left on it.
							// A destination link (type 50) shows the goal name instead of the link
							// strings.
							rgFragment.updateCurTbt(sl.slinkInfo.nType, rgi.nServiceLinkRemainderDist,
									sl.slinkInfo.nAngleIndex);

							if (sl.slinkInfo.nType == 50) { // 목적지
								rgFragment.updateCurTbtCrossName("", AMapPositionManager.getGoalName());
							} else {
								rgFragment.updateStringLink(sl, rgi.nServiceLinkRemainderDist, rgi.szDirText,
										rgi.szTurnText);
							}

							// Under 2100 m to the turn, turn-by-turn is enabled with voice.
							// Farther away it stays visible without voice.
							if (rgi.nServiceLinkRemainderDist < 2100) {
								onMainActivityListener.enableTBT(true, true);
							} else {
								onMainActivityListener.enableTBT(true, false);
							}

							// Dynamic zoom applies the engine's tilt and level only when the map
							// is not following, the map mode is not 1, mapStatus is not 5, the
							// setting is on and no reroute is running.
							if ((!mapFollowing) && (app.m_nCurMapMode != 1)
									&& (mapStatus != 5)
									&& (ANaviApplication.getAppSettingInfo().m_bDynamicZoom)) {
								// Dynamic Zoom
								if (!reRouteInProgress)
									setMapTiltLevel(fMapAngle, fMapLevel);
							}

							// Arrival is checked only on real ticks. Simulated drives end through
							// routeListener.OnRouteComplete.
							if (!bSimulation) {
								checkArrival(sl, rgi.nServiceLinkRemainderDist);

							}
						}

						AMapPositionManager.setRgStatus(true);

					}

				}

			}

		}

	}

	/**
	 * The engine's route events. Its end of a simulated drive is the arrival there, as checkArrival
	 * finds a real drive's on its ticks: the route ends, and the report opens on a trip that was
	 * started (a simulation alone records none).
	 */
	private final NaviCallback.OnRouteListener routeListener = new NaviCallback.OnRouteListener() {
		@Override
		public void OnRouteComplete() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only simulation arrival is handled here. The report opens only when a trip
					// session handle exists and the report is not already showing.
					if (app.IsSimulateMode()) {
						rgFragment.updateRouteCancel(false);
						resumeAndoGuidance();
						if (!TTSEngine.getInstance().isSpeaking()) {
							TTSEngine.getInstance().speak(getResources().getString(R.string.string_arrived_destination));
						}
						if (ANaviApplication.m_TripHandle != ANaviApplication.INIT_TRIP_HANDLE
								&& !app.isTripReportActivityVisible()) {
							showTripInfo();
						}
					}
				}
			});
		}

		@Override
		public void OnInitializeStatus(int status, String statusStr) {
		}

		@Override
		public void OnRouteStart(int routeResult, int routeType, String strMsg, boolean isGuidance) {
		}

		@Override
		public void OnRouteResult(int routeType, int routeResult, RgDataContext rgContext, boolean isGuidance) {
		}

		@Override
		public void OnRouteCancel() {
		}

		@Override
		public void OnRouteViaComplete(String strMsg) {
		}
	};

	/**
	 * Arrival is declared on the destination link once less than 75 m remain. The route display is
	 * cancelled, ando guidance resumes, the arrival phrase is spoken if TTS is idle, and the trip
	 * report opens unless it is already visible.
	 */
	private void checkArrival(SERVICE_LINK sl, int nServiceLinkRemainderDist) {
		if (sl.slinkInfo.nType == 50) { // 목적지
			if (nServiceLinkRemainderDist < 75) {
				rgFragment.updateRouteCancel(false);

				resumeAndoGuidance();

				if (!TTSEngine.getInstance().isSpeaking()) {
					String szPOIVoice = getResources().getString(R.string.string_arrived_destination);
					TTSEngine.getInstance().speak(szPOIVoice);
				}

				if (!app.isTripReportActivityVisible()) {
					showTripInfo();
				}
			}
		}
	}

	/**
	 * In map mode 0 the engine tilt is used, except for service type 9, which stays flat. Other
	 * map modes are flat as well. The zoom level is the same at the start and the end of the
	 * animation.
	 */
	private void setMapTiltLevel(float fTiltAngle, float fZoomLevel) {
		m_MapAnimation.Reset();

		if (app.m_nCurMapMode == 0)
		{
			if (ANaviApplication.getRoutePathInfo().m_nServiceType == 9) {
				m_MapAnimation.setTilt(0);
				m_MapAnimation.setLevel(fZoomLevel, fZoomLevel);
			} else {
				m_MapAnimation.setTilt(fTiltAngle);
				m_MapAnimation.setLevel(fZoomLevel, fZoomLevel);
			}
		}
		else
		{
			m_MapAnimation.setTilt(0);
			m_MapAnimation.setLevel(fZoomLevel, fZoomLevel);
		}

		if (onFatosMapListener != null) {
			onFatosMapListener.onMapAnimation(m_MapAnimation);
		}
	}

	/**
	 * True from the start of requestReRoute until applyGRouteData or a messageHandler error clears
	 * it. While it is true, off-route and traffic rerouting and dynamic zoom are held back.
	 */
	private boolean reRouteInProgress = false;

	/**
	 * Fills routePathInfo with the given start, end, heading and request type (1 off-route, 2
	 * manual, 3 traffic), then calls findPathData. The result reaches applyGRouteData, and error
	 * code 1 reaches messageHandler.
	 */
	private synchronized void requestReRoute(double reRoutingStartLatY, double reRoutingStartLonX, int nAngle, double reRoutingEndLatY, double reRoutingEndLonX, int nReRouteType) {
		onAutoScaleDelay(true);
		reRouteInProgress = true;

		// set route type information by user options
		routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());

		routePathInfo.reqType = nReRouteType;

		// set start and destination point
		routePathInfo.startX = reRoutingStartLonX;
		routePathInfo.startY = reRoutingStartLatY;
		routePathInfo.endX = reRoutingEndLonX;
		routePathInfo.endY = reRoutingEndLatY;
		routePathInfo.angle = nAngle;

		Log.i("AMAP", "### reRoute : " + nAngle);

		// In lab test mode 1, a start or end in the Korea area while the Google API setting is on
		// shows a toast and turns the setting off before the request is sent.
		if (ANaviApplication.getAppSettingInfo().m_nLabTest == 1) {
			if ((AMapPositionManager.isKoreaArea(reRoutingStartLatY, reRoutingStartLonX)
					|| (AMapPositionManager.isKoreaArea(reRoutingEndLatY, reRoutingEndLonX))) && app.isM_bSettingGoogleAPI()) {
				FatosToast.ShowFatosYellow(context.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));
				app.setM_bSettingGoogleAPI(false);
			}
		}

		// set default direction option
		routePathInfo.directionOption = 1;

		// set default searching option
		routePathInfo.searchOption = 0;

		// set via route option
		routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

		double fStartX = routePathInfo.startX;
		double fStartY = routePathInfo.startY;

		double fEndX = routePathInfo.endX;
		double fEndY = routePathInfo.endY;

		// The end point is passed for both goal pairs, so the stored goal becomes the reroute end.
		AMapPositionManager.setRoutePosition(fStartY, fStartX, fEndY, fEndX, fEndY, fEndX);

		// As in route(), the thread only posts findPathData to the UI thread, and exceptions while
		// posting are swallowed.
		new Thread() {
			@Override
			public void run() {
			try {
				((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
						// find route data
						routeApi.findPathData(routePathInfo, new ANaviApplication.RouteListenerCallback() {
							@Override
							public void onRouteStart() {
								// route searching start
							}

							@Override
							public void onErrorCode(int nErrCode) {
								// Error code 1 travels through sendRouteMessage, so messageHandler
								// clears reRouteInProgress and shows the message on the main
								// thread.
								if (nErrCode == 1)
									sendRouteMessage(MESSAGE_GOOGLE_ROUTE_INKOREA);
							}

							@Override
							public void onRouteData(ByteArrayOutputStream bs, boolean bCanceled) {
								// bs is null when the fetch failed; applyGRouteData then clears the reroute state.
								Log.d("params", String.valueOf(bs));
								routeStream = bs;
								applyGRouteData();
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
	 * A short-lived thread only queues the message. handleMessage then runs on the main looper.
	 */
	private void sendRouteMessage(final int message) {
		new Thread() {
				@Override
				public void run() {
					Message msg = messageHandler.obtainMessage(message);
					messageHandler.sendMessage(msg);
				}
		}.start();
	}

	/**
	 * Used for a fresh route. The progress dialog closes whatever the result. On success
	 * simulation stops, the recent/favourite panel is removed, guidance starts at link 0 and a
	 * trip session begins.
	 */
	private void applyRouteData() {
		boolean isSucceeded = setRouteData(routeStream);

		if (routeProgressDialog != null) {
			if (routeProgressDialog.isShowing()) {
				routeProgressDialog.dismiss();
			}
		}

		if (isSucceeded) {
			NativeNavi.nativeStopSimulation();
			app.setSimulateMode(false);

			// The panel is removed, and the drive fragments added by removeRecentNFavorite, before
			// guidance starts, so the first ticks already have a drive fragment.
			removeRecentNFavorite();

			Log.i(AMapMainActivity.TAG, "#### updateGRouteData - nativeStartRouteGuidance");
			NativeNavi.nativeStartRouteGuidance();
			rgFragment.updateServiceLinkIdx(0, true);
			startTripSession();
		}
	}

	/**
	 * Used for reroutes. Success restarts guidance from link 0 without a new trip session. The
	 * reroute flag and the 3000 ms stamp are reset in both cases.
	 */
	private void applyGRouteData() {
		boolean isSucceeded = setRouteData(routeStream);

		if (isSucceeded) {
			NativeNavi.nativeStopSimulation();
			app.setSimulateMode(false);
			Log.i(AMapMainActivity.TAG, "#### updateGRouteData - nativeStartRouteGuidance");
			NativeNavi.nativeStartRouteGuidance();
			rgFragment.updateServiceLinkIdx(0, true);
		}

		reRouteInProgress = false;
		m_uTickReRoute_ThreeSec = System.currentTimeMillis();
	}

	/**
	 * Hands the route bytes to the engine and stores the new route data only when the engine
	 * reports it complete. A null stream or any exception returns false.
	 */
	private boolean setRouteData(ByteArrayOutputStream byteArrayOutputStream) {
		boolean result = false;
		int serviceType;
		// The route source maps 0, 2 and 3 to themselves and 4 to 6. Every other value, including
		// 1, maps to 1.
		switch (AMapPositionManager.getRpSource()) {
		case 0:
			serviceType = 0;
			break;
		case 2:
			serviceType = 2;
			break;
		case 3:
			serviceType = 3;
			break;
		case 4:
			serviceType = 6;
			break;
		default:
			serviceType = 1;
			break;
		}

		try {
			RgDataContext rgd = new RgDataContext();
			boolean isComplete = NativeNavi.nativeSetRoute(serviceType, true, byteArrayOutputStream.toByteArray(),
					byteArrayOutputStream.size(), rgd);

			if (isComplete) {
				app.setRgData(rgd);
				result = true;
			}
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Each field changes only when its key is present. A null bundle, as on a first start, leaves
	 * all three defaults.
	 */
	private void restoreSavedState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.keySet().contains(KEY_REQUESTING_LOCATION_UPDATES)) {
				mRequestingLocationUpdates = savedInstanceState.getBoolean(KEY_REQUESTING_LOCATION_UPDATES);
			}

			if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
				m_WPSLocation = savedInstanceState.getParcelable(KEY_LOCATION);
			}

			if (savedInstanceState.keySet().contains(KEY_LAST_UPDATED_TIME_STRING)) {
				mLastUpdateTime = savedInstanceState.getString(KEY_LAST_UPDATED_TIME_STRING);
			}

		}
	}

	/**
	 * Holds the activity weakly, so a pending search reply does not keep a destroyed activity
	 * alive. A reply that arrives after collection is dropped.
	 */
	static class ActivityMessageHandler extends Handler {
		private final WeakReference<AMapMainActivity> activityRef;

		ActivityMessageHandler(AMapMainActivity activity) {
			this.activityRef = new WeakReference<AMapMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AMapMainActivity activity = activityRef.get();

			if (activity != null) {
				activity.handleEvResult(msg);
			}
		}
	};

	/**
	 * The result string must be present, because it is compared with equals. A reply without the
	 * picked station opens no popup and counts as a failed search.
	 */
	private void handleEvResult(Message msg) {
		Bundle retData = msg.getData();
		String result = retData.getString("result");
		new ArrayList<Object>();

		// Success also needs a non-empty EV result list. A success reply with no data ends in the
		// failure branch below.
		if (result.equals("success_evware_result") && !app.getEVWareSearchData().isEmpty()) {
			if (searchDialog != null) {
				if (searchDialog.isShowing()) {
					searchDialog.dismiss();
				}
			}

			Display display = ((WindowManager) AMapMainActivity.this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

			// In landscape the map is re-anchored on the world point found at 10% of the screen
			// height in map mode 0, or 20% in other modes, before the popup activity opens.
			if (display.getWidth() > display.getHeight()) {
				if (app.m_nCurMapMode == 0)
				{
					NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle, 0.5f, 0.1f, mapPosWorld);
				} else {
					NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle, 0.5f, 0.2f, mapPosWorld);
				}
				NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, mapPosWorld[0],
						mapPosWorld[1]);
			}
			app.showEvPopup(true);
			Intent evPickerInfo = new Intent(context, AMapEVPickerInfoActivity.class);
			startActivity(evPickerInfo);
		} else if (result.equals("timeout_result")) {
			if (searchDialog != null) {
				if (searchDialog.isShowing()) {
					searchDialog.dismiss();
				}
			}
			Toast.makeText(getApplicationContext(), "The network connection failed", Toast.LENGTH_LONG).show();
		} else if (result.equals("fail_map_result")) {
			if (searchDialog != null) {
				if (searchDialog.isShowing()) {
					searchDialog.dismiss();
				}
			}
			Toast.makeText(getApplicationContext(), result, Toast.LENGTH_LONG).show();
		} else {
			if (searchDialog != null) {
				if (searchDialog.isShowing()) {
					searchDialog.dismiss();
				}
			}
			Toast.makeText(getApplicationContext(), context.getResources().getString(R.string.string_evsearch_failed_server), Toast.LENGTH_SHORT).show();
		}
	}

}
