package com.beldaza.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The WebView the SDK's web page layout names. */
public class CircleWebView extends WebView {
	public CircleWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
