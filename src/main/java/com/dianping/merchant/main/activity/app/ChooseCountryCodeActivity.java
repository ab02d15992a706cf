/*
 * Shows a pull-to-refresh list of international dialing codes loaded from a remote service and
 * returns the user's pick. The adapter's loadNextData calls getCountryCodeList, and
 * onRequestFinish appends the response's RuleList entries. Each row reads code(region), and the
 * row equal to the countryCode extra shows a selected mark. Tapping a row posts that formatted
 * text in a CountryCodeSelectEvent on the default EventBus, then finishes with a downward
 * animation.
 */
package com.dianping.merchant.main.activity.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dppos.R;
import com.dianping.merchant.main.utils.DPObjectLoader;
import com.dianping.merchant.main.widget.PhoneNumberLayout;
import com.dianping.widget.view.BaseDPAdapter;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class ChooseCountryCodeActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener {

    private BaseDPAdapter mAdapter;
    private DPObjectLoader mLoader = new DPObjectLoader();
    private MApiRequest mRequest;
    /**
     * Comes from the launching intent and may be null. It must use the code(region) format of
     * formatCountryCode, because rows are matched by string equality.
     */
    private String mSelectedCountryCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedCountryCode = getIntent().getStringExtra("countryCode");
        mAdapter = new CountryCodeAdapter();
        listView.setAdapter(mAdapter);
    }

    private class CountryCodeAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject item = (DPObject) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(ChooseCountryCodeActivity.this).inflate(
                        R.layout.verify_recond_deal_item, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.title);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            String text = formatCountryCode(item);
            title.setText(text);

            if (mSelectedCountryCode != null && mSelectedCountryCode.equals(text)) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.list_item_selected);
            } else {
                // Recycled rows must hide the image explicitly, or a reused view would keep the
                // mark of the selected row.
                imageView.setVisibility(View.GONE);
            }

            return convertView;
        }

        @Override
        public void loadNextData(int nextStartIndex) {
            getCountryCodeList();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        DPObject obj = (DPObject) adapterView.getItemAtPosition(position);
        // The event carries the same formatted text the row displays, so the receiver gets
        // code(region) rather than the raw object.
        EventBus.getDefault().post(new PhoneNumberLayout.CountryCodeSelectEvent(formatCountryCode(obj)));
        finish();
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Responses to any other request are ignored, and clearing mRequest marks the load as
        // finished. The failure path also stops the refresh indicator, so it does not keep
        // spinning.
        if (request == mRequest) {
            mRequest = null;
            DPObject countryCodeResult = (DPObject) response.result();
            mAdapter.appendList(countryCodeResult, "RuleList", null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == mRequest) {
            mRequest = null;
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    private void getCountryCodeList() {
        // Caching is disabled, so each load fetches fresh data.
        mRequest = mapiGet("http://api.merchant.example/mapi/getintermobile.mp", this, CacheType.DISABLED);
        mapiService().exec(mRequest, this);
    }

    /**
     * Joins the InterCode and Region fields: InterCode "86" and Region "China" give "86(China)".
     */
    private String formatCountryCode(DPObject item) {
        return String.format(Locale.getDefault(), "%s(%s)", item.getString("InterCode"),
                item.getString("Region"));
    }
}
