/*
 * Engine request SetVolume carrying a single int, nVolume, set by the constructor.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSetVolumeReq extends DtoBasicReq {

    public int nVolume;

    public DtoSetVolumeReq(int nVolume) {
        super(FuncType.eFuncType_SetVolume.getValue(), "SetVolume");
        this.nVolume = nVolume;
    }
}
