/*
 * Holds a width and height in pixels, and getRealSize fills them from the default display. On API
 * 17 and later it uses getRealMetrics, which counts the system bar areas; on older versions it
 * uses getWidth and getHeight.
 */
package com.dralanix.uniwebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;

public class WindowSize {
	private int width;
	private int height;
	
	/**
	 * Both stay zero until setSize is called; getRealSize always calls it before returning.
	 */
	public WindowSize() {
		height = 0;
        width = 0; 
	}
	
	public WindowSize(int width,int height) {
		this.width = width;
		this.height = height;
	}
	
	@SuppressLint("NewApi")
	public static WindowSize getRealSize(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics dm= new DisplayMetrics ();

		WindowSize window = new WindowSize();
		
		if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR1) { 

			display.getRealMetrics(dm);
			window.setSize(dm.widthPixels, dm.heightPixels);
		}else{
			window.setSize(display.getWidth(), display.getHeight());
		}
		
		return window;
	}
	
	public int getHeight() {
		return height;
	}
	public int getWidth() {
		return width;
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
	

}
