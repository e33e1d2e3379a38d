/*
 * Drives a native map renderer through the handle stored in ANaviApplication.m_MapMoveHandle: the
 * constructors create and initialize it, the surface callbacks set up GL and the starting
 * position, and onDestroy frees it. Touch events pass through scale, rotation and gesture
 * detectors and fill one shared TouchInfo with drag deltas, a pinch scale and fling values. Each
 * onDrawFrame hands TouchInfo's state and values to nativeMapUpdateRender. The state also switches
 * render mode: state 3, set on every touch event, selects mode 0, and state 2 selects mode 1. In
 * mode 1, onSwapEnd sleeps after each swap to hold the frame rate near fps, and the zoom level is
 * kept in step with the application's saved value.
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

public class FatosMapMoveView extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer 
, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener{

	public final static String TAG = "AMAP";
	
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private RotationGestureDetector rotationDetector;
	
	private int fps = 30;
	
	/**
	 * Milliseconds per frame, using integer division, so 30 fps gives 33; setFps recomputes it.
	 */
	private long frameInterval = 1000 / fps;
	/**
	 * Stays 0 until the first paced swap, which then sleeps only 1 ms because it has no earlier
	 * swap time to measure from.
	 */
	private long lastSwapTime = 0;
	
	/**
	 * The view mode last pushed to native code; onDrawFrame compares it with
	 * application.m_nCurMapMode on every frame.
	 */
	private int  mapViewMode = 0;
	
	private Handler handler = null;
	
	/**
	 * Written by the touch callbacks and read in onDrawFrame; setState also reads the outer view's
	 * touchInfo, mapListener and lastMapMode fields.
	 */
	public class TouchInfo {
		
		/**
		 * Field initializers have already created the arrays; Float.MIN_VALUE, the smallest
		 * positive float, marks a position that has not been set.
		 */
		TouchInfo() { 
			for(int i=0; i<2; i++){
				mTouchPrvPos[i] = new PointF(Float.MIN_VALUE,Float.MIN_VALUE);
				mTouchNowPos[i] = new PointF(Float.MIN_VALUE,Float.MIN_VALUE);
			}
			mTouchPrvCenter.set(Float.MIN_VALUE,Float.MIN_VALUE);
		}
		
		/**
		 * onFling sets 1, which makes onDrawFrame step the fling; onTouchEvent sets 3 on every
		 * event; 0 and 2 let onDrawFrame restore the saved zoom level; 5 is never reported to the
		 * listener.
		 */
		private int state = 0;
		
		public boolean isMultiTouch = false;
		
		public boolean isFling = false;
		
		public float x = 0;
		public float y = 0;
		public float rotate = 0;
		public float scale = 0;
		
		public float flingx = 0;
		public float flingy = 0;
		public float velox = 0;
		public float veloy = 0;
		
		public int flingCount = 0;
		
		public PointF[] mTouchPrvPos = new PointF[2];
		public PointF[] mTouchNowPos = new PointF[2];
		public PointF mTouchPrvCenter = new PointF();
		
		public float mLastAngle = Float.MIN_VALUE;
		
		public int mActivePointerID = -1;
		public int mSubPointerID = -1;
		
		public int mTouchPrvCount = 0;
		public int mTouchNowCount = 0;
		
		public int getState() {
			return state;
		}
		
		/**
		 * On each step x and y move 20% of the remaining distance toward flingx and flingy; for
		 * example, x=100 with flingx=0 becomes 80, then 64, then 51.2.
		 */
		public static final float deceleration = 0.2f;  
		/**
		 * Multi-touch drops the counter to 0 without moving anything. The counter grows on every
		 * other call, whether or not a fling is active.
		 */
		public void makeNextFling() {
			if(isMultiTouch){
				flingCount = 0;
				return ;
			}
			if(isFling) {
				x = x + (flingx - x) * deceleration;
				y = y + (flingy - y) * deceleration; 
				
				// The count is checked before it is incremented, so at 30 fps a fling started with
				// count 0 ends on its 32nd call, and its values are zeroed.
				if(flingCount > fps) {
					isFling = false;
					x = 0;
					y = 0;
					velox = 0;
					veloy = 0;
				}
			}
			flingCount++;
		}
		
		/**
		 * Velocities and the counter are cleared only when a fling was running, but the flag is
		 * always cleared.
		 */
		public void resetFling() {
			if(isFling) {
				velox = 0;
				veloy = 0;
				flingCount = 0; 
			}
			isFling = false;
		}
		
		/**
		 * Clears the motion values but leaves state, isFling and the stored pointer positions as
		 * they are.
		 */
		public void resetValue() {
			x = 0;
			y = 0;
			rotate = 0;
			scale = 0;
			velox = 0;
			veloy = 0;
			flingCount = 0;
		}
		
		/**
		 * The render mode changes before state is stored. For state 2 the vertical map center is
		 * 0.77 unless map mode is 1, in which case it is 0.5. The listener hears only changed
		 * states other than 5.
		 */
		public void setState(int nextState) {  
			if(nextState == 3){
				setRenderMode(0);
			}else if(nextState == 2) {
				if(application.m_nCurMapMode != 1) {
					NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapMoveHandle, application.m_fScreenX, 0.77f);
				}
				else
					NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapMoveHandle, application.m_fScreenX, 0.5f);
				setRenderMode(1);
			} 
			state = nextState;  
			if(state != 5 && mapListener != null && lastMapMode != touchInfo.getState()){
				mapListener.onUpdateMapMode(touchInfo.getState());
				lastMapMode = touchInfo.getState();
			}
		}
			 
	}
	/**
	 * Created in the constructors before initView, which calls touchInfo.setState(0).
	 */
	private TouchInfo touchInfo = null;
	
	private OnFatosMapListener mapListener = null; 
	
	public interface OnFatosMapListener {
		public void onUpdateMapStatus(int status);
		public void onUpdateMapMode(int mode);
	}

	/**
	 * Parallel arrays passed together to nativeMapSetVisible; only index 0 (id 7) is toggled, by
	 * setMapStatus.
	 */
	private int[] layerIds = {7, 0, 1, 5, 6, 3};
	private boolean[] layerVisible = {true, false, false, false, false, false};
	
	private FatosMapAnimation animation = null;
	private ANaviApplication application;

	public FatosMapMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		this.touchInfo = new TouchInfo();  
		application = (ANaviApplication)context.getApplicationContext();
		initView(context); 
	} 

	/**
	 * The handle is created before the animation and the native initialize call, because both use
	 * it. setState(0) runs while mapListener is still null, so no mode event is sent.
	 */
	private void initView(Context context) {
		setEGLContextClientVersion(2);
		setupEglConfig();

		ANaviApplication.m_MapMoveHandle = NativeNavi.nativeCreateMapHandle(0);

		animation = new FatosMapAnimation(ANaviApplication.m_MapMoveHandle, application);
	
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
	
		String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
		NativeNavi.nativeMapInitialize(ANaviApplication.m_MapMoveHandle, display, externalStoragePath);
	
		gestureDetector = new GestureDetector(context, this);
		scaleDetector = new ScaleGestureDetector(context, this);
		rotationDetector = new RotationGestureDetector(this);
		   
		setRenderer(this);
		setRenderMode(1);
		touchInfo.setState(0);
		
		application.setMoveMapOption();
	}
 
	private void setupEglConfig() {
		FatosMapEGLConfig config = application.GetEGLConfig();

		setEGLConfigChooser(config.red, config.green, config.blue, config.alpha, config.depth, config.stencil, config.multisample);
	}
	 
	public FatosMapMoveView(Context context) {
		super(context);
		
		handler = new Handler();
		this.touchInfo = new TouchInfo();
		
		application = (ANaviApplication)context.getApplicationContext();
		initView(context);
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Pinch or rotate gestures never start a fling.
		if(touchInfo.isMultiTouch)  {
			touchInfo.isFling = false;
			return false;
		}
		float MIN_VELOCITY = 700.0f;
		// Both axes must exceed 700 px/s, so a velocity of (1000, 200) is rejected as a fling.
		if(Math.abs(velocityX) > MIN_VELOCITY && Math.abs(velocityY) > MIN_VELOCITY) {
			touchInfo.isFling = true;
			touchInfo.flingCount = 0;
			touchInfo.setState(1);
			// The first fling frame moves by the whole drag distance from the down event to the
			// fling event; the velocities are kept at a tenth of their value.
			touchInfo.x = e2.getX() - e1.getX(); 
			touchInfo.y = e2.getY() - e1.getY();
			touchInfo.velox = velocityX * 0.1f;
			touchInfo.veloy = velocityY * 0.1f; 
			return true;
		} else {
			touchInfo.isFling = false;
			touchInfo.flingCount = 0;
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (null != application.getM_SubMapStatusListener() && e != null){
			application.getM_SubMapStatusListener().updateMapLongTouch(e.getX(), e.getY());
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if (null != application.getM_SubMapStatusListener() && e != null)
			application.getM_SubMapStatusListener().updateMapTouch(e.getX(), e.getY());
			
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// The factor is the change since the last scale event, not since the pinch began.
		touchInfo.isMultiTouch = true;
		touchInfo.scale = detector.getScaleFactor();
		if(mapListener != null && lastMapMode != touchInfo.getState()){
			mapListener.onUpdateMapMode(touchInfo.getState());
			lastMapMode = touchInfo.getState();
		}
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		touchInfo.isMultiTouch = true;
		touchInfo.scale = 0;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		touchInfo.scale = 0;
	}

	@Override
	public void OnRotation(RotationGestureDetector rotationDetector) {
		// Rotation is ignored in map mode 1; otherwise the native view angle is reported, and
		// touchInfo.rotate stays untouched.
		if(application.m_nCurMapMode == 1)
			return;
		if(null != application.getM_SubMapStatusListener()) {
			application.getM_SubMapStatusListener().updateMapAngle(NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapMoveHandle));
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	 
		// The state is read once, so the later branches follow the state at the start of the frame
		// even after setState changes it.
		int updateState = touchInfo.getState();
		if(updateState == 1) {
			touchInfo.makeNextFling();
		}

		// In states 0 and 2 a native zoom that differs from the saved one is forced back to the
		// saved value. curPosTask is then rescheduled 6 s ahead after every pending post on this
		// handler is cleared.
		if(updateState == 0 || updateState == 2){
			float curZoomValue = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapMoveHandle);
			float saveVal = application.getViewLevel(ANaviApplication.m_MapMoveHandle);
			if(curZoomValue != saveVal) {
				NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapMoveHandle, application.getViewLevel(ANaviApplication.m_MapMoveHandle));
				
				handler.removeCallbacks(curPosTask);
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed(curPosTask, 6000);
			}
		}

		if(mapViewMode != application.m_nCurMapMode){
			setMapViewMode(application.m_nCurMapMode);
		} 
		if(animation != null) {
			animation.Animate(System.currentTimeMillis());
		}
		// Switching to 0 before the native update means the last frame of a finished fling is
		// rendered as state 0.
		if(updateState == 1) {
			if(!touchInfo.isFling) {
				touchInfo.setState(0);// expect render. this call after animation
			}
		}
		 
		NativeNavi.nativeMapUpdateRender(ANaviApplication.m_MapMoveHandle, touchInfo.getState(), touchInfo.x, touchInfo.y, touchInfo.rotate, touchInfo.scale );
				
		// Once a fling ends, the zoom that native code reached is saved to the application.
		if(updateState == 1) {
			if(!touchInfo.isFling) {
				touchInfo.setState(0);
				float curZoomValue = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapMoveHandle);
				float saveVal = application.getViewLevel(ANaviApplication.m_MapMoveHandle);
				if(curZoomValue != saveVal) {
					application.setViewLevel(ANaviApplication.m_MapMoveHandle, curZoomValue);
				}				
			}
		}
	}
	
	@Override
	public void onMemoryWarnning() {
		NativeNavi.nativeMapMemoryWarning(ANaviApplication.m_MapMoveHandle);
	}

	public void mapMoveCurPos(){
	}
	/**
	 * Runs on the thread whose looper the handler captured when the view was constructed.
	 */
	private Runnable curPosTask = new Runnable() {
		@Override
		public void run() {
			mapMoveCurPos();
		}
	};

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		NativeNavi.nativeMapViewSize(ANaviApplication.m_MapMoveHandle, w, h);
	}
 
	/**
	 * Each new GL surface recreates native GL state and resets the view to the current location:
	 * centered, angle 0, tilt 0, level 17.5.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		NativeNavi.nativeMapCreateGL(ANaviApplication.m_MapMoveHandle);
		 
		AMapPositionManager.loadCurrentLocation();
		 
		double lon_x = AMapPositionManager.getCurrentLonX();
		double lat_y = AMapPositionManager.getCurrentLatY();

		NativeNavi.nativeMapSetPosWGS84(ANaviApplication.m_MapMoveHandle, lon_x, lat_y);
 
		NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapMoveHandle, 0.5f, 0.5f);
		NativeNavi.nativeMapSetViewAngle(ANaviApplication.m_MapMoveHandle, 0);
		NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapMoveHandle, 0);
		NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapMoveHandle, 17.5f);
	}

	@Override
	public void onSwapEnd(int error) {
		// The counter starts at 2, so mapReady fires once, on the second swap.
		if (readyCountdown > 0) {
			readyCountdown--;
			if (readyCountdown <= 0 && null != application.getM_SubMapStatusListener()) {
				application.getM_SubMapStatusListener().mapReady();
			}
		}
		int renderMode = getRenderMode();
		
		// Sleeps for what is left of the frame interval, with a minimum of 5 ms. With 33 ms per
		// frame, 10 ms elapsed gives a 23 ms sleep and 40 ms gives 5 ms. Mode 0 sleeps 1 ms and
		// returns without recording the swap time.
		if(renderMode != 0) {
			if(lastSwapTime == 0) {
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				long elapse = System.currentTimeMillis() - lastSwapTime; 
				long sleepTime = 5;
				if(elapse < frameInterval) {
					sleepTime = frameInterval - elapse;
				}
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		else{
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return;
		}

		lastSwapTime = System.currentTimeMillis();

	}

	private int lastMapMode = 0;
	/**
	 * Counts down in onSwapEnd.
	 */
	private int readyCountdown = 2; // skip first
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// The scale and rotation detectors see every event before the switch below reads
		// scaleDetector.isInProgress().
		scaleDetector.onTouchEvent(event);
		rotationDetector.onTouchEvent(event);
		
		boolean retval = true;
		final int action = event.getAction();
		
		int pointerCount = event.getPointerCount();
		
		// Only two pointers are tracked; more fingers still count as multi-touch.
		if(pointerCount > 2){
			pointerCount = 2;
		}
		
		if (pointerCount > 1) {
			touchInfo.isMultiTouch = true;
		} else {
			touchInfo.isMultiTouch = false;
		}
		
		touchInfo.setState(3);
		
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
        {
        	// A new touch stops any fling and records the starting point for move deltas.
        	touchInfo.resetFling();
        	this.setRenderMode(0); 
            touchInfo.mTouchPrvPos[0].x = event.getX();
            touchInfo.mTouchPrvPos[0].y = event.getY();
            
            touchInfo.mActivePointerID = event.getPointerId(0);
           	   
            break;
        }
		case MotionEvent.ACTION_POINTER_DOWN:
        {
        	// The last pointer whose id differs from the active one becomes the sub pointer.
        	for(int i=0; i < event.getPointerCount(); i++)
        	{
        		if(touchInfo.mActivePointerID != event.getPointerId(i)){
        			touchInfo.mSubPointerID = event.getPointerId(i);
        		}
        	}
         	
        	rotationDetector.getAngle();
            break;
        }
		case MotionEvent.ACTION_POINTER_UP: {
            final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            final int pointerId = event.getPointerId(pointerIndex);
            // When the active finger lifts, the other one (index 1 if index 0 lifted, otherwise 0)
            // takes over, and the baseline resets so the next move does not jump.
            if(pointerId == touchInfo.mActivePointerID) {
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                touchInfo.mTouchPrvPos[0].x = event.getX(newPointerIndex);
                touchInfo.mTouchPrvPos[0].y = event.getY(newPointerIndex);

                touchInfo.mActivePointerID = event.getPointerId(newPointerIndex);
            } 
            touchInfo.mSubPointerID = -1;
            break;
		}
		case MotionEvent.ACTION_MOVE: {
                    
			final int pointerIndex = event.findPointerIndex(touchInfo.mActivePointerID);
			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);

			// x and y hold the movement since the previous event, not since the touch began, and
			// stay 0 while a pinch is in progress so scaling does not also pan.
			touchInfo.x = 0;
			touchInfo.y = 0;
							
			if (!scaleDetector.isInProgress()) {
				final float dx = x - touchInfo.mTouchPrvPos[0].x;
				final float dy = y - touchInfo.mTouchPrvPos[0].y;

				touchInfo.x = dx;
				touchInfo.y = dy;
			} 
											   
			touchInfo.mTouchPrvPos[0].x = x;
			touchInfo.mTouchPrvPos[0].y = y;

		}        	
		break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchInfo.mActivePointerID = -1;
			touchInfo.mSubPointerID = -1;	
			
			// Lifting resets the pointers and deltas; retval false skips requestRender at the end.
			setRenderMode(1);
			touchInfo.x = 0;
			touchInfo.y = 0;
			
			retval = false;
			break;
		} 

		// This runs after the switch, so on ACTION_UP onFling can set x, y and state 1 after they
		// were zeroed above.
		gestureDetector.onTouchEvent(event);
 
		if((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL ) {
			// Without a fling the state returns to 0 here and the zoom reached is saved; a fling
			// instead does this in onDrawFrame when it ends.
			if(!touchInfo.isFling) {
				touchInfo.setState(0);
				float curZoomValue = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapMoveHandle);
				float saveVal = application.getViewLevel(ANaviApplication.m_MapMoveHandle);
				if(curZoomValue != saveVal) {
					application.setViewLevel(ANaviApplication.m_MapMoveHandle, curZoomValue);
				}				
			}
		}

		if(retval) requestRender();

		return true;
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
	public void onDestroy() {

		// The native calls run only while the handle is non-zero and NaviInterface reports it is
		// initialized; the shared handle is zeroed in every case.
		if(ANaviApplication.m_MapMoveHandle != 0 && NaviInterface.IsInitialize()) {
			NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapMoveHandle);
			NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapMoveHandle);
		}

		ANaviApplication.m_MapMoveHandle = 0;

	}
	
	/**
	 * Only modes 0, 1 and 2 are applied. For any other mode mapViewMode keeps its value, so
	 * onDrawFrame calls this again on every frame.
	 */
	public void setMapViewMode(int mode) {
		switch(mode) {
		case 0:
			mapViewMode = 0;
			NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapMoveHandle, mapViewMode);
			break;
		case 1:
			mapViewMode = 1;
			NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapMoveHandle, mapViewMode);
			break;
		case 2:
			mapViewMode = 2;
			NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapMoveHandle, mapViewMode);
			break;
		}
	}
	
	public int getFps() {
		return fps;
	}
	
	public boolean setFps(int value) {
		final int MAX_FPS = 60;
		// Accepts 1 to 60; 60 gives a 16 ms interval. Other values leave fps unchanged and return
		// false.
		if(value > 0 && value <= MAX_FPS) {
			fps = value;
			frameInterval = 1000 / fps;
			return true;
		}
		return false;
	}
	
	public void setAniInfo(MapAnimation info) {
 
		// Only null before initView runs, so after construction the info is always forwarded.
		if(animation != null) {
			animation.setAnimationInfo(ANaviApplication.m_MapMoveHandle, info);
		}
 
	}
	
	public void setOnFatosMapListener(OnFatosMapListener listener) {
		mapListener = listener;
	}
	
	public void setMapStatus(int status) {
		// Status 0 selects state 2 and shows layer 7; any other status selects state 0 and hides
		// it.
		if(status == 0) { 
			touchInfo.setState(2);
			layerVisible[0] = true; 
			NativeNavi.nativeMapSetVisible(ANaviApplication.m_MapMoveHandle, layerIds, layerVisible); 
		} else {
			touchInfo.setState(0);
			layerVisible[0] = false; 
			NativeNavi.nativeMapSetVisible(ANaviApplication.m_MapMoveHandle, layerIds, layerVisible); 
		}
		
	}
	
	public void setPinImg(double x, double y, int type) {
		// The native call takes parallel arrays, so one pin is placed using single-entry arrays
		// with pin kind 7.
		double[] lonX = new double[1];
		double[] latY = new double[1];
		int[] pinArr = new int[1];
		    
		lonX[0] = x;
		latY[0] = y;
		Log.i(FatosMapMoveView.TAG, "##### coordX : " + lonX[0] + " coordY : " + latY[0]); 
		pinArr[0] = 7;	    
		NativeNavi.nativeMapSetPinPos(ANaviApplication.m_MapMoveHandle, pinArr, lonX, latY);	
	}
}
