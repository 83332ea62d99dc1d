/*
 * Shows a full-screen frame animation for two seconds, then reports back and closes. startMe
 * stores the callback, context and which value in statics before launching, since the Intent
 * carries none of them; once the window has focus the animation starts and a delayed task calls
 * animationFinish and finishes.
 */
package com.elnera.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import com.beldaza.sdk.MResource;

/**
 * 动画界面
 */
public class LoginAnimation extends Activity {
	private ImageView ivAnimation;
	private AnimationDrawable animationDrawable;
	private boolean finishPosted;

	static Context _Context;
	public static ElneraSDKInterface _callback;
	static int ani;

	public static void startMe(Context context, int which, ElneraSDKInterface callback) {
		_callback = callback;
		_Context = context;
		ani = which;
		context.startActivity(new Intent(context, LoginAnimation.class));
	}

	/**
	 * Back is swallowed so the animation cannot be cut short before the callback fires.
	 */
	@Override
	public void onBackPressed() { /* do nothing */
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (ElneraSDK.sStatus == 1)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		else if (ElneraSDK.sStatus == 2)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		if (!ElneraSDK.needStatus) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		this.setContentView(MResource.getIdByName(this.getApplication(), "layout", "zq_login_ani"));
		ivAnimation = (ImageView) findViewById(MResource.getIdByName(this.getApplication(), "id", "login_animation"));
		ivAnimation.setImageResource(MResource.getIdByName(this.getApplication(), "anim", "zq_animation_list"));
		animationDrawable = (AnimationDrawable) ivAnimation.getDrawable();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The drawable is started only once the window has focus, since it is attached by then;
		// the first gain of focus posts the 2000 ms task that calls _callback.animationFinish and
		// then finish.
		if (hasFocus) {
			animationDrawable.start();
			if (!finishPosted) {
				finishPosted = true;
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						_callback.animationFinish();
						finish();
					}
				}, 2000);
			}
		}
	}

}
