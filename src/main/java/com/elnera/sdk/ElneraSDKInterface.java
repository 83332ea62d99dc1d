/*
 * The game's callbacks from the SDK: each screen or request reports its end through one of these.
 */
package com.elnera.sdk;

public interface ElneraSDKInterface {
	void webviewFinish();

	void payFinish();

	void loginFinish(Boolean result, String id, String userName, String token);

	void loginOutFinish();

	void exitGameFinish();

	void exitGameCancel();

	void backToGame();

	void animationFinish();

	void versionReqFinish();
}
