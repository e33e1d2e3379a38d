/*
 * Reply to AuthoMakeBasicKey; strKey holds the key the engine returns.
 */
package biz.garvoza.navi.NaviDto;

public class DtoAuthoMakeBasicKeyRes extends DtoBasicRes {
    public String strKey;
}
