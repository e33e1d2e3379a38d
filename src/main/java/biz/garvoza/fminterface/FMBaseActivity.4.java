package biz.garvoza.fminterface;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorEventListener;
import android.os.Handler;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.list.lastRouteDataItem;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.PathPointInfo;
import java.io.ByteArrayOutputStream;

public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener {

    private Context context;
    private ANaviApplication naviApp; // 应用程序类实例
    /**
     * route and routePathInfo are static, so every instance shares one request object and each
     * call overwrites its fields. Both must be assigned before either method runs.
     */
    private static Route route = null; // 路由类
    private static PathPointInfo routePathInfo; // 路由路径信息
    private int[] coordBuffer2 = new int[8];
    private ByteArrayOutputStream routeStream; // 字节数组输出流
    private MapAnimation mapAnimation = new MapAnimation(); // 地图动画
    boolean flagY;

    /**
     * Written on the calling thread and cleared from route callbacks, so it is volatile to make
     * the change visible across threads.
     */
    private volatile boolean routing = false;
    private Handler uiHandler;
    /**
     * 一图通继续路由
     */
    public void oneMapContinueRoute(String oneMapKey, lastRouteDataItem lastRouteDataItem) {
        routing = true;

        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        naviApp.setM_nSelRouteOption(lastRouteDataItem.getSearchOption());
        naviApp.setM_nSelRouteFeeOption(lastRouteDataItem.getFeeOption());
        routePathInfo.reqType = 0;
        if (naviApp.m_bStartPoiPosition) {

            routePathInfo.startX = naviApp.getPoiStartPos().getDoubleCoordX();
            routePathInfo.startY = naviApp.getPoiStartPos().getDoubleCoordY();
            // The start name is set only for a POI start. With a current-position start, the name
            // left from an earlier request stays in the shared object.
            routePathInfo.startName = naviApp.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(routePathInfo.startName);
        } else {
            routePathInfo.startX = AMapPositionManager.getCurrentLonX();
            routePathInfo.startY = AMapPositionManager.getCurrentLatY();
        }

        routePathInfo.id = lastRouteDataItem.getPoiID();
        routePathInfo.rpFlag = lastRouteDataItem.getRpFlag();
        // Double.valueOf throws on a null or non-numeric stored coordinate, before any request is
        // made.
        routePathInfo.endX = Double.valueOf(lastRouteDataItem.getFrontCoordX());
        routePathInfo.endY = Double.valueOf(lastRouteDataItem.getFrontCoordY());
        routePathInfo.angle = AMapPositionManager.getCurAngle();

        AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));

        AMapPositionManager.setGoalYX(lastRouteDataItem.getFrontCoordX(), lastRouteDataItem.getFrontCoordY());

        routePathInfo.endName = lastRouteDataItem.getGoalPosName();
        AMapPositionManager.setGoalName(routePathInfo.endName);
        AMapPositionManager.setGoalAddrName(lastRouteDataItem.getAddrName());

        routePathInfo.searchOption = lastRouteDataItem.getSearchOption();

        routePathInfo.directionOption = 1;

        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
        // Arguments go latitude before longitude. The last pair is the item's own coordinate,
        // while the route ends at its front coordinate.
        AMapPositionManager.setRoutePosition(
                routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX,
                Double.valueOf(lastRouteDataItem.getCoordY()), Double.valueOf(lastRouteDataItem.getCoordX()));
        // 请求在界面线程上发起
        new Thread() {
            public void run() {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            route.findPathDataVol2reContinueRouteforOnemap(oneMapKey, routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                @Override
                                public void onRouteStart() {
                                }

                                @Override
                                public void onErrorCode(int nCode) {
                                    // The error text is built on the callback thread. The toast is
                                    // posted through uiHandler, which must be non-null, so it
                                    // shows on that handler's thread.
                                    String errorHint = formatRouteError(nCode);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FatosToast.ShowFatosYellow(errorHint);
                                        }
                                    }, 0);
                                }

                                @Override
                                public void onRouteData(ByteArrayOutputStream baos, boolean isLocal) {
                                    routeStream = baos;
                                    naviApp.setRouteData(baos, isLocal);
                                    // The local flag is read back from naviApp after setRouteData
                                    // has stored it.
                                    updateContinueRouteData(naviApp.getRouteDataIsLocal());
                                }
                            });
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();

    }
/**
     * 一图通路由重置
     */
    public void oneMapReRoute(String oneMapKey) {
        // While a request is reported as in progress, this returns without sending another, so
        // re-routes never overlap.
        if (isRouteRequesting()) {
            return;
        }
        onAutoScaleDelay(true);
        routing = true;
        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        routePathInfo.reqType = 2;
        routePathInfo.startX = AMapPositionManager.getCurrentLonX();
        routePathInfo.startY = AMapPositionManager.getCurrentLatY();

        routePathInfo.endX = AMapPositionManager.getDestLongX();
        routePathInfo.endY = AMapPositionManager.getDestLatY();

        routePathInfo.angle = AMapPositionManager.getCurAngle();

        routePathInfo.directionOption = 1;
        routePathInfo.searchOption = naviApp.getM_nSelRouteOption();
        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
        // For a re-route the final pair repeats the destination, because there is no separate item
        // coordinate.
        AMapPositionManager.setRoutePosition(
                routePathInfo.startY, routePathInfo.startX,
                routePathInfo.endY, routePathInfo.endX,
                routePathInfo.endY, routePathInfo.endX);

        // 请求在界面线程上发起
        new Thread() {
            public void run() {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            route.findPathDataVol2reRouteforOnemap(oneMapKey, routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                @Override
                                public void onRouteStart() {
                                }

                                @Override
                                public void onErrorCode(int nCode) {
                                    String errorHint = formatRouteError(nCode);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FatosToast.ShowFatosYellow(errorHint);
                                        }
                                    }, 0);
                                    // Cleared on error as well as on data, so a failed re-route
                                    // does not block the next one.
                                    routing = false;
                                }

                                @Override
                                public void onRouteData(ByteArrayOutputStream baos, boolean isLocal) {
                                    naviApp.setRouteData(baos, isLocal);
                                    naviApp.setM_nLastRpResult(-1, isLocal);
                                    applyRouteResult(isLocal);

                                    // Cleared only after the result has been applied, so a new
                                    // re-route cannot start while this one is still being applied.
                                    routing = false;

                                    flagY = false;

                                }
                            });
                        }
                    });
                } catch (Exception e) {

                }
            }
        }.start();


    }
}
