/*
 * Tests the update prompt and the progress dialog. UpdateActivity must show the text passed in its
 * "UpdateContent" extra and return a save-traffic choice when its first button is pressed. It must
 * also end with RESULT_CANCELED when the user presses back. A CusProcessDialog built with the
 * one-argument constructor must inflate its layout once shown.
 */
package com.beldaza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alrelix.music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {
    @Test
    public void showsTheTextAndReturnsTheChoice() {
        Intent start = new Intent().putExtra("UpdateContent", "v2: new maps");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        assertEquals("v2: new maps", ((TextView) update.findViewById(R.id.zq_update_content)).getText().toString());
        update.findViewById(R.id.zq_update_btn1).performClick();
        // The choice comes back as a string extra on the result intent, under the UPDATE_TYPE key.
        assertEquals(UpdateActivity.TYPE_SAVE_TRAFFIC, shadowOf(update).getResultIntent().getStringExtra(UpdateActivity.UPDATE_TYPE));

        // A fresh activity is built from the same intent because the first one has already set its
        // result.
        update = Robolectric.buildActivity(UpdateActivity.class, start).setup().get();
        update.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(update).getResultCode());
    }

    @Test
    public void progressDialogFromTheShortConstructorShowsItsLayout() {
        CusProcessDialog dialog = new CusProcessDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        // The loading text view is found only after show, once the dialog's layout has been
        // inflated.
        assertNotNull(dialog.findViewById(R.id.loading_text));
    }
}
