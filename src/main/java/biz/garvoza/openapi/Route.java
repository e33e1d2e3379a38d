package biz.garvoza.openapi;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.openapi.common.AutoCompleteItem;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;
import org.json.JSONObject;

public class Route {
	public enum Type {
		FATOS_CAR_PATH, TMAP_CAR_PATH1, TMAP_CAR_PATH2, TMAP_PEDESTRIAN_PATH, TMAP_BICYCLE_PATH, TMAP_CAR_PATH1_MUTILANGUAGE, NAVER_CAR_PATH, GOOGLE_CAR_PATH, ;
	}

	public interface AutoCompleteListenerCallback {
		void onAutoComplete(ArrayList<String> autoCompledKeywordArray);
	}

	public interface RouteLGListenerCallback {
		public void onErrorCode(int errcode);
		void onRouteData(RgDataContext rgDataCtx);
	}

	public interface OnResponseCodeInfoCallback {
		void onResponseCodeInfo(String requestName, int responseCode, String responseMessage);
	}

	public interface FindAllPOIListenerCallback {
		void onFindAllPOI(ArrayList<POIItem> poiItemArray);
	}

	// Request addresses, set up by initRoute().
	private static String routeSearchUrl;
	private static String poiSearchUrl;
	private static String fatosCarPathUrl;
	private static String naverCarPathUrl;
	private static String baseUri;
	private static String googleCarPathUrl;
	private static String autoCompleteUrl;
	private static String format;
	private static String tmapCarPath1Url;
	private static String tmapCarPath2Url;
	private static String tmapPedestrianPathUrl;
	private static String tmapBicyclePathUrl;
	private static String tmapCarPath1MultiLanguageUrl;

	/**
	 * Static, so each new Route replaces the key for all instances.
	 */
	private static String apiKey;

	private static OnResponseCodeInfoCallback responseCodeCallback;
	private ANaviApplication.RouteListenerCallback routeListener;
	private RouteLGListenerCallback routeLgListener;

	// Cached autocomplete keywords.
	private static Map<String, AutoCompleteItem> autoCompleteCache = new LinkedHashMap<String, AutoCompleteItem>();

	private RouteHandler handler;
	private int routeMode = 2;
	private double xCoords[] = new double[2];
	private double yCoords[] = new double[2];
	private String pointNames[] = new String[2];

	private RouteResult routeResult = new RouteResult();

	private Context context = null;
    public RouteParam m_RouteParam = new RouteParam();

	private boolean useLocalDb = false;
	private Object lock = new Object();

	private ANaviApplication app ;

	/**
	 * Each char becomes two or more uppercase hex digits and a space, so "AB" gives "41 42 " with
	 * a trailing space; chars above 0xFF give more than two digits.
	 */
	public static String stringToHex(String args) {
		String result = "";
		for (int i = 0; i < args.length(); i++) {
			result += String.format("%02X ", (int) args.charAt(i));
		}
		return result;
	}

	class RouteHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only what == 1 is handled. Its obj must be a RouteResult, and it is processed under
			// lock.
			switch (msg.what) {
			case 1:
			{
            synchronized (lock) {
                RouteResult routeResult = (RouteResult) msg.obj;
                handleRouteResult(routeResult);
            }
            
			}
			break;
			}
		}

	}

	/**
	 * Constructor to route operation(routing, autocomplete, POI finder).
	 *
	 * @param apiKey User's API key.
	 */
	public Route(String apiKey, Context context) {
		Route.apiKey = apiKey;
		this.context = context;

		// The application object must be an ANaviApplication, or this cast throws
		// ClassCastException.
		app =(ANaviApplication)context.getApplicationContext();

		initRoute();
	}

	/**
	 * Chooses between the local DB and the network, then starts native routing. On a missing DB it
	 * reports an error code and returns without requesting a route.
	 */
	public void RequestRoute(RouteParam param)
	{
		if ( FatosBuildConfig.buildLohimHybridMode )
		{
			boolean onoffRoute = NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath());
			if( onoffRoute )
			{
				useLocalDb = true;
			}
			else
			{
				routeListener.onErrorCode(1001);
				return;
			}
		}
		else
		{
		    int nConMode = ANaviApplication.getAppSettingInfo().m_nRouteComm; // 기본 연결 네트워크 상태 정보
	        // Any other mode value leaves useLocalDb as the previous call set it, because it is a
	        // field.
	        switch( nConMode )
		    {
		        case 0: // 자동
		        {
	            	// 네트워크 체크
	            	int nRet = AMapUtil.checkNetworkStatus(context, false);
	            	// A nonzero result means a 3G/LTE/Wi-Fi connection is present, so the online
	            	// route is used.
	            	if( nRet != 0 )
	            	{
	            		// 3G/LTE/Wi-fi 네트워크 연결 되어있음
	            		useLocalDb = false;
	            	}
	            	else
	            	{
	            		// DB가 있는지 체크하고
	            		boolean onoffRoute = NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath());
	            		if( onoffRoute )
	            		{
	            			useLocalDb = true;
	            		}
	            		else
	            		{
	            			// Code 1002 means no network and no local DB in automatic mode; 1001
	            			// means no local DB where one is required.
	            			routeListener.onErrorCode(1002);
	            			return;
	            		}
	            	}
		        }
	            break;
		        case 1: // onLine
		        {
		        	useLocalDb = false;
		        }
		        break;
		        case 2: // offline
		        {
	                // DB가 있는지 체크하고
	                boolean onoffRoute = NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath());
	                if( onoffRoute )
	                {
	                	useLocalDb = true;
	                }
	                else
	                {
	                	routeListener.onErrorCode(1001);
	                	return;
	                }
		        }
		        break;
		    }
		}
		NativeNavi.nativeRequestRoute(useLocalDb, param);
	}

	public void autoComplete(final String keyword,
			AutoCompleteListenerCallback callback) {
		// An empty keyword returns without calling the callback.
		if (keyword.length() == 0) {
			return;
		}

		// The callback runs on this worker thread, not on the UI thread.
		new Thread() {
			@Override
			public void run() {
				// A cache hit answers without a network request.
				AutoCompleteItem cacheItem = getCachedAutoComplete(keyword);
				if (cacheItem != null) {
					ArrayList<String> autoCompletedArray = cacheItem.getNameArry();
					callback.onAutoComplete(autoCompletedArray);
				} else {
					AutoCompleteItem item = new AutoCompleteItem();
					AutoCompleteItem autoCompleteItem = item;
					requestAutoComplete(keyword, autoCompleteItem);
					// Cache keywords.
					cacheAutoComplete(keyword, autoCompleteItem);
					callback.onAutoComplete(autoCompleteItem.getNameArry());
				}
			}
		}.start();
	}

	public void findAllPOI(String keyword, FindAllPOIListenerCallback callback) {
		FindAllPOIListenerCallback cb = callback;
		String text = keyword;
		new Thread() {
			@Override
			public void run() {
				// A checked exception is swallowed, so the callback is never called. A runtime
				// exception is rethrown and ends the thread.
				try {
					ArrayList<POIItem> itemArray = new ArrayList<POIItem>();
					findAllPoi(text, itemArray);
					cb.onFindAllPOI(itemArray);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
				}
			}
		}.start();
	}

	
	public void findPathData(final PathPointInfo pathPointInfo,
			final ANaviApplication.RouteListenerCallback callback) {
		new Thread() {
			@Override
			public void run() { 
				// Index 0 holds the start point and index 1 the destination. These arrays are
				// instance fields, so every call overwrites them.
				xCoords[0] = pathPointInfo.startX;
				yCoords[0] = pathPointInfo.startY;
				xCoords[1] = pathPointInfo.endX;
				yCoords[1] = pathPointInfo.endY;
				pointNames[0] = pathPointInfo.startName;
				pointNames[1] = pathPointInfo.endName;
				// The native route parameters are set before any fetch, whatever the
				// online/offline mode.
				NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords,
                    pointNames, pathPointInfo.reqType,
                    pathPointInfo.directionOption, pathPointInfo.angle,
                    pathPointInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType,
                    pathPointInfo.searchOption, routeResult);

				ByteArrayOutputStream buffer = null;
				if(FatosBuildConfig.OnOffLineMode == FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE)
				{
					if(Type.FATOS_CAR_PATH == pathPointInfo.getRpType())
					{
						String fatosIter3RouteUrl = fatosCarPathUrl;
						try {
							JSONObject fatosRouteParam = pathPointInfo.getPathInfoParams();
							buffer = fetchPbfData(fatosIter3RouteUrl, fatosRouteParam, "findPathData");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if ( Type.NAVER_CAR_PATH == pathPointInfo.getRpType())
					{
						String fatosIter3RouteUrl = naverCarPathUrl;
						try {
							JSONObject fatosRouteParam = pathPointInfo.getPathInfoParams();

							String returnString = requestJson(fatosIter3RouteUrl, fatosRouteParam, "findPathData");
							// JSON text is wrapped in a byte buffer so every route type reaches
							// the callback as the same type. getBytes() uses the platform default
							// charset.
							buffer = new ByteArrayOutputStream(returnString.getBytes().length);
							buffer.write(returnString.getBytes(), 0, returnString.getBytes().length);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if ( Type.GOOGLE_CAR_PATH == pathPointInfo.getRpType())
					{
						String fatosIter3RouteUrl = googleCarPathUrl;
						try {
							JSONObject fatosRouteParam = pathPointInfo.getPathInfoParams();

							String returnString = requestJson(fatosIter3RouteUrl, fatosRouteParam, "findPathData");
							buffer = new ByteArrayOutputStream(returnString.getBytes().length);
							buffer.write(returnString.getBytes(), 0, returnString.getBytes().length);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if(Type.TMAP_CAR_PATH2 == pathPointInfo.getRpType())
					{
						String fatosIter3RouteUrl = tmapCarPath2Url;
						try {
							JSONObject fatosRouteParam = pathPointInfo.getPathInfoParams();

							buffer = fetchPbfData(fatosIter3RouteUrl, fatosRouteParam, "findPathData");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						// A type not listed here leaves the URL null; the failure is caught and
						// buffer stays null.
						String tmapRouteUrl = null;
						if(Type.TMAP_CAR_PATH1 == pathPointInfo.getRpType())
						{
							tmapRouteUrl = tmapCarPath1Url;
						}
						else if(Type.TMAP_CAR_PATH1_MUTILANGUAGE == pathPointInfo.getRpType())
						{
							tmapRouteUrl = tmapCarPath1MultiLanguageUrl;
						}						
						else if(Type.TMAP_PEDESTRIAN_PATH == pathPointInfo.getRpType())
						{
							tmapRouteUrl = tmapPedestrianPathUrl;
						}
						else if(Type.TMAP_BICYCLE_PATH == pathPointInfo.getRpType())
						{
							tmapRouteUrl = tmapBicyclePathUrl;
						}
						try {
							JSONObject tmapRouteParam = pathPointInfo.getPathInfoParams();

							buffer = fetchPbfData(tmapRouteUrl, tmapRouteParam, "findPathData");
						} catch (Exception e) {
						} // 연결 실패
					}
					
					// A new route with reqType 0 while a trip is being recorded ends and saves the
					// current trip before the route data is handed to the callback.
					if (pathPointInfo.reqType == 0 && ANaviApplication.m_bSaveTripInfoProgress) 
					{
				        // A handle of -1 means no trip session is open; it is reset to -1 right
				        // after closing so the same session is not ended twice.
				        if(app.m_TripHandle != -1)
					    {
				        	NativeNavi.nativeTripSessionEnd(app.m_TripHandle);
				        	NativeNavi.nativeCloseTripSession(app.m_TripHandle);
				        	app.m_TripHandle = -1;
				        
		                  	app.saveTrip();
				    	  
					        // trip db에 저장
					    	  tripUserData userData = new tripUserData();
					    	  StringBuffer sbTrip = new StringBuffer("");
					    	  int[] readTotalDist = new int[1];
					    	  
					    	  NativeNavi.nativeGetTripUserData(app.getCurTripFilePath()+app.getCurTripFileName(), sbTrip, readTotalDist);
					    	  
					          String rtStrTripData = "";
					          Gson gson = new Gson(); 
					         
					          rtStrTripData = sbTrip.toString().trim(); 
					          // The reader is lenient so trip text from the native layer is parsed
					          // even if it is not strict JSON.
					          JsonReader jsonReader = new JsonReader(new StringReader(rtStrTripData));
					          jsonReader.setLenient(true);
					          
					          userData = gson.fromJson(jsonReader, tripUserData.class); 
					        
					          //set 총시간, 총거리
					    	  Long diffTime = System.currentTimeMillis() - userData.getM_lStartTime();
					    	  // Elapsed time from trip start to now, in whole seconds; for
					    	  // example, 125000 ms gives 125.
					    	  int nTotalTime = (int) TimeUnit.MILLISECONDS.toSeconds(diffTime);
					    	  userData.setM_nRealTotalDist(readTotalDist[0]); 
					          userData.setM_nRealTotalTime(nTotalTime);
					          
					          //set 도착일시
					          userData.setM_lGoalTime(System.currentTimeMillis());
						 
					          //set start, dest 좌표
					          userData.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
					          userData.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
					          userData.setM_fDestLonX(AMapPositionManager.getDestLongX());
					          userData.setM_fDestLatY(AMapPositionManager.getDestLatY());
					          
					          //goal date, time
					          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					          String strDate = sdf.format(new Date());
					        	
					    	  userData.setM_strDate(strDate);
					    	  Calendar c = Calendar.getInstance();
					    	  // Uses an English locale so the marker is AM/PM before it is
					    	  // lowercased; for example, "03:07 PM" becomes "03:07 pm". hh is the
					    	  // 12-hour clock.
					    	  SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
					    	  String strTime = dateFormat.format(c.getTime());
					    	  strTime = strTime.replace("AM", "am");
					    	  strTime = strTime.replace("PM", "pm");
					    	  
					    	  userData.setM_strGoalTime(strTime);
					    	  
						      // 트립기록 색 진하게 표시
					    	  int[] color1 = new int[2];
					    	  int[] color2 = new int[2];
					    	  color1[0] = Color.argb(255, 186, 240, 0);
					    	  color1[1] = Color.argb(255, 0, 0, 0);
					    	  color2[0] = Color.argb(255, 186, 240,0);
					    	  color2[1] = Color.argb(255, 0, 0, 0);
					    	  NativeNavi.nativeMapSetTriplineColor(color1, color2);

					    	  //기록대기 trip map 화면에 바로 표시
					          String strUserData = gson.toJson(userData);
					          long tripSession = 0;
					          
					          tripSession = NativeNavi.nativeOpenTripSession(app.getCurTripFilePath()+app.getCurTripFileName());
					          NativeNavi.nativeSaveTripSessionUserData(tripSession, strUserData); 
					          NativeNavi.nativeCloseTripSession(tripSession); 
					         
					    }
				    }
					
					// buffer is null when the request failed or threw, and the callback is still
					// called with it.
					callback.onRouteData(buffer, false);
					
					// Labtest 모드일 경우 출발지나 목적지가 한국 영역이고 경로가 있으면 지도 이동을 알린다.
					if(ANaviApplication.getAppSettingInfo().m_nLabTest == 1)
					{
						// isKoreaArea takes Y (latitude) before X (longitude).
						boolean bCheckStart = AMapPositionManager.isKoreaArea(pathPointInfo.startY, pathPointInfo.startX);
						boolean bCheckEnd = AMapPositionManager.isKoreaArea(pathPointInfo.endY, pathPointInfo.endX);
						
						if ( bCheckStart || bCheckEnd) { 
						    if( buffer != null && buffer.size()> 0)
						    {
						    	// Under LabTest, code 1 tells the listener that a route exists
						    	// with an end inside the Korea area.
						    	callback.onErrorCode(1);
						    }
					    }
					}
					
				}
				else if(FatosBuildConfig.OnOffLineMode == FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE)
				{
					// In offline mode the native router fills routeResult; bisLocalRp is passed on
					// whether or not routing succeeded.
					boolean result = NativeNavi.nativeRoute(routeMode, xCoords, yCoords, pointNames, pathPointInfo.reqType,
							pathPointInfo.directionOption, pathPointInfo.angle, pathPointInfo.m_nDefaultLanguage,
							PathPointInfo.m_nServiceType, pathPointInfo.searchOption, routeResult);

					if ( result  ){
						buffer = new ByteArrayOutputStream(routeResult.buffer.length);
						buffer.write(routeResult.buffer, 0, routeResult.buffer.length);
						callback.onRouteData(buffer, routeResult.bisLocalRp);
					}
					else
					{
						callback.onRouteData(null, routeResult.bisLocalRp);
					}
				}
				else
				{
					Assert.assertTrue(true);
				}
			}
		}.start();
	}



}
