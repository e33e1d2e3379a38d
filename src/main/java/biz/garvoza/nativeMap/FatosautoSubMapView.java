/*
 * Draws a navigation map through a native map handle held in a static application field, and turns
 * touch input into pan, fling, pinch-zoom and two-finger tilt commands for it. Touch callbacks
 * write per-gesture deltas and a state code into the shared TouchInfo object. Each onDrawFrame
 * reads those deltas, advances any fling or level animation and passes the result to
 * nativeMapUpdateRender. onSwapEnd paces frames to the configured fps and reports readiness to the
 * listener after two swaps. initialize must run before rendering, because it creates the native
 * handle that every other call uses.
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

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Serves as its own renderer and gesture listener, so the detectors and the render loop all feed
 * the same TouchInfo and native handle.
 */
public class FatosautoSubMapView extends FatosGLSurfaceView implements FatosGLSurfaceView.Renderer,
        GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
        RotationGestureDetector.OnRotationGestureListener {
    public static final String TAG = "AMAP";
    /**
     * Index 0 is set while a first pointer is down and index 1 while a second is; onTouchEvent
     * only asks the gesture analyser for a result on release when the matching flag is set.
     */
    protected boolean[] tracking = new boolean[]{false, false};

    /**
     * True while a two-finger vertical drag is steering the tilt rather than panning; cleared when
     * a pointer lifts.
     */
    private boolean twoTouchHeld = false;
    /**
     * Set once a code 25 or 26 gesture is seen outside tilt mode; it then keeps codes 21 and 22
     * from entering tilt mode until a pointer lifts.
     */
    private boolean gestureFinished = false;

    private int fps = 30;
    /**
     * Kept equal to 1000 / fps by setFps, so 30 fps gives 33 ms.
     */
    private long frameIntervalMs = 33;
    /**
     * Zero means no paced swap has been timed yet, so onSwapEnd sleeps only 1 ms on the first one.
     */
    private long lastSwapTime = 0;

    private Handler handler = null;
    private TouchInfo touchInfo = null;

    private OnFatosMapListener mapListener = null;

    /**
     * Paired index by index with layerVisibility when passed to nativeMapSetVisible, so both
     * arrays must stay the same length and order.
     */
    private int[] layerIds = {7, 0, 1, 5, 6, 3, 2, 4, 11, 12};
    private boolean[] layerVisibility = {true, false, false, true, true, false, false, false, false, false};
    /**
     * Filled in initialize as parallel arrays: each base layer id sits at the same index as its
     * visibility flag.
     */
    private int[] baseLayerIds = new int[6];
    private boolean[] baseLayerVisible = new boolean[6];

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    private RotationGestureDetector rotationDetector;
    private FatosMapGestureAnalyser gestureAnalyser;
    private FatosMapAnimation mapAnimation = null;

    /**
     * Counts down once per swap, and onMapReady fires on the swap that brings it to zero, which is
     * the second swap.
     */
    private int framesUntilReady = 2;
    /**
     * Working tilt in degrees for the two-finger drag, seeded from the native map whenever two
     * pointers are down.
     */
    private float viewTilt = 0.0f;
    /**
     * Raw screen Y of the previous multi-touch move, compared with the current one to pick the
     * tilt direction.
     */
    private float lastRawY = 0.0f;
    private ANaviApplication naviApp;

    public FatosautoSubMapView(Context context) {
        super(context);
        handler = new Handler();
        touchInfo = new TouchInfo();
        // The application context must be an ANaviApplication, because the cast fails for any
        // other type.
        naviApp = (ANaviApplication) context.getApplicationContext();
        initialize(context);
    }

    public FatosautoSubMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler();
        touchInfo = new TouchInfo();
        naviApp = (ANaviApplication) context.getApplicationContext();
        initialize(context);
    }

    public int getFps() {
        return fps;
    }

    private void handleGesture(int gestureType) {
    }

    /**
     * Cancels queued handler work and the running animation, so nothing from before moves the map
     * after a zoom ends.
     */
    public void onCustomZoomInOutEnd(boolean bZoomIn) {
        handler.removeCallbacks(moveCurPosTask);
        handler.removeCallbacksAndMessages(null);
        mapAnimation.Reset();
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
    }

    @Override
    public void onDestroy() {
        // Clears the shared handle, so later native calls made through this class get 0 instead of
        // the destroyed map.
        ANaviApplication.m_MapautoSubMap = 0;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The state is read once at the top, so the fling step and the level sync below act on the
        // state this frame started with, even if a callback changes it.
        int state = touchInfo.getState();

        if (state == 1) {
            touchInfo.makeNextFling();
        }

        // Every code except 4 (multi-touch) re-applies the level stored in the application when
        // the native level differs from it. This stops the native map from keeping a level the app
        // did not record, outside of a pinch.
        if (state == 0
                || state == 2
                || state == 3
                || state == 1) {
            if (NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapautoSubMap)
                    != naviApp.getViewLevel(ANaviApplication.m_MapautoSubMap)) {
                NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapautoSubMap,
                        naviApp.getViewLevel(ANaviApplication.m_MapautoSubMap));
                animationInfo.Reset();
            }
        }

        // Animation result 4 ends the animation and returns touch to state 0. Result 5 only drops
        // the queued animation info while a touch state is active, a route exists and GPS is
        // valid.
        if (mapAnimation != null) {
            int animResult = mapAnimation.Animate(System.currentTimeMillis());
            if (animResult == 4) {
                touchInfo.setState(0);
                animationInfo.Reset();
            } else if (animResult == 5) {
                if (touchInfo.getState() != 0
                        && NativeNavi.nativeIsRoute()
                        && AMapPositionManager.isVaildGPS()) {
                    animationInfo.Reset();
                }
            }
        }

        float frameScale;
        // The pinch factor is taken and zeroed under the same lock that onScale writes under, so
        // each factor is applied to exactly one frame. A value of 0 means no scaling this frame.
        synchronized (touchInfo) {
            frameScale = touchInfo.scale;
            touchInfo.scale = 0.0f;
        }

        // Pan deltas x and y are relative to the previous frame, so they are applied once per
        // frame.
        NativeNavi.nativeMapUpdateRender(ANaviApplication.m_MapautoSubMap, touchInfo.getState(),
                touchInfo.x, touchInfo.y, touchInfo.rotate, frameScale);

        // After a pinch changes the native level, it is copied back to the application. Without
        // this, the check at the top of the next frame would snap the zoom back.
        if (frameScale != 0.0f) {
            naviApp.setViewLevel(ANaviApplication.m_MapautoSubMap,
                    NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapautoSubMap));
        }

        // Ends a fling once makeNextFling has cleared isFling, returning to state 0 and saving any
        // level change the fling made.
        if (state == 1) {
            if (!touchInfo.isFling) {
                touchInfo.setState(0);
                float viewLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapautoSubMap);
                if (viewLevel != naviApp.getViewLevel(ANaviApplication.m_MapautoSubMap)) {
                    naviApp.setViewLevel(ANaviApplication.m_MapautoSubMap, viewLevel);
                }
            }
        }

    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // A fling reported while two fingers are down is ignored, so a pinch never turns into a
        // pan.
        if (touchInfo.isMultiTouch) {
            touchInfo.isFling = false;
            return false;
        }
        // Only a release faster than 5000 pixels per second on either axis starts a fling; slower
        // ones clear any fling state and return false.
        if (Math.abs(velocityX) > 5000.0f || Math.abs(velocityY) > 5000.0f) {
            // skipFling is set when a second finger lifts, so the first fast release after a pinch
            // is swallowed once.
            if (this.skipFling) {
                this.skipFling = false;
            } else if (!touchInfo.isFling) {
                Math.abs(velocityX);
                Math.abs(velocityY);
                touchInfo.isFling = true;
                touchInfo.flingCount = 0;
                touchInfo.setState(1);
                // The first fling step is a quarter of the whole drag: a drag from x 100 to x 500
                // starts the fling at 100 pixels per frame, which makeNextFling then decays.
                touchInfo.x = (e2.getX() - e1.getX()) / 4.0f;
                touchInfo.y = (e2.getY() - e1.getY()) / 4.0f;
                touchInfo.velox = 0.0f;
                touchInfo.veloy = 0.0f;
            }
            return true;
        }
        touchInfo.isFling = false;
        touchInfo.flingCount = 0;
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
    }

    /**
     * Builds a level animation from the current native level to targetLevel. Crossing above 13
     * flattens the view, and dropping back restores the view saved when it crossed.
     */
    public void onMapLevelInOut(float targetLevel) {
        handler.removeCallbacks(moveCurPosTask);
        handler.removeCallbacksAndMessages(null);
        mapAnimation.Reset();
        int state = touchInfo.getState();

        if (targetLevel > 13.0f) {
            // The mode and tilt are saved only on the first crossing above 13, so repeated zooms
            // above 13 keep the original values to restore.
            if (!levelZoomActive) {
                savedMapMode = naviApp.m_nCurMapMode;
                levelZoomActive = true;
                NativeNavi.nativeMapGetViewAngle(ANaviApplication.m_MapautoSubMap);
                savedTilt = NativeNavi.nativeMapGetViewTilt(ANaviApplication.m_MapautoSubMap);
            }

            // The screen center is moved only in touch state 2.
            if (state == 2) {
                animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, animationType);
            }

            animationInfo.setAngle(0.0f, animationType);
            animationInfo.setTilt(0.0f, animationType);
        } else if (levelZoomActive) {
            // restore the view that was active before zooming in past level 13
            int mode = savedMapMode;
            // Modes 2 and 0 put the center at 0.77 of the height, and mode 1 at 0.5. Only mode 0
            // returns to the saved tilt; the others end at tilt 0.
            if (mode == 2) {
                if (state == 2) {
                    animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationType);
                }
                // Unlike the other setters here, this one passes animation type 0 rather than
                // animationType.
                animationInfo.setTilt(0.0f, 0);
            } else if (mode == 1) {
                if (state == 2) {
                    animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.5f, animationType);
                }
                animationInfo.setTilt(0.0f, animationType);
            } else if (mode == 0) {
                if (state == 2) {
                    animationInfo.setCenter(ANaviApplication.m_fScreenX, 0.77f, animationType);
                }
                animationInfo.setTilt(savedTilt, animationType);
            }
            levelZoomActive = false;
        }

        // The level step always uses animation type 5 and starts from the native level at the
        // moment of the call.
        animationInfo.setLevel(NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapautoSubMap),
                targetLevel, 5);
        mapAnimation.setAnimationInfo(ANaviApplication.m_MapautoSubMap, animationInfo);
    }

    @Override
    public void onMemoryWarnning() {
        NativeNavi.nativeMapMemoryWarning(ANaviApplication.m_MapautoSubMap);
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
        touchInfo.isMultiTouch = true;
        // Writes the factor under the lock that onDrawFrame uses to consume and zero it.
        synchronized (touchInfo) {
            touchInfo.scale = detector.getScaleFactor();
        }
        if (mapListener != null) {
            mapListener.onUpdateMapMode(touchInfo.getState());
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        // A new pinch starts with no pending factor, so nothing left over from the last pinch is
        // applied.
        touchInfo.isMultiTouch = true;
        touchInfo.scale = 0.0f;
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        touchInfo.scale = 0.0f;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Hands the new surface size to the native map so its projection matches the view.
        NativeNavi.nativeMapViewSize(ANaviApplication.m_MapautoSubMap, w, h);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Creates the GL resources, then centers the map on the current location. It then resets
        // the center, angle and tilt and sets level 17.5.
        NativeNavi.nativeMapCreateGL(ANaviApplication.m_MapautoSubMap);
        AMapPositionManager.loadCurrentLocation();
        double currentLonX = AMapPositionManager.getCurrentLonX();
        double currentLatY = AMapPositionManager.getCurrentLatY();
        NativeNavi.nativeMapSetPosWGS84(ANaviApplication.m_MapautoSubMap, currentLonX, currentLatY);

        NativeNavi.nativeSetMapCenter(ANaviApplication.m_MapautoSubMap, 0.5f, 0.5f);
        NativeNavi.nativeMapSetViewAngle(ANaviApplication.m_MapautoSubMap, 0.0f);
        NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapautoSubMap, 0.0f);
        NativeNavi.nativeMapSetViewLevel(ANaviApplication.m_MapautoSubMap, 17.5f);
    }

    @Override
    public void onSwapEnd(int swapResult) {
        // Counts only the first swaps; once framesUntilReady reaches 0 this block is skipped, so
        // onMapReady fires at most once per view.
        if (framesUntilReady > 0) {
            framesUntilReady = framesUntilReady - 1;
            if (framesUntilReady <= 0 && mapListener != null) {
                mapListener.onMapReady();
            }
        }

        // In render mode 0, set while a finger is down, each swap only yields for 1 ms and leaves
        // lastSwapTime unchanged.
        if (getRenderMode() == 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        } else if (lastSwapTime == 0) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } else {
            // throttle to the configured frame interval
            long elapsed = System.currentTimeMillis() - lastSwapTime;
            // Sleeps for the rest of the frame interval, or 5 ms if the frame already took longer.
            // With 33 ms, a 20 ms frame sleeps 13 ms and a 40 ms frame sleeps 5 ms.
            long interval = elapsed < frameIntervalMs ? frameIntervalMs - elapsed : 5L;
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Recorded after sleeping, so the next elapsed time measures only the work of the next
        // frame.
        lastSwapTime = System.currentTimeMillis();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean redraw = true;
        // Keeps the tracking flags and the gesture analyser in step with pointers going down and
        // up. A gesture is read on release only if its pointer was being tracked.
        int maskedAction = event.getAction() & MotionEvent.ACTION_MASK;
        if (maskedAction != MotionEvent.ACTION_DOWN) {
            if (maskedAction != MotionEvent.ACTION_UP) {
                if (maskedAction != MotionEvent.ACTION_POINTER_DOWN) {
                    if (maskedAction == MotionEvent.ACTION_POINTER_UP) {
                        if (tracking[1]) {
                            handleGesture(gestureAnalyser.getGesture(event));
                        }
                        stopTracking(1);
                        gestureAnalyser.untrackGesture();
                    }
                } else {
                    startTracking(1);
                    gestureAnalyser.trackGesture(event);
                }
            } else {
                if (tracking[0]) {
                    handleGesture(gestureAnalyser.getGesture(event));
                }
                stopTracking(0);
                gestureAnalyser.untrackGesture();
            }
        } else {
            startTracking(0);
            gestureAnalyser.trackGesture(event);
        }

        int pointerIndex;
        int pointerCount = event.getPointerCount();
        // Only whether more than one pointer is down matters below, so counts above two are
        // treated as two.
        if (pointerCount > 2) {
            pointerCount = 2;
        }

        // The scale and rotation detectors see every event before the pan and tilt logic, so
        // onScale can set the multi-touch flag first.
        scaleDetector.onTouchEvent(event);
        rotationDetector.onTouchEvent(event);

        event.getActionIndex();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        // Every event re-derives the touch state from the pointer count: 4 for two or more
        // pointers, 3 for one. With one pointer, setState also switches to render mode 0.
        if (pointerCount > 1) {
            touchInfo.isMultiTouch = true;
            touchInfo.setState(4);
            viewTilt = NativeNavi.nativeMapGetViewTilt(ANaviApplication.m_MapautoSubMap);
        } else {
            touchInfo.isMultiTouch = false;
            touchInfo.setState(3);
        }

        // A new first touch stops any animation and fling, clears skipFling and records the anchor
        // point and pointer id for later move deltas.
        if (action == MotionEvent.ACTION_DOWN) {
            skipFling = false;
            mapAnimation.Reset();
            animationInfo.Reset();
            touchInfo.resetFling();
            setRenderMode(0);
            touchInfo.mTouchPrvPos[0].x = event.getX();
            touchInfo.mTouchPrvPos[0].y = event.getY();
            touchInfo.mActivePointerID = event.getPointerId(0);
            event.getX();
            event.getY();
        } else if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_UP) {
            // On release the deltas are zeroed and render mode 1 restored, and no extra frame is
            // requested for the event.
            touchInfo.mActivePointerID = -1;
            touchInfo.mSubPointerID = -1;
            setRenderMode(1);
            touchInfo.x = 0.0f;
            touchInfo.y = 0.0f;
            redraw = false;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // For each pointer other than the primary, it is recorded as the secondary. The
            // midpoint between it and the primary's last position is sent to the listener, so with
            // three pointers the last one wins.
            pointerIndex = 0;
            while (pointerIndex < event.getPointerCount()) {
                if (touchInfo.mActivePointerID != event.getPointerId(pointerIndex)) {
                    touchInfo.mSubPointerID = event.getPointerId(pointerIndex);
                    int subIndex = event.findPointerIndex(touchInfo.mSubPointerID);
                    float cx = (event.getX(subIndex) + touchInfo.mTouchPrvPos[0].x) / 2.0f;
                    float cy = (event.getY(subIndex) + touchInfo.mTouchPrvPos[0].y) / 2.0f;
                    if (mapListener != null) {
                        mapListener.onUpdateTwoTouchCenter(cx, cy);
                    }
                }
                pointerIndex++;
            }
            rotationDetector.getAngle();
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            // If the primary finger lifts, the remaining finger at the other of indices 0 and 1
            // becomes primary and its position becomes the anchor. This keeps the next move delta
            // from jumping.
            pointerIndex = event.getActionIndex();
            if (event.getPointerId(pointerIndex) == touchInfo.mActivePointerID) {
                int newIndex = pointerIndex == 0 ? 1 : 0;
                touchInfo.mTouchPrvPos[0].x = event.getX(newIndex);
                touchInfo.mTouchPrvPos[0].y = event.getY(newIndex);
                touchInfo.mActivePointerID = event.getPointerId(newIndex);
            }
            touchInfo.mSubPointerID = -1;
            twoTouchHeld = false;
            gestureFinished = false;
            // Lifting one of two fingers sets skipFling, so the other finger's release does not
            // fling the map.
            this.skipFling = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Pan deltas come from the primary pointer only, measured against its position at the
            // previous move.
            int mainIndex = event.findPointerIndex(touchInfo.mActivePointerID);
            float moveX = event.getX(mainIndex);
            float moveY = event.getY(mainIndex);
            float rawY = event.getRawY();
            touchInfo.x = 0.0f;
            touchInfo.y = 0.0f;
            float deltaY;
            float absDelta;
            if (twoTouchHeld) {
                // vertical two-finger drag changes the tilt in 4 degree steps within 0..60
                touchInfo.resetValue();
                // Moving the finger down lowers the tilt and moving it up raises it, 4 degrees per
                // move of more than 2 pixels. At 20 degrees, a 5 pixel downward move gives 16.
                if (rawY > lastRawY) {
                    deltaY = lastRawY - rawY;
                    absDelta = Math.abs(deltaY);
                    if (absDelta > 2.0f) {
                        viewTilt = viewTilt - 4.0f;
                        if (viewTilt < 0.0f) {
                            viewTilt = 0.0f;
                        }
                        NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapautoSubMap, viewTilt);
                    }
                } else {
                    deltaY = lastRawY - rawY;
                    absDelta = Math.abs(deltaY);
                    if (absDelta > 2.0f) {
                        viewTilt = viewTilt + 4.0f;
                        if (viewTilt > 60.0f) {
                            viewTilt = 60.0f;
                        }
                        NativeNavi.nativeMapSetViewTilt(ANaviApplication.m_MapautoSubMap, viewTilt);
                    }
                }
            } else {
                // The pan delta is the move since the last event; at 100,100 then 110,95 it is dx
                // 10, dy -5.
                float dx = moveX - touchInfo.mTouchPrvPos[0].x;
                float dy = moveY - touchInfo.mTouchPrvPos[0].y;
                touchInfo.x = dx;
                touchInfo.y = dy;
            }
            // The anchor advances on every move, including while tilting, so pan deltas never add
            // up across events.
            touchInfo.mTouchPrvPos[0].x = moveX;
            touchInfo.mTouchPrvPos[0].y = moveY;
            // lastRawY is updated only during multi-touch, so a tilt drag compares against the
            // previous two-finger move.
            if (touchInfo.isMultiTouch) {
                if (tracking[1]) {
                    // gesture codes as reported by FatosMapGestureAnalyser
                    int gesture = gestureAnalyser.getGesture(event);
                    // Codes 21 and 22 enter tilt mode and notify the listener once on entry,
                    // unless gestureFinished blocks them. Codes 25, 26 and 11 to 14 cancel the pan
                    // delta for this move.
                    if (gesture != 21) {
                        if (gesture != 22) {
                            if (gesture != 25) {
                                if (gesture != 26) {
                                    switch (gesture) {
                                        case 11:
                                        case 12:
                                        case 13:
                                        case 14:
                                            touchInfo.x = 0.0f;
                                            touchInfo.y = 0.0f;
                                            break;
                                        default:
                                            break;
                                    }
                                } else {
                                    // While not tilting, code 26, like 25, marks the gesture
                                    // finished, which keeps tilt mode from starting until a
                                    // pointer lifts.
                                    touchInfo.x = 0.0f;
                                    touchInfo.y = 0.0f;
                                    if (!twoTouchHeld) {
                                        gestureFinished = true;
                                    }
                                }
                            } else {
                                touchInfo.x = 0.0f;
                                touchInfo.y = 0.0f;
                                if (!twoTouchHeld) {
                                    gestureFinished = true;
                                }
                            }
                        } else if (gestureFinished) {
                            twoTouchHeld = false;
                        } else {
                            if (mapListener != null && !twoTouchHeld) {
                                mapListener.onUpdateTwoTouchUp(true);
                            }
                            twoTouchHeld = true;
                        }
                    } else if (gestureFinished) {
                        twoTouchHeld = false;
                    } else {
                        if (mapListener != null && !twoTouchHeld) {
                            mapListener.onUpdateTwoTouchUp(true);
                        }
                        twoTouchHeld = true;
                    }
                }
                lastRawY = rawY;
            }
        }

        // The fling detector runs after the state changes above. An up event that flings sets
        // isFling before the check below, so the state stays 1 rather than returning to 0.
        gestureDetector.onTouchEvent(event);
        // A plain release returns to state 0 and saves any level change to the application; a
        // fling defers this to onDrawFrame.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (!touchInfo.isFling) {
                touchInfo.setState(0);
                float viewLevel = NativeNavi.nativeMapGetViewLevel(ANaviApplication.m_MapautoSubMap);
                if (viewLevel != naviApp.getViewLevel(ANaviApplication.m_MapautoSubMap)) {
                    naviApp.setViewLevel(ANaviApplication.m_MapautoSubMap, viewLevel);
                }
            }
        }

        // Any event except up or cancel asks for a new frame so the new deltas are drawn.
        if (redraw) {
            requestRender();
        }
        return true;
    }

    /**
     * Sets the base layers, creates the native map handle, and initializes it with the display and
     * external storage path. It then attaches the detectors and this renderer. The handle must
     * exist before FatosMapAnimation and the native setup calls, which all take it.
     */
    private void initialize(Context context) {
        baseLayerIds[0] = 5;
        baseLayerIds[1] = 1;
        baseLayerIds[2] = 8;
        baseLayerIds[3] = 9;
        baseLayerIds[4] = 6;
        baseLayerIds[5] = 4;
        baseLayerVisible[5] = false;
        baseLayerVisible[0] = false;
        // Base layer index 1 follows the DEM setting, and index 3 is hidden in the Vietnam build.
        baseLayerVisible[1] = ANaviApplication.getAppSettingInfo().m_bDEMMode;
        baseLayerVisible[2] = true;
        if (FatosBuildConfig.buildVietnam) {
            baseLayerVisible[3] = false;
        } else {
            baseLayerVisible[3] = true;
        }
        baseLayerVisible[4] = true;
        setEGLContextClientVersion(2);
        // The handle goes into a static field that every method reads, so creating another view
        // replaces the handle used by all of them.
        ANaviApplication.m_MapautoSubMap = NativeNavi.nativeCreateMapHandle(0);
        mapAnimation = new FatosMapAnimation(ANaviApplication.m_MapautoSubMap, naviApp);
        Display display = ((WindowManager) context.getSystemService("window")).getDefaultDisplay();
        NativeNavi.nativeMapInitialize(ANaviApplication.m_MapautoSubMap, display,
                Environment.getExternalStorageDirectory().getAbsolutePath());
        layerVisibility[9] = false;
        NativeNavi.nativeMapSetVisible(ANaviApplication.m_MapautoSubMap, layerIds, layerVisibility);
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, this);
        rotationDetector = new RotationGestureDetector(this);
        gestureAnalyser = new FatosMapGestureAnalyser(context);
        setRenderer(this);
        setRenderMode(1);
        touchInfo.setState(0);
        // The base layers are applied after the renderer is attached, and a refresh is requested
        // so they take effect.
        NativeNavi.nativeMapSetVisibleBaseLayer(ANaviApplication.m_MapautoSubMap, baseLayerIds, baseLayerVisible);
        NativeNavi.nativeMapRefresh();
    }

    /**
     * Marks every pointer slot from 0 up to targetID as tracked, so a second pointer also marks
     * the first.
     */
    private void startTracking(int targetID) {
        for (int i = 0; i <= targetID; i++) {
            tracking[i] = true;
        }
    }

    /**
     * Clears targetID and every slot above it, so stopTracking(0) clears both slots and
     * stopTracking(1) only the second.
     */
    private void stopTracking(int targetID) {
        for (int i = targetID; i < tracking.length; i++) {
            tracking[i] = false;
        }
    }

    /**
     * Shared touch state. State codes used here are 0 for idle, 1 for flinging, 3 for one pointer
     * and 4 for several; x and y hold the pan delta for the next frame.
     */
    public class TouchInfo {
        public static final float deceleration = 0.2f;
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

        TouchInfo() {
            state = 0;
            isMultiTouch = false;
            isFling = false;
            x = 0.0f;
            y = 0.0f;
            rotate = 0.0f;
            scale = 0.0f;
            flingx = 0.0f;
            flingy = 0.0f;
            velox = 0.0f;
            veloy = 0.0f;
            flingCount = 0;
            mTouchPrvPos = new PointF[2];
            mTouchNowPos = new PointF[2];
            mTouchPrvCenter = new PointF();

            // Float.MIN_VALUE, the smallest positive float, is the starting value for the angle
            // and positions until real points are recorded.
            mLastAngle = Float.MIN_VALUE;
            mActivePointerID = -1;
            mSubPointerID = -1;
            mTouchPrvCount = 0;
            mTouchNowCount = 0;
            for (int i = 0; i < 2; i++) {
                mTouchPrvPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
                mTouchNowPos[i] = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);
            }
            mTouchPrvCenter.set(Float.MIN_VALUE, Float.MIN_VALUE);
        }

        public int getState() {
            return state;
        }

        /**
         * Called once per frame in state 1. It steps x and y 20% of the way toward flingx and
         * flingy. With those at 0, as the constructor sets them, a delta of 100 becomes 80, then
         * 64.
         */
        public void makeNextFling() {
            if (isMultiTouch) {
                flingCount = 0;
                return;
            }

            if (isFling) {
                x += (flingx - x) * deceleration;
                y += (flingy - y) * deceleration;
                velox = 0.0f;
                veloy = 0.0f;
                // The fling stops once flingCount exceeds fps, so at 30 fps it lasts about 31
                // frames before the deltas are zeroed.
                if (flingCount > fps) {
                    isFling = false;
                    x = 0.0f;
                    y = 0.0f;
                    velox = 0.0f;
                    veloy = 0.0f;
                }
            }
            flingCount = flingCount + 1;
        }

        /**
         * Velocities and count are cleared only if a fling was running; isFling is cleared in
         * every case.
         */
        public void resetFling() {
            if (isFling) {
                velox = 0.0f;
                veloy = 0.0f;
                flingCount = 0;
            }
            isFling = false;
        }

        /**
         * Zeroes all motion inputs, so a tilt drag does not also pan, rotate or zoom in the same
         * frame.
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
         * State 3 also switches the view to render mode 0. Every call, even one that sets the same
         * state, notifies the listener with the new state.
         */
        public void setState(int state) {
            if (state == 3) {
                setRenderMode(0);
            }

            this.state = state;

            if (mapListener != null) {
                mapListener.onUpdateMapMode(touchInfo.getState());
            }
        }
    }

    /**
     * Set when a level change goes above 13, and cleared when the view saved at that point is
     * restored.
     */
    private boolean levelZoomActive = false;
    private int savedMapMode = 1;
    private float savedTilt = 0.0f;
    /**
     * Animation type passed to most of the animationInfo setters in onMapLevelInOut.
     */
    private int animationType = 2;
    /**
     * The one animation description that is reset on touch down and by onDrawFrame and filled by
     * onMapLevelInOut before it goes to mapAnimation.
     */
    private MapAnimation animationInfo = new MapAnimation();
    /**
     * Set on pointer up and cleared on touch down, so at most one fast release after a two-finger
     * gesture is ignored.
     */
    private boolean skipFling = false;

    /**
     * The handler callback that the zoom methods remove before starting their own animation.
     */
    private Runnable moveCurPosTask = new Runnable() {
        @Override
        public void run() {
            mapMoveCurPos();
        }
    };

    public void mapMoveCurPos() {
    }

    /**
     * Passes the given animation to the running FatosMapAnimation. When the application's POI-view
     * flag is set, it also tells the listener about a two-touch center of 0,0 and a two-touch
     * release 100 ms later.
     */
    public void setAniInfo(MapAnimation animationInfo) {
        if (mapAnimation != null) {
            mapAnimation.setAnimationInfo(ANaviApplication.m_MapautoSubMap, animationInfo);
        }
        if (naviApp.m_bViewPoiPosition) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mapListener != null) {
                        mapListener.onUpdateTwoTouchCenter(0.0f, 0.0f);
                        mapListener.onUpdateTwoTouchUp(true);
                    }
                }
            }, 100L);
        }
    }

    /**
     * Accepts 1 to 60 fps. The interval uses integer division, so 60 fps gives 16 ms and 7 fps
     * gives 142 ms. The fps value also sets how many frames a fling lasts.
     */
    public boolean setFps(int newFps) {
        if (newFps <= 0 || newFps > 60) {
            return false;
        }
        fps = newFps;
        frameIntervalMs = 1000 / fps;
        return true;
    }

    /**
     * Only modes 0, 1 and 2 are forwarded to the native map; any other value is ignored.
     */
    public void setMapViewMode(int mode) {
        if (mode == 0) {
            NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapautoSubMap, 0);
        } else if (mode == 1) {
            NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapautoSubMap, 1);
        } else if (mode == 2) {
            NativeNavi.nativeMapSetViewMode(ANaviApplication.m_MapautoSubMap, 2);
        }
    }

    public void setOnFatosMapListener(OnFatosMapListener listener) {
        mapListener = listener;
    }

    /**
     * The native pin call takes parallel arrays, so a single pin is wrapped in one-element arrays
     * whose index 0 pairs the code with its longitude and latitude.
     */
    public void setPinImg(double lon, double lat, int pinCode) {
        double[] lonArray = new double[1];
        double[] latArray = new double[1];
        int[] pinCodeArray = new int[1];
        pinCodeArray[0] = pinCode;
        lonArray[0] = lon;
        latArray[0] = lat;
        Log.i("AMAP", "##### coordX : " + lonArray[0] + " coordY : " + latArray[0]);
        NativeNavi.nativeMapSetPinPos(ANaviApplication.m_MapautoSubMap,
                pinCodeArray, lonArray, latArray);
    }

    public interface OnFatosMapListener {
        void onMapReady();

        void onUpdateMapMode(int i);

        void onUpdateMapStatus(int i);

        void onUpdateTwoTouchCenter(float f, float f2);

        void onUpdateTwoTouchUp(boolean z);
    }
}
