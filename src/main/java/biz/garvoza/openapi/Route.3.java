package biz.garvoza.openapi;

import android.content.Context;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePoi;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.openapi.common.PathPointInfo;

/**
 * Builds RouteParam from PathPointInfo and the app settings, then asks the native engine for a
 * route on a new thread. Every call writes the same instance fields, such as m_RouteParam and the
 * coordinate arrays.
 */
public class Route {
   
    private class RouteHolder { private PoiSearchData data; }
    public interface RouteLGListenerCallback {
        void onRouteData(RgDataContext mRgData);
        void onErrorCode(int nErrorCode);
    }

    private RouteLGListenerCallback routeLgListener;

    private int routeMode = 2;
    private double[] xCoords = new double[2];
    private double[] yCoords = new double[2];
    private String[] pointNames = new String[2];
    private RouteResult routeResult = new RouteResult();
    private ANaviApplication app;
    private Context context = null;
    private ANaviApplication.RouteListenerCallback routeListener;
    public RouteParam m_RouteParam = new RouteParam(); 

    private boolean useLocalDb = false;

    /**
     * Cancels any active route and builds a two-point request. The result is handed straight to
     * the callback: onErrorCode for a negative native code, otherwise onRouteData.
     */
    public void findPathDataVol2_LGD(final PathPointInfo pathInfo, final RouteLGListenerCallback callback){

       new Thread() {
            @Override
            public void run() {
                if(NativeNavi.nativeIsRoute())NativeNavi.nativeCancelRoute();
                if(pathInfo.reqType == 0){
                    app.ArriveGoalVol2(context);
                }
                // Callbacks run on this worker thread, not the caller's thread.
                routeLgListener = callback;

                m_RouteParam.reqType = pathInfo.reqType;
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;
                // When the start is a POI position, angle -1 replaces the caller's angle.
                if(app.m_bStartPoiPosition) m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;
                m_RouteParam.sfloor = pathInfo.sfloor;
                m_RouteParam.gfloor = pathInfo.gfloor;
                m_RouteParam.searchOption = 0;
                String feeOptionStr = "";
                for(int nRouteIndx=0, i=0; nRouteIndx<7; nRouteIndx++){
                    if(app.getAppSettingInfo().m_arRouteOptionEnable[nRouteIndx]){
                        // searchOption is the sum of the enabled entries' route options. i counts
                        // only enabled entries, so the selection arrays fill from index 0 without
                        // gaps. Slots at i and above keep older values.
                        m_RouteParam.searchOption+=app.getAppSettingInfo().m_arRouteOption[nRouteIndx];
                        feeOptionStr+=app.getAppSettingInfo().m_arFeeOption[nRouteIndx];
                        app.m_arSelectRouteOption[i] = app.getAppSettingInfo().m_arRouteOption[nRouteIndx];
                        app.m_arSelectRouteFeeOption[i] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nRouteIndx]);
                        i++;
                    }
                }
                // feeOption is the fee digits of the enabled entries, joined in index order and
                // parsed as one number. For example, "0" and "1" give "01", which parses to 1, so
                // a leading zero digit is lost. At least one entry must be enabled, because
                // parseInt throws on an empty string.
                m_RouteParam.feeOption = Integer.parseInt(feeOptionStr);
                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                m_RouteParam.posList.clear();
                RoutePosition tempPosStart = new RoutePosition();
                RoutePosition tempPosEnd = new RoutePosition();
                tempPosStart.x = pathInfo.startX;
                tempPosStart.y = pathInfo.startY;
                tempPosStart.name = pathInfo.startName;
                tempPosEnd.x = pathInfo.endX;
                tempPosEnd.y = pathInfo.endY;
                tempPosEnd.name = pathInfo.endName;

                m_RouteParam.posList.add(tempPosStart);
                m_RouteParam.posList.add(tempPosEnd);


                m_RouteParam.poiidList.clear();

                RoutePoi tempPoiStart = new RoutePoi();
                tempPoiStart.rpOption = 0;
                // The start always has POI id "0", and only the goal uses the caller's id.
                tempPoiStart.strPoiID = "0";
                RoutePoi tempPoiEnd = new RoutePoi();
                tempPoiEnd.rpOption = 0;
                tempPoiEnd.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(tempPoiStart);
                m_RouteParam.poiidList.add(tempPoiEnd);

                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;
                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;

                // This call gets the caller's raw angle and searchOption, not the values computed
                // into m_RouteParam above.
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames,
                        pathInfo.reqType, pathInfo.directionOption,
                        pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType,
                        pathInfo.searchOption, routeResult);

                String pszExtDB = "";
                RgDataContext mRgData = null;
                // The code starts at 1 so that only a negative value written by the native call
                // counts as an error.
                int []pnErrorCode = new int[]{1};
                mRgData = NativeNavi.nativeRouteRequestLGD(m_RouteParam, pszExtDB, pnErrorCode);
                 
                if (pnErrorCode[0] < 0){
                    routeLgListener.onErrorCode(pnErrorCode[0]);
                }else{
                    routeLgListener.onRouteData(mRgData);
                }
            }
        }.start();
    }

    /**
     * Like findPathDataVol2_LGD, but it also applies vehicle, fee and service-type settings and
     * picks the server or the local DB. It reports failures through onErrorCode.
     */
    public void findPathDataVol2(final PathPointInfo pathInfo, final ANaviApplication.RouteListenerCallback callback){
        new Thread(){
            @Override
            public void run() {
                if(pathInfo.reqType == 0){
                    app.ArriveGoalVol2(context);
                }
                // This resets the selected route index and stops any simulation before the old
                // route is cancelled.
                if(NativeNavi.nativeIsRoute()){
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }
                routeListener = callback;
                app.setRouteListenerCallback(routeListener);

                m_RouteParam.reqType = pathInfo.reqType;
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;
                if(app.m_bStartPoiPosition) m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;
                m_RouteParam.searchOption = 0;



               // This writes into the shared settings object, not a copy. Only entries 0, 1 and 4
               // stay enabled for this and every later request.
               if (app.getRoutePathInfo().m_nServiceType == 9 && !FatosBuildConfig.buildFATOSauto) {
                    app.getAppSettingInfo().m_arRouteOptionEnable[0]= true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[1]= true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[2]= false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[3]= false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[4]= true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[5]= false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[6]= false;
                }



                String feeOptionStr = "";
                for(int nRouteIndx=0, i=0; nRouteIndx<7; nRouteIndx++){
                    if(app.getAppSettingInfo().m_arRouteOptionEnable[nRouteIndx]){
                        m_RouteParam.searchOption+=app.getAppSettingInfo().m_arRouteOption[nRouteIndx];
                        feeOptionStr+=app.getAppSettingInfo().m_arFeeOption[nRouteIndx];
                        app.m_arSelectRouteOption[i] = app.getAppSettingInfo().m_arRouteOption[nRouteIndx];
                        app.m_arSelectRouteFeeOption[i] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nRouteIndx]);
                        i++;
                    }
                }
                // The fee digits are joined and parsed here the same way, so the same rule
                // applies: at least one enabled entry is needed.
                m_RouteParam.feeOption = Integer.parseInt(feeOptionStr);

                m_RouteParam.carType = app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo;
                // Truck dimensions are sent as tenths, truncated. For example, 3.57 becomes 35.
                m_RouteParam.m_nCarWeight = (int)(app.getAppSettingInfo().m_nTruck_Weight_total * 10.0);
                m_RouteParam.m_nCarHeight = (int)(app.getAppSettingInfo().m_nTruck_Height * 10.0);
                m_RouteParam.m_nCarLength = 0;
                m_RouteParam.m_nCarUturn = app.getAppSettingInfo().m_nTruck_LineInfo;
                m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;

                m_RouteParam.hipass = 0;
                if(app.getAppSettingInfo().m_bHighwayMode) m_RouteParam.hipass = 1;

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                m_RouteParam.posList.clear();
                app.getM_PosList().clear();

                double[] dbStartXY = new double[2];
                double[] dbEndXY = new double[2];
                RoutePosition posStart = new RoutePosition();
                RoutePosition posEnd = new RoutePosition();
                dbStartXY[0] = posStart.x = pathInfo.startX;
                dbStartXY[1] = posStart.y = pathInfo.startY;
                posStart.name = pathInfo.startName;
                posStart.bDir = true;
                posStart.nFloor = pathInfo.sfloor;
                // nPosKind is 0 for the start and 1 for the goal. The goal also carries the goal
                // address.
                posStart.nPoiID = 0;
                posStart.nPosKind = 0;

                dbEndXY[0] = posEnd.x = pathInfo.endX;
                dbEndXY[1] = posEnd.y = pathInfo.endY;
                posEnd.name = pathInfo.endName;
                posEnd.bDir = true;
                posEnd.nFloor = pathInfo.gfloor;
                posEnd.nPoiID = 0;
                posEnd.nPosKind = 1;
                posEnd.addr = AMapPositionManager.getGoalAddrName();

                // On this early return, both position lists have already been cleared and stay
                // empty.
                if (NativeNavi.nativeMapGetDist(dbStartXY, dbEndXY)<30){
                    routeListener.onErrorCode(-5); // 출발지와 목적지 거리가 30 미터이내 일경우
                    return;
                }


                m_RouteParam.posList.add(posStart);
                m_RouteParam.posList.add(posEnd);

                // The app's list receives the same RoutePosition objects that m_RouteParam holds.
                app.getM_PosList().addAll(m_RouteParam.posList);

                m_RouteParam.poiidList.clear();

                RoutePoi tempPoiStart = new RoutePoi();
                tempPoiStart.rpOption = 0;
                tempPoiStart.strPoiID = "0";
                RoutePoi tempPoiEnd = new RoutePoi();
                tempPoiEnd.rpOption = 0;
                tempPoiEnd.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(tempPoiStart);
                m_RouteParam.poiidList.add(tempPoiEnd);

                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;
                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;

                m_RouteParam.m_nSpecialOption = pathInfo.m_nSpecialOption;

                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames,
                        pathInfo.reqType, pathInfo.directionOption,
                        pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType,
                        pathInfo.searchOption, routeResult);



                if(FatosBuildConfig.buildLohimHybridMode){
                    if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                        useLocalDb = true;
                    } else {
                        routeListener.onErrorCode(1001);
                        return;
                    }
                } else {
                    // 0 uses the local DB only when the network check returns 0, and fails with
                    // 1002 if the DB is absent. 1 always uses the server. 2 requires the local DB
                    // and fails with 1001.
                    switch(app.getAppSettingInfo().m_nRouteComm){
                        case 0:
                            if(AMapUtil.checkNetworkStatus(context, false) == 0){
                                if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                    useLocalDb = true;
                                } else {
                                    routeListener.onErrorCode(1002);
                                    return;
                                }
                            }else{
                                useLocalDb = false;
                            }
                            break;
                        case 1:
                            useLocalDb = false;
                            break;
                        case 2:
                            if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                useLocalDb = true;
                            } else {
                                routeListener.onErrorCode(1001);
                                return;
                            }
                            break;
                        // useLocalDb is a field, so an unlisted m_nRouteComm value keeps whatever
                        // the previous request left in it.
                        default: break;
                    }
                }


                // This overrides the ServiceType copied from PathPointInfo. The copied value
                // survives only for option values not listed here, such as 5.
                switch (app.getAppSettingInfo().m_nAutoLabRouteOption){
                    case 0: m_RouteParam.ServiceType = 12; break;
                    case 1: m_RouteParam.ServiceType = 11; break;
                    case 2: m_RouteParam.ServiceType = 2; break;
                    case 3: m_RouteParam.ServiceType = 3; break;
                    case 4: m_RouteParam.ServiceType = 25; break;
                    case 6: m_RouteParam.ServiceType = 14; break;
                }


                if(app.getRoutePathInfo().m_nServiceType == 9){
                    if(m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2 )
                        m_RouteParam.ServiceType = 11;
                }
                // The local DB forces service type 1. The service-type 34/26/48/49 block below
                // runs after this, so it replaces the 1 when m_nRPType is 0 to 2.
                if(useLocalDb) m_RouteParam.ServiceType = 1;

                if(app.getRoutePathInfo().m_nServiceType == 34){
                    if(app.getAppSettingInfo().m_nRPType == 0) m_RouteParam.ServiceType = 2;
                    else if(app.getAppSettingInfo().m_nRPType == 1) m_RouteParam.ServiceType = 26;
                    else if(app.getAppSettingInfo().m_nRPType == 2) m_RouteParam.ServiceType = 26;
                }else if(app.getRoutePathInfo().m_nServiceType == 26 || app.getRoutePathInfo().m_nServiceType == 48 || app.getRoutePathInfo().m_nServiceType == 49){
                    if(app.getAppSettingInfo().m_nRPType == 0) m_RouteParam.ServiceType = 2;
                    else if(app.getAppSettingInfo().m_nRPType == 1) m_RouteParam.ServiceType = 25;
                    else if(app.getAppSettingInfo().m_nRPType == 2) m_RouteParam.ServiceType = 25;
                }

                // This records the final service type and data source before the request is sent.
                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                int result = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
                // Only 1 counts as success. On success nothing is reported here; the result has to
                // reach the callback registered with app above.
                if(result != 1) routeListener.onErrorCode(result);
            }
        }.start();

    }

    private class RouteQuery{
        private String keyword;
        private String coordinates;
        private String rpFlag;

        @Override
        public String toString() {
            return "keyword = "+keyword+" coordinates = "+coordinates+" rpFlag = "+rpFlag;
        }
    }
    
}
