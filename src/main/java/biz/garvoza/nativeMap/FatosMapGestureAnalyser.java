package biz.garvoza.nativeMap;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Classifies the gesture made since the last trackGesture from the pointers' start and current
 * positions. Codes: 11-14 one-finger swipe up/down/left/right, 21-24 two-finger swipe
 * up/down/left/right, 25 pinch (fingers closer), 26 unpinch (fingers apart), 0 none yet.
 */
public class FatosMapGestureAnalyser {

    private static final int NONE = 0;
    private static final int SWIPE_1_UP = 11;
    private static final int SWIPE_1_DOWN = 12;
    private static final int SWIPE_1_LEFT = 13;
    private static final int SWIPE_1_RIGHT = 14;
    private static final int SWIPE_2_UP = 21;
    private static final int SWIPE_2_DOWN = 22;
    private static final int SWIPE_2_LEFT = 23;
    private static final int SWIPE_2_RIGHT = 24;
    private static final int PINCH = 25;
    private static final int UNPINCH = 26;

    private final float slop;
    private int fingers;
    private final int[] ids = new int[2];
    private final float[] startX = new float[2];
    private final float[] startY = new float[2];
    private int curStatus = NONE;

    public FatosMapGestureAnalyser(Context context) {
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Starts a gesture at the event's pointers (up to two). */
    public void trackGesture(MotionEvent ev) {
        fingers = Math.min(ev.getPointerCount(), 2);
        for (int i = 0; i < fingers; i++) {
            ids[i] = ev.getPointerId(i);
            startX[i] = ev.getX(i);
            startY[i] = ev.getY(i);
        }
        curStatus = NONE;
    }

    public void untrackGesture() {
        fingers = 0;
        curStatus = NONE;
    }

    /** The gesture recognised by the last getGesture. */
    public int getCurStatus() {
        return curStatus;
    }

    public int getGesture(MotionEvent ev) {
        float[] dx = new float[2];
        float[] dy = new float[2];
        int n = 0;
        for (int i = 0; i < fingers; i++) {
            int idx = ev.findPointerIndex(ids[i]);
            if (idx < 0) break;
            dx[i] = ev.getX(idx) - startX[i];
            dy[i] = ev.getY(idx) - startY[i];
            n++;
        }
        int gesture = NONE;
        if (n == 1) {
            gesture = swipe(dx[0], dy[0], SWIPE_1_UP);
        } else if (n == 2) {
            float startDist = dist(startX[1] - startX[0], startY[1] - startY[0]);
            float nowDist = dist(startX[1] + dx[1] - startX[0] - dx[0], startY[1] + dy[1] - startY[0] - dy[0]);
            float spread = nowDist - startDist;
            float tx = (dx[0] + dx[1]) / 2;
            float ty = (dy[0] + dy[1]) / 2;
            // The fingers' common move is a swipe; a change of their distance is a pinch.
            if (Math.abs(spread) > dist(tx, ty)) {
                if (Math.abs(spread) > slop)
                    gesture = spread < 0 ? PINCH : UNPINCH;
            } else {
                gesture = swipe(tx, ty, SWIPE_2_UP);
            }
        }
        curStatus = gesture;
        return gesture;
    }

    // up, down, left, right = base .. base + 3
    private int swipe(float x, float y, int base) {
        if (dist(x, y) <= slop)
            return NONE;
        if (Math.abs(y) >= Math.abs(x))
            return y < 0 ? base : base + 1;
        return x < 0 ? base + 2 : base + 3;
    }

    private static float dist(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }
}
