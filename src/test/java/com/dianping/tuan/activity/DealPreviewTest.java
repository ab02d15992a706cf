/*
 * Drives DealPreviewActivity from a seeded draft to its confirmation. The intent's extras name the
 * deal group, the process and the page to load. The submit button sends the confirmation, and the
 * test then waits until the server's draft is marked confirmed and the next activity has started.
 * That activity must resolve to TuanActivity.
 */
package com.dianping.tuan.activity;

import android.content.Intent;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.t.activity.TuanActivity;
import com.dianping.standin.merchantapi.DealConfirmAnswers;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A deal sales drafted, previewed as customers will see it: confirming it tells the server (by the
 * deal and its process) and goes on to the page the server names, the deal tab of the work area.
 */
@RunWith(RobolectricTestRunner.class)
public class DealPreviewTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void aDraftedDealIsConfirmed() throws Exception {
        Map<Integer, DealConfirmAnswers.Draft> drafts = merchant.server.answers(DealConfirmAnswers.class);
        DealConfirmAnswers.Draft draft = new DealConfirmAnswers.Draft(4401, 12, merchant.demo.shopAccountId);
        // Drafts are keyed by deal group id, the same 4401 the intent carries, so the confirmation
        // lands on this draft.
        drafts.put(draft.dealGroupId, draft);

        Intent intent = new Intent().putExtra("dealGroupId", 4401).putExtra("processId", 12)
                .putExtra("url", merchant.server.baseUrl() + "/deal/preview/4401");
        DealPreviewActivity preview = Robolectric.buildActivity(DealPreviewActivity.class, intent).setup().get();
        // The web view must have loaded exactly the url extra, with nothing added or changed.
        assertEquals(merchant.server.baseUrl() + "/deal/preview/4401", shadowOf(preview.webView).getLastLoadedUrl());

        preview.findViewById(R.id.btn_submit).performClick();
        // Both conditions are awaited because the confirmation and the navigation finish
        // asynchronously; peek leaves the intent queued for getNextStartedActivity below.
        AppStart.idleUntil(() -> draft.confirmed && shadowOf(preview).peekNextStartedActivity() != null);
        Intent next = shadowOf(preview).getNextStartedActivity();
        assertEquals(TuanActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);
        // Only the link's start is checked, so whatever the server appends after it does not
        // matter.
        assertTrue(next.getDataString().startsWith("dpmer://tuancheck"));
    }
}
