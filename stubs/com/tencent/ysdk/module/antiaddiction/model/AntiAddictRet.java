/* Stand-in for Tencent YSDK's anti-addiction instruction (not rebuilt). */
package com.tencent.ysdk.module.antiaddiction.model;

public class AntiAddictRet {
    public int ret;
    public int modal;
    public int type;
    public String ruleFamily;
    public String url;
    public String title;
    public String content;
}
