/*
 * Engine request Search for a keyword; the boxed bMapCentre may be null, and default Gson then
 * leaves it out.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchReq extends DtoBasicReq {

    public String strKeyword;
    public Boolean bMapCentre;

    public DtoSearchReq(String strKeyword, Boolean bMapCentre) {
        super(FuncType.eFuncType_Search.getValue(), "Search");
        this.strKeyword = strKeyword;
        this.bMapCentre = bMapCentre;
    }
}
