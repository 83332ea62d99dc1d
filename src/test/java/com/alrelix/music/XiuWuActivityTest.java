/*
 * Tests the game activity under Robolectric and also provides helpers that other tests import.
 * startGame gives a started game with no messages, sent searches what the game told Unity, and
 * reportGpu answers the GPU view's query. The tests cover the launch path, the reboot broadcast,
 * the permission prompt, and an update download from a local socket server that cuts the first
 * response and serves the rest on a Range request. They also cover the update error dialog, voice
 * recording and playback, the clipboard shared with GameReport, and device facts read through a
 * replacement ActivityManager shadow.
 */
package com.alrelix.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Debug;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowInsets;

import com.netease.ntunisdk.unisdk4PritaRio.StartPermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class XiuWuActivityTest {
    /** The game activity as the launcher leaves it, permissions granted, with no messages yet. */
    public static XiuWuActivity startGame() {
        // Granting both permissions before setup lets the game skip its permission dialog. Without
        // them the content view stays empty, as
        // gameAsksForMissingPermissionsAndStartsWhateverTheAnswer shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        XiuWuActivity game = Robolectric.buildActivity(XiuWuActivity.class).setup().get();
        // Cleared after setup, so startup messages are dropped and later sent() checks only see
        // what the test itself caused.
        UnityPlayer.messages.clear();
        return game;
    }

    /**
     * Runs the main looper first so posted messages are delivered, then looks for an exact match
     * on object, method and argument. Any one match is enough, so duplicates and earlier messages
     * do not matter.
     */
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
        // The GPU view is taken to be the player's last child.
        GLSurfaceView gl = (GLSurfaceView) playerView.getChildAt(playerView.getChildCount() - 1);
        // The renderer sits in GLSurfaceView's private mRenderer field, reached by reflection, and
        // is called directly with no GL thread.
        Field renderer = GLSurfaceView.class.getDeclaredField("mRenderer");
        renderer.setAccessible(true);
        // The proxy answers every glGetString call with the same string, whatever constant is
        // asked for, and returns null from every other GL10 method. A method with a primitive
        // return would fail unboxing that null, so onSurfaceCreated may only call glGetString or
        // void methods here.
        GL10 driver = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> method.getName().equals("glGetString") ? extensions : null);
        ((GLSurfaceView.Renderer) renderer.get(gl)).onSurfaceCreated(driver, null);
    }

    @Test
    public void launcherStartsTheGameWhichReportsItsGpuAndStartsPush() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartPermissionActivity start = Robolectric.buildActivity(StartPermissionActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        // The launcher finishes itself once it has started the game.
        assertTrue(start.isFinishing());
        XiuWuActivity game = Robolectric.buildActivity(XiuWuActivity.class, next).setup().get();
        ViewGroup player = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(player instanceof UnityPlayer);
        // After the GPU answer the player removes its children. The loop idles the main looper for
        // up to five seconds waiting for that, and the next line asserts it happened.
        reportGpu(player, "GL_OES_depth24 GL_OES_texture_npot");
        long end = System.currentTimeMillis() + 5000;
        while (player.getChildCount() > 0 && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getChildCount());
        // The extension string reaches Unity verbatim as the GetGPUInfo argument.
        assertTrue(sent("CommonScript/PlatformMgr", "GetGPUInfo", "GL_OES_depth24 GL_OES_texture_npot"));
        assertNotNull(XiuWuActivity.getPushRegID());
    }

    @Test
    public void rebootAlarmBroadcastStartsTheLauncherAgain() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.renrenxiuwu.reboot")); // what reboot()'s alarm sends once the process has exited
        // Idling delivers the broadcast, whose receiver then starts the launcher activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(StartPermissionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameAsksForMissingPermissionsAndStartsWhateverTheAnswer() {
        // No permissions are granted in this test, so the game shows its prompt instead of the
        // player, and the content view is empty.
        ActivityController<XiuWuActivity> controller = Robolectric.buildActivity(XiuWuActivity.class).setup();
        XiuWuActivity game = controller.get();
        assertEquals(0, ((ViewGroup) game.findViewById(android.R.id.content)).getChildCount());
        // Pressing the positive button posts the permission request, which only appears after the
        // looper idles.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        assertEquals(88, request.requestCode);
        // Both requested permissions come back denied, and the game still adds its UnityPlayer.
        game.onRequestPermissionsResult(88, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
    }

    /** An update server answering once go opens: a download from the first byte is cut off after 2000 bytes, a RANGE request gets the rest. */
    private static ServerSocket apkServer(byte[] apk, List<String> ranges, CountDownLatch go) throws Exception {
        // Port 0 picks a free port, and the socket binds to loopback only. Closing the server
        // makes accept() throw; that is caught, and the loop then exits on isClosed().
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    int from = 0;
                    // Reads request headers up to the blank line. The regex keeps the first number
                    // before the dash, so "Range: bytes=2000-" gives from = 2000; with no Range
                    // header, from stays 0.
                    for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) {
                        if (line.toLowerCase().startsWith("range:")) from = Integer.parseInt(line.replaceAll("\\D*(\\d+)-.*", "$1"));
                    }
                    // The offset is recorded as "bytes=N-" whether or not the client sent a Range
                    // header, so a plain request reads as "bytes=0-".
                    ranges.add("bytes=" + from + "-");
                    // Each connection blocks here after its headers, so the test can see the
                    // progress dialog before any byte arrives.
                    go.await();
                    OutputStream out = s.getOutputStream();
                    // A request from byte 0 gets 2000 bytes while Content-Length promises all of
                    // them, 5000 in the test, so the client sees a short body. A request from 2000
                    // gets a 206 with the remaining 3000.
                    int end = from == 0 ? 2000 : apk.length;
                    out.write(((from == 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content") + "\r\nContent-Length: "
                            + (apk.length - from) + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(apk, from, end - from);
                    out.flush();
                    // On a cut response the server waits 300 ms, then sets SO_LINGER to zero, so
                    // closing the socket resets the connection instead of ending it cleanly.
                    if (end < apk.length) {
                        Thread.sleep(300);
                        s.setSoLinger(true, 0);
                    }
                } catch (Exception ignored) {
                }
            }
        }).start();
        return server;
    }

    private static Intent awaitStarted(Activity activity) throws InterruptedException {
        // The download works off the main thread and posts back to it, so each 20 ms poll idles
        // the main looper before checking for a started activity. It gives up after ten seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) return started;
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void updateDownloadsWithProgressResumesAfterACutAndInstalls() throws Exception {
        // A fixed seed makes the bytes the same on every run. 5000 bytes is more than the
        // 2000-byte cut, so a resume is always needed.
        byte[] apk = new byte[5000];
        new Random(1).nextBytes(apk);
        // Written by the server thread and read by the test, so it needs a list that is safe
        // across threads.
        List<String> ranges = new CopyOnWriteArrayList<String>();
        XiuWuActivity game = startGame();
        CountDownLatch go = new CountDownLatch(1);
        // Closing the server at the end of the try block also ends its accept thread.
        try (ServerSocket server = apkServer(apk, ranges, go)) {
            game.downloadLink = "http://127.0.0.1:" + server.getLocalPort() + "/game.apk";
            game.downloadfilePath = game.getFilesDir() + "/update.apk";
            game.downloadProcessTitle = "Updating";
            game.update();
            shadowOf(Looper.getMainLooper()).idle();
            // The progress dialog is already showing while the server is still held back by the
            // latch.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            go.countDown();
            Intent install = awaitStarted(game);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            // The install intent points at the downloaded file through a content URI under the
            // files path, not a file URI.
            assertEquals("content://com.alrelix.music.fileprovider/files/update.apk", install.getDataString());
            assertEquals("application/vnd.android.package-archive", install.getType());
            ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            // The maximum is the full 5000 from the first response's Content-Length. The bar
            // reaches it after the resumed part and is dismissed before install.
            assertEquals(5000, progress.getMax());
            assertEquals(5000, progress.getProgress());
            assertFalse(progress.isShowing());
            game.update(); // a second update in the same session starts again from the first byte and resumes where it was cut
            awaitStarted(game);
        }
        // Two requests per update, in order: a full download that gets cut, then a resume from
        // byte 2000.
        assertEquals(Arrays.asList("bytes=0-", "bytes=2000-", "bytes=0-", "bytes=2000-"), ranges);
        // The two pieces joined on disk equal the served bytes exactly.
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(game.downloadfilePath)));
    }

    /**
     * Polls every 20 ms for up to ten seconds for a showing alert dialog that is neither the one
     * passed in nor a progress dialog; ProgressDialog is itself an AlertDialog. Passing the
     * previous dialog lets a retry's new error dialog be told apart.
     */
    private static AlertDialog awaitErrorDialog(Dialog previous) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != previous && !(dialog instanceof ProgressDialog) && dialog.isShowing()) return dialog;
        }
        throw new AssertionError("no error dialog");
    }

    @Test
    public void updateFromAServerThatFailsShowsTheErrorDialogWithRetryAndQuit() throws Exception {
        int port;
        // Binding port 0 and closing at once leaves a port with nothing listening, so the
        // download's connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        XiuWuActivity game = startGame();
        game.downloadLink = "http://127.0.0.1:" + port + "/game.apk";
        game.downloadfilePath = game.getFilesDir() + "/update.apk";
        game.errorTitle = "Update failed";
        game.errorPositiveMsg = "Retry";
        game.errorNegativeMsg = "Quit";
        game.update();
        AlertDialog error = awaitErrorDialog(null);
        assertEquals("Update failed", shadowOf(error).getTitle());
        // Retry runs the update again. It fails again and shows a new dialog, which is why the old
        // one is passed as previous.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        error = awaitErrorDialog(error);
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Quit reports to Unity with an empty callback argument.
        assertTrue(sent("CommonScript/PlatformMgr", "AndroidCheckUpdateCallBack", ""));
    }

    /** Unity reaches the private voice methods through JNI. */
    private static void unity(Object target, String name, Object... args) throws Exception {
        // Invokes the first declared method with that name on the target's own class, without
        // searching superclasses. With overloads, getDeclaredMethods gives no set order. If no
        // method matches, it returns without doing anything.
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(target, args);
                return;
            }
        }
    }

    @Test
    public void recordsVoiceToAFileAndPlaysItBackAtTheAskedVolume() throws Exception {
        XiuWuActivity game = startGame();
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Music volume 10 is the baseline for the scaling and restore checks below.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        unity(game, "startRecord", 1, 8000);
        byte[] voice = "#!AMR\nhello".getBytes(StandardCharsets.ISO_8859_1);
        // The microphone and encoder: what they make lands in the recorder's output file.
        Files.write(Paths.get(game.getDiskFilesDir(), "tempVoive"), voice);
        // stopRecord copies the recorder's output to this path, as the next assertion checks byte
        // for byte.
        String saved = game.getFilesDir() + "/chat1.amr";
        unity(game, "stopRecord", saved);
        assertArrayEquals(voice, Files.readAllBytes(Paths.get(saved)));

        // Every media source reports a 1500 ms duration, so playback completes within the two
        // seconds idled below.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        unity(game, "startPlay", saved, 0.5f);
        // A volume of 0.5 scales the music stream from 10 to 5 while playing.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(sent("CommonScript/Chat", "OnPlatformPlayFinish", ""));
        // Completion is only delivered once looper time passes the 1500 ms duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(sent("CommonScript/Chat", "OnPlatformPlayFinish", ""));
        // When playback finishes, the music volume is back at the 10 it was before.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void clipboardIsSharedByTheGameAndGameReport() {
        XiuWuActivity game = startGame();
        // With an empty clipboard the game returns "" while GameReport returns null.
        assertEquals("", game.GetTextFromClipboard());
        assertNull(GameReport.getInstance().getClipBoardContent());
        game.CopyTextToClipboard("room 8842");
        assertEquals("room 8842", GameReport.getInstance().getClipBoardContent());
        GameReport.getInstance().copyTextToClipboard("invite code 77");
        assertEquals("invite code 77", game.GetTextFromClipboard());
    }

    /** Robolectric's ActivityManager has no process memory: the device reports 48 MB of PSS here. */
    @Implements(ActivityManager.class)
    public static class DeviceMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPss = 49152;
            return new Debug.MemoryInfo[]{info};
        }
    }

    @Test
    @Config(shadows = DeviceMemory.class)
    public void deviceFacts() throws Exception {
        XiuWuActivity game = startGame();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 700 << 20 is 734003200 bytes, that is 700 MiB.
        memory.availMem = 700L << 20;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // GetFreeMemory hands back availMem in bytes, unchanged.
        assertEquals(700L << 20, game.GetFreeMemory());
        // GetTotalMemory returns the dalvikPss figure as is, with no unit conversion.
        assertEquals(49152, game.GetTotalMemory());
        // There is no cutout until the insets below are dispatched.
        assertFalse(game.hasNotchScreen());
        // The system lays the window out around an 80 px cutout on the left (landscape).
        game.getWindow().getDecorView().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(80, 0, 0, 0), null, null, null, null)).build());
        // In landscape the notch height is the 80 px left inset. GameReport reads the same value
        // and switches on auto align.
        assertEquals(80, game.getNotchHeight());
        assertTrue(GameReport.getInstance().getisAutoAlign());
        assertEquals(80, GameReport.getInstance().getNotchHeight());
        assertEquals("com.alrelix.music", game.GetBundleId());
        File dir = new File(game.getDiskFilesDir(), "patch/v2");
        assertTrue(dir.mkdirs() && new File(dir, "a.bundle").createNewFile());
        // This deleteFile takes a full path and returns false once the file is already gone.
        assertTrue(game.deleteFile(dir + "/a.bundle"));
        assertFalse(game.deleteFile(dir + "/a.bundle"));
        new File(dir, "b.bundle").createNewFile();
        // deleteDir is given the parent "patch" directory while v2 still holds b.bundle, so it
        // must remove non-empty nested directories.
        XiuWuActivity.deleteDir(dir.getParent());
        assertFalse(dir.getParentFile().exists());
    }
}
