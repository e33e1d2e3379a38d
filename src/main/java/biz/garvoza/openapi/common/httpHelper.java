/*
 * Opens HTTP and HTTPS connections with 5-second connect and read timeouts and, in most overloads,
 * an appKey header. It writes a JSONObject as a form-encoded body or query string, and reads
 * responses back as text, as bytes or as a parsed XML Document. A typical path is getParamString
 * turning parameters into key=value pairs, PostHttp, PostHttps or a GetHttp overload opening the
 * connection, and getJsonString, getContentData or getPBFData reading its stream. Most methods
 * report failure by returning null; GetHttp(String) instead wraps every error in a
 * RuntimeException. No state is kept between calls.
 */
package biz.garvoza.openapi.common;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class httpHelper
{

	/**
	 * get: HTTPS 연결을 생성한다.
	 * 
	 * @param urlFull
	 *            요청할 URL
	 * @return HttpsURLConnection
	 */
	public static HttpsURLConnection GetHttp(String urlFull)
	{
		HttpsURLConnection httpscon = null;

		SSLContext sc = null;
		try {
			// init with null managers uses the platform's default key and trust managers. A
			// failure here, like any later one, is rethrown as a RuntimeException.
			sc = javax.net.ssl.SSLContext.getInstance("SSL");
			sc.init(null, null, new java.security.SecureRandom());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		try { 
			URL url = new URL(urlFull);
			
			httpscon = (HttpsURLConnection) url.openConnection(); 
			
			httpscon.setConnectTimeout(5000);
			httpscon.setReadTimeout(5000);
 
			httpscon.setSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) { 
			throw new RuntimeException(e);
		}
		return httpscon;
	}

	public static byte[] JavaWget(String urlFull) {
		// When reading fails, getContentData returns null, so toByteArray then throws
		// NullPointerException.
		HttpsURLConnection con = GetHttp(urlFull);
		ByteArrayOutputStream output = getContentData(con);
		return output.toByteArray();
	}

	/**
	 * Post : JSON 포맷을 요청한다.
	 * 
	 * @param urlFull
	 *            전체 URL
	 * @param params
	 *            추가 요청 Parameters
	 * @return HttpURLConnection, 연결 생성에 실패하면 null
	 */
	public static HttpURLConnection PostHttp(String urlFull, JSONObject params, String devKey)
	{
		
		HttpURLConnection httpcon = null;
		
		try { 
			URL url = new URL(urlFull);
			httpcon = (HttpURLConnection) url.openConnection(); 
			
			httpcon.setConnectTimeout(5000);
			httpcon.setReadTimeout(5000);
			// Headers and setDoOutput must be set before getOutputStream, which connects; setting
			// a request property after that throws IllegalStateException.
			httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			httpcon.setRequestProperty("Accept", "application/json");
			httpcon.setRequestProperty("appKey",devKey);
			
			try{
				// A ProtocolException here is only logged, and setup continues.
				httpcon.setRequestMethod("POST");
			} catch (ProtocolException e) {
				Log.d("params","tmapPostHttp :: "+ e);
			}
			
			httpcon.setDoInput(true);
			httpcon.setDoOutput(true);

			try{
				// An IOException while writing the body is only logged, and the connection is
				// returned anyway.
				OutputStream os = httpcon.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getParamString(params));

				writer.flush();
				writer.close();
				 
				os.close();
			} catch (IOException e) {
				Log.d("params","tmapPostHttp :: "+ e);
			}
			return httpcon; 
		} catch (Exception e) {
			// A malformed URL, or any error outside the two inner blocks, yields null.
			return null; 
		}

	}
	
	public static HttpsURLConnection PostHttps(String urlFull, JSONObject params, String devKey)
	{
		trustAllHosts();
		
		HttpsURLConnection httpscon = null;
		
		try { 
			URL url = new URL(urlFull);
			httpscon = (HttpsURLConnection) url.openConnection(); 
			
			httpscon.setConnectTimeout(5000);
			httpscon.setReadTimeout(5000);
			httpscon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			httpscon.setRequestProperty("Accept", "application/json");
			httpscon.setRequestProperty("appKey",devKey);

			// Errors from setting the method or writing the body are swallowed without logging,
			// and the connection is still returned.
			try{
				httpscon.setRequestMethod("POST");
			} catch (ProtocolException e) {
			}
			
			httpscon.setDoInput(true);
			httpscon.setDoOutput(true);

			try{

				OutputStream os = httpscon.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(getParamString(params));

				writer.flush();
				writer.close();

				os.close();
			} catch (IOException e) {

			}

			return httpscon;
		} catch (Exception e) {
			return null;
		}

	}
	
	private static void closeQuietly(Closeable closeable)
	{
		// Null is ignored and close errors are swallowed, so a failed close in a finally block
		// never replaces the method's result.
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException ioe)
			{}
		}
	}

	/**
	 * get: (주로 이미지)파일을 요청한다.
	 * 
	 * @param connHttp
	 *            HttpURLConnection
	 * @return ByteArrayOutputStream
	 */
	public static ByteArrayOutputStream getContentData(HttpURLConnection connHttp)
	{
		ByteArrayOutputStream outputStream = null;
		InputStream is = null;

		// getInputStream throws for an error status or a broken connection; the catch turns that
		// into a null result.
		try
		{
			is = connHttp.getInputStream();
			if (is != null)
			{
				outputStream = new ByteArrayOutputStream();

				byte[] buf = new byte[16384];
				int nLen = -1;
				// Copies up to 16 KB per read until read returns -1, so the body size is limited
				// only by memory.
				while ((nLen = is.read(buf, 0, 16384)) != -1)
				{
					outputStream.write(buf, 0, nLen);
				}

				outputStream.flush();
			}
		}
		catch (Exception e)
		{
			outputStream = null;
		}
		finally
		{
			closeQuietly(is);
		}
		return outputStream;
	}

	/**
	 * get: XML Node의 contents를 가져온다.
	 * 
	 * @param e
	 *            Element
	 * @param item
	 *            찾아낼 항목(tag)
	 * @return 결과
	 */
	public static String getContentFromNode(Element e, String item)
	{
		NodeList n = e.getElementsByTagName(item);
		// Reads only the first matching descendant and only its first child node.
		// <name>Seoul</name> gives 'Seoul', while <name/> or no match gives null.
		if (n.getLength() > 0 && n.item(0).getFirstChild() != null)
		{
			return n.item(0).getFirstChild().getNodeValue();
		}
		else
		{
			return null;
		}
	}

	/**
	 * get: XML 문자열을 Document 포맷으로 변환한다.
	 * 
	 * @param xmlData
	 *            Document Entity 용 문자열
	 * @return Document의 루트 Object
	 */
	public static Document getDocument(String xmlData)
	{
		Document doc = null;
		InputStreamReader isr = null;
		ByteArrayInputStream is = null;

		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder parser = factory.newDocumentBuilder();
			
			is = new ByteArrayInputStream(xmlData.getBytes("UTF-8"));
			isr = new InputStreamReader(is);

			InputSource source = new InputSource(isr);
			// 외부 엔티티는 빈 내용으로 대체
			org.xml.sax.EntityResolver resolver = new org.xml.sax.EntityResolver() {
				public org.xml.sax.InputSource resolveEntity(String publicId, String systemId) {
					return new org.xml.sax.InputSource(new ByteArrayInputStream("".getBytes()));
				}
			};
			// Every external entity resolves to an empty stream, so references to outside DTDs or
			// files are parsed as empty instead of being loaded.
			parser.setEntityResolver(resolver);
			doc = parser.parse(source);
		}
		catch (RuntimeException ree)
		{
			// Unchecked errors pass through; a null xmlData, for example, raises
			// NullPointerException. Parse and I/O errors give a null Document instead.
			throw ree;
		}
		catch (Exception e)
		{
			doc = null;
		}
		finally
		{
			closeQuietly(is);
			closeQuietly(isr);
		}
		return doc;
	}

	/**
	 * get: JSON 포맷을 요청한다.
	 * 
	 * @param connHttp
	 *            HttpURLConnection
	 * @return JSON으로 값을 받은 경우 json Value String
	 */
	public static String getJsonString(HttpURLConnection connHttp)
	{
		String strJson = null;
		InputStream is = null;
		try
		{
			is = connHttp.getInputStream();

			if (is != null)
			{
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuffer json = new StringBuffer("");

				// Every line gets a trailing newline, so a non-empty result ends with '\n', and an
				// empty body gives an empty string.
				String line = br.readLine();
				while (line != null)
				{
					json.append(line + "\n");
					line = br.readLine();
				}

				br.close();
				strJson = json.toString();
			}
		}
		catch (Exception e)
		{
			strJson = null;
		}
		finally
		{
			closeQuietly(is);
		}
		return strJson;
	}

	/**
	 * get: (주로 PBF)파일을 요청한다.
	 * 
	 * @param connHttp
	 *            HttpURLConnection
	 * @return ByteArrayOutputStream
	 */
	public static ByteArrayOutputStream getPBFData(HttpURLConnection connHttp)
	{
		// Same reading loop and null-on-failure behaviour as getContentData.
		ByteArrayOutputStream outputStream = null;
		InputStream is = null;

		try
		{
			is = connHttp.getInputStream();
			if (is != null)
			{
				outputStream = new ByteArrayOutputStream();

				byte[] buf = new byte[16384];
				int nLen = -1;
				while ((nLen = is.read(buf, 0, 16384)) != -1)
				{
					outputStream.write(buf, 0, nLen);
				}

				outputStream.flush();
			}
		}
		catch (Exception e)
		{
			outputStream = null;
		}
		finally
		{
			closeQuietly(is);
		}
		return outputStream;
	}

	/**
	 * JSON 파라미터를 Form 문자열로 변환한다.
	 * 
	 * @param jsonParam
	 *            Parameters
	 * @return key=value&... 형태의 문자열
	 * @throws Exception
	 */
	public static String getParamString(JSONObject jsonParam) throws Exception
	{
		StringBuilder result = new StringBuilder();

		boolean first = true;
		// Keys follow the JSONObject's iteration order, and the first flag prevents a leading '&'.
		// An empty object gives an empty string.
		Iterator<String> it = jsonParam.keys();
		while (it.hasNext()) 
		{
			String key = it.next();
			Object value = jsonParam.get(key);
			
			if (first)
				first = false;
			else
				result.append("&");

			// gpsInfoList 는 URL 인코딩 없이 그대로 전달
			if( key.compareTo("gpsInfoList") == 0 ) {
				// gpsInfoList is written unencoded, so its ',' and '_' separators reach the server
				// as is; URLEncoder would turn ',' into %2C.
				result.append(key);
				result.append("=");
				result.append(value.toString());
			} else {
				// Other pairs are URL-encoded as UTF-8; endName 'A B' with startX 127.5 gives
				// endName=A+B and startX=127.5, joined by '&'.
				result.append(URLEncoder.encode(key, "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
		}
		return result.toString();
	}

	/**
	 * TLSv1.2 SSLContext 를 초기화한다.
	 */
	public static void trustAllHosts() {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			sslContext.init(null, null, new java.security.SecureRandom());
		} catch (Exception e) {

		}
	}

	/**
	 * get: appKey 를 포함한 HTTPS 연결을 생성한다.
	 * 
	 * @param urlFull
	 *            요청할 URL
	 * @param devKey
	 *            appKey
	 * @return HttpsURLConnection, 실패하면 null
	 */
	public static HttpsURLConnection GetHttp(String urlFull, String devKey)
	{
		try
		{
			SSLContext sc = SSLContext.getInstance("TLSv1.2");
			sc.init(null, null, new SecureRandom());

			URL url = new URL(urlFull);
			HttpsURLConnection httpscon = (HttpsURLConnection) url.openConnection();

			httpscon.setConnectTimeout(5000);
			httpscon.setReadTimeout(5000);
			httpscon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			httpscon.setRequestProperty("appKey", devKey);
			httpscon.setSSLSocketFactory(sc.getSocketFactory());
			return httpscon;
		}
		catch (RuntimeException ree)
		{
			throw ree;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * get: URL 에 파라미터를 붙여 HTTP 연결을 생성한다.
	 * 
	 * @param urlFull
	 *            요청할 URL
	 * @param params
	 *            URL 뒤에 붙일 Parameters
	 * @param devKey
	 *            appKey
	 * @return HttpURLConnection, 실패하면 null
	 */
	public static HttpURLConnection GetHttp(String urlFull, JSONObject params, String devKey)
	{
		try
		{
			// The query is appended directly with no '?' inserted, so urlFull must already end
			// with '?' or '&'; a base ending in '?' plus {a:1} gives '...?a=1'. No method is set,
			// so the default GET applies.
			URL url = new URL(urlFull + getParamString(params));
			HttpURLConnection httpcon = (HttpURLConnection) url.openConnection();

			httpcon.setConnectTimeout(5000);
			httpcon.setReadTimeout(5000);
			httpcon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
			httpcon.setRequestProperty("Accept", "application/json");
			httpcon.setRequestProperty("appKey", devKey);
			return httpcon;
		}
		catch (Exception e)
		{
			// Any error, including one from getParamString, yields null.
			return null;
		}
	}
}
