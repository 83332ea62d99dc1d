/*
 * Stand-in for AMap's location client (com.amap.api.location, not rebuilt; AMap is a device and a
 * server): takes its fixes from Android's LocationManager (which Robolectric's ShadowLocationManager
 * can feed), adds the address Android's Geocoder finds, and hands each fix to the listener on the
 * main thread. A refused permission or no provider on reaches the listener as a failed fix.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient implements LocationListener {
    static String apiKey;
    private final Context context;
    private final LocationManager manager;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    /**
     * The key is only stored here and no request checks it, while AMap's own client reports a
     * failed fix when its key is not accepted.
     */
    public static void setApiKey(String key) { apiKey = key; }

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }
    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }
    public boolean isStarted() { return started; }

    public void startLocation() {
        String provider = option.gpsFirst && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            fail(13, "no location provider is on"); // AMap's code for location switched off
            return;
        }
        try {
            manager.requestLocationUpdates(provider, option.interval, 0, this, Looper.getMainLooper());
            started = true;
        } catch (SecurityException e) {
            fail(12, "location permission missing: " + e.getMessage()); // AMap's permission code
        }
    }

    public void stopLocation() {
        manager.removeUpdates(this);
        started = false;
    }

    private void fail(int code, String info) {
        AMapLocation fix = new AMapLocation(new Location(""));
        fix.errorCode = code;
        fix.errorInfo = info;
        if (listener != null) listener.onLocationChanged(fix);
    }

    private static String or(String part) { return part == null ? "" : part; }

    @Override
    public void onLocationChanged(Location location) {
        if (!option.mockEnable && location.isFromMockProvider()) {
            fail(15, "mock location refused");
            return;
        }
        AMapLocation fix = new AMapLocation(location);
        // Only types 1 and 5 occur in this stub, while AMap's own client also reports other types,
        // such as cached or cell-based fixes.
        fix.locationType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 5; // GPS, wifi
        if (option.needAddress) {
            try {
                List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    Address a = found.get(0);
                    fix.province = or(a.getAdminArea());
                    fix.city = or(a.getLocality());
                    fix.district = or(a.getSubLocality());
                    fix.street = or(a.getThoroughfare());
                    fix.streetNum = or(a.getSubThoroughfare());
                }
            } catch (Exception e) {
                fix.errorInfo = "address not found: " + e.getMessage();
            }
        }
        if (option.onceLocation) stopLocation();
        if (listener != null) listener.onLocationChanged(fix);
    }
}
