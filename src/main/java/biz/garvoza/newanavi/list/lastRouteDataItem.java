/*
 * Holds one saved route entry as a mutable bean: start and goal names, address and business names,
 * POI id, phone, route flag, coordinates kept as strings, a use counter with its last-use time, a
 * distance, and route search and fee options. Callers fill it through setters and read it through
 * getters, and only setPlusCount changes two fields at once.
 */
package biz.garvoza.newanavi.list;

public class lastRouteDataItem {
	
	private String startPosName;
	private String goalPosName;
	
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
	 * Has no setter, and neither does saveTime, so only setPlusCount changes them; a new item
	 * starts with 0 uses and save time 0.
	 */
	private int selectCount = 0;
	private long saveTime = 0;

	private boolean arriveGoal = false;

	private int distance = 0;
	
	private boolean showSubMenu = false;

	/**
	 * Both options start at 1 until set, and their setters accept any int without a range check.
	 */
	private int searchOption = 1;
	private int feeOption = 1;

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

	public int getFeeOption() {
		return feeOption;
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

	/**
	 * Returns the distance field under this accessor name, which pairs with setM_nDist.
	 */
	public int getM_nDist() {
		return distance;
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

	public int getSearchOption() {
		return searchOption;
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

	public void setFeeOption(int feeOption) {
		this.feeOption = feeOption;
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

	public void setM_nDist(int distance) {
		this.distance = distance;
	}

	/**
	 * Adds one use and stores the current wall-clock time in milliseconds; after two calls on a
	 * new item, selectCount is 2 and saveTime is the second call's time.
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

	public void setSearchOption(int searchOption) {
		this.searchOption = searchOption;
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
