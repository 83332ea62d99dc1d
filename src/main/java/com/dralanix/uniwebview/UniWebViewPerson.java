/*
 * What XiuWuActivity.Init hands to UniWebViewAndroidPlugin under the "Person" extra: the Unity
 * object's name, the web view's insets from the screen edges in pixels, and the page to load.
 */
package com.dralanix.uniwebview;

import android.util.Log;

import java.io.Serializable;

public class UniWebViewPerson implements Serializable {
	private String name;
	private int top;
	private int left;
	private int bottom;
	private int right;
	private String url;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public int gettop() { return top; }
	public void settop(int top) { this.top = top; }
	public int getleft() { return left; }
	public void setleft(int left) { this.left = left; }
	public int getbottom() { return bottom; }
	public void setbottom(int bottom) { this.bottom = bottom; }
	public int getright() { return right; }
	public void setright(int right) { this.right = right; }
	public String geturl() { return url; }
	public void seturl(String url) { this.url = url; }

	public void ToLog() {
		Log.d(UniWebViewAndroidPlugin.LOG_TAG, "Person name=" + name + " top=" + top + " left=" + left
				+ " bottom=" + bottom + " right=" + right + " url=" + url);
	}
}
