/*
 * Stand-in for the Weibo SSO SDK (its server is not here): a visitor login hands the listener a
 * visitor id (AID) made for the configured app key, the same one on each call.
 */
package com.weibo.ssosdk;

import java.util.UUID;

public class WeiboSsoSdk {
    private static WeiboSsoSdk instance;
    private final WeiboSsoSdkConfig config;
    private final String aid = UUID.randomUUID().toString().replace("-", "");

    private WeiboSsoSdk(WeiboSsoSdkConfig config) {
        this.config = config;
    }

    public static synchronized boolean initConfig(WeiboSsoSdkConfig config) {
        if (instance == null || !String.valueOf(config.appKey).equals(instance.config.appKey)) {
            instance = new WeiboSsoSdk(config);
        }
        return true;
    }

    public static synchronized WeiboSsoSdk getInstance() throws Exception {
        if (instance == null) {
            throw new Exception("initConfig first");
        }
        return instance;
    }

    public void visitorLogin(VisitorLoginListener listener) {
        listener.handler(new VisitorLoginInfo(config.appKey + "." + aid));
    }

    public static class VisitorLoginInfo {
        private final String aid;

        VisitorLoginInfo(String aid) {
            this.aid = aid;
        }

        public String getAid() {
            return aid;
        }
    }
}
