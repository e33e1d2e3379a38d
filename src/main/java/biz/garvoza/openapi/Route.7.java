package biz.garvoza.openapi;

import android.content.Context;
import android.text.TextUtils;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePoi;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.openapi.common.PathPointInfo;

/**
 * Builds route parameters from a PathPointInfo and the app settings, then asks the native engine
 * for a route. The coordinate and name arrays always hold exactly two points, start then goal.
 */
public class Route {
    private int routeMode = 2;

    private double[] xCoords = new double[2];
    private double[] yCoords = new double[2];
    private String[] pointNames = new String[2];

    private RouteResult routeResult = new RouteResult();

    private ANaviApplication app;
    private Context context = null;
    public RouteParam m_RouteParam = new RouteParam();

    private ANaviApplication.RouteListenerCallback routeListener;
    private boolean useLocalDb = false;

    private class RouteHolder {
        private PoiSearchData data;
    }

    private class RouteQuery {
        private String keyword;
        private String coordinates;
        private String rpFlag;

        @Override
        public String toString() {
            return "keyword = " + keyword + " coordinates = " + coordinates
                    + " rpFlag = " + rpFlag;
        }
    }

    public void findPathDataVol3(final PathPointInfo pathInfo, final ANaviApplication.RouteListenerCallback listener) {
        // All of the work runs on a new thread, so listener callbacks from this method arrive off
        // the caller's thread.
        new Thread() {
            @Override
            public void run() {
                // Request type 2 leaves an active route and its simulation running; any other type
                // cancels them and resets the selected route index to 0 first.
                if (NativeNavi.nativeIsRoute() && pathInfo.reqType != 2) {
                    app.setM_nSelRouteIdx(0);

                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }

                if (pathInfo.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                // The listener is stored before any check that can fail, because every early error
                // is reported through routeListener.
                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                // Request type 4 reaches the native parameters as 0, but it still takes the
                // single-option branch below because that test reads pathInfo.reqType.
                m_RouteParam.reqType = pathInfo.reqType == 4 ? 0 : pathInfo.reqType;
                // Writing back into pathInfo matters because nativeSetRouteParam later reads
                // pathInfo.directionOption, so service types 48 and 49 send 0 there too.
                if (app.getRoutePathInfo().m_nServiceType == 49) {
                    pathInfo.directionOption = 0;
                } else if (app.getRoutePathInfo().m_nServiceType == 48) {
                    pathInfo.directionOption = 0;
                }
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;

                // When the start is not a POI position, angle -1 replaces the caller's angle.
                if (app.m_bStartPoiPosition == false) {
                    m_RouteParam.angle = -1;
                }

                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;

                m_RouteParam.searchOption = pathInfo.searchOption;
                String strFeeOption = "";
                int nOption = 0;
                // Types 2 and 4 expect one option bit. An unlisted value, including 0, falls back
                // to index 0 of the settings tables.
                if (pathInfo.reqType == 2 || pathInfo.reqType == 4) {
                    // map the single search option bit to its index in the settings tables
                    switch (pathInfo.searchOption) {
                        case 2:
                            nOption = 1;
                            break;
                        case 4:
                            nOption = 2;
                            break;
                        case 8:
                            nOption = 3;
                            break;
                        case 16:
                            nOption = 4;
                            break;
                        case 32:
                            nOption = 5;
                            break;
                        case 256:
                            nOption = 6;
                            break;
                        default:
                            break;
                    }

                    // This branch replaces searchOption. The loop below adds onto it instead,
                    // which starts from pathInfo.searchOption (0 in auto mode), and in non-auto
                    // mode leaves it unchanged.
                    m_RouteParam.searchOption = app.getAppSettingInfo().m_arRouteOption[nOption];
                    // Fee options are joined as text and parsed once, e.g. "1", "0", "2" give
                    // "102", which is 102. A leading "0" is lost, so "0", "1" gives 1.
                    strFeeOption += app.getAppSettingInfo().m_arFeeOption[nOption];

                    app.m_arSelectRouteOption[0] = app.getAppSettingInfo().m_arRouteOption[nOption];
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nOption]);
                } else {
                    int nSelected = 0;
                    // nSelected counts the options kept, so the app's selection arrays fill from
                    // index 0 with at most 7 entries.
                    for (nOption = 0; nOption < 7; nOption++) {
                        if (pathInfo.searchOption == 0) {//auto
                            if (app.getAppSettingInfo().m_arRouteOptionEnable[nOption]) {
                                m_RouteParam.searchOption += app.getAppSettingInfo().m_arRouteOption[nOption];
                                strFeeOption += app.getAppSettingInfo().m_arFeeOption[nOption];

                                app.m_arSelectRouteOption[nSelected] = app.getAppSettingInfo().m_arRouteOption[nOption];
                                app.m_arSelectRouteFeeOption[nSelected++] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nOption]);
                            }
                        } else {
                            if ((pathInfo.searchOption & app.getAppSettingInfo().m_arRouteOption[nOption]) != 0) {
                                strFeeOption += app.getAppSettingInfo().m_arFeeOption[nOption];

                                app.m_arSelectRouteOption[nSelected] = app.getAppSettingInfo().m_arRouteOption[nOption];
                                app.m_arSelectRouteFeeOption[nSelected++] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nOption]);
                            }
                        }
                    }
                }

                // If no option matched, feeOption keeps whatever value m_RouteParam already held.
                if (!TextUtils.isEmpty(strFeeOption)) {
                    m_RouteParam.feeOption = Integer.parseInt(strFeeOption);
                }
                m_RouteParam.carType = app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass = 0;

                // Settings hold tenths as decimals, so the value is scaled by 10 and truncated,
                // e.g. 4.55 becomes 45.
                m_RouteParam.m_nCarWeight = (int) (app.getAppSettingInfo().m_nTruck_Weight_total * 10.0);
                m_RouteParam.m_nCarHeight = (int) (app.getAppSettingInfo().m_nTruck_Height * 10.0);
                m_RouteParam.m_nCarLength = 0;

                m_RouteParam.m_nCarUturn = app.getAppSettingInfo().m_nTruck_LineInfo;
                m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;

                m_RouteParam.hipass = 0;
                if (app.getAppSettingInfo().m_bHighwayMode) {
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                m_RouteParam.posList.clear();
                app.getM_PosList().clear();
                RoutePosition startPos = new RoutePosition();
                RoutePosition endPos = new RoutePosition();

                double xy[] = new double[2];
                double endXy[] = new double[2];

                xy[0] = startPos.x = pathInfo.startX;
                xy[1] = startPos.y = pathInfo.startY;
                startPos.name = pathInfo.startName;
                startPos.bDir = true;
                startPos.nFloor = pathInfo.sfloor;
                startPos.nPoiID = 0;
                startPos.nPosKind = 0;

                endXy[0] = endPos.x = pathInfo.endX;
                endXy[1] = endPos.y = pathInfo.endY;
                endPos.name = pathInfo.endName;
                endPos.bDir = true;
                endPos.nFloor = pathInfo.gfloor;
                endPos.nPoiID = 0;
                endPos.nPosKind = 1;
                endPos.addr = AMapPositionManager.getGoalAddrName();

                // start and goal too close together
                if (NativeNavi.nativeMapGetDist(xy, endXy) < 30) {
                    routeListener.onErrorCode(-5);
                    return;
                }

                m_RouteParam.posList.add(startPos);
                m_RouteParam.posList.add(endPos);
                app.getM_PosList().addAll(m_RouteParam.posList);
                m_RouteParam.poiidList.clear();
                RoutePoi startRoutePoi = new RoutePoi();
                startRoutePoi.rpOption = 0;
                // The start always uses POI id "0". Only the goal carries the caller's id.
                startRoutePoi.strPoiID = "0";
                RoutePoi endRoutePoi = new RoutePoi();
                endRoutePoi.rpOption = 0;
                endRoutePoi.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(startRoutePoi);
                m_RouteParam.poiidList.add(endRoutePoi);

                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;

                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;

                m_RouteParam.m_nSpecialOption = pathInfo.m_nSpecialOption;

                // The native call gets the raw pathInfo.searchOption, not the value computed into
                // m_RouteParam.
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords,
                        pointNames, pathInfo.reqType, pathInfo.directionOption,
                        pathInfo.angle, pathInfo.m_nDefaultLanguage,
                        PathPointInfo.m_nServiceType, pathInfo.searchOption,
                        routeResult);

                // In hybrid builds the local part DB must exist, and no network check is made.
                if (FatosBuildConfig.buildLohimHybridMode) {
                    if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath()) == false) {
                        routeListener.onErrorCode(1001);
                        return;
                    }
                    useLocalDb = true;
                } else {
                    // Route comm 0 uses the local DB only when the network check returns 0. Mode 1
                    // always uses the server. Mode 2 always needs the local DB. Any other value
                    // keeps useLocalDb from the previous call, because it is a field.
                    switch (app.getAppSettingInfo().m_nRouteComm) {
                        case 0:
                            int nNetworkCheck = AMapUtil.checkNetworkStatus(context, false);

                            if (nNetworkCheck == 0) {
                                if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath()) == false) {
                                    routeListener.onErrorCode(1002);
                                    return;
                                }
                                useLocalDb = true;
                                break;
                            }

                            useLocalDb = false;
                            break;
                        case 1:
                            useLocalDb = false;
                            break;
                        case 2:
                            if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath()) == false) {
                                routeListener.onErrorCode(1001);
                                return;
                            }
                            useLocalDb = true;
                            break;
                        default:
                            break;
                    }
                }

                // Unlisted values, such as 5, keep the ServiceType copied from PathPointInfo
                // above.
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

                // The overrides run in order and later ones win. The local-DB check below
                // overrides them all.
                if (app.getRoutePathInfo().m_nServiceType == 9
                        && (m_RouteParam.ServiceType == 12
                        || m_RouteParam.ServiceType == 2)) {
                    m_RouteParam.ServiceType = 11;
                }

                if (app.getRoutePathInfo().m_nServiceType == 34) {
                    if (app.getAppSettingInfo().m_nRPType == 0) {
                        m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 1) {
                        m_RouteParam.ServiceType = 26;
                    } else if (app.getAppSettingInfo().m_nRPType == 2){
						m_RouteParam.ServiceType = 26;
					}
                } else if (app.getRoutePathInfo().m_nServiceType == 26
                        || app.getRoutePathInfo().m_nServiceType == 48
                        || app.getRoutePathInfo().m_nServiceType == 49) {
                    if (app.getAppSettingInfo().m_nRPType == 0) {
                        m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 1) {
						m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 2) {
                        m_RouteParam.ServiceType = 2;
                    }
                }

                if (useLocalDb) {
                    m_RouteParam.ServiceType = 1;
                }

                // This records the final service type and DB choice before the request is sent.
                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                int requestResult = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
                // Only a result other than 1 produces a callback here, and it is passed on as the
                // error code.
                if (requestResult != 1) {
					routeListener.onErrorCode(requestResult);
                }

            }
        }.start();
    }

}
