/*
 * Engine request SearchAddressJibunFts with dong, li and san strings, the paging values nPage and
 * nCount, and a bIgnoreLength flag; its fields match DtoSearchAddressJibunReq, and only the
 * function type and name differ.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchAddressJibunFtsReq extends DtoBasicReq {

    public String strDong;
    public String strLi;
    public String strSan;
    public int nPage;
    public int nCount;
    public boolean bIgnoreLength;

    public DtoSearchAddressJibunFtsReq(String strDong, String strLi, String strSan, int nPage, int nCount, boolean bIgnoreLength) {
        super(FuncType.eFuncType_SearchAddressJibunFts.getValue(), "SearchAddressJibunFts");
        this.strDong = strDong;
        this.strLi = strLi;
        this.strSan = strSan;
        this.nPage = nPage;
        this.nCount = nCount;
        this.bIgnoreLength = bIgnoreLength;
    }
}
