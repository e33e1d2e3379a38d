/*
 * Request for the CheckPartDB function that carries a part number and a root path along with that
 * function's code and name.
 */
package biz.garvoza.navi.NaviDto;

public class DtoCheckPartDBReq extends DtoBasicReq {

    public int nPart;
    public String strRootPath;

    public DtoCheckPartDBReq(int nPart, String strRootPath){
        super(FuncType.eFuncType_CheckPartDB.getValue(), "CheckPartDB");
        this.nPart = nPart;
        this.strRootPath = strRootPath;
    }
}
