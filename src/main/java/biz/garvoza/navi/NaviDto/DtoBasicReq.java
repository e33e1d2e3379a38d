package biz.garvoza.navi.NaviDto;

/**
 * Base of every engine request. It travels as Gson JSON through NativeNavi.nativeMglFunction;
 * nFuncType (a FuncType value) and strFuncName tell the engine which call it is.
 */
public class DtoBasicReq {
    public int nFuncType;
    public String strFuncName;

    public DtoBasicReq() {
    }

    public DtoBasicReq(int nFuncType, String strFuncName) {
        this.nFuncType = nFuncType;
        this.strFuncName = strFuncName;
    }
}
