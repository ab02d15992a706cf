/*
 * Lets the user pick an international dialing code from a pull-to-refresh list. When the adapter
 * asks for data, getCountryCodeList sends an uncached mapi GET, and onRequestFinish appends the
 * response's "RuleList" entries to the adapter. Tapping a row posts its formatted code on EventBus
 * as a CountryCodeSelectEvent and closes the screen. The code passed in the "countryCode" extra is
 * compared with each row's text to mark the current choice.
 */
package com.dianping.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.android_jla_my_dppos.R;
import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.utils.DPObjectLoader;
import com.dianping.widget.PhoneNumberLayout;
import com.dianping.widget.view.BaseDPAdapter;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class ChooseCountryCodeActivity extends BasePtrListActivity implements AdapterView.OnItemClickListener {
    private BaseDPAdapter mAdapter;

    private MApiRequest mRequest;
    private DPObjectLoader mLoader = new DPObjectLoader();
    /**
     * The formatted code from the caller's "countryCode" extra; when it is null, no row shows the
     * check mark.
     */
    private String mSelectedCountryCode;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mSelectedCountryCode = getIntent().getStringExtra("countryCode");
        mAdapter = new CountryCodeAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on every finish, so closing after a selection also uses the downward animations.
        overridePendingTransition(R.anim.activity_down_in, R.anim.activity_down_out);
    }

    @Override
    protected boolean needCheckLogin() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Each row item is the DPObject itself, formatted the same way as the row text.
        DPObject publicUtilDesc = (DPObject) adapterView.getItemAtPosition(position);
        EventBus.getDefault().post(new PhoneNumberLayout.CountryCodeSelectEvent(formatCountryCode(publicUtilDesc)));
        finish();
    }

    @Override
    public void onRequestFinish(MApiRequest request, MApiResponse response) {
        // Only the pending request is handled. Clearing mRequest means the other callback for that
        // request does nothing afterwards.
        if (request == mRequest) {
            mRequest = null;
            DPObject object = (DPObject) response.result();
            mAdapter.appendList(object, "RuleList", null);
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    @Override
    public void onRequestFailed(MApiRequest request, MApiResponse response) {
        if (request == mRequest) {
            mRequest = null;
            // On failure nothing is appended, but the refresh indicator is still stopped so the
            // list does not stay in the loading state.
            if (listView != null) {
                listView.onRefreshComplete();
            }
        }
    }

    private void getCountryCodeList() {
        // CacheType.DISABLED makes each load fetch from the network.
        mRequest = mapiGet("https://api.example/mapi/getintermobile.mp", this, CacheType.DISABLED);
        mapiService().exec(mRequest, this);
    }

    private class CountryCodeAdapter extends BaseDPAdapter {

        public CountryCodeAdapter() {
        }

        @Override
        public View getDPItemView(int position, View convertView, ViewGroup parent) {
            DPObject publicUtilDesc = (DPObject) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(ChooseCountryCodeActivity.this).inflate(R.layout.verify_recond_deal_item, parent, false);
            }
            final TextView title = (TextView) convertView.findViewById(R.id.title);
            final ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
            String formatString = formatCountryCode(publicUtilDesc);
            title.setText(formatString);
            // The check mark appears only on an exact string match with the caller's code, and is
            // hidden otherwise because convertView may be reused from another row.
            if (mSelectedCountryCode != null && mSelectedCountryCode.equals(formatString)) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.list_item_selected_new);
            } else {
                imageView.setVisibility(View.GONE);
            }
            return convertView;
        }

        @Override
        public void loadNextData(int startIndex) {
            // startIndex is not used; each load requests the whole list again.
            getCountryCodeList();
        }
    }

    private String formatCountryCode(DPObject object) {
        // Builds "InterCode(Region)", so InterCode "+44" with Region "UK" gives "+44(UK)". This
        // one string is used for the row text, for matching the selected row and for the posted
        // event.
        return String.format(Locale.getDefault(), "%s(%s)", object.getString("InterCode"), object.getString("Region"));
    }
}
