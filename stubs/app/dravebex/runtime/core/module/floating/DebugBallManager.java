/*
 * Stand-in for the YSDK plugin runtime's floating debug ball (app.dravebex.runtime.core, an outside
 * runtime, not rebuilt): keeps whether the ball is shown; no ball is drawn.
 */
package app.dravebex.runtime.core.module.floating;

import android.util.Log;

public class DebugBallManager {
    private static final DebugBallManager instance = new DebugBallManager();
    public boolean shown;

    public static DebugBallManager getInstance() {
        return instance;
    }

    public void show() {
        shown = true;
        Log.i("YSDK", "debug ball shown");
    }
}
