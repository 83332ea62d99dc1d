/*
 * Wraps an AMap location client for a Unity game and forwards each location fix to Unity as one
 * pipe-separated string. Unity calls instance(apikey), which stores the key and creates one shared
 * plugin. The constructor posts a message to the main looper, and that handler builds and
 * configures the client through InitService. Unity then drives updates with startUpdatingLocation
 * and stopUpdatingLocation. Each fix reaches onLocationChanged, which passes it to LocationResult;
 * that class sends either the coordinates and address or a failure report to the
 * CoreLocationManager object.
 */
package com.veltatra;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.unity3d.player.UnityPlayer;

public class AndroidLocationPlugin implements AMapLocationListener
{
	/**
	 * Shared instance, created on the first call to instance and returned by every later call.
	 */
	private static AndroidLocationPlugin _instance;
	/**
	 * Read by InitService only when it first builds the client, so a key passed after the client
	 * exists is stored but has no effect.
	 */
	private static String ApiKey = "";
    public AndroidLocationPlugin()
    {
    	Log.e("Unity", "=======>> AndroidLocationPlugin()");
    	// Bound to the main looper so InitService runs on the main thread whatever thread Unity
    	// calls from; the constructor returns before the client exists.
    	Handler mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                	if(getActivity() == null)
                		Log.e("Unity", "=======>> AndroidLocationPlugin null == getActivity()");
                	InitService(getActivity().getApplicationContext());
               }
            }
        };
        Message msgObj = Message.obtain();
        msgObj.what = 0;
        // Message code 0 is the only one the handler above acts on.
        mainHandler.sendMessage(msgObj);
    }
	private Activity getActivity() {
        return UnityPlayer.currentActivity;
    }
	/**
	 * Overwrites the stored key on every call, even when the instance already exists.
	 */
	public static AndroidLocationPlugin instance(String apikey)
	{
		ApiKey = apikey;
		Log.e("Unity", "=======>> instance()ApiKey:" + ApiKey);
	  if(_instance == null)
		  _instance = new AndroidLocationPlugin();
	  return _instance;
	}
   /**
    * Stays null until the posted InitService runs; start and stop check it before use.
    */
   AMapLocationClient mLocationClient = null;
	public void InitService(Context context)
	{	
		Log.e("Unity", "=======>> InitService()");
		// Later calls keep the first client and its settings, and only log again.
		if(mLocationClient == null)
		{
			// The key is set globally before the client is constructed.
			AMapLocationClient.setApiKey(ApiKey);

			mLocationClient = new AMapLocationClient(context);
			//设置定位参数
			AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
			//设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setGpsFirst(true);
			// Timeout in milliseconds: 120000 ms is two minutes.
			mLocationOption.setHttpTimeOut(120000);
			// One fix every 2000 ms, i.e. every two seconds, because continuous mode is set below.
			mLocationOption.setInterval(2000);


			mLocationOption.setKillProcess(false);

			mLocationOption.setMockEnable(false);

			// Address lookup is needed because the message to Unity carries province, city,
			// district, street and number.
			mLocationOption.setNeedAddress(true);

			mLocationOption.setOnceLocation(false);

			//设置是否开启wifi扫描
			mLocationOption.setWifiActiveScan(true);
			mLocationClient.setLocationOption(mLocationOption);
			// Fixes are delivered to onLocationChanged on this plugin.
			mLocationClient.setLocationListener(this);
		}
		Log.i("Unity", "LocationClient InitService OK; " + mLocationClient);
	}

	public void UnitySendMessage(String gameObject, String methodName, String message){
		UnityPlayer.UnitySendMessage(gameObject, methodName, message);
	}
	
	/**
	 * One LocationResult is reused for every fix.
	 */
	LocationResult locationResult = new LocationResult();
	 @Override
	    public void onLocationChanged(AMapLocation loc) {
		 locationResult.gotLocation(loc);
	 }
	  public class LocationResult{
	    	/**
	    	 * Joins twelve fields with '|', and Speed comes fourth, ahead of Accuracy. The
	    	 * receiver must split them in this order: for example, zeros passed as floats appear
	    	 * as "0.0".
	    	 */
	    	void SendLcoationToUnity(double Altitude, double Latitude, double Longitude, float Accuracy, float altitudeAccuracy, float Heading, float Speed, String sheng, String shi, String qu, String jiedao, String paihao) 
	    	{
	    		String result = Altitude+"|"+Latitude+"|"+Longitude+"|"+Speed+"|"+Accuracy+"|"+altitudeAccuracy+"|"+Heading+"|"
	    					+ sheng+"|"+shi+"|"+qu+"|"+jiedao+"|"+paihao;

							// Unity finds the GameObject named CoreLocationManager and calls its
							// locationServicesDidUpdateLocation method with the string.
							UnitySendMessage("CoreLocationManager", "locationServicesDidUpdateLocation", result);
		}
	    public void gotLocation(final AMapLocation location){
	    	// A null fix is dropped without any message to Unity.
	    	if(location!=null)
	    	{
	    		// Exceptions from reading the fix or sending it are logged and not passed back to
	    		// the location client's callback.
	    		try {

	    			if(location.getErrorCode() == AMapLocation.LOCATION_SUCCESS){
	    				Log.i("Unity", "GDLocation Success, getLocType = " + location.getLocationType());
			    		SendLcoationToUnity(location.getAltitude(), location.getLatitude(), location.getLongitude(), 0, 0, 0, location.getSpeed(), location.getProvince(),location.getCity(),location.getDistrict(),location.getStreet(),location.getStreetNum().toString());
					}else
					{
						// Unity only receives the location type; the error code and info go to the
						// log.
						UnitySendMessage("CoreLocationManager", "didFailWithError", "GDLocation.TypeCacheLocation = " + location.getLocationType());
						Log.e("Unity", "GDLocation Failed, getLocType = " + location.getLocationType() + "ErrCode:" + location.getErrorCode()+", errInfo:"+location.getErrorInfo());
					}
				} catch (Exception e) {
					Log.e("Unity", "LocationResult getLocation, Exception " +  e.getMessage());
				}
	    	}    	
	    }
	  }
	public void startUpdatingLocation() 
	{
		Log.i("Unity", "startUpdatingLocation");
		  // InitService is posted asynchronously, so a call made right after instance can arrive
		  // before the client exists and simply returns.
		  if(mLocationClient == null)
	     {
	    Log.i("Unity", "startUpdatingLocation mLocationClient is null");
	    return;
	     } 

	     // A second start while the client is running does nothing.
	     if(mLocationClient != null && mLocationClient.isStarted())
	    {
	    Log.i("Unity", "===>>  mLocationClient.isStarted()");
	    return;
	     }
	 try {
		 mLocationClient.startLocation();
	  } catch (Exception e) {
		  Log.e("Unity", "LocationClient Call Start, Exception " +  e.getMessage());
	  }
	}
	public void stopUpdatingLocation() 
	{
			try {
				Log.i("Unity", "stopUpdatingLocation");
				// The client is only stopped, not destroyed, so startUpdatingLocation can resume
				// it later.
				if(mLocationClient != null && mLocationClient.isStarted())
				{
					mLocationClient.stopLocation();
				}
			} catch (Exception e)
			{
				Log.e("Unity", "LocationClient Call Stop, Exception " +  e.getMessage());
			}
	}
}
