/*
 * Request that carries one location fix (provider, time, coordinates, speed, bearing, accuracy and
 * satellite count) for the InputLocation function. It can be built in one step with the full
 * constructor. It can also be built empty and filled through setDtoInputLocationReq, which allows
 * an instance to be reused.
 */
package biz.garvoza.navi.NaviDto;

public class DtoInputLocationReq extends DtoBasicReq {
    public String strProvide;
    public boolean hasSpeed;
    public boolean hasBearing;
    public boolean hasAccuracy;
    public long nTime;
    public double dLatitude;
    public double dLongitude;
    public double dAltitude;
    public float fSpeed;
    public float fBearing;
    public float fAccuracy;
    public int satellites_fix_count;

    /**
     * Unlike the full constructor, this does not pass the InputLocation code and name to the base
     * class, so only the fields set afterwards carry data.
     */
    public DtoInputLocationReq(){
    }
    /**
     * Copies all twelve values over the current ones and leaves the base-class fields untouched,
     * so a reused instance keeps whatever function code it was built with.
     */
    public void setDtoInputLocationReq(String strProvide, boolean hasSpeed, boolean hasBearing, boolean hasAccuracy, long nTime, double dLatitude, double dLongitude, double dAltitude, float fSpeed, float fBearing, float fAccuracy, int satellites_fix_count){
        this.strProvide = strProvide;
        this.hasSpeed = hasSpeed;
        this.hasBearing = hasBearing;
        this.hasAccuracy = hasAccuracy;
        this.nTime = nTime;
        this.dLatitude = dLatitude;
        this.dLongitude = dLongitude;
        this.dAltitude = dAltitude;
        this.fSpeed = fSpeed;
        this.fBearing = fBearing;
        this.fAccuracy = fAccuracy;
        this.satellites_fix_count = satellites_fix_count;
    }

    public DtoInputLocationReq(
            String strProvide,
            boolean hasSpeed,
            boolean hasBearing,
            boolean hasAccuracy,
            long nTime,
            double dLatitude,
            double dLongitude,
            double dAltitude,
            float fSpeed,
            float fBearing,
            float fAccuracy,
            int satellites_fix_count){
        // The base class gets the InputLocation code and name before the fields are copied.
        super(FuncType.eFuncType_InputLocation.getValue(), "InputLocation");
        this.strProvide = strProvide;
        this.hasSpeed = hasSpeed;
        this.hasBearing = hasBearing;
        this.hasAccuracy = hasAccuracy;
        this.nTime = nTime;
        this.dLatitude = dLatitude;
        this.dLongitude = dLongitude;
        this.dAltitude = dAltitude;
        this.fSpeed = fSpeed;
        this.fBearing = fBearing;
        this.fAccuracy = fAccuracy;
        this.satellites_fix_count = satellites_fix_count;
    }
}
