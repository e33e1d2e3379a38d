/*
 * Engine request IsPlaying asking about the play identified by nPlayId.
 */
package biz.garvoza.navi.NaviDto;

public class DtoIsPlayingReq extends DtoBasicReq {

    public int nPlayId;

    public DtoIsPlayingReq(int nPlayId) {
        super(FuncType.eFuncType_IsPlaying.getValue(), "IsPlaying");
        this.nPlayId = nPlayId;
    }
}
