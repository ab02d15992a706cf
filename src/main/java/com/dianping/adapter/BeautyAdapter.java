/*
 * Binds an array of DPObject records to a list, one BeautyView per row, and handles row taps.
 * getView reuses a recycled view when one is offered and refills it from the record at that
 * position. onItemClick logs a click event carrying the one-based position, then opens the
 * record's "Url" string through TitansIntentUtils. Count, item lookup and click handling all index
 * the same array, so it must be non-null and match the list the adapter is attached to.
 */
package com.dianping.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dianping.archive.DPObject;
import com.dianping.utils.TitansIntentUtils;
import com.dianping.widget.BeautyView;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.paladin.b;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BeautyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

    DPObject[] dpObjects;
    Context context;

    static {
        b.a("599cb6e2519aa95fb727c7b9705c9de2");
    }

    public BeautyAdapter(DPObject[] dpObjects, Context context) {
        super();
        this.context = context;
        this.dpObjects = dpObjects;
    }

    @Override
    public int getCount() {
        return dpObjects.length;
    }

    @Override
    public Object getItem(int position) {
        return dpObjects[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        BeautyView beauty;
        if (convertView == null) {
            beauty = new BeautyView(context);
        } else {
            // The cast holds because this adapter only ever creates BeautyView rows, so any
            // recycled view handed back is one.
            beauty = (BeautyView) convertView;
        }
        beauty.setData(dpObjects[position]);
        return beauty;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        HashMap<String, Object> val = new HashMap<String, Object>();
        JSONObject jsonObj = new JSONObject();
        try {
            // The position is made one-based and sent as a string, e.g. the first row (position 0)
            // is logged as "1".
            jsonObj.put("biz_id", (position + 1) + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        val.put("custom",  jsonObj );
        Statistics.getChannel("cbg").writeModelClick(null,"home_home_beautyuniversity_tap", val, "c_8x7udnff");
        // Navigation happens after the click is logged.
        TitansIntentUtils.startActivity(context,dpObjects[position].getString("Url"));
    }
}
