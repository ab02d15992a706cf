package com.dianping.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.managesuggestion.fragment.ManageSuggestionFragment;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.ThreeCustomTitleTab;
import com.meituan.android.aurora.AppStart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The business advice screen (dpmer://managesuggestion, the home's 经营参谋 entry) hosts its advice
 * page in its container: the server's advice tabs for the signed-in account make its tab bar, and
 * the first tab's page loads.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageSuggestionActivityTest {

    /**
     * A JUnit rule applied around each test; its demo field gives the shop account id that the
     * page URL must contain.
     */
    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    @Test
    public void theAdvicePageOpensInTheScreensContainer() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://managesuggestion?tab=0"));
        assertEquals(ManageSuggestionActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        ManageSuggestionActivity screen = Robolectric.buildActivity(ManageSuggestionActivity.class, intent).setup().get();
        ManageSuggestionFragment advice = (ManageSuggestionFragment) screen.getSupportFragmentManager()
                .findFragmentById(R.id.manage_suggestion_container);
        WebView page = (WebView) advice.getView().findViewById(R.id.layout_webview);
        // The URL is set only after asynchronous loading, so the check polls until the shadow
        // WebView has recorded a load.
        AppStart.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);

        assertFalse(screen.isFinishing());
        // The tab bar has no lookup of its own here; it is taken as the first child of
        // text_container.
        ThreeCustomTitleTab tabs = (ThreeCustomTitleTab) ((ViewGroup) advice.getView()
                .findViewById(R.id.text_container)).getChildAt(0);
        assertEquals(3, tabs.getTabCount());
        assertEquals("经营数据", ((TextView) tabs.getChildAt(0)).getText().toString());
        // The loaded URL is passed as the failure message, so a mismatch shows what was actually
        // loaded.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().contains("business.html?shopaccountid=" + merchant.demo.shopAccountId));
    }
}
