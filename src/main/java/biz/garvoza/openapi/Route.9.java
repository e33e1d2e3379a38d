package biz.garvoza.openapi;

import android.content.Context;
import android.text.TextUtils;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePoi;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.openapi.common.PathPointInfo;

public class Route  {
	private  int routeMode =2;
	private  double xCoords[] = new double[2];
	private  double yCoords[] = new double[2];
	private String pointNames[] = new String[2];
	private RouteResult routeResult = new RouteResult();
	
	private ANaviApplication app;
	private Context context = null;
	private ANaviApplication.RouteListenerCallback routeListener;
	public RouteParam m_RouteParam = new RouteParam();
	
	private boolean useLocalDb =false;

	/**
	 * Runs the whole request on a new thread and reports failures through the listener. The
	 * arrays, m_RouteParam and useLocalDb are fields reused by every call, so overlapping calls
	 * share them.
	 */
	public void findPathDataVol3forVia(final PathPointInfo pathInfo,final ANaviApplication.RouteListenerCallback listener){

		new Thread(){
			public void run() {
				// Any active route and simulation are cancelled first, except for reqType 2, which
				// keeps the current route running.
				if(NativeNavi.nativeIsRoute() && pathInfo.reqType != 2){
					app.setM_nSelRouteIdx(0);
					NativeNavi.nativeCancelRoute();
					NativeNavi.nativeStopSimulation();
				}

				if(pathInfo.reqType == 0){
					app.ArriveGoalVol2(context);
				}

				routeListener = listener;
				app.setRouteListenerCallback(routeListener);

				// The native route request sees reqType 4 as 0. nativeSetRouteParam below still
				// receives the raw pathInfo.reqType.
				m_RouteParam.reqType = pathInfo.reqType == 4?0:pathInfo.reqType;

				m_RouteParam.directionOption = pathInfo.directionOption;
				m_RouteParam.angle = pathInfo.angle;
				
				
				// -1 replaces the caller's angle whenever the app flags a start POI position.
				if(app.m_bStartPoiPosition)
					m_RouteParam.angle = -1;
				
				
				m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
				m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
				m_RouteParam.speed = pathInfo.speed;
				m_RouteParam.searchOption = pathInfo.searchOption;
				String getFeeOption = "";

				// reqType 2 and 4 use exactly one option, chosen by the single bit in
				// searchOption. A value not listed in the switch keeps index 0.
				if(pathInfo.reqType == 2 || pathInfo.reqType == 4){

					int searchOptionIndex = 0;

					// map the single search option bit to its index in the settings arrays
					switch (pathInfo.searchOption) {
					case 1:
						searchOptionIndex = 0;
						break;
					case 2:
						searchOptionIndex = 1;
						break;
					case 4:
						searchOptionIndex = 2;
						break;
					case 8:
						searchOptionIndex = 3;
						break;
					case 16:
						searchOptionIndex = 4;
						break;
					case 32:
						searchOptionIndex = 5;
						break;
					case 256:
						searchOptionIndex = 6;
						break;
					default:
						break;
					}
					m_RouteParam.searchOption = app.getAppSettingInfo().m_arRouteOption[searchOptionIndex];
					getFeeOption = app.getAppSettingInfo().m_arFeeOption[searchOptionIndex];


					app.m_arSelectRouteOption[0] = app.getAppSettingInfo().m_arRouteOption[searchOptionIndex];
					app.m_arSelectRouteFeeOption[0] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[searchOptionIndex]);
				}else{

					int index = 0;
					// With searchOption 0, every enabled option of the seven is combined.
					// Otherwise only options whose bit is set in the requested mask are kept.
					// Either way, selected entries are packed from index 0.
					for (int i = 0; i < 7; i++) {
						if (pathInfo.searchOption == 0) {
							if (app.getAppSettingInfo().m_arRouteOptionEnable[i]) {

								// m_RouteParam.searchOption is 0 on this path, so it ends as the
								// sum of the enabled option values.
								m_RouteParam.searchOption += app.getAppSettingInfo().m_arRouteOption[i];
								// Fee options are joined as strings and parsed as one number at
								// the end. For example, "1" then "0" gives "10", which parses to
								// 10.
								getFeeOption += app.getAppSettingInfo().m_arFeeOption[i];

								app.m_arSelectRouteOption[index] = app.getAppSettingInfo().m_arRouteOption[i];
								app.m_arSelectRouteFeeOption[index] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
								index++;
							}
						} else {
							if ((m_RouteParam.searchOption & app.getAppSettingInfo().m_arRouteOption[i]) != 0) {

								getFeeOption += app.getAppSettingInfo().m_arFeeOption[i];

								app.m_arSelectRouteOption[index] = app.getAppSettingInfo().m_arRouteOption[i];
								app.m_arSelectRouteFeeOption[index] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
								index++;
							}
						}
					}

				}


				// When no option is selected, feeOption keeps whatever value the reused
				// m_RouteParam already holds.
				if (!TextUtils.isEmpty(getFeeOption)) {
					m_RouteParam.feeOption = Integer.parseInt(getFeeOption);
				}
				
				
				
				m_RouteParam.carType = app.getAppSettingInfo().m_nCarInfo;
				m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo;
				m_RouteParam.hipass = 0;
				// Scaled by 10 and truncated, so 3.55 becomes 35.
				m_RouteParam.m_nCarWeight = (int) (app.getAppSettingInfo().m_nTruck_Weight_total*10.0);
				m_RouteParam.m_nCarHeight = (int) (app.getAppSettingInfo().m_nTruck_Height*10.0);
				m_RouteParam.m_nCarLength = 0;
				m_RouteParam.m_nCarUturn = app.getAppSettingInfo().m_nTruck_LineInfo;
				m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;
				
				m_RouteParam.hipass = 0;
				if(app.getAppSettingInfo().m_bHighwayMode)
				{
					m_RouteParam.hipass = 1;
				}
				
				app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
				
				
				// Replaces the position list with the app's current list rather than appending to
				// it.
				m_RouteParam.posList.clear();				
				m_RouteParam.posList.addAll(app.getM_PosList());
				
				m_RouteParam.poiidList.clear();
				
				// The first POI id is always "0" and the second is pathInfo.id.
				RoutePoi routePoi1 = new RoutePoi();
				routePoi1.rpOption = 0;
				routePoi1.strPoiID = "0";
				
				
				RoutePoi routePoi2 = new RoutePoi();
				routePoi2.rpOption = 0;
				routePoi2.strPoiID = pathInfo.id;
				
			
				m_RouteParam.poiidList.add(routePoi1);
				m_RouteParam.poiidList.add(routePoi2);
				 
				xCoords[0] = pathInfo.startX;
				yCoords[0] = pathInfo.startY;

				xCoords[1] = pathInfo.endX;
				yCoords[1] = pathInfo.endY;

				pointNames[0] = pathInfo.startName;
				pointNames[1] = pathInfo.endName;
				
				m_RouteParam.m_nSpecialOption = pathInfo.m_nSpecialOption;
				
				NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords,pointNames, pathInfo.reqType , pathInfo.directionOption, pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);	


					// Hybrid mode needs the local DB. If the check fails, the listener gets 1001
					// and no route is requested.
					if (FatosBuildConfig.buildLohimHybridMode) {
					if (!NaviInterface.CheckPartDB(0,app.getFatosAutoStroagePath())) {
						routeListener.onErrorCode(1001);
						return;
					} else {
						useLocalDb = true;
					}
				} else {
					// Mode 0 falls back to the local DB only when the network status is 0, and
					// reports 1002 if the DB check fails. Mode 1 always uses the server. Mode 2
					// always uses the local DB and reports 1001 on failure.
					switch (app.getAppSettingInfo().m_nRouteComm) {
					case 0:
						if (AMapUtil.checkNetworkStatus(context, false) == 0) {
							if (!NaviInterface.CheckPartDB(0,app.getFatosAutoStroagePath())) {
								routeListener.onErrorCode(1002);
								return;
							} else
								useLocalDb = true;
						} else
							useLocalDb = false;

						break;
					case 1:
						useLocalDb = false;
						break;
					case 2:
						if (!NaviInterface.CheckPartDB(0,app.getFatosAutoStroagePath())) {
							routeListener.onErrorCode(1001);
							return;
						} else
							useLocalDb = true;
						break;
					}

				}

				// Values not listed here keep the ServiceType copied from PathPointInfo.
				switch(app.getAppSettingInfo().m_nAutoLabRouteOption){
				case 0:
					m_RouteParam.ServiceType = 12;
					break;
				case 1:
					m_RouteParam.ServiceType = 11;
					break;
					case 2:
						m_RouteParam.ServiceType = 2;
						break;
					case 3:
						m_RouteParam.ServiceType = 3;
						break;
					case 4:
						m_RouteParam.ServiceType = 25;
						break;
					case 6:
						m_RouteParam.ServiceType = 14;
						break;
				}

				if (app.getRoutePathInfo().m_nServiceType == 9) {
					if (m_RouteParam.ServiceType == 12) {
						m_RouteParam.ServiceType = 11;
					} else if (m_RouteParam.ServiceType == 2) {
						m_RouteParam.ServiceType = 11;
					}
				} else if (app.getRoutePathInfo().m_nServiceType == 34) {
					switch (app.getAppSettingInfo().m_nRPType) {
					case 0:
						m_RouteParam.ServiceType = 2;
						break;

					case 1:
						m_RouteParam.ServiceType = 26;
						break;
					case 2:
						m_RouteParam.ServiceType = 26;
						break;
					}
				} else if ((app.getRoutePathInfo().m_nServiceType == 26) ||
						(app.getRoutePathInfo().m_nServiceType == 48) ||
						(app.getRoutePathInfo().m_nServiceType == 49)) {
					switch (app.getAppSettingInfo().m_nRPType) {
					case 0:
						m_RouteParam.ServiceType = 2;
						break;
					case 1:
						m_RouteParam.ServiceType = 2;
						break;
					case 2:
						m_RouteParam.ServiceType = 2;
						break;
					}
				}


				// This must stay after the overrides above, because a local DB route always goes
				// out with ServiceType 1.
				if (useLocalDb) {
					m_RouteParam.ServiceType = 1;
				}

					app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
					int nReturn = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
					// Only 1 counts as success. Any other return code is passed to the listener
					// unchanged.
					if(nReturn != 1){
						routeListener.onErrorCode(nReturn);
					}
			}
		}.start();
	}

}
