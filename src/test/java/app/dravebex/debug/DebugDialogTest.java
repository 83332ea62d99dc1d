/*
 * Tests DebugDialog with Robolectric on a bare activity and a stub info provider. The test checks
 * that the dialog shows two fixed library version lines and each provider value under its label.
 * It then clicks the dialog's buttons and checks their effects on the debug-ball and game-event
 * singletons and on the dialog itself. Views are found by resource name, so renaming an id in the
 * layout breaks the lookup at run time rather than the compile.
 */
package app.dravebex.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import app.dravebex.runtime.core.module.floating.DebugBallManager;
import app.dravebex.runtime.core.module.ui.game.event.GameEventSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugDialogTest {
    @Test
    public void showsVersionsAndIdsAndItsButtonsWork() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Each stub value should appear in the dialog after its label, as the assertions below
        // expect.
        DebugDialog dialog = new DebugDialog(activity, new DialogInfoProvider() {
            public String getGuid() { return "g1"; }
            public String getDeviceId() { return "dev1"; }
            public String getOpenId() { return "open1"; }
            public String getExtraData() { return "x1"; }
        });
        dialog.show();
        // These version strings are fixed and do not come from the provider.
        assertEquals("OkHttp: 3.12.13", text(dialog, "com_tencent_game_okhttp"));
        assertEquals("Okio: 1.15.0", text(dialog, "com_tencent_game_okio"));
        assertEquals("Guid: g1", text(dialog, "com_tencent_ysdk_yyb_guid"));
        assertEquals("Device id: dev1", text(dialog, "com_tencent_ysdk_device_id"));
        assertEquals("Open id: open1", text(dialog, "com_tencent_ysdk_open_id"));
        assertEquals("Extra: x1", text(dialog, "com_tencent_ysdk_extra_data"));
        // The exit button is only checked for a listener and is never clicked.
        assertTrue(view(dialog, "com_tencent_ysdk_exit_game").hasOnClickListeners());

        view(dialog, "com_tencent_ysdk_open_debug_ball").performClick();
        assertTrue(DebugBallManager.getInstance().shown);
        view(dialog, "com_tencent_send_msg_2_yyb").performClick();
        assertTrue(GameEventSender.getInstance().sent.contains("testGameEvent"));
        view(dialog, "com_tencent_ysdk_icon_confirm_close").performClick();
        // The close button must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    private static android.view.View view(DebugDialog dialog, String name) {
        // getIdentifier returns 0 for a name the package has no id for.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName()));
    }

    private static String text(DebugDialog dialog, String name) {
        return ((TextView) view(dialog, name)).getText().toString();
    }
}
