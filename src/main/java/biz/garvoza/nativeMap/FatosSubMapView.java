/*
 * Drives a native map through the handle kept in the static ANaviApplication.m_MapMoveHandle. The
 * constructor creates that handle, initializes the map and starts continuous rendering.
 * onSurfaceCreated builds the GL context and centers the map on the current location. Each
 * onDrawFrame advances a fling, syncs level and view mode with the application, runs the animation
 * and renders using the shared TouchInfo that the touch detectors fill in. onSwapEnd paces frames
 * to the target rate and reports readiness to the listener once. onDestroy releases the native map
 * and sets the static handle to 0.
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

public class FatosSubMapView extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {
	public static final String TAG = "AMAP";

	public interface OnFatosMapListener {
		void onMapReady();
		void onUpdateMapStatus(int level);
	}

	// for Anavie App
	private ANaviApplication app;

	// Fatos Map Mode
	private int mapViewMode = 0;

	// Gesture Detect
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private RotationGestureDetector rotationDetector;

	// Map Render Interval
	private int fps = 30; // frame/s
	/**
	 * Must stay equal to 1000 / fps in integer division; setFps keeps both in step, e.g. fps 30
	 * gives 33 ms.
	 */
	private long frameIntervalMs = 33; // 1000 / fps
	/**
	 * Zero means no continuous-mode frame has been timed yet; onSwapEnd then sleeps 1 ms instead
	 * of computing a delay.
	 */
	private long lastSwapTime = 0;

	// Map Control Handler
	private Handler handler = null;

	// Map Control runnable
	private Runnable mapMoveRunnable = new Runnable() {
		@Override
		public void run() {
			mapMoveCurPos();
		}
	};

	// Map Animation
	private FatosMapAnimation animation = null;

	// Map Touch Event Info
    private TouchInfo touchInfo        = null;
	/**
	 * When true, onFling swallows one fast fling and clears the flag.
	 */
	private boolean   skipFling        = false;
	/**
	 * Counts down in onSwapEnd; onMapReady fires on the swap that takes it from 1 to 0, the second
	 * one, and never again because the count then stays 0.
	 */
	private int       pendingFrameCnt  = 2;

	// Map Layer (Custom Visible Setting)
	private int     visibleLayerId[] = new int[]		{ 7, 0, 1, 5, 6, 3, 2, 4, 11, 12 };
	/**
	 * Parallel to visibleLayerId: the flag at index i applies to the layer id at the same index,
	 * so both arrays must keep the same length, ten here.
	 */
	private boolean visibleLayerActive[] = new boolean[] { true, false, true, true, true, false, false, false, true, false };

	// Map Listener
	private OnFatosMapListener mapListener = null;

	// Fatos Touch Event Info Class
	public class TouchInfo {
		/**
		 * Fraction of the remaining distance to flingx/flingy added each frame; e.g. x 0 and
		 * flingx 100 give 20, then 36, then 48.8.
		 */
		public static final float deceleration = 0.2f;
		
		/**
		 * setState changes render mode for 2 and 3; 0 and 1 only record the value.
		 */
		private int   state;
		
		// 터치 이벤트가 발생했는지 처리 여부
		public boolean isMultiTouch;		//	두개 이상 터치 여부
		public boolean isFling;				//	플링 여부		사전 정의 맵 터치 이벤트

		public float  x = 0.0f;
		public float  y = 0.0f;
		public float  rotate = 0.0f;		//	맵 회전 처리
		public float  scale = 0.0f;			//	맵 축소,확대 처리

	    public float  flingx;
	    public float  flingy;
		public float  velox = 0.0f;
		public float  veloy = 0.0f;
		public int    flingCount = 0;

		// 이전 위치 좌표
        public PointF mTouchPrvPos[]    = new PointF[2];
        public PointF mTouchNowPos[]    = new PointF[2];
        public PointF mTouchPrvCenter   = new PointF();
        /**
         * Float.MIN_VALUE, the smallest positive float, marks an unset angle here and unset points
         * below.
         */
        public float  mLastAngle        = Float.MIN_VALUE;
        public int    mActivePointerID  = -1;
        public int    mSubPointerID     = -1;
        public int    mTouchPrvCount    = 0;
        public int 	  mTouchNowCount    = 0;
		
		/**
		 * Replaces the points the field initializers already allocated and marks every one unset
		 * with Float.MIN_VALUE.
		 */
		TouchInfo() {
			this.state   = 0;

			this.isMultiTouch = false;
			this.isFling = false;

			this.x = 0.0f;
			this.y = 0.0f;
			this.rotate = 0.0f;
			this.scale  = 0.0f;

			this.flingx = 0.0f;
			this.flingy = 0.0f;
			this.velox = 0.0f;
			this.veloy = 0.0f;
			this.flingCount = 0;

            // 멀티터치 수에 따른 중심점 좌표
            mTouchPrvPos[0] = new PointF();
            mTouchPrvPos[1] = new PointF();
            mTouchNowPos[0] = new PointF();
            mTouchNowPos[1] = new PointF();
            mTouchPrvCenter = new PointF();

            // 회전각
            mLastAngle = Float.MIN_VALUE;

            // 터치 좌표 관련
            mActivePointerID = -1;
            mSubPointerID    = -1;
            mTouchPrvCount   =  0;
            mTouchNowCount   =  0;

            for (int i = 0 ; i < 2 ; i++) {
                // 멀티 터치 관련
                mTouchPrvPos[i].set(Float.MIN_VALUE, Float.MIN_VALUE);
                mTouchNowPos[i].set(Float.MIN_VALUE, Float.MIN_VALUE);
            }

            mTouchPrvCenter.set(Float.MIN_VALUE, Float.MIN_VALUE);
		}
		
		public int getState() {
			return this.state;
		}
		
		/**
		 * Side effects run before the value is stored, so the native center and render mode are
		 * already set when getState returns the new state.
		 */
		public void setState(int state) {
			switch (state) {
			case 3:
				setRenderMode(0);
				break;
			case 2:
				// Vertical center 0.77 unless m_nCurMapMode is 1, then 0.5; the horizontal center
				// always comes from m_fScreenX.
				if (app.m_nCurMapMode != 1) {
					NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapMoveHandle,
							ANaviApplication.m_fScreenX, 0.77f);
				} else {
					NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapMoveHandle,
							ANaviApplication.m_fScreenX, 0.5f);
				}
				setRenderMode(1);
				break;
			case 1:														// pan, fling
				break;
			case 0:														// idle
				break;
			default:
				break;
			}
			this.state = state;
		}


		/**
		 * Called once per frame from onDrawFrame while state is 1. With fps 30 and flingCount
		 * starting at 0, calls with counts 0 to 30 move the map and the call with count 31 moves
		 * once more, then stops the fling and zeroes x and y.
		 */
		public void makeNextFling() {
			if (this.isMultiTouch) {
				flingCount = 0;
				return;
			}

			// 터치와 터치업 사이에 발생하는 시간 처리 부분
			if(isFling) {

				// 진행 중 이동 처리 부분
				this.x += (flingx - this.x) * deceleration;
				this.y += (flingy - this.y) * deceleration;

				// 지정한 프레임 이상 발생하면 처리 종료
				if(flingCount > fps) {
					isFling = false;
					this.x = 0.0f;
					this.y = 0.0f;
					velox = 0.0f;
					veloy = 0.0f;
				}
            }

            flingCount++;
		}

        /**
         * Velocity and count are cleared only if a fling was running; isFling ends false either
         * way.
         */
        public void resetFling() {
            if (isFling) {
				this.velox      = 0.0f;
				this.veloy      = 0.0f;
				this.flingCount = 0;
			}
			isFling = false;
        }
		
		/**
		 * Leaves isFling, flingx, flingy and state as they are.
		 */
		public void resetValue() {
			this.x     = 0.0f;
			this.y     = 0.0f;
			this.rotate = 0.0f;
			this.scale  = 0.0f;
			
			this.velox = 0.0f;
			this.veloy = 0.0f;
			this.flingCount = 0;
		}
	}

	public FatosSubMapView(Context context) {
		super(context);

		// A Handler built without a looper binds to the constructing thread, so mapMoveRunnable
		// runs there.
		handler    = new Handler();
		touchInfo  = new TouchInfo();
		// The application context must be an ANaviApplication, or this cast throws
		// ClassCastException.
		app        = (ANaviApplication) context.getApplicationContext();

		// Runs after app and touchInfo are set, since initView reads both.
		initView(context);
	}

	public FatosSubMapView(Context context, AttributeSet attrs) {
		super(context, attrs);

		handler    = new Handler();
		touchInfo  = new TouchInfo();
		app        = (ANaviApplication) context.getApplicationContext();
		initView(context);
	}

	private void initView(Context context) {
		setEGLContextClientVersion(2);

		// Setting EGLConfig
		configureEGL();

		// Map Handle
		ANaviApplication.m_MapMoveHandle = NativeNavi.nativeCreateMapHandle(0);
		animation = new FatosMapAnimation(ANaviApplication.m_MapMoveHandle, app);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		String strVoiceDataPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		NativeNavi.nativeMapInitialize(ANaviApplication.m_MapMoveHandle, display, strVoiceDataPath);

		NativeNavi.nativeMapSetVisible(ANaviApplication.m_MapMoveHandle, visibleLayerId, visibleLayerActive);

		//  Initialize Gesture Detect
		gestureDetector = new GestureDetector(context, this);
		scaleDetector = new ScaleGestureDetector(context, this);
		rotationDetector = new RotationGestureDetector(this);

		// Continuous rendering
        setRenderer(this);
		// Mode 0, set through setState(3), makes onSwapEnd skip frame pacing.
		setRenderMode(1);

		touchInfo.setState(0);
	}

    // EGL 확장 설정
    private void configureEGL() {
        FatosMapEGLConfig config = app.GetEGLConfig();
        setEGLConfigChooser(config.red, config.green, config.blue, config.alpha, config.depth, config.stencil, config.multisample);
    }

	public int getFps() {
	    return fps;
    }

	public boolean setFps(int fps) {
        // Accepts 1 to 60; 60 gives 16 ms by integer division, so the paced rate runs slightly
        // above the target. Out-of-range values change nothing and return false.
        if (fps > 0 && fps <= 60) {
            this.fps = fps;
            frameIntervalMs = 1000 / fps;
            return true;
        }

        return false;
    }

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onMemoryWarnning() {
		NativeNavi.nativeMapMemoryWarning(ANaviApplication.m_MapMoveHandle);
	}

	@Override
	public void onDestroy() {
		// Native teardown needs a non-zero handle and an initialized NaviInterface; the handle is
		// zeroed in every case.
		if (ANaviApplication.m_MapMoveHandle != 0 && NaviInterface.IsInitialize() == true) {
			NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapMoveHandle);
			NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapMoveHandle);
		}

		ANaviApplication.m_MapMoveHandle = 0;
	}
	
	public void mapMoveCurPos() {
	}

	public void setMapViewMode(int viewMode) {
		// Only 0, 1 and 2 change anything; other values leave mapViewMode unchanged, so
		// onDrawFrame calls this again each frame while app.m_nCurMapMode differs.
		switch (viewMode) {
		case 0:
			mapViewMode = 0;
			NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapMoveHandle, 0);
			break;
		case 1:
			mapViewMode = 1;
			NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapMoveHandle, 1);
			break;
		case 2:
			mapViewMode = 2;
			NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapMoveHandle, 2);
			break;
		default:
			break;
		}
	}

	public void setOnFatosMapListener(OnFatosMapListener mapListener) {
		this.mapListener  = mapListener;
	}

    /**
     * The native GL context is created before any view setting, then the map starts at the current
     * WGS84 position, centered, angle and tilt 0, level 17.5.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // 3D Map Context Build for Platform
        NativeNavi.nativeMapCreateGL(ANaviApplication.m_MapMoveHandle);

        AMapPositionManager.loadCurrentLocation();
        final double x = AMapPositionManager.getCurrentLonX();
        final double y = AMapPositionManager.getCurrentLatY();

        // Current Map Center
        NativeNavi.nativeMapSetPosWGS84(ANaviApplication.m_MapMoveHandle, x, y);
        NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapMoveHandle, 0.5f, 0.5f);
        NativeNavi.nativeMapSetViewAngle(ANaviApplication.m_MapMoveHandle, 0);
        NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapMoveHandle, 0);
        NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapMoveHandle, 17.5F);
    }

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		NativeNavi.nativeMapViewSize(ANaviApplication.m_MapMoveHandle, width, height);
	}

	/**
	 * Per frame: advance fling, push the application level to native, sync view mode, animate,
	 * render with the touch state, then copy the native level back after a fling ends.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// A snapshot; the branches below test it even after setState changes the live state.
		int nCurState = touchInfo.getState();

        // Touch Fling Process
        if (nCurState == 1) {
            touchInfo.makeNextFling();
        }

        // Map Level Inout
		if ((nCurState == 0 || nCurState == 2)
		        && NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapMoveHandle) != app.getViewLevel(ANaviApplication.m_MapMoveHandle)) {
            NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapMoveHandle, app.getViewLevel(ANaviApplication.m_MapMoveHandle));

            handler.removeCallbacks(mapMoveRunnable);
            handler.removeCallbacksAndMessages(null);
			handler.postDelayed(mapMoveRunnable, 6000);
		}

        // Map View Mode Change
		if (mapViewMode != app.m_nCurMapMode)
			setMapViewMode(app.m_nCurMapMode);

        // Map Animation Process
		if (animation != null)
			animation.Animate(System.currentTimeMillis());

        // Map Touch Move Process
		if (nCurState == 1 && touchInfo.isFling == false)
			touchInfo.setState(0);

        NativeNavi.nativeMapUpdateRender(ANaviApplication.m_MapMoveHandle,
                        touchInfo.getState(), touchInfo.x, touchInfo.y, touchInfo.rotate, touchInfo.scale);

        // Map Touch Process Reset
        if (nCurState == 1 && touchInfo.isFling == false) {
            touchInfo.setState(0);

            // Storing the native level in app makes the level check at the top of the next frame
            // see them equal.
            float fViewLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapMoveHandle);
            if (fViewLevel != app.getViewLevel(ANaviApplication.m_MapMoveHandle))
                app.setViewLevel(ANaviApplication.m_MapMoveHandle, fViewLevel);
        }
	}

	@Override
	public void onSwapEnd(int error) {
		if (pendingFrameCnt > 0) {
			pendingFrameCnt--;

			if (pendingFrameCnt <= 0 && mapListener != null)
				mapListener.onMapReady();
		}

		// Render End !!!
		long sleepMs;

		// Manual 로 Update 할 때의 처리 부분
		if (getRenderMode() == 0) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return;
		}

		// Render Interval Setting
		if(lastSwapTime == 0)	{
			try{
				Thread.sleep(1);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
		else {
			// 마지막 Update 부터 실행된 시간에 의한 렌더링 시간 계산
			long elapsedTime = System.currentTimeMillis() - lastSwapTime;

			// E.g. fps 30: a swap 10 ms after the last one sleeps 23 ms; one 40 ms after still
			// sleeps 5 ms.
			if (elapsedTime < frameIntervalMs) {
				sleepMs = frameIntervalMs - elapsedTime;
			} else {
				sleepMs = 5;
			}

			try{
				Thread.sleep(sleepMs);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}

		// Taken after sleeping, so the next elapsed time covers drawing and swapping only.
		lastSwapTime = System.currentTimeMillis();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The scale detector sees each event before gestureDetector, so a scale begun on that
		// event has set isMultiTouch before onFling reads it; every event is consumed.
		scaleDetector.onTouchEvent(event);
		rotationDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (touchInfo.isMultiTouch) {
			touchInfo.isFling = false;
			return false;
		}

		// Only flings faster than 4000 px/s on either axis move the map; slower ones clear fling
		// state and return false. The start offset is a quarter of the drag, e.g. a 200 px drag
		// right gives x = 50. A fast fling during a running one is accepted but changes nothing.
		if (Math.abs(velocityX) > 4000 || Math.abs(velocityY) > 4000) {
			if (skipFling == true) {
				skipFling = false;
			} else {
				if (touchInfo.isFling == false) {
					float absx = Math.abs(velocityX);
					float absy = Math.abs(velocityY);
					
					touchInfo.isFling    = true;
					touchInfo.flingCount = 0;
					
					touchInfo.setState(1);

					// 터치 발생된 좌표로부터 구해진 이동 부분 처리
					touchInfo.x = (e2.getX() - e1.getX()) / 4.0f;
					touchInfo.y = (e2.getY() - e1.getY()) / 4.0f;

					touchInfo.velox  = 0.0f;
					touchInfo.veloy  = 0.0f;
				} 
			}
		} else {
			touchInfo.isFling    = false;
			touchInfo.flingCount = 0;
			return false;
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		touchInfo.isMultiTouch = true;
		
		// The detector's factor for this event alone, not a running total; begin and end reset it
		// to 0.
		touchInfo.scale = detector.getScaleFactor();
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		touchInfo.isMultiTouch = true;
		touchInfo.scale = 0.0f;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		touchInfo.isMultiTouch = false;
		touchInfo.scale = 0.0f;
	}

	@Override
	public void OnRotation(RotationGestureDetector rotationDetector) {
		// Kept until resetValue clears it, so the same angle is passed to every render.
		touchInfo.rotate = rotationDetector.getAngle();
	}

	public void setPinImg(double x, double y, int dir) {
		// Packs the point into one-element arrays matching the id array, placing pin id 7.
		final double coordX[] = { x };
		final double coordY[] = { y };
		final int ids[] = { 7 };
		
		Log.i(TAG, "##### coordX : " + coordX[0] + " coordY : " + coordY[0]);
		NativeNavi.nativeMapSetPinPos(ANaviApplication.m_MapMoveHandle, ids, coordX, coordY);
	}

	public void setAniInfo(MapAnimation ani) {
		// The animation runs later, when onDrawFrame calls Animate with the current time.
		if (animation != null)
			animation.setAnimationInfo(ANaviApplication.m_MapMoveHandle, ani);
	}
}
