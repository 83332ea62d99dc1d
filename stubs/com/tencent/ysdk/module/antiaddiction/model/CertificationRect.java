/* Stand-in for Tencent YSDK's real-name query answer (not rebuilt). */
package com.tencent.ysdk.module.antiaddiction.model;

public class CertificationRect {
    private final int errorCode;
    private final int realName;
    private final int adultType;

    public CertificationRect(int errorCode, int realName, int adultType) {
        this.errorCode = errorCode;
        this.realName = realName;
        this.adultType = adultType;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int isRealName() {
        return realName;
    }

    public int getAdultType() {
        return adultType;
    }
}
