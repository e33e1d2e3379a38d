/*
 * Runs the driving overlay drawn over the native map. It wires the zoom, map-mode, search, menu
 * and current-position controls, and as the activity's OnMainActivityListener it turns guidance
 * callbacks into the speed, speed-camera, compass and remaining distance and time displays. A
 * LocationNameThread worker shares one queue with the tasks it posts to the UI thread: the
 * position goes in, the address comes back and is written to addressText. updateTimeNDist also
 * writes addressText, in the phases that routeCheckTask sets by flipping showRemainDist.
 * onCreateView must run before the update methods, since it assigns the views and the app they
 * use; onDestroy cancels pending tasks, stops the worker and drops the shared instance.
 */
package biz.garvoza.newanavi.drive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import biz.garvoza.R;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.mainmenu.AMapQuickRecentNFavoriteFragment;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.tts.ThreadSafeList;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Implements OnMainActivityListener so the activity can push guidance updates here;
 * updateActivityListener registers the fragment again while it is attached.
 */
public class AMapAndoFragment extends AMapRGFragment implements AMapMainActivity.OnMainActivityListener{

    public static final String FRAGMENT_TAG = "biz.fatos.AMapAndoFragment";

    private AMapSpeedTextView speedText;
    private FrameLayout speedWarningLayout;
    private LinearLayout imgLayout;
    private LinearLayout distLayout;
    private LinearLayout camSpeed1Layout;
    private LinearLayout camSpeed2Layout;
    private LinearLayout compassLayout;
    private LinearLayout bottomLayout;
    private LinearLayout zoomLayout;

    /**
     * Package-private, like addressText, app, uiHandler, gpsCheckTask, mapMoveMode and the two map
     * animation fields, because MapMoveUiTask reads them directly.
     */
    ImageButton curPosButton = null;

    private ImageButton cameraButton;
    private ImageButton guganEndButton;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton mapModeButton;
    private ImageButton mainMenuButton;

    private TextView camSpeed1Text;
    private TextView camSpeed2Text;
    private TextView camDistText;
    private TextView guganAvgSpeedText;
    private TextView guganRemainTimeText;
    private LinearLayout guganEndLayout;
    private TextView avgSpeedTitle;
    private TextView osmPart1Text;
    private TextView osmPart2Text;
    private TextView osmPart3Text;

    private TextView fpsText;
    private LinearLayout skmapLayout;

    private ImageButton allSearchButton;

    TextView addressText;

    ANaviApplication app;

    /**
     * Null until onCreateView builds one and again after stopLocationThread drops it; a Thread
     * object can be started only once, so each new view needs a fresh worker.
     */
    private LocationNameThread locationThread = null;
    /**
     * Created on the first start and kept for later workers.
     */
    private AMapGoogleSearchUtil geoUtil = null;
    /**
     * True shows the clock time of arrival and false the time left; tapping addressText flips it.
     */
    private boolean arrivalTimeMode = true;
    /**
     * A separate handler from uiHandler, so the many removeCallbacksAndMessages(null) calls on
     * uiHandler never cancel routeCheckTask. It is bound to the looper of the thread that
     * constructs the fragment.
     */
    private final Handler routeHandler = new Handler();
    /**
     * While this is true, updateTimeNDist leaves addressText alone; routeCheckTask flips it.
     */
    private boolean showRemainDist = true;

    /**
     * A removeCallbacksAndMessages(null) on this handler drops everything pending on it;
     * gpsCheckTask is the only runnable posted to it, here and in MapMoveUiTask.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()); //UI Handler 선언

    /**
     * Worker that turns the current position into an address line. The queue carries two kinds of
     * text message: "xy,lat,lon" asks for a lookup, and "dong,address" carries the result back
     * through the same queue so it can be shown.
     */
    class LocationNameThread extends Thread {

        /**
         * True from the start of run until its loop ends; read through isRunning.
         */
        private boolean threadFlag = false;
        /**
         * Shared by the worker and the UI-thread tasks it posts; both sides push onto it and only
         * the worker pops from it.
         */
        private ThreadSafeList<String> QUE = new ThreadSafeList<String>(-1);

        /**
         * The point whose lookup last succeeded or is in progress; 0,0 means there is none yet,
         * and then the next idle tick asks for a lookup without the distance check. Only the
         * worker writes these two fields.
         */
        private double lat = 0f;
        private double lon = 0f;

        public void closeQueue() {
            QUE.close();
        }

        public boolean isRunning() {
            return threadFlag;
        }

        @Override
        public void run() {
            // Set here, on the worker itself, so isRunning turns true only once run has actually
            // begun.
            threadFlag = true;

            do {
                try {

                    // Waits up to one second; null means nothing arrived within that time.
                    String data = QUE.pop_front_timeout(1000, TimeUnit.MILLISECONDS);
                    if (null == data) {
                        // Idle tick: roughly once a second while no message arrives, the UI thread
                        // is asked to compare the position with the last lookup.
                        queueCurrentPosition();
                    } else {
                        // Split on every comma; an address reaches applyDongName whole, from after
                        // the first comma.
                        String list[] = data.split(",");
                        // Example: "xy,37.5,127.0" splits into three parts. The numbers were built
                        // by double-to-string concatenation, which writes a dot, so parseDouble
                        // reads them back in any locale.
                        if (list[0].equals("xy")) {
                            lat = Double.parseDouble(list[1]);
                            lon = Double.parseDouble(list[2]);

                            // The lookup blocks this worker and not the UI thread; no idle ticks
                            // are posted while it runs.
                            String addr = geoUtil.getAddress(lat, lon);
                            // An empty address resets the point to 0,0, so the next idle tick asks
                            // again at once instead of waiting for a 1 km move. continue jumps to
                            // the loop's exit test.
                            if (addr.isEmpty() || addr.length() == 0) {
                                lat = 0;
                                lon = 0;
                                continue;
                            }

                            // The result goes back through the queue and not straight to the UI,
                            // so it is handled on the next pop, after any message already waiting.
                            String addr_data = "dong," + addr;
                            QUE.push_back(addr_data, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                        } else if (list[0].equals("dong")) {
                            applyDongName(data.substring(data.indexOf(',') + 1));
                        }
                    }
                } catch (InterruptedException e) {

                }
            } while (!QUE.isExit());

            // Cleared once the queue reports exit.
            threadFlag = false;

        }


        /**
         * Great-circle distance by the spherical law of cosines. c is the central angle; each
         * degree of it counts as 60 nautical miles, times 1.1515 statute miles per nautical mile,
         * times 1.609344 km per mile, times 1000. Example: points one degree of latitude apart
         * give 60 × 1.1515 × 1.609344 × 1000 ≈ 111,190 m.
         */
        public double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
            double c = Math.acos(Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) *
                    Math.cos(toRadians(lng1 - lng2)));

            c = toDegrees(c) * 60 * 1.1515 * 1.609344 * 1000.0;

            return c; // returns the distance in meter
        }

        private double toRadians(double deg) {
            return deg * Math.PI / 180;
        }

        private double toDegrees(double rad) {
            return rad * 180 / Math.PI;
        }

        /**
         * The position is read on the UI thread through a posted task. The task gets copies of the
         * worker's lat and lon, so its own changes to them never reach the worker, whose point
         * changes only when the xy message is processed.
         */
        private void queueCurrentPosition() {
            class QueuePositionTask implements Runnable
            {
                public double lat = 0;
                public double lon = 0;

                public void run() {

                    // A coordinate of exactly 0 counts as no earlier lookup, and the current
                    // position is queued straight away.
                    if( lat != 0 && lon != 0) {
                        double curLat = AMapPositionManager.getCurrentLatY();
                        double curLon = AMapPositionManager.getCurrentLonX();

                        double dist = distanceMeters(lat, lon, curLat, curLon);
                        // A new address is requested only after a move of more than 1000 m from
                        // the last looked-up point; at 800 m nothing is queued and the check
                        // repeats on the next idle tick.
                        if (dist > 1000) {
                            lat = AMapPositionManager.getCurrentLatY();
                            lon = AMapPositionManager.getCurrentLonX();
                            String data = "xy," + lat + "," + lon;
                            QUE.push_back(data, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                        }
                    }
                    else
                    {
                        lat = AMapPositionManager.getCurrentLatY();
                        lon = AMapPositionManager.getCurrentLonX();
                        String data = "xy," + lat + "," + lon;
                        QUE.push_back(data, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                    }
                }
            };

            // The snapshot is taken on the worker, so the UI task compares against the point as it
            // stands at this tick.
            QueuePositionTask queTest = new QueuePositionTask();
            queTest.lat = lat;
            queTest.lon = lon;

            // runOnUiThread queues the task and returns, so the worker goes straight back to
            // waiting on the queue.
            getActivity().runOnUiThread(queTest);

        }


        /**
         * Hands the address to the UI thread, where it replaces addressText only if it differs
         * from the text shown, so a repeated result updates neither the view nor the notification.
         */
        private void applyDongName(String dongName) {

            class DongNameTask implements Runnable
            {
                public String name = null;

                public void run() {

                    String curName = addressText.getText().toString();

                    // Null and empty names are skipped here; updateCurDongName adds its own checks
                    // on length and on map-move mode.
                    if( null != name && null != curName && !name.isEmpty() && !name.equals(""))
                    {

                        if(!curName.equals(name))
                        {
                            // updateCurDongName reads only its first argument.
                            updateCurDongName(name,"");
                        }
                    }
                }
            };

            DongNameTask dongTest = new DongNameTask();
            dongTest.name = dongName;

            getActivity().runOnUiThread(dongTest);

        }


    }




    /**
     * Lazily created shared instance. Volatile plus the second null check inside the lock keep two
     * threads from creating separate instances. onDestroy drops it, so a later main screen gets a
     * fresh one instead of the last screen's state.
     */
    private volatile static AMapAndoFragment instance = null;

    public static AMapAndoFragment getInstance() {

        if (instance == null) {
            synchronized (AMapAndoFragment.class) {
                if (instance == null) {
                    instance = new AMapAndoFragment();
                }
            }
        }

        return instance;
    }


    public AMapAndoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode 1 is the one the search button starts its activity with. Result 403 switches
        // between simulated driving and real guidance, and only while a route exists.
        if (requestCode == 4 || requestCode == 1) {
            if (resultCode == 403) {
                if(NativeNavi.nativeIsRoute()) {
                    if (app.IsSimulateMode()) {
                        // Leaving simulation: the flag is cleared, the native simulation stops and
                        // real guidance restarts on the same route.
                        app.setSimulateMode(false);
                        NativeNavi.nativeStopSimulation();
                        NativeNavi.nativeStartRouteGuidance();
                        if(mapMoveMode)
                        {
                            ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                        }
                    } else {
                        // Entering simulation with a native speed setting of 120. In both branches
                        // the map is brought back to the current position if it had been moved by
                        // hand.
                        app.setSimulateMode(true);
                        NativeNavi.nativeSetSimulationSpeed(120);
                        NativeNavi.nativeStartSimulation();
                        if(mapMoveMode)
                        {
                            ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A rotation clears the map-move flag, so updateCurDongName and onActivityResult treat the
        // map as following the car again.
        mapMoveMode = false;

        ((AMapMainActivity)getActivity()).onAutoScaleDelay(true);

        // The scale bar goes to x 0.025, with y 0.1 in portrait and 0.175 in landscape; any other
        // orientation value leaves it where it is.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                // Handle portrait orientation
                NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                // Handle landscape orientation
                NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.175f);

                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View ando_layout = inflater.inflate(R.layout.amap_ando, container, false);

        // The speed-camera views start hidden; updateSDIService shows them.
        speedWarningLayout = (FrameLayout) ando_layout.findViewById(R.id.ando_speed_warning);
        speedWarningLayout.setVisibility(View.INVISIBLE);
        imgLayout = (LinearLayout) ando_layout.findViewById(R.id.linLayout_andoimg);
        imgLayout.setVisibility(View.INVISIBLE);
        distLayout = (LinearLayout) ando_layout.findViewById(R.id.linLayout_andodist);
        distLayout.setVisibility(View.INVISIBLE);
        cameraButton = (ImageButton) ando_layout.findViewById(R.id.img_camera);
        guganEndButton = (ImageButton) ando_layout.findViewById(R.id.img_guganend);
        camSpeed1Layout = (LinearLayout) ando_layout.findViewById(R.id.linLayout_camera_speed1);
        camSpeed2Layout = (LinearLayout) ando_layout.findViewById(R.id.linLayout_camera_speed2);
        camSpeed1Text = (TextView) ando_layout.findViewById(R.id.txt_camera_speed1);
        camSpeed2Text = (TextView) ando_layout.findViewById(R.id.txt_camera_speed2);
        guganEndLayout = (LinearLayout) ando_layout.findViewById(R.id.linLayout_gugan_end);
        avgSpeedTitle = (TextView) ando_layout.findViewById(R.id.txt_avgspeed_title);
        avgSpeedTitle.setText(getContext().getResources().getString(R.string.string_avgspeed));
        guganAvgSpeedText = (TextView) ando_layout.findViewById(R.id.txt_gugan_camera_avgspeed);
        guganRemainTimeText = (TextView) ando_layout.findViewById(R.id.txt_gugan_camera_remaintime);
        camDistText = (TextView) ando_layout.findViewById(R.id.txt_camera_dist);

        // Registers for guidance callbacks and then fills app and mapAnimation, which the update
        // methods and MapMoveUiTask use.
        AMapMainActivity activity = (AMapMainActivity) getActivity();
        activity.setOnMainActivityListener(this);
        app = (ANaviApplication) getContext().getApplicationContext();
        mapAnimation = new FatosMapAnimation(ANaviApplication.m_MapHandle,app);

        WindowManager wm = (WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        // A display as wide as it is high counts as portrait here.
        int w = disp.getWidth();
        int h = disp.getHeight();


        if(w <= h) {
            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
        }
        else {
            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.2f);
        }

        bottomLayout = (LinearLayout) ando_layout.findViewById(R.id.drive_bottom_layout);
        zoomLayout = (LinearLayout) ando_layout.findViewById(R.id.layout_zoom);

        // The first GPS check comes 7 s after the view is built; every later wait is 5 s.
        uiHandler.postDelayed(gpsCheckTask , 7000);

        allSearchButton = (ImageButton) ando_layout.findViewById(R.id.btn_allsearch);
        allSearchButton .setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clears the goal, the tab and the start flags before opening search. The result
                // returns to this fragment's onActivityResult with requestCode 1, and the slide
                // transition is set right after the start so that it applies to it.
                AMapPositionManager.setEmptyGoalEdit();

                ANaviApplication.MultiClickPreventer.preventMultiClick(v);

                ((AMapMainActivity) getActivity()).removeRecentNFavorite();
                app.m_nSelectTab = -1;
                app.m_bStartPoiPosition = false;
                app.m_bStartSetMode = false;
                Intent intent = new Intent(getActivity(), AMapNewQuickSearchActivity.class);
                AMapAndoFragment.this.startActivityForResult(intent,1);

                ((AMapMainActivity) getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        allSearchButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Swaps the pressed images by hand; returning false still lets the click listener
                // run.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
                    allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    allSearchButton.setImageResource(R.drawable.btn_1_6_2);
                    allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
                }
                return false;
            }
        });

        // Any touch on the overlay shows the zoom panel if it is hidden and pushes the GPS check
        // back to 5 s from now; returning false passes the touch on.
        ando_layout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if(zoomLayout.getVisibility() == View.INVISIBLE)
                        {
                            animateZoomPanel(true);
                        }

                        // removeCallbacks and then removeCallbacksAndMessages(null) leave nothing
                        // pending on uiHandler, so exactly one gpsCheckTask is queued after
                        // postDelayed.
                        uiHandler.removeCallbacks(gpsCheckTask);
                        uiHandler.removeCallbacksAndMessages(null);
                        uiHandler.postDelayed(gpsCheckTask,5000);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        uiHandler.removeCallbacks(gpsCheckTask);
                        uiHandler.removeCallbacksAndMessages(null);
                        uiHandler.postDelayed(gpsCheckTask,5000);
                        break;
                }
                return false;
            }
        });

        zoomInButton = (ImageButton) ando_layout.findViewById(R.id.btn_zoomin);
        zoomInButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                float level = app.getViewLevel(ANaviApplication.m_MapHandle);
                int intLevel = (int)Math.abs(level * 10);

                double temp = level * 1000.0f;
                int intMeterLevel = (int)(temp + 0.5f);

                intMeterLevel -= 100;


                if(intLevel > 15)
                {
                    level =  (intLevel/10 - 1 + 0.5f);
                }
                else if( intMeterLevel < 100 )
                {
                    level = 0.75f;
                }
                else if( intMeterLevel < 300  )
                {
                    level = 0.1f;
                }
                else if( intMeterLevel < 700 )
                {
                    level = 0.3f;
                }
                else if( intMeterLevel < 1500 )
                {
                    level = 0.7f;
                }
                ((AMapMainActivity) getActivity()).onMapLevelInOut(level);
            }
        });

        zoomInButton = (ImageButton) ando_layout.findViewById(R.id.btn_zoomin);
        zoomInButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                float zoomLevel = app.getViewLevel(ANaviApplication.m_MapHandle);
                // A lower level is closer, as the hold below steps it: zoom in takes the half-level
                // below (getZoomOutLevel), zoom out the one above (getZoomInLevel).
                float level = app.getZoomOutLevel(zoomLevel);

                ((AMapMainActivity) getActivity()).onMapLevelInOut(level);

            }
        });
        // Press and hold: after 300 ms TestTask starts stepping the level every 10 ms until the
        // finger lifts; a quick tap never reaches it and is handled by the click listener alone.
        zoomInButton.setOnTouchListener(new OnTouchListener() {
            // Set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL. It is created on the
            // touch thread, so TestTask runs on that same main thread.
            private Handler m_cHandler;

            Runnable TestTask = new Runnable() {
                @Override
                public void run() {

                    ((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(false);
                    float level = app.getViewLevel(ANaviApplication.m_MapHandle);


                    app.setViewLevel(ANaviApplication.m_MapHandle, level - NativeNavi.nativeMapLevelInterval());
                    ((AMapMainActivity) getActivity()).onCustomZoomInOut();


                    // The native zooming flag is set once per hold; both flags stay on until the
                    // release clears them.
                    if (!app.isZooming())
                        NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
                    app.setZooming(true);

                    // Clearing this handler before posting again keeps a single chain of ticks. Up
                    // and cancel clear it on the same main thread, so a tick never runs after the
                    // release has set m_cHandler to null.
                    m_cHandler.removeCallbacks(TestTask);
                    m_cHandler.removeCallbacksAndMessages(null);
                    m_cHandler.postDelayed(this, 10);

                    uiHandler.removeCallbacks(gpsCheckTask);
                    uiHandler.removeCallbacksAndMessages(null);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    ((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(true);
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);

                    // A second ACTION_DOWN during an active hold is consumed without starting
                    // another chain.
                    if (m_cHandler != null)
                        return true;

                    m_cHandler = new Handler();
                    m_cHandler.postDelayed(TestTask, 300);

                    // A press also pushes back the GPS check and the activity's auto-scale, as the
                    // other map interactions do.
                    uiHandler.removeCallbacks(gpsCheckTask);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(gpsCheckTask , 5000);

                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

                    // Both zooming flags are cleared on release, even after a tap that never
                    // started ticking.
                    app.setZooming(false);
                    NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4);

                    // With no hold active the event is consumed, and the GPS and auto-scale steps
                    // are skipped.
                    if (m_cHandler == null)
                        return true;

                    m_cHandler.removeCallbacks(TestTask);
                    m_cHandler.removeCallbacksAndMessages(null);

                    uiHandler.removeCallbacks(gpsCheckTask);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(gpsCheckTask , 5000);

                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);


                    m_cHandler = null;

                }


                // Returning false lets the click listener also handle the tap, stepping one level
                // in.
                return false;
            }
        });

        zoomOutButton = (ImageButton) ando_layout.findViewById(R.id.btn_zoomout);
        zoomOutButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                float zoomLevel = app.getViewLevel(ANaviApplication.m_MapHandle);
                float level = app.getZoomInLevel(zoomLevel);

                ((AMapMainActivity) getActivity()).onMapLevelInOut(level);
            }
        });

        // Mirrors the zoom-in hold, but raises the level by one interval on each tick.
        zoomOutButton.setOnTouchListener(new OnTouchListener() {
            private Handler m_cHandler;

            Runnable TestTask = new Runnable() {
                @Override
                public void run() {
                    ((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(false);

                    float level = app.getViewLevel(ANaviApplication.m_MapHandle);

                    // The level is raised only while it is below nativeMapLevelMax plus one
                    // interval; past that the ticks keep running but leave the level alone.
                    if (level < (NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval()))
                        app.setViewLevel(ANaviApplication.m_MapHandle, level + NativeNavi.nativeMapLevelInterval());

                    ((AMapMainActivity) getActivity()).onCustomZoomInOut();

                    if (!app.isZooming())
                        NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, true);
                    app.setZooming(true);

                    m_cHandler.removeCallbacks(TestTask);
                    m_cHandler.removeCallbacksAndMessages(null);
                    m_cHandler.postDelayed(this, 10);

                    uiHandler.removeCallbacks(gpsCheckTask);
                    uiHandler.removeCallbacksAndMessages(null);

                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    ((AMapMainActivity) getActivity()).onCustomZoomInOutEnd(true);
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);

                    if (m_cHandler != null)
                        return true;

                    m_cHandler = new Handler();
                    m_cHandler.postDelayed(TestTask, 300);

                    uiHandler.removeCallbacks(gpsCheckTask);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(gpsCheckTask , 5000);

                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);


                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    app.setZooming(false);
                    NativeNavi.nativeSetZooming(ANaviApplication.m_MapHandle, false);
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5);

                    if (m_cHandler == null)
                        return true;

                    m_cHandler.removeCallbacks(TestTask);
                    m_cHandler.removeCallbacksAndMessages(null);

                    uiHandler.removeCallbacks(gpsCheckTask);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(gpsCheckTask , 5000);

                    ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

                    m_cHandler = null;

                }


                return false;
            }
        });

        compassLayout = (LinearLayout)ando_layout.findViewById(R.id.compass_layout);
        mapModeButton = (ImageButton)ando_layout.findViewById(R.id.btn_mapmode);
        mapModeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Above level 11 the button does nothing; a higher level is farther out.
                float level = app.getViewLevel(ANaviApplication.m_MapHandle);

                if( level > 11.0f )
                    return;

                AMapMainActivity.m_uTickAutoScale = System.currentTimeMillis();

                // Cycles 0 → 2 → 1 → 0, announced as heading-up, north-up and bird view. Any other
                // mode value is left as it is, but setMainMapMode still runs.
                if (app.m_nCurMapMode == 0) {
                    app.m_nCurMapMode = 2;
                    FatosToast.ShowFatosTrans("Heading Up Mode");
                } else if (app.m_nCurMapMode == 2) {
                    app.m_nCurMapMode = 1;
                    FatosToast.ShowFatosTrans("North Up Mode");
                }
                else if(app.m_nCurMapMode == 1){
                    app.m_nCurMapMode = 0;
                    FatosToast.ShowFatosTrans("BirdView Mode");
                }




                ((AMapMainActivity) getActivity()).setMainMapMode();
                ((AMapMainActivity) getActivity()).onAutoScaleDelay(true);

                uiHandler.removeCallbacks(gpsCheckTask);
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.postDelayed(gpsCheckTask,5000);

            }
        });

        osmPart1Text = (TextView) ando_layout.findViewById(R.id.openstreetmap_part1);
        osmPart3Text = (TextView) ando_layout.findViewById(R.id.openstreetmap_part3);
        osmPart2Text = (TextView) ando_layout.findViewById(R.id.openstreetmap_part2);
        osmPart2Text.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Tapping the underlined middle part opens its address through an ACTION_VIEW intent;
        // returning true consumes every touch event on this view.
        osmPart2Text.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (osmPart2Text.getClass() == v.getClass()) {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openstreetmap.org"));
                        startActivity(intent);
                    }
                }
                return true;
            }
        });

        fpsText = (TextView) ando_layout.findViewById(R.id.txt_debug_fps);
        skmapLayout = (LinearLayout) ando_layout.findViewById(R.id.drive_skmap_layout);
        fpsText.setVisibility(View.INVISIBLE);

        addressText = (TextView) ando_layout.findViewById(R.id.txt_address);
        // Returning true consumes the touch; the flipped arrivalTimeMode shows on the next
        // updateTimeNDist call.
        addressText.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // toggles between arrival time and remaining time
                    if (addressText.getClass() == v.getClass()) {
                        arrivalTimeMode = !arrivalTimeMode;
                    }
                }
                return true;
            }
        });

        curPosButton = (ImageButton) ando_layout.findViewById(R.id.btn_curpos);
        // Hidden until map-move mode is entered; MapMoveUiTask shows it.
        curPosButton.setVisibility(View.INVISIBLE);
        curPosButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Centres the map horizontally and then disables the button; MapMoveUiTask enables
                // it again on the next mode change.
                ANaviApplication.m_fScreenX = 0.5f;

                ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                curPosButton.setEnabled(false);
            }
        });

        mainMenuButton = (ImageButton) ando_layout.findViewById(R.id.btn_bottom_mainmenu);
        mainMenuButton.setOnClickListener(new OnClickListener() {

            // commitNowAllowingStateLoss adds the panel before it returns, so a fast second tap
            // finds it through isShowBoomMenu and no second panel is added.
            @Override
            public void onClick(View v) {
                // Shows the recent/favourite panel over the map; removeRecentNFavorite takes it away.
                if (!isShowBoomMenu())
                    getFragmentManager().beginTransaction().add(android.R.id.content, new AMapQuickRecentNFavoriteFragment(),
                            AMapQuickRecentNFavoriteFragment.FRAGMENT_TAG).commitNowAllowingStateLoss();
            }
        });

        mainMenuButton.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mainMenuButton.setImageResource(R.drawable.btn_1_6_3_down);
                    mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
                    mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1);

                }
                return false;
            }
        });

        speedText = (AMapSpeedTextView) ando_layout.findViewById(R.id.txt_speed);

        setGlobalFont(ando_layout);
        setNanumBoldFont(speedText);
        setNanumBoldFont(camDistText);
        setNanumBoldFont(camSpeed1Text);
        setNanumBoldFont(camSpeed2Text);
        setNanumBoldFont(addressText);
        setNanumBoldFont(osmPart2Text);
        setNanumBoldFont(osmPart1Text);
        setNanumBoldFont(osmPart3Text);

        // Made and started again after onDestroy has stopped and dropped the last one.
        if (locationThread == null) {
            // startLocationNameUpdateThread starts whatever locationThread holds, so the worker is
            // built first.
            locationThread = new LocationNameThread();
            startLocationNameUpdateThread();
        }

        // removeCallbacks first keeps a rebuilt view from starting a second routeCheckTask chain.
        routeHandler.removeCallbacks(routeCheckTask);
        routeHandler.postDelayed(routeCheckTask, 5000);

        return ando_layout;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseResources();
        // The instance is dropped only if it is still this fragment, so a newer one from
        // getInstance is kept.
        if (instance == this)
            instance = null;
    }

    private final Runnable routeCheckTask = new Runnable() {
        @Override
        public void run() {

            // While a route exists, showRemainDist flips on each run: it stays true for 5 s, when
            // updateTimeNDist leaves addressText alone, and false for 10 s, when distance and time
            // are shown. Without a route it stays true and the check repeats every 5 s.
            long delayTime = 5000;

            if(NativeNavi.nativeIsRoute()) {
                showRemainDist = !showRemainDist;
                delayTime = showRemainDist ? 5000 : 10000;
            } else {
                showRemainDist = true;
            }

            routeHandler.removeCallbacks(routeCheckTask);
            routeHandler.postDelayed(routeCheckTask, delayTime);
        }
    };

    /**
     * Creates geoUtil once and starts the worker built just before. Synchronized on the fragment
     * together with endLocationNameUpdateThread.
     */
    public synchronized void startLocationNameUpdateThread()
    {
        if(geoUtil == null)
            geoUtil = new AMapGoogleSearchUtil(getContext());
        locationThread.start();
    }

    public void closeEvPopup()
    {
    }

    /**
     * Closing the queue lets the worker's loop exit after its current pop returns, within about a
     * second, also when the worker has only just been started and hasn't marked itself running.
     */
    public synchronized void endLocationNameUpdateThread()
    {
        locationThread.closeQueue();
    }


    public String getCurDongName()
    {
        // Returns whatever addressText shows, which during updateTimeNDist's phases is the
        // distance and time and not a place name.
        return addressText.getText().toString();
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the map-mode image, any pending manual reroute and the lab layout each time
        // the screen comes back.
        updateUIStatus();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void updateActivityListener() {
        // Registers only while attached; getActivity() returns null otherwise.
        if ((AMapMainActivity) getActivity() != null) {
            ((AMapMainActivity) getActivity()).setOnMainActivityListener(this);
        }
    }

    /** True while the MENU's panel is shown, so that the main screen's back key closes it. */
    public boolean isShowBoomMenu() {
        return isAdded() && getFragmentManager().findFragmentByTag(AMapQuickRecentNFavoriteFragment.FRAGMENT_TAG) != null;
    }

    @Override
    public void updateCurDongName(String DongName, String DongName2) {
        // While the map is moved by hand, the address is blanked and the name is dropped; it shows
        // again only when a later lookup result or call arrives.
        if (mapMoveMode) {
            addressText.setText("");
            return;
        }

        // Names of one character or less are ignored. HTML tags are stripped before the text goes
        // to addressText and, with a fixed suffix, to the notification.
        if(DongName != null && !DongName.isEmpty() && DongName.length() > 1)
        {
            if (app != null) {
                String removedTagName = app.RemoveHTMLTag(DongName);
                addressText.setText(removedTagName);
                app.getNotiHandler().FatosNotiTextUpdate(removedTagName+" 주행 중");
            }
        }
    }

    /**
     * Set through enableMapMoveMode and cleared by a rotation; read by updateCurDongName,
     * onActivityResult and MapMoveUiTask.
     */
    boolean mapMoveMode = false;

    public void enableMapMoveMode(boolean isVis)
    {
        mapMoveMode = isVis;

        if( curPosButton == null)
            return;

        // The new thread only posts MapMoveUiTask to the UI thread, so the view changes apply
        // after this call returns. A null curPosButton means the view is not built yet, and then
        // only the flag is stored.
        new Thread(new MapMoveTask(this)).start();
    }

    /**
     * Built in onCreateView; MapMoveUiTask gives it the recentre animation.
     */
    FatosMapAnimation mapAnimation = null;
    /**
     * The same object is reused by MapMoveUiTask for every recentre.
     */
    MapAnimation mapAnimationInfo = new MapAnimation();

    public void doBack()
    {
    }

    /**
     * Schedules itself again every 5 s until AMapPositionManager reports valid GPS, then leaves
     * uiHandler empty; touch, zoom and mode actions push it back to 5 s after each interaction.
     */
    final Runnable gpsCheckTask = new Runnable() {
        @Override
        public void run() {

            if(AMapPositionManager.isVaildGPS())
            {
                uiHandler.removeCallbacks(gpsCheckTask);
                uiHandler.removeCallbacksAndMessages(null);
            }
            else
            {
                uiHandler.removeCallbacks(gpsCheckTask);
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.postDelayed(gpsCheckTask, 5000);
            }


        }

    };

    public void updateCurTbt(int turnType, int distance, int speed)
    {
    }

    public void updateCurTbtCrossName(String CurRoadName, String NextRoadName)
    {
    }
    public void updateNextTbt(int InoutType, int Distance1, int Distance2, int turnType)
    {
    }
    public void updateStringLink(SERVICE_LINK type, int nPopupNumber, String Name, String Distance)
    {
    }

    public void updatePickerInfo(String imageName, int type, int popupPriority)
    {

    }

    public void updateCurSpeed(String curSpeed)
    {
        // speedText is null until onCreateView runs, and calls before that are dropped.
        if(curSpeed != null && speedText != null) {
            speedText.setText(curSpeed);
        }

    }

    public void updateSDIService(boolean isShow, int id, int maxSpeed, int dist, int inoutType, int avgSpeed,int remainTime)
    {
        int updateMaxSpeed = maxSpeed;
        // Speed unit 1 turns a km/h limit into mph, truncated: 100 becomes (int) 62.14 = 62. The
        // converted limit is used both for display and for the speed comparison; dist is converted
        // separately in getAndoDist.
        if(ANaviApplication.getAppSettingInfo().m_nSpeedUnit ==1)
            updateMaxSpeed = (int)(0.6214f * maxSpeed);

        if (isShow == false) {
            imgLayout.setVisibility(View.INVISIBLE);
            distLayout.setVisibility(View.INVISIBLE);
            speedWarningLayout.setVisibility(View.INVISIBLE);
        } else {
            imgLayout.setVisibility(View.VISIBLE);
            distLayout.setVisibility(View.VISIBLE);

            // id 13 and id 9 each get their own frame, and every other id gets the round one.
            if(id == 13)
                distLayout.setBackgroundResource(R.drawable.layout_ando_traffic);
            else if (id == 9) {
                distLayout.setBackgroundResource(R.drawable.layout_ando_movecamera);
            }
            else
                distLayout.setBackgroundResource(R.drawable.layout_ando_round);


            // SDI_ATTR_LIST[id] picks the layout and SDI_IMG_LIST[id] the icon, so id must be a
            // valid index into both. An attribute outside 1–5 leaves the boxes as they were, after
            // the two layouts above have been made visible.
            switch(ANaviApplication.SDI_ATTR_LIST[id]) {
                case 1: {
                    camSpeed1Layout.setVisibility(View.VISIBLE);
                    camSpeed2Layout.setVisibility(View.INVISIBLE);
                    guganEndLayout.setVisibility(View.INVISIBLE);
                    camSpeed1Text.setText(String.valueOf(updateMaxSpeed));
                    camDistText.setText(String.valueOf(getAndoDist(dist)));
                    cameraButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[id]);

                    guganEndButton.setVisibility(View.INVISIBLE);

                    // speedText must hold a plain integer, because parseInt throws otherwise. When
                    // over the limit, closer than 600 m and not simulating, each call flips the
                    // warning, so repeated updates make it blink: at 70 against a limit of 60 at
                    // 400 m it alternates between visible and hidden.
                    if (Integer.parseInt(speedText.getText().toString()) <= updateMaxSpeed || app.IsSimulateMode() || dist >=600) {
                        speedWarningLayout.setVisibility(View.INVISIBLE);
                    } else {
                        if(speedWarningLayout.getVisibility() == View.VISIBLE) {
                            speedWarningLayout.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            speedWarningLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                }

                case 2: {
                    camSpeed1Layout.setVisibility(View.INVISIBLE);
                    camSpeed2Layout.setVisibility(View.VISIBLE);
                    guganEndLayout.setVisibility(View.INVISIBLE);
                    camSpeed2Text.setText(String.valueOf(updateMaxSpeed));
                    camDistText.setText(String.valueOf(getAndoDist(dist)));
                    cameraButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[id]);

                    guganEndButton.setVisibility(View.INVISIBLE);

                    if (Integer.parseInt(speedText.getText().toString()) <= updateMaxSpeed || app.IsSimulateMode() || dist >=600 ) {
                        speedWarningLayout.setVisibility(View.INVISIBLE);
                    } else {
                        if(speedWarningLayout.getVisibility() == View.VISIBLE) {
                            speedWarningLayout.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            speedWarningLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                }

                case 3: {
                    camSpeed1Layout.setVisibility(View.INVISIBLE);
                    camSpeed2Layout.setVisibility(View.VISIBLE);
                    guganEndLayout.setVisibility(View.VISIBLE);
                    camSpeed2Text.setText(String.valueOf(updateMaxSpeed));
                    camDistText.setText(String.valueOf(getAndoDist(dist)));
                    cameraButton.setVisibility(View.INVISIBLE);
                    guganEndButton.setVisibility(View.VISIBLE);
                    guganEndButton.setImageResource(ANaviApplication.SDI_IMG_LIST[id]);

                    avgSpeedTitle.setText(getContext().getResources().getString(R.string.string_avgspeed));
                    guganAvgSpeedText.setText(String.valueOf(avgSpeed));
                    // remainTime is shown as minutes within the hour and seconds, m:ss. 125 gives
                    // (125 % 3600) / 60 = 2 and 125 % 60 = 5, shown as 2:05; values of 3600 or
                    // more lose their whole hours.
                    int nHour =  (remainTime % 3600) / 60;
                    int nMin = remainTime % 60;
                    String nTime = String.format("%d:%02d",nHour,nMin);

                    guganRemainTimeText.setText(nTime);

                    if (Integer.parseInt(speedText.getText().toString()) <= updateMaxSpeed || app.IsSimulateMode()  || dist >=600) {
                        speedWarningLayout.setVisibility(View.INVISIBLE);
                    } else {
                        if(speedWarningLayout.getVisibility() == View.VISIBLE) {
                            speedWarningLayout.setVisibility(View.INVISIBLE);
                        }
                        else
                        {
                            speedWarningLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    break;
                }

                // Attribute 4 shows the icon and the distance but no limit, so the speed warning
                // stays off.
                case 4: {
                    camSpeed1Layout.setVisibility(View.INVISIBLE);
                    camSpeed2Layout.setVisibility(View.INVISIBLE);
                    guganEndLayout.setVisibility(View.INVISIBLE);
                    cameraButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[id]);

                    guganEndButton.setVisibility(View.INVISIBLE);

                    camDistText.setText(String.valueOf(getAndoDist(dist)));

                    speedWarningLayout.setVisibility(View.INVISIBLE);
                    break;
                }

                // Attribute 5 shows only the icon; the distance box shown above is hidden again.
                case 5: {
                    camSpeed1Layout.setVisibility(View.INVISIBLE);
                    camSpeed2Layout.setVisibility(View.INVISIBLE);
                    guganEndLayout.setVisibility(View.INVISIBLE);
                    cameraButton.setVisibility(View.VISIBLE);
                    cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[id]);

                    guganEndButton.setVisibility(View.INVISIBLE);
                    distLayout.setVisibility(View.INVISIBLE);

                    speedWarningLayout.setVisibility(View.INVISIBLE);
                    break;
                }

            }

        }

    }

    /**
     * Metric (unit 0): below 1000 m, negatives become 0 and values from 10 upward drop to whole
     * tens, so 987 → "980m". From 1000 m it shows km, one decimal below 100 (1500 → "1.5 km") and
     * truncated from 100 (123456 → "123 km"). Otherwise, below 300 m the tens-truncated metres
     * become feet: 157 → 150 × 3.28084 → "492 ft". From 300 m it shows miles at 0.6214 per km,
     * with two decimals below 10 km (5000 → "3.11 mi"), one below 100 km and whole numbers above.
     */
    public String getAndoDist(int dist) {

        String result = null;

        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {


            if (dist < 1000) {

                if (dist <= 0)
                    dist = 0;

                if (dist >= 10) {

                    dist -= (dist % 10);
                    result = String.format("%dm", dist);

                } else {
                    result = String.format("%dm", dist);
                }

            } else {
                float distf = dist / 1000.f;

                if (distf >= 100) {
                    result = String.format("%d km", (int) distf);

                } else if (distf >= 10) {
                    // %.1f follows the default locale, so the decimal mark may be a comma.
                    result = String.format("%.1f km", distf);

                } else {

                    result = String.format("%.1f km", distf);
                }

            }


        } else {


            if (dist < 300) {
                if (dist <= 0)
                    dist = 0;
                if (dist >= 10) {

                    dist -= (dist % 10);
                    float distTemp = (dist * 3.28084f);
                    result = String.format("%d ft", (int) (distTemp));


                } else {
                    float distTemp = (dist * 3.28084f);
                    result = String.format("%d ft", (int) (distTemp));
                }
            } else {

                float distf = dist / 1000.f;

                if (distf >= 100) {
                    result = String.format("%d mi", (int) (distf * 0.6214f));

                } else if (distf >= 10) {
                    result = String.format("%.1f mi", distf * 0.6214f);

                } else {
                    result = String.format("%.2f mi", distf * 0.6214f);

                }

            }


        }

        return result;

    }

    public void updateFPSText(String text)
    {
    }

    public void updateTimeNDist(int totalDist, int totalTime)
    {

        // Writes only in the phases where routeCheckTask has set showRemainDist to false, and then
        // it overwrites the address.
        if(showRemainDist)
            return;

        // Example: 2345 m and 1500 s in remaining-time mode give "2.3 km     25min".
        String totalRemainDistance = updateTotalRemainDist(totalDist);
        String totalRemainTimeOrArriveTime = updateTotalRemainTime(totalTime);
        StringBuffer sb = new StringBuffer();
        sb.append(totalRemainDistance).append("     ").append(totalRemainTimeOrArriveTime);

        addressText.setText(sb.toString());
    }

    /**
     * From 10 km the km count is truncated, 15700 → "15 km"; below 10 km one decimal is kept, 2345
     * → "2.3 km"; below 1 km the metres drop to tens, 987 → "980 m", and negatives show as "0 m".
     */
    public String updateTotalRemainDist(int totalAreaDist)
    {
        String result = null;
        if(totalAreaDist >= 1000)
        {
            float dist = (float)totalAreaDist / 1000;
            if(dist >= 100)
            {
                result = String.format("%d km", (int)dist);
            }
            else if(dist >= 10)
            {
                result = String.format("%d km", (int)dist);
            }
            else
            {
                result = String.format("%.1f km", dist);
            }
        }
        else
        {
            if(totalAreaDist <= 0)
                totalAreaDist = 0;
            if(totalAreaDist >= 10)
            {
                totalAreaDist -= (totalAreaDist % 10);
                result = String.format("%d m", totalAreaDist);
            }
            else
            {
                result = String.format("%d m", totalAreaDist);
            }
        }

        return result;
    }

    /**
     * Times under a minute count as one minute. Arrival mode adds the seconds to the current time
     * and prints a 12-hour clock, where KK runs from 00 to 11, with an AM/PM marker. Remaining
     * mode prints minutes below an hour (1500 → "25min"), whole hours alone (3600 → "01hour") and
     * otherwise both (5400 → "01h 30m").
     */
    public String updateTotalRemainTime(int totalAreaTime)
    {
        Calendar cal = null;
        String result = null;



        cal = Calendar.getInstance();

        if(totalAreaTime <60)
            totalAreaTime = 60;

        if(arrivalTimeMode){

            cal.add(cal.SECOND, totalAreaTime);
            @SuppressLint({"NewApi", "LocalSuppress"}) SimpleDateFormat adjustFormat = new SimpleDateFormat("KK:mm a");
            result = adjustFormat.format(cal.getTime());
        }
        else{
            int totalRemainMin = totalAreaTime / 60;
            if(60 > totalRemainMin) {
                result = String.format("%02dmin", totalRemainMin);
            }
            else{
                int totalRemainHour = totalRemainMin / 60;
                int totalRemainMinTemp = totalRemainMin % 60;
                if(totalRemainMinTemp == 0){
                    result = String.format("%02dhour", totalRemainHour);
                }
                else{
                    result = String.format("%02dh %02dm",totalRemainHour, totalRemainMinTemp);
                }
            }
        }

        return result;
    }

    public void updateUIStatus()
    {

        if(app.m_nCurMapMode != 0 )
            mapModeButton.setImageResource(-1);

        // A pending manual reroute refreshes the address once, and the flag is then cleared so
        // later resumes do not repeat it.
        if (app.IsManualReroute()) {
            ((AMapMainActivity) getActivity()).ManualAddrUpdate();
            app.setManualReroute(false);
        }

        // The lab layout is shown only when m_nLabTest is 2.
        if(ANaviApplication.getAppSettingInfo().m_nLabTest == 2) {

            skmapLayout.setVisibility(View.VISIBLE);
        }
        else {
            skmapLayout.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Showing makes the panel visible as the slide-in starts, and hiding keeps it visible until
     * the slide-out ends, so it never vanishes part-way through. clearAnimation stops any slide
     * still running, so the new one starts from its beginning.
     */
    private void animateZoomPanel(boolean isShow) {
        Animation anim;

        if(isShow) {

            anim = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
            anim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    zoomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

            });

        } else {
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
            anim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    zoomLayout.setVisibility(View.INVISIBLE);
                }

            });
        }

        anim.reset();
        zoomLayout.clearAnimation();
        zoomLayout.startAnimation(anim);
    }

    private void stopLocationThread() {
        boolean retry = true;
        // Closes the queue and then waits for the worker to end, which can take the one-second pop
        // wait plus any lookup in progress; an interrupted join is retried until the thread has
        // finished.
        endLocationNameUpdateThread();

        while(retry){
            try {
                locationThread.join();
                retry = false;
            } catch (Exception e) {
            }
        }

        // Setting the field to null lets the next onCreateView build and start a fresh worker.
        synchronized (LocationNameThread.class) {
            if (locationThread != null) {
                locationThread = null;
            }
        }
    }


    /**
     * Pending GPS and route tasks are cancelled first, then the worker is stopped, and then the
     * notification is removed.
     */
    private void releaseResources()
    {
        uiHandler.removeCallbacks(gpsCheckTask);
        uiHandler.removeCallbacksAndMessages(null);

        routeHandler.removeCallbacks(routeCheckTask);

        stopLocationThread();

        app.getNotiHandler().FatosNotiCancel();

    }

    @Override
    public void enableTBT(boolean isEnable, boolean isTopView)
    {
    }
    @Override
    public void updateCompass(int angle)
    {
        // app is null until onCreateView runs. Mode 1 shows a fixed north image, mode 0 the
        // bird-view set and any other mode the plain compass set; angles outside 0–364 leave the
        // button image unchanged.
        if(app == null)
            return;

        if (app.m_nCurMapMode == 1) {
            if(compassLayout != null)
                compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);

            if(mapModeButton != null)
                mapModeButton.setBackgroundResource(R.drawable.compass_north);
        } else if (app.m_nCurMapMode == 0) {
            if(compassLayout != null)
                compassLayout.setBackgroundResource(R.drawable.compass_bg_b_navy);

            if(angle < 365 && angle >= 0) {

                if(mapModeButton != null)
                    mapModeButton.setBackgroundResource(AMapResouceManager.getBirdViewCompassImageRes(angle));
            }
        }
        else
        {
            if(compassLayout != null)
                compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);

            if(angle < 365 && angle >= 0) {
                if(mapModeButton != null) {
                    mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(angle));
                }
            }
        }
    }
}
