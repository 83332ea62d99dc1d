/*
 * Stand-in for the YSDK plugin runtime's game-event channel to the app store
 * (app.dravebex.runtime.core, an outside runtime, not rebuilt): keeps each event sent, in order.
 */
package app.dravebex.runtime.core.module.ui.game.event;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GameEventSender {
    private static final GameEventSender instance = new GameEventSender();
    public final List<String> sent = new ArrayList<String>();

    public static GameEventSender getInstance() {
        return instance;
    }

    public void sendGameEvent(String event) {
        sent.add(event);
        Log.i("YSDK", "game event sent: " + event);
    }
}
