/*
 * Popup that shows the first entry of the application's EV station search data (name, connector
 * format, opening time, operating state and charger type) and offers two actions: save it as a
 * favourite or route to it. Routing fills the shared route request, shows the routing dialog and
 * starts a RouteSearchThread. That thread posts a PathSearchTask to the UI thread, and its
 * PathResultListener stores the route, calls openRouteSummary and then addToRecents. Each close
 * path coded here sends the EVPOPUP_FINISH broadcast before finishing. The listener classes reach
 * context, app, routingDialog, routeApi and routePathInfo directly, which is why those fields are
 * package-visible.
 */
package biz.garvoza.newanavi.evsearch;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.garvoza.R;
import biz.garvoza.exlib.spotdialog.SpotsDialog;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.evSearchDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.summary.AMapRouteSummaryforEVPopupActivity;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;

import java.util.ArrayList;

public class AMapEVPickerInfoActivity extends AMapBaseActivity {
    public static final String TAG = "AMAP";

    /**
     * Set to this activity in onCreate; RouteSearchThread casts it to Activity to post work onto
     * the UI thread.
     */
    Context context = null;
    ANaviApplication app;
    /**
     * Shown by routeFromEvPopup. It is dismissed by openRouteSummary, or by PathResultListener on
     * error code 1 or when the fetched stream is null.
     */
    SpotsDialog routingDialog;

    private TextView poiSearchText;
    private TextView vehicleTypeText;
    private TextView vehicleTypeText2;
    private TextView vehicleTypeText3;
    private TextView vehicleTypeText4;

    private Button searchCancelButton;
    private FrameLayout closeLayout;

    private ImageButton favoriteAddButton;
    private Button routeButton;
    /**
     * Re-read from the application on each use, and only index 0 is ever read, so every method
     * here needs at least one entry.
     */
    private ArrayList<evSearchDataItemDetailList> searchResults;

    private LinearLayout evBackLayout;
    private LinearLayout autoCompleteLayout;

    /**
     * Taken from the application in onCreate; PathSearchTask calls findPathData on it.
     */
    Route routeApi = null;
    /**
     * Route request object held by ANaviApplication. routeToStation fills it and PathSearchTask
     * hands it to findPathData, so a new search overwrites the previous request.
     */
    PathPointInfo routePathInfo;

    /**
     * Copies the fields of entry 0 into a new item, so the stored search entry itself is not
     * passed on. It bumps the item's count with setPlusCount and hands it to addEVFavorite. A
     * return of 1 shows the already-registered toast; any other value shows the registered toast.
     */
    public void addFavorite() {
        searchResults = app.getEVWareSearchData();
        evSearchDataItemDetailList inputItem = new evSearchDataItemDetailList();
        inputItem.setID(searchResults.get(0).getID());
        inputItem.setName(searchResults.get(0).getName());
        inputItem.setSvcID(searchResults.get(0).getSvcID());
        inputItem.setSvcName(searchResults.get(0).getSvcName());
        inputItem.setAddrDoro(searchResults.get(0).getAddrDoro());
        inputItem.setAddrJibun(searchResults.get(0).getAddrJibun());
        inputItem.setChformat(searchResults.get(0).getChformat());
        inputItem.setChtype(searchResults.get(0).getChtype());
        inputItem.setCurrentstate(searchResults.get(0).getCurrentstate());
        inputItem.setOpentime(searchResults.get(0).getOpentime());
        inputItem.setElapsetime(searchResults.get(0).getElapsetime());
        inputItem.setCostType(searchResults.get(0).getCostType());
        inputItem.setDetailInfo(searchResults.get(0).getDetailInfo());
        inputItem.setFastCnt(searchResults.get(0).getFastCnt());
        inputItem.setSlowCnt(searchResults.get(0).getSlowCnt());
        inputItem.setMixCnt(searchResults.get(0).getMixCnt());
        inputItem.setConcentCnt(searchResults.get(0).getConcentCnt());
        inputItem.setFChargingCnt(searchResults.get(0).getFChargingCnt());
        inputItem.setSChargingCnt(searchResults.get(0).getSChargingCnt());
        inputItem.setDistance(searchResults.get(0).getDistance());
        inputItem.setGoalPosName(searchResults.get(0).getName() + "(" + searchResults.get(0).getSvcName() + ")");
        inputItem.setAddrName(searchResults.get(0).getAddrJibun());
        inputItem.setCoordX(searchResults.get(0).getCoordX());
        inputItem.setCoordY(searchResults.get(0).getCoordY());
        inputItem.setGoalPosName(searchResults.get(0).getGoalPosName());
        inputItem.setAddrName(searchResults.get(0).getAddrName());

        inputItem.setPlusCount();

        int ret = app.addEVFavorite(context, inputItem);

        
        if(ret == 1){
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_already_registered));
        }
        else {
            FatosToast.ShowFatosYellow(getResources().getString(R.string.string_registered));
        }
    }

    @Override
    public void onBackPressed() {
        finishWithBroadcast();
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation){
            case Configuration.ORIENTATION_LANDSCAPE: // 가로 전환
                finishWithBroadcast();
                break;
            case Configuration.ORIENTATION_PORTRAIT: // 세로 전환
                finishWithBroadcast();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A touch outside the window ends the activity through the framework's finish, not through
        // finishWithBroadcast, so no EVPOPUP_FINISH broadcast is sent on that path.
        setFinishOnTouchOutside( true );
        setContentView( R.layout.activity_evpickerinfo );

        context = this;
        app = (ANaviApplication)getApplicationContext();

        poiSearchText = findViewById(R.id.poi_search_text_view);
        vehicleTypeText = findViewById(R.id.txt_vehicletype);
        vehicleTypeText2 = findViewById(R.id.txt_vehicletype2);
        // The open-time text goes in this view. The selected state is what lets a
        // marquee-ellipsized TextView scroll.
        vehicleTypeText2.setSelected(true);

        vehicleTypeText3 = findViewById(R.id.txt_vehicletype3);
        vehicleTypeText4 = findViewById(R.id.txt_vehicletype4);


        // cancel button
        searchCancelButton = findViewById(R.id.setting_search_btn_cancel);
        searchCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithBroadcast();
            }
        });

        closeLayout = findViewById(R.id.layout_close);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithBroadcast();
            }
        });

        evBackLayout = findViewById(R.id.ev_back_layout);
        evBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithBroadcast();
            }
        });

        autoCompleteLayout = findViewById(R.id.autoComplete_layout);
        // Setting a listener, even an empty one, makes the layout clickable, so taps on it are
        // consumed there rather than reaching views beneath it.
        autoCompleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // add favorite
        favoriteAddButton = findViewById(R.id.btn_favorite_add);

        // route button
        routeButton = findViewById(R.id.btn_route_btn);

        // route
        routeApi = app.getRouteApiInstance();
        routePathInfo = ANaviApplication.getRoutePathInfo();

        // The routing dialog is created up front so routeFromEvPopup and the result listener can
        // show and dismiss the same instance.
        routingDialog = new SpotsDialog(context, R.style.FatosRouttingProgress);
        SpotsDialog searchinDialog = new SpotsDialog(context, R.style.FatosSearching);
        favoriteAddButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                addFavorite();
            }
        });

        routeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                routeFromEvPopup();
            }
        });

        // Fills the views from the search data, so that data must already hold an entry when the
        // activity is created.
        updateMenuLanguage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the language and refills the texts each time the popup returns to the
        // foreground.
        updateMenuLanguage();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * Returns quietly on null or empty search data before the dialog is shown. Otherwise it shows
     * the dialog if it is not already up and routes to entry 0.
     */
    public void routeFromEvPopup() {
        searchResults = app.getEVWareSearchData();

        // has no search result
        if (searchResults == null) return;
        if (searchResults.size() < 1) return;
        if (searchResults == null) return;

        if( routingDialog != null)
        {
            if( !routingDialog.isShowing())
            {
                routingDialog.show();
            }
        }
        // selectedId is size - 1, which is at least 0 here because an empty list has already
        // returned; the route still uses entry 0.
        final int selectedId = searchResults.size() - 1;
        if (selectedId >= 0) {
            routeToStation(searchResults.get(0));
        }
    }

    @Override
    public void setFinishOnTouchOutside(boolean finish) {


        super.setFinishOnTouchOutside(finish);
    }

    public void updateMenuLanguage() {
        app.updateLanguage();
        updateViews();
    }

    /**
     * Turns the numeric codes of entry 0 into localized text. Each switch starts from a default
     * that any code not listed keeps: for example, a format code of 9 shows the no-information
     * text.
     */
    private void updateViews()
    {
        searchResults = app.getEVWareSearchData();
        poiSearchText.setText(searchResults.get(0).getName());
        String chargeFormat = context.getResources().getString(R.string.string_ev_noinformation);
        switch (searchResults.get(0).getChformat()) {
            case 0:
                chargeFormat = context.getResources().getString(R.string.string_ev_noinformation);
                break;
            case 1:
                chargeFormat = context.getResources().getString(R.string.string_ev_chademo);
                break;
            case 2:
                chargeFormat = context.getResources().getString(R.string.string_ev_slowcharge);
                break;
            case 3:
                chargeFormat = context.getResources().getString(R.string.string_ev_chaac);
                break;
            case 4:
                chargeFormat = context.getResources().getString(R.string.string_ev_dccombo);
                break;
            case 5:
                chargeFormat = context.getResources().getString(R.string.string_ev_chadc);
                break;
            case 6:
                chargeFormat = context.getResources().getString(R.string.string_ev_acdc);
                break;
            case 7:
                chargeFormat = context.getResources().getString(R.string.string_ev_ac);
                break;
        }

        String chargeState = context.getResources().getString(R.string.string_ev_noinformation);
        switch (searchResults.get(0).getCurrentstate()) {
            case 0:
                chargeState = context.getResources().getString(R.string.string_ev_noinformation);
                break;
            case 1:
                chargeState = context.getResources().getString(R.string.string_ev_stopoper);
                break;
            case 2:
                chargeState = context.getResources().getString(R.string.string_ev_wait);
                break;
            case 15:
                chargeState = context.getResources().getString(R.string.string_ev_expect);
                break;
            case 4:
                chargeState = context.getResources().getString(R.string.string_ev_stopmng);
                break;
            case 5:
                chargeState = context.getResources().getString(R.string.string_ev_checking);
                break;

            case 6:
                chargeState = context.getResources().getString(R.string.string_ev_notconn);
                break;
        }

        // This default is a literal, not a string resource, so it is not translated when the
        // language changes.
        String chargeType = "unknown";

        switch (searchResults.get(0).getChtype()) {
            case 0:
                chargeType = "unknown";
                break;
            case 1:
                chargeType = context.getResources().getString(R.string.string_ev_rapid);
                break;
            case 2:
                chargeType = context.getResources().getString(R.string.string_ev_slow);
                break;
            case 3:
                chargeType = context.getResources().getString(R.string.string_ev_both);
                break;
            case 4:
                chargeType = context.getResources().getString(R.string.string_ev_twotwobolt);
                break;
        }

        String openTime = context.getResources().getString(R.string.string_ev_noinformation);
        // An empty opening-time string falls back to the no-information text; a non-empty one is
        // shown verbatim.
        if (searchResults.get(0).getOpentime().length() > 0) {
            openTime = searchResults.get(0).getOpentime();
        }

        vehicleTypeText.setText(chargeFormat);
        vehicleTypeText2.setText(openTime);
        vehicleTypeText3.setText(chargeState);
        vehicleTypeText4.setText(chargeType);
    }

    /**
     * PathResultListener calls this after setRouteData, so the route is stored before the summary
     * opens. It dismisses the dialog, stops simulation, resets the static summary flags, starts
     * the summary with request code 5 and a slide animation, then closes this popup with the
     * broadcast.
     */
    final void openRouteSummary() {
        if( null != routingDialog )
        {
            if( routingDialog.isShowing())
            {
                routingDialog.dismiss();
            }
        }

        NativeNavi.nativeStopSimulation();
        app.setSimulateMode(false);

        ANaviApplication.m_nTotalRouteDist = 0;
        ANaviApplication.m_bNewRouteSummary = true;
        ANaviApplication.m_bSelectStartRG = false;

        Intent i = new Intent(context, AMapRouteSummaryforEVPopupActivity.class);
        startActivityForResult(i, 5);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finishWithBroadcast();
    }

    /**
     * The EVPOPUP_FINISH broadcast carries no extras and is sent before finish(), so a receiver
     * learns of the close while this activity is still finishing.
     */
    private void finishWithBroadcast() {
        Intent i = new Intent();
        i.setAction("EVPOPUP_FINISH");
        sendBroadcast(i);
        finish();
    }

    /**
     * Bumps the item's count, then stores it in the EV recents. PathResultListener calls this
     * after openRouteSummary with the station that was routed to.
     */
    final void addToRecents(evSearchDataItemDetailList item) {

        item.setPlusCount();
        app.addEVSearchRecents(context, item);
    }

    /**
     * Writes start, goal, angle and options into the shared routePathInfo and mirrors them into
     * AMapPositionManager before the search thread reads them. The thread must therefore start
     * last, as it does here.
     */
    private void routeToStation(evSearchDataItemDetailList searchData) {
        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        routePathInfo.reqType = 0;

        POIItem selectedItem = new POIItem();
        selectedItem.noorLat = String.valueOf("37.497310");
        selectedItem.noorLon = String.valueOf("127.043202");
        selectedItem.name = "Start";

        // With a chosen start POI, its coordinates and name become the start and the name is also
        // given to AMapPositionManager. Otherwise the current position is the start and the start
        // name is left unchanged.
        if( app.m_bStartPoiPosition )
        {
            routePathInfo.startX = app.getPoiStartPos().getDoubleCoordX();
            routePathInfo.startY = app.getPoiStartPos().getDoubleCoordY();
            routePathInfo.startName = app.getPoiStartPos().getStartPosName();

            AMapPositionManager.setStartName(routePathInfo.startName);
        }
        else
        {
            routePathInfo.startX = AMapPositionManager.getCurrentLonX();
            routePathInfo.startY = AMapPositionManager.getCurrentLatY();
        }

        // The id and rpFlag are cleared here and then copied into AMapPositionManager below.
        routePathInfo.id = "";
        routePathInfo.rpFlag = "";

        routePathInfo.endX = Double.valueOf(searchData.getCoordX());
        routePathInfo.endY = Double.valueOf(searchData.getCoordY());

        routePathInfo.angle = AMapPositionManager.getCurAngle();

        AMapPositionManager.setRpFlag(routePathInfo.rpFlag);
        AMapPositionManager.setPoiID(routePathInfo.id);
        // The start coordinates are handed over as strings, X first.
        AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));

        AMapPositionManager.setGoalYX(searchData.getCoordX(), searchData.getCoordY());

        routePathInfo.endName = searchData.getGoalPosName();
        AMapPositionManager.setGoalName(routePathInfo.endName);
        AMapPositionManager.setGoalAddrName(searchData.getAddrName());

        routePathInfo.searchOption = 0;
        routePathInfo.directionOption = 1;
        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

        // This call takes Y before X for the start, the goal and then the station coordinates
        // again.
        AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX,
                Double.valueOf(searchData.getCoordY()), Double.valueOf(searchData.getCoordX()));

        // The thread only posts a PathSearchTask back to the UI thread; the result arrives through
        // PathResultListener.
        final RouteSearchThread searchThread = new RouteSearchThread(this, searchData);
        searchThread.start();
    }

}
