/*
 * Checks for a newer app version and, when one is offered, downloads and installs it. updateV
 * sends the current version and SDK identifiers to the update endpoint, parses the reply, and
 * calls pop for status "1" or "2". Every other outcome ends with versionReqFinish. Confirming in
 * pop either installs an APK that is already downloaded or calls displayAlert. displayAlert shows
 * a spinning progress dialog, starts a two-second timer whose messages make handler refresh the
 * size text, and hands the download to DownFileTask. The TextView, TimerTask and dialog references
 * are static, so only one download display is tracked at a time.
 */
package com.elnera.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldaza.sdk.MResource;
import com.elnera.debug.ZqDebug;
import com.elnera.sdk.net.HttpUtil;
import com.elnera.sdk.net.RequestListener;
import com.beldaza.sdk.CusProcessDialog;
import com.elnera.sdk.util.DownFileTask;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class update {

	private static TimerTask task = null;
	static TextView myTextView = null;
	static ImageView myImageView = null;
	private static Timer timer = new Timer();
	static String msg;
	static CusProcessDialog updatePB;
	/**
	 * Handler() binds to the Looper of the thread that initializes this class; message 1 rewrites
	 * myTextView with the bytes received so far from DownFileTask.curSize over strFileSize.
	 */
	static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String speed = "";
				int curSize = DownFileTask.curSize;
				// Integer division picks the unit: 1572864 bytes gives 1 MB, shown as "1.50M", and
				// 2048 gives "2.00K". Under 1024 bytes both tests fail and the amount stays blank,
				// leaving only "/" and the total.
				if (curSize / (1024 * 1024) > 0) {
					String str = new DecimalFormat("0.00")
							.format(curSize / (1024 * 1024f));
					speed = "" + str + "M";
				} else if (curSize / 1024 > 0) {
					String str = new DecimalFormat("0.00")
							.format(curSize / 1024f);
					speed = "" + str + "K";
				}
				myTextView.setText("" + speed + "/" + DownFileTask.strFileSize);
				break;
			}
		}
	};

	private static void displayAlert(Context mContext, String fileName, String url) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View myView = inflater.inflate(MResource.getIdByName(mContext,
				"layout", "zq_loading_process_dialog_anim"), null);
		final Dialog dialog = new Dialog(mContext, MResource.getIdByName(
				mContext, "style", "edit_AlertDialog_style"));

		// Neither outside touches nor the back key close this dialog; it stays until code
		// dismisses it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(myView);
		dialog.setCancelable(false);

		myImageView = (ImageView) myView.findViewById(MResource.getIdByName(
				mContext, "id", "img"));
		myTextView = (TextView) myView.findViewById(MResource.getIdByName(
				mContext, "id", "loading_text"));
		Animation spinAnimation;
		// Rotates the image a full turn around its center every 900 ms, with no repeat limit.
		spinAnimation = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF,
				.5f);
		spinAnimation.setRepeatCount(Animation.INFINITE);
		spinAnimation.setDuration(900);
		spinAnimation.setInterpolator(new LinearInterpolator());
		myImageView.startAnimation(spinAnimation);
		dialog.show();

		// listenProgressChange replaces the static task, so the new task is copied into a local
		// that is cancelled when this dialog is dismissed, even if a later download replaces the
		// field.
		listenProgressChange();
		final TimerTask progressTask = task;
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				progressTask.cancel();
			}
		});

		// The download task receives the same dialog and the file name built in pop.
		DownFileTask mTask = new DownFileTask(mContext, fileName, dialog);
		mTask.execute(new String[] { url });
	}

	private static void listenProgressChange() {
		// Posts message 1 every 2000 ms, starting after 2000 ms, from the shared Timer thread;
		// handler does the view update on its own thread.
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 2000, 2000);
	}

	@SuppressLint("ShowToast")
	static void pop(Context mContext, String status, final String url,
			final String version, String msg, final ElneraSDKInterface zsdki) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setCancelable(false);
		builder.setTitle("版本更新");
		builder.setMessage(msg);

		final Context mContext_r = mContext;
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				// The file name is the URL's last path segment up to its first dot, plus the
				// version and ".apk": a URL ending in "/game.apk" with version "12" gives
				// "game12.apk". A segment without a dot makes substring throw.
				String appName = url.substring(url.lastIndexOf('/') + 1);
				String fileName = appName.substring(0, appName.indexOf(".")) + version
						+ ".apk";
				ZqDebug.debug("==文件名称", fileName);
				File file = new File(DownFileTask.getPath(mContext_r) + fileName);

				// A file left by an earlier download is installed directly through FileProvider
				// under the authority packageName + ".fileprovider", with read permission granted
				// to the installer.
				if (file.exists()) {
					Toast.makeText(mContext_r, "已经检测到上次下载的更新内容",
							10 * 1000).show();
					Uri uri = FileProvider.getUriForFile(mContext_r, mContext_r.getPackageName() + ".fileprovider", file);
					Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					mContext_r.startActivity(intent);
				} else {
					Toast.makeText(mContext_r, "已经开始下载，完成后我们会通知您",
							10 * 1000).show();
					displayAlert(mContext_r, fileName, url);
				}
			}
		});
		// Only status "1" gets a cancel button, which reports versionReqFinish; for status "2" the
		// non-cancelable dialog can only be closed by confirming.
		if (status.equals("1")) {
			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface arg0, int arg1) {
							Toast.makeText(mContext_r, "取消", 5 * 1000).show();
							zsdki.versionReqFinish();
						}

					});
		}
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * 版本更新
	 * 
	 * @param mContext
	 */
	public static void updateV(final Context mContext, String appVer,
			final ElneraSDKInterface zsdki) {
		final Activity activity = (Activity) mContext;
		// This progress dialog stays up until a request callback or the exception path dismisses
		// it.
		updatePB = new CusProcessDialog(mContext,"新版本检测中...", false);
		updatePB.show();
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo;

		try {
			packageInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			// An empty or null appVer falls back to the installed versionCode, so versionCode 7 is
			// sent as "7".
			if (appVer == null || "".equals(appVer)) {
				appVer = packageInfo.versionCode + "";
			}

			HttpUtil.elneRa_DoGet(HttpUtil.elneRa_GetUpdateURL("1.0",
					"0", packageInfo.packageName, appVer,
					ElneraSDK.getAdvertInfo(mContext),
					ElneraSDK.getGameId(mContext), ElneraSDK.getAppKey(), "0"),
					new RequestListener() {

						@Override
						public void onIOException(IOException e) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									updatePB.dismiss();
									Toast.makeText(mContext, "联网连接异常", 5 * 1000)
											.show();
									zsdki.versionReqFinish();
								}
							});
						}

						@Override
						public void onError(ZQException e) {
							e.printStackTrace();
							activity.runOnUiThread(new Runnable() {
								public void run() {
									updatePB.dismiss();
									Toast.makeText(mContext, "服务器数据异常",
											5 * 1000).show();
									zsdki.versionReqFinish();
								}
							});

						}

						@Override
						public void onComplete(int statusCode,
								final String response) {
							ZqDebug.debug("==版本能更新网络回传", response);
							if (statusCode == 200) {
								// Parsing and any dialog run on the UI thread; a null parse result
								// ends quietly with versionReqFinish.
								activity.runOnUiThread(new Runnable() {
									public void run() {
										updatePB.dismiss();
										Map result = HttpUtil
												.elneRa_AnalyticalUpdateVersionData(
														response, mContext);
										if (result == null) {
											zsdki.versionReqFinish();
										} else {

											// A non-null result must hold downUrl, status, msg,
											// size and version, because a missing key makes
											// toString throw.
											String url = result
													.get("downUrl")
													.toString();
											String status = result.get("status")
													.toString();
											msg = result.get("msg").toString();
											String size = result.get("size")
													.toString();
											if (status.equals("2")) {
												// msg is also checked against the text "null"; when
												// it is replaced, the default message embeds size,
												// so size "15" reads "...大小15M...".
												if ("null".equals(msg) || msg == null
														|| "".equals(msg)) {
													msg = "游戏版本过低，请下载新版本，大小"
															+ size
															+ "M，建议在wifi环境中下载";
												}
												pop(mContext, status, url,
														result.get("version").toString(), msg, zsdki);
											}else{
												if (status.equals("1")) {
													if ("null".equals(msg) || msg == null
															|| "".equals(msg)) {
														msg = "游戏有新版本，请下载新版本，大小"
																+ size
																+ "M，建议在wifi环境中下载";
													}
													pop(mContext, status, url,
															result.get("version").toString(), msg, zsdki);
												} else {
													zsdki.versionReqFinish();
												}
											}
										}

									}
								});
							} else {
								activity.runOnUiThread(new Runnable() {
									public void run() {
										updatePB.dismiss();
										Toast.makeText(mContext, "发送更新数据错误",
												5 * 1000).show();
										zsdki.versionReqFinish();
									}
								});
							}
						}

					});
		} catch (PackageManager.NameNotFoundException e) {
			// Reached only if the app's own package info cannot be found; it ends without a toast.
			updatePB.dismiss();
			ZqDebug.debug("======版本更新catchException ", "======版本更新catch Exception");
			zsdki.versionReqFinish();
		}
	}

}
