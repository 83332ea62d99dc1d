/*
 * Settings shared by all protocols: the button labels; an empty label keeps the layout's own.
 */
package com.netease.ntunisdk.external.protocol.data;

public class GlobalInfo {
    public String confirm;
    public String accept;
    public String reject;
}
