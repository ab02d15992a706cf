/*
 * Keeps the cache list screen in step with deletions made on the detail screen: on each delete_js
 * broadcast it drops the named entry from the shared JS or Group name list, refills that section's
 * adapter from the list, and refreshes the sectioned list.
 */
package com.dianping.picassoclient.debug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

class CacheDeleteReceiver extends BroadcastReceiver {

    ListView listView;

    /**
     * This is the same list object the cache activity filters from, so a name removed here also
     * stays out of later filtering.
     */
    ArrayList<String> jsNames = new ArrayList<>();

    ArrayList<String> groupNames = new ArrayList<>();

    static {
        com.meituan.android.paladin.b.a("5017cb4f15cd0e273d91a7c046cc3fa0");
    }

    public CacheDeleteReceiver(ListView listview, ArrayList jsNames, ArrayList groupNames) {
        this.listView = listview;
        this.jsNames = jsNames;
        this.groupNames = groupNames;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("notify", "onReceive: " + intent.getStringExtra("name"));
        String deletedName = intent.getStringExtra("name");//key就是在JsDetail界面中putExtra的内容,在此处可以用来获取删除成功的数据名
        String type = intent.getStringExtra("type");
        SectionedAdapter adapter = (SectionedAdapter) listView.getAdapter();
        // Type js goes to the JS section; any other type, such as group, goes to the Group
        // section.
        if (type.equals("js")) {
            ArrayAdapter<String> jsAdapter = (ArrayAdapter<String>) adapter.sections.get("JS");
            jsNames.remove(deletedName);
            jsAdapter.clear();
            jsAdapter.addAll(new ArrayList<String>(jsNames));
        } else {
            ArrayAdapter<String> groupAdapter = (ArrayAdapter<String>) adapter.sections.get("Group");
            groupNames.remove(deletedName);
            groupAdapter.clear();
            groupAdapter.addAll(new ArrayList<String>(groupNames));
        }
        adapter.notifyDataSetChanged();
    }

}
