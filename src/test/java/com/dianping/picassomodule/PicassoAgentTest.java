package com.dianping.picassomodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.dianping.picassomodule.utils.PMHostWrapper;
import com.dianping.shield.AgentConfigParser;
import com.dianping.shield.dynamic.fragments.DynamicModulesFragment;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A module page whose layout names imported Picasso modules: each key becomes the Picasso agent of
 * its kind, named by the module the key carries, and loads the module's script host.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoAgentTest {

    private static final String MODULE = "GCPicassoImportedModule/picasso_shopinfo___1___0___x";
    private static final String TAB = "GCPicassoImportedModule/picassotab_shoptabs___2___1___x";

    private ActivityController<FragmentActivity> controller;
    private DynamicModulesFragment page;

    @Before
    public void openPage() throws Exception {
        AppStart.settle();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        page = new DynamicModulesFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // the keys the page's layout names, as the page turns them into its agents
        List<ArrayList<String>> keys = Collections.singletonList(new ArrayList<String>(Arrays.asList(MODULE, TAB, "no_such_module")));
        page.setShieldConfigInfo(AgentConfigParser.getShieldConfig(keys));
    }

    @After
    public void closePage() {
        controller.pause().stop().destroy();
    }

    @Test
    public void anImportedPicassoModuleKeyBecomesAPicassoAgentThatLoadsItsModule() {
        PicassoAgent agent = (PicassoAgent) page.findAgent(MODULE);
        assertEquals("shopinfo", agent.getAliasName());
        assertEquals("shopinfo", agent.getShieldGAInfo().getBusiness());
        // the module's environment has read its key and made the imported module's script host
        assertTrue(agent.getDynamicHost() instanceof PMHostWrapper);
    }

    @Test
    public void eachImportedKindHasItsOwnAgentAndAnUnknownKeyNone() {
        PicassoTabAgent tab = (PicassoTabAgent) page.findAgent(TAB);
        assertEquals("shoptabs", tab.getAliasName());
        assertEquals(null, page.findAgent("no_such_module"));
    }
}
