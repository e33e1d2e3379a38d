/*
 * Drives the overlay shown during route guidance: turn arrows and their distances, remaining
 * distance and time, current speed, speed-camera and section-speed panels, and the current area
 * name. The host FMBaseActivity pushes engine data through the update* callbacks once this
 * fragment has registered itself as its listener, and the fragment in turn calls the NativeNavi
 * engine for zoom, simulation, map mode and route cancel. Two main-looper handlers share the UI
 * thread: gpsHandler polls GPS validity every 5 s so the map can re-centre after manual panning,
 * and guideHandler alternates the direction text every 5 s. A LocationNameThread started in
 * onCreateView reverse-geocodes the position once it has moved more than 1 km and posts the name
 * back on the UI thread. onDestroy undoes onCreate and onCreateView: it unregisters the receiver,
 * clears both handlers and joins the thread.
 */
package biz.garvoza.fminterface.drivefragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.garvoza.R;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.daimajia.numberprogressbar.OnProgressBarListener;
import biz.garvoza.fminterface.FMBaseActivity;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVActivity;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVPopupActivity;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.tts.ThreadSafeList;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself with the host activity three times (onAttach, onCreate,
 * updateActivityListener), so guidance callbacks keep reaching this instance after the activity's
 * listener is reset.
 */
public class AMapSDKRGInfoForLGDFragment extends AMapRGFragment implements FMBaseActivity.OnMainActivityListener, OnProgressBarListener {
	public static final String TAG = "AMAP";
	public static final String FRAGMENT_TAG = "biz.fatos.AMapRouteDriveInfoFragment";

	private TextView dirInfoText = null;
	private boolean layoutDone = false;
	/**
	 * Set once, on the first global layout pass, from isLayoutReady.
	 */
	private boolean layoutReady;
	ANaviApplication naviApp = null;
	private LocationNameThread locationThread = null;
	private AMapGoogleSearchUtil geoSearchUtil = null;
	private boolean initialFlag = true;

	/**
	 * Bound to the main looper, so gpsCheckRunnable runs on the UI thread and can move the map.
	 * The first check is posted 7 s after the view is created, and every later re-arm uses 5 s.
	 */
	Handler gpsHandler = new Handler(Looper.getMainLooper());
	private Handler guideHandler = new Handler(Looper.getMainLooper());
	private LinearLayout drivingBottomLayout;
	private LinearLayout skMapLayout;
	private LinearLayout zoomLayout;
	private ImageButton zoomInButton, zoomOutButton, allSearchButton, mapModeButton, mainMenuButton;
	ImageButton curPosButton;
	TextView addressText;

	private TextView remainDistText;
	private TextView openStreetMapPart1Text, openStreetMapPart2Text, openStreetMapPart3Text;

	private LinearLayout andoLayout;
	private RelativeLayout firstTbtLayout;
	private LinearLayout nextTbtLayout;
	private boolean tbtLayoutShown = false;

	private ImageView tbtAndoImage, tbtAndoNextImage;
	private TextView turnDistText, turnDistNextText, speedText;
	/**
	 * Set by enableMapMoveMode. While true, gpsCheckRunnable and the simulation toggles re-centre
	 * the map, and updateCurDongName blanks the address line.
	 */
	private boolean mapMoveMode = false;
	FatosMapAnimation fatosMapAnimation = null;
	MapAnimation mapAnimation = new MapAnimation();

	private PopupWindow popupWindow;
	private FrameLayout speedWarningLayout;
	private LinearLayout andoImgLayout;
	private LinearLayout andoDistLayout;
	private LinearLayout cameraSpeed1Layout;
	private LinearLayout cameraSpeed2Layout;

	private ImageButton cameraImageButton;
	private ImageButton guganEndButton;
	private LinearLayout guganEndLayout;
	private TextView avgSpeedTitleText;
	private TextView guganAvgSpeedText;
	private TextView guganRemainTimeText;
	private TextView cameraSpeed1Text;
	private TextView cameraSpeed2Text;
	private TextView cameraDistText;

	private LinearLayout compassLayout;

	/**
	 * Cached by updateTimeNDist so the first-TBT touch toggle can redraw without waiting for the
	 * next engine update.
	 */
	private int lastRemainTime = 0;
	private int lastRemainDist = 0;
	// 목적지 변경 감지용 (초기값은 유효하지 않은 좌표)
	private double lastDestLatY = -180.0;
	private double lastDestLongX = -180.0;
	/**
	 * Reused output buffers for updateMapTouch, so no arrays are allocated per touch. screenPos
	 * receives the integer world position, and worldCoords receives WGS84 longitude at [0] and
	 * latitude at [1].
	 */
	private int[] screenPos = new int[2];
	private double[] worldCoords = new double[2];

	public AMapSDKRGInfoForLGDFragment() {
		new VERTEX32();
	}

	/**
	 * Draws an opaque-black drawable with alpha 255 * dimAmount over the parent's current size, so
	 * 0.5 gives alpha 127. The bounds are read at call time, so a parent that has not been laid
	 * out yet (width 0) shows no dim.
	 */
	public static void applyDim(ViewGroup parent, float dimAmount) {
		Drawable dim = new ColorDrawable(Color.BLACK);
		dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
		dim.setAlpha((int) (255 * dimAmount));

		ViewGroupOverlay overlay = parent.getOverlay();
		overlay.add(dim);
	}

	/**
	 * Clears every drawable on the parent's overlay, not only ones added by applyDim.
	 */
	public static void clearDim(ViewGroup parent) {
		ViewGroupOverlay overlay = parent.getOverlay();
		overlay.clear();
	}

	@Override
	public void closeEvPopup() {
		naviApp.showEvPopup(false);
		gpsHandler.removeCallbacks(gpsCheckRunnable);
		gpsHandler.removeCallbacksAndMessages(null);
		gpsHandler.postDelayed(gpsCheckRunnable, 5000);
	}

	@Override
	public void doBack() {
		if (naviApp.IsSimulateMode()) {
			//시물레이션 종료
			naviApp.setSimulateMode(false);
			NativeNavi.nativeStopSimulation();
			ANaviApplication.m_bNewRouteSummary = false;
			Intent intent = new Intent(getContext(), AMapRouteSummaryActivity.class);
			startActivityForResult(intent, 5);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
		} else {
			if (NativeNavi.nativeIsRoute()) {
				new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
						.setTitleText(getResources().getString(R.string.string_routeguidance))
						.setContentText(getResources().getString(R.string.string_routeguidance_exit))
						.setCancelText(getResources().getString(R.string.string_no))
						.setConfirmText(getResources().getString(R.string.string_yes))
						.showCancelButton(true)
						.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.dismiss();
							}
						})
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								updateRouteCancel(true);
								sDialog.dismiss();
							}
						})
						.show();
			}
		}
	}

	@Override
	public void enableMapMoveMode(boolean enable, int nVisibleFrame) {
		mapMoveMode = enable;
		if (curPosButton == null)
			return;

		new Thread(new LgdShowGuideInfoTask(this, enable)).start();
	}

	@Override
	public void enableTBT(boolean show, boolean show2) {
		if (show && !andoLayout.isShown()) {
			showTbtLayout(andoLayout, show2);
		} else if (!show) {
			if (andoLayout.isShown()) {

			}
		}
	}

	/**
	 * Formats a camera distance given in metres. Metric: at or above 1000 m it shows km, truncated
	 * to whole km from 100 km up. Below 1000 m it rounds down to 10 m with no space, so 1234 gives
	 * "1.2 km" and 157 gives "150m". Imperial switches to miles from 300 m up, with two decimals
	 * below 10 km, so 5000 gives 5 * 0.6214 = "3.11 mi". Below 300 m it shows feet after the 10 m
	 * floor, so 157 gives 150 * 3.28084 = "492 ft".
	 */
	public String getAndoDist(int nDist) {
		String szDistText = "";
		if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
			if (nDist >= 1000) {
				float fDist = (float) nDist / 1000.0f;
				if (fDist >= 100.0f) {
					szDistText = String.format("%d km", (int) fDist);
				} else {
					if (fDist >= 10.0f) {
						szDistText = String.format("%.1f km", fDist);
					} else {
						szDistText = String.format("%.1f km", fDist);
					}
				}
			} else {
				// Negative distances are clamped to 0 before formatting, so they print as "0m" or
				// "0 ft".
				if (nDist <= 0) nDist = 0;
				if (nDist >= 10) {
					int nRemain = nDist % 10;
					nDist = nDist - nRemain;
					szDistText = String.format("%dm", nDist);
				} else {
					szDistText = String.format("%dm", nDist);
				}
			}
		} else {
			if (nDist >= 300) {
				float fDist = ((float) nDist / 1000.0f);

				if (fDist >= 100.0f) {
					szDistText = String.format("%d mi", (int) (fDist * 0.6214f));
				} else {
					if (fDist >= 10.0f) {
						szDistText = String.format("%.1f mi", fDist * 0.6214f);
					} else {
						szDistText = String.format("%.2f mi", fDist * 0.6214f);
					}
				}

			} else {
				if (nDist <= 0) nDist = 0;
				if (nDist >= 10) {
					int nRemain = nDist % 10;
					nDist = nDist - nRemain;
					szDistText = String.format("%d ft", (int) (nDist * 3.28084f));
				} else {
					szDistText = String.format("%d ft", (int) ((float) nDist * 3.28084f));
				}
			}
		}

		return szDistText;
	}

	/**
	 * Returns whatever the address line shows, which is empty while map-move mode is on (see
	 * updateCurDongName).
	 */
	public String getCurDongName() {
		return addressText.getText().toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 4 || requestCode == 1) {
			switch (resultCode) {
				case 400:
					if (NativeNavi.nativeIsRoute()) {
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						} else {
							FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));
						}
					}
					break;
				case 403:
					if (NativeNavi.nativeIsRoute()) {
						if (naviApp.IsSimulateMode()) {
							//시물레이션 종료
							naviApp.setSimulateMode(false);
							NativeNavi.nativeStopSimulation();
							// After the simulation stops, guidance is restarted on the same route
							// so real positioning takes over without re-routing.
							NativeNavi.nativeStartRouteGuidance();
							if (mapMoveMode) {
								((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
							}
						} else {
							naviApp.setSimulateMode(true);
							// The speed is set before the simulation starts so the run begins at
							// 120 from its first step.
							NativeNavi.nativeSetSimulationSpeed(120);
							NativeNavi.nativeStartSimulation();
							if (mapMoveMode) {
								((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
							}
						}
					}
					break;
				case 402: // 경로 안내 취소
					new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE)
							.setTitleText(getResources().getString(R.string.string_routeguidance))
							.setContentText(getResources().getString(R.string.string_routeguidance_exit))
							.setCancelText(getResources().getString(R.string.string_no))
							.setConfirmText(getResources().getString(R.string.string_yes))
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.dismiss();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									updateRouteCancel(true);
									sDialog.dismiss();
								}
							})
							.show();
					break;
				case 404:
					if (naviApp.IsSimulateMode()) {
						//시물레이션 종료
						naviApp.setSimulateMode(false);
						NativeNavi.nativeStopSimulation();
						NativeNavi.nativeStartRouteGuidance();
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
						}
					}
					break;

			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		((FMBaseActivity) getActivity()).setOnMainActivityListener(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final FMBaseActivity activity = (FMBaseActivity) getActivity();
		activity.onAutoScaleDelay(true);
		updateUIStatus();

		if (naviApp.m_bViewPoiPosition)
			return;

		switch (newConfig.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				if (NativeNavi.nativeIsRoute()) {
					ANaviApplication.m_fScreenX = 0.5f;
				}
				((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
				NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if (NativeNavi.nativeIsRoute()) {
					ANaviApplication.m_fScreenX = 0.725f;
				}
				NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.55f, 0.175f);
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FMBaseActivity fmBaseActivity = (FMBaseActivity) getActivity();
		fmBaseActivity.setOnMainActivityListener(this);
		naviApp = (ANaviApplication) getContext().getApplicationContext();
		fatosMapAnimation = new FatosMapAnimation(ANaviApplication.m_MapHandle, naviApp);

		IntentFilter filter = new IntentFilter();
		filter.addAction("MENU_REROUTE");
		filter.addAction("MENU_ROUTEOPTION");   // 경로 옵션
		filter.addAction("MENU_ROUTECANCEL");   // 경로 취소
		filter.addAction("MENU_ROUTESIMUL");   // 경로 모의 주행
		getActivity().registerReceiver(statusReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewMain = inflater.inflate(R.layout.amap_route_driveinfo_lgd, container, false);

		// The camera-alert widgets start INVISIBLE and become visible only through
		// updateSDIService.
		speedWarningLayout = viewMain.findViewById(R.id.ando_speed_warning);
		speedWarningLayout.setVisibility(View.INVISIBLE);
		andoImgLayout = viewMain.findViewById(R.id.linLayout_andoimg);
		andoImgLayout.setVisibility(View.INVISIBLE);
		andoDistLayout = viewMain.findViewById(R.id.linLayout_andodist);
		andoDistLayout.setVisibility(View.INVISIBLE);

		cameraImageButton = viewMain.findViewById(R.id.img_camera);
		guganEndButton = viewMain.findViewById(R.id.img_guganend);
		cameraSpeed1Layout = viewMain.findViewById(R.id.linLayout_camera_speed1);
		cameraSpeed2Layout = viewMain.findViewById(R.id.linLayout_camera_speed2);
		cameraSpeed1Text = viewMain.findViewById(R.id.txt_camera_speed1);
		cameraSpeed2Text = viewMain.findViewById(R.id.txt_camera_speed2);

		guganEndLayout = viewMain.findViewById(R.id.linLayout_gugan_end);
		avgSpeedTitleText = viewMain.findViewById(R.id.txt_avgspeed_title);
		avgSpeedTitleText.setText(getContext().getResources().getString(R.string.string_avgspeed));
		guganAvgSpeedText = viewMain.findViewById(R.id.txt_gugan_camera_avgspeed);
		guganRemainTimeText = viewMain.findViewById(R.id.txt_gugan_camera_remaintime);
		cameraDistText = viewMain.findViewById(R.id.txt_camera_dist);
		zoomLayout = viewMain.findViewById(R.id.layout_zoom);

		drivingBottomLayout = viewMain.findViewById(R.id.drive_bottom_layout);
		drivingBottomLayout.setVisibility(View.GONE);

		// The first GPS check is delayed 7 s to give positioning time to settle after the view
		// appears.
		gpsHandler.postDelayed(gpsCheckRunnable, 7000);

		guideHandler.removeCallbacks(blinkRunnable);
		guideHandler.removeCallbacksAndMessages(null);
		// Starts the 5 s alternation of the direction text. Clearing guideHandler first prevents a
		// second running chain when the view is recreated.
		guideHandler.postDelayed(blinkRunnable, 5000);

		andoLayout = viewMain.findViewById(R.id.drive_ando_layout);
		andoLayout.setVisibility(View.INVISIBLE);

		firstTbtLayout = viewMain.findViewById(R.id.layout_first_tbt);
		// A press on the first turn panel flips the arrival-time setting, persists it, and redraws
		// the cached remaining values. Returning true consumes the touch so it does not reach the
		// map below.
		firstTbtLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					naviApp.getAppSettingInfo().m_bArriveTime = !naviApp.getAppSettingInfo().m_bArriveTime;
					naviApp.saveSettingInfo(getActivity(), naviApp.getAppSettingInfo());
					updateRemainDistText(lastRemainDist, lastRemainTime);
				}
				return true;
			}

		});

		nextTbtLayout = viewMain.findViewById(R.id.drive_nexttbt_layout);
		nextTbtLayout.setVisibility(View.INVISIBLE);

		allSearchButton = viewMain.findViewById(R.id.btn_allsearch);
		allSearchButton.setVisibility(View.GONE);
		// In simulation this ends the run, resumes real guidance, restores the normal icons and
		// stores the destination as the last route. Otherwise it clears the goal and
		// start-selection state and opens quick search through the activity with request code 1.
		allSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ANaviApplication.MultiClickPreventer.preventMultiClick(v);
				if (naviApp.IsSimulateMode()) {
					ANaviApplication.m_bNewRouteSummary = false;
					//시물레이션 종료
					naviApp.setSimulateMode(false);
					NativeNavi.nativeStopSimulation();
					NativeNavi.nativeStartRouteGuidance();
					if (mapMoveMode) {
						((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
					}
					mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
					allSearchButton.setImageResource(R.drawable.btn_1_6_2);
					saveLastRoute();
				} else {
					//통합검색(퀵메뉴)
					AMapPositionManager.setEmptyGoalEdit();
					naviApp.m_bStartPoiPosition = false;
					naviApp.m_bStartSetMode = false;
					naviApp.m_nSelectTab = -1;
					Intent intent = new Intent(getActivity(), AMapNewQuickSearchActivity.class);
					((FMBaseActivity) getActivity()).startActivityForResult(intent, 1);
					((FMBaseActivity) getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);
				}
			}
		});
		// Returns false so the click listener still fires; the pressed images are swapped only
		// outside simulation, where the button shows its normal icon.
		allSearchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!naviApp.IsSimulateMode()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
						allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						allSearchButton.setImageResource(R.drawable.btn_1_6_2);
						allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
					}
				}
				return false;
			}
		});

		dirInfoText = (TextView) viewMain.findViewById(R.id.txt_dirinfo);
		PathPointInfo dirinfo = ANaviApplication.getRoutePathInfo();
		// For route-path service type 8 the direction text is hidden from the start.
		if (dirinfo.m_nServiceType == 8)
			dirInfoText.setVisibility(View.INVISIBLE);

		zoomInButton = (ImageButton) viewMain.findViewById(R.id.btn_zoomin);
		// Snaps to the next closer preset level, where lower values are closer. Above level 1.5
		// (nLevel > 15) it steps down by whole levels with integer division: 2.37 gives 23 / 10 -
		// 1 + 0.5 = 1.5. Below that, zoomTemp = round(level * 1000) - 100 picks a preset: 1.2
		// gives 1100, so 0.7; 0.5 gives 400, so 0.3. Levels under 0.2 keep their value, capped at
		// 0.1.
		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float fLevel = naviApp.getViewLevel(ANaviApplication.m_MapHandle);
				int nLevel = (int) Math.abs(fLevel * 10);

				double dLevel = fLevel * 1000;
				int zoomTemp = (int) (dLevel + 0.5);
				zoomTemp = zoomTemp - 100;

				if (nLevel > 15) {
					fLevel = nLevel / 10 - 1 + 0.5f;
				}  else if (zoomTemp < 100) {
					fLevel = Math.min(fLevel, 0.1f);
				} else if (zoomTemp < 300) {
					fLevel = 0.1f;
				} else if (zoomTemp < 700) {
					fLevel = 0.3f;
				} else if (zoomTemp < 1500) {
					fLevel = 0.7f;
				}
				((FMBaseActivity) getActivity()).onMapLevelInOut(fLevel);
			}
		});
		// Press-and-hold zoom. Holding for 300 ms starts zoomRunnable, which then repeats every 10
		// ms. Release or cancel stops it and re-arms the 5 s GPS check. Returning false also lets
		// the click listener run on release and snap the level.
		zoomInButton.setOnTouchListener(new View.OnTouchListener() {

			private Handler handler;

			// Each step subtracts one native level interval, marks the engine as zooming on the
			// first step, and reposts itself after clearing the handler so only one step is ever
			// pending. It also cancels the GPS check on every step, so the map is not re-centred
			// mid-zoom.
			Runnable zoomRunnable = new Runnable() {
				@Override
				public void run() {
					float fLevel = naviApp.getViewLevel(ANaviApplication.m_MapHandle);
					naviApp.setViewLevel(ANaviApplication.m_MapHandle, fLevel - NativeNavi.nativeMapLevelInterval());
					((FMBaseActivity) getActivity()).onCustomZoomInOut();
					if (!naviApp.isZooming()) {
						NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
					}
					naviApp.setZooming(true);

					handler.removeCallbacks(zoomRunnable);
					handler.removeCallbacksAndMessages(null);
					handler.postDelayed(this, 10);

					gpsHandler.removeCallbacks(gpsCheckRunnable);
					gpsHandler.removeCallbacksAndMessages(null);

					final FMBaseActivity activity = (FMBaseActivity) getActivity();
					activity.onAutoScaleDelay(true);
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);

					// A non-null handler means a hold is already in progress, so a repeated DOWN
					// does not start a second chain.
					if (handler != null)
						return true;

					handler = new Handler();
					handler.postDelayed(zoomRunnable, 300);//0.3초간 ACTION_DOWN 상태면 연속 줌 적용

					gpsHandler.removeCallbacks(gpsCheckRunnable);
					gpsHandler.removeCallbacksAndMessages(null);//버튼이 눌려져 있는 상태에서는 무조건 5초 이내 gps재연결 체크 안함

					final FMBaseActivity activity = (FMBaseActivity) getActivity();
					activity.onAutoScaleDelay(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					naviApp.setZooming(false);
					NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
					zoomInButton.setImageResource(R.drawable.btn_1_6_4);

					// An UP with no active hold has nothing to cancel and leaves the GPS check as
					// it is.
					if (handler == null)
						return true;

					handler.removeCallbacks(zoomRunnable);
					handler.removeCallbacksAndMessages(null);
					handler = null;

					gpsHandler.removeCallbacks(gpsCheckRunnable);
					gpsHandler.removeCallbacksAndMessages(null);
					gpsHandler.postDelayed(gpsCheckRunnable, 5000);//버튼이 눌려져 있지 않으면 5초 이내 gps재연결 체크

					final FMBaseActivity activity = (FMBaseActivity) getActivity();
					activity.onAutoScaleDelay(true);
				}
				return false;
			}
		});

		zoomOutButton = (ImageButton) viewMain.findViewById(R.id.btn_zoomout);
		// Snaps to the next wider preset. nLevel rounds level * 10, so 2.37 gives 24, and 24 / 10
		// + 1 + 0.5 = 3.5. Below 1.5 the presets run 0.1, 0.3, 0.7, 1.5 by the current level: 0.2
		// gives 0.7. The result is capped at 18.5.
		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				float fLevel = naviApp.getViewLevel(ANaviApplication.m_MapHandle);
				int nLevel = (int) Math.abs((fLevel * 10) + 0.5f);
				float fNewLevel = 0.3f;

				if (nLevel >= 15) {
					fNewLevel = (nLevel / 10) + 1 + 0.5f;
				} else {
					if (fLevel < 0.001f) {
						fNewLevel = 0.1f;
					} else if (fLevel < 0.1f) {
						fNewLevel = 0.3f;
					} else if (fLevel < 0.3f) {
						fNewLevel = 0.7f;
					} else {
						fNewLevel = 1.5f;
					}
				}

				if (fNewLevel > 18.5f)
					fNewLevel = 18.5f;

				((FMBaseActivity) getActivity()).onMapLevelInOut(fNewLevel);
			}
		});
		zoomOutButton.setOnTouchListener(new View.OnTouchListener() {

			private Handler handler;

			Runnable zoomRunnable = new Runnable() {
				@Override
				public void run() {
					float fLevel = naviApp.getViewLevel(ANaviApplication.m_MapHandle);
					// Steps only while the level is below max plus one interval, so the held
					// zoom-out can end up to one interval past nativeMapLevelMax.
					if (fLevel < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval())
						naviApp.setViewLevel(ANaviApplication.m_MapHandle, fLevel + NativeNavi.nativeMapLevelInterval());

					((FMBaseActivity) getActivity()).onCustomZoomInOut();
					if (!naviApp.isZooming()) {
						NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
					}
					naviApp.setZooming(true);

					gpsHandler.removeCallbacks(gpsCheckRunnable);
					gpsHandler.removeCallbacksAndMessages(null);//버튼이 눌려져 있는 상태에서는 무조건 5초 이내 gps재연결 체크 안함

					handler.removeCallbacks(zoomRunnable);
					handler.removeCallbacksAndMessages(null);
					handler.postDelayed(this, 10);

					final FMBaseActivity activity = (FMBaseActivity) getActivity();
					activity.onAutoScaleDelay(true);
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);

					if (handler != null)
						return true;

					handler = new Handler();
					handler.postDelayed(zoomRunnable, 300);//0.3초간 ACTION_DOWN 상태면 연속 줌 적용

					gpsHandler.removeCallbacks(gpsCheckRunnable);
					gpsHandler.removeCallbacksAndMessages(null);//버튼이 눌려져 있는 상태에서는 무조건 5초 이내 gps재연결 체크 안함

					final FMBaseActivity activity = (FMBaseActivity) getActivity();
					activity.onAutoScaleDelay(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					naviApp.setZooming(false);
					NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
					zoomOutButton.setImageResource(R.drawable.btn_1_6_5);

					if (handler == null)
						return true;

					handler.removeCallbacks(zoomRunnable);
					handler.removeCallbacksAndMessages(null);
					handler = null;

					gpsHandler.removeCallbacks(gpsCheckRunnable);
					gpsHandler.removeCallbacksAndMessages(null);
					gpsHandler.postDelayed(gpsCheckRunnable, 5000);//버튼이 눌려져 있지 않으면 5초 이내 gps재연결 체크

					final FMBaseActivity activity = (FMBaseActivity) getActivity();
					activity.onAutoScaleDelay(true);
				}
				return false;
			}
		});

		curPosButton = (ImageButton) viewMain.findViewById(R.id.btn_curpos);
		curPosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
			}
		});

		// Any press or drag on the root view re-arms the 5 s GPS check, so re-centring waits until
		// the user stops touching. A press also slides the zoom buttons back in. Returning false
		// leaves the gesture to the map.
		viewMain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if (zoomLayout.getVisibility() == View.INVISIBLE)
							animateZoomLayout(true);

						gpsHandler.removeCallbacks(gpsCheckRunnable);
						gpsHandler.removeCallbacksAndMessages(null);
						gpsHandler.postDelayed(gpsCheckRunnable, 5000);
						break;
					case MotionEvent.ACTION_UP:

						break;
					case MotionEvent.ACTION_MOVE:
						gpsHandler.removeCallbacks(gpsCheckRunnable);
						gpsHandler.removeCallbacksAndMessages(null);
						gpsHandler.postDelayed(gpsCheckRunnable, 5000);
						break;
				}
				return false;
			}
		});

		compassLayout = viewMain.findViewById(R.id.compass_layout);

		mapModeButton = (ImageButton) viewMain.findViewById(R.id.btn_mapmode);
		// Does nothing above level 11. Otherwise it cycles the map mode 0 to 2 to 1 to 0, which
		// the toasts name BirdView, Heading Up and North Up. It then applies the mode through the
		// activity and re-arms the GPS check.
		mapModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				float fLevel = naviApp.getViewLevel(ANaviApplication.m_MapHandle);
				if (fLevel > 11.0f)
					return;

				if (naviApp.m_nCurMapMode == 0) {
					naviApp.m_nCurMapMode = 2;
					FatosToast.ShowFatosTrans("Heading Up Mode");
				} else if (naviApp.m_nCurMapMode == 2) {
					naviApp.m_nCurMapMode = 1;
					FatosToast.ShowFatosTrans("North Up Mode");
				} else if (naviApp.m_nCurMapMode == 1) {
					naviApp.m_nCurMapMode = 0;
					FatosToast.ShowFatosTrans("BirdView Mode");
				}
				final FMBaseActivity activity = (FMBaseActivity) getActivity();
				activity.setMainMapMode();
				activity.onAutoScaleDelay(true);

				gpsHandler.removeCallbacks(gpsCheckRunnable);
				gpsHandler.removeCallbacksAndMessages(null);
				gpsHandler.postDelayed(gpsCheckRunnable, 5000);
			}
		});
		openStreetMapPart1Text = (TextView) viewMain.findViewById(R.id.openstreetmap_part1);
		openStreetMapPart3Text = (TextView) viewMain.findViewById(R.id.openstreetmap_part3);

		openStreetMapPart2Text = (TextView) viewMain.findViewById(R.id.openstreetmap_part2);
		openStreetMapPart2Text.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The underlined middle attribution text opens openstreetmap.org in a browser on
		// touch-down. Returning true consumes the touch.
		openStreetMapPart2Text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (openStreetMapPart2Text.getClass() == v.getClass()) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openstreetmap.org"));
						startActivity(intent);
					}
				}
				return true;
			}
		});

		skMapLayout = viewMain.findViewById(R.id.drive_skmap_layout);
		skMapLayout.setVisibility(View.GONE);

		addressText = (TextView) viewMain.findViewById(R.id.txt_address);
		remainDistText = (TextView) viewMain.findViewById(R.id.txt_driveinfo_remaindist);

		mainMenuButton = (ImageButton) viewMain.findViewById(R.id.btn_bottom_mainmenu);
		mainMenuButton.setVisibility(View.GONE);
		// Acts only in simulation: it stops the run and opens one of three route summaries with
		// request code 5. The EV popup flag is consulted only when EV simulation is set, otherwise
		// the standard summary opens.
		mainMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ANaviApplication.MultiClickPreventer.preventMultiClick(v);
				if (naviApp.IsSimulateMode()) {
					naviApp.setSimulateMode(false);
					NativeNavi.nativeStopSimulation();
					ANaviApplication.m_bNewRouteSummary = false;

					Intent intent;
					if (ANaviApplication.m_bIsEVSimulMode) {
						//경로 요약 popup
						if (ANaviApplication.m_bIsEVPopupSimulMode == true) {
							intent = new Intent(getContext(), AMapRouteSummaryforEVPopupActivity.class);
							startActivityForResult(intent, 5);
							getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
						} else {
							intent = new Intent(getContext(), AMapRouteSummaryforEVActivity.class);
							startActivityForResult(intent, 5);
							getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
						}
					} else {
						intent = new Intent(getContext(), AMapRouteSummaryActivity.class);
						startActivityForResult(intent, 5);
						getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
					}
				}
			}
		});
		// As with allSearchButton, returning false keeps the click listener working, and the
		// pressed images are used only outside simulation.
		mainMenuButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!naviApp.IsSimulateMode()) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						mainMenuButton.setImageResource(R.drawable.btn_1_6_3_down);
						mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
						mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1);
					}
				}
				return false;
			}
		});

		tbtAndoImage = (ImageView) viewMain.findViewById(R.id.img_tbt_ando);
		turnDistText = (TextView) viewMain.findViewById(R.id.txt_turn_dist);
		tbtAndoNextImage = (ImageView) viewMain.findViewById(R.id.img_tbt_andonext);
		turnDistNextText = (TextView) viewMain.findViewById(R.id.txt_turn_distnext);
		speedText = (TextView) viewMain.findViewById(R.id.txt_speed);

		// The global font is applied to the whole tree first, so the bold font set on the listed
		// texts afterwards is not overwritten.
		setGlobalFont(viewMain);
		setNanumBoldFont(dirInfoText);
		setNanumBoldFont(turnDistText);
		setNanumBoldFont(speedText);
		setNanumBoldFont(cameraDistText);
		setNanumBoldFont(cameraSpeed1Text);
		setNanumBoldFont(cameraSpeed2Text);
		setNanumBoldFont(addressText);
		setNanumBoldFont(remainDistText);

		// The thread is created and started only when none exists. A second start of the same
		// Thread object would throw, and releaseLocationThread nulls the field so a new one can be
		// made.
		if (locationThread == null) {
			locationThread = new LocationNameThread();
			startLocationNameUpdateThread();
		}

		// The listener fires on every layout pass. layoutDone makes its body run only once, and
		// the listener itself is never removed.
		viewMain.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if (layoutDone)
					return;
				layoutDone = true;
				layoutReady = isLayoutReady();
				updateLayoutState(true);
			}
		});

		// Orientation is taken from the display size: width greater than height counts as
		// landscape. In portrait the anchor is reset to 0.5, and the map re-centred, only if it
		// had a different value. Landscape places the scale bar at 0.025, not the 0.55 used by
		// onConfigurationChanged.
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		boolean bPortrait = display.getWidth() > display.getHeight() ? false : true;
		if (bPortrait) {
			if (ANaviApplication.m_fScreenX != 0.5f) {
				ANaviApplication.m_fScreenX = 0.5f;
				((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
			}
			NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
		} else {
			NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.175f);
		}

		// The activity is given this fragment only after every view field is bound, so the update
		// callbacks that follow can write to them.
		FMBaseActivity fmBaseActivity = (FMBaseActivity) getActivity();
		fmBaseActivity.updateRGFragment(this);
		return viewMain;
	}//onCreateView

	@Override
	public void onDestroy() {
		super.onDestroy();
		releaseResources();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onProgressChange(int progress, int max) {
	}

	@Override
	public void onResume() {
		super.onResume();
		final FMBaseActivity activity = (FMBaseActivity) getActivity();
		activity.onAutoScaleDelay(true);

		updateUIStatus();
	}

	@Override
	public void onUpdateMapScaleInfo(int nMaskType) {

	}

	/**
	 * The geocoder is created before the thread starts because each "xy" entry the thread
	 * processes calls geoSearchUtil.getAddress. Synchronized with endLocationNameUpdateThread on
	 * this fragment.
	 */
	public synchronized void startLocationNameUpdateThread() {
		if (geoSearchUtil == null) {
			geoSearchUtil = new AMapGoogleSearchUtil(getContext());
		}
		locationThread.start();

	}

	@Override
	public void updateActivityListener() {
		if (getActivity() != null) {
			((FMBaseActivity) getActivity()).setOnMainActivityListener(this);
		}
	}

	@Override
	public void updateCompass(int nAngle) {
		if (naviApp == null) return;
		if (naviApp.m_nCurMapMode == 1) {
			if (compassLayout != null) {
				compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
			}
			if (mapModeButton != null) {
				mapModeButton.setBackgroundResource(R.drawable.compass_north);
			}
		} else if (naviApp.m_nCurMapMode == 0) {
			if (compassLayout != null) {
				compassLayout.setBackgroundResource(R.drawable.compass_bg_b_navy);
			}
			if (nAngle < 365 && nAngle >= 0) {
				if (mapModeButton != null) {
					mapModeButton.setBackgroundResource(AMapResouceManager.getBirdViewCompassImageRes(nAngle));
				}
			}
		} else {
			if (compassLayout != null) {
				compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
			}
			if (nAngle < 365 && nAngle >= 0) {
				if (mapModeButton != null) {
					mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(nAngle));
				}
			}
		}
	}

	@Override
	public void updateCurDongName(String szDongName, String szContractDueDate) {

		if (mapMoveMode) {
			if (addressText != null)
				addressText.setText("");

			return;
		} else {
			if (szDongName == null || szDongName.isEmpty() || szDongName.length() <= 1 || !isVisible() || naviApp == null)
				return;

			szDongName = naviApp.RemoveHTMLTag(szDongName);

			if (addressText != null)
				addressText.setText(szDongName);

			// 아래 서비스 타입이 아닐 때만 알림 문구 갱신
			if (ANaviApplication.getRoutePathInfo().m_nServiceType != 8 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 12 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 9 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 1 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 30 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 2 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 31) {
				naviApp.getNotiHandler().FatosNotiTextUpdate((szDongName + " 주행 중"));
			}
		}
	}

	@Override
	public void updateCurSpeed(String szSpeed) {
		if (szSpeed == null)
			return;

		if (speedText != null)
			speedText.setText(szSpeed);
	}//updateCurSpeed

	@Override
	public void updateCurTbt(int normalTBT, int segmentLength, int specialTBT) {

		tbtAndoImage.setImageResource(AMapResouceManager.getCurTbtImageRes(normalTBT, specialTBT));
		if (normalTBT == 50) {
			if (nextTbtLayout.getVisibility() == View.VISIBLE) {
				nextTbtLayout.setVisibility(View.INVISIBLE);
			}
		} else {
			if (nextTbtLayout.getVisibility() == View.INVISIBLE && segmentLength < 2100) {
				andoLayout.isShown();
			}
			if (nextTbtLayout.getVisibility() == View.VISIBLE) {
			}
		}

		if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
			float fDist;
			if (segmentLength >= 1000) {
				fDist = (float) segmentLength / 1000.0f;
				if (fDist >= 100.0f) {
					turnDistText.setText(String.format("%d km", (int)fDist));
				} else if (fDist >= 10.0f) {
					turnDistText.setText(String.format("%.1f km", fDist));
				}  else {
					turnDistText.setText(String.format("%.1f km", fDist));
				}
			} else {
				if (segmentLength <= 0) segmentLength = 0;
				if (segmentLength >= 10) {
					int nRemain = segmentLength % 10;
					segmentLength = segmentLength - nRemain;
					turnDistText.setText(String.format("%d m", segmentLength));
				} else {
					turnDistText.setText(String.format("%d m", segmentLength));
				}
			}
		} else {
			if (segmentLength >= 300) {
				float fDist = ((float) segmentLength / 1000.0f);

				if (fDist >= 100.0f) {
					turnDistText.setText(String.format("%d mi", (int) (fDist * 0.6214f)));
				} else {
					if (fDist >= 10.0f) {
						turnDistText.setText(String.format("%.1f mi", fDist * 0.6214f));
					} else {
						turnDistText.setText(String.format("%.2f mi", fDist * 0.6214f));
					}
				}

			} else {
				if (segmentLength <= 0) segmentLength = 0;
				if (segmentLength >= 10) {
					int nRemain = segmentLength % 10;
					segmentLength = segmentLength - nRemain;
					turnDistText.setText(String.format("%d ft", (int) (segmentLength * 3.28084f)));
				} else {
					turnDistText.setText(String.format("%d ft", (int) ((float) segmentLength * 3.28084f)));
				}
			}
		}
	}//updateCurTbt

	@Override
	public void updateCurTbtCrossName(String str, String bArrive) {
		if (bArrive != null) {

			int nLang = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
			String[] szRotaryNames = bArrive.split("[|]");
			if (szRotaryNames.length <= 0) {
				dirInfoFull = "";
				dirInfoShort = "";
				dirInfoText.setText(bArrive);
				guideHandler.removeCallbacks(blinkRunnable);
				guideHandler.removeCallbacksAndMessages(null);
			} else {
				int i = 0;
				dirInfoFull = "";
				dirInfoShort = "";
				for (i = 0; i < szRotaryNames.length; i++) {
					if (i == 0) {
						dirInfoFull = szRotaryNames[i];
						dirInfoShort = szRotaryNames[i];
					} else if (i == 1) {
						dirInfoShort = szRotaryNames[1];
					}
				}

				// The raw string is written only when the text is empty; afterwards blinkRunnable
				// switches between the full and short parts.
				if (dirInfoText.getText().length() < 1)
					dirInfoText.setText(bArrive);

				guideHandler.postDelayed(blinkRunnable, 5000);
			}
		}
	}//updateCurTbtCrossName

	@Override
	public void updateDistProgress(int nRemainDist, int nTotalDist) {
		// The total route distance is reset whenever the destination coordinates differ from the
		// last seen pair. The -180 initial values make the first call always record it. For the
		// same destination the total only grows.
		if (lastDestLatY != AMapPositionManager.getDestLatY() || lastDestLongX != AMapPositionManager.getDestLongX()) {
			ANaviApplication.m_nTotalRouteDist = nTotalDist;
			lastDestLatY = AMapPositionManager.getDestLatY();
			lastDestLongX = AMapPositionManager.getDestLongX();
		} else if (ANaviApplication.m_nTotalRouteDist < nTotalDist) {
			ANaviApplication.m_nTotalRouteDist = nTotalDist;
		}
		if (ANaviApplication.m_nTotalRouteDist == 0 || nRemainDist == 0) {

		} else {
			int nTotalTemp = 0;
			// Remaining distances of 10,000,000 m or more are scaled down by 1000 first. Otherwise
			// nRemainDist * 100 would pass the int limit: 30,000,000 * 100 = 3e9.
			if (nRemainDist >= 10000000) {
				nTotalTemp = ANaviApplication.m_nTotalRouteDist / 1000;
				nRemainDist = nRemainDist / 1000;
				nTotalTemp = nRemainDist * 100 / nTotalTemp;
			} else {
				nTotalTemp = nRemainDist * 100 / ANaviApplication.m_nTotalRouteDist;
			}
		}

		// The trip-save flag is raised once, outside simulation, after more than 1000 m has been
		// covered. For example, a total of 5000 and a remainder of 3900 leave 1100.
		// updateRouteCancel saves a trip only when this flag is set.
		if (ANaviApplication.m_bSaveTripInfoProgress == false && naviApp.IsSimulateMode() == false) {
			int nTemp = ANaviApplication.m_nTotalRouteDist - nRemainDist;
			if (nTemp > 1000) {
				ANaviApplication.m_bSaveTripInfoProgress = true;
			}
		}
	}//updateDistProgress

	@Override
	public void updateFPSText(String text) {

	}

	@Override
	public void updateMapTouch(float fScreenX, float fScreenY) {
		fScreenX = fScreenX / naviApp.m_nScreenWidth;
		fScreenY = ((float) naviApp.m_nScreenHeight - fScreenY) / naviApp.m_nScreenHeight;
		NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle, fScreenX, fScreenY, screenPos);
		NativeNavi.nativeConvWorldtoWGS84(screenPos[0], screenPos[1], worldCoords);
		AMapPositionManager.setM_fMapTouchLonX(worldCoords[0]);
		AMapPositionManager.setM_fMapTouchLatY(worldCoords[1]);
	}

	@Override
	public void updateMapUpdateStatus(boolean mapUpdateStatus) {

	}

	@Override
	public void updateNextTbt(int nextTbt, int segmentLength, int PathIdx, int specialTBT) {

		tbtAndoNextImage.setImageResource(AMapResouceManager.getNextTbtImageRes(nextTbt, specialTBT));
		int remainDist = segmentLength;

		if (ANaviApplication.getAppSettingInfo().m_bFixRemainDist == false) remainDist = remainDist + PathIdx;
		float fTestDist;
		if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
			if (remainDist >= 1000) {
				fTestDist = (float) remainDist / 1000.0f;
				if (fTestDist >= 100.0f) {
					turnDistNextText.setText(String.format("%d km ", (int)fTestDist));
				} else if (fTestDist >= 10.0f) {
					turnDistNextText.setText(String.format("%.1f km ", fTestDist));
				} else {
					turnDistNextText.setText(String.format("%.1f km ", fTestDist));
				}
			} else {
				if (remainDist <= 0) remainDist = 0;
				if (remainDist >= 10) {
					int nRemain = remainDist % 10;
					remainDist = remainDist - nRemain;
					turnDistNextText.setText(String.format("%d m ", remainDist));
				} else {
					turnDistNextText.setText(String.format("%d m ", remainDist));
				}
			}
		} else {
			if (remainDist >= 300) {
				fTestDist = ((float) remainDist / 1000.0f);

				if (fTestDist >= 100.0f) {
					turnDistNextText.setText(String.format("%d mi ", (int) (fTestDist * 0.6214f)));
				} else {
					if (fTestDist >= 10.0f) {
						turnDistNextText.setText(String.format("%.1f mi ", fTestDist * 0.6214f));
					} else {
						turnDistNextText.setText(String.format("%.2f mi ", fTestDist * 0.6214f));
					}
				}

			} else {
				if (remainDist <= 0) remainDist = 0;
				if (remainDist >= 10) {
					int nRemain = remainDist % 10;
					remainDist = remainDist - nRemain;
					turnDistNextText.setText(String.format("%d ft ", (int) (remainDist * 3.28084f)));
				} else {
					turnDistNextText.setText(String.format("%d ft ", (int) ((float) remainDist * 3.28084f)));
				}
			}
		}
	}

	@Override
	public void updatePickerInfo(String message, int index, int type) {

	}

	@Override
	public void updateRouteCancel(boolean bCancel) {
		ANaviApplication.m_bSelectStartRG = false;
		NativeNavi.nativeCancelRoute();
		naviApp.setSimulateMode(false);
		resetNavigationUi();

		dirInfoText.setText("");
		if (andoLayout != null) {
			if (andoLayout.isShown() && !nextTbtLayout.isShown()) {
				hideTbtLayout(andoLayout);
			} else if (andoLayout.isShown() && nextTbtLayout.isShown()) {
			} else {
				tbtLayoutShown = false;
			}
		}

		if (bCancel)
			FatosToast.ShowFatosYellow(getResources().getString(R.string.string_routecancel_status));
		else
			FatosToast.ShowFatosYellow(getResources().getString(R.string.string_arrived_destination));

		guideHandler.removeCallbacks(blinkRunnable);
		guideHandler.removeCallbacksAndMessages(null);

		tbtLayoutShown = false;
		naviApp.ArriveGoal(getActivity());

		ANaviApplication.m_fScreenX = 0.5f;
		((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();

		if (bCancel) {
			// A trip is saved only on cancel, after the progress flag was raised, with an open
			// trip handle and a service type other than 8, 12 or 9. The handle is closed and set
			// to -1 first so no later path reuses it.
			if (ANaviApplication.m_bSaveTripInfoProgress == true && ANaviApplication.m_TripHandle != -1) {
				if (ANaviApplication.getRoutePathInfo().m_nServiceType != 8 &&
						ANaviApplication.getRoutePathInfo().m_nServiceType != 12 &&
						ANaviApplication.getRoutePathInfo().m_nServiceType != 9) {

					NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
					NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
					ANaviApplication.m_TripHandle = -1;

					naviApp.saveTrip();

					tripUserData vo = new tripUserData();
					StringBuffer szTripUserData = new StringBuffer("");
					// A one-element array acts as an out parameter for the native call, which
					// writes the measured total distance into [0].
					int nRealTotalDist[] = {0};

					NativeNavi.nativeGetTripUserData(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName(), szTripUserData, nRealTotalDist);

					//json to tripUserData
					Gson gson = new Gson();
					String tripUserString = szTripUserData.toString().trim();
					JsonReader reader = new JsonReader(new StringReader(tripUserString));
					// Lenient reading lets Gson accept small deviations from strict JSON in the
					// native output; the text is trimmed first.
					reader.setLenient(true);
					vo = gson.fromJson(reader, tripUserData.class);
					// Elapsed time runs from the start time stored in the trip data to now, in
					// whole seconds: 5,430,500 ms gives 5430 s.
					long elapsedtime = System.currentTimeMillis() - vo.getM_lStartTime();
					int totalTime = (int)TimeUnit.MILLISECONDS.toSeconds(elapsedtime);
					vo.setM_nRealTotalDist(nRealTotalDist[0]);
					vo.setM_nRealTotalTime(totalTime);
					vo.setM_lGoalTime(System.currentTimeMillis());

					double dTempLonX = AMapPositionManager.getSelectStartFlagLonX();
					double dTempLatY = AMapPositionManager.getSelectStartFlagLatY();
					vo.setM_fStartFlagLonX(dTempLonX);
					vo.setM_fStartFlagLatY(dTempLatY);
					dTempLonX = AMapPositionManager.getDestLongX();
					dTempLatY = AMapPositionManager.getDestLatY();
					vo.setM_fDestLonX(dTempLonX);
					vo.setM_fDestLatY(dTempLatY);

					SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
					vo.setM_strDate(simpleFormat.format(new Date()));

					Calendar calendar = Calendar.getInstance();
					// Goal time uses a 12-hour clock with English AM/PM, lowercased after
					// formatting, so "02:15 PM" becomes "02:15 pm".
					simpleFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));

					String strTime = (simpleFormat.format(calendar.getTime()).replace("AM", "am").replace("PM", "pm"));
					vo.setM_strGoalTime(strTime);

					int[] startColor = new int[2];
					int[] endColor = new int[2];

					startColor[0] = Color.argb(255, 186, 240, 0);
					startColor[1] = Color.argb(255, 0, 0, 0);
					endColor[0]   = Color.argb(255, 186, 240, 0);
					endColor[1]   = Color.argb(255, 0, 0, 0);

					NativeNavi.nativeMapSetTriplineColor(startColor, endColor);

					String strJson = gson.toJson(vo);
					// The updated user data goes back into the same trip file through a fresh
					// session, which is closed straight after the write.
					long handle = NativeNavi.nativeOpenTripSession(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName());
					NativeNavi.nativeSaveTripSessionUserData(handle, strJson);
					NativeNavi.nativeCloseTripSession(handle);
				}
			}
		}

		naviApp.m_nCurrentSpeed = 0;

		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

	}

	/**
	 * Converts the limit to mph when the speed unit is 1: 100 gives 62. The distance panel
	 * background depends on sub type 13, 9 or any other. The panel layout follows
	 * SDI_ATTR_LIST[tbtSubType]: 1 and 2 show the limit in two different layouts, 3 adds section
	 * average speed and time, 4 shows the camera without a limit, and 5 hides the distance too.
	 * Any other attribute leaves the panels as they were.
	 */
	public void updateSDIService(boolean bShow, int tbtSubType, int nMaxSpeed, int nSectionRemainDist, int nSectionLength, int nAvgSpeed, int nRemainTime) {
		if (ANaviApplication.getAppSettingInfo().m_nSpeedUnit == 1) {
			nMaxSpeed = (int) ((float) nMaxSpeed * 0.6214f);
		}
		if (bShow == false) {
			andoImgLayout.setVisibility(View.INVISIBLE);
			andoDistLayout.setVisibility(View.INVISIBLE);
			speedWarningLayout.setVisibility(View.INVISIBLE);
		} else {
			andoImgLayout.setVisibility(View.VISIBLE);
			andoDistLayout.setVisibility(View.VISIBLE);

			if (tbtSubType == 13){
				andoDistLayout.setBackgroundResource(R.drawable.layout_ando_traffic);
			} else if (tbtSubType == 9){
				andoDistLayout.setBackgroundResource(R.drawable.layout_ando_movecamera);
			} else {
				andoDistLayout.setBackgroundResource(R.drawable.layout_ando_round);
			}

			switch (ANaviApplication.SDI_ATTR_LIST[tbtSubType]) {
				case 1:
					cameraSpeed1Layout.setVisibility(View.VISIBLE);
					cameraSpeed2Layout.setVisibility(View.INVISIBLE);
					guganEndLayout.setVisibility(View.INVISIBLE);
					cameraSpeed1Text.setText(String.valueOf(nMaxSpeed));
					cameraDistText.setText(String.valueOf(getAndoDist(nSectionRemainDist)));
					cameraImageButton.setVisibility(View.VISIBLE);
					cameraImageButton.setImageResource(ANaviApplication.SDI_IMG_LIST[tbtSubType]);
					guganEndButton.setVisibility(View.INVISIBLE);
					// When the shown speed exceeds the limit within 600 m outside simulation, each
					// call flips the warning's visibility, so it blinks at the engine's update
					// rate. Otherwise the warning is hidden.
					if(Integer.parseInt(speedText.getText().toString()) > nMaxSpeed && !naviApp.IsSimulateMode() && nSectionRemainDist < 600) {
						if (speedWarningLayout.getVisibility() == View.VISIBLE){
							speedWarningLayout.setVisibility(View.INVISIBLE);
						} else {
							speedWarningLayout.setVisibility(View.VISIBLE);
						}
					} else {
						speedWarningLayout.setVisibility(View.INVISIBLE);
					}
					break;
				case 2:
					cameraSpeed1Layout.setVisibility(View.INVISIBLE);
					cameraSpeed2Layout.setVisibility(View.VISIBLE);
					guganEndLayout.setVisibility(View.INVISIBLE);
					cameraImageButton.setVisibility(View.VISIBLE);
					cameraImageButton.setImageResource(ANaviApplication.SDI_IMG_LIST[tbtSubType]);
					guganEndButton.setVisibility(View.INVISIBLE);
					cameraSpeed2Text.setText(String.valueOf(nMaxSpeed));
					cameraDistText.setText(String.valueOf(getAndoDist(nSectionRemainDist)));
					if(Integer.parseInt(speedText.getText().toString()) > nMaxSpeed && !naviApp.IsSimulateMode() && nSectionRemainDist < 600) {
						if (speedWarningLayout.getVisibility() == View.VISIBLE){
							speedWarningLayout.setVisibility(View.INVISIBLE);
						} else {
							speedWarningLayout.setVisibility(View.VISIBLE);
						}
					} else {
						speedWarningLayout.setVisibility(View.INVISIBLE);
					}
					break;
				case 3:
					cameraSpeed1Layout.setVisibility(View.INVISIBLE);
					cameraSpeed2Layout.setVisibility(View.VISIBLE);
					guganEndLayout.setVisibility(View.VISIBLE);
					cameraImageButton.setVisibility(View.INVISIBLE);
					guganEndButton.setVisibility(View.VISIBLE);
					guganEndButton.setImageResource(ANaviApplication.SDI_IMG_LIST[tbtSubType]);
					cameraSpeed2Text.setText(String.valueOf(nMaxSpeed));
					cameraDistText.setText(String.valueOf(getAndoDist(nSectionRemainDist)));
					avgSpeedTitleText.setText(getContext().getResources().getString(R.string.string_avgspeed));
					guganAvgSpeedText.setText(String.valueOf(nAvgSpeed));
					String szTime = "0:00";
					if (nRemainTime < 0) {
						// Formats minutes:seconds from nRemainTime % 3600, so whole hours are
						// dropped: 3725 gives "2:05". For negative times the seconds are made
						// positive while the minutes keep the sign, so -75 gives "-1:15".
						szTime = String.format("%d:%02d", (nRemainTime%3600)/60, (nRemainTime % 3600) % 60 * -1);
					} else {
						szTime = String.format("%d:%02d", (nRemainTime%3600)/60, (nRemainTime % 3600) % 60);
					}
					guganRemainTimeText.setText(szTime);
					if(Integer.parseInt(speedText.getText().toString()) > nMaxSpeed && !naviApp.IsSimulateMode() && nSectionRemainDist < 600) {
						if (speedWarningLayout.getVisibility() == View.VISIBLE){
							speedWarningLayout.setVisibility(View.INVISIBLE);
						} else {
							speedWarningLayout.setVisibility(View.VISIBLE);
						}
					} else {
						speedWarningLayout.setVisibility(View.INVISIBLE);
					}
					break;
				case 4:
					cameraSpeed1Layout.setVisibility(View.INVISIBLE);
					cameraSpeed2Layout.setVisibility(View.INVISIBLE);
					guganEndLayout.setVisibility(View.INVISIBLE);
					cameraImageButton.setVisibility(View.VISIBLE);
					cameraImageButton.setImageResource(ANaviApplication.SDI_IMG_LIST[tbtSubType]);
					guganEndButton.setVisibility(View.INVISIBLE);
					cameraDistText.setText(String.valueOf(getAndoDist(nSectionRemainDist)));
					speedWarningLayout.setVisibility(View.INVISIBLE);
					break;
				case 5:
					cameraSpeed1Layout.setVisibility(View.INVISIBLE);
					cameraSpeed2Layout.setVisibility(View.INVISIBLE);
					guganEndLayout.setVisibility(View.INVISIBLE);
					cameraImageButton.setVisibility(View.VISIBLE);
					cameraImageButton.setImageResource(ANaviApplication.SDI_IMG_LIST[tbtSubType]);
					guganEndButton.setVisibility(View.INVISIBLE);
					andoDistLayout.setVisibility(View.INVISIBLE);
					speedWarningLayout.setVisibility(View.INVISIBLE);
					break;

			}
		}
	}

	@Override
	public void updateServiceLinkIdx(int nCurPathPt, boolean bArrive) {

	}

	@Override
	public void updateStringLink(SERVICE_LINK bArrive, int nLink, String RgLinkStr, String stringStr) {
		if (bArrive == null || bArrive.voiceNode == null)
			return;

		if (bArrive.wpGP != null && bArrive.voiceNode != null)
			updateCurTbtCrossName(RgLinkStr, stringStr);
	}

	@Override
	public void updateTimeNDist(int nUpdateRemainDist, int nUpdateRemainTime) {
		lastRemainTime = nUpdateRemainTime;
		lastRemainDist = nUpdateRemainDist;
		remainDistText.setText(updateTotalRemainDist(nUpdateRemainDist));
	}

	@Override
	public String updateTotalRemainDist(int nUpdateRemainDist) {

		String szTime = "";
		if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
			float fTestDist;
			if (nUpdateRemainDist >= 1000) {
				fTestDist = (float) nUpdateRemainDist / 1000.0f;
				if (fTestDist >= 100.0f) {
					szTime = String.format("%d km", (int)fTestDist);
				} else if (fTestDist >= 10.0f) {
					szTime = String.format("%.1f km", fTestDist);
				} else {
					szTime = String.format("%.1f km", fTestDist);
				}
			} else {
				if (nUpdateRemainDist <= 0) nUpdateRemainDist = 0;
				if (nUpdateRemainDist >= 10) {
					int nRemain = nUpdateRemainDist % 10;
					nUpdateRemainDist = nUpdateRemainDist - nRemain;
					szTime = String.format("%d m", nUpdateRemainDist);
				} else {
					szTime = String.format("%d m", nUpdateRemainDist);
				}
			}
		} else {
			if (nUpdateRemainDist >= 300) {
				float fDist = ((float) nUpdateRemainDist / 1000.0f);

				if (fDist >= 100.0f) {
					szTime = String.format("%d mi", (int) (fDist * 0.6214f));
				} else {
					if (fDist >= 10.0f) {
						szTime = String.format("%.1f mi", fDist * 0.6214f);
					} else {
						szTime = String.format("%.2f mi", fDist * 0.6214f);
					}
				}

			} else {
				if (nUpdateRemainDist <= 0) nUpdateRemainDist = 0;
				if (nUpdateRemainDist >= 10) {
					int nRemain = nUpdateRemainDist % 10;
					nUpdateRemainDist = nUpdateRemainDist - nRemain;
					szTime = String.format("%d ft", (int) (nUpdateRemainDist * 3.28084f));
				} else {
					szTime = String.format("%d ft", (int) ((float) nUpdateRemainDist * 3.28084f));
				}
			}
		}

		return szTime;
	}

	@Override
	public String updateTotalRemainTime(int nUpdateRemainTime) {
		String szTime = "";
		Calendar mCalendar = Calendar.getInstance();

		if (nUpdateRemainTime < 60) nUpdateRemainTime = 60;
		if (ANaviApplication.getAppSettingInfo().m_bArriveTime == false) {
			int nTime = nUpdateRemainTime / 60;
			if (60 > nTime) {
				szTime = String.format("%02dmin", nTime);
			} else {
				int nHour = nTime / 60;
				int nMinute = nTime % 60;
				if (nMinute == 0) {
					szTime = String.format("%02dhour", nHour);
				} else {
					szTime = String.format("%02dh %02dm", nHour, nMinute);
				}
			}
		} else {
			Calendar mResetCal = (Calendar) mCalendar.clone();
			mResetCal.add(Calendar.SECOND, nUpdateRemainTime);
			SimpleDateFormat simpleFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
			szTime = simpleFormat.format(mResetCal.getTime()).replace("AM", "am").replace("PM", "pm");
		}
		return szTime;
	}

	@Override
	public void updateUIStatus() {

		if(naviApp.IsSimulateMode()) {
			mainMenuButton.setImageResource(R.drawable.btn_icon_close_n);
		} else {
			mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
		}
		if(naviApp.IsSimulateMode()) {
			allSearchButton.setImageResource(R.drawable.btn_icon_simulation_mode);
		} else {
			allSearchButton.setImageResource(R.drawable.btn_1_6_2);
		}
	}

	public boolean isShowBoomMenu() {
		return false;
	}

	@Override
	public void inSafeGuard() {

	}

	/**
	 * Showing makes the layout visible when the slide-in starts, and hiding makes it invisible
	 * only when the slide-out ends, so it stays on screen during either animation. clearAnimation
	 * lets a new animation replace one still running.
	 */
	private void animateZoomLayout(boolean show) {
		Animation anim;
		if (show) {
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					zoomLayout.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		} else {
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					zoomLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
		}
		anim.reset();
		zoomLayout.clearAnimation();
		zoomLayout.startAnimation(anim);
	}

	/**
	 * Closing the queue makes the run loop exit once its current wait or address lookup returns.
	 * join then blocks the calling thread until that happens, retrying if interrupted. The field
	 * is nulled afterwards so onCreateView can start a new thread.
	 */
	private void releaseLocationThread() {
		endLocationNameUpdateThread();
		boolean retry = true;
		while (retry) {
			try {
				locationThread.join();
				retry = false;
			} catch (Exception e) {

			}
		}

		synchronized (LocationNameThread.class) {
			if (locationThread != null) {
				locationThread = null;
			}
		}
	}

	/**
	 * Requires locationThread to be non-null; it only closes the queue and does not wait for the
	 * thread.
	 */
	public synchronized void endLocationNameUpdateThread() {
		locationThread.stopQueue();
	}

	/**
	 * The view becomes visible at once and slides in from the top over 1000 ms. The next-turn
	 * panel is hidden when the slide starts, and tbtLayoutShown becomes true only when it
	 * finishes.
	 */
	private void showTbtLayout(final View view, boolean show) {
		view.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.top_in);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				tbtLayoutShown = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {
				tbtLayoutShown = false;
				nextTbtLayout.setVisibility(View.INVISIBLE);
			}
		});
		view.setAnimation(animation);
		view.animate();
		animation.start();

	}

	/**
	 * tbtLayoutShown is cleared when the slide-out finishes, and updateRouteCancel clears it again
	 * unconditionally.
	 */
	private void hideTbtLayout(final View view) {
		view.setVisibility(View.INVISIBLE);
		Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.top_out);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationEnd(Animation animation) {
				tbtLayoutShown = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationStart(Animation animation) {

			}
		});
		view.setAnimation(animation);
		view.animate();
		animation.start();
	}

	/**
	 * Stores the current destination as the last route, with coordinates as Double.toString text
	 * and the goal name, address, business names and phone number from AMapPositionManager.
	 */
	private void saveLastRoute() {
		poiDataItemDetailList item = new poiDataItemDetailList();
		double fTemp = AMapPositionManager.getDestLatY();
		String COORD_X = AMapPositionManager.getDestLongX() + "";
		String COORD_Y = fTemp + "";
		item.setPlusCount();
		item.setCoordX(COORD_X);
		item.setCoordY(COORD_Y);
		item.setGoalPosName(AMapPositionManager.getGoalName());
		item.setAddrName(AMapPositionManager.getGoalAddrName());
		item.setLowerBizName(AMapPositionManager.getLowerBizName());
		item.setUpperBizName(AMapPositionManager.getUpperBizName());
		item.setTelNo(AMapPositionManager.getTelNo());
		naviApp.saveLastRouteInfo(getContext(), item);
	}

	/**
	 * Redraws only the distance text; nRemainTime is not used here.
	 */
	private void updateRemainDistText(int nRemainDist, int nRemainTime) {
		remainDistText.setText(updateTotalRemainDist(nRemainDist));
	}

	/**
	 * Unregisters the receiver and clears both handlers before joining the thread, so no posted
	 * runnable touches views once the fragment is destroyed.
	 */
	private void releaseResources() {
		getActivity().unregisterReceiver(statusReceiver);
		gpsHandler.removeCallbacks(gpsCheckRunnable);
		gpsHandler.removeCallbacksAndMessages(null);
		guideHandler.removeCallbacks(blinkRunnable);
		guideHandler.removeCallbacksAndMessages(null);
		releaseLocationThread();
	}

	private void resetNavigationUi() {
	}

	/**
	 * Switches the direction text between the full and short parts every 5 s: with "A|B" it shows
	 * A, then B, then A. Clearing guideHandler before reposting keeps only one pending instance,
	 * and also drops any other pending message on that handler.
	 */
	private final Runnable blinkRunnable = new Runnable() {
		@Override
		public void run() {
			blinkOn = !blinkOn;

			if (dirInfoText != null) {
				if (blinkOn) {
					dirInfoText.setText(dirInfoFull);
				} else {
					dirInfoText.setText(dirInfoShort);
				}
			}
			guideHandler.removeCallbacks(blinkRunnable);
			guideHandler.removeCallbacksAndMessages(null);
			guideHandler.postDelayed(blinkRunnable, 5000);
		}
	};

	/**
	 * Read and written only inside blinkRunnable, which always runs on the main looper.
	 */
	private boolean blinkOn = false;
	/**
	 * Written by updateCurTbtCrossName and read by blinkRunnable; volatile makes each write
	 * visible to the next read.
	 */
	private volatile String dirInfoFull;
	private volatile String dirInfoShort;

	/**
	 * Once GPS is valid it re-centres the map if the user had panned it, then stops polling.
	 * Without a fix it re-posts itself every 5 s. Touch, zoom, map-mode and popup handlers restart
	 * the chain.
	 */
	final Runnable gpsCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (AMapPositionManager.isVaildGPS()) {
				if (mapMoveMode) {
					ANaviApplication.m_fScreenX = 0.5f;
					((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
				}
				gpsHandler.removeCallbacks(gpsCheckRunnable);
				gpsHandler.removeCallbacksAndMessages(null);
			} else {
				gpsHandler.removeCallbacks(gpsCheckRunnable);
				gpsHandler.removeCallbacksAndMessages(null);
				gpsHandler.postDelayed(gpsCheckRunnable, 5000);
			}
		}
	};

	/**
	 * Receives the four MENU_ actions registered in onCreate; it must stay registered until
	 * releaseResources unregisters it.
	 */
	BroadcastReceiver statusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}
	};

	private void updateLayoutState(boolean ready) {
	}

	private boolean isLayoutReady() {
		return true;
	}

	/**
	 * Runs a one-thread loop over its own queue. A one-second timeout with no entry triggers a
	 * UI-thread check that queues "xy" for a new position. An "xy" entry is reverse-geocoded here
	 * and queued again as "dong", and a "dong" entry is handed to the UI thread for display.
	 */
	class LocationNameThread extends Thread {
		private boolean running = false;
		private ThreadSafeList<String> queue = new ThreadSafeList<String>(-1);
		/**
		 * Coordinates of the last geocoded position; they start at 0 so the first position check
		 * always queues a lookup.
		 */
		private double lastLatY = 0;
		private double lastLonX = 0;

		public void stopQueue() {
			queue.close();
		}

		public boolean isRunning() {
			return running;
		}

		@Override
		public void run() {
			running = true;
			do {
				try {
					// Waits at most 1 s; a null result means the wait timed out and starts a
					// position check.
					String str = queue.pop_front_timeout(1000, TimeUnit.MILLISECONDS);
					if (str == null) {
						requestCoordLookup();
					} else {
						// Queue entries are "xy,<lat>,<lon>" or "dong,<name>". The name is
						// everything after the first comma, so an address with commas reaches
						// requestDongName whole.
						String temp[] = str.split(",");
						if (temp[0].equals("xy")) {
							lastLatY = Double.parseDouble(temp[1]);
							lastLonX = Double.parseDouble(temp[2]);

							String szStrAddr = geoSearchUtil.getAddress(lastLatY, lastLonX);

							// Only a non-empty address is queued as a "dong" entry, which the next
							// loop pass then displays.
							if (szStrAddr.isEmpty() == false && szStrAddr.length() != 0) {
								String write = "dong," + szStrAddr;
								queue.push_back(write, ThreadSafeList.PushType.PUSH_AFTER_NONE);
							}
						} else if (temp[0].equals("dong")) {
							requestDongName(str.substring(str.indexOf(',') + 1));
						}
					}
				} catch (InterruptedException e) {

				}
			} while (!queue.isExit());

			// Reached only after stopQueue has closed the queue and the loop's isExit check
			// returns true.
			running = false;
		}

		//위도/경도 좌표로 두 지점 사이의 거리를 m단위로 반환
		public double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
			double theta = lon1 - lon2;
			double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
			dist = Math.acos(dist);
			dist = toDegrees(dist);
			dist = dist * 60 * 1.1515;
			dist = dist * 1.609344;

			return dist * 1000;
		}

		// 1km 이상 이동했는지 검사
		private void requestCoordLookup() {
			// Runs on the UI thread via runOnUiThread and reads the current position there. Its
			// coordinates are a snapshot of lastLatY/lastLonX taken when the lookup is requested.
			class CoordLookupRunnable implements Runnable {
				public double latY = 0;
				public double lonX = 0;

				@Override
				public void run() {
					// A zero in either coordinate means no lookup has happened yet, so the current
					// position is queued at once without a distance check.
					if (latY == 0 || lonX == 0) {
						latY = AMapPositionManager.getCurrentLatY();
						lonX = AMapPositionManager.getCurrentLonX();
						String write = "xy," + latY + "," + lonX;
						queue.push_back(write, ThreadSafeList.PushType.PUSH_AFTER_NONE);
						return;
					}

					double dSpot = distanceMeters(latY, lonX, AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX());

					if (dSpot > 1000) { // 거리기준 1km 이상
						latY = AMapPositionManager.getCurrentLatY();
						lonX = AMapPositionManager.getCurrentLonX();
						String write = "xy," + latY + "," + lonX;
						queue.push_back(write, ThreadSafeList.PushType.PUSH_AFTER_NONE);
					}
				}
			}

			CoordLookupRunnable runnable = new CoordLookupRunnable();
			runnable.latY = lastLatY;
			runnable.lonX = lastLonX;
			getActivity().runOnUiThread(runnable);
		}

		private void requestDongName(String dongName) {
			// Runs on the UI thread because it reads and writes addressText. Empty names and names
			// equal to the current text are dropped, so an unchanged area does not rewrite the
			// address or the notification.
			class DongNameRunnable implements Runnable {
				public String dongName = null;

				@Override
				public void run() {
					String oldDong = addressText.getText().toString();
					if (dongName == null || oldDong == null || dongName.isEmpty() || dongName.equals("") || oldDong.equals(dongName)) {
						return;
					}
					updateCurDongName(dongName, "");
				}
			}

			DongNameRunnable runnable = new DongNameRunnable();
			runnable.dongName = dongName;
			getActivity().runOnUiThread(runnable);
		}

		/**
		 * Same formula as Math.toRadians; toDegrees below mirrors Math.toDegrees.
		 */
		private double toRadians(double deg) {
			return (deg * Math.PI / 180.0);
		}

		private double toDegrees(double rad) {
			return (rad * 180.0 / Math.PI);
		}
	}
}
