/*
 * Drives the merchant chat screen end to end under Robolectric against a local IM server and
 * merchant API server, with an IMChatTest.Peer signed in as the account manager. setUp starts both
 * servers, points the SDK's develop environment and HTTP host at the IM server and resets per-user
 * state; tearDown undoes that and closes whatever chat the shared screen field holds. Most tests
 * sign in through SDKManager, wait with AppStart.idleUntil on SDK or server state, open a chat
 * through open() or startChatActivity, then act on views or plugin fragments and check what the
 * server stored or what the rows show. The helpers read the im field and the SDK singletons, so
 * they only work between setUp and tearDown.
 */
package com.dianping.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.im.SDKManager;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatTextMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatFileMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatVideoMsgView;
import com.sankuai.xm.proto.im.PIMCalendarInfo;
import com.sankuai.xm.proto.im.PIMFileInfo;
import com.sankuai.xm.proto.im.PIMImageInfo;
import com.sankuai.xm.proto.im.PIMVideoInfo;
import com.sankuai.xm.proto.im.PIMSendMsg;
import com.sankuai.xm.proto.im.PIMTextInfo;
import com.sankuai.xm.pub.PubMgr;
import com.sankuai.xm.pub.db.DBService;
import com.sankuai.xm.standin.IMServer;
import com.sankuai.xm.ui.adapter.UIMessage;
import com.sankuai.xm.ui.ChatFragment;
import com.sankuai.xm.ui.ChatListActivity;
import com.sankuai.xm.ui.PickRecentChatActivity;
import com.sankuai.xm.ui.adapter.ChatListAdapter;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.activity.CalendarActivity;
import com.sankuai.xm.ui.photo.ShowLargeImageActivity;
import com.sankuai.xm.ui.imagepick.ImagePickActivity;
import com.sankuai.xm.ui.sendpanel.plugins.CalendarPluginInteractFragment;
import com.sankuai.xm.ui.sendpanel.plugins.PhotoPluginInteractFragment;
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
import org.robolectric.util.ReflectionHelpers;

import com.github.kevinsawicki.http.HttpRequest;
import com.sankuai.xm.im.IMChatTest;
import com.sankuai.xm.login.env.PackageEnvFactory;

/**
 * The merchant's chat with its account manager (the first commit's chat screen over the old IM
 * stack's service, SDKManager): signed in to the IM server (the stand-in), the chat the service
 * opens shows what the manager sent and sends the merchant's reply to the manager.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantChatActivityTest {
    /**
     * App id given both to every startChatActivity call and to every history query here, so the
     * history kept() reads and the chat open() shows are the same conversation.
     */
    private static final short APP_ID = 18;
    /**
     * The merchant's uid; setUp registers it on the IM server under account name "5001", which the
     * tests sign in with, so sender, recipient, online-list and menu-click values from the server
     * are compared against it.
     */
    private static final long ME = 5001L;
    /**
     * The manager's uid, registered under account "6002"; the peer signs in as this uid and open()
     * starts a peer chat with it.
     */
    private static final long MANAGER = 6002L;

    /**
     * Merchant API server started for each test and made the app's mock server; tearDown stops it.
     */
    private MerchantApiServer api;
    /**
     * IM server that both the SDK and the peer connect to; tests read what it stored (messages,
     * files, raw frames, menu clicks, online uids) to check what the app sent.
     */
    private IMServer im;
    /**
     * Chat screen under test, set by open() or directly by a test; tearDown pauses, stops and
     * destroys it when non-null, so a test that sets it leaves its lifecycle to tearDown.
     */
    private ActivityController<MerchantChatActivity> screen;

    /**
     * Prepares a fresh sign-in target for each test. The IM server has to be running before the
     * login preferences can take im.getPort(), and SDKManager is set up and switched to develop
     * only after those preferences and the reset uid are in place.
     */
    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        api = new MerchantApiServer().start().useAsAppMockServer();
        // The third argument of each addUser is the uid the server gives that account; the
        // merchant signs in with "5001"/"token-im" and the peer with "6002"/"manager-pass".
        im = new IMServer().start().addUser("5001", "token-im", ME).addUser("6002", "manager-pass", MANAGER);
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .putString("develop_ip", "127.0.0.1").putInt("develop_port", im.getPort())
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP));
        // Uid 0 stands for no signed-in user, so a uid left by an earlier test is not read as this
        // test's sign-in.
        LoginMyInfo.getInstance().setUid(0);
        // the user-info SDK an earlier test's start made listens to that start's sign-in: this start makes its own
        ReflectionHelpers.setStaticField(com.sankuai.xm.uinfo.UInfoSDK.class, "sInstance", null);
        // what the older app's start did: the service set up and pointed at the develop server
        SDKManager.getInstance().init(RuntimeEnvironment.getApplication());
        // tearDown switches the run environment back to release.
        SDKManager.getInstance().setRunEnv(EnvType.ENV_DEVELOP);
        // the develop message box's HTTP host is the stand-in on this machine
        IMChatTest.sendDevelopHttpTo(im);
    }

    /**
     * Undoes setUp and whatever a test left open: the screen is closed first, then the SDK signs
     * off, the uid, run environment, service interface and develop login keys are reset,
     * HttpRequest gets its default connection factory back, and both servers stop last.
     */
    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            // Runs the screen through the rest of its lifecycle; tests that build other activities
            // (chat list, picker, player) close those themselves.
            screen.pause().stop().destroy();
        }
        SDKManager.getInstance().logoff();
        LoginMyInfo.getInstance().setUid(0);
        SDKManager.getInstance().setRunEnv(EnvType.ENV_RELEASE);
        // Drops the service interface MessageTransferManager holds, so the next test does not
        // start with it.
        MessageTransferManager.getInstance().setServiceInterface(null);
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP));
        // Restores HttpRequest's default connection factory, so no factory set for the develop
        // host carries into the next test.
        HttpRequest.setConnectionFactory(HttpRequest.ConnectionFactory.DEFAULT);
        im.stop();
        api.stop();
    }

    /**
     * The manager's message is sent before the merchant signs in, so it reaches the merchant
     * through the sign-in's pull of kept messages; waiting for kept() == 1 makes sure the SDK has
     * stored it before the chat opens and reads its history.
     */
    @Test
    public void theChatShowsTheManagersMessageAndSendsTheMerchantsReply() throws Exception {
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            manager.send(MANAGER, ME, "您好，有什么可以帮您");
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 1);

            open("王经理(总店)");
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            // The newest row is the adapter's last item; with one kept message it is also the only
            // one.
            UIMessage shown = (UIMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
            assertEquals(MANAGER, shown.sender);
            assertEquals("您好，有什么可以帮您", ((UITextInfo) shown.body).text);

            ((EditText) screen.get().findViewById(R.id.edit)).setText("想问下本月账单");
            screen.get().findViewById(R.id.send).performClick();
            // The server then holds two messages, the manager's first and the reply second, which
            // is why index 1 is read.
            AppStart.idleUntil(() -> im.messages().size() == 2);
            IMServer.Stored sent = im.messages().get(1);
            assertEquals(ME, sent.from);
            assertEquals(MANAGER, sent.to);
            // text() decodes the stored packet as a peer send and then its text body, so this
            // checks the reply as the server received it.
            assertEquals("想问下本月账单", text(sent.packet));
        }
    }

    /**
     * The merchant account set here has a shop account id equal to ME and the same IM token, which
     * the sign-in from the dialog goes by; the finally block logs that account out so later tests
     * start without it.
     */
    @Test
    public void aMerchantKickedOffInTheChatSignsInAgainFromItsDialogAndChatsOn() throws Exception {
        DPApplication.instance().accountService().update(new DPObject("MerchantAccount").edit()
                .putInt("ShopId", 1001).putInt("ShopAccountId", (int) ME).putString("Edper", "token-im").generate());
        try {
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> signedIn());
            open("王经理(总店)");

            // someone else takes the account: the chat says so and asks whether to sign in again
            im.kickOff(ME, 1);
            // Waits for the fragment tagged "dialog" and for its view as well, since its buttons
            // can only be read and clicked once that view exists.
            AppStart.idleUntil(() -> screen.get().getSupportFragmentManager().findFragmentByTag("dialog") != null
                    && screen.get().getSupportFragmentManager().findFragmentByTag("dialog").getView() != null);
            // The title is the bare name followed by the kick-off suffix; after signing in again
            // it is the bare name alone, which the later wait checks.
            assertEquals("王经理重复登录", screen.get().getTitleBar().getTitle().toString());
            View dialog = screen.get().getSupportFragmentManager().findFragmentByTag("dialog").getView();
            assertEquals("重新上线", ((TextView) dialog.findViewById(R.id.button_positive)).getText().toString());
            dialog.findViewById(R.id.button_positive).performClick();

            // signed in again with the shop account: the title loses the suffix and a reply reaches the manager
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && im.onlineUids().contains(ME)
                    && "王经理".equals(screen.get().getTitleBar().getTitle().toString()));
            ((EditText) screen.get().findViewById(R.id.edit)).setText("我重新上线了");
            screen.get().findViewById(R.id.send).performClick();
            // The peer sent nothing in this test, so the reply is the server's first and only
            // message.
            AppStart.idleUntil(() -> im.messages().size() == 1);
            assertEquals("我重新上线了", text(im.messages().get(0).packet));
        } finally {
            DPApplication.instance().accountService().logout();
        }
    }

    @Test
    public void aMessageTheManagerSendsWhileTheChatIsOpenShowsInIt() throws Exception {
        // Unlike the first test, the manager sends only after the chat is open, so the message
        // arrives live and is appended after the rows already shown.
        SDKManager.getInstance().login("5001", "token-im");
        // the sign-in's pull of what was kept is answered first: the message below comes online alone
        AppStart.idleUntil(() -> signedIn() && im.offlineAnswers() >= 2);
        open("王经理(总店)");
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        // Counted before the send, so the new row is found at index before however many rows the
        // chat already had.
        int before = list.getAdapter().getCount();

        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            manager.send(MANAGER, ME, "账单已发到您的邮箱");
            AppStart.idleUntil(() -> list.getAdapter().getCount() == before + 1);
            UIMessage shown = (UIMessage) list.getAdapter().getItem(before);
            assertEquals(MANAGER, shown.sender);
            assertEquals("账单已发到您的邮箱", ((UITextInfo) shown.body).text);
        }
    }

    /**
     * A text and a picture are sent back to back before sign-in, so both come in the pull close
     * together in time; the loop checks each row's view class against its message type and that
     * only the first row shows a time stamp.
     */
    @Test
    public void eachKindOfMessageShowsInItsOwnRowAndCloseMessagesShareOneTime() throws Exception {
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            manager.send(MANAGER, ME, "本月账单如下");
            // Type 4 with a picture body is how this file sends pictures; rows of type 1 are
            // texts, as the check in the loop expects.
            manager.send(MANAGER, ME, 4, picture().marshall());
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 2);

            open("王经理(总店)");
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
            for (int i = 0; i < 2; i++) {
                // getView with no recycled view builds a fresh row for position i, so this check
                // does not depend on the list having been laid out.
                BaseChatMsgView row = (BaseChatMsgView) list.getAdapter().getView(i, null, list);
                int type = ((UIMessage) list.getAdapter().getItem(i)).msgType;
                // Any type other than 1 must be the picture row here, since only a text and a
                // picture were sent.
                assertTrue(type == 1 ? row instanceof ChatTextMsgView : row instanceof ChatPictureMsgView);
                // the first row shows its time; the one that came right after it shows none
                assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.stampVisibility);
            }
        }
    }

    /**
     * Both URLs use the develop HTTP host; the wait below also needs two laid-out children,
     * because the progress calls are checked on the rows on screen.
     */
    @Test
    public void aFilesAndAVideosDownloadProgressShowInTheirRows() throws Exception {
        String host = "http://" + PackageEnvFactory.getInstance().getHttpHostName();
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            PIMFileInfo file = new PIMFileInfo();
            file.url = host + "/xs/file/v1/bill.pdf";
            file.id = "";
            file.name = "bill.pdf";
            file.format = "pdf";
            // 2 MiB, so the 50 percent reported below comes to 1 MiB and the row reads "1M/2M".
            file.size = 2 * 1024 * 1024;
            file.token = "";
            manager.send(MANAGER, ME, 8, file.marshall());
            PIMVideoInfo video = new PIMVideoInfo();
            video.videoUrl = host + "/xs/file/v1/shop.mp4";
            video.screenshotUrl = host + "/xs/file/v1/shop.jpg";
            video.duration = 5;
            video.size = 4096;
            video.token = "";
            // Type 3 with a video body.
            manager.send(MANAGER, ME, 3, video.marshall());
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 2);

            open("王经理(总店)");
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
            // the IM SDK tells how far each download has come; the rows on screen show it
            SDKManager.getInstance().getIMSDK().getListener().onDownloadProgress(50, file.url);
            // Progress is reported by URL, so 50 for the file and 40 for the video go to different
            // rows.
            SDKManager.getInstance().getIMSDK().getListener().onDownloadProgress(40, video.videoUrl);
            // the two came close together: either may be first
            int fileAt = list.getChildAt(0) instanceof ChatFileMsgView ? 0 : 1;
            // fileAt is 0 when the first child is the file row and 1 otherwise; the video row is
            // then at 1 - fileAt.
            ChatFileMsgView fileRow = (ChatFileMsgView) list.getChildAt(fileAt);
            ChatVideoMsgView videoRow = (ChatVideoMsgView) list.getChildAt(1 - fileAt);
            // The video bar is polled since it may update after the listener call returns; the
            // file row's size text is then read once.
            AppStart.idleUntil(() -> videoRow.progressBar.getProgress() == 40);
            assertEquals("1M/2M", fileRow.fileSizeText.getText().toString());
        }
    }

    /**
     * Picture, text and picture come in the sign-in pull; tapping the later picture must open the
     * large-picture pager on that message, the second of the chat's two pictures.
     */
    @Test
    public void aPictureTappedInTheChatOpensThePicturePagerAtIt() throws Exception {
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            manager.send(MANAGER, ME, 4, picture().marshall());
            manager.send(MANAGER, ME, "门头照片如上");
            manager.send(MANAGER, ME, 4, picture().marshall());
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 3);

            open("王经理(总店)");
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 && list.getChildCount() == 3);
            // the later picture (the three came close together: any may be first); the row fragments find the
            // chat's fragment (R.id.list) as the session they show
            int last = list.getChildAt(2) instanceof ChatPictureMsgView ? 2 : 1;
            ((ChatPictureMsgView) list.getChildAt(last)).contentView.performClick();
            // last is 2 when the third child is a picture; otherwise the text came last and the
            // later picture is at 1.
            Intent pager = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(ShowLargeImageActivity.class.getName(), pager.getComponent().getClassName());
            // The pager is told which message to open through its uuid extra, which must match the
            // tapped row's message.
            assertEquals(((UIMessage) list.getAdapter().getItem(last)).msgUuid, pager.getStringExtra("uuid"));

            ActivityController<ShowLargeImageActivity> shown = Robolectric.buildActivity(ShowLargeImageActivity.class, pager).create();
            // The pager counts pictures only, so the later picture shows as 2 of 2 although the
            // chat has three rows.
            assertEquals("2/2", ((TextView) shown.get().findViewById(R.id.large_pic_num)).getText().toString());
            shown.destroy();
        }
    }

    /**
     * The calendar plugin asks CalendarActivity for an event; its result is fed back by hand, and
     * the server must receive a type 5 message to the manager whose calendar body carries that
     * title and end time.
     */
    @Test
    public void anEventTheMerchantFillsInThroughTheCalendarPluginGoesToTheManager() throws Exception {
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        open("王经理(总店)");

        CalendarPluginInteractFragment calendar = find(screen.get().getSupportFragmentManager(), CalendarPluginInteractFragment.class);
        calendar.onPluginClick();
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(CalendarActivity.class.getName(), asked.getComponent().getClassName());
        // The end is 3,600,000 ms (one hour) after the start; only the title and the end are
        // checked against what was sent.
        shadowOf(screen.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().putExtra("dtstart", 1700000000000L)
                .putExtra("dtend", 1700003600000L).putExtra("title", "月度对账").putExtra("location", "总店")
                .putExtra("remind", "15"));

        // the plugin hands the event to the chat's fragment, which sends it as the chat's row
        AppStart.idleUntil(() -> im.messages().size() == 1);
        // Decoded as a peer send first, then its body as calendar info.
        PIMSendMsg sent = new PIMSendMsg();
        sent.unmarshall(im.messages().get(0).packet);
        assertEquals(MANAGER, sent.getToUid());
        assertEquals(5, sent.getType());
        PIMCalendarInfo event = new PIMCalendarInfo();
        event.unmarshall(sent.getMessage());
        assertEquals("月度对账", event.summary);
        assertEquals(1700003600000L, event.dtend);
    }

    /**
     * A 64x48 PNG in the app's files folder is the picked picture; the plugin first asks for
     * permission, then opens ImagePickActivity, whose result lists the picture's file Uri under
     * EXTRA_STREAM, and a type 4 message must arrive whose normal-size URL names a file the server
     * holds.
     */
    @Test
    public void aPicturePickedThroughThePhotoPluginGoesUpAndReachesTheManager() throws Exception {
        java.io.File picture = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "shop.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picture);
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        open("王经理(总店)");

        // the plugin asks for the album; the user lets it
        PhotoPluginInteractFragment photo = find(screen.get().getSupportFragmentManager(), PhotoPluginInteractFragment.class);
        photo.onPluginClick();
        // The permission request shows up as an activity started for a result with the
        // request-permissions action, so it is taken off the queue before the picker's intent can
        // be read.
        assertEquals(android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(screen.get()).getNextStartedActivityForResult().intent.getAction());
        // Request code 104 with the plugin's own permission list, all granted, lets the plugin go
        // on to the picker.
        photo.onRequestPermissionsResult(104, PhotoPluginInteractFragment.PERMISSIONS,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickActivity.class.getName(), asked.getComponent().getClassName());
        java.util.ArrayList<android.net.Uri> picked = new java.util.ArrayList<>();
        picked.add(android.net.Uri.fromFile(picture));
        shadowOf(screen.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(Intent.EXTRA_STREAM, picked));

        AppStart.idleUntil(() -> im.messages().size() == 1);
        PIMSendMsg sent = new PIMSendMsg();
        sent.unmarshall(im.messages().get(0).packet);
        assertEquals(4, sent.getType());
        PIMImageInfo image = new PIMImageInfo();
        image.unmarshall(sent.getMessage());
        // im.file is asked with the URL's path; a non-null result means the upload reached the
        // server.
        assertNotNull(im.file(new java.net.URL(image.normal).getPath()));
    }

    /**
     * Sets up a device with a camera feature and an app answering ACTION_IMAGE_CAPTURE, then runs
     * the camera plugin through its permission request, the capture intent and a result with no
     * data; the photo must reach the server as a type 4 message.
     */
    @Test
    public void aPhotoTakenThroughTheCameraPluginGoesUpAndReachesTheManager() throws Exception {
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        open("王经理(总店)");
        // the phone has a camera and a camera app, and its app folders lie on its shared storage
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(java.nio.file.Paths.get(RuntimeEnvironment.getApplication()
                .getExternalFilesDir(null).getPath().replaceFirst("/Android/data/.*", "")));
        // The storage root set above is the external files dir's path cut at "/Android/data/",
        // e.g. /root/Android/data/pkg/files becomes /root, so the app's folders lie under it.
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        android.content.pm.ResolveInfo cameraApp = new android.content.pm.ResolveInfo();
        cameraApp.activityInfo = new android.content.pm.ActivityInfo();
        cameraApp.activityInfo.packageName = "com.example.camera";
        cameraApp.activityInfo.name = "com.example.camera.Capture";
        shadowOf(pm).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);

        com.sankuai.xm.ui.sendpanel.plugins.CameraPluginInteractFragment camera = find(screen.get().getSupportFragmentManager(),
                com.sankuai.xm.ui.sendpanel.plugins.CameraPluginInteractFragment.class);
        camera.onPluginClick();
        // Drops the permission request the first click starts; the capture intent only comes after
        // the grant below.
        shadowOf(screen.get()).getNextStartedActivityForResult();
        // Request code 101 with both permissions of the plugin's list granted.
        camera.onRequestPermissionsResult(101, com.sankuai.xm.ui.sendpanel.plugins.CameraPluginInteractFragment.PERMISSIONS_N,
                new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED, android.content.pm.PackageManager.PERMISSION_GRANTED});
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // the camera app writes the photo where the chat told it to
        android.net.Uri out = asked.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // Writes a 64x48 JPEG through the content resolver to the Uri the chat put in
        // EXTRA_OUTPUT; the result below carries null data, so the chat can only find the photo at
        // that Uri.
        try (java.io.OutputStream photo = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(out)) {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", photo);
        }
        shadowOf(screen.get()).receiveResult(asked, Activity.RESULT_OK, null);

        AppStart.idleUntil(() -> im.messages().size() == 1);
        PIMSendMsg sent = new PIMSendMsg();
        sent.unmarshall(im.messages().get(0).packet);
        assertEquals(4, sent.getType());
    }

    /**
     * Registers public account 9001 with two click menu items; its chat must show the menu switch,
     * and tapping the item keyed bill_month must reach the server as "merchant uid:account
     * uid:key", here "5001:9001:bill_month".
     */
    @Test
    public void aPublicAccountsMenuShowsInItsChatAndATappedItemReachesTheAccount() throws Exception {
        long pub = 9001L;
        im.addPubAccount(pub, "总店服务号", false).addPubMenuItem(pub, "click", "本月账单", "bill_month")
                .addPubMenuItem(pub, "click", "联系经理", "call_manager");
        SDKManager.getInstance().login("5001", "token-im");
        // the public-account side hears of the sign-in after the link turns connected: its menu
        // query names its uid and keeps the answer in the uid's database, so wait for the uid and
        // for that database (getMsgTable waits on its lock while it is being opened)
        AppStart.idleUntil(() -> signedIn());
        // A bare host activity receives the intent startChatActivity starts; the chat screen is
        // then built from that intent.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SDKManager.getInstance().startChatActivity(host, pub, APP_ID, SDKManager.PUB_CHAT_PUBLIC, 0, "总店服务号", 0);
        // the service asks the server for the account's menu as it opens the chat
        AppStart.idleUntil(() -> MessageTransferManager.getInstance().getPubMenus() != null);
        screen = Robolectric.buildActivity(MerchantChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();

        // the menu's switch shows under the input, and opens it
        View switcher = screen.get().findViewById(R.id.text_to_menu_switcher);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        switcher.performClick();
        // menuItem climbs from the item's title to the view tagged with an Integer, which is the
        // view that takes the click.
        menuItem(screen.get().findViewById(R.id.operation_panel), "本月账单").performClick();

        AppStart.idleUntil(() -> im.menuClicks().size() == 1);
        assertEquals(ME + ":" + pub + ":bill_month", im.menuClicks().get(0));
    }

    /**
     * The first send goes to uid 6003, not yet registered, so the server stores nothing and the
     * row shows its failed mark; once the account exists, tapping that mark sends the same text
     * again, now the server's first message to 6003.
     */
    @Test
    public void aTextTheServerRefusedGoesAgainFromItsRowOnceTheServerTakesIt() throws Exception {
        long newcomer = 6003L;
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SDKManager.getInstance().startChatActivity(host, newcomer, APP_ID, SDKManager.PEER_CHAT, 0, "新同事", 0);
        screen = Robolectric.buildActivity(MerchantChatActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        ((EditText) screen.get().findViewById(R.id.edit)).setText("欢迎加入");
        screen.get().findViewById(R.id.send).performClick();

        // the server has no such account yet: the row shows the text failed
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        // Waits for both the row and its failed view, since the failure is only shown after the
        // send has been refused.
        AppStart.idleUntil(() -> list.getChildCount() == 1
                && ((BaseChatMsgView) list.getChildAt(0)).sendFailedView.getVisibility() == View.VISIBLE);
        assertTrue(im.messages().isEmpty());

        im.addUser("6003", "newcomer-pass", newcomer);
        ((BaseChatMsgView) list.getChildAt(0)).sendFailedView.performClick();
        AppStart.idleUntil(() -> im.messages().size() == 1);
        assertEquals(newcomer, im.messages().get(0).to);
        assertEquals("欢迎加入", text(im.messages().get(0).packet));
    }

    /**
     * A public-account video is stored straight in the message table with status 4 and only its
     * URLs (content_reserve2 null); resending it by uuid must return 0 and put on the wire a
     * public send request whose video URL is the stored content.
     */
    @Test
    public void aPublicAccountVideoForwardedByItsUrlAloneGoesAgain() throws Exception {
        long pub = 9001L;
        im.addPubAccount(pub, "总店服务号", false);
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        // a video forwarded to the account by its URL, with no file of its own here, that did not go out
        com.sankuai.xm.pub.data.PubMsgInfo video = new com.sankuai.xm.pub.data.PubMsgInfo();
        video.msgUuid = "uuid-video-again";
        video.msgtype = 3;
        video.pubUid = pub;
        video.content = "http://127.0.0.1/xs/file/v1/shop.mp4";
        video.content_reserve1 = "http://127.0.0.1/xs/file/v1/shop.jpg";
        video.content_reserve2 = null;
        video.msgStatus = 4;
        DBService.getInstance().getMsgTable().addMsg(video);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The account's chat is opened through the service before the resend; its intent is not
        // built into an activity here.
        SDKManager.getInstance().startChatActivity(host, pub, APP_ID, SDKManager.PUB_CHAT_PUBLIC, 0, "总店服务号", 0);

        assertEquals(0, MessageTransferManager.getInstance().resendMessage("uuid-video-again"));
        // pubVideoSent scans every frame the server received, so the wait ends as soon as the
        // request appears.
        AppStart.idleUntil(() -> pubVideoSent("uuid-video-again") != null);
        assertEquals(video.content, pubVideoSent("uuid-video-again").videoUrl);
    }

    /**
     * One picture is pulled in; a long press opens a list dialog whose first entry is the delete
     * item, and choosing it must remove the message from the SDK's history (kept() == 0) and the
     * row from the adapter.
     */
    @Test
    public void aPictureDeletedFromItsLongPressMenuLeavesTheChat() throws Exception {
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            manager.send(MANAGER, ME, 4, picture().marshall());
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 1);
            open("王经理(总店)");
            ListView list = (ListView) screen.get().findViewById(android.R.id.list);
            AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1 && list.getChildCount() == 1);

            ((ChatPictureMsgView) list.getChildAt(0)).contentView.performLongClick();
            // The long-press menu is the latest AlertDialog Robolectric tracked; its list view
            // holds the entries.
            ListView menu = ((android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getListView();
            assertEquals("删除", menu.getAdapter().getItem(0));
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);

            // the chat's service deletes it from the IM SDK's history, and the row goes
            AppStart.idleUntil(() -> kept() == 0 && list.getAdapter().getCount() == 0);
        }
    }

    /**
     * The manager's card gives the nickname the chat list should show; the two messages are sent
     * after sign-in, so they arrive live and count as unread.
     */
    @Test
    public void theChatListShowsTheManagersChatWithItsUnreadAndATapOpensIt() throws Exception {
        im.setCard(MANAGER, "王经理", "");
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            manager.send(MANAGER, ME, "新活动已上线");
            manager.send(MANAGER, ME, "请查收");
            // Awaited inside the try so both are kept before the peer signs off.
            AppStart.idleUntil(() -> kept() == 2);
        }
        ActivityController<ChatListActivity> chats = Robolectric.buildActivity(ChatListActivity.class,
                new Intent().putExtra(ChatListActivity.CHAT_TITLE, "消息")).setup();
        try {
            ListView list = (ListView) chats.get().findViewById(R.id.list_chatlist);
            // Each poll measures the list and lays it out at 480x800 so its rows are built before
            // they are counted.
            AppStart.idleUntil(() -> {
                list.measure(0, 0);
                list.layout(0, 0, 480, 800);
                return list.getChildCount() == 1;
            });
            ChatListAdapter.ViewHolder row = (ChatListAdapter.ViewHolder) list.getChildAt(0).getTag();
            // Both live messages are unread, so the badge reads "2".
            assertEquals("2", row.tvUnreadNum.getText().toString());
            // the row names the manager as the server's user directory gives it
            AppStart.idleUntil(() -> {
                list.measure(0, 0);
                list.layout(0, 0, 480, 800);
                return "王经理".equals(((ChatListAdapter.ViewHolder) list.getChildAt(0).getTag()).tvNick.getText().toString());
            });
            assertEquals("王经理", ((ChatListAdapter.ViewHolder) list.getChildAt(0).getTag()).tvNick.getText().toString());

            list.performItemClick(list.getChildAt(0), 0, 0);
            Intent chat = shadowOf(chats.get()).getNextStartedActivity();
            assertEquals("dpmer://chat", chat.getDataString());
            screen = Robolectric.buildActivity(MerchantChatActivity.class, chat).setup();
            ListView messages = (ListView) screen.get().findViewById(android.R.id.list);
            AppStart.idleUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
            assertEquals(MANAGER, ((UIMessage) messages.getAdapter().getItem(0)).sender);
        } finally {
            chats.pause().stop().destroy();
        }
    }

    /**
     * All three are sent before sign-in and awaited at the server, so they reach the merchant only
     * through the sign-in's offline pull; the chat list must then hold one chat with 3 unread,
     * which its row prints as "3".
     */
    @Test
    public void messagesThatCameWhileSignedOutCountAsUnreadInTheChatList() throws Exception {
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            manager.send(MANAGER, ME, "账单已出");
            manager.send(MANAGER, ME, "请尽快确认");
            manager.send(MANAGER, ME, "谢谢");
            AppStart.idleUntil(() -> im.messages().size() == 3);
        }
        // the merchant signs in: the three come in the offline pull
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 3
                && SDKManager.getInstance().getChatListInfos().size() == 1
                && SDKManager.getInstance().getChatListInfos().get(0).unread == 3);
        ActivityController<ChatListActivity> chats = Robolectric.buildActivity(ChatListActivity.class,
                new Intent().putExtra(ChatListActivity.CHAT_TITLE, "消息")).setup();
        try {
            ListView list = (ListView) chats.get().findViewById(R.id.list_chatlist);
            AppStart.idleUntil(() -> {
                list.measure(0, 0);
                list.layout(0, 0, 480, 800);
                return list.getChildCount() == 1;
            });
            assertEquals("3", ((ChatListAdapter.ViewHolder) list.getChildAt(0).getTag()).tvUnreadNum.getText().toString());
        } finally {
            chats.pause().stop().destroy();
        }
    }

    /**
     * The merchant gets one peer text and one group text, so kept(), which reads the peer chat
     * only, is 1 while the chat list has 2 entries; forwarding the peer text through
     * PickRecentChatActivity must make the server's third message a group send carrying that text.
     */
    @Test
    public void aTextForwardedToAGroupChatGoesToTheGroup() throws Exception {
        long gid = 90001L;
        im.addGroup(gid, MANAGER, ME);
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            manager.send(MANAGER, ME, "周末满减活动");
            manager.sendGroup(gid, "大家好");
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 1
                    && SDKManager.getInstance().getChatListInfos().size() == 2);
        }
        open("王经理(总店)");
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // forwordMessage is called on the chat's fragment directly, found by exact class among the
        // screen's fragments.
        find(screen.get().getSupportFragmentManager(), ChatFragment.class).forwordMessage((UIMessage) list.getAdapter().getItem(0));
        Intent pick = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(PickRecentChatActivity.class.getName(), pick.getComponent().getClassName());

        // the merchant picks the group among the recent chats and confirms
        ActivityController<PickRecentChatActivity> picker = Robolectric.buildActivity(PickRecentChatActivity.class, pick).setup();
        ListView recent = (ListView) picker.get().findViewById(R.id.list_pick_recent_chat);
        AppStart.idleUntil(() -> {
            recent.measure(0, 0);
            recent.layout(0, 0, 480, 800);
            return recent.getChildCount() == 2;
        });
        // Each recent row's nick view is tagged with its chat info; group is 0 when the first
        // row's chat id is the group's, else 1.
        int group = ((UIChatlistInfo) ((TextView) recent.getChildAt(0).findViewById(R.id.tv_recent_chat_item_nick)).getTag()).chatId == gid ? 0 : 1;
        recent.performItemClick(recent.getChildAt(group), group, 0);
        picker.get().findViewById(R.id.btn_pick_recent_chat_confirm).performClick();
        // The picker's result intent is handed to the chat as the result of its own request, as
        // the system does once the picker finishes.
        shadowOf(screen.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker.get()).getResultIntent());
        picker.destroy();

        AppStart.idleUntil(() -> im.messages().size() == 3);
        IMServer.Stored forwarded = im.messages().get(2);
        assertTrue(forwarded.group);
        assertEquals(gid, forwarded.to);
        com.sankuai.xm.proto.im.PIMSendGroupMsg sent = new com.sankuai.xm.proto.im.PIMSendGroupMsg();
        // Group sends decode as PIMSendGroupMsg, not PIMSendMsg, so text() cannot be used here.
        sent.unmarshall(forwarded.packet);
        PIMTextInfo text = new PIMTextInfo();
        text.unmarshall(sent.getMessage());
        assertEquals("周末满减活动", text.text);
    }

    /**
     * A 640-byte file is put on the server at the voice URL's path before the type 2 voice is
     * sent, so the row's download has something to fetch.
     */
    @Test
    public void aVoiceMessageTheManagerSentIsFetchedAndATapPlaysIt() throws Exception {
        String url = "http://" + PackageEnvFactory.getInstance().getHttpHostName() + "/xs/file/v1/greeting.amr";
        im.uploadFile("/xs/file/v1/greeting.amr", new byte[640]);
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            com.sankuai.xm.proto.im.PIMAudioInfo voice = new com.sankuai.xm.proto.im.PIMAudioInfo();
            voice.url = url;
            voice.token = "";
            voice.duration = 3;
            manager.send(MANAGER, ME, 2, voice.marshall());
            // the voice waits at the server for the merchant, who then signs in
            AppStart.idleUntil(() -> im.messages().size() == 1);
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 1);
        }
        open("王经理(总店)");
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView row = (com.sankuai.xm.chatkit.msg.view.ChatVoiceMsgView) list.getChildAt(0);

        // the voice is fetched from the file server to the message's file; a tap then plays it until the player ends
        java.io.File file = new java.io.File(((com.sankuai.xm.im.message.bean.VoiceMessage)
                ((com.sankuai.xm.ui.adapter.MessageListAdapter.VoiceViewHolder) row.getTag()).message).getLocalPath());
        // A length of 640 means the whole file has come down.
        AppStart.idleUntil(() -> file.length() == 640);
        // Registers the downloaded path with ShadowMediaPlayer as 1000 ms long with no preparation
        // delay, so playback can both start and finish.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(file.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        row.contentView.performClick();
        // Idling the main looper once runs the tap's posted work, so playing is true right after;
        // the next wait lets the 1000 ms run out.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(row.playing);
        AppStart.idleUntil(() -> !row.playing);
    }

    /**
     * The video file is uploaded at the message's URL path; the row downloads it into
     * DownloadManager's folder for type 3 under its file name, and the tap must start
     * PlayVideoActivity with that file's absolute path.
     */
    @Test
    public void aVideoTheManagerSentIsFetchedAndATapPlaysItFullScreen() throws Exception {
        String host = "http://" + PackageEnvFactory.getInstance().getHttpHostName();
        im.uploadFile("/xs/file/v1/visit.mp4", new byte[2048]);
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            PIMVideoInfo video = new PIMVideoInfo();
            video.videoUrl = host + "/xs/file/v1/visit.mp4";
            video.screenshotUrl = host + "/xs/file/v1/visit.jpg";
            video.duration = 5;
            video.size = 2048;
            video.token = "";
            manager.send(MANAGER, ME, 3, video.marshall());
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && kept() == 1);
        }
        open("王经理(总店)");
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);

        // the row fetches the video; a tap opens the player on the fetched file
        java.io.File file = new java.io.File(com.sankuai.xm.im.DownloadManager.getInstance().getDir(3), "visit.mp4");
        AppStart.idleUntil(() -> file.length() == 2048);
        ((ChatVideoMsgView) list.getChildAt(0)).contentView.performClick();
        Intent play = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(com.sankuai.xm.ui.PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), play.getStringExtra(com.sankuai.xm.ui.PlayVideoActivity.INTENT_VIDEO_PATH));
        ActivityController<com.sankuai.xm.ui.PlayVideoActivity> player = Robolectric.buildActivity(com.sankuai.xm.ui.PlayVideoActivity.class, play).setup();
        // The player built on the fetched file stays open, i.e. it did not finish itself during
        // setup.
        assertTrue(!player.get().isFinishing());
        player.pause().stop().destroy();
    }

    /**
     * Needs no sign-in: the player is opened on an empty temp file, and the ringer mode is checked
     * while it runs and after it is destroyed.
     */
    @Test
    public void leavingTheVideoPlayerGivesThePhoneBackItsVibrateMode() throws Exception {
        java.io.File video = java.io.File.createTempFile("visit", ".mp4");
        ActivityController<com.sankuai.xm.ui.PlayVideoActivity> player = Robolectric.buildActivity(com.sankuai.xm.ui.PlayVideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.sankuai.xm.ui.PlayVideoActivity.class)
                        .putExtra(com.sankuai.xm.ui.PlayVideoActivity.INTENT_VIDEO_PATH, video.getPath()));
        AudioManager audio = (AudioManager) player.get().getSystemService(android.content.Context.AUDIO_SERVICE);
        // Set before setup, so the player starts with the phone in vibrate mode.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        player.setup();
        // the video plays with sound, and the phone vibrates again once the player is left
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        player.pause().stop().destroy();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        video.delete();
    }

    /**
     * 35 texts are sent one at a time, each awaited at the server so they are stored in order, and
     * the SDK must hold all 35 before the chat opens.
     */
    @Test
    public void pullingTheChatDownShowsTheOlderMessagesPastTheFirstPage() throws Exception {
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        try (IMChatTest.Peer manager = new IMChatTest.Peer(im, MANAGER, "manager-pass")) {
            for (int i = 1; i <= 35; i++) {
                final int n = i;
                manager.send(MANAGER, ME, "第" + i + "条");
                AppStart.idleUntil(() -> im.messages().size() == n);
            }
            AppStart.idleUntil(() -> {
                java.util.ArrayList<com.sankuai.xm.im.IMMessage> all = new java.util.ArrayList<>();
                // Queried with a limit of 50 so the count can reach 35; kept() reads at most 10.
                SDKManager.getInstance().getIMSDK().getMessage(APP_ID, MANAGER, 0, 50, all);
                return all.size() == 35;
            });
        }
        open("王经理(总店)");
        ListView list = (ListView) screen.get().findViewById(android.R.id.list);
        // the chat opens on its newest page (30 of them)
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 30);
        // A page of 30 out of 35 starts at message 35 - 30 + 1 = 6.
        assertEquals("第6条", ((UITextInfo) ((UIMessage) list.getAdapter().getItem(0)).body).text);

        // a pull down from the top of the list loads the older ones above them
        View pull = screen.get().findViewById(R.id.xmui_pulllist_chat);
        // Selecting position 0 and laying the pull view out at exactly 480x800 keeps the list's
        // top row on screen, where a pull down is taken.
        list.setSelection(0);
        AppStart.idleUntil(() -> {
            pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            pull.layout(0, 0, 480, 800);
            return list.getFirstVisiblePosition() == 0 && list.getChildCount() > 0;
        });
        long t = android.os.SystemClock.uptimeMillis();
        // A drag from y 10 through 400 to a release at 600, about 590 pixels straight down.
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 100, 400, 0));
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 100, 600, 0));
        AppStart.idleUntil(() -> list.getAdapter().getCount() == 35);
        // All 35 now show, and the oldest, message 1, is the first row.
        assertEquals("第1条", ((UITextInfo) ((UIMessage) list.getAdapter().getItem(0)).body).text);
    }

    /**
     * A small UTF-8 text file is the document; a picker activity is registered for
     * ACTION_OPEN_DOCUMENT with the openable and default categories and any type, so the plugin's
     * request has somewhere to go.
     */
    @Test
    public void aFilePickedThroughTheFilePluginGoesUpAndReachesTheManager() throws Exception {
        java.io.File bill = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "bill-2026-11.txt");
        java.nio.file.Files.write(bill.toPath(), "十一月对账单".getBytes("UTF-8"));
        // the device's document picker
        android.content.ComponentName picker = new android.content.ComponentName("com.android.documentsui", "com.android.documentsui.picker.PickActivity");
        android.content.IntentFilter open = new android.content.IntentFilter(Intent.ACTION_OPEN_DOCUMENT);
        open.addCategory(Intent.CATEGORY_OPENABLE);
        open.addCategory(Intent.CATEGORY_DEFAULT);
        open.addDataType("*/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, open);
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        open("王经理(总店)");

        com.sankuai.xm.ui.sendpanel.plugins.FilePluginInteractFragment file =
                find(screen.get().getSupportFragmentManager(), com.sankuai.xm.ui.sendpanel.plugins.FilePluginInteractFragment.class);
        file.onPluginClick();
        Intent asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        // The plugin may ask for permission first; if it does, the grant uses the names it asked
        // for, and the document request follows.
        if (android.content.pm.PackageManager.ACTION_REQUEST_PERMISSIONS.equals(asked.getAction())) {
            file.onRequestPermissionsResult(104, asked.getStringArrayExtra(android.content.pm.PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES),
                    new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
            asked = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        }
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, asked.getAction());
        // The chosen document comes back as a file Uri in the result's data.
        shadowOf(screen.get()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(bill)));

        AppStart.idleUntil(() -> im.messages().size() == 1);
        PIMSendMsg sent = new PIMSendMsg();
        sent.unmarshall(im.messages().get(0).packet);
        assertEquals(8, sent.getType());
        PIMFileInfo got = new PIMFileInfo();
        got.unmarshall(sent.getMessage());
        assertEquals("bill-2026-11.txt", got.name);
        // The server's file at the sent URL's path must hold the same UTF-8 text.
        assertEquals("十一月对账单", new String(im.file(new java.net.URL(got.url).getPath()), "UTF-8"));
    }

    @Test
    public void aSmileyPickedFromThePanelGoesInTheTextToTheManager() throws Exception {
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        open("王经理(总店)");
        EditText edit = (EditText) screen.get().findViewById(R.id.edit);
        edit.setText("好的");
        // The cursor goes to 2, the end of the two-character text, so the smiley is inserted after
        // it.
        edit.setSelection(2);
        screen.get().findViewById(R.id.open_smiley).performClick();

        // the panel's first page of small smileys (no keyboard here gives the panel its height, so the
        // page is made as the pager makes it); the first is put after the text
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screen.get().findViewById(R.id.xmui_pager_chat_smiley);
        android.widget.GridView grid = (android.widget.GridView) ((View) pager.getAdapter().instantiateItem(pager, 0)).findViewById(R.id.gridview);
        String smiley = (String) grid.getAdapter().getItem(0);
        // The grid's first item is the smiley text that the click puts into the edit box.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
        assertEquals("好的" + smiley, edit.getText().toString());

        screen.get().findViewById(R.id.send).performClick();
        AppStart.idleUntil(() -> im.messages().size() == 1);
        assertEquals("好的" + smiley, text(im.messages().get(0).packet));
    }

    /**
     * RECORD_AUDIO is granted up front so the press starts recording without asking; the test
     * writes 320 bytes into the file the SDK's recorder was given, holds the button past 1100 ms
     * and releases, then expects a type 2 message whose uploaded file is those 320 bytes and the
     * popup closed.
     */
    @Test
    public void aVoiceHeldOnTheRecordButtonShowsItsPopupAndReachesTheManager() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> signedIn());
        open("王经理(总店)");
        // Switches the input mode so that the record button is the one in use.
        screen.get().findViewById(R.id.change_input_mode).performClick();
        View record = screen.get().findViewById(R.id.record_btn);

        long pressed = System.currentTimeMillis();
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        // the microphone (none here) records into the file the recorder was given; the merchant holds on past a second
        Object meter = ReflectionHelpers.getField(ReflectionHelpers.getField(SDKManager.getInstance().getIMSDK(), "mVoice"), "soundMeter");
        java.io.File recording = new java.io.File((String) ReflectionHelpers.getField(meter, "mPath"));
        assertTrue(recording.getParentFile().getPath().endsWith("vm"));
        java.nio.file.Files.write(recording.toPath(), new byte[320]);
        // Polls wall-clock time instead of sleeping, so the looper keeps running while the hold
        // passes 1100 ms.
        AppStart.idleUntil(() -> System.currentTimeMillis() - pressed > 1100);
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 10, 0));

        AppStart.idleUntil(() -> im.messages().size() == 1);
        assertTrue(!popup.isShowing());
        PIMSendMsg sent = new PIMSendMsg();
        sent.unmarshall(im.messages().get(0).packet);
        assertEquals(2, sent.getType());
        com.sankuai.xm.proto.im.PIMAudioInfo voice = new com.sankuai.xm.proto.im.PIMAudioInfo();
        voice.unmarshall(sent.getMessage());
        assertEquals(320, im.file(new java.net.URL(voice.url).getPath()).length);
    }

    /**
     * The server binds corporation 7 to the merchant and then unbinds it; each time both the
     * default shared preference SDKDEMO_CID_ plus the uid and LoginMyInfo's cid must follow,
     * reading 7 and then 0, while the chat stays open. The finally block removes those keys and
     * resets the cid whatever the outcome.
     */
    @Test
    public void aCorporationTheServerBindsAndUnbindsIsKeptForTheMerchant() throws Exception {
        android.content.SharedPreferences prefs = android.preference.PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        try {
            SDKManager.getInstance().login("5001", "token-im");
            AppStart.idleUntil(() -> signedIn());
            open("王经理(总店)");

            im.corp(ME, 7, "美团点评", true);
            // the service keeps the corporation, and the SDK once its listeners are told
            AppStart.idleUntil(() -> prefs.getInt("SDKDEMO_CID_" + ME, -1) == 7 && LoginMyInfo.getInstance().getCid() == 7);

            im.corp(ME, 7, "美团点评", false);
            AppStart.idleUntil(() -> prefs.getInt("SDKDEMO_CID_" + ME, -1) == 0 && LoginMyInfo.getInstance().getCid() == 0);
            assertTrue(!screen.get().isFinishing());
        } finally {
            prefs.edit().remove("SDKDEMO_CID_" + ME).commit();
            LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit().remove("CORP_ID_KEY_" + ME));
            LoginMyInfo.getInstance().setCid(0);
        }
    }

    /** The menu's item view whose title is the text. */
    private static View menuItem(View root, String title) {
        // Depth-first search for a TextView whose text equals the title; from a match it climbs
        // parents to the first view tagged with an Integer and returns it, or returns null when no
        // TextView matches. The climb needs such an ancestor above the match.
        if (root instanceof TextView && title.equals(((TextView) root).getText().toString())) {
            View item = root;
            while (!(item.getTag() instanceof Integer)) {
                item = (View) item.getParent();
            }
            return item;
        }
        // The condition re-checks instanceof on each pass, so a leaf that is not a match runs no
        // iterations and yields null.
        for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
            View found = menuItem(((android.view.ViewGroup) root).getChildAt(i), title);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Returns the first fragment of exactly the given class, walking each manager's fragments in
     * order and, before moving on, each fragment's child managers depth-first; subclasses do not
     * match, null entries are skipped, and null comes back when nothing is found.
     */
    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (f != null && f.getClass() == type) {
                return type.cast(f);
            }
            T inner = f == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Picture body for the tests that need picture rows; its URL and token fields are left empty
     * and its MIME type is image/jpeg. Each call builds a new object.
     */
    private static PIMImageInfo picture() {
        PIMImageInfo image = new PIMImageInfo();
        image.thumbnail = "";
        image.normal = "";
        image.original = "";
        image.type = "image/jpeg";
        image.token = "";
        return image;
    }

    /** Opens the chat with the manager as the service opens it (dpmer://chat and its extras). */
    private void open(String title) throws InterruptedException {
        // the public-account store of this start is open (opening it closes the last start's)
        AppStart.idleUntil(() -> {
            // mDB is read by reflection; the wait ends only when it is open and lies under this
            // run's files folder, so a database from an earlier start does not count.
            android.database.sqlite.SQLiteDatabase db = ReflectionHelpers.getField(DBService.getInstance(), "mDB");
            return db != null && db.isOpen() && db.getPath().startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath());
        });
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Peer chat with the manager; the title is handed on to the chat screen through the
        // intent.
        SDKManager.getInstance().startChatActivity(host, MANAGER, APP_ID, SDKManager.PEER_CHAT, 0, title, 0);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("dpmer://chat", intent.getDataString());
        // setup runs the screen through create, start and resume; it is kept in screen so tearDown
        // closes it.
        screen = Robolectric.buildActivity(MerchantChatActivity.class, intent).setup();
    }

    /** How many messages of the chat with the manager the IM SDK keeps. */
    /** Connected, and the sign-in has opened the uid's databases: the IM one, then the public accounts' one. */
    private boolean signedIn() {
        // The conditions are checked left to right with &&, so getMsgTable, which can wait while
        // the database opens, is only reached once the link is up and both uids match.
        return SDKManager.getInstance().isConnected() && im.onlineUids().contains(ME)
                && ReflectionHelpers.<PubMgr>getField(SDKManager.getInstance().getPubSDK(), "mMgr").getMyUid() == ME
                && DBService.getInstance().getMsgTable() != null;
    }

    /**
     * Counts the manager chat's messages by reading at most 10 from the IM SDK's history, starting
     * at 0; a larger count would read as 10, which the waits on kept() here never need.
     */
    private static int kept() {
        java.util.ArrayList<com.sankuai.xm.im.IMMessage> list = new java.util.ArrayList<>();
        SDKManager.getInstance().getIMSDK().getMessage(APP_ID, MANAGER, 0, 10, list);
        return list.size();
    }

    /**
     * Decodes a stored packet as a peer send, then its body as a text; meant for peer sends only,
     * since group sends use another packet.
     */
    private static String text(byte[] packet) {
        PIMSendMsg msg = new PIMSendMsg();
        msg.unmarshall(packet);
        PIMTextInfo text = new PIMTextInfo();
        text.unmarshall(msg.getMessage());
        return text.text;
    }

    /** The video of the public-account message with the uuid that the app sent to the server, if it did. */
    private com.sankuai.xm.proto.pub.PPubVideoInfo pubVideoSent(String uuid) {
        // Checks every frame the server has received; a frame whose big-endian int at byte offset
        // 4 equals 0x19a0001 is decoded as PPubSendMsgReq and matched by uuid.
        for (byte[] frame : im.received()) {
            if (java.nio.ByteBuffer.wrap(frame).getInt(4) == 0x19a0001) {
                com.sankuai.xm.proto.pub.PPubSendMsgReq msg = new com.sankuai.xm.proto.pub.PPubSendMsgReq();
                msg.unmarshall(frame);
                if (uuid.equals(msg.getMsgUuid())) {
                    com.sankuai.xm.proto.pub.PPubVideoInfo video = new com.sankuai.xm.proto.pub.PPubVideoInfo();
                    video.unmarshall(msg.getMessage());
                    return video;
                }
            }
        }
        // Null until a matching request has arrived, which is what the test's wait polls on.
        return null;
    }
}
