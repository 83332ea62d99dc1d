/*
 * Tests the web overlay from start to finish with a local HTTP server serving a one-link page. The
 * game calls Init, which starts the plugin activity; the test builds that activity, and the
 * plugin's manager then holds a dialog named "Web". Robolectric's WebView fetches nothing, so the
 * test fetches the page itself and drives the WebViewClient callbacks. Along the way it checks
 * that the dialog appears only after the page finishes, that custom-scheme and tel: links are
 * handled rather than loaded, and that plain http links are left to the page. It then checks that
 * the back key hides the dialog, and that the close broadcast plus a focus change reports CloseOK
 * to the game and restores fullscreen.
 */
package com.dralanix.uniwebview;

import static com.alrelix.music.XiuWuActivityTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.alrelix.music.XiuWuActivity;
import com.alrelix.music.XiuWuActivityTest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class UniWebViewTest {
    @Test
    public void overlayShowsThePageSendsSchemeLinksAndCloses() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/news", exchange -> {
            // The page holds a single link with the custom scheme, which the regex below extracts.
            byte[] page = "<a href=\"uniwebview://reward?id=7\">claim</a>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/news";
        XiuWuActivity game = XiuWuActivityTest.startGame();

        XiuWuActivity.Init("Web", 120, 0, 0, 0, url);
        // The intent that Init started is taken from the game's shadow and built by hand, because
        // Robolectric does not launch activities by itself.
        Robolectric.buildActivity(UniWebViewAndroidPlugin.class, shadowOf(game).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebViewDialog("Web");
        ShadowWebView page = shadowOf(dialog.webView);
        assertEquals(url, page.getLastLoadedUrl());
        // The dialog stays hidden while the page has only been requested.
        assertFalse(dialog.isShowing());
        // Robolectric's WebView loads nothing: the test plays the engine, fetching the page and
        // following its link.
        String html = new String(new URL(page.getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The server is stopped once the page is fetched, because nothing else requests it.
        server.stop(0);
        page.getWebViewClient().onPageStarted(dialog.webView, url, null);
        page.getWebViewClient().onPageFinished(dialog.webView, url);
        // Work the page-finished callback posts to the main looper runs only when the looper is
        // idled, and only then does the dialog show.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        String link = html.replaceAll(".*href=\"([^\"]+)\".*", "$1");
        // A custom-scheme link returns true, so the WebView does not load it.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, link));
        // A plain http link returns false, so the WebView loads it as usual.
        assertFalse(page.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, "http://127.0.0.1/other"));
        // The handled link is reported to the game object "Web" as a ReceivedMessage, with the
        // full URL as its argument.
        assertTrue(sent("Web", "ReceivedMessage", "uniwebview://reward?id=7"));
        // A phone link opens the dialer and is not loaded in the page.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(dialog.webView, "tel:10086"));
        // The dial intent is started from the plugin's activity, not from the game.
        assertEquals(Intent.ACTION_DIAL, shadowOf(UniWebViewAndroidPlugin.getActivity()).getNextStartedActivity().getAction());

        // Both the down and the up event of the back key are sent, as a real key press would send
        // them.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // CloseWeb broadcasts this, then ends the web view's process.
        game.sendBroadcast(new Intent("com.uniwebview.close"));
        // The broadcast receiver's work runs when the main looper is idled, before the focus
        // change is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        game.onWindowFocusChanged(true);
        assertTrue(sent("Web", "Close", "CloseOK"));
        // Fullscreen is checked through the game window's flags once focus returns.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
