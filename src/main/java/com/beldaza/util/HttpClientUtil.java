/*
 * Blocking HTTP helpers built on HttpURLConnection: one GET and three POSTs that send a UTF-8 form
 * body built by getQuery. Each returns the response body, decoded by readString, on status 200,
 * and null on any other status or exception, so callers cannot tell failure causes apart. Because
 * they block, they must run off the Android main thread, where network access throws and would
 * only yield null.
 */
package com.beldaza.util;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpClientUtil {

	public static String getBody(String url) {
		try {
			URL u = new URL(url);
			
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("GET");
			// Only a read timeout is set here; the connect timeout stays at the default.
			con.setReadTimeout(5000);
			int code = con.getResponseCode();
			String result = null;
			if (code == 200) {
				try (InputStream is = con.getInputStream()) {
					result = readString(is);
				}
				Log.e("HttpURLConnection", result);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Despite the name, the body is form-encoded: data becomes the single field "data", so data
	 * "{}" is sent as data=%7B%7D.
	 */
	public static String postJSONData(String url, String data) {
		try {
			URL u = new URL(url);
			
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setConnectTimeout(5*1000);
			con.setUseCaches(false);
			con.connect();
			Map<String, String> params = new HashMap<String, String>();
			params.put("data", data);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(),"UTF-8"));
			writer.write(getQuery(params));
            // Closing flushes the buffered body; without it the text could stay in the
            // BufferedWriter and never reach the server.
            writer.close();

			int code = con.getResponseCode();
			String result = null;
			if (code == 200) {
				try (InputStream is = con.getInputStream()) {
					result = readString(is);
				}
				Log.d("HttpURLConnection", "result=============" + result);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	public static String postMapData(String url, Map<String, String> params) {
		try {
			URL u = new URL(url);
			
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setConnectTimeout(5*1000);
			con.setUseCaches(false);
			con.connect();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(),"UTF-8"));
			writer.write(getQuery(params));
            writer.close();

			int code = con.getResponseCode();
			String result = null;
			if (code == 200) {
				try (InputStream is = con.getInputStream()) {
					result = readString(is);
				}
				Log.d("HttpURLConnection", "result=============" + result);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	/**
	 * Same as the other overload, except that timeOut, in milliseconds, is the connect timeout
	 * instead of 5000.
	 */
	public static String postMapData(String url, Map<String, String> params ,int timeOut) {
		try {
			URL u = new URL(url);
			
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setConnectTimeout(timeOut);
			con.setUseCaches(false);
			con.connect();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(con.getOutputStream(),"UTF-8"));
			writer.write(getQuery(params));
            writer.close();

			int code = con.getResponseCode();
			String result = null;
			if (code == 200) {
				try (InputStream is = con.getInputStream()) {
					result = readString(is);
				}
				Log.d("HttpURLConnection", "result=============" + result);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	public static String readString(InputStream is) throws Exception {
		int length = 0;
		byte[] buf = new byte[1024];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Bytes are collected in 1024-byte chunks and decoded once at the end, so a UTF-8
		// character split across two chunks still decodes correctly; the stream is read to its
		// end.
		while ((length = is.read(buf)) != -1) 
		{
			bos.write(buf, 0, length);
		}
		return new String(bos.toByteArray(), "UTF-8");
	}
	
	// Builds a form-encoded "key=value&key=value" body
	private static String getQuery(Map<String, String> params) throws UnsupportedEncodingException
	{  
	    StringBuilder result = new StringBuilder();  
	    boolean first = true;  
	    
	    // Entries follow the map's iteration order, which is unspecified for a HashMap. Null keys
	    // or values are encoded as the text "null", and an empty map gives an empty body. Example:
	    // {a="x y"} yields a=x+y.
	    for (Map.Entry<String, String> entry : params.entrySet())
	    {  
	        if (first)  
	            first = false;  
	        else  
	            result.append("&");  
	  
	        result.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8"));  
	        result.append("=");  
	        result.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
	    }  
	    return result.toString();  
	}  
}
