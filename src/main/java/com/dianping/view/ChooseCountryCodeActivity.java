/*
 * Shows a pull-to-refresh list of international dialing codes and reports the one the user taps.
 * Each page request from the adapter's loadNextData calls the presenter's getCountryCodeList, and
 * the view callbacks addRuleList and requestFailed both end the refresh indicator. A tap formats
 * the rule as "code(region)", posts it on the default EventBus as a CountryCodeSelectEvent and
 * closes the screen.
 */
package com.dianping.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.model.InterCodeRule;
import com.dianping.model.InterCodeRuleList;
import com.dianping.mvp.IPresenter;
import com.dianping.presenter.ChooseCountryCodePresenter;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.widget.view.BaseModelAdapter;
import com.meituan.android.paladin.b;

import de.greenrobot.event.EventBus;

import java.util.Locale;

// 国家码列表页
public class ChooseCountryCodeActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener, ChooseCountryCodeContract.View {
    private BaseModelAdapter mAdapter;
    /**
     * This is the preselected entry from the intent's countryCode extra, in the same
     * "code(region)" form that formatCountryCode produces, so rows are matched by string equality.
     * It may be null.
     */
    private String mSelectedCountryCode;

    ChooseCountryCodeContract.Presenter presenter;

    static {
        b.a("29af90afa321d6530673da2fbf2328e9");
    }

    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
        presenter = new ChooseCountryCodePresenter(this);
        mSelectedCountryCode = getIntent().getStringExtra("countryCode");
        mAdapter = new CountryCodeAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    /**
     * Left empty because the presenter is created directly in onCreate.
     */
    @Override
    public void setPresenter(IPresenter... presenter) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any item that is not an InterCodeRule is ignored, and the screen stays open.
        if (parent.getItemAtPosition(position) instanceof InterCodeRule) {
            InterCodeRule item = (InterCodeRule) parent.getItemAtPosition(position);
            EventBus.getDefault().post(new PhoneNumberLayout.CountryCodeSelectEvent(formatCountryCode(item)));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(com.dianping.dppos.R.anim.activity_down_in, com.dianping.dppos.R.anim.activity_down_out);
    }

    @Override
    public void addRuleList(InterCodeRuleList object) {
        // Appends this page's rules after those already shown.
        mAdapter.appendArray(object.ruleList, null);
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    @Override
    public void requestFailed() {
        if (listView != null) {
            listView.onRefreshComplete();
        }
    }

    private class CountryCodeAdapter extends BaseModelAdapter {


        public CountryCodeAdapter() {
        }

        @Override
        public View getItemView(int i, View view, ViewGroup viewGroup) {
            InterCodeRule item = (InterCodeRule) getItem(i);
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(ChooseCountryCodeActivity.this);
                // A row is inflated only when no recycled view is given; otherwise the old row is
                // reused and fully rebound below.
                view = inflater.inflate(b.a(com.dianping.dppos.R.layout.verify_recond_deal_item), viewGroup, false);
            }

            TextView titleView = (TextView) view.findViewById(com.dianping.dppos.R.id.title);
            ImageView imageView = (ImageView) view.findViewById(com.dianping.dppos.R.id.image);

            String value = formatCountryCode(item);
            titleView.setText(value);

            // Example: interCode "+86" with region "China" formats to "+86(China)", and only a row
            // whose text equals the extra shows the check image. Other rows hide it, so reused
            // views keep no stale mark.
            if (mSelectedCountryCode != null && mSelectedCountryCode.equals(value)) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(b.a(com.dianping.dppos.R.drawable.list_item_selected_new));
            } else {
                imageView.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public void loadNextData(int i) {
            presenter.getCountryCodeList();
        }
    }

    private String formatCountryCode(InterCodeRule interCodeRule) {
        // Only %s is used, so the result is the plain concatenation code(region).
        return String.format(Locale.getDefault(), "%s(%s)", interCodeRule.interCode, interCodeRule.region);
    }
}
