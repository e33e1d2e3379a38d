/*
 * Plain record for one settings row: settingItemListAdapter shows its name and data text, lays the
 * row out by m_nType, and greys it when m_bEnable is false.
 */
package biz.garvoza.newanavi.list;

public class settingItemDetailList {
	public static final int SETTING_TYPE_TEXT  = 0;
	public static final int SETTING_TYPE_IMG = 1;
	public static final int SETTING_TYPE_ROUTELINE = 2;
    public static final int SETTING_TYPE_NEXTPAGE = 3;
    
    public int			m_nType;                // 0:text(default) 1:img 2:route line 3:nextpage
	public String	    m_strSettingName;
	public String		m_strSettingDataName;

	public boolean		m_bEnable;
}
