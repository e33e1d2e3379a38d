package biz.garvoza.fminterface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.exlib.CustomProgressDialog;
import biz.garvoza.exlib.SweetAlert.SweetNoAniAlertDialog;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviCallback;
import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.rgdata.DIRECTION_SIGN_INFO;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.rgdata.SDI_SERVICE;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.list.lastRouteDataItem;
import biz.garvoza.newanavi.manager.AMapFatosSearchUtil;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.service.GPSService;
import biz.garvoza.tts.TTSEngine;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener {
	/**
	 * what codes handled by routeFailHandler.
	 */
	public static final int MESSAGE_ROUTE_FAILED = 1;
	public static final int MESSAGE_GOOGLE_ROUTE_INKOREA = 2;

	public static final String TAG = "AMAP::" + FMBaseActivity.class.getSimpleName();

	public static OnFatosMapListener 				onFatosMapListener = null;
	public static OnTNaviListener 					onTNaviListener = null;
	public static OnMainActivityListener			onMainActivityListener;

	private static AMapRGFragment					rgFragment = null;

	private static long lastUpdateTime = 0;

	private static long addrSearchIntervalMs = 15 * 1000;//주기(ms) : 15초
	private static long reRouteInterval = 15 * 1000;//주기(ms) : 15초
	protected static final String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";
	protected static final String KEY_LOCATION = "location";
	protected static final String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
	//FATOS CONTEXT
	public static final String FATOS_PACKAGENAME = "biz.fatos.anavi";
	public static final String FATOS_CLASSNAME = "biz.fatos.newanavi.splash.FatosSplashActivity";
	//현재 시간
	public static long m_uTickReRoute = 0;
	public static long m_uTickAutoScale = 0;
	public static long m_uTickReRoute_ThreeSec = 0;

	public static boolean m_bNightMode = false;
	//500m 재탐색 플래그
	public static boolean m_b500mReroute = false;
	//재탐색 횟수 카운트
	public static int m_nReRouteCount = 0;
	//재탐색 리셋 횟수 카운트
	public static int m_nReRouteCycleCount = 0;

	/**
	 * Locale codes accepted by the app.
	 */
	public static final String[] LOCALE_NAME_LIST = { "ko", "en", "de", "fr", "nl","zh","ja","vi","th","in"};

	public static RouteGuidanceInfo m_rgInfo = new RouteGuidanceInfo();

	private static PathPointInfo pathPointInfo;

	//changeMapAerialMode 모드
	public static final int MAPMODE_AIR_ON_BUILDING_ON = 0;
	public static final int MAPMODE_AIR_ON_BUILDING_OFF = 1;
	public static final int MAPMODE_AIR_OFF_BUILDING_ON = 2;
	public static final int MAPMODE_AIR_ROAD_ON_BUILDING_OFF = 3;

	public static final double MAP_DEFAULT_DPI = 237.36688901361114;
	//경로 탐색 객체
	private static Route route = null;

	private static boolean autoReceiverRegistered = false;
	private static boolean autoScaleLocked = false;
	//MapMoveMode
	private static boolean mapMoveMode = false;

	public static FMKSLinkData fmksLinkData;

	// progress dialog
	private CustomProgressDialog progressDialog;
	SweetNoAniAlertDialog alertDialog;

	private AMapFatosSearchUtil fatosSearchUtil;
	private AMapGoogleSearchUtil googleSearchUtil;

	private Locale locale;
	private ByteArrayOutputStream routeStream;
	boolean statusFlag;
	private boolean simulStarted;

	public OnRecentNFavoriteListener onRecentNFavoriteListener = null;

	private ANaviApplication naviApp;
	private Context context;

	private MapAnimation mapAnimation = new MapAnimation();
	private int[] coordBuffer = new int[2];
	private int[] endCoords = new int[2];
	private double[] angleBuffer = new double[2];

	private Object lock = new Object();

	private long lastGuidanceTime = 0;
	private final Handler reRouteHandler = new Handler();
	private volatile boolean needAddrSearch = true;
	private String curAddress = "";
	private final Handler guidanceHandler = new Handler();
	private volatile boolean hybridStatusPending = true;
	private Object lock2 = new Object();
	private MediaPlayer alertPlayer = null;
	private MediaPlayer alertPlayer2 = null;
	private MediaPlayer alertPlayer3 = null;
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
	DIRECTION_SIGN_INFO directionSignInfo = new DIRECTION_SIGN_INFO();
	int lastDirectionSignId = -1;
	private NaviHandler naviHandler = null;
	private NaviCallback naviCallback = null;
	private Intent gpsServiceIntent = null;
	private OnFatosMapBaseActivityListener mapBaseListener = null;
	private boolean isPortrait = true;
	private long lastEventTime = 0;
	private volatile boolean isRouteRequesting = false;
	private int mapStatus = -1;
	private Object sensorLock = new Object();
	private float[] sensorValues = new float[1];
	private float[] prevSensorValues = new float[1];

	/**
	 * Sets needAddrSearch every addrSearchIntervalMs and re-posts itself. Removing first keeps a
	 * single pending copy even if run is triggered twice.
	 */
	private final Runnable addrSearchRunnable = new Runnable() {
		@Override
		public void run() {
			needAddrSearch = true;
			reRouteHandler.removeCallbacks(FMBaseActivity.this.addrSearchRunnable);
			reRouteHandler.postDelayed(FMBaseActivity.this.addrSearchRunnable, addrSearchIntervalMs);
		}
	};

	/**
	 * Same self-rescheduling pattern as addrSearchRunnable, raising hybridStatusPending every
	 * reRouteInterval.
	 */
	private final Runnable guidanceRunnable = new Runnable() {
		@Override
		public void run() {
			hybridStatusPending = true;
			guidanceHandler.removeCallbacks(FMBaseActivity.this.guidanceRunnable);
			guidanceHandler.postDelayed(FMBaseActivity.this.guidanceRunnable, reRouteInterval);
		}
	};

	int prevGuideState = -2;
	int guideCount = 0;
	ArrayList<Long> tickList = new ArrayList<>();
	// 직전에 처리한 SDI 개수
	int sdiCount;
	private Handler uiHandler;
	final Handler routeFailHandler;
	private RgDataContext rgDataContext;
	private long lastRgTime;
	BroadcastReceiver naviEventReceiver;

	int[] layerIds;
	boolean[] layerVisibility;

	public interface OnFatosMapBaseActivityListener {
		public void mapReady();
		public void updatePickerInfo(String oilName,int MaxOil, int MinOil);
		public void updateMapTouch(float x, float y);
	}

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
	public interface OnTNaviListener {
		public void routeResult();
	}
	public interface OnRecentNFavoriteListener {
		public void doBackkey();
	}

	public FMBaseActivity() {
		new ArrayList<>();
		String fatosPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/fatos";
		new String();
		new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
		new SimpleDateFormat("hh:mm", new Locale("en", "us"));
		sdiCount = 0;
		uiHandler = new Handler(Looper.getMainLooper());
		// Runs on the main looper so the toast can be shown. Both failure codes clear
		// isRouteRequesting and stamp m_uTickReRoute_ThreeSec; any other what is ignored. The
		// context field must be set before such a message arrives.
		routeFailHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message message) {
				int what = message.what;
				if (what != MESSAGE_ROUTE_FAILED) {
					if (what == MESSAGE_GOOGLE_ROUTE_INKOREA) {
						FatosToast.ShowFatosYellow(context.getResources()
								.getString(R.string.string_googleroutefail_inkorea_server_fatos));
						isRouteRequesting = false;
						m_uTickReRoute_ThreeSec = System.currentTimeMillis();
					}
				} else {
					FatosToast.ShowFatosYellow(context.getResources()
							.getString(R.string.string_getdirectionsfailed_server));
					isRouteRequesting = false;
					m_uTickReRoute_ThreeSec = System.currentTimeMillis();
				}
			}
		};
		new tripUserData();
		rgDataContext = null;
		lastRgTime = 0;
		// 모의주행 시작/종료, 화면 복귀, GPS 서비스 재시작 등의 이벤트 처리
		naviEventReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context receiverContext, Intent intent) {
				String action = intent.getAction();
				// Acts only while a route exists. It toggles: an active simulation is stopped and
				// real guidance resumes; otherwise simulation starts at speed 120. simulStarted is
				// set whichever branch runs.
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
								// FATOS auto builds simulate the selected route index rather than
								// the default route.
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
					Display defaultDisplay = ((WindowManager) FMBaseActivity.this.getSystemService("window"))
							.getDefaultDisplay();
					if (!FatosBuildConfig.buildFATOSauto) {
						// Landscape with an active route shifts the screen X anchor to 0.725;
						// portrait or no route keeps it centred at 0.5. This branch only ever sets
						// isPortrait to false.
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
						// Auto builds are treated as landscape and leave m_fScreenX unchanged.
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
				} else if (action.equals("RESTART_GPSSERVICE") && gpsServiceIntent != null) {
					FMBaseActivity.this.stopService(gpsServiceIntent);
					gpsServiceIntent = new Intent(context, GPSService.class);
					FMBaseActivity.this.startService(gpsServiceIntent);
				}
			}
		};
		// Parallel arrays: layerVisibility[i] controls layer layerIds[i]. Keep both the same
		// length and order, since changeMapAerialMode indexes positions, not ids.
		layerIds = new int[]{5, 1, 8, 9, 6, 4};
		layerVisibility = new boolean[]{true, true, true, true, true, true};
	}

	public static String getFileSize(long fileS) {

		if (fileS <= 0) {
			return "0";
		}

		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// Picks the largest unit whose power of 1024 fits, e.g. 1536 gives log10(1536)/log10(1024)
		// ≈ 1.06, so 1 and "1.5 KB". Zero and negative sizes return "0" earlier because log10
		// there is not finite.
		int digitGroups = (int) (Math.log10(fileS) / Math.log10(1024));
		DecimalFormat decimalFormat = new DecimalFormat("#,##0.#");
		return decimalFormat.format(fileS / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}

	public static void setCopyrightLocation(int bottomPadding) {
		// Ignored unless the fragment exists and is visible.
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

	public boolean PlayVoice(VOICE_NODE voiceNode, int TTS_CATEGORY) {

		// Plays only when the engine exists and is idle; it does not queue. Returns false also
		// when the text is empty after HTML tags are removed.
		if (TTSEngine.getInstance() != null && TTSEngine.getInstance().isSpeaking() == false) {
			String ttsString = naviApp.RemoveHTMLTag(voiceNode.getVoiceText());

			if (ttsString.isEmpty())
				return false;
			TTSEngine.getInstance().speak(ttsString);

			return true;
		}

		return false;
	}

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
					// Matches a run of digits, a space and the whole word "byte", e.g. "size 2048
					// byte" gives "2048". A bare " byte" with no digits fails to parse, and the
					// catch below only logs it.
					Matcher m = Pattern.compile("[0-9]{0,100} \\bbyte\\b").matcher(s);

					if (m.find()) {

						String bytesize = m.group(0).replace(" byte", "");

						try {
							// Only positive sizes are added to the total.
							if (Long.parseLong(bytesize) > 0)
								tSize += Long.parseLong(bytesize);
						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Every line containing "byte" is kept, even when no size was matched; all other
				// lines are dropped.
				stringBuffer.append(s + "\n");

			}

		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}

		return stringBuffer.toString();
	}

	public void SDIService(int count, SDI_SERVICE[] services, int speed) {
		boolean rgVisible = rgFragment != null && rgFragment.isVisible();

		// sdiCount holds the last non-zero count; a count of zero returns below without resetting
		// it.
		if (count > 0 && count != sdiCount) {
			// SDI 가 여러 개에서 하나로 줄면 두번째 안내를 지운다
			if (sdiCount > 1 && count == 1 && rgVisible) {
				if (rgFragment != null && rgFragment.isVisible()) {
					rgFragment.updateSDIServiceVol2(false, 0, 0, 0, 0, 0, 0, "", "");
				}
			}
			sdiCount = count;
		}

		// No SDI at all hides both slots and moves sdiState from 1 back to 5.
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

		// Only the first two entries have screen slots; entries from index 2 on are skipped.
		// services must hold at least count entries.
		for (int index = 0; index < count; index++) {
			// Type 0 hides the slot and resets sdiState; distance 0 below hides the slot but
			// leaves sdiState unchanged.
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
				// Only the first slot's handler receives the total count.
				playSDIService(count, services[index], speed);
			} else if (index == 1) {
				playSDIServiceVol2(services[index], speed);
			}
		}
	}

	public void SaveLastRouteData() {
		lastRouteDataItem item = new lastRouteDataItem();
		double destLatY = AMapPositionManager.getDestLatY();
		String coordX = "" + AMapPositionManager.getDestLongX();
		String coordY = "" + destLatY;
		// Search and fee options both come from the currently selected route index; the
		// destination coordinates are stored again as the front coordinates.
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

	public void changeMapAerialMode(int kind) {
		switch (kind) {
			case MAPMODE_AIR_ON_BUILDING_ON: {
				layerVisibility[5] = true;
				layerVisibility[0] = true;
				// Position 1 always follows the DEM setting, whatever the mode.
				layerVisibility[1] = ANaviApplication.getAppSettingInfo().m_bDEMMode;
				layerVisibility[2] = true;
				// Vietnam builds always hide position 3.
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
			// An unknown kind keeps the previous visibility but still pushes it and refreshes the
			// map.
			default:
				break;
		}

		NativeNavi.nativeMapSetVisibleBaseLayer(ANaviApplication.m_MapHandle, layerIds, layerVisibility);
		NativeNavi.nativeMapRefresh();
	}

	public void freeMemory() {
		System.runFinalization();
		Runtime.getRuntime().gc();
		System.gc();
	}



	public void drawGoalFlag(final double mapCenterX, final double mapCenterY) {
		// onFatosMapListener must be set before this is called. Pin index 6 is used for the goal
		// and 5 for the start.
		onFatosMapListener.onMapDrawPinImg(mapCenterX, mapCenterY, 6);
		naviApp.setMainMapOption(true, true, true, false);
	}

	public void drawStartFlag(final double mapCenterX, final double mapCenterY) {
		onFatosMapListener.onMapDrawPinImg(mapCenterX, mapCenterY, 5);
		naviApp.setMainMapOption(true, true, true, false);
	}
}
