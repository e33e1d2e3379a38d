package biz.garvoza.fminterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.ByteArrayOutputStream;

/**
 * The navigation SDK's facade for a host app: server set-up, map centring, guidance start,
 * route results and position reports. Results go to the host's resultHandler2 as messages whose
 * "result" key holds an FME_ code.
 */
public class FMInterface {

    private static FMInterface instance;

    /** Set by CreateInstance: the host activity, its application and its route API (once made). */
    public static Context appContext;
    public static ANaviApplication naviApp;
    public static Route routeApi;

    /** The host's handler for results; nothing is sent while it is null. */
    public Handler resultHandler2;

    public static synchronized void CreateInstance(Context context) {
        appContext = context;
        naviApp = (ANaviApplication) context.getApplicationContext();
        routeApi = naviApp.getRouteApiInstance();
        if (instance == null)
            instance = new FMInterface();
    }

    /** Never null: the app's own screens use the facade without a host having created it. */
    public static synchronized FMInterface GetInstance() {
        if (instance == null)
            instance = new FMInterface();
        return instance;
    }

    /**
     * Picks the development or the commercial server and hands the engine its route server
     * address; called before the engine is initialised.
     */
    public static void FM_SetServerInfo(int serviceType, boolean isDevServer) {
        FatosBuildConfig.buildRouteServerType = isDevServer
                ? FatosBuildConfig.eCommercialMode.Develop : FatosBuildConfig.eCommercialMode.Commercial;
        String url = FatosBuildConfig.getFatos_Uri();
        if (url != null && !url.isEmpty())
            NaviInterface.PreSetServiceUrl(url);
    }

    /** The host activity to open from the GPS notification, or null without a host. */
    public static Intent FM_GetMainActivity() {
        if (!(appContext instanceof Activity))
            return null;
        Intent intent = new Intent(appContext, appContext.getClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    /** Reports the current position to the host; bRouteEnd marks the report at the route's end. */
    public static void FM_SendGPSInfo(boolean bRouteEnd) {
        FMInterface fmi = GetInstance();
        if (fmi.resultHandler2 == null)
            return;
        Message msg = fmi.resultHandler2.obtainMessage();
        Bundle b = new Bundle();
        b.putString("result", "FME_GPS_INFO");
        b.putDouble("lon", AMapPositionManager.getCurrentLonX());
        b.putDouble("lat", AMapPositionManager.getCurrentLatY());
        b.putInt("angle", AMapPositionManager.getCurAngle());
        b.putInt("speed", AMapPositionManager.getCurSpeed());
        b.putBoolean("routeEnd", bRouteEnd);
        msg.setData(b);
        fmi.resultHandler2.sendMessage(msg);
    }

    /** Metres from the current position to (lon, lat). */
    public static int FM_GetDistance_ForNostra(double lon, double lat) {
        double[] from = {AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY()};
        double[] to = {lon, lat};
        return NativeNavi.nativeMapGetDist(from, to);
    }

    /** Sets the service type the route is re-requested with; only while a route exists. */
    public static void setAutoReRouteforOnemap(int type) {
        // The host creates its route API after CreateInstance.
        if (routeApi == null && naviApp != null)
            routeApi = naviApp.getRouteApiInstance();
        if (routeApi != null)
            routeApi.setAutoReRouteforOnemap(type);
    }

    /**
     * With bAuto the map's screen anchor follows the map mode (ANaviApplication.m_fScreenX/Y);
     * without it the map is centred on the screen.
     */
    public void FM_AutoSetMapCenter(boolean bAuto) {
        long handle = ANaviApplication.m_MapHandle;
        if (handle == 0)
            return;
        float x = bAuto ? ANaviApplication.m_fScreenX : 0.5f;
        float y = bAuto ? ANaviApplication.m_fScreenY : 0.5f;
        if (!NativeNavi.nativeIsEqalMapCenter(handle, x, y))
            NativeNavi.nativeSetMapCenter(handle, x, y);
    }

    /** Guidance has started: the map follows the car from the current position. */
    public void FM_StartRGService(FMBaseActivity.OnFatosMapListener listener) {
        FM_AutoSetMapCenter(true);
        if (listener != null)
            listener.moveMapCurrentPos();
    }

    /** The address of (lon, lat), "" when unknown. */
    public String FM_GetAddressVol2(double lon, double lat) {
        return AMapGoogleSearchUtil.getAddress(lat, lon);
    }

    public boolean nativeIsRoute() {
        return NativeNavi.nativeIsRoute();
    }

    /**
     * Requests the route of pathInfo from the Onemap service, whose key is oneMapKey; guidance
     * starts on the result, which goes to resultHandler2. appContext must be an Activity.
     */
    public void FM_RequestRouteOnemap(String oneMapKey, PathPointInfo pathInfo) {
        new RoutePathThread(this, oneMapKey, pathInfo).start();
    }

    /**
     * Loads the route the app holds (ANaviApplication.setRouteData, with its local flag) into the
     * engine, or takes the engine's own route when the app holds none (a request the engine made,
     * such as FM_RequestRouteOnemap's, hands on no route data), and starts guidance; tells the host
     * FME_SUCCESS_ROUTE or FME_ERROR_ROUTE.
     */
    public void applyRouteResult(boolean isLocalRoutingResult) {
        boolean loaded = false;
        RgDataContext ctx = null;
        ByteArrayOutputStream route = naviApp != null ? naviApp.getRouteData() : null;
        if (route != null) {
            int type;
            // Route source to the engine's route type: 0, 2, 3 stay, 4 is 6, others are 1.
            switch (AMapPositionManager.getRpSource()) {
                case 0: type = 0; break;
                case 2: type = 2; break;
                case 3: type = 3; break;
                case 4: type = 6; break;
                default: type = 1; break;
            }
            RgDataContext set = new RgDataContext();
            if (NativeNavi.nativeSetRoute(type, isLocalRoutingResult, route.toByteArray(), route.size(), set))
                ctx = set;
        } else if (naviApp != null) {
            ctx = NativeNavi.nativeReqeustRouteContext();
        }
        if (ctx != null) {
            naviApp.setRgData(ctx);
            NativeNavi.nativeStopSimulation();
            naviApp.setSimulateMode(false);
            NativeNavi.nativeStartRouteGuidance();
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);
            ANaviApplication.m_bSelectStartRG = true;
            loaded = true;
        }
        if (resultHandler2 != null) {
            Message msg = resultHandler2.obtainMessage();
            Bundle b = new Bundle();
            b.putString("result", loaded ? "FME_SUCCESS_ROUTE" : "FME_ERROR_ROUTE");
            msg.setData(b);
            resultHandler2.sendMessage(msg);
        }
    }
}
