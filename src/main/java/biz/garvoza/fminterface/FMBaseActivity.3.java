package biz.garvoza.fminterface;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;

import biz.garvoza.R;
import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.nativeMap.FatosMapAnimation;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeInterface;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.RouteCenter;
import biz.garvoza.navi.RouteGuidanceInfo;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.AMapBaseActivity;
import biz.garvoza.newanavi.base.AMapRGFragment;
import biz.garvoza.newanavi.base.ActivityHelper;
import biz.garvoza.newanavi.manager.AMapFatosSearchUtil;
import biz.garvoza.newanavi.manager.AMapGoogleSearchUtil;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.splash.FatosToast;
import biz.garvoza.newanavi.struct.PoiPositionInfo;
import biz.garvoza.openapi.common.PathPointInfo;
import java.lang.ref.WeakReference;

public class FMBaseActivity extends AMapBaseActivity implements SensorEventListener
{
    public static final String TAG = "AMAP::" + FMBaseActivity.class.getSimpleName();

    public static OnFatosMapListener onFatosMapListener = null;
    public static OnMainActivityListener onMainActivityListener;
    public static FMKSLinkData fmksLinkData;

    private static AMapRGFragment rgFragment = null;

    public static long m_uTickAutoScale = 0;


    private static boolean autoScaleLocked = false;
    private static boolean mapMoveMode = false;

    private final Handler reRouteHandler = new Handler();
    private final Handler guidanceHandler = new Handler();
    private static long addrSearchIntervalMs = 15000L;
    private static long reRouteInterval = 15000L;
    private Object lock2 = new Object();
    private long timeO;
    private long timeZ = 0;

    private ANaviApplication naviApp;
    private AMapFatosSearchUtil fatosSearchUtil;
    private AMapGoogleSearchUtil googleSearchUtil;

    private Context context;
    private MapAnimation mapAnimation = new MapAnimation();
    private int[] coordBuffer = new int[2];

    private int lastServiceY = 0;
    private Intent serviceIntent = null;


    private int lastZoomMode = -1;
    public void onUpdateMapMode(int mode)
    {
        mapMoveMode = false;
        lastZoomMode = mode;

        // Only mode 2 clears map-move mode. Every other value turns it on, and listeners receive
        // the raw mode as well.
        if(mode != 2)
        {
            mapMoveMode = true;
        }

        if(naviApp.getM_MapStatusListener() != null)
        {
            naviApp.getM_MapStatusListener().onMapMove(mapMoveMode);
        }

        if (onMainActivityListener != null)
        {
            onMainActivityListener.enableMapMoveMode(mapMoveMode, lastZoomMode);
        }
    }

    /**
     * The handler holds the activity only weakly, so a pending address reply does not keep a
     * destroyed activity alive. The reply is dropped if the activity is already gone.
     */
    static class MessageHandler extends Handler{
        private final WeakReference<FMBaseActivity> activityRef;

        MessageHandler(final FMBaseActivity pActivity){

            this.activityRef = new WeakReference<FMBaseActivity>(pActivity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            final FMBaseActivity activity = this.activityRef.get();

            if(activity != null)
            {
                activity.handleAddrMessage(msg);
            }
        }
    }

    public void onUpdatePickerInfo(String strText, int nValue , int nType)
    {
        if (onMainActivityListener != null) {
            onMainActivityListener.updatePickerInfo(strText, nValue, nType);
        }
    }

    /**
     * Each run sets needAddrSearch and schedules itself again. Removing first keeps at most one
     * pending tick on this handler.
     */
    private final Runnable reRouteTick = new Runnable() {

        @Override
        public void run() {
            needAddrSearch = true;

            reRouteHandler.removeCallbacks(reRouteTick);
            reRouteHandler.postDelayed(reRouteTick, addrSearchIntervalMs);
        }
    };

    /**
     * Each run sets hybridStatusPending every reRouteInterval (15 s), with the same single-pending
     * rule.
     */
    private final Runnable guidanceTick = new Runnable() {

        @Override
        public void run()
        {
            hybridStatusPending = true;
            guidanceHandler.removeCallbacks(guidanceTick);
            guidanceHandler.postDelayed(guidanceTick, reRouteInterval);
        }
    };


    private static boolean autoReceiverRegistered = false;
    BroadcastReceiver autoReceiver;

    public void onUpdateFirstMapTouch() {

        naviApp.m_bTwoTouchMode = true;
        // The world point under the screen centre is saved before the anchor is reset. Setting it
        // back afterwards keeps the map from jumping. coordBuffer is reused later by
        // onUpdateTwoTouchUp.
        NativeNavi.nativeMapGetPosWorldFromScreen(ANaviApplication.m_MapHandle,0.5f,0.5f,coordBuffer);
        NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, 0.5f, 0.5f);
        NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, coordBuffer[0], coordBuffer[1]);

    }

    public void onUpdateTwoTouchUp(boolean top)
    {
        // Touch-up at the top restores the world point stored by the last centre or first-touch
        // update, with the anchor moved 0.025 down. The other branch moves the anchor 0.025 up and
        // positions by screen coordinates instead.
        if(top)
        {
            float fCenterX = naviApp.m_fCenterX;
            float fCenterY = naviApp.m_fCenterY;

            float fValueX = fCenterX / naviApp.m_nScreenWidth;
            float fValueY = fCenterY / naviApp.m_nScreenHeight;
            NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle,fValueX ,fValueY+0.025f);

            NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, coordBuffer[0], coordBuffer[1]);
        }
        else
        {
            float fCenterX = naviApp.m_fCenterX;
            float fCenterY = naviApp.m_fCenterY;

            float fValueX = fCenterX / naviApp.m_nScreenWidth;
            float fValueY = fCenterY / naviApp.m_nScreenHeight;
            NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle,fValueX ,fValueY-0.025f);

            NativeNavi.nativeMapSetPosScreen(ANaviApplication.m_MapHandle,(int)fCenterX,(int)Math.abs(naviApp.m_nScreenHeight-fCenterY-0.025f));
        }


    }

    public void onUpdateTwoTouchCenter(float x, float y)
    {
        naviApp.m_bTwoTouchMode = true;

        if(ANaviApplication.getCurrent_fragment() == 0
                || ANaviApplication.getCurrent_fragment() == 1
                || ANaviApplication.getCurrent_fragment() == 6
        ) {
            // Only fragments 0, 1 and 6 use the full display width. Every other fragment uses half
            // of it, e.g. 1080 px becomes 540.
            naviApp.m_nScreenWidth = (int) getResources().getDisplayMetrics().widthPixels;
        }
        else {
            naviApp.m_nScreenWidth = (int) getResources().getDisplayMetrics().widthPixels / 2;
        }

        // Service type 33 uses a fixed height of 424 in place of the display height.
        if(PathPointInfo.m_nServiceType == 33)
        {
            naviApp.m_nScreenHeight = 424;
        }
        else
        {
            naviApp.m_nScreenHeight = (int) getResources().getDisplayMetrics().heightPixels;
        }

        // These are integer divisions, so an odd width of 1081 gives a centre of 540.
        naviApp.m_fCenterX = naviApp.m_nScreenWidth / 2;
        naviApp.m_fCenterY = naviApp.m_nScreenHeight / 2;

        // The anchor is given as fractions of the screen, e.g. x 540 on width 1080 gives 0.5. The
        // y fraction is lowered by 0.025.
        NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle,x / naviApp.m_nScreenWidth,y / naviApp.m_nScreenHeight-0.025f);

        // The screen y passed to native code is measured from the opposite edge (height - y). The
        // resulting world point is kept in coordBuffer.
        NativeNavi.nativeMapSetPosScreen(ANaviApplication.m_MapHandle,(int)x,(int)Math.abs(naviApp.m_nScreenHeight-y));
        NativeNavi.nativeMapGetPosWorld(ANaviApplication.m_MapHandle, coordBuffer);

    }

    /**
     * m_uTickAutoScale is public and static, so the wall-clock time of the last auto-scale change
     * is visible outside this instance.
     */
    public void onAutoScaleDelay(boolean bAutoScale)
    {
        autoScaleLocked = bAutoScale;
        m_uTickAutoScale = System.currentTimeMillis();
    }

    public void onUpdateMapScaleInfo(int nMapScale)
    {
        mapMoveMode = false;
        lastZoomMode = nMapScale;

        // Same rule as onUpdateMapMode: only scale value 2 clears map-move mode.
        if(nMapScale != 2)
        {
            mapMoveMode = true;
        }

        if(naviApp.getM_MapStatusListener() != null)
        {
            naviApp.getM_MapStatusListener().onMapMove(mapMoveMode);
        }

        if (onMainActivityListener != null) {
            onMainActivityListener.onUpdateMapScaleInfo(lastZoomMode);
        }
    }

    public void onMapLevelInOut(float level)
    {
        if (onFatosMapListener != null) {
            onFatosMapListener.onMapLevelInOut(level);
        }
    }

    public void movePoiPos(boolean bZoomUse)
    {
        PoiPositionInfo info = naviApp.getPoiPositionInfo();

        // The same nZoom value is passed to every animation setter, 2 when zoom is requested and 3
        // otherwise.
        int nZoom = 3;
        if (bZoomUse)
            nZoom = 2;

        mapAnimation.Reset();
        ANaviApplication.m_fScreenX = 0.5f;
        mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, nZoom);
        mapAnimation.setLevel(1.28f, 0.28f, nZoom);
        mapAnimation.setMapWGS84(Double.valueOf(info.getCoordX()), Double.valueOf(info.getCoordY()), nZoom);

        onFatosMapListener.onMapDrawPinImg(Double.valueOf(info.getCoordX()), Double.valueOf(info.getCoordY()), 7);

        onFatosMapListener.onMapAnimation(mapAnimation);

        // The main map options are switched only after the animation has been handed to the
        // listener.
        naviApp.setMainMapOption(false,false,true,false);
    }

    public void onMapReady()
    {
        if (mapBaseListener != null) {
            mapBaseListener.mapReady();
        }
    }

    public void onUpdateMapAngle(float angle)
    {
        if(rgFragment != null && rgFragment.isVisible())
        {
            if(angle == 0) angle = 1;
            if (angle == 360) angle = 359;

            // Only headings beyond ±365 are reduced. Values already inside that range pass through
            // unchanged.
            if (angle > 365 || angle < -365)
            {
                angle = angle % 365;
            }

            if (angle < 0)
            {
                angle += 365;
            }

            // The sum maps a map heading to a compass value on a 365 scale. For 90 the result is
            // 275. For -30 it becomes 335 first and then 30. An input of 0 is raised to 1 first
            // and ends as 364.
            angle = 365 - (int)Math.abs(angle);

            // Below zoom-in level 4 the compass is pinned to 1, whatever the heading.
            if(naviApp.getZoomInLevel(naviApp.getViewLevel(ANaviApplication.m_MapHandle)) < 4)
                angle = 1;

            rgFragment.updateCompass((int)angle);

        }

    }
    public void onCustomZoomInOutEnd(boolean ancPos) {
        if (onFatosMapListener != null)
            onFatosMapListener.onCustomZoomInOutEnd(ancPos);
    }

    public void onCustomZoomInOut() {
        if (onFatosMapListener != null)
            onFatosMapListener.onCustomZoomInOut();
    }

    @Override
    public void onBackPressed() {
        long time = System.currentTimeMillis();
        long intervalTime = time - timeO;

        // Service types 8, 9 and 12, and external SDK builds, skip the double-press exit and use
        // the platform's back behaviour.
        if(ANaviApplication.getRoutePathInfo().m_nServiceType == 8 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 9 ||
                ANaviApplication.getRoutePathInfo().m_nServiceType == 12 ||
                FatosBuildConfig.buildExternalSDKVersion)
        {
            super.onBackPressed();
            return;
        }

        // While a route is active, back never reaches the default handling. It is passed to doBack
        // only when the guidance fragment is visible, and is swallowed otherwise.
        if(NativeNavi.nativeIsRoute())
        {
            if (rgFragment != null && rgFragment.isVisible()) {

                if (onMainActivityListener != null)  {
                    onMainActivityListener.doBack();
                }
                return;
            }
            else if (rgFragment != null && rgFragment.isVisible()) {
                if (onMainActivityListener != null)  {
                    onMainActivityListener.doBack();
                }
                return;
            }
            return;
        }
        else
        {
            // timeO starts at 0, so the first press always gives a huge interval and shows the
            // toast. A second press within 2000 ms ends the process.
            if (0 <= intervalTime && 2000 >= intervalTime)  {

                if (Build.VERSION.SDK_INT >= 21) {
                    finishAndRemoveTask();
                } else {
                    finish();
                }
                // exit all activities and end the process
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            else  {
                timeO = time;
                FatosToast.ShowFatosYellowShort(getResources().getString(R.string.string_backbtnexit));
            }

            // These run after the exit toast on a first press. After a quick second press the
            // process is killed before they are reached.
            naviApp.startAutoRouteGudiance();
            NativeNavi.nativeMapSelectRouteLine(ANaviApplication.m_MapHandle, 0);
        }
    }

    public void movePostion(MapAnimation mapAnimation)
    {
        if (onFatosMapListener != null) {
            onFatosMapListener.onMapAnimation(mapAnimation);
        }
    }

    public static RouteGuidanceInfo m_rgInfo = new RouteGuidanceInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        fmksLinkData = new FMKSLinkData();

        restoreState(savedInstanceState);

        this.naviApp = (ANaviApplication) this.getApplicationContext();

        m_rgInfo.wpVia = new VERTEX32();

        FatosToast.CreateInstance(getApplicationContext(), FMBaseActivity.this);

        // TruckScania builds route the volume keys and both alert sounds to the ring stream. All
        // other builds use the music stream for the volume keys.
        if(FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
            setVolumeControlStream(AudioManager.STREAM_RING);
        }else {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
        new FatosMapAnimation(ANaviApplication.m_MapHandle, naviApp);

        this.context = this;

        ActivityHelper.setDismissKeyguard(this);
        fatosSearchUtil = new AMapFatosSearchUtil();
        googleSearchUtil = new AMapGoogleSearchUtil();

        String ACTION = "";
        IntentFilter filter = new IntentFilter();

        ACTION = "MAIN_MENU_RESULT_SIMUL_START";
        filter.addAction(ACTION);
        ACTION = "RESULT_FINISH";
        filter.addAction(ACTION);
        ACTION = "EVPOPUP_FINISH";
        filter.addAction(ACTION);
        ACTION = "TRIPINFO_FINISH";
        filter.addAction(ACTION);
        ACTION = "RESTART_GPSSERVICE";
        filter.addAction(ACTION);
        // The flag is static, so the receiver is registered at most once per process, even when
        // the activity is recreated. It is set even when registration throws.
        if(!autoReceiverRegistered) {
            try {
                registerReceiver(autoReceiver, filter);
            }catch (Exception e) {}
        }
        autoReceiverRegistered = true;


        alertPlayer = MediaPlayer.create(this.getBaseContext(), R.raw.sdi_warning);
        if(FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
            alertPlayer.setAudioStreamType(AudioManager.STREAM_RING);
        }
        alertPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {

            }
        });

        alertPlayer3 = MediaPlayer.create(this.getBaseContext(), R.raw.sdi_out);
        if(FatosBuildConfig.m_strBuildKind.equals("TruckScania")) {
            alertPlayer3.setAudioStreamType(AudioManager.STREAM_RING);
        }
        alertPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer arg0) {

            }
        });

        new RouteCenter(FMBaseActivity.this);

        // Service type 8 replaces all window flags with KEEP_SCREEN_ON alone and sets the
        // brightness to its lowest value. Other types only add the flag and keep the existing
        // ones.
        if(ANaviApplication.getRoutePathInfo().m_nServiceType != 8)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();

            lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            lp.screenBrightness = 0;

            getWindow().setAttributes(lp);
        }

        // Both periodic ticks start one interval after creation, not immediately.
        reRouteHandler.removeCallbacks(reRouteTick);
        reRouteHandler.postDelayed(reRouteTick, addrSearchIntervalMs);

        guidanceHandler.removeCallbacks(guidanceTick);
        guidanceHandler.postDelayed(guidanceTick, reRouteInterval);

        naviApp.stopIntroSnd();

        ANaviApplication.m_nDimenValue = context.getResources().getInteger(R.integer.check_resolution);
    }

    public void mapMoveAniReset() {
        if (onFatosMapListener != null)
            onFatosMapListener.mapMoveAniReset();
    }

    public void manualReRouteMenu() // 재탐색
    {
        if(NativeNavi.nativeIsRoute())
        {
            synchronized (lock2) {
                // Manual reroute is rate-limited to one request per 3000 ms. elapsedRealtime is
                // used so that wall-clock changes cannot shorten or lengthen the window. lock2
                // makes the check and the update of timeZ atomic across threads.
                if(SystemClock.elapsedRealtime() - timeZ < 3000) {
                    return;
                }
                if(isRouteRequesting())
                {
                    return;
                }
                // timeZ is stamped only after both guards pass. A rejected tap therefore does not
                // restart the 3 second window.
                timeZ= SystemClock.elapsedRealtime();

                // Service type 8 requests a fresh route instead of a reroute, with the same
                // current and destination inputs.
                if(ANaviApplication.getRoutePathInfo().m_nServiceType == 8)
                {
                    requestRoute(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(),
                            AMapPositionManager.getCurAngle(), AMapPositionManager.getDestLatY(), AMapPositionManager.getDestLongX(),
                            2);
                }
                else
                {
                    requestReRoute(AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(),
                            AMapPositionManager.getCurAngle(), AMapPositionManager.getDestLatY(), AMapPositionManager.getDestLongX(),
                            2);
                }
            }
        }
    }

    private OnFatosMapBaseActivityListener mapBaseListener = null;
    public interface OnFatosMapBaseActivityListener
    {
        void mapReady();
        void updatePickerInfo(String strText, int nValue , int nType);
        void updateMapTouch(float mapX , float mapY);
    }

    public interface OnFatosMapListener
    {
        void onMapLevelInOut(float level);
        void onMapLevelInOut(float level1, float level2);
        void moveMapCurrentPos();
        void setMapMode();
        void onMapAnimation(MapAnimation mapAnimation);
        void mapMoveAniReset();
        void onMapDrawPinImg(double x, double y, int pinType);
        void mapCenterUpdate();
        void onSetMapStatus(int lalo);

        void onCustomZoomInOutEnd(boolean ancPos);
        void onCustomZoomInOut();
        void mapMoveDirectCurPos();
    }

    public void mapCenterUpdate()
    {
        if(onFatosMapListener != null)
            onFatosMapListener.mapCenterUpdate();
    }

    public void mapMoveDirectCurPos()
    {
        if(onFatosMapListener != null)
            onFatosMapListener.mapMoveDirectCurPos();
    }

    public void mapMoveCurrnetPostion()
    {
        if(onFatosMapListener != null)
        onFatosMapListener.moveMapCurrentPos();
    }

    private MediaPlayer alertPlayer = null;
    private MediaPlayer alertPlayer3 = null;


    @Override
    protected void onNewIntent(Intent intent)
    {

        super.onNewIntent(intent);

        // Every new intent starts an address lookup for the current position. The result arrives
        // through handleAddrMessage.
        googleSearchUtil.requestAddrSearch(new MessageHandler(FMBaseActivity.this), AMapPositionManager.getCurrentLatY(), AMapPositionManager.getCurrentLonX(), true);

    }

    @Override
    protected void onPause()
    {
        Log.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateLocale();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }



    public interface OnMainActivityListener {
        void enableTBT(boolean enable, boolean returnToSimul);
        void updatePickerInfo(String strText, int nItemCount, int nSelItem);
        void updateMapTouch(float mapX , float mapY);
        void enableMapMoveMode(boolean mapMove, int scaleMode);
        void doBack();
        void updateMapUpdateStatus(boolean bStatus);
        void closeEvPopup();
        void inSafeGuard();
        void onUpdateMapScaleInfo(int mode);
    }


    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "onDestory");

        // The position service is stopped, and the position manager released, only for service
        // types 8, 22, 34, 26, 48 and 1, and only when a service intent exists.
        if(ANaviApplication.getRoutePathInfo().m_nServiceType == 8)
        {
            if (serviceIntent != null) {
                stopService(serviceIntent);
                serviceIntent = null;
                AMapPositionManager.RemoveInstance();
            }
        }
        else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 22
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 34
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 26
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 48
                || ANaviApplication.getRoutePathInfo().m_nServiceType == 1)
        {
            if (serviceIntent != null) {
                stopService(serviceIntent);
                serviceIntent = null;
                AMapPositionManager.RemoveInstance();
            }
        }

        // Native resources are released before the superclass teardown.
        NativeInterface.DestroyInstance();

        super.onDestroy();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }
}
