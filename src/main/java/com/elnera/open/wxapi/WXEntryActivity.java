/*
 * Receives the result of a WeChat authorization request. On creation it reads the app id from
 * thirdlogin.properties, builds the API object and passes the launching intent to it, which calls
 * back onReq or onResp on this activity. A successful response becomes a SendAuth.Resp, and its
 * code goes to the login dialog before the activity closes. A cancel shows a toast and closes.
 */
package com.elnera.open.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnera.sdk.LoginDialogDefaultFrament;
import com.elnera.sdk.util.PropertiesUtil;

/**
 * 微信登陆绑定界面
 * */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	public static String APP_ID;
	private IWXAPI api;
	private static final String TAG = WXEntryActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		APP_ID = PropertiesUtil.getProperties(this,
				"thirdlogin.properties").getProperty("WX_APP_ID");
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.handleIntent(this.getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.i(TAG, "onReq");

	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "onResp");
		Bundle data = new Bundle();
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			resp.toBundle(data);
			SendAuth.Resp mResp = new SendAuth.Resp(data);
			LoginDialogDefaultFrament.wxDoLogin(mResp.code);
			finish();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "授权取消", Toast.LENGTH_SHORT).show();
			finish();
			break;
		// Other error codes leave the activity open without a message.
		default:
			break;

		}
	}
}
