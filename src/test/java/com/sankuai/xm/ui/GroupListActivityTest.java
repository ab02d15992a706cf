/*
 * Drives the group list activity while pushing group lists into the IM SDK's listener by hand, as
 * if the SDK had reported them. Each test builds the activity, calls onGrpListGetRes with result
 * 0, and idles until the adapter holds that many rows, because the list is filled asynchronously.
 * The checks cover sort order, the chat a tap starts, and reuse of a row view for a group whose
 * name is empty; tearDown destroys the activity and clears MessageTransferManager's service
 * interface.
 */
package com.sankuai.xm.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.im.SDKManager;
import com.meituan.android.aurora.AppStart;
import com.sankuai.xm.im.GListItem;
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
 * The chat kit's group list over the old IM stack's service (SDKManager): the groups the IM SDK
 * reports show in the list, in the order of their names' pinyin.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupListActivityTest {
    /**
     * Kept as a field so tearDown can take the activity through pause, stop and destroy whether
     * the test passes or fails.
     */
    private ActivityController<GroupListActivity> screen;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // SDKManager must be initialised before the activity is built and before the tests call
        // getIMSDK().getListener().
        SDKManager.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (screen != null) {
            // Stays null when a test fails before building the activity, hence the check.
            screen.pause().stop().destroy();
        }
        // Clears the service interface so the next test does not receive this activity's.
        MessageTransferManager.getInstance().setServiceInterface(null);
    }

    @Test
    public void theGroupsTheSdkReportsShowInPinyinOrder() throws Exception {
        screen = Robolectric.buildActivity(GroupListActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.list_grouplist);

        ArrayList<GListItem> groups = new ArrayList<>();
        groups.add(group(7001L, "王府井店店长群"));
        groups.add(group(7002L, "安贞店店长群"));
        // The listener is called directly with result 0 instead of fetching from a server.
        SDKManager.getInstance().getIMSDK().getListener().onGrpListGetRes(0, groups);
        AppStart.idleUntil(() -> list.getAdapter().getCount() == 2);

        ListAdapter adapter = list.getAdapter();
        // 7002 was added second but is expected first, so the list sorts the groups rather than
        // keeping the order they were reported in.
        assertEquals(7002L, ((UIInfo) adapter.getItem(0)).infoId);
        assertEquals("安贞店店长群", ((TextView) adapter.getView(0, null, list).findViewById(R.id.tv_roster_list_item_nick)).getText().toString());
        assertEquals("王府井店店长群", ((TextView) adapter.getView(1, null, list).findViewById(R.id.tv_roster_list_item_nick)).getText().toString());
    }

    @Test
    public void aTapOnAGroupOpensItsChat() throws Exception {
        screen = Robolectric.buildActivity(GroupListActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.list_grouplist);
        ArrayList<GListItem> groups = new ArrayList<>();
        groups.add(group(7002L, "安贞店店长群"));
        SDKManager.getInstance().getIMSDK().getListener().onGrpListGetRes(0, groups);
        AppStart.idleUntil(() -> list.getAdapter().getCount() == 1);

        // Row 0 is the only group, 7002.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent chat = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals("dpmer://chat", chat.getDataString());
        assertEquals("安贞店店长群", chat.getCharSequenceExtra("chat_title").toString());
        // The tap also sets the manager's chat format to group chat before the chat opens.
        assertEquals(SDKManager.GROUP_CHAT, SDKManager.getInstance().getChatFormat());
    }

    @Test
    public void aRowReusedForAGroupWithNoNameShowsNoOtherGroupsName() throws Exception {
        screen = Robolectric.buildActivity(GroupListActivity.class).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.list_grouplist);
        ArrayList<GListItem> groups = new ArrayList<>();
        groups.add(group(7001L, "王府井店店长群"));
        groups.add(group(7003L, ""));
        SDKManager.getInstance().getIMSDK().getListener().onGrpListGetRes(0, groups);
        AppStart.idleUntil(() -> list.getAdapter().getCount() == 2);

        // the group with no name sorts first; its row is the named group's row, scrolled out
        ListAdapter adapter = list.getAdapter();
        // Row 1 is made first and then passed as convertView for position 0, so any text it still
        // shows would remain if the empty name were not written over it.
        View row = adapter.getView(0, adapter.getView(1, null, list), list);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_roster_list_item_nick)).getText().toString());
    }

    private static GListItem group(long gid, String name) {
        GListItem item = new GListItem();
        item.gid = gid;
        item.name = name;
        // Every test group uses type 0.
        item.type = 0;
        return item;
    }
}
