/*
 * Renders a native map on an OpenGL surface and turns touches into map panning, flinging, zooming,
 * rotation and tilt. onTouchEvent feeds the scale, rotation and gesture detectors and a gesture
 * analyser, then writes per-event deltas and a state code into the shared TouchInfo. onDrawFrame
 * later reads that state and those deltas, steps flings and queued camera animations, and passes
 * everything to NativeNavi.nativeMapUpdateRender for the research map handle. Camera jumps, such
 * as returning to the current position or zooming past level 13, are built as MapAnimation values
 * and played frame by frame by FatosMapAnimation. onSwapEnd paces frames and reports readiness and
 * measured frame rate through OnFatosMapListener, and initMap creates the native handle that
 * onDestroy releases.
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

public class FatosResearchMapView extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {
    /**
     * Becomes true the first time setState moves from state 2 or 5 into single touch (3); it is
     * never cleared here.
     */
    private boolean firstTouchDone = false;

    /**
     * Fling speed limits in pixels per second, as GestureDetector reports velocity; they are
     * static, so the 3000 set in initMap applies to every instance from then on.
     */
    private static long flingThresholdX = 4000L;
    private static long flingThresholdY = 4000L;

	public static final boolean DEBUG = true;
	public static final String TAG = "AMAP";
		
	/**
	 * Index 0 is true while the first pointer is down, index 1 while a second one is down;
	 * setTrackingUpTo and clearTrackingFrom keep the lower index set whenever a higher one is.
	 */
	protected boolean[] tracking = { false, false };
	/**
	 * Set once a two-finger gesture has been handled as a zoom step, which then blocks rotation
	 * and turns vertical finger movement into tilt changes.
	 */
	private boolean pinchActive = false;
	/**
	 * Set once a two-finger gesture is taken as a rotation; while set, pinch zoom steps are
	 * skipped and the scale factor is passed to the renderer instead.
	 */
	private boolean rotationTriggered = false;
	/**
	 * Set when a secondary pointer lifts, so the single fling GestureDetector may report as the
	 * remaining finger leaves is ignored.
	 */
	private boolean skipNextFling = false;

    /**
     * Counts down on each buffer swap; onMapReady fires on the second swap only.
     */
    private int readyCountdown = 2;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private RotationGestureDetector rotationDetector;
	
	/**
	 * Also used by makeNextFling as the number of frames a fling lasts.
	 */
	private int fps = 78;
    /**
     * Stays 40 ms until setFps recomputes it as 1000 / fps.
     */
    private long frameIntervalMs = 40L;             // 프레임당 ms
    private long lastFrameTimeMs = 0;               // 최근 프레임 그린 시점
    private long frameCount = 0;
	/**
	 * Start of the current frame-rate window; frameCount counts frames since then.
	 */
	private long fpsWindowStart;
    private long latestFrameTime;
    private float measuredFps = 0.0f;

	private int viewMode = 0;
	private Handler handler = null;

	/**
	 * Paired index by index with visibleLayerFlags and passed together to nativeMapSetVisible in
	 * initMap, so both arrays must keep the same length and order.
	 */
	private int[]       visibleLayers = new int[] {
            3,
            5,
            6,
            7,
            10,
            4,
            12,
    };
	private boolean[]   visibleLayerFlags = new boolean[] {
            false,
            true,
            true,
            true,
            false,
            true,
            false,
    };
	
	private TouchInfo touchInfo = null;	
	private OnFatosMapListener listener = null;
	private FatosMapAnimation animation = null;

	private ANaviApplication app;
	private FatosMapGestureAnalyser gestureAnalyser;

	private float savedTilt = 0.0F;
    private float previousRawY = 0.0F;

    /**
     * True from ACTION_DOWN until a fling, pinch, second pointer or the final ACTION_UP clears it;
     * onUpdateTouch is sent only while it is still true.
     */
    private boolean tapPending = true;
    private int moveCount = 0;
	private boolean mapModeOverridden = false;
	/**
	 * Map mode in force before onMapLevelInOut forced mode 1; restored when the level drops back
	 * to 13 or below, or on mapMoveCurPos.
	 */
	private int savedMapMode = 1;
	private float savedViewTilt = 0.0f;

	/**
	 * Animation type that onMapLevelInOut passes with its center, angle and tilt targets.
	 */
	private int aniType = 2;
	
	/**
	 * Cancelled, together with every other pending handler message, each time a new camera
	 * animation starts.
	 */
	private Runnable moveCurPosTask = new Runnable() {
		@Override
		public void run() {
			mapMoveCurPos();
		}
	};
	
	private MapAnimation mapAnimation = new MapAnimation();

    /**
     * Float.MAX_VALUE means no reference angle is held; OnRotation takes the first angle it sees
     * after a second pointer lands.
     */
    private float baseViewAngle = Float.MAX_VALUE;

    /**
     * Holds the shared touch state and the per-event deltas that onDrawFrame hands to the
     * renderer; state 5 is used for the move-to-current-position animation.
     */
    public class TouchInfo {
		// 0: idle
		// 1: fling
		// 2: click
		// 3: single touch
		// 4: multi touch
		private int     state = 0;

        public boolean  isMultiTouch = false;
        public boolean  isFling = false;
		public boolean isScaling = false;


        public float    x = 0;
		public float    y = 0;
		public float    rotate = 0;
		public float    scale = 0;
		
		public float	flingx = 0;
		public float	flingy = 0;
		public float    velox = 0;
		public float    veloy = 0;
		public int      flingCount = 0;
		/**
		 * Fraction of the distance to flingx that x moves each frame; with flingx 0 and x 100, x
		 * becomes 95, then 90.25.
		 */
		public float	deceleration = 0.05f;

		// 두개의 포인터와 회전, 확대축소를 위해
		public PointF[] mTouchPrvPos = new PointF[2];
		public PointF[] mTouchNowPos = new PointF[2];
		public float mLastAngle = Float.MIN_VALUE;
		public PointF mTouchPrvCenter = new PointF();
		public int mActivePointerID = -1;
		public int mSubPointerID = -1;
		public int mTouchPrvCount = 0;
		public int mTouchNowCount = 0;
		
		/**
		 * Float.MIN_VALUE marks a position not yet set.
		 */
		TouchInfo() {
			for(int i = 0; i < 2; i++) {
				mTouchPrvPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
				mTouchNowPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
			}
			mTouchPrvCenter.set(Float.MIN_VALUE, Float.MIN_VALUE);
		}
		
		
		public int getState() {
			return state;
		}
		
		/**
		 * Switches the render mode for click (1) versus touch states (0), then records the new
		 * state and reports it to the listener unless it is 5, which stays silent.
		 */
		public void setState(int mode ) {
			switch(mode) {
			case 0: // 처음 idle
                break;
            case 1: // fling
				break;
			case 2:
				{
					FatosResearchMapView.this.setRenderMode(1);
				}	
				break;
            case 3:
			case 4:
                {
                    FatosResearchMapView.this.setRenderMode(0);
				}
				break;
			case 5: // 현재위치로 이동하기.
				break; 
			}			

			// Only the first single-touch step after state 2 or 5 counts as a first map touch, so
			// the callback fires once per such transition.
			if (( state == 2 && mode == 3) || (state == 5 && mode ==  3)){
                firstTouchDone = true;
                if (listener != null)
                    listener.onUpdateFirstMapTouch();
            }
			
			state = mode;			
			if (state != 5 && listener != null )
				listener.onUpdateMapMode( touchInfo.getState());
		}
		
		/**
		 * Advances an active fling by one frame and ends it once flingCount passes fps; with fps
		 * 78, the fling stops on the 80th call, when flingCount is 79, and x and y are zeroed. A
		 * multi-touch gesture only restarts the count.
		 */
		public void makeNextFling() {
			if (this.isMultiTouch == true) {
				flingCount = 0;
				return;
			}
			
			if (isFling == true) {
				x += (flingx - x) * deceleration;
				y += (flingy - y) * deceleration;
				velox = 0.0f;
				veloy = 0.0f;
				
				if(flingCount > fps) {
					isFling = false;
					x = velox = 0.0f;
					y = veloy = 0.0f;
				}
			}
			flingCount++;
		}
		
		/**
		 * Called on ACTION_DOWN so a new touch stops any running fling and scale.
		 */
		public void resetFling() {
			if( isFling == true ) {
				velox = veloy = 0.0f;
				flingCount = 0;
			}
			isFling = false;
			isScaling = false;
		}
		
		/**
		 * Clears the per-event deltas so nothing from the previous event is reapplied on the next
		 * frame.
		 */
		public void resetValue() {
			x = y = rotate = scale = velox = veloy = 0.0f;
			flingCount = 0;
		}
	}
	
	/**
	 * handler and touchInfo are built before initMap because initMap calls touchInfo.setState; app
	 * must be set before initMap reads the EGL config.
	 */
	public FatosResearchMapView(Context context) {
		super(context);

		handler = new Handler();
		touchInfo = new TouchInfo();
		app = (ANaviApplication)context.getApplicationContext();

		initMap(context);
	}

	public FatosResearchMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
		handler = new Handler();
		touchInfo = new TouchInfo();
		app = (ANaviApplication)context.getApplicationContext();

		initMap(context);
	}

    /**
     * Copies the application's stored EGL settings into the surface before initMap installs the
     * renderer.
     */
    private void configureEglConfig() {
        FatosMapEGLConfig eglConfig = app.GetEGLConfig();
        setEGLConfigChooser(eglConfig.red, eglConfig.green, eglConfig.blue, eglConfig.alpha, eglConfig.depth,
                eglConfig.stencil, eglConfig.multisample);
    }

    /**
     * Active only when the map mode is not 1. A rotation counts as triggered once the absolute
     * values of the reference and current native view angles differ by more than 4 degrees, e.g.
     * reference 10 and current -15 give 5; pinch zoom in progress blocks this.
     */
    @Override
    public void OnRotation(RotationGestureDetector detector) {
        if (app.m_nCurMapMode != 1) {
            // 최초 baseAngle과 현재 회전 각도의 차이가 4도를 넘으면 triggered
            if (!pinchActive && baseViewAngle != Float.MAX_VALUE) {
                // Absolute values are compared, so 10 and -10 count as no change.
                if(Math.abs(Math.abs(baseViewAngle) - Math.abs(NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapResearchHandle))) > 4.0F)
                    rotationTriggered = true;
            }
            if(baseViewAngle == Float.MAX_VALUE)
                baseViewAngle = NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapResearchHandle);

            touchInfo.rotate = rotationDetector.getAngle();
            if (listener != null) {
                listener.onUpdateMapAngle( NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapResearchHandle));
            }
        }
    }

    public int getFps() {
		return fps;
	}

    /**
     * Starts an animation that recenters the map at the screen-x position and 0.77 of the height
     * for modes 0 and 2, or the middle (0.5) for mode 1; other modes only switch state.
     */
    public void mapCenterUpdate() {

        // 센터 고정 모드 (상단 고정)
        touchInfo.setState( 5);
        // Pending current-position tasks are dropped so they cannot restart an animation over this
        // one.
        handler.removeCallbacks(moveCurPosTask);
        handler.removeCallbacksAndMessages(null);

        int mode = app.m_nCurMapMode;
        switch(mode)
        {
            case 0: // 주행 모드
            {
                animation.Reset();
                mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 4);
                animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, mapAnimation);
            }
            break;

            case 2:
            {
                animation.Reset();
                mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 4);
                animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, mapAnimation);
            }
                break;

            case 1:
            {
                animation.Reset();
                mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, 4);
                animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, mapAnimation);
            }
            break;
        }
	}
	
	/**
	 * Animates the camera back to the current or simulated GPS position, with angle, tilt, center
	 * and level chosen by map mode. Any zoom-driven mode override is undone first, so the restored
	 * mode decides the target.
	 */
	public void mapMoveCurPos() {
		touchInfo.setState( 5);
		handler.removeCallbacks(moveCurPosTask);
		handler.removeCallbacksAndMessages(null);

		int iCurAngle;
		if (app.IsSimulateMode()) {
			iCurAngle = (int) AMapPositionManager.getSimuCurAngle();
		} else {
			iCurAngle = AMapPositionManager.getCurAngle();
		}

		// Converts the heading for the map angle; a heading of 90 becomes 270, and 0 becomes 360.
		iCurAngle = 360 - iCurAngle;

		if (mapModeOverridden) {
			app.m_nCurMapMode = savedMapMode;
			mapModeOverridden = false;
		}

		int mode = app.m_nCurMapMode;
		switch(mode)
		{
			case 0: // 주행 모드
			{
				animation.Reset();
				mapAnimation.setAngle((float)iCurAngle, 3);
				mapAnimation.setTilt(60.0f, 2);
				mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
				// level
				float fPosLV = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapResearchHandle) * 1.5f;
				if ((fPosLV - 17.5f) > 1.0f) fPosLV = 18.5f;

				if (fPosLV > 18.5f) fPosLV = 18.5f;

				mapAnimation.setLevel(fPosLV,17.5f, 4);
				if( app.IsSimulateMode() )
					mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
				else
					mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);
				animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, mapAnimation);
			}
			break;

			case 2:
			{
				animation.Reset();
				mapAnimation.setAngle((float)iCurAngle, 2);
				mapAnimation.setTilt(0, 2);
				mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
				// level
				float fPosLV = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapResearchHandle) * 1.5f;
				if ((fPosLV - 17.5f) > 1.0f) fPosLV = 18.5f;

				if (fPosLV > 18.5f) fPosLV = 18.5f;

				mapAnimation.setLevel(fPosLV,17.5f, 4);
				if( app.IsSimulateMode() )
					mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
				else
					mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);
				animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, mapAnimation);
			}
			break;

			// Mode 1 faces north with no tilt and centers the position at mid-screen.
			case 1:
			{
				animation.Reset();
				mapAnimation.setAngle(0, 3);
				mapAnimation.setTilt(0, 3);
				// level
				float fPosLV = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapResearchHandle) * 1.5f;
				if ((fPosLV - 17.5f) > 1.0f) fPosLV = 18.5f;

				if (fPosLV > 18.5f) fPosLV = 18.5f;

				mapAnimation.setLevel(fPosLV,17.5f, 3);

				if( app.IsSimulateMode() )
					mapAnimation.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 3);
				else
					mapAnimation.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 3);

				mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, 3);		

				animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle,mapAnimation);
			}
			break;
		}
	}

	/**
	 * Applies the application's stored level to the native map immediately, after stopping any
	 * animation.
	 */
	public void onCustomZoomInOut() {
		int state = touchInfo.getState();

		// Skips the change while another level animation is running, unless the state is 5 or the
		// level animation type is 5 or -1.
		if( state != 5 && mapAnimation.m_nAniType_Level != 5 && mapAnimation.m_nAniType_Level != -1 )
			return;

		animation.Reset();
		
		// Stays in click state 2 if already there, otherwise enters fling state 1 so onDrawFrame
		// keeps level syncing on.
		touchInfo.setState( state != 2 ? 1 : 2);
        NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapResearchHandle, app.getViewLevel(ANaviApplication.m_MapResearchHandle));
	}

    public void onCustomZoomInOutEnd(boolean result) {
    }

	@Override
	public void onDestroy() {
		// Native teardown runs only with a live handle and an initialized interface; the handle is
		// zeroed in every case so later calls see it as gone.
		if( ANaviApplication.m_MapResearchHandle != 0 && NaviInterface.IsInitialize() == true ) {
			NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapResearchHandle);
			NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapResearchHandle);
		}
		ANaviApplication.m_MapResearchHandle = 0;
	}
	
	/**
	 * Runs once per frame on the GL thread: steps a fling, syncs the level and view mode, advances
	 * camera animations, renders with the touch deltas, then finishes flings and scales so their
	 * values are not applied again.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		int state = touchInfo.getState();
		
		// The state is read before rendering, so a fling that ends this frame still gets its last
		// step.
		if( state == 1 ) {
			touchInfo.makeNextFling();
		}
		
		// Outside touch states, the app's stored level wins over the native level, so level
		// changes made elsewhere appear on the next frame.
		if( ( state == 0 || state == 2 || state == 1 ) && (NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapResearchHandle) != app.getViewLevel(ANaviApplication.m_MapResearchHandle)))
		{
            NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapResearchHandle, app.getViewLevel(ANaviApplication.m_MapResearchHandle));
		}
		
		if( viewMode != app.m_nCurMapMode ) {
			setMapViewMode( app.m_nCurMapMode );
		}
		
		if( animation != null ) {
			// Return 4 puts the view back in click state and clears the queued animation; return 5
			// clears it only when not in state 2 and a route and valid GPS exist.
			int tmpstate = animation.Animate( System.currentTimeMillis());
            if( tmpstate == 4 ) {			
				touchInfo.setState( 2);
				mapAnimation.Reset();
			} else if( tmpstate == 5 ) {
				if( touchInfo.getState() != 2 )	{
					if( NativeNavi.nativeIsRoute() && AMapPositionManager.isVaildGPS() ) {
						mapAnimation.Reset();
					}
				}
			}
		}	
		
		// x and y are the movement deltas from the last touch or fling step, rotate and scale the
		// detector outputs.
		NativeNavi.nativeMapUpdateRender(ANaviApplication.m_MapResearchHandle, 
										touchInfo.getState(),
										touchInfo.x, 
										touchInfo.y, 
										touchInfo.rotate, 
										touchInfo.scale);
		// A nonzero scale means the renderer zoomed, so the new native level is written back to
		// the app.
		if( touchInfo.scale != 0.0f )
		{
            long mapHandle = ANaviApplication.m_MapResearchHandle;
			app.setViewLevel(mapHandle, NativeNavi.nativeMapGetViewLevel(mapHandle));
        }
		
		// Once makeNextFling has ended the fling, the view goes idle and the app level is aligned
		// with the native one.
		if( state == 1 && touchInfo.isFling == false )
		{
			touchInfo.setState( 0);
       		float levels = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapResearchHandle);
       		if( levels != app.getViewLevel(ANaviApplication.m_MapResearchHandle))
       			app.setViewLevel(ANaviApplication.m_MapResearchHandle, levels );
           
		}
		
		// The scale is kept only while a scale gesture is active, so it is not applied twice after
		// onScaleEnd.
		if( touchInfo.scale != 0.0f && touchInfo.isScaling == false ) {
			touchInfo.scale = 0.0f;			
		}
	}	
	// Gesture
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	} 
	
	/**
	 * Starts a fling only for single-finger gestures faster than the threshold on either axis. The
	 * first step is a quarter of the whole drag, e.g. a drag from x 100 to x 500 gives 100.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
        if(touchInfo.isMultiTouch) {
			touchInfo.isFling = false;
			return false;
		}

        tapPending = false;
		if( (Math.abs(velX) > flingThresholdX) || (Math.abs(velY) > flingThresholdY ) ) {
            // Consumes exactly one fast fling right after a second pointer lifts, then clears the
            // flag.
            if(skipNextFling)
                skipNextFling = false;
            else {
                if( touchInfo.isFling == false ) {
                    touchInfo.isFling = true;
                    touchInfo.flingCount = 0;
                    touchInfo.setState( 1);
                    touchInfo.x = (e2.getX() - e1.getX()) / 4;
                    touchInfo.y = (e2.getY() - e1.getY()) / 4;
                    touchInfo.velox = touchInfo.veloy = 0.f;
                }
            }
			return true;
		} else {
			touchInfo.isFling = false;
			touchInfo.flingCount = 0;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float velX, float velY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}
	
	/**
	 * Runs only while two pointers are tracked. Depending on the analyser status, it either starts
	 * one pinch zoom step through onMapLevelInOut, or passes the scale factor through once the
	 * gesture is a rotation.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector arg0) {
		touchInfo.isMultiTouch = true;

		if( tracking[1] ) {
			switch ( gestureAnalyser.getCurStatus() ) {
			case 11:
			case 12:
			case 13:
			case 14:
                break;

            // The first time this status appears in a gesture, it notifies the listener and zooms;
            // pinchActive then stops repeats until a pointer lifts.
            case 21:
            {
                if(rotationTriggered) {
                    pinchActive = false;
                    touchInfo.scale = arg0.getScaleFactor();
                    break;
                }

                if (listener != null && !pinchActive) {
                    tapPending = false;
                    listener.onUpdateTwoTouchUp(true);
                    onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
                }
                pinchActive = true;
                break;
            }
            case 22:
			{
				if(rotationTriggered) {
                    pinchActive = false;
                    touchInfo.scale = arg0.getScaleFactor();
                    break;
                }

                if (listener != null && !pinchActive) {
                    listener.onUpdateTwoTouchUp(true);
                    onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
                }
                pinchActive = true;
                break;
			}
			case 23:
			case 24:
			{
                if (rotationTriggered && !pinchActive)
					touchInfo.scale = arg0.getScaleFactor();
				break;
			}
			// Here a gesture not yet taken as pinch is declared a rotation, and the raw scale
			// factor is used.
			case 25:
			case 26:
			{
                if (pinchActive) {
					touchInfo.scale = 0.0f;
				} else {
					touchInfo.scale = arg0.getScaleFactor();
					rotationTriggered = true;
				}
				break;
			}


			default:
				if(rotationTriggered) {
                    if(!pinchActive)
                        touchInfo.scale = arg0.getScaleFactor();
                }
				break;
			}
		}
		
		// Outside onScaleBegin and onScaleEnd, scale is cleared so the renderer ignores it.
		if( touchInfo.isScaling == false ) {
			touchInfo.scale = 0.0f;			
		}
		
		if( listener != null )
			listener.onUpdateMapMode( touchInfo.getState());

		return true;
	}

	/**
	 * Starts each scale gesture from a zero factor so no stale value is applied.
	 */
	@Override
	public boolean onScaleBegin(ScaleGestureDetector arg0) {
		touchInfo.isMultiTouch = true;
		touchInfo.scale = 0.0f;
		touchInfo.isScaling = true;
		
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector arg0) {
		touchInfo.isScaling = false;
	}

	/**
	 * Outside simulation, asks the native map which object lies under the tap and reports its name
	 * and two indexes; a null result sends nothing.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if( app.IsSimulateMode() == false ) {
			float px = e.getX();
			float py = e.getY();
			
			int[] idxs = new int[2];
            String str = NativeNavi.nativeMapObjPickingForest(ANaviApplication.m_MapResearchHandle,px, py, idxs);
			
			if( str != null ) {
				if( listener != null )
					listener.onUpdatePickerInfo(str, idxs[0], idxs[1]);
			}
		}
		
		return true;
	}



	/**
	 * Animates to level f. Above 13, the current mode and tilt are saved once and the map is
	 * forced to mode 1 with angle and tilt 0. At 13 or below, a saved mode is restored with its
	 * center and tilt. The center moves only in click state 2.
	 */
	public void onMapLevelInOut(float f) {
		handler.removeCallbacks(moveCurPosTask);
		handler.removeCallbacksAndMessages(null);

		animation.Reset();

		int state = touchInfo.getState();
		if (f > 13.0F) {
			// 레벨 13 초과시 원래 모드 저장
			if (!mapModeOverridden) {
				savedMapMode = app.m_nCurMapMode;
				mapModeOverridden = true;
				NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapResearchHandle);
				savedViewTilt = NativeNavi.nativeMapGetViewTilt(ANaviApplication.m_MapResearchHandle);
			}
			// 북쪽 고정 + 틸트 0
			app.m_nCurMapMode = 1;
			if (state == 2) {
				mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, aniType);
			}
			mapAnimation.setAngle(0, aniType);
			mapAnimation.setTilt(0, aniType);
		} else if (mapModeOverridden) {
			// 레벨 13 이하 복귀 시 원래 모드로 복원

			switch (savedMapMode) {
				case 2:
					if (state == 2) {
						mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, aniType);
					}
					mapAnimation.setTilt(0,0);
					break;
				case 1:
					if (state == 2) {
						mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, aniType);
					}
					mapAnimation.setTilt(0,aniType);
					break;
				case 0:
					if (state == 2) {
						mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, aniType);
					}
					mapAnimation.setTilt(savedViewTilt, aniType);
					break;
			}
			// Restoring clears the override so the next level above 13 saves the mode afresh.
			app.m_nCurMapMode = savedMapMode;
			mapModeOverridden = false;
		}


		// The animation runs from the current native level to f.
		mapAnimation.setLevel(NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapResearchHandle), f, 5);
		animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, mapAnimation);
	}
	
	@Override
	public void onMemoryWarnning() {
        NativeNavi.nativeMapMemoryWarning(ANaviApplication.m_MapResearchHandle);
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Stores the new size in the app, passes it to the native map, and requests render mode 1.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		app.m_nMapWidth = width;
		app.m_nMapHeight = height;
		NativeNavi.nativeMapViewSize(ANaviApplication.m_MapResearchHandle,width, height );
		setRenderMode(1);
	}

	/**
	 * Creates the native GL resources for this handle, then resets center, angle and tilt and
	 * applies the stored level, so a recreated surface starts from a known view.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		NativeNavi.nativeMapCreateGL(ANaviApplication.m_MapResearchHandle);

        // 설정된 현재위치에 따른 Map 표현
        AMapPositionManager.loadCurrentLocation();
        double x = AMapPositionManager.getCurrentLonX();
        double y = AMapPositionManager.getCurrentLatY();

        NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapResearchHandle, ANaviApplication.m_fScreenX, 0.77f);
        NativeNavi.nativeMapSetViewAngle(ANaviApplication.m_MapResearchHandle, 0.0f);
        NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapResearchHandle, 0.0f);

        NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapResearchHandle, app.getViewLevel(ANaviApplication.m_MapResearchHandle));
	}

    /**
     * Runs after each buffer swap. It fires onMapReady on the second swap, then sleeps to hold
     * frames near frameIntervalMs and reports frames per second about once per second.
     */
    @Override
    public void onSwapEnd(int result) {
        // The countdown stops at 0, so later swaps never fire onMapReady again.
        if (readyCountdown > 0 && --readyCountdown == 0 && listener != null) {
            listener.onMapReady();
        }

        // 지정한 프레임 간격이 다 지났으면 다음 프레임을 그리도록 sleep 해제.
        if (getRenderMode() != 0) {
            // 첫 프레임은 드로잉 쓰레드가 곧바로 다음 그리기로 넘어가지 않도록 약간만 sleep 시킨다.
            if (lastFrameTimeMs == 0) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // 타이밍 보정.
            else {
                long now = System.currentTimeMillis();
                long diff = now - lastFrameTimeMs;
                // With a 40 ms interval, a frame that took 25 ms sleeps 15 ms; one that took 50 ms
                // still sleeps 10 ms.
                long sleepTimeMs = (diff < frameIntervalMs) ? (frameIntervalMs - diff) : 10;
                try {
                    Thread.sleep(sleepTimeMs);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            long checkpointMs = System.currentTimeMillis();

            lastFrameTimeMs = checkpointMs;

            // The first frame only opens the window. The rate uses whole-millisecond division,
            // e.g. 1200 ms over 30 frames gives 1200 / 30 = 40, then 1000 / 40 = 25 fps.
            if (frameCount == 0) {
                frameCount++;
                fpsWindowStart = checkpointMs;
            }
            else {
                frameCount++;
                latestFrameTime = checkpointMs;

                long calcInterval = checkpointMs - fpsWindowStart;
                if (calcInterval > 1000) {
                    // 1초 이상 지난 구간의 프레임 수로 초당 프레임을 계산한다.
                    measuredFps = 1000.0f / (calcInterval / frameCount);
                    if (listener != null)
                        listener.onUpdateFps(measuredFps, app.getViewLevel(ANaviApplication.m_MapResearchHandle));
                    frameCount = 0;
                }
            }
        } else {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

	/**
	 * First updates pointer tracking and tap detection, then feeds the scale and rotation
	 * detectors, sets touch state 3 or 4, applies per-action pan, tilt or rotation logic, and last
	 * runs the fling detector before a redraw request.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean redrawNeeded = true;

		// Masking removes the pointer index, so pointer down and up events match whatever finger
		// they came from.
		int actionMasked = e.getAction() & MotionEvent.ACTION_MASK;

		if (actionMasked == MotionEvent.ACTION_DOWN) {
			setTrackingUpTo(0);
			gestureAnalyser.trackGesture(e);
            moveCount = 0;
            tapPending = true;
		} else if (actionMasked == MotionEvent.ACTION_POINTER_DOWN) {
			setTrackingUpTo(1);
			gestureAnalyser.trackGesture(e);
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            moveCount++;
        } else if (actionMasked == MotionEvent.ACTION_POINTER_UP) {
			if (tracking[1]) {
				onTrackingIndex(gestureAnalyser.getGesture(e));
			}
			clearTrackingFrom(1);
			gestureAnalyser.untrackGesture();
		} else if (actionMasked == MotionEvent.ACTION_UP) {
			if (tracking[0]) {
				onTrackingIndex(gestureAnalyser.getGesture(e));
			}
			clearTrackingFrom(0);
			gestureAnalyser.untrackGesture();

			int x = (int) e.getX();
			int y = (int) e.getY();
			// A tap is reported only if nothing cleared tapPending and fewer than 10 move events
			// arrived since the finger went down.
			if (listener != null && tapPending && moveCount < 10) {
				listener.onUpdateTouch(x, y);
			}
            tapPending = false;
            moveCount = 0;
		}

        // Only two pointers are handled; more are treated as two.
        int pointerCount = e.getPointerCount();
        if (pointerCount > 2)
            pointerCount = 2;

        // The detectors run before the switch below, so pinchActive and rotationTriggered already
        // reflect this event.
        scaleDetector.onTouchEvent(e);

        rotationDetector.onTouchEvent(e);
		
		int iIndex = e.getActionIndex();
		int iActionCode = e.getAction() & MotionEvent.ACTION_MASK;
		
            if( pointerCount > 1 )
            {
                // State is set on every event, including ups; ACTION_UP later replaces
                // single-touch state 3 with 0 unless a fling started.
                touchInfo.isMultiTouch = true;
                touchInfo.setState( 4);

				savedTilt = NativeNavi.nativeMapGetViewTilt(ANaviApplication.m_MapResearchHandle);

            } else {
                touchInfo.isMultiTouch = false;
                touchInfo.setState( 3);
            }
		
		switch( iActionCode ) {
		case MotionEvent.ACTION_DOWN:
		{
			// A new touch cancels flings, animations and the skip flag and records the pointer
			// that drives panning.
			skipNextFling = false;
			animation.Reset();
			mapAnimation.Reset();
			touchInfo.resetFling();
			setRenderMode(0);
			touchInfo.mTouchPrvPos[0].x = e.getX();
			touchInfo.mTouchPrvPos[0].y = e.getY();
			touchInfo.mActivePointerID = e.getPointerId(0);
		}
			break;
		case MotionEvent.ACTION_MOVE:
		{
			// Pan deltas follow the active pointer only, so a second finger does not drag the map.
			int id = e.findPointerIndex(touchInfo.mActivePointerID);

            float x = e.getX(id);
            float y = e.getY(id);

			float cy = e.getRawY();
			
			// Deltas are cleared first so a move that neither pans nor tilts sends zero.
			touchInfo.x = touchInfo.y = 0.f;

			// 회전중이면 이동을 하면 안된다.
			if (pinchActive) {
				// During a pinch, a vertical move of more than 2 pixels in screen coordinates
				// steps the tilt by 4 degrees: downward lowers it toward 0, upward raises it
				// toward 60. From 8, two downward steps give 0.
				touchInfo.resetValue();
				// 밑으로 드래그하면 기울어짐
				if (cy > previousRawY) {
					if (Math.abs(previousRawY - cy) > 2.0f) {
						savedTilt = savedTilt - 4.0f;
						if (savedTilt < 0.0f) {savedTilt = 0.0f;}
						NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapResearchHandle, savedTilt);
					}
				}
				// 위로 드래그하면 똑바로 세워짐
				else {
					if (Math.abs(previousRawY - cy) > 2.0f) {
						savedTilt = savedTilt + 4.0f;
						if (savedTilt > 60.0f ) {savedTilt = 60.0f;}
						NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapResearchHandle, savedTilt);
					}
				}
			// 회전을 안한거면 위치 이동을 한다.
			} else {
				// The delta is measured from the previous move of the same pointer.
				touchInfo.x = x - touchInfo.mTouchPrvPos[0].x;
				touchInfo.y = y - touchInfo.mTouchPrvPos[0].y;
            }
            touchInfo.mTouchPrvPos[0].x = x;
            touchInfo.mTouchPrvPos[0].y = y;


			
			// Some analyser statuses cancel panning, and the first pinch-type status starts one
			// zoom step; previousRawY is updated only for multi-touch moves.
			if( touchInfo.isMultiTouch ) {
				if( tracking[1] ) {
					switch ( gestureAnalyser.getGesture(e) ) {
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                        touchInfo.x = 0.0f;
                        touchInfo.y = 0.0f;
                        break;

                    case 21: {
                        if(rotationTriggered) {
                            pinchActive = false;
                            break;
                        }
                        if (listener != null && !pinchActive) {
                            listener.onUpdateTwoTouchUp(true);
                            onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
                        }

                        pinchActive = true;
                        break;
                    }

                    case 22: {
                        if(rotationTriggered) {
                            pinchActive = false;
                            break;
                        }
                        if (listener != null && !pinchActive) {
                            listener.onUpdateTwoTouchUp(true);
                            onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
                        }

                        pinchActive = true;
                        break;
                    }
                    // These statuses hold the map still and take the gesture as a rotation unless
                    // a pinch already started.
                    case 25: {
                        touchInfo.x = 0.0f;
                        touchInfo.y = 0.0f;

                        if (!pinchActive)
                            rotationTriggered = true;
                        break;
                    }
                    case 26: {
                        touchInfo.x = 0.0f;
                        touchInfo.y = 0.0f;

                        if (!pinchActive)
                            rotationTriggered = true;
                        break;
                    }
					}
				}

                previousRawY = cy;
            }
            break;
        }
		case MotionEvent.ACTION_POINTER_DOWN:
		{		
			// For each pointer other than the active one, the listener gets the midpoint between
			// it and the active pointer's last position, e.g. (100,200) and (300,400) give
			// (200,300).
			for (int z = 0; z < e.getPointerCount(); z++) {				
				if( touchInfo.mActivePointerID != e.getPointerId( z ) ) {
					touchInfo.mSubPointerID  = e.getPointerId( z );
					int id = e.findPointerIndex( touchInfo.mSubPointerID );
					
					float x2 = e.getX( id );
					float y2 = e.getY( id );
					float x1 = touchInfo.mTouchPrvPos[0].x;
                    float y1 = touchInfo.mTouchPrvPos[0].y;
                    x2 = (x1 + x2) / 2.0f;
					y2 = (y1 + y2) / 2.0f;

                    tapPending = false;
					if( listener != null ) {
						// 두개의 손가락 중간의 위치 로 맵이 이동한다.
						listener.onUpdateTwoTouchCenter(x2, y2);
					}
				}
			}

            float angle = rotationDetector.getAngle();
            // Clearing the reference lets OnRotation take a fresh base angle for this two-finger
            // gesture.
            baseViewAngle = Float.MAX_VALUE;
		}
            break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			// Ending the gesture clears both pointer ids, zeroes the deltas and skips the redraw
			// request.
			touchInfo.mActivePointerID = -1;
			touchInfo.mSubPointerID = -1;
			redrawNeeded = false;
			setRenderMode(1);
			touchInfo.x = touchInfo.y = 0.f;
		}
		break;
		case MotionEvent.ACTION_POINTER_UP:
		{
            // Index of the pointer that went up, read from the action bits.
            int pindex = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			// 올라간 포인터가 활성 포인터이면 남은 포인터를 활성 포인터로 한다.
			if( e.getPointerId(pindex) == touchInfo.mActivePointerID ) {
				// If the active pointer lifted, the other of the two takes over and its position
				// becomes the pan origin, so panning does not jump.
				int activeid = pindex==0 ? 1:0;
				
				touchInfo.mTouchPrvPos[0].x = e.getX(activeid);
				touchInfo.mTouchPrvPos[0].y = e.getY(activeid);
				touchInfo.mActivePointerID = e.getPointerId(activeid);
			}

			touchInfo.mSubPointerID  = -1;
            // A gesture that never became a pinch reports the two-finger release and reapplies the
            // stored level, which can restore a saved map mode.
            if (listener != null && !pinchActive) {
                listener.onUpdateTwoTouchUp(false);
                onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
            }
            pinchActive = false;
            rotationTriggered = false;
			// All two-finger flags are reset here, and the next fast fling is consumed.
			skipNextFling = true;
            baseViewAngle = Float.MAX_VALUE;
		}
		break;
		default:
			break;
		}
		
		// Runs after the switch, so onFling sees the state and skip flag this event set.
		gestureDetector.onTouchEvent(e);
		if( iActionCode == MotionEvent.ACTION_UP || iActionCode == MotionEvent.ACTION_CANCEL ) {
            // If no fling started, the view goes idle and the native level is written back to the
            // app.
            if( touchInfo.isFling == false ) {
                touchInfo.setState( 0);
                float levels = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapResearchHandle);
                if (levels != app.getViewLevel(ANaviApplication.m_MapResearchHandle))
                    app.setViewLevel(ANaviApplication.m_MapResearchHandle, levels);

            }
        }

        if( redrawNeeded )
			requestRender();
		
		return true;
	}
	
	/**
	 * When a POI position is being shown, it switches to state 5 and cancels pending handler tasks
	 * before handing the animation to FatosMapAnimation.
	 */
	public void setAniInfo(MapAnimation ani) {
		int state = touchInfo.getState();
		if( app.m_bViewPoiPosition ) {
				touchInfo.setState( 5);
				handler.removeCallbacks(moveCurPosTask);
				handler.removeCallbacksAndMessages(null);
		}
		
		if( animation != null )
			animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, ani);
		
		boolean addj = app.m_bViewPoiPosition;
	}
	
	/**
	 * Accepts 1 to 60 frames per second; the interval uses integer division, so 30 gives 33 ms.
	 * Other values change nothing and return false.
	 */
	public boolean setFps( int newfps ) {
		if( newfps > 0 && newfps <= 60 ) {
			fps = newfps;
			frameIntervalMs = (1000 / fps);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Animates angle and tilt to the current map mode's defaults; the center moves only in click
	 * state 2.
	 */
	public void setMapMode() {
		int state = touchInfo.getState();
		int mode = app.m_nCurMapMode;
		switch( mode )
		{
		case 0: // 주행 모드
		{
			if( state == 2 ) // 현재위치 표시
				mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
			mapAnimation.setAngle((float)(360 - AMapPositionManager.getCurAngle()), 2);
			mapAnimation.setTilt(60.0f, 2);
			animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, mapAnimation);
		} 
		break;

		case 1: 
		{
			if( state == 2 ) // 현재위치 표시
				mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2);
			mapAnimation.setAngle(0, 2);
			mapAnimation.setTilt(0, 2);
			animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, mapAnimation);
		}
		break;

		case 2: 
		{
			if( state == 2 ) { // 현재위치 표시
				mapAnimation.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
			}
			mapAnimation.setAngle((float)(360 - AMapPositionManager.getCurAngle()), 2);
			mapAnimation.setTilt(0, 2);
			animation.setAnimationInfo(ANaviApplication.m_MapResearchHandle, mapAnimation);
		} 
		break;
		}
	}
	
	/**
	 * Values 0 to 2 are sent to the native map and recorded. Any other value leaves viewMode
	 * unchanged, so onDrawFrame calls this again every frame while the mismatch lasts.
	 */
	public void setMapViewMode( int mode ) {
		switch(mode)
		{
		case 0:
			viewMode = 0;
            NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapResearchHandle, 0);
			break;
		case 1:
			viewMode = 1;
            NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapResearchHandle, 1);
			break;
		case 2:
			viewMode = 2;
            NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapResearchHandle, 2);
			break;
		}
	}
	
	public void setOnFatosMapListener(OnFatosMapListener listener) {
		this.listener = listener;		
	}
	
	/**
	 * Marks every index from 0 through index as tracked.
	 */
	private void setTrackingUpTo(int index) {
		for (int i = 0; i <= index; i++)
			tracking[i] = true;
	}

	/**
	 * Clears index and every higher index.
	 */
	private void clearTrackingFrom(int index) {
		for (int i = index; i < tracking.length; i++) {
			tracking[i] = false;
		}
	}
	
	private void onTrackingIndex(int index) {
	}

	/**
	 * Sets up GL and the native map in order: context version and EGL config before setRenderer,
	 * and the handle before the animation helper and nativeMapInitialize, which both take it.
	 */
	private void initMap(Context context) {
		setEGLContextClientVersion(2);  // opengl 2.0

        configureEglConfig();

        // Overrides the static 4000 defaults for every instance.
        flingThresholdX = 3000;
        flingThresholdY = 3000;

		ANaviApplication.m_MapResearchHandle = NativeNavi.nativeCreateMapHandle(0);

		animation = new FatosMapAnimation(ANaviApplication.m_MapResearchHandle, app);

		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		NativeNavi.nativeMapInitialize(ANaviApplication.m_MapResearchHandle, display, Environment.getExternalStorageDirectory().getAbsolutePath());


		gestureDetector = new GestureDetector(context, this);
		scaleDetector = new ScaleGestureDetector(context, this);
        rotationDetector = new RotationGestureDetector(this);
		gestureAnalyser = new FatosMapGestureAnalyser(context);



		app.setMainMapOption(true, true, true, false);

		setRenderer(this);
		setRenderMode(0);
		
		// Starts in click state 2, which makes the first touch report onUpdateFirstMapTouch.
		touchInfo.setState( 2);
		NativeNavi.nativeMapSetVisible(ANaviApplication.m_MapResearchHandle, visibleLayers, visibleLayerFlags );
		NativeNavi.nativeMapSetCarvata(ANaviApplication.m_MapResearchHandle, ANaviApplication.getAppSettingInfo().m_nCarIcon);   // Carvata 설정.
	}

    /**
     * Wraps one pin index and coordinate pair in one-element arrays to match the native call.
     */
    public void setPinImg( double x, double y, int idx ) {
        int pinidx[] = new int[]{idx};
        double px[] = new double[1];
        double py[] = new double[1];

        px[0] = x;
        py[0] = y;
        NativeNavi.nativeMapSetPinPos(ANaviApplication.m_MapResearchHandle, pinidx, px, py);
    }

	/**
	 * Callbacks from this view; each call site checks for a null listener, so none is required.
	 */
	public static interface OnFatosMapListener {
	    void onUpdatePickerInfo(String geomName, int dbidx, int id);
		void onUpdateMapMode( int mode);
		void onUpdateTouch(int x, int y);
		void onUpdateFirstMapTouch();
		void onUpdateTwoTouchUp( boolean istrue );
		void onUpdateTwoTouchCenter( float px, float py );
		void onUpdateMapAngle( float angle);
		void onMapReady();

		void onUpdateFps( float fps, float savelevel );
	}
	
}
