/*
 * Reply to GeoCode; strAddrName holds the address name for the coordinate.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGeoCodeRes extends DtoBasicRes {
    public String strAddrName;
}
