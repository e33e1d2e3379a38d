/*
 * Bundles the options for a route search, such as request type, vehicle and truck dimensions, fee
 * and direction options, floors and language, together with lists of positions and POI entries.
 * The REQ_ and SS_ constants are plain int codes grouped in numeric blocks: 0–3, 10–15, 20–26,
 * 31–32 and 50.
 */
package biz.garvoza.navi;

import java.util.ArrayList;

/**
 * RP 를 위해 입력하는 요청 파라미터 클래스.
 *
 */
public class RouteParam {
	public static final int REQ_LOCAL = 0;
	public static final int REQ_SERVER = 1;

	public static final int SS_NONE = 0;
	public static final int SS_FATOS_LOCAL = 1;
	public static final int SS_FATOS_SERVER = 2;
	public static final int SS_FARM = 3;
	
	public static final int SS_TOP1 = 10;
	public static final int SS_TOP2_LOCAL = 11;
	public static final int SS_TOP2_SERVER = 12;
	public static final int SS_TMAP_ML = 13;
	public static final int SS_TMAP_TRUCK = 14;
	public static final int SS_TOP2_SERVER_AVL = 15;	
	
	public static final int SS_GOOGLE = 20;
	public static final int SS_NAVER = 21;

	public static final int SS_LGD = 24;
	public static final int SS_NOSTRA = 25;
	public static final int SS_ONEMAP = 26;	
	
	
	public static final int SS_EVWHERE = 31;
	public static final int SS_WHERE = 32;
	
	public static final int SS_OPINET = 50;

    public int nonstop;
    public int reqType;
    public int carType;
    public int directionOption;
    public int feeOption;
    public int hipass;
    public int speed;
    public int angle;
    public int oilInfo;
    public int ServiceType; // 0 : None 1 : local
    public int DefaultLanguage; // 0 : 한국말 1 : 영어
    public boolean simple_mode;
    public int searchOption;

    public int gfloor;
    public int sfloor;

	public int m_nCarHeight;
	public int m_nCarUturn;
	public int m_nCarLength;
	public int m_nCarWeight;
	public int m_nTruckCarType;
	public int m_nSpecialOption;

    public ArrayList<RoutePosition> posList;
    public ArrayList<RoutePoi> poiidList;

    /**
     * Both lists start empty rather than null, so callers can add positions and POI entries
     * straight away.
     */
    public RouteParam() {
        posList = new ArrayList<RoutePosition>();
        poiidList = new ArrayList<RoutePoi>();
    }

}
