package com.dianping.shield.dynamic.items;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ClickItemListener;
import com.dianping.shield.dynamic.protocols.DynamicViewListenerProvider;
import com.dianping.shield.dynamic.protocols.ExposeItemListener;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.protocols.LoadItemListener;
import com.dianping.shield.node.cellnode.AppearanceDispatchData;
import com.dianping.shield.node.cellnode.AttachStatus;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A dynamic module's view item is exposed (its module's expose listener told, with its place and
 * data) once it has stayed in sight for its "exposeDelay"; once only, unless "canRepeatExpose".
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicModuleViewItemTest {

    private final List<JSONObject> exposed = new ArrayList<>();

    private DynamicModuleViewItem item(String viewInfo) throws Exception {
        DynamicModuleViewItem item = new DynamicModuleViewItem();
        item.getViewItemData().updateViewInfo(new JSONObject(viewInfo));
        item.setSectionRow(1, 2);
        item.setDynamicViewListenerProvider(new DynamicViewListenerProvider() {
            @Override
            public LoadItemListener getLoadItemListener() {
                return null;
            }

            @Override
            public ClickItemListener getClickItemListener() {
                return null;
            }

            @Override
            public ExposeItemListener getExposeItemListener() {
                return new ExposeItemListener() {
                    @Override
                    public void onItemExpose(IDynamicModuleViewItem viewItem, DynamicModuleViewItemData data, JSONObject context) {
                        exposed.add(context);
                    }
                };
            }
        });
        return item;
    }

    private static void move(DynamicModuleViewItem item, AttachStatus from, AttachStatus to) {
        item.exposeItem(new AppearanceDispatchData<>(3, item, from, to));
    }

    private static void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void exposedOnceAfterStayingInSight() throws Exception {
        DynamicModuleViewItem item = item("{\"data\":{\"id\":7},\"exposeDelay\":500}");

        move(item, AttachStatus.DETACHED, AttachStatus.FULLY_ATTACHED);
        wait(400);
        assertEquals(0, exposed.size());
        wait(100);
        assertEquals(1, exposed.size());
        JSONObject context = exposed.get(0);
        assertEquals(1, context.getInt("section"));
        assertEquals(2, context.getInt("row"));
        assertEquals(3, context.getInt("index"));
        assertEquals(7, context.getJSONObject("data").getInt("id"));

        move(item, AttachStatus.FULLY_ATTACHED, AttachStatus.DETACHED);
        move(item, AttachStatus.DETACHED, AttachStatus.PARTLY_ATTACHED);
        wait(1000);
        assertEquals(1, exposed.size());
    }

    @Test
    public void leavingSightEarlyCancelsAndRepeatableItemsExposeAgain() throws Exception {
        DynamicModuleViewItem item = item("{\"exposeDelay\":300,\"canRepeatExpose\":true}");

        move(item, AttachStatus.DETACHED, AttachStatus.PARTLY_ATTACHED);
        wait(200);
        move(item, AttachStatus.PARTLY_ATTACHED, AttachStatus.DETACHED);
        wait(500);
        assertEquals(0, exposed.size());

        move(item, AttachStatus.DETACHED, AttachStatus.PARTLY_ATTACHED);
        wait(300);
        move(item, AttachStatus.PARTLY_ATTACHED, AttachStatus.DETACHED);
        move(item, AttachStatus.DETACHED, AttachStatus.PARTLY_ATTACHED);
        wait(300);
        assertEquals(2, exposed.size());
    }
}
