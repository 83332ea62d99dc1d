/* Stand-in for Tencent YSDK's WeChat entry screen (not rebuilt): WeChat answers here; YSDK's own handling is not rebuilt, so it closes. */
package com.tencent.ysdk.module.user.impl.wx;

import android.app.Activity;
import android.os.Bundle;

public class YSDKWXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
