/*
 * Walks the campaign set-up screen through its pick screens by hand. Each step checks the link the
 * asking screen used for a result and that the package manager resolves it to the expected
 * activity. It then builds that activity from a copy of the request, acts on it, and passes its
 * result back with receiveResult. setUp seeds the marketing answers with one scene (id 7, 1200
 * reachable), push texts for offer type 1 and a 10-yuan voucher of the demo shop; the tests add
 * more offers. After submit, each test reads the campaign the server stored in data.campaigns and
 * checks its gift, push text, pushed count or crowd expression.
 */
package com.dianping.merchant.marketing.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.standin.merchantapi.MarketingAnswers;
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
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A scene's campaign set-up (dpmer://pmscenedetail): the offer is picked through
 * dpmer://pmchoosepreferentialtype and the type's own list (a voucher through dpmer://pmgiftlist, a
 * pay-bill promotion through dpmer://pmchoosepreferentialsale), the voucher's amount fills the push
 * text, and the campaign is created for the offer; the crowd is narrowed through
 * dpmer://pmsetpushamount and dpmer://pmcheckbox.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateMarketTest {

    @Rule
    public final SignedInMerchant merchant = new SignedInMerchant();

    private MarketingAnswers.Data data;
    private MerchantApiState.Account demo;

    @Before
    public void setUp() throws Exception {
        // The same object is seeded here and read back after submit, so through it the tests both
        // shape the server's answers and see what it stored.
        data = merchant.server.answers(MarketingAnswers.class);
        demo = merchant.demo;
        MarketingAnswers.Scene scene = new MarketingAnswers.Scene(7, "老客召回");
        scene.reachable = 1200;
        data.scenes.add(scene);
        // Push texts are keyed by offer type; with the voucher's amount of 10,
        // "送您${discountAmount}元抵用券" is expected back as "送您10元抵用券".
        data.pushTexts.put(1, Arrays.asList("送您${discountAmount}元抵用券", "老朋友，好久不见"));
        // Gift id 5, whose second argument matches push-text key 1, owned by the demo shop
        // account.
        MarketingAnswers.Gift voucher = new MarketingAnswers.Gift(5, 1, demo.shopAccountId, "10元抵用券");
        voucher.amount = 10;
        data.gifts.add(voucher);
    }

    private CreateMarketActivity openScene() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://pmscenedetail"));
        // The scene passed in carries id 7, the id of the scene seeded in setUp.
        intent.putExtra("marketdetail", new DPObject("MarketScenesDo").edit().putInt("ScenesId", 7)
                .putString("ScenesName", "老客召回").generate());
        CreateMarketActivity setUp = Robolectric.buildActivity(CreateMarketActivity.class, intent).setup().get();
        // The success layout turning visible marks that the scene's details have loaded.
        AppStart.idleUntil(() -> setUp.findViewById(R.id.success_layout).getVisibility() == android.view.View.VISIBLE);
        return setUp;
    }

    /** The screen the last request for a result goes to, built from that request. */
    private static <T extends Activity> T follow(Activity from, String url, Class<T> screen) {
        // Only peeked, so answer can later consume the same request and match the result to it.
        ShadowActivity.IntentForResult next = shadowOf(from).peekNextStartedActivityForResult();
        assertEquals(Uri.parse(url), next.intent.getData());
        // Resolving through the package manager checks that the link maps to this screen, not only
        // that the test can build it.
        assertEquals(screen.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(next.intent, 0).activityInfo.name);
        // A copy, so the new screen gets its own intent object.
        return Robolectric.buildActivity(screen, new Intent(next.intent)).setup().get();
    }

    /** Hands a finished screen's result back to the screen that asked for it. */
    private static void answer(Activity asker, Activity finished) {
        // A result is only taken from a screen that has called finish.
        assertTrue(finished.isFinishing());
        // Consuming the request here lets the next follow see the request after it.
        Intent request = shadowOf(asker).getNextStartedActivityForResult().intent;
        shadowOf(asker).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    private static boolean clickFirstItem(ListView list) {
        // populateItems makes the list build its rows so an item click reaches the listener.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getCount(); i++) {
            // Header and other non-DPObject rows are skipped; returning false until an offer row
            // exists lets this serve as the wait condition and click just once.
            if (list.getItemAtPosition(i) instanceof DPObject) {
                shadowOf(list).performItemClick(i);
                return true;
            }
        }
        return false;
    }

    /** Picks the offer type at the row, and the first offer of its list, and hands both back to the set-up. */
    private static void pickOffer(CreateMarketActivity setUp, int typeRow, String url, Class<? extends Activity> list) throws Exception {
        setUp.findViewById(R.id.select_promotion).findViewById(R.id.item).performClick();
        ChoosePromotionType types = follow(setUp, "dpmer://pmchoosepreferentialtype", ChoosePromotionType.class);
        ListView typeList = (ListView) types.findViewById(R.id.lv_promotion_type);
        AppStart.idleUntil(() -> typeList.getAdapter() != null);
        // Three types; the tests use row 0 for a voucher list, row 1 for pay-bill promotions and
        // row 2 for time-limited deals.
        assertEquals(3, typeList.getAdapter().getCount());
        shadowOf(typeList).populateItems();
        shadowOf(typeList).performItemClick(typeRow);
        Activity offers = follow(types, url, list);
        ListView offerList = ((PullToRefreshListView) offers.findViewById(R.id.list)).getRefreshableView();
        AppStart.idleUntil(() -> clickFirstItem(offerList));
        // The offer list answers the type screen first; only then has the type screen finished, so
        // its result can go back to the set-up.
        answer(types, offers);
        answer(setUp, types);
    }

    @Test
    public void aVoucherCampaignIsCreatedWithTheVouchersText() throws Exception {
        CreateMarketActivity setUp = openScene();
        pickOffer(setUp, 0, "dpmer://pmgiftlist", ChooseTuanGouPromotionsActivity.class);

        TextView submit = (TextView) setUp.findViewById(R.id.submit_market_push);
        // Submit is enabled once an offer has been handed back.
        assertTrue(submit.isEnabled());
        submit.performClick();
        AppStart.idleUntil(setUp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setUp).getResultCode());
        MarketingAnswers.Campaign created = data.campaigns.get(0);
        assertEquals(5, created.giftId);
        assertEquals("送您10元抵用券", created.pushText);
        // With no crowd narrowed, the whole scene's 1200 reachable customers are pushed.
        assertEquals(1200, created.pushed);
    }

    @Test
    public void aPayBillPromotionCampaignIsCreatedForThePromotionPickedEvenWithNoOneToReach() throws Exception {
        // No one reachable, so the campaign is expected with a pushed count of 0.
        data.scenes.get(0).reachable = 0;
        data.pushTexts.put(4, Arrays.asList("到店买单享优惠"));
        MarketingAnswers.Gift promo = new MarketingAnswers.Gift(9, 4, demo.shopAccountId, "买单满100减20");
        promo.amount = 20;
        data.gifts.add(promo);
        CreateMarketActivity setUp = openScene();
        pickOffer(setUp, 1, "dpmer://pmchoosepreferentialsale", ChoosePromotionsActivity.class);
        TextView submit = (TextView) setUp.findViewById(R.id.submit_market_push);
        AppStart.idleUntil(submit::isEnabled);
        submit.performClick();
        AppStart.idleUntil(setUp::isFinishing);
        assertEquals(9, data.campaigns.get(0).giftId);
        assertEquals("到店买单享优惠", data.campaigns.get(0).pushText);
        assertEquals(0, data.campaigns.get(0).pushed);
    }

    @Test
    public void theCrowdPickedOnItsPagesGoesWithTheCampaign() throws Exception {
        // An age tag with show type 2 and three options: no limit, "20" and "30".
        DPObject ages = new DPObject("PeopleTag").edit()
                .putObject("PeopleProperty", new DPObject("PeopleProperty").edit().putString("Code", "age")
                        .putString("Name", "年龄").putInt("ShowType", 2).generate())
                .putArray("PropertyList", new DPObject[]{option("all", "不限"), option("20", "20-30岁"), option("30", "30-40岁")})
                .generate();
        data.scenes.get(0).peopleTags.add(ages);
        CreateMarketActivity setUp = openScene();
        setUp.findViewById(R.id.people_num).performClick();
        ChoosePeopleDetailActivity crowd = follow(setUp, "dpmer://pmsetpushamount", ChoosePeopleDetailActivity.class);
        android.view.ViewGroup tags = (android.view.ViewGroup) crowd.findViewById(R.id.people_tag);
        // The first tag row opens that tag's option page.
        tags.getChildAt(0).performClick();

        SelectAgesActivity pick = follow(crowd, "dpmer://pmcheckbox", SelectAgesActivity.class);
        android.widget.LinearLayout boxes = (android.widget.LinearLayout) pick.findViewById(R.id.linear);
        // Submit stays disabled until a box is ticked.
        assertTrue(!pick.findViewById(R.id.submit).isEnabled());
        // Box 1 is the "20" option, which is traced to the stored {"age":["20"]}.
        boxes.getChildAt(1).performClick();
        pick.findViewById(R.id.submit).performClick();
        answer(crowd, pick);
        crowd.findViewById(R.id.submit).performClick();
        answer(setUp, crowd);

        // The crowd is picked before the offer, so its choice must survive the offer round-trip to
        // reach the campaign.
        pickOffer(setUp, 0, "dpmer://pmgiftlist", ChooseTuanGouPromotionsActivity.class);
        setUp.findViewById(R.id.submit_market_push).performClick();
        AppStart.idleUntil(() -> !data.campaigns.isEmpty());
        assertEquals("{\"age\":[\"20\"]}", data.campaigns.get(0).userExp);
    }

    @Test
    public void aTimeLimitedDealCapsThePushAtItsStock() throws Exception {
        data.pushTexts.put(5, Arrays.asList("限时特价", "今日特惠"));
        MarketingAnswers.Gift deal = new MarketingAnswers.Gift(8, 5, demo.shopAccountId, "双人套餐立减");
        deal.amount = 88;
        // Stock 300 is below the scene's 1200 reachable, so the push must be capped.
        deal.stock = 300;
        // End date 20 days ahead: 20 × 24 × 3600 × 1000 = 1,728,000,000 ms, as a yyyy-MM-dd
        // string.
        deal.endDate = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() + 20L * 24 * 3600 * 1000));
        data.gifts.add(deal);
        CreateMarketActivity setUp = openScene();
        pickOffer(setUp, 2, "dpmer://tuangousalenow", ChooseTuanGouSaleRightNow.class);
        TextView submit = (TextView) setUp.findViewById(R.id.submit_market_push);
        AppStart.idleUntil(submit::isEnabled);

        setUp.findViewById(R.id.select_document).findViewById(R.id.item).performClick();
        SetPushDocumentActivity texts = follow(setUp, "dpmer://pmradio", SetPushDocumentActivity.class);
        ((android.widget.RadioButton) ((android.view.ViewGroup) texts.findViewById(R.id.radio_group)).getChildAt(1)).setChecked(true);
        texts.findViewById(R.id.submit).performClick();
        answer(setUp, texts);

        submit.performClick();
        android.app.AlertDialog cap = null;
        // The last AlertDialog still showing is taken as the cap prompt raised by submit.
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d instanceof android.app.AlertDialog && d.isShowing()) {
                cap = (android.app.AlertDialog) d;
            }
        }
        // Accepting the prompt lets the campaign go ahead with the capped count.
        cap.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idleUntil(setUp::isFinishing);
        MarketingAnswers.Campaign created = data.campaigns.get(0);
        assertEquals(8, created.giftId);
        // 1200 reachable capped at the deal's stock of 300.
        assertEquals(300, created.pushed);
        assertEquals("今日特惠", created.pushText);
    }

    private static DPObject option(String code, String name) {
        // SelectedFlag 0 leaves every option unticked at first.
        return new DPObject("Property").edit().putString("Code", code).putString("Name", name).putInt("SelectedFlag", 0).generate();
    }
}
