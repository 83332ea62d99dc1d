/* Stand-in for Tencent YSDK's screenshot source (not rebuilt). */
package com.tencent.ysdk.module.share.impl;

import android.graphics.Bitmap;

public interface IScreenImageCapturer {
    Bitmap caputureImage();
}
