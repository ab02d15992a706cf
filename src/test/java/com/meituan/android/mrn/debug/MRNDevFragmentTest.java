/*
 * Drives the full-screen dev panel fragment inside a bare FragmentActivity and taps one entry. It
 * then builds the screen that tap starts from the recorded intent and works that screen's views.
 * The rule installs rn_gc_devpanel 1.0.0, and setUp creates a bundle manager that sees it. The
 * host manager is a shared singleton, so setUp saves its global-enabled flag, global host and
 * default host, and tearDown writes all three back.
 */
package com.meituan.android.mrn.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.meituan.android.mrn.R;
import com.meituan.android.mrn.debug.adapter.bean.BundleListBean;
import com.meituan.android.mrn.engine.InstalledBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The MRN dev panel's entries: the local bundle list deletes the bundle picked; the host screen sets the host every bundle loads from. */
@RunWith(RobolectricTestRunner.class)
public class MRNDevFragmentTest {
    @Rule
    public InstalledBundle bundle = new InstalledBundle("rn_gc_devpanel", "1.0.0", "gc");
    private final BundleDebugServerHostManager hosts = BundleDebugServerHostManager.INSTANCE;
    private boolean savedGlobalEnabled;
    private String savedGlobalHost;
    private String savedDefaultHost;
    private FragmentActivity host;

    @Before
    public void setUp() {
        MRNBundleManager.createInstance(RuntimeEnvironment.getApplication());
        savedGlobalEnabled = hosts.isGlobalBundleDebugHostEnabled();
        savedGlobalHost = hosts.getGlobalBundleDebugHost();
        savedDefaultHost = hosts.getDefaultDebugHost();
    }

    @After
    public void tearDown() {
        hosts.setGlobalBundleDebugHostEnabled(savedGlobalEnabled);
        hosts.setGlobalBundleDebugHost(savedGlobalHost);
        hosts.setDefaultDebugHost(savedDefaultHost);
    }

    /** Opens the panel full-screen and taps the entry; gives the screen it starts. */
    private Intent tapPanelEntry(int id) {
        // Adds a TYPE_FULL panel with commitNow so its view exists before the lookup. In this mode
        // the current-page operations section must be GONE. Returns the next intent the host
        // activity started, or null if the tap started none.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MRNDevFragment panel = MRNDevFragment.newInstance(MRNDevFragment.TYPE_FULL);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, panel).commitNow();
        assertEquals(View.GONE, panel.getView().findViewById(R.id.mrn_current_page_operation).getVisibility());
        panel.getView().findViewById(id).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void localBundleListDeletesThePickedBundle() {
        Intent next = tapPanelEntry(R.id.mrn_dev_bundle);
        assertEquals(MRNDevBundleListActivity.class.getName(), next.getComponent().getClassName());
        MRNDevBundleListActivity screen = Robolectric.buildActivity(MRNDevBundleListActivity.class, next).setup().get();

        // The list screen's ListView is taken to be the first child of its content view.
        ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BundleListBean row = (BundleListBean) list.getAdapter().getItem(i);
            if (row.mMRNBundle != null && "rn_gc_devpanel".equals(row.mMRNBundle.name)) {
                // Builds the matching row's view with no convertView and clicks it, which is
                // expected to open the actions dialog.
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicks the item at position 1, the second action, which the assertions below expect to
        // delete the bundle. Idling the main looper lets any posted deletion run.
        actions.getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(MRNBundleManager.sharedInstance().getBundle("rn_gc_devpanel"));
        assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "mrn_bundles/rn_gc_devpanel").exists());
    }

    @Test
    public void hostScreenSetsTheHostEveryBundleLoadsFrom() {
        Intent next = tapPanelEntry(R.id.resetBundleHost);
        assertEquals(MRNDevSetBundleHostActivity.class.getName(), next.getComponent().getClassName());
        MRNDevSetBundleHostActivity screen = Robolectric.buildActivity(MRNDevSetBundleHostActivity.class, next).setup().get();

        List<View> views = new ArrayList<>();
        // Flattens the screen's view tree depth first, parents before children, so the indexes
        // below follow layout order.
        collect(screen.findViewById(android.R.id.content), views);
        List<EditText> edits = new ArrayList<>();
        List<CheckBox> checks = new ArrayList<>();
        Button save = null;
        for (View view : views) {
            if (view instanceof EditText) {
                edits.add((EditText) view);
            } else if (view instanceof CheckBox) {
                checks.add((CheckBox) view);
            } else if (view instanceof Button && save == null) {
                save = (Button) view;
            }
        }
        // The second EditText takes the host, and the first CheckBox turns the global host on
        // before saving.
        edits.get(1).setText("localhost:9090");
        checks.get(0).setChecked(true);
        save.performClick();

        // With the global switch on, a bundle name, here the rule's, resolves to the saved host.
        // After unchecking and saving again, it resolves to null.
        assertEquals("localhost:9090", hosts.getDebugServerHost("rn_gc_devpanel"));
        checks.get(0).setChecked(false);
        save.performClick();
        assertNull(hosts.getDebugServerHost("rn_gc_devpanel"));
    }

    /**
     * Preorder walk: adds the view, then recurses into each child of a ViewGroup in index order.
     */
    private static void collect(View view, List<View> into) {
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }
}
