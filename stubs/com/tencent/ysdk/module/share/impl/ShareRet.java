/* Stand-in for Tencent YSDK's share answer (not rebuilt). */
package com.tencent.ysdk.module.share.impl;

import com.tencent.ysdk.framework.common.ePlatform;

public class ShareRet {
    public ePlatform shareType;
    public String extInfo;
    public int retCode;
    public String retMsg;
}
