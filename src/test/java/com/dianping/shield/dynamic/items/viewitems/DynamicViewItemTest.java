/*
 * Drives a DynamicViewItem through its diff-then-complete cycle with JSON infos built inline. It
 * checks what diff queues into the passed list and what onComputingComplete installs as item.data.
 * Each item needs a DynamicAgent whose fragment is already attached to a started activity, which
 * agent() builds fresh on every call. The second test sets a listener on the computed data and
 * then fires the item's clickCallback directly with a NodePath, so the click path runs without
 * layout or touch.
 */
package com.dianping.shield.dynamic.items.viewitems;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.dianping.shield.dynamic.agent.DynamicAgent;
import com.dianping.shield.dynamic.agent.node.ComputeUnit;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.ClickItemListener;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.node.cellnode.NodePath;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * A module's view is computed again only when its data changes; once computed it takes the new
 * data, and a view its info makes tappable tells its module's click listener where it was tapped.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicViewItemTest {

    /**
     * Builds a new activity and adds a headless fragment with commitNow, so the fragment is
     * attached before the agent wraps it. Each call makes a separate activity, so the clicked view
     * below gets its context from a different agent than the item's.
     */
    private static DynamicAgent agent() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment page = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(page, "page").commitNow();
        return new DynamicAgent(page, null, null);
    }

    @Test
    public void aViewIsComputedAgainOnlyWhenItsDataChanges() throws Exception {
        // The data field is itself a JSON string nested inside the info, hence the doubled
        // escaping.
        JSONObject info = new JSONObject("{\"identifier\":\"v1\",\"data\":\"{\\\"n\\\":1}\"}");
        DynamicViewItem item = new DynamicViewItem(agent(), info);
        ArrayList<ComputeUnit> units = new ArrayList<>();
        // The first diff of a fresh item is expected to queue exactly one compute unit. Its data
        // becomes item.data only after onComputingComplete.
        item.diff(info, units);
        assertEquals(1, units.size());
        DynamicModuleViewItemData computed = units.get(0).getViewItemData();
        item.onComputingComplete();
        assertSame(computed, item.data);
        assertEquals("v1", item.getId());

        units.clear();
        // Same identifier and same data string, with only jsName added. No unit is queued, yet the
        // computed data object is expected to pick up jsName in place, so non-data fields reach it
        // without a recompute.
        item.diff(new JSONObject("{\"identifier\":\"v1\",\"data\":\"{\\\"n\\\":1}\",\"jsName\":\"cell\"}"), units);
        item.onComputingComplete();
        assertEquals(0, units.size());
        assertSame(computed, item.data);
        assertEquals("cell", computed.jsName);

        // Changing n from 1 to 2 changes the data string, so one unit is queued again. The list
        // was cleared earlier and stayed empty through the previous diff, so this call alone gives
        // the count of 1.
        item.diff(new JSONObject("{\"identifier\":\"v1\",\"data\":\"{\\\"n\\\":2}\"}"), units);
        assertEquals(1, units.size());
    }

    @Test
    public void aTappableViewTellsItsModuleWhereItWasTapped() throws Exception {
        // userInteractionEnabled set to true together with didSelectCallback is the pairing
        // expected to produce a clickCallback.
        JSONObject info = new JSONObject("{\"identifier\":\"v2\",\"data\":\"{}\",\"userInteractionEnabled\":true,\"didSelectCallback\":\"onTap\"}");
        DynamicViewItem item = new DynamicViewItem(agent(), info);
        item.diff(info, new ArrayList<ComputeUnit>());
        item.onComputingComplete();
        final JSONObject[] told = new JSONObject[1];
        ((DynamicModuleViewItemData) item.data).clickItemListener = new ClickItemListener() {
            @Override
            public void onItemClick(IDynamicModuleViewItem viewItem, DynamicModuleViewItemData data, JSONObject params) {
                told[0] = params;
            }
        };
        assertNotNull(item.clickCallback);
        NodePath path = new NodePath();
        path.section = 1;
        path.row = 2;
        // Section 1 and row 2 are expected to reach the listener as the section and row keys of
        // its params.
        item.clickCallback.onViewClicked(new View(agent().getContext()), item.data, path);
        assertEquals(1, told[0].getInt("section"));
        assertEquals(2, told[0].getInt("row"));

        JSONObject plain = new JSONObject("{\"identifier\":\"v3\",\"data\":\"{}\",\"didSelectCallback\":\"onTap\"}");
        DynamicViewItem untappable = new DynamicViewItem(agent(), plain);
        untappable.diff(plain, new ArrayList<ComputeUnit>());
        untappable.onComputingComplete();
        // Without userInteractionEnabled the callback stays null, even though didSelectCallback is
        // present.
        assertNull(untappable.clickCallback);
    }
}
