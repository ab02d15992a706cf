/*
 * Shows a Tuan card as a full-width white tip row, registered under link name TipTuan with
 * viewType -4 and chatitem_tuan_layout. The constructor adjusts the row's layout params and caches
 * five views. onBind fills them from a TuanIMMessage with a fixed heading, the name, both prices
 * and the cover image. Unlike the TaoCan tip row, it shows no description.
 */
package com.dianping.communication.plugins.tip;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.communication.plugins.tuan.TuanIMMessage;
import com.dianping.communication.ui.DecimalFormatter;
import com.dianping.communication.utils.DimenUtils;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.b;

@ExtraViewHolder(linkName = "TipTuan",
        viewType = "-4",
        receiveLayoutIdToString = "R.layout.chatitem_tuan_layout",
        sendLayoutIdToString = "R.layout.chatitem_tuan_layout")
public class SendTuanUnitViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {

    private TextView typeTitle;
    private ImageView tuanCoverIv;
    private TextView tuanTitleTv;
    private TextView marketPriceTv;
    private TextView originPriceTv;

    static {
        b.a("d0e3b0c1f78d4b6e9f82aec51835ef9a");
    }

    public SendTuanUnitViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        itemView.setBackgroundColor(Color.WHITE);
        // The row needs existing RecyclerView.LayoutParams, or this line or the cast below throws.
        // Width becomes MATCH_PARENT, and 10dp top and bottom margins are applied after conversion
        // to pixels.
        itemView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        layoutParams.setMargins(0, DimenUtils.dipToPx(itemView.getContext(), 10.0F), 0, DimenUtils.dipToPx(itemView.getContext(), 10.0F));

        typeTitle = (TextView) itemView.findViewById(R.id.itemtitle);
        tuanCoverIv = (ImageView) itemView.findViewById(R.id.item_coverimage);
        // The name goes into item_nametv, the same id the other tip rows use for their names.
        tuanTitleTv = (TextView) itemView.findViewById(R.id.item_nametv);
        marketPriceTv = (TextView) itemView.findViewById(R.id.item_maketPricetv);
        originPriceTv = (TextView) itemView.findViewById(R.id.item_originprice);
    }

    @Override
    public void onBind(MESSAGE model) {
        // Any message other than a TuanIMMessage throws ClassCastException here.
        TuanIMMessage tuanIMMessage = (TuanIMMessage) model;
        typeTitle.setText("团购信息");

        tuanTitleTv.setText(tuanIMMessage.getTuanName());
        marketPriceTv.setText("¥" + DecimalFormatter.format2(Double.valueOf(tuanIMMessage.getMaketPrice())));

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // If format2 returned 9.90, the text would be "¥ 9.90" with length 6: the strikethrough
        // covers 1 to 6, leaving the ¥ unstruck, and the size and grey spans cover 0 to 6.
        SpannableString ss = new SpannableString("¥ " + DecimalFormatter.format2(Double.valueOf(tuanIMMessage.getOriginPrice())));
        ss.setSpan(new StrikethroughSpan(), 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.parrot_text_size_hint)), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.parrot_light_gray)), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ss);

        // Setting the SpannableString keeps its spans; the current price above is plain text with
        // none.
        originPriceTv.setText(ss);
        String url = tuanIMMessage.getCoverImgUrl();
        // Without an image loader the cover view is not updated.
        if (imageLoader != null) {
            imageLoader.loadImageWithPlaceholder(context, tuanCoverIv, url, b.a(R.drawable.placeholder_error));
        }
    }
}
