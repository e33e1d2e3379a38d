package biz.garvoza.openapi;

import android.content.Context;
import android.text.TextUtils;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePoi;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.openapi.common.PathPointInfo;

/**
 * 设置路线请求参考数据并获取路线数据
 */
public class Route {

    private int routeMode = 2;// 路线类型-主路线2
    private double xCoords[] = new double[2];// 起始/目的地的x坐标
    private double yCoords[] = new double[2];// 起始/目的地的y坐标
    private String pointNames[] = new String[2]; // 起点/目的地的名称
    private RouteResult routeResult = new RouteResult();// 路线请求结果值
    private boolean useLocalDb = false; // 是否使用离线地图
    private ANaviApplication app;
    private Context context = null;
    public RouteParam m_RouteParam = new RouteParam();// 路线请求参数

    private ANaviApplication.RouteListenerCallback routeListener;


    /**
     * 路线请求
     *
     * @param info     路线请求参数
     * @param listener 路线回调
     *                 返回错误码 1001--需要离线导航库  1002--无网络且需要离线导航库
     */
    public void findPathDataVol2forVia(final PathPointInfo info, ANaviApplication.RouteListenerCallback listener) {


        // Each call starts its own thread, but all threads share m_RouteParam, the coordinate
        // arrays and useLocalDb. Two overlapping requests can therefore overwrite each other's
        // parameters.
        new Thread() {
            @Override
            public void run() {
                // When reqType is 2 the current route and simulation are kept. Every other request
                // type cancels them and resets the selected route index to 0 first.
                if (NativeNavi.nativeIsRoute() && info.reqType != 2) {
                    //取消路径
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }

                if (info.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                // The listener is registered before any check that can fail, so the error codes
                // 1001 and 1002 reach the caller's callback.
                routeListener = listener;
                app.setRouteListenerCallback(routeListener);


                // reqType 4 is passed to the native request as 0. It still takes the same option
                // branch as 2 below.
                m_RouteParam.reqType = (info.reqType == 4 ? 0 : info.reqType);
                m_RouteParam.directionOption = info.directionOption;
                m_RouteParam.angle = info.angle;
                // This override only affects m_RouteParam. nativeSetRouteParam below still
                // receives the unmodified info.angle.
                if (app.m_bStartPoiPosition)
                    m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = info.m_nDefaultLanguage;
                m_RouteParam.ServiceType = info.m_nServiceType;
                m_RouteParam.speed = info.speed;
                m_RouteParam.searchOption = info.searchOption; // 검색옵션

                // This writes into the shared app settings, so the changed enable flags remain in
                // effect for later requests too.
                if (app.getRoutePathInfo().m_nServiceType == 9 && !FatosBuildConfig.buildFATOSauto) {
                    //경유지 전체 경로
                    app.getAppSettingInfo().m_arRouteOptionEnable[0] = true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[1] = true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[2] = false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[3] = false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[4] = true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[5] = false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[6] = false;
                }

                String fee_option = "";
                if (info.reqType == 2 || info.reqType == 4) {
                    int nPos = 0;
                    // Only single flags map to an index, for example searchOption 8 gives index 3.
                    // Any other value, including 0 or combined flags, falls back to index 0.
                    switch (info.searchOption) {
                        case 1:
                            nPos = 0;
                            break;
                        case 2:
                            nPos = 1;
                            break;
                        case 4:
                            nPos = 2;
                            break;
                        case 8:
                            nPos = 3;
                            break;
                        case 16:
                            nPos = 4;
                            break;
                        case 32:
                            nPos = 5;
                            break;
                        case 256:
                            nPos = 6;
                            break;
                    }

                    m_RouteParam.searchOption = app.getAppSettingInfo().m_arRouteOption[nPos];
                    fee_option = app.getAppSettingInfo().m_arFeeOption[nPos];

                    app.m_arSelectRouteOption[0] = app.getAppSettingInfo().m_arRouteOption[nPos];
                    // A non-numeric fee entry throws NumberFormatException here and ends this
                    // thread without any callback.
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nPos]);
                } else {
                    //분할옵션 리스트정의
                    int nSearchOption = m_RouteParam.searchOption;
                    int nPart = 0;
                    // 7 route options in the app settings
                    for (int i = 0; i < 7; i++) {
                        if (app.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                            if (nSearchOption == 0) {
                                m_RouteParam.searchOption += app.getAppSettingInfo().m_arRouteOption[i];
                                fee_option += app.getAppSettingInfo().m_arFeeOption[i];
                                app.m_arSelectRouteOption[nPart] = app.getAppSettingInfo().m_arRouteOption[i];
                                app.m_arSelectRouteFeeOption[nPart] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
                                nPart++;
                            } else {
                                // With a specific searchOption, only enabled entries equal to it
                                // are collected, and searchOption itself is left unchanged.
                                if (m_RouteParam.searchOption == app.getAppSettingInfo().m_arRouteOption[i]) {
                                    fee_option += app.getAppSettingInfo().m_arFeeOption[i];
                                    app.m_arSelectRouteOption[nPart] = app.getAppSettingInfo().m_arRouteOption[i];
                                    app.m_arSelectRouteFeeOption[nPart] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
                                    nPart++;
                                }
                            }
                        }
                    }
                }

                // If no option matched, feeOption keeps whatever value the reused m_RouteParam
                // held from the previous request.
                if (!TextUtils.isEmpty(fee_option)) {
                    m_RouteParam.feeOption = Integer.parseInt(fee_option);
                }


                m_RouteParam.carType = app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo; //유종정보
                m_RouteParam.hipass = 0;
                // Truck weight and height are sent in tenths and truncated, so 12.35 becomes 123.
                m_RouteParam.m_nCarWeight = (int) (app.getAppSettingInfo().m_nTruck_Weight_total * 10.0);
                m_RouteParam.m_nCarHeight = (int) (app.getAppSettingInfo().m_nTruck_Height * 10.0);
                m_RouteParam.m_nCarLength = 0;
                m_RouteParam.m_nCarUturn = app.getAppSettingInfo().m_nTruck_LineInfo;
                m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;
                if (app.getAppSettingInfo().m_bHighwayMode) {
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                // The list is cleared first because m_RouteParam is reused, and otherwise
                // positions would accumulate across calls.
                m_RouteParam.posList.clear();
                m_RouteParam.posList.addAll(app.getM_PosList());

                m_RouteParam.poiidList.clear();
                RoutePoi startPoi = new RoutePoi();
                RoutePoi endPoi = new RoutePoi();

                startPoi.rpOption = 0;
                // The start POI always uses id "0". Only the destination carries a real POI id.
                startPoi.strPoiID = "0";
                endPoi.rpOption = 0;
                endPoi.strPoiID = info.id;

                m_RouteParam.poiidList.add(startPoi);
                m_RouteParam.poiidList.add(endPoi);

                xCoords[0] = info.startX;
                yCoords[0] = info.startY;
                xCoords[1] = info.endX;
                yCoords[1] = info.endY;
                pointNames[0] = info.startName;
                pointNames[1] = info.endName;

                m_RouteParam.m_nSpecialOption = info.m_nSpecialOption;

                // This call receives the raw info values, not the adjusted reqType, angle or
                // searchOption held in m_RouteParam.
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, info.reqType,
                        info.directionOption, info.angle, info.m_nDefaultLanguage, info.m_nServiceType, info.searchOption, routeResult);
                //네트워크/오프라인체크
                if (FatosBuildConfig.buildLohimHybridMode) {
                    // Hybrid mode always requires the offline DB, and reports 1001 when it is
                    // absent.
                    if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                        routeListener.onErrorCode(1001);
                        return;
                    } else {
                        useLocalDb = true;
                    }
                } else {
                    // Mode 0 prefers the network and falls back to the offline DB, otherwise
                    // reporting 1002. Mode 1 is always online. Mode 2 is offline only. Any other
                    // value leaves useLocalDb as set by the previous request.
                    switch (app.getAppSettingInfo().m_nRouteComm) {
                        case 0:
                            if (AMapUtil.checkNetworkStatus(context, false) == 0) {
                                if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                    routeListener.onErrorCode(1002);
                                    return;
                                } else {
                                    useLocalDb = true;
                                }
                            } else {
                                useLocalDb = false;
                            }
                            break;
                        case 1:
                            useLocalDb = false;
                            break;
                        case 2:
                            if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                routeListener.onErrorCode(1001);
                                return;
                            } else {
                                useLocalDb = true;
                            }
                            break;
                    }
                }
                //서비스타입설정
                switch (app.getAppSettingInfo().m_nAutoLabRouteOption) {
                    case 0:
                        m_RouteParam.ServiceType = 12;
                        break;
                    case 1:
                        m_RouteParam.ServiceType = 11;
                        break;
                    case 2:
                        m_RouteParam.ServiceType = 2;
                        break;
                    case 3:
                        m_RouteParam.ServiceType = 3;
                        break;
                    case 4:
                        m_RouteParam.ServiceType = 25;
                        break;
                    case 6:
                        m_RouteParam.ServiceType = 14;
                        break;
                }

                //경유지 전체 경로 탐색
                if (app.getRoutePathInfo().m_nServiceType == 9) {
                    if (m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2) {
                        m_RouteParam.ServiceType = 11;
                    }
                }

                if (useLocalDb) {
                    // The block below for route path service types 34, 26, 48 and 49 can still
                    // replace this value when the offline DB is used.
                    m_RouteParam.ServiceType = 1;
                }

                if (app.getRoutePathInfo().m_nServiceType == 34) {
                    if (app.getAppSettingInfo().m_nRPType == 0) {
                        m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 1) {
                        m_RouteParam.ServiceType = 26;
                    } else if (app.getAppSettingInfo().m_nRPType == 2) {
                        m_RouteParam.ServiceType = 26;
                    }
                } else if (app.getRoutePathInfo().m_nServiceType == 26
                        || app.getRoutePathInfo().m_nServiceType == 48
                        || app.getRoutePathInfo().m_nServiceType == 49) {
                    if (app.getAppSettingInfo().m_nRPType == 0) {
                        m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 1) {
                        m_RouteParam.ServiceType = 25;
                    } else if (app.getAppSettingInfo().m_nRPType == 2) {
                        m_RouteParam.ServiceType = 25;
                    }
                }

                // The final service type and DB choice are recorded before the request is sent.
                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                //경로탐색요청
                int ret = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
                // The native call returns 1 on success. Any other value is passed to the listener
                // unchanged as the error code.
                if (ret != 1) {
                    routeListener.onErrorCode(ret);
                }
            }
        }.start();
    }
    /**
     * ONEMAP 길안내시작-Continue Route
     * @param buildKey      传给本地路线请求的键
     * @param info          路线请求参数
     * @param listener      路线回调
     * 
     */
    public void findPathDataVol2reContinueRouteforOnemap(String buildKey, final PathPointInfo info, ANaviApplication.RouteListenerCallback listener) {

        new Thread() {
            @Override
            public void run() {
                // Unlike findPathDataVol2forVia, the ONEMAP requests cancel an active route for
                // every reqType.
                if (NativeNavi.nativeIsRoute()) {
                    //取消路径
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }


                // Only reqType 0 clears the previous goal before the new request.
                if (info.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                // 매개변수 설정
                updateRouteParamOneMap(info);

                // 경로 탐색
                int ret = NativeNavi.nativeRequestRouteOnemap(buildKey, m_RouteParam);
                // A return value other than 1 is forwarded as the error code. A successful result
                // is expected to arrive through the listener registered above.
                if (ret != 1) {
                    routeListener.onErrorCode(ret);
                }


            }
        }.start();
    }

    /**
     * ONEMAP 길찾기-Reroute
     * @param buildKey      传给本地路线请求的键
     * @param info          路线请求参数
     * @param listener      路线回调
     * 
     */

    public void findPathDataVol2reRouteforOnemap(String buildKey, final PathPointInfo info, ANaviApplication.RouteListenerCallback listener) {

        new Thread() {
            @Override
            public void run() {
                if (NativeNavi.nativeIsRoute()) {
                    //取消路径
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }

                if (info.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                // 매개변수 설정
                updateRouteParamOneMap(info);

                int ret = NativeNavi.nativeRequestRouteOnemap(buildKey, m_RouteParam);
                if (ret != 1) {
                    routeListener.onErrorCode(ret);
                }
            }
        }.start();
    }

}
