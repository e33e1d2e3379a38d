/*
 * Engine request SetPoiView with an add flag and two int arrays, pnCate and pnCategoryCount; the
 * arrays are stored as passed, so later changes by the caller show up here.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSetPoiViewReq extends DtoBasicReq {

    public boolean bAdd;
    public int[] pnCate;
    public int[] pnCategoryCount;

    public DtoSetPoiViewReq(boolean bAdd, int[] pnCate, int[] pnCategoryCount) {
        super(FuncType.eFuncType_SetPoiView.getValue(), "SetPoiView");
        this.bAdd = bAdd;
        this.pnCate = pnCate;
        this.pnCategoryCount = pnCategoryCount;
    }
}
