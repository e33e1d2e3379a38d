/*
 * Engine request SearchAddressRoadnameFts with city, gu and road strings, the ints nBuilt,
 * nBuiltSe, nPage and nCount, and a bBuilding flag. It is the plain roadname search plus
 * bBuilding; the four ints sit side by side in the constructor, so their order matters.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchAddressRoadnameFtsReq extends DtoBasicReq {

    public String strCity;
    public String strGu;
    public String strRoad;
    public int nBuilt;
    public int nBuiltSe;
    public int nPage;
    public int nCount;
    public boolean bBuilding;

    public DtoSearchAddressRoadnameFtsReq(String strCity, String strGu, String strRoad, int nBuilt, int nBuiltSe, int nPage, int nCount, boolean bBuilding) {
        super(FuncType.eFuncType_SearchAddressRoadnameFts.getValue(), "SearchAddressRoadnameFts");
        this.strCity = strCity;
        this.strGu = strGu;
        this.strRoad = strRoad;
        this.nBuilt = nBuilt;
        this.nBuiltSe = nBuiltSe;
        this.nPage = nPage;
        this.nCount = nCount;
        this.bBuilding = bBuilding;
    }
}
