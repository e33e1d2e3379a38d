/*
 * Runs a keyword place search against a remote endpoint and turns the JSON reply into POIItem
 * entries in the application's shared Naver result list. requestMapSearch records the caller's
 * Handler, builds the query and starts a NaverSearchThread. The thread sends the GET and hands the
 * response to responseHandler, which parses it on that background thread. Every outcome reaches
 * the caller only as a Message whose Bundle holds a "result" string, so callers watch the Handler
 * rather than a return value. Parsing needs the static application reference that the Context
 * constructor sets.
 */
package biz.garvoza.newanavi.manager;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.GeoPoint;
import biz.garvoza.openapi.common.GeoTrans;
import biz.garvoza.openapi.common.POIItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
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

public class AMapNaverSearchUtil {
	public static String m_strLastSearchName;
	/**
	 * Holds the last outcome text, written from the worker thread: an exception string, the "JSon
	 * >>" error form, or an empty string after a successful parse.
	 */
	public String stringData;

	public static final String RESULT = "result";

	public static final String TAG = "AMap";

	/**
	 * Each requestMapSearch call replaces this, and the worker and response handler read it only
	 * when they send, so overlapping requests report to the most recent Handler.
	 */
	private Handler handler;
	private HttpClient httpClient;
	private NaverSearchThread searchThread;

	/**
	 * These are static, so one Context constructor call sets them for every instance, while
	 * CreateInstance sets only appContext and only when it is still unset.
	 */
	private static Context appContext = null;
	private static ANaviApplication app = null;

	private ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
		private String defaultValue = "";

		@Override
		public String handleResponse(HttpResponse response)
				throws ClientProtocolException, IOException {
			StringBuilder sb = new StringBuilder();
			try {
				GeoPoint posWGS84UTM1k;
				posWGS84UTM1k = new GeoPoint();
				InputStreamReader ri = new InputStreamReader(response
						.getEntity().getContent(), "UTF-8");
				BufferedReader br = new BufferedReader(ri);
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				String json = sb.toString();

				Log.d(TAG, json);

				JSONObject jObject = new JSONObject(json);

				// getString and getJSONArray throw when a key is missing, which lands in the catch
				// and reports error_naver_result.
				String total = jObject.getString("total");
				JSONArray jArray = jObject.getJSONArray("items");

				// A total of zero or below counts as no match. Reading error_message throws if
				// that key is absent, but both the catch and this branch send error_naver_result.
				if (Integer.parseInt(total) <= 0 || jArray == null) {
					jObject.getString("error_message");

					Message m = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("result", "error_naver_result");
					m.setData(b);
					handler.sendMessage(m);

					return (stringData);
				} else {

					// Without the application reference the method returns before touching the
					// list, and no Message reaches the Handler.
					if (app == null)
						return null;

					final ArrayList<POIItem> poiSearchDataNaver = app
							.getPoiSearchDataNaver();

					// The list is shared through the application, so it is cleared and refilled
					// under its lock, and readers that lock the same list see it only before or
					// after the refill.
					synchronized (poiSearchDataNaver) {
					poiSearchDataNaver.clear();
					for (int i = 0; i < jArray.length(); i++) {

						final POIItem poiitem = new POIItem();

						String addr = jArray.getJSONObject(i).getString(
								"address");
						String title = jArray.getJSONObject(i)
								.getString("title");
						String sXcoord = jArray.getJSONObject(i).getString(
								"mapx");
						String sYcoord = jArray.getJSONObject(i).getString(
								"mapy");

						// The single posWGS84UTM1k point is reused: setXY overwrites it for each
						// item before conversion, and the converted X and Y become longitude and
						// latitude.
						posWGS84UTM1k.setXY(Double.valueOf(sXcoord),
								Double.valueOf(sYcoord));

						GeoPoint pointXY80 = GeoTrans.convert(
								1, 0,
								posWGS84UTM1k);

						String frontLon = Double.toString(pointXY80.getX());
						String frontLat = Double.toString(pointXY80.getY());

						poiitem.frontLon = frontLon;
						poiitem.frontLat = frontLat;
						poiitem.name = app.RemoveHTMLTag(title);
						poiitem.upperAddrName = addr;
						poiitem.middleAddrName = "";
						poiitem.lowerAddrName = "";
						poiitem.detailAddrName = "";
						poiitem.m_nSectionGubun = 0;
						poiitem.m_nSearchGubun = 0;

						// The distance runs from the current position held by AMapPositionManager
						// to the converted point, is computed by the native map routine, and is
						// stored as an int.
						double posStart[] = new double[2];
						double posEnd[] = new double[2];
						posStart[0] = AMapPositionManager.getCurrentLonX();
						posStart[1] = AMapPositionManager.getCurrentLatY();
						posEnd[0] = Double.valueOf(poiitem.frontLon);
						posEnd[1] = Double.valueOf(poiitem.frontLat);
						int dist = NativeNavi.nativeMapGetDist(posStart, posEnd);
						
						poiitem.nFromCurPosDist = dist;
						
						poiSearchDataNaver.add(poiitem);
					}
					}

					// Success is sent only after the lock is released, so the Handler hears of it
					// once the list has been fully rebuilt.
					Message m = handler.obtainMessage();
					Bundle b = new Bundle();
					b.putString("result", "success_naver_result");
					m.setData(b);
					handler.sendMessage(m);
				}

			} catch (Exception ex) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString("result", "error_naver_result");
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
	 * Returns the distance in metres from Location.distanceTo, widened from float. Note that
	 * latitude comes before longitude in the parameters.
	 */
	public static double distance(double fromLat, double fromLon,
			double toLat, double toLon) {
		Location locationA = new Location("point A");
		locationA.setLatitude(fromLat);
		locationA.setLongitude(fromLon);

		Location locationB = new Location("point B");
		locationB.setLatitude(toLat);
		locationB.setLongitude(toLon);

		double distance = locationA.distanceTo(locationB);

		return distance;
	}

	public void requestMapSearch(Handler handler, String searchval) {

		this.handler = handler; // 응답 메시지를 전달할 핸들러 등록

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("query", searchval));
		// These paging and sort values are fixed and sent with every search.
		params.add(new BasicNameValuePair("display", "30"));
		params.add(new BasicNameValuePair("start", "1"));
		params.add(new BasicNameValuePair("sort", "sim"));

		searchThread = new NaverSearchThread(params.toArray(new BasicNameValuePair[params.size()]));
		searchThread.start();
	}

	/**
	 * Values are percent-encoded, with spaces as '+'. For example, "a b" gives
	 * query=a+b&display=30&start=1&sort=sim.
	 */
	private String buildQuery(NameValuePair[] nvps) {
		StringBuilder q = new StringBuilder();
		for (int i = 0; i < nvps.length; i++) {
			q.append(nvps[i].getName());
			q.append('=');
			// Passing " " as the allowed set keeps spaces out of percent-encoding so replace can
			// turn them into '+'. A literal '+' is already encoded as %2B, so it cannot be
			// mistaken for a space.
			q.append(Uri.encode(nvps[i].getValue(), " ").replace(" ", "+"));
			if (i + 1 < nvps.length)
				q.append('&');
		}
		return q.toString();
	}

	public AMapNaverSearchUtil() {

	}

	/**
	 * Overwrites both static references for all instances, whatever values they held before.
	 */
	public AMapNaverSearchUtil(Context ctx) {
		appContext = ctx;
		app = (ANaviApplication) ctx.getApplicationContext();
	}

	private class NaverSearchThread extends Thread {
		private String query;
		private String baseUrl;

		public NaverSearchThread(NameValuePair[] nvps) {			
			// The base URL and query are fixed when the thread is built, so a later configuration
			// change does not affect a pending request.
			this.baseUrl = FatosBuildConfig.getFatos_Uri();
			this.query = buildQuery(nvps);
		}

		@Override
		public void run() {
			HttpClient httpClient = new DefaultHttpClient();

			try {
				HttpGet get = new HttpGet();
				get.setURI(new URI(baseUrl + "/fatosPoiN.php?" + query));
				Log.i(TAG, baseUrl + "/fatosPoiN.php?" + query);

				HttpParams params = httpClient.getParams();
				params.setParameter("http.protocol.version",
						HttpVersion.HTTP_1_1);
				// Allows 1 s to connect and 3 s between reads. Only the connect timeout maps to
				// timeout_result, and a read timeout falls to the general catch as
				// error_naver_result.
				HttpConnectionParams.setConnectionTimeout(params, 1000);
				HttpConnectionParams.setSoTimeout(params, 3000);

				// execute passes the response to responseHandler on this thread, so parsing and
				// list updates also run off the Handler's thread.
				httpClient.execute(get, responseHandler);

			} catch (ConnectTimeoutException ex) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();

				b.putString(RESULT, "timeout_result");
				// 에러 코드 및 타입 정보 전달
				m.setData(b);
				handler.sendMessage(m);

				stringData = ex.toString();
			} catch (Exception ex) {
				Message m = handler.obtainMessage();
				Bundle b = new Bundle();
				b.putString(RESULT, "error_naver_result");
				m.setData(b);
				handler.sendMessage(m);

				stringData = ex.toString();

			} finally {
				// Each request builds a new client, and shutting down its connection manager
				// releases that client's connections on every path.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}

}
