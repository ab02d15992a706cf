/*
 * Base pull-to-refresh list screen that puts a search bar into the title bar and filters a full
 * array of shops into an adapter. The full list and the adapter are supplied through the setters.
 * Every text edit and every tap on the search button runs searchShop, which empties the adapter
 * and refills it with the shops whose display name contains the normalized query. The keyboard is
 * hidden on pause and after a search tap, and pull-to-refresh hands off to the adapter's reset.
 */
package com.dianping.merchant.t.widget;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dppos.R;
import com.dianping.merchant.t.adpter.ShopListAdapter;
import com.dianping.widget.view.GAHelper;
import com.meituan.android.paladin.b;

import java.util.ArrayList;

public class BaseShopListActivity extends BasePtrListActivity {

    /**
     * The full, unfiltered shop list; searchShop reads it but never changes it.
     */
    public DPObject[] dpShopList;
    public ShopListAdapter adapter;

    EditText searchEditView;

    static {
        b.a("677a6f48e2f3058d79d9987c6a2c7e18");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initTitleBar();
    }

    private void hideKeyboard() {
        // searchEditView is only assigned in initTitleBar, so the check covers calls made before
        // it runs.
        if (searchEditView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditView.getWindowToken(), 0);
        }
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    private void initTitleBar() {

        View layout = LayoutInflater.from(this).inflate(
                b.a(R.layout.search_bar_layout), null, true);
        getTitleBar().setCustomContentView(layout);

        searchEditView = (EditText) layout.findViewById(R.id.search_text);

        // Filtering runs after every edit, so each keystroke rebuilds the adapter's contents.
        searchEditView.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                searchShop(editable.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        setTitleButton("搜索", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GAHelper.instance().statisticsEvent(view, "tap");
                // Searches the current text again, then hides the keyboard after the filter is
                // applied.
                searchShop(searchEditView.getText().toString());
                hideKeyboard();
            }
        });

    }


    public DPObject[] getDpShopList() {
        return dpShopList;
    }

    public void setDpShopList(DPObject[] dpShopList) {
        this.dpShopList = dpShopList;
    }

    public ShopListAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(ShopListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected void onPullToRefresh() {
        // Requires an adapter to have been set before a refresh is triggered.
        adapter.reset(true);
    }

    public void searchShop(String search) {

        // Returns without touching the adapter if the query is null, there are no shops, or no
        // adapter is set. An empty query matches every shop, because indexOf("") returns 0.
        if (search == null || dpShopList == null || dpShopList.length <= 0
                || adapter == null)
            return;
        ArrayList<DPObject> searchList = new ArrayList<DPObject>();
        String tempLetters = search;
        for (int i = 0; i < dpShopList.length; i++) {
            // Removes the adapter's first item once per source shop, so an adapter holding as many
            // items as dpShopList is empty by the end of the loop.
            adapter.remove(adapter.getItem(0));
            // Builds "ShopName(BranchName)": shop "Cafe" with branch "East" gives "Cafe(East)". A
            // null name becomes empty and a null branch drops the brackets.
            String tempNames = (dpShopList[i].getString("ShopName") == null ? "" : dpShopList[i].getString("ShopName")) + (dpShopList[i].getString("BranchName") == null ? "" : "(" + dpShopList[i].getString("BranchName") + ")");
            // normalize the query: drop spaces and closing brackets, unify opening brackets
            tempLetters = tempLetters.replace(" ", "");
            tempLetters = tempLetters.replace("（", "(");
            tempLetters = tempLetters.replace("）", "");
            tempLetters = tempLetters.replace(")", "");
            // Case-sensitive substring test. For example, the query "Cafe （East）" normalizes to
            // "Cafe(East", which is found in "Cafe(East)".
            if (tempNames.indexOf(tempLetters) != -1) {
                searchList.add(dpShopList[i]);
            }
        }
        // Matches are appended in the order of the source array.
        adapter.appendDPObject(searchList);

    }

}
