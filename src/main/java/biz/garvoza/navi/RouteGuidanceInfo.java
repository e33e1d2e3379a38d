/*
 * Carries one guidance update as plain public fields with no methods: position, floor and heading,
 * speed and road categories with their limits, via-point and total remaining time and distance,
 * direction-sign texts and codes, and the LANEINFO, TGINFO, HIPASSINFO, SAINFO and SDI_SERVICE
 * records. Nothing here computes or checks values, so any consistency between fields, such as an
 * array matching its count, rests on whoever fills the object.
 */
package biz.garvoza.navi;

import biz.garvoza.navi.rgdata.HIPASSINFO;
import biz.garvoza.navi.rgdata.LANEINFO;
import biz.garvoza.navi.rgdata.SAINFO;
import biz.garvoza.navi.rgdata.SDI_SERVICE;
import biz.garvoza.navi.rgdata.TGINFO;
import biz.garvoza.navi.rgdata.VERTEX32;
import biz.garvoza.navi.rgdata.VOICE_NODE;

public class RouteGuidanceInfo {
	
	public double fLonX;
	public double fLatY;
	
	public int eGpsStatus;
	public int nFloor;
	public double[] listLon;
	public double[] listLat;
	public int[] listAngle;
	public int nAngle;
	
	public int nCarSpeed;
	public int nRoadCate;
	public int nLinkCate;
	public int nRouteMaxSpeed;
	public int nMaxSpeed;
	
	public boolean bIsNight;
	public boolean bAroundVia;
	public int nViaTotalCount;
	public int[] listViaRemainderTime;
	public int[] listViaRemainderDist;
	
	public VERTEX32 wpVia;
	public boolean bViaFlag;
	public int nStatus;

    public String szDirText;
    public String szRoadName;
    
    public String szTopMessage;
    public String szBottomMessage;
    
    public int nComplexImageID;
    public int nComplexShowDist;

    public int[] arDirectionSignimageCode;
    
    public String strDirectionSignText1;
    public String strDirectionSignText2;
    public String strDirectionSignText3;
    public String strDirectionSignText4;
    public int nDirectionSignCount;
    public int nDirectionSignDist;

    public int	distTunnel;
    
    public VOICE_NODE stVoiceNode;
    public int nVoiceID;
    
    public int distOfGete;

    public LANEINFO laneInfo;

    public TGINFO tgInfo;

    public HIPASSINFO hipassInfo;

    public SAINFO saInfo;

    public String szTurnText;//레이어 안내 멘트 ex) 1시 방향입니다.

    public String szksLinkIDTunnel;
	
	/**
	 * Match states run from 0 to 4 in this order, and MATCH_STATUS_COUNT is one past the last, so
	 * it can size a per-state array or bound a loop over the states.
	 */
	public static final int MATCH_NOT_GPS = 0;
	public static final int MATCH_NOT_BAD = 1;
	public static final int MATCH_NOT_REROUTE = 2;
	public static final int MATCH_OK_TRANSIENT = 3;
	public static final int MATCH_OK_GOOD = 4;
	public static final int MATCH_STATUS_COUNT = 5;

	/**
	 * GPS signal codes run from 0 to 3; no code inside this class refers to them.
	 */
	public static final int eGPS_SIGNAL_IN_BAD = 0;
	public static final int eGPS_SIGNAL_IN_SIMULATION = 1;
	public static final int eGPS_SIGNAL_IN_GOOD = 2;
	public static final int eGPS_SIGNAL_TEST = 3;

    public int nGoalStatus;

    public boolean binNoEntry;
    public int binNoEntryCode;

    public int nTotalRemainderTime;
    public int nTotalRemainderDist;

    public int nServiceLinkRemainderTime;
    public int nServiceLinkRemainderDist;

    public SDI_SERVICE[] listSDIService;
    public int nSDIService;
    public int nServiceLinkIndex;

    public int eProtectionAreaCode;
}
