/*
 * Stand-in for AMap's location listener (com.amap.api.location, not rebuilt): hears each fix or
 * failure the AMapLocationClient stand-in reports.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
