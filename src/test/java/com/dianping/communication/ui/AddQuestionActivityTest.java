/*
 * Robolectric tests drive AddQuestionActivity against a local merchant API server and check what
 * that server's knowledge answers hold afterwards. setUp logs the app in as the demo account, runs
 * the chat kit's init and saves the demo shop's id in the bridge store under "knowledge", the same
 * key the activity's intent names. open() builds the activity, fills the question and answer
 * fields and taps send, so each test only waits for the result. One test waits for the activity to
 * finish and reads the single stored entry. The other adds a forbidden word first and waits for
 * the alert layer instead.
 */
package com.dianping.communication.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dianping.app.DPApplication;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;
import com.dianping.init.CommunicationInit;
import com.dianping.init.CommunicationInitTest;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.parrot.kit.commons.BellKit;
import com.dianping.standin.merchantapi.KnowledgeAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.titans.utils.JsBridgeStorage;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A shop adds a question and its answer to its knowledge base: the page hands the shop through
 * the bridge's store; the texts are checked for forbidden words first, and one that holds such a
 * word is not submitted.
 */
@RunWith(RobolectricTestRunner.class)
public class AddQuestionActivityTest {

    private MerchantApiServer server;
    /**
     * BellKit.isDebug as it was before the chat kit's init ran, so tearDown can put the static
     * flag back for later tests.
     */
    private boolean savedDebug;
    /**
     * The server's knowledge answers: tests add forbidden words to it before opening the page and
     * read the stored knowledge entries from it afterwards.
     */
    private KnowledgeAnswers.Base base;
    /**
     * Set only by open(); it stays null in a test that fails before building the activity, which
     * is why tearDown checks it.
     */
    private ActivityController<AddQuestionActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        server = new MerchantApiServer().start().useAsAppMockServer();
        base = server.answers(KnowledgeAnswers.class);
        // A session for the demo account is opened on the server and handed to the app's account
        // service, so the page's requests go out as that shop.
        MerchantApiState.Account demo = server.state().findAccount("demo");
        DPApplication.instance().accountService().updateEdper(server.state().openSession(demo));
        savedDebug = BellKit.isDebug;
        new CommunicationInit().init((MerApplication) RuntimeEnvironment.getApplication());
        // The stored JSON carries the shop id that the first test expects on the saved entry; the
        // key must equal the storekey in open()'s intent.
        JsBridgeStorage.INSTANCE.save(RuntimeEnvironment.getApplication(), "knowledge", "{\"shopid\":\"" + demo.shopId + "\"}");
    }

    @After
    public void tearDown() throws Exception {
        // Destroying the activity first lets it stop its work before the globals it uses are
        // undone below.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Each step from here undoes a global change of setUp or of the kit's init: the bridge
        // entry, the init, the debug flags, the mock interceptor, then the server and the session.
        JsBridgeStorage.remove(RuntimeEnvironment.getApplication(), "knowledge");
        CommunicationInitTest.undoInit();
        BellKit.isDebug = savedDebug;
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
        DPApplication.instance().accountService().logout();
    }

    private AddQuestionActivity open(String question, String answer) {
        // the knowledge page opens it with the mode and the key of what it stored
        controller = Robolectric.buildActivity(AddQuestionActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("?type=0&storekey=knowledge"))).setup();
        AddQuestionActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.description)).setText(question);
        ((EditText) activity.findViewById(R.id.content)).setText(answer);
        // The tap only starts the check and the submit; both finish later, so callers wait on
        // AppStart.idleUntil.
        activity.findViewById(R.id.sendBtn).performClick();
        return activity;
    }

    @Test
    public void aNewQuestionIsAddedToTheShopsKnowledge() throws Exception {
        AddQuestionActivity activity = open("停车方便吗", "店门口有免费停车位");
        // Finishing marks the end of the submit round trip; the size check then proves that
        // exactly one entry was stored.
        AppStart.idleUntil(activity::isFinishing);
        assertEquals(1, base.knowledge.size());
        KnowledgeAnswers.Knowledge k = base.knowledge.get(0);
        assertEquals("停车方便吗", k.question);
        assertEquals("店门口有免费停车位", k.answer);
        assertEquals(String.valueOf(server.state().findAccount("demo").shopId), k.shopId);
    }

    @Test
    public void aQuestionWithAForbiddenWordIsNotSubmitted() throws Exception {
        // The word is in place before the page opens, so it is already there when the texts are
        // checked after the tap.
        base.forbiddenWords.add("微信");
        AddQuestionActivity activity = open("能加微信吗", "可以");
        // The test waits for the alert rather than for finishing; the asserts then show that
        // nothing was stored and the page stays open.
        AppStart.idleUntil(() -> activity.findViewById(R.id.alert_layer).isShown());
        assertTrue(base.knowledge.isEmpty());
        assertFalse(activity.isFinishing());
    }
}
