/*
 * Hears the end of an elneraSDKUtil request, on its worker thread.
 */
package com.elnera.sdk.role;

public interface UtilRequestListener {
	void onComplete(int responseCode, String response);

	void onError(Exception e);
}
