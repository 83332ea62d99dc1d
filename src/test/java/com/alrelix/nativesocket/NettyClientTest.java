/*
 * Tests the singleton Netty client and its inbound handler against real sockets and an embedded
 * channel. The client reports each step to Unity as a message to the object named in SetCallback.
 * awaitMessage waits on the shared message list for a given object, method and argument, and
 * returns everything that object has received, in order. One test runs a full connect, send,
 * receive and close cycle against a one-shot echo server. Another checks that connecting to a
 * closed port leaves the client disconnected and that no Netty event-loop threads outlive the
 * test. The last test feeds a buffer straight into the handler to check that the bytes are copied
 * out and the buffer is released.
 */
package com.alrelix.nativesocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.unity3d.player.UnityPlayer;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NettyClientTest {
    /** Waits until the Unity stand-in has got the given message; returns all messages to that object. */
    static List<String> awaitMessage(String object, String method, String argument) throws InterruptedException {
        // The 10 second deadline is fixed once, so repeated wake-ups still end at the same time.
        long end = System.currentTimeMillis() + 10000;
        synchronized (UnityPlayer.messages) {
            while (true) {
                // The list is rebuilt on every pass, so the returned entries, "method:argument",
                // follow the order in which all messages arrived.
                List<String> seen = new ArrayList<String>();
                for (String[] m : UnityPlayer.messages) {
                    if (m[0].equals(object)) seen.add(m[1] + ":" + m[2]);
                }
                if (seen.contains(method + ":" + argument)) return seen;
                long left = end - System.currentTimeMillis();
                if (left <= 0) throw new AssertionError("no " + method + " in " + seen);
                // wait releases the list's lock until it is notified or the remaining time runs
                // out, and then the scan runs again.
                UnityPlayer.messages.wait(left);
            }
        }
    }

    @Test
    public void connectsSendsReceivesAndCloses() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            Thread echo = new Thread(() -> {
                try (Socket s = server.accept()) {
                    InputStream in = s.getInputStream();
                    OutputStream out = s.getOutputStream();
                    byte[] buf = new byte[4];
                    // readNBytes blocks until all 4 bytes have arrived or the stream ends, so the
                    // whole message is echoed in one write.
                    int n = in.readNBytes(buf, 0, 4);
                    out.write(buf, 0, n);
                    out.flush();
                    // This read blocks until the client closes, which keeps the connection open
                    // while the test checks the echo.
                    in.read();
                } catch (Exception ignored) {
                }
            });
            echo.start();
            NettyClient client = NettyClient.GetInstance();
            client.SetCallback("Net", "OnConnect", "OnSend", "OnRecv", "OnClose");
            client.connect("127.0.0.1", server.getLocalPort());
            // Connected is checked straight after connect returns, so the connection is already
            // established when connect returns.
            assertTrue(client.Connected());
            client.Send(new byte[]{1, 2, 3, 4});
            client.Recv();
            awaitMessage("Net", "OnRecv", "channelRead");
            assertTrue(client.GetIsReceiveDone());
            assertArrayEquals(new byte[]{1, 2, 3, 4}, client.GetRecvBuffer());
            client.Close();
            List<String> seen = awaitMessage("Net", "OnClose", "channelInactive");
            // The first message to "Net" is the connect report, ahead of the send, receive and
            // close reports.
            assertEquals("OnConnect:channelActive", seen.get(0));
            assertTrue(seen.contains("OnSend:write"));
            // The join is bounded, so a stuck echo thread cannot hang the test.
            echo.join(5000);
        }
    }

    @Test
    public void connectToClosedPortLeavesClientDisconnectedAndEachConnectsThreadsEnd() throws Exception {
        // The baseline counts any event-loop threads already running, so the test only checks that
        // its own connects leave none behind.
        int before = eventLoopThreads();
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        NettyClient client = NettyClient.GetInstance();
        // The client is a singleton shared between tests, so it is closed first to drop any
        // connection from an earlier test.
        client.Close();
        client.connect("127.0.0.1", port);
        assertFalse(client.Connected());
        // Send and Recv on a client that failed to connect must not throw, and they must leave the
        // receive flag unset.
        client.Send(new byte[]{9});
        client.Recv();
        assertFalse(client.GetIsReceiveDone());
        try (ServerSocket server = new ServerSocket(0)) {
            client.connect("127.0.0.1", server.getLocalPort());
            assertTrue(client.Connected());
            client.Close();
        }
        // The test polls every 50 ms for up to 10 seconds until the thread count falls back to the
        // baseline.
        for (long end = System.currentTimeMillis() + 10000; eventLoopThreads() > before; Thread.sleep(50)) {
            assertTrue("event loop threads still running", System.currentTimeMillis() < end);
        }
    }

    @Test
    public void aReadChunkIsReleasedOnceCopiedOut() {
        ByteBuf chunk = Unpooled.wrappedBuffer(new byte[]{5, 6});
        // EmbeddedChannel runs the handler in this thread with no network, so the copy into the
        // singleton's receive buffer has finished when writeInbound returns.
        new EmbeddedChannel(new NettyClientInHandler()).writeInbound(chunk);
        assertArrayEquals(new byte[]{5, 6}, NettyClient.GetInstance().GetRecvBuffer());
        // A reference count of 0 shows that the handler released the buffer after copying its 2
        // bytes.
        assertEquals(0, chunk.refCnt());
    }

    private static int eventLoopThreads() {
        int n = 0;
        // Netty names the threads of a NioEventLoopGroup with the prefix "nioEventLoopGroup", so
        // this counts live event-loop threads.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("nioEventLoopGroup")) n++;
        return n;
    }
}
