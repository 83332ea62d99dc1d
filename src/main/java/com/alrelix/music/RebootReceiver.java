package com.alrelix.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Brings the game back after XiuWuActivity.reboot(): its alarm sends com.renrenxiuwu.reboot once the
 * process has exited, and this opens the launcher activity again.
 */
public class RebootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(start);
    }
}
