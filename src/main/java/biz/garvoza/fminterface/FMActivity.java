/*
 * Base activity for the navigation screens, tying window setup, language, fragments and map events
 * together. onCreate unlocks the keyguard and gets the audio manager, onStart applies window flags
 * that depend on the service type, and onResume pushes the configured language into the default
 * locale, resources, navigation engine and speech engine. Map engine events such as zoom, level
 * change and status are passed to one static OnFatosMapListener. Map movement is tracked in a
 * static flag shared by every instance and reported to the application's map-status listeners.
 * Review positions are shown by filling one reused MapAnimation with a target centre and level and
 * handing it to the listener.
 */
package biz.garvoza.fminterface;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.nativeMap.MapAnimation;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.SanReview;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.base.ActivityHelper;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.tts.TTSEngine;

import java.util.Locale;

public class FMActivity extends FragmentActivity {
    private Context context;
    private ANaviApplication naviApplication;
    private AudioManager audioManager;
    /**
     * Static, so every instance shares it. onMapLevelInOut sets it (only when a listener exists),
     * onUpdateMapMode sets it from the status, and setMapMoveMode sets it from outside.
     */
    private static boolean mapMoveMode = false;
    /**
     * Key of the secure setting that lists enabled notification listeners as colon-separated
     * component names; both permission checks below read it.
     */
    public final static String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    public final static String ACTION_NOTIFICATION_LISTENER_SETTINGS	= "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";

    public static final String TAG = "AMAP";
    /**
     * Reused by both review-move methods, each of which calls Reset before filling in a new
     * target.
     */
    private MapAnimation mapAnimation = new MapAnimation();

    /**
     * Static and public, so one listener serves all instances; setOnFatosMapListener replaces any
     * earlier one. The forwarding methods check it for null, but the two review-move methods call
     * it directly and need it set first.
     */
    public static OnFatosMapListener onFatosMapListener;
    /**
     * Stays -1 until the first onUpdateMapMode call stores a real status.
     */
    private int mapStatus = -1;

    public interface OnFatosMapListener {
        void setMapMode();
        void moveMapCurrentPos();
        void mapCenterUpdate();
        void onMapAnimation(MapAnimation mapAnimation);
        void onCustomZoomInOut();
        void onCustomZoomInOutEnd(boolean bStopZoom);
        void onMapLevelInOut(float mapLevel);
        public void onSetMapStatus(int mapStatus);
        void onMapDrawPinImg(double lon, double lat, int type);
    }

    public void onMapReady(){}

    public void onCustomZoomInOut(){
        if(onFatosMapListener != null){
            onFatosMapListener.onCustomZoomInOut();
        }
    }

    public void onCustomZoomInOutEnd(boolean bStopZoom){
        if(onFatosMapListener != null){
            onFatosMapListener.onCustomZoomInOutEnd(bStopZoom);
        }
    }

    public void onMapLevelInOut(float nZoomLevel){
        if(onFatosMapListener != null){
            // The move flag is raised only when a listener is present; without one the zoom change
            // is ignored entirely.
            mapMoveMode = true;
            onFatosMapListener.onMapLevelInOut(nZoomLevel);
        }
    }

    public void setMapStatus(int currentMapStatus){
        if(onFatosMapListener != null){
            onFatosMapListener.onSetMapStatus(currentMapStatus);
        }
    }

    public void setOnFatosMapListener(OnFatosMapListener event){
        onFatosMapListener = event;
    }


    public interface OnFatosMapBaseActivityListener {
        void mapReady();
    }

    protected  void setOnFatosMapBaseActivityListener(OnFatosMapBaseActivityListener event){

    }

    public void updateLocale() {
        // The language index is copied into the route settings before use. It must be a valid
        // index into LOCALE_NAME_LIST, or the lookup below throws.
        ANaviApplication.getRoutePathInfo().m_nDefaultLanguage = ANaviApplication.getAppSettingInfo().m_nDefaultLanguage;
        naviApplication.getFatosLocale();
        Locale locale = new Locale(FMBaseActivity.LOCALE_NAME_LIST[ANaviApplication.getAppSettingInfo().m_nDefaultLanguage]);
        Locale.setDefault(locale);
        // The engine gets both the numeric language index and the two-letter language of the new
        // locale, together with the current service type.
        NaviInterface.SetLanguage(ANaviApplication.getAppSettingInfo().m_nDefaultLanguage,
                locale.getLanguage(), ANaviApplication.getRoutePathInfo().m_nServiceType);
        naviApplication.setLocale(locale);
        naviApplication.setFatosLocale(locale);

        Configuration config = new Configuration();
        config.locale = locale;

        // Both the application resources and this activity's resources are updated, so strings
        // loaded through either context follow the new language. The activity keeps its own
        // display metrics.
        getApplicationContext().getResources().updateConfiguration(config, null);
        this.getResources().updateConfiguration(config, this.getResources().getDisplayMetrics());
        TTSEngine.getInstance().setLocale(locale);
    }

    /**
     * Returns an empty string when the label cannot be read, for example for a package that is not
     * installed, because every exception is caught and dropped.
     */
    public static String getApplicationName(Context context, String pkg) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        String applicationName = "";
        try {
            applicationName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(pkg, PackageManager.GET_META_DATA));
        } catch (Exception e) {
        }
        return applicationName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The activity and the application object are cached here because later methods such as
        // updateLocale and onUpdateMapMode use them.
        context = this;
        naviApplication = (ANaviApplication) getApplicationContext();

        //잠금 화면 해제
        ActivityHelper.setDismissKeyguard(context);

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    public void initializeBase() {
        ANaviApplication.getRoutePathInfo();
        // Only service type 8 takes the second branch: it keeps the screen on without the keyguard
        // flags.
        if (PathPointInfo.m_nServiceType != 8) {
            //잠금 화면 해제
            setDismissKeyguard(this);
        } else {
            //Keep the screen on
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // FLAG_KEEP_SCREEN_ON is added to the existing window flags, which are kept.
            lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            // 0.0 is the lowest value on the window brightness scale of 0 to 1, so this window is
            // fully dimmed while kept on.
            lp.screenBrightness = 0.0f;
            getWindow().setAttributes(lp);
        }
    }

    public static void setDismissKeyguard(Context context){
        // Any context that is not an Activity has no window and is ignored. The three flags are
        // added on top of the window's existing ones.
        if(context != null && context instanceof Activity) {
            ((Activity) context).getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void hideFragment(Fragment fragment) {
        FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
        // The transaction is committed even when the fragment is already hidden, in which case it
        // is empty.
        if (!fragment.isHidden()) {
            ft.hide(fragment);
            Log.d("### Shown", "Hide");
        }
        // commit throws IllegalStateException once the activity has saved its state. The
        // AllowingStateLoss variants accept that the change may be lost if that state is later
        // restored.
        ft.commit();
    }

    public void hideAllowingStateLossFragment(Fragment fragment) {
        FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
        if (!fragment.isHidden()) {
            ft.hide(fragment);
            Log.d("### Shown", "Hide");
        }
        ft.commitAllowingStateLoss();
    }

    public void showFragment(Fragment fragment) {
        FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
        if (fragment.isHidden()) {
            ft.show(fragment);
            Log.d("### hidden", "Show");
        }
        ft.commit();
    }

    public void showAllowingStateLossFragment(Fragment fragment) {
        FragmentTransaction ft =  getSupportFragmentManager().beginTransaction();
        if (fragment.isHidden()) {
            ft.show(fragment);
            Log.d("### hidden", "Show");
        }
        ft.commitAllowingStateLoss();
    }

    protected void addFragment(int containerViewId, Fragment fragment, String fragmentTag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerViewId, fragment, fragmentTag)
                .disallowAddToBackStack()
                .commit();
    }

    protected void addAllowingStateLossFragment(int containerViewId, Fragment fragment, String fragmentTag) {
        getSupportFragmentManager()
                .beginTransaction()
                .add(containerViewId, fragment, fragmentTag)
                .disallowAddToBackStack()
                .commitAllowingStateLoss();
    }


    protected void replaceFragment(int containerViewId, Fragment fragment,
                                   String fragmentTag, String backStackStateName) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(containerViewId, fragment, fragmentTag)
                .addToBackStack(backStackStateName)
                .commit();
    }

    protected void removeFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    protected void removeAllowingStateLossFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // One build kind routes the volume keys to the ring stream; all others adjust the
                // media stream. FLAG_SHOW_UI shows the system volume panel.
                if(FatosBuildConfig.m_strBuildKind.equals("TruckScania")){
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                // Returning true consumes the key, so the system does not apply its own volume
                // change as well.
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if(FatosBuildConfig.m_strBuildKind.equals("TruckScania")){
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    public static boolean isNotificationPermission(Context context, String strPkgName) {
        // This is a plain substring test. A name such as a.b is also found inside
        // a.bc/a.bc.Listener, whereas isNotificationPermissionEnabled compares whole package
        // names.
        String enabledListeners = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (enabledListeners != null && enabledListeners.contains(strPkgName)) {
            return true;
        }
        return false;
    }

    public static boolean isNotificationPermissionEnabled(Context context, String strPkgName) {
        final String flat = Settings.Secure.getString(context.getContentResolver(),
                ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            // Each entry is parsed as a flattened component name. Entries that do not parse are
            // skipped, and the first whose package equals strPkgName returns true.
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                if (cn != null) {
                    if (TextUtils.equals(strPkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the window flags are applied again each time the activity
        // becomes visible.
        initializeBase();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a language changed elsewhere takes effect when the user returns
        // to this screen.
        updateLocale();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onUpdateTwoTouchUp(boolean bIsUP) {
    }

    public void onUpdateMapAngle(float fMapAngle){
    }
    public void onUpdateTwoTouchCenter(float fCenterX, float fCenterY){
    }
    public void onUpdateFirstMapTouch(){
    }
    public void onUpdatePickerInfo(String type, int prefix_value, int postfix_value){
    }

    public void onUpdateMapMode(int updateMapStatus) {
        // The flag is cleared first and then raised for every status but one. For example, status
        // 2 leaves it false while 0 or 5 sets it true, and the status itself is kept for
        // getMapStatus.
        mapMoveMode = false;
        mapStatus = updateMapStatus;

        // every status except 2 counts as map movement
        switch (updateMapStatus) {
            case 2:
                break;
            default:
                mapMoveMode = true;
                break;
        }

        // Both the main and the sub map-status listener hear the same value; either may be absent.
        if (naviApplication.getM_MapStatusListener() != null) {
            naviApplication.getM_MapStatusListener().onMapMove(mapMoveMode);
        }
        if (naviApplication.getM_SubMapStatusListener() != null) {
            naviApplication.getM_SubMapStatusListener().onMapMove(mapMoveMode);
        }

        // The posted block reads the static flag when it runs on the UI thread. A setMapMoveMode
        // call made in between therefore decides whether two-touch mode is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mapMoveMode){
                            // nothing to do while the map is moving
                        }
                        else {
                            naviApplication.m_bTwoTouchMode = false;
                        }
                    }
                });
            }
        }).start();
    }

    public void mapMoveCurrnetPostion() {
        if(onFatosMapListener != null){
            onFatosMapListener.moveMapCurrentPos();
        }
    }

    public void moveSelectReviewPos(SanReview selectReview, boolean bOnlyPos) {
        naviApplication.m_bViewPoiPosition = true;
        mapAnimation.Reset();

        double[] dMin = new double[2];
        double[] dMax = new double[2];
        dMin[0] = selectReview.MIN_X;
        dMin[1] = selectReview.MIN_Y;
        dMax[0] = selectReview.MAX_X;
        dMax[1] = selectReview.MAX_Y;

        // The target is the midpoint of the review's bounding box. For example, MIN_X 126.0 and
        // MAX_X 127.0 give a centre X of 126.5.
        double destCenterX = dMin[0] + (dMax[0] - dMin[0]) * 0.5;
        double destCenterY = dMin[1] + (dMax[1] - dMin[1]) * 0.5;

        // The native call returns a map level for the bounding box. Any result below 0.1 is
        // replaced with 0.3 before the animation uses it.
        float newMapLevel = NativeNavi.ForestShrinkMBR(ANaviApplication.m_MapResearchHandle, dMin, dMax);

        if (newMapLevel < 0.1f) {
            newMapLevel = 0.3f;
        }

        // The animation runs from level 1.28 to the computed level and moves to the box centre.
        // The finished animation is then handed to the static listener.
        mapAnimation.setLevel(1.28f, newMapLevel, 3);
        mapAnimation.setMapWGS84(destCenterX, destCenterY, 3);
        onFatosMapListener.onMapAnimation(mapAnimation);
        naviApplication.setMainMapOption(false,false,true, false);
    }

    /**
     * Same centring as moveSelectReviewPos, but only the position is animated; no level is set, so
     * the map keeps its current level.
     */
    public void moveDummySelectReviewPos(SanReview selectReview) {
        naviApplication.m_bViewPoiPosition = true;
        mapAnimation.Reset();

        double[] dMin = new double[2];
        double[] dMax = new double[2];
        dMin[0] = selectReview.MIN_X;
        dMin[1] = selectReview.MIN_Y;
        dMax[0] = selectReview.MAX_X;
        dMax[1] = selectReview.MAX_Y;

        double destCenterX = dMin[0] + (dMax[0] - dMin[0]) * 0.5;
        double destCenterY = dMin[1] + (dMax[1] - dMin[1]) * 0.5;

        mapAnimation.setMapWGS84(destCenterX, destCenterY, 3);
        onFatosMapListener.onMapAnimation(mapAnimation);
        naviApplication.setMainMapOption(false,false,true, false);
    }

    /**
     * Returns -1 until onUpdateMapMode has run at least once.
     */
    public int getMapStatus(){
        return mapStatus;
    }

    public static void setMapMoveMode(boolean _mapMoveMode) {
        mapMoveMode = _mapMoveMode;
    }
}
