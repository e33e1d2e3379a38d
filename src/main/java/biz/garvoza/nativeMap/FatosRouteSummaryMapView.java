/*
 * Draws a route-summary map through a native map handle kept in a static field of the application,
 * and turns touch gestures into pan, zoom and fling input for it. The constructor creates that
 * handle and sets up the GL surface. The GL callbacks (onSurfaceCreated, onSurfaceChanged,
 * onDrawFrame, onSwapEnd) then drive drawing, while onTouchEvent and the gesture callbacks feed
 * motion. Both sides share one TouchInfo and lock on it, so the renderer never reads half-written
 * gesture values. The listener hears onMapReady after the second swapped frame, and onDestroy
 * frees the native handle and zeroes the static field.
 */
package biz.garvoza.nativeMap;

import android.content.Context;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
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

public class FatosRouteSummaryMapView extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener
{
    public static final String TAG = "AMAP";
    /**
     * Cached application object; it supplies the EGL settings and stores the view level that is
     * synced back after pans and flings.
     */
    private ANaviApplication application;

    /**
     * Target frame rate in continuous mode; TouchInfo.makeNextFling also uses it as the fling
     * length in frames.
     */
    private int 					fps						= 30;				                                    // fixed fps rate
    /**
     * Kept equal to 1000 / fps in whole milliseconds by setFps; 30 fps gives 33.
     */
    private long					frameDelay			    = 33;				                                    // delay time between frames
    /**
     * Stays 0 until the first continuous-mode swap; onSwapEnd treats 0 as having no previous
     * frame.
     */
    private long					lastFrameTime		    = 0;				                                    // system time when the last frame was rendered

    private GestureDetector 		gestureDetector;
    private ScaleGestureDetector 	scaleGestureDetector;
    private RotationGestureDetector rotationGestureDetector;

    /**
     * Shared by touch handling and onDrawFrame, and also used as the lock between them.
     */
    private TouchInfo				touchInfo				= null;					                                // 화면을 터치하거나 이동한 정보(패닝, 핑칭, 회전 정보)

    private OnFatosMapListener  	mapListener		        = null;

    /**
     * Parallel to visibleFlags: both hold 10 entries, and flag i switches item i on or off. They
     * are sent once in setupView; with these values only items 1, 5 and 6 are shown.
     */
    private int[]                   visibleItems			= new int[] {
            7,	 		0, 	    1,	   		5,
            6,		    3,		    2,			4,
            11,			12	};

    private boolean[]               visibleFlags			= new boolean[] {
            false,	        false,	                true,	                true,
            true,	        false,                  false,                  false,
            false,          false                   };


    private FatosMapAnimation		  mapAnimation			= null;

    /**
     * Decremented once per swap; starting at 2, onMapReady fires on the second swap and never
     * again for this view.
     */
    private int                     readyFrames             = 2;            // 지도 준비 완료 알림 전에 그릴 프레임 수
    /**
     * Set when one of several fingers lifts; only a fling faster than the 4000 threshold consumes
     * it, and ACTION_DOWN clears it.
     */
    private boolean					skipFling			= false;				            // 다음 Fling을 무시할지 여부



    /**
     * Callbacks to the owner of the view; within this class only onMapReady is called, from
     * onSwapEnd.
     */
    public interface OnFatosMapListener {
        public void onMapReady();
        public void onUpdateMapStatus(int gpsState);
    }

    /**
     * Each constructor runs setupView, which creates a new native handle and writes it to the
     * static field, replacing any handle already stored there.
     */
    public FatosRouteSummaryMapView(Context context)
    {
        super(context);
        Handler mHandler = new Handler();

        // touchInfo and application must be set before setupView, which calls touchInfo.setState
        // and reads the EGL config from application.
        touchInfo = new TouchInfo();
        application = (ANaviApplication)context.getApplicationContext();

        setupView(context);
    }

    public FatosRouteSummaryMapView(Context context,  AttributeSet attrs) {

        super(context,attrs);
        touchInfo = new TouchInfo();
        application = (ANaviApplication)context.getApplicationContext();
        setupView(context);
    }


    public int getFps() {
        return fps;
    }

    /**
     * The native GL state and the handle are freed only when a handle exists and the navigation
     * interface is initialized, with GL torn down before the handle. The static field is zeroed in
     * every case.
     */
    @Override
    public void onDestroy() {

        if( ANaviApplication.m_MapRouteSummaryHandle != 0L )
        {
            if( NaviInterface.IsInitialize() ) {
                NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapRouteSummaryHandle); // 이미 Initialize 되어 있다.
                NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapRouteSummaryHandle);
            }
        }

        ANaviApplication.m_MapRouteSummaryHandle = 0L;
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        // Same lock as onTouchEvent, so the gesture values that a frame uses are all from a single
        // event.
        synchronized (touchInfo) {
        // 드래깅 정보 취득
        int res = touchInfo.getState();

        // Fling 일 경우 다음 Frmae 위치 정보를 Animation 처리
        if(res == TouchInfo.TOUCH_FLING)
        {
            // Moves x and y one step along the fling and ends the fling after more than fps
            // frames.
            touchInfo.makeNextFling();
        }

        // Do Animate
        if(mapAnimation != null)
            mapAnimation.Animate(System.currentTimeMillis());

        // On the frame a fling ends, the state drops to IDLE before the native render call, so
        // that last frame is drawn as idle.
        if(res == TouchInfo.TOUCH_FLING && !touchInfo.isFling)
        {
            touchInfo.setState(TouchInfo.TOUCH_IDLE);
        }

        // Fling, Dragging 정보에 따라 지도 이동
        NativeNavi.nativeMapUpdateRender(ANaviApplication.m_MapRouteSummaryHandle,
                touchInfo.getState(), touchInfo.x, touchInfo.y, touchInfo.rotate, touchInfo.scale);

        // clear state infos
        if(res == TouchInfo.TOUCH_FLING && !touchInfo.isFling)
        {
            // 마지막 Flinging 프레임일 경우 ViewLevel 정보 처리
            touchInfo.setState(TouchInfo.TOUCH_IDLE);
            // After the final fling frame, the native view level is read back and stored in the
            // application only if it changed; ACTION_UP without a fling does the same sync.
            float fViewLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapRouteSummaryHandle);

            if(fViewLevel != application.getViewLevel( ANaviApplication.m_MapRouteSummaryHandle ))
            {
                application.setViewLevel( ANaviApplication.m_MapRouteSummaryHandle, fViewLevel);
            }
        }
        }

    }

    @Override
    public boolean onDown(MotionEvent arg0)
    {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
    {
        // 멀티 터치 중에는 Fling 기능 비활성화
        if(touchInfo.isMultiTouch)
        {
            touchInfo.isFling = false;
            return false;
        }
        // A fling counts only when one velocity component exceeds 4000 pixels per second. For
        // example, vx 4500 and vy 300 starts one, while vx 3000 and vy 2000 clears isFling and
        // returns false.
        if ( Math.abs(arg2) > 4000 || Math.abs(arg3) > 4000) {
            // One fast fling right after a finger lifts from a multi-touch is swallowed, and the
            // flag is cleared.
            if ( this.skipFling ) {
                skipFling = false;
            } else if ( !touchInfo.isFling ) {
                if ( Math.abs(arg2) > 4000 ) {
                    arg2 = (Math.abs(arg2) - 4000);
                }
                if ( Math.abs(arg3) > 4000 ) {
                    arg3 = (Math.abs(arg3) - 4000);
                }

                touchInfo.isFling = true;
                touchInfo.flingCount = 0;
                touchInfo.setState(TouchInfo.TOUCH_FLING);

                // The per-frame step is a quarter of the distance between the down and up events.
                // A 200 px swipe to the right gives x = 50, which makeNextFling then shrinks frame
                // by frame.
                touchInfo.x = (arg1.getX() - arg0.getX()) / 4.0f;
                touchInfo.y = (arg1.getY() - arg0.getY()) / 4.0f;

                touchInfo.velox = 0;
                touchInfo.veloy = 0;
            }

            return true;
        }
        // Slow release: any running fling is cancelled and the count restarts.
        touchInfo.isFling = false;
        touchInfo.flingCount = 0;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0)
    {
    }

    /**
     * 메모리 부족 현상 발생시 ...
     */
    @Override
    public void onMemoryWarnning()
    {
        // Forwards a low-memory notice to the native map for this handle.
        NativeNavi.nativeMapMemoryWarning( ANaviApplication.m_MapRouteSummaryHandle );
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

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        // Any pinch marks multi-touch, which blocks flinging. The scale factor is stored for the
        // next onDrawFrame.
        touchInfo.isMultiTouch = true;
        touchInfo.scale = detector.getScaleFactor();

        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector)
    {
        touchInfo.isMultiTouch = true;
        // Scale is reset to 0 at both the start and the end of a pinch, so no scale carries over
        // between gestures.
        touchInfo.scale = 0.0f;

        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector)
    {
        touchInfo.scale = 0.0f;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
    {
        // Panning is computed from ACTION_MOVE in onTouchEvent, so scroll callbacks are only
        // acknowledged.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0)
    {
        return true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        // Keeps the native viewport equal to the surface size on every resize.
        NativeNavi.nativeMapViewSize( ANaviApplication.m_MapRouteSummaryHandle, width, height );
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        // Once the GL resources exist, the map is placed at the device's current position, given
        // in WGS84 longitude and latitude. The map centre is set to the middle of the view, with
        // angle and tilt 0 and view level 1.0.
        NativeNavi.nativeMapCreateGL( ANaviApplication.m_MapRouteSummaryHandle );
        AMapPositionManager.loadCurrentLocation();

        // 초기화 함수에서는 WGS84Epsg4326 기준입력} 로 좌표 입력
        double currentLocX = AMapPositionManager.getCurrentLonX();
        double currentLocY = AMapPositionManager.getCurrentLatY();
        NativeNavi.nativeMapSetPosWGS84( ANaviApplication.m_MapRouteSummaryHandle, currentLocX, currentLocY );

        // center 지정
        float fMapCenterX;
        float fMapCenterY;
        fMapCenterX = (float) 0.5;
        fMapCenterY = (float) 0.5;

        NativeNavi.nativeSetMapCenter( ANaviApplication.m_MapRouteSummaryHandle, fMapCenterX, fMapCenterY );

        NativeNavi.nativeMapSetViewAngle( ANaviApplication.m_MapRouteSummaryHandle, 0 );
        NativeNavi.nativeMapSetViewTilt( ANaviApplication.m_MapRouteSummaryHandle, 0 );
        NativeNavi.nativeMapSetViewLevel( ANaviApplication.m_MapRouteSummaryHandle, (float)1.0 );
    }
    @Override
    public void onSwapEnd(int nSwapResult) {
        // readyFrames stops at 0, so the listener is notified exactly once.
        if ( readyFrames > 0 ) {
            readyFrames--;
            if ( readyFrames <= 0 ) {
                if ( mapListener != null ) {
                    mapListener.onMapReady();
                }
            }
        }

        // 모드가 requestRender(수동)인 경우, 췌 요청이 없을 때에 지연 시간을 지급....
        if(getRenderMode() == RENDERMODE_WHEN_DIRTY)
        {
            // In when-dirty mode the swap only yields for 1 ms and returns without touching
            // lastFrameTime.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        // 모드가 자동일 경우에는 Fps에 따른 Delay 조절
        if(lastFrameTime == 0)
        {
            // The first continuous frame has no earlier timestamp to pace against, so it only
            // yields for 1 ms.
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        else
        {
            long now = System.currentTimeMillis();
            // Sleeps out the rest of the frame period, or 5 ms if the frame already took longer.
            // For example, with frameDelay 33 and the last frame 10 ms ago the sleep is 23 ms; if
            // it was 40 ms ago the sleep is 5 ms.
            long delay = 5;
            if((now - lastFrameTime) < frameDelay)
                delay = frameDelay - (now - lastFrameTime);

            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // update last frame time
        lastFrameTime =  System.currentTimeMillis();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // 1 asks for a redraw after the event; up and cancel use 0 because continuous rendering
        // takes over.
        int nRequestRender = -1;

        synchronized (touchInfo) {
        // The scale and rotation detectors see each event before the switch, so isInProgress in
        // ACTION_MOVE reflects this event.
        scaleGestureDetector.onTouchEvent(event);
        rotationGestureDetector.onTouchEvent(event);

        final int action = event.getAction() & MotionEvent.ACTION_MASK;

        int nPointCount = event.getPointerCount();
        // Pointer count is capped at 2. More than one pointer marks multi-touch, which onFling and
        // makeNextFling use to suppress flinging.
        int nTouchPointCount = (nPointCount > 2) ? 2 : nPointCount;

        if ( nTouchPointCount > 1 ) {
            touchInfo.isMultiTouch = true;
        } else {
            touchInfo.isMultiTouch = false;
        }

        // Every event sets ACTIVE, which puts rendering in when-dirty mode until ACTION_UP or
        // ACTION_CANCEL restores continuous mode.
        touchInfo.setState(TouchInfo.TOUCH_ACTIVE);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            {
                // A new touch stops any running fling and drops a pending skip.
                skipFling = false;
                touchInfo.resetFling();

                setRenderMode(RENDERMODE_WHEN_DIRTY);

                // Start point for the move deltas; the active pointer id lets later moves follow
                // this same finger.
                touchInfo.mTouchPrvPos[0].x = event.getX();
                touchInfo.mTouchPrvPos[0].y = event.getY();

                touchInfo.mActivePointerID = event.getPointerId(0);

                nRequestRender = 1;
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                // The tracked pointer is looked up by id rather than by index 0, so deltas stay
                // right after fingers change order.
                final int nActivePos = event.findPointerIndex( touchInfo.mActivePointerID );

                final float nowX = event.getX(nActivePos);
                final float nowY = event.getY(nActivePos);

                touchInfo.x = 0;
                touchInfo.y = 0;

                // While a pinch is in progress the pan delta stays 0, but the previous position
                // still updates, so panning resumes without a jump.
                if( scaleGestureDetector.isInProgress() == false )
                {
                    // For example, a previous point of (100, 200) and a current point of (110,
                    // 195) give x = 10 and y = -5.
                    touchInfo.x = nowX - touchInfo.mTouchPrvPos[0].x;
                    touchInfo.y = nowY - touchInfo.mTouchPrvPos[0].y;
                }

                touchInfo.mTouchPrvPos[0].x = nowX;
                touchInfo.mTouchPrvPos[0].y = nowY;

                nRequestRender = 1;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            {
                // x and y are zeroed here, before gestureDetector runs, so a fling raised by this
                // same up event can set its own step afterwards.
                touchInfo.mActivePointerID = -1;
                touchInfo.mSubPointerID = -1;

                setRenderMode(RENDERMODE_CONTINUOUSLY);

                touchInfo.x = 0;
                touchInfo.y = 0;

                nRequestRender = 0;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN:
            {
                // The sub pointer becomes the last pointer whose id differs from the active one.
                for (int nIndex = 0;nIndex < event.getPointerCount();nIndex++) {
                    if (touchInfo.mActivePointerID != event.getPointerId( nIndex ) ) {
                        touchInfo.mSubPointerID = event.getPointerId( nIndex );
                    }
                }

                float angle = rotationGestureDetector.getAngle();

                nRequestRender = 1;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
            {
                // The index of the lifted pointer is carried in the action bits.
                final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId( pointerIndex );

                // If the tracked finger lifts, tracking moves to the other one (index 1 if index 0
                // lifted, else 0). Its position is used as the new start so the next move does not
                // jump.
                if (pointerId == touchInfo.mActivePointerID) {
                    int nNewIndex = (pointerIndex == 0) ? 1 : 0;

                    touchInfo.mTouchPrvPos[0].x = event.getX( nNewIndex );
                    touchInfo.mTouchPrvPos[0].y = event.getY( nNewIndex );
                    touchInfo.mActivePointerID = event.getPointerId( nNewIndex );
                }

                touchInfo.mSubPointerID = -1;

                // The next fast fling is skipped, so lifting one of two fingers does not throw the
                // map.
                skipFling = true;
                nRequestRender = 1;
                break;
            }

            default:
            {
                nRequestRender = 1;
                break;
            }
        }


        // Runs after the switch so that onFling, raised by ACTION_UP, overwrites the zeroed x and
        // y and sets TOUCH_FLING.
        gestureDetector.onTouchEvent(event);

        // A release that did not start a fling ends at IDLE and syncs the view level into the
        // application.
        if ( action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if(!touchInfo.isFling)
            {
                touchInfo.setState(TouchInfo.TOUCH_IDLE);

                float fViewLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapRouteSummaryHandle);

                if(fViewLevel != application.getViewLevel(ANaviApplication.m_MapRouteSummaryHandle ))
                {
                    application.setViewLevel(ANaviApplication.m_MapRouteSummaryHandle, fViewLevel);
                }
            }
        }


        if(nRequestRender == 1)
            requestRender();
        }

        // Every event is consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * mapAnimation is created in setupView, so after construction the info is always forwarded
     * with the current handle.
     */
    public void setAniInfo(MapAnimation ani) {
        if ( mapAnimation != null ) {
            mapAnimation.setAnimationInfo(ANaviApplication.m_MapRouteSummaryHandle, ani);
        }
    }

    /**
     * Accepts 1 to 60. The delay uses integer division, so 60 gives 16 ms and 7 gives 142 ms.
     * Other values return false and leave both fields unchanged.
     */
    public boolean setFps(int fps)
    {
        if(fps <= 0 || fps > 60)
            return false;

        this.fps = fps;
        this.frameDelay = (1000/fps);

        return true;
    }

    /**
     * Only modes 0, 1 and 2 reach the native map; any other value is ignored.
     */
    public void setMapViewMode(int mapMode) {
        switch (mapMode) {
            case 0:
                NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapRouteSummaryHandle, 0);
                break;
            case 1:
                NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapRouteSummaryHandle, 1 );
                break;
            case 2:
                NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapRouteSummaryHandle, 2 );
                break;
            default:
                break;
        }
    }

    public void setOnFatosMapListener(OnFatosMapListener l) {
        mapListener = l;
    }

    private void setupView(Context context)
    {

        // The GL version and EGL config are set before setRenderer, and the native handle is
        // stored before mapAnimation and nativeMapInitialize read it.
        setEGLContextClientVersion(2);
        applyEglConfig();	// EGL 설정 적용
        ANaviApplication.m_MapRouteSummaryHandle = NativeNavi.nativeCreateMapHandle(0);

        mapAnimation = new FatosMapAnimation(ANaviApplication.m_MapRouteSummaryHandle, application);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // The external storage root path is passed to the native map when it is initialised.
        String sttFolder = Environment.getExternalStorageDirectory().getAbsolutePath();

        NativeNavi.nativeMapInitialize( ANaviApplication.m_MapRouteSummaryHandle, display, sttFolder );

        NativeNavi.nativeMapSetVisible( ANaviApplication.m_MapRouteSummaryHandle, visibleItems, visibleFlags );

        gestureDetector = new GestureDetector(context, this);
        scaleGestureDetector = new ScaleGestureDetector(context, this);
        rotationGestureDetector = new RotationGestureDetector(this);

        setRenderer(this);

        // Starts in continuous rendering with the touch state idle, so frames are drawn and
        // onMapReady can fire without any touch.
        setRenderMode(RENDERMODE_CONTINUOUSLY);

        touchInfo.setState(TouchInfo.TOUCH_IDLE);
    }
    /**
     * 가이딩 그리기 좌표 지도에 표시
     * @param px 지도 좌표 X
     * @param py 지도 좌표 Y
     * @param index 가이딩 다음위치 핀 번호
     */
    public void setPinImg(double px, double py, int index) {

        // The native call takes arrays of pins, so the one pin is wrapped in single-element
        // arrays; index selects which pin moves.
        double[ ] dPosX = new double[] { px };
        double[ ] dPosY = new double[] { py };
        int[ ] dIdx = new int[] { index };
        Log.i(TAG, "##### coordX : " + dPosX[0] + " coordY : " + dPosY[0] );
        NativeNavi.nativeMapSetPinPos( ANaviApplication.m_MapRouteSummaryHandle, dIdx, dPosX, dPosY );
    }
    private void applyEglConfig()
    {
        // The colour, depth, stencil and multisample sizes come from the application's shared EGL
        // config.
        FatosMapEGLConfig config = application.GetEGLConfig();
        setEGLConfigChooser(config.red, config.green, config.blue, config.alpha, config.depth, config.stencil, config.multisample);
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {

    }

    /**
     * Gesture state written by the touch callbacks and read by onDrawFrame, under a lock on this
     * object. It also reaches the outer view to change render mode and read fps.
     */
    public class TouchInfo
    {
        private int state = 0;

        static final int 		TOUCH_IDLE		= 0;
        static final int 		TOUCH_FLING		= 1;
        static final int 		TOUCH_MOVE		= 2;
        static final int 		TOUCH_ACTIVE	= 3;

        /**
         * The fraction of the remaining gap to flingx and flingy that x and y cover each frame.
         */
        public static final float 		deceleration 	= 0.2f;

        public boolean isMultiTouch			= false;

        public boolean isFling 			= false;
        public float x 					= 0;
        public float y 					= 0;
        public float rotate 			= 0;
        public float scale 				= 0;

        public float flingx				= 0;
        public float flingy				= 0;
        public float velox				= 0;
        public float veloy				= 0;

        public int flingCount 			= 0;

        public PointF[] mTouchPrvPos        = new PointF[2];    // 태치 이전 포인트 포지션
        public PointF[] mTouchNowPos        = new PointF[2];    // 태치 현재 포인트 포지션
        public PointF mTouchPrvCenter       = new PointF();     // 태치 이전 포인트 센터

        public float mLastAngle             = Float.MIN_VALUE;

        public int mActivePointerID         = -1;		        // 태치 위치 1 인덱스
        public int mSubPointerID            = -1;		        // 태치 위치 2 인덱스

        public int mTouchPrvCount           = 0;                // 태치 이전 포인트 카운트
        public int mTouchNowCount           = 0;                // 태치 현재 포인트 카운트

        TouchInfo() {

            for (int nIndex = 0; nIndex < 2; nIndex++) {
                mTouchPrvPos[nIndex] = new PointF( Float.MIN_VALUE, Float.MIN_VALUE );
                mTouchNowPos[nIndex] = new PointF( Float.MIN_VALUE, Float.MIN_VALUE );
            }

            mTouchPrvCenter.set( Float.MIN_VALUE, Float.MIN_VALUE );
        }

        public int getState()
        {
            return state;
        }

        /**
         * During multi-touch only the count resets. Otherwise x moves toward flingx by 20% per
         * frame; with x = 50 and flingx = 0 that gives 40, then 32, then 25.6. Once flingCount
         * exceeds fps (count 31 at 30 fps) the fling stops and x and y are zeroed. The count rises
         * on every call.
         */
        public void makeNextFling()
        {
            if(isMultiTouch)
            {
                flingCount = 0;
                return;
            }
            if(isFling)
            {
                x = x + (flingx - x) * deceleration;
                y = y + (flingy - y) * deceleration;

                velox = 0;
                veloy = 0;

                if(this.flingCount > fps) {
                    isFling = false;
                    this.x = 0;
                    this.y = 0;
                    this.velox = 0;
                    this.veloy = 0;
                }
            }
            ++flingCount;
        }

        /**
         * The velocity and count are cleared only if a fling was running; isFling always ends
         * false.
         */
        public void resetFling()
        {
            if (isFling){
                velox = 0;
                veloy = 0;
                flingCount = 0;
            }
            isFling = false;
        }

        public void resetValue()
        {
            x = 0;
            y = 0;
            rotate = 0;
            scale = 0;
            velox = 0;
            veloy = 0;

            flingCount = 0;
        }

        /**
         * ACTIVE selects when-dirty rendering. MOVE moves the map centre to the stored screen x,
         * with y 0.77 unless the map mode is 1 (then 0.5), and selects continuous rendering. IDLE
         * and FLING are only stored.
         */
        public void setState(int state) {
            if(state == TOUCH_ACTIVE) {
                setRenderMode(RENDERMODE_WHEN_DIRTY);
            } else if(state == TOUCH_MOVE) {
                float center = 0.5f;
                if ( application.m_nCurMapMode != 1 ) {
                    NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapRouteSummaryHandle, ANaviApplication.m_fScreenX, 0.77f);
                } else {
                    NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapRouteSummaryHandle, ANaviApplication.m_fScreenX, center);
                }
                setRenderMode(RENDERMODE_CONTINUOUSLY);
            }

            this.state = state;
        }
    }

    public void mapMoveCurPos() {
    }
}
