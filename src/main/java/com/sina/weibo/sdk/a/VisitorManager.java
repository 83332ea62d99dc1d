/*
 * Runs visitor login through WeiboSsoSdk to obtain an AID and keeps the latest value in field aid
 * of one shared instance. Both visitorLogin(context, key) and getAid(context, key) first call
 * initConfig(...) to configure the SDK, then start the login. The result arrives through a listener
 * callback that writes aid. Because of that, getAid(...) returns whatever value aid holds when
 * WeiboSsoSdk's visitorLogin returns.
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

import com.weibo.ssosdk.VisitorLoginListener;
import com.weibo.ssosdk.WeiboSsoSdk;
import com.weibo.ssosdk.WeiboSsoSdkConfig;

/**
 * 描述 ：微博游客功能管理
 */

public final class VisitorManager {
    /**
     * Starts empty and is overwritten only when a login callback delivers non-null info.
     */
    public String  aid = "";

    public static void initConfig(Context mContext,String appKey) {
        // Builds a fresh config on every call and passes it to initConfig; the from and wm values
        // are fixed.
        final WeiboSsoSdkConfig mConfig = new WeiboSsoSdkConfig();
        mConfig.setContext(mContext.getApplicationContext());
        mConfig.setAppKey(appKey);
        mConfig.setFrom("1478195010");
        mConfig.setWm("1000_0001");
        WeiboSsoSdk.initConfig(mConfig);
    }

    /**
     * 静态内部类，实现单例功能
     */
    private static final class Holder {
        /**
         * Created when Holder is first loaded, which is the first call to getInstance().
         */
        private static final VisitorManager INSTANCE = new VisitorManager();
    }

    /**
     * Always returns the same instance.
     */
    public static synchronized VisitorManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 游客登录，用来获取AID
     */
    public final synchronized void visitorLogin(Context context,String appKey) {
       // This method is synchronized on the instance, so two calls to it do not start logins at
       // the same time. The callback itself can run later.
       initConfig(context,appKey);

        try {
            WeiboSsoSdk.getInstance().visitorLogin(new VisitorLoginListener() {
                @Override
                public void handler(WeiboSsoSdk.VisitorLoginInfo mVisitorLoginInfo) {
                    if (mVisitorLoginInfo != null) {
                        try {
                            // If getAid throws, the stack trace is printed and aid keeps its
                            // previous value.
                            aid = mVisitorLoginInfo.getAid();

                         } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike visitorLogin(context, key), this method is not synchronized.
     */
    public final String getAid(Context mContext,String mAppKey) {
        initConfig(mContext,mAppKey);
        try {
            WeiboSsoSdk.getInstance().visitorLogin(new VisitorLoginListener() {
                @Override
                public void handler(WeiboSsoSdk.VisitorLoginInfo mVisitorLoginInfo) {
                    if (mVisitorLoginInfo != null) {
                        try {
                            aid = mVisitorLoginInfo.getAid();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aid;
    }
}
