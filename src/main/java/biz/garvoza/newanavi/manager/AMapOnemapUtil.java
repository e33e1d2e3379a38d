/*
 * Wraps a location search service and a token-protected driving-route service, running each
 * request on its own background thread and reporting outcomes to a caller-supplied Android Handler
 * as a Bundle keyed by RESULT. Search results are parsed into POIItem entries in the application's
 * shared search list, then a success code is posted. Routing needs two calls in order:
 * requestGetToken stores an access token in the shared token field, and requestOnemapRoute then
 * sends it as a query parameter, with responseHandler turning the reply into a success or error
 * message. The handler field is shared and overwritten by every request, so replies go to
 * whichever Handler was passed most recently.
 */
package biz.garvoza.newanavi.manager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.fminterface.FMInterface;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.openapi.common.POIItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AMapOnemapUtil {

    public static String m_strLastSearchName;
    public static final String	TAG			= "AMAP";


    /**
     * Result codes placed under the RESULT key; the route path uses the timeout and the two GOOGLE
     * codes.
     */
    public static final String TIMEOUT_RESULT = "timeout_result";
    public static final String FAIL_MAP_RESULT = "fail_map_result";
    public static final String ERROR_NAVER_RESULT = "error_naver_result";
    public static final String SUCCESS_NAVER_RESULT = "success_naver_result";
    public static final String ERROR_GOOGLE_RESULT = "error_google_result";
    public static final String SUCCESS_GOOGLE_RESULT = "success_google_result";

    /**
     * Holds diagnostic text from the last failed request (exception text or server error string),
     * or an empty string after a successful route reply.
     */
    public String stringData;

    public static final String RESULT		= "result";

    public static final int GMAP_VIEW_NORTHUP 	= 0;
    public static final int GMAP_VIEW_ROTATE 	= 1;
    public static final int GMAP_VIEW_BIRD 		= 2;

    public static final String TAG_CLIENT 	= "client";
    public static final String TAG_SERVER 	= "server";

    /**
     * Set by each public request method before its thread starts; background threads read it when
     * posting results.
     */
    private Handler handler;
    /**
     * Filled in by the constructor from the static context, and used as the owner of the shared
     * search list.
     */
    private static ANaviApplication app;

    private static Context context;
    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile AMapOnemapUtil instance = null;

    /**
     * Written by the mode 0 request thread and read by requestOnemapRoute; stays null until a
     * token request has succeeded.
     */
    private String token;

    private HttpClient httpClient;
    private ApiRequestThread requestThread;

    /**
     * Reads a route reply as UTF-8 JSON and posts SUCCESS_GOOGLE_RESULT with the whole JSON text
     * only when the status text equals the route-found phrase; every other reply or parse failure
     * posts ERROR_GOOGLE_RESULT.
     */
    private ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
        private String emptyResult = "";

        @Override
        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {

            StringBuilder builder = new StringBuilder();
            try {

                InputStreamReader input = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
                BufferedReader buffreader = new BufferedReader(input);

                String line = "";
                while ((line = buffreader.readLine()) != null)
                    builder.append(line + "\n");

                buffreader.close();

                String result = builder.toString();
                Log.d(TAG_SERVER,result);
                // A body that is not a JSON object throws here and falls to the catch block, which
                // posts an error without any onemapData.
                JSONObject json = new JSONObject(result);
                // status_message takes priority over error; if neither key exists the text stays
                // empty and the reply is treated as an error.
                String errorString = "";
                if(json.has("status_message"))
                    errorString = json.getString("status_message");
                else if(json.has("error"))
                    errorString = json.getString("error");

                if(errorString.equals("Found route between points")){
                    // With no application object the reply is dropped and no message reaches the
                    // handler.
                    if (app == null) {
                        return null;
                    }

                    Message msg = handler.obtainMessage();
                    Bundle bd = new Bundle();
                    bd.putString(AMapOnemapUtil.RESULT, SUCCESS_GOOGLE_RESULT);
                    bd.putString("onemapData",json.toString());

                    msg.setData(bd);
                    handler.sendMessage(msg);
                }else{
                    // Requires an error key; a reply whose status_message differs but has no error
                    // key throws here and is reported by the catch block instead.
                    String apiErrorString = json.getString("error");
                    Message msg = handler.obtainMessage();
                    Bundle bd = new Bundle();
                    bd.putString(AMapOnemapUtil.RESULT, ERROR_GOOGLE_RESULT);
                    bd.putString("onemapData", apiErrorString);

                    msg.setData(bd);
                    handler.sendMessage(msg);

                    stringData = errorString;
                    return stringData;
                }
            } catch (Exception e) {
                // Covers read and JSON failures alike; the bundle carries only the result code.
                Message msg = handler.obtainMessage();
                Bundle bd = new Bundle();
                bd.putString(AMapOnemapUtil.RESULT, ERROR_GOOGLE_RESULT);
                msg.setData(bd);
                handler.sendMessage(msg);

                stringData = "JSon >> \n" + e.toString();
                return stringData;
            }

            // Reached only on the success path, after the message has been posted.
            stringData = emptyResult;
            return stringData;
        }
    };

    /**
     * Stores the given context every call but builds the instance only once, so later contexts
     * never change app.
     */
    public static AMapOnemapUtil getInstance(Context context) {
        AMapOnemapUtil.context = context;

        if ( instance == null ) {
            synchronized ( AMapOnemapUtil.class ) {
                if ( instance == null ) {
                    instance = new AMapOnemapUtil();
                }
            }
        }

        return instance;
    }

    /**
     * The static context must already be set, which getInstance does before constructing.
     */
    public AMapOnemapUtil() {
        app = (ANaviApplication) context.getApplicationContext();
    }

    /**
     * Only the first element of data is used as the search text; an empty list throws on the
     * caller's thread before any thread starts.
     */
    public void OnemapLocationSearch(final Handler h, ArrayList<String> data) {
        this.handler = h;
        final String searchValue = data.get(0);

        // One-element array so the worker's Runnable can assign the parsed reply.
        final JSONObject[] json = {null};

        Thread requestOnemapThread = new Thread(new Runnable(){
            @Override
            public void run(){
                try {

                    // The search text is URL-encoded and the base address can be overridden by the
                    // navi.server.url system property; only the first results page is requested.
                    String url = System.getProperty("navi.server.url", "https://developers.onemap.sg") + "/commonapi/search?searchVal="+URLEncoder.encode(searchValue, "UTF-8")+"&returnGeom=Y&getAddrDetails=Y&pageNum=1";

                    //no need to use access token here
                    json[0] = readJsonFromUrl(url);

                    if(null==json[0]) return;

                    ArrayList<POIItem> searchDetailItems = app.getPoiSearchDataNostra();
                    // Locked while cleared and refilled so other holders of this lock never see a
                    // partly built list.
                    synchronized (searchDetailItems) {
                    searchDetailItems.clear();

                    JSONArray  message = null;
                    message = json[0].getJSONArray("results");

                    for(int i = 0; i< message.length(); i++) {
                        POIItem searchDetailItem = new POIItem();
                        // The raw reply spells the key LONGTITUDE; both the noor and front
                        // coordinates take the same pair of values.
                        searchDetailItem.noorLon = String.valueOf(message.getJSONObject(i).getDouble("LONGTITUDE"));
                        searchDetailItem.noorLat = String.valueOf(message.getJSONObject(i).getDouble("LATITUDE"));
                        searchDetailItem.frontLon = String.valueOf(message.getJSONObject(i).getDouble("LONGTITUDE"));
                        searchDetailItem.frontLat = String.valueOf(message.getJSONObject(i).getDouble("LATITUDE"));

                        searchDetailItem.name = message.getJSONObject(i).getString("SEARCHVAL");
                        searchDetailItem.upperAddrName = message.getJSONObject(i).getString("ADDRESS");
                        searchDetailItem.middleAddrName = "";
                        searchDetailItem.lowerAddrName = "";
                        searchDetailItem.detailAddrName = "";

                        searchDetailItem.m_nSectionGubun = 0;
                        searchDetailItem.m_nSearchGubun = 0;

                        FMInterface.GetInstance();
                        // Distance from the current position is computed by the native map
                        // interface using this result's longitude and latitude.
                        int nDiff = FMInterface.FM_GetDistance_ForNostra(message.getJSONObject(i).getDouble("LONGTITUDE"), message.getJSONObject(i).getDouble("LATITUDE"));
                        searchDetailItem.setnFromCurPosDist(nDiff);

                        searchDetailItems.add(searchDetailItem);
                    }
                    }


                    // Posted after the list lock is released, including when results is empty and
                    // the list was simply cleared.
                    Message msg = handler.obtainMessage();
                    Bundle bd = new Bundle();
                    bd.putString(AMapOnemapUtil.RESULT, "FME_SUCCESS_SEARCH_SUCCESS");
                    msg.setData(bd);
                    handler.sendMessage(msg);

                } catch (IOException e) {
                    e.printStackTrace();

                    // Network and JSON failures both report FME_MESSAGE_SEARCH_ERROR; the list may
                    // already have been cleared or partly filled when a JSON error occurs.
                    Message msg = handler.obtainMessage();
                    Bundle bd = new Bundle();
                    bd.putString(AMapOnemapUtil.RESULT, "FME_MESSAGE_SEARCH_ERROR");
                    msg.setData(bd);
                    handler.sendMessage(msg);
                    stringData = e.toString();

                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = handler.obtainMessage();
                    Bundle bd = new Bundle();
                    bd.putString(AMapOnemapUtil.RESULT, "FME_MESSAGE_SEARCH_ERROR");
                    msg.setData(bd);
                    handler.sendMessage(msg);

                    stringData = e.toString();
                }
            }
        });

        requestOnemapThread.start();
    }

    /**
     * Opens the URL with default settings, decodes the whole body as UTF-8 and parses it as one
     * JSON object; the stream is closed even when parsing throws.
     */
    public JSONObject readJsonFromUrl(String url) throws IOException, JSONException {
        InputStream is = new URL(url).openStream();
        try {
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            String jsonText = readAll(rd);
            return new JSONObject(jsonText);
        } finally {
            is.close();
        }
    }

    /**
     * Starts a mode 0 thread, which posts nothing to the handler; success is seen only as token
     * becoming non-null.
     */
    public void requestGetToken(Handler h)
    {
        this.handler = h;

        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        pairs.add(new BasicNameValuePair("email", "user@mail.example"));
        pairs.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));

        requestThread = new ApiRequestThread(pairs.toArray(new BasicNameValuePair[pairs.size()]), 0);
        requestThread.start();
    }

    /**
     * Needs a token from a finished requestGetToken; a null token makes buildQuery throw
     * NullPointerException on this thread.
     */
    public void requestOnemapRoute(Handler h, double slat, double slon, double elat, double elon) {
        this.handler = h;
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();

        // Points are sent longitude first, e.g. slat 1.3 and slon 103.8 give start=103.8,1.3.
        pairs.add(new BasicNameValuePair("start",slon+","+slat));
        pairs.add(new BasicNameValuePair("end", elon+","+elat));
        pairs.add(new BasicNameValuePair("routeType","drive"));
        pairs.add(new BasicNameValuePair("token", token));

        requestThread = new ApiRequestThread(pairs.toArray(new BasicNameValuePair[pairs.size()]), 1);
        requestThread.start();
    }

    /**
     * Runs one request on its own thread, with mode 0 fetching a token by multipart POST and mode
     * 1 fetching a route by GET.
     */
    private class ApiRequestThread extends Thread {
        private String query;
        private int mode;

        /**
         * Both base addresses honour the navi.server.url property, and routeUrl ends with a
         * question mark so the query can be appended directly.
         */
        private final String authUrl = System.getProperty("navi.server.url", "https://developers.onemap.sg") + "/privateapi/auth/post";
        private String routeUrl = System.getProperty("navi.server.url", "https://developers.onemap.sg") + "/privateapi/routingsvc/route?";

        public ApiRequestThread(NameValuePair[] params, int mode) {
            // The query is built on the calling thread when the thread object is made, not inside
            // run.
            query = buildQuery(params);
            this.mode = mode;
        }

        @Override
        public void run() {
            StringBuilder builder = new StringBuilder();

            // Each run creates its own client, and each case shuts that client down
            // when it finishes.
            final HttpClient httpClient = new DefaultHttpClient();

            // 0: fetch access token, 1: request route
            switch (mode) {
                case 0: {
                    String url = authUrl + "/getToken";

                    HttpPost httpPost = new HttpPost(url);
                    List<NameValuePair> nameValuePairs = new ArrayList<>(2);
                    nameValuePairs.add(new BasicNameValuePair("email", "user@mail.example"));
                    nameValuePairs.add(new BasicNameValuePair("password", "YOUR_PASSWORD"));

                    try {
                        try {

                            HttpParams params = httpClient.getParams();
                            params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                            // Allows 5000 ms to connect and 8000 ms between reads for the token
                            // call.
                            HttpConnectionParams.setConnectionTimeout(params, 5000);
                            HttpConnectionParams.setSoTimeout(params, 8000);

                            StringBody emailBody = new StringBody("user@mail.example");
                            StringBody passwordBody = new StringBody("YOUR_PASSWORD");

                            // Credentials are sent as multipart form parts named email and
                            // password.
                            HttpEntity reqEntity = MultipartEntityBuilder.create()
                                    .setMode(HttpMultipartMode.BROWSER_COMPATIBLE)
                                    .addPart("email",emailBody)
                                    .addPart("password",passwordBody)
                                    .build();
                            httpPost.setEntity(reqEntity);

                            HttpResponse response = httpClient.execute(httpPost);
                            try{
                                InputStreamReader input = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
                                BufferedReader buffreader = new BufferedReader(input);

                                String line = "";

                                while ((line = buffreader.readLine()) != null)
                                    builder.append(line + "\n");

                                buffreader.close();

                                String result = builder.toString();


                                JSONObject json = new JSONObject(result);
                                // Any failure reading or parsing the reply, or a missing
                                // access_token, is swallowed and token keeps its old value.
                                token = json.getString("access_token");
                            } catch (Exception e) {
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } finally {
                        // Runs whether or not the POST succeeded, releasing this thread's client.
                        httpClient.getConnectionManager().shutdown();
                    }
                    break;
                }
                case 1: {
                    // Example: params start, end, routeType and token give routeUrl followed by
                    // start=...&end=...&routeType=drive&token=....
                    String url = routeUrl + query;
                    try {
                        final HttpUriRequest request = new HttpGet();
                        ((HttpGet)request).setURI(new URI(url));
                        String BOUNDARY = "----WebKitFormBoundary7MA4YWxkTrZu0gW" ;
                        request.setHeader("Content-type", "multipart/form-data"+"; boundary="+BOUNDARY);

                        HttpParams params = httpClient.getParams();
                        params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
                        // Only a connect timeout is set here, with no read timeout, unlike the
                        // token request.
                        HttpConnectionParams.setConnectionTimeout(params,5000);

                        // The reply is handled entirely by responseHandler, which posts the
                        // success or error message.
                        httpClient.execute(request, responseHandler);

                    } catch (ConnectTimeoutException e) {
                        // A connection not made within 5000 ms is reported as TIMEOUT_RESULT
                        // rather than a general error.
                        Message msg = handler.obtainMessage();
                        Bundle bd = new Bundle();
                        bd.putString(AMapOnemapUtil.RESULT, TIMEOUT_RESULT);
                        msg.setData(bd);
                        handler.sendMessage(msg);
                        stringData = e.toString();
                    } catch (Exception e) {
                        // Any other failure, including a bad URI or an I/O error during the
                        // request, posts ERROR_GOOGLE_RESULT with no data.
                        Message msg = handler.obtainMessage();
                        Bundle bd = new Bundle();
                        bd.putString(AMapOnemapUtil.RESULT, ERROR_GOOGLE_RESULT);
                        msg.setData(bd);
                        handler.sendMessage(msg);
                        stringData = e.toString();
                    } finally {
                        httpClient.getConnectionManager().shutdown();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Joins pairs as name=value separated by ampersands, with no trailing ampersand; an empty
     * array gives an empty string.
     */
    private String buildQuery(NameValuePair[] params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.length; ) {
            sb.append(params[i].getName());
            sb.append('=');

            // Only spaces are replaced, by plus signs, so "a b" becomes "a+b"; other characters
            // are not encoded and a null value throws NullPointerException.
            String value = params[i].getValue().replace(" ", "+");
            sb.append(value);
            i++;

            // Adds the separator only when another pair follows, since i was already advanced.
            if (i < params.length)
                sb.append('&');
        }

        return sb.toString();
    }

    /**
     * Reads one character at a time until the reader reports -1; an empty stream gives an empty
     * string, which the JSON parser then rejects.
     */
    private String readAll(Reader rd) throws IOException {
        StringBuilder sb = new StringBuilder();
        int cp;
        while ((cp = rd.read()) != -1) {
            sb.append((char) cp);
        }
        return sb.toString();
    }

}
