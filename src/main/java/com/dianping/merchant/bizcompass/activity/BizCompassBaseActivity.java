/*
 * Base screen for the compass pages. After the parent's onCreate, if the configured shop id is
 * anything other than the all-shops marker "-1", it replaces the action bar title with a two-line
 * custom view: the activity title above the shop's full name. For all shops the default title is
 * left unchanged.
 */
package com.dianping.merchant.bizcompass.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.base.app.MerApplication;
import com.dianping.dppos.R;

public class BizCompassBaseActivity extends MerchantActivity {
    public static final String BaseUrl = "https://api.compass.example/compass/";
    /**
     * Shop id meaning "all shops"; subclasses compare against it to choose single-shop or
     * all-shops behaviour.
     */
    public static final String AllShopId = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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
