/*
 * Renders a link message bubble: a title, a detail line taken from the message content or, if that
 * is empty, the link, and a label for the kind of link. A flag in the message's JSON extension
 * chooses between showing a link picture with an external-link label and hiding the picture with a
 * chat-record label. initViews caches the child views that bindView later fills, and tapping the
 * bubble opens the link in a web view. The caller's adapter is wrapped so that a LinkMsgAdapter
 * serves as the default.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.meituan.android.paladin.PaladinResources;
import com.sankuai.xm.base.util.StringUtils2;
import com.sankuai.xm.im.message.bean.LinkMessage;
import com.sankuai.xm.imui.common.util.ImLog;
import com.sankuai.xm.imui.common.util.UiUtils;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.ILinkMsgAdapter;
import com.sankuai.xm.imui.session.view.adapter.impl.LinkMsgAdapter;
import com.sankuai.xm.integration.imageloader.ImageLoader2;
import com.sankuai.xm.monitor.statistics.ErrorReporter;

import org.json.JSONObject;

public class LinkMsgView extends BaseCommonView<LinkMessage, ILinkMsgAdapter> {

    /**
     * Filled by initViews; bindView uses these fields without null checks, so initViews must run
     * first.
     */
    private View picView;
    private TextView detailView;
    private TextView titleView;
    private TextView kindView = null;

    static {
        PaladinResources.record("75895055e84a3550fc8ed741eafb641a");
    }

    public LinkMsgView(Context context) {
        super(context);
    }

    public LinkMsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getContentLayoutResourceId() {
        return PaladinResources.resolve(R.layout.xm_sdk_chat_link_msg);
    }

    @Override
    protected void initViews(View view, MessageItem<LinkMessage> messageInfo) {
        picView = view.findViewById(R.id.xm_sdk_img_chat_single_link_pic);
        titleView = (TextView) view.findViewById(R.id.xm_sdk_tv_chat_single_link_title);
        detailView = (TextView) view.findViewById(R.id.xm_sdk_img_chat_single_link_detail);
        kindView = (TextView) view.findViewById(R.id.xm_sdk_other_msg_kind);
    }

    @Override
    protected ILinkMsgAdapter wrapAdapter(ILinkMsgAdapter linkMsgAdapter) {
        // The supplied adapter is paired with a fresh LinkMsgAdapter, which the decorator receives
        // as its non-null default.
        return new LinkMsgAdapterDecorator(linkMsgAdapter, new LinkMsgAdapter());
    }

    @Override
    protected void openLink(View view) {
        // 链接为空时不跳转
        if (!TextUtils.isEmpty(mMessageInfo.getMessage().getLink())) {
            // The message title is passed along with the link to the web view.
            UiUtils.openWebView(getContext(), mMessageInfo.getMessage().getLink(), mMessageInfo.getMessage().getTitle());
        }
    }

    @Override
    public void bindView(MessageItem<LinkMessage> messageInfo) {
        super.bindView(messageInfo);
        titleView.setText(messageInfo.getMessage().getTitle());

        String detail = messageInfo.getMessage().getContent();
        // An empty or null content falls back to the link, so the detail line still shows
        // something.
        if (TextUtils.isEmpty(detail)) {
            detail = messageInfo.getMessage().getLink();
        }

        // 替换掉英文的:变成中文的：
        String detailOK;
        if (detail.contains(":")) {
            detailOK = detail.replaceAll(":", "：");
        } else {
            detailOK = detail;
        }

        detailView.setText(detailOK.trim());
        detailView.setVisibility(VISIBLE);

        //是否显示左边图片
        boolean showLeftPic = true;
        //true：显示左边图片、View类型是外链  false:不显示左边图片 View类型是会话记录
        try {
            String extension = messageInfo.getMessage().getExtension();
            if (!TextUtils.isEmpty(extension)) {
                JSONObject object = new JSONObject(extension);
                // Only an isMergeMessage value of "true", in any letter case, hides the picture; a
                // missing key or any other value keeps it shown.
                showLeftPic = !"true".equalsIgnoreCase(object.optString("isMergeMessage"));
            }
        } catch (Exception e) {
            ErrorReporter.reportException("imui", "LinkMsgView::bindView", e);
            ImLog.logThrowable(e);
            // Bad extension JSON is reported and then treated as a plain external link.
            showLeftPic = true;
        }
        if (showLeftPic) {
            picView.setVisibility(VISIBLE);
            kindView.setText(R.string.xm_sdk_msg_link_kind_out_link);
            String url = messageInfo.getMessage().getImageUrl();
            if (!TextUtils.isEmpty(url)
                    && url.endsWith("favicon.ico")
                    && !StringUtils2.isHttpUrl(url)) {
                url = "http://" + url;
            }
            // The placeholder shows while the image loads, and the error drawable replaces it if
            // loading fails.
            ImageLoader2.load(url)
                    .loadMode(1)
                    .placeholder(PaladinResources.resolve(R.drawable.xm_sdk_chat_ic_link_default_picture))
                    .error(PaladinResources.resolve(R.drawable.xm_sdk_img_default))
                    .into(picView);
        } else {
            // Chat records get no picture, so the view is removed from layout instead of being
            // left blank.
            picView.setVisibility(GONE);
            kindView.setText(R.string.xm_sdk_msg_link_kind_chat_record);
        }
    }


    /**
     * Adds no behaviour of its own; it fixes the decorator's type to ILinkMsgAdapter so
     * wrapAdapter can return it.
     */
    private final class LinkMsgAdapterDecorator extends ExtraMsgAdapterDecorator<ILinkMsgAdapter> implements ILinkMsgAdapter{

        LinkMsgAdapterDecorator(ILinkMsgAdapter adapter, @NonNull ILinkMsgAdapter defaultAdapter) {
            super(adapter, defaultAdapter);
        }
    }
}
