/*
 * Holds the options for an image-picker request and carries them across an Intent. toExtras writes
 * every field under a fixed MidaTra.ImagePicker.* extra key and sets the MIME type. fromExtras
 * reads the same keys back, and normalizeOptions then replaces missing or invalid values with
 * defaults. Fields are public and mutable, so callers set them directly before calling toExtras.
 */
package com.MidaTra.Plugin;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;

public class ImagePickerData {
    protected static final String SHOW_PICKER = "MidaTra.ImagePicker.Select";

	public boolean crop = false;
	public boolean bestFit = false;
	public boolean showCamera = false;
	public boolean removeReceived = false;
	public boolean useDefault = false;
	public boolean selectMultiple = false;
	
    /**
     * normalizeOptions forces this value to start and end with a slash; the default "/" already
     * satisfies that.
     */
    public String fileSubDir = "/";
    public String fileName = null;
	
	public String callback;
	public String callbackCancel;
	public String callbackVerbose;
	public String callbackWarning;
	public String callbackError;
	public String gameobj;
	
	public String type = "image/*";
	public String dialog = "Open Image";
	
	/**
	 * Maximum height and width; normalizeOptions resets values of zero or below to 1024.
	 */
	public int maxH = 1024;
	public int maxW = 1024;
	public int compression = 90;
	public int mode = 0;
	public int textureID = 0;

	/**
	 * Null means no crop rectangle. When set, it is sent as a Parcelable extra, and it is dropped
	 * on devices older than API 10.
	 */
	public Rect cropRect = null;
	
	public void ClearCropRect()
	{
		this.cropRect = null;
	}
	/**
	 * The coordinates go to Rect in left, top, right, bottom order, so x2 and y2 are the far
	 * corner, not a width and height.
	 */
	public void SetCropRect(int x1,int y1, int x2,int y2)
	{
		this.cropRect = new Rect(x1,y1,x2,y2);
	}

	/**
	 * Fills defaults for values that fromBundle may leave null or non-positive, while compression,
	 * mode and textureID pass through unchanged. For example, fileSubDir imgs\raw becomes
	 * imgs/raw, then /imgs/raw, then /imgs/raw/, and a null or empty value becomes "/".
	 */
	final void normalizeOptions()
	{
		if(maxH <= 0) maxH = 1024;
		if(maxW <= 0) maxW = 1024;
		
		if(dialog == null) dialog = "Open Image";
		if(type == null) type = "image/*";
		
		// An empty name is treated the same as no name.
		if(fileName != null && fileName.length() == 0) fileName = null;
		
		if(fileSubDir != null && fileSubDir.length() > 0)
		{
			fileSubDir = fileSubDir.replace('\\','/');
			if(fileSubDir.startsWith("/") == false) fileSubDir = "/" + fileSubDir;
			if(fileSubDir.endsWith("/") == false) fileSubDir = fileSubDir + "/";
		}else{
			fileSubDir = "/";
		}
		
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1 && cropRect != null) //no crop rect before GINGERBREAD_MR1
		{
			cropRect = null;
		}
		
	}
		

	/**
	 * Expects a non-null Bundle. Absent boolean and int keys take their defaults, while absent
	 * string keys and the crop rect become null, which normalizeOptions then corrects where it
	 * can.
	 */
	protected void fromBundle(Bundle extras)
	{
		crop  		= extras.getBoolean("MidaTra.ImagePicker.Crop", false);
		bestFit 	= extras.getBoolean("MidaTra.ImagePicker.BestFit", false);
		showCamera 	= extras.getBoolean("MidaTra.ImagePicker.Camera", false);
		removeReceived 	= extras.getBoolean("MidaTra.ImagePicker.RemoveReceived", false);
		useDefault 	= extras.getBoolean("MidaTra.ImagePicker.UseDefault", false);
		selectMultiple 	= extras.getBoolean("MidaTra.ImagePicker.MultipleSelect", false);
		
		maxH = extras.getInt("MidaTra.ImagePicker.MaxH", 1024);
		maxW = extras.getInt("MidaTra.ImagePicker.MaxW", 1024);
		compression = extras.getInt("MidaTra.ImagePicker.COMPRESS", 90);
		mode = extras.getInt("MidaTra.ImagePicker.Mode", 0);
		textureID = extras.getInt("MidaTra.ImagePicker.TextureID", 0);
		cropRect = (Rect) extras.getParcelable("MidaTra.ImagePicker.CropSize");
		
		callback = extras.getString("MidaTra.ImagePicker.Callback");
		callbackCancel = extras.getString("MidaTra.ImagePicker.Cancel");
		callbackVerbose = extras.getString("MidaTra.ImagePicker.Verbose");
		callbackWarning = extras.getString("MidaTra.ImagePicker.Warning");
		callbackError = extras.getString("MidaTra.ImagePicker.Error");
		gameobj = extras.getString("MidaTra.ImagePicker.Obj");
		
		fileName = extras.getString("MidaTra.ImagePicker.FileName");
		fileSubDir = extras.getString("MidaTra.ImagePicker.FileSub");
		
		dialog = extras.getString("MidaTra.ImagePicker.DIALOG");
		
	}
	
	protected void fromExtras(Intent intent)
	{
		this.type = intent.getType();
		this.fromBundle(intent.getExtras());
		this.normalizeOptions();
		intent.setType(this.type);
	}
	
	/**
	 * Writes the fields as they stand, without normalizing. Every key here has a matching read in
	 * fromBundle, so fromExtras restores the same values.
	 */
	protected void toExtras(Intent intent)
	{
		intent.putExtra("MidaTra.ImagePicker.Crop", this.crop);
		intent.putExtra("MidaTra.ImagePicker.BestFit", this.bestFit);
		intent.putExtra("MidaTra.ImagePicker.Camera", this.showCamera);
		intent.putExtra("MidaTra.ImagePicker.RemoveReceived", this.removeReceived);
		intent.putExtra("MidaTra.ImagePicker.UseDefault", this.useDefault);
		intent.putExtra("MidaTra.ImagePicker.MultipleSelect", this.selectMultiple);

		intent.putExtra("MidaTra.ImagePicker.Callback", this.callback);
		intent.putExtra("MidaTra.ImagePicker.Cancel", this.callbackCancel);
		intent.putExtra("MidaTra.ImagePicker.Verbose", this.callbackVerbose);
		intent.putExtra("MidaTra.ImagePicker.Warning", this.callbackWarning);
		intent.putExtra("MidaTra.ImagePicker.Error", this.callbackError);
		intent.putExtra("MidaTra.ImagePicker.Obj", this.gameobj);
		
		intent.putExtra("MidaTra.ImagePicker.MaxW",this.maxW);
		intent.putExtra("MidaTra.ImagePicker.MaxH",this.maxH);
		
		intent.putExtra("MidaTra.ImagePicker.FileSub", this.fileSubDir);
		intent.putExtra("MidaTra.ImagePicker.FileName",this.fileName);
		
		intent.putExtra("MidaTra.ImagePicker.COMPRESS",this.compression);
		
		intent.putExtra("MidaTra.ImagePicker.DIALOG",this.dialog);
		
		intent.putExtra("MidaTra.ImagePicker.Mode",this.mode);
		
		intent.putExtra("MidaTra.ImagePicker.TextureID",this.textureID);

		intent.putExtra("MidaTra.ImagePicker.CropSize", this.cropRect);
				
		// The type travels as the intent's MIME type, not as an extra.
		intent.setType(this.type);
	}
}
