/*
 * Lets the user choose an EV charging station from three lists (frequently used stations, saved
 * favorites and search results), filter a station search and start a route to the chosen station.
 * onCreate wires filter buttons that read and write the application's persisted EV search option,
 * and search requests whose replies reach handleRouteResult through ActivityMessageHandler. A
 * search reply makes filterSearchResults rewrite the application's shared result list and switch
 * to the results tab. In landscape, selecting a row highlights it and moves the map through the
 * OnFatosMapListener the host registers, so selectedIndex, the visible list and its adapter must
 * stay in step. Tapping a station fills the shared path info in startRouteTo and starts a route
 * thread; a route success reply finishes the activity with RESULT_OK.
 */
package biz.garvoza.newanavi.evsearch;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import android.widget.Toast;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.RouteCenter;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.evSearchDataItemDetailList;
import biz.garvoza.newanavi.list.evSearchFavoriteDataItemListAdapter;
import biz.garvoza.newanavi.list.evSearchRecentDataItemListAdapter;
import biz.garvoza.newanavi.list.evSearchResultDataItemListAdapter;
import biz.garvoza.newanavi.manager.AMapEVSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.quicksearch_new.AMapPoiStartPosition;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.struct.PoiPositionInfo;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVActivity;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Many handlers clear the selection at once and then post their real work 100 to 300 ms later on a
 * fresh main-thread Handler. The order is: clear the highlight, reset selectedIndex, then change
 * lists, tabs or finish. Removing a delay changes the order in which selection state is torn down
 * and rebuilt.
 */
public class AMapEVSearchActivity extends AMapBaseActivity {
    public static final String GMAP_API_PLACE_KEY = "YOUR_GOOGLE_PLACES_API_KEY";
    /**
     * Handed to RouteCenter.CreateInstance in onCreate when the route center is set up.
     */
    public static final String GMAP_API_ROUTE_KEY = "YOUR_GOOGLE_ROUTES_API_KEY";

    // List Tab profile
    public static final int LIST_RECENT = 0;
    /**
     * With LIST_RECENT (0) above, these are the tab indices stored in the application's
     * m_nSelectTab. They are matched in switchTab, clearSelection, the extend-map button and
     * timerDelayUpdateUI, so a renumbering must change every one of those switches.
     */
    public static final int LIST_FAVORITES = 1;
    public static final int LIST_RESUlT = 2;

    public static final int MESSAGE_STATE_ZOOM = 1;
    public static final int MESSAGE_STATE_GEOCODING = 2;
    public static final int MESSAGE_STATE_POI = 3;
    public static final int MESSAGE_STATE_POI_DETAIL = 4;
    public static final int MESSAGE_STATE_ROUTE = 5;
    public static final int MESSAGE_STATE_APIKEY = 6;
    public static final int MESSAGE_ERROR = 7;
    public static final int MESSAGE_STATE_POI_AUTO = 8;

    /**
     * Indexed by the option m_nEnableEVFree, which the free-charge button cycles through 0, 1, 2.
     * filterSearchResults reads 1 and 2 as the two payment filters and 0 as no payment filter, so
     * the order here must match those values.
     */
    static final int[] freeChargeLabelIds = {
            R.string.string_freepay, R.string.string_pay, R.string.string_free
    };
    /**
     * Indexed by m_nChargeStatus, which the status button cycles through 0 and 1. When it is 0,
     * filterSearchResults keeps only stations whose current state is 2.
     */
    static final int[] chargeStatusLabelIds = {
            R.string.string_evable_charge, R.string.string_evable_all
    };

    public static final String TAG = "AMAP";

    /**
     * Set to this activity in onCreate and used as the Context for dialogs, adapters, resources
     * and every persistence call. Because the field is static, it refers to the most recently
     * created instance.
     */
    static Context appContext;

    private TextView poiSearchTextView;
    private TextView searchCountTextView;
    private TextView emptyTextView;
    private Button backButton;
    private Button cancelButton;
    private LinearLayout sectionTitleLayout;
    private Button recentTabButton;
    private Button favoriteTabButton;
    private Button resultTabButton;
    private Button sortButton;
    private View recentUnderline;
    private View favoriteUnderline;
    private View resultUnderline;
    private Button ac3Button;
    private Button dcChademoButton;
    private Button dcComboButton;
    private Button chargeOptionButton;
    private Button freeChargeButton;
    private Button chargeStatusButton;
    private Button distanceButton;
    private Button searchButton;
    private FrameLayout searchListPart2;
    private LinearLayout searchListPart1;
    private LinearLayout poiEmptyLayout;

    private LinearLayout zoomLayout;
    private ImageButton zoomInButton;
    private ImageButton zoomOutButton;
    private ImageButton extendMapButton;

    private LinearLayout recentButtonLayout = null;
    private ImageButton recentDeleteButton;
    private Button recentRouteButton;
    private LinearLayout favoriteButtonLayout = null;
    private ImageButton favoriteAddButton;
    private ImageButton favoriteRenameButton;
    private ImageButton favoriteDeleteButton;
    private Button favoriteRouteButton;
    private LinearLayout resultButtonLayout = null;
    private ImageButton resultFavoriteAddButton;
    private Button resultRouteButton;
    private FrameLayout quickSearchLayout;

    /**
     * Backs the recent-search-name suggestion list. It stays null when the application has no
     * stored names, which is why the tab handlers check it before notifying.
     */
    ArrayAdapter<String> suggestAdapter;
    /**
     * Shows keywordList; changes to that list appear only after notifyDataSetChanged is called on
     * this adapter.
     */
    ArrayAdapter<String> keywordAdapter;
    ListView suggestListView;
    ListView keywordListView;

    /**
     * Loaded from the application's stored recents in onCreate. When storage returns null, no
     * adapter is made, and recentAdapter stays null while the list view has no adapter.
     */
    private ArrayList<evSearchDataItemDetailList> recentItems = null;
    ListView recentListView;
    evSearchRecentDataItemListAdapter recentAdapter;

    /**
     * Loaded from storage in onCreate and sorted by use count, highest first. It stays null, with
     * favoriteAdapter null, when nothing is stored; addFavoriteFrom* then reloads it after the
     * first add.
     */
    private ArrayList<evSearchDataItemDetailList> favoriteItems = null;
    evSearchFavoriteDataItemListAdapter favoriteAdapter = null;
    ListView favoriteListView;

    ListView resultListView;

    private SlidrConfig  slidrConfig;
    ANaviApplication app;
    /**
     * Static, so every instance shares the manager fetched in onCreate; showEventKeyboard needs
     * onCreate to have run first.
     */
    private static InputMethodManager inputMethodManager;
    /**
     * Shown while a station search is running and dismissed in handleRouteResult or
     * filterSearchResults. The search button returns early while it is showing, so only one search
     * runs at a time.
     */
    private SpotsDialog searchingDialog;
    /**
     * Shown while a route is being computed. The row click handlers refuse a second route request
     * while it is showing, and the route success reply or startRouteSummary dismisses it.
     */
    SpotsDialog routingDialog;

    private AMapEVSearchUtil searchUtil;
    /**
     * Shared route request object taken from the application. startRouteTo overwrites its fields
     * before each route request.
     */
    PathPointInfo pathInfo;

    /**
     * Used as the route start only when useCustomStart is true; otherwise startRouteTo takes the
     * current position.
     */
    private AMapPoiStartPosition startPosition = new AMapPoiStartPosition();
    private boolean useCustomStart = false;
    Route routeApi = null;
    ArrayList<String> keywordList = new ArrayList<String>();
    ArrayList<String> recentSearchNames = new ArrayList<String>();
    private TextView addressTextView;

    /**
     * Kept as a single list object that is cleared and refilled from the application's search
     * data, never replaced, because the result adapters hold a reference to it.
     */
    private ArrayList<evSearchDataItemDetailList> resultItems = new ArrayList<evSearchDataItemDetailList>();
    evSearchResultDataItemListAdapter resultAdapter = null;

    /**
     * Taken from the configuration in onCreate and onConfigurationChanged. Map movement, first-row
     * selection and the row action buttons run only when it is false (landscape), while
     * clearSelection acts only when it is true.
     */
    private boolean isPortrait = false;
    /**
     * Position of the highlighted row in whichever list is visible, or -1 for none. Every action
     * button returns early on -1.
     */
    private int selectedIndex = -1;

    private MapAnimation mapAnimation = new MapAnimation();
    /**
     * Posts only hideZoomRunnable, so removeCallbacksAndMessages(null) on this handler cancels
     * just the pending zoom auto-hide.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when the map reports status 2 in onUpdateMapStatus. Each selection method resets it to
     * false.
     */
    private boolean userMovedMap = false;
    /**
     * One-element arrays that nativeMapGetPosWGS84 fills in place with the map position, x in
     * mapPosX[0] and y in mapPosY[0].
     */
    private double[] mapPosX = new double[1];
    private double[] mapPosY = new double[1];
    /**
     * Parallel to miDistanceLabels and distanceValues, all indexed by m_nSearchDistIdx in the
     * range 0 to 2. For example, index 1 shows "10km" or "6mi" and sends "10" as the search
     * radius.
     */
    private String[] kmDistanceLabels = { "5km", "10km", "20km"};
    private String[] miDistanceLabels = { "3mi", "6mi", "12mi"};
    private String[] distanceValues = {"5", "10", "20"};
    /** 맵 리스너 인터페이스 생성 **/
    public interface OnFatosMapListener {
        /**
         * Registered by the host through setOnFatosMapListener. Every selection path calls
         * onMapAnimation and then onMapDrawPinImg with the same x (longitude) and y, always with
         * pin type 6.
         */
        public void onMapAnimation(MapAnimation anim);
        public void onMapDrawPinImg(double x, double y, int nType);
    }
    public interface OnSubMapActivityListener {
        public void onMapMoveMode(boolean nMoveMode);
    }

    /**
     * Null until setOnFatosMapListener is called. Every map-moving method dereferences it without
     * a check, so it must be set before any landscape selection runs.
     */
    public OnFatosMapListener onFatosMapListener = null;

    /**
     * Used only by timerDelayRunForScroll; the other scroll helpers and the delayed first-row
     * selection post on uiHandler.
     */
    private Handler scrollHandler = new Handler();
    private Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by finishReceiver when either finish broadcast arrives, and consumed in onResume, which
     * then finishes the activity.
     */
    private boolean finishRequested = false;

    private Handler keywordRefreshHandler = new Handler();
    /**
     * Refreshes the keyword list on the main thread.
     */
    private final Runnable keywordRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            keywordAdapter.notifyDataSetChanged();
        }
    };

    // Handler for search state messages
    {
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_STATE_ROUTE:
                        if (quickSearchLayout.getVisibility() == View.VISIBLE) {
                            quickSearchLayout.setVisibility(View.GONE);
                            keywordList.clear();
                        }
                        break;
                    case MESSAGE_STATE_APIKEY:
                        Toast.makeText(appContext, "앱키 인증에 실패 했습니다.", Toast.LENGTH_SHORT).show();
                        break;
                    case MESSAGE_ERROR:
                        Toast.makeText(appContext, "정보가 없습니다.", Toast.LENGTH_SHORT).show();
                        break;
                    case MESSAGE_STATE_POI_AUTO:
                        keywordRefreshHandler.removeCallbacks(keywordRefreshRunnable);
                        keywordRefreshHandler.removeCallbacksAndMessages(null);
                        keywordRefreshHandler.postDelayed(keywordRefreshRunnable, 500);
                        break;
                }
            }
        };
    }

    /**
     * Copies each field of the recent entry at index into a new favorite, adds one to its use
     * count and asks the application to store it. index must be valid in recentItems, because it
     * is read directly with no bounds check.
     */
    public void addFavoriteFromRecent(int index) {
        evSearchDataItemDetailList favoriteItem = new evSearchDataItemDetailList();

        favoriteItem.setID(recentItems.get(index).getID());
        favoriteItem.setName(recentItems.get(index).getName());
        favoriteItem.setSvcID(recentItems.get(index).getSvcID());
        favoriteItem.setSvcName(recentItems.get(index).getSvcName());
        favoriteItem.setAddrDoro(recentItems.get(index).getAddrDoro());
        favoriteItem.setAddrJibun(recentItems.get(index).getAddrJibun());
        favoriteItem.setChformat(recentItems.get(index).getChformat());
        favoriteItem.setChtype(recentItems.get(index).getChtype());
        favoriteItem.setCurrentstate(recentItems.get(index).getCurrentstate());
        favoriteItem.setOpentime(recentItems.get(index).getOpentime());
        favoriteItem.setElapsetime(recentItems.get(index).getElapsetime());
        favoriteItem.setCostType(recentItems.get(index).getCostType());
        favoriteItem.setDetailInfo(recentItems.get(index).getDetailInfo());
        favoriteItem.setFastCnt(recentItems.get(index).getFastCnt());
        favoriteItem.setSlowCnt(recentItems.get(index).getSlowCnt());
        favoriteItem.setMixCnt(recentItems.get(index).getMixCnt());
        favoriteItem.setConcentCnt(recentItems.get(index).getConcentCnt());
        favoriteItem.setFChargingCnt(recentItems.get(index).getFChargingCnt());
        favoriteItem.setSChargingCnt(recentItems.get(index).getSChargingCnt());
        favoriteItem.setDistance(recentItems.get(index).getDistance());
        favoriteItem.setGoalPosName(recentItems.get(index).getName() + "(" + recentItems.get(index).getSvcName() + ")");
        favoriteItem.setAddrName(recentItems.get(index).getAddrJibun());
        favoriteItem.setCoordX(recentItems.get(index).getCoordX());
        favoriteItem.setCoordY(recentItems.get(index).getCoordY());
        favoriteItem.setGoalPosName(recentItems.get(index).getGoalPosName());
        favoriteItem.setAddrName(recentItems.get(index).getAddrName());

        favoriteItem.setPlusCount();

        // addEVFavorite returning 1 means the entry is already stored. In that case only a toast
        // is shown, and neither the in-memory list nor the adapter changes.
        if(app.addEVFavorite(appContext, favoriteItem) == 1){
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_already_registered));
        }else{
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_registered));

            // If no favorites existed at startup, there is no list or adapter yet. The list is
            // therefore reloaded from storage, which now holds the new entry, then sorted and
            // bound. Otherwise the entry is appended in memory and stays at the end until
            // switchTab sorts the list again.
            if(favoriteItems == null) {
                favoriteItems = app.getEvSearchFavorite(appContext);
                if(favoriteItems != null) {
                    Collections.sort(favoriteItems, new AMapUtil.EvSearchCountDescCompare());
                    favoriteAdapter = new evSearchFavoriteDataItemListAdapter(appContext, favoriteItems);
                    favoriteListView.setAdapter(favoriteAdapter);
                }
            }else{
                favoriteItems.add(favoriteItem);
                favoriteAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the same copy, count-up and store path as addFavoriteFromRecent, but reads from the
     * filtered search results at index.
     */
    public void addFavoriteFromResult(int index)
    {
        evSearchDataItemDetailList favoriteItem = new evSearchDataItemDetailList();

        favoriteItem.setID(resultItems.get(index).getID());
        favoriteItem.setName(resultItems.get(index).getName());
        favoriteItem.setSvcID(resultItems.get(index).getSvcID());
        favoriteItem.setSvcName(resultItems.get(index).getSvcName());
        favoriteItem.setAddrDoro(resultItems.get(index).getAddrDoro());
        favoriteItem.setAddrJibun(resultItems.get(index).getAddrJibun());
        favoriteItem.setChformat(resultItems.get(index).getChformat());
        favoriteItem.setChtype(resultItems.get(index).getChtype());
        favoriteItem.setCurrentstate(resultItems.get(index).getCurrentstate());
        favoriteItem.setOpentime(resultItems.get(index).getOpentime());
        favoriteItem.setElapsetime(resultItems.get(index).getElapsetime());
        favoriteItem.setCostType(resultItems.get(index).getCostType());
        favoriteItem.setDetailInfo(resultItems.get(index).getDetailInfo());
        favoriteItem.setFastCnt(resultItems.get(index).getFastCnt());
        favoriteItem.setSlowCnt(resultItems.get(index).getSlowCnt());
        favoriteItem.setMixCnt(resultItems.get(index).getMixCnt());
        favoriteItem.setConcentCnt(resultItems.get(index).getConcentCnt());
        favoriteItem.setFChargingCnt(resultItems.get(index).getFChargingCnt());
        favoriteItem.setSChargingCnt(resultItems.get(index).getSChargingCnt());
        favoriteItem.setDistance(resultItems.get(index).getDistance());
        favoriteItem.setGoalPosName(resultItems.get(index).getName() + "(" + resultItems.get(index).getSvcName() + ")");
        favoriteItem.setAddrName(resultItems.get(index).getAddrJibun());
        favoriteItem.setCoordX(resultItems.get(index).getCoordX());
        favoriteItem.setCoordY(resultItems.get(index).getCoordY());
        favoriteItem.setGoalPosName(resultItems.get(index).getGoalPosName());
        favoriteItem.setAddrName(resultItems.get(index).getAddrName());
        favoriteItem.setPlusCount();

        if(app.addEVFavorite(appContext, favoriteItem) == 1) {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_already_registered));
        }else{
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_registered));

            if(favoriteItems == null) {
                favoriteItems = app.getEvSearchFavorite(appContext);
                if(favoriteItems != null) {
                    Collections.sort(favoriteItems, new AMapUtil.EvSearchCountDescCompare());
                    favoriteAdapter = new evSearchFavoriteDataItemListAdapter(appContext, favoriteItems);
                    favoriteListView.setAdapter(favoriteAdapter);
                }
            }else {
                favoriteItems.add(favoriteItem);
                favoriteAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Opens a rename dialog prefilled with the favorite's goal name. OK writes the edited text
     * back into favoriteItems at index, and both buttons hide the keyboard before closing.
     */
    public void addFavoriteNameModify(final int index)
    {
        LayoutInflater li = LayoutInflater.from(appContext);
        View promptsView = li.inflate(R.layout.alert_favorite_rename, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(appContext);
        alertDialogBuilder.setView(promptsView);

        final EditText input = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        input.setText(favoriteItems.get(index).getGoalPosName());

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // The whole favorites list is saved, so the new name is stored
                                // together with the list's current order.
                                favoriteItems.get(index).setGoalPosName(input.getEditableText().toString());
                                app.saveEvSearchFavorite(appContext, favoriteItems);
                                favoriteAdapter.notifyDataSetChanged();
                                hideKeyBoard(input);

                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        hideKeyBoard(input);
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The dialog window background is recoloured only from API 21 (LOLLIPOP) upward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.titlebar_color);
        }
        // The dialog buttons exist only after show() has created the dialog, so the button styling
        // must come after this call.
        alertDialog.show();
        Button negative_button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negative_button.setTextColor(getResources().getColor(R.color.white));
        negative_button.setBackgroundResource(R.color.titlebar_color);

        Button ok_button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        ok_button.setTextColor(getResources().getColor(R.color.white));
        ok_button.setBackgroundResource(R.color.titlebar_color);

        alertDialog.setCanceledOnTouchOutside(false); //Dialog밖에서 클릭했을때 팝업사라지지않게 만들기
        input.requestFocus();
        // Forces the soft keyboard open so the preselected name can be typed over at once.
        showEventKeyboard();
        input.selectAll();
    }

    /**
     * Empties the keyword list and makes the quick-search layout visible; onCreate calls it once
     * near the end.
     */
    public void autoComplete() {
        keywordList.clear();
        if( quickSearchLayout.getVisibility() != View.VISIBLE )
            quickSearchLayout.setVisibility(View.VISIBLE);
        quickSearchLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the highlight at once and removes the favorite 100 ms later. index is captured now,
     * so it must still name the same entry when the removal runs. The whole list is saved after
     * the removal, and in landscape the map then returns to the first favorite.
     */
    public void deleteFavorite(final int index)
    {
        refreshSelection();
        clearSelection();
        selectedIndex = -1;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                favoriteItems.remove(index);
                app.saveEvSearchFavorite(appContext, favoriteItems);
                favoriteAdapter.notifyDataSetChanged();
                if(!isPortrait)
                    showDefaultSubMap();
            }
        }, 100);
    }

    /**
     * Mirrors deleteFavorite for the recent list. It saves the shortened list, shows a deleted
     * toast and, in landscape, returns the map to the first recent entry.
     */
    public void deleteRecent(final int index)
    {
        refreshSelection();
        clearSelection();
        selectedIndex = -1;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String name = recentItems.get(index).getGoalPosName();
                recentItems.remove(index);
                app.saveEVSearchRecents(appContext, recentItems);
                recentAdapter.notifyDataSetChanged();
                FatosToast.ShowFatosYellow(getResources().getString(R.string.string_deleted));
                if(!isPortrait)
                    showDefaultSubMap();
            }
        }, 100);
    }

    /**
     * Hides the soft keyboard attached to the given field's window.
     */
    public void hideKeyBoard(EditText mEdittext)
    {
        InputMethodManager imm;
        imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdittext.getWindowToken(), 0);
    }

    /**
     * Highlights the row, animates the map to the item's coordinates and pins it there, then
     * toggles the sub-map highlight of whichever list is visible. The coordinates are strings
     * parsed on each use, so a non-numeric value throws NumberFormatException.
     */
    public void mapMoveLand(evSearchDataItemDetailList item, int position) {
        updateSelection(selectedIndex, position);
        mapAnimation.Reset();
        mapAnimation.setLevel(3, 0.2f, 3);
        mapAnimation.setMapWGS84( Double.parseDouble(item.getCoordX()), Double.parseDouble(item.getCoordY()), 3);
        onFatosMapListener.onMapAnimation(mapAnimation);
        onFatosMapListener.onMapDrawPinImg(Double.parseDouble(item.getCoordX()), Double.parseDouble(item.getCoordY()), 6);
        // selectedIndex is compared before it is reset. Tapping the highlighted row leaves no
        // highlight; tapping another row clears the old one now and sets the new one 200 ms later
        // through updateSubMapList.
        if (recentListView.isShown()) {
            if (selectedIndex == position) {
                setSubMapSelection(-1);
                selectedIndex = -1;
                recentAdapter.notifyDataSetChanged();
            } else {
                setSubMapSelection(-1);
                selectedIndex = -1;
                recentAdapter.notifyDataSetChanged();
                updateSubMapList(200, position);
            }
        } else if (favoriteListView.isShown()) {
            if (selectedIndex == position) {
                setSubMapSelection(-1);
                selectedIndex = -1;
                favoriteAdapter.notifyDataSetChanged();
            } else {
                setSubMapSelection(-1);
                selectedIndex = -1;
                favoriteAdapter.notifyDataSetChanged();
                updateSubMapList(200, position);
            }
        } else if (resultListView.isShown()) {
            if (selectedIndex == position) {
                setSubMapSelection(-1);
                selectedIndex = -1;
                resultAdapter.notifyDataSetChanged();
            } else {
                setSubMapSelection(-1);
                selectedIndex = -1;
                resultAdapter.notifyDataSetChanged();
                updateSubMapList(200, position);
            }
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        switch(reqCode) {
			/* 길찾기 후 상세검색 */
            case 5:
                switch(resultCode) {
                    // Passes the summary screen's code on to this activity's own caller with an
                    // empty intent, then finishes after the selection has been cleared.
                    case 999:
                        Intent intent = new Intent();
                        setResult(999, intent);
                        refreshSelection();
                        clearSelection();
                        selectedIndex = -1;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100);

                        break;

                    case 403:
                        Intent subintent = new Intent();
                        setResult(403, subintent);
                        refreshSelection();
                        clearSelection();
                        selectedIndex = -1;
                        Handler subhandler = new Handler();
                        subhandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 100);
                        break;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if(searchListPart2.isShown())
        {
            searchListPart1.setVisibility(View.VISIBLE);
            searchListPart2.setVisibility(View.INVISIBLE);
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            // super.onBackPressed already finishes the activity; the posted finish also applies
            // the slide-out transition.
            super.onBackPressed();
            refreshSelection();
            clearSelection();
            selectedIndex = -1;
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finish();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                }
            }, 100);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        selectedIndex = -1;
        clearSelection();

        switch(newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                Log.d(TAG, "세로");
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                Log.d(TAG, "가로");
                isPortrait = false;
                break;
        }

        setDetailImageVisible(isPortrait);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evsearch);
        // appContext must be set before the singleton setup below, which receives it.
        appContext = this;

        AMapEVSearchUtil.CreateInstance(this);
        RouteCenter.CreateInstance(appContext, GMAP_API_ROUTE_KEY);
        searchUtil = new AMapEVSearchUtil(appContext);
        new RouteCenter(appContext);
        useCustomStart = false;

        // Both actions only set finishRequested, and the activity finishes on its next onResume.
        // The receiver is registered here and unregistered in onDestroy, so these two calls must
        // stay paired.
        IntentFilter filter = new IntentFilter();
        filter.addAction("RESULT_FINISH");
        filter.addAction("MAIN_MENU_RESULT_SIMUL_START");
        registerReceiver(finishReceiver, filter);

        zoomLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        quickSearchLayout = (FrameLayout) findViewById(R.id.land_qsearch_layout);

        // The zoom controls hide themselves after 5 s unless a touch on a zoom button or a map
        // status update postpones the hide.
        mainHandler.postDelayed(hideZoomRunnable, 5000);

        inputMethodManager = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        appContext = this;
        app = (ANaviApplication) getApplicationContext();
        routingDialog = new SpotsDialog(appContext, R.style.FatosRouttingProgress);
        searchingDialog = new SpotsDialog(appContext, R.style.FatosSearching);

        setDismissKeyguard(appContext);

        // Decides the layout-dependent setup below: the landscape-only buttons are looked up and
        // wired only when isPortrait is false.
        switch(getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                isPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                isPortrait = false;
                break;
        }

        recentUnderline = findViewById(R.id.enable_underline_recent);
        favoriteUnderline = findViewById(R.id.enable_underline_favorite);
        resultUnderline = findViewById(R.id.enable_underline_result);



        // Both objects come from the application, so a route request made here is seen by whatever
        // else reads the shared path info.
        routeApi = app.getRouteApiInstance();
        pathInfo = ANaviApplication.getRoutePathInfo();



        // 검색리스트영역 Part1,2 전환
        searchListPart1 = (LinearLayout)findViewById(R.id.search_list_part1);
        sectionTitleLayout = (LinearLayout)findViewById(R.id.section_title_layout);
        searchListPart2 = (FrameLayout)findViewById(R.id.search_list_part2);
        // The first panel starts visible and the second starts hidden; onBackPressed and
        // filterSearchResults swap them back to this state.
        searchListPart1.setVisibility(View.VISIBLE);
        searchListPart2.setVisibility(View.INVISIBLE);
        userMovedMap = false;

        poiSearchTextView = (TextView)findViewById(R.id.poi_search_text_view);
        searchCountTextView = (TextView)findViewById(R.id.txt_search_cnt);
        // Shows the size of the application's stored search data, wrapped in parentheses after the
        // "all count" label. filterSearchResults rewrites this label after each search.
        searchCountTextView.setText("(" + appContext.getResources().getString(R.string.string_allcount) + " " +app.getEVWareSearchData().size() + ")");
        emptyTextView = (TextView)findViewById(R.id.txt_poi_empty);

        sortButton = (Button)findViewById(R.id.btn_poisort);
        dcChademoButton = (Button)findViewById(R.id.ev_dc_chademo_btn);
        // Each connector toggle sets only its enabled background from the stored option at
        // startup. A click flips the option, saves it at once and swaps the background, so the
        // option and the button always agree.
        if(app.getAppEvSearchOption().m_bEnableDCChaDemo)
            dcChademoButton.setBackgroundResource(R.drawable.evsearch_enable_btn);
        dcChademoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                app.getAppEvSearchOption().m_bEnableDCChaDemo = !app.getAppEvSearchOption().m_bEnableDCChaDemo;
                app.savePreferEVSearchOptionInfo(appContext, app.getAppEvSearchOption());
                if(app.getAppEvSearchOption().m_bEnableDCChaDemo )
                    dcChademoButton.setBackgroundResource(R.drawable.evsearch_enable_btn);
                else
                    dcChademoButton.setBackgroundResource(R.drawable.evsearch_normal_btn);
            }
        });

        dcComboButton = (Button)findViewById(R.id.ev_dc_combo_btn);
        if(app.getAppEvSearchOption().m_bEnableDCCombo)
            dcComboButton.setBackgroundResource(R.drawable.evsearch_enable_btn);
        dcComboButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                app.getAppEvSearchOption().m_bEnableDCCombo = !app.getAppEvSearchOption().m_bEnableDCCombo;
                app.savePreferEVSearchOptionInfo(appContext, app.getAppEvSearchOption());

                if(app.getAppEvSearchOption().m_bEnableDCCombo )
                    dcComboButton.setBackgroundResource(R.drawable.evsearch_enable_btn);
                else
                    dcComboButton.setBackgroundResource(R.drawable.evsearch_normal_btn);
            }
        });

        ac3Button = (Button)findViewById(R.id.ev_ac3_btn);
        if(app.getAppEvSearchOption().m_bEnableAC3)
            ac3Button.setBackgroundResource(R.drawable.evsearch_enable_btn);
        ac3Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                app.getAppEvSearchOption().m_bEnableAC3 = !app.getAppEvSearchOption().m_bEnableAC3;
                app.savePreferEVSearchOptionInfo(appContext, app.getAppEvSearchOption());

                if(app.getAppEvSearchOption().m_bEnableAC3 )
                    ac3Button.setBackgroundResource(R.drawable.evsearch_enable_btn);
                else
                    ac3Button.setBackgroundResource(R.drawable.evsearch_normal_btn);

            }
        });

        distanceButton = (Button)findViewById(R.id.ev_set_dist_btn);


        // A distance unit of 0 selects kilometre labels; any other value selects miles. Both label
        // arrays map the same index to the same stored radius.
        if(ANaviApplication.getAppSettingInfo().m_nDistUnit == 0)
            distanceButton.setText(kmDistanceLabels[app.getAppEvSearchOption().m_nSearchDistIdx]);
        else
            distanceButton.setText(miDistanceLabels[app.getAppEvSearchOption().m_nSearchDistIdx]);

        // Index 0 shows only a right arrow, index 1 shows both arrows and index 2 shows only a
        // left arrow. Any index outside 0 to 2 has already thrown when the label arrays were
        // indexed above.
        switch(app.getAppEvSearchOption().m_nSearchDistIdx)
        {
            case 0:
                distanceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_ev_arroe_right, 0);
                break;
            case 1:
                distanceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ev_arroe_left, 0, R.drawable.icon_ev_arroe_right, 0);
                break;
            case 2:
                distanceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ev_arroe_left, 0, 0, 0);
                break;

        }
        distanceButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cycles the index 0, 1, 2, 0. For example, a press at 2 makes 3, which wraps to
                // 0, so the button shows "5km" or "3mi" with only the right arrow.
                app.getAppEvSearchOption().m_nSearchDistIdx++;
                if( app.getAppEvSearchOption().m_nSearchDistIdx >= 3)
                    app.getAppEvSearchOption().m_nSearchDistIdx = 0;
                app.savePreferEVSearchOptionInfo(appContext, app.getAppEvSearchOption());

                // The same static settings object as ANaviApplication.getAppSettingInfo() above,
                // reached through the instance.
                if(app.getAppSettingInfo().m_nDistUnit == 0)
                    distanceButton.setText(kmDistanceLabels[app.getAppEvSearchOption().m_nSearchDistIdx]);
                else
                    distanceButton.setText(miDistanceLabels[app.getAppEvSearchOption().m_nSearchDistIdx]);

                switch(app.getAppEvSearchOption().m_nSearchDistIdx)
                {
                    case 0:
                        distanceButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_ev_arroe_right, 0);
                        break;
                    case 1:
                        distanceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ev_arroe_left, 0, R.drawable.icon_ev_arroe_right, 0);
                        break;
                    case 2:
                        distanceButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_ev_arroe_left, 0, 0, 0);
                        break;

                }

            }
        });


        // Cycles m_nEnableEVFree through 0, 1, 2 and saves it. The starting label is not set here;
        // updateMenuLanguage sets it from the stored value in onResume.
        freeChargeButton = (Button)findViewById(R.id.ev_charge_free_btn);
        freeChargeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //> 지불방식((0)전체, (1)유료, (2)무료)
                app.getAppEvSearchOption().m_nEnableEVFree++;
                if( app.getAppEvSearchOption().m_nEnableEVFree >= 3)
                    app.getAppEvSearchOption().m_nEnableEVFree = 0;
                app.savePreferEVSearchOptionInfo(appContext, app.getAppEvSearchOption());
                freeChargeButton.setText(getResources().getString(freeChargeLabelIds[app.getAppEvSearchOption().m_nEnableEVFree]));
            }
        });

        // Cycles m_nChargeStatus between 0 and 1 and saves it; as with the payment button,
        // updateMenuLanguage supplies the starting label.
        chargeStatusButton = (Button)findViewById(R.id.ev_charge_status);
        chargeStatusButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //> 충전 상태((0 충전 가능), (1 모두 보기))
                app.getAppEvSearchOption().m_nChargeStatus++;
                if( app.getAppEvSearchOption().m_nChargeStatus >= 2)
                    app.getAppEvSearchOption().m_nChargeStatus = 0;
                app.savePreferEVSearchOptionInfo(appContext, app.getAppEvSearchOption());

                chargeStatusButton.setText( getResources().getString(chargeStatusLabelIds[app.getAppEvSearchOption().m_nChargeStatus]));
            }
        });

        // Its label is fixed; only the background reflects whether m_bEnableCHOption is on.
        // filterSearchResults reads that option as one more way for a station to match.
        chargeOptionButton = (Button)findViewById(R.id.ev_charge_option_btn);
        chargeOptionButton.setText(appContext.getResources().getString(R.string.string_moderate));
        if(!app.getAppEvSearchOption().m_bEnableCHOption)
            chargeOptionButton.setBackgroundResource(R.drawable.evsearch_normal_btn);
        else
            chargeOptionButton.setBackgroundResource(R.drawable.evsearch_enable_btn);
        chargeOptionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                app.getAppEvSearchOption().m_bEnableCHOption = !app.getAppEvSearchOption().m_bEnableCHOption;
                app.savePreferEVSearchOptionInfo(appContext, app.getAppEvSearchOption());

                if(!app.getAppEvSearchOption().m_bEnableCHOption)
                    chargeOptionButton.setBackgroundResource(R.drawable.evsearch_normal_btn);
                else
                    chargeOptionButton.setBackgroundResource(R.drawable.evsearch_enable_btn);

            }
        });


        // Clears the selection now and starts the search 100 ms later. The reply goes through a
        // new ActivityMessageHandler to handleRouteResult.
        searchButton = (Button)findViewById(R.id.ev_search_btn);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshSelection();
                clearSelection();
                selectedIndex = -1;

                Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A showing search dialog means a request is already running, so a second
                        // press does nothing.
                        if(searchingDialog != null && searchingDialog.isShowing())
                            return;
                        searchingDialog.show();
                        // The radius string, for example "20" for index 2, is stored as the last
                        // search text and sent as the request argument; setSaverecent(true) is
                        // passed with it.
                        searchUtil.setLastSearchText(distanceValues[app.getAppEvSearchOption().m_nSearchDistIdx]);
                        searchUtil.setSaverecent(true);
                        searchUtil.requestMapSearch(new ActivityMessageHandler(AMapEVSearchActivity.this), distanceValues[app.getAppEvSearchOption().m_nSearchDistIdx]);
                    }
                }, 100);
            }
        });


        // These buttons and the zoom controls are looked up only in landscape, so their fields
        // stay null in portrait. Every later use of them checks isPortrait or null first.
        if(!isPortrait) {

            recentButtonLayout = (LinearLayout)findViewById(R.id.land_recent_button_layout);
            favoriteButtonLayout = (LinearLayout)findViewById(R.id.land_favorite_button_layout);
            resultButtonLayout = (LinearLayout)findViewById(R.id.land_result_button_layout);

            //> Favorite Add
            favoriteAddButton = (ImageButton) findViewById(R.id.land_favorite_add_btn);
            // This favorite-add button copies from the recent list, at the highlighted recent row.
            favoriteAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex != -1) {
                        addFavoriteFromRecent(selectedIndex);
                    }
                }
            });

            // Deletes the highlighted recent row through deleteRecent's delayed removal.
            recentDeleteButton = (ImageButton) findViewById(R.id.land_recent_delete_btn);
            recentDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != -1) {
                        deleteRecent(selectedIndex);
                    }
                }
            });

            // Routes to the highlighted recent row and counts the use.
            recentRouteButton = (Button) findViewById(R.id.land_recent_route_btn);
            recentRouteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != -1) {
                        routeFromRecent(selectedIndex);
                    }
                }
            });

            // Opens the rename dialog for the highlighted favorite.
            favoriteRenameButton = (ImageButton) findViewById(R.id.land_favorite_name_modify_btn);
            favoriteRenameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != -1) {
                        addFavoriteNameModify(selectedIndex);
                    }
                }
            });

            // Deletes the highlighted favorite through deleteFavorite's delayed removal.
            favoriteDeleteButton = (ImageButton) findViewById(R.id.land_favorite_delete_btn);
            favoriteDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != -1) {
                        deleteFavorite(selectedIndex);
                    }
                }
            });
            // Routes to the highlighted favorite, counts the use and re-sorts the favorites.
            favoriteRouteButton = (Button) findViewById(R.id.land_favorite_route_btn);
            favoriteRouteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != -1) {
                        routeFromFavorite(selectedIndex);
                    }
                }
            });


            // Copies the highlighted search result into favorites.
            resultFavoriteAddButton = (ImageButton) findViewById(R.id.land_result_favoriteadd_btn);
            resultFavoriteAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != -1) {
                        addFavoriteFromResult(selectedIndex);
                    }
                }
            });
            // Routes to the highlighted search result without changing any count.
            resultRouteButton = (Button) findViewById(R.id.land_result_route_btn);
            resultRouteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (selectedIndex != -1) {
                        routeFromResult(selectedIndex);
                    }
                }
            });


            zoomInButton = (ImageButton) findViewById(R.id.btn_zoomin);
            // Zooming is done in the touch listener below; this click listener has no body.
            zoomInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            // Opens the full POI view for the highlighted row of the current tab. The row is
            // chosen by the application's m_nSelectTab, and selectedIndex must be valid in that
            // tab's list.
            extendMapButton = (ImageButton) findViewById(R.id.imgbtn_extend_map);
            extendMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    evSearchDataItemDetailList item ;
                    if(selectedIndex != -1 && appContext instanceof AMapEVSearchActivity) {
                        switch (app.m_nSelectTab) {
                            case 0:
                                item = recentItems.get(selectedIndex);
                                if (appContext instanceof AMapEVSearchActivity) {
                                    AMapEVSearchActivity activity = (AMapEVSearchActivity) appContext;
                                    activity.showExtendPoiView(item, selectedIndex);
                                }
                                break;
                            case 1:
                                item = favoriteItems.get(selectedIndex);
                                if (appContext instanceof AMapEVSearchActivity) {
                                    AMapEVSearchActivity activity = (AMapEVSearchActivity) appContext;
                                    activity.showExtendPoiView(item, selectedIndex);
                                }
                                break;
                            case 2:
                                item = resultItems.get(selectedIndex);
                                if (appContext instanceof AMapEVSearchActivity) {
                                    AMapEVSearchActivity activity = (AMapEVSearchActivity) appContext;
                                    activity.showExtendPoiView(item, selectedIndex);
                                }
                                break;
                        }
                    }
                }
            });


            // While the button is held, holdRunnable reruns every 10 ms and lowers the map level
            // by one native interval each time; releasing stops it. The auto-hide of the zoom
            // controls is held off during the press and re-armed for 5 s on release.
            zoomInButton.setOnTouchListener(new View.OnTouchListener() {
                private Handler holdHandler;
                Runnable holdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        float level = app.getViewLevel(app.m_MapMoveHandle);
                        // Steps only while the level is above one interval plus 0.05. With an
                        // interval of 0.5, for example, 1.2 goes to 0.7, then to 0.2, and then
                        // stops.
                        if(level > NativeNavi.nativeMapLevelInterval() + 0.05f)
                            app.setViewLevel(app.m_MapMoveHandle, level - NativeNavi.nativeMapLevelInterval());
                        holdHandler.postDelayed(this, 10);

                        mainHandler.removeCallbacks(hideZoomRunnable);
                        mainHandler.removeCallbacksAndMessages(null);
                    }
                };

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        zoomInButton.setImageResource(R.drawable.btn_1_6_4_down);
                        // A non-null holdHandler means a repeat loop is already running, so a
                        // second down event must not start another.
                        if (holdHandler != null)
                            return true;
                        holdHandler = new Handler();
                        holdHandler.postDelayed(holdRunnable, 10);

                        mainHandler.removeCallbacks(hideZoomRunnable);
                        mainHandler.removeCallbacksAndMessages(null);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        zoomInButton.setImageResource(R.drawable.btn_1_6_4);
                        // An up event without a running loop is consumed with nothing to stop.
                        if (holdHandler == null) {
                            return true;
                        }
                        holdHandler.removeCallbacks(holdRunnable);
                        holdHandler.removeCallbacksAndMessages(null);
                        holdHandler = null;

                        mainHandler.removeCallbacks(hideZoomRunnable);
                        mainHandler.removeCallbacksAndMessages(null);
                        mainHandler.postDelayed(hideZoomRunnable, 5000);
                    }
                    // Returning false passes the touch on to the button's own handling as well.
                    return false;
                }
            });

            zoomOutButton = (ImageButton) findViewById(R.id.btn_zoomout);
            zoomOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });


            // Works like the zoom-in hold loop but raises the level by one interval every 10 ms,
            // while the level is below the native maximum plus one interval.
            zoomOutButton.setOnTouchListener(new View.OnTouchListener() {
                private Handler holdHandler;
                Runnable holdRunnable = new Runnable() {
                    @Override
                    public void run() {
                        float level = app.getViewLevel(app.m_MapMoveHandle);

                        if (level < NativeNavi.nativeMapLevelMax() + NativeNavi.nativeMapLevelInterval())
                            app.setViewLevel(app.m_MapMoveHandle, level + NativeNavi.nativeMapLevelInterval());

                        mainHandler.removeCallbacks(hideZoomRunnable);
                        mainHandler.removeCallbacksAndMessages(null);

                        holdHandler.postDelayed(this, 10);
                    }
                };

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        zoomOutButton.setImageResource(R.drawable.btn_1_6_5_down);
                        if (holdHandler != null)
                            return true;
                        holdHandler = new Handler();
                        holdHandler.postDelayed(holdRunnable, 10);

                        mainHandler.removeCallbacks(hideZoomRunnable);
                        mainHandler.removeCallbacksAndMessages(null);
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        zoomOutButton.setImageResource(R.drawable.btn_1_6_5);
                        if (holdHandler == null) {
                            return true;
                        }
                        holdHandler.removeCallbacks(holdRunnable);
                        holdHandler.removeCallbacksAndMessages(null);
                        holdHandler = null;

                        mainHandler.removeCallbacks(hideZoomRunnable);
                        mainHandler.removeCallbacksAndMessages(null);
                        mainHandler.postDelayed(hideZoomRunnable, 5000);
                    }
                    return false;
                }
            });


        }
        // Backed directly by keywordList, so clearing or filling that list changes what this
        // adapter shows.
        keywordAdapter = new ArrayAdapter<String>(appContext, R.layout.list_search_keyword, keywordList);

        keywordListView = (ListView) findViewById(R.id.list_poi_search_res);
        keywordListView.setAdapter(keywordAdapter);
        keywordListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // A keyword tap remembers the keyword as the last search text and asks for it to be saved
        // to recents.
        keywordListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                searchUtil.setLastSearchText( keywordList.get(position).toString() );
                searchUtil.setSaverecent(true);
                // The server takes a distance, not a name: search around the position as the search button does.
                searchUtil.requestMapSearch(new ActivityMessageHandler(AMapEVSearchActivity.this), distanceValues[app.getAppEvSearchOption().m_nSearchDistIdx]);
            }
        });
        keywordListView.setOnScrollListener(new EmptyScrollListener(this));
        poiEmptyLayout = (LinearLayout)findViewById(R.id.poi_empty_layout);

        recentListView = (ListView) findViewById(R.id.list_recent_result);

        // A null result from storage leaves recentAdapter null; switchTab then hides the empty
        // recent list.
        recentItems = app.getEVSearchRecents(appContext);
        if(recentItems != null) {
            recentAdapter = new evSearchRecentDataItemListAdapter(this, recentItems);
            recentAdapter.showDetailImg(isPortrait);
            recentListView.setAdapter(recentAdapter);
        }
        recentListView.setOnScrollListener(new FirstListScrollListener(this));
        // Records where a touch starts and logs the vertical direction on release.
        recentListView.setOnTouchListener(new View.OnTouchListener() {
            float startY;

            public boolean onTouch( View v, MotionEvent event )
            {
                int action = event.getAction();
                float y = event.getY();
                switch ( action )
                {
                    case MotionEvent.ACTION_DOWN:
                        startY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if ( startY < y )
                        {
                            Log.v(TAG, "Scrolled up");

                        } else if ( startY > y )
                        {
                            Log.v(TAG, "Scrolled down");

                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the touch to the list, so scrolling and item clicks still
                // work.
                return false;
            }
        });

        // The routing dialog's showing state blocks a second route while one is in progress.
        recentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if(routingDialog != null && routingDialog.isShowing() == true)
                    return;
                routingDialog.show();
                startRouteTo(recentItems.get(i));

                // The use count goes up and the recent list is saved right after the route request
                // starts. The list is re-sorted only the next time switchTab runs for this tab.
                recentItems.get(i).setPlusCount();
                app.saveEVSearchRecents(appContext, recentItems);
            }
        });

        favoriteListView = (ListView) findViewById(R.id.list_favorite_result);
        // Starts hidden; switchTab decides which of the three lists is visible.
        favoriteListView.setVisibility(View.INVISIBLE);

        favoriteItems = app.getEvSearchFavorite(appContext);
        if(favoriteItems != null) {
            // Favorites are listed with the highest use count first.
            Collections.sort(favoriteItems, new AMapUtil.EvSearchCountDescCompare());
            favoriteAdapter = new evSearchFavoriteDataItemListAdapter(this, favoriteItems);
            favoriteAdapter.showDetailImg(isPortrait);
            favoriteListView.setAdapter(favoriteAdapter);
        }
        favoriteListView.setOnScrollListener(new SecondListScrollListener(this));
        // Logs the vertical direction of each release, like the recent list's listener, and leaves
        // the touch to the list.
        favoriteListView.setOnTouchListener(new View.OnTouchListener() {
            float startY;

            public boolean onTouch( View v, MotionEvent event )
            {
                int action = event.getAction();
                float y = event.getY();
                switch ( action )
                {
                    case MotionEvent.ACTION_DOWN:
                        startY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if ( startY < y )
                        {
                            Log.v(TAG, "Scrolled up");

                        } else if ( startY > y )
                        {
                            Log.v(TAG, "Scrolled down");

                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Unlike routeFromFavorite, a tap on a row starts the route without raising the favorite's
        // use count.
        favoriteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(routingDialog != null && routingDialog.isShowing() == true)
                    return;

                routingDialog.show();
                startRouteTo(favoriteItems.get(i));
            }
        });



        // Fills the shared result list from the application's stored search data before the
        // adapter is built on it.
        resultItems.clear();
        resultItems.addAll(app.getEVWareSearchData());


        resultListView= (ListView) findViewById(R.id.list_poi_search_result);
        resultAdapter = new evSearchResultDataItemListAdapter(this, resultItems);
        resultAdapter.showDetailImg(isPortrait);
        resultListView.setAdapter(resultAdapter);
        resultListView.setOnScrollListener(new ThirdListScrollListener(this));
        // Logs the vertical direction of each release, like the other two lists, and leaves the
        // touch to the list.
        resultListView.setOnTouchListener(new View.OnTouchListener() {
            float startY;

            public boolean onTouch( View v, MotionEvent event )
            {
                int action = event.getAction();
                float y = event.getY();
                switch ( action )
                {
                    case MotionEvent.ACTION_DOWN:
                        startY = y;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        if ( startY < y )
                        {
                            Log.v(TAG, "Scrolled up");
                        } else if ( startY > y )
                        {
                            Log.v(TAG, "Scrolled down");
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // Starts a route to the tapped result unless a route is already being computed.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                if( resultItems == null )
                    return;

                if(routingDialog != null && routingDialog.isShowing() == true)
                    return;
                routingDialog.show();
                startRouteTo(resultItems.get(position));
            }
        });



        backButton = (Button)findViewById(R.id.setting_search_back_btn);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Shares onBackPressed's logic, so the button first returns from the second panel
                // when it is showing.
                onBackPressed();
            }
        });

        // Broadcasts RESULT_FINISH, which reaches every receiver registered for it, including this
        // activity's own finishReceiver, and then finishes after 100 ms with the slide-out
        // transition.
        cancelButton = (Button)findViewById(R.id.setting_search_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                Intent intent = new Intent();
                intent.setAction("RESULT_FINISH");
                sendBroadcast(intent);

                refreshSelection();
                clearSelection();
                selectedIndex = -1;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        finish();
                        overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    }
                }, 100);
            }
        });


        recentTabButton = (Button)findViewById(R.id.btn_recent);
        // After 200 ms, stores tab 0 in the application, switches to it, selects the first row 100
        // ms later in landscape and moves the map to the first entry.
        recentTabButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                refreshSelection();
                clearSelection();
                selectedIndex = -1;
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        // m_nSelectTab is a static field of the application class, so the chosen
                        // tab outlives this activity and onResume reads it back.
                        app.m_nSelectTab = 0;
                        switchTab( app.m_nSelectTab );
                        timerDelayUpdateUI(100, 0, app.m_nSelectTab);
                        showDefaultSubMap();
                    }
                }, 200);
            }
        });

        favoriteTabButton = (Button)findViewById(R.id.btn_favorite);
        favoriteTabButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Switches only when storage holds at least one favorite; otherwise a toast is
                // shown and the current tab stays.
                if (app.getEvSearchFavorite(appContext) != null && app.getEvSearchFavorite(appContext).size() >= 1) {
                    refreshSelection();
                    clearSelection();
                    selectedIndex = -1;
                    new Handler().postDelayed(new Runnable()
                    {
                        public void run()
                        {
                            app.m_nSelectTab = 1;
                            switchTab( app.m_nSelectTab );
                            timerDelayUpdateUI(100, 0, app.m_nSelectTab);
                            showDefaultSubMap();
                        }
                    }, 200);
                } else
                    FatosToast.ShowFatosYellow(getResources().getString(R.string.string_nosave_myplace));

            }
        });

        resultTabButton = (Button)findViewById(R.id.btn_searchres);
        resultTabButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Switches only when the application holds at least one search result; otherwise a
                // toast is shown.
                if(app.getEVWareSearchData() != null && app.getEVWareSearchData().size() >= 1) {
                    refreshSelection();
                    clearSelection();
                    selectedIndex = -1;
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            app.m_nSelectTab = 2;
                            switchTab(app.m_nSelectTab);
                            if (suggestAdapter != null)
                                suggestAdapter.notifyDataSetChanged();

                            timerDelayUpdateUI(100, 0, app.m_nSelectTab);
                            showDefaultSubMap();
                        }
                    }, 200);
                } else
                    FatosToast.ShowFatosYellow(getResources().getString(R.string.string_noresult_found));
            }
        });

        keywordListView.setVisibility(View.GONE);
        suggestListView = (ListView) findViewById(R.id.list_poi_name_suggest);

        // A null result leaves suggestAdapter null, so every later use of it checks for null
        // first.
        recentSearchNames = app.getRecentSearchName(appContext);
        if(recentSearchNames != null ) {
            // Reversed so that the name stored last is listed first.
            Collections.reverse(recentSearchNames);
            suggestAdapter = new ArrayAdapter<String>(appContext, R.layout.list_search_suggest, recentSearchNames);
            suggestListView.setAdapter(suggestAdapter);
        }
        suggestListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Re-stores the tapped name and searches the current radius with it. Unlike a keyword tap,
        // it passes setSaverecent(false).
        suggestListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                app.addRecentSearchName(appContext, recentSearchNames.get(position));
                searchUtil.setLastSearchText( recentSearchNames.get(position));
                searchUtil.setSaverecent( false );
                searchUtil.requestMapSearch(new ActivityMessageHandler(AMapEVSearchActivity.this), distanceValues[app.getAppEvSearchOption().m_nSearchDistIdx]);
            }
        });


        // Runs once at the end of setup, so the quick-search layout starts visible with an empty
        // keyword list.
        autoComplete();
        int primaryDark = getResources().getColor(R.color.primaryDark);
        int secondary = getResources().getColor(R.color.red_500);

        // Configures swipe-to-close for the activity: edge swipes only, within a 32 dp touch
        // strip, with a velocity threshold of 2400 and a distance threshold of a quarter of the
        // screen.
        slidrConfig = new SlidrConfig.Builder()
                .primaryColor(primaryDark)
                .secondaryColor(secondary)
                .velocityThreshold(2400)
                .distanceThreshold(.25f)
                .edge(true)
                .touchSize(AMapUtil.dpToPx(this, 32))
                .build();
        Slidr.attach(this, slidrConfig);

        setGlobalFont(quickSearchLayout);
        // Starts with no highlighted row. In landscape, the map then moves to the first entry of
        // the visible list 300 ms later.
        refreshSelection();
        selectedIndex = -1;
        clearSelection();

        if(!isPortrait)
            showDefaultSubMap();

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
        mainHandler.removeCallbacks(hideZoomRunnable);
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearSelection();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (finishRequested) {
            finishRequested = false;
            refreshSelection();
            clearSelection();
            selectedIndex = -1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 100);
        }

        // Refreshes every label after the language update, including the payment and charge-state
        // labels that onCreate does not set.
        updateMenuLanguage();

        // -1 means no tab has been chosen yet, so the recent tab is used.
        if (ANaviApplication.m_nSelectTab == -1)
            ANaviApplication.m_nSelectTab = 0;

        switchTab(ANaviApplication.m_nSelectTab);

        // In landscape, the first row of the restored tab is selected 800 ms later.
        if(!isPortrait)
            timerDelayUpdateUI(800, 0, ANaviApplication.m_nSelectTab);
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
     * Called with the map's status code. Status 2 marks the map as moved by the user, and the flag
     * stays set until a selection method clears it. Every call reads the map position, shows the
     * zoom controls if they are hidden and re-arms their 5 s auto-hide.
     */
    public void onUpdateMapStatus(int nMapStatus)
    {
        if(nMapStatus == 2)
            userMovedMap = true;

        if(userMovedMap) {
            refreshSelection();
        }
        if( nMapStatus == 1 )
        {
            if(addressTextView != null)
                addressTextView.setText(app.RemoveHTMLTag(AMapEVSearchUtil.getAddress(mapPosY[0], mapPosX[0])));
        }

        // The native call writes the current map position into mapPosX[0] and mapPosY[0].
        NativeNavi.nativeMapGetPosWGS84(ANaviApplication.m_MapMoveHandle, mapPosX, mapPosY);

        if(zoomLayout.getVisibility() == View.INVISIBLE)
        {
            animateZoomLayout(true);
        }
        mainHandler.removeCallbacks(hideZoomRunnable);
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler.postDelayed(hideZoomRunnable, 5000);
    }

    /**
     * Routes to the favorite at index, raises its use count, saves the list and then re-sorts it
     * by count. A null or empty list returns before the routing dialog is shown.
     */
    public void routeFromFavorite(int index)
    {
        if (favoriteItems == null)
            return;

        if (favoriteItems.size() < 1)
            return;


        if(routingDialog != null && routingDialog.isShowing() == false)
            routingDialog.show();

        if (index <= favoriteItems.size() - 1) {
            startRouteTo(favoriteItems.get(index));

            favoriteItems.get(index).setPlusCount();
            app.saveEvSearchFavorite(appContext, favoriteItems);
            // The list is saved before it is sorted, and the sort changes in-memory positions, so
            // indices taken before this call may now name other rows.
            Collections.sort(favoriteItems, new AMapUtil.EvSearchCountDescCompare());
        }
    }

    /**
     * Same steps as routeFromFavorite applied to the recent list: route, raise the count, save,
     * then sort by count.
     */
    public void routeFromRecent(int index)
    {
        if (recentItems == null)
            return;

        if (recentItems.size() < 1)
            return;

        if(routingDialog != null && routingDialog.isShowing() == false)
            routingDialog.show();

        if (index <= recentItems.size() - 1) {
            startRouteTo(recentItems.get(index));

            recentItems.get(index).setPlusCount();
            app.saveEVSearchRecents(appContext, recentItems);
            Collections.sort(recentItems, new AMapUtil.EvSearchCountDescCompare());
        }
    }

    /**
     * Routes to the search result at index without changing any count or order.
     */
    public void routeFromResult(int index)
    {
        if( resultItems == null )
            return;

        if(resultItems.size() < 1)
            return;

        if( resultItems == null )
            return;

        if(routingDialog != null && routingDialog.isShowing() == false)
            routingDialog.show();

        if(index <= resultItems.size() - 1) {
            startRouteTo(resultItems.get(index));
        }
    }

    /**
     * Must be called before any landscape selection, because the map-moving methods call the
     * listener without a null check.
     */
    public void setOnFatosMapListener(OnFatosMapListener listener)
    {
        this.onFatosMapListener = listener;
    }

    /**
     * After 300 ms, and only in landscape, moves the map to the first entry of whichever list is
     * visible. Nothing moves when that list is empty.
     */
    public void showDefaultSubMap() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPortrait) {
                } else {
                    if (recentListView.isShown()) {
                        if (recentItems.size() > 0) {
                            mapMoveLand(recentItems.get(0), 0);
                        }
                    } else if (favoriteListView.isShown()) {
                        if (favoriteItems.size() > 0) {
                            mapMoveLand(favoriteItems.get(0), 0);
                        }
                    } else if (resultListView.isShown()) {
                        if (resultItems.size() > 0) {
                            mapMoveLand(resultItems.get(0), 0);
                        }
                    }
                }
            }
        }, 300);
    }

    /**
     * Forces the soft keyboard to show; it is hidden again only by hideKeyBoard.
     */
    public void showEventKeyboard() {
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * Writes the item's coordinates, row index, goal name and current tab into the application's
     * shared POI position info. It then sets the EV simulation and view-POI flags and finishes the
     * activity 100 ms later. A null item changes nothing.
     */
    public void showExtendPoiView(evSearchDataItemDetailList item, int selectItem) {
        if (item == null) {
            return;
        }
        ANaviApplication naviApp = app;
        naviApp.m_bIsEVSimulMode = true;
        PoiPositionInfo poiInfo = naviApp.getPoiPositionInfo();
        poiInfo.setCoordX(item.getCoordX());
        poiInfo.setCoordY(item.getCoordY());
        poiInfo.setLastIdx(selectItem);
        poiInfo.setPoiName(item.getGoalPosName());
        poiInfo.setSelectGubun(app.m_nSelectTab);

        selectedIndex = selectItem;

        app.m_bViewPoiPosition = true;
        refreshSelection();
        clearSelection();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Toggles the sub-map highlight like mapMoveLand does, but without moving the map. Tapping the
     * highlighted row clears it; tapping another row highlights it after 200 ms. A null item is
     * ignored.
     */
    public void showSubMap(evSearchDataItemDetailList item, int position) {
        if (item == null) {
            return;
        }
        if (recentListView.isShown()) {
            if (selectedIndex == position) {
                setSubMapSelection(-1);
                selectedIndex = -1;
                recentAdapter.notifyDataSetChanged();
            } else {
                setSubMapSelection(-1);
                selectedIndex = -1;
                recentAdapter.notifyDataSetChanged();
                updateSubMapList(200, position);
            }
        } else if (favoriteListView.isShown()) {
            if (selectedIndex == position) {
                setSubMapSelection(-1);
                selectedIndex = -1;
                favoriteAdapter.notifyDataSetChanged();
            } else {
                setSubMapSelection(-1);
                selectedIndex = -1;
                favoriteAdapter.notifyDataSetChanged();
                updateSubMapList(200, position);
            }
        } else if (resultListView.isShown()) {
            if (selectedIndex == position) {
                setSubMapSelection(-1);
                selectedIndex = -1;
                resultAdapter.notifyDataSetChanged();
            } else {
                setSubMapSelection(-1);
                selectedIndex = -1;
                resultAdapter.notifyDataSetChanged();
                updateSubMapList(200, position);
            }
        }
    }

    /**
     * Selects the search result at index and moves the map there with a level-4 animation; -1
     * changes nothing.
     */
    public void showSubMapPoiItem(int index)
    {
        if(index != -1){
            if(resultItems == null )
                return;

            selectedIndex = index;
            userMovedMap = false;

            mapAnimation.Reset();
            mapAnimation.setLevel(4, 0.2f, 2);
            mapAnimation.setMapWGS84(Double.valueOf(resultItems.get(index).getCoordX()), Double.valueOf(resultItems.get(index).getCoordY()), 3);
            onFatosMapListener.onMapAnimation(mapAnimation);
            onFatosMapListener.onMapDrawPinImg(Double.valueOf(resultItems.get(index).getCoordX()), Double.valueOf(resultItems.get(index).getCoordY()), 6);
        }
    }
    /**
     * Scrolls the favorites list to the position after the delay. Any exception, for example from
     * a position no longer in the list, is swallowed.
     */
    public void timerDelayRunForFavoriteScroll(final long timeout, final int position) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    favoriteListView.smoothScrollToPosition(position);
                } catch (Exception ignored) {
                }
            }
        }, timeout);
    }

    /**
     * Scrolls the recent list to the position after the delay, swallowing any exception.
     */
    public void timerDelayRunForRecentScroll(final long timeout, final int position) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    recentListView.smoothScrollToPosition(position);
                } catch (Exception ignored) {
                }
            }
        }, timeout);
    }

    /**
     * Scrolls the result list on uiHandler, swallowing any exception.
     */
    public void timerDelayRunForResultScroll( final long timeout, final int position)
    {
        uiHandler.postDelayed(new Runnable()
        {
            @Override
            public void run() {
                try {
                    resultListView.smoothScrollToPosition(position);
                } catch (Exception ignored) {
                }
            }
        }, timeout);
    }

    /**
     * Does the same as timerDelayRunForResultScroll but posts on scrollHandler.
     */
    public void timerDelayRunForScroll( final long timeout, final int position)
    {
        scrollHandler.postDelayed(new Runnable()
        {
            public void run()
            {
                try {
                    resultListView.smoothScrollToPosition(position);
                } catch (Exception ignored) {
                }
            }
        }, timeout);
    }

    /**
     * After the timeout, and only in landscape, selects the row at position in the tab's list and
     * moves the map to it. The callers pass position 0. Exceptions are swallowed, so a failed
     * selection leaves the previous state.
     */
    public void timerDelayUpdateUI(final long timeout, final int position, final int tab)
    {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if(isPortrait) {

                    }else{
                        switch(tab)
                        {
                            case 0:
                                // Both the list view and the backing list must be non-empty before
                                // position 0 is read.
                                if(recentListView.getCount() > 0
                                        && recentItems != null && recentItems.size() > 0)
                                    selectRecentItem(position);
                                break;
                            case 1:
                                if(favoriteListView.getCount() > 0
                                        && favoriteItems != null && favoriteItems.size() > 0)
                                    selectFavoriteItem(position);
                                break;
                            case 2:
                                if(resultListView.getCount() > 0
                                        && resultItems != null && resultItems.size() > 0)
                                    selectResultItem(position);
                                break;

                        }

                    }
                } catch (Exception ignored) {
                }
            }
        }, timeout);
    }

    /**
     * Asks the application to apply its language and then reloads every label from resources. The
     * payment and charge-state labels come from the stored option indices, so those indices must
     * be within their label arrays.
     */
    public void updateMenuLanguage() {
        app.updateLanguage();

        poiSearchTextView.setText(appContext.getResources().getString(R.string.string_searchforevcharging));

        dcChademoButton.setText(appContext.getResources().getString(R.string.string_dcchademo));
        dcComboButton.setText(appContext.getResources().getString(R.string.string_combo));
        ac3Button.setText(appContext.getResources().getString(R.string.string_acph));
        freeChargeButton.setText(getResources().getString(freeChargeLabelIds[app.getAppEvSearchOption().m_nEnableEVFree]));
        chargeStatusButton.setText(getResources().getString(chargeStatusLabelIds[app.getAppEvSearchOption().m_nChargeStatus]));
        chargeOptionButton.setText(appContext.getResources().getString(R.string.string_moderate));
        recentTabButton.setText(appContext.getResources().getString(R.string.string_frequent));
        favoriteTabButton.setText(appContext.getResources().getString(R.string.string_myplace));
        resultTabButton.setText(appContext.getResources().getString(R.string.string_results));
        sortButton.setText(appContext.getResources().getString(R.string.string_results_sort));
        emptyTextView.setText(appContext.getResources().getString(R.string.string_empty_text));

        searchButton.setText(appContext.getResources().getString(R.string.string_search));

        // The route buttons exist only in landscape, so their labels are set only there.
        if(!isPortrait) {
            favoriteRouteButton.setText(appContext.getResources().getString(R.string.string_routing));
            recentRouteButton.setText(appContext.getResources().getString(R.string.string_routing));
            resultRouteButton.setText(appContext.getResources().getString(R.string.string_routing));
        }
    }

    /**
     * After the timeout, highlights position in the visible list, scrolls to it, records it as
     * selectedIndex and redraws that list. Exceptions are swallowed.
     */
    public void updateSubMapList(final long timeout, final int position)
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    setSubMapSelection(position);
                    selectedIndex = position;
                    if (recentListView.isShown()) {
                        recentAdapter.notifyDataSetChanged();
                    } else if (favoriteListView.isShown()) {
                        favoriteAdapter.notifyDataSetChanged();
                    } else if (resultListView.isShown()) {
                        resultAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
        }, timeout);
    }

    /**
     * Toggles the zoom controls: it hides them when they are visible and shows them otherwise. It
     * then drops any other pending run, so each show needs a fresh postDelayed to hide again.
     */
    private Runnable hideZoomRunnable = new Runnable() {
        @Override
        public void run() {
            if(zoomLayout == null )
                return;

            if(zoomLayout.getVisibility() == View.VISIBLE)
            {
                animateZoomLayout(false);
            }else{
                animateZoomLayout(true);
            }

            mainHandler.removeCallbacks(hideZoomRunnable);
            mainHandler.removeCallbacksAndMessages(null);
        }
    };

    /**
     * Highlights the result row, records it as selected and animates the map to it. position must
     * be valid in resultItems.
     */
    private void selectResultItem(int position)
    {
        resultAdapter.setSelectedItem(position);
        userMovedMap = false;

        selectedIndex = position;
        mapAnimation.Reset();
        mapAnimation.setLevel(4, 0.2f, 3);
        mapAnimation.setMapWGS84(Double.valueOf(resultItems.get(position).getCoordX()), Double.valueOf(resultItems.get(position).getCoordY()), 3);
        onFatosMapListener.onMapAnimation(mapAnimation);
        onFatosMapListener.onMapDrawPinImg(Double.valueOf(resultItems.get(position).getCoordX()), Double.valueOf(resultItems.get(position).getCoordY()), 6);
    }


    /**
     * Only sets finishRequested; onResume carries out the finish. A broadcast with a null action
     * throws here.
     */
    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String brodkastAction = intent.getAction();
            if (brodkastAction.equals("RESULT_FINISH") || brodkastAction.equals("MAIN_MENU_RESULT_SIMUL_START"))
                finishRequested = true;
        }
    };



    /**
     * Shows the list for the tab option and hides the other two, restyles the tab buttons and, in
     * landscape, shows the matching action-button row. It then sets detail-image visibility for
     * the current orientation. Values other than 0 to 2 change only the detail images.
     */
    private void switchTab(int option) {
        switch (option) {
            case LIST_RECENT:
                sectionTitleLayout.setVisibility(View.GONE);
                setNanumBoldFont(recentTabButton);
                setNanumLightFont(favoriteTabButton);
                setNanumLightFont(resultTabButton);
                recentUnderline.setVisibility(View.VISIBLE);
                favoriteUnderline.setVisibility(View.GONE);
                resultUnderline.setVisibility(View.GONE);
                recentTabButton.setTextColor(getResources().getColor(R.color.fatos_tabselected_color));
                favoriteTabButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));
                resultTabButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));
                // An empty or missing recent list is GONE rather than INVISIBLE, so isShown is
                // false for it and no recent-row action runs.
                if(recentItems==null || recentItems.size() == 0)
                    recentListView.setVisibility(View.GONE);
                else
                    recentListView.setVisibility(View.VISIBLE);
                favoriteListView.setVisibility(View.INVISIBLE);
                resultListView.setVisibility(View.INVISIBLE);

                // The button rows are looked up only in landscape, so the null check covers an
                // orientation change after a portrait start.
                if(!isPortrait) {
                    if(recentButtonLayout != null) {
                        recentButtonLayout.setVisibility(View.VISIBLE);
                        favoriteButtonLayout.setVisibility(View.GONE);
                        resultButtonLayout.setVisibility(View.GONE);
                    }
                }

                // Recents and favorites are re-sorted by use count each time their tab is shown,
                // which puts entries appended or counted since then into place.
                if( recentItems != null && recentItems.size() > 0)
                    Collections.sort(recentItems, new AMapUtil.EvSearchCountDescCompare());
                if(recentAdapter != null)
                    recentAdapter.notifyDataSetChanged();
                sortButton.setText(appContext.getResources().getString(R.string.string_results_sort));

                break;
            case LIST_FAVORITES:
                sectionTitleLayout.setVisibility(View.GONE);
                setNanumLightFont(recentTabButton);
                setNanumBoldFont(favoriteTabButton);
                setNanumLightFont(resultTabButton);
                recentUnderline.setVisibility(View.GONE);
                favoriteUnderline.setVisibility(View.VISIBLE);
                resultUnderline.setVisibility(View.GONE);
                recentTabButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));
                favoriteTabButton.setTextColor(getResources().getColor(R.color.fatos_tabselected_color));
                resultTabButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));
                recentListView.setVisibility(View.GONE);
                favoriteListView.setVisibility(View.VISIBLE);
                resultListView.setVisibility(View.GONE);

                if(!isPortrait) {
                    if(favoriteButtonLayout != null) {
                        recentButtonLayout.setVisibility(View.GONE);
                        favoriteButtonLayout.setVisibility(View.VISIBLE);
                        resultButtonLayout.setVisibility(View.GONE);
                    }
                }


                if( favoriteItems != null && favoriteItems.size() > 0 )
                    Collections.sort(favoriteItems, new AMapUtil.EvSearchCountDescCompare());
                if(favoriteAdapter != null)
                    favoriteAdapter.notifyDataSetChanged();
                sortButton.setText(appContext.getResources().getString(R.string.string_results_sort));

                break;
            // The results tab is not re-sorted, so it keeps the order left by filterSearchResults;
            // only the sort button text differs.
            case LIST_RESUlT:
                sectionTitleLayout.setVisibility(View.VISIBLE);
                setNanumLightFont(recentTabButton);
                setNanumLightFont(favoriteTabButton);
                setNanumBoldFont(resultTabButton);
                recentUnderline.setVisibility(View.GONE);
                favoriteUnderline.setVisibility(View.GONE);
                resultUnderline.setVisibility(View.VISIBLE);
                recentTabButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));
                favoriteTabButton.setTextColor(getResources().getColor(R.color.fatos_tabdeselected_color));
                resultTabButton.setTextColor(getResources().getColor(R.color.fatos_tabselected_color));
                recentListView.setVisibility(View.GONE);
                favoriteListView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);

                if(!isPortrait) {
                    if(resultButtonLayout != null) {
                        recentButtonLayout.setVisibility(View.GONE);
                        favoriteButtonLayout.setVisibility(View.GONE);
                        resultButtonLayout.setVisibility(View.VISIBLE);
                    }
                }

                sortButton.setText(appContext.getResources().getString(R.string.string_resultpage_sort));
                break;
        }
        setDetailImageVisible(isPortrait);
    }

    /**
     * Dismisses the routing dialog, stops any running simulation, resets the total route distance
     * and flags a new route summary. It then opens the EV route summary with request code 5, which
     * onActivityResult handles.
     */
    final void startRouteSummary() {

        if(    routingDialog != null && routingDialog.isShowing() == true)
            routingDialog.dismiss();

        NativeNavi.nativeStopSimulation();
        app.setSimulateMode(false);
        ANaviApplication.m_nTotalRouteDist = 0;

        selectedIndex = -1;

        ANaviApplication.m_bNewRouteSummary = true;
        ANaviApplication.m_bSelectStartRG = false;

        Intent intent = new Intent(appContext, AMapRouteSummaryforEVActivity.class);
        startActivityForResult(intent, 5);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    /**
     * Highlights the recent row, records it as selected and animates the map there. position must
     * be valid in recentItems.
     */
    private void selectRecentItem(int position)
    {
        recentAdapter.setSelectedItem(position);
        userMovedMap = false;

        selectedIndex = position;
        mapAnimation.Reset();
        mapAnimation.setLevel(4, 0.6f, 3);
        mapAnimation.setMapWGS84(Double.parseDouble(recentItems.get(position).getCoordX()), Double.parseDouble(recentItems.get(position).getCoordY()), 3);
        onFatosMapListener.onMapAnimation(mapAnimation);
        onFatosMapListener.onMapDrawPinImg(Double.parseDouble(recentItems.get(position).getCoordX()), Double.parseDouble(recentItems.get(position).getCoordY()), 6);
    }

    /**
     * Highlights the favorite row, records it as selected and animates the map there. position
     * must be valid in favoriteItems.
     */
    private void selectFavoriteItem(int position)
    {
        favoriteAdapter.setSelectedItem(position);
        userMovedMap = false;

        selectedIndex = position;
        mapAnimation.Reset();
        mapAnimation.setLevel(4, 0.6f, 3);
        mapAnimation.setMapWGS84(Double.parseDouble(favoriteItems.get(position).getCoordX()), Double.parseDouble(favoriteItems.get(position).getCoordY()), 3);
        onFatosMapListener.onMapAnimation(mapAnimation);
        onFatosMapListener.onMapDrawPinImg(Double.parseDouble(favoriteItems.get(position).getCoordX()), Double.parseDouble(favoriteItems.get(position).getCoordY()), 6);
    }

    /**
     * Sets the sub-map highlight in whichever list is visible; -1 clears it. A real position also
     * scrolls that list to it 100 ms later.
     */
    private void setSubMapSelection(int position) {
        if (recentListView.isShown()) {
            if(recentAdapter != null) {
                recentAdapter.setSelectedSubMap(position);
                recentAdapter.notifyDataSetChanged();
            }
            if(position != -1)
                timerDelayRunForRecentScroll( 100, position );
        } else if (favoriteListView.isShown()) {
            if(favoriteAdapter != null){
                favoriteAdapter.setSelectedSubMap(position);
                favoriteAdapter.notifyDataSetChanged();
            }
            if(position != -1)
                timerDelayRunForFavoriteScroll( 100, position );

        } else if (resultListView.isShown()) {
            if(resultAdapter != null){
                resultAdapter.setSelectedSubMap(position);
                resultAdapter.notifyDataSetChanged();
            }
            if(position != -1)
                timerDelayRunForResultScroll( 100, position);
        }
    }

    /**
     * Clears the sub-map highlight of the current tab, but only in portrait and only when that
     * tab's list is visible. In landscape it does nothing, so selectedIndex is reset separately by
     * its callers.
     */
    private void clearSelection() {
        if( isPortrait)
        {
            switch(ANaviApplication.m_nSelectTab )
            {
                case LIST_RECENT:
                    if(recentListView.isShown()) {
                        setSubMapSelection(-1);
                        selectedIndex = -1;
                        if(recentAdapter != null)
                            recentAdapter.notifyDataSetChanged();
                    }
                    break;
                case LIST_FAVORITES:
                    if(favoriteListView.isShown()) {
                        setSubMapSelection(-1);
                        selectedIndex = -1;
                        if(favoriteAdapter != null)
                            favoriteAdapter.notifyDataSetChanged();
                    }
                    break;
                case LIST_RESUlT:
                    if(resultListView.isShown()) {
                        setSubMapSelection(-1);
                        selectedIndex = -1;
                        if(resultAdapter != null)
                            resultAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * Raises the entry's use count and adds it to the application's stored recents.
     */
    void recordRecentSearch(evSearchDataItemDetailList searchItem) {
        searchItem.setPlusCount();
        app.addEVSearchRecents(appContext, searchItem);
    }

    /**
     * Slides the zoom controls in or out. Showing makes them visible when the animation starts;
     * hiding makes them invisible only when it ends. Clearing the current animation first stops an
     * unfinished slide from overriding the new one.
     */
    private void animateZoomLayout(boolean isShow) {
        Animation inAnim;
        if(isShow==true)
        {
            inAnim = AnimationUtils.loadAnimation(NativeNavi.getContext(), R.anim.right_in);
            inAnim.setAnimationListener(new Animation.AnimationListener() {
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
            inAnim = AnimationUtils.loadAnimation(NativeNavi.getContext(), R.anim.right_out);
            inAnim.setAnimationListener(new Animation.AnimationListener() {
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
        inAnim.reset();
        zoomLayout.clearAnimation();
        zoomLayout.startAnimation(inAnim);
    }

    /**
     * Turns the detail images of all three adapters on or off; callers pass isPortrait. Each
     * adapter is redrawn and invalidated so existing rows rebind.
     */
    private void setDetailImageVisible(boolean isVisible) {
        if (recentAdapter != null) {
            recentAdapter.showDetailImg(isVisible);
            recentAdapter.notifyDataSetChanged();
            recentAdapter.notifyDataSetInvalidated();
        }
        if (favoriteAdapter != null) {
            favoriteAdapter.showDetailImg(isVisible);
            favoriteAdapter.notifyDataSetChanged();
            favoriteAdapter.notifyDataSetInvalidated();
        }
        if (resultAdapter != null) {
            resultAdapter.showDetailImg(isVisible);
            resultAdapter.notifyDataSetChanged();
            resultAdapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Toggles the result list's sub-map highlight for a POIItem row; it acts only while the result
     * list is visible.
     */
    public void showSubMap(POIItem item, int position) {
        if (item == null) {
            return;
        }

        if(resultListView.isShown())
        {
            if (selectedIndex == position) {
                setSubMapSelection(-1);
                selectedIndex = -1;
                resultAdapter.notifyDataSetChanged();
            } else {
                setSubMapSelection(-1);
                selectedIndex = -1;
                resultAdapter.notifyDataSetChanged();
                updateSubMapList(200, position);
            }
        }
    }


    /**
     * Fills the shared path info and the position manager with a route from the current position,
     * or the custom start, to the item's coordinates. It then starts a SearchRouteThread; the
     * reply arrives as a route result message handled in handleRouteResult.
     */
    private void startRouteTo(evSearchDataItemDetailList item) {
        pathInfo.setRpType( AMapPositionManager.GetInstance().getRpType());
        pathInfo.reqType = 0;
        POIItem tmpItem = new POIItem();

        tmpItem.noorLat = "37.497310";
        tmpItem.noorLon = "127.043202";
        tmpItem.name = "";

        // useCustomStart is false after onCreate, so the route starts at the current longitude and
        // latitude unless it is set elsewhere.
        if( useCustomStart ) {
            pathInfo.startX = startPosition.getDoubleCoordX();
            pathInfo.startY = startPosition.getDoubleCoordY();
            pathInfo.startName = startPosition.getStartPosName();
            AMapPositionManager.setStartName( pathInfo.startName );
        }else {
            pathInfo.startX = AMapPositionManager.getCurrentLonX();
            pathInfo.startY = AMapPositionManager.getCurrentLatY();
        }
        pathInfo.id = "";
        pathInfo.rpFlag = "";



        // The item's X is the longitude and its Y the latitude, matching startX and startY taken
        // from the current longitude and latitude.
        pathInfo.endX = Double.valueOf(item.getCoordX());
        pathInfo.endY = Double.valueOf(item.getCoordY());
        pathInfo.angle = AMapPositionManager.getCurAngle();

        AMapPositionManager.setRpFlag(pathInfo.rpFlag);
        AMapPositionManager.setPoiID(pathInfo.id);

        AMapPositionManager.setStartFlagYX(Double.toString(pathInfo.startX), Double.toString(pathInfo.startY));
        AMapPositionManager.setGoalYX(item.getCoordX(), item.getCoordY());
        pathInfo.endName = item.getGoalPosName();
        AMapPositionManager.setGoalName(pathInfo.endName);
        AMapPositionManager.setGoalAddrName(item.getAddrName());

        pathInfo.searchOption = 0;
        pathInfo.directionOption = 1;

        pathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

        // Each point is passed latitude first: start Y, start X, end Y, end X, then the item's Y
        // and X again.
        AMapPositionManager.setRoutePosition(pathInfo.startY, pathInfo.startX, pathInfo.endY, pathInfo.endX, Double.valueOf(item.getCoordY()), Double.valueOf(item.getCoordX()));


        SearchRouteThread routeThread = new SearchRouteThread(this, item);
        routeThread.start();

    }

    /**
     * Marks the new row as selected in whichever list is visible and clears the map-moved flag.
     * The old index is not used, and -1 leaves the adapter's selection as it is.
     */
    private void updateSelection(int oldIndexPosition, int newIndexPosition) {
        if (recentListView.isShown()) {
            if (newIndexPosition != -1)
                recentAdapter.setSelectedItem(newIndexPosition);

            userMovedMap = false;
        } else if (favoriteListView.isShown()) {
            if (newIndexPosition != -1)
                favoriteAdapter.setSelectedItem(newIndexPosition);

            userMovedMap = false;
        } else if (resultListView.isShown()) {
            if (newIndexPosition != -1)
                resultAdapter.setSelectedItem(newIndexPosition);

            userMovedMap = false;
        }
    }

    /**
     * Selects the search result at index and moves the map there. It reads resultItems whichever
     * tab is visible, so index must be valid in the result list.
     */
    public void mapMoveLand(int index) {
        updateSelection(selectedIndex, index);
        selectedIndex = index;
        userMovedMap = false;

        mapAnimation.Reset();
        mapAnimation.setLevel(4, 0.2f, 3);
        mapAnimation.setMapWGS84(Double.valueOf(resultItems.get(index).getCoordX()), Double.valueOf(resultItems.get(index).getCoordY()), 3);
        onFatosMapListener.onMapAnimation(mapAnimation);
        onFatosMapListener.onMapDrawPinImg(Double.valueOf(resultItems.get(index).getCoordX()), Double.valueOf(resultItems.get(index).getCoordY()), 6);
    }


    /**
     * Holds the activity only weakly, so a search reply that arrives after the activity has been
     * collected is dropped instead of keeping the activity alive. Replies run on the Looper of the
     * thread that created the handler.
     */
    static class ActivityMessageHandler extends Handler {
        private final WeakReference<AMapEVSearchActivity> ref;

        ActivityMessageHandler(AMapEVSearchActivity activity) {
            ref = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AMapEVSearchActivity activity = ref.get();
            if (activity != null) {
                activity.handleRouteResult(msg);
            }
        }
    }

    /**
     * Records the visible item count from onScroll. When the scroll state becomes idle while items
     * are visible, it calls onScrollFinished. onScrolling runs after every state change, including
     * the idle one.
     */
    public abstract class OnScrollFinishListener implements AbsListView.OnScrollListener {
        int scrollState;
        int visibleCount;
        protected abstract void onScrollFinished();
        protected abstract void onScrolling();

        private boolean isScrollFinished() {
            return visibleCount > 0 && scrollState == SCROLL_STATE_IDLE;
        }

        @Override
        public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            this.visibleCount = visibleItemCount;
        }

        @Override
        public void onScrollStateChanged(AbsListView arg0, int scrollState) {
            this.scrollState = scrollState;
            if(isScrollFinished()) {
                onScrollFinished();
            }
            onScrolling();
        }
    }




    /**
     * Dispatches on the "result" string in the message's data, which must be present because it is
     * compared without a null check. A search success goes to filterSearchResults, and a route
     * success finishes the activity. A timeout or map failure shows a toast, and any other string
     * shows the generic server-failure toast.
     */
    private void handleRouteResult(Message msg) {
        String strResult = msg.getData().getString("result");
        ArrayList<String> list = new ArrayList<>();

        if( strResult.equals("success_evware_result"))
        {
            filterSearchResults();
            return;

        }
        else if( strResult.equals("rp_success_result") || strResult.equals("rp_reroute_success_result")  ) {
            // A reroute success also starts route guidance before the activity closes.
            if( strResult.equals("rp_reroute_success_result"))
                NativeNavi.nativeStartRouteGuidance();

            if(    routingDialog != null && routingDialog.isShowing() == true)
                routingDialog.dismiss();

            NativeNavi.nativeStopSimulation();
            app.setSimulateMode(false);
            ANaviApplication.m_nTotalRouteDist = 0;

            clearSelection();
            selectedIndex = -1;

            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        else if( strResult.equals("timeout_result"))
        {
            if(searchingDialog != null && searchingDialog.isShowing() == true)
                searchingDialog.dismiss();

            Toast.makeText(getApplicationContext(),"The network connection failed", Toast.LENGTH_LONG).show();
            return;
        }
        else if ( strResult.equals("fail_map_result")){
            if(searchingDialog != null && searchingDialog.isShowing() == true)
                searchingDialog.dismiss();

            // The toast shows the raw result string itself.
            Toast.makeText(getApplicationContext(),strResult, Toast.LENGTH_LONG).show();
            return;
        }

        if(    searchingDialog != null && searchingDialog.isShowing() == true)
            searchingDialog.dismiss();

        Toast.makeText(getApplicationContext(),appContext.getResources().getString(R.string.string_evsearch_failed_server), Toast.LENGTH_SHORT).show();
    }

    /**
     * In landscape only, re-applies the highlighted row to the visible list's adapter; -1 does
     * nothing.
     */
    private void refreshSelection() {
        if (selectedIndex != -1) {
            if (!isPortrait) {
                if (recentListView.isShown())
                    recentAdapter.setSelectedItem(selectedIndex);
                else if (favoriteListView.isShown())
                    favoriteAdapter.setSelectedItem(selectedIndex);
                else if (resultListView.isShown())
                    resultAdapter.setSelectedItem(selectedIndex);
            }
        }
    }

    /**
     * Keeps a station when at least one enabled connector option matches it, then applies the
     * payment and charge-state filters. It writes the survivors back into the application's search
     * data and rebuilds the result list. With every connector option off, no station matches, so
     * the results come back empty.
     */
    private void filterSearchResults()
    {
        if(    searchingDialog != null && searchingDialog.isShowing() == true)
            searchingDialog.dismiss();

        resultItems.clear();
        if (resultItems != null) {
            boolean isDisableCharge = false;

            // Collects the stations that pass; the application's list is replaced with this list
            // after the loop.
            ArrayList<evSearchDataItemDetailList> searchItems = new ArrayList<evSearchDataItemDetailList>();
            for(int nLoop = 0 ; nLoop < app.getEVWareSearchData().size(); nLoop++ )
            {
                evSearchDataItemDetailList item = app.getEVWareSearchData().get(nLoop);
                // isDisableCharge is reset for each station. Once an enabled option sets it, the
                // later option checks skip that station.
                isDisableCharge = false;
                //>	1. 직류 차데모 충전방식 콤보 체크
                if( app.getAppEvSearchOption().m_bEnableDCChaDemo && ( item.getChformat() == 6 || item.getChformat() == 1 || item.getChformat() == 3 || item.getChformat() == 5))
                    isDisableCharge = true;

                // For example, with only the AC3 option on, a station with format 7 matches, while
                // a station with format 4 does not.
                if( app.getAppEvSearchOption().m_bEnableAC3 )
                {
                    if(!isDisableCharge)
                        if( item.getChformat() == 6 || item.getChformat() == 3 || item.getChformat() == 7)
                            isDisableCharge = true;
                }

                if( app.getAppEvSearchOption().m_bEnableDCCombo)
                {
                    if(!isDisableCharge)
                        if( item.getChformat() == 4 || item.getChformat() == 5 || item.getChformat() == 6)
                            isDisableCharge = true;
                }

                // This option tests the charger type (2 or 3) as well as format 2.
                if( app.getAppEvSearchOption().m_bEnableCHOption)
                {
                    if(!isDisableCharge)
                        if( item.getChtype() == 2 || item.getChtype() == 3 || item.getChformat() == 2 )
                            isDisableCharge = true;
                }

                // Payment mode 1 keeps only stations whose cost type is true, and mode 2 keeps
                // only those where it is false. For example, a format-5 station under the CHAdeMO
                // option with cost type true is dropped in mode 2.
                if(isDisableCharge)
                {
                    //> 1. 지불방식((0)전체, (1)유료, (2)무료)
                    switch( app.getAppEvSearchOption().m_nEnableEVFree )
                    {
                        case 1:
                            if( !item.getCostType() )
                                isDisableCharge = false;
                            break;
                        case 2:
                            if( item.getCostType() )
                                isDisableCharge = false;
                            break;
                    }
                    //>	2. 충전 상태((0 충전 가능), (1 모두 보기))
                    if( isDisableCharge )
                    {
                        // Status 0 keeps only stations in state 2; status 1 keeps every station
                        // that passed the earlier checks.
                        if( app.getAppEvSearchOption().m_nChargeStatus == 0 ) {
                            if( item.getCurrentstate() == 2 )
                                searchItems.add(item);
                        }else{
                            searchItems.add(item);
                        }
                    }
                }
            }
            // The application's list is replaced in place, so a later search reply filters only
            // what this pass kept, and the results tab check sees the filtered count.
            app.getEVWareSearchData().clear();
            app.getEVWareSearchData().addAll(searchItems);

            resultItems.addAll(app.getEVWareSearchData());
            // A new adapter is built on the refilled list; switchTab's later call sets its detail
            // images.
            resultAdapter = new evSearchResultDataItemListAdapter(this, resultItems);

            resultListView.clearChoices();
            resultListView.setAdapter(resultAdapter);
            // The count label now shows the number of stations kept by the filter.
            searchCountTextView.setText("(" + appContext.getResources().getString(R.string.string_allcount) + " " +app.getEVWareSearchData().size() + ")");
        }
        else
            resultAdapter.notifyDataSetChanged();

        // Returns to the first panel so the results list is visible.
        if(searchListPart2.isShown()) {
            searchListPart1.setVisibility(View.VISIBLE);
            searchListPart2.setVisibility(View.INVISIBLE);
        }

        refreshSelection();
        clearSelection();
        selectedIndex = -1;

        // After 100 ms, switches to the results tab, refreshes suggestions, selects the first
        // result in landscape and moves the map to it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                app.m_nSelectTab = 2;
                switchTab(app.m_nSelectTab);
                if(suggestAdapter != null)
                    suggestAdapter.notifyDataSetChanged();
                timerDelayUpdateUI(100, 0, app.m_nSelectTab);
                showDefaultSubMap();
            }
        }, 100);
    }



    protected void setNanumBoldFont(View rootView) {

    }


    protected void setGlobalFont(View rootView) {
    }

    protected void setNanumLightFont(View rootView) {

    }

    protected void setGlobalMapFont(View rootView) {

    }

}
