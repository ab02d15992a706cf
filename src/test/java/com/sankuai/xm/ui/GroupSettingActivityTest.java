package com.sankuai.xm.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dianping.im.SDKManager;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.github.kevinsawicki.http.HttpRequest;
import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.im.db.DBService;
import com.sankuai.xm.login.LoginMyInfo;
import com.sankuai.xm.im.IMChatTest;
import com.sankuai.xm.login.util.LoginSharedPreference;
import com.sankuai.xm.network.setting.EnvType;
import com.sankuai.xm.standin.IMServer;
import com.sankuai.xm.ui.entity.UIGMemberInfo;
import com.sankuai.xm.ui.service.MessageTransferManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/**
 * The chat kit's group settings over the old IM stack's service (SDKManager), signed in to the IM
 * server (the stand-in): the screen opened for a group shows the group's name under its members'
 * grid, the members being those the server's group directory gives; a member who does not own the
 * group leaves it from there.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingActivityTest {
    private static final long ME = 5001L;
    private static final long GID = 7002L;
    /** A group of its own for the test that leaves one (the SDK asks for a group's info once an hour). */
    private static final long LEFT_GID = 7003L;
    private static final long BIG_GID = 7004L;

    private MerchantApiServer api;
    private IMServer im;
    private ActivityController<GroupSettingActivity> screen;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        api = new MerchantApiServer().start().useAsAppMockServer();
        im = new IMServer().start().addUser("5001", "token-im", ME).addUser("6002", "manager-pass", 6002L)
                .addGroup(GID, 6002L, ME).setGroupInfo(GID, "安贞店店长群", "")
                .addGroup(LEFT_GID, 6002L, ME).setGroupInfo(LEFT_GID, "王府井店店长群", "");
        LoginSharedPreference.apply(LoginSharedPreference.getInstance().edit()
                .putString("develop_ip", "127.0.0.1").putInt("develop_port", im.getPort())
                .remove("DX_SDK_LOGIN_IP_" + EnvType.ENV_DEVELOP).remove("DX_SDK_LOGIN_PORT_" + EnvType.ENV_DEVELOP));
        LoginMyInfo.getInstance().setUid(0);
        // the IM database is one for the process: one an earlier test left open is not this test's
        DBService.getInstance().release();
        SDKManager.getInstance().init(RuntimeEnvironment.getApplication());
        SDKManager.getInstance().setRunEnv(EnvType.ENV_DEVELOP);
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
    public void theGroupsSettingsShowItsNameAndTheMembersTheServerGives() throws Exception {
        GridView grid = openSettings(GID);
        AppStart.idleUntil(() -> grid.getAdapter().getItem(1) instanceof UIGMemberInfo);

        assertEquals(6002L, ((UIGMemberInfo) grid.getAdapter().getItem(0)).uid);
        assertEquals(ME, ((UIGMemberInfo) grid.getAdapter().getItem(1)).uid);
        int foot = grid.getAdapter().getCount() - 1;
        assertEquals("安贞店店长群", ((TextView) grid.getAdapter().getView(foot, null, grid).findViewById(R.id.room_name)).getText().toString());
    }

    @Test
    public void aMemberWhoDoesNotOwnTheGroupLeavesItFromItsSettings() throws Exception {
        GridView grid = openSettings(LEFT_GID);
        AppStart.idleUntil(() -> grid.getAdapter().getItem(1) instanceof UIGMemberInfo);
        // the footer of a member who does not own the group offers to leave it
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.img_group_quit).performClick();

        // the server lets the member go; the SDK keeps the group's members without it
        AppStart.idleUntil(() -> !im.groupMembers(LEFT_GID).contains(ME) && !keptMembers().contains(ME));
        assertEquals(java.util.Collections.singletonList(6002L), im.groupMembers(LEFT_GID));
        assertEquals(java.util.Collections.singletonList(6002L), keptMembers());
    }

    @Test
    public void aGroupTooLargeForTheFoldedGridOffersToShowAllItsMembers() throws Exception {
        // 16 members: folded, the grid has room for 15 of them beside the add cell
        Long[] members = new Long[16];
        members[0] = 6002L;
        members[1] = ME;
        for (int i = 2; i < members.length; i++) {
            members[i] = 7100L + i;
        }
        im.addGroup(BIG_GID, members).setGroupInfo(BIG_GID, "全部门店群", "");
        GridView grid = openSettings(BIG_GID);
        AppStart.idleUntil(() -> grid.getAdapter().getCount() == 16 + 1);
        View foot = grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid);
        assertEquals(View.VISIBLE, foot.findViewById(R.id.drop_down_layout).getVisibility());
    }

    @Test
    public void aMemberTheServerRefusedToAddDoesNotShowInTheGrid() throws Exception {
        GridView grid = openSettings(GID);
        AppStart.idleUntil(() -> grid.getAdapter().getItem(1) instanceof UIGMemberInfo);

        // the server answers the invitation with a failure: the grid keeps its two members, then the add cell
        SDKManager.getInstance().getIMSDK().getGInfoListener().onGroupMembersAddRes(1, GID,
                new java.util.ArrayList<>(java.util.Collections.singletonList(7101L)));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(false, grid.getAdapter().getItem(2) instanceof UIGMemberInfo);
    }

    /** Signs in, has the SDK hold the group's info as the group's chat does, and opens the group's settings. */
    private GridView openSettings(long gid) throws Exception {
        SDKManager.getInstance().login("5001", "token-im");
        AppStart.idleUntil(() -> SDKManager.getInstance().isConnected() && DBService.getInstance().isReady());
        SDKManager.getInstance().getUIInfo(gid, SDKManager.GROUP_CHAT);
        AppStart.idleUntil(() -> SDKManager.getInstance().getIMSDK().getGInfo(gid) != null);
        screen = Robolectric.buildActivity(GroupSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupSettingActivity.class).putExtra("gid", gid)).setup();
        return (GridView) screen.get().findViewById(R.id.gv_portrait);
    }

    private static java.util.List<Long> keptMembers() {
        java.util.List<Long> uids = new java.util.ArrayList<>();
        java.util.List<com.sankuai.xm.im.GMemberInfo> kept = SDKManager.getInstance().getIMSDK().getGroupMembers(LEFT_GID);
        for (int i = 0; kept != null && i < kept.size(); i++) {
            uids.add(kept.get(i).uid);
        }
        return uids;
    }
}
