/*
 * Plain row holder, filled through setters and read by rgServiceItemListAdapter, which shows the
 * name, sub info and turn icon and turns the cumulative seconds into a clock time.
 */
package biz.garvoza.newanavi.list;

/**
 * One row of the route-summary turn list. Coordinates are WGS84 strings (X longitude, Y
 * latitude); nCumulativeSec is the driving time from the start up to this turn.
 */
public class rgServiceItemDetailList {

    private String txtInfoName;
    /**
     * Passed to AMapResouceManager.getCurTbtImageRes to pick the row icon.
     */
    private int tbtCode;
    private String subInfo;
    private String timeInfo;
    private String distInfo;
    /**
     * Added by the adapter to the current time; for example, 600 gives now plus ten minutes.
     */
    private int nCumulativeSec;
    private String coordX;
    private String coordY;

    public String getTxtInfoName() {
        return txtInfoName;
    }

    public void setTxtInfoName(String txtInfoName) {
        this.txtInfoName = txtInfoName;
    }

    public int getTbtCode() {
        return tbtCode;
    }

    public void setTbtCode(int tbtCode) {
        this.tbtCode = tbtCode;
    }

    public String getSubInfo() {
        return subInfo;
    }

    public void setSubInfo(String subInfo) {
        this.subInfo = subInfo;
    }

    /**
     * The three values are set together; of them only the cumulative seconds have a getter.
     */
    public void setTimeDistInfo(String timeInfo, String distInfo, int nCumulativeSec) {
        this.timeInfo = timeInfo;
        this.distInfo = distInfo;
        this.nCumulativeSec = nCumulativeSec;
    }

    public int getCumulativeSec() {
        return nCumulativeSec;
    }

    public String getCoordX() {
        return coordX;
    }

    public void setCoordX(String coordX) {
        this.coordX = coordX;
    }

    public String getCoordY() {
        return coordY;
    }

    public void setCoordY(String coordY) {
        this.coordY = coordY;
    }
}
