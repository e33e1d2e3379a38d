/*
 * Sends a device's mac, serial key and model, plus an optional site number, as an HTTP GET query
 * on a background thread and turns the server's JSON reply into a Bundle posted to the caller's
 * Handler. A requestMapSearch call stores the handler, builds the query with buildQuery and starts
 * an AuthThread. The thread runs the request and hands the body to the responseHandler built in
 * the constructor. For reply codes KN03 and KN05 the handler also refreshes the application's
 * stored auth info and saves a date one month ahead through saveCertificationDate. The static
 * context and application fields are shared by all instances, and application is set only by the
 * Context constructor.
 */
package biz.garvoza.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import biz.garvoza.config.FatosBuildConfig;
import biz.garvoza.newanavi.ANaviApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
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
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/** Requests device authentication from the auth server and reports the result to a handler. **/
public class FatosAutoCertification 
{
    /**
     * Used both as the JSON field the auth code is read from and as the Bundle key the code is
     * passed back under; RESULT plays the same double role for the outcome string.
     */
    public static final String RESULT_CODE = "code";
    
    public static final String TAG = "AMAP";
    
    public static final String TAG_CLIENT = "client";
    public static final String TAG_SERVER = "server";
    
    public static final String RESULT = "result";
    public static final String SUCCESS_GOOGLE_RESULT = "success_google_result";
    public static final String SUCCESS_NAVER_RESULT = "success_naver_result";
    public static final String FAIL_MAP_RESULT = "fail_map_result";
    public static final String ERROR_GOOGLE_RESULT = "error_google_result";
    public static final String ERROR_NAVER_RESULT = "error_naver_result";
    public static final String TIMEOUT_RESULT = "timeout_result";
    
    private static Context context;       // 메인클래스 객체.
    private static ANaviApplication application;       // 어플리케이션 객체.
	// HTTP CLIENT.
	private HttpClient httpClient;
	/**
	 * Only the most recent thread is kept; it is never joined or interrupted in this class.
	 */
	private AuthThread authThread;
	// HANDLER.
	private Handler handler;
	
	private ResponseHandler<String> responseHandler;
	
	/**
	 * Holds the text of the last failure, prefixed with "JSon >> " when it came from reading or
	 * parsing the reply, or the empty string after a handled reply; it is written from the worker
	 * thread.
	 */
	public String stringData;
	
	/**
	 * Reused for every save: saveCertificationDate overwrites its three fields and passes this
	 * same object to the application.
	 */
	private FatosCertificationDateInfo dateInfo;
	
	/**
	 * Written by the site-taking AuthThread constructor; the same value also travels in the query
	 * as the site parameter.
	 */
	private int site;
	
	SimpleDateFormat Y = new SimpleDateFormat ("yy", new Locale ("en", "us"));
	
    /**
     * Sets the shared context only while it is still null, so the first call wins; the Context
     * constructor, by contrast, overwrites it unconditionally.
     */
    public static void CreateInstance(Context context)
    {
        if(FatosAutoCertification.context == null)
        {
            FatosAutoCertification.context = context;
        }
    }
    
    /**
     * Each call replaces handler and authThread; the reply is posted to whichever handler is
     * stored when the response arrives, which is the newest one if another request started in the
     * meantime.
     */
    public void requestMapSearch(Handler handler, String fatos_mac, String fatos_key, String easygo_id)
    {
        this.handler = handler;
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mac", fatos_mac));
        params.add(new BasicNameValuePair("serialkey", fatos_key));
        params.add(new BasicNameValuePair("model", easygo_id));
        
        // The thread starts at once; results come back only as handler messages, never as a return
        // value.
        authThread = new AuthThread(params.toArray(new BasicNameValuePair[params.size()]));
        authThread.start();
    }
    
    /**
     * Computes the date one month from now in the application's locale and persists it; this needs
     * application to have been set by the Context constructor.
     */
    private void saveCertificationDate()
    {
    	Calendar cal = (Calendar) Calendar.getInstance (application.getLocale()).clone ();
		
		// Calendar clamps the day when the next month is shorter, so adding a month on the 31st of
		// a month followed by a 30-day month yields the 30th.
		cal.add (Calendar.MONTH, 1 );
				
		int  nYear = cal.get (Calendar.YEAR);
		// Calendar.MONTH is zero-based, so the stored month is one-based; for example index 4 is
		// saved as 5.
		int  nMonth = (cal.get (Calendar.MONTH)+1);
		int  nDay = cal.get (Calendar.DATE);
		 
		dateInfo.setM_nYear(nYear);
        dateInfo.setM_nMonth(nMonth);
        dateInfo.setM_nDay(nDay);
        
        application.savePreferAuthFatosautoInfo(FatosAutoCertification.context, dateInfo);
    }
	
	/**
	 * Leaves application unset, so a KN03 or KN05 reply handled by an instance made this way
	 * relies on an earlier Context-constructed instance having set the static field.
	 */
	public FatosAutoCertification()
	{
		// HttpRequest Response Handler.
		responseHandler = new ResponseHandler<String>() 
	    {
	        // Never reassigned, so every handled reply returns the empty string;
	        // HttpClient.execute hands that value back and AuthThread.run ignores it.
	        private String lastResult = "";
	        
	        @Override
	        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException 
	        {
	            StringBuilder builder = new StringBuilder();
	            
	            try 
	            {
	            	// Every read and parse failure in this block, including a missing "result"
	            	// field (getString throws), ends in the catch below and reports
	            	// error_auth_result, so the catch blocks in run() see only failures from
	            	// before the body is handled.
	            	InputStreamReader is = new InputStreamReader(response.getEntity().getContent(), "UTF-8");  
	            	
	            	BufferedReader br = new BufferedReader(is);
	            	
	            	String line;
	            	while((line = br.readLine()) != null)
	            	{
	            		// readLine drops line terminators, so each line gets a newline back; the
	            		// JSON parser skips this whitespace between tokens.
	            		builder.append(line + "\n");
	            	}
	            	
	            	br.close();
	            	
	            	String responseText = builder.toString();
	            	
	            	Log.d(TAG_SERVER, responseText);
	            	
	            	JSONObject json_code = new JSONObject(responseText);
	            	
	            	String result = json_code.getString(RESULT);
	            	
	            	// Any result other than exactly "OK" is reported as error_auth_result.
	            	if(result != null && result.equals("OK"))
	            	{
	            		if(json_code.has(RESULT_CODE))
	                	{
	                		String authCode = json_code.getString(RESULT_CODE);  
	                			
	                		// Only KN03 and KN05 update stored auth info and save the next date;
	                		// KN08, KN09 and KN10 just pass their code through, and any other code
	                		// matches no branch and posts no message at all.
	                		if(authCode.equals("KN03"))
	                		{
	                			application.updateAuthFatosautoInfo();
	                			
	                			saveCertificationDate();
	                		
	                			// For example code KN03 produces a bundle with result=success_auth
	                			// and code=KN03.
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                		else if(authCode.equals("KN05"))
	                		{
	                			application.updateAuthFatosautoInfo();
	            			
	                			saveCertificationDate();
	                			
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                		else if(authCode.equals("KN08"))
	                		{
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                		else if(authCode.equals("KN09"))
	                		{
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                		else if(authCode.equals("KN10"))
	                		{
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                	}
	                	else
	                	{
	                		// An OK reply with no code field still counts as success_auth, with no
	                		// code in the bundle.
	                		Message msg = handler.obtainMessage();
	             			
	                		Bundle bundle = new Bundle();
	                		bundle.putString(RESULT, "success_auth");
	                		msg.setData(bundle);
	                		handler.sendMessage(msg);
	                	}
	            	}
	                else 
		            {
		                Message msg = handler.obtainMessage();
		                
		                Bundle bundle = new Bundle();
		                bundle.putString(RESULT, "error_auth_result");
		                msg.setData(bundle);
		                
		                handler.sendMessage(msg);
		            }
	            } 
	            catch (Exception e) 
	            {
	            	stringData = "JSon >> \n" + e.toString();
	            	
	            	Message msg = handler.obtainMessage();
	                Bundle bundle = new Bundle();
	                bundle.putString(RESULT, "error_auth_result");
	                msg.setData(bundle);
	                handler.sendMessage(msg);
	            	
	                return stringData;
	            }
	            
	            stringData = lastResult;
	            
	            return stringData;
	        }
	    };
	    
	    dateInfo = new FatosCertificationDateInfo();
	}
    
    /**
     * Performs one GET request per thread; each run creates its own HttpClient and shuts its
     * connection manager down in finally, after success or failure alike.
     */
    private class AuthThread extends Thread
    {
    	private String query;
    	/**
    	 * Read when the thread object is created, so a changed config URI affects only requests
    	 * started afterwards.
    	 */
    	private String baseUrl	= FatosBuildConfig.getFatos_Auth_Uri();
	        
		public AuthThread(NameValuePair[] params)
		{
			query = buildQuery(params);
		}
		
		public AuthThread(NameValuePair[] params, int site)
		{
			query = buildQuery(params);
			
			FatosAutoCertification.this.site = site;
		}
		
		@Override
		public void run()
		{
			httpClient = new DefaultHttpClient();
			try
			{
				
				// For example base U and query mac=AA+BB&serialkey=K1&model=M give
				// U/fatosAuth.php?mac=AA+BB&serialkey=K1&model=M.
				String mQuery = baseUrl + "/fatosAuth.php?" + query;
				HttpGet request = new HttpGet();
				request.setURI(new URI(mQuery));
				HttpParams params = httpClient.getParams();
				params.setParameter("http.protocol.version", HttpVersion.HTTP_1_1);
				// Connecting may take up to 1000 ms and each wait for data up to 3000 ms; a
				// connect timeout is reported as TIMEOUT_RESULT, a read timeout before the
				// response arrives falls to the generic catch, and one while reading the body is
				// reported by the response handler as error_auth_result.
				HttpConnectionParams.setConnectionTimeout(params, 1000);
				HttpConnectionParams.setSoTimeout(params, 3000);
				httpClient.execute(request, responseHandler);
				
			}
			catch (ConnectTimeoutException ce) 
			{
				// handler is always assigned by requestMapSearch before the thread starts, so it
				// is non-null here.
				Message msg = handler.obtainMessage();
	    	    Bundle bundle = new Bundle();
	    	    bundle.putString(RESULT, TIMEOUT_RESULT);
	    	    msg.setData(bundle);
	    	    handler.sendMessage(msg);
	    	    stringData = ce.toString();
			} 
			catch(Exception e)
			{
				Message msg = handler.obtainMessage();
	    	    Bundle bundle = new Bundle();
	    	    bundle.putString(RESULT, ERROR_GOOGLE_RESULT);
	    	    msg.setData(bundle);
	    	    handler.sendMessage(msg);
	    	    stringData = e.toString();
			}
			finally
			{
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
	
	/**
	 * Joins name=value pairs with '&' and replaces spaces with '+', with no other escaping; mac
	 * "AA BB", serialkey "K1" and model "M" give mac=AA+BB&serialkey=K1&model=M.
	 */
	private String buildQuery(NameValuePair[] params)
    {
        StringBuilder result = new StringBuilder();
        
        for(int i = 0; i < params.length; i++)
        {
            try
            {
                result.append(params[i].getName());
                result.append('=');
                // A null value throws here after the name and '=' are appended; the empty catch
                // then skips the '&', so a null mac yields mac=serialkey=K1&model=M.
                result.append(params[i].getValue().replace(" ","+"));
                
                if(i + 1 < params.length)
                {
                    result.append('&');
                }
            } 
            catch (Exception e) 
            {
            }
        }
        
        return result.toString();
    }
	
	/**
	 * Same as the three-argument overload, plus a site parameter appended last in the query and
	 * copied into the site field by the thread constructor.
	 */
	public void requestMapSearch(Handler handler, String fatos_mac, String fatos_key, String easygo_id, int site)
    {
        this.handler = handler;
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("mac", fatos_mac));
        params.add(new BasicNameValuePair("serialkey", fatos_key));
        params.add(new BasicNameValuePair("model", easygo_id));
        params.add(new BasicNameValuePair("site", Integer.toString(site)));
        authThread = new AuthThread(params.toArray(new BasicNameValuePair[params.size()]), site);
        authThread.start();
    }
	
	/**
	 * Uses the same reply handling as the no-argument constructor, and also sets the shared
	 * application that the KN03 and KN05 branches call into.
	 */
	public FatosAutoCertification(Context context)
	{
		application = (ANaviApplication) context.getApplicationContext ();
		
		responseHandler = new ResponseHandler<String>() 
	    {
	        private String lastResult = "";
	        
	        @Override
	        public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException 
	        {
	            StringBuilder builder = new StringBuilder();
	            
	            try 
	            {
	            	InputStreamReader is = new InputStreamReader(response.getEntity().getContent(), "UTF-8");  
	            	
	            	BufferedReader br = new BufferedReader(is);
	            	
	            	String line;
	            	while((line = br.readLine()) != null)
	            	{
	            		builder.append(line + "\n");
	            	}
	            	
	            	br.close();
	            	
	            	String responseText = builder.toString();
	            	
	            	Log.d(TAG_SERVER, responseText);
	            	
	            	JSONObject json_code = new JSONObject(responseText);
	            	
	            	String result = json_code.getString(RESULT);
	            	
	            	if(result != null && result.equals("OK"))
	            	{
	            		if(json_code.has(RESULT_CODE))
	                	{
	                		String authCode = json_code.getString(RESULT_CODE);  
	                			
	                		if(authCode.equals("KN03"))
	                		{
	                			application.updateAuthFatosautoInfo();
	                			
	                			saveCertificationDate();
	                		
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                		else if(authCode.equals("KN05"))
	                		{
	                			application.updateAuthFatosautoInfo();
	            			
	                			saveCertificationDate();
	                			
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                		else if(authCode.equals("KN08"))
	                		{
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                		else if(authCode.equals("KN09"))
	                		{
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                		else if(authCode.equals("KN10"))
	                		{
	                			Message msg = handler.obtainMessage();
		            		    Bundle bundle = new Bundle();
		            		    bundle.putString(RESULT, "success_auth");
		            		    bundle.putString(RESULT_CODE, authCode);
		            		    msg.setData(bundle);
		            		    handler.sendMessage(msg);
	                		}
	                	}
	                	else
	                	{
	                		Message msg = handler.obtainMessage();
	             			
	                		Bundle bundle = new Bundle();
	                		bundle.putString(RESULT, "success_auth");
	                		msg.setData(bundle);
	                		handler.sendMessage(msg);
	                	}
	            	}
	                else 
		            {
		                Message msg = handler.obtainMessage();
		                
		                Bundle bundle = new Bundle();
		                bundle.putString(RESULT, "error_auth_result");
		                msg.setData(bundle);
		                
		                handler.sendMessage(msg);
		            }
	            } 
	            catch (Exception e) 
	            {
	            	stringData = "JSon >> \n" + e.toString();
	            	
	            	Message msg = handler.obtainMessage();
	                Bundle bundle = new Bundle();
	                bundle.putString(RESULT, "error_auth_result");
	                msg.setData(bundle);
	                handler.sendMessage(msg);
	            	
	                return stringData;
	            }
	            
	            stringData = lastResult;
	            
	            return stringData;
	        }
	    };
	    
	    dateInfo = new FatosCertificationDateInfo();
	    
	    // Overwrites any context stored earlier by CreateInstance.
	    FatosAutoCertification.context = context;
	}
}
