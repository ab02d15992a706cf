/*
 * Lists the open containers from MRNActivityInfoManager, one row of JSON each, and on a tap asks
 * the manager to make the chosen one the top page. The rows and the entries behind them are filled
 * together once in onCreate and are not refreshed while the screen is open. The Up arrow closes
 * the screen.
 */
package com.meituan.android.mrn.debug;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meituan.android.mrn.router.MRNActivityInfo;
import com.meituan.android.mrn.router.MRNActivityInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The debug panel's router info (MRNDevFragment, "mrn_dev_router_info"): the open containers, oldest
 * first, as the page router lists them to JS; tapping one brings it to the top (the containers
 * opened after it are closed).
 */
public class MRNDevRouterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("页面路由信息");
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // infos holds the entry behind each row at the same index, so the click position picks the
        // right container; the two lists must be appended in step.
        final List<MRNActivityInfo> infos = new ArrayList<>();
        List<String> rows = new ArrayList<>();
        for (MRNActivityInfo info : MRNActivityInfoManager.INSTANCE.getActivityList(true)) {
            // This screen, if the list holds it, is left out so it cannot be picked as a target.
            if (info.getActivity() == this) {
                continue;
            }
            infos.add(info);
            rows.add(info.toJSONObject().toString());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the snapshot built in onCreate, not a fresh list.
                MRNActivityInfoManager.INSTANCE.makeActivityTop(infos.get(position));
            }
        });
        setContentView(listView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
