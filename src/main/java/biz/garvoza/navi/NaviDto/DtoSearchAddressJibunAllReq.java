/*
 * Engine request SearchAddressJibunAll naming an area by its sido, sigungu and dong strings and
 * asking for page nPage of results, with nCount entries per page.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchAddressJibunAllReq extends DtoBasicReq {

    public String strSido;
    public String strSigungu;
    public String strDong;
    public int nPage;
    public int nCount;

    public DtoSearchAddressJibunAllReq(String strSido, String strSigungu, String strDong, int nPage, int nCount) {
        super(FuncType.eFuncType_SearchAddressJibunAll.getValue(), "SearchAddressJibunAll");
        this.strSido = strSido;
        this.strSigungu = strSigungu;
        this.strDong = strDong;
        this.nPage = nPage;
        this.nCount = nCount;
    }
}
