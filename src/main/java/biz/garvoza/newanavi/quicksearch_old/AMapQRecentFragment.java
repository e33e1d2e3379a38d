/*
 * Lists recent destinations newest first and, when one is tapped, requests a route to it. Once the
 * native layer accepts the route bytes, it switches to the main map activity. onCreateView
 * reverses the stored list and sends taps to searchRoute, which fills the shared PathPointInfo and
 * AMapPositionManager state before posting findPathData to the UI thread. The onRouteData callback
 * keeps the bytes in routeData and calls startNavigation, which relies on applyRoute to parse
 * them. The progress dialog opened on a tap is the only guard against a second request and is
 * closed by startNavigation or by error code 1.
 */
package biz.garvoza.newanavi.quicksearch_old;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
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

public class AMapQRecentFragment extends AMapBaseFragment {
    public static final String TAG = "AMAP";
    public static final String FRAGMENT_TAG = "biz.fatos.AMapQRecentFragment";

    private ANaviApplication naviApp;
    /**
     * Set in onCreateView; the route thread casts it to Activity to post work to the UI thread.
     */
    private Context activity;

    /**
     * Recents in displayed order, newest first. It stays null if getRecents returned null, and
     * then no adapter is attached.
     */
    private ArrayList<poiDataItemDetailList> recents = null;
    private poiDataItemListAdapter adapter;


    private ListView listView;

    /**
     * Application-wide request object, mutated in place by each searchRoute call.
     */
    private PathPointInfo routePathInfo;
    private Route routeApi = null;
    /**
     * Bytes from the latest onRouteData, read by startNavigation.
     */
    private ByteArrayOutputStream routeData;

    /**
     * While it is showing, taps on the list are ignored.
     */
    private SpotsDialog progressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.amap_qsearch_recent, container, false);
        activity = getActivity();
        naviApp = (ANaviApplication)activity.getApplicationContext();
        progressDialog = new SpotsDialog(activity, R.style.FatosRouttingProgress);
        AMapBaseActivity.setDismissKeyguard(activity);

        routeApi = naviApp.getRouteApiInstance();
        routePathInfo = ANaviApplication.getRoutePathInfo();

        listView = (ListView) view.findViewById(R.id.list_recent_result);

        recents = naviApp.getRecents(activity);

        if(recents != null) {
            // In-place reversal puts the last-stored entry first: stored [A, B, C] shows as C, B,
            // A, and tap positions index this order.
            Collections.reverse(recents);

            adapter = new poiDataItemListAdapter(getActivity(), recents);
            listView.setAdapter(adapter);
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
                // A visible dialog means a request is still pending, so this tap is dropped.
                if (progressDialog != null && progressDialog.isShowing()) {
                    return;
                }

                progressDialog.show();
                searchRoute(recents.get(position));
            }
        });

        return view;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Called from onRouteData. The dialog closes after every parse attempt, but only a successful
     * one stops simulation, brings AMapMainActivity to the front with CLEAR_TOP and finishes the
     * host activity.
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
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    /**
     * Builds the request from the start position and the tapped item, copies start and goal into
     * AMapPositionManager, then posts findPathData to the UI thread. Results arrive only through
     * the callback.
     */
    private void searchRoute(final poiDataItemDetailList selectedItem) {
        POIItem startItem = new POIItem();

        // The route type follows the position manager's route source, as on the other screens.
        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        routePathInfo.reqType = 0;
        // Only startItem's name is read later, as the start name when the current position is
        // used.
        startItem.noorLat = "37.497310";
        startItem.noorLon = "127.043202";
        startItem.name = "";

        // With m_bStartPoiPosition set, the start is the saved start POI; otherwise it is the
        // current position, with X as longitude and Y as latitude.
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

        routePathInfo.endX = Double.valueOf(selectedItem.getCoordX());
        routePathInfo.endY = Double.valueOf(selectedItem.getCoordY());
        AMapPositionManager.setGoalYX(selectedItem.getCoordY(), selectedItem.getCoordX());
        routePathInfo.endName = selectedItem.getGoalPosName();
        AMapPositionManager.setGoalName(routePathInfo.endName);
        AMapPositionManager.setGoalAddrName(selectedItem.getAddrName());

        routePathInfo.searchOption = 0;
        routePathInfo.directionOption = 1;
        // The via point comes from AMapPositionManager's stored reroute point, so an earlier one
        // carries over.
        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(),AMapPositionManager.getReRouteViaPointY());

        // Latitude precedes longitude here: the start, the goal, and then the goal repeated.
        AMapPositionManager.setRoutePosition(routePathInfo.startY,
                routePathInfo.startX,
                routePathInfo.endY,
                routePathInfo.endX,
                routePathInfo.endY,
                routePathInfo.endX
        );

        // The thread does nothing but post the findPathData call to the UI thread; exceptions from
        // the post are caught and dropped.
        new Thread() {
            public void run() {
                try {
                    ((Activity) activity).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            routeApi.findPathData(routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                @Override
                                public void onErrorCode(int errorCode) {
                                    // Other codes neither show a toast nor close the dialog, so
                                    // the list stays blocked until the dialog is dismissed.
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
                                    // startNavigation reads routeData, so it must be assigned
                                    // first.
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
     * Returns true only when nativeSetRoute accepts the bytes, in which case the filled
     * RgDataContext becomes the application's guidance data. Any exception, e.g. from a null
     * route, gives false.
     */
    private boolean applyRoute(ByteArrayOutputStream route) {
        boolean isReplaned = false;
        // route format id handed to the native route parser
        int source;
        // Values 0, 2 and 3 are passed through unchanged and 4 becomes 6. Any other source,
        // including 1, becomes 1.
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
            // A new context per attempt; a failed parse leaves the application's guidance data
            // untouched.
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

}
