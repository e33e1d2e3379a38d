/*
 * Fetches a list of stop points over HTTP on a background thread, fills the application's shared
 * POI list, and reports the outcome to an Android Handler as a Bundle string under "result".
 * LocationSearch stores the Handler, chooses a request type from PathPointInfo.m_nServiceType and
 * FatosBuildConfig.m_bRouteEdit, and starts a CileSearchThread. The thread checks the same flags
 * again and runs one of two branches. One branch posts form parameters through Apache HttpClient
 * and parses a JSON array of rows in responseHandler. The other posts to BASE_URL over HTTPS and
 * parses a JSON object keyed start, viaN and end. Both parsers write into naviApplication, which
 * only the Context constructor sets.
 */
package biz.garvoza.newanavi.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMapCileSearchUtil {
	public static final String TIMEOUT_RESULT = "timeout_result";
	
	/**
	 * Static and shared by every instance. The Context constructor always overwrites it, while
	 * CreateInstance only sets it when it is still null.
	 */
	private static Context context;
	private static ANaviApplication naviApplication;
	/**
	 * Set by LocationSearch before the worker thread starts; every success and error message from
	 * the thread and from responseHandler goes through it.
	 */
	private Handler handler;	
	
	private HttpClient httpClient;
	private HttpPost httpPost;	
	public static final String TAG_SERVER = "server";

	/**
	 * Read once when the class loads, so changing the system property later has no effect on the
	 * route-edit request URL.
	 */
	private static final String BASE_URL = System.getProperty("navi.server.https.url", "https://route-server.example") + "/logis";

	public static final String KEY = "";
	
	public static String m_strLastSearchName;
	
	private boolean saveRecent = false;
	
	private CileSearchThread searchThread;
	
	/**
	 * Holds the raw response text only after the form-POST branch parses successfully; the
	 * route-edit branch never writes it.
	 */
	public String stringData;
	
	public AMapCileSearchUtil() {
	}
	
	public static void CreateInstance(Context con)
	{
		if(context == null) {
			context = con;
		}
	}
	
	/**
	 * If the service type is 37, the thread is built with auth_key and device_no parameters;
	 * otherwise, if route editing is on, it gets null parameters. If neither holds, no thread
	 * starts and the handler gets no message.
	 */
	public void LocationSearch(Handler arg0) {
		handler = arg0;
		searchThread = null;
		ArrayList<NameValuePair> query_value = null;
		if(PathPointInfo.m_nServiceType == 37)
		{
			String strDeviceNo = AMapUtil.getDevicePhoneNumber(context);
			query_value = new ArrayList<NameValuePair>();
			try {
				// URLDecoder.decode can only throw UnsupportedEncodingException for an unknown
				// charset, so with "UTF-8" the catch below is not reached in practice.
				query_value.add(new BasicNameValuePair("auth_key", URLDecoder.decode(KEY, "UTF-8")));
				query_value.add(new BasicNameValuePair("device_no", strDeviceNo));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			searchThread = new CileSearchThread(query_value);
		}
		else if(FatosBuildConfig.m_bRouteEdit)
		{
			// Null is passed because the route-edit branch of run sends a POST with no body and
			// never reads params.
			searchThread = new CileSearchThread(null);
		}
		if(searchThread != null)
			searchThread.start();
	}
	
	/**
	 * 최근 검색어 가져오기
	 */
	public String getLastSearchText(){
		return m_strLastSearchName;
	}
	
	public boolean getSaverecent() {
		return saveRecent;
	}
	
	/**
	 * 최근 검색어 셋팅하기
	 */
	public void setLastSearchText(String lastSearchText){
		m_strLastSearchName = lastSearchText;
	}
	
	public void setSaverecent(boolean saverecent) {
		saveRecent = saverecent;
	}
	
	// you must run this method on a separate thread
	private ResponseHandler<String> responseHandler = new ResponseHandler<String>() {

		// Reads the whole entity as UTF-8 and parses it as a JSON array with one inner array per
		// stop. If the text is not a JSON array, it posts an error_cilebus_result message and
		// returns null. If naviApplication is null, it returns null without sending any message.
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			StringBuilder sb = new StringBuilder();
			InputStreamReader reader = new InputStreamReader(response.getEntity().getContent(),"UTF-8");
			BufferedReader br = new BufferedReader(reader);
			String inLine;
			while ((inLine = br.readLine()) != null) {
				// readLine drops line terminators, so a newline is added back to each line. The
				// JSON parser treats these newlines as whitespace.
				sb.append(inLine + "\n");
			}
			br.close();
			String result = sb.toString();
			JSONArray array = null;
			try {
				array = new JSONArray(result);
			} catch (JSONException e) {
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("result", "error_cilebus_result : " + e.toString());
				message.setData(bundle);
				handler.sendMessage(message);
				return null;
			}
			if(naviApplication == null)
				return null;
			
			ArrayList<POIItem> temp = naviApplication.getPoiSearchDataCileBus();
			// The shared list is cleared before the rows are read, so a row that fails midway
			// leaves only the rows converted before it.
			temp.clear();
			
			for (int i = 0; i < array.length(); i++) {
				POIItem poiItem = new POIItem();
				try 
				{
					// Each row is read by position: index 5 goes to both longitude fields, index 4
					// to both latitude fields, and index 2 to the name. A row shorter than six
					// elements throws JSONException and ends parsing with an error message.
					poiItem.noorLon = array.getJSONArray(i).get(5).toString();
					poiItem.noorLat = array.getJSONArray(i).get(4).toString();
					poiItem.frontLon = array.getJSONArray(i).get(5).toString();
					poiItem.frontLat = array.getJSONArray(i).get(4).toString();
					poiItem.name = array.getJSONArray(i).get(2).toString();
				} catch (JSONException e) {
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("result", "error_cilebus_result : " + e.toString());
					message.setData(bundle);
					handler.sendMessage(message);
					return null;
				}
				// Address fields and both gubun codes get fixed empty or zero values because the
				// rows carry no address data.
				poiItem.upperAddrName = "";
				poiItem.middleAddrName = "";
				poiItem.lowerAddrName = "";
				poiItem.detailAddrName = "";
				poiItem.m_nSectionGubun = 0;
				poiItem.m_nSearchGubun = 0;
				temp.add(poiItem);
			}
			Message message = handler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("result", "FME_SUCCESS_SEARCH_SUCCESS");
			message.setData(bundle);
			handler.sendMessage(message);
			stringData = result;
			return result;
		}
	};
	/**
	 * This is the only constructor that sets naviApplication. Without it, both parsers stop before
	 * filling the POI list.
	 */
	public AMapCileSearchUtil(Context arg0) {
		context = arg0;
		naviApplication = (ANaviApplication) context.getApplicationContext();
	}
	
	private class CileSearchThread extends Thread {
		ArrayList<NameValuePair> params;
		
		public CileSearchThread(ArrayList<NameValuePair> value) {
			params = value;
		}
		
		public void run() {
			// The flags are checked again when the thread runs, so a change between LocationSearch
			// and run can select a different branch from the one that built the thread.
			if(PathPointInfo.m_nServiceType == 37)
			{
				httpClient = new DefaultHttpClient();
				// The endpoint host comes from the navi.server.url system property, with a
				// built-in default.
				httpPost = new HttpPost(System.getProperty("navi.server.url", "http://test-server.example:8888") + "/da/get_assigned_stops.aspx");
				
				try {
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				try {
					HttpParams timeParams = httpClient.getParams();
					// Both the connect timeout and the socket read timeout are 20 seconds.
					HttpConnectionParams.setConnectionTimeout(timeParams, 20000);
					HttpConnectionParams.setSoTimeout(timeParams, 20000);
					
					try {
						httpClient.execute(httpPost, responseHandler);
					} finally {
						// The connection manager is shut down even when execute or responseHandler
						// throws. Each run creates a new DefaultHttpClient, so none is reused.
						httpClient.getConnectionManager().shutdown();
					}
	
				} catch (IOException e) {
					// IOException from the network or from responseHandler's reading is reported
					// here with its text after the error prefix.
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("result", "error_cilebus_result : " + e.toString());
					message.setData(bundle);
					handler.sendMessage(message);
				} 	
			}
			else if(FatosBuildConfig.m_bRouteEdit)
			{
				String strValue = "";
				HttpsURLConnection conn = null;
				
				try {
					URL url = new URL(BASE_URL);
					conn = (HttpsURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Cache-Control", "no-cache");
					// The connect and read timeouts are 5 seconds each here, shorter than in the
					// form-POST branch.
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);
					
					// Any status other than 200 sends a bare error_cilebus_result without the
					// exception text and skips parsing.
					int responseCode = conn.getResponseCode();
					if(responseCode != HttpsURLConnection.HTTP_OK) {
						Message message = handler.obtainMessage();
						Bundle bundle = new Bundle();
						bundle.putString("result", "error_cilebus_result");
						message.setData(bundle);
						handler.sendMessage(message);
						return;
					}
					
					Charset charset = Charset.forName("UTF-8");
					BufferedReader bufreader = new BufferedReader(new InputStreamReader(conn.getInputStream(), charset));
					StringBuilder buffer = new StringBuilder();
					String line = null;
					// Lines are joined with no separator, unlike responseHandler; JSON tokens
					// split across lines would be glued together.
					while ((line = bufreader.readLine()) != null) {
						buffer.append(line);
					}
					
					strValue = buffer.toString();
					bufreader.close();
					conn.disconnect();
				} catch (MalformedURLException e) {
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("result", "error_cilebus_result : " + e.toString());
					message.setData(bundle);
					handler.sendMessage(message);
					return;
				} catch (IOException e) {
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("result", "error_cilebus_result : " + e.toString());
					message.setData(bundle);
					handler.sendMessage(message);
					return;
				} finally {
					if(conn != null)
						conn.disconnect();
				}
				
				// naviApplication is checked only after the download, so the request is still made
				// when the Context constructor was not used.
				if(naviApplication == null) {
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("result", "error_cilebus_result");
					message.setData(bundle);
					handler.sendMessage(message);
					return;
				}
				
				ArrayList<POIItem> temp = naviApplication.getPoiSearchDataCileBus();
				temp.clear();
				
				JSONObject jAry = null;
				try {
					jAry = new JSONObject(strValue);
				} catch (JSONException e) {
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString("result", "error_cilebus_result : " + e.toString());
					message.setData(bundle);
					handler.sendMessage(message);
				}
				if(jAry != null) {
					// The object's key count sets the number of points. For 4 keys, i=0 reads
					// "start", i=1 "via1", i=2 "via2", and i=3 "end". A missing key such as "via1"
					// throws and ends the loop.
					for(int i=0; i<jAry.length(); i++) {
						POIItem poiItem = new POIItem();
						try {
							JSONObject pointJSONObject = null;
							if(i == 0)
								pointJSONObject = jAry.getJSONObject("start");
							else if(i == jAry.length() - 1)
								pointJSONObject = jAry.getJSONObject("end");
							else
								pointJSONObject = jAry.getJSONObject("via" + i);
							
							poiItem.noorLon = pointJSONObject.get("lon").toString();
							poiItem.noorLat = pointJSONObject.get("lat").toString();
							poiItem.frontLon = pointJSONObject.get("lon").toString();
							poiItem.frontLat = pointJSONObject.get("lat").toString();
							poiItem.name = pointJSONObject.get("addr").toString();
						} catch (JSONException e) {
							Message message = handler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putString("result", "error_cilebus_result : " + e.toString());
							message.setData(bundle);
							handler.sendMessage(message);
							// Returning here leaves the points already added in the shared list
							// and sends no success message.
							return;
						}
						poiItem.upperAddrName = "";
						poiItem.middleAddrName = "";
						poiItem.lowerAddrName = "";
						poiItem.detailAddrName = "";
						poiItem.m_nSectionGubun = 0;
						poiItem.m_nSearchGubun = 0;
						temp.add(poiItem);
					}
				}
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("result", "FME_SUCCESS_SEARCH_SUCCESS");
				message.setData(bundle);
				handler.sendMessage(message);
			}
		}
	}
}
