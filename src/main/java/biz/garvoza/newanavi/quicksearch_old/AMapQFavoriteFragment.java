/*
 * Shows the saved favorite places newest first in a swipeable list. Tapping an entry turns it into
 * a route request, and once the native layer parses the route the screen is replaced by the main
 * map activity. onCreateView loads and reverses the list, sends taps to searchRoute and sends the
 * swipe menu's delete button to a save-and-refresh step. searchRoute fills the application's
 * shared PathPointInfo and AMapPositionManager's static state, then asks the Route API for path
 * data. Its onRouteData callback stores the bytes in routeData and calls startNavigation, which
 * hands them to applyRoute and leaves the screen only if the native parser accepted them. The
 * progress dialog opened on a tap marks a request in flight and is closed by startNavigation or by
 * error code 1.
 */
package biz.garvoza.newanavi.quicksearch_old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.exlib.swipemenulistview.SwipeMenu;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuCreator;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuItem;
import biz.garvoza.exlib.swipemenulistview.SwipeMenuListView;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapBaseFragment;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.list.poiDataItemListAdapter;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AMapQFavoriteFragment extends AMapBaseFragment {
    public static final String TAG = "AMAP";
    public static final String FRAGMENT_TAG = "biz.fatos.AMapQFavoriteFragment";

    private ANaviApplication naviApp;
    /**
     * Static, so the most recent onCreateView of any instance sets it for all of them; the swipe
     * menu creator and the route thread both read it.
     */
    private static Context activity;

    /**
     * Favorites in displayed order, the reverse of the order naviApp stores them in. It stays null
     * when getFavorite returns null, and then no adapter is attached.
     */
    private ArrayList<poiDataItemDetailList> favorites = null;
    private poiDataItemListAdapter adapter;


    private SwipeMenuListView listView;

    /**
     * Application-wide request object; each searchRoute overwrites its fields in place rather than
     * building a new one.
     */
    private PathPointInfo routePathInfo;
    private Route routeApi = null;
    /**
     * Raw route bytes from the latest onRouteData callback, consumed by startNavigation through
     * applyRoute.
     */
    private ByteArrayOutputStream routeData;

    /**
     * Doubles as a busy flag: a tap is ignored while it is showing.
     */
    private SpotsDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.amap_qsearch_favorite, container, false);
        // The context and application must be set first, because the dialog, the route API and the
        // favorites lookup all read them.
        activity = getActivity();
        naviApp = (ANaviApplication)activity.getApplicationContext();
        progressDialog = new SpotsDialog(activity, R.style.FatosRouttingProgress);
        AMapBaseActivity.setDismissKeyguard(activity);

        routeApi = naviApp.getRouteApiInstance();
        routePathInfo = ANaviApplication.getRoutePathInfo();

        listView = (SwipeMenuListView) view.findViewById(R.id.list_favorite_result);
        listView.setSwipeDirection(1);

        favorites = naviApp.getFavorite(activity);

        if(favorites != null) {
            // Reversed in place so the last-saved favorite shows at the top: stored [A, B, C] is
            // shown as C, B, A, and every list position refers to this reversed order.
            Collections.reverse(favorites);

            adapter = new poiDataItemListAdapter(getActivity(), favorites);
            listView.setAdapter(adapter);
        }

        // Builds one item per row menu, the delete button that onMenuItemClick sees as index 0;
        // its 90 dp width goes through dpToPx.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        activity.getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dpToPx(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            @Override
            public void onSwipeStart(int position) {
                // swipe start

            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // A showing dialog means a route request is still pending, so further taps are
                // dropped until it is dismissed.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }

                progressDialog.show();
                // position indexes the reversed list, the same order the adapter displays.
                searchRoute(favorites.get(position));

            }
        });

        listView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
            @Override
            public void onMenuOpen(int position) {

            }

            @Override
            public void onMenuClose(int position) {

            }
        });

        // set creator
        listView.setMenuCreator(creator);

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                //index is Button index;

                switch (index) {
                    // Index 0 is the delete button. The list is reversed back to stored order
                    // before saving, so the file keeps its original order, and then to the
                    // displayed order before the list is told of the change.
                    case 0 :
                        // position is in displayed order, so the swiped row is the one removed;
                        // e.g. position 0 of displayed [C, B, A] removes C, saves [A, B] and shows
                        // B, A.
                        favorites.remove(position);
                        Collections.reverse(favorites);

                        naviApp.saveFavorite(activity, favorites);
                        Collections.reverse(favorites);
                        adapter.notifyDataSetChanged();
                        break;

                    default:
                }
                return false;
            }
        });

        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Runs from onRouteData. The dialog is dismissed whether or not the native parse succeeded,
     * but stopping simulation, opening AMapMainActivity and finishing the host activity happen
     * only on success.
     */
    private void startNavigation() {
        boolean isReplaned = false;
        isReplaned = applyRoute(routeData);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (isReplaned) {
            NativeNavi.nativeStopSimulation();
            naviApp.setSimulateMode(false);
            Intent intent = new Intent(activity,AMapMainActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP brings an AMapMainActivity already in the task to the front
            // and closes the activities above it, instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Fills the shared routePathInfo with start, goal and options and mirrors them into
     * AMapPositionManager. It then requests the path and returns nothing; the result arrives only
     * through the callback.
     */
    private void searchRoute(final poiDataItemDetailList selectedItem) {
        POIItem startItem = new POIItem();

        // The route type follows the position manager's route source, as on the other screens.
        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        routePathInfo.reqType = 0;
        // Of startItem only the name is read later, as the start name when the current position is
        // the start.
        startItem.noorLat = "37.497310";
        startItem.noorLon = "127.043202";
        startItem.name = "";

        // The start is either a start POI chosen elsewhere (m_bStartPoiPosition set) or the
        // current position from AMapPositionManager; in both branches X holds longitude and Y
        // latitude.
        if (naviApp.m_bStartPoiPosition) {
            routePathInfo.startX = naviApp.getPoiStartPos().getDoubleCoordX();
            routePathInfo.startY = naviApp.getPoiStartPos().getDoubleCoordY();
            routePathInfo.startName = naviApp.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(routePathInfo.startName);
        } else {
            routePathInfo.startX = AMapPositionManager.getCurrentLonX();
            routePathInfo.startY = AMapPositionManager.getCurrentLatY();

            routePathInfo.startName = startItem.getPOIName();
            AMapPositionManager.setStartName(routePathInfo.startName);
        }

        // The goal coordinates come from the tapped item and are written both into the request and
        // into AMapPositionManager's static state.
        routePathInfo.endX = Double.valueOf(selectedItem.getCoordX());
        routePathInfo.endY = Double.valueOf(selectedItem.getCoordY());
        AMapPositionManager.setGoalYX(selectedItem.getCoordY(), selectedItem.getCoordX());
        routePathInfo.endName = selectedItem.getGoalPosName();
        AMapPositionManager.setGoalName(routePathInfo.endName);
        AMapPositionManager.setGoalAddrName(selectedItem.getAddrName());

        routePathInfo.searchOption = 0;
        routePathInfo.directionOption = 1;
        // The via point is read from AMapPositionManager's stored reroute point, so one set
        // earlier carries into this request.
        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(),AMapPositionManager.getReRouteViaPointY());

        // Arguments go latitude before longitude: the start, then the goal, then the goal again.
        AMapPositionManager.setRoutePosition(routePathInfo.startY,
                routePathInfo.startX,
                routePathInfo.endY,
                routePathInfo.endX,
                routePathInfo.endY,
                routePathInfo.endX
        );

        // The new thread only posts to the UI thread, so findPathData itself is invoked on the UI
        // thread; an exception thrown while posting is swallowed.
        new Thread() {
            public void run() {
                try {
                    ((Activity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            routeApi.findPathData(routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                @Override
                                public void onErrorCode(int errorCode) {
                                    // Only error code 1 shows a message and closes the dialog; any
                                    // other code leaves the dialog showing, and taps stay blocked.
                                    if(errorCode == 1) {
                                        FatosToast.ShowFatosYellow(getContext().getResources().getString(R.string.string_googleroutefail_inkorea_server));

                                        if(progressDialog != null && progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                }

                                @Override
                                public void onRouteStart() {

                                }

                                @Override
                                public void onRouteData(ByteArrayOutputStream stream, boolean isReplaned) {
                                    Log.d("params",String.valueOf(stream));
                                    // Assigned before startNavigation, because applyRoute reads
                                    // this field rather than the parameter.
                                    routeData = stream;
                                    startNavigation();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Turns the position manager's route source into the native format id and passes the route
     * bytes and their length to nativeSetRoute. It returns true only when that call returns true;
     * any exception, such as one from a null route, yields false.
     */
    private boolean applyRoute(ByteArrayOutputStream route) {
        boolean isReplaned = false;
        // route format id handed to the native route parser
        int source;
        // Sources 0, 2 and 3 pass through unchanged and 4 becomes 6. Any other value, including 1,
        // becomes 1.
        switch (AMapPositionManager.getRpSource()) {
            case 0:
                source = 0;
                break;
            case 2:
                source = 2;
                break;
            case 3:
                source = 3;
                break;
            case 4:
                source = 6;
                break;
            default:
                source = 1;
                break;
        }

        try {
            // A fresh context for each call, filled by the native parser and handed to the
            // application only on success, so a failed parse does not touch the application's
            // guidance data.
            RgDataContext rgDataContext = new RgDataContext();

            Log.d("cLog", "java : NativeNavi.nativeSetGRoute #1");

            if (NativeNavi.nativeSetRoute(source, true, route.toByteArray(), route.size(), rgDataContext)) {
                Log.d("cLog", "java : NativeNavi.nativeSetGRoute #2");

                naviApp.setRgData(rgDataContext);
                isReplaned = true;
            }
        } catch (Exception e) {
        }

        return isReplaned;
    }

    /**
     * Converts density-independent pixels using the current display density and truncates toward
     * zero; e.g. 90 dp gives 180 px at density 2.0 and 135 px at 1.5.
     */
    private int dpToPx(int dp) {
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
        return px;
    }

}
