package biz.garvoza.navi.rgdata;

/**
 * A WGS84 point: x is the longitude, y the latitude.
 */
public class VERTEX32 {
    public double x;
    public double y;
}
