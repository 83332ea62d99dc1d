/*
 * Tests the HTTP client manager against a real HTTP server that runs on a free local port. setUp
 * creates a UnityPlayer, clears its recorded messages and starts a server whose /echo handler
 * answers with the request's method, X-Token header, User-Agent header and body. Each test
 * registers a client under a numeric id, sets its URL, method and headers, and starts the request.
 * awaitCallback then blocks until a ClientNetwork HttpCallback message carries that id. Only after
 * that callback does the test read the status and the data.
 */
package com.alrelix.nativesocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MHttpClientMgrTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        new UnityPlayer(Robolectric.buildActivity(Activity.class).setup().get());
        // Clearing the recorded messages stops a callback from an earlier test with the same id
        // from ending awaitCallback early.
        UnityPlayer.messages.clear();
        // Port 0 asks the system for any free port, and a backlog of 0 uses the system default;
        // the actual port is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // For a GET with X-Token t1, User-Agent unity and an empty body, the reply is "GET t1
            // unity ", with a trailing space where the body would be.
            String reply = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Token")
                    + " " + exchange.getRequestHeaders().getFirst("User-Agent") + " " + new String(body, StandardCharsets.UTF_8);
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            // Any query string makes the status 500, so "/echo?fail" serves the error case while
            // the URL still reaches this handler.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery() == null ? 200 : 500, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** Runs the main looper until Unity's ClientNetwork object has heard of the request. */
    private void awaitCallback(int id) throws InterruptedException {
        // The test polls for up to 10 seconds and then fails with the id in the message.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Robolectric's main looper runs posted work only when it is idled, so each round
            // drains whatever has been queued on it.
            shadowOf(Looper.getMainLooper()).idle();
            // The scan holds the list's lock, so it does not race with messages being appended
            // from other threads.
            synchronized (UnityPlayer.messages) {
                for (String[] m : UnityPlayer.messages) {
                    // A callback counts only when all three fields match, and the id is compared
                    // as its decimal string.
                    if (m[0].equals("ClientNetwork") && m[1].equals("HttpCallback") && m[2].equals("" + id)) return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no HttpCallback for " + id);
    }

    @Test
    public void getAndPostWithHeadersReturnTheServersAnswer() throws Exception {
        MHttpClientMgr mgr = MHttpClientMgr.GetInstance();
        mgr.AddMHttpClient(1);
        mgr.SetUrl(1, base + "/echo");
        mgr.SetMethod(1, "GET");
        mgr.SetHeaders(1, "X-Token", "t1");
        mgr.SetUserAgent(1, "unity");
        mgr.BeginGetResponse(1);
        awaitCallback(1);
        // The server's 200 is reported as the status text "OK".
        assertEquals("OK", mgr.GetStatusCode(1));
        assertEquals("GET t1 unity ", new String(mgr.EndGetData(1), StandardCharsets.UTF_8));
        mgr.RemoveMHttpClient(1);

        mgr.AddMHttpClient(2);
        mgr.SetUrl(2, base + "/echo");
        mgr.SetMethod(2, "POST");
        mgr.SetContentType(2, "text/plain");
        mgr.SetHeaders(2, "X-Token", "t2");
        mgr.BeginGetResponsePost(2, "hello".getBytes(StandardCharsets.UTF_8));
        awaitCallback(2);
        assertEquals("OK", mgr.GetStatusCode(2));
        // With no SetUserAgent call, the request carries the HTTP library's own default agent
        // string, and the echoed body follows it.
        assertEquals("POST t2 " + "okhttp/3.12.13" + " hello", new String(mgr.EndGetData(2), StandardCharsets.UTF_8));
    }

    @Test
    public void failedRequestsStillCallBackWithNoData() throws Exception {
        int port;
        // Opening and then closing a socket on port 0 yields a port that nothing listens on, so
        // the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        MHttpClientMgr mgr = MHttpClientMgr.GetInstance();
        mgr.AddMHttpClient(3);
        mgr.SetUrl(3, "http://127.0.0.1:" + port + "/none");
        mgr.SetMethod(3, "GET");
        mgr.BeginGetResponse(3);
        awaitCallback(3);
        // A failed connection still triggers the callback, with an empty status and null data.
        assertEquals("", mgr.GetStatusCode(3));
        assertNull(mgr.EndGetData(3));

        mgr.AddMHttpClient(4);
        // The query string makes the server answer 500, and that is expected to look the same as a
        // connection failure: an empty status and null data.
        mgr.SetUrl(4, base + "/echo?fail");
        mgr.SetMethod(4, "GET");
        mgr.BeginGetResponse(4);
        awaitCallback(4);
        assertEquals("", mgr.GetStatusCode(4));
        assertNull(mgr.EndGetData(4));
    }
}
