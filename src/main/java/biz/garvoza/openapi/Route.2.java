package biz.garvoza.openapi;

import android.content.Context;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePoi;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.openapi.common.PathPointInfo;

/**
 * The find methods copy app settings and the caller's PathPointInfo into m_RouteParam. They then
 * choose online or offline routing and a ServiceType, and request the route on a background
 * thread.
 */
public class Route	//경로 계산(탐색)
{
	private class RouteQuery 
	{
		private String keyword;
		private String coordinates;
		private String rpFlag;
		
	    @Override
	    public String toString() {
	        return "keyword = " + keyword 
	                + " coordinates = " + coordinates
	                + " rpFlag = " + rpFlag; 
	    }		
	}
	
	private class RouteHolder 
	{
		private PoiSearchData data;
	}	
	
	private ANaviApplication.RouteListenerCallback routeListener;

	private int routeMode = 2;
	private double[] xCoords = new double[2];
	private double[] yCoords = new double[2];

	private String[] pointNames = new String[2];
	private RouteResult routeResult = new RouteResult();	

	private ANaviApplication app;

	private Context context = null;
	/**
	 * This object is reused across calls, so its lists are cleared before each request is built.
	 */
	public RouteParam m_RouteParam = new RouteParam();
	private boolean useLocalDb = false;
							
	/**
     * 설명 : 연속 경로 탐색 계산 공통
     * @param pathInfo 설정된 경로 정보(start / end : 좌표, 명칭 등)
     * @param listener 각 기능별 콜백 객체.
	 */
    public void findPathDataContinueRouteVol2(final PathPointInfo pathInfo, final ANaviApplication.RouteListenerCallback listener){
        // Each call starts its own thread, and listener callbacks arrive on that thread. All calls
        // write the same m_RouteParam, coordinate arrays and useLocalDb.
        Thread thread = new Thread(){
            @Override
            public void run() {
                routeListener = listener;                	
            	app.setRouteListenerCallback(routeListener);
            	
            	m_RouteParam.reqType = pathInfo.reqType;                			
        		m_RouteParam.directionOption = pathInfo.directionOption;
        		m_RouteParam.angle = pathInfo.angle;					
        		// When app.m_bStartPoiPosition is set, the request carries -1 instead of the
        		// caller's angle.
        		if(app.m_bStartPoiPosition)
            		m_RouteParam.angle = -1;		
        		
				m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
				// This value comes from PathPointInfo itself, not from pathInfo. Later steps may
				// replace it.
				m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
				m_RouteParam.speed = pathInfo.speed;
				
				m_RouteParam.searchOption = app.getM_nSelRouteOption();
				// External SDK builds never send search option 0. It is sent as 1.
				if(FatosBuildConfig.buildExternalSDKVersion){
					if(m_RouteParam.searchOption == 0)
						m_RouteParam.searchOption = 1;
				}
				m_RouteParam.feeOption = app.getM_nSelRouteFeeOption();
				
				m_RouteParam.carType = ANaviApplication.getAppSettingInfo().m_nCarInfo;
				m_RouteParam.oilInfo = ANaviApplication.getAppSettingInfo().m_nOilInfo;  
				
				m_RouteParam.hipass = 0;
				if(ANaviApplication.getAppSettingInfo().m_bHighwayMode)
					m_RouteParam.hipass = 1;
				
				m_RouteParam.posList.clear();

				m_RouteParam.m_nCarWeight = (int) ANaviApplication.getAppSettingInfo().m_nTruck_Weight * 10;		//차량 무게(톤)
				// Height goes in tenths of a metre and is truncated by the int cast: 3.85 m gives
				// 38.
				m_RouteParam.m_nCarHeight = (int)(ANaviApplication.getAppSettingInfo().m_nTruck_Height * 10.0);		//차량 높이(미터)
				m_RouteParam.m_nCarLength = 0;		//차량 길이(미터) - optional
				m_RouteParam.m_nCarUturn = ANaviApplication.getAppSettingInfo().m_nTruck_LineInfo;		//자가용유형 or 영업용 유형
				m_RouteParam.m_nTruckCarType = ANaviApplication.getAppSettingInfo().m_nTruckCarType;		//차량 구분 유형 하이패스선택, 과적 차량 설정
				
				m_RouteParam.hipass = 0;
				if(ANaviApplication.getAppSettingInfo().m_bHighwayMode)
					m_RouteParam.hipass = 1;

		        app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
		        m_RouteParam.posList.addAll(app.getM_PosList());
		        
    			// There are two entries, in start and destination order. The start uses POI id "0"
    			// and the destination uses pathInfo.id.
    			m_RouteParam.poiidList.clear();
    			RoutePoi road_poiid = new RoutePoi();
    			road_poiid.rpOption = 0;								//rpFlag
    			road_poiid.strPoiID="0";		
    			
    			RoutePoi poi_poiid = new RoutePoi();
    			poi_poiid.rpOption = 0;								//rpFlag
    			poi_poiid.strPoiID=pathInfo.id;					
    			
    			m_RouteParam.poiidList.add(road_poiid);
    			m_RouteParam.poiidList.add(poi_poiid);    			
    			
    			// Index 0 holds the start and index 1 holds the end, for both coordinates and
    			// names.
    			xCoords[0] = pathInfo.startX;
    			yCoords[0] = pathInfo.startY;
    			xCoords[1] = pathInfo.endX;		
    			yCoords[1] = pathInfo.endY;
    			pointNames[0] = pathInfo.startName;
    			pointNames[1] = pathInfo.endName;

                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, pathInfo.reqType, pathInfo.directionOption, pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);				
				
				if (FatosBuildConfig.buildLohimHybridMode) {
					if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())){
						// Hybrid builds always route from the local partial DB. Every early return
						// reports an error code and skips the route request, so the listener gets
						// no other result from this call.
						routeListener.onErrorCode(1001); // 온라인 데이터가 없는 h 옵션경우에 해당 오류 반환
						return;
					}
					useLocalDb = true;
				} else {
					// For m_nRouteComm values other than 0 to 2, useLocalDb is not assigned.
					// Because it is a field, it keeps the value from the previous call.
					switch (ANaviApplication.getAppSettingInfo().m_nRouteComm) {
						case 0: // 자동
							if(AMapUtil.checkNetworkStatus(context, false) == 0){	//네트워크 연결 안됨. => 부분 다운로드 데이타 있으면 오프라인으로 경로 계산. 없으면 리턴.
								if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())){
									routeListener.onErrorCode(1002);
									return;
								}
								useLocalDb = true;
							}else{//온라인 경로 계산
								useLocalDb = false;
							}
							break;
						case 1: // 온라인
							useLocalDb = false;
							break;
						case 2: // 오프라인
							if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
								routeListener.onErrorCode(1001);
								return;
							}
							useLocalDb = true;
							break;
					}
				}
				
				// The order of the ServiceType writes sets priority, and the last write wins: the
				// PathPointInfo default, then this option, then the type-9 remap, then the offline
				// 1, then the route-type overrides. Option 5 and unlisted values keep the
				// PathPointInfo default.
				switch (ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption) {
				case 0://추천경로
					m_RouteParam.ServiceType = 12;
					break;
				case 1://테크 경로
					m_RouteParam.ServiceType = 11;
					break;
				case 2://유류 절감경로
					m_RouteParam.ServiceType = 2;
					break;
				case 3://고속우선
					m_RouteParam.ServiceType = 3;
					break;
				case 4://비용우선
					m_RouteParam.ServiceType = 25;
					break;
				case 6://직접입력
					m_RouteParam.ServiceType = 14;
					break;
				default:
					break;
				}
				// For route type 9, codes 12 and 2 become 11. Other codes, such as 3, 25 and 14,
				// pass through unchanged.
				if(ANaviApplication.getRoutePathInfo().m_nServiceType == 9){
					if(m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2){
						m_RouteParam.ServiceType = 11;
					}
				}
				
				// Forcing 1 comes after the route option and type-9 remapping, so any offline
				// route is sent with 1 whatever was picked before. The checks below still override
				// it for route types 34, 26, 48 and 49, even offline.
				if(useLocalDb) //both 설정 && offline
					m_RouteParam.ServiceType = 1;

				//사용자 경로 인 경우..
	        	if(ANaviApplication.getRoutePathInfo().m_nServiceType == 34) {
	        		// Here m_nRPType 0 and 2 give the same code. Other m_nRPType values keep
	        		// whatever ServiceType was set above.
	        		switch (ANaviApplication.getAppSettingInfo().m_nRPType) 
	        		{
	        		case 0:
	        			m_RouteParam.ServiceType = 2;	//사용자 경로지만 rp translate 경로가 필요
	        			break;
	        		case 1:
	        			m_RouteParam.ServiceType = 26;
	        			break;
	        		case 2:
	        			m_RouteParam.ServiceType = 2;	//사용자 경로지만 rp translate 경로가 필요
	        			break;
	        		}
	        		
	        	}
	        	else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 26||ANaviApplication.getRoutePathInfo().m_nServiceType == 48||
	        			ANaviApplication.getRoutePathInfo().m_nServiceType == 49) {
	        		switch (ANaviApplication.getAppSettingInfo().m_nRPType) 
	        		{
	        		case 0:
	        			m_RouteParam.ServiceType = 2;
	        			break;
	        		case 1:
	        			m_RouteParam.ServiceType = 25;
	        			break;
	        		case 2:
	        			m_RouteParam.ServiceType = 2;
	        			break;
	        		}
	        		
	        	}		
				
				// This records the final ServiceType and the online/offline choice before the
				// request is sent.
				app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
				// A return value of 1 means the request was accepted. Any other value is passed to
				// the listener unchanged as the error code.
				int nRequestRoute = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
				if(nRequestRoute != 1)
				{
					routeListener.onErrorCode(nRequestRoute); //경로 리퀘스트 실패 오류코드
				}
            }
        };
        thread.start();
    }	  
    
    /**
     * 설명 : 리루팅 시작 경로 탐색 계산 공통
     * @param pathInfo 설정된 경로 정보(start / end : 좌표, 명칭 등)
     * @param listener 각 기능별 콜백 객체.
	 */
    public void findPathDataReRouteVol2(final PathPointInfo pathInfo, final ANaviApplication.RouteListenerCallback listener){
        Thread thread = new Thread(){
            @Override
            public void run() {
                routeListener = listener;                	
            	app.setRouteListenerCallback(routeListener);
            	
            	m_RouteParam.reqType = pathInfo.reqType;                			
        		m_RouteParam.directionOption = pathInfo.directionOption;
        		m_RouteParam.angle = pathInfo.angle;					
        		if(app.m_bStartPoiPosition)
            		m_RouteParam.angle = -1;			
				
				m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
				m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
				m_RouteParam.speed = pathInfo.speed;
				
				m_RouteParam.searchOption = app.getM_nSelRouteOption();
				if(FatosBuildConfig.buildExternalSDKVersion){
					if(m_RouteParam.searchOption == 0)
						m_RouteParam.searchOption = 1;
				}
				m_RouteParam.feeOption = app.getM_nSelRouteFeeOption();
				
				m_RouteParam.carType = ANaviApplication.getAppSettingInfo().m_nCarInfo;
				m_RouteParam.oilInfo = ANaviApplication.getAppSettingInfo().m_nOilInfo;         
				
				m_RouteParam.hipass = 0;
				if(ANaviApplication.getAppSettingInfo().m_bHighwayMode)
					m_RouteParam.hipass = 1;
				
				m_RouteParam.posList.clear();

				// Total weight goes in tenths of a tonne and is truncated: 12.55 t gives 125.
				m_RouteParam.m_nCarWeight = (int)(ANaviApplication.getAppSettingInfo().m_nTruck_Weight_total * 10.0);		//차량 총 무게(톤)
				m_RouteParam.m_nCarHeight = (int)(ANaviApplication.getAppSettingInfo().m_nTruck_Height * 10.0);		//차량 높이(미터)
				m_RouteParam.m_nCarLength = 0;		//차량 길이(미터)
				m_RouteParam.m_nCarUturn = ANaviApplication.getAppSettingInfo().m_nTruck_LineInfo;		//자가용유형 or 영업용 유형
				m_RouteParam.m_nTruckCarType = ANaviApplication.getAppSettingInfo().m_nTruckCarType;		//차량 구분 유형 하이패스선택, 과적 차량 설정	
				
				m_RouteParam.hipass = 0;
				if(ANaviApplication.getAppSettingInfo().m_bHighwayMode)
					m_RouteParam.hipass = 1;

				//경로 재계산시 결제요금 변경된 최신 설정값으로 경로 계산
		        app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
		        
		        ((RoutePosition) app.getM_PosList().get(0)).x = pathInfo.startX;
				((RoutePosition) app.getM_PosList().get(0)).y = pathInfo.startY;
				((RoutePosition) app.getM_PosList().get(0)).name = pathInfo.startName;
				
				// This copies the app's position list after its first entry has been overwritten
				// in place with the reroute start. That list must already hold at least one
				// RoutePosition.
				m_RouteParam.posList.addAll(app.getM_PosList()); 
				
    			m_RouteParam.poiidList.clear();
    			RoutePoi road_poiid = new RoutePoi();
    			road_poiid.rpOption = 0;								//rpFlag
    			road_poiid.strPoiID="0";		
    			
    			RoutePoi poi_poiid = new RoutePoi();
    			poi_poiid.rpOption = 0;								//rpFlag
    			poi_poiid.strPoiID=pathInfo.id;					
    			
    			m_RouteParam.poiidList.add(road_poiid);
    			m_RouteParam.poiidList.add(poi_poiid);    			
    			
    			xCoords[0] = pathInfo.startX;
    			yCoords[0] = pathInfo.startY;
    			xCoords[1] = pathInfo.endX;		
    			yCoords[1] = pathInfo.endY;
    			pointNames[0] = pathInfo.startName;
    			pointNames[1] = pathInfo.endName;

                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, pathInfo.reqType, pathInfo.directionOption, pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);				
				
				if (FatosBuildConfig.buildLohimHybridMode) {
					if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())){
						routeListener.onErrorCode(1001);
						return;
					}
					useLocalDb = true;
				} else {
					//네트워크 상태에 따른 온라인/오프라인 요청 분기
					switch (ANaviApplication.getAppSettingInfo().m_nRouteComm) {
					case 0: //자동
						if(AMapUtil.checkNetworkStatus(context, false) == 0)
						{	//네트워크 연결 안됨. => 부분 다운로드 데이타 있으면 오프라인으로 경로 계산. 없으면 리턴.
							if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())){
								routeListener.onErrorCode(1002);
								return;
							}
							useLocalDb = true;
						}else{
							//온라인 경로 계산
							useLocalDb = false;
						}
						break;
					case 1: //온라인
						useLocalDb = false;
						break;
					case 2: //오프라인
						if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())){
							routeListener.onErrorCode(1001);
							return;
						}
						useLocalDb = true;
						break;
					}
				}

				switch (ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption) {
				case 0://추천경로
					m_RouteParam.ServiceType = 12;
					break;
				case 1://테크 경로
					m_RouteParam.ServiceType = 11;
					break;
				case 2://유류 절감경로
					m_RouteParam.ServiceType = 2;
					break;
				case 3://고속우선
					m_RouteParam.ServiceType = 3;
					break;
				case 4://비용우선
					m_RouteParam.ServiceType = 25;
					break;
				case 6://직접입력
					m_RouteParam.ServiceType = 14;
					break;
				default:
					break;
				}
				if(ANaviApplication.getRoutePathInfo().m_nServiceType == 9)
				{
					if(m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2)
					{
						m_RouteParam.ServiceType = 11;
					}
				}		
				
				if(useLocalDb) //both 설정 && offline
					m_RouteParam.ServiceType = 1;

				//사용자 경로 인 경우..
	        	if(ANaviApplication.getRoutePathInfo().m_nServiceType == 34)
	        	{
	        		switch (ANaviApplication.getAppSettingInfo().m_nRPType) 
	        		{
	        		case 0:
	        			m_RouteParam.ServiceType = 2;	//사용자 경로지만 rp translate 경로가 필요
	        			break;
	        		case 1:
	        			m_RouteParam.ServiceType = 26;
	        			break;
	        		case 2:
	        			m_RouteParam.ServiceType = 2;	//사용자 경로지만 rp translate 경로가 필요
	        			break;
	        		}
	        		
	        	}
	        	else if(ANaviApplication.getRoutePathInfo().m_nServiceType == 26||ANaviApplication.getRoutePathInfo().m_nServiceType == 48||
	        			ANaviApplication.getRoutePathInfo().m_nServiceType == 49)
	        	{
	        		switch (ANaviApplication.getAppSettingInfo().m_nRPType) 
	        		{
	        		case 0:
	        			m_RouteParam.ServiceType = 2;
	        			break;
	        		case 1:
	        			m_RouteParam.ServiceType = 25;
	        			break;
	        		case 2:
	        			m_RouteParam.ServiceType = 2;
	        			break;
	        		}
	        		
	        	}
				
				app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
				// The reroute request gives only success or failure, so a failure is reported as
				// error code 0 instead of a native code.
				if(!NativeNavi.nativeRequestReRoute()){
					routeListener.onErrorCode(0);
				}
            }
        };
        thread.start();
    }

 
}
