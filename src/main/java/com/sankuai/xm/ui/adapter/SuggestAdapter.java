/*
 * Shows suggestion strings in a ListView it is given and hides that ListView whenever there is
 * nothing to show. setTextList posts its work with View.post, so the copy into mTextList, the
 * visibility change and notifyDataSetChanged all run on the UI thread whichever thread calls it.
 * getView inflates item_suggest only for new rows and keeps each row's TextView in a ViewHolder
 * tag.
 */
package com.sankuai.xm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xm.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SuggestAdapter extends BaseAdapter {

    private List<String> mTextList = new ArrayList<String>();
    private final ListView mListView;

    protected LayoutInflater mInflater;

    public SuggestAdapter(ListView listView) {
        mListView = listView;
        mInflater = LayoutInflater.from(listView.getContext());
        // The list starts hidden until a non-empty list arrives.
        mListView.setVisibility(View.GONE);
    }

    public void setTextList(final List<String> list) {
        if (null == list) {
            // A null list only hides the view; the old entries stay in mTextList.
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.setVisibility(View.GONE);
                }
            });
            return;
        }

        // An empty list hides the view but keeps the previous entries, since mTextList is cleared
        // only when size > 0.
        final int size = list.size();
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setVisibility(0 == size ? View.GONE : View.VISIBLE);
                if (size > 0) {
                    mTextList.clear();
                    // addAll runs when the posted task executes, so changes the caller makes to
                    // list before then are included, while size was captured at call time.
                    mTextList.addAll(list);
                    notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public int getCount() {
        return mTextList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTextList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup root) {
        View view = convertView;
        ViewHolder viewHolder = null;
        // New rows store a ViewHolder in their tag, and reused rows read it back instead of
        // calling findViewById again.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_suggest, null);
            TextView textView = (TextView) view.findViewById(R.id.suggest_text);
            viewHolder = new ViewHolder();
            viewHolder.mText = textView;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (viewHolder != null && viewHolder.mText != null) {
            String item = (String) getItem(position);
            viewHolder.mText.setText(item);
        }
        return view;
    }

    public static class ViewHolder {
        public TextView mText;
    }
}
