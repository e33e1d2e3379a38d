/*
 * Engine request AuthoMakeBasicKey carrying the SDK version, app name and API key; the constructor
 * sets the function type and name, so callers supply only these three.
 */
package biz.garvoza.navi.NaviDto;

public class DtoAuthoMakeBasicKeyReq extends DtoBasicReq {

    public String strSdkVersion;
    public String strAppName;
    public String strApiKey;

    public DtoAuthoMakeBasicKeyReq(String strSdkVersion, String strAppName, String strApiKey) {
        super(FuncType.eFuncType_AuthoMakeBasicKey.getValue(), "AuthoMakeBasicKey");
        this.strSdkVersion = strSdkVersion;
        this.strAppName = strAppName;
        this.strApiKey = strApiKey;
    }
}
