/* Stand-in for the Weibo SSO SDK: its settings. */
package com.weibo.ssosdk;

import android.content.Context;

public class WeiboSsoSdkConfig {
    Context context;
    String appKey;
    String from;
    String wm;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setWm(String wm) {
        this.wm = wm;
    }
}
