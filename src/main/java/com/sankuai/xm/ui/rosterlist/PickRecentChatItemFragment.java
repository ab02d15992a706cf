/*
 * Builds and binds the row views for the recent chat picker: nick, round portrait and a visible
 * checkbox that shows whether the row is selected. Rows are recycled through a ChatListViewHolder
 * stored in the row's tag, and the nick view's tag holds the chat the row currently shows. Contact
 * card info is fetched asynchronously for each row and applied only if the row still shows the
 * same chat. mInflater is set in onCreate, so getContentView works only after the fragment has
 * been created.
 */
package com.sankuai.xm.ui.rosterlist;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sankuai.xm.chatkit.util.DensityUtils;
import com.sankuai.xm.chatkit.util.ImageLoader;
import com.sankuai.xm.chatkit.widget.RoundImageView;
import com.sankuai.xm.im.IMCallback;
import com.sankuai.xm.ui.R;
import com.sankuai.xm.ui.activity.BaseFragment;
import com.sankuai.xm.ui.adapter.ChatListAdapter.ChatListViewHolder;
import com.sankuai.xm.ui.entity.UIChatlistInfo;
import com.sankuai.xm.ui.entity.VCardInfo;
import com.sankuai.xm.ui.processors.MarkupParser;
import com.sankuai.xm.ui.service.ChatReadService;
import com.sankuai.xm.ui.session.ChannelConfig;

public class PickRecentChatItemFragment extends BaseFragment {

    public static int TYPE;

    protected LayoutInflater mInflater;

    //默认头像图片ID
    public static final int DEFAULT_PORTRAIT = R.drawable.xmui_default_portrait;

    public MarkupParser markupParser;

    /**
     * The channel passed to ChannelConfig for the portrait shape; nothing shown changes it from 0.
     */
    private short mChannelId = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInflater = LayoutInflater.from(getActivity());
        markupParser = MarkupParser.getInstance(getActivity());
    }

    private void updateUserAvatar(final ChatListViewHolder vh, final String avatarUrl) {

        if (vh == null) {
            return;
        }

        // Loads the avatar into the portrait, with DEFAULT_PORTRAIT as the placeholder.
        ImageLoader.loadPortrait(getContext(),avatarUrl,DEFAULT_PORTRAIT,vh.portraitView);
    }


    protected void dealVCard(final ChatListViewHolder vh, final VCardInfo vcardInfo) {
        if (vcardInfo == null) {
            return;
        }

        // Round-portrait channels get a 45dp corner radius and all others 10dp; dip2px converts
        // the value to pixels for the current screen density.
        if (ChannelConfig.getInstance().isRoundPortrait(mChannelId)) {
            vh.portraitView.setRectAdius(DensityUtils.dip2px(getActivity(), 45.0F));
        } else {
            vh.portraitView.setRectAdius(DensityUtils.dip2px(getActivity(), 10.0F));
        }
        if (TextUtils.isEmpty(vcardInfo.name)) {
            // Falls back to the numeric id when the card has no name.
            vh.nickView.setText(String.valueOf(vcardInfo.id));
        } else {
            vh.nickView.setText(vcardInfo.name);
        }

        updateUserAvatar(vh, vcardInfo.avatarUrl);
    }

    public View getContentView(View convertView, final UIChatlistInfo info, boolean isChecked) {
        ChatListViewHolder vh = null;
        // A recycled view is reused only if its tag holds a view holder; otherwise a new row is
        // inflated.
        if (convertView != null) {
            vh = (ChatListViewHolder) convertView.getTag();
        }

        if (vh == null) {
            convertView = mInflater.inflate(R.layout.view_recent_chat_item, null);
            vh = new ChatListViewHolder();
            vh.nickView = (TextView) convertView.findViewById(R.id.tv_recent_chat_item_nick);
            vh.portraitView = (RoundImageView) convertView.findViewById(R.id.img_recent_chat_item_portrait);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.radio_btn_recent_chat);
            vh.separatorView = convertView.findViewById(R.id.img_recent_chat_seperate);
        }

        vh.checkBox.setChecked(isChecked);
        vh.checkBox.setVisibility(View.VISIBLE);

        // chatFormat 1, 2 and 3 pass through as the query type; any other value, such as 5,
        // becomes 0.
        int type = 0;

        switch (info.chatFormat) {
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            default:
                type = 0;
        }

        // Binds the row to this chat before the query, so the callback below can tell whether the
        // row was recycled in the meantime.
        vh.nickView.setTag(info);

        final ChatListViewHolder viewHolder = vh;
        ChatReadService.getInstance().queryVCard(info.chatId, (short)type, info.channel, new IMCallback<VCardInfo>() {
            @Override
            public void onResult(VCardInfo vCardInfo) {
                // Compared by identity: if the row now shows another chat, or no card came back,
                // the result is dropped.
                if (vCardInfo == null || viewHolder.nickView.getTag() != info) {
                    return;
                }
                dealVCard(viewHolder, vCardInfo);
            }
        });

        // Stores the holder so the next call with this view can reuse it.
        convertView.setTag(vh);

        return convertView;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
