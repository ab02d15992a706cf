/*
 * Renders a group-deal message inside a chat bubble with a white background. The constructor runs
 * after the base class has inflated the bubble content, then caches the title, cover, name and two
 * price views. bindContentView casts each message to TuanIMMessage and fills those views. It
 * builds the struck-through original price with spans and loads the cover through the inherited
 * imageLoader.
 */
package com.dianping.communication.plugins.tuan;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.communication.ui.DecimalFormatter;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.PaladinResources;

/**
 * viewType "6" ties this holder to messages of type 6, the value also used by TuanFuntionItem and
 * TuanIMMessage.
 */
@ExtraViewHolder(linkName = "Tuan", viewType = "6")
public class TuanItemInChatViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {

    private View mContainer;

    private TextView typeTitle;
    private ImageView tuanCoverIv;
    private TextView tuanTitleTv;
    private TextView marketPriceTv;
    private TextView originPriceTv;

    static {
        PaladinResources.track("f42fac57beca11749b31f98eb5e14ac3");
    }

    public TuanItemInChatViewHolder(View itemView,
            boolean canReEdit) {
        super(itemView, canReEdit);
        // mContainer is set by inflateContentViewWidthBubble during the super constructor
        typeTitle = (TextView) mContainer.findViewById(R.id.itemtitle);
        tuanCoverIv = (ImageView) mContainer.findViewById(R.id.item_coverimage);
        tuanTitleTv = (TextView) mContainer.findViewById(R.id.item_nametv);
        marketPriceTv = (TextView) mContainer.findViewById(R.id.item_maketPricetv);
        originPriceTv = (TextView) mContainer.findViewById(R.id.item_originprice);
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        return null;
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        // Inflated with attachToRoot false so the base class decides where the view goes. The
        // reference is also kept in mContainer for the constructor's lookups.
        mContainer = LayoutInflater.from(parent.getContext()).inflate(PaladinResources.trackResource(R.layout.chatitem_tuan_layout),
                parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE message) {
        // The cast throws ClassCastException for any message that is not a TuanIMMessage, so only
        // type-6 messages may be bound here.
        TuanIMMessage imMessage = (TuanIMMessage) message;
        typeTitle.setText(imMessage.getTuanTitle());
        tuanTitleTv.setText(imMessage.getTuanName());
        // The sale price has no space after the currency sign, unlike the original price below.
        String saleprice = "¥" + DecimalFormatter.format2(imMessage.getMaketPrice());
        marketPriceTv.setText(saleprice);

        SpannableStringBuilder priceSpan = new SpannableStringBuilder();
        // The space after the sign is part of the string, so the strikethrough that starts at
        // index 1 begins on it.
        String oldPrice = "¥ " + DecimalFormatter.format2(imMessage.getOriginPrice());
        SpannableString marketPrice = new SpannableString(oldPrice);
        // The span starts at 1 so the leading ¥ is not struck. In "¥ " followed by the digits, it
        // covers the space and every digit through the end.
        marketPrice.setSpan(new StrikethroughSpan(), 1, oldPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size and colour spans cover the whole string, sign included, shrinking it to the
        // hint text size in light gray.
        marketPrice.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.parrot_text_size_hint)), 0, marketPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        marketPrice.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.parrot_light_gray)), 0, marketPrice.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        priceSpan.append(marketPrice);
        originPriceTv.setText(marketPrice);

        String coverUrl = imMessage.getCoverImgUrl();
        // With no imageLoader the cover ImageView is left as it was. Otherwise the
        // placeholder_error drawable is passed in as the loader's placeholder.
        if (imageLoader != null) {
            imageLoader.loadImageWithPlaceholder(
                    context,
                    tuanCoverIv,
                    coverUrl,
                    PaladinResources.trackResource(R.drawable.placeholder_error));
        }
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }
}
