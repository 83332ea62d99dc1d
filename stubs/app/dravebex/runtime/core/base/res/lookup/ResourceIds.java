/*
 * Stand-in for the YSDK plugin runtime's resource lookup (app.dravebex.runtime.core, an outside
 * runtime, not rebuilt): finds a resource id by name in the shell's context, 0 when absent.
 */
package app.dravebex.runtime.core.base.res.lookup;

import android.content.Context;

import com.tencent.ysdk.shell.framework.d;

public class ResourceIds {
    public static int getId(String name) {
        return find(name, "id");
    }

    public static int getLayout(String name) {
        return find(name, "layout");
    }

    private static int find(String name, String type) {
        Context context = d.m().p();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
