/*
 * Walks the retrieve-by-shop path screen by screen, from the retrieve choices to the city list,
 * the shop search, the shop's accounts and the code screen. A second test touches the city list's
 * letter bar past its last city. open() checks each intent against the manifest before building
 * the screen. City results are handed back by hand with receiveResult. tap() waits for the
 * server's rows and clicks the first real one. The shop search answers are the server's own map,
 * so an entry must be put there before the list screen is opened.
 */
package com.dianping.merchant.main.activity.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.model.City;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.dianping.standin.merchantapi.ShopSearchAnswers;
import com.dianping.widget.PullToRefreshListView;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding the account by its shop: dpmer://retrievebyshop (from the retrieve choices) takes a city
 * picked at dpmer://citylist from the server's cities, and searches the shop list with it and the
 * keyword; the shop found opens its accounts (dpmer://retrievebyshopaccountlist), and the account
 * picked has a code texted to its phone before its password is reset (dpmer://retrievesendcode).
 */
@RunWith(RobolectricTestRunner.class)
public class RetrieveByShopTest {

    private MerchantApiServer server;

    @Before
    public void setUp() throws Exception {
        AppStart.settle();
        // the city list locates the user: allowed here, so no permission request stays open for later tests
        shadowOf(DPApplication.instance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        // The server starts after location is granted, so the city list screen finds the
        // permission already in place.
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    /**
     * Asserts the manifest maps the intent to the expected screen, then builds it with a copy. The
     * copy keeps anything the screen does to its intent off the intent the test holds, which is
     * later passed to receiveResult.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(screen, new Intent(intent)).setup().get();
    }

    @Test
    public void aPickedCityAndKeywordOpenTheShopSearch() throws Exception {
        RetrieveTypeActivity type = Robolectric.buildActivity(RetrieveTypeActivity.class).setup().get();
        type.findViewById(R.id.by_shop).performClick();
        // No wait is needed here; the click starts the next screen at once.
        Intent byShopIntent = shadowOf(type).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://retrievebyshop"), byShopIntent.getData());
        RetrieveByShopActivity byShop = open(RetrieveByShopActivity.class, byShopIntent);

        byShop.findViewById(R.id.search_city).performClick();
        Intent cityIntent = shadowOf(byShop).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://citylist"), cityIntent.getData());
        // The city list is opened with the exact intent by-shop started, so the result delivered
        // later can be matched to it.
        CityListActivity cities = open(CityListActivity.class, cityIntent);
        ListView list = (ListView) cities.findViewById(R.id.list);
        // The list fills asynchronously from the server's cities, so the test waits for a
        // non-empty adapter.
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // populateItems lays out the rows so performItemClick has views to click.
        shadowOf(list).populateItems();
        // Scans for the named city, skipping entries that are not City objects. If the name
        // appeared twice the last index would win; if it is absent, hangzhou stays -1 and the
        // click below fails.
        int hangzhou = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof City && "杭州".equals(((City) item).name())) {
                hangzhou = i;
            }
        }
        shadowOf(list).performItemClick(hangzhou);
        // Picking a city sets RESULT_OK on the city list at once.
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());

        // Robolectric does not pass results between separately built activities, so the city
        // list's result intent is delivered to by-shop by hand.
        shadowOf(byShop).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("杭州", ((TextView) byShop.findViewById(R.id.cityname)).getText().toString());
        ((EditText) byShop.findViewById(R.id.account)).setText("示例");
        // Submitting starts the shop search with the keyword and the picked City as extras.
        byShop.findViewById(R.id.submit).performClick();
        Intent search = shadowOf(byShop).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://retrieveshoplist"), search.getData());
        assertEquals("示例", search.getStringExtra("key"));
        // 3 is the picked city's id as the server lists it, which the shop entry below reuses so
        // the search in that city finds it.
        assertEquals(3, search.<City>getParcelableExtra("city").id());

        // the shop found in the city opens its accounts, and the account picked gets a code texted
        Map<Integer, ShopSearchAnswers.Place> places = server.answers(ShopSearchAnswers.class);
        // Places shop 1001 in city 3 with region, address and coordinates; the list screen is
        // opened after this so its search sees the entry.
        places.put(1001, new ShopSearchAnswers.Place(3, "西湖区", "示例路1号", 30.2741, 120.1651));
        RetrieveShopListActivity shops = open(RetrieveShopListActivity.class, search);
        // The first loaded row is clicked and returned, so its name and region can be checked
        // against the server's shop.
        DPObject shop = (DPObject) tap(((PullToRefreshListView) shops.findViewById(R.id.list)).getRefreshableView());
        assertEquals("示例餐厅", shop.getString("ShopName"));
        assertEquals("西湖区", shop.getString("MainRegionName"));
        Intent accountsIntent = shadowOf(shops).getNextStartedActivityForResult().intent;
        // The accounts screen is started with the tapped shop's id as an int extra.
        assertEquals(1001, accountsIntent.getIntExtra("shopid", 0));
        RetrieveByShopAccountlistActivity accounts = open(RetrieveByShopAccountlistActivity.class, accountsIntent);
        tap(((PullToRefreshListView) accounts.findViewById(R.id.list)).getRefreshableView());
        // Picking an account is asynchronous; the code screen starts only after the server
        // answers.
        AppStart.idleUntil(() -> shadowOf(accounts).peekNextStartedActivityForResult() != null);
        Intent code = shadowOf(accounts).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://retrievesendcode"), code.getData());
        // The code screen gets the picked account's phone, and the server has already recorded a
        // code for that number.
        assertEquals("13800000000", code.getStringExtra("phone"));
        assertNotNull(server.state().smsCode("13800000000"));
    }

    @Test
    public void aLetterPastTheShortCityListLeavesTheScreenOpen() throws Exception {
        // The city list is opened on its own, with no caller to return a result to.
        CityListActivity cities = open(CityListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://citylist")));
        ListView list = (ListView) cities.findViewById(R.id.list);
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        android.view.View bar = cities.findViewById(R.id.sideBar);
        // "J", the tenth letter, lies past the server's eight cities
        float y = bar.getHeight() * 9.5f / 26;
        // A DOWN touch at x = 1 and y = height × 9.5 / 26, the middle of 0-based band 9 of 26
        // equal bands. For example, a bar 520 px tall gives y = 190, between 180 and 200.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, y, 0));

        // Only the letter overlay's visibility is checked; the test passes if the touch is handled
        // and the overlay shows even though no city sits under that letter.
        assertEquals(android.view.View.VISIBLE, cities.findViewById(R.id.currentChar).getVisibility());
    }

    /** Taps the first row of the list that the server filled, and gives it. */
    private static Object tap(ListView list) throws Exception {
        // A one-element array lets the lambda write the found position, which a captured local
        // could not.
        int[] at = {-1};
        // Each poll re-populates the rows and scans for the first DPObject, skipping headers and
        // placeholder rows. The ternary keeps -1 until a DPObject is found, and the loop condition
        // stops at the first one.
        AppStart.idleUntil(() -> {
            shadowOf(list).populateItems();
            for (int i = 0; at[0] < 0 && i < list.getCount(); i++) {
                at[0] = list.getItemAtPosition(i) instanceof DPObject ? i : -1;
            }
            return at[0] >= 0;
        });
        // The row is clicked and then read at the same position, so the caller gets the item that
        // was clicked.
        shadowOf(list).performItemClick(at[0]);
        return list.getItemAtPosition(at[0]);
    }
}
