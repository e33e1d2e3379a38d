/*
 * Queries a remote place service for keyword searches and for the category list, filling the
 * application's shared POIItem and DtoCateInfo lists from the JSON replies. NostraLocationSearch
 * and getNostraCateList each record the caller's Handler and start a worker thread. Each thread
 * sends a GET and passes the response to its own ResponseHandler, which parses it on that thread.
 * Results and failures reach the caller only as Messages whose Bundle carries a "result" string,
 * and the failure key depends on where the failure happens. Both parsers need the static
 * application reference that the Context constructor sets.
 */
package biz.garvoza.newanavi.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.fminterface.FMInterface;
import biz.garvoza.navi.NaviDto.DtoCateInfo;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.POIItem;
import biz.garvoza.openapi.common.PathPointInfo;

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

public class AMapNostraSearchUtil {
	/**
	 * This is static, so the last keyword is shared by every instance, and each search writes it
	 * from index 0 of its input.
	 */
	public static String m_strLastSearchName;
	public static final String NOSTRA_KEY = "YOUR_NOSTRA_API_KEY";
	public static final String TAG = "AMAP";
	public static final String TAG_CLIENT = "client";
	public static final String TAG_SERVER = "server";

	public static final String TIMEOUT_RESULT = "timeout_result";

	/**
	 * Both request methods overwrite this, and each thread reads it only when sending, so a newer
	 * request redirects the replies of an older one that is still running.
	 */
	private Handler handler;
	private HttpClient httpClient;
	private NostraSearchThread searchThread;
	private NostraCategoryThread categoryThread;

	/**
	 * The accessors only store and return this value, and nothing in this class reads it to choose
	 * behaviour.
	 */
	private boolean saveRecent = false;
	public String stringData;

	private static Context appContext = null;
	private static ANaviApplication app = null;

	private ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
		private String defaultValue = "";

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			StringBuilder sb = new StringBuilder();
			try {
				InputStreamReader ri = new InputStreamReader(response
						.getEntity().getContent(), "UTF-8");
				BufferedReader br = new BufferedReader(ri);
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				String json = sb.toString();

				Log.d(TAG_SERVER, json);

				JSONObject jObject = new JSONObject(json);
				// getString throws when errorMessage is absent, which sends the reply to the catch
				// with FME_MESSAGE_SEARCH_ERROR.
				String error_message = jObject.getString("errorMessage");
				JSONArray jArray = jObject.getJSONArray("results");

				if (error_message == "null" && jArray != null) {
					if (app == null)
						return null;

					final ArrayList<POIItem> poiSearchDataNostra = app
							.getPoiSearchDataNostra();

					// The shared list is cleared before parsing, so a failure partway through
					// leaves only the items parsed so far.
					poiSearchDataNostra.clear();

					for (int i = 0; i < jArray.length(); i++) {
						final POIItem poiitem = new POIItem();

						String upperAddrName = jArray.getJSONObject(i)
								.getString("AdminLevel1_E")
								+ " "
								+ jArray.getJSONObject(i).getString(
										"AdminLevel2_E")
								+ " "
								+ jArray.getJSONObject(i).getString(
										"AdminLevel3_E")
								+ " "
								+ jArray.getJSONObject(i).getString(
										"AdminLevel4_E");
						String name = jArray.getJSONObject(i).getString(
								"Name_E");

						// LatLon is split at its first comma into latitude then longitude:
						// "13.75,100.50" gives noorLat "13.75" and noorLon "100.50". Without a
						// comma indexOf returns -1, substring throws, and the whole reply ends in
						// the catch.
						String sFrontXYcoord = jArray.getJSONObject(i)
								.getString("LatLon");
						int division = sFrontXYcoord.indexOf(",");
						String noorLat = sFrontXYcoord
								.substring(0, division);
						String noorLon = sFrontXYcoord
								.substring(division + 1);
						poiitem.noorLon = noorLon;
						poiitem.noorLat = noorLat;

						// LatLon_Route1 is split the same way into the front coordinates, which
						// are the ones the zero-distance fallback uses.
						String sNoorXYcoord = jArray.getJSONObject(i)
								.getString("LatLon_Route1");
						int division2 = sNoorXYcoord.indexOf(",");
						String frontLat = sNoorXYcoord.substring(0,
								division2);
						String frontLon = sNoorXYcoord
								.substring(division2 + 1);
						poiitem.frontLon = frontLon;
						poiitem.frontLat = frontLat;

						poiitem.name = name;
						poiitem.upperAddrName = upperAddrName;
						poiitem.middleAddrName = "";
						poiitem.lowerAddrName = "";
						poiitem.detailAddrName = "";
						poiitem.m_nSectionGubun = 0;
						poiitem.m_nSearchGubun = 0;
						double dist = jArray.getJSONObject(i).getDouble(
								"dist");

						// A dist of exactly 0.0 is replaced by a distance computed locally from
						// the front coordinates, longitude first. GetInstance is called before the
						// static distance call.
						if (dist == 0.0) {
							FMInterface.GetInstance();
							poiitem.nFromCurPosDist = FMInterface
									.FM_GetDistance_ForNostra(Double.valueOf(frontLon),
											Double.valueOf(frontLat));
						} else {
							// A positive value is scaled to metres, so 1.25 becomes 1250, while a
							// negative value only loses its fraction, so -2.7 stays -2.
							int distance_m = (int) dist;

							// the server reports kilometres
							if (Double.compare(dist, 0.0) > 0) {
								distance_m = (int) (dist * 1000.0);
							}
							poiitem.nFromCurPosDist = distance_m;
						}

						poiSearchDataNostra.add(poiitem);
					}

					Message m = handler.obtainMessage();
					Bundle b = new Bundle();
					// Service types 48 and 49 get success_nostra_result and every other type gets
					// FME_SUCCESS_SEARCH_SUCCESS, so the Handler must accept both keys.
					if (PathPointInfo.m_nServiceType == 48
							|| PathPointInfo.m_nServiceType == 49) {
						b.putString("result", "success_nostra_result");
					} else {
						b.putString("result", "FME_SUCCESS_SEARCH_SUCCESS");
					}
					m.setData(b);
					handler.sendMessage(m);
				} else {
					// On this branch the errorMessage text is read again, stored in stringData and
					// returned, and the Handler gets FME_MESSAGE_SEARCH_ERROR.
					error_message = jObject.getString("errorMessage");
					Message m = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("result", "FME_MESSAGE_SEARCH_ERROR");
					m.setData(b);
					handler.sendMessage(m);

					stringData = error_message;
					return (stringData);
				}

			} catch (Exception ex) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("result", "FME_MESSAGE_SEARCH_ERROR");
				m.setData(b);
				handler.sendMessage(m);

				stringData = "JSon >> \n" + ex.toString();
				return stringData;
			}

			return stringData = defaultValue;
		}
	};

	private ResponseHandler<String> categoryResponseHandler = new ResponseHandler<String>() {
		private String defaultValue = "";

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {

			StringBuilder sb = new StringBuilder();
			try {
				InputStreamReader ri = new InputStreamReader(response
						.getEntity().getContent(), "UTF-8");
				BufferedReader br = new BufferedReader(ri);
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				String json = sb.toString();

				Log.d(TAG_SERVER, json);

				// The category reply must be a top-level JSON array; an object or a malformed body
				// throws and reports error_nostra_result.
				JSONArray jArray = new JSONArray(json);

				if (app == null)
					return null;

				final ArrayList<DtoCateInfo> nostraCategoryItem = app
						.getNostraCategoryItem();
				// The list is cleared before parsing, so a failure midway leaves a partial
				// category list.
				nostraCategoryItem.clear();

				for (int i = 0; i < jArray.length(); i++) {

					final DtoCateInfo dtoCateInfo = new DtoCateInfo();

					// Each entry needs nId, defName and locName, and a missing key aborts the rest
					// of the list.
					String id = jArray.getJSONObject(i).getString("nId");
					String name = jArray.getJSONObject(i).getString(
							"defName");
					String localName = jArray.getJSONObject(i)
							.getString("locName");

					dtoCateInfo.strId = id;
					dtoCateInfo.strName = name;
					dtoCateInfo.strLocName = localName;

					nostraCategoryItem.add(dtoCateInfo);
				}

				Message m = handler.obtainMessage();
				Bundle b = new Bundle();

				b.putString("result", "success_nostra_result");
				m.setData(b);
				handler.sendMessage(m);

			} catch (Exception ex) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("result", "error_nostra_result");
				m.setData(b);
				handler.sendMessage(m);

				stringData = "JSon >> \n" + ex.toString();
				return stringData;
			}

			return stringData = defaultValue;
		}
	};

	public static void CreateInstance(Context ctx) {
		if (appContext == null) {
			appContext = ctx;
		}
	}

	/**
	 * Expects searchVal in a fixed order: keyword, country, lon, lat, then an optional catCode. At
	 * least four entries are required because lat and lon are parsed before the loop, and a
	 * non-numeric value throws on the caller's thread.
	 */
	public void NostraLocationSearch(Handler handler, ArrayList<String> searchVal) {
		this.handler = handler; // 응답 메시지를 전달할 핸들러 등록

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("key", NOSTRA_KEY));

		// When the given position passes isKoreaArea, entries 2 and 3 of the caller's own list are
		// overwritten with fixed coordinates, so the caller sees the change.
		if (AMapPositionManager.isKoreaArea(Double.parseDouble(searchVal
				.get(3)), Double.parseDouble(searchVal.get(2)))) {
			searchVal.set(2, "100.555520"); // 태국이동한 위치
			searchVal.set(3, "13.771316"); // 태국이동한 위치
		}

		// key is not reset for each index, so any entry after index 4 is sent again under the name
		// catCode.
		String key = "";
		for (int i = 0; i < searchVal.size(); i++) {
			switch (i) {
			case 0:
				m_strLastSearchName = searchVal.get(i);
				key = "keyword";
				break;
			case 1:
				key = "country";
				break;
			case 2:
				key = "lon";
				break;
			case 3:
				key = "lat";
				break;
			case 4:
				key = "catCode";
				break;
			}

			params.add(new BasicNameValuePair(key, searchVal.get(i)));

		}
		// The NOSTRA_KEY pair was added first, so it leads the query string.
		searchThread = new NostraSearchThread(params.toArray(new BasicNameValuePair[params.size()]));
		searchThread.start();

	}

	public String getLastSearchText() {
		return m_strLastSearchName;
	}

	public void getNostraCateList(Handler handler) {
		this.handler = handler; // 응답 메시지를 전달할 핸들러 등록
		categoryThread = new NostraCategoryThread();
		categoryThread.start();
	}

	public boolean getSaverecent() {
		return saveRecent;
	}

	public void setLastSearchText(String strLastSearchName) {
		m_strLastSearchName = strLastSearchName;
	}

	public void setSaverecent(boolean save) {
		saveRecent = save;
	}

	/**
	 * Values are URL-encoded as UTF-8, with spaces as %20. For example, keyword "big c" gives
	 * keyword=big%20c.
	 */
	private String buildQuery(NameValuePair[] nvps) {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < nvps.length; i++) {
			String value = encodeValue(nvps[i].getValue());
			q.append(nvps[i].getName());
			q.append('=');
			// Spaces remain only when encodeValue fell back to the raw value, and they are then
			// written as %20.
			if (value.contains(" ")) {
				value = value.replace(" ", "%20");
				q.append(value);
			} else {
				q.append(value);
			}
			if (i + 1 < nvps.length)
				q.append('&');
		}
		return q.toString();
	}

	/**
	 * URLEncoder writes a space as '+' and a literal '+' as %2B, so replacing '+' touches only
	 * spaces: "a+b c" gives "a%2Bb+c" and then "a%2Bb%20c". If the charset is unsupported, the
	 * value is returned unencoded.
	 */
	private static String encodeValue(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public AMapNostraSearchUtil() {

	}

	/**
	 * Sets the static references for every instance; an instance made with the no-argument
	 * constructor relies on an earlier call of this one.
	 */
	public AMapNostraSearchUtil(Context ctx) {
		appContext = ctx;
		app = (ANaviApplication) ctx.getApplicationContext();
	}

	private class NostraSearchThread extends Thread {
		private String query;
		private String baseUrl;

		public NostraSearchThread(NameValuePair[] nvps) {
			// The base URL is joined to the query with nothing in between, so any separator must
			// already end the configured URL.
			this.baseUrl = FatosBuildConfig.getFatos_Nostra_Uri();
			this.query = buildQuery(nvps);
		}

		@Override
		public void run() {
			final HttpClient httpClient = new DefaultHttpClient();

			try {
				HttpGet get = new HttpGet();
				get.setURI(new URI(baseUrl + query));
				// the query carries the API key, so only the base URL is logged
				Log.i(TAG_CLIENT, baseUrl);

				HttpParams params = httpClient.getParams();
				params.setParameter("http.protocol.version",
						HttpVersion.HTTP_1_1);
				// Allows 5 s to connect and 10 s between reads. A read timeout is not a
				// ConnectTimeoutException, so it is reported as error_nostra_result.
				HttpConnectionParams.setConnectionTimeout(params, 5000);
				HttpConnectionParams.setSoTimeout(params, 10000);

				// Parsing runs on this worker thread through responseHandler, so the shared list
				// is updated off the Handler's thread.
				httpClient.execute(get, responseHandler);

			} catch (ConnectTimeoutException ex) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();

				b.putString("result", TIMEOUT_RESULT);
				// 에러 코드 및 타입 정보 전달
				m.setData(b);
				handler.sendMessage(m);

				stringData = ex.toString();
			} catch (Exception ex) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();
				// Transport failures of a search send error_nostra_result, while parse failures
				// inside responseHandler send FME_MESSAGE_SEARCH_ERROR.
				b.putString("result", "error_nostra_result");
				m.setData(b);
				handler.sendMessage(m);

				stringData = ex.toString();

			} finally {
				// Each request owns a fresh client, and shutting down its connection manager here
				// releases that client on every path.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

	private class NostraCategoryThread extends Thread {
		private String url;

		public NostraCategoryThread() {
			// The category URL is taken whole from configuration, and no key or query is added to
			// it.
			this.url = FatosBuildConfig.getFatos_Nostra_Cate_Uri();
		}

		@Override
		public void run() {
			final HttpClient httpClient = new DefaultHttpClient();

			try {
				HttpGet get = new HttpGet();
				get.setURI(new URI(url));
				Log.i(TAG_CLIENT, url);

				HttpParams params = httpClient.getParams();
				params.setParameter("http.protocol.version",
						HttpVersion.HTTP_1_1);
				// These limits are shorter than the search's: 1 s to connect and 3 s between
				// reads.
				HttpConnectionParams.setConnectionTimeout(params, 1000);
				HttpConnectionParams.setSoTimeout(params, 3000);

				httpClient.execute(get, categoryResponseHandler);

			} catch (ConnectTimeoutException ex) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();

				b.putString("result", TIMEOUT_RESULT);
				// 에러 코드 및 타입 정보 전달
				m.setData(b);
				handler.sendMessage(m);

				stringData = ex.toString();
			} catch (Exception ex) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();
				// Failures here send FME_MESSAGE_SEARCH_ERROR, while parse failures inside
				// categoryResponseHandler send error_nostra_result, so the Handler must treat both
				// as category errors.
				b.putString("result", "FME_MESSAGE_SEARCH_ERROR");
				m.setData(b);
				handler.sendMessage(m);

				stringData = ex.toString();

			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
