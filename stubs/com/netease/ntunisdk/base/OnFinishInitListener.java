/* Stand-in for the NetEase UniSDK host's init callback (not rebuilt). */
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
