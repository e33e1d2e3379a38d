package biz.garvoza.fminterface;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.exlib.CustomProgressDialog;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.navi.rgdata.SERVICE_LINK;
import biz.garvoza.navi.rgdata.SERVICE_LINK_INFO;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.PathPointInfo;
import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener {
    /**
     * Static and shared by all instances. Null means no listener, and callers check for it before
     * use.
     */
    public static OnFatosMapListener onFatosMapListener = null;

    /**
     * Static and possibly null. Every use checks it, and most also check isVisible.
     */
    private static AMapRGFragment rgFragment = null;
    private Object lock3 = new Object();
    private int lastServiceY = 0;
    private boolean flagM = false;
    private int[] coordBuffer2 = new int[8];
    /**
     * Volatile because it is set and cleared from the request path, route callbacks and the
     * address handler.
     */
    private volatile boolean rerouteInProgress = false;
    private float[] floatBuffer2 = new float[1];
    final Handler messageHandler;
    private MapAnimation mapAnimation = new MapAnimation();
    private float[] floatBuffer1 = new float[1];
    private CustomProgressDialog progressDialog;
    /**
     * Millisecond timestamps taken from System.currentTimeMillis.
     */
    public static long m_uTickAutoScale = 0;
    public static long m_uTickReRoute_ThreeSec = 0;
    public static RouteGuidanceInfo m_rgInfo = new RouteGuidanceInfo();
    private String curAddress = "";
    private int lastVoiceType = 5;
    private Context context;
    private static PathPointInfo pathPointInfo;
    private static Route route = null;
    private ANaviApplication naviApp;
    private String pendingDongName = "";
    private ByteArrayOutputStream routeStream;
    private static boolean autoScaleLocked = false;
    private Handler uiHandler;
    private RgDataContext rgDataContext;

    /**
     * A new thread is started only to enqueue the message. handleMessage then runs on
     * messageHandler's own looper thread.
     */
    private void postMessageAsync(int what) {
        (new Thread() {
            public void run() {
                Message message = FMBaseActivity.this.messageHandler.obtainMessage(what);
                FMBaseActivity.this.messageHandler.sendMessage(message);
            }
        }).start();
    }

    private boolean loadRouteContext(ByteArrayOutputStream res) {
        AMapPositionManager.getRpSource();

        try {
            // A thrown exception or a null context both return false. On success the context is
            // stored in the application.
            RgDataContext ctx = NativeNavi.nativeReqeustRouteContext();
            if (ctx != null) {
                naviApp.setRgData(ctx);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }


    private void updateServiceLinkState(SERVICE_LINK curLink, SERVICE_LINK nextLink, int distToNext) {
        if (curLink != null) {
            if (nextLink != null) {
                if (this.naviApp.getM_PosList() != null && this.naviApp.getM_PosList().size() > 2) {
                    int linkType = curLink.slinkInfo.nType;
                    if (linkType >= 101 && linkType <= 200) {
                        // Fires once per approach. flagM stays set while the current link is still
                        // in the 101 to 200 range, so later updates on the same link cannot remove
                        // another waypoint. It is cleared only in the else branch below.
                        if (distToNext <= 75 && !this.flagM) {
                            ANaviApplication.getRoutePathInfo();
                            if (PathPointInfo.m_nServiceType == 20) {
                                rgFragment.updateTMSDGWayPointState();
                            }
                            // Index 1 is the next waypoint. The size > 2 check means the first and
                            // last entries always remain: with three entries, only the single via
                            // point is dropped.
                            this.naviApp.getM_PosList().remove(1);
                            this.flagM = true;
                            // The shortened list is persisted right after the removal, so the
                            // saved copy matches the in-memory list.
                            this.naviApp.saveRoutePositionList(this.context);
                            ANaviApplication.getRoutePathInfo();
                            if (PathPointInfo.m_nServiceType != 8) {
                                ANaviApplication.getRoutePathInfo();
                                if (PathPointInfo.m_nServiceType != 2) {
                                    ANaviApplication.getRoutePathInfo();
                                    if (PathPointInfo.m_nServiceType != 1) {
                                        ANaviApplication.getRoutePathInfo();
                                        if (PathPointInfo.m_nServiceType != 20) {
                                            ANaviApplication.getRoutePathInfo();
                                            if (PathPointInfo.m_nServiceType != 12) {
                                                ANaviApplication.getRoutePathInfo();
                                                if (PathPointInfo.m_nServiceType != 30) {
                                                    ANaviApplication.getRoutePathInfo();
                                                    if (PathPointInfo.m_nServiceType != 9) {
                                                        ANaviApplication.getRoutePathInfo();
                                                        int serviceType = PathPointInfo.m_nServiceType;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            if (rgFragment != null && rgFragment.isVisible()) {
                                rgFragment.updateRouteParam();
                            }
                        }
                    } else {
                        SERVICE_LINK_INFO nextInfo = nextLink.slinkInfo;
                        int nextType = nextInfo.nType;
                        // A short link in the 101 to 200 range coming up next is treated like
                        // being on one, with a tighter 30 m trigger instead of 75 m.
                        if (nextType >= 101 && nextType <= 200 && nextInfo.nLength <= 20) {
                            if (distToNext <= 30 && !this.flagM) {
                                this.naviApp.getM_PosList().remove(1);
                                this.flagM = true;
                                this.naviApp.saveRoutePositionList(this.context);
                            }
                        } else {
                            this.flagM = false;
                        }
                    }

                }
            }
        }
    }

    /**
     * Synchronized and guarded by isRouteRequesting so that only one reroute is started at a time.
     * rerouteInProgress stays true until one of the route callbacks below clears it.
     */
    private synchronized void requestReRoute(double startY, double startX, int angle, double endY, double endX, int reqType) {
        if (this.isRouteRequesting())
            return;

        onAutoScaleDelay(true);
        this.rerouteInProgress = true;
        // pathPointInfo is static, so every instance shares and overwrites these request fields.
        pathPointInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        pathPointInfo.reqType = reqType;
        pathPointInfo.startX = startX;
        pathPointInfo.startY = startY;
        pathPointInfo.endX = endX;
        pathPointInfo.endY = endY;
        pathPointInfo.angle = angle;

        // In lab-test mode, a route touching the Korea area turns off the Google API setting and
        // shows a toast before the request is built.
        if (ANaviApplication.getAppSettingInfo().m_nLabTest == 1 && (AMapPositionManager.isKoreaArea(startY, startX) || AMapPositionManager.isKoreaArea(endY, endX)) && this.naviApp.isM_bSettingGoogleAPI()) {
            FatosToast.ShowFatosYellow(this.context.getResources().getString(R.string.string_googleroutefail_inkorea_server_fatos));
            this.naviApp.setM_bSettingGoogleAPI(false);
        }

        pathPointInfo.directionOption = 1;
        pathPointInfo.searchOption = this.naviApp.getM_nSelRouteOption();
        pathPointInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());
        AMapPositionManager.setRoutePosition(pathPointInfo.startY, pathPointInfo.startX, pathPointInfo.endY, pathPointInfo.endX, pathPointInfo.endY, pathPointInfo.endX);

        (new Thread() {
            public void run() {
                try {
                    ((Activity) FMBaseActivity.this.context).runOnUiThread(new Runnable() {
                        public void run() {
                            ANaviApplication application = FMBaseActivity.this.naviApp;
                            ANaviApplication.getRoutePathInfo();
                            int serviceType = PathPointInfo.m_nServiceType;
                            boolean buildFATOSauto = FatosBuildConfig.buildFATOSauto;

                            FMBaseActivity.route.findPathDataReRouteVol2(FMBaseActivity.pathPointInfo, new ANaviApplication.RouteListenerCallback() {
                                public void onErrorCode(int errorCode) {
                                    String errorMessage = FMBaseActivity.this.formatRouteError(errorCode);
                                    // The toast is queued on uiHandler with no delay instead of
                                    // being shown inside the callback.
                                    FMBaseActivity.this.uiHandler.postDelayed(new Runnable() {
                                        public void run() {
                                            FatosToast.ShowFatosYellow(errorMessage);
                                        }
                                    }, 0);

                                    // Records the millisecond time of the last reroute completion,
                                    // whether it succeeded or failed.
                                    FMBaseActivity.m_uTickReRoute_ThreeSec = System.currentTimeMillis();
                                    if (FMBaseActivity.this.progressDialog != null && FMBaseActivity.this.progressDialog.isShowing()) {
                                        FMBaseActivity.this.progressDialog.dismiss();
                                    }

                                    FMBaseActivity.this.rerouteInProgress = false;
                                }

                                @Override
                                public void onRouteStart() {

                                }

                                // routeStream must be assigned before applyRouteResult, which
                                // reads this.routeStream rather than taking the stream as an
                                // argument.
                                public void onRouteData(ByteArrayOutputStream res, boolean useGeo) {
                                    FMBaseActivity.this.routeStream = res;
                                    FMBaseActivity.this.naviApp.setM_nLastRpResult(-1, useGeo);
                                    FMBaseActivity.this.applyRouteResult(useGeo);
                                    FMBaseActivity.this.rerouteInProgress = false;
                                    FMBaseActivity.m_uTickReRoute_ThreeSec = System.currentTimeMillis();
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                }

            }
        }).start();
    }

    private String formatRouteError(int errorCode) {
        // The result has the form "[code] text", for example "[5] " followed by the native message
        // in the configured default language.
        return String.format("[%d] %s", errorCode, NativeNavi.nativeRouteErrorCodeString(errorCode, ANaviApplication.getAppSettingInfo().m_nDefaultLanguage));
    }

    private void applyRouteResult(boolean useGeo) {
        boolean loaded;

        ANaviApplication.getRoutePathInfo();

        if (PathPointInfo.m_nServiceType == 8) {
            loaded = this.loadRouteContext(this.routeStream);
        } else {
            loaded = this.loadRouteData(this.routeStream, useGeo);
        }

        // Simulation is stopped before guidance starts, and the first route line and service link
        // index 0 are selected for the new route.
        if (loaded) {
            NativeNavi.nativeStopSimulation();
            this.naviApp.setSimulateMode(false);
            NativeNavi.nativeStartRouteGuidance();
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);
            if (rgFragment != null) {
                if (rgFragment.isVisible()) {
                    rgFragment.updateServiceLinkIdx(0, true);
                }
            }
            ANaviApplication.m_bSelectStartRG = true;
        }

        // Cleared whether or not loading succeeded, so a failed load does not block later
        // reroutes.
        this.rerouteInProgress = false;
        m_uTickReRoute_ThreeSec = System.currentTimeMillis();
    }

    private boolean loadRouteData(ByteArrayOutputStream res, boolean bUseGeo) {
        AMapPositionManager.getRpSource();

        try {
            Log.d("cLog", "java : NativeNavi.nativeSetGRoute #1");
            RgDataContext ctx = NativeNavi.nativeReqeustRouteContext();
            // rgDataContext is overwritten even when the native call returns null.
            this.rgDataContext = ctx;
            if (ctx != null) {
                naviApp.setRgData(ctx);
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    private boolean setRouteFromStream(ByteArrayOutputStream res) {
        int rpType = AMapPositionManager.getRpSource();
        // maps the position manager's route source to the native route type
        int libRpType;
        // Source 0 maps to 0, 2 to 2, 3 to 3, 4 to 6, and any other value, including 1, maps to 1.
        if (rpType != 0) {
            if (rpType != 2) {
                if (rpType != 3) {
                    if (rpType != 4) {
                        libRpType = 1;
                    } else {
                        libRpType = 6;
                    }
                } else {
                    libRpType = 3;
                }
            } else {
                libRpType = 2;
            }
        } else {
            libRpType = 0;
        }

        try {
            RgDataContext ctx = new RgDataContext();
            boolean set = NativeNavi.nativeSetRoute(libRpType, true, res.toByteArray(), res.size(), ctx);
            if (set) {
                naviApp.setRgData(ctx);
                return true;
            }
        } catch (Exception e) {
            // Any failure while converting or passing the buffer is reported as false instead of
            // propagating.
            return false;
        }

        return false;
    }

    private void updateMapAnimation(float tilt, float level) {
        // Animations are suppressed for 7000 ms after m_uTickAutoScale. For example, with the tick
        // at 10000, a call at 16999 returns early and a call at 17000 clears the lock and
        // proceeds.
        if (autoScaleLocked) {
            if (System.currentTimeMillis() - m_uTickAutoScale < 7000)
                return;
            autoScaleLocked = false;
        }
        mapAnimation.Reset();
        // Tilt is applied only in map mode 0 and when the service type is not 9. Every other case
        // uses a flat view. The level is passed as both arguments in every case.
        if (this.naviApp.m_nCurMapMode == 0) {
            ANaviApplication.getRoutePathInfo();
            if (PathPointInfo.m_nServiceType != 9) {
                this.mapAnimation.setTilt(tilt);
                this.mapAnimation.setLevel(level, level);
            } else {
                this.mapAnimation.setTilt(0.0F);
                this.mapAnimation.setLevel(level, level);
            }
        } else {
            this.mapAnimation.setTilt(0.0F);
            this.mapAnimation.setLevel(level, level);
        }

        // With no listener registered, the animation is built but never delivered.
        if (onFatosMapListener != null) {
            onFatosMapListener.onMapAnimation(this.mapAnimation);
        }
    }

    private void handleAddrMessage(Message msg) {
        int isSuccess = msg.getData().getInt("addr_search_success");
        String mkey = msg.getData().getString("result");
        if (isSuccess == 1) {
            String addr = msg.getData().getString("addr_search_success_result");
            this.curAddress = addr;
            ANaviApplication.getRoutePathInfo();
            // Service types 21, 28 and 27 suppress the current dong name update. In those cases
            // pendingDongName is also kept.
            if (PathPointInfo.m_nServiceType != 21) {
                ANaviApplication.getRoutePathInfo();
                if (PathPointInfo.m_nServiceType != 28) {
                    ANaviApplication.getRoutePathInfo();
                    if (PathPointInfo.m_nServiceType != 27) {
                        if (FatosBuildConfig.buildExternalSDKVersion) {
                            if (rgFragment != null && rgFragment.isVisible()) {
                                rgFragment.updateCurDongName(this.curAddress, pendingDongName);
                            }
                            AMapPositionManager.setCurPosName(this.curAddress);
                        } else if (rgFragment != null && rgFragment.isVisible()) {
                            rgFragment.updateCurDongName(this.curAddress, pendingDongName);
                        }
                        // The pending name is consumed once it has been passed to the fragment.
                        pendingDongName = "";
                    }
                }
            }
        } else if (mkey.equals("success_fatosgeocording_result")) {
            String addr = msg.getData().getString("Addr");
            this.curAddress = addr;
            ANaviApplication.getRoutePathInfo();
            if (PathPointInfo.m_nServiceType != 21) {
                ANaviApplication.getRoutePathInfo();
                if (PathPointInfo.m_nServiceType != 28) {
                    ANaviApplication.getRoutePathInfo();
                    if (PathPointInfo.m_nServiceType != 27) {
                        if (FatosBuildConfig.buildExternalSDKVersion) {
                            if (rgFragment != null && rgFragment.isVisible()) {
                                rgFragment.updateCurDongName(this.curAddress, pendingDongName);
                            }
                            AMapPositionManager.setCurPosName(this.curAddress);
                        } else if (rgFragment != null && rgFragment.isVisible()) {
                            rgFragment.updateCurDongName(this.curAddress, pendingDongName);
                        }
                        pendingDongName = "";
                    }
                }
            }
        } else if (mkey.equals("success_google_result")) {
            String res = msg.getData().getString("onemapData");
            // Cleared before oneMapReRoute so that the follow-up reroute is not seen as already in
            // progress.
            this.rerouteInProgress = false;
            this.oneMapReRoute(res);
        } else {
            ANaviApplication.getRoutePathInfo();
            if (PathPointInfo.m_nServiceType != 21) {
                ANaviApplication.getRoutePathInfo();
                if (PathPointInfo.m_nServiceType != 28) {
                    ANaviApplication.getRoutePathInfo();
                    if (PathPointInfo.m_nServiceType != 27) {
                        if (rgFragment != null && rgFragment.isVisible()) {
                            // On failure the name shown is empty, and pendingDongName is not
                            // cleared.
                            rgFragment.updateCurDongName("", pendingDongName);
                        }
                    }
                }
            }
        }
    }

    private void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    public void ManualAddrUpdate() {


    }

    public interface OnFatosMapListener {
        void mapCenterUpdate();

        void mapMoveAniReset();

        void onMapAnimation(MapAnimation animation);

        void setMapMode();

        void moveMapCurrentPos();

        void mapMoveDirectCurPos();

        void onMapDrawPinImg(double posY, double posX, int pinType);

        void onSetMapStatus(int status);

        void onMapLevelInOut(float level, float tilt);

        void onMapLevelInOut(float level);

        void onCustomZoomInOutEnd(boolean finished);

        void onCustomZoomInOut();
    }

    public interface OnFatosMapBaseActivityListener {
        void mapReady();

        void updateMapTouch(float x, float y);

        void updatePickerInfo(String name, int x, int y);
    }

    public interface OnRecentNFavoriteListener {
        void doBackkey();
    }

    public interface OnTNaviListener {
        void routeResult();
    }

    public interface OnMainActivityListener {
        void doBack();

        void enableTBT(boolean enabled, boolean visible);

        void enableMapMoveMode(boolean enabled, int mode);

        void updateMapTouch(float x, float y);

        void updateMapUpdateStatus(boolean updating);

        void updatePickerInfo(String name, int x, int y);

        void onUpdateMapScaleInfo(int scale);

        void closeEvPopup();

        void inSafeGuard();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the activity alive.
     * Messages that arrive after it is collected are dropped.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<FMBaseActivity> activityRef;

        MessageHandler(FMBaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            FMBaseActivity activity = this.activityRef.get();
            if (activity != null) {
                activity.handleAddrMessage(msg);
            }

        }
    }

    /**
     * Both cases fill the static m_rgInfo and the one-element float buffers, which the native call
     * writes into and index 0 of which is then read. Only case 0 runs under lock3. Other values of
     * what are ignored.
     */
    class MessageHandler2 extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if(NativeNavi.nativeGetRouteGuidanceEx(m_rgInfo, false, floatBuffer1, floatBuffer2)) {
                        synchronized (lock3) {
                            try {
                                updateRouteGuidance(false, m_rgInfo, floatBuffer1[0], floatBuffer2[0]);
                            } catch (InterruptedException ie) {
                                ie.printStackTrace();
                            }
                        }
                    }
                    break;
                case 1:
                    if(NativeNavi.nativeGetRouteGuidanceEx(m_rgInfo, true, floatBuffer1, floatBuffer2)) {
                        try {
                            updateRouteGuidance(true, m_rgInfo, floatBuffer1[0], floatBuffer2[0]);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
                        int complexShowDist = m_rgInfo.nComplexShowDist;
                    }
                    break;
            }
        }
    }
}
