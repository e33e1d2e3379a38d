/*
 * Engine request ResumePlaying for the play identified by nPlayId.
 */
package biz.garvoza.navi.NaviDto;

public class DtoResumePlayingReq extends DtoBasicReq {

    public int nPlayId;

    public DtoResumePlayingReq(int nPlayId) {
        super(FuncType.eFuncType_ResumePlaying.getValue(), "ResumePlaying");
        this.nPlayId = nPlayId;
    }
}
