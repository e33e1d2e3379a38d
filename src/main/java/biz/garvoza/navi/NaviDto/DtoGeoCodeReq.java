/*
 * Engine request GeoCode for one coordinate; both arguments are doubles, so swapping longitude and
 * latitude compiles silently and queries a different point.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGeoCodeReq extends DtoBasicReq {

    public double dLongitude;
    public double dLatitude;

    /**
     * Longitude first: NaviInterface.GeoCode's callers pass (lon, lat).
     */
    public DtoGeoCodeReq(double dLongitude, double dLatitude) {
        super(FuncType.eFuncType_GeoCode.getValue(), "GeoCode");
        this.dLongitude = dLongitude;
        this.dLatitude = dLatitude;
    }
}
