/*
 * Runs the module playground under Robolectric and checks that a module added by name reaches the
 * playground page. The test opens the settings through the setting button's menu dialog, then the
 * module list through the add button, adds a module, and presses back twice, checking the settings
 * list and then the playground. Every click and back press is followed by idle() so that work
 * posted to the main looper runs before the test looks up fragments or views. tearDown clears the
 * settings preferences file and logs out, so no state carries into the next test.
 */
package com.dianping.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.ListView;

import com.dianping.base.app.DPApplication;
import com.dianping.bizcomponent.agents.CommonAlphabetBarAgent;
import com.dianping.picassomodule.playground.PMModuleListFragment;
import com.dianping.picassomodule.playground.PMPlaygroundFragment;
import com.dianping.shield.dynamic.playground.DMPlaygroundSettingFragment;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The module playground: it shows the modules set in its settings; a module picked from the module
 * list (Setting, Modules, Add) is on the page once the user comes back to it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaygroundTest {

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
    }

    @After
    public void tearDown() {
        // commit() writes at once rather than in the background, so the cleared file is in place
        // before the next test starts.
        DPApplication.instance().getSharedPreferences("com.dianping.picassomodule.settings", Context.MODE_PRIVATE).edit().clear().commit();
        DPApplication.instance().accountService().logout();
    }

    /**
     * Runs every task already queued on the main looper.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aModulePickedFromTheListShowsOnThePlaygroundWhenBack() {
        // setup() drives the activity through its start-up lifecycle up to resumed and visible.
        PMPlaygroundActivity activity = Robolectric.buildActivity(PMPlaygroundActivity.class).setup().get();
        idle();
        PMPlaygroundFragment playground = (PMPlaygroundFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        // Checking that the module is absent first shows that the final assertion comes from the
        // add.
        assertNull(playground.findAgent("common_alphabet_bar"));

        activity.viewSetting.performClick();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Picks the first item of the menu dialog the setting button just opened, which leads to
        // the fragment tagged "SettingFragment".
        shadowOf(menu).clickOnItem(0);
        idle();
        DMPlaygroundSettingFragment settings = (DMPlaygroundSettingFragment) activity.getSupportFragmentManager().findFragmentByTag("SettingFragment");
        activity.viewAdd.performClick();
        idle();
        PMModuleListFragment list = (PMModuleListFragment) activity.getSupportFragmentManager().findFragmentByTag("ModuleListFragment");
        // Adds the module by name through the list fragment directly, without tapping a row of its
        // view.
        list.addNewModule("common_alphabet_bar");

        activity.onBackPressed();
        idle();
        // The first back press returns to settings, whose list now holds exactly one entry.
        assertEquals(1, ((ListView) settings.getView()).getAdapter().getCount());
        activity.onBackPressed();
        idle();
        // The second back press returns to the playground, where the agent named
        // "common_alphabet_bar" is now a CommonAlphabetBarAgent.
        assertTrue(playground.findAgent("common_alphabet_bar") instanceof CommonAlphabetBarAgent);
    }
}
