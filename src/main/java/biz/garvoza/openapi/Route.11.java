package biz.garvoza.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePoi;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.AutoCompleteItem;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.openapi.common.httpHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Route {
    private static String baseUri;
    private static String autoCompleteUrl;
    private static String poiSearchUrl;
    private static String routeSearchUrl;

    private static String tmapCarPath1Url;
    private static String tmapCarPath2Url;
    private static String tmapPedestrianPathUrl;
    private static String tmapBicyclePathUrl;
    private static String tmapCarPath1MultiLanguageUrl;

    private static String fatosCarPathUrl;
    private static String naverCarPathUrl;
    private static String googleCarPathUrl;

    private static String format;
    private static String apiKey;

    private static Map<String, AutoCompleteItem> autoCompleteCache = new LinkedHashMap<>();

    private ANaviApplication app;

    private int routeMode = 2;

    private double[] xCoords = new double[2];
    private double[] yCoords = new double[2];
    private String  [] pointNames = new String[2];

    private Context context = null;

    public RouteParam m_RouteParam = new RouteParam();

    private boolean useLocalDb = false;

    private Object lock = new Object();

    public interface OnResponseCodeInfoCallback {
        void onResponseCodeInfo(String strApi, int requestCode, String strUrl);
    }

    private static OnResponseCodeInfoCallback responseCodeCallback = null;

    public interface AutoCompleteListenerCallback {
        void onAutoComplete(ArrayList<String> acResult);
    }

    public interface FindAllPOIListenerCallback {
        void onFindAllPOI(ArrayList<POIItem> acResult);
    }

    public interface RouteLGListenerCallback {
        void onRouteData(RgDataContext routeData);
        void onErrorCode(int errCode);
    }

    private ANaviApplication.RouteListenerCallback routeListener;

    public enum Type
    {
        FATOS_CAR_PATH,
        TMAP_CAR_PATH1,
        TMAP_CAR_PATH2,
        TMAP_PEDESTRIAN_PATH,
        TMAP_BICYCLE_PATH,
        TMAP_CAR_PATH1_MUTILANGUAGE,
        NAVER_CAR_PATH,
        GOOGLE_CAR_PATH
    }

    public void updateRouteParamOneMap(PathPointInfo ptInfo) {
        // A running route is cancelled and simulation stopped before the new parameters are
        // applied, except for reqType 2, which leaves both untouched.
        if (NativeNavi.nativeIsRoute() && ptInfo.reqType != 2) {
            app.setM_nSelRouteIdx(0);
            NativeNavi.nativeCancelRoute();
            NativeNavi.nativeStopSimulation();
        }
        if (ptInfo.reqType == 0) {
            app.ArriveGoalVol2(context);
        }
        // reqType 4 takes the single-option branch below but is sent to the native side as 0.
        m_RouteParam.reqType = ptInfo.reqType == 4 ? 0 : ptInfo.reqType;
        m_RouteParam.directionOption = ptInfo.directionOption;
        m_RouteParam.angle           = ptInfo.angle;
        // The heading is replaced with -1 whenever the start is a POI position.
        if (app.m_bStartPoiPosition) {
            m_RouteParam.angle = -1;
        }
        m_RouteParam.DefaultLanguage = ptInfo.m_nDefaultLanguage;
        m_RouteParam.ServiceType     = PathPointInfo.m_nServiceType;
        m_RouteParam.speed           = ptInfo.speed;
        m_RouteParam.searchOption = ptInfo.searchOption;
        // With service type 9 outside the FATOS auto build, only options 0, 1 and 4 stay enabled.
        // The summing branch below reads these flags.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 9 &&
                !FatosBuildConfig.buildFATOSauto) {
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[0] = true;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[1] = true;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[2] = false;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[3] = false;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[4] = true;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[5] = false;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[6] = false;
        }
        String fee     = "";
        // Request types 2 and 4 use exactly one option, looked up by the bit in
        // ptInfo.searchOption. A value outside the listed bits falls back to index 0. Each fee
        // entry must parse as an integer.
        if (ptInfo.reqType == 2 || ptInfo.reqType == 4) {
            // map the single search option bit to its index in the option tables
            int idx = 0;
            switch (ptInfo.searchOption) {
                case 0x00000001: idx = 0; break;
                case 0x00000002: idx = 1; break;
                case 0x00000004: idx = 2; break;
                case 0x00000008: idx = 3; break;
                case 0x00000010: idx = 4; break;
                case 0x00000020: idx = 5; break;
                case 0x00000100: idx = 6; break;
            }
            m_RouteParam.searchOption = ANaviApplication.getAppSettingInfo().m_arRouteOption[idx];
            fee     = ANaviApplication.getAppSettingInfo().m_arFeeOption[idx];
            app.m_arSelectRouteOption[0] = ANaviApplication.getAppSettingInfo().m_arRouteOption[idx];
            app.m_arSelectRouteFeeOption[0] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[idx]);

        }else {
            // Adds every enabled option onto the searchOption already copied from ptInfo, and
            // joins the fee digits as text. For example, enabled fees "1", "0" and "2" give "102",
            // which is parsed below to 102. enableCount fills the selection arrays from slot 0
            // with no gaps. If no option is enabled, fee stays empty and the parse below throws
            // NumberFormatException.
            int enableCount = 0;
            for (int i=0; i<7; i++) {
                if (ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                    m_RouteParam.searchOption = m_RouteParam.searchOption + ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                    fee     = fee + ANaviApplication.getAppSettingInfo().m_arFeeOption[i];
                    app.m_arSelectRouteOption[enableCount] = ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                    app.m_arSelectRouteFeeOption[enableCount] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[i]);
                    enableCount++;
                }
            }
        }
        m_RouteParam.feeOption =  Integer.parseInt(fee);
        m_RouteParam.carType = ANaviApplication.getAppSettingInfo().m_nCarInfo;
        m_RouteParam.oilInfo = ANaviApplication.getAppSettingInfo().m_nOilInfo;
        m_RouteParam.hipass =  0;

        // The value is scaled by 10 and truncated toward zero, so 3.57 becomes 35. Height below
        // follows the same rule.
        int nWeight = (int) (10.0 * ANaviApplication.getAppSettingInfo().m_nTruck_Weight_total);
        m_RouteParam.m_nCarWeight = nWeight;
        int nHeight = (int) (10.0 * ANaviApplication.getAppSettingInfo().m_nTruck_Height);
        m_RouteParam.m_nCarHeight = nHeight;
        m_RouteParam.m_nCarLength = 0;
        m_RouteParam.m_nCarUturn = ANaviApplication.getAppSettingInfo().m_nTruck_LineInfo;
        m_RouteParam.m_nTruckCarType = ANaviApplication.getAppSettingInfo().m_nTruckCarType;
        if (ANaviApplication.getAppSettingInfo().m_bHighwayMode)
        {
            m_RouteParam.hipass = 1;
        }

        app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);



        m_RouteParam.posList.clear();
        m_RouteParam.posList.addAll(app.getM_PosList());


        m_RouteParam.poiidList.clear();

        // The native side always receives exactly two POI IDs: "0" first and ptInfo.id second.
        RoutePoi point0 = new RoutePoi();
        point0.rpOption = 0;
        point0.strPoiID = "0";

        RoutePoi point1 = new RoutePoi();
        point1.rpOption = 0;
        point1.strPoiID = ptInfo.id;

        m_RouteParam.poiidList.add(point0);
        m_RouteParam.poiidList.add(point1);

        xCoords[0] = ptInfo.startX;
        yCoords[0] = ptInfo.startY;
        xCoords[1] = ptInfo.endX;
        yCoords[1] = ptInfo.endY;

        pointNames[0] = ptInfo.startName;
        pointNames[1] = ptInfo.endName;
        // route service type chosen by the configured route option
        switch (ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption) {
            case 0: {
                m_RouteParam.ServiceType = 12;
            } break;
            case 1: {
                m_RouteParam.ServiceType = 11;
            } break;
            case 2: {
                m_RouteParam.ServiceType = 2;
            } break;
            case 3: {
                m_RouteParam.ServiceType = 3;
            } break;
            case 4: {
                m_RouteParam.ServiceType = 25;
            } break;
            case 6: {
                m_RouteParam.ServiceType = 14;
            } break;
            default:
                break;
        }

        // Order matters here: the type-9 remap runs first, and the local-DB override below then
        // forces 1 regardless of its result.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 9) {
            if (m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2) {
                m_RouteParam.ServiceType = 11;
            }
        }

        if (useLocalDb) {
            m_RouteParam.ServiceType = 1;
        }

        // This runs last, so service type 34 wins over both the local-DB override and the type-9
        // remap above.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 34) {
            m_RouteParam.ServiceType = 26;
        }
        // Records the final service type after all the overrides above.
        app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

        NativeNavi.nativeUpdateRouteParam(m_RouteParam);
    }
    /**
     * This must run before any request, since every URL field stays null until then.
     */
    private static void initUrls() {
        baseUri = FatosBuildConfig.getFatos_Uri();
        autoCompleteUrl = FatosBuildConfig.getFatosSearch_Uri() + "/top/pois/autoComplete/?";
        poiSearchUrl = FatosBuildConfig.getFatosSearch_Uri() + "/search/POI?";
        tmapCarPath1Url = baseUri + "/fatosRpT.php?";
        tmapCarPath1MultiLanguageUrl = baseUri + "/fatosRpTL.php?";
        tmapCarPath2Url = routeSearchUrl + "/tmap/routes/navi?";
        tmapPedestrianPathUrl = routeSearchUrl + "/tmap/routes/pedestrian?";
        tmapBicyclePathUrl = routeSearchUrl + "/tmap/routes/bicycle?";

        fatosCarPathUrl = baseUri + "/fatosRp.php?";
        naverCarPathUrl = "http://maps.naver.com/spirra/findCarRoute.nhn?";
        googleCarPathUrl = baseUri + "/fatosRpG.php?";
    }

    private JSONObject buildPoiSearchParams(String keyword) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("version", "1");
        params.put("searchType", "all");
        params.put("resCoordType", "WGS84GEO");
        params.put("format", format);
        params.put("searchKeyword", keyword);
        return params;
    }

    private void requestAutoComplete(String keyword, AutoCompleteItem autoCompleteItems) {
        String response = null;
        try {
            URL url = new URL(autoCompleteUrl + httpHelper.getParamString(buildKeywordParams(keyword)));
            response = requestString(url.toString(), "autoComplete");
        } catch (Exception e) {
        }

        // A failed request leaves response null and autoCompleteItems unchanged. Gson returns null
        // for empty input, which the check below handles.
        if (response != null) {
            Gson gson = new GsonBuilder().create();
            AutoCompleteResponse result = gson.fromJson(response, AutoCompleteResponse.class);

            if (result == null) {
                return;
            }
            Log.v("params", "autoCompleteData JSON :: " + result.toString());

            // The loop takes totalCount as the number of entries. A count larger than
            // entries.size() throws IndexOutOfBoundsException.
            for (int i = 0; i < result.data.totalCount; i++) {
                autoCompleteItems.addName(result.data.entries.get(i).keyword);
            }
        }
    }

    private void findAllPoi(String keyword, ArrayList arrayList) {
        String response = null;
        try {
            URL url = new URL(poiSearchUrl + httpHelper.getParamString(buildPoiSearchParams(keyword)));
            response = requestString(url.toString(), "findAllPOI");
            Log.v("params", response);
        } catch (Exception e) {
        }

        if (response != null) {
            Gson gson = new GsonBuilder().create();
            RouteHolder result = gson.fromJson(response, RouteHolder.class);

            if (result == null){
                return;
            }

            Log.v("params", "findAllPoiData JSON :: " + result.data.count);

            // count arrives as text and is parsed on each iteration. It must be a valid integer no
            // larger than the size of the items list.
            for (int i = 0; i < Integer.parseInt(result.data.count); i++) {
                arrayList.add(result.data.poiList.items.get(i));
            }

        }
    }

    private AutoCompleteItem getCachedAutoComplete(String keyword) {
        return autoCompleteCache.get(keyword);
    }

    private String requestJson(String urlString, JSONObject jsonParam, String strAPITag) {
        HttpURLConnection conn = httpHelper.GetHttp(urlString, jsonParam, apiKey);
        String strRst = null;
        try {
            // getResponseCode performs the request, so the callback fires before the body is read.
            // An IOException leaves the result null.
            if(responseCodeCallback != null) responseCodeCallback.onResponseCodeInfo(strAPITag, conn.getResponseCode(), urlString);

            strRst = httpHelper.getJsonString(conn);
            Log.v("params", strRst);
            conn.disconnect();
        } catch (IOException e) {
        }

        return strRst;
    }

    private JSONObject buildKeywordParams(String autoCompleteKeyword) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("version", "1");
        params.put("searchKeyword", autoCompleteKeyword);
        params.put("page", "");
        params.put("format", format);
        params.put("key", ANaviApplication.getRoutePathInfo().m_strAPIKEY);
        return params;
    }

    private void cacheAutoComplete(String keyword, AutoCompleteItem autoCompleteItems) {
        // drop the oldest entry once the cache holds more than 9 keywords
        if(autoCompleteCache.size() > 9) {
            Iterator<String> it = autoCompleteCache.keySet().iterator();
            if(it != null) {
                try {
                    String firstKey = it.next();
                    autoCompleteCache.remove(firstKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // With the check above, the map never holds more than 10 keywords, because at 10 the
        // oldest is removed before the put. Putting a key that is already present keeps its
        // insertion position, so it does not become the newest.
        autoCompleteCache.put(keyword, autoCompleteItems);
    }

    /**
     * This method is synchronized on the Route instance, and RouteHandler also holds lock around
     * the call, so lock is taken first and then this. Only errorCode 0 with a buffer reaches
     * onRouteData, and the buffer is passed as a copy in a new stream. errorCode 0 with no buffer
     * goes to onErrorCode with the value 0.
     */
    private synchronized void handleRouteResult(RouteResult rst) {
        if(rst != null && rst.errorCode == 0)
        {
                if(rst.buffer != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(rst.buffer.length);
                    byteArrayOutputStream.write(rst.buffer, 0, rst.buffer.length);
                    routeListener.onRouteData(byteArrayOutputStream, rst.bisLocalRp);
                }else{
                    routeListener.onErrorCode(rst.errorCode);
                }
        }else{
            routeListener.onErrorCode(rst.errorCode);
        }
    }

    /**
     * Gson maps the JSON keys "a", "b" and "c" onto these fields through SerializedName. The Java
     * field names can change, but the annotation values cannot.
     */
    private class AutoCompleteResponse {
        @SerializedName("a")
        private AutoCompleteData data;

        @Override
        public String toString() {
            return "returnCode = " + data.returnCode + " totalCount = " + data.totalCount + " { " + String.valueOf(data.entries) + " } ";
        }
    }

    private class AutoCompleteData {
        @SerializedName("a")
        private int returnCode;
        @SerializedName("b")
        private int totalCount;
        @SerializedName("c")
        private List<RouteQuery> entries;
    }

    private class RouteHolder {
        @SerializedName("a")
        private PoiSearchData data;
    }

    private class PoiSearchData {
        @SerializedName("a")
        private String count;
        @SerializedName("b")
        private PoiList poiList;
    }

    private class PoiList {
        @SerializedName("a")
        private List<POIItem> items;
    }

    private class RouteQuery {
        @SerializedName("a")
        private String keyword;
        @SerializedName("b")
        private String coordinates;
        @SerializedName("c")
        private String rpFlag;

        @Override
        public String toString() {
            return "keyword = " + keyword + " coordinates = " + coordinates + " rpFlag = " + rpFlag;
        }
    }

    private String requestString(String strUrl, String strAPITag) {
        HttpsURLConnection conn = httpHelper.GetHttp(strUrl, apiKey);
        String strRst = null;
        try {
            // getResponseCode sends the HTTPS request, so the callback runs before the body is
            // read. On an IOException, null is returned.
            if(responseCodeCallback != null) responseCodeCallback.onResponseCodeInfo(strAPITag, conn.getResponseCode(), strUrl);

            strRst = httpHelper.getJsonString(conn);
            Log.v("params", strRst);
            conn.disconnect();
        } catch (IOException e) {
        }

        return strRst;
    }


    private ByteArrayOutputStream fetchPbfData(String strUrl, JSONObject param, String strAPITag) {
        HttpURLConnection conn = httpHelper.GetHttp(strUrl, param, apiKey);
        try {
            // Returns null when the request fails with an IOException.
            if(responseCodeCallback != null) responseCodeCallback.onResponseCodeInfo(strAPITag, conn.getResponseCode(), strUrl);
            return httpHelper.getPBFData(conn);
        } catch (IOException e) {
            return null;
        }
    }

    public class RouteCallback {
        private Handler handler;
        public static final String TAG = "AMAP";

        public static final int NAVI_ROUTE_RESUlT_ERROR     = 0;
        public static final int NAVI_ROUTE_RESUlT_UPDATE    = 1;


        public RouteCallback(Handler handler) {
            super();
            new RouteCallbackRunnable();
            this.handler         = handler;
        }


        public class RouteCallbackRunnable implements Runnable {
            private RouteResult routeResult;

            public RouteCallbackRunnable() {
                super();
            }

            public RouteCallbackRunnable(RouteResult routeResult) {
                this.routeResult = routeResult;
            }

            public void setRouteResult(RouteResult routeResult) {
                this.routeResult = routeResult;
            }

            @Override
            public void run() {
                Message message = handler.obtainMessage();
                // RouteHandler matches the value 1 and passes the result to handleRouteResult.
                message.what    = NAVI_ROUTE_RESUlT_UPDATE;
                message.obj = routeResult;
                message.arg1    = 1;
                handler.sendMessage(message);
            }
        }


    }

    class RouteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                {
                    // handleRouteResult is also synchronized on the enclosing Route, so both lock
                    // and that monitor are held during the call.
                    synchronized (lock) {
                        handleRouteResult((RouteResult) msg.obj);
                    }
                }

                break;
            }
        }
    }

}
