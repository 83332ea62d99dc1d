/*
 * Watches the Home key between start and stop: the system's close-system-dialogs broadcast says
 * "homekey" for a press and "recentapps" for a long press (the recents key).
 */
package com.dralanix.uniwebview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class HomeListen {
	public interface OnHomeBtnPressLitener {
		void onHomeBtnPress();
		void onHomeBtnLongPress();
	}

	private final Context mContext;
	private OnHomeBtnPressLitener mListener;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			if (mListener == null || reason == null)
				return;
			if (reason.equals("homekey"))
				mListener.onHomeBtnPress();
			else if (reason.equals("recentapps"))
				mListener.onHomeBtnLongPress();
		}
	};

	public HomeListen(Context context) {
		mContext = context;
	}

	public void setOnHomeBtnPressListener(OnHomeBtnPressLitener listener) {
		mListener = listener;
	}

	public void start() {
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	public void stop() {
		mContext.unregisterReceiver(mReceiver);
	}
}
