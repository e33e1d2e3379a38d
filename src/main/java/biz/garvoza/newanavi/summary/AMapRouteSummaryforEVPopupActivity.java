/*
 * Shows a route summary screen before guidance begins: total distance, travel time and arrival
 * date, a map framed to the route, and a list of guidance items built from the route's service
 * links. After the host calls onMapReady, a delayed task fits the map to the route line and fills
 * the list. When a new summary is flagged, that task first hands the route bytes to the native
 * engine and, once GPS is valid, blinks the start button and runs a seven-second countdown that
 * starts guidance by itself. Any touch stops that countdown, and onDestroy cancels it. Starting,
 * cancelling and simulating each broadcast an action and end the screen. The blink animator,
 * countdown timer and context are static and shared across instances, so each new screen cancels
 * what an earlier one left running.
 */
package biz.garvoza.newanavi.summary;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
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
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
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
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

/**
 * The host must register an OnFatosMapListener before onMapReady runs, because the summary build
 * and showMapGuidePoint call it with no null check to animate the map and draw pins.
 */
public class AMapRouteSummaryforEVPopupActivity extends AMapBaseActivity {
    public static final String TAG = "AMAP";
    private static Typeface defaultFont;
    private static Typeface nanumBoldFont;
    private static Typeface nanumLightFont;
    private static Typeface mapFont;

    private Button backButton = null;
    private Button cancelButton = null;
    private LinearLayout zoomLayout;

    private Button optionButton = null;
    private Button mapTabButton = null; // 가로모드에서는 없음..
    private Button routeSummaryTabButton = null; // 이 버튼은 가로모드시에 의미가 없다.

    private View mapUnderlineView = null;
    private View routeSummaryUnderlineView = null;
    private TextView totalDistText = null;
    private TextView totalDistUnitText = null; // 단위(km, m)를 별도로...
    private TextView totalTimeText = null;
    private TextView searchTitleText = null;
    private TextView optimalTitleText = null;
    private TextView totalDateText = null;
    private Button simulationButton = null;
    private Button startButton = null;
    private AMapSCFrameLayout mapFrameLayout = null;
    private AMapSCFrameLayout tbtListFrameLayout = null;

    private EditText poiNameEditText = null;
    private EditText startNameEditText = null;
    /**
     * Set from the orientation at creation and updated on configuration change. The tab buttons
     * and underline views are looked up only when this was true in onCreate.
     */
    private boolean isPortrait = false;

    private ANaviApplication naviApp = null;

    /**
     * Static so the countdown timer can read string resources. Each onCreate points it at the
     * newest screen.
     */
    private static Context activityContext = null;
    /**
     * Static, so an animator left by an earlier screen is still reachable and is cancelled by the
     * next onCreate, by a touch, or by a new summary build.
     */
    private static ObjectAnimator startBlinkAnimator = null;
    /**
     * Static countdown shared the same way as the animator. Each start path cancels the old one
     * before creating a new one.
     */
    private static AutoRGStartTimer autoStartTimer = null;

    private SpotsDialog loadingDialog = null;

    /**
     * Reused for every map move. Each use calls Reset before setting a level and position and
     * passing it to the listener.
     */
    private MapAnimation mapAnimation = new MapAnimation();
    /**
     * In the code here only autoHideRunnable is posted on this handler, so clearing all its
     * messages cancels any pending zoom toggle.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when onUpdateMapStatus reports handle 2, and reset to false in onCreate.
     */
    private boolean mapStatusChanged = false;
    /**
     * One-element out arrays that the native map call fills with the summary map's current WGS84
     * position, x in mapPosXs and y in mapPosYs.
     */
    private double[] mapPosXs = new double[1];
    private double[] mapPosYs = new double[1];
    private rgServiceItemListAdapter summaryAdapter = null;
    /**
     * Null until a summary build finds at least one service link. showMapGuidePoint and the list
     * click do nothing while it is null.
     */
    private ArrayList<rgServiceItemDetailList> serviceItems = null;
    /**
     * Filled by nativeMapRouteLineFitLevelPos with the map level that fits the route line. Index 0
     * is the only slot.
     */
    private float[] fitLevels = new float[1];
    /**
     * Filled by the same native call with the position for that fit, passed on as x in index 0 and
     * y in index 1.
     */
    private double[] fitPositions = new double[2];
    /**
     * Built in onCreate and passed to Slidr.attach.
     */
    private SlidrConfig slidrConfig;

    /**
     * Countdown that writes the remaining whole seconds on the start button each tick and starts
     * guidance when it runs out. Both start paths create it with 7000 ms and a 1000 ms tick.
     */
    public class AutoRGStartTimer extends CountDownTimer {
        public AutoRGStartTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The button text is restored and the blink stopped before startRouteGuidance, which ends
         * the screen.
         */
        @Override
        public void onFinish() {
            // 3. 먼저 버튼을 복원하고
            startButton.setText("  " + activityContext.getResources().getString(R.string.string_startjourney));

            // 4. Animation 삭제
            if (startBlinkAnimator != null) {
                startBlinkAnimator.cancel();
            }

            startRouteGuidance();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 6500 ms left shows "(6)" after the label.
            startButton.setText(activityContext.getResources().getString(R.string.string_startjourney) + "(" + (millisUntilFinished / 1000) + ")");
        }
    }

    /**
     * Helper for telling when a list comes to rest. It keeps the visible item count from the last
     * onScroll and the state from the last state change.
     */
    public abstract class OnScrollFinishListener implements AbsListView.OnScrollListener {
        int scrollState;
        int visibleItemCount;

        @Override
        public void onScroll(final AbsListView view,
                             final int firstVisibleItem,
                             final int visibleItemCount,
                             final int totalItemCount) {

            this.visibleItemCount = visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(final AbsListView view,
                                         final int scrollState) {

            this.scrollState = scrollState;
            // Settled means idle with at least one row visible. onScrolling still runs after
            // onScrollFinished on every state change, including the idle one.
            if (isScrollSettled()) {
                onScrollFinished();
            }
            onScrolling();
        }

        /**
         * With no rows visible the list never counts as settled, even when idle.
         */
        private boolean isScrollSettled() {
            return 0 < visibleItemCount && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }

        protected abstract void onScrollFinished();

        protected abstract void onScrolling();
    }

    /**
     * Looked up only when a summary build yields service items, so it stays null before that.
     */
    public ListView routeSummaryList = null;

    /**
     * Parses the string as an int and adds grouping separators, so "1234" becomes "1,234" with the
     * default locale's separator. A non-numeric string throws NumberFormatException.
     */
    public static String Comma_won(String st_won) {
        int int_a = Integer.parseInt(st_won);
        // The pattern groups every three digits, so "1234567" gives "1,234,567".
        DecimalFormat format = new DecimalFormat("#,###");
        return format.format(int_a);
    }

    /**
     * Records the current destination as the last route, using the goal position, names, business
     * names and phone number held by AMapPositionManager.
     */
    private void SaveLastRouteData() {
        poiDataItemDetailList poiDetailItem = new poiDataItemDetailList();

        double mCurrentLatY = AMapPositionManager.getDestLatY();
        double mCurrentLonX = AMapPositionManager.getDestLongX();
        // Coordinates are stored as strings by concatenation, so 127.0 becomes "127.0".
        String strX = mCurrentLonX + "";
        String strY = mCurrentLatY + "";

        poiDetailItem.setPlusCount();
        poiDetailItem.setCoordX(strX);
        poiDetailItem.setCoordY(strY);
        poiDetailItem.setGoalPosName(AMapPositionManager.getGoalName());
        poiDetailItem.setAddrName(AMapPositionManager.getGoalAddrName());
        poiDetailItem.setLowerBizName(AMapPositionManager.getLowerBizName());
        poiDetailItem.setUpperBizName(AMapPositionManager.getUpperBizName());
        poiDetailItem.setTelNo(AMapPositionManager.getTelNo());

        // The item is handed to the application, which stores it as the last route info.
        naviApp.saveLastRouteInfo(NativeNavi.getContext(), poiDetailItem);
    }

    // 2. Screen touch 이벤트 수신: Activity의 dispatchTouchEvent 활용
    // (이 메소드를 사용하면 Activity 내부의 어떤 View가 터치되든 이벤트를 가로챌 수 있습니다.)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 버튼 원래 상태 복원
        startButton.setText("  " + activityContext.getResources().getString(R.string.string_startjourney));
        // 실행 중인 애니메이션 중지
        if(startBlinkAnimator != null) startBlinkAnimator.cancel();
        // Only the animator and timer are cancelled here. A GPS recheck still queued on
        // guideHandler stays in place and can start both again once GPS turns valid.
        if(autoStartTimer != null) autoStartTimer.cancel();

        // 부모(Super)의 이벤트 처리는 반드시 호출해야 합니다.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Closes the soft keyboard using the destination field's window token. poiNameEditText must
     * already be bound, so this works only after onCreate.
     */
    public void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(poiNameEditText.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first. The route and flag resets below still run after it in the
        // same call.
        super.onBackPressed();

        ANaviApplication.m_bNewRouteSummary = false;
        ANaviApplication.m_bSelectStartRG = false;
        // Drops the summarized route in the engine. Unless a simulation is running, route guidance
        // is then started again in the engine.
        NativeNavi.nativeCancelRoute();

        if (!naviApp.IsSimulateMode())
            NativeNavi.nativeStartRouteGuidance();

        naviApp.setMainMapOption(false, false, false, false);
        naviApp.setSimulateMode(false);
        naviApp.m_nCurrentSpeed = 0;

        // The caller receives RESULT_OK with an empty intent, and the screen leaves with the
        // slide-right transition.
        Intent result = new Intent();
        setResult(RESULT_OK, result);

        finish();

        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routesummaryforevpopup);

        // The context is set before any timer or animator can run, because both read resources
        // through it.
        activityContext = this;

        // The timer and animator are static, so anything an earlier instance left running is
        // cancelled before this screen builds its own.
        if (startBlinkAnimator != null) startBlinkAnimator.cancel();
        if (autoStartTimer != null) autoStartTimer.cancel();

        IntentFilter filter = new IntentFilter("RESULT_FINISH");
        // Registered here and unregistered in onDestroy. It also hears this screen's own
        // RESULT_FINISH broadcasts.
        this.registerReceiver(finishReceiver, filter);

        zoomLayout = (LinearLayout)findViewById(R.id.layout_zoom);
        // Hides the zoom controls after 5 s unless map movement reposts the delay through
        // onUpdateMapStatus.
        mainHandler.postDelayed(autoHideRunnable, 5 * 1000);

        activityContext = this;
        naviApp = (ANaviApplication) getApplicationContext();
        // Shown by the delayed summary build while it runs, and dismissed when it ends or fails.
        loadingDialog = new SpotsDialog(activityContext, R.style.FatosRouttingSummary);
        setDismissKeyguard(activityContext);

        // An undefined orientation leaves isPortrait at its default of false, so the landscape
        // path below is taken.
        int ori = getResources().getConfiguration().orientation; //Get the screen rotation
        switch(ori) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;

                break;
            case Configuration.ORIENTATION_UNDEFINED:
                break;
        }

        mapStatusChanged = false;

        mapFrameLayout = (AMapSCFrameLayout) findViewById(R.id.layout_routesummary_mapview);
        mapFrameLayout.setVisibility(View.VISIBLE);
        tbtListFrameLayout = (AMapSCFrameLayout) findViewById(R.id.layout_routesummary_tbtlist);

        // Portrait shows map and list as tabs, starting on the map with the map underline shown.
        // Only this branch binds the tab buttons and underlines, so they stay null in landscape.
        if (isPortrait)
        {
            tbtListFrameLayout.setVisibility(View.GONE);
            mapTabButton = (Button) findViewById(R.id.btn_view_map);
            mapTabButton.setTextColor(getResources().getColor(R.color.fatos_tabselected_color));
            mapTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchViewMap(true);
                }
            });

            routeSummaryTabButton = (Button) findViewById(R.id.btn_view_routesummary);
            routeSummaryTabButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switchViewMap(false);
                }
            });

            mapUnderlineView = findViewById(R.id.enable_underline_view_map);
            mapUnderlineView.setVisibility(View.VISIBLE);
            routeSummaryUnderlineView = findViewById(R.id.enable_underline_routesummary);
            routeSummaryUnderlineView.setVisibility(View.GONE);
        }
        else
        {
            // Landscape keeps the turn list frame visible next to the map, and there are no tabs.
            tbtListFrameLayout.setVisibility(View.VISIBLE);
        }

        // The back button goes through onBackPressed, so it shares the same route reset and
        // result.
        backButton = (Button) findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Cancel resets route state only for a new summary. Either way it closes the keyboard,
        // broadcasts RESULT_FINISH to other listeners and finishes without setting a result.
        cancelButton = (Button) findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the new-summary flag first, so a second reset does not happen if this
                // screen is reached again.
                if (ANaviApplication.m_bNewRouteSummary)  {
                    ANaviApplication.m_bNewRouteSummary = false;
                    ANaviApplication.m_bSelectStartRG = false;
                    NativeNavi.nativeCancelRoute();

                    if (!naviApp.IsSimulateMode())
                        NativeNavi.nativeStartRouteGuidance();

                    naviApp.setMainMapOption(false, false, false, false);
                    naviApp.setSimulateMode(false);
                    naviApp.m_nCurrentSpeed = 0;
                }

                hideKeyBoard();
                Intent intent = new Intent();
                intent.setAction("RESULT_FINISH");
                sendBroadcast(intent);
                finish();

            }
        });

        simulationButton = (Button) findViewById(R.id.btn_routesimul);
        simulationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags that the simulation comes from this EV popup, then leaves starting it to
                // whoever receives MAIN_MENU_RESULT_SIMUL_START. The route itself is not cancelled
                // here.
                ANaviApplication.m_bIsEVSimulMode = true;
                ANaviApplication.m_bIsEVPopupSimulMode = true;
                Intent intent = new Intent();
                intent.setAction("MAIN_MENU_RESULT_SIMUL_START");
                sendBroadcast(intent);
                finish();
            }
        });

        startButton = (Button) findViewById(R.id.btn_routestart);
        // A manual start takes the same path as the countdown finishing.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRouteGuidance();
            }
        });

        totalDistText = (TextView) findViewById(R.id.txt_total_dist);
        totalDistUnitText = (TextView) findViewById(R.id.txt_total_distkm);
        totalTimeText = (TextView) findViewById(R.id.txt_total_time);
        searchTitleText = (TextView) findViewById(R.id.poi_search_text_view);
        optimalTitleText = (TextView) findViewById(R.id.title_route_option);
        totalDateText = (TextView) findViewById(R.id.txt_total_date);


        // The route option button only shows a "preparing" toast.
        optionButton = (Button) findViewById(R.id.btn_routeoption);
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FatosToast.ShowFatosYellow(getResources().getString(R.string.string_preparingtheservice));
            }
        });

        poiNameEditText = (EditText) findViewById(R.id.poiname_edit_text);
        // The destination field is disabled and only shows the goal name. Its touch listener
        // returns false, so touches go on to normal handling.
        poiNameEditText.setEnabled(false);
        poiNameEditText.setText(AMapPositionManager.getGoalName());
        poiNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        poiNameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        poiNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        poiNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Search, send and done are reported as handled. Any other action falls through to
                // the default handling.
                if( (actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_SEND ) || (actionId == EditorInfo.IME_ACTION_DONE) )
                    handled = true;
                return handled;
            }
        });

        startNameEditText = (EditText) findViewById(R.id.poiname_start_edit_text);
        startNameEditText.setEnabled(false);
        startNameEditText.setClickable(false);
        // An empty start name is replaced by the reverse-geocoded address of the current position
        // and stored back, so saveTripSession later records it.
        if (AMapPositionManager.getStartName().equals("")) {
            AMapPositionManager.setStartName(AMapGoogleSearchUtil.getAddress(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX()));
        }
        startNameEditText.setText(AMapPositionManager.getStartName());
        startNameEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        startNameEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        startNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        startNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action on the start field is consumed.
                boolean handled = true;

                return handled;
            }
        });

        // These two colors are passed to the slide gesture as its primary and secondary colors.
        int primaryDarkColor = getResources().getColor(R.color.primaryDark);
        int accentColor = getResources().getColor(R.color.red_500);

        // Slide-to-close settings: a fling velocity of 2400 or a drag past 0.25 of the screen,
        // starting within 32 dp of the edge.
        slidrConfig = new SlidrConfig.Builder()
                .primaryColor(primaryDarkColor)
                .secondaryColor(accentColor)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .edge(true)
                .touchSize(AMapUtil.dpToPx(this, 32))
                .build();

        // Attaches the gesture to this activity with the settings above.
        Slidr.attach(this, slidrConfig);

    }

    /**
     * Bound to the looper of the thread that constructs the activity. It runs the delayed summary
     * build.
     */
    private Handler delayHandler = new Handler();
    /**
     * Toggles the zoom controls: it hides them if they are visible and shows them otherwise. It is
     * posted 5 s after creation and after each map status update.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            if(zoomLayout==null) {
                return;
            }

            // Hiding ends in INVISIBLE, the state that onUpdateMapStatus checks before showing
            // them again.
            if(zoomLayout.getVisibility() == View.VISIBLE) {
                animateZoomLayout(false);
            } else {
                animateZoomLayout(true);
            }
            // Clears the whole mainHandler queue, so no second toggle is pending until
            // onUpdateMapStatus posts one.
            mainHandler.removeCallbacks(autoHideRunnable);
            mainHandler.removeCallbacksAndMessages(null);
        }
    };
    /**
     * Set by finishReceiver and checked in onResume.
     */
    private boolean finishRequested=false;
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the flag is set. A screen in the background closes on its next onResume rather
            // than at once.
            if (intent.getAction().equals("RESULT_FINISH")) {
                finishRequested = true;
            }
        }
    };

    /**
     * Starts real guidance on the summarized route, then closes this screen and broadcasts
     * RESULT_FINISH so other screens listening for it close too.
     */
    private void startRouteGuidance() {
        // The trip session is saved first, while the route data and names it reads are still in
        // place.
        saveTripSession();

        // Marks that guidance was chosen from the summary, and clears the start-point selection
        // modes.
        ANaviApplication.m_bNewRouteSummary = false;
        ANaviApplication.m_bSelectStartRG = true;
        naviApp.m_bStartPoiPosition = false;
        naviApp.m_bStartSetMode = false;
        naviApp.setMainMapOption(true, true, true, false);
        hideKeyBoard();

        // A running simulation is stopped before guidance so the trip is not simulated.
        if (naviApp.IsSimulateMode()) {
            naviApp.setSimulateMode(false);
            NativeNavi.nativeStopSimulation();
        }

        // The destination is recorded as the last route before the screen ends.
        SaveLastRouteData();

        NativeNavi.nativeMapApplySelectRouteLine(ANaviApplication.m_MapRouteSummaryHandle, 0);

        // The broadcast also reaches this screen's own receiver, but finish follows at once.
        Intent intent = new Intent();
        intent.setAction("RESULT_FINISH");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Reused for each trip session start, and overwritten field by field in saveTripSession.
     */
    private tripUserData tripData = new tripUserData();

    /**
     * Opens a new native trip session for the route about to be driven. Its planned distance and
     * time come from route context 0, the real totals start at zero, and it is serialized to JSON
     * with Gson.
     */
    private void saveTripSession() {
        // Throws if rgData or context 0 is null, so this needs a route already set, as it is after
        // a successful summary build.
        tripData.setM_nTotalDist(naviApp.rgData().m_pContext[0].nLength);
        tripData.setM_nTotalTime(naviApp.rgData().m_pContext[0].nTime);
        tripData.setM_nRealTotalDist(0);
        tripData.setM_nRealTotalTime(0);

        tripData.setM_strStartPosName(AMapPositionManager.getStartName());
        tripData.setM_strGoalPosName(AMapPositionManager.getGoalName());

        tripData.setM_lGoalTime(0);
        Calendar c = Calendar.getInstance();
        // A 12-hour English time such as "09:05 PM", lowered to "09:05 pm" by the two replaces.
        SimpleDateFormat dt = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
        String today = dt.format(c.getTime());
        today = today.replace("AM", "am");
        today = today.replace("PM", "pm");
        tripData.setM_strStartTime(today);
        tripData.setM_lStartTime(System.currentTimeMillis());

        // The whole tripUserData object becomes the JSON user data string of the session.
        Gson gson = new Gson();
        String json = gson.toJson(tripData);

        naviApp.createTrip(false);

        // -1 marks no open session. An open one is ended and closed before the new session takes
        // the handle.
        if (ANaviApplication.m_TripHandle != -1) {
            NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
            NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
        }
        // The session file path is the temp path followed directly by the temp name, with no
        // separator added here.
        ANaviApplication.m_TripHandle = NativeNavi.nativeCreateTripSession(0, naviApp.getTripTempFilePath() + naviApp.getTripTempFileName());
        // The user data is saved before the session is started.
        NativeNavi.nativeSaveTripSessionUserData(ANaviApplication.m_TripHandle, json);
        NativeNavi.nativeTripSessionStart(ANaviApplication.m_TripHandle);
    }

    /**
     * Turns seconds into the largest useful units, with localized unit labels. 45 gives "45" plus
     * the seconds label, 150 gives "2" plus minutes, 3600 gives "1" plus hours, and 3725 gives "1"
     * hour "2" minutes. Seconds are dropped once the total passes 59.
     */
    private String formatDuration(int totalSeconds) {
        int hr, min, sec;
        String strFmt;

        hr = min = sec = 0;
        strFmt = String.format("%d" + getResources().getString(R.string.string_sec), totalSeconds);
        sec = totalSeconds;

        // From 60 s the text switches to whole minutes, so 119 s shows 1 minute.
        if (totalSeconds > 59) {
            min = totalSeconds / 60;
            strFmt = String.format("%d" + getResources().getString(R.string.string_min), min);

        }

        // Under an hour the seconds or minutes text is returned as is.
        if (60 > min)
            return strFmt;

        // 62 minutes splits into hr 1 and min 2.
        hr = min / 60;
        min = min % 60;

        // On an exact hour the minutes part is left out.
        if (min == 0) {
            return String.format("%d" + getResources().getString(R.string.string_hour), hr);
        } else {
            return String.format("%d" + getResources().getString(R.string.string_hour) + "%d" + getResources().getString(R.string.string_min), hr, min);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the receiver registered in onCreate. Without this the registration would
        // outlive the screen.
        unregisterReceiver(finishReceiver);

        // Drops any pending zoom toggle so it cannot touch the layout after destruction.
        mainHandler.removeCallbacks(this.autoHideRunnable);
        mainHandler.removeCallbacksAndMessages(null);

        // Stops a pending GPS recheck so it cannot start the blink and countdown after the screen
        // is gone.
        guideHandler.removeCallbacks(blinkRunnable);
        guideHandler.removeCallbacksAndMessages(null);
        // The auto start countdown ends with the screen, or it starts the journey after a
        // simulation, a cancel or back.
        if (autoStartTimer != null) {
            autoStartTimer.cancel();
        }
        // The shared animator is dropped only when it targets this screen's button, so one created
        // by a newer screen is left alone.
        if (startBlinkAnimator != null && startBlinkAnimator.getTarget() == startButton) {
            startBlinkAnimator.cancel();
            startBlinkAnimator = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A RESULT_FINISH heard while away closes the screen now. updateMenuLanguage still runs on
        // the finishing screen.
        if (finishRequested) {
            finishRequested = false;
            finish();
        }
        // Runs on every resume, so the labels follow a language change made elsewhere.
        updateMenuLanguage();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Called on map changes. It records a change for handle 2, reads the summary map's position,
     * shows the zoom controls and restarts the 5 s hide delay.
     */
    public void onUpdateMapStatus(int nMapHandle) {
        // Only handle value 2 sets the flag. Other values still refresh position and zoom
        // controls.
        if (nMapHandle == 2) {
            this.mapStatusChanged = true;
        }

        // The position is always read from the summary map handle, whatever handle was passed in.
        NativeNavi.nativeMapGetPosWGS84(ANaviApplication.m_MapRouteSummaryHandle, mapPosXs, mapPosYs);

        // Only INVISIBLE, the state the hide animation leaves, brings the controls back. GONE does
        // not.
        if(zoomLayout.getVisibility() == View.INVISIBLE) {
            animateZoomLayout(true);
        }

        // Any earlier hide is removed before reposting, so only one 5 s delay is ever pending.
        mainHandler.removeCallbacks(autoHideRunnable);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(autoHideRunnable, 5 * 1000);
    }

    /**
     * Walks the view tree depth first and sets defaultFont on each TextView below the given view.
     * Button and EditText count, since they extend TextView. The root view itself is not changed.
     */
    protected void setGlobalFont(View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int vgCnt = vg.getChildCount();
                // The recursion goes into every child, so nested groups are reached too.
                for (int i = 0; i < vgCnt; i++) {
                    View v = vg.getChildAt(i);
                    if (v instanceof TextView)
                        ((TextView) v).setTypeface(defaultFont);
                    setGlobalFont(v);
                }
            }
        }
    }

    /**
     * Same walk as setGlobalFont, but it applies mapFont.
     */
    protected void setGlobalMapFont(View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                int vgCnt = vg.getChildCount();
                for (int i = 0; i < vgCnt; i++) {
                    View v = vg.getChildAt(i);
                    if (v instanceof TextView)
                        ((TextView) v).setTypeface(mapFont);
                    setGlobalMapFont(v);
                }
            }
        }
    }

    /**
     * The view must be a TextView or a subclass, or the cast throws ClassCastException.
     * setNanumLightFont below has the same rule.
     */
    protected void setNanumBoldFont(View v) {
        ((TextView) v).setTypeface(nanumBoldFont);
    }

    protected void setNanumLightFont(View v) {
        ((TextView) v).setTypeface(nanumLightFont);
    }

    /**
     * Only isPortrait changes here. Views, tab buttons and frame visibility set in onCreate stay
     * as they were.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than portrait and landscape keep the previous value.
        switch(newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d(TAG,"세로");
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d(TAG,"가로");
                isPortrait = false;
                break;
        }
    }

    /**
     * Callback the host supplies to carry map moves and pin drawing out of this screen. Pins get
     * x, y and a type: 5 and 6 for the route's first and last items, and 7 for a picked item.
     */
    public static interface OnFatosMapListener {
        public void onMapDrawPinImg(double x, double y, int imgType);
        public void onMapAnimation(MapAnimation animation);
    }

    public static interface OnSubMapActivityListener {
        public abstract void onMapMoveMode(boolean bMapMoving);
    }

    /**
     * Not checked for null by its callers in this class.
     */
    public OnFatosMapListener onFatosMapListener = null;

    /**
     * Must be called before onMapReady, since the delayed build uses the listener.
     */
    public void setOnFatosMapListener(OnFatosMapListener listener) {
        this.onFatosMapListener = listener;
    }

    /**
     * Last estimated scroll offset of the summary list, used to tell upward from downward scrolls.
     */
    private int lastScrollOffset;
    /**
     * Its queued messages are cleared on each downward scroll of the list.
     */
    private Handler scrollHandler = new Handler(Looper.getMainLooper());

    /**
     * Centers the map on a chosen summary item and pins it. nSel -1 or no items returns at once,
     * and an index past the list end throws.
     */
    public void showMapGuidePoint(int nSel, boolean bSetScale) {
        if ((nSel == -1) || (serviceItems == null)) {
            return;
        }

        // bSetScale picks level 2 instead of 3 for the target position. The list click always
        // passes true.
        int nLevel = 3;
        if (bSetScale)
            nLevel = 2;
        mapAnimation.Reset();
        // The level animation is set before the position, and Reset above clears the previous
        // move.
        mapAnimation.setLevel(4, 0.6f, 2);
        // Coordinates are parsed from the item's stored strings, so a non-numeric string throws
        // NumberFormatException.
        mapAnimation.setMapWGS84(Double.parseDouble(serviceItems.get(nSel).getCoordX().toString()), Double.parseDouble(serviceItems.get(nSel).getCoordY().toString()), nLevel);
        onFatosMapListener.onMapAnimation(mapAnimation);
        onFatosMapListener.onMapDrawPinImg(Double.parseDouble(serviceItems.get(nSel).getCoordX().toString()), Double.parseDouble(serviceItems.get(nSel).getCoordY().toString()), 7);

        // Switches the application into summary map mode and out of trip map mode.
        naviApp.setMapSummaryOption(true);
        naviApp.setMapTripOption(false);
    }

    /**
     * Builds the whole summary. For a new summary it loads the route into the engine and arms the
     * auto start. Otherwise it redraws the route the engine already has. Then it frames the map,
     * pins both ends and fills the list, or ends the screen with a toast if the route could not be
     * set.
     */
    public void showRouteSummaryMapView() {
        boolean available = false;

        if (ANaviApplication.m_bNewRouteSummary) {
            // Hands the route bytes to the native engine. On success naviApp holds the new route
            // data that buildServiceItems reads.
            available = setNativeRoute(naviApp.getRouteData(), naviApp.getRouteDataIsLocal());

            // The fit level and position are read before the animation below uses them.
            NativeNavi.nativeMapRouteLineFitLevelPos(ANaviApplication.m_MapRouteSummaryHandle, fitLevels, fitPositions);
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapRouteSummaryHandle, 0);

            // 1. 혹시 이전에 실행 중인 애니메이션이나 타이머가 있다면 모조리 멈춥니다.
            if (startBlinkAnimator != null) {
                startBlinkAnimator.cancel();
            }
            if (autoStartTimer != null) {
                autoStartTimer.cancel();
            }
            guideHandler.removeCallbacks(blinkRunnable);
            guideHandler.removeCallbacksAndMessages(null);

            // With valid GPS the blink and the 7 s auto start begin at once. Otherwise
            // blinkRunnable checks again every second until GPS is valid.
            if (AMapPositionManager.isVaildGPS()) {
                // 2. 깜빡임 애니메이션 생성 및 시작 (LED가 켜지고 꺼지는 이펙트)

                startBlinkAnimator = ObjectAnimator.ofInt(startButton, "textColor", Color.WHITE, Color.RED);
                startBlinkAnimator.setDuration(1000); // 1초 간격으로 깜빡임
                startBlinkAnimator.setEvaluator(new ArgbEvaluator());
                startBlinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                startBlinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
                startBlinkAnimator.start();

                // 5. 새로운 카운트다운 타이머 시작 (7초 = 7000ms)
                autoStartTimer = new AutoRGStartTimer(7000, 1000);
                autoStartTimer.start();
            } else {
                // 버튼 텍스트를 복원하고 1초 후 GPS를 다시 확인합니다.
                startButton.setText("  " + activityContext.getResources().getString(R.string.string_startjourney));

                guideHandler.postDelayed(blinkRunnable, 1000);
            }
        } else {
            // No new summary: the route line the engine already holds is redrawn and fitted, and
            // no auto start is set up.
            NativeNavi.nativeMapRefreshServiceRouteLine(ANaviApplication.m_MapRouteSummaryHandle);

            NativeNavi.nativeMapRouteLineFitLevelPos(ANaviApplication.m_MapRouteSummaryHandle, fitLevels, fitPositions);
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapRouteSummaryHandle, 0);

            available = true;
        }

        // Fails only when a new route was rejected by the engine, because the other branch sets
        // available to true.
        if (available) {
            naviApp.setMainMapOption(true, true, true, false);

            mapAnimation.Reset();

            // The animation starts from a level half again above the fit level, but no more than 1
            // above it. A fit of 4 gives 6, which is capped to 5. A fit of 1.5 gives 2.25 and is
            // kept.
            float fLevel = fitLevels[0] * 1.5f;
            if ( (fLevel - fitLevels[0]) > 1.0f) {
                fLevel = fitLevels[0] + 1.0f;
            }

            // The start level never exceeds 18.5. A fit of 18 gives 19 after the step above and is
            // capped to 18.5.
            if (fLevel > 18.5f)
                fLevel = 18.5f;

            mapAnimation.setLevel(fLevel, fitLevels[0], 2);
            mapAnimation.setMapWGS84(fitPositions[0], fitPositions[1], 3);
            onFatosMapListener.onMapAnimation(mapAnimation);

            // Also writes the distance, time and arrival date texts, and gives null when the route
            // has no service links.
            serviceItems = buildServiceItems();
            if (serviceItems != null) {
                // The first item gets pin type 5 and the last gets type 6. With one link both pins
                // land on the same spot.
                onFatosMapListener.onMapDrawPinImg(Double.parseDouble(serviceItems.get(0).getCoordX().toString()), Double.parseDouble(serviceItems.get(0).getCoordY().toString()), 5);
                onFatosMapListener.onMapDrawPinImg(Double.parseDouble(serviceItems.get(serviceItems.size() - 1).getCoordX().toString()), Double.parseDouble(serviceItems.get(serviceItems.size() - 1).getCoordY().toString()), 6);

                // The list view is looked up here rather than in onCreate, so it stays null when
                // there are no items.
                routeSummaryList = (ListView) this.findViewById(R.id.routesummary_list);

                summaryAdapter = new rgServiceItemListAdapter(this, serviceItems);
                if (serviceItems != null) {
                    routeSummaryList.setAdapter(summaryAdapter);
                }

                // Tapping a row pins that item and, in portrait, switches to the map tab so the
                // pin is in view.
                routeSummaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (serviceItems == null)
                            return;
                        showMapGuidePoint(position, true);
                        if (isPortrait)
                            switchViewMap(true);
                    }
                });

                // Only the scroll direction is tracked. The state callback is left empty.
                routeSummaryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {

                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        View child = routeSummaryList.getChildAt(0);
                        if (child == null)
                            return;
                        // Estimated offset, treating every row as the height of the first visible
                        // one. Position 3, height 100 and top -40 give 340.
                        int scrollY = routeSummaryList.getFirstVisiblePosition() * child.getHeight() - child.getTop();
                        if (scrollY < lastScrollOffset) {
                            Log.i(TAG, "Scroll Up");
                        }
                        else if (scrollY > lastScrollOffset) {
                            Log.i(TAG, "Scroll Down");
                            // A downward scroll clears any pending messages on scrollHandler.
                            scrollHandler.removeCallbacksAndMessages(null);
                        }
                        lastScrollOffset = scrollY;
                    }
                });
            }
        }
        else {
            // A route the engine rejected ends the screen with a failure toast.
            FatosToast.ShowFatosYellow(activityContext.getResources().getString(R.string.string_getdirectionsfailed));

            finish();
        }
    }

    /**
     * Switches the portrait tabs between map and list by recoloring and rebolding the tab labels
     * and showing one frame. The tab buttons must have been bound, which happens only in portrait
     * onCreate.
     */
    public void switchViewMap(boolean enableMap) {
        if (enableMap)
        {
            // The underlines are touched only in portrait, where onCreate bound them.
            if (isPortrait)
            {
                mapUnderlineView.setVisibility(View.VISIBLE);
                routeSummaryUnderlineView.setVisibility(View.GONE);
            }

            // The selected tab gets the selected color in bold, and the other gets the deselected
            // color in normal weight.
            mapTabButton.setTextColor(getResources().getColor(R.color.fatos_tabselected_color));
            Typeface boldType = Typeface.defaultFromStyle(Typeface.BOLD);		//bold
            Typeface nomalType = Typeface.defaultFromStyle(Typeface.NORMAL);
            mapTabButton.setTypeface(boldType);

            routeSummaryTabButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));
            routeSummaryTabButton.setTypeface(nomalType);

            mapFrameLayout.setVisibility(View.VISIBLE);

            tbtListFrameLayout.setVisibility(View.GONE);
        }
        else
        {
            if (isPortrait)
            {
                mapUnderlineView.setVisibility(View.GONE);
                routeSummaryUnderlineView.setVisibility(View.VISIBLE);
            }

            mapTabButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));
            Typeface boldType = Typeface.defaultFromStyle(Typeface.BOLD);		//bold
            Typeface nomalType = Typeface.defaultFromStyle(Typeface.NORMAL);
            mapTabButton.setTypeface(nomalType);

            routeSummaryTabButton.setTextColor(getResources().getColor(R.color.fatos_tabselected_color));
            routeSummaryTabButton.setTypeface(boldType);

            mapFrameLayout.setVisibility(View.GONE);

            tbtListFrameLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs the summary build after the given delay with the loading dialog up. onMapReady uses 30
     * ms.
     */
    public void timerDelayUpdateRouteSummary(long milliesec){
        delayHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                try {
                    // A dialog already showing means a build is underway, so this run is skipped;
                    // an exception in the build closes the dialog and ends the screen.
                    if (loadingDialog != null && loadingDialog.isShowing())
                        return;

                    // The dialog is shown before the build so a second posted run sees it and
                    // returns.
                    loadingDialog.show();

                    showRouteSummaryMapView();

                    // A build that ends normally, including one that calls finish on failure,
                    // closes the dialog here.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                }catch(Exception e){
                    // Any exception during the build closes the dialog, shows the failure toast
                    // and ends the screen.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    FatosToast.ShowFatosYellow(getResources().getString(R.string.string_getdirectionsfailed));
                    finish();
                }
            }
        }, milliesec);

    }

    public void timerDelayUpdateUI(long delaymSec, int nTime, int nRemainDist) {
    }

    // 네이티브 경로 데이터 설정
    private boolean setNativeRoute(ByteArrayOutputStream outputStream, boolean isLocalRoute) {
        // Picks the native interface type from the route source, then hands the route bytes to the
        // engine and stores the parsed route on success.
        int nSvMode = AMapPositionManager.getRpSource();
        int nInterfaceType = 0;
        // Sources 0, 2 and 3 map to the same number, source 4 maps to 6, and any other value,
        // including 1, maps to 1.
        switch (nSvMode) {
            case 0:
                nInterfaceType = 0;
                break;
            case 2:
                nInterfaceType = 2;
                break;
            case 3:
                nInterfaceType = 3;
                break;
            case 4:
                nInterfaceType = 6;
                break;
            default:
                nInterfaceType = 1;
                break;
        }

        try {
            RgDataContext pRgData = new RgDataContext();

            Log.d("cLog","java : NativeNavi.nativeSetGRoute #1");
            // Both the byte array and its size come from the stream. The engine fills pRgData.
            boolean ret = NativeNavi.nativeSetRoute(nInterfaceType,
                    isLocalRoute,
                    outputStream.toByteArray(),
                    outputStream.size(),
                    pRgData);
            // The new route data replaces the application's only when the engine reports success.
            if (ret) {
                Log.d("cLog","java : NativeNavi.nativeSetGRoute #2");
                naviApp.setRgData(pRgData);
                return true;
            }
        } catch (Exception e) {
        }
        // Any exception from the stream or the native call is swallowed and reported as false,
        // which showRouteSummaryMapView turns into the failure toast.
        return false;
    }

    /**
     * Runs the GPS recheck on the main thread, and is cleared by onDestroy and by each new summary
     * build.
     */
    private Handler guideHandler = new Handler(Looper.getMainLooper());
    // 2. GPS가 유효해질 때까지 1초마다 확인한 뒤 깜빡임과 자동 시작 타이머 실행 (Main 스레드에서 동작)
    private final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // 1. 대기 중인 콜백을 제거합니다.
            guideHandler.removeCallbacks(blinkRunnable);
            // Clearing every message leaves at most the one check that this run may post.
            guideHandler.removeCallbacksAndMessages(null);

            // Once GPS is valid the same blink and 7 s countdown as in showRouteSummaryMapView
            // start, and no further check is posted.
            if (AMapPositionManager.isVaildGPS()) {
                // 2. 깜빡임 애니메이션 생성 및 시작 (LED가 켜지고 꺼지는 이펙트)

                startBlinkAnimator = ObjectAnimator.ofInt(startButton, "textColor", Color.WHITE, Color.RED);
                startBlinkAnimator.setDuration(1000); // 1초 간격으로 깜빡임
                startBlinkAnimator.setEvaluator(new ArgbEvaluator());
                startBlinkAnimator.setRepeatCount(ValueAnimator.INFINITE);
                startBlinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
                startBlinkAnimator.start();

                // 5. 새로운 카운트다운 타이머 시작 (7초 = 7000ms)
                autoStartTimer = new AutoRGStartTimer(7000, 1000);
                autoStartTimer.start();
            } else {
                // Still no valid GPS: check again in one second.
                guideHandler.postDelayed(blinkRunnable, 1000);
            }
        }
    };

    /**
     * Reapplies every label of the screen in the application's current language after asking it to
     * update.
     */
    public void updateMenuLanguage() {
        // The language is updated before the strings are read, so they come from the new locale.
        naviApp.updateLanguage();

        searchTitleText.setText(activityContext.getResources().getString(R.string.string_routesummary));
        optimalTitleText.setText(activityContext.getResources().getString(R.string.string_optimal));
        optionButton.setText(activityContext.getResources().getString(R.string.string_option));
        simulationButton.setText(activityContext.getResources().getString(R.string.string_simulation));
        // This resets the start button text. During a countdown the next tick writes the seconds
        // again.
        startButton.setText("  " + activityContext.getResources().getString(R.string.string_startjourney));

        startNameEditText.setHint(activityContext.getResources().getString(R.string.string_currentlocation));
        poiNameEditText.setHint(activityContext.getResources().getString(R.string.string_entersearchname));

        // The tab labels are set only in portrait, where the tab buttons exist.
        if (isPortrait) {
            mapTabButton.setText(activityContext.getResources().getString(R.string.string_map));
            routeSummaryTabButton.setText(activityContext.getResources().getString(R.string.string_list));
        }
    }

    /**
     * Formats the route total for the header, writing the unit into totalDistUnitText as a side
     * effect and returning only the number. Unit setting 0 is metric, and any other value gives
     * miles and feet.
     */
    private String formatTotalDistance(int nLength) {
        String strDist;

        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
            if (nLength >= 1000) {
                float dlen = nLength / 1000.0f;

                // From 100 km the whole kilometers get grouping, so 1234567 m shows "1,234". 12345
                // m shows "12", and 1234 m shows "1.2".
                if (dlen >= 100) {
                    strDist = String.format("%d", (int) dlen);
                    strDist = Comma_won(strDist);
                } else if (dlen >= 10) {
                    strDist = String.format("%d", (int) dlen);
                }  else {
                    strDist = String.format("%.1f", dlen);
                }
                totalDistUnitText.setText("km");
            } else {
                // Below 1000 m, zero or negative shows 0.
                if ((nLength <= 0))
                    nLength = 0;

                // Values from 10 are rounded down to tens, so 987 shows 980 m and 5 shows 5 m.
                if (nLength >= 10)
                    nLength = nLength - (nLength % 10);
                strDist = String.format("%d", nLength);
                totalDistUnitText.setText("m");
            }
        } else {
            // Miles start at 300 m, but the decimals are chosen by the km value. 5000 m is 3.107
            // mi, shown 3.11. 15000 m is 9.321, shown 9.3. 2000000 m gives 1242, shown "1,242".
            if (nLength >= 300) {
                float dlen = nLength / 1000.0f;
                // 구간 판정은 km 값 기준
                if (dlen >= 100) {
                    strDist = String.format("%d", (int) (dlen * 0.6214f));
                    strDist = Comma_won(strDist);
                } else if (dlen >= 10) {
                    strDist = String.format("%.1f", dlen * 0.6214f);
                } else {
                    strDist = String.format("%.2f", dlen * 0.6214f);
                }
                totalDistUnitText.setText("mi");
            } else {
                if ((nLength <= 0))
                    nLength = 0;

                if (nLength >= 10)
                    nLength = nLength - (nLength % 10);
                // Feet use the value rounded down to tens, so 256 m becomes 250 and shows 820 ft.
                float dlen = nLength * 3.28084f;
                strDist = String.format("%d", (int) dlen);
                totalDistUnitText.setText("ft");
            }
        }
        return strDist;
    }

    public void onMapReady() {
        int[] nOutlineColor = new int[2];
        int[] nLineColor = new int[2];

        // Index 0 takes the user's route color and index 1 fixed opaque black, the same for line
        // and outline.
        nLineColor[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
        nLineColor[1] = Color.argb(0xFF, 0, 0, 0);

        nOutlineColor[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
        nOutlineColor[1] = Color.argb(0xFF, 0, 0, 0);

        NativeNavi.nativeMapSetRoutelineColor(ANaviApplication.m_MapRouteSummaryHandle, 0, nLineColor, nOutlineColor);

        // The build is deferred 30 ms and runs through delayHandler, not inline.
        timerDelayUpdateRouteSummary(30);
    }

    /**
     * Slides the zoom controls in or out. Appearing makes them visible when the slide starts, and
     * hiding makes them INVISIBLE only when the slide ends.
     */
    private void animateZoomLayout(boolean isAppearing) {
        Animation animation;

        // Animations are loaded through NativeNavi's context, not this activity.
        if (isAppearing) {
            animation = AnimationUtils.loadAnimation(NativeNavi.getContext(), R.anim.right_in);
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
            animation = AnimationUtils.loadAnimation(NativeNavi.getContext(), R.anim.right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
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

        // Any running animation is cleared first so its end callback does not act on the new
        // state.
        animation.reset();
        zoomLayout.clearAnimation();
        zoomLayout.startAnimation(animation);
    }

    /**
     * Turns route context 0 into list items, one per service link, and fills the distance, time
     * and arrival date texts along the way. Returns null when route data or context 0 is missing
     * or there are no service links.
     */
    private ArrayList<rgServiceItemDetailList> buildServiceItems() {
        ANaviApplication navi = naviApp;

        // Each level is checked in turn so a missing route gives null instead of an exception.
        if (navi == null)
            return null;

        if (navi.rgData() == null)
            return null;

        if (navi.rgData().m_pContext == null)
            return null;

        if (navi.rgData().m_pContext[0] == null)
            return null;

        // Only the first route context is summarized.
        RouteData route = navi.rgData().m_pContext[0];

        // The header texts are set before the link check, so they show even when no items result.
        totalDistText.setText(formatTotalDistance(route.nLength));
        totalTimeText.setText(formatDuration(route.nTime));
        // 현재 시간
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        // The arrival date is today plus the route time in seconds, so a late start on a long
        // route can show the next day.
        Date now = new Date();

        // 현재 시간을 Calendar에 담기
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);

        // 소요 시간(초)만큼 추가
        calendar.add(Calendar.SECOND, route.nTime);

        // 변경된 시간 가져오기
        Date updatedTime = calendar.getTime();

        // 도착 날짜를 원하는 포맷으로 변환
        totalDateText.setText(dateFormat.format(updatedTime));

        // The item created here is replaced in the first loop pass.
        ArrayList<rgServiceItemDetailList> summaryItems = new ArrayList<rgServiceItemDetailList>();
        rgServiceItemDetailList info = new rgServiceItemDetailList();
        SERVICE_LINK_INFO lineInfo;
        int uTime = 0;
        int i;
        String coordX, coordY, strInfo;

        // No service links gives null, which leaves the list and pins untouched.
        if (route.nServiceLinkCount < 1) {
            Assert.assertTrue(true);
            return null;
        }

        // Each service link becomes one item, in route order.
        for ( i = 0; i < route.nServiceLinkCount; i++) {
            info = new rgServiceItemDetailList();
            lineInfo = route.pServiceLink[i].slinkInfo;

            // HTML tags are stripped before the text is shortened below.
            strInfo = naviApp.RemoveHTMLTag(lineInfo.szStringText);

            if (strInfo != null) {
                String onTo = "방면";
                String onToPattern = onTo;
                // Language 0 looks for the Korean direction word, and any other language looks for
                // "onto" as a whole word.
                if (ANaviApplication.getAppSettingInfo().m_nDefaultLanguage != 0) {
                    onTo = "onto";
                    onToPattern = "\\bonto\\b";
                }

                // The guidance text is cut at the direction word and the word is put back. "Main
                // St onto Route 9" becomes "Main St  onto". split takes a regex, and the English
                // word only matches as a whole word.
                if (strInfo.contains(onTo)) {
                    String[] result = strInfo.split(onToPattern, 2);
                    if (result.length > 1)
                        strInfo = result[0] + " " + onTo;
                }
            }

            info.setTxtInfoName(strInfo);
            info.setTbtCode(lineInfo.nType);

            // Sub line such as "Dist: 980 m | Time: 2" with the minutes label, using the per-link
            // formatters.
            info.setSubInfo(String.format("Dist: %s | Time: %s", formatDistance(lineInfo.nLength), formatDuration(lineInfo.nTime)));

            // uTime is the sum of link times up to and including this one, so each item carries
            // the elapsed time from the route start.
            uTime += lineInfo.nTime;
            info.setTimeDistInfo(formatDuration(lineInfo.nTime), formatDistance(lineInfo.nLength), uTime);

            // The two temporaries are crossed on read and again on set, so CoordX ends up holding
            // wpGP.x and CoordY holds wpGP.y.
            coordX = Double.toString(route.pServiceLink[i].wpGP.y);
            coordY = Double.toString(route.pServiceLink[i].wpGP.x);
            info.setCoordX(coordY);
            info.setCoordY(coordX);

            summaryItems.add(info);
        }

        return summaryItems;
    }

    /**
     * Same rounding rules as formatTotalDistance, but the unit goes into the returned text and
     * there is no digit grouping, so 250000 m gives "250 km".
     */
    private String formatDistance(int nLength) {
        String strDist;

        // Unit setting 0 is metric. Any other value gives miles or feet.
        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
            if (nLength >= 1000) {
                float dlen = nLength / 1000.0f;
                if (dlen >= 100) {
                    strDist = String.format("%d km", (int) dlen);
                } else if (dlen >= 10) {
                    // From 10 km both branches print whole kilometers, so 12345 m gives "12 km".
                    strDist = String.format("%d km", (int) dlen);
                }  else {
                    strDist = String.format("%.1f km", dlen);
                }
            } else {
                if ((nLength <= 0))
                    nLength = 0;

                // Below 1000 m, 987 gives "980 m" and zero or negative gives "0 m".
                if (nLength >= 10)
                    nLength = nLength - (nLength % 10);
                strDist = String.format("%d m", nLength);
            }
        } else {
            // 5000 m gives "3.11 mi", and 15000 m gives "9.3 mi".
            if (nLength >= 300) {
                float dlen = nLength / 1000.0f;
                // 구간 판정은 km 값 기준
                if (dlen >= 100) {
                    strDist = String.format("%d mi", (int) (dlen * 0.6214f));
                } else if (dlen >= 10) {
                    strDist = String.format("%.1f mi", dlen * 0.6214f);
                } else {
                    strDist = String.format("%.2f mi", dlen * 0.6214f);
                }
            } else {
                if ((nLength <= 0))
                    nLength = 0;

                if (nLength >= 10)
                    nLength = nLength - (nLength % 10);

                // 256 m is rounded down to 250 and gives "820 ft".
                float dlen = nLength * 3.28084f;
                strDist = String.format("%d ft", (int) dlen);
            }
        }

        return strDist;
    }
}
