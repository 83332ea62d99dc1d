/*
 * Runs with native graphics, so the screenshot holds drawn pixels, and with the landscape
 * qualifier, so the layout is landscape. The server is started and both permissions are granted
 * first, so the launcher passes straight to the game activity, which is built from the launcher's
 * started intent. After the GPU answer, the main looper runs until the player view has no children
 * or five seconds pass. Then the Unity messages, the view tree and the screenshot are written out;
 * a timeout does not fail the run.
 */
package com.alrelix.music;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.netease.ntunisdk.unisdk4PritaRio.StartPermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start command (README): runs the launcher into the game with the permissions granted and the
 * stand-in server up, then prints what the game sent to Unity and the views on screen, and saves a
 * screenshot to target/start.png. Left out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "land")
public class Start {
    @Test
    public void start() throws Exception {
        // Started before any activity is built, so it is already listening when the game starts.
        StubServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartPermissionActivity launcher = Robolectric.buildActivity(StartPermissionActivity.class, launch).setup().get();
        XiuWuActivity game = Robolectric.buildActivity(XiuWuActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The Unity player is the first child of the content view; its children are the views the
        // loop below waits on.
        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // No GPU here: the run answers the GPU view's GL query as a device's driver would.
        XiuWuActivityTest.reportGpu(player, "GL_OES_EGL_image GL_OES_depth24 GL_OES_texture_npot GL_EXT_texture_format_BGRA8888");
        // Idles the main looper until the player has emptied its children or five seconds have
        // passed. There is no assertion, so the output below shows whatever state was reached.
        for (long end = System.currentTimeMillis() + 5000; player.getChildCount() > 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== Messages sent to Unity");
        // Reads the message list under its lock, as sent() in XiuWuActivityTest does.
        synchronized (UnityPlayer.messages) {
            // Each message is printed as object.method("argument").
            for (String[] m : UnityPlayer.messages) System.out.println(m[0] + "." + m[1] + "(\"" + m[2] + "\")");
        }
        View root = game.getWindow().getDecorView();
        System.out.println("== Views on screen (" + game.getClass().getName() + ")");
        print(root, "");
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if either
        // side is zero, so this needs a measured window.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the target directory must already
        // exist. The try block closes the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: target/start.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
    }

    /**
     * Prints the tree depth first, adding two spaces per level. An id appears only when it is
     * positive, because View.NO_ID is -1. Both INVISIBLE and GONE print as hidden.
     */
    private static void print(View view, String indent) {
        String id = view.getId() > 0 ? " id/" + view.getResources().getResourceEntryName(view.getId()) : "";
        System.out.println(indent + view.getClass().getName() + id + " " + view.getWidth() + "x" + view.getHeight()
                + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
