/*
 * Checks and requests Android runtime permissions for Unity script code and reports the outcome
 * back to Unity through UnitySendMessage. Callers pass one of four names (Microphone, Contact,
 * Webcam, Location). hasUserAuthorization and requestUserAuthorization map each name to its
 * manifest permission, and each request carries its own request code.
 * handleRequestPermissionsResult takes those codes back, decides success or failure, and sends the
 * matching callback. There are no fields besides constants, and every platform call relies on
 * UnityPlayer.currentActivity being set.
 */
package com.netease.ntunisdk.unisdk4PritaRio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class PermissionGranter {
    private static final String TAG = "Permission";
    /**
     * Unity method invoked on denial; its string argument is the permission name, so one Unity
     * handler can serve every permission.
     */
    private static final String FAIL_CALLBACK = "onRequestPermissionFailed";
    private static final String LOCATION_SUCC_CALLBACK = "onLocationGranted";
    private static final String PERMISSION_MICROPHONE = "Microphone";
    private static final String PERMISSION_CONTACT = "Contact";
    private static final String PERMISSION_WEBCAM = "Webcam";
    private static final String PERMISSION_LOCATION = "Location";


    /**
     * Request codes tie a result back to the name that was asked for: requestUserAuthorization
     * sends them and handleRequestPermissionsResult switches on them.
     */
    private static final int REQUEST_CODE_MICROPHONE = 90;
    private static final int REQUEST_CODE_CONTACT = 91;
    private static final int REQUEST_CODE_WEBCAM = 92;
    private static final int REQUEST_CODE_LOCATION = 93;

    private static void efunSendMessage(String method, String message) {
        Log.d(TAG, "Location permission granted");
        // Calls the method named by method on the Unity game object named EfunCallBack, with
        // message as its single string argument.
        UnityPlayer.UnitySendMessage("EfunCallBack", method, message);
    }

    /**
     * Maps a request code back to its permission name and sends the failure callback; codes
     * without a case send nothing.
     */
    private static void onRequestFailed(int requestCode) {
        switch (requestCode) {
            case REQUEST_CODE_MICROPHONE:
                efunSendMessage(FAIL_CALLBACK, PERMISSION_MICROPHONE);
                break;
            case REQUEST_CODE_CONTACT:
                efunSendMessage(FAIL_CALLBACK, PERMISSION_CONTACT);
                break;
            case REQUEST_CODE_WEBCAM:
                efunSendMessage(FAIL_CALLBACK, PERMISSION_WEBCAM);
                break;
            case REQUEST_CODE_LOCATION:
                efunSendMessage(FAIL_CALLBACK, PERMISSION_LOCATION);
                break;
        }
    }

    /**
     * Only codes 90 to 93 are acted on; any other code passes through the switch with no
     * effect. A null grantResults sends nothing at all, while an empty array counts as failure.
     */
    public static void handleRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_MICROPHONE:
            case REQUEST_CODE_CONTACT:
            case REQUEST_CODE_WEBCAM:
            case REQUEST_CODE_LOCATION:
                if (grantResults != null) {
                    if (grantResults.length > 0) {
                        // Every entry must be granted. For Location both fine and coarse entries
                        // are checked, so {GRANTED, DENIED} stops at index 1 and reports
                        // "Location" as failed.
                        boolean succ = true;
                        for (int granted : grantResults) {
                            if (granted != PackageManager.PERMISSION_GRANTED) {
                                Log.d(TAG, "Requested permission denied" + requestCode);
                                succ = false;
                                break;
                            }
                        }

                        if (!succ) {
                            onRequestFailed(requestCode);
                        } else {
                            // On success only Location sends a callback; a granted Microphone,
                            // Contact or Webcam request sends no message.
                            if (requestCode == REQUEST_CODE_LOCATION) {
                                efunSendMessage(LOCATION_SUCC_CALLBACK, "");
                            }
                        }
                    } else {
                        Log.d(TAG, "Requested permission denied" + requestCode);
                        onRequestFailed(requestCode);
                    }
                }
                break;
        }
    }

    /**
     * Returns false for any unrecognised name; a null name throws NullPointerException from
     * equals.
     */
    public static boolean hasUserAuthorization(String permission) {
        boolean result = true;
        Log.i(TAG, "Check permission" + permission);
        if (permission.equals(PERMISSION_MICROPHONE)) {
            result = !(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED);
        } else if (permission.equals(PERMISSION_CONTACT)) {
            result = !(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED);
        } else if (permission.equals(PERMISSION_WEBCAM)) {
            result = !(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
        } else if (permission.equals(PERMISSION_LOCATION)) {
            // The negated OR is true only when both fine and coarse location are granted.
            result = !(ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);
        } else {
            result = false;
        }
        return result;
    }

    public static void requestUserAuthorization(final String permission) {
        Log.i(TAG, "Request permission" + permission);
        // The request is posted to the activity's UI thread, so this method returns before any
        // dialog appears, and results arrive later through the activity's permission callback.
        UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
            @Override
            public void run() {
                // An unrecognised name requests nothing and therefore never produces a callback.
                if (permission.equals(PERMISSION_MICROPHONE)) {
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_MICROPHONE);
                } else if (permission.equals(PERMISSION_CONTACT)) {
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_CONTACT);
                } else if (permission.equals(PERMISSION_WEBCAM)) {
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_WEBCAM);
                } else if (permission.equals(PERMISSION_LOCATION)) {
                    ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
                }
            }
        });
    }
}
