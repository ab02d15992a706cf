/*
 * Shows a case message as a card inside a white chat bubble. inflateContentViewWidthBubble
 * inflates the case layout into mContainer, and bindContentView writes the title, name and
 * description and loads the cover image from a CaseIMMessage. The annotation links the holder to
 * the Case plugin under view type 4, and inflateContentView supplies no view.
 */
package com.dianping.communication.plugins.cases;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.CommonViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.PaladinResources;

@ExtraViewHolder(linkName = "Case", viewType = "4")
public class CaseItemInChatViewHolder<MESSAGE extends BaseMessage> extends CommonViewHolder<MESSAGE> {
    static {
        PaladinResources.register("c608e5716cb9271ada7c64ccc831a0f1");
    }

    private View mContainer;
    private ImageView caseCoverIv = ((ImageView) mContainer.findViewById(R.id.item_coverimage));
    private TextView caseTitleTv = ((TextView) mContainer.findViewById(R.id.itemtitle));
    private TextView caseNameTv = ((TextView) mContainer.findViewById(R.id.item_nametv));
    private TextView caseDesTv = ((TextView) mContainer.findViewById(R.id.item_destv));

    public CaseItemInChatViewHolder(View itemView, boolean isSend) {
        super(itemView, isSend);
    }

    @Override
    protected View inflateContentViewWidthBubble(ViewGroup parent) {
        // Inflates with attachToRoot false so the view is returned unattached, and keeps it in
        // mContainer as the bubble content.
        mContainer = LayoutInflater.from(bubbleLayout.getContext()).inflate(PaladinResources.resolve(R.layout.chatitem_case_layout), parent, false);
        return mContainer;
    }

    @Override
    protected void bindContentView(MESSAGE data) {
        // The cast requires a CaseIMMessage; any other BaseMessage subtype throws
        // ClassCastException here.
        CaseIMMessage caseIMMessage = (CaseIMMessage) data;
        caseTitleTv.setText(caseIMMessage.getCaseTitle());
        caseNameTv.setText(caseIMMessage.getCaseName());
        caseDesTv.setText(caseIMMessage.getCaseDes());
        //设置封面
        String coverImgUrl = caseIMMessage.getCoverImgUrl();
        // The cover is requested only when an image loader is set, with placeholder_error passed
        // as the placeholder; otherwise the cover view is left untouched.
        if (imageLoader != null) {
            imageLoader.loadImageWithPlaceholder(context, caseCoverIv, coverImgUrl, PaladinResources.resolve(R.drawable.placeholder_error));
        }
    }

    @Override
    public int bubbleColor() {
        // Uses white for case cards whether the message was sent or received.
        return Color.WHITE;
    }

    @Override
    protected View inflateContentView(ViewGroup parent) {
        // Returns null; this holder's content comes only from inflateContentViewWidthBubble.
        return null;
    }
}
