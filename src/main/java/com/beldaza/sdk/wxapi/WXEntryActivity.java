/*
 * Adds nothing to YSDKWXEntryActivity; all behaviour is inherited from it.
 */
package com.beldaza.sdk.wxapi;

import com.tencent.ysdk.module.user.impl.wx.YSDKWXEntryActivity;

public class WXEntryActivity extends YSDKWXEntryActivity {

	public WXEntryActivity() 
	{
		super();
	}

}
