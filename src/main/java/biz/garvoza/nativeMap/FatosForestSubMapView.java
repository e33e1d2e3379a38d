/*
 * Shows a native map on an OpenGL ES 2 surface. initMap creates and initializes a native map
 * handle, installs gesture detectors and registers this view as its own renderer, and the native
 * calls that follow use that handle. Touch callbacks write pan, rotation and scale values into the
 * shared TouchInfo. onDrawFrame reads them each frame, advances a fling, syncs view level and view
 * mode with the application object, steps the animation and hands everything to
 * nativeMapUpdateRender. onSwapEnd paces frames to the fps setting and calls the listener's
 * onMapReady on the second swap.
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

public class FatosForestSubMapView extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer, GestureDetector.OnGestureListener,
												ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener {

	public static final String TAG = "AMAP";
	/**
	 * fps also limits a fling's length in frames, and frameIntervalMs must stay equal to 1000/fps,
	 * which setFps maintains.
	 */
	private int fps = 30;
    private long frameIntervalMs = 33;
    private long lastSwapTimeMs = 0;
    /**
     * Zero means there is no native map; onDestroy resets it to zero after releasing it.
     */
    private long mapHandle = 0;
	private int mapViewMode = 0;
	private Handler handler = null;
	private TouchInfo touchInfo = null;
	private ANaviApplication app;
	private OnFatosMapListener mapListener = null;
	/**
	 * Counts down in onSwapEnd; onMapReady fires once, on the swap that brings it to zero.
	 */
	private int pendingReadyFrames = 2;
	/**
	 * Parallel arrays of equal length, passed together to nativeMapSetVisible so that each type is
	 * paired with the flag at the same index.
	 */
	private int[] VisibleType = {7, 0, 1, 5, 6, 3, 2, 4, 11, 12};
	private boolean[] VisibleSub = {false, false, true, true, true, false, false, false, true, false};
	
	private FatosMapAnimation animation = null;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;

    /**
     * The EGL channel, depth, stencil and multisample settings come from the application object,
     * so app must be set before initMap runs.
     */
    private void applyEglConfig()
    {
        FatosMapEGLConfig cfg = app.GetEGLConfig();
        setEGLConfigChooser(cfg.red, cfg.green, cfg.blue, cfg.alpha, cfg.depth, cfg.stencil, cfg.multisample);
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
        touchInfo.rotate = rotationDetector.getAngle();
    }

    /**
     * Gesture state shared between the touch callbacks and onDrawFrame. sate holds the state
     * number that onDrawFrame checks and the native renderer receives.
     */
    public class TouchInfo {
		private int sate;
		public boolean isMultiTouch;
		public boolean isFling;
		public float x, y, rotate, scale;
		public float flingx, flingy;
		public float velox, veloy;
		public static final float deceleration = 0.2f;
		public int flingCount;
		
		public PointF mTouchPrvPos[] = new PointF[2];
		public PointF mTouchNowPos[] = new PointF[2];
		public PointF mTouchPrvCenter = new PointF();
		public float mLastAngle = Float.MIN_VALUE;
		public int mActivePointerID = -1;
		public int mSubPointerID = -1;
		public int mTouchPrvCount = 0;
		public int mTouchNowCount = 0;

		TouchInfo() {
			// 일단 STATE_NONE
			sate = 0;
			isMultiTouch = false;
			isFling = false;
			x = y = rotate = scale = 0;
			flingx = flingy = 0;
			velox = veloy = 0;
			flingCount = 0;
			
			for (int i=0; i < 2; i++) {
				mTouchPrvPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
				mTouchNowPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
			}
			mTouchPrvCenter.set(Float.MIN_VALUE, Float.MIN_VALUE);
		}

		public int getState() {
			return sate;
		}

		/**
		 * Called once per frame in state 1. While a fling runs, x and y move 20% of the way toward
		 * flingx and flingy each frame, so with flingx at 0, x goes from 100 to 80 to 64. Once
		 * flingCount passes fps, the fling ends and offsets and velocities are zeroed, which lets
		 * onDrawFrame return to state 0. During multi-touch the count is reset instead.
		 */
		public void makeNextFling() {
			if (isMultiTouch) {
				flingCount = 0;
				return;
			}
			if (isFling) {
				x = x + (flingx - x) * deceleration;
				y = y + (flingy - y) * deceleration;
				if (flingCount > fps) {
					isFling = false;
					x = 0;
					y = 0;
					velox = 0;
					veloy = 0;
				}
			}
			flingCount++;
		}
		
		public void resetFling() {
			if (isFling) {
				velox = veloy = 0;
				flingCount = 0;
			}
			isFling = false;
		}

		/**
		 * Clears the gesture offsets and velocities but leaves the state and the isFling flag as
		 * they are.
		 */
		public void resetValue() {
			x = y = rotate = scale = 0;
			velox = veloy = 0;
			flingCount = 0;
		}

		/**
		 * State 3 switches render mode to 0. State 2 moves the map center to the application's
		 * m_fScreenX and a vertical 0.77, or 0.5 when the app's map mode is 1, and switches render
		 * mode to 1. States 0 and 1 only change the stored value.
		 */
		public void setState(int state) {
			if (state == 3) {
				setRenderMode(0);
			} else if (state == 2) {
			    if (app.m_nCurMapMode != 1)
                {
                    NativeNavi.nativeSetMapCenter(mapHandle, ANaviApplication.m_fScreenX, 0.77f);
                }
                else
                {
                    NativeNavi.nativeSetMapCenter(mapHandle, ANaviApplication.m_fScreenX, 0.5f);
                }
				setRenderMode(1);
			}
			sate = state;
		}
	}

	public int getFps() {
		return fps;
	}

	

	public interface OnFatosMapListener {
		public void onUpdateMapStatus(int nStatus);
		public void onMapReady();
	}

	/**
	 * Native resources are freed only while the handle is non-zero and NaviInterface reports that
	 * it is initialized. The handle is zeroed either way, so a second call makes no native call.
	 */
	public void onDestroy() {
		if (mapHandle != 0 && NaviInterface.IsInitialize()) {
            NativeNavi.nativeMapDestroyGL(mapHandle);
            NativeNavi.nativeDestroyMapHandle(mapHandle);
        }
		mapHandle = 0;
	}

	/**
	 * The state is read once at the top, so every check below uses the state the frame started
	 * with, even after setState(0).
	 */
	public void onDrawFrame(GL10 gl10) {
        int state = touchInfo.getState();

        if( state == 1 ) {
            touchInfo.makeNextFling();
        }

        // Outside a fling, the application's view level wins. A difference is pushed to the native
        // map, every pending callback and message on the handler is dropped, and mapMoveRunnable
        // is posted to run 6000 ms later, so repeated changes keep pushing it back.
        if( state == 0 || state == 2 )
        {
            if(NativeNavi.nativeMapGetViewLevel(mapHandle) != app.getViewLevel(mapHandle)) {
                NativeNavi.nativeMapSetViewLevel(mapHandle, app.getViewLevel(mapHandle));
                handler.removeCallbacks(mapMoveRunnable);
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(mapMoveRunnable, 6000L);
            }
        }

        // Map mode changes made in the application are applied here. setMapViewMode ignores modes
        // other than 0 to 2, so such a mode is retried every frame.
        if (mapViewMode != app.m_nCurMapMode) {
            setMapViewMode(app.m_nCurMapMode);
        }
        if (animation != null) {
            animation.Animate(System.currentTimeMillis());
        }
        // A finished fling drops to state 0 before rendering, so the native side receives state 0
        // for this frame.
        if ((state == 1) && (touchInfo.isFling == false)) {
            touchInfo.setState(0);
        }
        NativeNavi.nativeMapUpdateRender(mapHandle, touchInfo.getState(), touchInfo.x, touchInfo.y, touchInfo.rotate, touchInfo.scale);
        // Because state still holds the starting 1, this second check also runs after a fling
        // ends. It copies the view level the native map reached back into the application, so the
        // next frame's sync does not undo it.
        if ((state == 1) && (touchInfo.isFling == false)) {
            touchInfo.setState(0);
            float fTempViewLevel = NativeNavi.nativeMapGetViewLevel(mapHandle);

            if( fTempViewLevel != app.getViewLevel(mapHandle) ) {
                app.setViewLevel(mapHandle, fTempViewLevel);
            }
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (touchInfo.isMultiTouch) {
	        touchInfo.isFling = false;
			return false;
		}
    	if ((Math.abs(velocityX) > 4000) || (Math.abs(velocityY) > 4000)) {
            if (ignoreNextFling) {
                ignoreNextFling = false;
            } else if (touchInfo.isFling == false) {
                touchInfo.isFling = true;
                touchInfo.flingCount = 0;
                touchInfo.setState(1);
                touchInfo.x = (e2.getX() - e1.getX()) / 4.0f;
                touchInfo.y = (e2.getY() - e1.getY()) / 4.0f;
                touchInfo.velox = 0;
                touchInfo.veloy = 0;
            }

            return true;
        } else {
        	touchInfo.isFling = false;
            touchInfo.flingCount = 0;
    	}
    	return false;
	}

    /**
     * When true, the next fast fling is consumed without moving the map, and the flag clears.
     */
    private boolean ignoreNextFling = false;

	public void onMemoryWarnning() {
		NativeNavi.nativeMapMemoryWarning(mapHandle);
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
	public boolean onScale(ScaleGestureDetector detector) {
        touchInfo.isMultiTouch =true;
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

	/**
	 * onSurfaceCreated 콜백시 surface 생성후에 호출
	 */
	@Override
	public void onSurfaceChanged(GL10 gl10, int width, int height) {
        NativeNavi.nativeMapViewSize(mapHandle, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        NativeNavi.nativeMapCreateGL(mapHandle);

        double gpsX, gpsY;
        AMapPositionManager.loadCurrentLocation();
        gpsX = AMapPositionManager.getCurrentLonX();
        gpsY = AMapPositionManager.getCurrentLatY();

        NativeNavi.nativeMapSetPosWGS84(mapHandle, gpsX, gpsY);
        NativeNavi.nativeSetMapCenter(mapHandle, 0.5f, 0.5f);
        NativeNavi.nativeMapSetViewAngle(mapHandle, 0.0f);
        NativeNavi.nativeMapSetViewTilt(mapHandle, 0.0f);
        NativeNavi.nativeMapSetViewLevel(mapHandle, 17.5f);
    }

	@Override
	public void onSwapEnd(int result) {
		if (pendingReadyFrames > 0) {
			pendingReadyFrames--;
			if (pendingReadyFrames <= 0 && mapListener != null) {
				mapListener.onMapReady();
			}
		}
		if (getRenderMode() == 0) {
	        try { Thread.sleep(1); } catch (InterruptedException e) { e.printStackTrace(); }
			return;
		}

        // 속도 조절용 코드.
        if(lastSwapTimeMs == 0) {
            try { Thread.sleep(1); } catch (InterruptedException e) { e.printStackTrace(); }
        } else {
            long timeMS = System.currentTimeMillis();
            long sleepTime = 1;
            if (timeMS - lastSwapTimeMs < frameIntervalMs) {
                sleepTime = frameIntervalMs - (timeMS - lastSwapTimeMs);
            }
            try { Thread.sleep(sleepTime); } catch (InterruptedException e) { e.printStackTrace(); }
        }
        lastSwapTimeMs = System.currentTimeMillis();
	}

	/**
	 * Has an effect only once initMap has created the animation.
	 */
	public void setAniInfo(MapAnimation ani)
	{
        if(animation != null) {
			animation.setAnimationInfo(mapHandle, ani);
		}
	}

	/**
	 * Accepts 1 to 60. The interval uses integer division, so 60 fps gives 16 ms and 7 gives 142
	 * ms. Other values are rejected and leave both fields unchanged.
	 */
	public boolean setFps(int frames)
	{
		if (frames > 0 && frames <= 60) {
			fps = frames;
			frameIntervalMs = 1000/fps;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each accepted mode is both recorded and sent to the native map; any other value changes
	 * nothing.
	 */
	public void setMapViewMode(int mode) {
		switch(mode) {
            case 0:
                mapViewMode = 0;
                NativeNavi.nativeMapSetViewMode(mapHandle, 0);
                break;
            case 1:
                mapViewMode = 1;
                NativeNavi.nativeMapSetViewMode(mapHandle, 1);
                break;
            case 2:
                mapViewMode = 2;
                NativeNavi.nativeMapSetViewMode(mapHandle, 2);
                break;
        }
    }

	public void setOnFatosMapListener(OnFatosMapListener lis) {
		mapListener = lis;
	}

	/**
	 * Creates the native handle, publishes it in ANaviApplication.m_MapMoveHandle, initializes it
	 * with the display and the external storage path, and applies the visibility arrays. Only
	 * after that are the gesture detectors and this renderer registered. touchInfo must already
	 * exist because the last step calls its setState.
	 */
	private void initMap(Context context) {
        setEGLContextClientVersion(2);

        applyEglConfig();

        /*************************/
        /* 네이티브 맵 핸들 생성 */
        /*************************/
        mapHandle = NativeNavi.nativeCreateMapHandle(0);
        ANaviApplication.m_MapMoveHandle = mapHandle;
        animation = new FatosMapAnimation(mapHandle, app);

        /***********************************************************************************/
        /* 네이티브 맵 핸들 초기화                                                         */
        /* 1번째 인자 : 디스플레이                                                         */
        /* 2번째 인자 : 외부스토리지 경로                                                  */
        /***********************************************************************************/
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        NativeNavi.nativeMapInitialize(mapHandle, display, Environment.getExternalStorageDirectory().getAbsolutePath());
        NativeNavi.nativeMapSetVisible(mapHandle, VisibleType, VisibleSub);

        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
        rotationDetector = new RotationGestureDetector(this);
        setRenderer(this);
        setRenderMode(1);
        touchInfo.setState(0);
	}

    /**
     * The native call takes parallel arrays, so the single pin is wrapped in one-element arrays
     * whose initial values are always overwritten.
     */
    public void setPinImg(double coordX, double coordY, int index) {
        int pinidx[] = {7};
        double lon[] = {0};
        double lat[] = {0};
        pinidx[0] = index;
        lon[0] = coordX;
        lat[0] = coordY;

        Log.i("AMAP", "##### coordX : "+lon[0]+" coordY : "+lat[0]+"");
        NativeNavi.nativeMapSetPinPos(mapHandle, pinidx, lon, lat);

    }

	/**
	 * Posted from onDrawFrame after a view-level change; it runs on the looper of the thread that
	 * constructed this view, where the handler was created.
	 */
	private Runnable mapMoveRunnable = new Runnable(){
		public void run() {
			mapMoveCurPos();
		}
	};

    public void mapMoveCurPos() {
    }

    public FatosForestSubMapView(Context context) {
        super(context);

        handler = new Handler();
        // handler, touchInfo and app are set before initMap because initMap and the renderer
        // callbacks use all three.
        touchInfo = new TouchInfo();
        app = (ANaviApplication)context.getApplicationContext();
        initMap(context);
	}

	public FatosForestSubMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		touchInfo = new TouchInfo();
		app = (ANaviApplication)context.getApplicationContext();
		initMap(context);
	}

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
    }
}
