/*
 * Runs the legacy LoginSDK against a loopback ServerSocket and plays the server side by hand. An
 * acceptor thread cuts the incoming stream into length-prefixed frames and queues them, while the
 * test thread picks frames by uri with next and writes marshalled packets back. Proxy listeners
 * push login results and public-account messages into queues. await polls those queues while
 * advancing the main looper, so the SDK's posted work keeps running. The replies follow the SDK's
 * order of sending: exchange reply, login reply, then the pushed message, after which the ack
 * frame is checked field by field.
 */
package com.sankuai.xm.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.sankuai.xm.login.proto.PLoginByUid;
import com.sankuai.xm.login.proto.PLoginByUidRes;
import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.proto.login.PExchangeRes;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.proto.pub.PPubTextInfo;
import com.sankuai.xm.protobase.ProtoPacket;
import com.sankuai.xm.pub.PubMessage;
import com.sankuai.xm.pub.PubSDK;
import com.sankuai.xm.pub.PubTextInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The legacy SDK signs in a uid over the long connection to a local server (the develop server
 * setting points at it): key exchange, login by uid and cookie; then a public account's text
 * message arrives, reaches the public-account listener and is acknowledged to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyLoginTest {
    private static final int URI_PUB_SEND_MSG = 26869761;
    /**
     * Matched by next against the uri field, bytes 4 to 7, of each incoming frame.
     */
    private static final int URI_PUB_ACK_MSGS = 0x19a0007;

    @Test
    public void loginByUidThenReceiveAndAckPublicAccountMessage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final long uid = 10086L;
        // Each login result is stored as {code, uid}, with the uid narrowed to int; 10086 fits.
        final BlockingQueue<int[]> loginResults = new LinkedBlockingQueue<>();
        final BlockingQueue<List<PubMessage>> pubMessages = new LinkedBlockingQueue<>();
        final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();

        // Closing the server at the end of the block also ends the acceptor, whose blocked read
        // then throws.
        try (ServerSocket server = openServer()) {
            LoginSharedPreference.getInstance().init(context);
            // The develop address is written before the SDK is created and asked to log in, so the
            // EnvType.ENV_DEVELOP connection reaches this server.
            LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                    .putString("develop_ip", "127.0.0.1").putInt("develop_port", server.getLocalPort()));

            LoginSDK sdk = new LoginSDK((short) 18, 1, EnvType.ENV_DEVELOP, context);
            sdk.setCallback(listener(LoginSDK.ILoginListener.class, (proxy, method, args) -> {
                if (method.getName().equals("onLoginRes")) {
                    loginResults.add(new int[]{(Integer) args[0], (int) (long) (Long) args[1]});
                }
                return null;
            }), null);
            InvocationHandler pubHandler = (proxy, method, args) -> {
                if (method.getName().equals("onRecvPubMessage")) {
                    @SuppressWarnings("unchecked")
                    List<PubMessage> list = (List<PubMessage>) args[0];
                    pubMessages.add(list);
                }
                return null;
            };
            // The PubSDK is wired to the login SDK and a files directory; its listener feeds
            // pubMessages.
            new PubSDK(sdk, context.getFilesDir() + "/pub", listener(PubSDK.IPubListener.class, pubHandler));

            final BlockingQueue<Socket> peers = new LinkedBlockingQueue<>();
            // Accepts a single connection and then reads frames until the socket closes or an
            // exception is thrown.
            Thread acceptor = new Thread(() -> {
                try {
                    Socket peer = server.accept();
                    peers.add(peer);
                    DataInputStream in = new DataInputStream(peer.getInputStream());
                    while (true) {
                        // The 4-byte big-endian length counts itself, so it is written back into
                        // the first four bytes and the rest is read after it; a frame of length 20
                        // gets 16 more bytes at offset 4, keeping queued frames byte-for-byte as
                        // sent.
                        int len = in.readInt();
                        byte[] frame = new byte[len];
                        ByteBuffer.wrap(frame).putInt(len);
                        in.readFully(frame, 4, len - 4);
                        received.add(frame);
                    }
                } catch (Exception ignored) {
                    // the peer closed
                }
            });
            acceptor.start();

            sdk.login(uid, "cookie-1", "nick");

            // await gives null if no connection arrives within 10 s; try-with-resources skips
            // closing a null resource, and the assertion then reports the failure.
            try (Socket peer = await(peers)) {
                assertNotNull("connection", peer);
                OutputStream out = peer.getOutputStream();

                // Replies with rescode 0 and isencryed 0, after which the SDK goes on to log in by
                // uid.
                byte[] exchange = next(received, 196710);
                assertNotNull("key exchange", exchange);
                PExchangeRes exchangeRes = new PExchangeRes();
                exchangeRes.rescode = 0;
                exchangeRes.isencryed = 0;
                write(out, exchangeRes);

                byte[] loginFrame = next(received, 196609);
                assertNotNull("login by uid", loginFrame);
                PLoginByUid login = new PLoginByUid();
                // The whole frame, header included, is unmarshalled to check the uid and cookie
                // the SDK sent.
                login.unmarshall(loginFrame);
                assertEquals(uid, login.uid);
                assertEquals("cookie-1", login.cookie);

                PLoginByUidRes loginRes = new PLoginByUidRes();
                loginRes.resCode = 0;
                loginRes.uid = uid;
                loginRes.cookie = "cookie-2";
                loginRes.lastDeviceData = "";
                write(out, loginRes);

                int[] result = await(loginResults);
                assertNotNull("onLoginRes", result);
                assertEquals(0, result[0]);
                // result[1] widens back to long, so it compares equal to the long uid.
                assertEquals(uid, result[1]);
                assertEquals(LoginSDK.STATUS_LOGINED, sdk.getStatus());

                PPubTextInfo text = new PPubTextInfo();
                text.text = "hello";
                text.font_name = "";
                PPubSendMsgReq msg = new PPubSendMsgReq();
                msg.setMsgUuid("uuid-1");
                msg.setMsgId(777L);
                msg.setFromUid(2000L);
                msg.setToUid(uid);
                msg.setFromName("shop");
                msg.setType(1);
                msg.setCts(System.currentTimeMillis());
                msg.setExtension("");
                // The message body is the marshalled text info.
                msg.setMessage(text.marshall());
                write(out, msg);

                List<PubMessage> messages = await(pubMessages);
                assertNotNull("onRecvPubMessage", messages);
                assertEquals(1, messages.size());
                assertEquals("uuid-1", messages.get(0).msgUuid);
                assertEquals("hello", ((PubTextInfo) messages.get(0).body).text);

                // Receiving the message makes the SDK send an ack frame back to this server.
                byte[] ack = next(received, URI_PUB_ACK_MSGS);
                assertNotNull("ack of the message", ack);
                ByteBuffer body = ByteBuffer.wrap(ack);
                // Skips 11 bytes, past the length and uri and the header bytes after them, then
                // reads the uid, a short equal to 1, and the message id 777.
                body.position(10 + 1);
                assertEquals(uid, body.getLong());
                assertEquals(1, body.getShort());
                assertEquals(777L, body.getLong());
            }
        }
    }

    /** The SDK keeps server ports in a short, so the local server takes one below 32768. */
    private static ServerSocket openServer() throws Exception {
        // Starts at a random port from 20000 to 29999 and counts up; a bind failure at a port
        // above 32000 is rethrown, so the highest port tried is 32001, still below 32768.
        for (int port = 20000 + (int) (Math.random() * 10000); ; port++) {
            try {
                return new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
            } catch (java.io.IOException inUse) {
                if (port > 32000) {
                    throw inUse;
                }
            }
        }
    }

    /** A listener that hands its calls to the handler (object identity for hashCode and equals). */
    private static <T> T listener(Class<T> type, InvocationHandler handler) {
        // Object methods are answered here because the handlers return null for everything else,
        // and null returned for hashCode's primitive int would throw.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "equals":
                    return proxy == args[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    return handler.invoke(proxy, method, args);
            }
        }));
    }

    private static void write(OutputStream out, ProtoPacket packet) throws Exception {
        // The marshalled packet is written as it is, with no length added here, matching how the
        // test unmarshalls incoming frames whole.
        out.write(packet.marshall());
        out.flush();
    }

    /** The next frame with the uri, skipping others (pings, time queries). */
    private static byte[] next(BlockingQueue<byte[]> frames, int uri) throws InterruptedException {
        // The 10 s deadline bounds the loop, but a single await inside it can wait another 10 s,
        // so a call can take longer in total; frames with other uris are taken off the queue and
        // dropped.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            byte[] frame = await(frames);
            if (frame != null && ByteBuffer.wrap(frame).getInt(4) == uri) {
                return frame;
            }
        }
        return null;
    }

    /**
     * The next item, waiting up to 10 s while the device clock moves on (the SDK's workers run
     * their delayed tasks by it).
     */
    private static <T> T await(BlockingQueue<T> queue) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Short polls alternate with 50 ms of main-looper time, so tasks the SDK posted there
            // keep running while the test waits; the result is null on timeout, which callers turn
            // into assertion failures.
            T item = queue.poll(20, TimeUnit.MILLISECONDS);
            if (item != null) {
                return item;
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return null;
    }
}
