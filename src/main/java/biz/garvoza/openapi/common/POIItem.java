package biz.garvoza.openapi.common;

/**
 * Search result entry. Coordinates are held as strings and parsed only when a double getter is
 * called.
 */
public class POIItem {
	public int m_nSectionGubun = 0;// 검색탭 모드
	public int m_nSearchGubun = 0; // 검색 결과 아이템 모드(실제 검색 타입)
	public int m_nSearchItemCount = 0; // 탭 별 전체 리스트의 아이템 개수(전체 검색 결과 개수)

	public String desc; // 설명 (단문)
	public String telNo; // 전화번호
	public String bizName; // 업종명
	public String upperBizName; // 업종명 - 대분류
	public String middleBizName; // 업종명 - 중분류
	public String lowerBizName; // 업종명 - 소분류
	public String detailBizName; // 업종명 - 세분류
	public String upperAddrName; // 시도
	public String middleAddrName; // 시군구
	public String lowerAddrName; // 읍면동
	public String detailAddrName; // 리 이하 상세주소
	public String firstNo; // 본번
	public String secondNo; // 부번
	public String firstBuildNo; // 빌딩본번
	public String secondBuildNo; // 빌딩부번
	public String roadName; // 도로명
	public String detailInfoFlag; // 상세정보 유무
	public String noorLat; // Y(y좌표)
	public String noorLon; // X(x좌표)
	public String radius; // 반경(검색범위,주위에속한다는의미)
	public String parkFlag; // 주차장 유무
	private boolean showSubMenu = false; // submenu shown or not
	public int nFromCurPosDist;
	
	public String id="";				//poi id
	public String name="";				//이름
	
	public String frontLat = null;
	public String frontLon = null;
	
	public String rpFlag = "";

	public POIItem() {
		
	}
	
	/**
	 * Checks presence only; a non-numeric value still makes the front getters throw.
	 */
	public boolean IsExistFrontXY()
	{
		return !(frontLat == null || frontLon == null);
	}

	public boolean IsShowSubMenu() {
		return showSubMenu;
	}
	
	//기타함수
	public double getFrontLatitudeY()
	{
		return Double.parseDouble(frontLat);
	}
	
	public double getFrontLongitudeX()
	{
		return Double.parseDouble(frontLon);
	}
	
	/**
	 * noorLat and noorLon start null, so these getters throw until both are set.
	 */
	public double getLatitudeY() {
		return Double.parseDouble(noorLat);
	}
	
	public double getLongitudeX() {
		return Double.parseDouble(noorLon);
	}

	public String getLowerBizName() {
		return lowerBizName;
	}
	
	/**
	 * Unset parts print as "null": upper "A" with the rest unset gives "A null null null".
	 */
	public String getPOIAddress() {
		return upperAddrName+" "+middleAddrName+" "+lowerAddrName+" "+detailAddrName;
	}
	public String getPOIContent() {
		return desc;
	}

	//get, set
	public String getPOIID() {
		return id;
	}

	public String getPOIName() {
		return name;
	}

	
	
	public String getRPFlag() {
		return rpFlag;
	}
	
	public String getStrFrontLatitudeY()
	{
		return frontLat;
	}
	
	public String getStrFrontLongitudeX()
	{
		return frontLon;
	}
	
	public String getStrLatitudeY()
	{
		return noorLat;
	}
	
	public String getStrLongitudeX()
	{
		return noorLon;
	}
	
	public String getTelNo() {
		return telNo;
	}
	
	public String getUpperBizName() {
		return upperBizName;
	}
	
	public int getnFromCurPosDist() {
		return nFromCurPosDist;
	}

	public void setID(String id)
	{
		this.id = id;
	}
	public void setLowerBizName(String lowerBizName) {
		this.lowerBizName = lowerBizName;
	}
	
	public void setShowSubMenu(boolean showSubMenu) {
		this.showSubMenu = showSubMenu;
	}
	public void setTelNo(String telNo) {
		this.telNo = telNo;
	}
	public void setUpperBizName(String upperBizName) {
		this.upperBizName = upperBizName;
	}
	
	public void setnFromCurPosDist(int nFromCurPosDist) {
		this.nFromCurPosDist = nFromCurPosDist;
	}
}
