/*
 * Drives the landscape route-guidance overlay drawn over the map. The hosting activity calls the
 * update* callbacks with turn, distance, time, speed, progress and service-link data, and the
 * fragment formats these into its views. Handler timers hide the zoom controls 5 s after the last
 * touch and alternate the two halves of the cross name every 5 s. Slide animations move the turn
 * panels, and the andoShown and mapMoveMode flags decide when the next-turn panel may appear. A
 * background AddressLookupThread passes "xy" requests and "dong" results through one queue to show
 * an area name; it starts in onCreateView and is closed and joined in onDestroy.
 */
package biz.garvoza.newanavi.drive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.garvoza.R;
import cn.pedant.SweetAlert.SweetAlertDialog;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.daimajia.numberprogressbar.OnProgressBarListener;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.SERVICE_LINK_INFO;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.list.rgServiceItemDetailList;
import biz.garvoza.newanavi.list.rgServiceItemListAdapter;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.tts.ThreadSafeList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * Implements the activity's listener so that navigation updates reach these views, and the
 * progress-bar listener, whose callback does nothing.
 */
public class AMapLandRouteDriveInfoFragment_1205_backup extends AMapRGFragment implements AMapMainActivity.OnMainActivityListener, OnProgressBarListener{

	/**
	 * Application object holding settings, route data and map state that are shared with the
	 * activity; set in onCreate and read by most handlers below.
	 */
	private ANaviApplication naviApp        		        = null;

	private ImageButton allSearchButton;
	private ImageButton zoomInButton;
	private ImageButton zoomOutButton;
	private ImageButton currentPosButton;
	private ImageButton mapModeButton;
	private ImageButton mainMenuButton;

	private LinearLayout simulStartPauseLayout;
	private LinearLayout simulEndLayout;
	private LinearLayout simulRepeatLayout;
	private LinearLayout simulSpeed70Layout;
	private LinearLayout simulSpeed120Layout;
	private LinearLayout simulSpeed200Layout;
	private LinearLayout dismissLayout;
	private LinearLayout rerouteLayout;
	private LinearLayout routeInfoLayout;
	private LinearLayout routeCancelLayout;
	private LinearLayout routeSimulLayout;

	private TextView simulStartPauseText;

	private TextView speedText;
	private TextView directionText;
	private TextView remainDistText;
	private TextView remainTimeText;
	private TextView turnDistText;
	private ImageView tbtIconImage;
	private ImageView remainTimeIcon;

	private LinearLayout andoLayout;
	private RelativeLayout firstTbtLayout;
	private LinearLayout nextTbtLayout;
	private LinearLayout zoomLayout;
	private LinearLayout bottomLayout;

	public ListView routeSummaryList;

	private TextView osmPart1Text;
	private TextView osmPart2Text;
	private TextView osmPart3Text;
	private TextView addressText;

	private NumberProgressBar progressBar;

	private boolean isReadyToShow;
	/**
	 * Makes the global-layout callback in onCreateView do its work only once, although the
	 * listener stays registered.
	 */
	private boolean layoutDone = false;

	private AddressLookupThread locationThread      = null;         //주소를 처리하는 쓰레드
	private AMapGoogleSearchUtil geoSearchUtil      = null;         //구글 지오코딩

	/**
	 * The menu popup most recently opened. Each popup handler checks it for null and isShowing
	 * before dismissing, because a second event can arrive after it has closed.
	 */
	private PopupWindow popupWindow;
	private boolean enabledFlag = true;

	/**
	 * hideHandler runs hideControlsRunnable 5 s after the last touch, and dirTextHandler schedules
	 * crossToggleRunnable; both are cleared in cleanupHandlers.
	 */
	private Handler hideHandler = new Handler();
	private Handler dirTextHandler = new Handler();
	/**
	 * Becomes true only when the slide-in of andoLayout ends, and false after slide-out or route
	 * cancel; together with andoLayout.isShown() it gates the next-turn panel.
	 */
	private boolean andoShown = false;

	private rgServiceItemListAdapter summaryAdapter = null;
	private ArrayList<rgServiceItemDetailList> summaryList = null;
	/**
	 * Reused by buildServiceLinkFrom, which clears and refills it on every call, so callers copy
	 * its contents instead of keeping the reference.
	 */
	private ArrayList<rgServiceItemDetailList> allSummaryItems = new ArrayList<>();
	/**
	 * -1 means no link index has arrived yet or the goal was passed; any real index then differs
	 * from it and forces a rebuild.
	 */
	private int serviceLinkIdx = -1;
	/**
	 * True while the map is being moved by hand (see enableMapMoveMode); updateCurTbt then leaves
	 * the next-turn panel as it is.
	 */
	private boolean mapMoveMode = false;
	private Handler   scrollHandler = new Handler();

	public static final String TAG = "AMAP";
	public static final String FRAGMENT_TAG = "biz.fatos.AMapLandRouteDriveInfoFragment";

	/**
	 * Written by updateCurTbtCrossName and read when crossToggleRunnable runs, so each field holds
	 * the latest split of the cross name.
	 */
	private volatile String crossNamePart1;
	private volatile String crossNamePart2;
	/**
	 * Flipped at the start of each toggle run; starting at false means the first run shows part 1.
	 */
	private boolean showFirstPart = false;
	/**
	 * Estimated scroll offset of the summary list at the previous onScroll call, used to tell
	 * scrolling up from scrolling down.
	 */
	private int lastScrollY;

	public AMapLandRouteDriveInfoFragment_1205_backup() {
		new VERTEX32();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this fragment as the receiver of the activity's update calls; onAttach and
		// updateActivityListener register it again.
		super.onCreate(savedInstanceState);
		((AMapMainActivity)getActivity()).setOnMainActivityListener(this);
		naviApp = (ANaviApplication)getContext().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.amap_landcape_route_driveinfo_1205_backup, container, false);

		zoomLayout = (LinearLayout) rootView.findViewById(R.id.layout_zoom);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.drive_bottom_layout);
		// Starts the 5-s auto-hide timer and restarts the cross-name toggle from an empty queue,
		// so recreating the view does not leave a second toggle pending.
		hideHandler.postDelayed(hideControlsRunnable, 5000);
		dirTextHandler.removeCallbacks(crossToggleRunnable);
		dirTextHandler.removeCallbacksAndMessages(null);
		dirTextHandler.postDelayed(crossToggleRunnable, 5000);

		andoLayout = (LinearLayout) rootView.findViewById(R.id.drive_ando_layout);
		// Hidden until enableTBT slides it in.
		andoLayout.setVisibility(LinearLayout.INVISIBLE);

        firstTbtLayout = (RelativeLayout)rootView.findViewById(R.id.layout_first_tbt);
		// A tap on the first turn panel switches between arrival-clock and remaining-duration
		// display, saves the setting, and redraws every value that depends on it.
		firstTbtLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					naviApp.getAppSettingInfo().m_bArriveTime = !naviApp.getAppSettingInfo().m_bArriveTime;
					naviApp.saveSettingInfo(getActivity(), naviApp.getAppSettingInfo());

					if(naviApp.getAppSettingInfo().m_bArriveTime)
						remainTimeIcon.setImageResource(R.drawable.page01);
					else
						remainTimeIcon.setImageResource(R.drawable.page02);

					// Reuses the last values from updateTimeNDist, so the new mode shows at once
					// without waiting for the next engine update.
					updateRemainText(remainDist, remainTime);

					if (summaryList != null) {
						summaryList.clear();
						// Clamped to 0 because serviceLinkIdx is -1 before any link index arrives
						// and after the goal is passed.
						summaryList.addAll(buildServiceLinkFrom(Math.max(serviceLinkIdx, 0)));
						summaryAdapter.notifyDataSetChanged();
					}

				}
				// Consumes the whole gesture so the touch does not reach the map underneath.
				return true;
			}
		});

		nextTbtLayout  = (LinearLayout)rootView.findViewById(R.id.drive_nexttbt_layout);
		nextTbtLayout.setVisibility(View.INVISIBLE);
		nextTbtLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swallows touches so that taps on the next-turn panel do not reach the root view
				// and its zoom-control timer.
				return true;
			}
		});

		allSearchButton = (ImageButton) rootView.findViewById(R.id.btn_allsearch);
		allSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the selected tab before the search screen opens; request code 1 goes
				// through the activity, so the result arrives there.
				naviApp.m_nSelectTab = -1;
				android.content.Intent intent = new android.content.Intent(getActivity(), AMapNewQuickSearchActivity.class);
				((AMapMainActivity) getActivity()).startActivityForResult(intent, 1);
			}
		});
		allSearchButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
					allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					allSearchButton.setImageResource(R.drawable.btn_1_6_2);
					allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
				}
				// Returns false so the press images change and the click listener still fires.
				return false;
			}
		});

		directionText = (TextView) rootView.findViewById(R.id.txt_dirinfo);

		zoomInButton = (ImageButton) rootView.findViewById(R.id.btn_zoomin);
		zoomInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		// While the button is held, repeatRunnable changes the map level every 10 ms and keeps
		// cancelling the auto-hide timer; on release it stops and the 5-s hide is rescheduled.
		zoomInButton.setOnTouchListener(new View.OnTouchListener() {
			private Handler pressHandler = null;

			Runnable repeatRunnable = new Runnable() {
				@Override
				public void run() {
					float fScale = naviApp.getViewLevel(ANaviApplication.m_MapHandle);
					// Lowers the view level by one interval per tick but never below one interval
					// plus 0.05; a level at or under that bound is left unchanged.
					if (fScale > NativeNavi.nativeMapLevelInterval() + (float)0.05) {
						naviApp.setViewLevel(ANaviApplication.m_MapHandle, fScale - NativeNavi.nativeMapLevelInterval());
					}
					// Reposts itself, so the level keeps changing until ACTION_UP removes the
					// callback.
					pressHandler.postDelayed(this, 10);
					hideHandler.removeCallbacks(hideControlsRunnable);
					hideHandler.removeCallbacksAndMessages(null);
				}
			};
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);

					// A repeat loop already exists for this press; starting another would double
					// the rate and leave one that could not be removed.
					if (pressHandler != null)
						return true;

					pressHandler = new Handler();
					pressHandler.postDelayed(repeatRunnable, 10);
					hideHandler.removeCallbacks(hideControlsRunnable);
					hideHandler.removeCallbacksAndMessages(null);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					zoomInButton.setImageResource(R.drawable.btn_1_6_4);

					// Without a running loop there is nothing to stop, so the hide timer is left
					// as it is.
					if (pressHandler == null)
						return true;
					pressHandler.removeCallbacks(repeatRunnable);
					pressHandler.removeCallbacksAndMessages(null);
					pressHandler = null;
					hideHandler.removeCallbacks(hideControlsRunnable);
					hideHandler.removeCallbacksAndMessages(null);
					hideHandler.postDelayed(hideControlsRunnable, 5000);
				}
				// Returning false lets the button receive the press for its pressed state and its
				// empty click listener.
				return false;
			}
		});

		zoomOutButton = (ImageButton) rootView.findViewById(R.id.btn_zoomout);
		zoomOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
			private Handler pressHandler = null;

			Runnable repeatRunnable = new Runnable() {
				@Override
				public void run() {
					float fScale = naviApp.getViewLevel(ANaviApplication.m_MapHandle);
					// Raises the level by one interval per tick while it is below the maximum plus
					// one interval, so the last step can go up to one interval past the maximum.
					if (fScale < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval()) {
						naviApp.setViewLevel(ANaviApplication.m_MapHandle, fScale + NativeNavi.nativeMapLevelInterval());
					}
					hideHandler.removeCallbacks(hideControlsRunnable);
					hideHandler.removeCallbacksAndMessages(null);
					pressHandler.postDelayed(this, 10);
				}
			};
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);

					if (pressHandler != null)
						return true;

					pressHandler = new Handler();
					pressHandler.postDelayed(repeatRunnable, 10);
					hideHandler.removeCallbacks(hideControlsRunnable);
					hideHandler.removeCallbacksAndMessages(null);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					zoomOutButton.setImageResource(R.drawable.btn_1_6_5);

					if (pressHandler == null)
						return true;
					pressHandler.removeCallbacks(repeatRunnable);
					pressHandler.removeCallbacksAndMessages(null);
					pressHandler = null;
					hideHandler.removeCallbacks(hideControlsRunnable);
					hideHandler.removeCallbacksAndMessages(null);
					hideHandler.postDelayed(hideControlsRunnable, 5000);
				}
				return false;
			}
		});

		currentPosButton = (ImageButton) rootView.findViewById(R.id.btn_curpos);
		// Shown only while the map is moved by hand (enableMapMoveMode).
		currentPosButton.setVisibility(View.INVISIBLE);
		currentPosButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
				// After recentering, the next-turn panel comes back if the turn panel is fully
				// shown and the panel was hidden.
				if(andoLayout.isShown() && andoShown) {
					if(nextTbtLayout.getVisibility() == View.INVISIBLE) {
						showSubLayout(nextTbtLayout);
						nextTbtLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		currentPosButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		// Any touch on the overlay brings the zoom controls back if hidden and restarts the 5-s
		// auto-hide; returning false leaves the event unconsumed.
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						if(zoomLayout.getVisibility() == View.INVISIBLE)
							animateZoomLayout(true);

						hideHandler.removeCallbacks(hideControlsRunnable);
						hideHandler.removeCallbacksAndMessages(null);
						hideHandler.postDelayed(hideControlsRunnable, 5000);
						break;
					case MotionEvent.ACTION_MOVE:
						hideHandler.removeCallbacks(hideControlsRunnable);
						hideHandler.removeCallbacksAndMessages(null);
						hideHandler.postDelayed(hideControlsRunnable, 5000);
						break;
				}
				return false;
			}
		});

		mapModeButton = (ImageButton)rootView.findViewById(R.id.btn_mapmode);
		mapModeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records when the mode was changed, then cycles the map mode 0 to 1 to 2 and back
				// to 0; the activity applies it through setMainMapMode.
				AMapMainActivity.m_uTickAutoScale = System.currentTimeMillis();
				if (naviApp.m_nCurMapMode == 0) {
					naviApp.m_nCurMapMode = 1;
					mapModeButton.setImageResource(0xffffffff);
				} else if (naviApp.m_nCurMapMode == 2) {
					naviApp.m_nCurMapMode = 0;
				} else if (naviApp.m_nCurMapMode == 1) {
					naviApp.m_nCurMapMode = 2;
					mapModeButton.setImageResource(0xffffffff);
				}
				((AMapMainActivity) getActivity()).setMainMapMode();
			}
		});

		osmPart1Text = (TextView) rootView.findViewById(R.id.openstreetmap_part1);
		osmPart3Text = (TextView) rootView.findViewById(R.id.openstreetmap_part3);

		osmPart2Text = (TextView) rootView.findViewById(R.id.openstreetmap_part2);
		osmPart2Text.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		// A press on the underlined middle attribution text opens the OpenStreetMap site in a
		// browser activity.
		osmPart2Text.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (osmPart2Text.getClass().equals(v.getClass())) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openstreetmap.org"));
						startActivity(intent);
					}
				}
				return true;
			}
		});
		addressText = (TextView) rootView.findViewById(R.id.txt_address);
		remainTimeText = (TextView) rootView.findViewById(R.id.txt_driveinfo_remaintime);
		remainDistText = (TextView) rootView.findViewById(R.id.txt_driveinfo_remaindist);

		mainMenuButton = (ImageButton) rootView.findViewById(R.id.btn_bottom_mainmenu);
		mainMenuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu opens only while a route exists.
				if (!NativeNavi.nativeIsRoute()) {
					return;
				}

				View curView = null;
				LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Simulation mode gets the popup with start, pause, repeat and speed items; real
				// guidance gets the popup with reroute, info, cancel and simulate items.
				if (naviApp.IsSimulateMode()) {
					curView = inflater.inflate(R.layout.amap_simul_fullscreen_popup, null);
					showSimulPopup(curView);
				} else {
					curView = inflater.inflate(R.layout.amap_route_fullscreen_popup, null);
					showRoutePopup(curView);
				}
			}
		});
		mainMenuButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1);
				}
				return false;
			}
		});

		tbtIconImage = (ImageView) rootView.findViewById(R.id.img_tbt_ando);
		turnDistText = (TextView) rootView.findViewById(R.id.txt_turn_dist);
		speedText = (TextView) rootView.findViewById(R.id.txt_speed);
		remainTimeIcon = (ImageView) rootView.findViewById(R.id.img_remaintime_gubun);

		setGlobalFont(rootView);

		setNanumBoldFont(directionText);
		setNanumBoldFont(turnDistText);
		setNanumBoldFont(speedText);
		setNanumBoldFont(addressText);
		setNanumBoldFont(remainDistText);
		setNanumBoldFont(remainTimeText);

		// Creates and starts the address worker only once; a recreated view keeps the running
		// thread.
		if (locationThread == null) {
			locationThread = new AddressLookupThread();
			startLocationNameUpdateThread();
		}

		progressBar = (NumberProgressBar) rootView.findViewById(R.id.number_progress_bar);
		progressBar.setOnProgressBarListener(this);
		progressBar.setSoundEffectsEnabled(true);
		progressBar.setReachedBarHeight(10.0f);
		progressBar.setReachedBarColor(Color.GRAY);
		progressBar.setUnreachedBarHeight(10.f);
		progressBar.setUnreachedBarColor(Color.RED);
		progressBar.setMax(100);
		progressBar.setProgressTextSize(0);
		progressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);

		// Runs once on the first global layout; isReadyToShow is then always true because
		// canShowLayout returns true.
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (layoutDone)
					return;
				layoutDone = true;
				isReadyToShow = canShowLayout();
				onLayoutReady(isReadyToShow);
			}
		});

		// Null when there is no route data or no service link; the list view is then not wired,
		// and later rebuilds skip their update.
		summaryList = buildServiceLinkList();
		if(summaryList != null) {
			routeSummaryList = (ListView)rootView.findViewById(R.id.routesummary_list);
			summaryAdapter = new rgServiceItemListAdapter(getActivity(), summaryList);
			if(summaryList != null) routeSummaryList.setAdapter(summaryAdapter);
			routeSummaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				}
			});

			routeSummaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView absListView, int i) {
				}
				@Override
				public void onScroll(AbsListView absListView, int i, int i1, int i2) {
					View v = routeSummaryList.getChildAt(0);
					if(v == null) return;
					// Estimates the pixel offset from the first visible row, assuming rows of
					// equal height; first position 2, height 100 and top -30 give 2 * 100 + 30 =
					// 230.
					int scrollY = (routeSummaryList.getFirstVisiblePosition() * v.getHeight()) - v.getTop();
					if(scrollY < lastScrollY) { //scroll up
						Log.i(TAG,"Scroll Up");
					} else if(scrollY > lastScrollY) { //scroll down
						Log.i(TAG,"Scroll Down");
						scrollHandler.removeCallbacksAndMessages(null);
						// Each downward scroll restarts a 3-s timer that smoothly scrolls the list
						// back to row 0.
						timerDelayRunForScroll(3000L, 0);
					}
					lastScrollY = scrollY;
				}
			});
		}

		return rootView;
	}

	@Override
	public void onAttach(Context activity) {
		// onAttach runs before onCreate, so the activity receives the updates from attachment on.
		super.onAttach(activity);
		((AMapMainActivity)getActivity()).setOnMainActivityListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The horizontal anchor of the car position is 0.5 of the screen width in portrait and
		// 0.75 in landscape, changed only while a route exists.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (NativeNavi.nativeIsRoute())
				ANaviApplication.m_fScreenX = 0.5f;
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (NativeNavi.nativeIsRoute())
				ANaviApplication.m_fScreenX = 0.75f;
		}

		// The vertical anchor is 0.5 in map mode 1 and 0.75 in the other modes.
		if (naviApp.m_nCurMapMode == 1)
			NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, ANaviApplication.m_fScreenX, 0.5f);
		else
			NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, ANaviApplication.m_fScreenX, 0.75f);

		// A rotation ends manual map moving, and the activity reapplies the current map mode.
		mapMoveMode = false;
		((AMapMainActivity) getActivity()).setMainMapMode();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Recenters the map on the current position when a route exists.
		moveToCurrentPosition();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the timers and joins the address worker; see cleanupHandlers.
		cleanupHandlers();
	}

	public boolean isShowBoomMenu() {
		return false;
	}

	@Override
	public void closeEvPopup() {

	}

	@Override
	public void doBack() {

	}

	@Override
	public void updateActivityListener() {
		if (getActivity() != null)
			((AMapMainActivity)getActivity()).setOnMainActivityListener(this);
	}

	@Override
	public void updateCompass(int bearing) {
		if (naviApp != null) {
			// In map mode 1 the compass always shows the image for bearing 0; in the other modes
			// it follows the bearing.
			if (naviApp.m_nCurMapMode == 1)
				mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(0));
			else
				mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(bearing));
		}
	}

	@Override
	public void updateCurDongName(String strDongName, String strPriority) {
		// Ignores null, empty or one-character names, and any call while the fragment is not
		// visible.
		if(strDongName == null || strDongName.isEmpty() || strDongName.length() <= 1 || isVisible() == false) return;

		if (naviApp != null) {
			strDongName = naviApp.RemoveHTMLTag(strDongName);
			addressText.setText(strDongName);
			// The notification text is the area name followed by a fixed suffix.
			naviApp.getNotiHandler().FatosNotiTextUpdate(strDongName + " 주행 중");
		}
	}

	@Override
	public void updateCurSpeed(String strCurSpeed) {
		if(strCurSpeed != null && speedText != null)
			speedText.setText(strCurSpeed);
	}

	@Override
	public void updateCurTbt(int tbtcode, int distance, int roadcode) {
		// The turn icon is always updated, including in map move mode.
		tbtIconImage.setImageResource(AMapResouceManager.getCurTbtImageRes(tbtcode, roadcode));

		if(!mapMoveMode) {
			// Turn code 50 hides the next-turn panel whatever the distance.
			if (tbtcode == 50) {
				if (nextTbtLayout.getVisibility() == View.VISIBLE) {
					hideSubLayout(nextTbtLayout, false);
					nextTbtLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				// The panel shows under 2100 m and hides over 2100 m; at exactly 2100 m it keeps
				// its current state, and it shows only once the turn panel has fully slid in.
				if(nextTbtLayout.getVisibility() == View.INVISIBLE && distance < 2100 && (andoLayout.isShown() && andoShown)) {
					showSubLayout(nextTbtLayout);
					nextTbtLayout.setVisibility(View.VISIBLE);
				}
				if(nextTbtLayout.getVisibility() == View.VISIBLE && distance > 2100) {
					hideSubLayout(nextTbtLayout, false);
					nextTbtLayout.setVisibility(View.INVISIBLE);
				}
			}
		}

		// Same rules as updateTotalRemainDist: 12345 gives "12 km", 2345 gives "2.3 km", 987 gives
		// "980 m", and a negative distance gives "0 m".
		if(distance >= 1000) {
			float distKm = distance/1000.0f;

			String distStr;
			if (distKm >= 100.0f) {
				distStr = String.format("%d km", (int)distKm);
			} else if (distKm >= 10.0f) {
				distStr = String.format("%d km", (int)distKm);
			} else {
				distStr = String.format("%.1f km", distKm);
			}
			turnDistText.setText(distStr);
		} else {
			if(distance <= 0) distance = 0;
			if(distance >= 10) {
				distance = distance - (distance%10);
				turnDistText.setText(String.format("%d m", distance));
			} else {
				turnDistText.setText(String.format("%d m", distance));
			}
		}
	}

	@Override
	public void updateCurTbtCrossName(String street, String crossname) {
		if (crossname != null) {
			boolean noLang = false;
			String sep = null;
			// Language 0 uses its own separator word, and all other languages use "onto".
			if(naviApp.getAppSettingInfo().m_nDefaultLanguage == 0) {
				noLang = true;
				sep = "방면";
			} else {
				noLang = false;
				sep = "onto";
			}
			// Splits the cross name into two parts that are shown in turn. For language 0 the
			// separator stays at the end of part 1. For the others it starts part 2.
			// "onto" counts only as a whole word.
			String[] splitCrossname = crossname.split(noLang ? sep : "\\bonto\\b", -1);
			// Only text before the first separator and text between the first and second separator
			// are kept.
			if(splitCrossname.length > 1) {
				if(noLang) {
					crossNamePart1 = splitCrossname[0] + " " + sep;
					crossNamePart2 = splitCrossname[1];
				} else {
					crossNamePart1 = splitCrossname[0];
					crossNamePart2 = sep + " " + splitCrossname[1];
				}
				// Shows the whole name only when the view is empty; otherwise the toggle replaces
				// it within 5 s.
				if(directionText.getText().length() < 1)
					directionText.setText(crossname);
				// Extra posts can pile up, but each run of crossToggleRunnable removes every
				// pending callback on dirTextHandler and posts exactly one again.
				dirTextHandler.postDelayed(crossToggleRunnable, 5000);
			} else {
				// Without a separator the full name stays and the toggle stops, so no stale half
				// is shown.
				directionText.setText(crossname);
				dirTextHandler.removeCallbacks(crossToggleRunnable);
				dirTextHandler.removeCallbacksAndMessages(null);
			}
		}
	}

	/**
	 * Last remaining time in seconds and distance in metres from updateTimeNDist, reused when the
	 * display mode is switched.
	 */
	private int remainTime = 0;
	private int remainDist = 0;
	/**
	 * Destination seen by the last progress update; the initial -180 makes the first call take the
	 * new-destination branch unless the destination reads exactly -180.
	 */
	private double destLat = -180.0;
	private double destLong = -180.0;
	@Override
	public void updateDistProgress(int nIndex, int nTripLen) {
		// For the same destination the stored total only grows; a new destination replaces it.
		if(destLat == AMapPositionManager.getDestLatY() && destLong == AMapPositionManager.getDestLongX()) {
			if(naviApp.m_nTotalRouteDist < nTripLen) {
				naviApp.m_nTotalRouteDist = nTripLen;
			}
		} else {
			naviApp.m_nTotalRouteDist = nTripLen;
			destLat = AMapPositionManager.getDestLatY();
			destLong = AMapPositionManager.getDestLongX();
		}
		// The bar shows 100 minus nIndex as a percentage of the total, using integer division;
		// nIndex 2500 with a total of 10000 gives 100 - 25 = 75.
		int percent = 100 - (nIndex * 100) / (naviApp.m_nTotalRouteDist);
		progressBar.setProgress(percent);
		progressBar.setProgressTextSize(0);
	}

	@Override
	public void updateFPSText(String strText) {

	}

	@Override
	public void updateNextTbt(int arg0, int arg1, int arg2, int arg3) {
	}

    @Override
    public void updateServiceLinkIdx(int idx, final boolean isPassTheGoal) {
		// Passing the goal resets the index to -1, so the next index, even if unchanged, still
		// rebuilds the list.
		if (isPassTheGoal) {
			serviceLinkIdx = -1;
		}

		if (serviceLinkIdx != idx) {
			serviceLinkIdx = idx;

			// The short thread only posts a message; updateHandler then rebuilds the list on its
			// own looper.
			new Thread() {
				@Override
				public void run() {
					Message msg = updateHandler.obtainMessage();
					updateHandler.sendMessage(msg);
				}
			}.start();
		}
    }

	/**
	 * Bound to the looper of the thread that creates the fragment, where it rebuilds the summary
	 * from serviceLinkIdx and then scrolls to row 0 after 10 ms.
	 */
	@SuppressLint("HandlerLeak")
	final Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (summaryList != null) {
				summaryList.clear();
				summaryList.addAll(buildServiceLinkFrom(serviceLinkIdx));
				summaryAdapter.notifyDataSetChanged();
				timerDelayRunForScroll(10L, 0);
			}
		}
	};

	/**
	 * Posts a smooth scroll to the given row after the delay; when no list was wired,
	 * routeSummaryList is null and the catch absorbs the exception.
	 */
	public void timerDelayRunForScroll(long delay, final int position){
		scrollHandler.postDelayed(new Runnable(){
			public void run(){
				try {
					routeSummaryList.smoothScrollToPosition(position);
				} catch (Exception ex) {}
			}}, delay);
	}

	@Override
	public void updateStringLink(SERVICE_LINK link, int nVoiceType, String street, String crossname) {
		// Needs the link, its voice node and its waypoint; the street is passed on but
		// updateCurTbtCrossName reads only the cross name.
		if(link != null && link.voiceNode != null && link.wpGP != null) {
			if(link.voiceNode != null)
			updateCurTbtCrossName(street, crossname);
		}
	}

	@Override
	public void updateTimeNDist(int nDist, int nTime) {
		// Stores the values for updateRemainText before formatting them.
		remainTime = nTime;
		remainDist = nDist;
		remainTimeText.setText(updateTotalRemainTime(remainTime));
		remainDistText.setText(updateTotalRemainDist(remainDist));
	}

	@Override
	public String updateTotalRemainDist(int nDist) {
		String distStr = "";
		// 150000 m gives "150 km", 12345 gives "12 km", 2345 gives "2.3 km"; below 1000 the value
		// is floored to tens, so 987 gives "980 m", while 7 stays "7 m".
		if(nDist >= 1000) {
			float distKm = nDist/1000.0f;
			if (distKm >= 100.0f) {
				distStr = String.format("%d km", (int) distKm);
			} else if (distKm >= 10.0f) {
				distStr = String.format("%d km", (int) distKm);
			} else {
				distStr = String.format("%.1f km", distKm);
			}
		} else {
			if (nDist <= 0) nDist = 0;
			if (nDist >= 10) {
				int mToRound = nDist - (nDist % 10);
				distStr = String.format("%d m", mToRound);
			} else {
				distStr = String.format("%d m", nDist);
			}
		}
		return distStr;
	}

	@Override
	public String updateTotalRemainTime(int nTime) {
		String timeStr = "";
		Calendar now = Calendar.getInstance();
		int sOriginal = nTime;
		// Times under 60 s count as 60 s, so a minute is always shown.
		int s = sOriginal < 60 ? 60 : sOriginal;
		if(naviApp.getAppSettingInfo().m_bArriveTime) {
			Calendar arrivalTime = (Calendar)now.clone();
			arrivalTime.add(Calendar.SECOND, s);
			// Arrival clock in 12-hour US format with am/pm in lower case; with the time 14:50 and
			// 1500 s left it gives "03:15 pm".
			SimpleDateFormat simpleDate = new SimpleDateFormat("hh:mm a", new Locale("en","us"));
			timeStr = simpleDate.format(arrivalTime.getTime()).replace("AM", "am").replace("PM", "pm");
		} else {
			// Duration mode: 1500 s gives 25 min, shown as "25min"; 5400 s gives 90 min, shown as
			// "01h 30m"; 7200 s gives "02hour".
			int msecToMin = s / 60;
			if (60 > msecToMin) {
				timeStr = String.format("%02dmin", msecToMin);
			} else {
				int m = msecToMin / 60;
				int h = msecToMin % 60;
				timeStr = h == 0 ? String.format("%02dhour", m) : String.format("%02dh %02dm", m, h);
			}
		}
		return timeStr;
	}

	@Override
	public void enableTBT(boolean bSet, boolean bAnimationFlag) {
		// Slides the turn panel in when it is hidden; bAnimationFlag decides whether the next-turn
		// panel follows when the slide ends.
		if(bSet && !andoLayout.isShown()) {
			slideInLayout(andoLayout, bAnimationFlag);
		} else if (!bSet && andoLayout.isShown()){
			// Hiding goes through the next-turn panel, whose hide animation then slides the whole
			// turn panel out.
			hideSubLayout(nextTbtLayout, true);
		}
	}

	@Override
	public void updateUIStatus() {
		if (mapModeButton == null)
			return;

		// Mode 0 keeps the current image.
		if (naviApp.m_nCurMapMode != 0)
			mapModeButton.setImageResource(0xffffffff);
	}

	@Override
	public void enableMapMoveMode(boolean isSet) {
		// The flag is stored even when the button is missing or disabled, so updateCurTbt stops
		// moving the panel either way.
		mapMoveMode = isSet;
		if (currentPosButton != null && currentPosButton.isEnabled()) {
			if (isSet) {
				currentPosButton.setVisibility(View.VISIBLE);
				if(andoLayout.isShown() && andoShown && nextTbtLayout.getVisibility() == View.VISIBLE) {
					hideSubLayout(nextTbtLayout, false);
					nextTbtLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				currentPosButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Prepares the geocoding helper, once, and starts locationThread if it has not run yet.
	 */
	public synchronized void startLocationNameUpdateThread() {
		if (geoSearchUtil == null)
			geoSearchUtil = new AMapGoogleSearchUtil(this.getContext());
		// Thread.start may run only once, so only a thread still in state NEW is started.
		if (locationThread != null && locationThread.getState() == Thread.State.NEW)
			locationThread.start();
	}
	
	/**
	 * Dereferences locationThread, so it needs the thread created in onCreateView;
	 * releaseLocationThread calls it before joining and clearing the field.
	 */
	public synchronized void endLocationNameUpdateThread() {
		// Closing the queue ends the worker's loop, also for one that has only just been started.
		locationThread.stopQueue();
	}
	
	/**
	 * Returns the area name currently on screen, which is what the lookup thread compares against.
	 */
	public String getCurDongName() {
		return addressText.getText().toString();
	}

	/**
	 * 쓰레드 기반의 주소 처리 부분
	 */
	class AddressLookupThread extends Thread {
		/**
		 * True from the start of run until the loop exits after the queue is closed.
		 */
		private boolean running = false;
		/**
		 * Carries requests of the form "xy,lat,lng" and results of the form "dong,name"; the
		 * worker is both consumer and producer of this queue.
		 */
		private ThreadSafeList<String> queue = new ThreadSafeList<String>(-1); // 쓰레드 안전한 큐
		/**
		 * Last position sent for geocoding; 0 means none yet, which makes the move check request a
		 * lookup.
		 */
		private double dbLat = 0;
		private double dbLng = 0;
		
		public void stopQueue() {
			queue.close();
		}
		
		public boolean isRunning() {
			return running;
		}
		
		@Override
		public void run() {
			String[] splitData;
			running = true;
			for (;;) {
				try {
					// Waits up to 1 s; a timeout returns null and triggers the move check, so idle
					// seconds drive the periodic position check.
					String strData = queue.pop_front_timeout(1000, TimeUnit.MILLISECONDS);
					if (strData == null) {
						// 일정 간격 이상, 위치가 이동하였는지 체크함.
						checkMovedPosition();
					} else {
						// Splits on every comma; only the tag and, for "xy", the two numbers are
						// read from the parts.
						splitData = strData.split(",");
						if (splitData[0].equals("xy")) { //현재 좌표 변경 요청(위치 이동에 따른 주소 변경)
							//구글로 부터 주소명 받아옴.
							dbLat = Double.parseDouble(splitData[1]);
							dbLng = Double.parseDouble(splitData[2]);
							// dbLat and dbLng are updated before the lookup, so an empty result is
							// not retried until the position moves more than 1000 m.
							String strAddressName = geoSearchUtil.getAddress(dbLat, dbLng);
							if (strAddressName.isEmpty() || strAddressName.length()==0)
								;
							else {
								strData = "dong," + strAddressName;
								// The result goes back into the same queue and is shown when a
								// later pass pops it.
								queue.push_back(strData, ThreadSafeList.PushType.PUSH_AFTER_NONE);
							}
						} else if (splitData[0].equals("dong")) {
							// 주소를 표시 텍스트 뷰에 표시함.
							updateDongName(strData.substring(strData.indexOf(',') + 1));
						}
					}
				} catch (InterruptedException e) {
				}
				// Checked after every pass, so a closed queue ends the loop within about one pop
				// timeout.
				if (queue.isExit()) {
					break;
				}
			}
			running = false;
		}
		
		/**
		 * Great-circle distance by the spherical law of cosines, with inputs in degrees and the
		 * result in metres.
		 */
		public double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
			// 위도, 경도 기반의 두점 사이의 거리정보 구하기
			double theta = lng1 - lng2;
			double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1))
					* Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
			// For identical points rounding can push the cosine slightly above 1, making acos
			// return NaN; the caller's "> 1000" test is then false.
			dist = Math.acos(dist);
			dist = toDegrees(dist);
			// Degrees times 60 give nautical miles, times 1.1515 statute miles, and times 1.609344
			// and 1000 metres; one degree of latitude is about 111189 m.
			dist = dist * 60 * 1.1515;
			dist = dist * 1.609344 * 1000; // m 단위로 변경하기 위함
			return dist;
		}
		
		/**
		 * Schedules a check on the UI thread that compares the current position with the last
		 * geocoded one and queues an "xy" request for a new lookup when needed.
		 */
		private void checkMovedPosition() {
			class MovedCheckTask implements Runnable {
				public double lat = 0;
				public double lng = 0;
				@Override
				public void run() {
					// Requests a lookup when no position was geocoded yet (either coordinate is 0)
					// or when the car has moved more than 1000 m since then.
					if (lat == 0 || lng == 0 || distanceMeters(lat, lng,
							AMapPositionManager.getCurrentLatY(),
							AMapPositionManager.getCurrentLonX()) > 1000) {
						lat = AMapPositionManager.getCurrentLatY();
						lng = AMapPositionManager.getCurrentLonX();
						String strData = "xy," + lat + "," + lng;
						queue.push_back(strData, ThreadSafeList.PushType.PUSH_AFTER_NONE);
					}
				}
			}
			// Each task starts from the worker's last geocoded position, so the 1000 m distance is
			// measured from dbLat and dbLng.
			MovedCheckTask task = new MovedCheckTask();
			task.lat = dbLat;
		    task.lng = dbLng;
		    getActivity().runOnUiThread(task);
		}
		
		/**
		 * Hands the name to the UI thread, where it replaces the shown name only when it is not
		 * empty and differs from the current text.
		 */
		private void updateDongName(String dongName) {
			class DongNameTask implements Runnable {
				public String dong = null;

				@Override
				public void run() {
					String curDong = addressText.getText().toString();
					if (dong != null && curDong != null && !dong.isEmpty() && !dong.equals("")) {
						if (!curDong.equals(dong))
							updateCurDongName(dong, "");
					}
				}
			}
			DongNameTask task = new DongNameTask();
			task.dong = dongName;
			getActivity().runOnUiThread(task);
		}
		
		private double toRadians(double deg) {
			return (deg * Math.PI / 180.0);
		}

		private double toDegrees(double rad) {
			return (rad * 180.0 / Math.PI);
		}
		
	}
	
	private void moveToCurrentPosition() {
		// Only with an active route does the activity recenter on the current position.
		if (NativeNavi.nativeIsRoute()) {
			((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
		}
	}

	/**
	 * Builds the full-screen simulation menu; each item reacts to its own touches and closes the
	 * popup after acting.
	 */
	private void showSimulPopup(View view) {
		popupWindow = new PopupWindow(
				view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);

		simulStartPauseLayout = (LinearLayout) view.findViewById(R.id.poplayout_simul_start_pause);
		simulStartPauseText = (TextView) view.findViewById(R.id.txt_simul_start_pause);
		simulStartPauseLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Once the route is gone, any touch on an item just closes the popup and does
				// nothing else.
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					simulStartPauseLayout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					simulStartPauseLayout.setBackgroundResource(R.drawable.popup_round);
					// Toggles the engine between paused and running on release.
					if (NativeNavi.nativeIsPause()) {
						NativeNavi.nativeResumeimulation();
					} else {
						NativeNavi.nativePauseSimulation();
					}
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
		// The label reflects the pause state when the popup opens; it is not refreshed while the
		// popup stays open.
		if (NativeNavi.nativeIsPause()) {
			simulStartPauseText.setText("시작");
		} else {
			simulStartPauseText.setText("일시정지");
		}

		simulEndLayout = (LinearLayout) view.findViewById(R.id.poplayout_simul_end);
		simulEndLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					simulEndLayout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					simulEndLayout.setBackgroundResource(R.drawable.popup_round);

					// Leaves simulation and starts real guidance on the same route; nothing
					// happens outside simulation mode.
					if (naviApp.IsSimulateMode()) {
						naviApp.setSimulateMode(false);
						NativeNavi.nativeStopSimulation();
						NativeNavi.nativeStartRouteGuidance();
						if (popupWindow != null && popupWindow.isShowing()) {
							popupWindow.dismiss();
							return false;
						}
					}
				}
				return true;
			}
		});

		simulRepeatLayout = (LinearLayout) view.findViewById(R.id.poplayout_simul_repeat);
		simulRepeatLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				// Acts on release only and has no pressed image; the background shows the repeat
				// state instead.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (NativeNavi.nativeIsRepeat()) {
						NativeNavi.nativeRepeatSimulation(false);
					} else {
						NativeNavi.nativeRepeatSimulation(true);
					}

					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}
				return true;
			}
		});

		if(NativeNavi.nativeIsRepeat()) {
			simulRepeatLayout.setBackgroundResource(R.drawable.popup_round_down);
		} else {
			simulRepeatLayout.setBackgroundResource(R.drawable.popup_round);
		}

		simulSpeed70Layout = (LinearLayout) view.findViewById(R.id.poplayout_simul_speed_70);
		simulSpeed70Layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					simulSpeed70Layout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Highlights the speed read back from the engine, not the value requested.
					NativeNavi.nativeSetSimulationSpeed(70);
					highlightSpeed(NativeNavi.nativeGetSimulSpeed());
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}
				return true;
			}
		});

		simulSpeed120Layout = (LinearLayout) view.findViewById(R.id.poplayout_simul_speed_120);
		simulSpeed120Layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					simulSpeed120Layout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeNavi.nativeSetSimulationSpeed(120);
					highlightSpeed(NativeNavi.nativeGetSimulSpeed());
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}
				return true;
			}
		});

		simulSpeed200Layout = (LinearLayout) view.findViewById(R.id.poplayout_simul_speed_200);
		simulSpeed200Layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					simulSpeed200Layout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					NativeNavi.nativeSetSimulationSpeed(200);
					highlightSpeed(NativeNavi.nativeGetSimulSpeed());
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}
				return true;
			}
		});
		// Marks the current speed when the popup opens; a speed other than 70, 120 or 200 leaves
		// all three unmarked.
		highlightSpeed(NativeNavi.nativeGetSimulSpeed());

		dismissLayout = (LinearLayout) view.findViewById(R.id.poplayout_dismiss);
		dismissLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dismissLayout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dismissLayout.setBackgroundResource(R.drawable.popup_round);
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

		// Full-screen, focusable and closable by an outside touch, shown centred over the given
		// view.
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.anim.popup_in);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		// Runs after the popup has closed, so the isShowing check is false and nothing more
		// happens.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return;
			}
		});
	}

	private void onLayoutReady(boolean isReady) {
	}

	private boolean canShowLayout() {
		return true;
	}

	/**
	 * Makes the target visible at once and plays the top-in animation over 1000 ms; andoShown
	 * turns true only at the end, so the next-turn panel cannot open mid-animation.
	 */
	private void slideInLayout(View target, final boolean bShowSub) {
		target.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(target.getContext(), R.anim.top_in);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(bShowSub) {
					showSubLayout(nextTbtLayout);
					nextTbtLayout.setVisibility(View.VISIBLE);
				}
				andoShown = true;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		target.setAnimation(animation);
		target.animate();
		animation.start();
	}

	/**
	 * Hides the target at once and plays the top-out animation; at the end the activity updates
	 * its fragment and andoShown turns false.
	 */
	private void slideOutLayout(View target) {
		target.setVisibility(View.INVISIBLE);
		Animation animation = AnimationUtils.loadAnimation(target.getContext(), R.anim.top_out);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				((AMapMainActivity)getActivity()).UpdateAMapFragment();
				andoShown = false;
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		target.setAnimation(animation);
		target.animate();
		animation.start();
	}


	/**
	 * Turns every service link of route context 0 into a summary row with name, turn code,
	 * distance, time, running time total and coordinates; returns null when any part of the route
	 * data is missing or there are no links.
	 */
	private ArrayList<rgServiceItemDetailList> buildServiceLinkList() {
		if (naviApp == null)
			return null;

		if (naviApp.rgData() == null)
			return null;

		if (naviApp.rgData().m_pContext[0] == null)
			return null;

		RouteData rd = naviApp.rgData().m_pContext[0];
		ArrayList<rgServiceItemDetailList> summaryItems = new ArrayList<>();
		rgServiceItemDetailList summaryItem = new rgServiceItemDetailList();
		if(rd.nServiceLinkCount < 1) {
			Assert.assertTrue(true);
			return null;
		} else {
			int timeKeeper = 0;
			for(int i=0; i<rd.nServiceLinkCount; i++) {
				summaryItem = new rgServiceItemDetailList();

				// The link texts pass through RemoveHTMLTag before splitting.
				SERVICE_LINK_INFO slinkInfo = rd.pServiceLink[i].slinkInfo;
				String text = naviApp.RemoveHTMLTag(slinkInfo.szStringText);
				if(text != null) {
					String sep = null;

					if (naviApp.getAppSettingInfo().m_nDefaultLanguage != 0) {
						sep = "onto";
					} else {
						sep = "방면";
					}

					// Only the part after the language's separator is kept as the item name.
					// Text without the separator is used whole. "onto" counts only as a whole word.
					String[] dirName = text.split(sep.equals("onto") ? "\\bonto\\b" : sep, -1);
					if(dirName.length > 1) {
						// Text after the first separator becomes the name, and text after a second
						// one is dropped.
						text = dirName[1];
					}
				}
                summaryItem.setTxtInfoName(text);
                summaryItem.setTbtCode(slinkInfo.nType);
				// Uses formatDistance and formatTime, so 1250 m and 130 s give "Dist: 1.2 km |
				// Time: 2" followed by the minute suffix.
				summaryItem.setSubInfo(String.format("Dist: %s | Time: %s", formatDistance(slinkInfo.nLength), formatTime(slinkInfo.nTime)));
				// Running total of link times: links of 30, 90 and 45 s pass 30, 120 and 165.
				timeKeeper += slinkInfo.nTime;

				summaryItem.setTimeDistInfo(formatTime(slinkInfo.nTime), formatDistance(slinkInfo.nLength), timeKeeper);

				// The waypoint's x is stored as longitude and its y as latitude, both as decimal
				// strings.
				final double lat = rd.pServiceLink[i].wpGP.y;
				final double lon = rd.pServiceLink[i].wpGP.x;
				String lonString = Double.toString(lon);
				String latString = Double.toString(lat);
				summaryItem.setCoordX(lonString);
				summaryItem.setCoordY(latString);

				summaryItems.add(summaryItem);
			}
		}
		return summaryItems;
	}

	/**
	 * Like buildServiceLinkList but starting at link idx, with the running time counted from
	 * there; idx must lie within 0 and the link count, and an idx at or past the count yields an
	 * empty list.
	 */
	private ArrayList<rgServiceItemDetailList> buildServiceLinkFrom(int idx) {
		if (naviApp.rgData().m_pContext[0] == null)
			return null;

		RouteData rd = naviApp.rgData().m_pContext[0];
		allSummaryItems.clear();
		rgServiceItemDetailList summaryItem = new rgServiceItemDetailList();
		if(rd.nServiceLinkCount < 1) {
			Assert.assertTrue(true);
			return null;
		} else {
			int timeKeeper = 0;
			for(int i=idx; i<rd.nServiceLinkCount; i++) {
				summaryItem = new rgServiceItemDetailList();

				SERVICE_LINK_INFO slinkInfo = rd.pServiceLink[i].slinkInfo;

				String text = naviApp.RemoveHTMLTag(slinkInfo.szStringText);
				if(text != null) {
					String sep = null;

					if (naviApp.getAppSettingInfo().m_nDefaultLanguage != 0) {
						sep = "onto";
					} else {
						sep = "방면";
					}

					String[] dirName = text.split(sep.equals("onto") ? "\\bonto\\b" : sep, -1);
					if(dirName.length > 1) {
						text = dirName[1];
					}
				}
				summaryItem.setTxtInfoName(text);
				summaryItem.setTbtCode(slinkInfo.nType);
				summaryItem.setSubInfo(String.format("Dist: %s | Time: %s", formatDistance(slinkInfo.nLength), formatTime(slinkInfo.nTime)));

				// Like the full list, this passes a running total of link times, counted from link idx.
				timeKeeper += slinkInfo.nTime;
				summaryItem.setTimeDistInfo(formatTime(slinkInfo.nTime), formatDistance(slinkInfo.nLength), timeKeeper);

				final double lat = rd.pServiceLink[i].wpGP.y;
				final double lon = rd.pServiceLink[i].wpGP.x;
				String lonString = Double.toString(lon);
				String latString = Double.toString(lat);
				summaryItem.setCoordX(lonString);
				summaryItem.setCoordY(latString);

				allSummaryItems.add(summaryItem);
			}
		}
		return allSummaryItems;
	}

	/**
	 * Builds the full-screen guidance menu with reroute, route info, cancel and simulate items.
	 */
	private void showRoutePopup(View view) {
		popupWindow = new PopupWindow(
				view, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);

		rerouteLayout = (LinearLayout) view.findViewById(R.id.poplayout_reroute);
		rerouteLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					rerouteLayout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Asks the activity for a new route, shows a status toast and closes the
					// popup.
					rerouteLayout.setBackgroundResource(R.drawable.popup_round);
					((AMapMainActivity) getActivity()).ManualReRoute();
					FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}
				return true;
			}
		});

		routeInfoLayout = (LinearLayout) view.findViewById(R.id.poplayout_routeinfo);
		routeInfoLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					routeInfoLayout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					// This item only closes the popup.
					routeInfoLayout.setBackgroundResource(R.drawable.popup_round);
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

		dismissLayout = (LinearLayout) view.findViewById(R.id.poplayout_dismiss);
		dismissLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					dismissLayout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					dismissLayout.setBackgroundResource(R.drawable.popup_round);
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});

		routeCancelLayout = (LinearLayout) view.findViewById(R.id.poplayout_routecancel);
		routeCancelLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				// The confirmation dialog opens on the press itself, not on release.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					routeCancelLayout.setBackgroundResource(R.drawable.popup_round_down);
					new SweetAlertDialog(getActivity(), 3)
							.setTitleText(getResources().getString(R.string.string_routeguidance))
							.setContentText(getResources().getString(R.string.string_routeguidance_exit))
							.setCancelText(getResources().getString(R.string.string_no))
							.setConfirmText(getResources().getString(R.string.string_yes))
							.showCancelButton(true)
							.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									sweetAlertDialog.dismiss();
								}
							})
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sweetAlertDialog) {
									// Confirming cancels the route and simulation, clears the
									// direction text, and hides the turn panels before the map is
									// reset to the current position.
									NativeNavi.nativeCancelRoute();
									naviApp.setSimulateMode(false);
									moveToCurrentPosition();
									directionText.setText("");

									// Chooses the hide path by what is shown: the turn panel alone
									// slides out, the next-turn panel first hides and then slides
									// the turn panel out, and with nothing shown the activity only
									// updates its fragment.
									if (andoLayout != null) {
										if (andoLayout.isShown() && !nextTbtLayout.isShown()) { //tbt listed
											slideOutLayout(andoLayout);
										} else if(andoLayout.isShown() && nextTbtLayout.isShown()) {
											hideSubLayout(nextTbtLayout, true);
										} else { //tbt closed
											((AMapMainActivity) getActivity()).UpdateAMapFragment();
											andoShown = false;
										}
									}

									FatosToast.ShowFatosYellow(getResources().getString(R.string.string_routecancel_status));

									// Stops the cross-name toggle so it does not rewrite the
									// cleared direction text.
									dirTextHandler.removeCallbacks(crossToggleRunnable);
									dirTextHandler.removeCallbacksAndMessages(null);
									andoShown = false;
									naviApp.ArriveGoal(getActivity());
									// Recentres horizontally, the value used in portrait and
									// without a route.
									naviApp.m_fScreenX = (float) 0.5;
									((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
									naviApp.m_nCurrentSpeed = 0;

									sweetAlertDialog.dismiss();
									if (popupWindow != null && popupWindow.isShowing()) {
										popupWindow.dismiss();
									}
								}
							})
							.show();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					routeCancelLayout.setBackgroundResource(R.drawable.popup_round);
				}
				return true;
			}
		});

		routeSimulLayout = (LinearLayout) view.findViewById(R.id.poplayout_routesimul);
		routeSimulLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!NativeNavi.nativeIsRoute()) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
						return false;
					}
				}

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					routeSimulLayout.setBackgroundResource(R.drawable.popup_round_down);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					routeSimulLayout.setBackgroundResource(R.drawable.popup_round);
					// Toggles between simulation and real guidance while a route exists.
					if (NativeNavi.nativeIsRoute()) {
						if (naviApp.IsSimulateMode()) {
							naviApp.setSimulateMode(false);
							NativeNavi.nativeStopSimulation();
							NativeNavi.nativeStartRouteGuidance();
							((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
						} else {
							naviApp.setSimulateMode(true);
							// A new simulation always starts at speed 120.
							NativeNavi.nativeSetSimulationSpeed(120);
							NativeNavi.nativeStartSimulation();
							((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
						}
					}
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
				return true;
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), ""));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.anim.popup_in);
		popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return;
			}
		});
	}

	/**
	 * 150000 gives "150 km", 12345 gives "12 km", 2345 gives "2.3 km", 987 gives "980 m", 7 gives
	 * "7 m", and zero or a negative value gives "0 m".
	 */
	private String formatDistance(int distance) {
		String distString = String.format("%d m", distance);
		if (distance >= 1000) {
			float distKm = distance / 1000.0f;
			if (distKm >= 100.0f) {
				distString = String.format("%d km", (int) distKm);
			} else if (distKm >= 10.0f) {
				distString = String.format("%d km", (int) distKm);
			} else {
				distString = String.format("%.1f km", distKm);
			}
		} else {
			if (distance <= 0) distance = 0;
			if (distance >= 10) {
				distance = distance - (distance % 10);
				distString = String.format("%d m", distance);
			} else {
				distString = String.format("%d m", distance);
			}
		}

		return distString;
	}

	/**
	 * Under 60 s the result is seconds with the seconds suffix; from 60 s on it is whole minutes
	 * rounded down, so 125 s gives 2 with the minutes suffix.
	 */
	private String formatTime(int timeSeconds) {
		String timeString = String.format("%d" + getResources().getString(R.string.string_sec), timeSeconds);
		if (timeSeconds > 59) {
			int minute = (timeSeconds / 60);
			timeString = String.format("%d" + getResources().getString(R.string.string_min), minute);
		}

		return timeString;
	}

	/**
	 * Makes the target visible at once and plays the sub-panel slide-in over 1000 ms.
	 */
	private void showSubLayout(View target) {
		target.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(target.getContext(), R.anim.sub_updown_in);
		animation.setDuration(1000);
		target.setAnimation(animation);
		target.animate();
		animation.start();
	}

	/**
	 * Hides the target at once and plays the slide-out; with closeParent the turn panel slides out
	 * after it, so both leave one after the other.
	 */
	private void hideSubLayout(View target, final boolean closeParent) {
		target.setVisibility(View.INVISIBLE);
		Animation animation = AnimationUtils.loadAnimation(target.getContext(), R.anim.sub_updown_out);
		animation.setDuration(1000);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(closeParent) {
					slideOutLayout(andoLayout);
				}
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		target.setAnimation(animation);
		target.animate();
		animation.start();
	}

	/**
	 * Marks the matching speed item and clears the other two; a value other than 70, 120 or 200
	 * changes nothing.
	 */
	private void highlightSpeed(int curSpeed) {
		switch (curSpeed) {
			case 70:
				simulSpeed70Layout.setBackgroundResource(R.drawable.popup_round_down);
				simulSpeed120Layout.setBackgroundResource(R.drawable.popup_round);
				simulSpeed200Layout.setBackgroundResource(R.drawable.popup_round);
				break;
			case 120:
				simulSpeed70Layout.setBackgroundResource(R.drawable.popup_round);
				simulSpeed120Layout.setBackgroundResource(R.drawable.popup_round_down);
				simulSpeed200Layout.setBackgroundResource(R.drawable.popup_round);
				break;
			case 200:
				simulSpeed70Layout.setBackgroundResource(R.drawable.popup_round);
				simulSpeed120Layout.setBackgroundResource(R.drawable.popup_round);
				simulSpeed200Layout.setBackgroundResource(R.drawable.popup_round_down);
				break;
		}
	}

	@Override
	public void onProgressChange(int current, int max) {}

	/**
	 * Slides the zoom controls in or out; showing makes them visible at the start of the
	 * animation, hiding makes them invisible at the end.
	 */
	private void animateZoomLayout(boolean show) {
		Animation animation = null;
		if(show) {
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
			animation.setAnimationListener(new Animation.AnimationListener() {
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
			animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationEnd(Animation animation)
				{
					zoomLayout.setVisibility(View.INVISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation)
				{

				}
				@Override
				public void onAnimationStart(Animation animation)
				{

				}
			});
		}
		// Cancels any zoom animation still running, so a quick show and hide do not overlap.
		animation.reset();
		zoomLayout.clearAnimation();
		zoomLayout.startAnimation(animation);
	}

	/**
	 * Toggles the zoom controls (visible ones hide, hidden ones show) and clears all pending
	 * callbacks on hideHandler; a new touch schedules the next run.
	 */
	private Runnable hideControlsRunnable = new Runnable() {
		@Override
		public void run() {
			if(zoomLayout.getVisibility() == View.VISIBLE) {
				animateZoomLayout(false);
			} else {
				animateZoomLayout(true);
			}
			hideHandler.removeCallbacks(hideControlsRunnable);
			hideHandler.removeCallbacksAndMessages(null);
		}
	};

	/**
	 * Redraws the time and distance labels with the current display mode.
	 */
	private void updateRemainText(int remainDist, int remainTime) {
		remainTimeText.setText(updateTotalRemainTime(remainTime));
		remainDistText.setText(updateTotalRemainDist(remainDist));
	}

	/**
	 * Cancels the notification and pending timers, then stops the address worker; called from
	 * onDestroy.
	 */
	private void cleanupHandlers() {
		naviApp.getNotiHandler().FatosNotiCancel();
		hideHandler.removeCallbacks(hideControlsRunnable);
		hideHandler.removeCallbacksAndMessages(null);
		dirTextHandler.removeCallbacks(crossToggleRunnable);
		dirTextHandler.removeCallbacksAndMessages(null);
		releaseLocationThread();
	}

	/**
	 * Closes the queue, then waits for the worker to end and clears the field; the calling thread
	 * blocks until the worker finishes its current pass.
	 */
	private void releaseLocationThread() {
		endLocationNameUpdateThread();
		// Repeats join until it returns normally, so an interrupt during the wait does not skip
		// the wait.
		for (;;) {
			boolean flag = false;
			try {
				locationThread.join();
				flag = true;
			} catch (Exception e) {
			}
			if (flag)
				break;
		}
		// Locks the class object of AddressLookupThread, not this fragment, which the synchronized
		// start and end methods lock.
		synchronized (AddressLookupThread.class) {
			if (locationThread != null) {
				locationThread = null;
			}
		}
	}

	/**
	 * Shows part 1 and part 2 of the cross name in turn every 5 s; a null part leaves the previous
	 * text in place.
	 */
	private Runnable crossToggleRunnable = new Runnable() {
		@Override
		public void run() {
			showFirstPart = !showFirstPart;
			if(showFirstPart) {
				if(crossNamePart1 != null) {
					// Names under 15 characters use the normal text size, and longer ones use the
					// long-text size.
					if(crossNamePart1.length() < 15)
						directionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.drive_newandolayout_tbtlist_dir_textsize));
					else
						directionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.drive_newandolayout_tbtlist_dir_longtextsize));
					directionText.setText(crossNamePart1);
				}
			} else {
				if(crossNamePart2 != null) {
					if(crossNamePart2.length() < 15)
						directionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.drive_newandolayout_tbtlist_dir_textsize));
					else
						directionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(R.dimen.drive_newandolayout_tbtlist_dir_longtextsize));
					directionText.setText(crossNamePart2);
				}
			}
			// Keeps exactly one pending run: clears every queued callback and posts the next one 5
			// s later.
			dirTextHandler.removeCallbacks(crossToggleRunnable);
			dirTextHandler.removeCallbacksAndMessages(null);
			dirTextHandler.postDelayed(crossToggleRunnable, 5000);
		}
	};
}
