/*
 * POI record with a distance. The constructor sets the ID and flag to "0" and the business names
 * to empty strings, and leaves the other strings null.
 */
package biz.garvoza.navi.NaviDto;

public class DtoPoiDistInfo {

	public String strName;
	public String strAddress;
	public String strTelNo;
	public String strPoiID;
	public String strRpFlag;
	public String strUpperBizName;
	public String strLowerBizName;
	public double dCenterX;
	public double dCenterY;
	public double dGuideX;
	public double dGuideY;

	public int nDist;
	public int nSelectCount;
	public long lSaveTime;
	
	public DtoPoiDistInfo() {
		strPoiID = "0";
		strRpFlag = "0";
		strUpperBizName = "";
		strLowerBizName = "";

		nSelectCount = 0;
		// -1 means no time has been stored yet; getSaveTime returns it until setUpdateSaveTime
		// writes the current epoch milliseconds.
		lSaveTime = -1;
	}

	public long getSaveTime(){
		return lSaveTime;
	}

	public void setUpdateSaveTime(){
		lSaveTime = System.currentTimeMillis();
	}
}
