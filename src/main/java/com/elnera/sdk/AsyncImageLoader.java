/*
 * Loads an advert's image (the third of HttpUtil.elneRa_AdvertUrl's fields) from the net into a view.
 */
package com.elnera.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class AsyncImageLoader {
	public static void loadImageView(final String[] advert, String flag, final ImageView view) {
		new Thread() {
			@Override
			public void run() {
				try (InputStream in = new URL(advert[2]).openStream()) {
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					view.post(new Runnable() {
						@Override
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
