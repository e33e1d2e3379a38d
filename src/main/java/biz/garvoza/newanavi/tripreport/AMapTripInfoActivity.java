/*
 * Shows a trip report that compares the planned route with the distance and time actually driven,
 * and draws the trip on a summary map. When the map reports ready, onMapReady sets the route line
 * color, schedules the progress dialog, and starts waitDialogTask, which polls until that dialog
 * is showing. It then runs showTripInfoMapView, which loads the trip session into the map,
 * animates to a fitted level and position, and reads the stored trip JSON into tripData. That
 * method fills in the real totals and goal details, refreshes the labels, and writes the updated
 * JSON back into the same trip file. A RESULT_FINISH broadcast makes the screen finish on its next
 * resume, and leaving the screen broadcasts TRIPINFO_FINISH.
 */
package biz.garvoza.newanavi.tripreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.manager.AMapPositionManager;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AMapTripInfoActivity extends AMapBaseActivity {
    public static final String TAG = "AMAP";

    private static Typeface fontTypeface;
    /**
     * Static, so it holds the most recently created instance; updateMenuLanguage reads string
     * resources through it, and onCreate builds the progress dialog with it.
     */
    private static Context activityContext;
    private ANaviApplication naviApp;

    private boolean isPortrait = false;

    private SpotsDialog progressDialog;
    private TextView firstRouteTextView;
    private TextView realRouteTextView;
    private TextView poiSearchTextView;
    private Button cancelButton;
    private TextView tripDistInfoView;
    private TextView tripTimeInfoView;
    private TextView firstRouteDistView;
    private TextView firstRouteTimeView;
    private TextView realRouteDistView;
    private TextView realRouteTimeView;

    /**
     * Set by resultFinishReceiver while the activity may be in the background, and consumed in
     * onResume, so the finish happens when the screen comes back.
     */
    private boolean finishRequested = false;

    /**
     * Reset in onCreate and set only by onUpdateMapStatus when the map reports status 2.
     */
    private boolean mapStatusReached = false;

    public OnFatosMapListener onFatosMapListener = null;

    private MapAnimation mapAnimation = new MapAnimation();

    /**
     * One-element arrays act as out parameters for the native calls; fitPosBuf receives two
     * coordinates, which are passed in index order to setMapWGS84.
     */
    private double[] wgsLonBuf = new double[1];
    private double[] wgsLatBuf = new double[1];
    private float[] fitLevelBuf = new float[1];
    private double[] fitPosBuf = new double[2];

    /**
     * Only records the request; calling finish is left to onResume.
     */
    BroadcastReceiver resultFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("RESULT_FINISH")) {
                finishRequested = true;
            }
        }
    };

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler delayHandler = new Handler();

    /**
     * Re-posts itself every 100 ms until the dialog is showing, then builds the trip view and
     * dismisses the dialog. Any exception dismisses the dialog and stops the polling, and
     * onDestroy removes a pending run.
     */
    private final Runnable waitDialogTask = new Runnable() {
        public void run() {
            try{
                if (progressDialog != null && progressDialog.isShowing()){
                    showTripInfoMapView();
                    progressDialog.dismiss();
                }
                else {
                    delayHandler.postDelayed(waitDialogTask,100);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (progressDialog != null) progressDialog.dismiss();
            }
        }
    };

    private tripUserData tripData = new tripUserData();

    /**
     * Draws pin image type 5 at the selected start flag and type 6 at the destination; nothing is
     * drawn while no listener is set.
     */
    public void DrawStartNGoalFlag()
    {
        if( onFatosMapListener != null )
        {
            onFatosMapListener.onMapDrawPinImg(AMapPositionManager.getSelectStartFlagLonX(), AMapPositionManager.getSelectStartFlagLatY(), 5);
            onFatosMapListener.onMapDrawPinImg( AMapPositionManager.getDestLongX(), AMapPositionManager.getDestLatY(), 6);
        }
    }

    /**
     * Runs on the main looper after delayTime milliseconds and shows the dialog only if it is not
     * already showing; exceptions inside the runnable are swallowed.
     */
    public void displayWaitProgress(long delayTime)
    {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    if (progressDialog != null && progressDialog.isShowing()){
                    }
                    else {
                        progressDialog.show();
                        progressDialog.showProgress(false);
                    }
                } catch (Exception e) {
                }
            }
        }, delayTime);
    }

    /**
     * Reached from the back key, the cancel button and any orientation change; the broadcast and
     * transition run after the base class has handled the back press.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent();
        intent.setAction("TRIPINFO_FINISH");
        sendBroadcast(intent);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * A change to either landscape or portrait closes the screen through onBackPressed; isPortrait
     * is updated only after that call.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                onBackPressed();
                Log.d(TAG, "가로");
                isPortrait = false;
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                Log.d(TAG, "세로");
                onBackPressed();
                isPortrait = true;
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(true);
        setContentView(R.layout.amap_tripinfo);

        activityContext = this;
        IntentFilter filter = new IntentFilter();
        filter.addAction("RESULT_FINISH");
        // Registered here and unregistered in onDestroy, so each created instance owns exactly one
        // registration.
        registerReceiver(resultFinishReceiver, filter);

        activityContext = this;
        naviApp = (ANaviApplication)getApplicationContext();
        progressDialog = new SpotsDialog(activityContext, R.style.FatosTripInfo);

        // Orientation values other than landscape or portrait leave isPortrait at its initial
        // false.
        int orientation = getResources().getConfiguration().orientation;
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;
        }

        mapStatusReached = false;

        poiSearchTextView = (TextView)findViewById(R.id.poi_search_text_view);
        realRouteTextView = findViewById(R.id.txt_real_route);
        firstRouteTextView = findViewById(R.id.txt_first_route);

        cancelButton = (Button)findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tripDistInfoView = (TextView)findViewById(R.id.txt_trip_distinfo);
        tripDistInfoView.setTypeface(null, Typeface.BOLD);
        // Returning true consumes every touch on this label, so touches do not reach views beneath
        // it.
        tripDistInfoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        tripTimeInfoView = (TextView)findViewById(R.id.txt_trip_timeinfo);
        tripTimeInfoView.setTypeface(null, Typeface.BOLD);
        tripTimeInfoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.getAction();

                return true;
            }
        });

        realRouteDistView = findViewById(R.id.txt_real_route_totaldist);
        realRouteTimeView = findViewById(R.id.txt_real_route_totaltime);
        firstRouteDistView = findViewById(R.id.txt_first_route_totaldist);
        firstRouteTimeView = findViewById(R.id.txt_first_route_totaltime);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(resultFinishReceiver);
        delayHandler.removeCallbacks(waitDialogTask);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Finishes here when RESULT_FINISH arrived while the activity was not in the foreground;
        // the flag is cleared first so the finish happens once.
        if(finishRequested) {
            finishRequested = false;
            finish();
        }
        // Re-reads the label strings on every resume so they follow the current app language.
        updateMenuLanguage();
    }

    /**
     * Every call refreshes the WGS84 map position into wgsLonBuf and wgsLatBuf, whatever the
     * status value.
     */
    public void onUpdateMapStatus(int nStatus) {
        if (nStatus == 2) {
            mapStatusReached = true;
        }

        NativeNavi.nativeMapGetPosWGS84(ANaviApplication.m_MapRouteSummaryHandle, wgsLonBuf, wgsLatBuf);
    }

    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        super.setFinishOnTouchOutside(finish);
    }

    /**
     * Walks the view tree depth first and gives every TextView at any depth fontTypeface;
     * non-group children return at once from the recursive call.
     */
    protected void setGlobalFont(View view) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup)view;
                int vgCnt = vg.getChildCount();
                for (int i=0; i<vgCnt; i++) {
                    View v = vg.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView)v).setTypeface(fontTypeface);
                    }
                    setGlobalFont(v);
                }
            }
        }
    }

    public void setOnFatosMapListener(OnFatosMapListener l) {
        this.onFatosMapListener = l;
    }

    /**
     * onFatosMapListener must be set before this runs, because onMapAnimation is called on it
     * without a null check.
     */
    public void showTripInfoMapView()
    {
        naviApp.setMapSummaryOption(false);
        naviApp.setMapTripOption(true);

        // The trip file is always path plus name from the application, and the same file is read
        // for user data and then written back at the end.
        NativeNavi.nativeMapSetTripSession(ANaviApplication.m_MapRouteSummaryHandle, naviApp.getCurTripFilePath() + naviApp.getCurTripFileName());

        NativeNavi.nativeMapTripFitLevelPos(ANaviApplication.m_MapRouteSummaryHandle, fitLevelBuf, fitPosBuf);

        mapAnimation.Reset();
        // The target level is the smallest of 1.5 times the fitted level, the fitted level plus 1,
        // and 18.5. For example, 1.5 gives 2.25, 10 gives 11, and 18 gives 18.5.
        float fitLevel = fitLevelBuf[0] * 1.5f;
        if( fitLevel - fitLevelBuf[0] > 1.0f )
            fitLevel = fitLevelBuf[0] + 1.0f;

        if( fitLevel > 18.5f )
            fitLevel = 18.5f;

        mapAnimation.setLevel(fitLevel, fitLevelBuf[0], 2);
        mapAnimation.setMapWGS84(fitPosBuf[0], fitPosBuf[1], 3);

        DrawStartNGoalFlag();

        onFatosMapListener.onMapAnimation(mapAnimation);

        // Get json data
        StringBuffer tsJson = new StringBuffer("");

        int[] nRealTotalDist = new int[1];
        // The native call fills tsJson with the stored user data and nRealTotalDist[0] with the
        // driven distance.
        NativeNavi.nativeGetTripUserData(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName(), tsJson, nRealTotalDist);

        Gson gson = new Gson();

        String strJson = tsJson.toString().trim();

        JsonReader reader = new JsonReader(new StringReader(strJson));
        // Lenient parsing lets Gson accept the native text even where it is not strict JSON.
        reader.setLenient(true);

        // Replaces the previous tripData object entirely with the parsed one.
        tripData = gson.fromJson(reader, tripUserData.class);

        long nRealTime = System.currentTimeMillis();
        // Real driving time is now minus the stored start time in milliseconds, truncated to whole
        // seconds; 5,400,500 ms gives 5400 s.
        long nDiff = nRealTime - tripData.getM_lStartTime();
        int nRealSec = (int)TimeUnit.MILLISECONDS.toSeconds(nDiff);

        tripData.setM_nRealTotalDist(nRealTotalDist[0]);
        tripData.setM_nRealTotalTime(nRealSec);

        tripData.setM_lGoalTime(System.currentTimeMillis());
        tripData.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
        tripData.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
        tripData.setM_fDestLonX(AMapPositionManager.getDestLongX());
        tripData.setM_fDestLatY(AMapPositionManager.getDestLatY());

        // The date uses the default locale, while the goal time below uses a fixed US English
        // locale so the AM/PM marker is always English before it is lowercased. For example, 14:05
        // becomes "02:05 pm".
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        tripData.setM_strDate(strDate);

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a",  new Locale("en", "us"));
        String strGoalTime = sdf.format(calendar.getTime());
        strGoalTime = strGoalTime.replace("AM", "am");
        strGoalTime = strGoalTime.replace("PM", "pm");
        tripData.setM_strGoalTime(strGoalTime);

        int[] nCoreColor = new int[2];
        int[] nOutlineColor = new int[2];

        // Both color arrays use opaque yellow-green at index 0 and opaque black at index 1.
        nCoreColor[0] = Color.argb(255, 186, 240, 0);
        nCoreColor[1] = Color.argb(255, 0, 0, 0);

        nOutlineColor[0] = Color.argb(255, 186, 240, 0);
        nOutlineColor[1] = Color.argb(255, 0, 0, 0);

        NativeNavi.nativeMapSetTriplineColor(nCoreColor, nOutlineColor);

        // Refreshes the labels from the new tripData before it is saved.
        updateMenuLanguage();

        // Java Object to JSON
        String json = gson.toJson(tripData);
        // Opens the same trip file as a session, stores the serialized tripData in it, and closes
        // the session to pair with the open.
        long tripSessionID = NativeNavi.nativeOpenTripSession(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName());
        NativeNavi.nativeSaveTripSessionUserData(tripSessionID, json);
        NativeNavi.nativeCloseTripSession(tripSessionID);
    }

    /**
     * Each gap label shows the absolute difference, planned minus real, followed by a word chosen
     * by its sign. For example, a planned 12000 m and a real 12500 m give -500, which is shown as
     * "500 m" plus string_tripdistance_express.
     */
    public void updateMenuLanguage()
    {
        naviApp.updateLanguage();

        poiSearchTextView.setText(activityContext.getResources().getString(R.string.string_tripreport));
        realRouteTextView.setText(activityContext.getResources().getString(R.string.string_triptime_realroute));
        firstRouteTextView.setText(activityContext.getResources().getString(R.string.string_triptime_firstroute));

        // 실주행과 계획주행의 거리 계산
        int nDistGap = tripData.getM_nTotalDist() - tripData.getM_nRealTotalDist();
        if( nDistGap < 0 )
            tripDistInfoView.setText(formatDistance(nDistGap * -1) + " " + activityContext.getResources().getString(R.string.string_tripdistance_express));
        else if( nDistGap > 0 )
            tripDistInfoView.setText(formatDistance(nDistGap) + " " + activityContext.getResources().getString(R.string.string_tripdistance_shorten));
        else
            tripDistInfoView.setText(formatDistance(nDistGap) + " " + activityContext.getResources().getString(R.string.string_tripdistance_same));

        // Time uses the same sign rule with formatTime. For example, a planned 1800 s and a real
        // 2100 s give -300, shown as 5 followed by the minute string.
        int nTimeGap = tripData.getM_nTotalTime() - tripData.getM_nRealTotalTime();
        if( nTimeGap < 0 )
            tripTimeInfoView.setText(formatTime(nTimeGap * -1) + " " + activityContext.getResources().getString(R.string.string_tripdistance_express));
        else if( nTimeGap > 0 )
            tripTimeInfoView.setText(formatTime(nTimeGap) + " " + activityContext.getResources().getString(R.string.string_tripdistance_shorten));
        else
            tripTimeInfoView.setText(formatTime(nTimeGap) + " " + activityContext.getResources().getString(R.string.string_tripdistance_same));

        firstRouteDistView.setText(formatDistance(tripData.getM_nTotalDist()));
        firstRouteTimeView.setText(formatTime(tripData.getM_nTotalTime()));
        realRouteDistView.setText(formatDistance(tripData.getM_nRealTotalDist()));
        realRouteTimeView.setText(formatTime(tripData.getM_nRealTotalTime()));
    }


    /**
     * Under 60 s it shows seconds, below an hour it shows whole minutes with seconds dropped, and
     * beyond that it shows hours plus any remaining minutes. For example, 90 gives 1 min, 3725
     * gives 1 hour 2 min, and 7200 gives 2 hours. Unit strings follow the number with no space.
     */
    private String formatTime(int nTime)
    {
        String strTime = "";

        strTime = String.format("%d" + getResources().getString(R.string.string_sec), nTime);

        if( nTime > 59 )
        {
            int nMin = nTime / 60;
            if( 60 > nMin )
                strTime = String.format("%d" + getResources().getString(R.string.string_min), nMin);
            else {
                int nHour = nMin / 60;
                int nRemainMin = nMin % 60;
                if( nRemainMin == 0 )
                    strTime = String.format("%d" + getResources().getString(R.string.string_hour), nHour);
                else
                    strTime = String.format("%d" + getResources().getString(R.string.string_hour) + "%d" + getResources().getString(R.string.string_min), nHour, nRemainMin);
            }
        }
        return strTime;
    }

    /**
     * A unit setting of 0 gives km and m, and any other value gives mi and ft. Metric shows whole
     * km from 10 km, one decimal from 1 km, and metres rounded down to 10 below that. For example,
     * 12345 gives "12 km", 9870 gives "9.9 km", and 457 gives "450 m".
     */
    private String formatDistance(int nMeter)
    {
        String strDist = "";

        int nDistUnit = ANaviApplication.getAppSettingInfo().m_nDistUnit;

        if( nDistUnit == 0 ) {
            if( nMeter >= 1000 )
            {
                float dist = nMeter / 1000.f;
                if( dist >= 100 )
                    strDist = String.format( "%d km", (int)dist );
                else if( dist >= 10 )
                    strDist = String.format( "%d km", (int)dist );
                else
                    strDist = String.format( "%.1f km", dist );
            }
            else
            {
                int nDist = nMeter;
                if( nDist <= 0 )
                    nDist = 0;
                if( nDist >= 10 )
                    strDist = String.format( "%d m", nDist - (nDist%10) );
                else
                    strDist = String.format( "%d m", nDist );
            }
        }
        else {
            // The imperial branch switches to miles at 300 m. For example, 1500 m gives 0.9321,
            // shown as "0.93 mi", and 257 m is rounded down to 250 and shown as "820 ft". Negative
            // input shows as zero in both branches, and the format follows the default locale's
            // decimal separator.
            if( nMeter >= 300 )
            {
                float dist = nMeter / 1000.f;
                if( dist >= 100 )
                    strDist = String.format( "%d mi", (int)(dist * 0.6214f) );
                else if( dist >= 10 )
                    strDist = String.format( "%.1f mi", dist * 0.6214f );
                else
                    strDist = String.format( "%.2f mi", dist * 0.6214f );
            }
            else
            {
                int nDist = nMeter;
                if( nDist <= 0 )
                    nDist = 0;
                if( nDist >= 10 )
                    strDist = String.format( "%d ft", (int)(( nDist - (nDist%10)) * 3.28084f) );
                else
                    strDist = String.format( "%d ft", (int)(nDist * 3.28084f) );
            }
        }

        return strDist;
    }

    /**
     * Route line index 0 uses the configured route color and index 1 uses black. The dialog is
     * shown after 10 ms and polling starts at 300 ms, so the trip view is built only once the
     * dialog is visible.
     */
    public void onMapReady()
    {
        int[] nCoreColor = new int[2];
        int[] nOutlineColor = new int[2];

        nCoreColor[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
        nCoreColor[1] = Color.argb(255, 0, 0, 0);
        nOutlineColor[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
        nOutlineColor[1] = Color.argb(255, 0, 0, 0);

        NativeNavi.nativeMapSetRoutelineColor( ANaviApplication.m_MapRouteSummaryHandle, 0, nCoreColor, nOutlineColor);

        displayWaitProgress(10);

        delayHandler.postDelayed(waitDialogTask,300);
    }

    public void switchViewMap(boolean isMapMode)
    {
    }

    public interface OnSubMapActivityListener {
        void onMapMoveMode(boolean bMapMove);
    }

    /**
     * Implemented by the host that runs map animations and draws pins for this screen, and
     * installed through setOnFatosMapListener.
     */
    public interface OnFatosMapListener {
        void onMapAnimation(MapAnimation changeMap);
        void onMapDrawPinImg(double dLon, double dLat, int nImgType);
    }
}
