/*
 * Reply whose search results arrive as a single string, strResult.
 */
package biz.garvoza.navi.NaviDto;

public class DtoSearchRes extends DtoBasicRes {
    public String strResult;
}
