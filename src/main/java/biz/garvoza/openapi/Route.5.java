package biz.garvoza.openapi;

import android.content.Context;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePoi;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.openapi.common.TruckInfo;

/**
 *
 * Route SDK
 *
 */
public class Route {
    private int routeMode = 2;
    private ANaviApplication app;
    public RouteParam m_RouteParam = new RouteParam();
    private ANaviApplication.RouteListenerCallback routeListener;
    private double[] xCoords = new double[2];
    private double[] yCoords = new double[2];
    private String[] pointNames = new String[2];
    private RouteResult routeResult = new RouteResult();
    private Context context = null;
    private boolean useLocalDb = false;

    private class RouteQuery {
        private String keyword, coordinates, rpFlag;

        @Override
        public String toString() {
            return "keyword = " + keyword + " coordinates = " + coordinates + " rpFlag = " + rpFlag;
        }
    }

    private class RouteHolder {
        private PoiSearchData data;
    }

    
    /**
     * Route Request Using Local Data
     *
     * @param pathInfo RouteRequest Infomation
     */
    public void findPathDataVol2_local(PathPointInfo pathInfo, ANaviApplication.RouteListenerCallback listener) {
        // Each call starts its own thread, and calls are not serialised. Overlapping requests
        // write the same m_RouteParam, coordinate arrays and listener field.
        new Thread() {
            public void run() {
                if (NativeNavi.nativeIsRoute()) {
                    NativeNavi.nativeCancelRoute(); // 경로 취소
                    app.ArriveGoalVol2(context);
                }

                // The listener is stored and registered with the app before any request is sent.
                routeListener = listener;
                app.setRouteListenerCallback(routeListener);
                m_RouteParam.reqType = pathInfo.reqType;
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;

                if (app.m_bStartPoiPosition) {
                    // When the start is a POI position, any heading the caller passed is replaced
                    // with -1.
                    m_RouteParam.angle = -1;
                }

                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;
                m_RouteParam.searchOption = 0;
                String strFee = "";
                int cnt = 0;

                for (int i = 0; i < 7; i++) {
                    if (ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                        m_RouteParam.searchOption += ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                        strFee += ANaviApplication.getAppSettingInfo().m_arFeeOption[i];
                        // cnt counts enabled options, so the selected option and fee arrays must
                        // hold up to 7 entries.
                        app.m_arSelectRouteOption[cnt] = ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                        app.m_arSelectRouteFeeOption[cnt] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[i]);
                        cnt++;
                    }
                }
                // The enabled fee strings are joined as text, then parsed once. For example, "1"
                // and "0" give "10", which parses as 10, and "0" then "1" give "01", which parses
                // as 1. If no option is enabled, strFee stays empty and parseInt throws on this
                // worker thread.
                m_RouteParam.feeOption = Integer.parseInt(strFee);
                m_RouteParam.carType = ANaviApplication.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = ANaviApplication.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass = 0;

                if (ANaviApplication.getAppSettingInfo().m_bHighwayMode) {
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
                m_RouteParam.posList.clear(); // 초기화

                double[] startPosition = new double[2];
                double[] destinationPosition = new double[2];
                RoutePosition start = new RoutePosition();
                RoutePosition dest = new RoutePosition();

                startPosition[0] = start.x = pathInfo.startX;
                startPosition[1] = start.y = pathInfo.startY;
                start.name = pathInfo.startName;
                destinationPosition[0] = dest.x = pathInfo.endX;
                destinationPosition[1] = dest.y = pathInfo.endY;
                dest.name = pathInfo.endName;
                
                // 출발지와 목적지가 너무 가까우면 오류 처리
                if (NativeNavi.nativeMapGetDist(startPosition, destinationPosition) < 30) {
                    routeListener.onErrorCode(-5);
                    return;
                }

                m_RouteParam.posList.add(start);
                m_RouteParam.posList.add(dest);
                // 초기화
                m_RouteParam.poiidList.clear();
                RoutePoi startPoi = new RoutePoi();
                startPoi.rpOption = 0;
                // The start has no POI, so its ID is "0". The end carries the caller's POI ID.
                startPoi.strPoiID = "0";
                RoutePoi endPoi = new RoutePoi();
                endPoi.rpOption = 0;
                endPoi.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(startPoi);
                m_RouteParam.poiidList.add(endPoi);
                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;
                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;
                // The native call gets the caller's searchOption and angle, not the summed option
                // or the -1 angle set on m_RouteParam.
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, pathInfo.reqType, pathInfo.directionOption, pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);
                // This is a field, not a local, so the truck request may later read this value
                // when no branch there sets it.
                useLocalDb = true;

                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
                int result = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);

                // Only a result other than 1 is reported here. A result of 1 produces no call from
                // this method.
                if (result != 1) {
                    routeListener.onErrorCode(result);
                }
            }
        }.start();
    }

    
    /**
     * Route Request Using OneMap
     *
     * @param onemapKey OneMap Key
     * @param pathInfo RouteRequest Infomation
     * @param listener RouteResultCallback
     */
    public void findPathDataVol2forOnemap(String onemapKey, PathPointInfo pathInfo, ANaviApplication.RouteListenerCallback listener) {
        new Thread() {
            public void run() {
                if (NativeNavi.nativeIsRoute()) {
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute(); // 경로 취소
                    NativeNavi.nativeStopSimulation(); // 시뮬레이션 정지
                }

                // reqType 0 ends current guidance even when no route was active.
                if (pathInfo.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);
                updateRouteParamOneMap(pathInfo);
                int result = NativeNavi.nativeRequestRouteOnemap(onemapKey, m_RouteParam);

                if (result != 1) {
                    routeListener.onErrorCode(result);
                }
            }
        }.start();
    }

    /**
     * Route Request For Truck
     *
     * @param listener RouteResultCallback
     * @param pathInfo RouteRequest Infomation
     * @param truckInfo Truck Info
     */
    public void findPathDataVol2forTruck(PathPointInfo pathInfo, TruckInfo truckInfo, ANaviApplication.RouteListenerCallback listener) {
        new Thread() {
            public void run() {
                if (NativeNavi.nativeIsRoute()) {
                    // A reqType of 2 keeps the active route and simulation running. Other types
                    // cancel both and reset the selected route index.
                    if (!(pathInfo.reqType == 2)) {
                        app.setM_nSelRouteIdx(0);
                        NativeNavi.nativeCancelRoute(); // 경로 취소
                        NativeNavi.nativeStopSimulation(); // 시뮬레이션 정지
                    }
                }

                if (pathInfo.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);
                // reqType 4 is sent to the engine as 0.
                m_RouteParam.reqType = (pathInfo.reqType == 4) ? 0 : pathInfo.reqType;   // 무조건 경로 탐색
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;

                if (app.m_bStartPoiPosition) {
                    m_RouteParam.angle = -1;
                }

                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;
                // Here searchOption starts from the caller's value, so the enabled route option
                // values in the loop below are added on top of it. The local request starts from 0
                // instead.
                m_RouteParam.searchOption = pathInfo.searchOption;
                ANaviApplication.getRoutePathInfo();

                // For service type 9 outside FATOS auto builds, this overwrites the enable flags
                // before the option loop reads them: 0, 1 and 4 on, all others off.
                if (PathPointInfo.m_nServiceType == 9 && !FatosBuildConfig.buildFATOSauto) {
                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[0] = true;
                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[1] = true;

                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[2] = false;
                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[3] = false;

                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[4] = true;

                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[5] = false;
                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[6] = false;
                }

                String strFee = "";
                int cnt = 0;

                if (pathInfo.reqType == 2 || pathInfo.reqType == 4) {
                    // This maps a single-bit searchOption to a settings index: 1→0, 2→1, 4→2, 8→3,
                    // 16→4, 32→5, 256→6. Any other value falls back to 0.
                    int pos = 6;

                    if (pathInfo.searchOption == 1) {
                        pos = 0;
                    } else if (pathInfo.searchOption == 2) {
                        pos = 1;
                    } else if (pathInfo.searchOption == 4) {
                        pos = 2;
                    } else if (pathInfo.searchOption == 8) {
                        pos = 3;
                    } else if (pathInfo.searchOption == 16) {
                        pos = 4;
                    } else if (pathInfo.searchOption == 32) {
                        pos = 5;
                    } else if (pathInfo.searchOption != 256) {
                        pos = 0;
                    }

                    // Only one option is used in this branch, so cnt stays 0 and only slot 0 of
                    // the selected option arrays is written.
                    m_RouteParam.searchOption = ANaviApplication.getAppSettingInfo().m_arRouteOption[pos];
                    strFee = ANaviApplication.getAppSettingInfo().m_arFeeOption[pos];
                    app.m_arSelectRouteOption[0] = ANaviApplication.getAppSettingInfo().m_arRouteOption[pos];
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[pos]);
                } else {
                    for (int i = 0; i < 7; i++) {
                        if (ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                            m_RouteParam.searchOption += ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                            strFee += ANaviApplication.getAppSettingInfo().m_arFeeOption[i];
                            app.m_arSelectRouteOption[cnt] = ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                            app.m_arSelectRouteFeeOption[cnt] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[i]);
                            cnt++;
                        }
                    }
                }

                // Same text-joined fee value as in the local request. When reqType is 2 or 4 it
                // holds only the single entry chosen by pos.
                m_RouteParam.feeOption = Integer.parseInt(strFee);
                m_RouteParam.carType = ANaviApplication.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = ANaviApplication.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass = 0;
                m_RouteParam.m_nCarWeight = truckInfo.weight;
                m_RouteParam.m_nCarHeight = truckInfo.height;
                m_RouteParam.m_nCarLength = truckInfo.lenght;
                m_RouteParam.m_nCarUturn = truckInfo.uturn;
                m_RouteParam.m_nTruckCarType = truckInfo.cartype;

                if (ANaviApplication.getAppSettingInfo().m_bHighwayMode) {
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
                m_RouteParam.posList.clear();
                // Positions here come from the app's list, including waypoints. The start and end
                // from pathInfo reach the engine only through the coordinate arrays.
                m_RouteParam.posList.addAll(app.getM_PosList()); // 경유지
                // 초기화
                m_RouteParam.poiidList.clear();
                RoutePoi startPoi = new RoutePoi();
                startPoi.rpOption = 0;
                startPoi.strPoiID = "0";
                RoutePoi endPoi = new RoutePoi();
                endPoi.rpOption = 0;
                endPoi.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(startPoi);
                m_RouteParam.poiidList.add(endPoi);
                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;
                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, pathInfo.reqType, pathInfo.directionOption, pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);
                boolean CheckDB = false;

                // Hybrid builds always route on the local DB, so a failed CheckPartDB ends the
                // request with 1001.
                if (FatosBuildConfig.buildLohimHybridMode) {
                    CheckDB = NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath());

                    if (CheckDB) {
                        useLocalDb = true;
                    } else {
                        routeListener.onErrorCode(1001);
                        return;
                    }
                } else {
                    // m_nRouteComm 0 uses the server unless checkNetworkStatus returns 0, in which
                    // case it falls back to the local DB or reports 1002. A value of 1 always uses
                    // the server, and 2 always needs the local DB or reports 1001. For any other
                    // value, useLocalDb keeps whatever an earlier request left in the field.
                    switch (ANaviApplication.getAppSettingInfo().m_nRouteComm) {
                        case 0:
                            if (AMapUtil.checkNetworkStatus(context, false) == 0) {
                                CheckDB = NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath());

                                if (CheckDB) {
                                    useLocalDb = true;
                                } else {
                                    routeListener.onErrorCode(1002);
                                    return;
                                }
                            } else {
                                useLocalDb = false;
                            }

                            break;

                        case 1:
                            useLocalDb = false;
                            break;

                        case 2:
                            CheckDB = NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath());

                            if (CheckDB) {
                                useLocalDb = true;
                            } else {
                                routeListener.onErrorCode(1001);
                                return;
                            }

                            break;
                    }
                }

                // The order matters here: 14 is the default, 11 applies when the path service type
                // is 9, and the local DB check comes last so it overrides both with 1.
                m_RouteParam.ServiceType = 14;
                ANaviApplication.getRoutePathInfo();
                if (PathPointInfo.m_nServiceType == 9) {
                    m_RouteParam.ServiceType = 11;
                }
                
                if (useLocalDb) {
                    m_RouteParam.ServiceType = 1;
                }

                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
                int result = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);

                if (result != 1) {
                    routeListener.onErrorCode(result);
                }
            }
        }.start();
    }
}
