/*
 * Stand-in for the Tencent YSDK shell framework (com.tencent.ysdk.shell.framework.d, the
 * library's own name; not rebuilt): m() the shell, s() its version (this stand-in's), p() the
 * context its resources come from (the running application).
 */
package com.tencent.ysdk.shell.framework;

import android.app.ActivityThread;
import android.content.Context;

public class d {
    public static final String VERSION = "stand-in";
    private static final d shell = new d();

    public static d m() {
        return shell;
    }

    public String s() {
        return VERSION;
    }

    public Context p() {
        return ActivityThread.currentApplication();
    }
}
