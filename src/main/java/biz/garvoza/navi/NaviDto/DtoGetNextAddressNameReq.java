/*
 * Engine request GetNextAddressName carrying an array of address names; default Gson leaves out a
 * null array.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetNextAddressNameReq extends DtoBasicReq {

    public String[] strAddrName;

    public DtoGetNextAddressNameReq(String[] strAddrName) {
        super(FuncType.eFuncType_GetNextAddressName.getValue(), "GetNextAddressName");
        this.strAddrName = strAddrName;
    }
}
