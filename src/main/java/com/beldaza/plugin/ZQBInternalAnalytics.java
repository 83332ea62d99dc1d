/*
 * Sends analytics events to a fixed HTTP endpoint. Each public method maps an event to a path
 * suffix and passes its payload to one of two postRequest overloads, which queue a task on the
 * shared ThreadPoolUtils pool. The task appends the path to the base URL, Base64-encodes the
 * payload and posts it with HttpClientUtil. Callers return at once and never see the response;
 * only uploadErrorData gets a callback, and exceptions inside the task are printed and swallowed.
 */
package com.beldaza.plugin;

import android.util.Base64;
import android.util.Log;

import com.beldaza.util.HttpClientUtil;
import com.beldaza.util.ThreadPoolUtils;

public class ZQBInternalAnalytics {

	private String TAG = "ZQBInternalAnalytics";

	private String requestResult = null;

	public static final String INTERNAL_ANALYTICS_URL = "http://stats.sdk-vendor.example";

	private static ZQBInternalAnalytics instance = null;

	private ZQBInternalAnalytics(){
	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static ZQBInternalAnalytics getInstance(){
		if(null == instance){
			instance = new ZQBInternalAnalytics();
		}
		return instance;
	}

	public void init(){
		Log.d("ZQSDK PLUGIN","ZQBInternalAnalytics init()");
	}

	/**
	 * 使用POST上传激活数据
	 * @param postData 发送的数据
	 */
	public void activation(String postData){
		String url = "/ZqActivation";
		postRequest(url,postData);
	}

	/**
	 * 使用POST上传登录数据
	 * @param postData 发送的数据
	 */
	public void login(String postData){
		String url = "/ZqLogin";
		postRequest(url,postData);
	}

	/**
	 * 使用POST上传创建角色数据
	 * @param postData 发送的数据
	 */
	public void createRole(String postData){
		String url = "/ZqCreateRole";
		postRequest(url,postData);
	}

	/**
	 * 使用POST上传支付数据
	 * @param postData 发送的数据
	 */
	public void pay(String postData){
		String url = "/ZqPay";
		postRequest(url,postData);
	}

	/**
	 * 上传错误信息
	 * @param postData 发送的数据
     */
	public void uploadErrorData(String postData,InternalAnalyticsCallback internalAnalyticsCallback){
		// The only event that passes a callback, so it uses the second postRequest overload.
		String url = "/SdkError";
		postRequest(url,postData,internalAnalyticsCallback);
	}

	/**
	 * 上传定制数据
	 * @param postData 发送的数据
     */
	public void uploadCustomData(String postData){
		String url = "/SdkUserDefine";
		postRequest(url,postData);
	}

	/**
	 * 使用POST上传数据
	 * @param postUrl 发送的地址
	 * @param jsonData 发送的数据
	 */
	private void postRequest(final String postUrl, final String jsonData) {
		/** 联网使开启新的线程： */
		ThreadPoolUtils.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d(TAG,"url:" + postUrl);
					Log.d(TAG,"data:" + jsonData);
					// The base URL has no trailing slash, so each path supplies it, e.g.
					// INTERNAL_ANALYTICS_URL + "/ZqPay".
					String urlStr = INTERNAL_ANALYTICS_URL + postUrl;
					// getBytes uses the platform default charset, and Base64.DEFAULT wraps the
					// output with a newline every 76 characters, so the posted body is multi-line
					// Base64 text.
					String encodedData = Base64.encodeToString(jsonData.getBytes(), Base64.DEFAULT);
					Log.d(TAG,"request url:" + urlStr);
					String result = HttpClientUtil.postJSONData(urlStr, encodedData);
					Log.d(TAG,"result:" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 使用POST上传数据
	 * @param postUrl 发送的地址
	 * @param jsonData 发送的数据
     */
	private void postRequest(final String postUrl, final String jsonData,final InternalAnalyticsCallback internalAnalyticsCallback) {
		/** 联网使开启新的线程： */
		ThreadPoolUtils.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d(TAG,"url:" + postUrl);
					Log.d(TAG,"data:" + jsonData);
					String urlStr = INTERNAL_ANALYTICS_URL + postUrl;
					String encodedData = Base64.encodeToString(jsonData.getBytes(), Base64.DEFAULT);
					Log.d(TAG,"request url:" + urlStr);
					String result = HttpClientUtil.postJSONData(urlStr, encodedData);
					Log.d(TAG,"result:" + result);
					// 返回空结果时通知调用方
					if("".equals(result)){
						internalAnalyticsCallback.callback();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 回调接口
	 */
	public interface InternalAnalyticsCallback {
		public void callback();
	}

}
