/*
 * Engine request SearchAddressJibunSanFts with the same dong, li, san, page and count fields as
 * the jibun searches, plus bRoadname; the constructor takes bRoadname before bIgnoreLength, two
 * booleans a caller can easily swap.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchAddressJibunSanFtsReq extends DtoBasicReq {

    public String strDong;
    public String strLi;
    public String strSan;
    public int nPage;
    public int nCount;
    public boolean bRoadname;
    public boolean bIgnoreLength;

    public DtoSearchAddressJibunSanFtsReq(String strDong, String strLi, String strSan, int nPage, int nCount, boolean bRoadname, boolean bIgnoreLength) {
        super(FuncType.eFuncType_SearchAddressJibunSanFts.getValue(), "SearchAddressJibunSanFts");
        this.strDong = strDong;
        this.strLi = strLi;
        this.strSan = strSan;
        this.nPage = nPage;
        this.nCount = nCount;
        this.bRoadname = bRoadname;
        this.bIgnoreLength = bIgnoreLength;
    }
}
