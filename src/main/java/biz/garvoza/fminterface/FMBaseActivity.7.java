package biz.garvoza.fminterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.SensorEventListener;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.exlib.CustomProgressDialog;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeInterface;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.list.lastRouteDataItem;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.tripreport.AMapTripInfoActivity;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.tts.TTSEngine;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener {
	/**
	 * These listeners are static, so they are shared by every instance and the last setter wins.
	 */
	public static OnMainActivityListener onMainActivityListener = null;

	public static OnFatosMapListener onFatosMapListener = null;
	private OnFatosMapBaseActivityListener mapBaseListener = null;
	public OnRecentNFavoriteListener onRecentNFavoriteListener = null;
	public static OnTNaviListener onTNaviListener = null;
	private static AMapRGFragment rgFragment = null;

	private static PathPointInfo routePathInfo;
	private static Route route = null;

	private ByteArrayOutputStream routeStream;
	private ANaviApplication naviApp;
	private Context context;
	/**
	 * Set by the caller of routeVol2 and cleared inside the route callbacks, so it is written from
	 * more than one place and is volatile.
	 */
	private volatile boolean routing = false;

	/**
	 * Holds System.currentTimeMillis() from the moment a routeVol2 search reports an error.
	 */
	public static long m_uTickReRoute_ThreeSec = 0l;


	/**
	 * m_nDefaultLanguage is used as an index into this array, so the order of the entries fixes
	 * which language each setting value means; a value outside 0..9 throws
	 * ArrayIndexOutOfBoundsException in updateLocale.
	 */
	public static final String[] LOCALE_NAME_LIST = {
			"ko", "en", "de", "fr", "nl", "zh", "ja", "vi", "th", "in"
	};



	/**
	 * 액티비티를 WeakReference로 참조하는 핸들러
	 */
	static class MessageHandler extends Handler {
		/**
		 * The weak reference keeps queued messages from holding the activity; messages that arrive
		 * after it has been collected are dropped.
		 */
		private final WeakReference<FMBaseActivity> activityRef;

		MessageHandler(FMBaseActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		public void handleMessage(Message msg) {
			FMBaseActivity activity = activityRef.get();
			if (activity != null) {
				activity.handleAddrMessage(msg);
			}
		}
	}

	private Handler uiHandler;
	public void setMainMapMode() {
		if(onFatosMapListener != null)
			onFatosMapListener.setMapMode();
		double viewAngle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle);	// viewAngle(degree)
		onUpdateMapAngle((float) viewAngle);

	}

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
	 * The app-level UI mode is stored only when the fragment is visible.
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
	 * The trip session is ended, then closed, and the handle is reset to -1 so the closed handle
	 * is not reused; the trip is saved before the report opens with request code 2.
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



	protected void updateContinueRouteData(boolean bLocal) {
		PathPointInfo pathPointInfo = ANaviApplication.getRoutePathInfo();
		boolean bResult = true;
		// Service type 8 loads a route context, and every other type loads route data; only a
		// successful load goes on to start guidance.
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

		// Simulation is stopped and its flag cleared before real guidance starts.
		if (bResult) {
			NativeNavi.nativeStopSimulation();
			naviApp.setSimulateMode(false);
			NativeNavi.nativeStartRouteGuidance();

			// 경로 보기 완료
			onFatosMapListener.onMapDrawPinImg(routePathInfo.endX, routePathInfo.endY, 6);	// 6 : 도착지
			naviApp.setMainMapOption(true, true, true, false);

			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// When the fragment is missing or hidden, the guidance index, RG service and
					// TBT layout are all left unchanged.
					if(rgFragment != null && rgFragment.isVisible()) {


						rgFragment.updateServiceLinkIdx(0, true);    // 현재 안내 인덱스를 초기화 해야 한다.
						rgFragment.updateUIStatus();
						rgFragment.updateFixMapCenter();
						FMInterface.GetInstance().FM_StartRGService(onFatosMapListener);
						showTbtLayout(true);
					}
				}
			});
			if (!FatosBuildConfig.buildFATOSauto) {
				startTripSession();
			}


			naviApp.m_bSelectStartRG = true;
			int i = 0;


			// The list holds the start at index 0 and the goal at the last index, so only the
			// points in between get flags. Passing points get none, and each flag id is its list
			// index, set on both the sub map and the main map.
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
				// With no via points, flag ids 2 through 29 are cleared on both maps by moving
				// them to 0,0.
				for (i = 2; i < 30; i++) {
					NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapautoSubMap, 8, 0, 0, i);        // 삭제
					NativeNavi.nativeMapSetFlagPosWorld(ANaviApplication.m_MapHandle, 8, 0, 0, i);        // 삭제
				}
			}

		}
	}

	/**
	 * Same as updateContinueRouteData, but it places flags from getM_PosListTemp() and neither
	 * starts the RG service nor shows the TBT layout.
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
	 * Does nothing until both the native and navi interfaces are ready.
	 */
	public void updateLocale() {
		if (!NativeInterface.IsInstance()) {
			return;
		}

		if (!NaviInterface.IsInitialize()) {
			return;
		}

		PathPointInfo pathPointInfo = ANaviApplication.getRoutePathInfo();
		// The route info takes the new language first, so SetLanguage below and later route
		// requests use the same value.
		pathPointInfo.m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;        // 설정정보의 다국어 설정값 변경시 변경된 설정값 반영

		Locale newLocale1 = naviApp.getFatosLocale();
		Locale newLocale = new Locale(LOCALE_NAME_LIST[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage]);
		int language1 = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
		String defaultLanguage = newLocale.getLanguage();
		int serviceType = ANaviApplication.getRoutePathInfo().m_nServiceType;

		NaviInterface.SetLanguage(language1, defaultLanguage, serviceType);
		naviApp.setFatosLocale(newLocale);
		Configuration config = new Configuration();
		config.locale = newLocale;

		context.getApplicationContext().getResources().updateConfiguration(config, null);
		getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


		TTSEngine.getInstance().setLocale(newLocale);
	}


	public void updateRGFragment(AMapRGFragment _rgFragment) {
		this.rgFragment = _rgFragment;

	}


	/**
	 * nTime is in seconds. Values under 60 are raised to 60, so the result never shows less than
	 * one minute; for example, 0 gives "00:01 소요".
	 */
	public String updateTotalRemainTime(int nTime) {
		Calendar calendar = Calendar.getInstance();

		String szRet = "00:00";

		if (nTime < 60) {
			nTime = 60;
		}

		// Integer division drops the leftover seconds, so 119 s becomes 1 minute.
		int nTotalTime = nTime / 60;
		int nHour, nMin;
		if (60 > nTotalTime) {    // 1시간 미만
			nMin = nTotalTime;
			szRet = String.format("00:%02d", nMin);

		} else {    //1시간 이상
			// For example, 3725 s gives 62 minutes, which is hour 1 and minute 2, shown as
			// "01:02"; 3600 s gives "01:00".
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
	 * Unlike updateContinueRouteData, this uses setRouteFromStream and touches the fragment on the
	 * calling thread without checking visibility.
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

	private void startTripSession() {

		// The temp path and name are read only after createTrip(true) has run.
		naviApp.createTrip(true);

		final String sz = naviApp.getTripTempFilePath()
				+ naviApp.getTripTempFileName();
		ANaviApplication.m_TripHandle = NativeNavi.nativeOpenTripSession(sz);
		NativeNavi.nativeTripSessionStart(ANaviApplication.m_TripHandle);
	}

	/**
	 * Route layers are turned on only when the stored route context loads; service type 8 also
	 * starts guidance here.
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
	 * Returns at once while a request is in flight. routing is cleared only in onErrorCode or
	 * onRouteData, so until one of them runs, later calls are ignored.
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
		// The route ends at the front (navigation connection) coordinates, while setGoalYX below
		// keeps the POI's own coordinates for the goal.
		routePathInfo.endX = Double.valueOf(lastRouteitem.getFrontCoordX());    // longitude 값 실제 내비연결점 위치
		routePathInfo.endY = Double.valueOf(lastRouteitem.getFrontCoordY());    // latitude 값

		routePathInfo.angle = AMapPositionManager.getCurAngle();    // 현재 방향각
		AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));

		AMapPositionManager.setGoalYX(lastRouteitem.getCoordX(), lastRouteitem.getCoordY());

		// The end name comes from the item first, then from the w3w text (only when both the site
		// and the setting allow it), and last from a reverse address lookup of the end point.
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
		// Coordinates are passed latitude first, then longitude, for start, end and goal.
		AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX, Double.valueOf(lastRouteitem.getCoordY()), Double.valueOf(lastRouteitem.getCoordX()));

		// The worker thread only posts to the UI thread, so the dialog and the route request both
		// run on the UI thread.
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
									// routeStream must be assigned before updateContinueRouteData
									// runs, because that method loads from it.
									routeStream = osRouteData;    //byte 단위
									naviApp.setRouteData(osRouteData, isSaveLocal);
									// The local flag is read back after setRouteData has stored
									// it.
									updateContinueRouteData(naviApp.getRouteDataIsLocal());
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


	public interface OnTNaviListener {
		public void routeResult();
	}

	public interface OnFatosMapBaseActivityListener {
		public void updatePickerInfo(String szName, int index, int maxCount);
		public void updateMapTouch(float x, float y);
		public void mapReady();
	}

	public interface OnRecentNFavoriteListener {
		public void doBackkey();
	}

	public interface OnMainActivityListener {
		public void doBack();
		public void updateMapTouch(float x, float y);
		public void updateMapUpdateStatus(boolean bShow);
		public void updatePickerInfo(String szName, int index, int maxCount);
		public void enableMapMoveMode(boolean bEnable, int nMode);
		public void enableTBT(boolean bEnable, boolean bUpdateMap);
		public void onUpdateMapScaleInfo(int nLevel);
		public void closeEvPopup();
		public void inSafeGuard();
	}

	public interface OnFatosMapListener {
		public void onMapAnimation(MapAnimation ma);
		public void onMapLevelInOut(float fLevel, float foffSetY);
		public void onMapLevelInOut(float fLevel);
		public void onCustomZoomInOut();
		public void onCustomZoomInOutEnd(boolean bZoomIn);
		public void mapCenterUpdate();
		public void moveMapCurrentPos();
		public void mapMoveDirectCurPos();
		public void onMapDrawPinImg(double dX, double dY, int nImgType);
		public void mapMoveAniReset();
		public void onSetMapStatus(int status);
		public void setMapMode();

	}

	private CustomProgressDialog progressDialog;

	private MapAnimation mapAnimation = new MapAnimation();

	private int[] coordBuffer = new int[2];
	private int[] endCoords = new int[2];
	private double[] angleBuffer = new double[2];
	private int lastServiceY = 0;
	private int lastVoiceType = 5;

	private int[] coordBuffer2 = new int[8];


	public void setGpsAppMode(int gpsAppMode){
		if(rgFragment != null && rgFragment.isVisible()) {
			rgFragment.setGpsAppMode(gpsAppMode);
		}
	}
}
