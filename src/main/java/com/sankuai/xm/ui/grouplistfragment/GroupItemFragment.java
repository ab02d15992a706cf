/*
 * Builds and binds one group row of a roster-style list. getContentView reuses a recycled row when
 * its tag holds a RosterViewHolder, otherwise inflates a new one, and then dealVCard fills in its
 * portrait and name. When the group's own avatar url is empty, the cached group record from
 * MessageTransferManager is shown instead. The UIInfo is left on the nick view's tag so a click
 * handler can read back which group the row shows. mInflater is set in onCreate, so rows can only
 * be built after that callback has run.
 */
package com.sankuai.xm.ui.grouplistfragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sankuai.xm.ui.BaseFragment;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.adapter.RosterViewHolder;
import com.sankuai.xm.ui.entity.UIInfo;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.MessageTransferManager;
import com.sankuai.xm.ui.view.RoundCornerTransform;
import com.sankuai.xm.ui.view.RoundImageView;
import com.squareup.picasso.Picasso;

public class GroupItemFragment extends BaseFragment {
    public static final int DEFAULT_PORTRAIT = R.drawable.default_group_portrait;
    public static int TYPE = 0;
    public MarkupParser markupParser;
    protected LayoutInflater mInflater;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContentView inflates with this inflater, so it depends on onCreate having run first.
        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public View getContentView(View convertView, UIInfo group) {
        RosterViewHolder holder = null;
        if (convertView != null) {
            // A recycled row's tag carries its holder; a view with a null tag falls through to
            // inflating a fresh row.
            holder = (RosterViewHolder) convertView.getTag();
        }
        if (holder == null) {
            convertView = mInflater.inflate(R.layout.view_roster_list_item, null);
            holder = new RosterViewHolder();
            holder.tvNick = (TextView) convertView.findViewById(R.id.tv_roster_list_item_nick);
            holder.imgPortrait = (RoundImageView) (convertView.findViewById(R.id.img_roster_list_item_portrait));
        }
        dealVCard(holder, group);
        // GroupListFragment.onItemClick reads this tag to find the clicked group's infoId.
        holder.tvNick.setTag(group);
        convertView.setTag(holder);
        return convertView;
    }

    protected void dealVCard(RosterViewHolder viewHolder, UIInfo group) {
        String url = group.avatarUrl;
        // 如果uiinfo为空，使用sdk缓存
        if (TextUtils.isEmpty(url)) {
            // Only an empty url triggers the lookup; a found record replaces the whole local
            // reference, so its name is used too, while the caller's object is not changed.
            UIInfo uiInfo = MessageTransferManager.getInstance().getUIInfo(group.infoId, UIInfo.TYPE_IM_GROUP);
            if (uiInfo != null) {
                group = uiInfo;
            }
        }
        // Both branches set the radius, so a recycled view never keeps the value from an earlier
        // bind.
        if (MessageTransferManager.getInstance().getRoundImage()) {
            viewHolder.imgPortrait.setRectRadius(90);
        } else {
            viewHolder.imgPortrait.setRectRadius(20);
        }

        if (!TextUtils.isEmpty(group.avatarUrl)) {
            Picasso.with(getActivity()).load(group.avatarUrl).transform(new RoundCornerTransform()).placeholder(DEFAULT_PORTRAIT).error(DEFAULT_PORTRAIT).into(viewHolder.imgPortrait);
        } else {
            // Cancelling first stops a late Picasso result for the row's previous group from
            // replacing the default portrait.
            Picasso.with(getActivity()).cancelRequest(viewHolder.imgPortrait);
            viewHolder.imgPortrait.setImageResource(DEFAULT_PORTRAIT);
        }

        // Text is set for a non-empty name; otherwise the view is cleared so a recycled row
        // does not keep the previous group's name.
        if (!TextUtils.isEmpty(group.name)) {
            viewHolder.tvNick.setText(group.name);
        } else {
            viewHolder.tvNick.setText("");
        }
    }
}
