/*
 * What a protocol page asks of its dialog: go back to the parent page, close with a code (0 confirm,
 * 1 accept, 2 reject), open a linked protocol, or open a URL in the browser.
 */
package com.netease.ntunisdk.external.protocol.view;

import com.netease.ntunisdk.external.protocol.Scene;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;

public interface EventCallback {
    void back(String parent);

    void finish(int code);

    void next(Scene scene, ProtocolInfo info, int viewStyle);

    void openBrowser(String url);
}
