/* Stand-in for Tencent YSDK's sign-in record (not rebuilt); a fresh one is not signed in. */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag = -1;
    public int platform;
    public int ret;
    public String open_id;
    public String pf;
    public String pf_key;
    public String accessToken;
    public String payToken;

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }
}
