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
import biz.garvoza.openapi.common.TruckInfo;

/**
 * The coordinate, name and parameter fields are shared by every call on this instance. Index 0
 * holds the start point and index 1 the destination.
 */
public class Route {
	private ANaviApplication app;
	private ANaviApplication.RouteListenerCallback routeListener;
	private int routeMode = 2;
	private double [] xCoords = new double[2];
	private double [] yCoords = new double[2];
	private String [] pointNames = new String[2];
	private RouteResult routeResult = new RouteResult();
	private Context context = null;
	public RouteParam m_RouteParam = new RouteParam();
	private boolean useLocalDb = false;

	private class KeywordInfo {
		private String keyword;
		private String coordinates;
		private String rpFlag;

		@Override
		public String toString() {
			return "keyword = " + keyword + " coordinates = " + coordinates + " rpFlag = " + rpFlag;
		}
	}

	private class PoiSearchHolder {
		private PoiSearchData poiData;
	}

	/**
	 * 새로운 목적지를 지정하여 안내경로를 생성한다.
	 * @param pathInfo 목적지에 대한 파라미터 (거리 제한)
	 * @param listener 안내경로 생성 결과 콜백
	 */
	public void findPathDataVol3_LGD(final PathPointInfo pathInfo, ANaviApplication.RouteListenerCallback listener) {
		// The search runs on a new thread, so the listener's callbacks arrive on this worker
		// thread.
		new Thread() {
			public void run() {
			    // Any active route is cancelled before the parameters are rebuilt.
			    if(NativeNavi.nativeIsRoute())
			    	NativeNavi.nativeCancelRoute();
			    
			    if (pathInfo.reqType == 0)
					app.ArriveGoalVol2(context);
			    
				//argument 저장
	    		routeListener = listener;
	    		app.setRouteListenerCallback(routeListener);
				m_RouteParam.reqType = pathInfo.reqType;
				m_RouteParam.directionOption = pathInfo.directionOption;
				m_RouteParam.angle = pathInfo.angle;
				if(app.m_bStartPoiPosition == true)
				{
					m_RouteParam.angle = 0xffffffff;			
				}
				m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
				m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
				m_RouteParam.speed = pathInfo.speed;
				m_RouteParam.sfloor = pathInfo.sfloor;
				m_RouteParam.gfloor = pathInfo.gfloor;
				m_RouteParam.carType = pathInfo.carType;
				m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;
				m_RouteParam.hipass = 0;
				if (app.getAppSettingInfo().m_bHighwayMode == true)
					m_RouteParam.hipass = 1;

				m_RouteParam.searchOption = 0;
				String feeOption = "";
				int selIndex = 0;
				// The fee digits of the enabled options are joined in index order and parsed as
				// one number, so fee strings "0", "1", "1" give "011", which parses to 11.
				for(int i = 0; i < 7; i++)
				{
					if(app.getAppSettingInfo().m_arRouteOptionEnable[i] == true)
					{
						// Enabled option values are added together here, while the truck method
						// tests the same values with &, so each value is used as a bit flag.
						m_RouteParam.searchOption += app.getAppSettingInfo().m_arRouteOption[i];
						feeOption += app.getAppSettingInfo().m_arFeeOption[i];
						app.m_arSelectRouteOption[selIndex] = app.getAppSettingInfo().m_arRouteOption[i];
						app.m_arSelectRouteFeeOption[selIndex] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
						selIndex++;
					}
				}
				m_RouteParam.feeOption = Integer.parseInt(feeOption);
				app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
				m_RouteParam.posList.clear();
				double [] startCoords = new double [2];
				double [] endCoords = new double [2];
				RoutePosition startPos = new RoutePosition();
				RoutePosition endPos = new RoutePosition();
				// The chained assignment fills both the distance check array and the route
				// position.
				startCoords[0] = startPos.x = pathInfo.startX;
				startCoords[1] = startPos.y = pathInfo.startY;
				startPos.name = pathInfo.startName;
				endCoords[0] = endPos.x = pathInfo.endX;
				endCoords[1] = endPos.y = pathInfo.endY;
				endPos.name = pathInfo.endName;
				
				// Endpoints closer than 30 by nativeMapGetDist end the request with error -5, and
				// no route is requested.
				if(NativeNavi.nativeMapGetDist(startCoords, endCoords) < 30)
				{
					routeListener.onErrorCode(-5);
					return;
				}
				else
				{
					m_RouteParam.posList.add(startPos);
					m_RouteParam.posList.add(endPos);
				}
				
				// POI ids follow the posList order: the start point gets "0" and the destination
				// gets pathInfo.id.
				m_RouteParam.poiidList.clear();
				RoutePoi startPid = new RoutePoi();
				startPid.rpOption = 0;
				startPid.strPoiID = "0";
				RoutePoi endPid = new RoutePoi();
				endPid.rpOption = 0;
				endPid.strPoiID = pathInfo.id;
				m_RouteParam.poiidList.add(startPid);
				m_RouteParam.poiidList.add(endPid);
				xCoords[0] = pathInfo.startX;
				yCoords[0] = pathInfo.startY;
				xCoords[1] = pathInfo.endX;
				yCoords[1] = pathInfo.endY;
				pointNames[0] = pathInfo.startName;
				pointNames[1] = pathInfo.endName;
				NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, 
		                pathInfo.reqType, pathInfo.directionOption,
		                pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);
				// This method always requests the route from the local DB.
				useLocalDb = true;
				app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
	            int nResult = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
				// Any result other than 1 is passed on to the listener as an error code.
				if(nResult != 1) {
					routeListener.onErrorCode(nResult);
				}
			}
		}.start();
	}

	/**
	 * 트럭사용시 새로운 목적지를 지정하여 안내경로를 생성한다.
	 * @param pathInfo 목적지에 대한 파라미터
	 * @param listener 안내경로 생성 결과 콜백
	 */
	public void findPathDataVol3forTruck(final PathPointInfo pathInfo, final TruckInfo truckCarInfo, ANaviApplication.RouteListenerCallback listener) {
		new Thread() {
			public void run() {
				// With reqType 2 the current route is kept running and the selected route index is
				// not reset.
				if(NativeNavi.nativeIsRoute() && pathInfo.reqType != 2)
				{
					app.setM_nSelRouteIdx(0);
					NativeNavi.nativeCancelRoute();
					NativeNavi.nativeStopSimulation();
				}

				if (pathInfo.reqType == 0)
					app.ArriveGoalVol2(context);

				//argument 저장
	    		routeListener = listener;
	    		app.setRouteListenerCallback(routeListener);
				// The native side receives reqType 4 as 0, but the branch below still checks the
				// caller's original 4.
				m_RouteParam.reqType = (pathInfo.reqType == 4 ? 0 : pathInfo.reqType);
				m_RouteParam.directionOption = pathInfo.directionOption;
				m_RouteParam.angle = pathInfo.angle;
				if(app.m_bStartPoiPosition == true)
				{
					m_RouteParam.angle = 0xffffffff;
				}
				m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
				m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
				m_RouteParam.speed = pathInfo.speed;
				m_RouteParam.searchOption = pathInfo.searchOption;

				String feeOption = "";
				int selIndex = 0;

				int nSearchType = pathInfo.searchOption;

				// 풀옵션 경로탐색
				if(app.getRoutePathInfo().m_nServiceType == 9 && !FatosBuildConfig.buildFATOSauto) {
					app.getAppSettingInfo().m_arRouteOptionEnable[0] = true;
					app.getAppSettingInfo().m_arRouteOptionEnable[1] = true;
					app.getAppSettingInfo().m_arRouteOptionEnable[2] = false;
					app.getAppSettingInfo().m_arRouteOptionEnable[3] = false;
					app.getAppSettingInfo().m_arRouteOptionEnable[4] = true;
					app.getAppSettingInfo().m_arRouteOptionEnable[5] = false;
					app.getAppSettingInfo().m_arRouteOptionEnable[6] = false;
				}

				// 단일 옵션 탐색
				if(pathInfo.reqType == 2 || pathInfo.reqType  == 4)
				{
					int nIdx = 0;

					// Maps a single search flag to its settings index: 2→1, 4→2, 8→3, 16→4, 32→5,
					// 256→6. Any other value, including 0, uses index 0.
					if(nSearchType == 2)
						nIdx = 1;
					else if(nSearchType == 4)
						nIdx = 2;
					else if(nSearchType == 8)
						nIdx = 3;
					else if(nSearchType == 16)
						nIdx = 4;
					else if(nSearchType == 32)
						nIdx = 5;
					else if(nSearchType == 256)
						nIdx = 6;

					m_RouteParam.searchOption = app.getAppSettingInfo().m_arRouteOption[nIdx];
					feeOption = app.getAppSettingInfo().m_arFeeOption[nIdx];
					app.m_arSelectRouteOption[0] = app.getAppSettingInfo().m_arRouteOption[nIdx];
					app.m_arSelectRouteFeeOption[0] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nIdx]);

					// 사용자 옵션 경로탐색
				} else {
					// the option value before the loop decides the branch for every option
					int initialSearchOption = m_RouteParam.searchOption;
					for(int i = 0; i < 7; i++)
					{
						// 기본 추천경로
						if(initialSearchOption == 0)
						{
							if(app.getAppSettingInfo().m_arRouteOptionEnable[i] == true)
							{
								m_RouteParam.searchOption += app.getAppSettingInfo().m_arRouteOption[i];
								feeOption += app.getAppSettingInfo().m_arFeeOption[i];
								app.m_arSelectRouteOption[selIndex] = app.getAppSettingInfo().m_arRouteOption[i];
								app.m_arSelectRouteFeeOption[selIndex] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
								selIndex++;
							}

						} else {
							// searchOption is not changed in this branch, so the test uses the
							// caller's flags. With the value 6, every option sharing a bit with 2
							// or 4 adds its fee digit.
							if((m_RouteParam.searchOption & app.getAppSettingInfo().m_arRouteOption[i]) != 0)
							{
								feeOption += app.getAppSettingInfo().m_arFeeOption[i];
								app.m_arSelectRouteOption[selIndex] = app.getAppSettingInfo().m_arRouteOption[i];
								app.m_arSelectRouteFeeOption[selIndex] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
								selIndex++;
							}
						}
					}
				}

				m_RouteParam.feeOption = Integer.parseInt(feeOption);
				m_RouteParam.carType = 4;
				m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo;
				m_RouteParam.hipass = 0;
				m_RouteParam.m_nCarWeight = truckCarInfo.weight;
				m_RouteParam.m_nCarHeight = truckCarInfo.height;
				m_RouteParam.m_nCarLength = truckCarInfo.lenght;
				m_RouteParam.m_nCarUturn = truckCarInfo.uturn;
				m_RouteParam.m_nTruckCarType = truckCarInfo.cartype;

				if (app.getAppSettingInfo().m_bHighwayMode == true)
					m_RouteParam.hipass = 1;
				app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
				m_RouteParam.posList.clear();
				// Positions come from the app's position list, not from pathInfo, and no minimum
				// distance check is done.
				m_RouteParam.posList.addAll(app.getM_PosList());

				m_RouteParam.poiidList.clear();
				RoutePoi startPid = new RoutePoi();
				startPid.rpOption = 0;
				startPid.strPoiID = "0";
				RoutePoi endPid = new RoutePoi();
				endPid.rpOption = 0;
				endPid.strPoiID = pathInfo.id;
				m_RouteParam.poiidList.add(startPid);
				m_RouteParam.poiidList.add(endPid);
				xCoords[0] = pathInfo.startX;
				yCoords[0] = pathInfo.startY;
				xCoords[1] = pathInfo.endX;
				yCoords[1] = pathInfo.endY;
				pointNames[0] = pathInfo.startName;
				pointNames[1] = pathInfo.endName;
				// This call takes the raw pathInfo reqType and searchOption, while
				// nativeRequestRoute takes the mapped values in m_RouteParam.
				NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames,
						pathInfo.reqType, pathInfo.directionOption,
						pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);

				// Lohim 타입
				if(FatosBuildConfig.buildLohimHybridMode)
				{
					// 로컬 전용
					if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath()))
					{
						routeListener.onErrorCode(1001);
						return;
					}
					useLocalDb = true;

				// 일반 타입
				} else {
					// Any m_nRouteComm value other than 0, 1 or 2 leaves useLocalDb as the
					// previous call left it, because it is a field.
					switch(app.getAppSettingInfo().m_nRouteComm)
					{
						// 연동
						case 0:
							// When checkNetworkStatus returns 0, linked mode needs the local DB
							// and fails with 1002 if it is missing.
							if(AMapUtil.checkNetworkStatus(context, false) == 0) {
								if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath()))
								{
									routeListener.onErrorCode(1002);
									return;
								}
								useLocalDb = true;
							} else {
								useLocalDb = false;
							}
							break;
						// 서버
						case 1:
							useLocalDb = false;
							break;
						// 로컬
						case 2:
							if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath()))
							{
								routeListener.onErrorCode(1001);
								return;
							}
							useLocalDb = true;
							break;
					}
				}

				// 경로탐색 타입 결정
				m_RouteParam.ServiceType = 14;
				if (app.getRoutePathInfo().m_nServiceType == 9) {
					m_RouteParam.ServiceType = 11;
				}

				if(useLocalDb) {
					m_RouteParam.ServiceType = 1;
				}

				app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
				int nResult = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
				if(nResult != 1) {
					routeListener.onErrorCode(nResult);
				}
			}
		}.start();
	}
}
