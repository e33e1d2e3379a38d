/*
 * Engine request SearchAddress carrying a single keyword string, strKeyword, and nothing else.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchAddressReq extends DtoBasicReq {

    public String strKeyword;

    public DtoSearchAddressReq(String strKeyword) {
        super(FuncType.eFuncType_SearchAddress.getValue(), "SearchAddress");
        this.strKeyword = strKeyword;
    }
}
