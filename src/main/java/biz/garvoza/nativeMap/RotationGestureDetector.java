/*
 * Tracks two touch pointers and reports how far the line between them turns. POINTER_DOWN records
 * where both pointers start. Each MOVE measures the current line against that start line with
 * computeAngle, stores the change since the previous MOVE in angle, and calls the listener. A
 * pointer lift also calls the listener. Feed every event of the view to onTouchEvent in order,
 * because the pointer ids and start positions carry over from one call to the next.
 */
package biz.garvoza.nativeMap;

import android.view.MotionEvent;

public class RotationGestureDetector {
    private float angle;
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative one. Here it marks
     * that no MOVE has yet produced a reference angle.
     */
    private float previousAngle = Float.MIN_VALUE;
    private OnRotationGestureListener listener;
    private int firstPointerId;
    private int secondPointerId;
    private float firstX;
    private float firstY;
    private float secondX;
    private float secondY;
    private boolean inProgress = false;


    public interface OnRotationGestureListener {
        void OnRotation(RotationGestureDetector rotationDetector);
    }

    public RotationGestureDetector(OnRotationGestureListener listener){
        this.listener = listener;
        firstPointerId = secondPointerId = MotionEvent.INVALID_POINTER_ID;
    }

    /**
     * Returns the signed angle in degrees from direction d->c to direction b->a, kept within -180
     * to 180. For a=(1,0), b=(0,0), c=(0,1), d=(0,0), angle1 is 0, angle2 is 90 degrees, and the
     * result is -90.
     */
    private float computeAngle(float aX, float aY, float bX, float bY, float cX, float cY, float dX, float dY) {
        float angle1 = (float) Math.atan2((aY - bY), (aX - bX));
        float angle2 = (float) Math.atan2((cY - dY), (cX - dX));

        // Java's % keeps the sign of its left operand, so the remainder lies between -360 and 360,
        // and the two checks fold it into -180..180. For example, 270 becomes -90.
        float angleDiff = (float) Math.toDegrees(angle1 - angle2) % 360;
        if (angleDiff < -180.f) angleDiff += 360.0f;
        if (angleDiff > 180.f) angleDiff -= 360.0f;

        return angleDiff;
    }

    public float getAngle() {
        if(!inProgress){
            return 0;
        }
        return angle;
    }

    public boolean isInProgress(){
        return inProgress;
    }

    public boolean onTouchEvent(MotionEvent event){
        int actionCode = event.getActionMasked();
        boolean handled = true;

        switch (actionCode){
            case MotionEvent.ACTION_DOWN:
                firstPointerId = event.getPointerId(event.getActionIndex());
                break;

            // If the lifted pointer is the tracked first one, the second pointer takes its place.
            // Either way the second slot is cleared, and the listener runs with inProgress false,
            // so getAngle returns 0 inside that callback.
            case MotionEvent.ACTION_POINTER_UP:
                int liftedId = event.getPointerId(event.getActionIndex());
                if(liftedId == firstPointerId)
                    firstPointerId = secondPointerId;
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                inProgress = false;
                if(listener!=null)
                    listener.OnRotation(this);
                break;

            case MotionEvent.ACTION_UP:
                firstPointerId = MotionEvent.INVALID_POINTER_ID;
                inProgress = false;
                if(listener!=null)
                    listener.OnRotation(this);
                break;

            case MotionEvent.ACTION_CANCEL:
                firstPointerId = MotionEvent.INVALID_POINTER_ID;
                secondPointerId = MotionEvent.INVALID_POINTER_ID;
                inProgress = false;

                break;
            case MotionEvent.ACTION_MOVE:{
                if(firstPointerId!= MotionEvent.INVALID_POINTER_ID && secondPointerId!= MotionEvent.INVALID_POINTER_ID){
                    int firstPointerIndex = event.findPointerIndex(firstPointerId);
                    int secondPointerIndex = event.findPointerIndex(secondPointerId);

                    // findPointerIndex gives -1 for an id that is not in this event, so a missing
                    // pointer skips the whole update.
                    if(firstPointerIndex<0 || firstPointerIndex>=event.getPointerCount()
                            || secondPointerIndex<0 || secondPointerIndex>=event.getPointerCount()){
                        break;
                    }

                    float nfx = event.getX(firstPointerIndex);
                    float nfy = event.getY(firstPointerIndex);

                    float nsx = event.getX(secondPointerIndex);
                    float nsy = event.getY(secondPointerIndex);

                    float newAngle = computeAngle(secondX, secondY, firstX, firstY, nsx, nsy, nfx, nfy);
                    // The first measured MOVE only sets the reference and reports 0. Later MOVEs
                    // report the change since the previous one, folded into -180..180. So a swing
                    // from 179 to -179 gives -358 + 360 = +2.
                    if(previousAngle == Float.MIN_VALUE){
                        previousAngle = newAngle;
                        angle = 0;
                    }
                    else{
                        angle = newAngle - previousAngle;
                        if (angle < -180.f) angle += 360.0f;
                        if (angle > 180.f) angle -= 360.0f;
                        previousAngle = newAngle;
                    }
                    // The listener runs before inProgress is set. While inProgress is still false
                    // from construction, a lift or a cancel, getAngle returns 0 inside this
                    // callback.
                    if(listener!=null)
                        listener.OnRotation(this);
                    inProgress = true;
                }
            }
            break;

            case MotionEvent.ACTION_POINTER_DOWN:
                // Each new pointer becomes the second pointer and replaces any earlier one. The
                // current positions of both pointers become the start line that later MOVE events
                // measure against.
                secondPointerId = event.getPointerId(event.getActionIndex());
                if(firstPointerId!=MotionEvent.INVALID_POINTER_ID && secondPointerId!=MotionEvent.INVALID_POINTER_ID){
                    int firstPointerIndex = event.findPointerIndex(firstPointerId);
                    int secondPointerIndex = event.findPointerIndex(secondPointerId);
                    if(firstPointerIndex<0 || firstPointerIndex>=event.getPointerCount()
                            || secondPointerIndex<0 || secondPointerIndex>=event.getPointerCount()){
                        break;
                    }

                    firstX = event.getX(firstPointerIndex);
                    firstY = event.getY(firstPointerIndex);

                    secondX = event.getX(secondPointerIndex);
                    secondY = event.getY(secondPointerIndex);
                }
                break;

        }
        return  handled;
    }
}
