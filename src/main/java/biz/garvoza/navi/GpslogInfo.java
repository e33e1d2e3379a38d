package biz.garvoza.navi;

/**
 * One logged position of the driven track.
 */
public class GpslogInfo {
    public double dLon;
    public double dLat;
    public int nAngle;
    public int nSpeed;
    public int nMapmatchingCode;
    public int nMeasurement;
}
