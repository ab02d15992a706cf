/*
 * Tests the debug cache browser screens with one script saved into the Picasso cache before each
 * test and removed after it. setUp waits until the cache's name list includes the script, since
 * the browser builds its list from those names. The test then filters the list, follows the
 * clicked row's intent into the detail screen and deletes from there, checking both the cache and
 * the list's JS section afterwards.
 */
package com.dianping.picassoclient.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassocache.PicassoCacheEntry;
import com.dianping.picassoclient.PicassoClientTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The developer's cache browser: the cached scripts are listed, filtered by name, and one opens
 * its detail screen (by the picasso://debugpicassojsdetail link), whose delete removes it from
 * the cache and from the list.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoCacheDebugTest {

    /**
     * Kept in lower case, while the test types the filter in upper case and still expects a match.
     */
    private static final String NAME = "debugtest/cachedpage.js";

    private MerApplication app;

    @Before
    public void setUp() throws Exception {
        app = (MerApplication) RuntimeEnvironment.getApplication();
        PicassoCache.INSTANCE.init(app);
        PicassoCacheEntry entry = new PicassoCacheEntry();
        entry.name = NAME;
        entry.version = "5";
        entry.path = "PCS.render({title: 'cached'});";
        PicassoCache.INSTANCE.saveJsFile(entry);
        // the disk cache writes its file in the background; the browser lists the files
        PicassoClientTest.await(new PicassoClientTest.Probe<Boolean>() {
            @Override
            public Boolean get() {
                try {
                    // Null rather than false keeps await polling; true ends it.
                    return PicassoCache.INSTANCE.getPicassoNames().contains(NAME) ? true : null;
                } catch (NullPointerException halfWritten) {
                    // a file the disk cache is still writing reads as no parcel yet
                    return null;
                }
            }
        });
    }

    @After
    public void tearDown() {
        // Removes the entry under the name and version "5" that setUp saved, so a test that fails
        // before its own delete leaves nothing behind.
        PicassoCache.INSTANCE.deleteJsFileIfMatch(NAME, "5");
    }

    @Test
    public void aCachedScriptIsListedOpensItsDetailAndIsDeletedFromThere() {
        DebugPicassoCacheActivity list = Robolectric.buildActivity(DebugPicassoCacheActivity.class).setup().get();
        ((EditText) list.findViewById(R.id.picassocache_js_file_et)).setText("CACHEDPAGE");
        ListView listView = list.findViewById(R.id.picassocache_js_list_view);
        SectionedAdapter adapter = (SectionedAdapter) listView.getAdapter();
        // the JS section's header, then the one script the filter keeps
        assertEquals("JS", adapter.getItem(0));
        assertEquals(NAME, adapter.getItem(1));
        // The sections map is keyed by header title; the JS section holds one item once the filter
        // is applied.
        assertEquals(1, adapter.sections.get("JS").getCount());

        // Position 1 is the script's row, since position 0 is the header.
        listView.performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("file", open.getStringExtra("type"));
        // Resolving through the package manager shows which activity the intent actually reaches,
        // here the detail screen.
        ResolveInfo target = app.getPackageManager().resolveActivity(open, 0);
        assertNotNull(target);
        assertEquals(DebugPicassoJSDetailActivity.class.getName(), target.activityInfo.name);

        DebugPicassoJSDetailActivity detail = Robolectric.buildActivity(DebugPicassoJSDetailActivity.class, open)
                .setup().get();
        String shown = ((TextView) detail.findViewById(R.id.picassocache_js_info_tv)).getText().toString();
        // The version label is matched exactly as the screen writes it.
        assertTrue(shown, shown.contains("versioin: 5") && shown.contains("PCS.render({title: 'cached'});"));

        detail.findViewById(R.id.picassocache_delete).performClick();
        // Runs the work the click queued on the main thread before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertNull(PicassoCache.INSTANCE.getJsFile(NAME));
        ArrayAdapter<?> scripts = (ArrayAdapter<?>) adapter.sections.get("JS");
        // Every remaining item of the JS section is checked, so the name is gone from the list and
        // not only from the cache.
        for (int i = 0; i < scripts.getCount(); i++) {
            assertFalse(NAME.equals(scripts.getItem(i)));
        }
    }
}
