/*
 * Engine request GetNextAddressRoadnameFts with two address-name strings and a boxed bFts flag;
 * default Gson drops whichever of them is null.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetNextAddressRoadnameFtsReq extends DtoBasicReq {

    public String strAddrName1;
    public String strAddrName2;
    public Boolean bFts;

    public DtoGetNextAddressRoadnameFtsReq(String strAddrName1, String strAddrName2, Boolean bFts) {
        super(FuncType.eFuncType_GetNextAddressRoadnameFts.getValue(), "GetNextAddressRoadnameFts");
        this.strAddrName1 = strAddrName1;
        this.strAddrName2 = strAddrName2;
        this.bFts = bFts;
    }
}
