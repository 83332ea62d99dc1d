/*
 * One protocol: its URL (its key), the shared global info and the protocols its text links to.
 */
package com.netease.ntunisdk.external.protocol.data;

import java.util.ArrayList;
import java.util.List;

public class ProtocolInfo {
    public String url;
    public GlobalInfo globalInfo;
    public List<ProtocolInfo> subProtocols = new ArrayList<>();

    /** Returns the linked protocol whose URL is the given one, or null when the URL names none. */
    public ProtocolInfo findProtocolByUrl(String url) {
        for (ProtocolInfo info : subProtocols) {
            if (info.url != null && info.url.equals(url)) {
                return info;
            }
        }
        return null;
    }
}
