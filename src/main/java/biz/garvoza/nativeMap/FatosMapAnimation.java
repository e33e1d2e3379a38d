/*
 * Animates the native map view over a fixed 400-frame timeline by precomputing per-frame tables
 * and replaying them against wall-clock time. setAnimationInfo must run first: it snapshots the
 * map's current level, angle, tilt, center and world position from NativeNavi, fills a table for
 * each property whose animation type is not -1, and records the start time. Animate is then called
 * repeatedly; it turns elapsed milliseconds into a frame index, copies the active properties into
 * shared flag and value arrays and pushes them through nativeMapSetStatus. In auto mode it also
 * steers position and angle toward the car's reported pose. The getAni and isAni accessors read
 * the same tables.
 */
package biz.garvoza.nativeMap;

import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;

public class FatosMapAnimation
{
    /**
     * Frames per animation; at 5 ms per frame (see getIndex) the whole timeline lasts 2000 ms.
     */
    public static final int RESOLUTION_COUNT = 400;
    public static final int RESOLUTION_COUNT_HALF = 200;
    public static final int RESOLUTION_COUNT_ONETHIRD = 100;
    public static final int RESOLUTION_INDEX = 5;
    /**
     * Per-frame tables, one slot per frame, written by setAnimationInfo and read by Animate and
     * the getters; a table only holds current data while its matching type field is not -1.
     */
    private double[] aniLevels = new double[RESOLUTION_COUNT];
    private double[] aniAngles = new double[RESOLUTION_COUNT];
    private double[] aniTilts = new double[RESOLUTION_COUNT];
    private double[] aniCenterY = new double[RESOLUTION_COUNT];
    private double[] aniCenterX = new double[RESOLUTION_COUNT];
    private double[] aniPosWorldX = new double[RESOLUTION_COUNT];
    private double[] aniPosWorldY = new double[RESOLUTION_COUNT];
    /**
     * Snapshot taken at the start of setAnimationInfo; status slots are 0 level, 1 angle, 2 tilt,
     * 3 and 4 center x and y, the same layout used for statusFlags and statusValues.
     */
    private int[] startPos = new int[2];
    private float[] startStatus = new float[5];
    /**
     * Reused on every frame as the arguments to nativeMapSetStatus; each flag tells the native
     * side whether the matching statusValues slot should be applied.
     */
    private boolean[] statusFlags = new boolean[5];
    private float[] statusValues = new float[5];
    private int[] outPos = new int[2];

    /**
     * Tells nativeMapSetStatus whether outPos carries a world position for the current frame.
     */
    private boolean hasPosition = false;

    /**
     * When set, Animate blends position and angle toward the car's current pose on top of the
     * precomputed tables.
     */
    private boolean autoMode = false;
    /**
     * Time stamped at the end of setAnimationInfo from System.currentTimeMillis; 0 means no
     * animation is running, and Animate resets it to 0 once the timeline ends.
     */
    private long startTime = 0;
    private long mapHandle = 0;


    /**
     * Animation type per property as copied from MapAnimation; -1 means that property is not
     * animated. The switches handle 0 linear, 2 easing and 3 jump, plus 4 and 5 for level.
     */
    private int levelType = -1;
    private int angleType = -1;
    private int tiltType = -1;
    private int centerType = -1;
    private int positionType = -1;
    private int[] worldPos = new int[2];

    /**
     * Compared with the requested center in setAnimationInfo to decide whether the center needs
     * animating.
     */
    private float[] lastCenterX = new float[1];
    private float[] lastCenterY = new float[1];
    private ANaviApplication app;

    public FatosMapAnimation(long mapHandle, ANaviApplication app)
    {
        this.mapHandle = mapHandle;
        this.app = app;
    }

    /**
     * systemTime must come from the same clock as System.currentTimeMillis, because startTime
     * does. Returns -1 when idle or at least 5 ms before the start, -2 after applying a frame, and
     * 5 or 4 when the timeline has ended for those types, in which case nothing is applied.
     */
    public int Animate(long systemTime)
    {
        if (startTime == 0) {
            return -1;
        }
        int index = getIndex(systemTime);
        // Tilt uses an index that runs twice as fast, so it reaches its last frame at 1000 ms and
        // is held there by the clamps below.
        int halfIndex = getHalfIndex(systemTime);
        if (index < 0) {
            return -1;
        }

        // Past the end the animation stops. Level type 5 or any type 4 returns at once; otherwise
        // the index is clamped to frame 399 so the exact targets are applied one final time and -2
        // is returned; the next call returns -1.
        if (index >= RESOLUTION_COUNT) {
            startTime = 0;

            if (levelType == 5)
                return 5;

            if ((positionType == 4) || (levelType == 4) || (tiltType == 4)) {
                return 4;
            }

            index = RESOLUTION_COUNT - 1;
        }
        if (halfIndex >= RESOLUTION_COUNT) { halfIndex = RESOLUTION_COUNT - 1;
        }
        if (halfIndex < 0) { halfIndex = 0;
        }

        // All flags are cleared first so only properties active in this run are sent; a flag left
        // over from an earlier run would reapply stale values.
        statusFlags[2] = false;
        statusFlags[1] = false;

        statusFlags[3] = false;
        statusFlags[4] = false;

        statusFlags[0] = false;
        hasPosition = false;

        double dd;
        if (tiltType != -1)
        {
            this.statusFlags[2] = true;
            this.statusValues[2] = ((float) this.aniTilts[halfIndex]);
        }
        if (angleType != -1)
        {
            this.statusFlags[1] = true;
            this.statusValues[1] = ((float) this.aniAngles[index]);
        }
        if (centerType != -1)
        {
            this.statusFlags[3] = true;
            this.statusFlags[4] = true;
            this.statusValues[3] = ((float)this.aniCenterX[index]);
            this.statusValues[4] = ((float)this.aniCenterY[index]);
        }

        if (levelType != -1) {
            statusFlags[0] = true;
            statusValues[0] = ((float) aniLevels[index]);
            // The level is applied through the application as well as through the status flags
            // below.
            app.setViewLevel(mapHandle, statusValues[0]);
        }

        // The table position is truncated to whole world units.
        if (positionType != -1) {
            hasPosition = true;
            outPos[0] = ((int) aniPosWorldX[index]);
            outPos[1] = ((int) aniPosWorldY[index]);
        }
        if (isAuto()) {
            int[] resultPos = new int[2];
            float[] resultAng = new float[1];
            // The car pose is read from the application's static map handle, not the mapHandle
            // given to the constructor.
            NativeNavi.nativeGetCarPos(ANaviApplication.m_MapHandle, resultPos, resultAng);
            // The car heading is negated before it is used as the angle target.
            resultAng[0] = -resultAng[0];

            float[] status = new float[5];
            int[] pos = new int[2];
            NativeNavi.nativeMapGetStatus(ANaviApplication.m_MapHandle, status, pos);
            // d is index / 400, the fraction of the timeline elapsed; at index 200 d is 0.5.
            // Because the current map state is read again on every frame, each step blends from
            // wherever the previous frame left the map.
            double d = index;
            d *= 0.0025;
            int[] arrayOfInt2;
            if (positionType != -1)
            {
                // Overrides the table position: moves from the map's current position toward the
                // car by fraction d.
                arrayOfInt2 = lerpPosition(pos, resultPos, d);
                hasPosition = true;
                outPos[0] = arrayOfInt2[0];
                outPos[1] = arrayOfInt2[1];
            }
            if (angleType != -1)
            {
                // Moves the current angle toward the car heading along the shorter way round; e.g.
                // map 10, heading 350: getAngleDiff gives -340 + 360 = 20, so at d 0.5 the result
                // is 10 - 10 = 0.
                dd = status[1] - getAngleDiff(status[1], resultAng[0]) * d;
                status[1] = ((float)dd);
                statusFlags[1] = true;
                statusValues[1] = status[1];
            }
        }
        NativeNavi.nativeMapSetStatus(mapHandle, this.statusFlags, this.statusValues, hasPosition, outPos);

        // -2 signals that a frame was applied and the animation is still in progress.
        return -2;
    }

    /**
     * Clears only the types and auto mode; startTime and the tables stay, so a running Animate
     * keeps calling nativeMapSetStatus with every flag false until the timeline ends.
     */
    public void Reset()
    {
        this.levelType = -1;
        this.angleType = -1;
        this.tiltType = -1;
        this.centerType = -1;
        this.positionType = -1;
        autoMode = false;
    }

    /**
     * Any index outside 0 to 399, negative ones included, returns the final frame, i.e. the target
     * value. The other getAni getters clamp the same way.
     */
    public float getAniAngle(int index)
    {
        if ((index > -1) && (index < RESOLUTION_COUNT)) {
            return (float)aniAngles[index];
        }
        return (float)aniAngles[(RESOLUTION_COUNT - 1)];
    }

    public void getAniCenter(int index, float[] x, float[] y)
    {
        if ((index > -1) && (index < RESOLUTION_COUNT)) {
            x[0] = ((float)aniCenterX[index]);
            y[0] = ((float)aniCenterY[index]);
        } else {
            x[0] = ((float)aniCenterX[(RESOLUTION_COUNT - 1)]);
            y[0] = ((float)aniCenterY[(RESOLUTION_COUNT - 1)]);
        }
    }

    public float getAniCenterX(int index)
    {
        if ((index > -1) && (index < RESOLUTION_COUNT)) {
            return (float)aniCenterX[index];
        }
        return (float)aniCenterX[(RESOLUTION_COUNT - 1)];
    }

    public float getAniCenterY(int index)
    {
        if ((index > -1) && (index < RESOLUTION_COUNT)) {
            return (float)aniCenterY[index];
        }
        return (float)aniCenterY[(RESOLUTION_COUNT - 1)];
    }

    public float getAniLevel(int index)
    {
        if ((index > -1) && (index < RESOLUTION_COUNT)) {
            return (float)aniLevels[index];
        }
        return (float)aniLevels[(RESOLUTION_COUNT - 1)];
    }

    public int getAniPosWorld_X(int index)
    {
        if ((index > -1) && (index < RESOLUTION_COUNT)) {
            return ((int)aniPosWorldX[index]);
        }
        return ((int)aniPosWorldX[(RESOLUTION_COUNT - 1)]);
    }

    public int getAniPosWorld_Y(int index)
    {
        if ((index > -1) && (index < RESOLUTION_COUNT)) {
            return ((int)aniPosWorldY[index]);
        }
        return ((int)aniPosWorldY[(RESOLUTION_COUNT - 1)]);
    }

    public float getAniTilt(int index)
    {
        if ((index > -1) && (index < RESOLUTION_COUNT)) {
            return (float)aniTilts[index];
        }
        return (float)aniTilts[(RESOLUTION_COUNT - 1)];
    }

    /**
     * Twice the rate of getIndex; e.g. 600 ms elapsed gives 240 here against 120 there.
     */
    public int getHalfIndex(long currentTime)
    {
        double d3 = (double)(currentTime - startTime);
        double d2 = 5.0D;
        Double.isNaN(d3);
        return (int)(d3 / d2 * 2.0D);
    }

    /**
     * Elapsed milliseconds divided by 5, truncated toward zero; e.g. 1234 ms gives 246 and 2000 ms
     * gives 400, the end of the timeline. Truncation maps -1 to -4 ms to 0, so an index is only
     * negative from 5 ms before the start.
     */
    public int getIndex(long currentTime)
    {
        double d3 = (double)(currentTime - startTime);
        double d2 = 5.0D;
        Double.isNaN(d3);
        return (int)(d3 / d2);
    }

    /**
     * True only while the property is animated and the index lies inside the timeline; unlike the
     * getters there is no clamping. The other isAni methods follow the same rule.
     */
    public boolean isAniAngle(int index)
    {
        return (angleType != -1) && (index > -1) && (index < RESOLUTION_COUNT);
    }

    public boolean isAniCenter(int index)
    {
        return (centerType != -1) && (index > -1) && (index < RESOLUTION_COUNT);
    }

    public boolean isAniLevel(int index)
    {
        return (levelType != -1) && (index > -1) && (index < RESOLUTION_COUNT);
    }

    public boolean isAniPosWorld(int index)
    {
        return (positionType != -1) && (index > -1) && (index < RESOLUTION_COUNT);
    }

    public boolean isAniTilt(int index)
    {
        return (tiltType != -1) && (index > -1) && (index < RESOLUTION_COUNT);
    }

    public boolean isAuto()
    {
        return autoMode;
    }

    // Precomputes the per-frame values of every animated map property.
    public void setAnimationInfo(long systemTime, MapAnimation anim) {
        // Every table below starts from this snapshot, so the map's state at this call is frame 0
        // of the animation.
        NativeNavi.nativeMapGetStatus(mapHandle, startStatus, startPos);

        // Each block below resets its type to -1 when the map already sits at the target, so
        // Animate then leaves that property alone.
        this.levelType = anim.m_nAniType_Level;
        this.angleType = anim.m_nAniType_Angle;
        this.tiltType = anim.m_nAniType_Tilt;
        this.centerType = anim.m_nAniType_Center;
        this.positionType = anim.m_nAniType_Position;
        boolean isDEMMode = anim.m_nIsDEMMode;
        double value=0.0;
        double step = 0;

        float viewLevel;
        if (this.levelType != -1)
        {
            viewLevel = NativeNavi.nativeMapGetViewLevel(systemTime);
            // Exact float comparison: the level is only skipped when the current view level equals
            // the goal exactly.
            if (viewLevel != anim.m_fGoalLevel)
            {
                switch (this.levelType)
                {
                    case 0:
                        // Two linear legs of 200 frames each, start to VIA then VIA to goal,
                        // stepping 1/200 of each gap; e.g. start 10, VIA 14, goal 12: frames 0 to
                        // 199 run 10 to 13.98, frames 200 to 399 run 14 down to 12.01.
                        step = (anim.m_fVIALevel - startStatus[0]) * 0.005D;
                        for (int i6 = 0; i6 < 200; i6++) {
                            aniLevels[i6] = (startStatus[0] + i6 * step);
                        }
                        step = (anim.m_fGoalLevel - anim.m_fVIALevel) * 0.005D;
                        for (int i7 = 0; i7 < 200; i7++)
                            aniLevels[(i7 + 200)] = (anim.m_fVIALevel + i7 * step);
                        // The second leg stops one step short of the goal, so the last frame is
                        // set to it exactly.
                        aniLevels[399] = anim.m_fGoalLevel;
                        break;
                    case 2:
                        // Easing: each frame closes 2% of the remaining gap, toward VIA for the
                        // first 200 frames and then toward the goal; e.g. start 10, VIA 20 gives
                        // 10.2, then 10.396.
                        value = startStatus[0];
                        aniLevels[0] = value;
                        for (int i4 = 1; i4 < 200; i4++) {
                            value += (anim.m_fVIALevel - value) * 0.02D;
                            aniLevels[i4] = value;
                        }
                        for (int i5 = 200; i5 < RESOLUTION_COUNT; i5++) {
                            value += (anim.m_fGoalLevel - value) * 0.02D;
                            aniLevels[i5] = value;
                        }
                        aniLevels[399] = anim.m_fGoalLevel;
                        break;
                    case 3:
                        // Jump: every frame already holds the goal.
                        for (int i8 = 0; i8 < 400; i8++) {
                            aniLevels[i8] = anim.m_fGoalLevel;
                        }
                        break;
                    case 4:
                        // Same easing as type 2, except a value of exactly 0.0 is replaced by the
                        // goal; Animate returns 4 when this type ends.
                        value = startStatus[0];
                        aniLevels[0] = value;
                        for (int i = 1; i < 200; i++) {
                            value += (anim.m_fVIALevel - value) * 0.02D;
                            if (value == 0.0)
                                aniLevels[i] = anim.m_fGoalLevel;
                            else {
                                aniLevels[i] = value;
                            }
                        }
                        for (int j = 200; j < RESOLUTION_COUNT; j++) {
                            value += (anim.m_fGoalLevel - value) * 0.02D;
                            aniLevels[j] = value;
                            if (value == 0.0)
                                aniLevels[j] = anim.m_fGoalLevel;
                            else {
                                aniLevels[j] = value;
                            }
                        }
                        aniLevels[399] = anim.m_fGoalLevel;
                        break;
                    case 5:
                        // A single easing curve over all 400 frames with no VIA stop; after 399
                        // steps about 0.0003 of the gap remains (0.98^399), so the last frame is
                        // set to the goal.
                        value = startStatus[0];
                        aniLevels[0] = value;
                        for (int k = 1; k < 400; k++) {
                            value += 0.02D * (anim.m_fGoalLevel - value);
                            aniLevels[k] = value;
                        }
                        aniLevels[399] = anim.m_fGoalLevel;
                        break;
                }
            }
            else
            {
                this.levelType = -1;
            }
        }
        // Current world position, used to skip the position when the map is already at the target.
        NativeNavi.nativeMapGetPosWorld(systemTime, this.worldPos);
        int i1;
        if (this.positionType != -1)
        {
            if ((anim.m_fTargetixy[0] != this.worldPos[0]) || (anim.m_fTargetixy[1] != this.worldPos[1]))
            {
                // If the snapshot position already equals the target, the table just holds the
                // target.
                if ((this.startPos[0] == anim.m_fTargetixy[0]) && (this.startPos[1] == anim.m_fTargetixy[1]))
                {
                    for (i1 = 0; i1 < 400; i1++)
                    {
                        this.aniPosWorldX[i1] = anim.m_fTargetixy[0];
                        this.aniPosWorldY[i1] = anim.m_fTargetixy[1];
                    }
                }
                else
                {
                    switch (this.positionType)
                    {
                        case 0:
                            // Linear: the per-frame step is 1/400 of the distance; e.g. dx 800
                            // gives 2 per frame, so frame 399 would end at start + 798 without the
                            // assignment after the loop.
                            double d12 = anim.m_fTargetixy[0] - this.startPos[0];
                            double d13 = anim.m_fTargetixy[1] - this.startPos[1];
                            Double.isNaN(d12);
                            d12 *= 0.0025D;
                            Double.isNaN(d13);
                            d13 *= 0.0025D;
                            for (i1 = 0; i1 < RESOLUTION_COUNT; i1++)
                            {
                                double d15 = this.startPos[0];
                                double d16 = i1;
                                Double.isNaN(d16);
                                Double.isNaN(d15);
                                this.aniPosWorldX[i1] = (d15 + d12 * d16);
                                d15 = this.startPos[1];
                                Double.isNaN(d16);
                                Double.isNaN(d15);
                                this.aniPosWorldY[i1] = (d15 + d13 * d16);
                            }
                            this.aniPosWorldX[399] = anim.m_fTargetixy[0];
                            this.aniPosWorldY[399] = anim.m_fTargetixy[1];
                            break;
                        case 2:
                            double xValue2 = this.startPos[0];
                            double yValue2 = this.startPos[1];
                            this.aniPosWorldX[0] = xValue2;
                            this.aniPosWorldY[0] = yValue2;
                            // The loop starts at frame 0, so the seed written above is overwritten
                            // and frame 0 has already moved 2% toward the target.
                            for (int i3 = 0; i3 < RESOLUTION_COUNT; i3++)
                            {
                                xValue2 += (anim.m_fTargetixy[0] - xValue2) * 0.02D;
                                yValue2 += (anim.m_fTargetixy[1] - yValue2) * 0.02D;
                                this.aniPosWorldX[i3] = xValue2;
                                this.aniPosWorldY[i3] = yValue2;
                            }
                            this.aniPosWorldX[399] = anim.m_fTargetixy[0];
                            this.aniPosWorldY[399] = anim.m_fTargetixy[1];
                            break;
                        case 3:
                            for (i1 = 0; i1 < RESOLUTION_COUNT; i1++)
                            {
                                this.aniPosWorldX[i1] = anim.m_fTargetixy[0];
                                this.aniPosWorldY[i1] = anim.m_fTargetixy[1];
                            }
                            break;
                        // Same easing as type 2; the difference is that Animate returns 4 at the
                        // end instead of applying the final frame.
                        case 4:
                            double xValue3 = this.startPos[0];
                            double yValue3 = this.startPos[1];
                            this.aniPosWorldX[0] = xValue3;
                            this.aniPosWorldY[0] = yValue3;
                            for (int i2 = 0; i2 < RESOLUTION_COUNT; i2++)
                            {
                                xValue3 += (anim.m_fTargetixy[0] - xValue3) * 0.02D;
                                yValue3 += (anim.m_fTargetixy[1] - yValue3) * 0.02D;
                                this.aniPosWorldX[i2] = xValue3;
                                this.aniPosWorldY[i2] = yValue3;
                            }
                            this.aniPosWorldX[399] = anim.m_fTargetixy[0];
                            this.aniPosWorldY[399] = anim.m_fTargetixy[1];
                    }
                }
            }
            else
            {
                this.positionType = -1;
            }
        }
        else {
            this.positionType = -1;
        }
        float mapAngle;
        if (this.angleType != -1)
        {
            // The angle is skipped when the current view angle equals the target exactly.
            mapAngle = NativeNavi.nativeMapGetViewAngle(systemTime);
            if (mapAngle != anim.m_fTargetAngle)
            {
                if (this.startStatus[1] == anim.m_fTargetAngle)
                {
                    for (i1 = 0; i1 < RESOLUTION_COUNT; i1++) {
                        aniAngles[i1] = anim.m_fTargetAngle;
                    }
                }
                else {
                    switch (this.angleType)
                    {
                        case 0:
                            // Linear over the raw difference without wrapping; e.g. 350 to 10
                            // steps -0.85 degrees per frame across 340 degrees.
                            double d5 = anim.m_fTargetAngle - this.startStatus[1];
                            Double.isNaN(d5);
                            d5 *= 0.0025D;
                            for (i1 = 0; i1 < RESOLUTION_COUNT; i1++)
                             {
                                double d7 = this.startStatus[1];
                                double d8 = i1;
                                Double.isNaN(d8);
                                Double.isNaN(d7);
                                aniAngles[i1] = (d7 + d5 * d8);
                            }
                            break;
                        case 2:
                            double value2 = this.startStatus[1];
                            aniAngles[0] = value2;
                            for (int i9 = 1; i9 < RESOLUTION_COUNT; i9++) {
                                // getAngleDiff wraps the gap into -180 to 180, so easing takes the
                                // shorter turn; e.g. 350 toward 10 gives +20, so the first step
                                // adds 0.4 and values can pass 360. Both arguments are truncated
                                // to int first.
                                value2 += 0.02D * getAngleDiff((int) anim.m_fTargetAngle, (int) value2);
                                aniAngles[i9] = value2;
                            }
                            break;
                        case 3:
                            for (i1 = 0; i1 < RESOLUTION_COUNT; i1++) {
                                aniAngles[i1] = anim.m_fTargetAngle;
                            }
                            break;
                    }
                    // Applied for every angle type, so the last frame always holds the exact
                    // target.
                    aniAngles[399] = anim.m_fTargetAngle;
                }
            }
            else {
                this.angleType = -1;
            }
        } else {
            this.angleType = -1;
        }
        if (this.tiltType != -1)
        {
            // The view tilt is read into the same local used for the angle.
            mapAngle = NativeNavi.nativeMapGetViewTilt(systemTime);
            if (mapAngle != anim.m_fTargetTilt)
            {
                if (this.startStatus[2] == anim.m_fTargetTilt)
                {
                    for (i1 = 0; i1 < RESOLUTION_COUNT; i1++) {
                        aniTilts[i1] = anim.m_fTargetTilt;
                    }
                }
                else {
                    switch (this.tiltType)
                    {
                        case 0:
                            // Linear tilt over 400 frames, one 400th of the difference per frame;
                            // tilt has no wrap-around handling.
                            double d12 = anim.m_fTargetTilt - this.startStatus[2];
                            Double.isNaN(d12);
                            d12 *= 0.0025D;
                            for (i1 = 0; i1 < RESOLUTION_COUNT; i1++)
                            {
                                double d14 = this.startStatus[2];
                                double d15 = i1;
                                Double.isNaN(d15);
                                Double.isNaN(d14);
                                aniTilts[i1] = (d14 + d12 * d15);
                            }
                            break;
                        case 2:
                            // Easing closes 2% of the remaining tilt gap per frame, starting from
                            // the snapshot tilt.
                            double tiltValue = this.startStatus[2];
                            aniTilts[0] = tiltValue;
                            for (int i8 = 1; i8 < RESOLUTION_COUNT; i8++) {
                                tiltValue += 0.02D * (anim.m_fTargetTilt - tiltValue);
                                aniTilts[i8] = tiltValue;
                            }
                            break;
                        case 3:
                            for (i1 = 0; i1 < RESOLUTION_COUNT; i1++) {
                                aniTilts[i1] = anim.m_fTargetTilt;
                            }
                            break;
                    }
                    aniTilts[399] = anim.m_fTargetTilt;
                }
            }
            else {
                tiltType = -1;
            }
        } else {
            tiltType = -1;
        }
        if (centerType != -1)
        {
            // The center is only animated when the requested center differs from
            // lastCenterX/lastCenterY.
            if ((lastCenterX[0] != anim.m_fMap_xCenter) || (lastCenterY[0] != anim.m_fMap_yCenter))
            {
                // If the snapshot center already equals the target, the tables just hold the
                // target.
                if ((startStatus[3] == anim.m_fMap_xCenter) && (startStatus[4] == anim.m_fMap_yCenter))
                {
                    for (i1 = 0; i1 < RESOLUTION_COUNT; i1++)
                    {
                        aniCenterX[i1] = anim.m_fMap_xCenter;
                        aniCenterY[i1] = anim.m_fMap_yCenter;
                    }
                }
                else
                {
                    switch (centerType)
                    {
                        case 0:
                            // Linear center move: each axis steps 1/400 of its distance per frame.
                            double d12 = anim.m_fMap_xCenter - startStatus[3];
                            double d8 = anim.m_fMap_yCenter - startStatus[4];
                            Double.isNaN(d12);
                            d12 *= 0.0025D;
                            Double.isNaN(d8);
                            d8 *= 0.0025D;
                            for (i1 = 0; i1 < RESOLUTION_COUNT; i1++)
                            {
                                double d10 = this.startStatus[3];
                                double d11 = i1;
                                Double.isNaN(d11);
                                Double.isNaN(d10);
                                aniCenterX[i1] = (d10 + d12 * d11);
                                d10 = this.startStatus[4];
                                Double.isNaN(d11);
                                Double.isNaN(d10);
                                aniCenterY[i1] = (d10 + d8 * d11);
                            }
                            break;
                        case 2:
                            value = startStatus[3];
                            double value4 = startStatus[4];
                            aniCenterX[0] = value;
                            aniCenterY[0] = value4;
                            // As with position, the loop starts at frame 0 and overwrites the
                            // seed, so frame 0 is already 2% along.
                            for (i1 = 0; i1 < RESOLUTION_COUNT; i1++)
                             {
                                value += (anim.m_fMap_xCenter - value) * 0.02D;
                                value4 += (anim.m_fMap_yCenter - value4) * 0.02D;
                                this.aniCenterX[i1] = value;
                                this.aniCenterY[i1] = value4;
                            }
                            break;
                        case 3:
                            for (i1 = 0; i1 < RESOLUTION_COUNT; i1++)
                             {
                                aniCenterX[i1] = anim.m_fMap_xCenter;
                                aniCenterY[i1] = anim.m_fMap_yCenter;
                            }
                            break;
                    }
                    // The last frame holds the exact target whatever the center type.
                    aniCenterX[399] = anim.m_fMap_xCenter;
                    aniCenterY[399] = anim.m_fMap_yCenter;
                }
            }
            else centerType = -1;
        } else {
            centerType = -1;
        }

        // Stamped last, so frame 0 corresponds to the moment all tables are ready; from here
        // Animate starts producing frames.
        startTime = System.currentTimeMillis();
    }

    /**
     * Only read by Animate while a timeline is running; Reset also turns it off.
     */
    public void setAuto(boolean auto)
    {
        autoMode = auto;
    }

    // Linear interpolation from source towards target by the given fraction.
    int[] lerpPosition(int[] source, int[] target, double d)
    {
        double d2 = target[0];
        double d3 = source[0];
        Double.isNaN(d2);
        Double.isNaN(d3);
        double d5 = source[0];
        Double.isNaN(d5);
        // The int cast truncates toward zero; e.g. source 100, target 103, d 0.5 gives 101.5 and
        // so 101. A new array is returned.
        int i = (int)(d5 + (d2 - d3) * d);

        d2 = target[1];
        d3 = source[1];
        Double.isNaN(d2);
        Double.isNaN(d3);
        double d4 = source[1];
        Double.isNaN(d4);

        int j = (int)(d4 + (d2 - d3) * d);

        return new int[] { i, j };
    }

    /**
     * Returns start - end folded once into -180 to 180; e.g. (10, 350) gives -340 + 360 = 20 and
     * (190, 0) gives 190 - 360 = -170. Only one fold is applied, so a difference of 600 comes back
     * as 240.
     */
    public float getAngleDiff(float start, float end)
    {
        float diff = start - end;
        if (diff >= 180.0F) {
            diff -= 360.0F;
        } else if (diff < -180.0F) {
            diff += 360.0F;
        }
        return diff;
    }
}
