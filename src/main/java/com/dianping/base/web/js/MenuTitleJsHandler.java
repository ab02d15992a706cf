/*
 * Replaces the web page's title bar with a tappable menu title and lets the user switch between
 * options the page supplies. exec installs the bar and then calls parseArgs, which shows the
 * selected title. When there are two or more options, parseArgs also builds the adapter and makes
 * the bar open showDialog on tap. The dialog and its list are built on the first tap and reused
 * after that, and they share titleInfoAdapter with the row-click handler. Picking a row closes the
 * dialog, retitles the page and sends that row's "index" field back through jsCallback.
 */
package com.dianping.base.web.js;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.adapter.BasicAdapter;
import com.dianping.app.DPActivity;
import com.dianping.base.web.ui.MenuTitleBar;
import com.dianping.base.widget.dialogfilter.FilterDialog;
import com.dianping.dppos.R;
import com.dianping.titans.js.jshandler.BaseJsHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuTitleJsHandler extends BaseJsHandler {
    private MenuTitleBar menuTitleBar;
    private String mTitle;
    /**
     * Raw "list" argument, where each element is read as an object with "title" and "index" keys
     * by TitleInfoAdapter.
     */
    private JSONArray options;
    private TitleInfoAdapter titleInfoAdapter;
    /**
     * Created lazily on the first tap in showDialog and kept for every later tap.
     */
    private TitleFilterDialog filterDialog;

    static {
        com.meituan.android.paladin.b.a("8341da489203192889b6510a5cdca6b7");
    }

    @Override
    public void exec() {
        menuTitleBar = new MenuTitleBar(getActivity());
        // The bar must exist before parseArgs runs, because parseArgs attaches its click listener
        // to it.
        jsHost().replaceTitleBar(menuTitleBar);
        parseArgs();
    }

    private void parseArgs() {
        // A missing "selectedTitle" becomes "" from optString, so the page is retitled with an
        // empty string.
        mTitle = jsBean().argsJson.optString("selectedTitle");
        options = jsBean().argsJson.optJSONArray("list");
        jsHost().getTitleBarHost().setWebTitle(mTitle);
        // With zero or one option there is nothing to choose, so the bar gets no listener and
        // titleInfoAdapter stays null; showDialog is reachable only through this listener.
        if (options != null && options.length() > 1) {//有筛选项
            menuTitleBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialog();
                    // Flips the arrow image to show the open state; TitleFilterDialog.closeDialog
                    // turns it back to 0.
                    menuTitleBar.getImageView().setRotation(180);
                }
            });
            titleInfoAdapter = new TitleInfoAdapter(options);
        }
    }

    private void showDialog() {
        // The list and dialog are built once, so the item listener below stays bound to this same
        // adapter and dialog.
        if (filterDialog == null) {
            ListView titleListView = new ListView(getActivity());
            titleListView.setAdapter(titleInfoAdapter);
            titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    filterDialog.closeDialog();
                    jsHost().getTitleBarHost().setWebTitle(titleInfoAdapter.getTitle(position));
                    JSONObject result = new JSONObject();
                    try {
                        // Sends the item's own "index" field, not the row position; e.g. list
                        // [{"title":"A","index":5}] tapped at row 0 sends {"index":5}, and a
                        // missing field gives 0.
                        result.put("index", titleInfoAdapter.getIndex(position));
                        jsCallback(result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            titleListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            filterDialog = new TitleFilterDialog(getActivity());
            filterDialog.setFilterView(titleListView);
        }

        filterDialog.show(menuTitleBar);
    }


    /**
     * Casts the host context, so a host whose context is not a DPActivity throws
     * ClassCastException here.
     */
    DPActivity getActivity(){
        return (DPActivity) jsHost().getContext();
    }
    /**
     * Resets the title arrow to its closed angle whenever closeDialog runs, keeping it in step
     * with the rotation set on open.
     */
    class TitleFilterDialog extends FilterDialog {
        public TitleFilterDialog(Activity context) {
            super(context);
        }

        @Override
        public void closeDialog() {
            super.closeDialog();
            menuTitleBar.getImageView().setRotation(0);
        }
    }

    /**
     * Adapter over the raw JSON array, where rows are positions into it.
     */
    class TitleInfoAdapter extends BasicAdapter {
        public TitleInfoAdapter(JSONArray titles) {
            // parseArgs only builds this with an array holding more than one element.
            if (titles != null) {
                this.items = titles;
                notifyDataSetChanged();
            }
        }

        /**
         * A position outside the array makes get throw JSONException, which is caught and turned
         * into an empty object, so getTitle then gives "" and getIndex gives 0.
         */
        public JSONObject getItemObject(int position) {
            try {
                return (JSONObject) items.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return new JSONObject();
        }

        public String getTitle(int position) {
            return getItemObject(position).optString("title");
        }

        public int getIndex(int position) {
            return getItemObject(position).optInt("index");
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new centred text row for each call without reusing convertView.
            TextView textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(
                    com.meituan.android.paladin.b.a(R.layout.simple_list_item), parent, false);
            textView.setGravity(Gravity.CENTER);
            textView.setText(getTitle(position));
            return textView;
        }

        JSONArray items;

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public Object getItem(int arg0) {
            return getItemObject(arg0);
        }

        @Override
        public int getCount() {
            return items.length();
        }
    }
}
