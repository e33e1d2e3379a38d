/*
 * Engine request SearchAddressRoadname with city, gu and road strings followed by four ints,
 * nBuilt, nBuiltSe, nPage and nCount; each is stored in constructor order, so swapped ints would
 * pass the compiler unnoticed.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchAddressRoadnameReq extends DtoBasicReq {

    public String strCity;
    public String strGu;
    public String strRoad;
    public int nBuilt;
    public int nBuiltSe;
    public int nPage;
    public int nCount;

    public DtoSearchAddressRoadnameReq(String strCity, String strGu, String strRoad, int nBuilt, int nBuiltSe, int nPage, int nCount) {
        super(FuncType.eFuncType_SearchAddressRoadname.getValue(), "SearchAddressRoadname");
        this.strCity = strCity;
        this.strGu = strGu;
        this.strRoad = strRoad;
        this.nBuilt = nBuilt;
        this.nBuiltSe = nBuiltSe;
        this.nPage = nPage;
        this.nCount = nCount;
    }
}
