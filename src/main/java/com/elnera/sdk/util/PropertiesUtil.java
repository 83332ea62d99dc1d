/*
 * Reads a properties file from the app's assets; a missing file gives empty properties.
 */
package com.elnera.sdk.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	public static Properties getProperties(Context context, String name) {
		Properties properties = new Properties();
		try (InputStream in = context.getAssets().open(name)) {
			properties.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return properties;
	}
}
