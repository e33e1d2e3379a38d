/*
 * Reply to Initialize, adding the integer nErrCode beside the inherited success flag.
 */
package biz.garvoza.navi.NaviDto;

public class DtoInitializeRes extends DtoBasicRes {
    public int nErrCode;
}
