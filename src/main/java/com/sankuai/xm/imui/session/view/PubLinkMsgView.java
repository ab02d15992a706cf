/*
 * Shows a link message as a card with a picture, a title and optional detail text, and opens the
 * link in a web view when the content is tapped. getContentLayoutResourceId, initViews and
 * decorateAdapter are hooks overridden from BaseCommonView. bindData dereferences the fields that
 * initViews sets, so initViews must have run on the view before any bind.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.b;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.IPubLinkMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.PubLinkMsgAdapter;
import com.sankuai.xm.integration.imageloader.utils.ImageLoaderUtils;
import com.sankuai.xm.integration.imageloader.utils.ImageUriUtils;

public class PubLinkMsgView extends BaseCommonView<LinkMessage, IPubLinkMsgAdapter> {
    private View picView;
    private TextView titleView;
    private TextView detailView;

    static {
        b.a("c69135f8dd5f4f4d383aa14a1517248c");
    }

    public PubLinkMsgView(Context context) {
        this(context, null);
    }

    public PubLinkMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PubLinkMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return b.a(R.layout.xm_sdk_chat_pub_link_msg);
    }

    @Override
    protected void initViews(View view, MessageItem<LinkMessage> itemHolder) {
        picView = view.findViewById(R.id.xm_sdk_img_chat_single_link_pic);
        titleView = (TextView) view.findViewById(R.id.xm_sdk_tv_chat_single_link_title);
        detailView = (TextView) view.findViewById(R.id.xm_sdk_img_chat_single_link_detail);
    }

    @Override
    protected IPubLinkMsgAdapter decorateAdapter(IPubLinkMsgAdapter base) {
        // Each call builds a new PubLinkMsgAdapter as the extension wrapped around the base
        // adapter.
        return new PubLinkAdapterDecorator(base, new PubLinkMsgAdapter());
    }

    /**
     * Adds no overrides, so every IPubLinkMsgAdapter call is handled by ExtraMsgAdapterDecorator.
     */
    private final class PubLinkAdapterDecorator extends ExtraMsgAdapterDecorator<IPubLinkMsgAdapter>
            implements IPubLinkMsgAdapter {

        PubLinkAdapterDecorator(IPubLinkMsgAdapter base, @NonNull IPubLinkMsgAdapter extension) {
            super(base, extension);
        }
    }

    @Override
    protected void onContentClick(View view) {
        // TextUtils.isEmpty is true for null as well as an empty string, so a message without a
        // link ignores the tap; the message title becomes the web view's title.
        if (!TextUtils.isEmpty(itemHolder.getMessage().getLink())) {
            UiUtils.openWebView(getContext(), itemHolder.getMessage().getLink(), itemHolder.getMessage().getTitle());
        }
    }

    @Override
    public void bindData(MessageItem<LinkMessage> itemHolder) {
        // Set before super.bindData, so the flag is already in place when the base binding runs.
        setShowTimeStamp(true);

        super.bindData(itemHolder);
        titleView.setText(itemHolder.getMessage().getTitle());

        String text = itemHolder.getMessage().getContent();

        // Visibility is set on both branches, so if the view is bound again, a detail line hidden
        // for one message reappears for the next one that has content. GONE also removes the space
        // the view took.
        if (!TextUtils.isEmpty(text)) {
            detailView.setText(text);
            detailView.setVisibility(View.VISIBLE);
        } else {
            detailView.setVisibility(View.GONE);
        }

        ImageLoaderUtils.displayImageWithOptions(picView, ImageUriUtils.toUri(itemHolder.getMessage().getImage()),
                1, b.a(R.drawable.xm_sdk_img_default), b.a(R.drawable.xm_sdk_img_no_exist));
    }
}
