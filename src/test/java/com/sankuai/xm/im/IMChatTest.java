/*
 * Runs the app's chat stack end to end under Robolectric against two local servers started for
 * each test: MerchantApiServer for the app's API, and IMServer for the IM socket, HTTP and file
 * store. setUp points the login preferences and the HttpRequest connection factory at IMServer,
 * clears IM state that earlier tests left in singletons, and runs ChatInit. signIn then sets a
 * merchant account and waits until the IM login and its offline pulls are done. Each test drives
 * the SDK, the chat UI activities or a script page, and uses Peer, a raw socket client, to act as
 * another user or another device. Results are polled with AppStart.idleUntil because delivery runs
 * on background threads and the main looper, and tearDown undoes the page, the login and the
 * preferences.
 */
package com.sankuai.xm.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.dianping.picassoclient.PicassoClientTest.swapStatic;
import static com.dianping.picassoclient.PicassoClientTest.zip;
import static org.junit.Assert.assertTrue;

import com.dianping.archive.DPObject;
import com.dianping.base.PicassoFragment;
import com.dianping.init.PicassoClientInit;
import com.dianping.init.PicassoInit;
import com.dianping.jsfilecache.JsFileCache;
import com.dianping.picasso.PicassoEnvironment;
import com.dianping.picasso.preload.PicassoPreload;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.standin.merchantapi.PicassoAnswers;
import com.dianping.base.app.MerApplication;
import com.dianping.init.secondary.ChatInit;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.utils.AppNavigator;
import com.github.kevinsawicki.http.HttpRequest;
import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.im.data.ChatListInfo;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.im.message.bean.TextMessage;
import com.sankuai.xm.im.util.IMMsgHelper;
import com.sankuai.xm.imui.IMUIClient;
import com.sankuai.xm.imui.IMUIManager;
import com.sankuai.xm.imui.common.panel.plugin.view.OptionViewPager;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.LoginSDK;
import com.sankuai.xm.login.LoginUris;
import com.sankuai.xm.login.env.PackageEnvFactory;
import com.sankuai.xm.login.proto.PLoginByPassport;
import com.sankuai.xm.login.proto.PLoginByPassportRes;
import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.proto.im.PIMAckMsgs;
import com.sankuai.xm.proto.im.PIMCancelMsg;
import com.sankuai.xm.proto.im.PIMLinkInfo;
import com.sankuai.xm.proto.im.PIMSendGroupMsg;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.im.PIMSyncRead;
import com.sankuai.xm.proto.im.PIMSyncReadItem;
import com.sankuai.xm.proto.im.PIMTextInfo;
import com.sankuai.xm.proto.im.ProtoIMIds;
import com.sankuai.xm.protobase.ProtoPacket;
import com.sankuai.xm.standin.IMServer;
import com.sankuai.xm.ui.ChatKit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.sankuai.xm.im.session.SessionId;
import com.sankuai.xm.imui.session.SessionActivity;
import com.sankuai.xm.imui.common.activity.WebViewActivity;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.os.Looper;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.ImageMsgView;
import com.sankuai.xm.imui.session.view.AudioMsgView;
import com.sankuai.xm.imui.session.view.FileMsgView;
import com.sankuai.xm.imui.common.activity.FileDownloadActivity;
import com.sankuai.xm.proto.im.PIMFileInfo;
import com.sankuai.xm.proto.im.PIMAudioInfo;
import com.sankuai.xm.imui.session.view.UnknownMsgView;
import com.sankuai.xm.im.message.bean.UnknownMessage;
import com.sankuai.xm.proto.im.PIMEventInfo;
import com.sankuai.xm.proto.im.PIMImageInfo;
import com.sankuai.xm.imui.session.view.TextMsgView;
import com.sankuai.xm.imui.sessionlist.SessionListFragment;
import com.sankuai.xm.imui.sessionlist.view.SessionItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import com.sankuai.xm.base.callback.Callback2;
import com.sankuai.xm.imui.controller.group.GroupController;
import com.sankuai.xm.imui.controller.group.bean.AtMeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Chats between users from the app's start: ChatInit signs the merchant in to the IM server (the
 * stand-in, which the develop address setting points at); a text goes to another user's client
 * and one comes back; both are kept as the chat's history; the chat list counts what is unread
 * until the chat is opened, and the read state goes to the server. The IM UI's chat list shows a chat
 * that came and opens its screen; the chat screen sends a text and shows the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class IMChatTest {
    /**
     * Set on every packet Peer writes and on every message the tests build; it is also the app id
     * in the 1:1 chat keys and SessionIds below.
     */
    private static final short APP_ID = 18;
    /**
     * ME is the merchant's IM uid, which signIn also stores as ShopAccountId; PEER is the other
     * user's uid, and GID is the group that the group tests create on the server.
     */
    private static final long ME = 5001L;
    private static final long PEER = 6002L;
    private static final long GID = 90001L;

    /**
     * Static, so it keeps counting across tests and every openPage call gets a new script file
     * name and zip key (the first is pcs/dxsdk1.js with key dxsdkpage1); without this, a page
     * could meet a cached script from an earlier test.
     */
    private static int pages;
    /**
     * Holds the six values openPage replaces, in the slots closePage puts them back from.
     */
    private final Object[] savedPicasso = new Object[6];
    /**
     * Set only once openPage has swapped the values, so closePage restores nothing in tests that
     * never opened a page.
     */
    private boolean picassoSwapped;
    private String pageFile;
    private ActivityController<FragmentActivity> page;
    private PicassoFragment pageFragment;

    private MerchantApiServer api;
    private IMServer im;
    /**
     * The SDK instances ChatInit creates, read back from IMUIManager by reflection after init;
     * tearDown uses loginSDK to sign off.
     */
    private LoginSDK loginSDK;
    private IMSDK imSDK;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        api = new MerchantApiServer().start().useAsAppMockServer();
        // Each account is registered as passport, password and uid: the merchant signs in as ME
        // with token-im, and Peer connects as PEER with peer-pass.
        im = new IMServer().start().addUser("5001", "token-im", ME).addUser("6002", "peer-pass", PEER);
        // Both the develop and the release login hosts go to the local IM port. The stored develop
        // login address keys are removed so the SDK uses these values instead of an address kept
        // from an earlier run.
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .putString("develop_ip", "127.0.0.1").putInt("develop_port", im.getPort())
                .putString("release_lvs_host", "127.0.0.1").putInt("release_lvs_port", im.getPort())
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP));
        // the IM SDK an earlier test's app set up is not this app's: ChatInit sets it up anew
        field("loginSDK").set(IMUIManager.getInstance(), null);
        // With loginSDK cleared just above, resetting ChatKit's initState lets the asyncInit below
        // set the chat stack up again in this test's app.
        org.robolectric.util.ReflectionHelpers.setField(ChatKit.getInstance(), "initState", (short) -1);
        // nor are the pulls its core still had to make (a sign-in's pull comes a second after it): from
        // this test's server they would bring this test's messages in a second time
        ((java.util.concurrent.ThreadPoolExecutor) org.robolectric.util.ReflectionHelpers.getField(com.sankuai.xm.protobase.utils.AsyncExecutor.getInstance(),
                "mScheduledExecutorService")).getQueue().removeIf(task -> task.toString().contains("com.sankuai.xm.im.http.task.Pull"));
        // nor are the user directory's cards that app kept (the directory is set up with the first sign-in
        // link it is given), nor the card queries waiting on it
        org.robolectric.util.ReflectionHelpers.setStaticField(com.sankuai.xm.uinfo.UInfoSDK.class, "sInstance", null);
        // The card listener and the pending card queries belonged to the directory dropped just
        // above; clearing them keeps old queries from answering into this test.
        org.robolectric.util.ReflectionHelpers.setField(IMUIClient.getInstance(), "cardListener", null);
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(IMUIClient.getInstance(), "cardQueries")).clear();
        // This must run after the resets above. It fills the loginSDK and imSDK fields read back
        // on the next two lines.
        new ChatInit().asyncInit(RuntimeEnvironment.getApplication());
        loginSDK = (LoginSDK) field("loginSDK").get(IMUIManager.getInstance());
        imSDK = (IMSDK) field("imSDK").get(IMUIManager.getInstance());
        // The develop environment is the one whose address setUp redirected to the local server;
        // tearDown switches back to release.
        loginSDK.setUseRunEnv(EnvType.ENV_DEVELOP);
        // Clears any uid an earlier sign-in left; tearDown does the same on the way out.
        LoginMyInfo.getInstance().setUid(0);
        // the develop message box's HTTP host is the stand-in on this machine
        sendDevelopHttpTo(im);
    }

    /** Points the develop HTTP host (the message box's) at the stand-in's HTTP port on this machine. */
    public static void sendDevelopHttpTo(final IMServer im) {
        // Installs a process-wide HttpRequest factory. A request to the develop HTTP host name is
        // rebuilt against the loopback host on IMServer's HTTP port, and every other URL opens
        // unchanged. tearDown puts back the default factory.
        HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
            @Override
            public HttpURLConnection create(URL url) throws IOException {
                return (HttpURLConnection) local(url).openConnection();
            }

            @Override
            public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                // A proxied request is rewritten the same way and then opened through the given
                // proxy.
                return (HttpURLConnection) local(url).openConnection(proxy);
            }

            private URL local(URL url) throws IOException {
                // url.getFile() keeps the path and query, so a request for /xs/file/v1/menu.pdf on
                // the develop host goes to the same path on the local HTTP port.
                return PackageEnvFactory.getInstance().getHttpHostName().equals(url.getHost())
                        ? new URL("http", "127.0.0.1", im.getHttpPort(), url.getFile()) : url;
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // The page is closed first, while the static values it swapped are still saved, and
        // closePage also clears the dx.answer property that scripts set.
        closePage();
        ((MerApplication) RuntimeEnvironment.getApplication()).accountService().logout();
        // The client signs off before the servers stop below.
        loginSDK.logoff();
        // Switching back to release undoes setUp's choice. The stored login addresses for both
        // environments and the release host overrides are then removed, so no later test inherits
        // this server's port.
        loginSDK.setUseRunEnv(EnvType.ENV_RELEASE);
        LoginMyInfo.getInstance().setUid(0);
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP)
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_RELEASE).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_RELEASE)
                .remove("release_lvs_host").remove("release_lvs_port"));
        IMClient.getInstance().setUid(0);
        // Restores the default factory, since sendDevelopHttpTo or a test's own factory replaced
        // it for the whole process.
        HttpRequest.setConnectionFactory(HttpRequest.ConnectionFactory.DEFAULT);
        im.stop();
        api.stop();
    }

    @Test
    public void signedInMerchantConnectsAndLogsIn() throws Exception {
        signIn();
        assertTrue(ChatKit.getInstance().isConnected());
        // The server lists ME as its first online uid, which shows the socket login used the
        // account's uid.
        assertEquals(ME, (long) im.onlineUids().get(0));
    }

    @Test
    public void theDevicePushTokenReachesTheServer() throws Exception {
        signIn();
        // The push token is sent some time after login, so the test waits for the server to record
        // one before comparing it with the token the login stored.
        AppStart.idleUntil(() -> im.pushToken(ME) != null);
        assertEquals(LoginMyInfo.getInstance().getToken(), im.pushToken(ME));
    }

    @Test
    public void merchantLogoutSignsOutOfIM() throws Exception {
        signIn();
        // The app-wide logout broadcast must take the IM down too; the wait checks both the
        // client's connection and the server's online list.
        AppNavigator.sendLogoutBroadcast(RuntimeEnvironment.getApplication());
        AppStart.idleUntil(() -> !ChatKit.getInstance().isConnected() && !im.onlineUids().contains(ME));
        assertEquals(LoginSDK.STATUS_LOGOFF, loginSDK.getStatus());
    }

    @Test
    public void aSecondBackPressOnTheHomeScreenSignsOutOfIM() throws Exception {
        signIn();
        // The home screen is only created, never resumed, and its onKeyDown is called directly
        // with the same KeyEvent each time.
        ActivityController<com.dianping.activity.MerchantMainActivity> home = Robolectric.buildActivity(
                com.dianping.activity.MerchantMainActivity.class, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("dpmer://home"))).create();
        try {
            android.view.KeyEvent back = new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK);
            // the first press only warns; the IM stays signed in
            home.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
            assertTrue(ChatKit.getInstance().isConnected());
            // The second press follows the first at once; this one must sign the IM out.
            home.get().onKeyDown(android.view.KeyEvent.KEYCODE_BACK, back);
            AppStart.idleUntil(() -> !ChatKit.getInstance().isConnected() && !im.onlineUids().contains(ME));
            assertEquals(LoginSDK.STATUS_LOGOFF, loginSDK.getStatus());
        } finally {
            home.destroy();
        }
    }

    @Test
    public void aDroppedConnectionIsMadeAgainAndSignsInOnItsOwn() throws Exception {
        signIn();
        // The server closes the merchant's connections. The client must notice, reconnect and log
        // in again with no call from the test.
        im.dropConnections(ME);
        assertTrue(im.onlineUids().isEmpty());
        AppStart.idleUntil(() -> im.onlineUids().contains(ME) && loginSDK.getStatus() == LoginSDK.STATUS_LOGINED);
    }

    @Test
    public void theAddressServiceNamesTheServerToSignInAtAndItIsKept() throws Exception {
        // the release address service is the stand-in (set up above); no address is kept from before
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_RELEASE).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_RELEASE));
        // In the release environment the SDK asks the address service for its server; setUp
        // pointed release_lvs_host and release_lvs_port at the IM server.
        loginSDK.setUseRunEnv(EnvType.ENV_RELEASE);
        signIn();
        // The address the service named is stored under the release keys: the wait is on the
        // stored port matching the IM server's port, and the IP is checked next.
        AppStart.idleUntil(() -> LoginSharedPreference.getInstance().getInt("DX_SDK_LOGIN_PORT_" + EnvType.ENV_RELEASE, 0) == im.getPort());
        assertEquals("127.0.0.1", LoginSharedPreference.getInstance().getString("DX_SDK_LOGIN_IP_" + EnvType.ENV_RELEASE, ""));
    }

    @Test
    public void textGoesToThePeerAndTheReplyArrives() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            // The test expects 0 from sendMessage; the peer then reads the frame the server
            // forwarded to it.
            assertEquals(0, imSDK.sendMessage(text(PEER, "你好")));
            PIMSendMsg got = peer.next(ProtoIMIds.URI_IM_SEND_MSG);
            assertEquals(ME, got.getFromUid());
            assertEquals("你好", body(got));
            // The sent text is kept locally as the only message of the chat, and the wait lasts
            // until its status reaches 5.
            AppStart.idleUntil(() -> history().size() == 1 && history().get(0).msgStatus == 5);

            peer.send(PEER, ME, "收到");
            AppStart.idleUntil(() -> history().size() == 2);
            // history() lists newest first, so after the reply arrives the reply is at index 0 and
            // the merchant's text at index 1.
            IMMessage reply = history().get(0);
            assertEquals(PEER, reply.sender);
            assertEquals("收到", ((IMTextInfo) reply.body).text);
            // im.messages() keeps what the server received in order: index 0 is the merchant's
            // text and index 1 the peer's reply, which the client must acknowledge as delivered.
            AppStart.idleUntil(() -> im.delivered(im.messages().get(1).msgId, ME));
        }
    }

    @Test
    public void aTextThePeerReadsHasItsReadReceiptCountedAndKept() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            assertEquals(0, imSDK.sendMessage(text(PEER, "到店了吗")));
            PIMSendMsg got = peer.next(ProtoIMIds.URI_IM_SEND_MSG);
            // The peer sends its read receipt for the exact message it received, with that
            // message's uuid, id and time.
            peer.receipt(PEER, got);
            // the receipt packet reaches the receipt controller, which asks the server for the counts
            AppStart.idleUntil(() -> receipt(got.getMsgUuid()) != null);
            com.sankuai.xm.im.cache.bean.DBReceipt receipt = receipt(got.getMsgUuid());
            // A 1:1 message has one reader: one receipt and none outstanding.
            assertEquals(1, receipt.getReceiptCount());
            assertEquals(0, receipt.getUnReceiptCount());
        }
    }

    @Test
    public void aTextReadOnMyOtherDeviceShowsAsReadInTheOpenChat() throws Exception {
        signIn();
        // The second Peer logs in as ME with the merchant's token and acts as the merchant's other
        // device; it receives the same forwarded message as the app.
        try (Peer peer = new Peer(im, PEER, "peer-pass"); Peer otherDevice = new Peer(im, ME, "token-im")) {
            ActivityController<SessionActivity> controller = openChatWithPeer();
            peer.send(PEER, ME, "几点关门");
            ListView messages = (ListView) controller.get().findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 1);
            // The other device sends the read receipt from ME for the message it got, so the
            // receipt comes back from the merchant's own uid.
            otherDevice.receipt(ME, otherDevice.next(ProtoIMIds.URI_IM_SEND_MSG));
            // the server's receipt comes back from my own uid: the kept message and its row are read (17)
            AppStart.idleUntil(() -> ((MessageItem) messages.getAdapter().getItem(0)).getMsgStatus() == 17);
            assertEquals(17, history().get(0).msgStatus);
            controller.destroy();
        }
    }

    @Test
    public void aPictureGoesUpToThePictureServerAndItsAddressReachesThePeer() throws Exception {
        signIn();
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "sent.png");
        // A blank 64x48 PNG is written to the app's files dir; its bytes are later compared with
        // what the server stored.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            // The message is created with type 4 and given an IMImageInfo body. Because
            // uploadOrigin is set, the original field of the delivered image info must point at
            // the uploaded file.
            IMMessage msg = IMMessage.createIMMessage(4);
            msg.chatId = PEER;
            msg.peerAppid = APP_ID;
            IMImageInfo body = new IMImageInfo();
            body.localPath = picture.getPath();
            body.uploadOrigin = true;
            msg.body = body;
            assertEquals(0, imSDK.sendMessage(msg));
            PIMImageInfo image = new PIMImageInfo();
            // The image info travels as the message body; unmarshalling it gives the URLs the
            // client uploaded to.
            image.unmarshall(peer.next(ProtoIMIds.URI_IM_SEND_MSG).getMessage());
            assertEquals("image/png", image.type);
            org.junit.Assert.assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()),
                    im.file(new URL(image.original).getPath()));
            AppStart.idleUntil(() -> history().size() == 1 && history().get(0).msgStatus == 5);
        }
    }

    @Test
    public void messageSentWhileSignedOutArrivesAtSignIn() throws Exception {
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            // Sent before signIn, so the server keeps the message; the offline pulls that signIn
            // waits for must bring it in.
            peer.send(PEER, ME, "离线消息");
            signIn();
            AppStart.idleUntil(() -> history().size() == 1);
            assertEquals("离线消息", ((IMTextInfo) history().get(0).body).text);
            AppStart.idleUntil(() -> im.delivered(im.messages().get(0).msgId, ME));
        }
    }

    @Test
    public void messagesSentWhileSignedOutArriveThoughTheFirstPullOfThemDrops() throws Exception {
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "离线消息");
            // the network drops the sign-in's first pull of the 1:1 messages kept for the user
            AtomicInteger pulls = new AtomicInteger();
            // This factory replaces the one from setUp and fails only the first request whose path
            // ends in /offline/1v1. The retry and every other request go to the local HTTP port as
            // in sendDevelopHttpTo.
            HttpRequest.setConnectionFactory(new HttpRequest.ConnectionFactory() {
                @Override
                public HttpURLConnection create(URL url) throws IOException {
                    // getAndIncrement returns 0 only on the first matching call, so exactly one
                    // pull fails.
                    if (url.getPath().endsWith("/offline/1v1") && pulls.getAndIncrement() == 0) {
                        throw new IOException("network down");
                    }
                    return (HttpURLConnection) (PackageEnvFactory.getInstance().getHttpHostName().equals(url.getHost())
                            ? new URL("http", "127.0.0.1", im.getHttpPort(), url.getFile()) : url).openConnection();
                }

                @Override
                public HttpURLConnection create(URL url, Proxy proxy) throws IOException {
                    // Proxied requests take the same path, and the proxy is not used.
                    return create(url);
                }
            });
            // The dropped pull never reaches the server, but signIn waits for two new offline
            // answers, so it returns only after the 1:1 pull has been made again.
            signIn();
            AppStart.idleUntil(() -> history().size() == 1);
            assertEquals("离线消息", ((IMTextInfo) history().get(0).body).text);
        }
    }

    @Test
    public void aChatReadOnAnotherDeviceWhileSignedOutIsReadAfterSignIn() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "在吗");
            AppStart.idleUntil(() -> chat() != null && chat().unread == 1);
        }
        // The merchant's client goes offline before its other device reads the chat.
        ChatKit.getInstance().disconnect();
        AppStart.idleUntil(() -> !im.onlineUids().contains(ME) && loginSDK.getStatus() == LoginSDK.STATUS_LOGOFF);
        try (Peer otherDevice = new Peer(im, ME, "token-im")) {
            // A read item for the 1:1 chat with PEER, with type 1 as in the 1:1 chat key below.
            // Both stamps are one second ahead of now, so the read comes after the message the
            // peer sent.
            PIMSyncReadItem item = new PIMSyncReadItem();
            item.setChatId(PEER);
            item.setType((byte) 1);
            item.setPeerAppId(APP_ID);
            item.setStamp(System.currentTimeMillis() + 1000);
            item.setSts(System.currentTimeMillis() + 1000);
            PIMSyncRead read = new PIMSyncRead();
            read.setUid(ME);
            read.setSyncReadItems(new byte[][] {item.marshall()});
            // The other device's read state goes to the server; syncReadOf finds it among the
            // frames the server received.
            otherDevice.write(read);
            AppStart.idleUntil(() -> syncReadOf(PEER) != null);
        }
        ChatKit.getInstance().connect();
        AppStart.idleUntil(() -> im.onlineUids().contains(ME));
        // After reconnecting, the client must take the read state from the server and clear the
        // unread count.
        AppStart.idleUntil(() -> chat().unread == 0);
    }

    @Test
    public void aTextTheServerRefusesIsMarkedFailed() throws Exception {
        signIn();
        // The server knows no user 7777 at this point, so it refuses the send.
        assertEquals(0, imSDK.sendMessage(text(7777L, "无人")));
        AppStart.idleUntil(() -> {
            ArrayList<IMMessage> list = new ArrayList<>();
            imSDK.getMessage(APP_ID, 7777L, 0, 10, list);
            // The kept message must reach IM_MSG_STATUS_SEND_FAIL_BEGIN + 1, and the check after
            // the wait shows that nothing reached the server's message list.
            return list.size() == 1 && list.get(0).msgStatus == IMConst.MsgStatus.IM_MSG_STATUS_SEND_FAIL_BEGIN + 1;
        });
        assertTrue(im.messages().isEmpty());
    }

    @Test
    public void aRecalledTextGoesToThePeerAndBecomesANotice() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            imSDK.sendMessage(text(PEER, "发错了"));
            AppStart.idleUntil(() -> history().size() == 1 && history().get(0).msgStatus == 5);
            IMMessage sent = history().get(0);

            // cancelMessage takes the kept message's uuid; the peer must get a cancel frame
            // carrying the server's message id.
            assertEquals(0, imSDK.cancelMessage(sent.msgUuid));
            PIMCancelMsg recall = peer.cancel();
            assertEquals(sent.msgId, recall.getMsgId());
            // The local copy turns into type 12 with an IMEventInfo body that holds the recall
            // notice, with status IM_MSG_STATUS_CANCEL_SUCCESS.
            AppStart.idleUntil(() -> history().get(0).msgType == 12);
            assertEquals(IMConst.MsgStatus.IM_MSG_STATUS_CANCEL_SUCCESS, history().get(0).msgStatus);
            assertEquals("你撤回了一条消息", ((IMEventInfo) history().get(0).body).text);
        }
    }

    @Test
    public void groupTextReachesTheOtherMembers() throws Exception {
        // The group is created with both users as members before signIn, so it already exists on
        // the server when the merchant logs in.
        im.addGroup(GID, ME, PEER);
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            IMMessage msg = text(GID, "大家好");
            msg.isGroup = true;
            msg.groupName = "店长群";
            assertEquals(0, imSDK.sendMessage(msg));
            PIMSendGroupMsg got = new PIMSendGroupMsg();
            // Group sends reach the peer as PIMSendGroupMsg frames, so the raw frame is decoded
            // here rather than through next.
            got.unmarshall(peer.frame(ProtoIMIds.URI_IM_SEND_GROUP_MSG));
            assertEquals(ME, got.getFromUid());
            assertEquals("店长群", got.getGroupName());

            peer.sendGroup(GID, "欢迎");
            // groupHistory is newest first: the peer's welcome is at index 0, and the merchant's
            // own text is at index 1 with status 5.
            AppStart.idleUntil(() -> groupHistory().size() == 2);
            assertEquals("欢迎", ((IMTextInfo) groupHistory().get(0).body).text);
            assertEquals(5, groupHistory().get(1).msgStatus);
        }
    }

    @Test
    public void aGroupWhoseIdIsAPeersUidHasASessionOfItsOwn() throws Exception {
        // A group whose id equals PEER's uid, so the 1:1 chat and the group share a chat id and
        // must still stay two sessions.
        im.addGroup(PEER, ME, PEER);
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            // Collects, sorted, the latest text of every session whose chat id is PEER; two
            // entries mean two sessions.
            java.util.function.Supplier<List<String>> texts = () -> IMClient.getInstance().getSessions((short) -1).stream()
                    .filter(s -> s.getSessionId().getChatId() == PEER && s.getMessage() instanceof TextMessage)
                    .map(s -> ((TextMessage) s.getMessage()).getText()).sorted().collect(java.util.stream.Collectors.toList());
            peer.send(PEER, ME, "在吗");
            AppStart.idleUntil(() -> texts.get().contains("在吗"));
            peer.sendGroup(PEER, "大家好");
            AppStart.idleUntil(() -> texts.get().contains("大家好"));
            // Sorted by UTF-16 code unit, 在 (U+5728) comes before 大 (U+5927), which gives the
            // expected order.
            assertEquals(java.util.Arrays.asList("在吗", "大家好"), texts.get());
        }
    }

    @Test
    public void aGroupMessageNamingMeIsKeptUntilTheGroupChatIsRead() throws Exception {
        im.addGroup(GID, ME, PEER);
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.sendGroup(GID, "大家好");
            // The text names ME in the form @[uid|name], so only this one of the two messages
            // should become an at-me record.
            peer.sendGroup(GID, "@[" + ME + "|店长] 看一下订单");
            // both messages are counted in the group session before the chat is read (a count that came after
            // the read would leave the group unread, and its record kept)
            AppStart.idleUntil(() -> atMe(GID) != null && IMClient.getInstance().getSessions((short) -1).stream()
                    .anyMatch(s -> s.getSessionId().getChatId() == GID && s.getUnreadCount() == 2));
            // atMe waits up to five seconds for GroupController's answer; the single record
            // carries the sender and the uuid of the newest group message.
            List<AtMeInfo> atMe = atMe(GID);
            assertEquals(1, atMe.size());
            assertEquals(PEER, atMe.get(0).getFromUid());
            assertEquals(groupHistory().get(0).msgUuid, atMe.get(0).getUuid());

            // Joining the group chat reads it, and the wait lasts until atMe answers null.
            imSDK.notifyJoinGroupChat(GID);
            AppStart.idleUntil(() -> atMe(GID) == null);
        }
    }

    @Test
    public void theOnlyMessageOfAGroupOffTheChatListIsDeletedAndTheNextOneStillComes() throws Exception {
        im.addGroup(GID, ME, PEER);
        signIn();
        // The group's chat list row, keyed by GID with type 2 and app id 0, as the group's
        // SessionId elsewhere uses type 2.
        java.util.function.Supplier<ChatListInfo> group = () -> DBService.getInstance().getChatListTable()
                .getChatList(IMMsgHelper.getChatlistKey(GID, 2, (short) 0));
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.sendGroup(GID, "大家好");
            AppStart.idleUntil(() -> groupHistory().size() == 1 && group.get() != null);
            // the group leaves the chat list, its message stays; then the message is deleted
            imSDK.deleteGroupChatlist(GID, false);
            AppStart.idleUntil(() -> group.get() == null);
            imSDK.deleteGroupMessage(groupHistory().get(0).msgUuid);
            AppStart.idleUntil(() -> groupHistory().isEmpty());
            peer.sendGroup(GID, "还在吗");
            // A new group message must be stored and must also bring the chat list row back after
            // the old message was deleted.
            AppStart.idleUntil(() -> groupHistory().size() == 1 && group.get() != null);
        }
    }

    @Test
    public void historyPagesBackFromTheNewestMessage() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "一");
            // Each send waits for its arrival, so the three messages keep their order and their
            // stamps.
            AppStart.idleUntil(() -> history().size() == 1);
            peer.send(PEER, ME, "二");
            AppStart.idleUntil(() -> history().size() == 2);
            peer.send(PEER, ME, "三");
            AppStart.idleUntil(() -> history().size() == 3);

            ArrayList<IMMessage> newest = new ArrayList<>();
            // Stamp 0 with a count of 2 asks for the two newest, newest first.
            assertEquals(0, imSDK.getMessage(APP_ID, PEER, 0, 2, newest));
            assertEquals("三", ((IMTextInfo) newest.get(0).body).text);
            assertEquals("二", ((IMTextInfo) newest.get(1).body).text);
            ArrayList<IMMessage> older = new ArrayList<>();
            // Passing the stamp of the older of those two pages back: only the first message is
            // older, so exactly one comes.
            imSDK.getMessage(APP_ID, PEER, newest.get(1).stamp, 2, older);
            assertEquals(1, older.size());
            assertEquals("一", ((IMTextInfo) older.get(0).body).text);
        }
    }

    @Test
    public void historyTheServerKeepsComesToANewDevice() throws Exception {
        try (Peer peer = new Peer(im, PEER, "peer-pass"); Peer otherDevice = new Peer(im, ME, "token-im")) {
            peer.send(PEER, ME, "旧消息");
            // The other device acknowledges the message, so the server counts it as delivered and
            // the merchant's sign-in pull brings nothing.
            otherDevice.ack(otherDevice.next(ProtoIMIds.URI_IM_SEND_MSG).getMsgId());
            AppStart.idleUntil(() -> im.delivered(im.messages().get(0).msgId, ME));
        }
        signIn();
        // Nothing is kept here after signIn, because the message had already been delivered to the
        // other device.
        assertTrue(history().isEmpty());

        // Asks the server for the chat's history with message id 0 and a limit of 10; what comes
        // back is stored and shows up in history().
        imSDK.queryMessageByMsgId(APP_ID, PEER, 0, 10);
        AppStart.idleUntil(() -> history().size() == 1);
        assertEquals("旧消息", ((IMTextInfo) history().get(0).body).text);
    }

    @Test
    public void openingTheChatReadsItAndTellsTheServer() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "在吗");
            AppStart.idleUntil(() -> chat() != null && chat().unread == 1);

            // Joining the chat clears the unread count and moves the kept message to status 9.
            imSDK.notifyJoinChat(PEER, APP_ID);
            AppStart.idleUntil(() -> chat().unread == 0 && history().get(0).msgStatus == 9);
            imSDK.notifyLeaveChat(PEER, APP_ID);
            // After the chat is left, syncRead must send a read item for PEER to the server.
            imSDK.syncRead();
            AppStart.idleUntil(() -> syncReadOf(PEER) != null);
        }
    }

    @Test
    public void aChatOpenedAndLeftBeforeTheUsersChatsAreHereLeavesTheSignInWorking() throws Exception {
        // signed out: no user's chats are kept here yet
        imSDK.release();
        imSDK.notifyJoinChat(PEER, APP_ID);
        imSDK.syncRead();
        imSDK.notifyLeaveChat(PEER, APP_ID);
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "在吗");
            AppStart.idleUntil(() -> chat() != null && chat().unread == 1);
        }
    }

    @Test
    public void aChatReadWhileTheConnectionIsDownReachesTheServerOnceItIsBack() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "在吗");
            AppStart.idleUntil(() -> chat() != null && chat().unread == 1);
        }
        ChatKit.getInstance().disconnect();
        AppStart.idleUntil(() -> !im.onlineUids().contains(ME) && loginSDK.getStatus() == LoginSDK.STATUS_LOGOFF);
        // While offline the read happens locally, and the unread count goes to 0.
        imSDK.notifyJoinChat(PEER, APP_ID);
        AppStart.idleUntil(() -> chat().unread == 0);
        imSDK.notifyLeaveChat(PEER, APP_ID);
        // the read state finds no connection to go out on
        imSDK.syncRead();
        // A marker task posted to ProtoWorker after syncRead; waiting until it has run means the
        // syncRead above has already been tried without a connection.
        java.util.concurrent.atomic.AtomicBoolean tried = new java.util.concurrent.atomic.AtomicBoolean();
        com.sankuai.xm.protobase.ProtoWorker.getInstance().post(() -> tried.set(true));
        AppStart.idleUntil(tried::get);
        ChatKit.getInstance().connect();
        AppStart.idleUntil(() -> im.onlineUids().contains(ME) && loginSDK.getStatus() == LoginSDK.STATUS_LOGINED);
        // The second syncRead, once the login is back, must reach the server.
        imSDK.syncRead();
        AppStart.idleUntil(() -> syncReadOf(PEER) != null);
    }

    @Test
    public void aNewMessageCountsAsUnreadInTheSessions() throws Exception {
        signIn();
        final List<Integer> totals = new CopyOnWriteArrayList<>();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "新订单");
            AppStart.idleUntil(() -> {
                // Every poll asks for the total again; the callback appends its answer, and the
                // condition reads the latest one added.
                ChatKit.getInstance().queryTotalUnread(new IMClient.ResultCallback<Integer>() {
                    @Override
                    public void onResult(Integer result) {
                        totals.add(result);
                    }
                });
                return totals.get(totals.size() - 1) == 1;
            });
            // The SDK's own unread count agrees with the total.
            assertEquals(1, imSDK.getUnreadMessageCount());
        }
    }

    @Test
    public void theUiClientSendsATextAndItsListenerGetsTheReply() throws Exception {
        final List<com.sankuai.xm.im.message.bean.IMMessage> received = new CopyOnWriteArrayList<>();
        IMClient.ReceiveMessageListener listener = (list, online) -> received.addAll(list);
        // The listener is registered for channel 1011, the channel of the SessionIds below, and
        // the finally block removes it so later tests do not feed it.
        IMClient.getInstance().registerMessageListener((short) 1011, listener);
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            // The peer is connected before the merchant signs in here.
            signIn();
            TextMessage hello = new TextMessage();
            hello.setChatId(PEER);
            hello.setPeerAppId(APP_ID);
            hello.setCategory(1);
            hello.setText("几点营业");
            assertEquals(0, IMUIClient.getInstance().sendMessage(hello, false));
            assertEquals("几点营业", body(peer.next(ProtoIMIds.URI_IM_SEND_MSG)));

            peer.send(PEER, ME, "九点");
            AppStart.idleUntil(() -> !received.isEmpty());
            // The reply reaches the listener with PEER as both the sender and the chat id.
            TextMessage reply = (TextMessage) received.get(0);
            assertEquals("九点", reply.getText());
            assertEquals(PEER, reply.getFromUid());
            assertEquals(PEER, reply.getChatId());
        } finally {
            IMClient.getInstance().unregisterMessageListener((short) 1011, listener);
        }
    }

    @Test
    public void theChatListShowsAChatThatCameAndOpensItsScreen() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "在吗");
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            FragmentActivity host = controller.get();
            // Two rows: row 0 is the list's header and row 1 is the chat.
            RecyclerView list = showChatList(host, 2);
            SessionItemView item = (SessionItemView) list.getChildAt(1);
            assertEquals("在吗", ((TextView) item.findViewById(R.id.tv_session_item_msg)).getText().toString());
            // The badge shows the single unread message.
            assertEquals("1", ((TextView) item.findViewById(R.id.tv_message_num_notify)).getText().toString());

            // A click starts the session action with the chat's id in the chatId extra.
            item.performClick();
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(IMUIManager.ACTION_SESSION, started.getAction());
            assertEquals(PEER, started.getLongExtra("chatId", 0));
            controller.destroy();
        }
    }

    @Test
    public void aLongPressOnAChatInTheListDeletesIt() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "在吗");
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            RecyclerView list = showChatList(controller.get(), 2);
            // A long press opens an AlertDialog menu whose first item deletes the chat.
            list.getChildAt(1).performLongClick();
            android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            ListView items = ((android.support.v7.app.AlertDialog) menu).getListView();
            assertEquals("删除会话", items.getAdapter().getItem(0));
            items.performItemClick(null, 0, 0);
            // the chat leaves the list (the header stays) and the chat list the core keeps
            showChatList(controller.get(), 1);
            // chat() returning null shows the SDK's chat list row is gone as well.
            assertNull(chat());
            controller.destroy();
        }
    }

    @Test
    public void markingAChatReadFromTheListReadsItAndTellsTheServer() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "在吗");
            AppStart.idleUntil(() -> chat() != null && chat().unread == 1);
            ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
            RecyclerView list = showChatList(controller.get(), 2);
            list.getChildAt(1).performLongClick();
            ListView items = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
            // The second item of the same menu marks the chat read; the wait checks both the local
            // count and the read state the server received.
            assertEquals("标为已读", items.getAdapter().getItem(1));
            items.performItemClick(null, 1, 1);
            AppStart.idleUntil(() -> chat().unread == 0 && syncReadOf(PEER) != null);
            controller.destroy();
        }
    }

    @Test
    public void theChatScreenSendsATextAndShowsTheReply() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            // openSession is expected to return 0 and to start an activity from host. The test
            // builds SessionActivity from that intent itself, because Robolectric does not launch
            // started activities.
            assertEquals(0, ChatKit.getInstance().openSession(host, new SessionId(PEER, 1, APP_ID, (short) 1011), null, null));
            ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            SessionActivity screen = controller.get();
            ((EditText) screen.findViewById(R.id.xm_sdk_session_input)).setText("今天营业吗");
            screen.findViewById(R.id.xm_sdk_session_send).performClick();
            assertEquals("今天营业吗", body(peer.next(ProtoIMIds.URI_IM_SEND_MSG)));

            peer.send(PEER, ME, "营业");
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            // Two items, oldest first: the sent text at index 0 and the reply at index 1.
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 2);
            assertEquals("营业", ((TextMessage) ((MessageItem) messages.getAdapter().getItem(1)).getMessage()).getText());
            // the reply shows in its text message view, at the start of the row as the peer's
            TextMsgView row = (TextMsgView) messages.getAdapter().getView(1, null, messages);
            // Masking keeps only the horizontal part of the gravity; START is where the peer's
            // rows sit.
            assertEquals(Gravity.START, row.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
            assertEquals("营业", ((TextView) ((ViewGroup) row.findViewById(R.id.xm_sdk_msg_content)).getChildAt(0)).getText().toString());
            controller.destroy();
        }
    }

    @Test
    public void aLongPressOnATextOffersToCopyItAndCopies() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            ActivityController<SessionActivity> controller = openChatWithPeer();
            SessionActivity screen = controller.get();
            peer.send(PEER, ME, "门店地址：建国路88号");
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 1);
            View row = messages.getAdapter().getView(0, null, messages);

            // performLongClick returns true when the long press was handled; its menu has a single
            // entry.
            assertTrue(row.findViewById(R.id.xm_sdk_msg_content).performLongClick());
            ListView items = ((android.support.v7.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView();
            assertEquals(1, items.getAdapter().getCount());
            assertEquals("复制", items.getAdapter().getItem(0));
            items.performItemClick(null, 0, 0);
            // Idling lets the copy run before the clipboard is read.
            shadowOf(Looper.getMainLooper()).idle();
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) screen.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
            assertEquals("门店地址：建国路88号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            controller.destroy();
        }
    }

    @Test
    public void aTextThatFailsShowsItsMarkAndATapOnItSendsItAgain() throws Exception {
        signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The server knows no user 7777 yet, so this chat's sends fail.
        ChatKit.getInstance().openSession(host, new SessionId(7777L, 1, APP_ID, (short) 1011), null, null);
        ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        SessionActivity screen = controller.get();
        ((EditText) screen.findViewById(R.id.xm_sdk_session_input)).setText("还在吗");
        screen.findViewById(R.id.xm_sdk_session_send).performClick();
        // the server knows no user 7777: the text fails, and its row shows the failure mark
        ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
        // The row's MessageItem must reach IM_MSG_STATUS_SENDFAIL, and a view built for it then
        // shows the failure mark.
        AppStart.idleUntil(() -> messages.getAdapter().getCount() == 1
                && ((MessageItem) messages.getAdapter().getItem(0)).getMsgStatus() == IMConst.MsgStatus.IM_MSG_STATUS_SENDFAIL);
        View failed = messages.getAdapter().getView(0, null, messages).findViewById(R.id.xm_sdk_img_chat_msg_send_failed);
        assertEquals(View.VISIBLE, failed.getVisibility());

        // The user exists only from here on, so the resend that the tap on the mark starts can
        // succeed.
        im.addUser("7777", "other-pass", 7777L);
        failed.performClick();
        // The server must have exactly one message, and the row must reach IM_MSG_STATUS_SENDED; a
        // newly built view then hides the mark.
        AppStart.idleUntil(() -> im.messages().size() == 1
                && ((MessageItem) messages.getAdapter().getItem(0)).getMsgStatus() == IMConst.MsgStatus.IM_MSG_STATUS_SENDED);
        assertEquals(View.GONE, messages.getAdapter().getView(0, null, messages)
                .findViewById(R.id.xm_sdk_img_chat_msg_send_failed).getVisibility());
        controller.destroy();
    }

    @Test
    public void aForwardedFileThatFailedIsSentAgainThoughNoCopyOfItIsHere() throws Exception {
        signIn();
        // a file forwarded by its address on the file server: it was never downloaded here
        IMMessage msg = IMMessage.createIMMessage(8);
        msg.chatId = 7777L;
        msg.peerAppid = APP_ID;
        IMFileInfo body = new IMFileInfo();
        body.url = "http://" + PackageEnvFactory.getInstance().getHttpHostName() + "/xs/file/v1/menu.pdf";
        body.path = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "menu.pdf").getPath();
        body.name = "menu.pdf";
        body.format = "pdf";
        body.size = 2048;
        body.token = "";
        msg.body = body;
        assertEquals(0, imSDK.sendMessage(msg));
        // the server knows no user 7777: the file fails; once it does, the file is sent again
        ArrayList<IMMessage> list = new ArrayList<>();
        // The same list is cleared and refilled on every poll, so list.get(0) below is the latest
        // copy.
        AppStart.idleUntil(() -> {
            list.clear();
            imSDK.getMessage(APP_ID, 7777L, 0, 10, list);
            return list.size() == 1 && list.get(0).msgStatus == IMConst.MsgStatus.IM_MSG_STATUS_SEND_FAIL_BEGIN + 1;
        });
        im.addUser("7777", "other-pass", 7777L);
        // The server now knows 7777; resendMessage with false is expected to return 0.
        assertEquals(0, imSDK.resendMessage(list.get(0).msgUuid, false));
        AppStart.idleUntil(() -> im.messages().size() == 1);
        // The server's stored packet is decoded in two steps, the message and then its file body;
        // its url must be the one the message was given.
        PIMSendMsg sent = new PIMSendMsg();
        sent.unmarshall(im.messages().get(0).packet);
        PIMFileInfo file = new PIMFileInfo();
        file.unmarshall(sent.getMessage());
        assertEquals(body.url, file.url);
    }

    @Test
    public void aLinkThatComesShowsInTheChatScreensLinkView() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ChatKit.getInstance().openSession(host, new SessionId(PEER, 1, APP_ID, (short) 1011), null, null);
            ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            SessionActivity screen = controller.get();
            PIMLinkInfo link = new PIMLinkInfo();
            link.title = "本周菜单";
            link.image = "";
            link.content = "";
            link.link = "https://menu.example/week";
            // Type 6 carries the PIMLinkInfo bytes, with an empty image and content.
            peer.send(PEER, ME, 6, link.marshall());
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 1);
            View row = messages.getAdapter().getView(0, null, messages);
            assertEquals("本周菜单", ((TextView) row.findViewById(R.id.xm_sdk_tv_chat_single_link_title)).getText().toString());
            // with no summary the link itself is the detail line, its colon the full-width one
            assertEquals("https：//menu.example/week", ((TextView) row.findViewById(R.id.xm_sdk_img_chat_single_link_detail)).getText().toString());
            controller.destroy();
        }
    }

    @Test
    public void aPictureShowsInItsViewAKindWithoutOneAsUnknownAndCloseMessagesShareTheirTime() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ChatKit.getInstance().openSession(host, new SessionId(PEER, 1, APP_ID, (short) 1011), null, null);
            ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            SessionActivity screen = controller.get();
            PIMImageInfo image = new PIMImageInfo();
            image.thumbnail = "";
            image.normal = "";
            image.original = "";
            image.type = "image/jpeg";
            image.token = "";
            // Type 4 with an image body whose URLs are empty, then type 12 with an event body,
            // both from the peer.
            peer.send(PEER, ME, 4, image.marshall());
            PIMEventInfo event = new PIMEventInfo();
            event.type = "";
            event.text = "对方已加入";
            peer.send(PEER, ME, 12, event.marshall());
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 2);
            View picture = messages.getAdapter().getView(0, null, messages);
            assertTrue(picture instanceof ImageMsgView);
            View unknown = messages.getAdapter().getView(1, null, messages);
            // A type 12 message from the peer is shown by UnknownMsgView and is held as an
            // UnknownMessage.
            assertTrue(unknown instanceof UnknownMsgView);
            assertTrue(((MessageItem) messages.getAdapter().getItem(1)).getMessage() instanceof UnknownMessage);
            // the first message shows its time; the next, within three minutes of it, does not
            assertEquals(View.VISIBLE, picture.findViewById(R.id.xm_sdk_msg_time).getVisibility());
            assertEquals(View.GONE, unknown.findViewById(R.id.xm_sdk_msg_time).getVisibility());
            controller.destroy();
        }
    }

    @Test
    public void aVoiceMessageThatComesShowsInItsViewAndATapPlaysIt() throws Exception {
        signIn();
        String url = "http://" + PackageEnvFactory.getInstance().getHttpHostName() + "/xs/file/v1/hello.amr";
        // 640 zero bytes are stored at the voice's path, and the download is checked later by the
        // local file's length.
        im.uploadFile("/xs/file/v1/hello.amr", new byte[640]);
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            ActivityController<SessionActivity> controller = openChatWithPeer();
            SessionActivity screen = controller.get();
            PIMAudioInfo voice = new PIMAudioInfo();
            voice.url = url;
            voice.token = "";
            voice.duration = 3;
            peer.send(PEER, ME, 2, voice.marshall());
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 1);
            View row = messages.getAdapter().getView(0, null, messages);
            assertTrue(row instanceof AudioMsgView);

            // the voice comes from the file server, and plays (as long as the player says it lasts)
            java.io.File file = IMClient.getInstance().getDownloadFile(2, url);
            org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                    org.robolectric.shadows.util.DataSource.toDataSource(file.getPath()),
                    new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
            View content = row.findViewById(R.id.xm_sdk_msg_content);
            content.performClick();
            // The tap downloads the voice first; the wait lasts until all 640 bytes are on disk.
            AppStart.idleUntil(() -> file.length() == 640);
            long downloaded = android.os.SystemClock.uptimeMillis();
            shadowOf(Looper.getMainLooper()).idle();
            // The content is selected while the voice plays and deselected when it ends; the time
            // check below tells a real end apart from a failure.
            assertTrue(content.isSelected());
            AppStart.idleUntil(() -> !content.isSelected());
            // it ended when its second had played, not at once as a failure does
            assertTrue(android.os.SystemClock.uptimeMillis() - downloaded >= 1000);
            controller.destroy();
        }
    }

    @Test
    public void aGroupMemberPickedToRemindComesBackWithItsName() throws Exception {
        // The server's directory gives PEER the name the picker must show.
        im.addGroup(GID, ME, PEER).setCard(PEER, "王经理", "");
        signIn();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatKit.getInstance().openSession(host, new SessionId(GID, 2, APP_ID, (short) 1011), null, null);
        ActivityController<SessionActivity> chat = Robolectric.buildActivity(SessionActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        // the group chat's member picker, for the signed-in user: everyone, then the other members
        ActivityController<com.sankuai.xm.imui.common.activity.SelectAtMemberActivity> picker = Robolectric.buildActivity(
                com.sankuai.xm.imui.common.activity.SelectAtMemberActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.sankuai.xm.imui.common.activity.SelectAtMemberActivity.class)
                        .putExtra("gid", GID).putExtra("uid", ME)).setup();
        ListView members = (ListView) picker.get().findViewById(R.id.person_list);
        // Two rows: the everyone row and PEER; ME is not listed.
        AppStart.idleUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
        assertEquals("所有人", ((TextView) members.getAdapter().getView(0, null, members).findViewById(R.id.name)).getText().toString());
        View peerRow = members.getAdapter().getView(1, null, members);
        TextView peerName = (TextView) peerRow.findViewById(R.id.name);
        // The peer's name is filled in once its card arrives, so the wait is on the row's text.
        AppStart.idleUntil(() -> "王经理".equals(peerName.getText().toString()));

        // A click on the peer's row sets the picker's result intent with the picked AtInfo list.
        members.performItemClick(peerRow, 1, 1);
        Intent result = shadowOf(picker.get()).getResultIntent();
        ArrayList<com.sankuai.xm.imui.common.entity.AtInfo> picked = result.getParcelableArrayListExtra("at_info_list");
        assertEquals(PEER, picked.get(0).getUid());
        assertEquals("王经理", picked.get(0).getName());
        chat.destroy();
    }

    @Test
    public void aFileThatComesShowsItsNameAndSizeAndItsPageDownloadsIt() throws Exception {
        signIn();
        // 2048 zero bytes on the file server under the name the peer sends.
        im.uploadFile("/xs/file/v1/menu.pdf", new byte[2048]);
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            ActivityController<SessionActivity> controller = openChatWithPeer();
            SessionActivity screen = controller.get();
            sendFile(peer, "menu.pdf", 2048);
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 1);
            View row = messages.getAdapter().getView(0, null, messages);
            assertTrue(row instanceof FileMsgView);
            assertEquals("menu.pdf", ((TextView) row.findViewById(R.id.xm_sdk_tv_chat_file_name)).getText().toString());
            // 2048 bytes is about 0.002 MB, which two decimals show as 0.00M.
            assertEquals("0.00M", ((TextView) row.findViewById(R.id.xm_sdk_tv_chat_file_size)).getText().toString());

            row.findViewById(R.id.xm_sdk_msg_content).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // The started intent carries the filePath extra that is checked after the download.
            ActivityController<FileDownloadActivity> page = Robolectric.buildActivity(FileDownloadActivity.class, started).setup();
            assertEquals("menu.pdf", ((TextView) page.get().findViewById(R.id.tv_file_download_name)).getText().toString());
            TextView button = (TextView) page.get().findViewById(R.id.btn_file_download_open);
            assertEquals("下载(0.00M)", button.getText().toString());
            // the download comes from the file server; a file that is no text is then for another app to open
            button.performClick();
            // The button's text changes once the download has finished.
            AppStart.idleUntil(() -> "用其他应用打开".equals(button.getText().toString()));
            assertEquals(2048, new java.io.File(started.getStringExtra("filePath")).length());
            page.destroy();
            controller.destroy();
        }
    }

    @Test
    public void aTextFileShowsItsTextInItsPageOnceDownloaded() throws Exception {
        signIn();
        // a text file as a Chinese PC writes it (GBK, no byte order mark)
        byte[] text = "营业时间 9:00-22:00".getBytes("GBK");
        im.uploadFile("/xs/file/v1/notes.txt", text);
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            ActivityController<SessionActivity> controller = openChatWithPeer();
            SessionActivity screen = controller.get();
            sendFile(peer, "notes.txt", text.length);
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 1);
            messages.getAdapter().getView(0, null, messages).findViewById(R.id.xm_sdk_msg_content).performClick();
            ActivityController<FileDownloadActivity> page = Robolectric.buildActivity(FileDownloadActivity.class,
                    shadowOf(screen).getNextStartedActivity()).setup();
            // A single tap downloads the file; for a text file the page then shows the text in
            // place.
            page.get().findViewById(R.id.btn_file_download_open).performClick();
            TextView shown = (TextView) page.get().findViewById(R.id.uisdk_file_download_show_text_with_textview);
            AppStart.idleUntil(() -> "营业时间 9:00-22:00".equals(shown.getText().toString()));
            assertEquals(View.VISIBLE, page.get().findViewById(R.id.rl_file_download_show_text).getVisibility());
            page.destroy();
            controller.destroy();
        }
    }

    @Test
    public void myTextShownAgainKeepsItsStatusBeforeAndMyAvatarAfterItsContent() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            ActivityController<SessionActivity> controller = openChatWithPeer();
            SessionActivity screen = controller.get();
            ((EditText) screen.findViewById(R.id.xm_sdk_session_input)).setText("今天营业吗");
            screen.findViewById(R.id.xm_sdk_session_send).performClick();
            assertEquals("今天营业吗", body(peer.next(ProtoIMIds.URI_IM_SEND_MSG)));
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 1);
            // the list shows the row again (as it does on each change) with the view it had
            View row = messages.getAdapter().getView(0, null, messages);
            // Passing the row back as the convert view must return that same view.
            assertEquals(row, messages.getAdapter().getView(0, row, messages));
            ViewGroup line = (ViewGroup) row.findViewById(R.id.xm_sdk_msg_content).getParent();
            // In their shared parent the content is at index 1 and the avatar at index 2, after
            // the content.
            assertEquals(1, line.indexOfChild(row.findViewById(R.id.xm_sdk_msg_content)));
            assertEquals(2, line.indexOfChild(row.findViewById(R.id.xm_sdk_msg_avatar)));
            controller.destroy();
        }
    }

    @Test
    public void aTapOnALinkInTheChatOpensItsPage() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            ChatKit.getInstance().openSession(host, new SessionId(PEER, 1, APP_ID, (short) 1011), null, null);
            ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            SessionActivity screen = controller.get();
            PIMLinkInfo link = new PIMLinkInfo();
            link.title = "本周菜单";
            link.image = "";
            link.content = "";
            link.link = "https://menu.example/week";
            peer.send(PEER, ME, 6, link.marshall());
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 1);
            messages.getAdapter().getView(0, null, messages).findViewById(R.id.xm_sdk_msg_content).performClick();
            Intent started = shadowOf(screen).getNextStartedActivity();
            // WebViewActivity is built from the intent the tap started, and idling lets its load
            // run.
            ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, started).setup();
            shadowOf(Looper.getMainLooper()).idle();
            // The shadow WebView records the last URL it was asked to load.
            assertEquals("https://menu.example/week", shadowOf((WebView) page.get().findViewById(R.id.webview)).getLastLoadedUrl());
            assertEquals("本周菜单", ((TextView) page.get().findViewById(R.id.xm_sdk_title_bar_title)).getText().toString());
            page.destroy();
            controller.destroy();
        }
    }

    @Test
    public void aPageThatAsksForTheUserGoesThroughThePlatformsSignInWithItsCookies() throws Exception {
        signIn();
        Intent intent = new Intent("com.sankuai.xm.imui.common.activity.WebViewActivity");
        // A link carrying __SAit=1 is expected to load through the sign-in page, with the original
        // link percent-encoded as its url parameter.
        intent.putExtra("link_url", "https://www.host.example/page?a=1&__SAit=1");
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://mp.platform.example/cms/content/auth?url=https%3A%2F%2Fwww.host.example%2Fpage%3Fa%3D1%26__SAit%3D1",
                shadowOf((WebView) page.get().findViewById(R.id.webview)).getLastLoadedUrl());
        // The page's own host gets a cookie carrying the signed-in uid.
        assertTrue(CookieManager.getInstance().getCookie("https://www.host.example").contains("uid=" + ME));
        page.destroy();
        // another site's page goes through the same sign-in, but gets none of the user's cookies
        page = Robolectric.buildActivity(WebViewActivity.class, intent.putExtra("link_url", "https://shop.example/page?a=1&__SAit=1")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(CookieManager.getInstance().getCookie("https://shop.example"));
        page.destroy();
    }

    @Test
    public void aPicassoPageOpensTheChatScreenWhoseTextReachesThePeer() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            // The script registers onAvatarTap with callback id 2 and calls startChat with id 1.
            // Its callback writes "id type" into the dx.answer system property through the script
            // engine's access to Java classes, and answer() waits for that property.
            FragmentActivity pageActivity = openPage("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'onAvatarTap', {}, '2');"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'startChat', {chatID: " + PEER + ", category: 1, channel: 1011,"
                    + " peerUid: 0, peerAppId: 18, hidePlusExt: true, hideVoice: true}, '1'); }"
                    + " function callback(host, id, result, type) { java.lang.System.setProperty('dx.answer', id + ' ' + type); }");
            // startChat answered success_complete, and the chat screen's intent is the session
            // action.
            assertEquals("1 success_complete", answer());
            Intent started = shadowOf(pageActivity).getNextStartedActivity();
            assertEquals(IMUIManager.ACTION_SESSION, started.getAction());
            // visible() attaches the window, so the send panel lays out and the later panel clicks
            // work.
            ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class, started).setup().visible();
            SessionActivity screen = controller.get();
            // the page hid the voice and extra buttons: the bar keeps the input, the emotions and send
            assertNull(screen.findViewById(R.id.xm_sdk_send_panel_voice));
            assertNull(screen.findViewById(R.id.xm_sdk_send_panel_extra));
            // an empty text is not sent (the first text the peer gets is the one below): the chat says why
            screen.findViewById(R.id.xm_sdk_session_send).performClick();
            // A send with an empty input is expected to show this toast and not to reach the peer.
            AppStart.idleUntil(() -> "不能发送空白消息".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
            EditText input = screen.findViewById(R.id.xm_sdk_session_input);
            input.setText("有包间吗");
            input.setSelection(input.length()); // the cursor after the typed text
            // 表情 shows the emoji under the bar; the first, [微笑], goes into the input
            screen.findViewById(R.id.xm_sdk_send_panel_emotion).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((ViewGroup) find(screen.getWindow().getDecorView(), OptionViewPager.class).getChildAt(0)).getChildAt(0).performClick();
            screen.findViewById(R.id.xm_sdk_session_send).performClick();
            assertEquals("有包间吗[微笑]", body(peer.next(ProtoIMIds.URI_IM_SEND_MSG)));

            // a tap on the peer's avatar in the chat goes back to the page that listens for it
            System.clearProperty("dx.answer");
            peer.send(PEER, ME, "有的");
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 2);
            View row = messages.getAdapter().getView(1, null, messages);
            row.findViewById(R.id.xm_sdk_msg_avatar).performClick();
            // The avatar listener answers with type action and its id 2.
            assertEquals("2 action", answer());
            controller.destroy();
        }
    }

    @Test
    public void thePicassoChatsMoreButtonSendsEachPicturePickedFromTheGallery() throws Exception {
        signIn();
        // the gallery holds three pictures, each of its own width
        List<java.io.File> gallery = org.robolectric.util.ReflectionHelpers.getStaticField(com.sankuai.xm.integration.mediapicker.MediaPickerTest.class, "photos");
        // Widths 64, 80 and 96 give three pictures that can be told apart after the trip through
        // the server.
        for (int width = 64; width <= 96; width += 16) {
            java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir("DCIM"), "shop" + width + ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
            gallery.add(picture);
        }
        // The gallery provider is registered under MediaStore's authority, so the picker's media
        // queries reach it.
        Robolectric.setupContentProvider(com.sankuai.xm.integration.mediapicker.MediaPickerTest.Gallery.class, android.provider.MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            FragmentActivity pageActivity = openPage("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'startChat', {chatID: " + PEER + ", category: 1, channel: 1011, peerUid: 0, peerAppId: 18}, '1'); }"
                    + " function callback(host, id, result, type) { java.lang.System.setProperty('dx.answer', id + ' ' + type); }");
            assertEquals("1 success_complete", answer());
            ActivityController<SessionActivity> controller = Robolectric.buildActivity(SessionActivity.class,
                    shadowOf(pageActivity).getNextStartedActivity()).setup().visible();
            SessionActivity screen = controller.get();
            // The chat screen's own start for result is read and dropped here, so the next one
            // read is the picker's.
            shadowOf(screen).getNextStartedActivityForResult(); // the chat screen's own start
            screen.findViewById(R.id.xm_sdk_send_panel_extra).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the extra options: the gallery's picture plugin opens the IM media picker
            find(screen.getWindow().getDecorView(), com.sankuai.xm.imui.common.panel.plugin.PhotoPlugin.class).performClick();
            AppStart.idleUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
            org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
            ActivityController<com.sankuai.xm.integration.mediapicker.picchooser.MediaPickActivity> picker = Robolectric.buildActivity(
                    com.sankuai.xm.integration.mediapicker.picchooser.MediaPickActivity.class, asked.intent).setup().visible();
            android.widget.GridView grid = picker.get().findViewById(R.id.gridview);
            // Waits until all three grid items are laid out.
            AppStart.idleUntil(() -> grid.getChildCount() == 3);
            List<Integer> picked = new ArrayList<>();
            // Selects each item in turn and records the width of the file behind it, which gives
            // the order of picking.
            for (int i = 0; i < 3; i++) {
                grid.getChildAt(i).findViewById(R.id.select).performClick();
                picked.add(javax.imageio.ImageIO.read(new java.io.File(((com.sankuai.xm.integration.mediapicker.picchooser.MediaInfo)
                        grid.getItemAtPosition(i)).uri.getPath())).getWidth());
            }
            picker.get().findViewById(R.id.pick).performClick();
            // the system hands the result to the fragment that asked for it
            screen.getFragmentManager().findFragmentByTag("xm_activity_result")
                    .onActivityResult(asked.requestCode, android.app.Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());

            // every picked picture reaches the peer, in the order picked, each gone up to the picture server
            // (as the normal size: the original was not asked for)
            List<Integer> arrived = new ArrayList<>();
            // The int at offset 4 of a frame is its URI, after the length at offset 0 that Peer's
            // reader keeps.
            AppStart.idleUntil(() -> peer.frames.stream().filter(f -> ByteBuffer.wrap(f).getInt(4) == ProtoIMIds.URI_IM_SEND_MSG).count() == 3);
            for (byte[] frame : peer.frames) {
                if (ByteBuffer.wrap(frame).getInt(4) == ProtoIMIds.URI_IM_SEND_MSG) {
                    PIMSendMsg msg = new PIMSendMsg();
                    msg.unmarshall(frame);
                    PIMImageInfo image = new PIMImageInfo();
                    image.unmarshall(msg.getMessage());
                    // For each sent picture, the width of the file the server holds at the path of
                    // its normal URL.
                    arrived.add(javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(im.file(new URL(image.normal).getPath()))).getWidth());
                }
            }
            // The widths arrive in the same order they were picked.
            assertEquals(picked, arrived);
            // the pictures show in the chat as the shop's
            ListView messages = (ListView) screen.findViewById(R.id.xm_sdk_session_msg_list);
            AppStart.idleUntil(() -> messages.getAdapter().getCount() == 3);
            // The newest row, at index 2, is a picture row.
            assertTrue(messages.getAdapter().getView(2, null, messages) instanceof ImageMsgView);
            picker.destroy();
            controller.destroy();
        } finally {
            gallery.clear();
        }
    }

    /**
     * Searches depth first, the view itself before its children in order, and returns the first
     * match or null. A view that is not a ViewGroup gets only the first check.
     */
    private static <V extends View> V find(View view, Class<V> kind) {
        if (kind.isInstance(view)) {
            return kind.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            V found = find(((ViewGroup) view).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aPicassoPageListsTheChatsWithTheirUnreadCount() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "到店了");
            // the IM client's sessions (what the page lists) take the chat after the SDK's chat list
            AppStart.idleUntil(() -> chat() != null && chat().unread == 1
                    && IMClient.getInstance().getSessions((short) -1).size() == 1
                    && IMClient.getInstance().getSessions((short) -1).get(0).getUnreadCount() == 1);
            openPage("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'getChatList', {}, '3'); }"
                    + " function callback(host, id, result, type) { var c = result.info.chatList[0];"
                    + " java.lang.System.setProperty('dx.answer', id + ' ' + type + ' ' + result.info.chatList.length + ' '"
                    + " + c.chatID + ' ' + c.unreadCount + ' ' + c.body.text + ' ' + c.messageOverview); }");
            // The callback joins id, type, list length, chat id, unread count, body text and
            // overview, so the expected answer is "3 action 1 6002 1 到店了 到店了".
            assertEquals("3 action 1 " + PEER + " 1 到店了 到店了", answer());
        }
    }

    @Test
    public void aPicassoPageSendsATextBuiltFromItsJson() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            // Two sends: id 4 with a full text body and id 5 whose body has only the text. The
            // callback appends each "id type" to dx.answer, separated by commas.
            openPage("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'sendMessage', {chatID: " + PEER + ", category: 1, channel: 1011,"
                    + " peerUid: 0, peerAppId: 18, type: 1,"
                    + " body: JSON.stringify({text: '欢迎光临', fontSize: 12, fontName: '', bold: false, cipherType: 0})}, '4');"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'sendMessage', {chatID: " + PEER + ", category: 1, channel: 1011,"
                    + " peerUid: 0, peerAppId: 18, type: 1, body: JSON.stringify({text: '缺字段'})}, '5'); }"
                    + " function callback(host, id, result, type) {"
                    + " var a = java.lang.System.getProperty('dx.answer');"
                    + " java.lang.System.setProperty('dx.answer', (a == null ? '' : a + ',') + id + ' ' + type); }");
            // String.valueOf turns a missing property into "null", which splits into one part, so
            // the wait lasts until both answers are in.
            AppStart.idleUntil(() -> String.valueOf(System.getProperty("dx.answer")).split(",").length == 2);
            // a body short of a key the text needs is refused, the whole one goes to the peer
            assertEquals("4 success_complete,5 fail", System.getProperty("dx.answer"));
            assertEquals("欢迎光临", body(peer.next(ProtoIMIds.URI_IM_SEND_MSG)));
        }
    }

    @Test
    public void aPicassoPageSignsOutAndBackInAndHearsTheConnection() throws Exception {
        signIn();
        // the page listens to the connection and signs out; later it signs in again
        openPage("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'DXSDK', 'onConnectStatusChanged', {}, '6');"
                + " nativeBridge(__pcs_host_id, 'DXSDK', 'logOff', {}, '7'); }"
                + " function signInAgain() {"
                + " nativeBridge(__pcs_host_id, 'DXSDK', 'login', {passport: '5001', password: 'token-im'}, '8'); }"
                + " function leave() { nativeBridge(__pcs_host_id, 'DXSDK', 'removeFromIMObservers', {}, '9'); }"
                + " function callback(host, id, result, type) { if (id != '6') return;"
                + " var s = result.info.connectStatus;"
                + " if (s == 7) java.lang.System.setProperty('dx.answer', 'signed out');"
                + " if (s == 1) java.lang.System.setProperty('dx.answer', 'signed in ' + result.info.uid); }");
        assertEquals("signed out", answer());
        AppStart.idleUntil(() -> loginSDK.getStatus() == LoginSDK.STATUS_LOGOFF && !im.onlineUids().contains(ME));
        System.clearProperty("dx.answer");
        // dispatchEvent runs the named script function on the page's host.
        pageFragment.vcHost.dispatchEvent("signInAgain");
        assertEquals("signed in " + ME, answer());
        AppStart.idleUntil(() -> loginSDK.getStatus() == LoginSDK.STATUS_LOGINED && im.onlineUids().contains(ME));
        // the page stops listening: the IM core keeps none of its listeners
        final List<?> listeners = (List<?>) connectionListeners().get(IMClient.getInstance());
        final int before = listeners.size();
        pageFragment.vcHost.dispatchEvent("leave");
        // removeFromIMObservers must take away exactly one connection listener.
        AppStart.idleUntil(() -> listeners.size() == before - 1);
    }

    @Test
    public void aPicassoPageReadsAChatAndTheServerHearsIt() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "在吗");
            AppStart.idleUntil(() -> chat() != null && chat().unread == 1);
            // readSessionSync is called with id 9; it must clear the local count and send a read
            // item to the server.
            openPage("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'readSessionSync', {chatID: " + PEER + ", category: 1,"
                    + " channel: 1011, peerUid: 0, peerAppId: 18}, '9'); }"
                    + " function callback(host, id, result, type) { java.lang.System.setProperty('dx.answer', id + ' ' + type); }");
            assertEquals("9 success_complete", answer());
            AppStart.idleUntil(() -> chat().unread == 0 && syncReadOf(PEER) != null);
        }
    }

    @Test
    public void aPicassoPageDeletesAChatFromTheList() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "再见");
            // Before the page runs, the chat row exists and channel 1011 has one session.
            AppStart.idleUntil(() -> chat() != null && IMClient.getInstance().getSessions((short) 1011).size() == 1);
            openPage("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'deleteLocalChat', {chatID: " + PEER + ", category: 1,"
                    + " channel: 1011, peerUid: 0, peerAppId: 18, deleteMessage: false}, '10'); }"
                    + " function callback(host, id, result, type) { java.lang.System.setProperty('dx.answer', id + ' ' + type); }");
            // With deleteMessage false, the chat row and the session go while the message stays.
            assertEquals("10 success_complete", answer());
            assertNull(chat());
            assertTrue(IMClient.getInstance().getSessions((short) 1011).isEmpty());
            // the chat's messages stay
            assertEquals(1, history().size());
        }
    }

    @Test
    public void aPicassoPageReadsAChatsMessagesKeptHereAndOnTheServer() throws Exception {
        // Before signIn, the merchant's other device takes the old message and acknowledges it, so
        // the merchant's sign-in pull does not bring it here.
        try (Peer peer = new Peer(im, PEER, "peer-pass"); Peer otherDevice = new Peer(im, ME, "token-im")) {
            peer.send(PEER, ME, "旧消息");
            otherDevice.ack(otherDevice.next(ProtoIMIds.URI_IM_SEND_MSG).getMsgId());
            AppStart.idleUntil(() -> im.delivered(im.messages().get(0).msgId, ME));
        }
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "新消息");
            AppStart.idleUntil(() -> history().size() == 1);
            // kept here: only the new one; the server also has the one another device took
            String chat = "chatID: " + PEER + ", category: 1, channel: 1011, peerUid: 0, peerAppId: 18";
            // Id 11 reads local messages from stamp 0, and id 12 asks the server from message id
            // 0. Each callback joins the body texts with "|" and appends "id texts" to dx.answer,
            // separated by commas.
            openPage("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'getLocalMessagesByTimeStamp', {" + chat + ", ts: 0, limit: 10}, '11');"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'getServerMessagesByMsgId', {" + chat + ", msgId: 0, limit: 10}, '12'); }"
                    + " function callback(host, id, result, type) { var m = result.info ? result.info.messages : [], t = [];"
                    + " for (var i = 0; i < m.length; i++) t.push(m[i].body.text);"
                    + " var a = java.lang.System.getProperty('dx.answer');"
                    + " java.lang.System.setProperty('dx.answer', (a == null ? '' : a + ',') + id + ' ' + t.join('|')); }");
            AppStart.idleUntil(() -> String.valueOf(System.getProperty("dx.answer")).split(",").length == 2);
            // The test expects the local answer first, holding only the new message.
            assertEquals("11 新消息", System.getProperty("dx.answer").split(",")[0]);
            String server = System.getProperty("dx.answer").split(",")[1];
            // The server's answer must start with its id and hold the old message; the assertion
            // message shows the whole answer on failure.
            assertTrue(server, server.startsWith("12 ") && server.contains("旧消息"));
        }
    }

    @Test
    public void aPicassoPageGetsAUsersCardFromTheServersDirectory() throws Exception {
        // The server's directory gives PEER a name and an avatar URL.
        im.setCard(PEER, "王老板", "https://img.example/wang.png");
        signIn();
        openPage("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'DXSDK', 'getAccountInfo', {chatID: " + PEER + ", category: 1, channel: 1011}, '13'); }"
                + " function callback(host, id, result, type) { var c = result || {};"
                + " java.lang.System.setProperty('dx.answer', id + ' ' + type + ' ' + c.accountID + ' ' + c.name + ' ' + c.avatarURL); }");
        // The callback uses result || {} so that a missing result prints undefined fields instead
        // of failing in the script.
        assertEquals("13 success_complete " + PEER + " 王老板 https://img.example/wang.png", answer());
    }

    @Test
    public void aUsersCardWhosePassportHasNoAtSignIsKept() throws Exception {
        signIn();
        // A card whose passport has no at sign, for the user PEER.
        com.sankuai.xm.uinfo.UInfoSDK.UInfoItem card = new com.sankuai.xm.uinfo.UInfoSDK.UInfoItem();
        card.uid = PEER;
        card.nick = "王老板";
        card.passport = "6002";
        java.util.HashMap<Long, com.sankuai.xm.uinfo.UInfoSDK.UInfoItem> answer = new java.util.HashMap<>();
        answer.put(PEER, card);
        // the user directory's answer to a card query, as its query task hands it on
        com.sankuai.xm.uinfo.UInfoSDK directory = (com.sankuai.xm.uinfo.UInfoSDK) field("uInfoSDK").get(IMUIManager.getInstance());
        ((com.sankuai.xm.uinfo.UInfoMgr) org.robolectric.util.ReflectionHelpers.getField(directory, "mMgr")).onQueryUInfoRes(0, answer, false);
        AppStart.idleUntil(() -> directory.getUInfo(PEER) != null);
        assertEquals("王老板", directory.getUInfo(PEER).nick);
    }

    @Test
    public void aPicassoPageRemovesAChatOnTheServerAndDeletesAMessage() throws Exception {
        signIn();
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "第一条");
            AppStart.idleUntil(() -> history().size() == 1);
            peer.send(PEER, ME, "第二条");
            AppStart.idleUntil(() -> history().size() == 2 && chat() != null);
            String chat = "chatID: " + PEER + ", category: 1, channel: 1011, peerUid: 0, peerAppId: 18";
            // deleteOneMessage targets history().get(0), the newest message (the second one), with
            // a body matching its text. removeChat is defined here and dispatched later.
            openPage("function dispatchOnLoad() {"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'deleteOneMessage', {" + chat + ", type: 1, uuid: '" + history().get(0).msgUuid + "',"
                    + " body: JSON.stringify({text: '第二条', fontSize: 12, fontName: '', bold: false, cipherType: 0})}, '14'); }"
                    + " function removeChat() {"
                    + " nativeBridge(__pcs_host_id, 'DXSDK', 'deleteServerChat', {" + chat + ", deleteMessage: false}, '15'); }"
                    + " function callback(host, id, result, type) {"
                    + " var a = java.lang.System.getProperty('dx.answer');"
                    + " java.lang.System.setProperty('dx.answer', (a == null ? '' : a + ',') + id + ' ' + type); }");
            assertEquals("14 success_complete", answer());
            AppStart.idleUntil(() -> history().size() == 1);
            assertEquals("第一条", ((IMTextInfo) history().get(0).body).text);

            pageFragment.vcHost.dispatchEvent("removeChat");
            // The server must record PEER as removed for ME, and the local chat row must go.
            AppStart.idleUntil(() -> im.removedChats(ME).contains(PEER) && chat() == null);
            // the page hears of it after the server and the chat list do
            AppStart.idleUntil(() -> String.valueOf(System.getProperty("dx.answer")).split(",").length == 2);
            // The answers come in order: the delete first, then the server removal.
            assertEquals("14 success_complete,15 success_complete", System.getProperty("dx.answer"));
        }
    }

    @Test
    public void aPushTokenAPicassoPageSetsBeforeItsSignInReachesTheServer() throws Exception {
        signIn();
        // The page signs out as it loads; signInAgain sets the push token before it logs in.
        openPage("function dispatchOnLoad() { nativeBridge(__pcs_host_id, 'DXSDK', 'logOff', {}, '18'); }"
                + " function signInAgain() {"
                + " nativeBridge(__pcs_host_id, 'DXSDK', 'setPushToken', {pushToken: 'pcs-device-token'}, '19');"
                + " nativeBridge(__pcs_host_id, 'DXSDK', 'login', {passport: '5001', password: 'token-im'}, '20'); }"
                + " function callback(host, id, result, type) {}");
        AppStart.idleUntil(() -> loginSDK.getStatus() == LoginSDK.STATUS_LOGOFF && !im.onlineUids().contains(ME));
        pageFragment.vcHost.dispatchEvent("signInAgain");
        // The server must record the token the page set, not the device's own.
        AppStart.idleUntil(() -> "pcs-device-token".equals(im.pushToken(ME)));
    }

    @Test
    public void aPicassoPageHearsTheChatListChangeWhenAMessageComes() throws Exception {
        signIn();
        // Counted before the page loads, so the wait below sees the page's own listener added.
        int listening = chatListListeners();
        openPage("function dispatchOnLoad() {"
                + " nativeBridge(__pcs_host_id, 'DXSDK', 'onChatListChanged', {channel: 1011}, '16'); }"
                + " function leave() { nativeBridge(__pcs_host_id, 'DXSDK', 'removeFromIMObservers', {channel: 1011}, '17'); }"
                + " function callback(host, id, result, type) { if (id != '16') return; var c = result.info.chats[0];"
                + " java.lang.System.setProperty('dx.answer', id + ' ' + c.chatID + ' ' + c.unreadCount + ' ' + c.body.text); }");
        // the page listens once its load has run (a cold script engine takes a while)
        AppStart.idleUntil(() -> chatListListeners() == listening + 1);
        try (Peer peer = new Peer(im, PEER, "peer-pass")) {
            peer.send(PEER, ME, "到了吗");
            // The listener's callback gets the changed chat with its id, unread count and text.
            assertEquals("16 " + PEER + " 1 到了吗", answer());
        } finally {
            // The listener is removed in the finally block, so a failed assertion does not leave
            // it registered for later tests.
            pageFragment.vcHost.dispatchEvent("leave");
        }
    }

    // ---- helpers ----

    /** Runs the script as a Picasso page of the app (its host the app's page fragment); the page's activity. */
    private FragmentActivity openPage(String script) throws Exception {
        // The counter makes the name unique for each call; pageFile keeps it for closePage's cache
        // cleanup.
        String name = "pcs/dxsdk" + (++pages) + ".js";
        pageFile = name;
        // Each swapStatic call clears a singleton so the inits below build it again in this app;
        // the values returned are stored so closePage can put them back.
        savedPicasso[0] = swapStatic(PicassoClient.class, "instance", null);
        savedPicasso[1] = swapStatic(PicassoPreload.class, "sINSTANCE", null);
        savedPicasso[2] = swapStatic(PicassoPreload.class, "isInited", false);
        savedPicasso[3] = swapStatic(PicassoEnvironment.class, "environment", null);
        savedPicasso[4] = swapStatic(PicassoEnvironment.class, "globalContext", null);
        Field appContext = JsFileCache.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        // JsFileCache's appContext is kept in slot 5 and cleared the same way.
        savedPicasso[5] = appContext.get(JsFileCache.getInstance());
        appContext.set(JsFileCache.getInstance(), null);
        picassoSwapped = true;
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        // The API server answers the script download with a zip that holds the script under its
        // file name, at version 1.
        api.<PicassoAnswers>answers(PicassoAnswers.class).putZip("dxsdkpage" + pages, "1", "backstage,home", zip(name, script, "1"));
        new PicassoInit().init(app);
        new PicassoClientInit().init(app);
        Robolectric.buildActivity(android.app.Activity.class).setup().pause().stop();
        // Waits until the script is in PicassoCache and marked valid before the fragment tries to
        // load it.
        AppStart.idleUntil(() -> {
            PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(name);
            return entry != null && entry.valid;
        });
        page = Robolectric.buildActivity(FragmentActivity.class).setup();
        pageFragment = new PicassoFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("url", "key://" + name);
        pageFragment.setArguments(args);
        // commitNow attaches the fragment synchronously, so the page starts loading before this
        // method returns.
        page.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, pageFragment).commitNow();
        return page.get();
    }

    /**
     * Waits until a script callback has set dx.answer and returns its value. A value left from
     * earlier returns at once, which is why tests clear the property before waiting for a later
     * answer.
     */
    private static String answer() throws InterruptedException {
        try {
            AppStart.idleUntil(() -> System.getProperty("dx.answer") != null);
        return System.getProperty("dx.answer");
        } finally {
        }
    }

    private void closePage() throws Exception {
        System.clearProperty("dx.answer");
        // Nothing was swapped in a test that never opened a page.
        if (!picassoSwapped) {
            return;
        }
        if (page != null) {
            page.pause().stop().destroy();
            page = null;
        }
        // The test script is removed from the cache at its current version, so it does not stay
        // for later tests.
        PicassoCacheEntry entry = PicassoCache.INSTANCE.getJsFile(pageFile);
        if (entry != null) {
            PicassoCache.INSTANCE.deleteJsFileIfMatch(pageFile, entry.version);
        }
        // Puts back the values in the same slots openPage filled.
        swapStatic(PicassoClient.class, "instance", savedPicasso[0]);
        swapStatic(PicassoPreload.class, "sINSTANCE", savedPicasso[1]);
        swapStatic(PicassoPreload.class, "isInited", savedPicasso[2]);
        swapStatic(PicassoEnvironment.class, "environment", savedPicasso[3]);
        swapStatic(PicassoEnvironment.class, "globalContext", savedPicasso[4]);
        Field appContext = JsFileCache.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        appContext.set(JsFileCache.getInstance(), savedPicasso[5]);
        picassoSwapped = false;
    }


    /** The IM UI's chat list shown in the activity (the first time), laid out once it holds that many rows. */
    private static RecyclerView showChatList(FragmentActivity host, int rows) throws InterruptedException {
        // SessionListFragment is added only on the first call; later calls reuse the same list.
        if (host.findViewById(R.id.session_list) == null) {
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SessionListFragment()).commitNow();
        }
        RecyclerView list = (RecyclerView) host.findViewById(R.id.session_list);
        AppStart.idleUntil(() -> {
            // The RecyclerView creates its child rows during layout, so every poll measures it and
            // lays it out at a fixed 480 by 800 before counting.
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            return list.getChildCount() == rows;
        });
        return list;
    }

    /** The peer sends a file it put on the file server (under /xs/file/v1/NAME). */
    private static void sendFile(Peer peer, String name, int size) throws IOException {
        PIMFileInfo file = new PIMFileInfo();
        file.url = "http://" + PackageEnvFactory.getInstance().getHttpHostName() + "/xs/file/v1/" + name;
        file.id = "";
        file.name = name;
        // The format is the text after the last dot: "menu.pdf" gives "pdf".
        file.format = name.substring(name.lastIndexOf('.') + 1);
        file.size = size;
        file.token = "";
        // Type 8 carries the file body from PEER to ME.
        peer.send(PEER, ME, 8, file.marshall());
    }

    /** The chat screen with the peer, opened as the app's chat kit opens it. */
    private static ActivityController<SessionActivity> openChatWithPeer() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // openSession starts the chat screen's intent from a throwaway host, and that intent is
        // used to build SessionActivity.
        ChatKit.getInstance().openSession(host, new SessionId(PEER, 1, APP_ID, (short) 1011), null, null);
        return Robolectric.buildActivity(SessionActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    private void signIn() throws Exception {
        MerApplication app = (MerApplication) RuntimeEnvironment.getApplication();
        // The count before sign-in: the wait needs two more answers, one for the 1:1 pull and one
        // for the group pull.
        int pulls = im.offlineAnswers();
        // The account's Edper is the password setUp registered on the IM server for ME, and
        // ShopAccountId is ME itself.
        app.accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putInt("ShopAccountId", (int) ME).putString("Edper", "token-im").generate());
        // the sign-in's pull of what was kept (1:1 and group) is answered too: a message sent after it
        // comes online alone, not also in that pull
        AppStart.idleUntil(() -> loginSDK.getStatus() == LoginSDK.STATUS_LOGINED && imSDK.getMgr().getMyUid() == ME
                && im.onlineUids().contains(ME) && im.offlineAnswers() >= pulls + 2);
    }

    private static IMMessage text(long to, String text) {
        // Type 1 with an IMTextInfo body, addressed to the given chat id in APP_ID.
        IMMessage msg = IMMessage.createIMMessage(1);
        msg.chatId = to;
        msg.peerAppid = APP_ID;
        IMTextInfo body = new IMTextInfo();
        body.text = text;
        msg.body = body;
        return msg;
    }

    /**
     * Decodes the body bytes of a received PIMSendMsg as a text.
     */
    private static String body(PIMSendMsg msg) {
        PIMTextInfo text = new PIMTextInfo();
        text.unmarshall(msg.getMessage());
        return text.text;
    }

    private ArrayList<IMMessage> history() {
        ArrayList<IMMessage> list = new ArrayList<>();
        // Up to the 10 newest 1:1 messages with PEER, starting from stamp 0, newest first.
        imSDK.getMessage(APP_ID, PEER, 0, 10, list);
        return list;
    }

    /** The read receipts kept for the sent message, or null. */
    private static com.sankuai.xm.im.cache.bean.DBReceipt receipt(String msgUuid) {
        // Looks up receipt_info by msgUuid and maps the first row to a DBReceipt;
        // try-with-resources closes the cursor.
        com.sankuai.xm.base.db.DBConnection db = com.sankuai.xm.im.cache.DBProxy.getInstance().getDatabase();
        try (android.database.Cursor c = db.query("receipt_info", null, "msgUuid=?", new String[]{msgUuid}, null, null, null)) {
            return c.moveToFirst() ? com.sankuai.xm.base.tinyorm.TinyORM.getInstance()
                    .parse(com.sankuai.xm.im.cache.bean.DBReceipt.class, c) : null;
        }
    }

    /** The group messages naming the user that the IM UI keeps for the group (null: none). */
    private static List<AtMeInfo> atMe(long gid) {
        // The callback may run on another thread, so the queue carries its answer back. Both
        // outcomes add an array, so a failure still ends the wait.
        final BlockingQueue<Object[]> answer = new LinkedBlockingQueue<>();
        GroupController.getInstance().queryAtMeInfo(gid,
                new Callback2<List<AtMeInfo>>() {
                    @Override
                    public void onSuccess(List<AtMeInfo> infos) {
                        answer.add(new Object[]{infos});
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        answer.add(new Object[]{null});
                    }
                });
        try {
            // Waits up to five seconds. The method returns null when no answer came, when the
            // query failed, or when the list itself was null.
            Object[] got = answer.poll(5, TimeUnit.SECONDS);
            return got == null ? null : (List<AtMeInfo>) got[0];
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private ArrayList<IMMessage> groupHistory() {
        ArrayList<IMMessage> list = new ArrayList<>();
        // Up to the 10 newest messages of GID, newest first.
        imSDK.getGroupMessage(GID, 0, 10, list);
        return list;
    }

    private static ChatListInfo chat() {
        DBService.ChatListTable table = DBService.getInstance().getChatListTable();
        // The table is null while no user's database is open, and then the method returns null
        // instead of failing.
        return table == null ? null : table.getChatList(IMMsgHelper.getChatlistKey(PEER, 1, APP_ID));
    }

    /** The read state of the chat with uid that the app sent to the server, if it did. */
    private PIMSyncReadItem syncReadOf(long uid) {
        // Scans every frame the server received for sync-read packets, decodes their items and
        // returns the first one for the given chat id, or null.
        for (byte[] frame : im.received()) {
            // The int at offset 4 is the packet's URI, after the 4-byte length.
            if (ByteBuffer.wrap(frame).getInt(4) == ProtoIMIds.URI_IM_SYNC_READ) {
                PIMSyncRead syncRead = new PIMSyncRead();
                syncRead.unmarshall(frame);
                for (byte[] data : syncRead.getSyncReadItems()) {
                    PIMSyncReadItem item = new PIMSyncReadItem();
                    item.unmarshall(data);
                    if (item.getChatId() == uid) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** How many listen to the chat list of the app's channel (1011) in the IM core. */
    private static int chatListListeners() {
        java.util.Map<?, ?> byChannel = org.robolectric.util.ReflectionHelpers.getField(IMClient.getInstance(), "sessionListeners");
        synchronized (byChannel) {
            // The channel key is cast to short, because the map's keys are Short and a boxed int
            // 1011 would not match them.
            List<?> listeners = (List<?>) byChannel.get((short) 1011);
            return listeners == null ? 0 : listeners.size();
        }
    }

    private static Field connectionListeners() throws NoSuchFieldException {
        Field field = IMClient.class.getDeclaredField("connectionListeners");
        field.setAccessible(true);
        return field;
    }

    /**
     * Gives access to a private IMUIManager field, used to read and clear the SDK instances.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field field = IMUIManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The other user's client: signs in to the IM server, sends texts and reads what arrives. */
    public static final class Peer implements AutoCloseable {
        private final Socket socket;
        /**
         * Every frame the server sends to this connection, in arrival order. frame() searches this
         * list and never removes from it, so asking twice for one URI returns the first matching
         * frame both times.
         */
        private final List<byte[]> frames = new CopyOnWriteArrayList<>();
        /**
         * A counter that keeps each message uuid this Peer makes different, together with
         * nanoTime.
         */
        private final AtomicInteger sent = new AtomicInteger();

        public Peer(IMServer im, long uid, String password) throws Exception {
            socket = new Socket(InetAddress.getLoopbackAddress(), im.getPort());
            // Each frame starts with a 4-byte length that counts itself. The reader keeps that
            // length at offset 0 and reads the rest after it, so a length of 40 reads 36 more
            // bytes and the whole frame can be unmarshalled as it came.
            Thread reader = new Thread(() -> {
                try {
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    while (true) {
                        int len = in.readInt();
                        byte[] frame = new byte[len];
                        ByteBuffer.wrap(frame).putInt(len);
                        in.readFully(frame, 4, len - 4);
                        frames.add(frame);
                    }
                } catch (IOException closed) {
                    // the server or the test closed the connection
                }
            });
            // A daemon thread, so a reader still blocked on the socket does not keep the JVM
            // alive.
            reader.setDaemon(true);
            reader.start();
            // Logs in with the uid as the passport, and the constructor returns only after the
            // login response shows resCode 0.
            PLoginByPassport login = new PLoginByPassport();
            login.passport = Long.toString(uid);
            login.password = password;
            login.device_id = "";
            login.version = "";
            login.push_token = "";
            login.deviceData = "";
            write(login);
            PLoginByPassportRes res = new PLoginByPassportRes();
            res.unmarshall(frame(LoginUris.URI_LOGIN_BY_PASSPORT_RES));
            assertEquals(0, res.resCode);
        }

        public void send(long from, long to, String text) throws IOException {
            PIMTextInfo body = new PIMTextInfo();
            body.text = text;
            body.font_name = "";
            send(from, to, 1, body.marshall());
        }

        public void send(long from, long to, int type, byte[] body) throws IOException {
            PIMSendMsg msg = new PIMSendMsg();
            msg.setAppId(APP_ID);
            // Each uuid is new for this Peer because of the counter and nanoTime.
            msg.setMsgUuid("peer-" + sent.incrementAndGet() + "-" + System.nanoTime());
            msg.setFromUid(from);
            msg.setToUid(to);
            msg.setToAppId(APP_ID);
            msg.setFromName("peer");
            msg.setType(type);
            msg.setExtension("");
            msg.setMessage(body);
            write(msg);
        }

        void ack(long msgId) throws IOException {
            PIMAckMsgs ack = new PIMAckMsgs();
            // The ack is always sent as ME; it is used only by a Peer connected as the merchant's
            // other device.
            ack.setUid(ME);
            ack.setMsgIds(new long[]{msgId});
            write(ack);
        }

        public void sendGroup(long gid, String text) throws IOException {
            PIMTextInfo body = new PIMTextInfo();
            body.text = text;
            body.font_name = "";
            PIMSendGroupMsg msg = new PIMSendGroupMsg();
            msg.setMsgUuid("peer-group-" + sent.incrementAndGet() + "-" + System.nanoTime());
            // Group messages always come from PEER, whichever uid this Peer logged in as.
            msg.setFromUid(PEER);
            msg.setToGuid(gid);
            msg.setFromName("peer");
            msg.setGroupName("店长群");
            msg.setType(1);
            msg.setExtension("");
            msg.setMessage(body.marshall());
            write(msg);
        }

        /** The reader (from) sends its read receipt for the 1:1 message it got. */
        void receipt(long from, PIMSendMsg msg) throws IOException {
            IMServer.ReceiptMsg receipt = new IMServer.ReceiptMsg();
            receipt.msgUuid = msg.getMsgUuid();
            receipt.fromUid = from;
            // The receipt goes back to the message's sender and carries the message's uuid, id and
            // time.
            receipt.toUid = msg.getFromUid();
            receipt.msgId = msg.getMsgId();
            receipt.cts = msg.getCts();
            write(receipt);
        }

        PIMCancelMsg cancel() throws Exception {
            PIMCancelMsg msg = new PIMCancelMsg();
            msg.unmarshall(frame(ProtoIMIds.URI_IM_CANCEL_MSG));
            return msg;
        }

        PIMSendMsg next(int uri) throws Exception {
            PIMSendMsg msg = new PIMSendMsg();
            // Reads the first frame with the given URI as a PIMSendMsg.
            msg.unmarshall(frame(uri));
            return msg;
        }

        byte[] frame(int uri) throws Exception {
            byte[][] found = new byte[1][];
            // Polls through idleUntil until some kept frame has the URI, and then returns that
            // frame.
            AppStart.idleUntil(() -> {
                for (byte[] f : frames) {
                    if (ByteBuffer.wrap(f).getInt(4) == uri) {
                        found[0] = f;
                        return true;
                    }
                }
                return false;
            });
            assertNotNull(found[0]);
            return found[0];
        }

        private void write(ProtoPacket packet) throws IOException {
            // Every packet gets APP_ID before it is marshalled and written.
            packet.setAppId(APP_ID);
            socket.getOutputStream().write(packet.marshall());
            socket.getOutputStream().flush();
        }

        @Override
        public void close() throws IOException {
            // Closing the socket makes the reader's next read throw, which ends its thread.
            socket.close();
        }
    }
}
