package biz.garvoza.openapi;

import static biz.garvoza.newanavi.ANaviApplication.getAppSettingInfo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePoi;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.openapi.common.PathPointInfo;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;
import org.json.JSONObject;

public class Route {
    private static String baseUri;
    private static String routeSearchUrl;
    private static String fatosCarPathUrl;
    private static String tmapCarPath1Url;
    private static String tmapCarPath2Url;
    private static String tmapPedestrianPathUrl;
    private static String tmapBicyclePathUrl;
    private static String tmapCarPath1MultiLanguageUrl;
    private static String naverCarPathUrl;
    private static String googleCarPathUrl;
    private static String format;

    private RouteHandler handler;
    private ANaviApplication.RouteListenerCallback routeListener;
    private int routeMode = 2;
    private double[] xCoords = new double[2];
    private double[] yCoords = new double[2];
    private String[] pointNames = new String[2];
    private RouteResult routeResult = new RouteResult();
    private Context context = null;

    /**
     * This selects the endpoint used by findPathData_LGD in online mode.
     */
    public enum Type {
        FATOS_CAR_PATH, TMAP_CAR_PATH1, TMAP_CAR_PATH2, TMAP_PEDESTRIAN_PATH, TMAP_BICYCLE_PATH, TMAP_CAR_PATH1_MUTILANGUAGE,
        NAVER_CAR_PATH,
        GOOGLE_CAR_PATH
    }

    public RouteParam m_RouteParam = new RouteParam();
    private boolean useLocalDb = false;
    private ANaviApplication app;

    public void findPathData_LGD(final PathPointInfo PathPos, ANaviApplication.RouteListenerCallback listener){

        Thread findPathDataThread = new Thread() {
            @Override
            public void run() {

                // Index 0 holds the start point and index 1 the end. The arrays always have
                // exactly two entries.
                xCoords[0] = PathPos.startX; // 시작 X좌표
                yCoords[0] = PathPos.startY; // 시작 Y좌표
                xCoords[1] = PathPos.endX;   // 끝 X좌표
                yCoords[1] = PathPos.endY;   // 끝 Y좌표
                pointNames[0] = PathPos.startName;
                pointNames[1] = PathPos.endName;

                // 7. 경로 탐색 api 호출하기
                ByteArrayOutputStream bos = null;
                // The native side gets the same inputs in both modes. Offline, nativeRoute below
                // repeats them and computes the route locally.
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, PathPos.reqType, PathPos.directionOption, PathPos.angle, PathPos.m_nDefaultLanguage, PathPointInfo.m_nServiceType, PathPos.searchOption, routeResult);

                if (FatosBuildConfig.OnOffLineMode == FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE) {

                    Type rpType = PathPos.getRpType();
                    // FATOS and TMAP types return bytes from fetchPbfData. NAVER and GOOGLE return
                    // JSON text from requestJson, copied into a stream so the listener gets one
                    // type.
                    if(Type.FATOS_CAR_PATH == rpType) {

                        String urlString = fatosCarPathUrl;
                        try {

                            JSONObject httpBody = PathPos.getPathInfoParams();
                            bos = fetchPbfData(urlString, httpBody,"findPathData");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if(Type.NAVER_CAR_PATH == rpType) {

                        String urlString = naverCarPathUrl;

                        try {

                            JSONObject httpBody = PathPos.getPathInfoParams();

                            String routeJson = requestJson(urlString, httpBody,"findPathData");
                            // getBytes uses the platform default charset, which is UTF-8 on
                            // Android.
                            byte[] bytes = routeJson.getBytes();
                            bos = new ByteArrayOutputStream(bytes.length);
                            bos.write(bytes, 0, bytes.length);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if(Type.GOOGLE_CAR_PATH == rpType) {

                        String urlString = googleCarPathUrl;

                        try {

                            JSONObject httpBody = PathPos.getPathInfoParams();

                            String routeJson = requestJson(urlString, httpBody,"findPathData");
                            byte[] bytes = routeJson.getBytes();
                            bos = new ByteArrayOutputStream(bytes.length);
                            bos.write(bytes, 0, bytes.length);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if(Type.TMAP_CAR_PATH2 == rpType) {

                        String urlString = tmapCarPath2Url;

                        try {
                            JSONObject httpBody = PathPos.getPathInfoParams();

                            bos = fetchPbfData(urlString, httpBody,"findPathData");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // A type not matched below leaves urlString null.
                        String urlString = null;
                        if(Type.TMAP_CAR_PATH1 == rpType) {
                            urlString = tmapCarPath1Url;
                        } else if(Type.TMAP_CAR_PATH1_MUTILANGUAGE == rpType) {
                            urlString = tmapCarPath1MultiLanguageUrl;
                        } else if(Type.TMAP_PEDESTRIAN_PATH == rpType) {
                            urlString = tmapPedestrianPathUrl;
                        } else if(Type.TMAP_BICYCLE_PATH == rpType) {
                            urlString = tmapBicyclePathUrl;
                        }

                        try {

                            JSONObject httpBody = PathPos.getPathInfoParams();
                            bos = fetchPbfData(urlString, httpBody,"findPathData");

                        } catch (Exception e) {
                        }
                    }

                    // A reqType of 0 while trip saving is in progress finishes the current trip
                    // before the new route data is delivered.
                    if (PathPos.reqType == 0 && ANaviApplication.m_bSaveTripInfoProgress == true) {
                        // Trip End & Close
                        if (ANaviApplication.m_TripHandle != -1) {
                            //Route Trip Session End
                            NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
                            //Route Trip Session Close
                            NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
                            // update sessionhandle
                            ANaviApplication.m_TripHandle = -1;

                            //Save before init & end
                            app.saveTrip();

                            tripUserData tripUserDataClass = new tripUserData();
                            StringBuffer retString = new StringBuffer("");
                            int[] nSize = new int[1];
                            NativeNavi.nativeGetTripUserData(app.getCurTripFilePath() + app.getCurTripFileName(), retString, nSize);

                            Gson gson = new Gson();
                            String Str_userdata = retString.toString().trim();
                            JsonReader tr = new JsonReader(new StringReader(Str_userdata));
                            tr.setLenient(true);
                            tripUserDataClass = gson.fromJson(tr, tripUserData.class);

                            // This is the elapsed time since the stored trip start, in whole
                            // seconds, rounded down. For example, 90,500 ms becomes 90.
                            int nRealTotalTime = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - tripUserDataClass.getM_lStartTime());

                            // nSize[0] is filled by nativeGetTripUserData above and stored as the
                            // real total distance.
                            tripUserDataClass.setM_nRealTotalDist(nSize[0]);
                            tripUserDataClass.setM_nRealTotalTime(nRealTotalTime);
                            tripUserDataClass.setM_lGoalTime(System.currentTimeMillis());

                            //Route Trip Session Set Start/Dest
                            tripUserDataClass.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
                            tripUserDataClass.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
                            tripUserDataClass.setM_fDestLonX(AMapPositionManager.getDestLongX());
                            tripUserDataClass.setM_fDestLatY(AMapPositionManager.getDestLatY());

                            // set destination date
                            SimpleDateFormat arrivedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date DestinationDate = new Date();
                            String arrivedDate = arrivedDateFormat.format(DestinationDate);
                            // set destination time
                            SimpleDateFormat arrivedTimeFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
                            Calendar cal = Calendar.getInstance();
                            String arrivedTime = arrivedTimeFormat.format(cal.getTime());
                            arrivedTime = arrivedTime.replace("AM", "am"); // 04:29 pm
                            arrivedTime = arrivedTime.replace("PM", "pm"); // 04:29 pm

                            tripUserDataClass.setM_strDate(arrivedDate);
                            tripUserDataClass.setM_strGoalTime(arrivedTime);

                            //Route Trip Session Set Tripline color
                            int[] trip_line_col = new int[2];
                            int[] trip_line_col_inactive = new int[2];

                            // The active and inactive trip lines use the same two colours.
                            trip_line_col[0] = Color.argb(255, 186, 240, 0);
                            trip_line_col[1] = Color.argb(255, 0, 0, 0);

                            trip_line_col_inactive[0] = Color.argb(255, 186, 240, 0);
                            trip_line_col_inactive[1] = Color.argb(255, 0, 0, 0);

                            NativeNavi.nativeMapSetTriplineColor(trip_line_col,trip_line_col_inactive);

                            String strTemp = gson.toJson(tripUserDataClass);
                            long lTripHandle = NativeNavi.nativeOpenTripSession(app.getCurTripFilePath() + app.getCurTripFileName());
                            NativeNavi.nativeSaveTripSessionUserData(lTripHandle, strTemp);
                            NativeNavi.nativeCloseTripSession(lTripHandle);
                        }
                    }
                    // 요청 api 리턴 데이터 콜백
                    listener.onRouteData(bos, false);
                    if (ANaviApplication.getAppSettingInfo().m_nLabTest == 1) {
                        // Error code 1 is raised only in lab-test mode, when at least one endpoint
                        // is inside Korea and data was received.
                        if (AMapPositionManager.isKoreaArea(PathPos.startY, PathPos.startX) == false && AMapPositionManager.isKoreaArea(PathPos.endY, PathPos.endX) == false) {

                        } else {
                            if (bos != null && bos.size() > 0) {
                                listener.onErrorCode(1);
                            }
                        }
                    }
                }

                else if (FatosBuildConfig.OnOffLineMode == FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE) {
                    if (NativeNavi.nativeRoute(routeMode, xCoords, yCoords, pointNames, PathPos.reqType, PathPos.directionOption, PathPos.angle, PathPos.m_nDefaultLanguage, PathPointInfo.m_nServiceType, PathPos.searchOption, routeResult)) {

                        // The native result buffer is copied into a fresh stream. bisLocalRp is
                        // passed through in both the success and failure cases.
                        ByteArrayOutputStream os = new ByteArrayOutputStream(routeResult.buffer.length);
                        os.write(routeResult.buffer, 0, routeResult.buffer.length);
                        listener.onRouteData(os, routeResult.bisLocalRp);
                    }
                    else {
                        listener.onRouteData(null, routeResult.bisLocalRp);
                    }
                }
                else {
                    Assert.assertTrue(true);
                }
            }
        };
        findPathDataThread.start();
    }

    public void initRoute() {
        baseUri = FatosBuildConfig.getFatos_Uri();
        routeSearchUrl = "https://api2.sktelecom.com";
        initUrls();
        format = "xml";
        format = "json";

        // The no-argument Handler binds to the calling thread's Looper. initRoute must run on a
        // thread that has one, or the constructor throws.
        handler = new RouteHandler();
        new RouteCallback(handler);
    }
    public void setAutoReRouteforOnemap(int type) {
        // This only takes effect while a route exists. Only ServiceType changes, but the whole
        // parameter set is pushed again.
        if (NativeNavi.nativeIsRoute() == true) {

            m_RouteParam.ServiceType = type;
            // route param을 업데이트
            NativeNavi.nativeUpdateRouteParam(m_RouteParam);
        }
    }

    public void updateRouteParam(final PathPointInfo PathPos) {
        Thread findRouteDataThread = new Thread() {
            @Override
            public void run() {

                // An existing route and simulation are cancelled for every request type except 2.
                if (NativeNavi.nativeIsRoute() == true && PathPos.reqType != 2) {
                    app.setM_nSelRouteIdx(0);
                    // 기존 주행/경로 취소
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }
                if(PathPos.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }
                // 4. AMap 경로 탐색에 필요 정보 설정
                // route param의 값을 채워 준다.
                m_RouteParam.reqType = (PathPos.reqType == 4 ? 0 : PathPos.reqType);
                m_RouteParam.directionOption = PathPos.directionOption;
                m_RouteParam.angle = PathPos.angle;
                if(app.m_bStartPoiPosition){
                    m_RouteParam.angle = -1;
                }
                m_RouteParam.DefaultLanguage = PathPos.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = PathPos.speed;
                m_RouteParam.searchOption = PathPos.searchOption;
                ANaviApplication.getRoutePathInfo();
                // 서비스 타입 9일 때 경로 옵션 활성화 상태를 고정
                if(9 == PathPointInfo.m_nServiceType ) {
                    if(!FatosBuildConfig.buildFATOSauto){
                        getAppSettingInfo().m_arRouteOptionEnable[0]=true;
                        getAppSettingInfo().m_arRouteOptionEnable[1]=true;
                        getAppSettingInfo().m_arRouteOptionEnable[2]=false;
                        getAppSettingInfo().m_arRouteOptionEnable[3]=false;
                        getAppSettingInfo().m_arRouteOptionEnable[4]=true;
                        getAppSettingInfo().m_arRouteOptionEnable[5]=false;
                        getAppSettingInfo().m_arRouteOptionEnable[6]=false;
                    }
                }
                String str_fee_option = "";
                if(PathPos.reqType == 2
                        || PathPos.reqType == 4 ){

                    int m_SelRouteOption = 0;
                    // This maps single-bit search flags 1, 2, 4, 8, 16, 32 and 256 to setting
                    // slots 0 to 6. Any other value, including combined flags, falls back to slot
                    // 0.
                    switch (PathPos.searchOption) {
                        case 1: m_SelRouteOption= 0;break;
                        case 2: m_SelRouteOption= 1;break;
                        case 4: m_SelRouteOption= 2;break;
                        case 8: m_SelRouteOption= 3;break;
                        case 16: m_SelRouteOption= 4;break;
                        case 32: m_SelRouteOption= 5;break;
                        case 256: m_SelRouteOption= 6;break;
                        default:
                            m_SelRouteOption = 0;
                            break;
                    }
                    m_RouteParam.searchOption = getAppSettingInfo().m_arRouteOption[m_SelRouteOption];
                    str_fee_option = getAppSettingInfo().m_arFeeOption[m_SelRouteOption];
                    // Only slot 0 of the selection arrays is written in this branch.
                    app.m_arSelectRouteOption[0] = getAppSettingInfo().m_arRouteOption[m_SelRouteOption];
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(getAppSettingInfo().m_arFeeOption[m_SelRouteOption]);
                }
                else {
                    int nLength_Array = 0;
                    nLength_Array = 7; // 경로 옵션 개수
                    int nIdx = 0;
                    for(int i = 0 ; i < nLength_Array; i++) {
                        if(getAppSettingInfo().m_arRouteOptionEnable[i] == true) {
                            // The enabled option values are added onto the searchOption already
                            // copied from PathPos above, not onto zero.
                            m_RouteParam.searchOption += getAppSettingInfo().m_arRouteOption[i];
                            str_fee_option += getAppSettingInfo().m_arFeeOption[i];
                            // nIdx packs the enabled options to the front of the selection arrays,
                            // in setting order.
                            app.m_arSelectRouteOption[nIdx]= getAppSettingInfo().m_arRouteOption[i];
                            app.m_arSelectRouteFeeOption[nIdx]= Integer.parseInt(getAppSettingInfo().m_arFeeOption[i]);
                            nIdx++;
                        }
                    }
                }
                // The enabled fee options are joined as text before parsing, so "1", "0", "1"
                // become 101. If no option is enabled in the non-4 branch, the string stays empty
                // and parseInt throws here.
                m_RouteParam.feeOption = Integer.parseInt(str_fee_option);
                m_RouteParam.carType = getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass = 0;


                // Weight and height are sent in tenths and truncated, so 12.35 becomes 123.
                m_RouteParam.m_nCarWeight = (int)((double)getAppSettingInfo().m_nTruck_Weight_total * 10);
                m_RouteParam.m_nCarHeight = (int)((double)getAppSettingInfo().m_nTruck_Height * 10);
                m_RouteParam.m_nCarLength = 0;
                m_RouteParam.m_nCarUturn = getAppSettingInfo().m_nTruck_LineInfo;
                m_RouteParam.m_nTruckCarType = (int)(getAppSettingInfo().m_nTruckCarType);
                if(getAppSettingInfo().m_bHighwayMode == true) {
                    m_RouteParam.hipass = 1;
                }
                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                // The position list is replaced, not appended, with the application's current
                // list.
                m_RouteParam.posList.clear();
                m_RouteParam.posList.addAll(app.getM_PosList());
            //  Waypoint 재탐색
                m_RouteParam.poiidList.clear();
                // The POI list always holds two entries: the start with ID "0", then the goal with
                // PathPos.id.
                RoutePoi roptEnter = new RoutePoi();
                roptEnter.rpOption = 0;
                roptEnter.strPoiID = "0";
                RoutePoi roptGoal = new RoutePoi();
                roptGoal.rpOption=0;
                roptGoal.strPoiID =PathPos.id;
                m_RouteParam.poiidList.add(roptEnter);
                m_RouteParam.poiidList.add(roptGoal);

                xCoords[0] = PathPos.startX; // 시작 X좌표
                yCoords[0] = PathPos.startY; // 시작 Y좌표
                xCoords[1] = PathPos.endX;   // 끝 X좌표
                yCoords[1] = PathPos.endY;   // 끝 Y좌표
                pointNames[0] = PathPos.startName;
                pointNames[1] = PathPos.endName;
                // ai 테스트 코드, 사용자 config에 따라 정보 전달
                switch (getAppSettingInfo().m_nAutoLabRouteOption){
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
                    case 5:
                        break;
                    case 6:
                        m_RouteParam.ServiceType = 14;
                        break;
                    default:
                        break;
                }
                ANaviApplication.getRoutePathInfo();
                // Under service type 9, this remaps 12 and 2 from the switch above to 11. It must
                // run after the switch.
                if(PathPointInfo.m_nServiceType == 9) {
                    if (m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2) {
                        m_RouteParam.ServiceType = 11;
                    }
                }
                // The local database choice is applied last, so it overrides every earlier
                // ServiceType, and the recorded last result matches what is sent.
                if(useLocalDb){
                    m_RouteParam.ServiceType = 1;
                }
                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                // route param을 업데이트
                NativeNavi.nativeUpdateRouteParam(m_RouteParam);

            }
        };
        findRouteDataThread.start();
    }
    class RouteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only update messages are handled. The result is applied while holding lock, so
            // concurrent updates are serialised.
            if (msg.what == RouteCallback.NAVI_ROUTE_RESUlT_UPDATE) {
                synchronized (lock) {
                    handleRouteResult((RouteResult) msg.obj);
                }
            }
        }
    }

    public class RouteCallback {
        public static final String TAG = "AMAP";
        public static final int NAVI_ROUTE_RESUlT_ERROR = 0;	// 경로 검색 데이터 생성 실패
        public static final int NAVI_ROUTE_RESUlT_UPDATE = 1;	// 경로가 그어지기 위해서 경로 데이터 생성 성공

        public class RouteCallbackRunnable implements Runnable {

            private RouteResult routeResult;


            public RouteCallbackRunnable() {
            }

            public RouteCallbackRunnable(RouteResult routeResult) {
                this.routeResult = routeResult;
            }

            @Override
            public void run() {
                // The result is delivered through the handler, so it is applied on the handler's
                // thread rather than the one running this.
                Message msg = handler.obtainMessage();
                msg.what = NAVI_ROUTE_RESUlT_UPDATE;
                msg.obj = routeResult;
                msg.arg1 = 1;
                handler.sendMessage(msg);


            }
            public void setRouteResult(RouteResult routeResult) {
                this.routeResult = routeResult;
            }
        }

        private Handler handler;

        public RouteCallback(Handler handler) {
            new RouteCallbackRunnable();
            this.handler = handler;
        }
    }
}
