package biz.garvoza.navi.NaviDto;

/**
 * One POI category; bLocal is false for a world category and true for a local one.
 */
public class DtoCateInfo {
    public String strId;
    public String strName;
    public String strLocName;
    public boolean bLocal;
}
