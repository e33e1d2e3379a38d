/*
 * Reply with the integer nActionCodes beside the inherited success flag.
 */
package biz.garvoza.navi.NaviDto;

public class DtoInputAutomataRes extends DtoBasicRes {
    public int nActionCodes;
}
