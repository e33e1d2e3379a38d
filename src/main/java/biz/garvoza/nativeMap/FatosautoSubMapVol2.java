/*
 * Hosts an OpenGL map drawn by a native engine through a handle created in initMap, and turns
 * touch input into camera changes. Touch callbacks write pan deltas, pinch scale, rotation and a
 * state code into the shared TouchInfo. onDrawFrame passes these to nativeMapUpdateRender on every
 * frame, after first advancing any fling and the FatosMapAnimation. Public methods such as
 * mapMoveCurPos, setMapMode and onMapLevelInOut fill the shared animationInfo with angle, tilt,
 * center and level targets and hand it to that animation. onSwapEnd paces frames, reports measured
 * FPS and signals readiness to the registered listener.
 */
package biz.garvoza.nativeMap;

import static biz.garvoza.navi.NativeNavi.*;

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

public class FatosautoSubMapVol2 extends FatosGLSurfaceView implements 
		FatosGLSurfaceView.Renderer, GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, RotationGestureDetector.OnRotationGestureListener
{
	/**
	 * Index 0 tracks the first pointer and index 1 the second; startTracking(n) sets 0..n and
	 * stopTracking(n) clears n to the end.
	 */
	protected boolean[] tracking = { false, false };
	public static final String TAG = "AMAP";
	public static final boolean DEBUG = true;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	private RotationGestureDetector rotationDetector;
	private FatosMapGestureAnalyser gestureAnalyser;
	private boolean twoTouchLocked = false;
	private boolean gestureMoved = false;
	private boolean skipFling = false;
	private boolean		firstTouchReported;
	private long		firstFrameTime;
	private long		lastFrameTime;

	/**
	 * Static, so shared by every instance; initMap overwrites both with 3000, so 4000 only holds
	 * before the first view is built.
	 */
	private static long flingThresholdX = 4000;
	private static long flingThresholdY = 4000;

	/**
	 * Also caps fling length in makeNextFling. setFps accepts only 1..60, so 78 lasts only until
	 * setFps succeeds, and frameIntervalMs is not derived from it until then.
	 */
	private int			fps			= 78;
	private long		frameIntervalMs = 40;
	private long		lastSwapTime = 0;
	private long		frameCount	= 0;
	private float		currentFps	= 0.0f;
	private long		mapHandle	= 0;
	private Handler		handler		= null;
	private TouchInfo	touchInfo	= null;
	private OnFatosMapListener listener = null;
	private FatosMapAnimation mapAnimation = null;
	/**
	 * Counts down in onSwapEnd, so onMapReady fires on the second swap, not the first.
	 */
	private int			pendingReadyFrames = 2;
	private ANaviApplication app;

	/**
	 * Parallel arrays given to nativeMapSetVisible as pairs; both must keep the same length.
	 */
	private int visibleLayerIds[]			= { 7, 0, 1, 5, 6, 3, 2, 4, 11, 12 };
	private boolean visibleLayerFlags[]		= { true, false, true, true, true, false, false, false, false, false };
	
	// 두 손가락 드래그 중 조절되는 tilt 값
	private float TiltValue	= 0;
	/**
	 * Updated only on multi-touch move events, so a tilt drag compares against the previous
	 * two-finger event.
	 */
	private float lastRawY	= 0;
	
	/**
	 * Runs from initMap before setRenderer, so the chooser is in place before rendering starts.
	 */
	private void applyEglConfig() 
	{
		FatosMapEGLConfig cfg = app.GetEGLConfig();
		setEGLConfigChooser(cfg.red, cfg.green, cfg.blue, cfg.alpha, cfg.depth, cfg.stencil, cfg.multisample);
	}
	/**
	 * Ignored in mode 1. The first call after a pointer goes down or up records a baseline angle;
	 * later calls set gestureMoved once the magnitude differs by more than 4, e.g. baseline 30 and
	 * current 36 gives 6. Because both sides are made absolute, 30 and -30 count as no change.
	 * gestureMoved then stops two-finger tilt locking.
	 */
	public void OnRotation(RotationGestureDetector rotationDetector)
	{
		//2d에서 터치 가 되지 않게 만든다.
		if(app.m_nCurMapMode != 1)
		{
			if( twoTouchLocked == false && lastViewAngle != Float.MAX_VALUE &&
				Math.abs( Math.abs(lastViewAngle) - Math.abs(nativeMapGetViewAngle(mapHandle)) ) > 4.0f 
				)
			{
				gestureMoved = true;					
			}

			if( lastViewAngle == Float.MAX_VALUE)
			{
				lastViewAngle = nativeMapGetViewAngle(mapHandle);
			}
			
			// Consumed by nativeMapUpdateRender on the next frame.
			touchInfo.rotate = this.rotationDetector.getAngle();

			if (listener != null)
				listener.onUpdateMapAngle(nativeMapGetViewAngle(mapHandle));
		}
	}
	
	/**
	 * handler, touchInfo and app must be set before initMap, which uses app and calls
	 * touchInfo.setState.
	 */
	public FatosautoSubMapVol2(Context context)
	{
		super(context);
		handler = new Handler();
		touchInfo = new TouchInfo();
		app = (ANaviApplication) context.getApplicationContext();
		
		initMap(context);
	}

	

	public FatosautoSubMapVol2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		handler = new Handler();
		touchInfo = new TouchInfo();
		app = (ANaviApplication) context.getApplicationContext();
		initMap(context);
	}


	
	public int getFps()
	{
		return fps;
	}
	
	/**
	 * Puts TouchInfo into state 5, so setState skips the mode callback, and drops every pending
	 * handler message. It then animates only the screen center: vertical 0.77 in modes 0 and 2,
	 * 0.5 in mode 1. Any other mode does nothing.
	 */
	public void mapCenterUpdate()
	{
		touchInfo.setState(5);
		handler.removeCallbacks(moveCurPosRunnable);
		handler.removeCallbacksAndMessages(null);
	
		switch (app.m_nCurMapMode) 
		{
			case 0:	// 3D
				{
					mapAnimation.Reset();
					animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 4 );
					mapAnimation.setAnimationInfo(mapHandle, animationInfo);
				}
				break;
			case 1: // N
				{
					mapAnimation.Reset();
					animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, 4 );
					mapAnimation.setAnimationInfo(mapHandle, animationInfo);
				}
				break;
			case 2: // H
				{
					mapAnimation.Reset();
					animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 4 );
					mapAnimation.setAnimationInfo(mapHandle, animationInfo);
				}
				break;
		}
	}
	
	/**
	 * The heading comes from the simulated or real position and is inverted, e.g. 90 becomes 270.
	 * A mode forced by onMapLevelInOut is restored first. Each mode then resets the animation and
	 * sets its targets. The level argument is the current level times 1.5, capped at 18.5: level
	 * 10 gives 15, level 13 gives 19.5, which becomes 18.5.
	 */
	public void mapMoveCurPos()
	{
		touchInfo.setState(5);
		handler.removeCallbacks(moveCurPosRunnable);
		handler.removeCallbacksAndMessages(null);
		int angle = app.IsSimulateMode() == true ? (int)AMapPositionManager.getSimuCurAngle() : AMapPositionManager.getCurAngle();
	
		angle = 360 - angle;
		if(modeSaved)
		{
			app.m_nCurMapMode = savedMapMode;
			modeSaved = false;
		}
		switch (app.m_nCurMapMode) 
		{
			case 0:	// 3D
				{
					mapAnimation.Reset();
					animationInfo.setAngle(angle, 2);
					animationInfo.setTilt(60.0f, 2);
					animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
					float level = nativeMapGetViewLevel(mapHandle)*1.5f;
					if( level-17.5f>1.0f ) level = 18.5f;
					if( level>18.5f ) level = 18.5f;
					animationInfo.setLevel( level, 17.5f, 4 );
					

					if(app.IsSimulateMode() == true)
					{
						animationInfo.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4 );
					}
					else
					{
						animationInfo.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4 );
					}

					mapAnimation.setAnimationInfo(mapHandle, animationInfo);

				}
				break;
			case 1: // N
				{
					mapAnimation.Reset();
					animationInfo.setTilt(0.0f, 2);
					animationInfo.setAngle(0.0f, 2);
					float level = nativeMapGetViewLevel(mapHandle)*1.5f;
					if( level-17.5f>1.0f )	level = 18.5f;
					if( level>18.5f )	level = 18.5f;
					animationInfo.setLevel( level, 17.5f, 4 );


					if(app.IsSimulateMode() == true)
					{
						animationInfo.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4 );
					}
					else
					{
						animationInfo.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4 );
					}
					animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, 2 );
					mapAnimation.setAnimationInfo(mapHandle, animationInfo);
				}
				break;
			case 2: // H
				{
					mapAnimation.Reset();
					animationInfo.setAngle(angle, 2);
					animationInfo.setTilt(0.0f, 2);
					animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
					float level = nativeMapGetViewLevel(mapHandle)*1.5f;
					if( level-17.5f>1.0f )	level = 18.5f;
					if( level>18.5f )	level = 18.5f;
					animationInfo.setLevel( level, 17.5f, 4 );


					if(app.IsSimulateMode() == true)
					{
						animationInfo.setMapWGS84(AMapPositionManager.getSimulLonX(), AMapPositionManager.getSimulLatY(), 4 );
					}
					else
					{
						animationInfo.setMapWGS84(AMapPositionManager.getCurrentLonX(), AMapPositionManager.getCurrentLatY(), 4 );
					}

					mapAnimation.setAnimationInfo(mapHandle, animationInfo);
				}
				break;
		}
		
	}
	
	/**
	 * Runs mapMoveCurPos; the methods that start programmatic moves remove it from the handler
	 * queue so a queued recentre cannot override them.
	 */
	private Runnable moveCurPosRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			mapMoveCurPos();
		}
	};

	/**
	 * Unless state is 5, it exits while a level animation of a type other than 5 or -1 is running.
	 * Otherwise it stops the animation and applies the level stored in app. Every state except 0
	 * becomes 1, which makes onDrawFrame run makeNextFling.
	 */
	public void onCustomZoomInOut() 
	{
		if( touchInfo.getState() !=5 )
		{
			if( animationInfo.m_nAniType_Level != 5 && animationInfo.m_nAniType_Level != -1 )	return;
		}

		mapAnimation.Reset();
		touchInfo.setState(touchInfo.getState() == 0 ? 0 : 1);
		nativeMapSetViewLevel(mapHandle, app.getViewLevel(mapHandle));
	}
	public void onCustomZoomInOutEnd(boolean b) 
	{

	}

	/**
	 * Destroys native objects only for a live handle while the native interface is initialized;
	 * zeroing the handle makes a second call a no-op.
	 */
	public void onDestroy()
	{
		if (mapHandle != 0 && NaviInterface.IsInitialize())
		{
			nativeMapDestroyGL(mapHandle);
			nativeDestroyMapHandle(mapHandle);
		}
		mapHandle = 0;
	}

	/**
	 * state is read before animation and rendering, so the fling-end check below uses the state
	 * this frame began with. Animate result 4 ends the animation and returns to state 0. Result 5
	 * clears the animation info only outside state 2, with a route and a valid GPS fix.
	 */
	public void onDrawFrame(GL10 gl)
	{
		int state = touchInfo.getState();
		if (state == 1)
			touchInfo.makeNextFling();

		if (null != mapAnimation)
		{
			int nType = mapAnimation.Animate(System.currentTimeMillis());

			switch (nType)
			{
				case 4:
					touchInfo.setState(0);
					animationInfo.Reset();
					break;
				
				case 5:
					if (	touchInfo.getState()!=2 	&&
							nativeIsRoute()		&&
							AMapPositionManager.isVaildGPS()		)
					{
						animationInfo.Reset();
					}
					break;
				
				default:
					break;
			}
		}
		nativeMapUpdateRender(mapHandle, touchInfo.getState(), touchInfo.x, touchInfo.y, touchInfo.rotate, touchInfo.scale);
		// A nonzero scale means a pinch changed the level this frame, so the app copy is
		// refreshed.
		if (touchInfo.scale != 0.0f)
		{
			app.setViewLevel(mapHandle, nativeMapGetViewLevel(mapHandle));
		}
		
		// A fling that makeNextFling just ended returns to state 0, and the final level is stored
		// once.
		if (state == 1 && touchInfo.isFling == false)
		{
			touchInfo.setState(0);
			float level = nativeMapGetViewLevel(mapHandle);
			float oldLevel = app.getViewLevel(mapHandle);
			if( level!=oldLevel )	app.setViewLevel( mapHandle, level );
		}

		// Clears the factor once pinching stops so the last one is not applied again.
		if( touchInfo.scale != 0.0f && touchInfo.isScaling == false)
		{
			touchInfo.scale = 0.0f;
		}
	}

	public boolean onDown(MotionEvent arg0)
	{
		return true;
	}

	/**
	 * Velocities are in pixels per second and must exceed the threshold on either axis (3000 after
	 * initMap). skipFling, set when a second finger lifts, consumes one fling so the remaining
	 * finger's release does not throw the map. A fling seeds x and y with a quarter of the total
	 * drag, e.g. 200 px right gives x = 50.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (touchInfo.isMultiTouch == true)
		{
			touchInfo.isFling = false;
			return false;
		}
		
		if ((Math.abs(velocityX) > flingThresholdX) || (Math.abs(velocityY) > flingThresholdY))
		{
			if (skipFling == true)
			{
				skipFling = false;
			}
			else if (touchInfo.isFling == false)
			{
				touchInfo.isFling = true;
				touchInfo.flingCount = 0;
				touchInfo.setState(1);

				touchInfo.x = (e2.getX() - e1.getX()) / 4.0f;
				touchInfo.y = (e2.getY() - e1.getY()) / 4.0f;
				touchInfo.velox = 0;
				touchInfo.veloy = 0;
			}
			
			return true;
		}
		else
		{
			touchInfo.isFling = false;
			touchInfo.flingCount = 0;
			return false;
		}
	}
	
	public void onLongPress(MotionEvent e)
	{ 
		 
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{

		return true;
	}

	public void onShowPress(MotionEvent e)
	{

	}

	public boolean onSingleTapUp(MotionEvent arg0)
	{

		return true;
	}

	/**
	 * Levels above 13 force mode 1 with angle and tilt 0, saving the previous mode and tilt only
	 * on the first switch. At 13 or below a saved mode is restored, with its tilt for mode 0, or 0
	 * otherwise. The center moves only in state 2. Finally the level animates from the current
	 * native level to the requested one.
	 */
	public void onMapLevelInOut(float level)
	{
	
		handler.removeCallbacks(moveCurPosRunnable);
		handler.removeCallbacksAndMessages(null);
	
		mapAnimation.Reset();
		int state = touchInfo.getState();
		if(level > 13)
		{
			if( modeSaved == false )
			{
				savedMapMode	= app.m_nCurMapMode;
				modeSaved		= true;
				nativeMapGetViewAngle(mapHandle);
				savedTilt	= nativeMapGetViewTilt(mapHandle);
			}

			app.m_nCurMapMode = 1;
			
			if(state == 2)
				animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, animationDuration );
			
			animationInfo.setAngle(0.0f, animationDuration);
			animationInfo.setTilt(0.0f, animationDuration);
		}
		else
		{
			if( modeSaved==true )
			{
				switch( savedMapMode )
				{
				case 0:
					if(state == 2)
						animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationDuration );
					animationInfo.setTilt( savedTilt, animationDuration);
					break;
				case 1:
					if(state == 2)
						animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, animationDuration );
					animationInfo.setTilt( 0, animationDuration);
					break;
				case 2:
					if(state == 2)
						animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationDuration );
					animationInfo.setTilt(0, 0 );
					break;
				}
				
				app.m_nCurMapMode = savedMapMode;
				modeSaved = false;
			}
		}	
		
		animationInfo.setLevel(nativeMapGetViewLevel(mapHandle), level, 5);
		mapAnimation.setAnimationInfo(mapHandle, animationInfo);
	}
	
	public void onMemoryWarnning()
	{
		nativeMapMemoryWarning(mapHandle);
	}
	
	public void onPause()
	{
		super.onPause();
	}

	public void onResume()
	{
		super.onResume();
	}

	/**
	 * ScaleGestureDetector reports the ratio since the previous scale event, so each frame applies
	 * only the latest step.
	 */
	public boolean onScale(ScaleGestureDetector detector)
	{
		touchInfo.scale = detector.getScaleFactor();
		if (listener != null)
			listener.onUpdateMapMode(touchInfo.getState());
		return true;
	}

	/**
	 * Scale 0 means no pinch to onDrawFrame, so the first frame does not apply a stale factor.
	 */
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		touchInfo.isMultiTouch = true;
		touchInfo.scale = 0.0f;
		touchInfo.isScaling = true;
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector)
	{
		touchInfo.isScaling = false;
	}

	/**
	 * Stores the size in app for other code, resizes the native view and switches to render mode
	 * 1.
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		app.m_nMapWidth = width;
		app.m_nMapHeight = height;

		NativeNavi.nativeMapViewSize(mapHandle, width, height);
		setRenderMode(1);
	}

	/**
	 * GL objects are created on the renderer thread, then the camera is reset to a centered,
	 * untilted, north-up view at the level stored in app.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		nativeMapCreateGL(mapHandle);
		AMapPositionManager.loadCurrentLocation();
		AMapPositionManager.getCurrentLonX();
		AMapPositionManager.getCurrentLatY();
		NativeNavi.nativeSetMapCenter(mapHandle, 0.5f, 0.5f);
		
		NativeNavi.nativeMapSetViewAngle(mapHandle, 0.0f);
		NativeNavi.nativeMapSetViewTilt(mapHandle, 0.0f);
		float level = app.getViewLevel(mapHandle);
		nativeMapSetViewLevel(mapHandle, level);
	}

	/**
	 * In render mode 0 it only yields 1 ms. Otherwise it sleeps the rest of the frame interval,
	 * never less than 10 ms: with 40 ms and 15 ms elapsed it sleeps 25, and with 50 elapsed it
	 * sleeps 10. FPS is averaged over windows longer than a second using integer division, e.g. 26
	 * frames in 1040 ms gives 40 ms per frame, 25 fps. The window then restarts.
	 */
	public void onSwapEnd(int flag)
	{
		if (pendingReadyFrames > 0)
		{
			pendingReadyFrames--;
			if (pendingReadyFrames <= 0 && listener != null)
				listener.onMapReady();
		}

		if (this.getRenderMode() == 0)
		{
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}	
			return;
		}
		
		if (lastSwapTime == 0)
		{
			try
			{
				Thread.sleep(1);
			}
			catch (InterruptedException e1)
			{
				e1.printStackTrace();
			}
		}
		else
		{
			long sinceLastSwap = System.currentTimeMillis() - lastSwapTime;
			long wait = 10;	// 최소한 sleep을 해서 CPU 사용을 줄임

			if (sinceLastSwap < frameIntervalMs)
				wait = frameIntervalMs - sinceLastSwap;
			
			try
			{
				Thread.sleep(wait);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		long now = System.currentTimeMillis();
		lastSwapTime = now;
		
		if (frameCount == 0)
		{
			frameCount++;
			firstFrameTime = now;
		}
		else
		{
			frameCount++;
			lastFrameTime = now;

			long since = now - firstFrameTime;

			if (since > 1000)
			{
				this.currentFps = 1000.0f / (since / frameCount);
			
				if (listener != null)
					listener.onUpdateFps(currentFps, app.getViewLevel(mapHandle));
				frameCount = 0;
			}
		}
	}

	/**
	 * startTracking(0) marks only the first pointer; startTracking(1) marks both.
	 */
	private void startTracking(int num)
	{
		for (int i = 0; i <= num; ++i)
			tracking[i] = true;
	}

	/**
	 * stopTracking(1) clears only the second pointer; stopTracking(0) clears both.
	 */
	private void stopTracking(int num)
	{
		for (int i = num; i < tracking.length; ++i)
			tracking[i] = false;
	}

	/**
	 * Float.MAX_VALUE means no baseline; OnRotation captures one on its next call.
	 */
	private float lastViewAngle	= Float.MAX_VALUE;

	/**
	 * The first switch feeds the gesture analyser and pointer tracking. The scale and rotation
	 * detectors then run, and the state becomes 4 for two or more pointers or 3 for one. The
	 * second switch computes pan deltas, tilt and pointer handover. GestureDetector runs last so
	 * onFling sees the updated touch state. A release without a fling returns to state 0.
	 */
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean render = true;

		switch ((event.getAction() & MotionEvent.ACTION_MASK))
		{
			case MotionEvent.ACTION_DOWN :
			{				
				startTracking(0);
				gestureAnalyser.trackGesture(event);
			}
			break;
				
			case MotionEvent.ACTION_POINTER_DOWN :
			{
				startTracking(1);
				gestureAnalyser.trackGesture(event);
			}
			break;
				
			case MotionEvent.ACTION_POINTER_UP :
			{
				if (tracking[1])
				{
					ignoreSignal(gestureAnalyser.getGesture(event));
				}
				
				stopTracking(1);
				gestureAnalyser.untrackGesture();
			}
			break;
			
			case MotionEvent.ACTION_UP :
			{
				if (tracking[0])
				{
					ignoreSignal(gestureAnalyser.getGesture(event));
				}
				
				stopTracking(0);
				gestureAnalyser.untrackGesture();
			}
			break;
				
			default :
				break;
		}
		
		int count = event.getPointerCount();
		// Only two pointers are considered; a third adds nothing.
		if(count > 2) count = 2;
		
		this.scaleDetector.onTouchEvent(event);
		this.rotationDetector.onTouchEvent(event);
		
		event.getActionIndex();
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		
		if (count > 1)
		{
			touchInfo.isMultiTouch = true;
			touchInfo.setState(4);
			// Reloaded on each multi-touch event so tilt changes start from the engine's actual
			// tilt.
			TiltValue = nativeMapGetViewTilt(mapHandle);
		}
		else
		{
			touchInfo.isMultiTouch = false;
			touchInfo.setState(3);
		}
		
		//drag시작 터치 이동 중 터치 종료 
		switch (action)
		{
			case MotionEvent.ACTION_DOWN :
				{
					skipFling = false;
					mapAnimation.Reset();
					animationInfo.Reset();

					touchInfo.resetFling();
					setRenderMode(0);

					touchInfo.mTouchPrvPos[0].x = event.getX();
					touchInfo.mTouchPrvPos[0].y = event.getY();
					touchInfo.mActivePointerID = event.getPointerId(0);
					touchInfo.mTouchPrvPos[0].x = event.getX();
					touchInfo.mTouchPrvPos[0].y = event.getY();
				}
				break;
					
			case MotionEvent.ACTION_MOVE:
				{					

					int		activePointIndex	= event.findPointerIndex(touchInfo.mActivePointerID);
					float	x					= event.getX(activePointIndex);
					float	y					= event.getY(activePointIndex);
					float	rawY				= event.getRawY();
					
					touchInfo.x = 0;
					touchInfo.y = 0;

					// When locked, a vertical two-finger drag changes tilt in steps of 4 per event
					// that moves more than 2 px. Downward lowers it and upward raises it, clamped
					// to 0..60: tilt 58 moved up becomes 62, then 60. Pan and scale are zeroed so
					// the map does not also move.
					if(twoTouchLocked)
					{
						touchInfo.resetValue();

						if( rawY > lastRawY)
						{	
							if(Math.abs(lastRawY - rawY) > 2)
							{
								TiltValue -= 4;
								
								if(TiltValue < 0)
									TiltValue = 0;
								nativeMapSetViewTilt(mapHandle, TiltValue);
							}	
							
						}
						else
						{
							if(Math.abs(lastRawY - rawY) > 2)
							{
								TiltValue += 4;
								if(TiltValue > 60)
									TiltValue = 60;
								nativeMapSetViewTilt(mapHandle, TiltValue);
							}
						}
					}
					else
					{
						// Pan delta relative to the previous event of the active pointer.
						float dx = x - touchInfo.mTouchPrvPos[0].x;
						float dy = y - touchInfo.mTouchPrvPos[0].y;

						touchInfo.x = dx;
						touchInfo.y = dy;
					}
					touchInfo.mTouchPrvPos[0].x = x;
					touchInfo.mTouchPrvPos[0].y = y;
					
					if(touchInfo.isMultiTouch)
					{
						if( tracking[1] )
						{
							// Codes 21 and 22 lock two-finger tilt unless a rotation already moved
							// the map. The listener and onMapLevelInOut run only on the transition
							// into the lock. Codes 25 and 26 mark movement, which prevents
							// locking. Codes 11 to 14 only suppress panning.
							int gst = gestureAnalyser.getGesture(event);
							switch (gst)
							{
								case 21:
									if ( gestureMoved )  twoTouchLocked = false;
									else
									{
										if ( listener != null && twoTouchLocked == false )
										{
											listener.onUpdateTwoTouchUp(true);
											onMapLevelInOut(app.getViewLevel(mapHandle));
										}
										twoTouchLocked = true;
									}
									break;
								case 22:
									if ( gestureMoved )  twoTouchLocked = false;
									else
									{
										if ( listener != null && twoTouchLocked == false )
										{
											listener.onUpdateTwoTouchUp(true);
											onMapLevelInOut(app.getViewLevel(mapHandle));
										}
										twoTouchLocked = true;
									}
									break;
								case 25:
								case 26:
									touchInfo.x = 0;
									touchInfo.y = 0;
									if (!twoTouchLocked)
										gestureMoved = true;
									break;
								case 11:
								case 12:
								case 13:
								case 14:
									touchInfo.x = 0;
									touchInfo.y = 0;
									break;
							}
						}
						lastRawY = rawY;
					}
				}
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				{
					touchInfo.mActivePointerID = -1;
					touchInfo.mSubPointerID = -1;
					setRenderMode(1);

					touchInfo.x = 0;
					touchInfo.y = 0;
					render = false;
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				{
					// When the active pointer lifts, the other of the first two indices takes
					// over, and its position becomes the new reference so the next move does not
					// jump.
					int pointIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					int pointId = event.getPointerId(pointIndex);
							
					if (pointId == touchInfo.mActivePointerID)
					{
						int	newPointIndex = pointIndex == 0 ? 1 : 0;
						touchInfo.mTouchPrvPos[0].x = event.getX(newPointIndex);
						touchInfo.mTouchPrvPos[0].y = event.getY(newPointIndex);
						touchInfo.mActivePointerID = event.getPointerId(newPointIndex);
					}
					touchInfo.mSubPointerID = -1;
					
					// An unlocked two-finger gesture reports its end and reapplies the stored
					// level, which may restore a mode saved by onMapLevelInOut.
					if(twoTouchLocked == false)
					{
						if ( listener != null )
						{
							listener.onUpdateTwoTouchUp(false);
							onMapLevelInOut(app.getViewLevel(mapHandle));
						}
					}
					twoTouchLocked = false;
					gestureMoved = false;
					// Makes onFling ignore one qualifying fling after two-finger use.
					skipFling = true;
					lastViewAngle = Float.MAX_VALUE;
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				{
					// Each pointer other than the active one reports its midpoint with the active
					// pointer's last position; with several extra pointers the last one wins.
					for (int i=0; i<event.getPointerCount(); ++i)
					{
						if (touchInfo.mActivePointerID != event.getPointerId(i))
						{
							touchInfo.mSubPointerID = event.getPointerId(i);
							int index = event.findPointerIndex(touchInfo.mSubPointerID);
							float x = (event.getX(index) + touchInfo.mTouchPrvPos[0].x) / 2.0f;
							float y = (event.getY(index) + touchInfo.mTouchPrvPos[0].y) / 2.0f;
							if (listener != null)
								listener.onUpdateTwoTouchCenter(x, y);
						}
					}
					
					rotationDetector.getAngle();
					lastViewAngle = Float.MAX_VALUE;
				}
				break;
		}

		gestureDetector.onTouchEvent(event);

		// A release that did not start a fling ends interaction at state 0 and stores a changed
		// level once.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			if (touchInfo.isFling == false)
			{
				touchInfo.setState(0);
				float level = nativeMapGetViewLevel(mapHandle);
				float oldLevel = app.getViewLevel(mapHandle);
				if( level!=oldLevel )	app.setViewLevel( mapHandle, level );
			}
		}
		
		if (render == true)
			requestRender();

		return true;
	}
	/**
	 * Codes used: 0 idle, 1 fling, 3 one-finger touch and 4 multi-touch, set per event; 5
	 * programmatic move; 2 switches to render mode 1 and allows center changes. It uses the outer
	 * view's render mode and listener.
	 */
	public class TouchInfo
	{
		private int		state;

		public boolean	isMultiTouch;
		public boolean	isFling;
		public boolean	isScaling;
		public float	x;
		public float	y;
		public float	rotate;
		public float	scale;
		public float	flingx;
		public float	flingy;
		public float	velox;
		public float	veloy;
		public int		flingCount;
		public float	deceleration;
		public PointF	mTouchPrvPos[];
		public PointF	mTouchNowPos[];
		public PointF	mTouchPrvCenter;
		public float	mLastAngle;
		public int		mActivePointerID;
		public int		mSubPointerID;
		public int		mTouchPrvCount;
		public int		mTouchNowCount;

		TouchInfo( )
		{
			state					= 0;
			isMultiTouch			= false;
			isFling					= false;
			isScaling				= false;
			x						= 0.0f;
			y 						= 0.0f;
			rotate					= 0.0f;
			scale					= 0.0f;
			flingx					= 0.0f;
			flingy					= 0.0f;
			velox					= 0.0f;
			veloy					= 0.0f;
			flingCount				= 0;
			deceleration			= 0.05f;
			mTouchPrvPos			= new PointF[2];
			mTouchNowPos			= new PointF[2];
			mTouchPrvCenter			= new PointF();
			mLastAngle				= Float.MIN_VALUE;
			mActivePointerID		= -1;
			mSubPointerID			= -1;
			mTouchPrvCount			= 0;
			mTouchNowCount			= 0;

			for (int i = 0; i < 2; ++i)
			{
				mTouchPrvPos[i]		= new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
				mTouchNowPos[i]		= new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
			}
			mTouchPrvCenter.set(Float.MIN_VALUE, Float.MIN_VALUE);
		}

		public int getState()
		{
			return state;
		}

		/**
		 * Runs once per frame in state 1. Multi-touch cancels it. Otherwise x and y move 5% toward
		 * flingx and flingy each frame. The count rises after the check, so with fps 78 the fling
		 * stops on the 80th call.
		 */
		public void makeNextFling()
		{
			if (isMultiTouch)
			{
				flingCount = 0;
				return;
			}
			if (isFling == true)
			{
				x += (flingx - x) * deceleration;
				y += (flingy - y) * deceleration;
				velox = 0;
				veloy = 0;
				
				if (flingCount > fps)
				{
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
		 * Clears velocity and count only if a fling was active, and always clears the fling and
		 * scaling flags.
		 */
		public void resetFling()
		{
			if (isFling == true)
			{
				velox = 0;
				veloy = 0;
				flingCount = 0;			
			}

			isFling = false;
			isScaling = false;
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
		 * States 3 and 4 switch to render mode 0 and state 2 to render mode 1. Entering state 3
		 * fires onUpdateFirstMapTouch every time, including every one-finger touch event. Every
		 * state except 5 is reported through onUpdateMapMode.
		 */
		public void setState(int state)
		{
			if (state == 3 || state == 4)
				setRenderMode(0);
			else if (state == 2)
				setRenderMode(1);

			if (state == 3 || (this.state == 5 && state == 3))
			{
				firstTouchReported = true;
				if (listener != null)
					listener.onUpdateFirstMapTouch();
			}
			
			this.state = state;
			
			if (state != 5 && listener != null)
				listener.onUpdateMapMode(touchInfo.getState());
		
		}
	}

    private void ignoreSignal(int gesture)
    {
    }
    

	public interface OnFatosMapListener {
		void onUpdateFirstMapTouch();
		void onUpdateMapMode(int state);
		void onUpdateMapAngle(float angle);
		void onUpdatePickerInfo(String poi, int id, int itemID);
		void onUpdateFps(float fps, float level);
		void onMapReady();
		void onUpdateTwoTouchCenter(float x, float y);
		void onUpdateTwoTouchUp(boolean up);
	}

	public void setOnFatosMapListener(OnFatosMapListener onFatosMapListener)
	{
		this.listener = onFatosMapListener;
	}

	/**
	 * Codes 0 to 2 pass through to the native engine; anything else is ignored.
	 */
	public void setMapViewMode(int mode)
	{
		switch (mode)
		{
			case 0:	// 3D
				nativeMapSetViewMode(mapHandle, 0);
				break;
			case 1:	// N
				nativeMapSetViewMode(mapHandle, 1);
				break;
			case 2:	// H
				nativeMapSetViewMode(mapHandle, 2);
				break;
			default:
				break;
		}
	}
	/**
	 * One shared target object is reused by every camera move; touch-down and finished animations
	 * reset it.
	 */
	private MapAnimation animationInfo = new MapAnimation();
	
	/**
	 * With POI viewing enabled it enters state 5 and clears pending messages before applying the
	 * new info. After 100 ms it reports a two-touch center of (0, 0) and two-touch up, on a
	 * Handler bound to the calling thread's looper.
	 */
	public void setAniInfo(MapAnimation newInfo)
	{
		touchInfo.getState();
		
		if (app.m_bViewPoiPosition)
		{
			touchInfo.setState(5);
			
			handler.removeCallbacks(moveCurPosRunnable);
			
			handler.removeCallbacksAndMessages(null);
		}
		
		if (mapAnimation != null)
		{
			mapAnimation.setAnimationInfo(mapHandle, newInfo);
		}
		
		if (app.m_bViewPoiPosition)
		{
			Handler handler = new Handler();
			Runnable runnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (FatosautoSubMapVol2.this.listener != null)
					{
						FatosautoSubMapVol2.this.listener.onUpdateTwoTouchCenter(0.0f, 0.0f);
						FatosautoSubMapVol2.this.listener.onUpdateTwoTouchUp(true);
					}
				}
			};
			handler.postDelayed(runnable, 100);
		}
	}
	/**
	 * Duration passed to the onMapLevelInOut transitions; restoring mode 2 uses 0 for tilt
	 * instead.
	 */
	private int animationDuration = 2;
	
	/**
	 * Order matters. EGL settings precede setRenderer. The handle is created first and published
	 * on the application class, because FatosMapAnimation and native initialisation need it. The
	 * native map gets the display and the external storage path. The detectors are ready before
	 * any touch, and state 0 is set last.
	 */
	private void initMap(Context context)
	{
		setEGLContextClientVersion(2);
		applyEglConfig();
		
		flingThresholdX = 3000;
		flingThresholdY = 3000;
		long int32h = nativeCreateMapHandle(0);
		ANaviApplication.m_MapautoSubMap = int32h;
		this.mapHandle = int32h;
		mapAnimation = new FatosMapAnimation(mapHandle,app);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		
		NativeNavi.nativeMapInitialize(mapHandle, display, Environment.getExternalStorageDirectory().getAbsolutePath());
		gestureDetector = new GestureDetector(context, this);
		scaleDetector = new ScaleGestureDetector(context, this);
		rotationDetector = new RotationGestureDetector(this);
		gestureAnalyser = new FatosMapGestureAnalyser(context);
		NativeNavi.nativeMapSetVisible(mapHandle, visibleLayerIds, visibleLayerFlags);
		app.setMainMapOption(true, true, true, false);

		setRenderer(this);
		setRenderMode(0);

		touchInfo.setState(0);
	}
	
	/**
	 * The native call takes arrays, so one pin becomes one-element arrays.
	 */
	public void setPinImg(double lon,double lat, int pinId)
	{
		double int64PosX[] = new double[1];
		double int64PosY[] = new double[1];
		int  int32PinID[] = new int[1];
		int32PinID[0] = pinId;
		int64PosX[0] = lon;
		int64PosY[0] = lat;

		NativeNavi.nativeMapSetPinPos(mapHandle, int32PinID, int64PosX, int64PosY);
	}
	
	/**
	 * Accepts 1..60 only; the interval uses integer division, so 30 fps gives 33 ms. It also
	 * shortens or lengthens flings through makeNextFling.
	 */
	public boolean setFps(int t)
	{
		if (t > 0 && t <= 60)
		{
			fps = t;
			frameIntervalMs = 1000 / fps;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Written by onMapLevelInOut when it forces mode 1; read back there or in mapMoveCurPos, which
	 * also clears modeSaved.
	 */
	private float savedTilt		= 0;
	private int savedMapMode	= 1;

	private boolean modeSaved	= false;
	
	/**
	 * Re-aims angle and tilt for app's current mode using the live heading inverted as 360 minus
	 * angle. The center changes only in state 2.
	 */
	public void setMapMode()
	{			
		int state = touchInfo.getState();
		switch (app.m_nCurMapMode) 
		{
		case 0:	// 3D
			{
				if(state ==2)
					animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2 );
				
				animationInfo.setAngle(360 - AMapPositionManager.getCurAngle(), 2);
				animationInfo.setTilt(60.0f, 2);
				mapAnimation.setAnimationInfo(mapHandle, animationInfo);
			}
			break;
		case 1: // N
			{
				if(state ==2)
					animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f,  2);
				
				animationInfo.setAngle(0.0f, 2);
				animationInfo.setTilt(0.0f, 2);
				mapAnimation.setAnimationInfo(mapHandle, animationInfo);
			}
			break;
		case 2: // H
			{				
				if(state ==2)
					animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, 2);
				
				animationInfo.setAngle(360 - AMapPositionManager.getCurAngle(), 2);
				animationInfo.setTilt(0.0f, 2);
				mapAnimation.setAnimationInfo(mapHandle, animationInfo);
			}
			break;
		}
	}
}
