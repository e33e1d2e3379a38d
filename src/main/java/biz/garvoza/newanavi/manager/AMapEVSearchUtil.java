/*
 * Searches for EV charging stations around the saved position and turns coordinates into address
 * text. requestMapSearch stores the caller's Handler, builds a query from AMapPositionManager's
 * saved coordinates and a distance limit, and starts a RequestThread that issues an HTTP GET. The
 * shared responseHandler decodes the length-prefixed protobuf reply and refills the application's
 * EV search list. Each outcome reaches the stored Handler as a Message whose Bundle carries a
 * string under the "result" key. The context and application fields are static and are set by the
 * Context constructor, which getAddress and the response parsing rely on, so that constructor has
 * to run first.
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
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class AMapEVSearchUtil {

    //////////////////////////////////////////////
    ////// Properties
    //////////////////////////////////////////////

    public static final String TAG = "AMap";

    /**
     * Key under which every handler Bundle sent by this class carries its outcome string; the
     * literal "result" used below has the same value.
     */
    public static final String RESULT = "result";	// handlerメッセージで使用する文字列
    // 最後に検索したキーワードを保持
    public static String m_strLastSearchName = null;
    public static String API_KEY = null;

    /**
     * Set by requestMapSearch and read from the request thread and the response handler, so a new
     * search replaces the target of any results still in flight.
     */
    private Handler 	handler;
    private HttpClient 	httpClient;
    private RequestThread	searchThread;

    private boolean saveRecent = false;	// 最近使った目的地に保存もしくは削除するか

    /**
     * Static, so one Context serves all instances; CreateInstance sets it only while it is still
     * null, whereas the Context constructor overwrites it.
     */
    private static Context context = null;
    /**
     * Set only by the Context constructor; getAddress takes the locale from it and the response
     * handler refills its EV search list.
     */
    private static ANaviApplication application;
    /**
     * Holds the exception text of the last failure, or the empty string after a successful parse.
     */
    public String stringData;
	
	/*
	 * インスタンス初期化
	 */
	public static void CreateInstance(Context context) {
		// Once a context is held, later calls are ignored, so the first Context passed is kept.
		if (AMapEVSearchUtil.context != null) {
			return;
		}

		AMapEVSearchUtil.context = context;
	}

    /**
     * 指定座標同士の距離を計算
     * @param lat1
     * @param lon1
     * @param lat2
     * @param lon2
     * @return
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        Location loca1 = new Location("point A");
        loca1.setLatitude(lat1);
        loca1.setLongitude(lon1);
        Location loca2 = new Location("point B");
        loca2.setLatitude(lat2);
        loca2.setLongitude(lon2);
        // distanceTo gives the distance in meters as a float, widened here to double.
        return loca1.distanceTo(loca2);
    }

    /**
     * Returns null when AMapUtil reports no network (status 0). Returns an empty string when the
     * geocoder finds nothing or throws IOException. Otherwise it joins the non-empty admin area,
     * locality, sub-locality and thoroughfare with single spaces.
     */
    public static String getAddress(double latitude, double longitude) {
        String strAddress = "";
        Address addr = null;

        // ネットワーク接続時のみ
        if (AMapUtil.checkNetworkStatus(context, false) == 0) { return null; }

        Geocoder geoCoder = new Geocoder(AMapEVSearchUtil.context, application.getFatosLocale());
        try {
            List<Address> list = geoCoder.getFromLocation(latitude, longitude, 1);
            // bFirst records that something has been appended, so a space goes only between parts;
            // e.g. admin area "A", empty locality and sub-locality "C" give "A C".
            boolean bFirst = false;
            StringBuilder builder = new StringBuilder();
            if (list != null && list.size() > 0) {
                addr = list.get(0);

                if (addr.getAdminArea() != null && !addr.getAdminArea().equals("")) {
                    builder.append(addr.getAdminArea());
                    bFirst = true;
                }

                if (addr.getLocality() != null && !addr.getLocality().equals("")) {
                    if (bFirst) {
                        builder.append(" ");
                    }
                    builder.append(addr.getLocality());
                    bFirst = true;
                }

                if (addr.getSubLocality() != null && !addr.getSubLocality().equals("")) {
                    if (bFirst) {
                        builder.append(" ");
                    }
                    builder.append(addr.getSubLocality());
                    bFirst = true;
                }

                if (addr.getThoroughfare() != null && !addr.getThoroughfare().equals("")) {
                    if (bFirst) {
                        builder.append(" ");
                    }
                    // Thoroughfare is the last part, so bFirst need not be updated.
                    builder.append(addr.getThoroughfare());
                }
                strAddress = builder.toString();
            }
        }
        catch (IOException e) {
            strAddress = "";
        }
        return strAddress;
    }

    /**
     * Reads the static field, so every instance sees the same last search text.
     */
    public String getLastSearchText() {
        return m_strLastSearchName;
    }

    // 最近使った目的地に保存するか
    public boolean getSaverecent() { return saveRecent; }

    // httpリクエスト発行
    public void requestMapSearch(Handler handler, String distlimit)
    {
        // Must be stored before the thread starts, because both the thread and responseHandler
        // report through this field.
        this.handler = handler;

        // build the query for the API call
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Coordinates come from AMapPositionManager's saved position rather than from arguments,
        // and the first page of ten results is always requested.
        params.add(new BasicNameValuePair("long", String.valueOf(AMapPositionManager.m_nWSaveLonX)));
        params.add(new BasicNameValuePair("lat", String.valueOf(AMapPositionManager.m_nWSaveLatY)));
        params.add(new BasicNameValuePair("page","1"));
        params.add(new BasicNameValuePair("per_page", "10"));
        params.add(new BasicNameValuePair("distance_limit", distlimit));

        // start the request in its own thread
        searchThread = new RequestThread(params.toArray(new BasicNameValuePair[params.size()]));
        // The query string is built in the RequestThread constructor on the calling thread, while
        // the network work runs on the new thread, so this method returns at once.
        searchThread.start();
    }

    public void setLastSearchText(String lastSearchText) {
        m_strLastSearchName = lastSearchText;
    }

    // 最近使った目的地に保存するかの設定
    public void setSaverecent(boolean saverecent) { saveRecent = saverecent; }

    ////////////////////////////////////////////////////////
    ////// Methods
    ////////////////////////////////////////////////////////

    private String buildQuery(NameValuePair[] queries) {
        // Joins the pairs as name=value separated by '&' with no trailing '&'. Spaces in values
        // become '+' and other characters are appended as they are. For a search this gives
        // long=..&lat=..&page=1&per_page=10&distance_limit=<distlimit>.
        StringBuilder queryBuilder = new StringBuilder();
        for (int i=0; i < queries.length; i++) {
            queryBuilder.append(queries[i].getName());
            queryBuilder.append('=');
            queryBuilder.append(queries[i].getValue().replace(" ","+"));
            if (i+1 < queries.length) {
                queryBuilder.append('&');
            }
        }
        return queryBuilder.toString();
    }

    ////////////////////////////////////////////////////////
    ////// Inner Classes
    ////////////////////////////////////////////////////////

    // HTTP リクエストを発行するCLASS
    private class RequestThread extends Thread {

        /**
         * Read when the thread object is created; run appends the path fatosEv.php and the query
         * to it.
         */
        private final String baseUrl = FatosBuildConfig.getFatos_Uri();
        private String query;

        public RequestThread(NameValuePair[] params) {
            query = buildQuery(params);
        }

        public void run() {
            // Each run uses its own client, which the finally block shuts down whether the request
            // succeeds or throws.
            HttpClient httpClient = new DefaultHttpClient();

            try {
                HttpGet request = new HttpGet();
                request.setURI(new URI(baseUrl+"/fatosEv.php?"+query));

                HttpParams pm = httpClient.getParams();

                pm.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);

                // Connection attempts give up after 1000 ms and socket reads after 3000 ms. Only a
                // connect timeout is reported as TIMEOUT_RESULT; a read timeout ends up as
                // error_evware_result.
                HttpConnectionParams.setConnectionTimeout(pm, 1000);

                HttpConnectionParams.setSoTimeout(pm, 3000);

                // issue the request
                httpClient.execute(request, responseHandler);

            }
            catch (ConnectTimeoutException e) {
                // Sent from this background thread; sendMessage queues it on the looper of the
                // Handler passed to requestMapSearch.
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString(RESULT, AMapErrorMessage.TIMEOUT_RESULT);
                msg.setData(bundle);
                handler.sendMessage(msg);
                stringData = e.toString();
            }
            catch (Exception e) {
                // Any other failure that escapes execute, such as a URISyntaxException or a failed
                // connection, is reported as error_evware_result.
                Message msg = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("result", "error_evware_result");
                msg.setData(b);
                handler.sendMessage(msg);
                stringData =  e.toString();
            }
            finally {
                // When HttpClient instance is no longer needed,
                // shut down the connection manager to ensure
                // immediate deallocation of all system resources
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    // レスポンスのハンドリング
    private ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
        // Never reassigned, so a successful parse leaves stringData as the empty string.
        private String text = "";

        @Override
        public String handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {

            // ／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃
            // Evware
            // ／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃／＃
            try{

                // HttpEntity reports a negative length when the length is unknown, so such
                // responses take this error path as well as empty ones.
                if(response.getEntity().getContentLength() <= 0) {
                    Message msg = handler.obtainMessage();
                    Bundle b = new Bundle();
                    b.putString("result", "error_evware_result");
                    msg.setData(b);
                    handler.sendMessage(msg);
                    return  stringData;
                }

                // The body is three chained parts. A 4-byte length N comes first, then an N-byte
                // REQ_HEADER_EV whose bodysize gives the length of the next part. That part is a
                // RES_HEADER_EV whose bodysize gives the length of the final RES_BODY_EV_SCH. E.g.
                // N = 12 puts the first header at bytes 4–15 and the next part at byte 16.
                byte recieveBuffer[] = EntityUtils.toByteArray(response.getEntity());
                int readSize  = 0;
                int nTotalReadSize = 0;
                int nBodySize = 0;

                if(recieveBuffer != null && recieveBuffer.length > 0) {

                    // バッファ読み込み
                    ByteArrayInputStream bais = new ByteArrayInputStream(recieveBuffer);

                    byte resHeadSizeBuffer[] = new byte[4];

                    // ヘッダーサイズ取得
                    readSize = bais.read(resHeadSizeBuffer, 0, 4);
                    nTotalReadSize = readSize;

                    // Before each allocation, the declared size is checked against the bytes left
                    // after the current offset. A negative or oversized value raises IOException
                    // and ends as error_evware_result instead of causing an oversized array or a
                    // short read.
                    int nHeaderLen = AMapUtil.byteArrayToInt(resHeadSizeBuffer);
                    if (nHeaderLen < 0 || nHeaderLen > recieveBuffer.length - nTotalReadSize) {
                        throw new IOException("invalid header size: " + nHeaderLen);
                    }

                    // ヘッダー取得
                    byte resHeadBuffer[] = new byte[nHeaderLen];

                    // No mark was set, so reset returns to position 0 and skip moves to the
                    // running offset; each part is read from an absolute position.
                    bais.reset();
                    bais.skip(nTotalReadSize);
                    readSize = bais.read(resHeadBuffer, 0, nHeaderLen);

                    nTotalReadSize += readSize;

                    // HEADER PARSE
                    FatosEVProtos.REQ_HEADER_EV header = FatosEVProtos.REQ_HEADER_EV.parseFrom(CodedInputStream.newInstance(resHeadBuffer));

                    // ボデイ情報読み込み
                    nBodySize = header.getBodysize();
                    if (nBodySize < 0 || nBodySize > recieveBuffer.length - nTotalReadSize) {
                        throw new IOException("invalid body size: " + nBodySize);
                    }
                    byte resBodyBuffer[] = new byte [nBodySize];

                    bais.reset();
                    bais.skip(nTotalReadSize);

                    readSize = bais.read(resBodyBuffer, 0, nBodySize);
                    nTotalReadSize += readSize;

                    // RESPONSE HEADER PARSE
                    FatosEVProtos.RES_HEADER_EV reqHesder = FatosEVProtos.RES_HEADER_EV.parseFrom(CodedInputStream.newInstance(resBodyBuffer));
                    // nBodySize is reused for the station list length taken from the second
                    // header.
                    nBodySize = reqHesder.getBodysize();
                    if (nBodySize < 0 || nBodySize > recieveBuffer.length - nTotalReadSize) {
                        throw new IOException("invalid response size: " + nBodySize);
                    }

                    // 応答値読み込み
                    byte resBody[] = new byte[nBodySize];
                    bais.reset();
                    bais.skip(nTotalReadSize);

                    readSize = bais.read(resBody, 0, nBodySize);

                    // build list evdata_lsit
                    FatosEVProtos.RES_BODY_EV_SCH responseList = FatosEVProtos.RES_BODY_EV_SCH.parseFrom(CodedInputStream.newInstance(resBody));

                    // The application's shared list is cleared and refilled in place, so any
                    // holder of this list sees only the latest results.
                    ArrayList<evSearchDataItemDetailList> search_List = application.getEVWareSearchData();
                    search_List.clear();

                    // pdOut receives the native conversion's output pair and is zeroed before each
                    // call, so one station's values cannot carry over to the next.
                    double pdOut[] = new double[2];

                    FatosEVProtos.CHARGESTATION item = null;
                    for (int nIdx = 0; nIdx < responseList.getStationCount(); nIdx++) {
                        evSearchDataItemDetailList detail_info = new evSearchDataItemDetailList();

                        item = responseList.getStation(nIdx);
                        detail_info.setID(item.getId());
                        detail_info.setName(item.getName());
                        detail_info.setSvcID(item.getSvcid());
                        detail_info.setSvcName(item.getSvcname());
                        detail_info.setAddrDoro(item.getAddrDoro());
                        detail_info.setAddrJibun(item.getAddrJibun());
                        pdOut[0] = 0.0;
                        pdOut[1] = 0.0;
                        // Converts the station's world coordinate to WGS84 and stores pdOut[0] as
                        // X and pdOut[1] as Y, both as decimal strings.
                        NativeNavi.nativeConvWorldtoWGS84(item.getCoord().getX(), item.getCoord().getY(), pdOut);

                        detail_info.setCoordX(Double.toString(pdOut[0]));
                        detail_info.setCoordY(Double.toString(pdOut[1]));
                        detail_info.setChformat(item.getChformatValue());
                        detail_info.setChtype(item.getChtypeValue());
                        detail_info.setCurrentstate(item.getCurrentstateValue());
                        detail_info.setOpentime(item.getOpentime());
                        detail_info.setElapsetime(item.getElapsetime());
                        detail_info.setCostType(item.getCosttype());
                        detail_info.setDetailInfo(item.getDetailinfo());
                        detail_info.setFastCnt(item.getFastcnt());
                        detail_info.setSlowCnt(item.getSlowcnt());
                        detail_info.setMixCnt(item.getMixcnt());
                        detail_info.setConcentCnt(item.getConcentcnt());
                        detail_info.setFChargingCnt(item.getFchargingcnt());
                        detail_info.setSChargingCnt(item.getSchargingcnt());
                        detail_info.setDistance(item.getDistance());
                        // The goal name is built as name(service name); e.g. "S" and "V" give
                        // "S(V)".
                        detail_info.setGoalPosName(item.getName() + "(" + item.getSvcname() + ")");
                        detail_info.setAddrName(item.getAddrJibun());
                        search_List.add(detail_info);
                    }
                }

                // Success is also sent when the entity bytes turn out empty, and in that case the
                // list is left untouched.
                Message msg = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("result", "success_evware_result");
                msg.setData(b);
                handler.sendMessage(msg);
            }catch(Exception e){
                // Parse and size failures are reported here, so this handler never lets an
                // exception reach execute.
                Message msg = handler.obtainMessage();
                Bundle b = new Bundle();
                b.putString("result", "error_evware_result");
                msg.setData(b);
                handler.sendMessage(msg);
                stringData = "evware >> \n" + e.toString();
                return  stringData ;
            }
            return stringData = text;
        }
    };

    /**
     * Leaves context and application as they are; only the other constructor and CreateInstance
     * set them.
     */
    public AMapEVSearchUtil(){
        super();
    };

    /**
     * Overwrites the static context and application for all instances.
     */
    public AMapEVSearchUtil(final Context pContext)
    {
        context = pContext;
        application = (ANaviApplication)pContext.getApplicationContext();
    }
}
