/*
 * Drives the camera screen that the game opens, under Robolectric. InitUniCamera makes the game
 * start the camera activity, and open() builds that activity from the game's started intent. Two
 * rounds share one game. The first turns the flash off, switches to the front camera, shoots and
 * confirms, then expects an OnPhoto message carrying the saved path, with a real file at that
 * path. The second shoots, cancels, backs out, and expects OnNoPhoto with an empty argument. A
 * back and a front camera are registered before the game starts, so the switch has a camera at id
 * 1 to open.
 */
package com.PritaRio.UniCamera;

import static com.alrelix.music.XiuWuActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.alrelix.music.XiuWuActivity;
import com.alrelix.music.XiuWuActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraAtyTest {
    /**
     * Registers "Photo" with its two callback names, then builds the camera activity from the
     * intent the game started last. Robolectric never creates a real surface, so each callback on
     * the preview's holder is told the surface now exists; otherwise the preview would not start.
     * The preview is taken to be the container's first child.
     */
    private ActivityController<CameraAty> open(XiuWuActivity game) {
        XiuWuActivity.InitUniCamera("Photo", "OnPhoto", "OnNoPhoto");
        ActivityController<CameraAty> screen = Robolectric.buildActivity(CameraAty.class, shadowOf(game).getNextStartedActivity()).setup();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) ((CameraContainer) view(screen, "container")).getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : holder.getCallbacks()) c.surfaceCreated(holder);
        return screen;
    }

    /**
     * Looks a view up by its resource name through getIdentifier, so the test needs no
     * compile-time R ids. A name with no resource gives id 0.
     */
    private static View view(ActivityController<CameraAty> screen, String id) {
        CameraAty aty = screen.get();
        return aty.findViewById(aty.getResources().getIdentifier(id, "id", aty.getPackageName()));
    }

    @Test
    public void takesAPictureOrCancels() {
        // CameraInfo.facing defaults to 0, which is CAMERA_FACING_BACK, so only the front camera
        // needs its facing set.
        Camera.CameraInfo back = new Camera.CameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        XiuWuActivity game = XiuWuActivityTest.startGame();

        ActivityController<CameraAty> screen = open(game);
        view(screen, "btn_flash_mode_off").performClick();
        assertEquals(View.VISIBLE, view(screen, "btn_flash_mode_auto").getVisibility());
        view(screen, "btn_switch_camera").performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Once the front camera is open at id 1, the auto flash button is no longer visible.
        assertEquals(View.INVISIBLE, view(screen, "btn_flash_mode_auto").getVisibility());
        view(screen, "btn_shutter_camera").performClick();
        assertEquals(View.VISIBLE, view(screen, "btn_ok").getVisibility());
        view(screen, "btn_ok").performClick();
        assertTrue(screen.get().isFinishing());
        // The messages are checked only after full teardown. sent() drains the main looper first,
        // so anything still posted is delivered before the search.
        screen.pause().stop().destroy();
        assertTrue(sent("Photo", "OnPhoto", CameraAty.imagePath));
        assertTrue(new File(CameraAty.imagePath).isFile());

        // The second round reuses the same game and does not clear the messages. The later check
        // only needs OnNoPhoto to appear somewhere in the list.
        screen = open(game);
        view(screen, "btn_shutter_camera").performClick();
        view(screen, "btn_cancel").performClick();
        assertEquals(View.VISIBLE, view(screen, "btn_shutter_camera").getVisibility());
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(sent("Photo", "OnNoPhoto", ""));
    }
}
