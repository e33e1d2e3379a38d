/*
 * Engine request PausePlaying for the play identified by nPlayId.
 */
package biz.garvoza.navi.NaviDto;

public class DtoPausePlayingReq extends DtoBasicReq {

    public int nPlayId;

    public DtoPausePlayingReq(int nPlayId) {
        super(FuncType.eFuncType_PausePlaying.getValue(), "PausePlaying");
        this.nPlayId = nPlayId;
    }
}
