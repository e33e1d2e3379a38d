/*
 * Engine request GetNextAddressNameFts carrying the address-name array and a boxed bFts flag,
 * which default Gson leaves out when null.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetNextAddressNameFTSReq extends DtoBasicReq {

    public String[] strAddrName;
    public Boolean bFts;

    public DtoGetNextAddressNameFTSReq(String[] strAddrName, Boolean bFts) {
        super(FuncType.eFuncType_GetNextAddressNameFts.getValue(), "GetNextAddressNameFts");
        this.strAddrName = strAddrName;
        this.bFts = bFts;
    }
}
