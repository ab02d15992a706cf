/*
 * Runs PicassoInputProcessor on one Picasso view item of width 320, then checks that the item's
 * view data records 320 as its input width. The processor reports completion through the listener,
 * and the test idles until it does.
 */
package com.dianping.picassomodule.processor.picasso;

import static org.junit.Assert.assertEquals;

import com.dianping.picassomodule.objects.PicassoInputViewData;
import com.dianping.shield.dynamic.items.DynamicModuleViewItem;
import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;
import com.dianping.shield.dynamic.protocols.IDynamicModuleViewItem;
import com.dianping.shield.dynamic.utils.DMConstant;
import com.dianping.shield.node.processor.OnAsyncProcessorFinishListener;
import com.meituan.android.aurora.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * A module's Picasso views computed by their layout scripts, each at the width its item is painted.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoInputProcessorTest {

    @Test
    public void aPicassoViewIsLaidOutAtItsItemsWidth() throws Exception {
        DynamicModuleViewItem item = new DynamicModuleViewItem();
        DynamicModuleViewItemData data = item.getViewItemData();
        data.viewType = DMConstant.DynamicModuleViewType.PicassoView.ordinal();
        data.jsName = "card";
        data.jsonData = "{}";
        data.width = 320;
        data.rowIndex = 2;
        data.viewData = new PicassoInputViewData();
        // The layout function returns the width it receives, with a fixed height of 40.
        String script = "function dispatchOnLoad() {}"
                + " function dispatchLayoutByNative(o) { return JSON.stringify({type: 0, width: o.width, height: 40}); }";
        final boolean[] done = new boolean[1];
        // The script map is keyed by the item's jsName, card, so the processor finds this script
        // for the item.
        new PicassoInputProcessor(RuntimeEnvironment.getApplication(), Collections.singletonMap("card", script), new Object())
                .computeInput(new OnAsyncProcessorFinishListener() {
                    @Override
                    public void onDataHandleComplete(boolean interrupt) {
                        done[0] = true;
                    }
                }, Collections.<IDynamicModuleViewItem>singletonList(item), new HashSet<String>());
        // The listener may fire after computeInput returns, so the test idles until done is set
        // before asserting.
        AppStart.idleUntil(() -> done[0]);

        assertEquals(320, data.viewData.getInputWidth());
    }
}
