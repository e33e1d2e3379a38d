/*
 * Plain data holder for one search result: service and item ids and names, address strings,
 * coordinates kept as strings, several integer counts and codes, distance and elapsed-time values,
 * and a goal name. Besides this data it tracks view state in the arrival and sub-menu flags, plus
 * a selection counter whose last-increment time is recorded by setPlusCount. No setter validates
 * or converts its input, so getters return exactly what was stored, and unset ints read as 0 and
 * unset strings as null.
 */
package biz.garvoza.newanavi.list;

public class evSearchDataItemDetailList {

    private String svcId;
    private String svcName;
    private String id;
    private String name;
    private String addrDoro;
    private String addrJibun;
    private String addrName;
    /**
     * Coordinates are kept as unparsed strings, and no numeric range is checked here.
     */
    private String coordX;
    private String coordY;
    private String opentime;
    private String detailInfo;
    private int concentCnt;
    private int slowCnt;
    private int fastCnt;
    private int mixCnt;
    /**
     * fChargingCnt and sChargingCnt are stored independently of fastCnt and slowCnt; nothing in
     * this class keeps them consistent.
     */
    private int fChargingCnt;
    private int sChargingCnt;
    /**
     * currentstate, chtype and chformat are integer codes that this class gives no meaning to, and
     * it accepts any value.
     */
    private int currentstate;
    private int chtype;
    private int chformat;
    /**
     * distance and elapsetime carry no unit in this class; they are stored as given.
     */
    private int distance;
    private int elapsetime;
    private String goalPosName;
    private boolean arriveGoal = false;
    private boolean showSubMenu = false;
    /**
     * selectCount and saveTime change only through setPlusCount, so a saveTime of 0 means the item
     * has never been counted.
     */
    private int selectCount = 0;
    private long saveTime = 0;
    /**
     * costType has no initializer, so it reads false until setCostType is called.
     */
    private boolean costType;

    public boolean IsArriveGoal() {
        return arriveGoal;
    }

    public boolean IsShowSubMenu() {
        return showSubMenu;
    }

    public String getAddrDoro() {
        return addrDoro;
    }

    public String getAddrJibun() {
        return addrJibun;
    }

    public String getAddrName() {
        return addrName;
    }

    public int getChformat() {
        return chformat;
    }

    public int getChtype() {
        return chtype;
    }

    public int getConcentCnt() {
        return concentCnt;
    }

    public String getCoordX() {
        return coordX;
    }

    public String getCoordY() {
        return coordY;
    }

    public boolean getCostType() {
        return costType;
    }

    public int getCurrentstate() {
        return currentstate;
    }

    public String getDetailInfo() {
        return detailInfo;
    }

    public int getDistance() {
        return distance;
    }

    public int getElapsetime() {
        return elapsetime;
    }

    public int getFChargingCnt() {
        return fChargingCnt;
    }

    public int getFastCnt() {
        return fastCnt;
    }

    public String getGoalPosName() {
        return goalPosName;
    }

    public String getID() {
        return id;
    }

    public int getMixCnt() {
        return mixCnt;
    }

    public String getName() {
        return name;
    }

    public String getOpentime() {
        return opentime;
    }

    public int getSChargingCnt() {
        return sChargingCnt;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public int getSlowCnt() {
        return slowCnt;
    }

    public String getSvcID() {
        return svcId;
    }

    public String getSvcName() {
        return svcName;
    }

    public void setAddrDoro(String addrDoro) {
        this.addrDoro = addrDoro;
    }

    public void setAddrJibun(String addrJibun) {
        this.addrJibun = addrJibun;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    /**
     * The flag is only stored; nothing in this class reacts to it.
     */
    public void setArriveGoal(boolean bArrive) {
        arriveGoal = bArrive;
    }

    public void setChformat(int chformat) {
        this.chformat = chformat;
    }

    public void setChtype(int chtype) {
        this.chtype = chtype;
    }

    public void setConcentCnt(int concentCnt) {
        this.concentCnt = concentCnt;
    }

    public void setCoordX(String coordX) {
        this.coordX = coordX;
    }

    public void setCoordY(String coordY) {
        this.coordY = coordY;
    }

    public void setCostType(boolean value) {
        costType = value;
    }

    public void setCurrentstate(int currentstate) {
        this.currentstate = currentstate;
    }

    public void setDetailInfo(String detailInfo) {
        this.detailInfo = detailInfo;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setElapsetime(int elapsetime) {
        this.elapsetime = elapsetime;
    }

    public void setFChargingCnt(int fChargingCnt) {
        this.fChargingCnt = fChargingCnt;
    }

    public void setFastCnt(int fastCnt) {
        this.fastCnt = fastCnt;
    }

    public void setGoalPosName(String goalPosName) {
        this.goalPosName = goalPosName;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setMixCnt(int mixCnt) {
        this.mixCnt = mixCnt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpentime(String opentime) {
        this.opentime = opentime;
    }

    /**
     * Increments the selection count and stamps saveTime with the current wall-clock milliseconds;
     * for example, three calls leave selectCount at 3 and saveTime at the time of the third call.
     */
    public void setPlusCount() {
        selectCount++;
        saveTime = System.currentTimeMillis();
    }

    public void setSChargingCnt(int sChargingCnt) {
        this.sChargingCnt = sChargingCnt;
    }

    public void setShowSubMenu(boolean bShow) {
        showSubMenu = bShow;
    }

    public void setSlowCnt(int slowCnt) {
        this.slowCnt = slowCnt;
    }

    public void setSvcID(String svcId) {
        this.svcId = svcId;
    }

    public void setSvcName(String svcName) {
        this.svcName = svcName;
    }

}
