/*
 * Checks the MRN module screen against a local merchant API server. setUp clears ModuleManager's
 * singleton, signs a merchant in and serves a module layout under the channel "mrnshop". It then
 * polls until ModuleHelper holds a cached config, and tearDown undoes each of these steps. The
 * first test opens the screen with config, type and anim_direction extras and checks the page's
 * frame, its shieldtype argument, which module names became agents and the exit animation. The
 * second test opens the screen with no extras, paints modules straight through the fragment, and
 * checks the agent and the statistics the screen reports.
 */
package com.dianping.shield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dianping.base.app.DPApplication;
import com.dianping.bizcomponent.agents.CommonAlphabetBarAgent;
import com.dianping.cache.DiskCache;
import com.dianping.dppos.R;
import com.dianping.eunomia.ModuleHelper;
import com.dianping.eunomia.ModuleManager;
import com.dianping.gcmrnmodule.fragments.MRNModuleFragment;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.picassomodule.fragments.dialog.DialogAnimations;
import com.dianping.shield.dynamic.model.extra.MPTInfo;
import com.dianping.shield.dynamic.model.vc.ModuleKeyUnionType;
import com.dianping.shield.dynamic.model.vc.ModulesVCInfo;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.ModulesConfigAnswers;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A page of MRN modules: the screen takes its module layout from the "config" extra (the layout the
 * app fetched from the merchant API), hosts its module page in the dialog frame the "type" extra
 * picks, and plays that dialog's exit animation when it closes.
 */
@RunWith(RobolectricTestRunner.class)
public class MRNModuleActivityTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // Sets ModuleManager's private static instance field to null by reflection; tearDown does
        // the same, so each test starts with and leaves behind an empty field.
        resetManager();
        // module pages are for a signed-in merchant; a signed-out one is sent to sign in first
        DPApplication.instance().accountService().updateEdper("edper-of-shop01");
        server = new MerchantApiServer().start().useAsAppMockServer();
        Map<String, String> channels = server.answers(ModulesConfigAnswers.class);
        // The layout is a JSON list of rows of module names; common_alphabet_bar has an agent and
        // no_such_module has none, so the test can see an unknown name dropped.
        channels.put("mrnshop", "[[\"common_alphabet_bar\",\"no_such_module\"]]");
        ModuleManager.getInstance().refreshIfDue();
        // Polls for up to 20 seconds, idling the main looper between checks so that posted work
        // can run; on timeout the loop simply ends and the test's own assertions fail.
        long end = System.currentTimeMillis() + 20000;
        while (ModuleHelper.getInstance().getCachedConfig() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @After
    public void tearDown() throws Exception {
        // The fetched layout is kept on disk under a key that includes the manager's version, so
        // it is removed along with the in-memory copy.
        DiskCache.getInstance().remove("moduleconfiglist_" + ModuleManager.getInstance().getVersion(), null);
        ModuleManager.getInstance().clearMemoryCache();
        resetManager();
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    private static void resetManager() throws Exception {
        Field f = ModuleManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    public void theScreenHostsItsModulesFromTheLayoutInItsDialogAndAnimatesOut() {
        // Type 1 picks the dialog frame, and anim_direction 0 is the index whose exit animation is
        // checked after finish.
        Intent intent = new Intent(DPApplication.instance(), MRNModuleActivity.class)
                .putExtra("config", "mrnshop").putExtra("type", 1).putExtra("anim_direction", 0);
        ActivityController<MRNModuleActivity> controller = Robolectric.buildActivity(MRNModuleActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MRNModuleActivity activity = controller.get();

        MRNModuleFragment page = (MRNModuleFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        assertNotNull(page);
        // The page's view sits directly in the dialog container, so the fragment was placed inside
        // the dialog frame.
        assertEquals(R.id.pm_dialog_container, ((android.view.View) page.getView().getParent()).getId());
        // The type extra reaches the page as its shieldtype argument.
        assertEquals(1, page.getArguments().getInt("shieldtype"));
        assertTrue(page.findAgent("common_alphabet_bar") instanceof CommonAlphabetBarAgent);
        // A layout name with no matching module yields no agent, and the rest of the page still
        // loads.
        assertNull(page.findAgent("no_such_module"));

        activity.finish();
        assertTrue(activity.isFinishing());
        // Closing plays the exit animation DialogAnimations gives for the same direction index
        // passed in the extras.
        assertEquals(DialogAnimations.getExitAnim(0), shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void thePageScriptPaintsThePagesModulesAndTheStatisticsTheScreenReports() {
        // Without a config extra the page starts with no agents taken from a layout.
        Intent intent = new Intent(DPApplication.instance(), MRNModuleActivity.class);
        MRNModuleActivity activity = Robolectric.buildActivity(MRNModuleActivity.class, intent).setup().get();
        MRNModuleFragment page = (MRNModuleFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment");
        // Shows the agent is absent before painting, so the later assertion proves painting added
        // it.
        assertNull(page.findAgent("common_alphabet_bar"));

        ModulesVCInfo info = new ModulesVCInfo();
        // Module keys are rows of keys; here there is one row holding one key with index 0.
        info.setModuleKeys(Collections.singletonList(Collections.<ModuleKeyUnionType>singletonList(
                new ModuleKeyUnionType.StructKey("common_alphabet_bar", 0))));
        info.setMptInfo(new MPTInfo());
        info.getMptInfo().setCid("c_mer_shop");
        info.getMptInfo().setCategory("dianping_mer");
        HashMap<String, Object> labs = new HashMap<>();
        labs.put("shop_id", "7");
        info.getMptInfo().setLabs(labs);
        // painting applies the module keys and statistics info to the page directly, without any
        // layout from the server.
        page.painting(info);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(page.findAgent("common_alphabet_bar") instanceof CommonAlphabetBarAgent);
        // The MPT category becomes the channel of the statistics the screen reports.
        assertEquals("dianping_mer", activity.dtUserInfo.getChannel());
        Map<String, Object> reported = new HashMap<>();
        // fillMap writes the labs under "custom" as a JSON string, so shop_id 7 reads back as
        // {"shop_id":"7"}.
        activity.dtUserInfo.fillMap(reported);
        assertEquals("{\"shop_id\":\"7\"}", String.valueOf(reported.get("custom")));
    }
}
