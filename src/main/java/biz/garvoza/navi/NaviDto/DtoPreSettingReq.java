/*
 * Engine request PreSetting pairing a setting index with its value; the value travels as a string
 * whatever the setting is.
 */
package biz.garvoza.navi.NaviDto;

public class DtoPreSettingReq extends DtoBasicReq {

    public int nSettingIdx;
    public String strSettingVal;

    public DtoPreSettingReq(int nSettingIdx, String strSettingVal) {
        super(FuncType.eFuncType_PreSetting.getValue(), "PreSetting");
        this.nSettingIdx = nSettingIdx;
        this.strSettingVal = strSettingVal;
    }
}
