/* Stand-in for Tencent YSDK's wake-up notice (not rebuilt). */
package com.tencent.ysdk.module.user;

public class WakeupRet {
    public int flag;
    public String msg;
    public int platform;
}
