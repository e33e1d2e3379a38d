/*
 * Lists saved trip files (.tri) from the app's trip directory in a swipe-to-delete list and, in
 * landscape, drives a summary map for the chosen trip. onCreate collects the file names and
 * decodes each file's user data, read through NativeNavi as JSON, into tripDataList. This keeps
 * tripFileNames and trips as parallel lists indexed by row position. mapMoveLand and
 * showTripInfoMapView load a trip into the native map session, fit and cap the zoom, and pass a
 * MapAnimation to onFatosMapListener. The cancel button broadcasts RESULT_FINISH; the receiver
 * sets finishRequested, which onResume consumes by finishing.
 */
package biz.garvoza.newanavi.tripreport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.exlib.swipemenulistview.SwipeMenu;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuCreator;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuItem;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuListView;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.tripDataAdapter;
import biz.garvoza.newanavi.list.tripDataList;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;

public class AMapTripHistoryActivity extends AMapBaseActivity {

    public static final String TAG = "AMAP";

    /**
     * Upper bound on the zoom level computed in showTripInfoMapView and mapMoveLand.
     */
    private static final float MAP_DEFAULT_MAX_LEVEL = 18.5f;
    /**
     * Passed as the last argument of mapAnimation.setLevel; the move constant below goes to
     * setMapWGS84 the same way.
     */
    private static final int MAP_SUB_ZOOM_ANIMATION = 2;
    private static final int MAP_SUB_MOVE_ANIMATION = 3;

    private Button backButton;
    private Button cancelButton;
    private TextView titleView;
    private SwipeMenuListView listView;
    private SpotsDialog progressDialog;
    private LinearLayout emptyLayout;

    private boolean isPortrait = false;
    private SlidrConfig slidrConfig;
    private MapAnimation mapAnimation = new MapAnimation();

    // 가로모드 실거리 표출용
    private TextView realTotalDistView;
    private TextView realTotalTimeView;
    private TextView firstTotalDistView;
    private TextView firstTotalTimeView;
    /**
     * Output buffers filled by nativeMapTripFitLevelPos: one fitted zoom level, and a center whose
     * two values go in order to setMapWGS84.
     */
    private float[] fitLevel = new float[1];
    private double[] fitCenter = new double[2];

    /**
     * Parallel to trips: entry i in each list describes the same file, so every removal must hit
     * both lists at the same position.
     */
    ArrayList<String> tripFileNames = new ArrayList<>();
    ArrayList<tripDataList> trips = new ArrayList<>();
    private tripDataAdapter tripAdapter = null;

    /**
     * Row of the trip shown on the map, or -1 when no row is selected.
     */
    private int selectedIndex = -1;
    /**
     * Set by finishReceiver and read in onResume, so a finish requested while this screen is in
     * the background happens when it comes back.
     */
    private boolean finishRequested = false;
    public OnFatosMapListener onFatosMapListener = null;
    private static Typeface font;        // 선언부
    private static Context appContext = null;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ANaviApplication naviApp;

    /**
     * Every registered instance of this activity gets the broadcast, including the one whose
     * cancel button sent it.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent.getAction().equals("RESULT_FINISH"))
            {
                finishRequested = true;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.amap_triphistory);

        appContext = this;
        IntentFilter filter = new IntentFilter("RESULT_FINISH");
        registerReceiver(finishReceiver, filter);

        appContext = this;
        naviApp = (ANaviApplication) getApplicationContext();

        progressDialog = new SpotsDialog(appContext, R.style.FatosRouttingProgress);

        AMapBaseActivity.setDismissKeyguard(appContext);

        // Orientations other than portrait and landscape leave isPortrait at its default of false.
        int screenOrientation = getResources().getConfiguration().orientation;
        switch (screenOrientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;
                break;
            default:
                //nothing
        }

        // These views exist only in the landscape layout path; in portrait they stay null, so
        // mapMoveLand must only run in landscape.
        if(!isPortrait) {
            this.realTotalDistView = (TextView)this.findViewById(R.id.txt_real_route_totaldist);
            this.realTotalTimeView = (TextView)this.findViewById(R.id.txt_real_route_totaltime);
            this.firstTotalDistView = (TextView)this.findViewById(R.id.txt_first_route_totaldist);
            this.firstTotalTimeView = (TextView)this.findViewById(R.id.txt_first_route_totaltime);
        }

        emptyLayout = (LinearLayout)findViewById(R.id.triphistory_empty_layout);

        listView = (SwipeMenuListView) this.findViewById(R.id.list_history_result);
        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);   //->swipe menu 리스트에 적용
        // Hidden until the load below decides between the list and the empty layout.
        listView.setVisibility(View.INVISIBLE);

        // Must run before the adapter is built, since the adapter receives both lists. File paths
        // elsewhere are built by appending a name directly to this path string.
        loadTripFiles(new File( naviApp.getCurTripFilePath() ));

        if(trips != null) {
            tripAdapter = new tripDataAdapter(AMapTripHistoryActivity.this, trips, tripFileNames );
            tripAdapter.showDetailImg(isPortrait);
            listView.setAdapter(tripAdapter);
        }

        listView.setOnScrollListener(new EmptyScrollFinishListener(AMapTripHistoryActivity.this));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The swipe menu holds one button, which deletes the trip file and its row.
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(AMapUtil.dpToPx(appContext, 90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        });
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // remove returns the name, so the file on disk and its name go together;
                // trips.remove at the same position keeps the lists aligned.
                new File(naviApp.getCurTripFilePath() + tripFileNames.remove(position)).delete();
                trips.remove(position);
                // Positions have moved, so no row stays selected.
                selectedIndex = -1;
                tripAdapter.setSelectedItem(-1);
                tripAdapter.setSelectedSubMap(-1);
                if (trips.isEmpty()) {
                    listView.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });


        // Shows either the list or the empty-state layout, never both.
        if(trips == null || trips.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        titleView = (TextView) findViewById(R.id.poi_search_text_view);
        backButton = (Button) findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ANaviApplication.MultiClickPreventer.preventMultiClick(v);
                onBackPressed();
            }
        });

        cancelButton = (Button) findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ANaviApplication.MultiClickPreventer.preventMultiClick(v);

                // Also reaches this activity's own receiver; the delayed finish below closes this
                // screen either way.
                Intent intent = new Intent();
                intent.setAction("RESULT_FINISH");
                sendBroadcast(intent);

                // Created on the UI thread inside onClick, so finish and the transition run on the
                // main looper about 100 ms after the broadcast.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    }
                }, 100);
            }
        });

        int primary = getResources().getColor(R.color.primaryDark);
        int secondary = getResources().getColor(R.color.red_500);

        // Edge swipe to close: a fling faster than 2400 or a drag past a quarter of the width
        // finishes the activity, starting within 32 dp of the edge.
        slidrConfig = new SlidrConfig.Builder()
                .primaryColor(primary)
                .secondaryColor(secondary)
                .velocityThreshold(2400)
                .distanceThreshold(0.25f)
                .edge(true)
                .touchSize(AMapUtil.dpToPx(this,32))
                .build();

        Slidr.attach(this, slidrConfig);

        // Selects the first trip on the map after a delay; see showDefaultSubMap.
        if(!isPortrait) {
            showDefaultSubMap();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerReceiver in onCreate.
        unregisterReceiver(finishReceiver);
    }

    /**
     * Landscape only: sets the route line colors (app route color plus opaque black), shows the
     * progress dialog after 10 ms and starts polling 300 ms later.
     */
    public void onMapReady() {
        if(!isPortrait) {
            int[] nColor = new int[2];
            int[] outnColor = new int[2];
            nColor[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
            nColor[1] = Color.argb(255, 0, 0, 0);
            outnColor[0] = ANaviApplication.getAppSettingInfo().m_nRouteColor;
            outnColor[1] = Color.argb(255, 0, 0, 0);
            NativeNavi.nativeMapSetRoutelineColor(ANaviApplication.m_MapRouteSummaryHandle, 0, nColor, outnColor);

            displayWaitProgress(10);

            handler.postDelayed(pollRunnable, 300);
        }
    }

    private Handler handler = new Handler();
    /**
     * Reposts itself every 100 ms until the dialog posted by displayWaitProgress is showing, then
     * fits the map and dismisses it. An exception ends the polling with no repost, leaving the
     * dialog as it is.
     */
    private final Runnable pollRunnable = new Runnable () {
        @Override
        public void run () {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    showTripInfoMapView();
                    progressDialog.dismiss();

                } else {
                    handler.postDelayed(pollRunnable, 100);
                }

            } catch (Exception e) {

            }
        }
    };

    /**
     * Draws the start pin and then the destination pin of trips[index] with pin IDs 5 and 6. It
     * does nothing without a listener, and index must be a valid row.
     */
    public void DrawStartNGoalFlag(int index) {
        if(onFatosMapListener != null) {
            onFatosMapListener.onMapDrawPinImg(trips.get(index).getM_fStartFlagLonX(),
                    trips.get(index).getM_fStartFlagLatY(), 5);
            onFatosMapListener.onMapDrawPinImg(trips.get(index).getM_fDestLonX(),
                    trips.get(index).getM_fDestLatY(), 6);
        }
    }


    private Handler scrollHandler = new Handler(Looper.getMainLooper());
    /**
     * The delay goes straight to postDelayed, so it is in milliseconds; an exception from the
     * scroll is swallowed.
     */
    public void timerDelayRunForScroll(long sec, final int index) {
        scrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    listView.smoothScrollToPosition(index);

                } catch (Exception e) {

                }
            }
        }, sec);
    }

    /**
     * After dispTime milliseconds on the main looper, shows the dialog unless it is already
     * showing; exceptions are swallowed.
     */
    public void displayWaitProgress(long dispTime) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                        progressDialog.show();
                        progressDialog.showProgress(false);
                    }

                } catch (Exception e) {

                }
            }
        }, dispTime);
    }

    public void hideKeyBoard(EditText _editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService (AMapTripHistoryActivity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow( _editText.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Consumes the flag from finishReceiver once so the next resume does not finish again.
        if(finishRequested) {
            finishRequested = false;
            finish();
        }

        // Re-reads the title from resources after the language update, so a language change made
        // elsewhere shows up on return.
        updateMenuLanguage();
    }

    /**
     * Walks the view tree depth first, applying font to every TextView descendant; the root view
     * itself is not changed, only its children at each level.
     */
    protected void setGlobalFont( View view ) {
        if (view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                int vgCnt = viewGroup.getChildCount();
                for (int i = 0; i < vgCnt; i++) {
                    View v = viewGroup.getChildAt(i);
                    if (v instanceof TextView) {
                        ((TextView) v).setTypeface(font);
                    }
                    setGlobalFont( v );
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d(TAG,"세로");
                setContentView(R.layout.amap_triphistory);
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setContentView(R.layout.amap_triphistory);
                Log.d(TAG,"가로");
                isPortrait = false;
                break;
        }
    }



    public void updateMenuLanguage() {
        naviApp.updateLanguage();
        titleView.setText(appContext.getResources().getString(R.string.string_triphistory));
    }



    public interface OnSubMapActivityListener {
        void onMapMoveMode(boolean bMoveMap);
    }


    public void setOnFatosMapListener(OnFatosMapListener listener) {
        onFatosMapListener = listener;
    }

    // Map Interface class
    public interface OnFatosMapListener {
        void onMapDrawPinImg(double mapX, double mapY, int nPinID);
        void onMapAnimation(MapAnimation mapAnimation);
    }

    public void onUpdateMapStatus(int mode) {
    }

    /**
     * Waits 2 s so the list can become visible, then shows row 0 on the map if the list is shown
     * and not empty.
     */
    public void showDefaultSubMap() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( listView.isShown() && trips.size() > 0) {
                    mapMoveLand( trips.get(0), 0 );
                }
            }
        }, 2000);
    }

    /**
     * Toggles the highlight. For example, with row 2 selected, tapping 2 clears it; tapping 4
     * clears it, then about 200 ms later highlights 4. It only changes the list, not the map, and
     * does nothing for a null trip or a hidden list.
     */
    public void showSubMap(tripDataList trip, int selectNo) {
        if(trip != null) {
            if(listView.isShown()) {
                if(selectedIndex == selectNo) {
                    highlightSubMap(-1);
                    selectedIndex = -1;

                    tripAdapter.notifyDataSetChanged();

                } else {
                    highlightSubMap(-1);
                    selectedIndex = -1;
                    tripAdapter.notifyDataSetChanged();

                    updateSubMapList(200, selectNo);
                }
            }
        }
    }

    public void showExtendPoiView(tripDataList trip, int selectNo ) {

    }

    //현재 trip 파일이 선택된 map에 영역을 맞춰준다.
    public void showTripInfoMapView() {
        // Uses the selected trip, or row 0 when none is selected; with no files the session gets
        // the bare directory path.
        naviApp.setMapSummaryOption(false);
        naviApp.setMapTripOption(true);
        // Before any selection, the first trip, which showDefaultSubMap selects.
        int index = Math.max(selectedIndex, 0);
        NativeNavi.nativeMapSetTripSession(ANaviApplication.m_MapRouteSummaryHandle,
                naviApp.getCurTripFilePath() + (index < tripFileNames.size() ? tripFileNames.get(index) : ""));

        NativeNavi.nativeMapTripFitLevelPos(ANaviApplication.m_MapRouteSummaryHandle, fitLevel, fitCenter);

        mapAnimation.Reset();

        // Result is the smallest of fitLevel×1.5, fitLevel+1 and MAP_DEFAULT_MAX_LEVEL. For
        // example, 1.5 gives 2.25, 4 gives 5, and 18 gives 18.5.
        float level = fitLevel[0] * 1.5f;

        if(level - fitLevel[0] > 1.f){
            level = fitLevel[0] + 1.f;
        }

        if(level > MAP_DEFAULT_MAX_LEVEL){
            level = MAP_DEFAULT_MAX_LEVEL;
        }
        mapAnimation.setLevel(level, fitLevel[0], MAP_SUB_ZOOM_ANIMATION);
        mapAnimation.setMapWGS84(fitCenter[0], fitCenter[1], MAP_SUB_MOVE_ANIMATION);

        // Called without a null check, so onFatosMapListener must be set before this runs. From
        // pollRunnable the failure is caught there instead.
        onFatosMapListener.onMapAnimation(mapAnimation);
    }

    /**
     * After dispTime milliseconds, highlights the row and records it as selectedIndex. The adapter
     * refresh happens only while the list is visible.
     */
    public void updateSubMapList(long dispTime, final int selectedItemNo) {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    highlightSubMap(selectedItemNo);
                    selectedIndex = selectedItemNo;
                    if(listView.isShown()) {
                        tripAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {

                }
            }
        }, dispTime);
    }


    /**
     * Only acts while the list is shown. A real row is also scrolled into view 100 ms later; -1
     * only clears the highlight.
     */
    private void highlightSubMap(int selectedItemNo) {
        if(listView.isShown()) {
            if(tripAdapter != null) {
                tripAdapter.setSelectedSubMap(selectedItemNo);
            }

            if(selectedItemNo != -1) {
                timerDelayRunForScroll(100, selectedItemNo);
            }
        }
    }

    /**
     * Reads everything from trips at itemPosition and tripFileNames at the same index, not from
     * the passed trip object. Uses the landscape-only text views, so it must not be called in
     * portrait.
     */
    public void mapMoveLand(final tripDataList nResultListLand, final int itemPosition) {
        firstTotalDistView.setText(formatDistance(trips.get(itemPosition).getM_nTotalDist()));
        firstTotalTimeView.setText(formatDuration(trips.get(itemPosition).getM_nTotalTime()));
        realTotalDistView.setText(formatDistance(trips.get(itemPosition).getM_nRealTotalDist()));
        realTotalTimeView.setText(formatDuration(trips.get(itemPosition).getM_nRealTotalTime()));

        selectSubMapItem(selectedIndex, itemPosition);
        selectedIndex = itemPosition;

        naviApp.setMapSummaryOption(false);
        naviApp.setMapTripOption(true);
        NativeNavi.nativeMapSetTripSession(ANaviApplication.m_MapRouteSummaryHandle,
                naviApp.getCurTripFilePath() + tripFileNames.get(itemPosition));

        NativeNavi.nativeMapTripFitLevelPos(ANaviApplication.m_MapRouteSummaryHandle, fitLevel, fitCenter);

        mapAnimation.Reset();

        // Same zoom rule as in showTripInfoMapView.
        float level = fitLevel[0] * 1.5f;

        if(level - fitLevel[0] > 1.f){
            level = fitLevel[0] + 1.f;
        }

        if(level > MAP_DEFAULT_MAX_LEVEL){
            level = MAP_DEFAULT_MAX_LEVEL;
        }
        mapAnimation.setLevel(level, fitLevel[0], MAP_SUB_ZOOM_ANIMATION);
        mapAnimation.setMapWGS84(fitCenter[0], fitCenter[1], MAP_SUB_MOVE_ANIMATION);

        DrawStartNGoalFlag(itemPosition);

        if(onFatosMapListener != null) {
            onFatosMapListener.onMapAnimation(mapAnimation);
        }
    }

    /**
     * Marks only the new row, and only while the list is shown and the row is not -1.
     */
    private void selectSubMapItem(int nPrePosition, int nSelectedPosition) {
        if(listView.isShown()) {
            if(nSelectedPosition != -1) {
                tripAdapter.setSelectedItem(nSelectedPosition);
            }
        }
    }

    /**
     * Seconds under a minute show as seconds; otherwise whole minutes are kept and leftover
     * seconds dropped. For example, 45 gives 45 s, 125 gives 2 min, 3600 gives 1 hour and 3725
     * gives 1 hour 2 min; unit strings come from resources.
     */
    private String formatDuration(int seconds) {
        String value = String.format("%d" + appContext.getResources().getString(R.string.string_sec), seconds);

        if(seconds > 59) {
            int min = seconds / 60;

            if(60 > min) {
                value = String.format("%d" + appContext.getResources().getString(R.string.string_min), min);

            } else {
                int hour = min / 60;
                int subMinute = min % 60;

                if(subMinute == 0) {
                    value = String.format("%d" + appContext.getResources().getString(R.string.string_hour), hour);

                } else {
                    value = String.format("%d" + appContext.getResources().getString(R.string.string_hour) + "%d"
                            + appContext.getResources().getString(R.string.string_min), hour, subMinute);
                }
            }
        }

        return value;
    }

    /**
     * Unit setting 0 gives metric output; any other value gives miles or feet. Formats follow the
     * default locale.
     */
    private String formatDistance(int distance) {
        String szDistance;

        if(ANaviApplication.getAppSettingInfo().m_nDistUnit == 0) {
            // Metric: 12345 gives 12 km (truncated), 2560 gives 2.6 km, negatives become 0 m, and
            // values of 10 or more are floored to tens, so 987 gives 980 m.
            if(distance >= 1000)
            {
                float meter = (float)distance/1000;
                if (meter >= 100)
                    szDistance = String.format("%d km", (int)meter);
                else if (meter >= 10)
                    szDistance = String.format("%d km", (int)meter);
                else
                    szDistance = String.format("%.1f km", meter);
            }
            else
            {
                if (distance <= 0) {
                    distance = 0;
                }
                if(distance >= 10) {
                    distance = distance - (distance%10);
                    szDistance = String.format("%d m", distance);
                } else {
                    szDistance = String.format("%d m", distance);
                }
            }

        }
        else
        {
            // Imperial switches to miles from 300 m: 500 gives 0.31 mi, 20000 gives 12.4 mi and
            // 200000 gives 124 mi. Below that, meters are floored to tens and converted, so 257
            // becomes 250, shown as 820 ft.
            if(distance >= 300){
                float meter = (float)distance/1000;
                if (meter >= 100)
                    szDistance = String.format("%d mi", (int)(meter*0.6214f));
                else if (meter >= 10)
                    szDistance = String.format("%.1f mi", meter*0.6214f);
                else
                    szDistance = String.format("%.2f mi", meter*0.6214f);
            }
            else{
                if (distance <= 0) {
                    distance = 0;
                }
                if(distance >= 10) {
                    distance = distance - (distance%10);
                    szDistance = String.format("%d ft", (int)(distance*3.28084f));
                } else {
                    szDistance = String.format("%d ft", (int)(distance*3.28084f));
                }
            }
        }

        return szDistance;
    }


    /**
     * Returns with both lists unchanged when listFiles gives null (for example, no such
     * directory). Subdirectories and files without the .tri suffix are skipped.
     */
    private void loadTripFiles(final File directory) {
        File[] files = directory.listFiles();

        if( files == null )
            return;

        for (final File file : files) {
            if (file.isFile() && isTripFile(file)) {
                tripFileNames.add( file.getName() );
            } else if (file.isDirectory()) {
            }
        }

        // The names start with the save time, so sorted and reversed they list the newest trip first.
        Collections.sort( tripFileNames );
        Collections.reverse( tripFileNames );   //COLLECTION 리스트를 역순으로 바꿉니다.

        if( trips.size() > 0 )
            trips.clear();

        for(int index = 0; index < tripFileNames.size(); index++) {
            StringBuffer sbJson = new StringBuffer("");
            int[] jsonSize = new int[1];
            // The native call fills sbJson with the trip's user-data JSON, which Gson then parses
            // leniently. A parse exception is not caught here.
            NativeNavi.nativeGetTripUserData(naviApp.getCurTripFilePath() + tripFileNames.get(index),sbJson, jsonSize);

            Gson gson = new Gson();
            String jsonDataList = sbJson.toString().trim();
            JsonReader reader2 =  new JsonReader(new StringReader(jsonDataList));
            reader2.setLenient(true);
            tripDataList data = gson.fromJson(reader2, tripDataList.class);
            // A file without user data is left out of both lists, which keeps them aligned.
            if (data == null) {
                // The post-decrement revisits this index, which now holds the next name. For
                // example, with [c, b, a] and no data for b, index 1 then holds a.
                tripFileNames.remove(index--);
                continue;
            }
            trips.add(data);
        }
    }

    /**
     * Suffix match only, and case-sensitive.
     */
    private boolean isTripFile( final File xmlFile ) {
        return xmlFile.getName().endsWith(".tri");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Returns RESULT_OK with an empty intent and plays the right-slide exit animation.
        setResult(RESULT_OK, new Intent());
        finish();

        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Non-static inner class, so every subclass needs an enclosing activity instance.
     * onScrollFinished fires when scrolling goes idle with at least one row visible; onScrolling
     * fires on every state change, idle included.
     */
    public abstract class OnScrollFinishListener implements AbsListView.OnScrollListener {
        int itemCount;
        int scrollState;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Keeps the latest visible count for isScrollFinished; it stays 0 until the list
            // reports a scroll.
            itemCount = visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            this.scrollState = scrollState;
            if (isScrollFinished()) {
                onScrollFinished();
            }

            onScrolling();
        }

        private boolean isScrollFinished() {
            return this.itemCount > 0
                    && this.scrollState == SCROLL_STATE_IDLE;
        }

        protected abstract void onScrollFinished();
        protected abstract void onScrolling();
    }

}
