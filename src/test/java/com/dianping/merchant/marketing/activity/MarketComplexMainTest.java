/*
 * Drives the precision-marketing home in Robolectric against server answers held by the
 * SignedInMerchant rule. Each test seeds MarketingAnswers data (scenes, campaigns, checked
 * phones), opens the screen from its link, and waits with AppStart.idleUntil for the list that
 * loads after the server answers. It then clicks and checks the intent the screen starts. setUp
 * adds scene 7 before any activity opens, so every home screen here lists that scene. The
 * remaining tests follow the chain further: from the success page back home, to a pushed
 * campaign's figures and its cancel, and to the set-up screen once the phone is checked.
 */
package com.dianping.merchant.marketing.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.merchant.marketing.fragment.MarketComplexMainFragment;
import com.dianping.standin.merchantapi.MarketingAnswers;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.MerchantApiState;
import com.dianping.standin.merchantapi.SignedInMerchant;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The precision-marketing home (dpmer://pmarketinghome): an account with campaigns sees the
 * scenes the server offers; a scene's create button asks whether the phone was checked and, as it
 * was not, opens dpmer://marketsendcode with the phone and the scene. An account with no campaign
 * sees the introduction first.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketComplexMainTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private MerchantApiServer server;
    private MarketingAnswers.Data data;
    private MerchantApiState.Account demo;

    @Before
    public void setUp() throws Exception {
        server = merchant.server;
        // The returned data is the object the server answers from. Tests edit it before open(), so
        // the first request already sees the change, and later assertions read campaign changes
        // back from it.
        data = server.answers(MarketingAnswers.class);
        demo = merchant.demo;
        MarketingAnswers.Scene scene = new MarketingAnswers.Scene(7, "老客召回");
        // Every test's scene 7 carries tag 2.
        scene.tag = 2;
        data.scenes.add(scene);
    }

    private MarketComplexMainActivity open() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://pmarketinghome"));
        assertEquals(MarketComplexMainActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(MarketComplexMainActivity.class, intent).setup().get();
    }

    /**
     * Returns the first laid-out row that holds a create_market_push view, or null when no such
     * row exists yet. populateItems is needed because the list does not lay out its children by
     * itself in a test. The null result is what the idleUntil calls loop on.
     */
    private static View createButton(ListView list) {
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.create_market_push);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void aScenesCreateButtonAsksForThePhoneCheck() throws Exception {
        // Without a campaign for the demo account, the introduction comes first and the scenes
        // list is not shown directly; the second test covers that case.
        data.campaigns.add(new MarketingAnswers.Campaign(91, demo.shopAccountId, "老客召回", "10元代金券"));
        MarketComplexMainActivity home = open();
        // findViewById returns null until the list is inflated, so the cast below waits for it.
        AppStart.idleUntil(() -> home.findViewById(R.id.list) != null);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> createButton(list) != null);

        createButton(list).performClick();
        // peek leaves the started intent in place so that the following get can take it.
        AppStart.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://marketsendcode"), next.getData());
        DPObject phone = next.getParcelableExtra("phonedetail");
        // HasSendMsg is false because the demo account is not in data.phoneChecked. The id 7
        // checked below is the scene seeded in setUp.
        assertFalse(phone.getBoolean("HasSendMsg"));
        assertEquals(demo.phoneNo, phone.getString("PhoneNo"));
        assertEquals(7, next.<DPObject>getParcelableExtra("marketdetail").getInt("ScenesId"));
    }

    @Test
    public void anAccountWithoutCampaignsSeesTheIntroductionFirst() throws Exception {
        MarketComplexMainActivity home = open();
        // With no campaign, the introduction's next button shows first. Clicking it must bring in
        // main_tab and the same scene list with its create button.
        AppStart.idleUntil(() -> home.findViewById(R.id.next) != null);
        home.findViewById(R.id.next).performClick();
        assertNotNull(home.findViewById(R.id.main_tab));
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> createButton(list) != null);
    }

    @Test
    public void aCreatedPlanLeadsBackToTheMarketingHome() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://creatmarketingsuccess"));
        assertEquals(PushResultActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        PushResultActivity result = Robolectric.buildActivity(PushResultActivity.class, intent).setup().get();
        result.onBackPressed();
        Intent home = shadowOf(result).getNextStartedActivity();
        assertEquals(Uri.parse("dpmer://pmarketinghome"), home.getData());
        assertEquals(MarketComplexMainActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(home, 0).activityInfo.name);
    }
    @Test
    public void aPushedCampaignOpensItsFiguresAndCanBeCancelled() throws Exception {
        // Campaign 92 has 300 pushes, which the detail screen must show in num0. Campaign 93 is a
        // second campaign whose status must stay 1 after 92 is cancelled.
        MarketingAnswers.Campaign campaign = new MarketingAnswers.Campaign(92, demo.shopAccountId, "老客召回", "满100减20");
        campaign.pushed = 300;
        data.campaigns.add(campaign);
        data.campaigns.add(new MarketingAnswers.Campaign(93, demo.shopAccountId, "新客", "8折券"));
        MarketComplexMainActivity home = open();
        AppStart.idleUntil(() -> home.findViewById(R.id.history_tab) != null);
        home.findViewById(R.id.history_tab).performClick();
        // Idles the main looper so the tab switch's fragment work runs before the fragments are
        // searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment main = null;
        // Keeps the last MarketComplexMainFragment found. The history list lives in its child
        // fragment tagged "1".
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            main = f instanceof MarketComplexMainFragment ? f : main;
        }
        Fragment history = main.getChildFragmentManager().findFragmentByTag("1");
        ListView list = ((PullToRefreshListView) history.getView().findViewById(R.id.list)).getRefreshableView();
        // Clicks the first position holding a DPObject, skipping rows that are not campaigns. It
        // returns false so that idleUntil keeps idling until the campaigns have arrived.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (list.getItemAtPosition(i) instanceof DPObject) {
                    shadowOf(list).performItemClick(i);
                    return true;
                }
            }
            return false;
        });
        // The detail is started for a result, which is why its result code is checked after
        // cancelling.
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MarketPushDetailActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);

        MarketPushDetailActivity detail = Robolectric.buildActivity(MarketPushDetailActivity.class, next).setup().get();
        TextView pushed = (TextView) detail.findViewById(R.id.num0);
        AppStart.idleUntil(() -> pushed.getText().length() > 0);
        assertEquals("300", pushed.getText().toString());
        detail.findViewById(R.id.cancel_market_push).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idleUntil(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // Cancelling writes status 3 into campaign 92's own object. Index 1 (campaign 93) keeps
        // status 1, so only the opened campaign changed.
        assertEquals(3, campaign.status);
        assertEquals(1, data.campaigns.get(1).status);
    }
    @Test
    public void aCheckedPhoneGoesStraightToTheScenesCampaignSetUp() throws Exception {
        // A reachable count of 1200 and a checked phone for the demo account make the create
        // button start CreateMarketActivity instead of the code screen.
        data.scenes.get(0).reachable = 1200;
        data.phoneChecked.add(demo.shopAccountId);
        data.campaigns.add(new MarketingAnswers.Campaign(94, demo.shopAccountId, "老客召回", "10元代金券"));
        MarketComplexMainActivity home = open();
        AppStart.idleUntil(() -> home.findViewById(R.id.list) != null);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> createButton(list) != null);
        createButton(list).performClick();
        AppStart.idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CreateMarketActivity.class.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next, 0).activityInfo.name);

        CreateMarketActivity setUp = Robolectric.buildActivity(CreateMarketActivity.class, next).setup().get();
        TextView people = (TextView) setUp.findViewById(R.id.people_detail);
        AppStart.idleUntil(() -> people.getText().length() > 0);
        // The text starts with the scene's name, which shows the set-up screen received the scene.
        // people_num and time_begin must be visible once it has loaded.
        assertEquals("老客召回的顾客", people.getText().toString());
        assertEquals(View.VISIBLE, setUp.findViewById(R.id.people_num).getVisibility());
        assertEquals(View.VISIBLE, setUp.findViewById(R.id.time_begin).getVisibility());
    }
}
