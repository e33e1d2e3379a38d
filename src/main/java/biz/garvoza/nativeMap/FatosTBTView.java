/*
 * Provides a turn-by-turn map view that owns one native map handle and renders it on a GL surface.
 * The constructors create and initialize the handle before the renderer is attached, so the
 * surface callbacks always get a live handle. After that, GL setup, resizing and drawing each go
 * to the native map. onSwapEnd sleeps after each swapped frame to hold the rate near the fps set
 * through setFps, and onDestroy releases the handle.
 */
package biz.garvoza.nativeMap;

import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.WindowManager;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FatosTBTView extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer {

	/**
	 * Native handle from nativeCreateMapHandle(1), shared by every callback; 0 means none or
	 * already destroyed.
	 */
	private long mapHandle = 0;

	private int fps = 30;
	/**
	 * Frame period in milliseconds, kept equal to 1000/fps by setFps; 1000/30 truncates to 33.
	 */
	private long frameIntervalMs = 33;
	/**
	 * Time of the last paced swap; 0 until the first one, and the first swap only sleeps 1 ms.
	 */
	private long lastSwapTime = 0;

	public FatosTBTView(Context context) {
		super(context);
		initMap(context);
	}

	public FatosTBTView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMap(context);
    }	

	public int getFps()
	{
		return this.fps;
	}

	public void onDestroy()
	{
		// The native handle is only released while NaviInterface reports it is initialized; the
		// field is cleared either way, so a second call does nothing.
		if( mapHandle != 0 && NaviInterface.IsInitialize() ) {
			NativeNavi.nativeMapDestroyGL(mapHandle);
			NativeNavi.nativeDestroyMapHandle(mapHandle);
		}
		mapHandle = 0;
	}

	public void onDrawFrame(GL10 gl) 
	{
		// Draws with gesture state 0 and zero offset, rotation and scale, because this view takes
		// no touch input.
		NativeNavi.nativeMapUpdateRender(mapHandle, 0, 0f,0f,0f,0f);

	}

	public void onMemoryWarnning()
	{
		NativeNavi.nativeMapMemoryWarning(mapHandle);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		NativeNavi.nativeMapViewSize(mapHandle, width, height);

    	// Re-centres the map at the middle of the new surface on each resize.
    	NativeNavi.nativeSetMapCenter(mapHandle, 0.5f, 0.5f);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		NativeNavi.nativeMapCreateGL(mapHandle);
		NativeNavi.nativeMapSetViewAngle(mapHandle, 0);
		NativeNavi.nativeMapSetViewTilt(mapHandle, 0);
		NativeNavi.nativeMapSetViewLevel(mapHandle, 1200);
	}

	public void onSwapEnd(int a)
	{
		if( lastSwapTime == 0 ) {
			try { Thread.sleep(1); } catch (InterruptedException e) { }
		} else {
			// Sleeps for whatever is left of the frame period. At 33 ms, if 20 ms have passed it
			// sleeps 13 ms; if 40 ms have passed it still sleeps 1 ms.
			long tick = System.currentTimeMillis() - lastSwapTime;
			if( tick < frameIntervalMs ) tick = frameIntervalMs - tick;
			else tick = 1;
			try { Thread.sleep(tick); } catch (InterruptedException e) { }
		}
		lastSwapTime = System.currentTimeMillis();
	}

	private void initMap(Context context)
	{
		setEGLContextClientVersion(2);

		// The handle has to exist before setRenderer, because the renderer callbacks pass it
		// straight to the native map.
		mapHandle = NativeNavi.nativeCreateMapHandle(1);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		NativeNavi.nativeMapInitialize(mapHandle, wm.getDefaultDisplay(), Environment.getExternalStorageDirectory().getAbsolutePath());
		setRenderer(this);
		setRenderMode(1);
	}

	public boolean setFps(int fps)
	{
		// Accepts 1 to 60 and returns false otherwise, leaving the old rate in place; 60 gives a
		// 16 ms period.
		if( fps <= 0 || fps > 60 ) return false;

		this.fps = fps;
		frameIntervalMs = 1000/fps;
		return true;
	}
}
