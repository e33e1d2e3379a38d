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

/**
 * Builds a RouteParam from PathPointInfo and the app settings, then asks NativeNavi for a route on
 * a new worker thread. The param object, coordinate arrays and useLocalDb are fields, so each call
 * starts from the values the previous call left behind.
 */
public class Route {

    private ANaviApplication app;
    private int routeMode = 2;
    private double[] xCoords = new double[2];
    private double[] yCoords = new double[2];
    private String[] pointNames = new String[2];
    private RouteResult routeResult = new RouteResult();
    private Context context = null;
    public RouteParam m_RouteParam = new RouteParam();
    private ANaviApplication.RouteListenerCallback routeListener;
    private boolean useLocalDb = false;

    private class RouteQuery{
        private String keyword = null;
        private String coordinates = null;
        private String rpFlag = null;

        @Override
        public String toString() {
            return "keyword = " + keyword + " coordinates = " + coordinates + " rpFlag = " + rpFlag;
        }
    }

    private class RouteHolder{
        private PoiSearchData data = null;
    }

    /**
     * 설정 정보에 따라 경로 옵션을 구성하여 길찾기를 요청한다.
     *
     * @param input 길찾기 입력 정보 (Vol2)
     * @param listener 경로 결과 콜백
     */
    public void findPathDataVol2_Only(final PathPointInfo input, final ANaviApplication.RouteListenerCallback listener) {
        // Everything below runs on this worker thread, including every routeListener.onErrorCode
        // call.
        new Thread() {
            @Override
            public void run() {
                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                // In RouteParam, reqType 4 is sent as 0. The raw input.reqType still goes to
                // nativeSetRouteParam and decides the single-option branch below.
                m_RouteParam.reqType = (input.reqType == 4) ? 0 : input.reqType;
                m_RouteParam.directionOption = input.directionOption;
                m_RouteParam.angle = input.angle;
                // The start-POI flag replaces the angle only in RouteParam. nativeSetRouteParam
                // still gets input.angle.
                if(app.m_bStartPoiPosition)
                    m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = input.m_nDefaultLanguage;
                m_RouteParam.ServiceType 	= PathPointInfo.m_nServiceType;
                m_RouteParam.speed        	= input.speed;
                m_RouteParam.searchOption 	= input.searchOption;

                // This reads the app's route path info, not the static
                // PathPointInfo.m_nServiceType used above. For service type 9 it overwrites the
                // stored enable flags, which leaves options 0, 1 and 4 on. The change stays in the
                // settings after this call.
                if(app.getRoutePathInfo().m_nServiceType == 9) {
                    if (!FatosBuildConfig.buildFATOSauto) {
                        app.getAppSettingInfo().m_arRouteOptionEnable[0] = true;
                        app.getAppSettingInfo().m_arRouteOptionEnable[1] = true;
                        app.getAppSettingInfo().m_arRouteOptionEnable[2] = false;
                        app.getAppSettingInfo().m_arRouteOptionEnable[3] = false;
                        app.getAppSettingInfo().m_arRouteOptionEnable[4] = true;
                        app.getAppSettingInfo().m_arRouteOptionEnable[5] = false;
                        app.getAppSettingInfo().m_arRouteOptionEnable[6] = false;
                    }
                }

                // The fee option strings of the chosen options are joined and then parsed as one
                // number. For example, "1", "0" and "1" become "101", so feeOption is 101. If
                // nothing is chosen, the string stays empty and Integer.parseInt throws.
                String routeFeeArrayOption = "";
                int tmpidx=0, tmpnum=0;
                // For reqType 2 and 4 only one option is used. For other types, every enabled
                // option is added on top of input.searchOption.
                if(input.reqType != 2 && input.reqType != 4) {
                    for(int i=0;i<7;i++) {
                        if(app.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                            m_RouteParam.searchOption = m_RouteParam.searchOption + app.getAppSettingInfo().m_arRouteOption[i];
                            routeFeeArrayOption += app.getAppSettingInfo().m_arFeeOption[i];
                            app.m_arSelectRouteOption[tmpidx] = app.getAppSettingInfo().m_arRouteOption[i];
                            app.m_arSelectRouteFeeOption[tmpidx] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
                            tmpidx++;
                        }
                    }
                } else {
                    // Maps single flag values 1, 2, 4, 8, 16, 32 and 256 to setting indexes 0 to
                    // 6. Any other value leaves tmpnum at 0.
                    switch (input.searchOption) {
                        case 1:
                            tmpnum = 0;
                            break;
                        case 2:
                            tmpnum = 1;
                            break;
                        case 4:
                            tmpnum = 2;
                            break;
                        case 8:
                            tmpnum = 3;
                            break;
                        case 16:
                            tmpnum = 4;
                            break;
                        case 32:
                            tmpnum = 5;
                            break;
                        case 256:
                            tmpnum = 6;
                            break;
                    }
                    //searchOption은 1개만 사용하지만 여기서도 m_RouteParam search option을 가지고 가야함.
                    m_RouteParam.searchOption = app.getAppSettingInfo().m_arRouteOption[tmpnum];
                    routeFeeArrayOption = app.getAppSettingInfo().m_arFeeOption[tmpnum];
                    app.m_arSelectRouteOption[0] = app.getAppSettingInfo().m_arRouteOption[tmpnum];
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[tmpnum]);
                }

                // Throws NumberFormatException if a fee option string is not numeric.
                m_RouteParam.feeOption    	= Integer.parseInt(routeFeeArrayOption);
                m_RouteParam.carType      	= app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo      	= app.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass       	= 0; // 기본 모드는 무조건 하이패스가 아니다.
                // Truck weight and height are sent in tenths and truncated. For example, 2.55
                // becomes 25.
                m_RouteParam.m_nCarWeight 	= (int) (app.getAppSettingInfo().m_nTruck_Weight_total * 10.0);
                m_RouteParam.m_nCarHeight 	= (int)(app.getAppSettingInfo().m_nTruck_Height * 10.0);
                m_RouteParam.m_nCarLength 	= 0;
                m_RouteParam.m_nCarUturn  	= app.getAppSettingInfo().m_nTruck_LineInfo;

                m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;

                // Highway mode overrides the hipass default of 0 set above.
                if(app.getAppSettingInfo().m_bHighwayMode){
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                m_RouteParam.posList.clear();

                // In this method, waypoints come from the app's position list, not from input's
                // start and end.
                m_RouteParam.posList.addAll(app.getM_PosList());
                m_RouteParam.poiidList.clear();
                RoutePoi Start = new RoutePoi();
                Start.rpOption = 0;
                // The start uses POI id "0". Only the goal carries input.id.
                Start.strPoiID = "0";

                RoutePoi Goal = new RoutePoi();
                Goal.rpOption 	= 0;
                Goal.strPoiID	= input.id;

                m_RouteParam.poiidList.add(Start);
                m_RouteParam.poiidList.add(Goal);


                xCoords[0] = input.startX;
                yCoords[0] = input.startY;
                xCoords[1] = input.endX;
                yCoords[1] = input.endY;
                pointNames[0] = input.startName;
                pointNames[1] = input.endName;

                // Gets the raw input values, not the adjusted RouteParam fields set above.
                NativeNavi.nativeSetRouteParam (
                        routeMode,
                        xCoords,
                        yCoords,
                        pointNames,
                        input.reqType,
                        input.directionOption,
                        input.angle,
                        input.m_nDefaultLanguage,
                        PathPointInfo.m_nServiceType,
                        input.searchOption,
                        routeResult);

                // Hybrid mode always needs the local part DB and sends 1001 without it.
                if (FatosBuildConfig.buildLohimHybridMode) {
                    if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())){
                        // 지도가 없으므로 길찾기 불가
                        routeListener.onErrorCode(1001);
                        return;
                    }
                    useLocalDb = true;

                } else {
                    // 롬모드 사용여부에 따른 온오프 라인 설정
                    switch (app.getAppSettingInfo().m_nRouteComm) {
                        // 0 picks offline routing only when there is no network, and then needs
                        // the local DB (1002 if it is missing). 1 is always online. 2 always needs
                        // the local DB (1001). Any other value keeps useLocalDb from the previous
                        // call.
                        case 0:
                            // locmode를 사용하는 경우 네트워크 상태를 검사하여 결정한다.
                            int m_nNetworkingState = AMapUtil.checkNetworkStatus(context, false);
                            // 현재 인터넷 접속이 불가능한 상태이다.
                            if (m_nNetworkingState == 0) {
                                // 이때 롬이 설정되어 있지 않은 경우는 길찾기를 사용할수 없다.
                                if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                    routeListener.onErrorCode(1002);
                                    return;
                                }
                                useLocalDb = true;
                            } else
                                useLocalDb = false;
                            break;
                        case 1:
                            useLocalDb = false;
                            break;
                        case 2:
                            if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                routeListener.onErrorCode(1001);
                                return;
                            }
                            useLocalDb = true;
                            break;
                    }
                }

                // The ServiceType steps run in this order, each able to override the one before:
                // the route option mapping, the type-9 remap, the local-DB value 1, and then the
                // override for service types 34, 26, 48 and 49. An unlisted option keeps
                // PathPointInfo.m_nServiceType.
                switch(app.getAppSettingInfo().m_nAutoLabRouteOption){
                    case 0:	m_RouteParam.ServiceType = 12;	break;
                    case 1:	m_RouteParam.ServiceType = 11;	break;
                    case 2:	m_RouteParam.ServiceType = 2;	break;
                    case 3:	m_RouteParam.ServiceType = 3;	break;
                    case 4:	m_RouteParam.ServiceType = 25;	break;
                    case 6:	m_RouteParam.ServiceType = 14;	break;
                }
                if(app.getRoutePathInfo().m_nServiceType == 9) {
                    if (m_RouteParam.ServiceType == 12
                            || m_RouteParam.ServiceType == 2) {

                        m_RouteParam.ServiceType = 11;                    }
                }

                if(useLocalDb){
                    m_RouteParam.ServiceType = 1;
                }

                // This runs after the local-DB step, so for these service types ServiceType is
                // replaced even when useLocalDb is true.
                if(app.getRoutePathInfo().m_nServiceType == 34){
                    if(app.getAppSettingInfo().m_nRPType == 0){
                        m_RouteParam.ServiceType = 2;
                    }
                    else if(app.getAppSettingInfo().m_nRPType == 1){
                        m_RouteParam.ServiceType = 26;
                    }
                    else if(app.getAppSettingInfo().m_nRPType == 2){
                        m_RouteParam.ServiceType = 26;
                    }
                }
                else if(app.getRoutePathInfo().m_nServiceType == 26
                        || app.getRoutePathInfo().m_nServiceType == 48
                        || app.getRoutePathInfo().m_nServiceType == 49){
                    if(app.getAppSettingInfo().m_nRPType == 0){
                        m_RouteParam.ServiceType = 2;
                    }
                    else if(app.getAppSettingInfo().m_nRPType == 1){
                        m_RouteParam.ServiceType = 25;
                    }
                    else if(app.getAppSettingInfo().m_nRPType == 2){
                        m_RouteParam.ServiceType = 25;
                    }
                }

                // Stores the final ServiceType and DB choice before the request is made.
                app.setM_nLastRpResult( m_RouteParam.ServiceType, useLocalDb);

                // Only 1 counts as success. Any other result goes to the listener unchanged,
                // beside the 1001, 1002 and -5 codes raised in this class.
                int res = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
                if(res != 1){
                    routeListener.onErrorCode(res);  //  경로 요청 실패시 에러 코드 연동
                }
            }
        }.start();
    }

    /**
     * 출발지와 도착지만으로 길찾기를 요청한다. 두 지점의 거리가 30 미만이면 -5 에러를 전달한다.
     *
     * @param input 길찾기 입력 정보 (Vol2)
     * @param listener 경로 결과 콜백
     */
    public void findPathDataVol2_center(final PathPointInfo input, final ANaviApplication.RouteListenerCallback listener) {
        new Thread() {
            @Override
            public void run() {

                // 진행 중인 경로가 있으면 취소하고 도착 처리한다.
                if(NativeNavi.nativeIsRoute())
                {
                    // A route that is still running is cancelled and treated as arrived before the
                    // new request is built.
                    NativeNavi.nativeCancelRoute();
                    app.ArriveGoalVol2(context);
                }
                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                // Unlike findPathDataVol2_Only, reqType 4 is passed through as is.
                m_RouteParam.reqType = input.reqType;
                m_RouteParam.directionOption = input.directionOption;
                m_RouteParam.angle = input.angle;
                if(app.m_bStartPoiPosition)
                    m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = input.m_nDefaultLanguage;

                m_RouteParam.ServiceType    = PathPointInfo.m_nServiceType;
                m_RouteParam.speed          = input.speed;
                // Starts from 0, so only the enabled setting options make up searchOption.
                // input.searchOption reaches only nativeSetRouteParam.
                m_RouteParam.searchOption   = 0;

                String routeFeeArrayOption = "";
                int tmpidx = 0;
                for(int i=0;i<7;i++) {
                    if(app.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                        m_RouteParam.searchOption = m_RouteParam.searchOption + app.getAppSettingInfo().m_arRouteOption[i];
                        routeFeeArrayOption += app.getAppSettingInfo().m_arFeeOption[i];
                        app.m_arSelectRouteOption[tmpidx] = app.getAppSettingInfo().m_arRouteOption[i];
                        app.m_arSelectRouteFeeOption[tmpidx] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
                        tmpidx++;
                    }
                }

                // Needs at least one enabled option, for the same parseInt reason as in
                // findPathDataVol2_Only.
                m_RouteParam.feeOption    	= Integer.parseInt(routeFeeArrayOption);
                m_RouteParam.carType      	= app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo      	= app.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass       	= 0; // 기본 모드는 무조건 하이패스가 아니다.

                if(app.getAppSettingInfo().m_bHighwayMode){
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                // Waypoints here are only input's start and end, not the app's position list.
                m_RouteParam.posList.clear();
                double [] startPoint = new double[2];
                double [] endPoint = new double[2];

                RoutePosition poiStartGoal = new RoutePosition();
                RoutePosition poiEndGoal   = new RoutePosition();

                startPoint[0] = poiStartGoal.x = input.startX;
                startPoint[1] = poiStartGoal.y = input.startY;
                poiStartGoal.name = input.startName;

                endPoint[0] = poiEndGoal.x = input.endX;
                endPoint[1] = poiEndGoal.y = input.endY;
                poiEndGoal.name   = input.endName;

                int  distance = NativeNavi.nativeMapGetDist(startPoint, endPoint);
                // Returns before the positions are added, so posList stays empty after a -5. The
                // listener has already been registered.
                if   (distance < 30){
                    routeListener.onErrorCode(-5);
                    return;
                }

                m_RouteParam.posList.add(poiStartGoal);
                m_RouteParam.posList.add(poiEndGoal);

                m_RouteParam.poiidList.clear();
                RoutePoi Start = new RoutePoi();
                Start.rpOption = 0;
                Start.strPoiID = "0";

                RoutePoi Goal = new RoutePoi();
                Goal.rpOption = 0;
                Goal.strPoiID = input.id;

                m_RouteParam.poiidList.add(Start);
                m_RouteParam.poiidList.add(Goal);

                xCoords[0] = input.startX;
                yCoords[0] = input.startY;
                xCoords[1] = input.endX;
                yCoords[1] = input.endY;
                pointNames[0] = input.startName;
                pointNames[1] = input.endName;
                NativeNavi.nativeSetRouteParam (
                        routeMode,
                        xCoords,
                        yCoords,
                        pointNames,
                        input.reqType,
                        input.directionOption,
                        input.angle,
                        input.m_nDefaultLanguage,
                        PathPointInfo.m_nServiceType,
                        input.searchOption,
                        routeResult);

                // Always online. No DB check is made, and ServiceType keeps
                // PathPointInfo.m_nServiceType with no remapping.
                useLocalDb = false;

                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                int res = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);

                if(res != 1){
                    routeListener.onErrorCode(res);  //  경로 요청 실패시 에러 코드 연동
                }
            }
        }.start();
    }
}
