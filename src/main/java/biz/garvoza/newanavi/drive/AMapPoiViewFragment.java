/*
 * Shows one chosen place on the map, taken from the recent, favorite or search-result list, with
 * buttons to make it the route start, route to it, add it to favorites, rename or delete it.
 * onCreateView wires every control, loads the three lists from the application object and shows
 * the button strip for the selected tab. Every list button acts on the index
 * poiPosition.getLastIdx() returns. A LocationNameUpdateThread polls the position through its own
 * queue and turns a move of more than 1 km into a reverse geocode, whose name is posted to
 * addressText on the UI thread. Routing fills the shared PathPointInfo and AMapPositionManager
 * state, asks the route API for a path, then hands over to the route summary screen. When map-move
 * mode is on, the map centre replaces the list entry as the start or goal.
 */
package biz.garvoza.newanavi.drive;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.RouteCenter;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.quicksearch_new.AMapNewQuickSearchActivity;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.struct.PoiPositionInfo;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.tts.ThreadSafeList;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class AMapPoiViewFragment extends AMapRGFragment implements AMapMainActivity.OnMainActivityListener {

    public static final String FRAGMENT_TAG = "biz.fatos.AMapPoiViewFragment";
    public static final String TAG = "AMAP";
    /**
     * Static, so it is shared by all instances and replaced by whichever instance last ran
     * onCreateView. showEventKeyboard depends on it having been set there.
     */
    private static InputMethodManager inputMethodManager;
    /**
     * Set in onCreateView. Route error callbacks read strings through it, and
     * addRecentFromPosition saves through it, instead of going through the fragment's activity.
     */
    private static Context appContext;
    private Button recentSetStartButton;
    private Button recentRouteButton;
    private ImageButton favoriteNameModifyButton;
    private ImageButton favoriteDeleteButton;
    private Button favoriteSetStartButton;
    private Button favoriteRouteButton;
    private ImageButton resultFavoriteAddButton;
    private Button resultSetStartButton;
    private Button resultRouteButton;
    /**
     * Route request object taken from the application in onCreateView. startRouteFromItem and
     * startRouteFromDetail overwrite its start, end, id, flag and option fields before each
     * request.
     */
    private PathPointInfo pathInfo;
    /**
     * Progress dialog shown while a route is requested. Its showing state is also the guard that
     * stops a second route request until openRouteSummary or route error 1 dismisses it.
     */
    private SpotsDialog loadingDialog;
    private AMapSpeedTextView speedText;
    ANaviApplication app;
    /////////////////////////////////////
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton mapModeButton;
    private TextView fpsText;
    private TextView osmPart1Text;
    private TextView osmPart2Text;
    private TextView osmPart3Text;
    private LinearLayout zoomLayout;
    private LinearLayout compassLayout;
    private LinearLayout skmapLayout;
    /**
     * One-element out-parameters for nativeMapGetPosWGS84. Index 0 receives the map centre's
     * longitude (X) and latitude (Y). Each call reuses them, so read them right after the call.
     */
    private double[] posXBuffer = new double[1];
    private double[] posYBuffer = new double[1];
    /////////////////////////////////////

    ImageButton currentPosButton = null;

    /**
     * Both lists may be null when the application returns none. Each is sorted most-used first by
     * PoiCountDescCompare when loaded, and again after a route raises an entry's count.
     */
    private ArrayList<poiDataItemDetailList> recentList = null;
    private ArrayList<poiDataItemDetailList> favoriteList = null;
    /**
     * Filled once in onCreateView from either the all-results view or the plain result data, as
     * app.IsShowResultAllView() chooses.
     */
    private ArrayList<POIItem> resultList = new ArrayList<POIItem>();

    private Route routeApi = null;

    private LinearLayout recentButtonLayout;
    private LinearLayout favoriteButtonLayout;
    private LinearLayout resultButtonLayout;
    private LinearLayout driveBottomLayout;

    private ImageButton favoriteAddButton;
    private ImageButton recentDeleteButton;
    private Button searchBackButton;
    private Button searchCancelButton;
    private ImageButton allSearchButton;
    private ImageButton bottomMenuButton;


    /**
     * Created and started once in onCreateView. stopLocationThread closes its queue, joins it and
     * clears this reference.
     */
    private LocationNameUpdateThread locationThread = null;
    /**
     * Reverse geocoder the location worker calls on its own thread. startLocationNameUpdateThread
     * must create it before the worker starts.
     */
    private AMapGoogleSearchUtil geocoder = null;
    TextView addressText;
    /**
     * Chooses between an arrival clock time and a remaining duration in updateTotalRemainTime.
     * Each touch-down on addressText flips it.
     */
    private boolean showArrivalClock = true;
    /**
     * Bound to the looper of the thread that builds the fragment, and used only to drive
     * refreshTask.
     */
    private final Handler handler = new Handler();
    /**
     * refreshTask flips this while a route runs. updateTimeNDist writes distance and time into
     * addressText only while it is false.
     */
    private boolean showRemainInfo = true;
    /**
     * Main-looper handler for the controls timer. Several handlers call
     * removeCallbacksAndMessages(null) on it, which drops every pending post on it, not only
     * hideControlsTask.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    private TextView poiSearchText;

    /**
     * Set by enableMapMoveMode and cleared on any configuration change. While it is true, route
     * and start-position actions use the map centre instead of the list entry, and
     * updateCurDongName blanks the address.
     */
    boolean mapMoveMode = false;
    /**
     * Both are used by MapMoveModeUiTask to recentre the map: the info object carries the centre
     * and the animator applies it to the map handle.
     */
    FatosMapAnimation mapAnimation = null;
    MapAnimation mapAnimationInfo = new MapAnimation();
    /**
     * Selected place info from the application. Its getLastIdx() is the list index that every
     * action button passes on.
     */
    private PoiPositionInfo poiPosition;
    public OnFatosMapListener onFatosMapListener;

    /**
     * Only the listener is set here. Views, lists, helpers and threads are all set up in
     * onCreateView.
     */
    public AMapPoiViewFragment() {
        new VERTEX32();
        onFatosMapListener = null;
        new MapAnimation();
    }

    public interface OnFatosMapListener
    {
        void onMapAnimation(MapAnimation mapAnimation);
        void onMapDrawPinImg(double x, double y, int type);
    }

    public void setOnFatosMapListener(OnFatosMapListener listener)
    {
        this.onFatosMapListener = listener;
    }

    /**
     * Worker fed by a queue of comma-tagged strings. "xy,lat,lon" asks for a reverse geocode of
     * that point, and "dong,name" delivers a resolved name to the UI. The worker pushes both kinds
     * itself, so once started it runs off the position manager until the queue is closed.
     */
    class LocationNameUpdateThread extends Thread {
        private boolean running = false;
        /**
         * Message queue built with -1 as its argument. The run loop treats a null from
         * pop_front_timeout as its polling tick.
         */
        private ThreadSafeList<String> queue = new ThreadSafeList<String>(-1);
        /**
         * Last point sent for geocoding, used as the reference for the 1 km test. Both start at
         * 0.0, which checkMovedPosition treats as having no reference yet.
         */
        private double lat = 0.0;
        private double lon = 0.0;

        /**
         * Once closed, isExit() ends the run loop at the end of the current iteration.
         */
        public void closeQueue() {
            queue.close();
        }

        public boolean isRunning() {
            return running;
        }

        public void run() {
            running = true;
            // Runs at least once and repeats until the queue reports exit. An interrupt during the
            // wait is swallowed and simply starts the next iteration.
            do {
                try {
                    // Waits up to 1000 ms for a message.
                    String data = queue.pop_front_timeout(1000, TimeUnit.MILLISECONDS);
                    // Nothing arrived: compare the current position with the last geocoded point,
                    // which may queue a new "xy" message.
                    if (data == null) {
                        // 내 위치 갱신됐을 때 거리 1km 이상이면 업데이트
                        checkMovedPosition();
                    } else {
                        // A name is read whole from after the tag's comma, also when it contains
                        // further commas.
                        String[] content = data.split(",");
                        // Position message: store it as the new reference and reverse-geocode it
                        // here on the worker thread. The name is queued as a "dong" message and
                        // handled on a later iteration.
                        if (content[0].equals("xy")) {
                            lat = Double.parseDouble(content[1]);
                            lon = Double.parseDouble(content[2]);

                            String dong = geocoder.getAddress(lat, lon);
                            // An empty result queues nothing, so addressText keeps its previous
                            // text.
                            if (dong.isEmpty() || dong.length() == 0) {
                            } else {
                                // Example: a result "North Ward" is queued as "dong,North Ward".
                                String name = "dong," + dong;
                                queue.push_back(name, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                            }
                        } else if (content[0].equals("dong")) {
                            // Messages with any other tag are dropped.
                            updateDongName(data.substring(data.indexOf(',') + 1));
                        }
                    }

                } catch (InterruptedException e) {
                }
            } while (!queue.isExit());
            running = false;
        }

        /**
         * Great-circle distance by the spherical law of cosines. The central angle in degrees is
         * multiplied by 60, then 1.1515, then 1.609344, then 1000. Example: two points 0.01° of
         * latitude apart on one meridian give 0.01° → 0.6 → about 0.691 → about 1.112 → about 1112
         * m.
         */
        public double distanceMeters(double lat1, double lon1, double lat2, double lon2) {
            double theta = lon1 - lon2;
            // Cosine of the central angle between the two points. The local toRadians and
            // toDegrees compute the same values as Math's conversions.
            double dist = Math.sin(toRadians(lat1)) * Math.sin(toRadians(lat2)) + Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) * Math.cos(toRadians(theta));
            dist = Math.acos(dist);
            dist = toDegrees(dist);
            // Degrees times 60, then times 1.1515, as the factor chain above describes.
            dist = dist * 60 * 1.1515;
            dist = dist * 1.609344;
            return (dist * 1000.0d);
        }

        /**
         * Reads the current position on the UI thread and queues an "xy" message when there is no
         * reference yet or the user has moved more than 1000 m from the last geocoded point. The
         * runnable gets a copy of lat/lon. The worker's own fields change only when it handles the
         * queued message, so ticks in between still compare against the old point.
         */
        private void checkMovedPosition() {
            class Dummy implements Runnable {
                public double lastLat = 0.0;
                public double lastLon = 0.0;

                @Override
                public void run() {
                    // Either coordinate being exactly 0.0 counts as having no reference yet.
                    if (lastLat != 0.0 && lastLon != 0.0) {
                        // distanceMeters takes latitude then longitude for each point.
                        // getCurrentLatY is latitude and getCurrentLonX is longitude.
                        double distance = distanceMeters(lastLat, lastLon, AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX());
                        // The test is strictly greater than 1000, so a move of exactly 1000 m
                        // waits for a later tick.
                        if (distance > 1000) {
                            // 1km 이상
                            lastLat = AMapPositionManager.getCurrentLatY();
                            lastLon = AMapPositionManager.getCurrentLonX();

                            // Example: a position of 10.5, 20.25 is queued as "xy,10.5,20.25",
                            // which run() splits into tag, latitude and longitude.
                            String data = "xy," + lastLat + "," + lastLon;
                            queue.push_back(data, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                        }
                    } else {
                        lastLat = AMapPositionManager.getCurrentLatY();
                        lastLon = AMapPositionManager.getCurrentLonX();

                        String data = "xy," + lastLat + "," + lastLon;
                        queue.push_back(data, ThreadSafeList.PushType.PUSH_AFTER_NONE);
                    }
                }
            }

            // Seeded with the worker's last geocoded point. The runnable's later writes to these
            // fields stay local to it.
            Dummy dummy = new Dummy();
            dummy.lastLat = lat;
            dummy.lastLon = lon;

            // runOnUiThread from the worker posts and returns without waiting, so the next tick
            // may start before this check has run.
            getActivity().runOnUiThread(dummy);
        }

        /**
         * Hands a resolved name to the UI thread. There, updateCurDongName is called only for a
         * non-empty name that differs from the text addressText shows.
         */
        private void updateDongName(String dong) {
            class Dummy implements Runnable {
                public String dongName = null;
                @Override
                public void run() {
                    String curName = addressText.getText().toString();
                    if (dongName != null && curName != null && !dongName.isEmpty() && !dongName.equals("")) {
                        // addressText may hold a distance and time string from updateTimeNDist,
                        // and then the same name is written again. updateCurDongName still ignores
                        // it in map-move mode or when it is one character long.
                        if (!curName.equals(dongName)) {
                            updateCurDongName(dongName, "");
                        }
                    }
                }
            }

            Dummy dummy = new Dummy();
            dummy.dongName = dong;

            getActivity().runOnUiThread(dummy);
        }

        private double toRadians(double deg) {
            return (deg * Math.PI / 180.0d);
        }

        private double toDegrees(double rad) {
            return (rad * 180.0d / Math.PI);
        }
    }


    /**
     * Timer runnable posted on uiHandler after interactions, 7 s at start and 5 s later. Each post
     * is preceded by a removal, so at most one is pending.
     */
    final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Builds the whole screen: shared objects from the application, then button handlers and the
     * three lists, then the location worker, the refresh timer, the move to the place and the
     * tab's button strip. The steps at the end depend on what comes before: movePoiPos needs
     * poiSearchText, and showTab needs the three button layouts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.amap_poiview, container, false);
        ((AMapMainActivity)getActivity()).setOnMainActivityListener(this);

        // app must be set before anything below uses it, and almost every handler reads it.
        app = (ANaviApplication) getContext().getApplicationContext();
        appContext = getContext().getApplicationContext();
        // Map animator bound to the application's static map handle. MapMoveModeUiTask uses it
        // when map-move mode turns on.
        mapAnimation = new FatosMapAnimation(ANaviApplication.m_MapHandle, app);
        inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        routeApi = app.getRouteApiInstance();
        pathInfo = app.getRoutePathInfo();
        // Created once per view. The route actions show it and the route callbacks or
        // openRouteSummary dismiss it.
        loadingDialog = new SpotsDialog(getActivity(), R.style.FatosRouttingProgress);

        // The search and route helpers are initialised with the activity before the location
        // worker or any route call below uses them.
        AMapGoogleSearchUtil.CreateInstance(getActivity(), "YOUR_GOOGLE_SEARCH_API_KEY");
        RouteCenter.CreateInstance(getActivity(), "YOUR_GOOGLE_ROUTE_API_KEY");

        new AMapGoogleSearchUtil();
        new RouteCenter(getActivity());

        recentButtonLayout = v.findViewById(R.id.poiview_recent_button_layout);
        // All three button strips start hidden. showTab at the end reveals the one that matches
        // the selected tab.
        recentButtonLayout.setVisibility(View.INVISIBLE);

        favoriteButtonLayout = v.findViewById(R.id.poiview_favorite_button_layout);
        favoriteButtonLayout.setVisibility(View.INVISIBLE);

        resultButtonLayout = v.findViewById(R.id.poiview_result_button_layout);
        resultButtonLayout.setVisibility(View.INVISIBLE);

        driveBottomLayout = v.findViewById(R.id.drive_bottom_layout);
        driveBottomLayout.setVisibility(View.INVISIBLE);

        zoomLayout = v.findViewById(R.id.layout_zoom);

        // The first controls timer is 7 s. Every later touch or button press restarts it at 5 s.
        uiHandler.postDelayed(hideControlsTask, 7000);

        allSearchButton = v.findViewById(R.id.btn_allsearch);
        allSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ANaviApplication.MultiClickPreventer.preventMultiClick(v);
                ((AMapMainActivity) getActivity()).removeRecentNFavorite();
                // -1 matches no case in showTab, so a later showTab with this value leaves all
                // three strips as they are.
                ANaviApplication.m_nSelectTab = -1;

                Intent intent = new Intent(getActivity(), AMapNewQuickSearchActivity.class);
                // Request code 1. onActivityResult acts on it only together with result code 403.
                startActivityForResult(intent, 1);
                ((AMapMainActivity) getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        // Swaps the pressed and released images. Returning false leaves the event to the view's
        // own handling, which still delivers the click.
        allSearchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    allSearchButton.setImageResource(R.drawable.btn_1_6_2_down);
                    allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                }else if (event.getAction() == MotionEvent.ACTION_UP) {
                    allSearchButton.setImageResource(R.drawable.btn_1_6_2);
                    allSearchButton.setBackgroundResource(R.drawable.btn_1_6_1);
                }
                return false;
            }
        });

        // A touch-down on the background slides the zoom controls in when they are hidden. Down
        // and move both restart the 5 s controls timer.
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        if (zoomLayout.getVisibility() == View.INVISIBLE) {
                            animateZoomLayout(true);
                        }

                        uiHandler.removeCallbacks(hideControlsTask);
                        uiHandler.removeCallbacksAndMessages(null);
                        uiHandler.postDelayed(hideControlsTask, 5000);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        uiHandler.removeCallbacks(hideControlsTask);
                        uiHandler.removeCallbacksAndMessages(null);
                        uiHandler.postDelayed(hideControlsTask, 5000);
                        break;

                }

                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        // The recent and favorite lists are sorted most-used first. A null list from the
        // application is left null and unsorted.
        recentList = app.getRecents(getContext());
        if (recentList != null) {
            Collections.sort(recentList, new AMapUtil.PoiCountDescCompare());
        }
        favoriteList = app.getFavorite(getContext());
        if (favoriteList != null) {
            Collections.sort(favoriteList, new AMapUtil.PoiCountDescCompare());
        }
        // Cleared first so a view created again on the same fragment doesn't keep the earlier
        // results.
        resultList.clear();
        if (app.IsShowResultAllView() == true) {
            resultList.addAll(app.getPoiSearchResultAllView());
        } else {
            resultList.addAll(app.getPoiSearchResultData());
        }
        // Snapshot of the selected place. Every list button below acts on its getLastIdx().
        poiPosition = app.getPoiPositionInfo();

        favoriteAddButton = v.findViewById(R.id.poiview_favorite_add_btn);
        favoriteAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the only handler that checks poiPosition for null before using its
                // index.
                if (poiPosition != null) {
                    addFavoriteFromRecent(poiPosition.getLastIdx());
                }
            }
        });

        recentDeleteButton = v.findViewById(R.id.poiview_recent_delete_btn);
        recentDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteRecent(poiPosition.getLastIdx());
            }
        });

        recentSetStartButton = v.findViewById(R.id.poiview_recent_set_startpos_btn);
        recentSetStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPosFromRecent(poiPosition.getLastIdx());
            }
        });

        recentRouteButton = v.findViewById(R.id.poiview_recent_route_btn);
        recentRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeFromRecent(poiPosition.getLastIdx());
            }
        });

        favoriteNameModifyButton = v.findViewById(R.id.poiview_favorite_name_modify_btn);
        favoriteNameModifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavoriteNameModify(poiPosition.getLastIdx());
            }
        });

        favoriteDeleteButton = v.findViewById(R.id.poiview_favorite_delete_btn);
        favoriteDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFavorite(poiPosition.getLastIdx());
            }
        });

        favoriteSetStartButton = v.findViewById(R.id.poiview_favorite_set_startpos_btn);
        favoriteSetStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPosFromFavorite(poiPosition.getLastIdx());
            }
        });

        favoriteRouteButton = v.findViewById(R.id.poiview_favorite_route_btn);
        favoriteRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeFromFavorite(poiPosition.getLastIdx());
            }
        });

        resultFavoriteAddButton = v.findViewById(R.id.poiview_result_favoriteadd_btn);
        resultFavoriteAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavoriteFromResult(poiPosition.getLastIdx());
            }
        });

        resultSetStartButton = v.findViewById(R.id.poiview_result_set_startpos_btn);
        resultSetStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPosFromResult(poiPosition.getLastIdx());
            }
        });

        resultRouteButton = v.findViewById(R.id.poiview_result_route_btn);
        resultRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeFromResult(poiPosition.getLastIdx());
            }
        });


        zoomInButton = v.findViewById(R.id.btn_zoomin);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Snaps to a finer level. Above 1.5 the level drops to its integer part minus a
                // half; at 1.5 or below it picks from fixed steps by scaleLevel. The result is
                // never below 0.75.
                float level = app.getViewLevel(app.m_MapHandle);
                float fLevel = level;
                // Tenths of the level, truncated. For example 4.5 gives 45.
                int nLevel = (int)Math.abs(level * 10);
                // The level in thousandths, rounded, minus 100. For example 1.0 gives 900. It is
                // only consulted for levels of 1.5 or below.
                int scaleLevel = (int)(0.5 + level * 1000) - 100;
                // Example: 4.5 → _nLevel 4 → fLevel 3.5; 2.0 → 1.5; 1.6 → 0.5, raised to 0.75
                // below.
                if (nLevel > 15) {
                    int _nLevel = nLevel / 10;
                    fLevel = _nLevel-1 + 0.5f;
                    nLevel = _nLevel * 10;
                } else {
                    // Example: 1.0 gives scaleLevel 900, so 0.75. A level of 0.375 gives 275, so
                    // 0.1875, which the floor below raises to 0.75.
                    if (scaleLevel >= 188) {
                        if (scaleLevel < 375) {
                            fLevel = 0.1875f;
                        } else if (scaleLevel < 750) {
                            fLevel = 0.375f;
                        } else if (scaleLevel < 1500) {
                            fLevel = 0.75f;
                        }
                    } else {
                        fLevel = 0.75f;
                    }
                }

                // With this floor, a zoom-in tap never asks for a level below 0.75.
                if (fLevel < 0.75f)
                    fLevel = 0.75f;

                Log.v("AMAP", "##### m_ZoomIn nLevel = " + nLevel + " fLevel : " + fLevel + " level = " + scaleLevel);
                ((AMapMainActivity) getActivity()).onMapLevelInOut(fLevel);
            }
        });

        // Press-and-hold zoom. After 300 ms the runnable steps the level by one native interval
        // every 10 ms until ACTION_UP or ACTION_CANCEL removes it. A tap shorter than 300 ms only reaches the click
        // handler.
        zoomInButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler zoomHandler;

            Runnable zoomRunnable = new Runnable() {
                @Override
                public void run() {
                    float Level = app.getViewLevel(app.m_MapHandle);
                    // Steps down only while more than one interval plus 0.05 remains, so the level
                    // stays above one interval. The activity refresh and the zooming flags still
                    // run on every tick.
                    if (Level > NativeNavi.nativeMapLevelInterval() + 0.05f) {
                        app.setViewLevel(app.m_MapHandle, Level - NativeNavi.nativeMapLevelInterval());
                    }
                    ((AMapMainActivity) getActivity()).onCustomZoomInOut();
                    // The native zooming flag is set on the first tick of a hold, while the app
                    // flag is still false.
                    if (app.isZooming() == false)
                        NativeNavi.nativeSetZooming(app.m_MapHandle, true);
                    app.setZooming(true);

                    // Re-posts itself every 10 ms until the release removes it.
                    zoomHandler.postDelayed(this, 10);

                    uiHandler.removeCallbacks(hideControlsTask);
                    uiHandler.removeCallbacksAndMessages(null);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);
                    // A second ACTION_DOWN while a hold is pending is consumed and starts no
                    // second runnable.
                    if (zoomHandler != null) return true;

                    // The handler is bound to the thread running onTouch, which is the main
                    // thread, so the runnable and its view calls run there.
                    zoomHandler = new Handler();
                    zoomHandler.postDelayed(zoomRunnable, 300);

                    uiHandler.removeCallbacks(hideControlsTask);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(hideControlsTask, 5000);
                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Zooming is cleared on every release, including a short tap, before the null
                    // check below.
                    app.setZooming(false);
                    NativeNavi.nativeSetZooming(app.m_MapHandle, false);
                    zoomInButton.setImageResource(R.drawable.btn_1_6_4);
                    // An UP or CANCEL with no pending hold is consumed here and goes no further.
                    if (zoomHandler == null) return true;

                    zoomHandler.removeCallbacks(zoomRunnable);
                    zoomHandler.removeCallbacksAndMessages(null);
                    zoomHandler = null;

                    uiHandler.removeCallbacks(hideControlsTask);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(hideControlsTask, 5000);
                }
                // Returning false passes the event on to the view's own touch handling, which is
                // what delivers onClick.
                return false;
            }
        });

        zoomOutButton = v.findViewById(R.id.btn_zoomout);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to a coarser level. Below 1.5 the level grows by 0.35; otherwise it goes
                // to the next integer plus a half. The result is clamped to 0.75–18.5 and then
                // snapped onto fixed low steps.
                float level = app.getViewLevel(app.m_MapHandle);
                // Tenths of the level, rounded. For example 4.5 gives 45 and 1.0 gives 10.
                int nLevel = (int) Math.abs((10 * level) + 0.5f);
                float fLevel = 0.5f;
                // Example: 4.5 → _nLevel 4 → 5.5. 18.0 → 19.5, capped to 18.5 below. 1.0 → 1.35.
                if (nLevel < 15) {
                    fLevel = (level + 0.35f);
                } else {
                    int _nLevel = nLevel / 10;
                    fLevel = (_nLevel+1 + 0.5f);
                }
                if (fLevel > 18.5f) fLevel = 18.5f;
                if (fLevel < 0.75f) fLevel = 0.75f;

                // After the 0.75 floor only the last two steps can match. A result under 1.0
                // becomes 0.75 and one under 1.5 becomes 1.5, so 1.0 → 1.35 → 1.5.
                if(fLevel < 0.5f) {
                    fLevel = 0.1875f;
                }
                else if(fLevel < 0.7f)
                {
                    fLevel = 0.375f;
                }
                else if(fLevel < 1.0f)
                    fLevel = 0.75f;
                else if(fLevel < 1.5f)
                    fLevel = 1.5f;

                ((AMapMainActivity) getActivity()).onMapLevelInOut(fLevel);
            }
        });

        zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
            private Handler zoomHandler;

            Runnable zoomRunnable = new Runnable() {
                @Override
                public void run() {
                    float Level = app.getViewLevel(app.m_MapHandle);
                    // Mirror of the zoom-in hold: steps up one interval per 10 ms tick while the
                    // level is below the native maximum plus one interval.
                    if (Level < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval()) {
                        app.setViewLevel(app.m_MapHandle, Level + NativeNavi.nativeMapLevelInterval());
                    }
                    ((AMapMainActivity) getActivity()).onCustomZoomInOut();
                    if (app.isZooming() == false)
                        NativeNavi.nativeSetZooming(app.m_MapHandle, true);
                    app.setZooming(true);

                    zoomHandler.postDelayed(this, 10);

                    uiHandler.removeCallbacks(hideControlsTask);
                    uiHandler.removeCallbacksAndMessages(null);
                }
            };

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);
                    if (zoomHandler != null) return true;

                    zoomHandler = new Handler();
                    zoomHandler.postDelayed(zoomRunnable, 300);

                    uiHandler.removeCallbacks(hideControlsTask);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(hideControlsTask, 5000);

                }else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    app.setZooming(false);
                    NativeNavi.nativeSetZooming(app.m_MapHandle, false);
                    zoomOutButton.setImageResource(R.drawable.btn_1_6_5);
                    if (zoomHandler == null) return true;

                    zoomHandler.removeCallbacks(zoomRunnable);
                    zoomHandler.removeCallbacksAndMessages(null);
                    zoomHandler = null;

                    uiHandler.removeCallbacks(hideControlsTask);
                    uiHandler.removeCallbacksAndMessages(null);
                    uiHandler.postDelayed(hideControlsTask, 5000);
                }
                return false;

            }
        });

        searchBackButton = v.findViewById(R.id.setting_search_back_btn);
        searchBackButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doBack();
            }
        });
        searchCancelButton = v.findViewById(R.id.setting_search_btn_cancel);
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same orientation handling as doBack and openRouteSummary. Landscape sets the
                // map's horizontal screen factor to 0.725 and portrait sets it to 0.5. An
                // undefined orientation keeps the previous flag and factor.
                switch (getResources().getConfiguration().orientation) {
                    case Configuration.ORIENTATION_UNDEFINED:
                        break;

                    case Configuration.ORIENTATION_LANDSCAPE:
                        portrait = false;
                        app.m_fScreenX = 0.725f;
                        break;

                    case Configuration.ORIENTATION_PORTRAIT:
                        portrait = true;
                        app.m_fScreenX = 0.5f;
                }
                ((AMapMainActivity) getActivity()).exitPoiMapMoveMode(portrait);

                // Unlike doBack, cancel returns the map to the current position and doesn't reopen
                // the search screen.
                app.m_bViewPoiPosition = false;
                ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();

                app.setMainMapOption(true, true, false, false);
            }
        });

        compassLayout = v.findViewById(R.id.compass_layout);
        mapModeButton = v.findViewById(R.id.btn_mapmode);
        mapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode changes are refused above level 11. The cycle is 0 → 2 → 1 → 0. Any other
                // mode value is left as it is, but setMainMapMode still runs and the timer
                // restarts.
                float level = app.getViewLevel(app.m_MapHandle);
                if (level > 11)
                    return;

                AMapMainActivity.m_uTickAutoScale = System.currentTimeMillis();

                if (app.m_nCurMapMode == 0) {       //BirdView -> HeadingUp
                    app.m_nCurMapMode = 2;
                    FatosToast.ShowFatosTrans("Heading Up Mode");
                }
                else if (app.m_nCurMapMode == 2) {  //HeadingUp -> NorthUp
                    app.m_nCurMapMode = 1;
                    FatosToast.ShowFatosTrans("North Up Mode");
                }
                else if (app.m_nCurMapMode == 1) {  //NorthUp -> BirdView
                    app.m_nCurMapMode = 0;
                    FatosToast.ShowFatosTrans("BirdView Mode");
                }
                ((AMapMainActivity)getActivity()).setMainMapMode();

                uiHandler.removeCallbacks(hideControlsTask);
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler.postDelayed(hideControlsTask, 5000);
            }
        });

        osmPart1Text = v.findViewById(R.id.openstreetmap_part1);
        osmPart3Text = v.findViewById(R.id.openstreetmap_part3);
        osmPart2Text = v.findViewById(R.id.openstreetmap_part2);
        osmPart2Text.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Opens the map data web page on touch-down. Every event is consumed, so the text never
        // gets a click.
        osmPart2Text.setOnTouchListener(new View.OnTouchListener() {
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

        fpsText = v.findViewById(R.id.txt_debug_fps);

        skmapLayout = v.findViewById(R.id.drive_skmap_layout);
        fpsText.setVisibility(View.INVISIBLE);

        addressText = v.findViewById(R.id.txt_address);
        // Each touch-down flips between arrival clock and remaining duration. The text changes on
        // the next updateTimeNDist that writes.
        addressText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (addressText.getClass() == v.getClass()) {
                        showArrivalClock = !showArrivalClock;
                    }
                }

                return true;
            }
        });


        poiSearchText = v.findViewById(R.id.poi_search_text_view);

        currentPosButton = v.findViewById(R.id.btn_curpos);
        currentPosButton.setVisibility(View.INVISIBLE);
        // Moves back to the selected place as a manual move, then hides the button until map-move
        // mode shows it again.
        currentPosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                movePoiPos(true);
                currentPosButton.setVisibility(View.INVISIBLE);
            }
        });

        bottomMenuButton = v.findViewById(R.id.btn_bottom_mainmenu);
        bottomMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        bottomMenuButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    bottomMenuButton.setImageResource(R.drawable.btn_1_6_3_down);
                    bottomMenuButton.setBackgroundResource(R.drawable.btn_1_6_1_down);
                }else if (event.getAction() == MotionEvent.ACTION_UP) {
                    bottomMenuButton.setImageResource(R.drawable.btn_1_6_3);
                    bottomMenuButton.setBackgroundResource(R.drawable.btn_1_6_1);
                }
                return false;
            }
        });

        speedText = v.findViewById(R.id.txt_speed);
        speedText.setVisibility(View.INVISIBLE);


        setGlobalFont(v);
        setNanumBoldFont(speedText);
        setNanumBoldFont(addressText);
        setNanumBoldFont(osmPart2Text);
        setNanumBoldFont(osmPart1Text);
        setNanumBoldFont(osmPart3Text);

        // Runs only when no worker exists yet. The geocoder is created before the worker starts,
        // because the worker's first "xy" message needs it.
        if (locationThread == null) {
            locationThread = new LocationNameUpdateThread();
            startLocationNameUpdateThread();
            locationThread.start();
        }

        // Starts the 5 s refresh cycle. Removing first keeps a single pending refreshTask when the
        // view is built again.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 5 * 1000);

        // Centres on the selected place and shows its name, as a non-manual move.
        movePoiPos(false);

        // Shows the strip for the tab the user came from. A value with no matching case, such as
        // -1, leaves all three hidden.
        showTab(ANaviApplication.m_nSelectTab);

        return v;
    }

    public boolean isShowBoomMenu() {
        return false;
    }

    @Override
    public void closeEvPopup() {
    }

    @Override
    public void enableTBT(boolean enable, boolean bAttach) {
    }

    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    /**
     * Copies the recent entry's coordinates, id, flag and names into a new item with its count
     * raised once, then lets the application store it. A return of 1 shows "already registered"
     * and any other value "registered". The local favoriteList is left as it is.
     */
    public void addFavoriteFromRecent(int index) {
        poiDataItemDetailList tempData = new poiDataItemDetailList();

        tempData.setCoordX(recentList.get(index).getCoordX());
        tempData.setCoordY(recentList.get(index).getCoordY());
        tempData.setFrontCoordX(recentList.get(index).getFrontCoordX());
        tempData.setFrontCoordY(recentList.get(index).getFrontCoordY());
        tempData.setPoiID(recentList.get(index).getPoiID());
        tempData.setRpFlag(recentList.get(index).getRpFlag());

        tempData.setGoalPosName(recentList.get(index).getGoalPosName());
        tempData.setAddrName(recentList.get(index).getAddrName());
        tempData.setPlusCount();

        if (app.addFavorite(getActivity(), tempData) == 1) {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_already_registered));
        } else {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_registered));
        }
    }

    /**
     * Builds a favorite from a search result, with coordinates turned into strings by
     * Double.toString (127.5 → "127.5"). On a new registration the item is appended to the local
     * favorite list, or the list is loaded and sorted from the application when it was null.
     */
    public void addFavoriteFromResult(int index) {
        poiDataItemDetailList tempData = new poiDataItemDetailList();
        tempData.setPoiID(resultList.get(index).id);
        tempData.setRpFlag(resultList.get(index).rpFlag);
        tempData.setCoordX(Double.toString(resultList.get(index).getLongitudeX()));
        tempData.setCoordY(Double.toString(resultList.get(index).getLatitudeY()));
        tempData.setFrontCoordX(Double.toString(resultList.get(index).getFrontLongitudeX()));
        tempData.setFrontCoordY(Double.toString(resultList.get(index).getFrontLatitudeY()));
        tempData.setGoalPosName(resultList.get(index).getPOIName());
        tempData.setAddrName(resultList.get(index).getPOIAddress());
        tempData.setPlusCount();

        if (app.addFavorite(getActivity(), tempData) == 1) {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_already_registered));
        } else {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_registered));

            if(favoriteList == null) {
                favoriteList = app.getFavorite(getActivity());
                if (favoriteList != null) {
                    Collections.sort(favoriteList, new AMapUtil.PoiCountDescCompare());
                }
            }else {
                favoriteList.add(tempData);
            }
        }
    }

    /**
     * Opens a dialog that can't be cancelled, prefilled with the favorite's name fully selected
     * and the keyboard raised. OK writes the new name into favoriteList, saves the whole list and
     * shows the name as the place title. Cancel only closes the dialog. index is final because the
     * button callback captures it.
     */
    public void addFavoriteNameModify(final int index) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.alert_favorite_rename, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        userInput.setText(favoriteList.get(index).getGoalPosName());
        alertDialogBuilder
                .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        favoriteList.get(index).setGoalPosName(userInput.getEditableText().toString());
                        app.saveFavorite(getActivity(), favoriteList);
                        hideKeyBoard(userInput);
                        dialog.dismiss();
                        poiSearchText.setText(userInput.getEditableText().toString());
                    }

                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                hideKeyBoard(userInput);
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // The window background is set only on Lollipop and later.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.titlebar_color); //setting background of alert dialog;
        }
        // The buttons are recoloured only after show(), because AlertDialog.getButton returns them
        // once the dialog has been created.
        alertDialog.show();
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.color.titlebar_color);
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.white));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.color.titlebar_color);
        alertDialog.setCanceledOnTouchOutside(false);
        userInput.requestFocus();

        showEventKeyboard();
        userInput.selectAll();
    }

    /**
     * toggleSoftInput flips the keyboard state, and a keyboard shown with SHOW_FORCED stays up
     * until hidden explicitly. Both dialog buttons call hideKeyBoard for this.
     */
    public void showEventKeyboard() {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(this.getActivity().INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Removes the entry at index, saves the shortened list and leaves through doBack to the search
     * screen. An index past the end throws before anything is saved.
     */
    public void deleteFavorite(final int index) {
        String locationName = favoriteList.get(index).getGoalPosName();
        favoriteList.remove(index);
        app.saveFavorite(getActivity(), favoriteList);
        FatosToast.ShowFatosYellow(getResources().getString(R.string.string_removed));
        doBack();
    }

    /**
     * Same flow as deleteFavorite, for the recent list.
     */
    public void deleteRecent(final int index) {
        String locationName = recentList.get(index).getGoalPosName();
        recentList.remove(index);
        app.saveRecents(getActivity(), recentList);
        FatosToast.ShowFatosYellow(getResources().getString(R.string.string_deleted));
        doBack();
    }

    /**
     * Reopens the search screen with request code 1, then restores the main map. It leaves place
     * move mode for the current orientation, clears the place-view flag and resets the main map
     * options.
     */
    @Override
    public void doBack() {
        Intent intent = new Intent(getActivity(), AMapNewQuickSearchActivity.class);
        startActivityForResult(intent, 1);
        ((AMapMainActivity) getActivity()).overridePendingTransition(R.anim.right_in, R.anim.right_out);

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                portrait = false;
                app.m_fScreenX = 0.725f;
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                portrait = true;
                app.m_fScreenX = 0.5f;
        }
        ((AMapMainActivity) getActivity()).exitPoiMapMoveMode(portrait);

        app.m_bViewPoiPosition = false;
        app.setMainMapOption(true, true, false, false);
    }

    void showTab(int tab) {
        switch (tab) {
            case 0:     // recent
                recentButtonLayout.setVisibility(View.VISIBLE);
                favoriteButtonLayout.setVisibility(View.INVISIBLE);
                resultButtonLayout.setVisibility(View.INVISIBLE);
                break;
            case 1:     // favorite
                recentButtonLayout.setVisibility(View.INVISIBLE);
                favoriteButtonLayout.setVisibility(View.VISIBLE);
                resultButtonLayout.setVisibility(View.INVISIBLE);
                break;
            case 2:     // result
                recentButtonLayout.setVisibility(View.INVISIBLE);
                favoriteButtonLayout.setVisibility(View.INVISIBLE);
                resultButtonLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Slide-in makes the layout visible as the animation starts, so it appears while moving in.
     * Slide-out hides it only when its animation ends.
     */
    private void animateZoomLayout(boolean show) {
        Animation animation;
        if (show) {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation anim) {
                    zoomLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation anim) {
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }
            });
        } else {
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.right_out);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation anim) {
                    zoomLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation anim) {
                }

                @Override
                public void onAnimationStart(Animation anim) {
                }
            });
        }
        // Clearing a running animation first lets a new touch restart the slide from its start.
        animation.reset();
        zoomLayout.clearAnimation();
        zoomLayout.startAnimation(animation);
    }

    /**
     * Any configuration change leaves map-move mode and records the orientation. Unlike doBack,
     * m_fScreenX is left unchanged.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);

        mapMoveMode = false;
        switch (configuration.orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                portrait = false;
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                portrait = true;
                break;
        }
    }

    /**
     * Acts only on request code 4 or 1 with result code 403, and only while a route is active.
     * Then it toggles simulation: either it stops simulating and resumes guidance, or it starts
     * simulating at speed 120. In map-move mode the map then returns to the current position.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == 4 || requestCode == 1) && resultCode == 403) {

            if (NativeNavi.nativeIsRoute()) {
                if (app.IsSimulateMode()) {
                    app.setSimulateMode(false);
                    NativeNavi.nativeStopSimulation();
                    NativeNavi.nativeStartRouteGuidance();

                    if (mapMoveMode) {
                        ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                    }
                } else {
                    app.setSimulateMode(true);
                    NativeNavi.nativeSetSimulationSpeed(120);
                    NativeNavi.nativeStartSimulation();
                    if (mapMoveMode) {
                        ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Refreshes the compass button and lab layout state and the button texts each time the
     * fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();


        updateUIStatus();

        updateMenuLanguage();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Stops the timers and the location worker and cancels the notification when the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        releaseResources();

    }

    /**
     * Cancels every uiHandler post and the refresh timer, then blocks until the location worker
     * exits. That wait may last for the worker's current poll or geocode. The application
     * notification is cancelled last.
     */
    private void releaseResources() {
        uiHandler.removeCallbacks(hideControlsTask);
        uiHandler.removeCallbacksAndMessages(null);

        handler.removeCallbacks(refreshTask);

        stopLocationThread();

        app.getNotiHandler().FatosNotiCancel();
    }

    /**
     * The language is applied first so the three route buttons re-read their string in the current
     * language.
     */
    public void updateMenuLanguage() {
        app.updateLanguage();

        recentRouteButton.setText(getResources().getString(R.string.string_routing));
        favoriteRouteButton.setText(getResources().getString(R.string.string_routing));
        resultRouteButton.setText(getResources().getString(R.string.string_routing));
    }

    public void updateActivityListener(){
        if((AMapMainActivity)getActivity() != null) {
            ((AMapMainActivity)getActivity()).setOnMainActivityListener(this);
        }
    }

    /**
     * Last known orientation, passed to exitPoiMapMoveMode. An undefined orientation keeps the
     * previous value.
     */
    private boolean portrait = true;
    /**
     * In map-move mode the map centre, reverse-geocoded into a name, becomes the goal. Otherwise
     * the recent entry does, its use count rises, and the list is saved and then re-sorted.
     */
    public void routeFromRecent(final int index) {
        // A showing dialog means a route is already pending, so a second tap returns at once.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        } else {
            loadingDialog.show();
        }
        if (mapMoveMode) {
            // Fills the buffers with the map centre in WGS84: X is longitude and Y is latitude.
            NativeNavi.nativeMapGetPosWGS84(app.m_MapHandle, posXBuffer, posYBuffer);
            ((AMapMainActivity) getActivity()).drawGoalFlag(posXBuffer[0], posYBuffer[0]);

            // 지도중심에서 길찾기
            POIItem positionItem = new POIItem();
            // getAddress takes latitude first, hence Y before X.
            positionItem.name = app.RemoveHTMLTag(AMapGoogleSearchUtil.getAddress(posYBuffer[0], posXBuffer[0]));
            positionItem.upperAddrName = positionItem.name;
            positionItem.middleAddrName = "";
            positionItem.lowerAddrName = "";
            positionItem.detailAddrName = "";
            positionItem.noorLat = String.valueOf(posYBuffer[0]);
            positionItem.noorLon = String.valueOf(posXBuffer[0]);

            startRouteFromItem(positionItem);
        } else {
            ((AMapMainActivity) getActivity()).drawGoalFlag(Double.valueOf(recentList.get(index).getCoordX()), Double.valueOf(recentList.get(index).getCoordY()));
            // The route request uses the entry as stored. The count rise and save happen after the
            // request has been started.
            startRouteFromDetail(recentList.get(index));

            recentList.get(index).setPlusCount();
            app.saveRecents(getActivity(), recentList);

            // The re-sort can move this entry, so an index taken before this call may point at
            // another entry afterwards.
            Collections.sort(recentList, new AMapUtil.PoiCountDescCompare());
        }
    }

    /**
     * Same flow as routeFromRecent, using the favorite list: the raised count is saved, then the
     * list is re-sorted.
     */
    public void routeFromFavorite(final int index) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        } else {
            loadingDialog.show();
        }
        if (mapMoveMode) {
            NativeNavi.nativeMapGetPosWGS84(app.m_MapHandle, posXBuffer, posYBuffer);
            ((AMapMainActivity) getActivity()).drawGoalFlag(posXBuffer[0], posYBuffer[0]);

            // 지도중심에서 길찾기
            POIItem positionItem = new POIItem();
            positionItem.name = app.RemoveHTMLTag(AMapGoogleSearchUtil.getAddress(posYBuffer[0], posXBuffer[0]));
            positionItem.upperAddrName = positionItem.name;
            positionItem.middleAddrName = "";
            positionItem.lowerAddrName = "";
            positionItem.detailAddrName = "";
            positionItem.noorLat = String.valueOf(posYBuffer[0]);
            positionItem.noorLon = String.valueOf(posXBuffer[0]);

            startRouteFromItem(positionItem);
        } else {
            ((AMapMainActivity) getActivity()).drawGoalFlag(Double.valueOf(favoriteList.get(index).getCoordX()), Double.valueOf(favoriteList.get(index).getCoordY()));
            startRouteFromDetail(favoriteList.get(index));

            favoriteList.get(index).setPlusCount();
            app.saveFavorite(getActivity(), favoriteList);
            Collections.sort(favoriteList, new AMapUtil.PoiCountDescCompare());
        }

    }

    /**
     * Same guard and map-centre branch as routeFromRecent. In the list branch the result is routed
     * as a POIItem, and the result list's counts are not changed.
     */
    public void routeFromResult(final int index) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        } else {
            loadingDialog.show();
        }

        if (mapMoveMode) {
            NativeNavi.nativeMapGetPosWGS84(app.m_MapHandle, posXBuffer, posYBuffer);
            ((AMapMainActivity) getActivity()).drawGoalFlag(posXBuffer[0], posYBuffer[0]);

            // 지도중심에서 길찾기
            POIItem positionItem = new POIItem();
            positionItem.name = app.RemoveHTMLTag(AMapGoogleSearchUtil.getAddress(posYBuffer[0], posXBuffer[0]));
            positionItem.upperAddrName = positionItem.name;
            positionItem.middleAddrName = "";
            positionItem.lowerAddrName = "";
            positionItem.detailAddrName = "";
            positionItem.noorLat = String.valueOf(posYBuffer[0]);
            positionItem.noorLon = String.valueOf(posXBuffer[0]);

            startRouteFromItem(positionItem);
        } else {
            if (resultList == null) {
                return;
            }
            // Results whose m_nSectionGubun isn't 0 are not routed: the dialog is dismissed and
            // nothing else happens.
            if (resultList.get(index).m_nSectionGubun != 0) {
                loadingDialog.dismiss();
                return;
            }

            if (loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            ((AMapMainActivity) getActivity()).drawGoalFlag(Double.valueOf(resultList.get(index).getStrLongitudeX()), Double.valueOf(resultList.get(index).getStrLatitudeY()));
            startRouteFromItem(resultList.get(index));
        }
    }

    /**
     * Runs on the UI thread once route data arrives. It dismisses the dialog, stops any
     * simulation, resets the total distance and flags a new summary. It then restores the main map
     * like doBack and opens the summary screen with request code 5.
     */
    private void openRouteSummary() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Simulation is stopped before the summary opens, so the summary starts with simulate mode
        // off.
        NativeNavi.nativeStopSimulation();
        app.setSimulateMode(false);
        app.m_nTotalRouteDist = 0;
        app.m_bNewRouteSummary = true;

        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_UNDEFINED:
                break;

            case Configuration.ORIENTATION_LANDSCAPE:
                portrait = false;
                app.m_fScreenX = 0.725f;
                break;

            case Configuration.ORIENTATION_PORTRAIT:
                portrait = true;
                app.m_fScreenX = 0.5f;
        }

        ((AMapMainActivity) getActivity()).exitPoiMapMoveMode(portrait);

        app.m_bViewPoiPosition = false;
        app.setMainMapOption(true, true, false, false);

        Intent intent = new Intent(getContext(), AMapRouteSummaryActivity.class);
        startActivityForResult(intent, 5);
    }

    /**
     * Closes the worker's queue, then joins it, retrying until join returns without an exception.
     * It is called from onDestroy, so the main thread waits for the worker to finish.
     */
    private void stopLocationThread() {
        endLocationNameUpdateThread();
        boolean _try = true;
        while (_try) {
            try {
                locationThread.join();
                _try = false;
            } catch (Exception e) {
            }
        }

        synchronized (LocationNameUpdateThread.class) {
            if (locationThread != null) {
                locationThread = null;
            }
        }
    }

    /**
     * Creates the geocoder once. The caller starts the worker thread itself.
     */
    public synchronized void startLocationNameUpdateThread() {
        if (geocoder == null) {
            geocoder = new AMapGoogleSearchUtil(getContext());
        }
    }

    /**
     * The queue is closed whether or not the worker has started running.
     */
    public synchronized void endLocationNameUpdateThread() {
        locationThread.closeQueue();
    }

    /**
     * Returns whatever addressText shows, which can be a distance and time string, or empty in
     * map-move mode.
     */
    public String getCurDongName() {
        return addressText.getText().toString();
    }

    /**
     * Mode 1 shows the north compass. Mode 0 shows a bird-view image chosen by angle, and other
     * modes a heading image chosen by angle.
     */
    public void updateCompass(int angle) {
        if (app == null) {
            return;
        }
        if (app.m_nCurMapMode == 1) {
            compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
            mapModeButton.setBackgroundResource(R.drawable.compass_north);
        } else if (app.m_nCurMapMode == 0) {
            compassLayout.setBackgroundResource(R.drawable.compass_bg_b_navy);
            // Angles outside 0–364 keep the previous image.
            if (angle < 365 && angle >= 0) {
                mapModeButton.setBackgroundResource(AMapResouceManager.getBirdViewCompassImageRes(angle));
            }
        } else {
            compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
            if (angle < 365 && angle >= 0) {
                mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(angle));
            }
        }
    }

    @Override
    public void updateUIStatus() {
        if (app.m_nCurMapMode != 0) {
            mapModeButton.setImageResource(-1);
        }
        // The lab layout is visible only when the setting's m_nLabTest is 2.
        if (ANaviApplication.getAppSettingInfo().m_nLabTest == 2)
        {
            skmapLayout.setVisibility(View.VISIBLE);
        } else {
            skmapLayout.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Copies the coordinates and name into the application's start position and sets
     * m_bStartPoiPosition. The next route then starts there instead of at the current position.
     */
    private void setStartFromDetail(poiDataItemDetailList detailItem) {
        app.getPoiStartPos().setCoordX(detailItem.getCoordX());
        app.getPoiStartPos().setCoordY(detailItem.getCoordY());
        app.getPoiStartPos().setStartPosName(detailItem.getGoalPosName());

        app.m_bStartPoiPosition = true;
    }

    private void setStartFromItem(POIItem poiItem) {
        app.getPoiStartPos().setCoordX(poiItem.getStrLongitudeX());
        app.getPoiStartPos().setCoordY(poiItem.getStrLatitudeY());
        app.getPoiStartPos().setStartPosName(poiItem.getPOIName());

        app.m_bStartPoiPosition = true;
    }

    /**
     * An index past the end is ignored. In map-move mode the map centre becomes the start;
     * otherwise the recent entry does.
     */
    public void startPosFromRecent(final int index) {

        // index <= size - 1 means index < size. With an empty list the bound is -1, so nothing
        // happens.
        if (index <= recentList.size() - 1) {


            if (mapMoveMode) {
                NativeNavi.nativeMapGetPosWGS84(app.m_MapHandle, posXBuffer, posYBuffer);
                ((AMapMainActivity) getActivity()).drawStartFlag(posXBuffer[0], posYBuffer[0]);

                POIItem positionItem = new POIItem();
                positionItem.name = app.RemoveHTMLTag(AMapGoogleSearchUtil.getAddress(posYBuffer[0], posXBuffer[0]));
                positionItem.upperAddrName = positionItem.name;
                positionItem.middleAddrName = "";
                positionItem.lowerAddrName = "";
                positionItem.detailAddrName = "";
                positionItem.noorLat = String.valueOf(posYBuffer[0]);
                positionItem.noorLon = String.valueOf(posXBuffer[0]);

                setStartFromItem(positionItem);
                FatosToast.ShowFatosSetStartPos(getResources().getString(R.string.string_set_origin));

            } else {
                setStartFromDetail(recentList.get(index));
                FatosToast.ShowFatosSetStartPos(getResources().getString(R.string.string_set_origin));

                // Here the start flag is drawn at the current map centre, not at the entry's own
                // coordinates.
                NativeNavi.nativeMapGetPosWGS84(app.m_MapHandle, posXBuffer, posYBuffer);
                ((AMapMainActivity) getActivity()).drawStartFlag(posXBuffer[0], posYBuffer[0]);

            }
        }
    }

    /**
     * Same flow as startPosFromRecent, using the favorite list.
     */
    public void startPosFromFavorite(final int index) {

        if (index <= favoriteList.size() - 1) {
            if (mapMoveMode) {
                NativeNavi.nativeMapGetPosWGS84(app.m_MapHandle, posXBuffer, posYBuffer);
                ((AMapMainActivity) getActivity()).drawStartFlag(posXBuffer[0], posYBuffer[0]);

                POIItem positionItem = new POIItem();
                positionItem.name = app.RemoveHTMLTag(AMapGoogleSearchUtil.getAddress(posYBuffer[0], posXBuffer[0]));
                positionItem.upperAddrName = positionItem.name;
                positionItem.middleAddrName = "";
                positionItem.lowerAddrName = "";
                positionItem.detailAddrName = "";
                positionItem.noorLat = String.valueOf(posYBuffer[0]);
                positionItem.noorLon = String.valueOf(posXBuffer[0]);

                setStartFromItem(positionItem);
                FatosToast.ShowFatosSetStartPos(getResources().getString(R.string.string_set_origin));

            } else {
                setStartFromDetail(favoriteList.get(index));
                FatosToast.ShowFatosSetStartPos(getResources().getString(R.string.string_set_origin));

                NativeNavi.nativeMapGetPosWGS84(app.m_MapHandle, posXBuffer, posYBuffer);
                ((AMapMainActivity) getActivity()).drawStartFlag(posXBuffer[0], posYBuffer[0]);

            }
        }
    }

    /**
     * Same flow as startPosFromRecent, using the search results as POIItems.
     */
    public void startPosFromResult(final int index) {
        if (index <= resultList.size() - 1) {
            if (mapMoveMode) {
                NativeNavi.nativeMapGetPosWGS84(app.m_MapHandle, posXBuffer, posYBuffer);
                ((AMapMainActivity) getActivity()).drawStartFlag(posXBuffer[0], posYBuffer[0]);

                POIItem positionItem = new POIItem();
                positionItem.name = app.RemoveHTMLTag(AMapGoogleSearchUtil.getAddress(posYBuffer[0], posXBuffer[0]));
                positionItem.upperAddrName = positionItem.name;
                positionItem.middleAddrName = "";
                positionItem.lowerAddrName = "";
                positionItem.detailAddrName = "";
                positionItem.noorLat = String.valueOf(posYBuffer[0]);
                positionItem.noorLon = String.valueOf(posXBuffer[0]);

                setStartFromItem(positionItem);
                FatosToast.ShowFatosSetStartPos(getResources().getString(R.string.string_set_origin));

            } else {
                setStartFromItem(resultList.get(index));
                FatosToast.ShowFatosSetStartPos(getResources().getString(R.string.string_set_origin));

                NativeNavi.nativeMapGetPosWGS84(app.m_MapHandle, posXBuffer, posYBuffer);
                ((AMapMainActivity) getActivity()).drawStartFlag(posXBuffer[0], posYBuffer[0]);

            }
        }
    }

    /**
     * Stores the mode first, then updates the button and map on the UI thread through
     * MapMoveModeTask. Before onCreateView has set currentPosButton, only the flag changes.
     */
    @Override
    public void enableMapMoveMode(boolean enable) {
        mapMoveMode = enable;
        if (currentPosButton == null) {
            return;
        }

        // A new thread per call. It only posts MapMoveModeUiTask to the UI thread, which reads
        // mapMoveMode when it runs.
        Thread t = new Thread(new MapMoveModeTask(this));
        t.start();
    }

    /**
     * Asks the activity to move to the selected place, then shows the name from the application's
     * current position info rather than the poiPosition snapshot.
     */
    public void movePoiPos(boolean manualMove) {
        ((AMapMainActivity) getActivity()).movePoiPos(manualMove);
        poiSearchText.setText(app.getPoiPositionInfo().getPoiName());
    }

    /**
     * Formats metres for display. Examples: 123456 → "123 km", 25400 → "25 km", 3420 → "3.4 km",
     * 987 → "980 m", 7 → "7 m", and negative values → "0 m".
     */
    public String updateTotalRemainDist(int dis) {
        String strDis = "";

        // From 10 km up the kilometres are truncated to a whole number. Below that, %.1f keeps one
        // decimal in the default locale's format.
        if (dis >= 1000) {
            float distance = (float) dis / 1000;
            if (distance >= 100.0f) {
                int temp = (int) distance;
                strDis = String.format("%d km", temp);
            } else if (distance >= 10.0f) {
                int temp = (int) distance;
                strDis = String.format("%d km", temp);
            } else {
                strDis = String.format("%.1f km", distance);
            }
        } else {
            // Under 1000 m, values from 10 up are rounded down to a multiple of 10.
            int distance = dis <= 0 ? 0 : dis;
            if (distance >= 10) {
                distance = distance - (distance % 10);
                strDis = String.format("%d m", distance);
            } else {
                strDis = String.format("%d m", distance);
            }
        }

        return strDis;
    }

    /**
     * Formats the remaining seconds, either as an arrival clock time or as a duration. Examples in
     * duration mode: 30 → "01min", 2700 → "45min", 5400 → "01h 30m", 7200 → "02hour".
     */
    public String updateTotalRemainTime(int sec) {
        String strTime = "";
        Calendar cal = Calendar.getInstance();

        // Anything under a minute counts as 60 s, so short times show as one minute.
        int sec2 = sec >= 60 ? sec : 60;


        if (showArrivalClock) {
            Calendar calTime = (Calendar) cal.clone();
            calTime.add(Calendar.SECOND, sec2);
            // "KK" is the hour 00–11 and "a" the AM/PM marker, both in the default locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat("KK:mm a");
            strTime = dateFormat.format(calTime.getTime());

        } else {
            // Whole minutes, truncated. For example 5430 s gives 90.
            long longTime = sec2 / 60;

            if (60 > longTime) {
                strTime = String.format("%02dmin", longTime);
            } else {
                long temp = longTime / 60;
                int time = (int) temp;
                int minute = (int) (longTime % 60);
                if (minute == 0) {
                    strTime = String.format("%02dhour", time);
                } else {
                    strTime = String.format("%02dh %02dm", time, minute);
                }
            }
        }

        return strTime;
    }

    /**
     * Writes nothing while showRemainInfo is true. Because refreshTask flips that flag during a
     * route, the address line alternates between the name and the distance and time.
     */
    @Override
    public void updateTimeNDist(int dis, int sec) {
        if (showRemainInfo) {
            return;
        }

        // Example: 3420 m and 2700 s in duration mode give "3.4 km     45min".
        addressText.setText(updateTotalRemainDist(dis) + "     " + updateTotalRemainTime(sec));
    }

    /**
     * Fills pathInfo for a route to the item and mirrors the goal into AMapPositionManager. The
     * start is either the start position set by a start-position action or the current position. A
     * new thread then posts findPathData to the UI thread. On data the route is stored and the
     * summary opens, and a non-null buffer also adds the goal to recents.
     */
    private void startRouteFromItem(POIItem poiItem) {
        pathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        pathInfo.reqType = 0;
        POIItem curPosition = new POIItem();
        curPosition.noorLat = "37.497310";
        curPosition.noorLon = "127.043202";
        curPosition.name = "";

        // m_bStartPoiPosition is set by setStartFromDetail and setStartFromItem and isn't cleared
        // here, so a chosen start applies to every later route from this fragment.
        if (app.m_bStartPoiPosition) {
            pathInfo.startX = app.getPoiStartPos().getDoubleCoordX();
            pathInfo.startY = app.getPoiStartPos().getDoubleCoordY();

            pathInfo.startName = app.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(pathInfo.startName);
        } else {
            pathInfo.startX = AMapPositionManager.getCurrentLonX();
            pathInfo.startY = AMapPositionManager.getCurrentLatY();
        }

        pathInfo.id = poiItem.id;
        pathInfo.rpFlag = poiItem.rpFlag;

        // The item's front coordinates are the route end when IsExistFrontXY() is true; otherwise
        // its main coordinates are.
        if (poiItem.IsExistFrontXY()) {
            pathInfo.endX = poiItem.getFrontLongitudeX();
            pathInfo.endY = poiItem.getFrontLatitudeY();
        } else {
            pathInfo.endX = poiItem.getLongitudeX();
            pathInfo.endY = poiItem.getLatitudeY();
        }

        pathInfo.angle = AMapPositionManager.getCurAngle();

        AMapPositionManager.setRpFlag(pathInfo.rpFlag);
        AMapPositionManager.setPoiID(pathInfo.id);

        // Both calls get longitude first, then latitude, as decimal strings.
        AMapPositionManager.setStartFlagYX(Double.toString(pathInfo.startX), Double.toString(pathInfo.startY));
        AMapPositionManager.setGoalYX(Double.toString(pathInfo.endX), Double.toString(pathInfo.endY));

        pathInfo.endName = poiItem.getPOIName();
        AMapPositionManager.setGoalName(pathInfo.endName);
        AMapPositionManager.setGoalAddrName(poiItem.getPOIAddress());

        pathInfo.searchOption = 0;
        pathInfo.directionOption = 1;

        pathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

        AMapPositionManager.setLowerBizName(poiItem.lowerBizName);
        AMapPositionManager.setUpperBizName(poiItem.upperBizName);
        AMapPositionManager.setTelNo(poiItem.telNo);

        // Each pair is latitude then longitude: start, end, then the item's main point. The end
        // may be the front point, while the last pair is always the main one.
        AMapPositionManager.setRoutePosition(pathInfo.startY, pathInfo.startX, pathInfo.endY, pathInfo.endX, poiItem.getLatitudeY(), poiItem.getLongitudeX());

        // The thread only posts back to the UI thread, so findPathData is called there. An
        // exception while posting, such as getActivity() being null after detach, is swallowed.
        Thread dummyThread = new Thread() {
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            routeApi.findPathData(pathInfo, new ANaviApplication.RouteListenerCallback() {
                                @Override
                                public void onRouteStart() {

                                }

                                @Override
                                public void onRouteData(final ByteArrayOutputStream buffer, final boolean openGoogleRouting) {
                                    // Called on the route thread, with null when the fetch failed.
                                    getActivity().runOnUiThread(new Runnable() { public void run() {
                                    // The route data is stored before openRouteSummary, so the
                                    // summary screen finds it. Only a non-null buffer adds the
                                    // goal to recents.
                                    Log.d("params", String.valueOf(buffer));
                                    app.setRouteData(buffer, openGoogleRouting);
                                    openRouteSummary();
                                    if (buffer != null)
                                        addRecentFromPosition();
                                    }});
                                }

                                @Override
                                public void onErrorCode(int error) {
                                    // Only code 1 is acted on here: it shows a message and
                                    // dismisses the dialog.
                                    switch (error) {
                                        case 1:
                                            FatosToast.ShowFatosYellow(appContext.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));

                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            break;
                                    }
                                }
                            });
                        }

                    });
                } catch (Exception e) {

                }
            }
        };

        dummyThread.start();
    }

    /**
     * Rebuilds a recent entry from what the route left in AMapPositionManager, with its count
     * raised once. The centre destination becomes the main coordinates and the destination point
     * the front coordinates. Only startRouteFromItem's callback calls it, so routes from recent or
     * favorite entries add nothing.
     */
    private void addRecentFromPosition() {
        poiDataItemDetailList tempData = new poiDataItemDetailList();
        double endY = AMapPositionManager.getDestLatY();
        double endX = AMapPositionManager.getDestLongX();
        double centerY = AMapPositionManager.getCenterDestLatY();
        double centerX = AMapPositionManager.getCenterDestLongX();

        String sEndX = Double.toString(endX);
        String sEndY = Double.toString(endY);
        String sCenterX = Double.toString(centerX);
        String sCenterY = Double.toString(centerY);

        tempData.setPlusCount();

        tempData.setPoiID(AMapPositionManager.getPoiID());
        tempData.setRpFlag(AMapPositionManager.getRpFlag());
        tempData.setCoordX(sCenterX);
        tempData.setCoordY(sCenterY);
        tempData.setFrontCoordX(sEndX);
        tempData.setFrontCoordY(sEndY);
        tempData.setGoalPosName(AMapPositionManager.getGoalName());
        tempData.setAddrName(AMapPositionManager.getGoalAddrName());
        tempData.setLowerBizName(AMapPositionManager.getLowerBizName());
        tempData.setUpperBizName(AMapPositionManager.getUpperBizName());
        tempData.setTelNo(AMapPositionManager.getTelNo());

        // Saved through the application context, so the save doesn't depend on this fragment's
        // activity.
        app.addRecents(appContext, tempData);
    }

    /**
     * Same as startRouteFromItem for a stored entry, with string coordinates parsed by
     * Double.valueOf. Its data callback only stores the route and opens the summary; it adds no
     * recent.
     */
    private void startRouteFromDetail(poiDataItemDetailList detailItem) {
        pathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        pathInfo.reqType = 0;
        POIItem curPosition = new POIItem();
        curPosition.noorLat = "37.497310";
        curPosition.noorLon = "127.043202";
        curPosition.name = "";


        if (app.m_bStartPoiPosition) {
            pathInfo.startX = app.getPoiStartPos().getDoubleCoordX();
            pathInfo.startY = app.getPoiStartPos().getDoubleCoordY();

            pathInfo.startName = app.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(pathInfo.startName);
        } else {
            pathInfo.startX = AMapPositionManager.getCurrentLonX();
            pathInfo.startY = AMapPositionManager.getCurrentLatY();
        }

        pathInfo.id = detailItem.getPoiID();
        pathInfo.rpFlag = detailItem.getRpFlag();
        // If either front coordinate is null, the main pair is used as the route end.
        if (detailItem.getFrontCoordX() == null || detailItem.getFrontCoordY() == null) {
            pathInfo.endX = Double.valueOf(detailItem.getCoordX());
            pathInfo.endY = Double.valueOf(detailItem.getCoordY());
        } else {
            pathInfo.endX = Double.valueOf(detailItem.getFrontCoordX());
            pathInfo.endY = Double.valueOf(detailItem.getFrontCoordY());
        }

        pathInfo.angle = AMapPositionManager.getCurAngle();

        AMapPositionManager.setRpFlag(pathInfo.rpFlag);
        AMapPositionManager.setPoiID(pathInfo.id);

        AMapPositionManager.setStartFlagYX(Double.toString(pathInfo.startX), Double.toString(pathInfo.startY));
        // The goal is mirrored from the main coordinates as stored strings, even when the route
        // end is the front point.
        AMapPositionManager.setGoalYX(detailItem.getCoordX(), detailItem.getCoordY());

        pathInfo.endName = detailItem.getGoalPosName();
        AMapPositionManager.setGoalName(pathInfo.endName);
        AMapPositionManager.setGoalAddrName(detailItem.getAddrName());

        pathInfo.searchOption = 0;
        pathInfo.directionOption = 1;

        pathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

        AMapPositionManager.setLowerBizName(detailItem.getLowerBizName());
        AMapPositionManager.setUpperBizName(detailItem.getUpperBizName());
        AMapPositionManager.setTelNo(detailItem.getTelNo());

        // The main coordinates are parsed again, latitude first, for the last pair.
        AMapPositionManager.setRoutePosition(pathInfo.startY, pathInfo.startX, pathInfo.endY, pathInfo.endX, Double.valueOf(detailItem.getCoordY()), Double.valueOf(detailItem.getCoordX()));

        // Posts through getContext() cast to Activity rather than getActivity(). Any exception is
        // swallowed the same way.
        Thread dummyThread = new Thread() {
            public void run() {
                try {
                    ((Activity)getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            routeApi.findPathData(pathInfo, new ANaviApplication.RouteListenerCallback() {
                                @Override
                                public void onRouteStart() {

                                }

                                @Override
                                public void onRouteData(final ByteArrayOutputStream buffer, final boolean openGoogleRouting) {
                                    // Called on the route thread, with null when the fetch failed.
                                    getActivity().runOnUiThread(new Runnable() { public void run() {
                                    Log.d("params", String.valueOf(buffer));
                                    app.setRouteData(buffer, openGoogleRouting);
                                    openRouteSummary();
                                    }});
                                }


                                @Override
                                public void onErrorCode(int error) {
                                    switch (error) {
                                        case 1:
                                            FatosToast.ShowFatosYellow(appContext.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));

                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            break;
                                    }

                                }
                            });
                        }

                    });
                } catch (Exception e) {

                }
            }
        };

        dummyThread.start();
    }

    public void updateNextTbt(int first, int second, int third, int sixth) {
    }

    /**
     * A null speed or a missing view is ignored.
     */
    public void updateCurSpeed(String speed) {
        if (speed != null) {
            if (speedText != null) {
                speedText.setText(speed);
            }
        }
    }

    /**
     * In map-move mode the address is blanked and nothing else happens. Otherwise a name of two or
     * more characters has its HTML tags removed, is shown, and goes into the notification text
     * with a fixed suffix.
     */
    public void updateCurDongName(String curDong, String nextDong) {
        if (mapMoveMode) {
            addressText.setText("");

            return;
        }
        // The length check rejects null, empty and one-character names.
        if (curDong != null && !curDong.isEmpty() && curDong.length() > 1) {
            if (app != null) {
                String dong = app.RemoveHTMLTag(curDong);
                addressText.setText(dong);
                app.getNotiHandler().FatosNotiTextUpdate(dong + " 주행 중");
            }
        }
    }

    /**
     * While a route runs it flips showRemainInfo each cycle. The wait is 10 s after turning it off
     * and 5 s after turning it on, so distance and time are written for 10 s, then paused for 5 s.
     * Without a route the flag stays true and the cycle repeats every 5 s.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            boolean bIsRunningRoute = NativeNavi.nativeIsRoute();

            long milliSeconds = 5 * 1000;
            // nativeIsRoute is checked again on each run, so the alternation starts or stops with
            // the route without any restart.
            if (bIsRunningRoute) {
                showRemainInfo = !showRemainInfo;
                milliSeconds = showRemainInfo ? 5 * 1000 : 10 * 1000;
            } else {
                showRemainInfo = true;
            }

            handler.removeCallbacks(refreshTask);
            handler.postDelayed(refreshTask, milliSeconds);
        }

    };

    public void updateFPSText(String fpsData) {
    }

    public void updateCurTbt(int tbtType, int uniqueId, int tbtArrowNum) {
    }

    public void updateCurTbtCrossName(String curTbtCrossName, String straightCrossName) {
    }

    public void updateStringLink(SERVICE_LINK link, int totalLinkDist, String startCrossName, String goalCrossName) {
    }
}
