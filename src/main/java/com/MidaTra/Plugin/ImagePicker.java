/*
 * Bridges a Unity game to Android image and file handling: static methods called from Unity start
 * this activity with options packed as intent extras, and onCreate then opens a picker, a chooser
 * with camera apps, or the camera itself. When a result comes back, onActivityResult extracts a
 * Uri and either resolves it to a path or decodes, downsamples, crops, rotates and saves it (or
 * uploads it into a GL texture). Each outcome is reported by UnitySendMessage to the game object
 * and callback names held in ImagePickerData. The same activity also receives ACTION_SEND shares
 * into static lists, which the game drains later through the received-file accessors, and then
 * brings the main activity forward. Messages sent before Unity's native library is loaded are
 * queued and replayed in onResume, and a state counter lets onDestroy send an empty callback when
 * no result was delivered.
 */
package com.MidaTra.Plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Window;
import android.webkit.MimeTypeMap;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImagePicker extends Activity {

	/**
	 * Column list for resolvePath when only the media file path is wanted.
	 */
	private static final String[] dataProjection = { MediaStore.Images.ImageColumns.DATA };
	/**
	 * Log threshold shared by all instances: above 0 logs errors, above 1 warnings, above 2 info
	 * messages; at 0 nothing reaches the system log, though callbacks are still sent to Unity.
	 */
	public static int debug = 0;
	/**
	 * Tried in order by resolvePath, which takes the first non-null column, so a row without a
	 * file path can still yield its title or display name as a file name in deliverBitmap.
	 */
	private static final String[] mediaProjection = { MediaStore.Images.ImageColumns.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DISPLAY_NAME };
	/**
	 * File-scheme twin of the last FileProvider Uri built by createOutputUri on API 24 and up;
	 * onActivityResult swaps it in for the content Uri so later steps that call getPath() get a
	 * real file path. Static, so it survives across activity instances and is overwritten by each
	 * new output Uri.
	 */
	private static Uri fpImageUri;

	/**
	 * Uris shared into the app by ACTION_SEND or ACTION_SEND_MULTIPLE; static so they outlive this
	 * short-lived activity until Unity reads or removes them. Null until the first share arrives.
	 */
	private static ArrayList<Uri> receivedFiles = null;

	/**
	 * Shared text entries, each stored as {text, subject}; either element may be null for a single
	 * share.
	 */
	private static ArrayList<String[]> receivedTexts = null;

	/**
	 * Messages whose UnitySendMessage call failed with UnsatisfiedLinkError, each stored as
	 * {gameObject, method, payload}; onResume replays and then empties them.
	 */
	private static ArrayList<String[]> pendingMessages = null;
	/**
	 * Request code forced by launchCamera for still captures, so their results are always routed
	 * through cacheImage.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2001;

	/**
	 * Options for this picker session, filled from the launching intent's extras in onCreate
	 * before any other method reads them.
	 */
	private final ImagePickerData pickerData = new ImagePickerData();

	/**
	 * Starts as the request code in onCreate; result paths add 1000 or more, so a value still
	 * below 1000 in onDestroy means Unity was never answered.
	 */
	private int state = 0;
	/**
	 * True when the window accepted a progress feature; guards every progress bar call in
	 * onActivityResult.
	 */
	private boolean indeterminateProgress = false;

	/**
	 * Builds the picker intent: ACTION_OPEN_DOCUMENT when true (used on KitKat and up when the
	 * default picker is requested), otherwise ACTION_GET_CONTENT. Only openable content is
	 * offered, and the options are copied onto the intent as extras.
	 */
	private Intent createPickerIntent(boolean ForDocument) {
		Intent pickIntent;

		if (ForDocument) {
			pickIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		} else {
			pickIntent = new Intent(Intent.ACTION_GET_CONTENT);
		}
		pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
		pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		pickerData.toExtras(pickIntent);
		// Crop and multi-select extras are only hints; pickers that ignore them return an ordinary
		// result.
		if (pickerData.crop) {
			applyCropExtras(pickIntent);
		}

		if (pickerData.selectMultiple) {
			pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		}
		return pickIntent;
	}

	/** @return the rotated image (or the same bitmap) */
	private static Bitmap rotateBitmap(Bitmap source, int rotation, ImagePickerData options) {
		// Maps an EXIF orientation value to a matrix and redraws the bitmap. When a new bitmap is
		// produced the source is recycled, so callers must use only the returned bitmap; normal,
		// undefined and unknown values return the source untouched.
		Matrix matrix = new Matrix();

		switch (rotation) {
			case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
				logVerbose(options,"FLIP HORIZONTAL");
				matrix.postScale(-1, 1);
				break;
			case ExifInterface.ORIENTATION_FLIP_VERTICAL:
				logVerbose(options,"FLIP VERTICAL");
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				logVerbose(options,"ROTATE 90");
				matrix.postRotate(90);
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				logVerbose(options,"ROTATE 180");
				// Scaling both axes by -1 equals a 180 degree turn about the origin; createBitmap
				// shifts the result back into positive coordinates.
				matrix.postScale(-1, -1);
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				logVerbose(options,"ROTATE 270");
				matrix.postRotate(270);
				break;
			// Transpose and transverse combine a quarter turn with a vertical mirror, matching the
			// two mirrored EXIF orientations.
			case ExifInterface.ORIENTATION_TRANSPOSE:
				logVerbose(options,"TRANSPOSE");
				matrix.postRotate(90);
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_TRANSVERSE:
				logVerbose(options,"TRANSVERSE");
				matrix.postRotate(270);
				matrix.postScale(1, -1);
				break;
			case ExifInterface.ORIENTATION_NORMAL:
			case ExifInterface.ORIENTATION_UNDEFINED:
				logVerbose(options,"no rotation");
				return source;
			default:
				reportWarning(options,"Unknown rotation");
				return source;
		}

		// createBitmap may return the same object when the matrix changes nothing, hence the
		// identity check before recycling.
		Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		if (bitmap != source) {
			source.recycle();
			source = bitmap;
		}

		return source;
	}

	/**
	 * Turns a string from Unity into a Uri: strings starting with content: are parsed as they are,
	 * and anything else must name an existing file. Empty input or a missing file returns null
	 * after reporting through the error or warning callback.
	 */
	private static Uri resolveUri(ImagePickerData options,String sourceFile) {
		Uri targetUri = null;
		if (!isNonEmpty(sourceFile)) {
			reportError(options,"requested path string is null");
		} else if (sourceFile.startsWith("content:")) {
			targetUri = Uri.parse(sourceFile);
		} else {
			File file = new File(sourceFile);
			if (!file.exists()) {
				reportWarning(options,"File does not exist: ", sourceFile);
			} else {
				targetUri = Uri.fromFile(file);
			}
		}
		return targetUri;
	}

	/**
	 * Appends subDir when it is non-empty and creates the whole chain. A failed mkdirs is not
	 * reported here, so callers that care check exists() afterwards, as saveBitmap does.
	 */
	private static File getOrCreateDir(File targetFolder, String subDir) {
		
		if (isNonEmpty(subDir)) {
			targetFolder = new File(targetFolder, subDir);
		}
		targetFolder.mkdirs();
		return targetFolder;
	}

	/**
	 * Directory in the shared public Pictures area, created if missing.
	 */
	private static File getPicturesSubDir(String subDir) {
		return getOrCreateDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), subDir);
	}

	/**
	 * Chooses the extension from compression: negative means PNG, zero and above JPEG. The check
	 * ignores case, so photo.JPG stays as is, while photo becomes photo.jpg, or photo.png with
	 * compression -1.
	 */
	private static String appendImageExtension(int compression, String fileName){
		String lowerName = fileName.toLowerCase();
		if (compression < 0) {
			if (!lowerName.endsWith(".png")) {
				fileName += ".png";
			}
		} else {
			if (!(lowerName.endsWith(".jpg") || lowerName.endsWith(".jpeg"))) {
				fileName += ".jpg";
			}
		}
		return fileName;
	}

	/** @return the first available value of fields or null if unresolved */
	private static String resolvePath(Uri sourceUri, String fields[]) {
		// For file Uris the path is used directly; content Uris are queried with fields and the
		// first non-null column wins. For a document Uri whose last segment looks like image:42,
		// the part after the colon becomes an _id filter. Returns the Uri text itself when every
		// column is null, and null when the scheme is neither file nor content or the query finds
		// no row.
		String path = null;
		String scheme;
		scheme = sourceUri.getScheme();
		if (scheme.equals("file")) {
			path = sourceUri.getPath();
		} else if (scheme.equals("content")) {
			ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
			String whereClause = null;
			String[] whereArgs = null;
			// A last segment without a colon leaves the query unfiltered, so the Uri alone selects
			// the row.
			String[] segments = sourceUri.getLastPathSegment().split(":");
			if (segments.length >= 2) {
				whereClause = "_id=?";
				whereArgs = new String[] { segments[1] };
			}
			if (whereClause != null) {
				logInfo("ID for content: ", whereClause, " ", whereArgs[0]);
			}
			Cursor cursor = contentResolver.query(sourceUri, fields, whereClause, whereArgs, null);
			String[] mediaData = null;
			if (cursor == null || !cursor.moveToFirst()) {
				logError("Cursor failed to resolve for ", sourceUri);
			} else {
				mediaData = new String[fields.length];
				for (int i = 0; i < fields.length; i++) {
					// getColumnIndexOrThrow throws when a provider lacks one of the columns; the
					// exception leaves this method and is caught by its callers.
					mediaData[i] = cursor.getString(cursor.getColumnIndexOrThrow(fields[i]));
				}
				cursor.close();
			}
			if (mediaData == null) {
				logError("failed to resolve ", sourceUri);
				return null;
			}
			for (int i = 0; i < fields.length; i++) {
				if (mediaData[i] != null) {
					path = mediaData[i];
					break;
				}
			}
			if (path == null) {
				logInfo("No alternative path was found for: ", sourceUri);
				return sourceUri.toString();
			}
			logInfo(sourceUri, " resolved to: ", path);
		} else {
			logInfo("Unknown Uri scheme ",sourceUri);
			return null ;
		}

		String decodedPath;
		try {
			// Percent escapes are decoded twice before URLDecoder runs, so a doubly encoded %2520
			// first becomes %20 and then a space.
			decodedPath = URLDecoder.decode(Uri.decode(Uri.decode(path)), "UTF-8");
			logInfo("to ", decodedPath);
		} catch (UnsupportedEncodingException e) {
			if (debug>0) {
				logError("Failed to decode ", path,e);
			}
			decodedPath = null;
		}

		return decodedPath;
	}

	/**
	 * Builds the camera output name. Without a requested name it is IMG- plus a timestamp down to
	 * milliseconds, with .mp4 for video types and .jpg otherwise. A requested image name always
	 * gets a JPEG extension here, because a negative compression is replaced by 90 before
	 * appendImageExtension sees it: photo becomes photo.jpg even when PNG output is configured.
	 */
	private static String buildFileName(ImagePickerData options){
		String fileName;
		if (!isNonEmpty(options.fileName)) {
			fileName  = "IMG-" + new SimpleDateFormat("ddMMyy-hhmmss-SSS").format(new Date());
			String ext = options.type.startsWith("video")?".mp4":".jpg";
			fileName += ext;
		} else {
			if (options.type.startsWith("video")) {
				fileName = options.fileName.endsWith(".mp4")?options.fileName:options.fileName + ".mp4";
			} else {
				int compression = options.compression >= 0 ? options.compression : 90;
				fileName = appendImageExtension(compression, options.fileName);
			}
		}
		return fileName;
	}

	/**
	 * Decodes an image Uri into a bitmap no larger than maxW by maxH, optionally cropped to
	 * cropRect and corrected for orientation, then passes it to deliverBitmap. Returns the
	 * delivered path or status text, a resolved raw path for non-image types, or null on failure.
	 * Every exception inside is reported through the error callback rather than thrown.
	 */
	private static String cacheImage(ImagePickerData options,Uri sourceUri) {
		String mimeType;
		try {
			logVerbose(options,"Processing: ", sourceUri);
			ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
			BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
			// The first pass reads only the header to learn the size and type. It consumes the
			// stream, which is why a second stream is opened for the real decode.
			bmpOptions.inJustDecodeBounds = true;

			InputStream sourceStream = resolver.openInputStream(sourceUri);
			BitmapFactory.decodeStream(sourceStream, null, bmpOptions);
			sourceStream.close();

			Bitmap target = null;
			if (bmpOptions.outHeight > 0 && bmpOptions.outWidth > 0) {
				sourceStream = resolver.openInputStream(sourceUri);
				mimeType = bmpOptions.outMimeType;

				logVerbose(options,"Source ", mimeType, " h:", bmpOptions.outHeight, " w:", bmpOptions.outWidth);

				// Doubles the sample size until the source, or the crop rectangle when one is set,
				// fits the limits. Example: a 4000 by 3000 image with both limits at 1024 goes 1,
				// 2, 4 and stops at 4, since 1000 by 750 fits.
				bmpOptions.inSampleSize = 1;
				if (options.cropRect != null) {
					int height = options.cropRect.height();
					int width = options.cropRect.width();
					while ((height / bmpOptions.inSampleSize) > options.maxH || (width / bmpOptions.inSampleSize) > options.maxW) {
						bmpOptions.inSampleSize = bmpOptions.inSampleSize << 1;
					}
				} else {
					while ((bmpOptions.outHeight / bmpOptions.inSampleSize) > options.maxH || (bmpOptions.outWidth / bmpOptions.inSampleSize) > options.maxW) {
						bmpOptions.inSampleSize = bmpOptions.inSampleSize << 1;
					}
				}
				bmpOptions.inPurgeable = false;
				bmpOptions.inJustDecodeBounds = false;
				boolean applyScaling = true;

				// Exact scaling is skipped when no sampling was needed, when bestFit is off (the
				// power-of-two sample is accepted as is), or when the sampled size already equals
				// the limits.
				if (bmpOptions.inSampleSize == 1) {
					logVerbose(options,"Image is below requested size, no scaling required");
					applyScaling = false;
				} else if (!options.bestFit) {
					logVerbose(options,"Scale down 1 : ", bmpOptions.inSampleSize);
					applyScaling = false;
				} else if (options.maxH == bmpOptions.outHeight / bmpOptions.inSampleSize && options.maxW == bmpOptions.outWidth / bmpOptions.inSampleSize) {
					logVerbose(options,"Scale matches perfectly");
					applyScaling = false;
				}

				// Decode one sample step larger, the exact fit is scaled afterwards
				if (applyScaling) {
					bmpOptions.inSampleSize >>= 1;
				}

				logVerbose(options,"Best fit 1 : ", bmpOptions.inSampleSize, " h:", bmpOptions.outHeight / bmpOptions.inSampleSize, " w:", bmpOptions.outWidth / bmpOptions.inSampleSize);

				Bitmap bmpSample;
				// BitmapRegionDecoder decodes only the crop rectangle and applies the same sample
				// size to it.
				if (options.cropRect == null) {
					bmpSample = BitmapFactory.decodeStream(sourceStream, null, bmpOptions);
				} else {
					BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(sourceStream, false);
					bmpSample = decoder.decodeRegion(options.cropRect, bmpOptions);
					decoder.recycle();
				}
				sourceStream.close();
				if (applyScaling) {
					int iHeight = bmpSample.getHeight();
					int iWidth = bmpSample.getWidth();
					int rHeight = options.maxH;
					int rWidth = options.maxW;

					// Calculate the best fit size (centerInside)
					ImageSize originalSize = new ImageSize(iWidth, iHeight);
					ImageSize requestedSize = new ImageSize(rWidth, rHeight);
					ImageSize newSize = new ImageSize(originalSize.width, originalSize.height);

					// Width is fitted first and height follows proportionally, then height is
					// clamped and width recomputed. Continuing the example above, the decode at
					// sample 2 gives 2000 by 1500; width clamps to 1024 and height becomes 1024 *
					// 1500 / 2000 = 768, which already fits, so the result is 1024 by 768. Integer
					// division truncates.
					if (originalSize.width > requestedSize.width) {
						newSize.width = requestedSize.width;
						newSize.height = newSize.width * originalSize.height / originalSize.width;
					}

					if (newSize.height > requestedSize.height) {
						newSize.height = requestedSize.height;
						newSize.width = newSize.height * originalSize.width / originalSize.height;
					}

					logVerbose(options,"Best fit 2 : h:", newSize.height, " w: ", newSize.width);
					target = Bitmap.createScaledBitmap(bmpSample, newSize.width, newSize.height, true);

					// createScaledBitmap can return the same object when the size is unchanged, so
					// only a distinct sample is recycled.
					if (bmpSample != target) {
						bmpSample.recycle();
					}
				} else {
					target = bmpSample;
				}
			}

			if (target != null) {
				// Rotate the bitmap (if required)
				ContentResolver contentResolver = UnityPlayer.currentActivity.getContentResolver();
				String[] imgProjection = { MediaStore.Images.ImageColumns.ORIENTATION };
				// MediaStore's orientation column is tried first. When the provider returns a row
				// with a value other than -1, that rotation is applied and EXIF is never read.
				Cursor cursor = contentResolver.query(sourceUri, imgProjection, null, null, null);
				if (cursor != null) {
					int degree = -1;
					try {
						if (cursor.moveToFirst() && cursor.getColumnIndex(imgProjection[0]) != -1) {
							degree = cursor.getInt(cursor.getColumnIndex(imgProjection[0]));
						}
					} finally {
						cursor.close();
					}
					if (degree != -1) {
						Matrix matrix = new Matrix();
						matrix.postRotate(degree);
						logVerbose(options,"Content rotation =", degree);

						Bitmap rotatedBitmap = Bitmap.createBitmap(target, 0, 0, target.getWidth(), target.getHeight(),  matrix, true);
						if (rotatedBitmap != target) {
							target.recycle();
							target = rotatedBitmap;
						}
						return deliverBitmap(options,sourceUri,target);
					}
				}
				// Fallback for Uris without an orientation row: EXIF is read from the Uri's path,
				// which points at a real file only for file Uris, including the fpImageUri swapped
				// in after camera capture; other Uris are taken as they are.
				int orientation = ExifInterface.ORIENTATION_NORMAL;
				if ("file".equals(sourceUri.getScheme())) {
					ExifInterface exif = new ExifInterface(sourceUri.getPath());
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				}
				logVerbose(options,"Exif rotation =", orientation);

				target = rotateBitmap(target, orientation,options);
				return deliverBitmap(options, sourceUri, target);
			}
			// Reached only when decoding produced no bitmap.
			if (!options.type.startsWith("image/")) {
				// Not an image, hand back the path as it is
				logVerbose(options,"Returning raw filepath as it is not a valid image");
				return resolvePath(sourceUri, dataProjection);
			}
		} catch (Exception e) {
			reportError(options, "Error Processing: ", e);
		}
		reportWarning(options,"Caching: ", sourceUri, " : Failed, not an image?");
		return null;
	}

	/**
	 * Passes a finished bitmap on in one of two ways. With a positive textureID it is uploaded
	 * into that OpenGL texture and a fixed status text is returned. Otherwise saveBitmap writes it
	 * under the options' file name or, lacking one, under the last path segment of the source, or
	 * an IMG- name with the time when the source has no path. The bitmap is consumed either way.
	 */
	private static String deliverBitmap(ImagePickerData options,Uri sourceUri, Bitmap target) {
		String resultPath;
		if (options.textureID > 0) {
			try {
				logVerbose(options,"Result through native texture ", options.textureID);
				// OpenGL texture rows start at the bottom, so the image is mirrored vertically
				// before upload; rotateBitmap recycles target in the process, leaving targetf as
				// the only live copy.
				Bitmap targetf = rotateBitmap(target, ExifInterface.ORIENTATION_FLIP_VERTICAL,options);

				// Each glGetError call both logs and clears the pending error flag, so a logged
				// code belongs to the call just before it. GL calls act on the context current on
				// the calling thread.
				logVerbose(options,"flush: ", GLES20.glGetError());
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, options.textureID);
				logVerbose(options,"glbind: ", GLES20.glGetError());
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				logVerbose(options,"min: ", GLES20.glGetError());
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				logVerbose(options,"mag: ", GLES20.glGetError());
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
				logVerbose(options,"wrap s: ", GLES20.glGetError());
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
				logVerbose(options,"wrap t: ", GLES20.glGetError());
				// Uploads level 0 with the bitmap's own format and size, replacing the texture's
				// previous contents.
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, targetf, 0);
				logVerbose(options,"native said: ", GLES20.glGetError());
				targetf.recycle();
				resultPath = "GLES20 Texture updated";
			} catch (Exception e) {
				reportError(options,"Failed to set nativetexture", e);
				resultPath = "GLES20 Texture failed";
			}
		} else {
			String targetName;
			if (options.fileName != null) {
				targetName = options.fileName;
				logVerbose(options, "to : ", options.fileName);
			} else {
				String sourcePath = (sourceUri == null) ? null : resolvePath(sourceUri, mediaProjection);
				if (sourcePath == null) {
					// No source name, as for a camera bitmap: named like a camera capture.
					targetName = "IMG-" + new SimpleDateFormat("ddMMyy-hhmmss-SSS").format(new Date());
				} else {
					targetName = sourcePath.substring(sourcePath.lastIndexOf('/') + 1);
				}
			}
			resultPath = saveBitmap(options, targetName, target);
		}
		return resultPath;
	}

	/**
	 * Writes target into the app's private files directory, under fileSubDir when set, named after
	 * targetName with an extension chosen from compression. Non-negative compression is the JPEG
	 * quality; negative writes PNG, for which the quality argument is ignored. The bitmap is
	 * recycled after writing, and the returned path is null on any failure.
	 */
	private static String saveBitmap(ImagePickerData options,String targetName,Bitmap target){
		String resultPath ;
		String fileName = appendImageExtension(options.compression, targetName);
		File targetDir = getOrCreateDir(UnityPlayer.currentActivity.getFilesDir(),options.fileSubDir);
		File targetFile = new File(targetDir, fileName);
		resultPath = targetFile.getPath();
		logVerbose(options,"Caching to: ", resultPath);
		// getOrCreateDir does not report a failed mkdirs, so existence is checked here.
		if(!targetDir.exists()){
			reportError(options,"Error: No permissions to path: ", targetDir);
			return null;
		}

		if (target != null) {
			try {
				FileOutputStream out = new FileOutputStream(targetFile);
				if (options.compression >= 0) {
					target.compress(Bitmap.CompressFormat.JPEG, options.compression, out);
				} else {
					target.compress(Bitmap.CompressFormat.PNG, 0, out);
				}
				target.recycle();
				out.close();

			} catch (Exception e) {
				reportError(options,"Error occurred while saving image", e);
				resultPath = null;
			}
		} else {
			reportWarning(options,"savePicture image parsing error");
			resultPath = null;
		}

		return resultPath;
	}

	/** Brings the main activity to the foreground */
	private void relaunchMainActivity() throws ActivityNotFoundException {
		// Starts the app's launch intent with FLAG_ACTIVITY_SINGLE_TOP so an existing top instance
		// is reused, then finishes this activity whether or not the launch succeeded. Failures are
		// only logged.
		try {
			String packageName = this.getPackageName();
			logInfo("Launching ",packageName);
			PackageManager pm = getPackageManager();
			Intent launchMain = pm.getLaunchIntentForPackage(packageName);
			logInfo("launchMain flags ",launchMain.getFlags());
			launchMain.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
			this.startActivity(launchMain);
		} catch (Exception e) {
			logError("Failed to lauch activity.",  e);
		}

		finish();
	}

	/**
	 * Turns one returned Uri into a result and sends it to the success callback. Image request
	 * codes go through cacheImage; any other code, such as plain file picking or a custom mode,
	 * only resolves the path. A null Uri still sends the callback, with an empty payload.
	 */
	private void handleResultUri(int requestCode, Uri src) throws Exception {
		String result;
		if (src != null) {
			switch (requestCode) {
				case RESULT_LOAD_IMAGE:
				case RESULT_BEST_FIT_IMAGE:
				case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
					result = cacheImage(pickerData,src);
					break;
				default:
					result = resolvePath(src,dataProjection);
					break;
			}
		} else {
			result = null;
			reportWarning(pickerData,"ImagePicker received invalid input");
		}
		// Marks the session as answered so onDestroy does not send a second, empty callback; with
		// several selected items, each call adds 1000 again.
		state+= 1000;
		callUnity(pickerData, pickerData.callback,result);
	}

	/** populates crop extras in camera capture and picker intents */
	private void applyCropExtras(Intent cropIntent) {
		// Extras read by apps that follow the crop convention; other apps ignore them. Only a
		// positive compression requests JPEG output, so zero and negative values request PNG.
		if (pickerData.crop) {
			cropIntent.putExtra("crop", true);
			cropIntent.putExtra("outputX", pickerData.maxW);
			cropIntent.putExtra("outputY", pickerData.maxH);
			cropIntent.putExtra("aspectX", 1.0);
			cropIntent.putExtra("aspectY", 1.0);
			cropIntent.putExtra("return-data", false);
			if (pickerData.compression > 0) {
				cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			} else {
				cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
			}
		}
	}

	/**
	 * Request codes chosen in onCreate when no mode is given; handleResultUri sends the first two
	 * through cacheImage and the third through resolvePath.
	 */
	final static int RESULT_LOAD_IMAGE = 1;
	final static int RESULT_BEST_FIT_IMAGE = 2;
	final static int RESULT_LOAD_FILE = 3;

	/**
	 * Sends payload to the named callback on the options' game object; with null options nothing
	 * is sent or logged.
	 */
	private static void callUnity(ImagePickerData options, String action, String payload) {
		if (options != null) {
			logVerbose(options,"Call Unity ", options.gameobj, ".", action, ": ", payload);			
			sendMessageToUnity(options.gameobj, action, payload);
		}
	}

	/**
	 * Sends the joined messages to callbackError when one is set, and always passes them to
	 * logError, which applies the debug threshold.
	 */
	private static void reportError(ImagePickerData options,Object... messages) {
		if (options != null && isNonEmpty(options.callbackError)) {
			sendMessageToUnity(options.gameobj, options.callbackError, joinMessages(messages));
		}
		logError(messages);
	}

	/**
	 * Delivers a message to Unity, sending a null payload as an empty string. UnsatisfiedLinkError
	 * means Unity's native library is not loaded yet, so the message is queued for onResume; other
	 * failures are only logged. Without both a game object and a method name, the payload is only
	 * logged as info.
	 */
	private static void sendMessageToUnity(String gameObj, String action, String payload) {
		if (isNonEmpty(gameObj) && isNonEmpty(action)) {
			try {
				UnityPlayer.UnitySendMessage(gameObj, action, (payload == null) ? "" : payload);
			} catch (UnsatisfiedLinkError e){
				logWarning("Delaying message to onResume as library is not loaded.");
				if (pendingMessages == null) {
					pendingMessages = new ArrayList<String[]>();
				}
				pendingMessages.add(new String[] {gameObj, action, payload});
			} catch (Exception e) {
				logError("Could not communicate with Scene ", e);
			}
		} else {
			logInfo(payload);
		}
	}

	/**
	 * Logs at error level when debug is above 0.
	 */
	private static void logError(Object... messages) {
		if (debug > 0) {
			Log.e("SampleVendor.ImagePicker", joinMessages(messages));
			if (debug > 3) {
				for (Object m : messages) {
					if (m != null && m.getClass().isInstance(Exception.class)) {
						((Exception) m).printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Launches the camera directly and returns true on failure, matching the caller, which
	 * finishes the activity in that case. Availability passes if either the camera count or the
	 * feature flag reports a camera.
	 */
	private boolean launchCamera(int requestCode, Intent resultPickIntent) {
		int numberOfCameras = Camera.getNumberOfCameras();
		PackageManager pm = getPackageManager();
		boolean hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);

		boolean failed = true;
		if (numberOfCameras > 0 || hasCamera) {
			logVerbose(pickerData, "Camera available: " , hasCamera , " " , numberOfCameras);
			Intent cameraIntent;
			if(pickerData.type.startsWith("video")) {
				cameraIntent  = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// A quality extra of 1 asks for high-quality video. Video capture gets no output
				// Uri and keeps the caller's request code, so its result goes through resolvePath.
				cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			} else {
				cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// For stills, the output location is prepared up front and also stored on
				// resultPickIntent, which is this activity's own intent; onActivityResult reads it
				// back through getIntent() because capture results often carry no data.
				Uri outputUri = createOutputUri(pickerData, buildFileName(pickerData));
				logVerbose(pickerData,"Camera output:", outputUri.toString());
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				applyCropExtras(cameraIntent);
				resultPickIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				requestCode = CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE;
			}
			try {
				startActivityForResult(cameraIntent, requestCode);
				failed = false;
			} catch (Exception e) {
				reportError(pickerData, "Default camera could not be launched: ", e);
			}
		} else {
			reportError(pickerData, "This device has no camera!");
		}
		return failed;
	}

	/**
	 * Handles the picker or camera result and always finishes the activity. On success the Uri is
	 * sought in this order: EXTRA_OUTPUT (preferring fpImageUri on API 24 and up), a bitmap under
	 * the data extra, getData(), then each ClipData item of a multiple selection. Result codes
	 * other than OK and cancel only finish, leaving onDestroy to send the empty callback.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logVerbose(pickerData, "onResult: ", Integer.toString(resultCode));

		if (resultCode == Activity.RESULT_CANCELED) {
			// Generic Cancel.
			if (pickerData.callbackCancel != null) {
				// Without callbackCancel, state stays below 1000, and onDestroy sends an empty
				// success callback instead.
				state+= 4000;
				callUnity(pickerData, pickerData.callbackCancel,Integer.toString(state));
			}
		} else if (resultCode == Activity.RESULT_OK) {
			Uri sourceUri = null;
			try {
				// By generating our own Intent we can track Uri better, this is a failsafe
				if (data == null || requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
					data = this.getIntent();
					logVerbose(pickerData,"Received a null Intent");
					if (data == null) {
						reportError(pickerData,"no information from source, failsafe failed. Aborting without result");
						finish();
						return;
					} else {
						reportWarning(pickerData,"no information from source, using failsafe");
					}
				}
				if (indeterminateProgress) {
					logInfo("displaying indeterminate progresbar");
					setProgressBarIndeterminate(true);
					setProgressBarIndeterminateVisibility(true);
					setProgressBarVisibility(true);
				}
				if (data.hasExtra(MediaStore.EXTRA_OUTPUT)) {
					sourceUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && fpImageUri != null) {
						sourceUri = fpImageUri;
					}
					logVerbose(pickerData,"Extra result: ", sourceUri);
				} else if (data.hasExtra("data")) {
					// Camera apps may return a small bitmap under the data extra instead of
					// writing a file; it is delivered at once and reported to the success
					// callback, with an empty payload when delivery returned null.
					String path = deliverBitmap(pickerData, null, (Bitmap) data.getParcelableExtra("data"));
					state+= 13370;
					callUnity(pickerData, pickerData.callback, (path==null)?"":path);

					if (indeterminateProgress) {
						setProgressBarIndeterminateVisibility(false);
						setProgressBarVisibility(false);
					}

					finish();
					return;
				} else if (data.getData() != null) {
					sourceUri = data.getData();
					logVerbose(pickerData,"Data result: ", sourceUri);
				} else {
					if (debug>2) {
						Bundle extras = data.getExtras();
						if (extras != null) {
							logInfo("Extra data:");
							for (String key: extras.keySet()) {
								logInfo(key, " ", extras.get(key));
							}
						}
					}
					// ClipData exists from API 16; each item is handled and reported as its own
					// callback.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						ClipData clipData = data.getClipData();
						if (clipData != null) {
							for (int i = 0; i < clipData.getItemCount(); i++) {
								ClipData.Item item = clipData.getItemAt(i);
								if (item != null) {
									handleResultUri(requestCode, item.getUri());
								}
							}
						}
					} else {
						reportWarning(pickerData, "ImagePicker received no data");
					}

					finish();
					return;
				}

				handleResultUri(requestCode, sourceUri);
			} catch (Exception e) {
				reportError(pickerData, "ImagePicker received invalid data", e);
			}
			if (indeterminateProgress) {
				setProgressBarIndeterminateVisibility(false);
				setProgressBarVisibility(false);
			}
		}
		finish();
	}


	/**
	 * Reads the options, picks a request code, and dispatches on the intent action. Shares are
	 * stored and the main activity is brought back; the select action opens a picker, camera or
	 * chooser; anything else is only logged. No layout is set, so the activity only hosts the
	 * intents it launches.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int requestCode = 0;

		// Window features must be requested before any content is added, so this runs first; the
		// second feature is tried only when the first is refused.
		indeterminateProgress = requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS) || requestWindowFeature(Window.FEATURE_PROGRESS);

		Intent data = getIntent();
		pickerData.fromExtras(data);
		// A non-zero mode overrides the type-based choice. Otherwise type image/png with bestFit
		// gives 2, without bestFit 1, and video/mp4 gives 3.
		if (pickerData.mode != 0) {
			requestCode = pickerData.mode;
		} else {
			if (pickerData.type.startsWith("image")) {
				if (pickerData.bestFit) {
					requestCode = RESULT_BEST_FIT_IMAGE;
				} else {
					requestCode = RESULT_LOAD_IMAGE;
				}
			} else {
				requestCode = RESULT_LOAD_FILE;
			}
		}
		if (requestCode != 0) {
			logVerbose(pickerData,"Mode override: ", requestCode);
		}

		state = requestCode;
		String action = data.getAction();

		// When the activity is recreated, the picker it launched is still running, so nothing is
		// started again and the result arrives through onActivityResult.
		if (savedInstanceState != null) {
			// Paused during unity execution
			logVerbose(pickerData, "Resuming ImagePicker ", pickerData.fileName);
		} else if (Intent.ACTION_SEND.equals(action)) {
			logInfo("receiving single");
			Uri fileUri = data.getParcelableExtra(Intent.EXTRA_STREAM);
			if (fileUri != null) {
				logInfo("receiving file");
				if(receivedFiles == null) {
					receivedFiles = new ArrayList<Uri>();
				}
				receivedFiles.add(fileUri);
			} else {
				logInfo("receiving text");
				CharSequence subject = data.getCharSequenceExtra(Intent.EXTRA_SUBJECT);
				CharSequence text = data.getCharSequenceExtra(Intent.EXTRA_TEXT);
				String subjectString = null;
				String textString = null;
				if (subject != null) {
					subjectString = subject.toString();
				}
				if (text != null) {
					textString = text.toString();
				}
				if (textString != null || subjectString != null) {
					if(receivedTexts == null) {
						receivedTexts = new ArrayList<String[]>();
					}
					// Stored as {text, subject}, in that order, and only when at least one of them
					// is present.
					receivedTexts.add(new String[]{textString,subjectString});
				}
			}
			relaunchMainActivity();
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			logInfo("receiving multiple");
			ArrayList<Uri> fileUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (fileUris != null) {
				logInfo("receiving files");
				if(receivedFiles == null) {
					// The first multiple share adopts the intent's own list; later shares append
					// to it.
					receivedFiles = fileUris;
				} else {
					receivedFiles.addAll(fileUris);
				}
			} else {
				ArrayList<CharSequence> subjects = data.getCharSequenceArrayListExtra(Intent.EXTRA_SUBJECT);
				ArrayList<CharSequence> texts = data.getCharSequenceArrayListExtra(Intent.EXTRA_TEXT);
				logInfo("receiving texts");
				if(receivedTexts == null) {
					receivedTexts = new ArrayList<String[]>();
				}
				// Subjects and texts are paired by index, and only when both lists are there and
				// have the same length; otherwise nothing is stored.
				if (subjects != null && texts != null && subjects.size() == texts.size()) {
					for(int i = 0;i < subjects.size();i++) {
						receivedTexts.add(new String[]{texts.get(i).toString(),subjects.get(i).toString()});
					}
				}
			}
			relaunchMainActivity();
		} else if ("MidaTra.ImagePicker.Select".equals(action)) {
			// useDefault skips the chooser: either the camera alone or the system picker is
			// started directly.
			if (pickerData.useDefault) {
				if (pickerData.showCamera) {
					// launchCamera returns true on failure; on success the activity stays open to
					// receive the result.
					if (launchCamera(requestCode, data)) {
						finish();
					}
					return;
				}
				Intent resultPickIntent = createPickerIntent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
				try {
					startActivityForResult(resultPickIntent, requestCode);
				} catch (Exception e) {
					reportError(pickerData, "Failed to open picker dialog ", e);
				}
			} else {
				// The chooser path always uses ACTION_GET_CONTENT and adds one explicit camera
				// intent per capture app as initial choices.
				Intent resultPickIntent = createPickerIntent(false);
				resultPickIntent = Intent.createChooser(resultPickIntent, pickerData.dialog);
				if (pickerData.showCamera) {
					Intent[] cameraIntents;
					if (pickerData.type.startsWith("video")) {
						Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						cameraIntents = buildTargetedIntents(captureIntent, null);
					} else {
						Uri outputUri = createOutputUri(pickerData, buildFileName(pickerData));
						logVerbose(pickerData,"Camera output : ", outputUri.toString());

						// The output Uri is also kept on this activity's own intent, so the
						// capture result can be recovered through getIntent() when the camera
						// returns no data.
						data.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputUri);
						data.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						cameraIntents = buildTargetedIntents(captureIntent, outputUri);
					}

					resultPickIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents);
				}
				try {
					startActivityForResult(resultPickIntent, requestCode);
				} catch (Exception e) {
					reportError(pickerData, "Failed to open picker dialog ", e);
				}
			}
		} else {
			logInfo("No response to: ", action);
		}

	}
	/**
	 * Makes one explicit copy of sourceIntent per activity that can handle it, so each camera app
	 * receives the output Uri, the write grant and the crop extras directly rather than through
	 * the chooser. Returns an empty array when no app matches.
	 */
	private  Intent[] buildTargetedIntents(Intent sourceIntent, Uri outputUri) {
		PackageManager pm = getPackageManager();
		List<Intent> intentList = new ArrayList<Intent>();

		List<ResolveInfo> resInfoList = pm.queryIntentActivities(sourceIntent, 0);
		ResolveInfo resolve;

		for (int i = 0, n = resInfoList.size(); i < n; ++i) {
			resolve = resInfoList.get(i); 
			String packageName = resolve.activityInfo.packageName;
			Intent intent = new Intent(sourceIntent);
			intent.setComponent(new ComponentName(resolve.activityInfo.packageName, resolve.activityInfo.name));
			intent.setPackage(packageName);
			if (outputUri != null) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				applyCropExtras(intent);
			}
			intentList.add(intent);
		}
		return intentList.toArray(new Intent[0]);
	}

	/**
	 * Sends an empty success callback if no result path ran, so Unity is not left waiting on a
	 * picker that was dismissed or failed to open.
	 */
	@Override
	public void onDestroy () {
		super.onDestroy();
		// Check for orphans; an instance destroyed without finishing (a rotation, or reclaimed
		// behind the picker) is recreated and takes the result
		if (state < 1000 && isFinishing()) {
			callUnity(pickerData, pickerData.callback,"");
		}
	}

	/**
	 * Replays queued messages in the order they were queued, then drops the queue.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (pendingMessages != null) {
			// Taken off first: a send that fails again queues into a new list for the next resume.
			ArrayList<String[]> messages = pendingMessages;
			pendingMessages = null;
			for(String[] message : messages) {
				sendMessageToUnity(message[0], message[1], message[2]);
			}
			messages.clear();
		}
	}

	/**
	 * Inserts a MediaStore row pointing at an existing file, using title for both the title and
	 * the display name. From API 29 MediaStore takes no file path, so the row gets a copy of the
	 * file instead. Returns the path part of the new row's content Uri, not a file path, or null
	 * when the insert fails.
	 */
	public static String addImageToGallery(String filePath, String title,String description) {
		String scannedPath;
		try {
			ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
			ContentValues values = new ContentValues(3);
			values.put(MediaStore.Images.Media.TITLE, title);
			values.put(MediaStore.Images.Media.DISPLAY_NAME , title);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
				values.put(MediaStore.Images.Media.DATA, filePath);
			}
			Uri result = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,values);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				OutputStream out = cr.openOutputStream(result);
				java.nio.file.Files.copy(new File(filePath).toPath(), out);
				out.close();
			}
			logInfo("Added to Gallery: ", filePath);
			scannedPath = result.getPath();
		} catch (Exception e) {
			logError("Could not add ", filePath," to the Gallery: ", e);
			scannedPath = null;
		}
		return scannedPath;
	}

	/** Prepare a target location for the camera to use */
	private static Uri createOutputUri(ImagePickerData options, final String imageFileName) {
		// Places the file in the public Pictures directory under fileSubDir. Below Android N a
		// file Uri is returned. From N on, the camera receives a FileProvider content Uri whose
		// authority is the package name plus .ImagePicker.fileprovider, which must match a
		// provider declared in the manifest, while fpImageUri keeps the file form for reading the
		// result.
		File targetFile = new File(getPicturesSubDir(options.fileSubDir), imageFileName);
		Uri targetUri;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			targetUri = Uri.fromFile(targetFile);
		} else {
			fpImageUri = Uri.fromFile(targetFile);
			targetUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, joinMessages(UnityPlayer.currentActivity.getPackageName(), ".ImagePicker.fileprovider"), targetFile);
		}
		return targetUri;
	}

	/**
	 * Sends to callbackWarning when one is set, and logs at warning level subject to debug.
	 */
	private static void reportWarning(ImagePickerData options, final Object... messages) {
		if (options != null && isNonEmpty(options.callbackWarning)) {
			sendMessageToUnity(options.gameobj, options.callbackWarning, joinMessages(messages));
		}
		logWarning(messages);
	}

	/**
	 * Sets the intent type from the text after the last dot; for example, shot.png gives
	 * image/png, and an unknown extension leaves the type null.
	 */
	private static void setMimeTypeForPath(String path, Intent intent) {
		MimeTypeMap mime = MimeTypeMap.getSingleton();
		int sepIdx = path.lastIndexOf(".");
		String ext = path.substring(sepIdx + 1); // won't work with null value
		String type = mime.getMimeTypeFromExtension(ext);
		intent.setType(type);
	}

	/**
	 * Logs at warning level when debug is above 1.
	 */
	private static void logWarning(final Object... messages) {
		if (debug > 1) {
			Log.w("SampleVendor.ImagePicker", joinMessages(messages));
		}
	}

	private static boolean isNonEmpty(final String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * Verbose messages go to callbackVerbose when one is set and otherwise to the info log, never
	 * to both.
	 */
	private static void logVerbose(ImagePickerData options, final Object... messages) {
		if (options != null && isNonEmpty(options.callbackVerbose)) {
			sendMessageToUnity(options.gameobj, options.callbackVerbose, joinMessages(messages));
		} else {
			logInfo(messages);
		}
	}

	// Generic Utilities

	private static void logInfo(final Object... messages) {
		// Logs at info level when debug is above 2.
		if (debug > 2) {
			Log.i("SampleVendor.ImagePicker", joinMessages(messages));
		}
	}

	/**
	 * Concatenates the messages' text with no separator; null entries become NULL surrounded by
	 * spaces.
	 */
	private static String joinMessages(Object... messages){
		StringBuilder msgBuilder = new StringBuilder();
		for (Object m : messages) {
			if (m==null) {
				msgBuilder.append(" NULL ");
			} else if (m.getClass().isInstance(Exception.class)) {
				Exception e = (Exception) m;
				m =  " " +m != null?((Exception) m).getMessage():e;
				msgBuilder.append(m);
			} else {
				msgBuilder.append(m.toString());
			}
		}
		return msgBuilder.toString();
	}

	// Begin public plugin api

	public static int getAndroidAPI() {
		// Returns the device's API level.
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Path of the app-private directory that getDir returns for an empty name, created by getDir
	 * if missing.
	 */
	public static String getAppDir() {
		return UnityPlayer.currentActivity.getDir("", 0).getPath();
	}

	/**
	 * Same directory with subDir appended and created.
	 */
	public static String getAppDir(String subDir) {
		return getOrCreateDir(UnityPlayer.currentActivity.getDir("", 0), subDir).getPath();
	}

	/**
	 * Root of the public Pictures directory, created if needed.
	 */
	public static String getExternalDir() {
		if (debug>2) {
			logInfo("Storage State: ",Environment.getExternalStorageState());
		}
		return getPicturesSubDir(null).getPath();
	}

	/**
	 * The app's internal files directory, where saveBitmap writes.
	 */
	public static String getFileDir() {
		return UnityPlayer.currentActivity.getFilesDir().getPath();
	}

	public static String getFileDir(String subDir) {
		return getOrCreateDir(UnityPlayer.currentActivity.getFilesDir(), subDir).getPath();
	}

	/**
	 * Reads only the image header and returns {width, height}. A path that can't be resolved or
	 * opened yields {0, 0}, and a file that isn't a decodable image gives the -1 values
	 * BitmapFactory reports. With null options, failures are only logged, never sent to Unity.
	 */
	public static int[] getImageDimensions(final String filePath) {
		InputStream ips;
		try {
			Uri from = resolveUri(null,filePath);
			if (from != null) {
				ContentResolver cr = UnityPlayer.currentActivity.getContentResolver();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				ips = cr.openInputStream(from);
				BitmapFactory.decodeStream(ips, null, options);
				ips.close();
				return new int[] { options.outWidth, options.outHeight };
			}
		} catch (FileNotFoundException e) {
			logError("Could not access: ", filePath,e);
		} catch (IOException e) {
			logError("IO Failure accessing: ", filePath,e);
		}
		return new int[2];
	}

	/**
	 * Queries GL_MAX_TEXTURE_SIZE, which needs a GL context current on the calling thread.
	 */
	public static int getMaxTextureSize() {
		IntBuffer buffer = IntBuffer.allocate(1);
		GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, buffer);
		return buffer.get(0);
	}

	/**
	 * Returns the public DCIM directory, not Pictures.
	 */
	public static String getPicturesDir() {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
	}

	/**
	 * Number of shared files still held; 0 before any share arrives.
	 */
	public static int getReceivedCount() {
		if (receivedFiles != null) {
			logInfo("received file count: ",receivedFiles.size());
			return receivedFiles.size();
		} else {
			return 0;
		}
	}
	
	/**
	 * Resolves the shared Uri at index to a path through its data column; returns null when
	 * nothing was shared, the index is out of range, or resolving throws.
	 */
	public static String getReceivedPath(int index) {
		String sourcePath;
		if (receivedFiles == null) {
			logWarning("No received files");
			sourcePath = null;
		} else if (index < 0 || index >= receivedFiles.size()) {
			logWarning("Received file index out of bounds");
			sourcePath = null;
		} else {
			try {
				sourcePath = resolvePath(receivedFiles.get(index), dataProjection);
			} catch(Exception e) {
				logError("invalid received file entry at: ",index," of ",receivedFiles.size(), e);
				sourcePath = null;
			}
		}
		return sourcePath;
	}


	/**
	 * Returns the {text, subject} pair at index, or null when none exists.
	 */
	public static String[] getReceivedText(int index) {
		String[] text;
		if (receivedTexts == null) {
			logWarning("No received texts");
			text = null;
		} else if (index < 0 || index >= receivedTexts.size()) {
			logWarning("Received text index out of bounds");
			text = null;
		} else {
			text = receivedTexts.get(index);
		}

		return text;
	}
	public static int getReceivedTextCount() {
		if (receivedTexts != null) {
			logInfo("received text count: ",receivedTexts.size());
			return receivedTexts.size();
		} else {
			return 0;
		}
	}
	
	/** 
	 * Query activities that can perform share,
	 * supplies default for image/* 
	 */
	public static String[] getShareApps() {
		return getShareApps("image/*");
	}

	/** 
	 * Query activities that can perform share, 
	 * use mime type to filter them
	 */
	public static String[] getShareApps(String filter) {
		// An ACTION_SEND intent of the given type is only used to query handlers and is never
		// launched. Package names are collected per matching activity, so a package with several
		// send activities appears more than once.
		Intent dummyIntent = new Intent();
		dummyIntent.setType(filter);
		dummyIntent.setAction(Intent.ACTION_SEND);
		ArrayList<ResolveInfo> resActivities = new ArrayList<ResolveInfo>(UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(dummyIntent, PackageManager.GET_ACTIVITIES));

		ArrayList<String> appNames = new ArrayList<String>();
		for (ResolveInfo app : resActivities) {
			String packageName = app.activityInfo.packageName;
			if (packageName != null) {
				appNames.add(packageName);
			}
		}
		return appNames.toArray(new String[appNames.size()]);
	}

	/**
	 * Returns the duration in milliseconds, or a negative code: -3 when the input can't be turned
	 * into a Uri, -2 when no path could be resolved, and -1 when reading the metadata failed.
	 */
	public static long getVideoDuration(ImagePickerData options,String videoPath) {
		logVerbose(options,"Reading video duration for: " + videoPath);
		Uri source = resolveUri(options,videoPath);
		if (source == null) {
			return  -3;
		}
		String sourcePath = resolvePath(source,dataProjection);
		if (!isNonEmpty(sourcePath)) {
			reportError(options,"Could not process path ", videoPath);
			return  -2;
		} else {
			try {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(sourcePath);
				// extractMetadata returns the duration as text; a missing or unparsable value
				// lands in the catch and returns -1.
				long dur = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				retriever.release();
				return dur;
			} catch(Exception e) {
				reportError(options,"Could not retrieve video duration from ", videoPath,e);
				return -1;
			}
		}
	}


	/**
	 * Without a position, the standard mini thumbnail is used.
	 */
	public static void getVideoPreview(ImagePickerData options,String videoPath){
		getVideoPreview(options,videoPath,-1);
	}

	/**
	 * Creates a preview frame and delivers it like a picked image, to a texture or a saved file,
	 * then sends the result to callback. pos is in microseconds, as getFrameAtTime expects, and
	 * options.mode is passed as its seek option; a negative pos takes the thumbnail path instead.
	 */
	public static void getVideoPreview(ImagePickerData options,String videoPath,long pos){
		logVerbose(options,"Creating preview for " + videoPath);
		Uri source = resolveUri(options,videoPath);
		if (source == null) {
			return ;
		}
		String sourcePath = resolvePath(source,dataProjection);
		if (!isNonEmpty(sourcePath)) {
			reportError(options,"Could not process path ", videoPath);
		} else {
			Bitmap preview = null;
			if (pos< 0) {
				preview = ThumbnailUtils.createVideoThumbnail(sourcePath, MediaStore.Images.Thumbnails.MINI_KIND);
			} else {
				logVerbose(options,"At ", pos);
				try {
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(sourcePath);
					preview = retriever.getFrameAtTime(pos, options.mode);
					retriever.release();
				} catch(Exception e) {
					reportError(options,"Attempt to read video frame at ", pos," returned an error", e);
				}
			}
			if (preview == null) {
				reportError(options,"Could not create a preview for ", videoPath);
			} else {
				String resultPath = deliverBitmap(options, source, preview);
				if (isNonEmpty(resultPath)) {
					callUnity(options,options.callback, resultPath);
				}
			}
		}
	}

	/* Handle the file as if it is shared into the app */
	public static void openFile(ImagePickerData options,String filePath) {
		// Runs a path from Unity through the same caching as a picked image and always sends the
		// success callback, with an empty payload when caching returned null. Region decoding
		// needs API 10, so on older devices a warning is sent first.
		Uri targetUri = resolveUri(options,filePath);
		if (targetUri != null) {
			String resultPath;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 && options.cropRect != null) {
				reportWarning(options,"Cropping not supported on this platform");
			}

			// normalizeOptions runs before cacheImage reads the size limits and crop settings.
			options.normalizeOptions();

			try {
				resultPath = cacheImage(options, targetUri);
				callUnity(options,options.callback,(resultPath == null)?"":resultPath);

			} catch(Exception e) {
				reportError(options,"Error processing file: ",filePath,e);
			}
		}
	}

	/**
	* Place all received files into the cache,
	* each result is reported through the callback with its index
	*/
	public static void receiveAllFiles(ImagePickerData options) {
		// Processes every shared file in order, with callbacks of the form index|path.
		// removeReceived is switched off during the loop so indices stay stable, and the whole
		// list is dropped afterwards if it was set.
		options.normalizeOptions();
				
		logVerbose(options,"Received images processing: ",getReceivedCount());
		options.normalizeOptions();

		boolean clear = options.removeReceived;
		options.removeReceived = false;

		// Each receiveFile call may rename options.fileName for indices above 0, so the caller's
		// name is saved here and restored after the loop.
		String originalName = options.fileName;
		for(int i = 0; receivedFiles != null && i < receivedFiles.size(); i++) {
			receiveFile(options, originalName, i);
		}

		options.fileName = originalName;
		if (clear && receivedFiles != null) {
			receivedFiles.clear();
			receivedFiles = null;
		}
		logVerbose(options,"done processing received");
	}

	/* Import file at index, uses options filename */
	public static void receiveFile(ImagePickerData options,int index) {
		// Uses the current options.fileName as the base name.
		options.normalizeOptions();
		receiveFile(options, options.fileName, index);
	}

	/* Import file at index, uses given filename */
	public static void receiveFile(ImagePickerData options,String fileName,int index){
		// Caches the shared file at index and sends index|path to callback. Index 0 keeps fileName
		// as given, while later indices append index + 1, so base pic gives pic, pic2, pic3. When
		// caching fails, the payload ends in the text null, because a null String concatenates as
		// null.
		options.normalizeOptions();

		Uri targetUri = null;
		try {
			if (index < 0 || index >= receivedFiles.size()) {
				reportWarning(options,"index: ",index," for receivedFiles was invalid");
				return ;
			}

			targetUri = receivedFiles.get(index);
			if(targetUri == null) {
				reportWarning(options,"index: ",index," for receivedFiles did not contain a valid filepath");
				return;
			}
			if (fileName != null && index > 0) {
				options.fileName = fileName + (index + 1);
			}
			
			String resultPath;
			logVerbose(options,"Processing #", index," at ", targetUri.getPath());
			resultPath = cacheImage(options,targetUri);

			callUnity(options,options.callback,index + "|"+ resultPath);

			// Removing shifts later entries down one place, which is why receiveAllFiles turns
			// this off while it loops.
			if(options.removeReceived) {
				receivedFiles.remove(index);
			}
			options.fileName = fileName;
			return ;
		}catch(Exception e) {
			if (targetUri != null) {
				reportError(options,"Could not process: ", targetUri.getPath(),e);
			} else {
				reportError(options, "Could not process empty Uri", e);
			}
		}
	}

	/**
	 * Removes count entries starting at index. Each removal shifts the rest down, so the same
	 * index is removed repeatedly, and count must not exceed the number of entries from index to
	 * the end.
	 */
	public static void removeReceivedEntry(int index,int count) {
		if (receivedFiles == null || index<0 || index >= receivedFiles.size()) {
			return;
		}
		while (count > 0) {
			receivedFiles.remove(index);
			--count;
		}
	}

	/**
	 * Same as removeReceivedEntry, for the shared texts.
	 */
	public static void removeReceivedTextEntry(int index,int count) {
		if (receivedTexts == null || index<0 || index >= receivedTexts.size()) {
			return;
		}
		while (count > 0) {
			receivedTexts.remove(index);
			--count;
		}
	}
	/**
	 * Starts this activity with the select action and the options as extras, and onCreate then
	 * opens the picker. Launch failures are only logged, so Unity gets no callback in that case.
	 */
	public static void selectFile(Activity cont,ImagePickerData options) {
		Intent selectFIntent = new Intent(cont, ImagePicker.class);
		selectFIntent.setAction("MidaTra.ImagePicker.Select");
		options.toExtras(selectFIntent);

		try {
			cont.startActivity(selectFIntent);
		} catch (Exception e) {
			logError("Picker could not be launched: ",e);
		}
	}

	/**
	 * Uses Unity's current activity as the launching context.
	 */
	public static void selectFile(ImagePickerData options) {
		selectFile(UnityPlayer.currentActivity,options);
	}

	/**
	 * Identical to selectFile; the options' type decides whether the result is treated as an
	 * image.
	 */
	public static void selectImage(Activity cont,ImagePickerData options){
		selectFile(cont,options);
	}

	public static void selectImage(ImagePickerData options) {
		selectFile(UnityPlayer.currentActivity,options);
	}

	/**
	 * Shares a file through the system chooser titled prompt; nothing happens when the file does
	 * not exist.
	 */
	public static void shareFile(String path, String prompt) {
		Intent sendIntent = new Intent();
		if (attachFile(path,sendIntent)) {
			sendIntent.setAction(Intent.ACTION_SEND);
			Intent shareIntent = Intent.createChooser(sendIntent, prompt);
			try {
				UnityPlayer.currentActivity.startActivity(shareIntent);
			} catch (Exception e) {
				logError("Share dialog could not be launched: ",e);
			}
		}
	}
	/**
	 * Sends the file straight to the package named by packageLabel, skipping the chooser.
	 */
	public static void shareFileWithApp(String path,String packageLabel){
		Intent sendIntent = new Intent();
		if (attachFile(path,sendIntent)) {
			sendIntent.setPackage(packageLabel);
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				UnityPlayer.currentActivity.startActivity(sendIntent);
			} catch (Exception e) {
				logError("Could not share with ",packageLabel," ", e);
			}
		}
	}
	/**
	 * Shares text with an optional subject through the chooser; empty text aborts.
	 */
	public static void shareText(String text,String title,String prompt) {
		Intent sendIntent = new Intent();
		if (attachText(text,title,sendIntent)) {
			sendIntent.setAction(Intent.ACTION_SEND);
			Intent shareIntent = Intent.createChooser(sendIntent, prompt);
			try {
				UnityPlayer.currentActivity.startActivity(shareIntent);
			} catch (Exception e) {
				logError("Share dialog could not be launched: ",e);
			}
		}
	}

	/**
	 * Sends text directly to one package without a chooser.
	 */
	public static void shareTextWithApp(String text,String title,String packageLabel){
		Intent sendIntent = new Intent();
		if (attachText(text,title,sendIntent)) {
			sendIntent.setPackage(packageLabel);
			sendIntent.setAction(Intent.ACTION_SEND);
			try {
				UnityPlayer.currentActivity.startActivity(sendIntent);
			} catch (Exception e) {
				logError("Could not share with ",packageLabel," ", e);
			}
		}
	}

	/**
	 * Puts a Uri for an existing file on the intent, with a read grant and a MIME type taken from
	 * its extension; returns false when the file is missing. Files under the app's files directory
	 * go through a FileProvider whose authority is the package name plus .fileprovider. A path
	 * outside its configured roots makes getUriForFile throw IllegalArgumentException, and a plain
	 * file Uri is used instead; other files always use a file Uri.
	 */
	private static boolean attachFile(String filePath,Intent send) {
		boolean ok;
		File imageFileToShare = new File(filePath);
		if (imageFileToShare.exists()) {
			Context context = UnityPlayer.currentActivity;
			Uri photoURI;
			if (filePath.startsWith(getFileDir())) {
				try {
					photoURI = FileProvider.getUriForFile(context,joinMessages(context.getPackageName(),".fileprovider"), imageFileToShare);
				} catch (IllegalArgumentException e) {
					if (debug>1) {
						logWarning("No sharing allowed for folder: " + imageFileToShare.getParentFile().getName());
						logInfo("for file "+filePath);
					}
					photoURI = Uri.fromFile(imageFileToShare);
				}
			} else {
				logInfo("Sharing external file " + filePath);
				photoURI = Uri.fromFile(imageFileToShare);
			}
			send.putExtra(Intent.EXTRA_STREAM, photoURI);
			send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			setMimeTypeForPath(filePath, send);
			ok = true;
		} else {
			logWarning("Could not find: " + filePath);
			ok = false;	
		}
		return ok;
	}

	/**
	 * Adds text as EXTRA_TEXT, adds title as the subject only when it is non-empty, and sets
	 * text/plain. Empty or null text returns false and leaves the intent untouched.
	 */
	private static boolean attachText(String text,String title,Intent send) {
		boolean ok;
		if (isNonEmpty(text)) {
			send.putExtra(Intent.EXTRA_TEXT, text);
			if (isNonEmpty(title))
				send.putExtra(Intent.EXTRA_SUBJECT, title);

			send.setType("text/plain");
			ok = true;
		} else {
			logInfo("Abort: Sending an empty string is not allowed");
			ok = false;	
		}
		return ok;
	}
}
