/*
 * The protocol dialog's facts that its pages need: the screen density, which scales the text size.
 */
package com.netease.ntunisdk.external.protocol.view;

public class ContentDialog {
    public static class DialogInfo {
        public float mDensity;
    }
}
