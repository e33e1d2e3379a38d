package biz.garvoza.fminterface;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.exlib.CustomProgressDialog;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.rgdata.SDI_SERVICE;
import biz.garvoza.navi.rgdata.VOICE_NODE;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.list.poiDataItemDetailList;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.openapi.Route;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.tts.TTSEngine;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener {

    public static final String TAG = "AMAP::" + FMBaseActivity.class.getSimpleName();
    private Handler uiHandler;

    private static AMapRGFragment m_rgFrag = null;

    private ANaviApplication naviApp;
    private Context context;
    private MapAnimation mapAnimation = new MapAnimation();
    private int[] screenPoint = new int[2];

    private final Handler reRouteHandler = new Handler();
    private final Handler guidanceHandler = new Handler();

    private MediaPlayer alertPlayer = null;
    private MediaPlayer alertPlayer2 = null;
    private MediaPlayer alertPlayer3 = null;

    private int playCount = 0;
    private int maxPlayCount = 5;
    private int[] playFlags = new int[8];

    public static OnMainActivityListener onMainActivityListener = null;
    public static long m_uTickReRoute_ThreeSec = 0;
    /**
     * Static, so the registered state is shared by every instance of this activity.
     */
    private static boolean autoReceiverRegistered = false;
    BroadcastReceiver autoReceiver;

    private Intent serviceIntent = null;
    private ByteArrayOutputStream routeStream;
    private volatile boolean routing = false;

    // Periodically raises the re-route flag
    private final Runnable reRouteTick = new Runnable() {
        @Override
        public void run() {
            reRouteTickFired = true;
            // Removing before posting keeps at most one pending tick on the handler, even if run
            // is entered again.
            reRouteHandler.removeCallbacks(FMBaseActivity.this.reRouteTick);
            reRouteHandler.postDelayed(FMBaseActivity.this.reRouteTick, reRouteTickInterval);
        }
    };

    // Periodically raises the guidance flag
    private final Runnable guidanceTick = new Runnable() {
        @Override
        public void run() {
            guidanceTickFired = true;
            guidanceHandler.removeCallbacks(FMBaseActivity.this.guidanceTick);
            guidanceHandler.postDelayed(FMBaseActivity.this.guidanceTick, guidanceTickInterval);
        }
    };

    // SDI Service
    private int lastSdiX = 0;
    private int lastSdiY = 0;
    private int[] triggered = new int[8];
    private int speedSum = 0, speedCount = 0, avgSpeed2 = 0, sectionTimeLeft = 0;
    private static Route route = null;

    /**
     * Tracks one SDI point (speed-camera style alert data) at a time. Per-point state lives in
     * triggered; the section-speed figures build up while nType stays 5.
     */
    public void playSDIServiceVol2(SDI_SERVICE sdiService, int i) {

        int m_nWeight, m_nHeight, m_nMinDist, n1, index;
        float m_nTempDist;
        DecimalFormat format;
        VOICE_NODE voiceNode;
        String m_strHeight, m_strWeight;

        boolean isRgFblStatusVisible = (m_rgFrag != null) && (m_rgFrag.isVisible());
        // State resets only when both x and y differ from the last point. A new point that shares
        // either coordinate keeps the old triggered marks.
        if ((lastSdiX != sdiService.x) && (lastSdiY != sdiService.y)) {
            // triggered has 8 slots, one per voice node index. Clearing them lets every node of
            // the new point fire again.
            for (n1 = 0; n1 < 8; n1++) {
                triggered[n1] = 0;
            }

            lastSdiX = sdiService.x;
            lastSdiY = sdiService.y;

            Log.i(TAG, "SDI ( INIT......INIT )");
        }

        // While nType is 5, each call adds one speed sample to a running integer average. For
        // example, samples 60, 70 and 71 sum to 201, giving 201 / 3 = 67.
        if (sdiService.nType == 5) {
            speedSum += i;
            speedCount++;

            avgSpeed2 = speedSum / speedCount;

            if (speedCount == 1) {
                m_nTempDist = sdiService.nMaxSpeed;
                // Scales the limit by 1000/3600 (km/h to m/s). For example, 80 becomes 22.22.
                m_nTempDist = (m_nTempDist * 1000 / (60 * 60));

                // Time left is the section distance divided by the scaled limit, truncated. For
                // example, 2000 / 22.22 is about 90. A zero limit makes the float division
                // infinite, and the int cast then yields Integer.MAX_VALUE.
                sectionTimeLeft = (int) (sdiService.nSectionDist / m_nTempDist);
                // The +1 cancels the decrement below on the first call, so the first reported
                // value is the full computed time (90 in the example).
                sectionTimeLeft += 1;
            }

            // Counts down by one on every call after the first and is floored at 0.
            sectionTimeLeft -= 1;

            if (sectionTimeLeft < 0) {
                sectionTimeLeft = 0;
            }

            Log.i(TAG, "SDI ( Time = , " + sectionTimeLeft + " AvgSpeed = " + avgSpeed2 + " )");
        } else {
            // Any other SDI type clears the accumulators, so the next nType 5 section starts from
            // its own first sample.
            speedSum = 0;
            speedCount = 0;
            sectionTimeLeft = 0;
        }

        // Height
        if (sdiService.nHeight != 0) {
            format = new DecimalFormat("##.#");
            m_nMinDist = sdiService.nHeight;
            // Height arrives in tenths. With the "##.#" pattern, 35 becomes "3.5" and 40 becomes
            // "4". A zero value gives an empty string instead.
            m_nTempDist = m_nMinDist / (float) 10.0;
            m_strHeight = format.format(m_nTempDist);
        } else {
            m_strHeight = "";
        }

        // Weight
        if (sdiService.nWeight != 0) {
            format = new DecimalFormat("##.#");
            m_nWeight = sdiService.nWeight;
            m_nTempDist = m_nWeight / (float) 10.0;
            m_strWeight = format.format(m_nTempDist);
        } else {
            m_strWeight = "";
        }

        if (isRgFblStatusVisible && (m_rgFrag != null) && (m_rgFrag.isVisible())) {
            m_rgFrag.updateSDIServiceVol2(true, sdiService.nType, sdiService.nMaxSpeed, sdiService.nDist, sdiService.nSectionDist, avgSpeed2, sectionTimeLeft, m_strHeight, m_strWeight);
        }

        // Looks for the first voice node whose [min, max] distance range contains the current
        // distance. If none matches, index ends equal to nCount.
        for (index = 0; index < sdiService.voiceNodeInfo.nCount; index++) {
            voiceNode = sdiService.voiceNodeInfo.getVoiceNode(index);

            if ((voiceNode != null) && (sdiService.nDist <= voiceNode.getMaxDist()) && (sdiService.nDist >= voiceNode.getMinDist())) {
                break;
            }
        }

        // No voice node matches the current distance
        if (index >= sdiService.voiceNodeInfo.nCount)
            return;

        // A node marks itself once per SDI point, so repeated calls inside the same range do
        // nothing until the point changes.
        if (triggered[index] > 0)
            return;

        triggered[index] = 1;
    }

    /**
     * Tears down everything this activity or the application holds: the receiver, an active trip
     * record, native map handles, TTS, alert players, ticks and the service.
     */
    protected void releaseFatosAuto() {
        if (autoReceiver != null && autoReceiverRegistered) {
            try {
                // Exceptions here are swallowed, so the fields below are still cleared when the
                // receiver is already gone.
                unregisterReceiver(autoReceiver);
            } catch (Exception e) {
            }
            autoReceiver = null;
            autoReceiverRegistered = false;
        }

        if (NativeNavi.isLoaded()) {
            if (NativeNavi.nativeIsRoute() && ANaviApplication.m_bSaveTripInfoProgress) {
                // The trip is finalized only when a route is active, trip saving is in progress
                // and a trip handle is open. Resetting the handle to -1 stops a second release
                // from ending the same session again.
                if ((ANaviApplication.m_TripHandle != -1) && (!FatosBuildConfig.buildFATOSauto)) {
                    NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
                    NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);

                    ANaviApplication.m_TripHandle = -1;
                    naviApp.saveTrip();

                    tripUserData tripRecord = new tripUserData();
                    StringBuffer tripBuffer = new StringBuffer("");
                    int[] dstDist = new int[1];
                    // Reads the stored trip JSON back from the trip file. dstDist[0] receives the
                    // driven distance.
                    NativeNavi.nativeGetTripUserData(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName(), tripBuffer, dstDist);

                    Gson objGson = new Gson();
                    String dstJsonData = tripBuffer.toString().trim();

                    JsonReader jsonReader = null;
                    jsonReader = new JsonReader(new StringReader(dstJsonData));
                    // Lenient parsing accepts loosely formed JSON from the native side. A null
                    // result skips the update but still resets the line colors.
                    jsonReader.setLenient(true);

                    tripRecord = objGson.fromJson(jsonReader, tripUserData.class);

                    if (tripRecord != null) {
                        // Real travel time in whole seconds since the recorded start. For example,
                        // 125,400 ms becomes 125.
                        int m_nRealTotalTime = (int) TimeUnit.MILLISECONDS.toSeconds((System.currentTimeMillis() - tripRecord.getM_lStartTime()));

                        tripRecord.setM_nRealTotalDist(dstDist[0]);
                        tripRecord.setM_nRealTotalTime(m_nRealTotalTime);

                        tripRecord.setM_lGoalTime(System.currentTimeMillis());
                        tripRecord.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
                        tripRecord.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
                        tripRecord.setM_fDestLonX(AMapPositionManager.getDestLongX());
                        tripRecord.setM_fDestLatY(AMapPositionManager.getDestLatY());

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        String m_strCurDate = sdf.format(new Date());
                        tripRecord.setM_strDate(m_strCurDate);

                        Calendar cal = Calendar.getInstance();
                        // The US English locale keeps the AM/PM marker in English whatever the
                        // device locale, so the replace calls below always turn it into "am" or
                        // "pm". For example, "03:07 pm".
                        SimpleDateFormat sdf2 = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
                        String m_strGoalTime = sdf2.format(cal.getTime());
                        m_strGoalTime = m_strGoalTime.replace("AM", "am");
                        m_strGoalTime = m_strGoalTime.replace("PM", "pm");
                        tripRecord.setM_strGoalTime(m_strGoalTime);

                        String strJsonHistoryData = objGson.toJson(tripRecord);

                        // The end session was closed above, so the file is reopened only to write
                        // the updated JSON back.
                        long nTripHandle = NativeNavi.nativeOpenTripSession(naviApp.getCurTripFilePath() + naviApp.getCurTripFileName());
                        NativeNavi.nativeSaveTripSessionUserData(nTripHandle, strJsonHistoryData);
                        NativeNavi.nativeCloseTripSession(nTripHandle);
                    }

                    int[] roadcolor = new int[2];
                    int[] tripColor = new int[2];
                    roadcolor[0] = Color.argb(255, 186, 240, 0);
                    roadcolor[1] = Color.argb(255, 0, 0, 0);
                    tripColor[0] = Color.argb(255, 186, 240, 0);
                    tripColor[1] = Color.argb(255, 0, 0, 0);
                    NativeNavi.nativeMapSetTriplineColor(roadcolor, tripColor);
                }
            }
        }

        // Each map handle is released only while non-zero and the native interface is initialized.
        // GL resources go before the handle itself. Setting the handle to 0 makes a repeated
        // release skip it.
        if ((ANaviApplication.m_MapHandle != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapHandle);
            ANaviApplication.m_MapHandle = 0;
        }

        if ((ANaviApplication.m_MapMoveHandle != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapMoveHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapMoveHandle);
            ANaviApplication.m_MapMoveHandle = 0;
        }

        if ((ANaviApplication.m_MapRouteSummaryHandle != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapRouteSummaryHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapRouteSummaryHandle);
            ANaviApplication.m_MapRouteSummaryHandle = 0;
        }

        if ((ANaviApplication.m_MapResearchHandle != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapResearchHandle);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapResearchHandle);
            ANaviApplication.m_MapResearchHandle = 0;
        }

        if ((ANaviApplication.m_MapautoSubMap != 0) && (NaviInterface.IsInitialize())) {
            NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapautoSubMap);
            NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapautoSubMap);
            ANaviApplication.m_MapautoSubMap = 0;
        }

        TTSEngine.RemoveInstance();

        // stop() can throw IllegalStateException depending on the player's state. It is caught so
        // the remaining players are still handled.
        if (alertPlayer != null) {
            try {
                alertPlayer.stop();
                alertPlayer.release();
            } catch (IllegalStateException e) {
            }
            alertPlayer = null;
        }
        if (alertPlayer2 != null) {
            try {
                alertPlayer2.stop();
                alertPlayer2.release();
            } catch (IllegalStateException e) {
            }
            alertPlayer2 = null;
        }

        if (alertPlayer3 != null) {
            try {
                alertPlayer3.stop();
                alertPlayer3.release();
            } catch (IllegalStateException e) {
            }
            alertPlayer3 = null;
        }

        // Removing the pending ticks stops them from reposting themselves after teardown.
        reRouteHandler.removeCallbacks(reRouteTick);
        guidanceHandler.removeCallbacks(guidanceTick);

        onMainActivityListener = null;
        if (serviceIntent != null) {
            stopService(serviceIntent);
            serviceIntent = null;
        }
    }

    /**
     * Static, so the request object and its fields carry over between requests and between
     * instances of this activity.
     */
    private static PathPointInfo routePathInfo;

    protected void route(poiDataItemDetailList destPos) {
        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        routePathInfo.reqType = 0;

        POIItem poiItem = new POIItem();
        poiItem.noorLat = "37.497310";
        poiItem.noorLon = "127.043202";
        poiItem.name = "";

        // The start is either a POI the user picked or the current position. Only the picked POI
        // also sets a start name.
        if (naviApp.m_bStartPoiPosition == true) {
            routePathInfo.startX = naviApp.getPoiStartPos().getDoubleCoordX();
            routePathInfo.startY = naviApp.getPoiStartPos().getDoubleCoordY();
            routePathInfo.startName = naviApp.getPoiStartPos().getStartPosName();
            AMapPositionManager.setStartName(routePathInfo.startName);
        } else {
            routePathInfo.startX = AMapPositionManager.getCurrentLonX();
            routePathInfo.startY = AMapPositionManager.getCurrentLatY();
        }

        routePathInfo.id = destPos.getPoiID();
        routePathInfo.rpFlag = destPos.getRpFlag();
        // The route ends at the destination's front coordinates, while the goal flag below stores
        // its plain coordinates.
        routePathInfo.endX = Double.valueOf(destPos.getFrontCoordX());
        routePathInfo.endY = Double.valueOf(destPos.getFrontCoordY());
        routePathInfo.angle = AMapPositionManager.getCurAngle();

        AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));
        AMapPositionManager.setGoalYX(destPos.getCoordX(), destPos.getCoordY());
        routePathInfo.endName = destPos.getGoalPosName();
        AMapPositionManager.setGoalName(routePathInfo.endName);
        AMapPositionManager.setGoalAddrName(destPos.getAddrName());

        routePathInfo.searchOption = 0;
        routePathInfo.directionOption = 1;

        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

        // Arguments go latitude first (Y, then X) for start, route end and goal.
        AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX, Double.valueOf(destPos.getCoordY()), Double.valueOf(destPos.getCoordX()));

        // The worker thread only posts to the UI thread, so findPathData is actually called on the
        // main thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            route.findPathData(routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                public void onRouteStart() {
                                }

                                public void onRouteData(ByteArrayOutputStream stream, boolean isLocal) {
                                    routeStream = stream;
                                    startGuidance();
                                    routing = false;
                                }

                                public void onErrorCode(int errorCode) {
                                    final String msg = FMBaseActivity.this.formatRouteError(errorCode);
                                    // The toast goes through uiHandler, so it shows on that
                                    // handler's thread whichever thread reports the error.
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FatosToast.ShowFatosYellow(msg);
                                        }
                                    }, 0);
                                    // Cleared on both success and error, so a later routeVia is
                                    // not blocked.
                                    routing = false;
                                }
                            });
                        }
                    });
                } catch (Exception localException_1) {
                    /* ignore */
                }
            }
        }.start();
    }

    private CustomProgressDialog progressDialog;

    /**
     * The first element is the start and the last is the destination, so the list needs at least
     * one element. An empty list throws IndexOutOfBoundsException at get(0).
     */
    protected void routeVia(List<RoutePosition> routeList) {
        // Only one request at a time. routing stays true until one of the callbacks clears it.
        if (isRouteRequesting()) {
            return;
        }
        routing = true;

        routePathInfo.setRpType(AMapPositionManager.GetInstance().getRpType());
        routePathInfo.reqType = 0;

        routePathInfo.startX = routeList.get(0).x;
        routePathInfo.startY = routeList.get(0).y;
        routePathInfo.id = Integer.toString(routeList.get(routeList.size() - 1).nPoiID);
        routePathInfo.endX = routeList.get(routeList.size() - 1).x;
        routePathInfo.endY = routeList.get(routeList.size() - 1).y;
        routePathInfo.angle = AMapPositionManager.getCurAngle();
        routePathInfo.speed = AMapPositionManager.getCurSpeed();

        // rpFlag is not assigned in this method, so it keeps whatever the previous request left in
        // the shared routePathInfo.
        AMapPositionManager.setRpFlag(routePathInfo.rpFlag);
        AMapPositionManager.setPoiID(routePathInfo.id);
        AMapPositionManager.setStartFlagYX(Double.toString(routePathInfo.startX), Double.toString(routePathInfo.startY));
        AMapPositionManager.setGoalYX(Double.toString(routePathInfo.endX), Double.toString(routePathInfo.endY));
        routePathInfo.endName = routeList.get(routeList.size() - 1).name;
        AMapPositionManager.setGoalName(routePathInfo.endName);
        AMapPositionManager.setGoalAddrName(routeList.get(routeList.size() - 1).name);

        routePathInfo.searchOption = 0;
        routePathInfo.directionOption = 1;

        routePathInfo.setViaPoint(AMapPositionManager.getReRouteViaPointX(), AMapPositionManager.getReRouteViaPointY());

        AMapPositionManager.setRoutePosition(routePathInfo.startY, routePathInfo.startX, routePathInfo.endY, routePathInfo.endX, routePathInfo.endY, routePathInfo.endX);

        new Thread() {
            @Override
            public void run() {
                try {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // Set ProgressDialog
                            progressDialog = new CustomProgressDialog(context,
                                    R.style.Theme_TransparentBackground,
                                    context.getResources().getString(R.string.app_name),
                                    routePathInfo.endName + FMBaseActivity.this.getResources().getString(R.string.fmp_txt_route_msg), false);
                            progressDialog.show();

                            boolean isFATOSauto = FatosBuildConfig.buildFATOSauto;
                            route.findPathDataVol2forVia(routePathInfo, new ANaviApplication.RouteListenerCallback() {
                                public void onRouteStart() {
                                }

                                public void onRouteData(ByteArrayOutputStream stream, boolean isLocal) {
                                    routeStream = stream;
                                    naviApp.setRouteData(stream, isLocal);
                                    updateContinueRouteData(naviApp.getRouteDataIsLocal());
                                    routing = false;
                                }

                                public void onErrorCode(int errorCode) {
                                    final String msg = FMBaseActivity.this.formatRouteError(errorCode);
                                    uiHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            FatosToast.ShowFatosYellow(msg);
                                        }
                                    }, 0);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }

                                    // Records when this request failed. The field is static and
                                    // readable from other classes.
                                    m_uTickReRoute_ThreeSec = System.currentTimeMillis();
                                    routing = false;
                                }
                            });
                        }
                    });
                } catch (Exception localException) {
                    /* ignore */
                }
            }
        }.start();

    }

    /**
     * Holds the activity weakly, so queued messages don't keep it alive. Messages that arrive
     * after it is collected are dropped.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<FMBaseActivity> weakReference;

        MessageHandler(FMBaseActivity weakReference) {
            this.weakReference = new WeakReference<>(weakReference);
        }

        @Override
        public void handleMessage(Message msg) {
            FMBaseActivity activity = weakReference.get();
            if (activity != null) {
                activity.handleAddrMessage(msg);
            }
        }
    }

}
