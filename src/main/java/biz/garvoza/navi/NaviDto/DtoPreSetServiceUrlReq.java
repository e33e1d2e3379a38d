/*
 * Engine request PreSetServiceUrl carrying one URL string, strUrl, to the engine.
 */
package biz.garvoza.navi.NaviDto;

public class DtoPreSetServiceUrlReq extends DtoBasicReq {

    public String strUrl;

    public DtoPreSetServiceUrlReq(String strUrl) {
        super(FuncType.eFuncType_PreSetServiceUrl.getValue(), "PreSetServiceUrl");
        this.strUrl = strUrl;
    }
}
