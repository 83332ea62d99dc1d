/*
 * Gives a button an image from the app's assets as its background.
 */
package com.elnera.sdk.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageButton;

import java.io.InputStream;

public class showImageButton {
	public void showButton(Context context, ImageButton button, String assetName) {
		try (InputStream in = context.getAssets().open(assetName)) {
			button.setBackground(new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
