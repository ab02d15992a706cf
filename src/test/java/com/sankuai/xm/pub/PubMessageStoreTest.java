/*
 * Runs the app's IM start path against two local servers: the merchant API mock, and a raw
 * ServerSocket that acts as the IM server by reading the app's frames and writing hand-built
 * replies. setUp points the develop environment at that socket, points the release address service
 * at a port where nothing listens, and puts a fresh SDK in place through ChatInit. The first test
 * then changes the account and replies to each of the app's frames in turn (exchange, login), and
 * afterwards pushes a public-account message and checks the message table. The other two tests
 * work on the pub database directly, one on the chat list's newest entry and one on clearing stale
 * account info.
 */
package com.sankuai.xm.pub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dianping.archive.DPObject;
import com.dianping.base.app.MerApplication;
import com.dianping.init.secondary.ChatInit;
import com.dianping.nvnetwork.NetworkMockTest;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.login.proto.PLoginByPassport;
import com.sankuai.xm.login.proto.PLoginByPassportRes;
import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.proto.login.PExchangeRes;
import com.sankuai.xm.proto.pub.PPubSendMsgReq;
import com.sankuai.xm.proto.pub.PPubTextInfo;
import com.sankuai.xm.protobase.ProtoPacket;
import com.sankuai.xm.pub.data.PubMsgInfo;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.pub.db.task.DBBatchAddChatListTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's start (ChatInit) signs the merchant in to the IM server when the account changes; a
 * public account's message that then arrives is kept in the message database.
 */
@RunWith(RobolectricTestRunner.class)
public class PubMessageStoreTest {

    /**
     * Keyed by uri, each entry holds one future that is shared between a test waiting for a frame
     * and the reader thread that receives it, so either one can create it first.
     */
    private final Map<Integer, CompletableFuture<byte[]>> frames = new ConcurrentHashMap<>();
    private MerchantApiServer server;
    private ServerSocket imServer;
    private LoginSDK sdk;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        imServer = openServer();
        // the develop server is this machine, and so is the address service, which does not answer; no
        // address is left from an earlier sign-in
        int noService;
        // The socket is closed again straight away, which leaves a loopback port that nothing is
        // listening on, so connects to the address service fail.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            noService = closed.getLocalPort();
        }
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .putString("develop_ip", "127.0.0.1").putInt("develop_port", imServer.getLocalPort())
                .putString("release_lvs_host", "127.0.0.1").putInt("release_lvs_port", noService)
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP));
        // the IM SDK that an earlier test's app set up is not this app's: ChatInit sets it up anew
        Field field = IMUIManager.class.getDeclaredField("loginSDK");
        field.setAccessible(true);
        field.set(IMUIManager.getInstance(), null);
        // The chat kit's initState is set to -1 together with the cleared loginSDK field, before
        // ChatInit runs.
        org.robolectric.util.ReflectionHelpers.setField(com.sankuai.xm.ui.ChatKit.getInstance(), "initState", (short) -1);
        new ChatInit().asyncInit(RuntimeEnvironment.getApplication());
        // Reads back the SDK instance that ChatInit has just stored in the field cleared above.
        sdk = (LoginSDK) field.get(IMUIManager.getInstance());
        // Switches to the develop environment, whose address keys were written above.
        sdk.setUseRunEnv(EnvType.ENV_DEVELOP);
        // a device that has not signed in to IM yet (an earlier sign-in logs in again by uid)
        LoginMyInfo.getInstance().setUid(0);
    }

    @After
    public void tearDown() throws Exception {
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        // The account is logged out before the SDK logs off, and the sockets are closed only after
        // both, so the app is not left connecting to a closed server.
        app.accountService().logout();
        sdk.logoff();
        sdk.setUseRunEnv(EnvType.ENV_RELEASE);
        LoginMyInfo.getInstance().setUid(0);
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP)
                .remove("release_lvs_host").remove("release_lvs_port"));
        com.sankuai.xm.im.IMClient.getInstance().setUid(0);
        imServer.close();
        server.stop();
    }

    @Test
    public void receivedPublicAccountMessageIsKeptInTheDatabase() throws Exception {
        // accept blocks until the app connects, so it runs on another thread that is started
        // before the account update begins the sign-in.
        CompletableFuture<Socket> peer = CompletableFuture.supplyAsync(this::accept);
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        // ShopAccountId and Edper become the login's passport and password: the assertions below
        // expect "5001" and "token-im".
        app.accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putInt("ShopAccountId", 5001).putString("Edper", "token-im").generate());

        try (Socket socket = NetworkMockTest.await(peer)) {
            OutputStream out = socket.getOutputStream();
            // The app's first frame has to arrive before the exchange answer is written, because
            // the app reads replies in the order of its own steps.
            NetworkMockTest.await(frame(196710));
            PExchangeRes exchangeRes = new PExchangeRes();
            exchangeRes.rescode = 0;
            exchangeRes.isencryed = 0;
            write(out, exchangeRes);

            PLoginByPassport login = new PLoginByPassport();
            // The future completes with the whole frame including its length prefix, which is the
            // form unmarshall takes.
            login.unmarshall(NetworkMockTest.await(frame(LoginUris.URI_LOGIN_BY_PASSPORT)));
            assertEquals("5001", login.passport);
            assertEquals("token-im", login.password);
            PLoginByPassportRes loginRes = new PLoginByPassportRes();
            loginRes.resCode = 0;
            // The uid given back here matches the message's toUid below.
            loginRes.uid = 5001L;
            loginRes.cookie = "cookie-im";
            loginRes.lastDeviceData = "";
            write(out, loginRes);

            PPubTextInfo text = new PPubTextInfo();
            text.text = "welcome";
            text.font_name = "";
            PPubSendMsgReq msg = new PPubSendMsgReq();
            msg.setMsgUuid("uuid-store-1");
            msg.setMsgId(901L);
            msg.setFromUid(2000L);
            msg.setToUid(5001L);
            msg.setFromName("shop");
            msg.setType(1);
            msg.setCts(System.currentTimeMillis());
            msg.setExtension("");
            // The text body goes into the message as its marshalled bytes.
            msg.setMessage(text.marshall());
            write(out, msg);
            // The database is read only after the app has sent a frame with this uri.
            NetworkMockTest.await(frame(0x19a0007));

            PubMsgInfo kept = DBService.getInstance().getMsgTable().getMsg("uuid-store-1");
            assertNotNull("kept in the database", kept);
            assertEquals(901L, kept.msgId);
            // pubUid is expected to be the message's fromUid, 2000.
            assertEquals(2000L, kept.pubUid);
        }
    }

    @Test
    public void anOlderMessageLaterInABatchLeavesTheChatOnTheNewest() throws Exception {
        DBService.getInstance().setContext(RuntimeEnvironment.getApplication());
        // Each database test opens its own uid (7301, 7302) and releases it in finally, so the
        // tests do not share data.
        DBService.getInstance().createDatabase(7301L, (short) 1);
        try {
            PubMsgInfo newest = new PubMsgInfo();
            newest.msgUuid = "uuid-batch-new";
            newest.pubUid = 2000L;
            newest.sstamp = 2000L;
            // The clone keeps pubUid 2000 and only the uuid and sstamp change, so both rows belong
            // to the same chat, with the older one coming second in the batch.
            PubMsgInfo older = newest.clone();
            older.msgUuid = "uuid-batch-old";
            older.sstamp = 1000L;
            // With run called directly the task finishes on this thread before the assertion, and
            // no callback is passed.
            new DBBatchAddChatListTask(null, java.util.Arrays.asList(newest, older), false).run();
            // The batch goes newest (sstamp 2000) then older (1000), and the chat list must still
            // hold the newest uuid.
            assertEquals("uuid-batch-new", DBService.getInstance().getChatListTable().getChatList(2000L, 0L).msgUuid);
        } finally {
            DBService.getInstance().release();
        }
    }

    @Test
    public void aPublicAccountClearedAsOldAndFetchedAgainIsKept() throws Exception {
        DBService.getInstance().setContext(RuntimeEnvironment.getApplication());
        DBService.getInstance().createDatabase(7302L, (short) 1);
        try {
            DBService.PubInfoTable table = DBService.getInstance().getPubInfoTable();
            PubInfoItem info = new PubInfoItem();
            info.pubId = 2000L;
            info.name = "shop";
            // Two days old: 2 * 24 * 3600 * 1000 = 172,800,000 ms before now, which is old enough
            // for clearOldDatas to remove it, as the count of 0 shows.
            info.uts = System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
            table.addPubInfo(info);
            table.clearOldDatas();
            assertEquals(0, table.getDataCount());

            PubInfoItem fetched = new PubInfoItem();
            fetched.pubId = 2000L;
            fetched.name = "shop";
            fetched.uts = System.currentTimeMillis();
            // The same pubId comes back with a current uts after the clear, and it has to be
            // stored again.
            table.addPubInfo(fetched);
            assertEquals(1, table.getDataCount());
        } finally {
            DBService.getInstance().release();
        }
    }

    /** The first frame with the uri that the app sends to the IM server. */
    private CompletableFuture<byte[]> frame(int uri) {
        // Because complete has no effect on a future that is already done, later frames with the
        // same uri leave the first frame in place.
        return frames.computeIfAbsent(uri, k -> new CompletableFuture<>());
    }

    private Socket accept() {
        try {
            // Blocks until the app connects, and each test accepts a single connection.
            Socket socket = imServer.accept();
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        // The reader loop ends only when a read throws, for example at end of
                        // stream once the app closes the socket.
                        int len = in.readInt();
                        byte[] frame = new byte[len];
                        // The length is written back into the first 4 bytes so the frame holds the
                        // full packet: with len 18, readFully then fills the remaining 14 bytes
                        // from offset 4.
                        ByteBuffer.wrap(frame).putInt(len);
                        in.readFully(frame, 4, len - 4);
                        // The uri is the int at offset 4, right after the length prefix.
                        frame(ByteBuffer.wrap(frame).getInt(4)).complete(frame);
                    }
                } catch (Exception ignored) {
                    // the app closed the connection
                }
            });
            // As a daemon the reader thread does not keep the JVM alive after the tests finish.
            reader.setDaemon(true);
            reader.start();
            return socket;
        } catch (Exception e) {
            // The exception is wrapped because supplyAsync's supplier cannot throw a checked
            // exception.
            throw new IllegalStateException(e);
        }
    }

    /** The SDK keeps server ports in a short, so the local server takes one below 32768. */
    private static ServerSocket openServer() throws Exception {
        // Starts at a random port from 20000 to 29999 and moves up one port each time the bind
        // fails; a failure on port 32001 is the first with port > 32000, so it is rethrown.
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

    private static void write(OutputStream out, ProtoPacket packet) throws Exception {
        out.write(packet.marshall());
        out.flush();
    }
}
