/*
 * Exercises the GameReport singleton once the game has started. It checks the app identity
 * strings, that activate and login events reach the shared RenRenGamesKitHttpService as field
 * arrays led by the event name, and how capability names answer permission checks and requests.
 */
package com.alrelix.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.renren.gameskit.renren.RenRenGamesKitHttpService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameReportTest {
    @Test
    public void reportsDeviceIdsEventsAndPermissions() {
        XiuWuActivity game = XiuWuActivityTest.startGame();
        GameReport report = GameReport.getInstance();
        // Joining the three values with spaces lets one assertion cover the app id, the platform
        // and the version.
        assertEquals("100001 android 1.0", report.getAppID() + " " + report.getF() + " " + report.getAppVersion());
        report.reportActivateEvent("1001", "token1", "2.1", "gclid1", "store");
        report.reportLoginEvent("1001", "token1", "2.1", "login");
        // Reports pile up in this list, so only its last two entries are checked, and anything
        // reported earlier does not matter.
        List<String[]> reports = RenRenGamesKitHttpService.getSharedInstance(game).reports;
        assertArrayEquals(new String[]{"activate", "1001", "token1", "2.1", "gclid1", "store"}, reports.get(reports.size() - 2));
        assertArrayEquals(new String[]{"login", "1001", "token1", "2.1", "login"}, reports.get(reports.size() - 1));

        // The answer flips once RECORD_AUDIO is granted, so "Microphone" follows that permission.
        assertFalse(report.hasUserAuthorization("Microphone"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(report.hasUserAuthorization("Microphone"));
        // "ReadState" holds with only the grants made by startGame in place.
        assertTrue(report.hasUserAuthorization("ReadState"));
        assertFalse(report.hasUserAuthorization("Bluetooth"));
        // Asking for "Bluetooth" leads to no permission request at all, even after the main looper
        // has run.
        report.requestUserAuthorization("Bluetooth");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getLastRequestedPermission());
        // Requesting "Contact" returns true, but the system request is posted, so it shows up with
        // code 91 only after the looper idles.
        assertTrue(report.requestUserAuthorization("Contact"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(91, shadowOf(game).getLastRequestedPermission().requestCode);
    }
}
