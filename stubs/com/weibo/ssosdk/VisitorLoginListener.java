/* Stand-in for the Weibo SSO SDK: hears a visitor login. */
package com.weibo.ssosdk;

public interface VisitorLoginListener {
    void handler(WeiboSsoSdk.VisitorLoginInfo info);
}
