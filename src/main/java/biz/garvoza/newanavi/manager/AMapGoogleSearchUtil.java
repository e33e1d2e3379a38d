/*
 * Turns a latitude and longitude into a readable address in two ways. getAddress blocks the
 * calling thread on the platform Geocoder and returns a string. requestAddrSearch sends an HTTP
 * query on a new thread and reports through a Handler message. The two share static state:
 * appContext gates getAddress, and API_KEY, which only CreateInstance sets, goes into every server
 * query.
 */
package biz.garvoza.newanavi.manager;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import biz.garvoza.config.ErrorMessage;
import biz.garvoza.config.FatosBuildConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reverse geocoding: getAddress asks the platform Geocoder; requestAddrSearch asks the
 * geocoding server (the search server address the engine is set up with, /geocode/json, reply
 * {"status":"OK","results":[{"formatted_address":...}]}) and posts the result to a Handler.
 */
public class AMapGoogleSearchUtil {

    /**
     * Static, so every instance and both lookup paths see the one application context, whichever
     * constructor or CreateInstance call set it.
     */
    private static Context appContext;
    /**
     * Replaced on each CreateInstance call and URL-encoded into each request.
     */
    private static String API_KEY = "";

    public AMapGoogleSearchUtil() {
    }

    public AMapGoogleSearchUtil(Context context) {
        // Unlike CreateInstance, this constructor overwrites any context stored earlier.
        appContext = context.getApplicationContext();
    }

    public static void CreateInstance(Context context, String key) {
        // Only the first context is kept; later calls just replace the key.
        if (appContext == null)
            appContext = context.getApplicationContext();
        API_KEY = key;
    }

    /**
     * "admin locality sub-locality thoroughfare" of the point, or "" when unknown. Never null.
     */
    public static String getAddress(double lat, double lon) {
        // Out-of-range coordinates return "" before the Geocoder is asked; for example lat 91
        // gives "".
        if (appContext == null || lat < -90 || lat > 90 || lon < -180 || lon > 180)
            return "";
        try {
            List<Address> list = new Geocoder(appContext, Locale.getDefault()).getFromLocation(lat, lon, 1);
            if (list == null || list.isEmpty())
                return "";
            Address a = list.get(0);
            StringBuilder sb = new StringBuilder();
            // The skip test compares a part against the whole string built so far. Admin "Tokyo",
            // locality "Tokyo", no sub-locality and thoroughfare "Ginza" therefore give "Tokyo
            // Ginza".
            for (String part : new String[]{a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare()}) {
                if (part == null || part.isEmpty() || sb.toString().equals(part))
                    continue;
                if (sb.length() > 0)
                    sb.append(' ');
                sb.append(part);
            }
            return sb.toString();
        } catch (Exception e) {
            // Any Geocoder failure, such as an IOException with no network, also gives "".
            return "";
        }
    }

    /**
     * Posts "addr_search_success"=1 and the address under "addr_search_success_result", or
     * "addr_search_success"=0 with "result"="addr_search_error_result". bVMap does not change the
     * request.
     */
    public void requestAddrSearch(final Handler handler, final double lat, final double lon, boolean bVMap) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String addr = null;
                HttpURLConnection conn = null;
                try {
                    // The coordinates use Java's default double text, e.g. "latlng=37.5,127.0".
                    String query = "latlng=" + lat + "," + lon
                            + "&language=" + URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8")
                            + "&key=" + URLEncoder.encode(API_KEY, "UTF-8");
                    conn = (HttpURLConnection) new URL(FatosBuildConfig.getFatosSearch_Uri() + "/geocode/json?" + query).openConnection();
                    // If either timeout passes, an exception is thrown and the catch turns it into
                    // the error reply.
                    conn.setConnectTimeout(1000);
                    conn.setReadTimeout(3000);
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        int n;
                        while ((n = in.read(buf)) > 0)
                            out.write(buf, 0, n);
                        in.close();
                        JSONObject json = new JSONObject(out.toString("UTF-8"));
                        JSONArray results = json.optJSONArray("results");
                        // An address comes back only for status "OK" with at least one result; any
                        // other status leaves addr null.
                        if ("OK".equals(json.optString("status")) && results != null && results.length() > 0)
                            addr = results.getJSONObject(0).optString("formatted_address", null);
                    }
                } catch (Exception e) {
                    addr = null;
                } finally {
                    if (conn != null)
                        conn.disconnect();
                }

                // A message is sent on success and on failure alike, so the caller always gets
                // exactly one reply per request.
                Message msg = handler.obtainMessage();
                Bundle bundle = new Bundle();
                if (addr != null) {
                    bundle.putInt(ErrorMessage.ADDR_SEARCH_RESULT, ErrorMessage.ADDR_SEARCH_SUCCESS);
                    bundle.putString(ErrorMessage.ADDR_SEARCH_SUCCESS_RESULT, addr);
                    // "result" names the key that holds the outcome, not the address itself.
                    bundle.putString("result", ErrorMessage.ADDR_SEARCH_SUCCESS_RESULT);
                } else {
                    bundle.putInt(ErrorMessage.ADDR_SEARCH_RESULT, ErrorMessage.ADDR_SEARCH_ERROR);
                    bundle.putString("result", ErrorMessage.ADDR_SEARCH_ERROR_RESULT);
                }
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        }).start();
    }
}
