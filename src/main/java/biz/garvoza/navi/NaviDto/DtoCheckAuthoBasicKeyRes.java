/*
 * Reply to CheckAuthoBasicKey, adding the integer nDay to the inherited success flag.
 */
package biz.garvoza.navi.NaviDto;

public class DtoCheckAuthoBasicKeyRes extends DtoBasicRes {
    public int nDay;
}
