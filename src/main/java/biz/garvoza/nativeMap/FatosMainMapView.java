/*
 * Draws a map rendered by native code on a GL surface and turns touch input into per-frame values
 * that the native renderer reads. onTouchEvent passes each event to a gesture analyser and to
 * scale, rotation and standard gesture detectors, which write pan deltas, scale, rotation and an
 * integer state into the shared TouchInfo. onDrawFrame advances any fling, runs the map animator,
 * then passes that TouchInfo to nativeMapUpdateRender and syncs the view level between native code
 * and the application. Programmatic moves (current position, level change, map mode) cancel queued
 * handler work, reset the animator, fill the single shared MapAnimation and hand it back, and a
 * level below 4 forces map mode 1 until a later level restores the saved mode. onSwapEnd reports
 * readiness after the second swap and paces frames by sleeping.
 */
package biz.garvoza.nativeMap;

import android.content.Context;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.WindowManager;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class FatosMainMapView extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {

    public final static String TAG="AMAP";
    public final static boolean DEBUG = true;
    /**
     * Same value as the 2000 ms literal in onLongPress, which does not read this constant, so
     * changing it alone leaves that delay as it is.
     */
    public final static int LONG_PRESS_DURATION = 2000;

    // 대기(2) 또는 애니메이션(5) 상태에서 처음 터치되면 설정된다
    private boolean firstTouch;

    /**
     * Gesture values shared by the touch callbacks and onDrawFrame. x and y are the pan deltas,
     * rotate and scale are passed straight to nativeMapUpdateRender, and state drives render mode
     * and listener notifications through setState.
     */
    public class TouchInfo {
        /**
         * The initial 2 is assigned directly, so creating a TouchInfo changes no render mode and
         * notifies no listener.
         */
        private int state = 2;
        public boolean isMultiTouch;
        public boolean isFling;
        public boolean isScaling;
        public float x;
        public float y;
        public float rotate;
        public float scale;
        public float flingx;
        public float flingy;
        public float velox;
        public float veloy;
        public int flingCount;
        public float deceleration;
        /**
         * Only slot 0 of mTouchPrvPos is used below; it holds the active pointer's last position,
         * and each move measures its pan delta from it.
         */
        public PointF mTouchPrvPos[];
        public PointF mTouchNowPos[];
        public PointF mTouchPrvCenter;
        public float mLastAngle;
        /**
         * Pointer ids from MotionEvent, where -1 means no pointer is assigned; the touch-up and
         * cancel handling set both back to -1.
         */
        public int mActivePointerID  ;
        public int mSubPointerID  ;
        public int mTouchPrvCount  ;
        public int mTouchNowCount  ;

        /**
         * Float.MIN_VALUE is the smallest positive float, not a negative one, so the position
         * sentinels sit just above zero. deceleration 0.05 sets the per-frame fling decay in
         * makeNextFling.
         */
        TouchInfo(){
            isMultiTouch = false;
            isFling = false;
            isScaling = false;
            x = 0;
            y = 0;
            rotate = 0;
            scale = 0;
            flingx = 0;
            flingy = 0;
            velox=0;
            veloy=0;
            flingCount = 0;
            deceleration = 0.05f;
            mTouchPrvPos = new PointF[2];
            mTouchNowPos = new PointF[2];
            mTouchPrvCenter = new PointF();
            mLastAngle = Float.MIN_VALUE;
            mActivePointerID = -1;
            mSubPointerID = -1;
            mTouchPrvCount = 0;
            mTouchNowCount = 0;
            for(int i=0;i<2;i++) {
                mTouchPrvPos[i] = new PointF(Float.MIN_VALUE,Float.MIN_VALUE);
                mTouchNowPos[i] = new PointF(Float.MIN_VALUE,Float.MIN_VALUE);
            }
            mTouchPrvCenter.set(Float.MIN_VALUE,Float.MIN_VALUE);
        }

        public int getState() {
            return state;
        }
        /**
         * The checks use the old state before it is overwritten, so the order of steps matters.
         * Requests for 3 or 4 switch to render mode 0 and requests for 2 switch to render mode 1;
         * other values leave the render mode alone. Mode listeners hear every change to 5, but
         * other states only when they differ from the last reported value.
         */
        public void setState(int newState) {

            // While current_fragment is non-zero, a request for 2 is downgraded to 0. Everything
            // below then treats it as 0, including render mode and notification.
            if(ANaviApplication.current_fragment!=0 && newState == 2) {
                newState = 0;
            }

            if(newState==3 || newState==4) setRenderMode(0);
            else if(newState==2) setRenderMode(1);

            // Only a move from 2 or 5 into 3 counts as the first touch, so a touch that begins
            // during another state does not raise onUpdateFirstMapTouch.
            if(((this.state == 2 && newState==3) || (this.state == 5 && newState==3))){
                firstTouch = true;
                if(mapListener != null){
                    mapListener.onUpdateFirstMapTouch();
                }
            }
            this.state = newState;

            if(newState == 5){
                if(mapListener!=null) {
                    mapListener.onUpdateMapMode(5);
                }
            }else {
                // lastTouchState is updated only on this path. Entering 5 does not record it, so
                // after 5 a return to the value recorded before 5 is not reported again.
                if(mapListener != null && lastTouchState !=  touchInfo.getState()) {
                    mapListener.onUpdateMapMode(touchInfo.getState());
                    lastTouchState = touchInfo.getState();
                }
            }
        }

        /**
         * onDrawFrame calls this once per frame while the state is 1. Each frame moves x and y 5%
         * of the way toward flingx and flingy; with flingx at 0, x=100 becomes 95 and then 90.25.
         * With fps at 78, the fling ends on the 79th frame after flingCount was zeroed, and the
         * deltas are cleared so the map stops.
         */
        public void makeNextFling(){
            // A second finger stops the fling count; isFling itself is cleared elsewhere, in
            // onFling and resetFling.
            if(isMultiTouch){
                flingCount = 0;
                return;
            }

            if(isFling) {
                x += (flingx - x) * deceleration;
                y += (flingy - y) * deceleration;

                velox = 0;
                veloy = 0;

                if (flingCount > fps) {
                    isFling = false;
                    x = 0;
                    y = 0;
                    velox = 0;
                    veloy = 0;
                }
            }
            // flingCount also grows when no fling is running; onFling zeroes it again before a new
            // fling starts.
            flingCount++;
        }

        /**
         * Velocities and the count are cleared only when a fling was running, but both flags are
         * always cleared. The touch-down and two-finger start paths call this after resetting the
         * animator.
         */
        public void resetFling(){
            if(isFling){
                velox = 0;
                veloy = 0;
                flingCount = 0;
            }
            isFling = false;
            isScaling = false;
        }

        /**
         * Clears the movement values but leaves the flags, pointer data and state untouched;
         * onTouchEvent uses it so a tilt drag sends no pan, scale or rotation.
         */
        public void resetValue(){
            x = 0;
            y = 0;
            rotate = 0;
            scale = 0;
            velox = 0;
            veloy = 0;
            flingCount = 0;
        }
    }

    /**
     * Callbacks fired from onTouchEvent, the gesture callbacks, onDrawFrame, onSwapEnd and
     * TouchInfo.setState. Every call site checks mapListener for null first.
     */
    public interface OnFatosMapListener{
        void onUpdate(TouchInfo touchInfo);
        void onMapReady();
        void onUpdateTouchBegin(float x,float y);
        void onUpdateTouchMove(float x,float y);
        void onUpdateTouchEnd(float x,float y);
        void onUpdateTwoTouchCenter(float x,float y);
        void onUpdateTwoTouchUp(boolean flag);
        void onUpdatePickerInfo(String search,int xDegree,int yDegree);
        void onUpdateMapAngle(float tilt);
        void onUpdateFirstMapTouch();
        void onUpdateMapMode(int state);
        void onUpdateMapLongTouch(float x,float y);
        void onUpdateMapTouch(float x,float y);

        void onUpdateFps(float dfps, float dCount);
        void onUpdateMapScaleInfo(int state);

    }

    /**
     * Receives the UI level from getUIViewLevel; onDrawFrame calls it only when that value
     * changes.
     */
    public interface OnFatosMapStateUpdateListener{
        void MapLevelUpdateListener(int level);
    }

    // 맵 레벨이 변경된 걸 알려준다
    private OnFatosMapStateUpdateListener stateUpdateListener = null;
    private OnFatosMapListener mapListener = null;
    private TouchInfo touchInfo = null;
    /**
     * Index 0 is set when the first finger goes down and index 1 when a second one does. Lifting a
     * finger clears its slot and every slot after it, so gesture code is read from the analyser
     * only while the matching slot is set.
     */
    protected boolean[] tracking = { false, false };

    private FatosMapGestureAnalyser gestureAnalyser;
    private GestureDetector gestureDetector;                    // 롱프레스, 탭, 스크롤 등에 사용되는 디텍터
    private ScaleGestureDetector scaleDetector;                 // 핀치 줌, 스케일 등 관련 디텍터
    private RotationGestureDetector rotationDetector;           // 두 손가락 회전 디텍터
    /**
     * Set once the analyser reports code 21 or 22 during a two-finger gesture. From then on
     * two-finger moves adjust tilt instead of panning and scaling. It is cleared when a finger
     * lifts or a new two-finger gesture starts.
     */
    private boolean twoTouchDone = false;
    /**
     * Lets onScale apply the scale factor for codes 21 to 24. Codes 25/26 set it, and so does a
     * rotation of more than 4 degrees; a finger lifting or a new two-finger gesture clears it.
     */
    private boolean scaleActive = false;
    /**
     * Set when a second finger lifts, so the next fling that passes the threshold is swallowed
     * once instead of starting a fling.
     */
    private boolean skipFling = false;

    /**
     * fps is the fling length in frames (see makeNextFling). frameIntervalMs is the frame gap
     * onSwapEnd waits for. setFps sets both together, for example 25 gives 40 ms; the initial pair
     * is not derived that way.
     */
    private int fps = 78;
    private long frameIntervalMs = 40;
    private long lastFrameTime = 0;

    /**
     * Starts at -1 so the first onDrawFrame always sees a mode change and calls setMapMode.
     */
    private int lastMapMode = -1;

    /**
     * Created on the constructing thread. Every animation entry point calls
     * removeCallbacksAndMessages(null), which drops all queued work on this handler, not just
     * moveCurPosRunnable.
     */
    private Handler handler = null;
    private FatosMapAnimation mapAnimator = null;
    /**
     * One MapAnimation is reused for every programmatic move. Entry points reset the animator and
     * then overwrite only the fields they need, so any field not overwritten keeps its earlier
     * value unless mapAnimation.Reset runs.
     */
    private MapAnimation mapAnimation = new MapAnimation();
    /**
     * Output buffer that nativeConvWorldtoWGS84 fills with longitude and latitude in the picking
     * path for service type 36.
     */
    private double[] wgsPos = new double[2];

    /**
     * Counts the buffer swaps left before onSwapEnd reports the map ready; it reaches 0 on the
     * second swap and is never refilled.
     */
    private int pendingSwaps = 2;
    // 현재 포인터가 눌려져있는지 판단
    private boolean longPressEnabled = false;

    /**
     * Float.MAX_VALUE means no starting angle has been captured for the current two-finger
     * gesture. OnRotation captures one on its first call, and pointer down and pointer up reset
     * it.
     */
    private float startAngle = Float.MAX_VALUE;
    /**
     * Screen-relative offset added to every center anchor passed to setCenter; getMapShiftCenter
     * and setMapShiftCenter expose it.
     */
    private float[] shiftCenter = new float[2];

    // 애니메이션 종료 후 상태를 0 으로 돌릴지 여부
    private Boolean pendingDefaultState = false;
    
    private int uiViewLevel = 0;
    /**
     * Rounds the native level up and subtracts one. For example, 15.2 becomes 16 and then 15,
     * while exactly 15.0 gives 14.
     */
    private int getUIViewLevel(){
        return ((int)(Math.ceil((double) NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapHandle))) - 1);
    }

    /**
     * startlevel is 0, so the difference is greater than 1 only for a level below -1. For level 12
     * the difference is -12, addLevel is 0, and the level animates from 0 to 12 with type 5. The
     * center goes to (x, y) as given, without shiftCenter, and tilt and angle return to 0.
     */
    public void SummaryMapSetting(float level, float x, float y){
        float startlevel = 0.0F;

        float addLevel = (startlevel - level) > 1.0F ? level + 1.0F : 0.0F;

        if(addLevel > 18.5F){
            addLevel = 18.5F;
        }

        mapAnimator.Reset();
        mapAnimation.setLevel(addLevel, level, 5);
        mapAnimation.setCenter(x, y, 3);
        mapAnimation.setTilt(0, 3);
        mapAnimation.setAngle(0, 3);
        mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
    }

    public int getFps(){
        return fps;
    }

    /**
     * Returns the live array rather than a copy, so a caller that writes to it moves every later
     * center anchor.
     */
    public float[] getMapShiftCenter(){
        return shiftCenter;
    }

    /**
     * Sets state 5 and drops queued work, then re-centers on the anchor for the current mode. The
     * vertical anchor is shiftCenter[1] plus 0.75 for modes 0 and 2 or plus 0.5 for mode 1, not
     * m_fScreenY. For any other mode only the state change and the cancel happen.
     */
    public void mapCenterUpdate() {
        touchInfo.setState(5);
        handler.removeCallbacks(moveCurPosRunnable);
        handler.removeCallbacksAndMessages(null);

        switch (app.m_nCurMapMode) {
            case 0:
                // Only the animator is reset here; mapAnimation keeps fields set earlier, and they
                // are handed over again along with the new center.
                mapAnimator.Reset();
                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, 4);
                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
            case 1:
                mapAnimator.Reset();
                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.5F, 4);
                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
            case 2:
                mapAnimator.Reset();
                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, 4);
                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
        }
    }

    /**
     * Animates to a WGS84 point with type 4. pendingDefaultState makes the map settle in state 0
     * when the animation finishes instead of 2.
     */
    public void mapMove(double x, double y){
        pendingDefaultState = true;
        touchInfo.setState(5);
        handler.removeCallbacks(moveCurPosRunnable);
        handler.removeCallbacksAndMessages(null);

        mapAnimator.Reset();
        mapAnimation.setMapWGS84(x, y, 4);
        mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
    }

    public void mapMoveAniReset() {
        mapAnimation.Reset();
    }

    /**
     * Animates back to the vehicle. nativeGetCarPos writes the heading into __angle, and its
     * negation becomes the map angle. The target comes from the simulated position in simulation
     * mode and from the current GPS fix otherwise. Mode 0 animates to that heading with tilt 60,
     * mode 1 to angle 0 and tilt 0, and mode 2 to the heading with tilt 0. With smart drive on,
     * the level also animates from 15.5 to 17.5.
     */
    public void mapMoveCurPos() {
        touchInfo.setState(5);
        handler.removeCallbacks(moveCurPosRunnable);
        handler.removeCallbacksAndMessages(null);

        int m_curpos[] = new int[2];
        float __angle[] = new float[1];

        NativeNavi.nativeGetCarPos(ANaviApplication.m_MapHandle, m_curpos, __angle);
        float m_fRad = -__angle[0];

        // 줌 아웃으로 임시 변경된 맵 모드를 복구
        if (modeOverridden) {
            app.m_nCurMapMode = savedMapMode;
            modeOverridden = false;
        }

        switch (app.m_nCurMapMode) {
            case 0:
                mapAnimator.Reset();
                mapAnimation.setAngle(m_fRad, 2);
                mapAnimation.setTilt(60.0F, 2);
                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], ANaviApplication.m_fScreenY + shiftCenter[1], 2);

                if (app.IsSimulateMode())
                    mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
                else
                    mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);

                if(ANaviApplication.getAppSettingInfo().m_bSmartDriveMode) {
                    mapAnimation.setLevel(15.5F, 17.5F, 4);
                }

                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
            case 1:
                mapAnimator.Reset();
                mapAnimation.setTilt(0, 2);
                mapAnimation.setAngle(0, 2);
                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], ANaviApplication.m_fScreenY + shiftCenter[1], 2);

                if(ANaviApplication.getAppSettingInfo().m_bSmartDriveMode) {
                    mapAnimation.setLevel(15.5F, 17.5F, 4);
                }

                if (app.IsSimulateMode())
                    mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
                else
                    mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);

                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
            case 2:
                mapAnimator.Reset();
                mapAnimation.setAngle(m_fRad, 2);
                mapAnimation.setTilt(0, 2);
                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], ANaviApplication.m_fScreenY + shiftCenter[1], 2);

                if(ANaviApplication.getAppSettingInfo().m_bSmartDriveMode) {
                    mapAnimation.setLevel(15.5F, 17.5F, 4);
                }

                if (app.IsSimulateMode())
                    mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
                else
                    mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);

                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
        }

        // Switches the animator to automatic following after the animation is set up, then selects
        // render mode 1 so the animation is drawn.
        mapAnimator.setAuto(true);
        setRenderMode(1);
    }

    /**
     * Like mapMoveCurPos, but it uses type 3, always animates the level from 15.5 to 17.5, and
     * anchors on shiftCenter[1] plus 0.75 or 0.5 instead of m_fScreenY. It finishes by calling
     * setMapMode, which, since the state is 2, rewrites the center and the tilt (and the angle for
     * mode 1) on the same mapAnimation with type 2 and hands it over again; for mode 0 it first
     * resets the animator.
     */
    public void mapMoveDirectCurPos() {
        // State 2 selects render mode 1 before the animation is built. Under a non-zero
        // current_fragment it becomes 0.
        touchInfo.setState(2);
        handler.removeCallbacks(moveCurPosRunnable);
        handler.removeCallbacksAndMessages(null);

        int m_curpos[] = new int[2];
        float __angle[] = new float[1];

        NativeNavi.nativeGetCarPos(ANaviApplication.m_MapHandle, m_curpos, __angle);
        float m_fRad = -__angle[0];

        // 줌 아웃으로 임시 변경된 맵 모드를 복구
        if (modeOverridden) {
            app.m_nCurMapMode = savedMapMode;
            modeOverridden = false;
        }

        switch (app.m_nCurMapMode) {
            case 0:
                mapAnimator.Reset();
                mapAnimation.setAngle(m_fRad, 3);
                mapAnimation.setTilt(60.0F, 3);

                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, 3);

                mapAnimation.setLevel(15.5F, 17.5F, 3);

                if (app.IsSimulateMode())
                    mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
                else
                    mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);

                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
            case 1:
                mapAnimator.Reset();
                mapAnimation.setTilt(0, 3);
                mapAnimation.setAngle(0, 3);

                mapAnimation.setLevel(15.5F, 17.5F, 3);

                if (app.IsSimulateMode())
                    mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
                else
                    mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);

                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.5F, 3);
                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
            case 2:
                mapAnimator.Reset();
                mapAnimation.setAngle(m_fRad, 3);
                mapAnimation.setTilt(0, 3);

                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, 3);

                mapAnimation.setLevel(15.5F, 17.5F, 3);

                if (app.IsSimulateMode())
                    mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
                else
                    mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);

                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
        }
        setMapMode();
        setRenderMode(1);
        touchInfo.setState(2);
    }

    /**
     * Wraps mapMoveCurPos in a Runnable; each animation entry point removes it from handler before
     * starting its own animation.
     */
    final private Runnable moveCurPosRunnable = new Runnable() {
        @Override
        public void run() {
            mapMoveCurPos();
        }
    };

    /**
     * handler, touchInfo and app must be set before initMap, because initMap calls
     * touchInfo.setState and reads app.
     */
    public FatosMainMapView(Context context) {
        super(context);
        handler = new Handler();
        touchInfo = new TouchInfo();
        app = (ANaviApplication) context.getApplicationContext();

        initMap(context);
        shiftCenter[0] = 0.0F;
        shiftCenter[1] = 0.0F;
    }

    /**
     * Same setup order as the other constructor; shiftCenter keeps its default zeros.
     */
    public FatosMainMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        touchInfo = new TouchInfo();
        app = (ANaviApplication) context.getApplicationContext();
        initMap(context);
    }

    /**
     * Values outside 1..60 return false and leave both fps and the interval unchanged. The
     * interval uses integer division, so 60 gives 16 ms and 7 gives 142 ms.
     */
    public boolean setFps(int fps){
        boolean ret = true;
        if(fps <= 0 || fps > 60){
            ret =  false;
        }else {
            this.fps = fps;
            frameIntervalMs = 1000 / fps;
        }
        return ret;
    }

    // 현재 level 갱신
    public void onCustomZoomInOut(){
        // Outside state 5, a running level animation of a type other than 5 (or -1) is left alone
        // and nothing changes.
        if(touchInfo.getState() != 5) {
            int aniTypeLevel = mapAnimation.m_nAniType_Level;
            if(aniTypeLevel != 5 && aniTypeLevel != -1) {
                return;
            }
        }
        mapAnimator.Reset();
        // State 2 stays 2 and any other state becomes 1. After the animator reset, the app's
        // stored level is pushed to the native map so both agree.
        int state = touchInfo.getState() != 2 ? 1 : 2;
        touchInfo.setState(state);

        // 현재 level 갱신 해준다. app viewlevel로
        NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapHandle, app.getViewLevel(ANaviApplication.m_MapHandle));
    }

    public void onCustomZoomInOutEnd(boolean flag){
    }

    /**
     * Uses level animation type 5.
     */
    public void onMapLevelInOut(float level){
        onMapLevelInOut(level, 5);
    }

    /**
     * Three cases. A level below 4 saves the mode and tilt on first entry only, forces mode 1,
     * zeroes angle and tilt, and sets state 1. A level of 4 or more while overridden restores the
     * tilt for the saved mode and then the mode itself. Otherwise it only re-centers when the
     * state is 2. In every case the level then animates from the current native level to the
     * target. Example: in mode 0 with tilt 60, level 3.5 switches to mode 1, and a later level 5
     * animates tilt back to 60 and restores mode 0.
     */
    public void onMapLevelInOut(float level, int animType){
        // 다른 맵 애니메이션 제거
        handler.removeCallbacks(moveCurPosRunnable);
        handler.removeCallbacksAndMessages(null);

        mapAnimator.Reset();

        int curState = touchInfo.getState();

        if(level < 4.0f) {

            // Repeated zoom steps below 4 must not overwrite the saved values, or the saved mode
            // would become the temporary mode 1.
            if (!modeOverridden) {
                // 기존 맵 모드와 tilt 값을 저장
                savedMapMode = app.m_nCurMapMode;
                modeOverridden = true;

                NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle);
                savedTiltValue = NativeNavi.nativeMapGetViewTilt(ANaviApplication.m_MapHandle);
            }

            // The switch to mode 1 is noticed by onDrawFrame, which then calls setMapMode.
            app.m_nCurMapMode = 1;

            if(curState == 2||curState == 0) {
                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.5F, placeholderLevel);
            }

            mapAnimation.setAngle(0, placeholderLevel);
            mapAnimation.setTilt(0, placeholderLevel);
            touchInfo.setState(1);

        }else if(modeOverridden) {
            // 이전 map 상태로 돌려놓는다
            switch(savedMapMode){
                case 0:
                    mapAnimation.setTilt(savedTiltValue, placeholderLevel);
                    break;
                case 1:
                    if(curState == 2||curState == 0) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.5F, placeholderLevel);
                    }
                    mapAnimation.setTilt(0, placeholderLevel);
                    break;
                case 2:
                    mapAnimation.setTilt(0, 0);
                    break;
            }
            app.m_nCurMapMode = savedMapMode;
            modeOverridden = false;
        }else {

            switch (app.m_nCurMapMode) {
                case 0:
                    if(curState == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, placeholderLevel);
                    }
                    break;
                case 1:
                    if(curState == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.5F, placeholderLevel);
                    }
                    break;
                case 2:
                    if(curState == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, placeholderLevel);
                    }
                    break;
            }
        }

        mapAnimation.setLevel(NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapHandle), level, animType);
        mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle,mapAnimation);
    }

    /**
     * Overload that also animates tilt to the given value. That tilt is applied after any restore,
     * so it wins over the saved tilt, and the level type is fixed at 5. Java picks the overload by
     * the second argument's type: onMapLevelInOut(10f, 3) calls the int version, and 3f reaches
     * this one.
     */
    public void onMapLevelInOut(float level, float tilt) {
        // 다른 맵 애니메이션 제거
        handler.removeCallbacks(moveCurPosRunnable);
        handler.removeCallbacksAndMessages(null);

        mapAnimator.Reset();
        int curState = touchInfo.getState();

        // Unlike the int overload, this path re-centers only from state 2 and does not zero the
        // tilt here; the tilt is set after the branches.
        if(level < 4.0f) {

            if (!modeOverridden) {
                // 기존 맵 모드와 tilt 값을 저장
                savedMapMode = app.m_nCurMapMode;
                modeOverridden = true;

                NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle);
                savedTiltValue = NativeNavi.nativeMapGetViewTilt(ANaviApplication.m_MapHandle);
            }

            app.m_nCurMapMode = 1;

            if(curState == 2) {
                mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.5F, placeholderLevel);
            }
            mapAnimation.setAngle(0, placeholderLevel);
            touchInfo.setState(1);

        }else if(modeOverridden) {
            // 맵 모드 "이전" 상태로 돌려놓기
            switch(savedMapMode){
                case 0:
                    if(curState == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, placeholderLevel);
                    }
                    break;
                case 1:
                    if(curState == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.5F, placeholderLevel);
                    }
                    break;
                case 2:
                    if(curState == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, placeholderLevel);
                    }
                    break;
            }
            app.m_nCurMapMode = savedMapMode;
            modeOverridden = false;
        } else {
            switch (app.m_nCurMapMode) {
                case 0:
                    if(curState == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, placeholderLevel);
                    }
                    break;
                case 1:
                    if(curState == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.5F, placeholderLevel);
                    }
                    break;
                case 2:
                    if(curState == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], shiftCenter[1] + 0.75F, placeholderLevel);
                    }
                    break;
            }
        }

        mapAnimation.setTilt(tilt, placeholderLevel);

        mapAnimation.setLevel(NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapHandle), level, 5);

        mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle,mapAnimation);
    }

    @Override
    public void onDestroy() {
        if(ANaviApplication.m_MapHandle != 0) {
            if(NaviInterface.IsInitialize()) {
                NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapHandle);
                NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapHandle);
            }
        }
        ANaviApplication.m_MapHandle = 0;
    }

    @Override
    public void onMemoryWarnning() {
        NativeNavi.nativeMapMemoryWarning(ANaviApplication.m_MapHandle);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
        if(touchInfo.isMultiTouch) {
            touchInfo.isFling = false;
            return false;
        }

        if (Math.abs(vx) > flingThresholdX || Math.abs(vy) > flingThresholdY) {
            // The first qualifying fling after a second finger lifts is consumed without moving
            // the map.
            if (skipFling) {
                skipFling = false;
                return true;
            }
            if (!touchInfo.isFling) {
                touchInfo.isFling = true;
                touchInfo.flingCount = 0;

                // State 1 makes onDrawFrame call makeNextFling each frame until isFling turns off,
                // and then return to state 0.
                touchInfo.setState(1);

                touchInfo.x = (e2.getX() - e1.getX()) / 4;
                touchInfo.y = (e2.getY() - e1.getY()) / 4;
                touchInfo.velox =  0;
                touchInfo.veloy =  0;
            }
        } else {
            touchInfo.isFling = false;
            touchInfo.flingCount = 0;
            return false;
        }
        return true;
    }

    @Override
    public void onLongPress(final MotionEvent event) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                    if(longPressEnabled) {
                        if (mapListener != null) {
                            if (event != null) {
                                mapListener.onUpdateMapLongTouch(event.getX(), event.getY());
                            }
                        }
                        if(app.getM_MapStatusListener() != null) {
                            if (event != null) {
                                app.getM_MapStatusListener().updateMapLongTouch(event.getX(), event.getY());
                            }
                        }
                    }
            }
        }, 2000);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        touchInfo.isMultiTouch = true;
        touchInfo.scale = 0;
        lastScaleFactor = 1;
        scaleOvershoot = 0;
        touchInfo.isScaling = true;
        return true;
    }

    private float lastScaleFactor = 1 ;
    private float scaleOvershoot = 0;

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        touchInfo.isScaling = false;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        touchInfo.isMultiTouch = true;

        if (tracking[1]) {
            // 제스처 분석기의 상태 값에 따라 스케일을 적용한다
            switch (gestureAnalyser.getCurStatus()) {
                case 11:
                case 12:
                case 13:
                case 14:
                    break;
                case 21:
                case 22:
                    if (scaleActive) {
                        twoTouchDone = false;

                        float scaleFactor = detector.getScaleFactor();
                        lastScaleFactor = scaleFactor;
                        if (scaleFactor > 1.0f) {
                            scaleOvershoot = (scaleFactor - 1.0f) * 2;
                            scaleFactor += scaleOvershoot;
                            touchInfo.scale=scaleFactor;

                        } else {
                            scaleOvershoot = (1.0f - scaleFactor) * 2;
                            scaleFactor -= scaleOvershoot;
                            touchInfo.scale=scaleFactor;
                        }
                    } else {

                        // The level animation and the two-touch notification both run only when
                        // mapListener is set, but twoTouchDone is set either way.
                        if (mapListener != null) {
                            if (!twoTouchDone) {
                                mapListener.onUpdateTwoTouchUp(true);
                                onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
                            }
                        }

                        twoTouchDone = true;
                    }
                    break;
                case 25:
                case 26:
                    if(twoTouchDone) {
                        touchInfo.scale = 0;
                    }else {
                        float scaleFactor = detector.getScaleFactor();
                        lastScaleFactor = scaleFactor;
                        if (scaleFactor > 1.0f) {
                            scaleOvershoot = (scaleFactor - 1.0f) * 2;
                            scaleFactor += scaleOvershoot;
                            touchInfo.scale = scaleFactor;

                        } else {
                            scaleOvershoot = (1.0f - scaleFactor) * 2;
                            scaleFactor -= scaleOvershoot;
                            touchInfo.scale = scaleFactor;
                        }
                        scaleActive = true;
                    }
                    break;
                case 23:
                case 24:
                default:
                    if (scaleActive && !twoTouchDone) {
                        float scaleFactor = detector.getScaleFactor();
                        lastScaleFactor = scaleFactor;
                        if (scaleFactor > 1.0f) {
                            scaleOvershoot = (scaleFactor - 1.0f) * 2;
                            scaleFactor += scaleOvershoot;
                            touchInfo.scale=scaleFactor;

                        } else {
                            scaleOvershoot = (1.0f - scaleFactor) * 2;
                            scaleFactor -= scaleOvershoot;
                            touchInfo.scale=scaleFactor;
                        }

                    }
                    break;
            }
        }

        // After onScaleEnd any leftover factor is dropped, so onDrawFrame does not keep zooming
        // from the last value.
        if(!touchInfo.isScaling) {
            touchInfo.scale = 0.0F;
        }

        if(mapListener != null) {
            mapListener.onUpdateMapMode(touchInfo.getState());
        }
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {


        if(app.IsSimulateMode() == false && ANaviApplication.getRoutePathInfo().m_nServiceType == 18){
            float x = e.getX();
            float y = e.getY();
            StringBuffer sb = new StringBuffer("");
            int[] ptCenter = new int[2];

            if(NativeNavi.nativeMapObjPickingLogisall(ANaviApplication.m_MapHandle, x, y, sb, ptCenter)){
                NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, ptCenter[0], ptCenter[1]);
                if (mapListener != null) {
                    mapListener.onUpdatePickerInfo(sb.toString(), ptCenter[0], ptCenter[1]);
                }
            }
        }else if(app.IsSimulateMode() == false && ANaviApplication.getAppSettingInfo().m_nOilInfo == 4) {
            float x = e.getX();
            float y = e.getY();
            StringBuffer sb = new StringBuffer("");
            int[] ptCenter = new int[2];

            if(NativeNavi.nativeMapObjPicking(ANaviApplication.m_MapHandle, x, y, sb, ptCenter)){
                NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, ptCenter[0], ptCenter[1]);
                if (mapListener != null) {
                    mapListener.onUpdatePickerInfo(sb.toString(), ptCenter[0], ptCenter[1]);
                }
            }
        } else if(app.IsSimulateMode() == false && ANaviApplication.getRoutePathInfo().m_nServiceType == 36){
            float x = e.getX();
            float y = e.getY();
            StringBuffer sb = new StringBuffer("");
            int[] ptCenter = new int[2];

            if(NativeNavi.nativeMapObjPickingUserMarker(ANaviApplication.m_MapHandle, x, y, sb, ptCenter)){
                NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, ptCenter[0], ptCenter[1]);
                // Everything in this branch, including the status listener's picker update, runs
                // only when mapListener is set.
                if (mapListener != null) {
                    NativeNavi.nativeConvWorldtoWGS84(ptCenter[0], ptCenter[1], wgsPos);
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(sb.toString());
                        String m_strPoiID = jsonObj.optString("id");
                        String m_strPoiNm = jsonObj.optString("name");
                        String m_strPoiTpnm = jsonObj.optString("type");

                        if (mapListener != null) {
                            mapListener.onUpdatePickerInfo(sb.toString(), ptCenter[0], ptCenter[1]);
                        }
                        if(app.getM_MapStatusListener() != null) {
                            // The type field must hold a decimal integer. Otherwise
                            // Integer.parseInt throws NumberFormatException, which the
                            // JSONException handler does not catch.
                            app.getM_MapStatusListener().updateObjPickerInfo(Integer.parseInt(m_strPoiTpnm), m_strPoiID, m_strPoiNm, wgsPos[0], wgsPos[1]);
                        }

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }

        } else if(app.IsSimulateMode() == false && ANaviApplication.getRoutePathInfo().m_nServiceType == 38) {
            float x = e.getX();
            float y = e.getY();
            StringBuffer sb = new StringBuffer("");
            int[] ptCenter = new int[2];

            if (NativeNavi.nativeMapObjPickingUserMarker(ANaviApplication.m_MapHandle, x, y, sb, ptCenter)) {
                NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, ptCenter[0], ptCenter[1]);
                if (mapListener != null) {
                    mapListener.onUpdatePickerInfo(sb.toString(), ptCenter[0], ptCenter[1]);
                }
            }

        }
        if(mapListener != null){
            if(e != null) {
                mapListener.onUpdateMapTouch(e.getX(), e.getY());
            }
        }
        if(app.getM_MapStatusListener() != null) {
            if (e != null) {
                app.getM_MapStatusListener().updateMapTouch(e.getX(), e.getY());
            }
        }
        return true;
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {

        if (app.m_nCurMapMode != 1 ) {
            if (!twoTouchDone && startAngle != Float.MAX_VALUE && Math.abs(((Math.abs(startAngle) - Math.abs(NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle))))) > 4.0f) {
                scaleActive = true;
            }
            if (startAngle == Float.MAX_VALUE) {
                startAngle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle);
            }

            touchInfo.rotate = rotationDetector.getAngle() * 2.5f;
            if (mapListener != null) {
                mapListener.onUpdateMapAngle(NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle));
            }
            if(app.getM_MapStatusListener() != null) {
                app.getM_MapStatusListener().updateMapAngle(NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapHandle));
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        app.m_nMapWidth = width;
        app.m_nMapHeight = height;

        NativeNavi.nativeMapViewSize(ANaviApplication.m_MapHandle, width, height);
        setRenderMode(1);
        NativeNavi.nativeSetScreenInfo(width, height, app.m_dDpi);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        NativeNavi.nativeMapCreateGL(ANaviApplication.m_MapHandle);
        AMapPositionManager.loadCurrentLocation();
        double lon = AMapPositionManager.getCurrentLonX();
        double lat = AMapPositionManager.getCurrentLatY();

        NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapHandle, ANaviApplication.m_fScreenX, ANaviApplication.m_fScreenY);
        NativeNavi.nativeMapSetViewAngle(ANaviApplication.m_MapHandle, 0);
        NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapHandle, 0);
        NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapHandle, app.getViewLevel(ANaviApplication.m_MapHandle));
        NativeNavi.nativeMapSetPosWGS84(ANaviApplication.m_MapHandle, lon, lat);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // 1) listener update
        if (mapListener != null) {
            mapListener.onUpdate(touchInfo);
        }

        int curState = touchInfo.getState();

        if (curState == 1) {
            touchInfo.makeNextFling();
        }

        // level 동기화
        if (curState == 0 || curState == 2 || curState == 1) {
            if (NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapHandle) != app.getViewLevel(ANaviApplication.m_MapHandle)) {
                NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapHandle, app.getViewLevel(ANaviApplication.m_MapHandle));
            }
        }

        // 모드가 다르면 바꿔줌
        if(lastMapMode != app.m_nCurMapMode) {
            lastMapMode = app.m_nCurMapMode;
            setMapMode();
        }


        // 2) animate update
        if (mapAnimator != null) {
            // Animate returns 4 when finished, which settles the state to 0 or 2 and clears
            // mapAnimation. It returns 5 for a case where the animation is dropped while not in
            // state 2 during route guidance with valid GPS, and -2 for a scale-info update.
            int nAni = mapAnimator.Animate(System.currentTimeMillis());

            if(nAni == 4){
                if (pendingDefaultState) {
                    touchInfo.setState(0);
                    pendingDefaultState = false;
                } else touchInfo.setState(2);
                mapAnimation.Reset();
            }else if (nAni == 5) {
                if (touchInfo.getState() != 2 && NativeNavi.nativeIsRoute() && AMapPositionManager.isVaildGPS()) {
                    mapAnimation.Reset();
                }
            }else if(nAni == -2){
                if (mapListener != null) {
                    mapListener.onUpdateMapScaleInfo(touchInfo.getState());
                }
            }
        }

        // 3) render update
        NativeNavi.nativeMapUpdateRender(ANaviApplication.m_MapHandle, touchInfo.getState(), touchInfo.x, touchInfo.y, touchInfo.rotate, touchInfo.scale);

        // 4) apply level from native
        if(touchInfo.scale != 0) {
            app.setViewLevel(ANaviApplication.m_MapHandle, NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapHandle));
        }

        // 5) finish fling
        if(curState == 1) {
            if(!touchInfo.isFling) {
                touchInfo.setState(0);
                float viewLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapHandle);
                if (viewLevel != app.getViewLevel(ANaviApplication.m_MapHandle)) {
                    app.setViewLevel(ANaviApplication.m_MapHandle, viewLevel);
                }
            }
        }

        if(touchInfo.scale != 0 && !touchInfo.isScaling) {
            touchInfo.scale = 0.0F;
        }

        // 6) ui map level listener
        if(stateUpdateListener != null) {
            // Checks only when a listener is set, so uiViewLevel can go stale without one and
            // report a change on the first frame after one is attached.
            int level = getUIViewLevel();
            if(uiViewLevel != level) {
                uiViewLevel = level;
                stateUpdateListener.MapLevelUpdateListener(level);
            }
        }
    }

    @Override
    public void onSwapEnd(int mode) {
        // 처음 두 번의 swap 후에 지도 준비 완료를 알린다
        if(pendingSwaps > 0){
            pendingSwaps--;
            if(pendingSwaps <= 0){
                if(mapListener != null){
                    mapListener.onMapReady();
                    if(app.getM_MapStatusListener() != null) {
                        app.getM_MapStatusListener().mapReady();
                    }
                }
            }
        }

        // In render mode 0 a short sleep runs and lastFrameTime is not updated, so the first timed
        // frame afterwards measures from the last paced frame.
        if (getRenderMode() == 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        // 프레임 간격에 맞춰 대기
        if (lastFrameTime == 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            long curTime = System.currentTimeMillis();
            long delta = 10;
            long diff = curTime - lastFrameTime;
            if(diff < frameIntervalMs){
                delta = frameIntervalMs - diff;
            }
            try {
                if (delta > 1000) {
                    Thread.sleep(33);
                } else {
                    Thread.sleep(delta);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        lastFrameTime = System.currentTimeMillis();
    }

    /**
     * The native call takes arrays of pins; this wraps a single pin as one-element arrays.
     */
    public void setPinImg(double x, double y, int imgResId) {
        int[] id = new int[1];
        id[0] = imgResId;

        double[] ax = new double[1];
        ax[0] = x;

        double[] ay = new double[1];
        ay[0] = y;

        NativeNavi.nativeMapSetPinPos(ANaviApplication.m_MapHandle, id, ax, ay);
    }

    /**
     * Set in both constructors before initMap runs, since initMap uses it.
     */
    private ANaviApplication app;

    /**
     * The state last sent to onUpdateMapMode from setState.
     */
    private int lastTouchState = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;


        // 다중 터치 지원을 위한 필터 작업 터치 된 이벤트에 대하여 어떻게 처리할 것인가
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                longPressEnabled = true;
                markTrackingUpTo(0);
                gestureAnalyser.trackGesture(event);
                break;
            case MotionEvent.ACTION_UP:
                longPressEnabled = false;
                if (tracking[0]) {
                    onGestureDetected(gestureAnalyser.getGesture(event));
                }
                clearTrackingFrom(0); // Untrack all gestures
                gestureAnalyser.untrackGesture();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                markTrackingUpTo(1);
                gestureAnalyser.trackGesture(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (tracking[1]) {
                    onGestureDetected(gestureAnalyser.getGesture(event));
                }
                clearTrackingFrom(1);
                gestureAnalyser.untrackGesture();
                break;
        }

        // 터치가 여러개 감지 될 경우 ( 두개의 손가락을 이용한 컨트롤 시작 부분 )
        int pointerCount = event.getPointerCount();
        if (pointerCount > 1) {
            // Runs once when a second finger arrives. It cancels animations and any fling, clears
            // the two-finger flags and selects render mode 0; pointerMode 2 then blocks repeats
            // until a single-pointer event sets it back to 1.
            if(pointerMode == 1) {

                skipFling = false;
                mapAnimator.Reset();
                mapAnimation.Reset();

                // 초기화가 필요하다
                touchInfo.resetFling();
                scaleActive = false;
                twoTouchDone = false;

                setRenderMode(0);
                pointerMode = 2;
            }
            // More than two pointers are handled as exactly two.
            pointerCount = 2;
        }else {
            pointerMode = 1;
        }

        // Both detectors see every event before the state is set below, so onScale and OnRotation
        // read the previous event's state.
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);

        event.getActionIndex();
        int action2 = event.getAction() & MotionEvent.ACTION_MASK;
        if(pointerCount > 1){
            touchInfo.isMultiTouch = true;
            touchInfo.setState(4);

            // Read on every multi-touch event, so a tilt step always starts from the native tilt
            // rather than an accumulated value.
            savedTilt = NativeNavi.nativeMapGetViewTilt(ANaviApplication.m_MapHandle);

        }else {
            touchInfo.isMultiTouch = false;
            touchInfo.setState(3);
        }

        boolean needRender = true;
        switch (action2) {
            // A new touch stops any animation or fling and records the start position and active
            // pointer id that move deltas are measured from.
            case MotionEvent.ACTION_DOWN: {
                skipFling = false;

                mapAnimator.Reset();
                mapAnimation.Reset();

                // 초기화가 필요하다
                touchInfo.resetFling();
                setRenderMode(0);

                touchInfo.mTouchPrvPos[0].x = event.getX();
                touchInfo.mTouchPrvPos[0].y = event.getY();
                touchInfo.mActivePointerID  = event.getPointerId(0);

                event.getX();
                event.getY();

                if(mapListener != null) {
                    mapListener.onUpdateTouchBegin(event.getX(), event.getY());
                }
                break; }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchInfo.mActivePointerID  = -1;
                touchInfo.mSubPointerID  = -1;

                // No render is requested for up or cancel; render mode 1 and the touch-end state
                // below drive the next frames.
                setRenderMode(1);
                touchInfo.x = 0.0f;
                touchInfo.y = 0.0f;

                if(mapListener != null) {
                    mapListener.onUpdateTouchEnd(event.getX(), event.getY());
                }
                needRender = false;
                break;
            case MotionEvent.ACTION_MOVE: {

                if(mapListener != null) {
                    mapListener.onUpdateTouchMove(event.getX(), event.getY());
                }

                // findPointerIndex maps the stored id to this event's index, since indices shift
                // as fingers come and go.
                float x = event.getX(event.findPointerIndex(touchInfo.mActivePointerID));
                float y = event.getY(event.findPointerIndex(touchInfo.mActivePointerID));

                float modagles = event.getRawY();

                touchInfo.x = 0.0f;
                touchInfo.y = 0.0f;
                // In the tilt gesture a vertical move of more than 2 pixels changes the tilt by 4
                // degrees within 0 to 60. Moving down lowers it and moving up raises it, so 30
                // becomes 34 on an upward move.
                if(twoTouchDone) {
                    // 두 손가락 상하 이동으로 tilt 조절
                    touchInfo.resetValue();
                    if(modagles > lastRawY) {
                        if(Math.abs(lastRawY -modagles)>2) {
                            savedTilt -= 4f;
                            if(savedTilt < 0.0f) {
                                savedTilt = 0.0f;
                            }
                            NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapHandle, savedTilt);
                        }
                    }else {
                        if(Math.abs(lastRawY -modagles)>2) {
                            savedTilt += 4f;
                            if(savedTilt > 60.0f) {
                                savedTilt = 60.0f;
                            }
                            NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapHandle, savedTilt);
                        }
                    }
                }else {
                    // Pan deltas are amplified: a 10 pixel horizontal move gives 15.7, or 19 on
                    // screens wider than 1900 pixels.
                    float fx = (x - touchInfo.mTouchPrvPos[0].x) * 1.57f;
                    float fy = (y - touchInfo.mTouchPrvPos[0].y) * 1.52f;

                    if(app.m_nScreenWidth > 1900) {
                        fx = (x - touchInfo.mTouchPrvPos[0].x) * 1.90f;
                        fy = (y - touchInfo.mTouchPrvPos[0].y) * 1.90f;
                    }

                    touchInfo.x = fx;
                    touchInfo.y = fy;
                }

                // The stored position advances every move, so each delta covers only the step
                // since the previous event.
                touchInfo.mTouchPrvPos[0].x = x;
                touchInfo.mTouchPrvPos[0].y = y;

                if (touchInfo.isMultiTouch) {
                    int gesture;

                    if (tracking[1]) {
                        gesture = gestureAnalyser.getGesture(event);
                        switch (gesture) {
                            case 21:
                            case 22:
                                // The first 21/22 code starts the tilt gesture; pans stop from
                                // then on, and the level animation replays once at the app's
                                // level.
                                if (mapListener != null && !twoTouchDone) {
                                    mapListener.onUpdateTwoTouchUp(true);
                                    onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
                                }
                                twoTouchDone = true;
                                scaleActive = false;
                                break;
                            case 25:
                            case 26:
                                touchInfo.x = 0.0f;
                                touchInfo.y = 0.0f;
                                if(!twoTouchDone) {
                                    scaleActive = true;
                                }
                                break;
                            case 11:
                            case 12:
                            case 13:
                            case 14:
                                touchInfo.x = 0.0f;
                                touchInfo.y = 0.0f;
                                break;
                        }
                    }
                // Updated only for multi-touch moves, the only place the tilt gesture reads it.
                lastRawY = modagles;
                }
                break; }
            case MotionEvent.ACTION_POINTER_DOWN:
                // Every pointer other than the active one becomes the sub pointer. The reported
                // center is the midpoint between the active pointer's stored position and that
                // pointer, for example (100,200) and (300,400) give (200,300).
                for (int i=0; i < event.getPointerCount(); i++) {
                    if (touchInfo.mActivePointerID != event.getPointerId(i)) {
                        touchInfo.mSubPointerID = event.getPointerId(i);
                        int subPointerIndex = event.findPointerIndex(touchInfo.mSubPointerID);
                        float cx = (touchInfo.mTouchPrvPos[0].x + event.getX(subPointerIndex)) / 2;
                        float cy = (touchInfo.mTouchPrvPos[0].y + event.getY(subPointerIndex)) / 2;

                        if(mapListener != null) {
                            mapListener.onUpdateTwoTouchCenter(cx,cy);
                        }
                    }
                }
                rotationDetector.getAngle();
                // A new rotation baseline is taken on the next OnRotation call.
                startAngle = Float.MAX_VALUE;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // The lifted pointer's index comes from the action bits. If it was the active
                // pointer, index 0 or 1 takes over and its position becomes the new delta origin,
                // so the map does not jump.
                int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // 주 포인터가 떨어지면 다른 포인터를 주 포인터로 삼는다
                if (event.getPointerId(pointerIndex) == touchInfo.mActivePointerID) {
                    int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    touchInfo.mTouchPrvPos[0].x = event.getX(newPointerIndex);
                    touchInfo.mTouchPrvPos[0].y = event.getY(newPointerIndex);
                    touchInfo.mActivePointerID = event.getPointerId(newPointerIndex);
                }
                touchInfo.mSubPointerID = -1;
                // Without a tilt gesture, the app's level is animated again after two fingers, and
                // skipFling stops the lift from starting a fling.
                if (mapListener != null && !twoTouchDone) {
                    mapListener.onUpdateTwoTouchUp(false);
                    onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
                }
                twoTouchDone = false;
                scaleActive = false;
                skipFling = true;
                startAngle = Float.MAX_VALUE;
                break; }
        }

        // Runs after the manual handling, so on a finger lift onFling can set isFling before the
        // check below decides between a fling and state 0.
        gestureDetector.onTouchEvent(event);

        // A plain release returns to state 0 and copies the native level into the app. A fling
        // release keeps state 1, and onDrawFrame finishes it later.
        if (action2 == MotionEvent.ACTION_UP|| action2 == MotionEvent.ACTION_CANCEL) {
            if(!touchInfo.isFling) {
                touchInfo.setState(0);
                float viewLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapHandle);
                if (viewLevel != app.getViewLevel(ANaviApplication.m_MapHandle)) {
                    app.setViewLevel(ANaviApplication.m_MapHandle, viewLevel);
                }
            }
        }

        if(mapListener != null){
            mapListener.onUpdateMapMode(touchInfo.getState());
        }
        if(needRender) {
            requestRender();
        }
        return true;
    }

    /**
     * Applies the state overrides in order, with later ones winning: a non-zero current_fragment,
     * service types 27 or 34 in UI mode 1 or 4, and a zero auto-app interface each give 0, and a
     * POI view gives 5 and drops queued handler work. The DEM flag is copied onto the given
     * animation, which is handed to the animator in place of the shared mapAnimation.
     */
    public void setAniInfo(MapAnimation param) {
        touchInfo.getState();

        if(ANaviApplication.current_fragment != 0 ) {
            touchInfo.setState(0);
        }

        if((ANaviApplication.getRoutePathInfo().m_nServiceType == 27 ||
            ANaviApplication.getRoutePathInfo().m_nServiceType == 34)) {

            if (app.getnUIMode() == 4 || app.getnUIMode() == 1) {
                touchInfo.setState(0);
            }

        }

        if(ANaviApplication.m_nFatosAutoApp_Interface == 0) {
            touchInfo.setState(0);
        }

        if(app.m_bViewPoiPosition) {
            touchInfo.setState(5);
            handler.removeCallbacks(moveCurPosRunnable);
            handler.removeCallbacksAndMessages(null);
        }

        param.m_nIsDEMMode = ANaviApplication.getAppSettingInfo().m_bDEMMode;

        if(mapAnimator != null) {
            mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, param);
        }

        // For a POI view, two-touch callbacks fire 100 ms later with center (0,0) from a new
        // handler on the calling thread.
        if(app.m_bViewPoiPosition) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mapListener != null){
                        mapListener.onUpdateTwoTouchCenter(0,0);
                        mapListener.onUpdateTwoTouchUp(true);

                    }
                }
            }, 100);
        }
    }

    /**
     * Sets the vertical anchor for each mode in the shared static m_fScreenY: 0.85 with DEM or
     * 0.75 otherwise for mode 0, 0.5 for mode 1 and 0.75 for mode 2. It re-centers only in states
     * 2 and 5, so a touch in progress is not pulled back. Mode 0 then animates tilt to 60, mode 1
     * zeroes angle and tilt, and mode 2 zeroes tilt. Only mode 0 resets the animator first.
     */
    public void setMapMode() {
        int state = touchInfo.getState();

        mapAnimation.m_nIsDEMMode = ANaviApplication.getAppSettingInfo().m_bDEMMode;

        switch (app.m_nCurMapMode) {
            case 0:
                mapAnimator.Reset();

                ANaviApplication.m_fScreenY = mapAnimation.m_nIsDEMMode ? 0.85f : 0.75f;
                if(state == 2 || state == 5)
                     mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], ANaviApplication.m_fScreenY + shiftCenter[1], 2);

                mapAnimation.setTilt(60, 2);
                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
            case 1:
                ANaviApplication.m_fScreenY = 0.5f;
                if(state == 2 || state == 5)
                    mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], ANaviApplication.m_fScreenY + shiftCenter[1], 2);

                mapAnimation.setAngle(0, 2);
                mapAnimation.setTilt(0, 2);

                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
            case 2:
                ANaviApplication.m_fScreenY = 0.75f;
                if(state == 2 || state == 5)
                    mapAnimation.setCenter(ANaviApplication.m_fScreenX + shiftCenter[0], ANaviApplication.m_fScreenY + shiftCenter[1], 2);

                mapAnimation.setTilt(0, 2);
                mapAnimator.setAnimationInfo(ANaviApplication.m_MapHandle, mapAnimation);
                break;
        }
    }

    /*-----------------------------------------------------------------------------
     *  모드 (네비모드, 일반모드) 정보를 갱신하도록 하는 함수
     *-----------------------------------------------------------------------------*/
    public void setMapStatus(int status) {
        // visibleIds and visibleFlags are parallel arrays, so only flag 0 is toggled, for id 2,
        // together with state 2 for status 0 or state 0 otherwise.
        if (status == 0) {
            touchInfo.setState(2);
            visibleFlags[0] = true;
            NativeNavi.nativeMapSetVisible(ANaviApplication.m_MapHandle, visibleIds, visibleFlags);
        } else {
            touchInfo.setState(0);
            visibleFlags[0] = false;
            NativeNavi.nativeMapSetVisible(ANaviApplication.m_MapHandle, visibleIds, visibleFlags);
        }

    }

    public void setOnFatosMapListener(OnFatosMapListener listener){
        mapListener = listener;
    }

    public void setOnFatosMapStateUpdateListenerr(OnFatosMapStateUpdateListener listener){
        stateUpdateListener = listener;
    }

    /**
     * Takes effect at the next animation that sets a center.
     */
    public void setMapShiftCenter(float x, float y){
        shiftCenter[0] = x;
        shiftCenter[1] = y;
    }

    /**
     * Goes through TouchInfo.setState, so the render mode, fragment override and listener rules
     * all apply.
     */
    public void setTouchState(int state){
        touchInfo.setState(state);
    }

    // 0 ~ upTo 까지 추적 플래그를 켠다
    private void markTrackingUpTo(int upTo) {
        // upTo must be below tracking.length, which is 2; a larger value throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i <= upTo; ++i) {
            tracking[i] = true;
        }
    }

    // from 부터 끝까지 추적 플래그를 끈다
    private void clearTrackingFrom(int from) {
        for (int i = from; i < tracking.length; i++) {
            tracking[i] = false;
        }
    }

    // 분석된 제스처 결과를 받는 자리 (처리 없음)
    private void onGestureDetected(int gesture) {
    }

    /**
     * initMap calls this before setRenderer, with channel sizes, depth, stencil and multisample
     * taken from the application's config.
     */
    private void applyEglConfig() {
        FatosMapEGLConfig config = app.GetEGLConfig();
        setEGLConfigChooser(config.red, config.green, config.blue, config.alpha, config.depth, config.stencil, config.multisample);
    }

    private int[] visibleIds = { 2 };
    private boolean[] visibleFlags = { false };
    /**
     * Tilt being adjusted by the two-finger vertical drag; onTouchEvent reloads it from the native
     * tilt on every multi-touch event.
     */
    private float savedTilt = 0.0F;
    private float lastRawY = 0.0F;
    /**
     * 1 for single-pointer input and 2 once the two-finger setup in onTouchEvent has run.
     */
    private int pointerMode = 1;
    /**
     * Set together with savedMapMode and savedTiltValue when a level below 4 forces mode 1, and
     * cleared when that mode is restored.
     */
    private boolean modeOverridden = false;
    private int savedMapMode = 1;
    private float savedTiltValue = 0.0F;
    /**
     * Passed as the type argument to the center, angle and tilt animations in the level-change
     * methods.
     */
    private int placeholderLevel = 2;

    /**
     * The order matters. The context version and EGL config come before setRenderer, and the
     * native handle must exist before the animator and native initialization use it. The handle is
     * stored in a static field of the application, so constructing another view replaces it. The
     * map starts in render mode 1 and state 2 with the UI level cached.
     */
    private void initMap(Context context) {
        setEGLContextClientVersion(2);
        applyEglConfig();

        // Overwrites the static 4000 defaults, so the 3000 applies to every instance once any view
        // is built.
        flingThresholdX = 3000;
        flingThresholdY = 3000;

        ANaviApplication.m_MapHandle = NativeNavi.nativeCreateMapHandle(0);
        mapAnimator = new FatosMapAnimation(ANaviApplication.m_MapHandle, app);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        NativeNavi.nativeMapInitialize(ANaviApplication.m_MapHandle, display, Environment.getExternalStorageDirectory().getAbsolutePath());
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
        rotationDetector = new RotationGestureDetector(this);
        gestureAnalyser = new FatosMapGestureAnalyser(context);
        app.setMainMapOption(true, true, true, false);
        setRenderer(this);

        setRenderMode(1);
        touchInfo.setState(2);
        uiViewLevel = getUIViewLevel();
    }

    /**
     * Static, so the value written by initMap is shared by all instances.
     */
    private static long flingThresholdX = 4000;
    private static long flingThresholdY = 4000;

}
