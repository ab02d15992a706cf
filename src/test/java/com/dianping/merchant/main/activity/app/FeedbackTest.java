/*
 * Checks feedback against the merchant API server, whose FeedbackAnswers holds both the kinds it
 * offers and the feedback it received. pickKind opens the kinds list, waits for it to load, clicks
 * the kind with the given name and builds the feedback page from the intent that click started.
 * One test checks the posted kind, account and text and the thank-you toast. The other takes the
 * picked kind off the server after the page has opened, then checks that the server's refusal
 * shows as a toast, the page stays open and nothing is stored.
 */
package com.dianping.merchant.main.activity.app;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.FeedbackAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Feedback: the kinds come from the server, a picked kind opens the feedback page
 * (dpmerchant://feedbackdetail with its id), and the text sent reaches the server under that kind.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    /**
     * The name must be one of the loaded kinds; the scan below has no end check and relies on
     * finding it.
     */
    private FeedbackActivity pickKind(String name) throws Exception {
        SelectFeedbackTypeActivity kinds = Robolectric.buildActivity(SelectFeedbackTypeActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) kinds.findViewById(R.id.list)).getRefreshableView();
        // Waits, forcing rows to be built each time, until at least three kind rows follow the
        // headers.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            return list.getCount() > list.getHeaderViewsCount() + 2 && list.getItemAtPosition(list.getHeaderViewsCount() + 2) instanceof DPObject;
        });
        // The scan starts at the first row after the headers and stops at the kind whose
        // FeedBackTypeName matches.
        int position = list.getHeaderViewsCount();
        while (!name.equals(((DPObject) list.getItemAtPosition(position)).getString("FeedBackTypeName"))) {
            position++;
        }
        shadowOf(list).performItemClick(position);
        Intent next = shadowOf(kinds).getNextStartedActivity();
        // The started intent must resolve to FeedbackActivity before the page is built from it.
        assertEquals(FeedbackActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        return Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();
    }

    @Test
    public void feedbackOfAPickedKindReachesTheServer() throws Exception {
        FeedbackAnswers.Feedback feedback = merchant.server.answers(FeedbackAnswers.class);
        FeedbackActivity page = pickKind("使用问题");
        // Submit stays disabled until some text is entered.
        assertFalse(page.findViewById(R.id.submit_feedback).isEnabled());
        ((EditText) page.findViewById(R.id.feedback_edittext)).setText("打印机经常断开");
        page.findViewById(R.id.submit_feedback).performClick();
        AppStart.idleUntil(page::isFinishing);
        assertEquals(1, feedback.received.size());
        // The feedback must be filed under the id the server gave the picked kind, with the demo
        // shop account and the typed text.
        assertEquals(2, feedback.received.get(0).typeId);
        assertEquals(merchant.demo.shopAccountId, feedback.received.get(0).shopAccountId);
        assertEquals("打印机经常断开", feedback.received.get(0).text);
        // The thank-you toast names the kind that was picked.
        assertEquals("感谢您的使用问题反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedFeedbackKeepsThePageOpenWithTheServersWord() throws Exception {
        FeedbackAnswers.Feedback feedback = merchant.server.answers(FeedbackAnswers.class);
        FeedbackActivity page = pickKind("其他");
        // The kind is removed only after the page has opened, so the page still submits it and the
        // server refuses it.
        feedback.types.remove(3);
        ((EditText) page.findViewById(R.id.feedback_edittext)).setText("建议增加夜间模式");
        page.findViewById(R.id.submit_feedback).performClick();
        AppStart.idleUntil(() -> "反馈类型不存在".equals(ShadowToast.getTextOfLatestToast()));
        // On refusal the page stays open, so the typed text is not lost.
        assertFalse(page.isFinishing());
        assertTrue(feedback.received.isEmpty());
    }
}
