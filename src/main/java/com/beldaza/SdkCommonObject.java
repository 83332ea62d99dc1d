/*
 * Abstract adapter base supplying the four config getters, each reading one key from the
 * appConfig.properties asset, and a default certification query that answers at once with a fixed
 * result.
 */
package com.beldaza;

import android.content.Context;

import com.beldaza.util.LogUtil;

import java.io.InputStream;
import java.util.Properties;

public abstract class SdkCommonObject implements SdkBase{
    private String TAG = "SdkCommonObject";
	// 获取配置文件
	public String getPlatformId(Context context) {
		return getPropertiesByKey(context, "PlatformId");
	}
	public String getAppKey(Context context) {
		return getPropertiesByKey(context, "AppKey");
	}
	public String getAppId(Context context) {
		return getPropertiesByKey(context, "AppId");
	}
	public String getAppSecret(Context context) {
		return getPropertiesByKey(context, "AppSecret");
	}



	public String getPropertiesByKey(Context context,String key) {
		String value = null;
		Properties prop = new Properties();
		//读取属性文件appConfig.properties
		try (InputStream in = context.getAssets().open("appConfig.properties")) {
			prop.load(in);
			String word = prop.getProperty(key);
			if (word == null) {
				LogUtil.d(TAG,"getPropertiesByKey->"+key);
				return "";
			}
			word = word.trim();
			// Properties.load decodes bytes as ISO-8859-1, so a UTF-8 character stored as three
			// bytes arrives as three chars; re-encoding them to those bytes and decoding as UTF-8
			// restores it. A missing key returns "", and any failure returns null.
			value = new String(word.getBytes("ISO-8859-1"),"utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

    @Override
    public void queryCertification(Context context, ElneRaSdkListener listener) {
        // Reports synchronously through onResult without any lookup; adapters override this to
        // query for real.
        listener.onResult(ElneRa.REALNAMEQUERY,"{\"errorCode\":0,\"realName\":1,\"adultType\":2}");
    }
}
