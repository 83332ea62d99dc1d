/*
 * Stand-in for AMap's location options (com.amap.api.location, not rebuilt): keeps the settings
 * the AMapLocationClient stand-in acts on. Network-only settings (timeout, wifi scan, process) have
 * nothing to act on here.
 */
package com.amap.api.location;

public class AMapLocationClientOption {
    public enum AMapLocationMode { Hight_Accuracy }

    boolean gpsFirst, mockEnable, needAddress, onceLocation;
    long interval = 2000;

    /** High accuracy is the only mode used: GPS when asked first and on, else the network. */
    public void setLocationMode(AMapLocationMode mode) { }
    public void setGpsFirst(boolean gpsFirst) { this.gpsFirst = gpsFirst; }
    public void setHttpTimeOut(long millis) { }
    public void setInterval(long millis) { this.interval = millis; }
    public void setKillProcess(boolean kill) { }
    public void setMockEnable(boolean mockEnable) { this.mockEnable = mockEnable; }
    public void setNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setOnceLocation(boolean once) { this.onceLocation = once; }
    public void setWifiActiveScan(boolean scan) { }
}
