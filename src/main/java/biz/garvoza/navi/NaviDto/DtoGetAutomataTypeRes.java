/*
 * Reply with the integer nAutomataType beside the inherited success flag.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetAutomataTypeRes extends DtoBasicRes {
    public int nAutomataType;
}
