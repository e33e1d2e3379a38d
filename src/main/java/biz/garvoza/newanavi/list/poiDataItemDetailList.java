/*
 * Holds one favorite place as a mutable bean, the item type the favorite list adapter binds:
 * names, address, business names, POI id, phone, route flag, coordinates as strings, a floor, and
 * a use counter with a timestamp. The floor can be read and written through getFloor and setFloor
 * or directly through the public m_strFloor field, which both touch the same value.
 */
package biz.garvoza.newanavi.list;

public class poiDataItemDetailList {
	
	private String startPosName;
	private String goalPosName;
	
	/**
	 * Kept apart from coordX and coordY; the favorite adapter reads only the latter pair.
	 */
	private String frontCoordX = null;
	private String frontCoordY = null;

	private String addrName;
	private String upperBizName;
	private String lowerBizName;
	private String poiId;
	private String telNo;
	private String rpFlag;

	private String coordX;
	private String coordY;

	/**
	 * No setters exist for these, so only setPlusCount changes them; a new item reports 0 uses and
	 * save time 0.
	 */
	private int selectCount = 0;
	private long saveTime = 0;

	private boolean arriveGoal = false;

	private boolean showSubMenu = false;

    /**
     * Public, so it can be changed directly as well as through setFloor; starts null.
     */
    public String m_strFloor;
	
	public boolean IsArriveGoal(){
		return arriveGoal;
	}
	
	public boolean IsShowSubMenu(){
		return showSubMenu;
	}

	public String getAddrName() {
		return addrName;
	}

	public String getCoordX() {
		return coordX;
	}

	public String getCoordY() {
		return coordY;
	}

    public String getFloor(){
        return m_strFloor;
    }
	
	public String getFrontCoordX() {
		return frontCoordX;
	}

	public String getFrontCoordY() {
		return frontCoordY;
	}

	public String getGoalPosName() {
		return goalPosName;
	}

	public String getLowerBizName() {
		return lowerBizName;
	}


	public String getPoiID() {
		return poiId;
	}

	public String getRpFlag() {
		return rpFlag;
	}


	public long getSaveTime() {
		return saveTime;
	}


	public int getSelectCount() {
		return selectCount;
	}

	public String getStartPosName() {
		return startPosName;
	}

	public String getTelNo() {
		return telNo;
	}

	public String getUpperBizName() {
		return upperBizName;
	}

	public void setAddrName(String addrName) {
		this.addrName = addrName;
	}

	public void setArriveGoal(boolean arriveGoal) {
		this.arriveGoal = arriveGoal;
	}

	public void setCoordX(String coordX) {
		this.coordX = coordX;
	}

	public void setCoordY(String coordY) {
		this.coordY = coordY;
	}

    public void setFloor(String mStrFloor){
        m_strFloor=mStrFloor;
    }

	public void setFrontCoordX(String frontCoordX) {
		this.frontCoordX = frontCoordX;
	}

	public void setFrontCoordY(String frontCoordY) {
		this.frontCoordY = frontCoordY;
	}

	public void setGoalPosName(String goalPosName) {
		this.goalPosName = goalPosName;
	}

	public void setLowerBizName(String lowerBizName) {
		this.lowerBizName = lowerBizName;
	}


	/**
	 * Adds one use and stores System.currentTimeMillis(); after one call, a new item has
	 * selectCount 1 and saveTime equal to that call's time.
	 */
	public void setPlusCount() {
		this.selectCount++;
		this.saveTime = System.currentTimeMillis();
	}

	public void setPoiID(String poiId) {
		this.poiId = poiId;
	}

	public void setRpFlag(String rpFlag) {
		this.rpFlag = rpFlag;
	}

	public void setShowSubMenu(boolean showSubMenu) {
		this.showSubMenu = showSubMenu;
	}

	public void setStartPosName(String startPosName) {
		this.startPosName = startPosName;
	}

	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}

	public void setUpperBizName(String upperBizName) {
		this.upperBizName = upperBizName;
	}


}
