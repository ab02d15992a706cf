package com.dianping.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.dppos.R;
import com.dianping.im.SDKManager;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.proto.PLoginByPassport;
import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.proto.im.PIMFileInfo;
import com.sankuai.xm.proto.im.PIMImageInfo;
import com.sankuai.xm.proto.im.PIMVideoInfo;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.im.PIMTextInfo;
import com.sankuai.xm.protobase.ProtoPacket;
import com.sankuai.xm.standin.IMServer;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.adapter.UITextInfo;
import com.sankuai.xm.ui.service.MessageTransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.im.IMChatTest;
import com.sankuai.xm.login.env.PackageEnvFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
 * The merchant's chat with its account manager (the first commit's chat screen over the old IM
 * stack's service, SDKManager): signed in to the IM server (the stand-in), the chat the service
 * opens shows what the manager sent and sends the merchant's reply to the manager.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantChatActivityTest {
    private static final short APP_ID = 18;
    private static final long ME = 5001L;
    private static final long MANAGER = 6002L;

    private MerchantApiServer api;
    private IMServer im;
    private ActivityController<MerchantChatActivity> screen;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        api = new MerchantApiServer().start().useAsAppMockServer();
        im = new IMServer().start().addUser("5001", "token-im", ME).addUser("6002", "manager-pass", MANAGER);
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .putString("develop_ip", "127.0.0.1").putInt("develop_port", im.getPort())
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP));
        LoginMyInfo.getInstance().setUid(0);
        // what the older app's start did: the service set up and pointed at the develop server
        SDKManager.getInstance().init(RuntimeEnvironment.getApplication());
        SDKManager.getInstance().setRunEnv(EnvType.ENV_DEVELOP);
        // the develop message box's HTTP host is the stand-in on this machine
        IMChatTest.sendDevelopHttpTo(im);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        SDKManager.getInstance().logoff();
        LoginMyInfo.getInstance().setUid(0);
        SDKManager.getInstance().setRunEnv(EnvType.ENV_RELEASE);
        MessageTransferManager.getInstance().setServiceInterface(null);
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP));
        HttpRequest.setConnectionFactory(HttpRequest.ConnectionFactory.DEFAULT);
        im.stop();
        api.stop();
    }

    @Test
    public void theChatShowsTheManagersMessageAndSendsTheMerchantsReply() throws Exception {
        try (Socket manager = signIn(MANAGER, "manager-pass")) {
            send(manager, MANAGER, ME, "您好，有什么可以帮您");
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 1);

            open("王经理(总店)");
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            UIMessage shown = (UIMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
            assertEquals(MANAGER, shown.sender);
            assertEquals("您好，有什么可以帮您", ((UITextInfo) shown.body).text);

            ((EditText) screen.get().findViewById(R.id.edit)).setText("想问下本月账单");
            screen.get().findViewById(R.id.send).performClick();
            AppStart.idleUntil(() -> im.messages().size() == 2);
            IMServer.Stored sent = im.messages().get(1);
            assertEquals(ME, sent.from);
            assertEquals(MANAGER, sent.to);
            assertEquals("想问下本月账单", text(sent.packet));
        }
    }

    @Test
    public void aMessageTheManagerSendsWhileTheChatIsOpenShowsInIt() throws Exception {
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && im.onlineUids().contains(ME));
        open("王经理(总店)");
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        int before = list.getAdapter().getCount();

        try (Socket manager = signIn(MANAGER, "manager-pass")) {
            send(manager, MANAGER, ME, "账单已发到您的邮箱");
            AppStart.idleUntil(() -> list.getAdapter().getCount() == before + 1);
            UIMessage shown = (UIMessage) list.getAdapter().getItem(before);
            assertEquals(MANAGER, shown.sender);
            assertEquals("账单已发到您的邮箱", ((UITextInfo) shown.body).text);
        }
    }

    @Test
    public void eachKindOfMessageShowsInItsOwnRowAndCloseMessagesShareOneTime() throws Exception {
        try (Socket manager = signIn(MANAGER, "manager-pass")) {
            send(manager, MANAGER, ME, "本月账单如下");
            PIMImageInfo image = new PIMImageInfo();
            image.thumbnail = "";
            image.normal = "";
            image.original = "";
            image.type = "image/jpeg";
            image.token = "";
            send(manager, MANAGER, ME, 4, image.marshall());
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 2);

            open("王经理(总店)");
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            for (int i = 0; i < 2; i++) {
                BaseChatMsgView row = (BaseChatMsgView) list.getAdapter().getView(i, null, list);
                int type = ((UIMessage) list.getAdapter().getItem(i)).msgType;
                assertTrue(type == 1 ? row instanceof ChatTextMsgView : row instanceof ChatPictureMsgView);
                // the first row shows its time; the one that came right after it shows none
                assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.stampVisibility);
            }
        }
    }

    @Test
    public void aFilesAndAVideosDownloadProgressShowInTheirRows() throws Exception {
        String host = "http://" + PackageEnvFactory.getInstance().getHttpHostName();
        try (Socket manager = signIn(MANAGER, "manager-pass")) {
            PIMFileInfo file = new PIMFileInfo();
            file.url = host + "/xs/file/v1/bill.pdf";
            file.id = "";
            file.name = "bill.pdf";
            file.format = "pdf";
            file.size = 2 * 1024 * 1024;
            file.token = "";
            send(manager, MANAGER, ME, 8, file.marshall());
            PIMVideoInfo video = new PIMVideoInfo();
            video.videoUrl = host + "/xs/file/v1/shop.mp4";
            video.screenshotUrl = host + "/xs/file/v1/shop.jpg";
            video.duration = 5;
            video.size = 4096;
            video.token = "";
            send(manager, MANAGER, ME, 3, video.marshall());
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 2);

            open("王经理(总店)");
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
            // the IM SDK tells how far each download has come; the rows on screen show it
            SDKManager.getInstance().getIMSDK().getListener().onDownloadProgress(50, file.url);
            SDKManager.getInstance().getIMSDK().getListener().onDownloadProgress(40, video.videoUrl);
            // the two came close together: either may be first
            int fileAt = list.getChildAt(0) instanceof ChatFileMsgView ? 0 : 1;
            ChatFileMsgView fileRow = (ChatFileMsgView) list.getChildAt(fileAt);
            ChatVideoMsgView videoRow = (ChatVideoMsgView) list.getChildAt(1 - fileAt);
            AppStart.idleUntil(() -> videoRow.progressBar.getProgress() == 40);
            assertEquals("1M/2M", fileRow.fileSizeText.getText().toString());
        }
    }

    /** Opens the chat with the manager as the service opens it (dpmer://chat and its extras). */
    private void open(String title) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SDKManager.getInstance().startChatActivity(host, MANAGER, APP_ID, SDKManager.PEER_CHAT, 0, title, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("dpmer://chat", intent.getDataString());
        screen = Robolectric.buildActivity(MerchantChatActivity.class, intent).setup();
    }

    /** How many messages of the chat with the manager the IM SDK keeps. */
    private static int kept() {
        java.util.ArrayList<com.sankuai.xm.im.IMMessage> list = new java.util.ArrayList<>();
        SDKManager.getInstance().getIMSDK().getMessage(APP_ID, MANAGER, 0, 10, list);
        return list.size();
    }

    private Socket signIn(long uid, String password) throws IOException {
        Socket socket = new Socket(InetAddress.getLoopbackAddress(), im.getPort());
        PLoginByPassport login = new PLoginByPassport();
        login.passport = Long.toString(uid);
        login.password = password;
        login.device_id = "";
        login.version = "";
        login.push_token = "";
        login.deviceData = "";
        write(socket, login);
        return socket;
    }

    private static void send(Socket socket, long from, long to, String text) throws IOException {
        PIMTextInfo body = new PIMTextInfo();
        body.text = text;
        body.font_name = "";
        send(socket, from, to, 1, body.marshall());
    }

    private static void send(Socket socket, long from, long to, int type, byte[] body) throws IOException {
        PIMSendMsg msg = new PIMSendMsg();
        msg.setMsgUuid("manager-" + System.nanoTime());
        msg.setFromUid(from);
        msg.setToUid(to);
        msg.setToAppId(APP_ID);
        msg.setFromName("王经理");
        msg.setType(type);
        msg.setExtension("");
        msg.setMessage(body);
        write(socket, msg);
    }

    private static void write(Socket socket, ProtoPacket packet) throws IOException {
        packet.setAppId(APP_ID);
        socket.getOutputStream().write(packet.marshall());
        socket.getOutputStream().flush();
    }

    private static String text(byte[] packet) {
        PIMSendMsg msg = new PIMSendMsg();
        msg.unmarshall(packet);
        PIMTextInfo text = new PIMTextInfo();
        text.unmarshall(msg.getMessage());
        return text.text;
    }
}
