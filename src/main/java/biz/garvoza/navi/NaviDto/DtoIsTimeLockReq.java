/*
 * Engine request IsTimeLock carrying an hour, a minute and a seconds value, stored in that
 * constructor order.
 */
package biz.garvoza.navi.NaviDto;

public class DtoIsTimeLockReq extends DtoBasicReq {

    public int nHour;
    public int nMinute;
    public int nSeconds;

    public DtoIsTimeLockReq(int nHour, int nMinute, int nSeconds) {
        super(FuncType.eFuncType_IsTimeLock.getValue(), "IsTimeLock");
        this.nHour = nHour;
        this.nMinute = nMinute;
        this.nSeconds = nSeconds;
    }
}
