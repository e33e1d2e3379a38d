/*
 * Shows a touch-driven trip-history map whose native handle is the static
 * ANaviApplication.m_MapMoveHandle, so it is shared with other code that reads that field. Gesture
 * callbacks write into one TouchInfo object; onDrawFrame reads it on the GL thread, moves any
 * fling forward, syncs the view level and view mode with the application, runs FatosMapAnimation,
 * and passes the gesture values to nativeMapUpdateRender. onSwapEnd paces frames and calls the
 * listener's onMapReady after the second swapped frame. Each constructor sets handler, touchInfo
 * and app before initMap, because initMap and applyEglConfig use all three.
 */
package biz.garvoza.nativeMap;

import android.content.Context;
import android.graphics.PointF;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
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

public class FatosTripHistoryMapView extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
																	RotationGestureDetector.OnRotationGestureListener
{
	
	public static final String TAG = "AMAP";

	public interface OnFatosMapListener {
    	public void onUpdateMapStatus(int a); 
    	public void onMapReady();
    }	

	/**
	 * Built in initMap on the shared handle; onDrawFrame steps it forward with the current time
	 * each frame.
	 */
	private FatosMapAnimation animation = null;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private RotationGestureDetector rotationDetector;
	
	private int fps = 30;
	private long frameIntervalMs = 33;
	private long lastSwapTime = 0;

	
	/**
	 * Last mode sent to nativeMapSetViewMode; onDrawFrame compares it with app.m_nCurMapMode to
	 * decide whether to send a new one.
	 */
	private int mapViewMode = 0;
	
	private ANaviApplication app;

	private Handler handler = null;
	
	private TouchInfo touchInfo = null;
	private OnFatosMapListener listener = null;
	
	/**
	 * Counts swapped frames down before onMapReady is sent; with 2, the listener is called on the
	 * second swap and never again.
	 */
	private int pendingReadyFrames = 2;
    
    /**
     * Layer ids and layerVisibility are parallel arrays of nine entries, matched by index, and
     * passed together to nativeMapSetVisible.
     */
    private int[]  layerIds 	= { 7, 0, 1, 5, 6, 3, 2, 4, 11 };
    private boolean[] layerVisibility = { false, false, true, true, true, false, false, false, true };
    

	public FatosTripHistoryMapView(Context context) {
		super(context);
		
		handler 	= new Handler();
		touchInfo 	= new TouchInfo();
		app = (ANaviApplication)context.getApplicationContext();
		
		initMap(context);
	}
	
	  public FatosTripHistoryMapView(Context context, AttributeSet attrs) {
	        super(context, attrs);
	        
			handler 	= new Handler();
			touchInfo 	= new TouchInfo();
			app = (ANaviApplication)context.getApplicationContext();
	        initMap(context);
	    }
	  
	  /**
	   * Copies the application's EGL colour, depth, stencil and multisample choice onto this
	   * surface; app must already be set.
	   */
	  private void applyEglConfig() {   
	        FatosMapEGLConfig config = app.GetEGLConfig();
	        setEGLConfigChooser(config.red, config.green, config.blue, config.alpha, config.depth, config.stencil, config.multisample);
	    }
	  
	  @Override
	    public void OnRotation(RotationGestureDetector rotationDetector) {
	        // Stores the gesture angle as this frame's rotation, which onDrawFrame sends on to the
	        // native map.
	        touchInfo.rotate = rotationDetector.getAngle();
	    }

	
	/** Touch event class */
	public class TouchInfo {
		
		/**
		 * Gesture state passed to nativeMapUpdateRender: onFling sets 1 when a fling starts,
		 * onDrawFrame sets 0 when it ends, and setState also reacts to 2 and 3.
		 */
		private int state;
		public boolean isMultiTouch;
		public boolean isFling;
		public float x;
		public float y;
		public float rotate;
		public float scale;
		public float flingx;
		public float flingy;
		public float velox;
		public float veloy;
		public int flingCount;
		public PointF[] mTouchPrvPos;
		public PointF[] mTouchNowPos;
		public PointF mTouchPrvCenter;
		public float mLastAngle;
		public int mActivePointerID;
		public int mSubPointerID;
		public int mTouchPrvCount;
		public int mTouchNowCount;
		/**
		 * Fraction of the distance to the fling target covered in each frame.
		 */
		public final static float deceleration = 0.2f;  

		TouchInfo()
		{
			state = 0;
			isMultiTouch = false;
			isFling = false;
			
			x = 0;
			y = 0;
			rotate = 0;
			scale = 0;
			
			flingx = 0;
			flingy = 0;
			
			velox = 0;
			veloy = 0;
			flingCount = 0;
			
			mTouchPrvPos = new PointF[2];
			mTouchNowPos = new PointF[2];
			mTouchPrvCenter = new PointF();
			
		    // Float.MIN_VALUE marks angles and positions that have not been set yet.
		    mLastAngle = Float.MIN_VALUE;
		    mActivePointerID = -1;
		    mSubPointerID = -1;
		    
		    mTouchPrvCount = 0;
		    mTouchNowCount = 0;
		    
		    for(int i = 0; i<2; i++)
		    {
		    	mTouchPrvPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
		    	mTouchNowPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
		    }
		    mTouchPrvCenter.set(Float.MIN_VALUE, Float.MIN_VALUE);
		}
		
		public int getState()
		{
			return state;
		}
		
		public void makeNextFling()
		{
			// A pinch or rotate in progress stops the fling timer, so the fling cannot run out
			// while fingers are down.
			if( isMultiTouch ) { this.flingCount = 0; return; }
			
			if( isFling ) {
				// Moves the offset 20% of the way to the target each frame. With a target of 0, x
				// = 100 becomes 80, then 64, then 51.2.
				this.x += (this.flingx - this.x) * deceleration;
				this.y += (this.flingy - this.y) * deceleration;
				
				// The fling ends after more than fps frames, about one second, and the offset and
				// velocities are zeroed so the map stops drifting.
				if( this.flingCount > fps ) {
					this.isFling = false;
					
					this.x = 0;
					this.y = 0;
					this.velox = 0;
					this.veloy = 0;
				}
			}
			this.flingCount++;
		}
		
		public void resetFling()
		{
			if( isFling ) {
				this.velox = 0;
				this.veloy = 0;
				this.flingCount = 0;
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
		
		public void setState(int state)
		{
			// State 3 sets render mode 0, where onSwapEnd skips its pacing; state 2 sets render
			// mode 1 again after placing the map centre.
			if( state == 3 ) {
				setRenderMode(0);
					
			} else if( state == 2 ) {	
				
				// map center depends on the current map mode
				if(app.m_nCurMapMode != 1) {
					// The vertical centre is at 77% of the height unless the application's map
					// mode is 1, where it is the middle.
					NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapMoveHandle, ANaviApplication.m_fScreenX, 0.77f);
				} else {
					NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapMoveHandle, ANaviApplication.m_fScreenX, 0.5f);
				}
				
				setRenderMode(1);
				
			}
			this.state = state;
			
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public int getFps()
	{
		return this.fps;
	}

	
	@Override
	public void onDestroy()
	{
		// Releases the shared static handle and sets it to 0, which affects any other code that
		// reads ANaviApplication.m_MapMoveHandle.
		if( ANaviApplication.m_MapMoveHandle != 0 && NaviInterface.IsInitialize() ) {
			NativeNavi.nativeMapDestroyGL(ANaviApplication.m_MapMoveHandle);
			NativeNavi.nativeDestroyMapHandle(ANaviApplication.m_MapMoveHandle);
		}
		ANaviApplication.m_MapMoveHandle = 0;
	}
	
	public void onDrawFrame(GL10 gl) 
	{
		// The state is read once here, so both fling-end checks below test the state from the
		// start of this frame.
		int state = touchInfo.getState();
		if( state == 1 ) touchInfo.makeNextFling();
		if( state == 0 || state == 2 ){
			float fcurVL = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapMoveHandle);
			
			// When the application's stored level differs from the native one, the native map
			// takes the stored level and moveRunnable is rescheduled 6 s later. The second removal
			// call drops all of the handler's pending callbacks and messages.
			if(fcurVL != app.getViewLevel(ANaviApplication.m_MapMoveHandle)){
				NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapMoveHandle, app.getViewLevel(ANaviApplication.m_MapMoveHandle));
				handler.removeCallbacks( moveRunnable );
				handler.removeCallbacksAndMessages(null);
				handler.postDelayed (moveRunnable, 6000);
			}
		}
		
		// Brings the native view mode in line with the application's mode; setMapViewMode ignores
		// values other than 0, 1 and 2, so such a mode is tried again every frame.
		if(mapViewMode != app.m_nCurMapMode){
			int mode = app.m_nCurMapMode;
			setMapViewMode(mode);
		}
		
		if(animation != null) {
			animation.Animate(System.currentTimeMillis());
		}
		
		// When the fling has ended, the state is reset before rendering so the native map gets
		// state 0 on this frame.
		if( state == 1 && !touchInfo.isFling )
			touchInfo.setState(0);

		NativeNavi.nativeMapUpdateRender(ANaviApplication.m_MapMoveHandle, touchInfo.getState(), touchInfo.x, touchInfo.y, touchInfo.rotate, touchInfo.scale);

		if( state == 1 && !touchInfo.isFling ) {
			touchInfo.setState(0);
			// After the fling settles, the level the native map reached is written back to the
			// application so the sync at the top of the next frame does not undo it.
			float fVLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapMoveHandle);
			if(fVLevel != app.getViewLevel(ANaviApplication.m_MapMoveHandle))
				app.setViewLevel(ANaviApplication.m_MapMoveHandle, fVLevel);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY)
	{
		
		if( touchInfo.isMultiTouch == true )
		{	
			touchInfo.isFling = false;
			return false;
		}
		// Only a speed above 4000 pixels per second on either axis starts a fling; a slower one
		// cancels any running fling and returns false.
		if( Math.abs(velocityX) > (100*40) || Math.abs(velocityY) > (100*40) )
		{
			// skipNextFling swallows exactly one fast fling and then clears itself.
			if(skipNextFling)
			{
				skipNextFling = false;
			}
			else
			{
				if( touchInfo.isFling == false ) {
					touchInfo.isFling = true;
					touchInfo.flingCount = 0;
					touchInfo.setState(1);
					// The fling starts from a quarter of the drag distance; dragging 200 px to the
					// right gives x = 50, which makeNextFling then eases toward the target.
					touchInfo.x = (e2.getX() - e1.getX()) / 4;
					touchInfo.y = (e2.getY() - e1.getY()) / 4;
					touchInfo.velox = 0;
					touchInfo.veloy = 0;
				}
			}
				
		}
		else {
			touchInfo.isFling = false;
			touchInfo.flingCount = 0;
			return false;
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Every event goes to the scale, rotation and gesture detectors in that order, and the
		// view always consumes it.
		scaleDetector.onTouchEvent(e);
		rotationDetector.onTouchEvent(e);
		gestureDetector.onTouchEvent(e);
		return true;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		touchInfo.isMultiTouch = true;
		// Sends the frame's scale factor while the pinch lasts; onScaleBegin and onScaleEnd put it
		// back to 0 and switch isMultiTouch on and off around the pinch.
		touchInfo.scale = detector.getScaleFactor();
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
		touchInfo.isMultiTouch = false;
		touchInfo.scale = 0;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		NativeNavi.nativeMapViewSize(ANaviApplication.m_MapMoveHandle, width, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		NativeNavi.nativeMapCreateGL(ANaviApplication.m_MapMoveHandle);

		// Loads the stored current location first, so the map opens centred on it with angle 0,
		// tilt 0 and level 17.5.
		AMapPositionManager.loadCurrentLocation();
		
		double dWorldX = AMapPositionManager.getCurrentLonX();
		double dWorldY = AMapPositionManager.getCurrentLatY();
		
		NativeNavi.nativeMapSetPosWGS84(ANaviApplication.m_MapMoveHandle, dWorldX, dWorldY);
    	
    	NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapMoveHandle, 0.5f, 0.5f);
		NativeNavi.nativeMapSetViewAngle(ANaviApplication.m_MapMoveHandle, 0);
		
		NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapMoveHandle, 0);
		NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapMoveHandle, 17.5f);
	}
	
	@Override
	public void onSwapEnd(int a)
	{
		if( pendingReadyFrames > 0 ) {
			pendingReadyFrames = pendingReadyFrames - 1;
			if( pendingReadyFrames <= 0 ) {
				if( listener != null )
					listener.onMapReady();
			}
		}

		
		// In render mode 0 the swap only yields for 1 ms and lastSwapTime is left unchanged, so
		// the next paced frame measures from the last paced swap.
		if(getRenderMode() == 0)
		{
			try { Thread.sleep(1); } catch (InterruptedException e) { e.printStackTrace();}
			return;
		}
		
		if( lastSwapTime == 0 ) {
			try { Thread.sleep(1); } catch (InterruptedException e) { e.printStackTrace();}
		} else {
			long tick = System.currentTimeMillis() - lastSwapTime;
			// Sleeps for the rest of the frame period; if the frame overran, it still sleeps 5 ms.
			// For example, 10 ms into a 33 ms period it sleeps 23 ms.
			if( tick < frameIntervalMs ) tick = frameIntervalMs - tick;
			else tick = 5;
			
			try { Thread.sleep(tick); } catch (InterruptedException e) { e.printStackTrace();}
		}
		lastSwapTime = System.currentTimeMillis();
	}

	private void initMap(Context context)
	{	
		// EGL Configuration
		setEGLContextClientVersion(2);
		applyEglConfig();
		
		// The handle must exist before FatosMapAnimation is built on it and before the native
		// initialize and layer calls below.
		ANaviApplication.m_MapMoveHandle = NativeNavi.nativeCreateMapHandle(0);
		animation = new FatosMapAnimation(ANaviApplication.m_MapMoveHandle, app);
		
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		NativeNavi.nativeMapInitialize(ANaviApplication.m_MapMoveHandle, wm.getDefaultDisplay(), Environment.getExternalStorageDirectory().getAbsolutePath());
		
		NativeNavi.nativeMapSetVisible(ANaviApplication.m_MapMoveHandle, layerIds, layerVisibility);
		
		// gesture processing
		gestureDetector = new GestureDetector(context, this);
		scaleDetector = new ScaleGestureDetector(context, this);
		rotationDetector = new RotationGestureDetector(this);
		
		setRenderer(this);
		setRenderMode(1);
		// State 0 means no gesture, so the first frame draws without any fling or pinch input.
		touchInfo.setState(0);
	}

	public void setAniInfo(MapAnimation aniInfo)
	{
		if(animation != null) animation.setAnimationInfo(ANaviApplication.m_MapMoveHandle, aniInfo);
	}
	
	public boolean setFps(int fps)
	{
		if( fps <= 0 || fps > 60 ) return false;

		this.fps = fps;
		frameIntervalMs = 1000/fps;
		return true;
	}
	
	private boolean skipNextFling = false;

	public void setMapViewMode(int viewMode)
	{	
		switch(viewMode){
			case 0: 	{
				mapViewMode = 0;
				NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapMoveHandle, 0);
			}
			break;
			
			case 1:	{
				mapViewMode = 1;
				NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapMoveHandle, 1);
			}
			break;
			
			case 2: 	{
				mapViewMode = 2;
				NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapMoveHandle, 2);
			}
			break;
		}
	}
	
	public void setPinImg(double coordX, double coordY, int id)
	{
		double x[] = new double[1];
		double y[] = new double[1];
		// The 7 in the initializer is overwritten by id; each array holds the single pin passed to
		// nativeMapSetPinPos.
		int pinId[] = {7};
		pinId[0] = id;
		x[0] = coordX;
		y[0] = coordY;

		Log.i(TAG, "##### coordX : " + x[0] + " coordY : " + y[0] );
		NativeNavi.nativeMapSetPinPos(ANaviApplication.m_MapMoveHandle, pinId, x, y);
		
	}
	
	/*************************************
	 * fatos MAP Listener
	 *************************************/   
	    public void setOnFatosMapListener(OnFatosMapListener listener) {
	        this.listener = listener;
	    }	    

	 /*************************************
	  * runnable
	  *************************************/	
		private Runnable moveRunnable = new Runnable() {
			
			@Override
			public void run() {
				mapMoveCurPos();
			}
		};
		
		public void mapMoveCurPos(){
			
		}	
}
