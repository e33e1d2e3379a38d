package biz.garvoza.navi;

/**
 * One recent GPS fix from the engine (nativeGetGpsInfoList), sent with route requests.
 */
public class GpsInfo {
    public double x;            // longitude
    public double y;            // latitude
    public int utc_time;
    public int angle;
    public int speed;
    public int satellite;
    public int mode2;
    public double hdop;
    public int matching;
}
