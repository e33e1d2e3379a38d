/*
 * Engine request CheckAuthoKey with the app name and key; the constructor sets the function type
 * and name, so callers pass only those two.
 */
package biz.garvoza.navi.NaviDto;

public class DtoCheckAuthoKeyReq extends DtoBasicReq {

    public String strAppName;
    public String strKey;

    public DtoCheckAuthoKeyReq(String strAppName, String strKey) {
        super(FuncType.eFuncType_CheckAuthoKey.getValue(), "CheckAuthoKey");
        this.strAppName = strAppName;
        this.strKey = strKey;
    }
}
