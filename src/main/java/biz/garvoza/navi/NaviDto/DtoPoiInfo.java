/*
 * POI record with a selection count and a save time, used as a list entry; nParentIdx and bSubItem
 * let an entry sit under another one. A save time of -1 means none has been recorded yet.
 * setPlusCount stamps a time only on the first selection, while setUpdateSaveTime always
 * overwrites it.
 */
package biz.garvoza.navi.NaviDto;

public class DtoPoiInfo {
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
    public int nParentIdx;
    public boolean bSubItem;
    public int nSelectCount;
    public long lSaveTime;

    public DtoPoiInfo(){
        strPoiID = "0";
        strRpFlag = "0";
        strUpperBizName = "";
        strLowerBizName = "";

        nSelectCount = 0;
        lSaveTime = -1;
    }

    public long getSaveTime(){
        return lSaveTime;
    }

    public int getSelectCount(){
        return nSelectCount;
    }

    /**
     * Example: a fresh object goes from count 0 to 1 and gets a time stamp; a second call takes
     * the count to 2 and leaves the time unchanged.
     */
    public void setPlusCount(){
        ++nSelectCount;
        // saveTime이 없으면 선택했을 때 저장
        if(lSaveTime < 0){
            lSaveTime = System.currentTimeMillis();
        }
    }

    /**
     * Overwrites the count directly and does not touch lSaveTime, unlike setPlusCount.
     */
    public void setSelectCount(int count){
        this.nSelectCount = count;
    }

    public void setUpdateSaveTime(){
        lSaveTime = System.currentTimeMillis();
    }
}
