/*
 * The scene a protocol dialog is shown in; ContentView only hands it on to EventCallback.next.
 */
package com.netease.ntunisdk.external.protocol;

public class Scene {
}
