/*
 * Backs a ListView of chat messages held in memory. appendMessage adds an entry and refreshes, and
 * the overridden notifyDataSetChanged then posts a scroll to the last row so the newest message
 * stays in view. getView recycles rows, and bindView picks the text colour and avatar visibility
 * from the entity type. The item-height fields cache one measured row height and size the list
 * view from it.
 */
package com.dianping.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dianping.android_jla_live_dppos.R;
import com.dianping.app.Environment;
import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.module.ChatEntity;

import java.util.ArrayList;

public class ChatMessageListAdapter extends BaseAdapter {
    /**
     * Messages stay in append order and positions index straight into this list, so getItemId just
     * returns the position.
     */
    private final ArrayList<ChatEntity> mMessageList = new ArrayList<>();
    /**
     * Kept so notifyDataSetChanged can post the scroll to the same list view this adapter fills.
     */
    private final ListView mListView;


    public ChatMessageListAdapter(ListView listView) {
        mListView = listView;
    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView passes one; inflating with attachToRoot false
        // leaves adding the row to the ListView.
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.live_chatroom_message_item, parent, false);
        }

        bindView(convertView, position);

        return convertView;
    }

    private void bindView(View view, int position) {
        ChatEntity entity = (ChatEntity) getItem(position);

        if(Environment.isDebug()) {
            System.out.println("ChatMessageListAdapter position=" + position + " entity=" + entity);
        }

        TextView mesageView = (TextView) view.findViewById(R.id.live_message);
        DPNetworkImageView avatarView = (DPNetworkImageView) view.findViewById(R.id.live_message_avatar);

        // Type 1 is shown in white with an avatar; all other types in orange, only type 2 with an avatar
        if(entity.getType() != 1) {
            mesageView.setTextColor(view.getResources().getColor(R.color.live_orange));
            if(entity.getType() == 2) {
                avatarView.setVisibility(View.VISIBLE);
                // Visibility is set again on every bind because a recycled row may still have the
                // avatar GONE from an earlier message.
                avatarView.setImage(entity.getSenderAvatar());
            } else {
                // GONE rather than INVISIBLE, so the row also drops the space the avatar would
                // take.
                avatarView.setVisibility(View.GONE);
            }
        } else {
            mesageView.setTextColor(view.getResources().getColor(R.color.white));

            avatarView.setVisibility(View.VISIBLE);
            avatarView.setImage(entity.getSenderAvatar());
        }

        mesageView.setText(entity.getContext());
    }

    public void appendMessage(ChatEntity message) {
        mMessageList.add(message);
        notifyDataSetChanged();
    }


    // Sizes the list view to fit its items, up to MAX_LISTVIEW_ITEM items
    private static final int MAX_LISTVIEW_HEIGHT = 500;
    private static final int MAX_LISTVIEW_ITEM = 5;

    /**
     * Zero means not measured yet; calculateItemHeight fills it once, and adjustListViewHeight
     * does nothing while it is zero.
     */
    private int mItemHeight = 0;

    private void calculateItemHeight(View view) {
        if(mItemHeight == 0) {
            // Width is capped at 500 with AT_MOST and height is UNSPECIFIED, so the row reports
            // its natural height.
            view.measure(
                    View.MeasureSpec.makeMeasureSpec(MAX_LISTVIEW_HEIGHT, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            mItemHeight = view.getMeasuredHeight();
        }
    }

    private void adjustListViewHeight() {
        if (mItemHeight != 0) {
            ViewGroup.LayoutParams layoutParams = mListView.getLayoutParams();

            int count = getCount();
            // Above five items the height is left as last set. For example, with 60px rows 3 items
            // give 180px, 5 give 300px, and a sixth item leaves it at 300px so the list scrolls.
            if (count <= MAX_LISTVIEW_ITEM) {
                layoutParams.height = mItemHeight * count;
                mListView.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Posting delays setSelection until the ListView has handled the change, so getCount
        // already includes the new row; an empty list gives setSelection(-1).
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelection(mListView.getCount() - 1);
            }
        });
    }
}
