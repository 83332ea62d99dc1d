/*
 * Stand-in for the Tencent YSDK dynamic plugin manager (not rebuilt): no plugin is downloaded, the
 * loaded plugin is this stand-in, and its version is the shell's.
 */
package com.tencent.ysdk.framework.dynamic.manager;

import com.tencent.ysdk.shell.framework.d;

public class PluginManager {
    private static final PluginManager instance = new PluginManager();

    public static PluginManager getInstance() {
        return instance;
    }

    public String getLoadedPluginVersion() {
        return d.m().s();
    }
}
