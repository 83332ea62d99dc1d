package com.alrelix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.netease.ntunisdk.unisdk4PritaRio.StartPermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class XiuWuActivityTest {
    /** The game activity as the launcher leaves it, permissions granted, with no messages yet. */
    public static XiuWuActivity startGame() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XiuWuActivity game = Robolectric.buildActivity(XiuWuActivity.class).setup().get();
        UnityPlayer.messages.clear();
        return game;
    }

    public static boolean sent(String object, String method, String argument) {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                if (m[0].equals(object) && m[1].equals(method) && m[2].equals(argument)) return true;
            }
        }
        return false;
    }

    /** Plays the device's GL driver: the GPU view's renderer is called with extensions to report. */
    public static void reportGpu(ViewGroup playerView, String extensions) throws Exception {
        GLSurfaceView gl = (GLSurfaceView) playerView.getChildAt(playerView.getChildCount() - 1);
        Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        GL10 driver = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? extensions : null);
        ((GLSurfaceView.Renderer) renderer.get(gl)).onSurfaceCreated(driver, null);
    }

    @Test
    public void launcherStartsTheGameWhichReportsItsGpuAndStartsPush() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartPermissionActivity start = Robolectric.buildActivity(StartPermissionActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertTrue(start.isFinishing());
        XiuWuActivity game = Robolectric.buildActivity(XiuWuActivity.class, next).setup().get();
        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player instanceof UnityPlayer);
        reportGpu(player, "GL_OES_depth24 GL_OES_texture_npot");
        long end = System.currentTimeMillis() + 5000;
        while (player.getChildCount() > 0 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getChildCount());
        assertTrue(sent("CommonScript/PlatformMgr", "GetGPUInfo", "GL_OES_depth24 GL_OES_texture_npot"));
        assertNotNull(XiuWuActivity.getPushRegID());
    }
}
