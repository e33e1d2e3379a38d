/*
 * Draws a map through a native engine on an OpenGL surface and turns touch input into per-frame
 * commands for that engine. Touch callbacks and the gesture detectors write pan, rotate and scale
 * values and a state code into the shared TouchInfo object. Each onDrawFrame call reads that
 * object, steps any fling or camera animation, and hands the values to nativeMapUpdateRender.
 * Camera moves such as recentring, level changes and mode switches are queued on a
 * FatosMapAnimation. onSwapEnd paces frames and reports fps and readiness to an optional
 * OnFatosMapListener.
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

public class FatosForestMapView  extends FatosGLSurfaceView 
	implements FatosGLSurfaceView.Renderer, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener
{
	
	public final static String TAG = "AMAP";
	public final static boolean DEBUG = true;
	
	/**
	 * Static, so every instance shares it; initMap lowers both thresholds to 3000 when a view is
	 * built, so the 4000 start values are replaced before any fling is judged.
	 */
	static private long 	flingMinX				= 4000;			///< 플링으로 인정하는 X축 최소 속도
	static private long 	flingMinY				= 4000;			///< 플링으로 인정하는 Y축 최소 속도
	
	/**
	 * Index 0 marks the first finger and index 1 the second; markTracking(i) sets entries 0..i and
	 * clearTracking(i) clears entries i..end, so a second finger always implies a first.
	 */
	protected boolean[] tracking = new boolean[]{false, false};		///< 제스처 analyser의 추적 상태
	private FatosMapGestureAnalyser 	gestureAnalyser;				///< 제스처 분석기
	/**
	 * Set once codes 21/22 win a two-finger gesture; while set, vertical two-finger drags change
	 * tilt instead of panning. It is cleared when a second finger lifts.
	 */
	private boolean		twoTouchActive		= false;
	/**
	 * Set by a scale or rotation that starts first, and it then keeps twoTouchActive from being
	 * set for the rest of that gesture. The two flags act as a lock for whichever gesture claims
	 * the touch first.
	 */
	private boolean		zoomPending			= false;
	private boolean		firstTouchDone;
	
	
	private long		firstFrameTime;							///< fps 계산을 위한 첫 프레임의 시간
	private long		lastFrameTime;		///< fps 계산을 위한 마지막 프레임의 시간

	private GestureDetector 		gestureDetector; ///< 제스처 검출기
    private ScaleGestureDetector 	scaleDetector;   ///< 두 손가락 확대 검출기
    private RotationGestureDetector rotationDetector;  ///< 회전 검출기
	
    private boolean		ignoreFling;
	
	private int 		targetFps			= 78;		///< 목표 fps
	/**
	 * Sleep target per frame in onSwapEnd; setFps keeps it at 1000 / fps.
	 */
	private long 		frameIntervalMs		= 40; ///< 프레임간 시간 간격
	private long 		lastSwapTime		= 0;		///< 마지막 프레임 시간
	private long 		frameCount			= 0; 		///< 프레임수
	private float 		measuredFps		 	= 0;		///< 측정된 fps
	

	private long 	mapHandle			= 0;		///< 맵 핸들
	private int 	viewMode			= 0;			///< 맵 모드 (2D,2.5D,3D 등)
	
	private Handler				handler			= null;		///< 핸들러
	private TouchInfo				touchInfo		= null;		///< 핑거 정보
	private OnFatosMapListener	listener		= null;		///< 맵 이벤트 리스너
	private FatosMapAnimation	mapAnimation	= null;		///< 애니메이션 관리 객체
	
	/**
	 * Counts down once per swap, so onMapReady fires once, after the second completed frame.
	 */
	private int pendingReadyFrames = 2;
	
	/**
	 * Paired by index with layerVisible and handed to the native layer call as two arrays, so both
	 * must keep the same length and order.
	 */
	private	int[] layerIds = new int[]
	{
		0,
		1,
		2,
		4,
		5,
		6,
		7
	};

	private boolean[] layerVisible = new boolean[]
	{
		false,
		true,
		true,
		false,
		true,
		true,
		true
	};
	
	
	/**
	 * Paired by index with objectVisible for nativeMapSetVisible; the two arrays must stay the
	 * same length.
	 */
	private	int[] objectIds = new int[]
	{
		3,
		5,
		6,
		7,
		10,
		4,
		12
	};

	private boolean[] objectVisible = new boolean[]
	{
		false,
		true,
		true,		
		true,					
		false,		
		true,			
		false
	};
	
	
	/**
	 * Reloaded from the native tilt on every multi-finger touch event, then stepped by 4 while
	 * dragging and clamped to 0..60.
	 */
	private float currentTilt = 0.F;	///< 두 손가락 드래그 중의 기울기
	private float prevRawY = 0.F;
	/**
	 * Set when onMapLevelInOut forces mode 1; savedMapMode and savedTilt then hold the mode and
	 * tilt to restore, and both restore paths clear this flag.
	 */
	private boolean modeSaved = false;
	private int savedMapMode = 1;
	private float savedTilt = 0.F;		///< 모드 저장 시의 기울기
	private int animationStep = 2;
	/**
	 * @category setter, getter
	 */

	public int getFps()  							{ return targetFps; }

	
	/**
	 * @category LifeCycle 맵을 포그라운드/백그라운드로 전환 시
	 */

	@Override public void onResume() 				{ super.onResume();} 
	@Override public void onPause() 				{ super.onPause();  } 
	/**
	 * Frees the native GL resources and then the handle, but only for a live handle while the
	 * native layer is initialised. The handle is zeroed afterwards, so a second call makes no
	 * native calls.
	 */
	@Override public void onDestroy()				{ 
		if (mapHandle!=0 && NaviInterface.IsInitialize()) 
		{
			NativeNavi.nativeMapDestroyGL(mapHandle);
			NativeNavi.nativeDestroyMapHandle(mapHandle);
		}
		mapHandle = 0;
	}
	
	
	
	/**
	 * handler, touchInfo and app must be set before initMap, because initMap reads app for the EGL
	 * config and calls touchInfo.setState.
	 */
	public FatosForestMapView(Context context, AttributeSet attributes)
	{		
		super(context, attributes);
		this.handler 		 	= new Handler();
		touchInfo 		= new TouchInfo();
		app = (ANaviApplication) context.getApplicationContext();
		initMap(context);
	}
	

	/**
	 * The EGL client version and config are chosen before setRenderer. The native handle is
	 * created and also stored in the static ANaviApplication.m_MapHandle, which the gesture code
	 * reads when calling onMapLevelInOut. Detectors are created before layer and object visibility
	 * are pushed to the engine. setState(3) runs while listener is still null, so no listener
	 * callbacks come from it.
	 */
	private void initMap(Context context)
	{
		this.setEGLContextClientVersion(2);
		this.applyEglConfig();
		flingMinX = 3000;
		flingMinY = 3000;
		mapHandle = NativeNavi.nativeCreateMapHandle(0);
		ANaviApplication.m_MapHandle = mapHandle;

		this.mapAnimation = new FatosMapAnimation(mapHandle, app);
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();		
		NativeNavi.nativeMapInitialize(mapHandle, display, Environment.getExternalStorageDirectory().getAbsolutePath());	
		this.gestureDetector = new GestureDetector(context, this);
		this.scaleDetector = new ScaleGestureDetector(context, this);
		this.rotationDetector = new RotationGestureDetector(this);
		this.gestureAnalyser = new FatosMapGestureAnalyser(context);
		app.setMainMapOption(true, true, true, false);
		this.setRenderer(this);
		this.setRenderMode(0);
		this.touchInfo.setState(3);
		
		NativeNavi.ForestSetVisibleLayer(mapHandle, layerIds, layerVisible);
		NativeNavi.nativeMapSetVisible(mapHandle, objectIds, objectVisible);
		NativeNavi.nativeMapSetCarvata(mapHandle, ANaviApplication.getAppSettingInfo().m_nCarIcon);
	}
	
	
	/**
	 * Recentres the map on the current position. Every method that starts its own camera animation
	 * first removes it from the handler.
	 */
	private Runnable		recenterTask		= new Runnable()			{ public void run() { mapMoveCurPos(); } };	

	/**
	 * Asks the engine which object lies under the tap. It fills result with two ints and returns a
	 * description, or null when nothing is reported. Picking is skipped in simulation mode, and
	 * the tap is always reported as consumed.
	 */
	@Override public boolean		onSingleTapUp(MotionEvent e)					
	{ 
		if(!app.IsSimulateMode()){
			float x = e.getX();
			float y = e.getY();
			
			int[] result = new int[2];
			String strPickObjResult = NativeNavi.nativeMapObjPickingForest(mapHandle, x, y, result);
			
			if(null != strPickObjResult && null != listener)
				listener.onUpdatePickerInfo(strPickObjResult, result[0], result[1]);
		}
		return true; 
	}
	@Override public void			onLongPress(MotionEvent e)						{ ; }
	@Override public void			onShowPress(MotionEvent e)						{ ; }
	@Override public boolean		onDown(MotionEvent e)							{ return true; }
	@Override public boolean		onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)	{ return true; }
	private MapAnimation mapAnimInfo = new  MapAnimation();
	

    /**
     * Map mode 1 ignores rotation. The first rotate event stores the view angle as a baseline. If
     * the absolute angle later moves more than 4 degrees from it before a two-finger gesture is
     * claimed, zoomPending is set, which blocks tilt mode. For example, a baseline of 10 and a
     * current angle of 16 differ by 6, so zoomPending becomes true.
     */
    @Override
    public void OnRotation(RotationGestureDetector detector) 
    {
    	if(app.m_nCurMapMode != 1) // 모드 1에서는 회전하지 않는다.
    	{ 
    		 if(!twoTouchActive)
    		 {
	    	    	if(lastViewAngleSentinel != Float.MAX_VALUE && Math.abs(Math.abs(lastViewAngleSentinel)-Math.abs(NativeNavi.nativeMapGetViewAngle(mapHandle))) > 4)
	    	    		zoomPending = true;
    		 }

	    	if(lastViewAngleSentinel == Float.MAX_VALUE)
	    		lastViewAngleSentinel = NativeNavi.nativeMapGetViewAngle(mapHandle);
	    	
	    	touchInfo.rotate = rotationDetector.getAngle();
			
	    	if(null != listener)
			{
				listener.onUpdateMapAngle(NativeNavi.nativeMapGetViewAngle(mapHandle));
			}
    	}
    };

    /**
     * Float.MAX_VALUE means no baseline yet; POINTER_DOWN and POINTER_UP reset it so each
     * two-finger gesture takes a new one.
     */
    private float lastViewAngleSentinel = Float.MAX_VALUE;

	public interface OnFatosMapListener
	{
		public abstract void onUpdateFps(float fps, float level);
		public abstract void onUpdateTwoTouchUp(boolean isUp);
		public abstract void onUpdateTwoTouchCenter(float x, float y);
		public abstract void onUpdateFirstMapTouch();
		public abstract void onUpdateMapMode(int mode);
		public abstract void onUpdatePickerInfo(String info, int x, int y);
		public abstract void onUpdateMapAngle(float angle);
		public abstract void onMapReady();
	}
	
	

	public void setOnFatosMapListener(OnFatosMapListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Accepts only 1..60. For example, setFps(25) gives a 40 ms frame interval, while setFps(0) or
	 * setFps(90) returns false and changes nothing.
	 */
	public boolean setFps(int fps)
	{
		if (fps>0 && fps<=60)
		{
			targetFps 		 = fps;
			frameIntervalMs = 1000 / fps;
			return true;
		}
		return false;
	}
	
	private void onIdle(int gesture)
	{
	}
	/**
	 * Marks every slot from 0 up to i, inclusive, as tracking.
	 */
	private void markTracking(int i)
	{
		for(int m=0; m<=i; ++m) tracking[m] = true;
	}
	/**
	 * Clears slot i and all slots after it.
	 */
	private void clearTracking(int i)
	{
		for(int m=i; m<tracking.length; ++m) tracking[m] = false;
	}
		
	public void	onCustomZoomInOutEnd	(boolean bZoomIn)		{ ; }

	/**
	 * Returns early unless the touch state is 5 or the level animation type is 5 or -1. Otherwise
	 * it drops any running animation and applies the app's stored level to the engine directly.
	 */
	public void onCustomZoomInOut()
	{
		if(touchInfo.getState() != 5)
		{
			int aniTypeLevel = mapAnimInfo.m_nAniType_Level;
			if(aniTypeLevel != 5 && aniTypeLevel != -1)
				return;
		}
		mapAnimation.Reset();
		// Writes 2 only when the state already reads 2; setState then stores 3 in place of 2.
		int state = (touchInfo.getState() != 2) ? 1 : 2;
		touchInfo.setState(state);
		NativeNavi.nativeMapSetViewLevel(mapHandle, app.getViewLevel(mapHandle));
	}
	
	// 지도를 현재 위치로 이동한다.
	public void	mapMoveCurPos()					
	{ 
		// State 5 marks a programmatic camera move; leaving it for state 3 on the next touch fires
		// onUpdateFirstMapTouch. All pending handler work is cancelled so no delayed task changes
		// the camera mid-move.
		touchInfo.setState(5);
		handler.removeCallbacks(recenterTask);
		handler.removeCallbacksAndMessages(null);
		
		int angle;
		
		if(app.IsSimulateMode())
			angle = (int) AMapPositionManager.getSimuCurAngle();
		else
			angle = AMapPositionManager.getCurAngle();
		
		// The heading is mirrored into a map rotation; for example, a heading of 90 becomes 270.
		angle = 360 - angle;
		
		// Undoes the mode 1 override from onMapLevelInOut so recentring returns to the mode the
		// user had.
		if(modeSaved)
		{
			app.m_nCurMapMode = savedMapMode;
			modeSaved = false;
		}
		
		int mode = app.m_nCurMapMode;
		
		switch(mode){
		case 0:								// 3D-Mode
				mapAnimation.Reset();				
				mapAnimInfo.setAngle(angle, 3);
				mapAnimInfo.setTilt(60.f, 2);
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2); 
				// The first level passed is 1.5 times the current level, capped at 18.5. For
				// example, 10 gives 15, and 13 gives 19.5, which is capped to 18.5. The second
				// argument is fixed at 17.5.
				float m_fgem = NativeNavi.nativeMapGetViewLevel(mapHandle);
				float fgem = m_fgem * 1.5f;
				if((fgem - 17.5f) > 1.0f)
					fgem = 18.5f;
				if(fgem > 18.5f)
					fgem = 18.5f;
				mapAnimInfo.setLevel(fgem, 17.5f,4);
				
				if(app.IsSimulateMode()){
					mapAnimInfo.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
				}else{
					mapAnimInfo.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);
				}		
				
				mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);
				break;

			// North-up: tilt and angle go to 0, and the position anchor sits at half the screen
			// height instead of 0.77.
			case 1:		// 2D, 북쪽이 위
				mapAnimation.Reset();					
				mapAnimInfo.setTilt(0.f, 3);	
				mapAnimInfo.setAngle(0.f, 3);			
				float m_fgem2 = NativeNavi.nativeMapGetViewLevel(mapHandle);
				float fgem2 = m_fgem2 * 1.5f;	
				if((fgem2 - 17.5f) > 1.0f)
					fgem2 = 18.5f;
				if(fgem2 > 18.5f)
					fgem2 = 18.5f;
				mapAnimInfo.setLevel(fgem2, 17.5f,3);				
				
				if(app.IsSimulateMode()){
					
					mapAnimInfo.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 3);
				}else{
					mapAnimInfo.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 3);
				}
		
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, 3);		 
				mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);				
				break;	
				
			// Heading-up 2D: the angle follows the heading as in mode 0, but tilt is 0.
			case 2:		// 2D, 진행 방향이 위
				mapAnimation.Reset();					
				mapAnimInfo.setAngle(angle, 2);
				mapAnimInfo.setTilt(0.f, 2);	
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
				float m_fgem3 = NativeNavi.nativeMapGetViewLevel(mapHandle);
				float fgem3 = m_fgem3 * 1.5f;	
				if((fgem3 - 17.5f) > 1.0f)
					fgem3 = 18.5f;
				if(fgem3 > 18.5f)
					fgem3 = 18.5f;
				mapAnimInfo.setLevel(fgem3, 17.5f,4);				
				
				
				if(app.IsSimulateMode()){
					mapAnimInfo.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4);
				}else{
					mapAnimInfo.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4);
				}
				
				mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);				
				break;
		}		
	}
	
	/**
	 * Moves only the screen anchor of the map centre (0.77 of the height for modes 0 and 2, 0.5
	 * for mode 1) and leaves angle, tilt, level and position alone.
	 */
	public void mapCenterUpdate()                   
	{ 
		touchInfo.setState(5);
		handler.removeCallbacks(recenterTask);
		handler.removeCallbacksAndMessages(null);
		
		int mode = app.m_nCurMapMode;
		
		switch(mode){
		case 0:                             // 3D-Mode
				mapAnimation.Reset();               
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 4); 
				mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);				
				break;

			case 1:
				mapAnimation.Reset();
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.50f, 4);
				mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);				
				break;	
				
			case 2:
				mapAnimation.Reset();
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 4);
				mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);				
				break;
		}
		
	}
		

	/**
	 * @category 지도의 레벨값을 애니메이션으로 설정한다.
	 */
	public void onMapLevelInOut(float fgem)
	{
		handler.removeCallbacks(recenterTask);
		handler.removeCallbacksAndMessages(null);
		mapAnimation.Reset();
		int distUnit = touchInfo.getState();
			
		if(fgem > 13)
		{
			if(modeSaved == false)
			{
				savedMapMode = app.m_nCurMapMode;
				modeSaved = true;
				// The returned angle is not stored; only the tilt is kept for restoring.
				NativeNavi.nativeMapGetViewAngle(mapHandle);
				savedTilt = NativeNavi.nativeMapGetViewTilt(mapHandle);
			}			

			app.m_nCurMapMode = 1;
			
			if(distUnit == 2)
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, animationStep); 
			
			mapAnimInfo.setAngle(0, animationStep);
			mapAnimInfo.setTilt(0.F, animationStep);
		}
		else if(modeSaved)
		{
			switch(savedMapMode)
			{
			case 0:			
				if(distUnit == 2)
					mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationStep);	
				
				mapAnimInfo.setTilt(savedTilt, animationStep);
				break;
			case 1:	
				if(distUnit == 2)
					mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, animationStep);	
				
				mapAnimInfo.setTilt(0.F, animationStep);
				break;
			case 2:			
				if(distUnit == 2)
					mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationStep);
				
				// Unlike the other branches, this tilt uses 0 as its last argument instead of
				// animationStep.
				mapAnimInfo.setTilt(0.F, 0);
				break;
			}
				app.m_nCurMapMode = savedMapMode;
				modeSaved = false;
		}
		mapAnimInfo.setLevel(NativeNavi.nativeMapGetViewLevel(mapHandle), fgem, 5);
		mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);
	}
	

	
	
	/**
	 * Starts an animation to the angle and tilt of the current map mode: heading-based rotation
	 * with tilt 60 for mode 0, heading with tilt 0 for mode 2, and north-up flat for mode 1. The
	 * centre anchor is adjusted only when the touch state reads 2.
	 */
	public void setMapMode()	
	{  
		int distUnit = touchInfo.getState();
		
		switch(app.m_nCurMapMode){		
		case 0:
			if(distUnit == 2)
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2); 
			
			mapAnimInfo.setAngle(360 - AMapPositionManager.getCurAngle(), 2);
			mapAnimInfo.setTilt(60.f, 2);
			mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);
			break;

		case 2:	
			if(distUnit == 2)
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2); 
			
			mapAnimInfo.setAngle(360 - AMapPositionManager.getCurAngle(), 2);
			mapAnimInfo.setTilt(0.f, 2);
			mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);
			break;
		case 1:
			if(distUnit == 2)
				mapAnimInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2);
			mapAnimInfo.setAngle(0.0f, 2);
			mapAnimInfo.setTilt(0.0f, 2);
			mapAnimation.setAnimationInfo(mapHandle, mapAnimInfo);
			break;		
		}
	}	
	/**
	 * When a POI position is being shown, pending handler work is cancelled and the state becomes
	 * 5 before the animation is queued. After 100 ms the listener gets a centre of (0, 0) and a
	 * two-touch-up event.
	 */
	public void setAniInfo(MapAnimation info)
	{
		touchInfo.getState();
	
		if(app.m_bViewPoiPosition == true)
		{
			touchInfo.setState(5);
			handler.removeCallbacks(recenterTask);
			handler.removeCallbacksAndMessages(null);
		}
		
		if(mapAnimation != null)
			mapAnimation.setAnimationInfo(mapHandle,  info);
		
		if(app.m_bViewPoiPosition == true)
		{
			new Handler().postDelayed(new Runnable(){
				public void run() 
				{ 
					if(listener != null)
					{
						listener.onUpdateTwoTouchCenter(0, 0);
						listener.onUpdateTwoTouchUp(true);
					}
				} }, 100);
		}
	}
	
	/**
	 * Values outside 0..2 change nothing. onDrawFrame calls this whenever viewMode and
	 * app.m_nCurMapMode differ, so the native view mode follows the app mode on the next frame.
	 */
	public void setMapViewMode(int nMode)
	{
		switch(nMode){
			case 0:
				viewMode = 0;
				NativeNavi.nativeMapSetViewMode(mapHandle, 0);
				break;
			case 1:
				viewMode = 1;
				NativeNavi.nativeMapSetViewMode(mapHandle, 1);
				break;
			case 2:
				viewMode = 2;
				NativeNavi.nativeMapSetViewMode(mapHandle, 2);
				break;
			}
	}


	/**
	 * The native call takes arrays, so the single pin is wrapped in one-element arrays.
	 */
	public void setPinImg(double lng, double lat, int nTag)
	{
		
		int[] tag = new int[1];
		double[] x = new double[1];
		double[] y = new double[1];
		
		tag[0] = nTag;
		x[0] = lng;
		y[0] = lat;
		
		NativeNavi.nativeMapSetPinPos(mapHandle, tag, x, y);
	}
	
	private ANaviApplication app;

	/**
	 * Copies the app's colour, depth, stencil and multisample settings into the surface's EGL
	 * chooser; initMap runs it before setRenderer.
	 */
	private void applyEglConfig()
	{
		FatosMapEGLConfig config = app.GetEGLConfig();
		this.setEGLConfigChooser(
			config.red, config.green, config.blue, config.alpha, 
			config.depth, config.stencil, config.multisample
		);
	}
	
	public FatosForestMapView(Context context)
	{
		super(context);
		this.handler 		 	= new Handler();
		this.touchInfo 		 	= new TouchInfo();
		app = (ANaviApplication) context.getApplicationContext();
		this.initMap(context);
	}

	@Override
	public void onMemoryWarnning(){
		NativeNavi.nativeMapMemoryWarning(mapHandle);
	}

	/**
	 * @category 독자적 fps 계산기능 스레드 블로킹을 통해 설정 가능함
	 */

	@Override
	public void	onSwapEnd(int screen)
	{
		if (pendingReadyFrames > 0)
		{
			pendingReadyFrames--;
			if (pendingReadyFrames <= 0 && listener != null)
			{
				listener.onMapReady();
			}
		}

		if(this.getRenderMode() == 0)
		{
			try { Thread.sleep(1);                                                       } 
			catch (InterruptedException e) { e.printStackTrace(); }
			return;
		}

		if (lastSwapTime == 0)
		{
			try { Thread.sleep(1);                                                       } 
			catch (InterruptedException e) { e.printStackTrace(); }
		}
		else
		{
			// Sleeps for the rest of the frame interval, or 10 ms if the frame already overran.
			// For example, with a 40 ms interval, 15 ms since the last swap gives a 25 ms sleep
			// and 55 ms gives 10 ms.
			long physyicalDT = System.currentTimeMillis() - lastSwapTime;
			long sleepTime = (physyicalDT < frameIntervalMs) ? (frameIntervalMs - physyicalDT) : 10;
			try { Thread.sleep(sleepTime);  											} 
			catch (InterruptedException e) { e.printStackTrace(); }
		}
		
		lastSwapTime = System.currentTimeMillis();
		
		// The first frame of a window only records the start time. Later frames count until more
		// than a second has passed, and then the count is reset.
		if		(frameCount == 0) 	{ ++frameCount; firstFrameTime = lastSwapTime; 	}
		else
		{
			++frameCount;
			lastFrameTime = lastSwapTime;
			long elapsed = lastFrameTime - firstFrameTime;
			if (elapsed > 1000)
			{
				// The average interval uses integer division. For example, 1040 ms over 26 frames
				// gives 40 ms, so 25 fps is reported along with the app's view level.
				measuredFps = 1000.0f / (elapsed / frameCount);
				if (listener != null)
					listener.onUpdateFps(measuredFps, app.getViewLevel(mapHandle));
				frameCount = 0; 
			}
		}
	}
	

	/**
	 * The mode is read before makeNextFling, so in the frame where a fling ends the state is still
	 * 1 while isFling is false, and the later block drops the state to 0. In states 0, 1 and 2 the
	 * engine level is forced to the app's stored level before rendering.
	 */
	@Override
	public void onDrawFrame(GL10 gl)
	{
		int mode = touchInfo.getState();
		if (mode == 1)
			touchInfo.makeNextFling();
	
		if(mode == 0 || mode == 2 || mode == 1)
		{
			float fZoom = NativeNavi.nativeMapGetViewLevel(mapHandle);
			if(fZoom != app.getViewLevel(mapHandle))
				NativeNavi.nativeMapSetViewLevel(mapHandle, app.getViewLevel(mapHandle));
		}
		if(viewMode != app.m_nCurMapMode)
		{	
			setMapViewMode(app.m_nCurMapMode);
		}	
			
		
		if(mapAnimation != null)
		{
			long time = System.currentTimeMillis();
			// Result 4 clears the shared animation info. Result 5 clears it only outside state 2
			// while a route is active with valid GPS.
			int ret = mapAnimation.Animate(time);
			if(ret == 4)
			{
				mapAnimInfo.Reset();
			}
			else if(ret == 5)
			{
				int state = touchInfo.getState();
				if(state != 2)
				{
					if(NativeNavi.nativeIsRoute() && AMapPositionManager.isVaildGPS() )
						mapAnimInfo.Reset();
				}
			}

		}
		
		
		
		// Pan x and y, rotate and scale are handed to the engine together with the state code,
		// once per frame.
		NativeNavi.nativeMapUpdateRender(
			mapHandle, 
			touchInfo.getState(),
			touchInfo.x, 
			touchInfo.y, 
			touchInfo.rotate, 
			touchInfo.scale
		);
		
		// During a pinch the engine changes the level itself, so the app's stored level is copied
		// from the engine to keep the sync above from undoing the zoom.
		if(touchInfo.scale != 0.F)
		{
			app.setViewLevel(mapHandle, NativeNavi.nativeMapGetViewLevel(mapHandle));
		}
		
		if(mode == 1 && !touchInfo.isFling)
		{
			touchInfo.setState(0);							
			float fZoom = NativeNavi.nativeMapGetViewLevel(mapHandle);
			
			if(fZoom != app.getViewLevel(mapHandle))
				app.setViewLevel(mapHandle, fZoom);
		}
		
		// The scale factor is held until the scale detector reports its end, and is then cleared
		// so the zoom stops.
		if(touchInfo.scale != 0.F && !touchInfo.isScaling)
			touchInfo.scale = 0;	
	}
	
	/**
	 * The first switch keeps the gesture analyser's finger tracking in step. The detectors then
	 * see the event. The state becomes 4 for two fingers or 3 for one; setState(3) and setState(4)
	 * also notify the listener. The second switch fills pan, tilt and pointer data. The gesture
	 * detector runs last, so a fling found on ACTION_UP is known before the state is reset.
	 */
	@Override 
	public boolean onTouchEvent(MotionEvent e)
	{
		boolean needrender = false;

		int act = e.getAction() & MotionEvent.ACTION_MASK;

		// 제스처 분석기의 추적 상태를 갱신한다.
		switch(act)
		{
		case MotionEvent.ACTION_DOWN:
			markTracking(0);
			gestureAnalyser.trackGesture(e);
			break;
		case MotionEvent.ACTION_UP:
			if (tracking[0])
				onIdle(gestureAnalyser.getGesture(e));
			clearTracking(0);
			gestureAnalyser.untrackGesture();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			markTracking(1);
			gestureAnalyser.trackGesture(e);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if (tracking[1])
				onIdle(gestureAnalyser.getGesture(e));
			clearTracking(1);
			gestureAnalyser.untrackGesture();
			break;
		}

		int count = e.getPointerCount();		
		// Any extra fingers are ignored, so three fingers act like two.
		if(count > 2) count = 2; // 두손가락만 지원한다.	
		scaleDetector.onTouchEvent(e);
		rotationDetector.onTouchEvent(e);
		
		e.getActionIndex();
		
		if (count > 1) // 터치 상태 정보를 갱신한다.
		{
			touchInfo.isMultiTouch=true;
			touchInfo.setState(4);
			currentTilt = NativeNavi.nativeMapGetViewTilt(mapHandle);
		} 
		else 
		{
			touchInfo.isMultiTouch=false;
			touchInfo.setState(3);
		}

		switch(act)
		{
		case MotionEvent.ACTION_DOWN:	
		{
			ignoreFling = false;	
			
			
			// A new touch stops any running camera animation and fling at once.
			mapAnimation.Reset();
			mapAnimInfo.Reset();
			
			needrender = true;
			touchInfo.resetFling();
			setRenderMode(0);
			touchInfo.mTouchPrvPos[0].x = e.getX();
			touchInfo.mTouchPrvPos[0].y = e.getY();
			
			touchInfo.mActivePointerID = e.getPointerId(0);
			
			float x = e.getX();
			float y = e.getY();
			
			break;
		}

		case MotionEvent.ACTION_MOVE:
		{
			// Only the active pointer pans, so movement of a second finger does not shift the map.
			int nDirectlyIndex = e.findPointerIndex(touchInfo.mActivePointerID);
			float x = e.getX(nDirectlyIndex);
			float y = e.getY(nDirectlyIndex);
			float currentRawY = e.getRawY();
			touchInfo.x = 0;
			touchInfo.y = 0;
			
			
			needrender = true;
			
	        if(twoTouchActive)
	        {
	            touchInfo.resetValue();                           
	            // Raw Y rising (finger moving down) lowers tilt by 4. Moving up raises it by 4, up
	            // to a cap of 60. Moves of 2 px or less are ignored. For example, tilt 58 with an
	            // upward move of 5 px gives 62, which is clamped to 60.
	            if (currentRawY > prevRawY)   //기울이기, y축이 아래로
	            {
	            	if (Math.abs(prevRawY - currentRawY) > 2.0f) 
 				    {
	            		currentTilt = currentTilt - 4.0f;

 				        if (currentTilt < 0.0f) {
 				        	currentTilt = 0;
 				        }
 				        NativeNavi.nativeMapSetViewTilt (mapHandle, currentTilt);
 				    }
	            }
	            else if (Math.abs(prevRawY - currentRawY) > 2.0f) {
 					currentTilt = currentTilt + 4.0f;

 					if (currentTilt > 60) {
 						currentTilt = 60;   		
 					}   		
 					NativeNavi.nativeMapSetViewTilt (mapHandle, currentTilt);
 				}
	       
	        }
	        else
	        {
	        	float dx = x - touchInfo.mTouchPrvPos[0].x;	
				float dy = y - touchInfo.mTouchPrvPos[0].y;

				touchInfo.x = dx;
				touchInfo.y = dy;
	        }
			
			// The previous position is updated on every move, so each frame's pan is the delta
			// since the last event, not since the touch began.
			touchInfo.mTouchPrvPos[0].x = x;
			touchInfo.mTouchPrvPos[0].y = y;
	        
			if(touchInfo.isMultiTouch)
			{
				if (tracking[1])
				{
					int gesture = gestureAnalyser.getGesture(e);
					switch(gesture)
					{	
					// For analyser codes 11 to 14 the pan delta is discarded, so the map does not
					// move.
					case 11:
					case 12:
					case 13:
					case 14:
					{							
						touchInfo.x = 0;
						touchInfo.y = 0;
						break;
					}
					
					// Codes 21 and 22 claim the two-finger gesture for tilting unless a zoom or
					// rotation already set zoomPending. The listener and level handling fire only
					// on the transition into the claimed state.
					case 21:
					case 22:
					{
						
						if(zoomPending)
						{
							twoTouchActive = false;
						}
						else
						{
							if(listener != null && !twoTouchActive)
							{
								listener.onUpdateTwoTouchUp(true);
								onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
							}
							
							twoTouchActive = true;
						}

						break;
					}
					
					// Codes 25 and 26 cancel panning and, unless tilting was claimed, lock the
					// gesture to zoom.
					case 25:
					case 26:
					{	
						touchInfo.x = 0;
						touchInfo.y = 0;
						
						if(!twoTouchActive)
							zoomPending = true; 
						break;
							
					}
					}		
				}
				
				// Updated only during multi-finger moves, so the tilt step compares with the
				// previous two-finger event.
				prevRawY = currentRawY;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
		{
			touchInfo.mActivePointerID = -1;
			touchInfo.mSubPointerID = -1;
			// Lifting the last finger switches render mode to 1 and clears the pan so no drift
			// remains. The state is reset after the gesture detector has had a chance to start a
			// fling.
			setRenderMode(1);
			touchInfo.x = 0;
			touchInfo.y = 0;
			break;
		}
		
		case MotionEvent.ACTION_POINTER_UP: 
		{
			// When the active finger lifts, the other of the two indices (0 or 1) takes over, and
			// its position becomes the new pan origin so the map does not jump.
			int pointer_up_idx = (e.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			if(e.getPointerId(pointer_up_idx) == touchInfo.mActivePointerID)
			{
				int newidx = 0;
				if(pointer_up_idx == 0) newidx = 1;
				
				touchInfo.mTouchPrvPos[0].x = e.getX(newidx);
				touchInfo.mTouchPrvPos[0].y = e.getY(newidx);
				touchInfo.mActivePointerID = e.getPointerId(newidx);
			}
			touchInfo.mSubPointerID = -1;
			
			// This runs when tilting was never claimed, including zoom-locked gestures. All
			// two-finger locks are then cleared. ignoreFling makes onFling swallow its next
			// qualifying fling once, so the remaining finger lifting does not throw the map.
			if(listener != null && !twoTouchActive)
			{
				listener.onUpdateTwoTouchUp(false);
				onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
			}
			
			twoTouchActive = false;
			zoomPending = false;
			ignoreFling = true;
			
			lastViewAngleSentinel = Float.MAX_VALUE;
			needrender = true;
			break; 
		}
			
		case MotionEvent.ACTION_POINTER_DOWN:
		{
			
			
			// Reports the midpoint between the new finger and the active finger's last position as
			// the two-finger centre.
			for(int i=0; i<e.getPointerCount(); i++)
			{
				if(touchInfo.mActivePointerID != e.getPointerId(i))
				{
					
					touchInfo.mSubPointerID = e.getPointerId(i);
					int i2 = e.findPointerIndex(touchInfo.mSubPointerID);	
					 float x = (e.getX(i2) + touchInfo.mTouchPrvPos[0].x) / 2f;
					 float y = (e.getY(i2) + touchInfo.mTouchPrvPos[0].y) / 2f;

					 if(null != listener)
					 {
						listener.onUpdateTwoTouchCenter(x, y);
					 }
				}	
			}
			
			rotationDetector.getAngle();
			
			lastViewAngleSentinel = Float.MAX_VALUE;
			needrender = true;
			break;
		}

		case MotionEvent.ACTION_OUTSIDE:
		default:
			needrender = true;
			break;
		}
				
		gestureDetector.onTouchEvent(e);

		// If no fling started, the state returns to 0 and any zoom done by the engine is copied to
		// the app's stored level.
		if(act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL)
		{
			if(!touchInfo.isFling)
			{
				touchInfo.setState(0);
				
				float fZoom = NativeNavi.nativeMapGetViewLevel(mapHandle);
				if(fZoom != app.getViewLevel(mapHandle))
					app.setViewLevel(mapHandle, fZoom);
			}
		}

		if(needrender) requestRender();
	
		return true;
						
	}

	/**
	 * Scaling is applied only while the second finger is tracked, and only when the analyser's
	 * status locks the gesture to zoom. For codes 25 and 26 a claimed tilt sets the scale to 0,
	 * and otherwise zoomPending is set. For codes 21 and 22 the scale passes only if zoomPending
	 * was already set.
	 */
	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		touchInfo.isMultiTouch = true;
		
		if (tracking[1])
		{
			int curStatus = gestureAnalyser.getCurStatus();
			switch(curStatus)
			{
			case 11:
			case 12:
			case 13:
			case 14:
				break;
				
			case 21:
			case 22:
			{
				if(zoomPending)
				{
					twoTouchActive = false;
					touchInfo.scale = detector.getScaleFactor();
					break;
				}
				
				if(listener != null && !twoTouchActive)
				{
					listener.onUpdateTwoTouchUp(true);
					onMapLevelInOut(app.getViewLevel(ANaviApplication.m_MapHandle));
				}
				
				twoTouchActive = true;
				break;
			}
			
			case 25:
			case 26:
			{
				if(twoTouchActive)
				{
					touchInfo.scale = 0;
					break;
				}
				
				touchInfo.scale = detector.getScaleFactor();
				zoomPending = true;
				break;
			}
			
			case 23:
			case 24:
			default:
				if(zoomPending && !twoTouchActive)
					touchInfo.scale = detector.getScaleFactor();
				break;
			}
		}
		
		// A scale event that arrives outside a begin/end pair is dropped.
		if(!touchInfo.isScaling)
			touchInfo.scale = 0;
		
		if(listener != null)
			listener.onUpdateMapMode(touchInfo.getState());
		
		return true;
	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		touchInfo.isMultiTouch = true;
		touchInfo.scale = 0;
		touchInfo.isScaling = true;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		touchInfo.isScaling = false;
	}

	/**
	 * Flings with two fingers are refused. For one finger, either axis must exceed its threshold.
	 * The initial per-frame pan is a quarter of the swipe distance, so a 400 px swipe gives 100. A
	 * fling already running is left as it is.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
	{
		if (touchInfo.isMultiTouch)
		{
			touchInfo.isFling = false;
			return false;
		}
		
		if( Math.abs(velocityX) > flingMinX || Math.abs(velocityY) > flingMinY )
		{
			if(ignoreFling)
			{
				ignoreFling = false;
			}
			else if (!touchInfo.isFling)
			{
				//초기화
				touchInfo.isFling = true;
				touchInfo.flingCount = 0;
				touchInfo.setState(1);
				touchInfo.x  = (e2.getX() - e1.getX()) / 4.f;
				touchInfo.y  = (e2.getY() - e1.getY()) / 4.f;
				
				touchInfo.velox = touchInfo.veloy = 0.0f;
			}
			return true;
		}
		
		touchInfo.isFling = false;
		touchInfo.flingCount = 0;
		return false;
	}
	
	
/**
 * An inner class, so it can call the outer view's setRenderMode and read listener. One instance is
 * shared by the touch callbacks, which write it, and onDrawFrame, which reads it each frame.
 */
public class TouchInfo
{
	private int state 		= 0;
	
	public boolean isMultiTouch	= false;
	public boolean isFling			= false;
	public boolean isScaling 		= false;
	
	public float x			= 0;
	public float y			= 0;
	public float rotate 	= 0;
	public float scale 		= 0;
	public float flingx		= 0;
	public float flingy		= 0;
	public float velox 		= 0;
	public float veloy 		= 0;
	
	
	public int flingCount = 0;
	/**
	 * The fraction of the gap to flingx/flingy closed each frame. For example, x = 100 with flingx
	 * = 0 gives 95, then 90.25.
	 */
	public float deceleration = 0.05f;
	
	public PointF[] mTouchPrvPos; 	// (누적된) 이전 위치
	public PointF[] mTouchNowPos; 	// 현재 위치
	public PointF mTouchPrvCenter; //중심좌표 위치

	public float mLastAngle = Float.MIN_VALUE;							// 2점 터치이면서 steeing 인 경우 현재 steeing angle을 나타냄

	public int mActivePointerID = -1;		// 제스처를 계산하기 위한 2가지 포인트를 추출
	public int mSubPointerID = -1;
	
	public int mTouchPrvCount = 0;			// 이전 TouchInfo 터치 카운트
	public int mTouchNowCount = 0;			// 현재 TouchInfo 터치 카운트
	
	TouchInfo()
	{
		mTouchPrvPos = new PointF[2];
		mTouchNowPos = new PointF[2];
		mTouchPrvCenter = new PointF();
		
		for(int i=0; i<2; i++)
		{
			mTouchPrvPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
			mTouchNowPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
		}
		
		mTouchPrvCenter.set(Float.MIN_VALUE, Float.MIN_VALUE);
	}

	public int getState() {return state;}
		

	/**
	 * Once the frame count passes the view's targetFps, the fling ends and pan is zeroed. At the
	 * default 78 that is 79 frames.
	 */
	public void makeNextFling() {
		if (isMultiTouch)
		{
			flingCount = 0;
			return;
		}
		if (isFling)
		{			
				x += (flingx - x) * deceleration;
				y += (flingy - y) * deceleration;
				
				velox = 0;
				veloy = 0;
				if (flingCount > targetFps) {
					isFling = false;						
					x = 0;
					y = 0;
					velox = 0;
					veloy = 0;
				}
		}
		++flingCount;
	}

	/**
	 * Also clears isScaling, so a new touch-down resets any pinch that was still marked as active.
	 */
	public void resetFling() {
		if (isFling) {
			
			velox = 0;
			veloy = 0;
			flingCount = 0;				
		}
		isFling = false;
		
		
		isScaling = false;
	}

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
	 * A request for 2 is stored as 3. States 3 and 4 also set render mode 0. Moving from 5 to 3 (a
	 * touch during a programmatic move) sets firstTouchDone and notifies the listener. Every state
	 * except 5 is reported through onUpdateMapMode.
	 */
	public void setState(int fixState)
	{
		if (fixState == 2)
			fixState = 3;
		
		if ((fixState == 3) || (fixState == 4))
			setRenderMode(0);
		else if (fixState == 2)
			setRenderMode(1);
		
		// 애니메이션 중이던 지도를 처음 터치하면 알린다.
		if((state == 2 && fixState == 3)
		|| (state == 5 && fixState == 3))
		{
			firstTouchDone = true;
			if(listener != null)
				listener.onUpdateFirstMapTouch();
		}
		
		state = fixState;
		
		if(fixState != 5 && listener != null)
			listener.onUpdateMapMode(touchInfo.getState());
	}
}	

	/**
	 * The size is stored in the app and sent to the engine before continuous rendering starts with
	 * render mode 1.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) 
	{
		app.m_nMapWidth = width;
		app.m_nMapHeight = height;
		NativeNavi.nativeMapViewSize(mapHandle, width, height);
		setRenderMode(1);
	}
	
	/**
	 * Native GL objects are created first. The camera then starts with centre anchor 0.77, angle
	 * and tilt 0, and the app's stored level.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) 
	{
		NativeNavi.nativeMapCreateGL(mapHandle);
		
		AMapPositionManager.loadCurrentLocation();
		AMapPositionManager.getCurrentLonX();
		AMapPositionManager.getCurrentLatY();
		NativeNavi.nativeSetMapCenter(mapHandle, ANaviApplication.m_fScreenX, 0.77f);
		NativeNavi.nativeMapSetViewAngle(mapHandle, 0.F);
		NativeNavi.nativeMapSetViewTilt(mapHandle, 0.F);	
		NativeNavi.nativeMapSetViewLevel(mapHandle, app.getViewLevel(mapHandle));
	}
	
}
