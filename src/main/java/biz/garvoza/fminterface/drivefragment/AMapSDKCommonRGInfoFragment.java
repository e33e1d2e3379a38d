/*
 * Runs the on-screen guidance overlay of a navigation map during an active route. It covers turn
 * panels, next-turn and goal sub panels, lane view, speed-camera alerts, remaining distance and
 * time, zoom, compass and map-mode buttons. FMBaseActivity registers the fragment as its listener
 * and feeds engine data through the update* and enable* methods. Each method picks one of two
 * panel sets by ANaviApplication.getRoutePathInfo().m_nServiceType: types 34, 26, 48 and 1 use
 * tbtLayout with nextTbtSubLayout and goalTbtLayout, and other types use andoLayout with
 * nextTbtLayout. Handler timers recentre the map after touches, cycle turn names and hide the
 * route-info strip. A LocationThread polls the position through a queue and resolves the address
 * in addressText; onDestroy undoes what onCreate and onCreateView started.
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
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import biz.garvoza.fatosmaphi.FMPLaneView;
import biz.garvoza.fminterface.FMBaseActivity;
import biz.garvoza.fminterface.FMInterface;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.rgdata.HIPASSINFO;
import biz.garvoza.navi.rgdata.LANEINFO;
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
import biz.garvoza.tts.ThreadSafeList;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AMapSDKCommonRGInfoFragment extends AMapRGFragment implements FMBaseActivity.OnMainActivityListener, OnProgressBarListener
{
    public static final String FRAGMENT_TAG = "biz.fatos.AMapRouteDriveInfoFragment";

    public static final String TAG = "AMAP";

    /**
     * Set once, from isLayoutReady, by the first global layout callback in onCreateView.
     */
    private boolean 						layoutReady;
    private boolean 						pendingFlag = true;
    /**
     * Holds Math.ceil of the map view level; zoomLevelText shows this value minus one.
     */
    private int								currentZoomLevel 	= 0;

	private ImageView					gpsStatusImage;

	private LinearLayout mobilizerLayout;
	private TextView mobilizerText1;
	private TextView mobilizerText2;
	private TextView mobilizerText3;
	TextView						addressText;
	private LinearLayout roadNameLayout;
	private TextView roadNameText;

	private LinearLayout tempOnemapLayout;
	private LinearLayout openStreetLayout;
	private TextView openStreetPart1Text;
	private TextView openStreetPart2Text;
	private TextView openStreetPart3Text;
	private TextView skmapPart2Text;
	private TextView openStreetOnemapText;
	private LinearLayout skmapLayout;
	private TextView remainDistText;
	private ImageButton 					mainMenuButton;
	private TextView 						dirInfoText = null;

	private TextView                  		zoomLevelText;

	private LinearLayout 					zoomLayout;

	private ImageButton 					cameraButton;
	private ImageButton						guganEndButton;

	private TextView avgSpeedTitleText;
	private TextView						remainTimeText;

	private LinearLayout 					aerialLayout;
	private ImageButton                     aerialModeButton;

	private ImageButton                     mapModeButton;

	private LinearLayout 					goalTbtLayout;
	private TextView						goalText;

	private TextView 						locationText;

	private TextView 						distText;
	private LinearLayout nextTbtLayout;
	private LinearLayout tbtLayout;
	private LinearLayout nextTbtSubLayout;
	private View							shadowView;

	private ImageView tbtImageOnemap;
	private ImageView nextTbtImageOnemap;
	private TextView 						turnDistNextOnemapText;

	private RelativeLayout firstTbtLayout;
	private ImageView andoTbtImage;
	private ImageView andoNextTbtImage;
	private TextView turnDistText;
	private TextView turnDistNextText;
	private FrameLayout andoSpeedWarning;
	private LinearLayout andoLayout;
	private LinearLayout andoImgLayout;
	private LinearLayout andoDistLayout;
	private LinearLayout 					bottomLayout;

	private PopupWindow popupWindow;

	private LinearLayout cameraSpeed1Layout;
	private LinearLayout cameraSpeed2Layout;
	private TextView cameraSpeed1Text;
	private TextView cameraSpeed2Text;
	private LinearLayout guganEndLayout;
	private TextView cameraDistText;
	private TextView avgSpeedText;

	private TextView speedText;
	private boolean layoutListenerDone = false;
	private LocationThread locationNameThread	= null;
	private ImageButton 					allSearchButton;
	ANaviApplication app				= null;
	LinearLayout							curPosLayout;
	ImageButton								curPosButton;
	private ImageButton						zoomInButton;
	private ImageButton						zoomOutButton;
	private LinearLayout compassLayout;

	/**
	 * Only posCheckRunnable is ever posted here, and each re-arm clears the whole queue with
	 * removeCallbacksAndMessages(null), so at most one position check is pending at a time.
	 */
	Handler mainHandler	= new Handler(Looper.getMainLooper());

	/**
	 * Carries only crossNameRunnable; it is cleared on route cancel and in releaseViews.
	 */
	private Handler 						guideHandler		= new Handler(Looper.getMainLooper());

	private AMapGoogleSearchUtil amapGoogleSearchUtil		= null;

	/**
	 * False while a main turn panel is sliding in or has slid out, and true once slideInTbt
	 * finishes; updateCurTbt will not slide a sub panel in until it is true.
	 */
	private boolean animationDone = false;

	/**
	 * Both names are volatile, so a value written on one thread is seen by the next read on
	 * another.
	 */
	private volatile String crossNameFull = "";
	private volatile String crossNameShort = "";

	/**
	 * True while the user has panned the map away from the car; it drives the recentre check,
	 * hides the lane view and blanks the address.
	 */
	private boolean mapMoveMode 						= false;

	FatosMapAnimation mapAnimation = null;
	MapAnimation mapAnimator = new MapAnimation();

	/**
	 * Last service-link index seen by updateServiceLinkIdx; -1 means none, so any index counts as
	 * a change.
	 */
	private int	old	= -1;

	private FMPLaneView laneView = null;

	/**
	 * Created without an explicit looper, so it is bound to the looper of the thread that
	 * constructs the fragment.
	 */
	private Handler mobilizerHandler = new Handler();

	/**
	 * Set by showTbtLayout; while false, enableTBT ignores every request to show or hide the turn
	 * panels.
	 */
	private boolean tbtEnabled = true;

	/**
	 * Screen mode from setUIMode; mode 1 hides the speed, GPS icon, aerial and compass controls
	 * and suppresses camera alerts and map recentring.
	 */
	int uiMode 							= 0;

	private int gpsAppMode 						= 0;

	private boolean 						crossNameToggle 	= false;

	/**
	 * Last values from updateTimeNDist, kept so a tap on the first turn panel can redraw the
	 * remaining text without fresh engine data.
	 */
	private int remainTime = 0;
	private int remainDist = 0;

	/**
	 * Start at -180.0 so the first updateDistProgress call always sees a new destination and takes
	 * the engine's total as is.
	 */
	private double prevDestLatY			= -180.0;
	private double prevDestLongX		= -180.0;

	/**
	 * Reusable output buffers for updateMapTouch: screen to world coordinates, then world to WGS84
	 * longitude and latitude.
	 */
	private int[]	worldPos		= new int[2];
	private double[] wgsPos	= new double[2];

    public AMapSDKCommonRGInfoFragment()
	{
		new VERTEX32();
	}

    // Alternates the turn name shown between the full and the short form every 5 seconds
    private final Runnable crossNameRunnable	= new Runnable()
	{
		@Override
		public void run()
		{
			crossNameToggle = !crossNameToggle;
            // For the andoLayout service types the toggle alternates dirInfoText between
            // crossNameFull and crossNameShort; for types 34, 26, 48 and 1 nothing is written.
            if( ANaviApplication.getRoutePathInfo().m_nServiceType != 34 &&
                    ANaviApplication.getRoutePathInfo().m_nServiceType != 26 &&
                    ANaviApplication.getRoutePathInfo().m_nServiceType != 48 &&
                    ANaviApplication.getRoutePathInfo().m_nServiceType != 1)
            {
                if (dirInfoText != null) {
                    if (crossNameToggle) {
                        dirInfoText.setText(crossNameFull);
                    } else {
                        dirInfoText.setText(crossNameShort);
                    }
                }
			}
            else
            {
				if( locationText != null)
				{
					if ( crossNameToggle )
					{
					}
				}
            }
			// Clearing the whole guideHandler queue before re-posting leaves exactly one pending
			// run, even if updateCurTbtCrossName posted another copy meanwhile.
			guideHandler.removeCallbacks(crossNameRunnable);
			guideHandler.removeCallbacksAndMessages(null);
			guideHandler.postDelayed(crossNameRunnable, 5000);
		}
	};

    final Runnable posCheckRunnable	= new Runnable()
	{
		@Override
		public void run()
		{
			// Runs only while a route is active and the GPS fix is valid; otherwise it keeps
			// retrying every 5 seconds until both hold.
			if(AMapPositionManager.isVaildGPS() && FMInterface.GetInstance().nativeIsRoute())
			{
				// Recentres only when the user has panned away and neither uiMode 1 nor gpsAppMode
				// 1 or 2 is active, so the map snaps back to the car 5 s after the last touch.
				if (mapMoveMode && uiMode != 1 && gpsAppMode != 1 && gpsAppMode != 2)
				{
					// Resets the horizontal screen ratio of the car to the centre before
					// recentring, as portrait mode does in onConfigurationChanged.
					ANaviApplication.m_fScreenX = 0.5f;
					((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
				}

				// After one successful check nothing is re-posted; touch, zoom and map-mode
				// handlers re-arm the check for 5 s later.
				mainHandler.removeCallbacks(posCheckRunnable);
				mainHandler.removeCallbacksAndMessages(null);
			}
			else
			{
				// No fix or no route yet: drop anything queued and try again in 5 seconds.
				mainHandler.removeCallbacks(posCheckRunnable);
				mainHandler.removeCallbacksAndMessages(null);
				mainHandler.postDelayed(posCheckRunnable, 5000);
			}
		}
	};

	BroadcastReceiver		menuReceiver		= new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			intent.getAction();
		}
	};

	final Handler	serviceLinkHandler	= new Handler( Looper.getMainLooper() )
	{
		@Override
		public void handleMessage( Message msg )
		{
		}
	};

	private Runnable hideMobilizerRunnable = new Runnable() {
		@Override
		public void run() {
			mobilizerLayout.setVisibility(View.GONE);
		}
	};

    /**
     * Paints a black overlay over the whole parent; alpha is dimAmount times 255, so 0.5 gives
     * alpha 127. Bounds are taken from the parent's current size and do not follow later resizes.
     */
    public static void applyDim(ViewGroup parent, float dimAmount){
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (dimAmount * 255.0f));
        parent.getOverlay().add(dim);
    }

    /**
     * Clears the entire overlay, so any other drawables added to it are removed along with the
     * dim.
     */
    public static void clearDim(ViewGroup parent) {
        parent.getOverlay().clear();
    }

    @Override
    public void closeEvPopup() {
		// Hides the EV popup and re-arms the recentre check so the map returns to the car 5 s
		// later.
		app.showEvPopup(false);
        mainHandler.removeCallbacks(posCheckRunnable);
		mainHandler.removeCallbacksAndMessages(null);
		mainHandler.postDelayed(posCheckRunnable, 5000);
    }

    @Override
	public void doBack()
	{
		// In simulation, back stops the simulation and opens the route summary with request code
		// 5; during real guidance it cancels the route as updateRouteCancel(true); with neither,
		// it does nothing.
		if ( app.IsSimulateMode() )
		{
            app.setSimulateMode(false);
            NativeNavi.nativeStopSimulation();
			ANaviApplication.m_bNewRouteSummary = false;
			Intent data = new Intent(getContext(), AMapRouteSummaryActivity.class);
			startActivityForResult(data, 5);
			getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
		}
		else if ( NativeNavi.nativeIsRoute() )
		{
			updateRouteCancel(true);
		}
	}

	@Override
	public void enableMapMoveMode(boolean moveMode, int mode)
	{
		// The flag is stored before the null check, so it takes effect even when the views do not
		// exist yet.
		this.mapMoveMode = moveMode;
		if (curPosButton == null)
			return;

		// The worker thread only hops back to the UI thread; the visibility change itself always
		// runs on the UI thread, and is skipped once the fragment has no activity.
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				final android.app.Activity activity = getActivity();
				if (activity == null)
					return;

				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						curPosLayout.setVisibility(moveMode ? View.VISIBLE : View.INVISIBLE);
					}
				});
			}
		}).start();
	}

	@Override
	public void enableTBT(boolean activate, boolean duplicate)
	{
		// showTbtLayout(false) blocks all later show and hide requests until showTbtLayout(true)
		// is called.
		if (!tbtEnabled)
		{
			return;
		}
		if (ANaviApplication.getRoutePathInfo().m_nServiceType != 34 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 26 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 48 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 1)
		{
			// Only acts on a real change: the panel is slid in when hidden and slid out when
			// shown, so repeated calls with the same flag do nothing.
			if (activate && !andoLayout.isShown())
			{
				slideInTbt(andoLayout, duplicate);
			}
			else if (!activate && andoLayout.isShown())
			{
				// Sliding nextTbtLayout out with ando set to true chains slideTopOut(andoLayout)
				// when that animation ends, so the main panel leaves after its sub panel.
				slideDownOut(nextTbtLayout, true);
			}
		}
		else
		{
			if (activate && !tbtLayout.isShown())
			{
				// The duplicate flag reaches slideInTbt as ando, which picks whether the next-turn
				// or the goal sub panel follows the main panel in.
				slideInTbt(tbtLayout, duplicate);
				shadowView.setVisibility(View.VISIBLE);
			}
			else if (!activate && tbtLayout.isShown())
			{
				// Both sub panels slide out with the chain flag set, so tbtLayout is slid to the
				// top by whichever animation ends.
				slideDownOut(nextTbtSubLayout, true);
				slideDownOut(goalTbtLayout, true);
			}
		}
	}

	public synchronized void endLocationNameUpdateThread()
	{
		// close ends the thread's queue wait; it throws if locationNameThread is already null, so
		// destroyLocationThread must run at most once.
		locationNameThread.close();
	}

	/**
	 * Compact distance text for the camera alert, with no space before "m". Metric: 1234 gives
	 * "1.2 km" and 987 is floored to the ten as "980m". Imperial switches to miles from 300 m:
	 * 5000 gives 3.107, shown as "3.11 mi".
	 */
	public String getAndoDist(int nDist)
	{
		String strDist;
		if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
		{
			if (nDist >= 1000)
			{
				float fDistKM = nDist / 1000.0f;
				if (fDistKM >= 100)
					strDist = String.format("%d km", (int) fDistKM);
				else if (fDistKM >= 10)
					strDist = String.format("%.1f km", fDistKM);
				else
					strDist = String.format("%.1f km", fDistKM);
			}
			else
			{
				// Negative distances are shown as zero.
				if (nDist <= 0)
					nDist = 0;
				// Floors to the lower multiple of ten; 987 minus 7 gives 980, and values under 10
				// pass through unchanged.
				if (nDist >= 10)
					strDist = String.format("%dm", nDist - (nDist % 10));
				else
					strDist = String.format("%dm", nDist);
			}
		}
		else if (nDist >= 300)
		{
			float fDistKM = nDist / 1000.0f;
			if (fDistKM >= 100)
				strDist = String.format("%d mi", (int) (fDistKM * 0.6214f));
			else if (fDistKM >= 10)
				strDist = String.format("%.1f mi", fDistKM * 0.6214f);
			else
				strDist = String.format("%.2f mi", fDistKM * 0.6214f);
		}
		else
		{
			if (nDist <= 0)
				nDist = 0;
			// Feet are computed from the floored metres: 15 m becomes 10 m, then 10 times 3.28084
			// truncates to 32 ft; 250 m gives 820 ft.
			if (nDist >= 10)
				strDist = String.format("%d ft", (int) ((nDist - (nDist % 10)) * 3.28084f));
			else
				strDist = String.format("%d ft", (int) (nDist * 3.28084f));
		}
		return strDist;
	}

	/**
	 * Returns whatever addressText last displayed, which is blank while the map is panned.
	 */
	public String getCurDongName()
	{
	    return addressText.getText().toString();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 4 and 1 are handled here; code 1 is the quick search started from
		// allSearchButton, and results for code 5 only reach the superclass.
		if( requestCode == 4 || requestCode == 1 )
		{
			switch(resultCode)
			{
				// Result 400 shows the reroute toast unless a popup is open, in which case only
				// the popup is dismissed.
				case 400:
				{
					if ( NativeNavi.nativeIsRoute() )
					{
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
							return;
						}

						FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));
					}
					break;
				}
				// Result 402 asks the user to confirm; confirming ends guidance through
				// updateRouteCancel(true).
				case 402:
				{
					new SweetAlertDialog(getActivity(), 3)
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
				}
				// Result 403 toggles between simulation at speed 120 and real guidance, and
				// recentres if the map was panned.
				case 403:
				{
					if ( NativeNavi.nativeIsRoute() )
					{
						if (app.IsSimulateMode())
						{
							app.setSimulateMode(false);
							NativeNavi.nativeStopSimulation();
							NativeNavi.nativeStartRouteGuidance();
							if (mapMoveMode)
								((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
						}
						else
						{
							app.setSimulateMode(true);
							NativeNavi.nativeSetSimulationSpeed(120);
							NativeNavi.nativeStartSimulation();
							if (mapMoveMode)
								((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
						}
					}
					break;
				}
				// Result 404 only leaves simulation and resumes real guidance; outside simulation
				// it does nothing.
				case 404:
				{
					if( app.IsSimulateMode())
					{
						app.setSimulateMode(false);
						NativeNavi.nativeStopSimulation();
						NativeNavi.nativeStartRouteGuidance();
						if(popupWindow != null && popupWindow.isShowing()){
							popupWindow.dismiss();
							return;
						}
					}
					break;
				}
				default:{break;}
			}
		}
	}

	@Override
	public void onAttach(Context context)
	{
		// The listener is set here and again in onCreate and updateActivityListener, so the
		// activity always calls back into the latest attached instance.
		super.onAttach(context);
		((FMBaseActivity) getActivity()).setOnMainActivityListener(AMapSDKCommonRGInfoFragment.this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

        ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);

		// Icons are refreshed before the early return, so they stay correct even while a POI
		// position is being viewed.
		updateUIStatus();
		if( app.m_bViewPoiPosition ) return;

		switch(newConfig.orientation)
		{
		// Portrait centres the car horizontally during a route and recentres, then puts the scale
		// bar near the left edge.
		case Configuration.ORIENTATION_PORTRAIT:
			if (NativeNavi.nativeIsRoute())
				ANaviApplication.m_fScreenX = 0.5f;
			((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
			NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
            break;
        // Landscape shifts the car to 0.725 of the width during a route and moves the scale bar
        // further right and up.
        case Configuration.ORIENTATION_LANDSCAPE:
			if (NativeNavi.nativeIsRoute())
				ANaviApplication.m_fScreenX = 0.725f;
			NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.55f, 0.175f);
            break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		((FMBaseActivity) getActivity()).setOnMainActivityListener(this);
		// Needed before any listener below runs, since they all reach settings and simulation
		// state through app.
		app = (ANaviApplication) getContext().getApplicationContext();
		mapAnimation = new FatosMapAnimation(ANaviApplication.m_MapHandle, app);

		// releaseViews unregisters this receiver in onDestroy; the two calls must stay paired or
		// the activity leaks the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("MENU_REROUTE");
		filter.addAction("MENU_ROUTEOPTION");
		filter.addAction("MENU_ROUTECANCEL");
		filter.addAction("MENU_ROUTESIMUL");
		getActivity().registerReceiver(menuReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState)
	{
		// Binds every view, sets initial visibility, wires listeners, starts the recentre and
		// turn-name timers and the address thread, then sizes the map scale for the current
		// orientation.
		View v = inflator.inflate(R.layout.amap_route_driveinfo_common, container, false);

		mobilizerLayout = (LinearLayout) v.findViewById(R.id.linearLayout_Mobilizer);
		mobilizerText1 = (TextView) v.findViewById(R.id.textView_Mobilizer1);
		mobilizerText2 = (TextView) v.findViewById(R.id.textView_Mobilizer2);
		mobilizerText3 = (TextView) v.findViewById(R.id.textView_Mobilizer3);

		roadNameLayout = (LinearLayout) v.findViewById(R.id.ll_roadName);
		roadNameText = (TextView) v.findViewById(R.id.tv_roadName);
		// Clears any road name left visible by the layout so guidance starts with an empty label.
		if( roadNameLayout.getVisibility() == View.VISIBLE){
			roadNameLayout.setVisibility(View.INVISIBLE);
			roadNameText.setText("");
		}

		openStreetLayout = (LinearLayout) v.findViewById(R.id.drive_openstreet_layout);
		tempOnemapLayout = (LinearLayout) v.findViewById(R.id.linearLayout_TempOnemap);

		skmapPart2Text = (TextView) v.findViewById(R.id.skmap_part2onemap);
		openStreetOnemapText = (TextView) v.findViewById(R.id.openstreetmap_part2Onemap);

		// Attribution choice uses its own service-type set: 34, 26, 54 and 2 show
		// tempOnemapLayout, all others show openStreetLayout. This set differs from the 34, 26, 48
		// and 1 set used for the turn panels.
		if(ANaviApplication.getRoutePathInfo().m_nServiceType != 34 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 26 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 54 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 2)
		{
			tempOnemapLayout.setVisibility(View.GONE);
			openStreetLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			tempOnemapLayout.setVisibility(View.VISIBLE);
			openStreetLayout.setVisibility(View.GONE);
		}

		// Each of the four attribution types gets its own pair of source labels; other types keep
		// the layout's text.
		if(ANaviApplication.getRoutePathInfo().m_nServiceType == 34)
		{
			skmapPart2Text.setText(" SLA");
			openStreetOnemapText.setText(" MapWorks");
		}
		else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 26)
		{
			skmapPart2Text.setText(" Geoline");
			openStreetOnemapText.setText(" MapWorks");
		}
		else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 54)
		{
			skmapPart2Text.setText(" MapWorks");
			openStreetOnemapText.setText(" OpenStreetMap");
		}
        else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 2)
        {
            skmapPart2Text.setText(" Carrier One");
            openStreetOnemapText.setText(" MapWorks");
        }

		// Consumes every touch by returning true and opens a browser on ACTION_DOWN for types 34,
		// 26 and 54; for type 2 this label opens nothing.
		skmapPart2Text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && openStreetPart2Text.getClass() == v.getClass()) {
					if(ANaviApplication.getRoutePathInfo().m_nServiceType == 34)
					{
						Intent skTextIntent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse("https://www.sla.gov.sg"));
						startActivity(skTextIntent);
					}
					else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 26)
					{
						Intent skTextIntent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse("https://www.geoline.example"));
						startActivity(skTextIntent);
					}
					else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 54)
					{
						Intent skTextIntent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse("https://www.mapworks.example"));
						startActivity(skTextIntent);
					}
				}
				return true;
			}
		});

		// Same touch pattern for the second attribution label: types 34, 26 and 2 share one site
		// and type 54 opens another.
		openStreetOnemapText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && openStreetPart2Text.getClass() == v.getClass()) {
					if(ANaviApplication.getRoutePathInfo().m_nServiceType == 34 ||
							ANaviApplication.getRoutePathInfo().m_nServiceType == 26 ||
							ANaviApplication.getRoutePathInfo().m_nServiceType == 2)
					{
						Intent openStIntent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse("https://www.mapworks.example"));
						startActivity(openStIntent);
					}
					else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 54)
					{
						Intent openStIntent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse("http://openstreetmap.org"));
						startActivity(openStIntent);
					}
				}
				return true;
			}
		});

		tbtLayout = (LinearLayout) v.findViewById(R.id.linearLayout_Onemap);
		shadowView = v.findViewById(R.id.view_shadow);
		tbtImageOnemap = (ImageView) v.findViewById(R.id.imageView_Tbt);
		locationText = (TextView)v.findViewById(R.id.textView_Location);
		distText = (TextView)v.findViewById(R.id.textView_Dist);

		nextTbtSubLayout = (LinearLayout) v.findViewById(R.id.linearLayout_OnemapNextTbt);
		nextTbtImageOnemap = (ImageView) v.findViewById(R.id.imageView_tbt_andonext);
		turnDistNextOnemapText = (TextView) v.findViewById(R.id.textView_turn_distnext);

		// All turn panels start hidden; enableTBT and updateCurTbt bring them in once guidance
		// data arrives.
		tbtLayout.setVisibility(View.GONE);
		shadowView.setVisibility(View.GONE);
		nextTbtSubLayout.setVisibility(View.INVISIBLE);

		goalTbtLayout = (LinearLayout) v.findViewById(R.id.linearLayout_GoalTbt);
		goalText = (TextView)v.findViewById(R.id.textView_Goal);
		goalTbtLayout.setVisibility(View.INVISIBLE);

		// ORs in fake bold so the goal text keeps its existing paint flags.
		goalText.setPaintFlags(goalText.getPaintFlags()
				| Paint.FAKE_BOLD_TEXT_FLAG);

		gpsStatusImage = (ImageView)v.findViewById(R.id.img_gpsstatus);
		gpsStatusImage.setVisibility(View.GONE);

		// Camera alert views stay hidden until updateSDIService reports an active alert.
		andoSpeedWarning = (FrameLayout)v.findViewById(R.id.ando_speed_warning);
		andoSpeedWarning.setVisibility(View.INVISIBLE);
		andoImgLayout = (LinearLayout)v.findViewById(R.id.linLayout_andoimg);
		andoImgLayout.setVisibility(View.INVISIBLE);
		andoDistLayout = (LinearLayout)v.findViewById(R.id.linLayout_andodist);
		andoDistLayout.setVisibility(View.INVISIBLE);

		cameraButton = (ImageButton)v.findViewById(R.id.img_camera);
		guganEndButton = (ImageButton)v.findViewById(R.id.img_guganend);
		cameraSpeed1Layout = (LinearLayout)v.findViewById(R.id.linLayout_camera_speed1);
		cameraSpeed2Layout = (LinearLayout)v.findViewById(R.id.linLayout_camera_speed2);
		cameraSpeed1Text = (TextView)v.findViewById(R.id.txt_camera_speed1);
		cameraSpeed2Text = (TextView)v.findViewById(R.id.txt_camera_speed2);
		guganEndLayout = (LinearLayout) v.findViewById(R.id.linLayout_gugan_end);

		avgSpeedTitleText= (TextView) v.findViewById(R.id.txt_avgspeed_title);
		avgSpeedTitleText.setText(getContext().getResources().getString(R.string.string_avgspeed));
		avgSpeedText = (TextView) v.findViewById(R.id.txt_gugan_camera_avgspeed);
		remainTimeText = (TextView) v.findViewById(R.id.txt_gugan_camera_remaintime);
		cameraDistText = (TextView) v.findViewById(R.id.txt_camera_dist);

		// Hidden until updateLaneUI receives lane data with at least one lane.
		laneView	= (FMPLaneView) v.findViewById(R.id.laneView);
		laneView.setVisibility( View.INVISIBLE );
		zoomLayout = (LinearLayout)v.findViewById(R.id.layout_zoom);

		bottomLayout = (LinearLayout)v.findViewById(R.id.drive_bottom_layout);
		bottomLayout.setVisibility(View.GONE);

		// The first recentre check waits 7 s; the turn-name cycle starts after 5 s with a clean
		// queue.
		mainHandler.postDelayed( posCheckRunnable, 7000 );
		guideHandler.removeCallbacks(crossNameRunnable);
		guideHandler.removeCallbacksAndMessages(null);
		guideHandler.postDelayed(crossNameRunnable, 5000);

		andoLayout = (LinearLayout)v.findViewById(R.id.drive_ando_layout);
		andoLayout.setVisibility(View.INVISIBLE);
		firstTbtLayout = (RelativeLayout)v.findViewById(R.id.layout_first_tbt);
		// Tapping the first turn panel switches the remaining-time display between arrival clock
		// and duration, saves the setting and redraws from the cached remainDist and remainTime.
		firstTbtLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					ANaviApplication.getAppSettingInfo().m_bArriveTime = !ANaviApplication.getAppSettingInfo().m_bArriveTime;
					app.saveSettingInfo(getActivity(), ANaviApplication.getAppSettingInfo());

					updateRemainText(remainDist, remainTime);
				}
				return true;
			}
		});

		nextTbtLayout = (LinearLayout)v.findViewById(R.id.drive_nexttbt_layout);
		nextTbtLayout.setVisibility(View.INVISIBLE);

		allSearchButton = (ImageButton) v.findViewById(R.id.btn_allsearch);
		allSearchButton.setVisibility(View.GONE);

		// Acts as a simulation-exit button while simulating and as a search button otherwise;
		// updateUIStatus swaps its icon to match.
		allSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ANaviApplication.MultiClickPreventer.preventMultiClick(v);
				// Leaving simulation restarts real guidance, restores the normal icons and records
				// the destination with saveLastRoute.
				if( app.IsSimulateMode() )
				{
					ANaviApplication.m_bNewRouteSummary = false;
					app.setSimulateMode(false);
					NativeNavi.nativeStopSimulation();
					NativeNavi.nativeStartRouteGuidance();

					if (mapMoveMode)
						((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();

					mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
					allSearchButton.setImageResource(R.drawable.btn_1_6_2);
					saveLastRoute();
				}
				else
				{
					// Clears the goal and start-selection state before opening search with request
					// code 1, whose results onActivityResult handles.
					AMapPositionManager.setEmptyGoalEdit();
					app.m_bStartPoiPosition = false;
					app.m_bStartSetMode = false;
					ANaviApplication.m_nSelectTab = -1;

					Intent intent = new Intent(getActivity(), AMapNewQuickSearchActivity.class);
					((FMBaseActivity)getActivity()).startActivityForResult(intent, 1);
					((FMBaseActivity)getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);
				}
			}
		});

		// Returns false so the click listener still fires; the pressed images apply only outside
		// simulation.
		allSearchButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( !app.IsSimulateMode())
				{
					if( event.getAction() == MotionEvent.ACTION_DOWN ){
						allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
						allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
					}
					else if (event.getAction() == MotionEvent.ACTION_UP ){
						allSearchButton.setImageResource(R.drawable.btn_1_6_2);
						allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
					}
				}
				return false;
			}
		});

		dirInfoText = (TextView) v.findViewById(R.id.txt_dirinfo);
		// Service type 8 hides the direction text for the whole life of the view.
		if(ANaviApplication.getRoutePathInfo().m_nServiceType == 8)
			dirInfoText.setVisibility(View.INVISIBLE);

		zoomLevelText = (TextView) v.findViewById(R.id.txt_zoomlevel);

		// A single tap steps to the next zoom-in level chosen by app.getZoomInLevel.
		zoomInButton = (ImageButton) v.findViewById(R.id.btn_zoomin);
		zoomInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				float fTargetLevel = app.getZoomInLevel( app.getViewLevel( ANaviApplication.m_MapHandle ) );
				((FMBaseActivity) getActivity()).onMapLevelInOut( fTargetLevel );
			}
		});

		// Holding the button keeps zooming in every 10 ms after a 300 ms delay
		zoomInButton.setOnTouchListener(new View.OnTouchListener()
		{
			private Handler zoomHandler;

			Runnable zoomRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(false);
					// The level is clamped to 0.75 through 18.5, so a sum of 19.0 is set as 18.5.
					float fZoomLevel = app.getViewLevel(ANaviApplication.m_MapHandle) + NativeNavi.nativeMapLevelInterval();
					if(fZoomLevel < 0.75f)
						fZoomLevel = 0.75f;
					else if(fZoomLevel > 18.5f)
						fZoomLevel = 18.5f;
					app.setViewLevel(ANaviApplication.m_MapHandle, fZoomLevel);
					((FMBaseActivity) getActivity()).onCustomZoomInOut();

					if ( !app.isZooming() )
						NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);

					app.setZooming( true );
					zoomHandler.removeCallbacks( zoomRunnable );
					zoomHandler.removeCallbacksAndMessages( null );
					// Re-posts itself every 10 ms until ACTION_UP or ACTION_CANCEL removes it and
					// sets the handler to null.
					zoomHandler.postDelayed( this, 10 );
					mainHandler.removeCallbacks( posCheckRunnable );
					mainHandler.removeCallbacksAndMessages( null );
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(true);
					zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);

					// A second ACTION_DOWN while a repeat is armed is consumed, so only one repeat
					// loop runs.
					if (zoomHandler != null)
						return true;

					// The repeat starts only if the finger stays down for 300 ms; a shorter tap is
					// cancelled on ACTION_UP and leaves the click's single step.
					zoomHandler = new Handler();
					zoomHandler.postDelayed(zoomRunnable, 300);
					mainHandler.removeCallbacks(posCheckRunnable);
					mainHandler.removeCallbacksAndMessages(null);
					mainHandler.postDelayed(posCheckRunnable, 5000);

					((FMBaseActivity)getActivity()).onAutoScaleDelay(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					// Zooming state is cleared even when no repeat was armed, so the engine never
					// stays in zooming mode after a release.
					app.setZooming( false );
					NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);

					zoomInButton.setImageResource(R.drawable.btn_1_6_4);
					if( zoomHandler == null )
						return true;

					zoomHandler.removeCallbacks(zoomRunnable);
					zoomHandler.removeCallbacksAndMessages(null);
					mainHandler.removeCallbacks(posCheckRunnable);
					mainHandler.removeCallbacksAndMessages(null);
					mainHandler.postDelayed(posCheckRunnable, 5000);

					((FMBaseActivity)getActivity()).onAutoScaleDelay(true);
					// Nulling the handler is what lets the next ACTION_DOWN arm a fresh repeat.
					zoomHandler = null;
				}

				// Returning false lets the same gesture also produce onClick, which gives a tap
				// its one step.
				return false;
			}
		});

		zoomOutButton = (ImageButton)v.findViewById(R.id.btn_zoomout);
		zoomOutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A single tap steps to the next zoom-out level chosen by app.getZoomOutLevel.
				float fTargetLevel = app.getZoomOutLevel( app.getViewLevel( ANaviApplication.m_MapHandle ) );
				((FMBaseActivity) getActivity()).onMapLevelInOut( fTargetLevel );
			}
		});

		// Holding the button keeps zooming out every 10 ms after a 300 ms delay
		zoomOutButton.setOnTouchListener(new View.OnTouchListener()
		{
			private Handler zoomHandler;

			Runnable zoomRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(false);

					float fViewLevel = app.getViewLevel(ANaviApplication.m_MapHandle);
					float fZoomLevel = fViewLevel - NativeNavi.nativeMapLevelInterval();
					if(fZoomLevel < 0.75f)
						fZoomLevel = 0.75f;
					else if(fZoomLevel > 18.5f)
						fZoomLevel = 18.5f;
					// The clamped level is applied only while the current level is below the
					// engine's maximum plus one interval; beyond that the step is skipped.
					if (fViewLevel < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval())
						app.setViewLevel(ANaviApplication.m_MapHandle, fZoomLevel);
					((FMBaseActivity) getActivity()).onCustomZoomInOut();

					if ( !app.isZooming() )
						NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
					app.setZooming( true );
					zoomHandler.removeCallbacks( zoomRunnable );
					zoomHandler.removeCallbacksAndMessages( null );
					zoomHandler.postDelayed( this, 10 );

					mainHandler.removeCallbacks( posCheckRunnable );
					mainHandler.removeCallbacksAndMessages( null );

					((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
				}
			};

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(true);
					zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);

					// Same single-repeat guard as the zoom-in button.
					if (zoomHandler != null)
						return true;

					zoomHandler = new Handler();
					zoomHandler.postDelayed(zoomRunnable, 300);
					mainHandler.removeCallbacks(posCheckRunnable);
					mainHandler.removeCallbacksAndMessages(null);
					mainHandler.postDelayed(posCheckRunnable, 5000);

					((FMBaseActivity)getActivity()).onAutoScaleDelay(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					app.setZooming( false );
					NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);

					zoomOutButton.setImageResource(R.drawable.btn_1_6_5);
					if( zoomHandler == null )
						return true;

					zoomHandler.removeCallbacks(zoomRunnable);
					zoomHandler.removeCallbacksAndMessages(null);
					mainHandler.removeCallbacks(posCheckRunnable);
					mainHandler.removeCallbacksAndMessages(null);
					mainHandler.postDelayed(posCheckRunnable, 5000);

					((FMBaseActivity)getActivity()).onAutoScaleDelay(true);
					zoomHandler = null;
				}

				return false;
			}
		});

		curPosLayout = (LinearLayout)v.findViewById(R.id.layout_curpos);
		curPosButton = (ImageButton)v.findViewById(R.id.btn_curpos);
		// Recentres on the car unless uiMode is 1.
		curPosButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (uiMode != 1)
				{
					((FMBaseActivity)getActivity()).mapMoveCurrnetPostion();
				}
			}
		});

		// Any touch on the overlay slides the zoom buttons in if hidden and postpones the recentre
		// check to 5 s after the touch; returning false lets the map below still receive the
		// gesture.
		v.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				switch ( motionEvent.getAction() )
				{
				case MotionEvent.ACTION_DOWN:
					if(zoomLayout.getVisibility() == View.INVISIBLE)
						showZoomLayout(true);

					mainHandler.removeCallbacks( posCheckRunnable );
					mainHandler.removeCallbacksAndMessages( null );
					mainHandler.postDelayed( posCheckRunnable, 5000 );
					break;
				case MotionEvent.ACTION_MOVE:
					mainHandler.removeCallbacks( posCheckRunnable );
					mainHandler.removeCallbacksAndMessages( null );
					mainHandler.postDelayed( posCheckRunnable, 5000 );
					break;
				}
				return false;
			}
		});

		aerialLayout	= ( LinearLayout ) v.findViewById( R.id.aerial_layout );
		compassLayout = (LinearLayout)v.findViewById(R.id.compass_layout);
		aerialModeButton = ( ImageButton )v.findViewById( R.id.btn_aerial_mode );

		// Cycles the aerial setting 0, 1, 2, 3 and back to 0, applies it to the map, updates the
		// icon and saves it; a stored value outside 0 to 3 is left unchanged.
		aerialModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View listener) {
				switch(ANaviApplication.getAppSettingInfo().m_nAirLocalBuild)
				{
					case 0:
						ANaviApplication.getAppSettingInfo().m_nAirLocalBuild	= 1;
						break;
					case 1:
						ANaviApplication.getAppSettingInfo().m_nAirLocalBuild	= 2;
						break;
					case 2:
						ANaviApplication.getAppSettingInfo().m_nAirLocalBuild	= 3;
						break;
					case 3:
						ANaviApplication.getAppSettingInfo().m_nAirLocalBuild	= 0;
						break;
				}
				((FMBaseActivity)getActivity()).changeMapAerialMode( ANaviApplication.getAppSettingInfo().m_nAirLocalBuild );
				updateAirIcon( ANaviApplication.getAppSettingInfo().m_nAirLocalBuild );

				app.saveSettingInfo(getContext(), ANaviApplication.getAppSettingInfo());
			}
		});

		((FMBaseActivity)getActivity()).changeMapAerialMode( ANaviApplication.getAppSettingInfo().m_nAirLocalBuild );
		// Applies the saved aerial mode as soon as the view exists, so the map and icon match the
		// settings from the start.
		updateAirIcon( ANaviApplication.getAppSettingInfo().m_nAirLocalBuild );

		mapModeButton = (ImageButton)v.findViewById(R.id.btn_mapmode);
		mapModeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Map-mode changes are ignored below view level 7.0.
				if(app.getViewLevel(ANaviApplication.m_MapHandle) < 7.0f) return;

				// Cycles mode 0 to 2, 2 to 1 and 1 back to 0, writing the current mode, the
				// previous mode and the saved setting together.
				if( app.m_nCurMapMode == 0 )
				{
					app.m_nCurMapMode = 2;
					app.m_nBeforeMapMode = 2;
					ANaviApplication.getAppSettingInfo().m_nMapViewMode=2;

					FatosToast.ShowFatosTrans( "Heading Up Mode" );
				}
				else if( app.m_nCurMapMode == 2)
				{
					app.m_nCurMapMode = 1;
					app.m_nBeforeMapMode = 1;
					ANaviApplication.getAppSettingInfo().m_nMapViewMode=1;

					FatosToast.ShowFatosTrans( "North Up Mode" );
				}
				else if( app.m_nCurMapMode == 1)
				{
					app.m_nCurMapMode = 0;
					app.m_nBeforeMapMode = 0;
					ANaviApplication.getAppSettingInfo().m_nMapViewMode=0;

					FatosToast.ShowFatosTrans( "BirdView Mode" );
				}

				((FMBaseActivity)getActivity()).setMainMapMode();
				((FMBaseActivity)getActivity()).onAutoScaleDelay(true);

				// After a mode change the recentre check restarts, so the map returns to the car 5
				// s later.
				mainHandler.removeCallbacks(posCheckRunnable);
				mainHandler.removeCallbacksAndMessages(null);
				mainHandler.postDelayed(posCheckRunnable, 5000);

				app.saveSettingInfo(getContext(), ANaviApplication.getAppSettingInfo());
			}
		});

		openStreetPart1Text = (TextView) v.findViewById(R.id.openstreetmap_part1);
		openStreetPart3Text = (TextView) v.findViewById(R.id.openstreetmap_part3);
		openStreetPart2Text = (TextView) v.findViewById(R.id.openstreetmap_part2);
		// Replaces the label's paint flags with only UNDERLINE_TEXT_FLAG, unlike goalText, which
		// adds its flag to the existing ones.
		openStreetPart2Text.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		openStreetPart2Text.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (openStreetPart2Text.getClass() == v.getClass()) {
						Intent openStIntent = new Intent(
								android.content.Intent.ACTION_VIEW,
								Uri.parse("http://openstreetmap.org"));
						startActivity(openStIntent);
					}
				}
				return true;
			}
		});

		skmapLayout = (LinearLayout)v.findViewById(R.id.drive_skmap_layout);

		// Types 9 and 12 hide the three OpenStreetMap text parts and show skmapLayout instead.
		if(ANaviApplication.getRoutePathInfo().m_nServiceType == 9 ||
				ANaviApplication.getRoutePathInfo().m_nServiceType == 12)
		{
			openStreetPart2Text.setVisibility(View.GONE);
			openStreetPart1Text.setVisibility(View.GONE);
			openStreetPart3Text.setVisibility(View.GONE);
			skmapLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			skmapLayout.setVisibility(View.GONE);
		}

		addressText = (TextView) v.findViewById(R.id.txt_address);

		// Hidden, but updateTimeNDist and updateRemainText still keep its text current.
		remainDistText = (TextView) v.findViewById(R.id.txt_driveinfo_remaindist);
		remainDistText.setVisibility(View.GONE);

		mainMenuButton = (ImageButton)v.findViewById(R.id.btn_bottom_mainmenu);
		mainMenuButton.setVisibility(View.GONE);
		// Acts only in simulation: it stops the simulation and opens one of three route summaries
		// with request code 5.
		mainMenuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ANaviApplication.MultiClickPreventer.preventMultiClick(v);

				if (app.IsSimulateMode()) {
					app.setSimulateMode(false);
					NativeNavi.nativeStopSimulation();
					ANaviApplication.m_bNewRouteSummary = false;
					// The EV flags pick the summary screen: EV popup mode first, then EV,
					// otherwise the plain summary.
					if(ANaviApplication.m_bIsEVSimulMode){
						if(ANaviApplication.m_bIsEVPopupSimulMode){
							Intent intent = new Intent(getContext(), AMapRouteSummaryforEVPopupActivity.class);
							startActivityForResult(intent, 5);
							getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
						}else{
							Intent intent = new Intent(getContext(), AMapRouteSummaryforEVActivity.class);
							startActivityForResult(intent, 5);
							getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
						}
					}else{
						Intent intent = new Intent(getContext(), AMapRouteSummaryActivity.class);
						startActivityForResult(intent, 5);
						getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
					}
				}
			}
		});

		mainMenuButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if( !app.IsSimulateMode() )
				{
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

		andoTbtImage = (ImageView) v.findViewById(R.id.img_tbt_ando);
		turnDistText = (TextView) v.findViewById(R.id.txt_turn_dist);
		andoNextTbtImage = (ImageView) v.findViewById(R.id.img_tbt_andonext);
		turnDistNextText = (TextView) v.findViewById(R.id.txt_turn_distnext);
		speedText = (TextView)v.findViewById(R.id.txt_speed);

		// Applies the global font to the whole tree first, so the bold font set on the listed
		// views afterwards is not overwritten.
		setGlobalFont(v);

		setNanumBoldFont(dirInfoText);
		setNanumBoldFont(turnDistText);
		setNanumBoldFont(speedText);
		setNanumBoldFont(cameraDistText);
		setNanumBoldFont(cameraSpeed1Text);
		setNanumBoldFont(cameraSpeed2Text);
		setNanumBoldFont(addressText);
		setNanumBoldFont(remainDistText);

		// Only one address thread exists per fragment; startLocationNameUpdateThread starts it
		// only in state NEW.
		if ( locationNameThread == null )
		{
			locationNameThread = new LocationThread();
			startLocationNameUpdateThread();
		}

		// The layout flag guards the listener, which stays registered, so the ready step runs on
		// the first layout pass only.
		v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				if(layoutListenerDone)
					return;
				layoutListenerDone = true;
				layoutReady = isLayoutReady();
				onLayoutReady(true);
			}
		});

		// Orientation is inferred from the display size: width not greater than height counts as
		// portrait.
		WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();

		boolean isPortait = (width <= height);
		if(isPortait)
		{
            // Recentres only when the ratio actually changes, which avoids a map move on every
            // view creation in portrait.
            if( ANaviApplication.m_fScreenX != 0.5f)
            {
                ANaviApplication.m_fScreenX = 0.5f;
                ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
            }
            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
		}else
        {
            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.175f);
        }

        ((FMBaseActivity)getActivity()).updateRGFragment(this);

        // Service type 9 forces map mode 2 each time the view is created.
        if(ANaviApplication.getRoutePathInfo().m_nServiceType == 9){
            app.m_nCurMapMode = 2;
        }

        // The route-info strip starts hidden; updateMobilizerInfo shows it.
        mobilizerLayout.setVisibility(View.GONE);
		return v;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Tears down the receiver, both timers and the address thread after the superclass has
		// been notified.
		releaseViews();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
		// Re-syncs button icons with simulation state, which may have changed while another screen
		// was on top.
		updateUIStatus();
	}

    @Override
    public void onUpdateMapScaleInfo(int nScale)
    {
    	// Displayed level is ceil minus one: a view level of 12.3 becomes 13 and is shown as "12".
    	currentZoomLevel = (int)Math.ceil( app.getViewLevel(ANaviApplication.m_MapHandle));
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                zoomLevelText.setText(Integer.toString(currentZoomLevel - 1));

                // At the 18.5 and 0.75 limits the matching button is disabled and any pending
                // recentre check is dropped.
                if (app.getViewLevel(ANaviApplication.m_MapHandle) >= 18.5f) {
                    zoomInButton.setEnabled(false);
                    if (mainHandler != null && posCheckRunnable !=null) {
                        mainHandler.removeCallbacks(posCheckRunnable);
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                } else {
                    zoomInButton.setEnabled(true);
                }

                if (app.getViewLevel(ANaviApplication.m_MapHandle) <= 0.75f) {
                    zoomOutButton.setEnabled(false);

                    if (mainHandler != null && posCheckRunnable!= null) {
                        mainHandler.removeCallbacks(posCheckRunnable);
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                } else {
                    zoomOutButton.setEnabled(true);
                }
            }
        };
		// May be called off the UI thread, so all view work is posted to it.
		getActivity().runOnUiThread(runnable);
    }

	@Override
	public void setCopyrightLocation(int location)
	{
		// Location 0 places the attribution above linearLayout_Temp and 1 pins it to the parent
		// bottom; any other value reapplies the current params unchanged.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tempOnemapLayout.getLayoutParams();
		if (location == 0)
		{
			params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.ABOVE, R.id.linearLayout_Temp);
		}
		else if (location == 1)
		{
			params.removeRule(RelativeLayout.ABOVE);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		tempOnemapLayout.setLayoutParams(params);
	}

    public void setCurZoomLev(float f_CurViewLevel){
        // Same display rule as onUpdateMapScaleInfo, for a level supplied directly.
        currentZoomLevel = (int)Math.ceil(f_CurViewLevel);
        zoomLevelText.setText(Integer.toString(currentZoomLevel - 1));
    }

    @Override
    public void setGpsAppMode(int mode) {
        gpsAppMode	= mode;
    }

    @Override
    public void setUIMode(int mode)
    {
    	// The goal name is posted to run after the current message, and only shows when the
    	// position list has at least two entries; the last entry is the goal.
    	uiMode	= mode;

    	if( app.getM_PosList() != null )
    	{
    		new Handler().post(new Runnable() {

				@Override
				public void run() {
		            if( app.getM_PosList().size() >= 2 )
		            {
		                goalText.setText(app.getM_PosList().get(app.getM_PosList().size() - 1).name);
		            }
				}
    		});
    	}

        // Modes 0, 2 and 3 show the aerial and compass controls, mode 1 hides them with the speed
        // and GPS icon, and mode 4 shows aerial controls only; the current-position button is
        // hidden in every listed mode.
        switch (uiMode)
        {
        case 0:
        case 2:
        case 3:
        	aerialLayout.setVisibility(View.VISIBLE);
            compassLayout.setVisibility(View.VISIBLE);
            curPosLayout.setVisibility(View.INVISIBLE);
            break;

        case 1:
        	speedText.setVisibility(View.GONE);
        	gpsStatusImage.setVisibility(View.GONE);
			aerialLayout.setVisibility(View.GONE);
        	compassLayout.setVisibility(View.GONE);
            curPosLayout.setVisibility(View.INVISIBLE);
            break;

        case 4:
			aerialLayout.setVisibility(View.VISIBLE);
        	compassLayout.setVisibility(View.INVISIBLE);
            curPosLayout.setVisibility(View.INVISIBLE);
            break;
        }
    }

	@Override
	public void showTbtLayout(boolean activate)
	{
		// Stores the flag enableTBT checks; hiding sets the panels invisible at once instead of
		// animating them.
		tbtEnabled = activate;
		if (!activate)
		{
			if( ANaviApplication.getRoutePathInfo().m_nServiceType != 34 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 26 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 48 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 1)
			{
				andoLayout.setVisibility(View.INVISIBLE);
				nextTbtLayout.setVisibility(View.INVISIBLE);
				if( nextTbtLayout!= null && nextTbtLayout.isShown())
					slideDownOut(nextTbtLayout, false);
			}
			else
			{
				tbtLayout.setVisibility(View.INVISIBLE);
				shadowView.setVisibility(View.INVISIBLE);
				nextTbtSubLayout.setVisibility(View.INVISIBLE);
				goalTbtLayout.setVisibility(View.INVISIBLE);

				if (nextTbtSubLayout.isShown())
				{
					slideDownOut(nextTbtSubLayout, false);
				}
				if (goalTbtLayout.isShown())
				{
					slideDownOut(goalTbtLayout, false);
				}
			}
		}
	}

	/**
	 * Synchronized with endLocationNameUpdateThread; the search helper is created once and the
	 * thread is started only from state NEW, since a second start would throw.
	 */
	public synchronized void startLocationNameUpdateThread()
	{
		if (amapGoogleSearchUtil == null)
		{
			amapGoogleSearchUtil = new AMapGoogleSearchUtil( getContext() );
		}
		if (locationNameThread != null && locationNameThread.getState() == Thread.State.NEW)
			locationNameThread.start();
	}

	@Override
	public void updateActivityListener()
	{
		// Re-registers with the activity only while the fragment is attached.
		if( getActivity() != null)
		{
			((FMBaseActivity) getActivity()).setOnMainActivityListener(AMapSDKCommonRGInfoFragment.this);
		}
	}

	@Override
	public void updateCompass(int degree)
	{
		// Mode 1 shows a fixed north icon, mode 0 a bird-view compass image for the degree, and
		// any other mode a rotating compass image.
		if(app == null) return;

		if (app.m_nCurMapMode == 1)
		{
			if( compassLayout != null)
				compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
			if( mapModeButton != null)
				mapModeButton.setBackgroundResource(R.drawable.compass_north);
		}
		else if (app.m_nCurMapMode == 0)
		{
			if( compassLayout != null)
				compassLayout.setBackgroundResource(R.drawable.compass_bg_b_navy);

			// Degrees outside 0 to 364 keep the previous compass image.
			if (degree >= 365 || degree < 0)
				return;

			if( mapModeButton != null)
				mapModeButton.setBackgroundResource(AMapResouceManager.getBirdViewCompassImageRes(degree));
		}
		else
		{
			if( compassLayout != null)
				compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);

			if(degree < 365 && degree >= 0) {
				if( mapModeButton != null)
					mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(degree));
			}
		}
	}

    @Override
	public void updateCurDongName(String sDongName, String startDongName)
	{
		// While the map is panned the address is blanked and the incoming name dropped.
		if( mapMoveMode)
		{
			if( addressText!= null)
				addressText.setText("");
			return;
		}
		// Names of one character or fewer are ignored, as are calls while hidden or before app is
		// set.
		if( sDongName == null || sDongName.isEmpty() || sDongName.length() <= 1)
		{
			return;
		}
        if(!isVisible())
        {
        	return;
        }
        if(app==null)
        {
        	return;
        }

        // HTML tags are stripped before the name is shown or sent to the notification.
        sDongName	= app.RemoveHTMLTag( sDongName );
		if ( addressText != null )
			addressText.setText(sDongName);

		// The notification line is updated for every service type except 8, 9, 2, 1, 30, 12 and
		// 31, and only when a notification handler exists.
		if(ANaviApplication.getRoutePathInfo().m_nServiceType != 8 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 9 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 2 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 1 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 30 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 12 &&
				ANaviApplication.getRoutePathInfo().m_nServiceType != 31 &&
				app.getNotiHandler() != null)
			app.getNotiHandler().FatosNotiTextUpdate(sDongName + " 주행 중");
	}

	@Override
	public void updateCurSpeed(String speed)
	{
		// updateSpeedWarning later parses this text as an integer, so it must hold digits only.
		if( speed != null )
			if ( speedText != null )
				speedText.setText(speed);
	}

	@Override
	public void updateCurTbt(int nDir, int nDist, int nDestDist)
	{
        // The turn icon goes to andoTbtImage or tbtImageOnemap by service type, using the
        // destination distance to pick the resource.
        if ((ANaviApplication.getRoutePathInfo().m_nServiceType != 34) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 26) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 48) &&
                (ANaviApplication.getRoutePathInfo().m_nServiceType != 1))
        {
            andoTbtImage.setImageResource(AMapResouceManager.getCurTbtImageRes(nDir, nDestDist));
        }
        else
        {
            tbtImageOnemap.setImageResource(AMapResouceManager.getCurTbtImageRes_Onemap(nDir, nDestDist));
        }

        // Direction 50 hides the next-turn and goal sub panels and their next-turn image and
        // distance.
        if (nDir == 50)
        {
            if ((ANaviApplication.getRoutePathInfo().m_nServiceType != 34) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 26) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 48) &&
                (ANaviApplication.getRoutePathInfo().m_nServiceType != 1))
            {
                if( nextTbtLayout.getVisibility() == View.VISIBLE )
                {
                    slideDownOut(nextTbtLayout, false);
                    nextTbtLayout.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                if (nextTbtSubLayout.getVisibility() == View.VISIBLE )
                    slideDownOut(nextTbtSubLayout, false);

                if (goalTbtLayout.getVisibility() == View.VISIBLE)
                    slideDownOut(goalTbtLayout, false);
            }

			if ((ANaviApplication.getRoutePathInfo().m_nServiceType != 34) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 26) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 48) &&
                (ANaviApplication.getRoutePathInfo().m_nServiceType != 1))
			{
				andoNextTbtImage.setVisibility(View.INVISIBLE);
				turnDistNextText.setVisibility(View.INVISIBLE);
			}
			else
			{
				nextTbtImageOnemap.setVisibility(View.INVISIBLE);
				turnDistNextOnemapText.setVisibility(View.INVISIBLE);
			}
        }
        else
        {
			if ((ANaviApplication.getRoutePathInfo().m_nServiceType != 34) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 26) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 48) &&
                (ANaviApplication.getRoutePathInfo().m_nServiceType != 1))
			{
				// The next-turn panel slides in under 2100 m once the main panel is fully in, and
				// slides out over 2100 m; at exactly 2100 m neither happens.
				if (nextTbtLayout.getVisibility() == View.INVISIBLE && nDist < 2100 && andoLayout.isShown() && animationDone)
				{
					slideUpIn(nextTbtLayout);
					nextTbtLayout.setVisibility(View.VISIBLE);
				}

				if (nextTbtLayout.getVisibility() == View.VISIBLE && nDist > 2100)
				{
					slideDownOut(nextTbtLayout, false);
					nextTbtLayout.setVisibility(View.INVISIBLE);
				}
			}
			else
			{
				// For types 34, 26, 48 and 1 the next-turn sub panel and the goal panel swap at
				// the same 2100 m line: next turn when near, goal when far.
				if (nDist < 2100 && tbtLayout.isShown() && animationDone)
				{
					if (nextTbtSubLayout.getVisibility() == View.INVISIBLE || nextTbtSubLayout.getVisibility() == View.GONE)
						slideUpIn(nextTbtSubLayout);

					if (goalTbtLayout.getVisibility() == View.VISIBLE)
						slideDownOut(goalTbtLayout, false);
				}
				else if (nDist > 2100)
				{
					if (nextTbtSubLayout.getVisibility() == View.VISIBLE)
						slideDownOut(nextTbtSubLayout, false);

					if (goalTbtLayout.getVisibility() != View.VISIBLE)
						slideUpIn(goalTbtLayout);
				}
			}

			if ((ANaviApplication.getRoutePathInfo().m_nServiceType != 34) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 26) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 48) &&
                (ANaviApplication.getRoutePathInfo().m_nServiceType != 1))
			{
				andoNextTbtImage.setVisibility(View.VISIBLE);
				turnDistNextText.setVisibility(View.VISIBLE);
			}
			else
			{
				nextTbtImageOnemap.setVisibility(View.VISIBLE);
				turnDistNextOnemapText.setVisibility(View.VISIBLE);
			}
        }

        // Metric shows km from 1000 m and floors metres to tens below that; imperial switches to
        // miles from 300 m and shows feet below.
        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
        {
            if (nDist >= 1000)
            {
                float fDistKM = (float) nDist / 1000;
                if (fDistKM >= 100)
                {
					// Types 34, 26 and 48 write to distText while every other type, type 1
					// included, writes to turnDistText.
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%d %s", (int) fDistKM, getResources().getString(R.string.km)));
                    else
						turnDistText.setText(String.format("%d %s", (int) fDistKM, getResources().getString(R.string.km)));
                }
                else if (fDistKM >= 10)
                {
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%.1f %s", fDistKM, getResources().getString(R.string.km)));
                    else
                        turnDistText.setText(String.format("%.1f %s", fDistKM, getResources().getString(R.string.km)));
                }
                else
                {
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%.1f %s", fDistKM, getResources().getString(R.string.km)));
                    else
                        turnDistText.setText(String.format("%.1f %s", fDistKM, getResources().getString(R.string.km)));
                }
            }
            else
            {
                if (nDist <= 0)
                    nDist = 0;
                if (nDist >= 10)
                {
                    // For example 457 m is floored to 450 and shown as "450" plus the metre unit
                    // string.
                    nDist = nDist - (nDist % 10);
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%d %s", nDist, getResources().getString(R.string.m)));
                    else
                        turnDistText.setText(String.format("%d %s", nDist, getResources().getString(R.string.m)));
                }
                else
                {
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%d %s", nDist, getResources().getString(R.string.m)));
                    else
                        turnDistText.setText(String.format("%d %s", nDist, getResources().getString(R.string.m)));
                }
            }
        }
        else
        {
            // For example 2400 m gives 2.4 km times 0.6214, shown as "1.49 mi"; 250 m stays in
            // feet as 820 ft.
            if (nDist >= 300)
            {
                float fDistKM = (float) nDist / 1000;
                if (fDistKM >= 100)
                {
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%d mi", (int) (fDistKM * 0.6214f)));
                    else
                        turnDistText.setText(String.format("%d mi", (int) (fDistKM * 0.6214f)));
                }
                else if (fDistKM >= 10)
                {
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%.1f mi", (fDistKM * 0.6214f)));
                    else
                        turnDistText.setText(String.format("%.1f mi", (fDistKM * 0.6214f)));
                }
                else
                {
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%.2f mi", (fDistKM * 0.6214f)));
                    else
                        turnDistText.setText(String.format("%.2f mi", (fDistKM * 0.6214f)));
                }
            }
            else
            {
                if (nDist <= 0)
                    nDist = 0;
                if (nDist >= 10)
                {
                    nDist = nDist - (nDist % 10);
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%d ft", (int) (nDist * 3.28084f)));
                    else
                        turnDistText.setText(String.format("%d ft", (int) (nDist * 3.28084f)));
                }
                else
                {
					if ((ANaviApplication.getRoutePathInfo().m_nServiceType == 34) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 26) ||
						(ANaviApplication.getRoutePathInfo().m_nServiceType == 48))
                        distText.setText(String.format("%d ft", (int) (nDist * 3.28084f)));
                    else
                        turnDistText.setText(String.format("%d ft", (int) (nDist * 3.28084f)));
                }
            }
        }
    }

	@Override
	public void updateCurTbtCrossName(String fullName, String shortName)
	{
        if (shortName != null)
        {
            int nLanguageIndex = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
            // The split pattern is a regex class holding only the bar. "Main St|Main" yields full
            // "Main St" and short "Main"; with no bar both names are the whole string.
            String[] straNames	= shortName.split("[|]");
            // Only strings made of bars alone, such as "|", split into zero parts and reach the
            // else branch.
            if ( straNames.length > 0 )
            {
                crossNameFull = "";
                crossNameShort = "";
                for (int i = 0; i < straNames.length; i++)
                {
                    switch (i)
                    {
                        case 0:
                            crossNameFull = straNames[0];
                            crossNameShort = straNames[0];
                            break;
                        case 1:
                            crossNameShort = straNames[1];
                            break;
                    }
                }

                // The combined test holds only for service type 34; every other type goes to the
                // else branch.
                if( ANaviApplication.getRoutePathInfo().m_nServiceType == 34 &&
                    ANaviApplication.getRoutePathInfo().m_nServiceType != 26 &&
                    ANaviApplication.getRoutePathInfo().m_nServiceType != 48)
                {
                }
                else
                {
                    // The text is set only while dirInfoText is empty; later changes reach the
                    // screen through crossNameRunnable's 5-second toggle.
                    if( dirInfoText.getText().length() < 1){
						dirInfoText.setText(crossNameShort);
                    }
                }
                guideHandler.postDelayed(crossNameRunnable, 5000);
            }
            else
            {
                // With no usable parts the names are cleared, the raw string is shown and the
                // toggle timer stops.
                crossNameFull = "";
                crossNameShort = "";

                if( ANaviApplication.getRoutePathInfo().m_nServiceType == 34 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 26 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 48)
                {
                }
				else
				{
					dirInfoText.setText(shortName);
				}

                guideHandler.removeCallbacks(crossNameRunnable);
                guideHandler.removeCallbacksAndMessages(null);
            }
        }
	}

	@Override
	public void updateDistProgress(int nRemainMeter, int nTotalDist)
	{
		// For an unchanged destination the stored total only grows, so rerouting to a shorter path
		// keeps the larger total; a new destination resets it.
		if( prevDestLatY == AMapPositionManager.getDestLatY() && prevDestLongX == AMapPositionManager.getDestLongX() )
		{
			if( ANaviApplication.m_nTotalRouteDist < nTotalDist)
				ANaviApplication.m_nTotalRouteDist = nTotalDist;
		}
		else
		{
			ANaviApplication.m_nTotalRouteDist = nTotalDist;
			prevDestLatY = AMapPositionManager.getDestLatY();
			prevDestLongX = AMapPositionManager.getDestLongX();
		}

		int rate	= 0;
		// rate is the remaining share in percent: 5000 m left of 20000 m gives 25.
		if( ANaviApplication.m_nTotalRouteDist != 0 && nRemainMeter != 0)
		{
			// From 10,000,000 m both sides are divided to kilometres first; otherwise nRemainMeter
			// times 100 passes the int limit near 21,474,836 m.
			if( nRemainMeter >= 10000000)
			{
				int nTotalKM = ANaviApplication.m_nTotalRouteDist/1000;
				nRemainMeter = nRemainMeter/1000;
				rate	= (nRemainMeter*100)/nTotalKM;
			}
			else
				rate	= (nRemainMeter * 100) / ANaviApplication.m_nTotalRouteDist;
		}

		// Once more than 1000 m of the route is driven outside simulation, the trip is marked for
		// saving; updateRouteCancel checks this flag.
		if( !ANaviApplication.m_bSaveTripInfoProgress && !app.IsSimulateMode()
				&& (ANaviApplication.m_nTotalRouteDist - nRemainMeter) > 1000)
		{
			ANaviApplication.m_bSaveTripInfoProgress = true;
		}
	}

	@Override
	public void updateGpsStatus(boolean _gpsFlag)
	{
		// Simulation always shows the speed and hides the GPS icon.
		if ( NativeNavi.nativeIsSimulationMode() )
		{
			gpsStatusImage.setVisibility(View.GONE);
			speedText.setVisibility(View.VISIBLE);
		}
		else if ( uiMode != 1 )
		{
			if (_gpsFlag)
			{
				// While the flag is set, each call flips the icon, so repeated updates make it
				// blink, and the speed stays hidden.
				if (gpsStatusImage.getVisibility() == View.VISIBLE){
					gpsStatusImage.setVisibility(View.GONE);
				}else{
					gpsStatusImage.setVisibility(View.VISIBLE);
				}
				speedText.setVisibility(View.GONE);
			}
			else
			{
				gpsStatusImage.setVisibility(View.GONE);
				speedText.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void updateLaneUI(LANEINFO laneInfo)
	{
		// The lane view shows only with at least one lane, a nonzero distance, no panning and no
		// simulation; every other case hides it.
		if( laneView != null && laneInfo != null && laneInfo.nLane >= 1 && laneInfo.nDist != 0 && !mapMoveMode && !NativeNavi.nativeIsSimulationMode())
		{
			laneView.setFatosLaneInfo(laneInfo);
			laneView.setFar(laneInfo.nDist);

			if( laneView.getVisibility() == View.INVISIBLE)
				laneView.setVisibility(View.VISIBLE);
		}
		else if( laneView != null )
		{
			laneView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void updateMapTouch(float sx, float sy)
	{
		// Screen coordinates become ratios, with y flipped so 0 is the bottom: a touch at x 540, y
		// 0 on a 1080-wide screen gives 0.5 and 1.0.
		float fRatioX	= sx / app.m_nScreenWidth;
		float fHeight	= app.m_nScreenHeight;

        // Converts the ratio to world coordinates, then to WGS84; index 0 holds longitude and
        // index 1 latitude, as the setters below use them.
        NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle, fRatioX, ( fHeight - sy ) / fHeight, worldPos );
        NativeNavi.nativeConvWorldtoWGS84(worldPos[0], worldPos[1], wgsPos);

        AMapPositionManager.setM_fMapTouchLonX(wgsPos[0]);
        AMapPositionManager.setM_fMapTouchLatY(wgsPos[1]);
	}

    @Override
	public void updateMobilizerInfo(String[] routeInfo){
		// Removing the pending hide first makes each update restart the 3-second timer.
		mobilizerHandler.removeCallbacks( hideMobilizerRunnable );
		if (mobilizerLayout.getVisibility() != View.VISIBLE){
			mobilizerLayout.setVisibility(View.VISIBLE);
		}
    	// All three lines are cleared first, so two entries leave the third blank; entries past
    	// the third are ignored.
    	mobilizerText1.setText("");
		mobilizerText2.setText("");
		mobilizerText3.setText("");
		for (int i = 0; i < routeInfo.length; i++){
    		switch(i){
    			case 0:
    				mobilizerText1.setText(routeInfo[i]);
    				break;
    			case 1:
    				mobilizerText2.setText(routeInfo[i]);
    				break;
    			case 2:
    				mobilizerText3.setText(routeInfo[i]);
    				break;
    		}
		}
		mobilizerHandler.postDelayed(hideMobilizerRunnable, 3000);
    }

    @Override
    public void updateNextTbt(int nDir, int nDist,int nAndoDist, int nDestDist) {

        // The next-turn icon goes to the panel set of the service type; isOnemapNextTbt picks the
        // distance text the same way.
        if ((ANaviApplication.getRoutePathInfo().m_nServiceType != 34) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 26) &&
				(ANaviApplication.getRoutePathInfo().m_nServiceType != 48) &&
                (ANaviApplication.getRoutePathInfo().m_nServiceType != 1))
            andoNextTbtImage.setImageResource(AMapResouceManager.getNextTbtImageRes(nDir, nDestDist));
        else
            nextTbtImageOnemap.setImageResource(AMapResouceManager.getNextTbtImageRes_Onemap(nDir, nDestDist));

        // Unless the remaining distance is fixed, the shown value adds both distances: 400 plus
        // 300 is shown as "700" with the metre unit string.
        if(!ANaviApplication.getAppSettingInfo().m_bFixRemainDist) nDist = nDist + nAndoDist;
        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
        {
            // Same unit rules as updateCurTbt, with a trailing space after each value.
            if (nDist >= 1000)
            {
                float fDistKM = (float) nDist / 1000;
                if (fDistKM >= 100)
                {
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%d %s ", (int) fDistKM, getResources().getString(R.string.km)));
                    else
                        turnDistNextText.setText(String.format("%d %s ", (int) fDistKM, getResources().getString(R.string.km)));
                }
                else if (fDistKM >= 10)
                {
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%.1f %s ", fDistKM, getResources().getString(R.string.km)));
                    else
                        turnDistNextText.setText(String.format("%.1f %s ", fDistKM, getResources().getString(R.string.km)));
                }
                else
                {
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%.1f %s ", fDistKM, getResources().getString(R.string.km)));
                    else
                        turnDistNextText.setText(String.format("%.1f %s ", fDistKM, getResources().getString(R.string.km)));
                }
            }
            else
            {
                if (nDist <= 0)
                    nDist = 0;
                if (nDist >= 10)
                {
                    nDist = nDist - (nDist % 10);
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%d %s ", nDist, getResources().getString(R.string.m)));
                    else
                        turnDistNextText.setText(String.format("%d %s ", nDist, getResources().getString(R.string.m)));
                }
                else
                {
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%d %s ", nDist, getResources().getString(R.string.m)));
                    else
                        turnDistNextText.setText(String.format("%d %s ", nDist, getResources().getString(R.string.m)));
                }
            }
        }
        else
        {
            if (nDist >= 300)
            {
                float fDistKM = (float) nDist / 1000;
                if (fDistKM >= 100)
                {
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%d mi ", (int) (fDistKM * 0.6214f)));
                    else
                        turnDistNextText.setText(String.format("%d mi ", (int) (fDistKM * 0.6214f)));
                }
                else if (fDistKM >= 10)
                {
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%.1f mi ", (fDistKM * 0.6214f)));
                    else
                        turnDistNextText.setText(String.format("%.1f mi ", (fDistKM * 0.6214f)));
                }
                else
                {
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%.2f mi ", (fDistKM * 0.6214f)));
                    else
                        turnDistNextText.setText(String.format("%.2f mi ", (fDistKM * 0.6214f)));
                }
            }
            else
            {
                if (nDist <= 0)
                    nDist = 0;
                if (nDist >= 10)
                {
                    nDist = nDist - (nDist % 10);
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%d ft ", (int) (nDist * 3.28084f)));
                    else
                        turnDistNextText.setText(String.format("%d ft ", (int) (nDist * 3.28084f)));
                }
                else
                {
                    if (isOnemapNextTbt())
                        turnDistNextOnemapText.setText(String.format("%d ft ", (int) (nDist * 3.28084f)));
                    else
                        turnDistNextText.setText(String.format("%d ft ", (int) (nDist * 3.28084f)));
                }
            }
        }
    }

    // Evaluated in the same order as the checks it replaces, one route-info lookup per comparison
    private boolean isOnemapNextTbt()
    {
        return ANaviApplication.getRoutePathInfo().m_nServiceType == 34 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 26 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 48 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 1;
    }

	@Override
	public void updateRoadTurnString(String curRoadName, String curTurnName, int direction)
	{
    	 // For the andoLayout types the turn name goes through updateCurTbtCrossName as the short
    	 // name, so bar-separated names are split there.
    	 if ((ANaviApplication.getRoutePathInfo().m_nServiceType != 34) &&
			 (ANaviApplication.getRoutePathInfo().m_nServiceType != 26) &&
			 (ANaviApplication.getRoutePathInfo().m_nServiceType != 48) &&
         	 (ANaviApplication.getRoutePathInfo().m_nServiceType != 1))
	     {
            updateCurTbtCrossName("",curTurnName);
            return;
	     }

        // For types 34, 26, 48 and 1 a non-empty turn name goes straight to locationText; an empty
        // one keeps the old text.
        if(!TextUtils.isEmpty(curTurnName))
        {
            locationText.setText(curTurnName);
			if (uiMode != 1 && gpsAppMode != 2)
			{
			}
        }
	}

	@Override
	public void updateRouteCancel(boolean bArrival)
	{
		// Ends guidance: stops the engine route and simulation, slides panels out, clears
		// waypoints and timers, shows a toast, recentres, and may finish the trip record.
		if( roadNameLayout.getVisibility() == View.VISIBLE){
			roadNameLayout.setVisibility(View.INVISIBLE);
			roadNameText.setText("");
		}
		ANaviApplication.m_bSelectStartRG = false;

        // The engine route is cancelled before the panels are animated, so guidance callbacks stop
        // first.
        NativeNavi.nativeCancelRoute();
        app.setSimulateMode(false);

		clearRouteState();

        // For the andoLayout types the main panel leaves directly if no sub panel is shown;
        // otherwise the sub panel slides out and chains the main panel's exit.
        if ((ANaviApplication.getRoutePathInfo().m_nServiceType != 34) &&
                (ANaviApplication.getRoutePathInfo().m_nServiceType != 26) &&
                (ANaviApplication.getRoutePathInfo().m_nServiceType != 48) &&
                (ANaviApplication.getRoutePathInfo().m_nServiceType != 1))
        {
            dirInfoText.setText("");
            if (andoLayout != null)
            {
                if (andoLayout.isShown() && (!nextTbtLayout.isShown()))
                {
                    slideTopOut(andoLayout);
                }
                else if (andoLayout.isShown() && nextTbtLayout.isShown())
                {
                    slideDownOut(nextTbtLayout, true);
                }
                else
				{
					animationDone = false;
				}
            }
        }
        else
        {
            locationText.setText("");
            if (tbtLayout != null)
            {
                // For the other types the main panel slides out directly only when neither sub
                // panel is shown; otherwise the visible sub panel chains the exit.
                if (tbtLayout.isShown() && (!nextTbtSubLayout.isShown()) && (!goalTbtLayout.isShown()))
                {
					slideTopOut(tbtLayout);
					shadowView.setVisibility(View.INVISIBLE);
                }
                else if (tbtLayout.isShown() && nextTbtSubLayout.isShown())
                {
                    slideDownOut(nextTbtSubLayout, true);
                }
                else if (tbtLayout.isShown() && goalTbtLayout.isShown())
                {
                    slideDownOut(goalTbtLayout, true);
                }
                else
				{
					animationDone = false;
				}
            }
        }

        // This second pass omits type 26 from the list, so for type 26 it checks nextTbtLayout
        // rather than the other sub panels.
        if(ANaviApplication.getRoutePathInfo().m_nServiceType != 34 &&
           ANaviApplication.getRoutePathInfo().m_nServiceType != 48 &&
           ANaviApplication.getRoutePathInfo().m_nServiceType != 1)
        {
            if (nextTbtLayout != null && nextTbtLayout.isShown())
            {
                slideDownOut(nextTbtLayout, false);
            }
        }
        else
        {
            if (nextTbtSubLayout.isShown())
            {
                slideDownOut(nextTbtSubLayout, false);
            }

            if (goalTbtLayout.isShown())
            {
                slideDownOut(goalTbtLayout, false);
            }
        }

		if( laneView != null)
			laneView.setVisibility(View.INVISIBLE);

		// Both waypoint lists are cleared, so setUIMode finds no goal name until a new route is
		// set.
		app.getM_PosList().clear();
		app.getM_PosListTemp().clear();

		// Service type 25 never shows a toast; with bArrival set, only types 34, 26, 48 and 1 get
		// the cancel toast, and without it every other type gets the arrival toast.
		if (bArrival && ANaviApplication.getRoutePathInfo().m_nServiceType != 25)
		{
			if (ANaviApplication.getRoutePathInfo().m_nServiceType == 34 ||
				ANaviApplication.getRoutePathInfo().m_nServiceType == 26 ||
				ANaviApplication.getRoutePathInfo().m_nServiceType == 26 ||
				ANaviApplication.getRoutePathInfo().m_nServiceType == 48 ||
				ANaviApplication.getRoutePathInfo().m_nServiceType == 1)
			{
				FatosToast.ShowFatosYellow(getResources().getString(R.string.string_routecancel_status));
			}
		}
		else if (ANaviApplication.getRoutePathInfo().m_nServiceType != 25)
		{
			FatosToast.ShowFatosYellow(getResources().getString(R.string.string_arrived_destination));
		}

        // Stops the turn-name cycle so no stale name is redrawn after guidance ends.
        guideHandler.removeCallbacks(crossNameRunnable);
		guideHandler.removeCallbacksAndMessages(null);

        animationDone = false;
        app.ArriveGoal(getActivity());

        // Recentres with the car at horizontal centre regardless of orientation.
        ANaviApplication.m_fScreenX = 0.5f;
        ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();

		// The trip is closed only when bArrival is set, the progress flag was raised, a trip
		// session is open, and the service type is not 8, 12, 9, 22, 34 or 48.
		if (bArrival && ANaviApplication.m_bSaveTripInfoProgress && ANaviApplication.m_TripHandle != -1)
		{
			if (ANaviApplication.getRoutePathInfo().m_nServiceType != 8 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 12 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 9 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 22 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 34 &&
					ANaviApplication.getRoutePathInfo().m_nServiceType != 48)
			{
				// The session is ended and closed and the handle reset to -1, so the block cannot
				// run twice for the same trip.
				NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
				NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
				ANaviApplication.m_TripHandle = -1;

				app.saveTrip();

                tripUserData userData = new tripUserData();
                StringBuffer strUserData = new StringBuffer("");
                int totalDist[] = new int[1];
                // Reads the saved JSON and the driven distance back from the trip file just
                // written.
                NativeNavi.nativeGetTripUserData(app.getCurTripFilePath() + app.getCurTripFileName(), strUserData, totalDist);

				Gson gson = new Gson();
				String value = strUserData.toString().trim();

				// A lenient reader accepts loosely formatted JSON; the trimmed text is parsed into
				// tripUserData, and null skips the update.
				JsonReader jreader = new JsonReader(new StringReader(value));
				jreader.setLenient(true);
				userData = gson.fromJson(jreader, tripUserData.class);
				if (userData != null)
				{
					// Elapsed seconds since the stored start time: a trip begun 10 minutes earlier
					// gives 600.
					long realTotTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - userData.getM_lStartTime());
					userData.setM_nRealTotalDist(totalDist[0]);
					userData.setM_nRealTotalTime((int) realTotTime);
					userData.setM_lGoalTime(System.currentTimeMillis());
					userData.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
					userData.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
					userData.setM_fDestLonX(AMapPositionManager.getDestLongX());
					userData.setM_fDestLatY(AMapPositionManager.getDestLatY());
					SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
					userData.setM_strDate(date.format(new Date()));
					Calendar cal = Calendar.getInstance();
					// The goal time uses English 12-hour format in lower case, for example "03:45
					// pm".
					SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
					String timeStr = timeFormat.format(cal.getTime());
					timeStr = timeStr.replace("AM", "am");
					timeStr = timeStr.replace("PM", "pm");
					userData.setM_strGoalTime(timeStr);

                    // Both colour pairs are set to the same values, a green first colour and black
                    // second, before the file is rewritten.
                    int [] cfAvoid = new int[2];
                    int [] cfVia = new int[2];
                    cfAvoid[0] = Color.argb(255, 186,240,0);
                    cfAvoid[1] = Color.argb(255, 0,0,0);
                    cfVia[0] = Color.argb(255, 186,240,0);
                    cfVia[1] = Color.argb(255, 0,0,0);
                    NativeNavi.nativeMapSetTriplineColor(cfAvoid, cfVia);

					// The updated record is serialised and written to the same trip file through a
					// fresh session that is closed right after.
					String strTemp = gson.toJson(userData);
					long tripFile = NativeNavi.nativeOpenTripSession(app.getCurTripFilePath() + app.getCurTripFileName());
					NativeNavi.nativeSaveTripSessionUserData(tripFile, strTemp);
					NativeNavi.nativeCloseTripSession(tripFile);
				}
			}
		}
		app.m_nCurrentSpeed = 0;
		if(popupWindow != null && popupWindow.isShowing())
			popupWindow.dismiss();
		app.setMainMapOption(false,false,false,false);
	}

	@Override
	public void updateSDIService(boolean bActive, int nSdiType, int nSdiMySpeed, int nSdiDist, int nSdiLimitSpeed, int nSdiAvgSpeed, int nSdiRemainSec, String strGuganName, String strSignDist)
	{
		// Camera alerts show only outside uiMode 1 and gpsAppMode 1 and 2; otherwise every alert
		// view is hidden.
		if ( uiMode != 1 && (gpsAppMode!=2) && (gpsAppMode!=1) )
		{
			// Speed unit 1 converts the speed value to miles per hour, so 100 becomes 62.
			int nDistUnit = ANaviApplication.getAppSettingInfo().m_nSpeedUnit;
			if (nDistUnit == 1)
				nSdiMySpeed = (int) (nSdiMySpeed * 0.6214f);
			if (!bActive)
			{
				andoImgLayout.setVisibility(View.INVISIBLE);
				andoDistLayout.setVisibility(View.INVISIBLE);
				andoSpeedWarning.setVisibility(View.INVISIBLE);
			}
			else
			{
				andoImgLayout.setVisibility(View.VISIBLE);
				andoDistLayout.setVisibility(View.VISIBLE);
				// Type 13 and type 9 get their own backgrounds; all others use the round one.
				if (nSdiType == 13)
					andoDistLayout.setBackgroundResource(R.drawable.layout_ando_traffic);
				else if (nSdiType == 9)
					andoDistLayout.setBackgroundResource(R.drawable.layout_ando_movecamera);
				else
					andoDistLayout.setBackgroundResource(R.drawable.layout_ando_round);

				// The type indexes an attribute table that picks one of five layouts; an attribute
				// outside 1 to 5 leaves views as they were.
				int nSDIAttr = ANaviApplication.SDI_ATTR_LIST[nSdiType];

				switch (nSDIAttr)
				{
					// Attributes 1 and 2 show the speed in one of two badges plus the camera icon
					// and distance, then update the speeding blink.
					case 1:
						cameraSpeed1Layout.setVisibility(View.VISIBLE);
						cameraSpeed2Layout.setVisibility(View.INVISIBLE);
						guganEndLayout.setVisibility(View.INVISIBLE);

						cameraSpeed1Text.setText(String.valueOf(nSdiMySpeed));
						cameraDistText.setText(String.valueOf(getAndoDist(nSdiDist)));
						cameraButton.setVisibility(View.VISIBLE);
						cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);
						guganEndButton.setVisibility(View.INVISIBLE);

						updateSpeedWarning(nSdiMySpeed, nSdiDist);
						break;
					case 2:
						cameraSpeed1Layout.setVisibility(View.INVISIBLE);
						cameraSpeed2Layout.setVisibility(View.VISIBLE);
						guganEndLayout.setVisibility(View.INVISIBLE);

						cameraSpeed2Text.setText(String.valueOf(nSdiMySpeed));
						cameraDistText.setText(String.valueOf(getAndoDist(nSdiDist)));
						cameraButton.setVisibility(View.VISIBLE);
						cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);
						guganEndButton.setVisibility(View.INVISIBLE);

						updateSpeedWarning(nSdiMySpeed, nSdiDist);
						break;
					// Attribute 3 shows the section-end icon with average speed and remaining time
					// instead of the camera icon.
					case 3:
						cameraSpeed1Layout.setVisibility(View.INVISIBLE);
						cameraSpeed2Layout.setVisibility(View.VISIBLE);
						guganEndLayout.setVisibility(View.VISIBLE);
						cameraButton.setVisibility(View.INVISIBLE);
						guganEndButton.setVisibility(View.VISIBLE);
						guganEndButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);

						cameraSpeed2Text.setText(String.valueOf(nSdiMySpeed));
						cameraDistText.setText(String.valueOf(getAndoDist(nSdiDist)));
						avgSpeedTitleText.setText(getContext().getResources().getString(R.string.string_avgspeed));
						avgSpeedText.setText(String.valueOf(nSdiAvgSpeed));
						String strRemainTime;
						// Remaining time is shown as minutes and seconds: 125 gives "2:05" and
						// -125 gives "-2:05", since the negative seconds are flipped back to
						// positive.
						if (nSdiRemainSec < 0)
							strRemainTime = String.format("%d:%02d", (nSdiRemainSec % 3600) / 60, (nSdiRemainSec % 60) * -1);
						else
							strRemainTime = String.format("%d:%02d", (nSdiRemainSec % 3600) / 60, (nSdiRemainSec % 60));
						remainTimeText.setText(strRemainTime);

						updateSpeedWarning(nSdiMySpeed, nSdiDist);
						break;
					// Attribute 4 shows only the icon and distance and hides the speeding warning.
					case 4:
						cameraSpeed1Layout.setVisibility(View.INVISIBLE);
						cameraSpeed2Layout.setVisibility(View.INVISIBLE);
						guganEndLayout.setVisibility(View.INVISIBLE);

						cameraButton.setVisibility(View.VISIBLE);
						cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);
						guganEndButton.setVisibility(View.INVISIBLE);

						cameraDistText.setText(String.valueOf(getAndoDist(nSdiDist)));
						andoSpeedWarning.setVisibility(View.INVISIBLE);
						break;
					// Attribute 5 shows only the icon, hiding the distance box and the warning.
					case 5:
						cameraSpeed1Layout.setVisibility(View.INVISIBLE);
						cameraSpeed2Layout.setVisibility(View.INVISIBLE);
						guganEndLayout.setVisibility(View.INVISIBLE);

						cameraButton.setVisibility(View.VISIBLE);
						cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);
						guganEndButton.setVisibility(View.INVISIBLE);

						andoDistLayout.setVisibility(View.INVISIBLE);
						andoSpeedWarning.setVisibility(View.INVISIBLE);
						break;
				}
			}
		}
		else
        {
            andoImgLayout.setVisibility(View.INVISIBLE);
            andoDistLayout.setVisibility(View.INVISIBLE);
            andoSpeedWarning.setVisibility(View.INVISIBLE);
			guganEndLayout.setVisibility(View.INVISIBLE);
			cameraButton.setVisibility(View.INVISIBLE);
			guganEndButton.setVisibility(View.INVISIBLE);
			cameraSpeed1Layout.setVisibility(View.INVISIBLE);
			cameraSpeed2Layout.setVisibility(View.INVISIBLE);
		}
	}

	// Blinks the speeding warning while the current speed is over the limit close to the camera
	private void updateSpeedWarning(int nLimitSpeed, int nSdiDist)
	{
		// The number in speedText is compared with the value passed in, which updateSDIService
		// supplies as nSdiMySpeed; within 600 m and outside simulation each call flips the
		// warning.
		if (Integer.parseInt(speedText.getText().toString()) > nLimitSpeed && !app.IsSimulateMode() && nSdiDist < 600)
		{
			if (andoSpeedWarning.getVisibility() == View.VISIBLE)
				andoSpeedWarning.setVisibility(View.INVISIBLE);
			else
				andoSpeedWarning.setVisibility(View.VISIBLE);
		}
		else
		{
			andoSpeedWarning.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void updateServiceLinkIdx(int curIdx, boolean init)
	{
		// init resets the last index, so the same index triggers again after a reset.
		if( init )
			old	= -1;

		if( old != curIdx )
		{
			old	= curIdx;

			// Posts one empty message to serviceLinkHandler from a new thread, once per distinct
			// index.
			new	Thread()
			{
				@Override
				public void run()
				{
					Message	msg			= serviceLinkHandler.obtainMessage();
					serviceLinkHandler.sendMessage( msg );
				}
			}.start();
		}
	}

	@Override
	public void updateStringLink(SERVICE_LINK curLink, int remLinkSize, String curTurnString, String nextTurnString)
	{
		// Links lacking a voice node or waypoint data are ignored; otherwise both turn strings go
		// to updateCurTbtCrossName.
		if( curLink == null || curLink.voiceNode == null || curLink.wpGP == null )
			return;

		updateCurTbtCrossName(curTurnString, nextTurnString);
	}

    @Override
    public void updateTimeNDist(int remainDist, int remainTime)
    {
		// Caches both values for the tap handler on the first turn panel, which redraws through
		// updateRemainText.
		this.remainTime = remainTime;
		this.remainDist = remainDist;

		remainDistText.setText(updateTotalRemainDist(remainDist));
    }

	/**
	 * Same thresholds as getAndoDist but with a space before "m": 987 gives "980 m" and 1234 gives
	 * "1.2 km".
	 */
	@Override
	public String updateTotalRemainDist(int nDist)
	{
		String strDist;
		if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
		{
			if (nDist >= 1000)
			{
				float fDistKM = nDist / 1000.0f;
				if (fDistKM >= 100)
					strDist = String.format("%d km", (int) fDistKM);
				else if (fDistKM >= 10)
					strDist = String.format("%.1f km", fDistKM);
				else
					strDist = String.format("%.1f km", fDistKM);
			}
			else
			{
				// Negative input is treated as zero.
				if (nDist <= 0)
					nDist = 0;
				if (nDist >= 10)
					strDist = String.format("%d m", nDist - (nDist % 10));
				else
					strDist = String.format("%d m", nDist);
			}
		}
		else if (nDist >= 300)
		{
			// From 300 m in imperial: 450 m gives 0.45 km, 0.2796 mi, shown as "0.28 mi".
			float fDistKM = nDist / 1000.0f;
			if (fDistKM >= 100)
				strDist = String.format("%d mi", (int) (fDistKM * 0.6214f));
			else if (fDistKM >= 10)
				strDist = String.format("%.1f mi", fDistKM * 0.6214f);
			else
				strDist = String.format("%.2f mi", fDistKM * 0.6214f);
		}
		else
		{
			if (nDist <= 0)
				nDist = 0;
			if (nDist >= 10)
				strDist = String.format("%d ft", (int) ((nDist - (nDist % 10)) * 3.28084f));
			else
				strDist = String.format("%d ft", (int) (nDist * 3.28084f));
		}
		return strDist;
	}

    @Override
	public String updateTotalRemainTime(int remainTime)
	{
		// Returns either an arrival clock time or a duration, depending on the m_bArriveTime
		// setting toggled from the first turn panel.
		String strRemain;
		Calendar cal =  Calendar.getInstance();
		// Anything under a minute counts as one minute, so the display never shows zero.
		if (remainTime < 60)
			remainTime = 60;

		// Arrival mode adds the seconds to now and formats English 12-hour time in lower case;
		// 1800 s at 2:10 pm gives "02:40 pm".
		if (ANaviApplication.getAppSettingInfo().m_bArriveTime)
		{
			cal = (Calendar)cal.clone();
			cal.add(Calendar.SECOND, remainTime );
			SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
			strRemain = timeFormat.format(cal.getTime());
			strRemain = strRemain.replace("AM", "am");
			strRemain = strRemain.replace("PM", "pm");
		}
		else
		{
			// Duration mode uses whole minutes: 1500 s gives "25min", 3600 s gives "01hour" and
			// 5400 s gives "01h 30m".
			remainTime = remainTime / 60;
			if( 60 > remainTime)
			{
				strRemain = String.format("%02dmin", remainTime);
			}
			else
			{
				int Hour = remainTime / 60;
				int curRemainTime = remainTime % 60;

				if(curRemainTime == 0)
					strRemain = String.format("%02dhour",  Hour);
				else
					strRemain = String.format("%02dh %02dm", Hour, curRemainTime);
			}
		}
		return strRemain;
	}

    @Override
    public void updateUIStatus()
    {
        // Simulation shows the close icon on the main menu button and the simulation icon on the
        // search button.
        if (app.IsSimulateMode())
            mainMenuButton.setImageResource(R.drawable.btn_icon_close_n);
        else
            mainMenuButton.setImageResource(R.drawable.btn_1_6_3);

        if ( app.IsSimulateMode() )
            allSearchButton.setImageResource(R.drawable.btn_icon_simulation_mode);
        else
            allSearchButton.setImageResource(R.drawable.btn_1_6_2);
    }

	private void destroyLocationThread()
	{
		// close must come first: the thread loops until its queue reports exit, so joining without
		// it would block for good.
		endLocationNameUpdateThread();

		boolean retry = true;
		// join is retried until it returns normally, so an interrupt while waiting does not end
		// the wait.
		while (retry)
		{
			try
			{
				locationNameThread.join();
				retry = false;
			}
			catch (Exception e)
			{
			}
		}

		// The field is nulled under the LocationThread class lock once the thread has ended.
		synchronized( LocationThread.class )
		{
			if( locationNameThread != null )
			{
				locationNameThread	= null;
			}
		}
	}

	private void showZoomLayout( boolean show )
	{
		// Showing makes the zoom buttons visible at animation start and hiding makes them
		// invisible at its end, so they stay visible while sliding.
		Animation	anim;
		if(show)
		{
			anim	= AnimationUtils.loadAnimation(getContext(), R.anim.right_in );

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
		}
		else
		{
			anim	= AnimationUtils.loadAnimation(getContext(), R.anim.right_out );

			anim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					zoomLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
			});
		}

		// Any running animation is cleared before the new one starts, so a show replaces a hide in
		// progress and the other way round.
		anim.reset();
		zoomLayout.clearAnimation();
		zoomLayout.startAnimation(anim);
	}

	private void slideInTbt(View view, final boolean ando)
	{
		// The panel is visible before the one-second slide starts, so isShown is true at once and
		// a repeated enableTBT does not slide it in twice.
		view.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(view.getContext(),
				R.anim.top_in);
		anim.setDuration(1000);
		anim.setAnimationListener(new Animation.AnimationListener() {

			// On finish, the ando flag picks the sub panel: andoLayout types bring nextTbtLayout
			// in only when it is set, and the others bring in the next-turn or goal panel and drop
			// the other.
			@Override
			public void onAnimationEnd(Animation animation) {
				if( ANaviApplication.getRoutePathInfo().m_nServiceType != 34 &&
						ANaviApplication.getRoutePathInfo().m_nServiceType != 26 &&
						ANaviApplication.getRoutePathInfo().m_nServiceType != 48 &&
						ANaviApplication.getRoutePathInfo().m_nServiceType != 1)
				{
					if (ando)
					{
						slideUpIn(nextTbtLayout);
					}
				}
				else
				{
					if (ando)
					{
						slideUpIn(nextTbtSubLayout);
						slideDownOut(goalTbtLayout, false);
					}
					else
					{
						slideUpIn(goalTbtLayout);
						slideDownOut(nextTbtSubLayout, false);
					}
				}
				// Set last, so updateCurTbt can slide sub panels itself only after this panel is
				// fully in.
				animationDone = true;
			}

			@Override
			public void onAnimationStart(Animation animation) {
				// Sub panels are hidden while the main panel moves, and animationDone stays false
				// until it lands.
				animationDone = false;
				if( ANaviApplication.getRoutePathInfo().m_nServiceType != 34 &&
						ANaviApplication.getRoutePathInfo().m_nServiceType != 26 &&
						ANaviApplication.getRoutePathInfo().m_nServiceType != 48 &&
						ANaviApplication.getRoutePathInfo().m_nServiceType != 1)
				{
					nextTbtLayout.setVisibility(View.INVISIBLE);
				}
				else
				{
					nextTbtSubLayout.setVisibility(View.INVISIBLE);
					goalTbtLayout.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Attaches the animation to the view and starts it at once; the duration set above
		// overrides the resource's value.
		view.setAnimation(anim);
		view.animate();
		anim.start();
	}

    private void slideUpIn(View view)
    {
		// Does nothing unless the main turn panel for the service type is on screen. Types 34, 26,
		// 48 and 1 check tbtLayout; other types check andoLayout.
		if (ANaviApplication.getRoutePathInfo().m_nServiceType == 34 ||
				ANaviApplication.getRoutePathInfo().m_nServiceType == 26 ||
				ANaviApplication.getRoutePathInfo().m_nServiceType == 48 ||
				ANaviApplication.getRoutePathInfo().m_nServiceType == 1){
			if (tbtLayout == null)
				return;

			if( !tbtLayout.isShown() )
				return;
		}else{
			if( andoLayout == null || !andoLayout.isShown() )
				return;
		}
        // The view becomes visible before its one-second slide, so visibility checks see the final
        // state at once.
        view.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(view.getContext(),
                R.anim.sub_updown_in);
        anim.setDuration(1000);
        view.setAnimation(anim);
        view.animate();
        anim.start();
    }

	private void slideTopOut( View v )
	{
		// Hidden immediately while the exit animation plays; when it ends, animationDone is
		// cleared so sub panels cannot slide in under an absent panel.
		v.setVisibility( View.INVISIBLE );
		Animation	anim	= AnimationUtils.loadAnimation( v.getContext(), R.anim.top_out );
		anim.setDuration( 1000 );
		anim.setAnimationListener( new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
			    animationDone = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		} );
		v.setAnimation( anim );
		v.animate();
		anim.start();
	}

	private void updateRemainText(int nRemainDist, int nRemainTime)
    {
		// Only the distance is redrawn; nRemainTime is not shown here.
		remainDistText.setText(updateTotalRemainDist(nRemainDist));
    }

	private void releaseViews()
	{
		// Unregisters the receiver from onCreate and clears both timer queues before stopping the
		// address thread, so no timer touches views during shutdown.
		getActivity().unregisterReceiver(menuReceiver);

		mainHandler.removeCallbacks( posCheckRunnable );
		mainHandler.removeCallbacksAndMessages( null );

 	   	guideHandler.removeCallbacks(crossNameRunnable);
 	   	guideHandler.removeCallbacksAndMessages(null);

		destroyLocationThread();
	}

    /**
     * Maps aerial setting 0 to 3 to its icon; other values leave the icon unchanged.
     */
    private void updateAirIcon(int option)
    {
        switch(option)
        {
        case 0:
			aerialModeButton.setImageResource(R.drawable.map_air_on);
            break;
        case 1:
			aerialModeButton.setImageResource(R.drawable.map_air_off);
            break;
        case 2:
			aerialModeButton.setImageResource(R.drawable.map_nor);
            break;
        case 3:
			aerialModeButton.setImageResource(R.drawable.d_map_air_road_on);
            break;
        }
    }

	private void slideDownOut( View view, final boolean ando )
	{
        // The view is hidden first, so isShown checks report the end state while the animation
        // plays.
        view.setVisibility(View.INVISIBLE);
		Animation	anim	= AnimationUtils.loadAnimation( view.getContext(), R.anim.sub_updown_out );
		anim.setDuration( 1000 );
		anim.setAnimationListener( new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// With ando set, the main panel of the current service type slides to the top
				// after the sub panel finishes, and tbtLayout also hides its shadow.
				if ( ando )
				{
					if( ANaviApplication.getRoutePathInfo().m_nServiceType != 34 &&
							ANaviApplication.getRoutePathInfo().m_nServiceType != 26 &&
							ANaviApplication.getRoutePathInfo().m_nServiceType != 48 &&
							ANaviApplication.getRoutePathInfo().m_nServiceType != 1)
					{
						slideTopOut(andoLayout);
					}
					else
					{
						slideTopOut(tbtLayout);
						shadowView.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		} );
		view.setAnimation( anim );
		view.animate();
		anim.start();
	}

	private void saveLastRoute()
	{
		// Builds the last-route entry from the current destination; coordinates are stored as
		// strings made by concatenation, e.g. "126.97".
		poiDataItemDetailList item = new poiDataItemDetailList();
		double destLatY = AMapPositionManager.getDestLatY();
		String coordX = "" + AMapPositionManager.getDestLongX();
		String coordY = "" + destLatY;
		item.setPlusCount();
		item.setCoordX(coordX);
		item.setCoordY(coordY);
		item.setGoalPosName(AMapPositionManager.getGoalName());
		item.setAddrName(AMapPositionManager.getGoalAddrName());
		item.setLowerBizName(AMapPositionManager.getLowerBizName());
		item.setUpperBizName(AMapPositionManager.getUpperBizName());
		item.setTelNo(AMapPositionManager.getTelNo());
		app.saveLastRouteInfo(getContext(), item);
	}

	private void onLayoutReady(boolean ready)
	{
	}

	private boolean isLayoutReady()
	{
		return true;
	}

	private void clearRouteState()
	{
	}

	@Override
	public void inSafeGuard()
	{
	}

    public boolean isShowBoomMenu() { return false; }

    @Override
    public void onProgressChange(int current, int max) {
    }

	@Override
	public void updateFPSText(String str) {
	}

	@Override
	public void updateHipassUI(HIPASSINFO hipassInfo)
	{
	}

	@Override
	public void updateMapUpdateStatus(boolean show) {
	}

	@Override
	public void updatePickerInfo(String text, int imgId, int nType)
	{
	}

	@Override
	public void updateTollFee(int fee, int currency) {
	}

	// Resolves the address of the current position, asking again once the car has moved more than 1 km
	class LocationThread extends Thread
	{
		/**
		 * True from the start of run until the queue reports exit.
		 */
		private boolean running			= false;
		/**
		 * Single queue shared by the UI thread and this thread: position requests and resolved
		 * addresses both pass through it as strings.
		 */
		private ThreadSafeList<String> sm	= new ThreadSafeList<>(-1);

		/**
		 * Position of the last address lookup; copied into each LocationCheckTask to measure
		 * movement against.
		 */
		private double lat = 0.0;
		private double lng = 0.0;

		/**
		 * Closes the queue, which ends the wait in run and lets the loop exit.
		 */
		public void		close()
		{
			sm.close();
		}

		public boolean	isRunning()
		{
			return running;
		}

		@Override
		public void		run()
		{
			// Each pass waits up to one second for a message; a timeout triggers a position check,
			// so the check runs about once per idle second.
			running			= true;

			do
			{
				try
				{
					String str = sm.pop_front_timeout(1000, TimeUnit.MILLISECONDS);
					if( str == null )
					{
						// The check runs on the UI thread and only enqueues a request when the car
						// has moved, so most timeouts produce no lookup.
						requestCurrentLocation();
					}
					else
					{
						// Messages are "xy,<lat>,<lng>" or "dong,<address>". The address is
						// everything after the first comma, so one with commas reaches
						// requestDongName whole.
						String str2[] = str.split(",");

						if(str2[0].equals("xy"))
						{
							// Coordinates are parsed from parts 1 and 2 and remembered as the
							// reference point before the lookup, so the next check measures from
							// here.
							this.lat = Double.parseDouble(str2[1]);
							this.lng = Double.parseDouble(str2[2]);
							String addr = AMapGoogleSearchUtil.getAddress(this.lat, this.lng);

							// An empty address is dropped; a non-empty one is re-queued as a
							// "dong" message and handled on the next pass.
							if((addr.isEmpty() || addr.length() == 0) != true) {
								String message = "dong,"+addr;
								sm.push_back(message, ThreadSafeList.PushType.PUSH_AFTER_NONE);
							}
						}
						else if(str2[0].equals("dong"))
						{
							requestDongName(str.substring(str.indexOf(',') + 1));
						}
					}
				}
				catch (InterruptedException e)
				{
				}
			}while( ! sm.isExit() );

			// Cleared once the loop sees the queue exit.
			running			= false;
		}

		/**
		 * Great-circle distance by the spherical law of cosines: the arc angle in degrees times
		 * 60, 1.1515 and 1.609344, times 1000, gives metres.
		 */
		public double distanceMeters( double lat1, double lng1, double lat2, double lng2)
		{
			double theta = lng1 - lng2;
			double dist = Math.sin( toRadians(lat1) ) * Math.sin( toRadians(lat2) ) + Math.cos( toRadians(lat1) ) * Math.cos( toRadians(lat2)) * Math.cos( toRadians(theta) );
			dist = Math.acos( dist );
			dist = toDegrees(dist);
			// One degree of arc works out to about 111,189 m, so points 0.01 degree of latitude
			// apart give about 1112 m.
			dist = dist * 60 * 1.1515 * 1.609344 * 1000;
			return dist;
		}

		/**
		 * Runs on the UI thread; compares the current position with the last looked-up one and
		 * enqueues an "xy" request when needed.
		 */
		class LocationCheckTask implements Runnable
		{
			public double lat = 0.0;
			public double lng = 0.0;

			@Override
			public void run()
			{
				// A zero latitude or longitude counts as no lookup yet, so the first check always
				// asks for an address.
				if( lat == 0.0 || lng == 0.0 )
				{
					lat = AMapPositionManager.getCurrentLatY();
					lng = AMapPositionManager.getCurrentLonX();
					String str = "xy," + lat +","+lng;
					sm.push_back(str, ThreadSafeList.PushType.PUSH_AFTER_NONE);
				}
				else
				{
					// Later checks request a new address only after the car moves more than 1000 m
					// from the last lookup point.
					if( distanceMeters( lat, lng, AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX() ) > 1000 )
					{
						lat = AMapPositionManager.getCurrentLatY();
						lng = AMapPositionManager.getCurrentLonX();
						String str = "xy," + lat +","+lng;
						sm.push_back(str, ThreadSafeList.PushType.PUSH_AFTER_NONE);
					}
				}
			}
		}

		/**
		 * Copies the reference point into the task, since the task runs on the UI thread while
		 * this thread may update the fields.
		 */
		private void	requestCurrentLocation()
		{
			LocationCheckTask checkTask = new LocationCheckTask();
			checkTask.lat = this.lat;
			checkTask.lng = this.lng;

			// Throws if the fragment has no activity at this moment.
			getActivity().runOnUiThread(checkTask);
		}

		/**
		 * Runs on the UI thread and passes a resolved address to updateCurDongName.
		 */
		class DongNameTask implements Runnable
		{
			public String strDong = null;

			@Override
			public void run()
			{
				String dongAddr = addressText.getText().toString();

				// Skips null or empty names and names equal to the current text, so the label and
				// notification change only when the address does.
				if( strDong != null && dongAddr != null && strDong.isEmpty() == false ) {
					if( strDong.equals("") != true ) {
						if( dongAddr.equals(strDong) != true) {
							updateCurDongName(strDong, "");
						}
					}
				}
			}
		}

		/**
		 * Hands the address to the UI thread, since views must not be touched from this thread.
		 */
		private void requestDongName(String strDong)
		{
			DongNameTask dongTask =new DongNameTask();
			dongTask.strDong = strDong;

			getActivity().runOnUiThread(dongTask);
		}

		/**
		 * Degree-to-radian conversion used by distanceMeters; 180 gives pi.
		 */
		private double toRadians(double deg)
		{
			return (deg * Math.PI / 180.0);
		}

		private double toDegrees(double rad)
		{
			return (rad * 180.0 / Math.PI);
		}
	}
}
