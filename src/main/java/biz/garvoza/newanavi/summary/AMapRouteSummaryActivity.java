/*
 * Shows a computed route before guidance begins: a map with the route line, start and goal pins,
 * and a list of guidance points with total distance, time and arrival date, plus cancel, simulate
 * and start controls. Once the map host calls onMapReady, a progress dialog opens and a delayed
 * runnable waits for it, then showRouteSummaryMapView hands the application's route bytes to the
 * native engine, fits the map, builds the list and sends animations and pins through
 * OnFatosMapListener. With a valid GPS fix the start button blinks and a ten-second countdown
 * starts the journey, and any touch stops both. Cancel and start broadcast RESULT_FINISH, and
 * every live instance of this screen finishes on its next resume.
 */
package biz.garvoza.newanavi.summary;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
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
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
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

public class AMapRouteSummaryActivity extends AMapBaseActivity {

    public static final String TAG			= "AMAP";
    /**
     * Static and set to this in onCreate, so the most recently created instance supplies the
     * resources used by the touch handler, the countdown and updateMenuLanguage.
     */
    private static Context activityContext    = null;

    private Button viewMapButton        = null;
    private Button viewRouteSummaryButton   = null;
    private Button backButton         = null;
    private Button optionButton         = null;
    private Button simulButton          = null;
    private Button cancelButton         = null;
    private Button startButton          = null;
    private TextView titleText          = null;
    private TextView routeOptionTitle     = null;
    private EditText startEditText       = null;
    private EditText goalEditText        = null;
    private TextView totalDistText        = null;
    private TextView totalDistUnitText        = null;
    private TextView totalTimeText        = null;
    private TextView totalDateText        = null;
    /**
     * Main-looper handler used only by displayWaitProgress, so the dialog is always shown on the
     * UI thread.
     */
    private Handler dialogHandler       = new Handler(Looper.getMainLooper());

    private View mapUnderline         = null;
    private View routeSummaryUnderline    =   null;

    private AMapSCFrameLayout mapViewLayout     = null;
    private AMapSCFrameLayout tbtListLayout    = null;

    private SpotsDialog progressDialog    = null;
    private ANaviApplication m_app;
    /**
     * Set from the configuration in onCreate and again in onConfigurationChanged. The tab buttons
     * and underlines are looked up only when this is true at onCreate, so in landscape those
     * fields stay null.
     */
    private boolean portrait            = false;

    /**
     * A single instance is reused: each caller calls Reset before setting level and position, then
     * passes it to the listener.
     */
    private MapAnimation        mapAnimation     = new MapAnimation();
    private Handler             mainHandler         = new Handler(Looper.getMainLooper());
    private boolean             mapMoved        = false;
    /**
     * One-element arrays serve as out parameters for nativeMapGetPosWGS84, which writes the
     * current map centre into them.
     */
    private double[]            mapPosX         = new double[1];
    private double[]            mapPosY         = new double[1];
    public ListView routeSummaryList           = null;
    private rgServiceItemListAdapter    routeListAdapter    = null;
    /**
     * Stays null until buildRouteItems succeeds, so showMapGuidePoint and the list click handler
     * return early before then. When set, the first entry gets the start pin and the last entry
     * gets the goal pin.
     */
    private ArrayList<rgServiceItemDetailList>    routeItems          = null;
    /**
     * Out parameters for nativeMapRouteLineFitLevelPosOld: fitLevel[0] receives the level that
     * fits the whole route, and fitPos[0] and fitPos[1] receive the position passed to
     * setMapWGS84.
     */
    private float[]                 fitLevel        = new float[1];
    private double[]                fitPos          = new double[2];
    /**
     * Static, so the blinking animator and the countdown outlive the instance that made them. That
     * is why onCreate and every restart cancel any previous one before creating a new one.
     */
    private static ObjectAnimator startAnimator = null;
    private static AutoRGStartTimer autoStartTimer    = null;
    private LinearLayout zoomLayout             = null;
    private SlidrConfig slidrConfig  = null;
    /**
     * Reused for every start: saveTripSession overwrites its fields and serializes it to JSON for
     * the native trip session.
     */
    private tripUserData tripData = new tripUserData();

    /**
     * Must be set through setOnFatosMapListener before showMapGuidePoint or
     * showRouteSummaryMapView runs, because both call it without a null check.
     */
    public OnFatosMapListener       onFatosMapListener  = null;

    public AMapRouteSummaryActivity() {
    }

    /**
     * Implemented by whoever registers through setOnFatosMapListener. This activity prepares the
     * MapAnimation and pin requests and the implementer carries them out on the map. The int picks
     * the pin image.
     */
    public interface OnFatosMapListener {
        void onMapAnimation(MapAnimation _mapAnimation);
        void onMapDrawPinImg( double dCoordX, double dCoordY, int IMG_PIN_Index );
    }

    public interface OnSubMapActivityListener {
        void onMapMoveMode(boolean moveMode);
    }

    protected void setGlobalMapFont(View root) {

    }

    protected void setGlobalFont(View root) {

    }

    protected void setNanumBoldFont(View root) {

    }

    protected void setNanumLightFont(View root) {

    }

    /**
     * Parses a decimal integer string and regroups its digits with the pattern "#,###". For
     * example, "1234" becomes "1,234" under an English locale. Input that is not an integer throws
     * NumberFormatException.
     */
    public static String Comma_won(String Money)
    {
        int si=Integer.parseInt(Money);
        DecimalFormat nf=new DecimalFormat("#,###");

        return nf.format(si);
    }


    /**
     * Records the current goal as the last route through m_app.saveLastRouteInfo. The goal's name,
     * address, business names and phone number come from AMapPositionManager. startJourney calls
     * this after stopping any simulation.
     */
    private void SaveLastRouteData(){
        poiDataItemDetailList itemData = new poiDataItemDetailList();

        double goalPosX = AMapPositionManager.getDestLongX();
        double goalPosY = AMapPositionManager.getDestLatY();

        String szGoalPosX = "";
        String szGoalPosY = "";

        // Appending to an empty string gives the Double.toString form, so a longitude of 127.5 is
        // stored as "127.5".
        szGoalPosX += goalPosX;
        szGoalPosY += goalPosY;

        itemData.setPlusCount();

        itemData.setCoordX( szGoalPosX );
        itemData.setCoordY( szGoalPosY );

        itemData.setGoalPosName( AMapPositionManager.getGoalName() );
        itemData.setAddrName( AMapPositionManager.getGoalAddrName() );
        itemData.setLowerBizName( AMapPositionManager.getLowerBizName() );
        itemData.setUpperBizName( AMapPositionManager.getUpperBizName() );
        itemData.setTelNo( AMapPositionManager.getTelNo() );

        m_app.saveLastRouteInfo( NativeNavi.getContext(), itemData );
    }


    /**
     * Only sets a flag; the actual finish happens in onResume. Cancel and startJourney send this
     * action and also finish themselves, so the flag is what makes any other live instance of this
     * screen close when it returns to the front.
     */
    BroadcastReceiver resultFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("RESULT_FINISH")) {
                finishRequested = true;
            }

        }
    };

    private boolean finishRequested = false;

    /**
     * Runs before any child view sees the event, so any touch on the screen, including a tap on
     * the start button, stops the blinking and the auto-start countdown and restores the plain
     * label.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The two leading spaces match the idle label used elsewhere; the countdown replaces it
        // with the label plus the remaining seconds in parentheses.
        startButton.setText("  " + activityContext.getResources().getString(R.string.string_startjourney));
        if(startAnimator != null){
            startAnimator.cancel();
        }
        if(autoStartTimer != null){
            autoStartTimer.cancel();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * After nDelay milliseconds on the main looper, shows the dialog unless it is already up, and
     * calls showProgress(false). Exceptions are swallowed. waitDialogRunnable polls isShowing, so
     * the summary is not built until this has run.
     */
    public void displayWaitProgress( long nDelay ){
        dialogHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    if ( progressDialog != null && progressDialog.isShowing() )
                    {

                    }else{
                        progressDialog.show();
                        progressDialog.showProgress( false );
                    }

                }catch(Exception e){

                }
            }
        }, nDelay);
    }

    /**
     * Uses the goal field's window token, so it needs onCreate to have run first.
     */
    public void hideKeyBoard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Hide the soft keyboard
        imm.hideSoftInputFromWindow(goalEditText.getWindowToken(), 0);
    }

    /**
     * Always returns RESULT_OK and finishes with the right-slide transition. The branch below runs
     * only while m_bSelectStartRG is false, that is, before startJourney set it. It drops the
     * pending route, resets the map options and speed, then opens the quick search screen.
     */
    @Override
    public void onBackPressed() {

        super.onBackPressed();

        Intent returnIntent = new Intent();
        setResult(Activity.RESULT_OK,returnIntent);
        finish();

        overridePendingTransition(R.anim.right_in, R.anim.right_out);

        if( !ANaviApplication.m_bSelectStartRG ){
            ANaviApplication.m_bNewRouteSummary = false;
            ANaviApplication.m_bSelectStartRG = false;

            NativeNavi.nativeCancelRoute();

            // The simulate-mode check must come before setSimulateMode(false) below; otherwise it
            // would always read false and guidance would restart even after a simulation.
            if ( !m_app.IsSimulateMode()  )
                NativeNavi.nativeStartRouteGuidance();

            m_app.setMainMapOption(false, false, false, false);
            m_app.setSimulateMode( false );
            m_app.m_nCurrentSpeed = 0;

            // Started for result with request code 1, using the same slide transition as the
            // finish above.
            Intent i = new Intent(activityContext, AMapNewQuickSearchActivity.class );
            startActivityForResult(i, 1);
            overridePendingTransition(R.anim.right_in, R.anim.right_out);

        }


    }


    /**
     * Only updates the portrait flag. The views that onCreate looked up for the starting
     * orientation are left as they were.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        int nOrientation = newConfig.orientation;
        switch(nOrientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                // Logs the new orientation before storing it.
                Log.d(TAG,"세로");
                portrait = true;
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d(TAG,"가로");
                portrait = false;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routesummary);
        activityContext = this;

        // A countdown left by an earlier instance would otherwise still fire and call startJourney
        // on that instance.
        if( startAnimator != null ){
            startAnimator.cancel();
        }

        if( autoStartTimer != null ){
            autoStartTimer.cancel();
        }

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter intentFilter = new IntentFilter("RESULT_FINISH");
        registerReceiver(resultFinishReceiver, intentFilter);

        zoomLayout = (LinearLayout)findViewById( R.id.layout_zoom );
        // The zoom controls slide out after 5 seconds unless onUpdateMapStatus reschedules this
        // runnable.
        mainHandler.postDelayed(hideZoomRunnable, 5000);

        activityContext = this;
        m_app = (ANaviApplication)getApplicationContext();

        // Created here so that it exists before onMapReady calls displayWaitProgress.
        progressDialog = new SpotsDialog(activityContext, R.style.FatosRouttingSummary);

        //시스템 락 해제
        setDismissKeyguard( activityContext );

        // The orientation must be known before the branch below, which decides whether the map and
        // list share the screen or are switched by tabs.
        int nOrientation = getResources().getConfiguration().orientation;
        switch(nOrientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                portrait = true;
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                portrait = false;
                break;
        }

        mapMoved = false;

        mapViewLayout = (AMapSCFrameLayout)findViewById( R.id.layout_routesummary_mapview );

        mapViewLayout.setVisibility( View.VISIBLE );

        tbtListLayout = (AMapSCFrameLayout)findViewById(R.id.layout_routesummary_tbtlist );
        // In portrait the map tab starts selected and the list is hidden; in landscape both
        // layouts are visible and no tab views are looked up.
        if(portrait) {
            tbtListLayout.setVisibility( View.GONE );

            viewMapButton = (Button)findViewById(R.id.btn_view_map);
            viewMapButton.setTextColor(getResources().getColor(R.color.fatos_tabselected_color));
            viewMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchViewMap(true);
                }
            });
            viewRouteSummaryButton = (Button)findViewById(R.id.btn_view_routesummary);
            viewRouteSummaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchViewMap(false);
                }
            });
            mapUnderline = findViewById(R.id.enable_underline_view_map);
            mapUnderline.setVisibility(View.VISIBLE);

            routeSummaryUnderline = findViewById(R.id.enable_underline_routesummary);
            routeSummaryUnderline.setVisibility(View.GONE);

        } else {
            tbtListLayout.setVisibility( View.VISIBLE );
        }

        backButton = (Button)findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( startAnimator != null ){
                    startAnimator.cancel();
                }

                onBackPressed();
            }
        });

        // Any countdown is already cancelled by dispatchTouchEvent, which sees the tap before this
        // listener. If a new summary is pending, the route is dropped the same way as on back. The
        // broadcast then closes this screen and any other instance.
        cancelButton = (Button)findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if( startAnimator != null ){
                    startAnimator.cancel();
                }

                if( m_app.m_bNewRouteSummary ){

                    m_app.m_bNewRouteSummary = false;
                    m_app.m_bSelectStartRG = false;

                    NativeNavi.nativeCancelRoute();

                    // Checked before setSimulateMode(false) for the same reason as in
                    // onBackPressed.
                    if ( !m_app.IsSimulateMode()  )
                        NativeNavi.nativeStartRouteGuidance();

                    m_app.setMainMapOption(false, false, false, false);
                    m_app.setSimulateMode( false );
                    m_app.m_nCurrentSpeed = 0;

                }

                hideKeyBoard();

                Intent returnIntent = new Intent();

                returnIntent.setAction("RESULT_FINISH");
                sendBroadcast(returnIntent);
                finish();
            }
        });

        // Clears the EV simulation flag and broadcasts MAIN_MENU_RESULT_SIMUL_START. The route
        // state and the new-summary flag are left untouched for whoever receives that broadcast.
        simulButton = (Button)findViewById(R.id.btn_routesimul);
        simulButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                m_app.m_bIsEVSimulMode = false;

                Intent returnIntent = new Intent();
                returnIntent.setAction("MAIN_MENU_RESULT_SIMUL_START");
                sendBroadcast(returnIntent);
                finish();
            }
        });

        startButton = (Button)findViewById(R.id.btn_routestart);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startJourney();

            }
        });

        totalDistText = (TextView)findViewById(R.id.txt_total_dist);
        totalDistUnitText = (TextView)findViewById(R.id.txt_total_distkm);
        totalTimeText = (TextView)findViewById(R.id.txt_total_time);
        titleText = (TextView)findViewById(R.id.poi_search_text_view);
        routeOptionTitle = (TextView)findViewById(R.id.title_route_option);
        totalDateText = (TextView)findViewById(R.id.txt_total_date);

        // Only shows a toast; no route option is changed.
        optionButton = (Button)findViewById(R.id.btn_routeoption);
        optionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FatosToast.ShowFatosYellow(getResources().getString(R.string.string_preparingtheservice));

            }
        });

        // Disabled, so it only displays the goal name. Its editor listener consumes search, send
        // and done actions.
        goalEditText = (EditText)findViewById(R.id.poiname_edit_text);
        goalEditText.setEnabled( false );
        goalEditText.setText( AMapPositionManager.getGoalName() );
        goalEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        goalEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        goalEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        goalEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_DONE);
            }
        });



        startEditText = (EditText)findViewById(R.id.poiname_start_edit_text);
        startEditText.setEnabled( false );
        startEditText.setClickable( false );
        // getStartName must not return null here. The placeholder "Start" is replaced by the
        // address reverse-geocoded from the current position (latitude first). An empty name
        // becomes a fixed current-location label. The stored name is updated before it is shown.
        if( AMapPositionManager.getStartName().equals( "Start" )){
            AMapPositionManager.setStartName( AMapGoogleSearchUtil.getAddress( AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX() ) );
        }else if( AMapPositionManager.getStartName().equals( "" )){
            AMapPositionManager.setStartName( "현위치" );
        }
        startEditText.setText(AMapPositionManager.getStartName());
        startEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        startEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        startEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Returning true consumes every editor action on this disabled field.
        startEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return true;
            }
        });

        Resources res = getResources();
        // Colors for the slide-to-close effect. Closing is limited to an edge strip 32 dp wide and
        // completes on a fling faster than 2400 or a drag past a distance threshold of 0.25.
        int slidrPrimaryColor = res.getColor(R.color.primaryDark);
        int slidrSecondaryColor = res.getColor(R.color.red_500);

        // Attach the Slidr Mechanism to this activity, and set the colors.
        slidrConfig = new SlidrConfig.Builder()
                .primaryColor(slidrPrimaryColor)
                .secondaryColor(slidrSecondaryColor)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .edge(true)
                .touchSize(AMapUtil.dpToPx(this, 32f))
                .build();

        Slidr.attach(this, slidrConfig);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Every pending runnable is removed so that none touches views or restarts a countdown
        // after the screen is gone.
        unregisterReceiver(resultFinishReceiver);
        mainHandler.removeCallbacks(hideZoomRunnable);
        mainHandler.removeCallbacksAndMessages(null);
        gpsHandler.removeCallbacks(gpsCheckRunnable);
        gpsHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacks(waitDialogRunnable);
        // The auto start countdown ends with the screen, or it starts the journey after a
        // simulation, a cancel or back.
        if( startAnimator != null ){
            startAnimator.cancel();
        }
        if( autoStartTimer != null ){
            autoStartTimer.cancel();
        }

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    @Override
    protected void onResume() {

        super.onResume();

        // Consumes the flag set by resultFinishReceiver, so a finish broadcast received while
        // paused takes effect on return.
        if(finishRequested) {
            finishRequested = false;
            finish();
        }

        // Runs on every resume, so a language change made elsewhere is applied. It also resets the
        // start label.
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
     * On status 2 it marks the map as moved. In every case it reads the map centre into
     * mapPosX/mapPosY, shows the zoom controls if they are hidden, and restarts the 5-second hide
     * timer. removeCallbacksAndMessages(null) clears everything queued on mainHandler, not just
     * the hide runnable.
     */
    public void onUpdateMapStatus(int status) {
        switch( status ) {
            case 2:
                mapMoved = true;

                break;
        }

        NativeNavi.nativeMapGetPosWGS84( m_app.m_MapRouteSummaryHandle, mapPosX, mapPosY );

        if( zoomLayout.getVisibility() == View.INVISIBLE ){
            animateZoomLayout(true);
        }

        mainHandler.removeCallbacks(hideZoomRunnable);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(hideZoomRunnable, 5000);
    }

    public void showMapGuidePoint( int nMapRouteServiceLine, boolean fromSelect )
    {
        // -1 means no row is selected. Any other index must be within routeItems or get throws.
        if( nMapRouteServiceLine == -1 )
            return;

        if( routeItems == null ){
            return;
        }

        // A list tap passes mode 2 to setMapWGS84; any other caller passes 3.
        int fromStartMode = 0;
        if( fromSelect ){
            fromStartMode = 2;
        }else{
            fromStartMode = 3;
        }

        mapAnimation.Reset();
        mapAnimation.setLevel( 4, 0.6f, 2 );
        mapAnimation.setMapWGS84( Double.parseDouble( routeItems.get( nMapRouteServiceLine ).getCoordX().toString() ) , Double.parseDouble( routeItems.get( nMapRouteServiceLine ).getCoordY().toString() ), fromStartMode );

        // The camera animation is sent before the pin, and both use the row's stored coordinate
        // strings parsed back to doubles.
        onFatosMapListener.onMapAnimation(mapAnimation);

        onFatosMapListener.onMapDrawPinImg( Double.parseDouble( routeItems.get( nMapRouteServiceLine ).getCoordX().toString() ), Double.parseDouble( routeItems.get( nMapRouteServiceLine ).getCoordY().toString() ), 7 );


        m_app.setMapSummaryOption(true);
        m_app.setMapTripOption( false );
    }

    public void setOnFatosMapListener( OnFatosMapListener onListener){
        this.onFatosMapListener = onListener;
    }

    public void onMapReady(){
        int[] routealtColor = new int[2];
        int[] routeColor = new int[2];

        // Both the main and the alternative route line use the user's route color as the first
        // entry and opaque black as the second.
        routeColor[ 0 ] = m_app.getAppSettingInfo().m_nRouteColor;
        routeColor[ 1 ] = Color.argb( 255, 0, 0 ,0 ); // a r g b
        routealtColor[ 0 ] = m_app.getAppSettingInfo().m_nRouteColor;
        routealtColor[ 1 ] = Color.argb( 255, 0, 0 ,0 ); // a r g b


        NativeNavi.nativeMapSetRoutelineColor( m_app.m_MapRouteSummaryHandle, 0, routeColor, routealtColor );


        // waitDialogRunnable re-posts itself every 100 ms until the dialog shows, so the 300 ms
        // delay is only the earliest moment the route is built.
        displayWaitProgress( 10 );// 경로요약 다이얼로그, 경로정보가 세팅 완료 될때까지 지연
        // 지연 이후에 경로 데이터 설정후 경로 탐색하여 화면에 Draw
        delayHandler.postDelayed(waitDialogRunnable, 300);
    }

    public void showRouteSummaryMapView(){

        boolean routeView = false;

        if( m_app.m_bNewRouteSummary ){
            routeView = applyRouteData( m_app.getRouteData(), m_app.getRouteDataIsLocal() );
            NativeNavi.nativeMapRouteLineFitLevelPosOld( m_app.m_MapRouteSummaryHandle, fitLevel, fitPos );
            NativeNavi.nativeMapSelectRouteLine( m_app.m_MapRouteSummaryHandle, 0 );
            if(startAnimator != null) {
                startAnimator.cancel();
            }

            if(autoStartTimer != null) {
                autoStartTimer.cancel();
            }

            // Clears any earlier GPS poll so that at most one is pending.
            gpsHandler.removeCallbacks(gpsCheckRunnable);
            gpsHandler.removeCallbacksAndMessages(null);

            if(AMapPositionManager.isVaildGPS()){
                // ArgbEvaluator blends each color channel instead of interpolating the packed int,
                // so the text fades white to red and back every 2 seconds, forever, until
                // cancelled.
                startAnimator = ObjectAnimator.ofInt(startButton, "textColor", Color.WHITE, Color.RED);
                startAnimator.setDuration(1000);
                startAnimator.setEvaluator(new ArgbEvaluator());
                startAnimator.setRepeatCount(ValueAnimator.INFINITE);
                startAnimator.setRepeatMode(ValueAnimator.REVERSE);
                startAnimator.start();

                // 10-second countdown with a 1-second tick; onFinish starts the journey.
                autoStartTimer = new AutoRGStartTimer(10000, 1000);
                autoStartTimer.start();
            }else{
                startButton.setText("  " + activityContext.getResources().getString(R.string.string_startjourney));
                // Without a valid fix, the GPS check polls once a second and starts the same
                // countdown when a fix arrives.
                gpsHandler.postDelayed(gpsCheckRunnable, 1000);
            }

        } else {
            NativeNavi.nativeMapRefreshServiceRouteLine( m_app.m_MapRouteSummaryHandle );
            NativeNavi.nativeMapRouteLineFitLevelPosOld( m_app.m_MapRouteSummaryHandle, fitLevel, fitPos );
            NativeNavi.nativeMapSelectRouteLine( m_app.m_MapRouteSummaryHandle, 0 );

            routeView = true;
        }


        if ( routeView ){

            if( ( routeView ) ) {
                mapAnimation.Reset();
                // Starts zoomed in from the fit level by half of it, but by no more than one level
                // and never past 18.5. For example, fit 1.6 gives 2.4; fit 12 gives 18 and is
                // clamped to 13; fit 18 gives 19 and is clamped to 18.5.
                float normalizeScale = fitLevel[0] * 1.5f;
                if( normalizeScale - fitLevel[ 0 ] > 1.0f ){
                    normalizeScale = fitLevel[ 0 ] + 1.0f;
                }
                if( normalizeScale > 18.5f ){
                    normalizeScale = 18.5f;
                }

                mapAnimation.setLevel( normalizeScale, fitLevel[0], 2 );
                mapAnimation.setMapWGS84( fitPos[ 0 ], fitPos[ 1 ], 3 );

                onFatosMapListener.onMapAnimation(mapAnimation);

            }


            // buildRouteItems also fills the total distance, time and arrival date. It returns
            // null when there is no route context or no service link, and then neither pins nor
            // list are set up.
            routeItems = buildRouteItems();

            if( routeItems != null ) {
                // Pin image 5 marks the first service link and image 6 the last.
                onFatosMapListener.onMapDrawPinImg(Double.parseDouble(routeItems.get(0).getCoordX().toString()),
                        Double.parseDouble(routeItems.get(0).getCoordY().toString()),
                        5 );
                onFatosMapListener.onMapDrawPinImg(Double.parseDouble(routeItems.get(routeItems.size() - 1).getCoordX().toString()),
                        Double.parseDouble(routeItems.get(routeItems.size() - 1).getCoordY().toString()),
                        6 );

                routeSummaryList = (ListView)findViewById( R.id.routesummary_list );
                // A new adapter replaces any previous one each time the summary is rebuilt.
                routeListAdapter = new rgServiceItemListAdapter( this, routeItems );
                if( routeItems != null )
                    routeSummaryList.setAdapter( routeListAdapter );
                routeSummaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if( routeItems == null ){
                            return ;
                        }
                        // Selecting a row jumps the map to that point; in portrait it also
                        // switches to the map tab so the jump is visible.
                        showMapGuidePoint( position, true );
                        if(portrait) {
                            switchViewMap(true);
                        }
                    }
                });
                routeSummaryList.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {

                        View currentFirstVisibleItem = routeSummaryList .getChildAt(0);
                        if (currentFirstVisibleItem == null) {
                            return;
                        }
                        // Approximates the scroll offset by assuming every row has the height of
                        // the first visible one. For example, position 3, height 100 and top -40
                        // give 340.
                        int scrollY = -currentFirstVisibleItem.getTop()
                                + routeSummaryList .getFirstVisiblePosition()
                                * currentFirstVisibleItem.getHeight();

                        if (scrollY < lastScrollY) {
                            Log.i("AMAP", "Scroll Up");
                        } else if (scrollY > lastScrollY) {
                            Log.i("AMAP", "Scroll Down");
                            // Scrolling down clears anything queued on scrollHandler.
                            scrollHandler.removeCallbacksAndMessages(null);
                        }
                        lastScrollY = scrollY;
                    }
                });


            }

        }else{
            FatosToast.ShowFatosYellow(activityContext.getResources().getString(R.string.string_getdirectionsfailed));

            finish();
        }
        m_app.setMapSummaryOption(true);
    }

    /**
     * Last offset from the list's scroll listener; it starts at 0.
     */
    private int lastScrollY;
    /**
     * Reports the end of a scroll when the state becomes idle and the last onScroll saw at least
     * one visible item. onScrolling is called on every state change, including the idle one.
     */
    public abstract class OnScrollFinishListener implements AbsListView.OnScrollListener {
        int scrollState;
        int itemCount;

        private boolean isScrollFinished() {
            return itemCount > 0 && scrollState == SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            this.itemCount = visibleItemCount;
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
    }

    private Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * Toggles the zoom controls: hides them if visible, otherwise shows them. It then clears
     * mainHandler, so nothing else queued there survives.
     */
    private final Runnable hideZoomRunnable = new Runnable(){
        @Override
        public void run() {
            if( zoomLayout == null)
                return;
            if( zoomLayout.getVisibility() == View.VISIBLE ){
                animateZoomLayout(false);
            }else{
                animateZoomLayout(true);
            }
            mainHandler.removeCallbacks(hideZoomRunnable);
            mainHandler.removeCallbacksAndMessages(null);
        }
    };

    /**
     * Created without a looper, so it binds to the thread constructing the activity, which is the
     * main thread.
     */
    private Handler delayHandler = new Handler();
    /**
     * This builds the summary view first and dismisses the dialog afterwards, so the dialog stays
     * up for the whole native route work. An exception is logged and the dialog is dismissed.
     */
    private final Runnable waitDialogRunnable = new Runnable(){
        @Override
        public void run() {
            try{
                if ( progressDialog != null && progressDialog.isShowing() )
                {
                    showRouteSummaryMapView();
                    progressDialog.dismiss();

                }else{
                    // Polling stops only when the dialog shows or onDestroy removes this runnable.
                    delayHandler.postDelayed(waitDialogRunnable, 100);
                }

            }catch(Exception e){
                Log.e(TAG, "route summary", e);
                if ( progressDialog != null && progressDialog.isShowing() ) {
                    progressDialog.dismiss();
                }
            }
        }
    };
    private Handler gpsHandler = new Handler(Looper.getMainLooper());
    /**
     * Same start sequence as in showRouteSummaryMapView. The queue is cleared first so that only
     * one check is pending, and the runnable re-posts itself every second until the GPS fix is
     * valid.
     */
    private final Runnable gpsCheckRunnable = new Runnable(){
        @Override
        public void run() {

            gpsHandler.removeCallbacks(gpsCheckRunnable);
            gpsHandler.removeCallbacksAndMessages(null);

            if(AMapPositionManager.isVaildGPS()){
                startAnimator = ObjectAnimator.ofInt(startButton, "textColor", Color.WHITE, Color.RED);
                startAnimator.setDuration(1000);
                startAnimator.setEvaluator(new ArgbEvaluator());
                startAnimator.setRepeatCount(ValueAnimator.INFINITE);
                startAnimator.setRepeatMode(ValueAnimator.REVERSE);
                startAnimator.start();

                autoStartTimer = new AutoRGStartTimer(10000, 1000);
                autoStartTimer.start();
            }else{
                gpsHandler.postDelayed(gpsCheckRunnable, 1000);
            }
        }
    };

    /**
     * Bolds and colors the selected tab and shows only its layout. The tab buttons must exist,
     * which holds only when onCreate ran in portrait. The underlines are switched only in
     * portrait.
     */
    public void switchViewMap(boolean mapView) {

        if(mapView == true) {

            if(portrait) {
                mapUnderline.setVisibility(View.VISIBLE);
                routeSummaryUnderline.setVisibility(View.GONE);
            }

            viewMapButton.setTextColor(getResources().getColor(R.color.fatos_tabselected_color));

            Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            Typeface normalTypeFace = Typeface.defaultFromStyle(Typeface.NORMAL);
            viewMapButton.setTypeface(boldTypeface);

            viewRouteSummaryButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));
            viewRouteSummaryButton.setTypeface(normalTypeFace);

            mapViewLayout.setVisibility( View.VISIBLE );
            tbtListLayout.setVisibility( View.GONE );
        }
        else {
            if(portrait) {
                mapUnderline.setVisibility(View.GONE);
                routeSummaryUnderline.setVisibility(View.VISIBLE);
            }

            viewMapButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));

            Typeface boldTypeface = Typeface.defaultFromStyle(Typeface.BOLD);
            Typeface normalTypeFace = Typeface.defaultFromStyle(Typeface.NORMAL);
            viewMapButton.setTypeface(normalTypeFace);

            viewRouteSummaryButton.setTextColor(getResources().getColor(R.color.fatos_tabselected_color));
            viewRouteSummaryButton.setTypeface(boldTypeface);

            mapViewLayout.setVisibility( View.GONE );
            tbtListLayout.setVisibility( View.VISIBLE );
        }
    }

    public void updateMenuLanguage() {
        // Must run first so that the getString calls below return text in the current language.
        m_app.updateLanguage();

        titleText.setText(activityContext.getResources().getString(R.string.string_routesummary));
        routeOptionTitle.setText(activityContext.getResources().getString(R.string.string_optimal));
        optionButton.setText(activityContext.getResources().getString(R.string.string_option));
        simulButton.setText(activityContext.getResources().getString(R.string.string_simulation));
        // Also clears a countdown suffix; the next tick writes it again.
        startButton.setText("  " + activityContext.getResources().getString(R.string.string_startjourney));
        startEditText.setHint(activityContext.getResources().getString(R.string.string_currentlocation));
        goalEditText.setHint(activityContext.getResources().getString(R.string.string_entersearchname));
        if(portrait) {
            viewMapButton.setText(activityContext.getResources().getString(R.string.string_map));
            viewRouteSummaryButton.setText(activityContext.getResources().getString(R.string.string_list));
        }
    }


    /**
     * Reached from the start button and from the countdown's onFinish. saveTripSession reads route
     * context 0, so route data must already be applied. A running simulation is stopped before the
     * last route is saved and the selected line is applied. The broadcast then closes every
     * instance of this screen.
     */
    private void startJourney(){
        saveTripSession();

        m_app.m_bNewRouteSummary = false;
        m_app.m_bSelectStartRG = true;

        m_app.m_bStartPoiPosition = false;
        m_app.m_bStartSetMode = false;

        m_app.setMainMapOption(true, true, true, false);

        hideKeyBoard();

        if( m_app.IsSimulateMode() ){
            m_app.setSimulateMode( false );
            NativeNavi.nativeStopSimulation();
        }

        SaveLastRouteData();

        NativeNavi.nativeMapApplySelectRouteLine( m_app.m_MapRouteSummaryHandle, 0 );

        Intent returnIntent = new Intent();

        returnIntent.setAction("RESULT_FINISH");
        sendBroadcast(returnIntent);
        finish();
    }


    /**
     * Inner class: it writes to this activity's start button and, at the end, calls startJourney
     * on the instance that created it.
     */
    public class AutoRGStartTimer extends CountDownTimer{

        public AutoRGStartTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole remaining seconds by integer division; for example, 7400 ms gives "(7)".
            startButton.setText( activityContext.getResources().getString(R.string.string_startjourney) + "(" + (millisUntilFinished / 1000) + ")" );
        }

        @Override
        public void onFinish() {
            startButton.setText( "  " + activityContext.getResources().getString(R.string.string_startjourney) );
            if(startAnimator != null){
                startAnimator.cancel();
            }
            startJourney();

        }
    }

    private void saveTripSession() {

        int nRouteLine = 0;
        int nTypeTrip = 0;

        tripData.setM_nTotalDist( m_app.rgData().m_pContext[nRouteLine].nLength );
        tripData.setM_nTotalTime( m_app.rgData().m_pContext[nRouteLine].nTime );

        tripData.setM_nRealTotalDist( 0 );
        tripData.setM_nRealTotalTime( 0 );

        tripData.setM_strStartPosName( AMapPositionManager.getStartName() );
        tripData.setM_strGoalPosName(AMapPositionManager.getGoalName());

        tripData.setM_lGoalTime(0L);

        Calendar cal = Calendar.getInstance();
        // The en-US locale makes the marker "AM" or "PM", so the replacements below work; 14:05
        // becomes "02:05 pm".
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", new Locale("en","us"));
        String currentTime = sdf.format(cal.getTime());
        String finalTime = currentTime.replace("AM","am");
        finalTime = finalTime.replace("PM","pm");
        tripData.setM_strStartTime( finalTime );

        tripData.setM_lStartTime( System.currentTimeMillis() );

        Gson gson = new Gson();
        String data = gson.toJson(tripData);

        m_app.createTrip(false);

        // -1 means no session is open, so nothing is ended or closed.
        if(m_app.m_TripHandle != -1) {
            NativeNavi.nativeTripSessionEnd( m_app.m_TripHandle );
            NativeNavi.nativeCloseTripSession( m_app.m_TripHandle );
        }

        m_app.m_TripHandle = NativeNavi.nativeCreateTripSession( nTypeTrip,
                m_app.getTripTempFilePath() + m_app.getTripTempFileName() );

        NativeNavi.nativeSaveTripSessionUserData( m_app.m_TripHandle, data );

        NativeNavi.nativeTripSessionStart( m_app.m_TripHandle );

    }

    /**
     * Takes seconds and truncates to whole minutes. For example, 45 gives 0 minutes, 3000 gives 50
     * minutes, 3600 gives 1 hour, and 5430 gives 1 hour 30 minutes. The localized unit text is
     * joined onto the format pattern.
     */
    private String formatTime(int nTime)
    {
        String strResult = "";
        int nHour = 0;
        int nMinSeconds = 0;
        String strMin = "";

        if( nTime > 59 )
        {
            nMinSeconds = nTime / 60;
            strMin = String.format("%d" + getResources().getString(R.string.string_min), nMinSeconds);
        }

        // Below 60 minutes only minutes are shown, including 0 for times under a minute.
        if( 60 > nMinSeconds )
        {
            strResult = String.format("%d" + getResources().getString(R.string.string_min), nMinSeconds );
            return strResult;
        }

        nHour = nMinSeconds / 60;
        nMinSeconds = nMinSeconds % 60;

        // Whole hours drop the minute part.
        if( nMinSeconds == 0 )
        {
            strResult = String.format("%d" + getResources().getString(R.string.string_hour), nHour );
            return strResult;
        }

        strResult = String.format("%d" + getResources().getString(R.string.string_hour) + "%d" + getResources().getString(R.string.string_min), nHour, nMinSeconds );

        return strResult;

    }

    // Formats the total route distance and sets the matching unit label.
    private String formatTotalDistance(int nLen){
        // Metric when m_nDistUnit is 0. For example, 2340 m gives "2.3" km, 15700 gives "15",
        // 123456 gives "123", and 1234567 gives "1,234" through Comma_won. Below 1000 m the value
        // is cut to tens (347 gives "340"). Other unit settings switch to miles from 300 m and
        // feet below that.
        String strResult = "";
        float fDist = 0;
        if( m_app.getAppSettingInfo().m_nDistUnit == 0 ){
            if (nLen >= 1000) {

                fDist = 1f * nLen / 1000.0f;

                // Kilometres are truncated, not rounded, in both integer cases.
                if (fDist >= 100.0) {
                    strResult = Comma_won(String.format("%d",
                            (int) fDist));
                } else if (fDist >= 10.0) {
                    strResult = String.format("%d",
                            (int) fDist);
                } else {
                    strResult = String.format("%.1f",
                            fDist);
                }

                totalDistUnitText.setText("km");
            } else {

                // Negative lengths are shown as 0.
                if (nLen <= 0)

                    nLen = 0;

                if (nLen >= 10)

                    strResult = String.format("%d",
                            nLen - (nLen % 10));

                else

                    strResult = String.format("%d",
                            nLen);

                totalDistUnitText.setText("m");
            }
        }else{
            // Miles are km times 0.6214, with the thresholds measured in km. For example, 5000 m
            // gives "3.11", 20000 gives "12.4", and 200000 gives "124".
            if (nLen >= 300) {
                fDist = 1f * nLen / 1000.0f;

                if(fDist >= 100.0){
                    strResult = Comma_won(String.format("%d",
                            (int) (fDist * 0.6214f)));
                }else if(fDist >= 10.0){
                    strResult = String.format("%.1f",
                            fDist * 0.6214f);
                }else{
                    strResult = String.format("%.2f",
                            fDist * 0.6214f);
                }

                totalDistUnitText.setText("mi");
            } else {
                if (nLen <= 0)
                    nLen = 0;

                // Feet are the tens-truncated metres times 3.28084; 250 m gives "820".
                if (nLen >= 10)
                    strResult = String.format("%d",
                            (int) (3.28084f * (nLen - (nLen % 10))));
                else
                    strResult = String.format("%d",
                            (int) (3.28084f * (nLen)));

                totalDistUnitText.setText("ft");
            }
        }
        return strResult;
    }

    /**
     * Maps the route source to an engine index (0, 2 and 3 unchanged, 4 to 6, anything else to 1).
     * It passes the buffered bytes and their size to nativeSetRoute and stores the filled context
     * as the application's route data. It returns false if the engine refuses or anything throws.
     */
    private boolean applyRouteData( ByteArrayOutputStream stream, boolean isLocal){
        int rpEngineIndex = 0;
        boolean bApply = false;

        switch( AMapPositionManager.getRpSource() ){
            case 0:
                rpEngineIndex = 0;
                break;
            case 2:
                rpEngineIndex = 2;
                break;
            case 3:
                rpEngineIndex = 3;
                break;
            case 4:
                rpEngineIndex = 6;
                break;
            default:
                rpEngineIndex = 1;
                break;
        }


        try {
            RgDataContext dataContext = new RgDataContext();

            Log.d("cLog", "java : NativeNavi.nativeSetGRoute #1");


            if( ANaviApplication.getAppSettingInfo().m_nLabTest == 1 || ANaviApplication.getAppSettingInfo().m_nLabTest == 2 ) {
                // On refusal the application's route data is not replaced by this call.
                if( !NativeNavi.nativeSetRoute( rpEngineIndex,
                        true,
                        stream.toByteArray(), stream.size(),
                        dataContext ) ){
                    return bApply;
                }
                Log.d("cLog", "java : NativeNavi.nativeSetGRoute #2");
                m_app.setRgData( dataContext );

                bApply = true;

            }else{
                if( !NativeNavi.nativeSetRoute( rpEngineIndex,
                        true,
                        stream.toByteArray(), stream.size(),
                        dataContext ) ){
                    return bApply;
                }
                Log.d("cLog", "java : NativeNavi.nativeSetGRoute #2");
                m_app.setRgData( dataContext );

                bApply = true;
            }
        }
        catch (Exception e) {
            return bApply;
        }

        return bApply;

    }

    private ArrayList<rgServiceItemDetailList> buildRouteItems(){

        // Each level is checked so that a missing route context yields null instead of an
        // exception.
        if(m_app == null){
            return null;
        }

        if(m_app.rgData() == null){
            return null;
        }

        if(m_app.rgData().m_pContext == null){
            return null;
        }

        if(m_app.rgData().m_pContext[ 0 ] == null){
            return null;
        }

        RouteData mainRouteService      = m_app.rgData().m_pContext[ 0 ];

        String distString = formatTotalDistance(mainRouteService.nLength);
        totalDistText.setText(distString);

        String timeString = formatTime( mainRouteService.nTime );
        totalTimeText.setText(timeString);

        // The arrival date is now plus the route time in seconds; starting at 23:00 with 7200
        // seconds gives the next day's date.
        DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        Date startDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        cal.add(Calendar.SECOND, mainRouteService.nTime);
        Date timeAfter = cal.getTime();
        String dateString = df.format(timeAfter);

        totalDateText.setText(dateString);

        int i = 0;
        ArrayList<rgServiceItemDetailList> serviceItems = new ArrayList<rgServiceItemDetailList>();
        rgServiceItemDetailList guidancePoiListData = new rgServiceItemDetailList();

        // Without service links there is nothing to list. The totals above are already set, but
        // the null return skips the pins and the list.
        if( mainRouteService.nServiceLinkCount < 1 ){
            Assert.assertTrue( true );
            return null;
        }

        // Running sum of link times; links of 60 and 120 seconds store 60 and then 180.
        int totalTimeAddFactor = 0;
        for( i = 0 ; i < mainRouteService.nServiceLinkCount ; ++i ){

            guidancePoiListData = new rgServiceItemDetailList();
            SERVICE_LINK_INFO slinkInfo = mainRouteService.pServiceLink[i].slinkInfo;
            String ontoSubext = m_app.RemoveHTMLTag( slinkInfo.szStringText );
            String ontoJose = "";
            String ontoPattern = "";
            if( ontoSubext != null ){
                // Any non-zero default language uses the English word, matched as a whole word.
                // Language 0 uses the other marker, matched literally.
                if( m_app.getAppSettingInfo().m_nDefaultLanguage != 0 ){
                    ontoJose ="onto";
                    ontoPattern = "\\bonto\\b";
                }else{
                    ontoJose = "방면";
                    ontoPattern = ontoJose;
                }

                // This keeps only the text before the first marker and puts the marker back at the
                // end. For example, "Main St onto Route 1" becomes "Main St " + " onto", so the
                // label reads "Main St  onto". The split uses a regex, and the English marker only
                // matches as a whole word.
                if( ontoSubext.contains(ontoJose) ) {
                    String[] ontoSplit = ontoSubext.split(ontoPattern, 2);
                    if( ontoSplit.length > 1 ) {
                        String strResult = ontoSplit[ 0 ] +
                                " " + ontoJose;
                        ontoSubext = strResult;
                    }
                }
            }
            guidancePoiListData.setTxtInfoName(ontoSubext);
            guidancePoiListData.setTbtCode( slinkInfo.nType );
            String subInfoText = "Dist: %s | Time: %s";
            guidancePoiListData.setSubInfo(String.format( subInfoText,
                    formatDistance( slinkInfo.nLength ),
                    formatTime( slinkInfo.nTime ) ) );
            // Added before the call, so each row's total includes its own link.
            totalTimeAddFactor += slinkInfo.nTime;
            guidancePoiListData.setTimeDistInfo(formatTime( slinkInfo.nTime ), formatDistance(slinkInfo.nLength), totalTimeAddFactor );
            // The two swaps cancel out: coordX ends up holding wpGP.x and coordY holds wpGP.y.
            double posX = mainRouteService.pServiceLink[i].wpGP.y;
            double posY = mainRouteService.pServiceLink[i].wpGP.x;
            String szPosX = Double.toString(posY);
            String szPosY = Double.toString(posX);
            guidancePoiListData.setCoordX( szPosX );
            guidancePoiListData.setCoordY( szPosY );
            serviceItems.add( guidancePoiListData );
        }

        return serviceItems;
    }

    /**
     * Uses the same thresholds as formatTotalDistance, but it puts the unit inside the string,
     * skips digit grouping and leaves the unit label alone. For example, 123456 gives "123 km" and
     * 2340 gives "2.3 km".
     */
    private String formatDistance( int nLen )
    {
        String strResult = "";
        float fDist = 0;

        if( m_app.getAppSettingInfo().m_nDistUnit == 0 ){
            if ( nLen >= 1000 )
            {

                fDist = 1f * nLen / 1000.0f;

                // Both tests reduce to 10 km or more, so those distances are shown as whole km.
                if( fDist >= 100.0
                        || fDist >= 10.0 )
                {
                    strResult = String.format( "%d km", (int)fDist );
                }
                else
                {
                    strResult = String.format( "%.1f km", fDist );
                }

            }
            else
            {

                if( nLen <= 0 )
                    nLen = 0;

                if( nLen >= 10 )

                    strResult = String.format( "%d m", nLen - ( nLen % 10 ) );

                else

                    strResult = String.format( "%d m", nLen );

            }
        }else{
            // From 300 m the value is shown in miles to two, one or no decimals, using the km
            // thresholds 10 and 100.
            if( nLen >= 300 ){
                fDist = 1f * nLen / 1000.0f;

                if( fDist >= 100.0 )
                    strResult = String.format( "%d mi", (int)(fDist * 0.6214f) );
                else if( fDist >= 10.0 )
                    strResult = String.format( "%.1f mi", fDist * 0.6214f );
                else
                    strResult = String.format( "%.2f mi", fDist * 0.6214f );

            }else{
                if( nLen <= 0 )
                    nLen = 0;

                if( nLen >= 10 )
                    strResult = String.format( "%d ft", (int)(3.28084f*(nLen - (nLen % 10))) );
                else
                    strResult = String.format( "%d ft", (int)(3.28084f*(nLen))  );
            }
        }

        return strResult;
    }

    // Slides the zoom controls in (show) or out (hide).
    private void animateZoomLayout( boolean show ){
        Animation animation;
        // Showing makes the layout visible when the slide-in starts; hiding makes it INVISIBLE
        // only when the slide-out ends, so it stays visible while moving.
        if( show ){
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
        }else{
            animation = AnimationUtils.loadAnimation(NativeNavi.getContext(), R.anim.right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // INVISIBLE rather than GONE, because onUpdateMapStatus checks for exactly
                    // INVISIBLE before showing the controls again.
                    zoomLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        // Clearing first lets a new slide replace one still running.
        animation.reset();
        zoomLayout.clearAnimation();
        zoomLayout.startAnimation(animation);
    }

    public void timerDelayUpdateUI( long nDelay, int n, int nCount ){

    }
}
