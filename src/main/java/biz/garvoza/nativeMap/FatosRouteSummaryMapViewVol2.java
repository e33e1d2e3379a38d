/*
 * Turns touch input into pan, fling, pinch-zoom, two-finger tilt and rotation for a native map
 * handle on a route summary screen, and runs camera animations for recentering, level changes and
 * map-mode switches. onTouchEvent feeds the gesture detectors and writes per-event deltas, a state
 * number and mode flags into a shared TouchInfo. onDrawFrame advances the fling decay and the
 * running animation, passes that state and the deltas to the native renderer, and clears the
 * one-shot rotate value. The native handle lives in a static application field that initView
 * creates and onDestroy releases, so every native call here needs initView to have run first.
 * Events go out through an optional listener.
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

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as its own renderer and as the listener for all three gesture detectors, so gesture
 * callbacks and frame callbacks share the fields below directly.
 */
public class FatosRouteSummaryMapViewVol2 extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
        RotationGestureDetector.OnRotationGestureListener {
    
    public static final String TAG = "AMAP";
    public static final boolean DEBUG = true;
    
    /**
     * Minimum fling speed on either axis, in pixels per second as GestureDetector reports it,
     * needed for onFling to start an animated fling. Because these fields are static, initView
     * lowering them to 3000 applies to every instance.
     */
    private static long flingThresholdX = 4000;
    private static long flingThresholdY = 4000;
    
    /**
     * Index 0 is true while a first pointer is down and index 1 while a second is. markTracking
     * and clearTracking keep the trues as a prefix. onScale and the multi-touch branch of
     * ACTION_MOVE classify gestures only when index 1 is set.
     */
    protected boolean tracking[] = new boolean[] { false, false };
    
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;
    private FatosMapGestureAnalyser gestureAnalyser;
    
    private boolean firstTouchNotified;
    /**
     * Set once a two-finger gesture is classified by code 21 or 22 while zoom is not locked. While
     * it is set, ACTION_MOVE changes tilt instead of panning and onScale zooms no further.
     * ACTION_POINTER_UP clears it.
     */
    private boolean twoTouchUpSent = false;
    /**
     * Becomes true on code 25 or 26, or on a rotation of more than 4, unless the tilt mode above
     * was already chosen. It locks the gesture into zoom handling until a pointer is lifted.
     */
    private boolean scaleZoomActive = false;
    /**
     * Set on ACTION_POINTER_UP. It is cleared on ACTION_DOWN or by the onFling call that consumes
     * it.
     */
    private boolean skipNextFling = false;  // 스케일 종료 후 첫 단일 터치의 fling 무시
    
    /**
     * Caps a fling's length in frames in TouchInfo.makeNextFling and feeds frameIntervalMs when
     * setFps succeeds; setFps itself only accepts 1 to 60.
     */
    private int fps = 78;
    
    /**
     * Target spacing between swaps, used by onSwapEnd. setFps recomputes it as 1000 / fps with
     * integer division, so 30 fps gives 33 ms.
     */
    private long frameIntervalMs = 40L;
    /**
     * 0 means no paced frame has happened yet, so on that first pass onSwapEnd sleeps only 1 ms.
     */
    private long lastFrameTime = 0L;
    
    private Handler handler = null;
    
    /**
     * Touch state shared by the input handlers and onDrawFrame. x and y hold the pan delta for the
     * next frame, rotate and scale hold gesture amounts, and state is the number handed to the
     * native renderer every frame.
     */
    public class TouchInfo {
        // current states
        private int state = 0;
        
        /**
         * Set while more than one pointer is down. It also cancels flings in onFling and
         * makeNextFling.
         */
        public boolean isMultiTouch = false;
        public boolean isFling = false;
        public boolean isScaling = false;
 
        // position movement
        public float x = 0.0f;
        public float y = 0.0f;
        public float rotate = 0.0f;
        /**
         * 0 means no scale change. Otherwise it holds the value from onScale, which equals 3 *
         * factor - 2 in both branches there.
         */
        public float scale = 0.0f;
        
        // fling
        public float flingx = 0.0f;
        /**
         * Target that x and y ease toward in makeNextFling. This class never assigns it, so a
         * fling's deltas decay toward zero.
         */
        public float flingy = 0.0f;
        public float velox = 0.0f;
        public float veloy = 0.0f;
        
        public int flingCount = 0;
        
        /**
         * Fraction of the remaining distance to flingx removed per frame. With flingx 0, x = 40
         * becomes 38, then 36.1.
         */
        public float deceleration = 0.05f;
        
        /**
         * Only index 0 is used in this class. It holds the last seen position of the active
         * pointer, from which ACTION_MOVE computes pan deltas.
         */
        public PointF[] mTouchPrvPos = new PointF[2];
        public PointF[] mTouchNowPos = new PointF[2];
        
        public PointF mTouchPrvCenter = new PointF();
        
        public float mLastAngle = Float.MIN_VALUE;
        
        // 멀티 터치를 구분하기 위한 것
        public int mActivePointerID = MotionEvent.INVALID_POINTER_ID;
        public int mSubPointerID = MotionEvent.INVALID_POINTER_ID;
        public int mTouchPrvCount = 0;
        public int mTouchNowCount = 0;
        
        /**
         * Float.MIN_VALUE, the smallest positive float, marks positions that have not been set
         * yet.
         */
        TouchInfo() {
            for(int i=0; i<2; i++) {
                mTouchPrvPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
                mTouchNowPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
            }
            mTouchPrvCenter.set(Float.MIN_VALUE, Float.MIN_VALUE);
        }
        
        public int getState()
        {
            return state;
        }
        
        /**
         * Called once per frame by onDrawFrame while the state is 1. Multi-touch resets the count.
         * Otherwise x and y ease toward flingx and flingy until flingCount exceeds fps, and then
         * the fling ends with the deltas zeroed. flingCount rises on every call, even when no
         * fling runs.
         */
        public void makeNextFling() {
            if (isMultiTouch) {
                flingCount = 0;
                return;
            }
            
            if ( isFling ) {
                
                x += (flingx - x) * deceleration;
                y += (flingy - y) * deceleration;
                velox = 0.0f;
                veloy = 0.0f;
                
                // The check comes before the increment, so with fps 78 the fling stops on the 80th
                // call, when flingCount is 79.
                if ( flingCount > FatosRouteSummaryMapViewVol2.this.fps ) {
                    isFling = false;
                    x = 0.0f;
                    y = 0.0f;
                    velox = 0.0f;
                    veloy = 0.0f;
                }
            }
            
            flingCount++;
        }
        
        /**
         * Called on ACTION_DOWN so that a new touch stops any fling. Clearing isScaling also makes
         * onScale zero its result until the next onScaleBegin.
         */
        public void resetFling() {
            if (isFling) {
                velox = 0.0f;
                veloy = 0.0f;
                flingCount = 0;
            }
            isFling = false;
            isScaling = false;
        }
        
        /**
         * Clears every motion delta but leaves state, isFling and the pointer data alone.
         * ACTION_MOVE calls it in tilt mode so that no pending pan, zoom or rotation reaches the
         * renderer.
         */
        public void resetValue() {
            x = 0.0f;
            y = 0.0f;
            rotate = 0.0f;
            scale = 0.0f;
            velox = 0.0f;
            veloy = 0.0f;
            flingCount = 0;
        }
        
        /**
         * States 2, 3 and 4 switch the view to render mode 0 before the new state is stored.
         * onTouchEvent calls setState(3) on every single-pointer event, so the first-touch
         * callback fires only on the first such event after the state was 2 or 5.
         */
        public void setState( int _state )
        {
            if (_state == 3 || _state == 4) {
                setRenderMode(0);
            } else if (_state == 2) {
                setRenderMode(0);
            }
            
            if ((state == 2 && _state == 3)
                    || (state == 5 && _state == 3)) {
                // 상태 2 또는 5에서 드래그 상태(3)로 전이될 때 통지
                firstTouchNotified = true;
                if (listener != null) {
                    listener.onUpdateFirstMapTouch();
                }
            }
            
            state = _state;
        }
    }
    
    private TouchInfo touchInfo = null;
    
    // 지도 이벤트를 전달하는 리스너
    public static interface OnFatosMapListener {
        public void onUpdateTwoTouchCenter(float x, float y);
        public void onUpdateMapAngle(float angle);
        /**
         * Receives the picked label plus the world x and y written by the native picking call.
         */
        public void onUpdatePickerInfo(String poiText, int ServerPosLon, int ServerPosLat);
        /**
         * Receives true when tilt mode is entered, and again 100 ms after setAniInfo in POI mode.
         * Receives false on ACTION_POINTER_UP when no true was sent for that gesture.
         */
        public void onUpdateTwoTouchUp(boolean isHead);
        public void onUpdateMapScaleInfo( int state );
        public void onUpdateFps(float fps, float ms);
        public void onUpdateMapMode(int startNavi);
        public void onMapReady();

        /** 상태 2 또는 5에서 드래그 상태로 바뀔 때 호출 */
        public void onUpdateFirstMapTouch();
    }
    
    /**
     * May be null; every callback site checks it before calling.
     */
    private OnFatosMapListener listener = null;
    
    /**
     * Runs timed camera changes. mapAnimation collects the targets, setAnimationInfo hands them
     * over, and onDrawFrame advances the animation each frame.
     */
    private FatosMapAnimation animation = null;
    
    /**
     * onMapReady() 통지 전까지 남은 스왑 횟수
     */
    private int swapCountdown = 30;

    // 재활용 배열
    private int[] visibleLayerIds = { 
            7, 
            0,
            1,
            5,
            6,
            3,
            2,
            4,
            11,
            12,
            16,
            };
    /**
     * Paired by index with visibleLayerIds, 11 entries each, in nativeMapSetVisible. Keep both
     * arrays the same length and order when adding a layer.
     */
    private boolean[] visibleLayerFlags = new boolean[] { 
            false,
            false,
            true,
            true,
            true,
            false,
            false,
            false,
            false,
            false,
            true
    }; 
    
    // 재활용 배열
    private int[] baseLayerIds = new int[6];
    /**
     * Paired by index with baseLayerIds. initView fills both before calling
     * nativeMapSetVisibleBaseLayer.
     */
    private boolean[] baseLayerFlags = new boolean[6];
    
    // 레벨 4.0 미만 진입 시 저장한 맵모드/틸트를 복원하는 데 사용
    private boolean tiltSaved = false;
    /**
     * Valid only while tiltSaved is true. onMapLevelInOut records the map mode and tilt when the
     * level first drops below 4.0 and uses them once the level is back at 4.0 or above;
     * mapMoveCurPos discards them.
     */
    private int savedMapMode = 1;
    private float savedViewTilt = 0f;

    // 레벨 변경 시 사용할 애니메이션 타입
    private int animationType = 2;
    
    /**
     * The handler, touchInfo and app must be set before initView runs, because initView calls
     * touchInfo.setState and reads app.
     */
    public FatosRouteSummaryMapViewVol2(Context context) {
        super(context);
        
        // Created on the constructing thread, so work posted through it runs on that thread's
        // Looper.
        handler = new Handler();
        touchInfo = new TouchInfo();

        app = (ANaviApplication) context.getApplicationContext();
        
        initView(context);
    }
    
    public FatosRouteSummaryMapViewVol2(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        handler = new Handler();
        touchInfo = new TouchInfo();

        app = (ANaviApplication) context.getApplicationContext();
        
        initView(context);
    }
    
    /**
     * The application object, set in both constructors before initView reads it.
     */
    private ANaviApplication app;
    /**
     * Builds the native map in a fixed order. It creates the handle, wraps it in the animation
     * object and initializes it with the display and external storage path. It then sets layer
     * visibility, attaches the gesture detectors, installs the renderer, and finally applies the
     * base layers and refreshes.
     */
    private void initView(Context context) {
        baseLayerIds[0] = 5;
        baseLayerIds[1] = 1;
        baseLayerIds[2] = 8;
        baseLayerIds[3] = 9;
        baseLayerIds[4] = 6;
        baseLayerIds[5] = 4;
        
        baseLayerFlags[5] = false;
        baseLayerFlags[0] = false;
        // Base layer 1 follows the app's DEM setting, and base layer 3 is hidden only in the
        // Vietnam build.
        baseLayerFlags[1] = ANaviApplication.getAppSettingInfo().m_bDEMMode;
        baseLayerFlags[2] = true;
        if( FatosBuildConfig.buildVietnam) {
            baseLayerFlags[3] = false;
        } else {
            baseLayerFlags[3] = true;
        }
        baseLayerFlags[4] = true;
        
        // The context version and EGL config are set before setRenderer is called further down.
        setEGLContextClientVersion(2);
        applyEglConfig();
                
        // These fields are static, so this replaces the initial 4000 for all instances.
        flingThresholdX = 3000;
        flingThresholdY = 3000;
        
        
        // The handle goes into a static application field, so creating a second view replaces the
        // handle that the first one uses.
        ANaviApplication.m_MapRouteSummaryHandle = NativeNavi.nativeCreateMapHandle(0);
        animation = new FatosMapAnimation(ANaviApplication.m_MapRouteSummaryHandle, app);
        
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        
        NativeNavi.nativeMapInitialize(ANaviApplication.m_MapRouteSummaryHandle, d, Environment.getExternalStorageDirectory().getAbsolutePath());
        
        // Set Visible Layers
        NativeNavi.nativeMapSetVisible(ANaviApplication.m_MapRouteSummaryHandle, visibleLayerIds, visibleLayerFlags);
        
        // Set manual touch interfaces
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
        rotationDetector = new RotationGestureDetector(this);
        gestureAnalyser = new FatosMapGestureAnalyser(context);
        
        app.setMainMapOption( true, true, true, false );
                    
        setRenderer( this );
        
        setRenderMode(0);
        
        // Starting in state 0 leaves the render mode as set just above, because only states 2, 3
        // and 4 change it in setState.
        touchInfo.setState(0);
        
        NativeNavi.nativeMapSetVisibleBaseLayer(ANaviApplication.m_MapRouteSummaryHandle, baseLayerIds, baseLayerFlags);
        NativeNavi.nativeMapRefresh();
        
    }
    
    @Override
    public void onDestroy() {
        
        // Native teardown runs only when the handle is set and the navigation core reports it is
        // initialized. The static handle is zeroed either way, so later native calls here pass 0.
        if( ANaviApplication.m_MapRouteSummaryHandle != 0L ) {
            
            if( NaviInterface.IsInitialize() ) {
                NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapRouteSummaryHandle);                
                NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapRouteSummaryHandle);                
            }
        }
        ANaviApplication.m_MapRouteSummaryHandle = 0L;
    }
    
    @Override
    public void onMemoryWarnning() {
        NativeNavi.nativeMapMemoryWarning(ANaviApplication.m_MapRouteSummaryHandle);
    }

    /**
     * Each frame advances a fling when the state is 1, steps the camera animation, and then sends
     * the state and deltas to the native renderer. rotate is cleared after every frame so each
     * rotation step is applied once. scale is kept and re-sent while a pinch is still in progress.
     */
    @Override
    public void onDrawFrame(GL10 arg0) {
        if (touchInfo.getState() == 1) {
            touchInfo.makeNextFling();
        }
        
        if ( animation != null ) {
            // Animate's result picks the follow-up. 4 moves the state to 2 and clears
            // mapAnimation. 5 clears it only when the state is not 2, a route exists and GPS is
            // valid. -2 reports the current state to the listener.
            int state = animation.Animate(System.currentTimeMillis());
    
            if (state == 4) {
                touchInfo.setState(2);
                mapAnimation.Reset();
            } else if (state == 5) {
                int nCurrentState = touchInfo.getState();
                if (nCurrentState != 2 && NativeNavi.nativeIsRoute() && AMapPositionManager.isVaildGPS()) {
                    mapAnimation.Reset();
                }
            } else if (state == -2) {
                // 현재 맵 정보를 UI 에 반영
                if (listener != null) {
                    listener.onUpdateMapScaleInfo(touchInfo.getState());
                }
            }
        }
        
        NativeNavi.nativeMapUpdateRender(ANaviApplication.m_MapRouteSummaryHandle, touchInfo.getState(), touchInfo.x, touchInfo.y, touchInfo.rotate, touchInfo.scale);
        touchInfo.rotate = 0.0f;
        
        if ( touchInfo.scale != 0 && !touchInfo.isScaling ) {
            touchInfo.scale = 0;
        }
    }

    /**
     * Copies the application's color, depth, stencil and multisample sizes into the EGL config
     * chooser.
     */
    private void applyEglConfig() {
        FatosMapEGLConfig eglConfig = app.GetEGLConfig();
        setEGLConfigChooser(eglConfig.red, eglConfig.green, eglConfig.blue, eglConfig.alpha, eglConfig.depth, eglConfig.stencil, eglConfig.multisample);
    }
    
    @Override
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    /**
     * Multi-touch ends any fling, and so does a release where both speeds are at most the
     * threshold (3000 after initView). A fast release right after a two-finger gesture is
     * swallowed through skipNextFling. Otherwise a new fling starts in state 1, with a quarter of
     * the whole drag as its first delta: dragging from x 100 to 500 gives x = 100.
     */
    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        
        if ( touchInfo.isMultiTouch ) {
            touchInfo.isFling = false;
            return false;
        }
        
        
        // 손을 천천히 뗐을 경우는 fling애니메이션을 하지 않는다
        if( Math.abs(arg2) <= flingThresholdX && Math.abs(arg3) <= flingThresholdY ) {
            touchInfo.isFling = false;
            touchInfo.flingCount = 0;
            return false;
        }
        
        // 멀티터치 후 첫 단일 터치로 fling 억제
        if (skipNextFling) {
            skipNextFling = false;
            return true;
        }
        
        // A fling that is already running is not restarted or re-aimed.
        if (!touchInfo.isFling) {
            touchInfo.isFling = true;
            touchInfo.flingCount = 0;
            touchInfo.setState(1);

            touchInfo.x = (arg1.getX() - arg0.getX()) / 4;
            touchInfo.y = (arg1.getY() - arg0.getY()) / 4;
            touchInfo.velox = 0f;
            touchInfo.veloy = 0f;
        }
        return true;
    }


    @Override
    public void onLongPress(MotionEvent arg0) {
        
    }
    
    /**
     * The last factor from ScaleGestureDetector, which is the ratio of the current finger span to
     * the previous one.
     */
    private float scaleFactor = 1.0f;
    private float scaleOffset = 0.0f;
    
    /**
     * Acts only when a second pointer is tracked; the analyser's status code decides whether the
     * pinch zooms, switches to tilt mode or is ignored. Every zooming branch sets scale to 3 *
     * factor - 2, so 1.05 gives 1.15, 0.95 gives 0.85 and 1.0 gives 1.0.
     */
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        touchInfo.isMultiTouch = true;
        
        if(tracking[1]) {
            final int inputPoints = gestureAnalyser.getCurStatus();
            
            // Codes 11 to 14 leave scale alone. 21 and 22 zoom only when zoom is locked; otherwise
            // they notify the listener once and enter tilt mode. 23, 24 and unlisted codes zoom
            // only when zoom is locked and tilt is not. 25 and 26 zoom and lock zoom unless tilt
            // mode was chosen.
            switch(inputPoints) {
            case 11:
            case 12:
            case 13:
            case 14:
                break;
                
            case 21:
                if (scaleZoomActive) {
                    twoTouchUpSent = false;
                    scaleFactor = detector.getScaleFactor();
                    if(scaleFactor > 1.0f) {
                        scaleOffset = (scaleFactor-1.0f)*2.0f;
                        touchInfo.scale = scaleFactor + scaleOffset;
                    } else {
                        scaleOffset = (1.0f-scaleFactor)*2.0f;
                        touchInfo.scale = scaleFactor - scaleOffset;
                    }
                    break;
                } else {
                    if(listener != null && !twoTouchUpSent) {
                        listener.onUpdateTwoTouchUp(true);
                    }
                        
                    twoTouchUpSent = true;
                    break;
                }
                
            case 22:
                if (scaleZoomActive) {
                    twoTouchUpSent = false;
                    scaleFactor = detector.getScaleFactor();
                    if(scaleFactor > 1.0f) {
                        scaleOffset = (scaleFactor-1.0f)*2.0f;
                        touchInfo.scale = scaleFactor + scaleOffset;
                    } else {
                        scaleOffset = (1.0f-scaleFactor)*2.0f;
                        touchInfo.scale = scaleFactor - scaleOffset;
                    }
                    break;
                } else {
                    if(listener != null && !twoTouchUpSent) {
                        listener.onUpdateTwoTouchUp(true);
                    }
                    
                    twoTouchUpSent = true;
                    break;
                }
                
            case 23:
            case 24:
                if (scaleZoomActive) {
                    if (!twoTouchUpSent) {
                        scaleFactor = detector.getScaleFactor();
                        if(scaleFactor > 1.0f) {
                            scaleOffset = (scaleFactor-1.0f)*2.0f;
                            touchInfo.scale = scaleFactor + scaleOffset;
                        } else {
                            scaleOffset = (1.0f-scaleFactor)*2.0f;
                            touchInfo.scale = scaleFactor - scaleOffset;
                        }
                    }
                }
                break;
                
            case 25:
                if (twoTouchUpSent) {
                    touchInfo.scale = 0f;
                } else {
                    scaleFactor = detector.getScaleFactor();
                    if(scaleFactor > 1.0f) {
                        scaleOffset = (scaleFactor-1.0f)*2.0f;
                        touchInfo.scale = scaleFactor + scaleOffset;
                    } else {
                        scaleOffset = (1.0f-scaleFactor)*2.0f;
                        touchInfo.scale = scaleFactor - scaleOffset;
                    }
                    
                    scaleZoomActive = true;
                }
                break;
                
            case 26:
                if (twoTouchUpSent) {
                    touchInfo.scale = 0f;
                } else {
                    scaleFactor = detector.getScaleFactor();
                    if(scaleFactor > 1.0f) {
                        scaleOffset = (scaleFactor-1.0f)*2.0f;
                        touchInfo.scale = scaleFactor + scaleOffset;
                    } else {
                        scaleOffset = (1.0f-scaleFactor)*2.0f;
                        touchInfo.scale = scaleFactor - scaleOffset;
                    }
                    
                    scaleZoomActive = true;
                }
                break;
    
            default:
                if (scaleZoomActive) {
                    if (!twoTouchUpSent) {
                        scaleFactor = detector.getScaleFactor();
                        if(scaleFactor > 1.0f) {
                            scaleOffset = (scaleFactor-1.0f)*2.0f;
                            touchInfo.scale = scaleFactor + scaleOffset;
                        } else {
                            scaleOffset = (1.0f-scaleFactor)*2.0f;
                            touchInfo.scale = scaleFactor - scaleOffset;
                        }
                    }                    
                }
                break;
            }
        }
        
        // isScaling is false outside onScaleBegin to onScaleEnd and after resetFling on
        // ACTION_DOWN, so no scale is passed on in those cases.
        if(touchInfo.isScaling == false) {
            touchInfo.scale = 0f;
        }
        
        return true;
    }

    /**
     * Each pinch starts from scale 0. Setting isScaling makes onDrawFrame keep the scale until
     * onScaleEnd.
     */
    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        touchInfo.isMultiTouch = true;
        touchInfo.scale = 0f;
        touchInfo.isScaling = true;
        
        return true;
    }

    /**
     * Once this is false, onDrawFrame zeroes any remaining scale after the next render.
     */
    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        touchInfo.isScaling = false;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
        
    }

    /**
     * Outside simulate mode, asks the native layer what lies under the tap on this view's handle.
     * On a hit it moves the main map handle, not this view's, to the picked world position. It
     * then passes the label and coordinates to the listener.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if(!app.IsSimulateMode())
        {
            float x = e.getX();
            float y = e.getY();
            
            StringBuffer poiText = new StringBuffer("");
            int[] nWorldPos = new int[2];
            nWorldPos[0] = 0;
            nWorldPos[1] = 0;
                    
            boolean bShowCallout = NativeNavi.nativeMapObjPicking(ANaviApplication.m_MapRouteSummaryHandle, x, y, poiText, nWorldPos); 
            
            if(bShowCallout) {
                NativeNavi.nativeMapSetPosWorld(ANaviApplication.m_MapHandle, nWorldPos[0], nWorldPos[1]);
                
                if(listener != null) {
                    listener.onUpdatePickerInfo(poiText.toString(), nWorldPos[0], nWorldPos[1]);
                }
            }
        }
        
        return true;
    }

    /**
     * Gives the native map the new surface size, then switches to render mode 1.
     */
    @Override
    public void onSurfaceChanged(GL10 arg0, int arg1, int arg2) {
        
        NativeNavi.nativeMapViewSize(ANaviApplication.m_MapRouteSummaryHandle, arg1, arg2);
    
        setRenderMode( 1 );
        
    }

    /**
     * Creates the native GL resources, then resets the camera to the current location with
     * vertical center 0.77, angle and tilt 0, view mode 1 and level 17.5. Each time this runs, any
     * camera change made before it is overwritten.
     */
    @Override
    public void onSurfaceCreated(GL10 arg0, EGLConfig arg1) {
    
        NativeNavi.nativeMapCreateGL(ANaviApplication.m_MapRouteSummaryHandle);
    
        AMapPositionManager.loadCurrentLocation();
        double dLon = AMapPositionManager.getCurrentLonX();
        double dLat = AMapPositionManager.getCurrentLatY();
        
        NativeNavi.nativeMapSetPosWGS84(ANaviApplication.m_MapRouteSummaryHandle, dLon, dLat);
        NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapRouteSummaryHandle, ANaviApplication.m_fScreenX, 0.77f);
        NativeNavi.nativeMapSetViewAngle(ANaviApplication.m_MapRouteSummaryHandle, 0f);
        NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapRouteSummaryHandle, 0f);
        setMapViewMode(1);
        NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapRouteSummaryHandle, 17.5f);
    }
    
    public int getFps(){
        return fps;
    }
    
    /**
     * Accepts 1 to 60. Other values leave fps and frameIntervalMs unchanged and return false. 60
     * gives 16 ms because of integer division.
     */
    public boolean setFps(int fps){
        if ( fps > 0 && fps <= 60 ) {
            this.fps = fps;
            frameIntervalMs = 1000 / this.fps;
            return true;
        }
        return false;
    }
    // swap화면 변경후 이벤트
    @Override
    public void onSwapEnd(int clientState) {
        // 지정 횟수(기본 30)의 스왑이 끝나면 지도 준비 완료를 통지
        if (swapCountdown > 0) {
            // Counts down only while positive, so onMapReady fires once, on the 30th swap, and
            // never again for this instance.
            swapCountdown--;
            if (swapCountdown <= 0 && listener != null) {
                listener.onMapReady();
            }
        }

        // 설정된 fps에 맞춰 프레임 간격 조절
        if (getRenderMode() == 0) {
            // In render mode 0 each swap just yields for 1 ms, and lastFrameTime keeps its old
            // value.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }
        // 처음 적용시
        if (lastFrameTime == 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // Sleeps for the rest of the frame interval, or 10 ms if the frame already took
            // longer. With a 40 ms interval, 15 ms elapsed gives a 25 ms sleep and 55 ms elapsed
            // gives 10 ms.
            long diffTime = System.currentTimeMillis() - lastFrameTime;

            // diffTime < frameIntervalMs 일 경우에만 설정된 fps 간격을 맞추고, 아니면 10ms 대기
            long sleepTime = (diffTime < frameIntervalMs) ? (frameIntervalMs - diffTime) : 10;
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Taken after the sleep, so the next diffTime measures only the time spent between pacing
        // sleeps.
        lastFrameTime = System.currentTimeMillis();
    }

    private void onTrackingChanged(int gestureType) {
        return;
    }
    
    /**
     * Clears the entries from who to the end. who 1 drops only the second pointer; who 0 drops
     * both.
     */
    private void clearTracking(int who) {
        for (int i = who; i < tracking.length; i++) {
            tracking[i] = false;
        }
    }
    
    /**
     * Sets entries 0 through who, so marking the second pointer also marks the first.
     */
    private void markTracking(int who) {
        for (int i = 0; i <= who; i++) {
            tracking[i] = true;
        }
    }
    
    /**
     * Screen Y of the previous multi-touch ACTION_MOVE. The tilt direction compares against it.
     */
    private float lastRawY = 0.0f;
    /**
     * Working tilt for tilt mode. It is re-read from the native map on every event with more than
     * one pointer, then nudged by 4 in ACTION_MOVE.
     */
    private float pinchStartTilt = 0.0f;

    /**
     * First updates the tracking flags and the analyser, feeds the scale and rotation detectors
     * and sets the state from the pointer count. It then handles the action and finally passes the
     * event to the GestureDetector. It always returns true and requests a render except on up or
     * cancel.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // validate gesture
        int action = event.getAction();
        
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            markTracking(0);
            gestureAnalyser.trackGesture(event);
            break;
            
        case MotionEvent.ACTION_UP:
            if(tracking[0]) {
                int gestureType = gestureAnalyser.getGesture(event);
                onTrackingChanged(gestureType);  
            }
            clearTracking(0);
            gestureAnalyser.untrackGesture();
            break;
            
        case MotionEvent.ACTION_POINTER_DOWN:
            markTracking(1);
            gestureAnalyser.trackGesture(event);
            break;
            
        case MotionEvent.ACTION_POINTER_UP:
            if(tracking[1]) {
                int gestureType = gestureAnalyser.getGesture(event);
                onTrackingChanged(gestureType);
            }
            clearTracking(1);
            gestureAnalyser.untrackGesture();
            break;
                
        default:
            break;
        }

        boolean retVal = false;
        int pointCount = event.getPointerCount();
        // Counts above 2 are treated as 2; only one pointer versus more than one matters below.
        if ( pointCount > 2 ) pointCount = 2;
        
        // The detectors run before the action switch, so onScale and OnRotation see the mode flags
        // as they were before this event's switch changes them.
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);

        event.getActionIndex();
        int event_code = event.getAction();
        int maskedAction = event_code & MotionEvent.ACTION_MASK;
        
        // Every event re-applies state 4 or 3, which also sets the render mode through setState.
        // With several pointers, pinchStartTilt is reloaded so tilt steps start from the map's
        // actual tilt.
        if ( pointCount > 1 ) {
            touchInfo.isMultiTouch = true;
            touchInfo.setState(4);
            pinchStartTilt = NativeNavi.nativeMapGetViewTilt(ANaviApplication.m_MapRouteSummaryHandle);
        } else {
            touchInfo.isMultiTouch = false;
            touchInfo.setState(3);
            
        }

        switch (maskedAction) {
        case MotionEvent.ACTION_POINTER_DOWN: {
            // For each pointer other than the active one, reports the midpoint between it and the
            // active pointer's last stored position: (100, 200) and (300, 400) give (200, 300).
            for ( int i = 0 ; i < event.getPointerCount(); i++ ) {
                if ( touchInfo.mActivePointerID != event.getPointerId(i) ) {
                    touchInfo.mSubPointerID = event.getPointerId(i);
                    int subId = touchInfo.mSubPointerID;
                    int subIdx = event.findPointerIndex(subId);
                    
                    float x = ( event.getX(subIdx) + touchInfo.mTouchPrvPos[0].x ) / 2;
                    float y = ( event.getY(subIdx) + touchInfo.mTouchPrvPos[0].y ) / 2;
                    if(this.listener != null) {
                        this.listener.onUpdateTwoTouchCenter(x,y);
                    }
                }
            }
            
            rotationDetector.getAngle();
            // Float.MAX_VALUE makes OnRotation capture a fresh starting angle for the new gesture.
            startAngle = Float.MAX_VALUE;
            retVal = true;
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            // Index of the lifted pointer, taken from the pointer-index bits of the action.
            int maskedAction2 = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            
            int pointerId = event.getPointerId(maskedAction2);
            // If the lifted pointer was the active one, the other pointer becomes active and its
            // position replaces the stored one, so the next move does not jump. Lifting index 0
            // promotes index 1, and vice versa.
            if (pointerId == touchInfo.mActivePointerID ) {
                // Update touch point
                int restIdx = 0;
                if ( maskedAction2 == 0 ) {
                    restIdx = 1;
                }
                touchInfo.mTouchPrvPos[0].x = event.getX(restIdx);
                touchInfo.mTouchPrvPos[0].y = event.getY(restIdx);
                touchInfo.mActivePointerID = event.getPointerId(restIdx);
                
               
            }
            
            touchInfo.mSubPointerID = MotionEvent.INVALID_POINTER_ID;

            // Ends the two-finger gesture. The listener gets false unless tilt mode already sent
            // true, both mode locks are cleared, and the next fling is suppressed.
            if(this.listener != null && !twoTouchUpSent) {
                listener.onUpdateTwoTouchUp(false);
            }
            
            twoTouchUpSent = false;
            scaleZoomActive = false;
            skipNextFling = true;   // 남은 손가락 들기 시 fling 억제
            
            startAngle = Float.MAX_VALUE;
            
            retVal = true;
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            // Clears both pointer ids and the pan delta and sets render mode 1. The state itself
            // is settled after the GestureDetector has had the chance to start a fling.
            touchInfo.mActivePointerID = MotionEvent.INVALID_POINTER_ID;
            touchInfo.mSubPointerID = MotionEvent.INVALID_POINTER_ID;
            
            setRenderMode( 1 );

            touchInfo.x = 0f;
            touchInfo.y = 0f;
            
            retVal = false;
            break;
        }
        case MotionEvent.ACTION_DOWN: {
            skipNextFling = false;   // 새 터치 시작 시 fling 억제 해제
            // A new touch cancels the running animation, the pending map animation and any fling,
            // sets render mode 0, and records the first pointer as the active one.
            animation.Reset();
            mapAnimation.Reset();
            touchInfo.resetFling();
            
            // Stop rendering!
            setRenderMode( 0 );

            touchInfo.mTouchPrvPos[0].x = event.getX();
            touchInfo.mTouchPrvPos[0].y = event.getY();
            touchInfo.mActivePointerID = event.getPointerId(0);
            event.getX();
            event.getY();
            
            retVal = true;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // Pans follow only the active pointer. Its index is looked up by id because indexes
            // shift when other pointers go down or up.
            int pointerId = touchInfo.mActivePointerID;

            int pointIdx = event.findPointerIndex(pointerId);

            float nowX = event.getX(pointIdx);
            float nowY = event.getY(pointIdx);

            // save state
            float rawY = event.getRawY();
            touchInfo.x = 0f;
            touchInfo.y = 0f;

            // In tilt mode all deltas are dropped, and a vertical move of more than 2 px changes
            // the tilt by 4, clamped to 0..60. Moving down lowers it and moving up raises it: from
            // tilt 30, rawY going from 500 to 510 gives 26.
            if (twoTouchUpSent) {
                touchInfo.resetValue();
                
                if( rawY > lastRawY ) {
                    if( Math.abs(lastRawY - rawY) > 2 ) {
                        pinchStartTilt -= 4;
                        if(pinchStartTilt < 0.0f) {
                            pinchStartTilt = 0.0f;
                        }
                    }
                } else {
                    if( Math.abs(lastRawY - rawY) > 2 ) {
                        pinchStartTilt += 4;
                        if(pinchStartTilt > 60.0f) {
                            pinchStartTilt = 60.0f;
                        }
                    }
                }
                NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapRouteSummaryHandle, pinchStartTilt);
            } else {
                // 스크롤 거리에 따른 이동거리
                float curx = 0;
                float cury = 0;
                
                // The pan delta is the move since the last event, scaled by 1.57 horizontally and
                // 1.52 vertically, or by 1.9 on both axes when the screen width exceeds 1900. A 10
                // px move right gives 15.7, or 19 on the wide screen.
                curx = (nowX - touchInfo.mTouchPrvPos[0].x) * 1.57f;
                cury = (nowY - touchInfo.mTouchPrvPos[0].y) * 1.52f;
                
                if ( app.m_nScreenWidth > 1900 ) {
                    curx = (nowX - touchInfo.mTouchPrvPos[0].x) * 1.9f;
                    cury = (nowY - touchInfo.mTouchPrvPos[0].y) * 1.9f;
                }
                
                touchInfo.x = curx;
                touchInfo.y = cury;
            }

            // Stored after every move, so deltas are per event rather than measured from the touch
            // start.
            touchInfo.mTouchPrvPos[0].x = nowX;
            touchInfo.mTouchPrvPos[0].y = nowY;

            // With two fingers down, the gesture code also drives the mode lock. Codes 11 to 14,
            // 25 and 26 cancel the pan. 25 and 26 lock zoom unless tilt mode was chosen. 21 and 22
            // enter tilt mode and notify the listener once unless zoom is locked.
            if ( touchInfo.isMultiTouch ) {
                if(tracking[1]) {
                    int gestureType = gestureAnalyser.getGesture(event);

                    switch(gestureType) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        touchInfo.x = 0f;
                        touchInfo.y = 0f;
                        break;
                        
                    case 21:
                        if (scaleZoomActive) {
                            twoTouchUpSent = false;
                            break;
                        } else {
                            if(listener != null && !twoTouchUpSent) {
                                listener.onUpdateTwoTouchUp(true);
                            }
                                
                            twoTouchUpSent = true;
                            break;
                        }
                        
                    case 22:
                        if (scaleZoomActive) {
                            twoTouchUpSent = false;
                            break;
                        } else {
                            if(listener != null && !twoTouchUpSent) {
                                listener.onUpdateTwoTouchUp(true);
                            }
                            
                            twoTouchUpSent = true;
                            break;
                        }
                        
                    case 25:
                    case 26:
                        touchInfo.x = 0f;
                        touchInfo.y = 0f;
                        
                        if( twoTouchUpSent ) { break; }
                        scaleZoomActive = true;
                        break;
                        
                    default:
                        break;
                    }

                }
                // Updated only during multi-touch moves.
                lastRawY = rawY;
            }
            retVal = true;
            break;
        }
        default: {
            retVal = true;
            break;
        }
        }
        
        // Runs after the switch so that onFling can set isFling and state 1 before the up handling
        // below decides whether to reset the state to 0.
        gestureDetector.onTouchEvent(event);
        
        if ( maskedAction == MotionEvent.ACTION_UP || maskedAction == MotionEvent.ACTION_CANCEL ) {
            if ( !touchInfo.isFling ) {
                touchInfo.setState(0);
            }
        }
        
        
        // UP and CANCEL leave retVal false, so this method requests no render for them.
        if ( retVal ) {
            requestRender();
        }
        
        return true;
    }
    
    @Override
    public void onPause()
    {
        super.onPause();

    }
    @Override
    public void onResume()
    {
        super.onResume();

    }
    
    // 지도가 회전 되었을때
    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) { 
        
        // Rotation is ignored in map mode 1. The first callback of a gesture stores the map angle.
        // Once the angle differs from it by more than 4, comparing absolute values, zoom is locked
        // unless tilt mode was chosen. The detector's angle times 2.5 goes into rotate, so 2 gives
        // 5, and onDrawFrame applies it once.
        if( app.m_nCurMapMode != 1 ) {
            
            if(!twoTouchUpSent) {
                if (startAngle != Float.MAX_VALUE && Math.abs(Math.abs(startAngle) - Math.abs(NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapRouteSummaryHandle))) > 4) {
                    scaleZoomActive = true;
                }
            }
            if(startAngle == Float.MAX_VALUE) {
                startAngle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapRouteSummaryHandle); 
            }
                
            touchInfo.rotate =  this.rotationDetector.getAngle() * 2.5f;

            if(listener != null) {
                float angle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapRouteSummaryHandle);
                listener.onUpdateMapAngle(angle);
            }
        }
     
    }

    
    
    /**
     * Runs mapMoveCurPos. The camera methods below remove it, together with all other handler
     * messages, before starting their own animation.
     */
    private Runnable moveRunnable = new Runnable() {
        @Override
        public void run() {
            mapMoveCurPos();
        }
    };
    
  //아래는 라이브러리 유틸성 코드
    public void mapCenterUpdate()
    {
        // State 5 marks a programmatic camera move. Mode 1 centers vertically at 0.5 and modes 0
        // and 2 at 0.77, both with animation type 4. Any other mode value only changes the state
        // and clears the handler.
        touchInfo.setState(5);
        
        handler.removeCallbacks(moveRunnable);
        handler.removeCallbacksAndMessages(null);
        
        // 일반모드, GPS 모드 조정
        switch(app.m_nCurMapMode)
        {
            case 0:
            {
                animation.Reset();
                mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 4);
                animation.setAnimationInfo( ANaviApplication.m_MapRouteSummaryHandle, mapAnimation );
            }
            break;
            case 1:
            {
                animation.Reset();
                mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, 4);
                animation.setAnimationInfo( ANaviApplication.m_MapRouteSummaryHandle, mapAnimation );
            }
                break;
            case 2:
            {
                animation.Reset();
                mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 4);
                animation.setAnimationInfo( ANaviApplication.m_MapRouteSummaryHandle, mapAnimation );
            }
                break;
        }
    }
    
    /**
     * Animates to the current or simulated position for the current map mode. Mode 0 uses angle
     * 360 minus heading with tilt 60, mode 1 uses angle and tilt 0 centered at 0.5, and mode 2
     * uses the heading angle with tilt 0. Any state saved for the below-4.0 restore is discarded.
     */
    public void mapMoveCurPos()
    {
        touchInfo.setState(5);
        
        handler.removeCallbacks(moveRunnable);
        handler.removeCallbacksAndMessages(null);

        // The map angle is 360 minus the heading, so a heading of 90 gives 270 and a heading of 0
        // gives 360.
        int iAngle = app.IsSimulateMode() ? (360 - (int)AMapPositionManager.getSimuCurAngle()) : (360 - AMapPositionManager.getCurAngle());
        
        if (tiltSaved) tiltSaved = false;
        switch(app.m_nCurMapMode)
        {
        case 0:
        {
            animation.Reset();
            mapAnimation.setAngle((float)(iAngle), 2);
            mapAnimation.setTilt(60.0f, 2);
            mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
            
            float fCurLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapRouteSummaryHandle);
            
            // The current level times 1.5, capped at 18.5, is passed to setLevel together with
            // 17.5. Level 10 gives 15; level 12.5 gives 18.75, which is capped to 18.5.
            fCurLevel = fCurLevel * 1.5f;
            if( fCurLevel - 17.5f > 1.0f ) { fCurLevel = 18.5f; }
            // 최대 18.5까지만
            if( fCurLevel > 18.5f ) { 
                fCurLevel = 18.5f; 
            }
            
            mapAnimation.setLevel(fCurLevel, 17.5f, 4);
            
            if( app.IsSimulateMode() ) {
                mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);   
            } else {
                mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);
            }
            
            animation.setAnimationInfo( ANaviApplication.m_MapRouteSummaryHandle,  mapAnimation );
        }
        break;
        case 1:
        {
            animation.Reset();
            mapAnimation.setTilt(0f, 2);
            mapAnimation.setAngle(0f, 2);
            
            float fCurLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapRouteSummaryHandle);
            
            fCurLevel = fCurLevel * 1.5f;
            if( fCurLevel - 17.5f > 1.0f ) { fCurLevel = 18.5f; }
            // 최대 18.5까지만
            if( fCurLevel > 18.5f ) { 
                fCurLevel = 18.5f; 
            }
            
            mapAnimation.setLevel(fCurLevel, 17.5f, 4);
            
            if( app.IsSimulateMode() ) {
                mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
            } else {
                mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);
            }
            
            mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2);
            animation.setAnimationInfo(ANaviApplication.m_MapRouteSummaryHandle, mapAnimation);
        }

            break;
        case 2:
        {
            animation.Reset();
            mapAnimation.setAngle((float)iAngle, 2);
            mapAnimation.setTilt(0f, 2);
            mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
            
            float fCurLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapRouteSummaryHandle);
            
            fCurLevel = fCurLevel * 1.5f;
            if( fCurLevel - 17.5f > 1.0f ) { fCurLevel = 18.5f; }
            // 최대 18.5까지만
            if( fCurLevel > 18.5f ) { 
                fCurLevel = 18.5f; 
            }
            
            mapAnimation.setLevel(fCurLevel, 17.5f, 4);
            
            if( app.IsSimulateMode() ) {
                mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);   
            } else {
                mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);
            }
            
            animation.setAnimationInfo( ANaviApplication.m_MapRouteSummaryHandle, mapAnimation );
        }
            break;
        }
    }
   
    /**
     * Reusable target holder. Each camera method fills it and hands it to animation. onDrawFrame,
     * ACTION_DOWN and mapCenterUpdate's callers reset it through animation results or touch.
     */
    private MapAnimation mapAnimation = new MapAnimation();    
    /**
     * Proceeds only in state 5, or when the level animation type is 5 or -1. It then stops the
     * running animation. It keeps state 2 if that is the current state, which re-runs setState's
     * render-mode change; otherwise it sets state 1, so onDrawFrame runs makeNextFling.
     */
    public void onCustomZoomInOut()
    {        
        if (touchInfo.getState() != 5 && mapAnimation.m_nAniType_Level != 5 && mapAnimation.m_nAniType_Level != -1 ) {
            return;
        }
        
        animation.Reset();
        if (touchInfo.getState() == 2) {
            touchInfo.setState(2);
        } else {
            touchInfo.setState(1);
        }
    }
    
    public void onCustomZoomInOutEnd(boolean bRefresh)
    {
        
    }
    
    /**
     * Cancels pending moves and the current animation. It adjusts angle, tilt and center, then
     * animates from the current native level to fMapLevel with type 5.
     */
    public void onMapLevelInOut(float fMapLevel) {
        handler.removeCallbacks(moveRunnable);
        handler.removeCallbacksAndMessages(null);
        animation.Reset();
        
        int m_state = touchInfo.getState();
        
        // 레벨 4.0 미만에서는 각도/틸트를 0°로 고정하고, 4.0 이상이 되면 저장한 맵모드에 따라 복원
        if (fMapLevel < 4.0f) {
            if (!tiltSaved) {
                savedMapMode = app.m_nCurMapMode;
                tiltSaved = true;
                NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapRouteSummaryHandle);
                savedViewTilt = NativeNavi.nativeMapGetViewTilt(ANaviApplication.m_MapRouteSummaryHandle);
            }
            if (m_state == 2) {
                mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, animationType);
            }
            mapAnimation.setAngle(0f, animationType);
            mapAnimation.setTilt(0.0f, animationType);
        } else if (tiltSaved) {
            switch (savedMapMode) {
                case 0:
                    if (m_state == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationType);
                    }
                    mapAnimation.setTilt(savedViewTilt, animationType);
                    break;
                case 1:
                    if (m_state == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, animationType);
                    }
                    mapAnimation.setTilt(0f, animationType);
                    break;
                case 2:
                    if (m_state == 2) {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationType);
                    }
                    mapAnimation.setTilt(0f, 0);
                    break;
            }
            tiltSaved = false;
        } else {
            switch(app.m_nCurMapMode)
            {
                case 0:
                    if( m_state == 2 )
                    {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationType);
                    }
                    break;
                case 1:
                    if( m_state == 2)
                    {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, animationType);
                    }
                    break;
                case 2:
                    if( m_state == 2 )
                    {
                        mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationType);
                    }
                    break;
            }
        }
        
        mapAnimation.setLevel(NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapRouteSummaryHandle), fMapLevel , 5);
        animation.setAnimationInfo(ANaviApplication.m_MapRouteSummaryHandle, mapAnimation);
    }

    // 전달받은 애니메이션 정보를 적용
    public void setAniInfo( MapAnimation animate ) {
        touchInfo.getState();
        // While a POI position is being shown, moves to state 5 and clears pending handler work
        // before the animation starts. Then, 100 ms later, it reports center (0, 0) and
        // two-touch-up true to the listener.
        if( app.m_bViewPoiPosition )
        {
            touchInfo.setState(5);
            handler.removeCallbacks(moveRunnable);
            handler.removeCallbacksAndMessages(null);
        }
        if ( this.animation != null ) {
            this.animation.setAnimationInfo(ANaviApplication.m_MapRouteSummaryHandle, animate);       
        }
        
        if( app.m_bViewPoiPosition )
        {
            // A new Handler bound to the calling thread's Looper, so the calling thread must have
            // one.
            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    if(FatosRouteSummaryMapViewVol2.this.listener != null) {
                        FatosRouteSummaryMapViewVol2.this.listener.onUpdateTwoTouchCenter(0.0f,0.0f);  
                        FatosRouteSummaryMapViewVol2.this.listener.onUpdateTwoTouchUp(true);
                    }
                }
          }, 100);
        }
        
    }
    
    /**
     * Re-applies the mode's angle and tilt with animation type 2 without resetting the running
     * animation; the center moves only in state 2. Mode 0 uses angle 360 minus heading with tilt
     * 60, mode 1 uses angle and tilt 0, and mode 2 uses the heading angle with tilt 0.
     */
    public void setMapMode() {
        int m_state = touchInfo.getState();
        
        switch(app.m_nCurMapMode)
        {
            case 0:
                if( m_state == 2 )
                {
                    mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
                }
                mapAnimation.setAngle(360 - AMapPositionManager.getCurAngle(), 2);
                mapAnimation.setTilt(60.0f, 2);
                animation.setAnimationInfo(ANaviApplication.m_MapRouteSummaryHandle, mapAnimation);
                break;
            case 1:
                if( m_state == 2 )
                {
                    mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2);
                }
                mapAnimation.setAngle(0f, 2);
                mapAnimation.setTilt(0f, 2);
                animation.setAnimationInfo(ANaviApplication.m_MapRouteSummaryHandle, mapAnimation);
                break;
            case 2:
                if( m_state == 2 )
                {
                    mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
                }
                mapAnimation.setAngle(360 - AMapPositionManager.getCurAngle(), 2);
                mapAnimation.setTilt(0f, 2);
                animation.setAnimationInfo(ANaviApplication.m_MapRouteSummaryHandle, mapAnimation);
                break;
        }
    }
    
    /**
     * Passes 0, 1 or 2 straight to the native view mode; other values are ignored.
     */
    public void setMapViewMode( int nMode ){
        switch( nMode ){
         case 0 : // GPS모드
             NativeNavi.nativeMapSetViewMode( ANaviApplication.m_MapRouteSummaryHandle, 0 );
            break;
         case 1 : // 북향 2D
            NativeNavi.nativeMapSetViewMode( ANaviApplication.m_MapRouteSummaryHandle, 1 );
            break;
         case 2: // 이동방향 2D
            NativeNavi.nativeMapSetViewMode( ANaviApplication.m_MapRouteSummaryHandle, 2 );
            break;
        }
    }
    
    /**
     * Replaces any previous listener. null stops all callbacks, since every call site checks for
     * it.
     */
    public void setOnFatosMapListener(OnFatosMapListener listener) {
        this.listener = listener;
    }
    
    /**
     * Wraps one pin into one-element arrays, because the native call takes parallel arrays of
     * images and coordinates.
     */
    public void setPinImg(double a_Latitude, double a_Longitued, int imgTemp){
        
        int[] nPinImg = new int[1];
        double[] dWorldX = new double[1];
        double[] dWorldY = new double[1];
        
        nPinImg[0] = imgTemp;
        dWorldX[0] = a_Latitude;
        dWorldY[0] = a_Longitued;
        
        NativeNavi.nativeMapSetPinPos(ANaviApplication.m_MapRouteSummaryHandle, nPinImg, dWorldX, dWorldY);
    }
    
    // 회전 시작 시점의 지도 각도 (미설정 시 Float.MAX_VALUE)
    private float startAngle = Float.MAX_VALUE;
}
