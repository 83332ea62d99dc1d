/*
 * Checks that Unity's permission calls on PermissionGranter go out as runtime requests from the
 * game activity and come back as EfunCallBack messages. Location is requested with code 93 and
 * Microphone with 90. A result with any permission denied, or an empty result, sends
 * onRequestPermissionFailed with the group name, while all granted sends onLocationGranted.
 */
package com.netease.ntunisdk.unisdk4PritaRio;

import static com.alrelix.music.XiuWuActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alrelix.music.XiuWuActivity;
import com.alrelix.music.XiuWuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionGranterTest {
    @Test
    public void unityRequestsAreAnsweredThroughTheGameActivity() {
        XiuWuActivity game = XiuWuActivityTest.startGame();
        assertFalse(PermissionGranter.hasUserAuthorization("Location"));
        assertFalse(PermissionGranter.hasUserAuthorization("Storage"));
        PermissionGranter.requestUserAuthorization("Location");
        // The request is posted to the main thread, so the looper must idle before the shadow
        // records it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(93, request.requestCode);
        // Two permissions were asked for, and one denial is enough for the group to fail.
        game.onRequestPermissionsResult(93, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(sent("EfunCallBack", "onRequestPermissionFailed", "Location"));
        // Robolectric is told both location permissions are held, so the later
        // hasUserAuthorization check finds them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        game.onRequestPermissionsResult(93, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(sent("EfunCallBack", "onLocationGranted", ""));
        assertTrue(PermissionGranter.hasUserAuthorization("Location"));

        PermissionGranter.requestUserAuthorization("Microphone");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(90, shadowOf(game).getLastRequestedPermission().requestCode);
        // Empty arrays, as for a cancelled request, also count as failure.
        game.onRequestPermissionsResult(90, new String[0], new int[0]);
        assertTrue(sent("EfunCallBack", "onRequestPermissionFailed", "Microphone"));
    }
}
