/*
 * Engine request StopPlaying for the play identified by nPlayId.
 */
package biz.garvoza.navi.NaviDto;

public class DtoStopPlayingReq extends DtoBasicReq {

    public int nPlayId;

    public DtoStopPlayingReq(int nPlayId) {
        super(FuncType.eFuncType_StopPlaying.getValue(), "StopPlaying");
        this.nPlayId = nPlayId;
    }
}
