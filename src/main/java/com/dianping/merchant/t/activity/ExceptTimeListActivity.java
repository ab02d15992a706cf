/*
 * Edits a list of excluded time ranges, each held as a "begin_end" string, and returns the list to
 * its caller as one comma-joined string. The incoming string is split into exceptTimeList, and
 * every view of the data is built from that list: after each change arrayListToDPObject builds a
 * new page object and a new adapter from it. Adding and editing both open the setexcepttime screen
 * with the allowed receipt bounds. The returned item is either appended or written over an
 * existing entry. canBack joins the list again and sets it as the OK result.
 */
package com.dianping.merchant.t.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.archive.DPObject;
import com.dianping.base.activity.BasePtrListActivity;
import com.dianping.dppos.R;
import com.dianping.utils.CollectionUtils;
import com.dianping.widget.view.BaseDPAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;

import java.util.ArrayList;

/**
 * 选择需屏蔽的时间段
 *
 */
public class ExceptTimeListActivity extends BasePtrListActivity implements OnClickListener {
    BaseDPAdapter adapter;
    /**
     * Page object built from exceptTimeList; it is rebuilt each time and never edited in place.
     */
    DPObject timeObject;
    /**
     * Each entry is split on "_" into a begin and an end; the rows shown on screen are derived
     * from this list.
     */
    ArrayList<String> exceptTimeList;
    /**
     * Bounds received from the caller and passed unchanged to the edit screen for every add or
     * edit.
     */
    Long avaliableReceiptEndDate, avaliableReceiptBeginDate;
    /**
     * Holds the incoming joined string in onCreate and the outgoing one in canBack.
     */
    String exceptTimes;

    @Override
    public void onClick(View v) {
        // No position extra is sent, so onActivityResult appends the returned item as a new entry.
        if (v.getId() == R.id.btn_add) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://setexcepttime"));
            intent.putExtra("avaliablereceiptenddate", avaliableReceiptEndDate);
            intent.putExtra("avaliablereceiptbegindate", avaliableReceiptBeginDate);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object obj = parent.getItemAtPosition(position);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dpmer://setexcepttime"));
        intent.putExtra("avaliablereceiptenddate", avaliableReceiptEndDate);
        intent.putExtra("avaliablereceiptbegindate", avaliableReceiptBeginDate);
        // The list position sent here comes back in the result and selects which entry is
        // overwritten.
        intent.putExtra("position", position);
        // The row's nested ExceptTimeItem, which holds begin and end, is passed so the edit screen
        // starts from it.
        intent.putExtra("excepttimeitem", ((DPObject)obj).getObject("ExceptTimeItem"));
        startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initView();
        // A missing extra reads as 0, and if either bound is 0 the activity ends at once.
        avaliableReceiptEndDate = getIntent().getLongExtra("avaliablereceiptenddate", 0);
        avaliableReceiptBeginDate = getIntent().getLongExtra("avaliablereceiptbegindate", 0);
        if(avaliableReceiptEndDate == 0 || avaliableReceiptBeginDate == 0) {
         showShortToast("缺少必要参数");
         finish();
        } else {
            exceptTimes = getIntent().getStringExtra("excepttimes");
            // A null or empty string starts an empty list; no adapter is then built until the
            // first item is added.
            if(exceptTimes != null && !exceptTimes.equals("")) {
                exceptTimeList = CollectionUtils.toArrayList(exceptTimes, ",");
                arrayListToDPObject(exceptTimeList);
            } else {
                exceptTimeList = new ArrayList<String>();
            }
        }
    }

    @Override
    protected void onSetContentView() {
        setContentView(R.layout.except_time_list_activity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // -1 is the default when the result has no position, which means it came from the add
            // button.
            int position = data.getIntExtra("position", -1);
            if(position > -1) {
                // The entry at index position - 1 is replaced; for example, a returned position of
                // 3 overwrites exceptTimeList element 2.
                exceptTimeList.set(position-1, data.getStringExtra("excepttimeitem"));
            } else {
                String excepttimeitem = data.getStringExtra("excepttimeitem");
                exceptTimeList.add(excepttimeitem);
            }
            arrayListToDPObject(exceptTimeList);
        }
    }

    private void initView() {
        findViewById(R.id.btn_add).setOnClickListener(this);
    }

    @Override
    public boolean canBack() {
        // Returns true so the back action goes ahead once the result is set.
        Intent intent = new Intent();
        exceptTimes = "";
        for(String tmp : exceptTimeList) {
            // A comma follows every entry, so "a_b" and "c_d" give "a_b,c_d,", and an empty list
            // gives "".
            exceptTimes += (tmp+",");
        }
        intent.putExtra("excepttimes", exceptTimes);
        setResult(RESULT_OK,intent);
        return true;
    }

    class TimeListAdapter extends BaseDPAdapter {
        @Override
        public View getDPItemView(final int position, View convertView, ViewGroup parent) {
            final BasicViewHolder viewHolder;
            if(convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.base_list_item, parent, false);
                viewHolder = new BasicViewHolder();
                viewHolder.textView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder =  (BasicViewHolder) convertView.getTag();
            }
            // Each row holds a wrapper whose ExceptTimeItem carries the begin and end strings,
            // shown joined by 至.
            DPObject tmp = ((DPObject)getItem(position)).getObject("ExceptTimeItem");
            String time = tmp.getString("begin") + "至" + tmp.getString("end");
            viewHolder.textView.setText(time);
            viewHolder.imageView.setImageResource(R.drawable.list_item_delete);
            // A new listener is set on every bind, so a recycled view always removes the entry for
            // the position it currently shows.
            viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the entry at the row's adapter position, then rebuilds everything,
                    // which also replaces the adapter.
                    exceptTimeList.remove(position);
                    arrayListToDPObject(exceptTimeList);
                }
            });
            return convertView;
        }

        /**
         * No paging is done; the single page built in arrayListToDPObject is marked IsEnd.
         */
        @Override
        public void loadNextData(int nextStartIndex) {

        }
        public class BasicViewHolder{
            public TextView textView;
            private ImageView imageView;
        }
    }
    /**
     * Converts the string list into the page shape the adapter reads: the array under List, its
     * length under RecordCount, and IsEnd set to true. Each call creates and sets a new
     * TimeListAdapter and keeps pull-to-refresh off.
     */
    private void arrayListToDPObject(ArrayList<String> exceptTimeList) {
        if(exceptTimeList != null) {
            DPObject[] timeList = new DPObject[exceptTimeList.size()];
            for(int i=0; i<exceptTimeList.size(); i++) {
                String[] times = CollectionUtils.toArr(exceptTimeList.get(i), "_");
                // An entry that does not split into exactly two parts leaves its array slot null,
                // but RecordCount still counts it.
                if(times.length == 2) {
                    DPObject item = new DPObject();
                    DPObject.Editor editor = item.edit();
                    editor.putString("begin", times[0]);
                    editor.putString("end", times[1]);
                    item = editor.generate();
                    // The begin/end object is wrapped under ExceptTimeItem, the key that both the
                    // row view and onItemClick read.
                    timeList[i] = new DPObject();
                    editor = timeList[i].edit();
                    editor.putObject("ExceptTimeItem", item);
                    timeList[i] = editor.generate();
                }
            }
            timeObject = new DPObject();
            DPObject.Editor editor = timeObject.edit();
            editor.putArray("List", timeList);
            editor.putInt("RecordCount", timeList.length);
            editor.putBoolean("IsEnd", true);
            timeObject = editor.generate();
            adapter = new TimeListAdapter();
            adapter.appendList(timeObject, null);
            listView.setMode(Mode.DISABLED);
            listView.setAdapter(adapter);
        }
    }
}
