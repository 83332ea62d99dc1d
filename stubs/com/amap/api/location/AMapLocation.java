/*
 * Stand-in for AMap's location fix (com.amap.api.location, not rebuilt): an android Location with
 * AMap's error code, location type and the address found for it.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    public static final int LOCATION_SUCCESS = 0;
    int errorCode;
    String errorInfo = "success";
    int locationType;
    String province = "", city = "", district = "", street = "", streetNum = "";

    AMapLocation(Location fix) {
        super(fix);
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public int getLocationType() { return locationType; }
    public String getProvince() { return province; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNum() { return streetNum; }
}
