/*
 * Holds a snapshot of driving state: current and map-touch coordinates, the position name,
 * heading, GPS speed, GPS and map-matching status, and route progress such as remaining and trip
 * distance and time, plus per-via-point arrays. It is a plain holder in which each private field
 * has a matching getter and setter and no method computes or checks anything, so callers fill it
 * and read it back. Two sets of constants list GPS signal states and map-matching states.
 */
package biz.garvoza.fminterface;

public class FMDriveInfo {

    /**
     * GPS signal states, numbered 0 to 3; nothing in this class refers to them.
     */
    public static final int eGPS_SIGNAL_IN_BAD = 0;
    public static final int eGPS_SIGNAL_IN_SIMULATION= 1;
    public static final int eGPS_SIGNAL_IN_GOOD = 2;
    public static final int eGPS_SIGNAL_TEST= 3;

    /**
     * Map-matching states numbered 0 to 4. MATCH_STATUS_COUNT is 5, the number of states, so it
     * can size a table indexed by these values.
     */
    public static final int MATCH_NOT_GPS          = 0;
    public static final int MATCH_NOT_BAD          = 1;
    public static final int MATCH_NOT_REROUTE      = 2;
    public static final int MATCH_OK_TRANSIENT     = 3;
    public static final int MATCH_OK_GOOD          = 4;
    public static final int MATCH_STATUS_COUNT     = 5;

    /**
     * All four coordinates start at -180.0. For the latitude fields this is outside the valid
     * range of -90 to 90, so it cannot be mistaken for a real position.
     */
    private double curLonX = -180.0; //현재 사용자의 경도 값
    private double curLatY = -180.0; //현재 사용자의 위도 값
    private double mapTouchLonX = -180.0; //맵 터치한 시간의 경도 값
    private double mapTouchLatY = -180.0; //맵 터치한 시간의 위도 값
    private String curPosName; //현재 위치
    private int curAngle; //현재 위치의 각도
    private int gpsSpeed; //현재 gps Speed

    private int gpsStatus;
    private int mmStatus;

    private boolean isRoute; //길안내중
    /**
     * Public as well as reachable through setters. The setters store the caller's array reference
     * directly, so later changes by the caller show through the getters.
     */
    public int[] listViaRemainderDist;
    public int[] listViaRemainderTime;

    private boolean cannotEnterRoad;
    private int cannotEnterRoadCode;
    private int gateNearbyDist;
    private int floor;
    private int totalRemainderDist;
    private int serviceLinkRemainderTime;
    /**
     * Public and set independently; nothing here ties it to the length of the two via-point
     * arrays.
     */
    public int nViaTotalCount = 0; //경유지 수
    private int tripTime; //총 주행시간
    private int tripDist; //총 주행거리

    public int[] getListViaRemainderDist() {
        return listViaRemainderDist;
    }

    public int[] getListViaRemainderTime() {
        return listViaRemainderTime;
    }
    /**
     * Despite the b in its name, this returns the integer code, while isM_bCannotEnterRoad returns
     * the boolean flag.
     */
    public int getM_bCannotEnterRoadCode(){
        return cannotEnterRoadCode;
    }

    public double getM_fCurLatY(){
        return curLatY;
    }

    public double getM_fCurLonX(){
        return curLonX;
    }

    public double getM_fMapTouchLatY(){
        return mapTouchLatY;
    }

    public double getM_fMapTouchLonX(){
        return mapTouchLonX;
    }

    public int getM_iGpsSpeed(){
        return gpsSpeed;
    }

    public int getM_nCurAngle(){
        return curAngle;
    }

    public int getM_nFloor(){
        return floor;
    }

    public int getM_nGateNearbyDist(){
        return gateNearbyDist;
    }

    public int getM_nGpsStatus() {
        return gpsStatus;
    }

    public int getM_nMMStatus() {
        return mmStatus;
    }

    public int getM_nServiceLinkRemainderTime(){
        return serviceLinkRemainderTime;
    }

    public int getM_nTotalRemainderDist(){
        return totalRemainderDist;
    }

    public int getM_nTripDist(){
        return tripDist;
    }

    public int getM_nTripTime(){
        return tripTime;
    }

    public String getM_strCurPosName(){
        return curPosName;
    }

    public int getnViaTotalCount(){
        return nViaTotalCount;
    }

    public boolean isM_bCannotEnterRoad(){
        return cannotEnterRoad;
    }

    public boolean isM_bIsRoute(){
        return isRoute;
    }


    public void setListViaRemainderDist(int[] listViaRemainderDist) {
        this.listViaRemainderDist = listViaRemainderDist;
    }

    public void setListViaRemainderTime(int[] listViaRemainderTime) {
        this.listViaRemainderTime = listViaRemainderTime;
    }


    public void setM_bCannotEnterRoadCode(int cannotEnterRoadCode){
        this.cannotEnterRoadCode = cannotEnterRoadCode;
    }
    public void setM_fCurLatY(double curLatY){
        this.curLatY = curLatY;
    }

    public void setM_fCurLonX(double curLonX){
        this.curLonX = curLonX;
    }

    public void setM_fMapTouchLatY(double mapTouchLatY){
        this.mapTouchLatY = mapTouchLatY;
    }

    public void setM_fMapTouchLonX(double mapTouchLonX){
        this.mapTouchLonX = mapTouchLonX;
    }

    public void setM_iGpsSpeed(int gpsSpeed){
        this.gpsSpeed = gpsSpeed;
    }

    public void setM_nCurAngle(int curAngle){
        this.curAngle = curAngle;
    }

    public void setM_nFloor(int floor){
        this.floor = floor;
    }

    public void setM_nGateNearbyDist(int gateNearbyDist){
        this.gateNearbyDist = gateNearbyDist;
    }

    public void setM_nGpsStatus(int gpsStatus) {
        this.gpsStatus = gpsStatus;
    }

    public void setM_nMMStatus(int mmStatus) {
        this.mmStatus = mmStatus;
    }

    public void setM_nServiceLinkRemainderTime(int serviceLinkRemainderTime){
        this.serviceLinkRemainderTime = serviceLinkRemainderTime;
    }

    public void setM_nTotalRemainderDist(int totalRemainderDist){
        this.totalRemainderDist = totalRemainderDist;
    }

    public void setM_nTripDist(int tripDist){
        this.tripDist = tripDist;
    }

    public void setM_nTripTime(int tripTime){
        this.tripTime = tripTime;
    }

    public void setM_strCurPosName(String curPosName){
        this.curPosName = curPosName;
    }

    public void setnViaTotalCount(int nViaTotalCount){
        this.nViaTotalCount = nViaTotalCount;
    }

    public void setM_bCannotEnterRoad(boolean cannotEnterRoad){
        this.cannotEnterRoad = cannotEnterRoad;
    }

    public void setM_bIsRoute(boolean isRoute){
        this.isRoute = isRoute;
    }

}
