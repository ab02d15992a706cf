/*
 * Shows a picture message as a fixed-size image loaded through ImageLoader2, with a placeholder
 * while it loads and a separate image if loading fails.
 */
package com.sankuai.xm.imui.session.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dianping.dppos.R;
import com.sankuai.xm.im.message.bean.ImageMessage;
import com.sankuai.xm.imui.session.SessionContract;
import com.sankuai.xm.imui.session.entity.MessageItem;
import com.sankuai.xm.imui.session.view.adapter.IMsgAdapter;
import com.sankuai.xm.integration.imageloader.ImageLoader2;

/**
 * A picture message: its thumbnail (the picture itself when it has no thumbnail).
 */
public class ImageMsgView extends BaseCommonView<ImageMessage, IMsgAdapter> {

    private ImageView image;
    private SessionContract.SessionPresenter presenter;

    public ImageMsgView(Context context) {
        super(context);
    }

    public void setPresenter(SessionContract.SessionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected int getContentLayoutResourceId() {
        return 0;
    }

    @Override
    protected void initViews(View containerView, MessageItem<ImageMessage> itemHolder) {
        image = new ImageView(context);
        // This is 120 dp in pixels. On a density of 2.0 the image is 240 by 240 px, and the cast
        // drops any fraction.
        int size = (int) (120 * context.getResources().getDisplayMetrics().density);
        ((ViewGroup) containerView).addView(image, new ViewGroup.LayoutParams(size, size));
    }

    @Override
    public void bindData(MessageItem<ImageMessage> itemHolder) {
        // The base bind runs first, so the row's side and status match this message before the
        // image is requested.
        super.bindData(itemHolder);
        ImageMessage message = itemHolder.getMessage();
        // TextUtils.isEmpty treats null and empty alike, so a message without a thumbnail loads
        // its normal URL instead.
        String url = TextUtils.isEmpty(message.getThumbnailUrl()) ? message.getNormalUrl() : message.getThumbnailUrl();
        ImageLoader2.load(url).placeholder(R.drawable.xm_sdk_img_default).error(R.drawable.xm_sdk_img_no_exist).into(image);
    }
}
