/*
 * Tells a stats server that a role entered the game. elneRa_getEnterGameTime builds a signed GET
 * URL with getRoleLoginUrl and sends it through elneRa_DoGet on a new thread, then only logs the
 * outcome; all requests share one lazily built HttpClient. The login and launch times in the URL
 * are static values set by elneRa_getLoginTime and elneRa_getlanuchTime, so 0 is sent for any that
 * was never called. The device id is a random UUID, saved once in shared preferences and reused
 * afterwards.
 */
package com.elnera.sdk.role;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.elnera.debug.ZqDebug;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * 向统计服务器发送角色进入游戏的信息
 */
public class elneraSDKUtil {

	private static final String CHARSET = "UTF-8";
	private static SharedPreferences roleurluuid;
	private static HttpClient httpClient;
	/**
	 * Base that every stats URL starts with; the path segments are appended in getRoleLoginUrl.
	 */
	private static String domin = "http://stats.example/";
	/**
	 * Milliseconds since the epoch, or 0 until the matching setter runs; every later URL carries
	 * the latest value.
	 */
	private static long logintime=0;
	private static long launchtime=0;		

	/**
	 * 请求方式
	 */
	public static enum RequestMethod {
		GET, POST, PUT, DELETE
	}

	/**
	 * synchronized so that simultaneous first calls build only one client. The thread-safe
	 * connection manager lets the per-request threads of elneRa_DoGet share it. Waiting for a
	 * pooled connection is limited to 3000 ms, while connecting and reading get 20000 ms each.
	 */
	private static synchronized HttpClient getHttpClient() {
		if (null == httpClient) {
			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, CHARSET);
			HttpProtocolParams.setUseExpectContinue(params, false);
			ConnManagerParams.setTimeout(params, 3000);
			HttpConnectionParams.setConnectionTimeout(params, 20000);
			HttpConnectionParams.setSoTimeout(params, 20000);
			SchemeRegistry schReg = new SchemeRegistry();
			schReg.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schReg.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ThreadSafeClientConnManager conManager = new ThreadSafeClientConnManager(
					params, schReg);
			httpClient = new DefaultHttpClient(conManager, params);

			// executionCount counts the attempts already made. A first failure (1) may be retried,
			// but the third (3) always stops. No response is retried and an SSL handshake failure
			// never is; other IO errors are retried only for requests without a body, such as the
			// GETs sent here.
			HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
				public boolean retryRequest(IOException e, int executionCount,
						HttpContext context) {
					if (executionCount >= 3) {
						return false;
					}

					if (e instanceof NoHttpResponseException) {
						return true;
					}
					if (e instanceof SSLHandshakeException) {
						return false;
					}
					HttpRequest request = (HttpRequest) context
							.getAttribute(ExecutionContext.HTTP_REQUEST);
					boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
					if (idempotent) {
						return true;
					}
					return false;
				}
			};
			((DefaultHttpClient) httpClient)
					.setHttpRequestRetryHandler(retryHandler);
		}
		return httpClient;
	}

	/**
	 * Builds the full signed URL; no network call is made here. The MAC comes from Wi-Fi info, and
	 * when it is absent or empty the telephony device id is used instead.
	 */
	public static String getRoleLoginUrl(Context context, String appKey,
			String role_name, String distributor_id, String server_id,
			String appSecret) {
		String loginurl = domin + "stats/login/1.1/";
		// 获取手机Mac
		String mac = null;
		int ip = 0;
		String ip1 = null, ip2 = null, ip3 = null, ip4 = null, ipStr = null;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = (null == wifiManager ? null : wifiManager
				.getConnectionInfo());
		if (null != info) {
			mac = info.getMacAddress();
			ip = info.getIpAddress();
		}
		if (null == mac || mac.equals("")) {
			mac = "0";
		}

		// 获取手机IP
		if (ip != 0) {
			ip1 = String.valueOf(ip & 0xFF);
			ip2 = String.valueOf((ip >> 8) & 0xFF);
			ip3 = String.valueOf((ip >> 16) & 0xFF);
			ip4 = String.valueOf((ip >> 24) & 0xFF);
			ipStr = ip1 + "." + ip2 + "." + ip3 + "." + ip4;
		} else {
			ipStr = "0";
		}

		if (mac == "0") {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			mac = telephonyManager.getDeviceId();
		}

		String enter_game_time = System.currentTimeMillis() + "";

		String deviceid = null;
		// The id is kept in a private preferences file and created only when missing. clear()
		// drops every other key in that file before the new uuid is written.
		roleurluuid = context.getSharedPreferences("elneraUUIDFile",
				Context.MODE_PRIVATE);
		deviceid = roleurluuid.getString("uuid", "");
		if (deviceid == null || deviceid == "") {
			deviceid = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = roleurluuid.edit();
			editor.clear();
			editor.putString("uuid", deviceid);
			editor.commit();
		}
		// This second timestamp is taken on its own and goes into both the signature and the URL
		// path, so both use the same value.
		String guidtime = System.currentTimeMillis() + "";
		// The signed text is "1.1", then the same fields in the same order as the URL but with
		// role_name not URI-encoded, then appKey, guidtime, "0" and appSecret with no separators.
		// appSecret appears only here and never in the URL. Any change to the fields must be made
		// to both the signature and the URL.
		String sign = sha1("1.1" + "mac=" + mac + "&device_id=" + deviceid
				+ "&role_name=" + role_name + "&distributor_id="
				+ distributor_id + "&server_id=" + server_id + "&ip=" + ipStr
				+ "&enter_game_time=" + enter_game_time + "&login_time="
				+ logintime + "&launch_time=" + launchtime
				+ "&action_type_id=" + 1 + "&app_type_id=" + 1 + appKey
				+ guidtime + "0" + appSecret);
		// Resulting layout: base, the key=value pairs joined by "&", then
		// "/appKey/guidtime/0/sign"; app_type_id ends with "/" rather than "&".
		StringBuilder url = new StringBuilder(loginurl);
        url.append("mac="+mac+"&");        
        url.append("device_id="+deviceid+"&");        
        url.append("role_name="+Uri.encode(role_name)+"&");        
        url.append("distributor_id="+distributor_id+"&");    
        url.append("server_id="+server_id+"&");        
        url.append("ip="+ipStr+"&");        
        url.append("enter_game_time="+enter_game_time+"&");        
        url.append("login_time="+logintime+"&"); 
        url.append("launch_time="+launchtime+"&");
        url.append("action_type_id="+1+"&");        
        url.append("app_type_id="+1+"/");        
        url.append(appKey+"/");        
        url.append(guidtime+"/");        
        url.append("0"+"/");
        url.append(sign);	
        ZqDebug.debug("GetUrl_roletime url",url.toString());
		 return url.toString();
	}

	/**
	 * sha1加密
	 */
	public static String sha1(String text) {
		String str = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			// getBytes() uses the platform default charset, not CHARSET.
			digest.update(text.getBytes());
			// 将加密过后的摘要转为十六进制
			str = toHexString(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 转为十六进制
	 */
	public static String toHexString(byte[] b) {
		if (null != b) {
			StringBuilder sb = new StringBuilder(b.length * 2);
			for (int i = 0; i < b.length; i++) {

				String s = Integer.toString(b[i] & 0xFF, 16);
				if (s.length() == 1)
					s = "0" + s;
				sb.append(s);
			}
			return sb.toString();
		} else {
			return null;
		}
	}

	/**
	 * 发出GET请求的方法
	 * 
	 * @param URL
	 *            请求的地址
	 * @param listener
	 *            请求的监听器
	 */
	public static void elneRa_DoGet(String URL, final UtilRequestListener listener) {
		final HttpGet get = new HttpGet(URL);
		final HttpClient hc = getHttpClient();
		Thread th = new Thread() {
			public void run() {
				try {
					HttpResponse response = hc.execute(get);
					// closing the stream, also when the read fails, gives the connection back to the pool
					try (InputStream inputStream = response.getEntity().getContent();
							BufferedReader reader = new BufferedReader(
									new InputStreamReader(inputStream))) {
						StringBuffer sb = new StringBuffer("");
						String line = "";
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						String result = sb.toString();
						listener.onComplete(response.getStatusLine()
								.getStatusCode(), result);
					}
				} catch (Exception e) {
					listener.onError(new Exception(e));
				}
			}
		};
		th.start();
	}

	public static void elneRa_getEnterGameTime(Context context,
			String appKey, String role_name, String distributor_id,
			String server_id, String appSecret) {

		// Fire-and-forget: the response and any error are only written to the log, and nothing is
		// returned to the caller.
		elneRa_DoGet(getRoleLoginUrl(context, appKey, role_name,
				distributor_id, server_id, appSecret),
				new UtilRequestListener() {

					@Override
					public void onError(Exception e) {
						Log.i("elneRa_getEnterGameTime onError e", "" + e);
					}

					@Override
					public void onComplete(int responseCode, String response) {
						Log.i("elneRa_getEnterGameTime onComplete response",
								response);
					}
				});
	}
	
	/**
	 * Records the current time as the login time sent with every later enter-game report.
	 */
	public static void elneRa_getLoginTime(){
		logintime = System.currentTimeMillis();
	}
	
	/**
	 * Records the current time as the launch time sent with every later enter-game report.
	 */
	public static void elneRa_getlanuchTime(){
		launchtime = System.currentTimeMillis();
	}
}
