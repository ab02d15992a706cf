/*
 * Builds and recycles roster-style list rows for a UIInfo. getContentView reuses the
 * RosterViewHolder stored on a recycled view, or inflates a new row if there is none. dealVCard
 * then fills the portrait and nickname. When the avatar URL is empty, dealVCard tries a fresh copy
 * of the info from MessageTransferManager. The portrait's corner radius follows the manager's
 * round-image setting.
 */
package com.sankuai.xm.ui.pubaccountslist;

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

public class PubAccountsItemFragment extends BaseFragment {
    /**
     * Shown while an avatar is loading, when it fails, and when there is no avatar URL at all.
     */
    public static final int DEFAULT_PORTRAIT = R.drawable.ic_launcher;
    protected LayoutInflater mInflater;
    public static int TYPE = 0;
    public MarkupParser markupParser;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 通过info对convertView进行重用，默认为联系人列表的样式
     *
     * @param convertView 可复用的view
     * @param info  需要填充的信息
     * @return 返回需要的convertView
     */
    public View getContentView(View convertView, UIInfo info) {
        RosterViewHolder viewHolder = null;
        // A recycled view without a RosterViewHolder tag is discarded and a new row is inflated.
        if (convertView != null) {
            viewHolder = (RosterViewHolder) convertView.getTag();
        }
        if (viewHolder == null) {
            convertView = mInflater.inflate(R.layout.view_roster_list_item, null);
            viewHolder = new RosterViewHolder();
            viewHolder.tvNick = (TextView) convertView.findViewById(R.id.tv_roster_list_item_nick);
            viewHolder.imgPortrait = (RoundImageView) convertView.findViewById(R.id.img_roster_list_item_portrait);
        }

        dealVCard(viewHolder, info);
        // The tag is the caller's info, even when dealVCard drew the row from a refreshed copy.
        // Click handlers that read this tag therefore see the original object.
        viewHolder.tvNick.setTag(info);
        convertView.setTag(viewHolder);
        return convertView;
    }

    protected void dealVCard(RosterViewHolder viewHolder, UIInfo info) {
        //如果头像为空，重新获取一次信息
        if (TextUtils.isEmpty(info.avatarUrl) && MessageTransferManager.getInstance().getUIInfo(info.infoId, (short) 3) != null) {
            UIInfo tmpInfo = MessageTransferManager.getInstance().getUIInfo(info.infoId, (short) 3);
            if (tmpInfo != null) {
                info = tmpInfo;
            }
        }

        // A radius of 90 gives the round look, and 20 gives rounded corners.
        if (MessageTransferManager.getInstance().getRoundImage()) {
            viewHolder.imgPortrait.setRectRadius(90F);
        } else {
            viewHolder.imgPortrait.setRectRadius(20F);
        }

        if (!TextUtils.isEmpty(info.avatarUrl)) {
            Picasso.with(getActivity())
                    .load(info.avatarUrl)
                    .transform(new RoundCornerTransform())
                    .placeholder(DEFAULT_PORTRAIT)
                    .error(DEFAULT_PORTRAIT)
                    .into(viewHolder.imgPortrait);
        } else {
            // Cancelling stops an earlier load, started for whatever row this view showed before,
            // from later overwriting the default portrait.
            Picasso.with(getActivity()).cancelRequest(viewHolder.imgPortrait);
            viewHolder.imgPortrait.setImageResource(DEFAULT_PORTRAIT);
        }

        // An empty name clears the recycled view's earlier text.
        if (!TextUtils.isEmpty(info.name)) {
            viewHolder.tvNick.setText(info.name);
        } else {
            viewHolder.tvNick.setText("");
        }
    }
}
