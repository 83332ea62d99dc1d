/*
 * Debug logging that writes only while ElneRa._debugMode is true and prefixes each tag, so tag
 * "Pay" logs as "ElneRaCommonSdk->Pay".
 */
package com.beldaza.util;

import android.util.Log;

import com.beldaza.ElneRa;

public class LogUtil 
{
	public static void d(String tag, String msg)
	{
		if(ElneRa._debugMode)
		{
			Log.d("ElneRaCommonSdk->"+tag, msg);
		}
	}
	
	public static void d(String tag, String msg, Exception e)
	{
		if(ElneRa._debugMode)
		{
			Log.d("ElneRaCommonSdk->"+tag, msg, e);
		}
	}
}
