/*
 * Shows a trip report that compares the planned route's distance and time with what was actually
 * driven. onCreateView binds the views, and onViewCreated stores the context that
 * updateMenuLanguage reads. onResume refreshes the labels from tripData. showTripInfoMapView loads
 * the trip file into the native summary map and builds a zoom-and-pan animation from the fitted
 * level and position. It then parses the trip's user data JSON into tripData, stamps the real
 * distance, elapsed time and goal time, and refreshes the labels again. dismissDialogTask re-posts
 * itself every 100 ms until the loading dialog is showing, then runs showTripInfoMapView and
 * closes the dialog.
 */
package biz.garvoza.newanavi.tripreport;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.util.concurrent.TimeUnit;

public class AMapTripInfoFragment extends AMapRGFragment {

    // LOG
    public static final String TAG = "AMAP";
    /**
     * Held per instance. It is set in onViewCreated and read by
     * updateMenuLanguage, which therefore must not run before the view exists.
     */
    private Context context;

    // Fragment Tag
    public static final String FRAGMENT_TAG = "biz.fatos.AMapTripInfoFragment";

    /**
     * Set from the configuration in onCreateView; any orientation other than portrait or landscape
     * leaves the previous value, false by default.
     */
    private boolean isPortrait = false;

    private ANaviApplication application;

    private TextView titleText;
    private TextView firstRouteLabel;
    private TextView realRouteLabel;

    private Button cancelButton;

    private TextView firstRouteDistText;
    private TextView firstRouteTimeText;

    private TextView realRouteDistText;
    private TextView realRouteTimeText;

    private TextView distanceText;
    private TextView timeText;

    /**
     * Starts with all-zero totals, so an onResume before showTripInfoMapView shows "0 m" and a
     * zero-second time with the "same" strings.
     */
    private tripUserData tripData = new tripUserData();

    /**
     * Out-parameters for nativeMapTripFitLevelPos: one element for the level and two for the
     * position, passed to setMapWGS84 as index 0 then index 1.
     */
    private float[] fitLevel = new float[1];

    private double[] fitPosition = new double[2];

    // Map Animation
    private MapAnimation mapAnimation = new MapAnimation();
    private FatosMapAnimation fatosMapAnimation = null;

    // 실 경로 결과 화면
    private SpotsDialog loadingDialog;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the fragment, so
     * dismissDialogTask runs there.
     */
    private Handler handler = new Handler();
    /**
     * Waits for the dialog rather than acting at once, so the trip map is set up only after the
     * loading dialog has appeared.
     */
    private final Runnable dismissDialogTask = new Runnable() {
        @Override
        public void run()
        {
            try
            {
                // A null or not-yet-showing dialog falls to the else branch, so the task retries
                // instead of giving up.
                if(loadingDialog != null && loadingDialog.isShowing() )
                {
                    showTripInfoMapView();
                    loadingDialog.dismiss();
                }
                else
                {
                    // Re-posts itself every 100 ms with no limit, until the dialog is showing.
                    handler.postDelayed(dismissDialogTask, 100);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    public AMapTripInfoFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.amap_tripinfo, container, false);

        // The cast needs the application class to be ANaviApplication; otherwise a
        // ClassCastException is thrown here.
        application = (ANaviApplication)getContext().getApplicationContext();
        fatosMapAnimation = new FatosMapAnimation(ANaviApplication.m_MapHandle, application);

        // 실 경로 결과 로딩 Dialog
        loadingDialog = new SpotsDialog(getContext(), R.style.FatosTripInfo);

        Configuration info = getResources().getConfiguration();

        switch(info.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;
                break;
        }

        titleText = view.findViewById(R.id.poi_search_text_view);

        realRouteLabel = view.findViewById(R.id.txt_real_route);
        firstRouteLabel = view.findViewById(R.id.txt_first_route);

        cancelButton = view.findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        distanceText = view.findViewById(R.id.txt_trip_distinfo);
        distanceText.setTypeface(null, Typeface.BOLD);
        // Returning true consumes every touch, so touches on this text never reach the views
        // beneath it.
        distanceText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        timeText = view.findViewById(R.id.txt_trip_timeinfo);
        timeText.setTypeface(null, Typeface.BOLD);
        timeText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                motionEvent.getAction();
                return true;
            }
        });

        realRouteDistText = view.findViewById(R.id.txt_real_route_totaldist);
        realRouteTimeText = view.findViewById(R.id.txt_real_route_totaltime);

        firstRouteDistText = view.findViewById(R.id.txt_first_route_totaldist);
        firstRouteTimeText = view.findViewById(R.id.txt_first_route_totaltime);

        setNanumBoldFont(distanceText);
        setNanumBoldFont(timeText);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMenuLanguage();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for updateMenuLanguage, which calls context.getResources() and would fail on a null
        // context if it ran before this point.
        context = getContext();
    }

    public void DrawStartNGoalFlag() {
    }

    // 실 경로 정보 설정 기능
    public void showTripInfoMapView()
    {
        // Trip Report Option 설정
        application.setMapSummaryOption(false);
        // Both map options are set before the trip session is opened on the summary map handle.
        application.setMapTripOption(true);

        // The path and name are joined with no separator, so getCurTripFilePath must already end
        // with one.
        NativeNavi.nativeMapSetTripSession(ANaviApplication.m_MapRouteSummaryHandle, application.getCurTripFilePath() + application.getCurTripFileName());

        // 요약 정보 Default BestView 정보 적용
        NativeNavi.nativeMapTripFitLevelPos(ANaviApplication.m_MapRouteSummaryHandle, fitLevel, fitPosition);

        // Clears the previous animation before the new level and position are set.
        mapAnimation.Reset();

        // The start level is 1.5 times the fitted level, at most one level above it and never
        // above 18.5. For a fit of 10, 15 becomes 11; for 1.5, 2.25 stays; for 18, 19 is capped to
        // 18.5.
        float level = (float) (fitLevel[0]*1.5);
        if(level-fitLevel[0] > 1)
        {
            level = fitLevel[0] + 1;
        }
        if(level >18.5)
        {
            level = 18.5f;
        }

        mapAnimation.setLevel(level, fitLevel[0], 2);
        mapAnimation.setMapWGS84(fitPosition[0], fitPosition[1], 3);

        // Start, Dest 정보 설정
        DrawStartNGoalFlag();

        // 애니메이션 설정
        fatosMapAnimation.setAnimationInfo(ANaviApplication.m_MapRouteSummaryHandle, mapAnimation);

        // 요약 정보 표시
        StringBuffer testDataText = new StringBuffer("");
        int[] realDistance = new int[1];

        // Fills testDataText with the trip's JSON text and realDistance[0] with the distance
        // actually driven.
        NativeNavi.nativeGetTripUserData(application.getCurTripFilePath() + application.getCurTripFileName(), testDataText, realDistance);

        Gson gson = new Gson();
        String testData = testDataText.toString().trim(); // Test Data Json String
        JsonReader reader = new JsonReader(new StringReader(testData));
        // Lenient mode lets Gson accept loosely formed JSON from the native layer; trim removes
        // surrounding whitespace first.
        reader.setLenient(true);
        tripData = gson.fromJson(reader, tripUserData.class);
        // The real time counts from the stored start time to the moment this method runs. A start
        // of 90,000 ms ago gives 90 s, and the goal time is set to now.
        tripData.setM_nRealTotalDist(realDistance[0]);
        tripData.setM_nRealTotalTime((int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - tripData.getM_lStartTime()));
        tripData.setM_lGoalTime(System.currentTimeMillis());

        int[] colorTablePlan1 = new int[2];
        int[] colorTablePlan2 = new int[2];
        // Both colour tables hold the same two colours, index 0 and index 1, and are handed to the
        // native trip-line painter.
        colorTablePlan1[0] = Color.argb(255, 186, 240, 0);
        colorTablePlan1[1] = Color.argb(255, 0, 0, 0);

        colorTablePlan2[0] = Color.argb(255, 186, 240, 0);
        colorTablePlan2[1] = Color.argb(255, 0, 0, 0);

        NativeNavi.nativeMapSetTriplineColor(colorTablePlan1, colorTablePlan2);

        updateMenuLanguage();
    }

    // 언어 설정
    public void updateMenuLanguage() {
        // Needs context and the bound views, so it may only run after onViewCreated; it reads
        // tripData as it stands at that moment.
        application.updateLanguage();

        titleText.setText(context.getResources().getString(R.string.string_tripreport));

        realRouteLabel.setText(context.getResources().getString(R.string.string_triptime_realroute));
        firstRouteLabel.setText(context.getResources().getString(R.string.string_triptime_firstroute));

        // 상단 정보
        int difDist = 0;
        int difTime = 0;

        // Planned minus real. A negative value (real longer) shows its absolute value with the
        // express string, a positive value uses the shorten string, and zero uses the same string.
        // Planned 12,000 and real 12,500 give -500, shown as "500 m".
        difDist = tripData.getM_nTotalDist() - tripData.getM_nRealTotalDist();

        if (difDist < 0) {
            distanceText.setText(formatDistance(difDist*-1)  + " " + context.getResources().getString(R.string.string_tripdistance_express));
        }
        else if (difDist > 0) {
            distanceText.setText(formatDistance(difDist) + " " + context.getResources().getString(R.string.string_tripdistance_shorten));
        }
        else {
            distanceText.setText(formatDistance(difDist) + " " + context.getResources().getString(R.string.string_tripdistance_same));
        }

        // Same rule for seconds. Planned 600 and real 720 give -120, which formatTime shows as 2
        // minutes.
        difTime = tripData.getM_nTotalTime() - tripData.getM_nRealTotalTime();

        if (difTime < 0) {
            timeText.setText(formatTime(difTime*-1) + " " + context.getResources().getString(R.string.string_tripdistance_express));
        }
        else if (difTime > 0) {
            timeText.setText(formatTime(difTime) + " " + context.getResources().getString(R.string.string_tripdistance_shorten));
        }
        else {
            timeText.setText(formatTime(difTime) + " " + context.getResources().getString(R.string.string_tripdistance_same));
        }

        // 하단 정보
        firstRouteDistText.setText(formatDistance(tripData.getM_nTotalDist()));
        // The lower rows show the planned totals beside the real totals, unsigned.
        firstRouteTimeText.setText(formatTime(tripData.getM_nTotalTime()));

        realRouteDistText.setText(formatDistance(tripData.getM_nRealTotalDist()));
        realRouteTimeText.setText(formatTime(tripData.getM_nRealTotalTime()));
    }

    /**
     * Treats the value as metres. From 1000 up it shows km: 10 km and above are truncated to whole
     * km (23,456 gives "23 km"), and below 10 km keep one decimal (5,432 gives "5.4 km"). Below
     * 1000, negatives become 0 and values of 10 or more are cut down to a multiple of 10 (987
     * gives "980 m"). String.format uses the default locale, so the decimal separator follows it.
     */
    private String formatDistance(int dist) {
        String distanceString = "";

        if(dist >= 1000) {
            float fdist = (float)dist / (float)1000;

            if(fdist >= 100){
                distanceString = String.format("%d km", (int)fdist);
            } else if(fdist >= 10){
                distanceString = String.format("%d km", (int)fdist);
            } else {
                distanceString = String.format("%.1f km", fdist);
            }
        }else{
            if(dist <= 0) {
                dist = 0;
            }

            if(dist >= 10){
                int odd = dist % 10;
                dist = dist-odd;
                distanceString = String.format("%d m", dist);
            } else {
                distanceString = String.format("%d m", dist);
            }
        }

        return distanceString;
    }

    /**
     * Treats the value as seconds. Up to 59 it shows seconds. From 60 to 3599 it shows whole
     * minutes (150 gives 2). From 3600 up it shows hours, plus minutes when nonzero (3725 gives 1
     * h 2 min). Negatives stay in seconds. Each unit string becomes part of the format pattern, so
     * a % in it would be read as a format code.
     */
    private String formatTime(int time) {
        String timeString = "";

        timeString = String.format("%d" + getResources().getString(R.string.string_sec), time);

        if(time > 59){
            int restime = time/60;
            if(60 > restime){
                timeString = String.format("%d" + getResources().getString(R.string.string_min), restime);
            }else{
                int htime = restime/60;
                int mtime = restime%60;

                if(mtime == 0) {
                    timeString = String.format("%d" + getResources().getString(R.string.string_hour), htime);
                } else {
                    timeString = String.format("%d" + getResources().getString(R.string.string_hour) + "%d" + getResources().getString(R.string.string_min), htime, mtime);
                }

            }
        }
        return timeString;
    }
}
