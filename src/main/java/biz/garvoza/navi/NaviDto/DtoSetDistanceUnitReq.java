/*
 * Engine request SetDistanceUnit carrying one int unit code, nDistUnit, as given by the caller.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSetDistanceUnitReq extends DtoBasicReq {

    public int nDistUnit;

    public DtoSetDistanceUnitReq(int nDistUnit) {
        super(FuncType.eFuncType_SetDistanceUnit.getValue(), "SetDistanceUnit");
        this.nDistUnit = nDistUnit;
    }
}
