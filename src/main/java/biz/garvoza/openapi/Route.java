/*
 * Turns a start and goal, plus the route, fee and vehicle settings kept by the application, into a
 * RouteParam for NativeNavi, and reports the outcome through RouteListenerCallback or
 * RouteLGListenerCallback. Most find methods start a new Thread that cancels any active route and
 * copies PathPointInfo and settings into the shared m_RouteParam. The thread then picks useLocalDb
 * from the build mode, m_nRouteComm, network state and CheckPartDB, derives ServiceType, and calls
 * nativeRequestRoute. RouteHandler hands RouteResult messages to handleRouteResult, which answers
 * the listener stored by the latest call. The findPathData methods instead fetch route bytes over
 * HTTP or from nativeRoute and pass them straight on, while autoComplete and findAllPOI query the
 * search URLs that initUrls builds.
 */
package biz.garvoza.openapi;

import static biz.garvoza.newanavi.ANaviApplication.getAppSettingInfo;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.navi.NaviInterface;
import biz.garvoza.navi.RouteParam;
import biz.garvoza.navi.RoutePoi;
import biz.garvoza.navi.RoutePosition;
import biz.garvoza.navi.RouteResult;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;
import biz.garvoza.newanavi.manager.AMapUtil;
import biz.garvoza.newanavi.tripreport.tripUserData;
import biz.garvoza.openapi.common.AutoCompleteItem;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;
import biz.garvoza.openapi.common.TruckInfo;
import biz.garvoza.openapi.common.httpHelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import junit.framework.Assert;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 경로 계산(탐색)
 *
 * 设置路线请求参考数据并获取路线数据
 *
 * Route SDK
 *
 * The find methods copy app settings and the caller's PathPointInfo into m_RouteParam. They then
 * choose online or offline routing and a ServiceType, and request the route on a background
 * thread.
 *
 * Builds RouteParam from PathPointInfo and the app settings, then asks the native engine for a
 * route on a new thread. Every call writes the same instance fields, such as m_RouteParam and the
 * coordinate arrays.
 *
 * Builds a RouteParam from PathPointInfo and the app settings, then asks NativeNavi for a route on
 * a new worker thread. The param object, coordinate arrays and useLocalDb are fields, so each call
 * starts from the values the previous call left behind.
 *
 * Builds route parameters from a PathPointInfo and the app settings, then asks the native engine
 * for a route. The coordinate and name arrays always hold exactly two points, start then goal.
 *
 * The coordinate, name and parameter fields are shared by every call on this instance. Index 0
 * holds the start point and index 1 the destination.
 */
public class Route {
	/**
	 * Selects the HTTP endpoint that findPathData and findPathData_LGD call in ON_LINE_MODE.
	 * FATOS_CAR_PATH, TMAP_CAR_PATH2 and the four remaining TMAP types read the reply as binary
	 * data through fetchPbfData. NAVER_CAR_PATH and GOOGLE_CAR_PATH read it as a JSON string
	 * through requestJson and then copy that string into a byte stream.
	 */
	public enum Type {
		FATOS_CAR_PATH, TMAP_CAR_PATH1, TMAP_CAR_PATH2, TMAP_PEDESTRIAN_PATH, TMAP_BICYCLE_PATH, TMAP_CAR_PATH1_MUTILANGUAGE, NAVER_CAR_PATH, GOOGLE_CAR_PATH, ;
	}

	/**
	 * autoComplete calls this from its own worker thread, not from the thread that called
	 * autoComplete, so a listener that updates views must switch threads itself.
	 */
	public interface AutoCompleteListenerCallback {
		void onAutoComplete(ArrayList<String> autoCompledKeywordArray);
	}

	/**
	 * Used only by findPathDataVol2_LGD. onRouteData gets the RgDataContext from
	 * nativeRouteRequestLGD. onErrorCode gets the negative value that the call wrote into its
	 * error array.
	 */
	public interface RouteLGListenerCallback {
		public void onErrorCode(int errcode);
		void onRouteData(RgDataContext rgDataCtx);
	}

	/**
	 * requestJson, requestString and fetchPbfData call this with their API tag and the HTTP
	 * response code. The third argument they pass is the request URL, whatever the parameter is
	 * named.
	 */
	public interface OnResponseCodeInfoCallback {
		void onResponseCodeInfo(String requestName, int responseCode, String responseMessage);
	}

	/**
	 * findAllPOI calls this from its worker thread. The list is empty when no response text comes
	 * back or the reply parses to null.
	 */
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
	/**
	 * Response format placed in the POI search and keyword query parameters; initRoute leaves it
	 * set to json.
	 */
	private static String format;
	private static String tmapCarPath1Url;
	private static String tmapCarPath2Url;
	private static String tmapPedestrianPathUrl;
	private static String tmapBicyclePathUrl;
	private static String tmapCarPath1MultiLanguageUrl;

	/**
	 * Static, so constructing a second Route replaces the key that every instance's HTTP helpers
	 * send.
	 */
	private static String apiKey;

	/**
	 * Static and optional: each HTTP helper tests it for null before reporting a response code, so
	 * requests work the same without it.
	 */
	private static OnResponseCodeInfoCallback responseCodeCallback;
	/**
	 * Written by each find method on its worker thread and read by handleRouteResult and the error
	 * paths. A native result therefore goes to whichever listener was assigned last, not
	 * necessarily the one that started that request.
	 */
	private ANaviApplication.RouteListenerCallback routeListener;
	/**
	 * Assigned and used only inside findPathDataVol2_LGD; the other methods report through
	 * routeListener instead.
	 */
	private RouteLGListenerCallback routeLgListener;

	// Cached autocomplete keywords.
	private static Map<String, AutoCompleteItem> autoCompleteCache = new LinkedHashMap<String, AutoCompleteItem>();

	/**
	 * Created by initRoute with the no-argument Handler constructor, so it belongs to the Looper
	 * of the thread that constructs this Route. Route results are handled on that thread.
	 */
	private RouteHandler handler;
	/**
	 * Passed unchanged as the first argument to every nativeSetRouteParam and nativeRoute call; no
	 * method here reassigns it.
	 */
	private int routeMode = 2;// 路线类型-主路线2
	/**
	 * Two-slot arrays reused by every call instead of being allocated per request, so
	 * nativeSetRouteParam sees whatever the latest worker thread wrote into them.
	 */
	private double xCoords[] = new double[2];// 起始/目的地的x坐标
	private double yCoords[] = new double[2];// 起始/目的地的y坐标
	private String pointNames[] = new String[2]; // 起点/目的地的名称

	/**
	 * Output object handed to nativeSetRouteParam and nativeRoute. After nativeRoute, the
	 * findPathData methods read buffer and bisLocalRp from it.
	 */
	private RouteResult routeResult = new RouteResult();// 路线请求结果值

	/**
	 * Used for network checks and ArriveGoalVol2; the constructor requires its application context
	 * to be an ANaviApplication.
	 */
	private Context context = null;
	/**
	 * Public and reused across calls. Each builder overwrites only the fields it sets, so a field
	 * a method skips keeps the previous call's value. For example, findPathDataVol2_center never
	 * touches the truck sizes or m_nSpecialOption.
	 */
	public RouteParam m_RouteParam = new RouteParam();// 路线请求参数

	/**
	 * Decided inside most builders before ServiceType is derived. updateRouteParam,
	 * updateRouteParamOneMap and setAutoReRouteforOnemap only read it, so they reuse the choice
	 * made by the last request.
	 */
	private boolean useLocalDb = false; // 是否使用离线地图
	/**
	 * Held by RouteHandler around handleRouteResult, which is also synchronized on this Route, so
	 * results are delivered one at a time.
	 */
	private Object lock = new Object();

	/**
	 * The application object taken from the context; it holds the waypoint list, selected route
	 * options, fee option and trip state that the builders read and write.
	 */
	private ANaviApplication app ;

	/**
	 * Writes each char as at least two upper-case hex digits followed by a space, so "AB" gives
	 * "41 42 " with a trailing space. A char above 0xFF prints more digits, for example four. A
	 * null argument throws NullPointerException when its length is read.
	 */
	public static String stringToHex(String args) {
		String result = "";
		for (int i = 0; i < args.length(); i++) {
			result += String.format("%02X ", (int) args.charAt(i));
		}
		return result;
	}

	/**
	 * Runs on the Looper of the thread that built the Route. It acts only on message what 1, the
	 * value RouteCallbackRunnable sends as NAVI_ROUTE_RESUlT_UPDATE, and ignores every other
	 * value.
	 */
	class RouteHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
			{
            // msg.obj is cast to RouteResult without a check, so a message with what 1 must carry
            // a RouteResult or null.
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
		// Writes the static key, so every other Route instance starts sending this key too.
		Route.apiKey = apiKey;
		this.context = context;

		// Throws ClassCastException unless the context's application object is an
		// ANaviApplication.
		app =(ANaviApplication)context.getApplicationContext();

		// Runs after context and app are set. Because initRoute creates a Handler, the constructor
		// must run on a thread with a Looper, or Handler creation throws RuntimeException.
		initRoute();
	}

	/**
	 * Runs on the caller's thread and passes the given param straight to nativeRequestRoute,
	 * without touching m_RouteParam or ServiceType. It only decides useLocalDb on the way. Its
	 * 1001 and 1002 errors go to routeListener, so a find method must have set that listener first
	 * or the call throws NullPointerException.
	 */
	public void RequestRoute(RouteParam param)
	{
		// Hybrid builds route on local data only; when CheckPartDB finds none the request stops
		// with 1001 and nothing reaches the engine.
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
	        // m_nRouteComm 0 routes online when checkNetworkStatus reports a connection and
	        // locally otherwise, 1 forces online, and 2 forces local. Any other value matches no
	        // case and keeps the useLocalDb left by the previous call.
	        switch( nConMode )
		    {
		        case 0: // 자동
		        {
	            	// 네트워크 체크
	            	int nRet = AMapUtil.checkNetworkStatus(context, false);
	            	// A non-zero status counts as connected. Only a zero status requires local
	            	// data, and its absence is reported as 1002 rather than the 1001 used by the
	            	// hybrid and offline cases.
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

	/**
	 * Returns at once, without calling back, for an empty keyword; otherwise a worker thread
	 * answers from the cache or from requestAutoComplete. Only non-empty answers are cached, so a
	 * keyword that found nothing is requested again next time. Two calls with the same uncached
	 * keyword both go to the network.
	 */
	public void autoComplete(final String keyword,
			AutoCompleteListenerCallback callback) {
		// A null keyword throws NullPointerException here on the caller's thread, before any
		// thread starts.
		if (keyword.length() == 0) {
			return;
		}

		new Thread() {
			@Override
			public void run() {
				// Lookup and insert are separate synchronized steps, so the cache is not locked
				// while the network request runs.
				AutoCompleteItem cacheItem = getCachedAutoComplete(keyword);
				if (cacheItem != null) {
					ArrayList<String> autoCompletedArray = cacheItem.getNameArry();
					callback.onAutoComplete(autoCompletedArray);
				} else {
					AutoCompleteItem item = new AutoCompleteItem();
					AutoCompleteItem autoCompleteItem = item;
					// Fills autoCompleteItem in place; when the request or parsing fails it stays
					// as constructed and the callback receives whatever getNameArry returns for an
					// empty item.
					requestAutoComplete(keyword, autoCompleteItem);
					// Cache keywords that returned results.
					ArrayList<String> names = autoCompleteItem.getNameArry();
					// Skips caching a null or empty name list, which keeps failed or empty lookups
					// out of the 10-entry cache.
					if (names != null && !names.isEmpty()) {
						cacheAutoComplete(keyword, autoCompleteItem);
					}
					callback.onAutoComplete(autoCompleteItem.getNameArry());
				}
			}
		}.start();
	}

	/**
	 * Runs findAllPoi on a worker thread and calls back with the filled list. A RuntimeException
	 * is rethrown to the thread's uncaught-exception handler, and the callback is then skipped.
	 */
	public void findAllPOI(String keyword, FindAllPOIListenerCallback callback) {
		FindAllPOIListenerCallback cb = callback;
		String text = keyword;
		new Thread() {
			@Override
			public void run() {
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

	
	/**
	 * Fetches a route directly rather than through nativeRequestRoute. It loads the two points
	 * into the shared arrays and registers them with nativeSetRouteParam. In ON_LINE_MODE it
	 * downloads the route for getRpType(); in OFF_LINE_MODE it computes the route with
	 * nativeRoute. The callback gets the bytes, or null on failure, with false as the flag online
	 * and routeResult.bisLocalRp offline.
	 */
	public void findPathData(final PathPointInfo pathPointInfo,
			final ANaviApplication.RouteListenerCallback callback) {
		new Thread() {
			@Override
			public void run() { 
				xCoords[0] = pathPointInfo.startX;
				yCoords[0] = pathPointInfo.startY;
				xCoords[1] = pathPointInfo.endX;
				yCoords[1] = pathPointInfo.endY;
				pointNames[0] = pathPointInfo.startName;
				pointNames[1] = pathPointInfo.endName;
				// Registers points and options before either mode runs, passing the static
				// PathPointInfo.m_nServiceType and the caller's own searchOption.
				NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords,
                    pointNames, pathPointInfo.reqType,
                    pathPointInfo.directionOption, pathPointInfo.angle,
                    pathPointInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType,
                    pathPointInfo.searchOption, routeResult);

				// Stays null when the chosen request throws or returns null, and onRouteData then
				// receives null.
				ByteArrayOutputStream buffer = null;
				// The build-time mode, not m_nRouteComm or network state, chooses between download
				// and on-device routing in this method.
				if(FatosBuildConfig.OnOffLineMode == FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE)
				{
					if(Type.FATOS_CAR_PATH == pathPointInfo.getRpType())
					{
						// fetchPbfData returns null on an IOException. Other exceptions, such as
						// one from getPathInfoParams, are printed and leave buffer null.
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

							// requestJson returns null when reading fails. The getBytes call that
							// follows then throws NullPointerException, which the catch prints,
							// leaving buffer null.
							String returnString = requestJson(fatosIter3RouteUrl, fatosRouteParam, "findPathData");
							// getBytes uses the platform default charset. The string is encoded
							// three times, each giving an array of the same length, so the stream
							// holds exactly those bytes.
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
						// Only TMAP_CAR_PATH1, TMAP_CAR_PATH1_MUTILANGUAGE, TMAP_PEDESTRIAN_PATH
						// and TMAP_BICYCLE_PATH reach this branch, because the other four enum
						// values are handled above; a null type leaves tmapRouteUrl null.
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

							// Unlike the branches above, an exception here is dropped without a
							// stack trace, and buffer stays null.
							buffer = fetchPbfData(tmapRouteUrl, tmapRouteParam, "findPathData");
						} catch (Exception e) {
						} // 연결 실패
					}
					
					// Closes out a recorded trip only for reqType 0, only while
					// m_bSaveTripInfoProgress is set, and only when the application holds a handle
					// other than -1.
					if (pathPointInfo.reqType == 0 && ANaviApplication.m_bSaveTripInfoProgress) 
					{
				        if(app.m_TripHandle != -1)
					    {
				        	// The handle is ended, closed and set to -1 before saveTrip, so a
				        	// later request with the same flags skips this block instead of
				        	// closing the session twice.
				        	NativeNavi.nativeTripSessionEnd(app.m_TripHandle);
				        	NativeNavi.nativeCloseTripSession(app.m_TripHandle);
				        	app.m_TripHandle = -1;
				        
		                  	app.saveTrip();
				    	  
					        // trip db에 저장
					    	  tripUserData userData = new tripUserData();
					    	  StringBuffer sbTrip = new StringBuffer("");
					    	  int[] readTotalDist = new int[1];
					    	  
					    	  // Reads the stored trip JSON into sbTrip and the recorded distance
					    	  // into readTotalDist[0], using the current trip file path and name
					    	  // joined as one path.
					    	  NativeNavi.nativeGetTripUserData(app.getCurTripFilePath()+app.getCurTripFileName(), sbTrip, readTotalDist);
					    	  
					          String rtStrTripData = "";
					          Gson gson = new Gson(); 
					         
					          rtStrTripData = sbTrip.toString().trim(); 
					          // A lenient JsonReader accepts stored text that strict JSON parsing
					          // would reject, such as unquoted names.
					          JsonReader jsonReader = new JsonReader(new StringReader(rtStrTripData));
					          jsonReader.setLenient(true);
					          
					          userData = gson.fromJson(jsonReader, tripUserData.class); 
					        
					          //set 총시간, 총거리
					    	  Long diffTime = System.currentTimeMillis() - userData.getM_lStartTime();
					    	  // Elapsed whole seconds since the stored start time: a start
					    	  // 1,530,000 ms before now gives 1530, and any leftover milliseconds
					    	  // are dropped.
					    	  int nTotalTime = (int) TimeUnit.MILLISECONDS.toSeconds(diffTime);
					    	  // The distance comes from the native read above, not from the parsed
					    	  // JSON, so it replaces whatever total the file held.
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
					          // The date uses the device's default time zone and a numeric
					          // pattern, for example 2-digit month and day separated by dashes.
					          String strDate = sdf.format(new Date());
					        	
					    	  userData.setM_strDate(strDate);
					    	  Calendar c = Calendar.getInstance();
					    	  // The fixed English locale keeps the marker as AM or PM, so the two
					    	  // replace calls can lower-case it, turning 4:29 PM into 04:29 pm.
					    	  SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
					    	  String strTime = dateFormat.format(c.getTime());
					    	  strTime = strTime.replace("AM", "am");
					    	  strTime = strTime.replace("PM", "pm");
					    	  
					    	  userData.setM_strGoalTime(strTime);
					    	  
						      // 트립기록 색 진하게 표시
					    	  int[] color1 = new int[2];
					    	  int[] color2 = new int[2];
					    	  // Both colour arrays get the same pair, opaque (186, 240, 0) first
					    	  // and opaque black second, and are sent together to
					    	  // nativeMapSetTriplineColor.
					    	  color1[0] = Color.argb(255, 186, 240, 0);
					    	  color1[1] = Color.argb(255, 0, 0, 0);
					    	  color2[0] = Color.argb(255, 186, 240,0);
					    	  color2[1] = Color.argb(255, 0, 0, 0);
					    	  NativeNavi.nativeMapSetTriplineColor(color1, color2);

					    	  //기록대기 trip map 화면에 바로 표시
					          String strUserData = gson.toJson(userData);
					          long tripSession = 0;
					          
					          // The earlier handle is already closed, so the session is reopened
					          // by file path to write the updated user data and closed right
					          // after.
					          tripSession = NativeNavi.nativeOpenTripSession(app.getCurTripFilePath()+app.getCurTripFileName());
					          NativeNavi.nativeSaveTripSessionUserData(tripSession, strUserData); 
					          NativeNavi.nativeCloseTripSession(tripSession); 
					         
					    }
				    }
					
					// Called even when buffer is null, so the listener must handle a failed
					// download. The flag is false here, where the offline branch passes
					// routeResult.bisLocalRp.
					callback.onRouteData(buffer, false);
					
					// Labtest 모드일 경우 출발지나 목적지가 한국 영역이고 경로가 있으면 지도 이동을 알린다.
					if(ANaviApplication.getAppSettingInfo().m_nLabTest == 1)
					{
						// Arguments go in Y, X order for both endpoints.
						boolean bCheckStart = AMapPositionManager.isKoreaArea(pathPointInfo.startY, pathPointInfo.startX);
						boolean bCheckEnd = AMapPositionManager.isKoreaArea(pathPointInfo.endY, pathPointInfo.endX);
						
						// In lab-test mode, a route with bytes triggers an extra onErrorCode(1)
						// when either endpoint passes isKoreaArea; a null or empty buffer sends
						// nothing extra.
						if ( bCheckStart || bCheckEnd) { 
						    if( buffer != null && buffer.size()> 0)
						    {
						    	callback.onErrorCode(1);
						    }
					    }
					}
					
				}
				else if(FatosBuildConfig.OnOffLineMode == FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE)
				{
					// Routes synchronously on this worker thread; the route bytes and local flag
					// are read back from the shared routeResult after it returns.
					boolean result = NativeNavi.nativeRoute(routeMode, xCoords, yCoords, pointNames, pathPointInfo.reqType,
							pathPointInfo.directionOption, pathPointInfo.angle, pathPointInfo.m_nDefaultLanguage,
							PathPointInfo.m_nServiceType, pathPointInfo.searchOption, routeResult);

					if ( result  ){
						// Copies routeResult.buffer into a new stream sized to it, so the
						// listener's stream holds exactly those bytes.
						buffer = new ByteArrayOutputStream(routeResult.buffer.length);
						buffer.write(routeResult.buffer, 0, routeResult.buffer.length);
						callback.onRouteData(buffer, routeResult.bisLocalRp);
					}
					else
					{
						// A failed native route still calls back, with null data and the flag the
						// engine left in routeResult.
						callback.onRouteData(null, routeResult.bisLocalRp);
					}
				}
				else
				{
					// When OnOffLineMode is neither value, no callback is made at all.
					Assert.assertTrue(true);
				}
			}
		}.start();
	}

    /**
     * Gson target for one autocomplete entry; the JSON keys come from the annotations, and
     * requestAutoComplete reads only keyword.
     */
    private class RouteQuery {
        @SerializedName("a")
        private String keyword;
        @SerializedName("b")
        private String coordinates;
        @SerializedName("c")
        private String rpFlag;

        @Override
        public String toString() {
            return "keyword = " + keyword + " coordinates = " + coordinates + " rpFlag = " + rpFlag;
        }
    }

    /**
     * Top-level Gson target for the POI search reply that findAllPoi parses; its data field
     * carries the count and item list.
     */
    private class RouteHolder {
        @SerializedName("a")
        private PoiSearchData data;
    }
							
	/**
     * 설명 : 연속 경로 탐색 계산 공통
     * @param pathInfo 설정된 경로 정보(start / end : 좌표, 명칭 등)
     * @param listener 각 기능별 콜백 객체.
	 */
    public void findPathDataContinueRouteVol2(final PathPointInfo pathInfo, final ANaviApplication.RouteListenerCallback listener){
        // All work runs on this thread, so the method returns as soon as the thread starts, before
        // m_RouteParam is filled or any error is reported.
        Thread thread = new Thread(){
            @Override
            public void run() {
                // Stored here for handleRouteResult and on the application, so both places answer
                // the same listener for this request.
                routeListener = listener;                	
            	app.setRouteListenerCallback(routeListener);
            	
            	m_RouteParam.reqType = pathInfo.reqType;                			
        		m_RouteParam.directionOption = pathInfo.directionOption;
        		m_RouteParam.angle = pathInfo.angle;					
        		// With m_bStartPoiPosition set, the angle sent is -1 in place of the caller's
        		// heading.
        		if(app.m_bStartPoiPosition)
            		m_RouteParam.angle = -1;		
        		
				m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
				m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
				m_RouteParam.speed = pathInfo.speed;
				
				// Search options come from the application's current selection, not from pathInfo;
				// external-SDK builds turn 0 into 1, so that build never sends 0.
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
				
				// Cleared here and refilled later from app.getM_PosList(), so the waypoints are
				// whatever the application last stored, not just pathInfo's two points.
				m_RouteParam.posList.clear();

				// The cast binds to the setting alone and the result is then multiplied by 10.
				// This method reads m_nTruck_Weight, whereas the other builders read
				// m_nTruck_Weight_total.
				m_RouteParam.m_nCarWeight = (int) ANaviApplication.getAppSettingInfo().m_nTruck_Weight * 10;		//차량 무게(톤)
				// Height in tenths, truncated: 3.8 gives 38, and 3.85 also gives 38 because the
				// cast drops the fraction of 38.5.
				m_RouteParam.m_nCarHeight = (int)(ANaviApplication.getAppSettingInfo().m_nTruck_Height * 10.0);		//차량 높이(미터)
				m_RouteParam.m_nCarLength = 0;		//차량 길이(미터) - optional
				m_RouteParam.m_nCarUturn = ANaviApplication.getAppSettingInfo().m_nTruck_LineInfo;		//자가용유형 or 영업용 유형
				m_RouteParam.m_nTruckCarType = ANaviApplication.getAppSettingInfo().m_nTruckCarType;		//차량 구분 유형 하이패스선택, 과적 차량 설정
				
				m_RouteParam.hipass = 0;
				if(ANaviApplication.getAppSettingInfo().m_bHighwayMode)
					m_RouteParam.hipass = 1;

		        // Writes back the fee option just read from the application, so the stored value
		        // is unchanged by this call.
		        app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
		        m_RouteParam.posList.addAll(app.getM_PosList());
		        
    			// Two POI entries in start-then-goal order: the start carries the id "0" and the
    			// goal carries pathInfo.id, both with rpOption 0.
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

                // Registers the shared two-point arrays with the engine using
                // pathInfo.searchOption, not the value placed in m_RouteParam.searchOption.
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, pathInfo.reqType, pathInfo.directionOption, pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);				
				
				// Each early return after an error leaves m_RouteParam partly rebuilt and sends no
				// request, so the next call starts from these values.
				if (FatosBuildConfig.buildLohimHybridMode) {
					if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())){
						routeListener.onErrorCode(1001); // 온라인 데이터가 없는 h 옵션경우에 해당 오류 반환
						return;
					}
					useLocalDb = true;
				} else {
					// Values other than 0, 1 and 2 match no case and keep the useLocalDb from the
					// previous request.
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
				
				// ServiceType is refined in this order: lab option, then the service-type-9 rule,
				// then local data forcing 1, then the user-route types 34 and 26/48/49. Because
				// those come last, they override even the local value. Example: option 0 gives 12,
				// service type 9 turns it into 11, local data makes it 1, but type 34 with
				// m_nRPType 1 ends at 26. Options 5 and above keep PathPointInfo.m_nServiceType.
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
				// Only 12 and 2 are lifted to 11 for service type 9; values such as 3, 25 or 14
				// pass through unchanged.
				if(ANaviApplication.getRoutePathInfo().m_nServiceType == 9){
					if(m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2){
						m_RouteParam.ServiceType = 11;
					}
				}
				
				if(useLocalDb) //both 설정 && offline
					m_RouteParam.ServiceType = 1;

				//사용자 경로 인 경우..
	        	if(ANaviApplication.getRoutePathInfo().m_nServiceType == 34) {
	        		// m_nRPType 0 and 2 both give 2 and 1 gives 26; any other value keeps the
	        		// ServiceType chosen above.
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
				
				// Records the final ServiceType and local flag on the application before the
				// request, so it holds them even when the request is refused.
				app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
				// A reply of 1 counts as accepted; any other value goes to onErrorCode unchanged.
				// This call returns no route data itself.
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
        // Same steps as findPathDataContinueRouteVol2, but it moves the application's first
        // waypoint and ends with nativeRequestReRoute instead of nativeRequestRoute.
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

				// Total truck weight in tenths: 12.5 gives 125, and 12.56 gives 125 because the
				// cast truncates 125.6.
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
		        
		        // Overwrites the first entry of the application's waypoint list with the new
		        // start, changing the shared list itself. An empty list throws
		        // IndexOutOfBoundsException on this thread and no request is made.
		        app.getM_PosList().get(0).x = pathInfo.startX;
				app.getM_PosList().get(0).y = pathInfo.startY;
				app.getM_PosList().get(0).name = pathInfo.startName;
				
				// posList receives the same RoutePosition objects as the application's list, so
				// the edited start appears in both.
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
				// nativeRequestReRoute takes no parameters and returns a boolean. m_RouteParam is
				// not passed to it, and a false result is reported as error code 0.
				if(!NativeNavi.nativeRequestReRoute()){
					routeListener.onErrorCode(0);
				}
            }
        };
        thread.start();
    }

    /**
     * Computes a route synchronously with nativeRouteRequestLGD on a worker thread and hands the
     * RgDataContext to callback. carType, oil info, truck sizes, hipass and m_nSpecialOption are
     * not refreshed, so they keep earlier values, and useLocalDb is neither read nor written.
     */
    public void findPathDataVol2_LGD(final PathPointInfo pathInfo, final RouteLGListenerCallback callback){

       new Thread() {
            @Override
            public void run() {
                // Any active route is cancelled before the new parameters are built, and arrival
                // handling follows only for reqType 0.
                if(NativeNavi.nativeIsRoute())NativeNavi.nativeCancelRoute();
                if(pathInfo.reqType == 0){
                    app.ArriveGoalVol2(context);
                }
                routeLgListener = callback;

                m_RouteParam.reqType = pathInfo.reqType;
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;
                if(app.m_bStartPoiPosition) m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;
                m_RouteParam.sfloor = pathInfo.sfloor;
                m_RouteParam.gfloor = pathInfo.gfloor;
                // Starts at 0 so the loop's sum contains only the enabled options.
                m_RouteParam.searchOption = 0;
                String feeOptionStr = "";
                // Packs enabled entries to the front. With entries 0, 2 and 5 enabled, slots 0 to
                // 2 of m_arSelectRouteOption get those options and later slots keep old values.
                // Fee strings "1", "0" and "2" join into "102". With none enabled the text stays
                // empty and the parseInt below throws NumberFormatException.
                for(int nRouteIndx=0, i=0; nRouteIndx<7; nRouteIndx++){
                    if(app.getAppSettingInfo().m_arRouteOptionEnable[nRouteIndx]){
                        m_RouteParam.searchOption+=app.getAppSettingInfo().m_arRouteOption[nRouteIndx];
                        feeOptionStr+=app.getAppSettingInfo().m_arFeeOption[nRouteIndx];
                        app.m_arSelectRouteOption[i] = app.getAppSettingInfo().m_arRouteOption[nRouteIndx];
                        app.m_arSelectRouteFeeOption[i] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nRouteIndx]);
                        i++;
                    }
                }
                // Parses the joined digits as one number, so a leading "0" disappears: "01" gives
                // 1.
                m_RouteParam.feeOption = Integer.parseInt(feeOptionStr);
                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                // posList holds only the two points from pathInfo; the application's waypoint list
                // is neither read nor changed here.
                m_RouteParam.posList.clear();
                RoutePosition tempPosStart = new RoutePosition();
                RoutePosition tempPosEnd = new RoutePosition();
                tempPosStart.x = pathInfo.startX;
                tempPosStart.y = pathInfo.startY;
                tempPosStart.name = pathInfo.startName;
                tempPosEnd.x = pathInfo.endX;
                tempPosEnd.y = pathInfo.endY;
                tempPosEnd.name = pathInfo.endName;

                m_RouteParam.posList.add(tempPosStart);
                m_RouteParam.posList.add(tempPosEnd);


                m_RouteParam.poiidList.clear();

                RoutePoi tempPoiStart = new RoutePoi();
                tempPoiStart.rpOption = 0;
                tempPoiStart.strPoiID = "0";
                RoutePoi tempPoiEnd = new RoutePoi();
                tempPoiEnd.rpOption = 0;
                tempPoiEnd.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(tempPoiStart);
                m_RouteParam.poiidList.add(tempPoiEnd);

                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;
                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;

                // Registers the points with pathInfo.searchOption, while m_RouteParam carries the
                // sum built from the settings.
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames,
                        pathInfo.reqType, pathInfo.directionOption,
                        pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType,
                        pathInfo.searchOption, routeResult);

                String pszExtDB = "";
                RgDataContext mRgData = null;
                // Starts at 1 so a call that leaves it untouched counts as success; only a
                // negative value reaches onErrorCode, and 0 or positive values go to onRouteData.
                int []pnErrorCode = new int[]{1};
                mRgData = NativeNavi.nativeRouteRequestLGD(m_RouteParam, pszExtDB, pnErrorCode);
                 
                if (pnErrorCode[0] < 0){
                    routeLgListener.onErrorCode(pnErrorCode[0]);
                }else{
                    routeLgListener.onRouteData(mRgData);
                }
            }
        }.start();
    }

    /**
     * Starts a new route from scratch. It runs arrival handling for reqType 0, stops any active
     * route and simulation, and rebuilds m_RouteParam from settings and pathInfo. The
     * application's waypoint list is replaced with just start and goal. Points closer than 30 by
     * nativeMapGetDist are rejected with -5; otherwise the method picks local or online data,
     * derives ServiceType and calls nativeRequestRoute.
     */
    public void findPathDataVol2(final PathPointInfo pathInfo, final ANaviApplication.RouteListenerCallback callback){
        new Thread(){
            @Override
            public void run() {
                // Arrival handling runs before the cancel here, whereas findPathDataVol2_center
                // cancels first and then handles arrival.
                if(pathInfo.reqType == 0){
                    app.ArriveGoalVol2(context);
                }
                // Resetting the selected route index to 0 happens only when a route was active.
                if(NativeNavi.nativeIsRoute()){
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }
                routeListener = callback;
                app.setRouteListenerCallback(routeListener);

                m_RouteParam.reqType = pathInfo.reqType;
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;
                if(app.m_bStartPoiPosition) m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;
                m_RouteParam.searchOption = 0;



               // For service type 9 outside FATOSauto builds, this writes the enable flags into
               // the application settings themselves. Indices 0, 1 and 4 then stay selected for
               // later requests too, not just this one.
               if (app.getRoutePathInfo().m_nServiceType == 9 && !FatosBuildConfig.buildFATOSauto) {
                    app.getAppSettingInfo().m_arRouteOptionEnable[0]= true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[1]= true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[2]= false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[3]= false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[4]= true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[5]= false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[6]= false;
                }



                String feeOptionStr = "";
                // Same packing as the other builders: enabled options are summed into
                // searchOption, their fee digits are joined, and the selection arrays fill from
                // slot 0.
                for(int nRouteIndx=0, i=0; nRouteIndx<7; nRouteIndx++){
                    if(app.getAppSettingInfo().m_arRouteOptionEnable[nRouteIndx]){
                        m_RouteParam.searchOption+=app.getAppSettingInfo().m_arRouteOption[nRouteIndx];
                        feeOptionStr+=app.getAppSettingInfo().m_arFeeOption[nRouteIndx];
                        app.m_arSelectRouteOption[i] = app.getAppSettingInfo().m_arRouteOption[nRouteIndx];
                        app.m_arSelectRouteFeeOption[i] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nRouteIndx]);
                        i++;
                    }
                }
                m_RouteParam.feeOption = Integer.parseInt(feeOptionStr);

                m_RouteParam.carType = app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo;
                // Total truck weight in tenths, for example 8.0 becomes 80; height uses the same
                // rule.
                m_RouteParam.m_nCarWeight = (int)(app.getAppSettingInfo().m_nTruck_Weight_total * 10.0);
                m_RouteParam.m_nCarHeight = (int)(app.getAppSettingInfo().m_nTruck_Height * 10.0);
                m_RouteParam.m_nCarLength = 0;
                m_RouteParam.m_nCarUturn = app.getAppSettingInfo().m_nTruck_LineInfo;
                m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;

                m_RouteParam.hipass = 0;
                if(app.getAppSettingInfo().m_bHighwayMode) m_RouteParam.hipass = 1;

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                m_RouteParam.posList.clear();
                // The application's list is emptied before the distance check, so a -5 return
                // leaves it empty.
                app.getM_PosList().clear();

                double[] dbStartXY = new double[2];
                double[] dbEndXY = new double[2];
                RoutePosition posStart = new RoutePosition();
                RoutePosition posEnd = new RoutePosition();
                dbStartXY[0] = posStart.x = pathInfo.startX;
                dbStartXY[1] = posStart.y = pathInfo.startY;
                posStart.name = pathInfo.startName;
                // Both points carry bDir true, POI id 0 and their floors. nPosKind is 0 on the
                // start and 1 on the goal, and only the goal gets an address.
                posStart.bDir = true;
                posStart.nFloor = pathInfo.sfloor;
                posStart.nPoiID = 0;
                posStart.nPosKind = 0;

                dbEndXY[0] = posEnd.x = pathInfo.endX;
                dbEndXY[1] = posEnd.y = pathInfo.endY;
                posEnd.name = pathInfo.endName;
                posEnd.bDir = true;
                posEnd.nFloor = pathInfo.gfloor;
                posEnd.nPoiID = 0;
                posEnd.nPosKind = 1;
                posEnd.addr = AMapPositionManager.getGoalAddrName();

                // nativeMapGetDist compares the two [x, y] pairs. Below 30 the request stops with
                // -5 before posList is filled or anything is sent.
                if (NativeNavi.nativeMapGetDist(dbStartXY, dbEndXY)<30){
                    routeListener.onErrorCode(-5); // 출발지와 목적지 거리가 30 미터이내 일경우
                    return;
                }


                m_RouteParam.posList.add(posStart);
                m_RouteParam.posList.add(posEnd);

                // The application receives the same RoutePosition objects, so later edits to an
                // entry show in both lists.
                app.getM_PosList().addAll(m_RouteParam.posList);

                m_RouteParam.poiidList.clear();

                RoutePoi tempPoiStart = new RoutePoi();
                tempPoiStart.rpOption = 0;
                tempPoiStart.strPoiID = "0";
                RoutePoi tempPoiEnd = new RoutePoi();
                tempPoiEnd.rpOption = 0;
                tempPoiEnd.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(tempPoiStart);
                m_RouteParam.poiidList.add(tempPoiEnd);

                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;
                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;

                // Copied into m_RouteParam only; nativeSetRouteParam below has no parameter for
                // it.
                m_RouteParam.m_nSpecialOption = pathInfo.m_nSpecialOption;

                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames,
                        pathInfo.reqType, pathInfo.directionOption,
                        pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType,
                        pathInfo.searchOption, routeResult);



                if(FatosBuildConfig.buildLohimHybridMode){
                    if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                        useLocalDb = true;
                    } else {
                        routeListener.onErrorCode(1001);
                        return;
                    }
                } else {
                    // Any m_nRouteComm value other than 0, 1 or 2 hits default and keeps the
                    // previous useLocalDb.
                    switch(app.getAppSettingInfo().m_nRouteComm){
                        case 0:
                            if(AMapUtil.checkNetworkStatus(context, false) == 0){
                                if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                    useLocalDb = true;
                                } else {
                                    routeListener.onErrorCode(1002);
                                    return;
                                }
                            }else{
                                useLocalDb = false;
                            }
                            break;
                        case 1:
                            useLocalDb = false;
                            break;
                        case 2:
                            if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                useLocalDb = true;
                            } else {
                                routeListener.onErrorCode(1001);
                                return;
                            }
                            break;
                        default: break;
                    }
                }


                // Lab option 5 and unknown values leave ServiceType as the static
                // PathPointInfo.m_nServiceType.
                switch (app.getAppSettingInfo().m_nAutoLabRouteOption){
                    case 0: m_RouteParam.ServiceType = 12; break;
                    case 1: m_RouteParam.ServiceType = 11; break;
                    case 2: m_RouteParam.ServiceType = 2; break;
                    case 3: m_RouteParam.ServiceType = 3; break;
                    case 4: m_RouteParam.ServiceType = 25; break;
                    case 6: m_RouteParam.ServiceType = 14; break;
                }


                if(app.getRoutePathInfo().m_nServiceType == 9){
                    if(m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2 )
                        m_RouteParam.ServiceType = 11;
                }
                // Local data forces 1 here, but the user-route rules below run afterwards and can
                // replace it.
                if(useLocalDb) m_RouteParam.ServiceType = 1;

                // For type 34, m_nRPType 1 and 2 both give 26 here, whereas
                // findPathDataContinueRouteVol2 gives 2 for m_nRPType 2. Types 26, 48 and 49
                // likewise give 25 for m_nRPType 2.
                if(app.getRoutePathInfo().m_nServiceType == 34){
                    if(app.getAppSettingInfo().m_nRPType == 0) m_RouteParam.ServiceType = 2;
                    else if(app.getAppSettingInfo().m_nRPType == 1) m_RouteParam.ServiceType = 26;
                    else if(app.getAppSettingInfo().m_nRPType == 2) m_RouteParam.ServiceType = 26;
                }else if(app.getRoutePathInfo().m_nServiceType == 26 || app.getRoutePathInfo().m_nServiceType == 48 || app.getRoutePathInfo().m_nServiceType == 49){
                    if(app.getAppSettingInfo().m_nRPType == 0) m_RouteParam.ServiceType = 2;
                    else if(app.getAppSettingInfo().m_nRPType == 1) m_RouteParam.ServiceType = 25;
                    else if(app.getAppSettingInfo().m_nRPType == 2) m_RouteParam.ServiceType = 25;
                }

                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                // A reply of 1 counts as accepted; any other value is passed to onErrorCode
                // unchanged.
                int result = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
                if(result != 1) routeListener.onErrorCode(result);
            }
        }.start();

    }

    /**
     * 설정 정보에 따라 경로 옵션을 구성하여 길찾기를 요청한다.
     *
     * @param input 길찾기 입력 정보 (Vol2)
     * @param listener 경로 결과 콜백
     */
    public void findPathDataVol2_Only(final PathPointInfo input, final ANaviApplication.RouteListenerCallback listener) {
        // Does not cancel an active route or handle arrival, and sends the application's waypoint
        // list as posList instead of building it from input.
        new Thread() {
            @Override
            public void run() {
                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                // reqType 4 is sent to the engine as 0. input.reqType 4 still chooses the
                // single-option branch below and is passed as 4 to nativeSetRouteParam.
                m_RouteParam.reqType = (input.reqType == 4) ? 0 : input.reqType;
                m_RouteParam.directionOption = input.directionOption;
                m_RouteParam.angle = input.angle;
                if(app.m_bStartPoiPosition)
                    m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = input.m_nDefaultLanguage;
                m_RouteParam.ServiceType 	= PathPointInfo.m_nServiceType;
                m_RouteParam.speed        	= input.speed;
                // Starts from the caller's option, so the multi-option branch adds the enabled
                // options on top of it. A caller value of 8 with enabled entries holding 1 and 16
                // gives 25.
                m_RouteParam.searchOption 	= input.searchOption;

                // Outside FATOSauto builds, service type 9 rewrites the settings' enable flags to
                // indices 0, 1 and 4, and that change persists after this call.
                if(app.getRoutePathInfo().m_nServiceType == 9) {
                    if (!FatosBuildConfig.buildFATOSauto) {
                        app.getAppSettingInfo().m_arRouteOptionEnable[0] = true;
                        app.getAppSettingInfo().m_arRouteOptionEnable[1] = true;
                        app.getAppSettingInfo().m_arRouteOptionEnable[2] = false;
                        app.getAppSettingInfo().m_arRouteOptionEnable[3] = false;
                        app.getAppSettingInfo().m_arRouteOptionEnable[4] = true;
                        app.getAppSettingInfo().m_arRouteOptionEnable[5] = false;
                        app.getAppSettingInfo().m_arRouteOptionEnable[6] = false;
                    }
                }

                String routeFeeArrayOption = "";
                int tmpidx=0, tmpnum=0;
                // reqType 2 and 4 use one option found by its bit value; any other reqType
                // combines every enabled option.
                if(input.reqType != 2 && input.reqType != 4) {
                    for(int i=0;i<7;i++) {
                        if(app.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                            m_RouteParam.searchOption = m_RouteParam.searchOption + app.getAppSettingInfo().m_arRouteOption[i];
                            routeFeeArrayOption += app.getAppSettingInfo().m_arFeeOption[i];
                            app.m_arSelectRouteOption[tmpidx] = app.getAppSettingInfo().m_arRouteOption[i];
                            app.m_arSelectRouteFeeOption[tmpidx] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
                            tmpidx++;
                        }
                    }
                } else {
                    // Maps a one-bit option to its table index: 1 to 0, 2 to 1, 4 to 2, 8 to 3, 16
                    // to 4, 32 to 5 and 256 to 6. Any other value keeps index 0.
                    switch (input.searchOption) {
                        case 1:
                            tmpnum = 0;
                            break;
                        case 2:
                            tmpnum = 1;
                            break;
                        case 4:
                            tmpnum = 2;
                            break;
                        case 8:
                            tmpnum = 3;
                            break;
                        case 16:
                            tmpnum = 4;
                            break;
                        case 32:
                            tmpnum = 5;
                            break;
                        case 256:
                            tmpnum = 6;
                            break;
                    }
                    //searchOption은 1개만 사용하지만 여기서도 m_RouteParam search option을 가지고 가야함.
                    m_RouteParam.searchOption = app.getAppSettingInfo().m_arRouteOption[tmpnum];
                    routeFeeArrayOption = app.getAppSettingInfo().m_arFeeOption[tmpnum];
                    app.m_arSelectRouteOption[0] = app.getAppSettingInfo().m_arRouteOption[tmpnum];
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[tmpnum]);
                }

                // In the single-option branch this parses one fee string. In the multi-option
                // branch it parses the joined digits and throws NumberFormatException when no
                // option is enabled.
                m_RouteParam.feeOption    	= Integer.parseInt(routeFeeArrayOption);
                m_RouteParam.carType      	= app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo      	= app.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass       	= 0; // 기본 모드는 무조건 하이패스가 아니다.
                m_RouteParam.m_nCarWeight 	= (int) (app.getAppSettingInfo().m_nTruck_Weight_total * 10.0);
                m_RouteParam.m_nCarHeight 	= (int)(app.getAppSettingInfo().m_nTruck_Height * 10.0);
                m_RouteParam.m_nCarLength 	= 0;
                m_RouteParam.m_nCarUturn  	= app.getAppSettingInfo().m_nTruck_LineInfo;

                m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;

                if(app.getAppSettingInfo().m_bHighwayMode){
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                m_RouteParam.posList.clear();

                // The waypoints come from the application as they stand, so the start and goal in
                // input reach only the coordinate arrays and nativeSetRouteParam.
                m_RouteParam.posList.addAll(app.getM_PosList());
                m_RouteParam.poiidList.clear();
                RoutePoi Start = new RoutePoi();
                Start.rpOption = 0;
                Start.strPoiID = "0";

                RoutePoi Goal = new RoutePoi();
                Goal.rpOption 	= 0;
                Goal.strPoiID	= input.id;

                m_RouteParam.poiidList.add(Start);
                m_RouteParam.poiidList.add(Goal);


                xCoords[0] = input.startX;
                yCoords[0] = input.startY;
                xCoords[1] = input.endX;
                yCoords[1] = input.endY;
                pointNames[0] = input.startName;
                pointNames[1] = input.endName;

                NativeNavi.nativeSetRouteParam (
                        routeMode,
                        xCoords,
                        yCoords,
                        pointNames,
                        input.reqType,
                        input.directionOption,
                        input.angle,
                        input.m_nDefaultLanguage,
                        PathPointInfo.m_nServiceType,
                        input.searchOption,
                        routeResult);

                if (FatosBuildConfig.buildLohimHybridMode) {
                    if(!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())){
                        // 지도가 없으므로 길찾기 불가
                        routeListener.onErrorCode(1001);
                        return;
                    }
                    useLocalDb = true;

                } else {
                    // 롬모드 사용여부에 따른 온오프 라인 설정
                    switch (app.getAppSettingInfo().m_nRouteComm) {
                        // Status 0 from checkNetworkStatus means no connection; then local data is
                        // required and its absence gives 1002.
                        case 0:
                            // locmode를 사용하는 경우 네트워크 상태를 검사하여 결정한다.
                            int m_nNetworkingState = AMapUtil.checkNetworkStatus(context, false);
                            // 현재 인터넷 접속이 불가능한 상태이다.
                            if (m_nNetworkingState == 0) {
                                // 이때 롬이 설정되어 있지 않은 경우는 길찾기를 사용할수 없다.
                                if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                    routeListener.onErrorCode(1002);
                                    return;
                                }
                                useLocalDb = true;
                            } else
                                useLocalDb = false;
                            break;
                        case 1:
                            useLocalDb = false;
                            break;
                        case 2:
                            if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                routeListener.onErrorCode(1001);
                                return;
                            }
                            useLocalDb = true;
                            break;
                    }
                }

                // Lab option 5 and unknown values keep the static service type copied earlier.
                switch(app.getAppSettingInfo().m_nAutoLabRouteOption){
                    case 0:	m_RouteParam.ServiceType = 12;	break;
                    case 1:	m_RouteParam.ServiceType = 11;	break;
                    case 2:	m_RouteParam.ServiceType = 2;	break;
                    case 3:	m_RouteParam.ServiceType = 3;	break;
                    case 4:	m_RouteParam.ServiceType = 25;	break;
                    case 6:	m_RouteParam.ServiceType = 14;	break;
                }
                if(app.getRoutePathInfo().m_nServiceType == 9) {
                    if (m_RouteParam.ServiceType == 12
                            || m_RouteParam.ServiceType == 2) {

                        m_RouteParam.ServiceType = 11;                    }
                }

                // Local data forces 1 before the user-route rules, so type 34 or 26/48/49 can
                // still replace it.
                if(useLocalDb){
                    m_RouteParam.ServiceType = 1;
                }

                if(app.getRoutePathInfo().m_nServiceType == 34){
                    if(app.getAppSettingInfo().m_nRPType == 0){
                        m_RouteParam.ServiceType = 2;
                    }
                    else if(app.getAppSettingInfo().m_nRPType == 1){
                        m_RouteParam.ServiceType = 26;
                    }
                    else if(app.getAppSettingInfo().m_nRPType == 2){
                        m_RouteParam.ServiceType = 26;
                    }
                }
                else if(app.getRoutePathInfo().m_nServiceType == 26
                        || app.getRoutePathInfo().m_nServiceType == 48
                        || app.getRoutePathInfo().m_nServiceType == 49){
                    if(app.getAppSettingInfo().m_nRPType == 0){
                        m_RouteParam.ServiceType = 2;
                    }
                    else if(app.getAppSettingInfo().m_nRPType == 1){
                        m_RouteParam.ServiceType = 25;
                    }
                    else if(app.getAppSettingInfo().m_nRPType == 2){
                        m_RouteParam.ServiceType = 25;
                    }
                }

                // Stores the final type and local flag on the application before the request is
                // made.
                app.setM_nLastRpResult( m_RouteParam.ServiceType, useLocalDb);

                int res = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
                if(res != 1){
                    routeListener.onErrorCode(res);  //  경로 요청 실패시 에러 코드 연동
                }
            }
        }.start();
    }

    /**
     * 출발지와 도착지만으로 길찾기를 요청한다. 두 지점의 거리가 30 미만이면 -5 에러를 전달한다.
     *
     * @param input 길찾기 입력 정보 (Vol2)
     * @param listener 경로 결과 콜백
     */
    public void findPathDataVol2_center(final PathPointInfo input, final ANaviApplication.RouteListenerCallback listener) {
        // Routes online on every call: useLocalDb is set to false without a network or CheckPartDB
        // check. ServiceType stays the static PathPointInfo.m_nServiceType because no lab or
        // service-type rule runs. Truck sizes, m_nSpecialOption and the application's waypoint
        // list are left as they were.
        new Thread() {
            @Override
            public void run() {

                // 진행 중인 경로가 있으면 취소하고 도착 처리한다.
                if(NativeNavi.nativeIsRoute())
                {
                    // Cancel and arrival handling run only when a route is active; unlike other
                    // builders, reqType plays no part here.
                    NativeNavi.nativeCancelRoute();
                    app.ArriveGoalVol2(context);
                }
                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                m_RouteParam.reqType = input.reqType;
                m_RouteParam.directionOption = input.directionOption;
                m_RouteParam.angle = input.angle;
                if(app.m_bStartPoiPosition)
                    m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = input.m_nDefaultLanguage;

                m_RouteParam.ServiceType    = PathPointInfo.m_nServiceType;
                m_RouteParam.speed          = input.speed;
                m_RouteParam.searchOption   = 0;

                // Same packing of enabled options and joined fee digits as the other builders,
                // starting from a searchOption of 0.
                String routeFeeArrayOption = "";
                int tmpidx = 0;
                for(int i=0;i<7;i++) {
                    if(app.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                        m_RouteParam.searchOption = m_RouteParam.searchOption + app.getAppSettingInfo().m_arRouteOption[i];
                        routeFeeArrayOption += app.getAppSettingInfo().m_arFeeOption[i];
                        app.m_arSelectRouteOption[tmpidx] = app.getAppSettingInfo().m_arRouteOption[i];
                        app.m_arSelectRouteFeeOption[tmpidx] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
                        tmpidx++;
                    }
                }

                m_RouteParam.feeOption    	= Integer.parseInt(routeFeeArrayOption);
                m_RouteParam.carType      	= app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo      	= app.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass       	= 0; // 기본 모드는 무조건 하이패스가 아니다.

                if(app.getAppSettingInfo().m_bHighwayMode){
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                m_RouteParam.posList.clear();
                double [] startPoint = new double[2];
                double [] endPoint = new double[2];

                RoutePosition poiStartGoal = new RoutePosition();
                RoutePosition poiEndGoal   = new RoutePosition();

                startPoint[0] = poiStartGoal.x = input.startX;
                startPoint[1] = poiStartGoal.y = input.startY;
                poiStartGoal.name = input.startName;

                endPoint[0] = poiEndGoal.x = input.endX;
                endPoint[1] = poiEndGoal.y = input.endY;
                poiEndGoal.name   = input.endName;

                // The distance is held as an int, so 29 or less stops with -5 before posList is
                // filled.
                int  distance = NativeNavi.nativeMapGetDist(startPoint, endPoint);
                if   (distance < 30){
                    routeListener.onErrorCode(-5);
                    return;
                }

                m_RouteParam.posList.add(poiStartGoal);
                m_RouteParam.posList.add(poiEndGoal);

                m_RouteParam.poiidList.clear();
                RoutePoi Start = new RoutePoi();
                Start.rpOption = 0;
                Start.strPoiID = "0";

                RoutePoi Goal = new RoutePoi();
                Goal.rpOption = 0;
                Goal.strPoiID = input.id;

                m_RouteParam.poiidList.add(Start);
                m_RouteParam.poiidList.add(Goal);

                xCoords[0] = input.startX;
                yCoords[0] = input.startY;
                xCoords[1] = input.endX;
                yCoords[1] = input.endY;
                pointNames[0] = input.startName;
                pointNames[1] = input.endName;
                NativeNavi.nativeSetRouteParam (
                        routeMode,
                        xCoords,
                        yCoords,
                        pointNames,
                        input.reqType,
                        input.directionOption,
                        input.angle,
                        input.m_nDefaultLanguage,
                        PathPointInfo.m_nServiceType,
                        input.searchOption,
                        routeResult);

                useLocalDb = false;

                // Records the unchanged static service type with useLocalDb false.
                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                int res = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);

                if(res != 1){
                    routeListener.onErrorCode(res);  //  경로 요청 실패시 에러 코드 연동
                }
            }
        }.start();
    }

    
    /**
     * Route Request Using Local Data
     *
     * @param pathInfo RouteRequest Infomation
     */
    public void findPathDataVol2_local(PathPointInfo pathInfo, ANaviApplication.RouteListenerCallback listener) {
        // Routes on local data without calling CheckPartDB, and skips the lab option and
        // service-type rules, so ServiceType is the static PathPointInfo.m_nServiceType. Truck
        // sizes and m_nSpecialOption keep earlier values.
        new Thread() {
            public void run() {
                if (NativeNavi.nativeIsRoute()) {
                    NativeNavi.nativeCancelRoute(); // 경로 취소
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);
                m_RouteParam.reqType = pathInfo.reqType;
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;

                if (app.m_bStartPoiPosition) {
                    m_RouteParam.angle = -1;
                }

                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;
                m_RouteParam.searchOption = 0;
                String strFee = "";
                int cnt = 0;

                // Reads the settings through the static ANaviApplication.getAppSettingInfo() and
                // packs enabled options the same way as the other builders.
                for (int i = 0; i < 7; i++) {
                    if (ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                        m_RouteParam.searchOption += ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                        strFee += ANaviApplication.getAppSettingInfo().m_arFeeOption[i];
                        app.m_arSelectRouteOption[cnt] = ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                        app.m_arSelectRouteFeeOption[cnt] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[i]);
                        cnt++;
                    }
                }
                m_RouteParam.feeOption = Integer.parseInt(strFee);
                m_RouteParam.carType = ANaviApplication.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = ANaviApplication.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass = 0;

                if (ANaviApplication.getAppSettingInfo().m_bHighwayMode) {
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
                m_RouteParam.posList.clear(); // 초기화

                double[] startPosition = new double[2];
                double[] destinationPosition = new double[2];
                RoutePosition start = new RoutePosition();
                RoutePosition dest = new RoutePosition();

                startPosition[0] = start.x = pathInfo.startX;
                startPosition[1] = start.y = pathInfo.startY;
                start.name = pathInfo.startName;
                destinationPosition[0] = dest.x = pathInfo.endX;
                destinationPosition[1] = dest.y = pathInfo.endY;
                dest.name = pathInfo.endName;
                
                // 출발지와 목적지가 너무 가까우면 오류 처리
                if (NativeNavi.nativeMapGetDist(startPosition, destinationPosition) < 30) {
                    // Rejects start and goal closer than 30 by nativeMapGetDist; posList was
                    // cleared above and stays empty after this return.
                    routeListener.onErrorCode(-5);
                    return;
                }

                m_RouteParam.posList.add(start);
                m_RouteParam.posList.add(dest);
                // 초기화
                m_RouteParam.poiidList.clear();
                RoutePoi startPoi = new RoutePoi();
                startPoi.rpOption = 0;
                startPoi.strPoiID = "0";
                RoutePoi endPoi = new RoutePoi();
                endPoi.rpOption = 0;
                endPoi.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(startPoi);
                m_RouteParam.poiidList.add(endPoi);
                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;
                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, pathInfo.reqType, pathInfo.directionOption, pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);
                // Set without checking for downloaded data, so the engine is asked for a local
                // route whatever CheckPartDB would report.
                useLocalDb = true;

                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
                int result = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);

                if (result != 1) {
                    routeListener.onErrorCode(result);
                }
            }
        }.start();
    }

    
    /**
     * Route Request Using OneMap
     *
     * @param onemapKey OneMap Key
     * @param pathInfo RouteRequest Infomation
     * @param listener RouteResultCallback
     */
    public void findPathDataVol2forOnemap(String onemapKey, PathPointInfo pathInfo, ANaviApplication.RouteListenerCallback listener) {
        // Parameters are built synchronously by updateRouteParamOneMap on this thread, which also
        // pushes them with nativeUpdateRouteParam. nativeRequestRouteOnemap then sends
        // m_RouteParam together with onemapKey.
        new Thread() {
            public void run() {
                // updateRouteParamOneMap repeats this cancel check when reqType is not 2, and for
                // reqType 0 ArriveGoalVol2 runs both here and there.
                if (NativeNavi.nativeIsRoute()) {
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute(); // 경로 취소
                    NativeNavi.nativeStopSimulation(); // 시뮬레이션 정지
                }

                if (pathInfo.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);
                // useLocalDb is not decided on this path, so the ServiceType chosen inside uses
                // whatever the last builder left.
                updateRouteParamOneMap(pathInfo);
                // A reply of 1 counts as accepted; any other value is passed to onErrorCode
                // unchanged.
                int result = NativeNavi.nativeRequestRouteOnemap(onemapKey, m_RouteParam);

                if (result != 1) {
                    routeListener.onErrorCode(result);
                }
            }
        }.start();
    }

    /**
     * Route Request For Truck
     *
     * @param listener RouteResultCallback
     * @param pathInfo RouteRequest Infomation
     * @param truckInfo Truck Info
     */
    public void findPathDataVol2forTruck(PathPointInfo pathInfo, TruckInfo truckInfo, ANaviApplication.RouteListenerCallback listener) {
        // Same flow as the settings-based builders, but truck sizes come from TruckInfo and
        // ServiceType ignores the lab option and user-route rules.
        new Thread() {
            public void run() {
                if (NativeNavi.nativeIsRoute()) {
                    // reqType 2 leaves the active route and simulation running; every other type
                    // resets the selected index and cancels both.
                    if (!(pathInfo.reqType == 2)) {
                        app.setM_nSelRouteIdx(0);
                        NativeNavi.nativeCancelRoute(); // 경로 취소
                        NativeNavi.nativeStopSimulation(); // 시뮬레이션 정지
                    }
                }

                if (pathInfo.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);
                // reqType 4 becomes 0 for the engine, while the option branch below still sees 4.
                m_RouteParam.reqType = (pathInfo.reqType == 4) ? 0 : pathInfo.reqType;   // 무조건 경로 탐색
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;

                if (app.m_bStartPoiPosition) {
                    m_RouteParam.angle = -1;
                }

                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;
                m_RouteParam.searchOption = pathInfo.searchOption;
                ANaviApplication.getRoutePathInfo();

                // Reads the static PathPointInfo.m_nServiceType; outside FATOSauto builds, service
                // type 9 rewrites the stored enable flags for later requests as well.
                if (PathPointInfo.m_nServiceType == 9 && !FatosBuildConfig.buildFATOSauto) {
                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[0] = true;
                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[1] = true;

                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[2] = false;
                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[3] = false;

                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[4] = true;

                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[5] = false;
                    ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[6] = false;
                }

                String strFee = "";
                int cnt = 0;

                if (pathInfo.reqType == 2 || pathInfo.reqType == 4) {
                    // Starts at 6 so 256 keeps it; 1 to 32 map to indices 0 to 5, and any other
                    // value falls back to 0.
                    int pos = 6;

                    if (pathInfo.searchOption == 1) {
                        pos = 0;
                    } else if (pathInfo.searchOption == 2) {
                        pos = 1;
                    } else if (pathInfo.searchOption == 4) {
                        pos = 2;
                    } else if (pathInfo.searchOption == 8) {
                        pos = 3;
                    } else if (pathInfo.searchOption == 16) {
                        pos = 4;
                    } else if (pathInfo.searchOption == 32) {
                        pos = 5;
                    } else if (pathInfo.searchOption != 256) {
                        pos = 0;
                    }

                    m_RouteParam.searchOption = ANaviApplication.getAppSettingInfo().m_arRouteOption[pos];
                    strFee = ANaviApplication.getAppSettingInfo().m_arFeeOption[pos];
                    app.m_arSelectRouteOption[0] = ANaviApplication.getAppSettingInfo().m_arRouteOption[pos];
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[pos]);
                } else {
                    // Enabled options are added to the caller's searchOption, not to 0, so a
                    // nonzero caller value is included in the sum.
                    for (int i = 0; i < 7; i++) {
                        if (ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                            m_RouteParam.searchOption += ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                            strFee += ANaviApplication.getAppSettingInfo().m_arFeeOption[i];
                            app.m_arSelectRouteOption[cnt] = ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                            app.m_arSelectRouteFeeOption[cnt] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[i]);
                            cnt++;
                        }
                    }
                }

                m_RouteParam.feeOption = Integer.parseInt(strFee);
                m_RouteParam.carType = ANaviApplication.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = ANaviApplication.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass = 0;
                // Truck values are copied from TruckInfo as given, with no times-ten scaling like
                // the settings-based builders apply.
                m_RouteParam.m_nCarWeight = truckInfo.weight;
                m_RouteParam.m_nCarHeight = truckInfo.height;
                m_RouteParam.m_nCarLength = truckInfo.lenght;
                m_RouteParam.m_nCarUturn = truckInfo.uturn;
                m_RouteParam.m_nTruckCarType = truckInfo.cartype;

                if (ANaviApplication.getAppSettingInfo().m_bHighwayMode) {
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
                m_RouteParam.posList.clear();
                // Uses the application's waypoint list as it stands, including any waypoints
                // between start and goal.
                m_RouteParam.posList.addAll(app.getM_PosList()); // 경유지
                // 초기화
                m_RouteParam.poiidList.clear();
                RoutePoi startPoi = new RoutePoi();
                startPoi.rpOption = 0;
                startPoi.strPoiID = "0";
                RoutePoi endPoi = new RoutePoi();
                endPoi.rpOption = 0;
                endPoi.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(startPoi);
                m_RouteParam.poiidList.add(endPoi);
                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;
                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, pathInfo.reqType, pathInfo.directionOption, pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);
                boolean CheckDB = false;

                if (FatosBuildConfig.buildLohimHybridMode) {
                    CheckDB = NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath());

                    if (CheckDB) {
                        useLocalDb = true;
                    } else {
                        routeListener.onErrorCode(1001);
                        return;
                    }
                } else {
                    switch (ANaviApplication.getAppSettingInfo().m_nRouteComm) {
                        case 0:
                            if (AMapUtil.checkNetworkStatus(context, false) == 0) {
                                CheckDB = NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath());

                                if (CheckDB) {
                                    useLocalDb = true;
                                } else {
                                    routeListener.onErrorCode(1002);
                                    return;
                                }
                            } else {
                                useLocalDb = false;
                            }

                            break;

                        case 1:
                            useLocalDb = false;
                            break;

                        case 2:
                            CheckDB = NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath());

                            if (CheckDB) {
                                useLocalDb = true;
                            } else {
                                routeListener.onErrorCode(1001);
                                return;
                            }

                            break;
                    }
                }

                // ServiceType ignores the lab option and user-route rules: 14 by default, 11 when
                // the static service type is 9, and 1 whenever local data is used.
                m_RouteParam.ServiceType = 14;
                ANaviApplication.getRoutePathInfo();
                if (PathPointInfo.m_nServiceType == 9) {
                    m_RouteParam.ServiceType = 11;
                }
                
                if (useLocalDb) {
                    m_RouteParam.ServiceType = 1;
                }

                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
                int result = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);

                if (result != 1) {
                    routeListener.onErrorCode(result);
                }
            }
        }.start();
    }


    /**
     * 路线请求
     *
     * @param info     路线请求参数
     * @param listener 路线回调
     *                 返回错误码 1001--需要离线导航库  1002--无网络且需要离线导航库
     */
    public void findPathDataVol2forVia(final PathPointInfo info, ANaviApplication.RouteListenerCallback listener) {


        // Waypoint-aware request: the application's waypoint list becomes posList. The caller's
        // searchOption either selects one fee entry by equality or, when 0, sums all enabled
        // options.
        new Thread() {
            @Override
            public void run() {
                // reqType 2 keeps the active route; other types reset the selected index, cancel
                // the route and stop simulation.
                if (NativeNavi.nativeIsRoute() && info.reqType != 2) {
                    //取消路径
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }

                if (info.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);


                // reqType 4 is sent as 0, while the option branch and nativeSetRouteParam below
                // still see 4.
                m_RouteParam.reqType = (info.reqType == 4 ? 0 : info.reqType);
                m_RouteParam.directionOption = info.directionOption;
                m_RouteParam.angle = info.angle;
                if (app.m_bStartPoiPosition)
                    m_RouteParam.angle = -1;
                m_RouteParam.DefaultLanguage = info.m_nDefaultLanguage;
                // info.m_nServiceType names the static PathPointInfo.m_nServiceType, so this is
                // the same value the other builders copy.
                m_RouteParam.ServiceType = info.m_nServiceType;
                m_RouteParam.speed = info.speed;
                m_RouteParam.searchOption = info.searchOption; // 검색옵션

                if (app.getRoutePathInfo().m_nServiceType == 9 && !FatosBuildConfig.buildFATOSauto) {
                    //경유지 전체 경로
                    app.getAppSettingInfo().m_arRouteOptionEnable[0] = true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[1] = true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[2] = false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[3] = false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[4] = true;
                    app.getAppSettingInfo().m_arRouteOptionEnable[5] = false;
                    app.getAppSettingInfo().m_arRouteOptionEnable[6] = false;
                }

                String fee_option = "";
                if (info.reqType == 2 || info.reqType == 4) {
                    int nPos = 0;
                    // Bit value to table index, as in the other builders; unlisted values keep
                    // index 0.
                    switch (info.searchOption) {
                        case 1:
                            nPos = 0;
                            break;
                        case 2:
                            nPos = 1;
                            break;
                        case 4:
                            nPos = 2;
                            break;
                        case 8:
                            nPos = 3;
                            break;
                        case 16:
                            nPos = 4;
                            break;
                        case 32:
                            nPos = 5;
                            break;
                        case 256:
                            nPos = 6;
                            break;
                    }

                    m_RouteParam.searchOption = app.getAppSettingInfo().m_arRouteOption[nPos];
                    fee_option = app.getAppSettingInfo().m_arFeeOption[nPos];

                    app.m_arSelectRouteOption[0] = app.getAppSettingInfo().m_arRouteOption[nPos];
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nPos]);
                } else {
                    //분할옵션 리스트정의
                    int nSearchOption = m_RouteParam.searchOption;
                    // Counts selected entries, filling app.m_arSelectRouteOption from slot 0
                    // upward.
                    int nPart = 0;
                    // 7 route options in the app settings
                    for (int i = 0; i < 7; i++) {
                        if (app.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                            // nSearchOption holds the caller's value taken before the loop, so
                            // adding options in this branch cannot switch later iterations to the
                            // other branch.
                            if (nSearchOption == 0) {
                                m_RouteParam.searchOption += app.getAppSettingInfo().m_arRouteOption[i];
                                fee_option += app.getAppSettingInfo().m_arFeeOption[i];
                                app.m_arSelectRouteOption[nPart] = app.getAppSettingInfo().m_arRouteOption[i];
                                app.m_arSelectRouteFeeOption[nPart] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
                                nPart++;
                            } else {
                                // Equality, not a bit test: a searchOption of 16 matches an
                                // enabled entry holding 16 but not one holding 17, and only
                                // matching entries add their fee digits.
                                if (m_RouteParam.searchOption == app.getAppSettingInfo().m_arRouteOption[i]) {
                                    fee_option += app.getAppSettingInfo().m_arFeeOption[i];
                                    app.m_arSelectRouteOption[nPart] = app.getAppSettingInfo().m_arRouteOption[i];
                                    app.m_arSelectRouteFeeOption[nPart] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
                                    nPart++;
                                }
                            }
                        }
                    }
                }

                // An empty fee text, for example when no enabled entry matches, keeps the previous
                // feeOption instead of calling parseInt.
                if (!TextUtils.isEmpty(fee_option)) {
                    m_RouteParam.feeOption = Integer.parseInt(fee_option);
                }


                m_RouteParam.carType = app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo; //유종정보
                m_RouteParam.hipass = 0;
                m_RouteParam.m_nCarWeight = (int) (app.getAppSettingInfo().m_nTruck_Weight_total * 10.0);
                m_RouteParam.m_nCarHeight = (int) (app.getAppSettingInfo().m_nTruck_Height * 10.0);
                m_RouteParam.m_nCarLength = 0;
                m_RouteParam.m_nCarUturn = app.getAppSettingInfo().m_nTruck_LineInfo;
                m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;
                if (app.getAppSettingInfo().m_bHighwayMode) {
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                m_RouteParam.posList.clear();
                m_RouteParam.posList.addAll(app.getM_PosList());

                m_RouteParam.poiidList.clear();
                RoutePoi startPoi = new RoutePoi();
                RoutePoi endPoi = new RoutePoi();

                startPoi.rpOption = 0;
                startPoi.strPoiID = "0";
                endPoi.rpOption = 0;
                endPoi.strPoiID = info.id;

                m_RouteParam.poiidList.add(startPoi);
                m_RouteParam.poiidList.add(endPoi);

                xCoords[0] = info.startX;
                yCoords[0] = info.startY;
                xCoords[1] = info.endX;
                yCoords[1] = info.endY;
                pointNames[0] = info.startName;
                pointNames[1] = info.endName;

                m_RouteParam.m_nSpecialOption = info.m_nSpecialOption;

                // Passes info.m_nServiceType, which is the same static value the other builders
                // pass by class name.
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, info.reqType,
                        info.directionOption, info.angle, info.m_nDefaultLanguage, info.m_nServiceType, info.searchOption, routeResult);
                //네트워크/오프라인체크
                if (FatosBuildConfig.buildLohimHybridMode) {
                    if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                        routeListener.onErrorCode(1001);
                        return;
                    } else {
                        useLocalDb = true;
                    }
                } else {
                    switch (app.getAppSettingInfo().m_nRouteComm) {
                        case 0:
                            if (AMapUtil.checkNetworkStatus(context, false) == 0) {
                                if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                    routeListener.onErrorCode(1002);
                                    return;
                                } else {
                                    useLocalDb = true;
                                }
                            } else {
                                useLocalDb = false;
                            }
                            break;
                        case 1:
                            useLocalDb = false;
                            break;
                        case 2:
                            if (!NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath())) {
                                routeListener.onErrorCode(1001);
                                return;
                            } else {
                                useLocalDb = true;
                            }
                            break;
                    }
                }
                //서비스타입설정
                switch (app.getAppSettingInfo().m_nAutoLabRouteOption) {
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

                //경유지 전체 경로 탐색
                if (app.getRoutePathInfo().m_nServiceType == 9) {
                    if (m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2) {
                        m_RouteParam.ServiceType = 11;
                    }
                }

                if (useLocalDb) {
                    m_RouteParam.ServiceType = 1;
                }

                // Here type 34 gives 26 for m_nRPType 1 or 2, and types 26, 48 and 49 give 25.
                // Both rules run after the local override and can replace it.
                if (app.getRoutePathInfo().m_nServiceType == 34) {
                    if (app.getAppSettingInfo().m_nRPType == 0) {
                        m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 1) {
                        m_RouteParam.ServiceType = 26;
                    } else if (app.getAppSettingInfo().m_nRPType == 2) {
                        m_RouteParam.ServiceType = 26;
                    }
                } else if (app.getRoutePathInfo().m_nServiceType == 26
                        || app.getRoutePathInfo().m_nServiceType == 48
                        || app.getRoutePathInfo().m_nServiceType == 49) {
                    if (app.getAppSettingInfo().m_nRPType == 0) {
                        m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 1) {
                        m_RouteParam.ServiceType = 25;
                    } else if (app.getAppSettingInfo().m_nRPType == 2) {
                        m_RouteParam.ServiceType = 25;
                    }
                }

                // Stores the final type and local flag on the application before requesting.
                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                //경로탐색요청
                int ret = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
                if (ret != 1) {
                    routeListener.onErrorCode(ret);
                }
            }
        }.start();
    }
    /**
     * ONEMAP 길안내시작-Continue Route
     * @param buildKey      传给本地路线请求的键
     * @param info          路线请求参数
     * @param listener      路线回调
     * 
     */
    public void findPathDataVol2reContinueRouteforOnemap(String buildKey, final PathPointInfo info, ANaviApplication.RouteListenerCallback listener) {

        // Same steps as findPathDataVol2forOnemap with buildKey as the key: cancel, arrival
        // handling for reqType 0, listener storage, parameter update, then
        // nativeRequestRouteOnemap.
        new Thread() {
            @Override
            public void run() {
                if (NativeNavi.nativeIsRoute()) {
                    //取消路径
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }


                if (info.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                // 매개변수 설정
                updateRouteParamOneMap(info);

                // 경로 탐색
                int ret = NativeNavi.nativeRequestRouteOnemap(buildKey, m_RouteParam);
                if (ret != 1) {
                    routeListener.onErrorCode(ret);
                }


            }
        }.start();
    }

    /**
     * ONEMAP 길찾기-Reroute
     * @param buildKey      传给本地路线请求的键
     * @param info          路线请求参数
     * @param listener      路线回调
     * 
     */

    public void findPathDataVol2reRouteforOnemap(String buildKey, final PathPointInfo info, ANaviApplication.RouteListenerCallback listener) {

        // Body matches findPathDataVol2reContinueRouteforOnemap step for step; the two differ only
        // in name.
        new Thread() {
            @Override
            public void run() {
                if (NativeNavi.nativeIsRoute()) {
                    //取消路径
                    app.setM_nSelRouteIdx(0);
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }

                if (info.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                // 매개변수 설정
                updateRouteParamOneMap(info);

                int ret = NativeNavi.nativeRequestRouteOnemap(buildKey, m_RouteParam);
                if (ret != 1) {
                    routeListener.onErrorCode(ret);
                }
            }
        }.start();
    }

    /**
     * Starts a new route with start and goal only, replacing the application's waypoint list and
     * rejecting points closer than 30 with -5. Unlike the Vol2 builders, the local override is
     * applied last, so local routing ends with ServiceType 1 whatever the user-route rules chose.
     */
    public void findPathDataVol3(final PathPointInfo pathInfo, final ANaviApplication.RouteListenerCallback listener) {
        new Thread() {
            @Override
            public void run() {
                // reqType 2 keeps the active route running; any other type resets the selected
                // index and stops route and simulation.
                if (NativeNavi.nativeIsRoute() && pathInfo.reqType != 2) {
                    app.setM_nSelRouteIdx(0);

                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }

                if (pathInfo.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }

                routeListener = listener;
                app.setRouteListenerCallback(routeListener);

                // reqType 4 is sent as 0; the option branch below still treats it as a
                // single-option request.
                m_RouteParam.reqType = pathInfo.reqType == 4 ? 0 : pathInfo.reqType;
                // For service types 48 and 49 this writes 0 into the caller's
                // pathInfo.directionOption, changing the object passed in, before it is copied
                // into m_RouteParam.
                if (app.getRoutePathInfo().m_nServiceType == 49) {
                    pathInfo.directionOption = 0;
                } else if (app.getRoutePathInfo().m_nServiceType == 48) {
                    pathInfo.directionOption = 0;
                }
                m_RouteParam.directionOption = pathInfo.directionOption;
                m_RouteParam.angle = pathInfo.angle;

                if (app.m_bStartPoiPosition) {
                    m_RouteParam.angle = -1;
                }

                m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = pathInfo.speed;

                m_RouteParam.searchOption = pathInfo.searchOption;
                String strFeeOption = "";
                int nOption = 0;
                // reqType 2 and 4 take one option by bit value; other types either sum enabled
                // options or pick them by bit test.
                if (pathInfo.reqType == 2 || pathInfo.reqType == 4) {
                    // map the single search option bit to its index in the settings tables
                    switch (pathInfo.searchOption) {
                        // Bit 1 has no case and, like any unlisted value, keeps index 0.
                        case 2:
                            nOption = 1;
                            break;
                        case 4:
                            nOption = 2;
                            break;
                        case 8:
                            nOption = 3;
                            break;
                        case 16:
                            nOption = 4;
                            break;
                        case 32:
                            nOption = 5;
                            break;
                        case 256:
                            nOption = 6;
                            break;
                        default:
                            break;
                    }

                    m_RouteParam.searchOption = app.getAppSettingInfo().m_arRouteOption[nOption];
                    strFeeOption += app.getAppSettingInfo().m_arFeeOption[nOption];

                    app.m_arSelectRouteOption[0] = app.getAppSettingInfo().m_arRouteOption[nOption];
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nOption]);
                } else {
                    int nSelected = 0;
                    for (nOption = 0; nOption < 7; nOption++) {
                        // The branch reads pathInfo.searchOption, which the loop never changes, so
                        // summing into m_RouteParam.searchOption cannot switch branches mid-loop.
                        if (pathInfo.searchOption == 0) {//auto
                            if (app.getAppSettingInfo().m_arRouteOptionEnable[nOption]) {
                                m_RouteParam.searchOption += app.getAppSettingInfo().m_arRouteOption[nOption];
                                strFeeOption += app.getAppSettingInfo().m_arFeeOption[nOption];

                                app.m_arSelectRouteOption[nSelected] = app.getAppSettingInfo().m_arRouteOption[nOption];
                                app.m_arSelectRouteFeeOption[nSelected++] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nOption]);
                            }
                        } else {
                            // Bit test without the enable flags. A caller value of 18 selects
                            // every entry whose option shares a bit with 18, such as entries
                            // holding 2 and 16, even when they are disabled, and searchOption
                            // itself stays 18.
                            if ((pathInfo.searchOption & app.getAppSettingInfo().m_arRouteOption[nOption]) != 0) {
                                strFeeOption += app.getAppSettingInfo().m_arFeeOption[nOption];

                                app.m_arSelectRouteOption[nSelected] = app.getAppSettingInfo().m_arRouteOption[nOption];
                                app.m_arSelectRouteFeeOption[nSelected++] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[nOption]);
                            }
                        }
                    }
                }

                // Skipping an empty fee text keeps the previous feeOption, for example when no
                // entry shares a bit with the caller's option.
                if (!TextUtils.isEmpty(strFeeOption)) {
                    m_RouteParam.feeOption = Integer.parseInt(strFeeOption);
                }
                m_RouteParam.carType = app.getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass = 0;

                m_RouteParam.m_nCarWeight = (int) (app.getAppSettingInfo().m_nTruck_Weight_total * 10.0);
                m_RouteParam.m_nCarHeight = (int) (app.getAppSettingInfo().m_nTruck_Height * 10.0);
                m_RouteParam.m_nCarLength = 0;

                m_RouteParam.m_nCarUturn = app.getAppSettingInfo().m_nTruck_LineInfo;
                m_RouteParam.m_nTruckCarType = app.getAppSettingInfo().m_nTruckCarType;

                m_RouteParam.hipass = 0;
                if (app.getAppSettingInfo().m_bHighwayMode) {
                    m_RouteParam.hipass = 1;
                }

                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                m_RouteParam.posList.clear();
                // The application's list is cleared before the distance check, so a -5 return
                // leaves it empty.
                app.getM_PosList().clear();
                RoutePosition startPos = new RoutePosition();
                RoutePosition endPos = new RoutePosition();

                double xy[] = new double[2];
                double endXy[] = new double[2];

                xy[0] = startPos.x = pathInfo.startX;
                xy[1] = startPos.y = pathInfo.startY;
                startPos.name = pathInfo.startName;
                startPos.bDir = true;
                startPos.nFloor = pathInfo.sfloor;
                startPos.nPoiID = 0;
                startPos.nPosKind = 0;

                endXy[0] = endPos.x = pathInfo.endX;
                endXy[1] = endPos.y = pathInfo.endY;
                endPos.name = pathInfo.endName;
                endPos.bDir = true;
                endPos.nFloor = pathInfo.gfloor;
                endPos.nPoiID = 0;
                endPos.nPosKind = 1;
                endPos.addr = AMapPositionManager.getGoalAddrName();

                // start and goal too close together
                if (NativeNavi.nativeMapGetDist(xy, endXy) < 30) {
                    // Start and goal closer than 30 by nativeMapGetDist stop the request before
                    // posList is filled.
                    routeListener.onErrorCode(-5);
                    return;
                }

                m_RouteParam.posList.add(startPos);
                m_RouteParam.posList.add(endPos);
                app.getM_PosList().addAll(m_RouteParam.posList);
                m_RouteParam.poiidList.clear();
                RoutePoi startRoutePoi = new RoutePoi();
                startRoutePoi.rpOption = 0;
                startRoutePoi.strPoiID = "0";
                RoutePoi endRoutePoi = new RoutePoi();
                endRoutePoi.rpOption = 0;
                endRoutePoi.strPoiID = pathInfo.id;
                m_RouteParam.poiidList.add(startRoutePoi);
                m_RouteParam.poiidList.add(endRoutePoi);

                xCoords[0] = pathInfo.startX;
                yCoords[0] = pathInfo.startY;
                xCoords[1] = pathInfo.endX;
                yCoords[1] = pathInfo.endY;

                pointNames[0] = pathInfo.startName;
                pointNames[1] = pathInfo.endName;

                // Copied into m_RouteParam only; the native setter below takes no such argument.
                m_RouteParam.m_nSpecialOption = pathInfo.m_nSpecialOption;

                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords,
                        pointNames, pathInfo.reqType, pathInfo.directionOption,
                        pathInfo.angle, pathInfo.m_nDefaultLanguage,
                        PathPointInfo.m_nServiceType, pathInfo.searchOption,
                        routeResult);

                if (FatosBuildConfig.buildLohimHybridMode) {
                    if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath()) == false) {
                        routeListener.onErrorCode(1001);
                        return;
                    }
                    useLocalDb = true;
                } else {
                    switch (app.getAppSettingInfo().m_nRouteComm) {
                        case 0:
                            // Status 0 means no connection; then local data is required, and its
                            // absence is reported as 1002.
                            int nNetworkCheck = AMapUtil.checkNetworkStatus(context, false);

                            if (nNetworkCheck == 0) {
                                if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath()) == false) {
                                    routeListener.onErrorCode(1002);
                                    return;
                                }
                                useLocalDb = true;
                                break;
                            }

                            useLocalDb = false;
                            break;
                        case 1:
                            useLocalDb = false;
                            break;
                        case 2:
                            if (NaviInterface.CheckPartDB(0, app.getFatosAutoStroagePath()) == false) {
                                routeListener.onErrorCode(1001);
                                return;
                            }
                            useLocalDb = true;
                            break;
                        default:
                            break;
                    }
                }

                switch (app.getAppSettingInfo().m_nAutoLabRouteOption) {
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

                // Service type 9 lifts 12 or 2 to 11; other lab values pass through.
                if (app.getRoutePathInfo().m_nServiceType == 9
                        && (m_RouteParam.ServiceType == 12
                        || m_RouteParam.ServiceType == 2)) {
                    m_RouteParam.ServiceType = 11;
                }

                // User-route rules run before the local check here. Type 34 gives 2 for m_nRPType
                // 0 and 26 for 1 or 2. Types 26, 48 and 49 give 2 for m_nRPType 0, 1 and 2.
                if (app.getRoutePathInfo().m_nServiceType == 34) {
                    if (app.getAppSettingInfo().m_nRPType == 0) {
                        m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 1) {
                        m_RouteParam.ServiceType = 26;
                    } else if (app.getAppSettingInfo().m_nRPType == 2){
						m_RouteParam.ServiceType = 26;
					}
                } else if (app.getRoutePathInfo().m_nServiceType == 26
                        || app.getRoutePathInfo().m_nServiceType == 48
                        || app.getRoutePathInfo().m_nServiceType == 49) {
                    if (app.getAppSettingInfo().m_nRPType == 0) {
                        m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 1) {
						m_RouteParam.ServiceType = 2;
                    } else if (app.getAppSettingInfo().m_nRPType == 2) {
                        m_RouteParam.ServiceType = 2;
                    }
                }

                // Applied last, so local routing ends with ServiceType 1 even after a user-route
                // rule.
                if (useLocalDb) {
                    m_RouteParam.ServiceType = 1;
                }

                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                // A reply of 1 counts as accepted; any other value goes to onErrorCode.
                int requestResult = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
                if (requestResult != 1) {
					routeListener.onErrorCode(requestResult);
                }

            }
        }.start();
    }

	/**
	 * 새로운 목적지를 지정하여 안내경로를 생성한다.
	 * @param pathInfo 목적지에 대한 파라미터 (거리 제한)
	 * @param listener 안내경로 생성 결과 콜백
	 */
	public void findPathDataVol3_LGD(final PathPointInfo pathInfo, ANaviApplication.RouteListenerCallback listener) {
		// Routes on local data without calling CheckPartDB and takes carType from pathInfo. Oil
		// info, truck sizes and m_nSpecialOption keep earlier values, and errors go to
		// routeListener rather than routeLgListener.
		new Thread() {
			public void run() {
			    // Cancels an active route without stopping simulation or resetting the selected
			    // index.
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
					// 0xffffffff is the int -1, the same value the other builders write with
					// m_bStartPoiPosition set.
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

				// Starts at 0, so searchOption is exactly the sum of enabled options; with none
				// enabled the fee text is empty and the parse below throws NumberFormatException.
				m_RouteParam.searchOption = 0;
				String feeOption = "";
				int selIndex = 0;
				for(int i = 0; i < 7; i++)
				{
					if(app.getAppSettingInfo().m_arRouteOptionEnable[i] == true)
					{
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
				startCoords[0] = startPos.x = pathInfo.startX;
				startCoords[1] = startPos.y = pathInfo.startY;
				startPos.name = pathInfo.startName;
				endCoords[0] = endPos.x = pathInfo.endX;
				endCoords[1] = endPos.y = pathInfo.endY;
				endPos.name = pathInfo.endName;
				
				// Start and goal closer than 30 stop the request with -5; posList was cleared
				// above and stays empty.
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
				// ServiceType stays the static PathPointInfo.m_nServiceType, because no lab,
				// service-type or local override runs on this path.
				useLocalDb = true;
				app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
	            int nResult = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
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
		// Truck route: sizes come from truckCarInfo and carType is fixed at 4. ServiceType is 14,
		// 11 for service type 9, or 1 with local data; the lab option and user-route rules are
		// ignored.
		new Thread() {
			public void run() {
				// reqType 2 keeps the active route running; other types reset the selected index
				// and stop route and simulation.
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
				// reqType 4 becomes 0 for the engine, but the branch below and nativeSetRouteParam
				// still see 4.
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

				// Captured before the enable flags may be rewritten, and used only by the
				// single-option branch.
				int nSearchType = pathInfo.searchOption;

				// 풀옵션 경로탐색
				if(app.getRoutePathInfo().m_nServiceType == 9 && !FatosBuildConfig.buildFATOSauto) {
					// Outside FATOSauto builds, service type 9 rewrites the stored enable flags to
					// indices 0, 1 and 4, and the change lasts beyond this call.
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

					// Bit 1 and any unlisted value keep index 0; 2 to 32 map to 1 to 5 and 256 to
					// 6.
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
							// Bit test without the enable flags: a nonzero option such as 6
							// selects entries holding 2 and 4 even if disabled, and searchOption
							// itself is not changed.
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

				// In the multi-option branch an empty fee text, such as when nothing matches,
				// makes this parse throw NumberFormatException on the worker thread.
				m_RouteParam.feeOption = Integer.parseInt(feeOption);
				// carType is fixed at 4 on this path rather than read from the settings.
				m_RouteParam.carType = 4;
				m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo;
				m_RouteParam.hipass = 0;
				// Sizes are copied from TruckInfo as given, with no times-ten scaling.
				m_RouteParam.m_nCarWeight = truckCarInfo.weight;
				m_RouteParam.m_nCarHeight = truckCarInfo.height;
				m_RouteParam.m_nCarLength = truckCarInfo.lenght;
				m_RouteParam.m_nCarUturn = truckCarInfo.uturn;
				m_RouteParam.m_nTruckCarType = truckCarInfo.cartype;

				if (app.getAppSettingInfo().m_bHighwayMode == true)
					m_RouteParam.hipass = 1;
				app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);
				m_RouteParam.posList.clear();
				// Uses the application's waypoint list as it stands.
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
					switch(app.getAppSettingInfo().m_nRouteComm)
					{
						// 연동
						case 0:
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
				// Service type 9 turns the default 14 into 11, and local data then overrides
				// either with 1.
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

	/**
	 * Waypoint-aware request. A zero searchOption sums the enabled options; a nonzero one picks
	 * fee entries by bit test without the enable flags. The service-type rules form one else-if
	 * chain, and the local override comes last.
	 */
	public void findPathDataVol3forVia(final PathPointInfo pathInfo,final ANaviApplication.RouteListenerCallback listener){

		new Thread(){
			public void run() {
				// reqType 2 keeps the active route running; other types reset the selected index
				// and stop route and simulation.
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

				// reqType 4 is sent as 0, while the branch below still handles it as a
				// single-option request.
				m_RouteParam.reqType = pathInfo.reqType == 4?0:pathInfo.reqType;

				m_RouteParam.directionOption = pathInfo.directionOption;
				m_RouteParam.angle = pathInfo.angle;
				
				
				if(app.m_bStartPoiPosition)
					m_RouteParam.angle = -1;
				
				
				m_RouteParam.DefaultLanguage = pathInfo.m_nDefaultLanguage;
				m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
				m_RouteParam.speed = pathInfo.speed;
				m_RouteParam.searchOption = pathInfo.searchOption;
				String getFeeOption = "";

				if(pathInfo.reqType == 2 || pathInfo.reqType == 4){

					// Bit value to table index; unlisted values keep index 0.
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
					for (int i = 0; i < 7; i++) {
						// Reads pathInfo.searchOption, which the loop never changes, so the branch
						// is the same for all seven entries.
						if (pathInfo.searchOption == 0) {
							if (app.getAppSettingInfo().m_arRouteOptionEnable[i]) {

								m_RouteParam.searchOption += app.getAppSettingInfo().m_arRouteOption[i];
								getFeeOption += app.getAppSettingInfo().m_arFeeOption[i];

								app.m_arSelectRouteOption[index] = app.getAppSettingInfo().m_arRouteOption[i];
								app.m_arSelectRouteFeeOption[index] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
								index++;
							}
						} else {
							// Tests m_RouteParam.searchOption, which in this branch equals the
							// caller's nonzero option and is not changed by the loop; enable flags
							// are not checked here.
							if ((m_RouteParam.searchOption & app.getAppSettingInfo().m_arRouteOption[i]) != 0) {

								getFeeOption += app.getAppSettingInfo().m_arFeeOption[i];

								app.m_arSelectRouteOption[index] = app.getAppSettingInfo().m_arRouteOption[i];
								app.m_arSelectRouteFeeOption[index] = Integer.parseInt(app.getAppSettingInfo().m_arFeeOption[i]);
								index++;
							}
						}
					}

				}


				// An empty fee text keeps the previous feeOption instead of failing in parseInt.
				if (!TextUtils.isEmpty(getFeeOption)) {
					m_RouteParam.feeOption = Integer.parseInt(getFeeOption);
				}
				
				
				
				m_RouteParam.carType = app.getAppSettingInfo().m_nCarInfo;
				m_RouteParam.oilInfo = app.getAppSettingInfo().m_nOilInfo;
				m_RouteParam.hipass = 0;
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
				
				
				m_RouteParam.posList.clear();				
				// posList gets the application's waypoints, not the two points in pathInfo.
				m_RouteParam.posList.addAll(app.getM_PosList());
				
				m_RouteParam.poiidList.clear();
				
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
				
				// Copied into m_RouteParam only; nativeSetRouteParam takes no such argument.
				m_RouteParam.m_nSpecialOption = pathInfo.m_nSpecialOption;
				
				NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords,pointNames, pathInfo.reqType , pathInfo.directionOption, pathInfo.angle, pathInfo.m_nDefaultLanguage, PathPointInfo.m_nServiceType, pathInfo.searchOption, routeResult);	


					if (FatosBuildConfig.buildLohimHybridMode) {
					if (!NaviInterface.CheckPartDB(0,app.getFatosAutoStroagePath())) {
						routeListener.onErrorCode(1001);
						return;
					} else {
						useLocalDb = true;
					}
				} else {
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

				// Lab option 5 and unknown values leave the static service type copied earlier.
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

				// The service-type rules form one chain, so type 9 never meets the 34 or 26/48/49
				// rules. Types 26, 48 and 49 give 2 for m_nRPType 0, 1 and 2, and local data is
				// applied after all of them.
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


				// Applied last, so local routing ends with ServiceType 1 in every case.
				if (useLocalDb) {
					m_RouteParam.ServiceType = 1;
				}

					app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);
					// A reply of 1 counts as accepted; any other value goes to onErrorCode.
					int nReturn = NativeNavi.nativeRequestRoute(useLocalDb, m_RouteParam);
					if(nReturn != 1){
						routeListener.onErrorCode(nReturn);
					}
			}
		}.start();
	}

    /**
     * Same flow as findPathData, but the listener is used directly and never stored in
     * routeListener. The lab-test check is written as its inverse, so nothing extra happens when
     * both endpoints fail isKoreaArea.
     */
    public void findPathData_LGD(final PathPointInfo PathPos, ANaviApplication.RouteListenerCallback listener){

        // The method returns as soon as this thread starts; all downloads and callbacks happen on
        // it.
        Thread findPathDataThread = new Thread() {
            @Override
            public void run() {

                xCoords[0] = PathPos.startX; // 시작 X좌표
                yCoords[0] = PathPos.startY; // 시작 Y좌표
                xCoords[1] = PathPos.endX;   // 끝 X좌표
                yCoords[1] = PathPos.endY;   // 끝 Y좌표
                pointNames[0] = PathPos.startName;
                pointNames[1] = PathPos.endName;

                // 7. 경로 탐색 api 호출하기
                ByteArrayOutputStream bos = null;
                // Registers the points with the engine before the build mode decides between
                // download and on-device routing.
                NativeNavi.nativeSetRouteParam(routeMode, xCoords, yCoords, pointNames, PathPos.reqType, PathPos.directionOption, PathPos.angle, PathPos.m_nDefaultLanguage, PathPointInfo.m_nServiceType, PathPos.searchOption, routeResult);

                if (FatosBuildConfig.OnOffLineMode == FatosBuildConfig.eOnOffLineMode.ON_LINE_MODE) {

                    // Read once so every branch below compares the same value.
                    Type rpType = PathPos.getRpType();
                    if(Type.FATOS_CAR_PATH == rpType) {

                        String urlString = fatosCarPathUrl;
                        try {

                            JSONObject httpBody = PathPos.getPathInfoParams();
                            bos = fetchPbfData(urlString, httpBody,"findPathData");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if(Type.NAVER_CAR_PATH == rpType) {

                        String urlString = naverCarPathUrl;

                        try {

                            JSONObject httpBody = PathPos.getPathInfoParams();

                            String routeJson = requestJson(urlString, httpBody,"findPathData");
                            // A null reply from requestJson makes getBytes throw
                            // NullPointerException, which the catch prints, leaving bos null.
                            byte[] bytes = routeJson.getBytes();
                            bos = new ByteArrayOutputStream(bytes.length);
                            bos.write(bytes, 0, bytes.length);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if(Type.GOOGLE_CAR_PATH == rpType) {

                        String urlString = googleCarPathUrl;

                        try {

                            JSONObject httpBody = PathPos.getPathInfoParams();

                            String routeJson = requestJson(urlString, httpBody,"findPathData");
                            byte[] bytes = routeJson.getBytes();
                            bos = new ByteArrayOutputStream(bytes.length);
                            bos.write(bytes, 0, bytes.length);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if(Type.TMAP_CAR_PATH2 == rpType) {

                        String urlString = tmapCarPath2Url;

                        try {
                            JSONObject httpBody = PathPos.getPathInfoParams();

                            bos = fetchPbfData(urlString, httpBody,"findPathData");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        // Stays null when rpType is null, since the four comparisons below then
                        // all fail.
                        String urlString = null;
                        if(Type.TMAP_CAR_PATH1 == rpType) {
                            urlString = tmapCarPath1Url;
                        } else if(Type.TMAP_CAR_PATH1_MUTILANGUAGE == rpType) {
                            urlString = tmapCarPath1MultiLanguageUrl;
                        } else if(Type.TMAP_PEDESTRIAN_PATH == rpType) {
                            urlString = tmapPedestrianPathUrl;
                        } else if(Type.TMAP_BICYCLE_PATH == rpType) {
                            urlString = tmapBicyclePathUrl;
                        }

                        try {

                            JSONObject httpBody = PathPos.getPathInfoParams();
                            bos = fetchPbfData(urlString, httpBody,"findPathData");

                        } catch (Exception e) {
                        }
                    }

                    // Reads and writes the trip handle through the static
                    // ANaviApplication.m_TripHandle.
                    if (PathPos.reqType == 0 && ANaviApplication.m_bSaveTripInfoProgress == true) {
                        // Trip End & Close
                        if (ANaviApplication.m_TripHandle != -1) {
                            //Route Trip Session End
                            NativeNavi.nativeTripSessionEnd(ANaviApplication.m_TripHandle);
                            //Route Trip Session Close
                            NativeNavi.nativeCloseTripSession(ANaviApplication.m_TripHandle);
                            // update sessionhandle
                            ANaviApplication.m_TripHandle = -1;

                            //Save before init & end
                            app.saveTrip();

                            // Same finalization as findPathData: the handle is ended and closed,
                            // set to -1, the trip is saved, and the stored user data is reread
                            // from the trip file.
                            tripUserData tripUserDataClass = new tripUserData();
                            StringBuffer retString = new StringBuffer("");
                            int[] nSize = new int[1];
                            NativeNavi.nativeGetTripUserData(app.getCurTripFilePath() + app.getCurTripFileName(), retString, nSize);

                            Gson gson = new Gson();
                            String Str_userdata = retString.toString().trim();
                            // Lenient reading accepts stored text that strict JSON parsing would
                            // reject.
                            JsonReader tr = new JsonReader(new StringReader(Str_userdata));
                            tr.setLenient(true);
                            tripUserDataClass = gson.fromJson(tr, tripUserData.class);

                            // Elapsed whole seconds since the stored start: 90,500 ms gives 90.
                            int nRealTotalTime = (int)TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - tripUserDataClass.getM_lStartTime());

                            tripUserDataClass.setM_nRealTotalDist(nSize[0]);
                            tripUserDataClass.setM_nRealTotalTime(nRealTotalTime);
                            tripUserDataClass.setM_lGoalTime(System.currentTimeMillis());

                            //Route Trip Session Set Start/Dest
                            tripUserDataClass.setM_fStartFlagLonX(AMapPositionManager.getSelectStartFlagLonX());
                            tripUserDataClass.setM_fStartFlagLatY(AMapPositionManager.getSelectStartFlagLatY());
                            tripUserDataClass.setM_fDestLonX(AMapPositionManager.getDestLongX());
                            tripUserDataClass.setM_fDestLatY(AMapPositionManager.getDestLatY());

                            // set destination date
                            SimpleDateFormat arrivedDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            Date DestinationDate = new Date();
                            String arrivedDate = arrivedDateFormat.format(DestinationDate);
                            // set destination time
                            SimpleDateFormat arrivedTimeFormat = new SimpleDateFormat("hh:mm a", new Locale("en", "us"));
                            // The time uses a fixed English locale, so the AM/PM marker can be
                            // lower-cased by the two replace calls.
                            Calendar cal = Calendar.getInstance();
                            String arrivedTime = arrivedTimeFormat.format(cal.getTime());
                            arrivedTime = arrivedTime.replace("AM", "am"); // 04:29 pm
                            arrivedTime = arrivedTime.replace("PM", "pm"); // 04:29 pm

                            tripUserDataClass.setM_strDate(arrivedDate);
                            tripUserDataClass.setM_strGoalTime(arrivedTime);

                            //Route Trip Session Set Tripline color
                            int[] trip_line_col = new int[2];
                            int[] trip_line_col_inactive = new int[2];

                            // Active and inactive colour arrays hold the same pair, opaque (186,
                            // 240, 0) and opaque black.
                            trip_line_col[0] = Color.argb(255, 186, 240, 0);
                            trip_line_col[1] = Color.argb(255, 0, 0, 0);

                            trip_line_col_inactive[0] = Color.argb(255, 186, 240, 0);
                            trip_line_col_inactive[1] = Color.argb(255, 0, 0, 0);

                            NativeNavi.nativeMapSetTriplineColor(trip_line_col,trip_line_col_inactive);

                            String strTemp = gson.toJson(tripUserDataClass);
                            // Reopens the session by path because the earlier handle was closed,
                            // writes the JSON, and closes the new handle.
                            long lTripHandle = NativeNavi.nativeOpenTripSession(app.getCurTripFilePath() + app.getCurTripFileName());
                            NativeNavi.nativeSaveTripSessionUserData(lTripHandle, strTemp);
                            NativeNavi.nativeCloseTripSession(lTripHandle);
                        }
                    }
                    // 요청 api 리턴 데이터 콜백
                    listener.onRouteData(bos, false);
                    // In lab-test mode a route with bytes also triggers onErrorCode(1) when either
                    // endpoint passes isKoreaArea.
                    if (ANaviApplication.getAppSettingInfo().m_nLabTest == 1) {
                        if (AMapPositionManager.isKoreaArea(PathPos.startY, PathPos.startX) == false && AMapPositionManager.isKoreaArea(PathPos.endY, PathPos.endX) == false) {

                        } else {
                            if (bos != null && bos.size() > 0) {
                                listener.onErrorCode(1);
                            }
                        }
                    }
                }

                else if (FatosBuildConfig.OnOffLineMode == FatosBuildConfig.eOnOffLineMode.OFF_LINE_MODE) {
                    // Synchronous native routing; on success the bytes from routeResult are copied
                    // into a new stream for the listener.
                    if (NativeNavi.nativeRoute(routeMode, xCoords, yCoords, pointNames, PathPos.reqType, PathPos.directionOption, PathPos.angle, PathPos.m_nDefaultLanguage, PathPointInfo.m_nServiceType, PathPos.searchOption, routeResult)) {

                        ByteArrayOutputStream os = new ByteArrayOutputStream(routeResult.buffer.length);
                        os.write(routeResult.buffer, 0, routeResult.buffer.length);
                        listener.onRouteData(os, routeResult.bisLocalRp);
                    }
                    else {
                        listener.onRouteData(null, routeResult.bisLocalRp);
                    }
                }
                else {
                    // When OnOffLineMode is neither value, no callback is made.
                    Assert.assertTrue(true);
                }
            }
        };
        findPathDataThread.start();
    }

    /**
     * Sets the static URLs and response format, then creates RouteHandler on the calling thread.
     * routeSearchUrl is assigned before initUrls because initUrls builds three route-search URLs
     * from it.
     */
    public void initRoute() {
        // initUrls assigns baseUri again from the same source, so both assignments give the same
        // value.
        baseUri = FatosBuildConfig.getFatos_Uri();
        // The navi.server.url system property replaces the default host. initUrls reads the same
        // property for naverCarPathUrl, so one setting moves both hosts.
        routeSearchUrl = System.getProperty("navi.server.url", "https://api2.sktelecom.com");
        initUrls();
        format = "xml";
        // format ends as json, which buildPoiSearchParams and buildKeywordParams send.
        format = "json";

        // Handler creation here ties result delivery to this thread's Looper.
        handler = new RouteHandler();
        new RouteCallback(handler);
    }
    /**
     * Runs on the caller's thread and does nothing when no route is active. It changes only
     * ServiceType in the existing m_RouteParam and pushes it with nativeUpdateRouteParam; all
     * other fields remain from the last build.
     */
    public void setAutoReRouteforOnemap(int type) {
        if (NativeNavi.nativeIsRoute() == true) {

            m_RouteParam.ServiceType = type;
            // route param을 업데이트
            NativeNavi.nativeUpdateRouteParam(m_RouteParam);
        }
    }

    /**
     * Rebuilds m_RouteParam from pathInfo and the settings like the request builders, but ends
     * with nativeUpdateRouteParam instead of a new request. It has no error callback and no
     * distance check, and reuses useLocalDb from the last request rather than checking data or
     * network.
     */
    public void updateRouteParam(final PathPointInfo PathPos) {
        Thread findRouteDataThread = new Thread() {
            @Override
            public void run() {

                // reqType 2 keeps the active route; other types reset the selected index and stop
                // route and simulation.
                if (NativeNavi.nativeIsRoute() == true && PathPos.reqType != 2) {
                    app.setM_nSelRouteIdx(0);
                    // 기존 주행/경로 취소
                    NativeNavi.nativeCancelRoute();
                    NativeNavi.nativeStopSimulation();
                }
                if(PathPos.reqType == 0) {
                    app.ArriveGoalVol2(context);
                }
                // 4. AMap 경로 탐색에 필요 정보 설정
                // route param의 값을 채워 준다.
                m_RouteParam.reqType = (PathPos.reqType == 4 ? 0 : PathPos.reqType);
                m_RouteParam.directionOption = PathPos.directionOption;
                m_RouteParam.angle = PathPos.angle;
                if(app.m_bStartPoiPosition){
                    m_RouteParam.angle = -1;
                }
                m_RouteParam.DefaultLanguage = PathPos.m_nDefaultLanguage;
                m_RouteParam.ServiceType = PathPointInfo.m_nServiceType;
                m_RouteParam.speed = PathPos.speed;
                m_RouteParam.searchOption = PathPos.searchOption;
                // Returns a value that is not used. The service-type test below reads the static
                // PathPointInfo.m_nServiceType.
                ANaviApplication.getRoutePathInfo();
                // 서비스 타입 9일 때 경로 옵션 활성화 상태를 고정
                if(9 == PathPointInfo.m_nServiceType ) {
                    if(!FatosBuildConfig.buildFATOSauto){
                        getAppSettingInfo().m_arRouteOptionEnable[0]=true;
                        getAppSettingInfo().m_arRouteOptionEnable[1]=true;
                        getAppSettingInfo().m_arRouteOptionEnable[2]=false;
                        getAppSettingInfo().m_arRouteOptionEnable[3]=false;
                        getAppSettingInfo().m_arRouteOptionEnable[4]=true;
                        getAppSettingInfo().m_arRouteOptionEnable[5]=false;
                        getAppSettingInfo().m_arRouteOptionEnable[6]=false;
                    }
                }
                String str_fee_option = "";
                // reqType 2 and 4 take one option by bit value, with unlisted values mapping to
                // index 0; other types add every enabled option to the caller's searchOption.
                if(PathPos.reqType == 2
                        || PathPos.reqType == 4 ){

                    int m_SelRouteOption = 0;
                    switch (PathPos.searchOption) {
                        case 1: m_SelRouteOption= 0;break;
                        case 2: m_SelRouteOption= 1;break;
                        case 4: m_SelRouteOption= 2;break;
                        case 8: m_SelRouteOption= 3;break;
                        case 16: m_SelRouteOption= 4;break;
                        case 32: m_SelRouteOption= 5;break;
                        case 256: m_SelRouteOption= 6;break;
                        default:
                            m_SelRouteOption = 0;
                            break;
                    }
                    m_RouteParam.searchOption = getAppSettingInfo().m_arRouteOption[m_SelRouteOption];
                    str_fee_option = getAppSettingInfo().m_arFeeOption[m_SelRouteOption];
                    app.m_arSelectRouteOption[0] = getAppSettingInfo().m_arRouteOption[m_SelRouteOption];
                    app.m_arSelectRouteFeeOption[0] = Integer.parseInt(getAppSettingInfo().m_arFeeOption[m_SelRouteOption]);
                }
                else {
                    // Seven route options in the settings tables; enabled ones are packed from
                    // slot 0 of the application's selection arrays.
                    int nLength_Array = 0;
                    nLength_Array = 7; // 경로 옵션 개수
                    int nIdx = 0;
                    for(int i = 0 ; i < nLength_Array; i++) {
                        if(getAppSettingInfo().m_arRouteOptionEnable[i] == true) {
                            m_RouteParam.searchOption += getAppSettingInfo().m_arRouteOption[i];
                            str_fee_option += getAppSettingInfo().m_arFeeOption[i];
                            app.m_arSelectRouteOption[nIdx]= getAppSettingInfo().m_arRouteOption[i];
                            app.m_arSelectRouteFeeOption[nIdx]= Integer.parseInt(getAppSettingInfo().m_arFeeOption[i]);
                            nIdx++;
                        }
                    }
                }
                m_RouteParam.feeOption = Integer.parseInt(str_fee_option);
                m_RouteParam.carType = getAppSettingInfo().m_nCarInfo;
                m_RouteParam.oilInfo = getAppSettingInfo().m_nOilInfo;
                m_RouteParam.hipass = 0;


                // Weight and height in tenths, truncated, for example 7.25 gives 72.
                m_RouteParam.m_nCarWeight = (int)(getAppSettingInfo().m_nTruck_Weight_total * 10);
                m_RouteParam.m_nCarHeight = (int)(getAppSettingInfo().m_nTruck_Height * 10);
                m_RouteParam.m_nCarLength = 0;
                m_RouteParam.m_nCarUturn = getAppSettingInfo().m_nTruck_LineInfo;
                m_RouteParam.m_nTruckCarType = getAppSettingInfo().m_nTruckCarType;
                if(getAppSettingInfo().m_bHighwayMode == true) {
                    m_RouteParam.hipass = 1;
                }
                app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);

                // The application's waypoint list becomes posList unchanged.
                m_RouteParam.posList.clear();
                m_RouteParam.posList.addAll(app.getM_PosList());
            //  Waypoint 재탐색
                m_RouteParam.poiidList.clear();
                RoutePoi roptEnter = new RoutePoi();
                roptEnter.rpOption = 0;
                roptEnter.strPoiID = "0";
                RoutePoi roptGoal = new RoutePoi();
                roptGoal.rpOption=0;
                roptGoal.strPoiID =PathPos.id;
                m_RouteParam.poiidList.add(roptEnter);
                m_RouteParam.poiidList.add(roptGoal);

                xCoords[0] = PathPos.startX; // 시작 X좌표
                yCoords[0] = PathPos.startY; // 시작 Y좌표
                xCoords[1] = PathPos.endX;   // 끝 X좌표
                yCoords[1] = PathPos.endY;   // 끝 Y좌표
                pointNames[0] = PathPos.startName;
                pointNames[1] = PathPos.endName;
                // ai 테스트 코드, 사용자 config에 따라 정보 전달
                switch (getAppSettingInfo().m_nAutoLabRouteOption){
                    // Option 5 has its own case only to leave ServiceType unchanged, the same as
                    // any unlisted value.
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
                    case 5:
                        break;
                    case 6:
                        m_RouteParam.ServiceType = 14;
                        break;
                    default:
                        break;
                }
                ANaviApplication.getRoutePathInfo();
                if(PathPointInfo.m_nServiceType == 9) {
                    if (m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2) {
                        m_RouteParam.ServiceType = 11;
                    }
                }
                // useLocalDb is the value from the last request, not decided here, so the update
                // keeps that request's local or online type.
                if(useLocalDb){
                    m_RouteParam.ServiceType = 1;
                }
                // Records the type and flag on the application just before pushing the update.
                app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

                // route param을 업데이트
                NativeNavi.nativeUpdateRouteParam(m_RouteParam);

            }
        };
        findRouteDataThread.start();
    }

    /**
     * Wraps a Handler so that a RouteResult can be delivered as a message whose what is
     * NAVI_ROUTE_RESUlT_UPDATE, the only value RouteHandler acts on.
     */
    public class RouteCallback {
        public static final String TAG = "AMAP";
        /**
         * RouteHandler ignores what 0; only 1 reaches handleRouteResult.
         */
        public static final int NAVI_ROUTE_RESUlT_ERROR = 0;	// 경로 검색 데이터 생성 실패
        public static final int NAVI_ROUTE_RESUlT_UPDATE = 1;	// 경로가 그어지기 위해서 경로 데이터 생성 성공

        /**
         * Posts its RouteResult to the wrapped handler when run, so the result is handled on the
         * handler's Looper thread whatever thread runs this.
         */
        public class RouteCallbackRunnable implements Runnable {

            private RouteResult routeResult;


            public RouteCallbackRunnable() {
            }

            public RouteCallbackRunnable(RouteResult routeResult) {
                this.routeResult = routeResult;
            }

            /**
             * RouteHandler reads only what and obj; arg1 is set to 1 but not read there.
             */
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = NAVI_ROUTE_RESUlT_UPDATE;
                msg.obj = routeResult;
                msg.arg1 = 1;
                handler.sendMessage(msg);


            }
            /**
             * Replaces the result a later run will post, so one runnable can be reused for several
             * results.
             */
            public void setRouteResult(RouteResult routeResult) {
                this.routeResult = routeResult;
            }
        }

        private Handler handler;

        public RouteCallback(Handler handler) {
            new RouteCallbackRunnable();
            this.handler = handler;
        }
    }

    /**
     * Runs on the caller's thread. It cancels an active route unless reqType is 2, copies pathInfo
     * and settings into m_RouteParam, and pushes it with nativeUpdateRouteParam. It never decides
     * useLocalDb, has no distance check and reports no errors.
     */
    public void updateRouteParamOneMap(PathPointInfo ptInfo) {
        // With reqType 0, arrival handling below runs after this cancel check.
        if (NativeNavi.nativeIsRoute() && ptInfo.reqType != 2) {
            app.setM_nSelRouteIdx(0);
            NativeNavi.nativeCancelRoute();
            NativeNavi.nativeStopSimulation();
        }
        if (ptInfo.reqType == 0) {
            app.ArriveGoalVol2(context);
        }
        // reqType 4 is sent as 0, while the branch below still treats 4 as a single-option
        // request.
        m_RouteParam.reqType = ptInfo.reqType == 4 ? 0 : ptInfo.reqType;
        m_RouteParam.directionOption = ptInfo.directionOption;
        m_RouteParam.angle           = ptInfo.angle;
        if (app.m_bStartPoiPosition) {
            m_RouteParam.angle = -1;
        }
        m_RouteParam.DefaultLanguage = ptInfo.m_nDefaultLanguage;
        m_RouteParam.ServiceType     = PathPointInfo.m_nServiceType;
        m_RouteParam.speed           = ptInfo.speed;
        m_RouteParam.searchOption = ptInfo.searchOption;
        // Outside FATOSauto builds, service type 9 rewrites the stored enable flags to indices 0,
        // 1 and 4 for later requests as well.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 9 &&
                !FatosBuildConfig.buildFATOSauto) {
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[0] = true;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[1] = true;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[2] = false;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[3] = false;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[4] = true;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[5] = false;
            ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[6] = false;
        }
        String fee     = "";
        if (ptInfo.reqType == 2 || ptInfo.reqType == 4) {
            // map the single search option bit to its index in the option tables
            int idx = 0;
            // The hex cases equal 1, 2, 4, 8, 16, 32 and 256, mapped to indices 0 to 6; unlisted
            // values keep index 0.
            switch (ptInfo.searchOption) {
                case 0x00000001: idx = 0; break;
                case 0x00000002: idx = 1; break;
                case 0x00000004: idx = 2; break;
                case 0x00000008: idx = 3; break;
                case 0x00000010: idx = 4; break;
                case 0x00000020: idx = 5; break;
                case 0x00000100: idx = 6; break;
            }
            m_RouteParam.searchOption = ANaviApplication.getAppSettingInfo().m_arRouteOption[idx];
            fee     = ANaviApplication.getAppSettingInfo().m_arFeeOption[idx];
            app.m_arSelectRouteOption[0] = ANaviApplication.getAppSettingInfo().m_arRouteOption[idx];
            app.m_arSelectRouteFeeOption[0] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[idx]);

        }else {
            // Enabled options are added to the caller's searchOption, and their fee digits are
            // joined in index order.
            int enableCount = 0;
            for (int i=0; i<7; i++) {
                if (ANaviApplication.getAppSettingInfo().m_arRouteOptionEnable[i]) {
                    m_RouteParam.searchOption = m_RouteParam.searchOption + ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                    fee     = fee + ANaviApplication.getAppSettingInfo().m_arFeeOption[i];
                    app.m_arSelectRouteOption[enableCount] = ANaviApplication.getAppSettingInfo().m_arRouteOption[i];
                    app.m_arSelectRouteFeeOption[enableCount] = Integer.parseInt(ANaviApplication.getAppSettingInfo().m_arFeeOption[i]);
                    enableCount++;
                }
            }
        }
        // With no enabled option in the multi-option branch the fee text is empty and this parse
        // throws NumberFormatException.
        m_RouteParam.feeOption =  Integer.parseInt(fee);
        m_RouteParam.carType = ANaviApplication.getAppSettingInfo().m_nCarInfo;
        m_RouteParam.oilInfo = ANaviApplication.getAppSettingInfo().m_nOilInfo;
        m_RouteParam.hipass =  0;

        // Truncated tenths, for example 10.0 × 3.5 gives 35.
        int nWeight = (int) (10.0 * ANaviApplication.getAppSettingInfo().m_nTruck_Weight_total);
        m_RouteParam.m_nCarWeight = nWeight;
        int nHeight = (int) (10.0 * ANaviApplication.getAppSettingInfo().m_nTruck_Height);
        m_RouteParam.m_nCarHeight = nHeight;
        m_RouteParam.m_nCarLength = 0;
        m_RouteParam.m_nCarUturn = ANaviApplication.getAppSettingInfo().m_nTruck_LineInfo;
        m_RouteParam.m_nTruckCarType = ANaviApplication.getAppSettingInfo().m_nTruckCarType;
        if (ANaviApplication.getAppSettingInfo().m_bHighwayMode)
        {
            m_RouteParam.hipass = 1;
        }

        app.setM_nSelRouteFeeOption(m_RouteParam.feeOption);



        // Waypoints come from the application as they stand.
        m_RouteParam.posList.clear();
        m_RouteParam.posList.addAll(app.getM_PosList());


        m_RouteParam.poiidList.clear();

        RoutePoi point0 = new RoutePoi();
        point0.rpOption = 0;
        point0.strPoiID = "0";

        RoutePoi point1 = new RoutePoi();
        point1.rpOption = 0;
        point1.strPoiID = ptInfo.id;

        m_RouteParam.poiidList.add(point0);
        m_RouteParam.poiidList.add(point1);

        xCoords[0] = ptInfo.startX;
        yCoords[0] = ptInfo.startY;
        xCoords[1] = ptInfo.endX;
        yCoords[1] = ptInfo.endY;

        pointNames[0] = ptInfo.startName;
        pointNames[1] = ptInfo.endName;
        // route service type chosen by the configured route option
        switch (ANaviApplication.getAppSettingInfo().m_nAutoLabRouteOption) {
            // Lab option 5 and unknown values keep the static service type copied earlier.
            case 0: {
                m_RouteParam.ServiceType = 12;
            } break;
            case 1: {
                m_RouteParam.ServiceType = 11;
            } break;
            case 2: {
                m_RouteParam.ServiceType = 2;
            } break;
            case 3: {
                m_RouteParam.ServiceType = 3;
            } break;
            case 4: {
                m_RouteParam.ServiceType = 25;
            } break;
            case 6: {
                m_RouteParam.ServiceType = 14;
            } break;
            default:
                break;
        }

        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 9) {
            if (m_RouteParam.ServiceType == 12 || m_RouteParam.ServiceType == 2) {
                m_RouteParam.ServiceType = 11;
            }
        }

        // Reads the useLocalDb left by an earlier request; this method never sets it.
        if (useLocalDb) {
            m_RouteParam.ServiceType = 1;
        }

        // Type 34 gives 26 whatever m_nRPType is and, applied after the local override, wins over
        // ServiceType 1; types 26, 48 and 49 get no special rule here.
        if (ANaviApplication.getRoutePathInfo().m_nServiceType == 34) {
            m_RouteParam.ServiceType = 26;
        }
        app.setM_nLastRpResult(m_RouteParam.ServiceType, useLocalDb);

        NativeNavi.nativeUpdateRouteParam(m_RouteParam);
    }
    /**
     * Static and called from initRoute after routeSearchUrl is set; if routeSearchUrl were still
     * null, string concatenation would start the three route-search URLs with the text "null".
     */
    private static void initUrls() {
        baseUri = FatosBuildConfig.getFatos_Uri();
        // Both search URLs end with "?" so the query text from httpHelper.getParamString can be
        // appended directly.
        autoCompleteUrl = FatosBuildConfig.getFatosSearch_Uri() + "/top/pois/autoComplete/?";
        poiSearchUrl = FatosBuildConfig.getFatosSearch_Uri() + "/search/POI?";
        tmapCarPath1Url = baseUri + "/fatosRpT.php?";
        tmapCarPath1MultiLanguageUrl = baseUri + "/fatosRpTL.php?";
        // These three URLs depend on routeSearchUrl, so their host follows the navi.server.url
        // property.
        tmapCarPath2Url = routeSearchUrl + "/tmap/routes/navi?";
        tmapPedestrianPathUrl = routeSearchUrl + "/tmap/routes/pedestrian?";
        tmapBicyclePathUrl = routeSearchUrl + "/tmap/routes/bicycle?";

        fatosCarPathUrl = baseUri + "/fatosRp.php?";
        // Reads the same navi.server.url property as routeSearchUrl, so setting it redirects this
        // endpoint too.
        naverCarPathUrl = System.getProperty("navi.server.url", "http://maps.naver.com") + "/spirra/findCarRoute.nhn?";
        googleCarPathUrl = baseUri + "/fatosRpG.php?";
    }

    /**
     * Query fields for POI search, with format taken from the static field;
     * httpHelper.getParamString turns the object into the query appended to poiSearchUrl.
     */
    private JSONObject buildPoiSearchParams(String keyword) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("version", "1");
        params.put("searchType", "all");
        params.put("resCoordType", "WGS84GEO");
        params.put("format", format);
        params.put("searchKeyword", keyword);
        return params;
    }

    /**
     * Builds the keyword query, fetches it through requestString and appends each returned keyword
     * to autoCompleteItems. Any exception while building or fetching leaves response null and the
     * item untouched.
     */
    private void requestAutoComplete(String keyword, AutoCompleteItem autoCompleteItems) {
        String response = null;
        try {
            // The URL text is built only to be turned back into a string for requestString.
            URL url = new URL(autoCompleteUrl + httpHelper.getParamString(buildKeywordParams(keyword)));
            response = requestString(url.toString(), "autoComplete");
        } catch (Exception e) {
        }

        if (response != null) {
            Gson gson = new GsonBuilder().create();
            // A reply that Gson parses as null stops here without adding names.
            AutoCompleteResponse result = gson.fromJson(response, AutoCompleteResponse.class);

            if (result == null) {
                return;
            }
            Log.v("params", "autoCompleteData JSON :: " + result.toString());

            // Reads totalCount entries, so entries must hold at least that many, or get throws
            // IndexOutOfBoundsException on the worker thread.
            for (int i = 0; i < result.data.totalCount; i++) {
                autoCompleteItems.addName(result.data.entries.get(i).keyword);
            }
        }
    }

    /**
     * Fetches the POI search for keyword and copies the parsed items into arrayList. A failed
     * request leaves the list unchanged, so the callback then receives it empty.
     */
    private void findAllPoi(String keyword, ArrayList arrayList) {
        String response = null;
        try {
            // Any exception from building the URL or fetching, including one from logging a null
            // response, is swallowed, and response stays at its last value.
            URL url = new URL(poiSearchUrl + httpHelper.getParamString(buildPoiSearchParams(keyword)));
            response = requestString(url.toString(), "findAllPOI");
            Log.v("params", response);
        } catch (Exception e) {
        }

        if (response != null) {
            Gson gson = new GsonBuilder().create();
            // A reply that Gson parses as null returns without adding items.
            RouteHolder result = gson.fromJson(response, RouteHolder.class);

            if (result == null){
                return;
            }

            Log.v("params", "findAllPoiData JSON :: " + result.data.count);

            // count arrives as text and is parsed each time the loop condition runs. A value of
            // "3" copies items 0 to 2, so poiList must hold at least that many.
            for (int i = 0; i < Integer.parseInt(result.data.count); i++) {
                arrayList.add(result.data.poiList.items.get(i));
            }

        }
    }

    /**
     * Synchronizes on the static map because autoComplete threads from any Route instance can use
     * it at the same time.
     */
    private AutoCompleteItem getCachedAutoComplete(String keyword) {
        synchronized (autoCompleteCache) {
            return autoCompleteCache.get(keyword);
        }
    }

    /**
     * Opens a connection through httpHelper.GetHttp with the JSON parameters and apiKey, reports
     * the response code, and reads the body as text. Returns null when an IOException is thrown;
     * the finally block disconnects in both cases.
     */
    private String requestJson(String urlString, JSONObject jsonParam, String strAPITag) {
        HttpURLConnection conn = httpHelper.GetHttp(urlString, jsonParam, apiKey);
        String strRst = null;
        try {
            // getResponseCode sends the request if it is not yet sent. The URL is passed in the
            // callback's third position.
            if(responseCodeCallback != null) responseCodeCallback.onResponseCodeInfo(strAPITag, conn.getResponseCode(), urlString);

            strRst = httpHelper.getJsonString(conn);
            Log.v("params", strRst);
        } catch (IOException e) {
        } finally {
            conn.disconnect();
        }

        return strRst;
    }

    /**
     * The key field comes from getRoutePathInfo().m_strAPIKEY rather than the apiKey given to the
     * constructor.
     */
    private JSONObject buildKeywordParams(String autoCompleteKeyword) throws JSONException {
        JSONObject params = new JSONObject();
        params.put("version", "1");
        params.put("searchKeyword", autoCompleteKeyword);
        params.put("page", "");
        params.put("format", format);
        params.put("key", ANaviApplication.getRoutePathInfo().m_strAPIKEY);
        return params;
    }

    /**
     * Keeps at most 10 keywords: with 10 stored, the first key in insertion order is removed
     * before the put. Re-adding an existing keyword replaces its item but keeps its old position,
     * so it is not treated as newer.
     */
    private void cacheAutoComplete(String keyword, AutoCompleteItem autoCompleteItems) {
        synchronized (autoCompleteCache) {
        // drop the oldest entry once the cache holds more than 9 keywords
        if(autoCompleteCache.size() > 9) {
            // keySet().iterator() is never null, so the null test always passes; next() on the
            // non-empty map returns the oldest key.
            Iterator<String> it = autoCompleteCache.keySet().iterator();
            if(it != null) {
                try {
                    String firstKey = it.next();
                    autoCompleteCache.remove(firstKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        // The item is stored by reference, so later changes to it show in the cache.
        autoCompleteCache.put(keyword, autoCompleteItems);
        }
    }

    /**
     * A result with errorCode 0 and data goes to onRouteData as a copied stream with its local
     * flag. errorCode 0 without data is reported as onErrorCode(0), and any other code is passed
     * on unchanged. routeListener must have been set by a find method before a result arrives.
     */
    private synchronized void handleRouteResult(RouteResult rst) {
        if(rst != null && rst.errorCode == 0)
        {
                // Copies the buffer so the listener's stream does not share the array held by the
                // RouteResult.
                if(rst.buffer != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(rst.buffer.length);
                    byteArrayOutputStream.write(rst.buffer, 0, rst.buffer.length);
                    routeListener.onRouteData(byteArrayOutputStream, rst.bisLocalRp);
                }else{
                    routeListener.onErrorCode(rst.errorCode);
                }
        }else{
            routeListener.onErrorCode(rst.errorCode);
        }
    }

    /**
     * Top-level Gson target for the autocomplete reply; the JSON key comes from the annotation,
     * and data holds the return code, count and entries.
     */
    private class AutoCompleteResponse {
        @SerializedName("a")
        private AutoCompleteData data;

        @Override
        public String toString() {
            return "returnCode = " + data.returnCode + " totalCount = " + data.totalCount + " { " + String.valueOf(data.entries) + " } ";
        }
    }

    /**
     * returnCode appears only in the log text. totalCount bounds the loop in requestAutoComplete
     * and entries supplies the keywords.
     */
    private class AutoCompleteData {
        @SerializedName("a")
        private int returnCode;
        @SerializedName("b")
        private int totalCount;
        @SerializedName("c")
        private List<RouteQuery> entries;
    }

    /**
     * count is a String that findAllPoi parses with Integer.parseInt, so a non-numeric value
     * throws NumberFormatException there.
     */
    private class PoiSearchData {
        @SerializedName("a")
        private String count;
        @SerializedName("b")
        private PoiList poiList;
    }

    /**
     * Holds the parsed POIItem objects that findAllPoi copies into the caller's list.
     */
    private class PoiList {
        @SerializedName("a")
        private List<POIItem> items;
    }

    /**
     * Same pattern as requestJson, but the URL already holds the query and the connection comes
     * from the two-argument GetHttp as an HttpsURLConnection. Returns null on IOException.
     */
    private String requestString(String strUrl, String strAPITag) {
        HttpsURLConnection conn = httpHelper.GetHttp(strUrl, apiKey);
        String strRst = null;
        try {
            if(responseCodeCallback != null) responseCodeCallback.onResponseCodeInfo(strAPITag, conn.getResponseCode(), strUrl);

            strRst = httpHelper.getJsonString(conn);
            Log.v("params", strRst);
        } catch (IOException e) {
        } finally {
            conn.disconnect();
        }

        return strRst;
    }


    /**
     * Sends the JSON parameters with apiKey and returns the binary body from
     * httpHelper.getPBFData, or null when an IOException occurs; the route callers then pass that
     * null to onRouteData.
     */
    private ByteArrayOutputStream fetchPbfData(String strUrl, JSONObject param, String strAPITag) {
        HttpURLConnection conn = httpHelper.GetHttp(strUrl, param, apiKey);
        try {
            // The response code is reported before the body is read, so the callback sees it even
            // when reading fails.
            if(responseCodeCallback != null) responseCodeCallback.onResponseCodeInfo(strAPITag, conn.getResponseCode(), strUrl);
            return httpHelper.getPBFData(conn);
        } catch (IOException e) {
            return null;
        }
    }
}
