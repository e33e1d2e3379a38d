/*
 * Requests a driving route on a background thread and hands the reply to native guidance code.
 * requestRpRoute and requestRpReRoute set the route source in AMapPositionManager, build query
 * parameters and start a RouteRequestThread. That thread either runs the nested TmapRequest, which
 * POSTs form data, or sends an HTTP GET whose body procRouteResponse passes to
 * NativeNavi.nativeSetGRoute. A successful parse stores the RgDataContext in the application. Each
 * outcome is posted as a Bundle string under "result" to resultHandler, the Handler given by the
 * latest request call.
 */
package biz.garvoza.navi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.auth.Users;
import biz.garvoza.navi.rgdata.RgDataContext;
import biz.garvoza.newanavi.ANaviApplication;
import biz.garvoza.newanavi.manager.AMapPositionManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import junit.framework.Assert;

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
import org.json.JSONObject;

public class RouteCenter {
	private RouteRequestThread routeThread;
	/**
	 * Shared by the request thread, procRouteResponse and TmapRequest; each request call
	 * overwrites it, so an earlier request that is still running posts to the newest handler.
	 */
	private Handler resultHandler;
	private HttpClient httpClient;
    /**
     * Static and shared by all instances: the constructor always replaces it, while CreateInstance
     * fills it only when it is still null.
     */
    private static Context appContext=null;
    private ANaviApplication naviApplication;
    private TmapRequest tmapRequest = new TmapRequest();
    /**
     * Holds the text of the last exception caught by the request thread or by TmapRequest; it is
     * written from the worker thread and never cleared.
     */
    public String stringData;


    /**
     * Set by CreateInstance and sent as the key parameter of every Google-style request; being
     * static, one value serves all instances.
     */
    private static String apiKey;

    public RouteCenter(Context context){
    	appContext=context;
        naviApplication = (ANaviApplication)context.getApplicationContext();
    }
    
    public static void CreateInstance(Context context,String key)
    {
    	if(appContext==null){
    		appContext=context;
    	}
        apiKey=key;
    }
    public void SetGPSInfoQueue(Queue<GpslogInfo> queue)
    {
    }

    /**
     * Result strings posted under the "result" key; a success instead posts "rp_success_result" or
     * "rp_reroute_success_result", and a failed native parse posts the parser's own error text.
     */
    public static final String ERROR_RESULT = "error_result";
	public static final String TIMEOUT_RESULT = "timeout_result";
	public static final String FAIL_RP_RESULT = "fail_rp_result";
	public static final String RESULT = "result";
	public static final String TAG = "AMAP";
	
	public static final String TAG_CLIENT = "client:rp";
	public static final String TAG_SERVER = "server:rp";



    // HTTP route responses (Google / Naver)
	private ResponseHandler<String> rerouteResponseHandler = new ResponseHandler<String>() {
	    // Both handlers delegate to procRouteResponse and differ only in the success string they
	    // cause to be posted; run discards the String they return.
	    public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
	    	return procRouteResponse(response, true);
	    }
	};
	
	private ResponseHandler<String> routeResponseHandler = new ResponseHandler<String>(){
	    public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
	    	return procRouteResponse(response, false);
	    }
	};
    /**
     * Joins the pairs as name=value separated by '&', replacing spaces with '+' and applying no
     * other encoding; origin 37.5,127.0 and sensor false give "origin=37.5,127.0&sensor=false". An
     * empty array gives an empty query, and a null value, such as an apiKey never set by
     * CreateInstance, throws NullPointerException on the caller's thread.
     */
    private String encodeParams(NameValuePair[] params) {
	    StringBuilder sb = new StringBuilder();
	    int i = 0;
	    while (i < params.length) {
	        sb.append(params[i].getName());
	        sb.append('=');
	        sb.append(params[i].getValue().replace(" ", "+"));
	        i++;
	        if (i < params.length)
	            sb.append('&');
	    }
	    return sb.toString();
	}
    /**
     * Reads the whole UTF-8 body, parses it natively into a new RgDataContext and posts one
     * outcome message. Every exception is caught here, so read or parse failures never reach the
     * catch blocks in run: they post "error_result", and the returned string carries the exception
     * text instead of "success".
     */
    private String procRouteResponse(HttpResponse response, boolean isRerouteMode) {
    	String result = "success";
    	
		InputStreamReader isr;
    	BufferedReader br;
    	String line;
    	
        StringBuilder sb = new StringBuilder();
        int rpMethod = AMapPositionManager.getRpSource();

        // route source to the route type passed to the native parser
        switch(rpMethod)
        {
            // Sources 0, 2 and 3 pass through unchanged, 4 becomes 6 and anything else becomes 1;
            // for example source 1, which both request methods set for non-tmap routes, reaches
            // the parser as 1.
            case 0:
            case 2:
            case 3:
                break;
            case 4:
                rpMethod = 6;
                break;
            default:
                rpMethod = 1;
                break;
        }

        try {
                isr = new InputStreamReader(response.getEntity().getContent(), "UTF-8");
	            br = new BufferedReader(isr);
	            
	            while ((line = br.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	            
	            br.close();
	            
                RgDataContext rgDataContext = new RgDataContext();
                Log.d("cLog",  "java : NativeNavi.nativeSetGRoute #1");
                if( NativeNavi.nativeSetGRoute(rpMethod, true, sb.toString(), rgDataContext) ) {
                    Log.d("cLog",  "java : NativeNavi.nativeSetGRoute #2");
                    // The parsed data is stored in the application before the message is posted,
                    // so a handler reacting to success can already read it.
                    naviApplication.setRgData(rgDataContext);
                    Log.i("THREAD", "test4");
					Message msg = resultHandler.obtainMessage();
					Bundle bundle = new Bundle();
					if (isRerouteMode) {
						bundle.putString("result", "rp_reroute_success_result");
					} else {
						bundle.putString("result", "rp_success_result");
					}

					msg.setData(bundle);
					resultHandler.sendMessage(msg);


                    Log.d("cLog",  "java : NativeNavi.nativeSetGRoute #3");

                }else{
                    Log.d("cLog",  "java : NativeNavi.nativeSetGRoute #2");
                    Log.i("THREAD", "test5");
                    Message msg = resultHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    // On a parser failure the posted string is the parser's own m_strError rather
                    // than one of the constants.
                    bundle.putString("result", rgDataContext.m_strError);
                    msg.setData(bundle);
                    resultHandler.sendMessage(msg);

                }

		}
		catch (Exception e) {
			Message msg = resultHandler.obtainMessage();
			Bundle bundle = new Bundle();
			bundle.putString("result", "error_result");
			msg.setData(bundle);
			resultHandler.sendMessage(msg);

			result = "JSon >> \n" + e.toString();
		}
	    return result;
	}

    // Runs the route request for the current route source
    private class RouteRequestThread extends Thread {
		/**
		 * Decides which response handler run uses, and so which success string is posted; only the
		 * boolean constructor sets it.
		 */
		private boolean rerouteMode = false;
		private String query;
		
		public RouteRequestThread() {
		}
		
		public RouteRequestThread(boolean isRerouteMode) {
			this.rerouteMode = isRerouteMode;
		}
	
		/**
		 * Must be called before start, because run reads query without any waiting; the query is
		 * built on the calling thread.
		 */
		public void setParams(NameValuePair[] params) {
			query = encodeParams(params);	
		}
	
		@Override
		public void run() {
			HttpParams hpParams;
			HttpClient httpClient = new DefaultHttpClient();
			
			try {
				int hr = AMapPositionManager.getRpSource();
				 // Source 3 runs TmapRequest on this same worker thread, and TmapRequest posts its
				 // own outcome; this client then serves only the shutdown in finally.
				 if (hr == 3) {
					 if (tmapRequest != null)
                         tmapRequest.runRoute();
				 }  else {
					 HttpGet httpRequest = new HttpGet();
					 // Source 2 sends the query to the Naver endpoint; every other source,
					 // including the default 1 set by the request methods, goes to the Google
					 // directions endpoint.
					 if (hr == 2) {
	                         httpRequest.setURI(new URI("http://maps.naver.com/spirra/findCarRoute.nhn?" + query));
                         Log.i(TAG_CLIENT, "http://maps.naver.com/spirra/findCarRoute.nhn?" + query);
	    			}
	    			else {
	    				httpRequest.setURI(new URI("https://maps.google.com/maps/api/directions/json?" + query));
                        Log.i(TAG_CLIENT, "https://maps.google.com/maps/api/directions/json?" + query);
	    			}
					 
					 hpParams = httpClient.getParams();
		    		 hpParams.setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		    		 // Connecting may take at most 1000 ms and each read may wait at most 3000 ms;
		    		 // a connect timeout is reported as "timeout_result" below, while a read
		    		 // timeout ends up as "error_result".
		    		 HttpConnectionParams.setConnectionTimeout(hpParams, 1000);
		    		 HttpConnectionParams.setSoTimeout(hpParams, 3000);
	
					 if (rerouteMode) {
	                         httpClient.execute(httpRequest, rerouteResponseHandler);
					 }
					 else {
	                         httpClient.execute(httpRequest, routeResponseHandler);
					 }
				}
					
			} 
			catch(ConnectTimeoutException e) {
				// This catch must stay above the general one, since ConnectTimeoutException is
				// itself an Exception and would otherwise be reported as "error_result".
				Message msg = resultHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("result", TIMEOUT_RESULT);
				msg.setData(bundle);
				resultHandler.sendMessage(msg);
				
				stringData = e.toString();
			}
			catch (Exception e) {
				// Any other failure while building or sending the request, such as a bad URI or an
				// unreachable host, posts "error_result".
				Message msg = resultHandler.obtainMessage();
				Bundle bundle = new Bundle();
				bundle.putString("result", ERROR_RESULT);
				msg.setData(bundle);
				resultHandler.sendMessage(msg);

				stringData = e.toString();
			}
			finally {
				httpClient.getConnectionManager().shutdown();			
			}
		}
	}
    /**
     * URL-encodes each key and value as UTF-8 and joins them with '&', in the order
     * JSONObject.keys() yields them; "WGS84GEO" under resCoordType becomes
     * "resCoordType=WGS84GEO", and an empty object gives an empty string.
     */
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while(itr.hasNext()){

            String key= itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Stores the handler, defaults the source to 1 and records the reroute start. An authenticated
     * trip with both ends inside isKoreaArea then switches to source 3; otherwise the Google
     * parameters are built. Without authentication no parameters are added, but the thread is
     * still started and sends an empty query to the source-1 endpoint.
     */
    public void requestRpReRoute(Handler handler, double latY, double lonX, double latD, double lonD, boolean voiceGuide) {
        resultHandler = handler;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        String origin = "";
        String destination = "";
        String sensor = "";
	        
	    	// The source must be set before the thread starts, because run and procRouteResponse
	    	// read it from AMapPositionManager rather than from this call.
	    	AMapPositionManager.GetInstance().setRpSource(1);
	    
	        AMapPositionManager.seReRoutePosition(latY, lonX);
	        
	        if (Users.getAuth()) {
				if (AMapPositionManager.isKoreaArea(latY, lonX)
						&& AMapPositionManager.isKoreaArea(latD, lonD)) {
					//tmap을 사용한다
					AMapPositionManager.GetInstance().setRpSource(3);
					// Only the coordinates are stored for tmap; the parameter list stays empty,
					// and run ignores the query for source 3.
					if (tmapRequest != null)
						tmapRequest.setPosition(true, latY, lonX, latD, lonD);
					else
						Assert.assertTrue(true);
				}
				else {
					// Coordinates are joined with default double formatting; for example 37.5 and
					// 127.0 give "37.5,127.0".
					origin = latY + "," + lonX;
					destination = latD + "," + lonD;
					sensor = (voiceGuide) ? "true" : "false";
					
					
		        	params.add(new BasicNameValuePair("origin", origin));
		        	params.add(new BasicNameValuePair("destination", destination));
		        	params.add(new BasicNameValuePair("sensor", sensor));
		        	params.add(new BasicNameValuePair("language", naviApplication.getLocale().getLanguage()));
                    params.add(new BasicNameValuePair("key", apiKey));
				}
			}

	    	routeThread = new RouteRequestThread(true);
	    	routeThread.setParams(params.toArray(new BasicNameValuePair[params.size()]));
	    	routeThread.start();	
    }
    
    /**
     * Same flow as requestRpReRoute, but for a fresh route: the positions go to setRoutePosition,
     * tmap gets rerouteMode false, and the thread posts "rp_success_result" on success.
     */
    public void requestRpRoute(Handler handler, double latS, double lonS, double latE, double lonE, boolean voiceGuide) {
    	resultHandler = handler;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
    	String origin = "";
    	String destination = "";
    	String sensor = "";
    	
    	AMapPositionManager.GetInstance().setRpSource(1);
    	
    	AMapPositionManager.setRoutePosition(latS, lonS, latE, lonE, latE, lonE);
    	if (Users.getAuth()) {
				if (AMapPositionManager.isKoreaArea(latS, lonS)
						&& AMapPositionManager.isKoreaArea(latE, lonE)) {
					AMapPositionManager.GetInstance().setRpSource(3);
					if (tmapRequest != null) {

						tmapRequest.setPosition(false, latS, lonS, latE, lonE);
					}
					else
						Assert.assertTrue(true);
				}
				else {
					origin = latS + "," + lonS;
					destination = latE + "," + lonE;
					sensor = (voiceGuide) ? "true" : "false";	    	
		    
		        	params.add(new BasicNameValuePair("origin", origin));
		        	params.add(new BasicNameValuePair("destination", destination));
		        	params.add(new BasicNameValuePair("sensor", sensor));
		        	params.add(new BasicNameValuePair("language", naviApplication.getLocale().getLanguage()));
                    params.add(new BasicNameValuePair("key", apiKey));

                }
		    	
		    }

	    routeThread = new RouteRequestThread();
        routeThread.setParams(params.toArray(new BasicNameValuePair[params.size()]));
	    routeThread.start();
    }

    /**
     * Holds the coordinates of one tmap request between setPosition on the caller's thread and
     * runRoute on the worker thread; X is longitude and Y is latitude.
     */
    public class TmapRequest {
        private boolean rerouteFlag;
        private double startX;
        private double startY;
        private double endX;
        private double endY;
        private int directionOption;

        public TmapRequest() {
            rerouteFlag = false;
            directionOption = 0;
        }

        public void runRoute() {
            // Every exception, whether from the network or the native parse, is reported as
            // "error_result".
            try {
                URL url = new URL("https://apis.skplanetx.com/tmap/routes?callback=&version=1");
                // Coordinates are sent and requested as WGS84GEO, with the angle fixed at 0 and
                // the direction option taken from setPosition.
                JSONObject param = new JSONObject();
                param.put("endX", endX);
                param.put("endY", endY);
                param.put("resCoordType", "WGS84GEO");
                param.put("reqCoordType", "WGS84GEO");
                param.put("directionOption", directionOption);
                param.put("startX", startX);
                param.put("startY", startY);
                param.put("angle", 0);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                try {
                    // Tmap calls wait up to 15000 ms to connect and to read, far longer than the
                    // 1000/3000 ms limits on the GET path.
                    conn.setReadTimeout(15000);
                    conn.setConnectTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("ACCEPT-LANGUAGE", "ko_KR");
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
                    conn.setRequestProperty("Accept", "application/json");
                    conn.setRequestProperty("appKey", "YOUR_TMAP_APP_KEY");

                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os , "UTF-8"));
                    writer.write(getPostDataString(param));
                    writer.flush();
                    writer.close();
                    os.close();

                    // Only a 200 reply reaches the parser; any other status posts "error_result" to
                    // resultHandler.
                    if (conn.getResponseCode() == 200) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer buffer = new StringBuffer("");
                        String line;
                        while ((line = in.readLine()) != null) {
                            buffer.append(line + "\n");
                        }
                        in.close();

                        String routeRequestString = buffer.toString();

                        RgDataContext rgDataContext = new RgDataContext();
                        Log.d("cLog",  "java : NativeNavi.nativeSetGRoute #1");
                        // Route type 3 is passed directly here, the same value the source mapping
                        // in procRouteResponse keeps for source 3.
                        if( NativeNavi.nativeSetGRoute(3, true, routeRequestString, rgDataContext) ) {
                            Log.d("cLog",  "java : NativeNavi.nativeSetGRoute #2");
                            naviApplication.setRgData(rgDataContext);
                            Log.i("THREAD", "test4");
                            Message msg = resultHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            if (rerouteFlag) {
                                bundle.putString("result", "rp_reroute_success_result");
                            } else {
                                bundle.putString("result", "rp_success_result");
                            }

                            msg.setData(bundle);
                            resultHandler.sendMessage(msg);


                            Log.d("cLog",  "java : NativeNavi.nativeSetGRoute #3");

                        }else{
                            Log.d("cLog",  "java : NativeNavi.nativeSetGRoute #2");
                            Log.i("THREAD", "test5");
                            Message msg = resultHandler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("result", rgDataContext.m_strError);
                            msg.setData(bundle);
                            resultHandler.sendMessage(msg);

                        }
                    } else {
                        Message msg = resultHandler.obtainMessage();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", ERROR_RESULT);
                        msg.setData(bundle);
                        resultHandler.sendMessage(msg);
                    }
                } finally {
                    conn.disconnect();
                }
            }catch (Exception e){
                Message msg = resultHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("result", ERROR_RESULT);
                msg.setData(bundle);
                resultHandler.sendMessage(msg);

                stringData = e.toString();
            }

        }

        /**
         * Maps latitude to Y and longitude to X; a reroute uses directionOption 1 and a new route
         * uses 0, so a reused instance never keeps the previous option.
         */
        public void setPosition(boolean rerouteMode, double latY, double lonX, double latD, double lonD) {
            rerouteFlag = rerouteMode;
            startY = latY;
            startX = lonX;
            endY = latD;
            endX = lonD;
            directionOption = 0;

            if(rerouteMode){
                directionOption = 1;
            }
        }
    }
}
