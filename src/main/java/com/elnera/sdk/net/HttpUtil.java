/*
 * Builds the signed request URLs for an account, payment and advertising service, sends GET
 * requests in the background, and parses the JSON answers into strings, arrays, maps and the
 * static login state in Users. Most URL builders share one signing scheme. They concatenate
 * geturlver(), the query-style parameters and geturlfixedparam(context, 1), hash that string with
 * SHA-1, and append the hash after the same parameters plus geturlfixedparam(context, 2). The
 * secret key enters only the hashed string. elneRa_AnalyticalInitData saves the public and secret
 * keys in the "networkInitInfo" preferences, and the later decoders read the secret key back from
 * there. This means initialization must succeed before login or registration answers can be
 * decrypted.
 */
package com.elnera.sdk.net;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import com.elnera.debug.ZqDebug;
import com.elnera.sdk.ZQException;
import com.elnera.sdk.ElneraSDK;
import com.elnera.sdk.entity.Users;
import com.elnera.sdk.util.AccessTokenKeeper;
import com.elnera.sdk.util.AesBase64;
import com.elnera.sdk.util.MD5;
import com.elnera.sdk.util.Sha1;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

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
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {

	static String areaId;

	static String account;

	ImageView imageView;

	private static HttpClient httpClient;
	private static final String CHARSET = "UTF-8";
	/**
	 * Timestamp shared by every caller of geturlfixedparam: mode 1 overwrites it and mode 2 only
	 * reads it, so a signature and its URL carry the same value only when mode 1 is called first.
	 */
	private static long timeMillis;

	/**
	 * Joins the order-info query by plain concatenation with no URL encoding, so the values must
	 * already be safe for a query string; the fixed path segment "50" is always present.
	 */
	public static String ElneRa_PayUrl(String account, String gameid, String gameAreaId, String adCode, String thirdtype, String remark) {
		String urlPath = "http://shop.example/sdk/getorderinfo/zfb/";
		String apiUrl = urlPath + "50?"
				+ "accounts=" + account
				+ "&" + "gameid=" + gameid
				+ "&" + "gameAreaId=" + gameAreaId
				+ "&" + "adCode=" + adCode
				+ "&" + "remark=" + remark
				+ "&thirdtype=" + thirdtype;
		return apiUrl;
	}

	/**
	 * 获取连接对象
	 * 
	 * @return
	 */
	private static synchronized HttpClient getHttpClient() {

		// Lazily creates one client that all later elneRa_DoGet calls share; the synchronized
		// modifier keeps two threads from each building a client on first use.
		if (httpClient == null) {
			// 设置参数
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, CHARSET);
			HttpProtocolParams.setUseExpectContinue(httpParameters, false);
			// Waits up to 3000 ms for a pooled connection, 20000 ms to connect and 20000 ms
			// between received data.
			ConnManagerParams.setTimeout(httpParameters, 3000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
			HttpConnectionParams.setSoTimeout(httpParameters, 20000);

			// 持久连接

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			// Registers both schemes on their default ports so one pooled manager serves the http
			// and the https endpoints used in this class.
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));

			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					httpParameters, schemeRegistry);

			httpClient = new DefaultHttpClient(manager, httpParameters);
			// Retry policy: while executionCount is below 3, a request with no response is
			// retried, a TLS handshake failure is not, and other I/O errors are retried only for
			// requests without a body, such as the HttpGet used here.
			HttpRequestRetryHandler handler = new HttpRequestRetryHandler() {

				/*
				 * (non-Javadoc)
				 * @see org.apache.http.client.HttpRequestRetryHandler#retryRequest(java.io.IOException, int,
				 * org.apache.http.protocol.HttpContext)
				 */
				@Override
				public boolean retryRequest(IOException exception, int executionCount, HttpContext context) {
					if (executionCount < 3) {
						if (exception instanceof NoHttpResponseException) {
							return true;
						} else if (exception instanceof SSLHandshakeException) {
							return false;
						}
						// Reads the request that failed from the execution context to see whether
						// it carries an entity; body-carrying requests are not resent after a
						// generic I/O error.
						HttpRequest request = (HttpRequest) context.getAttribute("http.request");
						boolean enclosesEntity = (request instanceof HttpEntityEnclosingRequest);
						if (!enclosesEntity) {
							return true;
						}
					}
					return false;
				}
			};
			((DefaultHttpClient) httpClient).setHttpRequestRetryHandler(handler);
		}

		return httpClient;
	}

	/**
	 * 网络请求失败错误码及信息解析
	 * 
	 * @param responseStr
	 * @return
	 */
	public static String getHttpErrorMsg(String responseStr) {
		// Returns the server text from "msg", or from "message" when "msg" is absent, null when
		// neither key exists, and the literal "error" when the response is not valid JSON.
		String errorMsg;
		try {
			ZqDebug.debug("==网络请求失败信息==", responseStr);
			JSONObject json = new JSONObject(responseStr);
			if (json.has("msg")) {
				errorMsg = json.getString("msg");
			} else if (json.has("message")) {
				errorMsg = json.getString("message");
			} else {
				errorMsg = null;
			}
			ZqDebug.debug("======errorMsg", errorMsg);
		} catch (Exception e) {
			errorMsg = "error";
			e.printStackTrace();
		}
		return errorMsg;
	}

	/**
	 * 封装支付网络请求
	 * 
	 * @param context
	 * @param accounts
	 * @param areaId
	 * @param remark
	 * @param thirdType
	 * @return
	 */
	public static String getPayUrl(Context context, String accounts, String areaId, String remark, String thirdType) {
		String payRemark;
		try {
			// A null remark makes URLEncoder throw, which is caught here, so the URL then carries
			// remark=error; an empty remark encodes to an empty string and is left out.
			payRemark = URLEncoder.encode(remark, "UTF-8");
			ZqDebug.debug("==getPayUrl payRemark==", payRemark);
		} catch (Exception e) {
			payRemark = "error";
			e.printStackTrace();
		}

		// The advert code and game id come from ElneraSDK for this context, and the game id
		// becomes a path segment before the query.
		String advert = ElneraSDK.getAdvertInfo(context);
		String gameId = ElneraSDK.getGameId(context);
		String Url = "http://shop.example/pay/toPayModel/" + gameId + "?";
		String accountParam;
		String areaIdParam;
		String adCodeParam;
		String remarkParam;
		String thirdTypeParam;
		String iSelectParam;
		
		// Each parameter becomes key=value only when its source is non-null and non-empty; empty
		// ones contribute nothing, so the order and presence of keys depend on the inputs.
		if (accounts == null || accounts.equals("")) {
			accountParam = "";
		} else {
			accountParam = "accounts=" + accounts;
		}
		if (areaId == null || areaId.equals("")) {
			areaIdParam = "";
		} else {
			areaIdParam = "areaId=" + areaId;
		}
		if (advert == null || advert.equals("")) {
			adCodeParam = "";
		} else {
			adCodeParam = "adCode=" + advert;
		}
		if (payRemark == null || payRemark.equals("")) {
			remarkParam = "";
		} else {
			remarkParam = "remark=" + payRemark;
		}
		if (thirdType == null || thirdType.equals("")) {
			thirdTypeParam = "";
		} else {
			thirdTypeParam = "thirdtype=" + thirdType;
		}
		if (ElneraSDK.iSelect == null || ElneraSDK.iSelect.equals("")) {
			iSelectParam = "";
		} else {
			iSelectParam = "select=" + ElneraSDK.iSelect;
		}

		// Appends in a fixed order, with each part followed by "&". For example, accounts "u1",
		// empty areaId, advert "ad", thirdType "2", no iSelect and empty remark give
		// "?accounts=u1&adCode=ad&thirdtype=2&".
		if (!accountParam.equals("")) {
			Url = Url + accountParam + "&";
		}
		if (!areaIdParam.equals("")) {
			Url = Url + areaIdParam + "&";
		}
		if (!adCodeParam.equals("")) {
			Url = Url + adCodeParam + "&";
		}
		if (!thirdTypeParam.equals("")) {
			Url = Url + thirdTypeParam + "&";
		}
		if (!iSelectParam.equals("")) {
			Url = Url + iSelectParam + "&";
		}
		// The remark is appended last and without a trailing "&", so it closes the query when
		// present.
		if (!remarkParam.equals("")) {
			Url = Url + remarkParam;
		}

		ZqDebug.debug("======urlBase", Url);
		return Url;
	}

	/**
	 * 重发激活短信地址
	 */
	public static String elneRa_reSendSMS(String name) {
		// Unlike the other account URLs, this one carries no signature, and the name is placed
		// after the version with no encoding.
		return "https://svc.example/resendsms/" + geturlver() + "/name=" + name;
	}

	public static String elneRa_FindBackPWDYZM(Context context, String name, String phone, String adverinfo) {
		String ver = geturlver();
		// Mode 1 refreshes the shared timestamp and returns gameId + publicKey + timestamp + "0" +
		// secretKey for hashing; the mode 2 call below reuses that timestamp for the path.
		String fixedParams = geturlfixedparam(context, 1);
		String sign = ver + "name=" + name + "&phone=" + phone + "&adverinfo=" + adverinfo
				+ fixedParams;
		// The hashed string repeats the URL parameters without their leading "/" and then the
		// fixed part. For example, "1.0name=n&phone=p&adverinfo=a" + fixed part goes into SHA-1,
		// and the hex result is added as the last path segment.
		sign = Sha1.elneRa_SHA1(sign);
		String url = "https://svc.example/phonevalidatecodeforpass/"
				+ geturlver()
				+ "/name=" + name
				+ "&phone=" + phone
				+ "&adverinfo=" + adverinfo
				+ geturlfixedparam(context, 2)
				+ "/" + sign;
		return url;
	}

	/**
	 * 获取登录地址
	 * 
	 * @param context
	 * @param aname
	 * @param apwd
	 * @param adverinfo
	 * @return
	 */
	public static String elneRa_GetLoginURL(Context context, String aname, String apwd, String adverinfo) {
		// Both an MD5 and a SHA-1 digest of the password are sent, and the plain password is never
		// put in the URL.
		String md5Password = MD5.elneRa_MD5(apwd);
		String sha1Password = Sha1.elneRa_SHA1(apwd);

		// The MAC comes from the current Wi-Fi connection when a WifiManager and connection info
		// exist; if it is unavailable or empty, "0" is sent, and the same value is used in the
		// signature and the URL.
		String mac = null;
		WifiManager my_wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo my_wifiInfo = my_wifiManager == null ? null : my_wifiManager.getConnectionInfo();
		mac = my_wifiInfo == null ? mac : my_wifiInfo.getMacAddress();
		if (mac == null || mac.equals("")) {
			mac = "0";
		}
		
		// The parameter order here must match the URL built below exactly, because the server can
		// only verify the hash if it rebuilds the same string.
		String sign = geturlver() +
				"name=" + aname +
				"&MD5=" + md5Password +
				"&SHA1=" + sha1Password +
				"&adverinfo=" + adverinfo +
				"&mac=" + mac +
				geturlfixedparam(context, 1);
		sign = Sha1.elneRa_SHA1(sign);
		String url = "https://svc.example/login/"
				+ geturlver()
				+ "/name=" + aname
				+ "&MD5=" + md5Password
				+ "&SHA1=" + sha1Password
				+ "&adverinfo=" + adverinfo
				+ "&mac=" + mac
				+ geturlfixedparam(context, 2)
				+ "/" + sign;
		return url;
	}

	/**
	 * 为注册游戏账号获取手机验证码url
	 * 
	 * @return
	 */
	public static String elneRa_GetPhoneValidateCodeURL(Context context, String anum, String adverinfo) {

		// Same signing pattern with only phone and adverinfo as parameters; the mode 1 call must
		// come before the mode 2 call so both contain the same timestamp.
		String sign = geturlver() +
				"phone=" + anum +
				"&adverinfo=" + adverinfo +
				geturlfixedparam(context, 1);
		sign = Sha1.elneRa_SHA1(sign);
		String url = "https://svc.example/phonevalidatecode/"
				+ geturlver()
				+ "/phone=" + anum
				+ "&adverinfo=" + adverinfo
				+ geturlfixedparam(context, 2)
				+ "/" + sign;
		return url;
	}

	/**
	 * 获取注册地址
	 * 
	 * @return
	 */
	public static String elneRa_GetRegisterURL(Context context, String anum, String apwd, String aregtype,
			String avalidatecode, String adverinfo, long tgid) {

		String md5Password = MD5.elneRa_MD5(apwd);
		String sha1Password = Sha1.elneRa_SHA1(apwd);
		// phonevalidate is included in both strings only when aregtype is exactly "1"; a null
		// aregtype throws NullPointerException, which this method does not catch.
		String PhoneValidate = aregtype.equals("1") ? "&phonevalidate=" + avalidatecode : "";
		// tgid is included only when it is positive, so 0 or a negative value leaves the parameter
		// out entirely.
		String tgidStr = tgid > 0 ? "&tgid=" + tgid : "";

		String sign = geturlver() +
				"name=" + anum +
				"&MD5=" + md5Password +
				"&SHA1=" + sha1Password +
				"&type=" + aregtype +
				PhoneValidate +
				"&adverinfo=" + adverinfo +
				tgidStr +
				geturlfixedparam(context, 1);
		sign = Sha1.elneRa_SHA1(sign);
		String url = "https://svc.example/phoneregist/"
				+ geturlver()
				+ "/name=" + anum
				+ "&MD5=" + md5Password
				+ "&SHA1=" + sha1Password
				+ "&type=" + aregtype
				+ PhoneValidate
				+ "&adverinfo=" + adverinfo
				+ tgidStr
				+ geturlfixedparam(context, 2)
				+ "/" + sign;
		return url;
	}

	/**
	 * 获取更新检查地址
	 */
	public static String elneRa_GetUpdateURL(String ver, String public_key, String packageName, String appVer,
			String adver, String gameid,
			String secretKey, String type) {
		// This builder does not use geturlfixedparam. It reads the clock once and uses that value
		// in both the URL and the hash, and the caller-supplied type takes the place of the "0"
		// segment.
		long time = System.currentTimeMillis();
		String url = "https://svc.example/phoneupdate/" + ver +
				"/packagename=" + packageName +
				"&appver=" + appVer +
				"&devicetype=1" +
				"&adverinfo=" + adver +
				"/" + gameid +
				"/" + public_key +
				"/" + time +
				"/" + type;
		// The secretKey argument is appended at the end of the hashed string only; the URL carries
		// gameid, public key, time and type as separate path segments.
		String sign = ver +
				"packagename=" + packageName +
				"&appver=" + appVer +
				"&devicetype=1" +
				"&adverinfo=" + adver +
				gameid +
				public_key +
				time +
				type +
				secretKey;
		sign = Sha1.elneRa_SHA1(sign);
		url = url + "/" + sign;
		return url;
	}

	/**
	 * 创建初始化连接url
	 * 
	 * @param ver
	 *            版本
	 * @param public_key
	 *            公钥
	 * @param adverinfo
	 *            广告信息
	 * @param gameid
	 *            游戏id
	 * @param secretKey
	 *            密钥
	 * @param type
	 *            类型
	 * @return url
	 */
	public static String elneRa_InitNetwork(String ver, String public_key, String adverinfo, String gameid,
			String secretKey, String type) {

		long time = System.currentTimeMillis();

		// Handshake URL: the version, the adverinfo parameter, then gameid, public key, time and
		// type as path segments, with the SHA-1 of the same values plus secretKey appended below.
		String strUrl = "https://svc.example/Handshake/"
				+ ver
				+ "/adverinfo=" + adverinfo +
				"/" + gameid +
				"/" + public_key +
				"/" + time +
				"/" + type;
		String signStrUrl = ver +
				"adverinfo=" + adverinfo +
				gameid +
				public_key +
				time +
				type +
				secretKey;
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);
		String url = strUrl + "/" + signStrUrl;
		ZqDebug.debug("======publickey", public_key);
		ZqDebug.debug("======initUrl", url);
		return url;

	}

	/**
	 * 获取个人中心url
	 * 
	 * @return
	 */
	public static String elneRa_GetViewUrl(String prename, String gamename) {

		// Math.random() is in [0,1), so the cast gives 0 to 8998 and the result is 1000 to 9998,
		// which makes the query part differ between calls.
		int id = (int) (Math.random() * 8999) + 1000;

		String url = "http://assets.example/phone/android/config/" + prename + "/" + gamename + "?" + id;

		return url;

	}

	/**
	 * Returns at once. The request runs on a new thread, so the listener's onComplete or onError
	 * is called on that background thread, not on the caller's thread.
	 */
	public static void elneRa_DoGet(String url, final RequestListener request) {
		ZqDebug.debug("Http.URL", url);
		final HttpGet hget = new HttpGet(url);
		final HttpClient hc = getHttpClient();

		new Thread() {
			@Override
			public void run() {
				try {
					// 发送请求
					HttpResponse response = hc.execute(hget);

					// closing the stream, also when the read fails, gives the connection back to the pool
					try (InputStream content = response.getEntity().getContent();
							BufferedReader buffer = new BufferedReader(new InputStreamReader(content))) {
						// readLine drops line terminators, so a multi-line body arrives as its
						// lines joined with nothing between them; the reader decodes with the
						// platform default charset.
						String body = "";
						String line;
						while ((line = buffer.readLine()) != null) {
							body += line;
						}
						ZqDebug.debug("response", body);
						// Any HTTP status, including error codes, goes to onComplete with the
						// body; only exceptions reach onError, and that includes an exception
						// thrown from onComplete itself.
						request.onComplete(response.getStatusLine().getStatusCode(), body);
					}

				} catch (Exception e) {
					request.onError(new ZQException(e));
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * 解析注册返回的json数据
	 * 
	 * @param userifo
	 * @return
	 */
	public static String elneRa_AnalyticalRegisterData(String userifo) {
		JSONObject jso;
		String status;
		try {
			// Returns the "status" string; parsing also requires an "accountname" key, so a reply
			// without it returns "error" even when status is present.
			jso = new JSONObject(userifo);
			status = jso.getString("status");
			jso.getString("accountname");

		} catch (Exception e) {
			status = "error";
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * 解析注册返回的json数据
	 * 
	 * @param userifo
	 * @return
	 */
	public static Map<String, String> elneRa_AnalyticalRegData(Context context, String userifo) {
		JSONObject jso;
		Map<String, String> item = new HashMap<String, String>();
		try {
			// The reply is decrypted with the first 16 characters of the secret key saved during
			// initialization; if that key is missing or shorter than 16 characters, substring
			// throws and the method returns null.
			String secretKey = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE).getString(
					"secretKey", "");
			String kString = secretKey.substring(0, 16);
			String revJson = AesBase64.decodeInitResponse(userifo, kString);
			ZqDebug.debug("=====revJson", revJson);
			jso = new JSONObject(revJson);
			// "msg" is copied only when present, but "status" is required, so the map always has
			// "status" when it is not null.
			if (jso.has("msg")) {
				item.put("msg", jso.getString("msg"));
			}
			item.put("status", jso.getString("status"));
		} catch (Exception e) {
			e.printStackTrace();
			ZqDebug.debug("=====Exception2", "" + e);
			item = null;
		}
		return item;
	}

	/**
	 * 解析登录数据
	 * 
	 * @param userifo
	 * @param context
	 * @return 用户信息，失败返回 null
	 */
	public static Map<String, String> elneRa_AnalyticalLoginData(String userifo, Context context) {
		JSONObject jso;
		Map<String, String> item = new HashMap<String, String>();
		try {
			// Same key rule as the registration decoder: without a stored secret key of at least
			// 16 characters, the method returns null before any login state changes.
			String secretKey = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE).getString(
					"secretKey", "");
			String kString = secretKey.substring(0, 16);
			String revJson = AesBase64.decodeInitResponse(userifo, kString);
			ZqDebug.debug("LoginJson-5", revJson);
			jso = new JSONObject(revJson);
			// All five fields are read before anything is stored, so a missing key throws first
			// and Users is left untouched, with the method returning null.
			String id = jso.getString("id");
			String name = jso.getString("name");
			String phone = jso.getString("phone");
			String email = jso.getString("email");
			String token = jso.getString("token");

			item.put("id", id);
			item.put("name", name);
			item.put("phone", phone);
			item.put("email", email);
			item.put("token", token);

			ZqDebug.debug("==login==item===", id + "|" + name + "|" + phone + "|" + email + "|" + token);
			// Publishes the login to the static Users state that other SDK code reads; this runs
			// only after the whole reply parsed.
			com.elnera.sdk.entity.Users.setLoginResult(true);
			com.elnera.sdk.entity.Users.setLogin_id(id);
			com.elnera.sdk.entity.Users.setLogin_userName(name);
			com.elnera.sdk.entity.Users.setPhone(phone);
			com.elnera.sdk.entity.Users.setEmail(email);
			com.elnera.sdk.entity.Users.setLogin_tocken(token);
		} catch (Exception e) {
			item = null;
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 解析初始化数据，保存 publicKey 和 secretKey
	 * 
	 * @param revJson
	 * @param context
	 * @return 返回状态码
	 */
	public static String elneRa_AnalyticalInitData(String revJson, Context context) {
		String resulCode;
		try {
			// The init reply is keyed by the first 16 characters of the app key rather than by a
			// stored secret, because the secret key is only obtained from this reply.
			String keyString = ElneraSDK.getAppKey().substring(0, 16);
			try {
				String reString = AesBase64.decodeInitResponse(revJson, keyString);
				JSONObject json = new JSONObject(reString);
				String public_key = json.getString("public_key");
				String secret_key = json.getString("secret_key");

				// commit writes synchronously, so the keys are in "networkInitInfo" before "200"
				// is returned and later decoders can read them right away.
				SharedPreferences.Editor editor = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE).edit();
				editor.putString("publicKey", public_key);
				editor.putString("secretKey", secret_key);
				editor.commit();

				ZqDebug.debug("==publicKey==", public_key);

				resulCode = "200";
			} catch (Exception e) {
				resulCode = "error";
				e.printStackTrace();
			}

		} catch (Exception e) {
			resulCode = "error";
			e.printStackTrace();
		}
		return resulCode;
	}

	/**
	 * 账号绑定手机地址
	 * 
	 * @return
	 */
	public static String elneRa_Phonebindingphone(Context context, String name, String phone, String validatecode,
			String adver, String token) {
		String activityCode = "";
		// When giftMsg is false, activityCode stays empty, but the key is still sent as
		// "&activityCode=" in both the hashed string and the URL.
		if (ElneraSDK.giftMsg) {
			activityCode = "6623";
		}
		String signStrUrl = geturlver() +
				"name=" + name +
				"&phone=" + phone +
				"&validetecode=" + validatecode +
				"&adverinfo=" + adver +
				"&token=" + token +
				"&activityCode=" + activityCode +
				geturlfixedparam(context, 1);
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);
		String url = "https://svc.example/phonebindingphone/"
				+ geturlver()
				+ "/name=" + name
				+ "&phone=" + phone
				+ "&validetecode=" + validatecode
				+ "&adverinfo=" + adver
				+ "&token=" + token
				+ "&activityCode=" + activityCode
				+ geturlfixedparam(context, 2)
				+ "/" + signStrUrl;
		return url;

	}

	/**
	 * 账号绑定邮箱地址
	 * 
	 * @return
	 */
	public static String elneRa_phonebindingemail(Context context, String name, String email, String adver, String token) {
		String signStrUrl = geturlver() +
				"name=" + name +
				"&email=" + email +
				"&adverinfo=" + adver +
				"&token=" + token +
				geturlfixedparam(context, 1);
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);
		String url = "https://svc.example/phonebindingemail/"
				+ geturlver()
				+ "/name=" + name
				+ "&email=" + email
				+ "&adverinfo=" + adver
				+ "&token=" + token
				+ geturlfixedparam(context, 2)
				+ "/" + signStrUrl;
		return url;
	}

	/**
	 * 修改密码地址
	 * 
	 * @param context
	 * @param name
	 * @param oldpass
	 * @param newpass
	 * @param adver
	 * @param token
	 * @return
	 */
	public static String elneRa_phonerevisepass(Context context, String name,
			String oldpass, String newpass,
			String adver, String token) {
		String oldmd5Password = MD5.elneRa_MD5(oldpass);
		String oldsha1Password = Sha1.elneRa_SHA1(oldpass);
		String newmd5Password = MD5.elneRa_MD5(newpass);
		String newsha1Password = Sha1.elneRa_SHA1(newpass);
		// The old and new passwords are each sent as an MD5 digest and a SHA-1 digest, in the same
		// order in the hashed string and in the URL.
		String signStrUrl = geturlver() +
				"name=" + name +
				"&oldmd5=" + oldmd5Password +
				"&oldsha1=" + oldsha1Password +
				"&newmd5=" + newmd5Password +
				"&newsha1=" + newsha1Password +
				"&adverinfo=" + adver +
				"&token=" + token +
				geturlfixedparam(context, 1);
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);
		String url = "https://svc.example/phonerevisepass/"
				+ geturlver()
				+ "/name=" + name
				+ "&oldmd5=" + oldmd5Password
				+ "&oldsha1=" + oldsha1Password
				+ "&newmd5=" + newmd5Password
				+ "&newsha1=" + newsha1Password
				+ "&adverinfo=" + adver
				+ "&token=" + token
				+ geturlfixedparam(context, 2)
				+ "/" + signStrUrl;
		return url;
	}

	/**
	 * 解析修改密码的返回码
	 */
	public static String elneRa_AnalyticalPassYZM(String revJson, Context context) {
		String resulCode;
		try {
			// Stores the returned passValidateCode in Users for a later password reset; any
			// failure in key lookup, decryption or parsing yields "error" and leaves it unchanged.
			String secretKey = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE).getString("secretKey", "");
			String keyString = secretKey.substring(0, 16);
			try {
				String reString = AesBase64.decodeInitResponse(revJson, keyString);
				ZqDebug.debug("==验证随机码的返回码-5==", reString);

				JSONObject json = new JSONObject(reString);
				String newPassValidateCode = json.getString("passValidateCode");
				Users.setValidateCode(newPassValidateCode);

				resulCode = "200";
			} catch (Exception e) {
				resulCode = "error";
				e.printStackTrace();
			}

		} catch (Exception e) {
			resulCode = "error";
			e.printStackTrace();
		}
		return resulCode;

	}

	/**
	 * 解析账号绑定返回数据
	 * 
	 * @param userifo
	 * @return
	 */
	public static Map<String, String> elneRa_AnalyticalPhoneThirdBanding(String userifo) {
		JSONObject jso;
		Map<String, String> item = new HashMap<String, String>();
		try {
			// This reply is parsed as plain JSON with no decryption, unlike the login decoders.
			jso = new JSONObject(userifo);
			String id = jso.getString("id");
			String name = jso.getString("name");
			String token = jso.getString("token");

			item.put("id", id);
			item.put("name", name);
			item.put("token", token);

		} catch (Exception e) {
			// On failure the map is returned empty rather than null, so callers must check for the
			// keys.
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 第三方登录和绑定统一地址
	 * 
	 * @param context
	 * @param vendor
	 *            第三方类型
	 * @param uid
	 *            第三方openid
	 * @param token
	 *            第三方token
	 * @param expire
	 *            第三方token有效期
	 * @param adverinfo
	 *            广告参数
	 * @param gameid
	 *            游戏gameid
	 * @param remark
	 *            备注
	 * @return url
	 */
	public static String elneRa_PhoneThirdBinding(Context context, String vendor, String uid, String token, String expire, String adverinfo, String gameid,
			String remark) {
		long time = System.currentTimeMillis();// 获取当前时间戳

		// Keys come from AccessTokenKeeper, and the game id comes from ElneraSDK; the gameid
		// argument is only logged and never enters the URL.
		AccessTokenKeeper accessTokenKeeper = new AccessTokenKeeper(context);
		String httpGameid = ElneraSDK.getGameId(context);
		String secret_key = accessTokenKeeper.getSecretKey();
		String public_key = accessTokenKeeper.getPublicKey();

		ZqDebug.debug("======ver", geturlver());
		ZqDebug.debug("======thirdType", vendor);
		ZqDebug.debug("======token", token);
		ZqDebug.debug("======expiration", expire);
		ZqDebug.debug("======adverInfo", adverinfo);
		ZqDebug.debug("======Http_gameid", httpGameid);
		ZqDebug.debug("======Http_gameId", gameid);
		ZqDebug.debug("======public_key", public_key);
		ZqDebug.debug("======timeMillis", "" + time);
		ZqDebug.debug("======remark", remark);

		// The clock is read once for both strings, and the remark sits where the fixed "0" goes in
		// other URLs, followed in the hash by the secret key.
		String signStrUrl = geturlver() +
				"thirdtype=" + vendor +
				"&openid=" + uid +
				"&token=" + token +
				"&expiration=" + expire +
				"&adverinfo=" + adverinfo +
				httpGameid +
				public_key +
				time +
				remark +
				secret_key;
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);
		String signUrl = "https://svc.example/phonethirdbinding/"
				+ geturlver()
				+ "/thirdtype=" + vendor
				+ "&openid=" + uid
				+ "&token=" + token
				+ "&expiration=" + expire
				+ "&adverinfo=" + adverinfo
				+ "/" + httpGameid
				+ "/" + public_key
				+ "/" + time
				+ "/" + remark
				+ "/" + signStrUrl;
		ZqDebug.debug("======PhoneThirdBanding", signUrl);
		return signUrl;
	}

	/**
	 * 解析第三方数据
	 * 
	 * @param userifo
	 * @return
	 */
	public static Map<String, String> elneRa_AnalyticalThirdLoginData(Context context, String userifo) {
		ZqDebug.debug("======Data_rev", userifo);
		JSONObject jso;
		Map<String, String> item = new HashMap<String, String>();
		try {
			// If the stored secret key is too short, the outer catch returns an empty map and
			// leaves the Users state as it was.
			String secretKey = context.getSharedPreferences("networkInitInfo", Context.MODE_PRIVATE).getString("secretKey", "");
			String kString = secretKey.substring(0, 16);
			try {
				// The map is filled only after all three fields parse, so it ends up either
				// complete or empty.
				String revJson = AesBase64.decodeInitResponse(userifo, kString);
				ZqDebug.debug("======revJson", revJson);
				jso = new JSONObject(revJson);
				String id = jso.getString("id");
				String name = jso.getString("name");
				String token = jso.getString("token");

				item.put("id", id);
				item.put("name", name);
				item.put("token", token);

				ZqDebug.debug("==thirdlogin==item===", id + "|" + name + "|" + token);
				com.elnera.sdk.entity.Users.setLoginResult(true);
				com.elnera.sdk.entity.Users.setLogin_id(id);
				com.elnera.sdk.entity.Users.setLogin_tocken(token);
			} catch (Exception e) {
				// A decrypt or parse failure clears the login state in Users, so a stale login
				// from before is not kept.
				com.elnera.sdk.entity.Users.setLoginResult(false);
				com.elnera.sdk.entity.Users.setLogin_id("");
				com.elnera.sdk.entity.Users.setLogin_userName("");
				com.elnera.sdk.entity.Users.setLogin_tocken("");
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * 手机绑定验证地址
	 * @param context
	 * @param name
	 * @param phone
	 * @param adver
	 * @param token
	 * @return
	 */
	public static String elneRa_PhoneBingDingValidate(Context context, String name, String phone, String adver, String token) {
		// Signs name, phone, adverinfo and token with the shared fixed part, then repeats them in
		// the URL path.
		String signStrUrl = geturlver() +
				"name=" + name +
				"&phone=" + phone +
				"&adverinfo=" + adver +
				"&token=" + token +
				geturlfixedparam(context, 1);
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);
		String url = "https://svc.example/phonebingdingvalidate/"
				+ geturlver()
				+ "/name=" + name
				+ "&phone=" + phone
				+ "&adverinfo=" + adver
				+ "&token=" + token
				+ geturlfixedparam(context, 2)
				+ "/" + signStrUrl;
		return url;
	}

	/**
	 * 手机找回密码重置密码
	 * @param context
	 * @param name
	 * @param newpassword
	 * @param passvalidatecode
	 * @param adver
	 * @return
	 */
	public static String elneRa_PhoneNewPassword(Context context, String name,
			String newpassword, String passvalidatecode,
			String adver) {
		String md5Password = MD5.elneRa_MD5(newpassword);
		String sha1Password = Sha1.elneRa_SHA1(newpassword);
		// The reset sends the new password as MD5 and SHA-1 digests together with the
		// passValidateCode obtained earlier.
		String signStrUrl = geturlver() +
				"name=" + name +
				"&MD5=" + md5Password +
				"&SHA1=" + sha1Password +
				"&passValidateCode=" + passvalidatecode +
				"&adverinfo=" + adver +
				geturlfixedparam(context, 1);
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);
		String url = "https://svc.example/phonenewpassword/"
				+ geturlver()
				+ "/name=" + name
				+ "&MD5=" + md5Password
				+ "&SHA1=" + sha1Password
				+ "&passValidateCode=" + passvalidatecode
				+ "&adverinfo=" + adver
				+ geturlfixedparam(context, 2)
				+ "/" + signStrUrl;
		return url;
	}

	/**
	 * 找回密码时验证手机验证码地址
	 * @param context
	 * @param name
	 * @param phone
	 * @param validatecode
	 * @param adver
	 * @return
	 */
	public static String elneRa_PhoneValidateCodeForPass(Context context, String name, String phone,
			String validatecode, String adver) {
		// The key here is "validatecode", while the phone-binding URL spells it "validetecode";
		// each spelling is repeated identically in its own hash and URL.
		String signStrUrl = geturlver() +
				"name=" + name +
				"&phone=" + phone +
				"&validatecode=" + validatecode +
				"&adverinfo=" + adver +
				geturlfixedparam(context, 1);
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);
		String url = "https://svc.example/phonevalidate/"
				+ geturlver()
				+ "/name=" + name
				+ "&phone=" + phone
				+ "&validatecode=" + validatecode
				+ "&adverinfo=" + adver
				+ geturlfixedparam(context, 2)
				+ "/" + signStrUrl;
		return url;
	}

	/**
	 * 拼接固定参数：1 为签名用串（会刷新时间戳），2 为 URL 路径
	 * 
	 * @return
	 */

	static public String geturlfixedparam(Context context, int sign) {
		// Only mode 1 advances the timestamp; a mode 2 call reuses whatever an earlier mode 1 call
		// stored, or 0 if none has run yet.
		if (sign == 1) {
			timeMillis = System.currentTimeMillis();
		}
		String gameId = ElneraSDK.getGameId(context);
		AccessTokenKeeper accessTokenKeeper = new AccessTokenKeeper(context);
		String publicKey = accessTokenKeeper.getPublicKey();
		String secretKey = accessTokenKeeper.getSecretKey();
		String timestamp = timeMillis + "";

		String fixedparam = null;
		// Mode 1 gives the unseparated string for hashing and ends with the secret key; mode 2
		// gives the path segments and leaves the secret out.
		if(sign == 1){
			fixedparam = gameId + publicKey
					+ timestamp + "0" + secretKey;
		} else if(sign == 2){
			fixedparam = "/" + gameId + "/" + publicKey + "/" + timestamp
					+ "/0";
		}
		
		
		// Any mode other than 1 or 2 returns null, which string concatenation would turn into the
		// text "null".
		return fixedparam;
	}

	/**
	 * 返回版本号
	 * 
	 * @return
	 */
	static public String geturlver() {
		// This version is the first segment of every signed path and the first part of each hashed
		// string, so changing it changes all signatures.
		return "1.0";
	}

	public enum RequestMethod {
		GET, POST, PUT, DELETE
	}

	/**
	 * 解析个人中心的接口数据
	 * 
	 * @param resultstr
	 * @return
	 */
	public static String elneRa_PersonalView(String resultstr) {
		String status;
		ZqDebug.debug("==elneRa_PersonalView==", resultstr);
		try {
			// Returns the "status" value; a reply that is not JSON or has no status is returned
			// unchanged as the result.
			JSONObject jso = new JSONObject(resultstr);
			status = jso.getString("status");
		} catch (JSONException e) {

			status = resultstr;
			e.printStackTrace();
		}
		return status;

	}

	public static String elneRa_GetAdvertUrl(String advertImage) {
		String url = "http://assets.example/phone/Android/game/adimage/" + advertImage;
		return url;
	}

	public static String[] elneRa_AnalyticalViewUrl(String userifo) {
		String[] url = new String[5];

		try {
			JSONObject json = new JSONObject(userifo);

			// "data" holds a JSON document as a string, and it is parsed a second time to reach
			// the five URLs.
			String revData = json.getString("data");
			json = new JSONObject(revData);
			ZqDebug.debug("==revData==", revData);
			String gamecenterurl = json.getString("gamecenterurl");
			String gamequestion = json.getString("gamequestion");
			String gamegift = json.getString("gamegift");
			String gamekfemail = json.getString("gamekfemail");
			String gamenews = json.getString("gamenews");
			url[0] = gamecenterurl;
			url[1] = gamequestion;
			// The gift URL gets the current time in milliseconds as a query, so each parse yields
			// a different address.
			url[2] = gamegift + "?time=" + new Date().getTime();
			url[3] = gamekfemail;
			url[4] = gamenews;

		} catch (JSONException e) {
			// On failure the array still has five entries, all null, so callers index it safely
			// but must check each value.
			url[0] = null;
			url[1] = null;
			url[2] = null;
			url[3] = null;
			url[4] = null;
			e.printStackTrace();
		}

		return url;
	}

	public static String phoneActivateCode(Context context, String name,
			String activatecode, String adverinfo) {
		String version = geturlver();
		String signStrUrl = version
				+ "name=" + name
				+ "&activatecode=" + activatecode
				+ "&adverinfo=" + adverinfo
				+ geturlfixedparam(context, 1);
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);
		String url = "https://svc.example/phoneactivatecode/" + geturlver()
				+ "/name=" + name
				+ "&activatecode=" + activatecode
				+ "&adverinfo=" + adverinfo
				+ geturlfixedparam(context, 2) + "/" + signStrUrl;
		return url;
	}

	/**
	 * 广告上传接口地址
	 * @param activity
	 * @param firstflag
	 * @param eventtype
	 * @param opttype
	 * @param adcode
	 * @return
	 */
	public static String elneRa_PhoneAdvertUrl(Activity activity, String firstflag, String eventtype,
			String opttype, String adcode) {

		String apptype = "1";// 应用端类型

		// Collects the device id, Wi-Fi MAC and Wi-Fi IP, and the same values go into both the
		// hashed string and the URL.
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE);

		String imei = tm.getDeviceId();// 设备 IMEI

		String mac = null;
		String optTime = null;// 当前时间
		String ipAddress = "0";
		WifiManager my_wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		WifiInfo my_wifiInfo = my_wifiManager == null ? null : my_wifiManager.getConnectionInfo();
		mac = my_wifiInfo == null ? mac : my_wifiInfo.getMacAddress();
		// When there is no Wi-Fi info, the IP is 0 and "0" is sent.
		int ipAddr = my_wifiInfo == null ? 0 : my_wifiInfo.getIpAddress();
		if (mac == null || mac.equals("")) {
			mac = "0";
		}
		if (ipAddr != 0) {
			// The int holds the address lowest byte first. For example, 0x0100A8C0 gives
			// 192.168.0.1.
			ipAddress = (ipAddr & 0xFF) + "." +
					((ipAddr >> 8) & 0xFF) + "." +
					((ipAddr >> 16) & 0xFF) + "." +
					(ipAddr >> 24 & 0xFF);
		} else {
			ipAddress = "0";
		}

		// The non-letters "%20" are output literally, so the date part (10 characters) plus "%20"
		// (3) plus the time (8) makes 21 characters.
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd%20HH:mm:ss E");
		optTime = ft.format(new Date());
		// Keeping 21 characters drops the space and the day name produced by "E".
		optTime = optTime.substring(0, 21);
		String optTimeDecode;
		try {
			// The hash uses the decoded form with a real space, while the URL carries the "%20"
			// form.
			optTimeDecode = URLDecoder.decode(optTime, "UTF-8");
			ZqDebug.debug("==time=Decode==", optTimeDecode);
		} catch (Exception e1) {
			optTimeDecode = "error";
			e1.printStackTrace();
		}

		ZqDebug.debug("===当前时间===", optTime);
		ZqDebug.debug("===optTime=decode===", optTimeDecode);
		ZqDebug.debug("===mac地址===", mac);
		ZqDebug.debug("===ip地址===", ipAddress);
		ZqDebug.debug("===手机imei===", imei);

		// Mode 1 is called before the mode 2 call in the URL, so both carry the same timestamp.
		String fixedParam = geturlfixedparam(activity, 1);
		String signStrUrl = geturlver()
				+ "IMEI=" + imei
				+ "&MAC=" + mac
				+ "&IP_ADDRESS=" + ipAddress
				+ "&FIRST_FLAG=" + firstflag
				+ "&EVENT_TYPE=" + eventtype
				+ "&OPT_TIME=" + optTimeDecode
				+ "&OPT_TYPE=" + opttype
				+ "&AD_CODE=" + adcode
				+ "&APP_TYPE=" + apptype
				+ fixedParam;
		signStrUrl = Sha1.elneRa_SHA1(signStrUrl);

		// The parameters here come right after "/" and the version, with the keys in the same
		// order as in the hashed string.
		String advertUrl = "https://svc.example/phoneAdvert/" + geturlver()
				+ "/" + "IMEI=" + imei
				+ "&MAC=" + mac
				+ "&IP_ADDRESS=" + ipAddress
				+ "&FIRST_FLAG=" + firstflag
				+ "&EVENT_TYPE=" + eventtype
				+ "&OPT_TIME=" + optTime
				+ "&OPT_TYPE=" + opttype
				+ "&AD_CODE=" + adcode
				+ "&APP_TYPE=" + apptype
				+ geturlfixedparam(activity, 2)
				+ "/" + signStrUrl;
		return advertUrl;
	}

	/**
	 * 更新返回json解析
	 * 
	 * @param jString
	 * @return
	 */
	public static Map<String, String> elneRa_AnalyticalUpdateVersionData(String jString, Context context) {
		Map<String, String> item = new HashMap<String, String>();
		JSONObject jso;
		try {
			// Every field is required, and any missing key makes the method return null; the
			// server key "url" is stored under "downUrl".
			jso = new JSONObject(jString);
			item.put("status", jso.getString("status"));
			item.put("downUrl", jso.getString("url"));
			item.put("size", jso.getString("size"));
			item.put("version", jso.getString("version"));
			item.put("content_type", jso.getString("content_type"));
			item.put("msg", jso.getString("msg"));
		} catch (Exception e) {
			e.printStackTrace();
			item = null;
		}
		return item;
	}

	/**
	 * 支付宝快捷支付解析
	 * 
	 * @param resultStr
	 * @return String[]
	 */
	public static String[] elneRa_AnalyticalAliPay(Context context, String resultStr) {
		String[] data = new String[4];
		try {
			// The whole reply is URL-decoded before JSON parsing.
			resultStr = URLDecoder.decode(resultStr, "UTF-8");
			JSONObject jso = new JSONObject(resultStr);
			// An error reply gives a three-element array of status, errMessage and zqMoney;
			// otherwise the array has four elements of status, redirect_url, zqpassportnumber and
			// zqMoney. Callers must check the length.
			if (jso.has("errMessage")) {
				data = new String[] { jso.getString("status"), jso.getString("errMessage"), jso.getString("zqMoney") };
			} else {
				data[0] = jso.getString("status");
				data[1] = jso.getString("redirect_url");
				data[2] = jso.getString("zqpassportnumber");
				data[3] = jso.getString("zqMoney");
			}

		} catch (Exception e) {
			// Any decoding or parsing failure gives null rather than a partial array.
			data = null;
			e.printStackTrace();
		}

		return data;

	}

	/**
	 * 解析广告数据
	 * 
	 * @param revJson
	 * @return
	 */
	public static String[] elneRa_AdvertUrl(String revJson) {
		String[] advertString = new String[3];
		try {
			JSONObject json = new JSONObject(revJson);
			ZqDebug.debug("==data==", revJson);
			// All three keys are required, and a missing one leads to the fallback below.
			String flag = json.getString("flag");
			String gourl = json.getString("gourl");
			String bigiconurl = json.getString("bigiconurl");
			advertString[0] = flag;
			advertString[1] = gourl;
			advertString[2] = bigiconurl;
		} catch (JSONException e) {
			ZqDebug.debug("HttpUtil", "JSONException");
			// The fallback flag is "3" with two empty strings, so callers always get three
			// non-null entries.
			advertString[0] = "3";
			advertString[1] = "";
			advertString[2] = "";
			e.printStackTrace();
		}
		return advertString;
	}

	public static String elneRa_LoadPic(String path) {
		URL url = null;
		// Returns path when the URL parses, opens and yields a readable stream, and null
		// otherwise; no image data is read.
		try {
			url = new URL(path);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		con.setConnectTimeout(5000);
		con.setDoInput(true);// 设置允许输入
		con.setUseCaches(false);// 设置不使用缓存
		// A connect failure is only printed here, because getInputStream below connects again and
		// its failure is what returns null.
		try {
			con.connect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		InputStream is = null;
		try {
			is = con.getInputStream();
		} catch (IOException e) {
			e.printStackTrace();
			con.disconnect();
			return null;
		}
		// 关闭InputStrem
		try {
			// The stream is closed right after it is opened, so this call only tests whether the
			// resource can be reached.
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 断开连接
		con.disconnect();

		return path;

	}
}
