/*
 * Shows a computed route for the EV flow. onMapReady colours the route line and schedules
 * showRouteSummaryMapView, which loads the route, fits and animates the map, fills the distance,
 * time and arrival-date labels, and lists each guidance step. Once GPS is valid, the start button
 * blinks and a 7-second countdown calls startJourney. startJourney opens a trip session, saves the
 * destination, applies the route, broadcasts RESULT_FINISH and closes; any touch on the screen
 * stops the countdown first. The context, blink animator and countdown are static and shared
 * across instances, so each new screen cancels whatever an earlier one left running. Drawing goes
 * out through OnFatosMapListener, which showRouteSummaryMapView calls without a null check.
 */
package biz.garvoza.newanavi.summary;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.exlib.fatoslayout.AMapSCFrameLayout;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.rgdata.RouteData;
import biz.garvoza.navi.rgdata.SERVICE_LINK_INFO;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.evsearch.AMapEVSearchActivity;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.list.rgServiceItemDetailList;
import biz.garvoza.newanavi.list.rgServiceItemListAdapter;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

public class AMapRouteSummaryforEVActivity extends AMapBaseActivity {
	public static final String TAG = "AMAP";
    /**
     * Static, and reassigned in onCreate, so it refers to the most recently created instance;
     * resource strings for labels and toasts are read through it.
     */
    private static Context activityContext;
    private ANaviApplication naviApp;
    private EditText startEditText = null;
    private EditText goalEditText;
    private Button startButton;
    private SlidrConfig slidrConfig;
    private AMapSCFrameLayout mapFrameLayout;
    private AMapSCFrameLayout listFrameLayout;
    private SpotsDialog loadingDialog;
    /**
     * True in portrait. Read in onCreate from the current configuration and updated by
     * onConfigurationChanged. Only the portrait layout path looks up the tab buttons and
     * underlines, so the code that touches those views is guarded by this flag.
     */
    private boolean portrait = false;
    public ListView routeSummaryList;
    /**
     * Pixel offset from the previous onScroll call, used to tell scroll direction.
     */
    private int scrollOffset;
    /**
     * Static, so a countdown started by one instance can outlive it; onCreate, onDestroy,
     * showRouteSummaryMapView and any touch cancel it.
     */
    private static AutoRGStartTimer autoRgStartTimer;
    private Button viewMapButton;
    private Button viewListButton;
    private View mapTabUnderline;
    private View routeTabUnderline;
    /**
     * Static blink on the start button's text colour; onDestroy only clears it when its target is
     * this instance's button.
     */
    private static ObjectAnimator textBlinkAnimator;
    private Button backButton;
    private Button cancelButton;
    private Button simulButton;
    private Button optionButton;
    private TextView searchTitleText;
    private TextView routeOptionTitle;
    private TextView totalDistText;
    private TextView totalDistUnitText;
    private TextView totalTimeText;
    private TextView totalDateText;
    private LinearLayout zoomLayout;

    public interface OnSubMapActivityListener {
        void onMapMoveMode(boolean isStart);
    }
	/**
	 * Reused for every map move; Reset is called before each new level and position are set.
	 */
	private MapAnimation mapAnimation = new MapAnimation();
    /**
     * Carries hideZoomRunnable; removeCallbacksAndMessages(null) on it drops everything queued,
     * not only that runnable.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cleared in onCreate and set when onUpdateMapStatus receives status 2.
     */
    private boolean userMapMoved = false;
    /**
     * Single-element arrays serve as output parameters that nativeMapGetPosWGS84 fills with the
     * current map centre.
     */
    private double[] mapPosX = new double[1];
    private double[] mapPosY = new double[1];
    /**
     * Both are rebuilt by showRouteSummaryMapView; routeItems is null until a route with at least
     * one service link has been read, and its indexes match list positions.
     */
    private rgServiceItemListAdapter routeItemAdapter = null;
    private ArrayList<rgServiceItemDetailList> routeItems = null;
    /**
     * Filled by nativeMapRouteLineFitLevelPos: the level that fits the whole route, and its centre
     * with x at index 0 and y at index 1.
     */
    private float[] routeFitLevel = new float[1];
    private double[] routeFitPos = new double[2];
    public OnFatosMapListener onFatosMapListener = null;
    /**
     * One instance, overwritten field by field in saveTripSession each time a journey starts.
     */
    private tripUserData tripData = new tripUserData();
    private Handler delayHandler = new Handler();
    private Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Toggles the zoom controls: slides them out if visible, otherwise back in. onCreate posts it
     * once 5 s after start, and onUpdateMapStatus re-posts it 5 s after each map change.
     */
    private final Runnable hideZoomRunnable = new Runnable() {
        public void run() {
            if (AMapRouteSummaryforEVActivity.this.zoomLayout == null) {
                return;
            } else if (AMapRouteSummaryforEVActivity.this.zoomLayout.getVisibility() == 0) {
                AMapRouteSummaryforEVActivity.this.animateZoomLayout(false);
            } else {
                AMapRouteSummaryforEVActivity.this.animateZoomLayout(true);
            }
            // Clears any pending copy so only the next explicit post can run it again.
            AMapRouteSummaryforEVActivity.this.mainHandler.removeCallbacks(AMapRouteSummaryforEVActivity.this.hideZoomRunnable);
            AMapRouteSummaryforEVActivity.this.mainHandler.removeCallbacksAndMessages(null);
        }
    };
    /**
     * Set by resultFinishReceiver; onResume consumes it and closes the screen. A RESULT_FINISH
     * that arrives while the screen is hidden takes effect on return.
     */
    private boolean routeSummaryFinished = false;
    /**
     * Registered in onCreate and unregistered in onDestroy. This screen sends the same action
     * itself from cancel and startJourney.
     */
    BroadcastReceiver resultFinishReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("RESULT_FINISH")) {
                AMapRouteSummaryforEVActivity.this.routeSummaryFinished = true;
            }
        }
    };
    private Handler gpsWaitHandler = new Handler(Looper.getMainLooper());
    /**
     * Polls once per second until AMapPositionManager reports a valid GPS fix. It then starts the
     * same blink and 7-second auto-start countdown that showRouteSummaryMapView starts when GPS is
     * already valid.
     */
    private final Runnable gpsWaitRunnable = new Runnable() {
        public void run() {
            // Removing before deciding keeps at most one poll pending; the re-post below happens
            // only while GPS is still invalid.
            AMapRouteSummaryforEVActivity.this.gpsWaitHandler.removeCallbacks(AMapRouteSummaryforEVActivity.this.gpsWaitRunnable);
            AMapRouteSummaryforEVActivity.this.gpsWaitHandler.removeCallbacksAndMessages(null);
            if (AMapPositionManager.isVaildGPS()) {
                // ofInt with ArgbEvaluator interpolates the colour channels between white (-1) and
                // red (-65536) instead of the raw ints. Infinite repeat (-1) with reverse mode (2)
                // makes one white-to-red-to-white cycle every 2 s.
                AMapRouteSummaryforEVActivity.textBlinkAnimator = ObjectAnimator.ofInt(AMapRouteSummaryforEVActivity.this.startButton, "textColor", new int[]{-1, -65536});
                AMapRouteSummaryforEVActivity.textBlinkAnimator.setDuration(1000);
                AMapRouteSummaryforEVActivity.textBlinkAnimator.setEvaluator(new ArgbEvaluator());
                AMapRouteSummaryforEVActivity.textBlinkAnimator.setRepeatCount(-1);
                AMapRouteSummaryforEVActivity.textBlinkAnimator.setRepeatMode(2);
                AMapRouteSummaryforEVActivity.textBlinkAnimator.start();
                // 7000 ms total with a tick every 1000 ms. Each tick shows the remaining seconds,
                // and onFinish starts the journey.
                AMapRouteSummaryforEVActivity.autoRgStartTimer = AMapRouteSummaryforEVActivity.this.new AutoRGStartTimer(7000, 1000);
                AMapRouteSummaryforEVActivity.autoRgStartTimer.start();
                return;
            }
            AMapRouteSummaryforEVActivity.this.gpsWaitHandler.postDelayed(AMapRouteSummaryforEVActivity.this.gpsWaitRunnable, 1000);
        }
    };
    /**
     * Parses the text as an int and groups thousands, so "1234" becomes "1,234". Non-numeric or
     * out-of-range text throws NumberFormatException. formatDistanceLabel uses it only for
     * distances of 100 km or more.
     */
    public static String Comma_won(String value) {
        int number = Integer.parseInt(value);
        return new DecimalFormat("#,###").format((long) number);
    }

    /**
     * Runs before any child view handles the touch, so any touch anywhere, including on the start
     * button, resets the label and stops the blink and countdown. Tapping start therefore stops
     * the timer first, and its onClick then calls startJourney directly.
     */
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        startButton.setText("  " + activityContext.getResources().getString(R.string.string_startjourney));
        if (textBlinkAnimator != null) {
            textBlinkAnimator.cancel();
        }
        if (autoRgStartTimer != null) {
            autoRgStartTimer.cancel();
        }
        return super.dispatchTouchEvent(motionEvent);
    }    public void hideKeyBoard() {
        ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(goalEditText.getWindowToken(), 0);
    }


    /**
     * Builds a last-route entry from the destination held in AMapPositionManager. The coordinates
     * are stored as strings, with X as longitude and Y as latitude, and the entry is passed to
     * naviApp.saveLastRouteInfo. startJourney calls this after the trip session is opened.
     */
    private void SaveLastRouteData(){
        poiDataItemDetailList menuLastItems =new poiDataItemDetailList();
        double dLat = AMapPositionManager.getDestLatY();
        double dLon = AMapPositionManager.getDestLongX();
        // String concatenation gives the Double.toString form, for example "127.0276".
        String destCoordX = "" + dLon;
        String destCoordY = "" + dLat;


        menuLastItems.setPlusCount();
        menuLastItems.setCoordX(destCoordX);
        menuLastItems.setCoordY(destCoordY);
        menuLastItems.setGoalPosName(AMapPositionManager.getGoalName());
        menuLastItems.setAddrName(AMapPositionManager.getGoalAddrName());
        menuLastItems.setLowerBizName(AMapPositionManager.getLowerBizName());
        menuLastItems.setUpperBizName(AMapPositionManager.getUpperBizName());
        menuLastItems.setTelNo(AMapPositionManager.getTelNo());

        naviApp.saveLastRouteInfo(NativeNavi.getContext(), menuLastItems);

    }


    /**
     * Two exits. When m_bSelectStartRG is set, the EV search screen is reopened as is. Otherwise
     * the pending route is cancelled, and native guidance is restarted unless simulating. Map
     * options, simulation mode and speed are then reset, and the search screen is opened for a
     * result.
     */
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);

        if (ANaviApplication.m_bSelectStartRG) {
            Intent settingSearchIntent = new Intent(AMapRouteSummaryforEVActivity.activityContext, AMapEVSearchActivity.class);
            startActivity(settingSearchIntent);

            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else {
            ANaviApplication.m_bNewRouteSummary = false;
            ANaviApplication.m_bSelectStartRG = false;
            NativeNavi.nativeCancelRoute();
            if (!naviApp.IsSimulateMode()) {
                NativeNavi.nativeStartRouteGuidance();
            }
            naviApp.setMainMapOption(false, false, false, false);
            naviApp.setSimulateMode(false);
            naviApp.m_nCurrentSpeed = 0;
            Intent settingSearchIntent = new Intent(AMapRouteSummaryforEVActivity.activityContext, AMapEVSearchActivity.class);
            startActivityForResult(settingSearchIntent, RESULT_FIRST_USER);

            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }

    }

    /**
     * Orientation 1 is portrait and 2 is landscape; other values leave the flag unchanged. The tab
     * views found in onCreate are not looked up again here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case 1:
                Log.d(TAG, "세로");
                portrait = true;
                return;
            case 2:
                Log.d(TAG, "가로");
                portrait = false;
                return;
            default:
                return;
        }
    }



    /**
     * Order matters: the receiver is registered and the zoom hide timer posted before the views
     * are wired, and naviApp must be set before any button handler or updateMenuLanguage in
     * onResume uses it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_routesummaryforev);
        activityContext = this;
        // Leftovers from an earlier instance are cancelled because the animator and timer are
        // static.
        if (textBlinkAnimator != null) {
            textBlinkAnimator.cancel();
        }

        if (autoRgStartTimer != null) {
            autoRgStartTimer.cancel();
        }

        IntentFilter filter = new IntentFilter("RESULT_FINISH");
        this.registerReceiver(this.resultFinishReceiver, filter);
        this.zoomLayout = (LinearLayout)this.findViewById(R.id.layout_zoom);
        // Zoom controls start visible and slide out after 5 s unless the map reports a change
        // first.
        this.mainHandler.postDelayed(this.hideZoomRunnable, 5000L);
        activityContext = this;
        this.naviApp = (ANaviApplication)this.getApplicationContext();
        this.loadingDialog = new SpotsDialog(activityContext, R.style.FatosRouttingSummary);
        // Lets the screen show over the keyguard through the base activity helper.
        AMapBaseActivity.setDismissKeyguard(activityContext);


        // The layout branch below is chosen once from this value; a later rotation only updates
        // the flag.
        switch (this.getResources().getConfiguration().orientation) {

            case 1:
                this.portrait = true;
                break;
            case 2:
                this.portrait = false;
        }

        this.userMapMoved = false;
        this.mapFrameLayout = (AMapSCFrameLayout)this.findViewById(R.id.layout_routesummary_mapview);
        this.mapFrameLayout.setVisibility(0);
        this.listFrameLayout = (AMapSCFrameLayout)this.findViewById(R.id.layout_routesummary_tbtlist);
        // Portrait shows one pane at a time: the list is hidden (8, GONE), the map tab starts
        // selected, and the tab buttons and underlines are looked up only here.
        if (this.portrait) {

            this.listFrameLayout.setVisibility(8);
            this.viewMapButton = (Button)this.findViewById(R.id.btn_view_map);
            this.viewMapButton.setTextColor(this.getResources().getColor(R.color.fatos_tabselected_color));
            this.viewMapButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AMapRouteSummaryforEVActivity.this.switchViewMap(true);
                }
            });
            this.viewListButton = (Button)this.findViewById(R.id.btn_view_routesummary);
            this.viewListButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AMapRouteSummaryforEVActivity.this.switchViewMap(false);
                }
            });
            this.mapTabUnderline = this.findViewById(R.id.enable_underline_view_map);
            this.mapTabUnderline.setVisibility(View.VISIBLE);
            this.routeTabUnderline = this.findViewById(R.id.enable_underline_routesummary);
            this.routeTabUnderline.setVisibility(View.GONE);
        } else {
            // Landscape shows the map and list side by side, so no tab views are looked up.
            this.listFrameLayout.setVisibility(0);
        }

        this.backButton = (Button)this.findViewById(R.id.setting_search_back_btn);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AMapRouteSummaryforEVActivity.this.onBackPressed();
            }
        });
        this.cancelButton = (Button)this.findViewById(R.id.setting_search_btn_cancel);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // A route still under review, not yet started, is cancelled and guidance state
                // reset. An already started one is left running, and the screen closes either way.
                if (ANaviApplication.m_bNewRouteSummary) {
                    ANaviApplication.m_bNewRouteSummary = false;
                    ANaviApplication.m_bSelectStartRG = false;
                    NativeNavi.nativeCancelRoute();
                    if (!AMapRouteSummaryforEVActivity.this.naviApp.IsSimulateMode()) {
                        NativeNavi.nativeStartRouteGuidance();
                    }

                    AMapRouteSummaryforEVActivity.this.naviApp.setMainMapOption(false, false, false, false);
                    AMapRouteSummaryforEVActivity.this.naviApp.setSimulateMode(false);
                    AMapRouteSummaryforEVActivity.this.naviApp.m_nCurrentSpeed = 0;
                }

                AMapRouteSummaryforEVActivity.this.hideKeyBoard();
                Intent finishIntent = new Intent();
                finishIntent.setAction("RESULT_FINISH");
                // Other screens listening for RESULT_FINISH close as well; this one finishes
                // directly.
                AMapRouteSummaryforEVActivity.this.sendBroadcast(finishIntent);
                AMapRouteSummaryforEVActivity.this.finish();
            }
        });
        this.simulButton = (Button)this.findViewById(R.id.btn_routesimul);
        this.simulButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Simulation takes a separate path from startJourney: it sets the EV simulation
                // flags, broadcasts MAIN_MENU_RESULT_SIMUL_START and closes. No trip session is
                // opened and no last route is saved.
                ANaviApplication.m_bIsEVSimulMode = true;
                ANaviApplication.m_bIsEVPopupSimulMode = false;

                Intent simulIntent = new Intent();
                simulIntent.setAction("MAIN_MENU_RESULT_SIMUL_START");
                AMapRouteSummaryforEVActivity.this.sendBroadcast(simulIntent);
                AMapRouteSummaryforEVActivity.this.finish();
            }
        });
        this.startButton = (Button)this.findViewById(R.id.btn_routestart);
        this.startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AMapRouteSummaryforEVActivity.this.startJourney();
            }
        });
        this.totalDistText = (TextView)this.findViewById(R.id.txt_total_dist);
        this.totalDistUnitText = (TextView)this.findViewById(R.id.txt_total_distkm);
        this.totalTimeText = (TextView)this.findViewById(R.id.txt_total_time);
        this.searchTitleText = (TextView)this.findViewById(R.id.poi_search_text_view);
        this.routeOptionTitle = (TextView)this.findViewById(R.id.title_route_option);
        this.totalDateText = (TextView)this.findViewById(R.id.txt_total_date);
        this.optionButton = (Button)this.findViewById(R.id.btn_routeoption);
        this.optionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The route option button only shows a not-yet-available toast.
                FatosToast.ShowFatosYellow(AMapRouteSummaryforEVActivity.this.getResources().getString(R.string.string_preparingtheservice));
            }
        });
        this.goalEditText = (EditText)this.findViewById(R.id.poiname_edit_text);
        // The goal field is display only: disabled, filled with the goal name, and its listeners
        // do nothing.
        this.goalEditText.setEnabled(false);
        this.goalEditText.setText(AMapPositionManager.getGoalName());
        this.goalEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        this.goalEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            }
        });
        this.goalEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        this.goalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean handled;
                // Action ids 3, 4 and 6 (search, send, done) are reported as handled; 5 (next) and
                // any other id fall through as not handled.
                switch(actionId) {
                    case 3:
                    case 4:
                    case 6:
                        handled = true;
                        break;
                    case 5:
                    default:
                        handled = false;
                }
                return handled;
            }
        });

        this.startEditText = (EditText)this.findViewById(R.id.poiname_start_edit_text);
        this.startEditText.setEnabled(false);
        this.startEditText.setClickable(false);
        // The placeholder name "Start" is replaced with a reverse-geocoded address of the current
        // position before it is shown.
        if (AMapPositionManager.getStartName().equals("Start")) {
            AMapPositionManager.setStartName(AMapGoogleSearchUtil.getAddress(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX()));
        }
        this.startEditText.setText(AMapPositionManager.getStartName());
        this.startEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                return false;
            }
        });
        this.startEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

            }
        });

        this.startEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }
        });
        this.startEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Returns true for every action, so no editor action takes effect on the start
                // field.
                return true;
            }
        });

        int primaryColor = this.getResources().getColor(R.color.primaryDark);
        int secondaryColor = this.getResources().getColor(R.color.red_500);
        // Swipe-to-close from the screen edge only, within a 32 dp touch strip. The swipe
        // completes past 25% of the width or above a fling velocity of 2400.
        SlidrConfig config = (new SlidrConfig.Builder()).primaryColor(primaryColor).secondaryColor(secondaryColor).velocityThreshold(2400.0F).distanceThreshold(0.25F).edge(true).touchSize(AMapUtil.dpToPx(this, 32.0F)).build();
        this.slidrConfig = config;
        Slidr.attach(this, this.slidrConfig);
    }

    /**
     * Everything posted or registered in onCreate and later is undone here, so no runnable or
     * countdown reaches the views after the screen is gone.
     */
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(this.resultFinishReceiver);
        this.mainHandler.removeCallbacks(this.hideZoomRunnable);
        this.mainHandler.removeCallbacksAndMessages(null);
        this.gpsWaitHandler.removeCallbacks(this.gpsWaitRunnable);
        this.gpsWaitHandler.removeCallbacksAndMessages(null);
        // The auto start countdown ends with the screen, or it starts the journey after a
        // simulation, a cancel or back.
        if (autoRgStartTimer != null) {
            autoRgStartTimer.cancel();
        }
        // The blink on this screen's start button ends with the screen too.
        if (textBlinkAnimator != null && textBlinkAnimator.getTarget() == this.startButton) {
            textBlinkAnimator.cancel();
            textBlinkAnimator = null;
        }
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onResume() {
        super.onResume();
        // A RESULT_FINISH received while away closes the screen on return; updateMenuLanguage
        // still runs below because finish does not stop this method.
        if (this.routeSummaryFinished) {
            this.routeSummaryFinished = false;
            this.finish();
        }
        updateMenuLanguage();


    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * Called on map changes. Status 2 marks a user move, the current centre is copied into mapPosX
     * and mapPosY, and hidden zoom controls (4, INVISIBLE) slide back in. The 5-second hide timer
     * is then restarted, so the controls stay while the map keeps changing.
     */
    public void onUpdateMapStatus(int nStatus) {
        if (nStatus == 2) {
            this.userMapMoved = true;
        }

        NativeNavi.nativeMapGetPosWGS84(ANaviApplication.m_MapRouteSummaryHandle, this.mapPosX, this.mapPosY);
        if (this.zoomLayout.getVisibility() == 4) {
            this.animateZoomLayout(true);
        }

        this.mainHandler.removeCallbacks(this.hideZoomRunnable);
        this.mainHandler.removeCallbacksAndMessages(null);
        this.mainHandler.postDelayed(this.hideZoomRunnable, 5000L);
    }

    public void setOnFatosMapListener(AMapRouteSummaryforEVActivity.OnFatosMapListener onFatosMapListener) {
        this.onFatosMapListener = onFatosMapListener;
    }
    /**
     * ListID is a list position; -1 or an unbuilt list does nothing, and a position past the end
     * throws. The coordinates are parsed back from the strings buildRouteItems stored. The list
     * click handler always passes true.
     */
    public void showMapGuidePoint(int ListID, boolean bStartPoint) {
        if (ListID != -1 && this.routeItems != null) {
            	int mapLevel = 3;
            	if(bStartPoint)
            	{
            		mapLevel = 2;
            	}
                this.mapAnimation.Reset();
                this.mapAnimation.setLevel(4, 0.6F, 2);
                this.mapAnimation.setMapWGS84(Double.parseDouble(this.routeItems.get(ListID).getCoordX().toString()), Double.parseDouble(this.routeItems.get(ListID).getCoordY().toString()), mapLevel);
                // onFatosMapListener is used without a null check; it must be set before a step is
                // shown.
                this.onFatosMapListener.onMapAnimation(this.mapAnimation);

                //GuidePoint
                this.onFatosMapListener.onMapDrawPinImg(Double.parseDouble(this.routeItems.get(ListID).getCoordX().toString()), Double.parseDouble(this.routeItems.get(ListID).getCoordY().toString()), 7);
                // Switches the map to summary display and turns trip display off after the pin is
                // drawn.
                this.naviApp.setMapSummaryOption(true);
                this.naviApp.setMapTripOption(false);
        }

    }
    public void showRouteSummaryMapView() {
        boolean bIsLocalRoute = false;
        if (ANaviApplication.m_bNewRouteSummary) {
            bIsLocalRoute = this.setRouteData(this.naviApp.getRouteData(), naviApp.getRouteDataIsLocal());
            // Must run after the route is set, since it measures the loaded route line.
            NativeNavi.nativeMapRouteLineFitLevelPos(ANaviApplication.m_MapRouteSummaryHandle, this.routeFitLevel, this.routeFitPos);
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapRouteSummaryHandle, 0);
            // Stops any blink, countdown or GPS poll left from an earlier call before deciding
            // fresh.
            if (textBlinkAnimator != null) {
                textBlinkAnimator.cancel();
            }

            if (autoRgStartTimer != null) {
                autoRgStartTimer.cancel();
            }

            gpsWaitHandler.removeCallbacks(gpsWaitRunnable);
            gpsWaitHandler.removeCallbacksAndMessages(null);
            // With a valid fix, the blink and 7-second countdown start at once. Otherwise the
            // label is reset and gpsWaitRunnable checks again every second.
            if (AMapPositionManager.isVaildGPS()) {
                textBlinkAnimator = ObjectAnimator.ofInt(startButton, "textColor", new int[]{-1, -65536});
                textBlinkAnimator.setDuration(1000L);
                textBlinkAnimator.setEvaluator(new ArgbEvaluator());
                textBlinkAnimator.setRepeatCount(-1);
                textBlinkAnimator.setRepeatMode(2);
                textBlinkAnimator.start();
                autoRgStartTimer = new AutoRGStartTimer(7000, 1000);
                autoRgStartTimer.start();
            } else {
                startButton.setText("  " + activityContext.getResources().getString(R.string.string_startjourney));
                gpsWaitHandler.postDelayed(gpsWaitRunnable, 1000);
            }

        } else {
        	NativeNavi.nativeMapRefreshServiceRouteLine(ANaviApplication.m_MapRouteSummaryHandle);
        	NativeNavi.nativeMapRouteLineFitLevelPos(ANaviApplication.m_MapRouteSummaryHandle, this.routeFitLevel, this.routeFitPos);
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapRouteSummaryHandle, 0);
            bIsLocalRoute = true;
        }
        
        // A failed parse ends here with a failure toast and finish; nothing is drawn.
        if (bIsLocalRoute) {
            this.naviApp.setMainMapOption(true, true, true, false);
            if (bIsLocalRoute) {
                this.mapAnimation.Reset();
                // zoom out by 1.5x of the fit level, at most one level and capped at 18.5
                float fitLevel = this.routeFitLevel[0];
                // Worked values: fit 10 gives 15, more than 1 above, so 11. Fit 1.5 gives 2.25,
                // within 1, so it stays. Fit 18 gives 19, capped to 18.5.
                float zoomLevel = this.routeFitLevel[0] * 1.5F;
                if (zoomLevel - fitLevel > 1.0F) {
                    zoomLevel = this.routeFitLevel[0] + 1.0F;
                }
                if (zoomLevel > 18.5F) {
                    zoomLevel = 18.5F;
                }

                // Animates from the computed level toward the fit level, centred on the fit
                // position.
                this.mapAnimation.setLevel(zoomLevel, this.routeFitLevel[0], 2);
                MapAnimation animation = this.mapAnimation;
                double[] fitPos = this.routeFitPos;
                animation.setMapWGS84(fitPos[0], fitPos[1], 3);
                this.onFatosMapListener.onMapAnimation(this.mapAnimation);
            }
            // buildRouteItems also fills the distance, time and date labels. A null result, from
            // missing route data or no service links, skips the pins and the list without any
            // error.
            this.routeItems = this.buildRouteItems();
            if (this.routeItems != null) {
                // The first and last steps get the start and end pins (types 5 and 6); the guide
                // pin from showMapGuidePoint uses 7.
                this.onFatosMapListener.onMapDrawPinImg(Double.parseDouble(this.routeItems.get(0).getCoordX().toString()), Double.parseDouble(this.routeItems.get(0).getCoordY().toString()), 5);
                this.onFatosMapListener.onMapDrawPinImg(Double.parseDouble(this.routeItems.get(this.routeItems.size() - 1).getCoordX().toString()), Double.parseDouble(this.routeItems.get(this.routeItems.size() - 1).getCoordY().toString()), 6);
                this.routeSummaryList = (ListView)this.findViewById(R.id.routesummary_list);
                // A new adapter is built on every call, so a refreshed route replaces the old
                // list.
                this.routeItemAdapter = new rgServiceItemListAdapter(this, this.routeItems);
                if (this.routeItems != null) {
                    this.routeSummaryList.setAdapter(this.routeItemAdapter);
                }

                this.routeSummaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // In portrait the list hides the map, so the view switches to the map tab to
                    // show the chosen step.
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (AMapRouteSummaryforEVActivity.this.routeItems == null) {
                            return;
                        }
                        AMapRouteSummaryforEVActivity.this.showMapGuidePoint(position, true);
                        if (AMapRouteSummaryforEVActivity.this.portrait) {
                            AMapRouteSummaryforEVActivity.this.switchViewMap(true);
                        }
                    }
                });
                this.routeSummaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        View firstChild = AMapRouteSummaryforEVActivity.this.routeSummaryList.getChildAt(0);
                        if (firstChild == null) {
                            return;
                        }
                        // Estimates scroll in pixels, assuming equal row heights, as position
                        // times row height minus the first row's top. For example, position 3,
                        // height 100 and top -40 give 340.
                        int offset = AMapRouteSummaryforEVActivity.this.routeSummaryList.getFirstVisiblePosition() * firstChild.getHeight() - firstChild.getTop();
                        if (offset < AMapRouteSummaryforEVActivity.this.scrollOffset) {
                            Log.i(AMapRouteSummaryforEVActivity.TAG, "Scroll Up");
                        } else if (offset > AMapRouteSummaryforEVActivity.this.scrollOffset) {
                            Log.i(AMapRouteSummaryforEVActivity.TAG, "Scroll Down");
                            // Scrolling down drops anything queued on scrollHandler.
                            AMapRouteSummaryforEVActivity.this.scrollHandler.removeCallbacksAndMessages(null);
                        }

                        AMapRouteSummaryforEVActivity.this.scrollOffset = offset;
                    }
                });
            }
        } else {
            FatosToast.ShowFatosYellow(activityContext.getResources().getString(R.string.string_getdirectionsfailed));
            this.finish();
        }    }
    /**
     * true selects the map tab and false the list: bold (1) against normal (0) type, selected and
     * deselected colours, and visibility 0 (VISIBLE) against 8 (GONE). The tab buttons exist only
     * in the portrait layout, so callers use this only when portrait is true.
     */
    public void switchViewMap(boolean bSwitchMap) {
        Typeface boldTypeface;
        Typeface normalTypeface;
        if (bSwitchMap) {
            if (this.portrait) {
                this.mapTabUnderline.setVisibility(View.VISIBLE);
                this.routeTabUnderline.setVisibility(View.GONE);
            }

            this.viewMapButton.setTextColor(this.getResources().getColor(R.color.fatos_tabselected_color));
            boldTypeface = Typeface.defaultFromStyle(1);
            normalTypeface = Typeface.defaultFromStyle(0);
            this.viewMapButton.setTypeface(boldTypeface);
            this.viewListButton.setTextColor(this.getResources().getColor(R.color.fatos_tabdeselected_color));
            this.viewListButton.setTypeface(normalTypeface);
            this.mapFrameLayout.setVisibility(0);
            this.listFrameLayout.setVisibility(8);
        } else {
            if (this.portrait) {
                this.mapTabUnderline.setVisibility(View.GONE);
                this.routeTabUnderline.setVisibility(View.VISIBLE);
            }

            this.viewMapButton.setTextColor(this.getResources().getColor(R.color.fatos_tabdeselected_color));
            boldTypeface = Typeface.defaultFromStyle(1);
            normalTypeface = Typeface.defaultFromStyle(0);
            this.viewMapButton.setTypeface(normalTypeface);
            this.viewListButton.setTextColor(this.getResources().getColor(R.color.fatos_tabselected_color));
            this.viewListButton.setTypeface(boldTypeface);
            this.mapFrameLayout.setVisibility(8);
            this.listFrameLayout.setVisibility(0);
        }

    }
    /**
     * This runs on delayHandler, which was created on the main thread with the activity. If the
     * loading dialog is already showing, this update is skipped. An exception closes the dialog
     * and ends the screen with a failure message.
     */
    public void timerDelayUpdateRouteSummary(long delayMSec) {
        this.delayHandler.postDelayed(new Runnable() {
            public void run() {
                try {
                    // A showing dialog means an update is already in progress, so this one is
                    // skipped.
                    if (AMapRouteSummaryforEVActivity.this.loadingDialog != null && AMapRouteSummaryforEVActivity.this.loadingDialog.isShowing()) {
                        return;
                    }
                    AMapRouteSummaryforEVActivity.this.loadingDialog.show();
                    // Runs inside the try, so an exception from parsing, drawing or the listener
                    // reaches the catch below.
                    AMapRouteSummaryforEVActivity.this.showRouteSummaryMapView();
                    if (AMapRouteSummaryforEVActivity.this.loadingDialog != null && AMapRouteSummaryforEVActivity.this.loadingDialog.isShowing()) {
                        AMapRouteSummaryforEVActivity.this.loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    if (AMapRouteSummaryforEVActivity.this.loadingDialog != null && AMapRouteSummaryforEVActivity.this.loadingDialog.isShowing()) {
                        AMapRouteSummaryforEVActivity.this.loadingDialog.dismiss();
                    }
                    FatosToast.ShowFatosYellow(AMapRouteSummaryforEVActivity.this.getResources().getString(R.string.string_getdirectionsfailed));
                    AMapRouteSummaryforEVActivity.this.finish();
                }
            }
        }, delayMSec);
    }

    public void updateMenuLanguage(){
        // naviApp.updateLanguage runs before any label text is read.
        naviApp.updateLanguage();

        this.searchTitleText.setText(AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_routesummary));
        this.routeOptionTitle.setText(AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_optimal));
        this.optionButton.setText(AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_option));
        this.simulButton.setText(AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_simulation));

        // The two leading spaces match every other place that resets this label, so the countdown
        // and reset texts line up.
        this.startButton.setText("  " + AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_startjourney));
        this.startEditText.setHint(AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_currentlocation));
        this.goalEditText.setHint(AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_entersearchname));

        if (this.portrait) {
            this.viewMapButton.setText(AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_map));
            this.viewListButton.setText(AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_list));
        }
    }

    /**
     * Implemented by whatever draws the map. ntype selects the pin: 5 start, 6 end and 7 guide
     * point, as used here.
     */
    public interface OnFatosMapListener {
        void onMapAnimation(MapAnimation animation);

        void onMapDrawPinImg(double coordX, double coordY, int ntype);

    }

    private void startJourney(){
        saveTripSession();

        ANaviApplication.m_bNewRouteSummary = false;
        ANaviApplication.m_bSelectStartRG = true;
        naviApp.m_bStartPoiPosition = false;
        naviApp.m_bStartSetMode = false;

        naviApp.setMainMapOption(true, true, true, false);
        hideKeyBoard();

        if (naviApp.IsSimulateMode()) {
            naviApp.setSimulateMode(false);
            NativeNavi.nativeStopSimulation();
        }

        SaveLastRouteData();
        NativeNavi.nativeMapApplySelectRouteLine(ANaviApplication.m_MapRouteSummaryHandle, 0);

        Intent finalIntent = new Intent();
        finalIntent.setAction("RESULT_FINISH");
        sendBroadcast(finalIntent);
        finish();


    }


    private void saveTripSession(){
        // Planned length and time come from route context 0; the real totals and goal time start
        // at zero.
        tripData.setM_nTotalDist(this.naviApp.rgData().m_pContext[0].nLength);
        tripData.setM_nTotalTime(this.naviApp.rgData().m_pContext[0].nTime);
        tripData.setM_nRealTotalDist(0);
        tripData.setM_nRealTotalTime(0);
        tripData.setM_strStartPosName(AMapPositionManager.getStartName());
        tripData.setM_strGoalPosName(AMapPositionManager.getGoalName());
        tripData.setM_lGoalTime(0L);
        Calendar cal = Calendar.getInstance();
        // 12-hour, zero-padded time in US English with lower-case markers, so 2:05 PM becomes
        // "02:05 pm".
        String stringNowTime = (new SimpleDateFormat("hh:mm a", new Locale("en", "us"))).format(cal.getTime());
        stringNowTime = stringNowTime.replace("AM", "am").replace("PM", "pm");
        tripData.setM_strStartTime(stringNowTime);
        tripData.setM_lStartTime(System.currentTimeMillis());
        Gson gson = new Gson();
        String str = gson.toJson(tripData);
        // Trip data is serialized before the session exists. If an earlier session handle is not
        // -1, that session is ended and closed before its handle is replaced.
        this.naviApp.createTrip(false);
        if (ANaviApplication.m_TripHandle != -1L) {
            NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
            NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
        }

        // The new session writes to the temp path plus file name, receives the JSON user data, and
        // then starts.
        ANaviApplication.m_TripHandle = NativeNavi.nativeCreateTripSession(0, this.naviApp.getTripTempFilePath() + this.naviApp.getTripTempFileName());
        NativeNavi.nativeSaveTripSessionUserData(ANaviApplication.m_TripHandle, str);
        NativeNavi.nativeTripSessionStart(ANaviApplication.m_TripHandle);

    }

    /**
     * The input is seconds, and leftover seconds are dropped. For example, 119 s gives 1 min, 3725
     * s gives 62 min and shows hours plus 2 min, and 7200 s shows 2 hours only. Under 60 s it
     * gives seconds. Unit words come from string resources.
     */
    private  String formatTime(int totalSec){
        String timeInfo = "0";
        int tmpSec = totalSec;
        // Each unit word from resources is joined into the format pattern, so a % in a unit string
        // would be read as a format specifier.
        timeInfo = String.format("%d" + getResources().getString(R.string.string_sec), tmpSec);

        int min = 0;
        if (tmpSec > 59) {
            tmpSec /= 60;
            min = tmpSec;
            timeInfo = String.format("%d" + getResources().getString(R.string.string_min), min);
        }

        if (60 <= min) {
            int darationHour = min / 60;
            int remainMin = min % 60;
            if (remainMin == 0) {
                timeInfo = String.format("%d" + getResources().getString(R.string.string_hour), darationHour);
            } else {
                timeInfo = String.format("%d" + getResources().getString(R.string.string_hour) + "%d" + getResources().getString(R.string.string_min), darationHour, remainMin);
            }

        }

        return  timeInfo;
    }

    /**
     * Returns only the number and sets the unit label as a side effect. Metric: 1000 m and up
     * shows km, grouped when 100 or more (123456 gives "123"), whole from 10 (15900 gives "15"),
     * one decimal below (2345 gives "2.3"). Under 1000 m, negatives become 0 and values of 10 and
     * up round down to tens (987 gives "980").
     */
    private  String formatDistanceLabel(int totalDist){
        String distanceInfo = "0";
        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
            if (totalDist >= 1000) {
                float fTDist = (float) totalDist / 1000.0F;
                if (fTDist >= 100.0F) {
                    distanceInfo = Comma_won(String.format("%d", (int) fTDist));
                } else if (fTDist >= 10.0F) {
                    distanceInfo = String.format("%d", (int) fTDist);
                } else {
                    // %.1f and %.2f use the default locale, so some devices show a decimal comma.
                    distanceInfo = String.format("%.1f", fTDist);
                }

                this.totalDistUnitText.setText("km");
            } else {
                if (totalDist <= 0) {
                    totalDist = 0;
                }

                if (totalDist >= 10) {
                    totalDist -= totalDist % 10;
                    distanceInfo = String.format("%d", totalDist);
                } else {
                    distanceInfo = String.format("%d", totalDist);
                }

                this.totalDistUnitText.setText("m");
            }
        } else if (totalDist >= 300) {
            float fTDist = (float) totalDist / 1000.0F;
            if (fTDist >= 100.0F) {
                distanceInfo = Comma_won(String.format("%d", (int) ((float) totalDist / 1000.0F * 0.6214F)));
            } else if (fTDist >= 10.0F) {
                distanceInfo = String.format("%.1f", (float) totalDist / 1000.0F * 0.6214F);
            } else {
                distanceInfo = String.format("%.2f", (float) totalDist / 1000.0F * 0.6214F);
            }

            this.totalDistUnitText.setText("mi");
        } else {
            if (totalDist <= 0) {
                totalDist = 0;
            }

            if (totalDist >= 10) {
                totalDist -= totalDist % 10;
                distanceInfo = String.format("%d", (int) ((float) totalDist * 3.28084F));
            } else {
                distanceInfo = String.format("%d", (int) ((float) totalDist * 3.28084F));
            }

            this.totalDistUnitText.setText("ft");
        }

        return distanceInfo;
    }




    public void onMapReady() {

        
        int[] ColorRGBArray = new int[2];
        int[] OutLineColorRGBArray = new int[2];
        ColorRGBArray[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
        ColorRGBArray[1] = Color.argb(255, 0,0,0);
        OutLineColorRGBArray[0] =  ANaviApplication.getAppSettingInfo().m_nRouteColor;
        OutLineColorRGBArray[1] = Color.argb(255, 0,0,0);
        NativeNavi.nativeMapSetRoutelineColor(ANaviApplication.m_MapRouteSummaryHandle, 0, ColorRGBArray, OutLineColorRGBArray);

        timerDelayUpdateRouteSummary(30);

    }

    /**
     * Abstract scroll helper that reports a finished scroll when the state returns to idle (0)
     * with at least one visible row. onScrolling is called on every state change, including right
     * after onScrollFinished.
     */
    public abstract class OnScrollFinishListener implements AbsListView.OnScrollListener {
        int scrollState;
        int visibleItemCount;

        private boolean isScrollFinished() {
            return visibleItemCount > 0 && scrollState == 0;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.visibleItemCount = visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
            if (isScrollFinished()) {
                onScrollFinished();
            }
            onScrolling();
        }

        protected abstract void onScrollFinished();

        protected abstract void onScrolling();
    }    private void animateZoomLayout(boolean bVisible) {
        // Slides the zoom controls in with right_in, making them visible at the start, or out with
        // right_out, hiding them as INVISIBLE (4) at the end. The INVISIBLE state keeps their
        // space and is what onUpdateMapStatus checks to bring them back.
        Animation animation;
        if (bVisible) {
            animation = AnimationUtils.loadAnimation(NativeNavi.getContext(), R.anim.right_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation anim) {
                }

                public void onAnimationRepeat(Animation anim) {
                }

                public void onAnimationStart(Animation anim) {
                    AMapRouteSummaryforEVActivity.this.zoomLayout.setVisibility(0);
                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(NativeNavi.getContext(), R.anim.right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation anim) {
                    AMapRouteSummaryforEVActivity.this.zoomLayout.setVisibility(4);
                }

                public void onAnimationRepeat(Animation anim) {
                }

                public void onAnimationStart(Animation anim) {
                }
            });
        }

        animation.reset();
        // Clearing first cancels a slide in progress, so a quick toggle starts cleanly from the
        // current state.
        this.zoomLayout.clearAnimation();
        this.zoomLayout.startAnimation(animation);
    }

    /**
     * Returns null when any link in the chain naviApp, rgData, m_pContext or context 0 is missing.
     * The totals and arrival date are filled before the links are checked, so they can show even
     * when no list follows.
     */
    private ArrayList<rgServiceItemDetailList> buildRouteItems(){
        if (this.naviApp == null) {
            return null;
        } else if (this.naviApp.rgData() == null) {
            return null;
        } else if (this.naviApp.rgData().m_pContext == null) {
            return null;
        } else if (this.naviApp.rgData().m_pContext[0] == null) {
            return null;
        } else {
            RouteData routeData = this.naviApp.rgData().m_pContext[0];
            this.totalDistText.setText(this.formatDistanceLabel(routeData.nLength));
            this.totalTimeText.setText(this.formatTime(routeData.nTime));
            // Shows only the arrival date: now plus the route time in seconds, as MM/dd/yyyy.
            // 23:30 plus 3600 s shows the next day's date.
            SimpleDateFormat myFormat = new SimpleDateFormat("MM/dd/yyyy");
            Date currentTime = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(currentTime);
            calendar.add(Calendar.SECOND, routeData.nTime);
            currentTime = calendar.getTime();
            String strEstimatedArrivalTime = myFormat.format(currentTime);
            this.totalDateText.setText(strEstimatedArrivalTime);
            ArrayList<rgServiceItemDetailList> rgItems = new ArrayList<>();
            rgServiceItemDetailList rgItem = new rgServiceItemDetailList();
            // A route with no service links yields null, so the caller draws no pins and no list.
            if (routeData.nServiceLinkCount < 1) {
                Assert.assertTrue(true);
                return null;
            } else {
            	// Running sum of step times in seconds, passed to each item; steps of 60 and 120 s
            	// give 60 then 180.
            	int totalRouteTime = 0;
                for (int i = 0; i < routeData.nServiceLinkCount; i++) {
                    rgItem = new rgServiceItemDetailList();
                    SERVICE_LINK_INFO slinkinfo = routeData.pServiceLink[i].slinkInfo;
                    String strInfo = this.naviApp.RemoveHTMLTag(slinkinfo.szStringText);
                    if (strInfo != null) {
                        String strOnTo;
                        String strOnToPattern;
                        // Language setting 0 uses the Korean marker as a plain substring; any
                        // other language uses "onto" with word boundaries.
                        if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage != 0) {
                            strOnTo = "onto";
                            strOnToPattern = "\\bonto\\b";
                        } else {
                            strOnTo = "방면";
                            strOnToPattern = strOnTo;
                        }

                        // Instructions are cut at the first direction marker and the marker is
                        // re-appended. So "A onto B" becomes "A onto". split treats the marker as
                        // a regex, and the English marker only matches as a whole word.
                        if (strInfo.contains(strOnTo)) {
                            String[] splitName = strInfo.split(strOnToPattern, 2);
                            if (splitName.length > 1)
                                strInfo = splitName[0] + " " + strOnTo;
                        }
                    }

                    rgItem.setTxtInfoName(strInfo);
                    rgItem.setTbtCode(slinkinfo.nType);
                    // For example "Dist: 980 m | Time: 3" followed by the resource minute word.
                    rgItem.setSubInfo(String.format("Dist: %s | Time: %s", this.formatDistance(slinkinfo.nLength), this.formatTime(slinkinfo.nTime)));
                    int slinkTime = slinkinfo.nTime;
                    totalRouteTime += slinkinfo.nTime;
                    rgItem.setTimeDistInfo(this.formatTime(slinkTime), this.formatDistance(slinkinfo.nLength), totalRouteTime);
                    // Each step's point is stored as strings and parsed back by showMapGuidePoint
                    // and the pin drawing.
                    double MapPtX = routeData.pServiceLink[i].wpGP.x;
                    double MapPtY = routeData.pServiceLink[i].wpGP.y;
                    String tCoordX = Double.toString(MapPtX);
                    String tCoordY = Double.toString(MapPtY);
                    rgItem.setCoordX(tCoordX);
                    rgItem.setCoordY(tCoordY);
                    rgItems.add(rgItem);
                }

                return rgItems;
            }
        }    }
    /**
     * Same tiers and thresholds as formatDistanceLabel, but the unit is appended and nothing is
     * grouped. 123456 m gives "123 km" in metric, and 160934 m gives "100 mi" in imperial.
     */
    private String formatDistance(int totalDist){
        String distanceInfo = "0";
        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
            if (totalDist >= 1000) {
                float fTDist = (float)totalDist / 1000.0F;
                if (fTDist >= 100.0F) {
                    distanceInfo = String.format("%d km", (int)fTDist);
                } else if (fTDist >= 10.0F) {
                    distanceInfo = String.format("%d km", (int)fTDist);
                } else {
                    distanceInfo = String.format("%.1f km", fTDist);
                }
            } else {
                if (totalDist <= 0) {
                    totalDist = 0;
                }

                if (totalDist >= 10) {
                    totalDist -= totalDist % 10;
                    distanceInfo = String.format("%d m", totalDist);
                } else {
                    distanceInfo = String.format("%d m", totalDist);
                }
            }
        } else if (totalDist >= 300) {
            float fTDist = (float)totalDist / 1000.0F;
            if (fTDist >= 100.0F) {
                distanceInfo = String.format("%d mi", (int)((float)totalDist / 1000.0F * 0.6214F));
            } else if (fTDist >= 10.0F) {
                distanceInfo = String.format("%.1f mi", (float)totalDist / 1000.0F * 0.6214F);
            } else {
                distanceInfo = String.format("%.2f mi", (float)totalDist / 1000.0F * 0.6214F);
            }
        } else {
            if (totalDist <= 0) {
                totalDist = 0;
            }

            if (totalDist >= 10) {
                totalDist -= totalDist % 10;
                distanceInfo = String.format("%d ft", (int)((float)totalDist * 3.28084F));
            } else {
                distanceInfo = String.format("%d ft", (int)((float)totalDist * 3.28084F));
            }
        }

        return distanceInfo;
    }

    /**
     * Maps the route source to a native route type: 0, 2 and 3 keep their value, 4 maps to 6, and
     * 1 or any other value maps to 1. The stream bytes are parsed into a fresh RgDataContext,
     * which replaces the app's route data only on success. A false result or any exception returns
     * false and leaves the earlier data in place.
     */
    private boolean setRouteData(ByteArrayOutputStream routeStream, boolean isLocal) {
        int rpSource = AMapPositionManager.getRpSource();
        int routeType = 0;
        switch(rpSource) {
        case 0:
            routeType = 0;
            break;
        case 1:
        default:
            routeType = 1;
            break;
        case 2:
            routeType = 2;
            break;
        case 3:
            routeType = 3;
            break;
        case 4:
            routeType = 6;
        }

        boolean result = false;

        try {
            RgDataContext rgDataContext = new RgDataContext();
            Log.d("cLog", "java : NativeNavi.nativeSetGRoute #1");
            if (NativeNavi.nativeSetRoute(routeType, true, routeStream.toByteArray(), routeStream.size(), rgDataContext)) {
                Log.d("cLog", "java : NativeNavi.nativeSetGRoute #2");
                this.naviApp.setRgData(rgDataContext);
                result = true;
            }
        } catch (Exception e) {
        }

        return result;
    }

    protected void setGlobalFont(View view) {
    }

    protected void setGlobalMapFont(View view) {
    }

    protected void setNanumBoldFont(View view) {
    }

    protected void setNanumLightFont(View view) {
    }

    public void timerDelayUpdateUI(long delayMSec, int arg1, int arg2) {
    }
    
	/**
	 * Inner class, so each timer belongs to the instance that made it, although it is stored in a
	 * static field. onTick shows whole seconds left by integer division, so 5400 ms shows "(5)".
	 * onFinish resets the label, stops the blink and starts the journey.
	 */
	public class AutoRGStartTimer extends CountDownTimer {

		public AutoRGStartTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			AMapRouteSummaryforEVActivity.this.startButton.setText("  " + AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_startjourney));

			if (textBlinkAnimator != null) {
				textBlinkAnimator.cancel();
			}
			// Reaching the end uses the same path as tapping start.
			AMapRouteSummaryforEVActivity.this.startJourney();
        }

		@Override
		public void onTick(long millisUntilFinished) {
			AMapRouteSummaryforEVActivity.this.startButton.setText(AMapRouteSummaryforEVActivity.activityContext.getResources().getString(R.string.string_startjourney) + "(" + millisUntilFinished / 1000 + ")" );
		}

	}
}
