/*
 * Engine request SetAutomataType carrying one int, named like the nAutomataType field that
 * DtoGetAutomataTypeRes returns.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSetAutomataTypeReq extends DtoBasicReq {

    public int nAutomataType;

    public DtoSetAutomataTypeReq(int nAutomataType) {
        super(FuncType.eFuncType_SetAutomataType.getValue(), "SetAutomataType");
        this.nAutomataType = nAutomataType;
    }
}
