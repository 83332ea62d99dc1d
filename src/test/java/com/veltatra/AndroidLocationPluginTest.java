/*
 * Drives AndroidLocationPlugin over the AMapLocationClient stub, which ShadowLocationManager
 * feeds, and reads the messages the plugin sends through the UnityPlayer stub's messages list.
 * With both providers off, a start fails at once with a didFailWithError message; with GPS on,
 * each simulated fix becomes one pipe-separated update; after stopping, fixes send nothing.
 */
package com.veltatra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class AndroidLocationPluginTest {
    /**
     * Idles the main looper first, since fixes and failures reach the plugin there, then returns
     * the newest message as object, method and text.
     */
    private static String[] last() {
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    @Test
    public void failsWithProvidersOffThenSendsEachFixUntilStopped() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new UnityPlayer(activity);
        AndroidLocationPlugin plugin = AndroidLocationPlugin.instance("key");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        plugin.startUpdatingLocation();
        // With both providers off, the stub fails with code 13 during startLocation, before any
        // update is requested.
        assertArrayEquals(new String[]{"CoreLocationManager", "didFailWithError", "GDLocation.TypeCacheLocation = 0"}, last());

        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This works only if the plugin's option asks for GPS first, since otherwise the stub
        // picks the network provider, which is still off.
        plugin.startUpdatingLocation();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAltitude(12);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        fix.setSpeed(3.5f);
        locations.simulateLocation(fix);
        // The first four fields are altitude, latitude, longitude and speed from the simulated
        // fix.
        assertArrayEquals(new String[]{"CoreLocationManager", "locationServicesDidUpdateLocation",
                "12.0|31.25|121.5|3.5|0.0|0.0|0.0|||||"}, last());

        plugin.stopUpdatingLocation();
        int sent = UnityPlayer.messages.size();
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // No message arrives because stopLocation removed the client's updates.
        assertEquals(sent, UnityPlayer.messages.size());
    }
}
