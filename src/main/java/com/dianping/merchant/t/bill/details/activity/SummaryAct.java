/*
 * Shows two summary pages for one pay plan, by package and by store, in a pager under a tabbed
 * indicator. The type extra picks the title and which pair of summary fragments to build. initView
 * creates the fragments and the pager, then initIndicator builds the tabs and binds them to that
 * same pager, so the pager must exist first.
 */
package com.dianping.merchant.t.bill.details.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.t.bill.details.adapter.SimpleViewPageAdapter;
import com.dianping.merchant.t.bill.details.fragment.SummariesFragment;
import com.dianping.widget.indicator.ViewPagerHelper;
import com.dianping.widget.indicator.ViewpagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.CommonNavigator;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.CommonNavigatorAdapter;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.abs.IPagerTitleView;
import com.dianping.widget.indicator.navigator.commonnavigator.indicators.LinePagerIndicator;
import com.dianping.widget.indicator.navigator.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.dianping.widget.indicator.navigator.commonnavigator.titles.SimplePagerTitleView;
import com.meituan.android.paladin.b;

public class SummaryAct extends MerchantActivity{

    /**
     * Titles line up with types 1, 2 and 3. The items are the two tab labels shared by every type.
     */
    String[] titles = {"团购汇总", "退款", "归还保底"};
    String[] items = {"按套餐汇总", "按门店汇总"};
    SummariesFragment[] pages;
    ViewPager pager;

    DPObject payDPObject;
    int type;//1团购，2退款  3归还保底
    /**
     * Index of the first of the two summary fragments; the second is flag + 1.
     */
    int flag;

    static {
        b.a("fb925fe9b98fe5bc458304a5c368309e");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.TuanAppTheme);
        type = getIntent().getIntExtra("type", 0);
        payDPObject = getIntent().getParcelableExtra("PayPlanDo");
        // flag steps by two per type: type 1 gives 0, type 2 gives 2 and type 3 gives 4, while a
        // missing type (0) is treated like 1. Halving flag picks the title, so type 2 yields flag
        // 2 and the title 退款.
        flag = (type == 0) ? 0 : (type - 1) * 2;
        setTitle(titles[flag / 2]);
        initView();
    }

    @Override
    protected void onSetContentView() {
        super.onSetContentView();
        setContentView(b.a(R.layout.activity_tuan_income));
    }

    private void initView() {
        // Each page's fragment is built from its index, the pay plan and the type, and page order
        // matches items.
        pages = new SummariesFragment[]{
                SummariesFragment.getSummaryFragment(flag, payDPObject, type),
                SummariesFragment.getSummaryFragment(flag + 1, payDPObject, type)};
        pager = (ViewPager) findViewById(R.id.pager);
        SimpleViewPageAdapter adapter = new SimpleViewPageAdapter(getSupportFragmentManager(), pages, items);
        pager.setAdapter(adapter);
        initIndicator();
    }

    private void initIndicator() {
        ViewpagerIndicator indicator = (ViewpagerIndicator) findViewById(R.id.view_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        indicator.setNavigator(commonNavigator);
        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each tab shifts from black to orange as it is selected, and a tap moves the
                // pager to that tab's index.
                SimplePagerTitleView commonPageTitle = new ColorTransitionPagerTitleView(context);
                commonPageTitle.setText(items[index]);
                commonPageTitle.setTextSize(16);
                commonPageTitle.setNormalColor(Color.parseColor("#000000"));
                commonPageTitle.setSelectedColor(Color.parseColor("#ff6633"));
                commonPageTitle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pager != null) {
                            pager.setCurrentItem(index);
                        }
                    }
                });
                return commonPageTitle;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The underline uses the same orange as the selected tab text.
                indicator.setColors(Color.parseColor("#ff6633"));
                return indicator;
            }
        };
        commonNavigator.setAdapter(adapter);
        // Binding forwards the pager's page changes to the indicator, so swipes and tab taps stay
        // in step.
        ViewPagerHelper.bind(indicator, pager);
    }
}
