/*
 * Downloads a file (the update APK) into the app's download folder, keeping the bytes so far and
 * the total size for the progress text; when done it closes the dialog and opens the installer
 * (through the <package>.fileprovider FileProvider, as file Uris may not leave the app on API 24+).
 */
package com.elnera.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownFileTask extends AsyncTask<String, Integer, File> {
	public static int curSize;
	public static String strFileSize = "";
	private final Context context;
	private final String fileName;
	private final Dialog dialog;

	public DownFileTask(Context context, String fileName, Dialog dialog) {
		this.context = context;
		this.fileName = fileName;
		this.dialog = dialog;
	}

	public static String getPath(Context context) {
		return context.getExternalFilesDir(null) + "/";
	}

	@Override
	protected File doInBackground(String... urls) {
		File file = new File(getPath(context) + fileName);
		curSize = 0;
		try {
			URLConnection connection = new URL(urls[0]).openConnection();
			strFileSize = String.format("%.2fM", connection.getContentLength() / (1024 * 1024f));
			try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; curSize += n) {
					out.write(buffer, 0, n);
				}
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		dialog.dismiss();
		if (file != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(FileProvider.getUriForFile(context,
					context.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		}
	}
}
