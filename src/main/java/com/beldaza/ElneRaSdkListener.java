/*
 * Callback interface through which the SDK layer reports each flow's int result to the game;
 * SdkCommonObject, for one, delivers REALNAMEQUERY through onResult.
 */
package com.beldaza;

import com.beldaza.models.LoginData;

import java.io.Serializable;

public interface ElneRaSdkListener extends Serializable {

    public void initFinish(int result);

	public void loginFinish(int result, LoginData loginInfo);
	
	public void payFinish(int result);
	
	public void exitFinish(int result);

	public void logoutFinish(int result);

	public void onResult(int flag,String data);

	public void onSessionInvalid(int result, LoginData loginInfo);

}
