/*
 * Reply to AuthoMakeKey; strKey holds the key the engine returns.
 */
package biz.garvoza.navi.NaviDto;

public class DtoAuthoMakeKeyRes extends DtoBasicRes {
    public String strKey;
}
