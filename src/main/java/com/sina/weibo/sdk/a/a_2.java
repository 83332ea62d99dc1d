/*
 * Runs visitor login through WeiboSsoSdk to obtain an AID and keeps the latest value in field c of
 * one shared instance. Both b(context, key) and c(context, key) first call a(...) to configure the
 * SDK, then start the login. The result arrives through a listener callback that writes c. Because
 * of that, c(...) returns whatever value c holds when visitorLogin returns.
 */
package com.sina.weibo.sdk.a;

import android.content.Context;

import com.weibo.ssosdk.VisitorLoginListener;
import com.weibo.ssosdk.WeiboSsoSdk;
import com.weibo.ssosdk.WeiboSsoSdkConfig;

/**
 * 描述 ：微博游客功能管理
 */

public final class a_2 {
    /**
     * Starts empty and is overwritten only when a login callback delivers non-null info.
     */
    public String  c = "";

    public static void a(Context mContext,String appKey) {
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
    private static final class a_3 {
        /**
         * Created when a_3 is first loaded, which is the first call to b().
         */
        private static final a_2 e = new a_2();
    }

    /**
     * Always returns the same instance.
     */
    public static synchronized a_2 b() {
        return a_3.e;
    }

    /**
     * 游客登录，用来获取AID
     */
    public final synchronized void b(Context context,String appKey) {
       // This method is synchronized on the instance, so two calls to it do not start logins at
       // the same time. The callback itself can run later.
       a(context,appKey);

        try {
            WeiboSsoSdk.getInstance().visitorLogin(new VisitorLoginListener() {
                @Override
                public void handler(WeiboSsoSdk.VisitorLoginInfo mVisitorLoginInfo) {
                    if (mVisitorLoginInfo != null) {
                        try {
                            // If getAid throws, the stack trace is printed and c keeps its
                            // previous value.
                            c = mVisitorLoginInfo.getAid();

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
     * Unlike b(context, key), this method is not synchronized.
     */
    public final String c(Context mContext,String mAppKey) {
        a(mContext,mAppKey);
        try {
            WeiboSsoSdk.getInstance().visitorLogin(new VisitorLoginListener() {
                @Override
                public void handler(WeiboSsoSdk.VisitorLoginInfo mVisitorLoginInfo) {
                    if (mVisitorLoginInfo != null) {
                        try {
                            c = mVisitorLoginInfo.getAid();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return c;
    }
}
