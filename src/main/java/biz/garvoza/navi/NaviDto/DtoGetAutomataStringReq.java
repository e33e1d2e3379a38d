/*
 * Engine request GetAutomataString carrying a single flag, bComplete, set by the constructor along
 * with the function type and name.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetAutomataStringReq extends DtoBasicReq {

    public boolean bComplete;

    public DtoGetAutomataStringReq(boolean bComplete) {
        super(FuncType.eFuncType_GetAutomataString.getValue(), "GetAutomataString");
        this.bComplete = bComplete;
    }
}
