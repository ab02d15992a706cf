/*
 * Shows a debug list of crash types and deliberately crashes the app when a row is tapped.
 * onCreate copies the names in list into crashList, hands them to CrashListAdapter for display,
 * and registers the activity as the click listener. onItemClick maps the tapped position to one
 * mock method. Six of these throw the named exception, and one makes a WebView load a crash page.
 * The order of list and the cases in onItemClick must stay in step.
 */
package com.dianping.debug.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.base.activity.MerchantActivity;
import com.dianping.dppos.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DebugMockCrashActivity extends MerchantActivity implements AdapterView.OnItemClickListener {


    static {
        com.meituan.android.paladin.b.a("e32e4a511d92a84dceb8541b3ec738ad");
    }

    /**
     * Filled from list in onCreate. The adapter keeps its own copy, so later changes here do not
     * reach the screen.
     */
    List<String> crashList = new ArrayList<>();
    /**
     * An entry's index is the position onItemClick switches on. For example, "JNICrash" at index 6
     * reaches case 6. A new entry needs a matching case, or tapping it does nothing.
     */
    String[] list = new String[]{
            "NullPointerException",
            "IndexOutOfBoundsException",
            "ClassCastException",
            "NoClassDefFoundError",
            "NoSuchFieldError",
            "NoSuchMethodError",
            "JNICrash"
    };

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        crashList.addAll(Arrays.asList(list));
        ListView listView = new ListView(this);
        CrashListAdapter adapter = new CrashListAdapter(crashList);
        listView.setAdapter(adapter);
        // The activity handles the clicks itself. Each exception thrown by a mock method leaves
        // onItemClick uncaught on the UI thread.
        listView.setOnItemClickListener(this);
        setContentView(listView);
    }

    ///NullPointerException
    public void mockNullPointerException() {
        throw new NullPointerException("模拟空指针异常");
    }

    ///IndexOutOfBoundsException
    public void mockIndexOutOfBoundsException() {
        throw new IndexOutOfBoundsException("模拟下标越界异常");
    }

    ///ClassCastException
    public void mockClassCastException() {
        throw new ClassCastException("模拟类型转换异常");
    }

    ///NoClassDefFoundError
    public void mockNoClassDefFoundError() {
        throw new NoClassDefFoundError("模拟未找到对应类异常");
    }

    ///NoSuchFieldError
    public void mockNoSuchFieldError() {
        throw new NoSuchFieldError("模拟未找到对应变量异常");
    }

    ///JNICrash
    public void mockJNICrash() {
        WebView webView = new WebView(this);
        webView.loadUrl("chrome://crash");
    }

    ///NoSuchMethodError
    public void mockNoSuchMethodError() {
        throw new NoSuchMethodError("模拟未找到对应方法异常");
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions with no case fall through silently. With seven entries, positions 0 to 6 are
        // all covered.
        switch (position) {
            case 0:
                mockNullPointerException();
                break;
            case 1:
                mockIndexOutOfBoundsException();
                break;
            case 2:
                mockClassCastException();
                break;
            case 3:
                mockNoClassDefFoundError();
                break;
            case 4:
                mockNoSuchFieldError();
                break;
            case 5:
                mockNoSuchMethodError();
                break;
            case 6:
                mockJNICrash();
                break;
        }
    }

    class CrashListAdapter extends BaseAdapter {

        private List<String> items = new ArrayList<>();

        /**
         * Copies the given list, so the adapter's rows are fixed at construction.
         */
        public CrashListAdapter(List<String> list) {
            items.clear();
            items.addAll(list);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, matching the switch in onItemClick.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row layout is inflated only when no recycled view is offered. A reused view only
            // has its text reset.
            if (convertView == null)
                convertView = LayoutInflater.from(getApplicationContext()).inflate(com.meituan.android.paladin.b.a(R.layout.debug_lib_version_item), parent, false);
            ((TextView) convertView.findViewById(R.id.debug_lib_version_text)).setText(items.get(position));
            return convertView;
        }
    }
}
