/*
 * Hears the end of an HttpUtil request, on the request's worker thread.
 */
package com.elnera.sdk.net;

import com.elnera.sdk.ZQException;

import java.io.IOException;

public interface RequestListener {
	void onComplete(int status, String response);

	void onError(ZQException e);

	void onIOException(IOException e);
}
