/*
 * Debug screen that shows the network domain settings and lets them be edited. On create it
 * fetches the DomainConfig from NetworkConfigManager and fills one DebugDomainItem view per
 * service domain with that config's current value. On destroy it reads the domain each item view
 * now holds and passes it to the matching setter on the same config object. The config is kept in
 * a field between the two callbacks, so edits reach it only when the activity is destroyed, not
 * while the screen is open.
 */
package com.sankuai.network.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.network.DomainConfig;
import com.sankuai.network.NetworkConfigManager;
import com.sankuai.network.debug.widget.DebugDomainItem;

public class DebugDomainSelectActivity extends Activity {
    static {
        PaladinResources.register("");
    }
    /**
     * Set in onCreate and written to in onDestroy, so onDestroy relies on onCreate having run
     * first on this instance.
     */
    DomainConfig debugAgent;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The resolved layout must contain every item id looked up below; a missing id makes
        // findViewById return null and the chained setDomain or getCurrentDomain call throw.
        super.setContentView(PaladinResources.resolve(R.layout.debug_domain_select));

        // Fetched once and held in the field so that onDestroy writes into the same object that
        // supplied the initial values.
        debugAgent = NetworkConfigManager.getInstance(this).getDomainConfig();

        ((DebugDomainItem)findViewById(R.id.api_item)).setDomain(debugAgent.getApiDomain());
        ((DebugDomainItem)findViewById(R.id.mapi_item)).setDomain(debugAgent.getMapiDomain());
        ((DebugDomainItem)findViewById(R.id.booking_item)).setDomain(debugAgent.getBookingDomain());
        ((DebugDomainItem)findViewById(R.id.tuan_item)).setDomain(debugAgent.getTuanDomain());
        ((DebugDomainItem)findViewById(R.id.pay_item)).setDomain(debugAgent.getPayDomain());
        ((DebugDomainItem)findViewById(R.id.movie_item)).setDomain(debugAgent.getMovieDomain());
        ((DebugDomainItem)findViewById(R.id.membercard_item)).setDomain(debugAgent.getMembercardDomain());
        ((DebugDomainItem)findViewById(R.id.takeaway_item)).setDomain(debugAgent.getTakeawayDomain());
        ((DebugDomainItem)findViewById(R.id.huihui_item)).setDomain(debugAgent.getHuihuiDomain());
        ((DebugDomainItem)findViewById(R.id.beauty_item)).setDomain(debugAgent.getBeautyDomain());
        ((DebugDomainItem)findViewById(R.id.locate_item)).setDomain(debugAgent.getLocateDomain());
        ((DebugDomainItem)findViewById(R.id.config_item)).setDomain(debugAgent.getConfigDomain());
        ((DebugDomainItem)findViewById(R.id.ga_item)).setDomain(debugAgent.getGaDomain());
        ((DebugDomainItem)findViewById(R.id.meituan_item)).setDomain(debugAgent.getMeituanDomain());
    }

    private boolean isServiceRunning(Class<?> clazz) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (clazz.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The base class is finished first and the item views are then looked up again by id,
        // since they are not kept in fields.
        super.onDestroy();

        // getCurrentDomain returns what the item shows now, which may differ from the value set in
        // onCreate if it was edited on screen.
        debugAgent.setApiDomain(((DebugDomainItem)findViewById(R.id.api_item)).getCurrentDomain());
        debugAgent.setMapiDomain(((DebugDomainItem)findViewById(R.id.mapi_item)).getCurrentDomain());
        debugAgent.setBookingDomain(((DebugDomainItem)findViewById(R.id.booking_item)).getCurrentDomain());
        debugAgent.setTuanDomain(((DebugDomainItem)findViewById(R.id.tuan_item)).getCurrentDomain());
        debugAgent.setPayDomain(((DebugDomainItem)findViewById(R.id.pay_item)).getCurrentDomain());
        debugAgent.setMovieDomain(((DebugDomainItem)findViewById(R.id.movie_item)).getCurrentDomain());
        debugAgent.setMembercardDomain(((DebugDomainItem)findViewById(R.id.membercard_item)).getCurrentDomain());
        debugAgent.setTakeawayDomain(((DebugDomainItem)findViewById(R.id.takeaway_item)).getCurrentDomain());
        debugAgent.setHuihuiDomain(((DebugDomainItem)findViewById(R.id.huihui_item)).getCurrentDomain());
        debugAgent.setBeautyDomain(((DebugDomainItem)findViewById(R.id.beauty_item)).getCurrentDomain());
        debugAgent.setLocateDomain(((DebugDomainItem)findViewById(R.id.locate_item)).getCurrentDomain());
        debugAgent.setGaDomain(((DebugDomainItem)findViewById(R.id.ga_item)).getCurrentDomain());
        debugAgent.setMeituanDomain(((DebugDomainItem)findViewById(R.id.meituan_item)).getCurrentDomain());
    }
}
