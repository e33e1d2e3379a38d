/*
 * Converts between RoutePosition and this flat holder: the constructor copies eleven fields out,
 * and getRoutePosition copies the same eleven into a new RoutePosition, so a field added to one
 * list must be added to the other.
 */
package biz.garvoza.navi;

/**
 * Gson-safe copy of a RoutePosition: the plain fields only, without its views.
 */
public class RoutePositionData {

    public double x;
    public double y;
    public String name;
    public String addr;
    public String poiFlag;
    public int nFloor;
    public int nPoiID;
    public int nPosKind;
    public int nTmsdgType;
    public boolean bDir;
    public boolean bPassingPoint;

    /**
     * A null pos fails with NullPointerException on the first read; the strings are shared
     * references, not copies.
     */
    public RoutePositionData(RoutePosition pos) {
        x = pos.x;
        y = pos.y;
        name = pos.name;
        addr = pos.addr;
        poiFlag = pos.poiFlag;
        nFloor = pos.nFloor;
        nPoiID = pos.nPoiID;
        nPosKind = pos.nPosKind;
        nTmsdgType = pos.nTmsdgType;
        bDir = pos.bDir;
        bPassingPoint = pos.bPassingPoint;
    }

    /**
     * Each call returns a fresh RoutePosition, so changing it leaves this holder untouched; any
     * RoutePosition field outside these eleven keeps what its no-argument constructor gives it.
     */
    public RoutePosition getRoutePosition() {
        RoutePosition pos = new RoutePosition();
        pos.x = x;
        pos.y = y;
        pos.name = name;
        pos.addr = addr;
        pos.poiFlag = poiFlag;
        pos.nFloor = nFloor;
        pos.nPoiID = nPoiID;
        pos.nPosKind = nPosKind;
        pos.nTmsdgType = nTmsdgType;
        pos.bDir = bDir;
        pos.bPassingPoint = bPassingPoint;
        return pos;
    }
}
