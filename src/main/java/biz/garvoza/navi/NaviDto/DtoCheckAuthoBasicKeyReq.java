/*
 * Engine request CheckAuthoBasicKey carrying the SDK version, app name and API key; the
 * constructor sets its function type and name, leaving only these three to callers.
 */
package biz.garvoza.navi.NaviDto;

public class DtoCheckAuthoBasicKeyReq extends DtoBasicReq {

    public String strSdkVersion;
    public String strAppName;
    public String strApiKey;

    public DtoCheckAuthoBasicKeyReq(String strSdkVersion, String strAppName, String strApiKey) {
        super(FuncType.eFuncType_CheckAuthoBasicKey.getValue(), "CheckAuthoBasicKey");
        this.strSdkVersion = strSdkVersion;
        this.strAppName = strAppName;
        this.strApiKey = strApiKey;
    }
}
