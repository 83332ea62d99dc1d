/*
 * Holds a WeChat openid, access token, refresh token and expiry time, and can check the access
 * token against the WeChat auth endpoint. isSessionValid queues a Volley GET request, then blocks
 * the calling thread in a sleep loop until one of the listeners sets finishReq. It returns
 * whatever sessionValid the success listener left.
 */
package com.elnera.open.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class WeChatToken {
	private String accessToken;
	private String openid;
	private long expiresTime;
	private String refreshToken;
	private boolean sessionValid = false;
	private volatile boolean finishReq = false;

	public WeChatToken() {

	}

	public WeChatToken(String openid, String accessToken, String refreshToken,
			long expiresTime) {
		this.openid = openid;
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
		this.expiresTime = expiresTime;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public long getExpiresTime() {
		return this.expiresTime;
	}

	public String getOpenid() {
		return this.openid;
	}

	public String getRefreshToken() {
		return this.refreshToken;
	}

	public boolean isSessionValid(final Context context) {
		sessionValid = false;
		finishReq = false;
		RequestQueue queue = Volley.newRequestQueue(context);
		String url = "https://api.weixin.qq.com/sns/auth?access_token="
				+ accessToken + "&openid=" + openid;
		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A response without an integer errcode keeps -1, so the session counts as
						// invalid.
						int errCode = -1;
						try {
							errCode = response.getInt("errcode");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (errCode == 0) {
							sessionValid = true;
						}
						finishReq = true;
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network error ends the wait with sessionValid still false.
						finishReq = true;
						Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT)
								.show();
					}
				});
		queue.add(jsonRequest);
		queue.start();
		// Polls every 50 ms; once the request is queued, the two listeners are the only writers of
		// finishReq, and an interrupt only prints its trace and keeps waiting.
		while (!finishReq) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		queue.stop();
		return sessionValid;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
