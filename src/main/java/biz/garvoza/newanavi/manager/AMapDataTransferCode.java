package biz.garvoza.newanavi.manager;

public class AMapDataTransferCode {
	static public final int ALL_SEARCH_RESULT = 1;// 전체 검색 > 결과
	static public final int SETTING_RESULT = 2;// 설정 > 결과
	static public final int AGREE_POS = 3;// 위치 동의 > 결과
	static public final int MAIN_MENU_RESULT = 4;// 메인메뉴 관련
	static public final int MAIN_MENU_MOVE_TEMP= 999;
	static public final int MAIN_SUMMARY_RESULT = 5;// 요약 화면 관련
	
	
	static public final int AUTO_CERTIFICATION = 6;// 자동 인증 모드.
	static public final int EV_POPUP_INFO = 7;

	static public final int W3W_SEARCH_RESULT = 8;//what3word
	
	public static final int TRUCK_DRIVEINFO_SUBMAP = 9;
	
	public static final int TMSDG_TRPTADD_INPUT = 10;
	
	public static final int LONGTOUCH_RESULT = 100;// 롱터치 한거 올려줌.

	static public final int MAIN_MENU_RESULT_REROUTE = 400;// 메인메뉴 관련

	static public final int MAIN_MENU_RESULT_ROUTE_OPTION = 401;// 메인메뉴 관련

	static public final int MAIN_MENU_RESULT_ROUTE_CANCEL = 402;// 메인메뉴 관련

	static public final int MAIN_MENU_RESULT_SIMUL_START = 403;// 메인메뉴 관련

	static public final int MAIN_MENU_RESULT_SIMUL_STOP = 404;// 메인메뉴 관련
	
	public static final int REQUEST_TRUCK_AUTH = 1002;
	public static final int REQUEST_TRUCK_ALERT = 1003;
	
}
