package com.dianping.merchant.main.activity.account;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.base.app.DPApplication;
import com.dianping.dppos.R;
import com.dianping.model.City;
import com.dianping.nvnetwork.NVGlobal;
import com.dianping.nvnetwork.RxNVNetworkMockInterceptor;
import com.dianping.standin.merchantapi.MerchantApiServer;
import com.meituan.android.aurora.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Finding the account by its shop: dpmer://retrievebyshop (from the retrieve choices) takes a city
 * picked at dpmer://citylist from the server's cities, and searches the shop list with it and the
 * keyword.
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
        server = new MerchantApiServer().start().useAsAppMockServer();
    }

    @After
    public void tearDown() {
        RxNVNetworkMockInterceptor.instance().mock(false, false);
        NVGlobal.setDebug(false);
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), DPApplication.instance().getPackageManager()
                .resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(screen, new Intent(intent)).setup().get();
    }

    @Test
    public void aPickedCityAndKeywordOpenTheShopSearch() throws Exception {
        RetrieveTypeActivity type = Robolectric.buildActivity(RetrieveTypeActivity.class).setup().get();
        type.findViewById(R.id.by_shop).performClick();
        Intent byShopIntent = shadowOf(type).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://retrievebyshop"), byShopIntent.getData());
        RetrieveByShopActivity byShop = open(RetrieveByShopActivity.class, byShopIntent);

        byShop.findViewById(R.id.search_city).performClick();
        Intent cityIntent = shadowOf(byShop).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://citylist"), cityIntent.getData());
        CityListActivity cities = open(CityListActivity.class, cityIntent);
        ListView list = (ListView) cities.findViewById(R.id.list);
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        shadowOf(list).populateItems();
        int hangzhou = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof City && "杭州".equals(((City) item).name())) {
                hangzhou = i;
            }
        }
        shadowOf(list).performItemClick(hangzhou);
        assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());

        shadowOf(byShop).receiveResult(cityIntent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        assertEquals("杭州", ((TextView) byShop.findViewById(R.id.cityname)).getText().toString());
        ((EditText) byShop.findViewById(R.id.account)).setText("示例");
        byShop.findViewById(R.id.submit).performClick();
        Intent search = shadowOf(byShop).getNextStartedActivityForResult().intent;
        assertEquals(Uri.parse("dpmer://retrieveshoplist"), search.getData());
        assertEquals("示例", search.getStringExtra("key"));
        assertEquals(3, search.<City>getParcelableExtra("city").id());
    }
}
