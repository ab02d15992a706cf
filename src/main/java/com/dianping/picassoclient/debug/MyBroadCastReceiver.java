/*
 * Debug receiver that drops a named script or group from its cached name lists and redraws the
 * list view. The broadcast's "type" extra selects the list: "js" means scripts and any other value
 * means groups. The matching section adapter is then refilled from the updated list and the
 * sectioned adapter is notified.
 */
package com.dianping.picassoclient.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.meituan.android.paladin.b;

import java.util.ArrayList;

class MyBroadCastReceiver extends BroadcastReceiver {

    private static final String GROUP_ADAPTER_KEY = "Group";
    private static final String JS_ADAPTER_KEY = "JS";

    ListView listView;
    ArrayList<String> cacheJSNames = new ArrayList<>();
    ArrayList<String> cacheGroupNames = new ArrayList<>();

    static {
        b.a("5017cb4f15cd0e273d91a7c046cc3fa0");
    }

    /**
     * The lists are kept by reference, so the removals below also change the caller's lists.
     */
    public MyBroadCastReceiver(ListView listView, ArrayList jsNames, ArrayList groupNames) {
        this.listView = listView;
        this.cacheJSNames = jsNames;
        this.cacheGroupNames = groupNames;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("notify", "onReceive: " + intent.getStringExtra("name"));
        String name = intent.getStringExtra("name");
        String type = intent.getStringExtra("type");
        // The list view's adapter must be a SectionedAdapter whose sections map holds the "JS" and
        // "Group" keys, or the casts and lookups below fail.
        final SectionedAdapter listAdapter = (SectionedAdapter) listView.getAdapter();
        if (type.equals("js")) {
            ArrayAdapter<String> jsAdapter = (ArrayAdapter<String>) listAdapter.sections.get(JS_ADAPTER_KEY);
            // 更新缓存数据
            cacheJSNames.remove(name);
            jsAdapter.clear();
            // The adapter is cleared and refilled with a copy of the list, so it shows exactly the
            // remaining names.
            jsAdapter.addAll(new ArrayList<String>(cacheJSNames));
        } else {
            ArrayAdapter<String> groupAdapter = (ArrayAdapter<String>) listAdapter.sections.get(GROUP_ADAPTER_KEY);
            // 更新缓存数据
            cacheGroupNames.remove(name);
            groupAdapter.clear();
            groupAdapter.addAll(new ArrayList<String>(cacheGroupNames));
        }
        listAdapter.notifyDataSetChanged();
    }
}
