/*
 * Acts on one station through the index in poiPosition. onCreateView must run first: it registers
 * the fragment as the main activity's listener, loads the three lists from the application and
 * wires the buttons, whose handlers read poiPosition.getLastIdx() at click time against the list
 * chosen by selectGubun. Edits save the list through the application, and deletions return to the
 * EV search. A route tap fills pathInfo and AMapPositionManager, calls findPathData and, back on
 * the UI thread, opens the route summary. Back, cancel and the summary all go through leavePoiView
 * to reset the application's map state.
 */
package biz.garvoza.newanavi.drive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.AMapMainActivity;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.evsearch.AMapEVSearchActivity;
import biz.garvoza.newanavi.list.evSearchDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapResouceManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.struct.PoiPositionInfo;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVActivity;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Shows a charging station picked in AMapEVSearchActivity on the main map, with the action buttons
 * of the list it came from (recent, favourite or result, from PoiPositionInfo.selectGubun). The
 * EV counterpart of AMapPoiViewFragment: back returns to the EV search and route opens the EV
 * route summary.
 */
public class AMapEvViewFragment extends AMapRGFragment implements AMapMainActivity.OnMainActivityListener {

    public static final String FRAGMENT_TAG = "biz.fatos.AMapEvViewFragment";
    public static final String TAG = "AMAP";

    /**
     * The application object supplies the route API, the saved lists and the map flags that
     * leavePoiView resets; it is set in onCreateView, so handlers and updateCompass rely on that
     * having run.
     */
    private ANaviApplication app;
    private Route routeApi;
    /**
     * Obtained from a static getter of ANaviApplication; routeToStation overwrites its start, end,
     * options and via point before every request.
     */
    private PathPointInfo pathInfo;
    /**
     * Besides showing progress it blocks a second request. It is dismissed on a null buffer, on
     * error code 1, or when the summary opens.
     */
    private SpotsDialog routingDialog;
    /**
     * Its lastIdx and selectGubun together name the station; each button handler reads lastIdx
     * when clicked, not when wired.
     */
    private PoiPositionInfo poiPosition;

    /**
     * Recents and favourites are sorted by use count, highest first, the order in which the EV
     * search screen handed over PoiPositionInfo.lastIdx.
     */
    private ArrayList<evSearchDataItemDetailList> recentList;
    private ArrayList<evSearchDataItemDetailList> favoriteList;
    /**
     * Unlike the other two lists it is created with the fragment, so it is never null; getStation
     * falls back to it for any selectGubun other than 0 or 1.
     */
    private ArrayList<evSearchDataItemDetailList> resultList = new ArrayList<evSearchDataItemDetailList>();

    private TextView poiSearchText;
    private TextView speedText;
    private LinearLayout compassLayout;
    private ImageButton mapModeButton;
    private ImageButton currentPosButton;
    private Button[] routeButtons;
    /**
     * Chooses the value leavePoiView writes to m_fScreenX: 0.5 in portrait, 0.725 in landscape.
     */
    private boolean portrait = true;

    public AMapEvViewFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registering with the activity happens with each new view; updateActivityListener can
        // register again later without rebuilding it.
        View v = inflater.inflate(R.layout.amap_evview, container, false);
        ((AMapMainActivity) getActivity()).setOnMainActivityListener(this);

        app = (ANaviApplication) getContext().getApplicationContext();
        routeApi = app.getRouteApiInstance();
        pathInfo = ANaviApplication.getRoutePathInfo();
        routingDialog = new SpotsDialog(getActivity(), R.style.FatosRouttingProgress);
        poiPosition = app.getPoiPositionInfo();

        // Either saved list may come back null; every handler below checks for null before
        // indexing.
        recentList = app.getEVSearchRecents(getContext());
        if (recentList != null)
            Collections.sort(recentList, new AMapUtil.EvSearchCountDescCompare());
        favoriteList = app.getEvSearchFavorite(getContext());
        if (favoriteList != null)
            Collections.sort(favoriteList, new AMapUtil.EvSearchCountDescCompare());
        // The same fragment instance can build its view again, so the list is cleared before the
        // copy; otherwise the results would be appended a second time and lastIdx could land on a
        // duplicate.
        resultList.clear();
        resultList.addAll(app.getEVWareSearchData());

        poiSearchText = (TextView) v.findViewById(R.id.poi_search_text_view);
        speedText = (TextView) v.findViewById(R.id.txt_speed);
        compassLayout = (LinearLayout) v.findViewById(R.id.compass_layout);
        mapModeButton = (ImageButton) v.findViewById(R.id.btn_mapmode);

        v.findViewById(R.id.setting_search_back_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                doBack();
            }
        });
        // Cancel leaves the station view for the current position.
        v.findViewById(R.id.setting_search_btn_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                leavePoiView();
                ((AMapMainActivity) getActivity()).mapMoveCurrnetPostion();
            }
        });

        currentPosButton = (ImageButton) v.findViewById(R.id.btn_curpos);
        // Hidden until the map is panned; enableMapMoveMode shows it.
        currentPosButton.setVisibility(View.INVISIBLE);
        currentPosButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Passes true, unlike the false used at start-up, then hides the button until the
                // next map-move mode.
                movePoiPos(true);
                currentPosButton.setVisibility(View.INVISIBLE);
            }
        });

        v.findViewById(R.id.evview_recent_favorite_add_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Recents and favourites share lastIdx with the shown station, so the copy is
                // taken from the same sorted list getStation uses.
                addFavorite(recentList, poiPosition.getLastIdx());
            }
        });
        v.findViewById(R.id.evview_recent_delete_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteRecent(poiPosition.getLastIdx());
            }
        });
        v.findViewById(R.id.evview_favorite_name_modify_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                addFavoriteNameModify(poiPosition.getLastIdx());
            }
        });
        v.findViewById(R.id.evview_favorite_delete_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                deleteFavorite(poiPosition.getLastIdx());
            }
        });
        v.findViewById(R.id.evview_result_favoriteadd_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Result stations get the same copy as recents, taken from the result list.
                addFavorite(resultList, poiPosition.getLastIdx());
            }
        });

        // One route button per tab row; all three run routeToStation, which looks the station up
        // itself, so which button was tapped does not matter.
        routeButtons = new Button[] {
                (Button) v.findViewById(R.id.evview_recent_route_btn),
                (Button) v.findViewById(R.id.evview_favorite_route_btn),
                (Button) v.findViewById(R.id.evview_result_route_btn)};
        for (Button routeButton : routeButtons) {
            routeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    routeToStation();
                }
            });
        }

        // Only the button row of the list the station came from is shown.
        int tab = poiPosition.getSelectGubun();
        // Example: selectGubun 1 shows only the favourite row. A value outside 0–2 hides all three
        // rows, while getStation would still read the result list.
        v.findViewById(R.id.evview_recent_button_layout).setVisibility(tab == 0 ? View.VISIBLE : View.INVISIBLE);
        v.findViewById(R.id.evview_favorite_button_layout).setVisibility(tab == 1 ? View.VISIBLE : View.INVISIBLE);
        v.findViewById(R.id.evview_result_button_layout).setVisibility(tab == 2 ? View.VISIBLE : View.INVISIBLE);

        // Read once here; later changes arrive through onConfigurationChanged.
        portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        // False marks the initial placement; the call also puts the station name in the search
        // bar.
        movePoiPos(false);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        app.updateLanguage();
        // The route labels are set in code after updateLanguage, so they follow a language change
        // made while the fragment was paused.
        for (Button routeButton : routeButtons)
            routeButton.setText(getResources().getString(R.string.string_routing));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Only the flag changes here; the map anchor is applied from it the next time leavePoiView
        // runs.
        portrait = configuration.orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns to the EV search with request code 1 and leaves the station view.
     */
    @Override
    public void doBack() {
        Intent intent = new Intent(getActivity(), AMapEVSearchActivity.class);
        startActivityForResult(intent, 1);
        // overridePendingTransition applies to the activity start just before it, so it has to
        // follow startActivityForResult directly.
        getActivity().overridePendingTransition(R.anim.right_in, R.anim.right_out);
        leavePoiView();
    }

    /**
     * In map-move mode the current-position button brings the map back to the station.
     */
    @Override
    public void enableMapMoveMode(final boolean enable) {
        // The activity may call this before the view exists or after detach; the checks avoid a
        // null button or activity. The change is posted because the caller may be off the UI
        // thread.
        if (currentPosButton == null || getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                currentPosButton.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    @Override
    public void enableTBT(boolean enable, boolean bAttach) {
    }

    @Override
    public void closeEvPopup() {
    }

    /**
     * Makes this fragment the activity's listener again; it does nothing while detached.
     */
    public void updateActivityListener() {
        if (getActivity() != null)
            ((AMapMainActivity) getActivity()).setOnMainActivityListener(this);
    }

    /**
     * Mode 1 shows the north image, mode 0 the bird-view compass for the angle and other modes the
     * heading compass. Angles outside 0–364 keep the previous image.
     */
    public void updateCompass(int angle) {
        if (app == null || compassLayout == null)
            return;
        // Mode 1 ignores the angle, even an out-of-range one; in modes 0 and others an angle such
        // as 365 or -1 leaves both backgrounds unchanged.
        if (app.m_nCurMapMode == 1) {
            compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
            mapModeButton.setBackgroundResource(R.drawable.compass_north);
        } else if (angle < 365 && angle >= 0) {
            if (app.m_nCurMapMode == 0) {
                compassLayout.setBackgroundResource(R.drawable.compass_bg_b_navy);
                mapModeButton.setBackgroundResource(AMapResouceManager.getBirdViewCompassImageRes(angle));
            } else {
                compassLayout.setBackgroundResource(R.drawable.compass_bg_navy);
                mapModeButton.setBackgroundResource(AMapResouceManager.getCompassImageRes(angle));
            }
        }
    }

    public void updateCurSpeed(String speed) {
        if (speed != null && speedText != null)
            speedText.setText(speed);
    }

    private void movePoiPos(boolean manualMove) {
        ((AMapMainActivity) getActivity()).movePoiPos(manualMove);
        // The bar shows the name held in poiPosition, not one from the lists, so it is refreshed
        // on every move.
        poiSearchText.setText(poiPosition.getPoiName());
    }

    private void leavePoiView() {
        // Back, cancel and openRouteSummary all call this method, and deleteFavorite and
        // deleteRecent reach it through doBack.
        app.m_fScreenX = portrait ? 0.5f : 0.725f;
        ((AMapMainActivity) getActivity()).exitPoiMapMoveMode(portrait);
        app.m_bViewPoiPosition = false;
        app.setMainMapOption(true, true, false, false);
    }

    /**
     * The station the view was opened for, from the list named by selectGubun, or null when the
     * index no longer fits that list.
     */
    private evSearchDataItemDetailList getStation() {
        ArrayList<evSearchDataItemDetailList> list;
        switch (poiPosition.getSelectGubun()) {
            case 0:
                list = recentList;
                break;
            case 1:
                list = favoriteList;
                break;
            default:
                list = resultList;
                break;
        }
        int index = poiPosition.getLastIdx();
        // Example: selectGubun 1, lastIdx 3 and two favourites give null, so routeToStation does
        // nothing.
        if (list == null || index < 0 || index >= list.size())
            return null;
        return list.get(index);
    }

    /**
     * Copies a station into a new favourite, as the EV search screen does.
     */
    private void addFavorite(ArrayList<evSearchDataItemDetailList> list, int index) {
        // The favourite is built field by field into a new object, so raising its count or
        // renaming it later leaves the source entry in the list unchanged.
        if (list == null || index < 0 || index >= list.size())
            return;
        evSearchDataItemDetailList source = list.get(index);
        evSearchDataItemDetailList favorite = new evSearchDataItemDetailList();
        favorite.setID(source.getID());
        favorite.setName(source.getName());
        favorite.setSvcID(source.getSvcID());
        favorite.setSvcName(source.getSvcName());
        favorite.setAddrDoro(source.getAddrDoro());
        favorite.setAddrJibun(source.getAddrJibun());
        favorite.setChformat(source.getChformat());
        favorite.setChtype(source.getChtype());
        favorite.setCurrentstate(source.getCurrentstate());
        favorite.setOpentime(source.getOpentime());
        favorite.setElapsetime(source.getElapsetime());
        favorite.setCostType(source.getCostType());
        favorite.setDetailInfo(source.getDetailInfo());
        favorite.setFastCnt(source.getFastCnt());
        favorite.setSlowCnt(source.getSlowCnt());
        favorite.setMixCnt(source.getMixCnt());
        favorite.setConcentCnt(source.getConcentCnt());
        favorite.setFChargingCnt(source.getFChargingCnt());
        favorite.setSChargingCnt(source.getSChargingCnt());
        favorite.setDistance(source.getDistance());
        favorite.setCoordX(source.getCoordX());
        favorite.setCoordY(source.getCoordY());
        favorite.setGoalPosName(source.getGoalPosName());
        favorite.setAddrName(source.getAddrName());
        // Only the copy's count is raised; the source entry keeps its own.
        favorite.setPlusCount();

        // A return of 1 is reported as already registered. Any other value reloads and re-sorts
        // favoriteList so that later lastIdx lookups see the new entry.
        if (app.addEVFavorite(getActivity(), favorite) == 1) {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_already_registered));
        } else {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_registered));
            favoriteList = app.getEvSearchFavorite(getActivity());
            if (favoriteList != null)
                Collections.sort(favoriteList, new AMapUtil.EvSearchCountDescCompare());
        }
    }

    /**
     * Rename dialog for the favourite; OK saves the whole list and shows the new name.
     */
    private void addFavoriteNameModify(final int index) {
        // The check keeps the OK handler's get(index) in range, as long as the list does not
        // change while the dialog is open.
        if (favoriteList == null || index < 0 || index >= favoriteList.size())
            return;
        View promptsView = LayoutInflater.from(getActivity()).inflate(R.layout.alert_favorite_rename, null);
        final EditText input = (EditText) promptsView.findViewById(R.id.editTextDialogUserInput);
        input.setText(favoriteList.get(index).getGoalPosName());

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .setView(promptsView)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The entry in favoriteList is changed in place and the whole list is
                        // saved; the new name also replaces the search bar text.
                        favoriteList.get(index).setGoalPosName(input.getEditableText().toString());
                        app.saveEvSearchFavorite(getActivity(), favoriteList);
                        // The keyboard is hidden before dismiss, while the input still has the
                        // dialog's window token.
                        hideKeyBoard(input);
                        dialog.dismiss();
                        poiSearchText.setText(input.getEditableText().toString());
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
        alertDialog.show();
        // AlertDialog.getButton returns the buttons only once the dialog is shown, so the
        // colouring comes after show().
        int[] buttons = {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        for (int which : buttons) {
            alertDialog.getButton(which).setTextColor(getResources().getColor(R.color.white));
            alertDialog.getButton(which).setBackgroundResource(R.color.titlebar_color);
        }
        alertDialog.setCanceledOnTouchOutside(false);
        // Focus and select-all let typing replace the old name at once.
        input.requestFocus();
        input.selectAll();
    }

    private void hideKeyBoard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Removes the station from the favourites, saves them and returns to the EV search.
     */
    private void deleteFavorite(int index) {
        if (favoriteList == null || index < 0 || index >= favoriteList.size())
            return;
        // remove(int) shifts later favourites down, so lastIdx would now name another station;
        // doBack leaves the view instead of showing it.
        favoriteList.remove(index);
        app.saveEvSearchFavorite(getActivity(), favoriteList);
        FatosToast.ShowFatosYellow(getResources().getString(R.string.string_removed));
        doBack();
    }

    private void deleteRecent(int index) {
        if (recentList == null || index < 0 || index >= recentList.size())
            return;
        // Same as deleteFavorite: the index is stale after removal, so the view is left.
        recentList.remove(index);
        app.saveEVSearchRecents(getActivity(), recentList);
        FatosToast.ShowFatosYellow(getResources().getString(R.string.string_deleted));
        doBack();
    }

    /**
     * Routes from the current position to the station. A recent or favourite gets its count
     * raised. The routing dialog doubles as a busy flag.
     */
    private void routeToStation() {
        final evSearchDataItemDetailList station = getStation();
        // A tap while a request is running is ignored because the dialog is still showing.
        if (station == null || routingDialog.isShowing())
            return;
        routingDialog.show();

        final int tab = poiPosition.getSelectGubun();
        // Counts of recents and favourites are raised and saved before the request, so they stay
        // raised even if routing fails. Results are counted only on success.
        if (tab == 0) {
            station.setPlusCount();
            app.saveEVSearchRecents(getActivity(), recentList);
        } else if (tab == 1) {
            station.setPlusCount();
            app.saveEvSearchFavorite(getActivity(), favoriteList);
        }

        // Start is the current position and angle. The end is the station's string coordinates
        // parsed with Double.valueOf, which throws NumberFormatException on a non-numeric value.
        pathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        pathInfo.reqType = 0;
        pathInfo.startX = AMapPositionManager.getCurrentLonX();
        pathInfo.startY = AMapPositionManager.getCurrentLatY();
        pathInfo.id = "";
        pathInfo.rpFlag = "";
        pathInfo.endX = Double.valueOf(station.getCoordX());
        pathInfo.endY = Double.valueOf(station.getCoordY());
        pathInfo.angle = AMapPositionManager.getCurAngle();

        // The same request is mirrored into AMapPositionManager's static state: flags, poi id,
        // start, goal, goal name and address.
        AMapPositionManager.setRpFlag(pathInfo.rpFlag);
        AMapPositionManager.setPoiID(pathInfo.id);
        AMapPositionManager.setStartFlagYX(Double.toString(pathInfo.startX), Double.toString(pathInfo.startY));
        AMapPositionManager.setGoalYX(station.getCoordX(), station.getCoordY());
        pathInfo.endName = station.getGoalPosName();
        AMapPositionManager.setGoalName(pathInfo.endName);
        AMapPositionManager.setGoalAddrName(station.getAddrName());
        pathInfo.searchOption = 0;
        pathInfo.directionOption = 1;
        // The via point comes from the manager's re-route via point, not from the station.
        pathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
        // Latitude comes before longitude here, and the station is passed as both the second and
        // the third point.
        AMapPositionManager.setRoutePosition(pathInfo.startY, pathInfo.startX, pathInfo.endY, pathInfo.endX, pathInfo.endY, pathInfo.endX);

        // The callbacks come on the route thread.
        routeApi.findPathData(pathInfo, new ANaviApplication.RouteListenerCallback() {
            @Override
            public void onRouteStart() {
            }

            @Override
            public void onRouteData(final ByteArrayOutputStream buffer, final boolean isLocalData) {
                // If the fragment has been detached, the result is dropped.
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed fetch hands on null.
                        if (buffer == null) {
                            if (routingDialog.isShowing())
                                routingDialog.dismiss();
                            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_getdirectionsfailed));
                            return;
                        }
                        // The route bytes are stored in the application before openRouteSummary
                        // starts the summary.
                        app.setRouteData(buffer, isLocalData);
                        openRouteSummary();
                        // A station routed from the favourites or the results also becomes a
                        // recent, as in the EV search screen.
                        if (tab == 2)
                            station.setPlusCount();
                        if (tab != 0)
                            app.addEVSearchRecents(app, station);
                    }
                });
            }

            @Override
            public void onErrorCode(final int error) {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // Only error code 1 shows a message and closes the dialog; other codes
                        // change nothing here.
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
     * Leaves the station view and opens the EV route summary with request code 5.
     */
    private void openRouteSummary() {
        if (routingDialog.isShowing())
            routingDialog.dismiss();

        // Before the summary starts, simulation is stopped and the route totals and summary flags
        // are reset.
        NativeNavi.nativeStopSimulation();
        app.setSimulateMode(false);
        ANaviApplication.m_nTotalRouteDist = 0;
        ANaviApplication.m_bNewRouteSummary = true;
        ANaviApplication.m_bSelectStartRG = false;

        leavePoiView();

        Intent intent = new Intent(getContext(), AMapRouteSummaryforEVActivity.class);
        // The result for request code 5 is delivered to this fragment's onActivityResult.
        startActivityForResult(intent, 5);
    }
}
