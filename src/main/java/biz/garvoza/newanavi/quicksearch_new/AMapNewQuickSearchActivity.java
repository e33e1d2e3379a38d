/*
 * Lets the user pick a place from recents, favourites or a keyword search, and then route to it,
 * set it as the start point or open it on the main map. onCreate loads the lists from the
 * application and onResume shows the tab stored in ANaviApplication.m_nSelectTab. selectedIndex
 * records the chosen row; the landscape buttons, the extend button and the portrait small maps all
 * read it, and clearSelection resets it. Routing fills the shared PathPointInfo and
 * AMapPositionManager from a row and calls Route.findPathData. When the data arrives, the screen
 * opens the route summary and finishes. Searches go through Route.findAllPOI, whose answer fills
 * the application's result lists, which the result tab then copies.
 */
package biz.garvoza.newanavi.quicksearch_new;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.poiDataFavoriteItemListAdapter;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.list.poiDataItemListAdapter;
import biz.garvoza.newanavi.list.searchPoiItemListAdapter;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.setting.AMapSettingActivity;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.struct.PoiPositionInfo;
import biz.garvoza.newanavi.summary.AMapRouteSummaryActivity;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Quick search screen, opened for a result by every drive screen's search button. Three tabs,
 * kept in app.m_nSelectTab: recents (0), favourites (1) and search results (2). The search box
 * offers the stored search names and autocomplete keywords and searches through the app's Route.
 * In landscape a map beside the lists follows the selected row and the per-tab buttons act on it;
 * in portrait each row opens its own small map with its buttons.
 */
public class AMapNewQuickSearchActivity extends AMapBaseActivity {
    public static final String TAG = "AMAP";

    // List Tab profile
    public static final int LIST_RECENT = 0;
    /**
     * The tab values also index landStartButtons and landRouteButtons in initMapControls, so
     * recent, favourite and result must stay 0, 1 and 2.
     */
    public static final int LIST_FAVORITES = 1;
    public static final int LIST_RESULT = 2;

    /** In search result mode 1, the rows shown under the section before the "+ all view" row. */
    static final int SECTION_ITEM_COUNT = 5;

    /** 맵 리스너 인터페이스 **/
    public interface OnFatosMapListener {
        /**
         * moveMap passes the same MapAnimation object each time, reset first, so a listener sees
         * its contents change on the next move.
         */
        public void onMapAnimation(MapAnimation anim);
        /**
         * moveMap passes x as longitude and y as latitude, in WGS84.
         */
        public void onMapDrawPinImg(double x, double y, int nType);
    }

    /**
     * While this is null, moveMap does nothing and the map never follows the selection.
     */
    public OnFatosMapListener onFatosMapListener = null;

    private ANaviApplication app;
    private InputMethodManager inputMethodManager;
    private SpotsDialog searchingDialog;
    /**
     * showRoutingDialog uses this dialog's isShowing() as a guard, so a second route tap while one
     * is pending is dropped.
     */
    private SpotsDialog routingDialog;
    private Route routeApi;
    /**
     * The application's shared route request object; every route start overwrites its fields
     * before findPathData.
     */
    private PathPointInfo pathInfo;

    private Button recentTabButton;
    private Button favoriteTabButton;
    private Button resultTabButton;
    private View recentUnderline;
    private View favoriteUnderline;
    private View resultUnderline;
    private Button settingButton;
    private TextView titleTextView;
    private LinearLayout searchListPart1;
    private FrameLayout searchListPart2;
    private LinearLayout sectionTitleLayout;
    private TextView searchCountTextView;
    private EditText searchEditText;

    private LinearLayout zoomLayout;
    private LinearLayout recentButtonLayout;
    private LinearLayout favoriteButtonLayout;
    private LinearLayout resultButtonLayout;
    /**
     * Built only in landscape and left null in portrait, so every use checks isPortrait first.
     */
    private Button[] landRouteButtons;

    ListView keywordListView;
    ListView suggestListView;
    ArrayAdapter<String> keywordAdapter;
    ArrayAdapter<String> suggestAdapter;
    /**
     * keywordAdapter holds this very list, so it is only changed in place with clear and addAll,
     * followed by notifyDataSetChanged.
     */
    ArrayList<String> keywordList = new ArrayList<String>();
    ArrayList<String> recentSearchNames;

    /**
     * recentAdapter holds this list object; addRecentFromPosition refills it in place rather than
     * replacing it.
     */
    private ArrayList<poiDataItemDetailList> recentItems;
    ListView recentListView;
    poiDataItemListAdapter recentAdapter;

    private ArrayList<poiDataItemDetailList> favoriteItems;
    ListView favoriteListView;
    poiDataFavoriteItemListAdapter favoriteAdapter;

    /** The rows shown in the result tab: a copy of the app's result data or of its all view. */
    private ArrayList<POIItem> resultItems = new ArrayList<POIItem>();
    ListView resultListView;
    searchPoiItemListAdapter resultAdapter;

    /**
     * Read once in onCreate. It decides whether the landscape button layouts and the per-row
     * detail images exist.
     */
    private boolean isPortrait = true;
    /**
     * Row of the current tab that the landscape buttons and the extend button act on; -1 means
     * none.
     */
    private int selectedIndex = -1;
    private MapAnimation mapAnimation = new MapAnimation();
    /**
     * onDestroy removes every callback posted here, so delayed deletes, small-map opens and zoom
     * hides pending at destroy never run.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by finishReceiver and checked in onResume.
     */
    private boolean finishRequested = false;

    /** Hides the zoom panel 5 s after the last map activity. */
    private final Runnable hideZoomRunnable = new Runnable() {
        @Override
        public void run() {
            if (zoomLayout != null)
                zoomLayout.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Copies a recent entry into a new favourite with its count raised. addFavorite returns 1 when
     * the place is already a favourite.
     */
    public void addFavoriteFromRecent(int index) {
        // The index is the selected row, so -1 or a stale index past the end does nothing.
        if (index < 0 || index >= recentItems.size())
            return;
        poiDataItemDetailList recent = recentItems.get(index);
        // Fields are copied into a new object, so the two lists never share an entry. The recent's
        // select count is not copied; setPlusCount raises the new item's own count.
        poiDataItemDetailList favorite = new poiDataItemDetailList();
        favorite.setCoordX(recent.getCoordX());
        favorite.setCoordY(recent.getCoordY());
        favorite.setFrontCoordX(recent.getFrontCoordX());
        favorite.setFrontCoordY(recent.getFrontCoordY());
        favorite.setPoiID(recent.getPoiID());
        favorite.setRpFlag(recent.getRpFlag());
        favorite.setGoalPosName(recent.getGoalPosName());
        favorite.setAddrName(recent.getAddrName());
        favorite.setLowerBizName(recent.getLowerBizName());
        favorite.setUpperBizName(recent.getUpperBizName());
        favorite.setTelNo(recent.getTelNo());
        favorite.setPlusCount();
        registerFavorite(favorite);
    }

    /**
     * Converts a search result row into a favourite; section rows are ignored.
     */
    public void addFavoriteFromResult(int index) {
        // getResultItem returns null for section, expand and back rows and for an index out of
        // range, so only real places are converted.
        POIItem item = getResultItem(index);
        if (item == null)
            return;
        poiDataItemDetailList favorite = new poiDataItemDetailList();
        favorite.setPoiID(item.id);
        favorite.setRpFlag(item.rpFlag);
        favorite.setCoordX(item.getStrLongitudeX());
        favorite.setCoordY(item.getStrLatitudeY());
        // Without a front point the favourite's front coordinates stay unset; startRouteFromDetail
        // then routes to the place's own coordinates.
        if (item.IsExistFrontXY()) {
            favorite.setFrontCoordX(item.getStrFrontLongitudeX());
            favorite.setFrontCoordY(item.getStrFrontLatitudeY());
        }
        favorite.setGoalPosName(item.getPOIName());
        favorite.setAddrName(item.getPOIAddress());
        favorite.setLowerBizName(item.lowerBizName);
        favorite.setUpperBizName(item.upperBizName);
        favorite.setTelNo(item.telNo);
        favorite.setPlusCount();
        registerFavorite(favorite);
    }

    /**
     * Rename dialog for the favourite at index. OK stores the new name and saves the whole list.
     */
    public void addFavoriteNameModify(final int index) {
        // Guards the selected index that the landscape rename button passes in.
        if (index < 0 || index >= favoriteItems.size())
            return;
        // The view is inflated without a parent because the dialog supplies its own container.
        View promptsView = LayoutInflater.from(this).inflate(R.layout.alert_favorite_rename, null);
        final EditText input = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        input.setText(favoriteItems.get(index).getGoalPosName());

        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setView(promptsView)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The rename goes into the item at the index captured when the dialog
                        // opened. The whole list is then saved, so the new name persists.
                        favoriteItems.get(index).setGoalPosName(input.getEditableText().toString());
                        app.saveFavorite(AMapNewQuickSearchActivity.this, favoriteItems);
                        favoriteAdapter.notifyDataSetChanged();
                        hideKeyBoard(input);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        hideKeyBoard(input);
                        dialog.cancel();
                    }
                })
                .create();
        alertDialog.getWindow().setBackgroundDrawableResource(R.color.titlebar_color);
        // The buttons exist only once the dialog is shown.
        alertDialog.show();
        // Both buttons get the same white text on the title bar colour. getButton returns them
        // only because show() has already run.
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int which : buttons) {
            Button button = alertDialog.getButton(which);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setBackgroundResource(R.color.titlebar_color);
        }
        alertDialog.setCanceledOnTouchOutside(false);
        // Focusing and selecting the old name lets the first keystroke replace it.
        input.requestFocus();
        input.selectAll();
    }

    /**
     * Clears the selection at once and removes the favourite 100 ms later, then saves the list.
     */
    public void deleteFavorite(final int index) {
        clearSelection();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The bounds are checked again when the delayed task runs, because the list can
                // change during the 100 ms wait.
                if (index < 0 || index >= favoriteItems.size())
                    return;
                favoriteItems.remove(index);
                app.saveFavorite(AMapNewQuickSearchActivity.this, favoriteItems);
                favoriteAdapter.notifyDataSetChanged();
                FatosToast.ShowFatosYellow(getResources().getString(R.string.string_removed));
                // In landscape this selects the new first row, so the map and buttons never point
                // at the removed row.
                showDefaultSubMap();
            }
        }, 100);
    }

    /**
     * Same sequence as deleteFavorite, applied to recents.
     */
    public void deleteRecent(final int index) {
        clearSelection();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (index < 0 || index >= recentItems.size())
                    return;
                recentItems.remove(index);
                // The shortened list is saved at once, so the deletion survives leaving the
                // screen.
                app.saveRecents(AMapNewQuickSearchActivity.this, recentItems);
                recentAdapter.notifyDataSetChanged();
                FatosToast.ShowFatosYellow(getResources().getString(R.string.string_deleted));
                showDefaultSubMap();
            }
        }, 100);
    }

    public void hideKeyBoard() {
        hideKeyBoard(searchEditText);
    }

    private void hideKeyBoard(EditText editText) {
        // The keyboard is dismissed through the edit box's window token; a null box does nothing.
        if (editText != null)
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Landscape: selects a recent or favourite row and centres the map beside the list on it.
     */
    public void mapMoveLand(poiDataItemDetailList item, int position) {
        if (item == null)
            return;
        selectedIndex = position;
        // Stored coordinates are strings; coordX is the longitude and is passed as x.
        moveMap(Double.parseDouble(item.getCoordX()), Double.parseDouble(item.getCoordY()));
    }

    /**
     * Landscape: selects a result row and centres the map on it.
     */
    public void mapMoveLand(int index) {
        POIItem item = getResultItem(index);
        if (item == null)
            return;
        selectedIndex = index;
        moveMap(item.getLongitudeX(), item.getLatitudeY());
    }

    /**
     * Back first closes the search box lists; otherwise the screen closes with RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        // While the search overlay is open, Back only closes it and the screen stays.
        if (searchListPart2.isShown()) {
            showSearchLists(false);
            return;
        }
        hideKeyBoard();
        clearSelection();
        // RESULT_OK is returned whether or not a place was picked.
        setResult(RESULT_OK, new Intent());
        finish();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_quick_search);

        app = (ANaviApplication) getApplicationContext();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        routingDialog = new SpotsDialog(this, R.style.FatosRouttingProgress);
        searchingDialog = new SpotsDialog(this, R.style.FatosSearching);
        // The application's Route instance, shared with other screens, runs autocomplete, search
        // and routing.
        routeApi = app.getRouteApiInstance();
        pathInfo = ANaviApplication.getRoutePathInfo();
        // Any orientation other than landscape counts as portrait.
        isPortrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;

        setDismissKeyguard(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("RESULT_FINISH");
        filter.addAction("MAIN_MENU_RESULT_SIMUL_START");
        // Unregistered in onDestroy. The receiver only sets finishRequested.
        registerReceiver(finishReceiver, filter);

        // Every view is created here, before the first onResume. updateMenuLanguage and switchTab
        // read these views, and initMapControls creates landRouteButtons.
        initTitleViews();
        initSearchViews();
        initTabLists();
        initMapControls();

        // The zoom panel starts visible and hides after 5 s unless map activity restarts the
        // timer.
        uiHandler.postDelayed(hideZoomRunnable, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        // A null token removes every pending runnable and message on uiHandler.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The finish broadcast may arrive while the route summary is on top; closing waits until
        // this screen is resumed.
        if (finishRequested) {
            // The flag is cleared before finishing, so a resumed instance does not finish twice.
            finishRequested = false;
            clearSelection();
            finish();
            return;
        }

        // The labels are re-read on every resume, including a return from the settings screen.
        updateMenuLanguage();

        // -1 means no tab has been chosen yet, so the recent tab becomes the default.
        if (ANaviApplication.m_nSelectTab < LIST_RECENT || ANaviApplication.m_nSelectTab > LIST_RESULT)
            ANaviApplication.m_nSelectTab = LIST_RECENT;
        // switchTab also re-sorts the recent or favourite list by count.
        switchTab(ANaviApplication.m_nSelectTab);
        showDefaultSubMap();
    }

    /**
     * Map status from the map fragment. Any change shows the zoom panel and restarts its timer.
     */
    public void onUpdateMapStatus(int nMapStatus) {
        // Map status can arrive before initMapControls has found the zoom panel.
        if (zoomLayout == null)
            return;
        zoomLayout.setVisibility(View.VISIBLE);
        // Removing and reposting the hide task means the panel hides 5 s after the last status,
        // not the first.
        uiHandler.removeCallbacks(hideZoomRunnable);
        uiHandler.postDelayed(hideZoomRunnable, 5000);
    }

    /**
     * Routes to a favourite, then raises its count, saves the list and sorts it again.
     */
    public void routeFromFavorite(int index) {
        // showRoutingDialog is checked last, so the dialog appears only for a valid index.
        if (index < 0 || index >= favoriteItems.size() || !showRoutingDialog())
            return;
        poiDataItemDetailList item = favoriteItems.get(index);
        startRouteFromDetail(item);
        // The count is raised after the request is sent and saved before sorting, so the saved
        // order is the one before this increase.
        item.setPlusCount();
        app.saveFavorite(this, favoriteItems);
        // With counts 3 and 3, routing to the second entry makes them 3 and 4, so the sort moves
        // it to the top. With counts 5 and 3 it becomes 5 and 4 and stays second.
        Collections.sort(favoriteItems, new AMapUtil.PoiCountDescCompare());
    }

    /**
     * Same as routeFromFavorite, applied to recents.
     */
    public void routeFromRecent(int index) {
        if (index < 0 || index >= recentItems.size() || !showRoutingDialog())
            return;
        poiDataItemDetailList item = recentItems.get(index);
        startRouteFromDetail(item);
        item.setPlusCount();
        app.saveRecents(this, recentItems);
        Collections.sort(recentItems, new AMapUtil.PoiCountDescCompare());
    }

    /**
     * Routes to a result row; section rows start nothing. The destination is added to recents
     * once the route arrives.
     */
    public void routeFromResult(int index) {
        POIItem item = getResultItem(index);
        if (item == null || !showRoutingDialog())
            return;
        // startRouteFromItem asks requestRoute to add the destination to recents once route data
        // arrives.
        startRouteFromItem(item);
    }

    public void setOnFatosMapListener(OnFatosMapListener listener) {
        this.onFatosMapListener = listener;
    }

    /**
     * Hands the item to the app's POI position info with the current tab and closes this screen,
     * so the main screen shows it in AMapPoiViewFragment.
     */
    public void showExtendPoiView(poiDataItemDetailList item, int selectItem) {
        if (item == null)
            return;
        // Recent and favourite coordinates are passed on as the stored strings.
        extendPoiView(item.getCoordX(), item.getCoordY(), item.getGoalPosName(), selectItem);
    }

    public void showExtendPoiView(POIItem item, int selectItem) {
        // Only real place rows open the extended view; section, expand and back rows are ignored.
        if (item == null || item.m_nSectionGubun != searchPoiItemListAdapter.LIST_ITEM)
            return;
        // AMapPoiViewFragment reads the result list that was fetched last.
        if (showingAllView())
            app.getPoiSearchResultAllView();
        else
            app.getPoiSearchResultData();
        // The string coordinates of the row are handed on, not the parsed doubles.
        extendPoiView(item.getStrLongitudeX(), item.getStrLatitudeY(), item.getPOIName(), selectItem);
    }

    /**
     * Portrait: opens the row's small map, or closes it when the row is already open. The map
     * above the lists moves to the row as well.
     */
    public void showSubMap(poiDataItemDetailList item, int position) {
        if (item == null)
            return;
        // The map above the lists moves even when the tap closes the row's small map.
        moveMap(Double.parseDouble(item.getCoordX()), Double.parseDouble(item.getCoordY()));
        toggleSubMap(position);
    }

    public void showSubMap(POIItem item, int position) {
        // Taps from the result adapter are ignored while another tab is showing.
        if (item == null || !resultListView.isShown())
            return;
        moveMap(item.getLongitudeX(), item.getLatitudeY());
        toggleSubMap(position);
    }

    public void startPosFromFavorite(int index) {
        // An out-of-range index does nothing.
        if (index >= 0 && index < favoriteItems.size())
            setStartPosition(favoriteItems.get(index).getCoordX(), favoriteItems.get(index).getCoordY(), favoriteItems.get(index).getGoalPosName());
    }

    public void startPosFromRecent(int index) {
        if (index >= 0 && index < recentItems.size())
            setStartPosition(recentItems.get(index).getCoordX(), recentItems.get(index).getCoordY(), recentItems.get(index).getGoalPosName());
    }

    public void startPosFromResult(int index) {
        // Section rows and bad indexes give null, so no start point is set.
        POIItem item = getResultItem(index);
        if (item != null)
            setStartPosition(item.getStrLongitudeX(), item.getStrLatitudeY(), item.getPOIName());
    }

    /**
     * Re-reads the labels after the app language updates.
     */
    public void updateMenuLanguage() {
        // The application's language is refreshed before the strings below are read.
        app.updateLanguage();

        titleTextView.setText(getResources().getString(R.string.string_search));
        settingButton.setText(getResources().getString(R.string.string_settings));
        searchEditText.setHint(getResources().getString(R.string.string_entersearchname));
        recentTabButton.setText(getResources().getString(R.string.string_frequent));
        favoriteTabButton.setText(getResources().getString(R.string.string_myplace));
        resultTabButton.setText(getResources().getString(R.string.string_results));
        // Only landscape has the route buttons; the other landscape buttons keep their layout
        // labels.
        if (!isPortrait) {
            for (Button button : landRouteButtons)
                button.setText(getResources().getString(R.string.string_routing));
        }
    }

    /**
     * Calls onScrollFinished when scrolling goes idle with at least one row visible. onScrolling
     * runs on every state change, idle included.
     */
    public abstract class OnScrollFinishListener implements AbsListView.OnScrollListener {
        int scrollState;
        /**
         * The row count from the last onScroll; zero means nothing visible, which blocks
         * onScrollFinished.
         */
        int visibleCount;
        protected abstract void onScrollFinished();
        protected abstract void onScrolling();

        private boolean isScrollFinished() {
            return visibleCount > 0 && scrollState == SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.visibleCount = visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // A fling that stops with three rows visible calls onScrollFinished and then
            // onScrolling. The same stop with no rows visible calls only onScrolling.
            this.scrollState = scrollState;
            if (isScrollFinished()) {
                onScrollFinished();
            }
            onScrolling();
        }
    }

    /**
     * Only records the request; onResume closes the screen.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions are handled alike. The receiver never finishes directly; onResume
            // checks the flag.
            if ("RESULT_FINISH".equals(action) || "MAIN_MENU_RESULT_SIMUL_START".equals(action))
                finishRequested = true;
        }
    };

    private void initTitleViews() {
        titleTextView = (TextView) findViewById(R.id.poi_search_text_view);

        Button backButton = (Button) findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Cancel closes every screen that listens for RESULT_FINISH, this one included.
        Button cancelButton = (Button) findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideKeyBoard();
                clearSelection();
                // finish() follows at once, so this screen does not wait for its own receiver.
                sendBroadcast(new Intent("RESULT_FINISH"));
                finish();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            }
        });

        settingButton = (Button) findViewById(R.id.btn_setting);
        settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(AMapNewQuickSearchActivity.this, AMapSettingActivity.class), 2);
            }
        });
    }

    /**
     * The search box. While it has focus, the stored search names (empty box) or the autocomplete
     * keywords (typed text) replace the tab lists.
     */
    private void initSearchViews() {
        searchListPart1 = (LinearLayout) findViewById(R.id.search_list_part1);
        searchListPart2 = (FrameLayout) findViewById(R.id.search_list_part2);
        // The search overlay starts hidden; focus or a click on the search box opens it.
        searchListPart2.setVisibility(View.GONE);

        keywordAdapter = new ArrayAdapter<String>(this, R.layout.list_search_keyword, keywordList);
        keywordListView = (ListView) findViewById(R.id.list_poi_search_res);
        keywordListView.setAdapter(keywordAdapter);
        // The keyword list shows only once text is typed; afterTextChanged toggles it against the
        // suggestion list.
        keywordListView.setVisibility(View.GONE);
        keywordListView.setOnScrollListener(new HideKeyboardOnScrollListener(this));
        keywordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Tapping an autocomplete keyword runs the search directly without putting it in
                // the box.
                searchKeyword(keywordList.get(position));
            }
        });

        // Stored names are shown newest first.
        recentSearchNames = app.getRecentSearchName(this);
        if (recentSearchNames == null)
            recentSearchNames = new ArrayList<String>();
        Collections.reverse(recentSearchNames);
        suggestAdapter = new ArrayAdapter<String>(this, R.layout.list_search_suggest, recentSearchNames);
        suggestListView = (ListView) findViewById(R.id.list_poi_name_suggest);
        suggestListView.setAdapter(suggestAdapter);
        suggestListView.setOnScrollListener(new HideKeyboardOnScrollListener(this));
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                searchKeyword(recentSearchNames.get(position));
            }
        });

        searchEditText = (EditText) findViewById(R.id.poiname_edit_text);
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The overlay opens only on gaining focus; losing focus leaves it as it is.
                if (hasFocus)
                    showSearchLists(true);
            }
        });
        // A click on a box that already has focus fires no focus change, so the click opens the
        // overlay too.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSearchLists(true);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The text is captured for each change so that a late autocomplete answer can be
                // compared with the current box.
                final String keyword = s.toString();
                boolean typed = keyword.length() > 0;
                keywordListView.setVisibility(typed ? View.VISIBLE : View.GONE);
                suggestListView.setVisibility(typed ? View.GONE : View.VISIBLE);
                if (!typed) {
                    // Emptying the box clears the old keywords, so they don't reappear when typing
                    // starts again.
                    keywordList.clear();
                    keywordAdapter.notifyDataSetChanged();
                    return;
                }
                // One autocomplete request goes out for every text change, each with its own
                // callback.
                routeApi.autoComplete(keyword, new Route.AutoCompleteListenerCallback() {
                    @Override
                    public void onAutoComplete(final ArrayList<String> keywords) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // A late answer for text that has since changed is dropped.
                                if (keywords == null || !keyword.equals(searchEditText.getText().toString()))
                                    return;
                                // For example, "ca" then "caf": an answer for "ca" arriving after
                                // "caf" was typed is dropped by the check above.
                                keywordList.clear();
                                keywordList.addAll(keywords);
                                keywordAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search, Done and Send on the keyboard all start a search with the box text.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEND) {
                    searchKeyword(searchEditText.getText().toString());
                    return true;
                }
                return false;
            }
        });

        final ImageButton clearButton = (ImageButton) findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clearing the box triggers afterTextChanged, which swaps the keyword list for the
                // suggestions.
                if (searchEditText.getText().length() > 0)
                    searchEditText.setText("");
            }
        });

        final ImageButton searchButton = (ImageButton) findViewById(R.id.btn_poinamesearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                searchKeyword(searchEditText.getText().toString());
            }
        });
    }

    /**
     * The three tab lists. Recents and favourites are sorted by use count, highest first, which
     * is the order AMapPoiViewFragment resolves PoiPositionInfo.lastIdx against.
     */
    private void initTabLists() {
        sectionTitleLayout = (LinearLayout) findViewById(R.id.section_title_layout);
        searchCountTextView = (TextView) findViewById(R.id.txt_search_cnt);
        recentUnderline = findViewById(R.id.enable_underline_recent);
        favoriteUnderline = findViewById(R.id.enable_underline_favorite);
        resultUnderline = findViewById(R.id.enable_underline_result);

        recentItems = app.getRecents(this);
        if (recentItems == null)
            recentItems = new ArrayList<poiDataItemDetailList>();
        // Loaded lists are sorted once here; switchTab sorts again whenever the tab is shown.
        Collections.sort(recentItems, new AMapUtil.PoiCountDescCompare());
        recentAdapter = new poiDataItemListAdapter(this, recentItems);
        // The detail image in each row appears only in portrait, where each row has its own small
        // map.
        recentAdapter.showDetailImg(isPortrait);
        recentListView = (ListView) findViewById(R.id.list_recent_result);
        recentListView.setAdapter(recentAdapter);
        recentListView.setOnScrollListener(new ListSubMapCleanupListener(this));
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Tapping a row routes straight to it; selecting a row is left to the adapter's
                // own controls.
                routeFromRecent(position);
            }
        });

        favoriteItems = app.getFavorite(this);
        if (favoriteItems == null)
            favoriteItems = new ArrayList<poiDataItemDetailList>();
        Collections.sort(favoriteItems, new AMapUtil.PoiCountDescCompare());
        favoriteAdapter = new poiDataFavoriteItemListAdapter(this, favoriteItems);
        favoriteAdapter.showDetailImg(isPortrait);
        favoriteListView = (ListView) findViewById(R.id.list_favorite_result);
        favoriteListView.setAdapter(favoriteAdapter);
        favoriteListView.setOnScrollListener(new SecondListSubMapCleanupListener(this));
        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                routeFromFavorite(position);
            }
        });

        // resultAdapter holds the resultItems list, so showResultRows refills that list in place.
        resultAdapter = new searchPoiItemListAdapter(this, resultItems);
        resultAdapter.showDetailImg(isPortrait);
        resultListView = (ListView) findViewById(R.id.list_poi_search_result);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnScrollListener(new ThirdListSubMapCleanupListener(this));
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // A tap on a place row routes to it, "+ all view" opens the full list and the back
                // row returns. A section row does nothing.
                switch (resultItems.get(position).m_nSectionGubun) {
                    case searchPoiItemListAdapter.LIST_ITEM:
                        routeFromResult(position);
                        break;
                    case searchPoiItemListAdapter.LIST_EXPAND:
                        clearSelection();
                        showResultRows(true);
                        showDefaultSubMap();
                        break;
                    case searchPoiItemListAdapter.LIST_EXPAND_BACK:
                        clearSelection();
                        showResultRows(false);
                        showDefaultSubMap();
                        break;
                }
            }
        });
        // The last search's rows, in the view that was shown last.
        showResultRows(app.IsShowResultAllView());

        recentTabButton = (Button) findViewById(R.id.btn_recent);
        recentTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectTab(LIST_RECENT);
            }
        });

        favoriteTabButton = (Button) findViewById(R.id.btn_favorite);
        favoriteTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The favourite tab opens only when there is at least one favourite; otherwise a
                // toast explains why.
                if (favoriteItems.size() > 0)
                    selectTab(LIST_FAVORITES);
                else
                    FatosToast.ShowFatosYellow(getResources().getString(R.string.string_nosave_myplace));
            }
        });

        resultTabButton = (Button) findViewById(R.id.btn_searchres);
        resultTabButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result tab likewise needs rows from an earlier search.
                if (resultItems.size() > 0)
                    selectTab(LIST_RESULT);
                else
                    FatosToast.ShowFatosYellow(getResources().getString(R.string.string_noresult_found));
            }
        });
    }

    /**
     * Zoom and extend buttons beside the map, and in landscape the per-tab action buttons.
     */
    private void initMapControls() {
        zoomLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        ImageButton zoomInButton = (ImageButton) findViewById(R.id.btn_zoomin);
        // -1 moves the level down, which zooms in; the zoom-out button uses 1.
        zoomInButton.setOnTouchListener(new ZoomHoldListener(-1));
        ImageButton zoomOutButton = (ImageButton) findViewById(R.id.btn_zoomout);
        zoomOutButton.setOnTouchListener(new ZoomHoldListener(1));

        ImageButton extendMapButton = (ImageButton) findViewById(R.id.imgbtn_extend_map);
        extendMapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // -1 means no row is selected, so the extend button does nothing.
                if (selectedIndex == -1)
                    return;
                switch (ANaviApplication.m_nSelectTab) {
                    case LIST_RECENT:
                        if (selectedIndex < recentItems.size())
                            showExtendPoiView(recentItems.get(selectedIndex), selectedIndex);
                        break;
                    case LIST_FAVORITES:
                        if (selectedIndex < favoriteItems.size())
                            showExtendPoiView(favoriteItems.get(selectedIndex), selectedIndex);
                        break;
                    case LIST_RESULT:
                        // getResultItem may return null here; showExtendPoiView then returns
                        // without acting.
                        showExtendPoiView(getResultItem(selectedIndex), selectedIndex);
                        break;
                }
            }
        });

        // In portrait the landscape layouts and buttons stay null; switchTab and
        // updateMenuLanguage skip them.
        if (isPortrait)
            return;

        recentButtonLayout = (LinearLayout) findViewById(R.id.land_recent_button_layout);
        favoriteButtonLayout = (LinearLayout) findViewById(R.id.land_favorite_button_layout);
        resultButtonLayout = (LinearLayout) findViewById(R.id.land_result_button_layout);

        findViewById(R.id.land_favorite_add_btn).setOnClickListener(new SelectionAction() {
            void run(int index) { addFavoriteFromRecent(index); }
        });
        findViewById(R.id.land_recent_delete_btn).setOnClickListener(new SelectionAction() {
            void run(int index) { deleteRecent(index); }
        });
        findViewById(R.id.land_favorite_name_modify_btn).setOnClickListener(new SelectionAction() {
            void run(int index) { addFavoriteNameModify(index); }
        });
        findViewById(R.id.land_favorite_delete_btn).setOnClickListener(new SelectionAction() {
            void run(int index) { deleteFavorite(index); }
        });
        findViewById(R.id.land_result_favoriteadd_btn).setOnClickListener(new SelectionAction() {
            void run(int index) { addFavoriteFromResult(index); }
        });

        // The array is indexed by the tab constants, so its entry order must match LIST_RECENT,
        // LIST_FAVORITES and LIST_RESULT.
        Button[] landStartButtons = new Button[] {
                (Button) findViewById(R.id.land_recent_set_startpos_btn),
                (Button) findViewById(R.id.land_favorite_set_startpos_btn),
                (Button) findViewById(R.id.land_result_set_startpos_btn)};
        landStartButtons[LIST_RECENT].setOnClickListener(new SelectionAction() {
            void run(int index) { startPosFromRecent(index); }
        });
        landStartButtons[LIST_FAVORITES].setOnClickListener(new SelectionAction() {
            void run(int index) { startPosFromFavorite(index); }
        });
        landStartButtons[LIST_RESULT].setOnClickListener(new SelectionAction() {
            void run(int index) { startPosFromResult(index); }
        });

        // Kept in a field so updateMenuLanguage can relabel these buttons.
        landRouteButtons = new Button[] {
                (Button) findViewById(R.id.land_recent_route_btn),
                (Button) findViewById(R.id.land_favorite_route_btn),
                (Button) findViewById(R.id.land_result_route_btn)};
        landRouteButtons[LIST_RECENT].setOnClickListener(new SelectionAction() {
            void run(int index) { routeFromRecent(index); }
        });
        landRouteButtons[LIST_FAVORITES].setOnClickListener(new SelectionAction() {
            void run(int index) { routeFromFavorite(index); }
        });
        landRouteButtons[LIST_RESULT].setOnClickListener(new SelectionAction() {
            void run(int index) { routeFromResult(index); }
        });
    }

    /** A landscape button acting on the selected row; it does nothing while no row is selected. */
    private abstract class SelectionAction implements View.OnClickListener {
        abstract void run(int index);

        @Override
        public void onClick(View v) {
            // The index is read at click time, so each button acts on whichever row is selected
            // then.
            if (selectedIndex != -1)
                run(selectedIndex);
        }
    }

    /**
     * Press and hold zoom on the search map: while held, the level moves one native interval in
     * the given direction every 10 ms (-1 zooms in, 1 zooms out).
     */
    private class ZoomHoldListener implements View.OnTouchListener {
        private final int direction;
        /**
         * Non-null only while the button is held; it also keeps a second ACTION_DOWN from starting
         * another repeat.
         */
        private Handler holdHandler;
        private final Runnable holdRunnable = new Runnable() {
            @Override
            public void run() {
                float interval = NativeNavi.nativeMapLevelInterval();
                float level = app.getViewLevel(ANaviApplication.m_MapMoveHandle);
                // The limits stop a step that would go past them. With an interval of 0.5, zooming
                // in from level 0.6 steps to 0.1 because 0.6 > 0.55. The next tick finds 0.1 not
                // greater than 0.55 and stops changing the level.
                if (direction < 0 ? level > interval + 0.05f : level < NativeNavi.nativeMapLevelMax() + interval)
                    app.setViewLevel(ANaviApplication.m_MapMoveHandle, level + direction * interval);
                // The task reposts itself every 10 ms even at a limit; only ACTION_UP or
                // ACTION_CANCEL removes it.
                holdHandler.postDelayed(this, 10);
            }
        };

        ZoomHoldListener(int direction) {
            this.direction = direction;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The zoom panel stays up for the whole hold.
                uiHandler.removeCallbacks(hideZoomRunnable);
                if (holdHandler == null) {
                    // onTouch runs on the UI thread, so this handler posts to the main looper.
                    holdHandler = new Handler();
                    holdHandler.postDelayed(holdRunnable, 10);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (holdHandler != null) {
                    holdHandler.removeCallbacks(holdRunnable);
                    holdHandler = null;
                }
                // The panel hides 5 s after release.
                uiHandler.postDelayed(hideZoomRunnable, 5000);
            }
            // Returning false leaves the button's own pressed state and click handling in place.
            return false;
        }
    }

    private void selectTab(final int tab) {
        // The selection is cleared before the tab changes, because setSubMapSelection acts on
        // whichever list is visible.
        clearSelection();
        // The tab is kept in the static field so onResume and showExtendPoiView see it.
        ANaviApplication.m_nSelectTab = tab;
        switchTab(tab);
        showDefaultSubMap();
    }

    /**
     * Shows one list and hides the others; only one of them is ever visible, which the
     * isShown() checks rely on.
     */
    private void switchTab(int option) {
        recentUnderline.setVisibility(option == LIST_RECENT ? View.VISIBLE : View.INVISIBLE);
        favoriteUnderline.setVisibility(option == LIST_FAVORITES ? View.VISIBLE : View.INVISIBLE);
        resultUnderline.setVisibility(option == LIST_RESULT ? View.VISIBLE : View.INVISIBLE);
        int selected = getResources().getColor(R.color.fatos_tabselected_color);
        int deselected = getResources().getColor(R.color.fatos_tabdeselected_color);
        recentTabButton.setTextColor(option == LIST_RECENT ? selected : deselected);
        favoriteTabButton.setTextColor(option == LIST_FAVORITES ? selected : deselected);
        resultTabButton.setTextColor(option == LIST_RESULT ? selected : deselected);

        recentListView.setVisibility(option == LIST_RECENT ? View.VISIBLE : View.GONE);
        favoriteListView.setVisibility(option == LIST_FAVORITES ? View.VISIBLE : View.GONE);
        resultListView.setVisibility(option == LIST_RESULT ? View.VISIBLE : View.GONE);
        // The section title with the result count shows only with the result tab.
        sectionTitleLayout.setVisibility(option == LIST_RESULT ? View.VISIBLE : View.GONE);

        if (!isPortrait) {
            recentButtonLayout.setVisibility(option == LIST_RECENT ? View.VISIBLE : View.GONE);
            favoriteButtonLayout.setVisibility(option == LIST_FAVORITES ? View.VISIBLE : View.GONE);
            resultButtonLayout.setVisibility(option == LIST_RESULT ? View.VISIBLE : View.GONE);
        }

        // Counts raised by routing move the entries into place each time their tab is shown.
        if (option == LIST_RECENT) {
            Collections.sort(recentItems, new AMapUtil.PoiCountDescCompare());
            recentAdapter.notifyDataSetChanged();
        } else if (option == LIST_FAVORITES) {
            Collections.sort(favoriteItems, new AMapUtil.PoiCountDescCompare());
            favoriteAdapter.notifyDataSetChanged();
        }
    }

    private void showSearchLists(boolean show) {
        // The overlay and the tab area are never shown together.
        searchListPart2.setVisibility(show ? View.VISIBLE : View.GONE);
        searchListPart1.setVisibility(show ? View.GONE : View.VISIBLE);
        if (!show) {
            hideKeyBoard();
            // Dropping focus means the next tap refocuses the box and reopens the overlay through
            // the focus listener.
            searchEditText.clearFocus();
        }
    }

    /**
     * Stores the name among the recent search names and searches it through the app's Route.
     */
    private void searchKeyword(String keyword) {
        // A box holding only spaces trims to "" and shows the red prompt instead of searching.
        final String name = keyword.trim();
        if (name.isEmpty()) {
            FatosToast.ShowFatosRed(getResources().getString(R.string.string_entersearchname));
            return;
        }
        // A search already in progress blocks a second one until showSearchResults dismisses the
        // dialog.
        if (searchingDialog.isShowing())
            return;

        app.addRecentSearchName(this, name);
        // The name is put at the top of the visible suggestions only if absent, so repeats don't
        // duplicate there.
        if (!recentSearchNames.contains(name)) {
            recentSearchNames.add(0, name);
            suggestAdapter.notifyDataSetChanged();
        }
        hideKeyBoard();
        searchingDialog.show();

        // The callback runs on the search thread.
        routeApi.findAllPOI(name, new Route.FindAllPOIListenerCallback() {
            @Override
            public void onFindAllPOI(final ArrayList<POIItem> found) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        showSearchResults(found);
                    }
                });
            }
        });
    }

    private void showSearchResults(ArrayList<POIItem> found) {
        // The dialog is dismissed before any other check, so it never outlives the search.
        if (searchingDialog.isShowing())
            searchingDialog.dismiss();
        if (isFinishing())
            return;
        // With no results the previous result rows and tab stay as they were.
        if (found == null || found.isEmpty()) {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_noresult_found));
            return;
        }

        // The application's lists are filled first and showResultRows then copies them. Clearing
        // the selection before switchTab closes any small map in the old list.
        fillResultData(found);
        clearSelection();
        showResultRows(false);
        showSearchLists(false);
        ANaviApplication.m_nSelectTab = LIST_RESULT;
        switchTab(LIST_RESULT);
        // New results start scrolled to the top.
        resultListView.setSelection(0);
        showDefaultSubMap();
    }

    /**
     * Fills the app's result lists. Search result mode 1 groups the rows under a section row with
     * the provider logo and total, showing the first SECTION_ITEM_COUNT rows and a "+ all view"
     * row; the all view holds a back row and every row. Mode 0 lists the rows plainly.
     */
    private void fillResultData(ArrayList<POIItem> found) {
        ArrayList<POIItem> allView = app.getPoiSearchResultAllView();
        ArrayList<POIItem> data = app.getPoiSearchResultData();
        // The application's lists are emptied in place, so earlier results never mix with these.
        allView.clear();
        data.clear();
        if (FatosBuildConfig.getBuildSearchResultMode() != 1) {
            data.addAll(found);
            return;
        }

        POIItem section = new POIItem();
        section.m_nSectionGubun = searchPoiItemListAdapter.LIST_SECTION;
        // The section row takes the search kind from the first result and the total from the count
        // found.
        section.m_nSearchGubun = found.get(0).m_nSearchGubun;
        section.m_nSearchItemCount = found.size();
        data.add(section);
        // With 8 results, data holds the section, 5 rows and the expand row, 7 rows in all; the
        // all view holds the back row, the section and all 8, 10 rows in all. With 3 results, data
        // holds the section and 3 rows, and the all view stays empty.
        data.addAll(found.subList(0, Math.min(SECTION_ITEM_COUNT, found.size())));
        if (found.size() > SECTION_ITEM_COUNT) {
            POIItem expand = new POIItem();
            expand.m_nSectionGubun = searchPoiItemListAdapter.LIST_EXPAND;
            data.add(expand);

            POIItem back = new POIItem();
            back.m_nSectionGubun = searchPoiItemListAdapter.LIST_EXPAND_BACK;
            allView.add(back);
            allView.add(section);
            allView.addAll(found);
        }
    }

    /**
     * Shows the app's result data or its all view in the result tab. The list fetched last is the
     * one AMapPoiViewFragment later reads, so the shown one is fetched last.
     */
    private void showResultRows(boolean allView) {
        ArrayList<POIItem> data = app.getPoiSearchResultData();
        int count = 0;
        // The count is the section's total when a section row exists, otherwise the number of
        // place rows. With 8 results in mode 1 it shows 8, not the 5 rows displayed.
        for (POIItem row : data) {
            if (row.m_nSectionGubun == searchPoiItemListAdapter.LIST_SECTION) {
                count = row.m_nSearchItemCount;
                break;
            }
            if (row.m_nSectionGubun == searchPoiItemListAdapter.LIST_ITEM)
                count++;
        }
        resultItems.clear();
        // The chosen list is copied into resultItems rather than shared, so later changes to the
        // application's lists don't alter the rows on screen until the next call.
        resultItems.addAll(allView ? app.getPoiSearchResultAllView() : app.getPoiSearchResultData());
        // Any open small map is closed, because the row positions have just changed.
        resultAdapter.setSelectedSubMap(-1);
        searchCountTextView.setText("(" + getResources().getString(R.string.string_allcount) + " " + count + ")");
    }

    private boolean showingAllView() {
        // The all view is the only list whose first row is the back row.
        return resultItems.size() > 0 && resultItems.get(0).m_nSectionGubun == searchPoiItemListAdapter.LIST_EXPAND_BACK;
    }

    /** The result row at index, or null for a section row or an index out of range. */
    private POIItem getResultItem(int index) {
        if (index < 0 || index >= resultItems.size())
            return null;
        POIItem item = resultItems.get(index);
        return item.m_nSectionGubun == searchPoiItemListAdapter.LIST_ITEM ? item : null;
    }

    private void extendPoiView(String coordX, String coordY, String name, int selectItem) {
        // Opening the extended view turns EV simulation mode off.
        ANaviApplication.m_bIsEVSimulMode = false;
        PoiPositionInfo poiInfo = app.getPoiPositionInfo();
        poiInfo.setCoordX(coordX);
        poiInfo.setCoordY(coordY);
        // lastIdx is the row index in the current tab's list.
        poiInfo.setLastIdx(selectItem);
        poiInfo.setPoiName(name);
        poiInfo.setSelectGubun(ANaviApplication.m_nSelectTab);

        // The main screen is told, through this flag, to show the position just stored.
        app.m_bViewPoiPosition = true;
        hideKeyBoard();
        clearSelection();
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void setStartPosition(String coordX, String coordY, String name) {
        app.getPoiStartPos().setCoordX(coordX);
        app.getPoiStartPos().setCoordY(coordY);
        app.getPoiStartPos().setStartPosName(name);
        // The flag stays set, so every later route from this screen starts at this point instead
        // of the current position.
        app.m_bStartPoiPosition = true;
        FatosToast.ShowFatosSetStartPos(getResources().getString(R.string.string_set_origin));
    }

    private void registerFavorite(poiDataItemDetailList favorite) {
        // Only a new favourite is added to the local list, without sorting; switchTab sorts it
        // when the tab is next shown.
        if (app.addFavorite(this, favorite) == 1) {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_already_registered));
        } else {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_registered));
            favoriteItems.add(favorite);
            favoriteAdapter.notifyDataSetChanged();
        }
    }

    private void moveMap(double x, double y) {
        if (onFatosMapListener == null)
            return;
        // Reset clears the previous move before the level and position are set again.
        mapAnimation.Reset();
        mapAnimation.setLevel(3, 0.2f, 3);
        mapAnimation.setMapWGS84(x, y, 3);
        onFatosMapListener.onMapAnimation(mapAnimation);
        onFatosMapListener.onMapDrawPinImg(x, y, 6);
    }

    /**
     * Landscape: after 300 ms, selects the first row of the visible list and centres the map on
     * it. An empty list leaves the map as it is.
     */
    private void showDefaultSubMap() {
        // In portrait no row is preselected; the user opens small maps by tapping.
        if (isPortrait)
            return;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The visible list decides which first row is selected; an empty recent or
                // favourite list falls through and selects nothing.
                if (recentListView.isShown() && recentItems.size() > 0) {
                    mapMoveLand(recentItems.get(0), 0);
                } else if (favoriteListView.isShown() && favoriteItems.size() > 0) {
                    mapMoveLand(favoriteItems.get(0), 0);
                } else if (resultListView.isShown()) {
                    // The first place row is chosen; in mode 1 index 0 is the section row, so
                    // index 1 is selected.
                    for (int i = 0; i < resultItems.size(); i++) {
                        if (getResultItem(i) != null) {
                            mapMoveLand(i);
                            break;
                        }
                    }
                }
            }
        }, 300);
    }

    /**
     * Tapping the open row closes it; any other row closes the open one now and opens 200 ms
     * later, once the collapse has been drawn.
     */
    private void toggleSubMap(final int position) {
        // Tapping the open row closes it and leaves nothing selected.
        if (selectedIndex == position) {
            clearSelection();
            return;
        }
        clearSelection();
        // selectedIndex stays -1 during the 200 ms wait, so landscape buttons do nothing until the
        // row opens.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSubMapSelection(position);
                selectedIndex = position;
            }
        }, 200);
    }

    /**
     * Opens the small map in the row at position of the visible list (-1 closes it) and scrolls
     * that row into view.
     */
    private void setSubMapSelection(final int position) {
        // Only the visible adapter changes; the hidden lists keep their own small-map state.
        final ListView listView;
        if (recentListView.isShown()) {
            recentAdapter.setSelectedSubMap(position);
            listView = recentListView;
        } else if (favoriteListView.isShown()) {
            favoriteAdapter.setSelectedSubMap(position);
            listView = favoriteListView;
        } else if (resultListView.isShown()) {
            resultAdapter.setSelectedSubMap(position);
            listView = resultListView;
        } else {
            return;
        }
        if (position != -1) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The scroll waits 100 ms so it runs after the adapter has laid out the opened
                    // row.
                    listView.smoothScrollToPosition(position);
                }
            }, 100);
        }
    }

    private void clearSelection() {
        // The small map is closed before the index is reset, using the currently visible list.
        setSubMapSelection(-1);
        selectedIndex = -1;
    }

    private boolean showRoutingDialog() {
        if (routingDialog.isShowing())
            return false;
        routingDialog.show();
        // The dialog stays up until the route data or error 1 arrives, blocking further route
        // starts.
        return true;
    }

    /**
     * Route path request for a search result. The start is the chosen start point if one is set,
     * else the current position; the end is the row's front point when it has one.
     */
    private void startRouteFromItem(POIItem poiItem) {
        // setRouteStart runs first because setRouteEnd copies the start coordinates into
        // AMapPositionManager.
        setRouteStart();
        pathInfo.id = poiItem.id;
        pathInfo.rpFlag = poiItem.rpFlag;
        // The route ends at the front point when the row has one. The map centre passed to
        // setRouteEnd is always the row's own position.
        if (poiItem.IsExistFrontXY()) {
            pathInfo.endX = poiItem.getFrontLongitudeX();
            pathInfo.endY = poiItem.getFrontLatitudeY();
        } else {
            pathInfo.endX = poiItem.getLongitudeX();
            pathInfo.endY = poiItem.getLatitudeY();
        }
        // The goal stored in AMapPositionManager is the route end, the front point when one
        // exists.
        AMapPositionManager.setGoalYX(Double.toString(pathInfo.endX), Double.toString(pathInfo.endY));
        pathInfo.endName = poiItem.getPOIName();
        AMapPositionManager.setGoalAddrName(poiItem.getPOIAddress());
        AMapPositionManager.setLowerBizName(poiItem.lowerBizName);
        AMapPositionManager.setUpperBizName(poiItem.upperBizName);
        AMapPositionManager.setTelNo(poiItem.telNo);
        setRouteEnd(poiItem.getLatitudeY(), poiItem.getLongitudeX());
        // true: a routed search result is added to recents once the route arrives.
        requestRoute(true);
    }

    /**
     * Same as startRouteFromItem for a stored recent or favourite; the caller raises its count.
     */
    private void startRouteFromDetail(poiDataItemDetailList detailItem) {
        setRouteStart();
        pathInfo.id = detailItem.getPoiID();
        pathInfo.rpFlag = detailItem.getRpFlag();
        // A stored entry without front coordinates routes to its own coordinates.
        if (detailItem.getFrontCoordX() == null || detailItem.getFrontCoordY() == null) {
            pathInfo.endX = Double.valueOf(detailItem.getCoordX());
            pathInfo.endY = Double.valueOf(detailItem.getCoordY());
        } else {
            pathInfo.endX = Double.valueOf(detailItem.getFrontCoordX());
            pathInfo.endY = Double.valueOf(detailItem.getFrontCoordY());
        }
        // Here the goal stored in AMapPositionManager is the place's own coordinates.
        AMapPositionManager.setGoalYX(detailItem.getCoordX(), detailItem.getCoordY());
        pathInfo.endName = detailItem.getGoalPosName();
        AMapPositionManager.setGoalAddrName(detailItem.getAddrName());
        AMapPositionManager.setLowerBizName(detailItem.getLowerBizName());
        AMapPositionManager.setUpperBizName(detailItem.getUpperBizName());
        AMapPositionManager.setTelNo(detailItem.getTelNo());
        setRouteEnd(Double.valueOf(detailItem.getCoordY()), Double.valueOf(detailItem.getCoordX()));
        // false: the entry is already in recents or favourites, and the caller raises its count.
        requestRoute(false);
    }

    private void setRouteStart() {
        pathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        // reqType and the rp type are set for every request from this screen.
        pathInfo.reqType = 0;
        // A chosen start point takes priority over the current GPS position and also sets the
        // start name.
        if (app.m_bStartPoiPosition) {
            pathInfo.startX = app.getPoiStartPos().getDoubleCoordX();
            pathInfo.startY = app.getPoiStartPos().getDoubleCoordY();
            pathInfo.startName = app.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(pathInfo.startName);
        } else {
            pathInfo.startX = AMapPositionManager.getCurrentLonX();
            pathInfo.startY = AMapPositionManager.getCurrentLatY();
        }
        // The current heading goes with the start point.
        pathInfo.angle = AMapPositionManager.getCurAngle();
    }

    private void setRouteEnd(double centerLatY, double centerLonX) {
        AMapPositionManager.setRpFlag(pathInfo.rpFlag);
        AMapPositionManager.setPoiID(pathInfo.id);
        AMapPositionManager.setStartFlagYX(Double.toString(pathInfo.startX), Double.toString(pathInfo.startY));
        AMapPositionManager.setGoalName(pathInfo.endName);
        pathInfo.searchOption = 0;
        // Search option 0 and direction option 1 are set on every request from this screen.
        pathInfo.directionOption = 1;
        // Via points come from AMapPositionManager's reroute values, so any via points stored
        // there go into this route.
        pathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
        // Arguments are latitude then longitude for start, end and centre.
        AMapPositionManager.setRoutePosition(pathInfo.startY, pathInfo.startX, pathInfo.endY, pathInfo.endX, centerLatY, centerLonX);
    }

    /**
     * The route callbacks come on the route thread and are handled on the UI thread.
     */
    private void requestRoute(final boolean addRecent) {
        routeApi.findPathData(pathInfo, new ANaviApplication.RouteListenerCallback() {
            @Override
            public void onRouteStart() {
            }

            @Override
            public void onRouteData(final ByteArrayOutputStream buffer, final boolean isLocalData) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The route data is stored in the application before the summary opens, so
                        // it is there when the summary starts.
                        app.setRouteData(buffer, isLocalData);
                        openRouteSummary();
                        // This runs after openRouteSummary has called finish(), which doesn't stop
                        // this runnable, so the recent is still saved.
                        if (addRecent)
                            addRecentFromPosition();
                    }
                });
            }

            @Override
            public void onErrorCode(final int error) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Only error code 1 shows a toast and closes the routing dialog.
                        if (error == 1) {
                            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));
                            if (routingDialog.isShowing())
                                routingDialog.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the route summary and closes, as the other search screens do: the summary's Back opens
     * a new search screen.
     */
    private void openRouteSummary() {
        if (routingDialog.isShowing())
            routingDialog.dismiss();

        // Any running simulation stops before the new route's summary is shown.
        NativeNavi.nativeStopSimulation();
        app.setSimulateMode(false);
        // The route totals and start flag are reset so the summary treats this as a new route.
        ANaviApplication.m_nTotalRouteDist = 0;
        ANaviApplication.m_bNewRouteSummary = true;
        ANaviApplication.m_bSelectStartRG = false;
        clearSelection();

        startActivity(new Intent(this, AMapRouteSummaryActivity.class));
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        // Finishing right after starting the summary removes this screen from the back stack.
        finish();
    }

    /**
     * Records the routed search result as a recent, from the destination that the route request
     * stored in AMapPositionManager, and reloads the recent list.
     */
    private void addRecentFromPosition() {
        poiDataItemDetailList recent = new poiDataItemDetailList();
        recent.setPlusCount();
        recent.setPoiID(AMapPositionManager.getPoiID());
        recent.setRpFlag(AMapPositionManager.getRpFlag());
        // The centre destination becomes the recent's own coordinates and the routed end becomes
        // its front point. A search result with a front point therefore keeps both.
        recent.setCoordX(Double.toString(AMapPositionManager.getCenterDestLongX()));
        recent.setCoordY(Double.toString(AMapPositionManager.getCenterDestLatY()));
        recent.setFrontCoordX(Double.toString(AMapPositionManager.getDestLongX()));
        recent.setFrontCoordY(Double.toString(AMapPositionManager.getDestLatY()));
        recent.setGoalPosName(AMapPositionManager.getGoalName());
        recent.setAddrName(AMapPositionManager.getGoalAddrName());
        recent.setLowerBizName(AMapPositionManager.getLowerBizName());
        recent.setUpperBizName(AMapPositionManager.getUpperBizName());
        recent.setTelNo(AMapPositionManager.getTelNo());
        app.addRecents(this, recent);

        // The list is reloaded from the application, so the screen shows exactly what addRecents
        // stored.
        ArrayList<poiDataItemDetailList> stored = app.getRecents(this);
        // If the application returns no list, the current rows stay.
        if (stored != null) {
            recentItems.clear();
            recentItems.addAll(stored);
            Collections.sort(recentItems, new AMapUtil.PoiCountDescCompare());
            recentAdapter.notifyDataSetChanged();
        }
    }
}
