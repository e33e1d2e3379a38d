/*
 * Engine request SetLanguage carrying one int language type, nLangType, as given by the caller.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSetLanguageReq extends DtoBasicReq {

    public int nLangType;

    public DtoSetLanguageReq(int nLangType) {
        super(FuncType.eFuncType_SetLanguage.getValue(), "SetLanguage");
        this.nLangType = nLangType;
    }
}
