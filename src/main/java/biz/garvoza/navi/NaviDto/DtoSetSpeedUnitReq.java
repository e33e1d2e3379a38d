/*
 * Engine request SetSpeedUnit carrying one int unit code, nSpeedUnit, as given by the caller.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSetSpeedUnitReq extends DtoBasicReq {

    public int nSpeedUnit;

    public DtoSetSpeedUnitReq(int nSpeedUnit) {
        super(FuncType.eFuncType_SetSpeedUnit.getValue(), "SetSpeedUnit");
        this.nSpeedUnit = nSpeedUnit;
    }
}
