/*
 * Checks that ApplicationChrome.applyUIStates turns status and navigation bar states into window
 * flags and decor view system UI flags, using a bare Activity. Every assertion compares the whole
 * flag set, so a stray extra flag fails the test.
 */
package com.alrelix.music;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationChromeTest {
    @Test
    public void barStatesBecomeWindowAndViewFlagsAndHiddenKeepsTranslucency() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both bars Visible give FORCE_NOT_FULLSCREEN, plus KEEP_SCREEN_ON, which appears in every
        // expected set, and only LAYOUT_STABLE on the decor view.
        ApplicationChrome.applyUIStates(activity, ApplicationChrome.States.Visible, ApplicationChrome.States.Visible);
        assertEquals(LayoutParams.FLAG_FORCE_NOT_FULLSCREEN | LayoutParams.FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE, activity.getWindow().getDecorView().getSystemUiVisibility());

        // Translucent is applied before Hidden to show what survives a later call. The translucent
        // status and navigation flags remain after Hidden, while FORCE_NOT_FULLSCREEN from the
        // Visible call is gone.
        ApplicationChrome.applyUIStates(activity, ApplicationChrome.States.TranslucentOverContent, ApplicationChrome.States.TranslucentOverContent);
        ApplicationChrome.applyUIStates(activity, ApplicationChrome.States.Hidden, ApplicationChrome.States.Hidden);
        assertEquals(LayoutParams.FLAG_FULLSCREEN | LayoutParams.FLAG_LAYOUT_IN_SCREEN | LayoutParams.FLAG_TRANSLUCENT_STATUS
                | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | LayoutParams.FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags);
        // Hidden bars show as fullscreen, hidden navigation and sticky immersive, with
        // LAYOUT_STABLE no longer set.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                activity.getWindow().getDecorView().getSystemUiVisibility());
    }
}
