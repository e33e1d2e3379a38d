package biz.garvoza.navi.rgdata;

/**
 * Lane guidance: nLane lanes (2-9 are drawn), nDist (m) to the lanes, and per-lane bit sets for
 * the lane kind (bitEtclane), the recommended directions (bitVallane) and all directions
 * (bitInVallane).
 */
public class LANEINFO {
    public static final int MAX_LANE = 9;

    public int nLane;
    public int nDist;
    public int[] bitEtclane = new int[MAX_LANE];
    public int[] bitVallane = new int[MAX_LANE];
    public int[] bitInVallane = new int[MAX_LANE];
}
