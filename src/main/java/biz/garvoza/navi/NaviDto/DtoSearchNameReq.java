/*
 * Engine request SearchName carrying the name string plus two ints, nDistance and nSearchType,
 * stored in constructor order.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchNameReq extends DtoBasicReq {

    public String strName;
    public int nDistance;
    public int nSearchType;

    public DtoSearchNameReq(String strName, int nDistance, int nSearchType) {
        super(FuncType.eFuncType_SearchName.getValue(), "SearchName");
        this.strName = strName;
        this.nDistance = nDistance;
        this.nSearchType = nSearchType;
    }
}
