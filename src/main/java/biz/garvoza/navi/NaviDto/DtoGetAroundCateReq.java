/*
 * Engine request GetAroundLocalCateID; a null boxed bLocal is left out of the JSON by default
 * Gson.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetAroundCateReq extends DtoBasicReq {

    public Boolean bLocal;

    public DtoGetAroundCateReq(Boolean bLocal) {
        super(FuncType.eFuncType_GetAroundLocalCateID.getValue(), "GetAroundLocalCateID");
        this.bLocal = bLocal;
    }
}
