package biz.garvoza.navi;

/**
 * A mountain review entry from the engine; its bounding box is in WGS84 degrees.
 */
public class SanReview {
    public double MIN_X;
    public double MIN_Y;
    public double MAX_X;
    public double MAX_Y;
}
