/*
 * Engine request GetComplexImage carrying a junction view number and a day flag; the constructor
 * sets the function type and name.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetComplexImageReq extends DtoBasicReq {

    public int nJunctionView;
    public boolean bDay;

    public DtoGetComplexImageReq(int nJunctionView, boolean bDay) {
        super(FuncType.eFuncType_GetComplexImage.getValue(), "GetComplexImage");
        this.nJunctionView = nJunctionView;
        this.bDay = bDay;
    }
}
