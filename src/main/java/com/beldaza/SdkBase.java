/*
 * Contract every adapter behind the ElneRa facade implements: ElneRa holds one instance and
 * forwards init, account, role, payment, toolbar and certification requests plus the host
 * activity's lifecycle callbacks to it. Each flow's outcome goes back through the
 * ElneRaSdkListener it is given.
 */
package com.beldaza;

import android.content.Context;
import android.content.Intent;

import com.beldaza.models.PayData;
import com.beldaza.models.PlayerData;

public interface SdkBase {
	/*
	 * 初始化第三方SDK及广播
	 */
	void init(Context activity, int screenOrientation, ElneRaSdkListener listener);

	/*
	 * 登录账户
	 */
	void login(Context activity, ElneRaSdkListener listener);
	
	/*
	 * 进入游戏
	 */
	void enterGame(Context context,PlayerData playerData);
	
	/*
	 * 切换账户
	 */
	void logout(Context activity, ElneRaSdkListener listener);
	
	/*
	 * 退出游戏
	 */
	void exitGame(Context context, ElneRaSdkListener listener);

	/*
	 * 玩家注册、角色登录入口
	 */
	void userUpLevel(Context context,PlayerData playerData);

	/*
	 * 游戏创建角色
	 */
	void createRole(Context context,PlayerData playerData);
	
	/*
	 * 充值
	 */
	void pay(Context activity, PayData payData, ElneRaSdkListener listener);


	/**
	 * 展示工具条
	 */
	void showToolBar(Context context);

	/**
	 * 关闭工具条
	 */
	void closeToolBar(Context context);

	/*
	 * 查询实名认证及成人玩家信息
	 */
	void queryCertification(Context context, ElneRaSdkListener listener);
	
	/*
	 * 各系统生命周期
	 */
	void onResume(Context context);

	void onNewIntent(Context context, Intent intent);

	/**
	 * ElneRa calls this for every activity result before its own REQUEST_CODE check, whether or
	 * not initSdk has run.
	 */
	void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

	void onPause(Context context);
	
	void onStop(Context context);

	void onDestroy(Context context);

	void onRestart(Context context);

	// 获取配置文件
	String getPlatformId(Context context);
	/**
	 * Unlike ElneRa.getAppKey, which returns the initSdk argument, these take a Context;
	 * SdkCommonObject reads them from the appConfig.properties asset.
	 */
	String getAppKey(Context context);
	String getAppId(Context context);
	String getAppSecret(Context context);

}
