/*
 * Debug screen that lists cached and local Picasso JS names and group names in one sectioned list
 * with a text filter. onCreate reads the names from PicassoCache into four lists, gives each
 * section an adapter over a copy, and wires the filter, item clicks, the clear button and a
 * CacheDeleteReceiver. The four lists are the source that the filter and the clear action rebuild
 * sections from. The receiver edits the cache JS and group lists in place when the detail screen
 * reports a deletion. Tapping a name opens the detail screen, marked as a file or a group.
 */
package com.dianping.picassoclient.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.dianping.dppos.R;
import com.dianping.picassocache.PicassoCache;

import java.util.ArrayList;

public class DebugPicassoCacheActivity extends Activity implements View.OnClickListener {

    /**
     * Section keys also serve as header labels, and CacheDeleteReceiver looks up the JS and Group
     * sections by these same literal strings.
     */
    private static final String JS_ADAPTER_KEY = "JS";

    private static final String LOCAL_JS_KEY = "LocalJS";

    private static final String GROUP_ADAPTER_KEY = "Group";

    private static final String LOCAL_GROUP_KEY = "LocalGroup";

    /**
     * Names come from the cache's name list, and the receiver shares this object, so it must not
     * be reassigned after onCreate.
     */
    ArrayList<String> cacheJSNames = new ArrayList<>();

    /**
     * Keys of the cache's hash-to-JS map, shown in the LocalJS section.
     */
    ArrayList<String> localJSNames = new ArrayList<>();

    ArrayList<String> cacheGroupNames = new ArrayList<>();

    ArrayList<String> localGroupNames = new ArrayList<>();

    EditText inputView;

    ListView listView;

    private BroadcastReceiver broadcast;

    static {
        com.meituan.android.paladin.b.a("f717fa872bfe79adaa64f92514cd1b93");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.meituan.android.paladin.b.a(R.layout.picasso_cache_debug));
        cacheJSNames = PicassoCache.INSTANCE.getPicassoNames();
        cacheGroupNames = PicassoCache.INSTANCE.getGroupNamesList();
        localJSNames.addAll(PicassoCache.INSTANCE.getHashToJs().keySet());
        localGroupNames.addAll(PicassoCache.INSTANCE.getGroupIndex().keySet());
        SectionedAdapter sectionedAdapter = new SectionedAdapter(this);
        // Each section adapter gets its own copy because ArrayAdapter stores the list it is given
        // and clear() empties that list, which would otherwise wipe the names the filter reads
        // from.
        sectionedAdapter.addSection(JS_ADAPTER_KEY, new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<>(cacheJSNames)));
        sectionedAdapter.addSection(LOCAL_JS_KEY, new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<>(localJSNames)));
        sectionedAdapter.addSection(GROUP_ADAPTER_KEY, new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<>(cacheGroupNames)));
        sectionedAdapter.addSection(LOCAL_GROUP_KEY, new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<>(localGroupNames)));

        inputView = (EditText) findViewById(R.id.picassocache_js_file_et);
        inputView.addTextChangedListener(inputWatcher);
        listView = (ListView) findViewById(R.id.picassocache_js_list_view);
        listView.setAdapter(sectionedAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SectionedAdapter adapter = (SectionedAdapter) listView.getAdapter();
                // SectionedAdapter disables header rows, so a click lands on an item and getItem
                // returns its name string.
                String filename = (String) adapter.getItem(position);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("picasso://debugpicassojsdetail"));
                intent.putExtra("name", filename);
                // Keeps the intent inside this package, so a handler for the same URI in another
                // app is not chosen.
                intent.setPackage(getPackageName());
                // A name found in either JS list is opened as a file; anything else, such as a
                // group name, is opened as a group.
                if (cacheJSNames.contains(filename) || localJSNames.contains(filename)) {
                    intent.putExtra("type", "file");
                } else {
                    intent.putExtra("type", "group");
                }
                startActivity(intent);
            }
        });
        findViewById(R.id.picassocache_clear_bt).setOnClickListener(this);
        //注册广播接收器
        broadcast = new CacheDeleteReceiver(listView, cacheJSNames, cacheGroupNames);
        // The detail screen sends delete_js after removing an entry; the receiver is unregistered
        // in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("delete_js");
        registerReceiver(broadcast, filter);
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the whole box text rather than s and lowercases it; filterNames lowercases
            // each name, so matching is a case-insensitive substring test.
            String filter = inputView.getText().toString().toLowerCase();
            SectionedAdapter adapter = (SectionedAdapter) listView.getAdapter();
            ArrayAdapter<String> jsAdapter = (ArrayAdapter<String>) adapter.sections.get(JS_ADAPTER_KEY);
            ArrayAdapter<String> localJsAdapter = (ArrayAdapter<String>) adapter.sections.get(LOCAL_JS_KEY);
            ArrayAdapter<String> groupAdapter = (ArrayAdapter<String>) adapter.sections.get(GROUP_ADAPTER_KEY);
            ArrayAdapter<String> localGroupAdapter = (ArrayAdapter<String>) adapter.sections.get(LOCAL_GROUP_KEY);
            // Every section is rebuilt from its full backing list on each keystroke, so deleting
            // characters brings back names that were hidden earlier.
            jsAdapter.clear();
            jsAdapter.addAll(filterNames(cacheJSNames, filter));
            localJsAdapter.clear();
            localJsAdapter.addAll(filterNames(localJSNames, filter));
            groupAdapter.clear();
            groupAdapter.addAll(filterNames(cacheGroupNames, filter));
            localGroupAdapter.clear();
            localGroupAdapter.addAll(filterNames(localGroupNames, filter));
            adapter.notifyDataSetChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Returns a new list of the names that contain filter, keeping their order; a null list or a
     * null filter yields an empty list rather than null.
     */
    private ArrayList<String> filterNames(ArrayList<String> names, String filter) {
        ArrayList<String> filteredNames = new ArrayList<>();
        if (names != null && filter != null) {
            for (String name : names) {
                if (name.toLowerCase().contains(filter)) {
                    filteredNames.add(name);
                }
            }
        }
        return filteredNames;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picassocache_clear_bt) {//处理点击事件，创建一个对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("清空？");
            builder.setMessage("清空所有 Picasso Cache");
            builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {//执行清空操作
                    // Only the cache JS and Group sections and lists are emptied; LocalJS and
                    // LocalGroup keep their entries on screen.
                    PicassoCache.INSTANCE.clearCache();
                    new com.sankuai.meituan.android.ui.widget.ToastBuilder(DebugPicassoCacheActivity.this, "清除成功",
                            -1).show();
                    // Clearing the backing lists as well keeps later filtering from bringing the
                    // removed names back.
                    cacheJSNames.clear();
                    cacheGroupNames.clear();
                    SectionedAdapter adapter = (SectionedAdapter) listView.getAdapter();
                    ArrayAdapter<String> jsAdapter = (ArrayAdapter<String>) adapter.sections.get(JS_ADAPTER_KEY);
                    ArrayAdapter<String> groupAdapter = (ArrayAdapter<String>) adapter.sections.get(GROUP_ADAPTER_KEY);
                    jsAdapter.clear();
                    groupAdapter.clear();
                    adapter.notifyDataSetChanged();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {//取消操作
                    Log.i("dialog", "onClick: cancel");
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onDestroy() { //解除广播接收器的注册
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver, which holds this screen's list
        // view, is not left registered.
        unregisterReceiver(broadcast);
    }
}
