/*
 * Response data for the GetVersion call, holding an app version record, dates and per-layer
 * integer fields, and four arrays of DB version records. It has no logic. The nested records'
 * String fields start as empty strings, while appVersion and the arrays stay null until assigned.
 */
package biz.garvoza.navi.NaviDto;

public class DtoGetVersionRes extends DtoBasicRes {
    
    public static class AppVersion {
        public int nBuildNumber;
        public String strVersionName = new String();
        public String strAppFullPath = new String();
        
        public int nUpdateStatus;
        public boolean bUpdate;
    };

    public static class DBVersion {
        public String strName = new String();
        public double fVersion;
        public int nCurDate;
        public int nUpdateDate;
        public String strLocalFullPath = new String();
        
        public int nUpdateStatus;
        public boolean bUpdate;
    };
    
    public AppVersion appVersion;
    
    public int nMapDate;
    public int nNetworkDate;
    public int nSearchDate;
    
    public int nAdmin;
    public int nContour;
    public int nBase0;
    public int nBase1;
    public int nBase2;
    
    public int nRoad;
    public int nBuilding;
    public int nSDI;
    public int nEvWhere;
    
    public int nPOI;
    public int nBuildingInfo;
    
    public DBVersion[]  listEtc;
    public DBVersion[]  listMap;
    public DBVersion[]  listNetwork;
    public DBVersion[]  listSearch;
}
