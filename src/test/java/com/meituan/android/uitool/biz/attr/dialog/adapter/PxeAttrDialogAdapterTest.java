/*
 * Lays out a TextView of 100 by 40 dp with 8 dp of left padding and a red background, and hands it
 * to PxeAttrDialogAdapter as a ViewNode. Every row the adapter reports is created, bound and read
 * into a name-to-value map. Rows without an attrName view are keyed by their title with an empty
 * value, so the class name appears as a key that maps to "".
 */
package com.meituan.android.uitool.biz.attr.dialog.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.uitool.helper.mode.ViewNode;
import com.meituan.android.uitool.utils.ApplicationSingleton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The UI tool's attribute list for a picked view, as the attribute dialog lists it through the
 * tool's attribute providers: its class, size and padding in dp, background colour and alpha.
 */
@RunWith(RobolectricTestRunner.class)
public class PxeAttrDialogAdapterTest {

    @After
    public void tearDown() {
        // ApplicationSingleton is static; clearing it keeps this test's application out of later
        // tests.
        ApplicationSingleton.bindInstance(null);
    }

    @Test
    public void aPickedViewsAttributesAreListedInDp() {
        ApplicationSingleton.bindInstance(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity page = controller.get();
        // Sizes are built in pixels from the density so that the adapter's dp values come back
        // whole. For example, at density 2, 100 dp is 200 px, and 200 / 2 gives "100" again.
        float density = page.getResources().getDisplayMetrics().density;
        TextView label = new TextView(page);
        label.setBackgroundColor(Color.RED);
        label.setPadding((int) (8 * density), 0, 0, 0);
        FrameLayout root = new FrameLayout(page);
        root.addView(label, new FrameLayout.LayoutParams((int) (100 * density), (int) (40 * density)));
        page.setContentView(root);
        // Width, height and padding are only real after layout, so the activity is resumed and
        // made visible first.
        controller.start().resume().visible();

        PxeAttrDialogAdapter adapter = new PxeAttrDialogAdapter();
        adapter.setTarget(new ViewNode(label));
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a holder of its own view type, just as a RecyclerView would
            // create one.
            android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(root, adapter.getItemViewType(i));
            adapter.onBindViewHolder(holder, i);
            TextView name = holder.itemView.findViewById(R.id.attrName);
            TextView value = holder.itemView.findViewById(R.id.attrValue);
            TextView title = holder.itemView.findViewById(R.id.title);
            // LinkedHashMap keeps adapter order, and a later row with the same key would overwrite
            // an earlier one.
            rows.put(name != null ? name.getText().toString() : title.getText().toString(),
                    value != null ? value.getText().toString() : "");
        }

        assertEquals("", rows.get("TextView"));
        assertEquals("100", rows.get("宽(dp)"));
        assertEquals("40", rows.get("高(dp)"));
        assertEquals("8,0,0,0", rows.get("内边距(dp)"));
        // The colour is expected as #AARRGGBB, so the fully opaque Color.RED shows as FF followed
        // by FF0000.
        assertEquals("#FFFF0000", rows.get("背景色"));
    }
}
