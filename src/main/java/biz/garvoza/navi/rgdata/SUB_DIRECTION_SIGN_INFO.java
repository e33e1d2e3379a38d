/*
 * One direction sign, a type code and a name, stored in DIRECTION_SIGN_INFO.arrDirectionSign.
 */
package biz.garvoza.navi.rgdata;

public class SUB_DIRECTION_SIGN_INFO {
    public int nType;
    public String szName;
}
