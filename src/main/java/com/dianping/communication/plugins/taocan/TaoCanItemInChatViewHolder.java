/*
 * Renders a TaoCan message inside a chat bubble, registered under link name TaoCan with viewType
 * 3. The super constructor calls inflateContentViewWidthBubble, which inflates the card layout
 * into mContainer. The constructor then finds the card's views inside that container, so those
 * lookups must come after super(). bindContentView casts each message to TaoCanIMMessage and fills
 * in the title, name, description, current price, a struck-through grey original price and the
 * cover image.
 */
package com.dianping.communication.plugins.taocan;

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
import com.meituan.android.paladin.b;

@ExtraViewHolder(linkName = "TaoCan", viewType = "3")
public class TaoCanItemInChatViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {

    static {
        b.a("14d00714247cbd947f124908b5a4aeae");
    }

    // set by inflateContentViewWidthBubble while the super constructor runs
    private View mContainer;
    private TextView typeTitle;
    private ImageView taocanCoverIv;
    private TextView taocanNameTv;
    private TextView taocanDescriptionTv;
    private TextView marketPriceTv;
    private TextView originPriceTv;

    public TaoCanItemInChatViewHolder(final View itemView, boolean isSender) {
        super(itemView, isSender);
        // mContainer was assigned during super(). Because its field has no initializer, Java does
        // not reset it after super() returns; adding an initializer would leave it null here.
        typeTitle = (TextView) mContainer.findViewById(R.id.itemtitle);
        taocanCoverIv = (ImageView) mContainer.findViewById(R.id.item_coverimage);
        taocanNameTv = (TextView) mContainer.findViewById(R.id.item_nametv);
        taocanDescriptionTv = (TextView) mContainer.findViewById(R.id.item_destv);
        marketPriceTv = (TextView) mContainer.findViewById(R.id.item_maketPricetv);
        originPriceTv = (TextView) mContainer.findViewById(R.id.item_originprice);
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        mContainer =
                LayoutInflater.from(bubbleLayout.getContext()).inflate(b.a(R.layout.chatitem_taocan_layout), parent, false);
        return mContainer;
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        // Returns null: this holder supplies its content only through the bubble variant above.
        return null;
    }

    @Override
    protected void bindContentView(MESSAGE message) {
        // The cast throws ClassCastException for any other message type, so this holder must only
        // be bound to TaoCanIMMessage instances.
        TaoCanIMMessage taocanIMMessage = (TaoCanIMMessage) message;
        typeTitle.setText(taocanIMMessage.getTaocanTitle());
        taocanNameTv.setText(taocanIMMessage.getTaocanName());
        taocanDescriptionTv.setText(taocanIMMessage.getTaocanDes());
        String url = taocanIMMessage.getCoverImgUrl();
        marketPriceTv.setText("¥" + DecimalFormatter.format2(Double.valueOf(taocanIMMessage.getMaketPrice())));

        SpannableStringBuilder sb = new SpannableStringBuilder();

        // The text is ¥, a space, then the formatted original price. If format2 yielded 88, the
        // string would be "¥ 88" with length 4: the strikethrough covers indices 1 to 3 (the space
        // and digits, not the ¥), while the size and grey colour spans cover 0 to 4.
        SpannableString ss = new SpannableString("¥ " + DecimalFormatter.format2(Double.valueOf(taocanIMMessage.getOriginPrice())));
        ss.setSpan(new StrikethroughSpan(), 1, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(context.getResources().getDimensionPixelSize(R.dimen.parrot_text_size_hint)), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.parrot_light_gray)), 0, ss.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.append(ss);

        // Setting the SpannableString itself keeps its three spans on screen.
        originPriceTv.setText(ss);
        // Without an image loader the cover view is left as it was.
        if(imageLoader != null) {
            imageLoader.loadImageWithPlaceholder(context, taocanCoverIv, url, b.a(R.drawable.placeholder_error));
        }
    }

    @Override
    public int bubbleColor() {
        return Color.WHITE;
    }
}
