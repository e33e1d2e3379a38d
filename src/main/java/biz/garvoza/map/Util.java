/*
 * Runs a Google Places text search on a background thread and reports the outcome to the caller's
 * Handler as a Bundle whose RESULT entry is one of the four result strings. CreateInstance stores
 * the API key statically and must run before requestMapSearch. requestMapSearch stores the Handler
 * and a response parser in fields, builds the URL-encoded query and starts a RequestThread. The
 * thread sends the GET with short timeouts and passes the body to that parser, which flattens each
 * result into name, latitude and longitude strings.
 */
package biz.garvoza.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class Util {
	private RequestThread requestThread;
	private Handler handler;
	private ResponseHandler<String> responseHandler;
	private HttpClient httpClient;
	public static final int GMAP_VIEW_NORTHUP = 0;
	public static final int GMAP_VIEW_ROTATE = 1;
	public static final int GMAP_VIEW_BIRD = 2;

	public static final String SUCCESS_RESULT = "success_result";
	public static final String TIMEOUT_RESULT = "timeout_result";
	public static final String ERROR_RESULT = "error_result";
	public static final String FAIL_MAP_RESULT = "fail_map_result";
	
	public static final String RESULT		= "result";
	public static final String TAG_SERVER	= "server";
	public static final String TAG_CLIENT	= "client";
	
	private static String apiKey;
	
	/**
	 * Only the key is stored, and the context is unused. The key is read each time a query is
	 * built, so a later call affects later requests.
	 */
	public static void CreateInstance(Context context, String key) {
		apiKey = key;
	}

	/**
	 * Each call overwrites the handler and responseHandler fields, which the newly started thread
	 * reads when it runs.
	 */
	public void requestMapSearch(Handler h, String searchWd, String curLatlng) {
		handler = h;
		responseHandler = new ResponseHandler<String>() {
			// Stays null on success, so handleResponse returns null then and a diagnostic string
			// otherwise. The thread ignores the value returned by execute.
			private String result;

			public String handleResponse(HttpResponse response)
					throws ClientProtocolException, IOException {

				StringBuilder jsonString = new StringBuilder();
				try {

					// The whole body is read line by line as UTF-8 before parsing, with a newline
					// appended after each line.
					BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
					String temp = "";

					while ((temp = in.readLine()) != null) {
						jsonString.append(temp + "\n");
					}

					in.close();
					Log.d("mgl_log", jsonString.toString());
					Log.d(Util.TAG_SERVER, jsonString.toString());
					JSONObject json = new JSONObject(jsonString.toString());

					// getJSONArray throws when "results" is absent, which ends in the catch below
					// as ERROR_RESULT. A missing status counts as OK, and ZERO_RESULTS succeeds
					// with an empty list, while any other status yields FAIL_MAP_RESULT with no
					// list.
					JSONArray array = json.getJSONArray("results");
					String status = json.optString("status", "OK");
					if(array != null && ("OK".equals(status) || "ZERO_RESULTS".equals(status))){
						ArrayList<String> searchList = new ArrayList<String>();
						
						// searchList holds three strings per result, in the order name, lat, lng,
						// so two results give six entries. A result lacking formatted_address,
						// name or geometry.location throws, and the whole search then reports
						// ERROR_RESULT.
						for(int i = 0;i < array.length();i ++){
							String addr = array.getJSONObject(i).getString("formatted_address");
							String name = array.getJSONObject(i).getString("name");
							String lat =  array.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lat");
							String lng =  array.getJSONObject(i).getJSONObject("geometry").getJSONObject("location").getString("lng");
							searchList.add(name);
							searchList.add(lat);
							searchList.add(lng);
						}

						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString(Util.RESULT, SUCCESS_RESULT);
						b.putStringArrayList("searchList", searchList);
						msg.setData(b);
						handler.sendMessage(msg);
					}else{
						Message msg = handler.obtainMessage();
						Bundle b = new Bundle();
						b.putString(Util.RESULT, FAIL_MAP_RESULT);
						msg.setData(b);
						handler.sendMessage(msg);
						result = "JSon >> \n"+jsonString.toString();
					}
				} catch (Exception e) {
					// Read and parse errors are reported here and not rethrown, so the thread's
					// own catch blocks only see connection and request failures.
					Message msg = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString(Util.RESULT, ERROR_RESULT);
					msg.setData(b);
					handler.sendMessage(msg);
				
					result = "JSon >> \n"+e.toString();
				}

				return result;
			}
		};

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("query", searchWd));
		// location and the fixed radius are sent only when curLatlng is non-null.
		if(curLatlng != null){
			nameValuePairs.add(new BasicNameValuePair("location", curLatlng));
			nameValuePairs.add(new BasicNameValuePair("radius", "50000"));
		}
		nameValuePairs.add(new BasicNameValuePair("language", "en"));
		nameValuePairs.add(new BasicNameValuePair("key", apiKey));
		// The query string is built here on the calling thread, inside the RequestThread
		// constructor.
		requestThread = new RequestThread(nameValuePairs.toArray(new BasicNameValuePair[nameValuePairs.size()]));
		requestThread.start();
	}
	
	/**
	 * Each run creates a fresh DefaultHttpClient, kept in the shared httpClient field, and its
	 * finally block shuts the connection manager down whether the request succeeds or fails.
	 */
	private class RequestThread extends Thread {
		private String url;

		public RequestThread(NameValuePair[] params) {
			url = buildQuery(params);
		}

		public void run() {
			httpClient = new DefaultHttpClient();
			
			try{
				HttpGet httpGet = new HttpGet();
				httpGet.setURI(new URI("https://maps.googleapis.com/maps/api/place/textsearch/json?"+url));
				// the API key is masked in the log
				Log.i(Util.TAG_CLIENT, "https://maps.googleapis.com/maps/api/place/textsearch/json?"+url.replaceAll("(^|&)key=[^&]*", "$1key=***"));
				HttpParams params = httpClient.getParams();
				
				params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				// Connecting may take up to 1000 ms and each socket read up to 3000 ms. Only a
				// connect timeout maps to TIMEOUT_RESULT; a read timeout is not a
				// ConnectTimeoutException, so it is reported as ERROR_RESULT.
				HttpConnectionParams.setConnectionTimeout(params, 1000);
				HttpConnectionParams.setSoTimeout(params, 3000);
				httpClient.execute(httpGet, responseHandler);
			}catch (ConnectTimeoutException ce) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString(Util.RESULT, TIMEOUT_RESULT);
				msg.setData(b);
				handler.sendMessage(msg);	
			} catch (Exception e) {
				Message msg = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString(Util.RESULT, ERROR_RESULT);
				msg.setData(b);
				handler.sendMessage(msg);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}

		}
	}

	/**
	 * Joins name=value pairs with '&', URL-encoding each value as UTF-8 but not the names. For
	 * example, query "coffee shop" with language en gives query=coffee+shop&language=en. The catch
	 * branch only replaces spaces with '+'.
	 */
	private String buildQuery(NameValuePair[] params) {
		StringBuilder encodedParams = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			encodedParams.append(params[i].getName()).append('=');
			try {
				encodedParams.append(URLEncoder.encode(params[i].getValue(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				encodedParams.append(params[i].getValue().replace(" ", "+"));
			}
			// No '&' follows the last pair, so a single parameter yields a plain name=value.
			if (i < params.length - 1)
				encodedParams.append('&');
		}

		return encodedParams.toString();
	}
}
