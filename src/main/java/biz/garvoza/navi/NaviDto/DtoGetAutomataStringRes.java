/*
 * Reply with one string field, strAutomata, beside the inherited success flag.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetAutomataStringRes extends DtoBasicRes {
    public String strAutomata;
}
