/*
 * Pull-to-refresh list base for the compass pages, with the same title handling as the plain base
 * screen. After the parent's onCreate, when the configured shop id is not the all-shops marker
 * "-1", the action bar gets a custom view showing the activity title and the shop's full name;
 * otherwise the default title stays.
 */
package com.dianping.merchant.bizcompass.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;

public class BizCompassBasePtrListActivity extends BasePtrListActivity {
    public static final String BaseUrl = "https://api.compass.example/compass/";
    public static final String AllShopId = "-1";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AllShopId.equals(MerApplication.instance().bizShopConfig().shopId())) {
            LinearLayout titlelayout = (LinearLayout) actionBar().setCustomTitleView(R.layout.bizcompass_base_title);
            TextView title = (TextView) titlelayout.findViewById(R.id.title);
            TextView subtitle = (TextView) titlelayout.findViewById(R.id.subtitle);
            title.setText(getTitle());
            subtitle.setText(MerApplication.instance().bizShopConfig().shopFullName());
        }
    }
}
