package biz.garvoza.newanavi.manager;

import biz.garvoza.R;

/**
 * Drawable ids for the compass button (by map angle) and the turn icons (by the engine's
 * service-link type).
 *
 * Turn types: 1 straight, 2 left, 3 right, 4 U-turn, 5 keep left, 6 keep right, 7 roundabout,
 * 43 toll gate, 50 destination, 101-200 via point; any other type shows the straight arrow.
 */
public class AMapResouceManager {

    private static final int[] COMPASS = {
            R.drawable.compass_0, R.drawable.compass_45, R.drawable.compass_90, R.drawable.compass_135,
            R.drawable.compass_180, R.drawable.compass_225, R.drawable.compass_270, R.drawable.compass_315};

    private static final int[] BIRDVIEW_COMPASS = {
            R.drawable.compass_b_0, R.drawable.compass_b_45, R.drawable.compass_b_90, R.drawable.compass_b_135,
            R.drawable.compass_b_180, R.drawable.compass_b_225, R.drawable.compass_b_270, R.drawable.compass_b_315};

    // Nearest of the eight 45-degree steps; angles run 0..364.
    private static int compassIndex(int angle) {
        int a = ((angle % 360) + 360) % 360;
        return ((a + 22) / 45) % 8;
    }

    public static int getCompassImageRes(int angle) {
        return COMPASS[compassIndex(angle)];
    }

    public static int getBirdViewCompassImageRes(int angle) {
        return BIRDVIEW_COMPASS[compassIndex(angle)];
    }

    /** angleIndex (the link's exit angle index) does not change these icons. */
    public static int getCurTbtImageRes(int tbtType, int angleIndex) {
        return tbtImage(tbtType);
    }

    public static int getNextTbtImageRes(int tbtType, int angleIndex) {
        return tbtImage(tbtType);
    }

    /** The Onemap panels show the same icons. */
    public static int getCurTbtImageRes_Onemap(int tbtType, int angleIndex) {
        return tbtImage(tbtType);
    }

    public static int getNextTbtImageRes_Onemap(int tbtType, int angleIndex) {
        return tbtImage(tbtType);
    }

    private static int tbtImage(int tbtType) {
        if (tbtType >= 101 && tbtType <= 200)
            return R.drawable.tbt_via;
        switch (tbtType) {
            case 2:
                return R.drawable.tbt_left;
            case 3:
                return R.drawable.tbt_right;
            case 4:
                return R.drawable.tbt_uturn;
            case 5:
                return R.drawable.tbt_keep_left;
            case 6:
                return R.drawable.tbt_keep_right;
            case 7:
                return R.drawable.tbt_rotary;
            case 43:
                return R.drawable.tbt_toll;
            case 50:
                return R.drawable.tbt_goal;
            default:
                return R.drawable.tbt_straight;
        }
    }
}
