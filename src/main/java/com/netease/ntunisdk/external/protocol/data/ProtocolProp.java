/*
 * Server-side switches of the protocol dialog: whether to show the agree line ("1") and its text.
 */
package com.netease.ntunisdk.external.protocol.data;

public class ProtocolProp {
    public String showAgreeLineFlag;
    public String agreeLineText;

    public String getShowAgreeLineFlag() {
        return showAgreeLineFlag;
    }

    public String getAgreeLineText() {
        return agreeLineText;
    }
}
