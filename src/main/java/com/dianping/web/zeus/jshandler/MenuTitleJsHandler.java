/*
 * Replaces the web host's title bar with a MenuTitleBar. When the page supplies more than one
 * option, the bar becomes a drop-down selector. exec installs the bar and parseArgs sets
 * "selectedTitle" as the title; for a "list" of two or more entries, it adds a click listener and
 * builds a TitleInfoAdapter. showDialog creates a FilterDialog around a ListView on the first tap
 * and reuses it on later taps. Picking an item dismisses the dialog, shows that item's "title" and
 * calls back with its "index" under "select".
 */
package com.dianping.web.zeus.jshandler;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.base.activity.DPActivity;
import com.dianping.dppos.R;
import com.dianping.web.zeus.ui.MenuTitleBar;
import com.dianping.widget.dialogfilter.FilterDialog;
import com.dianping.widget.view.BasicAdapter;
import com.dianping.zeus.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuTitleJsHandler extends BaseJsHandler {
    private MenuTitleBar menuTitleBar;
    private String mTitle;
    private JSONArray options;
    private FilterDialog filterDialog;
    private TitleInfoAdapter titleInfoAdapter;

    @Override
    public void exec() {
        // getActivity casts the host context to DPActivity without a check, so this handler
        // requires a DPActivity host.
        menuTitleBar = new MenuTitleBar(getActivity());
        jsHost().replaceTitleBar(menuTitleBar);
        parseArgs();
    }

    private void parseArgs() {
        mTitle = jsBean().argsJson.optString("selectedTitle");
        options = jsBean().argsJson.optJSONArray("list");
        // The title is set even when no list is given, in which case the bar only shows it.
        jsHost().getTitleBarHost().setWebTitle(mTitle);
        // With zero or one option, no listener and no adapter are created, so showDialog can never
        // run.
        if(options != null && options.length() > 1) {
            menuTitleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog();
                }
            });
            titleInfoAdapter = new TitleInfoAdapter(options);
        }
    }

    private void showDialog() {
        // The dialog is built once; later taps show the same dialog again, anchored on the bar.
        if(filterDialog == null) {
            ListView listView = new ListView(getActivity());
            listView.setAdapter(titleInfoAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    filterDialog.dismiss();
                    jsHost().getTitleBarHost().setWebTitle(titleInfoAdapter.getTitle(position));
                    try {
                        JSONObject json = new JSONObject();
                        // The page receives the item's own "index" field, not its list position.
                        // For example, the item at position 0 holding {"title":"A","index":3}
                        // sends select 3, and a missing index sends 0.
                        json.put("select", titleInfoAdapter.getIndex(position));
                        jsCallback(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            listView.setLayoutParams(layoutParam);
            filterDialog = new FilterDialog(getActivity());
            filterDialog.setFilterView(listView);
        }
        filterDialog.show(menuTitleBar);
    }

    DPActivity getActivity() {
        return (DPActivity) jsHost().getContext();
    }

    /**
     * Lists the JSON options array. Each element is read as an object holding "title" and "index".
     */
    class TitleInfoAdapter extends BasicAdapter {
        JSONArray titleInfoList;

        public TitleInfoAdapter(JSONArray data) {
            // parseArgs only builds the adapter from a non-null array with more than one entry, so
            // titleInfoList is set whenever it is used.
            if(data != null) {
                this.titleInfoList = data;
                notifyDataSetChanged();
            }
        }

        @Override
        public JSONObject getItem(int position) {
            JSONObject object;
            try {
                // An out-of-range position falls back to an empty object, which yields an empty
                // title and index 0.
                object = (JSONObject)titleInfoList.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
                object = new JSONObject();
            }
            return object;
        }

        @Override
        public int getCount() {
            return titleInfoList.length();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        public String getTitle(int position) {
            return getItem(position).optString("title");
        }

        public int getIndex(int position) {
            return getItem(position).optInt("index");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 以View style为准
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_list_item, parent, false);
            // Each row is centred and shows the item's title through getTitle.
            textView.setGravity(Gravity.CENTER);
            textView.setText(getTitle(position));
            return textView;
        }
    }
}
