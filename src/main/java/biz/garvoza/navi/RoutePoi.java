package biz.garvoza.navi;

/**
 * POI id of one route point with its route option.
 */
public class RoutePoi {
    public int rpOption;
    public String strPoiID;
}
