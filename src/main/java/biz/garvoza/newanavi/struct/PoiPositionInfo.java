/*
 * A mutable holder for one POI: its name, id, rpFlag, coordinates, a second pair of front
 * coordinates, and the ints selectGubun and lastIdx. id and rpFlag are public and start as empty
 * strings, so reading them is never null until null is set. Every other field starts as null or 0
 * until its setter runs.
 */
package biz.garvoza.newanavi.struct;

public class PoiPositionInfo {
    public String id                    = "";
    public String rpFlag                = "";
    /**
     * Coordinates are kept as the text that was set. Nothing here parses them or checks their
     * range, so a malformed value is stored unchanged.
     */
    private String coordX, coordY;
    private String poiName;
    /**
     * Both ints default to 0, so a value of 0 looks the same as a field that was never set.
     */
    private int selectGubun, lastIdx;
    private String frontCoordX, frontCoordY;

    public PoiPositionInfo() {
    }

    public String getCoordX() {return coordX;}

    public String getCoordY() {return coordY;}

    public String getFrontCoordX() { return frontCoordX;}

    public String getFrontCoordY() { return frontCoordY;}

    public String getId() {return id;}

    public int getLastIdx() {return lastIdx;}

    public String getPoiName() {return poiName;}

    public String getRpFlag() {return rpFlag;}

    public int getSelectGubun() {return selectGubun;}

    public void setCoordX(String x) {
        coordX = x;
    }

    public void setCoordY(String y) {
        coordY = y;
    }

    public void setFrontCoordX(String x) {frontCoordX = x;}

    public void setFrontCoordY(String y) {frontCoordY = y;}

    public void setId(String pid) {
        this.id = pid;
    }

    public void setLastIdx(int lastIdx) {
        this.lastIdx = lastIdx;
    }

    public void setPoiName(String poiName) {
        this.poiName = poiName;
    }

    public void setRpFlag(String flag) {
        this.rpFlag = flag;
    }

    public void setSelectGubun(int selectGubun) { this.selectGubun = selectGubun; }
}
