/*
 * Turns coordinates into address text and sends address or place searches over HTTP, delivering
 * search results to an Android Handler. getAddress chooses between the native
 * NaviInterface.GeoCode, the Android Geocoder through getCenterAddress, or no lookup at all, based
 * on service type, route setting, language and area. requestAddrSearch and requestMapSearch encode
 * their parameters, store the caller's handler and start a SearchThread. That thread sends a GET
 * to the geocoding path, and the shared responseHandler parses the JSON and posts a Bundle keyed
 * by RESULT. The static context, application object and API_KEY come from the Context constructor
 * and CreateInstance and are read by the lookup and request methods; stringData is written from
 * worker threads.
 */
package biz.garvoza.newanavi.manager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.navi.NaviInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AMapFatosSearchUtil {
	
	public static final String TAG = "AMAP";

	public static final String TAG_SERVER = "server";

	public static final String TAG_CLIENT = "client";

	// 결과 성공/실패 정보 태그
	public static final String RESULT = "result";

	// 콜백 실패 결과값
	public static final String ERROR_NAVER_RESULT = "error_naver_result";
	
	// 콜백 실패 결과값
	public static final String ERROR_GOOGLE_RESULT = "error_google_result";

	// 콜백 성공 결과값
	public static final String SUCCESS_NAVER_RESULT = "success_naver_result";
	
	// 콜백 성공 결과값
	public static final String SUCCESS_GOOGLE_RESULT = "success_google_result";

	// 타임아웃 결과값
	public static final String TIMEOUT_RESULT = "timeout_result";

	// 지도 검색 실패 결과값
	public static final String FAIL_MAP_RESULT = "fail_map_result";
	
	// ★ 지도 보기 모드
	public static final int GMAP_VIEW_NORTHUP = 0;
	public static final int GMAP_VIEW_ROTATE = 1;
	public static final int GMAP_VIEW_BIRD = 2;
	
	/**
	 * Static, so every instance shares one last search text through the getter and setter below.
	 */
	public static String m_strLastSearchName;
	
	// ★ Context
	private static Context appContext;
	
	// 통신연결 핸들러
	private Handler resultHandler;
	
	/**
	 * Set only by the Context constructor; getCenterAddress and both request methods dereference
	 * it, so an instance made with the no-argument constructor relies on an earlier Context
	 * instance.
	 */
	private static ANaviApplication fatosApp;
	
	// API 키
	public static String API_KEY;

	// 검색 요청 쓰레드
	private SearchThread searchThread;

	/**
	 * Per-instance flag that is only stored and returned here.
	 */
	private boolean saveRecent = false;
	
	/**
	 * @설명 : 응답 또는 오류 내용을 임시 저장하고 있는 변수
	 */
	public String stringData;
	
	// 검색 요청을 위한 HTTP 객체
	private HttpClient httpClient;
	
	/**
	 * Straight-line distance in metres from Android's Location.distanceTo, with the float result
	 * widened to double; the provider names are only labels.
	 */
	public static double distance(final double lat1, final double lng1,
					final double lat2, final double lng2) {
		Location point1 = new Location("point A");
		point1.setLatitude(lat1);
		point1.setLongitude(lng1);

		Location point2 = new Location("point B");
		point2.setLatitude(lat2);
		point2.setLongitude(lng2);

		return point1.distanceTo(point2);
	}

	public AMapFatosSearchUtil() {
	}

    /**
     * Unlike CreateInstance, this replaces any stored context; the cast requires the application
     * object to be an ANaviApplication.
     */
    public AMapFatosSearchUtil(Context context) {
    	appContext = context;
    	fatosApp = (ANaviApplication) appContext.getApplicationContext();
	}

	
	/**
	 * Keeps the first context it is given but always replaces API_KEY, which both request methods
	 * send as the "key" parameter.
	 */
	public static void CreateInstance(Context context,String key)
	{
		if(appContext==null)
		{
			appContext = context;
		}
		API_KEY = key;
	}

	public String getLastSearchText()
	{
		return m_strLastSearchName;
	}
	
	public void setLastSearchText(String strText)
	{
		m_strLastSearchName = strText;
	}
	
	public boolean getSaverecent() {
		return saveRecent;
	}

	public void setSaverecent(boolean saverecent) {
		this.saveRecent = saverecent;
	}
	
	/**
	 * Returns "" when no lookup applies, and null when there is no context or the app is in the
	 * background; callers must handle both.
	 */
	public static String getAddress(double lat,double lon)
	{
		String searchText = "";
		PathPointInfo pathPointInfo = ANaviApplication.getRoutePathInfo();
		// Service type 8 ends the method here: only points in the Korea area are geocoded
		// natively, and that text also becomes the current position name.
		if( pathPointInfo.m_nServiceType == 8 )
		{
			if(AMapPositionManager.isKoreaArea(lat, lon))
			{
				String tmpStrText = NaviInterface.GeoCode(lon, lat);
				AMapPositionManager.setCurPosName(tmpStrText);
				searchText = tmpStrText;
			}
			return searchText;
		}
		
		if( appContext == null)
		{
			return null;
		}
		if(AMapUtil.isAppIsInBackground(appContext))
		{
			return null;
		}
		
		
		int routeComm = ANaviApplication.getAppSettingInfo().m_nRouteComm;
		// Setting 0 uses the Android Geocoder, setting 1 uses the native geocoder inside Korea and
		// the Android Geocoder elsewhere, setting 2 is native-only, and any other value returns
		// "". For example, setting 2 with a point outside Korea returns "".
		switch (routeComm) {
		case 0:
			
			if( ANaviApplication.getAppSettingInfo().m_nDefaultLanguage == 0)
			{
				if(AMapPositionManager.isKoreaArea(lat, lon))
				{
					searchText =  getCenterAddress(lat, lon);
				}
				else if(AMapPositionManager.isVaildPoint(lat, lon))
				{
					searchText =  getCenterAddress(lat, lon);
				}
				
			}
			else
			{
				if(AMapPositionManager.isVaildPoint(lat, lon))
				{
					searchText =  getCenterAddress(lat, lon);
				}
			}
			break;
		case 1:
			 
			if(AMapPositionManager.isKoreaArea(lat, lon))
			{
				searchText =  NaviInterface.GeoCode(lon, lat);
			}
			else if(AMapPositionManager.isVaildPoint(lat, lon))
			{
				searchText =  getCenterAddress(lat, lon);
			}
			break;
		case 2:
			if(AMapPositionManager.isKoreaArea(lat, lon))
			{
				searchText =  NaviInterface.GeoCode(lon, lat);
			}
			break;
		default:
			break;
		}
		
		return searchText;
		
	}
	
	// ★ 좌표로 주소 조회
	public static String getCenterAddress(double latitude, double longitude)

	{
		// Returns "" when no locale is set, a single space for out-of-range coordinates, and
		// otherwise the non-empty address parts in order, separated by single spaces.
		Locale locale = fatosApp.getFatosLocale();
		if (locale == null) 
		{
			return "";
		}
        
		Geocoder gc = new Geocoder(appContext, fatosApp.getFatosLocale());
		
		StringBuilder sb = new StringBuilder();
		if( latitude < - 90.f ||  latitude > 90.0f )
		{
			return " ";
		}
		
		if(longitude < -180.0 || longitude > 180.0)
		{
			return " ";
		}
		
		try {
			
			// A blocking lookup that asks for at most one result; an IOException from it is
			// swallowed, and the text built so far (empty) is returned.
			List<Address> lstAddress = gc.getFromLocation(latitude, longitude, 1);
						
			if (lstAddress != null) {
				
				if(lstAddress.size() > 0)
				{
					Address address = lstAddress.get(0);
		            boolean chk = false;
		            if(address.getAdminArea() != null )  
		            {
		            	if( !address.getAdminArea().equals("") )
		            	{
		            		sb.append(address.getAdminArea());
		            		chk = true;
		            	}
		                
		            }
		            
		            if(address.getLocality() != null )  
		            {
		            	// At this point the buffer holds only the admin area, so a locality equal
		            	// to it is dropped. For example, admin "Seoul", locality "Seoul" and
		            	// sub-locality "Jung-gu" give "Seoul Jung-gu".
		            	if( !address.getLocality().equals("") && !sb.toString().equals(address.getLocality()) )
		            	{
		            		if( chk == true ) sb.append(" ");
		            		
		            		sb.append(address.getLocality());
		            		chk = true;
		            	}
		                
		            }
		            
		            if(address.getSubLocality() != null )  
		            {
		            	if( !address.getSubLocality().equals("") )
		            	{
		            		if( chk == true ) sb.append(" ");
		            		
		            		sb.append(address.getSubLocality());
		            		chk = true;
		            	}
		                
		            }
		            
		            if(address.getThoroughfare() != null)  
		            {
		            	if( !address.getThoroughfare().equals("") )
		            	{
		            		if( chk == true ) sb.append(" ");
		            		
		            		sb.append(address.getThoroughfare());
		            		chk = true;
		            	}
		                
		            }		            
				}
				return sb.toString();
			}
		} catch (IOException e) {
		}
		
		return sb.toString();
	}

	/**
	 * Spaces are turned into '+' and other reserved characters are percent-encoded. For example,
	 * query="coffee shop" and key=K give "query=coffee+shop&key=K". A null value throws on the
	 * caller's thread.
	 */
	private String buildQuery(NameValuePair[] parameters) {
		StringBuilder query = new StringBuilder();
		for (int i = 0; i < parameters.length; i++) {
			query.append(parameters[i].getName());
			query.append('=');
			query.append(Uri.encode(parameters[i].getValue()).replace("%20", "+")); 
			if (i + 1 < parameters.length) query.append('&');
		}
		return query.toString();
	}
	
	/**
	 * Latitude is sent as cy and longitude as cx. The handler is stored before the thread is
	 * built, because SearchThread copies it at construction.
	 */
	public void requestAddrSearch(Handler handler,double lat,double lon,boolean bVMap)
	{
		resultHandler = handler;
		List<NameValuePair> lstParameter = new ArrayList<NameValuePair>();
		lstParameter.add(new BasicNameValuePair("key", API_KEY));
		lstParameter.add(new BasicNameValuePair("cy", Double.toString(lat)));
		lstParameter.add(new BasicNameValuePair("cx", Double.toString(lon)));
		lstParameter.add(new BasicNameValuePair("lang",fatosApp.getFatosLocale().getLanguage()));
		lstParameter.add(new BasicNameValuePair("excgeom","1"));
		NameValuePair[] params = (NameValuePair[]) lstParameter.toArray(new BasicNameValuePair[lstParameter.size()]);
		searchThread = new SearchThread(params);
		searchThread.start();
	}

	/**
	 * The location parameter is added only when the application provides one, and the search
	 * radius is fixed at 5000. This request also goes to the same geocoding path.
	 */
	public void requestMapSearch(Handler handler, String text) {
		resultHandler = handler;
		List<NameValuePair> lstParameter = new ArrayList<NameValuePair>();
		lstParameter.add(new BasicNameValuePair("query", text));
		String location = fatosApp.getMapLocation();
		
		if (location != null)	{ 
			lstParameter.add(new BasicNameValuePair("location", location));
		}
		lstParameter.add(new BasicNameValuePair("excgeom","1"));
		lstParameter.add(new BasicNameValuePair("language",fatosApp.getFatosLocale().getLanguage()));
		lstParameter.add(new BasicNameValuePair("key", API_KEY));
		
		lstParameter.add(new BasicNameValuePair("radius","5000"));
		NameValuePair[] params = (NameValuePair[]) lstParameter.toArray(new BasicNameValuePair[lstParameter.size()]);
		searchThread = new SearchThread(params);
		searchThread.start();
	}


	// ★ 검색 요청을 위하 쓰레드
	private class SearchThread extends Thread
	{
		/**
		 * Read for each thread, so a changed navi.server.url system property affects later
		 * requests only.
		 */
		private String baseUrl = System.getProperty("navi.server.url", "https://maps.example") + "/search/v1";
		private String query;
		/**
		 * Captured when the thread is constructed, so a later request that replaces the outer
		 * field does not redirect this thread's messages.
		 */
		private final Handler resultHandler = AMapFatosSearchUtil.this.resultHandler;

		public SearchThread(NameValuePair[] nameValuePair) {
			query = buildQuery(nameValuePair);
		}

		@Override
		public void run() {

			// Each thread builds its own client and shuts it down in finally, keeping it in a
			// local variable.
			HttpClient httpClient = createHttpClient();
			try {
					HttpGet request = new HttpGet();
					// A malformed URI throws here and ends in the general catch, which posts
					// ERROR_GOOGLE_RESULT.
					request.setURI(new URI(baseUrl +"/geocoding?" + query));
					HttpParams params = httpClient.getParams();
					
					// These settings go onto this thread's own client after it is created: 1000 ms
					// to connect and 3000 ms to wait for data.
					params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);	
					int timeoutConnection = 1000;
					HttpConnectionParams.setConnectionTimeout(params, timeoutConnection);
					
					// Set the default socket timeout (SO_TIMEOUT) // in milliseconds which is the timeout for waiting for data.
					int timeoutSocket = 3000;
					HttpConnectionParams.setSoTimeout(params, timeoutSocket);
					// execute runs responseHandler on this thread and posts nothing itself; the
					// returned string is discarded.
					httpClient.execute(request, responseHandler);
				
					
			} catch (ConnectTimeoutException e) {
                // 타임아웃 결과값을 핸들러로 보낸다.
				Message msg = resultHandler.obtainMessage();
				// This catch precedes the general one so that connect timeouts report
				// TIMEOUT_RESULT.
				Bundle bundle = new Bundle();
				bundle.putString(RESULT, TIMEOUT_RESULT);
				msg.setData(bundle);
				resultHandler.sendMessage(msg);
				stringData = e.toString();	
			} catch (Exception e) {
				// 콜백 실패 결과값을 핸들러로 보낸다.
				Message msg = resultHandler.obtainMessage();
				// A read timeout is not a ConnectTimeoutException, so it lands here as
				// ERROR_GOOGLE_RESULT rather than as a timeout.
				Bundle bundle = new Bundle();
				bundle.putString(RESULT, ERROR_GOOGLE_RESULT);
				msg.setData(bundle);
				resultHandler.sendMessage(msg);
				stringData = e.toString();	
			} finally {
				// 해당 쓰레드가 종료되면
				// HTTP 연결을 종료한다.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	// ★ 지오 코딩 결과값을 수신을 위한 핸들러
 
	private ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
		private String lastText = "";
		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// The cast holds because execute calls the handler on the calling thread, and
			// responseHandler is only passed to execute from SearchThread.run.
			Handler resultHandler = ((SearchThread) Thread.currentThread()).resultHandler;
		
			try
			{
				StringBuilder sb = new StringBuilder();
				// Reads the whole body as UTF-8, adding "\n" after each line, before parsing.
				InputStreamReader isr = new InputStreamReader(response.getEntity().getContent(),"UTF-8");
				
				BufferedReader br = new BufferedReader(isr);
				String line = "";
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				
				br.close();
				
				String strResult = sb.toString();
				Log.d("server",strResult);
				
				JSONObject jsonObject = new JSONObject(strResult);
				
				String strAddr = null;
				// Only addr1 of the first item is used. {"items":[{"addr1":"A"}]} posts success
				// with Addr "A"; an empty items array or a missing addr1 throws and posts
				// ERROR_GOOGLE_RESULT; no items key leaves strAddr null and goes to the error
				// branch.
				if (jsonObject.has("items") ) {
					JSONArray jsonArray = jsonObject.getJSONArray("items");
					// 선택한 장소의 위치 정보가 jsonObject 객체에 들어 있다.
					if (jsonArray != null) {
						JSONObject jO  = jsonArray.getJSONObject(0);
						strAddr = jO.getString("addr1");
					}
				}
				
				if(strAddr != null)
				{
					// In this case the method returns without posting any message to the handler.
					if(fatosApp == null)
					{
						return null;
					}
					Message msg = resultHandler.obtainMessage();
					Bundle bundle = new Bundle();
					// Receivers must match this literal result value and read the address under
					// the key "Addr".
					bundle.putString(RESULT, "success_fatosgeocording_result");
					bundle.putString("Addr", strAddr);
					
					
					msg.setData(bundle);
					resultHandler.sendMessage(msg);
					// On success stringData receives lastText, which nothing in this class changes
					// from "".
					stringData = lastText;
					return stringData;
				}
				else
				{
					Message msg = resultHandler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString(RESULT, ERROR_GOOGLE_RESULT);
					msg.setData(bundle);
					resultHandler.sendMessage(msg);
				}

			}
			catch(Exception e)
			{
				Message msg = resultHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString(RESULT, ERROR_GOOGLE_RESULT);
				msg.setData(bundle);
				resultHandler.sendMessage(msg);
				stringData = "JSon >> \n" + e.toString();
			}
			// In the no-address branch stringData is not updated, so this may return text from an
			// earlier call.
			return stringData;
		}
	};

	/**
	 * Registers HTTP on port 80 and HTTPS on port 443 with the platform's default SSL factory,
	 * using a thread-safe connection manager; any exception during setup falls back to a default
	 * client.
	 */
	private HttpClient createHttpClient() {
		try {
			// SSL로 생성하기 위해
			// 플랫폼 기본 SSLSocketFactory를 이용한다.
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
			
			return new DefaultHttpClient(ccm, params);
		}
		catch(Exception e) { 
			return new DefaultHttpClient(); 
		}
	}
}
