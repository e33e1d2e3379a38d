/*
 * Reply whose results arrive as one string, strResult, not as typed fields.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchAddressRes extends DtoBasicRes {
    public String strResult;
}
