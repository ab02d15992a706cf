/*
 * Single-choice list over the EffectiveTimeMap array in the "dpObject" extra. Each entry's Value
 * is shown with a radio button, which is checked when its Key equals timeIds. Tapping an unchecked
 * row moves the selection (pos and timeIds) and redraws the list. The commit view returns the
 * chosen entry and its index with RESULT_OK.
 */
package com.dianping.merchant.marketing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.MerchantActivity;
import com.dianping.market_dppos.R;
import com.dianping.widget.PullToRefreshBase;
import com.dianping.widget.PullToRefreshListView;
import com.dianping.widget.view.BaseDPAdapter;

public class QuanDateTimeActivity extends MerchantActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    DPObject effectiveTime;
    /**
     * Key of the selected entry, or -1 until onCreate falls back to the first entry's Key.
     */
    private int timeIds = -1;
    PullToRefreshListView listView;
    QuanDateAdapter adapter;
    TextView tvCommit;
    /**
     * Index into EffectiveTimeMap of the entry returned on commit.
     */
    private int pos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        effectiveTime = getIntent().getParcelableExtra("dpObject");
        timeIds = getIntent().getIntExtra("timeIds", -1);
        pos = getIntParam("pos");
        // With no "timeIds" extra the first entry is preselected, so EffectiveTimeMap must have at
        // least one entry.
        timeIds = timeIds == -1 ? effectiveTime.getArray("EffectiveTimeMap")[0].getInt("Key") : timeIds;
        setContentView(R.layout.activity_quan_date);
        listView = (PullToRefreshListView) findViewById(R.id.list);
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        tvCommit = (TextView) findViewById(R.id.tvCommit);
        tvCommit.setOnClickListener(this);
        adapter = new QuanDateAdapter();
        listView.setAdapter(adapter);
        adapter.appendList(effectiveTime, "EffectiveTimeMap", null);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // This intent only carries the result data through setResult; nothing is started from it.
        Intent intent = new Intent(QuanDateTimeActivity.this, CreatePreferentialActivity.class);
        DPObject object = effectiveTime.getArray("EffectiveTimeMap")[pos];
        intent.putExtra("dpObject", object);
        intent.putExtra("pos", pos);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RadioButton checkedView = (RadioButton) view.findViewById(R.id.checkedView);
        if (checkedView != null) {
            // Tapping the row that is already checked changes nothing.
            if (!checkedView.isChecked()) {
                // The listener's position is one past the adapter's index, so one is subtracted: a
                // tap reported as position 3 selects entry 2.
                pos = position - 1;
                timeIds = effectiveTime.getArray("EffectiveTimeMap")[pos].getInt("Key");
                adapter.notifyDataSetChanged();

            }
        }
    }

    class QuanDateAdapter extends BaseDPAdapter {

        @Override
        public View getDPItemView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh row and recomputes the radio state from timeIds, so
            // notifyDataSetChanged is enough to move the check mark.
            convertView = LayoutInflater.from(QuanDateTimeActivity.this).inflate(R.layout.quan_date_time, null);
            TextView textView = (TextView) convertView.findViewById(R.id.text);
            textView.setText(effectiveTime.getArray("EffectiveTimeMap")[position].getString("Value"));
            RadioButton radioButton = (RadioButton) convertView.findViewById(R.id.checkedView);
            boolean flg = effectiveTime.getArray("EffectiveTimeMap")[position].getInt("Key") == timeIds;
            radioButton.setChecked(flg);
            return convertView;
        }

        /**
         * Nothing to page in: the whole array is handed over in onCreate and pulling is disabled.
         */
        @Override
        public void loadNextData(int index) {

        }
    }
}
