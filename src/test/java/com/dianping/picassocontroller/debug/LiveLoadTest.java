/*
 * Tests live load against a WebSocket server played on a loopback socket by a background thread.
 * setUp starts that thread, which answers one upgrade, pushes a single text frame and records the
 * request line. Each test opens a screen with the server's address and waits on the file manager
 * or on the recorded request. tearDown closes the screen, the live-load socket and the server, and
 * resets the debug flag, the debug address, the module settings and the account.
 */
package com.dianping.picassocontroller.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.dianping.base.app.DPApplication;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picassoclient.PicassoClientTest;
import com.dianping.picassocontroller.PicassoBindDebuggerActivity;
import com.dianping.picassomodule.utils.PicassoFileManager;
import com.dianping.shield.PMPlaygroundActivity;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Live load: the module playground opened with the developer's server connects the live-load
 * socket to it, and a layout file the server pushes lands in the playground's file manager. The
 * developer's server is played on this machine: it takes the socket's upgrade and pushes one file
 * change as a text frame.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveLoadTest {

    /**
     * The pushed message carries the layout file "picasso_livetest.js" and its content; the first
     * test reads it back under "picasso_livetest", without the suffix.
     */
    private static final String PUSH = "{\"tag\":\"2\",\"data\":{\"layoutFileName\":\"picasso_livetest.js\","
            + "\"content\":\"PCS.render({title: 'live'});\",\"projectName\":\"demo\"}}";

    private ServerSocket server;
    private final AtomicReference<String> upgrade = new AtomicReference<>();
    private ActivityController<PMPlaygroundActivity> playground;
    private boolean wasDebug;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        wasDebug = PicassoEnvironment.getPicassoEnvironment(null).isDebug;
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        // Port 0 picks a free port, read back later by getLocalPort; backlog 1 on the loopback
        // address serves one local client.
        server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread serve = new Thread(new Runnable() {
            @Override
            public void run() {
                // Accepts one connection only; try-with-resources closes the socket when the
                // thread leaves.
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    String request = in.readLine();
                    String key = null;
                    // Reads header lines up to the blank line that ends them, keeping the
                    // WebSocket key; names are compared in lower case since HTTP header names are
                    // case-insensitive.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                            key = line.substring("sec-websocket-key:".length()).trim();
                        }
                    }
                    // The handshake answer: SHA-1 of the client's key joined to the protocol's
                    // fixed GUID, Base64-encoded, as the WebSocket protocol requires.
                    String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                            .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                            + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    byte[] payload = PUSH.getBytes(StandardCharsets.UTF_8);
                    // 0x81 marks one final frame with the text opcode; there is no mask, as
                    // server-to-client frames carry none.
                    out.write(0x81);
                    // Length marker 126 means the next two bytes hold the length, high byte first;
                    // for the 121-byte payload they are 0 and 121.
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                    out.write(payload);
                    out.flush();
                    // Set only after the frame is flushed, so a probe that sees the request line
                    // also knows the push went out.
                    upgrade.set(request);
                    // Reading until end of stream holds the connection open until the app closes
                    // its side.
                    while (in.read() != -1) {
                        // held open until the app closes its socket
                    }
                } catch (Exception e) {
                    // the test ends the server
                }
            }
        }, "live-load-server");
        // Daemon, so a thread still blocked in accept or read does not keep the JVM alive.
        serve.setDaemon(true);
        serve.start();
    }

    @After
    public void tearDown() throws Exception {
        if (playground != null) {
            playground.pause().stop().destroy();
        }
        // Closes the live-load client's socket, which lets the server thread's read loop reach end
        // of stream.
        LiveLoadWebSocketClient.getInstance().closeSocket();
        // Puts back the debug flag read in setUp, since the first test turns it on.
        PicassoEnvironment.getPicassoEnvironment(null).isDebug = wasDebug;
        DebugConfig.debugUrl = null;
        // Closing the server socket makes a pending accept throw, which the thread's catch
        // absorbs.
        server.close();
        // Clears the module settings preferences so nothing written during the test carries over.
        DPApplication.instance().getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE).edit().clear().commit();
        DPApplication.instance().accountService().logout();
    }

    @Test
    public void aLayoutFileTheServerPushesReachesThePlayground() throws Exception {
        // the developer's build is a debug build: only there does the playground take a server
        PicassoEnvironment.getPicassoEnvironment(null).isDebug = true;
        // The server address is passed as host:port, using the port the server socket was given.
        Intent intent = new Intent().putExtra("serverip", "127.0.0.1:" + server.getLocalPort());
        playground = Robolectric.buildActivity(PMPlaygroundActivity.class, intent).setup();

        String content = PicassoClientTest.await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return PicassoFileManager.getInstance().getContent("picasso_livetest");
            }
        });
        assertEquals("PCS.render({title: 'live'});", content);
        // The recorded request line shows the app asked for the path /app/ws.
        assertTrue(upgrade.get(), upgrade.get().startsWith("GET /app/ws "));
    }

    @Test
    public void theBindDebuggerScreenTiesTheEngineToTheNamedDebugger() throws Exception {
        // This screen reads the address from the "ip" extra rather than "serverip".
        Intent intent = new Intent().putExtra("ip", "127.0.0.1:" + server.getLocalPort());
        Robolectric.buildActivity(PicassoBindDebuggerActivity.class, intent).setup();

        // Waits only for the upgrade request; the debugger screen connects to the same played
        // server.
        String request = PicassoClientTest.await(new PicassoClientTest.Probe<String>() {
            @Override
            public String get() {
                return upgrade.get();
            }
        });
        assertTrue(request, request.startsWith("GET /app/ws "));
    }
}
