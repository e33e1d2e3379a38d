package biz.garvoza.newanavi.list;

/**
 * A version-screen row; it has exactly the fields of a settings row.
 */
public class versionItemDetailList extends settingItemDetailList {
}
