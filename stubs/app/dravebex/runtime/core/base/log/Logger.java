/*
 * Stand-in for the YSDK plugin runtime's logger (app.dravebex.runtime.core, an outside runtime,
 * not rebuilt): writes to Android's log.
 */
package app.dravebex.runtime.core.base.log;

import android.util.Log;

public class Logger {
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
