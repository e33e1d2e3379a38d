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

public class AMapSDKCommonRGInfoLandFragment extends AMapRGFragment implements FMBaseActivity.OnMainActivityListener, OnProgressBarListener {
    public static final String FRAGMENT_TAG = "biz.fatos.AMapRouteDriveInfoFragment";
    public static final String TAG = "AMAP";
    private LinearLayout andoLayout = null;
    private LinearLayout bottomLayout = null;
    private LinearLayout zoomLayout = null;
    LinearLayout curPosLayout = null;
    private LinearLayout roadNameLayout = null;
    private LinearLayout tempOneMapLayout = null;
    private TextView roadNameText = null;
    private TextView remainDistText = null;
    TextView addressText = null;
    private ImageButton zoomInButton = null;
    private ImageButton zoomOutButton = null;
    ImageButton curPosButton = null;
    private ImageButton mapModeButton = null;
    private ImageButton mainMenuButton = null;
    private ImageButton allSearchButton = null;
    private ImageButton aerialModeButton = null;
    private LinearLayout andoImageLayout = null;
    private LinearLayout andoDistLayout = null;
    private FrameLayout speedWarningLayout = null;
    private ImageView tbtAndoIcon = null;
    private TextView turnDistText = null;
    private ImageView tbtAndoNextIcon = null;
    private TextView turnDistNextText = null;
    private RelativeLayout firstTbtLayout = null;
    private LinearLayout nextTbtLayout = null;
    private TextView speedText = null;
    private ImageView gpsStatusIcon = null;
    private LinearLayout openStreetLayout = null;
    private LinearLayout skMapLayout = null;
    private TextView openStreetPart1Text = null;
    private TextView openStreetPart2Text = null;
    private TextView openStreetPart3Text = null;

    private PopupWindow popupWindow = null;
    private TextView skMapPart2Text = null;
    private TextView oneMapOsmText = null;

    private LinearLayout oneMapLayout = null;
    private ImageView tbtIcon = null;
    private TextView locationText = null;
    private TextView distText = null;
    private LinearLayout oneMapNextTbtLayout = null;
    private ImageView oneMapNextTbtIcon = null;
    private TextView turnDistNextOneMapText = null;
    private LinearLayout goalTbtLayout = null;
    private TextView goalText = null;

    /**
     * Ceiling of the current map view level; the zoom label shows one less, so a level of 12.3 is
     * stored as 13 and shown as 12.
     */
    private int currentZoomLevel = 0;
    private LinearLayout camSpeed1Layout = null;
    private LinearLayout camSpeed2Layout = null;
    private LinearLayout guganEndLayout = null;
    private ImageButton cameraButton = null;
    private ImageButton guganEndButton = null;
    private TextView avgSpeedTitleText = null;
    private TextView guganAvgSpeedText = null;
    private TextView guganRemainTimeText = null;
    private TextView camSpeed1Text = null;
    private TextView camSpeed2Text = null;
    private TextView cameraDistText = null;
    private TextView dirInfoText = null;
    private LinearLayout aerialLayout = null;
    private LinearLayout compassLayout = null;
    private TextView zoomLevelText = null;
    /**
     * Set by the first global-layout callback so that its one-time setup does not run again on
     * later layouts.
     */
    private boolean globalLayoutDone = false;

    ANaviApplication naviApp = null;
    private LocationNameThread locationThread = null;
    private AMapGoogleSearchUtil googleSearchUtil = null;
    private boolean isActive = true;
    private boolean isUiReady;

    /**
     * Shared by mapMoveRunnable and the touch and zoom handlers. The code clears it with
     * removeCallbacksAndMessages(null), which drops every pending post on it, including the
     * visibility update posted by enableMapMoveMode.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Carries only toggleTextRunnable, so clearing all of its messages is how the code keeps at
     * most one toggle pending.
     */
    private Handler tbtRefreshHandler = new Handler(Looper.getMainLooper());
    /**
     * True from the end of a main bar's slide-in until the next hide. updateCurTbt shows the ando
     * next-turn bar only while this is set, so that bar never appears during the animation.
     */
    private boolean tbtShowing = false;
    /**
     * Written by updateCurTbtCrossName and read by toggleTextRunnable; volatile, so each read sees
     * the latest split result.
     */
    private volatile String crossNameFull = "";
    private volatile String crossNameFirst = "";
    private boolean mapMoveMode = false;

    FatosMapAnimation fatosMapAnimation = null;
    MapAnimation mapAnimation = new MapAnimation();
    /**
     * Last link index passed to updateServiceLinkIdx. The value -1 means none, so the first index
     * always counts as a change.
     */
    private int serviceLinkIdx = -1;
    private FMPLaneView laneView = null;
    /**
     * Set by showTbtLayout; while it is false, enableTBT ignores every request.
     */
    private boolean tbtVisible = true;

    /**
     * uiMode 1 hides the speed, GPS, aerial and compass views and blocks both map re-centering and
     * camera alerts; gpsAppMode 1 or 2 blocks the same re-centering and alerts.
     */
    int uiMode = 0;
    private int gpsAppMode = 0;
    private boolean dongToggle = false;

    /**
     * Latest remaining time and distance from updateTimeNDist, kept so that a tap on the first bar
     * can redraw without waiting for the next update.
     */
    private int totalRemainTimeValue = 0;
    private int totalRemainDistValue = 0;
    // Destination that the stored total route distance belongs to.
    private double lastDestLatY = -180.0;
    /**
     * Both start at -180, so the first updateDistProgress call treats the destination as new
     * unless it lies exactly at (-180, -180).
     */
    private double lastDestLonX = -180.0;
    /**
     * Output buffers reused by every updateMapTouch call; each call overwrites them before reading
     * them.
     */
    private int[] worldXY = new int[2];
    private double[] wgs84LonLat = new double[2];

    // Alternates the displayed cross name every five seconds.
    private final Runnable toggleTextRunnable = new Runnable() {
        @Override
        public void run() {
            dongToggle = !dongToggle;
            // Only service types other than 34, 26, 48 and 1 show the cross names, in dirInfoText:
            // crossNameFull when the flag is true and crossNameFirst when it is false, so the two
            // alternate on each tick.
            if (naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 26 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 1) {
                if (dirInfoText != null) {
                    if (dongToggle) {
                        dirInfoText.setText(crossNameFull);
                    } else {
                        dirInfoText.setText(crossNameFirst);
                    }
                }
            } else {
                if (locationText != null) {
                    if (dongToggle) {
                    } else {
                    }
                }
            }
            // Dropping all pending messages before re-posting keeps a single pending toggle, even
            // if other code posted one too.
            tbtRefreshHandler.removeCallbacks(toggleTextRunnable);
            tbtRefreshHandler.removeCallbacksAndMessages(null);
            tbtRefreshHandler.postDelayed(toggleTextRunnable, 5000);
        }
    };

    // Returns the map to the current position once a valid GPS fix and a route exist.
    final Runnable mapMoveRunnable = new Runnable() {
        @Override
        public void run() {
            // Without a valid GPS fix or an active route, the runnable keeps re-posting itself
            // every 5 s, so it acts as a poll until both hold.
            if (AMapPositionManager.isVaildGPS() && FMInterface.GetInstance().nativeIsRoute()) {
                // Re-centering happens only in map-move mode, and not in uiMode 1 or gpsAppMode 1
                // or 2. The screen x anchor is reset to 0.5 first so the position lands in the
                // horizontal center.
                if (mapMoveMode && uiMode != 1 && gpsAppMode != 1 && gpsAppMode != 2) {
                    ANaviApplication.m_fScreenX = 0.5f;
                    ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
                }
                // After a successful check the timer is not re-armed here; the next touch, zoom or
                // map-mode change posts it again.
                mainHandler.removeCallbacks(mapMoveRunnable);
                mainHandler.removeCallbacksAndMessages(null);
            } else {
                mainHandler.removeCallbacks(mapMoveRunnable);
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(mapMoveRunnable, 5000);
            }
        }
    };

    /**
     * Registered for the four MENU_ actions in onCreate. releaseResources unregisters it, so the
     * two calls must stay paired or unregisterReceiver throws.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();
        }
    };

    /**
     * Receives, on the main looper, the empty message that updateServiceLinkIdx sends whenever the
     * link index changes.
     */
    final Handler serviceLinkHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    // Looks up the address of the current position off the UI thread.
    class LocationNameThread extends Thread {
        /**
         * True while run() is looping; set back to false after the queue reports exit.
         */
        private boolean running = false;
        /**
         * Holds text events of two kinds, "xy,lat,lon" and "dong,name". The worker both consumes
         * and produces them, so an address lookup and its delivery to the UI pass through the same
         * loop.
         */
        private ThreadSafeList<String> eventQueue = new ThreadSafeList<>(-1);
        /**
         * Position of the last address lookup. It stays 0,0 until the first xy event, and
         * CurrentPositionTask reads that as no lookup done yet.
         */
        private double currentLatY = 0.0;
        private double currentLonX = 0.0;

        /**
         * Closing the queue is the only way the loop ends, because run() checks isExit after every
         * pop.
         */
        public void closeQueue() {
            eventQueue.close();
        }

        public boolean isRunning() {
            return running;
        }

        @Override
        public void run() {
            running = true;
            String event;
            do {
                try {
                    // Pops with a 1000 ms timeout. A null result means no event arrived in time
                    // and triggers a position check, so the thread polls about once a second while
                    // idle.
                    event = eventQueue.pop_front_timeout(1000, TimeUnit.MILLISECONDS);
                    if(event == null) {
                        requestCurrentPosition();
                    } else {
                        // The event is split on every comma; a name is forwarded whole from after
                        // the first comma, also when it contains commas.
                        String[] element = event.split(",");
                        // For an xy event, the address lookup runs here on the worker thread,
                        // which keeps the blocking call off the UI thread. The looked-up point
                        // becomes the new reference for the 1000 m check.
                        if(element[0].equals("xy")) {
                            currentLatY = Double.parseDouble(element[1]);
                            currentLonX = Double.parseDouble(element[2]);
                            String dongname = AMapGoogleSearchUtil.getAddress(currentLatY, currentLonX);
                            if (dongname.isEmpty() || dongname.length() == 0) {
                                // continue jumps to the while condition, so an empty address
                                // simply waits for the next event or timeout.
                                continue;
                            }
                            event = "dong" + "," + dongname;
                            // The name goes back onto this same queue as a dong event; the next
                            // pass hands it to the UI thread.
                            eventQueue.push_back(event, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                        } else if(element[0].equals("dong")) {
                            requestDongName(event.substring(event.indexOf(',') + 1));
                        }
                    }
                } catch (InterruptedException e) {}
            }while(!eventQueue.isExit());
            running = false;
        }

        /**
         * Runs on the UI thread. lat and lon arrive holding the thread's last looked-up point; 0
         * in either means no lookup yet, which queues the current position at once.
         */
        class CurrentPositionTask implements Runnable {
            public double lat = 0;
            public double lon = 0;

            @Override
            public void run() {
                if (lat != 0 && lon != 0) {
                    // A new lookup is queued only after the position has moved more than 1000 m
                    // from the last looked-up point. The updated lat and lon stay in this task
                    // object, and the thread learns the new point when it parses the xy event.
                    if(distanceMeters(lat, lon, AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX()) > 1000) {
                        lat = AMapPositionManager.getCurrentLatY();
                        lon = AMapPositionManager.getCurrentLonX();
                        String event = "xy" + "," + lat + "," + lon;
                        eventQueue.push_back(event, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                    }
                } else {
                    lat = AMapPositionManager.getCurrentLatY();
                    lon = AMapPositionManager.getCurrentLonX();
                    String event = "xy" + "," + lat + "," + lon;
                    eventQueue.push_back(event, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                }
            }
        }

        /**
         * Uses the spherical law of cosines. The central angle in degrees is multiplied by 60 ×
         * 1.1515 to get miles, then by 1.609344 km per mile and by 1000 to get meters. Example:
         * two points 0.01 degree of latitude apart give 0.01 × 60 × 1.1515 × 1.609344 × 1000 ≈
         * 1112 m, which passes the 1000 m threshold.
         */
        public double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
            return toDegrees(Math.acos(Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2))
                    + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(lng1 - lng2))))
                    * 60 * 1.1515 * 1.609344 * 1000;
        }

        /**
         * Posts the check through getActivity(), so the fragment must still be attached when the
         * timeout fires.
         */
        private void requestCurrentPosition() {
            CurrentPositionTask task = new CurrentPositionTask();
            task.lat = currentLatY;
            task.lon = currentLonX;
            getActivity().runOnUiThread(task);
        }

        /**
         * Runs on the UI thread and passes the name on only when it is non-empty and differs from
         * what addressText already shows.
         */
        class DongNameTask implements Runnable {
            private String dongName = null;

            @Override
            public void run() {
                String currentStatuesBar = addressText.getText().toString();

                if(dongName != null && currentStatuesBar != null && !dongName.isEmpty() && !dongName.equals("") && !currentStatuesBar.equals(dongName)) {
                    updateCurDongName(dongName, "");
                }
            }
        }

        /**
         * Hands the name to the UI thread, where updateCurDongName applies its own map-move,
         * length and visibility checks.
         */
        private void requestDongName(String dongName) {
            DongNameTask task = new DongNameTask();
            task.dongName = dongName;
            getActivity().runOnUiThread(task);
        }

        private double toRadians(double degree) {
            return degree * Math.PI / (double)180;
        }

        private double toDegrees(double rad) {
            return rad * (double)180 / Math.PI;
        }

    }

    public AMapSDKCommonRGInfoLandFragment() {
        new VERTEX32();
    }

    /**
     * Overlays a black drawable sized to the parent's current width and height. The alpha is
     * dimAmount × 255, truncated, so 0.4 gives 102. The bounds are fixed at call time and do not
     * follow later size changes.
     */
    public static void applyDim(ViewGroup parent, float dimAmount) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (dimAmount * 255));
        parent.getOverlay().add(dim);
    }

    /**
     * Clears every drawable in the parent's overlay, not only the one added by applyDim.
     */
    public static void clearDim(ViewGroup parent) {
        parent.getOverlay().clear();
    }

    /**
     * Hides the EV popup and restarts the 5 s countdown that returns the map to the current
     * position.
     */
    @Override
    public void closeEvPopup() {
        naviApp.showEvPopup(false);
        mainHandler.removeCallbacks(mapMoveRunnable);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(mapMoveRunnable, 5000);
    }

    /**
     * In simulation, stops it and opens the route summary with request code 5. Otherwise, with an
     * active route, runs the full cancel path of updateRouteCancel with its flag set to true. With
     * neither, back does nothing here.
     */
    @Override
    public void doBack() {
        if (naviApp.IsSimulateMode()) {
            naviApp.setSimulateMode(false);
            NativeNavi.nativeStopSimulation();
            ANaviApplication.m_bNewRouteSummary = false;
            startActivityForResult(new Intent(getContext(), AMapRouteSummaryActivity.class), 5);
            getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } else if (NativeNavi.nativeIsRoute()) {
            updateRouteCancel(true);
        }
    }

    /**
     * Stores the flag even before the views exist, so later callbacks still see it. The layout
     * change itself runs on the main thread through mainHandler.
     */
    @Override
    public void enableMapMoveMode(final boolean enabled, int mode) {
        this.mapMoveMode = enabled;
        if (curPosButton == null) {
            return;
        }
        // The helper thread only posts back to mainHandler, so the visibility change happens on
        // the main thread. Any removeCallbacksAndMessages(null) on mainHandler before it runs
        // drops it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        curPosLayout.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
                    }
                });
            }
        }).start();
    }

    /**
     * Shows a main guidance bar with a slide-in, or hides it by first sliding out its sub bar and
     * then the main bar. A request that matches the current state does nothing.
     */
    @Override
    public void enableTBT(boolean show, boolean withNext) {
        if (!tbtVisible) {
            return;
        }
        // Service types 34, 48 and 1 use the oneMap bar; all other types use the ando bar.
        if (naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                naviApp.getRoutePathInfo().m_nServiceType != 1) {
            if (show && !andoLayout.isShown()) {
                showTbtView(andoLayout, withNext);
            } else if (!show && andoLayout.isShown()) {
                // Hiding goes through the sub bar with hideMain set to true, so the main bar
                // slides out only after the sub bar's animation ends.
                hideTbtView(nextTbtLayout, true);
            }
        } else {
            if (show && !oneMapLayout.isShown()) {
                showTbtView(oneMapLayout, withNext);
            } else if (!show && oneMapLayout.isShown()) {
                hideTbtView(oneMapNextTbtLayout, true);
                hideTbtView(goalTbtLayout, true);
            }
        }
    }

    /**
     * Registers this fragment as the activity listener, caches the application object and builds
     * the map animation helper. onCreateView reads naviApp immediately, so this must run first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((FMBaseActivity) getActivity()).setOnMainActivityListener(this);

        naviApp = (ANaviApplication) getContext().getApplicationContext();

        fatosMapAnimation = new FatosMapAnimation(ANaviApplication.m_MapHandle, naviApp);

        IntentFilter filter = new IntentFilter();
        filter.addAction("MENU_REROUTE");
        filter.addAction("MENU_ROUTEOPTION");
        filter.addAction("MENU_ROUTECANCEL");
        filter.addAction("MENU_ROUTESIMUL");

        // Paired with unregisterReceiver in releaseResources, which onDestroy calls.
        getActivity().registerReceiver(broadcastReceiver, filter);
    }

    /**
     * Registers as the listener on attach; onCreate and updateActivityListener repeat the same
     * call.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((FMBaseActivity) getActivity()).setOnMainActivityListener(this);
    }

    /**
     * Re-applies the button icons. Then, unless a POI position is being viewed, it moves the map
     * anchor and the scale bar to suit the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
        updateUIStatus();
        if (naviApp.m_bViewPoiPosition) {
            return;
        }
        int orientation = newConfig.orientation;
        // With an active route, the position is anchored at 0.5 of the width in portrait and 0.725
        // in landscape; only portrait re-centers the map immediately.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (NativeNavi.nativeIsRoute()) {
                ANaviApplication.m_fScreenX = 0.5f;
            }
            ((FMBaseActivity) getActivity()).mapMoveCurrnetPostion();
            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.025f, 0.1f);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (NativeNavi.nativeIsRoute()) {
                ANaviApplication.m_fScreenX = 0.725f;
            }
            NativeNavi.nativeSetMapScalePosition(ANaviApplication.m_MapHandle, 0.55f, 0.175f);
        }
    }

    /**
     * Builds a poiDataItemDetailList from the destination and goal details and hands it to the
     * application to store as the last route. Coordinates are stored as text through string
     * concatenation, so 37.5 becomes "37.5".
     */
    private void saveLastRouteInfo() {
        poiDataItemDetailList bookmarkDetailItem = new poiDataItemDetailList();
        double dDestLonX = 0.0;
        double dDestLatY = 0.0;
        dDestLatY = AMapPositionManager.getDestLatY();
        dDestLonX = AMapPositionManager.getDestLongX();
        String strLonX = "";
        String strLatY = "";
        strLonX = dDestLonX + "";
        strLatY = dDestLatY + "";
        bookmarkDetailItem.setPlusCount();
        bookmarkDetailItem.setCoordX(strLonX);
        bookmarkDetailItem.setCoordY(strLatY);

        bookmarkDetailItem.setGoalPosName(AMapPositionManager.getGoalName());
        bookmarkDetailItem.setAddrName(AMapPositionManager.getGoalAddrName());
        bookmarkDetailItem.setLowerBizName(AMapPositionManager.getLowerBizName());
        bookmarkDetailItem.setUpperBizName(AMapPositionManager.getUpperBizName());
        bookmarkDetailItem.setTelNo(AMapPositionManager.getTelNo());

        naviApp.saveLastRouteInfo(getContext(), bookmarkDetailItem);
    }

    /**
     * Inflates the layout, binds every view, installs the touch and click handlers, and starts the
     * two timers and the location thread. Last, it sets the scale-bar position and registers with
     * the activity. It reads naviApp, so onCreate must have run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.amap_route_driveinfo_common_land, container, false);

        roadNameLayout = (LinearLayout) rootView.findViewById(R.id.ll_roadName);
        roadNameText = (TextView) rootView.findViewById(R.id.tv_roadName);
        // The road-name bar starts hidden and empty.
        if(roadNameLayout.getVisibility() == View.VISIBLE) {
            roadNameLayout.setVisibility(View.INVISIBLE);
            roadNameText.setText("");
        }

        openStreetLayout = (LinearLayout) rootView.findViewById(R.id.drive_openstreet_layout);
        tempOneMapLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_TempOnemap);
        skMapPart2Text = (TextView) rootView.findViewById(R.id.skmap_part2onemap);
        oneMapOsmText = (TextView) rootView.findViewById(R.id.openstreetmap_part2Onemap);
        if(naviApp.getRoutePathInfo().m_nServiceType == 34 ||
                naviApp.getRoutePathInfo().m_nServiceType == 26 ||
                naviApp.getRoutePathInfo().m_nServiceType == 54 ||
                naviApp.getRoutePathInfo().m_nServiceType == 2){
            tempOneMapLayout.setVisibility(View.VISIBLE);
            openStreetLayout.setVisibility(View.GONE);
        } else{
            tempOneMapLayout.setVisibility(View.GONE);
            openStreetLayout.setVisibility(View.VISIBLE);
        }

        if(naviApp.getRoutePathInfo().m_nServiceType == 34){
            skMapPart2Text.setText(" SLA");
            oneMapOsmText.setText(" Navimaker");
        }else if(naviApp.getRoutePathInfo().m_nServiceType == 26){
            skMapPart2Text.setText(" Geodata Partner");
            oneMapOsmText.setText(" Navimaker");
        }else if(naviApp.getRoutePathInfo().m_nServiceType == 54){
            skMapPart2Text.setText(" Navimaker");
            oneMapOsmText.setText(" OpenStreetMap");
        }else if(naviApp.getRoutePathInfo().m_nServiceType == 2) {
            skMapPart2Text.setText(" Carrier Maps");
            oneMapOsmText.setText(" Navimaker");
        }
        // On touch down, opens a web page chosen by service type. Returning true consumes every
        // touch, so no click fires. The class test passes when the touched view has the same class
        // as openStreetPart2Text.
        skMapPart2Text.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (openStreetPart2Text.getClass() == view.getClass()) {
                        if (naviApp.getRoutePathInfo().m_nServiceType == 34) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.sla.gov.sg"));
                            startActivity(intent);
                        }else if(naviApp.getRoutePathInfo().m_nServiceType == 26){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.geodata-partner.example"));
                            startActivity(intent);
                        }else if(naviApp.getRoutePathInfo().m_nServiceType == 54) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.navimaker.example"));
                            startActivity(intent);
                        }
                    }
                }
                return true;
            }
        });
        // Follows the same pattern as the label above, with its own page per service type; types
        // other than 34, 26, 2 and 54 open nothing.
        oneMapOsmText.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (openStreetPart2Text.getClass() == view.getClass()) {
                        if (naviApp.getRoutePathInfo().m_nServiceType == 34 || naviApp.getRoutePathInfo().m_nServiceType == 26 ||
                                naviApp.getRoutePathInfo().m_nServiceType == 2) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.navimaker.example"));
                            startActivity(intent);
                        }else if(naviApp.getRoutePathInfo().m_nServiceType == 54){
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openstreetmap.org"));
                            startActivity(intent);
                        }
                    }
                }
                return true;
            }
        });


        oneMapLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_Onemap);
        tbtIcon = (ImageView) rootView.findViewById(R.id.imageView_Tbt);
        locationText = (TextView) rootView.findViewById(R.id.textView_Location);
        distText = (TextView) rootView.findViewById(R.id.textView_Dist);
        oneMapNextTbtLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_OnemapNextTbt);
        oneMapNextTbtIcon = (ImageView) rootView.findViewById(R.id.imageView_tbt_andonext);
        turnDistNextOneMapText = (TextView) rootView.findViewById(R.id.textView_turn_distnext);
        // The oneMap main and sub bars start hidden; enableTBT and updateCurTbt reveal them later.
        oneMapLayout.setVisibility(View.GONE);
        oneMapNextTbtLayout.setVisibility(View.INVISIBLE);
        goalTbtLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_GoalTbt);
        goalText = (TextView) rootView.findViewById(R.id.textView_Goal);
        goalTbtLayout.setVisibility(View.INVISIBLE);
        // Draws the goal name in fake bold, on top of any paint flags the layout set.
        goalText.setPaintFlags(goalText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);

        gpsStatusIcon = (ImageView) rootView.findViewById(R.id.img_gpsstatus);
        gpsStatusIcon.setVisibility(View.GONE);

        speedWarningLayout = (FrameLayout) rootView.findViewById(R.id.ando_speed_warning);
        speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);

        andoImageLayout = (LinearLayout) rootView.findViewById(R.id.linLayout_andoimg);
        andoImageLayout.setVisibility(LinearLayout.INVISIBLE);

        andoDistLayout = (LinearLayout) rootView.findViewById(R.id.linLayout_andodist);
        andoDistLayout.setVisibility(LinearLayout.INVISIBLE);

        cameraButton = (ImageButton) rootView.findViewById(R.id.img_camera);
        guganEndButton = (ImageButton) rootView.findViewById(R.id.img_guganend);


        camSpeed1Layout = (LinearLayout) rootView.findViewById(R.id.linLayout_camera_speed1);
        camSpeed2Layout = (LinearLayout) rootView.findViewById(R.id.linLayout_camera_speed2);
        camSpeed1Text = (TextView) rootView.findViewById(R.id.txt_camera_speed1);
        camSpeed2Text = (TextView) rootView.findViewById(R.id.txt_camera_speed2);
        guganEndLayout = (LinearLayout) rootView.findViewById(R.id.linLayout_gugan_end);
        avgSpeedTitleText = (TextView) rootView.findViewById(R.id.txt_avgspeed_title);
        avgSpeedTitleText.setText(getContext().getResources().getString(R.string.string_avgspeed));
        guganAvgSpeedText = (TextView) rootView.findViewById(R.id.txt_gugan_camera_avgspeed);
        guganRemainTimeText = (TextView) rootView.findViewById(R.id.txt_gugan_camera_remaintime);
        cameraDistText = (TextView) rootView.findViewById(R.id.txt_camera_dist);
        zoomLevelText = (TextView) rootView.findViewById(R.id.txt_zoomlevel);

        laneView = (FMPLaneView) rootView.findViewById(R.id.laneView);
        laneView.setVisibility(View.INVISIBLE);

        zoomLayout = (LinearLayout) rootView.findViewById(R.id.layout_zoom);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.drive_bottom_layout);
        bottomLayout.setVisibility(View.GONE);

        // The first return-to-position check comes after 7 s; later ones come 5 s after each
        // input.
        mainHandler.postDelayed(mapMoveRunnable, 7000);
        tbtRefreshHandler.removeCallbacks(toggleTextRunnable);
        tbtRefreshHandler.removeCallbacksAndMessages(null);
        // Starts the cross-name toggle; clearing the handler first keeps only one toggle pending.
        tbtRefreshHandler.postDelayed(toggleTextRunnable, 5000);

        andoLayout = (LinearLayout) rootView.findViewById(R.id.drive_ando_layout);
        andoLayout.setVisibility(LinearLayout.INVISIBLE);

        firstTbtLayout = (RelativeLayout) rootView.findViewById(R.id.layout_first_tbt);
        // Tapping the first bar flips the arrive-time setting, saves it and redraws the remaining
        // distance from the stored totals. Returning true consumes the touch.
        firstTbtLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    naviApp.getAppSettingInfo().m_bArriveTime = !naviApp.getAppSettingInfo().m_bArriveTime;
                    naviApp.saveSettingInfo(getActivity(), naviApp.getAppSettingInfo());
                    setRemainDist(totalRemainDistValue, totalRemainTimeValue);
                }
                return true;
            }
        });

        nextTbtLayout = (LinearLayout) rootView.findViewById(R.id.drive_nexttbt_layout);
        nextTbtLayout.setVisibility(LinearLayout.INVISIBLE);

        allSearchButton = (ImageButton) rootView.findViewById(R.id.btn_allsearch);
        allSearchButton.setVisibility(View.GONE);
        // In simulation, the button ends the simulation, starts real guidance, restores the normal
        // icons and stores the destination as the last route. Otherwise it clears the goal and
        // opens the quick search with request code 1.
        allSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ANaviApplication.MultiClickPreventer.preventMultiClick(v);
                if (naviApp.IsSimulateMode() == true) {
                    ANaviApplication.m_bNewRouteSummary = false;
                    naviApp.setSimulateMode(false);
                    NativeNavi.nativeStopSimulation();
                    NativeNavi.nativeStartRouteGuidance();
                    if(mapMoveMode)
                        ((FMBaseActivity)getActivity()).mapMoveCurrnetPostion();
                    mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
                    allSearchButton.setImageResource(R.drawable.btn_1_6_2);
                    saveLastRouteInfo();
                } else {
                    AMapPositionManager.setEmptyGoalEdit();
                    naviApp.m_bStartPoiPosition = false;
                    naviApp.m_bStartSetMode = false;
                    ANaviApplication.m_nSelectTab = -1;
                    Intent intent = new Intent(getActivity(), AMapNewQuickSearchActivity.class);
                    ((FMBaseActivity)getActivity()).startActivityForResult(intent, 1);
                    ((FMBaseActivity)getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            }
        });

        // Swaps the pressed and released images only outside simulation. Returning false lets the
        // click listener run.
        allSearchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (naviApp.IsSimulateMode() == false) {
                    if (event.getAction()== MotionEvent.ACTION_DOWN) {
                        allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
                        allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                    } else if (event.getAction()== MotionEvent.ACTION_UP) {
                        allSearchButton.setImageResource(R.drawable.btn_1_6_2);
                        allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
                    }
                }
                return false;
            }
        });

        dirInfoText = (TextView) rootView.findViewById(R.id.txt_dirinfo);
        // Service type 8 hides the direction text.
        if(naviApp.getRoutePathInfo().m_nServiceType == 8)
            dirInfoText.setVisibility(View.INVISIBLE);

        zoomInButton = (ImageButton) rootView.findViewById(R.id.btn_zoomin);

        // A single click zooms one step, to the level the application computes from the current
        // one.
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float currentViewLev = naviApp.getViewLevel(naviApp.m_MapHandle);
                float nextViewLev = naviApp.getZoomInLevel(currentViewLev);

                ((FMBaseActivity)getActivity()).onMapLevelInOut(nextViewLev);
            }
        });
        // Holding the button zooms continuously: after 300 ms the runnable steps the level every
        // 10 ms. A non-null zoomHandler marks a hold in progress, so a second ACTION_DOWN is
        // ignored. ACTION_UP or ACTION_CANCEL stops the repeat and clears the handler. Because
        // onTouch returns false, the click listener still fires on release, which adds one more
        // step after a hold.
        zoomInButton.setOnTouchListener(new View.OnTouchListener() {
            // Non-null while a hold is in progress; created on touch down and cleared on release.
            private Handler zoomHandler;

            // Repeats the zoom step while the button is held.
            Runnable zoomRunnable = new Runnable() {
                @Override
                public void run() {
                    ((FMBaseActivity)getActivity()).onCustomZoomInOutEnd(false);
                    // Steps up by the native interval and clamps the result to 0.75..18.5. Example
                    // with an interval of 0.5: 18.3 becomes 18.8 and is clamped to 18.5.
                    float fViewLevel = naviApp.getViewLevel(naviApp.m_MapHandle);
                    fViewLevel += NativeNavi.nativeMapLevelInterval();

                    if(fViewLevel < 0.75f) {
                        fViewLevel = 0.75f;
                    } else if(fViewLevel > 18.5f) {
                        fViewLevel = 18.5f;
                    }
                    naviApp.setViewLevel(naviApp.m_MapHandle, fViewLevel);
                    ((FMBaseActivity)getActivity()).onCustomZoomInOut();
                    // The native zooming flag is set only on the first step of a hold; later steps
                    // see isZooming as true and skip the native call.
                    if(naviApp.isZooming() == false)
                        NativeNavi.nativeSetZooming(naviApp.m_MapHandle, true);
                    naviApp.setZooming(true);

                    // Re-posts itself every 10 ms while the button is held, and cancels the
                    // return-to-position timer so the map does not jump during the hold.
                    zoomHandler.removeCallbacks(zoomRunnable);
                    zoomHandler.removeCallbacksAndMessages(null);
                    zoomHandler.postDelayed(this, 10);
                    mainHandler.removeCallbacks(mapMoveRunnable);
                    mainHandler.removeCallbacksAndMessages(null);
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((FMBaseActivity)getActivity()).onCustomZoomInOutEnd(true);
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);
                    // A second down while a hold is active is consumed here without starting
                    // another repeat.
                    if(zoomHandler != null)
                        return true;

                    // The no-argument Handler binds to the looper of the touch thread, so the
                    // repeat runs on the UI thread.
                    zoomHandler = new Handler();
                    zoomHandler.postDelayed(zoomRunnable, 300);

                    mainHandler.removeCallbacks(mapMoveRunnable);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(mapMoveRunnable, 5000);
                    ((FMBaseActivity)getActivity()).onAutoScaleDelay(true);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    naviApp.setZooming(false);
                    NativeNavi.nativeSetZooming(naviApp.m_MapHandle, false);
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4);

                    // A release without an active hold, such as the release after a consumed
                    // second down, only resets the image and the zoom flag.
                    if(zoomHandler == null)
                        return true;

                    zoomHandler.removeCallbacks(zoomRunnable);
                    zoomHandler.removeCallbacksAndMessages(null);
                    mainHandler.removeCallbacks(mapMoveRunnable);
                    mainHandler.removeCallbacksAndMessages(null);
                    // After release, the map returns to the current position 5 s later unless
                    // another input resets the timer.
                    mainHandler.postDelayed(mapMoveRunnable, 5000);
                    ((FMBaseActivity)getActivity()).onAutoScaleDelay(true);

                    zoomHandler = null;
                }
                return false;
            }
        });

        zoomOutButton = (ImageButton) rootView.findViewById(R.id.btn_zoomout);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float currentViewLev = naviApp.getViewLevel(naviApp.m_MapHandle);
                float nextViewLev = naviApp.getZoomOutLevel(currentViewLev);

                ((FMBaseActivity)getActivity()).onMapLevelInOut(nextViewLev);
            }
        });
        // Holding zooms out continuously, with the same timing and guards as the zoom-in button.
        // Returning false lets the click listener add one more step on release.
        zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler zoomHandler;

            // Repeats the zoom step while the button is held.
            Runnable zoomRunnable = new Runnable() {
                @Override
                public void run() {
                    ((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(false);

                    float fViewLevel = naviApp.getViewLevel(naviApp.m_MapHandle);

                    // Steps down and clamps the result to 0.75..18.5. Example with an interval of
                    // 0.5: a level of 1.0 becomes 0.5 and is clamped to 0.75.
                    float fDownMapLevel = fViewLevel - NativeNavi.nativeMapLevelInterval();

                    if (fDownMapLevel < 0.75f) {
                        fDownMapLevel = 0.75f;
                    } else if(fDownMapLevel > 18.5f) {
                        fDownMapLevel = 18.5f;
                    }

                    // The new level is applied only while the current level is below the native
                    // maximum plus one interval.
                    if (fViewLevel < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval()) {
                        naviApp.setViewLevel(naviApp.m_MapHandle, fDownMapLevel);
                    }

                    ((FMBaseActivity) getActivity()).onCustomZoomInOut();
                    if(naviApp.isZooming() == false)
                        NativeNavi.nativeSetZooming(naviApp.m_MapHandle, true);

                    naviApp.setZooming(true);
                    zoomHandler.removeCallbacks(zoomRunnable);
                    zoomHandler.removeCallbacksAndMessages(null);
                    zoomHandler.postDelayed(this, 10);
                    mainHandler.removeCallbacks(mapMoveRunnable);
                    // Unlike the zoom-in repeat, each step here also calls onAutoScaleDelay(true).
                    mainHandler.removeCallbacksAndMessages(null);
                    ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
                }
            };

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    ((FMBaseActivity) getActivity()).onCustomZoomInOutEnd(true);
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);

                    if(zoomHandler != null)
                        return true;

                    zoomHandler = new Handler();
                    zoomHandler.postDelayed(zoomRunnable, 300);

                    mainHandler.removeCallbacks(mapMoveRunnable);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(mapMoveRunnable, 5000);
                    ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    naviApp.setZooming(false);
                    NativeNavi.nativeSetZooming(naviApp.m_MapHandle, false);
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5);

                    if(zoomHandler == null)
                        return true;

                    zoomHandler.removeCallbacks(zoomRunnable);
                    zoomHandler.removeCallbacksAndMessages(null);
                    mainHandler.removeCallbacks(mapMoveRunnable);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(mapMoveRunnable, 5000);
                    ((FMBaseActivity) getActivity()).onAutoScaleDelay(true);

                    zoomHandler = null;
                }
                return false;
            }
        });

        curPosLayout = (LinearLayout) rootView.findViewById(R.id.layout_curpos);
        curPosButton = (ImageButton) rootView.findViewById(R.id.btn_curpos);
        // In uiMode 1 the button does nothing.
        curPosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(uiMode != 1)
                    ((FMBaseActivity)getActivity()).mapMoveCurrnetPostion();
            }
        });

        // Any touch down or move on the overlay restarts the 5 s return-to-position countdown, so
        // the map stays where the user moved it while they keep touching. A down also slides the
        // zoom panel in if it is hidden. Returning false passes the touch on.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction()== MotionEvent.ACTION_DOWN) {
                    if (zoomLayout.getVisibility() == LinearLayout.INVISIBLE) {
                        animateZoomPanel(true);
                    }
                    mainHandler.removeCallbacks(mapMoveRunnable);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(mapMoveRunnable,5000);
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    mainHandler.removeCallbacks(mapMoveRunnable);
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.postDelayed(mapMoveRunnable,5000);
                }
                return false;
            }
        });

        aerialLayout = (LinearLayout) rootView.findViewById(R.id.aerial_layout);

        compassLayout = (LinearLayout) rootView.findViewById(R.id.compass_layout);

        aerialModeButton = (ImageButton) rootView.findViewById(R.id.btn_aerial_mode);
        aerialModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the aerial setting 0, 1, 2, 3 and back to 0. Any other value is left
                // unchanged but is still applied and saved.
                switch (naviApp.getAppSettingInfo().m_nAirLocalBuild) {
                    case 0:
                        naviApp.getAppSettingInfo().m_nAirLocalBuild = 1;
                        break;
                    case 1:
                        naviApp.getAppSettingInfo().m_nAirLocalBuild = 2;
                        break;
                    case 2:
                        naviApp.getAppSettingInfo().m_nAirLocalBuild = 3;
                        break;
                    case 3:
                        naviApp.getAppSettingInfo().m_nAirLocalBuild = 0;
                        break;
                    default:
                        break;
                }

                ((FMBaseActivity)getActivity()).changeMapAerialMode(naviApp.getAppSettingInfo().m_nAirLocalBuild);
                updateAerialIcon(naviApp.getAppSettingInfo().m_nAirLocalBuild);
                naviApp.saveSettingInfo(getContext(), naviApp.getAppSettingInfo());
            }
        });
        ((FMBaseActivity)getActivity()).changeMapAerialMode(naviApp.getAppSettingInfo().m_nAirLocalBuild);
        // Applies the saved aerial setting once at creation, so the map and the icon match it.
        updateAerialIcon(naviApp.getAppSettingInfo().m_nAirLocalBuild);

        mapModeButton = (ImageButton) rootView.findViewById(R.id.btn_mapmode);
        mapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 최대축적확대에서는 맵모드변경 불가
                if (naviApp.getViewLevel(naviApp.m_MapHandle) < 7.0f) {
                    return;
                }
                // Cycles the map mode 0 → 2 → 1 → 0 and writes the new value to the current mode,
                // the previous mode and the saved setting. Any other mode is left as it is.
                if(naviApp.m_nCurMapMode == 0) {
                    naviApp.m_nCurMapMode = 2;
                    naviApp.m_nBeforeMapMode = 2;
                    naviApp.getAppSettingInfo().m_nMapViewMode = 2;
                    FatosToast.ShowFatosTrans("Heading Up Mode");
                }else if(naviApp.m_nCurMapMode == 2){
                    naviApp.m_nCurMapMode = 1;
                    naviApp.m_nBeforeMapMode = 1;
                    naviApp.getAppSettingInfo().m_nMapViewMode = 1;
                    FatosToast.ShowFatosTrans("North Up Mode");
                }else if(naviApp.m_nCurMapMode == 1){
                    naviApp.m_nCurMapMode = 0;
                    naviApp.m_nBeforeMapMode = 0;
                    naviApp.getAppSettingInfo().m_nMapViewMode = 0;
                    FatosToast.ShowFatosTrans("BirdView Mode");
                }

                ((FMBaseActivity)getActivity()).setMainMapMode();
                ((FMBaseActivity)getActivity()).onAutoScaleDelay(true);
                mainHandler.removeCallbacks(mapMoveRunnable);
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler.postDelayed(mapMoveRunnable, 5000);
                // The setting is saved after the map mode and the return timer are updated.
                naviApp.saveSettingInfo(getContext(), naviApp.getAppSettingInfo());
            }
        });

        openStreetPart1Text = (TextView) rootView.findViewById(R.id.openstreetmap_part1);
        openStreetPart3Text = (TextView) rootView.findViewById(R.id.openstreetmap_part3);
        openStreetPart2Text = (TextView) rootView.findViewById(R.id.openstreetmap_part2);
        // Replaces all paint flags with underline only.
        openStreetPart2Text.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        openStreetPart2Text.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if(openStreetPart2Text.getClass() == view.getClass()){
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://openstreetmap.org"));
                        startActivity(intent);
                    }
                }
                return true;
            }
        });


        skMapLayout = (LinearLayout) rootView.findViewById(R.id.drive_skmap_layout);

        // Service types 9 and 12 replace the openStreet text with the skMap row.
        if(naviApp.getRoutePathInfo().m_nServiceType == 9 ||
                naviApp.getRoutePathInfo().m_nServiceType == 12){
            openStreetPart2Text.setVisibility(View.GONE);
            openStreetPart1Text.setVisibility(View.GONE);
            openStreetPart3Text.setVisibility(View.GONE);
            skMapLayout.setVisibility(View.VISIBLE);
        }else {
            skMapLayout.setVisibility(View.GONE);
        }

        addressText = (TextView) rootView.findViewById(R.id.txt_address);
        remainDistText = (TextView) rootView.findViewById(R.id.txt_driveinfo_remaindist);
        // The remaining-distance text is bound but starts hidden; updateTimeNDist still writes to
        // it.
        remainDistText.setVisibility(View.GONE);

        mainMenuButton = (ImageButton) rootView.findViewById(R.id.btn_bottom_mainmenu);
        mainMenuButton.setVisibility(View.GONE);
        mainMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ANaviApplication.MultiClickPreventer.preventMultiClick(v);

                // Acts only in simulation: it stops the simulation and opens the EV popup summary,
                // the EV summary or the plain summary, chosen by the two static EV flags, each
                // with request code 5.
                if( naviApp.IsSimulateMode() == true ) {
                    naviApp.setSimulateMode(false);
                    NativeNavi.nativeStopSimulation();
                    ANaviApplication.m_bNewRouteSummary = false;
                    if (ANaviApplication.m_bIsEVSimulMode) {
                        if(ANaviApplication.m_bIsEVPopupSimulMode){
                            Intent evPopupIntent = new Intent(getContext(), AMapRouteSummaryforEVPopupActivity.class);
                            startActivityForResult(evPopupIntent, 5);
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        }else {
                            Intent evIntent = new Intent(getContext(), AMapRouteSummaryforEVActivity.class);
                            startActivityForResult(evIntent, 5);
                            getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
                        }
                    }else {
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
                if (naviApp.IsSimulateMode() == false) {
                    if (event.getAction()== MotionEvent.ACTION_DOWN) {
                        mainMenuButton.setImageResource(R.drawable.btn_1_6_3_down);
                        mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                    } else if (event.getAction()== MotionEvent.ACTION_UP) {
                        mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
                        mainMenuButton.setBackgroundResource(R.drawable.btn_1_6_1);
                    }
                }
                return false;
            }
        });

        tbtAndoIcon = (ImageView) rootView.findViewById(R.id.img_tbt_ando);
        turnDistText = (TextView) rootView.findViewById(R.id.txt_turn_dist);
        tbtAndoNextIcon = (ImageView) rootView.findViewById(R.id.img_tbt_andonext);
        turnDistNextText = (TextView) rootView.findViewById(R.id.txt_turn_distnext);
        speedText = (TextView) rootView.findViewById(R.id.txt_speed);

        setGlobalFont(rootView);

        setNanumBoldFont(dirInfoText);
        setNanumBoldFont(turnDistText);
        setNanumBoldFont(speedText);
        setNanumBoldFont(cameraDistText);
        setNanumBoldFont(camSpeed1Text);
        setNanumBoldFont(camSpeed2Text);
        setNanumBoldFont(addressText);
        setNanumBoldFont(remainDistText);

        // The thread is created only while the field is null. startLocationNameUpdateThread starts
        // it only from the NEW state, so repeated calls never start it twice.
        if (locationThread == null) {
            locationThread = new LocationNameThread();
            startLocationNameUpdateThread();
        }

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The first layout pass computes isUiReady and calls onSafeGuardChanged. Later
                // passes return at once, because the listener is never removed.
                if (globalLayoutDone) {
                    return;
                }
                globalLayoutDone = true;
                isUiReady = isLayoutReady();
                onSafeGuardChanged(true);
            }
        });

        Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // A square display counts as portrait, because the test is width <= height.
        boolean bIsPortrait = (display.getWidth() <= display.getHeight()) ? true : false;

        // Portrait re-centers only when the anchor is not already 0.5; landscape keeps the anchor
        // and only moves the scale bar.
        if(bIsPortrait) {
            if(ANaviApplication.m_fScreenX != 0.5f) {
                ANaviApplication.m_fScreenX = 0.50f;
                ((FMBaseActivity)getActivity()).mapMoveCurrnetPostion();
            }
            NativeNavi.nativeSetMapScalePosition(naviApp.m_MapHandle, 0.025f, 0.1f);
        } else {
            NativeNavi.nativeSetMapScalePosition(naviApp.m_MapHandle, 0.025f, 0.175f);
        }

        ((FMBaseActivity)getActivity()).updateRGFragment(this);
        // Service type 9 forces map mode 2 after registration.
        if(naviApp.getRoutePathInfo().m_nServiceType == 9){
            naviApp.m_nCurMapMode = 2;
        }

        return rootView;
    }

    private void onSafeGuardChanged(boolean enabled) {
    }

    private boolean isLayoutReady() {
        return true;
    }

    private void clearRouteState() {
    }

    /**
     * Releases resources after the superclass call; this can block while the location thread is
     * joined.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * Refreshes the simulation-dependent button icons on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((FMBaseActivity)getActivity()).onAutoScaleDelay(true);
        updateUIStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reads the level on the calling thread and changes the views in a runnable passed to
     * runOnUiThread, which runs at once on the UI thread or is queued from any other thread.
     */
    @Override
    public void onUpdateMapScaleInfo(int kscale) {
        currentZoomLevel = (int) Math.ceil(naviApp.getViewLevel(naviApp.m_MapHandle));

        Runnable uiViewLevel = new Runnable() {
            @Override
            public void run() {
                zoomLevelText.setText(Integer.toString(currentZoomLevel-1));
                // At the 18.5 maximum, zoom in is disabled; at the 0.75 minimum, zoom out is
                // disabled. Reaching either limit also cancels the pending return to the current
                // position.
                if (naviApp.getViewLevel(naviApp.m_MapHandle) >= 18.5f){
                    zoomInButton.setEnabled(false);
                    if(mainHandler != null && mapMoveRunnable != null) {
                        mainHandler.removeCallbacks(mapMoveRunnable);
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                } else {
                    zoomInButton.setEnabled(true);
                }

                if(naviApp.getViewLevel(naviApp.m_MapHandle) <= 0.75f) {
                    zoomOutButton.setEnabled(false);
                    if(mainHandler != null && mapMoveRunnable != null) {
                        mainHandler.removeCallbacks(mapMoveRunnable);
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                } else {
                    zoomOutButton.setEnabled(true);
                }
            }
        };

        getActivity().runOnUiThread(uiViewLevel);
    }

    /**
     * Uses the same level-to-label rule as onUpdateMapScaleInfo but touches the view directly, so
     * it must run on the UI thread.
     */
    public void setCurZoomLev(float fCurZoomLevel) {
        currentZoomLevel = (int) Math.ceil(fCurZoomLevel);
        zoomLevelText.setText(Integer.toString(currentZoomLevel-1));
    }

    @Override
    public void setCopyrightLocation(int location) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tempOneMapLayout.getLayoutParams();
        if (location == 0) {
            layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.linearLayout_Temp);
        } else if (location == 1) {
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        tempOneMapLayout.setLayoutParams(layoutParams);
    }

    @Override
    public void setGpsAppMode(int mode) {
        gpsAppMode = mode;
    }

    @Override
    public void setUIMode(int mode) {
        uiMode = mode;
        // With at least two positions in the list, the goal bar shows the name of the last one.
        if (naviApp.getM_PosList() != null && naviApp.getM_PosList().size() >= 2) {
            goalText.setText(naviApp.getM_PosList().get(naviApp.getM_PosList().size() - 1).name);
        }
        // Modes 0, 2, 3 and 4 show the aerial and compass controls. Mode 1 hides those and also
        // the speed and GPS views. Other modes change nothing. Every listed mode hides the
        // current-position button.
        switch (uiMode) {
            case 0:
            case 2:
            case 3:
            case 4:
                aerialLayout.setVisibility(View.VISIBLE);
                compassLayout.setVisibility(View.VISIBLE);
                curPosLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:
                speedText.setVisibility(View.GONE);
                gpsStatusIcon.setVisibility(View.GONE);
                aerialLayout.setVisibility(View.GONE);
                compassLayout.setVisibility(View.GONE);
                curPosLayout.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Passing true only re-enables enableTBT and shows nothing. Passing false hides the bars of
     * the current service type at once and blocks later show requests.
     */
    @Override
    public void showTbtLayout(boolean show) {
        tbtVisible = show;
        if (show) {
            return;
        }
        if (naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                naviApp.getRoutePathInfo().m_nServiceType != 26 &&
                naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                naviApp.getRoutePathInfo().m_nServiceType != 1) {
            andoLayout.setVisibility(View.INVISIBLE);
            nextTbtLayout.setVisibility(View.INVISIBLE);
            if (nextTbtLayout != null && nextTbtLayout.isShown()) {
                hideTbtView(nextTbtLayout, false);
            }
            return;
        }
        oneMapLayout.setVisibility(View.INVISIBLE);
        oneMapNextTbtLayout.setVisibility(View.INVISIBLE);
        goalTbtLayout.setVisibility(View.INVISIBLE);
        if (oneMapNextTbtLayout.isShown()) {
            hideTbtView(oneMapNextTbtLayout, false);
        }
        if (goalTbtLayout.isShown()) {
            hideTbtView(goalTbtLayout, false);
        }
    }

    @Override
    public void updateActivityListener() {
        if (getActivity() != null) {
            ((FMBaseActivity) getActivity()).setOnMainActivityListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles results only for request codes 4 and 1; results from the summary screens, which
        // use code 5, are ignored here.
        if (requestCode == 4 || requestCode == 1) {
            switch (resultCode) {
                // Result 400: with an active route, closes the guidance popup if it is open, and
                // otherwise shows the reroute status toast.
                case 400:
                    if (NativeNavi.nativeIsRoute() == true) {
                        // 이 조건에 들어오면 경로안내 문구 Popup UI 닫힘!!!
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        } else {
                            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_reroute_status));
                        }
                    }
                    break;
                // Result 402: asks for confirmation and, on yes, runs updateRouteCancel(true).
                case 402:
                    SweetAlertDialog routeDialog = new SweetAlertDialog(getActivity(), 3)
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
                            });
                    routeDialog.show();
                    break;
                // Result 403: with an active route, toggles between simulation at speed setting
                // 120 and real guidance, re-centering in map-move mode either way.
                case 403:
                    if (NativeNavi.nativeIsRoute() == true) {
                        if (naviApp.IsSimulateMode() == true) {
                            naviApp.setSimulateMode(false);
                            NativeNavi.nativeStopSimulation();
                            NativeNavi.nativeStartRouteGuidance();
                            if(mapMoveMode)
                                ((FMBaseActivity)getActivity()).mapMoveCurrnetPostion();
                        } else {
                            naviApp.setSimulateMode(true);
                            NativeNavi.nativeSetSimulationSpeed(120);
                            NativeNavi.nativeStartSimulation();
                            if(mapMoveMode)
                                ((FMBaseActivity)getActivity()).mapMoveCurrnetPostion();
                        }
                    }
                    break;
                // Result 404: leaves simulation for real guidance and closes the popup if it is
                // open.
                case 404:
                    if (naviApp.IsSimulateMode() == true) {
                        naviApp.setSimulateMode(false);
                        NativeNavi.nativeStopSimulation();
                        NativeNavi.nativeStartRouteGuidance();
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Slides the zoom panel in or out. The panel becomes visible when the slide-in starts and
     * invisible only when the slide-out ends, so it stays on screen during both animations.
     */
    private void animateZoomPanel(boolean show) {
        Animation animation;

        if (show) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    zoomLayout.setVisibility(LinearLayout.VISIBLE);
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
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    zoomLayout.setVisibility(LinearLayout.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        // Clearing the running animation before starting the new one lets a show interrupt a hide,
        // and the reverse.
        animation.reset();
        zoomLayout.clearAnimation();
        zoomLayout.startAnimation(animation);

    }

    // Slides the main guidance bar in and then shows the matching sub bar.
    private void showTbtView(View view, final boolean showNext) {
        // The bar is visible before its 1000 ms slide-in starts; its sub bars are made invisible
        // at the start and revealed only at the end.
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.top_in);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // For the ando set, only the next-turn bar can follow. For types 34, 26, 48 and 1,
                // either the next-turn bar or the goal bar follows, and the other one is hidden.
                if (naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                        naviApp.getRoutePathInfo().m_nServiceType != 26 &&
                        naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                        naviApp.getRoutePathInfo().m_nServiceType != 1) {
                    if (showNext) {
                        showSubTbtView(nextTbtLayout);
                    }
                    tbtShowing = true;
                    return;
                }
                if (showNext) {
                    showSubTbtView(oneMapNextTbtLayout);
                    hideTbtView(goalTbtLayout, false);
                } else {
                    showSubTbtView(goalTbtLayout);
                    hideTbtView(oneMapNextTbtLayout, false);
                }
                tbtShowing = true;
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // tbtShowing stays false during the slide-in, which keeps updateCurTbt from adding
                // the next-turn bar mid-animation.
                tbtShowing = false;
                if (naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                        naviApp.getRoutePathInfo().m_nServiceType != 26 &&
                        naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                        naviApp.getRoutePathInfo().m_nServiceType != 1) {
                    nextTbtLayout.setVisibility(View.INVISIBLE);
                    return;
                }
                oneMapNextTbtLayout.setVisibility(View.INVISIBLE);
                goalTbtLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.setAnimation(animation);
        view.animate();
        animation.start();
    }

    // Shows a sub guidance bar, only while its main bar is on screen.
    private void showSubTbtView(View view) {
        // This guard treats types 34, 48 and 1 as the oneMap set. It returns without showing
        // anything when the matching main bar is missing or not on screen.
        if (naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                naviApp.getRoutePathInfo().m_nServiceType != 1) {
            if (andoLayout == null || !andoLayout.isShown()) {
                return;
            }
        } else {
            if (oneMapLayout == null || !oneMapLayout.isShown()) {
                return;
            }
        }
        // The bar becomes visible at once, and then the 1000 ms slide-in plays.
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.sub_updown_in);
        animation.setDuration(1000);
        view.setAnimation(animation);
        view.animate();
        animation.start();
    }

    /**
     * Used for the main bars: the view turns invisible immediately, the 1000 ms slide-out plays,
     * and tbtShowing is cleared only when the animation ends.
     */
    private void hideSubTbtView(View view) {
        view.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.top_out);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                tbtShowing = false;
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

    // Hides a sub guidance bar and, if asked, the main bar after it.
    private void hideTbtView(View view, final boolean hideMain) {
        // The sub bar turns invisible before its 1000 ms slide-out plays.
        view.setVisibility(View.INVISIBLE);
        Animation animation = AnimationUtils.loadAnimation(view.getContext(), R.anim.sub_updown_out);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // With hideMain set to true, the main bar of the set chosen by types 34, 48 and 1
                // slides out only after this animation ends, so the two bars leave in order.
                if (hideMain) {
                    if (naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        hideSubTbtView(andoLayout);
                        return;
                    }
                    hideSubTbtView(oneMapLayout);
                }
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
     * Undoes what onCreate and onCreateView started: the receiver, both handler timers and the
     * location thread. The activity must still be available.
     */
    private void releaseResources() {
        getActivity().unregisterReceiver(broadcastReceiver);

        mainHandler.removeCallbacks(mapMoveRunnable);
        mainHandler.removeCallbacksAndMessages(null);
        tbtRefreshHandler.removeCallbacks(toggleTextRunnable);
        tbtRefreshHandler.removeCallbacksAndMessages(null);
        stopLocationThread();
    }

    private void stopLocationThread() {
        endLocationNameUpdateThread();

        boolean retry = true;
        // join is retried after any exception until it returns, so this method blocks the caller
        // until the worker leaves its loop. The worker checks for exit after each pop, and each
        // pop's wait is given 1000 ms.
        while (retry) {
            try {
                locationThread.join();
                retry = false;
            } catch (Exception e) {

            }
        }

        // The field is cleared under the LocationNameThread class lock, after the join.
        synchronized (LocationNameThread.class) {
            if (null != locationThread) {
                locationThread = null;
            }
        }
    }

    /**
     * Maps aerial settings 0..3 to button images; other values keep the current image.
     */
    private void updateAerialIcon(int aerialMode) {
        switch (aerialMode) {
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
            default:
                break;
        }
    }

    /**
     * Creates the search helper once and starts the thread only from the NEW state. The method is
     * synchronized on this fragment, together with endLocationNameUpdateThread.
     */
    public synchronized void startLocationNameUpdateThread() {
        if(googleSearchUtil == null) {
            googleSearchUtil = new AMapGoogleSearchUtil(getContext());
        }
        if (locationThread != null && locationThread.getState() == Thread.State.NEW) {
            locationThread.start();
        }
    }

    /**
     * Expects locationThread to be set; closing its queue makes run() leave its loop.
     */
    public synchronized void endLocationNameUpdateThread() {
        locationThread.closeQueue();
    }

    /**
     * Formats a camera distance. Metric: from 1000 m it shows kilometers with one decimal, and
     * whole kilometers from 100 km. Below 1000 m it shows whole meters floored to tens, with no
     * space, so 567 becomes "560m". Imperial: miles from 300 m, feet below that.
     */
    public String getAndoDist(int nDist) {
        String str;

        if (ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
            if (nDist >= 1000) {
                float fDist = nDist / 1000.f;

                if (fDist >= 100.0f)
                    str = String.format("%d km", (int) fDist);
                else if (fDist >= 10.0f)
                    str = String.format("%.1f km", fDist);
                else
                    str = String.format("%.1f km", fDist);
            } else {
                // Negative distances are clamped to 0 before formatting, so they show as "0m".
                nDist = nDist > 0 ? nDist : 0;
                if (nDist >= 10)
                    str = String.format("%dm", nDist - (nDist % 10));
                else
                    str = String.format("%dm", nDist);
            }
        } else {
            // Imperial switches to miles at 300 m; 5000 m gives 5.0 × 0.6214 = 3.107, shown as
            // "3.11 mi".
            if (nDist >= 300) {
                float fDist = nDist / 1000.f;
                if (fDist >= 100.0f)
                    str = String.format("%d mi", (int) (fDist * 0.6214f));
                else if (fDist >= 10.0f)
                    str = String.format("%.1f mi", (fDist * 0.6214f));
                else
                    str = String.format("%.2f mi", (fDist * 0.6214f));
            } else {
                nDist = nDist > 0 ? nDist : 0;
                if (nDist >= 10) {
                    nDist = nDist - (nDist % 10);
                    // The compound assignment truncates to int: 250 m is floored to 250, and 250 ×
                    // 3.28084 = 820.2, shown as "820 ft".
                    nDist *=  3.28084f;
                    str = String.format("%d ft", nDist);
                } else {
                    nDist *=  3.28084f;
                    str = String.format("%d ft", nDist);
                }
            }
        }
        return str;
    }

    public String getCurDongName() {
        return addressText.getText().toString();
    }

    /**
     * In map-move mode the address is cleared instead of updated. Otherwise only names longer than
     * one character are shown, and only while the fragment is visible; HTML tags are stripped
     * first.
     */
    @Override
    public void updateCurDongName(final String roadName, String curPosName) {
        if (mapMoveMode) {
            if (addressText != null)
                addressText.setText("");
            return;
        }

        if (roadName != null && !roadName.isEmpty() && roadName.length() > 1 && isVisible()) {
            if (naviApp != null) {
                String str = naviApp.RemoveHTMLTag(roadName);

                if (addressText != null)
                    addressText.setText(str);

                // For service types outside the listed set, and only when a notification handler
                // exists, the same text plus a fixed suffix also goes to the notification.
                if (naviApp.getRoutePathInfo().m_nServiceType != 8
                        && naviApp.getRoutePathInfo().m_nServiceType != 9
                        && naviApp.getRoutePathInfo().m_nServiceType != 2
                        && naviApp.getRoutePathInfo().m_nServiceType != 1
                        && naviApp.getRoutePathInfo().m_nServiceType != 30
                        && naviApp.getRoutePathInfo().m_nServiceType != 12
                        && naviApp.getRoutePathInfo().m_nServiceType != 31
                        && naviApp.getNotiHandler() != null) {
                    naviApp.getNotiHandler().FatosNotiTextUpdate(str + " \uc8fc\ud589 \uc911");
                }
            }
        }
    }

    /**
     * A null speed is ignored. updateSDIService later parses this text with Integer.parseInt, so
     * it must hold a whole number by the time camera alerts arrive.
     */
    @Override
    public void updateCurSpeed(final String strSpeed) {
        if(strSpeed == null)
            return;

        if (speedText != null)
            speedText.setText(strSpeed);
    }

    /**
     * Picks the next-turn icon for the current view set, then writes the distance to that set's
     * text.
     */
    @Override
    public void updateNextTbt(final int turn, int nextDist, int nDistFromPrevLink, int roadID) {
        if (naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                naviApp.getRoutePathInfo().m_nServiceType != 1) {
            tbtAndoNextIcon.setImageResource(AMapResouceManager.getNextTbtImageRes(turn, roadID));
        } else{
            oneMapNextTbtIcon.setImageResource(AMapResouceManager.getNextTbtImageRes_Onemap(turn, roadID));
        }

        // Unless the remaining distance is fixed by a setting, the distance from the previous link
        // is added. Example: 850 m plus 250 m gives 1100 m, shown in kilometers as 1.1.
        int totalRemainNextDist = nextDist;
        if(!naviApp.getAppSettingInfo().m_bFixRemainDist) {
            totalRemainNextDist += nDistFromPrevLink;
        }

        // Uses the same unit rules as updateTotalRemainDist, with a trailing space; in metric, the
        // unit text comes from string resources.
        if(naviApp.getAppSettingInfo().m_nDistUnit == 0) {
            if (totalRemainNextDist >= 1000) {
                float fDist = totalRemainNextDist / 1000.f;

                if (fDist >= 100.0f) {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%d %s ", (int) fDist, getResources().getString(R.string.km)));
                    } else{
                        turnDistNextOneMapText.setText(String.format("%d %s ", (int) fDist, getResources().getString(R.string.km)));
                    }
                } else if (fDist >= 10.0f) {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%.1f %s ", fDist, getResources().getString(R.string.km)));
                    } else{
                        turnDistNextOneMapText.setText(String.format("%.1f %s ", fDist, getResources().getString(R.string.km)));
                    }
                } else {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%.1f %s ", fDist, getResources().getString(R.string.km)));
                    } else{
                        turnDistNextOneMapText.setText(String.format("%.1f %s ", fDist, getResources().getString(R.string.km)));
                    }
                }
            } else {
                int dist = totalRemainNextDist > 0 ? totalRemainNextDist : 0;
                if (dist >= 10) {
                    dist = dist - (dist % 10);
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%d %s ", dist, getResources().getString(R.string.m)));
                    } else{
                        turnDistNextOneMapText.setText(String.format("%d %s ", dist, getResources().getString(R.string.m)));
                    }

                } else {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%d %s ", dist, getResources().getString(R.string.m)));
                    } else{
                        turnDistNextOneMapText.setText(String.format("%d %s ", dist, getResources().getString(R.string.m)));
                    }
                }
            }
        } else {
            if (totalRemainNextDist >= 300) {
                float fDist = totalRemainNextDist / 1000.f;
                if (fDist >= 100.0f) {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%d mi ", (int) (fDist * 0.6214f)));
                    } else{
                        turnDistNextOneMapText.setText(String.format("%d mi ", (int) (fDist * 0.6214f)));
                    }
                } else if (fDist >= 10.0f) {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%.1f mi ", (fDist * 0.6214f)));
                    } else{
                        turnDistNextOneMapText.setText(String.format("%.1f mi ", (fDist * 0.6214f)));
                    }
                } else {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%.2f mi ", (fDist * 0.6214f)));
                    }else{
                        turnDistNextOneMapText.setText(String.format("%.2f mi ", (fDist * 0.6214f)));
                    }
                }
            } else {
                int dist = totalRemainNextDist > 0 ? totalRemainNextDist : 0;
                if (dist >= 10) {
                    dist = dist - (dist % 10);
                    // The multiply truncates: 120 m stays 120, and 120 × 3.28084 = 393.7 shows as
                    // "393 ft ".
                    dist *=  3.28084f;

                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%d ft ", dist));
                    }else{
                        turnDistNextOneMapText.setText(String.format("%d ft ", dist));
                    }
                } else {
                    dist *=  3.28084f;
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistNextText.setText(String.format("%d ft ", dist));
                    }else{
                        turnDistNextOneMapText.setText(String.format("%d ft ", dist));
                    }
                }
            }
        }
    }

    /**
     * Keeps both totals for the arrive-time toggle on the first bar, but only the distance is
     * drawn.
     */
    @Override
    public void updateTimeNDist(final int nDist, final int nTimeLeft) {
        totalRemainTimeValue = nTimeLeft;
        totalRemainDistValue = nDist;
        remainDistText.setText(updateTotalRemainDist(nDist));
    }

    /**
     * Any time under 60 s is raised to 60, so the text never shows zero minutes.
     */
    @Override
    public String updateTotalRemainTime(int remainTime) {
        Calendar calendar = Calendar.getInstance();
        String text = "";
        if (remainTime < 60)
            remainTime = 60;

        // In arrival-clock mode, adds the seconds to now and formats the result in US English
        // 12-hour time with lower-case am or pm. At 10:05 pm with 1800 s left, it shows "10:35
        // pm".
        if(naviApp.getAppSettingInfo().m_bArriveTime) {
            Calendar calendar2 = (Calendar) calendar.clone();
            calendar2.add(Calendar.SECOND, remainTime);
            SimpleDateFormat mFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
            text = mFormat.format(calendar2.getTime()).replace("AM", "am").replace("PM", "pm");
        }else {
            // In duration mode, 45 s is raised to 60 and shows "01min"; 3600 s shows "01hour";
            // 3725 s is 62 minutes and shows "01h 02m".
            int nMinute = remainTime / 60;
            int nHour = 0;

            if (60 > nMinute) {
                text = String.format("%02dmin", nMinute);
            } else {
                nHour = nMinute / 60;
                nMinute = nMinute % 60;

                if (nMinute == 0)
                    text = String.format("%02dhour", nHour);
                else
                    text = String.format("%02dh %02dm", nHour, nMinute);
            }
        }

        return text;
    }

    /**
     * Metric: from 1000 m it shows kilometers, as whole numbers from 100 km (123456 m gives "123
     * km") and otherwise with one decimal (1234 m gives "1.2 km"); below 1000 m it shows meters
     * floored to tens (567 gives "560 m"). Imperial: miles from 300 m, truncated feet below that.
     * String.format uses the default locale for the decimal mark.
     */
    @Override
    public String updateTotalRemainDist(int nDist) {
        String str = "";

        if (naviApp.getAppSettingInfo().m_nDistUnit == 0) {
            if (nDist >= 1000) {
                float fDist = nDist / 1000.f;

                if (fDist >= 100.0f)
                    str = String.format("%d km", (int) fDist);
                else if (fDist >= 10.0f)
                    str = String.format("%.1f km", fDist);
                else
                    str = String.format("%.1f km", fDist);
            } else {
                nDist = nDist > 0 ? nDist : 0;
                if (nDist >= 10) {
                    nDist = nDist - (nDist % 10);
                    str = String.format("%d m", nDist);
                } else
                    str = String.format("%d m", nDist);
            }
        } else {
            // 300 m gives 0.3 × 0.6214 = 0.186, shown as "0.19 mi"; 299 m is floored to 290 and
            // shown as "951 ft".
            if (nDist >= 300) {
                float fDist = nDist / 1000.f;
                if (fDist >= 100.0f)
                    str = String.format("%d mi", (int) (fDist * 0.6214f));
                else if (fDist >= 10.0f)
                    str = String.format("%.1f mi", (fDist * 0.6214f));
                else
                    str = String.format("%.2f mi", (fDist * 0.6214f));
            } else {
                nDist = nDist > 0 ? nDist : 0;
                if (nDist >= 10) {
                    nDist = nDist - (nDist % 10);
                    // m --> ft
                    nDist *=  3.28084f;
                    str = String.format("%d ft", nDist);
                } else {
                    // m --> ft
                    nDist *=  3.28084f;
                    str = String.format("%d ft", nDist);
                }
            }
        }

        return str;
    }

    /**
     * Only the distance is drawn; remainTime is not used here.
     */
    private void setRemainDist(int remainDist, int remainTime) {
        remainDistText.setText(updateTotalRemainDist(remainDist));
    }

    /**
     * Mode 1 uses the fixed north background. Mode 0 and all other modes pick a heading image from
     * nDir; a heading outside 0..364 leaves the previous image.
     */
    @Override
    public void updateCompass(int nDir) {
        if (naviApp == null)
            return;
        if (naviApp.m_nCurMapMode == 1) {
            if(compassLayout != null)
                compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);

           if(mapModeButton != null)
               mapModeButton.setBackgroundResource(R.drawable.compass_north);

        } else if(naviApp.m_nCurMapMode == 0) {
            if(compassLayout != null)
                compassLayout.setBackgroundResource(R.drawable.compass_bg_b_navy);

            if (nDir < 365 && nDir >= 0) {
                if(mapModeButton != null)
                    mapModeButton.setBackgroundResource(AMapResouceManager.getBirdViewCompassImageRes(nDir));
            }
        } else {
            if(compassLayout != null)
                compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
            if(nDir < 365 && nDir >= 0) {
                if(mapModeButton != null)
                    mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(nDir));
            }
        }
    }

    @Override
    public void updateCurTbtCrossName(String roadName, String crossName) {
        if(crossName != null) {
            final int lang = naviApp.getAppSettingInfo().m_nDefaultLanguage;
            // Splits on the literal pipe. "A|B|C" sets crossNameFull to "A" and crossNameFirst to
            // "B"; "A" alone sets both to "A"; any further parts are ignored.
            String[] splitCrossName = crossName.split("[|]");
            if (splitCrossName.length > 0) {
                crossNameFull = "";
                crossNameFirst = "";
                for (int i = 0; i < splitCrossName.length; i++) {
                    if(i == 0) {
                        crossNameFull = splitCrossName[0];
                        crossNameFirst = splitCrossName[0];
                    } else if(i == 1) {
                        crossNameFirst = splitCrossName[1];
                    }
                }

                // The condition holds for every service type except 34. The text is written only
                // when dirInfoText is empty; after that, the toggle takes over.
                if(naviApp.getRoutePathInfo().m_nServiceType != 34 ||
                        naviApp.getRoutePathInfo().m_nServiceType == 48) {
                    if(dirInfoText.getText().length() < 1)
                        dirInfoText.setText(crossName);
                }
                // Posts a toggle 5 s later without clearing first; toggleTextRunnable clears the
                // handler when it runs, which leaves one pending toggle after that.
                tbtRefreshHandler.postDelayed(toggleTextRunnable, 5000);
            }else {
                // A name made only of separators, such as "|", splits to nothing. Both names are
                // then cleared, the raw text is shown and the toggle stops.
                crossNameFull = "";
                crossNameFirst = "";

                if(naviApp.getRoutePathInfo().m_nServiceType != 34 ||
                        naviApp.getRoutePathInfo().m_nServiceType == 48) {
                    dirInfoText.setText(crossName);
                }
                tbtRefreshHandler.removeCallbacks(toggleTextRunnable);
                tbtRefreshHandler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Keeps the route's total distance per destination. For the same destination it keeps the
     * largest total seen; a new destination resets the total and is remembered.
     */
    @Override
    public void updateDistProgress(int remainDist, int totalDist) {
        if (lastDestLatY == AMapPositionManager.getDestLatY() && lastDestLonX == AMapPositionManager.getDestLongX()) {
            if (ANaviApplication.m_nTotalRouteDist < totalDist) {
                ANaviApplication.m_nTotalRouteDist = totalDist;
            }
        } else {
            ANaviApplication.m_nTotalRouteDist = totalDist;
            lastDestLatY = AMapPositionManager.getDestLatY();
            lastDestLonX = AMapPositionManager.getDestLongX();
        }
        int totalRouteDist = ANaviApplication.m_nTotalRouteDist;
        if (totalRouteDist != 0 && remainDist != 0) {
            if (remainDist >= 10000000) {
                int totalKm = totalRouteDist / 1000;
                remainDist /= 1000;
                int remainPercent = remainDist * 100 / totalKm;
            } else {
                int remainPercent = remainDist * 100 / totalRouteDist;
            }
        }
        // Once more than 1000 m of a real, not simulated, route is covered, this marks the trip
        // for saving. A total of 50000 m with 48500 m left gives 1500 m and sets the flag. The
        // flag is never cleared here.
        if (!ANaviApplication.m_bSaveTripInfoProgress && !naviApp.IsSimulateMode()
                && ANaviApplication.m_nTotalRouteDist - remainDist > 1000) {
            ANaviApplication.m_bSaveTripInfoProgress = true;
        }
    }

    /**
     * The ando set passes the turn text on as the cross name; types 34, 48 and 1 show it in
     * locationText unless it is empty.
     */
    @Override
    public void updateRoadTurnString(final String strRoadNameUTF8, final String strTurn, final int nTurn) {
        if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                naviApp.getRoutePathInfo().m_nServiceType != 1) {
            updateCurTbtCrossName("", strTurn);
            return;
        }
        if (!TextUtils.isEmpty(strTurn)) {
            locationText.setText(strTurn);
        }
    }

    /**
     * Simulation always hides the GPS icon and shows the speed; uiMode 1 leaves both as they are.
     */
    @Override
    public void updateGpsStatus(boolean bStatus) {
        if(NativeNavi.nativeIsSimulationMode() == true) {
            gpsStatusIcon.setVisibility(View.GONE);
            speedText.setVisibility(TextView.VISIBLE);
            return;
        }

        if(uiMode == 1) {
            return;
        }

        // A true status flips the icon on each call, so repeated calls make it blink, and hides
        // the speed. A false status shows the speed and hides the icon.
        if (bStatus == true) {
            if(gpsStatusIcon.getVisibility() == View.VISIBLE) {
                gpsStatusIcon.setVisibility(ImageView.GONE);
            } else {
                gpsStatusIcon.setVisibility(ImageView.VISIBLE);
            }
            speedText.setVisibility(TextView.GONE);
        }
        else
        {
            gpsStatusIcon.setVisibility(ImageView.GONE);
            speedText.setVisibility(TextView.VISIBLE);
        }
    }

    @Override
    public void inSafeGuard() {

    }

    /**
     * The lane view is hidden when there is no info, fewer than one lane, a distance of 0,
     * map-move mode or simulation. Otherwise it is filled and shown.
     */
    @Override
    public void updateLaneUI(LANEINFO Info) {
        if(laneView == null)
            return;

        if (Info == null || Info.nLane < 1
                || Info.nDist == 0  || mapMoveMode || NativeNavi.nativeIsSimulationMode()){
            laneView.setVisibility(View.INVISIBLE);
        }else {

            laneView.setFatosLaneInfo(Info);
            laneView.setFar(Info.nDist);

            if (laneView.getVisibility() == View.INVISIBLE)
                laneView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateHipassUI(HIPASSINFO Info) {

    }

    @Override
    public void onProgressChange(int current, int max) {
    }

    /**
     * Cancels the native route and the simulation, clears the guidance views and position lists,
     * shows a status toast and re-centers the map. With a true flag and trip progress, it also
     * finishes the trip record. doBack and the 402 dialog both end guidance through this method
     * with true.
     */
    @Override
    public void updateRouteCancel(boolean bArrvied) {
        if(roadNameLayout.getVisibility() == View.VISIBLE) {
            roadNameLayout.setVisibility(View.INVISIBLE);
            roadNameText.setText("");
        }

        ANaviApplication.m_bSelectStartRG = false;
        NativeNavi.nativeCancelRoute();
        naviApp.setSimulateMode(false);
        clearRouteState();

        if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                naviApp.getRoutePathInfo().m_nServiceType != 1) {
            dirInfoText.setText("");
            if(andoLayout != null) {
                // When no sub bar shows, the main bar slides out directly. When a sub bar shows,
                // the sub bar slides out first and takes the main bar with it. Otherwise only
                // tbtShowing is reset.
                if(andoLayout.isShown() && nextTbtLayout.isShown() == false)
                    hideSubTbtView(andoLayout);
                else if(andoLayout.isShown() && nextTbtLayout.isShown() == true)
                    hideTbtView(nextTbtLayout, true);
                else
                    tbtShowing = false;
            }
        } else{
            locationText.setText("");
            if(oneMapLayout != null) {
                if(oneMapLayout.isShown() && oneMapNextTbtLayout.isShown() == false && goalTbtLayout.isShown() == false)
                    hideSubTbtView(oneMapLayout);
                else if(oneMapLayout.isShown() && oneMapNextTbtLayout.isShown() == true)
                    hideTbtView(oneMapNextTbtLayout, true);
                else if(oneMapLayout.isShown() && goalTbtLayout.isShown() == true)
                    hideTbtView(goalTbtLayout, true);
                else
                    tbtShowing = false;
            }

        }

        // Any sub bars still shown are then hidden on their own, without touching the main bar.
        if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                naviApp.getRoutePathInfo().m_nServiceType != 26 &&
                naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                naviApp.getRoutePathInfo().m_nServiceType != 1) {
            if(nextTbtLayout != null && nextTbtLayout.isShown())
                hideTbtView(nextTbtLayout, false);
        } else {
            if(oneMapNextTbtLayout.isShown())
                hideTbtView(oneMapNextTbtLayout, false);
            if(goalTbtLayout.isShown())
                hideTbtView(goalTbtLayout, false);
        }

        if(laneView != null)
            laneView.setVisibility(View.INVISIBLE);

        // Both position lists are emptied, so setUIMode shows no goal name until new positions are
        // added.
        naviApp.getM_PosList().clear();

        naviApp.getM_PosListTemp().clear();

        // A true flag shows the cancel-status toast, but only for types 34, 26, 48 and 1. A false
        // flag shows the arrived-destination toast. Type 25 shows neither.
        if(bArrvied && naviApp.getRoutePathInfo().m_nServiceType != 25) {
            if(naviApp.getRoutePathInfo().m_nServiceType == 34 ||
                    naviApp.getRoutePathInfo().m_nServiceType == 26 ||
                    naviApp.getRoutePathInfo().m_nServiceType == 48 ||
                    naviApp.getRoutePathInfo().m_nServiceType == 1) {
                FatosToast.ShowFatosYellow(getResources().getString(R.string.string_routecancel_status));
            }
        } else if(naviApp.getRoutePathInfo().m_nServiceType != 25) {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_arrived_destination));
        }

        // Stops the cross-name toggle so it does not rewrite the cleared text.
        tbtRefreshHandler.removeCallbacks(toggleTextRunnable);
        tbtRefreshHandler.removeCallbacksAndMessages(null);

        tbtShowing = false;

        naviApp.ArriveGoal(getActivity());

        ANaviApplication.m_fScreenX = 0.5f;
        ((FMBaseActivity)getActivity()).mapMoveCurrnetPostion();

        // The trip record is finished only when the flag is true, more than 1000 m of real driving
        // is covered, a trip handle is open and the service type is not 8, 12, 9, 22, 34 or 48.
        // The handle is then reset to -1, so this block runs once.
        if (bArrvied && ANaviApplication.m_bSaveTripInfoProgress == true && ANaviApplication.m_TripHandle != -1
                && naviApp.getRoutePathInfo().m_nServiceType != 8
                && naviApp.getRoutePathInfo().m_nServiceType != 12
                && naviApp.getRoutePathInfo().m_nServiceType != 9
                && naviApp.getRoutePathInfo().m_nServiceType != 22
                && naviApp.getRoutePathInfo().m_nServiceType != 34
                && naviApp.getRoutePathInfo().m_nServiceType != 48) {
            NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
            NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
            ANaviApplication.m_TripHandle = -1;
            naviApp.saveTrip();

            tripUserData userDataItem = new tripUserData();
            StringBuffer strBuff = new StringBuffer("");

            int[] lengthp = new int[1];
            // Reads the stored user-data JSON from the current trip file. lengthp[0] receives a
            // value that is stored below as the real total distance.
            NativeNavi.nativeGetTripUserData(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName(), strBuff, lengthp);

            Gson gson = new Gson();
            String json = strBuff.toString().trim();
            JsonReader reader = new JsonReader(new StringReader(json));
            // Lenient parsing accepts loosely formed JSON; a null result skips the update.
            reader.setLenient(true);
            userDataItem = gson.fromJson(reader, tripUserData.class);

            if(userDataItem != null) {
                int attractedDist = lengthp[0];
                long timeInSeconds = System.currentTimeMillis();
                long starttest = userDataItem.getM_lStartTime();

                // timeInSeconds holds System.currentTimeMillis, so the difference is in
                // milliseconds and is converted to seconds: 5,400,000 ms gives 5400 s.
                long entireTime = timeInSeconds - starttest;

                int attractedTime = (int) TimeUnit.MILLISECONDS.toSeconds(entireTime);
                userDataItem.setM_nRealTotalDist(attractedDist);
                userDataItem.setM_nRealTotalTime(attractedTime);
                userDataItem.setM_lGoalTime(timeInSeconds);
                userDataItem.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
                userDataItem.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
                userDataItem.setM_fDestLonX(AMapPositionManager.getDestLongX());
                userDataItem.setM_fDestLatY(AMapPositionManager.getDestLatY());
                // 현재 시간 추가
                String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                userDataItem.setM_strDate(date);
                Calendar now = Calendar.getInstance();
                SimpleDateFormat mFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
                String strTime = mFormat.format(now.getTime()).replace("AM", "am").replace("PM", "pm");
                userDataItem.setM_strGoalTime(strTime);

                int color1[] = new int[2];
                int color2[] = new int[2];
                color1[0]= Color.argb(255, 186, 240, 0);
                color1[1]= Color.argb(255, 0, 0, 0);
                color2[0]= Color.argb(255, 186, 240, 0);
                color2[1]= Color.argb(255, 0, 0, 0);
                // Sets the trip line colors before the record is rewritten.
                NativeNavi.nativeMapSetTriplineColor(color1,color2);

                String strUserData = gson.toJson(userDataItem);
                long tripHandle;
                // The trip file is opened again, the updated JSON is saved into it and the new
                // handle is closed; the earlier handle was already closed above.
                tripHandle = NativeNavi.nativeOpenTripSession(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName());
                NativeNavi.nativeSaveTripSessionUserData(tripHandle, strUserData);
                NativeNavi.nativeCloseTripSession(tripHandle);
            }
        }

        // Resets the speed, closes the popup and calls setMainMapOption with all four flags false.
        naviApp.m_nCurrentSpeed = 0;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        naviApp.setMainMapOption(false, false, false, false);
    }

    /**
     * Updates the camera or speed alert views from one notice; bPresent false hides them. The
     * layout is chosen by SDI_ATTR_LIST[nSdiType], so nSdiType must be a valid index into that
     * array.
     */
    @Override
    public void updateSDIService(boolean bPresent, int nSdiType, int nLimitSpeed,
                                 int nDistance, final int o, int avgspd, int time,
                                 String camnum, String strName) {
        // uiMode 1 and gpsAppMode 1 or 2 hide every alert view and stop here.
        if(uiMode == 1 || gpsAppMode == 2 || gpsAppMode == 1){
            andoImageLayout.setVisibility(LinearLayout.INVISIBLE);
            andoDistLayout.setVisibility(LinearLayout.INVISIBLE);
            speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
            guganEndLayout.setVisibility(View.INVISIBLE);
            cameraButton.setVisibility(View.INVISIBLE);
            guganEndButton.setVisibility(View.INVISIBLE);
            camSpeed1Layout.setVisibility(View.INVISIBLE);
            camSpeed2Layout.setVisibility(View.INVISIBLE);
            return;
        }

        // Speed unit 1 converts the limit with truncation, so 100 becomes 62.
        if(naviApp.getAppSettingInfo().m_nSpeedUnit == 1){
            nLimitSpeed *= 0.6214f;
        }

        if(bPresent == false){
            andoImageLayout.setVisibility(LinearLayout.INVISIBLE);
            andoDistLayout.setVisibility(LinearLayout.INVISIBLE);
            speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
            return;
        } else{
            andoImageLayout.setVisibility(LinearLayout.VISIBLE);
            andoDistLayout.setVisibility(LinearLayout.VISIBLE);
        }

        // Types 13 and 9 get their own border; all other types get the round one.
        if(nSdiType == 13) {
            andoDistLayout.setBackgroundResource(R.drawable.layout_ando_traffic);
        } else if(nSdiType == 9){
            andoDistLayout.setBackgroundResource(R.drawable.layout_ando_movecamera);
        }
        else { // 기본 테두리
            andoDistLayout.setBackgroundResource(R.drawable.layout_ando_round);
        }

        // Attribute 1 shows the first limit box; 2 shows the second; 3 shows the second plus the
        // guganEnd views; 4 shows only the icon and distance; 5 shows only the icon. Other values
        // leave the limit and icon views as they are.
        switch(ANaviApplication.SDI_ATTR_LIST[nSdiType]) {
            case 1:
                camSpeed1Layout.setVisibility(View.VISIBLE);
                camSpeed2Layout.setVisibility(View.INVISIBLE);
                guganEndLayout.setVisibility(View.INVISIBLE);
                camSpeed1Text.setText(String.valueOf(nLimitSpeed));
                cameraDistText.setText(String.valueOf(getAndoDist(nDistance)));
                cameraButton.setVisibility(View.VISIBLE);
                cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);
                guganEndButton.setVisibility(View.INVISIBLE);
                // When the speed is above the limit, outside simulation and within 600 m, each
                // call flips the warning, so successive updates make it blink. Otherwise the
                // warning is hidden.
                if(Integer.parseInt(speedText.getText().toString()) > nLimitSpeed && naviApp.IsSimulateMode() == false && nDistance < 600){
                    if(speedWarningLayout.getVisibility() == View.VISIBLE)
                        speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
                    else
                        speedWarningLayout.setVisibility(FrameLayout.VISIBLE);
                }else
                    speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
                break;

            case 2:
                camSpeed1Layout.setVisibility(View.INVISIBLE);
                camSpeed2Layout.setVisibility(View.VISIBLE);
                guganEndLayout.setVisibility(View.INVISIBLE);
                camSpeed2Text.setText(String.valueOf(nLimitSpeed));
                cameraDistText.setText(String.valueOf(getAndoDist(nDistance)));
                cameraButton.setVisibility(View.VISIBLE);
                cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);
                guganEndButton.setVisibility(View.INVISIBLE);
                if(Integer.parseInt(speedText.getText().toString()) > nLimitSpeed && naviApp.IsSimulateMode() == false && nDistance < 600){
                    if(speedWarningLayout.getVisibility()  == View.VISIBLE)
                        speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
                    else
                        speedWarningLayout.setVisibility(FrameLayout.VISIBLE);
                }else
                    speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
                break;

            case 3:
                camSpeed1Layout.setVisibility(View.INVISIBLE);
                camSpeed2Layout.setVisibility(View.VISIBLE);
                guganEndLayout.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(View.INVISIBLE);
                guganEndButton.setVisibility(View.VISIBLE);
                guganEndButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);
                camSpeed2Text.setText(String.valueOf(nLimitSpeed));
                cameraDistText.setText(String.valueOf(getAndoDist(nDistance)));

                avgSpeedTitleText.setText(getContext().getResources().getString(R.string.string_avgspeed));
                guganAvgSpeedText.setText(String.valueOf(avgspd));
                int leftHour;
                int leftMin;
                // leftHour takes the minutes within the hour and leftMin the seconds, so 754 s
                // gives "12:34". A negative time keeps its sign in the first field and makes the
                // second field positive, so -754 gives "-12:34".
                if(time < 0){
                    leftHour = time % 3600 / 60;
                    leftMin = time % 60 * -1;
                } else {
                    leftHour = time % 3600 / 60;
                    leftMin = time % 60;
                }
                String remainTime = String.format("%d:%02d", leftHour, leftMin);
                guganRemainTimeText.setText(remainTime);

                if(Integer.parseInt(speedText.getText().toString()) > nLimitSpeed  && naviApp.IsSimulateMode() == false && nDistance < 600){
                    if(speedWarningLayout.getVisibility() == View.VISIBLE)
                        speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
                    else
                        speedWarningLayout.setVisibility(FrameLayout.VISIBLE);
                }else
                    speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
                break;

            case 4:
                camSpeed1Layout.setVisibility(View.INVISIBLE);
                camSpeed2Layout.setVisibility(View.INVISIBLE);
                guganEndLayout.setVisibility(View.INVISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
                cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);
                guganEndButton.setVisibility(View.INVISIBLE);
                cameraDistText.setText(String.valueOf(getAndoDist(nDistance)));
                speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
                break;

            // Attribute 5 also hides the distance box, leaving only the icon.
            case 5:
                camSpeed1Layout.setVisibility(View.INVISIBLE);
                camSpeed2Layout.setVisibility(View.INVISIBLE);
                guganEndLayout.setVisibility(View.INVISIBLE);
                cameraButton.setVisibility(View.VISIBLE);
                cameraButton.setImageResource(ANaviApplication.SDI_IMG_LIST[nSdiType]);
                guganEndButton.setVisibility(View.INVISIBLE);
                andoDistLayout.setVisibility(LinearLayout.INVISIBLE);
                speedWarningLayout.setVisibility(FrameLayout.INVISIBLE);
                break;

            default :
                break;
        }
    }

    /**
     * A cancel resets the stored index to -1, so the next index always counts as a change. Each
     * change sends one message from a new thread to serviceLinkHandler.
     */
    @Override
    public void updateServiceLinkIdx(int nLinkIdx, boolean isNaviCancel){
        if(isNaviCancel) {
            serviceLinkIdx = -1;
        }

        if (serviceLinkIdx != nLinkIdx) {
            serviceLinkIdx = nLinkIdx;
            new Thread() {
                @Override
                public void run() {
                    Message msg = serviceLinkHandler.obtainMessage();
                    serviceLinkHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    @Override
    public void updateTollFee(int nTbtToll, int nAllCarToll){
    }

    /**
     * Sets the current turn icon for the view set and adjusts the next-turn bar by turn code and
     * distance. It then writes the turn distance with the same unit rules as
     * updateTotalRemainDist.
     */
    @Override
    public void updateCurTbt(final int turn, int nDistance, int roadID) {
        if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                naviApp.getRoutePathInfo().m_nServiceType != 1)
            tbtAndoIcon.setImageResource(AMapResouceManager.getCurTbtImageRes(turn, roadID));
        else
            tbtIcon.setImageResource(AMapResouceManager.getCurTbtImageRes_Onemap(turn, roadID));

        // Turn code 50 hides the next-turn and goal bars, as well as the next-turn icon and text.
        if(turn == 50) {
            if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 1) {
                if (nextTbtLayout.getVisibility() == LinearLayout.VISIBLE){
                    hideTbtView(nextTbtLayout, false);
                    nextTbtLayout.setVisibility(LinearLayout.INVISIBLE);
                }
            } else{
                if(oneMapNextTbtLayout.getVisibility() == LinearLayout.VISIBLE)
                    hideTbtView(oneMapNextTbtLayout, false);
                if(goalTbtLayout.getVisibility() == LinearLayout.VISIBLE)
                    hideTbtView(goalTbtLayout, false);
            }

            if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 1) {
                tbtAndoNextIcon.setVisibility(ImageView.INVISIBLE);
                turnDistNextText.setVisibility(TextView.INVISIBLE);
            } else{
                oneMapNextTbtIcon.setVisibility(ImageView.INVISIBLE);
                turnDistNextOneMapText.setVisibility(TextView.INVISIBLE);
            }
        } else {
            if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 1) {
                // The ando next-turn bar appears under 2100 m, but only while the main bar is on
                // screen and its slide-in has finished; it leaves above 2100 m. Exactly 2100 m
                // changes nothing.
                if (nextTbtLayout.getVisibility() == LinearLayout.INVISIBLE &&
                        nDistance < 2100 &&
                        andoLayout.isShown() && tbtShowing) {
                    showSubTbtView(nextTbtLayout);
                    nextTbtLayout.setVisibility(LinearLayout.VISIBLE);
                }
                if (nextTbtLayout.getVisibility() == LinearLayout.VISIBLE &&
                        nDistance > 2100) {
                    hideTbtView(nextTbtLayout, false);
                    nextTbtLayout.setVisibility(LinearLayout.INVISIBLE);
                }
            } else{
                // The oneMap set swaps bars at the same threshold: under 2100 m the next-turn bar
                // replaces the goal bar, and above it the goal bar replaces the next-turn bar.
                if (nDistance < 2100 &&
                        oneMapLayout.isShown() && tbtShowing) {
                    if (oneMapNextTbtLayout.getVisibility() == LinearLayout.INVISIBLE ||
                            oneMapNextTbtLayout.getVisibility() == LinearLayout.GONE)
                        showSubTbtView(oneMapNextTbtLayout);
                    if (goalTbtLayout.getVisibility() == LinearLayout.VISIBLE)
                        hideTbtView(goalTbtLayout, false);
                }else if (nDistance > 2100){
                    if(oneMapNextTbtLayout.getVisibility() == LinearLayout.VISIBLE)
                        hideTbtView(oneMapNextTbtLayout, false);

                    if (goalTbtLayout.getVisibility() != LinearLayout.VISIBLE) {
                        showSubTbtView(goalTbtLayout);
                    }
                }
            }

            if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                    naviApp.getRoutePathInfo().m_nServiceType != 1) {
                tbtAndoNextIcon.setVisibility(ImageView.VISIBLE);
                turnDistNextText.setVisibility(TextView.VISIBLE);
            } else{
                oneMapNextTbtIcon.setVisibility(ImageView.VISIBLE);
                turnDistNextOneMapText.setVisibility(TextView.VISIBLE);
            }
        }


        if(naviApp.getAppSettingInfo().m_nDistUnit == 0) {
            if (nDistance >= 1000) {
                float fDist = nDistance / 1000.f;

                if (fDist >= 100.0f) {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistText.setText(String.format("%d %s", (int) fDist, getResources().getString(R.string.km)));
                    } else{
                        distText.setText(String.format("%d %s", (int) fDist, getResources().getString(R.string.km)));
                    }
                } else if (fDist >= 10.0f) {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistText.setText(String.format("%.1f %s", fDist, getResources().getString(R.string.km)));
                    } else{
                        distText.setText(String.format("%.1f %s", fDist, getResources().getString(R.string.km)));
                    }
                } else {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistText.setText(String.format("%.1f %s", fDist, getResources().getString(R.string.km)));
                    } else{
                        distText.setText(String.format("%.1f %s", fDist, getResources().getString(R.string.km)));
                    }
                }
            } else {
                int dist = nDistance > 0 ? nDistance : 0;
                if (dist >= 10) {
                    dist = dist - (dist % 10);
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistText.setText(String.format("%d %s", dist, getResources().getString(R.string.m)));
                    } else{
                        distText.setText(String.format("%d %s", dist, getResources().getString(R.string.m)));
                    }

                } else {
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistText.setText(String.format("%d %s", dist, getResources().getString(R.string.m)));
                    } else{
                        distText.setText(String.format("%d %s", dist, getResources().getString(R.string.m)));
                    }
                }
            }
        } else {
            if (nDistance >= 300) {
                float fDist = nDistance / 1000.f;
                if (fDist >= 100.0f){
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistText.setText(String.format("%d mi", (int) (fDist * 0.6214f)));
                    } else{
                        distText.setText(String.format("%d mi", (int) (fDist * 0.6214f)));
                    }
                }else if (fDist >= 10.0f){
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistText.setText(String.format("%.1f mi", (fDist * 0.6214f)));
                    } else{
                        distText.setText(String.format("%.1f mi", (fDist * 0.6214f)));
                    }
                }
                else if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                        naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                        naviApp.getRoutePathInfo().m_nServiceType != 1) {
                    turnDistText.setText(String.format("%.2f mi", (fDist * 0.6214f)));
                }else{
                    distText.setText(String.format("%.2f mi", (fDist * 0.6214f)));
                }
            } else {
                int dist = nDistance > 0 ? nDistance : 0;
                if (dist >= 10) {
                    // After the truncating multiply, 50 m stays 50 and becomes 164 ft.
                    dist = dist - (dist % 10);
                    // m --> ft
                    dist *=  3.28084f;

                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistText.setText(String.format("%d ft", dist));
                    }else{
                        distText.setText(String.format("%d ft", dist));
                    }
                } else {
                    // m --> ft
                    dist *=  3.28084f;
                    if(naviApp.getRoutePathInfo().m_nServiceType != 34 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 48 &&
                            naviApp.getRoutePathInfo().m_nServiceType != 1) {
                        turnDistText.setText(String.format("%d ft", dist));
                    }else{
                        distText.setText(String.format("%d ft", dist));
                    }
                }
            }
        }
    }

    /**
     * Updates the cross name only when the link, its voiceNode and its wpGP are all present;
     * UTF8TBTName becomes the cross name.
     */
    @Override
    public void updateStringLink(SERVICE_LINK serviceLink, int nLinkIdx, String UTF8TurnName, String UTF8TBTName) {
        if(serviceLink != null && serviceLink.voiceNode != null && serviceLink.wpGP != null) {
            updateCurTbtCrossName(UTF8TurnName, UTF8TBTName);
        }
    }

    @Override
    public void updateMapTouch(float x, float y) {
        // Converts the touch to normalized screen coordinates, with y measured from the bottom: on
        // a 1080 × 1920 screen, a touch at (540, 480) becomes (0.5, 0.75). The native map turns
        // this into world coordinates and then into longitude and latitude, which become the
        // stored map-touch position.
        NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle, x/naviApp.m_nScreenWidth,(naviApp.m_nScreenHeight-y)/naviApp.m_nScreenHeight,worldXY);

        NativeNavi.nativeConvWorldtoWGS84(worldXY[0],worldXY[1],wgs84LonLat);

        AMapPositionManager.setM_fMapTouchLonX(wgs84LonLat[0]);
        AMapPositionManager.setM_fMapTouchLatY(wgs84LonLat[1]);
    }

    /**
     * In simulation, the two buttons show the close and simulation icons; otherwise they show the
     * normal ones.
     */
    @Override
    public void updateUIStatus() {
        if (naviApp.IsSimulateMode()) {
            mainMenuButton.setImageResource(R.drawable.btn_icon_close_n);
        } else {
            mainMenuButton.setImageResource(R.drawable.btn_1_6_3);
        }
        if (naviApp.IsSimulateMode()) {
            allSearchButton.setImageResource(R.drawable.btn_icon_simulation_mode);
        } else {
            allSearchButton.setImageResource(R.drawable.btn_1_6_2);
        }
    }

    public boolean isShowBoomMenu(){
        return false;
    }

    @Override
    public void updateFPSText(String s) {

    }

    @Override
    public void updateMapUpdateStatus(boolean isUpdate) {

    }

    @Override
    public void updatePickerInfo(String strTbtPath, int nDist, int nAdistType) {

    }
}
