/*
 * Holds the inputs of one route request (start, goal, optional via point, heading, language, GPS
 * history) and turns them into a JSONObject of parameters shaped for one of several route
 * services. Callers fill the public fields, choose the service with setRpType and optionally call
 * setViaPoint, then call getPathInfoParams, which dispatches on that type to one private builder.
 * buildFatosParams also pulls recent GPS fixes from NativeNavi and can overwrite the stored via
 * point, so the order of calls matters. The two static fields are shared by every instance.
 */
package biz.garvoza.openapi.common;

import android.util.Log;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.GpsInfo;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.openapi.Route;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PathPointInfo
{
	/**
	 * Static, so one value is shared by all instances; only buildFatosParams sends it, as
	 * serviceType.
	 */
	public static int m_nServiceType = 1;
	public static String m_strAPIKEY = "";
	
	public String version = "1";						// API version
	private String reqCoordType = "WGS84GEO";			// 요청 좌표계 옵션
	private String resCoordType = "WGS84GEO";
	public String format = "json";
	public String startName = "";               		// 출발지 명칭
	public String endName = "Goal";                 	// 목적지 명칭
	/**
	 * -360 lies outside any valid coordinate and marks the via point as unset; buildFatosParams
	 * detects it with sviaY < -180.
	 */
	private double sviaX = -360;                        // 간선 출발지 경도
	private double sviaY = -360;                        // 간선 출발지 위도
	public String sviaName = "Via";                  	// 간선 출발지 명칭
	public int reqType = 0;

	public int searchOption = 0;
	private int uncertaintyP = 5;
	private int uncertaintyA = 3;
	private int uncertaintyAP = 100;
	public int directionOption = 0;
	/**
	 * The default of -1 is sent as is by buildFatosParams, but the Tmap builders send angle only
	 * when directionOption is 1.
	 */
	public int angle = -1;
	public int speed = 0;
	public int m_nDefaultLanguage = 0;
	
	public int carType;
	public int gfloor;
	public int sfloor;
	/**
	 * Sent only by the Tmap builders, and only when non-null; buildFatosParams ignores it and
	 * builds its own list from NativeNavi.
	 */
	public String gpsInfoList = null;
	
	// call service parameter
	private Route.Type rpType;							// service type
	public double startX;
	public double startY;
	public double endX;
	public double endY;
	public int m_nSpecialOption = 0;
	
	/**
	 * GarvoZa 서비스용 parameter
	 * @return
	 * @throws JSONException
	 */
	private JSONObject buildFatosParams() throws JSONException
	{
		JSONObject jsonParam = new JSONObject();
		StringBuilder gpsParams = null;
		boolean bAppend = false;
		
		// With reqType 0 the via point is always replaced by the start, even one set through
		// setViaPoint. Other types keep a set via point and fall back to the start only while it
		// still holds the -360 sentinel. These are field writes, so a later buildNaverParams call
		// sees the changed via point.
		if (reqType == 0)
		{
			sviaX = startX;
			sviaY = startY;
		}
		else	// 경유지가 지정되지 않은 경우 출발지를 사용
		{
			if (sviaY < -180)
			{
				sviaX = startX;
				sviaY = startY;
			}
		}

		// May be null, in which case no gpsInfoList key is sent.
		GpsInfo[] gpsInfos = NativeNavi.nativeGetGpsInfoList();

		jsonParam.put("ver",			FatosBuildConfig.FatosAppVersion);
		jsonParam.put("build",			FatosBuildConfig.FatosAppBuildNo);
		jsonParam.put("startX",			startX);
		jsonParam.put("startY",			startY);
		jsonParam.put("startName",		startName);
		jsonParam.put("endX",			endX);
		jsonParam.put("endY",			endY);
		jsonParam.put("endName",		endName);
		jsonParam.put("angle",			angle);
		jsonParam.put("sviaX",			sviaX);
		jsonParam.put("sviaY",			sviaY);
		jsonParam.put("reqType",		reqType);
		jsonParam.put("lang",			m_nDefaultLanguage);
		jsonParam.put("serviceType", 	m_nServiceType);
		
		jsonParam.put("uncetaintyP",	uncertaintyP);
		jsonParam.put("uncetaintyA",	uncertaintyA);
		jsonParam.put("uncetaintyAP",	uncertaintyAP);
		
		// GarvoZa 에만 필요한 값
		if (id != null)
		{
			// endPoi and endRpFlag are added only for non-null, non-empty strings, so an empty
			// string counts as no value.
			if (id.length() > 0)
			{
				jsonParam.put("endPoi",	id);
			}
		}
		if (rpFlag != null)
		{
			if (rpFlag.length() > 0)
			{
				jsonParam.put("endRpFlag",	rpFlag);
			}
		}

		if (gpsInfos != null)
		{
			// Base64 아닌 ascii string 으로 생성
			gpsParams = new StringBuilder();
			bAppend = false;
			// Each fix becomes nine comma-separated fields, and fixes are joined by '_'. The break
			// comes after the append, so at most 21 fixes (indices 0 to 20) are sent; for example,
			// 30 fixes give 21 entries and 20 separators.
			for (int i = 0; i < gpsInfos.length; i++)
			{
				String gpsInfoText = "";
				if (i > 0)
					gpsParams.append("_");
				// The fixed locale keeps the number format independent of the device setting. %f
				// writes six decimals (127.5 becomes 127.500000), and hdop is scaled by 10 and
				// truncated, so 1.27 becomes 12.
				gpsInfoText = String.format(Locale.KOREA, "%f,%f,%d,%d,%d,%d,%d,%d,%d", 
							gpsInfos[i].x,
							gpsInfos[i].y, 
							gpsInfos[i].utc_time,
							gpsInfos[i].angle,
							gpsInfos[i].speed,
							gpsInfos[i].satellite, 
							gpsInfos[i].mode2,
							(int)(gpsInfos[i].hdop * 10), 
							gpsInfos[i].matching);
				gpsParams.append(gpsInfoText);
				if (i >= 20)
					break;
				bAppend = true;
			}
			Log.d("params", gpsParams.toString());
			// bAppend turns true once any fix is added, so an empty array sends no gpsInfoList
			// even though the log still prints an empty string.
			if (bAppend)
				jsonParam.put("gpsInfoList", gpsParams.toString());
		}
		return jsonParam;
	}

	/**
	 * Tmap 서비스용 parameter
	 * @return
	 * @throws JSONException
	 */
	private JSONObject buildTmapParams() throws JSONException
	{
		JSONObject jsonParam = new JSONObject();

		jsonParam.put("version", 	version);
		jsonParam.put("reqCoordType",	reqCoordType);
		jsonParam.put("resCoordType",	resCoordType);
		jsonParam.put("format",		    format);
		jsonParam.put("startX",			startX);
		jsonParam.put("startY",			startY);
		jsonParam.put("startName",		startName);
		jsonParam.put("endX",			endX);
		jsonParam.put("endY",			endY);
		jsonParam.put("endName",		endName);
		jsonParam.put("searchOption",	searchOption);
		if (directionOption == 1)
		{
			jsonParam.put("directionOption",	directionOption);
			jsonParam.put("angle",	angle);
		}
		if (gpsInfoList != null)
			jsonParam.put("gpsInfoLIst",	gpsInfoList);
		return jsonParam;
	}

	/**
	 * Tmap 서비스용 parameter (다국어 지원 추가)
	 * @return
	 * @throws JSONException
	 */
	private JSONObject buildTmapMultiLanguageParams() throws JSONException
	{
		JSONObject jsonParam = new JSONObject();

		jsonParam.put("version", 	version);
		jsonParam.put("reqCoordType",	reqCoordType);
		jsonParam.put("resCoordType",	resCoordType);
		jsonParam.put("format",		    format);
		jsonParam.put("startX",			startX);
		jsonParam.put("startY",			startY);
		jsonParam.put("startName",		startName);
		jsonParam.put("endX",			endX);
		jsonParam.put("endY",			endY);
		jsonParam.put("endName",		endName);
		jsonParam.put("searchOption",	searchOption);
		if (directionOption == 1)
		{
			jsonParam.put("directionOption",	directionOption);
			jsonParam.put("angle",	angle);
		}
		if (gpsInfoList != null)
			jsonParam.put("gpsInfoLIst",	gpsInfoList);
		// This lang key is the only difference from buildTmapParams.
		jsonParam.put("lang",	m_nDefaultLanguage);
		return jsonParam;
	}

	/**
	 * Naver 서비스용 parameter
	 * @return
	 * @throws JSONException 
	 */
	private JSONObject buildNaverParams() throws JSONException
	{
		JSONObject params = new JSONObject();
		String outputMode = "json";
		String paramOpt = "route3";
		String carType = "0";
		String search = "2";
		String coord_type = "wgs84";
		String comment = "web3";
		String mileage = "12.4";
		String start = null;
		String destination = null;
		String via = null;

		// Each point is written as 'x,y,name'. via uses the stored sviaX/sviaY, which stay -360
		// unless setViaPoint or an earlier buildFatosParams call changed them.
		start = startX + "," + startY + "," + "Start";
		destination = endX + "," + endY + "," + "Start";
		via = sviaX + "," + sviaY + "," + "Start";

		params.put("route", 			paramOpt);
		params.put("output", 				outputMode);
		params.put("result", 			comment);
		params.put("coord_type",		coord_type);		// 좌표체계 전달방식 지정
		params.put("search",			search);
		params.put("car",				carType);
		params.put("mileage",			mileage);
		params.put("start",				start);				// 시작점 좌표,출발지 명칭
		params.put("destination",		destination);		// 목적지 좌표,목적지 명칭
		params.put("via", 				via);				// 경유지 좌표,경유지 명칭
		return params;
	}

	/**
	 * Google Maps 서비스용 parameter
	 * @return
	 * @throws JSONException
	 */
	private JSONObject buildGoogleParams() throws JSONException
	{
		JSONObject params = new JSONObject();
		String origin = null;
		String destination = null;
		String sensor = "false";
		String apiKey = "YOUR_GOOGLE_API_KEY";
		String language = "ko_KR";

		// Y comes before X here, the reverse of the other builders; startX 127.0 and startY 37.5
		// give origin '37.5,127.0'.
		origin = Double.toString(startY) + "," + Double.toString(startX);
		destination = Double.toString(endY) + "," + Double.toString(endX);

		params.put("origin", 			origin);
		params.put("destination", 		destination);
		params.put("sensor", 			sensor);
		params.put("language",			language);
		params.put("key", 				apiKey);

		return params;
	}

	public JSONObject getPathInfoParams() throws JSONException
	{
		JSONObject requestParam = null;
		
		// setRpType must be called first, because switching on a null enum throws
		// NullPointerException. Any type without a case falls back to buildTmapParams.
		switch (rpType)
		{
			case FATOS_CAR_PATH:
				requestParam = buildFatosParams();
				break;
			case TMAP_CAR_PATH1:
				requestParam = buildTmapParams();
				break;
			case TMAP_CAR_PATH1_MUTILANGUAGE:
				requestParam = buildTmapMultiLanguageParams();
				break;
			case NAVER_CAR_PATH:
				requestParam = buildNaverParams();
				break;
			case GOOGLE_CAR_PATH:
				requestParam = buildGoogleParams();
				break;
			default:
				requestParam = buildTmapParams();
		}
		
		return requestParam;
	}

	// ==========================================================
	public String id;											/* 목적지 poi id */
	public String rpFlag;										/* 목적지 경로flag */
	@Override
	public String toString()
	{
		return super.toString();
	}

	/**
	 * @return the rpType
	 */
	public Route.Type getRpType() {
		return rpType;
	}

	/**
	 * @param rpType the rpType to set
	 */
	public void setRpType(Route.Type rpType) {
		this.rpType = rpType;
	}

	/**
	 * 경유지 설정
	 */
	public void setViaPoint(double viaX, double viaY) {
		// buildNaverParams reads these values, and buildFatosParams keeps them unless reqType is
		// 0.
		sviaX = viaX;
		sviaY = viaY;
	}
}
