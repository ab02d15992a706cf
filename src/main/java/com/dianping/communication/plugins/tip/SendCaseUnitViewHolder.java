/*
 * Shows a case card as a full-width white tip row in the chat list, registered under link name
 * TipCase with viewType -3 and chatitem_case_layout for both sides. The constructor styles the row
 * once and caches its views. onBind then fills those views from a CaseIMMessage, using a fixed
 * heading, and loads the cover image only when an image loader is present.
 */
package com.dianping.communication.plugins.tip;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.communication.plugins.cases.CaseIMMessage;
import com.dianping.communication.utils.DimenUtils;
import com.dianping.dppos.R;
import com.dianping.parrot.annotation.ExtraViewHolder;
import com.dianping.parrot.kit.commons.BaseMessageViewHolder;
import com.dianping.parrot.kit.commons.model.BaseMessage;
import com.meituan.android.paladin.b;

@ExtraViewHolder(linkName = "TipCase",
        viewType = "-3",
        receiveLayoutIdToString = "R.layout.chatitem_case_layout",
        sendLayoutIdToString = "R.layout.chatitem_case_layout")
public class SendCaseUnitViewHolder<MESSAGE extends BaseMessage> extends BaseMessageViewHolder<MESSAGE> {

    static {
        b.a("08c279b174170c54bbcf323e1238ebd6");
    }

    private ImageView caseCoverIv;
    private TextView caseTitleTv;
    private TextView caseNameTv;
    private TextView caseDesTv;

    public SendCaseUnitViewHolder(View itemView, boolean isSender) {
        super(itemView, isSender);

        itemView.setBackgroundColor(Color.WHITE);
        // The row's layout params must already exist and be RecyclerView.LayoutParams, or this
        // line or the cast below throws. They are changed in place: the row spans the list width,
        // with 10dp margins above and below converted to pixels for the device.
        itemView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();

        layoutParams.setMargins(0, DimenUtils.dipToPx(itemView.getContext(), 10.0F), 0, DimenUtils.dipToPx(itemView.getContext(), 10.0F));

        caseCoverIv = (ImageView) itemView.findViewById(R.id.item_coverimage);
        caseTitleTv = (TextView) itemView.findViewById(R.id.itemtitle);
        caseNameTv = (TextView) itemView.findViewById(R.id.item_nametv);
        caseDesTv  = (TextView) itemView.findViewById(R.id.item_destv);

    }

    @Override
    public void onBind(MESSAGE model) {
        // The cast assumes only CaseIMMessage instances reach this viewType; any other type throws
        // ClassCastException.
        CaseIMMessage caseIMMessage = (CaseIMMessage) model;
        // The heading is a fixed string, not a field of the message.
        caseTitleTv.setText("案例信息");
        caseNameTv.setText(caseIMMessage.getCaseName());

        caseDesTv.setText(caseIMMessage.getCaseDes());
        String url = caseIMMessage.getCoverImgUrl();
        // Without an image loader the cover view is left untouched.
        if (imageLoader != null) {
            imageLoader.loadImageWithPlaceholder(context, caseCoverIv, url, b.a(R.drawable.placeholder_error));
        }

    }
}
