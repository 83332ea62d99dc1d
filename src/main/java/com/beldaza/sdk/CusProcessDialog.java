/*
 * Shows a progress dialog with a custom layout. Its image spins without end and its text is the
 * description given at construction, and the window behind it is not dimmed. Cancelling follows
 * the flag passed to the three-argument constructor, which onCreate applies after the content view
 * is set.
 */
package com.beldaza.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

public class CusProcessDialog extends ProgressDialog{

	private boolean _Cancelable = false;
	/**
	 * The context this dialog was built with; every constructor assigns it, and onCreate finds all
	 * of its resources through it.
	 */
	private Context mContext;
	private String descText;
	public CusProcessDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	public CusProcessDialog(Context context) {
		super(context);
		mContext = context;
	}
	
	public CusProcessDialog(Context context, String descText, boolean cancelable) {
		super(context);
		mContext = context;
		this.descText = descText;
		this._Cancelable = cancelable;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(mContext,"layout", "zq_loading_process_dialog_anim"));

		clearBackgroundDim();
		// The animation is built in the show listener, so it restarts each time the dialog is
		// shown: one full 0 to 360 degree turn around the image centre every 900 ms at constant
		// speed.
		setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				ImageView loadingImage = (ImageView) findViewById(MResource.getIdByName(mContext,"id", "img"));
				final TextView loadTxt = (TextView) findViewById(MResource.getIdByName(mContext,"id", "loading_text"));
				Animation spinAnimation = new RotateAnimation(0, 360,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				spinAnimation.setRepeatCount(Animation.INFINITE);
				spinAnimation.setDuration(900);
				spinAnimation.setInterpolator(new LinearInterpolator());
				loadTxt.setText(descText);

				loadingImage.startAnimation(spinAnimation);
			}
		});
		
		// One flag controls both touch-outside and back-key cancelling; the two shorter
		// constructors leave it false.
		setCanceledOnTouchOutside(_Cancelable);
		setCancelable(_Cancelable);
		
	}
	

	private void clearBackgroundDim(){
		Window _Window = this.getWindow();
		WindowManager.LayoutParams _Params = _Window.getAttributes(); 
		_Params.dimAmount = 0f; // 背景不变暗
		_Window.setAttributes(_Params);
	}
}
