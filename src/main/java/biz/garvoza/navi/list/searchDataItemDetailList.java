/*
 * Holds one search result entry for the list: a place name, an address name and X/Y coordinates
 * kept as strings. Values are read and written only through plain getters and setters, with no
 * checks or conversion, so the coordinates are never parsed here.
 */
package biz.garvoza.navi.list;

public class searchDataItemDetailList {

    private String posName;
    private String addrName;
    private String coordX;
    private String coordY;

    public String getAddrName() {
        return addrName;
    }

    public String getCoordX() {
        return coordX;
    }

    public String getCoordY() {
        return coordY;
    }

    public String getPosName() {
        return posName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public void setCoordX(String coordX) {
        this.coordX = coordX;
    }

    public void setCoordY(String coordY) {
        this.coordY = coordY;
    }

    public void setPosName(String posName) {
        this.posName = posName;
    }

}
