/*
 * Builds and shows an exit dialog whose buttons forward to the callback or open the game center,
 * and whose image is filled from an advert fetched over HTTP. The static webUrl array is shared
 * between the fetch and the image's click handler: the response replaces it, index 0 picks the
 * click action and index 1 becomes urlPath. Until a response arrives the array holds nulls, so a
 * click only logs.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;

import java.io.IOException;

public class ExitGameAlert {

	private static Button ok_btn;
	private static Button cancle_btn;
	private static Button more_btn;
	public static ElneraSDKInterface _callback;
	static String[] webUrl;
	 static ImageView viewnew;
	 static String urlPath;
	 static String flag;
	 static String picPath;
	 
	/**
	 * Passes the static urlPath, which is whatever an earlier response stored (null before any);
	 * showExitGameAlert never reads its path parameter.
	 */
	public static void showTheAlert(Context context,ElneraSDKInterface callback){
		_callback=callback;
		showExitGameAlert(context,urlPath,_callback);
		
	}
	
	public static void showExitGameAlert(final Context context, String path,final ElneraSDKInterface callback){
		View view=LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "zq_exitgame"), null);
		final Dialog dia=new Dialog(context, MResource.getIdByName(context, "style", "edit_AlertDialog_style"));
		dia.setCanceledOnTouchOutside(false);
		dia.setContentView(view);
		viewnew =(ImageView) view.findViewById(MResource.getIdByName(context, "id", "viewnew"));
		
		ok_btn=(Button) view.findViewById(MResource.getIdByName(context, "id", "ok"));
		cancle_btn=(Button) view.findViewById(MResource.getIdByName(context, "id", "cancle"));
		more_btn=(Button)view.findViewById(MResource.getIdByName(context, "id", "more"));
		// A fresh array of nulls per dialog, so clicks before the response take the logging
		// branch.
		webUrl=new String[3];
		//显示更多游戏
		more_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dia.dismiss();
				GameCenterActivity.startMe(context, null, 6, callback);
			}
		});
		
		//取消退出
		cancle_btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dia.dismiss();
				callback.exitGameCancel();
			}
		});
		
		//退出游戏
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {			
				// The dialog is not dismissed here; closing is left to the callback.
				callback.exitGameFinish();
			}
		});
		
		//跳转图片url
		 viewnew.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// "0" opens urlPath in a web view, "1" opens the game center in mode 5, and
					// anything else, including nulls and onError's "3", only logs.
					if ("0".equals(webUrl[0])) {
						//URL跳转  
						WebViewActivity.startMe(context, urlPath,callback);
						ZqDebug.debug("case0", urlPath);
					}else if ("1".equals(webUrl[0])) {
						//精品游戏  
						GameCenterActivity.startMe(context,  urlPath,5,callback);
						ZqDebug.debug("case1", urlPath);
					}else {
						ZqDebug.debug("else", "没有获取到地址");
					}
					
				}
			});
		String iGameMark = ElneraSDK.iGameMark;
		ZqDebug.debug("ExitGameAlert_mMark", iGameMark);
		//网络获取广告信息
		String url=HttpUtil.elneRa_GetAdvertUrl(iGameMark);
		HttpUtil.elneRa_DoGet(url, new RequestListener() {
		
			
			@Override
			public void onIOException(IOException e) {
				// Requires context to be an Activity; the toast is posted to its UI thread.
				Activity activity =(Activity) context;
				activity.runOnUiThread(new Runnable() {							
					@Override
					public void run() {
						Toast.makeText(viewnew.getContext(), "暂时未添加图片", Toast.LENGTH_LONG).show();
					}
				});
				
			}
			
			@Override
			public void onError(ZQException e) {
				
				ZqDebug.debug("ExitGameAlert", "onError");
				// Marks the advert as missing so the click handler only logs; no toast is shown on
				// this path.
				webUrl[0] ="3";
				webUrl[1] ="";
				webUrl[2] ="";
				
			}
			
			@Override
			public void onComplete(int statusCode, final String response) {
			
				Activity activity =(Activity) context;
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// flag is never assigned in this class, so it is passed as it stands.
						webUrl=HttpUtil.elneRa_AdvertUrl(response);
						urlPath=webUrl[1];
						AsyncImageLoader.loadImageView(webUrl,flag,viewnew);
					}
				});
				
			}
		});
		
		// Shown right away; the advert image fills in when the response returns.
		dia.show();
		
	}
	
	}
