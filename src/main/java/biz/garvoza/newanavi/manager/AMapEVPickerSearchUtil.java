/*
 * Queries an EV charging-station service on a background thread, decodes a length-prefixed
 * protobuf reply into the application's shared station list, and reports the outcome to a Handler
 * under the "result" key. requestMapSearch builds the query, stores the Handler and starts an
 * EvSearchThread. The thread sends an HTTP GET and hands the reply to responseHandler, which
 * parses four sections in order: a 4-byte length, a request header, a response header and a
 * response body. Each header's body size gives the length of the next section. The static helpers
 * distance and getAddress are independent of the search and rely on the static context and
 * naviApplication, which the Context constructor sets.
 */
package biz.garvoza.newanavi.manager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.navi.NativeNavi;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.evsearch.FatosEVProtos;
import biz.garvoza.newanavi.list.evSearchDataItemDetailList;

import com.google.protobuf.CodedInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
import org.apache.http.util.EntityUtils;

public class AMapEVPickerSearchUtil {
	public static final String TAG = "AMap";
	/**
	 * Static, so it is set by whichever instance was last built with a Context. getAddress and
	 * responseHandler both dereference it.
	 */
	private static ANaviApplication naviApplication;
	private Handler handler;

	private HttpClient httpClient;
	public String stringData;

	private static Context context;
	public static String API_KEY;

	public static final String RESULT = "result";

	public static String m_strLastSearchName;

	private boolean saveRecent = false;

	private EvSearchThread searchThread;

	public AMapEVPickerSearchUtil() {
	}

	/**
	 * Fills the static context only once, and never sets naviApplication. getAddress still needs
	 * the Context constructor to have run.
	 */
	public static void CreateInstance(Context con) {
		if (context == null) {
			context = con;
		}
	}

	/**
	 * 두지점 사이의 거리를 구한다
	 */
	public static double distance(double myLat, double myLon, double lat, double lon) {
		// Uses Location.distanceTo, which returns metres as a float; the value is widened to
		// double. The provider names only label the two Location objects.
		Location myPosLocation = new Location("point A");
		myPosLocation.setLatitude(myLat);
		myPosLocation.setLongitude(myLon);

		Location dinnerLocation = new Location("point B");
		dinnerLocation.setLatitude(lat);
		dinnerLocation.setLongitude(lon);

		return myPosLocation.distanceTo(dinnerLocation);
	}

	/**
	 * 주어진 위도 경도에 대한 주소 조회
	 *
	 * @return 주소
	 */
	public static String getAddress(double lat, double lon) {
		// Returns null when the network check reports 0. The two failure cases differ: no network
		// gives null, while a geocoder error or no match gives an empty string.
		if (AMapUtil.checkNetworkStatus(context, false) == 0) {
			return null;
		}
		String strAddress = "";

		// Uses the application's locale, so address parts come back in that language.
		Geocoder gc = new Geocoder(context, naviApplication.getFatosLocale());
		List<Address> lstAddress;
		try {
			lstAddress = gc.getFromLocation(lat, lon, 1);
			StringBuilder sb = new StringBuilder();
			if (lstAddress != null && lstAddress.size() > 0) {
				boolean addWhiteSpace = false;

				Address address = lstAddress.get(0);
				// Joins the admin area, locality, sub-locality and thoroughfare with single
				// spaces, skipping null or empty parts. For example, admin "A", locality null,
				// sub-locality "B" and thoroughfare "C" give "A B C" with no double space.
				if (address.getAdminArea() != null && !address.getAdminArea().equals("")) {
					sb.append(address.getAdminArea());
					addWhiteSpace = true;
				}

				if (address.getLocality() != null && !address.getLocality().equals("")) {
					if (addWhiteSpace)
						sb.append(" ");
					sb.append(address.getLocality());
					addWhiteSpace = true;
				}

				if (address.getSubLocality() != null && !address.getSubLocality().equals("")) {
					if (addWhiteSpace)
						sb.append(" ");
					sb.append(address.getSubLocality());
					addWhiteSpace = true;
				}

				if (address.getThoroughfare() != null && !address.getThoroughfare().equals("")) {
					if (addWhiteSpace)
						sb.append(" ");
					sb.append(address.getThoroughfare());
				}

				strAddress = sb.toString();
			}
		} catch (IOException e) {

		}

		// An IOException from the geocoder is swallowed, and whatever strAddress holds is
		// returned, which is the empty string.
		return strAddress;
	}

	/**
	 * 최근 검색어 가져오기
	 */
	public String getLastSearchText() {
		return m_strLastSearchName;
	}

	public boolean getSaverecent() {
		return saveRecent;
	}

	/**
	 * lon and lat are sent as integer strings in the order long, lat, id. The Handler must be
	 * stored before the thread starts, because both the thread and responseHandler send messages
	 * to it.
	 */
	public void requestMapSearch(Handler h, String contentSearch, int lon, int lat) {
		handler = h;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair ("long", Integer.toString(lon)));
		params.add(new BasicNameValuePair ("lat", Integer.toString(lat)));
		params.add(new BasicNameValuePair ("id", contentSearch));

		searchThread = new EvSearchThread(params.toArray(new BasicNameValuePair[params.size()]));
		searchThread.start();
	}

	/**
	 * 최근 검색어 셋팅하기
	 */
	public void setLastSearchText(String lastSearchText) {
		m_strLastSearchName = lastSearchText;
	}

	public void setSaverecent(boolean saverecent) {
		saveRecent = saverecent;
	}

	// you must run this method on a separate thread
	private ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
		// Never reassigned, so a successful parse returns the empty string and stores it in
		// stringData.
		private String result = "";

		@Override
		public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			try {
				// Entities of unknown length report -1 and, like empty ones, take the error branch
				// without being read.
				if (response.getEntity().getContentLength() > 0) {

					byte[] bufResponse = EntityUtils.toByteArray(response.getEntity());
					int responseLength = bufResponse.length;

					if(bufResponse != null && responseLength>0) {
						// stream: 1. ReqHeader length, 2. ReqHeader, 3. ResHeader, 4. ResBody
						ByteArrayInputStream bufDataInput = new ByteArrayInputStream(bufResponse);

						int nStringLength = 0;
						int pos = 0;
						// 1. ReqHeader size
						byte[] bufReqHeaderLen = new byte[4];
						// The first 4 bytes give the request-header length. They are converted by
						// AMapUtil.byteArrayToInt, and pos tracks the absolute offset of the next
						// section.
						nStringLength = bufDataInput.read(bufReqHeaderLen,0,4);
						pos = nStringLength;
						nStringLength = AMapUtil.byteArrayToInt(bufReqHeaderLen);

						// 2. ReqHeader
						checkSectionLength(nStringLength, responseLength - pos);
						byte[] bufReqHeader = new byte[nStringLength];
						// ByteArrayInputStream.reset goes back to offset 0 because no mark is set,
						// and skip(pos) moves to the section start. For a 100-byte reply with a
						// prefix of 10, pos becomes 4, the request header takes bytes 4 to 13, and
						// pos becomes 14.
						bufDataInput.reset();
						bufDataInput.skip(pos);
						nStringLength = bufDataInput.read(bufReqHeader,0,nStringLength);
						pos = pos + nStringLength;
						FatosEVProtos.REQ_HEADER_EV reqHeader = FatosEVProtos.REQ_HEADER_EV.parseFrom(CodedInputStream.newInstance(bufReqHeader));
						// The request header's body size is used as the length of the response
						// header, not of the request body. checkSectionLength rejects a negative
						// size or one longer than the bytes left.
						nStringLength = reqHeader.getBodysize();

						// 3. ResHeader
						checkSectionLength(nStringLength, responseLength - pos);
						byte[] bufResHeader = new byte[nStringLength];
						bufDataInput.reset();
						bufDataInput.skip(pos);
						nStringLength = bufDataInput.read(bufResHeader,0,nStringLength);
						pos = pos + nStringLength;
						FatosEVProtos.RES_HEADER_EV resHeader = FatosEVProtos.RES_HEADER_EV.parseFrom(CodedInputStream.newInstance(bufResHeader));
						// The response header's body size gives the length of the final section,
						// which is checked against the bytes that remain after the two headers.
						nStringLength = resHeader.getBodysize();

						// 4. ResBody
						checkSectionLength(nStringLength, responseLength - pos);
						byte[] bufResBody = new byte[nStringLength];
						bufDataInput.reset();
						bufDataInput.skip(pos);
						nStringLength = bufDataInput.read(bufResBody,0,nStringLength);

						// Any protobuf or length error throws out of this try block into the catch
						// below, so a malformed reply reaches the handler as error_evware_result.
						FatosEVProtos.RES_BODY_EV_SCH resBody = FatosEVProtos.RES_BODY_EV_SCH.parseFrom(CodedInputStream.newInstance(bufResBody));
						// 변환.
						ArrayList<evSearchDataItemDetailList> temp = naviApplication.getEVWareSearchData();
						// Cleared only after all three sections parse, so a framing error leaves
						// the previous contents in place.
						temp.clear();
						double nativeCoord[] = new double[2];
						for(int j=0;j<resBody.getStationCount();j++) {
							evSearchDataItemDetailList item = new evSearchDataItemDetailList();
							FatosEVProtos.CHARGESTATION station = resBody.getStation(j);

							item.setID(station.getId());
							item.setName(station.getName());
							item.setSvcID(station.getSvcid());
							item.setSvcName(station.getSvcname());
							item.setAddrDoro(station.getAddrDoro());
							item.setAddrJibun(station.getAddrJibun());
							// The output array is zeroed before each native call, so a station the
							// call does not write shows 0 rather than the previous station's
							// coordinates.
							nativeCoord[0] = 0; nativeCoord[1] = 0;
							// Index 0 of the converted pair goes to CoordX and index 1 to CoordY.
							NativeNavi.nativeConvWorldtoWGS84(station.getCoord().getX(),station.getCoord().getY(), nativeCoord);
							item.setCoordX(Double.toString(nativeCoord[0]));
							item.setCoordY(Double.toString(nativeCoord[1]));
							item.setChformat(station.getChformatValue());
							item.setChtype(station.getChtypeValue());
							item.setCurrentstate(station.getCurrentstateValue());
							item.setOpentime(station.getOpentime());
							item.setElapsetime(station.getElapsetime());
							item.setCostType(station.getCosttype());
							item.setDetailInfo(station.getDetailinfo());
							item.setFastCnt(station.getFastcnt());
							item.setSlowCnt(station.getSlowcnt());
							item.setMixCnt(station.getMixcnt());
							item.setConcentCnt(station.getConcentcnt());
							item.setFChargingCnt(station.getFchargingcnt());
							item.setSChargingCnt(station.getSchargingcnt());
							item.setDistance(station.getDistance());

							// The display name is built as name(service name); for example, "A"
							// and "B" give "A(B)".
							String strGoalPosName = station.getName() + "(" + station.getSvcname() + ")";
							item.setGoalPosName(strGoalPosName);
							item.setAddrName(station.getAddrJibun());

							temp.add(item);
						}
					}
					// success
					Message message = handler.obtainMessage();
					// The success message is sent even when the byte array is empty and no
					// stations were added.
					Bundle bundle = new Bundle();
					bundle.putString(RESULT, "success_evware_result");
					message.setData(bundle);
					handler.sendMessage(message);
				} else {
					Message message = handler.obtainMessage();
					Bundle bundle = new Bundle();
					bundle.putString(RESULT, "error_evware_result");
					message.setData(bundle);
					handler.sendMessage(message);
					return stringData;
				}
			} catch (Exception e) {
				// stringData gets a prefixed exception description, which is also what the handler
				// returns in this case.
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString(RESULT, "error_evware_result");
				message.setData(bundle);
				handler.sendMessage(message);
				stringData = "evware >> " + "\n" + e.toString();
				return stringData;
			}
			stringData = result;
			return result;
		}
	};

	public AMapEVPickerSearchUtil(Context arg0) {
		context = arg0;
		naviApplication = (ANaviApplication) context.getApplicationContext();
	}

	/**
	 * Used before each section allocation, so a corrupt length cannot make a negative-size or
	 * oversized buffer or read past the reply.
	 */
	private static void checkSectionLength(int length, int available) throws IOException {
		if (length < 0 || length > available) {
			throw new IOException("invalid section length: " + length);
		}
	}

	private String toQueryString(NameValuePair[] params) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			// Only spaces are changed, to '+'. Other characters pass through as they are, so "a b"
			// gives "a+b" and pairs are joined with '&', as in "long=1&lat=2&id=a+b".
			builder.append(params[i].getName()).append('=').append(params[i].getValue().replace(" ", "+"));
			if ((i + 1) < params.length)
				builder.append('&');
		}
		return builder.toString();
	}

	private class EvSearchThread extends Thread {
		/**
		 * Read when the thread is built, so each request uses the URI configured at that moment.
		 */
		private String baseUrl = FatosBuildConfig.getFatos_Uri();
		private String query;

		public EvSearchThread(NameValuePair[] params) {
			query = toQueryString(params);
		}

		public void run() {
			HttpClient httpClient = new DefaultHttpClient();
			try {
				HttpGet httpRequest = new HttpGet();
				// A query containing characters that URI rejects throws URISyntaxException, which
				// the general catch below reports as error_evware_result.
				httpRequest.setURI(new URI(baseUrl + "/fatosEv.php?" + query));
				
				HttpParams timeParams = httpClient.getParams();
				timeParams.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				// The connect timeout is 1 second and the read timeout is 3 seconds. Only the
				// connect timeout produces the distinct timeout_result, which has the same text as
				// AMapCileSearchUtil.TIMEOUT_RESULT.
				HttpConnectionParams.setConnectionTimeout(timeParams, 1000);
				HttpConnectionParams.setSoTimeout(timeParams, 3000);
				
				httpClient.execute(httpRequest, responseHandler);

			} catch (ConnectTimeoutException e) {
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString(RESULT, "timeout_result");
				message.setData(bundle);
				handler.sendMessage(message);
				stringData = e.toString();
			} catch (Exception e) {
				// A socket read timeout lands here, not in the branch above, and is reported as
				// error_evware_result.
				Message message = handler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString(RESULT, "error_evware_result");
				message.setData(bundle);
				handler.sendMessage(message);
				stringData = e.toString();
			} finally {
				// Shuts down the client created for this request, whether execute returned or
				// threw.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
