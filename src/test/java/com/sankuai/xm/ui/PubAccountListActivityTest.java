/*
 * Signs in to a local IMServer through SDKManager and checks the public-account list activity that
 * the pub SDK's pulled lists feed. setUp registers one user and four accounts on the server, three
 * of them followed by the user; it points the develop environment and its HTTP at that server and
 * starts the SDK fresh, and tearDown undoes each of these steps. Each test signs in and waits for
 * the pub SDK's lists to fill before it builds the activity, so the adapter is built from data
 * that is already pulled. It then checks the row order or the chat that a tap opens.
 */
package com.sankuai.xm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.im.SDKManager;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.github.kevinsawicki.http.HttpRequest;
import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.im.IMChatTest;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.pub.PubListItem;
import com.sankuai.xm.standin.IMServer;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.service.MessageTransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/**
 * The chat kit's public-account list over the old IM stack's service (SDKManager), signed in to the
 * IM server (the stand-in): the accounts the user follows there, as the pub SDK pulls them after
 * sign-in, show in the list by their names' pinyin, the kept system accounts with them.
 */
@RunWith(RobolectricTestRunner.class)
public class PubAccountListActivityTest {
    private static final long ME = 5001L;

    private MerchantApiServer api;
    private IMServer im;
    private ActivityController<PubAccountListActivity> screen;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        api = new MerchantApiServer().start().useAsAppMockServer();
        // 9004 is never followed, so it must not show, which leaves three expected rows; 9003 is
        // the only account registered with true and followed with 1, and it is the one counted in
        // the system list below.
        im = new IMServer().start().addUser("5001", "token-im", ME)
                .addPubAccount(9001L, "王府井店服务号", false).addPubAccount(9002L, "安贞店服务号", false)
                .addPubAccount(9003L, "系统通知", true).addPubAccount(9004L, "未关注的号", false)
                .follow(ME, 9001L, 0).follow(ME, 9002L, 0).follow(ME, 9003L, 1);
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .putString("develop_ip", "127.0.0.1").putInt("develop_port", im.getPort())
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP));
        // A uid of 0 makes the sign-in below go by passport and password instead of by an earlier
        // uid.
        LoginMyInfo.getInstance().setUid(0);
        SDKManager.getInstance().init(RuntimeEnvironment.getApplication());
        SDKManager.getInstance().setRunEnv(EnvType.ENV_DEVELOP);
        // Sends the develop HTTP traffic to the IM server, and tearDown then puts HttpRequest's
        // default connection factory back.
        IMChatTest.sendDevelopHttpTo(im);
    }

    @After
    public void tearDown() throws Exception {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        // The SDK logs off before the servers stop, and the environment goes back to release so
        // tests that follow do not connect to develop.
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
    public void theAccountsTheUserFollowsShowInPinyinOrder() throws Exception {
        SDKManager.getInstance().login("5001", "token-im");
        // Waits for two followed accounts and one system account before the activity exists, so
        // the first list the activity builds is already complete.
        AppStart.idleUntil(() -> followed(SDKManager.getInstance().getPubSDK().getSubscribeList()) == 2
                && followed(SDKManager.getInstance().getPubSDK().getSysPubList()) == 1);

        screen = Robolectric.buildActivity(PubAccountListActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.list_grouplist);
        // Three rows: the two followed accounts and the system account, with the unfollowed 9004
        // left out.
        AppStart.idleUntil(() -> list.getAdapter().getCount() == 3);

        ListAdapter adapter = list.getAdapter();
        // 9002 was registered after 9001 but comes first, and the system account comes after both
        // followed accounts.
        assertEquals(9002L, ((UIInfo) adapter.getItem(0)).infoId);
        assertEquals("安贞店服务号", nick(adapter, 0, list));
        assertEquals("王府井店服务号", nick(adapter, 1, list));
        assertEquals("系统通知", nick(adapter, 2, list));
    }

    @Test
    public void aTapOnAnAccountOpensItsChat() throws Exception {
        SDKManager.getInstance().login("5001", "token-im");
        // Only the followed list is waited for here, because the tap uses row 0 alone.
        AppStart.idleUntil(() -> followed(SDKManager.getInstance().getPubSDK().getSubscribeList()) == 2);

        screen = Robolectric.buildActivity(PubAccountListActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.list_grouplist);
        // At least 2 rows, because the system account may not be in the list yet.
        AppStart.idleUntil(() -> list.getAdapter().getCount() >= 2);
        // Row 0 is 9002, the same first row the order test checks.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent chat = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("dpmer://chat", chat.getDataString());
        assertEquals("安贞店服务号", chat.getCharSequenceExtra("chat_title").toString());
        // The tap sets the manager's chat format to public-account chat.
        assertEquals(SDKManager.PUB_CHAT_PUBLIC, SDKManager.getInstance().getChatFormat());
    }

    private static int followed(ArrayList<PubListItem> list) {
        // A list that has not been pulled yet can be null, and it counts as 0.
        return list == null ? 0 : list.size();
    }

    private static String nick(ListAdapter adapter, int position, ListView list) {
        // Makes a fresh row for the position (null convertView) and reads its nick text.
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tv_roster_list_item_nick)).getText().toString();
    }
}
