/*
 * Engine request UseGuideDB carrying one flag, bUsed, set by the constructor.
 */
package biz.garvoza.navi.NaviDto;

public class DtoUseGuideDBReq extends DtoBasicReq {

    public boolean bUsed;

    public DtoUseGuideDBReq(boolean bUsed) {
        super(FuncType.eFuncType_UseGuideDB.getValue(), "UseGuideDB");
        this.bUsed = bUsed;
    }
}
