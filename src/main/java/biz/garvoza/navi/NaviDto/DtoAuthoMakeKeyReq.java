/*
 * Engine request AuthoMakeKey carrying the app name and a key; the constructor sets the function
 * type and name.
 */
package biz.garvoza.navi.NaviDto;

public class DtoAuthoMakeKeyReq extends DtoBasicReq {

    public String strAppName;
    public String strKey;

    public DtoAuthoMakeKeyReq(String strAppName, String strKey) {
        super(FuncType.eFuncType_AuthoMakeKey.getValue(), "AuthoMakeKey");
        this.strAppName = strAppName;
        this.strKey = strKey;
    }
}
