/*
 * Shows a TaoCan card as a full-width white tip row, registered under link name TipTaoCan with
 * viewType -2. It uses chatitem_taocan_layout, the same layout the in-chat TaoCan holder inflates
 * into a bubble. The constructor adjusts the row's layout params in place and caches its views,
 * and onBind fills them from a TaoCanIMMessage. Unlike the in-chat holder, the heading is a fixed
 * string instead of the message's title, and the views are found directly in itemView rather than
 * in a separately inflated container.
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

import com.dianping.communication.plugins.taocan.TaoCanIMMessage;
import com.dianping.communication.ui.DecimalFormatter;
import com.dianping.communication.utils.DimenUtils;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.b;

@ExtraViewHolder(linkName = "TipTaoCan",
        viewType = "-2",
        receiveLayoutIdToString = "R.layout.chatitem_taocan_layout",
        sendLayoutIdToString = "R.layout.chatitem_taocan_layout")
public class SendTaoCanUnitViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {

    static {
        b.a("905be667ddafee6ad8147eddaf1800d9");
    }

    private TextView typeTitle;
    private ImageView taocanCoverIv;
    private TextView taocanNameTv;
    private TextView taocanDescriptionTv;
    private TextView marketPriceTv;
    private TextView originPriceTv;

    public SendTaoCanUnitViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        itemView.setBackgroundColor(Color.WHITE);
        // getLayoutParams must already return RecyclerView.LayoutParams, or this line or the cast
        // below throws. The row then spans the list width, with 10dp top and bottom margins
        // converted to pixels.
        itemView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        layoutParams.setMargins(0, DimenUtils.dipToPx(itemView.getContext(), 10.0F), 0, DimenUtils.dipToPx(itemView.getContext(), 10.0F));


        typeTitle = (TextView) itemView.findViewById(R.id.itemtitle);
        taocanCoverIv = (ImageView) itemView.findViewById(R.id.item_coverimage);
        taocanNameTv = (TextView) itemView.findViewById(R.id.item_nametv);
        taocanDescriptionTv = (TextView) itemView.findViewById(R.id.item_destv);
        marketPriceTv = (TextView) itemView.findViewById(R.id.item_maketPricetv);
        originPriceTv = (TextView) itemView.findViewById(R.id.item_originprice);
    }

    @Override
    public void onBind(MESSAGE model) {
        // Binding any other message type here throws ClassCastException.
        TaoCanIMMessage taocanIMMessage = (TaoCanIMMessage) model;
        typeTitle.setText("套餐信息");
        taocanNameTv.setText(taocanIMMessage.getTaocanName());
        taocanDescriptionTv.setText(taocanIMMessage.getTaocanDes());
        String url = taocanIMMessage.getCoverImgUrl();
        // The current price comes from getMaketPrice, which the translator fills from the unit's
        // salePrice.
        marketPriceTv.setText("¥" + DecimalFormatter.format2(Double.valueOf(taocanIMMessage.getMaketPrice())));

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // If the original price formatted as 120, the text would be "¥ 120" with length 5: the
        // strikethrough spans 1 to 5, so the ¥ stays unstruck, while the hint-size and light-grey
        // spans cover 0 to 5.
        SpannableString ss = new SpannableString("¥ " + DecimalFormatter.format2(Double.valueOf(taocanIMMessage.getOriginPrice())));
        ss.setSpan(new StrikethroughSpan(), 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.parrot_text_size_hint)), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.parrot_light_gray)), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ss);

        // The SpannableString is set directly, which keeps its three spans on screen.
        originPriceTv.setText(ss);
        // If no image loader is set, the cover keeps its previous content.
        if (imageLoader != null) {
            imageLoader.loadImageWithPlaceholder(context, taocanCoverIv, url, b.a(R.drawable.placeholder_error));
        }
    }
}
